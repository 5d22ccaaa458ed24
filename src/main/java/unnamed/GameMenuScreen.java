/*
 * Runs the front end before play: the main menu and its options popup, the login form, the help
 * and about text, the server or partition list, character selection and character creation, along
 * with the server replies those screens trigger. Each screen has a draw method plus key and
 * pointer handlers. The handlers move focus fields kept in this object and switch screens through
 * game.setState. Draw methods lazily fill the shared game.touchRects table, which the matching
 * pointer handler later hit-tests. Most taps are turned into the same key codes the key handlers
 * use. Create and delete requests raise GameControl.waiting, which blocks input until the matching
 * on...Result method clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import cn.jalbevik.mgup.client.Notice;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.mgup.client.ServerInfo;
import cn.jalbevik.mgup.client.ServerPartition;
import cn.jalbevik.spacetime.control.GameControl;
import cn.jalbevik.spacetime.control.PlayerState;

public final class GameMenuScreen {

	/**
	 * Main-menu row under the cursor, from 0 to menuItemCount - 1. It wraps in both directions and
	 * also picks which strip of menuWordImage is drawn highlighted.
	 */
	private int menuIndex = 0;
	/**
	 * Character slot from 0 to 3 shown as selected. Create and delete replies read it to decide
	 * which entry to fill or clear.
	 */
	private int selectedSlot = 0;
	
	private int createFocus = 0; // 0 = name, 1 = gender, 2 = class
	/**
	 * Labels for genderIndex. The create request sends the index itself, not the label, as the
	 * gender byte.
	 */
	private final String[] genderNames = { "女", "Nam" };
	private int genderIndex = 0;
	/**
	 * Class blurbs indexed by job number 0 to 2. The creation screen indexes them with jobIndex
	 * and the selection screen with the selected character's job, so any job value must stay
	 * within 0..2.
	 */
	private final String[] classDescriptions = {
		"Lực lượng binh lính và quốc phòng là tốt nhất tất cả các ngành nghề. lợi thế của họ là chiến đấu gần gũi có thể được trang bị tấn công cao và vũ khí quốc phòng khổng lồ cao, áo giáp nặng. Cũng có một sức sống mạnh mẽ, có tay nghề kỹ năng chiến đấu gần gũi!",
		"Sát thủ có thiệt hại và bền vững cực cao tỷ lệ né tránh, họ là những lúc tàng hình và bất ngờ đúc các kỹ năng để cạnh tranh với các thiệt hại. Để duy trì hoạt động của các thiết bị nặng đã được bỏ nhạy cảm, sức mạnh như vậy hơi ít hơn và quốc phòng!",
		"Warlock có nguồn năng lượng mạnh nhất, họ chính tả nhiều sức tàn phá rất lớn của cuộc tấn công, nhưng loại cũng được linh hoạt. Do say rượu tiềm năng trong canh tác trí tuệ, do đó, sức mạnh thể chất và quốc phòng là yếu nhất của tất cả các chuyên nghiệp!"
	};public String playerName = "";
	/**
	 * Class chosen on the creation screen. It is cycled modulo 3, sent as the job byte and also
	 * used to index game.jobNames.
	 */
	private int jobIndex = 0;
	
	/**
	 * Number of main-menu entries, set in the constructor to 9 on channel 1019 and to 7 otherwise.
	 * It splits menuWordImage into equal strips and bounds the wrap-around of menuIndex.
	 */
	private byte menuItemCount = 7;
	
	private Image backgroundImage;
	private Image menuWordImage;
	private Image deleteImage;
	private Image checkboxImage;

	/**
	 * Four slots filled by loadCharacterList. A null array means the list has not arrived, and the
	 * selection screen then draws a loading overlay. A null slot is an empty slot, which is
	 * offered for creation.
	 */
	private Player[] characters = null;
	/**
	 * Pre-wrapped lines shown by drawHelpScreen, filled by either loadHelpTopics or loadAboutText.
	 */
	private String[] helpLines = null;
	/**
	 * Line the help view scrolls around. The options popup reuses it as its highlighted row, and
	 * both paths reset it to 0 on leaving.
	 */
	private int helpCursor = 0;
	/**
	 * Position of helpCursor inside the visible window, kept between 0 and helpVisibleCount - 1,
	 * so the first drawn line is helpCursor - helpOffset.
	 */
	private int helpOffset = 0;
	/**
	 * Stays -1 until the first drawHelpScreen call works out how many lines fit. After that it is
	 * not recomputed.
	 */
	private int helpVisibleCount = -1;
	/**
	 * Holds the last scroll direction: true after a downward press, false after an upward one.
	 * scrollHelpList uses it to choose between a page jump and a one-line step.
	 */
	private boolean helpScrolling = false;

	/**
	 * While true, main-menu keys and taps go to the options popup instead of the menu.
	 */
	private boolean optionsOpen = false;
	/**
	 * Rows of the options popup. Row i shows profile.options[i] for the first three rows and
	 * profile.options[i + 4] for the other three.
	 */
	private String[] optionLabels = {
		"Biệt danh Show",
		"Hiển thị người chơi",
		"Bản đồ",
		"Thiết bị hiệu quả",
		"Full Screen",
		"Audio tắc"
	};
	/**
	 * Tap rectangles for the popup: one per option row plus two for the labels beneath them. Null
	 * makes the next draw on a touch screen rebuild them.
	 */
	private int[][] optionRects = null;

	/**
	 * Notices shown one per showNextNotice call, starting at noticeIndex.
	 */
	public Notice[] notices = null;
	/**
	 * Partitions listed when game.getLoginMode() is 3. In that mode serverIndex indexes this
	 * array.
	 */
	public ServerPartition[] serverPartitions = null;

	GameControl game = null;

	/**
	 * Login-form focus: 0 is the user name, 1 the password, 2 the remember checkbox, and 3 to 5
	 * the three rows of paired buttons in menuLabels.
	 */
	private int loginFocus = 0;
	/**
	 * Column (0 or 1) of the focused button while loginFocus is 3 or more.
	 */
	private int subIndex = 0;

	/**
	 * Button captions as three rows of two. Row r is focused when loginFocus is r + 3, and its
	 * first caption, row 0, sets the width of every button.
	 */
	private String[][] menuLabels = {
		{ "Thành viên đăng nhập", "Đăng ký tài khoản" },
		{ "Tài khoản ràng buộc", "Thay đổi mật khẩu" },
		{ "M\u01a1\u0309 ra", "Quên mật khẩu" }
	};

	public int noticeIndex = 0;
	/**
	 * Servers listed when the login mode is not 3. Each entry's connection type and status are
	 * checked before connecting.
	 */
	public ServerInfo[] serverList = null;
	/**
	 * Absolute index of the highlighted row in serverRows.
	 */
	private int serverIndex;
	/**
	 * Row of the highlight within the visible window, from 0 to serverVisibleCount - 1. The first
	 * drawn row is serverIndex minus this value.
	 */
	public int serverScrollOffset;
	/**
	 * Rows that fit in the list. A value of 0 makes the next drawServerList compute it.
	 */
	public int serverVisibleCount;
	/**
	 * Name, role count and status text for each row. Null makes the next draw rebuild the rows and
	 * reset the selection. Confirm and back set it to null, so the list is rebuilt on the next
	 * visit.
	 */
	private String[][] serverRows = null;
	/**
	 * Set here only by the back key on character selection.
	 */
	public boolean exitRequested = false;

	/**
	 * Loads the four screen images and picks the menu length by channel. game.client is read
	 * immediately, so GameControl.getInstance() must already return a usable instance.
	 */
	public GameMenuScreen() {
		game = GameControl.getInstance();
		backgroundImage = ImageCache.loadImage("/image/bg-1.png");
		menuWordImage = ImageCache.loadImage("/image/menu-word1.png");
		deleteImage = ImageCache.loadImage("/image/delete.png");
		checkboxImage = ImageCache.loadImage("/image/selectblank-4.png");
		menuItemCount = (byte) (game.client.getChannel() == 1019 ? 9 : 7);
	}

	/**
	 * Replaces the list with a fresh four-slot array, then reads a count byte and that many
	 * characters. The count must not exceed four, the array size. The slot whose timer equals
	 * profile.lastCharacterId becomes selected, the last match winning, and otherwise slot 0 is
	 * selected. With quickStart set, an occupied selected slot is entered at once and an empty one
	 * opens creation with a generated name. The flag is then cleared, so this happens once per
	 * quick start. Without quickStart the state switches to 5.
	 */
	public final void loadCharacterList(Packet packet) {
		characters = new Player[4];
		selectedSlot = 0;
		System.gc();
		byte count = packet.readByte();
		for (int i = 0; i < count; ++i) {
			characters[i] = game.readCharacter(packet, false, true);
			if (characters[i].timer == game.client.profile.lastCharacterId) {
				selectedSlot = i;
			}
		}
		if (game.client.quickStart) {
			if (characters[selectedSlot] != null) {
				// Reuses the confirm branch of handleCharacterKey, which enters the game with the
				// selected character. That branch needs characters set, which was done just above.
				handleCharacterKey(-5);
			} else {
				// Default name is a fixed prefix plus the clock modulo 100000; for example, a
				// reading of 98765432 ms gives the suffix 65432.
				playerName = new StringBuffer("Hi\u00ea\u0323p s\u0129")
					.append(System.currentTimeMillis() % 100000L)
					.toString();
				game.setState((byte) 6);
			}
			game.client.quickStart = false;
		} else {
			game.setState((byte) 5);
		}
	}

	/**
	 * Reads one status byte. A value of 1 sends request 10001 with the session id and account
	 * token; any other value only shows a dialog. Unlike the create and delete requests, this path
	 * leaves GameControl.waiting untouched.
	 */
	public final void onFeatureResult(Packet packet) {
		if (packet.readByte() == 1) {
			Packet request =
				PacketFactory.create(10001);
			request.writeLong(game.client.sessionId);
			request.writeString(game.client.accountToken);
			game.client.send(request);
			return;
		}
		game.dialog.show(
			null,
			"Xin lỗi, tính năng này hiện tại đang không có sẵn, tự đăng ký!",
			(byte) 11
		);
	}

	/**
	 * Handles the reply to the create request sent by handleCreateKey, clearing the waiting flag
	 * first so input works again in either outcome. Status 0 shows the server's reason text
	 * followed by a fixed sentence and stays on the form. Any other status means the rest of the
	 * packet is one character record, which is stored in selectedSlot before state 5 is entered.
	 */
	public final void onCreateResult(Packet packet) {
		GameControl.waiting = false;
		if (packet.readByte() == 0) {
			game.dialog.show(
				"Tạo Không",
				new StringBuffer(String.valueOf(packet.readString()))
					.append("Hãy thử lại sau!")
					.toString(),
				(byte) 7
			);
			return;
		}
		characters[selectedSlot] = game.readCharacter(packet, false, true);
		game.setState((byte) 5);
	}

	/**
	 * Handles the reply to requestDeleteCharacter, where code 5 counts as success. On success,
	 * every profile slot id equal to the character's timer is zeroed along with that slot's 3 by 8
	 * shortcut grid, and the character slot is emptied. Any other code is shown in a dialog.
	 * selectedSlot must still point at the same character when this runs.
	 */
	public final void onDeleteResult(Packet packet) {
		GameControl.waiting = false;
		byte code = packet.readByte();
		switch (code) {
		case 5:
			PlayerState state = game.client.profile;
			long id = characters[selectedSlot].timer;
			for (int index = 0; index < 4; ++index) {
				if (state.slotIds[index] == id) {
					state.slotIds[index] = 0L;
					for (int iy = 0; iy < 3; ++iy) {
						for (int ix = 0; ix < 8; ++ix) {
							state.slotShortcuts[index][iy][ix] = 0;
						}
					}
				}
			}
			characters[selectedSlot] = null;
			return;
		default:
			game.dialog.show(
				"Xoá thất bại",
				new StringBuffer("H\u1ee7y b\u1ecf nh\u00e2n v\u1eadtc\u1ee7a l\u1ed7i th\u1eddi, xin vui l\u00f2ng th\u1eed l\u1ea1i sau L\u1ed7i code!:")
					.append(code)
					.toString(),
				(byte) 7
			);
		}
	}

	/**
	 * Draws the menu background centred, with a waiting box holding the given text over it. On
	 * channel 1019 the vertical centring also reserves a box of menu-word height plus 16 and a
	 * 10-pixel gap, the same offset drawMainMenu uses. On other channels the image alone is
	 * centred.
	 */
	public final void drawMessageBox(String text, Graphics graphics) {
		int boxHeight = menuWordImage.getHeight() + 6 + 10;
		int x = (
			(game.client.getChannel() == 1019)
			? (
				GameControl.screenWidth()
				- backgroundImage.getWidth()
			) >> 1
			: (
				GameControl.screenWidth()
				- backgroundImage.getWidth()
			) >> 1
		);
		int y = (
			(game.client.getChannel() == 1019)
			? (
				GameControl.screenHeight()
				- backgroundImage.getHeight()
				- boxHeight
				- 10
			) >> 1
			: (
				GameControl.screenHeight()
				- backgroundImage.getHeight()
			) >> 1
		);
		graphics.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(16777215);
		Painter.drawWaiting(text, graphics);
	}

	/**
	 * Paints the login form by advancing y down the screen: a title, a framed body, two text
	 * fields, the remember checkbox and three rows of paired buttons. On a touch screen with
	 * game.touchRects empty, the same pass records nine tap rectangles: 0 and 1 for the fields, 2
	 * for the checkbox, and 3 to 8 for the buttons row by row, left then right. handleLoginPointer
	 * decodes that order. While loginFocus is below 3, the soft-key captions differ and a bottom
	 * button is added.
	 */
	public final void drawLoginScreen(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(
			0,
			0,
			GameControl.screenWidth(),
			GameControl.screenHeight()
		);
		Painter.drawTitle("Thành viên đăng nhập", 0, 0, graphics);
		int boxY = ImageCache.titleBlank.getHeight();
		int boxWidth = GameControl.screenWidth();
		// Body height leaves room for the title above and for a menu-word bar plus 6 pixels below.
		// The help and server screens use the same rule.
		int boxHeight = (
			GameControl.screenHeight()
			- boxY
			- (ImageCache.menuWord.getHeight() + 6)
		);
		Painter.drawFrame(
			0,
			boxY,
			boxWidth,
			boxHeight,
			ImageCache.messageBlank,
			0,
			0,
			ImageCache.messageBlank.getWidth(),
			ImageCache.messageBlank.getHeight(),
			graphics
		);
		if (loginFocus < 3) {
			Painter.drawSoftKeys("\u0110\u0103ng nh\u00e2\u0323p", "Quay trở lại", graphics);
			Painter.drawBottomButton(
				GameControl.screenWidth() / 2,
				3,
				Graphics.TOP | Graphics.HCENTER,
				graphics
			);
		} else {
			Painter.drawSoftKeys("Xác định", "Quay trở lại", graphics);
		}
		boolean createBox = false;
		if (
			game.touchRects == null
			&& GameControl.touchScreen
		) {
			game.touchRects = new int[9][4];
			createBox = true;
		}
		int inputX = 28;
		int inputValueWidth =
			Layout.font.stringWidth("Tên:") + 5;
		// Gap between rows is a seventh of the body less 10, capped at 12. For example, a
		// 200-pixel body gives 190 / 7 = 27, which is capped to 12.
		int inputStep = (
			(boxHeight - 10)
			/ 7
		);
		if (inputStep > 12) {
			inputStep = 12;
		}
		int y = boxY + inputStep + 5;
		int inputWidth =
			boxWidth - (inputX << 1);
		byte inputHeight = Layout.lineHeight;
		for (int row = 0; row < 2; ++row) {
			// The clip is reset on every row because the previous row clipped drawing to its
			// field.
			graphics.setClip(
				0,
				0,
				GameControl.screenWidth(),
				GameControl.screenHeight()
			);
			if (loginFocus == row) {
				Painter.drawCursor(inputX - 18, y + 3, graphics);
			}
			Painter.drawHighlight(
				inputX + inputValueWidth,
				y,
				inputWidth - inputValueWidth,
				Layout.lineHeight - 2,
				graphics
			);
			if (createBox) {
				game.touchRects[row][0] =
					inputX + inputValueWidth;
				game.touchRects[row][1] = y;
				game.touchRects[row][2] =
					inputWidth - inputValueWidth;
				game.touchRects[row][3] = Layout.lineHeight - 2;
			}
			graphics.setColor(0);
			if (row == 0) {
				graphics.drawString("Tên:", inputX, y, Graphics.TOP | Graphics.LEFT);
				// Clipping to the field cuts a long name at the box edge.
				graphics.setClip(
					inputX + inputValueWidth,
					y,
					inputWidth - inputValueWidth,
					Layout.lineHeight - 2
				);
				graphics.drawString(
					game.client.profile.userName,
					inputX + inputValueWidth + 5,
					y,
					Graphics.TOP | Graphics.LEFT
				);
			} else {
				graphics.drawString("Mật khẩu:", inputX, y, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(
					inputX + inputValueWidth,
					y,
					inputWidth - inputValueWidth,
					Layout.lineHeight - 2
				);
				// The password text is never drawn. One star per character is placed at a step
				// equal to the star's width.
				for (int i = 0; i < game.client.profile.password.length(); ++i) {
					graphics.drawString(
						"*",
						inputX
						+ inputValueWidth
						+ 5
						+ i * Layout.font.stringWidth("*"),
						y,
						Graphics.TOP | Graphics.LEFT
					);
				}
			}
			y += inputHeight + inputStep;
		}
		graphics.setClip(
			0,
			0,
			GameControl.screenWidth(),
			GameControl.screenHeight()
		);
		// Small screens pull the checkbox row up 5 pixels, and the buttons up again below, so the
		// form fits.
		if (
			!GameControl.largeScreen
		) {
			y -= 5;
		}
		int rememberX = (
			GameControl.screenWidth()
			- ImageCache.skillBlank.getWidth()
			- 5
		);
		// Centres the checkbox and label in the space left of rememberX; for example, rememberX
		// 200 and a 120-pixel label start the checkbox at 40.
		int rememberLabelX = (
			rememberX
			- Layout.font.stringWidth("Lưu với tên mật khẩu")
		) >> 1;
		// The checkbox image depends on profile.remember, but the tap rectangle always uses
		// checkboxImage's size.
		Image checkImage =
			game.client.profile.remember
			? checkboxImage
			: ImageCache.skillBlank;
		graphics.drawImage(
			checkImage,
			rememberLabelX,
			y,
			Graphics.TOP | Graphics.LEFT
		);
		graphics.drawString(
			"Lưu với tên mật khẩu",
			rememberLabelX
			+ ImageCache.skillBlank.getWidth()
			+ 5,
			y,
			Graphics.TOP | Graphics.LEFT
		);
		if (loginFocus == 2) {
			Painter.drawCursor(rememberLabelX - 18, y + 3, graphics);
		}
		if (createBox) {
			game.touchRects[2][0] = rememberLabelX;
			game.touchRects[2][1] = y;
			game.touchRects[2][2] = checkboxImage.getWidth();
			game.touchRects[2][3] = checkboxImage.getHeight();
		}
		y += inputHeight + inputStep;
		if (
			!GameControl.largeScreen
		) {
			y -= 5;
		}
		// All six buttons share the width of the first caption plus 20 pixels of padding on large
		// screens, or 10 on small ones.
		int buttonWidth = (
			Layout.font.stringWidth(menuLabels[0][0])
			+ (
				GameControl.largeScreen
				? 20
				: 10
			)
		);
		// Two buttons with a 20-pixel gap are centred but kept at least 28 pixels from the left
		// edge. For example, a 240-wide screen and 100-wide buttons give panelWidth 220 and panelX
		// 10, which is raised to 28.
		int panelWidth = (buttonWidth << 1) + 20;
		int panelX =
			((GameControl.screenWidth() - panelWidth)
			>> 1);
		if (panelX < 28) {
			panelX = 28;
		}
		int groupHeight = Layout.lineHeight + (
			GameControl.largeScreen
			? 12
			: 2
		);
		int itemRowHeight = groupHeight - (
			GameControl.largeScreen
			? 8
			: 2
		);
		// Row i is focused when loginFocus is i + 3. subIndex then picks which of its two buttons
		// is highlighted and where the cursor is drawn.
		for (int i = 0; i < 3; ++i) {
			if (loginFocus == i + 3) {
				Painter.drawCursor(
					panelX - 18 + (buttonWidth + 20) * subIndex,
					y + ((itemRowHeight - ImageCache.emptyImage.getHeight()) >> 1),
					graphics
				);
			}
			
			graphics.setColor(0);
			
			
			// Buttons
			drawMenuButton(
				menuLabels[i][0],
				panelX + 0,
				y,
				buttonWidth,
				itemRowHeight,
				loginFocus == i + 3
					&& subIndex == 0, graphics
			);
			drawMenuButton(
				menuLabels[i][1],
				panelX + (buttonWidth + 20),
				y,
				buttonWidth,
				itemRowHeight,
				loginFocus == i + 3
					&& subIndex == 1,
				graphics
			);
			if (createBox) {
				// The left button of row i goes to index 3 + 2i and the right one to 4 + 2i; for
				// example, row 2 uses 7 and 8.
				game.touchRects[3 + (i << 1)][0] = panelX;
				game.touchRects[3 + (i << 1)][1] = y;
				game.touchRects[3 + (i << 1)][2] = buttonWidth;
				game.touchRects[3 + (i << 1)][3] = itemRowHeight;
				game.touchRects[3 + (i << 1) + 1][0] =
					panelX + (buttonWidth + 20);
				game.touchRects[3 + (i << 1) + 1][1] = y;
				game.touchRects[3 + (i << 1) + 1][2] = buttonWidth;
				game.touchRects[3 + (i << 1) + 1][3] = itemRowHeight;
			}
			y += groupHeight;
		}
		// The waiting overlay is drawn last so it covers the whole form.
		if (GameControl.waiting) {
			graphics.setColor(16777215);
			Painter.drawWaiting(null, graphics);
			return;
		}
	}

	/**
	 * Draws one button with the menuSelect frame when selected and the menuBlank frame otherwise.
	 * The label is centred at x + width / 2 horizontally and (height - font height) / 2 below y;
	 * for example, a 20-pixel button and a 14-pixel font put the text 3 pixels down.
	 */
	private static void drawMenuButton(
		String label,
		int x,
		int y,
		int width,
		int height,
		boolean selected,
		Graphics graphics
	) {
		if (!selected) {
			graphics.setColor(255);
			Painter.drawFrame(
				x,
				y,
				width,
				height,
				ImageCache.menuBlank,
				0,
				0,
				ImageCache.menuBlank.getWidth(),
				ImageCache.menuBlank.getHeight(),
				graphics
			);
		} else {
			graphics.setColor(16777215);
			Painter.drawFrame(
				x,
				y,
				width,
				height,
				ImageCache.menuSelect,
				0,
				0,
				ImageCache.menuSelect.getWidth(),
				ImageCache.menuSelect.getHeight(),
				graphics
			);
		}
		graphics.drawString(
			label,
			x + (width >> 1),
			y + (
				(height - Layout.font.getHeight())
				>> 1
			),
			Graphics.TOP | Graphics.HCENTER
		);
	}

	/**
	 * Applies one key to the login form unless a request is waiting. -1 and -2 move loginFocus
	 * within 0..5, -3 and -4 switch column only on button rows, and -7 returns to state 2. -5 and
	 * -6 act on the focused item, except that -6 on a field or the checkbox logs in directly. Any
	 * other key on a text field behaves like -5 and opens that field's input screen.
	 */
	public final void handleLoginKey(int key) {
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
		case -7:
			game.setState((byte) 2);
			break;
		case -6:
		case -5:
			if (
				loginFocus < 3
				&& key == -6
			) {
				tryLogin();
				break;
			}
			switch (loginFocus) {
			case 0:
				// Opens text input in mode 2, seeded with the stored user name. The password uses
				// mode 5 with empty seeds.
				game.client.inputScreen.open(
					"Thành viên đăng nhập",
					(byte) 2,
					new String[] { game.client.profile.userName, "" }
				);
				break;
			case 1:
				game.client.inputScreen.open(
					"Thành viên đăng nhập",
					(byte) 5,
					new String[] { "", "" }
				);
				break;
			case 2:
				game.client.profile.remember = !game.client.profile.remember;
				break;
			case 3:
				if (subIndex == 0) {
					tryLogin();
				} else {
					game.client.inputScreen.open(
						"Đăng ký tài khoản",
						(byte) 1,
						null
					);
				}
				break;
			case 4:
				if (subIndex == 0) {
					game.dialog.show(
						null,
						"Tài khoản ràng buộc được phải kiểm tra số điện thoại di động của bạn là hoàn thành số bạn đang sử dụng, nếu không nó sẽ ràng buộc và lấy lại mật khẩu không thể được hủy bỏ, kết quả chính thức không chịu trách nhiệm cho bất kỳ mất mát!",
						(byte) 56
					);
				} else {
					game.client.inputScreen.open(
						"Thay đổi mật khẩu",
						(byte) 4,
						new String[] { "", "" }
					);
				}
				break;
			case 5:
				if (subIndex == 0) {
					game.client.inputScreen.open(
						"M\u01a1\u0309 ra",
						(byte) 18,
						new String[] {
							game.client.profile.userName,
							"" }
					);
				} else {
					game.client.inputScreen.open(
						"Quên mật khẩu",
						(byte) 17,
						new String[] {
							game.client.profile.userName,
							"" }
					);
				}
				break;
			}break;
		case -4:
		case -3:
			if (loginFocus > 2) {
				// Alternates between the two columns, since (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0,
				// so both keys act as a toggle.
				subIndex = (subIndex + 1) % 2;
			}
			break;
		case -2:
			if (loginFocus < 5) {
				++loginFocus;
			}
			break;
		case -1:
			if (loginFocus > 0) {
				--loginFocus;
				// Moving from the button rows up to the password field resets the column, so the
				// next move down lands on the left button.
				if (
					loginFocus == 1
				) {
					subIndex = 0;
				}
				break;
			}
			break;
		default:
			// Unhandled keys such as digits open the focused field's input screen and do nothing
			// on other rows.
			if (loginFocus < 2) {
				handleLoginKey(-5);
			}
			break;
		}
	}

	/**
	 * Clears the waiting flag and maps the result byte to a dialog. Codes 0, 1 and 2 each have a
	 * fixed message; any other code gets a generic message with the code appended.
	 */
	public final void onBindResult(Packet packet) {
		GameControl.waiting = false;
		byte code = packet.readByte();
		switch (code) {
		case 0:
			game.dialog.show(
				"Bind thành công",
				"ứng dụng của bạn đã được gửi thành công, xin vui lòng nhớ số điện thoại của bạn có nghĩa và đúng cách bảo vệ thông tin cá nhân của họ.",
				(byte) 11
			);
			break;
		case 1:
			game.dialog.show(
				"Không ràng buộc",
				"Nhập tên và mật khẩu của bạn không phù hợp, hãy thử lại sau.",
				(byte) 11
			);
			break;
		case 2:
			game.dialog.show(
				"Hoạt động không thành công",
				"t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c k\u1ebft ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng, C\u1ea7n thay th\u1ebf, h\u00e3y m\u01a1\u0309 ra ho\u1ea1t \u0111\u1ed9ng th\u1ef1c hi\u1ec7n.",
				(byte) 11
			);
			break;
		default:
			game.dialog.show(
				"Không ràng buộc",
				new StringBuffer(
					"Xin lỗi, một lỗi ràng buộc tài khoản, xin vui lòng liên hệ với dịch vụ khách hàng, mã lỗi ="
				).append(code).toString(),
				(byte) 11
			);
		}
	}

	/**
	 * On code 0 the packet carries two more strings, the bound phone and a message address, read
	 * in that order. A text message naming the user and that phone is sent to the address, and the
	 * dialog reports whether sending worked. Code 3 shows a server-supplied string, which is read
	 * only in that branch. Codes 1 and 2 show fixed messages, and any other code is appended to a
	 * generic one.
	 */
	public final void onActivateResult(Packet packet) {
		GameControl.waiting = false;
		byte code = packet.readByte();
		switch (code) {
		case 0:
			String boundPhone = packet.readString();
			String address = packet.readString();
			String msg = new StringBuffer(
				String.valueOf("M\u01a1\u0309 ra:")
			).append("Tài khoản =").append(game.client.profile.userName).toString();
			msg = new StringBuffer(String.valueOf(msg)).append(",已绑定的手机=").append(boundPhone).append(".").toString();
			// sendSms returns false instead of throwing, so this choice covers every sending
			// error.
			if (sendSms(msg, address)) {
				game.dialog.show(
					"Hoạt động thành công",
					"Có được thành công trình ứng dụng của bạn, chúng tôi sẽ có hai ngày làm việc cho địa chỉ của bạn, hãy chú ý đến phục hồi hệ thống.",
					(byte) 11
				);
			} else {
				game.dialog.show(
					null,
					"Xin lỗi, hoạt động không thành công, hãy thử lại sau!",
					(byte) 11
				);
			}
			break;
		case 1:
			game.dialog.show(
				"Hoạt động không thành công",
				"Nhập tên và mật khẩu của bạn không phù hợp, hãy thử lại sau.",
				(byte) 11
			);
			break;
		case 2:
			game.dialog.show(
				"Hoạt động không thành công",
				"Tài khoản của bạn đã không được hành động bị ràng buộc!",
				(byte) 11
			);
			break;
		case 3:
			game.dialog.show(
				"Hoạt động không thành công",
				packet.readString(),
				(byte) 11
			);
			break;
		default:
			game.dialog.show(
				"Hoạt động không thành công",
				new StringBuffer(
					"Xin lỗi, một lỗi ràng buộc tài khoản bị hủy bỏ, xin vui lòng đăng nhập Gm liên lạc trò chơi, mã lỗi ="
				).append(code).toString(),
				(byte) 11
			);
		}
	}

	/**
	 * Follows the same packet layout as onActivateResult: code 0 sends a text message to a
	 * server-given address and code 3 shows server text. Only the message prefix and the dialog
	 * texts differ.
	 */
	public final void onRecoverPasswordResult(
		Packet packet
	) {
		GameControl.waiting = false;
		byte code = packet.readByte();
		switch (code) {
		case 0:
			String boundPhone = packet.readString();
			String address = packet.readString();
			String msg = new StringBuffer(
				"Quên mật khẩu của bạn: Tài khoản ="
			).append(game.client.profile.userName).toString();
			msg = new StringBuffer(String.valueOf(msg)).append(",已绑定的手机=").append(boundPhone).append(".").toString();
			if (sendSms(msg, address)) {
				game.dialog.show(
					"Hoạt động thành công",
					"Có được thành công trình ứng dụng của bạn, chúng tôi sẽ có hai ngày làm việc cho địa chỉ của bạn, hãy chú ý đến phục hồi hệ thống.",
					(byte) 11
				);
			} else {
				game.dialog.show(
					null,
					"Xin lỗi, hoạt động không thành công, hãy thử lại sau!",
					(byte) 11
				);
			}
			break;
		case 1:
			game.dialog.show(
				"Hoạt động không thành công",
				"tên người dùng của bạn không tồn tại, xin vui lòng thử lại sau.",
				(byte) 11
			);
			break;
		case 2:
			game.dialog.show(
				"Hoạt động không thành công",
				"Tài khoản của bạn đã không được hoạt động bị ràng buộc không thể lấy lại mật khẩu để sử dụng tính năng này.",
				(byte) 11
			);
			break;
		case 3:
			game.dialog.show(
				"Hoạt động không thành công",
				packet.readString(),
				(byte) 11
			);
			break;
		default:
			game.dialog.show(
				"Hoạt động không thành công",
				new StringBuffer(
					"Xin lỗi, có được một lỗi mật khẩu, xin vui lòng liên hệ với dịch vụ khách hàng, mã lỗi ="
				).append(code).toString(),
				(byte) 11
			);
		}
	}

	/**
	 * Sends one text message through the Wireless Messaging API: the address is opened as a
	 * MessageConnection, then a text message is created, filled and sent. Any exception, including
	 * a failed open or a failed cast, makes the result false. The connection is closed whether or
	 * not sending worked, and errors from close are ignored.
	 */
	private static boolean sendSms(
		String msg,
		String address
	) {
		boolean sent = true;
		MessageConnection connection = null;
		try {
			connection =
				(MessageConnection)
				Connector.open(address);
			TextMessage message =
				(TextMessage)
				connection.newMessage("text");
			message.setPayloadText(msg);
			connection.send(message);
		} catch (Exception ex) {
			sent = false;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception ex) {
			}
		}
		return sent;
	}

	/**
	 * Starts a login with the stored user name and password when both are non-empty, then shows
	 * the connecting progress. Otherwise it reports which value is missing, the name taking
	 * priority. On channel 1019 a platform account must exist first; if it does not,
	 * hasAccountSelected starts that request and this press does nothing more.
	 */
	private void tryLogin() {
		boolean hasAccount = true;
		if (game.client.getChannel() == 1019) {
			hasAccount = hasAccountSelected();
		}
		if (!hasAccount) {
			return;
		}
		if (
			game.client.profile.userName.length() > 0
			&& game.client.profile.password.length() > 0
		) {
			game.client.login(
				game.client.profile.userName,
				game.client.profile.password,
				false,
				game.client.profile.loginType,
				game.platformAccount,
				game.platformSession
			);
			game.client.showProgress(
				"Kết nối với máy chủ ..."
			);
		} else {
			if (game.client.profile.userName.length() <= 0) {
				game.dialog.show(
					"Được đăng nhập không chính xác",
					"Tài khoản chỉ có thể được 3-10 chữ số và chữ cái",
					(byte) 11
				);
			} else {
				game.dialog.show(
					"Được đăng nhập không chính xác",
					"Mật khẩu chỉ có thể được 3-10 chữ số và chữ cái",
					(byte) 11
				);
			}
		}
	}

	/**
	 * Maps a tap on the login screen. The bottom button acts like -5 only while a field or the
	 * checkbox is focused. A tap on rectangles 0 to 2 focuses that item, or activates it if it is
	 * already focused. A tap on rectangles 3 to 8 is decoded into a row and column, and a second
	 * tap on the focused button activates it. drawLoginScreen must have built game.touchRects
	 * before this runs.
	 */
	public final void handleLoginPointer(int x, int y) {
		if (GameControl.waiting) {
			return;
		}
		if (Painter.hitTest(
			x,
			y,
			Layout.buttonRects[1][0],
			Layout.buttonRects[1][1],
			Layout.buttonRects[1][2],
			Layout.buttonRects[1][3]
		)) {
			if (loginFocus < 3) {
				handleLoginKey(-5);
			}
			return;
		}
		for (int i = 0; i < game.touchRects.length; ++i) {
			if (Painter.hitTest(
				x,
				y,
				game.touchRects[i][0],
				game.touchRects[i][1],
				game.touchRects[i][2],
				game.touchRects[i][3]
			)) {
				if (i < 3) {
					if (i == loginFocus) {
						handleLoginKey(-5);
					} else {
						loginFocus = i;
					}
					break;
				}
				// Turns the rectangle index into a button offset from 0 to 5; for example,
				// rectangle 6 gives 3, which is row 4, column 1. The break below stops the loop,
				// so changing i here is harmless.
				i -= 3;
				int row = 3 + (i / 2);
				int col = i % 2;
				if (
					(row != loginFocus)
					|| (col != subIndex)
				) {
					loginFocus = row;
					subIndex = col;
				} else {
					handleLoginKey(-5);
				}
				break;
			}
		}
	}

	/**
	 * Drives the options popup, using helpCursor as its row. -5, -3 and -4 all flip the focused
	 * setting, and rows 3 to 5 map to options 7 to 9, as in drawMainMenu. Row 4 also reapplies the
	 * screen mode and drops both tap tables, so the next draw rebuilds them at the new size. -6
	 * and -7 close the popup and reset the row to 0.
	 */
	private void handleOptionKey(int key) {
		switch (key) {
		case -5:
		case -4:
		case -3:
			switch (helpCursor) {
			case 4:
				game.client.profile.options[8] = !game.client.profile.options[8];
				game.applyScreenMode();
				optionRects = null;
				game.touchRects = null;
				break;
			case 5:
				game.client.profile.options[9] = !game.client.profile.options[9];
				break;
			case 3:
				game.client.profile.options[7] = !game.client.profile.options[7];
				break;
			default:
				game.client.profile.options[helpCursor] = !game.client.profile.options[helpCursor];
			}break;
		case -1:
			if (helpCursor > 0) {
				--helpCursor;
			}
			break;
		case -7:
		case -6:
			helpCursor = 0;
			optionsOpen = false;
			break;
		case -2:
			if (helpCursor + 1 < optionLabels.length) {
				++helpCursor;
			}
			break;
		}
	}

	/**
	 * Draws helpLines in a framed body under a title, starting at helpCursor - helpOffset and
	 * showing up to helpVisibleCount lines. The count is computed once from the space left below
	 * the first line; for example, 224 pixels over a step of 15 (line height 16 minus 1) gives 14.
	 * A scroll bar appears only when not all lines fit. It is given helpLines.length -
	 * helpVisibleCount + 1 positions, one for each possible first line.
	 */
	public final void drawHelpScreen(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(
			0,
			0,
			GameControl.screenWidth(),
			GameControl.screenHeight()
		);
		Painter.drawTitle("Trợ giúp", 0, 0, graphics);
		int width = GameControl.screenWidth();
		int x = 0;
		int y = ImageCache.titleBlank.getHeight();
		int height = (
			GameControl.screenHeight()
			- y
			- (ImageCache.menuWord.getHeight() + 6)
		);
		Painter.drawFrame(
			x,
			y,
			width,
			height,
			ImageCache.messageBlank,
			0,
			0,
			ImageCache.messageBlank.getWidth(),
			ImageCache.messageBlank.getHeight(),
			graphics
		);
		y += 12;
		if (helpVisibleCount == -1) {
			helpVisibleCount = (
				GameControl.screenHeight()
				- y
				- (ImageCache.menuWord.getHeight() + 6)
			) / (Layout.lineHeight - 1);
		}
		int offset = helpCursor - helpOffset;
		if (offset < 0) {
			offset = 0;
		}
		graphics.setColor(0);
		for (
			int i = offset;
			(i < offset + helpVisibleCount)
			&& (helpLines != null)
			&& (i < helpLines.length);
			++i
		) {
			Painter.drawColorText(helpLines[i], x + 8, y, 0, graphics);
			y += Layout.lineHeight - 2;
		}
		if (
			(helpLines != null)
			&& (
				helpVisibleCount
				< helpLines.length
			)
		) {
			Painter.drawScrollBar(
				x + width - 8,
				ImageCache.titleBlank.getHeight() + 8,
				7,
				height - 17,
				helpCursor - helpOffset,
				helpLines.length - helpVisibleCount + 1,
				graphics
			);
		}
		Painter.drawSoftKeys(null, "Quay trở lại", graphics);
		return;
	}

	public final void scrollHelpList(int key) {
		switch (key) {
		case -2:
			if (!helpScrolling) {
				for (int i = 0; i < helpVisibleCount; ++i) {
					if (
						(helpLines != null)
						&& (helpCursor < helpLines.length - 1)
					) {
						++helpCursor;
						if (helpOffset < helpVisibleCount - 1) {
							++helpOffset;
						}
					}
				}
			} else if (
				(helpLines != null)
				&& (helpCursor < helpLines.length - 1)
			) {
				++helpCursor;
				if (helpOffset < helpVisibleCount - 1) {
					++helpOffset;
				}
			}
			helpScrolling = true;
			break;
		case -1:
			if (helpScrolling) {
				for (int i = 0; i < helpVisibleCount; ++i) {
					if (helpCursor > 0) {
						--helpCursor;
						if (helpOffset > 0) {
							--helpOffset;
						}
					}
				}
			} else if (helpCursor > 0) {
				--helpCursor;
				if (helpOffset > 0) {
					--helpOffset;
				}
			}
			helpScrolling = false;
			break;
		case -7:
			game.setState((byte) 2);
			helpCursor = 0;
			helpScrolling = false;
			break;
		default:
		}
		return;
	}

	/**
	 * Builds helpLines from three sections. Each section's header is added as one unwrapped line,
	 * followed by its paragraphs wrapped by wrapTextInto. The Vector is then copied into a String
	 * array so drawing can index it directly.
	 */
	private void loadHelpTopics() {
		Vector lines = new Vector();
		String title = "\u042f9\u4e00.\u6e38\u620f\u767b\u5f55:\u03a8";
		lines.addElement(title);
		String[] help = {
			"1. Theo sở hữu hoặc Wap Net Điện thoại các thiết lập của họ Chọn Network Settings.",
			"2. Để được đăng ký, nhập tên người dùng và mật khẩu của bạn và thông tin đăng ký khác.",
			" Chọn các máy chủ dòng., Tạo ra một vai trò mới, lựa chọn nghề nghiệp và giới tính, nhập tên người dùng.",
			"4 vào các kinh nghiệm chơi game.."
		};
		wrapTextInto(help, lines);
		title = "\u042f9\u4e8c.\u57fa\u672c\u64cd\u4f5c:\u03a8";
		lines.addElement(title);
		help = new String[] {
			"1. Các phím mũi tên trên các con số tương ứng của các phong trào.",
			"2. Lại các phần mềm hệ thống pop-up menu, nút OK để xác nhận chính quyền mềm mại trở lại, xuất cảnh.",
			"3. Các phím số 1-8 tương ứng với tất cả các loại phím tắt: tấn công, kỹ năng, hoặc sử dụng đạo cụ.",
			"4,0 để vào giao diện chat, chọn mục tiêu .* # chìa khóa để chuyển đổi quan trọng cho tổ hợp phím tùy chỉnh."
		};
		wrapTextInto(help, lines);
		title = "\u042f9\u4e09.\u6e38\u620f\u65b9\u5f0f:\u03a8";
		lines.addElement(title);
		help = new String[] {
			"1 Và giữa người chơi có thể chat., Làm cho bạn bè, thương mại, du lịch và tương tác khác.",
			"2. Người chơi có thể uỷ quyền Shaguai, vv và liên tục cải thiện điểm số của họ và học hỏi kỹ năng mới.",
			"3. Một loạt các vũ khí và trang thiết bị, đồ trang sức gắn kết trong game người chơi có thể tăng cơ hội sống còn của thế giới."
		};
		wrapTextInto(help, lines);
		helpLines = new String[lines.size()];
		for (int i = 0; i < lines.size(); ++i) {
			helpLines[i] = (String) lines.elementAt(i);
		}
	}

	/**
	 * Wraps each source string to the screen width minus 25 pixels using Layout.font and appends
	 * the pieces to out. The first piece of each paragraph is added as is, and continuation pieces
	 * get a leading space, which gives a hanging indent. The width is read at call time, so text
	 * loaded before a screen-size change keeps its old wrapping.
	 */
	private static void wrapTextInto(
		String[] source,
		Vector out
	) {
		for (int i = 0; i < source.length; ++i) {
			String[] lines = Painter.wrapText(
				source[i],
				GameControl.screenWidth()
				- 25,
				Layout.font
			);
			for (int j = 0; j < lines.length; ++j) {
				if (j == 0) {
					out.addElement(lines[j]);
				} else {
					out.addElement(
						new StringBuffer(" ")
						.append(lines[j])
						.toString()
					);
				}
			}
		}
	}

	/**
	 * Returns whole seconds since profile.lastSaveTime, truncated toward zero; for example, 45500
	 * ms gives 45. A save time later than the clock gives a negative value, which passes the
	 * menu's 0 to 30 second check.
	 */
	public final int getElapsedSeconds() {
		return (int) (
			(System.currentTimeMillis() - game.client.profile.lastSaveTime) / 1000L
		);
	}

	/**
	 * Handles a main-menu key unless a request is waiting; while the options popup is open, every
	 * key goes to handleOptionKey instead. -1 and -2 move menuIndex with wrap-around; for example,
	 * with 7 items, -1 from 0 gives (0 + 7 - 1) % 7 = 6. -5 and -6 run the focused entry, and
	 * entries 7 and 8 exist only when menuItemCount is 9.
	 */
	public final void handleMainMenuKey(int key) {
		if (GameControl.waiting) {
			return;
		}
		if (!optionsOpen) {
			switch (key) {
			case -1:
				menuIndex = (menuIndex + menuItemCount - 1) % menuItemCount;
				break;
			case -5:
			case -6:

				// Read before the switch; the first two entries use it to hold off logins within
				// 30 seconds of the last save.
				int seconds = getElapsedSeconds();
				game.client.guestLogin = false;
				switch (menuIndex) {
				case 0:
					serverRows = null;
					// Shows the remaining wait, for example 18 after 12 seconds, and leaves the
					// menu as it is.
					if (
						(seconds >= 0)
						&& (seconds <= 30)
					) {
						game.dialog.show(
							null,
							new StringBuffer(
								"Xin vui lòng chờ, máy chủ là tiết kiệm thông tin, cũng như Я6"
							).append(30 - seconds).append("\u03a8\u79d2.").toString(),
							(byte) 26
						);
						return;
					}
					// A stored name without a password is sent to a dialog rather than falling
					// through to the guest login below.
					if (
						(game.client.profile.userName.length() > 0)
						&& (game.client.profile.password.length() < 1)
					) {
						game.dialog.show(
							"Không có mật khẩu",
							"Hệ thống không thể tìm thấy mật khẩu đăng nhập cuối cùng của bạn, bạn muốn tạo lại tài khoản game?",
							(byte) 34
						);
						return;
					}
					if (
						game.client.getChannel() == 1019
						&& !hasAccountSelected()
					) {
						return;
					}
					// quickStart makes loadCharacterList skip the selection screen when the list
					// arrives.
					game.client.quickStart = true;
					game.client.profile.remember = true;
					game.client.showProgress(
						"Kết nối với máy chủ ..."
					);
					if (
						(game.client.profile.userName.length() > 0)
						&& (game.client.profile.password.length() > 0)
					) {
						game.client.login(
							game.client.profile.userName,
							game.client.profile.password,
							false,
							game.client.profile.loginType,
							game.platformAccount,
							game.platformSession
						);
					} else {
						// With no stored credentials a guest login is made, and guestLogin,
						// cleared at the start of every confirm, is set for it.
						game.client.guestLogin = true;
						game.client.login(
							null,
							null,
							true,
							game.client.profile.loginType,
							game.platformAccount,
							game.platformSession
						);
					}
					return;
				case 1:
					serverRows = null;
					if (
						(seconds >= 0)
						&& (seconds <= 30)
					) {
						game.dialog.show(
							null,
							new StringBuffer(
								"Xin vui lòng chờ, máy chủ là tiết kiệm thông tin, cũng như Я6"
							).append(30 - seconds).append("\u03a8\u79d2.").toString(),
							(byte) 26
						);
						return;
					}
					game.client.quickStart = false;
					// Opens the login form. With stored credentials, focus starts on the left
					// button of the first row, so one confirm calls tryLogin.
					game.setState((byte) 9);
					if (
						(game.client.profile.userName.length() > 0)
						&& (game.client.profile.password.length() > 0)
					) {
						loginFocus = 3;
						subIndex = 0;
					}
					return;
				case 2:
					game.client.inputScreen.open(
						"Đăng ký tài khoản",
						(byte) 1,
						null
					);
					game.client.quickStart = false;
					return;
				case 3:
					if (
						game.client.getChannel()
						== 1019
					) {
						System.out.println("--点数专区--");
					} else {
						try {
							game.client.openBrowser(PacketFactory.getInstance().getPortalUrl());
						} catch (Exception ex) {
							game.dialog.show(
								null,
								"ở trình duyệt, hãy kiểm tra các thiết lập mạng!",
								(byte) 11
							);
						}
					}
					return;
				case 4:
					// Help and about both fill helpLines and switch to state 8.
					loadHelpTopics();
					game.setState((byte) 8);
					return;
				case 5:
					// The menu stays drawn underneath, and drawMainMenu adds the popup while this
					// flag is set.
					optionsOpen = true;
					return;
				case 6:
					try {
						game.client.exit();
					} catch (MIDletStateChangeException ex) {
						(ex).printStackTrace();
					}
					return;
				case 7:
					loadAboutText();
					game.setState((byte) 8);
					return;
				case 8:
					try {
						game.client.openBrowser(
							"http://igame.js.vnet.cn"
						);
					} catch (Exception ex) {
						game.dialog.show(
							null,
							"ở trình duyệt, hãy kiểm tra các thiết lập mạng!",
							(byte) 11
						);
					}
					return;
				}
				return;
			default:
				return;
			case -2:
				menuIndex = (menuIndex + 1) % menuItemCount;
				return;
			}
			return;
		}
		handleOptionKey(key);
	}

	/**
	 * Returns true when a platform account name is present. Otherwise it raises the waiting flag,
	 * records pending request 2, sends it through game and returns false so the caller stops.
	 * While the flag stays raised, menu and login input are ignored.
	 */
	public final boolean hasAccountSelected() {
		if (
			(game.platformAccount == null)
			|| (game.platformAccount.length() < 1)
		) {
			GameControl.waiting = true;
			game.pendingRequest = 2;
			game.sendPendingRequest();
			return false;
		}
		return true;
	}

	/**
	 * Fills helpLines with the about text, putting the trimmed edition property into the first
	 * paragraph. It shares the wrapping and state 8 with the help topics.
	 */
	private void loadAboutText() {
		Vector lines = new Vector();
		String edition =
			PacketFactory.getInstance()
			.getAppProperty("edition")
			.trim();
		String[] help = new String[] {
			new StringBuffer(
				"1. Tên Game: <<SHIKONG Online>>, phiên bản hiện tại:"
			).append(edition).toString(),
			"2. Thể loại nhạc: Massively vai trực tuyến nhiều chơi trò chơi trực tuyến.",
			"3. Tên công ty: Examplesoft",
			"4.客服电话:10000000000;邮箱:support@mail.example",
			"5 Disclaimer:. Tầm nhìn Công ty Examplesoft, doanh nghiệp Quảng Đông có liên quan đến quyền sử dụng tất cả các nội dung, do tính chính xác, bảo mật và tính hợp pháp của tất cả các tranh chấp và trách nhiệm, không có gì để làm với Examplenet."
		};
		wrapTextInto(help, lines);
		helpLines = new String[lines.size()];
		for (int i = 0; i < lines.size(); ++i) {
			helpLines[i] = (String) lines.elementAt(i);
		}
	}

	/**
	 * Draws the background, a framed column of menu items cut from menuWordImage and, when
	 * optionsOpen is set, the options popup on top. The image holds one strip per item,
	 * menuItemCount strips high, with the normal look in the left half and the highlighted look in
	 * the right half. On a touch screen, the first draw after touchRects or optionRects is cleared
	 * records one rectangle per item or popup row.
	 */
	public final void drawMainMenu(Graphics graphics) {
		int menuWidth =
			(menuWordImage.getWidth() >> 1)
			+ (
			GameControl.largeScreen
			? 24
			: 18
		);
		int menuHeight = menuWordImage.getHeight() + 16;
		int x = (
			(game.client.getChannel() == 1019)
			? (
				GameControl.screenWidth()
				- backgroundImage.getWidth()
			) >> 1
			: (
				GameControl.screenWidth()
				- backgroundImage.getWidth()
			) >> 1
		);
		int y = (
			(game.client.getChannel() == 1019)
			? (
				GameControl.screenHeight()
				- backgroundImage.getHeight()
				- menuHeight
				- 10
			) >> 1
			: (
				GameControl.screenHeight()
				- backgroundImage.getHeight()
			) >> 1
		);
		graphics.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
		int menuX;
		int menuStep;
		// On channel 1019 the item frame is centred and placed 10 pixels below the background. On
		// other channels it sits at a fixed offset inside the background image.
		if (game.client.getChannel() == 1019) {
			menuX = (
				GameControl.screenWidth()
				- menuWidth
			) >> 1;
			menuStep = backgroundImage.getHeight() + 10;
		} else {
			menuStep = (
				GameControl.largeScreen
				? 145
				: 78
			);
			menuX = x + (
				GameControl.largeScreen
				? 20
				: 11
			);
		}
		y += menuStep;
		Painter.drawFrame(
			menuX,
			y,
			menuWidth,
			menuHeight,
			ImageCache.messageBlank,
			0,
			0,
			ImageCache.messageBlank.getWidth(),
			ImageCache.messageBlank.getHeight(),
			graphics
		);
		int itemX = menuX + (
			GameControl.largeScreen
			? 12
			: 9
		);
		int itemY = (
			GameControl.largeScreen
			? y + 8
			: y + 8
		);
		int itemWidth = menuWordImage.getWidth() >> 1;
		// Uses integer division; for example, a 140-pixel image over 7 items gives 20-pixel rows.
		int itemHeight = menuWordImage.getHeight() / menuItemCount;
		boolean createBox = false;
		if (
			game.touchRects == null
			&& GameControl.touchScreen
		) {
			game.touchRects = new int[menuItemCount][4];
			createBox = true;
		}
		// The highlight frame is drawn before the items so the item strip lies on top of it.
		if (
			GameControl.largeScreen
		) {
			Painter.drawFrame(
				itemX - 7,
				itemY + itemHeight * menuIndex - 3,
				itemWidth + 14,
				itemHeight + 6,
				ImageCache.menuSelect,
				0,
				0,
				ImageCache.menuSelect.getWidth(),
				ImageCache.menuSelect.getHeight(),
				graphics
			);
		} else {
			Painter.drawFrame(
				itemX - 1,
				itemY + itemHeight * menuIndex - 2,
				itemWidth + 2,
				itemHeight + 4,
				ImageCache.menuSelect,
				0,
				0,
				ImageCache.menuSelect.getWidth(),
				ImageCache.menuSelect.getHeight(),
				graphics
			);
		}
		for (int i = 0; i < menuItemCount; ++i) {
			if (i == menuIndex) {
				Painter.drawRegion(
					itemX,
					itemY,
					menuWordImage,
					itemWidth,
					itemHeight * i,
					itemWidth,
					itemHeight,
					graphics
				);
			} else {
				Painter.drawRegion(
					itemX,
					itemY,
					menuWordImage,
					0,
					itemHeight * i,
					itemWidth,
					itemHeight,
					graphics
				);
			}
			if (createBox) {
				game.touchRects[i][0] = itemX;
				game.touchRects[i][1] = itemY;
				game.touchRects[i][2] = itemWidth;
				game.touchRects[i][3] = itemHeight;
			}
			itemY += itemHeight;
		}
		if (optionsOpen) {
			// Width is eight characters plus 52 pixels, capped at the screen width minus a sixth
			// of it; for example, the cap is 200 on a 240-pixel screen.
			int popupWidth = (Layout.charWidth << 3) + 52;
			popupWidth = Math.min(
				popupWidth,
				GameControl.screenWidth()
				- (GameControl.screenWidth() / 6)
			);
			// One line per option, plus one line for the labels below and 20 pixels of padding.
			int popupHeight = Layout.lineHeight * optionLabels.length
							+ Layout.lineHeight + 20;
			int popupX = (
				GameControl.screenWidth()
				- popupWidth
			) >> 1;
			int popupY = (
				GameControl.screenHeight()
				- popupHeight
			) >> 1;
			Painter.drawFrame(
				popupX,
				popupY,
				popupWidth,
				popupHeight,
				ImageCache.messageBlank,
				0,
				0,
				ImageCache.messageBlank.getWidth(),
				ImageCache.messageBlank.getHeight(),
				graphics
			);
			graphics.setColor(40430);
			Painter.drawHighlight(
				popupX + 21,
				popupY + 10 + Layout.lineHeight * helpCursor,
				popupWidth - 30,
				Layout.lineHeight - 2,
				graphics
			);
			Painter.drawCursor(
				popupX + 6,
				popupY + 10 + 3 + Layout.lineHeight * helpCursor,
				graphics
			);
			graphics.setColor(0);
			boolean createOptions = false;
			if (
				optionRects == null
				&& GameControl.touchScreen
			) {
				optionRects = new int[optionLabels.length + 2][4];
				createOptions = true;
			}
			int arrowWidth = ImageCache.arrow.getWidth() >> 1;
			int optionY = popupY + 10;
			for (int i = 0; i < optionLabels.length; ++i) {
				graphics.drawString(
					optionLabels[i],
					popupX + 2 + 21,
					optionY,
					Graphics.TOP | Graphics.LEFT
				);
				int rightX = popupX + 21
							+ (popupWidth - 30)
							- arrowWidth - 3;
				Painter.drawRegion(
					rightX,
					optionY + 3,
					ImageCache.arrow,
					arrowWidth,
					0,
					arrowWidth,
					ImageCache.arrow.getHeight(),
					graphics
				);
				// Rows 3, 4 and 5 show options 7, 8 and 9, the same mapping that handleOptionKey
				// toggles, so options 3 to 6 are not shown.
				int index = (i < 3) ? i : (i + 4);
				graphics.drawString(
					game.client.profile.options[index]
					? "M\u01a1\u0309"
					: "Guan",
					rightX - 3,
					optionY,
					Graphics.TOP | Graphics.RIGHT
				);
				// The left arrow goes one character plus spacing to the left of the right-aligned
				// value, so the value sits between the two arrows.
				int arrowX = rightX - (
					arrowWidth + 5 + 1 + Layout.charWidth
				);
				Painter.drawRegion(
					arrowX,
					optionY + 3,
					ImageCache.arrow,
					0,
					0,
					arrowWidth,
					ImageCache.arrow.getHeight(),
					graphics
				);
				if (createOptions) {
					optionRects[i][0] =
						popupX + 21;
					optionRects[i][1] = optionY;
					optionRects[i][2] =
						popupWidth - 30;
					optionRects[i][3] = Layout.lineHeight - 2;
				}
				optionY += Layout.lineHeight;
			}
			optionY += 5;
			graphics.drawString(
				"Ngày OK",
				popupX + 8,
				optionY,
				Graphics.TOP | Graphics.LEFT
			);
			graphics.drawString(
				"【返回】",
				popupX + popupWidth - 8
				- Layout.font.stringWidth("Ngày OK"),
				optionY,
				Graphics.TOP | Graphics.LEFT
			);
			// Rectangles at indexes length and length + 1 cover the two labels under the rows.
			// handleMenuPointer maps them to -6 and -7, and both close the popup.
			if (createOptions) {
				optionRects[optionLabels.length][0] =
					popupX + 7 + 8;
				optionRects[optionLabels.length][1] = optionY;
				optionRects[optionLabels.length][2] =
					Layout.font.stringWidth("Ngày OK");
				optionRects[optionLabels.length][3] = Layout.lineHeight;
				optionRects[optionLabels.length + 1][0] =
					popupX + popupWidth - 8
					- Layout.font.stringWidth("Ngày OK")
					- 8;
				optionRects[optionLabels.length + 1][1] = optionY;
				optionRects[optionLabels.length + 1][2] =
					Layout.font.stringWidth("Ngày OK");
				optionRects[optionLabels.length + 1][3] = Layout.lineHeight;
			}
		}
		if (GameControl.waiting) {
			graphics.setColor(16777215);
			Painter.drawWaiting(null, graphics);
			return;
		}
	}

	/**
	 * While the popup is open, taps are tested against optionRects: another row moves the cursor,
	 * a second tap on the same row toggles it, and the bottom labels close the popup. Otherwise a
	 * tap on a menu item selects it, or runs it through the -6 path if it was already selected.
	 * drawMainMenu must have built both tables first.
	 */
	public final void handleMenuPointer(int x, int y) {
		if (optionsOpen) {
			for (int i = 0; i < optionRects.length; ++i) {
				if (Painter.hitTest(
					x,
					y,
					optionRects[i][0],
					optionRects[i][1],
					optionRects[i][2],
					optionRects[i][3]
				)) {
					if (i == optionLabels.length + 1) {
						handleOptionKey(-7);
					} else if (i == optionLabels.length) {
						handleOptionKey(-6);
					} else if (i != helpCursor) {
						helpCursor = i;
					} else {
						handleOptionKey(-5);
					}
					break;
				}
			}
			return;
		}
		for (int i = 0; i < menuItemCount; ++i) {
			if (Painter.hitTest(
				x,
				y,
				game.touchRects[i][0],
				game.touchRects[i][1],
				game.touchRects[i][2],
				game.touchRects[i][3]
			)) {
				if (i == menuIndex) {
					handleMainMenuKey(-6);
				} else {
					menuIndex = i;
				}
				break;
			}
		}
	}

	/**
	 * Shows the notice at noticeIndex while any remain and advances the index, so each call shows
	 * the next one. Dialog mode 32 is used when the notice has a link that is non-empty and is not
	 * the text null in any letter case; otherwise mode 31 is used.
	 */
	public final void showNextNotice() {
		if (
			(notices != null)
			&& (noticeIndex < notices.length)
		) {
			String url = notices[noticeIndex].getLink();
			byte dialogMode;
			if (
				(url != null)
				&& (url.length() >= 1)
				&& !url.toLowerCase().equals("null")
			) {
				dialogMode = 32;
			} else {
				dialogMode = 31;
			}
			game.dialog.show(
				notices[noticeIndex].getTitle(),
				notices[noticeIndex].getText(),
				dialogMode
			);
			++noticeIndex;
		}
	}

	/**
	 * Turns a tap on a list row into key presses sent through game.keyPressed. The hit rectangle's
	 * index is compared with serverScrollOffset, and the difference is replayed as that many -1 or
	 * -2 presses; an equal index sends -5. For example, rectangle 5 with offset 2 sends three -2
	 * presses. Nothing happens while waiting or before the rectangles exist.
	 */
	public final void handleServerPointer(int x, int y) {
		if (GameControl.waiting) {
			return;
		}
		for (int i = 0;
			(game.touchRects != null)
			&& (i < game.touchRects.length);
			++i) {
			if (Painter.hitTest(
				x,
				y,
				game.touchRects[i][0],
				game.touchRects[i][1],
				game.touchRects[i][2],
				game.touchRects[i][3]
			)) {
				int current = serverScrollOffset;
				if (i < current) {
					for (int times = 0; times < current - i; ++times) {
						game.keyPressed(-1);
					}
				} else if (i > current) {
					for (int times = 0; times < i - current; ++times) {
						game.keyPressed(-2);
					}
				} else {
					game.keyPressed(-5);
				}
				return;
			}
		}
		return;
	}

	/**
	 * Acts only after drawServerList has built serverRows. Confirm rejects an entry whose status
	 * contains either of two busy markers. In login mode 3 it then enters the partition and stores
	 * its name and id; in other modes it also rejects connection type 0 before connecting. A
	 * successful confirm or a back press clears serverRows so the list is rebuilt on the next
	 * visit. -1 and -2 move serverIndex within the rows and serverScrollOffset within the window.
	 */
	public final void handleServerListKey(int key) {
		if (serverRows == null) {
			return;
		}
		switch (key) {
		case -6:
		case -5:
			if (
				game.getLoginMode() == 3
			) {
				if (
					(serverPartitions[serverIndex].getStatus().indexOf("Toàn") != -1)
					|| (
						serverPartitions[serverIndex].getStatus().indexOf("Duy trì") != -1
					)
				) {
					game.dialog.show(
						null,
						"Hệ thống bận rộn, hãy chọn một máy chủ!",
						(byte) 11
					);
					return;
				}
				game.serverName = serverPartitions[serverIndex].getName();
				game.client.enterPartition(serverPartitions[serverIndex]);
				game.client.profile.partitionId = serverPartitions[serverIndex].getId();
				game.client.showProgress("Thông tin liên lạc ...");
				serverRows = null;
				break;
			}
			// The connection type is checked before the status, so a type-0 server gets this
			// message even when it is busy.
			if (serverList[serverIndex].getConnectionType() == 0) {
				game.dialog.show(
					null,
					"CMWAP chế độ kết nối của bạn được chọn, các máy chủ chỉ có thể chọn để hỗ trợ CMWAP!",
					(byte) 11
				);
				return;
			}
			if (
				(serverList[serverIndex].getStatus().indexOf("Toàn") != -1)
				|| (
					serverList[serverIndex].getStatus().indexOf("Duy trì") != -1
				)
			) {
				game.dialog.show(
					null,
					"Hệ thống bận rộn, hãy chọn một máy chủ!",
					(byte) 11
				);
				return;
			}
			game.client.connectServer(serverList[serverIndex]);
			game.client.showProgress("Kết nối với máy chủ ...");
			serverRows = null;
			break;
		case -2:
			if (serverIndex < serverRows.length - 1) {
				++serverIndex;
				if (serverScrollOffset < serverVisibleCount - 1) {
					++serverScrollOffset;
				}
			}
			break;
		case -1:
			if (serverIndex > 0) {
				--serverIndex;
				if (serverScrollOffset > 0) {
					--serverScrollOffset;
				}
			}
			break;
		case -7:
			if (
				game.getLoginMode() == 3
			) {
				game.backRequested = true;
			} else {
				game.setState((byte) 3);
			}
			serverRows = null;
		}
		return;
	}

	/**
	 * Rebuilds serverRows when it is null and resets the selection. Partitions supply a name, role
	 * count and status; servers supply a name and status, leaving the middle column null. At least
	 * one row must exist, because row 0's middle column decides whether the role-count header is
	 * drawn. Drawing starts at serverIndex - serverScrollOffset. On a touch screen, the first draw
	 * after touchRects is cleared records the drawn rows' rectangles, indexed by absolute row
	 * number.
	 */
	public final void drawServerList(Graphics graphics) {
		if (serverRows == null) {
			byte mode = game.getLoginMode();
			serverRows = null;
			serverIndex = 0;
			serverScrollOffset = 0;
			if (
				mode == 3
			) {
				serverRows = new String[serverPartitions.length][3];
				for (int i = 0; i < serverPartitions.length; ++i) {
					serverRows[i][0] =
						serverPartitions[i].getName();
					serverRows[i][1] =
						new StringBuffer(
						String.valueOf(serverPartitions[i].getRoleCount())
					).toString();
					serverRows[i][2] =
						serverPartitions[i].getStatus();
				}
			} else {
				serverRows = new String[serverList.length][3];
				for (int i = 0; i < serverList.length; ++i) {
					serverRows[i][0] =
						serverList[i].getName();
					serverRows[i][2] =
						serverList[i].getStatus();
				}
			}
		}
		graphics.setColor(5995907);
		graphics.fillRect(
			0,
			0,
			GameControl.screenWidth(),
			GameControl.screenHeight()
		);
		int screenWidth = GameControl.screenWidth();
		int rowY = 0;
		int rowHeight = Layout.lineHeight;
		Painter.drawFrame(
			0,
			0,
			screenWidth,
			rowHeight,
			ImageCache.menuBlank,
			0,
			0,
			ImageCache.menuBlank.getWidth(),
			ImageCache.menuBlank.getHeight(),
			graphics
		);
		int listY = rowHeight + 0;
		int listHeight = (
			GameControl.screenHeight()
			- listY
			- (ImageCache.menuWord.getHeight() + 6)
		);
		Painter.drawFrame(
			0,
			listY,
			screenWidth,
			listHeight,
			ImageCache.messageBlank,
			0,
			0,
			ImageCache.messageBlank.getWidth(),
			ImageCache.messageBlank.getHeight(),
			graphics
		);
		graphics.setColor(255);
		graphics.drawString(
			game.getLoginMode() == 3
			? "Danh sách phân chia"
			: "Danh sách Sever",
			8,
			rowY + 1,
			Graphics.TOP | Graphics.LEFT
		);
		Painter.drawSoftKeys(
			"Xác định",
			"Quay trở lại",
			graphics
		);
		// Computed once; for example, a 250-pixel list with 17-pixel lines gives (250 - 10) / 16 -
		// 1 = 14 rows.
		if (serverVisibleCount == 0) {
			serverVisibleCount = (listHeight - 10)
						/ (
				Layout.lineHeight
				- 1
			) - 1;
		}
		listY += 5;
		graphics.setColor(0);
		graphics.drawString(
			"Tên",
			25,
			listY,
			Graphics.TOP | Graphics.LEFT
		);
		// The role-count column starts one character past the middle on large screens, and
		// otherwise four characters plus 30 pixels from the right edge.
		int roleCountX = GameControl.largeScreen
					? (
			GameControl.screenWidth()
			>> 1
		) + Layout.charWidth
					: GameControl.screenWidth() - 30 - (
			Layout.charWidth
			<< 2
		);
		if (
			serverRows[0][1] != null
		) {
			graphics.drawString(
				"Nhân vật",
				roleCountX,
				listY,
				Graphics.TOP | Graphics.LEFT
			);
		}
		graphics.drawString(
			"Tình trạng",
			GameControl.screenWidth() - 20,
			listY,
			Graphics.TOP | Graphics.RIGHT
		);
		int offset = serverIndex - serverScrollOffset;
		if (offset < 0) {
			offset = 0;
		}
		boolean createBox = false;
		if (
			game.touchRects == null
			&& GameControl.touchScreen
			&& (serverRows != null)
		) {
			game.touchRects = new int[serverRows.length][4];
			createBox = true;
		}
		for (
			int i = offset;
			(i < offset + serverVisibleCount)
			&& (i < serverRows.length);
			++i) {
			listY += Layout.lineHeight;
			if (serverIndex == i) {
				Painter.drawHighlight(
					21,
					listY,
					screenWidth - 30,
					Layout.lineHeight - 2,
					graphics
				);
				Painter.drawCursor(6, listY + 3, graphics);
			}
			if (createBox) {
				game.touchRects[i][0] = 21;
				game.touchRects[i][1] = listY;
				game.touchRects[i][2] = screenWidth - 30;
				game.touchRects[i][3] = Layout.lineHeight - 2;
			}
			graphics.setColor(0);
			int maxWidth = roleCountX - 5 - 25;
			// Only the highlighted name scrolls when it is too long; the other names are clipped
			// to the space before the role-count column.
			if (i == serverIndex) {
				Painter.drawScrollingText(
					serverRows[i][0],
					25,
					listY,
					maxWidth,
					graphics
				);
			} else {
				Painter.drawClippedText(
					serverRows[i][0],
					25,
					listY,
					maxWidth,
					graphics
				);
			}
			if (serverRows[i][1] != null) {
				graphics.drawString(
					serverRows[i][1],
					roleCountX + Layout.charWidth,
					listY,
					Graphics.TOP | Graphics.HCENTER
				);
			}
			graphics.drawString(
				serverRows[i][2],
				GameControl.screenWidth() - 20,
				listY,
				Graphics.TOP | Graphics.RIGHT
			);
		}
		if (
			(serverRows != null)
			&& (
				serverVisibleCount
				< serverRows.length
			)
		) {
			// The scroll bar appears only when the rows outnumber the window, and its position is
			// serverIndex out of all rows.
			Painter.drawScrollBar(
				screenWidth + 0 - 8,
				Layout.lineHeight + 8,
				7,
				listHeight - 17,
				serverIndex,
				serverRows.length,
				graphics
			);
		}
		return;
	}

	/**
	 * Draws four portrait frames in a row, outlines the selected one, and draws each occupied
	 * slot's character. Below them is a detail frame with the selected character's name, level and
	 * class text. Each frame gets the same gap on both sides, where gap = (width - 4 * portrait) /
	 * 8; for example, width 240 and portrait 36 give a gap of 12 and frames at x 12, 72, 132 and
	 * 192. A loading overlay is drawn while characters is null, and the left soft-key caption
	 * depends on whether the selected slot is occupied.
	 */
	public final void drawCharacterList(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(
			0,
			0,
			GameControl.screenWidth(),
			GameControl.screenHeight()
		);
		int titleY = GameControl.largeScreen
						? 11
						: 4;
		Painter.drawTitle("Chọn ký tự", 0, titleY, graphics);
		graphics.setColor(0);
		graphics.drawString(
			game.serverName,
			GameControl.screenWidth() - 10,
			titleY + ImageCache.titleBlank.getHeight(),
			Graphics.BOTTOM | Graphics.RIGHT
		);
		int portraitWidth = GameControl.largeScreen
			? 47
			: 36;
		int portraitHeight = GameControl.largeScreen
							? 64
							: 50;
		int gap = (
			GameControl.screenWidth()
			- (portraitWidth << 2)
		) >> 3;
		int frameY = GameControl.largeScreen
						? 65
						: 34;
		boolean createBox = false;
		if (
			game.touchRects == null
			&& GameControl.touchScreen
		) {
			game.touchRects = new int[4][4];
			createBox = true;
		}
		// Frames are drawn in a first pass and characters in a second, so a sprite reaching past
		// its frame is not covered by the next frame.
		for (int i = 0; i < 4; ++i) {
			int frameX = gap + ((gap << 1) + portraitWidth) * i;
			Painter.drawFrame(
				frameX,
				frameY,
				portraitWidth,
				portraitHeight,
				ImageCache.menuBlank,
				0,
				0,
				ImageCache.menuBlank.getWidth(),
				ImageCache.menuBlank.getHeight(),
				graphics
			);
			if (createBox) {
				game.touchRects[i][0] = frameX;
				game.touchRects[i][1] = frameY;
				game.touchRects[i][2] = portraitWidth;
				game.touchRects[i][3] = portraitHeight;
			}
		}
		for (int i = 0; i < 4; ++i) {
			int frameX = gap + ((gap << 1) + portraitWidth) * i;
			if (i == selectedSlot) {
				Painter.drawSelectionFrame(
					frameX,
					frameY,
					portraitWidth,
					portraitHeight,
					graphics
				);
			}
			Player character = (
				characters == null
				? null
				: characters[i]
			);
			if (character != null) {
				int iconX = frameX + (portraitWidth >> 1);
				int iconY = frameY + portraitHeight - (
					GameControl.largeScreen
					? 9
					: 5
				);
				// Animations are loaded and sprites updated on every frame before drawing.
				character.loadAnimations();
				character.updateSprites();
				if (i == selectedSlot) {
					// The selected character is drawn layer by layer. The emblem comes first when
					// its current frame is on layer 1, then sprite, headSprite, bodySprite and
					// weaponSprite. On any other layer the emblem is drawn after those, and
					// weaponEffectSprite goes on top. Unselected characters are drawn by
					// Painter.drawCharacter instead.
					if (
						(character.emblemSprite != null)
						&& (
							character.emblemSprite.getCurrentFrame().getLayer()
							== 1
						)
					) {
						character.emblemSprite.draw(
							iconX,
							iconY,
							ImageCache.cachedImages,
							graphics
						);
					}
					character.sprite.draw(
						iconX,
						iconY,
						ImageCache.cachedImages,
						graphics
					);
					if (character.headSprite != null) {
						character.headSprite.draw(
							iconX,
							iconY,
							ImageCache.cachedImages,
							graphics
						);
					}
					if (character.bodySprite != null) {
						character.bodySprite.draw(
							iconX,
							iconY,
							ImageCache.cachedImages,
							graphics
						);
					}
					if (character.weaponSprite != null) {
						character.weaponSprite.draw(
							iconX,
							iconY,
							ImageCache.cachedImages,
							graphics
						);
					}
					if (
						(character.emblemSprite != null)
						&& (
							character.emblemSprite.getCurrentFrame().getLayer()
							!= 1
						)
					) {
						character.emblemSprite.draw(
							iconX,
							iconY,
							ImageCache.cachedImages,
							graphics
						);
					}
					if (character.weaponEffectSprite != null) {
						character.weaponEffectSprite.draw(
							iconX,
							iconY,
							ImageCache.cachedImages,
							graphics
						);
					}
				} else {
					Painter.drawCharacter(
						character,
						iconX,
						iconY,
						graphics
					);
				}
			}
		}
		// The detail frame is inset by twice the gap on each side, the same rule as on the
		// creation screen.
		int detailX = gap + gap;
		int detailY = frameY + portraitHeight
					+ (
			GameControl.largeScreen
			? 37
			: 19
		);
		int detailWidth = GameControl.screenWidth()
						- (detailX << 1);
		int detailHeight = GameControl.screenHeight()
						- detailY - (
			GameControl.largeScreen
			? 39
			: 24
		);
		Painter.drawFrame(
			detailX,
			detailY,
			detailWidth,
			detailHeight,
			ImageCache.messageBlank,
			0,
			0,
			ImageCache.messageBlank.getWidth(),
			ImageCache.messageBlank.getHeight(),
			graphics
		);
		if (
			(characters != null)
			&& (characters[selectedSlot] != null)
		) {
			graphics.setColor(0);
			graphics.drawString(
				new StringBuffer(
					String.valueOf(characters[selectedSlot].name)
				).append("  Lv").append(characters[selectedSlot].level).toString(),
				detailX,
				detailY - Layout.lineHeight,
				Graphics.TOP | Graphics.LEFT
			);
			Painter.drawWrappedText(
				classDescriptions[characters[selectedSlot].job],
				detailX + 10,
				detailY + 10,
				detailWidth - 20,
				detailHeight - 20,
				graphics
			);
			int deleteHeight = deleteImage.getHeight();
			Painter.drawBottomButton(
				GameControl.screenWidth() / 2,
				4,
				Graphics.TOP | Graphics.HCENTER,
				graphics
			);
		}
		Painter.drawSoftKeys(
			(
				(characters != null)
				&& (characters[selectedSlot] != null)
			)
			? "Xác định"
			: "Tạo",
			"Quay trở lại",
			graphics
		);
		if (characters == null) {
			graphics.setColor(16777215);
			Painter.drawWaiting(
				"Tải về dữ liệu nhân vật...",
				graphics
			);
		}
		if (GameControl.waiting) {
			graphics.setColor(16777215);
			Painter.drawWaiting(null, graphics);
		}
		return;
	}

	/**
	 * A tap on the bottom button sends KEY_POUND when the selected slot is occupied. A tap on a
	 * portrait selects it, or acts as -6 if that slot is already selected. drawCharacterList must
	 * have filled game.touchRects with four entries first.
	 */
	public final void handleCharacterPointer(int x, int y) {
		if (
			(characters != null)
			&& (characters[selectedSlot] != null)
			&& Painter.hitTest(
			x,
			y,
			Layout.buttonRects[1][0],
			Layout.buttonRects[1][1],
			Layout.buttonRects[1][2],
			Layout.buttonRects[1][3]
		)) {
			handleCharacterKey(Canvas.KEY_POUND);
			return;
		}
		for (int i = 0; i < 4; ++i) {
			if (Painter.hitTest(
				x,
				y,
				game.touchRects[i][0],
				game.touchRects[i][1],
				game.touchRects[i][2],
				game.touchRects[i][3]
			)) {
				if (selectedSlot == i) {
					handleCharacterKey(-6);
				} else {
					selectedSlot = i;
				}
				return;
			}
		}
	}

	/**
	 * Ignores keys until the list has arrived and while a request is waiting. -3 and -4 move the
	 * selection with wrap-around over the four slots. -5 and -6 enter the game or start creation,
	 * KEY_POUND opens a confirmation dialog in mode 58, and -7 drops the list and backs out.
	 */
	public final void handleCharacterKey(int key) {
		if (
			(characters != null)
			&& !GameControl.waiting
		) {
			switch (key) {
			case -4:

				selectedSlot = (selectedSlot + 1) % characters.length;
				break;
			case -3:
				selectedSlot =
					(selectedSlot + characters.length - 1) % characters.length;
				break;
			case -6:
			case -5:

				// An empty slot starts creation with a generated default name, as
				// loadCharacterList does.
				if (characters[selectedSlot] == null) {
					playerName = new StringBuffer("Hi\u00ea\u0323p s\u0129")
						.append(System.currentTimeMillis() % 100000L)
						.toString();
					game.setState((byte) 6);
					return;
				}
				if (characters[selectedSlot].locked) {
					game.dialog.show(
						null,
						"Xin lỗi, tài khoản của bạn hiện đã bị khóa, xin vui lòng thử lại sau!",
						(byte) 11
					);
					return;
				}
				game.player = characters[selectedSlot];
				// Collects the timers of occupied slots in slot order and finds the selected
				// slot's position among them. For example, slots A, empty, B, C with slot 2
				// selected give players A, B, C and selectedIndex 1. The profile uses both to pick
				// the shortcut grid.
				int length = 0;
				for (int i = 0; i < characters.length; ++i) {
					if (characters[i] != null) {
						++length;
					}
				}
				long[] players = new long[length];
				byte index = 0;
				byte selectedIndex = 0;
				for (int i = 0; i < characters.length; ++i) {
					if (characters[i] != null) {
						if (selectedSlot == i) {
							selectedIndex = index;
						}
						players[index++] = characters[i].timer;
					}
				}
				game.applyShortcutGrid(
					game.client.profile.shortcutGrid(selectedIndex, players)
				);
				game.client.selectCharacter(game.player.timer);
				game.enterTime =
					System.currentTimeMillis();
				// loadCharacterList matches this id to preselect the same character next time.
				game.client.profile.lastCharacterId = game.player.timer;
				game.setState((byte) 1);
				game.enterGame();
				break;
			case Canvas.KEY_POUND:
				if (
					characters[selectedSlot] != null
				) {
					game.dialog.show(
						"Cảnh báo",
						"Bạn có chắc bạn muốn xoá vĩnh viễn vai trò liên quan đến dữ liệu được lựa chọn?",
						(byte) 58
					);
				}
				break;
			// Back clears the character list and the server rows so both are reloaded, and raises
			// exitRequested and game.backRequested.
			case -7:
				characters = null;
				serverRows = null;
				game.client.guestLogin = false;
				exitRequested = true;
				game.setState((byte) 1);
				game.backRequested = true;
				break;
			default:
				break;
			}
		}
		return;
	}

	/**
	 * Sends request 10003 with the session id and the selected character's timer, then raises the
	 * waiting flag, which onDeleteResult clears. The selected slot must be occupied.
	 */
	public final void requestDeleteCharacter() {
		Packet request =
			PacketFactory.create(10003);
		request.writeLong(game.client.sessionId);
		request.writeLong(characters[selectedSlot].timer);
		game.client.send(request);
		GameControl.waiting = true;
	}

	/**
	 * Draws the creation form: a looping avatar for the chosen gender, rows for name, gender and
	 * class stacked inputY apart, and the class description below. The avatar animation restarts
	 * whenever it finishes. On a touch screen five rectangles are recorded: 0 to 2 for the three
	 * rows, and 3 and 4 for the left and right class arrows. The gender arrows get no rectangles.
	 */
	public final void drawCreateCharacter(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(
			0,
			0,
			GameControl.screenWidth(),
			GameControl.screenHeight()
		);
		int titleY = GameControl.largeScreen
						? 11
						: 4;
		Painter.drawTitle("Tạo ký tự", 0, titleY, graphics);
		int portraitWidth = GameControl.largeScreen
								? 47
								: 36;
		int portraitHeight = GameControl.largeScreen
								? 64
								: 50;
		int frameX = GameControl.screenWidth() >> 3;
		if (
			(game.client.getChannel() == 1019)
			&& (Layout.charWidth > 14)
		) {
			frameX = 15;
		}
		int frameY = GameControl.largeScreen
						? 65
						: 34;
		Painter.drawFrame(
			frameX,
			frameY,
			portraitWidth,
			portraitHeight,
			ImageCache.menuBlank,
			0,
			0,
			ImageCache.menuBlank.getWidth(),
			ImageCache.menuBlank.getHeight(),
			graphics
		);
		if (
			game.avatarSprites[genderIndex][0][1].isFinished()
		) {
			game.avatarSprites[genderIndex][0][1].restart();
		}
		game.avatarSprites[genderIndex][0][1].draw(
			frameX + (portraitWidth >> 1),
			frameY + portraitHeight - 5,
			ImageCache.cachedImages,
			graphics
		);
		int inputX = frameX + portraitWidth + 12;
		byte charWidth = Layout.charWidth;
		int inputY = Layout.lineHeight;
		// Tall screens shift the fields right and space rows one and a half lines apart; for
		// example, 16 becomes 24.
		if (
			GameControl.screenHeight() > 300
		) {
			inputX += 15;
			if (
				(game.client.getChannel() == 1019)
				&& (
					Layout.charWidth
					> 14
				)
			) {
				inputX -= 23;
			}
			inputY += inputY >> 1;
		}
		boolean createBox = false;
		if (
			game.touchRects == null
			&& GameControl.touchScreen
		) {
			game.touchRects = new int[5][4];
			createBox = true;
			game.touchRects[0][0] = inputX
							- 3;
			game.touchRects[0][1] = frameY
							+ 0 * inputY
							- 2;
			game.touchRects[0][2] = (charWidth << 3)
							+ 6;
			game.touchRects[0][3] = inputY;
			game.touchRects[1][0] = inputX
							- 3;
			game.touchRects[1][1] = frameY
							+ 1 * inputY
							- 2;
			game.touchRects[1][2] = (charWidth << 3)
							+ 6;
			game.touchRects[1][3] = inputY;
			game.touchRects[2][0] = inputX
							- 3;
			game.touchRects[2][1] = frameY
							+ 2 * inputY
							- 2;
			game.touchRects[2][2] = (charWidth << 3)
							+ 6;
			game.touchRects[2][3] = inputY;
		}
		// Outlines the focused row at frameY + createFocus * inputY.
		graphics.setColor(11023619);
		graphics.drawRect(
			inputX - 3,
			frameY + createFocus * inputY - 2,
			(charWidth << 3) + 6,
			Layout.lineHeight
		);
		graphics.setColor(16777215);
		// Clips the name row to the field width so a long name is cut at the edge.
		graphics.setClip(
			inputX - 3,
			frameY - 2,
			(charWidth << 3)
			+ 6,
			inputY
		);
		graphics.drawString("Tên:", inputX, frameY, Graphics.TOP | Graphics.LEFT);
		// The cursor bar shows on one frame in five while the name row is focused, which makes it
		// blink.
		if (
			(createFocus == 0)
			&& (
				GameControl.frameTick
				% 5
				== 0
			)
		) {
			graphics.drawString(
				new StringBuffer(String.valueOf(playerName))
					.append("|").toString(),
				inputX + Layout.charWidth
							* 3,
				frameY,
				Graphics.TOP | Graphics.LEFT
			);
		} else {
			graphics.drawString(
				playerName,
				inputX + Layout.charWidth
							* 3,
				frameY,
				Graphics.TOP | Graphics.LEFT
			);
		}
		graphics.setClip(
			0,
			0,
			GameControl.screenWidth(),
			GameControl.screenHeight()
		);
		int genderY = frameY + inputY;
		graphics.drawString(
			"Giới tính:",
			inputX,
			genderY,
			Graphics.TOP | Graphics.LEFT
		);
		graphics.drawString(
			genderNames[genderIndex],
			inputX + charWidth * 5,
			genderY,
			Graphics.TOP | Graphics.LEFT
		);
		Painter.drawRegion(
			inputX + charWidth * 3,
			genderY + 2,
			ImageCache.arrow,
			0,
			0,
			ImageCache.arrow.getWidth()
			>> 1,
			ImageCache.arrow.getHeight(),
			graphics
		);
		Painter.drawRegion(
			inputX + charWidth * 7,
			genderY + 2,
			ImageCache.arrow,
			ImageCache.arrow.getWidth()
			>> 1,
			0,
			ImageCache.arrow.getWidth()
			>> 1,
			ImageCache.arrow.getHeight(),
			graphics
		);
		int jobY = genderY + inputY;
		graphics.drawString(
			"Nghề Nghiệp:",
			inputX,
			jobY,
			Graphics.TOP | Graphics.LEFT
		);
		graphics.drawString(
			game.jobNames[jobIndex],
			inputX + (charWidth << 2)
						+ 5,
			jobY,
			Graphics.TOP | Graphics.LEFT
		);
		Painter.drawRegion(
			inputX + charWidth * 3,
			jobY + 2,
			ImageCache.arrow,
			0,
			0,
			ImageCache.arrow.getWidth()
			>> 1,
			ImageCache.arrow.getHeight(),
			graphics
		);
		Painter.drawRegion(
			inputX + charWidth * 7,
			jobY + 2,
			ImageCache.arrow,
			ImageCache.arrow.getWidth()
			>> 1,
			0,
			ImageCache.arrow.getWidth()
			>> 1,
			ImageCache.arrow.getHeight(),
			graphics
		);
		if (createBox) {
			game.touchRects[3][0] = inputX
							+ charWidth * 3;
			game.touchRects[3][1] = jobY + 2;
			game.touchRects[3][2] = ImageCache.arrow.getWidth()
							>> 1;
			game.touchRects[3][3] = ImageCache.arrow.getHeight();
			game.touchRects[4][0] = inputX
							+ charWidth * 7;
			game.touchRects[4][1] = jobY + 2;
			game.touchRects[4][2] = ImageCache.arrow.getWidth()
							>> 1;
			game.touchRects[4][3] = ImageCache.arrow.getHeight();
		}
		int detailX = (
			GameControl.screenWidth()
			- (portraitWidth << 2)
		) >> 3;
		// jobY equals frameY + 2 * inputY, so this works out to frameY + portraitHeight plus the
		// gap, the same position as on the selection screen.
		int detailY = jobY - (inputY << 1);
		detailX = detailX + detailX;
		detailY = detailY + portraitHeight
					+ (
			GameControl.largeScreen
			? 37
			: 19
		);
		int detailWidth = GameControl.screenWidth()
						- (detailX << 1);
		int detailHeight = GameControl.screenHeight()
						- detailY - (
			GameControl.largeScreen
			? 39
			: 24
		);
		Painter.drawFrame(
			detailX,
			detailY,
			detailWidth,
			detailHeight,
			ImageCache.messageBlank,
			0,
			0,
			ImageCache.messageBlank.getWidth(),
			ImageCache.messageBlank.getHeight(),
			graphics
		);
		graphics.setColor(0);
		Painter.drawWrappedText(
			classDescriptions[jobIndex],
			detailX + 10,
			detailY + 10,
			detailWidth - 20,
			detailHeight - 20,
			graphics
		);
		int deleteHeight = deleteImage.getHeight();
		Painter.drawBottomButton(
			GameControl.screenWidth() / 2,
			3,
			Graphics.TOP | Graphics.HCENTER,
			graphics
		);
		Painter.drawSoftKeys("Tạo", "Quay trở lại", graphics);
		if (GameControl.waiting) {
			graphics.setColor(16777215);
			Painter.drawWaiting(
				"Bắt đầu tạo ra nhân vật ...",
				graphics
			);
		}
		return;
	}

	/**
	 * The bottom button acts as -5 on the focused row. Arrow taps are tested before row taps
	 * because the arrows lie inside the class row. With the class row focused, rectangle 3 steps
	 * back with -3 and rectangle 4 forward with -4; otherwise the first tap only focuses the class
	 * row. A row tap focuses that row, or activates it if it is already focused.
	 */
	public final void handleCreatePointer(int x, int y) {
		if (Painter.hitTest(
			x,
			y,
			Layout.buttonRects[1][0],
			Layout.buttonRects[1][1],
			Layout.buttonRects[1][2],
			Layout.buttonRects[1][3]
		)) {
			handleCreateKey(-5);
			return;
		}
		for (int i = 3; i < 5; ++i) {
			if (Painter.hitTest(
				x,
				y,
				game.touchRects[i][0],
				game.touchRects[i][1],
				game.touchRects[i][2],
				game.touchRects[i][3]
			)) {
				if (createFocus == 2) {
					handleCreateKey(
						(i == 3)
						? -3
						: -4
					);
				} else {
					createFocus = 2;
				}
				return;
			}
		}
		for (int i = 0; i < 3; ++i) {
			if (Painter.hitTest(
				x,
				y,
				game.touchRects[i][0],
				game.touchRects[i][1],
				game.touchRects[i][2],
				game.touchRects[i][3]
			)) {
				if (i == createFocus) {
					handleCreateKey(-5);
				} else {
					createFocus = i;
				}
				break;
			}
		}
	}

	/**
	 * -1 and -2 move createFocus within 0..2. -3 steps back and -4 forward through gender or
	 * class; for example, class 0 with -3 gives (0 + 2) % 3 = 2. -5 opens name input in mode 3 or
	 * advances gender or class, -6 sends the create request and -7 returns to state 5. Any other
	 * key opens name input only when the name row is focused.
	 */
	public final void handleCreateKey(int key) {
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
		case -3:
			if (createFocus == 1) {
				genderIndex =
					(genderIndex + 1) % 2;
			} else if (createFocus == 2) {
				jobIndex =
					(jobIndex + 2) % 3;
			}
			break;
		case -1:
			if (createFocus > 0) {
				--createFocus;
			}
			break;
		case -7:
			game.setState((byte) 5);
			break;
		case -5:
			switch (createFocus) {
			case 0:
				game.client.inputScreen.open(
					"Tạo 1 nhân vật",
					(byte) 3,
					null
				);
				break;
			case 1:
				genderIndex =
					(genderIndex + 1) % 2;
				break;
			case 2:
				jobIndex =
					(jobIndex + 1) % 3;
				break;
			default:
				break;
			}
			break;
		case -2:
			if (createFocus < 2) {
				++createFocus;
			}
			break;
		case -6:
			// Request 10002 carries the session id, account token, gender byte, class byte and
			// name, in that order. The waiting flag stays raised until onCreateResult clears it.
			Packet request =
				PacketFactory.create(10002);
			request.writeLong(game.client.sessionId);
			request.writeString(game.client.accountToken);
			request.writeByte((byte) genderIndex);
			request.writeByte((byte) jobIndex);
			request.writeString(playerName);
			game.client.send(request);
			GameControl.waiting = true;
			break;
		case -4:
			if (createFocus == 1) {
				genderIndex = (genderIndex + 1) % 2;
			} else if (createFocus == 2) {
				jobIndex = (jobIndex + 1) % 3;
			}
			break;
		default:
			if (createFocus == 0) {
				game.client.inputScreen.open(
					"Tạo 1 nhân vật",
					(byte) 3,
					null
				);
			}
		}
	}
}
