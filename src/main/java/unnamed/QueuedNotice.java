package unnamed;

/**
 * A queued notice: its type (which dialog shows it), its text and the id it concerns.
 */
public class QueuedNotice {
    public byte type;
    public String text;
    public long id;

    public QueuedNotice() {
    }
}
