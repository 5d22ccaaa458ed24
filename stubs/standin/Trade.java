// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trading between two players (unnamed.TradeScreen): the invitation (10908, answered 10909), then
 * each side's offer of up to six items and some gold (10910 with its type), and when both have
 * confirmed, the items and gold change bags. To the sender 20910 [b type, b 0, b error]; to the
 * partner 20910 [b type, b 1, what changed]; 20908 [b why] when it does not start.
 */
final class Trade extends Part {

	/** One trade: its two heroes and, for each, the offer (item id, count), the gold and the confirmation. */
	private static final class Deal {
		long id;
		final Hero[] heroes = new Hero[2];
		@SuppressWarnings("unchecked")
		final List<long[]>[] items = new List[] { new ArrayList<long[]>(), new ArrayList<long[]>() };
		final int[] gold = new int[2];
		final boolean[] confirmed = new boolean[2];
	}

	/** The trades going on, under both of their heroes. */
	private final Map<Hero, Deal> deals = new HashMap<Hero, Deal>();
	/** Who invited whom, by the invited hero. */
	private final Map<Hero, Hero> invited = new HashMap<Hero, Hero>();

	Trade(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10908: {
			Hero to = server.online(p.readShort());
			if (to == null) {
				c.send(20908, new Body().b(2));
			} else if (to.mapId != h.mapId) {
				c.send(20908, new Body().b(1));
			} else if (deals.containsKey(to) || deals.containsKey(h)) {
				c.send(20908, new Body().b(4));
			} else {
				invited.put(to, h);
				to.online.send(20909, new Body().s(h.code).str(h.name));
			}
			return true;
		}
		case 10909: {
			boolean yes = p.readByte() == 1;
			Hero from = server.online(p.readShort());
			if (from == null || invited.remove(h) != from) {
				return true;
			}
			if (!yes) {
				from.online.send(20908, new Body().b(3));
			} else if (deals.containsKey(from) || deals.containsKey(h)) {
				from.online.send(20908, new Body().b(4));
			} else {
				Deal deal = new Deal();
				deal.id = server.newId();
				deal.heroes[0] = from;
				deal.heroes[1] = h;
				for (int s = 0; s < 2; ++s) {
					deals.put(deal.heroes[s], deal);
					deal.heroes[s].online.send(20910, new Body().b(1).b(1).l(deal.id).str(deal.heroes[1 - s].name));
				}
			}
			return true;
		}
		case 10911: {
			List<Item> tradable = new ArrayList<Item>();
			for (Item item : h.bag) {
				if (!item.equipped) {
					tradable.add(item);
				}
			}
			Body body = new Body().i(h.gold).b(tradable.size());
			for (Item item : tradable) {
				body.l(item.id).b(item.count).b(item.icon).str(item.info()).b(item.kind);
			}
			c.send(20911, body);
			return true;
		}
		case 10910:
			update(c, p.readByte(), p);
			return true;
		default:
			return false;
		}
	}

	private void update(GameServer.Client c, byte type, DataInputStream p) throws IOException {
		Hero h = c.hero;
		Deal deal = deals.get(h);
		if (deal == null || deal.id != p.readLong()) {
			c.send(20910, new Body().b(type).b(0).b(type == 7 ? 0 : 1));
			return;
		}
		int s = deal.heroes[0] == h ? 0 : 1;
		GameServer.Client partner = deal.heroes[1 - s].online;
		int error = 0;
		Body told = null;
		switch (type) {
		case 2: {
			long id = p.readLong();
			byte count = p.readByte();
			Item item = h.item(id);
			if (item == null || item.equipped) {
				error = 1;
			} else if (count < 1 || count > item.count) {
				error = 2;
			} else if (deal.items[s].size() >= 6) {
				error = 3;
			} else {
				deal.items[s].add(new long[] { id, count });
				told = new Body().b(2).b(1).l(id).b(count).b(item.icon).str(item.info());
			}
			break;
		}
		case 3: {
			long id = p.readLong();
			byte count = p.readByte();
			error = 1;
			for (long[] offer : deal.items[s]) {
				if (offer[0] == id && offer[1] == count) {
					deal.items[s].remove(offer);
					told = new Body().b(3).b(1).l(id).b(count);
					error = 0;
					break;
				}
			}
			break;
		}
		case 4: {
			int gold = p.readInt();
			if (gold < 0 || gold > h.gold) {
				error = 1;
			} else {
				deal.gold[s] = gold;
				told = new Body().b(4).b(1).i(gold);
			}
			break;
		}
		case 5:
			error = confirm(deal, s, p);
			if (error == 0) {
				deal.confirmed[s] = true;
				told = new Body().b(5).b(1);
			}
			break;
		case 6:
			deal.confirmed[s] = false;
			told = new Body().b(6).b(1);
			break;
		default:
			end(deal);
			told = new Body().b(7).b(1);
			break;
		}
		if (type >= 2 && type <= 4 && error == 0) {
			deal.confirmed[0] = false;
			deal.confirmed[1] = false;
		}
		c.send(20910, new Body().b(type).b(0).b(error));
		if (told != null && partner != null) {
			partner.send(20910, told);
		}
		if (deal.confirmed[0] && deal.confirmed[1]) {
			end(deal);
			exchange(deal);
			for (Hero each : deal.heroes) {
				each.online.send(20910, new Body().b(8).b(1));
			}
		}
	}

	/** 10910 type 5 [i gold, b n, n × (l id, b count)]: 0, 2 not what the server holds, 3 / 4 a bag too full. */
	private static int confirm(Deal deal, int s, DataInputStream p) throws IOException {
		boolean same = p.readInt() == deal.gold[s];
		int n = p.readByte();
		same &= n == deal.items[s].size();
		for (int k = 0; k < n; ++k) {
			long id = p.readLong();
			byte count = p.readByte();
			boolean found = false;
			for (long[] offer : deal.items[s]) {
				found |= offer[0] == id && offer[1] == count;
			}
			same &= found;
		}
		if (!same) {
			return 2;
		}
		if (deal.heroes[s].bag.size() + deal.items[1 - s].size() > Bag.SIZE) {
			return 3;
		}
		return deal.heroes[1 - s].bag.size() + deal.items[s].size() > Bag.SIZE ? 4 : 0;
	}

	/** Each side's offer goes into the other's bag, and its gold with it. */
	private void exchange(Deal deal) {
		for (int s = 0; s < 2; ++s) {
			Hero from = deal.heroes[s];
			Hero to = deal.heroes[1 - s];
			for (long[] offer : deal.items[s]) {
				Item item = from.item(offer[0]);
				if (item == null) {
					continue;
				}
				if (offer[1] >= item.count) {
					from.bag.remove(item);
					Bag.add(to, item);
				} else {
					item.count -= offer[1];
					Bag.add(to, item.split(server.newId(), (int) offer[1]));
				}
			}
			int gold = Math.min(deal.gold[s], from.gold);
			from.gold -= gold;
			to.gold += gold;
		}
	}

	private void end(Deal deal) {
		deals.remove(deal.heroes[0]);
		deals.remove(deal.heroes[1]);
	}

	/** A hero that leaves cancels its trade. */
	void left(Hero hero) throws IOException {
		invited.remove(hero);
		Deal deal = deals.get(hero);
		if (deal != null) {
			end(deal);
			Hero other = deal.heroes[deal.heroes[0] == hero ? 1 : 0];
			if (other.online != null) {
				other.online.send(20910, new Body().b(7).b(1));
			}
		}
	}
}
