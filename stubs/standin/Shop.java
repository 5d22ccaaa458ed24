// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The NPC shops (unnamed.ItemList): the shop NPC lists the catalogue for gold (buying is the
 * Bag's 10902), the buyer NPC lists the hero's bag and takes what the hero sells.
 */
final class Shop extends Part {

	Shop(GameServer server) {
		super(server);
	}

	boolean talk(GameServer.Client c, Npc npc, byte option) throws IOException {
		if (npc.role.equals("shop")) {
			c.send(20901, goods(npc.code));
		} else if (npc.role.equals("sell")) {
			Body body = new Body().b(1).s(npc.code).b(unequipped(c.hero));
			for (Item item : c.hero.bag) {
				if (!item.equipped) {
					body.l(item.id).str(item.name).i(item.price).b(item.count).b(0);
				}
			}
			c.send(20901, body);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 10903 [l item, b count]: 20903 [z sold, l item, b count left, str text]; the hero gets the
	 * item's price for each unit.
	 */
	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		if (code != 10903) {
			return false;
		}
		Hero h = c.hero;
		long id = p.readLong();
		byte count = p.readByte();
		Item item = h.item(id);
		if (item == null || item.equipped || count < 1 || count > item.count) {
			c.send(20903, new Body().z(false).l(id).b(item == null ? 0 : item.count).str("Không thể bán món này!"));
			return true;
		}
		item.count -= count;
		if (item.count == 0) {
			h.bag.remove(item);
		}
		h.gold += item.price * count;
		c.send(20903, new Body().z(true).l(id).b(item.count).str("Đã bán " + item.name + " x" + count + ", nhận " + item.price * count + " vàng."));
		return true;
	}

	/** The catalogue as a buy list of that shop (what ItemList reads): consumables ask for a count. */
	static Body goods(int shop) throws IOException {
		Body body = new Body().b(0).s(shop).b(Item.CATALOG.length);
		for (Object[] c : Item.CATALOG) {
			Item item = Item.make(0, (Integer) c[0], 1);
			body.l(item.serial).str(item.name).i(item.price).b(1).b(item.kind == 3 ? 1 : 0);
		}
		return body;
	}

	private static int unequipped(Hero h) {
		int n = 0;
		for (Item item : h.bag) {
			if (!item.equipped) {
				++n;
			}
		}
		return n;
	}
}
