package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Applies server events (damage, stats, deaths, level changes, queued moves and attacks) to map
 * entities and battle units, and draws shortcut cells and battle unit bars.
 */
public final class ActionController {

    private GameControl gc = null;
    private static boolean waitingMovePacket = false;
    private int packetNumber = 0;
    private long lastUpdateTime = 0L;
    public boolean sortedEntities = false;
    public short activeIndex = -1;
    public Entity activeSkill;
    private boolean cursorVisible = false;
    private short[][] deadPlayers = null;
    private short deadPlayerCount = 0;
    private Entity[] dropItems = null;
    private short dropItemCount = 0;
    public short dropItemLimit = 20;
    private boolean[] dropItemActive = null;
    private short cursorOffsetX;
    private short cursorOffsetY;
    private boolean autoGatherTask = false;
    public Entity actor = null;
    private Image selfImage;
    private Image targetImage;
    private Image chatTipsImg1;
    private Image chatTipsImg2;
    private Vector disablePlayerInvite = null;
    private Vector disableAll = null;
    private Vector disabledPlayersList = null;
    private Vector ignoredPlayers = null;
    private Vector eventQueue = new Vector();
    private Vector userMessage = new Vector();
    private boolean autoAttack;
    private boolean motionActive;
    private boolean showMiniMap;
    private boolean _AMM = false;
    public boolean killedPlayer = false;
    public Animation leftUI;
    public Animation middleUI;
    public Animation rightUI;
    private Animation deathAnimation;
    private Animation topUI;
    public Image receiveShadow;
    public Skill[] userSkills;
    /**
     * Subtracted from skill icon positions in drawCell, and used as the skill index for the level
     * 10 shortcut.
     */
    int index = 0;
    private Vector enemies = new Vector();
    public Tile[][] cursorTipsImg = null;
    /**
     * These counters start at 17, the value that draws no overlay in drawCell.
     */
    private byte cursorTipsImgNum1 = 17;
    private byte cursorTipsImgNum2 = 17;
    private byte cursorTipsImgNum3 = 17;
    private Image tipsImg;
    private Vector floatingTexts;
    private Vector pendingList;
    public byte chatPacketsCount = 10;
    private Banner[] banners = null;
    private Banner currentBanner = null;
    public long lastActionTime;
    private boolean showGameUI = false;
    public String verifyHttpAddress;
    public int[][] pathCache = null;
    public short pathLength = 0;
    public String uniCode = null;
    private short cursorAction;
    public boolean isAutoTask = false;
    public byte[] optionFlags;
    public final byte[] reservedIds = {-1, -2, -3, -4, -5};
    private String hint = null;
    private Entity[] nearbyEntities = null;
    private int mousePixels1;
    private int mousePixels2;
    public long onlineTime = 0L;

    public final void checkPlayerDeath(Player player) {
        if (player != null) {
            player.inCombat = false;
            player.hp = 0;

            // Ids are compared by magnitude because the local player may also be stored under a
            // negated key, as requestPlayerInfo looks it up by "-" plus the id.
            if (Math.abs(player.id) == Math.abs(gc.player.id)) {
                // A later notice for the local player does not replay the animation. It only opens
                // the dialog and switches to state 30, and while sortedEntities stays set this
                // happens once.
                if (killedPlayer) {
                    if (activeSkill == null && !sortedEntities && gc.getState() != 1) {
                        if (gc.dialog == null) {
                            gc.dialog = new Dialog();
                        }

                        sortedEntities = true;

                        if (gc.getState() != 30) {
                            gc.setState((byte) 30);
                        }
                    }

                    return;
                }

                // The first notice marks the death and falls through to start the dying animation
                // below.
                killedPlayer = true;
                if (player.dyingAnimation != null) {
                    player.dyingAnimation.stop();
                }

                clearSelection();
            }

            // An animation that is still playing is left alone, so repeated notices do not restart
            // it.
            if (player.dyingAnimation == null || player.dyingAnimation.isDone()) {
                player.playerHitEffect.stop();
                player.monsterHitEffect.stop();

                if (player.visible) {
                    player.state = 3;
                    if (player.dyingAnimation == null) {
                        // Each player gets its own copy, and the shared deathAnimation template is
                        // never started here.
                        player.dyingAnimation = deathAnimation.copy();
                    } else {
                        player.dyingAnimation.start();
                    }
                } else {
                    // Players that are not visible skip the animation and go straight to state 4.
                    player.state = 4;
                }
            }
        }
    }

