package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Mail screen with two panels: 0 = compose/read panel, 1 = inbox list.
 *
 * Compose panel:
 *   recipientName / recipientId / subject / body
 *   attachmentCursor: 0 = gold field, 1-5 = item slots
 *   gold: gold amount attached (0 = no gold)
 *
 * Inbox list:
 *   inbox: MailItem[]  inboxCursor: selected row  scrollOffset: cursor row within the visible page
 *   visibleRows: number of rows shown per page
 *
 * Packet ids sent: 11034 on open, 10808 = send, 10812 = read, 10813 = delete,
 *                  10811 = take gold or item attachment
 */
public final class MailScreen {

	/* Recipient name (or sender name while reading a mail) */
	private String recipientName = null;
	/* Mail subject */
	private String subject = null;
	/* Recipient id, sent when mode == 0 */
	private long recipientId = 0L;
	/* Message body */
	public String body = "Xin vui lòng nhập nội dung bạn muốn gửi";
	/* Recipient selection mode: 0 = by id, 1 = by name */
	public byte mode = 0;
	/* Limit for the attachment cursor; item slots at or beyond it are locked */
	public byte slotCount = 2;
	/* Attachment cursor: 0 = gold field, 1-5 = item slots */
	public int attachmentCursor = 0;
	/* Item slot (0-4) of the last take-attachment request */
	private int takeSlot;
	private NumberInputDialog dialog = null;
	/* Gold amount attached to the mail (0 = none) */
	public long gold = 0L;

	/* Item attachments (up to 5) */
	public ItemSlot[] attachments = new ItemSlot[5];
	/* Inbox message list — null until the list response is received */
	private MailItem[] inbox = null;
	private int inboxCursor;
	/* Position of the cursor row inside the visible page */
	private int scrollOffset;
	/* Number of rows that fit on screen at once */
	private int visibleRows = 0;
	/* Last result code read from an action response */
	private byte responseCode;
	// 0 = compose/read panel, 1 = inbox list panel
	private byte panel = 1;
	/* Mail being read, or null while composing */
	private MailItem currentMail = null;

	public MailScreen() {
		// A row is as tall as the larger of the item frame and a text line, so both icons and text
		// fit.
		int rowHeight = Math.max(ImageCache.itemBlank.getHeight(), Layout.lineHeight);
		// Visible rows are the screen height minus the softkey bar (menuWord + 6), the title, the
		// header line and a 10 px margin, divided by the row height. For example,
		// (320-20-6-30-16-10)/18 = 13 rows.
		visibleRows = (GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - ImageCache.titleBlank.getHeight() - Layout.lineHeight - 10) / rowHeight;
		panel = 1;
		// Nulling touchRects makes the first paint allocate them.
		GameControl.getInstance().touchRects = null;
	}

	/**
	 * Opens the compose panel, optionally pre-filled.
	 * params: [0] = recipient name, [1] = subject, [2] = recipient id
	 */
	public final void open(String[] params) {
		// With null params the previous recipient, subject and id are kept.
		if (params != null) {
			recipientName = params[0];
			subject = params[1];
			// Long.parseLong throws on a non-decimal id. Callers in this class pass Long.toString
			// output.
			this.recipientId = Long.parseLong(params[2]);
		}
		// This resets the fields that the read panel shares, so a new mail starts with no gold or
		// items.
		panel = 0;
		GameControl.getInstance().touchRects = null;
		attachmentCursor = 0;
		gold = 0L;
		for (int i = 0; i < attachments.length; i++) {
			attachments[i] = null;
		}
		// waiting blocks inbox and compose keys and draws the overlay until a response
		// handler clears it.
		Packet packet = PacketFactory.create(11034);
		GameControl.getInstance().client.send(packet);
		GameControl.waiting = true;
	}

