/*
 * Runs a two-player item trade through server packets, using two views: the trade view (state 46)
 * and a bag picker (state 50) for choosing items to offer. The key and tap handlers send requests
 * built with PacketFactory: 10910 for trade actions, 10911 for the bag list and 10717 for an item
 * action. Each handler sets GameControl.waiting, and while it is set all four input handlers
 * return at once. A handle* method applies the server's answer and clears waiting. Both views
 * share the cursor fields selCol, selRow and selIndex, and each draw method allocates
 * game.touchRects for its own grid only while it is null.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trade screen with two halves: the left shows the player's offer (offerItems, offeredGold) and
 * the right shows partnerItems and partnerGold. The bag list in bagItems is used to pick items to
 * offer.
 */
public final class TradeScreen {
	
	/**
	 * Created on first use by getDialog. It is shown in mode 2 for gold or mode 3 for a quantity,
	 * and its input text is parsed by offerGold, splitStack and the accepted-gold reply.
	 */
	private NumberInputDialog dialog;
	
	private GameControl game;
	
	/**
	 * Copied once from GameControl.largeScreen. When true, slots are 20 pixels with a spacing of
	 * 24 or 30 and the bag grid is 9 by 5. When false, slots are 18 pixels with a spacing of 20 or
	 * 25 and the bag grid is 8 by 3.
	 */
	private boolean wideLayout;
	/**
	 * Bag page being shown. The '#' key in onBagAction advances it modulo pageCount, and drawBag
	 * uses it to choose which slice of bagItems to draw.
	 */
	private int pageIndex;
	/**
	 * Number of bag pages. It starts at 1 and is only ever assigned 1, 2 or 3, so the modulo in
	 * onBagAction never divides by zero.
	 */
	private int pageCount;
	/**
	 * In the trade view this is the column (0 to 2) of the player's slots. In the bag view it is
	 * the grid column.
	 */
	private int selCol;
	/**
	 * In the trade view, rows 0 and 1 are the two slot rows and row 2 means the player's gold
	 * slot. In the bag view it is the grid row.
	 */
	private int selRow;
	/**
	 * Derived slot index that the draw methods recompute on every frame. The action handlers read
	 * it, so a confirm key acts on the slot from the last drawn frame.
	 */
	private int selIndex;
	
	//空格选中框
    private Image confirmedFrame;
    //物品空格
    private Image itemSpace;
    
    /**
     * True while the cursor is on the partner's half. Partner slots can only be inspected, so the
     * confirm key does nothing there.
     */
    private boolean inPartnerPanel;
    /**
     * Partner cursor column; starts parked at column 2, the column a left move from the partner's
     * first column also parks it at.
     */
    private int partnerCol;
    /**
     * Partner cursor row. A tap on touch rectangle 13, the partner's gold slot, sets it to 2.
     */
    private int partnerRow;
    private int partnerIndex;
    
    
    /**
     * Gold the player has offered. It is set only when the server accepts a gold request, not when
     * the request is sent.
     */
    private int offeredGold;
    /**
     * Set when the server accepts the player's confirm and cleared when the partner changes the
     * offer. While set, the left panel uses confirmedFrame.
     */
    private boolean myConfirmed;
    /**
     * Set and cleared only by partner events and by answers to the player's own changes. While
     * set, the right panel uses confirmedFrame.
     */
    private boolean partnerConfirmed;
    /**
     * Offer slot whose removal is in flight. An errCode 0 answer to a type 3 request removes the
     * item whose id is in this slot.
     */
    private int pendingIndex;
    
    /**
     * Trade id received in the start event. It is written into every 10910 and 10911 request this
     * screen sends.
     */
    private long tradeId;
    
    public short partnerId;
    
    /**
     * Empty until the start event; drawn at the top of the right panel.
     */
    private String partnerName;
    private int partnerGold;
    
    /**
     * Six slots each. When drawing, slot index is col + row * 3, so slots 0 to 2 form the top row.
     */
    private ItemSlot[] offerItems;
    private ItemSlot[] partnerItems;
    /**
     * Bag listing filled by handleBagContents. It is null before a listing arrives and again after
     * leaving the bag view.
     */
    private ItemSlot[] bagItems;
    
    /**
     * Gold total from the bag listing, shown in the bag view's title bar.
     */
    private int gold;
	
	
	/**
	 * Starts with the cursor on the player's first slot, the partner cursor parked at column 2,
	 * one bag page, and no bag listing.
	 */
	public TradeScreen() {
		dialog = null;
		game = GameControl.getInstance();
		wideLayout = GameControl.largeScreen;
		pageIndex = 0;
		pageCount = 1;
		selCol = 0;
		selRow = 0;
		selIndex = 0;
		
		inPartnerPanel = false;
		partnerCol = 2;
		partnerRow = 0;
		partnerIndex = 0;
		
		//空格选中框
		confirmedFrame = ImageCache.loadImage("/image/messageblank3.png");
	    //物品空格
	    itemSpace = ImageCache.loadImage("/image/item/0.png");
	    
	    offeredGold = 0;
	    myConfirmed = false;
	    partnerConfirmed = false;
	    pendingIndex = 0;
	    partnerName = "";
	    partnerGold = 0;
	    bagItems = null;
	    offerItems = new ItemSlot[6];
	    partnerItems = new ItemSlot[6];
	}
	
	/**
	 * Builds the number dialog on the first call and returns the same instance on every later
	 * call.
	 */
	private NumberInputDialog getDialog() {
		if(dialog == null) {
			dialog = new NumberInputDialog();
		}
		return dialog;
	}
	
	/**
	 * 对面不同意交易
	 * @param packet
	 */
	public final void handleTradeReply(Packet packet) {
        // Codes 1 to 4 each show a type 11 message dialog; any other code shows nothing.
        byte replyResult = packet.readByte();

        if (replyResult == 1) {
        	game.dialog.show(null,
    				"Và bạn bè xa nhau và không thể đối phó", (byte) 11);
        } else if (replyResult == 2) {
        	game.dialog.show(null,
    				"Bạn bè đã được ra khỏi dây chuyền lắp ráp không thể đối phó", (byte) 11);
        } 
        else if(replyResult == 3){
        	game.dialog.show(null,
    				"Bạn bè từ chối để đối phó với bạn", (byte) 11);
        }
        else if(replyResult == 4) {
        	game.dialog.show(null,
    				"khác là các giao dịch ...", (byte) 11);
        }
    }
	
