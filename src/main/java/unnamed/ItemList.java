package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * A shop's goods (mode 0, buy), the player's goods the shop takes (mode 1, sell) or a list whose
 * rows take a confirmed action (modes 2-4, dialog 22), states 43/44.
 * -5/-6 buys or sells the selected row, '*' asks for its details (10717). A quantity goes through
 * the list's own input box (NumberInputDialog mode 1). On channel 1019 a purchase is shown with its
 * price first (dialog 60) and is sent only after that OK; the server's reply alone tells whether
 * it was bought.
 */
public final class ItemList {

	public GameControl game = GameControl.getInstance();
	/**
	 * 0 buy, 1 sell, 2-4 confirmed actions (dialog 22).
	 */
	public byte mode;
	/**
	 * First visible row.
	 */
	public int scroll = 0;
	/**
	 * Row of the selection inside the visible window.
	 */
	public int cursor = 0;
	/**
	 * scroll + cursor, the selected item.
	 */
	public int selectedIndex = 0;
	public ItemSlot[] items;
	private short shopId;
	private byte buyQuantity = 1;
	private NumberInputDialog inputBox;
	private int visibleRows = -1;

	public NumberInputDialog getInputBox() {
		if (this.inputBox == null) {
			this.inputBox = new NumberInputDialog();
		}
		return this.inputBox;
	}

