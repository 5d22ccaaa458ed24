package unnamed;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.spacetime.control.GameControl;

/**
 * Auto-battle setup (state 78): the skill to fight with (picked in the shortcut screen, mode 1),
 * two items (picked in the bag, modes 3 and 2) and the minutes to fight. Left soft key hands the
 * skill and the minutes to the scene, which then fights on its own.
 */
public final class AutoBattle {

	private static final short MIN_MINUTES = 10;
	private static final short MAX_MINUTES = 120;

	private GameControl game = GameControl.getInstance();
	/** 1 = opened by using the auto-battle item. */
	private byte mode;
	private Skill skill;
	private ItemSlot firstItem;
	private ItemSlot secondItem;
	private short minutes = 60;
	/** Row under the cursor: 0 skill, 1 first item, 2 second item, 3 minutes. */
	private int selected = 0;
	private final String[] labels = new String[]{
		"Kỹ năng", "Đạo cụ 1", "Đạo cụ 2", "Thời gian"
	};

	/** The screen opens at once. */
	public AutoBattle(byte mode) {
		this.mode = mode;
		this.game.setState((byte)78);
	}

	/** Item chosen in the bag (mode 2 the second row, mode 3 the first); null empties the row. */
	public final void selectItem(boolean second, ItemSlot item) {
		if(second) {
			this.secondItem = item;
		} else {
			this.firstItem = item;
		}
	}

	/** Skill chosen in the shortcut screen; null empties the row. */
	public final void setSkill(Skill skill) {
		this.skill = skill;
	}

	public final void paint(Graphics g) {
		int width = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, width, GameControl.screenHeight());
		Painter.drawTitle("Tự động chiến đấu", 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int listHeight = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, width, listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		y += 5;
		boolean recordRegions = false;
		if(this.game.touchRects == null && GameControl.touchScreen) {
			this.game.touchRects = new int[this.labels.length][4];
			recordRegions = true;
		}

		int valueX = 22 + Layout.charWidth * 5;
		for(int row = 0; row < this.labels.length; ++row) {
			if(row == this.selected) {
				Painter.drawHighlight(21, y, width - 30, Layout.lineHeight - 2, g);
				Painter.drawCursor(6, y + 3, g);
			}

			g.setColor(6099336);
			g.drawString(this.labels[row], 22, y, Graphics.TOP | Graphics.LEFT);
			Painter.drawClippedText(this.valueText(row), valueX, y, width - 8 - valueX, g);
			if(recordRegions) {
				this.game.touchRects[row][0] = 21;
				this.game.touchRects[row][1] = y;
				this.game.touchRects[row][2] = width - 30;
				this.game.touchRects[row][3] = Layout.lineHeight - 2;
			}

			y += Layout.lineHeight;
		}

		Painter.drawSoftKeys("Xác định", "Quay trở lại", g);
		if(GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	private String valueText(int row) {
		switch(row) {
		case 0:
			return this.skill == null ? "-" : this.skill.name;
		case 1:
			return this.firstItem == null ? "-" : this.firstItem.info;
		case 2:
			return this.secondItem == null ? "-" : this.secondItem.info;
		default:
			return "< " + this.minutes + " Phút >";
		}
	}

	public final void keyPressed(int key) {
		if(GameControl.waiting) {
			return;
		}

		switch(key) {
		case -1:
			this.selected = (this.selected + this.labels.length - 1) % this.labels.length;
			break;
		case -2:
			this.selected = (this.selected + 1) % this.labels.length;
			break;
		// Left and right change the minutes by ten, wrapping at both ends.
		case -3:
			if(this.selected == 3) {
				this.minutes = (short)(this.minutes <= MIN_MINUTES ? MAX_MINUTES : this.minutes - 10);
			}
			break;
		case -4:
			if(this.selected == 3) {
				this.minutes = (short)(this.minutes >= MAX_MINUTES ? MIN_MINUTES : this.minutes + 10);
			}
			break;
		// The skill row opens the shortcut screen in mode 1 and the item rows the bag in modes 3
		// and 2; each comes back to state 78 with its choice.
		case -5:
			switch(this.selected) {
			case 0:
				this.game.setState((byte)35);
				this.game.getShortcutScreen().open((byte)1);
				break;
			case 1:
				this.game.inventoryScreen = new InventoryScreen((byte)3);
				this.game.setState((byte)34);
				break;
			case 2:
				this.game.inventoryScreen = new InventoryScreen((byte)2);
				this.game.setState((byte)34);
				break;
			default:
				this.keyPressed(-4);
				break;
			}
			break;
		// The scene checks the skill itself and says so when none is set.
		case -6:
			this.game.setState((byte)30);
			this.game.clearTouchAreas();
			this.game.autoBattle = null;
			this.game.scene.startAutoBattle(new Skill[]{this.skill}, this.minutes);
			break;
		case -7:
			this.game.setState((byte)30);
			this.game.clearTouchAreas();
			this.game.autoBattle = null;
			break;
		}
	}

	public final void pointerPressed(int x, int y) {
		if(GameControl.waiting || this.game.touchRects == null) {
			return;
		}

		// Tapping a row selects it; tapping the selected row acts on it as confirm does.
		for(int row = 0; row < this.game.touchRects.length; ++row) {
			if(Painter.hitTest(x, y, this.game.touchRects[row][0], this.game.touchRects[row][1], this.game.touchRects[row][2], this.game.touchRects[row][3])) {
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
