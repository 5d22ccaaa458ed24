package unnamed;

/**
 * Unpacks the ".d" container of images and map files. The files are stored unpacked, so the data
 * is returned as it is.
 */
public final class Decompressor {

    /**
     * Throws on null, so that a caller reading an absent file falls back.
     */
    public static byte[] decompress(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("no data");
        }
        return data;
    }
}
