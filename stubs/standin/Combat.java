// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fighting on the maps: plain attacks and skills on monsters and players, monsters striking back,
 * kills that leave a loot bag and give experience, deaths, items used from the shortcut bar,
 * auto-battle (its charm, its skill, the monsters it looks for), robbing a grave, and showing or
 * hiding the other players. Damage comes from the levels the server keeps: a plain hit does
 * 10 + 2 x level, the job's skill 20 + 3 x level, a monster its attack less the hero's level (at
 * least 1), and only within its reach.
 */
final class Combat extends Part {

	/** The mana of the job's first skill, as the skill data (20716) gives it. */
	static final int SKILL_MANA = 5;
	/** The catalogue serial of the auto-battle charm. */
	static final int CHARM = 10;

	private final Field field;

	Combat(GameServer server, Field field) {
		super(server);
		this.field = field;
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10601: {
			short target = p.readShort();
			Body body = new Body().s(target);
			hit(c, target, 10 + 2 * h.level, body);
			c.send(20601, body);
			return true;
		}
		case 10602:
			cast(c, p.readByte(), p.readShort());
			return true;
		case 10712:
			use(c, p.readInt());
			return true;
		case 10711: {
			// Using the auto-battle charm from the bag opens the auto-battle setup (20711 error 7).
			Item charm = h.item(p.readLong());
			if (charm == null || charm.serial != CHARM || p.readByte() != 3) {
				return false;
			}
			if (--charm.count == 0) {
				h.bag.remove(charm);
			}
			c.send(20711, new Body().b(7).b(3));
			return true;
		}
		case 10508: {
			Monster near = null;
			for (Monster m : field.land(h.mapId).monsters) {
				if (!m.dead && m.kind() != 2 && (near == null || m.distance(h) < near.distance(h))) {
					near = m;
				}
			}
			c.send(20508, near == null ? new Body().s(0) : new Body().s(near.code).b(near.row).b(near.column));
			return true;
		}
		case 10620:
			c.send(20620, new Body().b(0));
			return true;
		case 10489:
			tomb(c, p.readShort());
			return true;
		case 11003:
			// The client shows or hides the others itself; the server only takes note.
			c.send(21003, new Body().b(p.readByte()));
			return true;
		default:
			return false;
		}
	}

	/**
	 * One hit on a monster or another player of the hero's map, written as the client's damage
	 * entry (b type, s amount: 1 damage, 3 invalid target, 4 not attackable).
	 */
	private void hit(GameServer.Client c, short target, int damage, Body entry) throws IOException {
		Hero h = c.hero;
		Land land = field.land(h.mapId);
		Monster m = land.monster(target);
		Hero other = server.online(target);
		if (m != null && !m.dead && m.kind() == 2) {
			entry.b(4);
		} else if (m != null && !m.dead && h.hp > 0) {
			damage = Math.min(m.hp, damage);
			m.hp -= damage;
			entry.b(1).s(damage);
			field.toMap(land, 20418, new Body().s(m.code).s(m.hp));
			if (m.hp == 0) {
				kill(c, land, m);
			} else if (m.distance(h) <= Monster.REACH) {
				wound(land, h, Math.max(1, m.attack() - h.level));
			}
		} else if (m == null && other != null && other != h && other.mapId == h.mapId && other.hp > 0 && h.hp > 0) {
			entry.b(1).s(Math.min(other.hp, damage));
			wound(land, other, damage);
			if (other.hp == 0 && other.duel == h) {
				Duel.end(other, h);
			} else if (other.hp == 0) {
				Players.killed(other, h);
			}
		} else {
			entry.b(3);
		}
	}

	/** A killed monster leaves a loot bag (20607 to the killer, 20608 to the others, 20701 the bag) and experience. */
	private void kill(GameServer.Client c, Land land, Monster m) throws IOException {
		Hero h = c.hero;
		m.dead = true;
		m.loot.add(Item.make(server.newId(), m.drop(), 1));
		m.back = System.currentTimeMillis() + 3 * Monster.RESPAWN;
		h.exp += m.experience();
		c.send(20607, new Body().s(m.code).s(m.experience()).b(0).b(1).b(m.bagId).b(1));
		server.toNear(h, 20608, new Body().s(m.code).b(1).b(m.bagId).b(1));
		field.toMap(land, 20701, new Body().s(m.bagId).s(m.code).b(1));
	}

	/** A hero loses HP (20605 to all on the map); at 0 it dies (20610). */
	private void wound(Land land, Hero h, int damage) throws IOException {
		damage = Math.min(h.hp, damage);
		h.hp -= damage;
		field.toMap(land, 20605, new Body().s(1).s(h.code).b(1).s(-damage));
		if (h.hp <= 0) {
			// Everyone on the map sees it fall; the hero's own second notice opens its death panel.
			field.toMap(land, 20610, new Body().s(h.code));
			h.online.send(20610, new Body().s(h.code));
		}
	}

	/** 10602 [b skill, s target]: 20602 [b 0, b 1, hit, s mana] | [b 8 (too little mana) or 3 (wrong target), b skill]. */
	private void cast(GameServer.Client c, byte skill, short target) throws IOException {
		Hero h = c.hero;
		if (h.mp < SKILL_MANA) {
			c.send(20602, new Body().b(8).b(skill));
		} else if (target == h.code) {
			c.send(20602, new Body().b(3).b(skill));
		} else {
			Body body = new Body().b(0).b(1).s(target);
			hit(c, target, 20 + 3 * h.level, body);
			h.mp -= SKILL_MANA;
			c.send(20602, body.s(SKILL_MANA));
		}
	}

	/**
	 * 10712 [i item (its catalogue serial)]: a potion from the bar heals (20712 [b 0, z true, s hp,
	 * s mp], or [b -1, i item, ...] for the last one); [b 4, i item] none left, [b 3, i item] not
	 * usable from the bar.
	 */
	private void use(GameServer.Client c, int serial) throws IOException {
		Hero h = c.hero;
		Item item = h.held(serial);
		if (item == null || item.kind != 3) {
			c.send(20712, new Body().b(4).i(serial));
		} else if (!item.usable || item.hp + item.mp == 0) {
			c.send(20712, new Body().b(3).i(serial));
		} else {
			int hp = Math.min(item.hp, h.maxHp - h.hp);
			int mp = Math.min(item.mp, h.maxMp - h.mp);
			h.hp += hp;
			h.mp += mp;
			Body body = --item.count == 0 ? new Body().b(-1).i(serial) : new Body().b(0);
			if (item.count == 0) {
				h.bag.remove(item);
			}
			c.send(20712, body.z(true).s(hp).s(mp));
		}
	}

	/**
	 * 10489 [s code]: robbing the grave of a dead player of the map (20489 [b 1, str text]: a tenth
	 * of its gold; [b 2] below level 20; [b 3] robbed already).
	 */
	private void tomb(GameServer.Client c, short code) throws IOException {
		Hero h = c.hero;
		Hero dead = null;
		for (Hero other : field.dead()) {
			if (other.code == code && other.hp <= 0 && (other.corpseMap == 0 ? other.mapId : other.corpseMap) == h.mapId) {
				dead = other;
			}
		}
		if (dead == null || dead.level < 20) {
			c.send(20489, new Body().b(2));
		} else if (dead.graveRobbed) {
			c.send(20489, new Body().b(3));
		} else {
			int gold = dead.gold / 10;
			dead.gold -= gold;
			dead.graveRobbed = true;
			h.gold += gold;
			c.send(20489, new Body().b(1).str("Bạn đào được " + gold + " vàng từ mộ của " + dead.name + "."));
		}
	}
}
