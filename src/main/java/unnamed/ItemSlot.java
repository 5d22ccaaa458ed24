package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One item of a bag, trade, mail or shop list. kind 2 is equipment, 3 consumable, 4 upgrade and
 * 8 shop; slotType 1 to 9 is the equipment slot (9 = mount).
 */
public class ItemSlot {
    public long id;
    public byte kind;
    public byte iconId;
    public Image icon;
    public byte count;
    public String info;
    public String description;
    public byte promptQty;
    public int price;
    public boolean equipped;
    public boolean locked;
    public boolean usable;
    public boolean detailsRequested;
    public byte slotType;
    public int serial;

    public ItemSlot() {
    }

    public ItemSlot(byte kind) {
        this.kind = kind;
    }
}
