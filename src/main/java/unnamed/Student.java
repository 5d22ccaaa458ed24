package unnamed;

/**
 * One master or apprentice of the master panel.
 */
public class Student {
    public long id;
    public String name;
    public String relation;
    private final MasterPanel owner;

    public Student(MasterPanel owner) {
        this.owner = owner;
    }
}
