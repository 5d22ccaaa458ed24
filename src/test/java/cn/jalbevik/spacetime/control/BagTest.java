package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Given;

import unnamed.InventoryScreen;
import unnamed.ItemSlot;

/** The bag, wearing and using items, mounts, the equipment, attribute, skill and shortcut screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
	}

	/** Main menu "(8) Túi đồ": the bag with the new hero's sword, mount and potions, in that order. */
	private static InventoryScreen openBag() throws Exception {
		Client.keys(-6, 56);
		Client.waitForState(34);
		Client.waitFor("the bag", () -> items() != null && !GameControl.waiting);
		return Client.game.inventoryScreen;
	}

	private static ItemSlot[] items() throws Exception {
		InventoryScreen bag = Client.game.inventoryScreen;
		return bag == null ? null : (ItemSlot[]) Client.field(bag, "items");
	}

	/** The bag's item of that name, or null. */
	private static ItemSlot item(String name) throws Exception {
		for (ItemSlot item : items()) {
			if (item != null && item.info.startsWith("Я3" + name)) {
				return item;
			}
		}
		return null;
	}

	private static void waitForText(String text) throws Exception {
		Client.waitFor("\"" + text + "\"", () -> text.equals(Client.dialogText()));
	}

	/** Waits for a closing dialog (type 19) to go. */
	private static void gone() throws Exception {
		Client.waitFor("the dialog to close", () -> !Client.game.dialog.isVisible());
	}

	/** Closes dialogs and menus, then leaves the screen for the map. */
	private static void back() throws Exception {
		while (Client.game.dialog.isVisible() || Client.game.choiceMenu.isActive()) {
			if (Client.game.dialog.isVisible() && Client.game.dialog.getDialogType() == 19) {
				gone();
			} else {
				Client.keys(-7);
			}
		}
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void a_openTheBagAndReadAnItem() throws Exception {
		InventoryScreen bag = openBag();
		assertEquals(1000, Client.field(bag, "coinCount"));
		assertEquals("Я3Kiếm gỗΨ", items()[0].info);
		assertEquals("Я3Ngựa nonΨ", items()[1].info);
		assertEquals(5, items()[2].count);
		assertEquals(8, ((ItemSlot[]) Client.field(bag, "shopItems")).length);
		// '*' asks for the sword's details.
		Client.keys(42);
		Client.waitFor("the details", () -> "Я3Kiếm gỗΨ, Tấn công +5, Chính xác +2".equals(items()[0].info));
		// Fire opens the item menu, and what wearing it would change arrives beside it.
		Client.keys(-5);
		assertEquals(6, Client.game.choiceMenu.getType());
		Client.waitFor("the effects", () -> (Boolean) Client.field(bag, "hasEffects"));
		short[][] effects = (short[][]) Client.field(bag, "effectValues");
		assertEquals(10, effects[0][1]);
		assertEquals(15, effects[0][2]);
		Client.keys(-7);
		// Fire on an empty cell opens nothing.
		Client.keys(-4, -4, -4, -5);
		assertFalse(Client.game.choiceMenu.isActive());
		back();
	}

	@Test
	public void b_wearAndTakeOffTheSword() throws Exception {
		openBag();
		// (2) thiết bị
		Client.keys(-5, 50);
		Client.waitFor("the sword worn", () -> items()[0].equipped);
		assertEquals(1, Client.game.player.weaponId);
		// Worn, the menu offers (1) Tháo.
		Client.keys(-5);
		assertEquals(5, Client.game.choiceMenu.getType());
		Client.keys(49);
		Client.waitFor("the sword taken off", () -> !items()[0].equipped);
		assertEquals(0, Client.game.player.weaponId);
		back();
	}

	@Test
	public void c_buyFromTheShopRow() throws Exception {
		InventoryScreen bag = openBag();
		// Up to the shop row, the hay (price 5), (1) mua, three of it.
		Client.keys(-1, -4, -4, -4, -5, 49, -1, -1, -5);
		Client.waitFor("the hay", () -> item("Cỏ khô") != null);
		assertEquals(3, item("Cỏ khô").count);
		assertEquals(985, Client.field(bag, "coinCount"));
		gone();
		// One mana potion (price 10).
		Client.keys(-4, -5, 49, -5);
		Client.waitFor("the mana potion", () -> item("Bình phép") != null);
		assertEquals(975, Client.field(bag, "coinCount"));
		gone();
		// 99 of them cost 990.
		Client.keys(-5, 49, 35, 57, 57, -5);
		Client.waitForDialog(55);
		assertEquals("Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?", Client.dialogText());
		back();
	}

	@Test
	public void d_useItems() throws Exception {
		Client.game.player.hp = 20;
		Client.game.player.mp = 0;
		openBag();
		// The potions, (2) Sử dụng.
		Client.keys(-4, -4, -5, 50);
		Client.waitFor("one potion fewer", () -> items()[2].count == 4);
		assertEquals(70, Client.game.player.hp);
		// The last mana potion leaves the bag.
		Client.keys(-4, -4, -5, 50);
		Client.waitFor("the mana potion gone", () -> items()[4] == null);
		assertEquals(30, Client.game.player.mp);
		back();
	}

	@Test
	public void e_rideAndDismount() throws Exception {
		openBag();
		// The mount: (3) đi xe, then the three-second bar.
		Client.keys(-4, -5, 51);
		Client.waitFor("riding", () -> Client.game.player.riding);
		assertTrue(items()[1].equipped);
		// Riding, (2) không tiếp tục.
		Client.keys(-5);
		assertEquals("(2) không tiếp tục", ((String[]) Client.field(Client.game.choiceMenu, "options"))[1]);
		Client.keys(50);
		Client.waitFor("walking", () -> !Client.game.player.riding);
		back();
	}

	@Test
	public void f_feedTheMount() throws Exception {
		openBag();
		// The worn mount, (3) ăn, the hay.
		Client.keys(-4, -5, 51);
		Client.waitForDialog(49);
		Client.keys(-5);
		waitForText("Feed gắn kết thành công!");
		assertEquals(2, item("Cỏ khô").count);
		gone();
		// Fed again, it is at full strength.
		Client.keys(-5, 51);
		waitForText("Gắn kết bền hơn, không cho ăn.");
		back();
	}

	@Test
	public void g_dropAnItem() throws Exception {
		openBag();
		// The hay, (1) Loại bỏ, and the client's confirmation.
		Client.keys(-4, -4, -4, -5, 49);
		Client.waitForDialog(13);
		assertEquals("Bạn có chắc bạn muốn bỏ đồ vật đó?", Client.dialogText());
		Client.keys(-5);
		Client.waitFor("the hay gone", () -> items()[3] == null);
		back();
		openBag();
		assertNull(item("Cỏ khô"));
		back();
	}

	@Test
	public void h_changeEquipmentOnTheEquipmentScreen() throws Exception {
		// (7) Nhân vật, (2) thiết bị.
		Client.keys(-6, 55, 50);
		Client.waitForState(37);
		Client.waitFor("the equipment", () -> Client.field(Client.game.equipPanel, "labels") != null);
		int[] stats = (int[]) Client.field(Client.game.equipPanel, "stats");
		assertEquals(10, stats[0]);
		// The head slot: nothing of that kind.
		Client.keys(-5);
		Client.waitFor("the list", () -> !GameControl.waiting);
		Client.keys(-5);
		assertEquals("Bạn không có loại thiết bị, hãy truy cập vào trung tâm mua", Client.dialogText());
		// The weapon slot: take off (none worn), the sword.
		Client.keys(-7, -7, -2, -5);
		Client.waitFor("the list", () -> !GameControl.waiting);
		Client.keys(-4, -5);
		waitForText("Thiết bị thành công");
		Client.waitFor("the stats", () -> ((int[]) Client.field(Client.game.equipPanel, "stats"))[0] == 15);
		assertEquals(1, Client.game.player.weaponId);
		back();
	}

	@Test
	public void i_mountFromTheEquipmentScreen() throws Exception {
		Client.keys(-6, 55, 50);
		Client.waitForState(37);
		Client.waitFor("the mount worn", () -> ((Object[]) Client.field(Client.game.equipPanel, "slots"))[8] != null);
		// The mount slot: take it off.
		Client.keys(-2, -2, -4, -4, -4, -5);
		Client.waitFor("the list", () -> !GameControl.waiting);
		Client.keys(-5);
		waitForText("Hủy bỏ sự thành công");
		Client.waitFor("the slot empty", () -> ((Object[]) Client.field(Client.game.equipPanel, "slots"))[8] == null);
		gone();
		// Into the empty slot it goes after the bar, and the hero rides.
		Client.keys(-5);
		Client.waitFor("the list", () -> !GameControl.waiting);
		Client.keys(-4, -5);
		assertTrue(Client.game.popup.isVisible());
		Client.waitFor("riding", () -> Client.game.player.riding);
		Client.waitFor("the mount worn", () -> ((Object[]) Client.field(Client.game.equipPanel, "slots"))[8] != null);
		// Taken off while ridden, the ride ends.
		Client.keys(-5);
		Client.waitFor("the list", () -> !GameControl.waiting);
		Client.keys(-5);
		waitForText("Hủy bỏ sự thành công");
		Client.waitFor("walking", () -> !Client.game.player.riding);
		back();
	}

	@Test
	public void j_spendAnAttributePoint() throws Exception {
		// (7) Nhân vật, (1) Tài sản.
		Client.keys(-6, 55, 49);
		Client.waitForState(32);
		Client.waitFor("the attributes", () -> Client.field(Client.game.attributeScreen, "names") != null && !GameControl.waiting);
		assertEquals("Sức mạnh", ((String[]) Client.field(Client.game.attributeScreen, "names"))[0]);
		assertEquals(5, Client.field(Client.game.attributeScreen, "points"));
		// A point on strength, confirmed.
		Client.keys(-5, -6);
		Client.waitForDialog(44);
		Client.keys(-5);
		waitForText("Phân phối điểm thành công!");
		Client.waitFor("the new values", () -> ((int[]) Client.field(Client.game.attributeScreen, "values"))[0] == 6);
		assertEquals(4, Client.field(Client.game.attributeScreen, "points"));
		// Attack follows strength, with the sword worn.
		assertEquals(17, ((int[]) Client.field(Client.game.attributeScreen, "values"))[6]);
		back();
	}

	@Test
	public void k_learnAndResetSkills() throws Exception {
		// (2) kỹ năng, (2) Kỹ năng vợ chồng is not open.
		Client.keys(-6, 50, 50);
		assertEquals("Tính năng này chưa được mở!", Client.dialogText());
		gone();
		// (2) kỹ năng, (1) kỹ năng thực hành.
		Client.keys(-6, 50, 49);
		Client.waitForState(33);
		Client.waitFor("the skills", () -> Client.field(Client.game.skillScreen, "names") != null && !GameControl.waiting);
		byte[] levels = (byte[]) Client.field(Client.game.skillScreen, "levels");
		assertEquals("Nhất kích", ((String[]) Client.field(Client.game.skillScreen, "names"))[0]);
		assertEquals(1, levels[0]);
		assertEquals(3, Client.field(Client.game.skillScreen, "points"));
		// Learning costs a point.
		Client.keys(-5);
		waitForText("Nhất kích lên cấp 2.");
		assertEquals(2, levels[0]);
		assertEquals(2, Client.field(Client.game.skillScreen, "points"));
		gone();
		// Menu, (2) re-learn all skills, confirmed.
		Client.keys(-6, 50);
		Client.waitForDialog(12);
		Client.keys(-5);
		waitForText("Đã hoàn lại 1 điểm kỹ năng.");
		Client.waitFor("the list again", () -> (Integer) Client.field(Client.game.skillScreen, "points") == 3);
		assertEquals(1, ((byte[]) Client.field(Client.game.skillScreen, "levels"))[0]);
		back();
	}

	@Test
	public void l_setShortcuts() throws Exception {
		GameControl game = Client.game;
		int skill = 1 + (game.player.job << 4);
		// System menu, (7) Thiết lập: the first key takes the first skill.
		Client.keys(-6, 35, 55);
		Client.waitForState(35);
		Client.keys(-5);
		Client.waitFor("the skills and items", () -> !GameControl.waiting);
		Client.keys(-5);
		assertEquals(-(skill + 10), game.shortcutIds[0][0]);
		// The second key takes the first item, the potions.
		Client.keys(-4, -5, -2, -2, -5);
		assertEquals(2, game.shortcutIds[0][1]);
		assertEquals("Bình máu", game.scene.shortcutItems[0][1].name);
		// The combo row takes no mount.
		Client.keys(-2, -2, -5, -2, -2, -4, -5);
		assertEquals("Mặt hàng này không thể được đặt combo!", Client.dialogText());
		back();
		// The keys are this character's grid of the profile.
		int slot = 0;
		while (game.client.profile.slotIds[slot] != game.player.timer) {
			++slot;
		}
		assertSame(game.shortcutIds, game.client.profile.slotShortcuts[slot]);
	}

	@Test
	public void m_wearAnItemThatLeftTheBag() throws Exception {
		Client.keys(-6, 55, 50);
		Client.waitForState(37);
		Client.waitFor("the equipment", () -> Client.field(Client.game.equipPanel, "labels") != null);
		// The weapon slot: the sword taken off, then listed again.
		Client.keys(-2, -5);
		Client.waitFor("the list", () -> !GameControl.waiting);
		Client.keys(-5);
		waitForText("Hủy bỏ sự thành công");
		gone();
		Client.keys(-5);
		Client.waitFor("the list", () -> !GameControl.waiting);
		// Gone from the bag before it is chosen: the refusal frees the screen.
		Given.lost(Client.server, Client.game.player.name, "Kiếm gỗ");
		Client.keys(-4, -5);
		Client.waitFor("the refusal", () -> !GameControl.waiting);
		back();
	}
}
