// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fighting on the maps: a hero's attack on a monster, the monster striking back, and a hero's
 * death. Damage comes from the levels the server keeps: a hero hits for 10 + 2 x level, a monster
 * for its attack less the hero's level (at least 1).
 */
final class Combat extends Part {

	private final Field field;

	Combat(GameServer server, Field field) {
		super(server);
		this.field = field;
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		switch (code) {
		case 10601:
			attack(c, p.readShort());
			return true;
		default:
			return false;
		}
	}

	/** 10601 [s target]: 20601 [s target, b type (1 damage, 3 invalid, 4 not attackable), s amount]. */
	private void attack(GameServer.Client c, short target) throws IOException {
		Hero h = c.hero;
		Land land = field.land(h.mapId);
		Monster m = land.monster(target);
		if (h.hp <= 0 || m == null || m.dead) {
			c.send(20601, new Body().s(target).b(3));
			return;
		}
		if (m.kind() == 2) {
			c.send(20601, new Body().s(target).b(4));
			return;
		}
		int damage = Math.min(m.hp, 10 + 2 * h.level);
		m.hp -= damage;
		c.send(20601, new Body().s(target).b(1).s(damage));
		field.toMap(land, 20418, new Body().s(m.code).s(m.hp));
		if (m.hp > 0) {
			strike(m, h);
		}
	}

	/** The monster hits back (20605 to all on the map); at 0 HP the hero dies (20610). */
	private void strike(Monster m, Hero h) throws IOException {
		int damage = Math.min(h.hp, Math.max(1, m.attack() - h.level));
		h.hp -= damage;
		Land land = field.land(h.mapId);
		field.toMap(land, 20605, new Body().s(1).s(h.code).b(1).s(-damage));
		if (h.hp <= 0) {
			// Everyone on the map sees it fall; the hero's own second notice opens its death panel.
			field.toMap(land, 20610, new Body().s(h.code));
			h.online.send(20610, new Body().s(h.code));
		}
	}
}
