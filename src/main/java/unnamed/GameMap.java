/*
 * Builds and holds the client-side state of one map: a tile picture and layout, walkability grids,
 * portals, decoration pictures, monster definitions and the actors standing on it. Loading is a
 * chain of stages: loadMap, applyBaseTiles, applyMapLayout, applyDecoImages, applyDecoIndex,
 * applyMonsterImages. Each stage reads its data from an ActionController cache slot, a bundled
 * /map/ resource or a server reply, then starts the next stage the same way. When a stage has to
 * ask the server it sends a request packet and returns, so the reply must be fed to the matching
 * apply method for loading to continue. Actors are kept twice, in actorMap keyed by the decimal
 * string of their code and in the actorSlots array, and the add and remove methods here update
 * both. Later packets add monsters, characters, corpses and loot bags, and change NPC state, looks
 * and visibility.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
* 游戏地图类
*/
public final class GameMap {
    /**
     * Tile counts read as signed bytes in applyMapLayout; each tile is 16 pixels square, so
     * pixelWidth and pixelHeight are these counts times 16.
     */
    public byte rowCount;
    public byte colCount;
    public short pixelWidth;
    public short pixelHeight;
    public short scrollX;
    public short scrollY;
    /**
     * Lower scroll bounds set in applyMapLayout: zero or negative when the map is larger than the
     * screen, so the map is drawn shifted left or up by at most the amount it overflows.
     */
    public short minScrollX;
    public short minScrollY;
    public String mapName = "";
    public Portal[] portals = null;
    /**
     * Read first from the layout packet and handed to the scene before anything else in it is
     * parsed.
     */
    private short mapVersion = 1;
    public short mapId = 1;
    public Image[] monsterImages = null;
    private Animation[][][] monsterFrames = null;
    private MonsterDef[] monsterDefs = null;
    public boolean needsRedraw;
    public boolean scrollEnabled = true;
    /**
     * Indexed [row][col]; each value is the source x offset of that tile's 16×16 picture inside
     * baseImage, i.e. the layout byte times 16.
     */
    private short[][] tileIndex = null;
    public short[][] decoIndex = null;
    /**
     * Indexed [row][col]: 0 is free, -1 blocked, -2 - i marks the area around portal i, and
     * positive values count loot bags attached to creatures on that cell.
     */
    public byte[][] walkGrid = null;
    /**
     * Half-resolution copy of walkGrid where a cell is -1 if any of its 2×2 walkGrid cells is
     * blocked.
     */
    public byte[][] blockGrid = null;
    private Image baseImage = null;
    public Image[] decoImages = null;
    /**
     * Tiles painted per column and row, one more than fit on screen so a partly scrolled edge tile
     * is covered; e.g. a screen 320 pixels high gives 21 rows.
     */
    private int viewRows = GameControl.screenHeight() / 16 + 1;
    private int viewCols = GameControl.screenWidth() / 16 + 1;
    /**
     * Keys are String.valueOf(actor.code); corpses use negated codes so they never share a key
     * with their owner.
     */
    public Hashtable actorMap = null;
    /**
     * Starts with 100 entries; a null entry is a free slot, and growActorArray replaces the array
     * when all are taken.
     */
    public Actor[] actorSlots;
    public boolean actorsLoaded;
    /**
     * Set by applyMapLayout when this map is the scene's corpse map and consumed once by
     * addCorpsesFromPacket.
     */
    private boolean enteredCorpseMap = false;
    private GameControl gameCtx = null;
    /**
     * Creatures whose definition had not arrived when they were read; at most 100 are held, and
     * the Vector is reset to null once emptied.
     */
    private Vector pendingMonsters = null;
    /**
     * Decimal-string ids of definitions already requested with packet 10507 and not yet received,
     * so each id is requested only once; null when none are outstanding.
     */
    private Vector requestedDefs = null;
    /**
     * Set by loadMap; every later stage checks it to decide whether to read its ActionController
     * slot instead of resources or the server.
     */
    private boolean fromCache = false;
    /**
     * -1 means not yet checked, 2 means the decoration index resource exists, 1 means it does not.
     */
    private byte hasDecoIndexFlag = -1;

    /**
     * The GameControl singleton is captured here and used for the client connection, the scene and
     * the player throughout.
     */
    public GameMap() {
        this.actorMap = new Hashtable();
        this.actorSlots = new Actor[100];
        this.gameCtx = GameControl.getInstance();
    }

    /**
    * 地图ID是否在110到115之间
    */
    public final boolean isCityWarMap() {
        return this.mapId >= 110 && this.mapId <= 115;
    }

    /**
    * 地图ID是否为91
    */
    public final boolean isDungeonMap() {
        return this.mapId == 91;
    }

    /**
    * 地图ID是否在1000与6000之间
    */
    public final boolean isInstanceMap() {
        return this.mapId > 1000 && this.mapId < 6000;
    }

    /**
    * 地图ID是否不大于1000
    */
    private boolean isBasicMap() {
        // Gates caching: only maps with ids up to 1000 have their stage packets stored in
        // ActionController.
        return this.mapId <= 1000;
    }

    /**
    * 地图ID是否在10001到10101之间
    */
    public final boolean isSpecialZone() {
        return this.mapId >= 10001 && this.mapId <= 10101;
    }

    /**
    * 检查是否有装饰索引文件
    */
    private boolean hasDecoIndex(int id) {
        // A non-empty /map/<id>_decoindex.map resource is taken to mean the map's files are
        // bundled, so stages read resources instead of asking the server. The first result is
        // stored in hasDecoIndexFlag and returned for every later call on this object, whatever id
        // is passed.
        byte[] decoData;
        if (this.hasDecoIndexFlag == -1) {
            decoData = GameControl.resources.read(new StringBuffer("/map/").append(id).append("_decoindex.map").toString());
            if (decoData != null && decoData.length >= 1) {
                this.hasDecoIndexFlag = 2;
            } else {
                this.hasDecoIndexFlag = 1;
            }
        }
        return this.hasDecoIndexFlag == 2;
    }

