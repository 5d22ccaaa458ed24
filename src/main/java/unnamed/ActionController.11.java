package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class ActionController {
	
	private GameControl game = null;
	
	private static CacheEntry[] spriteSets = null;
	private static boolean loaded = false;
 
	private long lastCheckTime;
 
	private boolean active = false;
	private int pendingDelay = 0;
	private long lastTick = 0;
	private byte mode = 0;
	 
	public Entity target = null;
	public boolean finished = false;
	public short selectedId = -1;
	 
	public Entity activeSkill;
	private boolean locked = false;
	 
	private short[][] grid = null;
	private short count = 0;
	private short actorCount = 0;
	 
	public short crowdLimit = 20;
	 
	private short maxHp;
	private boolean autoAttack = false;
	/** mục tiêu tấn công */
	public Entity actor = null;
	private Image bodyAnim;
	private Image bannerImage2;
	private Image badgeImage;
	private Image frameImageE;
	private Vector pendingList = null;
	private Vector dropQueue = new Vector();
	public Panel leftPanel;
	public Panel rightPanel;
	/**Banner Panel*/
	private Panel bannerPanel;
	private Image itemIcon;
	/**banner image*/
	private Image pkBannerImage;
	public Dialog2[] skills;
	int index = 0;
	public Tile[][] tiles = null;
	public long cooldown;
	/** copy cooldown time */
	private long copyCooldown;
	public int[][] cellIds = null;
	/** Counter used to give each duel banner its own id */
	private short nextIndex;
	public boolean visible = false;
	public final byte[] directionCodes = new byte[] { -1, -2, -3, -4, -5 };
	/** 最近一回更新的时间 */
	private long lastUpdate;
	/** 缓存显示的文本 */
	private ChatMessage[] cachedTiles = null;
	private int[] cachedIndices = null;
	/** 对话方框的位置和大小 */
	private int dialogX, dialogY, dialogWidth, dialogHeight, dialogLineHeight;
	/** 对话方框打开标志 */
	private boolean dialogOpen;
	/** 对话方框的抬头 */
	private String dialogTitle;
	/** 对话内容 */
	private String body;
	/** BUFF图标,用作记住BUFF的提示图标 */
	private Shortcut[] buffIcons = new Shortcut[9];
	/**
	 * Filled only by addBuffIcons, up to five at a time.
	 */
	private Shortcut[] buffSlots = new Shortcut[5];

	/** 挂机标志 */
	public boolean attacking;
	/** 挂机计数 */
	private int patrolIndex = 0;
	/** 挂机使用的技能 */
	private Dialog2[] attackQueue = null;
	public long battleTime = 0l;
	/** 挂机结束时间 */
	private long attackEndTime = 0;
	private long nextRoamTime = 0;
	public long elapsed = 0l;
	public final void enqueueText(int priority, String text) {
		this.lastUpdate = System.currentTimeMillis();
		if (this.cachedTiles == null) {
			// The capacity is fixed on the first call: 3 lines on a large screen, otherwise 2.
			// Later calls never resize it.
			int lineLimit = GameControl.largeScreen ? 3 : 2;
			this.cachedTiles = new ChatMessage[lineLimit];
			this.cachedIndices = new int[lineLimit];
		}
		// Each wrapped line is stored separately, so one long text can push out every older line.
		String[] lines = RenderUtil.wrapText(text, GameControl.screenWidth() -3, FontConfig.font);
		for (int i = 0; i <lines.length; i++) {
			for (int j = 0; j < this.cachedTiles.length; j++) {
				final ChatMessage message = new ChatMessage();
				message.text = lines[i];
				if (this.cachedTiles[j] == null) {
					this.cachedTiles[j] = message;
					this.cachedIndices[j] = priority;
					break;
				}
				// all lines are taken: drop the oldest and put the new one last
				if (j == this.cachedTiles.length - 1) {
					for (int k = 0; k < this.cachedTiles.length; k++) {
						if (k < j) {
							this.cachedTiles[k] = this.cachedTiles[k + 1];
							this.cachedIndices[k] = this.cachedIndices[k + 1];
						} else {
							this.cachedTiles[k] = message;
							this.cachedIndices[k] = priority;
						}
					}
				}
			}
		}
	}
	 
	public final void layoutDialog(String title,String body) {
		this.dialogTitle = title;
		this.body = body;
		this.dialogWidth = GameControl.screenWidth()- GameControl.screenWidth() / 6;
		this.dialogX = (GameControl.screenWidth()- this.dialogWidth) >> 1;
		final int lines = RenderUtil.wrapText(this.body, this.dialogWidth - 20, FontConfig.font).length + 2;
		this.dialogHeight = FontConfig.lineHeight * lines + 15;
		this.dialogHeight = Math.min(this.dialogHeight, GameControl.screenHeight()- GameControl.screenHeight() / 3);
		this.dialogY = (GameControl.screenHeight()- this.dialogHeight) >> 1;
		this.dialogLineHeight = this.dialogHeight - 15- (FontConfig.lineHeight << 1);
		this.dialogOpen = true;
	}
 	/**
	 * Hủy bỏ đối tượng nội dung thoại
	 *
	 */
	private void clearDialog() {
		this.dialogTitle = null;
		this.body = null;
		this.dialogOpen = false;
	}

	public final void onChatMessage(final Packet packet) {
		// State 30 is the one onCopyResult sets.
		if(game.getState() == 30 ){
			setMessage(packet.readString());
		}
		else {
			game.messageBox.show(null, packet.readString(), (byte) 19);
		}
	}

	/**
	 * Adds a buff icon to a free slot, or removes the icons with the given id.
	 *
	 * @param packet
	 */
    public final void updateItemSlots(final Packet packet) {
    	int i = 0;
        // A leading 1 means removal: every slot holding this id is cleared, which also covers
        // duplicates.
        if (packet.readByte() == 1) {
            final long packetID = packet.readLong();
            while (i < this.buffIcons.length) {
                if (this.buffIcons[i] != null && this.buffIcons[i].id == packetID) {
                    this.buffIcons[i] = null;
                }
                ++i;
            }
            return;
        }
        final long packetID = packet.readLong();
        int j = 0;
        int x = 0;
        if (packet.readByte() == 0) {
            x = 0;
            j = 6;
        }
        else {
            x = 6;
            j = 3;
        }
        int index = x;
        // Group 0 covers slots 0..5 and any other group covers slots 6..8. The icon goes into the
        // first free slot of its group. When the group is full, its remaining fields are left
        // unread.
        while (index < x + j && index < this.buffIcons.length) {
            if (this.buffIcons[index] == null) {
                this.buffIcons[index] = new Shortcut();
                final Shortcut sc = this.buffIcons[index];
                sc.id = packetID;
                if (packet.readByte() == 1) {
                    this.buffIcons[index].icon = ImageAssets.loadImage("/image/item/" + (packet.readByte() & 0xFF) + ".png");
                }
                else {
                    // A non-image icon is stored as the byte minus one, which makes drawSlot's
                    // index zero-based.
                    sc.iconIndex = packet.readByte() - 1;
                }
                // The wire value is multiplied by 100 as a long, so large values cannot overflow
                // int arithmetic.
                this.buffIcons[index].duration = packet.readInt() * 100L;
                return;
            }
            ++index;
        }
    }
    
    public final void addBuffIcons(final Packet packet) {
        final byte b = packet.readByte();
        // Each icon byte is consumed even when all five slots are full, so extra icons are dropped
        // without misaligning the packet.
        for (int n = 0; n < b; ++n) {
            final byte b2 = packet.readByte();
            int i = 0;
            while (i < this.buffSlots.length) {
                if (this.buffSlots[i] == null) {
                    (this.buffSlots[i] = new Shortcut()).icon = ImageAssets.loadImage("/image/item/" + (b2 & 0xFF) + ".png");
                    // Icons added here always last a fixed 15000, regardless of the packet.
                    this.buffSlots[i].duration = 15000L;
                    break;
                }
                ++i;
            }
        }
    }
    /**
     * A loaded image takes precedence. Otherwise iconIndex selects sheet iconIndex / 16 and column
     * iconIndex % 16, each 16 pixels wide, so index 18 draws column 2 of sheet 1. The anchor 20 is
     * Graphics.TOP | Graphics.LEFT.
     */
    private static void drawSlot(final Shortcut sc,final int x,final int y,final Graphics g) {
        if (sc.icon != null) {
            g.drawImage(sc.icon, x, y, 20);
        }
        else {
            int b;
            if ((b = sc.iconIndex % 16) >= 16) {
                RenderUtil.drawRegion(x, y, ImageAssets.animFrames[3], 16 * (b % 16), 0, 16, 16, g);
            }
            else {
                RenderUtil.drawRegion(x, y, ImageAssets.animFrames[sc.iconIndex / 16], b * 16, 0, 16, 16, g);
            }
        }
        // The overlay is drawn only for steps 0..7, each a 14-pixel frame at x = step * 14. Step 8
        // or more shows the plain icon.
        if (sc.cooldownStep < 8) {
            RenderUtil.drawRegion(x + 1, y + 1, ImageAssets.cooldownOverlay, sc.cooldownStep * 14, 0, 14, 14, g);
        }
    }
    
       public final void addEnergy(final Packet packet) {
           game.hero.energy += packet.readInt();
           // Energy is clamped to the maximum after adding, so overshoot is discarded.
           game.hero.energy = Math.min(game.hero.energy, game.hero.maxEnergy);
       }

           public final void updateActorStats(final Packet packet) {
               // Scene actors are keyed by the decimal string of their short id.
               final Player v = (Player) game.scene.actors.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
               if (v != null) {
                   v.strength = (short) (packet.readByte() & 0xFF);
                   v.agility = (short) (packet.readByte() & 0xFF);
                   v.vitality = (short) (packet.readByte() & 0xFF);
                   v.intellect = (short) (packet.readByte() & 0xFF);
                   v.spirit = (short) (packet.readByte() & 0xFF);
                   v.luck = (short) (packet.readByte() & 0xFF);
                   // Recalculated only after all six stats are set, so derived values see a
                   // consistent set.
                   v.recalculate();
                   if (v.isHero()) {
                       cancelAction();
                   }
               }
           }

      public final void updateActorFlags(final Packet packet) {
        	final int n = packet.readByte() & 0xFF;
        	 // The count is masked to 0..255, so a high byte is never read as a negative count.
        	 for (int i = 0; i < n; i++) {
        		 // The boolean is read even when the actor is not in the scene, so the next id in
        		 // the loop starts at the right byte.
        		 final Entity v = (Player) game.scene.actors.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
        		 final boolean b = packet.readBoolean();
                 if (v != null) {
                     v.flipped = b;
                 }
        	 }
         }  

    /**
 	 * Sends the logout request for the hero.
 	 */
     public final void requestLeave() {
         // A running task is stopped before the state switch and the leave request.
         if (game.activeTask != null && game.activeTask.isRunning()) {
             game.activeTask.stop();
         }
        game.setState((byte) 1);
          final PacketFactory sender = game.packetSender;
          final long actorID = game.hero.actorId;
          Packet packet;
          (packet = PacketFactory.create(3)).writeLong(actorID);
          sender.send(packet);
    }

    public final void setActorFlag(final Packet packet) {
        Entity characterSet;
        if ((characterSet = (Player) game.scene.actors.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
            characterSet.moving = packet.readBoolean();
        }
    }
    /**
   	 * Bắt đầu hành quân
   	 *
   	 * @param dialog2s 技能快到的列表
   	 * @param chanceRate 总时间
   	 */
       public final void startAttack(final Dialog2[] dialog2s,final short chanceRate) {
         game.messageBox.show("Mẹo",  chanceRate + "Phút, bạn sẽ được tự động 打怪 nhà nước, theo di chuyển hoặc chìa khóa để chấm dứt cuộc tấn công đầu tiên của bang này.", (byte) 19);
          // attacking is set before the skill check so that cancelAttack, on an empty skill list,
          // actually sends the stop request and resets the flag.
          this.attacking = true;
          // Minutes to milliseconds: 5 becomes 300000.
          this.attackEndTime = System.currentTimeMillis() + chanceRate * 60 * 1000;
          byte b = 0;
          for (int i = 0; i < dialog2s.length; ++i) {
              if (dialog2s[i] != null) {
                  ++b;
              }
          }
          if (b == 0) {
              game.messageBox.show("Hành động không được thiết lập", "kỹ năng chiến phải được cài đặt tự động hoặc tấn công thông thường của các hành động tấn công!", (byte) 11);
              this.cancelAttack();
          }
          else {
        	   // Null entries are skipped, and the remaining skills keep their order in a tightly
        	   // packed queue.
        	   this.attackQueue = new Dialog2[b];
        	   byte b2 = 0;
        	   for (int j = 0; j < dialog2s.length; ++j) {
        		   if (dialog2s[j] != null) {
        			   this.attackQueue[b2++] = dialog2s[j];
                  }
              }
          }
       }
       /**
   	 * Hủy bỏ hành quân
   	 *
   	 */
       public final void cancelAttack() {
           // The stop request goes out only while attacking, so repeated calls send it once.
           if (this.attacking) {
        	   final Packet packet = PacketFactory.create(10620);
               game.packetSender.send(packet);
           this.attacking = false;
           }
       }
    /**
   	 * kết thúc hành quân
   	 *
   	 * @param packet
   	 */
       public final void onAttackEnd(final Packet packet) {
           // The result byte is read only to consume it; the attack ends regardless of its value.
           packet.readByte();
           this.attacking = false;
       }
       /**
    	 * Kiểm tra tấn công trả về đáp án
    	 *
    	 * @param packet
    	 */
        public final void onTargetResult(final Packet packet) {
            final short f = packet.readShort();
            GameControl.searchingTarget = false;
            // A negative id ends the auto-attack. Zero means no target nearby, so the search
            // retries after 5 s.
            if (f < 0) {
                this.cancelAttack();
                game.messageBox.show("Quản lý kết thúc", "Miles bán kính ở đây không thể tìm thấy con quái vật, một thực tế địa phương lại nó.", (byte) 11);
                
                return;
            }
            if (f == 0) {
                //   没有攻击目标,暂停5秒
                this.nextRoamTime = System.currentTimeMillis() + 5000;
                this.setMessage("Có chờ đợi con mồi");
                
            }
            else {
                Monster monInfo;
            	if ( (monInfo = (Monster) game.scene.actors.get(new StringBuffer(String.valueOf(f)).toString())) != null ) {
            		// Monsters of kind 2 are never attacked, and their coordinates are left
            		// unread.
            		if(monInfo.kind == 2){
            			System.out.println("-----不要采集怪啊张三-----");
            			return;
            		}
            		monInfo.tileX  = packet.readByte(); // 座标x
            		monInfo.tileY  = packet.readByte(); // 座标y
                    this.actor = monInfo;
                    // Skills are used round-robin; patrolIndex wraps back to 0 after the last
                    // queued skill.
                    attackTarget(this.actor,this.attackQueue[this.patrolIndex++]);
                    
                    if (this.patrolIndex >= this.attackQueue.length) {
                        this.patrolIndex = 0;
                    }
                }
                else {
                    // The id is not in the local scene, so the search retries after 2 s.
                    this.nextRoamTime = System.currentTimeMillis() + 2000;
                    
                }
            }
        }

           public final void setActorState(final Packet packet) {
               final Player i;
               if ((i = (Player) game.scene.actors.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
                   i.state = packet.readByte();
               }
   }
       public final void onInviteResult(final Packet packet) {
           // Unlisted result codes fall through to the generic failure text.
           switch (packet.readByte()) {
               case 0: {
                   this.setMessage("Ứng dụng đã được ban hành, chờ đợi ...");
                   return;
               }
               case 1: {
                   this.setMessage("Mặt khác đang học tại!");
                   return;
               }
               case 2: {
                   this.setMessage("Các khác đã để lại!");
                   return;
               }
               case 3: {
                   this.setMessage("Khoảng cách quá xa!");
                   return;
               }
               default: {
                   this.setMessage("Chứng minh ứng dụng của họ không thành công!");
                   return;
               }
           }
       }
       
       public final void onChallengeResult(final Packet packet) {
           // Same as onInviteResult except that code 0 is not a success here and code 4 is a
           // refusal.
           switch (packet.readByte()) {
               case 1: {
                   this.setMessage("Mặt khác đang học tại!");
                   return;
               }
               case 2: {
                   this.setMessage("Các khác đã để lại!");
                   return;
               }
               case 3: {
                   this.setMessage("Khoảng cách quá xa!");
                   return;
               }
               case 4: {
                   this.setMessage("Từ chối và bạn chứng minh thiết!");
                   return;
               }
               default: {
                   this.setMessage("Chứng minh ứng dụng của họ không thành công!");
                   return;
               }
           }
       }
       public final void onDuelEvent(final Packet packet) {
          final byte b = packet.readByte();
           switch (b) {
               case 1: {
                   final byte endType = packet.readByte();
                   switch (endType) {
                       case 0:
                           this.setMessage("Chứng minh cuối cùng của họ: Bạn đã chết.");
                           break;
                       case 1:
                           this.setMessage("Chứng minh cuối cùng của họ: Bạn đã để bản đồ.");
                           break;
                       case 3:
                           this.setMessage("Chứng minh cuối cùng của họ: Bạn đã được người chơi khác tấn công.");
                           break;
                       case 4:
                           this.setMessage("Thể hiện kết luận của họ: bạn là lạ tấn công.");
                           break;
                       case 5:
                           this.setMessage("Chứng minh cuối cùng của họ: những người chết khác.");
                           break;
                       case 6:
                           this.setMessage("Chứng minh cuối cùng của họ: những khác đã để lại bản đồ.");
                           break;
                       case 7:
                           this.setMessage("Chứng minh cuối cùng của họ: bên kia đã được ra khỏi dây chuyền lắp ráp.");
                           break;
                       case 8:
                           this.setMessage("Chứng minh cuối cùng của họ: những khác bị tấn công ..");
                           break;
                       case 9:
                           this.setMessage("Chứng minh cuối cùng của họ: là khác lạ tấn công.");
                           break;
                       default:
                           // Unknown end types still show a message containing the raw code.
                           this.setMessage(new StringBuffer("切磋结束,结束类型=").append(endType).toString());
                           break;
                   }
                   // The first id is skipped; only the second actor's duel link is cleared. The
                   // hero's link is always cleared and its duel points replaced.
                   packet.readShort();
                   final Player v;
                   if ((v = (Player) game.scene.actors.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
                       v.duelTargetId = 0;
                   }
                   else {
                       System.out.println("--Err--切磋结束,人不在本地图------");
                   }
                   game.hero.duelTargetId = 0;
                   game.hero.duelPoints = packet.readInt();
                   return;
               }
               case 0: {
                   final Player v  = (Player) game.scene.actors.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
                   final Player v2 = (Player) game.scene.actors.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
                   if (v != null && v2 != null) {
                       // The two players point at each other, so either side can find its
                       // opponent.
                       v.duelTargetId = v2.id;
                       v2.duelTargetId = v.id;
                   }
                   else {
                       System.out.println("--Err--切磋开始,人不在本地图------");
                   }
                   // The banner animation and image are loaded once and shared by every later duel
                   // banner.
                   if (this.bannerPanel == null) {
                	   this.bannerPanel = game.animationLoader.load("/action/pk_banner.d");
                	   this.pkBannerImage = ImageAssets.loadImage("/image/pk_banner.png");
                   }
                   final Banner banner;
                   (banner = new Banner()).animation = bannerPanel.instantiate();
                   banner.image = this.pkBannerImage;
                   banner.tileX = packet.readByte();
                   banner.tileY = packet.readByte();
                   banner.init();
                   banner.layer = 3;
                   // The banner expires 30 s after the duel starts.
                   banner.expireTime = System.currentTimeMillis() + 30000;
                   // Ids count down from 2999, so successive banners get 2999, 2998, and so on.
                   banner.id = (short) (2999 - nextIndex);
                   nextIndex++;
                   game.scene.add(banner);
                   return;
               }
               default: {
                   return;
               }
           }
       }

       public final void onCopyResult(final Packet packet) {
           // The state switches to 30 before the result is checked, whatever the outcome. In that
           // state onChatMessage routes text to setMessage instead of the message box.
           game.setState((byte) 30);
           switch ( packet.readByte() ) {
               case 0: {
                   game.messageBox.show(  null, "Vào các bản sao không thành công: không có thông tin về sao chép", (byte) 11);
                   return;
               }
               case 1: {
                   //  失败
                   game.messageBox.show(  null, "Thành bản sao thất bại: Hôm nay bạn không nhận được bản sao của", (byte) 11);
                   return;
               }
               case 2: {
                   //  已经到达上限
                   game.messageBox.show(  null, "Vào các bản sao không thành công: đạt số lượng tối đa của người dân, và quay lại sau đó", (byte) 11);
                   return;
               }
               case 3: {
                   //  刷副本操作做得太快
                   this.copyCooldown = System.currentTimeMillis() + packet.readShort() * 1000;
                   return;
               }
               case 4: {
                   game.messageBox.show(  null, "Vào các bản sao không thành công: lớp của bạn là không đủ Hãy trở về sau", (byte) 11);
                   return;
               }
               case 5: {
                   game.messageBox.show(  null, "Vào các bản sao không thành công: người chơi đỏ không thể nhập một bản sao của Come lại sau", (byte) 11);
                   return;
               }
               default:
                   game.messageBox.show(  null, "Không nhập vào một bản sao", (byte) 11);

           }
       }
	}
