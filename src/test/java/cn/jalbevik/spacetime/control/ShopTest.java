package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ItemSlot;

/** The mall, its payment and point balance, the NPC shops and the storage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
	}

	/** The bag's gold, seen on the bag screen (main menu (8)). */
	private static int gold() throws Exception {
		GameControl game = Client.game;
		Client.keys(-6, 56);
		Client.waitFor("the bag", () -> game.inventoryScreen != null && !GameControl.waiting);
		int gold = (Integer) Client.field(game.inventoryScreen, "coinCount");
		Client.keys(-7);
		Client.waitForState(30);
		return gold;
	}

	@Test
	public void a_mallListsItsGoodsAndRefusesWithoutPoints() throws Exception {
		GameControl game = Client.game;
		// Main menu (5): the welcome text, then the mall's entries.
		Client.keys(-6, 53);
		Client.waitForState(79);
		assertTrue(game.scene.mallWelcome, game.scene.mallWelcome.endsWith("có 0 điểm."));
		// (3) the item mall.
		Client.keys(51);
		Client.waitForState(44);
		ItemSlot[] goods = game.itemList.items;
		assertEquals("Kiếm gỗ", goods[0].description);
		assertEquals(50, goods[0].price);
		Client.keys(-5);
		assertEquals("Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?", Client.answer(55, -7));
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void b_rechargeComesOutUnpaid() throws Exception {
		// The mall again (straight to its entries now), (2) recharge this account.
		Client.keys(-6, 53);
		Client.waitForState(79);
		Client.keys(50);
		assertEquals("Nạp tiền không thành công: chưa thanh toán.", Client.answer(11, -5));
		Client.keys(-7);
		Client.waitForState(30);
		// (4) the exchange rate and (5) recharge help answer on the map, which then takes keys again.
		Client.keys(-6, 53);
		Client.waitForState(79);
		Client.keys(52);
		assertEquals("1 điểm thương thành = 1 vàng. Bạn có 0 điểm.", Client.answer(11, -5));
		Client.keys(-6, 53);
		Client.waitForState(79);
		Client.keys(53);
		assertTrue(Client.answer(11, -5).startsWith("Ở đây không nhận thanh toán"));
		assertEquals(30, Client.game.getState());
	}

	/** Channel 1019 (the JAD's channel setting) has its own mall entries. */
	private static void channel(int channel) throws Exception {
		Field field = Client.game.client.getClass().getDeclaredField("channel");
		field.setAccessible(true);
		field.setInt(Client.game.client, channel);
		Client.game.mallScreen = null;
	}

	@Test
	public void c_balanceOnChannel1019() throws Exception {
		channel(1019);
		try {
			Client.keys(-6, 53);
			Client.waitForState(79);
			// (2) the balance.
			Client.keys(50);
			assertEquals("您当前的点数余额为:Я60Ψ点.", Client.answer(11, -5));
		} finally {
			Client.keys(-7);
			channel(0);
		}
	}

	@Test
	public void d_rechargeOnChannel1019RefusesABadAmountAndStaysUnpaid() throws Exception {
		channel(1019);
		try {
			Client.keys(-6, 53);
			Client.waitForState(79);
			// (1) recharge: the amount form.
			Client.keys(49);
			Client.form("0");
			assertEquals("输入有误,只能是1-100之间整数.", Client.formError());
			Client.form("50");
			assertEquals("Nạp 50 không thành công: chưa thanh toán.", Client.answer(11, -5));
		} finally {
			Client.keys(-7);
			channel(0);
		}
	}

	@Test
	public void e_buyInTheShopForGold() throws Exception {
		Client.select("Thương nhân");
		Client.keys(-5);
		Client.waitForState(44);
		// The second row, "Bình máu" at 10, asks for a count: 3 of them.
		Client.keys(-2, -5, -8, 51, -5);
		assertEquals("Mua thành công", Client.answer(19, -5));
		Client.keys(-7);
		Client.waitForState(30);
		assertEquals(970, gold());
	}

	@Test
	public void f_sellToTheBuyer() throws Exception {
		GameControl game = Client.game;
		Client.select("Thu mua");
		Client.keys(-5);
		Client.waitForState(44);
		ItemSlot[] goods = game.itemList.items;
		assertEquals("Kiếm gỗ", goods[0].description);
		assertEquals(8, goods[1].count);
		// The single sword: one confirmation.
		Client.keys(-5);
		Client.waitForDialog(36);
		Client.keys(-5);
		assertEquals("Đã bán Kiếm gỗ x1, nhận 50 vàng.", Client.answer(19, -5));
		assertEquals("Bình máu", game.itemList.items[0].description);
		// Two of the potions: a count, then a confirmation.
		Client.keys(-5, -8, 50, -5);
		Client.waitForDialog(37);
		Client.keys(-5);
		assertEquals("Đã bán Bình máu x2, nhận 20 vàng.", Client.answer(19, -5));
		assertEquals(6, game.itemList.items[0].count);
		Client.keys(-7);
		Client.waitForState(30);
		assertEquals(1040, gold());
	}

	@Test
	public void g_storageTakesAnItemInAndGivesItBack() throws Exception {
		GameControl game = Client.game;
		Client.select("Thủ kho");
		Client.keys(-5);
		assertEquals("Gửi đồ ở đây.", Client.answer(11, -5));
		// The storage menu: (1) deposit from the bag.
		Client.keys(49);
		Client.waitFor("the bag", () -> game.getState() == 34 && !GameControl.waiting);
		// The first item, the mount, goes in at once.
		Client.keys(-5);
		assertEquals("Đã gửi Ngựa non x1.", Client.answer(19, -5));
		// Back: the storage shows it.
		Client.waitFor("the bag again", () -> !GameControl.waiting);
		Client.keys(-7);
		Client.waitForState(76);
		Client.waitFor("the stored items", () -> !GameControl.waiting);
		assertEquals("Ngựa non", ((String[]) Client.field(game.storagePanel, "names"))[0]);
		// Take it out again.
		Client.keys(-5);
		assertEquals("Đã lấy Ngựa non x1.", Client.answer(19, -5));
		assertEquals(0, ((String[]) Client.field(game.storagePanel, "names")).length);
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void h_storageSplitsAStack() throws Exception {
		GameControl game = Client.game;
		Client.select("Thủ kho");
		Client.keys(-5);
		Client.answer(11, -5);
		Client.keys(49);
		Client.waitFor("the bag", () -> game.getState() == 34 && !GameControl.waiting);
		// The potions (6), the first consumable: 4 of them go in.
		Client.keys(-4, -5, -8, 52, -5);
		assertEquals("Đã gửi Bình máu x4.", Client.answer(19, -5));
		Client.waitFor("the bag again", () -> !GameControl.waiting);
		Client.keys(-7);
		Client.waitForState(76);
		Client.waitFor("the stored items", () -> !GameControl.waiting);
		// 3 of the 4 come out.
		Client.keys(-5, -8, 51, -5);
		assertEquals("Đã lấy Bình máu x3.", Client.answer(19, -5));
		assertEquals(1, ((byte[]) Client.field(game.storagePanel, "counts"))[0]);
		Client.keys(-7);
		Client.waitForState(30);
	}
}
