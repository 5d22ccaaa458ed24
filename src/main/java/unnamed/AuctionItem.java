package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One lot of the auction house. hoursLeft is the time left in hours, nameColor the colour index of
 * the name, unitPrice the price of one, buyNowPrice the buy-now price (on the shelf, the highest
 * price), bidCount the number of bids and highestBidderId the id of the highest bidder.
 */
public class AuctionItem {
    public long id;
    public byte count;
    public byte iconId;
    public byte type;
    public byte hoursLeft;
    public byte nameColor;
    public String description;
    public String name;
    public Image icon;
    public int unitPrice;
    public int buyNowPrice;
    public short bidCount;
    public long highestBidderId;
    public boolean locked;
    public boolean requested;
    private final AuctionScreen owner;

    public AuctionItem(AuctionScreen owner) {
        this.owner = owner;
    }
}
