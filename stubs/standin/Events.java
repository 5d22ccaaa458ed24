// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The events: the tournament's registration, battle teams, gifts to the village chief and the
 * dungeon instance, each opened by talking to its NPC.
 */
final class Events extends Part {

	/** The catalogue serial of a gift. */
	static final int GIFT = 7;
	/** The dungeon instance's map and the cell a hero enters it on. */
	static final short DUNGEON_MAP = GameServer.MAP_ID;
	static final byte DUNGEON_ROW = 14;
	static final byte DUNGEON_COLUMN = 6;

	Events(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		if (code != 11028) {
			return false;
		}
		// A battle team's name: kept, with no reply (the client reads none).
		String name = p.readUTF();
		if (c.hero != null && c.hero.battleTeam == null) {
			c.hero.battleTeam = name;
		}
		return true;
	}

	boolean talk(GameServer.Client c, Npc npc, byte option) throws IOException {
		Hero h = c.hero;
		if (npc.role.equals("tournament")) {
			// 20126 [b 4, b group] registered in the group of the hero's level, [b 5, b group] already.
			boolean registered = h.tournamentGroup > 0;
			if (!registered) {
				h.tournamentGroup = (byte) ((h.level - 1) / 10 + 1);
			}
			c.send(20126, new Body().b(registered ? 5 : 4).b(h.tournamentGroup));
		} else if (npc.role.equals("battle-team")) {
			// No battle team yet: the name form (20213); else its name.
			if (h.battleTeam == null) {
				c.send(20213, new Body());
				c.send(20122, new Body());
			} else {
				c.send(20101, new Body().str(npc.name).str("Chiến đội của bạn: " + h.battleTeam));
			}
		} else if (npc.role.equals("dungeon")) {
			enterDungeon(c, h);
		} else if (npc.role.equals("talk") && h.held(GIFT) != null) {
			// A gift for the village chief: it leaves the bag, and experience comes back (20214 [b 0, i exp]).
			Item gift = h.held(GIFT);
			if (--gift.count == 0) {
				h.bag.remove(gift);
			}
			c.send(20214, new Body().b(0).i(gift.price * 10));
		} else {
			return false;
		}
		return true;
	}


	/**
	 * Once a day: the hero goes to the instance's map (20403, the others see it go and come), or
	 * 20107 [b 1] when it was there today. 20122 ends the talk's wait, which neither reply does.
	 */
	private void enterDungeon(GameServer.Client c, Hero h) throws IOException {
		long today = System.currentTimeMillis() / 86400000L;
		c.send(20122, new Body());
		if (h.dungeonDay == today) {
			c.send(20107, new Body().b(1));
			return;
		}
		h.dungeonDay = today;
		server.move(c, DUNGEON_MAP, DUNGEON_ROW, DUNGEON_COLUMN);
	}
}