	/**
	 * 交易对方信息
	 * @param packet
	 */
	public final void handleTradeInvite(Packet packet) {
        // Stores the inviting player's id in the public field so other code can read it, then
        // shows a type 23 dialog with the name read after it.
        this.partnerId = packet.readShort();
        String name = packet.readString();
        game.dialog.show(null,
				"Я3"+name+"Ψ gửi giao dịch của bạn", (byte) 23);
    }

	
	/**
	 * Every update begins with a type byte and a result byte, and the remaining fields depend on
	 * both. The reads below must follow that order exactly, or every later field is misread.
	 */
	public final void handleTradeUpdate(Packet packet) {
        int updateType = packet.readByte();       
        int resultCode = packet.readByte();
        int idx;
        long itemId;
        byte itemCount;
        
        // resultCode 1 carries events from the trade itself or from the partner, which change
        // partnerItems, partnerGold and partnerConfirmed. resultCode 0 answers the player's own
        // requests, followed by an errCode.
        if (resultCode == 1) { // 成功
        	if (updateType == 1) { // 开始交易
                // The start event carries the trade id and then the partner's name. It enters
                // state 46, clears both confirmations and closes any open popup.
                this.tradeId = packet.readLong();
                this.partnerName = packet.readString();
                this.game.setState((byte) 46);
                this.myConfirmed = false;
                this.partnerConfirmed = false;
                
                if(game.popup.isVisible()) {
        			game.popup.close();
        		}
            } else if (updateType == 2) { // 提供物品
                // A new partner item goes into the first empty partner slot. Its id, count, icon
                // id and text are read only once such a slot is found.
                for (idx = 0; idx < this.partnerItems.length; ++idx) {
                    if (this.partnerItems[idx] == null) {
                    	partnerItems[idx] = new ItemSlot();
                        this.partnerItems[idx].id = packet.readLong();
                        this.partnerItems[idx].count = packet.readByte();
                        this.partnerItems[idx].iconId = packet.readByte();
                        this.partnerItems[idx].info = packet.readString();
                        // Masking turns the signed byte into 0 to 255, so an iconId of -56
                        // loads image 200.
                        this.partnerItems[idx].icon = ImageCache.loadImage("/image/item/"+(partnerItems[idx].iconId&0xFF)+".png");
                        break;
                    }
                }
                // Any change to the partner's offer clears the player's confirmation, so the
                // player has to confirm again against the new terms.
                myConfirmed = false;
            } else if (updateType == 3) { // 撤掉物品
                itemId = packet.readLong();
                itemCount = packet.readByte();
                // A removal clears only the first partner slot whose id and count both match the
                // packet.
                for (idx = 0; idx < this.partnerItems.length; ++idx) {
                    if (this.partnerItems[idx] != null && this.partnerItems[idx].id == itemId
                            && this.partnerItems[idx].count == itemCount) {
                        this.partnerItems[idx] = null;
                        break;
                    }
                }
                 myConfirmed = false;
            } else if (updateType == 4) { // 更新金币
                // The partner's gold arrives as an absolute amount, not a change, and it also
                // clears the player's confirmation.
                partnerGold = packet.readInt();
                myConfirmed = false;
            } else if (updateType == 5) { // 确定
            	partnerConfirmed = true;
            } else if (updateType == 6) { // 取消确定
            	partnerConfirmed = false;
            } else if (updateType == 7) { // 关闭
                // Type 7 means the partner closed the trade. Setting game.tradeScreen to null
                // drops this screen, and state 30 leaves the trade view.
                this.game.setState((byte) 30);
                
                game.tradeScreen = null;
            	game.dialog.show(null,
        				"Bên kia để hủy bỏ thỏa thuận", (byte) 11);
            } else if (updateType == 8) {
                // Type 8 means the trade completed. It leaves the screen the same way as a close,
                // but with a type 19 dialog.
                this.game.setState((byte) 30);
                game.tradeScreen = null;
            	game.dialog.show(null,
        				"Giao dịch thành công", (byte) 19);
            }
        } else if (resultCode == 0) { // 失败
        	// A failure result carries one more byte, an error code, where 0 means the player's
        	// request was accepted.
        	int errCode = packet.readByte();
            if (updateType == 2) {
                // An accepted item add returns to the trade view from the bag picker and puts the
                // cursor on the first slot. The item was already placed in offerItems when the
                // request was sent.
                if (errCode == 0) {
                    this.game.setState((byte) 46);
                    this.selCol = 0;
                    this.selRow = 0;
                } else if (errCode == 1) {
                	game.dialog.show(null, "Bài viết không tồn tại", (byte) 11); 
                } else if (errCode == 2) {
                	game.dialog.show(null, "Không đủ số lượng các hạng mục", (byte) 11); 
                } else if (errCode == 3) {
                	game.dialog.show(null, "Không thể thêm các mục", (byte) 11); 
                }
                partnerConfirmed = false;
             // 撤掉物品
            } else if (updateType == 3) {
                if (errCode == 0) {
                    // An accepted removal clears the item recorded in pendingIndex, looked up by
                    // id through removeOffer.
                    this.removeOffer(this.offerItems[this.pendingIndex].id);
                } else if (errCode == 1) {
                	game.dialog.show(null, "Bài viết không tồn tại", (byte) 11); 
                } else if (errCode == 2) {
                	game.dialog.show(null, "Xoá thất bại", (byte) 11); 
                }
                partnerConfirmed = false;
              // 更新金币
            } else if (updateType == 4) {
            	if (errCode == 0) {
                    // Accepted gold is read again from the dialog text, so the dialog input must
                    // still hold the amount that was requested.
                    this.offeredGold = Integer.parseInt(this.getDialog().input.trim());
                } else if (errCode == 1) {
                	game.dialog.show(null, "Thiếu tiền", (byte) 11); 
                } else if (errCode == 2) {
                	game.dialog.show(null, "Không thể đặt tiền", (byte) 11); 
                }
                partnerConfirmed = false;
              // 确定
            } else if (updateType == 5) {
                if (errCode == 0) {
                	// Only this answer sets myConfirmed. Sending a confirm alone does not change
                	// the frame.
                	myConfirmed = true;
                } else if (errCode == 1) {
                	game.dialog.show(null, "Xác nhận thất bại", (byte) 11); 
                } else if (errCode == 2) {
                	game.dialog.show(null, "các giao dịch không phù hợp", (byte) 11);
                    // Codes 2 to 4 mean the trade cannot go through. After the message, a close
                    // request is sent.
                    this.cancelTrade();
                } else if (errCode == 3) {
                	game.dialog.show(null, "Túi đồ đầy,không thể giao dịch", (byte) 11);
                    this.cancelTrade();
                } else if (errCode == 4) {
                	game.dialog.show(null, "Các túi khác là đầy đủ, không phải giao dịch!", (byte) 11);
                    this.cancelTrade();
                }
                // 取消确定
            } else if (updateType == 6) {
                if (errCode == 0) { 
                    myConfirmed = false;
                } else if (errCode == 1) {
                	game.dialog.show(null, "Hủy Xác nhận thất bại", (byte) 11); 
                }
              // 关闭
            } else if (updateType == 7) {
                // The player's own close request was accepted, so the screen is dropped the same
                // way as for a partner close.
                this.game.setState((byte) 30);
                game.tradeScreen = null;
            }
        }
        // Runs for every update, including unknown types, so input is never left blocked after a
        // reply.
        GameControl.waiting = false;
    }
	
	
	
