package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionController {
    private GameControl game = null;
    private static ActionSet[] spriteSets = null;
    private static boolean loaded = false;
    private long lastCheckTime;
    private boolean active = false;
    private int pendingDelay = 0;
    private long lastTick = 0L;
    public boolean finished = false;
    public short selectedId = -1;
    public MapObject2 activeSkill;
    private boolean locked = false;
    private short[][] grid = null;
    private short count = 0;
    private short actorCount = 0;
    public short crowdLimit = 20;
    private boolean active2 = false;
    private boolean[] blockFlags = null;
    private short offsetX;
    private short maxHp;
    private boolean autoAttack = false;
    public MapObject2 actor = null;
    private Image bannerImage;
    private Image bodyAnim;
    private Image deathAnim;
    private Image bannerImage2;
    private Image selectBackImage;
    private Image fallbackImage;
    private Image frameImageE;
    private Image badgeImage;
    private Vector enemies = null;
    private Vector pendingList = null;
    private Vector inviteList = null;
    private Vector messages = null;
    private Vector dropQueue = new Vector();
    private Vector byteQueue = new Vector();
    private boolean busy2 = false;
    public boolean removed = false;
    private int attackRange = 0;
    private int actionCount = 0;
    private Skill effect = null;
    public Animation leftPanel;
    public Animation rightPanel;
    private Animation baseAnim;
    private Animation bannerPanel;
    private Image shadowImage;
    private Image bagImage;
    private Image bagIcon;
    private Image auraImage;
    private Image selectFrontImage;
    public Image icon;
    public Skill[] skills;
    private Vector drops = new Vector();
    private Image[] effectImages;
    public Item2[][] tiles = null;
    private String bannerText;
    private byte bannerTimer;
    private byte bannerDuration;
    public byte level = 10;
    private int baseX;
    private int baseY;
    private short lastTargetId = -1;
    public long cooldown;
    private long copyCooldown;
    private short kind;
    public boolean visible = false;
    public byte[] pathData;
    public byte[] pathMask;
    public final byte[] directionCodes = {-1, -2, -3, -4, -5};
    private String[] missionStates = {"Một nhiệm vụ", "Chưa xong", "Với nhiệm vụ"};
    private byte digitWidth = 0;
    private int dialogY;
    public boolean attacking;
    public long battleTime = 0L;
    public long elapsed = 0L;
    private int mapId;
    private byte payloadCount;
    private byte payloadFlag;

    // Draws one map object; w and h are the screen offsets added to its position.
    private void drawActor(MapObject2 entity, short w, short h, Graphics g) {
        switch (entity.kind) {
            case 1:
                Monster monster = (Monster) entity;
                // g is set to null for the rest of this call, so every g != null guard below skips
                // its drawing. The sprite calls still run and advance their animations.
                if (monster.moving && monster.code != this.game.mainPlayer.code) {
                    g = null;
                }
                int x = monster.pixelX + w;
                int y = monster.pixelZ - 100;
                // vanishTicks -1 means no vanish. Otherwise y rises 24 × vanishTicks pixels and
                // the count grows each frame. For example, ticks 1, 2, 3 lift it 24, 48, 72. Once
                // y reaches the top (≤ 0), it stops and the actor leaves.
                if (monster.vanishTicks > -1) {
                    y -= 24 * monster.vanishTicks;
                    ++monster.vanishTicks;
                    if (y <= 0) {
                        monster.vanishTicks = -1;
                        // The main player's departure goes to the server as packet 10488 (mapId,
                        // payloadCount, payloadFlag), followed by phase 1. Other actors are only
                        // dropped from the map.
                        if (monster == this.game.mainPlayer) {
                            Packet pkt;
                            (pkt = PacketFactory.create(10488)).writeInt(this.mapId);
                            pkt.writeByte(this.payloadCount);
                            pkt.writeByte(this.payloadFlag);
                            this.game.session.send(pkt);
                            this.game.setPhase((byte) 1);
                            return;
                        }

                        this.game.gameMap.removeActorById(monster.code);
                        return;
                    }
                }

                if (monster.state == 3) {
                    if (monster.shadow.isFinished()) {
                        if (g != null) {
                            this.drawSelected(monster, x, y, g);
                        }

                        return;
                    }

                    monster.shadow.draw(x, y, this.selectFrontImage, g);
                    if (!monster.shadow.isFinished()) {
                        return;
                    }

                    if (monster == this.game.mainPlayer) {
                        // finished ensures the dialog and the switch to phase 30 happen once, even
                        // though this branch is reached on every later frame.
                        if (this.finished) {
                            return;
                        }

                        if (this.game.dialog == null) {
                            this.game.dialog = new Dialog();
                        }

                        this.finished = true;
                        if (this.game.getPhase() == 30) {
                            return;
                        }

                        this.game.setPhase((byte) 30);
                        return;
                    }

                    this.game.gameMap.removeActorById(monster.code);
                    // The entry must be removed before its code is negated, because removal looks
                    // it up by the current code. It is then re-added under the negative code.
                    // drawNameTag compares with Math.abs, and reset removes the main player's
                    // negative code, because of this.
                    monster.code = (short) (-monster.code);
                    this.game.gameMap.addActorEntry(monster);
                    return;
                }

                if (monster.state == 4) {
                    if (g != null) {
                        this.drawSelected(monster, x, y, g);
                    }

                    return;
                }

                monster.tickMove();
                monster.tickAnim();
                if (monster.sprite == null) {
                    return;
                }

                // The main player with ghost sprites is drawn from frameImageE alone. Worn layers,
                // name and overlays are skipped.
                if (monster == this.game.mainPlayer && monster.ghostSprites != null) {
                    if (monster.sprite.draw(x, y, this.frameImageE, g) && this.autoAttack) {
                        this.settleActor(monster);
                    }

                    clearFinishedAnim(monster);
                    return;
                }

                if (monster == this.actor) {
                    // frameTick % 6 / 2 runs 0,0,1,1,2,2, cycling three ring frames, each shown
                    // for two ticks.
                    int ring = GameControl.frameTick % 6 / 2;
                    boolean plain = !monster.isHidden() && !checkSkillTarget(this.game.mainPlayer.team, monster.team) && !monster.marked;
                    // The ring graphic's source x is offset by 190 for a plain actor and by 95
                    // otherwise. Plain means visible, not a skill target of the main player's
                    // team, and not marked.
                    Painter.drawRegion(x - (Layout.ringRects[ring][2] >> 1), y - (Layout.ringRects[ring][3] >> 1), this.selectBackImage, (plain ? 190 : 95) + Layout.ringRects[ring][0], Layout.ringRects[ring][1], Layout.ringRects[ring][2], Layout.ringRects[ring][3], g);
                }

                Aura aura;
                // Any failure reading the aura is treated as no aura, so the overlay layers are
                // skipped.
                try {
                    aura = monster.overlaySprite == null ? null : monster.overlaySprite.getAura();
                } catch (Exception ex) {
                    aura = null;
                }

                // While waitTicks runs, the actor slides by its velocity each frame. It is drawn
                // in the fixed frame 0 of every layer, and y comes from pixelY + h instead of
                // pixelZ.
                if (monster.waitTicks > 0) {
                    monster.pixelX += monster.velocityX;
                    monster.pixelY += monster.velocityY;
                    x = monster.pixelX + w;
                    y = monster.pixelY + h;
                    // Aura layer 1 goes under the body; any other layer goes over all worn layers.
                    if (aura != null && aura.getLayer() == 1) {
                        monster.overlaySprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    monster.sprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    if (monster.robeSprite != null) {
                        monster.robeSprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    if (monster.hatSprite != null) {
                        monster.hatSprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    if (monster.backSprite != null) {
                        monster.backSprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    if (aura != null && aura.getLayer() != 1) {
                        monster.overlaySprite.drawFrame(0, x, y, ImageCache.cachedImages, g);
                    }

                    --monster.waitTicks;
                    if (monster.waitTicks == 0) {
                        // On the last tick, the actor snaps to its cell: 16 × row + 8 and 16 ×
                        // column + 16. For example, row 3 and column 2 give (56, 48).
                        monster.pixelX = (short) (16 * monster.row + 8);
                        monster.pixelY = (short) (16 * monster.column + 8 + 8);
                        this.sendPlayerInfo();
                        this.clearMoves();
                        // A SpriteMover is queued unless the session state is 1019.
                        if (this.game.session.getState() != 1019) {
                            this.drops.addElement(new SpriteMover(monster.pixelX, monster.pixelY, this.findSlot(24), null, monster));
                        }
                    }
                } else if (!monster.isHidden() && (!monster.isDead() || monster.raceCode != 0)) {
                    if (aura != null && aura.getLayer() == 1) {
                        monster.overlaySprite.draw(x, y, ImageCache.cachedImages, g);
                        if (monster.state == 2 && monster.weaponSprite != null) {
                            monster.weaponSprite.draw(x, y, ImageCache.cachedImages, g);
                        }
                    }

                    // The aura sprite's depth follows frame: frame 0 under the body, frames 2 and
                    // 3 after the back layer, frame 1 on top.
                    if (monster.frame == 0 && monster.auraSprite != null) {
                        monster.auraSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    // A completed body animation settles other actors always, but the main player
                    // only while autoAttack is on.
                    if (monster.sprite.draw(x, y, ImageCache.cachedImages, g) && (monster.code != this.game.mainPlayer.code || this.autoAttack)) {
                        this.settleActor(monster);
                    }

                    if (monster.robeSprite != null) {
                        monster.robeSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if (monster.hatSprite != null) {
                        monster.hatSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if (monster.backSprite != null) {
                        monster.backSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if ((monster.frame == 2 || monster.frame == 3) && monster.auraSprite != null) {
                        monster.auraSprite.draw(x, y, ImageCache.cachedImages, g);
                    }

                    if (aura != null && aura.getLayer() != 1) {
                        monster.overlaySprite.draw(x, y, ImageCache.cachedImages, g);
                        if (monster.state == 2 && monster.weaponSprite != null) {
                            monster.weaponSprite.draw(x, y, ImageCache.cachedImages, g);
                        }
                    }

                    if (monster.frame == 1 && monster.auraSprite != null) {
                        monster.auraSprite.draw(x, y, ImageCache.cachedImages, g);
                    }
                } else {
                    if (monster.sprite.draw(x, y, ImageCache.cachedImages, (Graphics) null) && (monster.code != this.game.mainPlayer.code || this.autoAttack)) {
                        this.settleActor(monster);
                    }

                    if (monster.backSprite != null) {
                        monster.backSprite.draw(x, y, ImageCache.cachedImages, g);
                    }
                }

                monster.topSprite.draw(x, y, this.effectImages[28], g);
                if (monster.code == this.game.mainPlayer.code) {
                    this.baseX = x;
                    // Anchor above the main player's head. frameTick % 4 / 2 << 1 adds 0,0,2,2, a
                    // two-pixel bob.
                    this.baseY = y - monster.size - Layout.spriteRects[this.level][3] - 6 + (GameControl.frameTick % 4 / 2 << 1);
                } else if (g != null) {
                    // Name color follows team. When the main player is on team 3, team 2 uses
                    // colors[3]; otherwise teams 1 and 2 share 176. Other team values keep the
                    // current color.
                    if (this.game.mainPlayer.team == 3) {
                        switch (monster.team) {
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
                        switch (monster.team) {
                            case 1:
                            case 2:
                                g.setColor(176);
                                break;
                            case 3:
                                g.setColor(16711680);
                        }
                    }

                    // Targeted actors have their tag raised 15 px.
                    int i = monster.isTarget ? 15 : 0;
                    if (monster == this.actor) {
                        this.drawNameTag(monster, x, y - monster.size - 26 - i, g);
                        this.drawHpBar(x - 18, y - monster.size - 28 + Layout.lineGap - i, monster.offsetX, monster.maxHp, monster.displayValue, g, 15930880, 0);
                    } else if (this.game.session.settings.flags[0]) {
                        this.drawNameTag(monster, x, y - monster.size - 20 - i, g);
                    }
                }

                // While hitTicks counts down, the hit effect and bottom sprite are suppressed.
                // They are drawn again only at 0.
                if (monster.hitTicks == 0) {
                    monster.hitEffect.draw(x, y, this.shadowImage, g);
                    monster.bottomSprite.draw(x, y, this.shadowImage, g);
                } else {
                    --monster.hitTicks;
                }

                this.drawOverlays(monster, x, y, g);
                clearFinishedAnim(monster);
                return;
            case 2:
                Npc npc = (Npc) entity;
                x = npc.pixelX + w;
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

                        this.game.gameMap.removeActorById(npc.code);
                        return;
                    }
                } else {
                    if (npc.sprite != null && npc.sprite.isFinished()) {
                        npc.sprite.restart();
                    }

                    if (npc == this.actor) {
                        int ring = GameControl.frameTick % 6 / 2;
                        Painter.drawRegion(x - (Layout.ringRects[ring][2] >> 1), y - (Layout.ringRects[ring][3] >> 1), this.selectBackImage, Layout.ringRects[ring][0], Layout.ringRects[ring][1], Layout.ringRects[ring][2], Layout.ringRects[ring][3], g);
                    }

                    if (npc.sprite != null && npc.image != null) {
                        npc.sprite.draw(x, y, npc.image, g);
                    } else if (g != null) {
                        // The fallback image is centered horizontally with its bottom at y; 20 is
                        // TOP|LEFT.
                        g.drawImage(this.fallbackImage, x - (this.fallbackImage.getWidth() >> 1), y - this.fallbackImage.getHeight(), 20);
                    }

                    if (g != null) {
                        if (npc.name == null) {
                            Painter.drawText("??", x, y - npc.size, 255, 16777215, 17, g);
                        } else if (!npc.name.equals("Cửa")) {
                            Painter.drawText(npc.name, x, y - npc.size, 255, 16777215, 17, g);
                        }
                    }

                    // A negative missionKind means no badge. Badge cells are 10 px wide, indexed
                    // by missionKind.
                    if (npc.missionKind < 0) {
                        return;
                    }

                    // This branch takes every missionKind of 3 or more. So the text below only
                    // indexes missionStates, which has three entries, with 0 to 2.
                    if (this.game.mainPlayer.displayValue >= 10 || npc.missionKind >= 3) {
                        Painter.drawRegion(x - 5, y - npc.size - 2 - this.badgeImage.getHeight(), this.badgeImage, npc.missionKind * 10, 0, 10, this.badgeImage.getHeight(), g);
                        return;
                    }

                    // Centers the badge plus its text around x.
                    int markX = x - (Layout.digitSpan * 3 + 10 >> 1);
                    Painter.drawRegion(markX, y - npc.size - 2 - this.badgeImage.getHeight(), this.badgeImage, npc.missionKind * 10, 0, 10, this.badgeImage.getHeight(), g);
                    if (g != null) {
                        Painter.drawText(this.missionStates[npc.missionKind], markX + 12, y - npc.size - this.badgeImage.getHeight(), 9115904, 16775936, 20, g);
                    }
                }

                return;
            case 3:
                Creature creature = (Creature) entity;
                x = creature.pixelX + w;
                y = creature.pixelZ - 100;
                // State 4 shows the shadow until it ends. After that come the bag icon, loaded on
                // first use, and a looping death sprite while deathState is active.
                if (creature.state == 4) {
                    if (creature.shadow.isFinished()) {
                        if (g != null) {
                            if (this.bagIcon == null) {
                                this.bagIcon = ImageCache.loadImage("/image/bag.png");
                            }

                            g.drawImage(this.bagIcon, x, y - this.bagIcon.getHeight(), 17);
                        }

                        if (creature.deathState == null || !creature.deathState.active) {
                            return;
                        }

                        if (creature.deathState.sprite.isFinished()) {
                            creature.deathState.sprite.restart();
                        }

                        creature.deathState.sprite.draw(x, y, this.auraImage, g);
                    } else {
                        creature.shadow.draw(x, y, this.bagImage, g);
                    }

                    return;
                }

                // State 3 is removed once its shadow finishes.
                if (creature.state == 3) {
                    creature.shadow.draw(x, y, this.bagImage, g);
                    if (creature.shadow.isFinished()) {
                        this.game.gameMap.removeActorById(creature.code);
                    }

                    return;
                }

                if (creature.sprites == null) {
                    System.out.println("-----怪物绘图数据有误-----");
                } else {
                    creature.sprite = creature.sprites[creature.state][creature.frame];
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
                        Painter.drawRegion(x - (Layout.ringRects[ring][2] >> 1), y - (Layout.ringRects[ring][3] >> 1), this.selectBackImage, 95 + Layout.ringRects[ring][0], Layout.ringRects[ring][1], Layout.ringRects[ring][2], Layout.ringRects[ring][3], g);
                        if (creature.tier == 0) {
                            g.setColor(1807600);
                        } else if (creature.tier == 1) {
                            g.setColor(15931136);
                        } else {
                            g.setColor(6881516);
                        }

                        g.drawString(creature.name, x, y - creature.size - 12, 17);
                        if (creature.tier != 2) {
                            // Large HP pools are shown as two or three stacked bars.
                            if (creature.maxHp < 6000) {
                                this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.offsetX, creature.maxHp, creature.displayValue, g, Layout.colors[5], 0);
                            } else if (creature.maxHp >= 6000 && creature.maxHp < 10000) {
                                // Two stacked bars. For example, maxHp 8000 gives part 4000.
                                // offsetX 5000 draws 1000/4000 in colors[3] over a colors[5]
                                // background; at 4000 or below, only the lower bar is drawn.
                                int part = creature.maxHp >> 1;
                                if (creature.offsetX > part) {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.offsetX - part, part, creature.displayValue, g, Layout.colors[3], Layout.colors[5]);
                                } else {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.offsetX, part, creature.displayValue, g, Layout.colors[5], 0);
                                }
                            } else {
                                int part = creature.maxHp / 3;
                                int shown;
                                // shown is HP within the current third. A remainder under 3 is
                                // treated as a full bar, so an exact multiple does not show empty.
                                // For example, maxHp 12000 gives part 4000; offsetX 8000 falls in
                                // the middle bar with shown 0, so a full 4000 is shown. offsetX
                                // 9000 uses the top bar with shown 1000.
                                if ((shown = creature.offsetX % part) < 3) {
                                    shown = part;
                                }

                                if (creature.offsetX > part << 1) {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, shown, part, creature.displayValue, g, Layout.colors[1], Layout.colors[3]);
                                } else if (creature.offsetX > part) {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, shown, part, creature.displayValue, g, Layout.colors[3], Layout.colors[5]);
                                } else {
                                    this.drawHpBar(x - 18, y - creature.size - 12 + Layout.lineGap, creature.offsetX, part, creature.displayValue, g, Layout.colors[5], 0);
                                }
                            }
                        }
                    }

                    boolean frameDone = creature.sprite.draw(x, y, this.game.gameMap.tileImages, g);
                    if (frameDone) {
                        this.settleActor(creature);
                    }

                    if (creature.tier == 2) {
                        if (creature.spawnEffect == null) {
                            creature.spawnEffect = this.baseAnim.copy();
                        }

                        creature.spawnEffect.draw(x, y, this.auraImage, g);
                    }

                    if (creature.hitTicks == 0) {
                        creature.hitEffect.draw(x, y, this.shadowImage, g);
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
        // Computed once: icon01 holds 11 equal cells, and digits 0 to 9 are read from cells 0 to
        // 9.
        if (this.digitWidth == 0) {
            this.digitWidth = (byte) (ImageCache.icon01.getWidth() / 11);
        }

        y -= 3;
        // value is drawn right-aligned to the left of the bar, one to three digits.
        if (value > 99) {
            Painter.drawRegion(x - 3 * this.digitWidth - 2, y - 3, ImageCache.icon01, this.digitWidth * (value / 100), 0, this.digitWidth, ImageCache.icon01.getHeight(), g);
        }

        if (value > 9) {
            Painter.drawRegion(x - 2 * this.digitWidth - 2, y - 3, ImageCache.icon01, this.digitWidth * (value / 10 % 10), 0, this.digitWidth, ImageCache.icon01.getHeight(), g);
        }

        Painter.drawRegion(x - this.digitWidth - 2, y - 3, ImageCache.icon01, this.digitWidth * (value % 10), 0, this.digitWidth, ImageCache.icon01.getHeight(), g);
        y += 3;
        // max must be positive. cur above max is clamped to the full 38 px. For example, cur 1000
        // and max 4000 give 9 px. The 40 × 5 background frames the 38 × 3 fill.
        int barWidth = Math.min(38, cur * 38 / max);
        g.setColor(backColor);
        g.fillRect(x - 1, y - 3, 40, 5);
        g.setColor(fillColor);
        g.fillRect(x, y - 2, barWidth, 3);
    }

    private void drawOverlays(MapObject2 entity, int x, int y, Graphics g) {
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

    private void drawNameTag(Monster monster, int x, int y, Graphics g) {
        g.drawString(monster.name, x, y, 17);
        int index;
        if (monster.visible) {
            // Star cell 8 marks the last target and cell 7 any other visible actor.
            index = this.lastTargetId == monster.code ? 8 : 7;
            Painter.drawRegion(x + (Layout.font.stringWidth(monster.name) >> 1) + 2, y - 4, ImageCache.littleStar, Layout.spriteRects[index][0], Layout.spriteRects[index][1], Layout.spriteRects[index][2], Layout.spriteRects[index][3], g);
        }

        // Math.abs also excludes the main player's negated entry.
        if (monster.autoAttack && Math.abs(monster.code) != this.game.mainPlayer.code) {
            Painter.drawRegion(x - (Layout.font.stringWidth(monster.name) >> 1) - Layout.spriteRects[11][2], y, ImageCache.littleStar, Layout.spriteRects[11][0], Layout.spriteRects[11][1], Layout.spriteRects[11][2], Layout.spriteRects[11][3], g);
        }
    }

    /**
     * entity.sprite must be non-null. Only states 1 and 2 return to 0.
     */
    private static void clearFinishedAnim(MapObject2 entity) {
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
    private void drawSelected(Monster monster, int x, int y, Graphics g) {
        if (monster == this.actor) {
            int index = GameControl.frameTick % 6 / 2;
            Painter.drawRegion(x - (Layout.ringRects[index][2] >> 1), y - (Layout.ringRects[index][3] >> 1) - 5, this.selectBackImage, 95 + Layout.ringRects[index][0], Layout.ringRects[index][1], Layout.ringRects[index][2], Layout.ringRects[index][3], g);
            g.setColor(16711680);
            this.drawNameTag(monster, x, y - this.icon.getHeight() - Layout.lineGap, g);
        }

        g.drawImage(this.icon, x, y - this.icon.getHeight(), 17);
    }

    public final void setMessage(String message) {
        this.bannerText = message;
        // Restarts the banner: timer from 0, lasting 14.
        this.bannerTimer = 0;
        this.bannerDuration = 14;
    }

    public final void loadGhostImages() {
        // Rows are idle, moving, and a second idle row, four slots each. Rows 0 and 2 are built
        // from the one idle animation loaded into slot [0][0].
        this.game.mainPlayer.ghostSprites = new Animation[3][4];

        int i;
        for (i = 0; i < 4; ++i) {
            if (i == 0) {
                this.game.mainPlayer.ghostSprites[0][0] = this.game.actionSet.loadAnimation(new StringBuffer("/action/ghost").append(this.game.mainPlayer.raceCode).append(".d").toString());
            } else {
                this.game.mainPlayer.ghostSprites[0][i] = this.game.mainPlayer.ghostSprites[0][0].copy();
            }
        }

        for (i = 0; i < 4; ++i) {
            if (i == 0) {
                this.game.mainPlayer.ghostSprites[1][0] = this.game.actionSet.loadAnimation(new StringBuffer("/action/ghost").append(this.game.mainPlayer.raceCode).append("_movind.d").toString());
            } else {
                this.game.mainPlayer.ghostSprites[1][i] = this.game.mainPlayer.ghostSprites[1][0].copy();
            }
        }

        for (i = 0; i < 4; ++i) {
            this.game.mainPlayer.ghostSprites[2][i] = this.game.mainPlayer.ghostSprites[0][0].copy();
        }

        // frameImageE pairs with ghostSprites. reset clears both together.
        this.frameImageE = ImageCache.loadImage(new StringBuffer("/image/ghost").append(this.game.mainPlayer.raceCode).append(".png").toString());
    }

    private void reset() {
        this.removed = false;
        // Drops the main player's entry that was re-added under its negated code.
        this.game.gameMap.removeActorById((short) (-this.game.mainPlayer.code));
        this.count = 0;
        this.actorCount = 0;
        this.actor = null;
        this.busy2 = false;
        this.cancelAction();
        this.activeSkill = null;
        this.finished = false;
        this.selectedId = -1;
        this.locked = false;
        this.game.dialog = null;
        this.game.mainPlayer.ghostSprites = null;
        this.frameImageE = null;
    }
}
