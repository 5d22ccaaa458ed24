package unnamed;

/**
 * A queued position of an actor: its code, direction and cell.
 */
public class ActorPosition {
    public short entityId;
    public byte direction;
    public byte column;
    public byte row;

    public ActorPosition(short entityId, byte direction, byte column, byte row) {
        this.entityId = entityId;
        this.direction = direction;
        this.column = column;
        this.row = row;
    }
}
