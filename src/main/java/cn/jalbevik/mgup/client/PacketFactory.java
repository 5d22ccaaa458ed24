package cn.jalbevik.mgup.client;

import cn.jalbevik.spacetime.control.GameControl;
import cn.jalbevik.spacetime.control.InputScreen;
import cn.jalbevik.spacetime.control.PlayerState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet and the client's network object: it starts the game canvas, keeps the profile and the
 * login session, and holds the one connection to the server.
 *
 * Frames on the connection, both ways: int code, int body length, body (see Packet). A reader
 * thread turns every frame into a Packet and hands it to the game's MessageQueue; a failed or lost
 * connection reaches the game as a local packet of code -1 carrying the reason.
 *
 * Login exchange (before the game's own codes):
 * 2001 login [str user ("" = guest), str encoded password, z register, b loginType,
 *      str platformAccount, str platformSession]
 * 2501 reply [b result: 0 ok, 1 wrong name or password, 2 no such account, 3 refused: str text;
 *      ok: l userId, str accountToken, str user, str password (the account made for a guest),
 *      b loginMode; mode 3: b n, n x (i id, str name, i roleCount, str status);
 *      other modes: b n, n x (str name, str status, b connectionType, str host:port);
 *      b n, n x notice (str title, str text, str link)]
 * 10012 handshake [l sessionId, str accountToken, i partitionId] (answered by 20012)
 * 10005 select character [l roleId] (answered by the skill data and the map entry)
 */
public final class PacketFactory extends MIDlet implements Runnable {

	private static PacketFactory instance;

	public GameControl screen;
	public PlayerState profile;
	public InputScreen inputScreen;
	public boolean formShowing;
	public boolean quickStart;
	public boolean guestLogin;
	public boolean firstLogin;
	public long sessionId;
	public String accountToken = "";
	public byte loginMode;

	private String address;
	private int channel;
	private StreamConnection link;
	private DataInputStream in;
	private DataOutputStream out;
	/** What is sent first once the connection is open (login or handshake), kept for reconnect(). */
	private Packet opening;
	private String openingAddress;
	/** Counts the connections opened, so that a closed one's reader stays quiet. */
	private int generation;

	public static PacketFactory getInstance() {
		return instance;
	}

	/** A new packet to write. */
	public static Packet create(int type) {
		return new Packet(type);
	}

	protected void startApp() throws MIDletStateChangeException {
		if (instance != null) {
			getDisplay().setCurrent(screen);
			return;
		}
		instance = this;
		address = property("server-host", "") + ":" + property("server-port", "");
		try {
			channel = Integer.parseInt(property("channel", "0"));
		} catch (NumberFormatException ex) {
			channel = 0;
		}
		profile = new PlayerState();
		profile.load();
		screen = new GameControl(this);
		inputScreen = new InputScreen(this);
		screen.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		profile.save();
		close();
		screen.stop();
	}

	private String property(String key, String fallback) {
		String value = getAppProperty(key);
		return value == null ? fallback : value.trim();
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public int getChannel() {
		return channel;
	}

	public String getPortalUrl() {
		return property("portal-url", "");
	}

	public String getWebsiteUrl() {
		return property("website-url", "");
	}

	public long getUserId() {
		return sessionId;
	}

	/** Hands the URL to the host; a host that cannot open it throws, and the caller says so. */
	public void openBrowser(String url) throws Exception {
		platformRequest(url);
	}

	/** Saves the profile, drops the connection and ends the program. */
	public void exit() throws MIDletStateChangeException {
		profile.save();
		close();
		if (screen.openWebsite) {
			try {
				openBrowser(getWebsiteUrl());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		screen.stop();
		notifyDestroyed();
	}

	public void showProgress(String text) {
		screen.showProgress(text);
	}

	public void login(String user, String password, boolean register, byte loginType,
			String platformAccount, String platformSession) {
		Packet packet = create(2001);
		packet.writeString(user == null ? "" : user);
		packet.writeString(new PasswordEncoder().encode(password));
		packet.writeBoolean(register);
		packet.writeByte(loginType);
		packet.writeString(platformAccount);
		packet.writeString(platformSession);
		connect(address, packet);
	}

	/** The login reply (2501). */
	public void onLoginResult(Packet packet) {
		GameControl.waiting = false;
		byte result = packet.readByte();
		if (result != 0) {
			close();
			if (result == 1) {
				screen.dialog.show(null, "Sai tên tài khoản hoặc mật khẩu!", (byte) 4);
			} else if (result == 2) {
				screen.dialog.show(null, "Tài khoản không tồn tại, đăng ký tài khoản mới?", (byte) 3);
			} else {
				screen.dialog.show(null, packet.readString(), (byte) 5);
			}
			return;
		}
		sessionId = packet.readLong();
		accountToken = packet.readString();
		String user = packet.readString();
		String password = packet.readString();
		if (guestLogin) {
			profile.userName = user;
			profile.password = password;
			firstLogin = true;
		}
		loginMode = packet.readByte();
		int count = packet.readByte();
		if (loginMode == 3) {
			ServerPartition[] partitions = new ServerPartition[count];
			for (int i = 0; i < count; ++i) {
				partitions[i] = new ServerPartition(packet.readInt(), packet.readString(),
						packet.readInt(), packet.readString());
			}
			screen.menuScreen.serverPartitions = partitions;
		} else {
			ServerInfo[] servers = new ServerInfo[count];
			for (int i = 0; i < count; ++i) {
				servers[i] = new ServerInfo(packet.readString(), packet.readString(),
						packet.readByte(), packet.readString());
			}
			screen.menuScreen.serverList = servers;
		}
		Notice[] notices = new Notice[packet.readByte()];
		for (int i = 0; i < notices.length; ++i) {
			notices[i] = new Notice(packet.readString(), packet.readString(), packet.readString());
		}
		screen.menuScreen.notices = notices;
		screen.menuScreen.noticeIndex = 0;
		if (profile.remember) {
			profile.save();
		}
		screen.setState((byte) 4);
		screen.menuScreen.showNextNotice();
	}

	/** Enters a partition on the login connection. */
	public void enterPartition(ServerPartition partition) {
		send(handshake(partition.getId()));
	}

	/** Opens a connection of its own to a game server. */
	public void connectServer(ServerInfo server) {
		connect(server.address, handshake(profile.partitionId));
	}

	private Packet handshake(int partitionId) {
		Packet packet = create(10012);
		packet.writeLong(sessionId);
		packet.writeString(accountToken);
		packet.writeInt(partitionId);
		return packet;
	}

	public void selectCharacter(long roleId) {
		Packet packet = create(10005);
		packet.writeLong(roleId);
		send(packet);
	}

	/** Opens the connection again and repeats what was sent first on it. */
	public void reconnect() {
		screen.dialog.close();
		showProgress("Kết nối với máy chủ ...");
		connect(openingAddress, opening);
	}

	/** Drops the connection and the login session; leaving a game starts the server's saving time. */
	public void resetSession() {
		close();
		sessionId = 0L;
		accountToken = "";
		if (screen.inGame) {
			profile.lastSaveTime = System.currentTimeMillis();
		}
	}

	/** Sends on the open connection; before a login, the account requests open one first. */
	public synchronized void send(Packet packet) {
		if (out == null) {
			if (sessionId == 0L && link == null) {
				connect(address, packet);
			}
			return;
		}
		try {
			byte[] body = packet.toByteArray();
			out.writeInt(packet.getType());
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		} catch (IOException ex) {
			lost(generation, ex.toString());
		}
	}

	/** Hands a packet built here to the game's own queue, as if it had been received. */
	public void sendDirect(Packet packet) {
		screen.messageQueue.enqueue(packet);
	}

	private synchronized void connect(String target, Packet first) {
		close();
		openingAddress = target;
		opening = first;
		final int current = ++generation;
		final String url = "socket://" + target;
		new Thread(new Runnable() {
			public void run() {
				open(current, url);
			}
		}).start();
	}

	private void open(int current, String url) {
		try {
			StreamConnection connection = (StreamConnection) Connector.open(url);
			synchronized (this) {
				if (current != generation) {
					connection.close();
					return;
				}
				link = connection;
				in = connection.openDataInputStream();
				out = connection.openDataOutputStream();
			}
			if (opening != null) {
				send(opening);
			}
			new Thread(this).start();
		} catch (Exception ex) {
			lost(current, ex.toString());
		}
	}

	/** The reader: every frame becomes a packet in the game's queue. */
	public void run() {
		int current;
		DataInputStream input;
		synchronized (this) {
			current = generation;
			input = in;
		}
		try {
			while (true) {
				int type = input.readInt();
				byte[] body = new byte[input.readInt()];
				input.readFully(body);
				screen.messageQueue.enqueue(new Packet(type, body));
			}
		} catch (Exception ex) {
			lost(current, ex.toString());
		}
	}

	private void lost(int current, String reason) {
		synchronized (this) {
			if (current != generation) {
				return;
			}
			close();
		}
		Packet packet = create(-1);
		packet.writeString(reason);
		packet.end();
		screen.messageQueue.enqueue(packet);
	}

	private synchronized void close() {
		++generation;
		try {
			if (link != null) {
				link.close();
			}
		} catch (IOException ex) {
			// already closed
		}
		link = null;
		in = null;
		out = null;
	}
}
