package unnamed;

import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Font;

/**
 * Shared sizes, colours and image cells of the UI, set by init from the screen size and the font.
 */
public final class Layout {
    public static Font font;
    // row height of the UI font (a byte: screens keep it in byte fields)
    public static byte lineHeight;
    // width of one wide (CJK) glyph
    public static byte charWidth;
    // [1], [3], [5] HP bar colours, [2] highlight, [6] offline; also item quality by category
    public static int[] colors = { 0xFFFFFF, 0x00C000, 0xFFFF00, 0xC040C0, 0xFF9900, 0xFF0000, 0x808080,
            0x3399FF, 0x00FFFF, 0x0000C0 };
    // bottom touch buttons: [0] left of centre ('*'), [1] centre, [2] right of centre ('#')
    public static int[][] buttonRects = new int[3][4];
    // cells {x, y, w, h} in ImageCache.littleStar: sixteen 12 px cells in one row
    public static int[][] iconFrames = new int[16][];
    // target ring cells, three sizes side by side
    public static int[][] ringRects = { { 0, 0, 30, 16 }, { 30, 0, 32, 18 }, { 62, 0, 33, 19 } };
    // portrait cells by gender in ImageCache.cachedImages[1/2]
    public static int[][] headFrames = { { 0, 0, 24, 24 }, { 0, 0, 24, 24 } };
    // team marker cells
    public static int[][] markerClips = { { 0, 0, 10, 10 }, { 10, 0, 10, 10 } };
    // HUD digit width (ImageCache.smallDigits)
    public static int digitWidth;
    // extra gap above name and HP bar
    public static int lineGap;
    // width of one icon of ImageCache.buttonIcons (bottom bar buttons)
    public static int buttonWidth;

    /**
     * Call once the screen size and GameControl.largeScreen are known and ImageCache.loadAllImages
     * has run (the bottom buttons take the height of ImageCache.buttonIcons), and again when the
     * screen size changes.
     */
    public static void init(int width, int height) {
        boolean large = GameControl.largeScreen;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, large ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        lineHeight = (byte) (font.getHeight() + 2);
        charWidth = (byte) Math.max(font.charWidth('W'), font.charWidth('\u6587'));
        digitWidth = 5;
        lineGap = large ? 2 : 0;
        buttonWidth = large ? 41 : 31;

        int barHeight = ImageCache.buttonIcons != null ? ImageCache.buttonIcons.getHeight() : (large ? 27 : 16);
        int barTop = height - barHeight - 3;
        int centre = width >> 1;
        buttonRects = new int[][] {
                { centre - buttonWidth, barTop, buttonWidth, barHeight },
                { centre - (buttonWidth >> 1), barTop, buttonWidth, barHeight },
                { centre, barTop, buttonWidth, barHeight } };
    }

    static {
        for (int i = 0; i < iconFrames.length; i++) {
            iconFrames[i] = new int[] { i * 12, 0, 12, 12 };
        }
    }
}
