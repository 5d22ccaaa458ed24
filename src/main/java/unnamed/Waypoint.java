package unnamed;

/**
 * One waypoint of a route over several maps: the map, the cell to walk to there and the menu to
 * open on arrival (0 = none).
 */
public class Waypoint {
    public short mapId;
    public byte row;
    public byte column;
    public short menuId;

    public Waypoint(short mapId, byte row, byte column, short menuId) {
        this.mapId = mapId;
        this.row = row;
        this.column = column;
        this.menuId = menuId;
    }
}
