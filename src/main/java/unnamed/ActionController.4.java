package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import cn.jalbevik.spacetime.control.GameControl;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;

/**
 * Handles key and pointer input on the map screen: target selection,
 * shortcut keys, the main menu and tap-to-move.
 */
public final class ActionController {
   private GameControl game_c = null;
   private boolean active_E = false;
   private int moveSpeed_S = 0;
   private long moveTimer_S = 0L;
   private byte inputMode = 0;
   public MapObject2 targetUnit = null;
   public boolean dialogOpened = false;
   public short selectedSkillId = -1;
   public MapObject2 moveOrderUnit;
   private boolean showSkillMenu = false;
   private short[][] skillRectangles = null;
   private short skillCount = 0;
   private MapObject2[] townPeds = null;
   private short townPedCount = 0;
   public short townnpc_maxcount = (short)20;
   private boolean showStatusBars = false;
   private boolean[] statusFlags = null;
   private short panelPopupX;
   private short panelPopupMaxHp;
   public MapObject2 playerActor = null;
   private Image avatarFrame;
   private Image alienFrame;
   private Vector actionQueue_5 = null;
   private boolean continuousAttack;
   private boolean smartMoveLock;
   private boolean comboModeActive;
   private boolean playerWaiting_E = false;
   private int comboStep = 0;
   public Panel interactionMenu;
   public Panel dialogPanel;
   private Panel hpPanel;
   private Panel PartnerSelectPanelTown;
   public Image interactionIcon;
   int _hudl = 0;
   public Item2[][] itemGrid = null;
   private Image skillCastEffect;
   public byte auto_combat = (byte)10;
   public long last_autoaction_tick;
   public String attr_gm_id;
   public long reloadTick;
   public int[][] menuButtonRect = null;
   private int[][] menuButtonAnim = null;
   private Panel _dbp;
   private short headW;
   private short titleAnimTickMax;
   public String gm_last_close = null;
   private byte direction0 = 0;
   public boolean fight_first = false;
   private boolean actionPending = false;
   public final byte[] fight_map_data = new byte[]{-1, -2, -3, -4, -5};
   private byte[] fight_map_data_short = new byte[]{-1};
   private boolean busy = false;
   private boolean newMessage = false;
   private MapObject2[] enemyList_5 = null;
   private PathNode[] otherObjectList_5 = null;
   private boolean saidTip_5;
   public long combatCoolDownTick = 0L;

   public final void readState(Packet packet) {
      this.direction0 = packet.readByte();
      this.skillCastEffect = null;
   }

