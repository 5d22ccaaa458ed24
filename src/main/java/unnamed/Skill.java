package unnamed;

/**
 * A skill of the hero. id is the skill index (negative ids are the built-in actions of the
 * shortcut list). cooldownFrame runs 0 to 16 while cooling down; 17 means idle.
 */
public class Skill {
    public byte id;
    public String name;
    public int level;
    public int iconId;
    public String description;
    public byte type;
    public byte target;
    public byte targetType;
    public byte range;
    public boolean projectile;
    public byte effectId;
    public byte hitEffectId;
    public byte requiredLevel;
    public short manaCost;
    public int cooldown;
    public byte cooldownFrame = 17;
    public long lastUseTime;
    public boolean ready;
    public byte state;
    public byte charges;
    public int param;

    public Skill() {
    }
}
