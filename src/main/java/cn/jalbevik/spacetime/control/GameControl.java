package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionController;
import unnamed.Animation;
import unnamed.AuctionScreen;
import unnamed.AutoBattle;
import unnamed.BackgroundTask;
import unnamed.TeamMember;
import unnamed.ChatPanel;
import unnamed.ChoiceMenu;
import unnamed.CloseListener;
import unnamed.DeathPanel;
import unnamed.DialogBox;
import unnamed.EquipPanel;
import unnamed.FormView;
import unnamed.FrameLoader;
import unnamed.FriendList;
import unnamed.FriendScreen;
import unnamed.GameMap;
import unnamed.GameMenuScreen;
import unnamed.Handler20106;
import unnamed.Handler20201;
import unnamed.Handler20619;
import unnamed.Handler21002;
import unnamed.Handler21008;
import unnamed.Handler21016;
import unnamed.GuildScreen;
import unnamed.ImageCache;
import unnamed.InventoryScreen;
import unnamed.ItemList;
import unnamed.KeyMapper;
import unnamed.Layout;
import unnamed.MailMenu;
import unnamed.MailScreen;
import unnamed.MallScreen;
import unnamed.Actor;
import unnamed.MapTravelScreen;
import unnamed.MasterPanel;
import unnamed.FriendPickMode;
import unnamed.MountPopup;
import unnamed.NpcDialog;
import unnamed.OptionView;
import unnamed.Painter;
import unnamed.PaymentPanel;
import unnamed.PeerRequest;
import unnamed.Player;
import unnamed.PlayerListScreen;
import unnamed.RankScreen;
import unnamed.LootBag;
import unnamed.ShopScreen;
import unnamed.AttributeScreen;
import unnamed.ServerScreen;
import unnamed.ShortcutScreen;
import unnamed.EventTaskPanel;
import unnamed.SystemMenu;
import unnamed.TargetPanel;
import unnamed.TeamListScreen;
import unnamed.TeamPanel;
import unnamed.GuildStanding;
import unnamed.TournamentScreen;
import unnamed.SkillScreen;
import unnamed.StoragePanel;
import unnamed.TradeScreen;

/**
 * The game canvas. One instance: it owns the state machine, the shared screens and dialogs, the
 * touch table and the request flag, runs the frame loop on its own thread and routes keys and
 * taps to whatever is on top (dialog, menu, then the screen of the current state).
 *
 * Start: the MIDlet builds it with {@code new GameControl(midlet)} once its profile is loaded, and
 * calls {@link #start()} after its text form exists.
 */
public final class GameControl extends Canvas implements Runnable {

	/** Milliseconds per frame (about 10 frames a second). */
	private static final int FRAME_TIME = 100;

	private static GameControl instance;

	private static int width;
	private static int height;

	/** A request went out and its reply has not come yet. */
	public static boolean waiting;
	/** Wide screen: larger digits, more columns, the taller soft-key bar. */
	public static boolean largeScreen;
	/** The device has a pointer. */
	public static boolean touchScreen;
	/** Frames run so far. */
	public static int frameTick;
	/** Reads packed resource files. */
	public static FrameLoader resources = new FrameLoader();
	/** Keeps the last path step when following a target. */
	public static boolean inAttackMode;

	// ---------------------------------------------------------------- network and overlays
	public PacketFactory client;
	public MessageQueue messageQueue;
	public DialogBox dialog;
	public ChoiceMenu choiceMenu;
	/** Panel over the map after the player died. */
	public DeathPanel overlay;

	// ---------------------------------------------------------------- state
	private byte state;
	/** Text of the progress screen (state 1). */
	public String progressText = "";
	/** Touch rectangles {x, y, w, h} of the current screen; built by the screen on paint. */
	public int[][] touchRects;
	public int[] scrollBarRect;
	public Object lastScreen;
	public long enterTime;
	public boolean backRequested;
	public String serverName;
	public String platformAccount = "";
	public String platformSession = "";
	public int pendingRequest;
	public boolean inGame;
	public boolean loggingIn;
	public boolean enteringGame;
	public boolean openWebsite;
	public Object world;
	public Object currentTarget;
	public Object pendingPlayer;
	public Object pendingItem;
	public Object cachedList;