    public final void requestPlayerInfo() {
        Player player;
        Packet pk;
        // The local player's own record is keyed by "-" plus its id, while other entities use the
        // plain id.
        if ((player = (Player) gc.map.entities.get(new StringBuffer("-").append(gc.player.id).toString())) != null) {
            // The death is checked locally only when that record exists and the loaded map is the
            // session's map. Otherwise packet 10207 asks the server, and the client waits for the
            // reply.
            if (gc.map.id == gc.session.mapId) {
                checkDeath(player);
                return;
            }
        }
        pk = PacketFactory.create(10207);
        pk.write(gc.session.mapId);
        gc.client.send(pk);
        GameControl.waitingResponse = true;
    }

    public final void onDamageEvents(Packet packet) {
        short count = packet.readShort();

        for (int k = 0; k < count; ++k) {
            short entityId = packet.readShort();
            Entity e = (Entity) gc.map.entities.get("" + entityId);

            short v = 0;
            if (e != null) {
                if (e.id == gc.player.id) {
                    // Only an event on the local player starts the combat timer, and an existing
                    // battle state keeps its current timer.
                    if (!isBattleState()) {
                        gc.combatTimer = 14;
                    }
                }
                // Each entry on the wire is a short entity id, then a byte kind, and for kinds 1
                // and 2 a signed short delta. Kind 0 carries no delta, so hp is unchanged and a
                // zero is shown over the local player.
                switch (packet.readByte()) {
                    case 0:
                        if (e.id == gc.player.id) {
                            floatingTexts.addElement(
                                new DamageText((short) 0, e.pixelX,
                                               (short) (e.pixelY - 60), (byte) 5));
                        }
                        break;
                    case 1:
                        v = packet.readShort();

                        if (e.id == gc.player.id) {
                            floatingTexts.addElement(
                                new DamageText(v, e.pixelX,
                                               (short) (e.pixelY - 60), (byte) 1));
                        } else if (v < 0) {
                            if (actor != null && e.id == actor.id) {
                                floatingTexts.addElement(
                                    new DamageText(v, e.pixelX,
                                                   (short) (e.pixelY - 50), (byte) 1));
                            }
                        }
                        break;
                    case 2:
                        v = packet.readShort();

                        if (e.id == gc.player.id) {
                            floatingTexts.addElement(
                                new DamageText(v, e.pixelX,
                                               (short) (e.pixelY - 60), (byte) 3));
                        } else if (v < 0) {
                            if (actor != null && e.id == actor.id) {
                                floatingTexts.addElement(
                                    new DamageText(v, e.pixelX,
                                                   (short) (e.pixelY - 50), (byte) 3));
                            }
                        }
                        break;
                    default:
                        break;
                }

                // The delta is added, not assigned: a delta of -35 on hp 120 leaves 85, and kind 0
                // adds the initial 0.
                e.hp += v;
            }

            // Battle units are matched by id even when the entity is not on the map; v then stays
            // 0 and the unit's hp is unchanged. Only the first matching unit is updated.
            if (gc.battleUnits != null) {
                for (int i = 0; i < gc.battleUnits.length; ++i) {
                    if (gc.battleUnits[i] != null) {
                        if (gc.battleUnits[i].id == entityId) {
                            gc.battleUnits[i].hp += v;

                            break;
                        }
                    }
                }
            }
        }
    }

