package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;
import cn.jalbevik.spacetime.control.InputScreen;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class ActionController {

    private GameControl game = null;

    private static MapCacheEntry[] cacheEntries = null;

    private static boolean pathPending = false;

    private long waitStartTime;
    private boolean challengeRunning = false;
    private int challengeDuration = 0;
    private long cityWarEndTime = 0L;
    private byte requiredDistance = 0;

    public Actor challengeTarget = null;
    public boolean playerDead = false;
    public short corpseMapId = -1;
    public Actor corpse;

    private boolean revivalOffered = false;
    private short[][] decorations = null;
    private short visibleTileCount = 0;
    private Actor[] visibleActors = null;
    private short visibleActorCount = 0;
    public short actorDisplayLimit = 20;
    private boolean limitNoticeShown = false;
    private boolean[] depthRows = null;
    private short offsetY;
    private short offsetX;
    private boolean stepTaken = false;
    private boolean busy = false;

    public Actor actor = null;

    private Image statusPanelImage;
    private Image levelDigits;
    private Image memberFrameImage;
    private Image targetFrameImage;
    private Image ringImage;
    private Image npcDefaultImage;
    private Image ghostImage;
    private Image pkBannerImage;

    private Vector playerCommands = null;
    private Vector playerPositions = null;
    private Vector creatureCommands = null;
    private Vector creaturePositions = null;
    private Vector waypointQueue = new Vector();
    private Vector stepQueue = new Vector();

    private boolean autoAttacking;
    private boolean autoMoving;
    private boolean comboModeActive;

    private boolean targetLocked = false;
    public boolean overlayShown = false;
    private int attackRange = 0;
    private int comboIndex = 0;

    private Skill currentSkill = null;
    private Waypoint currentWaypoint = null;

    public Animation portalEffect = null;
    public Animation shadowTemplate = null;
    public Animation bagEffect = null;
    private Animation deathAnimation = null;
    private Animation spawnAnimation = null;
    private Animation appearAnimation = null;
    private Animation pkBannerAnimation = null;

    private Image doorImage;
    private Image hitEffectImage;
    private Image deathShadowImage;
    private Image bagIcon;
    private Image starImage;
    private Image death2Image;
    private Image badgeImage;
    public Image manDeathImage;
    private Image flashIconImage;

    public Skill[] skills = null;
    int jobSkillBase = 0;

    private Vector skillEffects = new Vector();
    private Vector floatingIcons = new Vector();
    private Animation[] skillAnims = null;
    private Image[] effectImages = null;

    public ShortcutItem[][] shortcutItems = null;

    private long cooldownStartA = 0L;
    private long cooldownStartB = 0L;
    private long cooldownStartC = 0L;
    private int cooldownLengthA;
    private int cooldownLengthB;
    private int cooldownLengthC;
    private byte progressA = 17;
    private byte progressB = 17;
    private byte progressC = 17;

    private Image borderImage;
    private Image fogImage;
    private Image chatBackImage;
    private Vector damageTexts;
    private Vector hitActors;

    private String bannerText;
    private byte bubbleTick;
    private byte bannerDuration;
    public byte markerFrame = 10;

    private int baseX;
    private int baseY;

    private short teamLeaderId = -1;

    private Npc[] mapNpcs = null;
    private Npc markedNpc = null;
    private long lastActionTime = 0L;

    public long cooldown;
    private long instanceCooldown = 0L;
    private long challengeStartTime = 0L;
    private long cooldownEnd;

    private boolean leftBlockedAbove = false;
    private boolean rightBlockedBelow = false;
    private boolean leftBlockedBelow = false;
    private boolean rightBlockedAbove = false;
    private boolean upBlockedLeft = false;
    private boolean upBlockedRight = false;
    private boolean downBlockedLeft = false;
    private boolean downBlockedRight = false;

    public String title;
    public long lastSyncTime;
    public int[][] touchAreas = null;
    private int[][] popupAreas = null;

    private Image touchMenuImage;
    private Image touchClickImage;
    private Image touchChangeImage;
    private Animation touchClickAnimation;
    private short touchClickX;
    private short touchClickY;

    public short lastNpcId = 0;
    public String introText = null;

    private byte fogIndex = 0;

    private byte[][] fogOffsets = {{56, 78}, {80, 102}};
    private int borderRows;
    private int borderColumns;
    private short bannerCount;

    public boolean autoFollow = false;
    private boolean followRequested = false;
    private short followTarget;
    private short followMapId;
    private byte followY;
    private byte followX;

    private boolean mounting = false;
    private long mountStartTime = 0L;
    private long mountItemId = 0L;

    public String mallWelcome = null;

    /**
     * Built during construction, so GameControl must already have a client. Label 5 depends on the
     * channel at that moment.
     */
    private final String menuLabels[] = new String[]{
            "(1) Danh mục",
            "(2) kỹ năng",
            "(3) Xã hội",
            "(4) Event",
            GameControl.getInstance().client.getChannel() == 1019 ? "(5) Diện tích điểm" : "(5) Thương thành",
            "(6) nhiệm vụ",
            "(7) Nhân vật",
            "(8) Túi đồ",
            "(9) chat",
            "(0) mail",
            "(#) Hệ thống"
    };

    private short mapVersion = 0;

    public byte[] cachedNpcList;
    public byte[] cachedMonsterList;

    public final byte blockingCells[] = {-1, -2, -3, -4, -5};
    private byte wallCells[] = {-1};

    private boolean skipQueue = false;
    private boolean attackOnArrival = false;
    private int chatTilesY;
    private int chatTilesX;
    private String[] soulHintLines = null;
    private String corpseKey = null;
    private int mapTilesY;
    private int mapTilesX;
    private Actor[] targetCandidates = null;
    private long stopUntil;
    private long recoverUntil;
    private long focusUntil;

    private String[] missionStates = new String[]{"Một nhiệm vụ", "Chưa xong", "Với nhiệm vụ"};
    private byte digitWidth = 0;

    private long lastMessageTime;

    private ChatMessage[] messageLines = null;
    private int[] messageColors = null;

    private int dialogX, dialogY, dialogWidth, dialogHeight, dialogLineHeight;
    private boolean dialogOpen;
    private String dialogTitle, dialogBody;

    private BuffIcon[] buffIcons = new BuffIcon[9];
    private BuffIcon[] buffSlots = new BuffIcon[5];

    public boolean autoBattling;

    private int autoSkillIndex = 0;
    private Skill[] autoSkills = null;
    private long lastKillTime = 0L;
    public long onlineTime = 0L;
    private long autoBattleEndTime = 0L;
    private long nextSearchTime = 0L;
    public long elapsed = 0L;
    private int teleportMapId;
    /** The item placed from the bag (10711 mode 3), also kept in placedItemId for the bag's mode-8 requests. */
    public long lastId;
    public long placedItemId;

    private byte payloadCount;
    private byte payloadFlag;

    private int ownScore;
    private int rivalScore;
    private boolean ownScoreOnly = false;

    private Skill[] savedSlots = null;
    private int[][] savedGrid = null;
    private ShortcutItem[][] savedItems = null;

    public ActionController() {
        game = GameControl.getInstance();
        playerCommands = new Vector();
        playerPositions = new Vector();
        creatureCommands = new Vector();
        creaturePositions = new Vector();
        // devices with more memory keep a larger cache
        if (GameControl.getTotalMemory() > 2560000L) {
            // The cache is static, so each construction replaces it in both branches and discards
            // all earlier entries.
            cacheEntries = new MapCacheEntry[20];
        } else {
            cacheEntries = new MapCacheEntry[10];
        }
        damageTexts = new Vector();
        hitActors = new Vector();
        statusPanelImage = ImageCache.loadImage("/image/statusblank-1.png");
        levelDigits = ImageCache.loadImage("/image/no03.png");
        memberFrameImage = ImageCache.loadImage("/image/statusblank-2.png");
        targetFrameImage = ImageCache.loadImage("/image/selectblank-2.png");
        ringImage = ImageCache.loadImage("/image/selectblank-3.png");
        npcDefaultImage = ImageCache.loadImage("/image/npcDf.png");
        portalEffect = game.animations.load("/action/door.d");
        doorImage = ImageCache.loadImage("/image/door.png");
        flashIconImage = ImageCache.loadImage("/image/flashico.png");
        hitEffectImage = ImageCache.loadImage("/image/ef.png");
        shadowTemplate = game.animations.load("/action/death1.d");
        deathShadowImage = ImageCache.loadImage("/image/death1.png");
        deathAnimation = game.animations.load("/action/death2.d");
        death2Image = ImageCache.loadImage("/image/death2.png");
        manDeathImage = ImageCache.loadImage("/image/manDeath.png");
        spawnAnimation = game.animations.load("/action/monsterStar.d");
        bagEffect = game.animations.load("/action/star.d");
        starImage = ImageCache.loadImage("/image/star.png");
        badgeImage = ImageCache.loadImage("/image/npcState.png");
        borderImage = ImageCache.loadImage("/image/transbg.png");
        chatBackImage = ImageCache.loadImage("/image/chatbg.png");
        touchMenuImage = ImageCache.loadImage("/image/touch_menu.png");
        // Skill icons and the cooldown and gray overlays live in ImageCache statics, so they load
        // once and later instances reuse them.
        if (ImageCache.skillIcons == null) {
            ImageCache.skillIcons = new Image[4];
            for (int i = 0; i < ImageCache.skillIcons.length; i++) {
                ImageCache.skillIcons[i] = ImageCache.loadImage(new StringBuffer("/image/skill_").append(i).append(".png").toString());
            }
        }
        if (ImageCache.skillCooldownImage == null) {
            ImageCache.skillCooldownImage = ImageCache.loadImage("/image/skill_cd.png");
        }
        if (ImageCache.skillGrayImage == null) {
            ImageCache.skillGrayImage = ImageCache.loadImage("/image/skill_g.png");
        }
        // popupAreas and the touch images are created only on touch screens and stay null
        // otherwise.
        if (GameControl.touchScreen) {
            popupAreas = new int[4][4];
            touchChangeImage = ImageCache.loadImage("/image/touch_change.png");
            touchClickAnimation = game.animations.load("/action/touch_click.d");
            touchClickAnimation.restart();
            touchClickImage = ImageCache.loadImage("/image/touch_click.png");
        }
    }

    /**
     * Scans the static cache and returns null on a miss. The array exists only after an
     * ActionController has been constructed.
     */
    public static MapCacheEntry get(short id) {
        for (int index = 0; index < cacheEntries.length; ++index) {
            if (cacheEntries[index] != null && cacheEntries[index].id == id) {
                // Refreshing lastAccess on every hit is what keeps a recently read entry from
                // being chosen for eviction in put.
                cacheEntries[index].lastAccess = System.currentTimeMillis();
                return cacheEntries[index];
            }
        }
        return null;
    }

    public static void put(short id, int slot, byte[] data) {

        // This holds the last empty slot seen. The whole array is still scanned first, so an entry
        // with the same id is updated in place even when it sits after an empty slot.
        int freeSlot = -1;

        for (int index = 0; index < cacheEntries.length; index++) {

            if (cacheEntries[index] == null) {

                freeSlot = index;
            } else if (cacheEntries[index].id == id) {

                // Storing a part here does not refresh lastAccess. Only get and creating a
                // new entry set it.
                cacheEntries[index].data[slot] = data;
                return;
            }
        }

        if (freeSlot != -1) {
            cacheEntries[freeSlot] = new MapCacheEntry();
            cacheEntries[freeSlot].id = id;
            cacheEntries[freeSlot].lastAccess = System.currentTimeMillis();
            cacheEntries[freeSlot].data[slot] = data;
            return;
        }
        // no free slot: replace the least recently used entry
        long oldest = Long.MAX_VALUE;

        for (int index = 0; index < cacheEntries.length; index++) {

            if (cacheEntries[index] != null && cacheEntries[index].lastAccess < oldest) {

                oldest = cacheEntries[index].lastAccess;
                freeSlot = index;
            }
        }

        // Reached only when every slot is filled. The entry with the smallest lastAccess is
        // replaced, and all of its parts are dropped with it.
        cacheEntries[freeSlot] = null;

        cacheEntries[freeSlot] = new MapCacheEntry();

        cacheEntries[freeSlot].id = id;

        cacheEntries[freeSlot].lastAccess = System.currentTimeMillis();

        cacheEntries[freeSlot].data[slot] = data;
    }

    /**
     * Reload items/skills and reset UI
     */
    public final void reloadData() {

        // This is the base index of the job's 16 skills. For example, job 2 gives 1 + 32 = 33, so
        // readSkillData fills levels for skills 33 to 48. It must run before readSkillData.
        this.jobSkillBase = (1 + (game.player.job << 4));

        this.buffIcons = new BuffIcon[9];
        this.buffSlots = new BuffIcon[5];
        game.pendingItem = null;

        ShortcutItem mountItem = null;

        // Built once and shared by every slot holding 1500.
        if (game.client.profile.getMountId() > 0) {
            mountItem = new ShortcutItem();
            mountItem.iconId = 99;
            mountItem.type = 4;

            mountItem.icon = ImageCache.loadImage(new StringBuffer("/image/item/").append(mountItem.iconId)
                    .append(".png").toString());
        }

        // Counts shortcut ids that are set and are not 1500. The packet below writes exactly those
        // ids in the same row and column order, so the count prefix matches the list. There are at
        // most 21 slots, so a byte holds the count.
        byte size = 0;
        int row = 0;
        this.shortcutItems = new ShortcutItem[3][];

        for (; row < 3; row++) {

            int maxCol = 8;
            if (row == 2) {
                maxCol = 5;
            }
            this.shortcutItems[row] = new ShortcutItem[maxCol];

            for (int col = 0; col < this.shortcutItems[row].length; col++) {
                int id = game.shortcutIds[row][col];
                // Id 1500 is never sent to the server. Its slot gets the locally built mount
                // tile, or null when the hero has no mount.
                if (id == 1500) {

                    if (mountItem != null) {
                        this.shortcutItems[row][col] = mountItem;
                    } else {
                        this.shortcutItems[row][col] = mountItem;
                    }
                } else if (id > 0) {
                    size++;
                }
            }
        }

        // With no other shortcut set, no request is sent.
        if (size > 0) {

            Packet clientPacket = PacketFactory.create(10715);
            clientPacket.writeByte(size);

            for (int k = 0; k < 3; k++) {

                for (int col = 0; col < this.shortcutItems[k].length; col++) {

                    if (game.shortcutIds[k][col] > 0 && game.shortcutIds[k][col] != 1500) {
                        clientPacket.writeInt(game.shortcutIds[k][col]);
                    }
                }
            }
            game.client.send(clientPacket);
        }


        cancelAction();

        clearCooldowns();

        reset();

        clearSaved();

        if (game.chatPanel != null) {
            game.chatPanel.clearAllLists();
            this.messageLines = null;
            this.messageColors = null;
        }

        this.fogIndex = 0;
        this.fogImage = null;

        NoticeQueue.reset();
    }

    /**
     * Expects shortcutItems to have been built by reloadData. Each item goes into every slot holding its
     * id, so duplicate shortcuts share one ShortcutItem.
     */
    public final void readItemList(Packet packet) {

        int count = packet.readByte();

        ShortcutItem item = null;

        for (int index = 0; index < count; index++) {

            item = new ShortcutItem();
            item.id = packet.readInt();
            // Masked so the byte reads unsigned, 0 to 255.
            item.iconId = packet.readByte() & 255;
            // Scaled by 100, so a value of 15 becomes 1500. Skill cooldowns use the same scaling.
            item.cooldown = (packet.readShort() * 100);
            item.type = packet.readByte();

            item.icon = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId).append(".png").toString());

            // 8 + 8 + 5 shortcut slots
            for (int slot = 0; slot < 21; slot++) {

                // For example, slot 17 gives row 2, column 1. Row 2 only has columns 0 to 4,
                // matching the array built in reloadData.
                int row = slot / 8;
                int col = slot % 8;
                if (game.shortcutIds[row][col] == item.id) {

                    this.shortcutItems[row][col] = item;
                }
            }
        }
    }

    public final void readSkillData(Packet packet) {

        // Clear previous skills
        this.skills = null;

        // Initialize skills array
        this.skills = new Skill[53];
        // Each skill's id equals its array index. Reads below index the array by id.
        for (byte i = 0; i < this.skills.length; i++) {
            this.skills[i] = new Skill();
            this.skills[i].id = i;
        }

        // Load client skill data from embedded resource
        byte[] skillData = GameControl.resources.read("/action/skill/clientSkill.dat");

        Packet skillTemplatePacket = new Packet(0, skillData);

        // Template ids index skills directly, so each must be below 53.
        int count = skillTemplatePacket.readByte();
        for (int i = 0; i < count; i++) {
            byte id = skillTemplatePacket.readByte();

            this.skills[id].range = skillTemplatePacket.readByte();
            this.skills[id].targetType = skillTemplatePacket.readByte();
            this.skills[id].projectile = skillTemplatePacket.readByte() != 0;
            this.skills[id].effectId = skillTemplatePacket.readByte();
            this.skills[id].hitEffectId = skillTemplatePacket.readByte();
        }

        // Reads follow the packet layout in order: options, then 16 job skill levels, then 4
        // shared levels.
        byte optionCount = packet.readByte();

        for (int i = 0; i < optionCount; i++) {
            int index = packet.readByte();
            this.skills[index].cooldown = (packet.readShort() * 100);
            this.skills[index].manaCost = packet.readShort();
            this.skills[index].requiredLevel = packet.readByte();
            this.skills[index].state = 1;
            this.skills[index].ready = true;
            this.skills[index].cooldownFrame = 17;
        }

        // Uses this.jobSkillBase set by reloadData, so the levels land in the current job's block.
        for (int i = 0; i < 16; i++) {
            this.skills[this.jobSkillBase + i].level = packet.readUnsignedByte();
        }

        // Skills 49 to 52 get their levels after the job block.
        for (int i = 0; i < 4; i++) {
            this.skills[49 + i].level = packet.readUnsignedByte();
        }

        // One entry longer than skills, and skillAnimation bounds ids by this length. Effect images
        // are indexed by the image id from animation frames, not by skill id.
        this.skillAnims = new Animation[54];
        this.effectImages = new Image[54];
        this.effectImages[28] = ImageCache.loadImage("/image/skill/28.png");
        this.appearAnimation = game.animations.load("/action/skill/appear.d");
    }

    /**
     * Returns null for ids outside skillAnims, and requires readSkillData to have allocated
     * skillAnims. The bounds check uses the id before remapping, and every remapped id is lower.
     */
    private Animation skillAnimation(int skillId) {

        if (skillId >= 0 && skillId < this.skillAnims.length) {

            // channel 1019 maps several skills onto shared animations
            if (game.client.getChannel() == 1019) {
                int newSkillId = skillId;

                // Aliased skills share one cached Animation, keyed by the remapped id.
                switch (skillId) {
                    case 18:
                    case 43:
                        newSkillId = 1;
                        break;
                    case 19:
                        newSkillId = 2;
                        break;
                    case 33:
                        newSkillId = 26;
                        break;
                    case 51:
                        newSkillId = 0;
                        break;
                    case 3:
                    case 50:
                        newSkillId = 7;
                        break;
                    case 10:
                    case 22:
                    case 49:
                        newSkillId = 12;
                        break;
                    case 4:
                    case 37:
                        newSkillId = 25;
                        break;
                    case 20:
                    case 44:
                        newSkillId = 21;
                        break;
                    // Falls into default, which only breaks, so 40 still maps to 9.
                    case 40:
                        newSkillId = 9;
                    default:
                        break;
                }

                skillId = newSkillId;
            }

            // Every failed load stores an empty Animation, so the resource is read at most once per
            // id.
            if (this.skillAnims[skillId] == null) {

                try {

                    byte[] data = GameControl.resources.read(new StringBuffer("/action/skill/").append(skillId).append(".d").toString());

                    if (data != null) {

                        this.skillAnims[skillId] = FrameLoader.load(data);

                        // The effect image is chosen by the image id of frame 0. An id outside
                        // effectImages throws and ends in the catch below, leaving an empty Animation.
                        short imageId = this.skillAnims[skillId].getFrame(0).getImageId();


                        if (this.effectImages[imageId] == null) {
                            this.effectImages[imageId] = ImageCache.loadImage(new StringBuffer("/image/skill/").append(imageId).append(".png").toString());
                        }

                        // A missing image replaces the parsed animation with an empty Animation.
                        if (this.effectImages[imageId] == null) {
                            this.skillAnims[skillId] = new Animation();
                            System.out.println("读取技能动画-------毛图片id = " + skillId);
                        }
                    } else {
                        this.skillAnims[skillId] = new Animation();
                        System.out.println("读取技能动画-------没有效果id = " + skillId);
                    }
                } catch (Exception e) {
                    this.skillAnims[skillId] = new Animation();
                    System.out.println("读取技能动画错误:getSkillGif id = " + skillId);
                    e.printStackTrace();
                }
            }

            return this.skillAnims[skillId];
        } else {
            return null;
        }
    }

    // Puts the three item cooldown bars back to their idle value.
    private void clearCooldowns() {
        progressA = progressB = progressC = 17;
    }

    // Stops every action and drops the map state before the scene is dropped.
    public final void release() {
        cancelAction();
        clearAll();
    }

    /**
     * Per-frame tick. Its blocks run in order; the quest block at the end may return early, so any
     * new per-frame work must go above it.
     */
    public final void update(int deltaTime) {
        long time = System.currentTimeMillis();

        // ========== 等待响应超过1分钟，去掉此标记
        if (!GameControl.waiting) {
            // While no response is awaited, this keeps moving to the current frame. The 60 s
            // timeout therefore counts from when waiting became true. Under auto battle
            // the flag is cleared with no message, so auto battle can go on.
            waitStartTime = time;
        } else if (time - waitStartTime > 60 * 1000) {
            GameControl.waiting = false;
            if (!autoBattling) {
                this.game.dialog.show(null, "Xin l\u1ed7i, k\u1ebft n\u1ed1i l\u1ea7n ra ngo\u00e0i, ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 11);
                cancelAction();
                this.game.setState((byte) 30);
                if (this.game.lastScreen != null) {
                    this.overlayShown = true;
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
                skill.cooldownFrame = 17;
            } else {
                long elapsed = time - skill.lastUseTime;
                // Progress counts eighths of the cooldown. With cooldown 4000 one step is 500 ms,
                // so 1500 ms elapsed gives 3. Math.max(1, ...) stops a division by zero when
                // cooldown is below 8. Once ready is set the skill is skipped, so progress stays
                // near 8.
                skill.cooldownFrame = (byte) (elapsed / Math.max(1, skill.cooldown >> 3));
                if (elapsed >= skill.cooldown) {
                    skill.ready = true;
                }
            }
        }

        // ============ 心跳
        {
            // 17 is the idle value set in the fields. A bar is only advanced while below 8 and
            // stops once it reaches 8. For example, duration 2400 gives 300 ms per step.
            if (this.progressA < 8) {
                this.progressA = (byte) ((time - this.cooldownStartA) / Math.max(1, this.cooldownLengthA >> 3));
            }
            if (this.progressB < 8) {
                this.progressB = (byte) ((time - this.cooldownStartB) / Math.max(1, this.cooldownLengthB >> 3));
            }
            if (this.progressC < 8) {
                this.progressC = (byte) ((time - this.cooldownStartC) / Math.max(1, this.cooldownLengthC >> 3));
            }
        }

        // ============ 5分钟后清空地图采集列表
        {
            if (time - this.lastMessageTime > 5 * 60 * 1000) {
                // The message lines and their colours are dropped 300000 ms after
                // lastMessageTime, so an old message stops showing.
                this.messageLines = null;
                this.messageColors = null;
            }
        }

        // ============ 释放任务提交的按键
        if (this.mounting && time - mountStartTime > 3000) {
            // Sent once, 3000 ms after mountStartTime, carrying mountItemId. mounting is
            // cleared so it does not repeat.
            Packet packet = PacketFactory.create(11013);
            packet.writeLong(this.mountItemId);
            this.game.client.send(packet);
            this.mounting = false;
        }
        // ============ 消息特效
        {
            for (int i = 0; i < buffIcons.length; i++) {
                if (buffIcons[i] != null) {
                    buffIcons[i].update(time);
                }
            }
            for (int i = 0; i < buffSlots.length; i++) {
                if (buffSlots[i] != null) {
                    buffSlots[i].update(time);
                }
            }
        }

        // ============ 角色状态标记的超时处理
        if (this.game.player.stopping && time > this.stopUntil) {
            // Each status flag ends when the current time passes its stored time. The stop effect
            // is only built if none exists yet.
            this.game.player.stopping = false;
            if (this.game.player.stopEffect == null) {
                this.game.player.stopEffect = skillAnimation(28).copy();
            }
        }
        if (this.game.player.focused && time > focusUntil) {
            this.game.player.focused = false;
            this.game.player.focusEffect = null;
        }
        if (this.game.player.recovering && time > recoverUntil) {
            this.game.player.recovering = false;
        }

        // ============ 各种对话框清理
        {
            applyPositions(creaturePositions);
            applyCommands(creatureCommands);

            applyPositions(playerPositions);
            applyCommands(playerCommands);
        }

        // ============ 自动攻击
        if (autoAttacking && !pathPending) {
            // Queued moves are cleared when there is no target, or when the target is in range or
            // the queue is already empty and useSkillOn accepts it.
            if (actor == null) {
                clearMoves();
            } else if ((distanceBetween(game.player, actor) <= this.attackRange || stepQueue.size() == 0) && useSkillOn(actor, currentSkill)) // 攻击范围内可以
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
                if (stepQueue.size() > 0) {
                    // New queued steps are only taken while the player is in state 0, so a move in
                    // progress is never cut off. Values 0..3 become directions -1..-4. A step is
                    // removed only when moveStep returns true, so a refused step is retried next
                    // frame.
                    byte step = (Byte) stepQueue.elementAt(0);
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
                        stepQueue.removeElementAt(0);
                        if (stepQueue.size() == 0 && attackOnArrival) {
                            // After the last step, with attackOnArrival set, the first visible
                            // kind 2 actor within distance 1 becomes the target and key -5 is
                            // simulated. The flag is reset whether or not one was found.
                            for (int j = 0; j < visibleActorCount && j < this.visibleActors.length; j++) {
                                if (this.visibleActors[j] != null && this.visibleActors[j].kind == 2) {
                                    if (distanceBetween(this.game.player, this.visibleActors[j]) <= 1) {
                                        actor = this.visibleActors[j];
                                        onKeyPressed(-5);
                                        break;
                                    }
                                }
                            }
                            // 把打怪标志还原
                            attackOnArrival = false;
                        }

                    }
                } else if (!pathPending) {
                    // The pending menu opens only after the step queue has emptied and input is
                    // not locked.
                    if (currentWaypoint != null) {
                        if (this.currentWaypoint.menuId != 0) {
                            openMenu(currentWaypoint.menuId); // 打开对应菜单
                        }
                        this.currentWaypoint = null;
                    }
                }
            }

            // ============= 自动移动到目标，进入技能范围
            {
                if (!comboModeActive && !autoBattling && game.player.state == 0) {
                    // autoMoving is re-checked at most once per 800 ms since lastActionTime, and
                    // only in state 0 outside combo and auto battle.
                    if (autoMoving && time - lastActionTime >= 800) {
                        if (actor != null) {
                            if (currentSkill == null) // 没有技能，执行攻击检查
                            {
                                autoMoving = useSkillOn(actor, null);
                            } else if (checkSkillTarget(currentSkill, actor, false) != 1) // 目标在技能范围外，执行攻击检查
                            {
                                autoMoving = useSkillOn(actor, currentSkill);
                            }
                        } else {
                            autoMoving = false;
                        }
                    }
                }
            }

            // ============= 特殊攻击执行
            if (comboModeActive && System.currentTimeMillis() - lastActionTime >= 800) {
                if (game.player == actor) {
                    setMessage("Kh\u00f4ng th\u1ec3 ph\u00e1t h\u00e0nh combo c\u1ee7a ri\u00eang m\u00ecnh!");
                    endCombo();
                } else {
                    // Combo needs an 800 ms gap since lastActionTime. If slot comboIndex of bar 2
                    // is empty, it searches forward to slot 4, then from slot 0 up to comboIndex.
                    // Only when all five are empty is the combo dropped. comboIndex then advances
                    // modulo 5.
                    if (game.shortcutIds[2][comboIndex] == 0) {
                        for (int slot = comboIndex; slot < 5; slot++) {
                            if (game.shortcutIds[2][slot] != 0) {
                                comboIndex = slot;
                                break;
                            }
                        }
                        if (game.shortcutIds[2][comboIndex] == 0) {
                            for (int slot = 0; slot <= comboIndex; slot++) {
                                if (game.shortcutIds[2][slot] != 0) {
                                    comboIndex = slot;
                                    break;
                                }
                            }
                        }
                    }

                    // 按集齐配置来执行
                    if (game.shortcutIds[2][comboIndex] == 0) {
                        setMessage("Th\u00f4ng s\u1ed1 k\u1ef9 thu\u1eadt c\u1ea7n thi\u1ebft l\u1eadp s\u1ef1 k\u1ebft h\u1ee3p!");
                        endCombo();
                    } else {
                        useSlot(2, comboIndex, true);
                        comboIndex = (comboIndex + 1) % 5;
                    }
                }
            }

            // ============= 角色移动
            if (!game.player.isLocked() && game.getState() == 30 && !game.dialog.isVisible() && !game.choiceMenu.isActive() && (game.chatPanel == null || !game.client.formShowing)) {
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
                this.offsetX = game.map.scrollX;
                this.offsetY = game.map.scrollY;
            }
            if (game.map != null && game.map.decoIndex != null) {
                // ============ 首次渲染，初始化空间
                if (this.decorations == null) {
                    // Sized to the tile count on first use. The list never holds more entries than
                    // that.
                    this.decorations = new short[game.map.decoIndex.length][];
                }
                if (this.depthRows == null) {
                    // Depth rows are screen y plus 100. This covers y from -100 to screenHeight +
                    // 99, and tiles and actors use the same offset.
                    this.depthRows = new boolean[GameControl.screenHeight() + 200];
                }
                // Rebuilt when null, smaller than actorMap, or more than 20 larger. The new
                // length is size + 10. For 30 actors that gives 40 slots, kept until the table
                // passes 40 or falls below 20.
                if (this.visibleActors == null // 空数组
                        || this.visibleActors.length < game.map.actorMap.size() // 长度小于列表长度
                        || this.visibleActors.length > game.map.actorMap.size() + 20 // 长度过大
                        ) {
                    this.visibleActors = null;
                    this.visibleActors = new Actor[game.map.actorMap.size() + 10];
                }

                // ============ 首次渲染OR战斗状态，遍历重置数据
                if (game.getState() == 30 && (this.visibleTileCount == 0 || game.player.state == 1)) {
                    // ===== 重置渲染列表
                    this.visibleTileCount = 0;
                    // A full tile scan runs only in state 30 on first render or while the player
                    // is in state 1. Otherwise the last list and its stored bottom rows are
                    // reused.
                    short[][] tiles = game.map.decoIndex;
                    for (int y = 0; y < tiles.length; y++) {
                        // 判断对象是否离开屏幕，出屏幕的话，不保存该对象
                        if (tiles[y][0] + offsetX > -game.map.monsterImages[tiles[y][2]].getWidth() && tiles[y][0] + offsetX < GameControl.screenWidth() && tiles[y][1] + offsetY > -game.map.monsterImages[tiles[y][2]].getHeight() && tiles[y][1] + offsetY < GameControl.screenHeight()) {
                            // A tile is kept when its image overlaps the screen. Index 3 stores
                            // its bottom edge in screen y, which becomes its depth row if within
                            // -100..length-101.
                            decorations[visibleTileCount++] = tiles[y];
                            tiles[y][3] = (short) (tiles[y][1] + game.map.monsterImages[tiles[y][2]].getHeight() + offsetY);
                            if (tiles[y][3] > -100 && tiles[y][3] < depthRows.length - 100) {
                                depthRows[tiles[y][3] + 100] = true;
                            }
                        }
                    }
                } // ===== 普通状态，根据上次渲染列表确定标记
                else {
                    for (int i = 0; i < visibleTileCount; i++) {
                        int x = 0;
                        if ((x = decorations[i][3] + 100) >= 0 && x < depthRows.length) {
                            depthRows[x] = true;
                        }
                    }
                }

                // ============ 定期根据FPS，优化角色显示上限
                if (GameControl.frameTick % 11 == 0) {
                    // Every 11 frames the limit is adjusted. When lagging, it is cut to 20, then
                    // lowered by 3 only while above 5: 20, 17, 14, 11, 8, 5. Otherwise it rises by
                    // 5, capped at the actorMap size. High display keeps every player.
                    if (game.isLagging() && !game.getSystemMenu().highDisplay) {
                        if (actorDisplayLimit > 20) {
                            actorDisplayLimit = 20;
                        } else if (actorDisplayLimit > 5) {
                            actorDisplayLimit = (short) (actorDisplayLimit - 3);
                        }
                    } else {
                        if (actorDisplayLimit < game.map.actorMap.size()) {
                            actorDisplayLimit = (short) (actorDisplayLimit + 5);
                            actorDisplayLimit = (short) Math.min(actorDisplayLimit, game.map.actorMap.size());
                        }
                    }
                }

                // ============ 重新写屏幕列表中能看到的人物数据
                // ============ 超出显示上限不显示，但列表中要记录
                visibleActorCount = 0;
                Actor[] slots = game.map.actorSlots;
                for (int i = 0, admitted = 0; slots != null && i < slots.length; i++) {
                    if (slots[i] == null) {
                        continue;
                    }
                    // attackable is reset for every actor each frame and set again only when the
                    // actor enters the render list. Actors with a negative row or column never
                    // enter.
                    slots[i].attackable = false; // 是否需要显示的标记
                    if (slots[i].row < 0 || slots[i].column < 0) {
                        continue;
                    }

                    boolean shown = true;

                    // flags[1] shows everyone. Otherwise a live other player, for whom isTeamMember is
                    // false, is shown only when our pkMode is 1 or 2 and theirs is 3. Dead players
                    // are always shown.
                    if (game.client.profile.options[1]) {
                        shown = true;
                    } else {
                        // 非队友的其他玩家
                        if (slots[i].kind == 1 && slots[i].code != game.player.code && !isTeamMember(slots[i].code)) {
                            Player other = (Player) slots[i];
                            if (other.isDead()) // 死亡状态下显示
                            {
                                shown = true;
                            } else {
                                switch (game.player.pkMode) {
                                    case 1:
                                    case 2:
                                        shown = other.pkMode == 3;
                                        break;
                                    case 3:
                                        shown = false;
                                        break;
                                    default:
                                        shown = false;
                                        break;
                                }
                            }
                        } else {
                            shown = true;
                        }
                    }
                    if (!shown) // 不显示的玩家，不进入渲染列表
                    {
                        // A hidden actor cannot stay the target, so the target and its lock are
                        // dropped.
                        if (slots[i] == actor) // 该对象被记录为当前攻击目标，退出攻击
                        {
                            actor = null;
                            targetLocked = false;
                        }
                        continue;
                    }

                    // 队友，自己，非等待状态的非NPC，视野中的对象 记录为需要渲染的对象
                    if (slots[i].code == game.player.code
                            || slots[i].kind != 2 && slots[i].state == 1
                            || slots[i].pixelX + offsetX > -10
                            && slots[i].pixelX + offsetX < GameControl.screenWidth() + 10
                            && slots[i].pixelY + offsetY > 0
                            && slots[i].pixelY + offsetY < GameControl.screenHeight() + slots[i].size
                            ) {
                        // 移动中的当前目标，清除攻击
                        if (slots[i].moving && slots[i] == actor && slots[i] != game.player) {
                            // A target that starts moving is dropped, along with queued
                            // auto-attack moves and auto movement. The player itself is exempt.
                            actor = null;
                            targetLocked = false;
                            if (autoAttacking) {
                                clearMoves();
                            }
                            if (autoMoving) {
                                autoMoving = false;
                            }
                        }
                        // ================ 非队友的玩家，若超出渲染上限，不进入渲染列表
                        if (slots[i].kind == 1) {
                            // 验证当前玩家是不是在组队列表里
                            slots[i].visible = isTeamMember(slots[i].code);
                            // admitted counts the players let in, so limit + 1 of them pass. Self, the
                            // target and actors with visible set always pass. The notice shows
                            // once, only when the limit is under 10.
                            if (admitted > actorDisplayLimit && slots[i] != game.player && slots[i] != actor && !slots[i].visible) {
                                if (!limitNoticeShown && actorDisplayLimit < 10) {
                                    this.game.dialog.show("M\u1eb9o", "V\u00ec s\u1ed1 l\u01b0\u1ee3ng ng\u01b0\u1eddi ch\u01a1i tr\u00ean b\u1ea3n \u0111\u1ed3 hi\u1ec7n t\u1ea1i d\u1eabn \u0111\u1ebfn v\u1ebd t\u1eeb t\u1eeb, h\u1ec7 th\u1ed1ng m\u00e0n h\u00ecnh ng\u1eabu nhi\u00ean s\u1ebd l\u00e0 m\u1ed9t ph\u1ea7n c\u1ee7a c\u00e1c c\u1ea7u th\u1ee7.", (byte) 11);
                                    limitNoticeShown = true;
                                }
                                continue;
                            } else {
                                admitted++;
                            }
                        }

                        // Reached by self, non-NPC actors in state 1, or actors on screen (10 px
                        // side margin, own height below) that passed the checks above.
                        slots[i].attackable = true;

                        // 记录为该渲染对象
                        visibleActors[this.visibleActorCount++] = slots[i];

                        // 将该对象的z轴范围，设为可渲染
                        slots[i].pixelZ = (short) (slots[i].pixelY + offsetY + 100);

                        // pixelZ uses the same +100 offset as depthRows. Out of range, the actor's
                        // depth row is not marked and, if it has a sprite, the sprite is reset and
                        // its state set to 0.
                        if (slots[i].pixelZ < 0 ||
                                slots[i].pixelZ >= depthRows.length) {
                            System.out.println("\n\n\n\nFuck\n\n\n:" + slots[i].pixelZ + "/" + depthRows.length);
                            if (slots[i].sprite != null) {
                                slots[i].sprite.release();
                                slots[i].refreshSprite();
                                slots[i].state = 0;
                            }
                        } else {
                            depthRows[slots[i].pixelZ] = true;
                        }

                        // ================ 确保NPC载入了动作
                        if (slots[i].kind == 2
                                && slots[i].sprite == null
                                && !((Npc) slots[i]).spriteRequested) {
                            // Sent once per NPC without a sprite. spriteRequested blocks repeats.
                            Packet packet = PacketFactory.create(10102);
                            packet.writeShort(((Npc) slots[i]).code);
                            this.game.client.send(packet);
                            ((Npc) slots[i]).spriteRequested = true;
                        }
                    } else if (slots[i] == actor && !autoAttacking) // 若不能渲染，但它是当前的目标
                    {
                        // An off-screen target is dropped unless locked, and never during auto
                        // attack. For non-kind-3 targets a confirm dialog with choice 10 is also
                        // dismissed.
                        if (slots[i].kind != 3) {
                            if (!targetLocked) {
                                actor = null;
                                if (this.game.choiceMenu.isActive()) {
                                    byte choice = game.choiceMenu.getType();
                                    if (choice == 10) {
                                        this.game.choiceMenu.close();
                                    }
                                }
                            }
                        } else {
                            if (!targetLocked) {
                                actor = null;
                            }
                        }
                    }
                }

                if (actor == null && game.player.state == 0 && !autoBattling) {
                    findTarget(0);
                }

                // ================ 走到交互对象附近后发送请求
                if (challengeRunning) {
                    // The request goes only when within requiredDistance and challengeDuration has
                    // passed since challengeStartTime. Out of range or with no target, the follow is
                    // cancelled, not retried. Kind 3 sends the code, others its absolute value as
                    // a short.
                    if (challengeTarget != null && distanceBetween(game.player, challengeTarget) <= requiredDistance) {
                        if (time - challengeStartTime >= challengeDuration) {
                            Packet request;
                            if (challengeTarget.kind == 3) {
                                request = PacketFactory.create(10506);
                                request.writeShort(challengeTarget.code);
                                this.game.client.send(request);
                            } else {
                                request = PacketFactory.create(10489);
                                request.writeShort((short) Math.abs(challengeTarget.code));
                                this.game.client.send(request);
                            }
                            challengeTarget = null;
                            challengeRunning = false;
                            targetLocked = false;
                        }
                    } else {
                        challengeTarget = null;
                        challengeRunning = false;
                        targetLocked = false;
                    }
                }

                // ========== 定期发送角色位置
                if (GameControl.frameTick % 600 == 0) {
                    // Position is resent every 600 frames.
                    sendPlayerInfo();
                }

                // ================ 自动战斗
                if (!GameControl.waiting && !challengeRunning && System.currentTimeMillis() >= nextSearchTime
                        && (autoBattling && corpse == null)) {
                    // Auto battle stops once autoBattleEndTime passes. Otherwise, every 10 frames
                    // when idle and 2 s after lastKillTime, only kind 3 monsters not of type 2
                    // are kept as targets. Skills rotate through autoSkills, wrapping to 0.
                    if (System.currentTimeMillis() >= autoBattleEndTime) {
                        stopAutoBattle();
                        this.game.dialog.show("M\u1eb9o", "T\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u \u0111\u00e3 k\u1ebft th\u00fac", (byte) 11);
                    } else if (!autoAttacking && stepQueue.size() <= 0 && game.player.state == 0 && GameControl.frameTick % 10 == 0
                            && System.currentTimeMillis() - lastKillTime > 2000L) {
                        if (actor == game.player) {
                            actor = null;
                        }
                        if (actor != null) {
                            if (actor.kind != 3) {
                                actor = null;
                            } else if (((Creature) actor).category == 2) {
                                actor = null;
                            }
                        }
                        if (targetLocked && actor != null) {
                            useSkillOn(actor, autoSkills[autoSkillIndex++]);
                            if (autoSkillIndex >= autoSkills.length) {
                                autoSkillIndex = 0;
                            }
                        } else {
                            findTarget(3);
                            if (actor == null || actor == game.player || actor.kind == 3 && ((Creature) actor).category == 2) {
                                System.out.println("-----\u968f\u673a\u9009\u6ca1\u627e\u5230\u602a-----");
                                actor = null;
                                // With no target found, the server is asked and waiting
                                // blocks this block until it clears or the 60 s timeout does.
                                GameControl.waiting = true;
                                Packet request = PacketFactory.create(10508);
                                this.game.client.send(request);
                            }
                            if (actor != null && actor.kind == 3) {
                                if (((Creature) actor).category != 2) {
                                    useSkillOn(actor, autoSkills[autoSkillIndex++]);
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
                if (!autoFollow || followRequested || GameControl.waiting || stepQueue.size() > 0 || waypointQueue.size() > 0
                        || GameControl.frameTick % 10 != 0) {
                    // Runs only in hang-up mode every 10 frames, with nothing queued and no
                    // pending response.
                    return;
                }
                Actor questTarget = (Actor) game.map.actorMap.get(String.valueOf(followTarget));
                boolean found = false;
                if (questTarget != null) {
                    if (distanceBetween(questTarget, game.player) > 3) {
                        found = requestPath(questTarget.row, questTarget.column, blockingCells);
                        attackOnArrival = false;
                    } else {
                        found = true;
                    }
                }
                // The target id is looked up as a string key. If it is missing or no path is
                // found, the server is asked and the quest pauses.
                if (!found) {
                    Packet request = PacketFactory.create(10491);
                    request.writeShort(followTarget);
                    game.client.send(request);
                    GameControl.waiting = true;
                    followRequested = true;
                }
            }
        }
    }

    public final void sendPlayerInfo() {
        Packet packet = PacketFactory.create(11006);
        packet.writeByte(game.player.row);
        packet.writeByte(game.player.column);
        packet.writeByte(game.player.direction);
        game.client.send(packet);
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
     * Actors draw in list order. When corpse is set the player is skipped here and drawn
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
                && game.map.decoIndex != null) {
            for (int i = 0; visibleActors != null && i < visibleActorCount && i < visibleActors.length; i++) {
                if (corpse == null || visibleActors[i] != game.player) {
                    drawActor(visibleActors[i], offsetX, offsetY, null);
                }
            }

            if (damageTexts.size() > 0) {
                damageTexts.removeAllElements();
            }

            // =========== 移动精灵的绘制，播放完毕的移除
            if (skillEffects.size() > 0) {
                // A mover whose draw returns true is removed, and i-- keeps the next one from
                // being skipped.
                for (int i = 0; i < skillEffects.size(); i++) {
                    SpriteMover mover = (SpriteMover) skillEffects.elementAt(i);
                    if (mover.draw(offsetX, offsetY, effectImages, null)) {
                        skillEffects.removeElementAt(i);
                        i--;
                    }
                }
            }

            if (floatingIcons.size() > 0) {
                floatingIcons.removeAllElements();
            }

        } else // 无地图数据的情况，只刷新角色图案
        {
            // Without tiles only the player is drawn, with the same +100 depth offset.
            game.player.pixelZ = (short) (game.player.pixelY + offsetY + 100);
            drawActor(game.player, offsetX, offsetY, null);
        }

        // ========= 有覆盖对象时，自己最后画
        if (corpse != null || game.player.pkMode == 1 && game.player.moving) {
            if (corpse != null) {
                drawActor(game.player, offsetX, offsetY, null);
            }
        }

        // bubbleTick advances once per render and stops at 7.
        if (bannerText != null && bubbleTick < 7) {
            bubbleTick++;
        }
    }

    /**
     * Paints back to front: map, depth-sorted decorations and actors, particles, effects, fog,
     * progress bar, ghost border, bubble, battle HUD, dialogs, then the state 30 overlay. Nothing
     * is drawn while game.map is null. On touch screens popupAreas must already hold at least four
     * rows.
     */
    public final void draw(Graphics g) {
        if (game.map == null) {
            return;
        }
        if (isInBattleState()) {
            game.map.paintMap(offsetX, offsetY, doorImage, g);
        }
        // Without depth flags or a deco index only the hero is drawn, in the else branch below.
        if (depthRows != null && game.map.decoIndex != null) {
            boolean anyActorDrawn = false;
            for (int depthZ = 0; depthZ < depthRows.length; depthZ++) {
                if (depthRows[depthZ]) {
                    // A layer is drawn once and its flag cleared, so it is only drawn again after
                    // something sets the flag again.
                    depthRows[depthZ] = false;
                    for (int k = 0; isInBattleState() && decorations != null && k < visibleTileCount
                            && k < decorations.length; k++) {
                        // decorations rows are {x, y, image index, depth - 100}, so a stored 30
                        // matches layer 130. Actors compare pixelZ directly.
                        if (decorations[k][3] + 100 == depthZ && game.map.decoImages[decorations[k][2]] != null) {
                            g.drawImage(game.map.decoImages[decorations[k][2]], decorations[k][0] + offsetX,
                                    decorations[k][1] + offsetY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    for (int j = 0; visibleActors != null && j < visibleActorCount && j < visibleActors.length; j++) {
                        if (visibleActors[j].pixelZ == depthZ) {
                            // This is set when any actor matches a flagged layer, not just the
                            // hero. Once it is set, the fallback hero draw below is skipped.
                            anyActorDrawn = true;
                            // While corpse is set the hero is held back here, because it is drawn
                            // after the ghost border further down.
                            if (corpse == null || visibleActors[j] != game.player) {
                                drawActor(visibleActors[j], offsetX, offsetY, g);
                            }
                        }
                    }
                }
            }
            // Marker above the hero
            if (corpse == null) {
                if (game.player.flying || game.player.riding && game.player.gender == 0) {
                    // baseY is a field, so this 15 px lift is applied to the stored value.
                    baseY -= 15;
                }
                // Centres the marker on baseX: x = baseX - width / 2.
                Painter.drawRegion(baseX - (Layout.iconFrames[markerFrame][2] >> 1), baseY, ImageCache.littleStar,
                        Layout.iconFrames[markerFrame][0], Layout.iconFrames[markerFrame][1], Layout.iconFrames[markerFrame][2],
                        Layout.iconFrames[markerFrame][3], g);
                if (GameControl.touchScreen) {
                    // popupAreas[2] is the marker's hit rectangle.
                    popupAreas[2][0] = baseX - (Layout.iconFrames[markerFrame][2] >> 1);
                    popupAreas[2][1] = baseY;
                    popupAreas[2][2] = Layout.iconFrames[markerFrame][2];
                    popupAreas[2][3] = Layout.iconFrames[markerFrame][3];
                }
            }
            // Hero was not found in any depth layer, draw it anyway
            if (!anyActorDrawn) {
                // pixelZ is screen y plus 100. For example, pixelY 50 with offsetY -20 gives 130.
                // The fog and the bubble subtract the 100 again.
                game.player.pixelZ = (short) (game.player.pixelY + offsetY + 100);
                drawActor(game.player, offsetX, offsetY, g);
            }
            if (damageTexts.size() > 0) {
                // paint returns true when the particle is done. The index steps back after a
                // removal so the element that slides down is not skipped.
                for (int pi = 0; pi < damageTexts.size(); pi++) {
                    DamageText text = (DamageText) damageTexts.elementAt(pi);
                    if (text.paint(offsetX, offsetY, g)) {
                        damageTexts.removeElementAt(pi);
                        pi--;
                    }
                }
            }
            if (skillEffects.size() > 0) {
                for (int ei = 0; ei < skillEffects.size(); ei++) {
                    SpriteMover eff = (SpriteMover) skillEffects.elementAt(ei);
                    if (eff.draw(offsetX, offsetY, effectImages, g)) {
                        skillEffects.removeElementAt(ei);
                        ei--;
                    }
                }
            }
            // Floating skill icons: {x, y, icon sheet, frame x, remaining frames}
            if (floatingIcons.size() > 0) {
                for (int ni = 0; ni < floatingIcons.size(); ni++) {
                    short[] icon = (short[]) floatingIcons.elementAt(ni);
                    Painter.drawRegion(icon[0] + offsetX, icon[1] + offsetY, ImageCache.skillIcons[icon[2]], icon[3], 0, 16,
                            16, g);
                    // The count is tested before it is decremented, so an entry holding 3 is drawn
                    // on 4 frames.
                    if (icon[4]-- <= 0) {
                        floatingIcons.removeElementAt(ni);
                        ni--;
                    }
                }
            }
        } else {
            game.player.pixelZ = (short) (game.player.pixelY + offsetY + 100);
            drawActor(game.player, offsetX, offsetY, g);
        }

        // Fog effect
        long time = System.currentTimeMillis();
        // fogIndex 0 or 1 picks an image; 2 and above draw no fog. The fog is also hidden while
        // corpse is set or the map does not scroll.
        if (game.map.scrollEnabled && fogIndex < 2 && corpse == null) {
            // Loaded once. Changing fogIndex later keeps the old image until fogImage is set back
            // to null.
            if (fogImage == null) {
                fogImage = ImageCache.loadImage(fogIndex == 0 ? "/image/fog.png" : "/image/fog2.png");
            }
            // Places the fog image around the hero. With fogIndex 0 and the hero at screen x 120,
            // fogX = 120 - 56 = 64.
            int fogX = game.player.pixelX + offsetX - fogOffsets[fogIndex][0];
            int fogY = game.player.pixelZ - 100 - fogOffsets[fogIndex][1];
            g.drawImage(fogImage, fogX, fogY, Graphics.TOP | Graphics.LEFT);
            // The four black rectangles cover everything outside the fog image, so only the area
            // around the hero stays visible.
            g.setColor(0);
            // Top
            g.fillRect(0, 0, GameControl.screenWidth(), fogY);
            // Bottom
            g.fillRect(0, fogY + fogImage.getHeight(), GameControl.screenWidth(),
                    GameControl.screenHeight() - (fogY + fogImage.getHeight()));
            // Left
            g.fillRect(0, fogY, fogX, fogImage.getHeight());
            // Right
            g.fillRect(fogX + fogImage.getWidth(), fogY, GameControl.screenWidth() - (fogX + fogImage.getWidth()),
                    fogImage.getHeight());
        }

        if (challengeRunning) {
            // The bar starts at 1/8 of the screen width and spans 3/4 of it, so a 240 px screen
            // gives x 30 and width 180. It shows the time since challengeStartTime against
            // challengeDuration.
            Painter.drawProgressBar(GameControl.screenWidth() >> 3, GameControl.screenHeight() >> 1,
                    GameControl.screenWidth() - (GameControl.screenWidth() >> 2), (int) (time - challengeStartTime),
                    challengeDuration, g);
        }

        paintProgress(g);

        // The tiled border covers the whole screen while corpse is set or the hero is a ghost in
        // state 1.
        if (corpse != null || game.player.state == 1 && game.player.ghost) {
            // The tile counts are computed once, by ceiling division. borderRows counts rows
            // from the height and borderColumns counts columns from the width. A 320 px height with
            // 48 px tiles gives 6 rows plus a partial one, so 7.
            if (borderRows == 0) {
                borderRows = GameControl.screenHeight() / borderImage.getHeight();
                if (GameControl.screenHeight() % borderImage.getHeight() > 0) {
                    borderRows++;
                }
                borderColumns = GameControl.screenWidth() / borderImage.getWidth();
                if (GameControl.screenWidth() % borderImage.getWidth() > 0) {
                    borderColumns++;
                }
            }
            for (int borderRow = 0; borderRow < borderRows; borderRow++) {
                for (int borderColumn = 0; borderColumn < borderColumns; borderColumn++) {
                    g.drawImage(borderImage, borderColumn * borderImage.getWidth(), borderRow * borderImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
            if (corpse != null) {
                // The hero is drawn on top of the border so it stays visible while corpse is set.
                drawActor(game.player, offsetX, offsetY, g);
            }
        }

        if (bannerText != null && bubbleTick < bannerDuration) {
            // The text rises 2 px per tick and stops 8 px up from tick 4 on. It shows for
            // bannerDuration frames.
            Painter.drawOutlinedString(bannerText, GameControl.screenWidth() >> 1,
                    game.player.pixelZ - 100 - game.player.size - 30 - Math.min(bubbleTick << 1, 8), 16777215,
                    16711680, Graphics.TOP | Graphics.HCENTER, g);
            bubbleTick++;
        }

        if (isInBattleState()) {
            int btlThemeX = GameControl.largeScreen ? 3 : 0;
            g.drawImage(statusPanelImage, btlThemeX, 0, Graphics.TOP | Graphics.LEFT);
            int pingQuality;
            // Convert ping to signal bar count
            if (game.ping < 1000) {
                // Ping under 1000 gives 5 bars, 1000 to 1999 gives 3, and anything higher gives 1.
                pingQuality = 5;
            } else if (game.ping >= 1000 && game.ping < 2000) {
                pingQuality = 3;
            } else {
                pingQuality = 1;
            }
            g.setColor(16777215);
            for (int i = 0; i < pingQuality; i++) {
                // Bars sit 2 px apart. Bar i reaches up min(3, i) px from y 29, so the first bar
                // is a single pixel.
                g.drawLine(btlThemeX + 42 + (i << 1), 29 - Math.min(3, i), btlThemeX + 42 + (i << 1), 29);
            }

            long nowMs = System.currentTimeMillis();
            if (game.map.isDungeonMap() || game.map.isInstanceMap() || game.map.isCityWarMap()
                    || game.map.isSpecialZone()) {
                // Each map kind counts down to its own deadline field. Dividing by 1000 truncates
                // to whole seconds.
                long timeLeftSec = 0L;
                if (game.map.isDungeonMap()) {
                    timeLeftSec = (cooldown - nowMs) / 1000L;
                } else if (game.map.isInstanceMap()) {
                    timeLeftSec = (instanceCooldown - nowMs) / 1000L;
                } else if (game.map.isCityWarMap()) {
                    timeLeftSec = (cityWarEndTime - nowMs) / 1000L;
                } else if (game.map.isSpecialZone()) {
                    timeLeftSec = (cooldownEnd - nowMs) / 1000L;
                }
                short hours = 0;
                short minutes;
                if (!game.map.isDungeonMap() && !game.map.isCityWarMap() && !game.map.isSpecialZone()) {
                    if (game.map.isInstanceMap()) {
                        // Hours and minutes, rounded up; the last minute blinks
                        if (timeLeftSec > 0L) {
                            // For 3725 s: 1 hour, remainder 125 s, and 125 / 60 + 1 = 3 minutes,
                            // shown as 1:03. At zero or below, 0:01 is shown.
                            hours = (short) (timeLeftSec / 3600L);
                            long remainder = timeLeftSec % 3600L;
                            minutes = (short) (remainder / 60L + 1L);
                        } else {
                            minutes = 1;
                        }
                        // In the last minute the time is drawn on 4 of every 8 frames.
                        if (hours > 0 || minutes > 1 || GameControl.frameTick % 8 > 3) {
                            drawTime(hours, minutes, btlThemeX + statusPanelImage.getWidth() - (Layout.digitWidth << 1),
                                    0 + statusPanelImage.getHeight(), g, true);
                        }
                    }
                } else if (timeLeftSec > 0L) {
                    // Minutes and seconds
                    hours = (short) (timeLeftSec / 60L);
                    // Here hours carries minutes and minutes carries seconds: 125 s shows as 2:05.
                    // Nothing is drawn once the time runs out.
                    minutes = (short) (timeLeftSec % 60L);
                    drawTime(hours, minutes, btlThemeX + statusPanelImage.getWidth() - (Layout.digitWidth << 1),
                            0 + statusPanelImage.getHeight(), g, true);
                }
            }

            // Gender 0 uses cached image 2 and any other gender uses image 1.
            Painter.drawRegion(btlThemeX + 6, 3, ImageCache.cachedImages[game.player.gender == 0 ? 2 : 1],
                    Layout.headFrames[game.player.gender][0], Layout.headFrames[game.player.gender][1],
                    Layout.headFrames[game.player.gender][2], Layout.headFrames[game.player.gender][3], g);
            // The first equipment part's image id indexes both cachedImages and frameData. Each
            // frameData row is {dx, dy, srcX, srcY, w, h}. The layer is skipped while that image
            // is not cached.
            if (game.player.baseAnimations[0][0] != null) {
                short skin = game.player.baseAnimations[0][0].getFrame(0).getImageId();
                Image body;
                if ((body = ImageCache.cachedImages[skin]) != null) {
                    short[] skinPos = ImageCache.frameData[skin];
                    Painter.drawRegion(btlThemeX + 6 + skinPos[0], 3 + skinPos[1], body, skinPos[2], skinPos[3],
                            skinPos[4], skinPos[5], g);
                }
            }
            // The rank icon uses iconFrames[2 + rank], while the hero marker above uses
            // iconFrames[markerFrame].
            int rankFrame = 2 + game.player.rank;
            Painter.drawRegion(btlThemeX + statusPanelImage.getWidth(), 2, ImageCache.littleStar,
                    Layout.iconFrames[rankFrame][0], Layout.iconFrames[rankFrame][1], Layout.iconFrames[rankFrame][2],
                    Layout.iconFrames[rankFrame][3], g);

            // The bars are at most 37 px. HP 50 of 120 gives 37 * 50 / 120 = 15 px. maxHp and
            // maxMp must be non-zero or the division throws.
            int playerHP = Math.min(37 * game.player.hp / game.player.maxHp, 37);
            g.setColor(15930880);
            g.fillRect(btlThemeX + 34, 7, playerHP, 2);
            g.setColor(7282945);
            g.fillRect(btlThemeX + 34, 9, playerHP, 1);
            int playerMP = Math.min(37 * game.player.mp / game.player.maxMp, 37);
            g.setColor(62435);
            g.fillRect(btlThemeX + 36, 13, playerMP, 2);
            g.setColor(224173);
            g.fillRect(btlThemeX + 36, 15, playerMP, 1);
            Painter.drawNumber(game.player.level, btlThemeX + 24, 23, levelDigits, 0, g, Graphics.TOP | Graphics.HCENTER);

            if (game.map.isCityWarMap()) {
                int digitWidth;
                int bossX;
                int bossY;
                if (GameControl.largeScreen) {
                    digitWidth = 8;
                    bossX = GameControl.screenWidth() - 36 - 54 - 32;
                    bossY = 0;
                } else {
                    digitWidth = 6;
                    bossX = GameControl.screenWidth() >> 1;
                    bossY = 36;
                }
                // The TOP | RIGHT anchor ends the score at bossX. The glyph at slot 10 of the strip
                // follows it, then 400 is drawn left-anchored one glyph width further right.
                Painter.drawNumber(ownScore, bossX, bossY, ImageCache.digits, digitWidth, g, Graphics.TOP | Graphics.RIGHT);
                // When ownScoreOnly is true only the own score is shown.
                if (!ownScoreOnly) {
                    Painter.drawRegion(bossX, bossY, ImageCache.digits, digitWidth * 10, 0, digitWidth,
                            ImageCache.digits.getHeight(), g);
                    Painter.drawNumber(400, bossX + digitWidth, bossY, ImageCache.digits, digitWidth, g, Graphics.TOP | Graphics.LEFT);
                    int secondY = bossY + (ImageCache.digits.getHeight() + 2);
                    Painter.drawNumber(rivalScore, bossX, secondY, ImageCache.lossDigits, digitWidth, g, Graphics.TOP | Graphics.RIGHT);
                    Painter.drawRegion(bossX, secondY, ImageCache.digits, digitWidth * 10, 0, digitWidth,
                            ImageCache.digits.getHeight(), g);
                    Painter.drawNumber(400, bossX + digitWidth, secondY, ImageCache.lossDigits, digitWidth, g, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Buff icons, three per row
            int buffX = GameControl.screenWidth() - 34 - 54;
            int drawn = 0;
            for (int i = 0; i < 6; i++) {
                if (buffIcons[i] != null) {
                    drawBuffIcon(buffIcons[i], buffX + drawn % 3 * 18, 0 + drawn / 3 * 18, g);
                    if (buffIcons[i].expired) {
                        buffIcons[i] = null;
                    }
                    drawn++;
                }
            }

            boolean recordAreas = false;
            // touchAreas is allocated on the first battle frame on a touch screen, and recordAreas is
            // true only on that frame. Hit rectangles therefore record the first frame's layout.
            // Index 0 is the bottom-left button, 1 to 9 the skill slots, 10 the menu and 11 the
            // panel.
            if (touchAreas == null && GameControl.touchScreen) {
                touchAreas = new int[12][4];
                recordAreas = true;
            }

            // Minimap
            int minimapX = GameControl.screenWidth() - 34;
            if (game.client.profile.options[2]) {
                // The clip keeps the background tiles inside the 34 px square. It is reset to the
                // full screen before the dots are drawn.
                g.setClip(minimapX, 0, 34, 34);
                // Tile counts are computed once, by ceiling division.
                if (mapTilesY == 0) {
                    mapTilesY = 34 / chatBackImage.getHeight();
                    if (34 % chatBackImage.getHeight() > 0) {
                        mapTilesY++;
                    }
                    mapTilesX = 34 / chatBackImage.getWidth();
                    if (34 % chatBackImage.getWidth() > 0) {
                        mapTilesX++;
                    }
                }
                for (int x = 0; x < mapTilesY; x++) {
                    for (int y = 0; y < mapTilesX; y++) {
                        g.drawImage(chatBackImage, minimapX + y * chatBackImage.getWidth(),
                                0 + x * chatBackImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
                if (game.map != null && game.map.portals != null && game.map.actorSlots != null
                        && game.map.actorMap != null) {
                    int len = game.map.portals.length;
                    for (int p = 0; p < len; p++) {
                        byte row = game.map.portals[p].row;
                        byte col = game.map.portals[p].col;
                        // Rows scale onto the vertical axis and columns onto the horizontal one.
                        // Row 20 of 40 lands 17 px down.
                        int dotY = row * 34 / game.map.rowCount;
                        int dotX = col * 34 / game.map.colCount;
                        g.setColor(15931136);
                        g.fillRect(minimapX + minimapOffset(dotX, 1), 0 + minimapOffset(dotY, 1), 2, 2);
                    }
                    // Built on the first draw and reused while mapNpcs is non-null. markedNpc ends up
                    // as the last kind 2 slot with template 121, 203 or 92.
                    if (mapNpcs == null) {
                        Vector npcs = new Vector();
                        for (int i = 0; i < game.map.actorSlots.length; i++) {
                            if (game.map.actorSlots[i] != null && game.map.actorSlots[i].kind == 2) {
                                npcs.addElement(game.map.actorSlots[i]);
                            }
                        }
                        mapNpcs = new Npc[npcs.size()];
                        for (int i = 0; i < mapNpcs.length; i++) {
                            mapNpcs[i] = (Npc) npcs.elementAt(i);
                            if (mapNpcs[i].templateId == 121 || mapNpcs[i].templateId == 203
                                    || mapNpcs[i].templateId == 92) {
                                markedNpc = mapNpcs[i];
                            }
                        }
                    }
                    for (int p = 0; p < mapNpcs.length; p++) {
                        // Only slots with missionKind 0 or above get a marker. The 5 px frame is
                        // chosen by missionKind * 5.
                        if (mapNpcs[p].missionKind >= 0) {
                            byte row = mapNpcs[p].row;
                            byte col = mapNpcs[p].column;
                            int dotY = row * 34 / game.map.rowCount;
                            Painter.drawRegion(minimapX + minimapOffset(col * 34 / game.map.colCount, 2),
                                    0 + minimapOffset(dotY, 3), ImageCache.mapPoint, mapNpcs[p].missionKind * 5, 0, 5, 7,
                                    g);
                        }
                    }
                    if (corpseKey == null) {
                        // The key is built once from the hero id and is used only while corpse is
                        // set.
                        corpseKey = "-" + game.player.code;
                    }
                    Actor player;
                    if (corpse != null && (player = (Player) game.map.actorMap.get(corpseKey)) != null) {
                        byte row = player.row;
                        byte col = player.column;
                        int dotY = row * 34 / game.map.rowCount;
                        Painter.drawRegion(minimapX + minimapOffset(col * 34 / game.map.colCount, 2),
                                0 + minimapOffset(dotY, 3), ImageCache.mapPoint, 15, 0, 5, 7, g);
                    }
                    if (game.teamMembers != null && game.teamMembers.length != 0) {
                        for (int p = 0; p < game.teamMembers.length; p++) {
                            Actor other;
                            // actorMap keys for other players are their ids in decimal. The hero's
                            // own id and players not in the map are skipped.
                            if (game.teamMembers[p] != null && game.teamMembers[p].id != game.player.code
                                    && (other = (Player) game.map.actorMap.get(String.valueOf(game.teamMembers[p].id)))
                                    != null) {
                                byte row = other.row;
                                byte col = other.column;
                                int dotY = row * 34 / game.map.rowCount;
                                int dotX = col * 34 / game.map.colCount;
                                g.setColor(1751808);
                                g.fillRect(minimapX + minimapOffset(dotX, 1), 0 + minimapOffset(dotY, 1), 2, 2);
                            }
                        }
                    }
                    byte heroRow = game.player.row;
                    byte heroCol = game.player.column;
                    int heroDotY = heroRow * 34 / game.map.rowCount;
                    int heroDotX = heroCol * 34 / game.map.colCount;
                    // The hero dot is drawn after the other players so it stays on top. Only the
                    // markedNpc dot is drawn over it.
                    g.setColor(16777215);
                    g.fillRect(minimapX + minimapOffset(heroDotX, 1), 0 + minimapOffset(heroDotY, 1), 2, 2);
                    if (markedNpc != null) {
                        byte row = markedNpc.row;
                        byte col = markedNpc.column;
                        int dotY = row * 34 / game.map.rowCount;
                        int dotX = col * 34 / game.map.colCount;
                        g.setColor(5093119);
                        g.fillRect(minimapX + minimapOffset(dotX, 1), 0 + minimapOffset(dotY, 1), 2, 2);
                    }
                }
                Painter.drawOutlinedString(game.map.mapName,
                        GameControl.screenWidth() - Layout.font.stringWidth(game.map.mapName), 34, 32985, 16777215,
                        Graphics.TOP | Graphics.LEFT, g);
            }

            // Shows the hero's column and row in the clock layout, with the last argument false.
            drawTime(game.player.column, game.player.row, GameControl.screenWidth() - 45, 34 + Layout.lineHeight - 2, g,
                    false);

            if (touchChangeImage != null) {
                g.drawImage(touchChangeImage, GameControl.screenWidth() - touchChangeImage.getWidth(),
                        34 + Layout.lineHeight + ImageCache.smallDigits.getHeight(), Graphics.TOP | Graphics.LEFT);
                if (recordAreas) {
                    touchAreas[11][0] = GameControl.screenWidth() - touchChangeImage.getWidth();
                    touchAreas[11][1] = 34 + Layout.lineHeight + ImageCache.smallDigits.getHeight();
                    touchAreas[11][2] = touchChangeImage.getWidth();
                    touchAreas[11][3] = touchChangeImage.getHeight();
                }
            }

            drawTeamBars(1, !GameControl.largeScreen ? 34 : 40, 34, 21, g);

            int iconX = GameControl.screenWidth() - 16 - 2;
            int iconY = !GameControl.largeScreen ? 67 : 77;
            // Slots 6 to 8 stack down the right edge, 18 px apart. Empty slots take no space.
            for (int i = 6; i < 9; i++) {
                if (buffIcons[i] != null) {
                    drawBuffIcon(buffIcons[i], iconX, iconY, g);
                    if (buffIcons[i].expired) {
                        buffIcons[i] = null;
                    }
                    iconY += 18;
                }
            }

            iconX = GameControl.screenWidth() - 16 - 20;
            iconY = !GameControl.largeScreen ? 67 : 77;
            // This column sits 20 px left of the one above. Each icon is overlaid with the right
            // half of redItem.
            for (int i = 0; i < buffSlots.length; i++) {
                if (buffSlots[i] != null) {
                    g.drawImage(buffSlots[i].icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
                    Painter.drawRegion(iconX, iconY, ImageCache.redItem, ImageCache.redItem.getWidth() >> 1,
                            0, ImageCache.redItem.getWidth() >> 1, ImageCache.redItem.getHeight(), g);
                    if (buffSlots[i].expired) {
                        buffSlots[i] = null;
                    }
                    iconY += 18;
                }
            }

            // Chat area
            int chatWidth = GameControl.screenWidth();
            // The chat area is 2 font lines high, or 3 when wide. y is its top, and the strip
            // below it is filled black.
            int chatHeight = (!GameControl.largeScreen ? 2 : 3) * Layout.font.getHeight();
            int y = !GameControl.largeScreen ? GameControl.screenHeight() - 21 - chatHeight
                    : GameControl.screenHeight() - 32 - chatHeight;
            if (corpse != null && !game.map.isDungeonMap()) {
                // The hint is wrapped once and then reused.
                if (soulHintLines == null) {
                    if (GameControl.touchScreen) {
                        soulHintLines = Painter.wrapText("Click v\u00e0o g\u00f3c tr\u00ean b\u00ean ph\u1ea3i c\u1ee7a t\u00e2m h\u1ed3n d\u01b0\u1edbi bi\u1ec3u t\u01b0\u1ee3ng ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9",
                                chatWidth - 15, Layout.font);
                    } else {
                        soulHintLines = Painter.wrapText("Linh h\u1ed3n c\u1ee7a nh\u00e0 n\u01b0\u1edbc, b\u1ea5m ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9",
                                chatWidth - 15, Layout.font);
                    }
                }
                for (int i = 0; i < soulHintLines.length; i++) {
                    // Line i sits (2 - i) line heights above y.
                    Painter.drawOutlinedString(soulHintLines[i], chatWidth >> 1, y - Layout.lineHeight * (2 - i), 16711680,
                            16777215, Graphics.TOP | Graphics.HCENTER, g);
                }
            }

            g.setColor(0);
            g.fillRect(0, y + chatHeight, GameControl.screenWidth(), GameControl.screenHeight() - y - chatHeight);

            if (messageLines != null) {
                g.setClip(0, y, chatWidth, chatHeight);
                if (chatTilesY == 0) {
                    chatTilesY = chatHeight / chatBackImage.getHeight();
                    if (chatHeight % chatBackImage.getHeight() > 0) {
                        chatTilesY++;
                    }
                    chatTilesX = chatWidth / chatBackImage.getWidth();
                    if (chatWidth % chatBackImage.getWidth() > 0) {
                        chatTilesX++;
                    }
                }
                for (int cx = 0; cx < chatTilesY; cx++) {
                    for (int cy = 0; cy < chatTilesX; cy++) {
                        g.drawImage(chatBackImage, 0 + cy * chatBackImage.getWidth(),
                                y + cx * chatBackImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
                if (messageLines[0] != null) {
                    g.setColor(messageColors[0]);
                    ChatPanel.drawMessageText(messageLines[0], 3, y, messageColors[0], g);
                }
                if (messageLines[1] != null) {
                    // The colour is set unless char 936 occurs past index 0 and char 1071 is
                    // absent. drawMessageText receives the colour either way.
                    if (messageLines[1].text.indexOf(1071) >= 0 || messageLines[1].text.indexOf(936) <= 0) {
                        g.setColor(messageColors[1]);
                    }
                    ChatPanel.drawMessageText(messageLines[1], 3, y + Layout.font.getHeight(), messageColors[1], g);
                }
            }

            if (GameControl.largeScreen) {
                if (messageLines != null && messageLines[2] != null) {
                    if (messageLines[2].text.indexOf(1071) >= 0 || messageLines[2].text.indexOf(936) <= 0) {
                        g.setColor(messageColors[2]);
                    }
                    ChatPanel.drawMessageText(messageLines[2], 3, y + (Layout.font.getHeight() << 1), messageColors[2],
                            g);
                }
                Painter.drawFrame(0, GameControl.screenHeight() - 28, 32, 28, ImageCache.bottomBar, 0, 0,
                        ImageCache.bottomBar.getWidth(), ImageCache.bottomBar.getHeight(), g);
                if (recordAreas) {
                    touchAreas[0][0] = 0;
                    touchAreas[0][1] = GameControl.screenHeight() - 28;
                    touchAreas[0][2] = 32;
                    touchAreas[0][3] = 28;
                }
                Painter.drawFrame(31, GameControl.screenHeight() - 28, 178, 28, ImageCache.bottomBar, 0, 0,
                        ImageCache.bottomBar.getWidth(), ImageCache.bottomBar.getHeight(), g);
                Painter.drawFrame(GameControl.screenWidth() - 32, GameControl.screenHeight() - 28, 32, 28,
                        ImageCache.bottomBar, 0, 0, ImageCache.bottomBar.getWidth(),
                        ImageCache.bottomBar.getHeight(), g);
            }

            // Experience bar
            int expWidth = Math.min((int) ((long) (GameControl.screenWidth() * game.player.exp) / game.player.maxExp),
                    GameControl.screenWidth() - 2);
            g.setColor(11207915);
            g.drawLine(0, y + chatHeight + 1, expWidth, y + chatHeight + 1);
            g.drawLine(0, y + chatHeight + 3, expWidth, y + chatHeight + 3);
            g.setColor(13339135);
            g.drawLine(0, y + chatHeight + 2, expWidth, y + chatHeight + 2);
            g.setColor(7631988);
            // Tick marks divide the bar into tenths, with a closing mark on the last column.
            int tickStep = GameControl.screenWidth() / 10;
            for (int tick = 1; tick <= 9; tick++) {
                g.drawLine(tickStep * tick, y + chatHeight, tickStep * tick, y + chatHeight + 5);
            }
            g.drawLine(GameControl.screenWidth() - 1, y + chatHeight, GameControl.screenWidth() - 1, y + chatHeight + 5);

            // Skill bar
            int slotX = !GameControl.largeScreen ? 0 : 8;
            if (GameControl.largeScreen) {
                Painter.drawRegion(4, GameControl.screenHeight() - 22, touchMenuImage, 0, 0,
                        touchMenuImage.getWidth() >> 1, touchMenuImage.getHeight(), g);
                slotX += 32;
            } else {
                g.drawImage(touchMenuImage, 0, GameControl.screenHeight() - touchMenuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                if (recordAreas) {
                    touchAreas[0][0] = 0;
                    touchAreas[0][1] = GameControl.screenHeight() - touchMenuImage.getHeight();
                    touchAreas[0][2] = 16;
                    touchAreas[0][3] = 16;
                }
                slotX += touchMenuImage.getWidth();
            }
            int slotY = !GameControl.largeScreen ? GameControl.screenHeight() - 16 : GameControl.screenHeight() - 22;
            for (int slot = 0; slot < 9; slot++) {
                // Slots past the active bar's length use the emptyImage frame at x 80. An id of 0
                // draws a blank slot.
                if (slot < game.shortcutIds[game.activeBar].length) {
                    if (game.shortcutIds[game.activeBar][slot] != 0) {
                        drawCell(game.activeBar, slot, slotX, slotY, g);
                    } else {
                        g.drawImage(ImageCache.skillBlank, slotX, slotY, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    Painter.drawRegion(slotX, slotY, ImageCache.emptyImage, 80, 0, 16, 16, g);
                }
                Painter.drawRegion(slotX + 9, slotY + 9, ImageCache.smallDigits, 5 * (slot + 1), 0, 5,
                        ImageCache.smallDigits.getHeight(), g);
                if (recordAreas) {
                    touchAreas[slot + 1][0] = slotX;
                    touchAreas[slot + 1][1] = slotY - (GameControl.largeScreen ? 6 : 0);
                    touchAreas[slot + 1][2] = ImageCache.skillBlank.getWidth();
                    touchAreas[slot + 1][3] = ImageCache.skillBlank.getHeight() + (GameControl.largeScreen ? 6 : 0);
                }
                slotX += 16 + (!GameControl.largeScreen ? 1 : 2);
            }

            // Menu button
            int menuX;
            int menuY;
            if (GameControl.largeScreen) {
                menuX = GameControl.screenWidth() - 27;
                menuY = GameControl.screenHeight() - 23;
            } else if (GameControl.screenWidth() - slotX >= 21) {
                menuX = GameControl.screenWidth() - 21;
                menuY = GameControl.screenHeight() - 18;
            } else {
                menuX = GameControl.screenWidth() - 21 - 1;
                menuY = GameControl.screenHeight() - 18 - 18 - 1;
            }
            if (recordAreas) {
                touchAreas[10][0] = menuX;
                touchAreas[10][1] = menuY;
                touchAreas[10][2] = 21;
                touchAreas[10][3] = 18;
            }
            if (NoticeQueue.iconFrame != -1) {
                // The cursor is visible on 5 of every 10 frames.
                if (GameControl.frameTick % 10 / 5 == 0) {
                    Painter.drawRegion(menuX, menuY, flashIconImage, 21 * NoticeQueue.iconFrame, 0, 21, 18, g);
                }
            } else if (GameControl.largeScreen && !this.autoBattling) {
                Painter.drawRegion(menuX - 1, menuY + 1, touchMenuImage, touchMenuImage.getWidth() >> 1, 0,
                        touchMenuImage.getWidth() >> 1, touchMenuImage.getHeight(), g);
            }

            if (touchClickAnimation != null && !touchClickAnimation.isFinished()) {
                touchClickAnimation.draw(touchClickX + offsetX, touchClickY + offsetY, touchClickImage, g);
            }
        }

        if (this.overlayShown && game.overlay != null) {
            game.overlay.paint(g);
        }

        // Revive confirmation
        if (revivalOffered) {
            // The box is 3/4 of the screen width and centred. Shift binds looser than minus, so dx
            // = (width - canvasX) / 2; a 240 px screen gives a width of 180 at x 30.
            int canvasX = GameControl.screenWidth() - (GameControl.screenWidth() >> 2);
            int dx = GameControl.screenWidth() - canvasX >> 1;
            int boxHeight = 20 + (Layout.lineHeight << 1);
            int dy = GameControl.screenHeight() - boxHeight - 20;
            Painter.drawFrame(dx, dy, canvasX, boxHeight, ImageCache.panelFrame, 0, 0,
                    ImageCache.panelFrame.getWidth(), ImageCache.panelFrame.getHeight(), g);
            if (GameControl.touchScreen) {
                // popupAreas[3] covers the whole box, and popupAreas[1] covers only the confirm
                // text.
                popupAreas[3][0] = dx;
                popupAreas[3][1] = dy;
                popupAreas[3][2] = canvasX;
                popupAreas[3][3] = boxHeight;
            }
            dy += 10;
            g.setColor(0);
            g.drawString("Ngay l\u1eadp t\u1ee9c h\u1ed3i sinh n\u00f3?", GameControl.screenWidth() >> 1, dy, Graphics.TOP | Graphics.HCENTER);
            Painter.drawOutlinedString("X\u00e1c \u0111\u1ecbnh", GameControl.screenWidth() >> 1,
                    dy + Layout.lineHeight, 90315, 16777215, Graphics.TOP | Graphics.HCENTER, g);
            if (GameControl.touchScreen) {
                popupAreas[1][0] = (GameControl.screenWidth() >> 1)
                        - Layout.font.stringWidth("X\u00e1c \u0111\u1ecbnh") / 2;
                popupAreas[1][1] = dy + Layout.lineHeight;
                popupAreas[1][2] = Layout.font.stringWidth("X\u00e1c \u0111\u1ecbnh");
                popupAreas[1][3] = Layout.lineHeight;
            }
        }

        // Message dialog: title, body and confirm button
        if (dialogOpen) {
            Painter.drawFrame(dialogX, dialogY, dialogWidth, dialogHeight, ImageCache.dialogFrame, 0, 0,
                    ImageCache.dialogFrame.getWidth(), ImageCache.dialogFrame.getHeight(), g);
            g.setColor(15925248);
            g.drawString(dialogTitle, dialogX + 10, dialogY + 6, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            Painter.drawWrappedText(dialogBody, dialogX + 10, dialogY + 6 + Layout.lineHeight, dialogWidth - 20,
                    dialogLineHeight, g);
            g.setColor(1326079);
            g.drawString("X\u00e1c \u0111\u1ecbnh", dialogX + 10, dialogY + 10 + Layout.lineHeight + dialogLineHeight,
                    Graphics.TOP | Graphics.LEFT);
            if (GameControl.touchScreen) {
                // popupAreas[0] is the dialog's confirm button.
                popupAreas[0][0] = dialogX + 10;
                popupAreas[0][1] = dialogY + 10 + Layout.lineHeight + dialogLineHeight;
                popupAreas[0][2] = Layout.font.stringWidth("X\u00e1c \u0111\u1ecbnh");
                popupAreas[0][3] = Layout.lineHeight;
            }
        }

        // Popup text
        if (introText != null) {
            // The margins are 1/16 of the width and 1/4 of the height, so 240x320 gives a 210x160
            // box at (15, 80).
            int pxDialog = GameControl.screenWidth() >> 4;
            int pwDialog = GameControl.screenWidth() - (pxDialog << 1);
            int pyDialog = GameControl.screenHeight() >> 2;
            int phDialog = GameControl.screenHeight() - (pyDialog << 1);
            Painter.drawFrame(pxDialog, pyDialog, pwDialog, phDialog, ImageCache.dialogFrame, 0, 0,
                    ImageCache.dialogFrame.getWidth(), ImageCache.dialogFrame.getHeight(), g);
            g.setColor(0);
            Painter.drawWrappedText(introText, pxDialog + 10, pyDialog + 6, pwDialog - 20, phDialog - 12, g);
        }

        // Drawn last so the overlay covers everything else.
        if (game.getState() == 30 && GameControl.waiting) {
            Painter.drawWaiting(null, g);
        }
    }

   public final void readFog(Packet packet) {
      this.fogIndex = packet.readByte();
      this.fogImage = null;
   }

   public final void onKeyPressed(int key) {
      // While a request is pending on screen 30, all keys are dropped. Sending packet 10614 below
      // sets this flag.
      if (this.game.getState() == 30 && GameControl.waiting) {
         return;
      }
      // A pending intro text consumes the first key press, whichever key it is.
      if (this.introText != null) {
         this.showIntroDialog();
         return;
      }
      if (this.dialogOpen) {
         // While the tip is shown, only these three keys close it; every other key is swallowed.
         if (key == -5 || key == -6 || key == -7) {
            this.clearDialog();
         }
         return;
      }
      // -6 is let through so the main menu stays reachable while the revival box is open. Every
      // other key except confirm is ignored.
      if (this.revivalOffered && key != -6) {
         if (key == -5) {
            Packet packet = PacketFactory.create(10614);
            packet.writeByte(this.game.player.column);
            packet.writeByte(this.game.player.row);
            this.game.client.send(packet);
            this.revivalOffered = false;
            GameControl.waiting = true;
            this.clearMoves();
         }
         return;
      }
      // -6 bypasses the overlay for the same reason.
      if (this.overlayShown && this.game.overlay != null && key != -6) {
         this.game.overlay.keyPressed(key);
         return;
      }
      switch (key) {
      case -8:
         return;
      case -7: {
         QueuedNotice notice = NoticeQueue.poll();
         if (notice != null) {
            switch (notice.type) {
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
               this.game.dialog.show(null, notice.text, (byte)25);
               break;
            case 7:
               this.game.dialog.show(null, notice.text, (byte)27);
               break;
            case 8:
               this.game.dialog.show(null, notice.text, (byte)11);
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
         this.game.choiceMenu.open(this.menuLabels, (byte)0, false, true);
         return;
      case -5:
         // With marker frame 9, confirm leaves that mode. It resumes the loot bag target only if one
         // exists.
         if (this.markerFrame == 9) {
            if (this.game.lootBag.target != null) {
               this.clearMoves();
               this.pickUpLoot(false);
            }
            this.markerFrame = 10;
            break;
         }
         if (this.actor != null) {
            this.clearMoves();
            // In town, only kind 2 units react to confirm.
            if (!this.game.map.needsRedraw || this.actor.kind == 2) {
               switch (this.actor.kind) {
               case 1:
                  if (!((Player)this.actor).isInactive()) {
                     if (this.actor == this.game.player) {
                        // Confirming on the player itself behaves like '#', which moves the
                        // selection to the next candidate.
                        this.onKeyPressed(Canvas.KEY_POUND);
                        break;
                     }
                     if (this.actor.state != 4 && this.actor.state != 3) {
                        String[] playerOptions = {"(1) Xem", "(2) chat", "(3) \u0111\u1ed9i l\u00ean",
                              "(4) B\u1ea1n b\u00e8", "(5) Ch\u1ee9ng minh", "(6) e-mail",
                              "(7) kinh doanh", "(8) h\u1ecdc ngh\u1ec1",
                              "(9) C\u00f3 kinh nghi\u1ec7m", "(0) sau"};
                        this.game.choiceMenu.open(playerOptions, (byte)10, true, true);
                        break;
                     }
                     String[] tombOptions = {"(1) Tomb", "(2) Xem", "(3) chat", "(4) e-mail"};
                     this.game.choiceMenu.open(tombOptions, (byte)25, true, true);
                  }
                  break;
               case 2:
                  // An NPC with exactly this name is not talked to.
                  if (this.actor.name != null && this.actor.name.equals("C\u1eeda")) {
                     break;
                  }
                  this.talkToNpc(this.actor.code, (byte)0);
                  break;
               case 3:
                  this.cancelAction();
                  this.useSkillOn(this.actor, null);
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
      case Canvas.KEY_POUND:
         // Outside town, '#' takes a soul (a corpse is left behind) to its corpse instead of
         // cycling the selection.
         if (this.corpse != null && !this.game.map.needsRedraw) {
            this.cancelAction();
            this.goToCorpse();
            return;
         }
         if (this.autoMoving) {
            this.autoMoving = false;
         }
         this.endCombo();
         this.targetLocked = false;
         if (this.autoAttacking) {
            this.clearMoves();
         }
         if (this.corpse != null && !this.game.map.needsRedraw) {
            this.actor = null;
            break;
         }
         if (this.visibleActors != null) {
            Actor previous = this.actor;
            this.actor = null;
            // The buffer is only reallocated when it is too small and is cleared on every press,
            // because the scans below stop at the first null and stale entries would otherwise
            // become candidates.
            if (this.targetCandidates == null || this.targetCandidates.length < this.visibleActorCount) {
               this.targetCandidates = new Actor[this.visibleActorCount];
            }
            for (int index = 0; index < this.targetCandidates.length; index++) {
               this.targetCandidates[index] = null;
            }
            // Candidates are ordered by kind: 2 first, then 3, then 1
            int count = 0;
            // Each pass stops at the first null in visibleActors, so entries after a gap are never
            // candidates.
            for (int index = 0; index < this.visibleActorCount && index < this.visibleActors.length && this.visibleActors[index] != null; index++) {
               if (this.visibleActors[index].kind == 2) {
                  this.targetCandidates[count++] = this.visibleActors[index];
               }
            }
            for (int index = 0; index < this.visibleActorCount && index < this.visibleActors.length && this.visibleActors[index] != null; index++) {
               if (this.visibleActors[index].kind == 3) {
                  this.targetCandidates[count++] = this.visibleActors[index];
               }
            }
            for (int index = 0; index < this.visibleActorCount && index < this.visibleActors.length && this.visibleActors[index] != null; index++) {
               if (this.visibleActors[index].kind == 1) {
                  this.targetCandidates[count++] = this.visibleActors[index];
               }
            }
            // Move to the next candidate in range after the current one, wrapping around
            for (int index = 0; index < count && index < this.targetCandidates.length && this.targetCandidates[index] != null; index++) {
               if (this.targetCandidates[index] == previous) {
                  Actor next = null;
                  for (int after = index + 1; after < this.targetCandidates.length && this.targetCandidates[after] != null; after++) {
                     // Only units that pass isSelectable and are within 8 cells of the player can
                     // become the next selection.
                     if (isSelectable(this.targetCandidates[after]) && distanceBetween(this.game.player, this.targetCandidates[after]) <= 8) {
                        next = this.targetCandidates[after];
                        break;
                     }
                  }
                  for (int before = 0; next == null && before < index && this.targetCandidates[before] != null; before++) {
                     if (isSelectable(this.targetCandidates[before]) && distanceBetween(this.game.player, this.targetCandidates[before]) <= 8) {
                        next = this.targetCandidates[before];
                     }
                  }
                  this.actor = next;
                  break;
               }
            }
            // With no eligible candidate, the selection falls back to the player.
            if (this.actor == null) {
               this.actor = this.game.player;
            }
            return;
         }
         return;
      case Canvas.KEY_STAR:
         this.cancelAction();
         this.comboModeActive = !this.comboModeActive;
         if (this.comboModeActive) {
            boolean configured = false;
            // Combo mode only stays on if at least one of the five slots in shortcut row 2 is set;
            // otherwise it is switched back off with a message.
            for (int slot = 0; slot < 5; slot++) {
               if (this.game.shortcutIds[2][slot] != 0) {
                  configured = true;
                  break;
               }
            }
            if (configured) {
               this.comboIndex = 0;
               return;
            }
            this.comboModeActive = false;
            this.setMessage("Th\u00f4ng s\u1ed1 k\u1ef9 thu\u1eadt c\u1ea7n thi\u1ebft l\u1eadp s\u1ef1 k\u1ebft h\u1ee3p!");
            return;
         }
         break;
      case Canvas.KEY_NUM0:
         this.game.chatPanel.leaveChat();
         return;
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
         // KEY_NUM1 maps to slot 0 and KEY_NUM8 to slot 7.
         this.useSlot(this.game.activeBar, key - Canvas.KEY_NUM1, false);
         return;
      case Canvas.KEY_NUM9:
         // Pages alternate between 0 and 1.
         this.game.activeBar = (this.game.activeBar + 1) % 2;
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
         this.introText = GameControl.readLines((new StringBuffer("/md/info_")).append(this.game.player.level / 10).append(".d").toString())[0];
      } catch (Exception exception) {
         this.introText = null;
         exception.printStackTrace();
      }
   }

   private void showIntroDialog() {
      // Cleared first so the intro is offered once. If the level or map check fails, the pending
      // input is simply consumed.
      this.introText = null;
      if (this.game.player.level == 1 && this.game.map.mapName.indexOf("Xin Shoucun") != -1) {
         this.game.dialog.show(null,
               "Ch\u00e0o m\u1eebng \u0111\u1ebfn v\u1edbi th\u1ebf gi\u1edbi c\u1ee7a SHIKONG OL n\u00e0y th\u1eddi \u0111i\u1ec3m n\u00e0y,! Cho ch\u00fang t\u00f4i d\u00e0nh t\u1ea5t c\u1ea3 lo l\u1eafng h\u01b0\u1edfng quy\u1ec1n tr\u00f2 ch\u01a1i \u039e trong m\u00e1y qu\u00e1 nhi\u1ec1u n\u1ebfu m\u00e0n h\u00ecnh, b\u1ea5m ph\u00edm s\u1ed1 7\u03a8 \u042f6 \u0111\u00f3ng ch\u00fang, v\u00e0 b\u1edfi \u042f6 # \u0111\u1ec3 ch\u1ecdn gi\u1ea3ng \u042f6 novice \u03a8 \u03a8 ch\u1ea5p nh\u1eadn l\u00e0 ng\u01b0\u1eddi \u0111\u1ea7u ti\u00ean! m\u1ed9t nhi\u1ec7m v\u1ee5! b\u00e2y gi\u1edd \u0111\u01b0\u1ee3c che ch\u1eafn ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng?",
               (byte)16);
      }
   }

   public final void cancelAction() {
      this.resetState();
      this.endCombo();
   }

   private void resetState() {
      if (this.autoMoving) {
         this.autoMoving = false;
      }

      // The selected target is only cleared when challengeRunning is set.
      if (this.challengeRunning) {
         this.challengeTarget = null;
         this.challengeRunning = false;
         this.targetLocked = false;
      }

      this.mounting = false;
      this.clearMoves();
      this.stopAutoBattle();
      this.stopFollowing();
   }

   public final void onPointerPressed(int x, int y) {
      if (this.game.getState() == 30 && GameControl.waiting) {
         return;
      }
      if (this.introText != null) {
         this.showIntroDialog();
         return;
      }
      // Mirrors the key guards above. Row 0 of popupAreas is the tip's close area.
      if (this.dialogOpen) {
         if (Painter.hitTest(x, y, this.popupAreas[0][0], this.popupAreas[0][1], this.popupAreas[0][2], this.popupAreas[0][3])) {
            this.clearDialog();
         }
         return;
      }
      if (this.overlayShown && this.game.overlay != null) {
         this.game.overlay.pointerPressed(x, y);
         return;
      }
      // Taps inside the revival box (row 3) are swallowed unless they hit its confirm button
      // (row 1). Taps outside it fall through, unlike keys.
      if (this.revivalOffered && Painter.hitTest(x, y, this.popupAreas[3][0], this.popupAreas[3][1], this.popupAreas[3][2], this.popupAreas[3][3])) {
         if (Painter.hitTest(x, y, this.popupAreas[1][0], this.popupAreas[1][1], this.popupAreas[1][2], this.popupAreas[1][3])) {
            this.onKeyPressed(-5);
         }
         return;
      }
      if (this.markerFrame == 9 && Painter.hitTest(x, y, this.popupAreas[2][0], this.popupAreas[2][1], this.popupAreas[2][2], this.popupAreas[2][3])) {
         this.onKeyPressed(-5);
         return;
      }
      // Only the first button hit is handled. Index 0 is the main menu, 1 to 9 are number keys '1'
      // to '9', 10 is -7 and 11 is '#'.
      for (int index = 0; index < this.touchAreas.length; ++index) {
         if (Painter.hitTest(x, y, this.touchAreas[index][0], this.touchAreas[index][1], this.touchAreas[index][2], this.touchAreas[index][3])) {
            switch (index) {
            case 0:
               this.onKeyPressed(-6);
               return;
            case 1:
               this.onKeyPressed(Canvas.KEY_NUM1);
               return;
            case 2:
               this.onKeyPressed(Canvas.KEY_NUM2);
               return;
            case 3:
               this.onKeyPressed(Canvas.KEY_NUM3);
               return;
            case 4:
               this.onKeyPressed(Canvas.KEY_NUM4);
               return;
            case 5:
               this.onKeyPressed(Canvas.KEY_NUM5);
               return;
            case 6:
               this.onKeyPressed(Canvas.KEY_NUM6);
               return;
            case 7:
               this.onKeyPressed(Canvas.KEY_NUM7);
               return;
            case 8:
               this.onKeyPressed(Canvas.KEY_NUM8);
               return;
            case 9:
               this.onKeyPressed(Canvas.KEY_NUM9);
               return;
            case 10:
               this.onKeyPressed(-7);
               return;
            case 11:
               this.onKeyPressed(Canvas.KEY_POUND);
               break;
            default:
               break;
            }
            return;
         }
      }

      // Convert the tap position into a map cell (16 pixels per cell)
      byte column = (byte)((x - this.offsetX) / 16);
      byte row = (byte)((y - this.offsetY) / 16);
      if (!this.game.map.isInMap(row, column)) {
         return;
      }
      Actor unit = null;
      if (this.corpse == null || this.game.map.needsRedraw) {
         // The cell below the tap is checked first, and only while row < rows - 2; within a cell,
         // kind 2 wins over kind 1, which wins over kind 3. Tapping the unit that is already
         // selected acts like the confirm key.
         if (row < this.game.map.rowCount - 2 && ((unit = this.findUnitAt(row + 1, column, (byte)2)) != null || (unit = this.findUnitAt(row + 1, column, (byte)1)) != null || (unit = this.findUnitAt(row + 1, column, (byte)3)) != null)) {
            if (unit == this.actor) {
               this.onKeyPressed(-5);
            } else {
               this.selectUnit(unit);
            }
         }

         if (unit == null && ((unit = this.findUnitAt(row, column, (byte)2)) != null || (unit = this.findUnitAt(row, column, (byte)1)) != null || (unit = this.findUnitAt(row, column, (byte)3)) != null)) {
            if (unit == this.actor) {
               this.onKeyPressed(-5);
            } else {
               this.selectUnit(unit);
            }
         }
      }

      // A tap on an empty walkable cell stores its pixel offset from the map origin, drops the
      // current action and requests a path there.
      if (unit == null) {
         if (this.game.map.isWalkable(row, column)) {
            this.touchClickAnimation.restart();
            this.touchClickX = (short)(x - this.offsetX);
            this.touchClickY = (short)(y - this.offsetY);
            this.cancelAction();
            requestPath(column, row, this.wallCells);
            this.skipQueue = true;
            this.attackOnArrival = false;
            return;
         }
         this.setMessage("Kh\u00f4ng th\u1ec3 \u0111\u1ea1t \u0111\u01b0\u1ee3c!");
      }
   }

   private void selectUnit(Actor unit) {
      if (this.autoMoving) {
         this.autoMoving = false;
      }

      this.endCombo();
      this.targetLocked = false;
      if (this.autoAttacking) {
         this.clearMoves();
      }

      this.actor = unit;
      // Kind 3 units are interacted with immediately on selection rather than waiting for a
      // confirm.
      if (this.actor.kind == 3) {
         this.cancelAction();
         if (this.game.player.state != 0) {
            this.game.player.refreshSprite();
         }

         this.onKeyPressed(-5);
      }
   }

   public final void handleMoveCommand(Packet packet) {
      // The packet carries column before row, the reverse of requestPath's row and column naming.
      byte column = packet.readByte();
      byte row = packet.readByte();
      this.cancelAction();
      requestPath(column, row, this.blockingCells);
   }

   private Actor findUnitAt(int column, int row, byte kind) {
      // Scans from the highest index down, so among several matches at one cell the later entry
      // wins. Units failing isSelectable are never returned.
      for (int index = this.visibleActorCount - 1; this.visibleActors != null && index >= 0 && index < this.visibleActors.length; index--) {
         if (this.visibleActors[index] != null && this.visibleActors[index].kind == kind && isSelectable(this.visibleActors[index]) && this.visibleActors[index].column == column && this.visibleActors[index].row == row) {
            return this.visibleActors[index];
         }
      }

      return null;
   }

   public final void pickUpLoot(boolean autoPick) {
      if (this.game.lootBag.target == null) {
         return;
      }

      // Auto pick only sends its request when the target is within 8 cells; otherwise nothing
      // happens.
      if (autoPick) {
         if (distanceBetween(this.game.player, this.game.lootBag.target) <= 8) {
            Packet packet = PacketFactory.create(10707);
            packet.writeShort(this.game.lootBag.target.lootDrop.id);
            this.game.client.send(packet);
            this.setMessage("T\u1ef1 \u0111\u1ed9ng nh\u1eadn c\u00e1c b\u1ea3n ghi \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp");
            return;
         }
      } else {
         // The target is only opened when the player stands on its cell; otherwise a path to it is
         // requested.
         if (this.game.lootBag.target.column == this.game.player.column && this.game.lootBag.target.row == this.game.player.row) {
            Packet packet = PacketFactory.create(10705);
            packet.writeShort(this.game.lootBag.target.lootDrop.id);
            this.game.client.send(packet);
            this.game.setState((byte)31);
            return;
         }
         this.sendPathToTarget(this.game.lootBag.target);
      }
   }

	public final void onActorMenuChoice(int index, int kind) {
		if (this.actor != null) {
			Packet packet;
			// Menu kind 1 and the other kind share several actions at shifted indexes. For
			// example, packet 10443 is index 0 here and index 1 below. Nothing happens when
			// actor is null.
			if (kind == 1) {
				switch(index) {
				case 0:
					(packet = PacketFactory.create(10443)).writeLong(this.actor.timer);
					this.game.client.send(packet);
					this.game.setState((byte)48);
					GameControl.waiting = true;
					break;
				case 1:
					InputScreen input = this.game.client.inputScreen;
					String[] chatArgs;
					(chatArgs = new String[3])[0] = Integer.toString(2);
					chatArgs[1] = String.valueOf(this.actor.timer);
					chatArgs[2] = this.actor.name;
					input.open("H\u00ecnh th\u1ee9c tr\u00f2 chuy\u1ec7n", (byte)8, chatArgs);
					break;
				case 2:
					(packet = PacketFactory.create(10426)).writeLong(this.actor.timer);
					this.game.client.send(packet);
					break;
				case 3:
					(packet = PacketFactory.create(10417)).writeByte((byte)1);
					packet.writeString(this.actor.name);
					this.game.client.send(packet);
					break;
				case 4:
					this.cancelAction();
					(packet = PacketFactory.create(10616)).writeShort(this.actor.code);
					this.game.client.send(packet);
					break;
				case 5:
					if (this.hasSavedState()) {
						this.game.dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
					} else if (this.actor == null) {
						this.game.dialog.show("M\u1eb9o", "Xin vui l\u00f2ng ch\u1ecdn \u0111\u1ed1i t\u01b0\u1ee3ng mail", (byte)19);
					} else if (this.actor.timer == this.game.player.timer) {
						this.game.dialog.show("M\u1eb9o", "B\u1ea1n kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn cho m\u00ecnh", (byte)19);
					} else {
						String[] mailArgs;
						(mailArgs = new String[3])[0] = this.actor.name;
						mailArgs[1] = (new StringBuffer("Nh\u1eadn b\u1ea1n b\u00e8 [")).append(this.game.player.name).append("]\u6765\u4fe1").toString();
						mailArgs[2] = Long.toString(this.actor.timer);
						this.game.getMailScreen().open(mailArgs);
						this.game.setState((byte)51);
					}
					break;
				case 6:
					if (this.hasSavedState()) {
						this.game.dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
					} else {
						this.cancelAction();
						(packet = PacketFactory.create(10908)).writeShort(this.actor.code);
						this.game.client.send(packet);
						this.setMessage("C\u00f3 nh\u1eefng c\u1ea7u th\u1ee7" + this.actor.name + "Ban h\u00e0nh m\u1ed9t");
					}
					break;
				case 7:
					(packet = PacketFactory.create(10447)).writeLong(this.actor.timer);
					this.game.client.send(packet);
					break;
				case 8:
					(packet = PacketFactory.create(10448)).writeLong(this.actor.timer);
					this.game.client.send(packet);
					break;
				case 9:
					// The target code is copied before cancelAction runs, and the follow request
					// is built from that copy.
					short code = this.actor.code;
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
						this.game.dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
						break;
					}

					// A challenge needs the target to be at least level 20 and within distance 3
					// of the player.
					if (this.actor.level < 20) {
						this.setMessage("C\u00e1c m\u1ee9c kh\u00e1c qu\u00e1 th\u1ea5p, t\u1edbi m\u1ee9c 20!");
						this.targetLocked = false;
						this.challengeTarget = null;
					} else {
						this.requiredDistance = 3;
						this.targetLocked = true;
						this.challengeTarget = this.actor;
						if (distanceBetween(this.game.player, this.challengeTarget) > this.requiredDistance) {
							this.setMessage("Kho\u1ea3ng c\u00e1ch qu\u00e1 xa!");
							this.targetLocked = false;
							this.challengeTarget = null;
						} else {
							// duration grows with the target's level relative to the player's, kept within 1..20 seconds
							this.challengeDuration = Math.min(20000, 20000 * this.actor.level / this.game.player.level);
							this.challengeDuration = Math.max(1000, this.challengeDuration);
							this.challengeRunning = true;
							this.challengeStartTime = System.currentTimeMillis();
						}
					}
					break;
				case 1:
					(packet = PacketFactory.create(10443)).writeLong(this.actor.timer);
					this.game.client.send(packet);
					this.game.setState((byte)48);
					GameControl.waiting = true;
					break;
				case 2:
					InputScreen input = this.game.client.inputScreen;
					String[] chatArgs;
					(chatArgs = new String[3])[0] = Integer.toString(2);
					chatArgs[1] = String.valueOf(this.actor.timer);
					chatArgs[2] = this.actor.name;
					input.open("H\u00ecnh th\u1ee9c tr\u00f2 chuy\u1ec7n", (byte)8, chatArgs);
					break;
				case 3:
					if (this.hasSavedState()) {
						this.game.dialog.show("M\u1eb9o", "Illusion l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y!", (byte)11);
					} else if (this.actor == null) {
						this.game.dialog.show("M\u1eb9o", "Xin vui l\u00f2ng ch\u1ecdn \u0111\u1ed1i t\u01b0\u1ee3ng mail", (byte)19);
					} else if (this.actor.timer == this.game.player.timer) {
						this.game.dialog.show("M\u1eb9o", "B\u1ea1n kh\u00f4ng th\u1ec3 g\u1eedi tin nh\u1eafn cho m\u00ecnh", (byte)19);
					} else {
						String[] mailArgs;
						(mailArgs = new String[3])[0] = this.actor.name;
						mailArgs[1] = (new StringBuffer("Nh\u1eadn b\u1ea1n b\u00e8 [")).append(this.game.player.name).append("]\u6765\u4fe1").toString();
						mailArgs[2] = Long.toString(this.actor.timer);
						this.game.getMailScreen().open(mailArgs);
						this.game.setState((byte)51);
					}
				}
			}
		}
	}

	private void stopFollowing() {
		// The end-of-follow message appears only if following was actually active.
		if (this.autoFollow) {
			this.setMessage("T\u1ef1 \u0111\u1ed9ng theo s\u1ef1 k\u1ebft th\u00fac c\u1ee7a");
		}

		this.autoFollow = false;
		this.followTarget = 0;
	}

	public final void onFollowReply(Packet packet) {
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
			if (this.followMapId != this.game.map.mapId) {
				this.requestRoute(this.followMapId, this.followY, this.followX);
				return;
			}

			Actor followed;
			if ((followed = (Actor)this.game.map.actorMap.get((new StringBuffer(String.valueOf(this.followTarget))).toString())) != null) {
				// The packet gives y before x, while setPosition takes x first.
				followed.setPosition(this.followX, this.followY);
			}
			break;
		case 1: {
			this.stopFollowing();
			this.game.dialog.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng", "B\u1ea1n kh\u00f4ng c\u00f3 b\u1ea5t k\u1ef3 theo \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?", (byte)29);
			break;
		}
		case 2: {
			this.stopFollowing();
			this.game.dialog.show(null, "Kh\u00f4ng tu\u00e2n theo nh\u1eefng c\u1ea7u th\u1ee7: \u1edf ph\u00eda b\u00ean kia \u0111\u00e3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p.", (byte)11);
			break;
		}
		case 4: {
			this.stopFollowing();
			this.game.dialog.show(null, "Kh\u00f4ng tu\u00e2n theo nh\u1eefng ng\u01b0\u1eddi ch\u01a1i: l\u00e0m theo \u0111\u1ea1o c\u1ee5 c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft h\u1ea1n.", (byte)11);
			break;
		}
		default: {
			this.stopFollowing();
			this.game.dialog.show(null, "Th\u1ef1c hi\u1ec7n theo c\u00e1c c\u1ea7u th\u1ee7 b\u1ecb l\u1ed7i: l\u1ed7i khi s\u1eed d\u1ee5ng c\u00e1c tracker.", (byte)11);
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
		ShortcutItem item = this.shortcutItems[row][col];
		int slotId;
		if ((slotId = this.game.shortcutIds[row][col]) != 0) {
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

						used = this.useSkillOn(this.actor, null);
					}
				} else if (action == 6) {
					this.game.keyPressed(Canvas.KEY_STAR);
				} else if (action == 7) {
					Packet packet = PacketFactory.create(11003);
					// Sends 3 while options[1] is set and 2 otherwise, then flips the flag.
					if (this.game.client.profile.options[1]) {
						packet.writeByte((byte)3);
					} else {
						packet.writeByte((byte)2);
					}

					this.game.client.profile.options[1] = !this.game.client.profile.options[1];
					this.game.client.send(packet);
				} else if (action >= 10) {
					boolean wasAutoMoving = this.autoMoving;
					if (keepTarget) {
						this.resetState();
					} else {
						this.cancelAction();
					}

					// If the skill fails, autoMoving is set back to the value it had before the
					// call.
					if (!(used = this.useSkillOn(this.actor, this.skills[action - 10])) && wasAutoMoving) {
						this.autoMoving = true;
					}
				}
			} else {
				// Items cannot be used while a target is locked. Built-in actions above are not
				// blocked.
				if (this.corpse != null) {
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

					// Only type 0 also ends the combo and autoMoving.
					if (!keepTarget) {
						this.endCombo();
						if (this.autoMoving) {
							this.autoMoving = false;
						}

						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.targetLocked = false;
						}

						this.mounting = false;
						this.stopAutoBattle();
					}

					this.progressC = 0;
					this.cooldownStartC = System.currentTimeMillis();
					this.cooldownLengthC = item.cooldown;
				} else if (item.type == 1) {
					if (this.progressA < 8) {
						this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
						return false;
					}

					if (!keepTarget) {
						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.targetLocked = false;
						}

						this.mounting = false;
						this.stopAutoBattle();
					}

					this.progressA = 0;
					this.cooldownStartA = System.currentTimeMillis();
					this.cooldownLengthA = item.cooldown;
				} else if (item.type == 2) {
					if (this.progressB < 8) {
						this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
						return false;
					}

					if (!keepTarget) {
						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.targetLocked = false;
						}

						this.mounting = false;
						this.stopAutoBattle();
					}

					this.progressB = 0;
					this.cooldownStartB = System.currentTimeMillis();
					this.cooldownLengthB = item.cooldown;
				} else if (item.type == 3) {
					if (this.progressA < 8 || this.progressB < 8) {
						this.setMessage("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
						return false;
					}

					if (!keepTarget) {
						if (this.challengeRunning) {
							this.challengeTarget = null;
							this.challengeRunning = false;
							this.targetLocked = false;
						}

						this.mounting = false;
						this.stopAutoBattle();
					}

					this.progressA = 0;
					this.progressB = 0;
					this.cooldownStartB = this.cooldownStartA = System.currentTimeMillis();
					this.cooldownLengthB = this.cooldownLengthA = item.cooldown;
				} else if (item.type == 4) {
					// Type 4 returns before packet 10712 is sent. It either sends 11014 at once or
					// waits for the progress bar, and it fails when no mount id is stored.
					if (this.game.client.profile.getMountId() == 0L) {
						return false;
					}

					if (this.game.player.riding) {
						Packet packet;
						(packet = PacketFactory.create(11014)).writeLong(this.game.client.profile.getMountId());
						this.game.client.send(packet);
					} else {
						this.cancelAction();
						this.startMounting(this.game.client.profile.getMountId());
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
	public final void startMounting(long itemId) {
		this.mounting = true;
		this.mountItemId = itemId;
		this.mountStartTime = System.currentTimeMillis();
	}

	public final void paintProgress(Graphics g) {
		if (this.mounting) {
			// The bar starts at one eighth of the screen width and is three quarters wide, so it
			// is centred. For example, a 240-pixel screen gives x 30 and width 180. Its scale is a
			// fixed 3000 ms.
			Painter.drawProgressBar(GameControl.screenWidth() >> 3, GameControl.screenHeight() >> 1, GameControl.screenWidth() - (GameControl.screenWidth() >> 2), (int)(System.currentTimeMillis() - this.mountStartTime), 3000, g);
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
				if (this.game.shortcutIds[row][col] == itemId) {
					if (this.shortcutItems[row][col].type == 0) {
						this.progressC = 8;
					} else if (this.shortcutItems[row][col].type == 1) {
						this.progressA = 8;
					} else if (this.shortcutItems[row][col].type == 2) {
						this.progressB = 8;
					} else if (this.shortcutItems[row][col].type == 3) {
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
		Actor unit;
		if ((unit = (Actor)this.game.map.actorMap.get((new StringBuffer(String.valueOf(packet.readShort()))).toString())) != null && unit.attackable) {
			this.skillEffects.addElement(new SpriteMover(unit.pixelX, unit.pixelY, this.skillAnimation(31), null, unit));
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
			Actor source = (Actor)this.game.map.actorMap.get((new StringBuffer(String.valueOf(sourceId))).toString());
			Actor target = (Actor)this.game.map.actorMap.get((new StringBuffer(String.valueOf(targetId))).toString());
			if (source == null) {
				// Actors that are not found under their plain id are looked up again under the id
				// with a "-" prefix.
				source = (Actor)this.game.map.actorMap.get((new StringBuffer("-")).append(sourceId).toString());
			}

			if (target == null) {
				target = (Actor)this.game.map.actorMap.get((new StringBuffer("-")).append(targetId).toString());
			}

			// The effect is shown only if at least one side is attackable. With between set, it
			// travels from source to target. Otherwise it stays anchored on the source.
			if (source != null && target != null && (source.attackable || target.attackable)) {
				if (between) {
					this.skillEffects.addElement(new SpriteMover(source.pixelX, source.pixelY, target.pixelX, target.pixelY, this.skillAnimation(sourceEffect), this.skillAnimation(targetEffect)));
				} else {
					this.skillEffects.addElement(new SpriteMover(source.pixelX, source.pixelY, this.skillAnimation(sourceEffect), this.skillAnimation(targetEffect), source));
				}
			}
		}

	}

	private void clearItemSlot(int itemId) {
		for(int row = 0; row < 2; ++row) {
			for(int col = 0; col < 8; ++col) {
				if (this.game.shortcutIds[row][col] == itemId) {
					this.game.shortcutIds[row][col] = 0;
					this.shortcutItems[row][col] = null;
					break;
				}
			}
		}

		// Row 2 holds only 5 slots. Every match there is cleared in shortcutItems,
		// while rows 0 and 1 stop at the first match per row.
		for(int col = 0; col < 5; ++col) {
			if (this.game.shortcutIds[2][col] == itemId) {
				this.game.shortcutIds[2][col] = 0;
				this.shortcutItems[2][col] = null;
			}
		}

	}

	private void endCombo() {
		if (this.comboModeActive) {
			this.comboModeActive = false;
		}
	}

	public final void onWelcome(Packet packet) {
		this.mallWelcome = packet.readString();
		// A null or empty name falls back to the built-in welcome text.
		if (this.mallWelcome == null || this.mallWelcome.length() < 1) {
			this.mallWelcome = "Ch\u00e0o m\u1eebng b\u1ea1n \u0111\u1ebfn Th\u01b0\u01a1ng th\u00e0nh c\u1ee7a SHIKONG Online!";
		}

		this.game.setState((byte)79);
		GameControl.waiting = false;
	}

	/**
	 * Index 0 also drops queued moves, the lock and the current action after opening its menu.
	 */
	public void openMenu(final int i) {
        switch (i) {
            case 0: {
                final String[] finderOptions = { "(1)T\u00ecm NPC", "(2) B\u1ea3n \u0111\u1ed3", "(3)T\u00ecm qu\u00e1i" };
                this.game.choiceMenu.open(finderOptions, (byte)16, true, true);
                this.clearMoves();
                this.endCombo();
                this.cancelAction();
                break;
            }
            case 2: {
                final String[] relationOptions = { "(1) t\u00ecnh y\u00eau", "(2) Ph\u00e2n chia", "(3) g\u1ea7n", "(4) \u0110\u1ed9i b\u1ea1n b\u00e8", "(5) B\u1ea1n t\u1ed1t", "(6) Gi\u00fap tr\u01b0\u1eddng h\u1ecdc", "(7) Qiu ng\u01b0\u1eddi", "(8) S\u1ed5 \u0111en" };
                this.game.choiceMenu.open(relationOptions, (byte)11, true, true);
                break;
            }
            case 1: {
                final String[] skillOptions = { "(1) k\u1ef9 n\u0103ng th\u1ef1c h\u00e0nh", "(2) K\u1ef9 n\u0103ng v\u1ee3 ch\u1ed3ng" };
                this.game.choiceMenu.open(skillOptions, (byte)3, true, true);
                break;
            }
            case 3: {
                this.game.getEventTaskPanel().open(false);
                break;
            }
            case 5: {
                this.game.getEventTaskPanel().open(true);
                break;
            }
            case 6: {
                final String[] characterOptions = { "(1) T\u00e0i s\u1ea3n", "(2) thi\u1ebft b\u1ecb" };
                this.game.choiceMenu.open(characterOptions, (byte)2, true, true);
                break;
            }
            case 7: {
                this.game.inventoryScreen = new InventoryScreen((byte)0);
                this.game.setState((byte)34);
                break;
            }
            case 8: {
                this.game.chatPanel.leaveChat();
                break;
            }
            case 9: {
                final String[] messageOptions = { "(1) Vi\u1ebft Tin nh\u1eafn", "(2) e-mail" };
                this.game.choiceMenu.open(messageOptions, (byte)22, true, true);
                break;
            }
            // Without the mall's welcome text the server is asked first. Otherwise the mall opens
            // directly.
            case 4: {
                if (this.mallWelcome == null) {
                    final Packet request = PacketFactory.create(10925);
                    this.game.client.send(request);
                    GameControl.waiting = true;
                    break;
                }
                this.game.setState((byte)79);
                break;
            }
            case 10: {
                final String[] systemOptions = { "(1) G\u1ecdi GM", "(2) Bug", "(3) ch\u1ebft t\u1eeb th\u1ebb", "(4) Thay nh\u00e2n v\u1eadt", "(5) PK", "(6) HI\u1ec3n th\u1ecb cao", "(7) Thi\u1ebft l\u1eadp", "(8) Th\u1eddi gian", "(9) C\u00e1c tr\u00f2 ch\u01a1i" };
                this.game.choiceMenu.open(systemOptions, (byte)17, true, false);
                break;
            }
            default: {
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                break;
            }
        }
    }
	/**
	 * Channel 1019 gets its own mapping of indexes to actions. An index outside the listed cases
	 * does nothing on either channel.
	 */
	public void onMallChoice(final int i) {
        if (this.game.client.getChannel() == 1019) {
            switch (i) {
                case 0: {
                    this.game.client.inputScreen.open("T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n", (byte)19, null);
                    break;
                }
                case 1: {
                    final Packet packet = PacketFactory.create(10927);
                    this.game.client.send(packet);
                    GameControl.waiting = true;
                    break;
                }
                case 2: {
                    this.title = "Props si\u00eau th\u1ecb";
                    final Packet request = PacketFactory.create(10920);
                    this.game.client.send(request);
                    GameControl.waiting = true;
                    break;
                }
            }
        }
        else {
            switch (i) {
                case 0: {
                	title = "N\u1ea1p ti\u1ec1n cho ng\u01b0\u1eddi kh\u00e1c";
                    final Packet request = PacketFactory.create(10921);
                    this.game.client.send(request);
                    GameControl.waiting = true;
                    break;
                }
                case 1: {
                    this.title = "T\u00e0i kho\u1ea3n n\u00e0y n\u1ea1p ti\u1ec1n";
                    final Packet request = PacketFactory.create(10921);
                    this.game.client.send(request);
                    GameControl.waiting = true;
                    break;
                }
                case 2: {
                    this.title = "Props si\u00eau th\u1ecb";
                    final Packet request = PacketFactory.create(10920);
                    this.game.client.send(request);
                    GameControl.waiting = true;
                    break;
                }
                case 3: {
                    this.title = "Th\u1eddi gian th\u1ef1c trao \u0111\u1ed5i t\u1ef7 l\u1ec7";
                    this.game.setState((byte)30);
                    this.game.cachedList = null;
                    this.talkToNpc((short)3000, (byte)0);
                    break;
                }
                case 4: {
                    title = "N\u1ea1p ti\u1ec1n Tr\u1ee3 gi\u00fap";
                    this.game.setState((byte)30);
                    this.game.cachedList = null;
                    this.talkToNpc((short)3000, (byte)9);
                    break;
                }
            }
        }
    }
	 /**
	  * The short is stored in lastNpcId before it is written, so lastNpcId keeps the last
	  * requested value. The payload is the short, the byte, then an empty string.
	  */
	 public void talkToNpc(final short npcId, final byte option) {
	        final Packet packet = PacketFactory.create(10101);
	        this.lastNpcId = npcId;
	        packet.writeShort(this.lastNpcId);
	        packet.writeByte(option);
	        packet.writeString("");
	        this.game.client.send(packet);
	        GameControl.waiting = true;
	    }

    /**
     * Only index 0 marks the client as waiting for a reply. Other indexes do nothing.
     */
    public void openCharacterScreen(int index) {
    	switch (index) {
        case 0:
            game.attributeScreen = new AttributeScreen();
            Packet packet = PacketFactory.create(10407);
            game.client.send(packet);
            game.setState((byte)32);
            GameControl.waiting = true;
            break;

        case 1:
            game.equipPanel = new EquipPanel();
            Packet request = PacketFactory.create(10413);
            game.client.send(request);
            game.setState((byte)37);
            break;
       
	    }
    }

    /**
     * Index 1 shows a dialog and returns before any flag, state or packet is set.
     */
    public void openSkillScreen(final int i) {
        if (i == 1) {
            this.game.dialog.show(null, "T\u00ednh n\u0103ng n\u00e0y ch\u01b0a \u0111\u01b0\u1ee3c m\u1edf!", (byte)19);
            return;
        }
        Packet packet = null;
        // The waiting flag and state 33 are set before the packet is built.
        GameControl.waiting = true;
        this.game.setState((byte)33);
        switch (i) {
            case 0: {
                this.game.skillScreen = new SkillScreen(0);
                packet = PacketFactory.create(10409);
                break;
            }
            case 1: {
                this.game.skillScreen = new SkillScreen(2);
                packet = PacketFactory.create(11032);
                break;
            }
        }
        this.game.client.send(packet);
    }
    /**
     * The cached NPC and monster-spot lists are discarded only when the map version changes.
     * This makes openFinderList fetch them again for the new version.
     */
    public void setMapVersion(final short version) {
        if (this.mapVersion != version) {
            this.cachedNpcList = null;
            this.cachedMonsterList = null;
        }
        this.mapVersion = version;
    }

    /**
     * Types 0 and 2 replay cached bytes as a packet with id 0 when they are present, and only ask
     * the server otherwise. Type 1 always asks. The state change to 49 happens in every case,
     * including unknown types.
     */
    public void openFinderList(final int kind) {
        Packet packet = null;
        switch (kind) {
            case 2: {
                if (this.cachedMonsterList == null) {
                    packet = PacketFactory.create(10204);
                    break;
                }
                this.game.getMapTravelScreen().readMonsterSpots(new Packet(0, this.cachedMonsterList));
                break;
            }
            case 0: {
                if (this.cachedNpcList == null) {
                    packet = PacketFactory.create(10203);
                    break;
                }
                this.game.getMapTravelScreen().readNpcList(new Packet(0, this.cachedNpcList));
                break;
            }
            case 1: {
                packet = PacketFactory.create(10206);
                packet.writeShort((short)0);
                break;
            }
            default: {
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                break;
            }
        }
        if (packet != null) {
            this.game.client.send(packet);
            GameControl.waiting = true;
        }
        this.game.setState((byte)49);
    }

    /**
     * The field order is an int for hp, then an unsigned word for mp (0 to 65535). The player
     * state returns to 0 only when no corpse is left behind.
     */
    public void onPlayerInfo(final Packet packet) {
        this.game.player.hp = packet.readInt();
        this.game.player.mp = (packet.readShort() & 0xFFFF);
        if (this.corpse == null) {
            this.game.player.state = 0;
        }
        this.reset();
        GameControl.waiting = false;
    }

    public void onMoveReply(final Packet packet) {
    	pathPending = false;
        this.readMoveList(packet);
    }

    /**
     * After the new list is read, the last queued step is dropped. The only exception is attack
     * mode with skipQueue set, where the queue is kept whole.
     */
    public void onMoveEnd(final Packet packet) {
    	pathPending = false;
        this.readMoveList(packet);
        if (this.stepQueue.size() > 0) {
            if (!GameControl.inAttackMode) {
                this.stepQueue.removeElementAt(this.stepQueue.size() - 1);
                return;
            }
            if (!this.skipQueue) {
                this.stepQueue.removeElementAt(this.stepQueue.size() - 1);
            }
        }
    }

    /**
     * Rebuilds the step queue from scratch. The count is read as an unsigned byte (0 to 255), so a
     * count of 0 also drops the waypoint list and the current waypoint through clearMoves. For
     * example, with the player's frame at 1 and directions 2,2,3, the queue becomes 2,2,2,3,3.
     */
    private void readMoveList(final Packet packet) {
        if (this.stepQueue.size() > 0) {
            this.stepQueue.removeAllElements();
        }
        final int count = packet.readByte() & 0xFF;
        if (count == 0) {
            this.clearMoves();
        }
        byte previous = -1;
        for (int step = 0; step < count; ++step) {
            final byte direction = packet.readByte();
            // An extra copy of the first step is queued when it differs from the player's current
            // facing.
            if (step == 0 && direction != this.game.player.direction) {
                this.stepQueue.addElement(new Byte(direction));
            }
            this.stepQueue.addElement(new Byte(direction));
            // a change of direction is queued twice
            if (previous != -1 && previous != direction) {
                this.stepQueue.addElement(new Byte(direction));
            }
            previous = direction;
        }
    }

    /**
     * Clears the waiting flag first, so the reply ends the wait even when the move is refused
     * below.
     */
    public void onPathStart(final Packet packet) {
        GameControl.waiting = false;
        if (packet.readBoolean()) {
            this.game.dialog.show(null, "b\u1ea3n \u0111\u1ed3 kh\u00f4ng ph\u1ea3i l\u00e0 th\u1eddi gian v\u00e0 kh\u00f4ng gian, th\u1eddi gian s\u1ebd t\u1ef1 \u0111\u1ed9ng t\u00ecm \u0111\u1ebfn c\u00e1c \u0111i\u1ec3m giao h\u00e0ng.", (byte)19);
        }
        // A frozen player returns here before the step count and waypoints are read, so the rest
        // of the packet is left unread.
        if (this.game.player.isFrozen()) {
            this.game.dialog.show(null, "T\u00ecnh tr\u1ea1ng c\u01a1 th\u1ec3 s\u1ebd kh\u00f4ng thang m\u00e1y, kh\u00f4ng th\u1ec3 di chuy\u1ec3n!", (byte)19);
            return;
        }
        // The count is a signed byte. Zero returns before any state is reset.
        final byte stepCount;
        if ((stepCount = packet.readByte()) == 0) {
            return;
        }
        if (this.autoMoving) {
            this.autoMoving = false;
        }
        if (this.challengeRunning) {
            this.challengeTarget = null;
            this.challengeRunning = false;
            this.targetLocked = false;
        }
        // Every move, attack and lock state is reset before the new waypoints are queued.
        // clearMoves also empties waypointQueue, so it has to run before the loop fills it.
        this.stepTaken = false;
        this.clearMoves();
        this.stopAutoBattle();
        this.endCombo();
        if (this.waypointQueue.size() != 0) {
            this.waypointQueue.removeAllElements();
        }
        // Each waypoint is read as word, byte, byte, word, in this order. Changing that order
        // shifts every later field in the packet.
        for (int i = 0; i < stepCount; ++i) {
            this.waypointQueue.addElement(new Waypoint(packet.readShort(), packet.readByte(), packet.readByte(), packet.readShort()));
        }
        // Only the first waypoint is started here.
        advanceMove();
    }

    /**
     * Always removes the head waypoint. A path is requested only when its map matches the current
     * map; otherwise currentWaypoint is left null and no move is sent.
     */
    public void advanceMove() {
        if (this.waypointQueue.size() != 0) {
            this.currentWaypoint = (Waypoint)this.waypointQueue.elementAt(0);
            if (currentWaypoint.mapId == game.map.mapId) {
                requestPath(currentWaypoint.row, currentWaypoint.column, blockingCells);
            }
            else {
               currentWaypoint = null;
            }
            waypointQueue.removeElementAt(0);
        }
    }

    /**
     * Empties both the step queue and the waypoint queue and drops the current waypoint. Callers
     * rely on this to stop any automatic movement.
     */
    public void clearMoves() {
        if(autoAttacking){
            autoAttacking = false;
        }
        if(stepQueue.size()>0){
            stepQueue.removeAllElements();
        }
        if(waypointQueue.size()>0){
            waypointQueue.removeAllElements();
        }
        currentWaypoint = null;
    }

    /**
     * The pathPending and autoAttacking flags are set before the send. sendPathToTarget clears them
     * again on a failed search during auto battle.
     */
    private void startPath(Actor target){
        pathPending = true;
        autoAttacking = true;
        sendPathToTarget(target);
    }

    private void sendPathToTarget(Actor target) {
        Packet request ;
        if(game.player.isFrozen()){
            return;
        }
        // isWalkable takes column before row, while findPath takes row before column.
        if(!game.map.isWalkable(target.column, target.row)){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(autoBattling){
                pathPending = false;
                autoAttacking = false;
                actor = game.player;
            }
            return;
        }
        pathPending = true;
        byte[] paths = null;
        // the block grid has half the resolution of the walk grid
        if(game.player.running){
            paths = PathFinder.findPath(game.map.blockGrid, blockingCells, game.player.row>>1, game.player.column>>1, target.row>>1, target.column>>1);
        } else {
            paths = PathFinder.findPath(game.map.walkGrid, blockingCells, game.player.row, game.player.column, target.row, target.column);
        }
        // A missing or empty path shows the failure message and clears pathPending. During auto battle, it
        // also stops auto attack and hands control back to the player.
        if((paths == null)||(paths.length<=0)){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(autoBattling){
                pathPending = false;
                autoAttacking = false;
                actor = game.player;
            }
            pathPending = false;
            return;
        }
        // The payload is one count byte followed by one byte per step. It goes out through
        // sendDirect, unlike the request packets above, which use send.
        request = PacketFactory.create(20603);
        request.writeByte((byte)paths.length);
        for(int i=0 ;i<paths.length;i++){
            request.writeByte(paths[i]);
        }
        request.end();
        game.client.sendDirect(request);
    }

    /**
     * Returns true only when a path was found and sent. Frozen players, unwalkable cells and
     * failed searches return false without sending anything.
     */
    public boolean requestPath(byte row, byte column, byte[] blocked) {
        Packet request;
        
        if(game.player.isFrozen()){
            return false;
        }
        
        if(!game.map.isWalkable(column, row)){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(autoBattling){
                pathPending = false;
                autoAttacking = false;
                actor = game.player;
            }
            return false;
        }
        pathPending = true;
        // Cleared so that onMoveEnd trims the last queued step for this new path.
        skipQueue = false;
        
        byte[] paths = null;
        if(game.player.running){
            paths = PathFinder.findPath(game.map.blockGrid, blocked, game.player.row>>1, game.player.column>>1, row>>1, column>>1);
        }
        else{
            paths = PathFinder.findPath(game.map.walkGrid, blocked, game.player.row, game.player.column, row, column);
        }
        if(((paths == null)||(paths.length<=0))){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(autoBattling){
                pathPending = false;
                autoAttacking = false;
                actor = game.player;
            }
            pathPending = false;
            return false;
        }
        // Set only on success, just before the path is sent.
        attackOnArrival=true;
        request = PacketFactory.create(20205);
        request.writeByte((byte)paths.length);
        for(int i=0;i<paths.length;i++){
            request.writeByte(paths[i]);
        }
        request.end();
        game.client.sendDirect(request);
        return true;
    }


    public void requestRoute(short mapId, byte y, byte x){
        Packet request;
        request = PacketFactory.create(10202);
        request.writeByte(game.player.row);
        request.writeByte(game.player.column);
        request.writeShort(mapId);
        request.writeByte(y);
        request.writeByte(x);
        game.client.send(request);
        GameControl.waiting = true;
    }

    private void enterPortal(short linkId){
        Packet request;
        game.setState((byte)1);
        request = PacketFactory.create(10403);
        request.writeShort(linkId);
        game.client.send(request);
    }

    // 1: the skill can't be used, 2: it can be used on the target, 3: it is used without the target
    private int checkSkillTarget(Skill skill, Actor target, boolean shouldShowMessage) {
        if(!skill.ready){
            if(shouldShowMessage){
                setMessage("K\u1ef9 n\u0103ng l\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
            }
            return 1;
        }
        if(game.player.mp < skill.manaCost){
            if(shouldShowMessage){
                setMessage("Kh\u00f4ng \u0111\u1ee7 mana");
            }
            return 1;
        }
        int result = 2;
        String useMsg = null;
        // A null target or a target of kind 2 counts as unusable, and the final check below may
        // still turn that into 3.
        if ((target != null) && (target.kind != 2)) {
            switch(skill.targetType) {
                case 0:
                    if(target.code != game.player.code){
                        result = 1;
                    }
                    break;
                case 1:
                    // Another player who is not an outlaw stays usable only when
                    // pkModeAllows is false for the two PK modes.
                    if((target.kind == 1)&&(target.code != game.player.code)&&!((Player)target).isOutlaw()){
                        if((target.kind == 1)&&pkModeAllows(game.player.pkMode, ((Player)target).pkMode)){
                            result = 1;
                        }
                        break;
                    }
                    result = 1;
                    break;
                case 2:
                	if (game.player.isMarried() && game.player.spouseFlag == 0) {
                		useMsg = "Yeah \n c\u00f4 g\u00e1i b\u1ea1n!";
                    }
                	if(target.code == game.player.code){
                		result = 1;
                	}else if((game.player.duelId != 0 && game.player.duelId == target.code)||!isTeamMember(target.code)){
                		result = 2;
                	}else{
                		result = 1;
                	}
                	// On a battle map only the immune check applies, and the break skips the level
                	// and faction checks below.
                	if (result == 2 && target.kind == 1 && target.code != game.player.code && (game.player.duelId == 0 || game.player.duelId != target.code)) {
                		if (game.map.isCityWarMap()) {
                			if (target.immune) {
                                useMsg = "H\u00ecnh th\u1ee9c t\u1ea5n c\u00f4ng l\u1ed7i!";
                				result = 1;
                            }
                			break;
                		}
                		// Each failing check overwrites useMsg, so the last one to fail decides
                		// the message. endCombo runs even when no message is shown.
                		if (!((Player)target).isOutlaw()) {
                			if (game.map.needsRedraw) {
                                useMsg = "An ninh kh\u00f4ng cho ph\u00e9p c\u00e1c c\u1ea7u th\u1ee7 t\u1ea5n c\u00f4ng!";
                				result = 1;
                                endCombo();
                            }
                			// The limit is inclusive at 20, so level 19 is rejected.
                			if (game.player.level < 20) {
                                useMsg = "B\u1ea1n \u0111ang qu\u00e1 y\u1ebfu, \u00edt nh\u1ea5t l\u00e0 20!";
                				result = 1;
                                endCombo();
                            }
                			if (target.level < 20) {
                                useMsg = "\u654c\u4eba\u8fc7\u4e8e\u5f31\u5c0f,\u81f3\u5c11\u898120\u7ea7!";
                				result = 1;
                                endCombo();
                            }
                			if (!pkModeAllows(game.player.pkMode, ((Player)target).pkMode)) {
                                useMsg = "H\u00ecnh th\u1ee9c t\u1ea5n c\u00f4ng l\u1ed7i!";
                				result = 1;
                                endCombo();
                            }
                        }
                    }
                	break;                	
                case 3:
                    if(isTeamMember(target.code)){
                    	result = 2;
                    	break;
                    }
                    result = 1;
                    break;
                case 4:
                    if(target.kind != 1){
                    	result = 1;
                    }
                    if((target.kind == 1)&&(((Player)target).isOutlaw()||pkModeAllows(game.player.pkMode, ((Player)target).pkMode))){
                    	result = 1;
                    }
                    // A locked target overrides both earlier results with 3.
                    if(game.player.duelId == target.code){
                    	result = 3;
                    }
                    break;
            }
        } else {
            result = 1;
        }
      // For target types other than 1 and 2, a result of 1 becomes 3. Those types therefore return
      // 1 only from the cooldown and mana checks, and only types 1 and 2 show a message here.
      if (result == 1) {
      	if (skill.targetType != 1 && skill.targetType != 2) {
            result = 3;
        } else if (shouldShowMessage) {
      		setMessage( (useMsg == null ? "Ch\u1ecdn \u0111\u01a1n v\u1ecb kh\u00f4ng c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng n\u00e0y!" : useMsg));
        }
      }
        return result;
    }

	// Starts a plain attack (skill == null) or a skill on the given target; returns false when nothing was started.
	private boolean useSkillOn(Actor targetObject, Skill skill) {
		if(skill != null && skill.id == 0) {
			skill = null;
		}
		if(corpse == null && !playerDead) {
			if(skill != null && game.player.silenced) {
				return false;
			}
			this.currentSkill = skill;
			// Actions run only when the hero is in state 0 and at least 800 ms have passed since
			// the last one. Setting lastActionTime to 0 elsewhere lifts this throttle.
			if(game.player.state == 0 && System.currentTimeMillis() - lastActionTime >= 800L) {
				if(game.player.riding) {
					game.player.rideTicks = 0;
					game.player.stopRiding();
					final Packet request = PacketFactory.create(11014);
					request.writeLong(game.client.profile.getMountId());
					game.client.send(request);
				}
				if(skill != null) {
					// Result 1 aborts the skill. Result 3 redirects it onto the hero.
					final int result = checkSkillTarget(skill, targetObject, true);
					if(result == 1) {
						return false;
					}
					if(result == 3) {
						targetObject = game.player;
					}
				} else {
					if(game.player.isMarried() && game.player.spouseFlag == 0) {
						this.setMessage("Yeah \n cô gái bạn!");
						return false;
					}
					// Player-versus-player rules apply only to another player who is not the
					// current duel opponent. In a war zone only the protection flag matters.
					// Elsewhere a non-outlaw target needs PK allowed, both levels at least 20, and
					// compatible attack modes. Messages stay hidden while autoMoving so automatic
					// retries don't spam.
					if(targetObject != null && targetObject.kind == 1 && targetObject.code != game.player.code
							&& (game.player.duelId == 0 || game.player.duelId != targetObject.code)) {
						if(game.map.isCityWarMap()) {
							if(targetObject.immune) {
								if(!autoMoving) {
									this.setMessage("Hình thức tấn công lỗi!");
								}
								return false;
							}
						} else if(!((Player)targetObject).isOutlaw()) {
							if(game.map.needsRedraw) {
								if(!autoMoving) {
									this.setMessage("An ninh không cho phép các cầu thủ tấn công!");
								}
								return false;
							}
							if(game.player.level < 20) {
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
							if(!pkModeAllows(game.player.pkMode, ((Player)targetObject).pkMode)) {
								if(!autoMoving) {
									this.setMessage("Hình thức tấn công lỗi!");
								}
								return false;
							}
						}
					}
				}
				// Category 2 creatures are collected, not attacked. Request 10505 blocks on
				// GameControl.waiting until onCollectResult answers.
				if(targetObject != null && targetObject.kind == 3) {
					final Creature creature = (Creature)targetObject;
					if(creature.category == 2) {
						if(skill != null) {
							this.setMessage("Chọn đơn vị không có thể sử dụng kỹ năng này!");
							if(autoMoving) {
								autoMoving = false;
							}
							this.endCombo();
						} else {
							targetLocked = true;
							challengeTarget = creature;
							final Packet request = PacketFactory.create(10505);
							request.writeShort(creature.code);
							game.client.send(request);
							GameControl.waiting = true;
						}
						lastActionTime = 0L;
						return true;
					}
				}
				if(targetObject != null && targetObject.kind != 2) {
					// A plain attack reaches 2 tiles. A skill range of 0 skips the distance check
					// entirely.
					attackRange = skill == null ? 2 : (int)skill.range;
					if(targetObject.code != game.player.code) {
						targetLocked = true;
					}
					// Skill 44 never leaves targetLocked set and still walks toward a dead (state 3 or 4)
					// target.
					if(skill != null && skill.id == 44) {
						targetLocked = false;
					}
					if(attackRange != 0 && distanceBetween(game.player, targetObject) > attackRange) {
						// Out of range: walk toward a live target and return false, since nothing
						// was sent yet.
						if(skill != null && skill.id == 44 || targetObject.state != 3 && targetObject.state != 4) {
							startPath(targetObject);
							if(GameControl.inAttackMode) {
								lastActionTime = System.currentTimeMillis();
							}
							return false;
						}
						this.setMessage("Các mục tiêu đã được chết!");
						if(autoMoving) {
							autoMoving = false;
						}
						this.endCombo();
						return true;
					}
					// Facing changes only when the tiles differ. On the same column it turns to 3
					// when the target's column is larger and to 2 when it is smaller. Otherwise it
					// turns to 1 when the target's row is larger and to 0 when it is smaller.
					// 10401 is sent only when the direction actually changed.
					if(game.player.row != targetObject.row || game.player.column != targetObject.column) {
						boolean turned = false;
						if(game.player.row == targetObject.row) {
							if(targetObject.column > game.player.column && game.player.direction != 3) {
								game.player.direction = 3;
								turned = true;
							}
							if(targetObject.column < game.player.column && game.player.direction != 2) {
								game.player.direction = 2;
								turned = true;
							}
						} else {
							if(targetObject.row > game.player.row && game.player.direction != 1) {
								game.player.direction = 1;
								turned = true;
							}
							if(targetObject.row < game.player.row && game.player.direction != 0) {
								game.player.direction = 0;
								turned = true;
							}
						}
						if(turned) {
							final Packet request = PacketFactory.create(10401);
							request.writeByte(game.player.direction);
							game.client.send(request);
						}
					}
					// A self-targeted skill leaves the hero's state, the throttle and autoMoving
					// untouched.
					if(targetObject.code != game.player.code) {
						game.player.state = 2;
					}
					if(targetObject.code != game.player.code) {
						lastActionTime = System.currentTimeMillis();
						autoMoving = true;
					}
					if(skill != null) {
						addDelayedEffect(skill, game.player, targetObject);
						final Packet request = PacketFactory.create(10602);
						request.writeByte(skill.id);
						request.writeShort((short)Math.abs(targetObject.code));
						game.client.send(request);
						game.requestTime = System.currentTimeMillis();
					} else if(targetObject.code != game.player.code) {
						if(targetObject.state != 3 && targetObject.state != 4) {
							if(targetObject.kind == 1) {
								final Player other = (Player)targetObject;
								if(game.player.kind == 1 && other.motion.isActive()) {
									other.motion.restart();
									other.motionState = 2;
								}
							} else if(targetObject.kind == 3) {
								final Creature creature = (Creature)targetObject;
								if(game.player.kind == 1 && creature.motion.isActive()) {
									creature.motion.restart();
									creature.motionState = 2;
								}
							}
							final Packet request = PacketFactory.create(10601);
							request.writeShort((short)Math.abs(targetObject.code));
							game.client.send(request);
							game.requestTime = System.currentTimeMillis();
						} else {
							this.setMessage("Các mục tiêu đã được chết!");
							if(autoMoving) {
								autoMoving = false;
							}
							this.endCombo();
						}
					}
					return true;
				}
				// Kind 2 targets and a null target end here.
				game.player.state = 2;
				this.setMessage("Không thể tấn công mục tiêu này!");
				if(autoMoving) {
					autoMoving = false;
				}
				this.endCombo();
				return true;
			}
			return false;
		}
		return false;
	}

	public final void onCollectResult(Packet packet) {
		if(packet.readBoolean()) {
			challengeDuration = packet.readShort();
			requiredDistance = packet.readByte();
			// requiredDistance is the server's collect distance. When out of range it becomes
			// attackRange, so the path stops within it. The waiting flag is cleared on both
			// branches.
			if(this.challengeTarget != null && distanceBetween(game.player, challengeTarget) <= requiredDistance) {
				challengeRunning = true;
				challengeStartTime = System.currentTimeMillis();
			} else {
				setMessage(new StringBuffer("Xa cần phải:").append(requiredDistance).toString());
				attackRange = requiredDistance;
				startPath(challengeTarget);
			}
		} else {
			setMessage("Đơn vị không có thể được thu thập!");
			targetLocked = false;
			challengeTarget = null;
		}
		GameControl.waiting = false;
	}

	public final void onGetItem(Packet packet) {
		final int result = packet.readByte();
		switch(result) {
			case 0:
				String message = "Nhận" + packet.readString();
				final byte total = packet.readByte();
				// A total of 0 means no progress counter. Otherwise the current count byte follows
				// and is shown as (current/total).
				if(total != 0) message += "(" + packet.readByte() + "/" + total + ")";
				this.setMessage(message);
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
		final int result = packet.readByte();
		switch(result) {
			case 0:
				game.dialog.show("Tomb thất bại", "Bạn không có bất kỳ công cụ Tomb, ngay lập tức đến trung tâm để mua nó?", (byte)29);
				break;
			case 1:
				game.dialog.show("Tomb thành công", packet.readString(), (byte)11);
				break;
			case 2:
				game.dialog.show("Tomb thất bại", "Chủ sở hữu ngôi mộ ở độ tuổi dưới 20, không Tomb", (byte)11);
				break;
			case 3:
				game.dialog.show("Tomb thất bại", "lần khác do bọn cướp mộ đã đạt đến trần nhà, không còn có thể thực hiện mộ của mình", (byte)11);
				break;
			case 4:
				game.dialog.show("Tomb thất bại", "Túi đồ của bạn đã đầy", (byte)11);
				break;
			case 5:
				game.dialog.show("Tomb thất bại", "cấp của bạn quá thấp.", (byte)11);
				break;
			default:
				game.dialog.show("Tomb thất bại", "Quá trình lăng mộ bất ngờ ...", (byte)11);
		}
	}

	/**
	 * A null animation, a null frame, or any exception from getCurrentFrame all count as no frames.
	 */
	private static boolean hasNoFrames(Animation animation) {
		if(animation == null) return true;
		try {
			if(animation.getCurrentFrame() == null) return true;
		}
		catch(Exception e) {
			return true;
		}
		return false;
	}

	private void addDelayedEffect(Skill skill, Actor source, Actor target) {
		// Splits skill.id - 1 into a sheet and a shifted column for the floating-icon entry. For id
		// 20: 19 / 16 = 1 and (19 % 16) << 4 = 48. The % is applied before the shift.
		final short iconSheet = (short)((skill.id - 1) / 16);
		final short iconX = (short)((skill.id - 1) % 16 << 4);
		if(source.code == game.player.code) {
			skill.lastUseTime = System.currentTimeMillis();
			skill.ready = false;
			skill.cooldownFrame = 0;
		}
		// Skill 9 is a charge. The source steps a third of the pixel gap per step (dx 60 gives 20)
		// and takes the target's tile at once. The source must be a Player here.
		if(skill.id == 9 && target != null) {
			final Player charger = (Player)source;
			charger.chargeState = 3;
			charger.chargeStepX = (byte)((target.pixelX - source.pixelX) / 3);
			charger.chargeStepY = (byte)((target.pixelY - source.pixelY) / 3);
			source.column = target.column;
			source.row = target.row;
		}
		// If the skill effect has no frames, only a floating-icon entry is queued, and none for
		// skill 9. Otherwise effect ids 27–29 with a target queue nothing, and 50/51 queue two
		// movers, one at each end.
		if(ActionController.hasNoFrames(this.skillAnimation(skill.effectId))) {
			if(skill.id != 9) {
				if(skill.targetType == 1) {
					this.floatingIcons.addElement(new short[] { (short)(source.pixelX - 7), (short)(source.pixelY - 71), iconSheet, iconX, 6 });
				} else {
					this.floatingIcons.addElement(new short[] { (short)(target.pixelX - 7), (short)(target.pixelY - 71), iconSheet, iconX, 6 });
				}
			}
		} else if(target == null || skill.effectId != 27 && skill.effectId != 28 && skill.effectId != 29) {
			if(skill.effectId == 50 || skill.effectId == 51) {
				this.skillEffects.addElement(new SpriteMover(source.pixelX, source.pixelY, skillAnimation(51), null, source));
				this.skillEffects.addElement(new SpriteMover(target.pixelX, target.pixelY, skillAnimation(50), null, source));
			} else if(skill.projectile) {
				this.skillEffects.addElement(new SpriteMover(source.pixelX, source.pixelY, target.pixelX, target.pixelY, skillAnimation(skill.effectId), skillAnimation(skill.hitEffectId)));
			} else if(skill.targetType == 1) {
				if(skill.effectId == 23 && source.riding) {
					this.skillEffects.addElement(new SpriteMover(source.pixelX, source.pixelY, this.appearAnimation, null, source));
				} else {
					this.skillEffects.addElement(new SpriteMover(source.pixelX, source.pixelY, skillAnimation(skill.effectId), skillAnimation(skill.hitEffectId), source));
				}
			} else {
				this.skillEffects.addElement(new SpriteMover(target.pixelX, target.pixelY, skillAnimation(skill.effectId), skillAnimation(skill.hitEffectId), source));
			}
		}
	}

	public final void onDamage(Packet packet, boolean recordHit) {
		final short code = packet.readShort();
		final Actor unit = (Actor)game.map.actorMap.get(code + "");
		if(unit == null) return;
		int offset = 60;
		if(unit.kind == 3) offset = 50;
		final int type = packet.readByte();
		if(recordHit && (type == 1 || type == 2)) this.hitActors.addElement(unit);
		// Only types 1 and 2 read a short after the type byte. The other types consume nothing
		// more, which keeps the per-target loop in onSkillUse aligned.
		switch(type) {
			case 0:
				this.damageTexts.addElement(new DamageText((short)0, unit.pixelX, (short)(unit.pixelY - offset), (byte)4));
				break;
			case 1:
				final short damage = packet.readShort();
				unit.hpChange += damage;
				this.damageTexts.addElement(new DamageText(damage, unit.pixelX, (short)(unit.pixelY - offset), (byte)0));
				break;
			case 2:
				final short heal = packet.readShort();
				unit.hpChange += heal;
				this.damageTexts.addElement(new DamageText(heal, unit.pixelX, (short)(unit.pixelY - offset), (byte)2));
				break;
			case 3:
				this.setMessage("Tấn công không hợp lệ!");
				targetLocked = false;
				break;
			case 4:
				this.setMessage("Không thể tấn công mục tiêu này!");
				targetLocked = false;
				break;
			default:
				this.setMessage("Tấn công lỗi:" + type);
				targetLocked = false;
				System.out.println("\n\n\n\n\ndefault\n\n\n\n\n\n\ngetFireResult\n\n\n\n\n");
		}
	}

	public final void onSkillUse(Packet packet) {
		// Latency is measured from the send time recorded when 10602 went out.
		game.skillLatency = (int)(System.currentTimeMillis() - game.requestTime);
		final int result = packet.readByte();
		switch(result) {
			case 0:
				final int count = packet.readByte();
				this.hitActors.removeAllElements();
				// Each hit entry is parsed by onDamage with recordHit true, so damaged or healed
				// actors land in hitActors. The list is emptied first so it holds only this cast's
				// hits.
				for(int i = 0; i < count; ++i) {
					this.onDamage(packet, true);
				}
				// An MP cost short follows the hit list. MP is clamped at 0, never negative.
				final short manaCost = packet.readShort();
				game.player.mp -= manaCost;
				if(game.player.mp < 0) {
					game.player.mp = 0;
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
				this.setMessage("Kỹ năng phát hành không thành công:" + result);
		}
		// Only failure codes carry a trailing skill slot byte. Success returns here without
		// reading it, while any failure re-arms that skill (ready, lastUseTime 0, cooldownFrame
		// 17) so the player can retry at once.
		if(result <= 0) return;
		this.targetLocked = false;
		final Skill skill = this.skills[packet.readByte()];
		skill.lastUseTime = 0L;
		skill.ready = true;
		skill.cooldownFrame = 17;
	}

	public final void resetActor() {
		this.actor = null;
		if(this.autoMoving) {
			this.autoMoving = false;
		}
		this.endCombo();
	}

	public final void onKillTarget(Packet packet) {
		final short creatureId = packet.readShort();
		final Creature creature = (Creature)game.map.actorMap.get(new StringBuffer(String.valueOf(creatureId)).toString());
		if(creature == null) return;
		if(creature == this.actor) {
			if(this.autoMoving) {
				this.autoMoving = false;
			}
			this.endCombo();
		}
		this.removeFromHitList(creature);
		final short xp = packet.readShort();
		game.player.exp += xp;
		final byte taskCount = packet.readByte();
		// With task progress to show, the XP text sits higher (y - 76 instead of - 60). The banner
		// lists entries as name(a/b) joined by ';'. The bytes are read unsigned, so 200 shows as
		// 200, not -56.
		if(taskCount > 0) {
			this.damageTexts.addElement(new DamageText(xp, game.player.pixelX, (short)(game.player.pixelY - 76), (byte)7));
			String list = "";
			for(int i = 0; i < taskCount; ++i) {
				if(i != 0) list = list + ";";
				list = list + packet.readString() + "(" + (packet.readByte() & 0xFF) + "/" + (packet.readByte() & 0xFF) + ")";
			}
			this.bannerText = list;
			this.bubbleTick = 0;
			this.bannerDuration = 28;
		} else {
			this.damageTexts.addElement(new DamageText(xp, game.player.pixelX, (short)(game.player.pixelY - 60), (byte)7));
		}
		// A 0 marks the creature dead (state 3). Otherwise two bytes follow and it becomes
		// lootable (state 4). The first byte read is passed second.
		if(packet.readByte() == 0) {
			creature.markDead();
			creature.state = 3;
		} else {
			final byte previous = packet.readByte();
			creature.markLootable(packet.readByte(), previous);
			creature.state = 4;
		}
		// The sprite is released for unattackable or collectable creatures.
		if(!creature.attackable || creature.category == 2) {
			creature.sprite.release();
		}
		if(this.autoBattling) this.lastKillTime = System.currentTimeMillis();
	}

	public final void onDeath(Packet packet) {
		final short creatureId = packet.readShort();
		final Creature creature = (Creature)game.map.actorMap.get(new StringBuffer(String.valueOf(creatureId)).toString());
		if(creature == null) return;
		if(creature == this.actor) {
			if(this.autoMoving) {
				this.autoMoving = false;
			}
			this.endCombo();
		}
		if(packet.readByte() == 0) {
			creature.markDead();
			creature.state = 3;
		} else {
			final byte previous = packet.readByte();
			creature.markLootable(packet.readByte(), previous);
			creature.state = 4;
		}
		if(!creature.attackable || creature.category == 2) {
			creature.sprite.release();
		}

		this.removeFromHitList(creature);
	}

	private void removeFromHitList(Actor unit) {
		boolean found = false;
		// Only the first entry with a matching id is removed. found is set when one was.
		for (int index = 0; index < this.hitActors.size(); ++index) {
			final Actor item = (Actor)this.hitActors.elementAt(index);
			if (item == null || item.code != unit.code) continue;
			this.hitActors.removeElementAt(index);
			found = true;
			break;
		}
		if(this.actor != null && this.actor.code == unit.code) {
			this.actor = null;
			// If the removed creature was the actor, the first remaining hit that is attackable
			// and not in state 3 or 4 takes over.
			if(found && this.hitActors.size() > 0) {
				for (int index = 0; index < this.hitActors.size(); ++index) {
					final Actor item = (Actor)this.hitActors.elementAt(index);
					if(item == null || !item.attackable
							|| item.state == 4 || item.state == 3) continue;
					this.actor = item;
					break;
				}
			}
			Actor remaining;
			if (this.actor == null || (remaining = (Actor)game.map.actorMap.get(new StringBuffer(String.valueOf(unit.code)).toString())) == null
					|| !remaining.attackable) {
				// The fallback actor is the hero, with targetLocked cleared.
				this.actor = game.player;
				this.targetLocked = false;
			}
			if(this.autoAttacking) {
				this.clearMoves();
			}
		}
	}

	public final void onTargetLost(Packet packet) {
		final short actorId = packet.readShort();
		// Ignored unless an attack is pending on exactly this actor.
		if(!targetLocked) return;
		if(this.actor == null || this.actor.code != actorId) return;
		this.targetLocked = false;
	}

	public final void onPlayerRemoved(Packet packet) {
		final short playerId = packet.readShort();
		// Actors are keyed by the decimal string of their id. Some are stored under a "-" prefix,
		// so the negated key is tried next. Packets 10601 and 10602 send Math.abs of the id.
		Player player = (Player)game.map.actorMap.get(new StringBuffer(String.valueOf(playerId)).toString());
		if(player == null) {
			player = (Player)game.map.actorMap.get(new StringBuffer("-").append(playerId).toString());
		}
		this.removeFromHitList(player);
		this.endCombat(player);
	}

    public final void endCombat(Player player) {
        if (player != null) {
            player.inCombat = false;
            player.hp = 0;

            // Ids are compared by magnitude because the local player may also be stored under a
            // negated key, as goToCorpse looks it up by "-" plus the id.
            if (Math.abs(player.code) == Math.abs(game.player.code)) {
                // A later notice for the local player does not replay the animation. It only opens
                // the death panel and switches to state 30, and while overlayShown stays set this
                // happens once.
                if (playerDead) {
                    if (corpse == null && !overlayShown && game.getState() != 1) {
                        if (game.overlay == null) {
                            game.overlay = new DeathPanel();
                        }

                        overlayShown = true;

                        if (game.getState() != 30) {
                            game.setState((byte) 30);
                        }
                    }

                    return;
                }

                // The first notice marks the death and falls through to start the dying animation
                // below.
                playerDead = true;
                if (player.dyingAnimation != null) {
                    player.dyingAnimation.stop();
                }

                resetActor();
            }

            // An animation that is still playing is left alone, so repeated notices do not restart
            // it.
            if (player.dyingAnimation == null || player.dyingAnimation.isFinished()) {
                player.playerHitEffect.stop();
                player.monsterHitEffect.stop();

                if (player.visible) {
                    player.state = 3;
                    if (player.dyingAnimation == null) {
                        // Each player gets its own copy, and the shared deathAnimation template is
                        // never started here.
                        player.dyingAnimation = deathAnimation.copy();
                    } else {
                        player.dyingAnimation.restart();
                    }
                } else {
                    // Players that are not visible skip the animation and go straight to state 4.
                    player.state = 4;
                }
            }
        }
    }

    public final void goToCorpse() {
        Player player;
        Packet request;
        // The local player's own record is keyed by "-" plus its id, while other entities use the
        // plain id.
        if ((player = (Player) game.map.actorMap.get(new StringBuffer("-").append(game.player.code).toString())) != null) {
            // The corpse's combat ends locally only when that record exists and the loaded map is
            // the map of corpseMapId. Otherwise packet 10207 asks the server for the way there,
            // and the client waits for the reply.
            if (game.map.mapId == this.corpseMapId) {
                endCombat(player);
                return;
            }
        }
        request = PacketFactory.create(10207);
        request.writeShort(this.corpseMapId);
        game.client.send(request);
        GameControl.waiting = true;
    }

    public final void onDamageEvents(Packet packet) {
        short count = packet.readShort();

        for (int k = 0; k < count; ++k) {
            short entityId = packet.readShort();
            Actor unit = (Actor) game.map.actorMap.get("" + entityId);

            short delta = 0;
            if (unit != null) {
                if (unit.code == game.player.code) {
                    // Only an event on the local player starts the combat timer, and an existing
                    // battle state keeps its current timer.
                    if (!isInBattleState()) {
                        game.combatTimer = 14;
                    }
                }
                // Each entry on the wire is a short entity id, then a byte kind, and for kinds 1
                // and 2 a signed short delta. Kind 0 carries no delta, so hp is unchanged and a
                // zero is shown over the local player.
                switch (packet.readByte()) {
                    case 0:
                        if (unit.code == game.player.code) {
                            damageTexts.addElement(
                                new DamageText((short) 0, unit.pixelX,
                                               (short) (unit.pixelY - 60), (byte) 5));
                        }
                        break;
                    case 1:
                        delta = packet.readShort();

                        if (unit.code == game.player.code) {
                            damageTexts.addElement(
                                new DamageText(delta, unit.pixelX,
                                               (short) (unit.pixelY - 60), (byte) 1));
                        } else if (delta < 0) {
                            if (actor != null && unit.code == actor.code) {
                                damageTexts.addElement(
                                    new DamageText(delta, unit.pixelX,
                                                   (short) (unit.pixelY - 50), (byte) 1));
                            }
                        }
                        break;
                    case 2:
                        delta = packet.readShort();

                        if (unit.code == game.player.code) {
                            damageTexts.addElement(
                                new DamageText(delta, unit.pixelX,
                                               (short) (unit.pixelY - 60), (byte) 3));
                        } else if (delta < 0) {
                            if (actor != null && unit.code == actor.code) {
                                damageTexts.addElement(
                                    new DamageText(delta, unit.pixelX,
                                                   (short) (unit.pixelY - 50), (byte) 3));
                            }
                        }
                        break;
                    default:
                        break;
                }

                // The delta is added, not assigned: a delta of -35 on hp 120 leaves 85, and kind 0
                // adds the initial 0.
                unit.hp += delta;
            }

            // Team members are matched by id even when the entity is not on the map; delta then stays
            // 0 and the unit's hp is unchanged. Only the first matching unit is updated.
            if (game.teamMembers != null) {
                for (int i = 0; i < game.teamMembers.length; ++i) {
                    if (game.teamMembers[i] != null) {
                        if (game.teamMembers[i].id == entityId) {
                            game.teamMembers[i].hp += delta;

                            break;
                        }
                    }
                }
            }
        }
    }

    public final void onHeroLevelUp(Packet packet) {
        Player player;

        player = game.player;
        player.effect.restart();

        game.player.level = packet.readByte();
        // Every tenth level (10, 20, 30...) the player info is sent.
        if (game.player.level % 10 == 0) {
            sendPlayerInfo();
        }

        if (game.player.level == 10) {
            // At level 10, skills[jobSkillBase] goes into the first empty slot of the first two
            // shortcut rows. Its fields are read from the packet only if such a slot exists, and
            // the loop stops after one placement.
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < game.shortcutIds[i].length; ++j) {
                    if (game.shortcutIds[i][j] == 0) {
                        // Skill shortcuts are stored as -(skill index + 10), and drawCell reverses
                        // this: index 2 becomes -12 and draws skills[2].
                        game.shortcutIds[i][j] = -(jobSkillBase + 10);
                        skills[jobSkillBase].state = 1;
                        // The packet value is scaled by 100, so 15 becomes 1500.
                        skills[jobSkillBase].cooldown = packet.readShort() * 100;
                        skills[jobSkillBase].manaCost = packet.readShort();
                        skills[jobSkillBase].targetType = packet.readByte();
                        skills[jobSkillBase].param = packet.readInt();
                        skills[jobSkillBase].ready = true;
                        // 17 is the idle frame. drawCell shows digits only below 8 and the ring
                        // for 8..16, so a new skill starts with no overlay.
                        skills[jobSkillBase].cooldownFrame = 17;
                        return;
                    }
                }
            }
        }
    }

    public final void onPlayerLevelUp(Packet packet) {
        short entityId = packet.readShort();
        Player player;

        if ((player = (Player) game.map.actorMap.get("" + entityId)) == null) {
            System.out.println("\n\n\n\n\n\n\nFuck,no oo\n\n\n\n\n\n\n");
            return;
        }

        short maxHp = packet.readShort();
        // A level-up sets hp and maxHp to the same value, leaving the player at full health at the
        // new cap.
        player.hp = maxHp;
        player.maxHp = maxHp;
        ++player.level;

        // Only visible players play the level-up effect.
        if (player.visible) {
            player.effect.restart();
        }
    }

    public final void onStatUpdate(Packet packet, int statType) {
        short entityId = packet.readShort();
        Actor entity = (Actor) game.map.actorMap.get("" + entityId);
        short value = packet.readShort();

        // statType 为 1 时更新法力，否则更新生命
        if (entity != null) {
            if (statType == 1) {
                // The map entity stores the value as unsigned 0..65535, so a read of -1 stores
                // 65535. The team member copy below keeps the signed short.
                entity.mp = value & 0x0000FFFF;
            } else {
                entity.hp = value & 0x0000FFFF;
            }
        }
        if (game.teamMembers != null) {
            for (int j = 0; j < game.teamMembers.length; ++j) {
                if (game.teamMembers[j] != null) {
                    if (game.teamMembers[j].id == entityId) {
                        if (statType == 1) {
                            game.teamMembers[j].mp = value;
                        } else {
                            game.teamMembers[j].hp = value;
                        }
                        // Only the first team member with this id is updated.
                        return;
                    }
                }
            }
        }
    }

    private void clearAll() {
        introText = null;
        markedNpc = null;
        game.player.pendingAction = 0;
        bannerCount = 0;
        decorations = null;
        visibleActors = null;
        targetCandidates = null;
        visibleTileCount = 0;
        visibleActorCount = 0;

        stepQueue.removeAllElements();
        playerCommands.removeAllElements();
        playerPositions.removeAllElements();
        creatureCommands.removeAllElements();
        creaturePositions.removeAllElements();
        skillEffects.removeAllElements();
        damageTexts.removeAllElements();
        hitActors.removeAllElements();

        actor = null;
        targetLocked = false;
        mapNpcs = null;
        fogImage = null;

        // resetState runs only while auto attack is on.
        if (autoAttacking) {
            resetState();
        }

        autoMoving = false;
        revivalOffered = false;
        corpseKey = null;

        if (game.map != null) {
            int mapID = game.map.mapId;
            boolean isMiniServer;

            // Map ids 6000..9999 reset the online time, and other maps keep it across a clear.
            isMiniServer = (mapID >= 6000 && mapID < 10000);

            if (isMiniServer) {
                onlineTime = 0L;
            }
        }
    }

    public final void centerView() {
        // The offset is half the screen minus the player position, clamped to minScroll..0 on each
        // axis. With a 240 pixel wide screen, pixelX 100 gives 20, which becomes 0. pixelX 500
        // gives -380 unless minScrollX is larger.
        game.map.scrollX = (short) ((GameControl.screenWidth() >> 1) - game.player.pixelX);
        game.map.scrollY = (short) ((GameControl.screenHeight() >> 1) - game.player.pixelY);
        if (game.map.scrollY > 0) {
            game.map.scrollY = 0;
        }
        if (game.map.scrollY < game.map.minScrollY) {
            game.map.scrollY = game.map.minScrollY;
        }
        if (game.map.scrollX > 0) {
            game.map.scrollX = 0;
        }
        if (game.map.scrollX < game.map.minScrollX) {
            game.map.scrollX = game.map.minScrollX;
        }
        // The cursor offset starts equal to the map offset.
        offsetX = game.map.scrollX;
        offsetY = game.map.scrollY;

        visibleTileCount = 0;
        actor = null;
        if (depthRows != null) {
            for (int i = 0; i < depthRows.length; ++i) {
                depthRows[i] = false;
            }
        }

        String tips;

        // The login name and password dialog shows only once, because firstLogin is cleared.
        if (game.client.firstLogin) {
            tips = "Chào mừng đến với cuộc hành trình tuyệt vời của SHIKONG Online, xin nhớ tên người dùng đăng nhập của bạn: Я6"
                   + game.client.profile.userName + "Ψ,密码:Я6" + game.client.profile.password + "Ψ";
            game.dialog.show(null, tips, (byte) 11);
            // Then the offer to change that password (form mode 12).
            game.dialog.show(null, "Bạn có muốn đổi mật khẩu không?", (byte) 48);
            game.client.firstLogin = false;
        }

        // The touch screen tip is offered only before initialization and while the profile's
        // tipCount is below 3.
        if (!game.initialized && GameControl.touchScreen && game.client.profile.tipCount < 3) {
            tips =
                    "Một phần của màn hình cảm ứng điện thoại di động có thể không nhấp chuột vào thanh phím tắt, menu chính bạn có thể thay đổi các thiết lập hiệu suất màn hình trong một nhà nước không đầy đủ. Bây giờ bạn cần phải chuyển sang tình trạng này?";
            game.dialog.show(null, tips, (byte) 53);
        }

        // Packet 11003 with byte 3 and its hint go out only on the first call, because initialized
        // is set true below.
        if (!game.initialized) {
            if (!game.client.profile.options[1]) {
                Packet packet;

                packet = PacketFactory.create(11003);
                packet.writeByte((byte) 3);
                game.client.send(packet);

                game.dialog.show("Mẹo",
                       "Bạn phải mở \"màn hình máy nghe nhạc\" tính năng, một số người chơi sẽ không nhìn thấy được.",
                       (byte) 11);
            }
        }
        game.initialized = true;
    }

    /**
     * Draws one 21 pixel row for each team member other than the local player and returns the y
     * below the last row. With no units, baseY comes back unchanged. The local player only gets
     * its marker at a fixed spot.
     */
    private int drawTeamBars(int leftX, int baseY, int width, int height, Graphics g) {
        if (game.teamMembers == null || game.teamMembers.length == 0) {
            return baseY;
        }

        int maxY = baseY;

        for (int i = 0; i < game.teamMembers.length; ++i) {
            TeamMember member;

            if ((member = game.teamMembers[i]) != null) {
                if (member.id == game.player.code) {
                    if (member.leader) {
                        Painter.drawRegion(22,
                                   0,
                                   ImageCache.markerImage,
                                   Layout.markerClips[0][0],
                                   Layout.markerClips[0][1],
                                   Layout.markerClips[0][2],
                                   Layout.markerClips[0][3], g);
                    }
                } else {
                    // The current target gets targetFrameImage, drawn one pixel higher and one further
                    // left than the plain frame.
                    if (actor != null && actor.code == member.id) {
                        g.drawImage(targetFrameImage, 0, maxY - 1,
                                    Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(memberFrameImage, 1, maxY,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                    Painter.drawRegion(1,
                               maxY - 2,
                               ImageCache.cachedImages[(member.type == 0 ? 2 : 1)],
                               Layout.headFrames[member.type][0],
                               Layout.headFrames[member.type][1],
                               Layout.headFrames[member.type][2],
                               Layout.headFrames[member.type][3], g);	// 头像

                    if (member.animationId > 0) {
                        Animation anim = game.loadAnimation(member.animationId, 0, 0, false, 0);

                        if (anim != null) {
                            short imageId = anim.getFrame(0).getImageId();
                            Image image;

                            if ((image = ImageCache.cachedImages[imageId]) != null) {
                                short[] framePos = ImageCache.frameData[imageId];

                                Painter.drawRegion(1 + framePos[0], maxY - 2 + framePos[1],
                                           image,
                                           framePos[2],
                                           framePos[3],
                                           framePos[4],
                                           framePos[5], g);
                            }
                        }
                    }

                    if (member.leader) {
                        Painter.drawRegion(19,
                                   maxY - 3,
                                   ImageCache.markerImage,
                                   Layout.markerClips[0][0],
                                   Layout.markerClips[0][1],
                                   Layout.markerClips[0][2],
                                   Layout.markerClips[0][3], g);
                    }

                    int hpWidth, mpWidth;

                    // A maximum below 1 draws a 1 pixel bar instead of dividing by zero.
                    if (member.maxHp < 1) {
                        hpWidth = 1;
                    } else {
                        // Bars are 14 pixels wide, and multiplying before dividing keeps
                        // precision: hp 50 of 200 gives 14 * 50 / 200 = 3. Hp above maxHp is
                        // capped at 14.
                        hpWidth = Math.min(14, 14 * member.hp / member.maxHp);
                    }

                    g.setColor(0xF21600); // 血条,画2次
                    g.fillRect(16, maxY + 9,
                               hpWidth,
                               1);
                    g.setColor(0x702100);
                    g.fillRect(16, maxY + 10,
                               hpWidth,
                               1);
                    if (member.maxMp < 1) {
                        mpWidth = 1;
                    } else {
                        mpWidth = Math.min(14, 14 * member.mp / member.maxMp);
                    }

                    g.setColor(0x00F3E3); // 蓝条,画2次
                    g.fillRect(16, maxY + 12,
                               mpWidth, 1);
                    g.setColor(0x096DAC);
                    g.fillRect(16, maxY + 13,
                               mpWidth, 1);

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
    private static int minimapOffset(int value, int amount) {
        if (value - amount < 0) {
            return value;
        }
        return value - amount;
    }

    /**
     * Negative values are built-in actions or skills, and zero or positive values use
     * shortcutItems. Among negatives, 1..5 use icon column id-1, 6 uses column 8, and 7 switches
     * between columns 10 and 9 by options[1]. 8 and 9 draw nothing, and 10 or more is a skill
     * index plus 10.
     */
    public final void drawCell(int bar, int slot, int cx, int cy, Graphics g) {
        int id = game.shortcutIds[bar][slot];

        if (id < 0) {
            id = Math.abs(id);
            if (id <= 5) {
                Painter.drawRegion(cx,
                           cy,
                           ImageCache.arrow5,
                           16 * (id - 1),
                           0,
                           16,
                           16, g);

                // The lock overlay covers ids 1..4, not 5.
                if (game.player.isSkillLocked() && id <= 4) {
                    Painter.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.skillCooldownImage,
                               0,
                               0,
                               14,
                               14, g);
                }
            } else if (id == 6) {
                Painter.drawRegion(cx,
                           cy,
                           ImageCache.arrow5, 16 * 8, 0,
                           16,
                           16, g);
            } else if (id == 7) {
                if (game.client.profile.options[1]) {
                    Painter.drawRegion(cx,
                               cy,
                               ImageCache.arrow5, 16 * 10, 0,
                               16,
                               16, g);
                } else {
                    Painter.drawRegion(cx,
                               cy,
                               ImageCache.arrow5, 16 * 9, 0,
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
                if ((imgIndex = skills[id].iconId - jobSkillBase) >= 16) {
                    Painter.drawRegion(cx,
                               cy,
                               ImageCache.skillIcons[3],
                               16 * (imgIndex % 16),
                               0,
                               16,
                               16, g);
                } else {
                    Painter.drawRegion(cx,
                               cy,
                               ImageCache.skillIcons[game.player.job],
                               imgIndex * 16,
                               0,
                               16,
                               16, g);
                }

                // A cooldownFrame of 0..7 picks a 14 pixel digit frame, 8..16 plays the ring, and
                // 17 shows nothing.
                if (skills[id].cooldownFrame < 8) {
                    Painter.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.skillCooldownImage,
                               skills[id].cooldownFrame * 14, 0, 14, 14, g);
                }

                if (game.player.forceCast) // 强制施放技能 小红点
                {
                    Painter.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.skillCooldownImage,
                               0,
                               0,
                               14,
                               14, g);
                }

                if (skills[id].cooldownFrame >= 8 && skills[id].cooldownFrame <= 16)
                {
                    Painter.drawRegion(cx - 2,
                               cy - 2,
                               ImageCache.skillGrayImage,
                               20 * ((skills[id].cooldownFrame - 8) % 4),
                               0,
                               20,
                               20, g);

                    // The ring advances one frame per draw call and cycles through four 20 pixel
                    // frames. Frame 8 uses column 0, 11 uses column 3 and 12 uses column 0 again;
                    // after 16 it reaches 17 and stops.
                    ++skills[id].cooldownFrame;
                }
            }
        } else {
            if (shortcutItems[bar][slot] != null) {
                g.drawImage(shortcutItems[bar][slot].icon, cx, cy,
                            Graphics.TOP | Graphics.LEFT);

                // The counters are shared per kind, so every cell of one kind drawn in a pass
                // advances the same counter.
                byte imageIndex = 0;

                if (shortcutItems[bar][slot].type == 0) {
                    imageIndex = progressC;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++progressC;
                    }
                } else if (shortcutItems[bar][slot].type == 1) {
                    imageIndex = progressA;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++progressA;
                    }
                } else if (shortcutItems[bar][slot].type == 2) {
                    imageIndex = progressB;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++progressB;
                    }
                } else if (shortcutItems[bar][slot].type == 3) {
                    // Kind 3 shows counter 1 but advances counters 1 and 2 together.
                    imageIndex = progressA;
                    if (imageIndex >= 8
                            && imageIndex <= 16) {
                        ++progressA;
                        ++progressB;
                    }
                } else if (shortcutItems[bar][slot].type == 4) {
                    // Kind 4 is fixed at 17 and never shows an overlay.
                    imageIndex = 17;
                }

                if (imageIndex < 8) {
                    Painter.drawRegion(cx + 1,
                               cy + 1,
                               ImageCache.skillCooldownImage,
                               imageIndex * 14,
                               0,
                               14,
                               14, g);
                }

                if (imageIndex >= 8
                        && imageIndex <= 16) {
                    Painter.drawRegion(cx - 2,
                               cy - 2,
                               ImageCache.skillGrayImage,
                               20 * ((imageIndex - 8) % 4), 0, 20, 20, g);
                }
            }
        }
    }

    /**
     * Draws two numbers from a strip of 5 pixel glyphs: digit d sits at x 5*d and the separator at
     * x 60. Each number fits only 0..99. When asClock is false the pair is wrapped by the glyphs at
     * 50 and 55.
     */
    private static void drawTime(int first, int second, int cx, int y, Graphics g, boolean asClock) {
        int x = cx;

        if (!asClock) {
            Painter.drawRegion(x, y, ImageCache.smallDigits, 0x32, 0, 5,
                       ImageCache.smallDigits.getHeight(), g);
            x += 5;
        }

        // Values of 10..99 take two glyphs: 12 draws 1 then 2 and advances x by 10.
        if (first > 9) {
            Painter.drawRegion(x, y, ImageCache.smallDigits, 5 * (first / 10), 0, 5,
                       ImageCache.smallDigits.getHeight(), g);
            x += 5;
        }

        Painter.drawRegion(x, y, ImageCache.smallDigits, 5 * (first % 10), 0, 5,
                   ImageCache.smallDigits.getHeight(), g);
        x += 5;

        if (asClock) {
            // When asClock is true the separator is drawn twice, the first copy 4 pixels higher.
            Painter.drawRegion(x, y - 4, ImageCache.smallDigits, 60, 0, 5,
                       ImageCache.smallDigits.getHeight(), g);
        }

        Painter.drawRegion(x, y, ImageCache.smallDigits, 60, 0, 5,
                   ImageCache.smallDigits.getHeight(), g);
        x += 5;

        if (second > 9) {
            Painter.drawRegion(x, y, ImageCache.smallDigits, 5 * (second / 10),
                       0, 5, ImageCache.smallDigits.getHeight(), g);
            x += 5;
        }

        Painter.drawRegion(x, y, ImageCache.smallDigits, 5 * (second % 10), 0, 5,
                   ImageCache.smallDigits.getHeight(), g);
        x += 5;

        if (!asClock) {
            Painter.drawRegion(x, y, ImageCache.smallDigits, 5 * 11, 0, 5,
                       ImageCache.smallDigits.getHeight(), g);
        }

    }

    /**
     * Entries are removed once applied, or when they refer to the local player or to an entity not
     * on the map. Entities still moving stay queued for the next call.
     */
    private void applyPositions(Vector positions) {
        if (positions.size() > 0) {
            ActorPosition position;

            for (int i = 0; i < positions.size(); ++i) {
                position = (ActorPosition) positions.elementAt(i);

                Actor entity = (Actor) game.map.actorMap.get("" + position.entityId);

                if (position.entityId != game.player.code && entity != null) {
                    // 对象静止时才执行，否则留待下次处理
                    if (entity.state == 0) {
                        entity.direction = position.direction;
                        entity.setPosition(position.column, position.row);

                        positions.removeElementAt(i);
                        // Stepping back after a removal keeps the next element from being skipped.
                        --i;
                    }
                } else {
                    positions.removeElementAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * Queued move and attack commands apply only to idle entities (state 0), and other commands
     * stay queued for a later call.
     */
    private void applyCommands(Vector commands) {
        if (commands.size() > 0) {
            Actor mover, target;
            ActorCommand command;

            for (int i = 0; i < commands.size(); ++i) {
                command = (ActorCommand) commands.elementAt(i);

                // Commands whose actor is missing are kept until the map has synced, then dropped.
                if ((mover = (Actor) game.map.actorMap.get(command.actorKey)) == null)
                {
                    // 找不到对象时，地图已同步则丢弃该命令
                    if (game.map.actorsLoaded) {
                        commands.removeElementAt(i);
                        --i;
                    }
                } else if (command.type == 0) // 移动命令
                {
                    byte direction = command.direction;
                    boolean finished;

                    if (mover.state != 0) {
                        finished = false;
                    } else {
                        finished = true;
                        boolean turnOnly = false;

                        // A player facing another way only turns on this command, while other
                        // entity types turn and step in the same command.
                        if (mover.direction != direction) {
                            mover.direction = direction;
                            // 玩家本次只转向
                            turnOnly = mover.kind == 1;
                        }

                        if (!turnOnly) {
                            // Running entities move two cells per command.
                            int step = mover.running ? 2 : 1;

                            if (mover.visible) {
                                boolean moved = false;
                                // Direction 0 is -x, 1 is +x, 2 is -y and 3 is +y. A blocked cell
                                // leaves the entity in place, yet the command is still consumed.
                                switch (direction) {
                                    case 0:
                                        moved = game.map.isWalkable(mover.column - step, mover.row);
                                        if (moved) {
                                            mover.column -= step;
                                        }
                                        break;
                                    case 1:
                                        moved = game.map.isWalkable(mover.column + step, mover.row);
                                        if (moved) {
                                            mover.column += step;
                                        }
                                        break;
                                    case 2:
                                        moved = game.map.isWalkable(mover.column, mover.row - step);
                                        if (moved) {
                                            mover.row -= step;
                                        }
                                        break;
                                    case 3:
                                        moved = game.map.isWalkable(mover.column, mover.row + step);
                                        if (moved) {
                                            mover.row += step;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Only visible entities enter state 1 to animate the step, and
                                // invisible ones are placed directly with setPosition below.
                                if (moved) {
                                    mover.state = 1;
                                }
                            } else {
                                switch (direction) {
                                    case 0:
                                        if (game.map.isWalkable(mover.column - step, mover.row)) {
                                            mover.setPosition((byte) (mover.column - step), mover.row);
                                        }
                                        break;
                                    case 1:
                                        if (game.map.isWalkable(mover.column + step, mover.row)) {
                                            mover.setPosition((byte) (mover.column + step), mover.row);
                                        }
                                        break;
                                    case 2:
                                        if (game.map.isWalkable(mover.column, mover.row - step)) {
                                            mover.setPosition(mover.column, (byte) (mover.row - step));
                                        }
                                        break;
                                    case 3:
                                        if (game.map.isWalkable(mover.column, mover.row + step)) {
                                            mover.setPosition(mover.column, (byte) (mover.row + step));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    if (finished) {
                        commands.removeElementAt(i);
                        --i;
                    }
                } else // 攻击命令
                {
                    target = (Actor) game.map.actorMap.get(command.targetKey);
                    byte skillIndex = command.skillIndex;
                    boolean finished;

                    if (mover.state != 0) {
                        finished = false;
                    } else {
                        // The attack pose is used only when the entity is visible and aimed at
                        // another entity, or with skill 10 even on itself.
                        if (mover.visible && (mover != target || skillIndex == 10)) {
                            mover.state = 2;
                        }
                        // A running player stops running before attacking.
                        if (mover.running && mover.kind == 1) {
                            Player runner;
                            (runner = (Player) mover).runTicks = 0;
                            runner.stopRunning();
                        }
                        // An index of 0 or below is a plain hit. A hit effect starts only once the
                        // previous one has finished, so overlapping hits do not restart it.
                        if (skillIndex <= 0) {
                            if (target != null && target.visible) {
                                if (target.kind == 1) {
                                    Player hitPlayer = (Player) target;
                                    // Hits from monsters (type 3) on players use monsterHitEffect
                                    // and hits from players use playerHitEffect, so both can play
                                    // at once.
                                    if (mover.kind == 3 && hitPlayer.monsterHitEffect.isFinished()) {
                                        hitPlayer.monsterHitEffect.restart();
                                        hitPlayer.hurtState = 2;
                                    }
                                    if (mover.kind == 1 && hitPlayer.playerHitEffect.isFinished()) {
                                        hitPlayer.playerHitEffect.restart();
                                        hitPlayer.hurtState = 2;
                                    }
                                } else if (target.kind == 3) {
                                    Creature monster = (Creature) target;
                                    if (mover.kind == 1 && monster.hitEffect.isFinished()) {
                                        monster.hitEffect.restart();
                                        monster.hurtState = 2;
                                    }
                                } else {
                                    System.out.println("\n\n\n\n\n\n\n\n\n谁让您打npc的?\n\n\n\n\n\n\n\n\n");
                                }
                            }
                        } else if (target != null && (mover.inCombat || mover.visible || target.visible)) {
                            addDelayedEffect(skills[skillIndex], mover, target);
                        }
                        // Once the actor is idle, an attack command is always consumed, even when
                        // nothing is shown.
                        finished = true;
                    }

                    if (finished) {
                        commands.removeElementAt(i);
                        --i;
                    }
                }
            }
        }
    }

    /**
     * Returns true for any ownMode other than 1 or 2, and for targetMode 3 whatever ownMode.
     * ownMode 1 with targetMode 0 gives false, and ownMode 1 with targetMode 3 gives true.
     */
    private static boolean pkModeAllows(byte ownMode, byte targetMode) {
        boolean result = false;
        if ((ownMode != 1 && ownMode != 2) || targetMode == 3) result = true;
        return result;
    }

    /**
     * Resets teamLeaderId to -1 on every call, then keeps the id of the last leader slot seen
     * before the scan stops. A leader slot after the matching one is never recorded. Null or
     * empty slot tables and null entries give false.
     */
    private boolean isTeamMember(short id) {
        this.teamLeaderId = -1;
        if (this.game.teamMembers != null && this.game.teamMembers.length != 0) {
            for (int idx = 0; idx < this.game.teamMembers.length; idx++) {
                TeamMember slot;
                if ((slot = this.game.teamMembers[idx]) != null) {
                    if (slot.leader) this.teamLeaderId = slot.id;
                    if (slot.id == id) return true;
                }
            }
            return false;
        } else return false;
    }
    
    /**
     * Picks the nearest eligible unit by scanning rings of growing Manhattan distance from the
     * player, up to screenHeight / 16 rings. A 320-pixel screen gives distances 0 to 19. Leaves
     * actor null while a corpse is left behind off a dungeon map, and unchanged when there is no
     * actor list.
     */
    private void findTarget(int kind) {
        if (this.corpse != null && !this.game.map.isDungeonMap()) {
            this.actor = null;
            return;
        }
        if (this.visibleActors == null) return;
        int rounds = GameControl.screenHeight() / 16;
        this.actor = null;
        for (int round = 0; round < rounds; round++) {
            // The scan stops at the first null entry, so the list must be packed from index 0.
            for (int idx = 0; idx < this.visibleActorCount && idx < this.visibleActors.length && this.visibleActors[idx] != null; idx++) {
                // The player's own object is skipped by comparing with the absolute value of its
                // code. Within one ring a later match replaces an earlier one unless the break
                // below ends the scan.
                if (this.visibleActors[idx].code != Math.abs(this.game.player.code) && isSelectable(this.visibleActors[idx]) && (kind == 0 || this.visibleActors[idx].kind == kind) && distanceBetween(this.visibleActors[idx], this.game.player) == round) {
                    this.actor = this.visibleActors[idx];
                    // A kind 3 unit or a hostile kind 1 unit ends the ring at once. Kind 1 objects
                    // must be Player instances or the cast throws.
                    if (this.visibleActors[idx].kind == 3 || (this.visibleActors[idx].kind == 1 && ((Player) this.visibleActors[idx]).isOutlaw())) break;
                }
            }
            if (this.actor != null) return;
        }
        // With nothing in range the player itself becomes the actor.
        if (this.actor == null) this.actor = this.game.player;
    }

    private static int distanceBetween(Actor first, Actor second) {
        return Math.abs(first.row - second.row) + Math.abs(first.column - second.column);
    }

    /**
     * Returns true when the unit may be chosen: it is not moving, and it is not kind 3 in state 3
     * or 4 or kind 2 in state 3.
     */
    private static boolean isSelectable(Actor unit) {
        if (unit.moving) return false;
        if (unit.kind == 3 && (unit.state == 3 || unit.state == 4)) return false;
        if (unit.kind == 2 && unit.state == 3) return false;
        return true;
    }

    /**
     * Wire layout is a short count, then per entry a short id and a byte. Java evaluates
     * constructor arguments left to right, which keeps the reads in wire order. Type 0 appends to
     * playerCommands and any other type to creatureCommands; both must exist before this is
     * called. A count of zero or less reads nothing more.
     */
    public final void readStepCommands(Packet packet, byte type) {
        short total = packet.readShort();
        for (int index = 0; index < total; index++) {
            if (type == 0)
                this.playerCommands.addElement(new ActorCommand(new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
            else this.creatureCommands.addElement(new ActorCommand(new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
        }
    }

    /**
     * Each entry is a short followed by three bytes, read in argument order.
     */
    public final void readPositions(Packet packet, byte type) {
        if (type == 0) this.playerCommands.removeAllElements();
        else this.creatureCommands.removeAllElements();
        short total = packet.readShort();
        for (int index = 0; index < total; index++) {
            if (type == 0)
                this.playerPositions.addElement(new ActorPosition(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte()));
            else this.creaturePositions.addElement(new ActorPosition(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte()));
        }
    }

    /**
     * Each entry is two shorts then a byte, and the ids become their decimal text.
     */
    public final void readAttackCommands(Packet packet, byte type) {
        short total = packet.readShort();
        for (int index = 0; index < total; index++) {
            if (type == 0)
                this.playerCommands.addElement(new ActorCommand(new StringBuffer(String.valueOf(packet.readShort())).toString(), new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
            else this.creatureCommands.addElement(new ActorCommand(new StringBuffer(String.valueOf(packet.readShort())).toString(), new StringBuffer(String.valueOf(packet.readShort())).toString(), packet.readByte()));
        }
    }

    /**
     * Layout is a short unit id, a byte effect type, a byte flag where 0 means the effect starts,
     * and a duration short only when it starts. If the unit is not on this map nothing past the id
     * is read. Durations are in tenths of a second, so 30 becomes 3000 ms.
     */
    public final void onAttackEffect(Packet packet) {
        System.out.println("攻击特效的通知 type=");
        Actor unit;
        if ((unit = (Actor) this.game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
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
                        unit.overlay = skillAnimation(27).copy();
                        if (unit == this.game.player) this.stopUntil = System.currentTimeMillis() + (duration * 100);
                    } else if (unit.effect == null) {
                        unit.effect = skillAnimation(28).copy();
                        return;
                    }
                    break;
                case 2:
                    unit.hidden = isCreate;
                    if (isCreate && unit == this.game.player) {
                        this.recoverUntil = System.currentTimeMillis() + (duration * 100);
                        return;
                    }
                    break;
                case 3:
                    if (!isCreate) {
                        if (unit.moving) {
                            // Requires skills to hold at least 23 entries.
                            this.addDelayedEffect(this.skills[22], unit, null);
                            return;
                        }
                    } else if (!unit.attackable) unit.moving = true;
                    break;
                case 4:
                    unit.solid = isCreate;
                    if (isCreate) {
                        unit.trail = skillAnimation(29).copy();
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
    private boolean tryCornerMove(Player mover, int dir) {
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
                if (side != 4 && this.game.map.isInMap(mover.column - 1, mover.row - 4 + side) && !this.game.map.isWalkable(mover.column - 1, mover.row - 4 + side)) {
                    if (side < 4) {
                        // span is the distance from the straight-ahead row to the blocked cell.
                        // Side 1 gives span 3, so rows row-1 to row-3 of the mover's column must
                        // all be blocked.
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column, mover.row - step)) blocked++;
                        }
                        if (blocked == span) {
                            this.leftBlockedAbove = true;
                            this.leftBlockedBelow = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column,mover.row + step)) blocked++;
                        }
                        if (blocked == span) {
                            this.leftBlockedAbove = false;
                            this.leftBlockedBelow = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else if (dir == -2) {
            if (!this.game.map.isInMap(mover.column + 1, mover.row)) return false;
            for (int side = 0; side < 9; side++) {
                if (side != 4 && this.game.map.isInMap(mover.column + 1, mover.row - 4 + side) && !this.game.map.isWalkable(mover.column + 1, mover.row - 4 + side)) {
                    if (side < 4) {
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column,mover.row - step)) blocked++;
                        }
                        if (blocked == span) {
                            this.rightBlockedAbove = true;
                            this.rightBlockedBelow = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column, mover.row + step)) blocked++;
                        }
                        if (blocked == span) {
                            this.rightBlockedAbove = false;
                            this.rightBlockedBelow = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else if (dir == -3) {
            if (!this.game.map.isInMap(mover.column, mover.row - 1)) return false;
            for (int side = 0; side < 9; side++) {
                if (side != 4 && this.game.map.isInMap(mover.column - 4 + side, mover.row - 1) && !this.game.map.isWalkable(mover.column - 4 + side, mover.row - 1)) {
                    if (side < 4) {
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column - step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.upBlockedLeft = true;
                            this.upBlockedRight = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column + step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.upBlockedLeft = false;
                            this.upBlockedRight = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else if (dir == -4) {
            if (!this.game.map.isInMap(mover.column, mover.row + 1)) return false;
            for (int side = 0; side < 9; side++) {
                if (side != 4 && this.game.map.isInMap(mover.column - 4 + side, mover.row + 1) && !this.game.map.isWalkable(mover.column - 4 + side, mover.row + 1)) {
                    if (side < 4) {
                        int span = 4 - side;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column - step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.downBlockedLeft = true;
                            this.downBlockedRight = false;
                            return true;
                        }
                    }
                    if (side > 4) {
                        int span = side - 4;
                        int blocked = 0;
                        for (int step = 1; step < span + 1; step++) {
                            if (!this.game.map.isWalkable(mover.column + step, mover.row)) blocked++;
                        }
                        if (blocked == span) {
                            this.downBlockedLeft = false;
                            this.downBlockedRight = true;
                            return true;
                        }
                    }
                }
            }
            return false;
        } else return true;
    }

    // Turns or steps the mover in the given direction and reports the move to the server.
    private boolean moveStep(Player mover, int dir) {
        int onScreen;
        // offsetX and offsetY are added to the player's pixel position as view offsets. Outside a
        // 10-pixel margin horizontally, or off screen vertically, the view is recentred before
        // input is handled, even when the call then returns false.
        if ((onScreen = (this.game.player.pixelX + this.offsetX) > -10 && (this.game.player.pixelX + this.offsetX) < (GameControl.screenWidth() + 10) && (this.game.player.pixelY + this.offsetY) > 0 && (this.game.player.pixelY + this.offsetY) < (GameControl.screenHeight() + mover.size) ? 1 : 0) == 0) {
            System.out.println("-------日\n\n\n,自己跑到屏幕外了-------");
            centerView();
        }
        // Integer.MAX_VALUE means no direction.
        if (dir == Integer.MAX_VALUE || GameControl.waiting) return false;
        else if (mover.state == 0 && !this.playerDead) {
            this.stepTaken = false;
            // A press in a new direction only turns the mover, and the step happens on the next
            // press in the same direction. Directions: -1 is column-1 with direction 0, -2 is
            // column+1 with direction 1, -3 is row-1 with direction 2, -4 is row+1 with direction 3.
            int turned = 0;
            // A running mover moves two cells at a time, and both must be walkable. The corner
            // slide is tried only for single steps.
            int stepSize = mover.running ? 2 : 1;
            switch (dir) {
                case -4:
                    if (mover.direction != 3) {
                        mover.direction = 3;
                        turned = 1;
                    } else {
                        mover.state = 1;
                        this.stepTaken = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.stepTaken &= this.game.map.isWalkable(mover.column, mover.row + step);
                            if (!this.stepTaken) break;
                        }
                        if (this.stepTaken) mover.row += stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -4)) {
                            // moveDirection is set to the side direction and then back to the
                            // pressed one, so its value afterwards is unchanged. The corner flags
                            // were just set as an exclusive pair, so at most one of the two slides
                            // applies.
                            if (this.game.map.isWalkable(mover.column + 1, mover.row) && this.downBlockedRight) {
                                this.stepTaken = true;
                                this.game.moveDirection = -2;
                                mover.direction = 1;
                                turned = 1;
                                mover.state = 1;
                                mover.column++;
                                this.game.moveDirection = -4;
                            }
                            if (this.game.map.isWalkable(mover.column - 1,mover.row) && this.downBlockedLeft) {
                                this.stepTaken = true;
                                this.game.moveDirection = -1;
                                mover.direction = 0;
                                turned = 1;
                                mover.state = 1;
                                mover.column--;
                                this.game.moveDirection = -4;
                            }
                        }
                    }
                    break;
                case -3:
                    if (mover.direction != 2) {
                        mover.direction = 2;
                        turned = 1;
                    } else {
                        mover.state = 1;
                        this.stepTaken = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.stepTaken &= this.game.map.isWalkable(mover.column, mover.row - step);
                            if (!this.stepTaken) break;
                        }
                        if (this.stepTaken) mover.row -= stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -3)) {
                            if (this.game.map.isWalkable(mover.column - 1, mover.row) && this.upBlockedLeft) {
                                this.stepTaken = true;
                                this.game.moveDirection = -1;
                                mover.direction = 0;
                                turned = 1;
                                mover.state = 1;
                                mover.column--;
                                this.game.moveDirection = -3;
                            }
                            if (this.game.map.isWalkable(mover.column + 1, mover.row) && this.upBlockedRight) {
                                this.stepTaken = true;
                                this.game.moveDirection = -2;
                                mover.direction = 1;
                                turned = 1;
                                mover.state = 1;
                                mover.column++;
                                this.game.moveDirection = -3;
                            }
                        }
                    }
                    break;
                case -2:
                    if (mover.direction != 1) {
                        mover.direction = 1;
                        turned = 1;
                    } else {
                        mover.state = 1;
                        this.stepTaken = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.stepTaken &= this.game.map.isWalkable(mover.column + step, mover.row);
                            if (!this.stepTaken) break;
                        }
                        if (this.stepTaken) mover.column += stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -2)) {
                            if (this.game.map.isWalkable(mover.column, mover.row + 1) && this.rightBlockedBelow) {
                                this.stepTaken = true;
                                this.game.moveDirection = -4;
                                mover.direction = 3;
                                turned = 1;
                                mover.state = 1;
                                mover.row++;
                                this.game.moveDirection = -2;
                            }
                            if (this.game.map.isWalkable(mover.column,mover.row - 1) && this.rightBlockedAbove) {
                                this.stepTaken = true;
                                this.game.moveDirection = -3;
                                mover.direction = 2;
                                turned = 1;
                                mover.state = 1;
                                mover.row--;
                                this.game.moveDirection = -2;
                            }
                        }
                    }
                    break;
                case -1:
                    if (mover.direction != 0) {
                        mover.direction = 0;
                        turned = 1;
                    } else {
                        mover.state = 1;
                        this.stepTaken = true;
                        for (int step = 1; step <= stepSize; step++) {
                            this.stepTaken &= this.game.map.isWalkable(mover.column - step, mover.row);
                            if (!this.stepTaken) break;
                        }
                        if (this.stepTaken) mover.column -= stepSize;
                        else if (stepSize == 1 && this.tryCornerMove(mover, -1)) {
                            if (this.game.map.isWalkable(mover.column,mover.row - 1) && this.leftBlockedAbove) {
                                this.stepTaken = true;
                                this.game.moveDirection = -3;
                                mover.direction = 2;
                                turned = 1;
                                mover.state = 1;
                                mover.row--;
                                this.game.moveDirection = -1;
                            }
                            if (this.game.map.isWalkable(mover.column,mover.row + 1) && this.leftBlockedBelow) {
                                this.stepTaken = true;
                                this.game.moveDirection = -4;
                                mover.direction = 3;
                                turned = 1;
                                mover.state = 1;
                                mover.row++;
                                this.game.moveDirection = -1;
                            }
                        }
                    }
                    break;
            }
            if (this.stepTaken || turned != 0) {
                // Target search is skipped while targetLocked or autoBattling is set.
                if (!this.targetLocked && !this.autoBattling) this.findTarget(0);
                // While a corpse is left behind no move packets are sent. A slide sets both turned and
                // stepTaken, so packet 10401 goes out twice with the same frame.
                if (this.corpse == null) {
                    if (turned != 0) {
                        Packet packet;
                        (packet = PacketFactory.create(10401)).writeByte(mover.direction);
                        this.game.client.send(packet);
                    }
                    if (this.stepTaken) {
                        Packet packet;
                        (packet = PacketFactory.create(10401)).writeByte(mover.direction);
                        this.game.client.send(packet);
                    }
                }
            }
            if (this.stepTaken) {
                // Marker frame 10 is restored on every step. Standing on an available package below
                // lowers it to 9.
                this.markerFrame = 10;
                this.game.lootBag.target = null;
                if (this.game.map.walkGrid[mover.column][mover.row] <= -2) {
                    // Portal cells are stored as -2 minus the portal index, so -2 is portal 0
                    // and -5 is portal 3. Any value of -2 or lower is treated as a portal.
                    int idx = -2 - this.game.map.walkGrid[mover.column][mover.row];
                    this.enterPortal(this.game.map.portals[idx].linkId);
                } else if (this.corpse != null) {
                    // revivalOffered is only refreshed when the player is on the map named by corpseMapId. It
                    // becomes true within a Manhattan distance of 10 of the corpse.
                    if (this.corpseMapId == this.game.map.mapId) {
                        this.revivalOffered = distanceBetween(this.game.player, this.corpse) <= 10;
                    }
                    return true;
                } else if (this.autoAttacking || this.game.map.walkGrid[mover.column][mover.row] < 1) {
                    return true;
                } else {
                    // Kind 3 entries must be Creature instances. The first one on the mover's cell
                    // with available contents is offered for pickup.
                    for (int idx = 0; idx < this.visibleActors.length; idx++) {
                        if (this.visibleActors[idx] != null && this.visibleActors[idx].kind == 3) {
                            if (this.visibleActors[idx].column == mover.column && this.visibleActors[idx].row == mover.row) {
                                Creature creature;
                                if ((creature = (Creature) this.visibleActors[idx]).lootDrop != null) {
                                    if (creature.lootDrop.active) {
                                        this.markerFrame = 9;
                                        this.game.lootBag.target = creature;
                                        return true;
                                    }
                                } else System.out.println("\n\n\n\n您Y的站到包裹上干鸟\n\n\n");
                            }
                            if (idx == this.visibleActors.length - 1) System.out.println("\n\n\n\n见鬼了\n\n\n又说有包裹\n\n");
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
     * When withCooldown is set the packet also carries a cooldown in seconds after the mode byte.
     * A false leading flag shows the dialog and leaves the rest of the packet unread.
     */
    public final void onMapChange(Packet packet, boolean withCooldown) {
        if (!packet.readBoolean()) {
            this.game.setState((byte) 30);
            this.game.dialog.show(null, "Không-thời gian không phải là cửa!", (byte) 11);
        } else {
            if (this.game.getState() != 1) {
                this.game.leaveState();
                this.game.setState((byte) 1);
            }
            short mapId = packet.readShort();
            this.game.player.row = packet.readByte();
            this.game.player.column = packet.readByte();
            this.game.player.refreshSprite();
            byte mode = packet.readByte();
            // A short times 1000 fits in an int (at most 32767000 ms), so casting after the
            // multiply does not overflow.
            if (withCooldown) this.cooldown = System.currentTimeMillis() + ((long) (packet.readShort() * 1000));
            this.game.player.sprite.restart();
            this.game.player.state = 0;
            this.clearAll();
            // The old map is dropped and a collection requested before the new one is built, so
            // both are not held in memory together.
            this.game.map = null;
            System.gc();
            this.game.map = new GameMap();
            this.game.map.mapId = mapId;
            try {
                this.game.map.loadMap();
            } catch (Exception e) {
                System.out.println("\n\n\n\n\n\n哦真的是你啊\n\n\n\n\n\n\n");
                e.printStackTrace();
                if (this.game.getState() != 1) this.game.setState((byte) 1);
                // On failure the shared sprite set cache is emptied and the load retried once;
                // cacheEntries must not be null here. A second failure is only logged, and the map
                // keeps whatever was loaded.
                for (int index = 0; index < cacheEntries.length; index++) cacheEntries[index] = null;
                this.game.map = null;
                System.gc();
                this.game.map = new GameMap();
                this.game.map.mapId = mapId;
                try {
                    this.game.map.loadMap();
                } catch (Exception retryException) {
                    System.out.println("\n\n\n\n\n\n哦真的是你啊,没得救了\n\n\n\n\n\n\n");
                    retryException.printStackTrace();
                }
            }
            // Mode 2 turns on needsRedraw and mode 3 scrollEnabled. Any other mode clears both.
            this.game.map.needsRedraw = mode == 2;
            this.game.map.scrollEnabled= mode == 3;
        }
    }

    // Advances a walking unit one pixel step and, for the player, scrolls the map to keep it centred.
    private void advanceActor(Actor unit) {
        // Pixels per animation frame, so one 16-pixel tile takes one full cycle: 4 frames give 4
        // pixels, or 8 when running. frameCount must be 1 to 16, since zero divides by zero and
        // more than 16 gives a step of 0.
        int step = 16 / unit.sprite.frameCount();
        if (unit.running) step <<= 1;
        if (unit.state == 1) {
            int moved = 0;
            switch (unit.direction) {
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
                short screenX = (short) (unit.pixelX + this.game.map.scrollX);
                short screenY = (short) (unit.pixelY + this.game.map.scrollY);
                switch (unit.direction) {
                    case 0:
                        moved &= screenY < ((GameControl.screenHeight() - (!GameControl.largeScreen ? 16 : 27)) >> 1) ? 1 : 0;
                        break;
                    case 1:
                        moved &= screenY > ((GameControl.screenHeight() - (!GameControl.largeScreen ? 16 : 27)) >> 1) ? 1 : 0;
                        break;
                    case 2:
                        moved &= screenX < ((GameControl.screenWidth() >> 1) - 10) ? 1 : 0;
                        break;
                    case 3:
                        moved &= screenX > ((GameControl.screenWidth() >> 1) - 10) ? 1 : 0;
                        break;
                }
                if (moved != 0) {
                    // scrollX and scrollY stay between minScrollX/Y and 0, and overshooting
                    // clamps to the limit.
                    switch (unit.direction) {
                        case 0:
                            if ((this.game.map.scrollY += step) > 0) {
                                this.game.map.scrollY = 0;
                                return;
                            }
                            break;
                        case 1:
                            if ((this.game.map.scrollY -= step) < this.game.map.minScrollY) {
                                this.game.map.scrollY = this.game.map.minScrollY;
                                return;
                            }
                            break;
                        case 2:
                            if ((this.game.map.scrollX += step) > 0) {
                                this.game.map.scrollX = 0;
                                return;
                            }
                            break;
                        case 3:
                            if ((this.game.map.scrollX -= step) < this.game.map.minScrollX) this.game.map.scrollX = this.game.map.minScrollX;
                            break;
                    }
                }
            }
        }
    }

    // Draws one actor; w and h are the screen offsets added to its position.
    private void drawActor(Actor entity, short viewX, short viewY, Graphics g) {
        switch (entity.kind) {
            case 1:
                Player player = (Player) entity;
                // g is set to null for the rest of this call, so every g != null guard below skips
                // its drawing. The sprite calls still run and advance their animations.
                if (player.moving && player.code != this.game.player.code) {
                    g = null;
                }
                int x = player.pixelX + viewX;
                int y = player.pixelZ - 100;
                // vanishTicks -1 means no vanish. Otherwise y rises 24 × vanishTicks pixels and
                // the count grows each frame. For example, ticks 1, 2, 3 lift it 24, 48, 72. Once
                // y reaches the top (≤ 0), it stops and the actor leaves.
                if (player.vanishTicks > -1) {
                    y -= 24 * player.vanishTicks;
                    ++player.vanishTicks;
                    if (y <= 0) {
                        player.vanishTicks = -1;
                        // The main player's departure goes to the server as packet 10488
                        // (teleportMapId, payloadCount, payloadFlag), followed by phase 1. Other actors
                        // are only dropped from the map.
                        if (player == this.game.player) {
                            Packet request;
                            (request = PacketFactory.create(10488)).writeInt(this.teleportMapId);
                            request.writeByte(this.payloadCount);
                            request.writeByte(this.payloadFlag);
                            this.game.client.send(request);
                            this.game.setState((byte) 1);
                            return;
                        }

                        this.game.map.removeActorById(player.code);
                        return;
                    }
                }

                if (player.state == 3) {
                    if (player.dyingAnimation.isFinished()) {
                        if (g != null) {
                            this.drawDeadPlayer(player, x, y, g);
                        }

                        return;
                    }

                    player.dyingAnimation.draw(x, y, this.death2Image, g);
                    if (!player.dyingAnimation.isFinished()) {
                        return;
                    }

                    if (player == this.game.player) {
                        // overlayShown ensures the death panel and the switch to phase 30 happen once, even
                        // though this branch is reached on every later frame.
                        if (this.overlayShown) {
                            return;
                        }

                        if (this.game.overlay == null) {
                            this.game.overlay = new DeathPanel();
                        }

                        this.overlayShown = true;
                        if (this.game.getState() == 30) {
                            return;
                        }

                        this.game.setState((byte) 30);
                        return;
                    }

                    this.game.map.removeActorById(player.code);
                    // The entry must be removed before its code is negated, because removal looks
                    // it up by the current code. It is then re-added under the negative code.
                    // drawNameTag compares with Math.abs, and reset removes the main player's
                    // negative code, because of this.
                    player.code = (short) (-player.code);
                    this.game.map.addActorEntry(player);
                    return;
                }

                if (player.state == 4) {
                    if (g != null) {
                        this.drawDeadPlayer(player, x, y, g);
                    }

                    return;
                }

                player.advanceCharge();
                player.updateSprites();
                if (player.sprite == null) {
                    return;
                }

                // The main player with ghost sprites is drawn from ghostImage alone. Worn layers,
                // name and overlays are skipped.
                if (player == this.game.player && player.ghostSprites != null) {
                    if (player.sprite.draw(x, y, this.ghostImage, g) && this.stepTaken) {
                        this.advanceActor(player);
                    }

                    clearFinishedAnim(player);
                    return;
                }

                if (player == this.actor) {
                    // frameTick % 6 / 2 runs 0,0,1,1,2,2, cycling three ring frames, each shown
                    // for two ticks.
                    int ring = GameControl.frameTick % 6 / 2;
                    boolean plain = !player.isHidden() && !pkModeAllows(this.game.player.team, player.team) && !player.marked;
                    // The ring graphic's source x is offset by 190 for a plain actor and by 95
                    // otherwise. Plain means visible, not a skill target of the main player's
                    // team, and not marked.
                    Painter.drawRegion(x - (Layout.ringRects[ring][2] >> 1), y - (Layout.ringRects[ring][3] >> 1), this.ringImage, (plain ? 190 : 95) + Layout.ringRects[ring][0], Layout.ringRects[ring][1], Layout.ringRects[ring][2], Layout.ringRects[ring][3], g);
                }

                Frame emblemFrame;
                // Any failure reading the emblem frame is treated as no frame, so the overlay layers are
                // skipped.
                try {
                    emblemFrame = player.emblemSprite == null ? null : player.emblemSprite.getCurrentFrame();
                } catch (Exception ex) {
                    emblemFrame = null;
                }

                // While waitTicks runs, the actor slides by its velocity each frame. It is drawn
                // in the fixed frame 0 of every layer, and y comes from pixelY + viewY instead of
                // pixelZ.
                if (player.waitTicks > 0) {
                    player.pixelX += player.velocityX;
                    player.pixelY += player.velocityY;
                    x = player.pixelX + viewX;
                    y = player.pixelY + viewY;
                    // Frame layer 1 goes under the body; any other layer goes over all worn layers.
                    if (emblemFrame != null && emblemFrame.getLayer() == 1) {
                        player.emblemSprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    player.sprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    if (player.bodySprite != null) {
                        player.bodySprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    if (player.headSprite != null) {
                        player.headSprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    if (player.legSprite != null) {
                        player.legSprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    if (emblemFrame != null && emblemFrame.getLayer() != 1) {
                        player.emblemSprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    --player.waitTicks;
                    if (player.waitTicks == 0) {
                        // On the last tick, the actor snaps to its cell: 16 × row + 8 and 16 ×
                        // column + 16. For example, row 3 and column 2 give (56, 48).
                        player.pixelX = (short) (16 * player.row + 8);
                        player.pixelY = (short) (16 * player.column + 8 + 8);
                        this.sendPlayerInfo();
                        this.clearMoves();
                        // A SpriteMover is queued unless the channel is 1019.
                        if (this.game.client.getChannel() != 1019) {
                            this.skillEffects.addElement(new SpriteMover(player.pixelX, player.pixelY, this.skillAnimation(24), null, player));
                        }
                    }
                } else if (!player.isHidden() && (!player.isDead() || player.raceCode != 0)) {
                    if (emblemFrame != null && emblemFrame.getLayer() == 1) {
                        player.emblemSprite.draw(x, y, ImageCache.cachedImages, g);
                        if (player.state == 2 && player.weaponSprite != null) {
                            player.weaponSprite.draw(x, y, ImageCache.cachedImages, g);
                        }
                    }

                    // The weapon effect sprite's depth follows direction: direction 0 under the body,
                    // 2 and 3 after the back layer, 1 on top.
                    if (player.direction == 0 && player.weaponEffectSprite != null) {
                        player.weaponEffectSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    // A completed body animation advances other actors always, but the main player
                    // only while stepTaken is set.
                    if (player.sprite.draw(x, y, ImageCache.cachedImages, g) && (player.code != this.game.player.code || this.stepTaken)) {
                        this.advanceActor(player);
                    }

                    if (player.bodySprite != null) {
                        player.bodySprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if (player.headSprite != null) {
                        player.headSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if (player.legSprite != null) {
                        player.legSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if ((player.direction == 2 || player.direction == 3) && player.weaponEffectSprite != null) {
                        player.weaponEffectSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if (emblemFrame != null && emblemFrame.getLayer() != 1) {
                        player.emblemSprite.draw(x, y, ImageCache.cachedImages, g);
                        if (player.state == 2 && player.weaponSprite != null) {
                            player.weaponSprite.draw(x, y, ImageCache.cachedImages, g);
                        }
                    }

                    if (player.direction == 1 && player.weaponEffectSprite != null) {
                        player.weaponEffectSprite.draw(x, y, ImageCache.cachedImages, g);
                    }
                } else {
                    if (player.sprite.draw(x, y, ImageCache.cachedImages, null) && (player.code != this.game.player.code || this.stepTaken)) {
                        this.advanceActor(player);
                    }

                    if (player.legSprite != null) {
                        player.legSprite.draw(x, y, ImageCache.cachedImages, g);
                    }
                }

                player.topSprite.draw(x, y, this.effectImages[28], g);
                if (player.code == this.game.player.code) {
                    this.baseX = x;
                    // Anchor above the main player's head. frameTick % 4 / 2 << 1 adds 0,0,2,2, a
                    // two-pixel bob.
                    this.baseY = y - player.size - Layout.iconFrames[this.markerFrame][3] - 6 + (GameControl.frameTick % 4 / 2 << 1);
                } else if (g != null) {
                    // Name color follows team. When the main player is on team 3, team 2 uses
                    // colors[3]; otherwise teams 1 and 2 share 176. Other team values keep the
                    // current color.
                    if (this.game.player.team == 3) {
                        switch (player.team) {
                            case 1:
                                g.setColor(176);
                                break;
                            case 2:
                                g.setColor(Layout.colors[3]);
                                break;
                            case 3:
                                g.setColor(16711680);
                        }
                    } else {
                        switch (player.team) {
                            case 1:
                            case 2:
                                g.setColor(176);
                                break;
                            case 3:
                                g.setColor(16711680);
                        }
                    }

                    // Targeted actors have their tag raised 15 px.
                    int i = player.isTarget ? 15 : 0;
                    if (player == this.actor) {
                        this.drawNameTag(player, x, y - player.size - 26 - i, g);
                        this.drawHpBar(x - 18, y - player.size - 28 + Layout.lineGap - i, player.hp, player.maxHp, player.level, g, 15930880, 0);
                    } else if (this.game.client.profile.options[0]) {
                        this.drawNameTag(player, x, y - player.size - 20 - i, g);
                    }
                }

                // While hitTicks counts down, the hit effect and bottom sprite are suppressed.
                // They are drawn again only at 0.
                if (player.hitTicks == 0) {
                    player.playerHitEffect.draw(x, y, this.hitEffectImage, g);
                    player.monsterHitEffect.draw(x, y, this.hitEffectImage, g);
                } else {
                    --player.hitTicks;
                }

                this.drawOverlays(player, x, y, g);
                clearFinishedAnim(player);
                return;
            case 2:
                Npc npc = (Npc) entity;
                x = npc.pixelX + viewX;
                y = npc.pixelZ - 100;
                // State 3 plays once, holds its last frame until untilTime, then removes the NPC.
                // Other states loop.
                if (npc.state == 3) {
                    if (!npc.sprite.isFinished()) {
                        npc.sprite.draw(x, y, npc.image, g);
                    } else {
                        npc.sprite.drawFrame(npc.sprite.frameCount() - 1, x, y, npc.image, g);
                        if (npc.untilTime > System.currentTimeMillis()) {
                            return;
                        }

                        this.game.map.removeActorById(npc.code);
                        return;
                    }
                } else {
                    if (npc.sprite != null && npc.sprite.isFinished()) {
                        npc.sprite.restart();
                    }

                    if (npc == this.actor) {
                        int ring = GameControl.frameTick % 6 / 2;
                        Painter.drawRegion(x - (Layout.ringRects[ring][2] >> 1), y - (Layout.ringRects[ring][3] >> 1), this.ringImage, Layout.ringRects[ring][0], Layout.ringRects[ring][1], Layout.ringRects[ring][2], Layout.ringRects[ring][3], g);
                    }

                    if (npc.sprite != null && npc.image != null) {
                        npc.sprite.draw(x, y, npc.image, g);
                    } else if (g != null) {
                        // The fallback image is centered horizontally with its bottom at y; 20 is
                        // TOP|LEFT.
                        g.drawImage(this.npcDefaultImage, x - (this.npcDefaultImage.getWidth() >> 1), y - this.npcDefaultImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }

                    if (g != null) {
                        if (npc.name == null) {
                            Painter.drawOutlinedString("??", x, y - npc.size, 255, 16777215, Graphics.TOP | Graphics.HCENTER, g);
                        } else if (!npc.name.equals("Cửa")) {
                            Painter.drawOutlinedString(npc.name, x, y - npc.size, 255, 16777215, Graphics.TOP | Graphics.HCENTER, g);
                        }
                    }

                    // A negative missionKind means no badge. Badge cells are 10 px wide, indexed
                    // by missionKind.
                    if (npc.missionKind < 0) {
                        return;
                    }

                    // This branch takes every missionKind of 3 or more. So the text below only
                    // indexes missionStates, which has three entries, with 0 to 2.
                    if (this.game.player.level >= 10 || npc.missionKind >= 3) {
                        Painter.drawRegion(x - 5, y - npc.size - 2 - this.badgeImage.getHeight(), this.badgeImage, npc.missionKind * 10, 0, 10, this.badgeImage.getHeight(), g);
                        return;
                    }

                    // Centers the badge plus its text around x.
                    int markX = x - (Layout.digitWidth * 3 + 10 >> 1);
                    Painter.drawRegion(markX, y - npc.size - 2 - this.badgeImage.getHeight(), this.badgeImage, npc.missionKind * 10, 0, 10, this.badgeImage.getHeight(), g);
                    if (g != null) {
                        Painter.drawOutlinedString(this.missionStates[npc.missionKind], markX + 12, y - npc.size - this.badgeImage.getHeight(), 9115904, 16775936, Graphics.TOP | Graphics.LEFT, g);
                    }
                }

                return;
            case 3:
                Creature creature = (Creature) entity;
                x = creature.pixelX + viewX;
                y = creature.pixelZ - 100;
                // State 4 shows the shadow until it ends. After that come the bag icon, loaded on
                // first use, and a looping star effect while its loot drop is active.
                if (creature.state == 4) {
                    if (creature.shadow.isFinished()) {
                        if (g != null) {
                            if (this.bagIcon == null) {
                                this.bagIcon = ImageCache.loadImage("/image/bag.png");
                            }

                            g.drawImage(this.bagIcon, x, y - this.bagIcon.getHeight(), Graphics.TOP | Graphics.HCENTER);
                        }

                        if (creature.lootDrop == null || !creature.lootDrop.active) {
                            return;
                        }

                        if (creature.lootDrop.effect.isFinished()) {
                            creature.lootDrop.effect.restart();
                        }

                        creature.lootDrop.effect.draw(x, y, this.starImage, g);
                    } else {
                        creature.shadow.draw(x, y, this.deathShadowImage, g);
                    }

                    return;
                }

                // State 3 is removed once its shadow finishes.
                if (creature.state == 3) {
                    creature.shadow.draw(x, y, this.deathShadowImage, g);
                    if (creature.shadow.isFinished()) {
                        this.game.map.removeActorById(creature.code);
                    }

                    return;
                }

                if (creature.frames == null) {
                    System.out.println("-----怪物绘图数据有误-----");
                } else {
                    creature.sprite = creature.frames[creature.state][creature.direction];
                }

                // Creature sprites loop, and the spawn effect restarts in step with them.
                if (creature.sprite != null && creature.sprite.isFinished()) {
                    creature.sprite.restart();
                    if (creature.spawnEffect != null) {
                        creature.spawnEffect.restart();
                    }
                }

                if (creature.sprite != null) {
                    if (creature == this.actor && g != null) {
                        int ring = GameControl.frameTick % 6 / 2;
                        Painter.drawRegion(x - (Layout.ringRects[ring][2] >> 1), y - (Layout.ringRects[ring][3] >> 1), this.ringImage, 95 + Layout.ringRects[ring][0], Layout.ringRects[ring][1], Layout.ringRects[ring][2], Layout.ringRects[ring][3], g);
                        if (creature.tier == 0) {
                            g.setColor(1807600);
                        } else if (creature.tier == 1) {
                            g.setColor(15931136);
                        } else {
                            g.setColor(6881516);
                        }

                        g.drawString(creature.name, x, y - creature.size - 12, Graphics.TOP | Graphics.HCENTER);
                        if (creature.tier != 2) {
                            // Large HP pools are shown as two or three stacked bars.
                            if (creature.maxHp < 6000) {
                                this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.hp, creature.maxHp, creature.level, g, Layout.colors[5], 0);
                            } else if (creature.maxHp >= 6000 && creature.maxHp < 10000) {
                                // Two stacked bars. For example, maxHp 8000 gives part 4000.
                                // offsetX 5000 draws 1000/4000 in colors[3] over a colors[5]
                                // background; at 4000 or below, only the lower bar is drawn.
                                int part = creature.maxHp >> 1;
                                if (creature.hp > part) {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.hp - part, part, creature.level, g, Layout.colors[3], Layout.colors[5]);
                                } else {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.hp, part, creature.level, g, Layout.colors[5], 0);
                                }
                            } else {
                                int part = creature.maxHp / 3;
                                int shown;
                                // shown is HP within the current third. A remainder under 3 is
                                // treated as a full bar, so an exact multiple does not show empty.
                                // For example, maxHp 12000 gives part 4000; offsetX 8000 falls in
                                // the middle bar with shown 0, so a full 4000 is shown. offsetX
                                // 9000 uses the top bar with shown 1000.
                                if ((shown = creature.hp % part) < 3) {
                                    shown = part;
                                }

                                if (creature.hp > part << 1) {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, shown, part, creature.level, g, Layout.colors[1], Layout.colors[3]);
                                } else if (creature.hp > part) {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, shown, part, creature.level, g, Layout.colors[3], Layout.colors[5]);
                                } else {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.hp, part, creature.level, g, Layout.colors[5], 0);
                                }
                            }
                        }
                    }

                    boolean frameDone = creature.sprite.draw(x, y, this.game.map.monsterImages, g);
                    if (frameDone) {
                        this.advanceActor(creature);
                    }

                    if (creature.tier == 2) {
                        if (creature.spawnEffect == null) {
                            creature.spawnEffect = this.spawnAnimation.copy();
                        }

                        creature.spawnEffect.draw(x, y, this.starImage, g);
                    }

                    if (creature.hitTicks == 0) {
                        creature.hitEffect.draw(x, y, this.hitEffectImage, g);
                    } else {
                        --creature.hitTicks;
                    }

                    this.drawOverlays(creature, x, y, g);
                    if (creature.sprite.isFinished()) {
                        // Only states 1 and 2 fall back to 0 when their animation ends; other
                        // states persist.
                        switch (creature.state) {
                            case 1:
                            case 2:
                                creature.state = 0;
                        }
                    }
                }
        }

    }

    private void drawHpBar(int x, int y, int cur, int max, short value, Graphics g, int fillColor, int backColor) {
        // Computed once: ImageCache.digits holds 11 equal cells, and digits 0 to 9 are read from cells 0 to
        // 9.
        if (this.digitWidth == 0) {
            this.digitWidth = (byte) (ImageCache.digits.getWidth() / 11);
        }

        y -= 3;
        // value is drawn right-aligned to the left of the bar, one to three digits.
        if (value > 99) {
            Painter.drawRegion(x - 3 * this.digitWidth - 2, y - 3, ImageCache.digits, this.digitWidth * (value / 100), 0, this.digitWidth, ImageCache.digits.getHeight(), g);
        }

        if (value > 9) {
            Painter.drawRegion(x - 2 * this.digitWidth - 2, y - 3, ImageCache.digits, this.digitWidth * (value / 10 % 10), 0, this.digitWidth, ImageCache.digits.getHeight(), g);
        }

        Painter.drawRegion(x - this.digitWidth - 2, y - 3, ImageCache.digits, this.digitWidth * (value % 10), 0, this.digitWidth, ImageCache.digits.getHeight(), g);
        y += 3;
        // max must be positive. cur above max is clamped to the full 38 px. For example, cur 1000
        // and max 4000 give 9 px. The 40 × 5 background frames the 38 × 3 fill.
        int barWidth = Math.min(38, cur * 38 / max);
        g.setColor(backColor);
        g.fillRect(x - 1, y - 3, 40, 5);
        g.setColor(fillColor);
        g.fillRect(x, y - 2, barWidth, 3);
    }

    private void drawOverlays(Actor entity, int x, int y, Graphics g) {
        // A finished overlay holds its last frame until effect finishes; then both are cleared
        // together. trail loops.
        if (entity.overlay != null) {
            if (!entity.overlay.isFinished()) {
                entity.overlay.draw(x, y, this.effectImages, g);
            } else {
                entity.overlay.drawFrame(entity.overlay.frameCount() - 1, x, y, this.effectImages, g);
            }
        }

        if (entity.effect != null) {
            entity.effect.draw(x, y, this.effectImages, g);
            if (entity.effect.isFinished()) {
                entity.overlay = null;
                entity.effect = null;
            }
        }

        if (entity.trail != null) {
            entity.trail.draw(x, y, this.effectImages, g);
            if (entity.trail.isFinished()) {
                entity.trail.restart();
            }
        }

    }

    private void drawNameTag(Player player, int x, int y, Graphics g) {
        g.drawString(player.name, x, y, Graphics.TOP | Graphics.HCENTER);
        int index;
        if (player.visible) {
            // Star cell 8 marks the team leader and cell 7 any other team member.
            index = this.teamLeaderId == player.code ? 8 : 7;
            Painter.drawRegion(x + (Layout.font.stringWidth(player.name) >> 1) + 2, y - 4, ImageCache.littleStar, Layout.iconFrames[index][0], Layout.iconFrames[index][1], Layout.iconFrames[index][2], Layout.iconFrames[index][3], g);
        }

        // Math.abs also excludes the main player's negated entry.
        if (player.autoAttack && Math.abs(player.code) != this.game.player.code) {
            Painter.drawRegion(x - (Layout.font.stringWidth(player.name) >> 1) - Layout.iconFrames[11][2], y, ImageCache.littleStar, Layout.iconFrames[11][0], Layout.iconFrames[11][1], Layout.iconFrames[11][2], Layout.iconFrames[11][3], g);
        }
    }

    /**
     * entity.sprite must be non-null. Only states 1 and 2 return to 0.
     */
    private static void clearFinishedAnim(Actor entity) {
        if (entity.sprite.isFinished()) {
            switch (entity.state) {
                case 1:
                    entity.state = 0;
                    return;
                case 2:
                    entity.state = 0;
                default:
            }
        }
    }

    /**
     * g must be non-null; callers check before calling. The icon is anchored TOP|HCENTER with its
     * bottom at y.
     */
    private void drawDeadPlayer(Player player, int x, int y, Graphics g) {
        if (player == this.actor) {
            int index = GameControl.frameTick % 6 / 2;
            Painter.drawRegion(x - (Layout.ringRects[index][2] >> 1), y - (Layout.ringRects[index][3] >> 1) - 5, this.ringImage, 95 + Layout.ringRects[index][0], Layout.ringRects[index][1], Layout.ringRects[index][2], Layout.ringRects[index][3], g);
            g.setColor(16711680);
            this.drawNameTag(player, x, y - this.manDeathImage.getHeight() - Layout.lineGap, g);
        }

        g.drawImage(this.manDeathImage, x, y - this.manDeathImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    public final void setMessage(String message) {
        this.bannerText = message;
        // Restarts the banner: timer from 0, lasting 14.
        this.bubbleTick = 0;
        this.bannerDuration = 14;
    }

    public final void loadGhostImages() {
        // Rows are idle, moving, and a second idle row, four slots each. Rows 0 and 2 are built
        // from the one idle animation loaded into slot [0][0].
        this.game.player.ghostSprites = new Animation[3][4];

        int i;
        for (i = 0; i < 4; ++i) {
            if (i == 0) {
                this.game.player.ghostSprites[0][0] = this.game.animations.load(new StringBuffer("/action/ghost").append(this.game.player.raceCode).append(".d").toString());
            } else {
                this.game.player.ghostSprites[0][i] = this.game.player.ghostSprites[0][0].copy();
            }
        }

        for (i = 0; i < 4; ++i) {
            if (i == 0) {
                this.game.player.ghostSprites[1][0] = this.game.animations.load(new StringBuffer("/action/ghost").append(this.game.player.raceCode).append("_movind.d").toString());
            } else {
                this.game.player.ghostSprites[1][i] = this.game.player.ghostSprites[1][0].copy();
            }
        }

        for (i = 0; i < 4; ++i) {
            this.game.player.ghostSprites[2][i] = this.game.player.ghostSprites[0][0].copy();
        }

        // ghostImage pairs with ghostSprites. reset clears both together.
        this.ghostImage = ImageCache.loadImage(new StringBuffer("/image/ghost").append(this.game.player.raceCode).append(".png").toString());
    }

    public final void reset() {
        this.playerDead = false;
        // Drops the main player's entry that was re-added under its negated code.
        this.game.map.removeActorById((short) (-this.game.player.code));
        this.visibleTileCount = 0;
        this.visibleActorCount = 0;
        this.actor = null;
        this.targetLocked = false;
        this.cancelAction();
        this.corpse = null;
        this.overlayShown = false;
        this.corpseMapId = -1;
        this.revivalOffered = false;
        this.game.overlay = null;
        this.game.player.ghostSprites = null;
        this.ghostImage = null;
    }
	public final void showMessage(int priority, String text) {
		this.lastMessageTime = System.currentTimeMillis();
		if (this.messageLines == null) {
			// The capacity is fixed on the first call: 3 lines on a large screen, otherwise 2.
			// Later calls never resize it.
			int lineLimit = GameControl.largeScreen ? 3 : 2;
			this.messageLines = new ChatMessage[lineLimit];
			this.messageColors = new int[lineLimit];
		}
		// Each wrapped line is stored separately, so one long text can push out every older line.
		String[] lines = Painter.wrapText(text, GameControl.screenWidth() -3, Layout.font);
		for (int i = 0; i <lines.length; i++) {
			for (int j = 0; j < this.messageLines.length; j++) {
				final ChatMessage message = new ChatMessage();
				message.text = lines[i];
				if (this.messageLines[j] == null) {
					this.messageLines[j] = message;
					this.messageColors[j] = priority;
					break;
				}
				// all lines are taken: drop the oldest and put the new one last
				if (j == this.messageLines.length - 1) {
					for (int k = 0; k < this.messageLines.length; k++) {
						if (k < j) {
							this.messageLines[k] = this.messageLines[k + 1];
							this.messageColors[k] = this.messageColors[k + 1];
						} else {
							this.messageLines[k] = message;
							this.messageColors[k] = priority;
						}
					}
				}
			}
		}
	}
	 
	public final void layoutDialog(String title,String body) {
		this.dialogTitle = title;
		this.dialogBody = body;
		this.dialogWidth = GameControl.screenWidth()- GameControl.screenWidth() / 6;
		this.dialogX = (GameControl.screenWidth()- this.dialogWidth) >> 1;
		final int lines = Painter.wrapText(this.dialogBody, this.dialogWidth - 20, Layout.font).length + 2;
		this.dialogHeight = Layout.lineHeight * lines + 15;
		this.dialogHeight = Math.min(this.dialogHeight, GameControl.screenHeight()- GameControl.screenHeight() / 3);
		this.dialogY = (GameControl.screenHeight()- this.dialogHeight) >> 1;
		this.dialogLineHeight = this.dialogHeight - 15- (Layout.lineHeight << 1);
		this.dialogOpen = true;
	}
 	/**
	 * Hủy bỏ đối tượng nội dung thoại
	 *
	 */
	private void clearDialog() {
		this.dialogTitle = null;
		this.dialogBody = null;
		this.dialogOpen = false;
	}

	public final void onChatMessage(final Packet packet) {
		// State 30 is the one onInstanceResult sets.
		if(game.getState() == 30 ){
			setMessage(packet.readString());
		}
		else {
			game.dialog.show(null, packet.readString(), (byte) 19);
		}
	}

	/**
	 * Adds a buff icon to a free slot, or removes the icons with the given id.
	 *
	 * @param packet
	 */
    public final void updateBuffIcons(final Packet packet) {
    	int i = 0;
        // A leading 1 means removal: every slot holding this id is cleared, which also covers
        // duplicates.
        if (packet.readByte() == 1) {
            final long buffId = packet.readLong();
            while (i < this.buffIcons.length) {
                if (this.buffIcons[i] != null && this.buffIcons[i].id == buffId) {
                    this.buffIcons[i] = null;
                }
                ++i;
            }
            return;
        }
        final long buffId = packet.readLong();
        int groupSize = 0;
        int groupStart = 0;
        if (packet.readByte() == 0) {
            groupStart = 0;
            groupSize = 6;
        }
        else {
            groupStart = 6;
            groupSize = 3;
        }
        int index = groupStart;
        // Group 0 covers slots 0..5 and any other group covers slots 6..8. The icon goes into the
        // first free slot of its group. When the group is full, its remaining fields are left
        // unread.
        while (index < groupStart + groupSize && index < this.buffIcons.length) {
            if (this.buffIcons[index] == null) {
                this.buffIcons[index] = new BuffIcon();
                final BuffIcon buff = this.buffIcons[index];
                buff.id = buffId;
                if (packet.readByte() == 1) {
                    this.buffIcons[index].icon = ImageCache.loadImage("/image/item/" + (packet.readByte() & 0xFF) + ".png");
                }
                else {
                    // A non-image icon is stored as the byte minus one, which makes drawBuffIcon's
                    // index zero-based.
                    buff.iconIndex = packet.readByte() - 1;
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
        final byte count = packet.readByte();
        // Each icon byte is consumed even when all five slots are full, so extra icons are dropped
        // without misaligning the packet.
        for (int n = 0; n < count; ++n) {
            final byte iconId = packet.readByte();
            int i = 0;
            while (i < this.buffSlots.length) {
                if (this.buffSlots[i] == null) {
                    (this.buffSlots[i] = new BuffIcon()).icon = ImageCache.loadImage("/image/item/" + (iconId & 0xFF) + ".png");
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
     * iconIndex % 16, each 16 pixels wide, so index 18 draws column 2 of sheet 1. The image is
     * anchored at its top left corner.
     */
    private static void drawBuffIcon(final BuffIcon buff,final int x,final int y,final Graphics g) {
        if (buff.icon != null) {
            g.drawImage(buff.icon, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            int column;
            if ((column = buff.iconIndex % 16) >= 16) {
                Painter.drawRegion(x, y, ImageCache.skillIcons[3], 16 * (column % 16), 0, 16, 16, g);
            }
            else {
                Painter.drawRegion(x, y, ImageCache.skillIcons[buff.iconIndex / 16], column * 16, 0, 16, 16, g);
            }
        }
        // The overlay is drawn only for steps 0..7, each a 14-pixel frame at x = step * 14. Step 8
        // or more shows the plain icon.
        if (buff.cooldownStep < 8) {
            Painter.drawRegion(x + 1, y + 1, ImageCache.skillCooldownImage, buff.cooldownStep * 14, 0, 14, 14, g);
        }
    }
    
       public final void addEnergy(final Packet packet) {
           game.player.energy += packet.readInt();
           // Energy is clamped to the maximum after adding, so overshoot is discarded.
           game.player.energy = Math.min(game.player.energy, game.player.maxEnergy);
       }

           public final void updateEquipment(final Packet packet) {
               // Scene actors are keyed by the decimal string of their short id.
               final Player player = (Player) game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
               if (player != null) {
                   player.weaponId = (short) (packet.readByte() & 0xFF);
                   player.weaponEffectId = (short) (packet.readByte() & 0xFF);
                   player.headId = (short) (packet.readByte() & 0xFF);
                   player.bodyId = (short) (packet.readByte() & 0xFF);
                   player.legId = (short) (packet.readByte() & 0xFF);
                   player.emblemId = (short) (packet.readByte() & 0xFF);
                   // Recalculated only after all six ids are set, so derived values see a
                   // consistent set.
                   player.loadAnimations();
                   if (player.isHero()) {
                       cancelAction();
                   }
               }
           }

      public final void updateActorFlags(final Packet packet) {
        	final int count = packet.readByte() & 0xFF;
        	 // The count is masked to 0..255, so a high byte is never read as a negative count.
        	 for (int i = 0; i < count; i++) {
        		 // The boolean is read even when the actor is not in the scene, so the next id in
        		 // the loop starts at the right byte.
        		 final Actor unit = (Player) game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
        		 final boolean flipped = packet.readBoolean();
                 if (unit != null) {
                     unit.flipped = flipped;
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
          final PacketFactory sender = game.client;
          final long actorID = game.player.timer;
          Packet packet;
          (packet = PacketFactory.create(3)).writeLong(actorID);
          sender.send(packet);
    }

    public final void setActorFlag(final Packet packet) {
        Actor unit;
        if ((unit = (Player) game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
            unit.moving = packet.readBoolean();
        }
    }
    /**
   	 * Bắt đầu hành quân
   	 *
   	 * @param battleSkills 技能快到的列表
   	 * @param minutes 总时间
   	 */
       public final void startAutoBattle(final Skill[] battleSkills,final short minutes) {
         game.dialog.show("Mẹo",  minutes + "Phút, bạn sẽ được tự động 打怪 nhà nước, theo di chuyển hoặc chìa khóa để chấm dứt cuộc tấn công đầu tiên của bang này.", (byte) 19);
          // autoBattling is set before the skill check so that stopAutoBattle, on an empty skill list,
          // actually sends the stop request and resets the flag.
          this.autoBattling = true;
          // Minutes to milliseconds: 5 becomes 300000.
          this.autoBattleEndTime = System.currentTimeMillis() + minutes * 60 * 1000;
          byte skillCount = 0;
          for (int i = 0; i < battleSkills.length; ++i) {
              if (battleSkills[i] != null) {
                  ++skillCount;
              }
          }
          if (skillCount == 0) {
              game.dialog.show("Hành động không được thiết lập", "kỹ năng chiến phải được cài đặt tự động hoặc tấn công thông thường của các hành động tấn công!", (byte) 11);
              this.stopAutoBattle();
          }
          else {
        	   // Null entries are skipped, and the remaining skills keep their order in a tightly
        	   // packed queue.
        	   this.autoSkills = new Skill[skillCount];
        	   byte next = 0;
        	   for (int j = 0; j < battleSkills.length; ++j) {
        		   if (battleSkills[j] != null) {
        			   this.autoSkills[next++] = battleSkills[j];
                  }
              }
          }
       }
       /**
   	 * Hủy bỏ hành quân
   	 *
   	 */
       public final void stopAutoBattle() {
           // The stop request goes out only during auto battle, so repeated calls send it once.
           if (this.autoBattling) {
        	   final Packet packet = PacketFactory.create(10620);
               game.client.send(packet);
           this.autoBattling = false;
           }
       }
    /**
   	 * kết thúc hành quân
   	 *
   	 * @param packet
   	 */
       public final void onAutoBattleEnd(final Packet packet) {
           // The result byte is read only to consume it; auto battle ends regardless of its value.
           packet.readByte();
           this.autoBattling = false;
       }
       /**
    	 * Kiểm tra tấn công trả về đáp án
    	 *
    	 * @param packet
    	 */
        public final void onTargetResult(final Packet packet) {
            final short targetId = packet.readShort();
            GameControl.waiting = false;
            // A negative id ends the auto-attack. Zero means no target nearby, so the search
            // retries after 5 s.
            if (targetId < 0) {
                this.stopAutoBattle();
                game.dialog.show("Quản lý kết thúc", "Miles bán kính ở đây không thể tìm thấy con quái vật, một thực tế địa phương lại nó.", (byte) 11);
                
                return;
            }
            if (targetId == 0) {
                //   没有攻击目标,暂停5秒
                this.nextSearchTime = System.currentTimeMillis() + 5000;
                this.setMessage("Có chờ đợi con mồi");
                
            }
            else {
                Creature creature;
            	if ( (creature = (Creature) game.map.actorMap.get(new StringBuffer(String.valueOf(targetId)).toString())) != null ) {
            		// Monsters of kind 2 are never attacked, and their coordinates are left
            		// unread.
            		if(creature.category == 2){
            			System.out.println("-----不要采集怪啊张三-----");
            			return;
            		}
            		creature.row  = packet.readByte(); // 座标x
            		creature.column  = packet.readByte(); // 座标y
                    this.actor = creature;
                    // Skills are used round-robin; autoSkillIndex wraps back to 0 after the last
                    // queued skill.
                    useSkillOn(this.actor,this.autoSkills[this.autoSkillIndex++]);
                    
                    if (this.autoSkillIndex >= this.autoSkills.length) {
                        this.autoSkillIndex = 0;
                    }
                }
                else {
                    // The id is not in the local scene, so the search retries after 2 s.
                    this.nextSearchTime = System.currentTimeMillis() + 2000;
                    
                }
            }
        }

           public final void setActorState(final Packet packet) {
               final Player player;
               if ((player = (Player) game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
                   player.state = packet.readByte();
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
          final byte event = packet.readByte();
           switch (event) {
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
                   final Player other;
                   if ((other = (Player) game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString())) != null) {
                       other.duelId = 0;
                   }
                   else {
                       System.out.println("--Err--切磋结束,人不在本地图------");
                   }
                   game.player.duelId = 0;
                   game.player.duelPoints = packet.readInt();
                   return;
               }
               case 0: {
                   final Player first  = (Player) game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
                   final Player second = (Player) game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
                   if (first != null && second != null) {
                       // The two players point at each other, so either side can find its
                       // opponent.
                       first.duelId = second.code;
                       second.duelId = first.code;
                   }
                   else {
                       System.out.println("--Err--切磋开始,人不在本地图------");
                   }
                   // The banner animation and image are loaded once and shared by every later duel
                   // banner.
                   if (this.pkBannerAnimation == null) {
                	   this.pkBannerAnimation = game.animations.load("/action/pk_banner.d");
                	   this.pkBannerImage = ImageCache.loadImage("/image/pk_banner.png");
                   }
                   final Npc banner;
                   (banner = new Npc()).animation = pkBannerAnimation.copy();
                   banner.image = this.pkBannerImage;
                   banner.row = packet.readByte();
                   banner.column = packet.readByte();
                   banner.initBanner();
                   banner.layer = 3;
                   // The banner expires 30 s after the duel starts.
                   banner.untilTime = System.currentTimeMillis() + 30000;
                   // Ids count down from 2999, so successive banners get 2999, 2998, and so on.
                   banner.code = (short) (2999 - bannerCount);
                   bannerCount++;
                   game.map.addActorEntry(banner);
                   return;
               }
               default: {
                   return;
               }
           }
       }

       public final void onInstanceResult(final Packet packet) {
           // The state switches to 30 before the result is checked, whatever the outcome. In that
           // state onChatMessage routes text to setMessage instead of the message box.
           game.setState((byte) 30);
           switch ( packet.readByte() ) {
               case 0: {
                   game.dialog.show(  null, "Vào các bản sao không thành công: không có thông tin về sao chép", (byte) 11);
                   return;
               }
               case 1: {
                   //  失败
                   game.dialog.show(  null, "Thành bản sao thất bại: Hôm nay bạn không nhận được bản sao của", (byte) 11);
                   return;
               }
               case 2: {
                   //  已经到达上限
                   game.dialog.show(  null, "Vào các bản sao không thành công: đạt số lượng tối đa của người dân, và quay lại sau đó", (byte) 11);
                   return;
               }
               case 3: {
                   //  刷副本操作做得太快
                   this.instanceCooldown = System.currentTimeMillis() + packet.readShort() * 1000;
                   return;
               }
               case 4: {
                   game.dialog.show(  null, "Vào các bản sao không thành công: lớp của bạn là không đủ Hãy trở về sau", (byte) 11);
                   return;
               }
               case 5: {
                   game.dialog.show(  null, "Vào các bản sao không thành công: người chơi đỏ không thể nhập một bản sao của Come lại sau", (byte) 11);
                   return;
               }
               default:
                   game.dialog.show(  null, "Không nhập vào một bản sao", (byte) 11);

           }
       }

    public final void handleGuildInviteResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                game.dialog.show("Lời mời không thành công", "Bạn không có quyền mời người chơi vào giúp đỡ.", (byte) 11);
                break;
            case 1:
                game.dialog.show("Lời mời không thành công", "Người chơi được mời vào băng đảng không còn trực tuyến.", (byte) 11);
                break;
            case 2:
                game.dialog.show("Lời mời không thành công", "Để giúp các cầu thủ được mời vào các băng đảng đã có.", (byte) 11);
                break;
            case 3:
                game.dialog.show(null, "Lời mời đã được phát hành, chờ đợi cho bài trả lời khác.", (byte) 19);
                break;
            default:
                game.dialog.show(null, "Lời mời không thành công", (byte) 19);
        }
        // Cleared after every result, including unknown codes, so input waiting on the invite is
        // released.
        GameControl.waiting = false;
    }

    public final void handleGuildResponse(Packet response) {
        GameControl.waiting = false;
        switch (response.readByte()) {
            case 0:
            case 2:
            case 4:
            default:
                break;
            case 1:
                game.client.inputScreen.open("Tạo guild", (byte) 9, null);
                break;
            case 3:
                game.getGuildScreen().setMode((byte) 6);
                break;
            case 5:
                // Case 5 discards any open panel and opens a new one in mode 1.
                game.storagePanel = null;
                game.storagePanel = new StoragePanel((byte) 1);
        }
    }

    public final void handleMemberStatus(Packet response) {
        // Counts are read as unsigned bytes, so 0 to 255 entries; a raw byte of -1 means 255, not
        // none.
        int onlineCount = response.readByte() & 255;
        // Every entry's fields are read before the lookup, so the stream stays aligned even when
        // the actor is not on this map.
        for (int i = 0; i < onlineCount; i++) {
            short playerId = response.readShort();
            byte direction = response.readByte();
            byte column = response.readByte();
            byte row = response.readByte();
            int hp = response.readInt();
            Actor member;
            if ((member = (Actor) game.map.actorMap.get(String.valueOf(playerId))) != null) {
                playerPositions.addElement(new ActorPosition(playerId, direction, column, row));
                member.hp = hp;
            }
        }
        int offlineCount = response.readByte() & 255;
        for (int i = 0; i < offlineCount; i++) {
            short playerId = response.readShort();
            Actor member;
            // Offline members are moved to (-128, -128) unless isTeamMember finds them in the
            // team, in which case they keep their position.
            if ((member = (Actor) game.map.actorMap.get(String.valueOf(playerId))) != null && !isTeamMember(playerId)) {
                member.setPosition((byte) -128, (byte) -128);
            }
        }
    }

    public final void handleDonateResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                game.dialog.show(null, "Thật không may, hoạt động báo lỗi, hãy thử lại sau!", (byte) 11);
                break;
            case 1:
                game.dialog.show(null, "Thật không may, sự đóng góp lỗi, bạn gửi prop không tồn tại!", (byte) 11);
                break;
            case 2:
                game.dialog.show(null, "Thật không may, sự đóng góp lỗi, bạn không có đủ vàng!", (byte) 11);
                break;
            case 3:
                game.dialog.show(null, "Thật không may, sự đóng góp lỗi, bạn không có đủ miếng!", (byte) 11);
                break;
            case 4:
                // The amount is read unsigned, 0 to 65535, and the text is kept on the profile as
                // well as shown.
                game.guildStanding.contributionText = "Đóng góp với giá trị của băng đảng của bạn là Я6" + (response.readShort() & '\uffff') + "Ψ";
                game.dialog.show(null, "Tôi vui mừng bạn có thể thực hiện như một đóng góp lớn cho các Guild bây giờ" + game.guildStanding.contributionText, (byte) 11);
                if (game.storagePanel != null) {
                    game.storagePanel.refresh();
                }
                break;
            case 5:
                game.dialog.show(null, "Thật không may, sự đóng góp lỗi để giúp trong kho là đầy đủ!", (byte) 11);
                break;
            default:
                game.dialog.show(null, "Tặng các thất bại", (byte) 11);
        }
        GameControl.waiting = false;
    }

    public final void handleTeleport(Packet response) {
        short actorId;
        // Only a teleport of the local player carries a target map and payload bytes; for anyone
        // else the packet ends after the id.
        if ((actorId = response.readShort()) == game.player.code) {
            teleportMapId = response.readInt();
            payloadCount = response.readByte();
            payloadFlag = response.readByte();
            game.setState((byte) 30);
            game.pendingPlayer = null;
            GameControl.waiting = false;
        }
        // The local player also gets the effect below if present in actorMap, after the screen
        // switch.
        Player player;
        if ((player = (Player) game.map.actorMap.get(String.valueOf(actorId))) != null) {
            player.vanishTicks = 0;
            skillEffects.addElement(new SpriteMover(player.pixelX, player.pixelY, skillAnimation(30), null, player));
            return;
        }
        System.out.println("--Err--玩家传送失败!!!!!!!!!------id = " + actorId);
    }

    public final void handleScreenResult(Packet response) {
        boolean success;
        if (!(success = response.readBoolean())) {
            game.setState((byte) 30);
        }
    }

    public final void handleCityWarResult(Packet response) {
        String message = null;
        byte errorCode;
        // Code 5 carries war data in the same packet, so it is handled and returned before the
        // message switch.
        if ((errorCode = response.readByte()) == 5) {
            GuildScreen screen;
            (screen = game.getGuildScreen()).setMode((byte) 7);
            screen.onCityListLoaded(response);
            return;
        }
        switch (errorCode) {
            case 0:
                message = "Áp dụng thời gian cho đến khi họ bắt đầu";
                break;
            case 1:
                message = "Bạn chưa tham gia guild nào";
                break;
            case 2:
                message = "Bạn không có một thực tế chính không thể thực hiện thao tác này";
                break;
            case 3:
                message = "Bạn đã đăng ký tại các thành phố khác trong sự kiểm soát của chiến tranh, không được phép ngồi trong hơn";
                break;
            case 4:
                message = "Bạn đã có kiểm soát của một thành phố, thành phố khác không cho phép tái ghi danh vào sự kiểm soát của chiến tranh";
                break;
            case 5:
            default:
                message = "Mở Town sai Manager NPC";
                break;
            case 6:
                message = "Đô thị-chiến tranh vẫn chưa bắt đầu";
                break;
            case 7:
                message = "Các đội được đầy đủ nhân viên và không thể được nhập";
                break;
            case 8:
                // The packet gives seconds as a signed short; for example 90 becomes now plus
                // 90000 ms. Case 8 shows no dialog.
                cityWarEndTime = System.currentTimeMillis() + response.readShort() * 1000;
                if (game.map != null && !game.map.isCityWarMap()) {
                    game.setState((byte) 1);
                }
                break;
            case 9:
                message = "Bạn chưa ghi danh chiến tranh đô thị";
        }
        if (message != null) {
            game.dialog.show(null, message, (byte) 11);
        }
    }

    public final void handleCooldown(Packet response) {
        byte status;
        // The duration follows only when status is 0; other statuses leave cooldownEnd unchanged.
        if ((status = response.readByte()) == 0) {
            cooldownEnd = System.currentTimeMillis() + response.readShort() * 1000;
        }
    }

    public final void handleMountResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                // The hero now rides. State 37 also sends request 10413 and marks a reply as
                // pending; state 34 marks the mount as worn.
                game.player.riding = true;
                if (game.getState() == 37) {
                    Packet request = PacketFactory.create(10413);
                    game.client.send(request);
                    GameControl.waiting = true;
                    return;
                }
                if (game.getState() == 34) {
                    game.inventoryScreen.setEquipped(mountItemId, true);
                    return;
                }
                break;
            default:
                game.dialog.show(null, "Không biết lỗi khi khởi chạy.", (byte) 11);
                return;
            case 1:
                game.dialog.show(null, "Thật không may, sự nghiệp của bạn không thể kiểm soát các con ngựa!", (byte) 11);
                return;
            case 2:
                game.dialog.show(null, "Thật không may, lớp của bạn không thể kiểm soát này ngựa!", (byte) 11);
                return;
            case 3:
                game.dialog.show(null, "Thật không may, độ bền con ngựa của bạn để 0, cần cho ăn!", (byte) 11);
                return;
            case 4:
                game.dialog.show(null, "ngựa của bạn đã được đi! Kiểm tra xem phím tắt để thiết lập các lỗi dưới quầy bar.", (byte) 11);
                return;
            case 5:
                game.dialog.show(null, "Thật không may, bạn gắn kết các điều khoản đã hết hạn!", (byte) 11);
                return;
            case 6:
                game.dialog.show(null, "Thật không may, con ngựa của bạn không phải là một con ngựa!", (byte) 11);
        }
    }

    public final void handleDismountResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                game.player.stopRiding();
                // Unlike the mount path, this request does not set waiting.
                if (game.getState() == 37) {
                    Packet request = PacketFactory.create(10413);
                    game.client.send(request);
                    return;
                }
                break;
            default:
                game.dialog.show(null, "Lỗi không xác định tháo dỡ.", (byte) 11);
        }
    }

    public final void handleScores(Packet response) {
        // The flag selects the layout: one unsigned byte, or two unsigned shorts. The one-byte form
        // leaves rivalScore at its previous value.
        if (response.readBoolean()) {
            ownScore = response.readByte() & 255;
            ownScoreOnly = true;
            return;
        }
        ownScoreOnly = false;
        ownScore = response.readShort() & '\uffff';
        rivalScore = response.readShort() & '\uffff';
    }

    public final void handleRewardResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                game.dialog.show("Không chấp nhận các giải thưởng", "Bạn không có Guild bất kỳ ", (byte) 11);
                break;
            case 1:
                game.dialog.show("Không chấp nhận các giải thưởng", "băng nhóm của bạn không kiểm soát bất kỳ của thành phố hiện nay.", (byte) 11);
                break;
            case 2:
                game.dialog.show("Không chấp nhận các giải thưởng", "Bạn đã nhận được giải thưởng này đã được.", (byte) 11);
                break;
            case 3:
                game.dialog.show(null, "Chúc mừng thành công của bạn Я6" + response.readShort() + "Ψ金币奖励.", (byte) 11);
                break;
            case 4:
                game.dialog.show(null, "Chúc mừng thành công bộ đệm của bạn giải thưởng.", (byte) 11);
                break;
            default:
                game.dialog.show("Không chấp nhận các giải thưởng", "Xin Hãy trở về vào ngày mai.", (byte) 11);
        }
    }

    public final boolean hasSavedState() {
        return savedGrid != null;
    }

    private void clearSaved() {
        savedSlots = null;
        savedGrid = null;
        savedItems = null;
    }

    // Entering the illusion saves the current skill slots and grid; leaving restores them.
    public final void handleIllusion(Packet response) {
        // True means entering, false means leaving. Sixteen slots starting at jobSkillBase are saved
        // together with the current grid and shortcutItems.
        if (response.readBoolean()) {
            savedSlots = new Skill[16];
            for (int i = 0; i < 16; i++) {
                savedSlots[i] = skills[jobSkillBase + i];
            }
            savedGrid = game.shortcutIds;
            savedItems = shortcutItems;
            // The live slots get fresh Skill copies so that later changes to them leave the saved
            // originals intact for restore.
            for (int i = 0; i < 16; i++) {
                Skill old = savedSlots[i];
                skills[jobSkillBase + i] = null;
                skills[jobSkillBase + i] = new Skill();
                skills[jobSkillBase + i].id = old.id;
                skills[jobSkillBase + i].iconId = old.iconId;
                skills[jobSkillBase + i].level = old.level;
                skills[jobSkillBase + i].type = old.type;
                skills[jobSkillBase + i].target = old.target;
                skills[jobSkillBase + i].range = old.range;
                skills[jobSkillBase + i].description = old.description;
            }
            // The grid is 3 rows of 8; tile rows hold 8, 8 and 5 items.
            game.shortcutIds = new int[3][8];
            shortcutItems = new ShortcutItem[3][];
            for (int i = 0; i < 3; i++) {
                shortcutItems[i] = new ShortcutItem[i < 2 ? 8 : 5];
            }
            // Fixed negative markers -1 to -5 occupy row 1; skill entries use -(id + 10), so they
            // never collide with these.
            game.shortcutIds[1][1] = -1;
            game.shortcutIds[1][7] = -2;
            game.shortcutIds[1][3] = -3;
            game.shortcutIds[1][5] = -4;
            game.shortcutIds[1][4] = -5;
            // Row 1 receives skill entries at columns 0, 2 and 6 in order; count stops after the
            // third.
            int[] angled = new int[3];
            angled[1] = 2;
            angled[2] = 6;
            int count = 0;
            // Entry i goes into row 0 column i, so more than 8 entries would overrun the row.
            byte npcCount = response.readByte();
            for (int i = 0; i < npcCount; i++) {
                byte npcId = response.readByte();
                // For example a raw value of 15 is stored as 1500.
                skills[npcId].cooldown = response.readShort() * 100;
                skills[npcId].manaCost = response.readShort();
                skills[npcId].charges = response.readByte();
                skills[npcId].state = 1;
                skills[npcId].ready = true;
                skills[npcId].cooldownFrame = 17;
                // For example id 2 is written as -12.
                game.shortcutIds[0][i] = -(npcId + 10);
                if (i < 2) {
                    // Only the first two entries are copied into row 2.
                    game.shortcutIds[2][i] = -(npcId + 10);
                }
                if (count < angled.length) {
                    game.shortcutIds[1][angled[count++]] = -(npcId + 10);
                }
            }
            // The pet tile in row 0 column 3 is added only when the total after this update is
            // non-zero.
            game.client.profile.setMountId(response.readLong());
            if (game.client.profile.getMountId() != 0L) {
                ShortcutItem petItem;
                (petItem = new ShortcutItem()).id = 1500;
                petItem.iconId = 99;
                petItem.type = 4;
                petItem.icon = ImageCache.loadImage("/image/item/" + petItem.iconId + ".png");
                game.shortcutIds[0][3] = 1500;
                shortcutItems[0][3] = petItem;
            }
            // These overwrite whatever the loop put in columns 4 and 5, as the pet tile does for
            // column 3.
            game.shortcutIds[0][4] = -5;
            game.shortcutIds[0][5] = -6;
        } else if (hasSavedState()) {
            for (int i = 0; i < 16; i++) {
                skills[jobSkillBase + i] = null;
                skills[jobSkillBase + i] = savedSlots[i];
            }
            game.shortcutIds = savedGrid;
            shortcutItems = savedItems;
            clearSaved();
        } else {
            System.out.println("------Err:出幻境,当前不在幻境------");
        }
    }

    public final void handleIllusionLevel(Packet response) {
        Actor player;
        if ((player = (Player) game.map.actorMap.get(String.valueOf(response.readShort()))) != null) {
            player.illusionLevel = response.readByte();
            player.hp = response.readShort();
            // The new level resets the actor to full health, with maxHp equal to the hp just
            // received.
            player.maxHp = player.hp;
        } else {
            System.out.println("--Err--某人升级到特定的等级:在幻境中,人不在本地图------");
        }
    }

    public final void onRenamePrompt(final Packet packet) {
        // A zero byte picks one confirmation text and any other value picks the other. Both use
        // dialog type 50, and waiting is cleared afterwards.
        if (packet.readByte() == 0) {
            this.game.dialog.show(null, "Bạn thực sự cần phải sửa đổi tên nhân vật của mình? Sửa đổi một】 【miễn phí", (byte)50);
        }
        else {
            this.game.dialog.show(null, "Bạn thực sự cần phải sửa đổi tên nhân vật của mình.Cần phải tiêu thụ \"Sửa đổi tên> đạo cụ.", (byte)50);
        }
        GameControl.waiting = false;
    }
    
    public final void onRenameResult(final Packet packet) {
        final byte result = packet.readByte();
        if (result == 0) {
            this.game.dialog.show(null, "Nếu không có sửa đổi, và vai trò hiện tại của cùng tên!", (byte)19);
        }
        else if (result == 1) {
            // Only result 1 carries a string. The name is stored before the text is built, so the
            // dialog shows the new name. Codes outside 1 to -7 show nothing, but waiting is still
            // cleared.
            this.game.player.name = packet.readString();
            final DialogBox dialog = this.game.dialog;
            final StringBuffer sb = new StringBuffer("Tên nhân vật mới của bạn là:");
            sb.append(this.game.player.name);
            dialog.show(null, sb.toString(), (byte)19);
        }
        else if (result == -1) {
            this.game.dialog.show(null, "Sửa đổi thất bại: Tên nhân vật đã được sử dụng!", (byte)19);
        }
        else if (result == -2) {
            this.game.dialog.show(null, "Sửa đổi thất bại: Tên nhân vật khác thường!", (byte)19);
        }
        else if (result == -3) {
            this.game.dialog.show(null, "Sửa đổi thất bại: Tên nhân vật tối đa là 12 ký tự!", (byte)19);
        }
        else if (result == -4) {
            this.game.dialog.show(null, "Sửa đổi thất bại: Tên nhân vật và NPC giống nhau!!", (byte)19);
        }
        else if (result == -5) {
            this.game.dialog.show(null, "Thay đổi không thành công: không thể sử dụng các từ bằng GM hoặc người quản lý!", (byte)19);
        }
        else if (result == -6) {
            this.game.dialog.show(null, "Thay đổi không thành công: Không có thay đổi các thẻ tên", (byte)19);
        }
        else if (result == -7) {
            this.game.dialog.show(null, "Sửa đổi thất bại: sử dụng thất bại!", (byte)19);
        }
        GameControl.waiting = false;
    }
    
    public final void onNameUpdate(final Packet packet) {
        final short id = packet.readShort();
        final String name = packet.readString();
        // the actor may be stored under its id or under the negated id
        Actor unit = (Actor)this.game.map.actorMap.get(new StringBuffer(String.valueOf(id)).toString());
        if (unit != null) {
            unit.name = name;
        }
        else {
            unit = (Actor)this.game.map.actorMap.get(new StringBuffer("-").append(id).toString());
            if (unit != null) {
                unit.name = name;
            }
        }
        GameControl.waiting = false;
    }
    
    public final void onTeamMessage(final Packet packet) {
        final byte packCode = packet.readByte();
        final byte countdown = packet.readByte();
        final String message = packet.readString();
        final String leftText = packet.readString();
        final String rightText = packet.readString();
        final boolean defaultYes = packet.readBoolean();
        // Masking turns the countdown byte into 0..255 before it is passed on, e.g. byte -1 becomes
        // 255. This handler leaves GameControl.waiting unchanged.
        this.game.dialog.showCountdown(packCode, countdown & 0xFF, message, leftText, rightText, defaultYes, (byte)52);
    }
    
    public final void onKickedFromTeam() {
        this.setMessage("Bạn đã bị đuổi ra khỏi đội trưởng");
        this.game.teamPanel = null;
        // Screen 30 is opened only while the state is 42, and before close is called. The pending
        // target is cleared in every state.
        if (this.game.getState() == 42) {
            this.game.setState((byte)30);
            this.game.clearTouchAreas();
        }
    }
    
    public final void onTeamResult(final Packet packet) {
        final byte result = packet.readByte();
        switch (result) {
            case 0: {
                this.game.dialog.show("Mẹo", "Họ không dây", (byte)19);
                return;
            }
            case 1: {
                this.game.dialog.show("Mẹo", "Bên kia đã gia nhập hàng ngũ các khác", (byte)19);
                return;
            }
            case 2: {
                this.game.dialog.show("Mẹo", "Một yêu cầu thành công và chờ đợi cho bài trả lời", (byte)19);
                return;
            }
            case 3: {
                this.game.dialog.show("Mẹo", "Người nộp đơn đã gia nhập hàng ngũ các khác", (byte)19);
                return;
            }
            case 4: {
                this.game.dialog.show("Mẹo", "Nhóm nghiên cứu của người nộp đơn đã đạt đến", (byte)19);
                return;
            }
            case 5: {
                this.game.dialog.show("Mẹo", "Bạn đã thành công từ chối mời đội lên", (byte)19);
                return;
            }
            case 6: {
                this.setMessage("Thành công gia nhập hàng ngũ");
                return;
            }
            case 7: {
                // Only cases 7, 8 and 9 read a further string from the packet, and it is shown in
                // brackets. Every other case reads just the result byte.
                this.setMessage(new StringBuffer("【").append(packet.readString()).append("】").append("Không đáp ứng lời mời để đội lên một thời gian dài").toString());
                return;
            }
            case 8: {
                this.setMessage(new StringBuffer("【").append(packet.readString()).append("】").append("Gia nhập đội bóng").toString());
                return;
            }
            case 9: {
                this.setMessage(new StringBuffer("【").append(packet.readString()).append("】").append("Từ chối tham gia đội tuyển").toString());
                return;
            }
            case 10: {
                this.game.dialog.show("Mẹo", "Bạn không phải là đội trưởng, không có quyền mời người khác vào đội", (byte)19);
                return;
            }
            case 11: {
                this.game.dialog.show("Mẹo", "Nhóm này không tồn tại", (byte)19);
                return;
            }
            // Any other code, including negative ones, is shown with its raw number appended.
            default: {
                final DialogBox dialog = this.game.dialog;
                final StringBuffer sb = new StringBuffer("Nhóm không thành công, loại lỗi:");
                sb.append(result);
                dialog.show(null, sb.toString(), (byte)19);
                return;
            }
        }
    }
    
    public final void onNamesUpdate(final Packet packet) {
        // The count is read once as a short, and each entry is a short id followed by a name. The
        // name is read even when no actor matches, so the next entry stays aligned. A zero or
        // negative count reads nothing more. Only the plain id key is looked up here, not the
        // negated form.
        for (int count = packet.readShort(), i = 0; i < count; ++i) {
            Actor unit = (Actor)this.game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
            final String name = packet.readString();
            if (unit != null) {
                unit.name = name;
            }
        }
    }
    
    public final void onMenuChoice(final int choice) {
        switch (choice) {
            case 0: {
                this.game.client.inputScreen.open("Gọi GM", (byte)7, null);
                this.game.clearTouchAreas();
                return;
            }
            case 1: {
                // Any exception from openBrowser is caught and turned into a dialog, so a failed open
                // never leaves this method by throwing.
                try {
                    this.game.client.openBrowser("http://game.example/bbs_content.php?sid=729");
                    return;
                }
                catch (Exception ex) {
                    this.game.dialog.show(null, "Mở trình duyệt, hãy kiểm tra các thiết lập mạng! Team", (byte)11);
                    return;
                }
            }
            case 2: {
                GameControl.waiting = true;
                // waiting is set before request 11004 is sent, and the current action is cancelled
                // only after the send.
                this.game.client.send(PacketFactory.create(11004));
                this.game.clearTouchAreas();
                this.cancelAction();
                return;
            }
            case 3: {
                this.requestLeave();
                this.game.clearTouchAreas();
                return;
            }
            case 6: {
                this.game.setState((byte)35);
                return;
            }
            case 4: {
                this.game.getSystemMenu().selectItem((byte)choice);
                return;
            }
            case 5: {
                this.game.getSystemMenu().selectItem((byte)choice);
                // Unlike case 2, waiting is set only after request 10820 is sent.
                this.game.client.send(PacketFactory.create(10820));
                GameControl.waiting = true;
                return;
            }
            case 7: {
                this.game.dialog.show("Thời gian hiện tại", "00:00:00", (byte)47);
                return;
            }
            case 8: {
                this.game.dialog.show(null, "OK để đóng chương trình?", (byte)9);
                return;
            }
            default: {
                // Unhandled choices are only logged, and no request is sent.
                System.out.println(new StringBuffer("-----系统设置按键响应------:").append(choice).toString());
                return;
            }
        }
    }

    public final void onJoinResult(final Packet packet) {
        // waiting is cleared before anything is read, so it is cleared on both the success and the
        // failure branch. Row and column follow the flag only when it is true, in that order.
        GameControl.waiting = false;
        if (packet.readBoolean()) {
            this.game.player.row = packet.readByte();
            this.game.player.column = packet.readByte();
            this.game.player.refreshSprite();
            this.game.dialog.close();
        }
        else {
            this.setMessage("Làm mát thời gian chưa đến!");
        }
    }
}
