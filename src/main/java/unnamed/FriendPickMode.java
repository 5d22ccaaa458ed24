package unnamed;

/**
 * Picking mode of the friend list: while active, fire on a friend opens a message to him
 * instead of the friend menu (FriendList.handlePickKey), and Back ends the mode.
 */
public final class FriendPickMode {

	public boolean active;
}
