package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.Game;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ActionController {
	private Game game = null;
	private static boolean loaded = false;
	private long lastCheckTime;
	private boolean active = false;
	private int pendingDelay = 0;
	private long lastTick = 0;
	private byte mode = 0;
	public MapObject target = null;
	public boolean finished = false;
	public short selectedId = -1;
	public MapObject activeSkill;
	private short count = 0;
	private short actorCount = 0;
	public short crowdLimit = 20;
	private boolean[] flags = null;
	private short offsetX;
	private boolean autoAttack = false;
	public MapObject actor = null;
	private Image deathAnim;
	private Image bannerImage2;
	private Image badgeImage;
	private Image fallbackImage;
	private Image frameImageE;
	private Vector enemies = null;
	private Vector pendingList = null;
	private Vector messages = null;
	private Vector dropQueue = new Vector();
	private Vector byteQueue = new Vector();
	private boolean autoAttacking;
	private boolean autoMoving;
	private boolean comboPending;
	private boolean busy2 = false;
	public boolean removed = false;
	private int attackRange = 0;
	private Skill effect = null;
	public Panel leftPanel;
	public Panel rightPanel;
	public Panel bottomPanel;
	private Panel menuPanel;
	private Panel bannerPanel;
	public Image icon;
	public Skill[] skills;
	int index = 0;
	private Vector drops = new Vector();
	private Vector floatingTexts = new Vector();
	public Tile[][] tiles = null;
	private Vector clearList;
	private Vector hitActors;
	private String bannerText;
	private byte bannerTimer;
	private byte bannerDuration;
	public byte level = 10;
	private long lastActionTime = 0;
	public long cooldown;
	private long copyCooldown;
	public String title;
	public long lastRetargetTime;
	public int[][] cellIds = null;
	public short bonusLevel = 0;
	public String popupText = null;
	public boolean visible = false;
	private int dialogY;
	public boolean attacking;
	private long lastAttackTime = 0;
	public long elapsed = 0;

	// Starts a plain attack (skill == null) or a skill on the given target; returns false when nothing was started.
	private boolean tryAttack(MapObject targetObject, Skill skill) {
		if(skill != null && skill.id == 0) {
			skill = null;
		}
		if(activeSkill == null && !removed) {
			if(skill != null && game.hero.silenced) {
				return false;
			}
			this.effect = skill;
			// Actions run only when the hero is in state 0 and at least 800 ms have passed since
			// the last one. Setting lastActionTime to 0 elsewhere lifts this throttle.
			if(game.hero.state == 0 && System.currentTimeMillis() - lastActionTime >= 800L) {
				if(game.hero.meditating) {
					game.hero.meditateTicks = 0;
					game.hero.stopMeditating();
					final Packet request = PacketFactory.create(11014);
					request.write(game.client.session.getId());
					game.client.send(request);
				}
				if(skill != null) {
					// Result 1 aborts the skill. Result 3 redirects it onto the hero.
					final int result = checkSkillTarget(skill, targetObject, true);
					if(result == 1) {
						return false;
					}
					if(result == 3) {
						targetObject = game.hero;
					}
				} else {
					if(game.hero.isLinked() && game.hero.linkState == 0) {
						this.setMessage("Yeah \n cô gái bạn!");
						return false;
					}
					// Player-versus-player rules apply only to another player who is not the
					// current duel opponent. In a war zone only the protection flag matters.
					// Elsewhere a non-outlaw target needs PK allowed, both levels at least 20, and
					// compatible attack modes. Messages stay hidden while autoMoving so automatic
					// retries don't spam.
					if(targetObject != null && targetObject.kind == 1 && targetObject.id != game.hero.id
							&& (game.hero.duelId == 0 || game.hero.duelId != targetObject.id)) {
						if(game.scene.isWarZone()) {
							if(targetObject.isProtected) {
								if(!autoMoving) {
									this.setMessage("Hình thức tấn công lỗi!");
								}
								return false;
							}
						} else if(!((Monster)targetObject).isOutlaw()) {
							if(game.scene.pkForbidden) {
								if(!autoMoving) {
									this.setMessage("An ninh không cho phép các cầu thủ tấn công!");
								}
								return false;
							}
							if(game.hero.level < 20) {
								if(!autoMoving) {
									this.setMessage("Bạn đang quá yếu, ít nhất là 20!");
								}
								return false;
							}
							if(targetObject.level < 20) {
								if(!autoMoving) {
									this.setMessage("敌人过于弱小,至少要20级!");
								}
								return false;
							}
							if(!isAttackModeAllowed(game.hero.attackMode, ((Monster)targetObject).attackMode)) {
								if(!autoMoving) {
									this.setMessage("Hình thức tấn công lỗi!");
								}
								return false;
							}
						}
					}
				}
				// Category 2 creatures are collected, not attacked. Request 10505 blocks on
				// Game.waiting until onCollectResult answers.
				if(targetObject != null && targetObject.kind == 3) {
					final Creature creature = (Creature)targetObject;
					if(creature.category == 2) {
						if(skill != null) {
							this.setMessage("Chọn đơn vị không có thể sử dụng kỹ năng này!");
							if(autoMoving) {
								autoMoving = false;
							}
							this.clearLock();
						} else {
							busy2 = true;
							target = creature;
							final Packet request = PacketFactory.create(10505);
							request.write(creature.id);
							game.client.send(request);
							Game.waiting = true;
						}
						lastActionTime = 0L;
						return true;
					}
				}
				if(targetObject != null && targetObject.kind != 2) {
					// A plain attack reaches 2 tiles. A skill range of 0 skips the distance check
					// entirely.
					attackRange = skill == null ? 2 : (int)skill.range;
					if(targetObject.id != game.hero.id) {
						busy2 = true;
					}
					// Skill 44 never leaves busy2 set and still walks toward a dead (state 3 or 4)
					// target.
					if(skill != null && skill.id == 44) {
						busy2 = false;
					}
					if(attackRange != 0 && distance(game.hero, targetObject) > attackRange) {
						// Out of range: walk toward a live target and return false, since nothing
						// was sent yet.
						if(skill != null && skill.id == 44 || targetObject.state != 3 && targetObject.state != 4) {
							startPath(targetObject);
							if(Game.followEnabled) {
								lastActionTime = System.currentTimeMillis();
							}
							return false;
						}
						this.setMessage("Các mục tiêu đã được chết!");
						if(autoMoving) {
							autoMoving = false;
						}
						this.clearLock();
						return true;
					}
					// Facing changes only when the tiles differ. On the same column it turns to 3
					// when the target's tileY is larger and to 2 when it is smaller. Otherwise it
					// turns to 1 when the target's tileX is larger and to 0 when it is smaller.
					// 10401 is sent only when the direction actually changed.
					if(game.hero.tileX != targetObject.tileX || game.hero.tileY != targetObject.tileY) {
						boolean turned = false;
						if(game.hero.tileX == targetObject.tileX) {
							if(targetObject.tileY > game.hero.tileY && game.hero.direction != 3) {
								game.hero.direction = 3;
								turned = true;
							}
							if(targetObject.tileY < game.hero.tileY && game.hero.direction != 2) {
								game.hero.direction = 2;
								turned = true;
							}
						} else {
							if(targetObject.tileX > game.hero.tileX && game.hero.direction != 1) {
								game.hero.direction = 1;
								turned = true;
							}
							if(targetObject.tileX < game.hero.tileX && game.hero.direction != 0) {
								game.hero.direction = 0;
								turned = true;
							}
						}
						if(turned) {
							final Packet request = PacketFactory.create(10401);
							request.write(game.hero.direction);
							game.client.send(request);
						}
					}
					// A self-targeted skill leaves the hero's state, the throttle and autoMoving
					// untouched.
					if(targetObject.id != game.hero.id) {
						game.hero.state = 2;
					}
					if(targetObject.id != game.hero.id) {
						lastActionTime = System.currentTimeMillis();
						autoMoving = true;
					}
					if(skill != null) {
						addDelayedEffect(skill, game.hero, targetObject);
						final Packet request = PacketFactory.create(10602);
						request.write(skill.id);
						request.write((short)Math.abs(targetObject.id));
						game.client.send(request);
						game.skillSentTime = System.currentTimeMillis();
					} else if(targetObject.id != game.hero.id) {
						if(targetObject.state != 3 && targetObject.state != 4) {
							if(targetObject.kind == 1) {
								final Monster other = (Monster)targetObject;
								if(game.hero.kind == 1 && other.motion.isActive()) {
									other.motion.reset();
									other.motionState = 2;
								}
							} else if(targetObject.kind == 3) {
								final Creature creature = (Creature)targetObject;
								if(game.hero.kind == 1 && creature.motion.isActive()) {
									creature.motion.reset();
									creature.motionState = 2;
								}
							}
							final Packet request = PacketFactory.create(10601);
							request.write((short)Math.abs(targetObject.id));
							game.client.send(request);
							game.attackSentTime = System.currentTimeMillis();
						} else {
							this.setMessage("Các mục tiêu đã được chết!");
							if(autoMoving) {
								autoMoving = false;
							}
							this.clearLock();
						}
					}
					return true;
				}
				// Kind 2 targets and a null target end here.
				game.hero.state = 2;
				this.setMessage("Không thể tấn công mục tiêu này!");
				if(autoMoving) {
					autoMoving = false;
				}
				this.clearLock();
				return true;
			}
			return false;
		}
		return false;
	}

	public final void onCollectResult(Packet packet) {
		if(packet.readBoolean()) {
			pendingDelay = packet.readShort();
			mode = packet.readByte();
			// mode is the collect distance required by the server. When out of range it becomes
			// attackRange, so the path stops within it. The waiting flag is cleared on both
			// branches.
			if(this.target != null && distance(game.hero, target) <= mode) {
				active = true;
				lastTick = System.currentTimeMillis();
			} else {
				setMessage(new StringBuffer("Xa cần phải:").append(mode).toString());
				attackRange = mode;
				startPath(target);
			}
		} else {
			setMessage("Đơn vị không có thể được thu thập!");
			busy2 = false;
			target = null;
		}
		Game.waiting = false;
	}

	public final void onGetItem(Packet packet) {
		final int res = packet.readByte();
		switch(res) {
			case 0:
				String v2 = "Nhận" + packet.readString();
				final byte total = packet.readByte();
				// A total of 0 means no progress counter. Otherwise the current count byte follows
				// and is shown as (current/total).
				if(total != 0) v2 += "(" + packet.readByte() + "/" + total + ")";
				this.setMessage(v2);
				break;
			case 1:
				this.setMessage("Không có gì!");
				break;
			case 2:
				this.setMessage("Bộ sưu tập thất bại, là đi trước một bước!");
				break;
		}
	}

	public final void onTomb(Packet packet) {
		final int res = packet.readByte();
		switch(res) {
			case 0:
				game.dialogs.doAlert("Tomb thất bại", "Bạn không có bất kỳ công cụ Tomb, ngay lập tức đến trung tâm để mua nó?", (byte)29);
				break;
			case 1:
				game.dialogs.doAlert("Tomb thành công", packet.readString(), (byte)11);
				break;
			case 2:
				game.dialogs.doAlert("Tomb thất bại", "Chủ sở hữu ngôi mộ ở độ tuổi dưới 20, không Tomb", (byte)11);
				break;
			case 3:
				game.dialogs.doAlert("Tomb thất bại", "lần khác do bọn cướp mộ đã đạt đến trần nhà, không còn có thể thực hiện mộ của mình", (byte)11);
				break;
			case 4:
				game.dialogs.doAlert("Tomb thất bại", "Túi đồ của bạn đã đầy", (byte)11);
				break;
			case 5:
				game.dialogs.doAlert("Tomb thất bại", "cấp của bạn quá thấp.", (byte)11);
				break;
			default:
				game.dialogs.doAlert("Tomb thất bại", "Quá trình lăng mộ bất ngờ ...", (byte)11);
		}
	}

	/**
	 * A null panel, a null frame, or any exception from getFrame all count as closed.
	 */
	private static boolean isPanelClosed(Panel arg2) {
		if(arg2 == null) return true;
		try {
			if(arg2.getFrame() == null) return true;
		}
		catch(Exception e) {
			return true;
		}
		return false;
	}

	private void addDelayedEffect(Skill skill, MapObject source, MapObject target) {
		// Splits skill.id - 1 into a row and a shifted column for the floating-text entry. For id
		// 20: 19 / 16 = 1 and (19 % 16) << 4 = 48. The % is applied before the shift.
		final short skillId = (short)((skill.id - 1) / 16);
		final short skillId2 = (short)((skill.id - 1) % 16 << 4);
		if(source.id == game.hero.id) {
			skill.lastUseTime = System.currentTimeMillis();
			skill.ready = false;
			skill.cooldownFrames = 0;
		}
		// Skill 9 is a charge. The source steps a third of the pixel gap per step (dx 60 gives 20)
		// and takes the target's tile at once. The source must be a Monster here.
		if(skill.id == 9 && target != null) {
			final Monster monster = (Monster)source;
			monster.chargeState = 3;
			monster.chargeStepX = (byte)((target.x - source.x) / 3);
			monster.chargeStepY = (byte)((target.y - source.y) / 3);
			source.tileY = target.tileY;
			source.tileX = target.tileX;
		}
		// If the effect slot's panel is closed, only a floating-text entry is queued, and none for
		// skill 9. Otherwise effect ids 27–29 with a target queue nothing, and 50/51 queue two
		// movers, one at each end.
		if(ActionController.isPanelClosed(this.findSlot(skill.effectId))) {
			if(skill.id != 9) {
				if(skill.targetType == 1) {
					this.floatingTexts.addElement(new short[] { (short)(source.x - 7), (short)(source.y - 71), skillId, skillId2, 6 });
				} else {
					this.floatingTexts.addElement(new short[] { (short)(target.x - 7), (short)(target.y - 71), skillId, skillId2, 6 });
				}
			}
		} else if(target == null || skill.effectId != 27 && skill.effectId != 28 && skill.effectId != 29) {
			if(skill.effectId == 50 || skill.effectId == 51) {
				this.drops.addElement(new SpriteMover(source.x, source.y, findSlot(51), null, source));
				this.drops.addElement(new SpriteMover(target.x, target.y, findSlot(50), null, source));
			} else if(skill.projectile) {
				this.drops.addElement(new SpriteMover(source.x, source.y, target.x, target.y, findSlot(skill.effectId), findSlot(skill.hitEffectId)));
			} else if(skill.targetType == 1) {
				if(skill.effectId == 23 && source.riding) {
					this.drops.addElement(new SpriteMover(source.x, source.y, this.menuPanel, null, source));
				} else {
					this.drops.addElement(new SpriteMover(source.x, source.y, findSlot(skill.effectId), findSlot(skill.hitEffectId), source));
				}
			} else {
				this.drops.addElement(new SpriteMover(target.x, target.y, findSlot(skill.effectId), findSlot(skill.hitEffectId), source));
			}
		}
	}

	public final void onDamage(Packet packet, boolean jdata) {
		final short code = packet.readShort();
		final MapObject actor = (MapObject)game.scene.actors.get(code + "");
		if(actor == null) return;
		int offset = 60;
		if(actor.kind == 3) offset = 50;
		final int type = packet.readByte();
		if(jdata && (type == 1 || type == 2)) this.hitActors.addElement(actor);
		// Only types 1 and 2 read a short after the type byte. The other types consume nothing
		// more, which keeps the per-target loop in onSkillUse aligned.
		switch(type) {
			case 0:
				this.clearList.addElement(new DamageText((short)0, actor.x, (short)(actor.y - offset), (byte)4));
				break;
			case 1:
				final short damage = packet.readShort();
				actor.hpChange += damage;
				this.clearList.addElement(new DamageText(damage, actor.x, (short)(actor.y - offset), (byte)0));
				break;
			case 2:
				final short heal = packet.readShort();
				actor.hpChange += heal;
				this.clearList.addElement(new DamageText(heal, actor.x, (short)(actor.y - offset), (byte)2));
				break;
			case 3:
				this.setMessage("Tấn công không hợp lệ!");
				busy2 = false;
				break;
			case 4:
				this.setMessage("Không thể tấn công mục tiêu này!");
				busy2 = false;
				break;
			default:
				this.setMessage("Tấn công lỗi:" + type);
				busy2 = false;
				System.out.println("\n\n\n\n\ndefault\n\n\n\n\n\n\ngetFireResult\n\n\n\n\n");
		}
	}

	public final void onSkillUse(Packet packet) {
		// Latency is measured from the send time recorded when 10602 went out.
		game.skillLatency = (int)(System.currentTimeMillis() - game.skillSentTime);
		final int res = packet.readByte();
		switch(res) {
			case 0:
				final int count = packet.readByte();
				this.hitActors.removeAllElements();
				// Each hit entry is parsed by onDamage with jdata true, so damaged or healed
				// actors land in hitActors. The list is emptied first so it holds only this cast's
				// hits.
				for(int i = 0; i < count; ++i) {
					this.onDamage(packet, true);
				}
				// An MP cost short follows the hit list. MP is clamped at 0, never negative.
				final short tmp = packet.readShort();
				game.hero.mp -= tmp;
				if(game.hero.mp < 0) {
					game.hero.mp = 0;
				}
				break;
			case 1:
				this.setMessage("Đã không tìm hiểu kỹ năng này!");
				break;
			case 2:
				this.setMessage("Làm mát thời gian chưa đến!");
				break;
			case 3:
				this.setMessage("Việc sử dụng sai lầm của đối tượng!");
				break;
			case 4:
				this.setMessage("Thường các kỹ năng không thể sử dụng!");
				break;
			case 5:
				this.setMessage("Từ việc thiếu kỹ năng để sử dụng!");
				break;
			case 6:
				this.setMessage("Kỹ năng sử dụng đối tượng trong một trạng thái đặc biệt!");
				break;
			case 7:
				this.setMessage("Hình thức tấn công là không đúng!");
				break;
			case 8:
				this.setMessage("Không đủ magic");
				break;
			default:
				this.setMessage("Kỹ năng phát hành không thành công:" + res);
		}
		// Only failure codes carry a trailing skill slot byte. Success returns here without
		// reading it, while any failure re-arms that skill (ready, lastUseTime 0, cooldownFrames
		// 17) so the player can retry at once.
		if(res <= 0) return;
		this.busy2 = false;
		final Skill skill = this.skills[packet.readByte()];
		skill.lastUseTime = 0L;
		skill.ready = true;
		skill.cooldownFrames = 17;
	}

	public final void resetActor() {
		this.actor = null;
		if(this.autoMoving) {
			this.autoMoving = false;
		}
		this.clearLock();
	}

	public final void onKillTarget(Packet packet) {
		final short creatureCODE = packet.readShort();
		final Creature creat = (Creature)game.scene.actors.get(new StringBuffer(String.valueOf(creatureCODE)).toString());
		if(creat == null) return;
		if(creat == this.actor) {
			if(this.autoMoving) {
				this.autoMoving = false;
			}
			this.clearLock();
		}
		this.removeFromHitList(creat);
		final short xp = packet.readShort();
		game.hero.exp += xp;
		final byte jsize = packet.readByte();
		// With task progress to show, the XP text sits higher (y - 76 instead of - 60). The banner
		// lists entries as name(a/b) joined by ';'. The bytes are read unsigned, so 200 shows as
		// 200, not -56.
		if(jsize > 0) {
			this.clearList.addElement(new DamageText(xp, game.hero.x, (short)(game.hero.y - 76), (byte)7));
			String list = "";
			for(int i = 0; i < jsize; ++i) {
				if(i != 0) list = list + ";";
				list = list + packet.readString() + "(" + (packet.readByte() & 0xFF) + "/" + (packet.readByte() & 0xFF) + ")";
			}
			this.bannerText = list;
			this.bannerTimer = 0;
			this.bannerDuration = 28;
		} else {
			this.clearList.addElement(new DamageText(xp, game.hero.x, (short)(game.hero.y - 60), (byte)7));
		}
		// A 0 marks the creature dead (state 3). Otherwise two bytes follow and it becomes
		// lootable (state 4). The first byte read is passed second.
		if(packet.readByte() == 0) {
			creat.markDead();
			creat.state = 3;
		} else {
			final byte previous = packet.readByte();
			creat.markLootable(packet.readByte(), previous);
			creat.state = 4;
		}
		// The sprite is released for unattackable or collectable creatures.
		if(!creat.attackable || creat.category == 2) {
			creat.sprite.release();
		}
		if(this.attacking) this.lastAttackTime = System.currentTimeMillis();
	}

	public final void onDeath(Packet packet) {
		final short creatureCODE = packet.readShort();
		final Creature creat = (Creature)game.scene.actors.get(new StringBuffer(String.valueOf(creatureCODE)).toString());
		if(creat == null) return;
		if(creat == this.actor) {
			if(this.autoMoving) {
				this.autoMoving = false;
			}
			this.clearLock();
		}
		if(packet.readByte() == 0) {
			creat.markDead();
			creat.state = 3;
		} else {
			final byte previous = packet.readByte();
			creat.markLootable(packet.readByte(), previous);
			creat.state = 4;
		}
		if(!creat.attackable || creat.category == 2) {
			creat.sprite.release();
		}

		this.removeFromHitList(creat);
	}

	private void removeFromHitList(Creature mobj) {
		boolean listEmpty = false;
		// Only the first entry with a matching id is removed. listEmpty is set when one was.
		for (int index = 0; index < this.hitActors.size(); ++index) {
			final MapObject item = (MapObject)this.hitActors.elementAt(index);
			if (item == null || item.id != mobj.id) continue;
			this.hitActors.removeElementAt(index);
			listEmpty = true;
			break;
		}
		if(this.actor != null && this.actor.id == mobj.id) {
			this.actor = null;
			// If the removed creature was the actor, the first remaining hit that is attackable
			// and not in state 3 or 4 takes over.
			if(listEmpty && this.hitActors.size() > 0) {
				for (int index = 0; index < this.hitActors.size(); ++index) {
					final MapObject item = (MapObject)this.hitActors.elementAt(index);
					if(item == null || !item.attackable
							|| item.state == 4 || item.state == 3) continue;
					this.actor = item;
					break;
				}
			}
			MapObject creat;
			if (this.actor == null || (creat = (MapObject)game.scene.actors.get(new StringBuffer(String.valueOf(mobj.id)).toString())) == null
					|| !creat.attackable) {
				// The fallback actor is the hero, with busy2 cleared.
				this.actor = game.hero;
				this.busy2 = false;
			}
			if(this.autoAttacking) {
				this.clearMoves();
			}
		}
	}

	public final void onTargetLost(Packet packet) {
		final short actorId = packet.readShort();
		// Ignored unless an attack is pending on exactly this actor.
		if(!busy2) return;
		if(this.actor == null || this.actor.id != actorId) return;
		this.busy2 = false;
	}

	public final void onPlayerRemoved(Packet packet) {
		final short playerId = packet.readShort();
		// Actors are keyed by the decimal string of their id. Some are stored under a "-" prefix,
		// so the negated key is tried next. Packets 10601 and 10602 send Math.abs of the id.
		Monster player = (Monster)game.scene.actors.get(new StringBuffer(String.valueOf(playerId)).toString());
		if(player == null) {
			player = (Monster)game.scene.actors.get(new StringBuffer("-").append(playerId).toString());
		}
		this.removeFromHitList(player);
	}

}
