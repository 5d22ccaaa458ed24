package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.spacetime.control.GameControl;

/**
 * Holds the scene and HUD state for one frame and paints it. Hit rectangles for touch input are
 * written into touchAreas and popupAreas as a side effect of drawing.
 */
public final class ActionController {
    private GameControl game = null;
    private boolean active = false;
    private int pendingDelay = 0;
    private long lastTick = 0L;
    private byte mode = 0;
    public Entity target = null;
    public boolean finished = false;
    public short selectedIndex = -1;
    public Entity soul;
    private boolean revivePrompt = false;
    private short[][] decorations = null;
    private short decorationCount = 0;
    private Entity[] actors = null;
    private short actorCount = 0;
    public short listLimit = 20;
    private boolean[] depthLayers = null;
    private short offsetX;
    private short offsetY;
    private boolean updatePending = false;
    private boolean redrawPending = false;
    public Entity focusedEntity = null;
    private Image bannerImage;
    private Image bodyAnim;
    private Image backgroundImage;
    private Image frameImage;
    private Image arrowImage;
    private Image markImage;
    private Image maskImage;
    private Vector messages = null;
    private Vector dropQueue = new Vector();
    public Animation mainAnimation;
    public Animation sideAnimation;
    private Animation extraAnimation;
    private Image itemIcon;
    public Image selectionImage;
    private Image cursorSprite;
    public ListEntry[] entries;
    private Vector effects = new Vector();
    private Vector hitNumbers = new Vector();
    private Image[] effectImages;
    public Cell[][] cells = null;
    private Image borderImage;
    private Image fogImage;
    private Image barTileImage;
    private Vector particles;
    private String bubbleText;
    private byte bubbleTick;
    private byte bubbleDuration;
    public byte level = 10;
    private int baseX;
    private int baseY;
    private Banner[] series = null;
    private Banner systems = null;
    public long copyStartTime;
    private long copyCooldown;
    private long expireTimeA;
    private long cooldownEnd;
    public String statusText;
    public long statusTime;
    public int[][] touchAreas = null;
    private int[][] popupAreas = null;
    private Image minimapImage;
    private Image animationImage;
    private Image panelImage;
    private Animation floatingAnimation;
    private short animX;
    private short animY;
    public short pageIndex = 0;
    public String dialogS = null;

    /** Fog type: 0 = fog.png, 1 = fog2.png, 2 and above = no fog */
    private byte fogIndex = 0;

    /** Fog draw offsets: [fogIndex][x, y] */
    private byte[][] fogOffsets = {{56, 78}, {80, 102}};

