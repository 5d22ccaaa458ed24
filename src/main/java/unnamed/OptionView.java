package unnamed;

/**
 * Receiver of dialog type 35. No screen shows that type, so a confirmation changes nothing.
 */
public final class OptionView {

	public final void confirm() {
	}
}
