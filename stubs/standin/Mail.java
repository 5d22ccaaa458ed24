// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.util.ArrayList;
import java.util.List;

/** A mail in a hero's inbox, with the gold and items attached to it. */
final class Mail {
	long id;
	long senderId;
	String sender;
	String title;
	String text;
	boolean read;
	int gold;
	final List<Item> items = new ArrayList<Item>();
}
