// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The auction house (unnamed.AuctionScreen): each hero's shelf of lots, put up from the bag for a
 * fee, taken off back into the bag, bought at once or bid on by the others. A bid is paid when it
 * is made and given back when a higher one replaces it. Lots do not run out of time here.
 */
final class Auction extends Part {

	/** The most lots a shelf holds (the shelf screen's 20 slots). */
	static final int SHELF = 20;

	/** An item put up for auction. */
	static final class Lot {
		long id;
		Hero seller;
		Item item;
		int buyNow;
		int start;
		byte hours;
		Hero bidder;
		int bid;
		short bids;

		/** The highest bid, else the start price. */
		int price() {
			return bidder != null ? bid : start;
		}
	}

	final List<Lot> lots = new ArrayList<Lot>();

	Auction(GameServer server) {
		super(server);
	}

	/** The auction NPC says its line (the answer to the talk), then opens the auction house. */
	boolean talk(GameServer.Client c, Npc npc, byte option) throws IOException {
		if (!npc.role.equals("auction")) {
			return false;
		}
		c.send(20101, new Body().str(npc.name).str(npc.line));
		c.send(20105, new Body());
		return true;
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10912: {
			// The shelf: [s n, n x (l lot, str text, b icon, b count, s bids, b type, i price, b hours)].
			List<Lot> shelf = shelf(h);
			Body body = new Body().s(shelf.size());
			for (Lot lot : shelf) {
				body.l(lot.id).str(text(lot)).b(lot.item.icon).b(lot.item.count).s(lot.bids).b(lot.item.kind)
						.i(lot.price()).b(lot.hours);
			}
			c.send(20912, body);
			return true;
		}
		case 10915: {
			// What the bag can put up: [i gold, b n, n x (l item, b count, b icon, str text, b type,
			// i unit price, (z locked if type 2))].
			List<Item> free = new ArrayList<Item>();
			for (Item item : h.bag) {
				if (!item.equipped) {
					free.add(item);
				}
			}
			Body body = new Body().i(h.gold).b(free.size());
			for (Item item : free) {
				body.l(item.id).b(item.count).b(item.icon).str(item.name + ": " + item.price + " vàng mỗi cái").b(item.kind)
						.i(item.price);
				if (item.kind == 2) {
					body.z(false);
				}
			}
			c.send(20915, body);
			return true;
		}
		case 10913:
			putUp(c, h.item(p.readLong()), p.readByte(), p.readInt(), p.readInt(), p.readByte());
			return true;
		case 10914: {
			// Off the shelf: 20914 [b 1] back in the bag, 0 no such lot, 2 bag full.
			Lot lot = lot(p.readLong());
			if (lot == null || lot.seller != h) {
				c.send(20914, new Body().b(0));
			} else if (!Bag.add(h, lot.item)) {
				c.send(20914, new Body().b(2));
			} else {
				close(lot);
				c.send(20914, new Body().b(1));
			}
			return true;
		}
		case 10916: {
			// The lots of a category: [s n, n x (l lot, (b colour if category 0-2), str name, b icon,
			// b count, i buy-now price, i current price, str text, l highest bidder)].
			byte category = p.readByte();
			List<Lot> found = new ArrayList<Lot>();
			for (Lot lot : lots) {
				if (category(lot.item) == category) {
					found.add(lot);
				}
			}
			Body body = new Body().s(found.size());
			for (Lot lot : found) {
				body.l(lot.id);
				if (category < 3) {
					body.b(1);
				}
				body.str(lot.item.name).b(lot.item.icon).b(lot.item.count).i(lot.buyNow).i(lot.price()).str(text(lot))
						.l(lot.bidder == null ? 0 : lot.bidder.id);
			}
			c.send(20916, body);
			return true;
		}
		case 10917:
			buy(c, lot(p.readLong()), p.readByte(), p.readInt());
			return true;
		case 10918: {
			Lot lot = lot(p.readLong());
			c.send(20918, new Body().str(lot == null ? "Không có món này." : text(lot)));
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * 10913 [l item, b count, i buy-now price, i start price, b hours, b type]: 20913 [b 1, l item,
	 * i count left] on the shelf, 0 no such item, 2 shelf full, 3 too little gold for the fee (a
	 * fiftieth of the item's worth, at least 1).
	 */
	private void putUp(GameServer.Client c, Item item, byte count, int buyNow, int start, byte hours) throws IOException {
		Hero h = c.hero;
		if (item == null || item.equipped || count < 1 || count > item.count || buyNow == 0 && start == 0) {
			c.send(20913, new Body().b(0));
			return;
		}
		int fee = Math.max(1, count * item.price / 50);
		if (shelf(h).size() >= SHELF) {
			c.send(20913, new Body().b(2));
		} else if (h.gold < fee) {
			c.send(20913, new Body().b(3));
		} else {
			h.gold -= fee;
			Lot lot = new Lot();
			lot.id = server.newId();
			lot.seller = h;
			lot.item = Storage.take(h.bag, item, count, server.newId());
			lot.buyNow = buyNow;
			lot.start = start;
			lot.hours = hours;
			lots.add(lot);
			c.send(20913, new Body().b(1).l(item.id).i(lot.item == item ? 0 : item.count));
		}
	}

	/**
	 * 10917 [l lot, b 0 buy now | 1 bid, i price]: 20917 [b 1] bought or bid, 0 failed (no such lot
	 * or buy-now price, bag full), 2 too little gold to buy, 3 the hero's own lot, 4 not above the
	 * highest bid (nor below the start price), 5 too little gold to bid.
	 */
	private void buy(GameServer.Client c, Lot lot, byte how, int price) throws IOException {
		Hero h = c.hero;
		int result;
		if (lot == null) {
			result = 0;
		} else if (lot.seller == h) {
			result = 3;
		} else if (how == 0) {
			if (lot.buyNow == 0) {
				result = 0;
			} else if (h.gold < lot.buyNow) {
				result = 2;
			} else if (!Bag.add(h, lot.item)) {
				result = 0;
			} else {
				h.gold -= lot.buyNow;
				lot.seller.gold += lot.buyNow;
				close(lot);
				result = 1;
			}
		} else if (lot.start == 0 || price < (lot.bidder != null ? lot.bid + 1 : lot.start)) {
			result = 4;
		} else if (h.gold < price) {
			result = 5;
		} else {
			if (lot.bidder != null) {
				lot.bidder.gold += lot.bid;
			}
			h.gold -= price;
			lot.bidder = h;
			lot.bid = price;
			++lot.bids;
			result = 1;
		}
		c.send(20917, new Body().b(result));
	}

	/** A lot leaves the house; its highest bidder gets the bid back. */
	private void close(Lot lot) {
		lots.remove(lot);
		if (lot.bidder != null) {
			lot.bidder.gold += lot.bid;
		}
	}

	private Lot lot(long id) {
		for (Lot lot : lots) {
			if (lot.id == id) {
				return lot;
			}
		}
		return null;
	}

	private List<Lot> shelf(Hero h) {
		List<Lot> shelf = new ArrayList<Lot>();
		for (Lot lot : lots) {
			if (lot.seller == h) {
				shelf.add(lot);
			}
		}
		return shelf;
	}

	/** The browsing categories: 0 weapons, 1 other equipment, 2 mounts, 3 everything else. */
	private static int category(Item item) {
		return item.kind != 2 ? 3 : item.slotType == 1 ? 0 : item.slotType == 9 ? 2 : 1;
	}

	private static String text(Lot lot) {
		return lot.item.name + " x" + lot.item.count + ", người bán " + lot.seller.name + ", mua ngay "
				+ (lot.buyNow == 0 ? "không" : lot.buyNow + " vàng") + ", giá hiện tại " + lot.price() + " vàng";
	}
}
