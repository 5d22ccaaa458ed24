package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads resource files and turns ".d" animation files into Animations.
 *
 * Animation file, big-endian as DataInputStream reads it:
 * <pre>
 * short frameCount
 * frameCount times:
 *     byte type        0 plain, 2 loop the walk (SpriteMover), 5 start moving, 6 stop moving,
 *                      7 remove the owner
 *     byte layer       1 = drawn behind the body
 *     byte duration    draw calls the frame is shown (at least 1)
 *     byte partCount
 *     partCount times:
 *         short imageId            index into the image set passed to draw
 *         short srcX, srcY         top-left of the part in that image
 *         short width, height      size of the part; 0 takes the whole image
 *         short offsetX, offsetY   top-left of the part relative to the anchor point
 * </pre>
 * A null, empty, short or malformed file gives an empty Animation, which draws nothing and is
 * finished.
 */
public final class FrameLoader {

    public static Animation load(byte[] data) {
        if (data == null || data.length < 2) {
            return new Animation();
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int frameCount = in.readShort();
            if (frameCount <= 0) {
                return new Animation();
            }
            Frame[] frames = new Frame[frameCount];
            for (int i = 0; i < frameCount; i++) {
                byte type = in.readByte();
                byte layer = in.readByte();
                byte duration = in.readByte();
                int partCount = in.readByte() & 0xFF;
                short[][] parts = new short[partCount][7];
                for (int j = 0; j < partCount; j++) {
                    for (int k = 0; k < 7; k++) {
                        parts[j][k] = in.readShort();
                    }
                }
                frames[i] = new Frame(type, layer, duration, parts);
            }
            return new Animation(frames);
        } catch (Exception e) {
            return new Animation();
        }
    }

    /**
     * Never null: an absent file gives an empty Animation.
     */
    public Animation load(String path) {
        return load(this.read(path));
    }

    /**
     * The whole resource, or null when it is absent or cannot be read.
     */
    public byte[] read(String path) {
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
