package unnamed;

/**
 * A queued command of another actor: type 0 a step in a direction, type 1 an attack on a target
 * with a skill index. Actors are named by their key in the map's actor table.
 */
public class ActorCommand {
    public String actorKey;
    public byte type;
    public byte direction;
    public String targetKey;
    public byte skillIndex;

    public ActorCommand(String actorKey, byte direction) {
        this.actorKey = actorKey;
        this.type = 0;
        this.direction = direction;
    }

    public ActorCommand(String actorKey, String targetKey, byte skillIndex) {
        this.actorKey = actorKey;
        this.type = 1;
        this.targetKey = targetKey;
        this.skillIndex = skillIndex;
    }
}
