// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Storage (unnamed.StoragePanel): items go between the bag and the storage open now, Hero.storage
 * (the storage NPC opens the hero's own).
 */
final class Storage extends Part {

	Storage(GameServer server) {
		super(server);
	}

	/** The storage NPC says its line (the answer to the talk), then opens the hero's storage. */
	boolean talk(GameServer.Client c, Npc npc, byte option) throws IOException {
		if (!npc.role.equals("storage")) {
			return false;
		}
		c.hero.storage = c.hero.stored;
		c.send(20101, new Body().str(npc.name).str(npc.line));
		c.send(20111, new Body());
		return true;
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10719:
		case 10723: {
			Body body = new Body().b(h.storage.size());
			for (Item item : h.storage) {
				body.l(item.id).str(item.name).b(item.count);
			}
			c.send(code + 10000, body);
			return true;
		}
		case 10720: {
			// [b 0, l item, b count]: 20720 [z stored, str text].
			p.readByte();
			Item item = h.item(p.readLong());
			byte count = p.readByte();
			if (item == null || item.equipped || count < 1 || count > item.count) {
				c.send(20720, new Body().z(false).str("Không thể gửi món này!"));
				return true;
			}
			Bag.add(h.storage, take(h.bag, item, count, server.newId()), Integer.MAX_VALUE);
			c.send(20720, new Body().z(true).str("Đã gửi " + item.name + " x" + count + "."));
			return true;
		}
		case 10721: {
			// [l item, b count]: 20721 [z taken, l item, b count left, str text].
			long id = p.readLong();
			byte count = p.readByte();
			Item item = null;
			for (Item stored : h.storage) {
				if (stored.id == id) {
					item = stored;
				}
			}
			if (item == null || count < 1 || count > item.count) {
				c.send(20721, new Body().z(false).l(id).b(0).str("Không có món này!"));
			} else if (!Bag.add(h, item.split(server.newId(), count))) {
				c.send(20721, new Body().z(false).l(id).b(item.count).str("Túi đã đầy!"));
			} else {
				int left = item.count - count;
				take(h.storage, item, count, 0);
				c.send(20721, new Body().z(true).l(id).b(left).str("Đã lấy " + item.name + " x" + count + "."));
			}
			return true;
		}
		default:
			return false;
		}
	}

	/** Takes count units of an item out of a list: the whole item, or a split of a stack under a new id. */
	static Item take(List<Item> list, Item item, int count, long newId) {
		if (count == item.count) {
			list.remove(item);
			return item;
		}
		item.count -= count;
		return item.split(newId, count);
	}

}
