package unnamed;

/**
 * A queued position of an actor: its code, direction and cell.
 */
public class MemberEntry {
    public short entityId;
    public byte direction;
    public byte column;
    public byte row;

    public MemberEntry(short entityId, byte direction, byte column, byte row) {
        this.entityId = entityId;
        this.direction = direction;
        this.column = column;
        this.row = row;
    }
}
