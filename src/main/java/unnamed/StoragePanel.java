package unnamed;

import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Storage (mode 0, opened by a storage NPC) and the guild's storage and fund (mode 1), state 76.
 * The storage menu (ChoiceMenu type 35) deposits through the bag in mode 6 or asks for the stored
 * items (10723); -5/-6 on a stored item takes it out (10721). In mode 1 the guild menu (type 37)
 * leads to that storage menu, to the money menu (type 42: donate or lend an amount) and to item
 * donation (the bag in mode 7), and the guild fund is shown above the list.
 */
public final class StoragePanel {

	public GameControl game = GameControl.getInstance();
	private byte mode;
	private long[] ids;
	private String[] names;
	private byte[] counts;
	private int fund;
	private String fundText;
	private NumberInputDialog inputBox;
	private int selected = 0;
	private int scrollOffset = 0;
	private int visibleRows = -1;

	/**
	 * Mode 0 opens the storage menu at once. Mode 1 asks for the guild fund and shows the panel.
	 * 10477: no fields.
	 */
	public StoragePanel(byte mode) {
		this.mode = mode;
		if (mode == 1) {
			this.refresh();
			this.game.setState((byte) 76);
		} else {
			this.openStorageMenu();
		}
	}

	public NumberInputDialog getInputBox() {
		if (this.inputBox == null) {
			this.inputBox = new NumberInputDialog();
		}
		return this.inputBox;
	}

	/**
	 * Asks again for what the panel shows: the guild fund (10477) in mode 1, the stored items
	 * (10723) in mode 0.
	 */
	public void refresh() {
		Packet packet = PacketFactory.create(this.mode == 1 ? 10477 : 10723);
		this.game.client.send(packet);
		GameControl.waiting = true;
	}

	private void openStorageMenu() {
		this.game.choiceMenu.open(new String[]{"(1) Gửi đồ", "(2) Lấy đồ"}, (byte) 35, true, true);
	}

