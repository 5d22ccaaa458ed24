package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import cn.jalbevik.spacetime.control.InputScreen;

/**
 * Handles the target menu, shortcut slots, item cooldowns, the follow mode and the effect sprites
 * for the in-game action bar.
 */
public final class ActionController {
	private GameControl game = null;
	private boolean challengeRunning = false;
	private int challengeDuration = 0;
	private long challengeStart = 0L;
	private byte challengeRange = 0;
	public MapObject2 challengeTarget = null;
	public boolean active = false;
	public short selected = -1;
	public MapObject2 lockedTarget;
	private MapObject2[] actors = null;
	private short actorCount = 0;
	public short actorLimit = 20;
	private boolean listShown = false;
	private boolean[] checked = null;
	private short startX;
	private short startY;
	private boolean pressed = false;
	private boolean dragged = false;
	public MapObject2 effTarget = null;
	private Vector effects = new Vector();
	private boolean autoAttack;
	private boolean locked;
	private boolean challengeActive = false;
	public Animation rightPanel;
	public Animation bottomPanel;
	public Animation topPanel;
	private Animation cursor;
	public Image bkg;
	public Skill[] skills;
	int frame = 0;
	private Vector drops = new Vector();
	public Item2[][] tiles = null;
	private long cooldownA;
	private long cooldownB;
	private long cooldownC;
	private int cooldownA_time;
	private int cooldownB_time;
	private int cooldownC_time;
	private byte progressA = 17;
	private byte progressB = 17;
	private byte progressC = 17;
	private long lastTime;
	public String title;
	public long lastSkillTime;
	public int[][] cellIds = null;
	public boolean autoFollow = false;
	private boolean followRequested = false;
	private short followTarget;
	private short followMapId;
	private byte followY;
	private byte followX;
	private boolean effReply = false;
	private long effReplyTimeBegin = 0L;
	private long effReplyTimeout = 0L;
	public String deName = null;
	public long durScore = 0L;

