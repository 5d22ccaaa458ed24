// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.util.ArrayList;
import java.util.List;

/** A player's account and its characters. */
final class Account {
	String name;
	String password;
	String phone = "";
	long sessionId;
	String token;
	/** The mall's points the account has paid for; nothing here grants any. */
	int points;
	final List<Hero> heroes = new ArrayList<Hero>();
}