   public final void onKeyPressed(int key) {
      // While a request is pending on screen 30, all keys are dropped. Sending packet 10614 below
      // sets this flag.
      if (this.game_c.getScreen() == 30 && GameControl.requestPending) {
         return;
      }
      // A pending intro text consumes the first key press, whichever key it is.
      if (this.gm_last_close != null) {
         this.showIntroDialog();
         return;
      }
      if (this.saidTip_5) {
         // While the tip is shown, only these three keys close it; every other key is swallowed.
         if (key == -5 || key == -6 || key == -7) {
            this.clearDialog();
         }
         return;
      }
      // -6 is let through so the main menu stays reachable while the skill menu is open. Every
      // other key except confirm is ignored.
      if (this.showSkillMenu && key != -6) {
         if (key == -5) {
            Packet packet = PacketFactory.create(10614);
            packet.write(this.game_c.player.column);
            packet.write(this.game_c.player.row);
            this.game_c.connection.send(packet);
            this.showSkillMenu = false;
            GameControl.requestPending = true;
            this.clearMoves();
         }
         return;
      }
      // -6 bypasses the overlay for the same reason.
      if (this.dialogOpened && this.game_c.overlay != null && key != -6) {
         this.game_c.overlay.keyPressed(key);
         return;
      }
      switch (key) {
      case -8:
         return;
      case -7: {
         Command2 command = Cursor.poll();
         if (command != null) {
            switch (command.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               this.game_c.dialog.show((String)null, command.text, (byte)25);
               break;
            case 7:
               this.game_c.dialog.show((String)null, command.text, (byte)27);
               break;
            case 8:
               this.game_c.dialog.show((String)null, command.text, (byte)11);
               break;
            default:
               break;
            }
            break;
         }
         this.openMenu(4);
         return;
      }
      case -6:
         this.game_c.choiceMenu.open(this.mainMenuItems, (byte)0, false, true);
         return;
      case -5:
         // In auto mode 9, confirm leaves that mode. It resumes the record target only if one
         // exists.
         if (this.auto_combat == 9) {
            if (this.game_c.recordManager.target != null) {
               this.clearMoves();
               this.handleRecordSync(false);
            }
            this.auto_combat = 10;
            break;
         }
         if (this.playerActor != null) {
            this.clearMoves();
            // In town, only kind 2 units react to confirm.
            if (!this.game_c.map.isTown() || this.playerActor.kind == 2) {
               switch (this.playerActor.kind) {
               case 1:
                  if (!((Player)this.playerActor).isInactive()) {
                     if (this.playerActor == this.game_c.player) {
                        // Confirming on the player itself behaves like '#', which moves the
                        // selection to the next candidate.
                        this.onKeyPressed(35);
                        break;
                     }
                     if (this.playerActor.state != 4 && this.playerActor.state != 3) {
                        String[] playerOptions = {"(1) Xem", "(2) chat", "(3) \u0111\u1ed9i l\u00ean",
                              "(4) B\u1ea1n b\u00e8", "(5) Ch\u1ee9ng minh", "(6) e-mail",
                              "(7) kinh doanh", "(8) h\u1ecdc ngh\u1ec1",
                              "(9) C\u00f3 kinh nghi\u1ec7m", "(0) sau"};
                        this.game_c.choiceMenu.open(playerOptions, (byte)10, true, true);
                        break;
                     }
                     String[] tombOptions = {"(1) Tomb", "(2) Xem", "(3) chat", "(4) e-mail"};
                     this.game_c.choiceMenu.open(tombOptions, (byte)25, true, true);
                  }
                  break;
               case 2:
                  // An NPC with exactly this name is not talked to.
                  if (this.playerActor.name != null && this.playerActor.name.equals("C\u1eeda")) {
                     break;
                  }
                  this.talkToNpc(this.playerActor.npcId, (byte)0);
                  break;
               case 3:
                  this.cancelAction();
                  this.interactWith(this.playerActor, (Interaction)null);
                  break;
               default:
                  break;
               }
            }
         }
         return;
      case -4:
      case -3:
      case -2:
      case -1:
         this.cancelAction();
         return;
      case 35:
         // Outside town, '#' with a move order pending leaves the map instead of cycling the
         // selection.
         if (this.moveOrderUnit != null && !this.game_c.map.isTown()) {
            this.cancelAction();
            this.leaveMap();
            return;
         }
         if (this.smartMoveLock) {
            this.smartMoveLock = false;
         }
         this.clearLock();
         this.playerWaiting_E = false;
         if (this.continuousAttack) {
            this.clearMoves();
         }
         if (this.moveOrderUnit != null && !this.game_c.map.isTown()) {
            this.playerActor = null;
            break;
         }
         if (this.townPeds != null) {
            MapObject2 previous = this.playerActor;
            this.playerActor = null;
            // The buffer is only reallocated when it is too small and is cleared on every press,
            // because the scans below stop at the first null and stale entries would otherwise
            // become candidates.
            if (this.enemyList_5 == null || this.enemyList_5.length < this.townPedCount) {
               this.enemyList_5 = new MapObject2[this.townPedCount];
            }
            for (int index = 0; index < this.enemyList_5.length; index++) {
               this.enemyList_5[index] = null;
            }
            // Candidates are ordered by kind: 2 first, then 3, then 1
            int count = 0;
            // Each pass stops at the first null in townPeds, so entries after a gap are never
            // candidates.
            for (int index = 0; index < this.townPedCount && index < this.townPeds.length && this.townPeds[index] != null; index++) {
               if (this.townPeds[index].kind == 2) {
                  this.enemyList_5[count++] = this.townPeds[index];
               }
            }
            for (int index = 0; index < this.townPedCount && index < this.townPeds.length && this.townPeds[index] != null; index++) {
               if (this.townPeds[index].kind == 3) {
                  this.enemyList_5[count++] = this.townPeds[index];
               }
            }
            for (int index = 0; index < this.townPedCount && index < this.townPeds.length && this.townPeds[index] != null; index++) {
               if (this.townPeds[index].kind == 1) {
                  this.enemyList_5[count++] = this.townPeds[index];
               }
            }
            // Move to the next candidate in range after the current one, wrapping around
            for (int index = 0; index < count && index < this.enemyList_5.length && this.enemyList_5[index] != null; index++) {
               if (this.enemyList_5[index] == previous) {
                  MapObject2 next = null;
                  for (int after = index + 1; after < this.enemyList_5.length && this.enemyList_5[after] != null; after++) {
                     // Only units that pass isPlayerBusy and are within 8 cells of the player can
                     // become the next selection.
                     if (isPlayerBusy(this.enemyList_5[after]) && distanceBetween(this.game_c.player, this.enemyList_5[after]) <= 8) {
                        next = this.enemyList_5[after];
                        break;
                     }
                  }
                  for (int before = 0; next == null && before < index && this.enemyList_5[before] != null; before++) {
                     if (isPlayerBusy(this.enemyList_5[before]) && distanceBetween(this.game_c.player, this.enemyList_5[before]) <= 8) {
                        next = this.enemyList_5[before];
                     }
                  }
                  this.playerActor = next;
                  break;
               }
            }
            // With no eligible candidate, the selection falls back to the player.
            if (this.playerActor == null) {
               this.playerActor = this.game_c.player;
            }
            return;
         }
         return;
      case 42:
         this.cancelAction();
         this.comboModeActive = !this.comboModeActive;
         if (this.comboModeActive) {
            boolean configured = false;
            // Combo mode only stays on if at least one of the five slots in shortcut row 2 is set;
            // otherwise it is switched back off with a message.
            for (int slot = 0; slot < 5; slot++) {
               if (this.game_c.shortcuts[2][slot] != 0) {
                  configured = true;
                  break;
               }
            }
            if (configured) {
               this.comboStep = 0;
               return;
            }
            this.comboModeActive = false;
            this.setMessage("Th\u00f4ng s\u1ed1 k\u1ef9 thu\u1eadt c\u1ea7n thi\u1ebft l\u1eadp s\u1ef1 k\u1ebft h\u1ee3p!");
            return;
         }
         break;
      case Canvas.KEY_NUM0:
         this.game_c.quickMenu.toggle();
         return;
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
         // KEY_NUM1 (49) maps to slot 0 and KEY_NUM8 (56) to slot 7.
         this.useSkill(this.game_c.shortcutPage, key - 49, false);
         return;
      case Canvas.KEY_NUM9:
         // Pages alternate between 0 and 1.
         this.game_c.shortcutPage = (this.game_c.shortcutPage + 1) % 2;
         return;
      default:
         System.out.println(new StringBuffer("mainMenu_defaultkey").append(key).toString());
         break;
      }
   }

