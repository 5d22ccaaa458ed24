package unnamed;

/**
 * One row of a guild list: a member or a guild, with its texts and online flag.
 */
public class GuildEntry {
    public long id;
    public String name;
    public String role;
    public String detail;
    public String extra;
    public String description;
    public boolean online;

    public GuildEntry() {
    }
}
