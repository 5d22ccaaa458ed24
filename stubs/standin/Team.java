// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.util.ArrayList;
import java.util.List;

/** A team; the first member is its leader. */
final class Team {
	long id;
	final List<Hero> members = new ArrayList<Hero>();
}