   public final void loadInfoFile() {
      try {
         // Chooses the file by level band, e.g. level 37 reads "/md/info_3.d", and keeps only its
         // first line. Any failure leaves no intro pending.
         this.gm_last_close = GameControl.readLines((new StringBuffer("/md/info_")).append(this.game_c.player.level / 10).append(".d").toString())[0];
      } catch (Exception exception) {
         this.gm_last_close = null;
         exception.printStackTrace();
      }
   }

   private void showIntroDialog() {
      // Cleared first so the intro is offered once. If the level or map check fails, the pending
      // input is simply consumed.
      this.gm_last_close = null;
      if (this.game_c.player.level == 1 && this.game_c.map.name.indexOf("Xin Shoucun") != -1) {
         this.game_c.dialog.show((String)null,
               "Ch\u00e0o m\u1eebng \u0111\u1ebfn v\u1edbi th\u1ebf gi\u1edbi c\u1ee7a SHIKONG OL n\u00e0y th\u1eddi \u0111i\u1ec3m n\u00e0y,! Cho ch\u00fang t\u00f4i d\u00e0nh t\u1ea5t c\u1ea3 lo l\u1eafng h\u01b0\u1edfng quy\u1ec1n tr\u00f2 ch\u01a1i \u039e trong m\u00e1y qu\u00e1 nhi\u1ec1u n\u1ebfu m\u00e0n h\u00ecnh, b\u1ea5m ph\u00edm s\u1ed1 7\u03a8 \u042f6 \u0111\u00f3ng ch\u00fang, v\u00e0 b\u1edfi \u042f6 # \u0111\u1ec3 ch\u1ecdn gi\u1ea3ng \u042f6 novice \u03a8 \u03a8 ch\u1ea5p nh\u1eadn l\u00e0 ng\u01b0\u1eddi \u0111\u1ea7u ti\u00ean! m\u1ed9t nhi\u1ec7m v\u1ee5! b\u00e2y gi\u1edd \u0111\u01b0\u1ee3c che ch\u1eafn ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng?",
               (byte)16);
      }
   }

