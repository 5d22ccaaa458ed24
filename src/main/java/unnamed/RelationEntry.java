package unnamed;

/**
 * One master or apprentice of the master panel.
 */
public class RelationEntry {
    public long id;
    public String name;
    public String relation;
    private final MasterPanel owner;

    public RelationEntry(MasterPanel owner) {
        this.owner = owner;
    }
}