    /**
    * 加载地图数据
    */
    public final void loadMap() {
        Packet packet;
        // A cache hit means all five stages will be rebuilt from cacheEntry.data[0] to data[4]
        // without contacting the server.
        MapCacheEntry cacheEntry = ActionController.get(this.mapId);
        this.fromCache = cacheEntry != null;
        if (this.fromCache) {
            this.applyBaseTiles(new Packet(0, cacheEntry.data[0]));
            return;
        }
        // Without bundled files the base picture is requested with 10304; otherwise it is read
        // from /map/<id>_base.map.
        if (!this.hasDecoIndex(this.mapId)) {
            (packet = PacketFactory.create(10304)).writeShort(this.mapId);
            this.gameCtx.client.send(packet);
        } else {
            this.applyBaseTiles(new Packet(0, GameControl.resources.read(new StringBuffer("/map/").append(this.mapId).append("_base.map").toString())));
        }
    }

    /**
    * 应用基础地图图片
    */
    public final void applyBaseTiles(Packet packet) {
        // The packet body is a compressed image. The whole packet, not the decompressed picture,
        // is stored in slot 0 so a cached load can rebuild the same Packet and run this method
        // again.
        byte[] decompressed = Decompressor.decompress(packet.readBytes());
        this.baseImage = null;
        this.baseImage = ImageCache.imageFromBytes(decompressed);
        if (!this.fromCache && this.isBasicMap()) {
            ActionController.put(this.mapId, 0, packet.toByteArray());
        }
        Packet request;
        if (this.fromCache) {
            MapCacheEntry cacheEntry = ActionController.get(this.mapId);
            this.applyMapLayout(new Packet(0, cacheEntry.data[1]));
        } else if (!this.hasDecoIndex(this.mapId)) {
            (request = PacketFactory.create(10305)).writeShort(this.mapId);
            this.gameCtx.client.send(request);
        } else {
            this.applyMapLayout(new Packet(0, GameControl.resources.read(new StringBuffer("/map/").append(this.mapId).append("_baseindex.map").toString())));
        }
        // The player is registered as an actor of the map once the tile picture is in place,
        // before the layout adds NPCs.
        this.addActorEntry(this.gameCtx.player);
    }

    /**
    * 应用地图布局
    */
    public final void applyMapLayout(Packet packet) {
        Packet request;
        // Packet order: version, name, column count, row count, tile bytes, blocked cells, NPCs,
        // portals; reads must stay in this order.
        this.mapVersion = packet.readShort();
        this.gameCtx.scene.setMapVersion(this.mapVersion);
        this.mapName = packet.readString();
        this.colCount = packet.readByte();
        this.rowCount = packet.readByte();
        byte[] data = packet.readBytes();
        this.tileIndex = new short[this.rowCount][this.colCount];
        int dataIndex = 0;
        // Tile bytes are column-major, all rows of column 0 first. Each unsigned byte times 16
        // gives the source x in baseImage, e.g. byte 3 gives 48; if the data runs short, the
        // remaining tiles stay 0.
        for (int col = 0; col < this.colCount; ++col) {
            for (int row = 0; row < this.rowCount; ++row) {
                if (dataIndex >= data.length) {
                    break;
                }
                this.tileIndex[row][col] = (short) ((data[dataIndex++] & 255) << 4);
            }
        }
        this.walkGrid = new byte[this.rowCount][this.colCount];
        // Blocked cells arrive as column, row pairs; pairs outside the grid are read and ignored
        // so the packet stays aligned.
        int collisionCount = packet.readShort();
        for (int i = 0; i < collisionCount; ++i) {
            byte col = packet.readByte();
            byte row = packet.readByte();
            if (this.isInMap(row, col)) {
                this.walkGrid[row][col] = -1;
            }
        }
        int npcCount = packet.readShort();
        for (int i = 0; i < npcCount; ++i) {
            // NPCs are placed and registered here; their name and picture arrive later through
            // updateNpcInfo.
            Actor npc = new Npc();
            npc.row = packet.readByte();
            npc.column = packet.readByte();
            npc.refreshSprite();
            npc.code = packet.readShort();
            this.addActorEntry(npc);
        }
        int portalCount = packet.readShort();
        this.portals = new Portal[portalCount];
        int i = 0;
        for (i = 0; i < portalCount; ++i) {
            this.portals[i] = new Portal();
            this.portals[i].col = packet.readByte();
            this.portals[i].row = packet.readByte();
            this.portals[i].linkId = packet.readShort();
            this.portals[i].label = packet.readString();
            // Marks the rows from row-1 to row and the columns from col-1 to col+1 with -2 - i.
            // For example, portal 1 at row 5, column 7 writes -3 into rows 4 to 5, columns 6 to 8.
            // Later portals overwrite overlapping cells of earlier ones, and blocked -1 cells are
            // overwritten too.
            int row = this.portals[i].row - 1;
            while (row <= this.portals[i].row) {
                int col = this.portals[i].col - 1;
                while (col <= this.portals[i].col + 1) {
                    if (this.isInMap(row, col)) {
                        this.walkGrid[row][col] = (byte) (-2 - i);
                    }
                    ++col;
                }
                ++row;
            }
            // pixelX is the tile's horizontal centre and pixelY its bottom edge; column 7, row 5
            // gives 120 and 96.
            this.portals[i].pixelX = (short) (8 + (this.portals[i].col << 4));
            this.portals[i].pixelY = (short) (16 + (this.portals[i].row << 4));
            // Each portal gets its own effect copy so paintMap can restart each one separately.
            this.portals[i].effect = this.gameCtx.scene.portalEffect.copy();
        }
        this.pixelWidth = (short) (this.colCount * 16);
        this.pixelHeight = (short) (this.rowCount * 16);
        // E.g. 40 columns make 640 pixels; on a 240-pixel-wide screen minScrollX is -400. The
        // vertical bound first removes a 16- or 27-pixel strip from the screen height. A map
        // smaller than the screen yields a positive value.
        this.minScrollX = (short) -(this.pixelWidth - GameControl.screenWidth());
        this.minScrollY = (short) (-(this.pixelHeight - (GameControl.screenHeight() - (!GameControl.largeScreen ? 16 : 27))));
        // Slot 1 holds the layout packet.
        if (!this.fromCache && this.isBasicMap()) {
            ActionController.put(this.mapId, 1, packet.toByteArray());
        }
        // Halving drops an odd last row or column: 25 rows give 12 block rows covering walk rows 0
        // to 23. Only -1 counts as blocked, so portal cells stay open here.
        int halfRows = this.rowCount >> 1;
        int halfCols = this.colCount >> 1;
        this.blockGrid = new byte[halfRows][halfCols];
        for (i = 0; i < halfRows; ++i) {
            int row = i << 1;
            int j = 0;
            while (j < halfCols) {
                int col = j << 1;
                if (this.walkGrid[row][col] == -1 || this.walkGrid[row][col + 1] == -1 || this.walkGrid[row + 1][col] == -1 || this.walkGrid[row + 1][col + 1] == -1) {
                    this.blockGrid[i][j] = -1;
                }
                ++j;
            }
        }
        // After the layout is known the scene info is loaded and the state switched. On the corpse
        // map, centring is left to goToCorpse in addCorpsesFromPacket; otherwise the view is
        // centred now.
        this.gameCtx.scene.loadInfoFile();
        this.gameCtx.setState((byte) 30);
        if (this.gameCtx.map.mapId == this.gameCtx.scene.corpseMapId) {
            this.enteredCorpseMap = true;
        } else {
            this.gameCtx.scene.centerView();
        }
        MapCacheEntry cacheEntry;
        // Next stage: decoration pictures from slot 2, a 10306 request or /map/<id>_deco.map.
        if (this.fromCache) {
            cacheEntry = ActionController.get(this.mapId);
            this.applyDecoImages(new Packet(0, cacheEntry.data[2]));
        } else if (!this.hasDecoIndex(this.mapId)) {
            (request = PacketFactory.create(10306)).writeShort(this.mapId);
            this.gameCtx.client.send(request);
        } else {
            this.applyDecoImages(new Packet(0, GameControl.resources.read(new StringBuffer("/map/").append(this.mapId).append("_deco.map").toString())));
        }
    }

