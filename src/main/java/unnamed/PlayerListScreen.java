/*
 * Shows a scrollable list of player entries that the server sends back in several packet layouts,
 * in one of five list modes. The read handlers replace the shared players array. paintList draws
 * it around selectedIndex and scrollOffset, and the key and pointer handlers move that selection.
 * Pressing select opens a mode-specific choice menu, and the matching handle*Action method builds
 * a request packet for the selected entry. Senders that expect a reply set GameControl.waiting,
 * which blocks input until a read handler clears it. So a read handler must fill players before
 * any action can target an entry.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One instance per list mode, which is fixed at construction; the list it holds lives until a
 * reply handler replaces it or removePlayer shrinks it.
 */
public final class PlayerListScreen {
	
	// 游戏主类实例，用于访问游戏的各种功能和组件
	GameControl game = GameControl.getInstance();
	
	// 玩家数据相关变量
	Player[] players = null;          // 玩家数组，存储所有显示在列表中的玩家信息
	
	// UI相关变量
	private int selectedIndex;    // 当前选中的玩家索引
	/**
	 * paintList draws from row selectedIndex - scrollOffset, and the up and down keys keep this
	 * value between 0 and visibleRows - 1.
	 */
	private int scrollOffset;     // 选中项在可见区域内的行号
	/**
	 * Computed on the first paint that has entries. Until then it is -1, so the down key's check
	 * scrollOffset < visibleRows - 1 fails and the offset stays 0.
	 */
	private int visibleRows = -1;  // 可见行数（每页显示多少条记录）
	
	// 网络请求相关变量
	private Packet pendingRequest = null;  // 最近发送的网络请求
	
	// 界面模式相关变量
	private byte listMode = -1;     // 列表模式（-1未初始化，0附近的人，1仇人，2黑名单等）
	/**
	 * When non-null, paintList shows this text instead of the list, and handleKeyPress ignores
	 * every key except -7, which clears it.
	 */
	private String helpText = null; // 帮助信息文本

	/**
	 * Only stores the mode, so players is still null and paintList shows the empty-list soft keys
	 * until a reply is read.
	 */
	public PlayerListScreen(byte mode) {
		this.listMode = mode;
	}

