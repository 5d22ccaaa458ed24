package unnamed;

/**
 * Receiver of menu types 28 and 29. No screen opens those menus, so a choice changes nothing.
 */
public final class FriendScreen {

	public final void onFriendChoice(int index) {
	}

	public final void onFriendSubChoice(int index) {
	}
}