	public final void runMenuAction(int index, int kind) {
		if (this.effTarget != null) {
			Packet packet;
			// Menu kind 1 and the other kind share several actions at shifted indexes. For
			// example, packet 10443 is index 0 here and index 1 below. Nothing happens when
			// effTarget is null.
			if (kind == 1) {
				switch(index) {
				case 0:
					(packet = PacketFactory.create(10443)).writeLong(this.effTarget.timer);
					this.game.client.send(packet);
					this.game.setState((byte)48);
					GameControl.waiting = true;
					break;
				case 1:
					InputScreen input = this.game.client.inputScreen;
					String[] chatArgs;
					(chatArgs = new String[3])[0] = Integer.toString(2);
					chatArgs[1] = String.valueOf(this.effTarget.timer);
					chatArgs[2] = this.effTarget.name;
					input.open("H\u00ecnh th\u1ee9c tr\u00f2 chuy\u1ec7n", (byte)8, chatArgs);
					break;
				case 2:
					(packet = PacketFactory.create(10426)).writeLong(this.effTarget.timer);
					this.game.client.send(packet);
					break;
				case 3:
					(packet = PacketFactory.create(10417)).writeByte((byte)1);
					packet.writeString(this.effTarget.name);
					this.game.client.send(packet);
					break;
				case 4:
					this.cancelAction();
					(packet = PacketFactory.create(10616)).writeShort(this.effTarget.code);
					this.game.client.send(packet);
					break;
				case 5:
					if (this.hasSavedState()) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
					} else if (this.effTarget == null) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "Xin vui l\u00f2ng ch\u1ecdn \u0111\u1ed1i t\u01b0\u1ee3ng mail", (byte)19);
					} else if (this.effTarget.timer == this.game.player.timer) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "B\u1ea1n kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn cho m\u00ecnh", (byte)19);
					} else {
						String[] mailArgs;
						(mailArgs = new String[3])[0] = this.effTarget.name;
						mailArgs[1] = (new StringBuffer("Nh\u1eadn b\u1ea1n b\u00e8 [")).append(this.game.player.name).append("]\u6765\u4fe1").toString();
						mailArgs[2] = Long.toString(this.effTarget.timer);
						this.game.getMailEditor().setFields(mailArgs);
						this.game.setState((byte)51);
					}
					break;
				case 6:
					if (this.hasSavedState()) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
					} else {
						this.cancelAction();
						(packet = PacketFactory.create(10908)).writeShort(this.effTarget.code);
						this.game.client.send(packet);
						this.setMessage("C\u00f3 nh\u1eefng c\u1ea7u th\u1ee7" + this.effTarget.name + "Ban h\u00e0nh m\u1ed9t");
					}
					break;
				case 7:
					(packet = PacketFactory.create(10447)).writeLong(this.effTarget.timer);
					this.game.client.send(packet);
					break;
				case 8:
					(packet = PacketFactory.create(10448)).writeLong(this.effTarget.timer);
					this.game.client.send(packet);
					break;
				case 9:
					// The target code is copied before cancelAction runs, and the follow request
					// is built from that copy.
					short code = this.effTarget.code;
					this.cancelAction();
					this.followTarget = code;
					this.followMapId = 0;
					(packet = PacketFactory.create(10491)).writeShort(code);
					this.game.client.send(packet);
					GameControl.waiting = true;
				}
			} else {
				switch(index) {
				case 0:
					if (this.hasSavedState()) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
						break;
					}

					// A challenge needs the target to be at least level 20 and within distance 3
					// of the player.
					if (this.effTarget.level < 20) {
						this.setMessage("C\u00e1c m\u1ee9c kh\u00e1c qu\u00e1 th\u1ea5p, t\u1edbi m\u1ee9c 20!");
						this.challengeActive = false;
						this.challengeTarget = null;
					} else {
						this.challengeRange = 3;
						this.challengeActive = true;
						this.challengeTarget = this.effTarget;
						if (distance(this.game.player, this.challengeTarget) > this.challengeRange) {
							this.setMessage("Kho\u1ea3ng c\u00e1ch qu\u00e1 xa!");
							this.challengeActive = false;
							this.challengeTarget = null;
						} else {
							// duration grows with the target's level relative to the player's, kept within 1..20 seconds
							this.challengeDuration = Math.min(20000, 20000 * this.effTarget.level / this.game.player.level);
							this.challengeDuration = Math.max(1000, this.challengeDuration);
							this.challengeRunning = true;
							this.challengeStart = System.currentTimeMillis();
						}
					}
					break;
				case 1:
					(packet = PacketFactory.create(10443)).writeLong(this.effTarget.timer);
					this.game.client.send(packet);
					this.game.setState((byte)48);
					GameControl.waiting = true;
					break;
				case 2:
					InputScreen input = this.game.client.inputScreen;
					String[] chatArgs;
					(chatArgs = new String[3])[0] = Integer.toString(2);
					chatArgs[1] = String.valueOf(this.effTarget.timer);
					chatArgs[2] = this.effTarget.name;
					input.open("H\u00ecnh th\u1ee9c tr\u00f2 chuy\u1ec7n", (byte)8, chatArgs);
					break;
				case 3:
					if (this.hasSavedState()) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
					} else if (this.effTarget == null) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "Xin vui l\u00f2ng ch\u1ecdn \u0111\u1ed1i t\u01b0\u1ee3ng mail", (byte)19);
					} else if (this.effTarget.timer == this.game.player.timer) {
						DialogBox dialog = this.game.dialog;
						dialog.show("M\u1eb9o", "B\u1ea1n kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn cho m\u00ecnh", (byte)19);
					} else {
						String[] mailArgs;
						(mailArgs = new String[3])[0] = this.effTarget.name;
						mailArgs[1] = (new StringBuffer("Nh\u1eadn b\u1ea1n b\u00e8 [")).append(this.game.player.name).append("]\u6765\u4fe1").toString();
						mailArgs[2] = Long.toString(this.effTarget.timer);
						this.game.getMailEditor().setFields(mailArgs);
						this.game.setState((byte)51);
					}
				}
			}
		}
	}

	private void resetAutoMode() {
		// The end-of-follow message appears only if following was actually active.
		if (this.autoFollow) {
			this.setMessage("T\u1ef1 \u0111\u1ed9ng theo s\u1ef1 k\u1ebft th\u00fac c\u1ee7a");
		}

		this.autoFollow = false;
		this.followTarget = 0;
	}

	public final void onAutoModeReply(Packet packet) {
		GameControl.waiting = false;
		this.followRequested = false;
		switch(packet.readByte()) {
		case 0:
			this.setMessage("T\u1ef1 \u0111\u1ed9ng theo Ng\u00e0y");
			this.autoFollow = true;
			this.followMapId = packet.readShort();
			this.followY = packet.readByte();
			this.followX = packet.readByte();
			// On another map, a move toward the reported position is sent instead of placing the
			// followed actor.
			if (this.followMapId != this.game.map.cMapId) {
				this.sendMoveAction(this.followMapId, this.followY, this.followX);
				return;
			}

			MapObject2 actor;
			if ((actor = (MapObject2)this.game.map.actorMap.get((new StringBuffer(String.valueOf(this.followTarget))).toString())) != null) {
				// The packet gives y before x, while setPosition takes x first.
				actor.setPosition(this.followX, this.followY);
			}
			break;
		case 1: {
			this.resetAutoMode();
			DialogBox dialog = this.game.dialog;
			dialog.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng", "B\u1ea1n kh\u00f4ng c\u00f3 b\u1ea5t k\u1ef3 theo \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?", (byte)29);
			break;
		}
		case 2: {
			this.resetAutoMode();
			DialogBox dialog = this.game.dialog;
			dialog.show((String)null, "Kh\u00f4ng tu\u00e2n theo nh\u1eefng c\u1ea7u th\u1ee7: \u1edf ph\u00eda b\u00ean kia \u0111\u00e3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p.", (byte)11);
			break;
		}
		case 4: {
			this.resetAutoMode();
			DialogBox dialog = this.game.dialog;
			dialog.show((String)null, "Kh\u00f4ng tu\u00e2n theo nh\u1eefng ng\u01b0\u1eddi ch\u01a1i: l\u00e0m theo \u0111\u1ea1o c\u1ee5 c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft h\u1ea1n.", (byte)11);
			break;
		}
		default: {
			this.resetAutoMode();
			DialogBox dialog = this.game.dialog;
			dialog.show((String)null, "Th\u1ef1c hi\u1ec7n theo c\u00e1c c\u1ea7u th\u1ee7 b\u1ecb l\u1ed7i: l\u1ed7i khi s\u1eed d\u1ee5ng c\u00e1c tracker.", (byte)11);
		}
		}
	}

	/**
	 * Uses the shortcut at row and col and returns whether it counted as used. When keepTarget is
	 * false, any running challenge and attack are dropped before a cooldown starts. An empty slot
	 * returns false.
	 */
	private boolean useSlot(int row, int col, boolean keepTarget) {
		boolean used = true;
		Item2 item = this.tiles[row][col];
		int slotId;
		if ((slotId = this.game.shortcuts[row][col]) != 0) {
			// negative ids are built-in actions, positive ids are items
			if (slotId < 0) {
				int action = -slotId;
				if (action <= 5) {
					switch(action) {
					case 1:
						this.game.keyPressed(-1);
						break;
					case 2:
						this.game.keyPressed(-2);
						break;
					case 3:
						this.game.keyPressed(-3);
						break;
					case 4:
						this.game.keyPressed(-4);
						break;
					case 5:
						if (keepTarget) {
							this.resetState();
						} else {
							this.cancelAction();
						}

						used = this.useSkill(this.effTarget, (Skill)null);
					}
				} else if (action == 6) {
					this.game.keyPressed(42);
				} else if (action == 7) {
					Packet packet = PacketFactory.create(11003);
					// Sends 3 while toggles[1] is set and 2 otherwise, then flips the flag.
					if (this.game.client.session.toggles[1]) {
						packet.writeByte((byte)3);
					} else {
						packet.writeByte((byte)2);
					}

					this.game.client.session.toggles[1] = !this.game.client.session.toggles[1];
					this.game.client.send(packet);
				} else if (action >= 10) {
					boolean wasAutoAttack = this.autoAttack;
					if (keepTarget) {
						this.resetState();
					} else {
						this.cancelAction();
					}

					// If the skill fails, autoAttack is set back to the value it had before the
					// call.
					if (!(used = this.useSkill(this.effTarget, this.skills[action - 10])) && wasAutoAttack) {
						this.autoAttack = true;
					}
				}
			} else {
				// Items cannot be used while a target is locked. Built-in actions above are not
				// blocked.
				if (this.lockedTarget != null) {
					return false;
				}

				// Types 0, 1 and 2 each use their own cooldown channel (C, A and B). Type 3 needs
				// both A and B ready and resets both. A progress below 8 means that cooldown is
				// still running.
				if (item.type == 0) {
					if (this.progressC < 8) {
						this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
						return false;
					}

					// Only type 0 also clears the lock and autoAttack.
					if (!keepTarget) {
						this.clearLock();
						if (this.autoAttack) {
							this.autoAttack = false;
						}

						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.challengeActive = false;
						}

						this.effReply = false;
						this.stopAttack();
					}

					this.progressC = 0;
					this.cooldownC = System.currentTimeMillis();
					this.cooldownC_time = item.cooldown;
				} else if (item.type == 1) {
					if (this.progressA < 8) {
						this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
						return false;
					}

					if (!keepTarget) {
						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.challengeActive = false;
						}

						this.effReply = false;
						this.stopAttack();
					}

					this.progressA = 0;
					this.cooldownA = System.currentTimeMillis();
					this.cooldownA_time = item.cooldown;
				} else if (item.type == 2) {
					if (this.progressB < 8) {
						this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
						return false;
					}

					if (!keepTarget) {
						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.challengeActive = false;
						}

						this.effReply = false;
						this.stopAttack();
					}

					this.progressB = 0;
					this.cooldownB = System.currentTimeMillis();
					this.cooldownB_time = item.cooldown;
				} else if (item.type == 3) {
					if (this.progressA < 8 || this.progressB < 8) {
						this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
						return false;
					}

					if (!keepTarget) {
						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.challengeActive = false;
						}

						this.effReply = false;
						this.stopAttack();
					}

					this.progressA = 0;
					this.progressB = 0;
					this.cooldownB = this.cooldownA = System.currentTimeMillis();
					this.cooldownB_time = this.cooldownA_time = item.cooldown;
				} else if (item.type == 4) {
					// Type 4 returns before packet 10712 is sent. It either sends 11014 at once or
					// waits for the progress bar, and it fails when no pending id exists.
					if (this.game.client.session.getPendingId() == 0L) {
						return false;
					}

					if (this.game.player.autoUse) {
						Packet packet;
						(packet = PacketFactory.create(11014)).writeLong(this.game.client.session.getPendingId());
						this.game.client.send(packet);
					} else {
						this.cancelAction();
						this.startProgress(this.game.client.session.getPendingId());
					}

					return true;
				}

				Packet packet;
				(packet = PacketFactory.create(10712)).writeInt(slotId);
				packet.writeShort(this.game.player.code);
				this.game.client.send(packet);
			}
		} else {
			used = false;
		}

		return used;
	}

	/**
	 * Starts the wait shown by paintProgress. The begin time is taken now, so the bar starts
	 * empty.
	 */
	public final void startProgress(long timeout) {
		this.effReply = true;
		this.effReplyTimeout = timeout;
		this.effReplyTimeBegin = System.currentTimeMillis();
	}

	public final void paintProgress(Graphics g) {
		if (this.effReply) {
			// The bar starts at one eighth of the screen width and is three quarters wide, so it
			// is centred. For example, a 240-pixel screen gives x 30 and width 180. Its scale is a
			// fixed 3000 ms, not effReplyTimeout.
			Painter.drawProgressBar(GameControl.screenWidth() >> 3, GameControl.screenHeight() >> 1, GameControl.screenWidth() - (GameControl.screenWidth() >> 2), (int)(System.currentTimeMillis() - this.effReplyTimeBegin), 3000, g);
		}

	}

	public final void onUseItemReply(Packet packet) {
		GameControl.waiting = false;
		byte result = packet.readByte();
		int itemId = 0;
		// The item id is only present in the packet for positive results. Result -1 instead
		// carries its own id, read in that case.
		if (result > 0) {
			itemId = packet.readInt();
		}

		switch(result) {
		case -1:
			this.setMessage("Ghi \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng h\u1ebft!");
			// This falls through so that -1 also reads the HP/MP block that follows, as -2 and 0
			// do.
			this.clearItemSlot(packet.readInt());
			// falls through
		case -2:
		case 0:
			if (packet.readBoolean()) {
				// The gains are read as unsigned 16-bit values (0 to 65535), then clamped to the
				// maximums.
				this.game.player.hp += packet.readShort() & 0xffff;
				this.game.player.mp += packet.readShort() & 0xffff;
				if (this.game.player.hp > this.game.player.maxHp) {
					this.game.player.hp = this.game.player.maxHp;
				}

				if (this.game.player.mp > this.game.player.maxMp) {
					this.game.player.mp = this.game.player.maxMp;
				}
			}
			break;
		case 1:
			this.setMessage("S\u1eed d\u1ee5ng sai \u0111\u1ed1i t\u01b0\u1ee3ng!");
			break;
		case 2:
			this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
			break;
		case 3:
			this.setMessage("Kh\u00f4ng th\u1ec3 tr\u1ef1c ti\u1ebfp s\u1eed d\u1ee5ng!");
			break;
		case 4:
			this.setMessage("Ghi \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng h\u1ebft!");
			this.clearItemSlot(itemId);
			break;
		case 12:
			this.setMessage("l\u1edbp c\u1ee7a b\u1ea1n kh\u00f4ng!");
			break;
		default:
			this.setMessage("T\u00ecm \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng kh\u00f4ng th\u00e0nh c\u00f4ng!");
		}

		// Results of zero or below and result 4 end here. Any other result means the item was not
		// used, so its cooldown channel is reopened below.
		if (result <= 0 || result == 4) {
			return;
		}

		// the item was not used, so its cooldown is released again
		for(int row = 0; row < 2; ++row) {
			int col = 0;

			while(col < 8) {
				if (this.game.shortcuts[row][col] == itemId) {
					if (this.tiles[row][col].type == 1) {
						this.progressA = 8;
					} else if (this.tiles[row][col].type == 2) {
						this.progressB = 8;
					} else if (this.tiles[row][col].type == 3) {
						this.progressA = 8;
						this.progressB = 8;
					}
					break;
				}

				++col;
			}
		}

	}

	public final void onAddEffect(Packet packet) {
		MapObject2 actor;
		if ((actor = (MapObject2)this.game.map.actorMap.get((new StringBuffer(String.valueOf(packet.readShort()))).toString())) != null && actor.attackable) {
			this.drops.addElement(new SpriteMover(actor.pixelX, actor.pixelY, this.findSlot(31), null, actor));
		}
	}

	public final void onAddEffects(Packet packet) {
		// The count is read as an unsigned byte (0 to 255), and every record is read in full even
		// when its actors are missing, so the following records stay aligned in the packet.
		int count = packet.readByte() & 0xff;

		for(int n = 0; n < count; ++n) {
			short sourceId = packet.readShort();
			short targetId = packet.readShort();
			byte sourceEffect = packet.readByte();
			byte targetEffect = packet.readByte();
			boolean between = packet.readByte() != 0;
			MapObject2 source = (MapObject2)this.game.map.actorMap.get((new StringBuffer(String.valueOf(sourceId))).toString());
			MapObject2 target = (MapObject2)this.game.map.actorMap.get((new StringBuffer(String.valueOf(targetId))).toString());
			if (source == null) {
				// Actors that are not found under their plain id are looked up again under the id
				// with a "-" prefix.
				source = (MapObject2)this.game.map.actorMap.get((new StringBuffer("-")).append(sourceId).toString());
			}

			if (target == null) {
				target = (MapObject2)this.game.map.actorMap.get((new StringBuffer("-")).append(targetId).toString());
			}

			// The effect is shown only if at least one side is attackable. With between set, it
			// travels from source to target. Otherwise it stays anchored on the source.
			if (source != null && target != null && (source.attackable || target.attackable)) {
				if (between) {
					this.drops.addElement(new SpriteMover(source.pixelX, source.pixelY, target.pixelX, target.pixelY, this.findSlot(sourceEffect), this.findSlot(targetEffect)));
				} else {
					this.drops.addElement(new SpriteMover(source.pixelX, source.pixelY, this.findSlot(sourceEffect), this.findSlot(targetEffect), source));
				}
			}
		}

	}

	private void clearItemSlot(int itemId) {
		for(int row = 0; row < 2; ++row) {
			for(int col = 0; col < 8; ++col) {
				if (this.game.shortcuts[row][col] == itemId) {
					this.game.shortcuts[row][col] = 0;
					this.tiles[row][col] = null;
					break;
				}
			}
		}

		// Row 2 holds only 5 slots. Every match there is cleared, through game.actions.tiles,
		// while rows 0 and 1 stop at the first match per row.
		for(int col = 0; col < 5; ++col) {
			if (this.game.shortcuts[2][col] == itemId) {
				this.game.shortcuts[2][col] = 0;
				this.game.actions.tiles[2][col] = null;
			}
		}

	}

	private void clearLock() {
		if (this.locked) {
			this.locked = false;
		}
	}

	public final void onWelcome(Packet packet) {
		this.deName = packet.readString();
		// A null or empty name falls back to the built-in welcome text.
		if (this.deName == null || this.deName.length() < 1) {
			this.deName = "Ch\u00e0o m\u1eebng b\u1ea1n \u0111\u1ebfn Th\u01b0\u01a1ng th\u00e0nh c\u1ee7a SHIKONG Online!";
		}

		this.game.setState((byte)79);
		GameControl.waiting = false;
	}
}