    /**
     * Reads the gold total and the item count, then each item's id, count, icon id, text and kind.
     * On a narrow screen, 30 items give 2 pages and 50 give 3. On a wide screen, 30 items stay on
     * one page and 46 give 2.
     */
    public final void handleBagContents(Packet packet) {
    	int bagTotal;
    	bagItems = null;
    	gold = packet.readInt();
        bagTotal = packet.readByte();
        bagItems = new ItemSlot[bagTotal];
        for (int i = 0; i < bagTotal; i++) {
            ItemSlot item = new ItemSlot();
            item.id = packet.readLong();
            item.count = packet.readByte();
            item.iconId = packet.readByte();
            item.info = packet.readString();
            item.icon = ImageCache.loadImage("/image/item/"+(item.iconId&0xFF)+".png");
            item.kind = packet.readByte();
            bagItems[i] = item;
        }
        // The thresholds equal the items per page, 24 on the 8 by 3 grid and 45 on the 9 by 5
        // grid.
        if (!wideLayout) {
            if (bagItems.length > 24) {
                pageCount = 2;
            }
            if (bagItems.length > 48) {
                pageCount = 3;
            }
        } else {
            if (bagItems.length > 45) {
                pageCount = 2;
            }
        }
        GameControl.waiting = false;
    }
    
    public final void handleItemInfo(Packet packet) {
    	// The text goes to whichever item selIndex points at when this runs, so bagItems must
    	// be loaded by then.
    	bagItems[selIndex].info = packet.readString();
        // Item text arrives on its own after a request that is not shown here.
        GameControl.waiting = false;
    }
   

