package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays a list of frames once: each draw shows the current frame and counts down its duration;
 * after the last frame the animation is finished and draws nothing until restart. Copies share
 * the frames of their template and keep their own position.
 */
public final class Animation {
    private Frame[] frames;
    private int current;
    private int ticks;
    private boolean finished;

    /**
     * An empty animation: one frame without parts, already finished.
     */
    public Animation() {
        this.frames = new Frame[] { new Frame() };
        this.finished = true;
    }

    Animation(Frame[] frames) {
        this.frames = frames;
        this.finished = false;
    }

    /**
     * A new player of the same frames, starting at the first frame.
     */
    public final Animation copy() {
        return new Animation(this.frames);
    }

    public final void restart() {
        this.current = 0;
        this.ticks = 0;
        this.finished = false;
    }

    /**
     * Rewinds the sprite of a new state or direction.
     */
    public final void refresh() {
        this.restart();
    }

    /**
     * Stays on the current frame and stops advancing.
     */
    public final void stop() {
        this.finished = true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final boolean isActive() {
        return !this.finished;
    }

    /**
     * The frames hold no images; the animation only stops.
     */
    public final void release() {
        this.finished = true;
    }

    public final int frameCount() {
        return this.frames.length;
    }

    /**
     * An index outside the frames gives a frame without parts.
     */
    public final Frame getFrame(int index) {
        if (index >= 0 && index < this.frames.length) {
            return this.frames[index];
        }
        return new Frame();
    }

    public final Frame getCurrentFrame() {
        return this.frames[this.current];
    }

    /**
     * Draws the current frame (nothing when g is null) and advances. Returns whether the
     * animation is finished.
     */
    public final boolean draw(int x, int y, Image[] images, Graphics g) {
        if (this.finished) {
            return true;
        }
        this.frames[this.current].draw(x, y, images, g);
        return this.advance();
    }

    public final boolean draw(int x, int y, Image image, Graphics g) {
        if (this.finished) {
            return true;
        }
        this.frames[this.current].draw(x, y, image, g);
        return this.advance();
    }

    /**
     * Draws the given frame without advancing; an index outside the frames draws nothing.
     */
    public final void drawFrame(int index, int x, int y, Image[] images, Graphics g) {
        if (index >= 0 && index < this.frames.length) {
            this.frames[index].draw(x, y, images, g);
        }
    }

    public final void drawFrame(int index, int x, int y, Image image, Graphics g) {
        if (index >= 0 && index < this.frames.length) {
            this.frames[index].draw(x, y, image, g);
        }
    }

    private boolean advance() {
        if (++this.ticks >= this.frames[this.current].getDuration()) {
            this.ticks = 0;
            if (this.current < this.frames.length - 1) {
                this.current++;
            } else {
                this.finished = true;
            }
        }
        return this.finished;
    }
}
