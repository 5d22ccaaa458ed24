package unnamed;

import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.mgup.client.MessageFactory;
import cn.jalbevik.spacetime.control.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerListScreen {
	
	// 游戏主类实例，用于访问游戏的各种功能和组件
	GameCanvas game = GameCanvas.getInstance();
	
	// 玩家数据相关变量
	PlayerInfo[] players = null;          // 玩家数组，存储所有显示在列表中的玩家信息
	
	// UI相关变量
	private int selectedIndex;    // 当前选中的玩家索引
	private int scrollOffset;     // 选中项在可见区域内的行号
	private int visibleRows = -1;  // 可见行数（每页显示多少条记录）
	
	// 网络请求相关变量
	private Message pendingRequest = null;  // 最近发送的网络请求
	
	// 界面模式相关变量
	private byte listMode = -1;     // 列表模式（-1未初始化，0附近的人，1仇人，2黑名单等）
	private String infoText = null; // 帮助信息文本

	public PlayerListScreen(byte mode) {
		this.listMode = mode;
	}

	/**
	 * 读取短格式的玩家列表
	 * 用于解析服务器发送的玩家列表数据
	 * @param request 接收到的数据包
	 */
	public final void readPlayerListShort(Message request) {
		short count;
		// A zero or negative count only shows the no-data box. players is not replaced, so the
		// previous list stays on screen.
		if ((count = request.readShort()) > 0) {
			this.players = new PlayerInfo[count];
			// The fields must be read in the order the server writes them, because the stream has
			// no field markers.
			for (short i = 0; i < count; ++i) {
				this.players[i] = new PlayerInfo();
				this.players[i].id = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].value = request.readShort();   // 数值
				this.players[i].online = request.readBoolean(); // 在线状态
				this.players[i].info = request.readString();     // 附加信息
			}
		} else {
			game.messageBox.show(null, "Không có dữ liệu!", (byte) 19);
		}
		// Every reply handler clears waitingResponse. Input handlers ignore all keys and taps
		// while it is set.
		GameCanvas.waitingResponse = false;
	}

	/**
	 * 读取字节格式的玩家列表
	 * @param request 接收到的数据包
	 */
	public final void readPlayerListByte(Message request) {
		// The count is read as a signed byte here, so this format can carry at most 127 entries.
		byte count;
		if ((count = request.readByte()) > 0) {
			this.players = new PlayerInfo[count];
			for (byte i = 0; i < count; ++i) {
				this.players[i] = new PlayerInfo();
				this.players[i].id = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].level = request.readByte();     // 等级
				this.players[i].value = request.readShort();   // 数值
			}
		} else {
			game.messageBox.show(null, "Không có dữ liệu!", (byte) 19);
		}
		GameCanvas.waitingResponse = false;
		game.setState((byte) 47);
	}

	/**
	 * 显示罪恶值结果
	 * 用于显示所选玩家的罪恶值
	 * @param request 接收到的数据包
	 */
	public final void showPenaltyValue(Message request) {
		int s;
		s = request.readInt();
		// The name comes from the row selected when the request was sent, so players and
		// selectedIndex must not change while the reply is pending.
		game.messageBox.show(null, String.valueOf(String.valueOf(this.players[this.selectedIndex].name)) + "Giá trị của cầu thủ tội" + s, (byte) 11);
		GameCanvas.waitingResponse = false;
	}

	/**
	 * 读取排行榜列表
	 * 用于解析排行榜数据
	 * @param request 接收到的数据包
	 */
	public final void readRankList(Message request) {
		short count;
		if ((count = request.readShort()) > 0) {
			this.players = new PlayerInfo[count];
			for (int i = 0; i < this.players.length; ++i) {
				this.players[i] = new PlayerInfo();
				this.players[i].id = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].gender = request.readByte();     // 性别
				this.players[i].level = request.readByte();     // 等级
				this.players[i].online = request.readBoolean(); // 在线状态
			}
		} else {
			game.messageBox.show(null, "Không có dữ liệu!", (byte) 19);
		}
		GameCanvas.waitingResponse = false;
	}

	/**
	 * 读取记录列表
	 * 用于解析记录数据
	 * @param request 接收到的数据包
	 */
	public final void readRecordList(Message request) {
		short count;
		if ((count = request.readShort()) > 0) {
			this.players = new PlayerInfo[count];
			for (int i = 0; i < this.players.length; ++i) {
				this.players[i] = new PlayerInfo();
				this.players[i].id = request.readLong();     // 用户ID
				this.players[i].name = request.readString();     // 用户名
				this.players[i].gender = request.readByte();     // 性别
				this.players[i].level = request.readByte();     // 等级
				this.players[i].online = request.readBoolean(); // 在线状态
			}
		} else {
			game.messageBox.show(null, "Không có dữ liệu!", (byte) 19);
		}
		GameCanvas.waitingResponse = false;
	}

	/**
	 * 显示使用眼睛结果
	 * 用于显示使用特殊道具（如眼睛）的结果
	 * @param request 接收到的数据包
	 */
	public final void showEyeUseResult(Message request) {
		byte s;
		if ((s = request.readByte()) == 0) {
			game.messageBox.show(null, "Việc sử dụng thành công của mắt trên bầu trời!", (byte) 19);
		} else if (s == 2) {
			game.messageBox.show(null, "kẻ thù không phải là trực tuyến!", (byte) 19);
		} else if (s == 3) {
			game.messageBox.show(null, "Kẻ thù không tồn tại!", (byte) 19);
		} else if (s == 4) {
			game.messageBox.show("Hoạt động không thành công", "Bạn chưa mua mắt của đạo cụ trên thiên đường, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
		} else if (s == 5) {
			game.messageBox.show(null, "Các bản đồ không thể sử dụng những ngày mắt tính năng!", (byte) 19);
		} else if (s == 6) {
			game.messageBox.show(null, "Một bản đồ của nơi mà đối phương không thể sử dụng ngày để đạt được mắt!", (byte) 19);
		}
		GameCanvas.waitingResponse = false;
	}

	/**
	 * 移除玩家
	 * 用于处理从列表中移除玩家的请求结果
	 * @param request 接收到的数据包
	 */
	public final void removePlayer(Message request) {
		byte result;
		switch (result = request.readByte()) {
			case 0: {
				game.messageBox.show("Mẹo", "Loại bỏ nhân vật không tồn tại", (byte) 19);
				break;
			}
			case 1: {
				game.messageBox.show("Mẹo", "Hủy bỏ nhân vật thành công", (byte) 19);
				// Removal goes by the selected player's id, not by index. Only the first entry
				// with that id is cleared, so duplicates stay in the list.
				long l = this.players[this.selectedIndex].id;
				for (int i = 0; i < this.players.length; ++i) {
					if (this.players[i] == null || this.players[i].id != l) continue;
					this.players[i] = null;
					break;
				}
				// The cleared slot is squeezed out by counting the non-null entries and copying
				// them in order. Example: [A, B, C] with B removed becomes [A, null, C], which is
				// copied to a new array [A, C].
				PlayerInfo[] req = this.players;
				int j = 0;
				int i = j;
				for (int k = i; k < req.length; ++k) {
					if (req[k] != null) {
						++j;
					}
				}
				PlayerInfo[] req2 = new PlayerInfo[j];
				i = 0;
				for (j = 0; j < req.length; ++j) {
					if (req[j] == null) continue;
					req2[i] = req[j];
					++i;
				}
				this.players = req2;
				// 删除最后一项后保持选中索引有效
				if (this.selectedIndex >= req2.length && this.selectedIndex > 0) {
					--this.selectedIndex;
					if (this.scrollOffset > 0) {
						--this.scrollOffset;
					}
				}
			}
		}
		GameCanvas.waitingResponse = false;
	}

	/**
	 * 绘制列表
	 * 负责绘制整个列表界面
	 * @param g 图形上下文
	 */
	public final void paintList(Graphics g) {
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		int top = UiImages.titleBlank.getHeight();
		int width = GameCanvas.getScreenWidth();
		int listHeight = GameCanvas.getScreenHeight() - top - (UiImages.menuWord.getHeight() + 6);
		// Help text takes priority over the list title and contents. The rest of the painting is
		// skipped while it is shown.
		if (this.infoText != null) {
			DrawUtil.drawTitle("Trợ giúp", 0, 0, g);
		} else if (this.listMode == 0) {
			DrawUtil.drawTitle("Gần đó", 0, 0, g);
		} else if (this.listMode == 1) {
			DrawUtil.drawTitle("Kẻ thù", 0, 0, g);
		} else if (this.listMode == 2) {
			DrawUtil.drawTitle("Sổ đen", 0, 0, g);
		} else if (this.listMode == 3) {
			DrawUtil.drawTitle("Wicked danh sách", 0, 0, g);
		} else if (this.listMode == 4) {
			DrawUtil.drawTitle("Các cặp vợ chồng", 0, 0, g);
		}
		DrawUtil.drawStretchedImage(0, top, width, listHeight, UiImages.messageBlank, 0, 0, UiImages.messageBlank.getWidth(), UiImages.messageBlank.getHeight(), g);
		if (this.infoText != null) {
			g.setColor(0x000000);
			DrawUtil.drawWrappedText(this.infoText, 10, top + 10, width - 20, listHeight - 20, g);
			DrawUtil.drawSoftKeys(null, "Quay trở lại", g);
			return;
		}
		// An empty or missing list draws only the soft keys and the loading marker.
		if (this.players == null || this.players.length < 1) {
			DrawUtil.drawSoftKeys("Trợ giúp", "Quay trở lại", g);
			if (GameCanvas.waitingResponse) {
				DrawUtil.drawLoading(null, g);
			}
			return;
		}
		// The scroll bar sits 8 pixels inside the right edge; adding 0 leaves width unchanged.
		int scrollBarX = (width += 0) - 8;
		// Moving top down by 5 offsets the column headers, and the rows start one line below them.
		int headerY = top += 5;
		g.setColor(0x000000);
		if (this.listMode == 3) {
			// Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so columns using 24 end at the given x.
			g.drawString("Đánh giá", 25, headerY, 20);
			g.drawString("Tên", 25 + UiStyle.font.stringWidth("Đánh giá") + 10, headerY, 20);
			g.drawString("Giá trị tội lỗi", GameCanvas.getScreenWidth() - 80, headerY, 20);
			g.drawString("Lớp", GameCanvas.getScreenWidth() - 40, headerY, 20);
		} else if (this.listMode == 4) {
			g.drawString("Biệt danh", 25, headerY, 20);
			g.drawString("Loving độ", GameCanvas.getScreenWidth() - 25 - UiStyle.font.stringWidth("Không-thời gian"), headerY, 24);
			g.drawString("Không-thời gian", GameCanvas.getScreenWidth() - 15, headerY, 24);
		} else {
			g.drawString("Biệt danh", 25, headerY, 20);
			g.drawString("Giới tính", GameCanvas.getScreenWidth() - 20 - UiStyle.font.stringWidth("Giới tính thứ bậc"), headerY, 20);
			g.drawString("Lớp", GameCanvas.getScreenWidth() - 15, headerY, 24);
		}
		int rowY = headerY + UiStyle.lineHeight;
		if (this.listMode == 3) {
			DrawUtil.drawSoftKeys("Thuận Nghĩa", "Quay trở lại", g);
		} else if (this.players == null || this.players.length <= 0 || this.players[this.selectedIndex] == null || this.players[this.selectedIndex].level != -1) {
			DrawUtil.drawSoftKeys("Menu", "Quay trở lại", g);
		} else {
			DrawUtil.drawSoftKeys("Xem", "Quay trở lại", g);
		}
		// visibleRows is computed once, on the first paint that has rows, and then kept. Example:
		// listHeight 200 and lineHeight 18 give (200 - 10) / 17 - 1 = 10 rows.
		if (this.visibleRows == -1) {
			this.visibleRows = (listHeight - 10) / (UiStyle.lineHeight - 1) - 1;
		}
		// scrollOffset is the selection's row within the window, so the first drawn row is
		// selectedIndex minus scrollOffset. Example: selectedIndex 12 and scrollOffset 9 start the
		// window at row 3.
		int firstRow = this.selectedIndex - this.scrollOffset;
		if (firstRow < 0) {
			firstRow = 0;
		}
		boolean recordTouchAreas = false;
		// Touch rectangles are built only when none exist and pointer input is on. The array has
		// one slot per player, indexed by list row, and only rows drawn in this paint get filled.
		// Callers that change screens clear it with clearTouchAreas so the next paint rebuilds it.
		if (game.touchAreas == null && GameCanvas.pointerEnabled && this.players != null) {
			game.touchAreas = new int[this.players.length][4];
			recordTouchAreas = true;
		}
		int row = firstRow;
		while (this.players != null && row < firstRow + this.visibleRows && row < this.players.length) {
			if (this.players[row] != null) {
				if (row == this.selectedIndex) {
					DrawUtil.drawHighlight(21, rowY, width - 30, UiStyle.lineHeight - 2, g);
					DrawUtil.drawPointer(6, rowY + 3, g);
				}
				g.setColor(6099336);
				if (this.listMode == 3) {
					// The rank shown is the row position plus one, not a value from the server.
					g.drawString(new StringBuffer(String.valueOf(row + 1)).toString(), 25, rowY, 20);
					g.drawString(this.players[row].name, 25 + UiStyle.font.stringWidth("Đánh giá"), rowY, 20);
					g.drawString(new StringBuffer(String.valueOf(this.players[row].value)).toString(), GameCanvas.getScreenWidth() - 60, rowY, 20);
					g.drawString(new StringBuffer(String.valueOf(this.players[row].level)).toString(), GameCanvas.getScreenWidth() - 30, rowY, 20);
				} else if (this.listMode == 4) {
					// In modes 1, 2 and 4, offline players are drawn in the dimmed colour.
					g.setColor(this.players[row].online ? 6099336 : UiStyle.colors[6]);
					g.drawString(this.players[row].name, 25, rowY, 20);
					g.drawString(new StringBuffer(String.valueOf(this.players[row].value)).toString(), GameCanvas.getScreenWidth() - 25 - UiStyle.font.stringWidth("Không-thời gian"), rowY, 24);
					g.drawString(this.players[row].info, GameCanvas.getScreenWidth() - 15, rowY, 24);
				} else {
					if (this.listMode == 1 || this.listMode == 2) {
						g.setColor(this.players[row].online ? 6099336 : UiStyle.colors[6]);
					}
					// A level of -1 marks an NPC entry. It is drawn with an "NPC" label, and
					// pressing select on it focuses the scene on its roleId instead of opening a
					// menu.
					if (this.players[row].level == -1) {
						g.setColor(1326079);
						g.drawString(this.players[row].name, 25, rowY, 20);
						g.drawString("NPC", GameCanvas.getScreenWidth() - 20, rowY, 24);
					} else {
						g.drawString(this.players[row].name, 25, rowY, 20);
						g.drawString(this.players[row].gender == 1 ? "Nam" : "Nữ", GameCanvas.getScreenWidth() - 15 - UiStyle.font.stringWidth("Sex Sex"), rowY, 20);
						g.drawString(Integer.toString(this.players[row].level), GameCanvas.getScreenWidth() - 20, rowY, 24);
					}
				}
				if (recordTouchAreas) {
					game.touchAreas[row][0] = 21;
					game.touchAreas[row][1] = rowY;
					game.touchAreas[row][2] = width - 30;
					game.touchAreas[row][3] = UiStyle.lineHeight - 2;
				}
				rowY += UiStyle.lineHeight;
			}
			++row;
		}
		if (this.players != null) {
			DrawUtil.drawScrollBar(scrollBarX, UiImages.titleBlank.getHeight() + 8, 7, listHeight - 16, this.selectedIndex, this.players.length, g);
		}
		if (GameCanvas.waitingResponse) {
			DrawUtil.drawLoading(null, g);
		}
	}

	/**
	 * 处理指针按下事件
	 * 当玩家触摸或点击屏幕时触发
	 * @param x 触摸点的X坐标
	 * @param y 触摸点的Y坐标
	 */
	public final void handlePointerPress(int x, int y) {
		if (GameCanvas.waitingResponse) {
			return;
		}
		int n = 0;
		// A tap is turned into key presses instead of changing the selection directly. The row
		// index is compared with scrollOffset, then -1 or -2 is sent that many times, or -5 when
		// the tapped row is the selected one.
		while (game.touchAreas != null && n < game.touchAreas.length) {
			if (DrawUtil.inRect(x, y, game.touchAreas[n][0], game.touchAreas[n][1], game.touchAreas[n][2], game.touchAreas[n][3])) {
				if (n < this.scrollOffset) {
					for (int i = 0; i < this.scrollOffset - n; ++i) {
						game.keyPressed(-1);
					}
					return;
				}
				if (n > this.scrollOffset) {
					for (int i = 0; i < n - this.scrollOffset; ++i) {
						game.keyPressed(-2);
					}
					return;
				}
				game.keyPressed(-5);
				return;
			}
			++n;
		}
	}

	public final void handleKeyPress(int keyCode) {
		if (GameCanvas.waitingResponse) {
			return;
		}
		// While help text is shown, only -7 closes it and every other key is swallowed.
		if (this.infoText != null) {
			if (keyCode == -7) {
				this.infoText = null;
			}
			return;
		}
		switch (keyCode) {
			case -7: {
				game.clearTouchAreas();
				game.setState((byte) 30);
				return;
			}
			case -6: 
			case -5: {
				// Selecting on an empty list opens help text chosen by listMode instead of a menu.
				if (this.players == null || this.players.length < 1) {
					switch (this.listMode) {
						case 1: {
							this.infoText = "Nếu người tôi giết bạn, tên của họ được tự động thêm vào danh sách kẻ thù của bạn trong.";
							break;
						}
						case 2: {
							this.infoText = "Nếu bạn chọn một kênh chat chơi chat, bấm phím mềm trái menu pop-up, chọn người có thể bảo vệ các cầu thủ tham gia vào danh sách đen.";
							break;
						}
						default: {
							this.infoText = "Không có thông tin tương ứng có thể được hiển thị, xin vui lòng dịch vụ khách hàng liên hệ để được trợ giúp.";
						}
					}
					return;
				}
				if (this.players[this.selectedIndex] != null) {
					switch (this.listMode) {
						case 0: {
							if (this.players[this.selectedIndex].level == -1) {
								game.clearTouchAreas();
								game.setState((byte) 30);
								game.scene.focusRole(this.players[this.selectedIndex].roleId, (byte) 0);
								return;
							}
							PopupMenu menu = game.popupMenu;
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
							menu.show(items, (byte)15, false, true);
							return;
						}
						case 1: {
							PopupMenu menu = game.popupMenu;
							String[] items = new String[3];
							items[0] = "(1) ngày của mắt";
							items[1] = "(2) từ chối đề cử của ông";
							items[2] = "(3) xóa";
							menu.show(items, (byte)40, false, true);
							return;
						}
						case 2: {
							PopupMenu menu = game.popupMenu;
							String[] items = new String[3];
							items[0] = "(1) Xem";
							items[1] = "(2) nâng";
							items[2] = "(3) Khiếu nại";
							menu.show(items, (byte)41, false, true);
							return;
						}
						case 3: {
							game.showPlayerInfo(this.players[this.selectedIndex].id);
							return;
						}
						case 4: {
							PopupMenu menu = game.popupMenu;
							String[] items = new String[8];
							items[0] = "(1) Xem";
							items[1] = "(2) mail";
							items[2] = "(3) Giúp đỡ";
							items[3] = "(4) Thuận Nghĩa";
							items[4] = "(5) đội lên";
							items[5] = "(6) chat";
							items[6] = "(7) huấn luyện viên";
							items[7] = "(8) có kinh nghiệm";
							menu.show(items, (byte) 50, false, true);
						}
					}
				}
				return;
			}
			case 48: {
				// Key '0' picks the tenth row, but only when the list has exactly 10 entries.
				if (this.listMode != 3 || this.players.length != 10) break;
				this.selectedIndex = 9;
				return;
			}
			case 49: 
			case 50: 
			case 51: 
			case 52: 
			case 53: 
			case 54: 
			case 55: 
			case 56: 
			case 57: {
				if (this.listMode != 3) break;
				// The digit keys 1 to 9 map to rows 0 to 8, because 49 is '1' and 49 - 48 - 1 = 0.
				// This only works in mode 3, and scrollOffset is not changed.
				int n = keyCode - 48 - 1;
				if (n >= this.players.length) break;
				this.selectedIndex = n;
				return;
			}
			case -2: {
				if (this.players == null || this.selectedIndex >= this.players.length - 1) break;
				++this.selectedIndex;
				// Moving down grows scrollOffset until it reaches visibleRows - 1. After that the
				// selection stays on the last visible row and the window scrolls instead. Example:
				// with 10 visible rows, the eleventh press moves the window.
				if (this.scrollOffset < this.visibleRows - 1) {
					++this.scrollOffset;
					return;
				}
				break;
			}
			case -1: {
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
	 * 处理菜单动作
	 * @param n 菜单动作索引
	 */
	public final void handleMenuAction(int n) {
		// The action is dropped unless the selected index points to an existing entry.
		if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) {
			return;
		}
		switch (n) {
			case 0: {
				sendActionRequest();
				break;
			}
			case 1: {
				String[] msgText = new String[3];
				msgText[0] = this.players[this.selectedIndex].name;
				msgText[1] = new StringBuffer("Nhận bạn bè [").append(game.myPlayer.name).append("] Thư").toString();
				msgText[2] = Long.toString(this.players[this.selectedIndex].id);
				game.getMailForm().setData(msgText);
				game.setState((byte) 51);
				game.clearTouchAreas();
				break;
			}
			case 2: {
				sendDetailRequest();
				break;
			}
			case 3: {
				game.showPlayerInfo(this.players[this.selectedIndex].id);
				break;
			}
			case 4: {
				sendViewRequest();
				break;
			}
			case 5: {
				showChatMenu();
				break;
			}
			case 6: {
				sendCancelRequest();
				break;
			}
			case 7: {
				sendRemoveRequest();
				break;
			}
		}
	}

	/**
	 * 处理次要动作
	 * @param n 动作索引
	 */
	public final void handleSecondaryAction(int n) {
		// This method does no null or range check, so it must only run while a valid row is
		// selected.
		switch (n) {
			case 0: {
				this.pendingRequest = MessageFactory.create(10211);
				this.pendingRequest.writeLong(this.players[this.selectedIndex].id);
				game.client.send(this.pendingRequest);
				GameCanvas.waitingResponse = true;
				break;
			}
			case 1: {
				game.showPlayerInfo(this.players[this.selectedIndex].id);
				break;
			}
		}
	}

	/**
	 * 处理第三个动作
	 * @param n 动作索引
	 */
	public final void handleThirdAction(int n) {
		switch (n) {
			case 0: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				// This step only asks for confirmation; no request is sent here.
				game.messageBox.show("Mẹo", "Việc sử dụng mắt trên bầu trời gửi?", (byte) 40);
				break;
			}
			case 1: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				showChatMenu();
				break;
			}
			case 2: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				this.pendingRequest = MessageFactory.create(10484);
				this.pendingRequest.writeLong(this.players[this.selectedIndex].id);
				game.client.send(this.pendingRequest);
				GameCanvas.waitingResponse = true;
			}
		}
	}

	/**
	 * 请求选中的信息
	 */
	public final void requestSelectedInfo() {
		// This needs a non-empty list with a valid selectedIndex, because there is no guard.
		this.pendingRequest = MessageFactory.create(10485);
		this.pendingRequest.writeLong(this.players[this.selectedIndex].id);
		game.client.send(this.pendingRequest);
		GameCanvas.waitingResponse = true;
	}

	/**
	 * 处理第四个动作
	 * @param n 动作索引
	 */
	public final void handleFourthAction(int n) {
		switch (n) {
			case 0: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				sendActionRequest();
				break;
			}
			case 1: {
				if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) break;
				this.pendingRequest = MessageFactory.create(10423);
				this.pendingRequest.writeLong(this.players[this.selectedIndex].id);
				game.client.send(this.pendingRequest);
				GameCanvas.waitingResponse = true;
				break;
			}
			case 2: {
				// Calling a GM opens its form without needing a selected player.
				game.client.formController.open("Gọi GM", (byte)7, null);
			}
		}
	}

	/**
	 * 处理成员动作
	 * @param n 动作索引
	 */
	public final void handleMemberAction(int n) {
		if (this.players == null || this.selectedIndex >= this.players.length || this.players[this.selectedIndex] == null) {
			return;
		}
		// Every action except the first is refused when the selected entry is the player's own
		// role.
		if (n > 0 && this.players[this.selectedIndex].roleId == game.myPlayer.roleId) {
			game.messageBox.show(null, "Không thể thực hiện thao tác này một mình.", (byte) 19);
			return;
		}
		switch (n) {
			case 0: {
				sendActionRequest();
				break;
			}
			case 1: {
				showChatMenu();
				break;
			}
			case 2: {
				this.pendingRequest = MessageFactory.create(10417);
				this.pendingRequest.writeByte((byte) 1);
				this.pendingRequest.writeString(this.players[this.selectedIndex].name);
				game.client.send(this.pendingRequest);
				break;
			}
			case 3: {
				sendViewRequest();
				break;
			}
			case 4: {
				sendDetailRequest();
				break;
			}
			case 5: {
				this.pendingRequest = MessageFactory.create(10616);
				this.pendingRequest.writeInt(this.players[this.selectedIndex].roleId);
				game.client.send(this.pendingRequest);
				game.setState((byte) 30);
				game.clearTouchAreas();
				break;
			}
			case 6: {
				this.pendingRequest = MessageFactory.create(10908);
				this.pendingRequest.writeInt(this.players[this.selectedIndex].roleId);
				game.client.send(this.pendingRequest);
				game.scene.addMessage(new StringBuffer("Có những cầu thủ").append(this.players[this.selectedIndex].name).append("Ban hành một").toString());
				game.setState((byte) 30);
				game.clearTouchAreas();
				break;
			}
			case 7: {
				sendCancelRequest();
				break;
			}
			case 8: {
				sendRemoveRequest();
				break;
			}
		}
	}

	/**
	 * 发送查看玩家信息请求
	 */
	private void sendActionRequest() {
		// This path sets waitingResponse and switches state before sending. sendViewRequest and
		// sendDetailRequest send without waiting for a reply.
		Message request = MessageFactory.create(10443);
		request.writeLong(this.players[this.selectedIndex].id);
		game.client.send(request);
		GameCanvas.waitingResponse = true;
		game.setState((byte) 48);
		game.clearTouchAreas();
	}

	/**
	 * 显示聊天菜单
	 */
	private void showChatMenu() {
		String[] topicData = new String[3];
		topicData[0] = Integer.toString(2);
		topicData[1] = String.valueOf(this.players[this.selectedIndex].id);
		topicData[2] = this.players[this.selectedIndex].name;
		game.client.formController.open("Hình thức trò chuyện", (byte) 8, topicData);
	}

	/**
	 * 发送组队请求
	 */
	private void sendViewRequest() {
		Message request = MessageFactory.create(10426);
		request.writeLong(this.players[this.selectedIndex].id);
		game.client.send(request);
	}

	/**
	 * 发送帮助请求
	 */
	private void sendDetailRequest() {
		Message request = MessageFactory.create(10464);
		request.writeLong(this.players[this.selectedIndex].id);
		game.client.send(request);
	}

	/**
	 * 发送拜师请求
	 */
	private void sendCancelRequest() {
		// After sending, the screen goes back to state 30, and clearing touch areas makes the next
		// list paint rebuild them.
		Message request = MessageFactory.create(10447);
		request.writeLong(this.players[this.selectedIndex].id);
		game.client.send(request);
		game.setState((byte) 30);
		game.clearTouchAreas();
	}

	/**
	 * 发送经验请求
	 */
	private void sendRemoveRequest() {
		Message request = MessageFactory.create(10448);
		request.writeLong(this.players[this.selectedIndex].id);
		game.client.send(request);
		game.setState((byte) 30);
		game.clearTouchAreas();
	}
}