	public void paint(Graphics g) {
		int w = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, w, GameControl.screenHeight());
		Painter.drawTitle(this.mode == 1 ? "Bán" : "Cửa hàng", 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int h = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, w, h, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		y += 5;
		if (this.items != null && this.items.length == 0) {
			g.setColor(592137);
			g.drawString("Không có mặt hàng.", w >> 1, y, Graphics.TOP | Graphics.HCENTER);
		} else if (this.items != null) {
			// Two rows at the bottom are kept for the selected item's details.
			if (this.visibleRows == -1) {
				this.visibleRows = (h - 10) / Layout.lineHeight - 2;
			}
			this.selectedIndex = this.scroll + this.cursor;
			if (this.selectedIndex >= this.items.length) {
				this.scroll = 0;
				this.cursor = 0;
				this.selectedIndex = 0;
			}
			boolean record = false;
			if (this.game.touchRects == null && GameControl.touchScreen) {
				this.game.touchRects = new int[this.visibleRows][4];
				record = true;
			}
			for (int row = this.scroll; row < this.scroll + this.visibleRows && row < this.items.length; ++row) {
				if (row == this.selectedIndex) {
					Painter.drawHighlight(21, y, w - 30, Layout.lineHeight - 2, g);
					Painter.drawCursor(6, y + 3, g);
				}
				g.setColor(592137);
				String name = this.items[row].description;
				if (this.items[row].count > 1) {
					name = name + " x" + this.items[row].count;
				}
				Painter.drawClippedText(name, 22, y, w * 3 / 5 - 22, g);
				g.drawString(String.valueOf(this.items[row].price), w - 12, y, Graphics.TOP | Graphics.RIGHT);
				if (record) {
					this.game.touchRects[row - this.scroll][0] = 21;
					this.game.touchRects[row - this.scroll][1] = y;
					this.game.touchRects[row - this.scroll][2] = w - 30;
					this.game.touchRects[row - this.scroll][3] = Layout.lineHeight - 2;
				}
				y += Layout.lineHeight;
			}
			if (this.items.length > this.visibleRows) {
				Painter.drawScrollBar(w - 8, ImageCache.titleBlank.getHeight() + 8, 7, h - 16 - Layout.lineHeight * 2, this.selectedIndex, this.items.length, g);
			}
			String info = this.items[this.selectedIndex].info;
			if (info != null) {
				g.setColor(592137);
				Painter.drawWrappedText(info, 10, ImageCache.titleBlank.getHeight() + h - Layout.lineHeight * 2 - 5, w - 20, Layout.lineHeight * 2, g);
			}
		}
		Painter.drawSoftKeys(this.items != null && this.items.length > 0 ? (this.mode == 1 ? "Bán" : (this.mode == 0 ? "Mua" : "Chọn")) : null, "Quay trở lại", g);
		if (this.items == null || GameControl.waiting) {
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
			this.game.itemList = null;
			return;
		case -6:
		case -5:
			if (this.items == null || this.selectedIndex >= this.items.length) {
				return;
			}
			if (this.mode > 1) {
				// Modes 2-4 confirm an action on the list (dialog 22, which sends 10905).
				this.game.dialog.show(null, "Xác nhận?", (byte) 22);
			} else if (this.mode == 0) {
				if (this.items[this.selectedIndex].promptQty == 0) {
					this.buyItem(1, false);
				} else {
					this.getInputBox().show("Xin vui lòng nhập số lượng mua", (byte) 1, false, 1);
				}
			} else if (this.items[this.selectedIndex].count > 1) {
				this.getInputBox().show("Xin vui lòng nhập số lượng bán", (byte) 1, false, 1);
			} else {
				this.game.dialog.show(null, "Thực sự muốn bán mặt hàng này?", (byte) 36);
			}
			return;
		case Canvas.KEY_STAR:
			if (this.items != null && this.selectedIndex < this.items.length) {
				Packet packet = PacketFactory.create(10717);
				packet.writeLong(this.items[this.selectedIndex].id);
				this.game.client.send(packet);
				GameControl.waiting = true;
			}
			return;
		case -1:
			if (this.selectedIndex > 0) {
				if (this.cursor > 0) {
					--this.cursor;
				} else {
					--this.scroll;
				}
				this.selectedIndex = this.scroll + this.cursor;
			}
			return;
		case -2:
			if (this.items != null && this.selectedIndex < this.items.length - 1) {
				if (this.cursor < this.visibleRows - 1) {
					++this.cursor;
				} else {
					++this.scroll;
				}
				this.selectedIndex = this.scroll + this.cursor;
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
		if (GameControl.waiting || this.game.touchRects == null || this.items == null) {
			return;
		}
		for (int slot = 0; slot < this.game.touchRects.length; ++slot) {
			if (Painter.hitTest(x, y, this.game.touchRects[slot][0], this.game.touchRects[slot][1], this.game.touchRects[slot][2], this.game.touchRects[slot][3])) {
				if (slot == this.cursor) {
					this.keyPressed(-5);
					return;
				}
				int steps = slot - this.cursor;
				for (int i = 0; i < Math.abs(steps); ++i) {
					this.keyPressed(steps < 0 ? -1 : -2);
				}
				return;
			}
		}
	}

	/**
	 * Buys the selected item. A quantity of 0 or less keeps the last one. Channel 1019 shows the
	 * price first (dialog 60, whose OK calls this again with confirmed set) and then asks with
	 * 10928; other channels ask at once with 10902.
	 * 10902 / 10928: s shop id, l item id, b quantity.
	 */
	public void buyItem(int qty, boolean confirmed) {
		if (qty > 0) {
			this.buyQuantity = (byte) qty;
		}
		if (this.items == null || this.selectedIndex >= this.items.length) {
			return;
		}
		ItemSlot item = this.items[this.selectedIndex];
		if (confirmed || this.game.client.getChannel() != 1019) {
			Packet packet = PacketFactory.create(this.game.client.getChannel() == 1019 ? 10928 : 10902);
			packet.writeShort(this.shopId);
			packet.writeLong(item.id);
			packet.writeByte(this.buyQuantity);
			this.game.client.send(packet);
			GameControl.waiting = true;
		} else {
			this.game.dialog.show("Mẹo",
				"Bạn sẽ mua" + item.description + this.buyQuantity + "Tháng, tổng giá hàng hoá" +
				item.price * this.buyQuantity + "Điểm, nếu những điểm ít hơn số dư sẽ được tự động trừ vào hóa đơn điện thoại của bạn cho, muốn tiếp tục không?",
				(byte) 60);
		}
	}

	/**
	 * The one reader of a goods list (20901 and 20920). Opens the list on state 44 (mode 3 on 43).
	 * b mode (0 buy, 1 sell, 2-4 confirmed actions, dialog 22), s shop id, b n, n × (l id, str name, i price, b count, b ask quantity (0 no)).
	 */
	private void readItems(Packet packet) {
		this.mode = packet.readByte();
		this.shopId = packet.readShort();
		int count = packet.readByte() & 255;
		this.items = new ItemSlot[count];
		for (int i = 0; i < count; ++i) {
			this.items[i] = new ItemSlot();
			this.items[i].id = packet.readLong();
			this.items[i].description = packet.readString();
			this.items[i].price = packet.readInt();
			this.items[i].count = packet.readByte();
			this.items[i].promptQty = packet.readByte();
		}
		this.scroll = 0;
		this.cursor = 0;
		this.selectedIndex = 0;
		GameControl.waiting = false;
		this.game.setState((byte) (this.mode == 3 ? 43 : 44));
	}

	/**
	 * An NPC shop's list. Layout: readItems.
	 */
	public void handle20901(Packet packet) {
		this.readItems(packet);
	}

	/**
	 * Reply to 10920, the item mall's list. Layout: readItems.
	 */
	public void handle20920(Packet packet) {
		this.readItems(packet);
	}

	/**
	 * Reply to 10717 on state 44: the selected item's details.
	 * 20717: str text.
	 */
	public void handle20717(Packet packet) {
		String text = packet.readString();
		if (this.items != null && this.selectedIndex < this.items.length) {
			this.items[this.selectedIndex].info = text;
		}
		GameControl.waiting = false;
	}

	/**
	 * Reply to 10902 / 10928 on state 44, the same layout as the bag's shop row.
	 * 20902: b result (4 bought: i, l, b follow; 6: s contribution needed follows).
	 */
	public void handle20902(Packet packet) {
		byte result = packet.readByte();
		if (result == 4) {
			packet.readInt();
			packet.readLong();
			packet.readByte();
			this.game.dialog.show(null, "Mua thành công", (byte) 19);
		} else if (result == 3) {
			if (this.game.client.getChannel() == 1019) {
				this.game.dialog.show("Mẹo", "Bạn không có đủ điểm, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
			} else {
				this.game.dialog.show("Mẹo", "Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
			}
		} else if (result == 2) {
			this.game.dialog.show("Nếu không mua", "Không đủ số sản phẩm, xin vui lòng lưu trữ thông tin làm mới.", (byte) 11);
		} else if (result == 1) {
			this.game.dialog.show("Nếu không mua", "Nếu không có sản phẩm này!", (byte) 11);
		} else if (result == 0) {
			this.game.dialog.show(null, "Nếu không có cửa hàng này.", (byte) 11);
		} else if (result == 5) {
			this.game.dialog.show("Mẹo", "Không thể mua ba lô của bạn là đầy đủ, hãy làm sạch túi.", (byte) 11);
		} else if (result == 6) {
			short pointsNeeded = packet.readShort();
			this.game.dialog.show("Nếu không mua", "Ít hơn giá trị đóng góp của bạn, để:" + pointsNeeded, (byte) 11);
		} else if (result == 7) {
			this.game.dialog.show("Nếu không mua", "Phi tinh xảy ra khi một lỗi, hãy thử lại sau!", (byte) 11);
		}
		GameControl.waiting = false;
	}

	/**
	 * Reply to 10903 (dialogs 36/37). The item's count left replaces its count; 0 removes the row.
	 * 20903: z ok, l item id, b count left, str text.
	 */
	public void handle20903(Packet packet) {
		boolean ok = packet.readBoolean();
		long id = packet.readLong();
		byte left = packet.readByte();
		String text = packet.readString();
		if (ok && this.items != null) {
			for (int i = 0; i < this.items.length; ++i) {
				if (this.items[i].id == id) {
					if (left > 0) {
						this.items[i].count = left;
					} else {
						ItemSlot[] rest = new ItemSlot[this.items.length - 1];
						System.arraycopy(this.items, 0, rest, 0, i);
						System.arraycopy(this.items, i + 1, rest, i, rest.length - i);
						this.items = rest;
						this.scroll = 0;
						this.cursor = 0;
						this.selectedIndex = 0;
					}
					break;
				}
			}
		}
		GameControl.waiting = false;
		this.game.dialog.show(null, text, (byte) (ok ? 19 : 11));
	}

	/**
	 * Nothing shows what 20904 carries; it only releases a pending request.
	 */
	public void handle20904(Packet packet) {
		GameControl.waiting = false;
	}

	/**
	 * Reply to 10905 (dialog 22, list modes 2-4). The text is shown when not empty.
	 * 20905: str text.
	 */
	public void handle20905(Packet packet) {
		String text = packet.readString();
		GameControl.waiting = false;
		if (text != null && text.length() > 0) {
			this.game.dialog.show(null, text, (byte) 19);
		}
	}

	/**
	 * Nothing shows what 20906 carries; it only releases a pending request.
	 */
	public void handle20906(Packet packet) {
		GameControl.waiting = false;
	}

	/**
	 * Nothing shows what 20907 carries; it only releases a pending request.
	 */
	public void handle20907(Packet packet) {
		GameControl.waiting = false;
	}
}
