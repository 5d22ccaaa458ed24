package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of an Animation: a list of image parts drawn at offsets from the anchor point, a type
 * (2 loops a walk in SpriteMover, 5/6/7 start moving, stop moving and remove the owner), a layer
 * (1 = behind the body) and a duration in draw calls.
 */
public final class Frame {
    private byte type;
    private byte layer;
    private byte duration;
    // one row per part: {imageId, srcX, srcY, width, height, offsetX, offsetY}
    private short[][] parts;

    /**
     * A frame with no parts: draws nothing, lasts one draw call.
     */
    public Frame() {
        this((byte) 0, (byte) 0, (byte) 1, new short[0][]);
    }

    public Frame(byte type, byte layer, byte duration, short[][] parts) {
        this.type = type;
        this.layer = layer;
        this.duration = duration < 1 ? 1 : duration;
        this.parts = parts;
    }

    public final int getType() {
        return this.type;
    }

    public final int getLayer() {
        return this.layer;
    }

    public final int getDuration() {
        return this.duration;
    }

    /**
     * Image index of the first part, 0 for a frame without parts.
     */
    public final short getImageId() {
        if (this.parts.length > 0) {
            return this.parts[0][0];
        }
        return 0;
    }

    /**
     * Each part takes its image from images by id; an id outside the array or a null image is
     * skipped.
     */
    public final void draw(int x, int y, Image[] images, Graphics g) {
        if (g == null || images == null) {
            return;
        }
        for (int i = 0; i < this.parts.length; i++) {
            short[] part = this.parts[i];
            if (part[0] >= 0 && part[0] < images.length && images[part[0]] != null) {
                drawPart(part, images[part[0]], x, y, g);
            }
        }
    }

    /**
     * Every part is cut from the one image; the image ids are ignored.
     */
    public final void draw(int x, int y, Image image, Graphics g) {
        if (g == null || image == null) {
            return;
        }
        for (int i = 0; i < this.parts.length; i++) {
            drawPart(this.parts[i], image, x, y, g);
        }
    }

    // A width or height of 0 takes the whole image.
    private static void drawPart(short[] part, Image image, int x, int y, Graphics g) {
        int w = part[3] > 0 ? part[3] : image.getWidth();
        int h = part[4] > 0 ? part[4] : image.getHeight();
        Painter.drawRegion(x + part[5], y + part[6], image, part[1], part[2], w, h, g);
    }
}
