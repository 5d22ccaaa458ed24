package unnamed;

/**
 * A queued notice: its type (which dialog shows it), its text and the id it concerns.
 */
public class Command2 {
    public byte type;
    public String text;
    public long id;

    public Command2() {
    }
}
