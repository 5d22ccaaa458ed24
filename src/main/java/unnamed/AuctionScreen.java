/*
 * Runs an auction feature on a J2ME canvas: a tab menu picks between the player's own items and
 * the public lots, a category menu picks which lots to request, and grid or row screens show the
 * items with sell and buy-now panels drawn over them. Incoming packets are parsed by the load and
 * on-result methods, which fill items or shelfItems and clear GameControl.waiting. Outgoing
 * requests are built with PacketFactory, sent through the game client, and set waiting, which the
 * item-screen key and pointer handlers check before acting. Paint methods record hit rectangles on
 * their first pass, and pointer handlers turn taps on those rectangles into the matching key
 * codes. selectedIndex is recomputed by paintAuction and paintShelf from the cursor and page, so
 * handlers and result methods act on the cell selected at the last paint.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AuctionScreen {

	/**
	 * Singleton cached at construction; used here for dialogs, state changes, the player, the
	 * client and the touchRects array that several screens share.
	 */
	private GameControl game = GameControl.getInstance();
	/**
	 * Created on first use by getInputBox. While it is visible, handleKey and handlePointer send
	 * every event to it instead of this screen.
	 */
	private NumberInputDialog inputBox = null;
	/**
	 * Entry 0 leads to the player's own item grid and entry 1 to the public lots; tabIndex also
	 * picks the branch drawn in paintAuction.
	 */
	private final String[] mainMenuItems = { "1 Giá sách của tôi", "2 Taobao" };
	private int tabIndex = 0;
	/**
	 * The selected index is sent as the category byte of request 10916 and also decides how
	 * loadAuctionItems parses the reply.
	 */
	private final String[] categoryNames = {
		"1 vũ khí", "2 Thiết bị", "3 Phụ", "4 bài"
	};
	private int categoryIndex = 0;
	/**
	 * Row of the cursor on the shelf screen: 0 to 4 on large screens and 0 to 3 otherwise, clamped
	 * in handleShelfKey.
	 */
	private int selectedRow = 0;
	/**
	 * While this flag or buyoutPanelOpen is set, handleKey passes every key to that panel's
	 * handler and the grid does not move.
	 */
	private boolean sellPanelOpen = false;
	private boolean buyoutPanelOpen = false;
	/**
	 * Indices 0 to 2 are the quantity and two price text fields; indices 3 to 5 are duration
	 * options that map to optionFlags at index minus 3.
	 */
	private final String[] fieldLabels = {
		"Số lượng", "Mua nó bây giờ", "Giá khởi điểm", "1 giờ", "8 giờ", "12 giờ"
	};
	/**
	 * Focused sell-panel row, 0 to 5. Up and down keys clamp it, and taps set it directly.
	 */
	private int fieldIndex = 0;
	private Image blankSelectImage;
	/**
	 * Works like a radio group: handleInputKey clears all three before setting one, and sendSale
	 * turns the set flag into a duration byte of 1, 8 or 12.
	 */
	private boolean[] optionFlags = { true, false, false };
	/**
	 * Copied from the selected item when the sell panel opens, so sendSale still has them after
	 * the selection moves.
	 */
	private long itemId = 0L;
	private byte itemType;
	/**
	 * The three text fields hold decimal digits only. Quantity is capped at 99 and each price at 9
	 * digits by handleInputKey.
	 */
	private String quantityText = "";
	private String priceText = "";
	private String startPriceText = "";
	/**
	 * -1 until startBid runs. 0 marks a buy-now and 1 marks a bid, and onAuctionResult reads it to
	 * decide how to handle a success.
	 */
	private byte auctionStage = -1;
	/**
	 * Read once. It selects the 9 x 4 grid with 24-pixel cells, or the 8 x 3 grid with 20-pixel
	 * cells, plus many other offsets.
	 */
	private boolean largeScreen = GameControl.largeScreen;
	private int pageIndex = 0;
	private int pageCount = 1;
	private int cursorCol = 0;
	private int cursorRow = 0;
	/**
	 * Public and overwritten on every paintAuction or paintShelf call from the cursor and page;
	 * the handlers and result methods read it as the current selection.
	 */
	public int selectedIndex = 0;
	/**
	 * Holds the player's items after loadItems, or the public lots after loadAuctionItems; set to
	 * null when leaving the grid with the back key.
	 */
	AuctionItem[] items = null;
	AuctionItem[] shelfItems;
	/**
	 * Read from the loadItems reply. It is drawn beside the tab-0 title and compared with the
	 * listing fee in submitSale.
	 */
	private int gold = 0;
	/**
	 * Filled on the first sell-panel paint: six field rows followed by the confirm, delete and
	 * back buttons.
	 */
	private int[][] fieldRects;
	private int[][] buttonRects;
	/**
	 * Ten digit-pad keys; index i is sent to handleInputKey as KEY_NUM0 plus i.
	 */
	private int[][] digitRects;
	private Image digitPadImage;

	public AuctionScreen() {
		// Placeholder for 20 empty shelf slots until loadShelf replaces it.
		shelfItems = new AuctionItem[20];
		blankSelectImage = ImageCache.loadImage("/image/selectblank-4.png");
		// digitPadImage supplies the digit-pad glyphs, which are drawn only on touch screens.
		if (GameControl.touchScreen) {
			digitPadImage = ImageCache.loadImage("/image/damage2.png");
		}
	}

	/**
	 * Lazily creates the single numeric input dialog. Every caller goes through here, so the first
	 * call also creates it.
	 */
	public final NumberInputDialog getInputBox() {
		if (inputBox == null) {
			inputBox = new NumberInputDialog();
		}
		return inputBox;
	}

	/**
	 * Resets to the first page and sizes pages by grid capacity, 24 or 36 cells. For 25 items on a
	 * small screen, (25 - 1) / 24 + 1 = 2 pages. An empty list gives (0 - 1) / 24 = 0 because of
	 * truncation, so there is still 1 page.
	 */
	private void updatePageCount(AuctionItem[] list) {
		pageIndex = 0;
		pageCount = 1;
		if (!largeScreen) {
			pageCount = (list.length - 1) / 24 + 1;
		} else {
			pageCount = (list.length - 1) / 36 + 1;
		}
	}

	/**
	 * Reads the reply in a fixed order: gold, a one-byte count, then per item the id, count, icon
	 * id, description and type, and a price. The lock flag is present only for type 2, so the read
	 * order must match the sender exactly.
	 */
	public final void loadItems(Packet packet) {
		gold = packet.readInt();
		int count = packet.readByte();
		items = new AuctionItem[count];
		for (int i = 0; i < count; i++) {
			AuctionItem item = new AuctionItem(this);
			item.id = packet.readLong();
			item.count = packet.readByte();
			item.iconId = packet.readByte();
			item.description = packet.readString();
			// Masking with 0xFF treats the icon id as unsigned, so a byte of -1 loads image 255
			// instead of a negative file name.
			item.icon = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
			item.type = packet.readByte();
			item.unitPrice = packet.readInt();
			if (item.type == 2) {
				item.locked = packet.readBoolean();
			}
			items[i] = item;
		}
		updatePageCount(items);
		// Clearing waiting re-enables the handlers, which ignore input while a request is
		// outstanding.
		GameControl.waiting = false;
	}

	/**
	 * Result 0, 2 and 3 only show a message. Result 1 also carries the item id and its remaining
	 * count: the matching grid cell gets the new count and is emptied when it reaches 0. Every
	 * result closes the sell panel.
	 */
	public final void onSaleResult(Packet packet) {
		byte result = packet.readByte();
		if (result == 0) {
			game.dialog.show(null, "Nhập không thành công: không thể tìm thấy việc tiêu thụ hàng hóa!", (byte) 19);
		} else if (result == 1) {
			game.dialog.show(null, "Khoản được bổ sung vào thành công của chúng tôi!", (byte) 19);
			long id = packet.readLong();
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].id == id) {
					// The count arrives as an int but is stored in the byte field, so it is
					// narrowed here.
					items[i].count = (byte) packet.readInt();
					if (items[i].count == 0) {
						items[i] = null;
					}
				}
			}
		} else if (result == 2) {
			game.dialog.show(null, "Nhập thất bại: Taobao kho đầy, hãy kiên nhẫn!", (byte) 19);
		} else if (result == 3) {
			game.dialog.show(null, "Nhập thất bại: tiền không đủ để trả lệ phí bán đấu giá giam giữ!", (byte) 19);
		}
		GameControl.waiting = false;
		sellPanelOpen = false;
	}

	/**
	 * Shelf rows use a different field order from loadItems (description before the icon id, count
	 * after it), plus bid count, buy-now price and hours left.
	 */
	public final void loadShelf(Packet packet) {
		short count = packet.readShort();
		shelfItems = new AuctionItem[count];
		for (int i = 0; i < count; i++) {
			AuctionItem item = new AuctionItem(this);
			item.id = packet.readLong();
			item.description = packet.readString();
			item.iconId = packet.readByte();
			item.count = packet.readByte();
			item.icon = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
			item.bidCount = packet.readShort();
			item.type = packet.readByte();
			item.buyNowPrice = packet.readInt();
			item.hoursLeft = packet.readByte();
			shelfItems[i] = item;
		}
		pageIndex = 0;
		// Page count is fixed rather than taken from the list: 5 pages x 4 rows, or 4 pages x 5
		// rows, both cover the 20 slots that the constructor allocates.
		pageCount = largeScreen ? 4 : 5;
		GameControl.waiting = false;
	}

	/**
	 * On success the removed lot is found by the id at selectedIndex from the last paint, not by
	 * anything in the reply. Only the first slot with that id is cleared. Result 2 uses a titled
	 * dialog of kind 57 instead of 19.
	 */
	public final void onShelfResult(Packet packet) {
		byte result = packet.readByte();
		if (result == 0) {
			game.dialog.show(null, "Kệ không thành công, không thể tìm thấy việc tiêu thụ hàng hóa", (byte) 19);
		} else if (result == 1) {
			game.dialog.show(null, "Kệ thành công", (byte) 19);
			long id = shelfItems[selectedIndex].id;
			for (int i = 0; i < shelfItems.length; i++) {
				if (shelfItems[i] != null && shelfItems[i].id == id) {
					shelfItems[i] = null;
					break;
				}
			}
		} else if (result == 2) {
			game.dialog.show("Mẹo", "ba lô của bạn là hoàn toàn không thể mua các sản phẩm, bạn cần phải ngay lập tức làm sạch túi?", (byte) 57);
		}
		GameControl.waiting = false;
	}

	/**
	 * Parses lots for the category that was requested. Each lot carries the id, an optional
	 * colour, name, icon, count, buy-now price, current price, description and the highest bidder
	 * value.
	 */
	public final void loadAuctionItems(Packet packet) {
		short count = packet.readShort();
		items = new AuctionItem[count];
		for (int i = 0; i < count; i++) {
			AuctionItem item = new AuctionItem(this);
			item.id = packet.readLong();
			// The reply is parsed according to the category requested. Only categories 0 to 2
			// carry a 1-based colour byte, stored here 0-based for indexing Layout.colors.
			// categoryIndex must still hold the requested value when the reply arrives.
			if (categoryIndex == 0 || categoryIndex == 1 || categoryIndex == 2) {
				item.nameColor = (byte) (packet.readByte() - 1);
				// Type 2 marks these lots as eligible for description requests and for the
				// two-button bottom bar. Category 3 lots get type 0.
				item.type = 2;
			} else {
				item.type = 0;
			}
			item.name = packet.readString();
			item.iconId = packet.readByte();
			item.icon = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
			item.count = packet.readByte();
			item.buyNowPrice = packet.readInt();
			item.unitPrice = packet.readInt();
			item.description = packet.readString();
			// Compared with game.player.timer in startBid to stop a second bid from the current
			// top bidder.
			item.highestBidderId = packet.readLong();
			items[i] = item;
		}
		updatePageCount(items);
		GameControl.waiting = false;
	}

	/**
	 * A success is handled by auctionStage. For stage 0 the bought lot is removed from the grid.
	 * Otherwise the bid text from the input box is shown, and game.player.timer is stored as the
	 * highest bidder, which is the value startBid checks. Other results show a message and leave
	 * the buyout panel open.
	 */
	public final void onAuctionResult(Packet packet) {
		byte result = packet.readByte();
		if (result == 0) {
			game.dialog.show(null, "Bán đấu giá không thành công!", (byte) 19);
		} else if (result == 1) {
			if (auctionStage == 0) {
				game.dialog.show(null, "Taobao thành công!", (byte) 19);
				// The lot is identified by selectedIndex from the last paint, so the cursor must
				// not move while the request is pending. The waiting flag blocks that.
				long id = items[selectedIndex].id;
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null && items[i].id == id) {
						items[i] = null;
						break;
					}
				}
			} else {
				DialogBox dialog = game.dialog;
				String message = new StringBuffer("Bán đấu giá thành công (trả trước tiền:")
					.append(getInputBox().input.trim()).append("）！").toString();
				dialog.show(null, message, (byte) 19);
				items[selectedIndex].highestBidderId = game.player.timer;
			}
			buyoutPanelOpen = false;
		} else if (result == 2) {
			game.dialog.show(null, "Không đủ tiền để ba lô để bán!", (byte) 19);
		} else if (result == 3) {
			game.dialog.show(null, "Không thể mua hàng của riêng mình kệ!", (byte) 19);
		} else if (result == 4) {
			game.dialog.show(null, "Không được thấp hơn giá đấu giá cao nhất", (byte) 19);
		} else if (result == 5) {
			game.dialog.show(null, "Không đư ba lô tiền đề để bàn!", (byte) 19);
		}
		GameControl.waiting = false;
	}

	/**
	 * Always writes into items, whichever tab is active.
	 */
	public final void updateDescription(Packet packet) {
		items[selectedIndex].description = packet.readString();
		GameControl.waiting = false;
	}

	/**
	 * Picks the list by tabIndex. For any other tab value nothing is read, but waiting is still
	 * cleared.
	 */
	public final void updateLotDescription(Packet packet) {
		if (tabIndex == 0) {
			shelfItems[selectedIndex].description = packet.readString();
		} else if (tabIndex == 1) {
			items[selectedIndex].description = packet.readString();
		}
		GameControl.waiting = false;
	}

	/**
	 * The back key closes the panel and switches state to 62. Confirm sends request 10917 with the
	 * lot id, a zero byte and the buy-now price. The panel stays open until onAuctionResult
	 * reports success.
	 */
	private void handleBuyoutKey(int key) {
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
			case -7:
				game.setState((byte) 62);
				buyoutPanelOpen = false;
				break;
			case -6:
			case -5:
				Packet packet = PacketFactory.create(10917);
				packet.writeLong(items[selectedIndex].id);
				packet.writeByte((byte) 0);
				packet.writeInt(items[selectedIndex].buyNowPrice);
				GameControl.getInstance().client.send(packet);
				GameControl.waiting = true;
		}
	}

	/**
	 * Sell-panel keys: back, confirm, up and down focus moves, delete, and digit entry into
	 * whichever of the three text fields has focus. Keys pressed while a duration row has focus
	 * only matter for confirm.
	 */
	private void handleInputKey(int key) {
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
			case -7:
				game.setState((byte) 62);
				sellPanelOpen = false;
				return;
			case -6:
			case -5:
				// On a duration row, the first confirm selects that option and a confirm on the
				// already-selected option submits. For example, at fieldIndex 4, optionFlags[1] is
				// set if clear; if it is already set, submitSale runs.
				if (fieldIndex > 2) {
					if (!optionFlags[fieldIndex - 3]) {
						for (int i = 0; i < 3; i++) {
							optionFlags[i] = false;
						}
						optionFlags[fieldIndex - 3] = true;
					} else {
						submitSale();
					}
				} else {
					submitSale();
				}
				return;
			case -2:
				// Focus stops at row 5 going down and row 0 going up; it does not wrap.
				if (fieldIndex < fieldLabels.length - 1) {
					fieldIndex++;
				}
				return;
			case -1:
				if (fieldIndex > 0) {
					fieldIndex--;
				}
				return;
			// The delete branch removes the last character of the focused field. An empty field is
			// left unchanged, and a focused duration row ignores the key.
			case Canvas.KEY_POUND:
			case -8:
				// Delete the last digit of the focused field
				int length;
				if (fieldIndex == 0) {
					length = quantityText.trim().length();
					if (length > 0) {
						quantityText = quantityText.substring(0, length - 1);
					}
				} else if (fieldIndex == 1) {
					length = priceText.trim().length();
					if (length > 0) {
						priceText = priceText.substring(0, length - 1);
					}
				} else if (fieldIndex == 2) {
					length = startPriceText.trim().length();
					if (length > 0) {
						startPriceText = startPriceText.substring(0, length - 1);
					}
				}
				return;
			// A zero is appended only if the result stays positive, so a field cannot begin with
			// 0: an empty field plus "0" parses to 0 and is refused. For quantity the result must
			// also be at most 99, so "9" becomes "90" but "10" stays "10".
			case Canvas.KEY_NUM0:
				if (fieldIndex == 0) {
					if (Integer.parseInt(new StringBuffer(String.valueOf(quantityText.trim()))
						.append(key - Canvas.KEY_NUM0).toString()) <= 99
						&& Integer.parseInt(new StringBuffer(String.valueOf(quantityText.trim()))
						.append("0").toString()) > 0) {
						quantityText = new StringBuffer(String.valueOf(quantityText.trim())).append("0").toString();
					}
				} else if (fieldIndex == 1) {
					if (priceText.trim().length() < 9
						&& Integer.parseInt(new StringBuffer(String.valueOf(priceText.trim()))
						.append("0").toString()) > 0) {
						priceText = new StringBuffer(String.valueOf(priceText.trim())).append("0").toString();
					}
				} else if (fieldIndex == 2 && startPriceText.trim().length() < 9
					&& Integer.parseInt(new StringBuffer(String.valueOf(startPriceText.trim()))
					.append("0").toString()) > 0) {
					startPriceText = new StringBuffer(String.valueOf(startPriceText.trim())).append("0").toString();
				}
				return;
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				// key - KEY_NUM0 turns the Canvas key codes '1'..'9' (49..57) into the digit. An empty
				// field still parses, since "" + "5" is "5".
				if (fieldIndex == 0) {
					// A digit that would make the quantity exceed 99 is dropped: "12" plus 3 gives
					// 123, so the field stays "12".
					if (Integer.parseInt(new StringBuffer(String.valueOf(quantityText.trim()))
						.append(key - Canvas.KEY_NUM0).toString()) <= 99) {
						quantityText = new StringBuffer(String.valueOf(quantityText.trim())).append(key - Canvas.KEY_NUM0).toString();
					}
				} else if (fieldIndex == 1) {
					// The 9-digit cap keeps the value at or below 999,999,999, which is under
					// Integer.MAX_VALUE, so later parseInt calls cannot overflow.
					if (priceText.trim().length() < 9) {
						priceText = new StringBuffer(String.valueOf(priceText.trim())).append(key - Canvas.KEY_NUM0).toString();
					}
				} else if (fieldIndex == 2 && startPriceText.trim().length() < 9) {
					startPriceText = new StringBuffer(String.valueOf(startPriceText.trim())).append(key - Canvas.KEY_NUM0).toString();
				}
		}
	}

	/**
	 * Validates the sell panel in order: quantity present and not above the item's count, at least
	 * one price, each given price not below market value, then the fee against gold. On success it
	 * only shows a confirmation dialog of kind 51; the packet itself is built by sendSale.
	 */
	private void submitSale() {
		if (quantityText != null && quantityText.equals("")) {
			game.dialog.show(null, "Số lượng các mặt hàng không thể để trống!", (byte) 19);
			return;
		}
		// Byte.parseByte fits because handleInputKey keeps the quantity at 99 or below.
		int quantity = Byte.parseByte(quantityText.trim());
		if (quantity > items[selectedIndex].count) {
			DialogBox dialog = game.dialog;
			String message = new StringBuffer("Số lượng các mặt hàng không có thể được nhiều hơn số tiền ban đầu")
				.append(items[selectedIndex].count).append("!").toString();
			dialog.show(null, message, (byte) 19);
			return;
		}
		if (priceText != null && priceText.equals("") && startPriceText != null && startPriceText.equals("")) {
			game.dialog.show(null, "Một giá và giá bắt đầu có thể không phải tất cả được sản phẩm nào!", (byte) 19);
			return;
		}
		// Market value is quantity times unitPrice. For 3 units at 40, a buy-now price of 100 is
		// refused because it is below 120.
		if (priceText != null && !priceText.equals("")
			&& Integer.parseInt(priceText.trim()) < quantity * items[selectedIndex].unitPrice) {
			DialogBox dialog = game.dialog;
			String message = new StringBuffer("Một mức giá không thấp hơn giá thị trường")
				.append(quantity * items[selectedIndex].unitPrice).append("!").toString();
			dialog.show(null, message, (byte) 19);
			return;
		}
		if (priceText != null && !priceText.equals("") && Integer.parseInt(priceText.trim()) == 0) {
			game.dialog.show(null, "Một mức giá không thể không", (byte) 19);
			return;
		}
		if (startPriceText != null && !startPriceText.equals("")
			&& Integer.parseInt(startPriceText.trim()) < quantity * items[selectedIndex].unitPrice) {
			DialogBox dialog = game.dialog;
			String message = new StringBuffer("Giá khởi điểm của không ít hơn giá thị trường")
				.append(quantity * items[selectedIndex].unitPrice).append("!").toString();
			dialog.show(null, message, (byte) 19);
			return;
		}
		// Listing fee is 2% of the market value, at least 1
		int fee = quantity * items[selectedIndex].unitPrice / 50;
		if (fee == 0) {
			fee = 1;
		}
		// gold is the value from the last loadItems reply and is not reduced locally.
		if (fee > gold) {
			game.dialog.show(null, "Ba lô là không đủ tiền để trả các mục chi phí đã được lưu ký của chúng tôi!", (byte) 19);
			return;
		}
		DialogBox dialog = game.dialog;
		String message = new StringBuffer("các mục nhập phải trả lệ phí giam giữ")
			.append(fee).append("Cho dù các kệ?").toString();
		dialog.show(null, message, (byte) 51);
	}

	/**
	 * Uses the itemId and itemType captured when the sell panel opened, not the current selectedIndex.
	 * An empty price field is sent as 0.
	 */
	public final void sendSale() {
		Packet packet = PacketFactory.create(10913);
		// The field order is id, quantity byte, buy-now price, start price, duration byte and item
		// type.
		packet.writeLong(itemId);
		packet.writeByte(Byte.parseByte(quantityText.trim()));
		if (priceText != null && priceText.equals("")) {
			packet.writeInt(0);
		} else {
			packet.writeInt(Integer.parseInt(priceText.trim()));
		}
		if (startPriceText != null && startPriceText.equals("")) {
			packet.writeInt(0);
		} else {
			packet.writeInt(Integer.parseInt(startPriceText.trim()));
		}
		// The duration byte follows the first set flag: 1, 8 or 12.
		if (optionFlags[0]) {
			packet.writeByte((byte) 1);
		} else if (optionFlags[1]) {
			packet.writeByte((byte) 8);
		} else if (optionFlags[2]) {
			packet.writeByte((byte) 12);
		}
		packet.writeByte(itemType);
		GameControl.getInstance().client.send(packet);
		GameControl.waiting = true;
	}

	/**
	 * Draws the item grid for either tab, the description of the selected cell, the cursor, the
	 * page counter and the bottom buttons, then the tab title and any open panel. Drawing the grid
	 * also updates selectedIndex.
	 */
	public final void paintAuction(Graphics g) {
		g.setColor(5995907);
		g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
		int topY = ImageCache.titleBlank.getHeight();
		int width = GameControl.screenWidth();
		int height = GameControl.screenHeight() - topY - (ImageCache.menuWord.getHeight() + 6);
		// Height of the grid frame: 116 + lineHeight + 28 on large screens, or 74 + lineHeight +
		// 22 otherwise. The description frame takes the rest of the height above the soft keys.
		int listHeight = largeScreen ? 116 + Layout.lineHeight + 4 + 24 : 74 + Layout.lineHeight + 2 + 20;
		Painter.drawFrame(0, topY, width, listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		Painter.drawFrame(0, topY + listHeight, width, height - listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		// 9 x 4 = 36 and 8 x 3 = 24 cells per page, the same page sizes updatePageCount divides
		// by.
		int cols = largeScreen ? 9 : 8;
		int rows = largeScreen ? 4 : 3;
		boolean needRects = false;
		// Hit rects are filled only on the paint that allocates game.touchRects. Later paints reuse
		// whatever array is already there, unchanged.
		if (game.touchRects == null && GameControl.touchScreen) {
			// Cells are stored column by column at c * rows + r. handlePointer decodes them with i
			// / rows and i % rows; on a small screen, c = 2 and r = 1 give 7, and 7 / 3 = 2, 7 % 3
			// = 1.
			game.touchRects = new int[cols * rows][4];
			needRects = true;
		}
		// Only the left half of itemBlank and of redItem is drawn, so the cell and marker widths
		// are half the image widths.
		byte cellW = (byte) (ImageCache.itemBlank.getWidth() >> 1);
		byte cellH = (byte) ImageCache.itemBlank.getHeight();
		byte dotW = (byte) (ImageCache.redItem.getWidth() >> 1);
		byte dotH = (byte) ImageCache.redItem.getHeight();
		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) {
				// The subtraction binds before the shift, so the grid is centred. On a
				// 176-pixel-wide small screen, (176 - 8 x 20) >> 1 puts column 0 at x = 8.
				short x = (short) (c * (largeScreen ? 24 : 20) + (width - cols * (largeScreen ? 24 : 20) >> 1));
				short y = (short) (topY + r * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7));
				Painter.drawRegion(x, y, ImageCache.itemBlank, 0, 0, cellW, cellH, g);
				if (needRects) {
					game.touchRects[c * rows + r][0] = x;
					game.touchRects[c * rows + r][1] = y;
					game.touchRects[c * rows + r][2] = cellW;
					game.touchRects[c * rows + r][3] = cellH;
				}
				// Items are laid out row by row within a page, unlike touchRects. On a small
				// screen, page 1, row 2, column 3 shows item 24 + 16 + 3 = 43.
				short itemIndex = (short) (pageIndex * (cols * rows) + cols * r + c);
				if (items != null && itemIndex < items.length && items[itemIndex] != null) {
					AuctionItem item = items[itemIndex];
					g.drawImage(item.icon, x + (cellW >> 1), y + (cellH >> 1), Graphics.HCENTER | Graphics.VCENTER);
					if (item.locked) {
						// The marker is centred in the cell using the half-width dotW.
						Painter.drawRegion(x + (cellW - dotW >> 1), y + (cellH - dotH >> 1), ImageCache.redItem, 0, 0, dotW, dotH, g);
					}
					// The count is drawn as up to two 5-pixel digits from the smallDigits strip. Counts
					// above 99 are never produced by the quantity input.
					if (item.count > 1) {
						if (item.count > 9) {
							// Digit d is cut from x = 5 * d of the smallDigits strip. A count of
							// 23 draws the 2 from x = 10 and the 3 from x = 15, at the icon's
							// bottom-right.
							Painter.drawRegion(x + item.icon.getWidth() - 10, y + item.icon.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (item.count / 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
						}
						Painter.drawRegion(x + item.icon.getWidth() - 5, y + item.icon.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (item.count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
					}
				}
			}
		}
		if (items != null) {
			// Uses the same row-by-row formula as the cells above, so the selection always matches
			// the highlighted cell on the current page.
			selectedIndex = cursorRow * cols + cursorCol + pageIndex * (cols * rows);
			if (selectedIndex < items.length && items[selectedIndex] != null) {
				AuctionItem item = items[selectedIndex];
				int margin = 0;
				if (largeScreen) {
					margin = 0 + 14;
				} else {
					margin = 0 + 9;
				}
				int itemX = margin;
				int itemY = topY + listHeight + (largeScreen ? 10 : 8);
				int itemWidth = width - (margin << 1);
				int itemHeight = height - listHeight - ((largeScreen ? 10 : 8) << 1);
				g.setColor(1326079);
				Painter.drawWrappedText(item.description, itemX, itemY, itemWidth, itemHeight, g);
			}
		}
		// The selection frame starts 2 pixels up and left of the cell and is 3 pixels larger, so
		// it surrounds the cell edge.
		int cursorX = (short) (cursorCol * (largeScreen ? 24 : 20) + (width - cols * (largeScreen ? 24 : 20) >> 1)) - 2;
		int cursorY = (short) (topY + cursorRow * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7)) - 2;
		int cursorW = cellW + 3;
		int cursorH = cellH + 3;
		Painter.drawSelectionFrame(cursorX, cursorY, cursorW, cursorH, g);
		short pagerX = (short) (width - 18 - ((largeScreen ? 8 : 6) << 1));
		short pagerY = (short) (topY + listHeight - (largeScreen ? 18 : 15));
		// The separator's x is the page number's x plus drawNumber's return value times the 9- or
		// 7-pixel glyph advance; the total is drawn one advance after the separator.
		short sepX = (short) (pagerX + Painter.drawNumber(pageIndex + 1, pagerX, pagerY, ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT) * (largeScreen ? 9 : 7));
		// The separator glyph is cut at 10 glyph widths into the digits strip: 80 = 10 x 8, 60 =
		// 10 x 6.
		Painter.drawRegion(sepX, pagerY, ImageCache.digits, largeScreen ? 80 : 60, 0, largeScreen ? 8 : 6, largeScreen ? 12 : 9, g);
		short totalX = (short) (sepX + (largeScreen ? 9 : 7));
		Painter.drawNumber(pageCount, totalX, pagerY, ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);
		// A type-2 selection gets two bottom buttons (icons 8 and 5), otherwise one centred
		// button. handlePointer mirrors this split with Layout.buttonRects 0 and 2, or 1.
		if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].type == 2) {
			Painter.drawBottomButton(GameControl.screenWidth() >> 1, 8, Graphics.TOP | Graphics.RIGHT, g);
			Painter.drawBottomButton(GameControl.screenWidth() >> 1, 5, Graphics.TOP | Graphics.LEFT, g);
		} else {
			Painter.drawBottomButton(GameControl.screenWidth() >> 1, 5, Graphics.TOP | Graphics.HCENTER, g);
		}
		if (GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
		if (tabIndex == 0) {
			Painter.drawTitle("Rack Bag", 0, 0, g);
			int moneyX = (largeScreen ? 150 : 113) - ImageCache.money.getWidth() - 2;
			int moneyY = largeScreen ? 15 : 12;
			Painter.drawRegion(moneyX, moneyY, ImageCache.money, 0, 0, ImageCache.money.getWidth(), ImageCache.money.getHeight(), g);
			Painter.drawNumber(gold, largeScreen ? 150 : 113, largeScreen ? 15 : 12, ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);
			Painter.drawSoftKeys("Xác định", "Quay trở lại", g);
			// The sell panel is drawn over the grid, and the method returns after it, so nothing
			// else is drawn on top.
			if (sellPanelOpen) {
				Graphics graphics = g;
				int screenW = GameControl.screenWidth();
				int screenH = GameControl.screenHeight();
				// Seven rows of lineHeight - 2 pixels: the six field rows plus the button row,
				// with 17 pixels of padding.
				int boxH = 17 + (Layout.lineHeight - 2) * 7;
				int boxW = 140;
				int boxX = (screenW - boxW) / 2;
				int boxY = (screenH - boxH) / 2 - 20;
				Painter.drawFrame(boxX, boxY, boxW, boxH, ImageCache.bannerImage, 0, 0, ImageCache.bannerImage.getWidth(), ImageCache.bannerImage.getHeight(), graphics);
				int startY = boxY + 12;
				boolean needFieldRects = false;
				if (fieldRects == null && GameControl.touchScreen) {
					// Nine rects: six field rows and three buttons. handlePointer treats the last
					// three as the buttons.
					fieldRects = new int[fieldLabels.length + 3][4];
					needFieldRects = true;
				}
				for (int i = 0; i < fieldLabels.length; i++) {
					if (i < 3) {
						graphics.setColor(0);
						graphics.drawString(fieldLabels[i], boxX + 6 + 16, startY, Graphics.TOP | Graphics.LEFT);
						Painter.drawHighlight(boxX + 6 + 16 + 40, startY, 68, Layout.lineHeight - 3, graphics);
						if (needFieldRects) {
							fieldRects[i][0] = boxX + 6 + 16;
							fieldRects[i][1] = startY;
							fieldRects[i][2] = 68;
							fieldRects[i][3] = Layout.lineHeight - 3;
						}
						graphics.setColor(0);
						if (i == 0) {
							graphics.drawString(quantityText.trim(), boxX + 6 + 16 + 40 + 1, startY, Graphics.TOP | Graphics.LEFT);
						} else if (i == 1) {
							graphics.drawString(priceText.trim(), boxX + 6 + 16 + 40 + 1, startY, Graphics.TOP | Graphics.LEFT);
						} else if (i == 2) {
							graphics.drawString(startPriceText.trim(), boxX + 6 + 16 + 40 + 1, startY, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						Painter.drawRegion(boxX + 6 + 16, startY, ImageCache.skillBlank, 0, 0, ImageCache.skillBlank.getWidth(), ImageCache.skillBlank.getHeight(), graphics);
						if (needFieldRects) {
							fieldRects[i][0] = boxX + 6 + 16;
							fieldRects[i][1] = startY;
							fieldRects[i][2] = ImageCache.skillBlank.getWidth();
							fieldRects[i][3] = ImageCache.skillBlank.getHeight();
						}
						if (optionFlags[i - 3]) {
							Painter.drawRegion(boxX + 6 + 16, startY, blankSelectImage, 0, 0, blankSelectImage.getWidth(), blankSelectImage.getHeight(), graphics);
						}
						graphics.setColor(0);
						graphics.drawString(fieldLabels[i], boxX + 6 + 16 + ImageCache.skillBlank.getWidth() + 2, startY, Graphics.TOP | Graphics.LEFT);
					}
					if (i == fieldIndex) {
						Painter.drawCursor(boxX + 6, startY, graphics);
						graphics.setColor(0);
						// The field text is drawn again with a trailing bar on even ticks only, so
						// the caret blinks.
						if (GameControl.frameTick % 2 == 0) {
							if (fieldIndex == 0) {
								graphics.drawString(new StringBuffer(String.valueOf(quantityText.trim())).append("|").toString(), boxX + 6 + 16 + 40 + 1, startY, Graphics.TOP | Graphics.LEFT);
							} else if (fieldIndex == 1) {
								graphics.drawString(new StringBuffer(String.valueOf(priceText.trim())).append("|").toString(), boxX + 6 + 16 + 40 + 1, startY, Graphics.TOP | Graphics.LEFT);
							} else if (fieldIndex == 2) {
								graphics.drawString(new StringBuffer(String.valueOf(startPriceText.trim())).append("|").toString(), boxX + 6 + 16 + 40 + 1, startY, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					startY += Layout.lineHeight - 2;
				}
				graphics.setColor(1326079);
				graphics.drawString("Xác định", boxX + 8, startY, Graphics.TOP | Graphics.LEFT);
				// The middle icon is the delete button; handlePointer sends KEY_POUND for it.
				Painter.drawIcon(boxX + 70, startY, 4, Graphics.TOP | Graphics.HCENTER, graphics);
				graphics.drawString("Quay trở lại", boxX + boxW - 10, startY, Graphics.TOP | Graphics.RIGHT);
				if (needFieldRects) {
					// Confirm, delete and back buttons
					fieldRects[fieldLabels.length][0] = boxX + 8;
					fieldRects[fieldLabels.length][1] = startY;
					fieldRects[fieldLabels.length][2] = Layout.font.stringWidth("Xác định");
					fieldRects[fieldLabels.length][3] = Layout.lineHeight;
					fieldRects[fieldLabels.length + 1][0] = boxX + 70 - (Layout.buttonWidth >> 1);
					fieldRects[fieldLabels.length + 1][1] = startY;
					fieldRects[fieldLabels.length + 1][2] = Layout.buttonWidth;
					fieldRects[fieldLabels.length + 1][3] = ImageCache.buttonIcons.getHeight();
					fieldRects[fieldLabels.length + 2][0] = boxX + boxW - 10 - Layout.font.stringWidth("Quay trở lại");
					fieldRects[fieldLabels.length + 2][1] = startY;
					fieldRects[fieldLabels.length + 2][2] = Layout.font.stringWidth("Quay trở lại");
					fieldRects[fieldLabels.length + 2][3] = Layout.lineHeight;
				}
				if (GameControl.touchScreen) {
					boolean needDigitRects = false;
					if (digitRects == null) {
						digitRects = new int[10][4];
						needDigitRects = true;
					}
					int spacing = 3;
					// A 150 x 27 pad is centred above the soft keys. Key i is 11 x 16 pixels at
					// digitX + 14i + 5, so the last key ends at 142 inside the frame.
					int digitX = (GameControl.screenWidth() - 150) >> 1;
					int digitY = GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - 5 - 27;
					Painter.drawFrame(digitX, digitY, 150, 27, ImageCache.menuBlank, 0, 0, ImageCache.menuBlank.getWidth(), ImageCache.menuBlank.getHeight(), graphics);
					for (int i = 0; i < 10; i++) {
						Painter.drawRegion(digitX + i * spacing + i * 11 + 5, digitY + 5, digitPadImage, i * 11, 0, 11, 16, graphics);
						if (needDigitRects) {
							digitRects[i][0] = digitX + i * spacing + i * 11 + 5;
							digitRects[i][1] = digitY + 5;
							digitRects[i][2] = 11;
							digitRects[i][3] = 16;
						}
					}
				}
				if (GameControl.waiting) {
					Painter.drawWaiting(null, graphics);
				}
				return;
			}
		} else if (tabIndex == 1) {
			Painter.drawTitle("Taobao", 0, 0, g);
			Painter.drawSoftKeys("Menu", "Quay trở lại", g);
			// A 140 x 72 panel is centred on screen with the lot icon, its name in the lot's
			// colour, the buy-now price, and the confirm and back labels.
			if (buyoutPanelOpen) {
				Graphics graphics = g;
				int screenW = GameControl.screenWidth();
				int screenH = GameControl.screenHeight();
				int panelX = (screenW - 140) / 2;
				int panelY = (screenH - 72) / 2;
				Painter.drawFrame(panelX, panelY, 140, 72, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), graphics);
				Painter.drawRegion(panelX + 10, panelY + 10, items[selectedIndex].icon, 0, 0, items[selectedIndex].icon.getWidth(), items[selectedIndex].icon.getHeight(), graphics);
				// The name colour comes from the 0-based nameColor set in loadAuctionItems.
				graphics.setColor(Layout.colors[items[selectedIndex].nameColor]);
				graphics.drawString(items[selectedIndex].name, panelX + 10 + items[selectedIndex].icon.getWidth() + 5, panelY + 10, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(592137);
				graphics.drawString(new StringBuffer("Mua nó bây giờ:").append(items[selectedIndex].buyNowPrice).append("Vàng").toString(), panelX + 10, panelY + 10 + items[selectedIndex].icon.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(1326079);
				graphics.drawString("Xác định", panelX + 15, panelY + 72 - 20, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("Quay trở lại", panelX + 140 - 15, panelY + 72 - 20, Graphics.TOP | Graphics.RIGHT);
				// The button rects are recorded once from the first panel position; the panel is
				// always centred the same way, so they stay valid.
				if (buttonRects == null && GameControl.touchScreen) {
					buttonRects = new int[2][4];
					buttonRects[0][0] = panelX + 15;
					buttonRects[0][1] = panelY + 72 - 20;
					buttonRects[0][2] = Layout.font.stringWidth("Xác định");
					buttonRects[0][3] = Layout.lineHeight;
					buttonRects[1][0] = panelX + 140 - 15 - Layout.font.stringWidth("Quay trở lại");
					buttonRects[1][1] = panelY + 72 - 20;
					buttonRects[1][2] = Layout.font.stringWidth("Quay trở lại");
					buttonRects[1][3] = Layout.lineHeight;
				}
				if (GameControl.waiting) {
					Painter.drawWaiting(null, graphics);
				}
			}
			// The bid input box is drawn last, so it covers the grid and the buyout panel.
			if (getInputBox().isVisible()) {
				getInputBox().render(g);
			}
		}
	}

	/**
	 * Routes a tap to the first open layer: the input box, then the sell panel, then the buyout
	 * panel, then the bottom buttons and finally the grid cells. Each hit becomes the equivalent
	 * key code for the matching handler.
	 */
	public final void handlePointer(int x, int y) {
		if (GameControl.waiting) {
			return;
		}
		if (!getInputBox().isVisible()) {
			int i;
			if (sellPanelOpen) {
				for (i = 0; i < fieldRects.length; i++) {
					if (Painter.hitTest(x, y, fieldRects[i][0], fieldRects[i][1], fieldRects[i][2], fieldRects[i][3])) {
						// The last three rects are the confirm, delete and back buttons.
						if (i >= fieldRects.length - 3) {
							if (i == fieldRects.length - 3) {
								handleInputKey(-6);
							} else if (i == fieldRects.length - 2) {
								handleInputKey(Canvas.KEY_POUND);
							} else if (i == fieldRects.length - 1) {
								handleInputKey(-7);
							}
						} else {
							// Tapping the focused row acts as confirm, which submits or picks a
							// duration; tapping another row only moves focus.
							if (fieldIndex == i) {
								handleInputKey(-6);
							} else {
								fieldIndex = i;
							}
						}
						break;
					}
				}
				// Digit keys are checked after the field rows and only exist on touch screens,
				// hence the null test.
				for (i = 0; digitRects != null && i < digitRects.length; i++) {
					if (Painter.hitTest(x, y, digitRects[i][0], digitRects[i][1], digitRects[i][2], digitRects[i][3])) {
						switch (i) {
							case 0:
								handleInputKey(Canvas.KEY_NUM0);
								return;
							case 1:
								handleInputKey(Canvas.KEY_NUM1);
								return;
							case 2:
								handleInputKey(Canvas.KEY_NUM2);
								return;
							case 3:
								handleInputKey(Canvas.KEY_NUM3);
								return;
							case 4:
								handleInputKey(Canvas.KEY_NUM4);
								return;
							case 5:
								handleInputKey(Canvas.KEY_NUM5);
								return;
							case 6:
								handleInputKey(Canvas.KEY_NUM6);
								return;
							case 7:
								handleInputKey(Canvas.KEY_NUM7);
								return;
							case 8:
								handleInputKey(Canvas.KEY_NUM8);
								return;
							case 9:
								handleInputKey(Canvas.KEY_NUM9);
								return;
							default:
								return;
						}
					}
				}
				return;
			}
			if (buyoutPanelOpen) {
				if (!GameControl.waiting) {
					for (i = 0; i < buttonRects.length; i++) {
						if (Painter.hitTest(x, y, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3])) {
							if (i == 0) {
								handleBuyoutKey(-6);
							} else if (i == 1) {
								handleBuyoutKey(-7);
							}
							return;
						}
					}
				}
			} else {
				// The bottom buttons depend on the same type-2 test paintAuction used, so the tap
				// areas match what was drawn.
				if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].type == 2) {
					if (Painter.hitTest(x, y, Layout.buttonRects[0][0], Layout.buttonRects[0][1], Layout.buttonRects[0][2], Layout.buttonRects[0][3])) {
						handleKey(Canvas.KEY_STAR);
						return;
					}
					if (Painter.hitTest(x, y, Layout.buttonRects[2][0], Layout.buttonRects[2][1], Layout.buttonRects[2][2], Layout.buttonRects[2][3])) {
						handleKey(Canvas.KEY_POUND);
						return;
					}
				} else if (Painter.hitTest(x, y, Layout.buttonRects[1][0], Layout.buttonRects[1][1], Layout.buttonRects[1][2], Layout.buttonRects[1][3])) {
					handleKey(Canvas.KEY_POUND);
					return;
				}
				// Uses the cell rects from the first grid paint; the first tap moves the cursor
				// and a second tap on the same cell confirms.
				for (i = 0; i < game.touchRects.length; i++) {
					if (Painter.hitTest(x, y, game.touchRects[i][0], game.touchRects[i][1], game.touchRects[i][2], game.touchRects[i][3])) {
						if (cursorCol == i / (largeScreen ? 4 : 3) && cursorRow == i % (largeScreen ? 4 : 3)) {
							handleKey(-6);
						} else {
							cursorCol = i / (largeScreen ? 4 : 3);
							cursorRow = i % (largeScreen ? 4 : 3);
						}
						return;
					}
				}
			}
		} else {
			getInputBox().handlePointer(x, y);
		}
	}

	/**
	 * Grid keys: back, confirm, cursor moves, KEY_POUND for the next page and KEY_STAR for a
	 * description request. Nothing happens while waiting, and panels or the input box take keys
	 * first.
	 */
	public final void handleKey(int key) {
		if (GameControl.waiting) {
			return;
		}
		if (!getInputBox().isVisible()) {
			if (sellPanelOpen) {
				handleInputKey(key);
				return;
			}
			if (buyoutPanelOpen) {
				handleBuyoutKey(key);
				return;
			}
			switch (key) {
				case -7:
					// On tab 0 the back key sends request 10912 and switches to state 60; on tab 1
					// it switches to state 61. Both clear items, so the grid draws empty until new
					// data arrives.
					if (tabIndex == 0) {
						Packet packet = PacketFactory.create(10912);
						GameControl.getInstance().client.send(packet);
						GameControl.waiting = true;
						game.setState((byte) 60);
					} else if (tabIndex == 1) {
						game.setState((byte) 61);
					}
					items = null;
					return;
				case -6:
				case -5:
					// Locked items only show a message. Otherwise the sell panel opens prefilled
					// with the whole count and its market value: 5 units at 30 give quantity "5"
					// and price "150". The start price is cleared and the duration is reset to the
					// first option.
					if (tabIndex == 0) {
						if (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].locked) {
							game.dialog.show(null, "Sửa chữa các hạng mục hư hỏng, vui lòng hoàn tất việc bán đấu giá sau khi", (byte) 19);
						} else if (selectedIndex < items.length && items[selectedIndex] != null) {
							sellPanelOpen = true;
							itemId = items[selectedIndex].id;
							itemType = items[selectedIndex].type;
							quantityText = new StringBuffer(String.valueOf(items[selectedIndex].count)).toString();
							priceText = new StringBuffer(String.valueOf(items[selectedIndex].count * items[selectedIndex].unitPrice)).toString();
							startPriceText = "";
							optionFlags[0] = true;
							optionFlags[1] = false;
							optionFlags[2] = false;
						}
					} else if (tabIndex == 1 && selectedIndex < items.length && items[selectedIndex] != null) {
						// Tab 1 offers a two-entry choice menu with id 30; startBid handles
						// actions 0 and 1.
						ChoiceMenu choiceMenu = GameControl.getInstance().choiceMenu;
						String[] options = { "(1) một giá", "(2) bán đấu giá" };
						choiceMenu.open(options, (byte) 30, false, true);
					}
					return;
				case -4:
					// Cursor moves wrap around: moving left from column 0 gives (0 + 8 - 1) % 8 =
					// 7 on a small screen.
					cursorCol = (cursorCol + 1) % (largeScreen ? 9 : 8);
					return;
				case -3:
					cursorCol = (cursorCol + (largeScreen ? 9 : 8) - 1) % (largeScreen ? 9 : 8);
					return;
				case -2:
					cursorRow = (cursorRow + 1) % (largeScreen ? 4 : 3);
					return;
				case -1:
					cursorRow = (cursorRow + (largeScreen ? 4 : 3) - 1) % (largeScreen ? 4 : 3);
					return;
				case Canvas.KEY_POUND:
					// pageCount is at least 1, so the modulo is safe and the last page wraps to
					// the first.
					pageIndex = (pageIndex + 1) % pageCount;
					return;
				case Canvas.KEY_STAR:
					// Tab 0 sends request 10717 for the player's own items, and tab 1 uses
					// requestDescription with request 10918.
					if (tabIndex == 0) {
						AuctionItem[] list = items;
						// The requested flag allows only one request per item until the list is
						// reloaded.
						if (selectedIndex < list.length && list[selectedIndex] != null && list[selectedIndex].type == 2 && !list[selectedIndex].requested) {
							Packet packet = PacketFactory.create(10717);
							packet.writeLong(list[selectedIndex].id);
							GameControl.getInstance().client.send(packet);
							GameControl.waiting = true;
							list[selectedIndex].requested = true;
						}
					} else if (tabIndex == 1) {
						requestDescription(items);
					}
			}
		} else {
			getInputBox().handleKey(key);
		}
	}

	/**
	 * Action 0 records a buy-now and opens the buyout panel. Action 1 records a bid, refuses lots
	 * with a unit price of 0 or where the player already holds the top bid, and otherwise opens
	 * the input box with a minimum one above the current price, so 200 gives 201.
	 */
	public final void startBid(int action) {
		switch (action) {
			case 0:
				auctionStage = 0;
				buyoutPanelOpen = true;
				return;
			case 1:
				auctionStage = 1;
				if (items[selectedIndex].unitPrice == 0) {
					game.dialog.show(null, "Các mục bán đấu giá chỉ có thể sử dụng một giá!", (byte) 19);
					return;
				}
				if (items[selectedIndex].highestBidderId == game.player.timer) {
					game.dialog.show("Mẹo", "Bạn đã trả giá cao nhất, không thể tiếp tục trả giá, xin vui lòng chờ tin tốt!", (byte) 19);
					return;
				}
				NumberInputDialog inputDialog = getInputBox();
				inputDialog.show("Nhập giá:", (byte) 4, true, items[selectedIndex].unitPrice + 1);
		}
	}

	/**
	 * Draws the shelf as a column of 5 or 4 rows with bid count, buy-now price and hours left,
	 * plus the selected row's description and page counter. It also updates selectedIndex from
	 * selectedRow and pageIndex.
	 */
	public final void paintShelf(Graphics g) {
		g.setColor(5995907);
		g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
		Painter.drawTitle("Kệ của tôi", 0, 0, g);
		int topY = ImageCache.titleBlank.getHeight();
		int width = GameControl.screenWidth();
		int height = GameControl.screenHeight() - topY - (ImageCache.menuWord.getHeight() + 6);
		int listHeight = largeScreen ? 116 + Layout.lineHeight + 4 + 24 : 74 + Layout.lineHeight + 2 + 20;
		Painter.drawFrame(0, topY, width, listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		Painter.drawFrame(0, topY + listHeight, width, height - listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		g.setColor(592137);
		// The three column headers sit at one fifth, three fifths (centred) and four fifths of the
		// width.
		g.drawString("Tần số", width / 5 + 5, topY + 3, Graphics.TOP | Graphics.LEFT);
		g.drawString("Giá cao nhất", width / 5 * 3, topY + 3, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Thời gian", (width / 5 << 2) + 5, topY + 3, Graphics.TOP | Graphics.LEFT);
		boolean needRects = false;
		if (game.touchRects == null && GameControl.touchScreen) {
			// One rect per visible row, written only if the shared array is null on entry.
			game.touchRects = new int[largeScreen ? 5 : 4][4];
			needRects = true;
		}
		byte cellW = (byte) (ImageCache.itemBlank.getWidth() >> 1);
		byte cellH = (byte) ImageCache.itemBlank.getHeight();
		for (int i = 0; i < (largeScreen ? 5 : 4); i++) {
			Painter.drawRegion(10, topY + 2 + 17 + (i) * (largeScreen ? 24 : 20), ImageCache.itemBlank, 0, 0, cellW, cellH, g);
			if (needRects) {
				game.touchRects[i][0] = 10;
				game.touchRects[i][1] = topY + 2 + 17 + (i) * (largeScreen ? 24 : 20);
				game.touchRects[i][2] = cellW;
				game.touchRects[i][3] = cellH;
			}
			if (i == selectedRow) {
				Painter.drawSelectionFrame(8, topY + 2 + 17 + (i) * (largeScreen ? 24 : 20) - 2, cellW + 3, cellH + 3, g);
			}
		}
		// The first slot on the page: page 2 on a small screen shows slots 8 to 11.
		int startIndex = pageIndex * (largeScreen ? 5 : 4);
		for (int i = startIndex; shelfItems != null && i < shelfItems.length
			&& i < startIndex + (largeScreen ? 5 : 4); i++) {
			if (shelfItems[i] != null) {
				// The slot's row on screen is its position within the page.
				int index = i % (largeScreen ? 5 : 4);
				// The icon is inset by 2 or 1 pixels and clipped to 18 x 18 inside the cell.
				Painter.drawRegion(10 + (largeScreen ? 2 : 1), topY + 2 + 17 + (index) * (largeScreen ? 24 : 20) + (largeScreen ? 2 : 1), shelfItems[i].icon, 0, 0, 18, 18, g);
				if (shelfItems[i].count > 1) {
					if (shelfItems[i].count > 9) {
						Painter.drawRegion(10 + (largeScreen ? 2 : 1) + (shelfItems[i].icon.getWidth() - 10), topY + 2 + 17 + (index) * (largeScreen ? 24 : 20) + (largeScreen ? 2 : 1) + (shelfItems[i].icon.getHeight() - ImageCache.smallDigits.getHeight()), ImageCache.smallDigits, 5 * (shelfItems[i].count / 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
					}
					Painter.drawRegion(10 + (largeScreen ? 2 : 1) + (shelfItems[i].icon.getWidth() - 5), topY + 2 + 17 + (index) * (largeScreen ? 24 : 20) + (largeScreen ? 2 : 1) + (shelfItems[i].icon.getHeight() - ImageCache.smallDigits.getHeight()), ImageCache.smallDigits, 5 * (shelfItems[i].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
				}
				g.setColor(1326079);
				g.drawString(new StringBuffer(String.valueOf(shelfItems[i].bidCount)).toString(), width / 5 + 5, topY + 2 + 17 + (index) * (largeScreen ? 24 : 20), Graphics.TOP | Graphics.LEFT);
				g.drawString(new StringBuffer(String.valueOf(shelfItems[i].buyNowPrice)).append("Vàng").toString(), width / 5 * 3, topY + 2 + 17 + (index) * (largeScreen ? 24 : 20), Graphics.TOP | Graphics.HCENTER);
				g.drawString(new StringBuffer(String.valueOf(shelfItems[i].hoursLeft)).toString(), (width / 5 << 2) + 5, topY + 2 + 17 + (index) * (largeScreen ? 24 : 20), Graphics.TOP | Graphics.LEFT);
			}
		}
		if (shelfItems != null) {
			// selectedRow can point at an empty slot; the soft-key labels below change with it.
			selectedIndex = selectedRow + pageIndex * (largeScreen ? 5 : 4);
			if (selectedIndex < shelfItems.length && shelfItems[selectedIndex] != null) {
				AuctionItem item = shelfItems[selectedIndex];
				int margin = 0;
				if (largeScreen) {
					margin = 0 + 14;
				} else {
					margin = 0 + 9;
				}
				int itemX = margin;
				int itemY = topY + listHeight + (largeScreen ? 10 : 8);
				int itemWidth = width - (margin << 1);
				int itemHeight = height - listHeight - ((largeScreen ? 10 : 8) << 1);
				g.setColor(1326079);
				Painter.drawWrappedText(item.description, itemX, itemY, itemWidth, itemHeight, g);
			}
		}
		Painter.drawNumber(pageIndex + 1, width - 18 - ((largeScreen ? 8 : 6) << 1), topY + listHeight - (largeScreen ? 18 : 15), ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);
		Painter.drawRegion(width - 18 - (largeScreen ? 8 : 6), topY + listHeight - (largeScreen ? 18 : 15), ImageCache.digits, largeScreen ? 80 : 60, 0, largeScreen ? 8 : 6, largeScreen ? 12 : 9, g);
		Painter.drawNumber(pageCount, width - 18, topY + listHeight - (largeScreen ? 18 : 15), ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);
		if (selectedIndex < shelfItems.length && shelfItems[selectedIndex] != null) {
			Painter.drawSoftKeys("Hủy bỏ", "Quay trở lại", g);
		} else {
			Painter.drawSoftKeys("Thêm", "Quay trở lại", g);
		}
		if (shelfItems != null && selectedIndex < shelfItems.length && shelfItems[selectedIndex] != null && shelfItems[selectedIndex].type == 2) {
			Painter.drawBottomButton(GameControl.screenWidth() >> 1, 8, Graphics.TOP | Graphics.RIGHT, g);
			Painter.drawBottomButton(GameControl.screenWidth() >> 1, 5, Graphics.TOP | Graphics.LEFT, g);
		} else {
			Painter.drawBottomButton(GameControl.screenWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER, g);
		}
		if (GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	/**
	 * Same layering as handlePointer without panels: bottom buttons for type-2 rows, then the row
	 * rects, where a second tap on the selected row confirms.
	 */
	public final void handleShelfPointer(int x, int y) {
		if (GameControl.waiting) {
			return;
		}
		if (shelfItems != null && selectedIndex < shelfItems.length && shelfItems[selectedIndex] != null && shelfItems[selectedIndex].type == 2) {
			if (Painter.hitTest(x, y, Layout.buttonRects[0][0], Layout.buttonRects[0][1], Layout.buttonRects[0][2], Layout.buttonRects[0][3])) {
				handleShelfKey(Canvas.KEY_STAR);
				return;
			}
			if (Painter.hitTest(x, y, Layout.buttonRects[2][0], Layout.buttonRects[2][1], Layout.buttonRects[2][2], Layout.buttonRects[2][3])) {
				handleShelfKey(Canvas.KEY_POUND);
				return;
			}
		} else if (Painter.hitTest(x, y, Layout.buttonRects[1][0], Layout.buttonRects[1][1], Layout.buttonRects[1][2], Layout.buttonRects[1][3])) {
			handleShelfKey(Canvas.KEY_POUND);
			return;
		}
		for (int i = 0; i < game.touchRects.length; i++) {
			if (Painter.hitTest(x, y, game.touchRects[i][0], game.touchRects[i][1], game.touchRects[i][2], game.touchRects[i][3])) {
				if (selectedRow == i) {
					handleShelfKey(-6);
				} else {
					selectedRow = i;
				}
				return;
			}
		}
	}

	/**
	 * Back switches to state 59. Confirm on an occupied slot only shows a dialog of kind 43. On an
	 * empty slot it sends request 10915, switches to state 62 and resets the grid cursor to the
	 * top-left cell.
	 */
	public final void handleShelfKey(int key) {
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
			case -7:
				game.setState((byte) 59);
				return;
			case -6:
			case -5:
				if (selectedIndex < shelfItems.length && shelfItems[selectedIndex] != null) {
					game.dialog.show(null, "Tìm ra khỏi kệ sẽ trừ 2 điểm uy tín giá trị, cho dù tiếp tục không?", (byte) 43);
				} else {
					Packet packet = PacketFactory.create(10915);
					GameControl.getInstance().client.send(packet);
					GameControl.waiting = true;
					game.setState((byte) 62);
					cursorCol = 0;
					cursorRow = 0;
				}
				return;
			case -2:
				// Stops at the last visible row, 4 or 3; movement does not wrap, unlike the grid
				// cursor.
				if (selectedRow < (largeScreen ? 4 : 3)) {
					selectedRow++;
				}
				return;
			case -1:
				if (selectedRow > 0) {
					selectedRow--;
				}
				return;
			case Canvas.KEY_POUND:
				pageIndex = (pageIndex + 1) % pageCount;
				return;
			case Canvas.KEY_STAR:
				requestDescription(shelfItems);
		}
	}

	/**
	 * Shared by both lists; the requested flag allows one request per item.
	 */
	private void requestDescription(AuctionItem[] list) {
		// Only type-2 entries that have not been requested are sent as request 10918. Setting
		// requested stops a repeat until the list is replaced.
		if (selectedIndex < list.length && list[selectedIndex] != null && list[selectedIndex].type == 2 && !list[selectedIndex].requested) {
			Packet packet = PacketFactory.create(10918);
			packet.writeLong(list[selectedIndex].id);
			GameControl.getInstance().client.send(packet);
			GameControl.waiting = true;
			list[selectedIndex].requested = true;
		}
	}

	/**
	 * Draws the category list with a highlight and cursor on categoryIndex, and records one tap
	 * rect per row if the shared touchRects array is null.
	 */
	public final void paintCategoryMenu(Graphics g) {
		g.setColor(5995907);
		g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
		int width = GameControl.screenWidth();
		int lineHeight = Layout.lineHeight;
		Painter.drawFrame(0, 0, width, lineHeight, ImageCache.menuBlank, 0, 0, ImageCache.menuBlank.getWidth(), ImageCache.menuBlank.getHeight(), g);
		g.setColor(592137);
		g.drawString("Ba\u0341n \u0111\u00e2\u0341u gia\u0341", 7, 2, Graphics.TOP | Graphics.LEFT);
		int topY = 0 + lineHeight;
		int height = GameControl.screenHeight() - topY - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, topY, width, height, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		boolean needRects = false;
		if (game.touchRects == null && GameControl.touchScreen) {
			game.touchRects = new int[categoryNames.length][4];
			needRects = true;
		}
		int startY = topY + 12;
		for (int i = 0; i < categoryNames.length; i++) {
			if (i == categoryIndex) {
				Painter.drawHighlight(21, startY, width - 30, Layout.lineHeight - 2, g);
				Painter.drawCursor(6, startY + 3, g);
			}
			g.setColor(0);
			g.drawString(categoryNames[i], 22, startY, Graphics.TOP | Graphics.LEFT);
			if (needRects) {
				game.touchRects[i][0] = 21;
				game.touchRects[i][1] = startY;
				game.touchRects[i][2] = width - 30;
				game.touchRects[i][3] = Layout.lineHeight - 2;
			}
			// Rows advance by lineHeight - 3, so each lineHeight - 2 highlight overlaps the next
			// row by one pixel.
			startY += Layout.lineHeight - 3;
		}
		Painter.drawSoftKeys("Tiếp tục", "Quay trở lại", g);
	}

	/**
	 * Indexes touchRects by category, so it depends on the rects written by paintCategoryMenu. The
	 * first tap selects a row and a second tap confirms.
	 */
	public final void handleCategoryPointer(int x, int y) {
		for (int i = 0; i < categoryNames.length; i++) {
			if (Painter.hitTest(x, y, game.touchRects[i][0], game.touchRects[i][1], game.touchRects[i][2], game.touchRects[i][3])) {
				if (categoryIndex == i) {
					handleCategoryKey(-6);
				} else {
					categoryIndex = i;
				}
				return;
			}
		}
	}

	/**
	 * Confirm sends the category byte in request 10916, switches to state 62 and resets the grid
	 * cursor; loadAuctionItems reads categoryIndex when the reply arrives. Keys 1 to 4 jump
	 * straight to a category.
	 */
	public final void handleCategoryKey(int key) {
		switch (key) {
			case -7:
				game.setState((byte) 59);
				return;
			case -6:
			case -5:
				Packet packet = PacketFactory.create(10916);
				packet.writeByte((byte) categoryIndex);
				GameControl.getInstance().client.send(packet);
				GameControl.waiting = true;
				game.setState((byte) 62);
				cursorCol = 0;
				cursorRow = 0;
				return;
			case -2:
				if (categoryIndex < categoryNames.length - 1) {
					categoryIndex++;
				}
				return;
			case -1:
				if (categoryIndex > 0) {
					categoryIndex--;
				}
				return;
			case Canvas.KEY_NUM1:
				categoryIndex = 0;
				return;
			case Canvas.KEY_NUM2:
				categoryIndex = 1;
				return;
			case Canvas.KEY_NUM3:
				categoryIndex = 2;
				return;
			case Canvas.KEY_NUM4:
				categoryIndex = 3;
		}
	}

	/**
	 * Same layout as paintCategoryMenu, listing the tabs and highlighting tabIndex.
	 */
	public final void paintTabMenu(Graphics g) {
		g.setColor(5995907);
		g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
		int width = GameControl.screenWidth();
		int lineHeight = Layout.lineHeight;
		Painter.drawFrame(0, 0, width, lineHeight, ImageCache.menuBlank, 0, 0, ImageCache.menuBlank.getWidth(), ImageCache.menuBlank.getHeight(), g);
		g.setColor(592137);
		g.drawString("Ba\u0341n \u0111\u00e2\u0341u gia\u0341", 7, 2, Graphics.TOP | Graphics.LEFT);
		int topY = 0 + lineHeight;
		int height = GameControl.screenHeight() - topY - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, topY, width, height, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		boolean needRects = false;
		if (game.touchRects == null && GameControl.touchScreen) {
			game.touchRects = new int[mainMenuItems.length][4];
			needRects = true;
		}
		int startY = topY + 12;
		for (int i = 0; i < mainMenuItems.length; i++) {
			if (i == tabIndex) {
				Painter.drawHighlight(21, startY, width - 30, Layout.lineHeight - 2, g);
				Painter.drawCursor(6, startY + 3, g);
			}
			g.setColor(0);
			g.drawString(mainMenuItems[i], 22, startY, Graphics.TOP | Graphics.LEFT);
			if (needRects) {
				game.touchRects[i][0] = 21;
				game.touchRects[i][1] = startY;
				game.touchRects[i][2] = width - 30;
				game.touchRects[i][3] = Layout.lineHeight - 2;
			}
			startY += Layout.lineHeight - 3;
		}
		Painter.drawSoftKeys("Tiếp tục", "Quay trở lại", g);
	}

	/**
	 * The first tap selects a tab and a second tap on the same tab confirms, using the rects from
	 * paintTabMenu.
	 */
	public final void handleTabPointer(int x, int y) {
		for (int i = 0; i < mainMenuItems.length; i++) {
			if (Painter.hitTest(x, y, game.touchRects[i][0], game.touchRects[i][1], game.touchRects[i][2], game.touchRects[i][3])) {
				if (tabIndex == i) {
					handleTabKey(-6);
				} else {
					tabIndex = i;
				}
				return;
			}
		}
	}

	/**
	 * Back switches to state 30 and drops this screen from game.auctionScreen. Confirm on tab 0
	 * sends request 10912 and switches to state 60; tab 1 switches to state 61 without sending
	 * anything.
	 */
	public final void handleTabKey(int key) {
		switch (key) {
			case -7:
				game.setState((byte) 30);
				game.auctionScreen = null;
				return;
			case -6:
			case -5:
				if (tabIndex == 0) {
					Packet packet = PacketFactory.create(10912);
					GameControl.getInstance().client.send(packet);
					GameControl.waiting = true;
					game.setState((byte) 60);
					return;
				} else if (tabIndex == 1) {
					game.setState((byte) 61);
					return;
				}
				return;
			case -2:
				if (tabIndex < mainMenuItems.length - 1) {
					tabIndex++;
				}
				return;
			case -1:
				if (tabIndex > 0) {
					tabIndex--;
				}
				return;
			case Canvas.KEY_NUM1:
				tabIndex = 0;
				return;
			case Canvas.KEY_NUM2:
				tabIndex = 1;
		}
	}
}
