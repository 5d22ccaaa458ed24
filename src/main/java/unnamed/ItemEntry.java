package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One worn item of the equipment panel: its slot type, id, icon index and image, texts, look id
 * and quality.
 */
public class ItemEntry {
    public byte type;
    public long id;
    public byte iconId;
    public Image icon;
    public String description;
    public String name;
    public short look;
    public byte quality;

    public ItemEntry() {
    }
}
