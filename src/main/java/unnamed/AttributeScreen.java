package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * The character's attributes (state 32). Rows marked raisable take free points: -5 adds one to the
 * selected row, '*' takes back every point not yet sent, -6 asks for confirmation (dialog 44),
 * whose OK calls submit().
 */
public final class AttributeScreen {

	private GameControl game = GameControl.getInstance();
	private String[] names;
	private int[] values;
	private boolean[] raisable;
	/**
	 * Points added to each row and not yet sent.
	 */
	private byte[] added;
	private int points;
	private int selected = 0;
	private int scrollOffset = 0;
	private int visibleRows = -1;

	public AttributeScreen() {
	}

	public void paint(Graphics g) {
		int w = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, w, GameControl.screenHeight());
		Painter.drawTitle("Thuộc tính", 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int h = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, w, h, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		if (this.names != null) {
			y += 5;
			g.setColor(592137);
			g.drawString("Điểm còn lại: " + (this.points - this.pendingPoints()), 22, y, Graphics.TOP | Graphics.LEFT);
			y += Layout.lineHeight;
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
				g.drawString(this.names[row], 22, y, Graphics.TOP | Graphics.LEFT);
				String value = String.valueOf(this.values[row]);
				if (this.added[row] > 0) {
					value = value + "+" + this.added[row];
				}
				g.drawString(value, w - 12, y, Graphics.TOP | Graphics.RIGHT);
				if (record) {
					this.game.touchRects[row - first][0] = 21;
					this.game.touchRects[row - first][1] = y;
					this.game.touchRects[row - first][2] = w - 30;
					this.game.touchRects[row - first][3] = Layout.lineHeight - 2;
				}
				y += Layout.lineHeight;
			}
		}
		Painter.drawSoftKeys(this.pendingPoints() > 0 ? "Xác định" : null, "Quay trở lại", g);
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
			this.game.attributeScreen = null;
			return;
		case -6:
			if (this.pendingPoints() > 0) {
				this.game.dialog.show(null, "Xác nhận phân phối " + this.pendingPoints() + " điểm?", (byte) 44);
			}
			return;
		case -5:
			// A point goes only to a raisable row, and only while free points are left.
			if (this.names != null && this.raisable[this.selected] && this.pendingPoints() < this.points && this.added[this.selected] < 127) {
				++this.added[this.selected];
			}
			return;
		case Canvas.KEY_STAR:
			if (this.added != null) {
				this.added = new byte[this.added.length];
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
				// A tap on another row moves there; a tap on the selected row adds a point.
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
	 * Dialog 44 confirmed: sends the added points, one byte per row in row order.
	 * 10408: b n, n × b points added to that row.
	 */
	public void submit() {
		if (this.added == null || this.pendingPoints() == 0) {
			return;
		}
		Packet packet = PacketFactory.create(10408);
		packet.writeByte((byte) this.added.length);
		for (int i = 0; i < this.added.length; ++i) {
			packet.writeByte(this.added[i]);
		}
		this.game.client.send(packet);
		GameControl.waiting = true;
	}

	/**
	 * Reply to 10407, the attribute list.
	 * 20407: b n, n × (str name, i value, z raisable), s free points.
	 */
	public void handle20407(Packet packet) {
		int count = packet.readByte() & 255;
		this.names = new String[count];
		this.values = new int[count];
		this.raisable = new boolean[count];
		this.added = new byte[count];
		for (int i = 0; i < count; ++i) {
			this.names[i] = packet.readString();
			this.values[i] = packet.readInt();
			this.raisable[i] = packet.readBoolean();
		}
		this.points = packet.readShort();
		if (this.selected >= count) {
			this.selected = 0;
			this.scrollOffset = 0;
		}
		GameControl.waiting = false;
	}

	/**
	 * Reply to 10408. On success the attribute list is asked for again.
	 * 20408: z ok, str text.
	 */
	public void handle20408(Packet packet) {
		boolean ok = packet.readBoolean();
		String text = packet.readString();
		GameControl.waiting = false;
		if (ok) {
			this.game.dialog.show(null, text, (byte) 19);
			Packet request = PacketFactory.create(10407);
			this.game.client.send(request);
			GameControl.waiting = true;
		} else {
			this.added = new byte[this.added == null ? 0 : this.added.length];
			this.game.dialog.show(null, text, (byte) 11);
		}
	}

	private int pendingPoints() {
		int sum = 0;
		for (int i = 0; this.added != null && i < this.added.length; ++i) {
			sum += this.added[i];
		}
		return sum;
	}
}