	public final void handleCommand(int option) {
		final GameControl gc = GameControl.getInstance();
		// In illusion mode every command is refused.
		if (gc.scene.hasSavedState()) {
			gc.dialog.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
		} else {
			switch(option) {
			case 0:
				/* Send: validate fields and send packet 10808 */
				if (recipientName != null && recipientName != "" && !recipientName.equals("")) {
					if (subject != null && subject != "" && !subject.equals("")) {
						if (body != null && body != "" && !body.equals("")) {
							/* Build send packet: mode + (id or name) + subject + body + gold/attachments */
							Packet packet = PacketFactory.create(10808);
							packet.writeByte(mode);
							if (mode == 0) {
								packet.writeLong(recipientId);
							} else {
								packet.writeString(recipientName);
							}
							// Fields are positional. This constant zero byte must stay between the
							// recipient and the subject.
							packet.writeByte((byte) 0);
							packet.writeString(subject);
							packet.writeString(body);
							// This loop runs only when no gold is attached. If it reaches the last
							// slot with every slot null, it writes the false flag and sends. Any
							// non-null slot breaks out to the full attachment block below. With
							// gold 50 the loop is skipped, and the mail carries the true flag,
							// gold 50 and an item count of 0.
							for (int i = 0; gold <= 0L && i < attachments.length; ++i) {
								/* No gold and no items: write an empty flag only */
								if (attachments[i] == null && i == attachments.length - 1) {
									packet.writeBoolean(false);
									gc.client.send(packet);
									return;
								}
								if (attachments[i] != null) {
									break;
								}
							}
							packet.writeBoolean(true);
							packet.writeLong(gold);
							// The count byte must equal the number of id/count pairs that follow,
							// so the slots are counted before any pair is written. It is at most
							// 5.
							int count = 0;
							for (int i = 0; i < attachments.length; ++i) {
								/* Count non-null attachment slots */
								if (attachments[i] != null) {
									count++;
								}
							}
							packet.writeByte((byte) count);
							for (int i = 0; i < attachments.length; ++i) {
								if (attachments[i] != null) {
									packet.writeLong(attachments[i].id);
									packet.writeByte(attachments[i].count);
								}
							}
							gc.client.send(packet);
							return;
						} else {
							gc.dialog.show("Mẹo", "Xin vui lòng điền vào các nội dung e-mail", (byte) 19);
						}
					} else {
						gc.dialog.show("Mẹo", "Xin vui lòng điền vào các tiêu đề tin nhắn", (byte) 19);
					}
				} else {
					gc.dialog.show("Mẹo", "Xin vui lòng điền vào các người nhận", (byte) 19);
				}
				break;
			/* [1] Open the input screen to edit recipient and subject */
			case 1:
				/* [0] = recipient name, [1] = recipient id as decimal string, [2] = subject */
				final String[] params = new String[3];
				params[0] = recipientName;
				// This is a decimal string, which open() parses back with Long.parseLong.
				params[1] = Long.toString(recipientId);
				params[2] = subject;
				gc.client.inputScreen.open("Thông báo nội dung", (byte) 6, params);
				break;
			/* [2] Open inventory picker (screen 5) to select an item to attach */
			case 2:
				gc.scene.cancelAction();
				gc.inventoryScreen = new InventoryScreen((byte) 5);
				gc.setState((byte) 34);
				break;
			// Cursor 0 (the gold field) goes to the hint. Cursors 1-5 clear slots 0-4.
			case 3:
				/* Remove: clears the selected item slot, otherwise shows a hint */
				if (attachmentCursor > 0 && attachmentCursor <= attachments.length) {
					/* Cursor index maps to slot 0-4 */
					attachments[attachmentCursor - 1] = null;
				} else {
					gc.dialog.show("Mẹo", "Hãy lựa chọn các thiết bị tương ứng và sau đó loại bỏ các tập tin đính kèm bởi \u3010\u3011", (byte) 19);
				}
				break;
			} // switch
			return;
		}
	}

	/**
	 * Inbox list response. Result codes:
	 *   3: no mail — sets inbox to an empty array
	 *   4: too many messages — shows a warning, then reads the list like 5
	 *   5: reads N MailItems
	 */
	public final void onListResponse(Packet packet) {
		switch (packet.readByte()) {
		case 3:
			/* No messages */
			GameControl.getInstance().dialog.show("Mẹo", "Không có hộp thư e-mail.", (byte) 11);
			inbox = new MailItem[0];
			break;

		// Code 4 falls through to 5, so the warning and the list come in the same packet.
		case 4:
			/* Inbox overflow warning; the list still follows */
			GameControl.getInstance().dialog.show("Mẹo", "Quá nhiều thông điệp của bạn Hộp thư đến, một số thông báo không thể đọc, xóa thông tin vô ích.", (byte) 11);
			// fall through

		case 5:
			// The count is read unsigned (0-255). A byte of 200 would otherwise be -56 and a
			// negative array size.
			int count = packet.readByte() & 0xff;
			inbox = null;
			inbox = new MailItem[count];
			for (int i = 0; i < inbox.length; ++i) {
				inbox[i] = new MailItem();
				inbox[i].id = packet.readLong();
				inbox[i].sender = packet.readString();
				inbox[i].readFlag = packet.readByte();
				inbox[i].title = packet.readString();
				inbox[i].attachmentFlag = packet.readByte();
			}
			break;

		default:
			break;
		}
		// Nulling touchRects makes the next paint rebuild them for the new row count.
		GameControl.waiting = false;
		GameControl.getInstance().touchRects = null;
	}

