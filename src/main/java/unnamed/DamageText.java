package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A number that rises from an actor for a few frames: style 0 damage, 2 heal, 4 miss, 7 exp.
 */
public final class DamageText {
    private static final int LIFETIME = 12;
    private String text;
    private int color;
    private short x;
    private short y;
    private int age;

    public DamageText(short value, short x, short y, byte style) {
        this.x = x;
        this.y = y;
        switch (style) {
            case 0:
                this.text = "-" + value;
                this.color = 0xFF3030;
                break;
            case 2:
                this.text = "+" + value;
                this.color = 0x30FF30;
                break;
            case 4:
                this.text = "Miss";
                this.color = 0xFFFFFF;
                break;
            case 7:
                this.text = "+" + value + " EXP";
                this.color = 0xFFFF00;
                break;
            default:
                this.text = String.valueOf(value);
                this.color = 0xFFFFFF;
                break;
        }
    }

    /**
     * Draws at the map offset and moves up 2 px; returns true once the text has run its time.
     */
    public final boolean paint(short offsetX, short offsetY, Graphics g) {
        if (this.age >= LIFETIME) {
            return true;
        }
        Painter.drawOutlinedString(this.text, this.x + offsetX, this.y + offsetY - (this.age << 1), this.color, 0,
                Graphics.BOTTOM | Graphics.HCENTER, g);
        return ++this.age >= LIFETIME;
    }
}
