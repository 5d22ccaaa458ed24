package unnamed;

import cn.jalbevik.spacetime.control.GameControl;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared drawing helpers. Every helper leaves the clip of the Graphics as it found it; helpers that
 * draw in their own colours also give back the caller's colour.
 */
public final class Painter {
    // colours of the text markup: 'Я' and a digit start a colour, 'Ψ' ends it
    private static final int[] TEXT_COLORS = { 0x000000, 0xFFFFFF, 0x00A000, 0x0066FF, 0xA000A0, 0xFF8000,
            0xFF0000, 0xFFFF00, 0x808080, 0x0000C0 };
    private static final char COLOR_START = '\u042f';
    private static final char COLOR_END = '\u03a8';
    private static final char FACE = '\u03bc';
    private static final String WAITING_TEXT = "\u0110ang t\u1ea3i...";

    /**
     * Draws the w x h region at (sx, sy) of img with its top-left corner at (x, y). A null image
     * draws nothing.
     */
    public static void drawRegion(int x, int y, Image img, int sx, int sy, int w, int h, Graphics g) {
        if (img == null || g == null || w <= 0 || h <= 0) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Fills the w x h box at (x, y) by repeating the sw x sh region at (sx, sy) of img.
     */
    public static void drawFrame(int x, int y, int w, int h, Image img, int sx, int sy, int sw, int sh, Graphics g) {
        if (img == null || sw <= 0 || sh <= 0) {
            return;
        }
        for (int ty = y; ty < y + h; ty += sh) {
            int th = Math.min(sh, y + h - ty);
            for (int tx = x; tx < x + w; tx += sw) {
                drawRegion(tx, ty, img, sx, sy, Math.min(sw, x + w - tx), th, g);
            }
        }
    }

    /**
     * Labels of the left and right soft keys in the bottom corners; null leaves a corner empty.
     */
    public static void drawSoftKeys(String left, String right, Graphics g) {
        int bottom = GameControl.screenHeight() - 2;
        if (left != null) {
            drawOutlinedString(left, 2, bottom, 0xFFFFFF, 0x000000, Graphics.BOTTOM | Graphics.LEFT, g);
        }
        if (right != null) {
            drawOutlinedString(right, GameControl.screenWidth() - 2, bottom, 0xFFFFFF, 0x000000,
                    Graphics.BOTTOM | Graphics.RIGHT, g);
        }
    }

    /**
     * Title bar (ImageCache.titleBlank repeated, as high as that image) from x to the same margin
     * on the right, with the text centred in it.
     */
    public static void drawTitle(String text, int x, int y, Graphics g) {
        Image bar = ImageCache.titleBlank;
        int w = GameControl.screenWidth() - (x << 1);
        int h = bar != null ? bar.getHeight() : Layout.lineHeight;
        if (bar != null) {
            drawFrame(x, y, w, h, bar, 0, 0, bar.getWidth(), h, g);
        }
        if (text != null) {
            drawOutlinedString(text, x + (w >> 1), y + ((h - Layout.font.getHeight()) >> 1), 0xFFFFFF, 0x000000,
                    Graphics.TOP | Graphics.HCENTER, g);
        }
    }

    public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Row pointer (ImageCache.arrow) with its top-left corner at (x, y).
     */
    public static void drawCursor(int x, int y, Graphics g) {
        if (ImageCache.arrow != null) {
            g.drawImage(ImageCache.arrow, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Filled bar under the selected row.
     */
    public static void drawHighlight(int x, int y, int w, int h, Graphics g) {
        int color = g.getColor();
        g.setColor(0x3366CC);
        g.fillRect(x, y, w, h);
        g.setColor(color);
    }

    /**
     * Two-pixel frame around the selected cell.
     */
    public static void drawSelectionFrame(int x, int y, int w, int h, Graphics g) {
        int color = g.getColor();
        g.setColor(0xFFCC00);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(color);
    }

    /**
     * Frame of an empty slot.
     */
    public static void drawSlotFrame(int x, int y, int w, int h, Graphics g) {
        int color = g.getColor();
        g.setColor(0x808080);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(color);
    }

    /**
     * Key icon of ImageCache.buttonIcons in the bottom bar; anchor is horizontal (LEFT, HCENTER or
     * RIGHT) and may carry TOP.
     */
    public static void drawBottomButton(int x, int frame, int anchor, Graphics g) {
        if (ImageCache.buttonIcons == null) {
            return;
        }
        drawIcon(x, GameControl.screenHeight() - ImageCache.buttonIcons.getHeight() - 3, frame,
                anchor, g);
    }

    /**
     * Icon frame of ImageCache.buttonIcons (frames Layout.buttonWidth wide) anchored at (x, y).
     */
    public static void drawIcon(int x, int y, int frame, int anchor, Graphics g) {
        Image strip = ImageCache.buttonIcons;
        if (strip == null) {
            return;
        }
        int w = Layout.buttonWidth;
        int h = strip.getHeight();
        drawRegion(anchorX(x, w, anchor), anchorY(y, h, anchor), strip, frame * w, 0, w, h, g);
    }

    /**
     * Digits of value from a strip of digits digitW wide (0 to 9 from the left), one pixel apart.
     * Returns the number of digits drawn.
     */
    public static int drawNumber(int value, int x, int y, Image digits, int digitW, Graphics g, int anchor) {
        String text = String.valueOf(value < 0 ? -value : value);
        int count = text.length();
        if (digits == null) {
            return count;
        }
        if (digitW <= 0) {
            digitW = digits.getWidth() / 10;
        }
        int h = digits.getHeight();
        int left = anchorX(x, count * (digitW + 1) - 1, anchor);
        int top = anchorY(y, h, anchor);
        for (int i = 0; i < count; i++) {
            drawRegion(left + i * (digitW + 1), top, digits, (text.charAt(i) - '0') * digitW, 0, digitW, h, g);
        }
        return count;
    }

    /**
     * Vertical scroll bar: a track of w x h with a thumb at pos of total (0 to total - 1).
     */
    public static void drawScrollBar(int x, int y, int w, int h, int pos, int total, Graphics g) {
        int color = g.getColor();
        g.setColor(0x404040);
        g.fillRect(x, y, w, h);
        g.setColor(0xC0C0C0);
        g.drawRect(x, y, w - 1, h - 1);
        if (total > 0) {
            int thumbH = Math.max(4, h / total);
            int thumbY = y;
            if (total > 1) {
                int clamped = pos < 0 ? 0 : (pos >= total ? total - 1 : pos);
                thumbY = y + (h - thumbH) * clamped / (total - 1);
            }
            g.setColor(0xFFFFFF);
            g.fillRect(x + 1, thumbY, w - 2, thumbH);
        }
        g.setColor(color);
    }

    /**
     * Breaks text into lines no wider than width: at '\n', else at the last space that fits,
     * else between characters. Null gives no lines.
     */
    public static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        if (text != null) {
            int start = 0;
            int length = text.length();
            while (start <= length) {
                int newline = text.indexOf('\n', start);
                int end = newline < 0 ? length : newline;
                wrapLine(text.substring(start, end), width, font, lines);
                if (newline < 0) {
                    break;
                }
                start = newline + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapLine(String line, int width, Font font, Vector lines) {
        if (font.stringWidth(line) <= width) {
            lines.addElement(line);
            return;
        }
        int start = 0;
        while (start < line.length()) {
            int end = start;
            int lastSpace = -1;
            int w = 0;
            while (end < line.length()) {
                int cw = font.charWidth(line.charAt(end));
                if (w + cw > width && end > start) {
                    break;
                }
                if (line.charAt(end) == ' ') {
                    lastSpace = end;
                }
                w += cw;
                end++;
            }
            if (end < line.length() && lastSpace > start) {
                end = lastSpace;
            }
            lines.addElement(line.substring(start, end));
            start = end;
            // the next line does not begin with the space it was broken at
            while (start < line.length() && line.charAt(start) == ' ') {
                start++;
            }
        }
    }

    /**
     * Text wrapped to w, one line per Layout.lineHeight from y, in the current colour and its
     * markup (drawColorText); lines that would start at or below y + h are left out.
     */
    public static void drawWrappedText(String text, int x, int y, int w, int h, Graphics g) {
        String[] lines = wrapText(text, w, Layout.font);
        for (int i = 0; i < lines.length && i * Layout.lineHeight < h; i++) {
            drawColorText(lines[i], x, y + i * Layout.lineHeight, g.getColor(), g);
        }
    }

    /**
     * Busy box in the middle of the screen with the loading picture and the text in the current
     * colour; null shows the default text.
     */
    public static void drawWaiting(String text, Graphics g) {
        if (text == null) {
            text = WAITING_TEXT;
        }
        int color = g.getColor();
        int w = Math.min(GameControl.screenWidth() - 8, Math.max(80, Layout.font.stringWidth(text) + 20));
        String[] lines = wrapText(text, w - 12, Layout.font);
        Image picture = ImageCache.loading;
        int pictureH = picture == null ? 0 : picture.getHeight() + 4;
        int h = lines.length * Layout.lineHeight + pictureH + 12;
        int x = (GameControl.screenWidth() - w) >> 1;
        int y = (GameControl.screenHeight() - h) >> 1;
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        int top = y + 6;
        if (picture != null) {
            // a strip of square frames is played one frame per tick
            int side = picture.getHeight();
            int frames = Math.max(1, picture.getWidth() / Math.max(1, side));
            int frameW = frames > 1 ? side : picture.getWidth();
            drawRegion((GameControl.screenWidth() - frameW) >> 1, top, picture,
                    (GameControl.frameTick % frames) * frameW, 0, frameW, side, g);
            top += pictureH;
        }
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], GameControl.screenWidth() >> 1, top + i * Layout.lineHeight,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * text in color with a one-pixel outline in the outline colour.
     */
    public static void drawOutlinedString(String text, int x, int y, int color, int outline, int anchor, Graphics g) {
        if (text == null || g == null) {
            return;
        }
        int old = g.getColor();
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setColor(old);
    }

    /**
     * One line from (x, y) in color, following the markup: 'Я' and a digit switch to a colour of
     * the markup palette, 'Ψ' goes back to color, 'μ' and two digits draw that face image.
     */
    public static void drawColorText(String text, int x, int y, int color, Graphics g) {
        if (text == null) {
            return;
        }
        int old = g.getColor();
        g.setColor(color);
        StringBuffer run = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == COLOR_START && i + 1 < text.length() && isDigit(text.charAt(i + 1))) {
                x = flush(run, x, y, g);
                g.setColor(TEXT_COLORS[text.charAt(i + 1) - '0']);
                i++;
            } else if (c == COLOR_END) {
                x = flush(run, x, y, g);
                g.setColor(color);
            } else if (c == FACE && i + 2 < text.length() && isDigit(text.charAt(i + 1)) && isDigit(text.charAt(i + 2))) {
                x = flush(run, x, y, g);
                Image face = ImageCache.faceImages == null ? null
                        : ImageCache.getFaceImage((text.charAt(i + 1) - '0') * 10 + (text.charAt(i + 2) - '0'));
                if (face != null) {
                    g.drawImage(face, x, y, Graphics.TOP | Graphics.LEFT);
                    x += face.getWidth();
                }
                i += 2;
            } else {
                run.append(c);
            }
        }
        flush(run, x, y, g);
        g.setColor(old);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    // draws the collected characters and returns the x after them
    private static int flush(StringBuffer run, int x, int y, Graphics g) {
        if (run.length() > 0) {
            String text = run.toString();
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            x += Layout.font.stringWidth(text);
            run.setLength(0);
        }
        return x;
    }

    /**
     * text in the current colour; when wider than maxW it scrolls to the left inside maxW.
     */
    public static void drawScrollingText(String text, int x, int y, int maxW, Graphics g) {
        if (text == null) {
            return;
        }
        int w = Layout.font.stringWidth(text);
        if (w <= maxW) {
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int shift = (GameControl.frameTick * 2) % (w + 20);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, maxW, Layout.lineHeight);
        g.drawString(text, x - shift, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - shift + w + 20, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * text in the current colour and its markup (drawColorText), cut at maxW.
     */
    public static void drawClippedText(String text, int x, int y, int maxW, Graphics g) {
        if (text == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, maxW, Layout.lineHeight);
        drawColorText(text, x, y, g.getColor(), g);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The character standing still, on the first frame of each layer sprite, anchored at its
     * feet (x, y).
     */
    public static void drawCharacter(Player player, int x, int y, Graphics g) {
        Image[] images = ImageCache.cachedImages;
        // an overlay frame of layer 1 goes under the body, any other over the worn layers
        boolean behind = player.emblemSprite != null && player.emblemSprite.getFrame(0).getLayer() == 1;
        if (behind) {
            player.emblemSprite.drawFrame(0, x, y, images, g);
        }
        if (player.sprite != null) {
            player.sprite.drawFrame(0, x, y, images, g);
        }
        if (player.bodySprite != null) {
            player.bodySprite.drawFrame(0, x, y, images, g);
        }
        if (player.headSprite != null) {
            player.headSprite.drawFrame(0, x, y, images, g);
        }
        if (player.legSprite != null) {
            player.legSprite.drawFrame(0, x, y, images, g);
        }
        if (player.weaponSprite != null) {
            player.weaponSprite.drawFrame(0, x, y, images, g);
        }
        if (player.emblemSprite != null && !behind) {
            player.emblemSprite.drawFrame(0, x, y, images, g);
        }
        if (player.weaponEffectSprite != null) {
            player.weaponEffectSprite.drawFrame(0, x, y, images, g);
        }
    }

    /**
     * Horizontal bar of width w filled to value of max.
     */
    public static void drawProgressBar(int x, int y, int w, int value, int max, Graphics g) {
        int color = g.getColor();
        int h = 8;
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        if (max > 0) {
            int clamped = value < 0 ? 0 : (value > max ? max : value);
            g.setColor(0x00C000);
            g.fillRect(x + 1, y + 1, (int) ((long) (w - 2) * clamped / max), h - 2);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(color);
    }

    /**
     * Integer square root, rounded down; 0 for values below 1.
     */
    public static int sqrt(int v) {
        if (v <= 0) {
            return 0;
        }
        long r = v;
        long next = (r + 1) >> 1;
        while (next < r) {
            r = next;
            next = (r + v / r) >> 1;
        }
        return (int) r;
    }

    // left edge of a box w wide anchored at x
    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - (w >> 1);
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    // top edge of a box h high anchored at y
    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - (h >> 1);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }
}