    /**
    * 应用装饰图片
    */
    public final void applyDecoImages(Packet packet) {
        // Array size is the first short plus one. The count is an unsigned byte, and each entry is
        // an index and a compressed image. Out-of-range indices are still read so later entries
        // stay aligned, but their pictures are dropped.
        this.decoImages = new Image[packet.readShort() + 1];
        int imageCount = packet.readByte() & 255;
        for (int i = 0; i < imageCount; ++i) {
            short decoIdx = packet.readShort();
            byte[] imageData = packet.readBytes();
            if (decoIdx >= 0 && decoIdx < this.decoImages.length) {
                this.decoImages[decoIdx] = ImageCache.imageFromBytes(Decompressor.decompress(imageData));
            }
        }
        // Slot 2 holds the decoration pictures packet.
        if (!this.fromCache && this.isBasicMap()) {
            ActionController.put(this.mapId, 2, packet.toByteArray());
        }
        Packet request;
        // Next stage: decoration index from slot 3, a 10307 request or /map/<id>_decoindex.map.
        if (this.fromCache) {
            MapCacheEntry cacheEntry = ActionController.get(this.mapId);
            this.applyDecoIndex(new Packet(0, cacheEntry.data[3]));
        } else if (!this.hasDecoIndex(this.mapId)) {
            (request = PacketFactory.create(10307)).writeShort(this.mapId);
            this.gameCtx.client.send(request);
        } else {
            this.applyDecoIndex(new Packet(0, GameControl.resources.read(new StringBuffer("/map/").append(this.mapId).append("_decoindex.map").toString())));
        }
    }

    /**
    * 应用装饰索引
    */
    public final void applyDecoIndex(Packet packet) {
        // Entry count is an unsigned byte, and each entry carries three shorts; the fourth column
        // of every row is left 0 here.
        this.decoIndex = new short[packet.readByte() & 255][4];
        for (int i = 0; i < this.decoIndex.length; ++i) {
            this.decoIndex[i][0] = packet.readShort();
            this.decoIndex[i][1] = packet.readShort();
            this.decoIndex[i][2] = packet.readShort();
        }
        // Slot 3 holds the decoration index packet.
        if (!this.fromCache && this.isBasicMap()) {
            ActionController.put(this.mapId, 3, packet.toByteArray());
        }
        // There is no resource variant for monster data: unless cached, the server is always asked
        // with 10501, even for bundled maps.
        if (this.fromCache) {
            MapCacheEntry cacheEntry = ActionController.get(this.mapId);
            this.applyMonsterImages(new Packet(0, cacheEntry.data[4]));
        } else {
            Packet request;
            (request = PacketFactory.create(10501)).writeShort(this.mapId);
            this.gameCtx.client.send(request);
        }
    }

