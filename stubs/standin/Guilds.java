// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The guilds: creating, joining (by applying or being invited), the lists, the ranks, the
 * description, mail to all, the election, donations, the fund and its storage, the guild map and
 * the city war. Its NPCs: "guild" creates, "guild-map" lists the guild maps, "guild-storage"
 * opens the guild's storage and fund, "city-war" lists the cities, "guild-rank" the clan points.
 */
final class Guilds extends Part {

	/** Rows of one page of a list. */
	static final int PAGE = 5;
	/** The most members of a guild. */
	static final int MAX = 30;
	/** The notice type of the questions this part asks (any type but 7 and 8 asks). */
	static final int ASK = 5;
	/** What registering for a city war costs the guild's fund. */
	static final int WAR_FEE = 500;
	/** Where a guild's members enter their guild's map (map 1, row, column). */
	static final int MAP_ROW = 20;
	static final int MAP_COLUMN = 20;
	/** The cities of the city war: id, name, description. */
	static final Object[][] CITIES = {
		{ 1, "Thành Đông", "Thành phía đông, giữ cửa biển." },
		{ 2, "Thành Tây", "Thành phía tây, giữ đường núi." },
	};

	final List<Guild> guilds = new ArrayList<Guild>();
	/**
	 * The guild registered for each city's war, by the city's index in CITIES; the city list shows
	 * it as the holder, since no war is fought here.
	 */
	final Guild[] registered = new Guild[CITIES.length];

	Guilds(GameServer server) {
		super(server);
	}

	boolean talk(GameServer.Client c, Npc npc, byte option) throws IOException {
		Hero h = c.hero;
		if (npc.role.equals("guild")) {
			c.send(20115, new Body().b(1));
		} else if (npc.role.equals("guild-map")) {
			c.send(20115, new Body().b(3));
		} else if (npc.role.equals("guild-storage") && h.guild != null) {
			h.storage = h.guild.storage;
			c.send(20115, new Body().b(5));
		} else if (npc.role.equals("city-war")) {
			Body body = new Body().b(5).b(CITIES.length);
			for (int k = 0; k < CITIES.length; ++k) {
				body.b((Integer) CITIES[k][0]).str((String) CITIES[k][1]);
				body.str(registered[k] == null ? "" : registered[k].name).str((String) CITIES[k][2]);
			}
			c.send(20116, body);
		} else if (npc.role.equals("guild-rank")) {
			c.send(21031, ranks(h, 1));
		} else {
			return false;
		}
		return true;
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		Guild g = h == null ? null : h.guild;
		switch (code) {
		case 10471: {
			// b rank (1 leader, 2 vice), z may vote (every member), w contribution.
			Body body = new Body().z(g != null);
			if (g != null) {
				body.b(h.guildRank).z(true).s(h.contribution);
			}
			c.send(20471, body);
			return true;
		}
		case 10459:
			create(c, p.readUTF(), p.readUTF());
			return true;
		case 10461:
			c.send(20461, guildList(p.readByte()));
			return true;
		case 10462: {
			Guild of = guild(p.readLong());
			c.send(20462, new Body().str(of != null ? of.description : g != null ? g.description : ""));
			return true;
		}
		case 10474:
			if (g != null && h.guildRank > 0) {
				g.description = p.readUTF();
			}
			return true;
		case 10480: {
			Guild found = null;
			String name = p.readUTF();
			for (Guild each : guilds) {
				if (each.name.equals(name)) {
					found = each;
				}
			}
			Body body = new Body().z(found != null);
			if (found != null) {
				row(body, found);
			}
			c.send(20480, body);
			return true;
		}
		case 10463:
			apply(h, guild(p.readLong()));
			return true;
		case 10464:
			invite(h, server.hero(p.readLong()));
			return true;
		case 10469:
			c.send(20469, memberList(g, p.readByte()));
			return true;
		case 10468:
			c.send(20468, new Body().z(leave(h)));
			return true;
		case 10465:
		case 10466:
		case 10467:
		case 10472:
			c.send(code + 10000, new Body().b(manage(h, code, server.hero(p.readLong()))));
			return true;
		case 10473:
			mailAll(h, p.readUTF());
			return true;
		case 10475: {
			List<Hero> members = g == null ? new ArrayList<Hero>() : g.members;
			Body body = new Body().b(members.size());
			for (Hero m : members) {
				body.i((int) m.id).str(m.name).b(m.job).b(m.level).s(m.votes);
			}
			c.send(20475, body);
			return true;
		}
		case 10470:
			vote(c, h, server.hero(p.readLong()));
			return true;
		case 10478:
			donate(c, h, p);
			return true;
		case 10477:
			c.send(20477, new Body().i(g == null ? 0 : g.fund).str(h.lent > 0 ? "Bạn đã cho guild vay " + h.lent : ""));
			return true;
		case 10482:
			lend(c, h, p.readInt());
			return true;
		case 11031:
			c.send(21031, ranks(h, p.readByte()));
			return true;
		case 10481:
			enterMap(c, h, guild(p.readLong()));
			return true;
		case 10117:
			c.send(20117, new Body().b(register(h, p.readByte())));
			return true;
		default:
			return false;
		}
	}

