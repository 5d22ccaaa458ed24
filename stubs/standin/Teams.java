// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Teams: inviting a player (the invited hero answers a notice), the team panel (the members,
 * kicking, handing over, leaving), the open teams and applying to one (its leader answers a
 * timed question, 21030 / 11030). A team of one member is no team.
 * 20426 [b code] tells how an invitation went: 0 offline, 1 in another team, 2 sent, 4 the team is
 * full, 5 refused (to the one who refused), 6 joined (to the one who joined), 10 not the leader;
 * [b 8|9, str name] joined / refused (to the inviter).
 */
final class Teams extends Part {

	/** Notice type of a team invitation. */
	private static final int INVITATION = 1;
	/** The most members a team holds. */
	static final int MAX = 5;
	/** Seconds a leader has to answer an application. */
	private static final int SECONDS = 20;

	/** Applications waiting for their leader's answer, by question code: the leader, the applicant. */
	private final Map<Byte, Hero[]> applications = new HashMap<Byte, Hero[]>();
	private byte nextQuestion;

	Teams(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10426:
			invite(c, server.hero(p.readLong()));
			return true;
		case 10430:
			c.send(20430, members(h.team));
			return true;
		case 10431:
		case 10432: {
			Hero m = server.hero(p.readLong());
			if (h.team == null || h.team.members.get(0) != h || m == null || m.team != h.team || m == h) {
				c.send(code + 10000, new Body().b(1).str("Không thể thực hiện."));
			} else if (code == 10431) {
				leave(m);
				if (m.online != null) {
					m.online.send(20437, new Body());
				}
				c.send(20431, new Body().b(0).str("Đã đuổi " + m.name + " ra khỏi đội."));
			} else {
				h.team.members.remove(m);
				h.team.members.add(0, m);
				changed(h.team);
				c.send(20432, new Body().b(0).str(m.name + " là đội trưởng."));
			}
			return true;
		}
		case 10433:
			if (h.team != null) {
				leave(h);
			}
			c.send(20433, new Body().b(0).str(""));
			return true;
		case 10104: {
			List<Team> open = new ArrayList<Team>();
			for (Hero o : server.heroes()) {
				if (o.team != null && o.team.members.get(0) == o && o.team.members.size() < MAX) {
					open.add(o.team);
				}
			}
			Body body = new Body().b(open.size());
			for (Team t : open) {
				Hero leader = t.members.get(0);
				body.l(t.id).str(leader.name).b(leader.level).b(t.members.size()).str(GameServer.MAP_NAME);
			}
			c.send(20104, body);
			return true;
		}
		case 10457:
			apply(c, p.readLong());
			return true;
		case 11030: {
			Hero[] asked = applications.remove(p.readByte());
			if (asked == null || asked[0] != h) {
				return false;
			}
			Hero applicant = asked[1];
			boolean yes = p.readBoolean() && applicant.team == null && h.team != null && h.team.members.size() < MAX;
			if (yes) {
				join(h, applicant);
			}
			if (applicant.online != null) {
				applicant.online.send(20458, new Body().b(yes ? 0 : 1));
			}
			return true;
		}
		default:
			return false;
		}
	}

	/** 10457 [l team]: 20457 [b 3] asked, 0 already in a team, 1 no such team, 2 full; its leader is asked. */
	private void apply(GameServer.Client c, long teamId) throws IOException {
		Hero h = c.hero;
		Team team = null;
		for (Hero o : server.heroes()) {
			if (o.team != null && o.team.id == teamId) {
				team = o.team;
			}
		}
		Hero leader = team == null ? null : team.members.get(0);
		if (h.team != null) {
			c.send(20457, new Body().b(0));
		} else if (leader == null || leader.online == null) {
			c.send(20457, new Body().b(1));
		} else if (team.members.size() >= MAX) {
			c.send(20457, new Body().b(2));
		} else {
			byte question = ++nextQuestion;
			applications.put(question, new Hero[] { leader, h });
			leader.online.send(21030, new Body().b(question).b(SECONDS)
					.str(h.name + " (Lv" + h.level + ") xin gia nhập đội của bạn.").str("Đồng ý").str("Từ chối").z(false));
			c.send(20457, new Body().b(3));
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
		changed(leader.team);
	}

	/** The hero leaves its team; the last one left has no team either. */
	void leave(Hero hero) throws IOException {
		Team team = hero.team;
		team.members.remove(hero);
		hero.team = null;
		if (hero.online != null) {
			hero.online.send(20430, members(null));
		}
		if (team.members.size() == 1) {
			leave(team.members.get(0));
		} else {
			changed(team);
		}
	}

	/** Each member online hears the team as it is now. */
	private static void changed(Team team) throws IOException {
		for (Hero m : team.members) {
			if (m.online != null) {
				m.online.send(20430, members(team));
			}
		}
	}

	/** What TeamPanel.handle20430 reads: the leader, then each member with its HP and place. */
	static Body members(Team team) throws IOException {
		if (team == null) {
			return new Body().l(0).b(0);
		}
		Body body = new Body().l(team.members.get(0).id).b(team.members.size());
		for (Hero m : team.members) {
			body.l(m.id).s(m.code).str(m.name).b(m.level).b(m.gender).i(m.hp).i(m.maxHp).i(m.mp).i(m.maxMp)
					.str(GameServer.MAP_NAME);
		}
		return body;
	}

	private static void tell(Hero h, Body body) throws IOException {
		if (h.online != null) {
			h.online.send(20426, body);
		}
	}
}
