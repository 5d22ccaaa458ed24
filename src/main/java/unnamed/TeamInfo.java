package unnamed;

/**
 * One team of the team list; the numbers are kept as the text that is drawn.
 */
public class TeamInfo {
    public long id;
    public String captainName;
    public String level;
    public String memberCount;
    public String location;

    public TeamInfo() {
    }
}