	public void paint(Graphics g) {
		int w = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, w, GameControl.screenHeight());
		Painter.drawTitle(this.mode == 1 ? "Guild" : "Kho", 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int h = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, w, h, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		y += 5;
		int rows = (h - 10) / Layout.lineHeight;
		if (this.mode == 1) {
			g.setColor(592137);
			g.drawString("Quỹ guild: " + this.fund, 22, y, Graphics.TOP | Graphics.LEFT);
			y += Layout.lineHeight;
			--rows;
			if (this.fundText != null && this.fundText.length() > 0) {
				Painter.drawClippedText(this.fundText, 22, y, w - 30, g);
				y += Layout.lineHeight;
				--rows;
			}
		}
		if (this.names != null && this.names.length == 0) {
			g.setColor(592137);
			g.drawString("Kho trống.", w >> 1, y, Graphics.TOP | Graphics.HCENTER);
		} else if (this.names != null) {
			if (this.visibleRows == -1) {
				this.visibleRows = rows;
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
				Painter.drawClippedText(this.names[row], 22, y, w - 70, g);
				g.drawString("x" + this.counts[row], w - 12, y, Graphics.TOP | Graphics.RIGHT);
				if (record) {
					this.game.touchRects[row - first][0] = 21;
					this.game.touchRects[row - first][1] = y;
					this.game.touchRects[row - first][2] = w - 30;
					this.game.touchRects[row - first][3] = Layout.lineHeight - 2;
				}
				y += Layout.lineHeight;
			}
			if (this.names.length > this.visibleRows) {
				Painter.drawScrollBar(w - 8, ImageCache.titleBlank.getHeight() + 8, 7, h - 16, this.selected, this.names.length, g);
			}
		}
		Painter.drawSoftKeys("Menu", "Quay trở lại", g);
		if (GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
		if (this.inputBox != null && this.inputBox.isVisible()) {
			this.inputBox.render(g);
		}
	}

	public void keyPressed(int key) {
		if (this.inputBox != null && this.inputBox.isVisible()) {
			this.inputBox.handleKey(key);
			return;
		}
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
		case -7:
			this.game.setState((byte) 30);
			this.game.storagePanel = null;
			return;
		case -6:
			if (this.mode == 1) {
				this.game.choiceMenu.open(new String[]{"(1) Kho guild", "(2) Quỹ guild", "(3) Quyên góp vật phẩm"}, (byte) 37, true, true);
			} else {
				this.openStorageMenu();
			}
			return;
		case -5:
			this.takeOut();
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
		if (this.inputBox != null && this.inputBox.isVisible()) {
			this.inputBox.handlePointer(x, y);
			return;
		}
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
	 * A stack asks for the count first (input mode 11, which calls submit); a single item goes
	 * out at once.
	 */
	private void takeOut() {
		if (this.names == null || this.selected >= this.names.length) {
			return;
		}
		if (this.counts[this.selected] > 1) {
			this.getInputBox().show("Xin vui lòng nhập số lượng", (byte) 11, false, 1);
		} else {
			this.sendTakeOut(1);
		}
	}

	/**
	 * 10721: l item id, b count.
	 */
	private void sendTakeOut(int count) {
		Packet packet = PacketFactory.create(10721);
		packet.writeLong(this.ids[this.selected]);
		packet.writeByte((byte) count);
		this.game.client.send(packet);
		GameControl.waiting = true;
	}

	/**
	 * Input mode 11: the count to take out of the selected stack.
	 */
	public void submit() {
		if (this.names == null || this.selected >= this.names.length) {
			return;
		}
		int count = Integer.parseInt(this.getInputBox().input.trim());
		if (count > this.counts[this.selected]) {
			this.game.dialog.show(null, "Số lượng vượt quá số đang có.", (byte) 19);
			return;
		}
		this.sendTakeOut(count);
	}

	/**
	 * Input modes 8 (which 0: donate an amount to the guild, 10478 with b 1, l amount; answered by
	 * the scene's 20478, which refreshes this panel) and 9 (which 1: lend an amount, 10482: i
	 * amount).
	 */
	public void sendFundAmount(int which, int amount) {
		Packet packet;
		if (which == 0) {
			packet = PacketFactory.create(10478);
			packet.writeByte((byte) 1);
			packet.writeLong(amount);
		} else {
			packet = PacketFactory.create(10482);
			packet.writeInt(amount);
		}
		this.game.client.send(packet);
		GameControl.waiting = true;
	}

	/**
	 * Input mode 12 has no opener in the files; nothing shows what the number chooses.
	 */
	public void selectOption(byte option) {
	}

	/**
	 * Dialog 41 is shown by no file; nothing shows what it confirms.
	 */
	public void submitSale() {
	}

	/**
	 * Guild menu (type 37): storage menu, money menu (type 42), item donation (bag in mode 7).
	 */
	public void onGuildMenuChoice(int index) {
		switch (index) {
		case 0:
			this.openStorageMenu();
			return;
		case 1:
			this.game.choiceMenu.open(new String[]{"(1) Quyên góp", "(2) Cho vay"}, (byte) 42, true, true);
			return;
		case 2:
			this.game.inventoryScreen = new InventoryScreen((byte) 7);
			this.game.setState((byte) 34);
			return;
		default:
			return;
		}
	}

	/**
	 * Menu type 43 has no opener in the files; nothing shows its entries.
	 */
	public void onFundSubChoice(int index) {
	}

	/**
	 * Menu type 44 has no opener in the files; nothing shows its entries.
	 */
	public void onFundExtraChoice(int index) {
	}

	/**
	 * The one reader of the stored items (20719 and 20723). Shows the panel.
	 * b n, n × (l item id, str name, b count).
	 */
	private void readItems(Packet packet) {
		int count = packet.readByte() & 255;
		this.ids = new long[count];
		this.names = new String[count];
		this.counts = new byte[count];
		for (int i = 0; i < count; ++i) {
			this.ids[i] = packet.readLong();
			this.names[i] = packet.readString();
			this.counts[i] = packet.readByte();
		}
		if (this.selected >= count) {
			this.selected = 0;
			this.scrollOffset = 0;
		}
		GameControl.waiting = false;
		this.game.setState((byte) 76);
	}

	/**
	 * Reply to 10719 (back from the deposit bag). Layout: readItems.
	 */
	public void handle20719(Packet packet) {
		this.readItems(packet);
	}

	/**
	 * Reply to 10723 (storage menu "take out"). Layout: readItems.
	 */
	public void handle20723(Packet packet) {
		this.readItems(packet);
	}

	/**
	 * Reply to 10720 (deposit from the bag in mode 6). On success the bag is loaded again.
	 * 20720: z ok, str text.
	 */
	public void handle20720(Packet packet) {
		boolean ok = packet.readBoolean();
		String text = packet.readString();
		GameControl.waiting = false;
		this.game.dialog.show(null, text, (byte) (ok ? 19 : 11));
		if (ok && this.game.getState() == 34) {
			this.game.inventoryScreen = new InventoryScreen((byte) 6);
		}
	}

	/**
	 * Reply to 10721. The item's count left replaces its count; 0 removes the row.
	 * 20721: z ok, l item id, b count left, str text.
	 */
	public void handle20721(Packet packet) {
		boolean ok = packet.readBoolean();
		long id = packet.readLong();
		byte left = packet.readByte();
		String text = packet.readString();
		GameControl.waiting = false;
		if (ok && this.ids != null) {
			for (int i = 0; i < this.ids.length; ++i) {
				if (this.ids[i] == id) {
					if (left > 0) {
						this.counts[i] = left;
					} else {
						this.remove(i);
					}
					break;
				}
			}
		}
		this.game.dialog.show(null, text, (byte) (ok ? 19 : 11));
	}

	/**
	 * Reply to 10477: the guild fund and one line of text (may be empty).
	 * 20477: i fund, str text.
	 */
	public void handle20477(Packet packet) {
		this.fund = packet.readInt();
		this.fundText = packet.readString();
		GameControl.waiting = false;
	}

	/**
	 * Reply to 10482 (lend). On success the fund is asked for again.
	 * 20482: z ok, str text.
	 */
	public void handle20482(Packet packet) {
		boolean ok = packet.readBoolean();
		String text = packet.readString();
		GameControl.waiting = false;
		this.game.dialog.show(null, text, (byte) (ok ? 19 : 11));
		if (ok) {
			this.refresh();
		}
	}

	/**
	 * Nothing shows what 20722 carries; it only releases a pending request.
	 */
	public void handle20722(Packet packet) {
		GameControl.waiting = false;
	}

	/**
	 * Nothing shows what 20724 carries; it only releases a pending request.
	 */
	public void handle20724(Packet packet) {
		GameControl.waiting = false;
	}

	/**
	 * A buy result outside the bag and the shop list; this panel buys nothing, so it only
	 * releases a pending request.
	 */
	public void handle20902(Packet packet) {
		GameControl.waiting = false;
	}

	/**
	 * Nothing shows what 21017 carries; it only releases a pending request.
	 */
	public void handle21017(Packet packet) {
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