    /**
    * 应用怪物定义和图片
    */
    public final void applyMonsterImages(Packet packet) {
        // Image and frame arrays get count+1 entries so an index equal to the count is valid. The
        // definition count is read as a signed byte.
        int imageCount = packet.readByte() & 255;
        this.monsterImages = new Image[imageCount + 1];
        this.monsterFrames = new Animation[imageCount + 1][3][4];
        this.monsterDefs = new MonsterDef[packet.readByte()];
        int i = 0;
        // Definition fields use the same layout that addMonsterDef reads.
        for (i = 0; i < this.monsterDefs.length; ++i) {
            this.monsterDefs[i] = new MonsterDef();
            this.monsterDefs[i].id = packet.readShort();
            this.monsterDefs[i].variant = packet.readByte();
            this.monsterDefs[i].name = packet.readString();
            this.monsterDefs[i].level = packet.readByte();
            this.monsterDefs[i].maxHp = packet.readInt();
            this.monsterDefs[i].imageIndex = packet.readByte();
            this.monsterDefs[i].category = (short) (packet.readByte() & 255);
        }
        i = packet.readByte() & 255;
        byte[] frameData = null;
        // Per picture: a short index, 12 frame blobs and one compressed image. Blob j goes to
        // direction j/4 and frame j%4, so j = 7 lands in [1][3].
        for (int k = 0; k < i; ++k) {
            short imageIndex = packet.readShort();
            boolean validIndex = imageIndex >= 0 && imageIndex < this.monsterImages.length;
            for (int j = 0; j < 12; ++j) {
                // 空数据沿用上一帧
                byte[] bytes = packet.readBytes();
                // An empty blob reuses the previous blob's bytes; if the first blob is empty, null
                // is passed to FrameLoader.
                frameData = bytes.length > 0 ? bytes : frameData;
                if (validIndex) {
                    this.monsterFrames[imageIndex][j / 4][j % 4] = FrameLoader.load(frameData);
                }
            }
            byte[] imageBytes = packet.readBytes();
            if (validIndex) {
                this.monsterImages[imageIndex] = ImageCache.imageFromBytes(Decompressor.decompress(imageBytes));
            }
        }
        // Creatures read before definitions existed are resolved now. The packet is then cached in
        // slot 4, and 10008 is sent whether or not the data came from the cache.
        this.flushPendingMonsters();
        if (!this.fromCache && this.isBasicMap()) {
            ActionController.put(this.mapId, 4, packet.toByteArray());
        }
        Packet request;
        (request = PacketFactory.create(10008)).writeShort(this.mapId);
        this.gameCtx.client.send(request);
    }

    /**
    * 添加怪物定义
    */
    public final void addMonsterDef(Packet packet) {
        MonsterDef monsterDef;
        (monsterDef = new MonsterDef()).id = packet.readShort();
        monsterDef.variant = packet.readByte();
        monsterDef.name = packet.readString();
        monsterDef.level = packet.readByte();
        monsterDef.maxHp = packet.readInt();
        monsterDef.imageIndex = packet.readByte();
        monsterDef.category = (short) (packet.readByte() & 255);
        int i;
        // Removing the id from the outstanding list lets a later missing creature request it
        // again.
        if (this.requestedDefs != null) {
            String defKey = new StringBuffer().append(monsterDef.id).toString();
            for (i = 0; i < this.requestedDefs.size(); ++i) {
                if (defKey.equals(this.requestedDefs.elementAt(i))) {
                    this.requestedDefs.removeElementAt(i);
                    if (this.requestedDefs.size() == 0) {
                        this.requestedDefs = null;
                    }
                    break;
                }
            }
        }
        // Grows the image and frame arrays to fit the index: imageIndex 9 with 5 slots gives 10
        // slots, with 0 to 4 copied over.
        if (monsterDef.imageIndex >= this.monsterImages.length) {
            Image[] newImages = new Image[monsterDef.imageIndex + 1];
            Animation[][][] newFrames = new Animation[monsterDef.imageIndex + 1][3][4];
            for (i = 0; i < this.monsterImages.length; ++i) {
                newImages[i] = this.monsterImages[i];
                newFrames[i] = this.monsterFrames[i];
            }
            this.monsterImages = newImages;
            this.monsterFrames = newFrames;
        }
        // The definition is appended without checking for duplicates; applyMonsterDef uses the
        // first match in array order.
        MonsterDef[] newDefs = new MonsterDef[this.monsterDefs.length + 1];
        for (i = 0; i < this.monsterDefs.length; ++i) {
            newDefs[i] = this.monsterDefs[i];
        }
        this.monsterDefs = newDefs;
        this.monsterDefs[this.monsterDefs.length - 1] = monsterDef;
        byte[] frameData = null;
        // Frame layout and empty-blob reuse work as in applyMonsterImages.
        for (i = 0; i < 12; ++i) {
            // 空数据沿用上一帧
            byte[] bytes = packet.readBytes();
            frameData = bytes.length > 0 ? bytes : frameData;
            this.monsterFrames[monsterDef.imageIndex][i / 4][i % 4] = FrameLoader.load(frameData);
        }
        this.monsterImages[monsterDef.imageIndex] = ImageCache.imageFromBytes(Decompressor.decompress(packet.readBytes()));
        this.flushPendingMonsters();
    }

    /**
    * 从数据包中添加怪物
    */
    public final void addMonstersFromPacket(Packet packet) {
        // Creatures with an unknown definition come back null from readMonster; addActorEntry only
        // logs a null, and the creature waits in pendingMonsters. Packet 10004 with the player's
        // code follows.
        int monsterCount = packet.readShort();
        for (int i = 0; i < monsterCount; ++i) {
            this.addActorEntry(this.readMonster(packet, false));
        }
        Packet request;
        (request = PacketFactory.create(10004)).writeShort(this.gameCtx.player.code);
        this.gameCtx.client.send(request);
    }

