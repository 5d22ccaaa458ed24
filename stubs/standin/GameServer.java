// Stand-in for the game's server, which can't be had. It speaks the client's own frame format
// (int code, int body length, body; see cn.jalbevik.mgup.client.Packet) on 127.0.0.1, keeps what
// the clients send (accounts, characters, positions, bags, mail, teams, guilds ...) in memory and
// answers each request with the reply the client's handler reads, built from that state, and
// relays between the clients on a map.
// Two small maps with a few NPCs and monsters (Land, Field); no game rules beyond what the replies
// need. Each area of the game answers in a Part of its own (Part.java); this class keeps the
// accounts, the login, the characters and who is where.
package standin;

import cn.jalbevik.mgup.client.PasswordEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class GameServer {

	static final short MAP_ID = 1;
	static final String MAP_NAME = "Làng Tân Thủ";
	static final int COLS = 30;
	static final int ROWS = 30;
	/** NPCs of the map; each role's Part says what talking to it opens. */
	static final Npc[] NPCS = {
		new Npc(1001, 6, 5, "Trưởng làng", 1, "talk", "Chào mừng đến Làng Tân Thủ!"),
		new Npc(1002, 12, 5, "Thương nhân", 2, "shop", "Mua gì không?"),
		new Npc(1003, 4, 10, "Cửa", 1, "door", ""),
		new Npc(1004, 6, 12, "Thủ kho", 2, "storage", "Gửi đồ ở đây."),
		new Npc(1005, 10, 12, "Đấu giá", 1, "auction", "Nhà đấu giá."),
		new Npc(1006, 12, 9, "Bang hội", 2, "guild", "Lập bang hội?"),
		new Npc(1007, 4, 6, "Võ đài", 1, "tournament", "Báo danh thi đấu."),
		new Npc(1008, 12, 12, "Chiến đội", 2, "battle-team", "Lập chiến đội."),
		new Npc(1009, 10, 4, "Phó bản", 1, "dungeon", "Vào phó bản."),
		new Npc(1010, 4, 8, "Bộ khoái", 2, "pk", "Bảng ác nhân."),
		new Npc(1020, 12, 7, "Thu mua", 1, "sell", "Bán gì không?"),
		new Npc(1061, 13, 7, "Lãnh địa guild", 2, "guild-map", "Vào lãnh địa guild."),
		new Npc(1062, 13, 11, "Kho guild", 1, "guild-storage", "Chỉ thành viên guild mới dùng được kho guild."),
		new Npc(1063, 3, 8, "Thành chiến", 2, "city-war", "Báo danh thành chiến."),
		new Npc(1064, 3, 11, "Xếp hạng guild", 1, "guild-rank", "Bảng xếp hạng guild."),
	};

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** The areas of the game, each answering its own requests. */
	final List<Part> parts = new ArrayList<Part>();
	/** What answering each notice that asks something (10819) runs, by the notice's id. */
	private final Map<Long, Answer> questions = new HashMap<Long, Answer>();

	/** What happens when a hero answers a notice. */
	interface Answer {
		void answered(boolean yes) throws IOException;
	}

	private final Map<Long, Account> sessions = new HashMap<Long, Account>();
	private long nextId = 1000;
	private short nextCode = 1;
	private int guests;
	private final ServerSocket socket;

	public GameServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		// Before the bag: it takes the rename card's use and passes on every other item's.
		parts.add(new GameAccount(this));
		Field field = new Field(this);
		parts.add(field);
		// Before the bag too: it takes the auto-battle charm's use.
		parts.add(new Combat(this, field));
		parts.add(new Bag(this));
		parts.add(new Menus(this));
		parts.add(new Teams(this));
		parts.add(new Trade(this));
		parts.add(new Duel(this));
		parts.add(new Equipment(this));
		parts.add(new Training(this));
		parts.add(new Chat(this));
		parts.add(new Players(this));
		parts.add(new Mailbox(this));
		parts.add(new Mentor(this));
		parts.add(new Shop(this));
		parts.add(new Mall(this));
		parts.add(new Storage(this));
		parts.add(new Auction(this));
		parts.add(new Events(this));
		parts.add(new Guilds(this));
	}

	long newId() {
		return ++nextId;
	}

	/** Every character of every account. */
	List<Hero> heroes() {
		List<Hero> all = new ArrayList<Hero>();
		for (Account a : accounts.values()) {
			all.addAll(a.heroes);
		}
		return all;
	}

	/** The character of that name, or null. */
	Hero hero(String name) {
		for (Hero h : heroes()) {
			if (h.name.equals(name)) {
				return h;
			}
		}
		return null;
	}

	/** The character of that role id, or null. */
	Hero hero(long id) {
		for (Hero h : heroes()) {
			if (h.id == id) {
				return h;
			}
		}
		return null;
	}

	/** The character online under that map code, or null. */
	Hero online(short code) {
		for (Hero h : heroes()) {
			if (h.code == code && h.online != null) {
				return h;
			}
		}
		return null;
	}

	/** The other characters online on the map of the given one. */
	List<Hero> near(Hero hero) {
		List<Hero> near = new ArrayList<Hero>();
		for (Hero h : heroes()) {
			if (h != hero && h.online != null && h.mapId == hero.mapId) {
				near.add(h);
			}
		}
		return near;
	}

	/**
	 * Pushes a notice to an online hero (unnamed.NoticeQueue: b type, l id, str text). Types 7 (mail)
	 * and 8 (message) only tell; the others ask, and the hero's answer (10819) runs the given code.
	 */
	void notice(Hero to, int type, String text, Answer answer) throws IOException {
		long id = newId();
		if (answer != null) {
			questions.put(id, answer);
		}
		to.online.send(type == 7 ? 20817 : type == 8 ? 20818 : 20816, new Body().b(type).l(id).str(text));
	}

	/** The hero goes to a cell of a map (20403): those on the map it leaves see it go, those on the new one see it come. */
	void move(Client c, short mapId, int row, int column) throws IOException {
		Hero h = c.hero;
		toNear(h, 20007, new Body().s(h.code));
		h.mapId = mapId;
		h.row = (byte) row;
		h.column = (byte) column;
		c.send(20403, new Body().z(true).s(mapId).b(row).b(column).b(0));
		toNear(h, 20006, character(new Body(), h, true));
	}

	/** Sends a message to the other characters online on the map of the given one. */
	void toNear(Hero hero, int code, Body body) throws IOException {
		for (Hero h : near(hero)) {
			h.online.send(code, body);
		}
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Serves clients on a thread of its own; the program may end while it runs. */
	public GameServer start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		socket.close();
	}

	/** Closes the link of every client in the game, as when the connection drops; what they kept stays. */
	public synchronized void dropLinks() throws IOException {
		for (Hero h : heroes()) {
			if (h.online != null) {
				h.online.link.close();
			}
		}
	}

	void serve() {
		while (!socket.isClosed()) {
			try {
				final Client client = new Client(socket.accept());
				Thread thread = new Thread(client, "client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException ex) {
				return;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27001;
		GameServer server = new GameServer(port);
		System.out.println("server on 127.0.0.1:" + server.getPort());
		server.serve();
	}

	static String encode(String password) {
		return new PasswordEncoder().encode(password);
	}

	final class Client implements Runnable {
		private final Socket link;
		private DataInputStream in;
		private DataOutputStream out;
		Account account;
		Hero hero;

		Client(Socket link) {
			this.link = link;
		}

		public void run() {
			try {
				in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()));
				while (true) {
					int code = in.readInt();
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					synchronized (GameServer.this) {
						handle(code, new DataInputStream(new ByteArrayInputStream(body)));
					}
				}
			} catch (IOException ex) {
				// the client went away
			} finally {
				synchronized (GameServer.this) {
					leave();
				}
				try {
					link.close();
				} catch (IOException ex) {
					// closed
				}
			}
		}

		synchronized void send(int code, Body body) throws IOException {
			byte[] data = body.toByteArray();
			out.writeInt(code);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}

		void handle(int code, DataInputStream p) throws IOException {
			switch (code) {
			case 2001:
				login(p.readUTF(), p.readUTF(), p.readBoolean());
				break;
			case 2019: {
				Account a = accounts.get(p.readUTF());
				String old = p.readUTF();
				String now = p.readUTF();
				if (a == null || !a.password.equals(old)) {
					send(20822, new Body().str("Tài khoản hoặc mật khẩu sai!"));
				} else {
					a.password = now;
					send(20821, new Body());
				}
				break;
			}
			case 2020: {
				Account a = accounts.get(p.readUTF());
				if (a == null) {
					send(2520, new Body().b(1));
				} else if (a.phone.length() == 0) {
					send(2520, new Body().b(2));
				} else {
					send(2520, new Body().b(0).str(a.phone).str("sms://10086"));
				}
				break;
			}
			case 2021: {
				Account a = accounts.get(p.readUTF());
				String password = p.readUTF();
				String phone = p.readUTF();
				if (a == null || !a.password.equals(password)) {
					send(2521, new Body().b(1));
				} else if (a.phone.length() > 0) {
					send(2521, new Body().b(2));
				} else {
					a.phone = phone;
					send(2521, new Body().b(0));
				}
				break;
			}
			case 2022: {
				Account a = accounts.get(p.readUTF());
				String password = p.readUTF();
				if (a == null || !a.password.equals(password)) {
					send(2522, new Body().b(1));
				} else if (a.phone.length() == 0) {
					send(2522, new Body().b(2));
				} else {
					send(2522, new Body().b(0).str(a.phone).str("sms://10086"));
				}
				break;
			}
			case 10012: {
				Account a = sessions.get(p.readLong());
				boolean ok = a != null && a.token.equals(p.readUTF());
				if (ok) {
					account = a;
				}
				send(20012, new Body().b(ok ? 1 : 0));
				break;
			}
			case 10001:
				if (check(p)) {
					sendCharacters();
				}
				break;
			case 3:
				leave();
				sendCharacters();
				break;
			case 10002:
				if (check(p)) {
					create(p.readByte(), p.readByte(), p.readUTF());
				}
				break;
			case 10003:
				if (sessions.get(p.readLong()) == account && account != null) {
					long id = p.readLong();
					for (int k = 0; k < account.heroes.size(); ++k) {
						if (account.heroes.get(k).id == id) {
							account.heroes.remove(k);
						}
					}
					send(20003, new Body().b(5));
				}
				break;
			case 10005:
				select(p.readLong());
				break;
			case 10304:
				send(20304, new Body().bytes(tileStrip()));
				break;
			case 10306:
				send(20306, new Body().s(0).b(0));
				break;
			case 10307:
				send(20307, new Body().b(0));
				break;
			case 10004: {
				List<Hero> others = hero == null ? new ArrayList<Hero>() : near(hero);
				Body body = new Body().s(others.size());
				for (Hero h : others) {
					character(body, h, true);
				}
				send(20004, body);
				break;
			}
			case 10103:
				send(20103, new Body().b(0));
				break;
			case 10102: {
				Npc npc = npc(p.readShort());
				if (npc != null) {
					send(20102, new Body().s(npc.code).str(npc.name).b(npc.look).b(0));
				}
				break;
			}
			case 10123: {
				byte appearance = p.readByte();
				send(20123, new Body().b(appearance).bytes(picture(24, 32, new Color(200, 170, 60))).bytes(animation(0, 24, 32)));
				break;
			}
			case 10401:
				if (hero != null) {
					walk(p.readByte());
				}
				break;
			case 10819: {
				Answer answer = questions.remove(p.readLong());
				boolean yes = p.readByte() == 0;
				if (answer != null) {
					answer.answered(yes);
				}
				break;
			}
			case 10101: {
				Npc npc = npc(p.readShort());
				byte option = p.readByte();
				if (npc != null && hero != null) {
					talk(npc, option);
				} else {
					// Not an NPC on the map: the mall's pages (Mall.PAGES) are the parts'.
					ask(code, p);
				}
				break;
			}
			case 11006:
				if (hero != null) {
					hero.row = p.readByte();
					hero.column = p.readByte();
					hero.direction = p.readByte();
				}
				break;
			default:
				ask(code, p);
				break;
			}
		}

		/** Hands a request to the parts until one answers it. */
		private void ask(int code, DataInputStream p) throws IOException {
			// Each part reads the body from its start: one that declines may have read some of it.
			for (Part part : parts) {
				p.reset();
				if (part.handle(this, code, p)) {
					return;
				}
			}
		}

		/** What talking to an NPC opens: its role's Part, else its line. */
		private void talk(Npc npc, byte option) throws IOException {
			for (Part part : parts) {
				if (part.talk(this, npc, option)) {
					return;
				}
			}
			send(20101, new Body().str(npc.name).str(npc.line));
		}

		private boolean check(DataInputStream p) throws IOException {
			Account a = sessions.get(p.readLong());
			return a != null && a == account && a.token.equals(p.readUTF());
		}

		private void login(String user, String password, boolean register) throws IOException {
			Account a;
			String shown = "";
			if (user.length() == 0) {
				a = new Account();
				do {
					a.name = "guest" + (++guests);
				} while (accounts.containsKey(a.name));
				shown = Long.toString(100000 + (System.nanoTime() & 0xFFFFF));
				a.password = encode(shown);
				accounts.put(a.name, a);
			} else if (register) {
				if (accounts.containsKey(user)) {
					send(2501, new Body().b(3).str("Tài khoản đã tồn tại!"));
					return;
				}
				a = new Account();
				a.name = user;
				a.password = password;
				accounts.put(user, a);
			} else {
				a = accounts.get(user);
				if (a == null) {
					send(2501, new Body().b(2));
					return;
				}
				if (!a.password.equals(password)) {
					send(2501, new Body().b(1));
					return;
				}
			}
			a.sessionId = ++nextId;
			a.token = Long.toHexString(System.nanoTime());
			sessions.put(a.sessionId, a);
			account = a;
			send(2501, new Body().b(0).l(a.sessionId).str(a.token).str(a.name).str(shown).b(3)
					.b(1).i(1).str("Máy chủ 1").i(a.heroes.size()).str("Tốt")
					.b(1).str("Thông báo").str("Chào mừng " + a.name + "!").str(""));
		}

		private void sendCharacters() throws IOException {
			Body body = new Body().b(account.heroes.size());
			for (Hero h : account.heroes) {
				character(body, h, false);
			}
			send(20001, body);
		}

		private void create(byte gender, byte job, String name) throws IOException {
			String reason = null;
			if (name.trim().length() == 0) {
				reason = "Tên trống!";
			} else if (account.heroes.size() >= 4) {
				reason = "Đã đủ 4 nhân vật!";
			}
			for (Account a : accounts.values()) {
				for (Hero h : a.heroes) {
					if (h.name.equals(name)) {
						reason = "Tên đã được sử dụng!";
					}
				}
			}
			if (reason != null) {
				send(20002, new Body().b(0).str(reason));
				return;
			}
			Hero h = new Hero();
			h.id = ++nextId;
			h.code = nextCode++;
			h.name = name;
			h.gender = gender;
			h.job = job;
			h.account = account;
			h.bag.add(Item.make(++nextId, 1, 1));
			h.bag.add(Item.make(++nextId, 2, 5));
			h.bag.add(Item.make(++nextId, 3, 1));
			account.heroes.add(h);
			send(20002, character(new Body().b(1), h, false));
		}

		private void select(long id) throws IOException {
			if (account == null) {
				return;
			}
			for (Hero h : account.heroes) {
				if (h.id == id) {
					leave();
					hero = h;
					h.online = this;
				}
			}
			if (hero == null) {
				return;
			}
			send(20716, Training.skillData(hero));
			send(20403, new Body().z(true).s(hero.mapId).b(hero.row).b(hero.column).b(0));
			toNear(hero, 20006, character(new Body(), hero, true));
		}

		/** The hero leaves the game: the others on its map see it go. */
		void leave() {
			if (hero != null) {
				try {
					for (Part part : parts) {
						part.left(hero);
					}
					toNear(hero, 20007, new Body().s(hero.code));
				} catch (IOException ex) {
					// a closed link of another client
				}
				hero.online = null;
				hero = null;
			}
		}

		/** A turn when the direction changes, else one step that way. */
		private void walk(byte direction) throws IOException {
			toNear(hero, 20401, new Body().s(1).s(hero.code).b(direction));
			if (direction != hero.direction) {
				hero.direction = direction;
				return;
			}
			int row = hero.row + (direction == 2 ? -1 : direction == 3 ? 1 : 0);
			int column = hero.column + (direction == 0 ? -1 : direction == 1 ? 1 : 0);
			if (row >= 0 && row < COLS && column >= 0 && column < ROWS) {
				hero.row = (byte) row;
				hero.column = (byte) column;
			}
		}
	}

	/** The character record that GameControl.readCharacter reads. */
	static Body character(Body body, Hero h, boolean positioned) throws IOException {
		body.l(h.id).s(h.code).str(h.name).b(h.level).b(h.job).b(h.gender);
		if (positioned) {
			body.b(h.row).b(h.column).b(h.direction);
		} else {
			body.z(false);
		}
		body.i(h.hp).i(h.maxHp).i(h.mp).i(h.maxMp);
		return Equipment.looks(body, h).b(h.pkMode);
	}

	static Npc npc(short code) {
		for (Npc n : NPCS) {
			if (n.code == code) {
				return n;
			}
		}
		return null;
	}

	/** A one-frame animation showing a whole w x h picture above its anchor (see unnamed.FrameLoader). */
	static byte[] animation(int imageId, int w, int h) throws IOException {
		Body body = new Body().s(1).b(0).b(0).b(1).b(1);
		body.s(imageId).s(0).s(0).s(0).s(0).s(-w / 2).s(-h);
		return body.toByteArray();
	}

	/** Two 16x16 tiles: grass, then stone. */
	static byte[] tileStrip() throws IOException {
		BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(70, 140, 60));
		g.fillRect(0, 0, 16, 16);
		g.setColor(new Color(120, 120, 120));
		g.fillRect(16, 0, 16, 16);
		g.dispose();
		return png(image);
	}

	static byte[] picture(int w, int h, Color color) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillOval(0, 0, w, h);
		g.dispose();
		return png(image);
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
