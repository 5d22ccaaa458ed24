package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;
import standin.FullBag;
import unnamed.AuctionItem;

/** The auction house: the shelf, putting up and taking off, browsing, buying at once and bidding. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AuctionTest {

	private static Peer seller;

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
	}

	private static AuctionItem[] field(String name) throws Exception {
		return (AuctionItem[]) Client.field(Client.game.getAuctionScreen(), name);
	}

	/** A peer's gold and the id of its first equipment (its bag listing, 20709). */
	private static long[] bag(Peer peer) throws Exception {
		peer.send(10709, new Body());
		DataInputStream p = peer.await(20709);
		int gold = p.readInt();
		p.readByte();
		return new long[] { gold, p.readByte() > 0 ? p.readLong() : 0 };
	}

	/** From the map: the auction NPC opens the house (state 59). */
	private static void open() throws Exception {
		Client.select("Đấu giá");
		Client.keys(-5);
		assertEquals("Nhà đấu giá.", Client.answer(11, -5));
		Client.waitForState(59);
	}

	@Test
	public void a_openTheHouseAndTheEmptyShelf() throws Exception {
		open();
		// Tab 1, my shelf.
		Client.keys(49, -5);
		Client.waitForState(60);
		Client.waitFor("the shelf", () -> !GameControl.waiting);
		assertEquals(0, field("shelfItems").length);
	}

	@Test
	public void b_putAnItemUp() throws Exception {
		// An empty row: what the bag can put up.
		Client.keys(-5);
		Client.waitForState(62);
		Client.waitFor("the bag's items", () -> !GameControl.waiting);
		assertEquals("Kiếm gỗ: 50 vàng mỗi cái", field("items")[0].description);
		// The sword, its panel filled with its count and worth; without any price it is refused.
		Client.keys(-5, -2, 35, 35, -5);
		assertEquals("Một giá và giá bắt đầu có thể không phải tất cả được sản phẩm nào!", Client.answer(19, -5));
		// The price again: the fee is 1.
		Client.keys(53, 48, -5);
		assertEquals("các mục nhập phải trả lệ phí giam giữ1Cho dù các kệ?", Client.answer(51, -5));
		assertEquals("Khoản được bổ sung vào thành công của chúng tôi!", Client.answer(19, -5));
		assertNull(field("items")[0]);
		// Back to the shelf: the lot is there.
		Client.keys(-7);
		Client.waitForState(60);
		Client.waitFor("the shelf", () -> !GameControl.waiting && field("shelfItems").length == 1);
		assertTrue(field("shelfItems")[0].description.startsWith("Kiếm gỗ x1"));
	}

	@Test
	public void c_takeItOffTheShelf() throws Exception {
		Client.keys(-5);
		Client.answer(43, -5);
		assertEquals("Kệ thành công", Client.answer(19, -5));
		assertNull(field("shelfItems")[0]);
		// The sword is back in the bag.
		Client.keys(-5);
		Client.waitForState(62);
		Client.waitFor("the bag's items", () -> !GameControl.waiting);
		AuctionItem[] items = field("items");
		assertTrue(items[items.length - 1].description.startsWith("Kiếm gỗ"));
		Client.keys(-7, -7, -7);
		Client.waitForState(30);
	}

	/** The buy tab, then a category by its number: its lots (state 62). */
	private static AuctionItem[] browse(int category) throws Exception {
		Client.keys(50, -5);
		Client.waitForState(61);
		Client.keys(48 + category, -5);
		Client.waitForState(62);
		Client.waitFor("the lots", () -> !GameControl.waiting);
		return field("items");
	}

	@Test
	public void d_browseAnotherHerosLots() throws Exception {
		seller = Peer.join("Bán");
		long sword = bag(seller)[1];
		// The sword for 80 at once, for one hour.
		seller.send(10913, new Body().l(sword).b(1).i(80).i(0).b(1).b(2));
		assertEquals(1, seller.await(20913).readByte());
		open();
		AuctionItem[] weapons = browse(1);
		assertEquals(1, weapons.length);
		assertEquals("Kiếm gỗ", weapons[0].name);
		assertEquals(80, weapons[0].buyNowPrice);
	}

	@Test
	public void e_buyNow() throws Exception {
		// Menu (1) the buy-now price, then confirm.
		Client.keys(-5, 49, -5);
		assertEquals("Taobao thành công!", Client.answer(19, -5));
		assertNull(field("items")[0]);
		// The seller got the price (less its fee of 1).
		assertEquals(1079, bag(seller)[0]);
		Client.keys(-7, -7, -7);
		Client.waitForState(30);
		// The hero paid it (and its own fee of 1 before): the bag screen, main menu (8).
		Client.keys(-6, 56);
		Client.waitFor("the bag", () -> Client.game.inventoryScreen != null && !GameControl.waiting);
		assertEquals(919, Client.field(Client.game.inventoryScreen, "coinCount"));
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void f_aHigherBidReplacesTheLowerOne() throws Exception {
		// The seller's mount from 150; another hero bids 150 first.
		long mount = bag(seller)[1];
		seller.send(10913, new Body().l(mount).b(1).i(0).i(150).b(8).b(2));
		assertEquals(1, seller.await(20913).readByte());
		Peer bidder = Peer.join("Mua");
		bidder.send(10916, new Body().b(2));
		DataInputStream lots = bidder.await(20916);
		lots.readShort();
		long lot = lots.readLong();
		bidder.send(10917, new Body().l(lot).b(1).i(150));
		assertEquals(1, bidder.await(20917).readByte());
		assertEquals(850, bag(bidder)[0]);
		open();
		// The mounts: the lot at 150, the other hero's bid.
		AuctionItem[] mounts = browse(3);
		assertEquals(150, mounts[0].unitPrice);
		assertEquals(bidder.id, mounts[0].highestBidderId);
		// Menu (2) bid: the price comes filled in one above, 151.
		Client.keys(-5, 50, -5);
		assertEquals("Bán đấu giá thành công (trả trước tiền:151）！", Client.answer(19, -5));
		assertEquals(Client.game.player.timer, mounts[0].highestBidderId);
		// The lower bid went back to its bidder, who cannot go below the highest now.
		assertEquals(1000, bag(bidder)[0]);
		bidder.send(10917, new Body().l(lot).b(1).i(151));
		assertEquals(4, bidder.await(20917).readByte());
		// The highest bidder cannot bid again.
		Client.keys(-5, 50);
		assertEquals("Bạn đã trả giá cao nhất, không thể tiếp tục trả giá, xin vui lòng chờ tin tốt!", Client.answer(19, -5));
		Client.keys(-7, -7, -7);
		Client.waitForState(30);
	}

	@Test
	public void g_aFullBagKeepsTheLotOnTheShelf() throws Exception {
		open();
		Client.keys(49, -5);
		Client.waitForState(60);
		Client.waitFor("the shelf", () -> !GameControl.waiting);
		Client.keys(-5);
		Client.waitForState(62);
		Client.waitFor("the bag's items", () -> !GameControl.waiting);
		Client.keys(-5, -5);
		Client.answer(51, -5);
		Client.answer(19, -5);
		Client.keys(-7);
		Client.waitForState(60);
		Client.waitFor("the shelf", () -> !GameControl.waiting && field("shelfItems").length == 1);
		FullBag.fill(Client.server, Client.game.player.name);
		Client.keys(-5);
		Client.answer(43, -5);
		// The bag is full: the dialog offers to open it.
		assertEquals("ba lô của bạn là hoàn toàn không thể mua các sản phẩm, bạn cần phải ngay lập tức làm sạch túi?", Client.answer(57, -5));
		Client.waitForState(34);
	}
}