    /**
    * 从数据包中添加角色
    */
    public final void addActorsFromPacket(Packet packet) {
        // actorDisplayLimit becomes the count of every actor in the map, NPCs and monsters added
        // earlier included; then 10706 asks for the next data.
        int actorCount = packet.readShort();
        for (int i = 0; i < actorCount; ++i) {
            this.addActorEntry(this.gameCtx.readCharacter(packet, true, false));
        }
        this.gameCtx.scene.actorDisplayLimit = (short) this.actorMap.size();
        this.actorsLoaded = true;
        Packet request;
        (request = PacketFactory.create(10706)).writeShort(this.mapId);
        this.gameCtx.client.send(request);
    }

    /**
    * 添加怪物掉落的包裹
    */
    public final void addLootDrops(Packet packet) {
        // After all bags are attached, 10010 requests the next step.
        int itemCount = packet.readByte() & 255;
        for (int i = 0; i < itemCount; ++i) {
            this.addLootDrop(packet);
        }
        Packet request;
        (request = PacketFactory.create(10010)).writeShort(this.mapId);
        this.gameCtx.client.send(request);
    }

    /**
    * 从数据包中添加玩家尸体
    */
    public final void addCorpsesFromPacket(Packet packet) {
        int corpseCount = packet.readByte() & 255;
        for (int i = 0; i < corpseCount; ++i) {
            Actor corpse = new Player();
            // The code is negated so the corpse key does not collide with its owner's live entry;
            // owner 37 gives -37, which replaceActor removes by negating again.
            corpse.code = (short) (-packet.readShort());
            corpse.row = packet.readByte();
            corpse.column = packet.readByte();
            corpse.name = packet.readString();
            corpse.level = packet.readByte();
            // The level is appended to the display name, so level 12 gives "<name> Lv12".
            corpse.name = new StringBuffer(String.valueOf(corpse.name)).append(" Lv").append(corpse.level).toString();
            corpse.refreshSprite();
            corpse.state = 4;
            this.addActorEntry(corpse);
            // When the corpse belongs to the player, the scene's own corpse marker is moved to its
            // cell.
            if (this.gameCtx.scene.corpse != null && Math.abs(corpse.code) == Math.abs(this.gameCtx.player.code)) {
                this.gameCtx.scene.corpse.row = corpse.row;
                this.gameCtx.scene.corpse.column = corpse.column;
            }
        }
        // goToCorpse runs only once per entry into the corpse map, because the flag is cleared
        // right after.
        this.gameCtx.client.send(PacketFactory.create(10103));
        if (this.gameCtx.scene.corpse != null && this.enteredCorpseMap) {
            this.gameCtx.scene.goToCorpse();
            this.enteredCorpseMap = false;
        }
    }

    /**
    * 更新NPC状态
    */
    public final void updateNpcStates(Packet packet) {
        // Every NPC (kind 2) is reset to -1 first, so NPCs missing from the list end at -1. Listed
        // NPCs get the received value minus 2, so 3 becomes 1; unknown ids are only logged.
        int i;
        for (i = 0; i < this.actorSlots.length; ++i) {
            if (this.actorSlots[i] != null && this.actorSlots[i].kind == 2) {
                this.actorSlots[i].state = -1;
            }
        }
        byte stateCount = packet.readByte();
        for (i = 0; i < stateCount; ++i) {
            int npcId = packet.readShort();
            byte state = packet.readByte();
            Npc npc;
            if ((npc = (Npc) this.actorMap.get(new StringBuffer(String.valueOf(npcId)).toString())) != null) {
                npc.state = (byte) (state - 2);
                continue;
            }
            System.out.println("---NpcErr-------getNpcState--ac == null-");
        }
        this.gameCtx.player.refreshSprite();
    }

    /**
    * 从数据包中添加角色
    */
    public final void addMonsterFromPacket(Packet packet) {
        // A spawned creature starts at full hp, and neither the hp int nor the trailing flag byte
        // is read.
        this.addActorEntry(this.readMonster(packet, true));
    }

    /**
    * 从数据包中读取角色
    */
    private Creature readMonster(Packet packet, boolean spawned) {
        // Packet layout: code, definition id, hp int (not spawned only), row, column, direction,
        // flag byte (not spawned only).
        short actorId = packet.readShort();
        short defId = packet.readShort();
        Creature creature;
        (creature = new Creature()).code = actorId;
        creature.defId = defId;
        // The definition must be applied before hp is set, because a spawned creature takes its hp
        // from the maxHp copied here.
        this.applyMonsterDef(creature);
        creature.shadow = this.gameCtx.scene.shadowTemplate.copy();
        creature.animator = this.gameCtx.animatorTemplate.copy();
        creature.animator.restart();
        if (!spawned) {
            creature.hp = packet.readInt();
        } else {
            creature.hp = creature.maxHp;
        }
        creature.row = packet.readByte();
        creature.column = packet.readByte();
        creature.direction = packet.readByte();
        creature.refreshSprite();
        // Flag value 1 puts the creature in state 4 and restarts its shadow animation.
        if (!spawned && packet.readByte() == 1) {
            creature.state = 4;
            creature.shadow.restart();
        }
        // Null frames mean no definition matched defId.
        if (creature.frames == null) {
            // 缺少定义时先挂起, 等定义到达后再加入地图
            if (this.pendingMonsters == null) {
                this.pendingMonsters = new Vector();
            }
            if (this.pendingMonsters.size() < 100) {
                this.pendingMonsters.addElement(creature);
            }
            // Definitions are requested only once the definition array exists. Creatures read
            // before applyMonsterImages simply wait and are resolved by its flush.
            if (this.monsterDefs != null) {
                this.requestMonsterDef(creature.defId);
            }
            creature = null;
        }
        return creature;
    }

