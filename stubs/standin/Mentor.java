// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Master and apprentice (unnamed.MasterPanel): the list, asking someone to be one's master,
 * recruiting an apprentice, leaving one's master and expelling an apprentice. The one asked
 * answers a notice; the one who asked then gets the reply (20454 / 20452) or the refusal's text
 * (20455 / 20453), and the one who agreed a text of its own.
 */
final class Mentor extends Part {

	/** The notice type of the questions here (one that asks, see GameServer.notice). */
	private static final int ASK = 5;

	Mentor(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10446:
			c.send(20446, list(h));
			return true;
		case 10447:
			apply(h, server.hero(p.readLong()));
			return true;
		case 10448:
			recruit(h, server.hero(p.readLong()));
			return true;
		case 10449:
			leave(h, p.readByte() == 1);
			return true;
		case 10450: {
			long id = p.readLong();
			for (Hero a : h.apprentices) {
				if (a.id == id) {
					part(a);
					c.send(20450, new Body().b(1).l(id));
					return true;
				}
			}
			c.send(20450, new Body().b(0));
			return true;
		}
		default:
			return false;
		}
	}

	/** 20446 [b stars, i points, b m, m × (l -, l id, str name), s a, a × (l -, l id, str name)]. */
	private static Body list(Hero h) throws IOException {
		Body body = new Body().b(0).i(h.masterPoints).b(h.master == null ? 0 : 1);
		if (h.master != null) {
			body.l(h.master.id).l(h.master.id).str(h.master.name);
		}
		body.s(h.apprentices.size());
		for (Hero a : h.apprentices) {
			body.l(a.id).l(a.id).str(a.name);
		}
		return body;
	}

	/** 10447: 20447 [b 3] asked, 0 offline, 1 already has a master, 2 already the asker's apprentice. */
	private void apply(final Hero h, final Hero to) throws IOException {
		int status = to == null || to.online == null ? 0 : h.master != null ? 1 : to.master == h ? 2 : 3;
		h.online.send(20447, new Body().b(status));
		if (status != 3) {
			return;
		}
		server.notice(to, ASK, h.name + " muốn bái bạn làm sư phụ.", new GameServer.Answer() {
			public void answered(boolean yes) throws IOException {
				if (!yes) {
					tell(h, 20455, 8, to.name + " đã từ chối.");
					return;
				}
				int result = to.master == h ? 3 : h.master != null ? 6 : 5;
				if (result == 5) {
					join(to, h);
					tell(to, 20455, 7, h.name + " đã trở thành đồ đệ của bạn.");
				}
				if (h.online != null) {
					h.online.send(20454, new Body().b(result));
				}
			}
		});
	}

	/** 10448: 20448 [b 2] asked, 0 offline, 1 already has a master. */
	private void recruit(final Hero h, final Hero to) throws IOException {
		int status = to == null || to.online == null ? 0 : to.master != null ? 1 : 2;
		h.online.send(20448, new Body().b(status));
		if (status != 2) {
			return;
		}
		server.notice(to, ASK, h.name + " muốn nhận bạn làm đồ đệ.", new GameServer.Answer() {
			public void answered(boolean yes) throws IOException {
				if (!yes) {
					tell(h, 20453, 10, to.name + " đã từ chối.");
					return;
				}
				int result = to.master == h ? 6 : to.master != null ? 5 : h.master == to ? 7 : 8;
				if (result == 8) {
					join(h, to);
					tell(to, 20453, 9, h.name + " đã trở thành sư phụ của bạn.");
				}
				if (h.online != null) {
					h.online.send(20452, new Body().b(result));
				}
			}
		});
	}

	/** 10449 [b 1 ask | 0 at once]: 20449 [b 1, l master] left, 0 no master, 2 refused or the master away. */
	private void leave(final Hero h, boolean ask) throws IOException {
		final Hero master = h.master;
		if (master == null) {
			h.online.send(20449, new Body().b(0));
		} else if (!ask) {
			part(h);
			h.online.send(20449, new Body().b(1).l(master.id));
		} else if (master.online == null) {
			h.online.send(20449, new Body().b(2));
		} else {
			server.notice(master, ASK, h.name + " xin rời sư môn.", new GameServer.Answer() {
				public void answered(boolean yes) throws IOException {
					boolean parted = yes && h.master == master;
					if (parted) {
						part(h);
					}
					if (h.online != null) {
						h.online.send(20449, parted ? new Body().b(1).l(master.id) : new Body().b(2));
					}
				}
			});
		}
	}

	private static void join(Hero master, Hero apprentice) {
		apprentice.master = master;
		master.apprentices.add(apprentice);
		++master.masterPoints;
	}

	private static void part(Hero apprentice) {
		apprentice.master.apprentices.remove(apprentice);
		apprentice.master = null;
	}

	/** A text for a hero who is online (20453 / 20455: b type, str text). */
	private static void tell(Hero h, int code, int type, String text) throws IOException {
		if (h.online != null) {
			h.online.send(code, new Body().b(type).str(text));
		}
	}
}
