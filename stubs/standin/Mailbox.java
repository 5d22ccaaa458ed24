// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Mail (unnamed.MailScreen): the inbox, reading, deleting, taking attachments and sending. */
final class Mailbox extends Part {

	/** The item attachments a mail may carry: no hero has the extension item here. */
	static final int SLOTS = 1;

	Mailbox(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10810:
			c.send(20810, inbox(h));
			return true;
		case 10812: {
			Mail mail = mail(h, p.readLong());
			if (mail == null) {
				c.send(20812, new Body().b(2));
				return true;
			}
			mail.read = true;
			boolean attached = mail.gold > 0 || !mail.items.isEmpty();
			Body body = new Body().b(3).str(mail.sender).l(mail.senderId).str(mail.text).z(attached);
			if (attached) {
				body.l(mail.gold).b(mail.items.size());
				for (Item item : mail.items) {
					body.l(item.id).str(item.name).b(item.icon).b(item.count);
				}
			}
			c.send(20812, body);
			return true;
		}
		case 10813: {
			Mail mail = mail(h, p.readLong());
			h.mails.remove(mail);
			c.send(20813, new Body().b(mail == null ? 2 : 7));
			return true;
		}
		case 10811:
			c.send(20811, new Body().b(take(h, mail(h, p.readLong()), p.readByte(), p.readLong())));
			return true;
		case 11034:
			c.send(21034, new Body().b(SLOTS));
			return true;
		case 10808:
			c.send(20808, new Body().b(send(h, p)));
			return true;
		default:
			return false;
		}
	}

	/** 20810: [b 3] when empty, else [b 5, b n, n × (l id, str sender, b read, str title, b attached)]. */
	private static Body inbox(Hero h) throws IOException {
		if (h.mails.isEmpty()) {
			return new Body().b(3);
		}
		Body body = new Body().b(5).b(h.mails.size());
		for (Mail mail : h.mails) {
			body.l(mail.id).str(mail.sender).b(mail.read ? 1 : 0).str(mail.title)
					.b(mail.gold > 0 || !mail.items.isEmpty() ? 1 : 0);
		}
		return body;
	}

	private static Mail mail(Hero h, long id) {
		for (Mail mail : h.mails) {
			if (mail.id == id) {
				return mail;
			}
		}
		return null;
	}

	/** 10811 [l mail, b 0 gold | 1 item, l gold | item id]: 4 gold taken, 5 item taken, 0 nothing attached, 2 no mail, 6 no such item, 8 bag full. */
	private static int take(Hero h, Mail mail, byte kind, long which) {
		if (mail == null) {
			return 2;
		}
		if (mail.gold == 0 && mail.items.isEmpty()) {
			return 0;
		}
		if (kind == 0) {
			if (mail.gold == 0) {
				return 0;
			}
			h.gold += mail.gold;
			mail.gold = 0;
			return 4;
		}
		for (Item item : mail.items) {
			if (item.id == which) {
				if (!Bag.add(h, item)) {
					return 8;
				}
				mail.items.remove(item);
				return 5;
			}
		}
		return 6;
	}

	/**
	 * 10808 [b mode, l id | str name, b 0, str title, str text, z attached, (l gold, b n, n × (l item, b count))]:
	 * 1 delivered to an online hero, 2 kept for an offline one, 6 too little gold, 7 no such item,
	 * 8 no such hero, 9 to oneself, 10 more items than the slots.
	 */
	private int send(Hero h, DataInputStream p) throws IOException {
		Hero to = p.readByte() == 0 ? server.hero(p.readLong()) : server.hero(p.readUTF());
		p.readByte();
		Mail mail = new Mail();
		mail.title = p.readUTF();
		mail.text = p.readUTF();
		long gold = 0;
		List<Item> items = new ArrayList<Item>();
		List<Integer> counts = new ArrayList<Integer>();
		if (p.readBoolean()) {
			gold = p.readLong();
			for (int n = p.readByte(); n > 0; --n) {
				items.add(h.item(p.readLong()));
				counts.add((int) p.readByte());
			}
		}
		if (to == null) {
			return 8;
		}
		if (to == h) {
			return 9;
		}
		if (items.size() > SLOTS) {
			return 10;
		}
		if (gold < 0 || gold > h.gold) {
			return 6;
		}
		for (int k = 0; k < items.size(); ++k) {
			if (items.get(k) == null || items.get(k).equipped || counts.get(k) < 1 || counts.get(k) > items.get(k).count) {
				return 7;
			}
		}
		for (int k = 0; k < items.size(); ++k) {
			Item item = items.get(k);
			if (counts.get(k) == item.count) {
				h.bag.remove(item);
				mail.items.add(item);
			} else {
				item.count -= counts.get(k);
				mail.items.add(item.split(server.newId(), counts.get(k)));
			}
		}
		h.gold -= gold;
		mail.gold = (int) gold;
		mail.id = server.newId();
		mail.senderId = h.id;
		mail.sender = h.name;
		to.mails.add(mail);
		if (to.online == null) {
			return 2;
		}
		server.notice(to, 7, "Thư mới từ " + h.name + ": " + mail.title, null);
		return 1;
	}
}
