package unnamed;

/**
 * The loot bag left by a monster: its item id, whether it can still be picked up, and the star
 * effect drawn over it.
 */
public class LootDrop {
    public short id;
    public boolean active;
    public Animation effect;

    public LootDrop() {
    }
}