    /**
    * 请求怪物定义
    */
    private void requestMonsterDef(short defId) {
        // Sends 10507 only for ids not already in requestedDefs, so repeated misses for one id
        // cost one request.
        boolean needRequest;
        Packet request;
        if (this.requestedDefs != null) {
            String defKey = new StringBuffer().append(defId).toString();
            needRequest = true;
            for (int i = 0; i < this.requestedDefs.size(); ++i) {
                if (!defKey.equals(this.requestedDefs.elementAt(i))) continue;
                needRequest = false;
                break;
            }
        } else {
            needRequest = true;
            this.requestedDefs = new Vector();
        }
        if (needRequest) {
            (request = PacketFactory.create(10507)).writeShort(defId);
            this.gameCtx.client.send(request);
            this.requestedDefs.addElement(new StringBuffer().append(defId).toString());
        }
    }

    /**
    * 刷新待处理的角色
    */
    private void flushPendingMonsters() {
        // After a removal, i is stepped back so the element that moved into index i is not
        // skipped.
        int i;
        if (this.pendingMonsters != null && this.pendingMonsters.size() > 0) {
            for (i = 0; i < this.pendingMonsters.size(); ++i) {
                Creature creature = (Creature) this.pendingMonsters.elementAt(i);
                this.applyMonsterDef(creature);
                if (creature.frames == null) continue;
                this.addActorEntry(creature);
                this.pendingMonsters.removeElementAt(i);
                --i;
            }
            if (this.pendingMonsters.size() == 0) {
                this.pendingMonsters = null;
            }
        }
    }

    /**
    * 填充角色贴图
    */
    private void applyMonsterDef(Creature creature) {
        // Copies fields from the first definition with a matching id. Frames are copied per
        // creature so each animates independently; with no match, frames stay null and callers
        // treat the creature as pending.
        for (int i = 0; this.monsterDefs != null && i < this.monsterDefs.length; ++i) {
            if (this.monsterDefs == null || this.monsterDefs[i].id != creature.defId) continue;
            creature.name = this.monsterDefs[i].name;
            creature.category = this.monsterDefs[i].category;
            creature.variant = this.monsterDefs[i].variant;
            creature.maxHp = this.monsterDefs[i].maxHp;
            creature.level = this.monsterDefs[i].level;
            creature.frames = new Animation[3][4];
            for (int dir = 0; dir < 3; ++dir) {
                for (int frame = 0; frame < 4; ++frame) {
                    creature.frames[dir][frame] = this.monsterFrames[this.monsterDefs[i].imageIndex][dir][frame].copy();
                }
            }
            break;
        }
    }

    /**
    * 更新NPC信息
    */
    public final void updateNpcInfo(Packet packet) {
        // Reads the name, appearance id and template id only when the NPC is found; otherwise the
        // rest of the packet is left unread.
        short npcId = packet.readShort();
        Npc npc;
        if ((npc = (Npc) this.actorMap.get(new StringBuffer(String.valueOf(npcId)).toString())) != null) {
            npc.name = packet.readString();
            npc.appearanceId = packet.readByte();
            npc.templateId = (short) (packet.readByte() & 255);
            // An NPC that already has a picture is only logged and keeps it.
            if (npc.image != null) {
                System.out.println("----哇,什么回事\n\nnpc----");
            } else {
                Npc other;
                int i = 0;
                // 优先复用同外观NPC已加载的图片
                while (i < this.actorSlots.length) {
                    // Only the first match is used; the Image object is shared while the sprite is
                    // copied so frame state stays per NPC.
                    if (this.actorSlots[i] != null && this.actorSlots[i].code != npc.code && this.actorSlots[i].kind == 2) {
                        other = (Npc) this.actorSlots[i];
                        if (npc.appearanceId == other.appearanceId && other.image != null) {
                            npc.image = other.image;
                            npc.sprite = other.sprite.copy();
                            return;
                        }
                    }
                    ++i;
                }
                // The appearance byte is masked so file names are unsigned, e.g. byte -1 gives
                // 255. The resource must be longer than one byte, and the picture is decompressed
                // before decoding.
                byte[] bytes = GameControl.resources.read(new StringBuffer("/npc/").append(npc.appearanceId & 255).append(".png").toString());
                if (bytes != null && bytes.length > 1) {
                    npc.image = ImageCache.imageFromBytes(Decompressor.decompress(bytes));
                    npc.sprite = FrameLoader.load(GameControl.resources.read(new StringBuffer("/npc/").append(npc.appearanceId & 255).append(".d").toString()));
                } else {
                    // Otherwise the picture is requested with 10123 and delivered through
                    // updateNpcAppearance.
                    Packet request;
                    (request = PacketFactory.create(10123)).writeByte(npc.appearanceId);
                    this.gameCtx.client.send(request);
                }
            }
        } else {
            System.out.println(new StringBuffer("\n\n\n\n\n\n什么鸟npc,找不到啊:").append(npcId).toString());
        }
    }

    /**
    * 更新NPC外观
    */
    public final void updateNpcAppearance(Packet packet) {
        int i;
        // Serves every NPC with this appearance that has no picture yet. The first one gets the
        // freshly loaded animation and the rest get copies, all sharing one Image. The data is
        // decompressed even when no NPC matches.
        byte appearanceId = packet.readByte();
        byte[] data = Decompressor.decompress(packet.readBytes());
        byte[] frameData = packet.readBytes();
        Image image = null;
        Animation animation = null;
        for (i = 0; i < this.actorSlots.length; ++i) {
            Npc npc;
            if (this.actorSlots[i] == null || this.actorSlots[i].kind != 2 || (npc = (Npc) this.actorSlots[i]).appearanceId != appearanceId || npc.image != null) continue;
            if (image == null) {
                image = ImageCache.imageFromBytes(data);
                animation = FrameLoader.load(frameData);
                npc.image = image;
                npc.sprite = animation;
                continue;
            }
            npc.image = image;
            npc.sprite = animation.copy();
        }
    }