	/**
	 * Renders the inbox list panel: title bar, column headers (Title | From),
	 * scrollable list rows with read-state, attachment and GM icons, scrollbar and cursor.
	 */
	private void paintInbox(Graphics g) {
		g.setColor(5995907);
		g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
		final int h = ImageCache.titleBlank.getHeight();
		final int sw = GameControl.screenWidth();
		/* List panel height = screen - softkey bar (menuWord height + 6) - title (h) */
		final int ph = GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - h;
		Painter.drawTitle("Mail", 0, 0, g);
		Painter.drawFrame(0, h, sw, ph, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		Painter.drawSoftKeys("Xem", "Quay trở lại", g);
		Painter.drawBottomButton(sw >> 1, 4, Graphics.TOP | Graphics.HCENTER, g);
		int py = h + 5;
		g.setColor(238);
		/* fromX = x where the "From" column starts */
		int fromX = 0 + (sw >> 1) + (sw >> 2);
		/* Title column header at x=50 */
		g.drawString("Tiêu đề", 50, py, Graphics.TOP | Graphics.LEFT);
		g.drawString("Từ", fromX, py, Graphics.TOP | Graphics.LEFT);
		py += Layout.lineHeight;
		if(null != inbox) {
			if(null != this.inbox) {
				Painter.drawScrollBar(sw + 0 - 8, ImageCache.titleBlank.getHeight() + 8, 7, ph - 16, inboxCursor, inbox.length, g);
			}
			final GameControl gc = GameControl.getInstance();
			byte touchRow = -1;
			// Hit areas are allocated and filled only on a frame that finds them null. touchRow stays -1
			// on other frames. Index touchRow is the row within the page, which pointerPressed compares
			// with scrollOffset.
			if(null == gc.touchRects && GameControl.touchScreen) {
				gc.touchRects = new int[visibleRows][4];
				touchRow = 0;
			}
			final int rowHeight = Math.max(ImageCache.itemBlank.getHeight(), Layout.lineHeight);
			g.setColor(0);
			// The first visible row is the cursor minus its row within the page, clamped at 0.
			// Cursor 15 with offset 12 and 13 rows shows rows 3-15.
			int start = inboxCursor - scrollOffset;
			if(start < 0) {
				start = 0;
			}
			for (int i = start; i < start + visibleRows && i < inbox.length; i++) {
				if(i == inboxCursor) {
					Painter.drawHighlight(21, py, sw - 30, rowHeight - 2, g);
					Painter.drawCursor(6, py + 3, g);
					g.setColor(0);
				}
				if(touchRow != -1) {
					gc.touchRects[touchRow][0] = 21;
					gc.touchRects[touchRow][1] = py;
					gc.touchRects[touchRow][2] = sw - 30;
					gc.touchRects[touchRow++][3] = rowHeight;
				}
				Painter.drawRegion(28, py, ImageCache.itemBlank, 0, 0, 18, 18, g);
				if(inbox[i] != null) {
					if(this.inbox[i].readFlag == 0) {
						Painter.drawRegion(29, py + 1, ImageCache.arrow5, 96, 0, 16, 16, g);
					} else {
						Painter.drawRegion(29, py + 1, ImageCache.arrow5, 112, 0, 16, 16, g);
					}
					if(this.inbox[i].attachmentFlag > 0) {
						Painter.drawRegion(45 - Layout.iconFrames[12][2], py + 1, ImageCache.littleStar, Layout.iconFrames[12][0], Layout.iconFrames[12][1], Layout.iconFrames[12][2], Layout.iconFrames[12][3], g);
					}
					if(inbox[i].isFromGm()) {
						Painter.drawRegion(45 - Layout.iconFrames[13][2], py + 17 - Layout.iconFrames[12][3], ImageCache.littleStar, Layout.iconFrames[13][0], Layout.iconFrames[13][1], Layout.iconFrames[13][2], Layout.iconFrames[13][3], g);
					}
					// The title clip ends 10 px before the From column: 180 - 60 = 120 px wide.
					// The sender clip runs to 10 px from the right edge.
					int clipWidth = fromX - 50 - 10;
					g.setClip(50, py, clipWidth, rowHeight);
					g.drawString(this.inbox[i].title, 50, py, Graphics.TOP | Graphics.LEFT);
					clipWidth = sw - 10 - fromX;
					g.setClip(fromX, py, clipWidth, rowHeight);
					g.drawString(this.inbox[i].sender, fromX, py, Graphics.TOP | Graphics.LEFT);
					// The full clip is restored so the next row and later drawing are not cut off.
					g.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
				}
				py += rowHeight;
			}
		}
	}

	/**
	 * Handles a key press while the inbox list panel (panel==1) is active.
	 * Up/Down: move cursor. -5/-6: read selected mail (packet 10812).
	 * KEY_POUND: delete selected mail (packet 10813). -7: leave the screen.
	 */
	private void handleInboxKey(int keyCode) {
		// All inbox keys, including leaving the screen, are ignored while a request is pending.
		if (GameControl.waiting) return;
		switch (keyCode) {
		default: break;
		/* [-1] Cursor up */
		case -1:
			if (inboxCursor > 0) {
				inboxCursor--;
				// The offset follows the cursor until the top of the page. After that it stays at
				// 0 and the page scrolls instead.
				if (scrollOffset > 0) {
					scrollOffset--;
				}
			}
			break;
		/* [-2] Cursor down */
		case -2:
			if (inbox != null && inboxCursor < inbox.length - 1) {
				inboxCursor++;
				// The offset grows until the last visible row. Further down-presses scroll the
				// page.
				if (scrollOffset < visibleRows - 1) {
					scrollOffset++;
				}
			}
			break;
		/* [-5] / [-6] Read selected message */
		case -5:
		case -6:
			if (inbox != null && inboxCursor < inbox.length && inbox[inboxCursor] != null) {
				/* Clear the gold and attachment slots before the mail content arrives */
				gold = 0L;
				for (int i = 0; i < 5; i++) {
					attachments[i] = null;
				}
				final Packet packet = PacketFactory.create(10812);
				packet.writeLong(inbox[inboxCursor].id);
				GameControl.getInstance().client.send(packet);
				// The mail is marked read locally before the server answers.
				inbox[inboxCursor].readFlag = 1;
				GameControl.waiting = true;
			}
			break;
		/* [#] Delete selected message */
		case Canvas.KEY_POUND:
			if (inbox != null && inboxCursor < inbox.length && inbox[inboxCursor] != null) {
				final Packet packet = PacketFactory.create(10813);
				packet.writeLong(inbox[inboxCursor].id); /* message id */
				GameControl.getInstance().client.send(packet);
				// The row is nulled, not removed, so the array length and cursor indexes stay
				// valid. The row draws as an empty frame, and read and delete skip it through
				// their null checks.
				inbox[inboxCursor] = null; /* clear the slot immediately */
				GameControl.waiting = true;
			}
			break;
		/* [-7] Right softkey — leave the screen */
		case -7:
			GameControl.getInstance().setState((byte) 30);
			GameControl.getInstance().clearTouchAreas();
			break;
		}
	}

	/**
	 * Response to a read (actionKind 0), delete (1) or take-attachment (2) request.
	 */
	public final void onActionResponse(Packet packet, final byte actionKind) {
		final GameControl gc = GameControl.getInstance();
		switch (actionKind) {
		case 0:
			this.responseCode = packet.readByte();
			switch (responseCode) {
			case 2:
				/* Mail does not exist */
				gc.dialog.show("Mẹo", "Các bài viết không tồn tại", (byte) 19);
				break;
			case 3:
				/* Mail read successfully — fill the read panel */
				(this.currentMail = new MailItem()).id = this.inbox[this.inboxCursor].id;
				this.currentMail.sender = packet.readString();
				this.currentMail.senderId = packet.readLong();
				this.currentMail.content = packet.readString();
				this.currentMail.attachmentFlag = (byte) (packet.readBoolean() ? 1 : 0);
				this.body = this.currentMail.content;
				this.recipientName = this.currentMail.sender;
				this.subject = this.inbox[this.inboxCursor].title;
				if (currentMail.attachmentFlag == 1) {
					gold = packet.readLong();
					final byte itemCount = packet.readByte();
					// Item entries fill slots from 0 in packet order. Later slots stay null
					// because they were cleared before the read request was sent.
					for (int j = 0; j < itemCount; ++j) {
						this.attachments[j] = new ItemSlot();
						this.attachments[j].id = packet.readLong();
						this.attachments[j].description = packet.readString();
						this.attachments[j].iconId = packet.readByte();
						this.attachments[j].count = packet.readByte();
						// Masking with 255 maps a negative byte icon id to 128-255, so the file
						// name never carries a minus sign.
						this.attachments[j].icon = ImageCache.loadImage("/image/item/" + (this.attachments[j].iconId & 255) + ".png");
					}
				}
				this.panel = 0;
				GameControl.getInstance().touchRects = null;
				break;
			default:
				break;
			}
			break;
		case 1:
			this.responseCode = packet.readByte();
			switch (responseCode) {
			case 2:
				/* Mail does not exist */
				gc.dialog.show("Mẹo", "Các bài viết không tồn tại", (byte) 19);
				break;
			case 7:
				/* Mail deleted */
				gc.dialog.show("Mẹo", "Hủy bỏ thư thành công", (byte) 19);
				break;
			default:
				break;
			}
			break;
		case 2:
			this.responseCode = packet.readByte();
			switch (responseCode) {
			case 0:
				/* No attachment in the mail */
				gc.dialog.show("Mẹo", "Không có tin đính kèm vào e-mail", (byte) 19);
				break;
			case 2:
				/* Mail does not exist */
				gc.dialog.show("Mẹo", "Các bài viết không tồn tại", (byte) 19);
				break;
			case 4:
				/* Gold taken */
				gc.dialog.show("Mẹo", "Thêm tiền cho thành công", (byte) 19);
				// Zeroing gold makes the panel show 0, and onSelect then refuses another gold
				// take.
				this.gold = 0L;
				break;
			case 5:
				/* Item attachment taken */
				gc.dialog.show("Mẹo", "Nhận e-mail đính kèm thành công", (byte) 19);
				// This removes the slot that the request named, wherever the cursor is now.
				if (null != currentMail && null != attachments[takeSlot]) {
					attachments[takeSlot] = null;
				}
				break;
			case 6:
				/* Attached item does not exist */
				gc.dialog.show("Mẹo", "Các tập tin đính kèm của prop không tồn tại", (byte) 19);
				break;
			case 8:
				/* Backpack full */
				gc.dialog.show("Mẹo", "Ba lô đầy, không thể nhận được file đính kèm", (byte) 19);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// This is cleared after every action kind, including unknown result codes.
		GameControl.waiting = false;
	}

	/**
	 * Handles a key press on the compose/read panel while a mail is being read.
	 *   -7: back to the inbox list.
	 *   -5/-6: options menu (reply / take attachment / delete).
	 *   -4/-3: move attachmentCursor (0-5).
	 */
	private void handleReadKey(int keyCode) {
		switch (keyCode) {
		default:
			break;
		/* Right softkey — return to inbox list */
		case -7:
			panel = 1;
			GameControl.getInstance().touchRects = null;
			currentMail = null;
			break;
		case -5:
		case -6:
			ChoiceMenu menu = GameControl.getInstance().choiceMenu;
			final String[] entries = { "(1) Trả lời", "(2) để trích xuất tập tin đính kèm", "(3) xóa" };
			menu.open(entries, (byte) 48, false, false);
			break;
		/* [-4] Right: increment attachmentCursor (0-5) */
		case -4:
			// When reading, all five slots can be selected whatever slotCount is.
			if (attachmentCursor < 5) {
				attachmentCursor++;
			}
			break;
		/* [-3] Left: decrement attachmentCursor */
		case -3:
			if (attachmentCursor > 0) {
				attachmentCursor--;
			}
			break;
		}
	}

	/**
	 * Called with the option chosen in the read-mode options menu.
	 * Option 0: reply (or call a GM for mail from the game masters).
	 * Option 1: take the selected gold or item attachment.
	 * Option 2: delete the current mail and return to the list.
	 */
	public final void onSelect(final int choice) {
		final GameControl gc = GameControl.getInstance();
		switch (choice) {
		case 0:
			if (this.currentMail.isFromGm()) {
				gc.client.inputScreen.open("Gọi GM", (byte) 7, null);
				GameControl.getInstance().setState((byte) 30);
				GameControl.getInstance().clearTouchAreas();
				break;
			}
			// A sender id of 0 gives no reply target, so the reply is refused.
			if (this.currentMail.senderId == 0L) {
				gc.dialog.show(null, "Không thể trả lời tin nhắn này: Hệ thống không thể tìm thấy các tác giả tương ứng.", (byte) 11);
				break;
			}
			/* Reply to mail */
			final String[] params = new String[3];
			params[0] = this.recipientName;
			// The prefix is added every time, so replying to "Re:x" gives "Re:Re:x".
			params[1] = "Re:" + this.subject;
			params[2] = Long.toString(this.currentMail.senderId);
			// open() switches to the compose state and clears gold and attachments. Nulling
			// currentMail afterwards puts the panel into compose mode, with its labels, lock
			// markers and key handling.
			this.open(params);
			this.currentMail = null;
			break;
		case 1:
			switch (this.attachmentCursor) {
			case 0:
				if (this.gold <= 0L) {
					gc.dialog.show(null, "Magic có thể trích xuất tiền là 0!", (byte) 19);
					break;
				}
				if (null != currentMail) {
					final Packet packet = PacketFactory.create(10811);
					packet.writeLong(currentMail.id);
					// Kind byte 0 takes gold and carries the amount. Kind byte 1, below, takes an
					// item and carries its id.
					packet.writeByte((byte) 0);
					packet.writeLong(gold);
					gc.client.send(packet);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (null != currentMail && null != attachments[attachmentCursor - 1]) {
					final Packet packet = PacketFactory.create(10811);
					packet.writeLong(this.currentMail.id);
					packet.writeByte((byte) 1);
					packet.writeLong(attachments[attachmentCursor - 1].id);
					gc.client.send(packet);
					takeSlot = attachmentCursor - 1;
				}
				else {
					gc.dialog.show(null, "Cần chọn các mục tương ứng!", (byte) 11);
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			/* Delete mail */
			handleInboxKey(Canvas.KEY_POUND);
			handleReadKey(-7);
			break;
		default:
			break;
		}
	}

	/**
	 * Main render dispatch: panel 0 draws the compose/read panel
	 * (recipient, subject, body, gold and item attachment slots),
	 * panel 1 draws the inbox list.
	 */
	public final void paint(Graphics g) {
		switch (panel) {
		/* Compose/read panel */
		case 0:
			{
				boolean wide = false;
				if(GameControl.largeScreen) {
					wide = true;
				}
				g.setColor(5995907);
				g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
				final int h = ImageCache.titleBlank.getHeight();
				final int sw = GameControl.screenWidth();
				/* Panel height = screen - softkey bar - title strip */
				final int ph = GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - h;
				final GameControl gc = GameControl.getInstance();
				/* Hit areas are filled in only on the frame that allocates them */
				boolean fillHitAreas = false;
				if (null == gc.touchRects && GameControl.touchScreen) {
					// There are nine areas: recipient, subject, body, gold and five item slots.
					gc.touchRects = new int[9][4];
					fillHitAreas = true;
				}
				Painter.drawTitle("Thư", 0, 0, g);
				Painter.drawFrame(0, h, sw, ph, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
				g.setColor(238);
				/* --- Row 1: recipient (compose) or sender (read) label --- */
				if (this.currentMail == null) {
					g.drawString("Đến:", 0 + (wide ? 20 : 15), h + 8, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.drawString("Từ:", 0 + (wide ? 20 : 15), h + 8, Graphics.TOP | Graphics.LEFT);
				}
				/* --- Row 2: subject label --- */
				g.drawString("Tiêu đề:", 0 + (wide ? 20 : 15), h + 8 + Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
				if(fillHitAreas) {
					gc.touchRects[0][0] = 0 + (wide ? 20 : 15);
					gc.touchRects[0][1] = h + 8;
					gc.touchRects[0][2] = GameControl.screenWidth();
					gc.touchRects[0][3] = Layout.lineHeight;
					gc.touchRects[1][0] = 0 + (wide ? 20 : 15);
					gc.touchRects[1][1] = h + 8 + Layout.lineHeight;
					gc.touchRects[1][2] = GameControl.screenWidth();
					gc.touchRects[1][3] = Layout.lineHeight;
				}
				if (null != this.recipientName) {
					g.drawString(this.recipientName, 0 + (wide ? 20 : 15) + Layout.font.stringWidth("Đến:"), h + 8, Graphics.TOP | Graphics.LEFT);
				}
				if (null != this.subject) {
					final int subjectX = 0 + (wide ? 20 : 15) + Layout.font.stringWidth("Đến:");
					g.setClip(subjectX, h + 8 + Layout.lineHeight, sw - 10 - subjectX, Layout.lineHeight);
					g.drawString(this.subject, subjectX, h + 8 + Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
				}
				/* Message content panel */
				Painter.drawHighlight(0 + (wide ? 20 : 15), h + 8 + (Layout.lineHeight << 1), sw - (wide ? 30 : 20) - 10, ph - Layout.lineHeight * 5 + 3, g);
				if(fillHitAreas) {
					gc.touchRects[2][0] = 0 + (wide ? 20 : 15);
					gc.touchRects[2][1] = h + 8 + (Layout.lineHeight << 1);
					gc.touchRects[2][2] = sw - (wide ? 30 : 20) - 10;
					gc.touchRects[2][3] = ph - Layout.lineHeight * 5 + 3;
				}
				if (null != this.body) {
					g.setColor(238);
					Painter.drawWrappedText(this.body, 0 + (wide ? 20 : 15) + 6, h + 8 + (Layout.lineHeight << 1) + 6, sw - (wide ? 30 : 20) - 10 - 12, ph - Layout.lineHeight * 5 + 3 - 12, g);
				}
				/* Attachment row: label and gold icon */
				g.drawString("Attachment:", 0 + (wide ? 20 : 15), GameControl.screenHeight() - 6 - h - (wide ? 15 : 20) - Layout.lineHeight + 3, Graphics.TOP | Graphics.LEFT);
				Painter.drawRegion(0 + (wide ? 20 : 15) + Layout.font.stringWidth("Attachment:"), GameControl.screenHeight() - 6 - h - (wide ? 15 : 20) - Layout.lineHeight + 8, ImageCache.money, 0, 0, wide ? 20 : 18, wide ? 20 : 18, g);
				if(fillHitAreas) {
					gc.touchRects[3][0] = 0 + (wide ? 20 : 15) + Layout.font.stringWidth("Attachment:");
					gc.touchRects[3][1] = GameControl.screenHeight() - 6 - h - (wide ? 15 : 20) - Layout.lineHeight + 8;
					gc.touchRects[3][2] = wide ? 20 : 18;
					gc.touchRects[3][3] = wide ? 20 : 18;
				}
				// Each slot is half the itemBlank width, and the five slots are right-aligned
				// inside the margin. For example, width 36 gives 18, and 240 - 15 - 90 = 135.
				final int attachSlotW = ImageCache.itemBlank.getWidth() >> 1;
				final int attachSlotH = ImageCache.itemBlank.getHeight();
				final int attachX = sw - (0 + (wide ? 20 : 15)) - attachSlotW * 5;
				final int attachY = GameControl.screenHeight() - 6 - h - (wide ? 15 : 20) - Layout.lineHeight + 3;
				for (int i = 0; i < 5; ++i) {
					Painter.drawRegion(attachX + attachSlotW * i, attachY, ImageCache.itemBlank, 0, 0, attachSlotW, attachSlotH, g);
					/* Item image with a two-digit count */
					if (null != this.attachments && i < this.attachments.length && null != this.attachments[i]) {
						// The image is centred in the slot.
						g.drawImage(this.attachments[i].icon, attachX + attachSlotW * i + (attachSlotW >> 1), attachY + (attachSlotH >> 1), Graphics.HCENTER | Graphics.VCENTER);
						if (this.attachments[i].count > 0) {
							if (this.attachments[i].count > 9) {
								// Digits are 5 px cells of smallDigits. The tens digit is drawn only
								// above 9, so count 23 uses cells at x 10 and 15.
								Painter.drawRegion(attachX + attachSlotW * i + this.attachments[i].icon.getWidth() - 10, attachY + this.attachments[i].icon.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.attachments[i].count / 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
							}
							Painter.drawRegion(attachX + attachSlotW * i + this.attachments[i].icon.getWidth() - 5, attachY + this.attachments[i].icon.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.attachments[i].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
						}
					}
					/* Locked slot marker while composing */
					if (null == this.currentMail && i >= this.slotCount - 1) {
						Painter.drawRegion(attachX + attachSlotW * i + 2, attachY + 2, ImageCache.lockImage, 0, 0, 14, 14, g);
					}
					if(fillHitAreas) {
						gc.touchRects[4 + i][0] = attachX + attachSlotW * i;
						gc.touchRects[4 + i][1] = attachY;
						gc.touchRects[4 + i][2] = attachSlotW;
						gc.touchRects[4 + i][3] = attachSlotH;
					}
				}
				/* Gold amount */
				g.drawString(new StringBuffer(String.valueOf(this.gold)).append("Vàng").toString(), 0 + (wide ? 20 : 15) + Layout.font.stringWidth("Attachment:"), GameControl.screenHeight() - 6 - h - (wide ? 15 : 20) + 3, Graphics.TOP | Graphics.LEFT);
				/* Selection box on the gold field or the selected item slot */
				switch (this.attachmentCursor) {
				case 0:
					Painter.drawSelectionFrame(0 + (wide ? 20 : 15) + Layout.font.stringWidth("Attachment:") - 5, attachY, wide ? 20 : 18, wide ? 20 : 18, g);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					Painter.drawSelectionFrame(attachX + attachSlotW * (this.attachmentCursor - 1) - 1, attachY - 1, attachSlotW + 2, attachSlotH + 2, g);
					if (attachments[attachmentCursor - 1] != null) {
						// The name is right-aligned to the panel edge.
						g.drawString(this.attachments[this.attachmentCursor - 1].description, 0 + (wide ? 20 : 15) + (sw - (wide ? 30 : 20) - 10), GameControl.screenHeight() - 6 - h - (wide ? 15 : 20) + 3, Graphics.TOP | Graphics.RIGHT);
					}
					break;
				default:
					break;
				}
				if (null != this.dialog && this.dialog.isVisible()) {
					this.dialog.render(g);
				}
				Painter.drawSoftKeys("Menu", "Quay trở lại", g);
			}
			break;
		/* Inbox list panel */
		case 1:
			paintInbox(g);
			break;
		default:
			break;
		}
		// The overlay covers either panel while a request is pending.
		if (GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	/**
	 * Processes key input for the active panel:
	 *   panel==0 and currentMail != null → handleReadKey()
	 *   panel==0 and currentMail == null → compose keys below
	 *   panel==1 → handleInboxKey()
	 *
	 * Compose keys:
	 *   [-6] Left softkey — options menu (send, edit, add attachment, remove attachment)
	 *   [-5] Fire — gold input dialog on the gold field, otherwise add attachment
	 *   [-7] Right softkey — leave the screen
	 *   [-4] / [-3] — move attachmentCursor
	 */
	public final void keyPressed(int keyCode) {
		switch (panel) {
		default:
			break;
		/* Inbox list panel */
		case 1:
			handleInboxKey(keyCode);
			break;
		/* Compose/read panel */
		case 0:
			if (currentMail != null) /* mail is open for reading */ {
				handleReadKey(keyCode);
				break;
			}
			// An open dialog gets keys first, even while a request is pending.
			if (null != this.dialog && this.dialog.isVisible()) {
				this.dialog.handleKey(keyCode);
				break;
			}
			if (GameControl.waiting) {
				return;
			}
			final GameControl gc = GameControl.getInstance();
			switch (keyCode) {
			default:
				break;
			/* Right softkey — leave the screen */
			case -7:
				gc.setState((byte) 30);
				gc.clearTouchAreas();
				break;
			case -6:
				/* Options menu with 4 compose actions */
				ChoiceMenu listMenu = gc.choiceMenu;
				String[] entries = { "(1) gửi tin nhắn", "(2) biên tập nội dung", "(3) Thêm phụ kiện", "(4) loại bỏ các tập tin đính kèm" };
				listMenu.open(entries, (byte) 18, false, true);
				break;
			case -5:
				if (this.attachmentCursor == 0) {
					if (null == this.dialog) {
						this.dialog = new NumberInputDialog();
					}
					this.dialog.show("Xin vui lòng nhập số", (byte) 6, true);
					break;
				}
				// Fire on an item slot opens the same inventory picker as menu option 3.
				this.handleCommand(2);
				break;
			/* [-4] Right: advance cursor; at the limit with slot 1 selected show the buy hint */
			case -4:
				// When composing, the cursor stops at slotCount - 1. With slotCount 2 only the
				// gold field and the first item slot can be selected.
				if (this.attachmentCursor < this.slotCount - 1) {
					this.attachmentCursor++;
					break;
				}
				// With slotCount 2 the limit is cursor 1, so pressing right at the limit shows the
				// hint.
				if (this.attachmentCursor == 1) {
					gc.dialog.show("Mẹo", "Bạn cần phải mua các phụ kiện mở rộng các đạo cụ để sử dụng tính năng này, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
				}
				break;
			case -3:
				if (this.attachmentCursor > 0) {
					this.attachmentCursor--;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Pointer (touch) input handler. An open dialog gets the pointer first, then per panel:
	 *   panel==0: touchRects[0..2] open the input screen (compose only);
	 *     touchRects[3..8] select the gold field / item slots, a second touch acts as fire.
	 *   panel==1: touching the middle of the softkey bar deletes the selected mail;
	 *     touching a row moves the cursor there, or acts as fire on the selected row.
	 */
	public final void pointerPressed(int x, int y) {
		// An open dialog takes the pointer before either panel.
		if (null != this.dialog && this.dialog.isVisible()) {
			this.dialog.handlePointer(x, y);
			return;
		}
		final GameControl gc = GameControl.getInstance();
		switch (panel) {
		default:
			break;
		case 0:
			for (int i = 0; null != gc.touchRects && i < gc.touchRects.length; ++i) {
				if (Painter.hitTest(x, y, gc.touchRects[i][0], gc.touchRects[i][1], gc.touchRects[i][2], gc.touchRects[i][3])) {
					/* touchRects 0-2: recipient, subject and body */
					if (i < 3) {
						// In read mode these areas do nothing, but they still consume the touch.
						if (this.currentMail == null) {
							final String[] params = new String[3];
							params[0] = this.recipientName;
							params[1] = Long.toString(this.recipientId);
							params[2] = this.subject;
							GameControl.getInstance().client.inputScreen.open("Thông báo nội dung", (byte) 6, params);
						}
						return;
					}
					// Hit area 3 is the gold field (cursor 0), and areas 4-8 are item slots,
					// cursors 1-5.
					final int slot = i - 3;
					if (this.attachmentCursor == slot) {
						/* Already selected — act as fire */
						GameControl.getInstance().keyPressed(-5);
					}
					else {
						/* Locked slot while composing: hint to buy the expansion */
						if (this.currentMail == null && slot >= this.slotCount) {
							gc.dialog.show("Mẹo", "Bạn cần phải mua các phụ kiện mở rộng các đạo cụ để sử dụng tính năng này, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
						}
						else {
							this.attachmentCursor = slot;
						}
					}
					return;
				}
			}
			break;
		case 1:
			// This is the middle of the bottom strip, four character widths wide and centred on
			// the screen.
			if (y > GameControl.screenHeight() - Layout.lineHeight + 2 && x > (GameControl.screenWidth() >> 1) - (Layout.charWidth << 1) && x < (GameControl.screenWidth() >> 1) + (Layout.charWidth << 1)) {
				/* Delete the selected mail */
				gc.keyPressed(Canvas.KEY_POUND);
				return;
			}
			int slot = 0;
			while (null != gc.touchRects && slot < gc.touchRects.length) {
				if (Painter.hitTest(x, y, gc.touchRects[slot][0], gc.touchRects[slot][1], gc.touchRects[slot][2], gc.touchRects[slot][3])) {
					// A touch on a row becomes up/down key presses, one per row of distance from
					// scrollOffset. The cursor and offset therefore change exactly as they do for
					// keys. A touch on the current row acts as fire and reads the mail.
					if (slot < this.scrollOffset) {
						for (int j = 0; j < this.scrollOffset - slot; ++j) {
							gc.keyPressed(-1);
						}
					}
					else if (slot > this.scrollOffset) {
						for (int j = 0; j < slot - this.scrollOffset; ++j) {
							gc.keyPressed(-2);
						}
					}
					else {
						gc.keyPressed(-5);
					}
					break;
				}
				++slot;
			}
			break;
		}
	}
}
