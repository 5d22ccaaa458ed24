// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.util.ArrayList;
import java.util.List;

/** A guild and its members (each member's rank is Hero.guildRank: 0 member, 1 leader, 2 vice). */
final class Guild {
	int id;
	String name;
	String description = "";
	final List<Hero> members = new ArrayList<Hero>();
	final List<Item> storage = new ArrayList<Item>();
	int fund;
}