	/** 10459: 20459 [b 1] created, or [b 0, str reason]. */
	private void create(GameServer.Client c, String name, String description) throws IOException {
		String reason = null;
		if (c.hero.guild != null) {
			reason = "Bạn đã ở trong một guild.";
		} else if (name.trim().length() == 0) {
			reason = "Tên guild trống.";
		}
		for (Guild each : guilds) {
			if (each.name.equals(name)) {
				reason = "Tên guild đã được sử dụng.";
			}
		}
		if (reason != null) {
			c.send(20459, new Body().b(0).str(reason));
			return;
		}
		Guild g = new Guild();
		g.id = (int) server.newId();
		g.name = name;
		g.description = description;
		guilds.add(g);
		join(c.hero, g, (byte) 1);
		c.send(20459, new Body().b(1));
	}

	private static void join(Hero h, Guild g, byte rank) {
		h.guild = g;
		h.guildRank = rank;
		h.contribution = 0;
		h.voted = false;
		h.votes = 0;
		g.members.add(h);
	}

	private Guild guild(long id) {
		for (Guild g : guilds) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** One guild row of the lists: i id, str name, str leader, s members. */
	private static Body row(Body body, Guild g) throws IOException {
		String leader = "";
		for (Hero m : g.members) {
			if (m.guildRank == 1) {
				leader = m.name;
			}
		}
		return body.i(g.id).str(g.name).str(leader).s(g.members.size());
	}

	/** The head of a page of n rows: b pageCount (0 when there are none), b page, b rows on it. */
	private static Body page(Body body, int n, int page) throws IOException {
		int first = (page - 1) * PAGE;
		return body.b((n + PAGE - 1) / PAGE).b(page).b(Math.max(0, Math.min(PAGE, n - first)));
	}

	private Body guildList(int page) throws IOException {
		Body body = page(new Body(), guilds.size(), page);
		for (int k = (page - 1) * PAGE; k >= 0 && k < guilds.size() && k < page * PAGE; ++k) {
			row(body, guilds.get(k));
		}
		return body;
	}

	/** 20469: the page, then i id, str name, b rank, z online. */
	private static Body memberList(Guild g, int page) throws IOException {
		List<Hero> members = g == null ? new ArrayList<Hero>() : g.members;
		Body body = page(new Body(), members.size(), page);
		for (int k = (page - 1) * PAGE; k >= 0 && k < members.size() && k < page * PAGE; ++k) {
			Hero m = members.get(k);
			body.i((int) m.id).str(m.name).b(m.guildRank).z(m.online != null);
		}
		return body;
	}

	/** 21031: str own guild, the page, then w rank, str guild, w points (its members' contributions). */
	private Body ranks(Hero h, int page) throws IOException {
		List<Guild> sorted = new ArrayList<Guild>(guilds);
		Collections.sort(sorted, new Comparator<Guild>() {
			public int compare(Guild a, Guild b) {
				return points(b) - points(a);
			}
		});
		Body body = page(new Body().str(h.guild == null ? "" : h.guild.name), sorted.size(), page);
		for (int k = (page - 1) * PAGE; k >= 0 && k < sorted.size() && k < page * PAGE; ++k) {
			body.s(k + 1).str(sorted.get(k).name).s(points(sorted.get(k)));
		}
		return body;
	}

	private static int points(Guild g) {
		int points = 0;
		for (Hero m : g.members) {
			points += m.contribution;
		}
		return points;
	}

	/**
	 * 10463: 20463 [b 4] asked, 0 already in a guild, 1 no such guild, 2 full, 3 neither leader nor
	 * vice online. The first of them to answer decides; the applicant is told.
	 */
	private void apply(final Hero h, final Guild g) throws IOException {
		int result = h.guild != null ? 0 : g == null ? 1 : g.members.size() >= MAX ? 2 : 3;
		if (result == 3) {
			for (Hero m : g.members) {
				if (m.guildRank > 0 && m.online != null) {
					result = 4;
					server.notice(m, ASK, h.name + " xin gia nhập guild " + g.name + ".", new GameServer.Answer() {
						public void answered(boolean yes) throws IOException {
							if (h.guild == null && guilds.contains(g) && g.members.size() < MAX) {
								if (yes) {
									join(h, g, (byte) 0);
								}
								tell(h, yes ? "Bạn đã gia nhập guild " + g.name + "." : "Guild " + g.name + " từ chối đơn của bạn.");
							}
						}
					});
				}
			}
		}
		h.online.send(20463, new Body().b(result));
	}

	/** 10464: 20464 [b 3] asked, 0 no right, 1 offline, 2 already in a guild. The inviter is told the answer. */
	private void invite(final Hero h, final Hero to) throws IOException {
		final Guild g = h.guild;
		int result = g == null || h.guildRank == 0 ? 0 : to == null || to.online == null ? 1 : to.guild != null ? 2 : 3;
		if (result == 3) {
			server.notice(to, ASK, h.name + " mời bạn gia nhập guild " + g.name + ".", new GameServer.Answer() {
				public void answered(boolean yes) throws IOException {
					if (yes && to.guild == null && guilds.contains(g) && g.members.size() < MAX) {
						join(to, g, (byte) 0);
					}
					tell(h, to.name + (to.guild == g ? " đã gia nhập guild." : " từ chối lời mời."));
				}
			});
		}
		h.online.send(20464, new Body().b(result));
	}

	/** A notice that only tells (type 8), to a hero online. */
	private void tell(Hero h, String text) throws IOException {
		if (h.online != null) {
			server.notice(h, 8, text, null);
		}
	}

	/** 10468: the sender leaves; a leader only when alone, and then the guild ends. */
	private boolean leave(Hero h) {
		Guild g = h.guild;
		if (g == null || h.guildRank == 1 && g.members.size() > 1) {
			return false;
		}
		g.members.remove(h);
		h.guild = null;
		h.guildRank = 0;
		if (g.members.isEmpty()) {
			guilds.remove(g);
			for (int k = 0; k < registered.length; ++k) {
				if (registered[k] == g) {
					registered[k] = null;
				}
			}
		}
		return true;
	}

	/**
	 * The leader's requests on a member: 10465 appoint a vice (20465: 5 done, 0 not the leader, 1
	 * the member offline, 2 two vices already, 3 not a member, 4 a vice already), 10466 remove a
	 * vice (20466: 3 done, 0, 1 not a member, 2 not a vice), 10467 kick (20467: 2 done, 0, 1 not a
	 * member), 10472 hand over the leadership (20472: 3 done, 0 no guild, 1 not the leader, 2 not a
	 * member).
	 */
	private static int manage(Hero h, int code, Hero m) {
		Guild g = h.guild;
		boolean leader = g != null && h.guildRank == 1;
		boolean member = m != null && g != null && m.guild == g;
		switch (code) {
		case 10465: {
			int vices = 0;
			for (Hero each : leader ? g.members : new ArrayList<Hero>()) {
				vices += each.guildRank == 2 ? 1 : 0;
			}
			int result = !leader ? 0 : !member ? 3 : m.guildRank == 2 ? 4 : m.online == null ? 1 : vices >= 2 ? 2 : 5;
			if (result == 5) {
				m.guildRank = 2;
			}
			return result;
		}
		case 10466: {
			int result = !leader ? 0 : !member ? 1 : m.guildRank != 2 ? 2 : 3;
			if (result == 3) {
				m.guildRank = 0;
			}
			return result;
		}
		case 10467: {
			int result = !leader ? 0 : !member || m == h ? 1 : 2;
			if (result == 2) {
				g.members.remove(m);
				m.guild = null;
				m.guildRank = 0;
			}
			return result;
		}
		default: {
			int result = g == null ? 0 : !leader ? 1 : !member || m == h ? 2 : 3;
			if (result == 3) {
				m.guildRank = 1;
				h.guildRank = 0;
			}
			return result;
		}
		}
	}

	/** 10473: the text as a mail in every other member's inbox; those online get a mail notice. No reply. */
	private void mailAll(Hero h, String text) throws IOException {
		if (h.guild == null || h.guildRank == 0) {
			return;
		}
		for (Hero m : h.guild.members) {
			if (m != h) {
				Mail mail = new Mail();
				mail.id = server.newId();
				mail.senderId = h.id;
				mail.sender = h.name;
				mail.title = "Thư guild " + h.guild.name;
				mail.text = text;
				m.mails.add(mail);
				if (m.online != null) {
					server.notice(m, 7, "Bạn có thư mới từ " + h.name + ".", null);
				}
			}
		}
	}

	/** 10470: 20470 [b 4, s votes] counted, 2 voted already, 3 not a member of the voter's guild, 0 no guild. */
	private static void vote(GameServer.Client c, Hero h, Hero candidate) throws IOException {
		if (h.guild == null) {
			c.send(20470, new Body().b(0));
		} else if (h.voted) {
			c.send(20470, new Body().b(2));
		} else if (candidate == null || candidate.guild != h.guild) {
			c.send(20470, new Body().b(3));
		} else {
			h.voted = true;
			c.send(20470, new Body().b(4).s(++candidate.votes));
		}
	}

	/**
	 * 10478 [b 0, l item, b count | b 1 gold, l amount | b 2 the second currency, l amount]:
	 * 20478 [b 4, w contribution], 0 no guild, 1 no such item, 2 too little gold, 3 too little of
	 * the second currency (the stand-in keeps none), 5 the guild's storage full. Items go to the
	 * guild's storage and count their price, gold goes to the fund.
	 */
	private void donate(GameServer.Client c, Hero h, DataInputStream p) throws IOException {
		Guild g = h.guild;
		byte type = p.readByte();
		long value = p.readLong();
		int result = 4;
		if (g == null) {
			result = 0;
		} else if (type == 0) {
			int count = p.readByte();
			Item item = h.item(value);
			if (item == null || item.equipped || count < 1 || count > item.count) {
				result = 1;
			} else if (g.storage.size() >= Bag.SIZE) {
				result = 5;
			} else {
				if (count == item.count) {
					h.bag.remove(item);
					g.storage.add(item);
				} else {
					item.count -= count;
					g.storage.add(item.split(server.newId(), count));
				}
				h.contribution += item.price * count;
			}
		} else if (value < 1 || type != 1) {
			result = 3;
		} else if (value > h.gold) {
			result = 2;
		} else {
			h.gold -= value;
			g.fund += value;
			h.contribution += value;
		}
		Body body = new Body().b(result);
		c.send(20478, result == 4 ? body.s(h.contribution) : body);
	}

	/** 10482 [i amount]: the hero lends gold to the guild's fund; 20482 [z done, str text]. */
	private static void lend(GameServer.Client c, Hero h, int amount) throws IOException {
		if (h.guild == null) {
			c.send(20482, new Body().z(false).str("Bạn chưa tham gia guild nào."));
		} else if (amount < 1 || amount > h.gold) {
			c.send(20482, new Body().z(false).str("Không đủ vàng."));
		} else {
			h.gold -= amount;
			h.lent += amount;
			h.guild.fund += amount;
			c.send(20482, new Body().z(true).str("Đã cho guild vay " + amount + "."));
		}
	}

	/** 10481: a member of that guild goes to its map (20403); anyone else is refused. */
	private void enterMap(GameServer.Client c, Hero h, Guild g) throws IOException {
		if (g == null || h.guild != g) {
			c.send(20403, new Body().z(false));
			return;
		}
		server.move(c, GameServer.MAP_ID, MAP_ROW, MAP_COLUMN);
	}

	/**
	 * 10117 [b city]: 6 registered, 1 no guild, 2 not the leader, 3 registered for another city, 4
	 * another guild registered first, 5 too little in the fund.
	 */
	private int register(Hero h, int city) {
		Guild g = h.guild;
		int k = 0;
		while (k < CITIES.length && (Integer) CITIES[k][0] != city) {
			++k;
		}
		if (g == null) {
			return 1;
		} else if (h.guildRank != 1) {
			return 2;
		}
		for (int other = 0; other < registered.length; ++other) {
			if (registered[other] == g) {
				return 3;
			}
		}
		if (k == CITIES.length || registered[k] != null) {
			return 4;
		} else if (g.fund < WAR_FEE) {
			return 5;
		}
		g.fund -= WAR_FEE;
		registered[k] = g;
		return 6;
	}
}