    /**
    * 添加怪物掉落的包裹
    */
    public final void addLootDrop(Packet packet) {
        LootDrop lootDrop;
        (lootDrop = new LootDrop()).id = packet.readShort();
        short actorId = packet.readShort();
        Creature creature = (Creature) this.actorMap.get(new StringBuffer(String.valueOf(actorId)).toString());
        lootDrop.active = packet.readByte() == 1;
        // The creature must exist, have neither coordinate equal to -128, and map to a valid cell.
        if (creature != null && creature.column != -128 && creature.row != -128 && this.isInMap(creature.column, creature.row)) {
            // The bag is attached only on cells with a non-negative value, and the cell count is
            // incremented; removeActorPacket decrements it again.
            if (this.walkGrid[creature.column][creature.row] >= 0) {
                creature.lootDrop = lootDrop;
                creature.lootDrop.effect = this.gameCtx.scene.bagEffect.copy();
                ++this.walkGrid[creature.column][creature.row];
                // An active bag on the player's own cell sets marker frame 9 and makes it the loot
                // target; during auto battle it is targeted and picked up at once.
                if (lootDrop.active) {
                    if (creature.row == this.gameCtx.player.row && creature.column == this.gameCtx.player.column) {
                        this.gameCtx.scene.markerFrame = 9;
                        this.gameCtx.lootBag.target = creature;
                    }
                    if (this.gameCtx.scene.autoBattling) {
                        this.gameCtx.lootBag.target = creature;
                        this.gameCtx.scene.pickUpLoot(true);
                    }
                }
                return;
            }
            System.out.println("\n\n\n\n\n\n什么鸟包裹\n\n\n\n小于0为障碍,不应该放包裹\n\n\n");
        }
        // Any failed check ends here, including after the earlier log, and the carrier code is
        // removed from the map.
        System.out.println(new StringBuffer("\n\n\n\n\n\n什么鸟包裹,找不到对应怪物啊,acId = ").append(actorId).toString());
        this.removeActorById(actorId);
    }

    /**
    * 移除角色数据包
    */
    public final void removeActorPacket(Packet packet) {
        Actor actor;
        // If the removed actor was the loot target, the target is cleared and marker frame 10 set.
        // The cell count is decremented only when it is at least 1, so free, blocked and portal
        // cells are unchanged.
        int actorId = packet.readShort();
        if ((actor = (Actor) this.actorMap.get(new StringBuffer(String.valueOf(actorId)).toString())) != null) {
            if (this.gameCtx.lootBag.target != null && this.gameCtx.lootBag.target.code == actor.code) {
                this.gameCtx.lootBag.target = null;
                this.gameCtx.scene.markerFrame = 10;
            }
            this.removeActorById(actor.code);
            if (this.isInMap(actor.column, actor.row) && this.walkGrid[actor.column][actor.row] >= 1) {
                this.walkGrid[actor.column][actor.row] = (byte) (this.walkGrid[actor.column][actor.row] - 1);
            }
        }
    }

    /**
    * 更新包裹状态
    */
    public final void updateLootDrop(Packet packet) {
        Creature creature;
        // The active byte is read only when the creature carries a drop; a creature without one is
        // removed instead.
        int actorId = packet.readShort();
        if ((creature = (Creature) this.actorMap.get(new StringBuffer(String.valueOf(actorId)).toString())) != null) {
            if (creature.lootDrop != null) {
                creature.lootDrop.active = packet.readByte() == 1;
                if (creature.lootDrop.active && creature.row == this.gameCtx.player.row && creature.column == this.gameCtx.player.column) {
                    this.gameCtx.scene.markerFrame = 9;
                    this.gameCtx.lootBag.target = creature;
                }
            } else {
                this.removeActorById(creature.code);
                System.out.println("---包裹状态改变---不知啥错误,先删了再说,应该是id复用错乱了");
            }
        }
    }

    /**
    * 扩充保存玩家的数组
    */
    private Actor[] growActorArray() {
        // The new length is the actor count plus 50: 100 full slots with 101 mapped actors give
        // 151, and old entries keep their indexes.
        System.out.println(new StringBuffer("扩充保存玩家的数组 oldSize:").append(this.actorSlots.length).append("/").append(this.actorMap.size()).toString());
        Actor[] newSlots = new Actor[this.actorMap.size() + 50];
        for (int i = 0; i < this.actorSlots.length; ++i) {
            newSlots[i] = this.actorSlots[i];
        }
        System.out.println(new StringBuffer("扩充保存玩家的数组 newSize:").append(newSlots.length).append("/").append(this.actorMap.size()).toString());
        return newSlots;
    }

    /**
    * 检查位置是否可行走
    */
    public final boolean isWalkable(int row, int col) {
        // Out-of-range cells or a missing grid give false. Only -1 blocks, so portal cells and
        // cells holding bags count as walkable.
        return this.walkGrid != null && row >= 0 && row < this.walkGrid.length && col >= 0 && col < this.walkGrid[0].length ? this.walkGrid[row][col] != -1 : false;
    }

    /**
    * 检查位置是否在地图范围内
    */
    public final boolean isInMap(int row, int col) {
        // The column bound comes from the first row's length, since all rows are created with
        // colCount entries.
        return this.walkGrid != null && row >= 0 && row < this.walkGrid.length && col >= 0 && col < this.walkGrid[0].length;
    }

    /**
    * 不检查边界, 判断位置是否可行走
    */
    public final boolean isWalkableUnchecked(int row, int col) {
        // No null or bounds check, so callers must have confirmed the cell with isInMap.
        return this.walkGrid[row][col] != -1;
    }

