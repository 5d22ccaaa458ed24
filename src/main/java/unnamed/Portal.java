package unnamed;

/**
 * A portal of the map: its cell, the map it leads to, its label and the pixel point where its
 * effect is drawn.
 */
public class Portal {
    public byte col;
    public byte row;
    public short linkId;
    public String label;
    public short pixelX;
    public short pixelY;
    public Animation effect;

    public Portal() {
    }
}
