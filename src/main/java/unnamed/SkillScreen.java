/*
 * The server fills the skill list with 20409, and paint draws a scrolling window of it with the
 * free points above and the selected skill's description in the last three rows. learn sends the
 * raise request and sets GameControl.waiting, which blocks key and touch input until a reply
 * handler clears it. On a successful raise, handle20410 updates the level and the points locally,
 * while a successful re-learn asks for the whole list again. The touch rectangles in
 * game.touchRects are recorded on the first touch-screen paint after they are cleared, and
 * pointerPressed reads them back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Skill training (state 33). mode 0 lists the practice skills (10409 / 20409), mode 2 the couple
 * skills (11032 / 21032). -5 raises the selected skill by one level with a free point, -6 opens
 * the skill menu (ChoiceMenu type 1: shortcut setup, re-learn all skills).
 */
public final class SkillScreen {

	private GameControl game = GameControl.getInstance();
	private int mode;
	private byte[] ids;
	private String[] names;
	private byte[] levels;
	private byte[] maxLevels;
	private String[] descriptions;
	private int points;
	/**
	 * Index into the parallel arrays below.
	 */
	private int selected = 0;
	/**
	 * Position of the selected row inside the visible window, so the first drawn row is selected
	 * minus scrollOffset.
	 */
	private int scrollOffset = 0;
	/**
	 * -1 until the first paint with a list computes it.
	 */
	private int visibleRows = -1;

	public SkillScreen(int mode) {
		this.mode = mode;
	}

