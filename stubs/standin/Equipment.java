// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/** What the hero wears: the equipment screen (unnamed.EquipPanel), the seven stats and the look ids. */
final class Equipment extends Part {

	static final String[] STATS = { "Tấn công", "Phòng thủ", "Phép công", "Phép thủ", "Chính xác", "Né tránh", "Chí mạng" };

	Equipment(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10413: {
			int n = 0;
			for (Item item : h.bag) {
				n += item.equipped ? 1 : 0;
			}
			Body body = new Body().b(n);
			for (Item item : h.bag) {
				if (item.equipped) {
					body.b(item.slotType).l(item.id).b(item.icon).str(item.name);
				}
			}
			for (int stat : stats(h, 0, null)) {
				body.s(stat);
			}
			c.send(20413, body);
			return true;
		}
		case 10414:
			c.send(20414, choices(h, p.readByte()));
			return true;
		case 10415: {
			byte slotType = p.readByte();
			long id = p.readLong();
			Item item = h.item(id);
			Item worn = worn(h, slotType);
			if (id != 0 && (item == null || item.slotType != slotType)) {
				// Not in the bag, or not for that slot: refused.
				c.send(20415, new Body().z(false));
				return true;
			}
			if (worn != null && (item == null || item.slotType == slotType)) {
				takeOff(c, worn);
			}
			if (item != null && item.slotType == slotType) {
				item.equipped = true;
			}
			c.send(20415, look(new Body().z(true).b(slotType), h, slotType));
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * 20414: what can go into a slot, each with the seven stats as they are and as they would be:
	 * first "take off" (id 0), then the bag's other pieces of that slot; none when the hero has none.
	 */
	private static Body choices(Hero h, byte slotType) throws IOException {
		int n = 0;
		for (Item item : h.bag) {
			n += item.kind == 2 && item.slotType == slotType ? 1 : 0;
		}
		Item worn = worn(h, slotType);
		Body body = new Body().b(n == 0 ? 0 : worn == null ? n + 1 : n);
		if (n == 0) {
			return body;
		}
		compare(body.l(0).b(0).str("Tháo").b(1), h, slotType, null);
		for (Item item : h.bag) {
			if (item.kind == 2 && item.slotType == slotType && item != worn) {
				compare(body.l(item.id).b(item.icon).str(item.name).b(1), h, slotType, item);
			}
		}
		return body;
	}

	/** b 7, 7 × (b stat, b up, s now, s with the item in its slot instead). */
	static Body compare(Body body, Hero h, int slotType, Item instead) throws IOException {
		int[] now = stats(h, 0, null);
		int[] then = stats(h, slotType, instead);
		body.b(7);
		for (int k = 0; k < 7; ++k) {
			body.b(k).b(then[k] > now[k] ? 1 : 0).s(now[k]).s(then[k]);
		}
		return body;
	}

	/**
	 * The seven stats (attack, defence, magic attack, magic defence, hit, dodge, critical) from the
	 * attributes and what is worn, with the piece of one slot type replaced (slot 0: as worn).
	 */
	static int[] stats(Hero h, int slotType, Item instead) {
		int[] a = h.attributes;
		int[] stats = { a[0] * 2, a[3] * 2, a[2] * 2, a[2] + a[3], a[1] * 2, a[1], a[1] / 2 };
		for (Item item : h.bag) {
			if (item.equipped && item.slotType != slotType || item == instead) {
				for (int k = 0; k < 7; ++k) {
					stats[k] += item.stats[k];
				}
			}
		}
		return stats;
	}

	/** Takes a worn piece off; taking off the mount being ridden ends the ride first (21014 [b 0]). */
	static void takeOff(GameServer.Client c, Item worn) throws IOException {
		worn.equipped = false;
		if (worn.slotType == 9 && c.hero.riding) {
			c.hero.riding = false;
			c.send(21014, new Body().b(0));
		}
	}

	/** The piece worn in a slot, or null. */
	static Item worn(Hero h, int slotType) {
		for (Item item : h.bag) {
			if (item.equipped && item.slotType == slotType) {
				return item;
			}
		}
		return null;
	}

	/** The look of a slot as the client reads it after the slot type: weapon and its effect, head, body, legs, mount. */
	static Body look(Body body, Hero h, int slotType) throws IOException {
		Item worn = worn(h, slotType);
		short look = worn == null ? 0 : worn.look;
		if (slotType == 1) {
			return body.s(look).s(0);
		}
		return slotType == 2 || slotType == 3 || slotType == 5 || slotType == 9 ? body.s(look) : body;
	}

	/** The six look ids of a character record. */
	static Body looks(Body body, Hero h) throws IOException {
		return look(look(look(look(look(body, h, 1), h, 2), h, 3), h, 5), h, 9);
	}
}