	/**
	 * 读取短格式的玩家列表
	 * 用于解析服务器发送的玩家列表数据
	 * @param request 接收到的数据包
	 */
	public final void readPlayerListShort(Packet request) {
		short count;
		// The count is a short; each entry then reads long, string, short, boolean, string in that
		// order, which must match the server layout or every later field is misread.
		if ((count = request.readShort()) > 0) {
			this.players = new Player[count];
			for (short i = 0; i < count; ++i) {
				this.players[i] = new Player();
				this.players[i].timer = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].value = request.readShort();   // 数值
				this.players[i].online = request.readBoolean(); // 在线状态
				this.players[i].info = request.readString();     // 附加信息
			}
		} else {
			game.dialog.show(null, "Không có dữ liệu!", (byte) 19);
		}
		// Every reply handler clears waiting. Input handlers ignore all keys and taps
		// while it is set.
		GameControl.waiting = false;
	}

	/**
	 * 读取字节格式的玩家列表
	 * @param request 接收到的数据包
	 */
	public final void readWickedList(Packet request) {
		// The count is a byte, so this list holds at most 127 entries, and a negative count is
		// treated as empty.
		byte count;
		if ((count = request.readByte()) > 0) {
			this.players = new Player[count];
			for (byte i = 0; i < count; ++i) {
				this.players[i] = new Player();
				this.players[i].timer = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].level = request.readByte();     // 等级
				this.players[i].value = request.readShort();   // 数值
			}
		} else {
			game.dialog.show(null, "Không có dữ liệu!", (byte) 19);
		}
		GameControl.waiting = false;
		// Unlike the other readers, this one also switches the game to state 47, even when the
		// list came back empty.
		game.setState((byte) 47);
	}

	/**
	 * 显示罪恶值结果
	 * 用于显示所选玩家的罪恶值
	 * @param request 接收到的数据包
	 */
	public final void showPenaltyValue(Packet request) {
		int sinValue;
		// The name comes from the row selected now, so it is right only if the list and selection
		// have not changed since the request was sent.
		sinValue = request.readInt();
		game.dialog.show(null, String.valueOf(String.valueOf(this.players[this.selectedIndex].name)) + "Giá trị của cầu thủ tội" + sinValue, (byte) 11);
		GameControl.waiting = false;
	}

	/**
	 * 读取黑名单列表
	 * 用于解析黑名单数据（20425）
	 * @param request 接收到的数据包
	 */
	public final void readBlacklist(Packet request) {
		// Reads the same entry layout as readEnemyList: long, string, gender byte, level byte,
		// online boolean.
		short count;
		if ((count = request.readShort()) > 0) {
			this.players = new Player[count];
			for (int i = 0; i < this.players.length; ++i) {
				this.players[i] = new Player();
				this.players[i].timer = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].gender = request.readByte();     // 性别
				this.players[i].level = request.readByte();     // 等级
				this.players[i].online = request.readBoolean(); // 在线状态
			}
		} else {
			game.dialog.show(null, "Không có dữ liệu!", (byte) 19);
		}
		GameControl.waiting = false;
	}

	/**
	 * 读取仇人列表
	 * 用于解析仇人数据（20483）
	 * @param request 接收到的数据包
	 */
	public final void readEnemyList(Packet request) {
		short count;
		if ((count = request.readShort()) > 0) {
			this.players = new Player[count];
			for (int i = 0; i < this.players.length; ++i) {
				this.players[i] = new Player();
				this.players[i].timer = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].gender = request.readByte();     // 性别
				this.players[i].level = request.readByte();     // 等级
				this.players[i].online = request.readBoolean(); // 在线状态
			}
		} else {
			game.dialog.show(null, "Không có dữ liệu!", (byte) 19);
		}
		GameControl.waiting = false;
	}

	/**
	 * 显示使用眼睛结果
	 * 用于显示使用特殊道具（如眼睛）的结果
	 * @param request 接收到的数据包
	 */
	public final void showEyeUseResult(Packet request) {
		byte result;
		// Results 0 and 2 to 6 each show their own dialog, and 4 uses type 29 with a title. Result
		// 1 or any other value shows nothing, but waiting is still cleared.
		if ((result = request.readByte()) == 0) {
			game.dialog.show(null, "Việc sử dụng thành công của mắt trên bầu trời!", (byte) 19);
		} else if (result == 2) {
			game.dialog.show(null, "kẻ thù không phải là trực tuyến!", (byte) 19);
		} else if (result == 3) {
			game.dialog.show(null, "Kẻ thù không tồn tại!", (byte) 19);
		} else if (result == 4) {
			game.dialog.show("Hoạt động không thành công", "Bạn chưa mua mắt của đạo cụ trên thiên đường, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
		} else if (result == 5) {
			game.dialog.show(null, "Các bản đồ không thể sử dụng những ngày mắt tính năng!", (byte) 19);
		} else if (result == 6) {
			game.dialog.show(null, "Một bản đồ của nơi mà đối phương không thể sử dụng ngày để đạt được mắt!", (byte) 19);
		}
		GameControl.waiting = false;
	}

	/**
	 * 移除玩家
	 * 用于处理从列表中移除玩家的请求结果
	 * @param request 接收到的数据包
	 */
	public final void removePlayer(Packet request) {
		// A result of 0 only shows a message. 1 also removes the entry locally, and any other
		// value just clears waiting.
		switch (request.readByte()) {
			case 0: {
				game.dialog.show("Mẹo", "Loại bỏ nhân vật không tồn tại", (byte) 19);
				break;
			}
			case 1: {
				game.dialog.show("Mẹo", "Hủy bỏ nhân vật thành công", (byte) 19);
				// The removed id is read from the current selection, so the reply must arrive
				// while the same row is selected; only the first entry with that id is nulled.
				long id = this.players[this.selectedIndex].timer;
				for (int i = 0; i < this.players.length; ++i) {
					if (this.players[i] == null || this.players[i].timer != id) continue;
					this.players[i] = null;
					break;
				}
				// Compacts by counting the non-null entries and then copying them in order. For
				// example, [A, null, C] becomes the array [A, C] of length 2.
				Player[] oldPlayers = this.players;
				int j = 0;
				int i = j;
				for (int k = i; k < oldPlayers.length; ++k) {
					if (oldPlayers[k] != null) {
						++j;
					}
				}
				Player[] remaining = new Player[j];
				i = 0;
				for (j = 0; j < oldPlayers.length; ++j) {
					if (oldPlayers[j] == null) continue;
					remaining[i] = oldPlayers[j];
					++i;
				}
				this.players = remaining;
				// 删除最后一项后保持选中索引有效
				if (this.selectedIndex >= remaining.length && this.selectedIndex > 0) {
					--this.selectedIndex;
					if (this.scrollOffset > 0) {
						--this.scrollOffset;
					}
				}
			}
		}
		GameControl.waiting = false;
	}

	/**
	 * 绘制列表
	 * 负责绘制整个列表界面
	 * @param g 图形上下文
	 */
	public final void paintList(Graphics g) {
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
		// The list frame fills the screen below the title image and above a soft-key band that is
		// the menu word image height plus 6 pixels.
		int top = ImageCache.titleBlank.getHeight();
		int width = GameControl.screenWidth();
		int listHeight = GameControl.screenHeight() - top - (ImageCache.menuWord.getHeight() + 6);
		// Help text takes the title over; modes 0 to 4 each have a title, and any other mode draws
		// none.
		if (this.helpText != null) {
			Painter.drawTitle("Trợ giúp", 0, 0, g);
		} else if (this.listMode == 0) {
			Painter.drawTitle("Gần đó", 0, 0, g);
		} else if (this.listMode == 1) {
			Painter.drawTitle("Kẻ thù", 0, 0, g);
		} else if (this.listMode == 2) {
			Painter.drawTitle("Sổ đen", 0, 0, g);
		} else if (this.listMode == 3) {
			Painter.drawTitle("Wicked danh sách", 0, 0, g);
		} else if (this.listMode == 4) {
			Painter.drawTitle("Các cặp vợ chồng", 0, 0, g);
		}
		Painter.drawFrame(0, top, width, listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		if (this.helpText != null) {
			g.setColor(0x000000);
			Painter.drawWrappedText(this.helpText, 10, top + 10, width - 20, listHeight - 20, g);
			Painter.drawSoftKeys(null, "Quay trở lại", g);
			return;
		}
		// The empty list offers the help soft key; pressing select there fills helpText in
		// handleKeyPress.
		if (this.players == null || this.players.length < 1) {
			Painter.drawSoftKeys("Trợ giúp", "Quay trở lại", g);
			if (GameControl.waiting) {
				Painter.drawWaiting(null, g);
			}
			return;
		}
		// The scroll bar sits 8 pixels in from the right edge.
		int scrollBarX = (width += 0) - 8;
		// Both the header line and top move 5 pixels down from the frame's top edge.
		int headerY = top += 5;
		g.setColor(0x000000);
		if (this.listMode == 3) {
			// Columns drawn with TOP|RIGHT end at the given x.
			g.drawString("Đánh giá", 25, headerY, Graphics.TOP | Graphics.LEFT);
			g.drawString("Tên", 25 + Layout.font.stringWidth("Đánh giá") + 10, headerY, Graphics.TOP | Graphics.LEFT);
			g.drawString("Giá trị tội lỗi", GameControl.screenWidth() - 80, headerY, Graphics.TOP | Graphics.LEFT);
			g.drawString("Lớp", GameControl.screenWidth() - 40, headerY, Graphics.TOP | Graphics.LEFT);
		} else if (this.listMode == 4) {
			g.drawString("Biệt danh", 25, headerY, Graphics.TOP | Graphics.LEFT);
			g.drawString("Loving độ", GameControl.screenWidth() - 25 - Layout.font.stringWidth("Không-thời gian"), headerY, Graphics.TOP | Graphics.RIGHT);
			g.drawString("Không-thời gian", GameControl.screenWidth() - 15, headerY, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawString("Biệt danh", 25, headerY, Graphics.TOP | Graphics.LEFT);
			g.drawString("Giới tính", GameControl.screenWidth() - 20 - Layout.font.stringWidth("Giới tính thứ bậc"), headerY, Graphics.TOP | Graphics.LEFT);
			g.drawString("Lớp", GameControl.screenWidth() - 15, headerY, Graphics.TOP | Graphics.RIGHT);
		}
		int rowY = headerY + Layout.lineHeight;
		// Mode 3 has its own left soft key. Other modes show "Xem" only when the selected entry
		// has level -1, which matches the select path in handleKeyPress; otherwise they show
		// "Menu".
		if (this.listMode == 3) {
			Painter.drawSoftKeys("Thuận Nghĩa", "Quay trở lại", g);
		} else if (this.players == null || this.players.length <= 0 || this.players[this.selectedIndex] == null || this.players[this.selectedIndex].level != -1) {
			Painter.drawSoftKeys("Menu", "Quay trở lại", g);
		} else {
			Painter.drawSoftKeys("Xem", "Quay trở lại", g);
		}
		if (this.visibleRows == -1) {
			// Example: listHeight 200 and lineHeight 20 give (200 - 10) / 19 - 1 = 10 - 1 = 9
			// visible rows.
			this.visibleRows = (listHeight - 10) / (Layout.lineHeight - 1) - 1;
		}
		// Example: selectedIndex 12 with scrollOffset 8 gives firstRow 4, so with 9 visible rows
		// the loop draws rows 4 to 12.
		int firstRow = this.selectedIndex - this.scrollOffset;
		if (firstRow < 0) {
			firstRow = 0;
		}
		boolean recordTouchAreas = false;
		// Rectangles are allocated only while touchRects is null, so they are recorded on one
		// paint until clearTouchAreas resets them. They are indexed by player index, and rows not
		// drawn on that paint keep all-zero rectangles.
		if (game.touchRects == null && GameControl.touchScreen && this.players != null) {
			game.touchRects = new int[this.players.length][4];
			recordTouchAreas = true;
		}
		int row = firstRow;
		// A null entry is skipped without moving rowY down, but it still uses up a slot of the
		// visibleRows window.
		while (this.players != null && row < firstRow + this.visibleRows && row < this.players.length) {
			if (this.players[row] != null) {
				if (row == this.selectedIndex) {
					Painter.drawHighlight(21, rowY, width - 30, Layout.lineHeight - 2, g);
					Painter.drawCursor(6, rowY + 3, g);
				}
				// This is the default text colour. Modes 1, 2 and 4 replace it with an
				// online-based colour, and NPC rows use their own colour.
				g.setColor(6099336);
				if (this.listMode == 3) {
					g.drawString(new StringBuffer(String.valueOf(row + 1)).toString(), 25, rowY, Graphics.TOP | Graphics.LEFT);
					g.drawString(this.players[row].name, 25 + Layout.font.stringWidth("Đánh giá"), rowY, Graphics.TOP | Graphics.LEFT);
					g.drawString(new StringBuffer(String.valueOf(this.players[row].value)).toString(), GameControl.screenWidth() - 60, rowY, Graphics.TOP | Graphics.LEFT);
					g.drawString(new StringBuffer(String.valueOf(this.players[row].level)).toString(), GameControl.screenWidth() - 30, rowY, Graphics.TOP | Graphics.LEFT);
				} else if (this.listMode == 4) {
					// Offline partners are drawn in Layout.colors[6].
					g.setColor(this.players[row].online ? 6099336 : Layout.colors[6]);
					g.drawString(this.players[row].name, 25, rowY, Graphics.TOP | Graphics.LEFT);
					g.drawString(new StringBuffer(String.valueOf(this.players[row].value)).toString(), GameControl.screenWidth() - 25 - Layout.font.stringWidth("Không-thời gian"), rowY, Graphics.TOP | Graphics.RIGHT);
					g.drawString(this.players[row].info, GameControl.screenWidth() - 15, rowY, Graphics.TOP | Graphics.RIGHT);
				} else {
					if (this.listMode == 1 || this.listMode == 2) {
						g.setColor(this.players[row].online ? 6099336 : Layout.colors[6]);
					}
					// A level of -1 marks an NPC entry. It is drawn with an "NPC" label, and
					// pressing select on it focuses the scene on its code instead of opening a
					// menu.
					if (this.players[row].level == -1) {
						g.setColor(1326079);
						g.drawString(this.players[row].name, 25, rowY, Graphics.TOP | Graphics.LEFT);
						g.drawString("NPC", GameControl.screenWidth() - 20, rowY, Graphics.TOP | Graphics.RIGHT);
					} else {
						g.drawString(this.players[row].name, 25, rowY, Graphics.TOP | Graphics.LEFT);
						// A gender of 1 gets one label, and any other value gets the other.
						g.drawString(this.players[row].gender == 1 ? "Nam" : "Nữ", GameControl.screenWidth() - 15 - Layout.font.stringWidth("Sex Sex"), rowY, Graphics.TOP | Graphics.LEFT);
						g.drawString(Integer.toString(this.players[row].level), GameControl.screenWidth() - 20, rowY, Graphics.TOP | Graphics.RIGHT);
					}
				}
				// The stored rectangle uses the same geometry as the highlight bar, so a tap lands
				// on the row as drawn.
				if (recordTouchAreas) {
					game.touchRects[row][0] = 21;
					game.touchRects[row][1] = rowY;
					game.touchRects[row][2] = width - 30;
					game.touchRects[row][3] = Layout.lineHeight - 2;
				}
				rowY += Layout.lineHeight;
			}
			++row;
		}
		if (this.players != null) {
			// The bar is sized from the full list length, not from the visible window.
			Painter.drawScrollBar(scrollBarX, ImageCache.titleBlank.getHeight() + 8, 7, listHeight - 16, this.selectedIndex, this.players.length, g);
		}
		// Drawn last so the waiting overlay covers the list.
		if (GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	/**
	 * 处理指针按下事件
	 * 当玩家触摸或点击屏幕时触发
	 * @param x 触摸点的X坐标
	 * @param y 触摸点的Y坐标
	 */
	public final void handlePointerPress(int x, int y) {
		if (GameControl.waiting) {
			return;
		}
		int row = 0;
		// A tap is turned into the same key codes the keypad sends, so selection, scrolling and
		// select all follow handleKeyPress.
		while (game.touchRects != null && row < game.touchRects.length) {
			if (Painter.hitTest(x, y, game.touchRects[row][0], game.touchRects[row][1], game.touchRects[row][2], game.touchRects[row][3])) {
				// Example: with scrollOffset 2, tapping row 5 sends three -2 presses, tapping row
				// 0 sends two -1 presses, and tapping row 2 sends -5.
				if (row < this.scrollOffset) {
					for (int i = 0; i < this.scrollOffset - row; ++i) {
						game.keyPressed(-1);
					}
					return;
				}
				if (row > this.scrollOffset) {
					for (int i = 0; i < row - this.scrollOffset; ++i) {
						game.keyPressed(-2);
					}
					return;
				}
				game.keyPressed(-5);
				return;
			}
			++row;
		}
	}

	/**
	 * Handles input for the list. -7 leaves the screen, -5 and -6 select, -1 and -2 move the
	 * selection, and the digit keys jump to rows in mode 3. While helpText is set, -7 only closes
	 * the help, and any key not handled falls through with no effect.
	 */
	public final void handleKeyPress(int keyCode) {
		if (GameControl.waiting) {
			return;
		}
		if (this.helpText != null) {
			if (keyCode == -7) {
				this.helpText = null;
			}
			return;
		}
		switch (keyCode) {
			case -7: {
				// Touch areas are cleared on the way out, so the next screen that paints records
				// its own rectangles.
				game.clearTouchAreas();
				game.setState((byte) 30);
				return;
			}
			case -6: 
			case -5: {
				// With nothing listed, select shows help instead of a menu. Modes 1 and 2 have
				// specific text, and the others share a generic one.
				if (this.players == null || this.players.length < 1) {
					switch (this.listMode) {
						case 1: {
							this.helpText = "Nếu người tôi giết bạn, tên của họ được tự động thêm vào danh sách kẻ thù của bạn trong.";
							break;
						}
						case 2: {
							this.helpText = "Nếu bạn chọn một kênh chat chơi chat, bấm phím mềm trái menu pop-up, chọn người có thể bảo vệ các cầu thủ tham gia vào danh sách đen.";
							break;
						}
						default: {
							this.helpText = "Không có thông tin tương ứng có thể được hiển thị, xin vui lòng dịch vụ khách hàng liên hệ để được trợ giúp.";
						}
					}
					return;
				}
				// A null selected entry makes select do nothing.
				if (this.players[this.selectedIndex] != null) {
					switch (this.listMode) {
						case 0: {
							// In the nearby list, an NPC entry goes straight to talkToNpc with its
							// code and leaves the screen, with no menu.
							if (this.players[this.selectedIndex].level == -1) {
								game.clearTouchAreas();
								game.setState((byte) 30);
								game.scene.talkToNpc(this.players[this.selectedIndex].code, (byte) 0);
								return;
							}
							ChoiceMenu menu = game.choiceMenu;
							String[] items = new String[9];
							items[0] = "(1) Xem";
							items[1] = "(2) chat";
							items[2] = "(3) Bạn bè";
							items[3] = "(4) đội lên";
							items[4] = "(5) vào giúp đỡ";
							items[5] = "(6) chứng minh của họ";
							items[6] = "(7), kinh doanh";
							items[7] = "(8) học nghề";
							items[8] = "(9) có kinh nghiệm";
							// Menu id 15 is the one handleNearbyAction serves, and its action
							// index follows this item order. Ids 40, 41, 49 and 50 below pair the
							// same way with the enemy, blacklist, wicked and couple handlers.
							menu.open(items, (byte)15, false, true);
							return;
						}
						case 1: {
							ChoiceMenu menu = game.choiceMenu;
							String[] items = new String[3];
							items[0] = "(1) ngày của mắt";
							items[1] = "(2) từ chối đề cử của ông";
							items[2] = "(3) xóa";
							menu.open(items, (byte)40, false, true);
							return;
						}
						case 2: {
							ChoiceMenu menu = game.choiceMenu;
							String[] items = new String[3];
							items[0] = "(1) Xem";
							items[1] = "(2) nâng";
							items[2] = "(3) Khiếu nại";
							menu.open(items, (byte)41, false, true);
							return;
						}
						case 3: {
							// Fire opens the row's menu (sin value, instant move); the soft key moves at once.
							if (keyCode == -5) {
								// Only this mode tells -5 and -6 apart. In the other modes both
								// keys open the same menu.
								game.choiceMenu.open(new String[] { "(1) Giá trị tội lỗi", "(2) Thuận Nghĩa" }, (byte) 49, false, true);
								return;
							}
							game.moveToPlayer(this.players[this.selectedIndex].timer);
							return;
						}
						case 4: {
							ChoiceMenu menu = game.choiceMenu;
							String[] items = new String[8];
							items[0] = "(1) Xem";
							items[1] = "(2) mail";
							items[2] = "(3) Giúp đỡ";
							items[3] = "(4) Thuận Nghĩa";
							items[4] = "(5) đội lên";
							items[5] = "(6) chat";
							items[6] = "(7) huấn luyện viên";
							items[7] = "(8) có kinh nghiệm";
							menu.open(items, (byte) 50, false, true);
						}
					}
				}
				return;
			}
			case Canvas.KEY_NUM0: {
				// 0 selects the tenth row only in mode 3 and only when exactly 10 entries are
				// listed.
				if (this.listMode != 3 || this.players == null || this.players.length != 10) break;
				this.selectedIndex = 9;
				return;
			}
			case Canvas.KEY_NUM1: 
			case Canvas.KEY_NUM2: 
			case Canvas.KEY_NUM3: 
			case Canvas.KEY_NUM4: 
			case Canvas.KEY_NUM5: 
			case Canvas.KEY_NUM6: 
			case Canvas.KEY_NUM7: 
			case Canvas.KEY_NUM8: 
			case Canvas.KEY_NUM9: {
				if (this.listMode != 3) break;
				// The digit keys 1 to 9 map to rows 0 to 8: KEY_NUM1 - KEY_NUM0 - 1 = 0.
				// This only works in mode 3, and scrollOffset is not changed.
				int row = keyCode - Canvas.KEY_NUM0 - 1;
				if (this.players == null || row >= this.players.length) break;
				this.selectedIndex = row;
				return;
			}
			case -2: {
				// Stops at the last entry. Once scrollOffset reaches visibleRows - 1 it stays
				// there, and firstRow grows instead; for example, with 9 visible rows, moving to
				// index 9 draws from row 1.
				if (this.players == null || this.selectedIndex >= this.players.length - 1) break;
				++this.selectedIndex;
				if (this.scrollOffset < this.visibleRows - 1) {
					++this.scrollOffset;
					return;
				}
				break;
			}
			case -1: {
				// Stops at the first entry. When scrollOffset is already 0, firstRow shrinks
				// instead, which scrolls the window up.
				if (this.selectedIndex <= 0) break;
				--this.selectedIndex;
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
					return;
				}
				return;
			}
		}
	}

	/**
	 * 处理夫妻列表菜单（50）的选项
	 * @param action 菜单动作索引
	 */
	public final void handleCoupleAction(int action) {
		// Guards every action against a missing list, an out-of-range index or a removed entry,
		// because the sub-methods index players directly.
		if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) {
			return;
		}
		switch (action) {
			case 0: {
				sendInfoRequest();
				break;
			}
			case 1: {
				String[] args = new String[3];
				args[0] = this.players[this.selectedIndex].name;
				// The mail screen gets the recipient name, a subject built from the player's own
				// name, and the id as text, and then the game switches to state 51.
				args[1] = new StringBuffer("Nhận bạn bè [").append(game.player.name).append("] Thư").toString();
				args[2] = Long.toString(this.players[this.selectedIndex].timer);
				game.getMailScreen().open(args);
				game.setState((byte) 51);
				game.clearTouchAreas();
				break;
			}
			case 2: {
				sendGuildInvite();
				break;
			}
			case 3: {
				game.moveToPlayer(this.players[this.selectedIndex].timer);
				break;
			}
			case 4: {
				sendTeamRequest();
				break;
			}
			case 5: {
				openChatForm();
				break;
			}
			case 6: {
				sendApplyRequest();
				break;
			}
			case 7: {
				sendRecruitRequest();
				break;
			}
		}
	}

	/**
	 * 处理罪恶榜菜单（49）的选项
	 * @param action 动作索引
	 */
	public final void handleWickedAction(int action) {
		switch (action) {
			case 0: {
				// Sends the selected id and sets waiting, so input stays blocked until a reply
				// handler clears it.
				this.pendingRequest = PacketFactory.create(10211);
				this.pendingRequest.writeLong(this.players[this.selectedIndex].timer);
				game.client.send(this.pendingRequest);
				GameControl.waiting = true;
				break;
			}
			case 1: {
				game.moveToPlayer(this.players[this.selectedIndex].timer);
				break;
			}
		}
	}

	/**
	 * 处理仇人列表菜单（40）的选项
	 * @param action 动作索引
	 */
	public final void handleEnemyAction(int action) {
		switch (action) {
			case 0: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				// Only asks for confirmation with dialog type 40; sendEyeRequest is the method
				// that sends packet 10485 for the selected entry.
				game.dialog.show("Mẹo", "Việc sử dụng mắt trên bầu trời gửi?", (byte) 40);
				break;
			}
			case 1: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				openChatForm();
				break;
			}
			case 2: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				// Sends the selected id with packet 10484 and blocks input until a reply clears
				// waiting.
				this.pendingRequest = PacketFactory.create(10484);
				this.pendingRequest.writeLong(this.players[this.selectedIndex].timer);
				game.client.send(this.pendingRequest);
				GameControl.waiting = true;
			}
		}
	}

	/**
	 * 对选中的仇人使用天眼（10485）
	 */
	public final void sendEyeRequest() {
		this.pendingRequest = PacketFactory.create(10485);
		this.pendingRequest.writeLong(this.players[this.selectedIndex].timer);
		game.client.send(this.pendingRequest);
		GameControl.waiting = true;
	}

	/**
	 * 处理黑名单菜单（41）的选项
	 * @param action 动作索引
	 */
	public final void handleBlacklistAction(int action) {
		switch (action) {
			case 0: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				sendInfoRequest();
				break;
			}
			case 1: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				this.pendingRequest = PacketFactory.create(10423);
				this.pendingRequest.writeLong(this.players[this.selectedIndex].timer);
				game.client.send(this.pendingRequest);
				GameControl.waiting = true;
				break;
			}
			case 2: {
				// Opening the GM input needs no selected entry, so this branch has no guard.
				game.client.inputScreen.open("Gọi GM", (byte)7, null);
			}
		}
	}

	/**
	 * 处理附近玩家菜单（15）的选项
	 * @param action 动作索引
	 */
	public final void handleNearbyAction(int action) {
		if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) {
			return;
		}
		// Every action except the first is refused when the selected entry's code equals the
		// player's own code.
		if (action > 0 && this.players[this.selectedIndex].code == game.player.code) {
			game.dialog.show(null, "Không thể thực hiện thao tác này một mình.", (byte) 19);
			return;
		}
		switch (action) {
			case 0: {
				sendInfoRequest();
				break;
			}
			case 1: {
				openChatForm();
				break;
			}
			case 2: {
				// The friend request is keyed by name, after a leading byte of 1, while most other
				// requests send the long id.
				this.pendingRequest = PacketFactory.create(10417);
				this.pendingRequest.writeByte((byte) 1);
				this.pendingRequest.writeString(this.players[this.selectedIndex].name);
				game.client.send(this.pendingRequest);
				break;
			}
			case 3: {
				sendTeamRequest();
				break;
			}
			case 4: {
				sendGuildInvite();
				break;
			}
			case 5: {
				this.pendingRequest = PacketFactory.create(10616);
				// Actions 5 and 6 send the int code instead of the long id, and both leave the
				// list for state 30.
				this.pendingRequest.writeInt(this.players[this.selectedIndex].code);
				game.client.send(this.pendingRequest);
				game.setState((byte) 30);
				game.clearTouchAreas();
				break;
			}
			case 6: {
				this.pendingRequest = PacketFactory.create(10908);
				this.pendingRequest.writeInt(this.players[this.selectedIndex].code);
				game.client.send(this.pendingRequest);
				game.scene.setMessage(new StringBuffer("Có những cầu thủ").append(this.players[this.selectedIndex].name).append("Ban hành một").toString());
				game.setState((byte) 30);
				game.clearTouchAreas();
				break;
			}
			case 7: {
				sendApplyRequest();
				break;
			}
			case 8: {
				sendRecruitRequest();
				break;
			}
		}
	}

	/**
	 * 发送查看玩家信息请求
	 */
	private void sendInfoRequest() {
		// This path sets waiting and switches state before sending. sendTeamRequest and
		// sendGuildInvite send without waiting for a reply.
		Packet request = PacketFactory.create(10443);
		// Sets waiting and switches to state 48 right after sending, so the reply is expected to
		// be handled outside this list.
		request.writeLong(this.players[this.selectedIndex].timer);
		game.client.send(request);
		GameControl.waiting = true;
		game.setState((byte) 48);
		game.clearTouchAreas();
	}

	/**
	 * 打开与选中玩家的聊天表单
	 */
	private void openChatForm() {
		String[] args = new String[3];
		// The chat form receives the constant 2, the selected id as text and the name, in that
		// order.
		args[0] = Integer.toString(2);
		args[1] = String.valueOf(this.players[this.selectedIndex].timer);
		args[2] = this.players[this.selectedIndex].name;
		game.client.inputScreen.open("Hình thức trò chuyện", (byte) 8, args);
	}

	/**
	 * 发送组队请求
	 */
	private void sendTeamRequest() {
		// Sends without setting waiting, so the list stays usable while the reply is pending.
		Packet request = PacketFactory.create(10426);
		request.writeLong(this.players[this.selectedIndex].timer);
		game.client.send(request);
	}

	/**
	 * 发送入帮邀请
	 */
	private void sendGuildInvite() {
		Packet request = PacketFactory.create(10464);
		request.writeLong(this.players[this.selectedIndex].timer);
		game.client.send(request);
	}

	/**
	 * 发送拜师请求
	 */
	private void sendApplyRequest() {
		// Sends the selected id and then leaves the list for state 30 without waiting for a reply.
		Packet request = PacketFactory.create(10447);
		request.writeLong(this.players[this.selectedIndex].timer);
		game.client.send(request);
		game.setState((byte) 30);
		game.clearTouchAreas();
	}

	/**
	 * 发送收徒请求
	 */
	private void sendRecruitRequest() {
		Packet request = PacketFactory.create(10448);
		request.writeLong(this.players[this.selectedIndex].timer);
		game.client.send(request);
		game.setState((byte) 30);
		game.clearTouchAreas();
	}
}
