package unnamed;

/**
 * A monster definition of the map: template id, variant, name, level, maximum HP, the index of
 * its image set and its category (2 = gather point).
 */
public class MonsterDef {
    public short id;
    public byte variant;
    public String name;
    public byte level;
    public int maxHp;
    public byte imageIndex;
    public short category;

    public MonsterDef() {
    }
}
