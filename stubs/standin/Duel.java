// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Duels: a challenge (10616 [s code]) asks the other player with a notice; its answer starts the
 * duel for both (20618 [b 0, s id1, s id2, b row, b column]). It ends for both when one of them
 * falls (Combat calls end) and for the other when one leaves: 20618 [b 1, b endType, s own id,
 * s other id, i duelPoints]. 20616 [b 0] asked, 1 busy, 2 left, 3 too far; 20617 [b 1..4] to the
 * challenger when the duel does not start (4 refused).
 */
final class Duel extends Part {

	/** Notice type of a challenge. */
	private static final int CHALLENGE = 2;
	/** End types: the hero fell, the other fell, the other went offline. */
	private static final int FELL = 0;
	private static final int OTHER_FELL = 5;
	private static final int OTHER_OFFLINE = 7;

	Duel(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		if (code != 10616) {
			return false;
		}
		final Hero h = c.hero;
		final Hero to = server.online(p.readShort());
		int refused = refusal(h, to);
		if (refused == 0) {
			server.notice(to, CHALLENGE, h.name + " thách đấu với bạn.", new GameServer.Answer() {
				public void answered(boolean yes) throws IOException {
					int refused = yes ? refusal(h, to) : 4;
					if (h.online == null) {
						return;
					} else if (refused != 0) {
						h.online.send(20617, new Body().b(refused));
						return;
					}
					h.duel = to;
					to.duel = h;
					for (Hero each : new Hero[] { h, to }) {
						each.online.send(20618, new Body().b(0).s(h.code).s(to.code).b(h.row).b(h.column));
					}
				}
			});
		}
		c.send(20616, new Body().b(refused));
		return true;
	}

	/** 0 when the two may duel, else why not: 1 busy, 2 gone, 3 too far. */
	private int refusal(Hero h, Hero to) {
		if (to == null || to.online == null) {
			return 2;
		}
		if (h.duel != null || to.duel != null) {
			return 1;
		}
		return to.mapId != h.mapId ? 3 : 0;
	}

	void left(Hero hero) throws IOException {
		Hero other = hero.duel;
		if (other != null) {
			hero.duel = null;
			other.duel = null;
			if (other.online != null) {
				other.online.send(20618, new Body().b(1).b(OTHER_OFFLINE).s(other.code).s(hero.code).i(other.duelPoints));
			}
		}
	}

	/** The loser fell to its opponent: the duel ends for both, and the winner earns a point. */
	static void end(Hero loser, Hero winner) throws IOException {
		loser.duel = null;
		winner.duel = null;
		++winner.duelPoints;
		loser.online.send(20618, new Body().b(1).b(FELL).s(loser.code).s(winner.code).i(loser.duelPoints));
		winner.online.send(20618, new Body().b(1).b(OTHER_FELL).s(winner.code).s(loser.code).i(winner.duelPoints));
	}
}