   public final void cancelAction() {
      this.resetState();
      this.clearLock();
   }

   private void resetState() {
      if (this.smartMoveLock) {
         this.smartMoveLock = false;
      }

      // The selected target is only cleared when active_E is set.
      if (this.active_E) {
         this.targetUnit = null;
         this.active_E = false;
         this.playerWaiting_E = false;
      }

      this.actionPending = false;
      this.clearMoves();
      this.cancelAttack();
      this.resetAutoMode();
   }

   public final void onPointerPressed(int x, int y) {
      if (this.game_c.getScreen() == 30 && GameControl.requestPending) {
         return;
      }
      if (this.gm_last_close != null) {
         this.showIntroDialog();
         return;
      }
      // Mirrors the key guards above. Row 0 of menuButtonAnim is the tip's close area.
      if (this.saidTip_5) {
         if (DrawUtil.inRect(x, y, this.menuButtonAnim[0][0], this.menuButtonAnim[0][1], this.menuButtonAnim[0][2], this.menuButtonAnim[0][3])) {
            this.clearDialog();
         }
         return;
      }
      if (this.dialogOpened && this.game_c.overlay != null) {
         this.game_c.overlay.pointerPressed(x, y);
         return;
      }
      // Taps inside the skill menu area (row 3) are swallowed unless they hit its confirm button
      // (row 1). Taps outside it fall through, unlike keys.
      if (this.showSkillMenu && DrawUtil.inRect(x, y, this.menuButtonAnim[3][0], this.menuButtonAnim[3][1], this.menuButtonAnim[3][2], this.menuButtonAnim[3][3])) {
         if (DrawUtil.inRect(x, y, this.menuButtonAnim[1][0], this.menuButtonAnim[1][1], this.menuButtonAnim[1][2], this.menuButtonAnim[1][3])) {
            this.onKeyPressed(-5);
         }
         return;
      }
      if (this.auto_combat == 9 && DrawUtil.inRect(x, y, this.menuButtonAnim[2][0], this.menuButtonAnim[2][1], this.menuButtonAnim[2][2], this.menuButtonAnim[2][3])) {
         this.onKeyPressed(-5);
         return;
      }
      // Only the first button hit is handled. Index 0 is the main menu, 1 to 9 are number keys '1'
      // to '9', 10 is -7 and 11 is '#'.
      for (int index = 0; index < this.menuButtonRect.length; ++index) {
         if (DrawUtil.inRect(x, y, this.menuButtonRect[index][0], this.menuButtonRect[index][1], this.menuButtonRect[index][2], this.menuButtonRect[index][3])) {
            switch (index) {
            case 0:
               this.onKeyPressed(-6);
               return;
            case 1:
               this.onKeyPressed(49);
               return;
            case 2:
               this.onKeyPressed(50);
               return;
            case 3:
               this.onKeyPressed(51);
               return;
            case 4:
               this.onKeyPressed(52);
               return;
            case 5:
               this.onKeyPressed(53);
               return;
            case 6:
               this.onKeyPressed(54);
               return;
            case 7:
               this.onKeyPressed(55);
               return;
            case 8:
               this.onKeyPressed(56);
               return;
            case 9:
               this.onKeyPressed(57);
               return;
            case 10:
               this.onKeyPressed(-7);
               return;
            case 11:
               this.onKeyPressed(35);
               break;
            default:
               break;
            }
            return;
         }
      }

      // Convert the tap position into a map cell (16 pixels per cell)
      byte column = (byte)((x - this.panelPopupX) / 16);
      byte row = (byte)((y - this.panelPopupMaxHp) / 16);
      if (!this.game_c.map.isInside(row, column)) {
         return;
      }
      MapObject2 unit = null;
      if (this.moveOrderUnit == null || this.game_c.map.isTown()) {
         // The cell below the tap is checked first, and only while row < rows - 2; within a cell,
         // kind 2 wins over kind 1, which wins over kind 3. Tapping the unit that is already
         // selected acts like the confirm key.
         if (row < this.game_c.map.rows - 2 && ((unit = this.findUnitAt(row + 1, column, (byte)2)) != null || (unit = this.findUnitAt(row + 1, column, (byte)1)) != null || (unit = this.findUnitAt(row + 1, column, (byte)3)) != null)) {
            if (unit == this.playerActor) {
               this.onKeyPressed(-5);
            } else {
               this.selectUnit(unit);
            }
         }

         if (unit == null && ((unit = this.findUnitAt(row, column, (byte)2)) != null || (unit = this.findUnitAt(row, column, (byte)1)) != null || (unit = this.findUnitAt(row, column, (byte)3)) != null)) {
            if (unit == this.playerActor) {
               this.onKeyPressed(-5);
            } else {
               this.selectUnit(unit);
            }
         }
      }

      // A tap on an empty walkable cell stores its pixel offset from the map origin, drops the
      // current action and requests a path there.
      if (unit == null) {
         if (this.game_c.map.isWalkable(row, column)) {
            this._dbp.reset();
            this.headW = (short)(x - this.panelPopupX);
            this.titleAnimTickMax = (short)(y - this.panelPopupMaxHp);
            this.cancelAction();
            requestPath(column, row, this.fight_map_data_short);
            this.busy = true;
            this.newMessage = false;
            return;
         }
         this.setMessage("Kh\u00f4ng th\u1ec3 \u0111\u1ea1t \u0111\u01b0\u1ee3c!");
      }
   }

