// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Teams: inviting a player (the invited hero answers a notice), and the team that forms.
 * 20426 [b code] tells how an invitation went: 0 offline, 1 in another team, 2 sent, 4 the team is
 * full, 5 refused (to the one who refused), 6 joined (to the one who joined), 10 not the leader;
 * [b 8|9, str name] joined / refused (to the inviter).
 */
final class Teams extends Part {

	/** Notice type of a team invitation. */
	private static final int INVITATION = 1;
	/** The most members a team holds. */
	static final int MAX = 5;

	Teams(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		switch (code) {
		case 10426:
			invite(c, server.hero(p.readLong()));
			return true;
		default:
			return false;
		}
	}

	private void invite(GameServer.Client c, final Hero to) throws IOException {
		final Hero h = c.hero;
		if (to == null || to.online == null) {
			c.send(20426, new Body().b(0));
		} else if (to.team != null) {
			c.send(20426, new Body().b(1));
		} else if (h.team != null && h.team.members.get(0) != h) {
			c.send(20426, new Body().b(10));
		} else {
			server.notice(to, INVITATION, h.name + " mời bạn gia nhập đội.", new GameServer.Answer() {
				public void answered(boolean yes) throws IOException {
					if (!yes) {
						tell(h, new Body().b(9).str(to.name));
						tell(to, new Body().b(5));
					} else if (h.online == null) {
						tell(to, new Body().b(0));
					} else if (to.team != null) {
						tell(to, new Body().b(1));
					} else if (h.team != null && h.team.members.size() >= MAX) {
						tell(to, new Body().b(4));
					} else {
						join(h, to);
						tell(h, new Body().b(8).str(to.name));
						tell(to, new Body().b(6));
					}
				}
			});
			c.send(20426, new Body().b(2));
		}
	}

	/** The hero joins the leader's team; a leader without a team starts one. */
	void join(Hero leader, Hero hero) throws IOException {
		if (leader.team == null) {
			leader.team = new Team();
			leader.team.id = server.newId();
			leader.team.members.add(leader);
		}
		leader.team.members.add(hero);
		hero.team = leader.team;
	}

	private static void tell(Hero h, Body body) throws IOException {
		if (h.online != null) {
			h.online.send(20426, body);
		}
	}
}