    public final void onStatusUpdate(Packet packet) {
        Player player;

        player = gc.player;
        player.effect.start();

        gc.player.level = packet.readByte();
        // Every tenth level (10, 20, 30...) the player info is sent.
        if (gc.player.level % 10 == 0) {
            sendPlayerInfo();
        }

        if (gc.player.level == 10) {
            // At level 10, userSkills[index] goes into the first empty slot of the first two
            // shortcut rows. Its fields are read from the packet only if such a slot exists, and
            // the loop stops after one placement.
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < gc.shortcuts[i].length; ++j) {
                    if (gc.shortcuts[i][j] == 0) {
                        // Skill shortcuts are stored as -(skill index + 10), and drawCell reverses
                        // this: index 2 becomes -12 and draws userSkills[2].
                        gc.shortcuts[i][j] = -(index + 10);
                        userSkills[index].status = 1;
                        // The packet value is scaled by 100, so 15 becomes 1500.
                        userSkills[index].cooldownTime = packet.readShort() * 100;
                        userSkills[index].manaCost = packet.readShort();
                        userSkills[index].targetType = packet.readByte();
                        userSkills[index].param = packet.readInt();
                        userSkills[index].enabled = true;
                        // 17 is the idle frame. drawCell shows digits only below 8 and the ring
                        // for 8..16, so a new skill starts with no overlay.
                        userSkills[index].cooldownFrame = 17;
                        return;
                    }
                }
            }
        }
    }

    public final void onHpUpdate(Packet packet) {
        short entityId = packet.readShort();
        Player player;

        if ((player = (Player) gc.map.entities.get("" + entityId)) == null) {
            System.out.println("\n\n\n\n\n\n\nFuck,no oo\n\n\n\n\n\n\n");
            return;
        }

        short v = packet.readShort();
        // A level-up sets hp and maxHp to the same value, leaving the player at full health at the
        // new cap.
        player.hp = v;
        player.maxHp = v;
        ++player.level;

        // Only visible players play the level-up effect.
        if (player.visible) {
            player.effect.start();
        }
    }

    public final void onStatUpdate(Packet packet, int statType) {
        short entityId = packet.readShort();
        Entity entity = (Entity) gc.map.entities.get("" + entityId);
        short value = packet.readShort();

        // statType 为 1 时更新法力，否则更新生命
        if (entity != null) {
            if (statType == 1) {
                // The map entity stores the value as unsigned 0..65535, so a read of -1 stores
                // 65535. The battle unit copy below keeps the signed short.
                entity.mp = value & 0x0000FFFF;
            } else {
                entity.hp = value & 0x0000FFFF;
            }
        }
        if (gc.battleUnits != null) {
            for (int j = 0; j < gc.battleUnits.length; ++j) {
                if (gc.battleUnits[j] != null) {
                    if (gc.battleUnits[j].id == entityId) {
                        if (statType == 1) {
                            gc.battleUnits[j].mp = value;
                        } else {
                            gc.battleUnits[j].hp = value;
                        }
                        // Only the first battle unit with this id is updated.
                        return;
                    }
                }
            }
        }
    }

    private void clearAll() {
        uniCode = null;
        currentBanner = null;
        gc.player.pendingAction = 0;
        cursorAction = 0;
        deadPlayers = null;
        dropItems = null;
        nearbyEntities = null;
        deadPlayerCount = 0;
        dropItemCount = 0;

        userMessage.removeAllElements();
        disablePlayerInvite.removeAllElements();
        disableAll.removeAllElements();
        disabledPlayersList.removeAllElements();
        ignoredPlayers.removeAllElements();
        enemies.removeAllElements();
        floatingTexts.removeAllElements();
        pendingList.removeAllElements();

        actor = null;
        _AMM = false;
        banners = null;
        tipsImg = null;

        // resetState runs only while auto attack is on.
        if (autoAttack) {
            resetState();
        }

        motionActive = false;
        cursorVisible = false;
        hint = null;

        if (gc.map != null) {
            int mapID = gc.map.id;
            boolean isMiniServer;

            // Map ids 6000..9999 reset the online time, and other maps keep it across a clear.
            isMiniServer = (mapID >= 6000 && mapID < 10000);

            if (isMiniServer) {
                onlineTime = 0L;
            }
        }
    }

    public final void centerView() {
        // The offset is half the screen minus the player position, clamped to minOffset..0 on each
        // axis. With a 240 pixel wide screen, pixelX 100 gives 20, which becomes 0. pixelX 500
        // gives -380 unless minOffsetX is larger.
        gc.map.offsetX = (short) ((GameControl.getScreenWidth() >> 1) - gc.player.pixelX);
        gc.map.offsetY = (short) ((GameControl.getScreenHeight() >> 1) - gc.player.pixelY);
        if (gc.map.offsetY > 0) {
            gc.map.offsetY = 0;
        }
        if (gc.map.offsetY < gc.map.minOffsetY) {
            gc.map.offsetY = gc.map.minOffsetY;
        }
        if (gc.map.offsetX > 0) {
            gc.map.offsetX = 0;
        }
        if (gc.map.offsetX < gc.map.minOffsetX) {
            gc.map.offsetX = gc.map.minOffsetX;
        }
        // The cursor offset starts equal to the map offset.
        cursorOffsetX = gc.map.offsetX;
        cursorOffsetY = gc.map.offsetY;

        deadPlayerCount = 0;
        actor = null;
        if (dropItemActive != null) {
            for (int i = 0; i < dropItemActive.length; ++i) {
                dropItemActive[i] = false;
            }
        }

        String tips;

        // The login name and password dialog shows only once, because firstLogin is cleared.
        if (gc.client.firstLogin) {
            tips = "Chào mừng đến với cuộc hành trình tuyệt vời của SHIKONG Online, xin nhớ tên người dùng đăng nhập của bạn: Я6"
                   + gc.client.account.userName + "Ψ,密码:Я6" + gc.client.account.password + "Ψ";
            gc.dialogBox.show(null, tips, (byte) 11);
            gc.client.firstLogin = false;
        }

        // The touch screen tip is offered only before initialization and while the account's
        // tipCount is below 3.
        if (!gc.initialized && GameControl.touchScreen && gc.client.account.tipCount < 3) {
            tips =
                    "Một phần của màn hình cảm ứng điện thoại di động có thể không nhấp chuột vào thanh phím tắt, menu chính bạn có thể thay đổi các thiết lập hiệu suất màn hình trong một nhà nước không đầy đủ. Bây giờ bạn cần phải chuyển sang tình trạng này?";
            gc.dialogBox.show(null, tips, (byte) 53);
        }

        // Packet 11003 with byte 3 and its hint go out only on the first call, because initialized
        // is set true below.
        if (!gc.initialized) {
            if (!gc.client.account.settings[1]) {
                Packet packet;

                packet = PacketFactory.create(11003);
                packet.writeByte((byte) 3);
                gc.client.send(packet);

                gc.dialogBox.show("Mẹo",
                       "Bạn phải mở \"màn hình máy nghe nhạc\" tính năng, một số người chơi sẽ không nhìn thấy được.",
                       (byte) 11);
            }
        }
        gc.initialized = true;
    }

    /**
     * Draws one 21 pixel row for each battle unit other than the local player and returns the y
     * below the last row. With no units, baseY comes back unchanged. The local player only gets
     * its marker at a fixed spot.
     */
    private int drawUnitBars(int leftX, int baseY, int width, int height, Graphics g) {
        if (gc.battleUnits == null || gc.battleUnits.length == 0) {
            return baseY;
        }

        int maxY = baseY;

        for (int i = 0; i < gc.battleUnits.length; ++i) {
            BattleUnit unit;

            if ((unit = gc.battleUnits[i]) != null) {
                if (unit.id == gc.player.id) {
                    if (unit.marked) {
                        DrawUtil.drawRegion(22,
                                   0,
                                   ImageCache.markerImage,
                                   Layout.markerClips[0][0],
                                   Layout.markerClips[0][1],
                                   Layout.markerClips[0][2],
                                   Layout.markerClips[0][3], g);
                    }
                } else {
                    // The current target gets targetImage, drawn one pixel higher and one further
                    // left than the plain frame.
                    if (actor != null && actor.id == unit.id) {
                        g.drawImage(targetImage, 0, maxY - 1,
                                    Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(selfImage, 1, maxY,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    DrawUtil.drawRegion(1,
                               maxY - 2,
                               ImageCache.images[(unit.type == 0 ? 2 : 1)],
                               Layout.portraitClips[unit.type][0],
                               Layout.portraitClips[unit.type][1],
                               Layout.portraitClips[unit.type][2],
                               Layout.portraitClips[unit.type][3], g);	// 头像

                    if (unit.animationId > 0) {
                        Animation anim = gc.loadAnimation(unit.animationId, 0, 0, false, 0);

                        if (anim != null) {
                            short imageId = anim.getFrame(0).getImageId();
                            Image buffer;

                            if ((buffer = ImageCache.images[imageId]) != null) {
                                short[] laypos = ImageCache.imageOffsets[imageId];

                                DrawUtil.drawRegion(1 + laypos[0], maxY - 2 + laypos[1],
                                           buffer,
                                           laypos[2],
                                           laypos[3],
                                           laypos[4],
                                           laypos[5], g);
                            }
                        }
                    }

                    if (unit.marked) {
                        DrawUtil.drawRegion(19,
                                   maxY - 3,
                                   ImageCache.markerImage,
                                   Layout.markerClips[0][0],
                                   Layout.markerClips[0][1],
                                   Layout.markerClips[0][2],
                                   Layout.markerClips[0][3], g);
                    }

                    int tH, tT;

                    // A maximum below 1 draws a 1 pixel bar instead of dividing by zero.
                    if (unit.maxHp < 1) {
                        tH = 1;
                    } else {
                        // Bars are 14 pixels wide, and multiplying before dividing keeps
                        // precision: hp 50 of 200 gives 14 * 50 / 200 = 3. Hp above maxHp is
                        // capped at 14.
                        tH = Math.min(14, 14 * unit.hp / unit.maxHp);
                    }

                    g.setColor(0xF21600); // 血条,画2次
                    g.fillRect(16, maxY + 9,
                               tH,
                               1);
                    g.setColor(0x702100);
                    g.fillRect(16, maxY + 10,
                               tH,
                               1);
                    if (unit.maxMp < 1) {
                        tT = 1;
                    } else {
                        tT = Math.min(14, 14 * unit.mp / unit.maxMp);
                    }

                    g.setColor(0x00F3E3); // 蓝条,画2次
                    g.fillRect(16, maxY + 12,
                               tT, 1);
                    g.setColor(0x096DAC);
                    g.fillRect(16, maxY + 13,
                               tT, 1);

                    // Only rows actually drawn advance y.
                    maxY += 21;
                }
            }
        }

        return maxY;
    }

    /**
     * Returns value unchanged, not zero, when the subtraction would go below zero: (10, 4) gives
     * 6, and (3, 5) gives 3.
     */
    private static int subtractFloor(int value, int amount) {
        if (value - amount < 0) {
            return value;
        }
        return value - amount;
    }

    /**
     * Negative values are built-in actions or skills, and zero or positive values use
     * cursorTipsImg. Among negatives, 1..5 use icon column id-1, 6 uses column 8, and 7 switches
     * between columns 10 and 9 by settings[1]. 8 and 9 draw nothing, and 10 or more is a skill
     * index plus 10.
     */
    public final void drawCell(int col, int row, int cx, int cy, Graphics g) {
        int id = gc.shortcuts[col][row];

        if (id < 0) {
            id = Math.abs(id);
            if (id <= 5) {
                DrawUtil.drawRegion(cx,
                           cy,
                           ImageCache.shortcutIcons,
                           16 * (id - 1),
                           0,
                           16,
                           16, g);

                // The lock overlay covers ids 1..4, not 5.
                if (gc.player.isSkillLocked() && id <= 4) {
                    DrawUtil.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.cooldownDigits,
                               0,
                               0,
                               14,
                               14, g);
                }
            } else if (id == 6) {
                DrawUtil.drawRegion(cx,
                           cy,
                           ImageCache.shortcutIcons, 16 * 8, 0,
                           16,
                           16, g);
            } else if (id == 7) {
                if (gc.client.account.settings[1]) {
                    DrawUtil.drawRegion(cx,
                               cy,
                               ImageCache.shortcutIcons, 16 * 10, 0,
                               16,
                               16, g);
                } else {
                    DrawUtil.drawRegion(cx,
                               cy,
                               ImageCache.shortcutIcons, 16 * 9, 0,
                               16,
                               16, g);
                }
            } else if (id >= 10) {
                // 10 以上为技能图标
                id -= 10;
                int imgIndex;

                // Icon positions of 16 and above come from the shared sheet skillIcons[3] at
                // column imgIndex % 16, so 18 uses column 2. Lower ones come from the sheet for
                // the player's job.
                if ((imgIndex = userSkills[id].iconIndex - index) >= 16) {
                    DrawUtil.drawRegion(cx,
                               cy,
                               ImageCache.skillIcons[3],
                               16 * (imgIndex % 16),
                               0,
                               16,
                               16, g);
                } else {
                    DrawUtil.drawRegion(cx,
                               cy,
                               ImageCache.skillIcons[gc.player.job],
                               imgIndex * 16,
                               0,
                               16,
                               16, g);
                }

                // A cooldownFrame of 0..7 picks a 14 pixel digit frame, 8..16 plays the ring, and
                // 17 shows nothing.
                if (userSkills[id].cooldownFrame < 8) {
                    DrawUtil.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.cooldownDigits,
                               userSkills[id].cooldownFrame * 14, 0, 14, 14, g);
                }

                if (gc.player.forceCast) // 强制施放技能 小红点
                {
                    DrawUtil.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.cooldownDigits,
                               0,
                               0,
                               14,
                               14, g);
                }

                if (userSkills[id].cooldownFrame >= 8 && userSkills[id].cooldownFrame <= 16)
                {
                    DrawUtil.drawRegion(cx - 2,
                               cy - 2,
                               ImageCache.cooldownFrames,
                               20 * ((userSkills[id].cooldownFrame - 8) % 4),
                               0,
                               20,
                               20, g);

                    // The ring advances one frame per draw call and cycles through four 20 pixel
                    // frames. Frame 8 uses column 0, 11 uses column 3 and 12 uses column 0 again;
                    // after 16 it reaches 17 and stops.
                    ++userSkills[id].cooldownFrame;
                }
            }
        } else {
            if (cursorTipsImg[col][row] != null) {
                g.drawImage(cursorTipsImg[col][row].image, cx, cy,
                            Graphics.TOP | Graphics.LEFT);

                // The counters are shared per kind, so every cell of one kind drawn in a pass
                // advances the same counter.
                byte imageIndex = 0;

                if (cursorTipsImg[col][row].kind == 0) {
                    imageIndex = cursorTipsImgNum3;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++cursorTipsImgNum3;
                    }
                } else if (cursorTipsImg[col][row].kind == 1) {
                    imageIndex = cursorTipsImgNum1;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++cursorTipsImgNum1;
                    }
                } else if (cursorTipsImg[col][row].kind == 2) {
                    imageIndex = cursorTipsImgNum2;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++cursorTipsImgNum2;
                    }
                } else if (cursorTipsImg[col][row].kind == 3) {
                    // Kind 3 shows counter 1 but advances counters 1 and 2 together.
                    imageIndex = cursorTipsImgNum1;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++cursorTipsImgNum1;
                        ++cursorTipsImgNum2;
                    }
                } else if (cursorTipsImg[col][row].kind == 4) {
                    // Kind 4 is fixed at 17 and never shows an overlay.
                    imageIndex = 17;
                }

                if (imageIndex < 8) {
                    DrawUtil.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.cooldownDigits,
                               imageIndex * 14,
                               0,
                               14,
                               14, g);
                }

                if (imageIndex >= 8
                        && imageIndex <= 16) {
                    DrawUtil.drawRegion(cx - 2,
                               cy - 2,
                               ImageCache.cooldownFrames,
                               20 * ((imageIndex - 8) % 4), 0, 20, 20, g);
                }
            }
        }
    }

    /**
     * Draws two numbers from a strip of 5 pixel glyphs: digit d sits at x 5*d and the separator at
     * x 60. Each number fits only 0..99. When even is false the pair is wrapped by the glyphs at
     * 50 and 55.
     */
    private static void drawNumber(int num1, int num2, int cx, int y, Graphics g, boolean even) {
        int x = cx;

        if (!even) {
            DrawUtil.drawRegion(x, y, ImageCache.digits, 0x32, 0, 5,
                       ImageCache.digits.getHeight(), g);
            x += 5;
        }

        // Values of 10..99 take two glyphs: 12 draws 1 then 2 and advances x by 10.
        if (num1 > 9) {
            DrawUtil.drawRegion(x, y, ImageCache.digits, 5 * (num1 / 10), 0, 5,
                       ImageCache.digits.getHeight(), g);
            x += 5;
        }

        DrawUtil.drawRegion(x, y, ImageCache.digits, 5 * (num1 % 10), 0, 5,
                   ImageCache.digits.getHeight(), g);
        x += 5;

        if (even) {
            // When even is true the separator is drawn twice, the first copy 4 pixels higher.
            DrawUtil.drawRegion(x, y - 4, ImageCache.digits, 60, 0, 5,
                       ImageCache.digits.getHeight(), g);
        }

        DrawUtil.drawRegion(x, y, ImageCache.digits, 60, 0, 5,
                   ImageCache.digits.getHeight(), g);
        x += 5;

        if (num2 > 9) {
            DrawUtil.drawRegion(x, y, ImageCache.digits, 5 * (num2 / 10),
                       0, 5, ImageCache.digits.getHeight(), g);
            x += 5;
        }

        DrawUtil.drawRegion(x, y, ImageCache.digits, 5 * (num2 % 10), 0, 5,
                   ImageCache.digits.getHeight(), g);
        x += 5;

        if (!even) {
            DrawUtil.drawRegion(x, y, ImageCache.digits, 5 * 11, 0, 5,
                       ImageCache.digits.getHeight(), g);
        }

    }

    /**
     * Entries are removed once applied, or when they refer to the local player or to an entity not
     * on the map. Members still moving stay queued for the next call.
     */
    private void processMemberList(Vector members) {
        if (members.size() > 0) {
            MemberEntry me;

            for (int i = 0; i < members.size(); ++i) {
                me = (MemberEntry) members.elementAt(i);

                Entity member = (Entity) gc.map.entities.get("" + me.entityId);

                if (me.entityId != gc.player.id && member != null) {
                    // 对象静止时才执行，否则留待下次处理
                    if (member.state == 0) {
                        member.direction = me.direction;
                        member.moveTo(me.cellX, me.cellY);

                        members.removeElementAt(i);
                        // Stepping back after a removal keeps the next element from being skipped.
                        --i;
                    }
                } else {
                    members.removeElementAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * Queued move and attack commands apply only to idle entities (state 0), and other commands
     * stay queued for a later call.
     */
    private void processMoveEvents(Vector moves) {
        if (moves.size() > 0) {
            Entity userObject1, userObject2;
            MoveCommand ms;

            for (int i = 0; i < moves.size(); ++i) {
                ms = (MoveCommand) moves.elementAt(i);

                // Commands whose actor is missing are kept until the map has synced, then dropped.
                if ((userObject1 = (Entity) gc.map.entities.get(ms.actorKey)) == null)
                {
                    // 找不到对象时，地图已同步则丢弃该命令
                    if (gc.map.synced) {
                        moves.removeElementAt(i);
                        --i;
                    }
                } else if (ms.type == 0) // 移动命令
                {
                    byte direction = ms.direction;
                    boolean finished;

                    if (userObject1.state != 0) {
                        finished = false;
                    } else {
                        finished = true;
                        boolean turnOnly = false;

                        // A player facing another way only turns on this command, while other
                        // entity types turn and step in the same command.
                        if (userObject1.direction != direction) {
                            userObject1.direction = direction;
                            // 玩家本次只转向
                            turnOnly = userObject1.type == 1;
                        }

                        if (!turnOnly) {
                            // Running entities move two cells per command.
                            int step = userObject1.running ? 2 : 1;

                            if (userObject1.visible) {
                                boolean moved = false;
                                // Direction 0 is -x, 1 is +x, 2 is -y and 3 is +y. A blocked cell
                                // leaves the entity in place, yet the command is still consumed.
                                switch (direction) {
                                    case 0:
                                        moved = gc.map.isWalkable(userObject1.cellX - step, userObject1.cellY);
                                        if (moved) {
                                            userObject1.cellX -= step;
                                        }
                                        break;
                                    case 1:
                                        moved = gc.map.isWalkable(userObject1.cellX + step, userObject1.cellY);
                                        if (moved) {
                                            userObject1.cellX += step;
                                        }
                                        break;
                                    case 2:
                                        moved = gc.map.isWalkable(userObject1.cellX, userObject1.cellY - step);
                                        if (moved) {
                                            userObject1.cellY -= step;
                                        }
                                        break;
                                    case 3:
                                        moved = gc.map.isWalkable(userObject1.cellX, userObject1.cellY + step);
                                        if (moved) {
                                            userObject1.cellY += step;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Only visible entities enter state 1 to animate the step, and
                                // invisible ones are placed directly with moveTo below.
                                if (moved) {
                                    userObject1.state = 1;
                                }
                            } else {
                                switch (direction) {
                                    case 0:
                                        if (gc.map.isWalkable(userObject1.cellX - step, userObject1.cellY)) {
                                            userObject1.moveTo((byte) (userObject1.cellX - step), userObject1.cellY);
                                        }
                                        break;
                                    case 1:
                                        if (gc.map.isWalkable(userObject1.cellX + step, userObject1.cellY)) {
                                            userObject1.moveTo((byte) (userObject1.cellX + step), userObject1.cellY);
                                        }
                                        break;
                                    case 2:
                                        if (gc.map.isWalkable(userObject1.cellX, userObject1.cellY - step)) {
                                            userObject1.moveTo(userObject1.cellX, (byte) (userObject1.cellY - step));
                                        }
                                        break;
                                    case 3:
                                        if (gc.map.isWalkable(userObject1.cellX, userObject1.cellY + step)) {
                                            userObject1.moveTo(userObject1.cellX, (byte) (userObject1.cellY + step));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    if (finished) {
                        moves.removeElementAt(i);
                        --i;
                    }
                } else // 攻击命令
                {
                    userObject2 = (Entity) gc.map.entities.get(ms.targetKey);
                    byte skillIndex = ms.skillIndex;
                    boolean finished;

                    if (userObject1.state != 0) {
                        finished = false;
                    } else {
                        // The attack pose is used only when the entity is visible and aimed at
                        // another entity, or with skill 10 even on itself.
                        if (userObject1.visible && (userObject1 != userObject2 || skillIndex == 10)) {
                            userObject1.state = 2;
                        }
                        // A running player stops running before attacking.
                        if (userObject1.running && userObject1.type == 1) {
                            Player runner;
                            (runner = (Player) userObject1).runTicks = 0;
                            runner.stopRunning();
                        }
                        // An index of 0 or below is a plain hit. A hit effect starts only once the
                        // previous one has finished, so overlapping hits do not restart it.
                        if (skillIndex <= 0) {
                            if (userObject2 != null && userObject2.visible) {
                                if (userObject2.type == 1) {
                                    Player hitPlayer = (Player) userObject2;
                                    // Hits from monsters (type 3) on players use monsterHitEffect
                                    // and hits from players use playerHitEffect, so both can play
                                    // at once.
                                    if (userObject1.type == 3 && hitPlayer.monsterHitEffect.isDone()) {
                                        hitPlayer.monsterHitEffect.start();
                                        hitPlayer.hurtState = 2;
                                    }
                                    if (userObject1.type == 1 && hitPlayer.playerHitEffect.isDone()) {
                                        hitPlayer.playerHitEffect.start();
                                        hitPlayer.hurtState = 2;
                                    }
                                } else if (userObject2.type == 3) {
                                    Monster monster = (Monster) userObject2;
                                    if (userObject1.type == 1 && monster.hitEffect.isDone()) {
                                        monster.hitEffect.start();
                                        monster.hurtState = 2;
                                    }
                                } else {
                                    System.out.println("\n\n\n\n\n\n\n\n\n谁让您打npc的?\n\n\n\n\n\n\n\n\n");
                                }
                            }
                        } else if (userObject2 != null && (userObject1.inCombat || userObject1.visible || userObject2.visible)) {
                            performSkill(userSkills[skillIndex], userObject1, userObject2);
                        }
                        // Once the actor is idle, an attack command is always consumed, even when
                        // nothing is shown.
                        finished = true;
                    }

                    if (finished) {
                        moves.removeElementAt(i);
                        --i;
                    }
                }
            }
        }
    }

}
