package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An NPC (kind 2), also the banner of a duel. appearanceId picks /npc/<n>.png, templateId the
 * NPC type, missionKind the quest mark (-1 none). A banner is removed after untilTime.
 */
public class Npc extends Actor {
    public byte appearanceId;
    public short templateId;
    public byte missionKind = -1;
    public Image image;
    public Animation animation;
    public long untilTime;
    public boolean spriteRequested;
    public byte layer;

    public Npc() {
        this.kind = 2;
    }

    /**
     * Makes a banner: its sprite is the animation, played once (state 3) and then held on its
     * last frame until untilTime.
     */
    public final void initBanner() {
        this.sprite = this.animation;
        if (this.sprite != null) {
            this.sprite.restart();
        }
        this.refreshSprite();
        this.state = 3;
    }
}
