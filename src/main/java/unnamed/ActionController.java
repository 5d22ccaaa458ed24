package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class ActionController {

    private GameControl game = null;

    private static CacheEntry[] cacheEntries = null;

    private static boolean loaded = false;

    private long lastFrameTime;
    private boolean initialized = false;
    private int count = 0;
    private long lastMoveTime = 0L;
    private byte mode = 0;

    public Entity target = null;
    public boolean done = false;
    public short selectedId = -1;
    public Entity hoverTarget;

    private boolean locked = false;
    private short[][] grid = null;
    private short actorCount = 0;
    private Entity[] actorList = null;
    private short selectedIndex = 0;
    public short crowdLimit = 20;
    private boolean needsLayout = false;
    private boolean[] enabledFlags = null;
    private short maxHp;
    private short offsetX;
    private boolean autoAttack = false;
    private boolean busy = false;

    public Entity actor = null;

    private Image statusBlankImage;
    private Image no03Image;
    private Image statusBlankImage2;
    private Image selectBlankImage2;
    private Image selectBlankImage3;
    private Image npcDefaultImage;
    private Image frameImage;
    private Image npcStateImage;

    private Vector enemies = null;
    private Vector pendingList = null;
    private Vector inviteList = null;
    private Vector messages = null;
    private Vector dropQueue = new Vector();
    private Vector byteQueue = new Vector();

    private boolean autoAttacking;
    private boolean autoMoving;
    private boolean comboPending;

    private boolean busy2 = false;
    public boolean finished = false;
    private int attackRange = 0;
    private int actionCount = 0;

    private Dialog2 effect = null;
    private Dialog currentMove = null;

    public Panel leftPanel = null;
    public Panel rightPanel = null;
    public Panel bottomPanel = null;
    private Panel death2Anim = null;
    private Panel baseAnim = null;
    private Panel menuPanel = null;
    private Panel bannerPanel = null;

    private Image doorImage;
    private Image efImage;
    private Image death1Image;
    private Image overlayImage;
    private Image starImage;
    private Image death2Image;
    private Image badgeImage;
    public Image manDeathImage;
    private Image flashIconImage;

    public Dialog2[] skills = null;
    int index = 0;

    private Vector drops = new Vector();
    private Vector floatingTexts = new Vector();
    private Panel[] skillAnims = null;
    private Image[] effectImages = null;

    public Tile[][] tiles = null;

    private long cooldownSkillA = 0L;
    private long cooldownSkillB = 0L;
    private long cooldownMagic = 0L;
    private int cooldownDelayA;
    private int cooldownDelayB;
    private int cooldownDelayC;
    private byte cooldownMagicMeter = 17;
    private byte cooldownProgressB = 17;
    private byte cooldownMeter = 17;

    private Image transBgImage;
    private Image fogImage;
    private Image chatBgImage;
    private Vector clearList;
    private Vector spareList;

    private String bannerText;
    private byte bannerTimer;
    private byte bannerDuration;
    public byte level = 10;

    private int baseX;
    private int baseY;

    private short lastTargetId = -1;

    private Banner[] npcMarkers = null;
    private Banner keyMarker = null;
    private long lastActionTime = 0L;

    public long lastRetargetTime;
    private long lastCheckTime = 0L;
    private long lastTick = 0L;
    private long lastRefreshTime;

    private boolean active = false;
    private boolean active2 = false;
    private boolean active3 = false;
    private boolean keepOpen = false;
    private boolean skipCountdown = false;
    private boolean hasPendingMove = false;
    private boolean useSpriteSheet = false;
    private boolean fastMode = false;

    public String title;
    public long lastSyncTime;
    public int[][] cellIds = null;
    private int[][] layoutRects = null;

    private Image touchMenuImage;
    private Image touchClickImage;
    private Image touchChangeImage;
    private Panel touchClickAnim;
    private short kind;
    private short variant;

    public short bonusLevel = 0;
    public String popupText = null;

    private byte state = 0;

    private byte[][] fogOffsets = {{56, 78}, {80, 102}};
    private int tileRows;
    private int tileCols;
    private short nextIndex;

    public boolean visible = false;
    private boolean flagBusy = false;
    private short autoSkillId;
    private short autoTargetId;
    private byte autoParamA;
    private byte autoParamB;

    private boolean awaitingReply = false;
    private long progressStart = 0L;
    private long progressTotal = 0L;

    public String selectedName = null;

    /**
     * Built during construction, so GameControl must already have a client. Label 5 depends on the
     * channel at that moment.
     */
    private final String menuLabels[] = new String[]{
            "(1) Danh mục",
            "(2) kỹ năng",
            "(3) Xã hội",
            "(4) Event",
            GameControl.getInstance().client.getChannelId() == 1019 ? "(5) Diện tích điểm" : "(5) Thương thành",
            "(6) nhiệm vụ",
            "(7) Nhân vật",
            "(8) Túi đồ",
            "(9) chat",
            "(0) mail",
            "(#) Hệ thống"
    };

    private short itemCursor = 0;

    public byte[] packetBuffer;
    public byte[] scratchBuffer;

    public final byte directionCodes[] = {-1, -2, -3, -4, -5};
    private byte markerCodes[] = {-1};

    private boolean moveRequested = false;
    private boolean moveBlocked = false;
    private int barRows;
    private int barCols;
    private String[] wrappedLines = null;
    private String selfKey = null;
    private int miniRows;
    private int miniCols;
    private Entity[] sortedUnits = null;
    private long autoMoveUntil;
    private long comboUntil;
    private long focusUntil;

    private String[] missionStates = new String[]{"Một nhiệm vụ", "Chưa xong", "Với nhiệm vụ"};
    private byte missionIndex = 0;

    private long lastUpdate;

    private ChatMessage[] cachedTiles = null;
    private int[] cachedIndices = null;

    private int dialogX, dialogY, dialogWidth, dialogHeight, dialogLineHeight;
    private boolean dialogOpen;
    private String dialogTitle, body;

    private Shortcut[] buffIcons = new Shortcut[9];
    private Shortcut[] buffSlots = new Shortcut[5];

    public boolean attacking;

    private int patrolIndex = 0;
    private Dialog2[] attackQueue = null;
    private long lastAttackTime = 0L;
    public long battleTime = 0L;
    private long attackEndTime = 0L;
    private long nextRoamTime = 0L;
    public long elapsed = 0L;
    private int mapId;

    private byte payloadCount;
    private byte payloadFlag;

    private int hpBarValue;
    private int height;
    private boolean compact = false;

    private Dialog2[] savedSlots = null;
    private int[][] savedGrid = null;
    private Tile[][] savedItems = null;

    public ActionController() {
        game = GameControl.getInstance();
        enemies = new Vector();
        pendingList = new Vector();
        inviteList = new Vector();
        messages = new Vector();
        // devices with more memory keep a larger cache
        if (GameControl.getTotalMemory() > 2560000L) {
            // The cache is static, so each construction replaces it in both branches and discards
            // all earlier entries.
            cacheEntries = new CacheEntry[20];
        } else {
            cacheEntries = new CacheEntry[10];
        }
        clearList = new Vector();
        spareList = new Vector();
        statusBlankImage = ImageAssets.loadImage("/image/statusblank-1.png");
        no03Image = ImageAssets.loadImage("/image/no03.png");
        statusBlankImage2 = ImageAssets.loadImage("/image/statusblank-2.png");
        selectBlankImage2 = ImageAssets.loadImage("/image/selectblank-2.png");
        selectBlankImage3 = ImageAssets.loadImage("/image/selectblank-3.png");
        npcDefaultImage = ImageAssets.loadImage("/image/npcDf.png");
        leftPanel = game.animations.load("/action/door.d");
        doorImage = ImageAssets.loadImage("/image/door.png");
        flashIconImage = ImageAssets.loadImage("/image/flashico.png");
        efImage = ImageAssets.loadImage("/image/ef.png");
        rightPanel = game.animations.load("/action/death1.d");
        death1Image = ImageAssets.loadImage("/image/death1.png");
        death2Anim = game.animations.load("/action/death2.d");
        death2Image = ImageAssets.loadImage("/image/death2.png");
        manDeathImage = ImageAssets.loadImage("/image/manDeath.png");
        baseAnim = game.animations.load("/action/monsterStar.d");
        bottomPanel = game.animations.load("/action/star.d");
        starImage = ImageAssets.loadImage("/image/star.png");
        npcStateImage = ImageAssets.loadImage("/image/npcState.png");
        transBgImage = ImageAssets.loadImage("/image/transbg.png");
        chatBgImage = ImageAssets.loadImage("/image/chatbg.png");
        touchMenuImage = ImageAssets.loadImage("/image/touch_menu.png");
        // Skill icons and the cooldown and gray overlays live in ImageAssets statics, so they load
        // once and later instances reuse them.
        if (ImageAssets.skillIcons == null) {
            ImageAssets.skillIcons = new Image[4];
            for (int i = 0; i < ImageAssets.skillIcons.length; i++) {
                ImageAssets.skillIcons[i] = ImageAssets.loadImage(new StringBuilder("/image/skill_").append(i).append(".png").toString());
            }
        }
        if (ImageAssets.skillCooldownImage == null) {
            ImageAssets.skillCooldownImage = ImageAssets.loadImage("/image/skill_cd.png");
        }
        if (ImageAssets.skillGrayImage == null) {
            ImageAssets.skillGrayImage = ImageAssets.loadImage("/image/skill_g.png");
        }
        // layoutRects and the touch images are created only on touch screens and stay null
        // otherwise.
        if (GameControl.touchScreen) {
            layoutRects = new int[4][4];
            touchChangeImage = ImageAssets.loadImage("/image/touch_change.png");
            touchClickAnim = game.animations.load("/action/touch_click.d");
            touchClickAnim.reset();
            touchClickImage = ImageAssets.loadImage("/image/touch_click.png");
        }
    }

    /**
     * Scans the static cache and returns null on a miss. The array exists only after an
     * ActionController has been constructed.
     */
    public static CacheEntry findCache(short id) {
        for (int index = 0; index < cacheEntries.length; ++index) {
            if (cacheEntries[index] != null && cacheEntries[index].id == id) {
                // Refreshing lastAccess on every hit is what keeps a recently read entry from
                // being chosen for eviction in storeCache.
                cacheEntries[index].lastAccess = System.currentTimeMillis();
                return cacheEntries[index];
            }
        }
        return null;
    }

    public static void storeCache(short id, int slot, byte[] data) {

        // This holds the last empty slot seen. The whole array is still scanned first, so an entry
        // with the same id is updated in place even when it sits after an empty slot.
        int freeSlot = -1;

        for (int index = 0; index < cacheEntries.length; index++) {

            if (cacheEntries[index] == null) {

                freeSlot = index;
            } else if (cacheEntries[index].id == id) {

                // Storing a part here does not refresh lastAccess. Only findCache and creating a
                // new entry set it.
                cacheEntries[index].parts[slot] = data;
                return;
            }
        }

        if (freeSlot != -1) {
            cacheEntries[freeSlot] = new CacheEntry();
            cacheEntries[freeSlot].id = id;
            cacheEntries[freeSlot].lastAccess = System.currentTimeMillis();
            cacheEntries[freeSlot].parts[slot] = data;
            return;
        }
        // no free slot: replace the least recently used entry
        long oldest = System.currentTimeMillis();

        for (int index = 0; index < cacheEntries.length; index++) {

            if (cacheEntries[index] != null && cacheEntries[index].lastAccess < oldest) {

                oldest = cacheEntries[index].lastAccess;
                freeSlot = index;
            }
        }

        // Reached only when every slot is filled. The entry with the smallest lastAccess is
        // replaced, and all of its parts are dropped with it.
        cacheEntries[freeSlot] = null;

        cacheEntries[freeSlot] = new CacheEntry();

        cacheEntries[freeSlot].id = id;

        cacheEntries[freeSlot].lastAccess = System.currentTimeMillis();

        cacheEntries[freeSlot].parts[slot] = data;
    }

    /**
     * Reload items/skills and reset UI
     */
    public final void reloadData() {

        // This is the base index of the job's 16 skills. For example, job 2 gives 1 + 32 = 33, so
        // readSkillData fills levels for skills 33 to 48. It must run before readSkillData.
        this.index = (1 + (game.player.job << 4));

        this.buffIcons = new Shortcut[9];
        this.buffSlots = new Shortcut[5];
        game.pendingItem = null;

        Tile tmp = null;

        // Built once and shared by every slot holding 1500.
        if (game.client.account.getBalance() > 0) {
            tmp = new Tile();
            tmp.iconId = 99;
            tmp.category = 4;

            tmp.icon = ImageAssets.loadImage(new StringBuilder("/image/item/").append(tmp.iconId)
                    .append(".png").toString());
        }

        // Counts shortcut ids that are set and are not 1500. The packet below writes exactly those
        // ids in the same row and column order, so the count prefix matches the list. There are at
        // most 21 slots, so a byte holds the count.
        byte size = 0;
        int row = 0;
        this.tiles = new Tile[3][];

        for (; row < 3; row++) {

            int maxCol = 8;
            if (row == 2) {
                maxCol = 5;
            }
            this.tiles[row] = new Tile[maxCol];

            for (int col = 0; col < this.tiles[row].length; col++) {
                int id = game.shortcutIds[row][col];
                // Id 1500 is never sent to the server. Its slot gets the locally built balance
                // tile, or null when the balance is not positive.
                if (id == 1500) {

                    if (tmp != null) {
                        this.tiles[row][col] = tmp;
                    } else {
                        this.tiles[row][col] = tmp;
                    }
                } else if (id > 0) {
                    size++;
                }
            }
        }

        // With no other shortcut set, no request is sent.
        if (size > 0) {

            Packet clientPacket = PacketFactory.create(10715);
            clientPacket.write(size);

            for (int k = 0; k < 3; k++) {

                for (int col = 0; col < this.tiles[k].length; col++) {

                    if (game.shortcutIds[k][col] > 0 && game.shortcutIds[k][col] != 1500) {
                        clientPacket.write(game.shortcutIds[k][col]);
                    }
                }
            }
            game.client.send(clientPacket);
        }


        cancelAction();

        clearCooldowns();

        reset();

        clearSaved();

        if (game.chatView != null) {
            game.chatView.clear();
            this.cachedTiles = null;
            this.cachedIndices = null;
        }

        this.state = 0;
        this.fogImage = null;

        Cursor.reset();
    }

    /**
     * Expects tiles to have been built by reloadData. Each item goes into every slot holding its
     * id, so duplicate shortcuts share one Tile.
     */
    public final void readItemList(Packet packet) {

        int count = packet.readByte();

        Tile tmp = null;

        for (int index = 0; index < count; index++) {

            tmp = new Tile();
            tmp.id = packet.readInt();
            // Masked so the byte reads unsigned, 0 to 255.
            tmp.iconId = packet.readByte() & 255;
            // Scaled by 100, so a value of 15 becomes 1500. Skill cooldowns use the same scaling.
            tmp.cooldown = (packet.readShort() * 100);
            tmp.category = packet.readByte();

            tmp.icon = ImageAssets.loadImage(new StringBuilder("/image/item/").append(tmp.iconId).append(".png").toString());

            // 8 + 8 + 5 shortcut slots
            for (int slot = 0; slot < 21; slot++) {

                // For example, slot 17 gives row 2, column 1. Row 2 only has columns 0 to 4,
                // matching the array built in reloadData.
                int row = slot / 8;
                int col = slot % 8;
                if (game.shortcutIds[row][col] == tmp.id) {

                    this.tiles[row][col] = tmp;
                }
            }
        }
    }

    public final void readSkillData(Packet packet) {

        // Clear previous skills
        this.skills = null;

        // Initialize skills array
        this.skills = new Dialog2[53];
        // Each skill's id equals its array index. Reads below index the array by id.
        for (byte i = 0; i < this.skills.length; i++) {
            this.skills[i] = new Dialog2();
            this.skills[i].id = i;
        }

        // Load client skill data from embedded resource
        byte[] skillData = GameControl.resources.readBytes("/action/skill/clientSkill.dat");

        Packet skillTemplatePacket = new Packet(0, skillData);

        // Template ids index skills directly, so each must be below 53.
        int count = skillTemplatePacket.readByte();
        for (int i = 0; i < count; i++) {
            byte id = skillTemplatePacket.readByte();

            this.skills[id].castType = skillTemplatePacket.readByte();
            this.skills[id].targetType = skillTemplatePacket.readByte();
            this.skills[id].areaEffect = skillTemplatePacket.readByte() != 0;
            this.skills[id].effectFrame = skillTemplatePacket.readByte();
            this.skills[id].hitFrame = skillTemplatePacket.readByte();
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
            this.skills[index].learned = true;
            this.skills[index].cooldownMeter = 17;
        }

        // Uses this.index set by reloadData, so the levels land in the current job's block.
        for (int i = 0; i < 16; i++) {
            this.skills[this.index + i].level = packet.readUnsignedByte();
        }

        // Skills 49 to 52 get their levels after the job block.
        for (int i = 0; i < 4; i++) {
            this.skills[49 + i].level = packet.readUnsignedByte();
        }

        // One entry longer than skills, and loadSkillAnim bounds ids by this length. Effect images
        // are indexed by the image id from animation frames, not by skill id.
        this.skillAnims = new Panel[54];
        this.effectImages = new Image[54];
        this.effectImages[28] = ImageAssets.loadImage("/image/skill/28.png");
        this.menuPanel = game.animations.load("/action/skill/appear.d");
    }

    /**
     * Returns null for ids outside skillAnims, and requires readSkillData to have allocated
     * skillAnims. The bounds check uses the id before remapping, and every remapped id is lower.
     */
    private Panel loadSkillAnim(int skillId) {

        if (skillId >= 0 && skillId < this.skillAnims.length) {

            // channel 1019 maps several skills onto shared animations
            if (game.client.getChannelId() == 1019) {
                int newSkillId = skillId;

                // Aliased skills share one cached Panel, keyed by the remapped id.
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

            // Every failed load stores an empty Panel, so the resource is read at most once per
            // id.
            if (this.skillAnims[skillId] == null) {

                try {

                    byte[] data = GameControl.resources.readBytes(new StringBuilder("/action/skill/").append(skillId).append(".d").toString());

                    if (data != null) {

                        this.skillAnims[skillId] = AnimationLoader.parse(data);

                        // The effect image is chosen by the image id of frame 0. An id outside
                        // effectImages throws and ends in the catch below, leaving an empty Panel.
                        short imageId = this.skillAnims[skillId].getFrame(0).getImageId();


                        if (this.effectImages[imageId] == null) {
                            this.effectImages[imageId] = ImageAssets.loadImage(new StringBuilder("/image/skill/").append(imageId).append(".png").toString());
                        }

                        // A missing image replaces the parsed animation with an empty Panel.
                        if (this.effectImages[imageId] == null) {
                            this.skillAnims[skillId] = new Panel();
                            System.out.println("读取技能动画-------毛图片id = " + skillId);
                        }
                    } else {
                        this.skillAnims[skillId] = new Panel();
                        System.out.println("读取技能动画-------没有效果id = " + skillId);
                    }
                } catch (Exception e) {
                    this.skillAnims[skillId] = new Panel();
                    System.out.println("读取技能动画错误:getSkillGif id = " + skillId);
                    e.printStackTrace();
                }
            }

            return this.skillAnims[skillId];
        } else {
            return null;
        }
    }
}
