/*
 * Draws a centred death panel and turns a key or a tap into one of two server requests. The
 * selected index is shared by painting and input. Touch areas are written only while painting, so
 * pointerPressed relies on a prior paint; before the first one it tests all-zero rectangles.
 * choose sends the request, marks the client as waiting and clears game.overlay, which removes the
 * panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * The panel shown over the map once the hero has died. Option 0 revives on the spot (10614 with
 * the hero's cell, answered by 20614); option 1 goes back to town as a soul (10613, answered by
 * 20613, which leaves the corpse marker and moves the hero). Either choice sets the request flag
 * and closes the panel. Up/down or 1/2 choose, fire confirms; a tap on an option confirms it.
 */
public class DeathPanel {
    private static final String TITLE = "B\u1ea1n \u0111\u00e3 ch\u1ebft!";
    private static final String[] OPTIONS = {"(1) H\u1ed3i sinh t\u1ea1i ch\u1ed7", "(2) V\u1ec1 th\u00e0nh"};

    private int selected = 0;
    /** Touch areas of the options: x, y, w, h. */
    private final int[][] optionRects = new int[2][4];

    public DeathPanel() {
    }

    public final void paint(Graphics g) {
        // Three quarters of the screen width, centred: a 240 px screen gives w = 240 - 60 = 180
        // and x = (240 - 180) >> 1 = 30, since subtraction binds tighter than the shift.
        int w = GameControl.screenWidth() - (GameControl.screenWidth() >> 2);
        int x = GameControl.screenWidth() - w >> 1;
        // Room for the title and two option lines plus 10 px padding above and below; y is centred
        // the same way as x.
        int h = 20 + Layout.lineHeight * 3;
        int y = GameControl.screenHeight() - h >> 1;
        // Without the frame image, a plain white box with a black border is drawn instead.
        if (ImageCache.dialogFrame != null) {
            Painter.drawFrame(x, y, w, h, ImageCache.dialogFrame, 0, 0, ImageCache.dialogFrame.getWidth(), ImageCache.dialogFrame.getHeight(), g);
        } else {
            g.setColor(16777215);
            g.fillRect(x, y, w, h);
            g.setColor(0);
            g.drawRect(x, y, w - 1, h - 1);
        }
        int cx = GameControl.screenWidth() >> 1;
        int ty = y + 10;
        g.setColor(15925248);
        g.drawString(TITLE, cx, ty, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < OPTIONS.length; ++i) {
            int oy = ty + Layout.lineHeight * (i + 1);
            int ow = Layout.font.stringWidth(OPTIONS[i]);
            if (i == this.selected) {
                Painter.drawOutlinedString(OPTIONS[i], cx, oy, 90315, 16777215, Graphics.TOP | Graphics.HCENTER, g);
            } else {
                g.setColor(0);
                g.drawString(OPTIONS[i], cx, oy, Graphics.TOP | Graphics.HCENTER);
            }
            // Each option's touch area is as wide as its text and centred on cx, and is refreshed
            // on every paint.
            this.optionRects[i][0] = cx - (ow >> 1);
            this.optionRects[i][1] = oy;
            this.optionRects[i][2] = ow;
            this.optionRects[i][3] = Layout.lineHeight;
        }
    }

    public final void keyPressed(int key) {
        switch (key) {
            case -1:
                // Up and down stop at the ends rather than wrapping.
                if (this.selected > 0) {
                    --this.selected;
                }
                return;
            case -2:
                if (this.selected < OPTIONS.length - 1) {
                    ++this.selected;
                }
                return;
            // Number keys choose at once without moving the highlight.
            case Canvas.KEY_NUM1:
                this.choose(0);
                return;
            case Canvas.KEY_NUM2:
                this.choose(1);
                return;
            case -5:
                this.choose(this.selected);
                return;
            default:
                return;
        }
    }

    public final void pointerPressed(int x, int y) {
        for (int i = 0; i < OPTIONS.length; ++i) {
            if (Painter.hitTest(x, y, this.optionRects[i][0], this.optionRects[i][1], this.optionRects[i][2], this.optionRects[i][3])) {
                // The selection is set first so that the highlight matches the option sent.
                this.selected = i;
                this.choose(i);
                return;
            }
        }
    }

    private void choose(int option) {
        // A choice made while an earlier request still awaits its answer is dropped.
        if (GameControl.waiting) {
            return;
        }
        GameControl game = GameControl.getInstance();
        Packet packet;
        if (option == 0) {
            packet = PacketFactory.create(10614);
            // The revive request carries the hero's column, then his row, each as one byte.
            packet.writeByte(game.player.column);
            packet.writeByte(game.player.row);
        } else {
            packet = PacketFactory.create(10613);
        }
        game.client.send(packet);
        GameControl.waiting = true;
        game.overlay = null;
    }
}
