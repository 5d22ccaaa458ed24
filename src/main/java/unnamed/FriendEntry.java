package unnamed;

/**
 * One friend: role id, name, gender (0 female), favorability and online flag.
 */
public class FriendEntry {
    public long id;
    public String name;
    public byte gender;
    public int favorability;
    public boolean online;

    public FriendEntry() {
    }
}