    private int screenTilesX;
    private int screenTilesY;
    public boolean autoMode = false;
    private int chatTilesY;
    private int chatTilesX;
    private String[] pulldown = null;
    private String healPotion = null;
    private int mapTilesY;
    private int mapTilesX;
    private ChatLine[] maxMessages = null;
    private int[] messageColors = null;
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private int dialogLineHeight;
    private boolean dialogOpen;
    private String dialogTitle;
    private String body;
    private Shortcut[] buffIcons = new Shortcut[9];
    private Shortcut[] buffSlot = new Shortcut[5];
    public boolean pkmode;
    public long lastActionTime = 0L;
    public long lastSyncTime = 0L;
    private int ownScore;
    private int enemyScore;
    private boolean mission = false;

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
            game.map.paintMap(offsetX, offsetY, itemIcon, g);
        }
        // Without depth flags or a deco index only the hero is drawn, in the else branch below.
        if (depthLayers != null && game.map.decoIndex != null) {
            boolean skipHeroReplaced = false;
            for (int depthZ = 0; depthZ < depthLayers.length; depthZ++) {
                if (depthLayers[depthZ]) {
                    // A layer is drawn once and its flag cleared, so it is only drawn again after
                    // something sets the flag again.
                    depthLayers[depthZ] = false;
                    for (int k = 0; isInBattleState() && decorations != null && k < decorationCount
                            && k < decorations.length; k++) {
                        // decorations rows are {x, y, image index, depth - 100}, so a stored 30
                        // matches layer 130. Actors compare pixelZ directly.
                        if (decorations[k][3] + 100 == depthZ && game.map.decoImages[decorations[k][2]] != null) {
                            g.drawImage(game.map.decoImages[decorations[k][2]], decorations[k][0] + offsetX,
                                    decorations[k][1] + offsetY, 20);
                        }
                    }
                    for (int j = 0; actors != null && j < actorCount && j < actors.length; j++) {
                        if (actors[j].pixelZ == depthZ) {
                            // This is set when any actor matches a flagged layer, not just the
                            // hero. Once it is set, the fallback hero draw below is skipped.
                            skipHeroReplaced = true;
                            // While soul is set the hero is held back here, because it is drawn
                            // after the ghost border further down.
                            if (soul == null || actors[j] != game.hero) {
                                drawActor(actors[j], offsetX, offsetY, g);
                            }
                        }
                    }
                }
            }
            // Marker above the hero
            if (soul == null) {
                if (game.hero.flying || game.hero.isMounted() && game.hero.gender == 0) {
                    // baseY is a field, so this 15 px lift is applied to the stored value.
                    baseY -= 15;
                }
                // Centres the marker on baseX: x = baseX - width / 2.
                DrawUtil.drawRegion(baseX - (Layout.iconFrames[level][2] >> 1), baseY, ImageAssets.littleStar,
                        Layout.iconFrames[level][0], Layout.iconFrames[level][1], Layout.iconFrames[level][2],
                        Layout.iconFrames[level][3], g);
                if (GameControl.touchScreen) {
                    // popupAreas[2] is the marker's hit rectangle.
                    popupAreas[2][0] = baseX - (Layout.iconFrames[level][2] >> 1);
                    popupAreas[2][1] = baseY;
                    popupAreas[2][2] = Layout.iconFrames[level][2];
                    popupAreas[2][3] = Layout.iconFrames[level][3];
                }
            }
            // Hero was not found in any depth layer, draw it anyway
            if (!skipHeroReplaced) {
                // pixelZ is screen y plus 100. For example, pixelY 50 with offsetY -20 gives 130.
                // The fog and the bubble subtract the 100 again.
                game.hero.pixelZ = (short) (game.hero.pixelY + offsetY + 100);
                drawActor((Entity) game.hero, offsetX, offsetY, g);
            }
            if (particles.size() > 0) {
                // paint returns true when the particle is done. The index steps back after a
                // removal so the element that slides down is not skipped.
                for (int pi = 0; pi < particles.size(); pi++) {
                    Particle p = (Particle) particles.elementAt(pi);
                    if (p.paint(offsetX, offsetY, g)) {
                        particles.removeElementAt(pi);
                        pi--;
                    }
                }
            }
            if (effects.size() > 0) {
                for (int ei = 0; ei < effects.size(); ei++) {
                    Effect eff = (Effect) effects.elementAt(ei);
                    if (eff.paint(offsetX, offsetY, effectImages, g)) {
                        effects.removeElementAt(ei);
                        ei--;
                    }
                }
            }
            // Floating numbers: {x, y, image index, frame x, remaining frames}
            if (hitNumbers.size() > 0) {
                for (int ni = 0; ni < hitNumbers.size(); ni++) {
                    short[] nd = (short[]) hitNumbers.elementAt(ni);
                    DrawUtil.drawRegion(nd[0] + offsetX, nd[1] + offsetY, ImageAssets.hitDigits[nd[2]], nd[3], 0, 16,
                            16, g);
                    // The count is tested before it is decremented, so an entry holding 3 is drawn
                    // on 4 frames.
                    if (nd[4]-- <= 0) {
                        hitNumbers.removeElementAt(ni);
                        ni--;
                    }
                }
            }
        } else {
            game.hero.pixelZ = (short) (game.hero.pixelY + offsetY + 100);
            drawActor((Entity) game.hero, offsetX, offsetY, g);
        }

        // Fog effect
        long time = System.currentTimeMillis();
        // fogIndex 0 or 1 picks an image; 2 and above draw no fog. The fog is also hidden while
        // soul is set or the map does not scroll.
        if (game.map.scrollEnabled && fogIndex < 2 && soul == null) {
            // Loaded once. Changing fogIndex later keeps the old image until fogImage is set back
            // to null.
            if (fogImage == null) {
                fogImage = ImageAssets.loadImage(fogIndex == 0 ? "/image/fog.png" : "/image/fog2.png");
            }
            // Places the fog image around the hero. With fogIndex 0 and the hero at screen x 120,
            // fogX = 120 - 56 = 64.
            int fogX = game.hero.pixelX + offsetX - fogOffsets[fogIndex][0];
            int fogY = game.hero.pixelZ - 100 - fogOffsets[fogIndex][1];
            g.drawImage(fogImage, fogX, fogY, 20);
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

        if (active) {
            // The bar starts at 1/8 of the screen width and spans 3/4 of it, so a 240 px screen
            // gives x 30 and width 180. It shows the time since lastTick against pendingDelay.
            DrawUtil.drawProgressBar(GameControl.screenWidth() >> 3, GameControl.screenHeight() >> 1,
                    GameControl.screenWidth() - (GameControl.screenWidth() >> 2), (int) (time - lastTick),
                    pendingDelay, g);
        }

        paintProgress(g);

        // The tiled border covers the whole screen while soul is set or the hero is a ghost in
        // state 1.
        if (soul != null || game.hero.state == 1 && game.hero.ghost) {
            // The tile counts are computed once, by ceiling division. screenTilesX counts rows
            // from the height and screenTilesY counts columns from the width. A 320 px height with
            // 48 px tiles gives 6 rows plus a partial one, so 7.
            if (screenTilesX == 0) {
                screenTilesX = GameControl.screenHeight() / borderImage.getHeight();
                if (GameControl.screenHeight() % borderImage.getHeight() > 0) {
                    screenTilesX++;
                }
                screenTilesY = GameControl.screenWidth() / borderImage.getWidth();
                if (GameControl.screenWidth() % borderImage.getWidth() > 0) {
                    screenTilesY++;
                }
            }
            for (int tilesX = 0; tilesX < screenTilesX; tilesX++) {
                for (int tilesY = 0; tilesY < screenTilesY; tilesY++) {
                    g.drawImage(borderImage, tilesY * borderImage.getWidth(), tilesX * borderImage.getHeight(), 20);
                }
            }
            if (soul != null) {
                // The hero is drawn on top of the border so it stays visible while soul is set.
                drawActor((Entity) game.hero, offsetX, offsetY, g);
            }
        }

        if (bubbleText != null && bubbleTick < bubbleDuration) {
            // The text rises 2 px per tick and stops 8 px up from tick 4 on. It shows for
            // bubbleDuration frames.
            DrawUtil.drawOutlinedString(bubbleText, GameControl.screenWidth() >> 1,
                    game.hero.pixelZ - 100 - game.hero.height - 30 - Math.min(bubbleTick << 1, 8), 16777215,
                    16711680, 17, g);
            bubbleTick++;
        }

        if (isInBattleState()) {
            int btlThemeX = GameControl.isWide ? 3 : 0;
            g.drawImage(bannerImage, btlThemeX, 0, 20);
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
            if (game.map.isDungeonMap() || game.map.isNormalMap() || game.map.isSpecialMap1()
                    || game.map.isSpecialZone()) {
                // Each map kind counts down to its own deadline field. Dividing by 1000 truncates
                // to whole seconds.
                long timeLeftSec = 0L;
                if (game.map.isDungeonMap()) {
                    timeLeftSec = (copyStartTime - nowMs) / 1000L;
                } else if (game.map.isNormalMap()) {
                    timeLeftSec = (copyCooldown - nowMs) / 1000L;
                } else if (game.map.isSpecialMap1()) {
                    timeLeftSec = (expireTimeA - nowMs) / 1000L;
                } else if (game.map.isSpecialZone()) {
                    timeLeftSec = (cooldownEnd - nowMs) / 1000L;
                }
                short hours = 0;
                short minutes;
                if (!game.map.isDungeonMap() && !game.map.isSpecialMap1() && !game.map.isSpecialZone()) {
                    if (game.map.isNormalMap()) {
                        // Hours and minutes, rounded up; the last minute blinks
                        if (timeLeftSec > 0L) {
                            // For 3725 s: 1 hour, remainder 125 s, and 125 / 60 + 1 = 3 minutes,
                            // shown as 1:03. At zero or below, 0:01 is shown.
                            hours = (short) (int) (timeLeftSec / 3600L);
                            long remainder = timeLeftSec % 3600L;
                            minutes = (short) (int) (remainder / 60L + 1L);
                        } else {
                            minutes = 1;
                        }
                        // In the last minute the time is drawn on 4 of every 8 frames.
                        if (hours > 0 || minutes > 1 || GameControl.frameCounter % 8 > 3) {
                            drawTime(hours, minutes, btlThemeX + bannerImage.getWidth() - (Layout.digitWidth << 1),
                                    0 + bannerImage.getHeight(), g, true);
                        }
                    }
                } else if (timeLeftSec > 0L) {
                    // Minutes and seconds
                    hours = (short) (int) (timeLeftSec / 60L);
                    // Here hours carries minutes and minutes carries seconds: 125 s shows as 2:05.
                    // Nothing is drawn once the time runs out.
                    minutes = (short) (int) (timeLeftSec % 60L);
                    drawTime(hours, minutes, btlThemeX + bannerImage.getWidth() - (Layout.digitWidth << 1),
                            0 + bannerImage.getHeight(), g, true);
                }
            }

            // Gender 0 uses cached image 2 and any other gender uses image 1.
            DrawUtil.drawRegion(btlThemeX + 6, 3, ImageAssets.cachedImages[game.hero.gender == 0 ? 2 : 1],
                    Layout.headFrames[game.hero.gender][0], Layout.headFrames[game.hero.gender][1],
                    Layout.headFrames[game.hero.gender][2], Layout.headFrames[game.hero.gender][3], g);
            // The first equipment part's image id indexes both cachedImages and frameData. Each
            // frameData row is {dx, dy, srcX, srcY, w, h}. The layer is skipped while that image
            // is not cached.
            if (game.hero.equipment[0][0] != null) {
                short skin = game.hero.equipment[0][0].getPart(0).getImageId();
                Image body;
                if ((body = ImageAssets.cachedImages[skin]) != null) {
                    short[] skinPos = ImageAssets.frameData[skin];
                    DrawUtil.drawRegion(btlThemeX + 6 + skinPos[0], 3 + skinPos[1], body, skinPos[2], skinPos[3],
                            skinPos[4], skinPos[5], g);
                }
            }
            // The rank icon uses iconFrames[2 + rank], while the hero marker above uses
            // iconFrames[level].
            int lvLevel = 2 + game.hero.rank;
            DrawUtil.drawRegion(btlThemeX + bannerImage.getWidth(), 2, ImageAssets.littleStar,
                    Layout.iconFrames[lvLevel][0], Layout.iconFrames[lvLevel][1], Layout.iconFrames[lvLevel][2],
                    Layout.iconFrames[lvLevel][3], g);

            // The bars are at most 37 px. HP 50 of 120 gives 37 * 50 / 120 = 15 px. maxHp and
            // maxMp must be non-zero or the division throws.
            int playerHP = Math.min(37 * game.hero.hp / game.hero.maxHp, 37);
            g.setColor(15930880);
            g.fillRect(btlThemeX + 34, 7, playerHP, 2);
            g.setColor(7282945);
            g.fillRect(btlThemeX + 34, 9, playerHP, 1);
            int playerMP = Math.min(37 * game.hero.mp / game.hero.maxMp, 37);
            g.setColor(62435);
            g.fillRect(btlThemeX + 36, 13, playerMP, 2);
            g.setColor(224173);
            g.fillRect(btlThemeX + 36, 15, playerMP, 1);
            DrawUtil.drawNumber(game.hero.level, btlThemeX + 24, 23, bodyAnim, 0, g, 17);

            if (game.map.isSpecialMap1()) {
                int digitWidth;
                int bossX;
                int bossY;
                if (GameControl.isWide) {
                    digitWidth = 8;
                    bossX = GameControl.screenWidth() - 36 - 54 - 32;
                    bossY = 0;
                } else {
                    digitWidth = 6;
                    bossX = GameControl.screenWidth() >> 1;
                    bossY = 36;
                }
                // Anchor 24 (TOP|RIGHT) ends the score at bossX. The glyph at slot 10 of the strip
                // follows it, then 400 is drawn left-anchored one glyph width further right.
                DrawUtil.drawNumber(ownScore, bossX, bossY, ImageAssets.icon01, digitWidth, g, 24);
                // When mission is true only the own score is shown.
                if (!mission) {
                    DrawUtil.drawRegion(bossX, bossY, ImageAssets.icon01, digitWidth * 10, 0, digitWidth,
                            ImageAssets.icon01.getHeight(), g);
                    DrawUtil.drawNumber(400, bossX + digitWidth, bossY, ImageAssets.icon01, digitWidth, g, 20);
                    int secondY = bossY + (ImageAssets.icon01.getHeight() + 2);
                    DrawUtil.drawNumber(enemyScore, bossX, secondY, ImageAssets.icon06, digitWidth, g, 24);
                    DrawUtil.drawRegion(bossX, secondY, ImageAssets.icon01, digitWidth * 10, 0, digitWidth,
                            ImageAssets.icon01.getHeight(), g);
                    DrawUtil.drawNumber(400, bossX + digitWidth, secondY, ImageAssets.icon06, digitWidth, g, 20);
                }
            }

            // Buff icons, three per row
            int buffX = GameControl.screenWidth() - 34 - 54;
            int l = 0;
            for (int i = 0; i < 6; i++) {
                if (buffIcons[i] != null) {
                    drawShortcut(buffIcons[i], buffX + l % 3 * 18, 0 + l / 3 * 18, g);
                    if (buffIcons[i].expired) {
                        buffIcons[i] = null;
                    }
                    l++;
                }
            }

            boolean setpos = false;
            // touchAreas is allocated on the first battle frame on a touch screen, and setpos is
            // true only on that frame. Hit rectangles therefore record the first frame's layout.
            // Index 0 is the bottom-left button, 1 to 9 the skill slots, 10 the menu and 11 the
            // panel.
            if (touchAreas == null && GameControl.touchScreen) {
                touchAreas = new int[12][4];
                setpos = true;
            }

            // Minimap
            int xstart = GameControl.screenWidth() - 34;
            if (game.settings.flags.enabled[2]) {
                // The clip keeps the background tiles inside the 34 px square. It is reset to the
                // full screen before the dots are drawn.
                g.setClip(xstart, 0, 34, 34);
                // Tile counts are computed once, by ceiling division.
                if (mapTilesY == 0) {
                    mapTilesY = 34 / barTileImage.getHeight();
                    if (34 % barTileImage.getHeight() > 0) {
                        mapTilesY++;
                    }
                    mapTilesX = 34 / barTileImage.getWidth();
                    if (34 % barTileImage.getWidth() > 0) {
                        mapTilesX++;
                    }
                }
                for (int x = 0; x < mapTilesY; x++) {
                    for (int y = 0; y < mapTilesX; y++) {
                        g.drawImage(barTileImage, xstart + y * barTileImage.getWidth(),
                                0 + x * barTileImage.getHeight(), 20);
                    }
                }
                g.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
                if (game.map != null && game.map.mapObjects != null && game.map.actorSlots != null
                        && game.map.actorMap != null) {
                    int len = game.map.mapObjects.length;
                    for (int p = 0; p < len; p++) {
                        byte row = game.map.mapObjects[p].row;
                        byte col = game.map.mapObjects[p].col;
                        // Rows scale onto the vertical axis and columns onto the horizontal one.
                        // Row 20 of 40 lands 17 px down.
                        int xpos = row * 34 / game.map.rowCount;
                        int ypos = col * 34 / game.map.colCount;
                        g.setColor(15931136);
                        g.fillRect(xstart + minimapOffset(ypos, 1), 0 + minimapOffset(xpos, 1), 2, 2);
                    }
                    // Built on the first draw and reused while series is non-null. systems ends up
                    // as the last kind 2 slot with template 121, 203 or 92.
                    if (series == null) {
                        Vector tam = new Vector();
                        for (int i = 0; i < game.map.actorSlots.length; i++) {
                            if (game.map.actorSlots[i] != null && game.map.actorSlots[i].kind == 2) {
                                tam.addElement(game.map.actorSlots[i]);
                            }
                        }
                        series = new Banner[tam.size()];
                        for (int i = 0; i < series.length; i++) {
                            series[i] = (Banner) tam.elementAt(i);
                            if (series[i].templateId == 121 || series[i].templateId == 203
                                    || series[i].templateId == 92) {
                                systems = series[i];
                            }
                        }
                    }
                    for (int p = 0; p < series.length; p++) {
                        // Only slots with questState 0 or above get a marker. The 5 px frame is
                        // chosen by questState * 5.
                        if (series[p].questState >= 0) {
                            byte row = series[p].row;
                            byte col = series[p].col;
                            int xpos = row * 34 / game.map.rowCount;
                            DrawUtil.drawRegion(xstart + minimapOffset(col * 34 / game.map.colCount, 2),
                                    0 + minimapOffset(xpos, 3), ImageAssets.mapPoint, series[p].questState * 5, 0, 5, 7,
                                    g);
                        }
                    }
                    if (healPotion == null) {
                        // The key is built once from the hero id and is used only while soul is
                        // set.
                        healPotion = "-" + game.hero.id;
                    }
                    Entity player;
                    if (soul != null && (player = (Player) game.map.actorMap.get(healPotion)) != null) {
                        byte row = player.row;
                        byte col = player.col;
                        int xpos = row * 34 / game.map.rowCount;
                        DrawUtil.drawRegion(xstart + minimapOffset(col * 34 / game.map.colCount, 2),
                                0 + minimapOffset(xpos, 3), ImageAssets.mapPoint, 15, 0, 5, 7, g);
                    }
                    if (game.others != null && game.others.length != 0) {
                        for (int p = 0; p < game.others.length; p++) {
                            Entity other;
                            // actorMap keys for other players are their ids in decimal. The hero's
                            // own id and players not in the map are skipped.
                            if (game.others[p] != null && game.others[p].id != game.hero.id
                                    && (other = (Player) game.map.actorMap.get(String.valueOf(game.others[p].id)))
                                    != null) {
                                byte row = other.row;
                                byte col = other.col;
                                int xpos = row * 34 / game.map.rowCount;
                                int ypos = col * 34 / game.map.colCount;
                                g.setColor(1751808);
                                g.fillRect(xstart + minimapOffset(ypos, 1), 0 + minimapOffset(xpos, 1), 2, 2);
                            }
                        }
                    }
                    byte heroRow = game.hero.row;
                    byte heroCol = game.hero.col;
                    int heroX = heroRow * 34 / game.map.rowCount;
                    int heroY = heroCol * 34 / game.map.colCount;
                    // The hero dot is drawn after the other players so it stays on top. Only the
                    // systems dot is drawn over it.
                    g.setColor(16777215);
                    g.fillRect(xstart + minimapOffset(heroY, 1), 0 + minimapOffset(heroX, 1), 2, 2);
                    if (systems != null) {
                        byte row = systems.row;
                        byte col = systems.col;
                        int xpos = row * 34 / game.map.rowCount;
                        int ypos = col * 34 / game.map.colCount;
                        g.setColor(5093119);
                        g.fillRect(xstart + minimapOffset(ypos, 1), 0 + minimapOffset(xpos, 1), 2, 2);
                    }
                }
                DrawUtil.drawOutlinedString(game.map.mapName,
                        GameControl.screenWidth() - Layout.font.stringWidth(game.map.mapName), 34, 32985, 16777215,
                        20, g);
            }

            // Shows the hero's column and row in the clock layout, with the last argument false.
            drawTime(game.hero.col, game.hero.row, GameControl.screenWidth() - 45, 34 + Layout.lineHeight - 2, g,
                    false);

            if (panelImage != null) {
                g.drawImage(panelImage, GameControl.screenWidth() - panelImage.getWidth(),
                        34 + Layout.lineHeight + ImageAssets.icon02.getHeight(), 20);
                if (setpos) {
                    touchAreas[11][0] = GameControl.screenWidth() - panelImage.getWidth();
                    touchAreas[11][1] = 34 + Layout.lineHeight + ImageAssets.icon02.getHeight();
                    touchAreas[11][2] = panelImage.getWidth();
                    touchAreas[11][3] = panelImage.getHeight();
                }
            }

            drawInputPanel(1, !GameControl.isWide ? 34 : 40, 34, 21, g);

            int xminimap = GameControl.screenWidth() - 16 - 2;
            int yminimap = !GameControl.isWide ? 67 : 77;
            // Slots 6 to 8 stack down the right edge, 18 px apart. Empty slots take no space.
            for (int i = 6; i < 9; i++) {
                if (buffIcons[i] != null) {
                    drawShortcut(buffIcons[i], xminimap, yminimap, g);
                    if (buffIcons[i].expired) {
                        buffIcons[i] = null;
                    }
                    yminimap += 18;
                }
            }

            xminimap = GameControl.screenWidth() - 16 - 20;
            yminimap = !GameControl.isWide ? 67 : 77;
            // This column sits 20 px left of the one above. Each icon is overlaid with the right
            // half of redItem.
            for (int i = 0; i < buffSlot.length; i++) {
                if (buffSlot[i] != null) {
                    g.drawImage(buffSlot[i].icon, xminimap, yminimap, 20);
                    DrawUtil.drawRegion(xminimap, yminimap, ImageAssets.redItem, ImageAssets.redItem.getWidth() >> 1,
                            0, ImageAssets.redItem.getWidth() >> 1, ImageAssets.redItem.getHeight(), g);
                    if (buffSlot[i].expired) {
                        buffSlot[i] = null;
                    }
                    yminimap += 18;
                }
            }

            // Chat area
            int snotalks = GameControl.screenWidth();
            // The chat area is 2 font lines high, or 3 when wide. y is its top, and the strip
            // below it is filled black.
            int sPonhe = (!GameControl.isWide ? 2 : 3) * Layout.font.getHeight();
            int y = !GameControl.isWide ? GameControl.screenHeight() - 21 - sPonhe
                    : GameControl.screenHeight() - 32 - sPonhe;
            if (soul != null && !game.map.isDungeonMap()) {
                // The hint is wrapped once and then reused.
                if (pulldown == null) {
                    if (GameControl.touchScreen) {
                        pulldown = DrawUtil.wrapText("Click v\u00e0o g\u00f3c tr\u00ean b\u00ean ph\u1ea3i c\u1ee7a t\u00e2m h\u1ed3n d\u01b0\u1edbi bi\u1ec3u t\u01b0\u1ee3ng ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9",
                                snotalks - 15, Layout.font);
                    } else {
                        pulldown = DrawUtil.wrapText("Linh h\u1ed3n c\u1ee7a nh\u00e0 n\u01b0\u1edbc, b\u1ea5m ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9",
                                snotalks - 15, Layout.font);
                    }
                }
                for (int i = 0; i < pulldown.length; i++) {
                    // Line i sits (2 - i) line heights above y.
                    DrawUtil.drawOutlinedString(pulldown[i], snotalks >> 1, y - Layout.lineHeight * (2 - i), 16711680,
                            16777215, 17, g);
                }
            }

            g.setColor(0);
            g.fillRect(0, y + sPonhe, GameControl.screenWidth(), GameControl.screenHeight() - y - sPonhe);

            if (maxMessages != null) {
                g.setClip(0, y, snotalks, sPonhe);
                if (chatTilesY == 0) {
                    chatTilesY = sPonhe / barTileImage.getHeight();
                    if (sPonhe % barTileImage.getHeight() > 0) {
                        chatTilesY++;
                    }
                    chatTilesX = snotalks / barTileImage.getWidth();
                    if (snotalks % barTileImage.getWidth() > 0) {
                        chatTilesX++;
                    }
                }
                for (int cx = 0; cx < chatTilesY; cx++) {
                    for (int cy = 0; cy < chatTilesX; cy++) {
                        g.drawImage(barTileImage, 0 + cy * barTileImage.getWidth(),
                                y + cx * barTileImage.getHeight(), 20);
                    }
                }
                g.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
                if (maxMessages[0] != null) {
                    g.setColor(messageColors[0]);
                    SlotRenderer.drawMessage(maxMessages[0], 3, y, messageColors[0], g);
                }
                if (maxMessages[1] != null) {
                    // The colour is set unless char 936 occurs past index 0 and char 1071 is
                    // absent. drawMessage receives the colour either way.
                    if (maxMessages[1].text.indexOf(1071) >= 0 || maxMessages[1].text.indexOf(936) <= 0) {
                        g.setColor(messageColors[1]);
                    }
                    SlotRenderer.drawMessage(maxMessages[1], 3, y + Layout.font.getHeight(), messageColors[1], g);
                }
            }

            if (GameControl.isWide) {
                if (maxMessages != null && maxMessages[2] != null) {
                    if (maxMessages[2].text.indexOf(1071) >= 0 || maxMessages[2].text.indexOf(936) <= 0) {
                        g.setColor(messageColors[2]);
                    }
                    SlotRenderer.drawMessage(maxMessages[2], 3, y + (Layout.font.getHeight() << 1), messageColors[2],
                            g);
                }
                DrawUtil.drawStretched(0, GameControl.screenHeight() - 28, 32, 28, ImageAssets.icon02Strip, 0, 0,
                        ImageAssets.icon02Strip.getWidth(), ImageAssets.icon02Strip.getHeight(), g);
                if (setpos) {
                    touchAreas[0][0] = 0;
                    touchAreas[0][1] = GameControl.screenHeight() - 28;
                    touchAreas[0][2] = 32;
                    touchAreas[0][3] = 28;
                }
                DrawUtil.drawStretched(31, GameControl.screenHeight() - 28, 178, 28, ImageAssets.icon02Strip, 0, 0,
                        ImageAssets.icon02Strip.getWidth(), ImageAssets.icon02Strip.getHeight(), g);
                DrawUtil.drawStretched(GameControl.screenWidth() - 32, GameControl.screenHeight() - 28, 32, 28,
                        ImageAssets.icon02Strip, 0, 0, ImageAssets.icon02Strip.getWidth(),
                        ImageAssets.icon02Strip.getHeight(), g);
            }

            // Experience bar
            int z = Math.min((int) ((long) (GameControl.screenWidth() * game.hero.exp) / game.hero.maxExp),
                    GameControl.screenWidth() - 2);
            g.setColor(11207915);
            g.drawLine(0, y + sPonhe + 1, z, y + sPonhe + 1);
            g.drawLine(0, y + sPonhe + 3, z, y + sPonhe + 3);
            g.setColor(13339135);
            g.drawLine(0, y + sPonhe + 2, z, y + sPonhe + 2);
            g.setColor(7631988);
            // Tick marks divide the bar into tenths, with a closing mark on the last column.
            int addstep = GameControl.screenWidth() / 10;
            for (int jw = 1; jw <= 9; jw++) {
                g.drawLine(addstep * jw, y + sPonhe, addstep * jw, y + sPonhe + 5);
            }
            g.drawLine(GameControl.screenWidth() - 1, y + sPonhe, GameControl.screenWidth() - 1, y + sPonhe + 5);

            // Skill bar
            int popochka = !GameControl.isWide ? 0 : 8;
            if (GameControl.isWide) {
                DrawUtil.drawRegion(4, GameControl.screenHeight() - 22, minimapImage, 0, 0,
                        minimapImage.getWidth() >> 1, minimapImage.getHeight(), g);
                popochka += 32;
            } else {
                g.drawImage(minimapImage, 0, GameControl.screenHeight() - minimapImage.getHeight(), 20);
                if (setpos) {
                    touchAreas[0][0] = 0;
                    touchAreas[0][1] = GameControl.screenHeight() - minimapImage.getHeight();
                    touchAreas[0][2] = 16;
                    touchAreas[0][3] = 16;
                }
                popochka += minimapImage.getWidth();
            }
            int cthTy = !GameControl.isWide ? GameControl.screenHeight() - 16 : GameControl.screenHeight() - 22;
            for (int jw = 0; jw < 9; jw++) {
                // Slots past the active bar's length use the emptyImage frame at x 80. An id of 0
                // draws a blank slot.
                if (jw < game.skillBars[game.activeBar].length) {
                    if (game.skillBars[game.activeBar][jw] != 0) {
                        drawSkillSlot(game.activeBar, jw, popochka, cthTy, g);
                    } else {
                        g.drawImage(ImageAssets.skillBlank, popochka, cthTy, 20);
                    }
                } else {
                    DrawUtil.drawRegion(popochka, cthTy, ImageAssets.emptyImage, 80, 0, 16, 16, g);
                }
                DrawUtil.drawRegion(popochka + 9, cthTy + 9, ImageAssets.icon02, 5 * (jw + 1), 0, 5,
                        ImageAssets.icon02.getHeight(), g);
                if (setpos) {
                    touchAreas[jw + 1][0] = popochka;
                    touchAreas[jw + 1][1] = cthTy - (GameControl.isWide ? 6 : 0);
                    touchAreas[jw + 1][2] = ImageAssets.skillBlank.getWidth();
                    touchAreas[jw + 1][3] = ImageAssets.skillBlank.getHeight() + (GameControl.isWide ? 6 : 0);
                }
                popochka += 16 + (!GameControl.isWide ? 1 : 2);
            }

            // Menu button
            int menuX;
            int menuY;
            if (GameControl.isWide) {
                menuX = GameControl.screenWidth() - 27;
                menuY = GameControl.screenHeight() - 23;
            } else if (GameControl.screenWidth() - popochka >= 21) {
                menuX = GameControl.screenWidth() - 21;
                menuY = GameControl.screenHeight() - 18;
            } else {
                menuX = GameControl.screenWidth() - 21 - 1;
                menuY = GameControl.screenHeight() - 18 - 18 - 1;
            }
            if (setpos) {
                touchAreas[10][0] = menuX;
                touchAreas[10][1] = menuY;
                touchAreas[10][2] = 21;
                touchAreas[10][3] = 18;
            }
            if (Cursor.state != -1) {
                // The cursor is visible on 5 of every 10 frames.
                if (GameControl.frameCounter % 10 / 5 == 0) {
                    DrawUtil.drawRegion(menuX, menuY, cursorSprite, 21 * Cursor.state, 0, 21, 18, g);
                }
            } else if (GameControl.isWide && !game.controls.isAuto()) {
                DrawUtil.drawRegion(menuX - 1, menuY + 1, minimapImage, minimapImage.getWidth() >> 1, 0,
                        minimapImage.getWidth() >> 1, minimapImage.getHeight(), g);
            }

            if (floatingAnimation != null && !floatingAnimation.isFinished()) {
                floatingAnimation.paint(animX + offsetX, animY + offsetY, animationImage, g);
            }
        }

        if (this.finished && game.dialogBox != null) {
            game.dialogBox.paint(g);
        }

        // Revive confirmation
        if (revivePrompt) {
            // The box is 3/4 of the screen width and centred. Shift binds looser than minus, so dx
            // = (width - canvasX) / 2; a 240 px screen gives a width of 180 at x 30.
            int canvasX = GameControl.screenWidth() - (GameControl.screenWidth() >> 2);
            int dx = GameControl.screenWidth() - canvasX >> 1;
            int boxHeight = 20 + (Layout.lineHeight << 1);
            int dy = GameControl.screenHeight() - boxHeight - 20;
            DrawUtil.drawStretched(dx, dy, canvasX, boxHeight, ImageAssets.panelFrame, 0, 0,
                    ImageAssets.panelFrame.getWidth(), ImageAssets.panelFrame.getHeight(), g);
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
            g.drawString("Ngay l\u1eadp t\u1ee9c h\u1ed3i sinh n\u00f3?", GameControl.screenWidth() >> 1, dy, 17);
            DrawUtil.drawOutlinedString("X\u00e1c \u0111\u1ecbnh", GameControl.screenWidth() >> 1,
                    dy + Layout.lineHeight, 90315, 16777215, 17, g);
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
            DrawUtil.drawStretched(dialogX, dialogY, dialogWidth, dialogHeight, ImageAssets.dialogFrame, 0, 0,
                    ImageAssets.dialogFrame.getWidth(), ImageAssets.dialogFrame.getHeight(), g);
            g.setColor(15925248);
            g.drawString(dialogTitle, dialogX + 10, dialogY + 6, 20);
            g.setColor(0);
            DrawUtil.drawWrapped(body, dialogX + 10, dialogY + 6 + Layout.lineHeight, dialogWidth - 20,
                    dialogLineHeight, g);
            g.setColor(1326079);
            g.drawString("X\u00e1c \u0111\u1ecbnh", dialogX + 10, dialogY + 10 + Layout.lineHeight + dialogLineHeight,
                    20);
            if (GameControl.touchScreen) {
                // popupAreas[0] is the dialog's confirm button.
                popupAreas[0][0] = dialogX + 10;
                popupAreas[0][1] = dialogY + 10 + Layout.lineHeight + dialogLineHeight;
                popupAreas[0][2] = Layout.font.stringWidth("X\u00e1c \u0111\u1ecbnh");
                popupAreas[0][3] = Layout.lineHeight;
            }
        }

        // Popup text
        if (dialogS != null) {
            // The margins are 1/16 of the width and 1/4 of the height, so 240x320 gives a 210x160
            // box at (15, 80).
            int pxDialog = GameControl.screenWidth() >> 4;
            int pwDialog = GameControl.screenWidth() - (pxDialog << 1);
            int pyDialog = GameControl.screenHeight() >> 2;
            int phDialog = GameControl.screenHeight() - (pyDialog << 1);
            DrawUtil.drawStretched(pxDialog, pyDialog, pwDialog, phDialog, ImageAssets.dialogFrame, 0, 0,
                    ImageAssets.dialogFrame.getWidth(), ImageAssets.dialogFrame.getHeight(), g);
            g.setColor(0);
            DrawUtil.drawWrapped(dialogS, pxDialog + 10, pyDialog + 6, pwDialog - 20, phDialog - 12, g);
        }

        // Drawn last so the overlay covers everything else.
        if (game.getState() == 30 && GameControl.showOverlay) {
            DrawUtil.drawOverlay(null, g);
        }
    }
}
