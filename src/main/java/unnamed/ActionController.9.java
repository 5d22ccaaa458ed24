package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class ActionController {
    private GameControl game = null;
    private static ActionSet[] spriteSets = null;
    private int pendingDelay = 0;
    public MapObject2 target = null;
    public boolean finished = false;
    public short selectedId = -1;
    public MapObject2 activeSkill;
    private boolean locked = false;
    private short[][] grid = null;
    private short count = 0;
    private MapObject2[] actorList = null;
    private short actorCount = 0;
    public short crowdLimit = 20;
    private short offsetX;
    private short maxHp;
    private boolean autoAttack = false;
    public MapObject2 actor = null;
    private Image bannerImage2 = null;
    private Image badgeImage = null;
    private Image fallbackImage = null;
    private Image frameImageE = null;
    private Vector enemies = null;
    private Vector pendingList = null;
    private Vector inviteList = null;
    private Vector messages = null;
    private Vector dropQueue = new Vector();
    private boolean autoAttacking = false;
    private boolean autoMoving = false;
    private boolean comboPending = false;
    private boolean busy2 = false;
    public boolean removed = false;
    private int attackRange = 0;
    private int actionCount = 0;
    private Skill effect = null;
    public Panel leftPanel = null;
    public Panel rightPanel = null;
    public Panel bottomPanel = null;
    private Panel bannerPanel = null;
    public Image icon = null;
    public Skill[] skills = null;
    int index = 0;
    public byte level = 10;
    /**
     * -1 means isBusy saw no flagged slot.
     */
    private short lastTargetId = (short) -1;
    public long cooldown;
    private boolean cornerUpA = false;
    private boolean active3 = false;
    private boolean keepOpen = false;
    private boolean cornerDownB = false;
    private boolean cornerLeftA = false;
    private boolean cornerLeftB = false;
    private boolean cornerRightA = false;
    private boolean cornerRightB = false;
    public String title = null;
    public int[][] cellIds = null;
    public short bonusLevel = 0;
    public byte[] pathMask = null;
    public final byte[] directionCodes = { -1, -2, -3, -4, -5 };
    private long autoMoveUntil = 0;
    private long comboUntil = 0;
    private long focusUntil = 0;
    private int dialogLineHeight;
    public boolean attacking;
    public long elapsed = 0;

    /**
     * Returns true for any mode other than 1 or 2, and for dir 3 whatever the mode. Mode 1 with
     * dir 0 gives false, and mode 1 with dir 3 gives true.
     */
    private static boolean isBlockedState(byte mode, byte dir) {
        boolean result = false;
        if ((mode != 1 && mode != 2) || dir == 3) result = true;
        return result;
    }

    /**
     * Resets lastTargetId to -1 on every call, then keeps the id of the last flagged slot seen
     * before the scan stops. Flagged slots after the matching one are never recorded. Null or
     * empty slot tables and null entries give false.
     */
    private boolean isBusy(short id) {
        this.lastTargetId = (short) -1;
        if (this.game.slotInfos != null && this.game.slotInfos.length != 0) {
            for (int idx = 0; idx < this.game.slotInfos.length; idx++) {
                SlotInfo slot;
                if ((slot = this.game.slotInfos[idx]) != null) {
                    if (slot.flagged) this.lastTargetId = slot.id;
                    if (slot.id == id) return true;
                }
            }
            return false;
        } else return false;
    }
    
    /**
     * Picks the nearest eligible unit by scanning rings of growing Manhattan distance from the
     * player, up to screenHeight / 16 rings. A 320-pixel screen gives distances 0 to 19. Leaves
     * actor null when a skill is active off a dungeon map, and unchanged when there is no actor
     * list.
     */
    private void findTarget(int kind) {
        if (this.activeSkill != null && !this.game.map.isDungeonMap()) {
            this.actor = null;
            return;
        }
        if (this.actorList == null) return;
        int rounds = GameControl.screenHeight() / 16;
        this.actor = null;
        for (int round = 0; round < rounds; round++) {
            // The scan stops at the first null entry, so the list must be packed from index 0.
            for (int idx = 0; idx < this.actorCount && idx < this.actorList.length && this.actorList[idx] != null; idx++) {
                // The player's own object is skipped by comparing with the absolute value of its
                // code. Within one ring a later match replaces an earlier one unless the break
                // below ends the scan.
                if (this.actorList[idx].code != Math.abs(this.game.player.code) && isPlayerBusy(this.actorList[idx]) && (kind == 0 || this.actorList[idx].kind == kind) && manhattanDistance(this.actorList[idx], this.game.player) == round) {
                    this.actor = this.actorList[idx];
                    // A kind 3 unit or a hostile kind 1 unit ends the ring at once. Kind 1 objects
                    // must be Monster instances or the cast throws.
                    if (this.actorList[idx].kind == 3 || (this.actorList[idx].kind == 1 && ((Monster) this.actorList[idx]).hostile)) break;
                }
            }
            if (this.actor != null) return;
        }
        // With nothing in range the player itself becomes the actor.
        if (this.actor == null) this.actor = this.game.player;
    }

    private static int manhattanDistance(MapObject2 first, MapObject2 second) {
        return Math.abs(first.row - second.row) + Math.abs(first.column - second.column);
    }

    /**
     * Returns true when the unit may be chosen: it is not moving, and it is not kind 3 in state 3
     * or 4 or kind 2 in state 3.
     */
    private static boolean isPlayerBusy(MapObject2 unit) {
        if (unit.moving) return false;
        if (unit.kind == 3 && (unit.state == 3 || unit.state == 4)) return false;
        if (unit.kind == 2 && unit.state == 3) return false;
        return true;
    }

    /**
     * Wire layout is a short count, then per entry a short id and a byte. Java evaluates
     * constructor arguments left to right, which keeps the reads in wire order. Type 0 appends to
     * enemies and any other type to inviteList; both must exist before this is called. A count of
     * zero or less reads nothing more.
     */
    public final void readNameList(Packet packet, byte type) {
        short total = packet.readShort();
        for (int index = 0; index < total; index++) {
            if (type == 0)
                this.enemies.addElement(new ListEntry(new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
            else this.inviteList.addElement(new ListEntry(new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
        }
    }

    /**
     * Each entry is a short followed by three bytes, read in argument order.
     */
    public final void readMemberList(Packet packet, byte type) {
        if (type == 0) this.enemies.removeAllElements();
        else this.inviteList.removeAllElements();
        short total = packet.readShort();
        for (int index = 0; index < total; index++) {
            if (type == 0)
                this.pendingList.addElement(new MemberEntry(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte()));
            else this.messages.addElement(new MemberEntry(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte()));
        }
    }

    /**
     * Each entry is two shorts then a byte, and the ids become their decimal text.
     */
    public final void readNameEntries(Packet packet, byte type) {
        short total = packet.readShort();
        for (int index = 0; index < total; index++) {
            if (type == 0)
                this.enemies.addElement(new ListEntry(new StringBuffer(String.valueOf(packet.readShort())).toString(), new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
            else this.inviteList.addElement(new ListEntry(new StringBuffer(String.valueOf(packet.readShort())).toString(), new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
        }
    }

    /**
     * Layout is a short unit id, a byte effect type, a byte flag where 0 means the effect starts,
     * and a duration short only when it starts. If the unit is not on this map nothing past the id
     * is read. Durations are in tenths of a second, so 30 becomes 3000 ms.
     */
    public final void onAttackEffect(Packet packet) {
        System.out.println("攻击特效的通知 type=");
        MapObject2 unit;
        if ((unit = (MapObject2) this.game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
            byte type = packet.readByte();
            boolean isCreate = packet.readByte() == 0;
            short duration = 0;
            if (isCreate) duration = packet.readShort();
            System.out.println(new StringBuffer("攻击特效的通知 type=").append(type).append(",isCreate=").append(isCreate).toString());
            switch (type) {
                case 0:
                    return;
                case 1:
                    unit.dead = isCreate;
                    if (isCreate) {
                        unit.overlay = findSlot(27).create();
                        if (unit == this.game.player) this.autoMoveUntil = System.currentTimeMillis() + (duration * 100);
                    } else if (unit.effect == null) {
                        unit.effect = findSlot(28).create();
                        return;
                    }
                    break;
                case 2:
                    unit.hidden = isCreate;
                    if (isCreate && unit == this.game.player) {
                        this.comboUntil = System.currentTimeMillis() + (duration * 100);
                        return;
                    }
                    break;
                case 3:
                    if (!isCreate) {
                        if (unit.moving) {
                            // Requires skills to hold at least 23 entries.
                            this.checkSkillTarget(this.skills[22], unit, null);
                            return;
                        }
                    } else if (!unit.attackable) unit.moving = true;
                    break;
                case 4:
                    unit.solid = isCreate;
                    if (isCreate) {
                        unit.trail = findSlot(29).create();
                        if (unit == this.game.player) this.focusUntil = System.currentTimeMillis() + (duration * 100);
                    } else {
                        unit.trail = null;
                        return;
                    }
                    break;
                default:
                    System.out.println(new StringBuffer("--Err--攻击特效的通知,不知道要干嘛------type = ").append(type).toString());
                    return;
            }
        } else System.out.println("--Err--攻击特效的通知,人不在本地图------");
    }

    // Looks for a blocked cell up to four tiles aside of the next cell and records
    // on which side the mover can slip past the obstacle.
    private boolean tryCornerMove(Monster mover, int dir) {
        // Only -1 to -4 are handled. Any other value returns true and leaves the corner flags
        // untouched. Flags are set in exclusive pairs, and a false result leaves them as they
        // were.
        if (dir == -1) {
            // The cell ahead must be inside the map. The cells in the mover's own column are
            // tested for blockage without a bounds check.
            if (!this.game.map.isInMap(mover.column - 1, mover.row)) return false;
            for (int side = 0; side < 9; side++) {
                // Scans the nine cells of the column being entered, from four rows above the mover
                // to four below, skipping the one straight ahead. The first blocked cell whose run
                // back to the mover is fully blocked in the mover's own column decides the flag
                // pair.
                if (side != 4 && this.game.map.isInMap(mover.column - 1, mover.row - 4 + side) && this.game.map.isBlocked(mover.column - 1, mover.row - 4 + side)) {
                    if (side < 4) {
                        // span is the distance from the straight-ahead row to the blocked cell.
                        // Side 1 gives span 3, so rows row-1 to row-3 of the mover's column must
                        // all be blocked.
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column, mover.row - step)) blocked++;
                        }
                        if (blocked == span) {
                            this.cornerUpA = true;
                            this.active3 = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column,mover.row + step)) blocked++;
                        }
                        if (blocked == span) {
                            this.cornerUpA = false;
                            this.active3 = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else if (dir == -2) {
            if (!this.game.map.isInMap(mover.column + 1, mover.row)) return false;
            for (int side = 0; side < 9; side++) {
                if (side != 4 && this.game.map.isInMap(mover.column + 1, mover.row - 4 + side) && this.game.map.isBlocked(mover.column + 1, mover.row - 4 + side)) {
                    if (side < 4) {
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column,mover.row - step)) blocked++;
                        }
                        if (blocked == span) {
                            this.keepOpen = true;
                            this.cornerDownB = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column, mover.row + step)) blocked++;
                        }
                        if (blocked == span) {
                            this.keepOpen = false;
                            this.cornerDownB = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else if (dir == -3) {
            if (!this.game.map.isInMap(mover.column, mover.row - 1)) return false;
            for (int side = 0; side < 9; side++) {
                if (side != 4 && this.game.map.isInMap(mover.column - 4 + side, mover.row - 1) && this.game.map.isBlocked(mover.column - 4 + side, mover.row - 1)) {
                    if (side < 4) {
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column - step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.cornerLeftA = true;
                            this.cornerLeftB = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column + step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.cornerLeftA = false;
                            this.cornerLeftB = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else if (dir == -4) {
            if (!this.game.map.isInMap(mover.column, mover.row + 1)) return false;
            for (int side = 0; side < 9; side++) {
                if (side != 4 && this.game.map.isInMap(mover.column - 4 + side, mover.row + 1) && this.game.map.isBlocked(mover.column - 4 + side, mover.row + 1)) {
                    if (side < 4) {
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column - step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.cornerRightA = true;
                            this.cornerRightB = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (this.game.map.isBlocked(mover.column + step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.cornerRightA = false;
                            this.cornerRightB = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else return true;
    }

    // Turns or steps the mover in the given direction and reports the move to the server.
    private boolean moveActor(Monster mover, int dir) {
        int onScreen;
        // offsetX and maxHp are added to the player's pixel position as view offsets. Outside a
        // 10-pixel margin horizontally, or off screen vertically, the view is recentred before
        // input is handled, even when the call then returns false.
        if ((onScreen = (this.game.player.pixelX + this.offsetX) > -10 && (this.game.player.pixelX + this.offsetX) < (GameControl.screenWidth() + 10) && (this.game.player.pixelY + this.maxHp) > 0 && (this.game.player.pixelY + this.maxHp) < (GameControl.screenHeight() + mover.size) ? 1 : 0) == 0) {
            System.out.println("-------日\n\n\n,自己跑到屏幕外了-------");
            recenterView();
        }
        // Integer.MAX_VALUE means no direction.
        if (dir == Integer.MAX_VALUE || GameControl.inputLocked) return false;
        else if (mover.state == 0 && !this.removed) {
            this.autoAttack = false;
            // A press in a new direction only turns the mover, and the step happens on the next
            // press in the same direction. Directions: -1 is column-1 with frame 0, -2 is column+1
            // with frame 1, -3 is row-1 with frame 2, -4 is row+1 with frame 3.
            int turned = 0;
            // A blocked mover moves two cells at a time, and both must be walkable. The corner
            // slide is tried only for single steps.
            int stepSize = mover.blocked ? 2 : 1;
            switch (dir) {
                case -4:
                    if (mover.frame != 3) {
                        mover.frame = (byte) 3;
                        turned = 1;
                    } else {
                        mover.state = (byte) 1;
                        this.autoAttack = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.autoAttack &= this.game.map.isWalkable(mover.column, mover.row + step);
                            if (!this.autoAttack) break;
                        }
                        if (this.autoAttack) mover.row += stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -4)) {
                            // moveDirection is set to the side direction and then back to the
                            // pressed one, so its value afterwards is unchanged. The corner flags
                            // were just set as an exclusive pair, so at most one of the two slides
                            // applies.
                            if (this.game.map.isWalkable(mover.column + 1, mover.row) && this.cornerRightB) {
                                this.autoAttack = true;
                                this.game.moveDirection = -2;
                                mover.frame = (byte) 1;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.column++;
                                this.game.moveDirection = -4;
                            }
                            if (this.game.map.isWalkable(mover.column - 1,mover.row) && this.cornerRightA) {
                                this.autoAttack = true;
                                this.game.moveDirection = -1;
                                mover.frame = (byte) 0;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.column--;
                                this.game.moveDirection = -4;
                            }
                        }
                    }
                    break;
                case -3:
                    if (mover.frame != 2) {
                        mover.frame = (byte) 2;
                        turned = 1;
                    } else {
                        mover.state = (byte) 1;
                        this.autoAttack = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.autoAttack &= this.game.map.isWalkable(mover.column, mover.row - step);
                            if (!this.autoAttack) break;
                        }
                        if (this.autoAttack) mover.row -= stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -3)) {
                            if (this.game.map.isWalkable(mover.column - 1, mover.row) && this.cornerLeftA) {
                                this.autoAttack = true;
                                this.game.moveDirection = -1;
                                mover.frame = (byte) 0;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.column--;
                                this.game.moveDirection = -3;
                            }
                            if (this.game.map.isWalkable(mover.column + 1, mover.row) && this.cornerLeftB) {
                                this.autoAttack = true;
                                this.game.moveDirection = -2;
                                mover.frame = (byte) 1;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.column++;
                                this.game.moveDirection = -3;
                            }
                        }
                    }
                    break;
                case -2:
                    if (mover.frame != 1) {
                        mover.frame = (byte) 1;
                        turned = 1;
                    } else {
                        mover.state = (byte) 1;
                        this.autoAttack = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.autoAttack &= this.game.map.isWalkable(mover.column + step, mover.row);
                            if (!this.autoAttack) break;
                        }
                        if (this.autoAttack) mover.column += stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -2)) {
                            if (this.game.map.isWalkable(mover.column, mover.row + 1) && this.cornerDownB) {
                                this.autoAttack = true;
                                this.game.moveDirection = -4;
                                mover.frame = (byte) 3;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.row++;
                                this.game.moveDirection = -2;
                            }
                            if (this.game.map.isWalkable(mover.column,mover.row - 1) && this.keepOpen) {
                                this.autoAttack = true;
                                this.game.moveDirection = -3;
                                mover.frame = (byte) 2;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.row--;
                                this.game.moveDirection = -2;
                            }
                        }
                    }
                    break;
                case -1:
                    if (mover.frame != 0) {
                        mover.frame = (byte) 0;
                        turned = 1;
                    } else {
                        mover.state = (byte) 1;
                        this.autoAttack = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.autoAttack &= this.game.map.isWalkable(mover.column - step, mover.row);
                            if (!this.autoAttack) break;
                        }
                        if (this.autoAttack) mover.column -= stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -1)) {
                            if (this.game.map.isWalkable(mover.column,mover.row - 1) && this.cornerUpA) {
                                this.autoAttack = true;
                                this.game.moveDirection = -3;
                                mover.frame = (byte) 2;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.row--;
                                this.game.moveDirection = -1;
                            }
                            if (this.game.map.isWalkable(mover.column,mover.row + 1) && this.active3) {
                                this.autoAttack = true;
                                this.game.moveDirection = -4;
                                mover.frame = (byte) 3;
                                turned = 1;
                                mover.state = (byte) 1;
                                mover.row++;
                                this.game.moveDirection = -1;
                            }
                        }
                    }
                    break;
            }
            if (this.autoAttack || turned != 0) {
                // Target search is skipped while busy2 or attacking is set.
                if (!this.busy2 && !this.attacking) this.findTarget(0);
                // While a skill is active no move packets are sent. A slide sets both turned and
                // autoAttack, so packet 10401 goes out twice with the same frame.
                if (this.activeSkill == null) {
                    if (turned != 0) {
                        Packet packet;
                        (packet = PacketFactory.create(10401)).writeByte(mover.frame);
                        this.game.connection.send(packet);
                    }
                    if (this.autoAttack) {
                        Packet packet;
                        (packet = PacketFactory.create(10401)).writeByte(mover.frame);
                        this.game.connection.send(packet);
                    }
                }
            }
            if (this.autoAttack) {
                // Level 10 is restored on every step. Standing on an available package below
                // lowers it to 9.
                this.level = 10;
                this.game.pickupView.item = null;
                if (this.game.map.walkGrid[mover.column][mover.row] <= -2) {
                    // Portal cells are stored as -2 minus the map object index, so -2 is object 0
                    // and -5 is object 3. Any value of -2 or lower is treated as a portal.
                    int idx = -2 - this.game.map.walkGrid[mover.column][mover.row];
                    this.enterPortal(this.game.map.mapObjects[idx].linkId);
                } else if (this.activeSkill != null) {
                    // locked is only refreshed when the player is on the map named by mapInfo. It
                    // becomes true within a Manhattan distance of 10 of the active skill target.
                    if (this.game.mapInfo.mapId == this.game.map.mapId) {
                        this.locked = manhattanDistance(this.game.player, this.activeSkill) <= 10;
                    }
                    return true;
                } else if (this.autoAttacking || this.game.map.walkGrid[mover.column][mover.row] < 1) {
                    return true;
                } else {
                    // Kind 3 entries must be Creature instances. The first one on the mover's cell
                    // with available contents is offered for pickup.
                    for (int idx = 0; idx < this.actorList.length; idx++) {
                        if (this.actorList[idx] != null && this.actorList[idx].kind == 3) {
                            if (this.actorList[idx].column == mover.column && this.actorList[idx].row == mover.row) {
                                Creature creature;
                                if ((creature = (Creature) this.actorList[idx]).contents != null) {
                                    if (creature.contents.available) {
                                        this.level = (byte) 9;
                                        this.game.pickupView.item = creature;
                                        return true;
                                    }
                                } else System.out.println("\n\n\n\n您Y的站到包裹上干鸟\n\n\n");
                            }
                            if (idx == this.actorList.length - 1) System.out.println("\n\n\n\n见鬼了\n\n\n又说有包裹\n\n");
                        }
                    }
                    return true;
                }
            }
            // True means the input was taken, even if the direction matched no case and nothing
            // moved.
            return true;
        } else return false;
    }

    /**
     * When z is set the packet also carries a cooldown in seconds after the mode byte. A false
     * leading flag shows the dialog and leaves the rest of the packet unread.
     */
    public final void onMapChange(Packet packet, boolean z) {
        if (!packet.readBoolean()) {
            this.game.setState((byte) 30);
            DialogBox dialog = this.game.dialogBox;
            this.game.dialogBox.getClass();
            dialog.show(null, "Không-thời gian không phải là cửa!", (byte) 11);
        } else {
            if (this.game.getState() != 1) {
                this.game.leaveState();
                this.game.setState((byte) 1);
            }
            short mapId = packet.readShort();
            this.game.player.row = packet.readByte();
            this.game.player.column = packet.readByte();
            this.game.player.syncPixelPosition();
            byte mode = packet.readByte();
            // A short times 1000 fits in an int (at most 32767000 ms), so casting after the
            // multiply does not overflow.
            if (z) this.cooldown = System.currentTimeMillis() + ((long) (packet.readShort() * 1000));
            this.game.player.sprite.reset();
            this.game.player.state = (byte) 0;
            this.resetMapState();
            // The old map is dropped and a collection requested before the new one is built, so
            // both are not held in memory together.
            this.game.map = null;
            System.gc();
            this.game.map = new GameMap();
            this.game.map.mapId = mapId;
            try {
                this.game.map.load();
            } catch (Exception e) {
                System.out.println("\n\n\n\n\n\n哦真的是你啊\n\n\n\n\n\n\n");
                e.printStackTrace();
                if (this.game.getState() != 1) this.game.setState((byte) 1);
                // On failure the shared sprite set cache is emptied and the load retried once;
                // spriteSets must not be null here. A second failure is only logged, and the map
                // keeps whatever was loaded.
                for (int index = 0; index < spriteSets.length; index++) spriteSets[index] = null;
                this.game.map = null;
                System.gc();
                this.game.map = new GameMap();
                this.game.map.mapId = mapId;
                try {
                    this.game.map.load();
                } catch (Exception e2) {
                    System.out.println("\n\n\n\n\n\n哦真的是你啊,没得救了\n\n\n\n\n\n\n");
                    e2.printStackTrace();
                }
            }
            // Mode 2 turns on needsRedraw and mode 3 scrollEnabled. Any other mode clears both.
            this.game.map.needsRedraw = mode == 2;
            this.game.map.scrollEnabled= mode == 3;
        }
    }

    // Advances a walking unit one pixel step and, for the player, scrolls the map to keep it centred.
    private void scrollActor(MapObject2 unit) {
        // Pixels per animation frame, so one 16-pixel tile takes one full cycle: 4 frames give 4
        // pixels, or 8 when blocked. frameCount must be 1 to 16, since zero divides by zero and
        // more than 16 gives a step of 0.
        int step = 16 / unit.sprite.frameCount();
        if (unit.blocked) step <<= 1;
        if (unit.state == 1) {
            int moved = 0;
            switch (unit.frame) {
                case 0:
                    // A step that would leave the map is undone and counts as not moved, so the
                    // camera does not follow it.
                    if ((unit.pixelY -= step) >= 0) moved = 1;
                    else {
                        moved = 0;
                        unit.pixelY += step;
                    }
                    break;
                case 1:
                    if ((unit.pixelY += step) <= this.game.map.pixelHeight) moved = 1;
                    else {
                        moved = 0;
                        unit.pixelY -= step;
                    }
                    break;
                case 2:
                    if ((unit.pixelX -= step) >= 0) moved = 1;
                    else {
                        moved = 0;
                        unit.pixelX += step;
                    }
                    break;
                case 3:
                    if ((unit.pixelX += step) <= this.game.map.pixelWidth) moved = 1;
                    else {
                        moved = 0;
                        unit.pixelX -= step;
                    }
                    break;
            }
            // The camera follows the player only once it has passed the screen centre in the
            // direction of travel, so the map edge stays on screen near borders. The vertical
            // centre leaves out the soft bar height (16, or 27 when tall), so a 320-pixel screen
            // gives 152. The horizontal centre is half the width minus 10, so 110 on a 240-pixel
            // screen.
            if (unit.code == this.game.player.code) {
                short screenX = (short) (unit.pixelX + this.game.map.mapTileX);
                short screenY = (short) (unit.pixelY + this.game.map.mapTileY);
                switch (unit.frame) {
                    case 0:
                        moved &= screenY < (GameControl.screenHeight() >> 1) ? 1 : 0;
                        break;
                    case 1:
                        moved &= screenY > ((GameControl.screenHeight() - (!GameControl.tallSoftBar ? 16 : 27)) >> 1) ? 1 : 0;
                        break;
                    case 2:
                        moved &= screenX < ((GameControl.screenWidth() >> 1) - 10) ? 1 : 0;
                        break;
                    case 3:
                        moved &= screenX > ((GameControl.screenWidth() >> 1) - 10) ? 1 : 0;
                        break;
                }
                if (moved != 0) {
                    // mapTileX and mapTileY stay between viewOffsetX/Y and 0, and overshooting
                    // clamps to the limit.
                    switch (unit.frame) {
                        case 0:
                            if ((this.game.map.mapTileY += step) > 0) {
                                this.game.map.mapTileY = 0;
                                return;
                            }
                            break;
                        case 1:
                            if ((this.game.map.mapTileY -= step) < this.game.map.viewOffsetY) {
                                this.game.map.mapTileY = this.game.map.viewOffsetY;
                                return;
                            }
                            break;
                        case 2:
                            if ((this.game.map.mapTileX += step) > 0) {
                                this.game.map.mapTileX = 0;
                                return;
                            }
                            break;
                        case 3:
                            if ((this.game.map.mapTileX -= step) < this.game.map.viewOffsetX) this.game.map.mapTileX = this.game.map.viewOffsetX;
                            break;
                    }
                }
            }
        }
    }
}
