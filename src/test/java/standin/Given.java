package standin;

import java.util.List;

/** What the tests put on the stand-in directly: a player killing another, an item gone from a bag. */
public final class Given {

	/** One hero killed the other. */
	public static void killed(GameServer server, String victim, String killer) {
		synchronized (server) {
			Players.killed(server.hero(victim), server.hero(killer));
		}
	}

	/** The hero's first item of that name leaves its bag. */
	public static void lost(GameServer server, String hero, String item) {
		synchronized (server) {
			List<Item> bag = server.hero(hero).bag;
			for (int k = 0; k < bag.size(); ++k) {
				if (item.equals(bag.get(k).name)) {
					bag.remove(k);
					return;
				}
			}
		}
	}
}
