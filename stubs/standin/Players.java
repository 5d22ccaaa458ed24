// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Other players: a player's info, friends, the blacklist, enemies, the PK ranking (what the NPC
 * of role "pk" opens) and going to a player. The lists are kept on each Hero.
 */
final class Players extends Part {

	Players(GameServer server) {
		super(server);
	}

	/** A player killed another: the killer becomes the victim's enemy and earns sin (combat calls this). */
	static void killed(Hero victim, Hero killer) {
		if (!victim.enemies.contains(killer)) {
			victim.enemies.add(killer);
		}
		++killer.sin;
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10443:
			c.send(20443, info(server.hero(p.readLong())));
			return true;
		case 10417: {
			// 20417 [b 0] no such player, 1 a friend already, 2 added.
			p.readByte();
			Hero friend = server.hero(p.readUTF());
			c.send(20417, new Body().b(friend == null || friend == h ? 0 : add(h.friends, friend) ? 2 : 1));
			return true;
		}
		case 10424: {
			Body body = new Body().s(h.friends.size());
			for (Hero f : h.friends) {
				body.l(h.id).l(f.id).str(f.name).b(f.gender).s(0).z(f.online != null);
			}
			c.send(20424, body);
			return true;
		}
		case 10421: {
			long id = p.readLong();
			c.send(20421, h.friends.remove(server.hero(id)) ? new Body().b(1).l(id) : new Body().b(0));
			return true;
		}
		case 10422: {
			// 20422 [b 0] no such player, 1 blocked already, 2 blocked.
			Hero other = server.hero(p.readLong());
			c.send(20422, new Body().b(other == null ? 0 : add(h.blocked, other) ? 2 : 1));
			return true;
		}
		case 10425:
			c.send(20425, list(h.blocked));
			return true;
		case 10423:
			c.send(20423, new Body().b(h.blocked.remove(server.hero(p.readLong())) ? 1 : 0));
			return true;
		case 10483:
			c.send(20483, list(h.enemies));
			return true;
		case 10484:
			c.send(20484, new Body().b(h.enemies.remove(server.hero(p.readLong())) ? 1 : 0));
			return true;
		case 10485: {
			// The eye of heaven: 20485 [b 0] and a system line telling where the enemy is, 2 offline, 3 no such enemy.
			Hero enemy = server.hero(p.readLong());
			if (enemy == null || !h.enemies.contains(enemy)) {
				c.send(20485, new Body().b(3));
			} else if (enemy.online == null) {
				c.send(20485, new Body().b(2));
			} else {
				c.send(20485, new Body().b(0));
				c.send(20814, new Body().s(1).str("").str(enemy.name + " đang ở bản đồ " + enemy.mapId
						+ " (" + enemy.row + ", " + enemy.column + ")"));
			}
			return true;
		}
		case 10211: {
			Hero other = server.hero(p.readLong());
			c.send(20211, new Body().i(other == null ? 0 : other.sin));
			return true;
		}
		case 11019:
			// Going to a player sends its role id; the finder's scroll teleport has a body of its own.
			if (p.available() != 8) {
				return false;
			}
			goTo(c, server.hero(p.readLong()));
			return true;
		default:
			return false;
		}
	}

	boolean talk(GameServer.Client c, Npc npc, byte option) throws IOException {
		if (!"pk".equals(npc.role)) {
			return false;
		}
		// 20210 [b n, n x (l id, str name, b level, s sin)]: the ten players of most sin.
		List<Hero> wicked = new ArrayList<Hero>();
		for (Hero h : server.heroes()) {
			if (h.sin > 0) {
				wicked.add(h);
			}
		}
		Collections.sort(wicked, new Comparator<Hero>() {
			public int compare(Hero a, Hero b) {
				return b.sin - a.sin;
			}
		});
		wicked = wicked.subList(0, Math.min(10, wicked.size()));
		Body body = new Body().b(wicked.size());
		for (Hero h : wicked) {
			body.l(h.id).str(h.name).b(h.level).s(h.sin);
		}
		c.send(20210, body);
		return true;
	}

	private static boolean add(List<Hero> list, Hero h) {
		return !list.contains(h) && list.add(h);
	}

	/** 20443: [b 1, s code, str name, b level, b job, str guild, b gender, b n, n x worn item] | [b 0] offline. */
	private static Body info(Hero h) throws IOException {
		if (h == null || h.online == null) {
			return new Body().b(0);
		}
		List<Item> worn = new ArrayList<Item>();
		for (Item item : h.bag) {
			if (item.equipped) {
				worn.add(item);
			}
		}
		Body body = new Body().b(1).s(h.code).str(h.name).b(h.level).b(h.job).str(h.guild == null ? "" : h.guild.name)
				.b(h.gender).b(worn.size());
		for (Item item : worn) {
			body.b(item.slotType).b(0).b(item.icon).str(item.name);
		}
		return body;
	}

	/** The blacklist and the enemy list: s n, n x (l id, str name, b gender, b level, z online). */
	private static Body list(List<Hero> heroes) throws IOException {
		Body body = new Body().s(heroes.size());
		for (Hero h : heroes) {
			body.l(h.id).str(h.name).b(h.gender).b(h.level).z(h.online != null);
		}
		return body;
	}

	/** The instant move to an online player: 21019 [b 0] and the map change to its cell, or [b 1]. */
	private void goTo(GameServer.Client c, Hero to) throws IOException {
		if (to == null || to.online == null) {
			c.send(21019, new Body().b(1));
			return;
		}
		c.send(21019, new Body().b(0));
		server.move(c, to.mapId, to.row, to.column);
	}
}