   private void selectUnit(MapObject2 unit) {
      if (this.smartMoveLock) {
         this.smartMoveLock = false;
      }

      this.clearLock();
      this.playerWaiting_E = false;
      if (this.continuousAttack) {
         this.clearMoves();
      }

      this.playerActor = unit;
      // Kind 3 units are interacted with immediately on selection rather than waiting for a
      // confirm.
      if (this.playerActor.kind == 3) {
         this.cancelAction();
         if (this.game_c.player.state != 0) {
            this.game_c.player.refreshSprite();
         }

         this.onKeyPressed(-5);
      }
   }

   public final void handleMoveCommand(Packet packet) {
      // The packet carries column before row, the reverse of requestPath's row and column naming.
      byte column = packet.readByte();
      byte row = packet.readByte();
      this.cancelAction();
      requestPath(column, row, this.fight_map_data);
   }

   private MapObject2 findUnitAt(int row, int column, byte kind) {
      // Scans from the highest index down, so among several matches at one cell the later entry
      // wins. Units failing isPlayerBusy are never returned.
      for (int index = this.townPedCount - 1; this.townPeds != null && index >= 0 && index < this.townPeds.length; index--) {
         if (this.townPeds[index] != null && this.townPeds[index].kind == kind && isPlayerBusy(this.townPeds[index]) && this.townPeds[index].column == column && this.townPeds[index].row == row) {
            return this.townPeds[index];
         }
      }

      return null;
   }

   public final void handleRecordSync(boolean autoPick) {
      if (this.game_c.recordManager.target == null) {
         return;
      }

      // Auto pick only sends its request when the target is within 8 cells; otherwise nothing
      // happens.
      if (autoPick) {
         if (distanceBetween(this.game_c.player, this.game_c.recordManager.target) <= 8) {
            Packet packet = PacketFactory.create(10707);
            packet.write(this.game_c.recordManager.target.data.id);
            this.game_c.connection.send(packet);
            this.setMessage("T\u1ef1 \u0111\u1ed9ng nh\u1eadn c\u00e1c b\u1ea3n ghi \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp");
            return;
         }
      } else {
         // The target is only opened when the player stands on its cell; otherwise a path to it is
         // requested.
         if (this.game_c.recordManager.target.column == this.game_c.player.column && this.game_c.recordManager.target.row == this.game_c.player.row) {
            Packet packet = PacketFactory.create(10705);
            packet.write(this.game_c.recordManager.target.data.id);
            this.game_c.connection.send(packet);
            this.game_c.setScreen((byte)31);
            return;
         }
         this.sendPathToTarget(this.game_c.recordManager.target);
      }
   }
}
