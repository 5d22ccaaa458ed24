/*
 * Plays an Animation in one of two ways. The first constructor makes a travelling effect: it
 * splits the path into roughly 20-pixel steps, and each draw call moves one step while the walk
 * animation plays, then plays the done animation at the target. The second constructor makes a
 * stationary effect tied to an Actor. There, frame types 5, 6 and 7 of the playing animation
 * switch the owner's moving flag or remove the owner from the map. draw returns true once the
 * relevant animation has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class SpriteMover {
    private Animation sprite;
    private Animation finalSprite = null;
    /**
     * Number of draw calls left before arrival. Each draw call advances one step.
     */
    private byte stepsLeft = 0;
    /**
     * Per-step offsets come from integer division, so the stepped position can stop short of the
     * target. The done animation is drawn at the target itself, so that drift does not shift it.
     */
    private byte stepX;
    private byte stepY;
    private short posX;
    private short posY;
    private short targetX;
    private short targetY;
    private boolean stepping;
    private Actor owner;

    public SpriteMover(short posX, short posY, short targetX, short targetY, Animation walk, Animation done) {
        this.sprite = walk.copy();
        this.finalSprite = done.copy();
        this.posX = posX;
        this.posY = posY;
        this.targetX = targetX;
        this.targetY = targetY;
        int distance = Painter.sqrt((targetX - this.posX) * (targetX - this.posX) + (targetY - this.posY) * (targetY - this.posY));
        // one step per 20 pixels, rounded to the nearest step
        this.stepsLeft = (byte)(distance / 20);
        if (distance % 20 > 10) {
            ++this.stepsLeft;
        }
        if (this.stepsLeft != 0) {
            this.stepX = (byte)((targetX - this.posX) / this.stepsLeft);
            this.stepY = (byte)((targetY - this.posY) / this.stepsLeft);
        }
        this.stepping = true;
    }

    public SpriteMover(short x, short y, Animation anim, Animation finalAnim, Actor owner) {
        this.sprite = anim.copy();
        if (finalAnim != null) {
            this.finalSprite = finalAnim.copy();
        }
        this.posX = x;
        this.posY = y;
        this.stepping = false;
        this.owner = owner;
    }

    public final boolean draw(short offsetX, short offsetY, Image[] images, Graphics graphics) {
        if (this.stepping) {
            if (this.stepsLeft > 0) {
                if (!this.sprite.isFinished()) {
                    this.sprite.draw(this.posX + offsetX, this.posY + offsetY, images, graphics);
                    // A last frame of type 2 restarts the walk so it loops while steps remain.
                    // Otherwise the last frame is held.
                    if (this.sprite.isFinished() && this.sprite.getFrame(this.sprite.frameCount() - 1).getType() == 2) {
                        this.sprite.restart();
                    }
                } else {
                    this.sprite.drawFrame(this.sprite.frameCount() - 1, this.posX + offsetX, this.posY + offsetY, images, graphics);
                }
                this.posX = (short)(this.posX + this.stepX);
                this.posY = (short)(this.posY + this.stepY);
                --this.stepsLeft;
            } else {
                this.finalSprite.draw(this.targetX + offsetX, this.targetY + offsetY, images, graphics);
            }
            // While travelling, only the done animation decides completion, including during the
            // steps.
            return this.finalSprite.isFinished();
        }
        // Stationary mode. The frame-type checks run on every draw while such a frame is current.
        if (!this.sprite.isFinished()) {
            // frame types 5, 6 and 7 trigger events on the owner
            if (this.sprite.getCurrentFrame().getType() == 5) {
                this.owner.moving = true;
            }
            if (this.sprite.getCurrentFrame().getType() == 6) {
                this.owner.moving = false;
            }
            if (this.sprite.getCurrentFrame().getType() == 7) {
                GameControl control = GameControl.getInstance();
                // Only the local player's owner sends the packet. The owner is then removed from the
                // map by its code.
                if (this.owner == control.player) {
                    control.client.send(PacketFactory.create(11029));
                }
                control.map.removeActorById(this.owner.code);
            }
            this.sprite.draw(this.posX + offsetX, this.posY + offsetY, images, graphics);
        } else {
            this.finalSprite.draw(this.posX + offsetX, this.posY + offsetY, images, graphics);
        }
        // When no final animation was given, the end of the main animation decides the result.
        if (this.finalSprite != null) {
            return this.finalSprite.isFinished();
        }
        return this.sprite.isFinished();
    }
}
