package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionController {
    private GameControl game = null;
    private static boolean inputLocked = false;
    private long waitStartTime; // 开始等待服务器响应的时间
    private boolean followPending = false;
    private int followDelay = 0;
    private long followStartTime = 0L;
    private byte followRange = 0;
    public MapObject2 interactTarget = null;
    public boolean requestTimedOut = false;
    public short selectedId = -1;
    public MapObject2 overlayActor;
    private short[][] visibleTiles = null;

    private short visibleTileCount = 0; // 当前渲染到屏幕上的地块总数
    private MapObject2[] visibleActors = null; // 渲染在屏幕中的对象列表
    private short visibleActorCount = 0; // 渲染列表的长度
    public short actorDisplayLimit = 20; // 角色显示上限
    private boolean limitNoticeShown = false; // 数量超上限时触发的标志
    private boolean[] depthRows = null; // 与角色ZOrder相关的数组

    private short mapOffsetX; // 地图的起始像素
    private short mapOffsetY;

    public MapObject2 target = null; // 要攻击的目标

    private Image playerIcon;
    private Image separatorImage;
    private Image badgeImage;
    private Image markImage;
    private Image shadowImage;
    private Image cursorImage;

    private Vector teamInvites = null;
    private Vector inviteDialogs = null;
    private Vector systemMessages = null;
    private Vector noticeDialogs = null;

    private Vector pickupQueue = new Vector(); // 待拾取列表
    private Vector autoMoveSteps = new Vector(); // 自动移动列表

    private boolean autoAttacking; // 是否自动攻击了

    private boolean autoMoving; // 是否自动移动了

    private boolean comboActive;

    private boolean targetLocked = false;

    private int attackRange = 0;

    private int comboIndex = 0;

    private Skill currentSkill = null; // 要执行的技能

    private MoveRequest pendingMove = null;

    public Slot mainSlot;

    public Slot subSlot;

    private Slot extraSlot;

    public Image hudImage;

    public Skill[] skills;

    int stateCounter = 0;

    private Vector movers = new Vector();

    private Vector floatingTexts = new Vector();

    private Image[] moverImages;

    public MapCell[][] cells = null;

    private long magicStartTime;

    private long rageStartTime;

    private long energyStartTime;

    private int magicDuration;

    private int rageDuration;

    private int energyDuration;

    private byte magicProgress = 17; // 魔法进度条

    private byte rageProgress = 17; // 怒气条

    private byte energyProgress = 17;

    private Vector groundItems;

    private String bannerText;

    private byte bannerFrame;

    public byte level = 10;

    private long lastActionTime = 0L;

    public long spawnTime;

    private long reviveTime;

    public long cooldown;

    public int[][] cellIds = null;

    public short twId = 0;

    public boolean visible = false; // 是否在自动挂机中

    private boolean questPaused = false; // 自动挂机中任务是否暂停了

    private short gatherTargetId; // 要采的编号

    private boolean submitPending = false; // 任务触发提交中

    private long submitTime = 0L; // 任务提交

    private long submitQuestId = 0L;

    public final byte[] GAIT_TABLE = {-1, -2, -3, -4, -5};

    private boolean attackOnArrival = false; // 走到目的地后攻击相邻怪物

    private long stopTime; // 移动止停的时间

    private long recoverTime; // 收招停顿的时间

    private long focusTime; // 关注的时间

    private long gatherListTime;

    private GatherNode[] gatherList = null;

    private int[] gatherIds = null;

    private SkillEffect[] skillEffects = new SkillEffect[9]; // 特效

    private SkillEffect[] extraEffects = new SkillEffect[5]; // 特效

    // ====== 战斗相关

    public boolean autoBattle; // 自动战斗中

    private int autoSkillIndex = 0; // 自动战斗的技能队列索引

    private Skill[] autoSkills = null; // 自动战斗的技能队列

    private long lastGatherTime = 0L; // 上一次采集或攻击的时间

    private long autoBattleEndTime = 0L; // 自动战斗结束的时间

    private long autoResumeTime = 0L;

    public long idleTime = 0L; // 无操作时间

    /**
     * Per-frame tick. Its blocks run in order; the quest block at the end may return early, so any
     * new per-frame work must go above it.
     */
    public final void update(int deltaTime) {
        long time = System.currentTimeMillis();

        // ========== 等待响应超过1分钟，去掉此标记
        if (!GameControl.waitingResponse) {
            // While no response is awaited, this keeps moving to the current frame. The 60 s
            // timeout therefore counts from when waitingResponse became true. Under auto battle
            // the flag is cleared with no message, so auto battle can go on.
            waitStartTime = time;
        } else if (time - waitStartTime > 60 * 1000) {
            GameControl.waitingResponse = false;
            if (!autoBattle) {
                this.game.messageBox.show(null, "Xin l\u1ed7i, k\u1ebft n\u1ed1i l\u1ea7n ra ngo\u00e0i, ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 11);
                cancelAction();
                this.game.setState((byte) 30);
                if (this.game.lastScreen != null) {
                    this.requestTimedOut = true;
                }
            }
        }
        // ============ 技能冷却心跳检查
        for (int i = 0; i < this.skills.length; i++) {
            Skill skill = this.skills[i];
            if (skill.level < 1 || skill.ready) {
                continue;
            }
            if (skill.cooldown == 0) {
                skill.ready = true;
                skill.progress = 17;
            } else {
                long elapsed = time - skill.startTime;
                // Progress counts eighths of the cooldown. With cooldown 4000 one step is 500 ms,
                // so 1500 ms elapsed gives 3. Math.max(1, ...) stops a division by zero when
                // cooldown is below 8. Once ready is set the skill is skipped, so progress stays
                // near 8.
                skill.progress = (byte) (elapsed / Math.max(1, skill.cooldown >> 3));
                if (elapsed >= skill.cooldown) {
                    skill.ready = true;
                }
            }
        }

        // ============ 心跳
        {
            // 17 is the idle value set in the fields. A bar is only advanced while below 8 and
            // stops once it reaches 8. For example, duration 2400 gives 300 ms per step.
            if (this.magicProgress < 8) {
                this.magicProgress = (byte) ((time - this.magicStartTime) / Math.max(1, this.magicDuration >> 3));
            }
            if (this.rageProgress < 8) {
                this.rageProgress = (byte) ((time - this.rageStartTime) / Math.max(1, this.rageDuration >> 3));
            }
            if (this.energyProgress < 8) {
                this.energyProgress = (byte) ((time - this.energyStartTime) / Math.max(1, this.energyDuration >> 3));
            }
        }

        // ============ 5分钟后清空地图采集列表
        {
            if (time - this.gatherListTime > 5 * 60 * 1000) {
                // The gather list and ids are dropped 300000 ms after gatherListTime, so they must
                // be fetched again after that.
                this.gatherList = null;
                this.gatherIds = null;
            }
        }

        // ============ 释放任务提交的按键
        if (this.submitPending && time - submitTime > 3000) {
            // Sent once, 3000 ms after submitTime, carrying submitQuestId. submitPending is
            // cleared so it does not repeat.
            Packet packet = PacketFactory.create(11013);
            packet.write(this.submitQuestId);
            this.game.network.send(packet);
            this.submitPending = false;
        }
        // ============ 消息特效
        {
            for (int i = 0; i < skillEffects.length; i++) {
                if (skillEffects[i] != null) {
                    skillEffects[i].update(time);
                }
            }
            for (int i = 0; i < extraEffects.length; i++) {
                if (extraEffects[i] != null) {
                    extraEffects[i].update(time);
                }
            }
        }

        // ============ 角色状态标记的超时处理
        if (this.game.player.stopping && time > this.stopTime) {
            // Each status flag ends when the current time passes its stored time. The stop effect
            // is only built if none exists yet.
            this.game.player.stopping = false;
            if (this.game.player.stopEffect == null) {
                this.game.player.stopEffect = findSlot(28).build();
            }
        }
        if (this.game.player.focused && time > focusTime) {
            this.game.player.focused = false;
            this.game.player.focusEffect = null;
        }
        if (this.game.player.recovering && time > recoverTime) {
            this.game.player.recovering = false;
        }

        // ============ 各种对话框清理
        {
            pruneFront(noticeDialogs);
            pruneBack(systemMessages);

            pruneFront(inviteDialogs);
            pruneBack(teamInvites);
        }

        // ============ 自动攻击
        if (autoAttacking && !inputLocked) {
            // Queued moves are cleared when there is no target, or when the target is in range or
            // the queue is already empty and canUseSkillOn accepts it.
            if (target == null) {
                clearMoves();
            } else if ((distanceBetween(game.player, target) <= this.attackRange || autoMoveSteps.size() == 0) && canUseSkillOn(target, currentSkill)) // 攻击范围内可以
            {
                clearMoves();
            }
        }

        // ==================================================
        // ============================= 角色逻辑
        // ==================================================
        {
            // ============ 只有等待状态下才会从自动移动列表中取新数据，确保动作完整
            if (game.player.state == 0) {
                // ============= 如果动作列表有数据，优先执行
                if (autoMoveSteps.size() > 0) {
                    // New queued steps are only taken while the player is in state 0, so a move in
                    // progress is never cut off. Values 0..3 become directions -1..-4. A step is
                    // removed only when moveStep returns true, so a refused step is retried next
                    // frame.
                    byte step = (Byte) autoMoveSteps.elementAt(0);
                    boolean moved = false;
                    switch (step) {
                        case 0:
                            moved = moveStep(game.player, -1);
                            break;
                        case 1:
                            moved = moveStep(game.player, -2);
                            break;
                        case 2:
                            moved = moveStep(game.player, -3);
                            break;
                        case 3:
                            moved = moveStep(game.player, -4);
                            break;
                        default:
                            System.out.println("\n\n\n\n\n\n\n\n\n\n\n\n\u81ea\u52a8\u884c\u8d70:???");
                            break;
                    }
                    if (moved) {
                        autoMoveSteps.removeElementAt(0);
                        if (autoMoveSteps.size() == 0 && attackOnArrival) {
                            // After the last step, with attackOnArrival set, the first visible
                            // kind 2 actor within distance 1 becomes the target and key -5 is
                            // simulated. The flag is reset whether or not one was found.
                            for (int j = 0; j < visibleActorCount && j < this.visibleActors.length; j++) {
                                if (this.visibleActors[j] != null && this.visibleActors[j].kind == 2) {
                                    if (distanceBetween(this.game.player, this.visibleActors[j]) <= 1) {
                                        target = this.visibleActors[j];
                                        onKeyPressed(-5);
                                        break;
                                    }
                                }
                            }
                            // 把打怪标志还原
                            attackOnArrival = false;
                        }

                    }
                } else if (!inputLocked) {
                    // The pending menu opens only after the step queue has emptied and input is
                    // not locked.
                    if (pendingMove != null) {
                        if (this.pendingMove.menuId != 0) {
                            openMenu(pendingMove.menuId); // 打开对应菜单
                        }
                        this.pendingMove = null;
                    }
                }
            }

            // ============= 自动移动到目标，进入技能范围
            {
                if (!comboActive && !autoBattle && game.player.state == 0) {
                    // autoMoving is re-checked at most once per 800 ms since lastActionTime, and
                    // only in state 0 outside combo and auto battle.
                    if (autoMoving && time - lastActionTime >= 800) {
                        if (target != null) {
                            if (currentSkill == null) // 没有技能，执行攻击检查
                            {
                                autoMoving = canUseSkillOn(target, (Skill) null);
                            } else if (checkSkillTarget(currentSkill, target, false) != 1) // 目标在技能范围外，执行攻击检查
                            {
                                autoMoving = canUseSkillOn(target, currentSkill);
                            }
                        } else {
                            autoMoving = false;
                        }
                    }
                }
            }

            // ============= 特殊攻击执行
            if (comboActive && System.currentTimeMillis() - lastActionTime >= 800) {
                if (game.player == target) {
                    setMessage("Kh\u00f4ng th\u1ec3 ph\u00e1t h\u00e0nh combo c\u1ee7a ri\u00eang m\u00ecnh!");
                    clearLock();
                } else {
                    // Combo needs an 800 ms gap since lastActionTime. If slot comboIndex of bar 2
                    // is empty, it searches forward to slot 4, then from slot 0 up to comboIndex.
                    // Only when all five are empty is the combo dropped. comboIndex then advances
                    // modulo 5.
                    if (game.skillBars[2][comboIndex] == 0) {
                        for (int slot = comboIndex; slot < 5; slot++) {
                            if (game.skillBars[2][slot] != 0) {
                                comboIndex = slot;
                                break;
                            }
                        }
                        if (game.skillBars[2][comboIndex] == 0) {
                            for (int slot = 0; slot <= comboIndex; slot++) {
                                if (game.skillBars[2][slot] != 0) {
                                    comboIndex = slot;
                                    break;
                                }
                            }
                        }
                    }

                    // 按集齐配置来执行
                    if (game.skillBars[2][comboIndex] == 0) {
                        setMessage("Th\u00f4ng s\u1ed1 k\u1ef9 thu\u1eadt c\u1ea7n thi\u1ebft l\u1eadp s\u1ef1 k\u1ebft h\u1ee3p!");
                        clearLock();
                    } else {
                        useSlot(2, comboIndex, true);
                        comboIndex = (comboIndex + 1) % 5;
                    }
                }
            }

            // ============= 角色移动
            if (!game.player.isLocked() && game.getState() == 30 && !game.messageBox.isShowing() && !game.confirmDialog.isShowing() && (game.chatPanel == null || !game.chatPanel.active)) {
                // The player only moves in state 30 with no message box, confirm dialog or active
                // chat panel.
                moveStep(game.player, deltaTime);
            }
        }


        // ==================================================
        // ============================= 设置遮挡关系
        // ==================================================
        {
            if (game.map != null) {
                this.mapOffsetX = game.map.offsetX;
                this.mapOffsetY = game.map.offsetY;
            }
            if (game.map != null && game.map.tiles != null) {
                // ============ 首次渲染，初始化空间
                if (this.visibleTiles == null) {
                    // Sized to the tile count on first use. The list never holds more entries than
                    // that.
                    this.visibleTiles = new short[game.map.tiles.length][];
                }
                if (this.depthRows == null) {
                    // Depth rows are screen y plus 100. This covers y from -100 to screenHeight +
                    // 99, and tiles and actors use the same offset.
                    this.depthRows = new boolean[GameControl.screenHeight() + 200];
                }
                // Rebuilt when null, smaller than actorTable, or more than 20 larger. The new
                // length is size + 10. For 30 actors that gives 40 slots, kept until the table
                // passes 40 or falls below 20.
                if (this.visibleActors == null // 空数组
                        || this.visibleActors.length < game.map.actorTable.size() // 长度小于列表长度
                        || this.visibleActors.length > game.map.actorTable.size() + 20 // 长度过大
                        ) {
                    this.visibleActors = null;
                    this.visibleActors = new MapObject2[game.map.actorTable.size() + 10];
                }

                // ============ 首次渲染OR战斗状态，遍历重置数据
                if (game.getState() == 30 && (this.visibleTileCount == 0 || game.player.state == 1)) {
                    // ===== 重置渲染列表
                    this.visibleTileCount = 0;
                    // A full tile scan runs only in state 30 on first render or while the player
                    // is in state 1. Otherwise the last list and its stored bottom rows are
                    // reused.
                    short[][] tiles = game.map.tiles;
                    for (int y = 0; y < tiles.length; y++) {
                        // 判断对象是否离开屏幕，出屏幕的话，不保存该对象
                        if (tiles[y][0] + mapOffsetX > -game.map.tileImages[tiles[y][2]].getWidth() && tiles[y][0] + mapOffsetX < GameControl.screenWidth() && tiles[y][1] + mapOffsetY > -game.map.tileImages[tiles[y][2]].getHeight() && tiles[y][1] + mapOffsetY < GameControl.screenHeight()) {
                            // A tile is kept when its image overlaps the screen. Index 3 stores
                            // its bottom edge in screen y, which becomes its depth row if within
                            // -100..length-101.
                            visibleTiles[visibleTileCount++] = tiles[y];
                            tiles[y][3] = (short) (tiles[y][1] + game.map.tileImages[tiles[y][2]].getHeight() + mapOffsetY);
                            if (tiles[y][3] > -100 && tiles[y][3] < depthRows.length - 100) {
                                depthRows[tiles[y][3] + 100] = true;
                            }
                        }
                    }
                } // ===== 普通状态，根据上次渲染列表确定标记
                else {
                    for (int i = 0; i < visibleTileCount; i++) {
                        int x = 0;
                        if ((x = visibleTiles[i][3] + 100) >= 0 && x < depthRows.length) {
                            depthRows[x] = true;
                        }
                    }
                }

                // ============ 定期根据FPS，优化角色显示上限
                if (GameControl.frameCount % 11 == 0) {
                    // Every 11 frames the limit is adjusted. When lagging, it is cut to 20, then
                    // lowered by 3 only while above 5: 20, 17, 14, 11, 8, 5. Otherwise it rises by
                    // 5, capped at the actorTable size.
                    if (game.isLagging()) {
                        if (actorDisplayLimit > 20) {
                            actorDisplayLimit = 20;
                        } else if (actorDisplayLimit > 5) {
                            actorDisplayLimit = (short) (actorDisplayLimit - 3);
                        }
                    } else {
                        if (actorDisplayLimit < game.map.actorTable.size()) {
                            actorDisplayLimit = (short) (actorDisplayLimit + 5);
                            actorDisplayLimit = (short) Math.min(actorDisplayLimit, game.map.actorTable.size());
                        }
                    }
                }

                // ============ 重新写屏幕列表中能看到的人物数据
                // ============ 超出显示上限不显示，但列表中要记录
                visibleActorCount = 0;
                MapObject2[] q = game.map.actors;
                for (int i = 0, z = 0; q != null && i < q.length; i++) {
                    if (q[i] == null) {
                        continue;
                    }
                    // attackable is reset for every actor each frame and set again only when the
                    // actor enters the render list. Actors with a negative row or column never
                    // enter.
                    q[i].attackable = false; // 是否需要显示的标记
                    if (q[i].row < 0 || q[i].column < 0) {
                        continue;
                    }

                    boolean b = true;

                    // flags[1] shows everyone. Otherwise a live other player, for whom isBusy is
                    // false, is shown only when our pkMode is 1 or 2 and theirs is 3. Dead players
                    // are always shown.
                    if (game.network.settings.flags[1]) {
                        b = true;
                    } else {
                        // 非队友的其他玩家
                        if (q[i].kind == 1 && q[i].code != game.player.code && !isBusy(q[i].code)) {
                            Player other = (Player) q[i];
                            if (other.isDead()) // 死亡状态下显示
                            {
                                b = true;
                            } else {
                                switch (game.player.pkMode) {
                                    case 1:
                                    case 2:
                                        b = other.pkMode == 3;
                                        break;
                                    case 3:
                                        b = false;
                                        break;
                                    default:
                                        b = false;
                                        break;
                                }
                            }
                        } else {
                            b = true;
                        }
                    }
                    if (!b) // 不显示的玩家，不进入渲染列表
                    {
                        // A hidden actor cannot stay the target, so the target and its lock are
                        // dropped.
                        if (q[i] == target) // 该对象被记录为当前攻击目标，退出攻击
                        {
                            target = null;
                            targetLocked = false;
                        }
                        continue;
                    }

                    // 队友，自己，非等待状态的非NPC，视野中的对象 记录为需要渲染的对象
                    if (q[i].code == game.player.code
                            || q[i].kind != 2 && q[i].state == 1
                            || q[i].pixelX + mapOffsetX > -10
                            && q[i].pixelX + mapOffsetX < GameControl.screenWidth() + 10
                            && q[i].pixelY + mapOffsetY > 0
                            && q[i].pixelY + mapOffsetY < GameControl.screenHeight() + q[i].height
                            ) {
                        // 移动中的当前目标，清除攻击
                        if (q[i].moving && q[i] == target && q[i] != game.player) {
                            // A target that starts moving is dropped, along with queued
                            // auto-attack moves and auto movement. The player itself is exempt.
                            target = null;
                            targetLocked = false;
                            if (autoAttacking) {
                                clearMoves();
                            }
                            if (autoMoving) {
                                autoMoving = false;
                            }
                        }
                        // ================ 非队友的玩家，若超出渲染上限，不进入渲染列表
                        if (q[i].kind == 1) {
                            // 验证当前玩家是不是在组队列表里
                            q[i].visible = isBusy(q[i].code);
                            // z counts admitted players, so limit + 1 of them pass. Self, the
                            // target and actors with visible set always pass. The notice shows
                            // once, only when the limit is under 10.
                            if (z > actorDisplayLimit && q[i] != game.player && q[i] != target && !q[i].visible) {
                                if (!limitNoticeShown && actorDisplayLimit < 10) {
                                    this.game.messageBox.show("M\u1eb9o", "V\u00ec s\u1ed1 l\u01b0\u1ee3ng ng\u01b0\u1eddi ch\u01a1i tr\u00ean b\u1ea3n \u0111\u1ed3 hi\u1ec7n t\u1ea1i d\u1eabn \u0111\u1ebfn v\u1ebd t\u1eeb t\u1eeb, h\u1ec7 th\u1ed1ng m\u00e0n h\u00ecnh ng\u1eabu nhi\u00ean s\u1ebd l\u00e0 m\u1ed9t ph\u1ea7n c\u1ee7a c\u00e1c c\u1ea7u th\u1ee7.", (byte) 11);
                                    limitNoticeShown = true;
                                }
                                continue;
                            } else {
                                z++;
                            }
                        }

                        // Reached by self, non-NPC actors in state 1, or actors on screen (10 px
                        // side margin, own height below) that passed the checks above.
                        q[i].attackable = true;

                        // 记录为该渲染对象
                        visibleActors[this.visibleActorCount++] = q[i];

                        // 将该对象的z轴范围，设为可渲染
                        q[i].pixelZ = (short) (q[i].pixelY + mapOffsetY + 100);

                        // pixelZ uses the same +100 offset as depthRows. Out of range, the actor's
                        // depth row is not marked and, if it has a sprite, the sprite is reset and
                        // its state set to 0.
                        if (q[i].pixelZ < 0 ||
                                q[i].pixelZ >= depthRows.length) {
                            System.out.println("\n\n\n\nFuck\n\n\n:" + q[i].pixelZ + "/" + depthRows.length);
                            if (q[i].sprite != null) {
                                q[i].sprite.release();
                                q[i].refreshSprite();
                                q[i].state = 0;
                            }
                        } else {
                            depthRows[q[i].pixelZ] = true;
                        }

                        // ================ 确保NPC载入了动作
                        if (q[i].kind == 2
                                && q[i].sprite == null
                                && !((Npc) q[i]).spriteRequested) {
                            // Sent once per NPC without a sprite. spriteRequested blocks repeats.
                            Packet packet = PacketFactory.create(10102);
                            packet.write(((Npc) q[i]).code);
                            this.game.network.send(packet);
                            ((Npc) q[i]).spriteRequested = true;
                        }
                    } else if (q[i] == target && !autoAttacking) // 若不能渲染，但它是当前的目标
                    {
                        // An off-screen target is dropped unless locked, and never during auto
                        // attack. For non-kind-3 targets a confirm dialog with choice 10 is also
                        // dismissed.
                        if (q[i].kind != 3) {
                            if (!targetLocked) {
                                target = null;
                                if (this.game.confirmDialog.isShowing()) {
                                    byte choice = game.confirmDialog.getChoice();
                                    if (choice == 10) {
                                        this.game.confirmDialog.dismiss();
                                    }
                                }
                            }
                        } else {
                            if (!targetLocked) {
                                target = null;
                            }
                        }
                    }
                }

                if (target == null && game.player.state == 0 && !autoBattle) {
                    chooseTarget(0);
                }

                // ================ 走到交互对象附近后发送请求
                if (followPending) {
                    // The request goes only when within followRange and followDelay has passed
                    // since followStartTime. Out of range or with no target, the follow is
                    // cancelled, not retried. Kind 3 sends the code, others its absolute value as
                    // a short.
                    if (interactTarget != null && distanceBetween(game.player, interactTarget) <= followRange) {
                        if (time - followStartTime >= followDelay) {
                            Packet pkg;
                            if (interactTarget.kind == 3) {
                                pkg = PacketFactory.create(10506);
                                pkg.write(interactTarget.code);
                                this.game.network.send(pkg);
                            } else {
                                pkg = PacketFactory.create(10489);
                                pkg.write((short) Math.abs(interactTarget.code));
                                this.game.network.send(pkg);
                            }
                            interactTarget = null;
                            followPending = false;
                            targetLocked = false;
                        }
                    } else {
                        interactTarget = null;
                        followPending = false;
                        targetLocked = false;
                    }
                }

                // ========== 定期发送角色位置
                if (GameControl.frameCount % 600 == 0) {
                    // Position is resent every 600 frames.
                    sendPlayerInfo();
                }

                // ================ 自动战斗
                if (!GameControl.waitingResponse && !followPending && System.currentTimeMillis() >= autoResumeTime
                        && (autoBattle && overlayActor == null)) {
                    // Auto battle stops once autoBattleEndTime passes. Otherwise, every 10 frames
                    // when idle and 2 s after lastGatherTime, only kind 3 monsters not of type 2
                    // are kept as targets. Skills rotate through autoSkills, wrapping to 0.
                    if (System.currentTimeMillis() >= autoBattleEndTime) {
                        stopAutoBattle();
                        this.game.messageBox.show("M\u1eb9o", "T\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u \u0111\u00e3 k\u1ebft th\u00fac", (byte) 11);
                    } else if (!autoAttacking && autoMoveSteps.size() <= 0 && game.player.state == 0 && GameControl.frameCount % 10 == 0
                            && System.currentTimeMillis() - lastGatherTime > 2000L) {
                        if (target == game.player) {
                            target = null;
                        }
                        if (target != null) {
                            if (target.kind != 3) {
                                target = null;
                            } else if (((Monster) target).monsterType == 2) {
                                target = null;
                            }
                        }
                        if (targetLocked && target != null) {
                            canUseSkillOn(target, autoSkills[autoSkillIndex++]);
                            if (autoSkillIndex >= autoSkills.length) {
                                autoSkillIndex = 0;
                            }
                        } else {
                            chooseTarget(3);
                            if (target == null || target == game.player || target.kind == 3 && ((Monster) target).monsterType == 2) {
                                System.out.println("-----\u968f\u673a\u9009\u6ca1\u627e\u5230\u602a-----");
                                target = null;
                                // With no target found, the server is asked and waitingResponse
                                // blocks this block until it clears or the 60 s timeout does.
                                GameControl.waitingResponse = true;
                                Packet pkg = PacketFactory.create(10508);
                                this.game.network.send(pkg);
                            }
                            if (target != null && target.kind == 3) {
                                if (((Monster) target).monsterType != 2) {
                                    canUseSkillOn(target, autoSkills[autoSkillIndex++]);
                                    if (autoSkillIndex >= autoSkills.length) {
                                        autoSkillIndex = 0;
                                    }
                                } else {
                                    System.out.println("-----\u4e0d\u8981\u91c7\u96c6\u602a-----");
                                }
                            }
                        }
                    }
                }

                // ================ 自动挂机任务：走到要采的目标
                if (!visible || questPaused || GameControl.waitingResponse || autoMoveSteps.size() > 0 || pickupQueue.size() > 0
                        || GameControl.frameCount % 10 != 0) {
                    // Runs only in hang-up mode every 10 frames, with nothing queued and no
                    // pending response.
                    return;
                }
                MapObject2 questTarget = (MapObject2) game.map.actorTable.get(String.valueOf(gatherTargetId));
                boolean found = false;
                if (questTarget != null) {
                    if (distanceBetween(questTarget, game.player) > 3) {
                        found = requestPath(questTarget.row, questTarget.column, GAIT_TABLE);
                        attackOnArrival = false;
                    } else {
                        found = true;
                    }
                }
                // The target id is looked up as a string key. If it is missing or no path is
                // found, the server is asked and the quest pauses.
                if (!found) {
                    Packet pkg = PacketFactory.create(10491);
                    pkg.write(gatherTargetId);
                    game.network.send(pkg);
                    GameControl.waitingResponse = true;
                    questPaused = true;
                }
            }
        }
    }

    public final void sendPlayerInfo() {
        Packet packet = PacketFactory.create(11006);
        packet.write(game.player.row);
        packet.write(game.player.column);
        packet.write(game.player.direction);
        game.network.send(packet);
    }

    public final boolean isInBattleState() {
        if (game.getState() == 30
                || game.getState() == 31
                || game.getState() == 39) {
            return true;
        }
        return false;
    }


    /**
     * Actors draw in list order. When overlayActor is set the player is skipped here and drawn
     * last.
     */
    public final void render(Graphics g) {
        if (game.map == null) {
            return;
        }

        // ==================================================
        // ============================= 绘制
        // ==================================================

        if (depthRows != null
                && game.map.tiles != null) {
            for (int i = 0; visibleActors != null && i < visibleActorCount && i < visibleActors.length; i++) {
                if (overlayActor == null || visibleActors[i] != game.player) {
                    drawActor(visibleActors[i], mapOffsetX, mapOffsetY, null);
                }
            }

            if (groundItems.size() > 0) {
                groundItems.removeAllElements();
            }

            // =========== 移动精灵的绘制，播放完毕的移除
            if (movers.size() > 0) {
                // A mover whose draw returns true is removed, and i-- keeps the next one from
                // being skipped.
                for (int i = 0; i < movers.size(); i++) {
                    SpriteMover mover = (SpriteMover) movers.elementAt(i);
                    if (mover.draw(mapOffsetX, mapOffsetY, moverImages, null)) {
                        movers.removeElementAt(i);
                        i--;
                    }
                }
            }

            if (floatingTexts.size() > 0) {
                floatingTexts.removeAllElements();
            }

        } else // 无地图数据的情况，只刷新角色图案
        {
            // Without tiles only the player is drawn, with the same +100 depth offset.
            game.player.pixelZ = (short) (game.player.pixelY + mapOffsetY + 100);
            drawActor((MapObject2) game.player, mapOffsetX, mapOffsetY, (Graphics) null);
        }

        // ========= 有覆盖对象时，自己最后画
        if (overlayActor != null || game.player.mode == 1 && game.player.moving) {
            if (overlayActor != null) {
                drawActor((MapObject2) game.player, mapOffsetX, mapOffsetY, (Graphics) null);
            }
        }

        // bannerFrame advances once per render and stops at 7.
        if (bannerText != null && bannerFrame < 7) {
            bannerFrame++;
        }
    }
}
