package unnamed;

/**
 * One entry of the map-data cache: the parts of one map (base tiles, layout, deco images, deco
 * index, monster definitions and images), stored as packet bodies.
 */
public final class MapCacheEntry {
    public short id;
    public long lastAccess;
    public byte[][] data = new byte[5][];
}
