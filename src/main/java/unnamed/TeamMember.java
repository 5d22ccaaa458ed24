package unnamed;

/**
 * One team member shown on the team bar: actor code, HP and MP, portrait type (0 or 1), the id
 * of its animation (0 = none) and whether it leads the team.
 */
public class TeamMember {
    public short id;
    public int hp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public byte type;
    public short animationId;
    public boolean leader;

    public TeamMember() {
    }
}
