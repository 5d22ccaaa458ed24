package unnamed;

/**
 * Receiver of menu types 26 and 27. No screen opens those menus, so a choice changes nothing.
 */
public final class MailMenu {

	public final void onMailChoice(int index) {
	}

	public final void onMailSubChoice(int index) {
	}
}