	/**
	 * Draws the trade view in this order: background, title, two offer panels and a full-width
	 * text panel, slots, gold, item icons with counts, the selected item's text, the cursor, soft
	 * keys, and last the waiting and dialog overlays.
	 */
	public final void drawTrade(Graphics g) {
		g.setColor(0x5B7D83);
		g.fillRect( 0, 0, GameControl.screenWidth(), GameControl.screenHeight());

		Painter.drawTitle("Giao dịch", 0, 0, g);

		// The title height sets the top of the panels. tradeAreaW is half the screen, one half per
		// player, and tradeAreaH stops above the soft-key bar.
		int offsetY = ImageCache.titleBlank.getHeight();
		int tradeAreaW = GameControl.screenWidth() / 2;
		int tradeAreaH = GameControl.screenHeight() - offsetY
				- (ImageCache.menuWord.getHeight() + 6);
		// Height of the upper panels. With a lineHeight of 12, a narrow screen gets 74 + 12 + 2 +
		// 20 = 108.
		int centerLine = (wideLayout ? 116 + Layout.lineHeight + 4 + 24
				: 74 + Layout.lineHeight + 2 + 20);

		if (myConfirmed) {
			Painter.drawFrame(0, offsetY, tradeAreaW, centerLine,
					confirmedFrame, 0, 0,
					confirmedFrame.getWidth(),
					confirmedFrame.getHeight(), g);
		} else {
			Painter.drawFrame(0, offsetY, tradeAreaW, centerLine,
					ImageCache.messageBlank, 0, 0,
					ImageCache.messageBlank.getWidth(),
					ImageCache.messageBlank.getHeight(), g);
		}
		if (partnerConfirmed) {
			Painter.drawFrame(tradeAreaW + 0, offsetY, tradeAreaW, centerLine,
					confirmedFrame, 0, 0,
					confirmedFrame.getWidth(), confirmedFrame.getHeight(), g);
		} else {
			Painter.drawFrame(tradeAreaW + 0, offsetY, tradeAreaW, centerLine,
					ImageCache.messageBlank, 0, 0,
					ImageCache.messageBlank.getWidth(),
					ImageCache.messageBlank.getHeight(), g);
		}

		// The lower panel spans the full width below both halves and holds the selected item's
		// text.
		Painter.drawFrame(0, offsetY + centerLine, GameControl
				.screenWidth(), tradeAreaH
				- centerLine, ImageCache.messageBlank, 0, 0,
				ImageCache.messageBlank.getWidth(),
				ImageCache.messageBlank.getHeight(), g);

		g.setColor(0x090909);
		g.drawString(game.player.name, 8, offsetY + 7,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(partnerName, tradeAreaW + 8,
				offsetY + 7, Graphics.TOP | Graphics.LEFT);

		// Spreads the three slot columns across each half. For a 240-pixel-wide narrow screen:
		// (120 - 60) / 3 = 20.
		int slotGap = (tradeAreaW - (wideLayout ? 24 * 3 : 20 * 3)) / 3;
		// Baseline for the gold row, one money icon height above the bottom of the upper panels.
		int bottomY = offsetY + centerLine - ImageCache.money.getHeight();

		boolean regenSlots = false;
		// Bounds are filled only on the first draw that finds touchRects null with touchScreen set.
		// Tap handlers read touchRects without a null check, so a draw must come first.
		if (game.touchRects == null && GameControl.touchScreen) {
			// Fourteen rectangles, seven per side. Slot rectangles use index side * 7 + col * 2 +
			// row, and index side * 7 + 6 is the gold slot. For example, the partner's column 1,
			// row 1 is 7 + 2 + 1 = 10.
			game.touchRects = new int[14][4];
			regenSlots = true;
		}
		for (int side = 0; side < 2; side++) {
			for (int col = 0; col < 3; col++) {
				for (int row = 0; row < 2; row++) {
					// Slot x is slotGap plus the side offset plus col times 25 (30 on wide
					// screens). Slot y is below the name line, offset by 15 or 20, plus row times
					// 20 or 24.
					Painter.drawRegion(slotGap + side * tradeAreaW
							+ col * (wideLayout ? 30 : 25), offsetY
							+ Layout.lineHeight + row * (wideLayout ? 24 : 20)
							+ (wideLayout ? 20 : 15),
							ImageCache.itemBlank, 0, 0,
							(wideLayout ? 20 : 18), (wideLayout ? 20 : 18), g);
					if (regenSlots) {
						game.touchRects[side * 7 + (col << 1) + row][0] = slotGap
								+ side * tradeAreaW + col
								* (wideLayout ? 30 : 25);
						game.touchRects[side * 7 + (col << 1) + row][1] = offsetY
								+ Layout.lineHeight + row
								* (wideLayout ? 24 : 20)
								+ (wideLayout ? 20 : 15);
						game.touchRects[side * 7 + (col << 1) + row][2] = (wideLayout ? 20
								: 18);
						game.touchRects[side * 7 + (col << 1) + row][3] = (wideLayout ? 20
								: 18);
					}
				}
			}
			// The gold slot sits 10 pixels above the money row. The empty-item image is drawn
			// inside it, shifted by 2 pixels on wide screens.
			Painter.drawRegion(slotGap + side * tradeAreaW, bottomY
					- ImageCache.itemBlank.getHeight() - 10,
					ImageCache.itemBlank, 0, 0,
					(wideLayout ? 20 : 18),
					(wideLayout ? 20 : 18), g);
			Painter.drawRegion(slotGap + side * tradeAreaW + (wideLayout ? 2 : 0),
					bottomY - ImageCache.itemBlank.getHeight() - 10 + (wideLayout ? 2 : 0),
					itemSpace, 0, 0,
					(wideLayout ? 20 : 18),
					(wideLayout ? 20 : 18), g);
			
			if (regenSlots) {
				game.touchRects[side * 7 + 6][0] = slotGap
						+ side * tradeAreaW;
				game.touchRects[side * 7 + 6][1] = bottomY
						- ImageCache.itemBlank.getHeight()
						- 10;
				game.touchRects[side * 7 + 6][2] = (wideLayout ? 20 : 18);
				game.touchRects[side * 7 + 6][3] = (wideLayout ? 20 : 18);
			}
			// The money icon is drawn for both halves; the amounts are drawn after the loop, next
			// to it.
			Painter.drawRegion(8 + side * tradeAreaW, bottomY - 8,
					ImageCache.money, 0, 0, ImageCache.money.getWidth(),
					ImageCache.money.getHeight(), g);
		}

		Painter.drawNumber(offeredGold, 8
				+ ImageCache.money.getWidth(), bottomY
				- 8, ImageCache.digits,
				(wideLayout ? 8 : 6), g, Graphics.TOP | Graphics.LEFT);
		Painter.drawNumber(partnerGold, 8
				+ ImageCache.money.getWidth() + tradeAreaW, bottomY
				- 8, ImageCache.digits,
				(wideLayout ? 8 : 6), g, Graphics.TOP | Graphics.LEFT);

		// 画物品信息
		for (int col = 0; col < 3; col++) {
			for (int row = 0; row < 2; row++) {
				// The offer array is indexed row-major, unlike the column-major touch rectangles.
				// For column 1, row 0 the slot is 1 while the rectangle is 2.
				int slotIndex = col + row * 3;
				if (offerItems[slotIndex] != null) {
					Painter.drawRegion(slotGap + col
							* (wideLayout ? 30 : 25)
							+ (wideLayout ? 2 : 0),
							offsetY + Layout.lineHeight
									+ row * (wideLayout ? 24 : 20)
									+ (wideLayout ? 20 : 15)
									+ (wideLayout ? 2 : 0),
							offerItems[slotIndex].icon, 0,
							0,
							offerItems[slotIndex].icon
									.getWidth(),
							offerItems[slotIndex].icon
									.getHeight(), g);
					// Counts of 1 are not drawn. smallDigits holds 5-pixel glyphs at x = 5 *
					// digit. For a count of 23, the tens glyph is taken from x 10 and drawn 10
					// pixels left of the icon's right edge, and the units glyph from x 15 is drawn
					// 5 pixels left of it.
					if (offerItems[slotIndex].count > 1) {
						if (offerItems[slotIndex].count > 9) {
							Painter.drawRegion(slotGap + col * (wideLayout ? 30 : 25) 
									+ offerItems[slotIndex].icon.getWidth() - 10,

									offsetY + Layout.lineHeight
											+ row * (wideLayout ? 24 : 20) + (wideLayout ? 20 : 15)
											+ offerItems[slotIndex].icon.getHeight() - ImageCache.smallDigits.getHeight(),
									ImageCache.smallDigits, 5 * (offerItems[slotIndex].count / 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
						}
						Painter.drawRegion(slotGap + col * (wideLayout ? 30 : 25) 
								+ offerItems[slotIndex].icon.getWidth() - 5,

								offsetY + Layout.lineHeight
										+ row * (wideLayout ? 24 : 20) + (wideLayout ? 20 : 15)
										+ offerItems[slotIndex].icon.getHeight() - ImageCache.smallDigits.getHeight(),
								ImageCache.smallDigits, 5 * (offerItems[slotIndex].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
					}
				}
			}
		}
		for (int col = 0; col < 3; col++) {
			for (int row = 0; row < 2; row++) {
				int slotIndex = col + row * 3;
				if (partnerItems[slotIndex] != null) {
					// Partner icons are drawn cropped to the slot size, while the player's icons
					// use their full image size.
					Painter.drawRegion(slotGap + tradeAreaW + col  * (wideLayout ? 30 : 25) 
							+ (wideLayout ? 2 : 0),

							offsetY + Layout.lineHeight
									+ row * (wideLayout ? 24 : 20) + (wideLayout ? 20 : 15) + (wideLayout ? 2 : 0),
							partnerItems[slotIndex].icon, 0, 0,
							(wideLayout ? 20 : 18), (wideLayout ? 20 : 18),
							g);
					if (partnerItems[slotIndex].count > 1) {
						if (partnerItems[slotIndex].count > 9) {
							Painter.drawRegion(slotGap + tradeAreaW + col  * (wideLayout ? 30 : 25) 
									+ partnerItems[slotIndex].icon.getWidth() - 10,
							
									offsetY + Layout.lineHeight
											+ row * (wideLayout ? 24 : 20) + (wideLayout ? 20 : 15)
											+ partnerItems[slotIndex].icon.getHeight() - ImageCache.smallDigits.getHeight(),
									ImageCache.smallDigits, 5 * (partnerItems[slotIndex].count / 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
						}
						Painter.drawRegion(slotGap + tradeAreaW + col  * (wideLayout ? 30 : 25) 
								+ partnerItems[slotIndex].icon.getWidth() - 5,
						
								offsetY + Layout.lineHeight
										+ row * (wideLayout ? 24 : 20) + (wideLayout ? 20 : 15)
										+ partnerItems[slotIndex].icon.getHeight() - ImageCache.smallDigits.getHeight(),
								ImageCache.smallDigits, 5 * (partnerItems[slotIndex].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
					}
				}
			}
		}

		if (!inPartnerPanel) {
			if (offerItems != null) {
				// The text of the selected offer is shown in the lower panel. The index check
				// keeps the lookup inside the six-slot array.
				selIndex = selRow * 3 + selCol + pageIndex * 6;
				if (selIndex < offerItems.length
						&& offerItems[selIndex] != null) {
					g.setColor(0x143BFF);
					// Shift binds more loosely than subtraction, so the width is (tradeAreaW - 2 *
					// margin) * 2. For a half width of 120 and a margin of 9, that is 204.
					Painter.drawWrappedText(offerItems[selIndex].info,
							0 + ((wideLayout ? 14 : 9)),
							offsetY + centerLine
									+ (wideLayout ? 10 : 8),
							tradeAreaW - ((wideLayout ? 14 : 9) << 1) << 1,
							tradeAreaH - centerLine
									- ((wideLayout ? 10 : 8) << 1), g);
				}
			}
		} else {
			// 画物品名
			if (partnerItems != null) {
				// The partner's selection works the same way, using the partner cursor.
				partnerIndex = partnerRow * 3 + partnerCol + pageIndex * 6;
				if (partnerIndex < partnerItems.length && partnerItems[partnerIndex] != null) {
					g.setColor(0x143BFF);
					Painter.drawWrappedText(partnerItems[partnerIndex].info, 0
							+ ((wideLayout ? 14 : 9)),
							offsetY + centerLine
									+ (wideLayout ? 10 : 8),
							tradeAreaW - ((wideLayout ? 14 : 9) << 1) << 1,
							tradeAreaH - centerLine
									- ((wideLayout ? 10 : 8) << 1), g);
				}
			}
		}

		// The frame goes on the partner slot, on the player's gold slot when selRow is 2, or else
		// on the player's selected slot.
		if (inPartnerPanel)// 框选物品
			Painter.drawSelectionFrame(slotGap + tradeAreaW + partnerCol * (wideLayout ? 30 : 25),
					
					offsetY + Layout.lineHeight + partnerRow
							* (wideLayout ? 24 : 20) + (wideLayout ? 20 : 15),
					(wideLayout ? 20 : 18), (wideLayout ? 20 : 18), g);
		else if(selRow == 2)//框选金钱
			Painter.drawSelectionFrame(slotGap,
					
				bottomY - ImageCache.itemBlank.getHeight()
				- 10,
						(wideLayout ? 20 : 18), (wideLayout ? 20 : 18), g);
		else
			Painter
					.drawSelectionFrame(slotGap + selCol
							* (wideLayout ? 30 : 25), offsetY + Layout.lineHeight + selRow
							* (wideLayout ? 24 : 20) + (wideLayout ? 20 : 15),
							(wideLayout ? 20 : 18), (wideLayout ? 20 : 18), g);

		// Recomputed without the page term, so onTradeAction reads the slot under the cursor. When
		// selRow is 2, it is 6 or more and fails the length checks there.
		selIndex = selRow * 3 + selCol;

		// The left soft key names what the confirm keys do in onTradeAction: withdraw the
		// confirmation, nothing, set gold, remove the item, or add one.
		if (myConfirmed) {
			Painter.drawSoftKeys("Huỷ", "Thoát", g);
		} else if (inPartnerPanel) {
			Painter.drawSoftKeys(null, "Thoát", g);
		} else if (selRow == 2) {
			Painter.drawSoftKeys("Vàng", "Thoát", g);
		} else if (offerItems[selIndex] != null) {
			Painter.drawSoftKeys("Hủy bỏ", "Thoát", g);
		} else if (offerItems[selIndex] == null) {
			Painter.drawSoftKeys("Thêm", "Thoát", g);
		}
		// Draws the button at index 6 centred; onTapTrade maps taps on buttonRects[1] to '#', the
		// trade confirm.
		Painter.drawBottomButton(tradeAreaW, 6, Graphics.TOP | Graphics.HCENTER, g);

		// The overlays come last, so they cover the whole view.
		if (GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
		if (getDialog().isVisible()) {
			getDialog().render(g);
		}
	}
	
	/**
	 * Checks run in this order: blocked while waiting, then the open dialog, then the confirm
	 * button, then the slot rectangles. game.touchRects must already have been built by drawTrade.
	 */
	public final void onTapTrade(int x, int y) {
		if(GameControl.waiting) {
			return;
		}
		if (getDialog().isVisible()) {
			getDialog().handlePointer(x, y);
			return;
		}
		if (Painter.hitTest(x, y, Layout.buttonRects[1][0],
				Layout.buttonRects[1][1], Layout.buttonRects[1][2],
				Layout.buttonRects[1][3])) {
			onTradeAction(Canvas.KEY_POUND);
			return;
		}
		for (int i = 0; i < game.touchRects.length; ++i) {
			if (Painter.hitTest(x, y, game.touchRects[i][0],
					game.touchRects[i][1], game.touchRects[i][2],
					game.touchRects[i][3])) {
				// Rectangles 0 to 6 belong to the player; 6 is the gold slot. The index maps back
				// with col = i / 2 and row = i % 2, so rectangle 5 is column 2, row 1.
				if (i < 7) {
					inPartnerPanel = false;
					if (i == 6) {
						selRow = 2;
						return;
					}
					//第二次点击，选中
					if(selCol == i / 2 && selRow == i % 2) {
						onTradeAction(-6);
						return;
					}
					selCol = i / 2;
					selRow = i % 2;
					return;
				} else {
					// Partner taps only move the partner cursor. For example, rectangle 11 gives
					// column 2, row 0.
					inPartnerPanel = true;
					if (i == 13) {
						partnerRow = 2;
						partnerCol = 0;
						return;
					}
					partnerCol = (i - 7) / 2;
					partnerRow = (i - 7) % 2;
					return;
				}
			}
		}
	}
	
	/**
	 * Does nothing while waiting. While the dialog is open, every key goes to the dialog instead.
	 */
	public final void onTradeAction(int action) {
		if(GameControl.waiting) {
			return;
		}
		if (!getDialog().isVisible()) {
			switch (action) {
			// The player's row goes 0 to 1, then from 1 to the gold row 2, and from 2 back to 1.
			// The partner's row toggles between 0 and 1.
			case -2:
				if (inPartnerPanel) {
					++partnerRow;
					partnerRow %= 2;
				} else {
					if (selRow == 1) {
						selRow = 2;
					} else {
						++selRow;
						selRow %= 2;
					}
				}
				break;
			// The player's row goes from 0 to the gold row 2, then from 2 to 1, and from 1 to 0.
			// The partner's row toggles between 0 and 1.
			case -1:
				if (inPartnerPanel) {
					++partnerRow;
					partnerRow %= 2;
				} else {
					if (selRow == 0) {
						selRow = 2;
					} else {
						++selRow;
						selRow %= 2;
					}
				}
				break;
			case -3:
				// Moving left from the partner's first column returns focus to the left panel and
				// parks the partner cursor at column 2.
				if (inPartnerPanel && partnerCol == 0) {
					inPartnerPanel = false;
					partnerCol = 2;
				} else if (inPartnerPanel) {
					// Adding 2 modulo 3 steps one column left with wrap-around, so column 0
					// becomes 2.
					partnerCol = (partnerCol + 2) % 3;
				} else {
					selCol = (selCol + 2) % 3;
				}
				break;
			case -4:
				// Moving right from the player's last column puts focus on the partner's first
				// column and resets the player's column to 0. Otherwise columns wrap right.
				if (!inPartnerPanel && selCol == 2) {
					inPartnerPanel = true;
					partnerCol = 0;
					selCol = 0;
				} else if (inPartnerPanel) {
					partnerCol = (partnerCol + 1) % 3;
				} else {
					selCol = (selCol + 1) % 3;
				}

				break;
			case Canvas.KEY_POUND:
				{
					// The confirm request is type 5 and carries the trade id, the offered gold,
					// and the item count. Each offered item then adds its id and count, in slot
					// order.
					Packet packet = PacketFactory
							.create(10910);
					packet.writeByte((byte) 5);// 请求确定
					packet.writeLong(tradeId);
					packet.writeInt(offeredGold);
					if (countItems(offerItems) != 0) {
						packet.writeByte(countItems(offerItems));
						for (int i = 0; i < offerItems.length; ++i) {
							if (offerItems[i] != null) {
								packet.writeLong(offerItems[i].id);
								packet.writeByte(offerItems[i].count);
								System.out.println("id:"+offerItems[i].id+" count:"+offerItems[i].count);
							}
						}
					} else {
						packet.writeByte((byte) 0);
					}
					GameControl.getInstance().client
							.send(packet);
					GameControl.waiting = true;
				}
				break;

			case -6:
			case -5:
				// If already confirmed, the confirm keys send a type 6 withdrawal instead of
				// acting on a slot.
				if (myConfirmed) {
					Packet packet = PacketFactory
							.create(10910);
					packet.writeByte((byte) 6);
					packet.writeLong(tradeId);
					GameControl.getInstance().client.send(packet);
					GameControl.waiting = true;
				} else if (inPartnerPanel) {

				} else if (selRow == 2) {// 框选了金钱
					// offerGold reads the amount from this dialog's input.
					getDialog().show("Xin vui lòng nhập số tiền vàng", (byte) 2,
							true);
				} else if (selIndex < offerItems.length
						&& offerItems[selIndex] != null) {// 该物品已提供
					{
						Packet packet = PacketFactory
								.create(10910);
						// Removal request with the slot's id and count. pendingIndex remembers the
						// slot so the reply can clear it.
						packet.writeByte((byte) 3);
						packet.writeLong(tradeId);
						packet.writeLong(offerItems[selIndex].id);
						packet.writeByte(offerItems[selIndex].count);

						pendingIndex = selIndex;
						GameControl.getInstance().client
								.send(packet);
						GameControl.waiting = true;
					}
				} else if (selIndex < offerItems.length
						&& offerItems[selIndex] == null) {// 该物品为提供
					{
						// An empty offer slot asks for the bag list and switches to state 50.
						// handleBagContents fills bagItems, and -7 in onBagAction returns to
						// state 46.
						Packet packet = PacketFactory
								.create(10911);
						packet.writeLong(tradeId);
						GameControl.getInstance().client
								.send(packet);
						game.setState((byte) 50);
						GameControl.waiting = true;
					}
				}
				break;
			case -7:
				// A cancel asks the server to close. The screen is dropped only when the close
				// reply or event arrives.
				this.cancelTrade();
				break;
			}
		} else {
			getDialog().handleKey(action);
		}
	}
	
	/**
	 * Counts the non-null slots. The result is a byte, and with six offer slots it is 0 to 6.
	 */
	private static byte countItems(ItemSlot[] slots){
		byte count = 0;
		for(int i = 0; i < slots.length; ++i) {
			if(slots[i] != null) {
				++count;
			}
		}
		return count;
	}
    
    /**
     * Draws the bag picker: background, title with gold, a grid of one page of items, a page
     * label, the selected item's text, soft keys, and one or two bottom buttons depending on the
     * item's kind.
     */
    public final void drawBag(Graphics g) {
    	g.setColor(0x5B7D83);
		g.fillRect( 0, 0, GameControl.screenWidth(), GameControl.screenHeight());
    	
    	Painter.drawTitle("Túi đồ", 0, 0, g);
    	 
		// The money icon ends 2 pixels left of the fixed gold x, 113 or 150.
		Painter.drawRegion((wideLayout ? 150 : 113) - ImageCache.money.getWidth() - 2, (wideLayout ? 15 : 12),
				ImageCache.money, 0, 0, ImageCache.money.getWidth(), ImageCache.money.getHeight(), g);
		Painter.drawNumber(gold, (wideLayout ? 150 : 113),
				(wideLayout ? 15 : 12), ImageCache.digits, (wideLayout ? 8 : 6), g, Graphics.TOP | Graphics.LEFT);
		
		int offsetY = ImageCache.titleBlank.getHeight();
		// Unlike the trade view, the bag view uses the full screen width for its panels.
		int tradeAreaW = GameControl.screenWidth();
		int tradeAreaH = GameControl.screenHeight() - offsetY
				- (ImageCache.menuWord.getHeight() + 6);
		int centerLine = (wideLayout ? 116 + Layout.lineHeight + 4 + 24
				: 74 + Layout.lineHeight + 2 + 20);
		
		Painter.drawFrame(0, offsetY, tradeAreaW, centerLine,
				ImageCache.messageBlank, 0, 0,
				ImageCache.messageBlank.getWidth(),
				ImageCache.messageBlank.getHeight(), g);
		
		Painter.drawFrame(0, offsetY + centerLine, GameControl
				.screenWidth(), tradeAreaH
				- centerLine, ImageCache.messageBlank, 0, 0,
				ImageCache.messageBlank.getWidth(),
				ImageCache.messageBlank.getHeight(), g);
		
		// An 8 by 3 grid holds 24 items and a 9 by 5 grid holds 45, which match the per-page
		// slices and the pageCount thresholds.
		int column =  (wideLayout ? 9 : 8);
		int row    =  (wideLayout ? 5 : 3);
		
		boolean regenSlots = false;
		if (game.touchRects == null && GameControl.touchScreen) {
			// The rectangles are column-major, at index i * row + j. On a narrow screen, rectangle
			// 7 is column 2, row 1, which is how onTapBag decodes it.
			game.touchRects = new int[row * column][4];
			regenSlots = true;
		}
    	for(int i = 0; i < column; ++i) {
    		for(int j = 0; j < row; ++j) {
    			// The grid is centred. On a 240-pixel narrow screen the left edge is (240 - 8 *
    			// 20) / 2 = 40.
    			Painter.drawRegion(i * (wideLayout ? 24 : 20) + (tradeAreaW
						- column * (wideLayout ? 24 : 20) >> 1), offsetY + j * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7),
						ImageCache.itemBlank, 0, 0,
						 (wideLayout ? 20
								: 18), (wideLayout ? 20
										: 18), g);
    			if (regenSlots) {
					game.touchRects[i * row + j][0] = i * (wideLayout ? 24 : 20) + (tradeAreaW
							- column * (wideLayout ? 24 : 20) >> 1);
					game.touchRects[i * row + j][1] = offsetY + j
							* (wideLayout ? 24 : 20)
							+ (wideLayout ? 10 : 7);
					game.touchRects[i * row + j][2] = (wideLayout ? 20
							: 18);
					game.touchRects[i * row + j][3] = (wideLayout ? 20
							: 18);
				}
    		}
    	}
    	Painter.drawSelectionFrame(selCol * (wideLayout ? 24 : 20) + (tradeAreaW
				- column * (wideLayout ? 24 : 20) >> 1), offsetY + selRow * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7) - 1,
				(wideLayout ? 20
						: 18), (wideLayout ? 20
								: 18), g);
    	
    	//画页码
    	Painter.drawNumber(pageIndex+1, (wideLayout ? 198  : 146),
				offsetY + row * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7), ImageCache.digits, (wideLayout ? 8 : 6), g, Graphics.TOP | Graphics.LEFT);
    	Painter.drawRegion((wideLayout ? 206: 152), offsetY + row * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7),
				ImageCache.digits, (wideLayout ? 80 : 60), 0, (wideLayout ? 8 : 6), (wideLayout ? 12 : 9), g);
    	Painter.drawNumber(pageCount, (wideLayout ? 214 : 158),
				offsetY + row * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7), ImageCache.digits, (wideLayout ? 8 : 6), g, Graphics.TOP | Graphics.LEFT);
    	
    	
    	//绘制item
    	int startIndex = pageIndex * (wideLayout ? 45 : 24);
    	for (int i = startIndex; bagItems != null && i < bagItems.length && i < startIndex + (wideLayout ? 45 : 24); i++) {
			if (bagItems[i] != null) {
				// Grid position is row-major inside the page. On a narrow screen, item 30 is at x
				// = 30 % 8 = 6 and y = (30 % 24) / 8 = 0.
				int x = i % column;
				int y = (i % (column * row)) / column;
				Painter.drawRegion(x * (wideLayout ? 24 : 20) + (tradeAreaW
						- column * (wideLayout ? 24 : 20) >> 1) + 1 + (wideLayout ? 2 : 0), offsetY + y * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7) + (wideLayout ? 2 : 0),
						bagItems[i].icon, 0, 0,
						bagItems[i].icon
								.getWidth(),
						bagItems[i].icon
								.getHeight(), g);
				// Stack counts use the same two-glyph layout as the trade view, shifted by the
				// grid's 1-pixel and wide-screen offsets.
				if (bagItems[i].count > 1) {
					if (bagItems[i].count > 9) {
						Painter.drawRegion(
								x * (wideLayout ? 24 : 20) + (tradeAreaW -
										column * (wideLayout ? 24 : 20) >> 1) + 1 
								+ bagItems[i].icon.getWidth() - 10
										+ (wideLayout ? 2 : 0),
								offsetY + y * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7)
										+ bagItems[i].icon.getHeight() - ImageCache.smallDigits.getHeight() + (wideLayout ? 2 : 0),
								ImageCache.smallDigits, 5 * (bagItems[i].count / 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
					}
					Painter.drawRegion(x * (wideLayout ? 24 : 20) + (tradeAreaW
							- column * (wideLayout ? 24 : 20) >> 1) + 1 
							+ bagItems[i].icon.getWidth() - 5
									+ (wideLayout ? 2 : 0),
							offsetY + y * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7)
									+ bagItems[i].icon.getHeight() - ImageCache.smallDigits.getHeight() + (wideLayout ? 2 : 0),
							ImageCache.smallDigits, 5 * (bagItems[i].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
				}
			}
		}
    	
    	
    	if (bagItems != null) {
			// Unlike the item loop, this index includes the page offset, so it addresses
			// bagItems directly.
			selIndex = selRow * column + selCol + pageIndex * (column * row);
			if (selIndex < bagItems.length && bagItems[selIndex] != null) {
				g.setColor(0x143BFF);
				Painter.drawWrappedText(bagItems[selIndex].info, 0
						+ ((wideLayout ? 14 : 9)),
						offsetY + centerLine
								+ (wideLayout ? 10 : 8),
						tradeAreaW - ((wideLayout ? 14 : 9) << 1),
						tradeAreaH - centerLine
								- ((wideLayout ? 10 : 8) << 1), g);
			}
		}
    	Painter.drawSoftKeys("Xác định", "Quay trở lại", g);
    	// Items of kind 2 get a right-aligned button 8 and a left-aligned button 5 meeting at the
    	// centre. Other items get only button 5, centred.
    	if(bagItems != null && selIndex < bagItems.length && bagItems[selIndex] != null
    			&& bagItems[selIndex].kind == 2) {
    		Painter.drawBottomButton(GameControl.screenWidth() >> 1, 8, Graphics.TOP | Graphics.RIGHT, g);
    		Painter.drawBottomButton(GameControl.screenWidth() >> 1, 5, Graphics.TOP | Graphics.LEFT, g);
    	} else {
    		Painter.drawBottomButton(GameControl.screenWidth() >> 1, 5, Graphics.TOP | Graphics.HCENTER, g);
    	}
    	if(GameControl.waiting) {
    		Painter.drawWaiting(null, g);
    	}
    	if (getDialog().isVisible()) {
    		getDialog().render(g);
    	}
    }
    
    /**
     * Uses the same selIndex as the last drawBag, so the buttons offered match those that were
     * drawn.
     */
    public final void onTapBag(int x, int y) {
    	if(GameControl.waiting) {
    		return;
    	}
    	if(getDialog().isVisible()) {
    		getDialog().handlePointer(x, y);
    		return;
    	}
    	// Items of kind 2 get two buttons: the left one is '*' (request 10717) and the right one
    	// switches page. Other items get only the page button.
    	if(bagItems != null && selIndex < bagItems.length && bagItems[selIndex] != null
    			&& bagItems[selIndex].kind == 2) {
    		if(Painter.hitTest(x, y, Layout.buttonRects[0][0],
					Layout.buttonRects[0][1], Layout.buttonRects[0][2],
					Layout.buttonRects[0][3])) {
				onBagAction(Canvas.KEY_STAR);
				return;
				
			}
			if (Painter.hitTest(x, y, Layout.buttonRects[2][0],
					Layout.buttonRects[2][1], Layout.buttonRects[2][2],
					Layout.buttonRects[2][3])) {
				onBagAction(Canvas.KEY_POUND);
				return;
			}
		} else {
			if (Painter.hitTest(x, y, Layout.buttonRects[1][0],
					Layout.buttonRects[1][1], Layout.buttonRects[1][2],
					Layout.buttonRects[1][3])) {
				onBagAction(Canvas.KEY_POUND);
				return;
			}
		}
		// game.touchRects must already hold the bag grid built by drawBag.
		for (int i = 0; i < game.touchRects.length; ++i) {
			if (Painter.hitTest(x, y, game.touchRects[i][0],
					game.touchRects[i][1], game.touchRects[i][2],
					game.touchRects[i][3])) {
				
				// A tap is decoded as column i / rows and row i % rows. Tapping the cell that is
				// already selected confirms it with -6.
				if(selCol == i / (wideLayout ? 5 : 3) && selRow == i % (wideLayout ? 5 : 3)) {
					onBagAction(-6);
					return;
				}
				selCol = i / (wideLayout ? 5 : 3);
				selRow = i % (wideLayout ? 5 : 3);
				return;
			}
		}
    }
    
	/**
	 * Does nothing until a bag listing is loaded or while waiting. While the dialog is open, every
	 * key goes to the dialog.
	 */
	public final void onBagAction(int key) {
		// 如果是空的时
		if (bagItems == null || GameControl.waiting) {
			return;
		}
		if (!getDialog().isVisible()) {
			switch (key) {
			case -1:
				// Adding rows - 1 before the modulo steps up with wrap-around, so on a narrow
				// screen row 0 becomes 2.
				selRow = (selRow + (wideLayout ? 5 : 3) - 1) % (wideLayout ? 5 : 3);
				break;
			case -2:
				selRow = (selRow + 1) % (wideLayout ? 5 : 3);
				break;
			case -3:
				// Columns wrap the same way, so on a narrow screen column 0 becomes 7.
				selCol = (selCol + (wideLayout ? 9 : 8) - 1) % (wideLayout ? 9 : 8);
				break;
			case -4:
				selCol = (selCol + 1) % (wideLayout ? 9 : 8);
				break;
			case Canvas.KEY_STAR:
				// Sends the item's id as request 10717 for kinds 2 and 3. On a touch screen,
				// onTapBag offers this button only for kind 2.
				if(bagItems != null && selIndex < bagItems.length && bagItems[selIndex] != null
						&& (bagItems[selIndex].kind == 2 || bagItems[selIndex].kind == 3)) {
					Packet packet = PacketFactory.create(10717);
					packet.writeLong(bagItems[selIndex].id);
					GameControl.getInstance().client.send(packet);
					GameControl.waiting = true;
				}
				break;
			case -7:
				// Clearing bagItems makes the next visit wait for a fresh bag list. While it
				// is null every key is ignored.
				game.setState((byte) 46);
				// Items and the cursor are reset here. pageIndex and pageCount are kept.
				bagItems = null;
				selCol = 0;
				selRow = 0;
				break;
			case -6:
			case -5:
				// Confirming an empty cell or an index past the listing does nothing.
				if (bagItems == null || selIndex >= bagItems.length
						|| bagItems[selIndex] == null) {
					break;
				}
				// A stack of more than one asks for a quantity; splitStack then reads that amount
				// from the dialog.
				if (bagItems[selIndex].count > 1) {
					// 如果数量大于1，输入数量
						getDialog().show("Xin vui lòng nhập số lượng các giao dịch",
								(byte) 3, false);

				} else {
					{
						Packet packet = PacketFactory
								.create(10910);
						// A single item is offered right away as a type 2 request with count 1. It
						// is also placed in offerItems before the server answers.
						packet.writeByte((byte) 2);
						packet.writeLong(tradeId);
						packet.writeLong(bagItems[selIndex].id);
						packet.writeByte((byte) 1);
						GameControl.getInstance().client
								.send(packet);
						addOffer(1, bagItems[selIndex]);
						GameControl.waiting = true;
					}
				}
				break;

			// 切换页面
			case Canvas.KEY_POUND:
					// Cycles through the pages. With 3 pages, page 2 goes back to 0.
					pageIndex = (pageIndex +1) %  pageCount;
				break;
			}
		} else {
			getDialog().handleKey(key);
		}
	}
	
	/**
	 * Clears only the first slot with a matching id. Other slots holding the same id are kept.
	 */
	private void removeOffer(long itemId) {
		for (int idx = 0; idx < this.offerItems.length; ++idx) {
			if (this.offerItems[idx] != null && this.offerItems[idx].id == itemId) {
				this.offerItems[idx] = null;
				break;
			}
		}
	}
	
	/**
	 * 增加提供的物品
	 * @param count
	 */
	private void addOffer(int count, ItemSlot item) {
		// Uses the first empty slot. When all six are full, nothing is added. The item's icon is
		// loaded again from its icon id.
		for (int idx = 0; idx < this.offerItems.length; ++idx) {
			if (this.offerItems[idx] == null) {
				// The same ItemSlot object stays in bagItems, so setting count here also
				// changes the count shown in the bag list.
				this.offerItems[idx] = item;
				this.offerItems[idx].count = (byte)count;
				this.offerItems[idx].icon = ImageCache.loadImage("/image/item/"+(offerItems[idx].iconId&0xFF)+".png");
				break;
			}
		}
	}
	
	/**
	 * Parses the dialog text as the amount, so text that is not numeric throws
	 * NumberFormatException. An amount larger than the stack shows a message and sends nothing.
	 * Otherwise it sends a type 2 request with the amount as a byte and adds the item with that
	 * count. For example, entering 3 for a stack of 5 sends 3.
	 */
	public final void splitStack() {
		int result = Integer.parseInt(getDialog().input.trim());
		if (result > bagItems[selIndex].count) {
        	game.dialog.show(null, "Không đủ số lượng các hạng mục", (byte) 11);
		} else {
			{
				Packet packet = PacketFactory
						.create(10910);
				packet.writeByte((byte) 2);
				packet.writeLong(tradeId);
				packet.writeLong(bagItems[selIndex].id);
				packet.writeByte((byte) Integer.parseInt(getDialog().input.trim()));
				GameControl.getInstance().client
						.send(packet);
				GameControl.waiting = true;
				addOffer(Integer.parseInt(getDialog().input.trim()), bagItems[selIndex]);
				System.out.println("abcdefg");
			}
		}
	}
	
		
	/**
	 * Sends a type 4 request with the trade id and the typed amount. offeredGold changes only when
	 * the accepting reply arrives, and that reply reads the same dialog text again.
	 */
	public final void offerGold() {
		Packet packet = PacketFactory
				.create(10910);
		packet.writeByte((byte) 4);
		packet.writeLong(tradeId);
		packet.writeInt(Integer.parseInt(getDialog().input.trim()));
		GameControl.getInstance().client
				.send(packet);
		GameControl.waiting = true;
	}
	
	/**
	 * Sends a type 7 close request and blocks input. The screen is dropped by handleTradeUpdate
	 * when the close answer arrives.
	 */
	private void cancelTrade() {
		{
			Packet packet = PacketFactory
					.create(10910);
			packet.writeByte((byte) 7);
			packet.writeLong(tradeId);
			GameControl.getInstance().client
					.send(packet);
			GameControl.waiting = true;
		}
	}
}