	// ---------------------------------------------------------------- timing
	public int ping;
	public long requestTime;
	public long skillSentTime;
	public int skillLatency;
	public int combatTimer;
	public boolean initialized;
	/** Held direction key (-1..-4), or Integer.MAX_VALUE when none is held. */
	public int moveDirection = Integer.MAX_VALUE;

	// ---------------------------------------------------------------- world
	public Player player;
	public GameMap map;
	public ActionController scene;
	public TeamMember[] teamMembers;
	public int[][] shortcutIds = new int[][] {new int[8], new int[8], new int[5]};
	public int activeBar;
	public LootBag lootBag;
	public FrameLoader animations;
	public Animation animatorTemplate;
	public GuildStanding guildStanding;
	public long targetId;
	public String[] jobNames;
	public Animation[][][] avatarSprites;

	// ---------------------------------------------------------------- screens
	public GameMenuScreen menuScreen;
	public InventoryScreen inventoryScreen;
	public EquipPanel equipPanel;
	public TradeScreen tradeScreen;
	public AuctionScreen auctionScreen;
	public MailScreen mailScreen;
	public GuildScreen guildScreen;
	public PlayerListScreen playerList;
	public FriendList friendList;
	public MasterPanel masterPanel;
	public TeamListScreen teamListScreen;
	public ShortcutScreen shortcutScreen;
	public ChatPanel chatPanel;
	public StoragePanel storagePanel;
	public ItemList itemList;
	public MapTravelScreen mapTravelScreen;
	public TeamPanel teamPanel;
	public AttributeScreen attributeScreen;
	public SkillScreen skillScreen;
	public AutoBattle autoBattle;
	public MountPopup popup;
	public MallScreen mallScreen;
	public ServerScreen screen68;
	public ServerScreen screen69;
	public ServerScreen screen71;
	public TournamentScreen tournamentScreen;
	public PaymentPanel paymentPanel;
	public NpcDialog npcDialog;
	public Handler20106 handler20106;
	public Handler20201 handler20201;
	public Handler21002 handler21002;
	public Handler21008 handler21008;
	public Handler20619 handler20619;
	public Handler21016 handler21016;
	/** Picking mode of the friend list (state 45). */
	public FriendPickMode friendPickMode = new FriendPickMode();
	/** Told when dialog type 15 closes; none is set. */
	public CloseListener closeListener;
	/** Stopped before leaving for the character list; none is started. */
	public BackgroundTask activeTask;
	/** Receiver of menu type 45, which no screen opens. */
	public RankScreen rankScreen;
	public EventTaskPanel eventTaskPanel;
	public SystemMenu systemMenu;
	public TargetPanel targetPanel;
	public MailMenu mailMenu;
	public FriendScreen friendScreen;
	public ShopScreen shopScreen;
	public OptionView optionView;
	public FormView formView;
	public PeerRequest peerRequest;

	/** Events from the platform and frames of the game thread run one at a time. */
	private final Object lock = new Object();
	private Thread thread;

	/**
	 * Builds the canvas for the MIDlet, whose profile must already be loaded: screen size and
	 * device flags, full-screen mode, the shared images, the message queue, dialog, menu, the
	 * title screen and the chat panel.
	 */
	public GameControl(PacketFactory client) {
		instance = this;
		this.client = client;
		touchScreen = hasPointerEvents();
		ImageCache.loadAllImages();
		applyScreenMode();
		animations = resources;
		animatorTemplate = animations.load("/action/animator.d");
		jobNames = new String[] {"Nghề 1", "Nghề 2", "Nghề 3"};
		avatarSprites = new Animation[2][1][4];
		for (int gender = 0; gender < 2; ++gender) {
			for (int dir = 0; dir < 4; ++dir) {
				avatarSprites[gender][0][dir] = animations.load("/action/avatar" + gender + "_" + dir + ".d");
			}
		}
		messageQueue = new MessageQueue();
		dialog = new DialogBox();
		choiceMenu = new ChoiceMenu();
		guildStanding = new GuildStanding();
		menuScreen = new GameMenuScreen();
		chatPanel = new ChatPanel();
		handler20619 = new Handler20619();
		handler21016 = new Handler21016();
		lootBag = new LootBag();
		popup = new MountPopup();
	}

	/** Shows the title menu and starts the frame loop. */
	public final void start() {
		setState((byte) 2);
		client.getDisplay().setCurrent(this);
		thread = new Thread(this);
		thread.start();
	}

	/** Ends the frame loop when the program closes. */
	public final void stop() {
		thread = null;
	}

