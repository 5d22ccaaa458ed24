// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The hero's bag: its gold and items, buying (the bag's shop row, id 1000, and the shops), an
 * item's details, dropping, wearing and using items, and riding and feeding a mount.
 */
final class Bag extends Part {

	/** The most items a bag holds (two or three pages of the bag screen). */
	static final int SIZE = 72;
	/** The places of the bag screen's shop row. */
	static final int SHOP_ROW = 8;
	/** The catalogue's mount food. */
	static final int FOOD = 4;

	Bag(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		switch (code) {
		case 10709:
			c.send(20709, list(c.hero));
			return true;
		case 10715: {
			// The shortcut bar's items (their catalogue serials): 20715 [b n, n x (i serial, b icon,
			// s cooldown in 100 ms, b channel: 1 HP potions, 2 MP potions, 0 the others)].
			int n = p.readByte();
			Body body = new Body().b(n);
			for (int k = 0; k < n; ++k) {
				int serial = p.readInt();
				Item item;
				try {
					item = Item.make(0, serial, 1);
				} catch (IllegalArgumentException ex) {
					body.i(serial).b(0).s(0).b(0);
					continue;
				}
				body.i(serial).b(item.icon).s(Item.COOLDOWN).b(item.channel());
			}
			c.send(20715, body);
			return true;
		}
		case 10902:
		case 10928:
			buy(c, p.readShort(), p.readLong(), p.readByte());
			return true;
		case 10710: {
			Item item = c.hero.item(p.readLong());
			int[] now = Equipment.stats(c.hero, 0, null);
			int[] then = item == null ? now : Equipment.stats(c.hero, item.slotType, item);
			int n = 0;
			for (int k = 0; k < 7; ++k) {
				n += then[k] != now[k] ? 1 : 0;
			}
			Body body = new Body().b(n);
			for (int k = 0; k < 7; ++k) {
				if (then[k] != now[k]) {
					body.b(k).b(then[k] > now[k] ? 1 : 0).s(now[k]).s(then[k]);
				}
			}
			c.send(20710, body);
			return true;
		}
		case 10711:
			act(c, c.hero.item(p.readLong()), p.readByte());
			return true;
		case 10717:
			c.send(20717, new Body().str(details(c.hero.item(p.readLong()))));
			return true;
		case 11018: {
			Item mount = c.hero.item(p.readLong());
			List<Item> food = new ArrayList<Item>();
			for (Item item : c.hero.bag) {
				if (item.serial == FOOD) {
					food.add(item);
				}
			}
			if (mount == null || food.isEmpty()) {
				c.send(20499, new Body().b(1));
			} else if (mount.durability >= 100) {
				c.send(20499, new Body().b(2));
			} else {
				Body body = new Body().b(food.size());
				for (Item item : food) {
					body.l(item.id).str(item.name + " x" + item.count);
				}
				c.send(21018, body);
			}
			return true;
		}
		case 10499:
			feed(c, c.hero.item(p.readLong()), c.hero.item(p.readLong()));
			return true;
		case 11013: {
			Item mount = c.hero.item(p.readLong());
			Hero h = c.hero;
			int result = mount == null || mount.slotType != 9 ? 6 : h.riding ? 4 : mount.durability <= 0 ? 3 : 0;
			if (result == 0) {
				Item worn = Equipment.worn(h, 9);
				if (worn != null) {
					worn.equipped = false;
				}
				mount.equipped = true;
				mount.durability -= 10;
				h.riding = true;
			}
			c.send(21013, new Body().b(result));
			return true;
		}
		case 11014:
			c.send(21014, new Body().b(c.hero.riding ? 0 : 1));
			c.hero.riding = false;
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

	/**
	 * 10711 [l id, b action]: 20711 [b code, b action, …]: 0 drop, 1 wear ([l taken off, l worn,
	 * b slot type, its look]), 2 take off ([b slot type, its look]), 3 use ([z restores, s hp, s mp]).
	 */
	private void act(GameServer.Client c, Item item, byte action) throws IOException {
		Hero h = c.hero;
		Body body = new Body();
		if (action == 0) {
			if (item == null || item.equipped) {
				body.b(1).b(0);
			} else {
				h.bag.remove(item);
				body.b(0).b(0);
			}
		} else if (action == 1) {
			if (item == null || item.kind != 2) {
				body.b(item == null ? 4 : 6).b(1);
			} else {
				Item worn = Equipment.worn(h, item.slotType);
				if (worn != null) {
					worn.equipped = false;
				}
				item.equipped = true;
				body.b(0).b(1).l(worn == null ? 0 : worn.id).l(item.id).b(item.slotType).s(item.look);
				if (item.slotType == 1) {
					body.s(0);
				}
			}
		} else if (action == 2) {
			if (item == null || !item.equipped) {
				body.b(item == null ? 2 : 1).b(2);
			} else {
				Equipment.takeOff(c, item);
				body.b(0).b(2).b(item.slotType).s(0);
			}
		} else if (item == null || !item.usable) {
			body.b(item == null ? 4 : 3).b(3);
		} else {
			h.hp = Math.min(h.maxHp, h.hp + item.hp);
			h.mp = Math.min(h.maxMp, h.mp + item.mp);
			if (--item.count == 0) {
				h.bag.remove(item);
			}
			body.b(0).b(3).z(item.hp > 0 || item.mp > 0).s(item.hp).s(item.mp);
		}
		c.send(20711, body);
	}

	/** 10499 [l mount, l food]: 20499 [b 0, l food] fed, 1 no such food, 2 the mount is at full strength. */
	private void feed(GameServer.Client c, Item mount, Item food) throws IOException {
		if (mount == null || food == null || food.serial != FOOD) {
			c.send(20499, new Body().b(1));
		} else if (mount.durability >= 100) {
			c.send(20499, new Body().b(2));
		} else {
			mount.durability = Math.min(100, mount.durability + 50);
			if (--food.count == 0) {
				c.hero.bag.remove(food);
			}
			c.send(20499, new Body().b(0).l(food.id));
		}
	}

	/** An item's details: its name, what it adds to the stats, a mount's strength. */
	static String details(Item item) {
		if (item == null) {
			return "";
		}
		StringBuilder text = new StringBuilder(item.info());
		for (int k = 0; k < 7; ++k) {
			if (item.stats[k] != 0) {
				text.append(", ").append(Equipment.STATS[k]).append(" +").append(item.stats[k]);
			}
		}
		if (item.slotType == 9) {
			text.append(", Độ bền ").append(item.durability).append("/100");
		}
		return text.toString();
	}

	/** Puts an item into the bag: onto a stack of the same consumable, or into a free place; false when full. */
	static boolean add(Hero h, Item item) {
		return add(h.bag, item, SIZE);
	}

	/** Puts an item into a list of at most size entries, onto a stack of the same consumable where one has room. */
	static boolean add(List<Item> list, Item item, int size) {
		if (item.kind != 2) {
			for (Item held : list) {
				if (held.serial == item.serial && held.count + item.count <= 99) {
					held.count += item.count;
					return true;
				}
			}
		}
		if (list.size() >= size) {
			return false;
		}
		list.add(item);
		return true;
	}

	/** What InventoryScreen.readInventory reads: gold, equipment, consumables, three other kinds, the shop row. */
	static Body list(Hero h) throws IOException {
		Body body = new Body().i(h.gold).b(2).b(count(h, 2));
		for (Item item : h.bag) {
			if (item.kind == 2) {
				body.l(item.id).b(item.equipped ? 1 : 0).str(item.info()).b(item.icon).z(false).b(item.slotType);
			}
		}
		body.b(3).b(count(h, 3));
		for (Item item : h.bag) {
			if (item.kind == 3) {
				body.l(item.id).i(item.serial).z(item.usable).b(item.count).str(item.info()).b(item.icon);
			}
		}
		for (int kind = 4; kind <= 6; ++kind) {
			body.b(kind).b(count(h, kind));
			for (Item item : h.bag) {
				if (item.kind == kind) {
					body.l(item.id).b(item.count).str(item.info()).b(item.icon);
				}
			}
		}
		// The row has eight places: the catalogue's first eight items.
		body.b(SHOP_ROW);
		for (int k = 0; k < SHOP_ROW; ++k) {
			Item item = Item.make(0, (Integer) Item.CATALOG[k][0], 1);
			body.l(item.serial).b(item.kind == 3 ? 1 : 0).b(1).str(item.info() + " " + item.price).b(item.icon);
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
