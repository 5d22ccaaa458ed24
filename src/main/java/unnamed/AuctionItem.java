package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One lot of the auction house. extra is the time left in hours, category the colour index of
 * the name, price the description text, unitPrice the price of one, duration the buy-now price,
 * level the number of bids and bid the highest bidder.
 */
public class AuctionItem {
    public long id;
    public byte count;
    public byte iconId;
    public byte type;
    public byte extra;
    public byte category;
    public String price;
    public String name;
    public Image icon;
    public int unitPrice;
    public int duration;
    public short level;
    public long bid;
    public boolean locked;
    public boolean used;
    private final AuctionScreen owner;

    public AuctionItem(AuctionScreen owner) {
        this.owner = owner;
    }
}
