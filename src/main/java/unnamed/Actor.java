/*
 * Actor is the shared base for on-map characters. It holds a grid cell, the pixel position derived
 * from that cell, an animation table indexed by state and direction, and combat and display flags.
 * setPosition stores a cell and then calls refreshSprite, which recomputes the pixels, drops
 * states 1 and 2 back to 0 and restarts the current idle animation.
 */
package unnamed;

/**
 * New objects default to kind 1, which ChoiceMenu uses directly as a Player. The default
 * size is 42 and the default direction is 1.
 */
public abstract class Actor {
    public short size;
    public byte kind;
    public long timer;
    public short code;
    public String name;
    public byte level;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public Animation sprite;
    public Animation shadow;
    public byte column;
    public byte row;
    public short pixelX;
    public short pixelY;
    public short pixelZ;
    public byte direction;
    public byte state;
    public boolean visible;
    public boolean moving;
    public boolean running;
    public boolean flipped;
    public boolean attackable;
    public boolean dead;
    public boolean hidden;
    public boolean solid;
    public Animation overlay;
    public Animation effect;
    public Animation trail;
    public Animation[][] sprites;
    public boolean immune;
    public byte illusionLevel;
    public short hpChange;
    public boolean inCombat;
    public boolean riding;

    public Actor() {
        sprite = null;
        shadow = null;
        overlay = null;
        effect = null;
        trail = null;
        sprites = null;
        column = 0;
        row = 0;
        pixelX = 0;
        pixelY = 0;
        pixelZ = 0;
        this.kind = 1;
        this.timer = 0;
        this.size = 42;
        this.code = 0;
        this.direction = 1;
        this.state = 0;
        this.level = 0;
    }

    public final void setPosition(byte x, byte y) {
        this.column = x;
        this.row = y;
        this.refreshSprite();
    }

    public final void refreshSprite() {
        // Cells are 16 pixels square. pixelX comes from row plus half a cell and pixelY from
        // column plus a full cell, so row 3 and column 2 give pixelX 56 and pixelY 48.
        this.pixelX = (short) (this.row * 16 + 16 / 2);
        this.pixelY = (short) (this.column * 16 + 16);
        if (this.state == 1 || this.state == 2) {
            this.state = 0;
        }

        if (sprites != null) {
            // After the reset above, a non-negative state passes this check only when it is 0. So
            // only sprites[0][direction] is refreshed, and states 3 and 4 keep their animation
            // untouched.
            if (this.state <= 2 && sprites[this.state][this.direction] != null) {
                sprites[this.state][this.direction].refresh();
            }

        }
    }

    /**
     * Dead, dying (state 3) or left as a corpse or loot (state 4).
     */
    public final boolean isDead() {
        return this.dead || this.state >= 3;
    }
}
