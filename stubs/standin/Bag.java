// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/** The hero's bag: its gold and items, and the shop row of the bag screen. */
final class Bag extends Part {

	Bag(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		switch (code) {
		case 10709:
			c.send(20709, list(c.hero));
			return true;
		default:
			return false;
		}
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