	public void paint(Graphics g) {
		int w = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, w, GameControl.screenHeight());
		Painter.drawTitle("Kỹ năng", 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int h = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, w, h, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		if (this.names != null) {
			y += 5;
			g.setColor(592137);
			g.drawString("Điểm kỹ năng: " + this.points, 22, y, Graphics.TOP | Graphics.LEFT);
			y += Layout.lineHeight;
			// Three rows at the bottom are kept for the selected skill's description.
			if (this.visibleRows == -1) {
				// The four rows taken off are the points line and three description rows; for
				// example, h 200 and lineHeight 20 give 190 / 20 - 4 = 5 rows.
				this.visibleRows = (h - 10) / Layout.lineHeight - 4;
			}
			boolean record = false;
			// Rectangles are recorded once, indexed by window slot (row - first); slots past the
			// end of a short list stay all zero.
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
				Painter.drawClippedText(this.names[row], 22, y, w * 3 / 5 - 22, g);
				g.drawString(this.levels[row] + "/" + this.maxLevels[row], w - 12, y, Graphics.TOP | Graphics.RIGHT);
				if (record) {
					this.game.touchRects[row - first][0] = 21;
					this.game.touchRects[row - first][1] = y;
					this.game.touchRects[row - first][2] = w - 30;
					this.game.touchRects[row - first][3] = Layout.lineHeight - 2;
				}
				y += Layout.lineHeight;
			}
			if (this.names.length > this.visibleRows) {
				// The bar's height leaves out the three description rows.
				Painter.drawScrollBar(w - 8, ImageCache.titleBlank.getHeight() + 8, 7, h - 16 - Layout.lineHeight * 3, this.selected, this.names.length, g);
			}
			if (this.selected < this.descriptions.length && this.descriptions[this.selected] != null) {
				int top = ImageCache.titleBlank.getHeight() + h - Layout.lineHeight * 3 - 5;
				g.setColor(592137);
				Painter.drawWrappedText(this.descriptions[this.selected], 10, top, w - 20, Layout.lineHeight * 3, g);
			}
		}
		Painter.drawSoftKeys("Menu", "Quay trở lại", g);
		if (this.names == null || GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	public void keyPressed(int key) {
		// Blocking input while waiting keeps selected unchanged until handle20410 applies the
		// level to it.
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
		case -7:
			this.game.setState((byte) 30);
			// Dropping the screen means the next visit builds a fresh one and starts with an empty
			// list.
			this.game.skillScreen = null;
			return;
		case -6:
			this.game.choiceMenu.open(new String[]{"(1) Thiết lập phím tắt", "(2) Tái canh tác kỹ năng"}, (byte) 1, true, true);
			return;
		case -5:
			this.learn();
			return;
		case -1:
			if (this.selected > 0) {
				--this.selected;
				// Once the offset reaches 0, the selection stays at the top of the window and the
				// window scrolls up with it.
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
				}
			}
			return;
		case -2:
			if (this.names != null && this.selected < this.names.length - 1) {
				++this.selected;
				// The offset stops at visibleRows - 1; for example, with 5 rows, selected 4 and
				// offset 4, a down press gives selected 5, offset 4 and first row 1.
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
				// Tapping the selected row raises it. Any other slot moves the selection there one
				// key press at a time; for example, slot 1 with offset 3 sends -1 twice.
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
	 * Raises the selected skill. 10410 (mode 2: 11033): b skill id.
	 */
	private void learn() {
		if (this.names == null || this.names.length == 0) {
			return;
		}
		// A skill at its maximum level is refused before the free points are checked, and neither
		// case sends a request.
		if (this.levels[this.selected] >= this.maxLevels[this.selected]) {
			this.game.dialog.show(null, "Kỹ năng đã đạt cấp cao nhất.", (byte) 19);
			return;
		}
		if (this.points <= 0) {
			this.game.dialog.show(null, "Không đủ điểm kỹ năng.", (byte) 19);
			return;
		}
		// Mode 2 sends the couple-skill code 11033, while every other mode sends 10410.
		Packet packet = PacketFactory.create(this.mode == 2 ? 11033 : 10410);
		packet.writeByte(this.ids[this.selected]);
		this.game.client.send(packet);
		GameControl.waiting = true;
	}

	/**
	 * Reply to 10409 (and 21032 for 11032): the skill list.
	 * 20409: s free points, b n, n × (b id, str name, b level, b max level, str description).
	 */
	public void handle20409(Packet packet) {
		this.points = packet.readShort();
		// The mask reads the count as 0 to 255 rather than as a signed byte.
		int count = packet.readByte() & 255;
		this.ids = new byte[count];
		this.names = new String[count];
		this.levels = new byte[count];
		this.maxLevels = new byte[count];
		this.descriptions = new String[count];
		for (int i = 0; i < count; ++i) {
			this.ids[i] = packet.readByte();
			this.names[i] = packet.readString();
			this.levels[i] = packet.readByte();
			this.maxLevels[i] = packet.readByte();
			this.descriptions[i] = packet.readString();
		}
		// The selection is kept when the list still reaches it, so a reload leaves the cursor in
		// place, and it goes back to the top only when the list is shorter.
		if (this.selected >= count) {
			this.selected = 0;
			this.scrollOffset = 0;
		}
		GameControl.waiting = false;
	}

	/**
	 * Reply to 10410 (and 21033 for 11033). On success the selected skill goes up one level for
	 * one point.
	 * 20410: z ok, str text.
	 */
	public void handle20410(Packet packet) {
		boolean ok = packet.readBoolean();
		String text = packet.readString();
		// The level is raised locally rather than by asking for the list again.
		if (ok && this.names != null && this.selected < this.names.length) {
			++this.levels[this.selected];
			--this.points;
		}
		GameControl.waiting = false;
		// Dialog type 19 is used on success and 11 on failure.
		this.game.dialog.show(null, text, (byte) (ok ? 19 : 11));
	}

	/**
	 * Reply to 10411 (re-learn all skills, dialog 12). On success the list is asked for again.
	 * 20411: z ok, str text.
	 */
	public void handle20411(Packet packet) {
		boolean ok = packet.readBoolean();
		String text = packet.readString();
		GameControl.waiting = false;
		this.game.dialog.show(null, text, (byte) (ok ? 19 : 11));
		if (ok) {
			// The request uses the list code of the current mode, and waiting is set again after
			// the dialog, so the overlay stays until 20409 arrives.
			Packet request = PacketFactory.create(this.mode == 2 ? 11032 : 10409);
			this.game.client.send(request);
			GameControl.waiting = true;
		}
	}
}
