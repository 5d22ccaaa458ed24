// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The maps (Land): their layout, monsters, loot bags and dead players' corpses, passing through
 * portals, gathering, following another player, the finder's lists and travel, and a dead hero's
 * soul going back to the village and reviving at its corpse. Positions are cells as the client's
 * actors keep them (row the x cell, column the y cell).
 */
final class Field extends Part {

	/** The catalogue serial of the teleport scroll the finder's '#' uses. */
	static final int SCROLL = 9;
	/** The catalogue serial of the charm that following a player needs. */
	static final int FOLLOW_CHARM = 11;
	/** Seconds a soul has before it must revive (the client counts them down). */
	static final int SOUL_SECONDS = 300;
	private static final Color[] LOOKS = { new Color(150, 60, 60), new Color(60, 160, 60), new Color(40, 40, 40) };

	final Land[] lands;
	/** A traveller of long ago whose grave lies in the forest: no account plays it any more. */
	final Hero fallen = new Hero();

	Field(GameServer server) {
		super(server);
		lands = Land.world(server);
		fallen.id = server.newId();
		fallen.code = 999;
		fallen.name = "Lữ khách";
		fallen.level = 30;
		fallen.hp = 0;
		fallen.gold = 500;
		fallen.mapId = 2;
		fallen.corpseMap = 2;
		fallen.corpseRow = 4;
		fallen.corpseColumn = 14;
		Timer timer = new Timer("respawn", true);
		timer.schedule(new TimerTask() {
			public void run() {
				respawn();
			}
		}, 1000, 1000);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10305:
			c.send(20305, land(p.readShort()).layout());
			return true;
		case 10501: {
			Body body = new Body().b(Monster.DEFS.length).b(Monster.DEFS.length);
			for (int def = 1; def <= Monster.DEFS.length; ++def) {
				definition(body, def);
			}
			body.b(Monster.DEFS.length);
			for (int def = 1; def <= Monster.DEFS.length; ++def) {
				images(body.s(def), def);
			}
			c.send(20501, body);
			return true;
		}
		case 10507: {
			short def = p.readShort();
			c.send(20507, images(definition(new Body(), def), def));
			return true;
		}
		case 10008: {
			Land land = land(p.readShort());
			Body body = new Body();
			int n = 0;
			for (Monster m : land.monsters) {
				if (!m.dead || !m.loot.isEmpty()) {
					++n;
				}
			}
			body.s(n);
			for (Monster m : land.monsters) {
				if (!m.dead || !m.loot.isEmpty()) {
					body.s(m.code).s(m.def).i(m.hp).b(m.row).b(m.column).b(1).b(m.dead ? 1 : 0);
				}
			}
			c.send(20008, body);
			return true;
		}
		case 10706: {
			Land land = land(p.readShort());
			Body body = new Body();
			int n = 0;
			for (Monster m : land.monsters) {
				n += m.loot.isEmpty() ? 0 : 1;
			}
			body.b(n);
			for (Monster m : land.monsters) {
				if (!m.loot.isEmpty()) {
					body.s(m.bagId).s(m.code).b(1);
				}
			}
			c.send(20706, body);
			return true;
		}
		case 10010: {
			// The corpses of the others: a soul keeps its own corpse as its marker.
			short mapId = p.readShort();
			Body body = new Body();
			int n = 0;
			for (Hero dead : dead()) {
				n += dead.corpseMap == mapId && dead != h ? 1 : 0;
			}
			body.b(n);
			for (Hero dead : dead()) {
				if (dead.corpseMap == mapId && dead != h) {
					body.s(dead.code).b(dead.corpseRow).b(dead.corpseColumn).str(dead.name).b(dead.level);
				}
			}
			c.send(20010, body);
			return true;
		}
		case 10403: {
			Land to = land(p.readShort());
			Land.Portal back = to == null ? null : portal(to, h.mapId);
			if (back == null) {
				c.send(20403, new Body().z(false));
			} else {
				move(c, to, back.arriveRow, back.arriveColumn, 20403);
			}
			return true;
		}
		case 10705: {
			Monster m = bag(h, p.readShort());
			Body body = new Body();
			body.b(m == null ? 0 : m.loot.size());
			for (int k = 0; m != null && k < m.loot.size(); ++k) {
				Item item = m.loot.get(k);
				body.l(item.id).str(item.name).b(item.count);
			}
			c.send(20705, body);
			return true;
		}
		case 10704: {
			Monster m = bag(h, p.readShort());
			take(c, m, p.readLong(), 20704);
			return true;
		}
		case 10707: {
			Monster m = bag(h, p.readShort());
			while (m != null && !m.loot.isEmpty() && take(c, m, m.loot.get(0).id, 20707)) {
				// every item the bag holds
			}
			return true;
		}
		case 10505: {
			Monster m = land(h.mapId).monster(p.readShort());
			if (m != null && !m.dead && m.kind() == 2) {
				c.send(20505, new Body().z(true).s(1500).b(1));
			} else {
				c.send(20505, new Body().z(false));
			}
			return true;
		}
		case 10506:
			gather(c, land(h.mapId).monster(p.readShort()));
			return true;
		case 10491: {
			// Following needs a follow charm in the bag (20491 [b 1] without one).
			Hero target = server.online(p.readShort());
			if (h.held(FOLLOW_CHARM) == null) {
				c.send(20491, new Body().b(1));
			} else if (target == null || target.corpseMap != 0) {
				c.send(20491, new Body().b(2));
			} else {
				c.send(20491, new Body().b(0).s(target.mapId).b(target.row).b(target.column));
			}
			return true;
		}
		case 10202:
			route(c, p);
			return true;
		case 10203: {
			int n = 0;
			for (Land land : lands) {
				n += land.npcs.length;
			}
			Body body = new Body().b(n);
			for (Land land : lands) {
				for (Npc npc : land.npcs) {
					body.str(npc.name).s(land.id).b(npc.row).b(npc.column);
				}
			}
			c.send(20203, body);
			return true;
		}
		case 10204:
			c.send(20204, spots());
			return true;
		case 10206: {
			p.readShort();
			Body body = new Body().b(lands.length);
			for (Land land : lands) {
				body.str(land.name).s(land.id).b(0).b(0);
			}
			c.send(20206, body);
			return true;
		}
		case 10207: {
			Land to = land(p.readShort());
			if (to == null) {
				c.send(20207, new Body().b(2));
			} else if (to.id == h.mapId) {
				// A soul on its corpse's map has arrived; anyone else is there already.
				c.send(20207, new Body().b(h.corpseMap == to.id ? 1 : 0));
			} else {
				c.send(20207, new Body().b(1));
				if (h.corpseMap == to.id) {
					move(c, to, h.corpseRow, h.corpseColumn, 20403);
				} else {
					Land.Portal entry = to.portals.get(0);
					move(c, to, entry.arriveRow, entry.arriveColumn, 20403);
				}
			}
			return true;
		}
		case 11019:
			// The finder's scroll teleport; going to a player (Players) sends a role id instead.
			if (p.available() != 5) {
				return false;
			}
			teleport(c, p.readByte(), land(p.readShort()), p.readByte(), p.readByte());
			return true;
		case 10613:
			if (h.hp <= 0 && h.corpseMap == 0) {
				h.corpseMap = h.mapId;
				h.corpseRow = h.row;
				h.corpseColumn = h.column;
				server.toNear(h, 20615, new Body().s(h.code).b(0).b(h.row).b(h.column).str(h.name).b(h.level));
				move(c, lands[0], 8, 8, 20613);
			}
			return true;
		case 10614: {
			byte column = p.readByte();
			byte row = p.readByte();
			if (h.hp <= 0) {
				if (h.corpseMap != 0) {
					server.toNear(h, 20615, new Body().s(h.code).b(1));
				}
				h.corpseMap = 0;
				h.graveRobbed = false;
				h.row = row;
				h.column = column;
				h.hp = h.maxHp / 2;
				server.toNear(h, 20006, GameServer.character(new Body(), h, true));
			}
			c.send(20614, new Body().i(h.hp).s(h.mp));
			return true;
		}
		default:
			return false;
		}
	}

	/** The map of that id, or null. */
	Land land(int id) {
		for (Land land : lands) {
			if (land.id == id) {
				return land;
			}
		}
		return null;
	}

	/** Every character, and the traveller whose grave lies in the forest. */
	List<Hero> dead() {
		List<Hero> all = server.heroes();
		all.add(fallen);
		return all;
	}

	/** The portal of a map that leads to another map, or null. */
	private static Land.Portal portal(Land land, int to) {
		for (Land.Portal portal : land.portals) {
			if (portal.link == to) {
				return portal;
			}
		}
		return null;
	}

	/** Sends a message to every hero online on a map. */
	void toMap(Land land, int code, Body body) throws IOException {
		for (Hero h : server.heroes()) {
			if (h.online != null && h.mapId == land.id) {
				h.online.send(code, body);
			}
		}
	}

	/**
	 * Moves the hero to a cell of a map (20403, or 20613 for a soul, which also carries its
	 * seconds): the others on the map it leaves see it go, those on the map it reaches see it come.
	 */
	private void move(GameServer.Client c, Land to, int row, int column, int code) throws IOException {
		Hero h = c.hero;
		server.toNear(h, 20007, new Body().s(h.code));
		h.mapId = to.id;
		h.row = (byte) row;
		h.column = (byte) column;
		Body body = new Body().z(true).s(to.id).b(row).b(column).b(0);
		c.send(code, code == 20613 ? body.s(SOUL_SECONDS) : body);
		if (h.corpseMap == 0) {
			server.toNear(h, 20006, GameServer.character(new Body(), h, true));
		}
	}

	/** The monster whose loot bag has that id, on the hero's map, or null. */
	private Monster bag(Hero h, short bagId) {
		for (Monster m : land(h.mapId).monsters) {
			if (m.bagId == bagId && !m.loot.isEmpty()) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Takes one item of a loot bag into the hero's bag (20704 / 20707: z ok, l item, str text);
	 * the emptied bag goes from the map and its monster comes back later. False when nothing moved.
	 */
	private boolean take(GameServer.Client c, Monster m, long itemId, int reply) throws IOException {
		Item item = null;
		for (int k = 0; m != null && k < m.loot.size(); ++k) {
			if (m.loot.get(k).id == itemId) {
				item = m.loot.get(k);
			}
		}
		if (item == null) {
			c.send(reply, new Body().z(false).l(itemId).str("Vật phẩm không còn!"));
			return false;
		}
		if (!Bag.add(c.hero, item)) {
			c.send(reply, new Body().z(false).l(itemId).str("Túi đồ đã đầy!"));
			return false;
		}
		m.loot.remove(item);
		c.send(reply, new Body().z(true).l(itemId).str("Nhận được " + item.name + " x" + item.count));
		if (m.loot.isEmpty()) {
			m.back = System.currentTimeMillis() + Monster.RESPAWN;
			toMap(land(c.hero.mapId), 20703, new Body().s(m.code));
		}
		return true;
	}

	/** 10506: a gather point gives its item into the bag and is gone until it grows back. */
	private void gather(GameServer.Client c, Monster m) throws IOException {
		if (m == null || m.dead || m.kind() != 2) {
			c.send(20506, new Body().b(2));
			return;
		}
		Item item = Item.make(server.newId(), m.drop(), 1);
		if (!Bag.add(c.hero, item)) {
			c.send(20506, new Body().b(1));
			return;
		}
		m.dead = true;
		m.back = System.currentTimeMillis() + Monster.RESPAWN;
		toMap(land(c.hero.mapId), 20608, new Body().s(m.code).b(0));
		c.send(20506, new Body().b(0).str(item.name).b(0));
	}

	/**
	 * 10202 [b row, b column, s map, b row, b column]: the walk to a cell, on this map straight
	 * there, on another through the portal that leads there (20202: z through another map, b n,
	 * n x (s map, b row, b column, s menu)).
	 */
	private void route(GameServer.Client c, DataInputStream p) throws IOException {
		p.readByte();
		p.readByte();
		short mapId = p.readShort();
		byte row = p.readByte();
		byte column = p.readByte();
		Hero h = c.hero;
		Land.Portal portal = portal(land(h.mapId), mapId);
		if (mapId == h.mapId) {
			c.send(20202, new Body().z(false).b(1).s(mapId).b(row).b(column).s(0));
		} else if (portal != null) {
			// The portal's middle cell on the hero's side: the walk ends next to it.
			int side = portal.column - (h.column < portal.column ? 1 : 0);
			c.send(20202, new Body().z(true).b(1).s(h.mapId).b(portal.row).b(side).s(0));
		} else {
			c.send(20202, new Body().z(false).b(0));
		}
	}

	/** The finder's monster spots: each kind of monster once a map, at the cell of its first one. */
	private Body spots() throws IOException {
		List<Object[]> spots = new ArrayList<Object[]>();
		for (Land land : lands) {
			Set<Integer> seen = new HashSet<Integer>();
			for (Monster m : land.monsters) {
				if (m.kind() != 2 && seen.add(m.def)) {
					spots.add(new Object[] { m.name() + " (" + land.name + ")", land.id, m.row, m.column });
				}
			}
		}
		Body body = new Body().b(spots.size());
		for (Object[] s : spots) {
			body.str((String) s[0]).s((Short) s[1]).b((Byte) s[2]).b((Byte) s[3]);
		}
		return body;
	}

	/** 11019: the finder's '#' uses up a teleport scroll and puts the hero at the cell (21019 b result). */
	private void teleport(GameServer.Client c, byte kind, Land to, byte row, byte column) throws IOException {
		Hero h = c.hero;
		Item scroll = h.held(SCROLL);
		if (to == null) {
			c.send(21019, new Body().b(2));
		} else if (scroll == null) {
			c.send(21019, new Body().b(5));
		} else {
			if (--scroll.count == 0) {
				h.bag.remove(scroll);
			}
			c.send(21019, new Body().b(0));
			Land.Portal entry = to.portals.get(0);
			move(c, to, kind == 1 ? entry.arriveRow : row, kind == 1 ? entry.arriveColumn : column, 20403);
		}
	}

	/** Brings back the monsters whose time came; a bag still lying there goes first. */
	private void respawn() {
		synchronized (server) {
			long now = System.currentTimeMillis();
			for (Land land : lands) {
				for (Monster m : land.monsters) {
					if (m.dead && m.back != 0 && now >= m.back) {
						try {
							if (!m.loot.isEmpty()) {
								m.loot.clear();
								toMap(land, 20703, new Body().s(m.code));
							}
							m.dead = false;
							m.back = 0;
							m.hp = m.maxHp();
							toMap(land, 20502, new Body().s(m.code).s(m.def).b(m.row).b(m.column).b(1));
						} catch (IOException ex) {
							// a closed link of a client
						}
					}
				}
			}
		}
	}

	/** A monster definition as GameMap reads it: s id, b variant, str name, b level, i maxHp, b image, b kind. */
	private static Body definition(Body body, int def) throws IOException {
		Object[] d = Monster.DEFS[def - 1];
		return body.s(def).b(0).str((String) d[1]).b((Integer) d[2]).i((Integer) d[3]).b(def).b((Integer) d[4]);
	}

	/** Twelve sprites (3 states x 4 directions; an empty one repeats the one before), then the picture. */
	private static Body images(Body body, int def) throws IOException {
		body.bytes(GameServer.animation(1, 24, 24));
		for (int k = 1; k < 12; ++k) {
			body.bytes(new byte[0]);
		}
		return body.bytes(GameServer.picture(24, 24, LOOKS[(def - 1) % LOOKS.length]));
	}
}
