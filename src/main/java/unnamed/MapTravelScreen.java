package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * The finder (state 49): a list of NPCs (20203), maps (20206) or monster spots (20204).
 * -5/-6 goes to the selected entry: an NPC or a monster spot by walking (10202, answered by the
 * scene's 20202), a map through the time gate (10207, answered by 20207); '#' teleports there with
 * a scroll (11019, answered by 21019). Both travel answers end in finishTravel.
 */
public final class MapTravelScreen {

	/**
	 * List kinds, the same numbers as the finder menu entries (ActionController.openFinderList).
	 */
	private static final byte KIND_NPC = 0;
	private static final byte KIND_MAP = 1;
	private static final byte KIND_MONSTER = 2;

	private GameControl game = GameControl.getInstance();
	private byte kind = -1;
	private String[] names;
	private short[] mapIds;
	private byte[] ys;
	private byte[] xs;
	private int selected = 0;
	private int scrollOffset = 0;
	private int visibleRows = -1;

	/**
	 * Leaves the finder after a travel answer: back to the map when the finder is still shown,
	 * and the finder is dropped.
	 */
	public static void finishTravel() {
		GameControl game = GameControl.getInstance();
		if (game.getState() == 49) {
			game.setState((byte) 30);
		}
		game.mapTravelScreen = null;
	}

	public void paint(Graphics g) {
		int w = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, w, GameControl.screenHeight());
		Painter.drawTitle(this.kind == KIND_MAP ? "Bản đồ" : (this.kind == KIND_MONSTER ? "Tìm quái" : "Tìm NPC"), 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int h = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, w, h, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		y += 5;
		if (this.names != null && this.names.length == 0) {
			g.setColor(592137);
			g.drawString("Danh sách trống.", w >> 1, y, Graphics.TOP | Graphics.HCENTER);
		} else if (this.names != null) {
			// One row at the bottom is kept for the teleport hint.
			if (this.visibleRows == -1) {
				this.visibleRows = (h - 10) / Layout.lineHeight - 1;
			}
			boolean record = false;
			if (this.game.touchRects == null && GameControl.touchScreen) {
				this.game.touchRects = new int[this.visibleRows][4];
				record = true;
			}
			int first = this.selected - this.scrollOffset;
			if (first < 0) {
				first = 0;
			}
			for (int row = first; row < first + this.visibleRows && row < this.names.length; ++row) {
				if (row == this.selected) {
					Painter.drawHighlight(21, y, w - 30, Layout.lineHeight - 2, g);
					Painter.drawCursor(6, y + 3, g);
				}
				g.setColor(592137);
				Painter.drawClippedText(this.names[row], 22, y, w - 40, g);
				if (record) {
					this.game.touchRects[row - first][0] = 21;
					this.game.touchRects[row - first][1] = y;
					this.game.touchRects[row - first][2] = w - 30;
					this.game.touchRects[row - first][3] = Layout.lineHeight - 2;
				}
				y += Layout.lineHeight;
			}
			if (this.names.length > this.visibleRows) {
				Painter.drawScrollBar(w - 8, ImageCache.titleBlank.getHeight() + 8, 7, h - 16 - Layout.lineHeight, this.selected, this.names.length, g);
			}
			g.setColor(592137);
			g.drawString("#: Dịch chuyển", 22, ImageCache.titleBlank.getHeight() + h - Layout.lineHeight - 3, Graphics.TOP | Graphics.LEFT);
		}
		Painter.drawSoftKeys(this.names != null && this.names.length > 0 ? "Đi" : null, "Quay trở lại", g);
		if (this.names == null || GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	public void keyPressed(int key) {
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
		case -7:
			this.game.setState((byte) 30);
			this.game.mapTravelScreen = null;
			return;
		case -6:
		case -5:
			if (this.names != null && this.selected < this.names.length) {
				this.go();
			}
			return;
		case Canvas.KEY_POUND:
			if (this.names != null && this.selected < this.names.length) {
				this.teleport();
			}
			return;
		case -1:
			if (this.selected > 0) {
				--this.selected;
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
				}
			}
			return;
		case -2:
			if (this.names != null && this.selected < this.names.length - 1) {
				++this.selected;
				if (this.scrollOffset < this.visibleRows - 1) {
					++this.scrollOffset;
				}
			}
			return;
		default:
			return;
		}
	}

	public void pointerPressed(int x, int y) {
		if (GameControl.waiting || this.game.touchRects == null || this.names == null) {
			return;
		}
		for (int slot = 0; slot < this.game.touchRects.length; ++slot) {
			if (Painter.hitTest(x, y, this.game.touchRects[slot][0], this.game.touchRects[slot][1], this.game.touchRects[slot][2], this.game.touchRects[slot][3])) {
				if (slot == this.scrollOffset) {
					this.keyPressed(-5);
					return;
				}
				int steps = slot - this.scrollOffset;
				for (int i = 0; i < Math.abs(steps); ++i) {
					this.keyPressed(steps < 0 ? -1 : -2);
				}
				return;
			}
		}
	}

	/**
	 * A map is reached through the time gate (10207: s map id); an NPC or a monster spot by a
	 * walk the server routes (10202 through the scene), after which the finder closes.
	 */
	private void go() {
		if (this.kind == KIND_MAP) {
			Packet packet = PacketFactory.create(10207);
			packet.writeShort(this.mapIds[this.selected]);
			this.game.client.send(packet);
			GameControl.waiting = true;
			return;
		}
		this.game.scene.requestRoute(this.mapIds[this.selected], this.ys[this.selected], this.xs[this.selected]);
		this.game.setState((byte) 30);
		this.game.mapTravelScreen = null;
	}

	/**
	 * Scroll teleport. 11019: b kind (0 NPC, 1 map, 2 monster spot), s map id, b y, b x.
	 */
	private void teleport() {
		Packet packet = PacketFactory.create(11019);
		packet.writeByte(this.kind);
		packet.writeShort(this.mapIds[this.selected]);
		packet.writeByte(this.ys[this.selected]);
		packet.writeByte(this.xs[this.selected]);
		this.game.client.send(packet);
		GameControl.waiting = true;
	}

	/**
	 * The one reader of the three lists (20203, 20204, 20206). y and x are in the order 10202
	 * sends them; a map entry sends 0 for both.
	 * b n, n × (str name, s map id, b y, b x).
	 */
	private void readEntries(Packet packet, byte kind) {
		int count = packet.readByte() & 255;
		this.kind = kind;
		this.names = new String[count];
		this.mapIds = new short[count];
		this.ys = new byte[count];
		this.xs = new byte[count];
		for (int i = 0; i < count; ++i) {
			this.names[i] = packet.readString();
			this.mapIds[i] = packet.readShort();
			this.ys[i] = packet.readByte();
			this.xs[i] = packet.readByte();
		}
		this.selected = 0;
		this.scrollOffset = 0;
		GameControl.waiting = false;
	}

	/**
	 * NPC list: 20203, or the scene's cached copy replayed with code 0. A list from the server is
	 * kept in the scene's cache. Layout: readEntries.
	 */
	public void readNpcList(Packet packet) {
		if (packet.getType() != 0) {
			this.game.scene.cachedNpcList = packet.toByteArray();
		}
		this.readEntries(packet, KIND_NPC);
	}

	/**
	 * Monster-spot list: 20204, or the scene's cached copy replayed with code 0. Layout:
	 * readEntries.
	 */
	public void readMonsterSpots(Packet packet) {
		if (packet.getType() != 0) {
			this.game.scene.cachedMonsterList = packet.toByteArray();
		}
		this.readEntries(packet, KIND_MONSTER);
	}

	/**
	 * Reply to 10206, the map list. Layout: readEntries.
	 */
	public void handle20206(Packet packet) {
		this.readEntries(packet, KIND_MAP);
	}

	/**
	 * Nothing shows what 20122 carries; it only releases a pending request.
	 */
	public void handle20122(Packet packet) {
		GameControl.waiting = false;
	}
}
