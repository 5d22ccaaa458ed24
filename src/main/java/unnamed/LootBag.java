package unnamed;

import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * The loot bag: target is the creature carrying the bag the player stands on or walks to (set by
 * GameMap and the scene). Opening it (10705, state 31) lists its contents in a window over the map;
 * -5/-6 takes the selected item (10704).
 */
public final class LootBag {

	public Creature target;
	private GameControl game = GameControl.getInstance();
	private long[] ids;
	private String[] names;
	private byte[] counts;
	private int selected = 0;
	private int scrollOffset = 0;
	private int visibleRows = -1;

	public void paint(Graphics g) {
		int w = GameControl.screenWidth() - GameControl.screenWidth() / 6;
		int x = (GameControl.screenWidth() - w) >> 1;
		int h = GameControl.screenHeight() >> 1;
		int top = (GameControl.screenHeight() - h) >> 1;
		Painter.drawFrame(x, top, w, h, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		g.setColor(592137);
		g.drawString("Túi đồ", GameControl.screenWidth() >> 1, top + 4, Graphics.TOP | Graphics.HCENTER);
		int y = top + 4 + Layout.lineHeight;
		if (this.names != null) {
			if (this.visibleRows == -1) {
				this.visibleRows = (h - 8) / Layout.lineHeight - 1;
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
					Painter.drawHighlight(x + 15, y, w - 24, Layout.lineHeight - 2, g);
					Painter.drawCursor(x + 2, y + 3, g);
				}
				g.setColor(592137);
				Painter.drawClippedText(this.names[row], x + 16, y, w - 60, g);
				g.drawString("x" + this.counts[row], x + w - 8, y, Graphics.TOP | Graphics.RIGHT);
				if (record) {
					this.game.touchRects[row - first][0] = x + 15;
					this.game.touchRects[row - first][1] = y;
					this.game.touchRects[row - first][2] = w - 24;
					this.game.touchRects[row - first][3] = Layout.lineHeight - 2;
				}
				y += Layout.lineHeight;
			}
		}
		Painter.drawSoftKeys(this.names != null && this.names.length > 0 ? "Nhặt" : null, "Quay trở lại", g);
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
			this.close();
			return;
		case -6:
		case -5:
			// 10704: s bag id, l item id.
			if (this.names != null && this.selected < this.names.length && this.target != null && this.target.lootDrop != null) {
				Packet packet = PacketFactory.create(10704);
				packet.writeShort(this.target.lootDrop.id);
				packet.writeLong(this.ids[this.selected]);
				this.game.client.send(packet);
				GameControl.waiting = true;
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

	private void close() {
		this.names = null;
		this.ids = null;
		this.counts = null;
		if (this.game.getState() == 31) {
			this.game.setState((byte) 30);
		}
	}

	/**
	 * Reply to 10705: the bag's contents. An empty bag shows a note and the window closes.
	 * 20705: b n, n × (l item id, str name, b count).
	 */
	public void handle20705(Packet packet) {
		int count = packet.readByte() & 255;
		this.ids = new long[count];
		this.names = new String[count];
		this.counts = new byte[count];
		for (int i = 0; i < count; ++i) {
			this.ids[i] = packet.readLong();
			this.names[i] = packet.readString();
			this.counts[i] = packet.readByte();
		}
		this.selected = 0;
		this.scrollOffset = 0;
		GameControl.waiting = false;
		if (count == 0) {
			this.close();
			this.game.dialog.show(null, "Túi đồ trống.", (byte) 19);
		}
	}

	/**
	 * Reply to 10704 (auto false: one item taken in the window) and 10707 (auto true: automatic
	 * pick-up on the map, reported in the scene's message line). A taken item leaves the window's
	 * list; the window closes when the list is empty.
	 * 20704 / 20707: z ok, l item id, str text.
	 */
	public void handle20704(Packet packet, boolean auto) {
		boolean ok = packet.readBoolean();
		long id = packet.readLong();
		String text = packet.readString();
		GameControl.waiting = false;
		if (ok && this.ids != null) {
			for (int i = 0; i < this.ids.length; ++i) {
				if (this.ids[i] == id) {
					this.remove(i);
					break;
				}
			}
		}
		if (auto) {
			if (text != null && text.length() > 0) {
				this.game.scene.setMessage(text);
			}
			return;
		}
		if (text != null && text.length() > 0) {
			this.game.dialog.show(null, text, (byte) (ok ? 19 : 11));
		}
		if (this.names != null && this.names.length == 0) {
			this.close();
		}
	}

	/**
	 * Nothing shows what 20708 carries; it only releases a pending request.
	 */
	public void handle20708(Packet packet) {
		GameControl.waiting = false;
	}

	/**
	 * Nothing shows what 20714 carries; it only releases a pending request.
	 */
	public void handle20714(Packet packet) {
		GameControl.waiting = false;
	}

	private void remove(int index) {
		int size = this.ids.length - 1;
		long[] ids = new long[size];
		String[] names = new String[size];
		byte[] counts = new byte[size];
		System.arraycopy(this.ids, 0, ids, 0, index);
		System.arraycopy(this.ids, index + 1, ids, index, size - index);
		System.arraycopy(this.names, 0, names, 0, index);
		System.arraycopy(this.names, index + 1, names, index, size - index);
		System.arraycopy(this.counts, 0, counts, 0, index);
		System.arraycopy(this.counts, index + 1, counts, index, size - index);
		this.ids = ids;
		this.names = names;
		this.counts = counts;
		if (this.selected >= size) {
			this.selected = size > 0 ? size - 1 : 0;
			this.scrollOffset = 0;
		}
	}
}
