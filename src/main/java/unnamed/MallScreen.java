/*
 * Shows the mall menu under the server's welcome text and hands the chosen entry's index to the
 * scene's onMallChoice. The constructor fixes the entry list once from the client's channel. paint
 * lays out the welcome text, then one row per entry, recording each row's touch rectangle in the
 * shared game.touchRects when none are recorded. keyPressed and pointerPressed move the selection
 * over those same rows, and -7 leaves for the map state (30).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.spacetime.control.GameControl;

/**
 * The mall (state 79): the welcome text the server sent (scene.mallWelcome) above the mall's entries.
 * An entry runs ActionController.onMallChoice with its index; channel 1019 has three entries, the
 * others five.
 */
public final class MallScreen {

	private GameControl game = GameControl.getInstance();
	private final String[] entries;
	private int selected = 0;

	public MallScreen() {
		if(this.game.client.getChannel() == 1019) {
			this.entries = new String[]{
				"(1) Tài khoản nạp tiền", "(2) 余额查询", "(3) Props siêu thị"
			};
		} else {
			this.entries = new String[]{
				"(1) Nạp tiền cho người khác", "(2) Tài khoản này nạp tiền", "(3) Props siêu thị",
				"(4) Thời gian thực trao đổi tỷ lệ", "(5) Nạp tiền Trợ giúp"
			};
		}
	}

	public final void paint(Graphics g) {
		int width = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, width, GameControl.screenHeight());
		Painter.drawTitle(this.game.client.getChannel() == 1019 ? "Diện tích điểm" : "Thương thành", 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int listHeight = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, width, listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		y += 5;
		// The welcome text takes what the entries leave free.
		int textHeight = listHeight - 10 - Layout.lineHeight * this.entries.length;
		// Text that does not fit in textHeight is left to drawWrappedText; with no room left, the
		// text is skipped.
		if(this.game.scene != null && this.game.scene.mallWelcome != null && textHeight > 0) {
			g.setColor(0);
			Painter.drawWrappedText(this.game.scene.mallWelcome, 8, y, width - 16, textHeight, g);
		}

		// textHeight turns negative when the entries alone fill the frame, so it is clamped to 0
		// and the entries start right below the frame's top margin; e.g. listHeight 100,
		// lineHeight 14 and five entries leave 100 - 10 - 70 = 20 px for the text.
		y += Math.max(textHeight, 0);
		boolean recordRegions = false;
		// Rectangles are recorded only while none exist; -7 clears them through clearTouchAreas so
		// the next screen records its own.
		if(this.game.touchRects == null && GameControl.touchScreen) {
			this.game.touchRects = new int[this.entries.length][4];
			recordRegions = true;
		}

		for(int row = 0; row < this.entries.length; ++row) {
			if(row == this.selected) {
				Painter.drawHighlight(21, y, width - 30, Layout.lineHeight - 2, g);
				Painter.drawCursor(6, y + 3, g);
			}

			g.setColor(6099336);
			g.drawString(this.entries[row], 22, y, 20);
			if(recordRegions) {
				this.game.touchRects[row][0] = 21;
				this.game.touchRects[row][1] = y;
				this.game.touchRects[row][2] = width - 30;
				this.game.touchRects[row][3] = Layout.lineHeight - 2;
			}

			y += Layout.lineHeight;
		}

		Painter.drawSoftKeys("Chọn", "Quay trở lại", g);
		if(GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	public final void keyPressed(int key) {
		if(GameControl.waiting) {
			return;
		}

		switch(key) {
		case -1:
			// Adding entries.length keeps the left operand non-negative, so from 0 with five
			// entries the selection wraps to (0 + 5 - 1) % 5 = 4.
			this.selected = (this.selected + this.entries.length - 1) % this.entries.length;
			return;
		case -2:
			this.selected = (this.selected + 1) % this.entries.length;
			return;
		case -5:
		case -6:
			this.game.scene.onMallChoice(this.selected);
			return;
		case -7:
			this.game.setState((byte)30);
			this.game.clearTouchAreas();
			return;
		default:
			// '1'.. picks the entry of that number at once.
			if(key >= 49 && key < 49 + this.entries.length) {
				// Key 49 is '1', so key 51 picks index 2.
				this.selected = key - 49;
				this.game.scene.onMallChoice(this.selected);
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		if(GameControl.waiting || this.game.touchRects == null) {
			return;
		}

		// Tapping an entry selects it; tapping the selected one runs it.
		for(int row = 0; row < this.game.touchRects.length; ++row) {
			if(Painter.hitTest(x, y, this.game.touchRects[row][0], this.game.touchRects[row][1], this.game.touchRects[row][2], this.game.touchRects[row][3])) {
				// A row's index in touchRects is its entry index, because every entry is drawn and
				// recorded without scrolling.
				if(row == this.selected) {
					this.keyPressed(-5);
				} else {
					this.selected = row;
				}
				return;
			}
		}
	}
}
