// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/** The hero's bag: its gold and items, and buying (the bag's shop row, id 1000, and the shops). */
final class Bag extends Part {

	/** The most items a bag holds (two or three pages of the bag screen). */
	static final int SIZE = 72;

	Bag(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		switch (code) {
		case 10709:
			c.send(20709, list(c.hero));
			return true;
		case 10902:
		case 10928:
			buy(c, p.readShort(), p.readLong(), p.readByte());
			return true;
		default:
			return false;
		}
	}

	/**
	 * 10902 (10928 on channel 1019) [s shop, l item (its catalogue serial), b count]: 20902 [b 4,
	 * i gold left, l serial, b count] bought, 1 no such item, 3 too little gold, 5 bag full. The
	 * mall (Mall.SHOP) takes the account's points instead of gold.
	 */
	private void buy(GameServer.Client c, short shop, long serial, byte count) throws IOException {
		Hero h = c.hero;
		Item item;
		try {
			item = Item.make(server.newId(), (int) serial, count);
		} catch (IllegalArgumentException ex) {
			c.send(20902, new Body().b(1));
			return;
		}
		boolean points = shop == Mall.SHOP;
		if (count < 1 || (points ? h.account.points : h.gold) < item.price * count) {
			c.send(20902, new Body().b(3));
		} else if (!add(h, item)) {
			c.send(20902, new Body().b(5));
		} else {
			if (points) {
				h.account.points -= item.price * count;
			} else {
				h.gold -= item.price * count;
			}
			c.send(20902, new Body().b(4).i(points ? h.account.points : h.gold).l(serial).b(count));
		}
	}

	/** Puts an item into the bag: onto a stack of the same consumable, or into a free place; false when full. */
	static boolean add(Hero h, Item item) {
		if (item.kind != 2) {
			for (Item held : h.bag) {
				if (held.serial == item.serial && held.count + item.count <= 99) {
					held.count += item.count;
					return true;
				}
			}
		}
		if (h.bag.size() >= SIZE) {
			return false;
		}
		h.bag.add(item);
		return true;
	}

	/** What InventoryScreen.readInventory reads: gold, equipment, consumables, three other kinds, the shop row. */
	static Body list(Hero h) throws IOException {
		Body body = new Body().i(h.gold).b(2).b(count(h, 2));
		for (Item item : h.bag) {
			if (item.kind == 2) {
				body.l(item.id).b(item.equipped ? 1 : 0).str(item.name).b(item.icon).z(false).b(item.slotType);
			}
		}
		body.b(3).b(count(h, 3));
		for (Item item : h.bag) {
			if (item.kind == 3) {
				body.l(item.id).i(item.serial).z(item.usable).b(item.count).str(item.name).b(item.icon);
			}
		}
		for (int kind = 4; kind <= 6; ++kind) {
			body.b(kind).b(count(h, kind));
			for (Item item : h.bag) {
				if (item.kind == kind) {
					body.l(item.id).b(item.count).str(item.name).b(item.icon);
				}
			}
		}
		body.b(Item.CATALOG.length);
		for (Object[] c : Item.CATALOG) {
			Item item = Item.make(0, (Integer) c[0], 1);
			body.l(item.serial).b(item.kind == 3 ? 1 : 0).b(1).str(item.name + " " + item.price).b(item.icon);
		}
		return body;
	}

	private static int count(Hero h, int kind) {
		int n = 0;
		for (Item item : h.bag) {
			if (item.kind == kind) {
				++n;
			}
		}
		return n;
	}
}