	public static GameControl getInstance() {
		return instance;
	}

	public static int screenWidth() {
		return width;
	}

	public static int screenHeight() {
		return height;
	}

	public static long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	/** The lines of a text resource; an empty array when it is missing. */
	public static String[] readLines(String path) {
		byte[] data = resources.read(path);
		if (data == null) {
			return new String[0];
		}
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			text = new String(data);
		}
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); ++i) {
			if (i == text.length() || text.charAt(i) == '\n') {
				String line = text.substring(start, i);
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				if (i < text.length() || line.length() > 0) {
					lines.addElement(line);
				}
				start = i + 1;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** A copy of an actor that marks where it died: id, look, name, level and cell. */
	public static Actor copyActor(Actor source) {
		Player copy = new Player();
		copy.kind = source.kind;
		copy.code = source.code;
		copy.timer = source.timer;
		copy.name = source.name;
		copy.level = source.level;
		copy.row = source.row;
		copy.column = source.column;
		copy.direction = source.direction;
		copy.state = source.state;
		if (source instanceof Player) {
			Player from = (Player) source;
			copy.job = from.job;
			copy.gender = from.gender;
			copy.weaponId = from.weaponId;
			copy.weaponEffectId = from.weaponEffectId;
			copy.headId = from.headId;
			copy.bodyId = from.bodyId;
			copy.legId = from.legId;
			copy.emblemId = from.emblemId;
			copy.loadAnimations();
		}
		copy.refreshSprite();
		return copy;
	}

	// ---------------------------------------------------------------- state machine

	/** Switches the screen; the new screen builds its own touch table. */
	public final void setState(byte newState) {
		state = newState;
		touchRects = null;
	}

	public final byte getState() {
		return state;
	}

	/** Drops the touch table after a screen change. */
	public final void clearTouchAreas() {
		touchRects = null;
	}

	/** Sets the text of the progress screen and shows it. */
	public final void showProgress(String text) {
		progressText = text;
		setState((byte) 1);
	}

	/** Marks a request as sent; its reply clears the flag. */
	public final void showWaiting() {
		waiting = true;
	}

	/** Back from the text form to the canvas. */
	public final void restoreDisplay() {
		client.getDisplay().setCurrent(this);
		client.formShowing = false;
	}

	/** Full-screen mode from the options; re-reads the size and lays the screen out again. */
	public final void applyScreenMode() {
		setFullScreenMode(client.profile.options[8]);
		sizeChanged(getWidth(), getHeight());
	}

	protected final void sizeChanged(int w, int h) {
		width = w;
		height = h;
		largeScreen = w >= 240;
		Layout.init(w, h);
		touchRects = null;
	}

	public final byte getLoginMode() {
		return client.loginMode;
	}

	/** The chosen character's shortcut grid becomes the live one. */
	public final void applyShortcutGrid(int[][] grid) {
		if (grid != null) {
			shortcutIds = grid;
		}
	}

	/** Sends the request named by pendingRequest (2 = the carrier account). */
	public final void sendPendingRequest() {
		if (pendingRequest == 2) {
			// No carrier account can be fetched on this platform.
			pendingRequest = 0;
			waiting = false;
			dialog.show(null, "Xin lỗi, tính năng này hiện tại đang không có sẵn!", (byte) 11);
		}
	}

	/** Moves the player to another online player (the instant-move request, answered by 21019). */
	public final void moveToPlayer(long roleId) {
		Packet packet = PacketFactory.create(11019);
		packet.writeLong(roleId);
		client.send(packet);
		waiting = true;
	}

	/** Vertical bob of the menu arrows, 0..2. */
	public final int getArrowOffset() {
		return (frameTick >> 1) % 3;
	}

	/** The last reply took two seconds or more. */
	public final boolean isLagging() {
		return ping >= 2000;
	}

	/** Portrait animation of a team member. */
	public final Animation loadAnimation(int id, int x, int y, boolean loop, int start) {
		return animations.load("/action/" + id + ".d");
	}

	/** After a character was chosen: the scene, its item request and the chat panel. */
	public final void enterGame() {
		enteringGame = true;
		inGame = true;
		if (chatPanel == null) {
			chatPanel = new ChatPanel();
		}
		scene = new ActionController();
		map = new GameMap();
		scene.reloadData();
	}

	/** Before a map change: closes the menu and drops the view of the screen being left. */
	public final void leaveState() {
		if (choiceMenu.isActive()) {
			choiceMenu.close();
		}
		switch (state) {
			case 33:
				skillScreen = null;
				break;
			case 34:
				inventoryScreen = null;
				break;
			case 43:
			case 44:
				itemList = null;
				break;
			case 47:
				playerList = null;
				break;
			case 49:
				mapTravelScreen = null;
				break;
			case 51:
				mailScreen = null;
				break;
			case 59:
			case 60:
			case 61:
			case 62:
				auctionScreen = null;
				break;
			case 76:
				storagePanel = null;
				break;
			default:
				break;
		}
	}

	public final void leaveWorld() {
		world = null;
	}

	public final void onMailSent() {
		mailScreen = null;
	}

	public final void releaseSkillScreen() {
		skillScreen = null;
	}

	public final void releasePlayerList() {
		playerList = null;
	}

	public final void releaseMailScreen() {
		mailScreen = null;
	}

	/**
	 * Reads one character: l roleId, s code, str name, b level, b job, b gender; list form: z locked;
	 * positioned form: b row, b column, b direction; then i hp, i maxHp, i mp, i maxMp, the six
	 * look ids (weapon, weapon effect, head, body, legs, emblem) as shorts and b pkMode.
	 */
	public final Player readCharacter(Packet packet, boolean positioned, boolean listed) {
		Player character = new Player();
		character.kind = 1;
		character.timer = packet.readLong();
		character.code = packet.readShort();
		character.name = packet.readString();
		character.level = packet.readByte();
		character.job = packet.readByte();
		character.gender = packet.readByte();
		if (listed) {
			character.locked = packet.readBoolean();
		}
		if (positioned) {
			character.row = packet.readByte();
			character.column = packet.readByte();
			character.direction = packet.readByte();
		}
		character.hp = packet.readInt();
		character.maxHp = packet.readInt();
		character.mp = packet.readInt();
		character.maxMp = packet.readInt();
		character.weaponId = packet.readShort();
		character.weaponEffectId = packet.readShort();
		character.headId = packet.readShort();
		character.bodyId = packet.readShort();
		character.legId = packet.readShort();
		character.emblemId = packet.readShort();
		character.pkMode = packet.readByte();
		character.loadAnimations();
		character.refreshSprite();
		return character;
	}

	// ---------------------------------------------------------------- lazily made screens

	public final EquipPanel getEquipPanel() {
		if (equipPanel == null) {
			equipPanel = new EquipPanel();
		}
		return equipPanel;
	}

	public final TradeScreen getTradeScreen() {
		if (tradeScreen == null) {
			tradeScreen = new TradeScreen();
		}
		return tradeScreen;
	}

	public final AuctionScreen getAuctionScreen() {
		if (auctionScreen == null) {
			auctionScreen = new AuctionScreen();
		}
		return auctionScreen;
	}

	public final MailScreen getMailScreen() {
		if (mailScreen == null) {
			mailScreen = new MailScreen();
		}
		return mailScreen;
	}

	public final GuildScreen getGuildScreen() {
		if (guildScreen == null) {
			guildScreen = new GuildScreen();
		}
		return guildScreen;
	}

	public final FriendList getFriendList() {
		if (friendList == null) {
			friendList = new FriendList();
		}
		return friendList;
	}

	public final MasterPanel getMasterPanel() {
		if (masterPanel == null) {
			masterPanel = new MasterPanel();
		}
		return masterPanel;
	}

	public final TeamListScreen getTeamScreen() {
		if (teamListScreen == null) {
			teamListScreen = new TeamListScreen();
		}
		return teamListScreen;
	}

	public final ShortcutScreen getShortcutScreen() {
		if (shortcutScreen == null) {
			shortcutScreen = new ShortcutScreen();
		}
		return shortcutScreen;
	}

	public final ItemList getItemList() {
		if (itemList == null) {
			itemList = new ItemList();
		}
		return itemList;
	}

	public final MapTravelScreen getMapTravelScreen() {
		if (mapTravelScreen == null) {
			mapTravelScreen = new MapTravelScreen();
		}
		return mapTravelScreen;
	}

	public final TeamPanel getTeamPanel() {
		if (teamPanel == null) {
			teamPanel = new TeamPanel();
		}
		return teamPanel;
	}

	public final AttributeScreen getAttributeScreen() {
		if (attributeScreen == null) {
			attributeScreen = new AttributeScreen();
		}
		return attributeScreen;
	}

	public final SkillScreen getSkillScreen() {
		if (skillScreen == null) {
			skillScreen = new SkillScreen(0);
		}
		return skillScreen;
	}

	public final MallScreen getMallScreen() {
		if (mallScreen == null) {
			mallScreen = new MallScreen();
		}
		return mallScreen;
	}

	public final ServerScreen getScreen68() {
		if (screen68 == null) {
			screen68 = new ServerScreen((byte) 68);
		}
		return screen68;
	}

	public final ServerScreen getScreen69() {
		if (screen69 == null) {
			screen69 = new ServerScreen((byte) 69);
		}
		return screen69;
	}

	public final ServerScreen getScreen71() {
		if (screen71 == null) {
			screen71 = new ServerScreen((byte) 71);
		}
		return screen71;
	}

	public final TournamentScreen getTournamentScreen() {
		if (tournamentScreen == null) {
			tournamentScreen = new TournamentScreen();
		}
		return tournamentScreen;
	}

	public final PaymentPanel getPaymentPanel() {
		if (paymentPanel == null) {
			paymentPanel = new PaymentPanel();
		}
		return paymentPanel;
	}

	public final NpcDialog getNpcDialog() {
		if (npcDialog == null) {
			npcDialog = new NpcDialog();
		}
		return npcDialog;
	}

	public final Handler20106 getHandler20106() {
		if (handler20106 == null) {
			handler20106 = new Handler20106();
		}
		return handler20106;
	}

	/** The event and task panel, which also receives 20109, 20208 and 20718. */
	public final EventTaskPanel getHandler20109() {
		return getEventTaskPanel();
	}

	public final Handler20201 getHandler20201() {
		if (handler20201 == null) {
			handler20201 = new Handler20201();
		}
		return handler20201;
	}

	public final Handler21002 getHandler21002() {
		if (handler21002 == null) {
			handler21002 = new Handler21002();
		}
		return handler21002;
	}

	public final Handler21008 getHandler21008() {
		if (handler21008 == null) {
			handler21008 = new Handler21008();
		}
		return handler21008;
	}

	/** Event and task panel of the main menu. */
	public final EventTaskPanel getEventTaskPanel() {
		if (eventTaskPanel == null) {
			eventTaskPanel = new EventTaskPanel();
		}
		return eventTaskPanel;
	}

	/** PK and high-display entries of the system menu. */
	public final SystemMenu getSystemMenu() {
		if (systemMenu == null) {
			systemMenu = new SystemMenu();
		}
		return systemMenu;
	}

	/** Receiver of menu type 13, which no screen opens. */
	public final TargetPanel getTargetPanel() {
		if (targetPanel == null) {
			targetPanel = new TargetPanel();
		}
		return targetPanel;
	}

	/** Receiver of menu types 26 and 27, which no screen opens. */
	public final MailMenu getMailMenu() {
		if (mailMenu == null) {
			mailMenu = new MailMenu();
		}
		return mailMenu;
	}

	/** Receiver of menu types 28 and 29, which no screen opens. */
	public final FriendScreen getFriendScreen() {
		if (friendScreen == null) {
			friendScreen = new FriendScreen();
		}
		return friendScreen;
	}

	/** Receiver of menu types 31 and 32, which no screen opens. */
	public final ShopScreen getShopScreen() {
		if (shopScreen == null) {
			shopScreen = new ShopScreen();
		}
		return shopScreen;
	}

	/** Receiver of dialog type 35, which no screen shows. */
	public final OptionView getOptionView() {
		if (optionView == null) {
			optionView = new OptionView();
		}
		return optionView;
	}

	/** Receiver of dialog type 39, which no screen shows. */
	public final FormView getFormView() {
		if (formView == null) {
			formView = new FormView();
		}
		return formView;
	}

	/** Account typed in input form mode 15, which no screen opens. */
	public final PeerRequest getPeerRequest() {
		if (peerRequest == null) {
			peerRequest = new PeerRequest();
		}
		return peerRequest;
	}

	// ---------------------------------------------------------------- own packet handlers

	/** -1: the connection failed or was lost [str reason]. */
	public final void onConnectionLost(Packet packet) {
		waiting = false;
		String reason = null;
		try {
			reason = packet.readString();
		} catch (Exception ex) {
			// no reason given
		}
		String text = "Mất kết nối với máy chủ!";
		if (reason != null && reason.length() > 0) {
			text = text + " (" + reason + ")";
		}
		// In the game the player may go back to the title; before it, connect again.
		dialog.show(null, text, inGame ? (byte) 1 : (byte) 2);
	}

	/** -2: a connection was opened; the MIDlet has already sent its first request on it. */
	public final void onConnected(Packet packet) {
	}

	/** 20309: a map push whose content is not used. */
	public final void onMapNotice(Packet packet) {
	}

	/** 20492: a player push whose content is not used. */
	public final void onPlayerNotice(Packet packet) {
	}

	/** 20497: result of the password change [str text]. */
	public final void onPasswordChangeResult(Packet packet) {
		waiting = false;
		dialog.show(null, packet.readString(), (byte) 11);
	}

	/** 20820: the high display of the system menu as the server keeps it now [z on]. */
	public final void onSystemMenuReply(Packet packet) {
		waiting = false;
		getSystemMenu().highDisplay = packet.readBoolean();
	}

	/** 21009: answer to a call to the game master [str text]. */
	public final void onCallGmResult(Packet packet) {
		waiting = false;
		dialog.show(null, packet.readString(), (byte) 11);
	}

	/** 21015: a system push whose content is not used. */
	public final void onSystemNotice(Packet packet) {
	}

	// ---------------------------------------------------------------- frame loop

	public final void run() {
		while (thread != null) {
			long begin = System.currentTimeMillis();
			synchronized (lock) {
				try {
					frame();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
			repaint();
			serviceRepaints();
			long rest = FRAME_TIME - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 10 ? rest : 10);
			} catch (InterruptedException ex) {
				// next frame
			}
		}
	}

	private void frame() {
		messageQueue.resetBudget();
		messageQueue.processMessages();
		// 7: the session was dropped (3: no network-mode choice here): back to the title.
		if (state == 7 || state == 3) {
			setState((byte) 2);
		}
		// Back from the server or character list: drop the connection and show the title.
		if (backRequested) {
			backRequested = false;
			client.resetSession();
			setState((byte) 2);
		}
		if (scene != null && state >= 30 && scene.skills != null) {
			scene.update(state == 30 ? moveDirection : Integer.MAX_VALUE);
		}
		++frameTick;
	}

	protected final void paint(Graphics g) {
		synchronized (lock) {
			try {
				g.setClip(0, 0, width, height);
				g.setColor(0);
				g.fillRect(0, 0, width, height);
				paintState(g);
				g.setClip(0, 0, width, height);
				if (choiceMenu.isActive()) {
					choiceMenu.paint(g);
				}
				dialog.paint(g);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	private void paintState(Graphics g) {
		switch (state) {
			case 1:
				if (menuScreen != null) {
					menuScreen.drawMessageBox(progressText, g);
				} else {
					Painter.drawWaiting(progressText, g);
				}
				break;
			case 2:
				menuScreen.drawMainMenu(g);
				break;
			case 4:
				menuScreen.drawServerList(g);
				break;
			case 5:
				menuScreen.drawCharacterList(g);
				break;
			case 6:
				menuScreen.drawCreateCharacter(g);
				break;
			case 8:
				menuScreen.drawHelpScreen(g);
				break;
			case 9:
				menuScreen.drawLoginScreen(g);
				break;
			case 30:
			case 39:
				if (scene != null) {
					scene.draw(g);
				}
				break;
			case 31:
				if (scene != null) {
					scene.draw(g);
				}
				if (lootBag != null) {
					lootBag.paint(g);
				}
				break;
			case 32:
				if (attributeScreen != null) {
					attributeScreen.paint(g);
				}
				break;
			case 33:
				getSkillScreen().paint(g);
				break;
			case 34:
				if (inventoryScreen != null) {
					inventoryScreen.paint(g);
				}
				break;
			case 35:
				getShortcutScreen().paint(g);
				break;
			case 37:
			case 48:
				getEquipPanel().draw(g);
				break;
			case 38:
				chatPanel.paint(g);
				break;
			case 42:
				getTeamPanel().paint(g);
				break;
			case 43:
			case 44:
				getItemList().paint(g);
				break;
			case 45:
				getFriendList().paint(g);
				break;
			case 46:
				getTradeScreen().drawTrade(g);
				break;
			case 47:
				if (playerList != null) {
					playerList.paintList(g);
				}
				break;
			case 49:
				getMapTravelScreen().paint(g);
				break;
			case 50:
				getTradeScreen().drawBag(g);
				break;
			case 51:
				getMailScreen().paint(g);
				break;
			case 52:
				getMasterPanel().paintList(g);
				break;
			case 59:
				getAuctionScreen().paintTabMenu(g);
				break;
			case 60:
				getAuctionScreen().paintShelf(g);
				break;
			case 61:
				getAuctionScreen().paintCategoryMenu(g);
				break;
			case 62:
				getAuctionScreen().paintAuction(g);
				break;
			case 63:
				getMasterPanel().paintHelp(g);
				break;
			case 64:
				getMasterPanel().paintHelpText(g);
				break;
			case 65:
				getTeamScreen().render(g);
				break;
			case 68:
				getScreen68().paint(g);
				break;
			case 69:
				getScreen69().paint(g);
				break;
			case 71:
				getScreen71().paint(g);
				break;
			case 75:
				getGuildScreen().paint(g);
				break;
			case 76:
				if (storagePanel != null) {
					storagePanel.paint(g);
				}
				break;
			case 78:
				if (autoBattle != null) {
					autoBattle.paint(g);
				}
				break;
			case 79:
				getMallScreen().paint(g);
				break;
			default:
				break;
		}
	}

	// ---------------------------------------------------------------- input

	/**
	 * A key, from the device or replayed by a screen: the open dialog takes it first, then the
	 * menu, then the screen of the current state. A direction key is also kept as held.
	 */
	public final void keyPressed(int rawKey) {
		int key = KeyMapper.toGameKey(rawKey);
		synchronized (lock) {
			if (key <= -1 && key >= -4) {
				moveDirection = key;
			}
			try {
				if (dialog.isVisible()) {
					dialog.handleKey(key);
				} else if (choiceMenu.isActive()) {
					choiceMenu.handleKey(key);
				} else {
					keyState(key);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	protected final void keyReleased(int rawKey) {
		synchronized (lock) {
			moveDirection = Integer.MAX_VALUE;
		}
	}

	private void keyState(int key) {
		switch (state) {
			case 2:
				menuScreen.handleMainMenuKey(key);
				break;
			case 4:
				menuScreen.handleServerListKey(key);
				break;
			case 5:
				menuScreen.handleCharacterKey(key);
				break;
			case 6:
				menuScreen.handleCreateKey(key);
				break;
			case 8:
				menuScreen.scrollHelpList(key);
				break;
			case 9:
				menuScreen.handleLoginKey(key);
				break;
			case 30:
			case 39:
				if (scene != null) {
					scene.onKeyPressed(key);
				}
				break;
			case 31:
				if (lootBag != null) {
					lootBag.keyPressed(key);
				}
				break;
			case 32:
				if (attributeScreen != null) {
					attributeScreen.keyPressed(key);
				}
				break;
			case 33:
				getSkillScreen().keyPressed(key);
				break;
			case 34:
				if (inventoryScreen != null) {
					inventoryScreen.onSoftKey(key);
				}
				break;
			case 35:
				getShortcutScreen().handleKey(key);
				break;
			case 37:
			case 48:
				getEquipPanel().onCommand(key);
				break;
			case 38:
				chatPanel.handleKeyCommand(key);
				break;
			case 42:
				getTeamPanel().keyPressed(key);
				break;
			case 43:
			case 44:
				getItemList().keyPressed(key);
				break;
			case 45:
				if (friendPickMode.active) {
					getFriendList().handlePickKey(key);
				} else {
					getFriendList().handleKey(key);
				}
				break;
			case 46:
				getTradeScreen().onTradeAction(key);
				break;
			case 47:
				if (playerList != null) {
					playerList.handleKeyPress(key);
				}
				break;
			case 49:
				getMapTravelScreen().keyPressed(key);
				break;
			case 50:
				getTradeScreen().onBagAction(key);
				break;
			case 51:
				getMailScreen().keyPressed(key);
				break;
			case 52:
				getMasterPanel().keyList(key);
				break;
			case 59:
				getAuctionScreen().handleTabKey(key);
				break;
			case 60:
				getAuctionScreen().handleShelfKey(key);
				break;
			case 61:
				getAuctionScreen().handleCategoryKey(key);
				break;
			case 62:
				getAuctionScreen().handleKey(key);
				break;
			case 63:
				getMasterPanel().keyHelp(key);
				break;
			case 64:
				getMasterPanel().keyHelpText(key);
				break;
			case 65:
				getTeamScreen().handleKey(key);
				break;
			case 68:
				getScreen68().keyPressed(key);
				break;
			case 69:
				getScreen69().keyPressed(key);
				break;
			case 71:
				getScreen71().keyPressed(key);
				break;
			case 75:
				getGuildScreen().onKey(key);
				break;
			case 76:
				if (storagePanel != null) {
					storagePanel.keyPressed(key);
				}
				break;
			case 78:
				if (autoBattle != null) {
					autoBattle.keyPressed(key);
				}
				break;
			case 79:
				getMallScreen().keyPressed(key);
				break;
			default:
				break;
		}
	}

	/** A tap: dialog, then menu, then the screen of the current state. */
	protected final void pointerPressed(int x, int y) {
		synchronized (lock) {
			try {
				if (dialog.isVisible()) {
					dialog.handlePointer(x, y);
				} else if (choiceMenu.isActive()) {
					choiceMenu.handlePointer(x, y);
				} else {
					pointerState(x, y);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	private void pointerState(int x, int y) {
		switch (state) {
			case 2:
				menuScreen.handleMenuPointer(x, y);
				break;
			case 4:
				menuScreen.handleServerPointer(x, y);
				break;
			case 5:
				menuScreen.handleCharacterPointer(x, y);
				break;
			case 6:
				menuScreen.handleCreatePointer(x, y);
				break;
			case 9:
				menuScreen.handleLoginPointer(x, y);
				break;
			case 30:
			case 39:
				if (scene != null) {
					scene.onPointerPressed(x, y);
				}
				break;
			case 31:
				if (lootBag != null) {
					lootBag.pointerPressed(x, y);
				}
				break;
			case 32:
				if (attributeScreen != null) {
					attributeScreen.pointerPressed(x, y);
				}
				break;
			case 33:
				getSkillScreen().pointerPressed(x, y);
				break;
			case 34:
				if (inventoryScreen != null) {
					inventoryScreen.onPointerPressed(x, y);
				}
				break;
			case 35:
				getShortcutScreen().handlePointer(x, y);
				break;
			case 37:
			case 48:
				getEquipPanel().onPointer(x, y);
				break;
			case 38:
				chatPanel.handlePointerPressed(x, y);
				break;
			case 42:
				getTeamPanel().pointerPressed(x, y);
				break;
			case 43:
			case 44:
				getItemList().pointerPressed(x, y);
				break;
			case 45:
				if (friendPickMode.active) {
					getFriendList().handlePickPointer(x, y);
				} else {
					getFriendList().routePointer(x, y);
				}
				break;
			case 46:
				getTradeScreen().onTapTrade(x, y);
				break;
			case 47:
				if (playerList != null) {
					playerList.handlePointerPress(x, y);
				}
				break;
			case 49:
				getMapTravelScreen().pointerPressed(x, y);
				break;
			case 50:
				getTradeScreen().onTapBag(x, y);
				break;
			case 51:
				getMailScreen().pointerPressed(x, y);
				break;
			case 52:
				getMasterPanel().pointerList(x, y);
				break;
			case 59:
				getAuctionScreen().handleTabPointer(x, y);
				break;
			case 60:
				getAuctionScreen().handleShelfPointer(x, y);
				break;
			case 61:
				getAuctionScreen().handleCategoryPointer(x, y);
				break;
			case 62:
				getAuctionScreen().handlePointer(x, y);
				break;
			case 63:
				getMasterPanel().pointerHelp(x, y);
				break;
			case 65:
				getTeamScreen().handlePointer(x, y);
				break;
			case 68:
				getScreen68().pointerPressed(x, y);
				break;
			case 69:
				getScreen69().pointerPressed(x, y);
				break;
			case 71:
				getScreen71().pointerPressed(x, y);
				break;
			case 75:
				getGuildScreen().onPointerPressed(x, y);
				break;
			case 76:
				if (storagePanel != null) {
					storagePanel.pointerPressed(x, y);
				}
				break;
			case 78:
				if (autoBattle != null) {
					autoBattle.pointerPressed(x, y);
				}
				break;
			case 79:
				getMallScreen().pointerPressed(x, y);
				break;
			default:
				break;
		}
	}
}
