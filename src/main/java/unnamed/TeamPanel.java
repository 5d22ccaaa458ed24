package unnamed;

import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * The player's own team (state 42). -5/-6 on a member opens the member options (dialog 20, which
 * calls choose); hand-over, kick and leave ask once more (dialog 21, which calls confirm). Without
 * a team, -5/-6 asks for the open teams (10104, answered by 20104: TeamListScreen, state 65). The
 * team's members are also the team bar of the map (GameControl.teamMembers).
 */
public final class TeamPanel {

	private static final byte ACTION_INFO = 0;
	private static final byte ACTION_LEADER = 1;
	private static final byte ACTION_KICK = 2;
	private static final byte ACTION_LEAVE = 3;

	private GameControl game = GameControl.getInstance();
	private long leaderId;
	private long[] ids;
	private String[] names;
	private byte[] levels;
	private int[] hps;
	private int[] maxHps;
	private String[] places;
	/**
	 * Actions behind the entries of the last dialog 20, in the same order.
	 */
	private byte[] optionActions;
	private byte pendingAction = -1;
	private int pendingIndex;
	private int selected = 0;
	private int scrollOffset = 0;
	private int visibleRows = -1;

	public void paint(Graphics g) {
		int w = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, w, GameControl.screenHeight());
		Painter.drawTitle("Đội ngũ", 0, 0, g);
		int y = ImageCache.titleBlank.getHeight();
		int h = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, y, w, h, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		y += 5;
		if (this.names != null && this.names.length == 0) {
			g.setColor(592137);
			g.drawString("Bạn chưa có đội.", w >> 1, y, Graphics.TOP | Graphics.HCENTER);
		} else if (this.names != null) {
			// One row at the bottom is kept for the selected member's place.
			if (this.visibleRows == -1) {
				this.visibleRows = (h - 10) / Layout.lineHeight - 1;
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
				g.setColor(this.ids[row] == this.leaderId ? 13369344 : 592137);
				Painter.drawClippedText(this.names[row], 22, y, w * 2 / 5 - 22, g);
				g.setColor(592137);
				g.drawString("HP " + this.hps[row] + "/" + this.maxHps[row], w * 2 / 5, y, Graphics.TOP | Graphics.LEFT);
				g.drawString("Lv" + this.levels[row], w - 12, y, Graphics.TOP | Graphics.RIGHT);
				if (record) {
					this.game.touchRects[row - first][0] = 21;
					this.game.touchRects[row - first][1] = y;
					this.game.touchRects[row - first][2] = w - 30;
					this.game.touchRects[row - first][3] = Layout.lineHeight - 2;
				}
				y += Layout.lineHeight;
			}
			if (this.selected < this.names.length) {
				y = ImageCache.titleBlank.getHeight() + h - Layout.lineHeight - 3;
				g.setColor(592137);
				Painter.drawClippedText("Bản đồ địa điểm: " + this.places[this.selected], 22, y, w - 30, g);
			}
		}
		Painter.drawSoftKeys(this.names == null ? null : this.names.length > 0 ? "Chọn" : "Tham gia", "Quay trở lại", g);
		if (this.names == null || GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	public void keyPressed(int key) {
		if (GameControl.waiting) {
			return;
		}
		switch (key) {
		case -7:
			this.game.setState((byte) 30);
			this.game.teamPanel = null;
			return;
		case -6:
		case -5:
			if (this.names != null && this.selected < this.names.length) {
				this.openOptions();
			} else if (this.names != null) {
				this.game.client.send(PacketFactory.create(10104));
			}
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
	 * Own row: leave only. Another member: info, and for the leader also hand-over and kick.
	 */
	private void openOptions() {
		long own = this.game.player.timer;
		if (this.ids[this.selected] == own) {
			this.optionActions = new byte[]{ACTION_LEAVE};
			this.game.dialog.showOptions(this.names[this.selected], new String[]{"Rời khỏi đội"}, (byte) 20);
		} else if (this.leaderId == own) {
			this.optionActions = new byte[]{ACTION_INFO, ACTION_LEADER, ACTION_KICK, ACTION_LEAVE};
			this.game.dialog.showOptions(this.names[this.selected], new String[]{"Xem thông tin", "Chuyển đội trưởng", "Đuổi ra khỏi đội", "Rời khỏi đội"}, (byte) 20);
		} else {
			this.optionActions = new byte[]{ACTION_INFO, ACTION_LEAVE};
			this.game.dialog.showOptions(this.names[this.selected], new String[]{"Xem thông tin", "Rời khỏi đội"}, (byte) 20);
		}
	}

	/**
	 * Dialog 20 confirmed on entry index. Info asks for the member's details (state 48); the
	 * other actions ask once more with dialog 21.
	 */
	public void choose(int index) {
		if (this.optionActions == null || index < 0 || index >= this.optionActions.length || this.names == null || this.selected >= this.names.length) {
			return;
		}
		byte action = this.optionActions[index];
		if (action == ACTION_INFO) {
			Packet packet = PacketFactory.create(10443);
			packet.writeLong(this.ids[this.selected]);
			this.game.client.send(packet);
			GameControl.waiting = true;
			this.game.setState((byte) 48);
			return;
		}
		this.pendingAction = action;
		this.pendingIndex = this.selected;
		String text;
		if (action == ACTION_LEADER) {
			text = "Chuyển đội trưởng cho " + this.names[this.selected] + "?";
		} else if (action == ACTION_KICK) {
			text = "Đuổi " + this.names[this.selected] + " ra khỏi đội?";
		} else {
			text = "Bạn có chắc chắn muốn rời khỏi đội?";
		}
		this.game.dialog.show(null, text, (byte) 21);
	}

	/**
	 * Dialog 21 confirmed: sends the pending action.
	 * 10431 kick: l member id; 10432 hand over: l member id; 10433 leave: no fields.
	 */
	public void confirm() {
		if (this.pendingAction == -1 || this.ids == null || this.pendingIndex >= this.ids.length) {
			return;
		}
		Packet packet;
		if (this.pendingAction == ACTION_KICK) {
			packet = PacketFactory.create(10431);
			packet.writeLong(this.ids[this.pendingIndex]);
		} else if (this.pendingAction == ACTION_LEADER) {
			packet = PacketFactory.create(10432);
			packet.writeLong(this.ids[this.pendingIndex]);
		} else {
			packet = PacketFactory.create(10433);
		}
		this.pendingAction = -1;
		this.game.client.send(packet);
		GameControl.waiting = true;
	}

	/**
	 * Reply to 10430, also pushed when the team changes: the team, which the map's team bar shows
	 * too. No members means no team.
	 * 20430: l leader id, b n, n × (l id, s code, str name, b level, b gender, i hp, i maxHp, i mp,
	 * i maxMp, str place).
	 */
	public void handle20430(Packet packet) {
		this.leaderId = packet.readLong();
		int count = packet.readByte() & 255;
		this.ids = new long[count];
		this.names = new String[count];
		this.levels = new byte[count];
		this.hps = new int[count];
		this.maxHps = new int[count];
		this.places = new String[count];
		TeamMember[] units = new TeamMember[count];
		for (int i = 0; i < count; ++i) {
			TeamMember unit = units[i] = new TeamMember();
			this.ids[i] = packet.readLong();
			unit.id = packet.readShort();
			this.names[i] = packet.readString();
			this.levels[i] = packet.readByte();
			unit.type = packet.readByte();
			unit.hp = this.hps[i] = packet.readInt();
			unit.maxHp = this.maxHps[i] = packet.readInt();
			unit.mp = packet.readInt();
			unit.maxMp = packet.readInt();
			unit.leader = this.ids[i] == this.leaderId;
			this.places[i] = packet.readString();
		}
		this.game.teamMembers = count == 0 ? null : units;
		if (this.selected >= count) {
			this.selected = 0;
			this.scrollOffset = 0;
		}
		GameControl.waiting = false;
	}

	/**
	 * Team events 20431-20436, 20438, 20440-20442 (mode 1 = 20431 kick reply, 2 = 20432 hand-over
	 * reply, 8 = 20433 leave reply; the other modes are pushed). The text is shown when not empty.
	 * Own leave done (mode 8, result 0) closes the panel; otherwise an open panel asks for the team
	 * again.
	 * 20431 family: b result (0 done), str text.
	 */
	public void handle20431(Packet packet, byte mode) {
		byte result = packet.readByte();
		String text = packet.readString();
		GameControl.waiting = false;
		if (text != null && text.length() > 0) {
			this.game.dialog.show(null, text, (byte) 19);
		}
		if (this.game.getState() != 42) {
			return;
		}
		if (mode == 8 && result == 0) {
			this.game.setState((byte) 30);
			this.game.teamPanel = null;
			return;
		}
		this.game.client.send(PacketFactory.create(10430));
		GameControl.waiting = true;
	}

	/**
	 * Nothing shows what 20439 carries; it only releases a pending request.
	 */
	public void handle20439(Packet packet) {
		GameControl.waiting = false;
	}
}
