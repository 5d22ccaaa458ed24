package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An item on the shortcut bar. type 0 to 3 is the cooldown channel, 4 a mount.
 */
public class ShortcutItem {
    public int id;
    public int iconId;
    public byte type;
    public int cooldown;
    public Image icon;
    public String name;
    public long uid;

    public ShortcutItem() {
    }
}