    /**
    * 根据ID移除角色
    */
    public final boolean removeActorById(short actorId) {
        // Only the first slot holding the code is cleared, along with any scene references to it.
        // The result reports only whether actorMap held the key.
        boolean success = this.actorMap.remove(new StringBuffer(String.valueOf(actorId)).toString()) != null;
        for (int i = 0; i < this.actorSlots.length; ++i) {
            if (this.actorSlots[i] == null || this.actorSlots[i].code != actorId) continue;
            if (this.gameCtx.scene.actor == this.actorSlots[i]) {
                this.gameCtx.scene.resetActor();
            }
            if (this.gameCtx.scene.challengeTarget == this.actorSlots[i]) {
                this.gameCtx.scene.challengeTarget = null;
            }
            this.actorSlots[i] = null;
            break;
        }
        return success;
    }

    /**
    * 替换角色
    */
    public final void replaceActor(Packet packet) {
        // Removes the entry keyed by the negated code, which is how corpses are stored; code 37
        // removes -37 before the character is added.
        Actor actor = this.gameCtx.readCharacter(packet, true, false);
        this.removeActorById((short) -actor.code);
        this.addActorEntry(actor);
    }

    /**
    * 添加角色条目
    */
    public final void addActorEntry(Actor actor) {
        // A null actor is logged and ignored. A duplicate code is logged, then overwritten in
        // actorMap.
        if (actor == null) {
            System.out.println("%%%%%%%%%%%%%%%%%%%%开什么玩笑,添加个空的角色进地图%%%%%%%%%%%%%%%%%%%%");
            return;
        }
        if (this.actorMap.containsKey(new StringBuffer(String.valueOf(actor.code)).toString())) {
            System.out.println(new StringBuffer("%%%%%%%%%%%%%%%%%%%% addActor,已经有相同id: ").append(actor.code).toString());
            Actor old = (Actor) this.actorMap.get(new StringBuffer(String.valueOf(actor.code)).toString());
            System.out.println(new StringBuffer("    %%%%%%%%%%%%% 旧角色:类型/名称").append(old.kind).append(old.name).toString());
            System.out.println(new StringBuffer("    %%%%%%%%%%%%% 新角色:类型/名称").append(actor.kind).append(actor.name).toString());
        }
        this.actorMap.put(new StringBuffer(String.valueOf(actor.code)).toString(), actor);
        // Takes the first slot that is free or already holds the same code. If the loop reaches
        // the last slot without one, the array is grown and the actor placed at the old length,
        // e.g. index 100.
        for (int i = 0; i < this.actorSlots.length; ++i) {
            if (this.actorSlots[i] == null || this.actorSlots[i].code == actor.code) {
                this.actorSlots[i] = actor;
                return;
            }
            if (i != this.actorSlots.length - 1) continue;
            this.actorSlots = this.growActorArray();
            this.actorSlots[i + 1] = actor;
            return;
        }
    }

    /**
    * 绘制地图
    */
    public final void paintMap(short offsetX, short offsetY, Image image, Graphics graphics) {
        // Offsets are scroll values, zero or negative. With offsetY -37, -37/16 is -2, so drawing
        // starts at row 2 at y = -37 + 32 = -5, five pixels above the top. Each tile's source is
        // (tileIndex, 0) with size 16×16, so baseImage is one horizontal strip of tiles.
        if (this.tileIndex != null) {
            int row = Math.abs(offsetY / 16);
            int col = Math.abs(offsetX / 16);
            int x = offsetX + (col << 4);
            int y = offsetY + (row << 4);
            int initialX = x;
            int i = row;
            // Draws at most viewRows × viewCols tiles and stops at the map's edge.
            while (i < row + this.viewRows && i < this.rowCount) {
                int j = col;
                while (j < col + this.viewCols && j < this.colCount) {
                    Painter.drawRegion(x, y, this.baseImage, this.tileIndex[i][j], 0, 16, 16, graphics);
                    x += 16;
                    ++j;
                }
                x = initialX;
                y += 16;
                ++i;
            }
            // When the map ends above the screen bottom, the rest is filled black.
            if (y < GameControl.screenHeight()) {
                graphics.setColor(0);
                graphics.fillRect(0, y, GameControl.screenWidth(), GameControl.screenHeight() - y);
            }
            graphics.setColor(255);
            // Portals inside the drawn tile range, edges included, are drawn at their pixel point
            // plus the offset, with finished effects restarted and the label 40 pixels above.
            for (i = 0; i < this.portals.length; ++i) {
                if (this.portals[i].row < row || this.portals[i].row > row + this.viewRows || this.portals[i].col < col || this.portals[i].col > col + this.viewCols) continue;
                if (this.portals[i].effect.isFinished()) {
                    this.portals[i].effect.restart();
                }
                this.portals[i].effect.draw(this.portals[i].pixelX + offsetX, this.portals[i].pixelY + offsetY, image, graphics);
                Painter.drawOutlinedString(this.portals[i].label, this.portals[i].pixelX + offsetX, this.portals[i].pixelY + offsetY - 40, 255, 16777215, Graphics.TOP | Graphics.HCENTER, graphics);
            }
        }
    }

    /**
    * 更新NPC可见性
    */
    public final void updateNpcVisibility(Packet packet) {
        Actor npc;
        // Two lists follow, each a signed byte count then codes: the first is shown, the second
        // hidden; unknown codes are only logged.
        byte count = packet.readByte();
        int i;
        for (i = 0; i < count; ++i) {
            int actorId = packet.readShort();
            if ((npc = (Actor) this.actorMap.get(new StringBuffer(String.valueOf(actorId)).toString())) != null) {
                npc.hidden = false;
                continue;
            }
            System.out.println("--Err--Npc显示,人不在本地图------");
        }
        count = packet.readByte();
        for (i = 0; i < count; ++i) {
            int actorId = packet.readShort();
            if ((npc = (Actor) this.actorMap.get(new StringBuffer(String.valueOf(actorId)).toString())) != null) {
                npc.hidden = true;
                continue;
            }
            System.out.println("--Err--Npc隐藏,人不在本地图------");
        }
    }
}
