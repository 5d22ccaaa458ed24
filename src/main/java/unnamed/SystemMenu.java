package unnamed;

/**
 * Settings behind the system menu entries "(5) PK" (item 4) and "(6)" high display (item 5,
 * followed by the 10820 request). The client holds none of their content, so choosing one
 * changes nothing here.
 */
public final class SystemMenu {

	public final void selectItem(byte item) {
	}
}
