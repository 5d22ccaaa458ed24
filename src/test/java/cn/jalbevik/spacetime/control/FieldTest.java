package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;

import unnamed.ItemSlot;
import unnamed.Actor;

/** On the map: walking by taps, targets, NPCs, portals, loot, gathering, following, the finder, death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {

	static GameControl game;

	@BeforeClass
	public static void start() throws Exception {
		game = Client.enterMap();
	}

	/** Taps the middle of a map cell (x, y) as the screen shows it now. */
	static void tap(int x, int y) throws Exception {
		int px = x * 16 + Client.game.map.scrollX + 8;
		int py = y * 16 + Client.game.map.scrollY + 8;
		Client.game.pointerPressed(px, py);
		Thread.sleep(250);
	}

	static String banner() throws Exception {
		return (String) Client.field(Client.game.scene, "bannerText");
	}

	/** Puts an action, skill or item on the shortcut bar's first page, as the setup screen leaves it. */
	static void bar(int slot, int id) {
		Client.game.shortcutIds[0][slot] = id;
	}

	@Test
	public void a_selectTargetsByKeyAndTap() throws Exception {
		// Other players show once the bar's "show players" action (-7, key 8) turns them on.
		bar(7, -7);
		Client.keys(56);
		Peer peer = Peer.join("Bạn đồng hành");
		Client.waitFor("the other player", () -> game.map.actorMap.get(String.valueOf(peer.code)) != null);
		Actor other = (Actor) game.map.actorMap.get(String.valueOf(peer.code));
		// '#' cycles the units within 8 cells: the NPCs, then the monster, then the players.
		List<String> order = new ArrayList<String>();
		for (int k = 0; k < 14; ++k) {
			Client.keys(35);
			order.add(game.scene.actor.kind + game.scene.actor.name);
		}
		int wolf = order.indexOf("3Sói hoang");
		assertTrue(order.toString(), wolf > 0 && order.get(wolf - 1).startsWith("2"));
		assertTrue(order.toString(), order.get(wolf + 1).startsWith("1") && order.get(wolf + 2).startsWith("1"));
		assertTrue(order.toString(), order.contains("1" + other.name));
		peer.close();
		// A tap on an NPC selects it.
		tap(6, 5);
		assertEquals("Trưởng làng", game.scene.actor.name);
	}

	@Test
	public void b_tapToWalk() throws Exception {
		// A rock cannot be reached; the cell the rocks close in has no way to it.
		tap(2, 3);
		assertEquals("Không thể đạt được!", banner());
		tap(3, 3);
		assertEquals("Tìm đường không thành công", banner());
		// A free cell: the hero walks there, stopping one cell short of it.
		tap(8, 12);
		Client.waitFor("the walk", () -> game.player.column == 11 && game.player.state == 0);
		assertEquals(8, game.player.row);
	}

	@Test
	public void c_talkToAnNpc() throws Exception {
		Client.select("Trưởng làng");
		Client.keys(-5);
		Client.waitForDialog(11);
		assertEquals("Chào mừng đến Làng Tân Thủ!", Client.dialogText());
		Client.keys(-7);
		// The door is not talked to.
		Client.select("Cửa");
		Client.keys(-5);
		Thread.sleep(500);
		assertFalse(game.dialog.isVisible());
		assertFalse(GameControl.waiting);
	}

	@Test
	public void d_passThroughPortals() throws Exception {
		// Down onto the village's portal: the forest loads below its portal back.
		game.keyPressed(-2);
		Client.waitFor("the portal", () -> game.getState() == 1);
		game.keyReleased(-2);
		arrive(2);
		assertEquals("Rừng Trúc", game.map.mapName);
		assertEquals(10, game.player.row);
		assertEquals(4, game.player.column);
		// The cave's gate is closed: back on the map with the client's dialog.
		tap(18, 10);
		Client.waitForDialog(11);
		assertEquals("Không-thời gian không phải là cửa!", Client.dialogText());
		assertEquals(2, game.map.mapId);
		Client.keys(-7);
	}

	/** How many of the named item the bag screen (main menu, (8)) shows. */
	static int inBag(String name) throws Exception {
		Client.keys(-6, 56);
		Client.waitForState(34);
		Client.waitFor("the bag", () -> Client.field(Client.game.inventoryScreen, "items") != null);
		int count = 0;
		for (ItemSlot item : (ItemSlot[]) Client.field(Client.game.inventoryScreen, "items")) {
			count += ("Я3" + name + "Ψ").equals(item.info) ? item.count : 0;
		}
		Client.keys(-7);
		Client.waitForState(30);
		return count;
	}

	/** Waits for the map of that id to be shown with its monsters and players. */
	static void arrive(int mapId) throws Exception {
		Client.waitFor("map " + mapId, () -> Client.game.map != null && Client.game.map.mapId == mapId && Client.game.getState() == 30 && Client.game.map.actorsLoaded && !GameControl.waiting);
	}

	/** Holds the arrow key towards a next cell until the hero stands on it. */
	static void stepOnto(int row, int column) throws Exception {
		int key = row < Client.game.player.row ? -3 : row > Client.game.player.row ? -4 : column < Client.game.player.column ? -1 : -2;
		Client.game.keyPressed(key);
		Client.waitFor("the cell " + row + "," + column, () -> Client.game.player.row == row && Client.game.player.column == column);
		Client.game.keyReleased(key);
		Client.waitFor("the hero to stand", () -> Client.game.player.state == 0);
	}

	@Test
	public void e_pickUpLoot() throws Exception {
		// The forest's loot bag lies on a dead wolf at 6,9: walk next to it, then onto it.
		tap(6, 9);
		Client.waitFor("the walk", () -> Math.abs(game.player.row - 6) + Math.abs(game.player.column - 9) == 1 && game.player.state == 0);
		stepOnto(6, 9);
		assertEquals((byte) 9, Client.field(game.scene, "markerFrame"));
		Client.keys(-5);
		Client.waitForState(31);
		Client.waitFor("the bag's items", () -> Client.field(game.lootBag, "names") != null);
		assertEquals("[Bình máu, Bình phép]", Arrays.toString((String[]) Client.field(game.lootBag, "names")));
		Client.keys(-5);
		Client.waitForDialog(19);
		assertEquals("Nhận được Bình máu x2", Client.dialogText());
		Client.keys(-7);
		Client.keys(-5);
		Client.waitForDialog(19);
		Client.keys(-7);
		// The empty bag closes and goes from the map; the items are in the hero's bag.
		Client.waitForState(30);
		Client.waitFor("the bag to go", () -> game.map.actorMap.get("2104") == null);
		assertEquals(7, inBag("Bình máu"));
		assertEquals(1, inBag("Bình phép"));
	}

	@Test
	public void f_gather() throws Exception {
		// The job's first skill on key 1 cannot be used on a gather point.
		bar(0, -(1 + (game.player.job << 4) + 10));
		Client.select("Bụi cỏ");
		Client.keys(49);
		assertEquals("Chọn đơn vị không có thể sử dụng kỹ năng này!", banner());
		// Fire: too far, so the hero walks up to the bush, gathers, and the bush is gone.
		Client.keys(-5);
		assertEquals("Xa cần phải:1", banner());
		Client.waitFor("the gathering", () -> "NhậnCỏ khô".equals(banner()));
		Client.waitFor("the bush to go", () -> game.map.actorMap.get("2101") == null);
		assertEquals(1, inBag("Cỏ khô"));
	}

	/** The finder's list on screen. */
	static String finder() throws Exception {
		Client.waitForState(49);
		Client.waitFor("the list", () -> Client.field(Client.game.mapTravelScreen, "names") != null && !GameControl.waiting);
		return Arrays.toString((String[]) Client.field(Client.game.mapTravelScreen, "names"));
	}

	@Test
	public void g_findAndGo() throws Exception {
		// Main menu (1), (2) maps: the village through the time gate.
		Client.keys(-6, 49, 50);
		assertEquals("[Làng Tân Thủ, Rừng Trúc]", finder());
		Client.keys(-5);
		arrive(1);
		// (1) NPCs: the hero walks up to the village chief and talks to him.
		Client.keys(-6, 49, 49);
		assertTrue(finder().startsWith("[Trưởng làng, Thương nhân, Cửa,"));
		Client.keys(-5);
		Client.waitForDialog(11);
		assertEquals("Chào mừng đến Làng Tân Thủ!", Client.dialogText());
		assertEquals(1, Math.abs(game.player.row - 6) + Math.abs(game.player.column - 5));
		Client.keys(-7);
		// (3) monsters: the bear is on the other map; the walk goes to the portal there.
		Client.keys(-6, 49, 51);
		assertEquals("[Sói hoang (Làng Tân Thủ), Sói đầu đàn (Làng Tân Thủ), Sói hoang (Rừng Trúc), Gấu đen (Rừng Trúc)]", finder());
		// '#' would teleport, but the hero has no scroll.
		Client.keys(-2, -2, -2, 35);
		Client.waitForDialog(29);
		assertEquals("您没有合适的卷轴,立刻前往商城购买吗?", Client.dialogText());
		Client.keys(-7);
		Client.keys(-5);
		Client.waitForDialog(19);
		Client.keys(-7);
		Client.waitFor("the walk to the portal", () -> game.player.row == 8 && game.player.column == 18 && game.player.state == 0);
	}

	@Test
	public void h_followAPlayer() throws Exception {
		Peer peer = Peer.join("Người dẫn đường");
		String key = String.valueOf(peer.code);
		Client.waitFor("the other player", () -> game.map.actorMap.get(key) != null);
		Actor other = (Actor) game.map.actorMap.get(key);
		// Four steps down, towards the hero.
		for (int k = 0; k < 4; ++k) {
			peer.send(10401, new Body().b(1));
		}
		Client.waitFor("its steps", () -> other.column == 12);
		// Its menu, (0) follow: without a follow charm the client offers the mall.
		Client.select(other.name);
		Client.keys(-5, 48);
		Client.waitForDialog(29);
		assertTrue(Client.dialogText().contains("Bạn không có bất kỳ theo đạo cụ"));
		Client.keys(-7);
		// The merchant sells one (its list's last row, one of it): the finder walks to him.
		Client.keys(-6, 49, 49);
		Client.waitForState(49);
		Client.keys(-2, -5);
		Client.waitForState(44);
		ItemSlot[] goods = (ItemSlot[]) Client.field(game.itemList, "items");
		assertEquals("Bùa theo dõi", goods[goods.length - 1].description);
		for (int k = 1; k < goods.length; ++k) {
			Client.keys(-2);
		}
		Client.keys(-5, -5);
		Client.waitForDialog(19);
		Client.waitFor("the dialog to close", () -> !game.dialog.isVisible());
		Client.keys(-7);
		Client.waitForState(30);
		// It comes back towards the merchant; now the hero walks after it.
		for (int k = 0; k < 6; ++k) {
			peer.send(10401, new Body().b(0));
		}
		Client.waitFor("its steps", () -> other.column == 7);
		Client.select(other.name);
		Client.keys(-5, 48);
		Client.waitFor("following", () -> "Tự động theo Ngày".equals(banner()));
		Client.waitFor("the hero near it", () -> Math.abs(game.player.row - other.row) + Math.abs(game.player.column - other.column) <= 3);
		// It turns right and takes five steps.
		for (int k = 0; k < 6; ++k) {
			peer.send(10401, new Body().b(3));
		}
		Client.waitFor("its steps", () -> other.row == 13);
		Client.waitFor("the hero after it", () -> game.player.state == 0 && Math.abs(game.player.row - 13) + Math.abs(game.player.column - 7) <= 3);
		// It leaves the game: the follow ends with the client's text.
		peer.close();
		Client.waitForDialog(11);
		assertTrue(Client.dialogText().startsWith("Không tuân theo những cầu thủ: ở phía bên kia"));
		Client.keys(-7);
	}

	/** From the village to the forest: the finder walks to the bear's map's portal, then down through it. */
	static void toForest() throws Exception {
		Client.keys(-6, 49, 51);
		finder();
		Client.keys(-2, -2, -2, -5);
		Client.waitForDialog(19);
		Client.keys(-7);
		Client.waitFor("the walk to the portal", () -> Client.game.player.row == 8 && Client.game.player.column == 18 && Client.game.player.state == 0);
		Client.game.keyPressed(-2);
		Client.waitFor("the portal", () -> Client.game.getState() == 1);
		Client.game.keyReleased(-2);
		arrive(2);
	}

	@Test
	public void i_dieThenReviveAtTheCorpse() throws Exception {
		toForest();
		// A tap on the bear attacks it; it strikes back until the hero dies: the death panel.
		tap(15, 14);
		Client.waitFor("the death panel", () -> game.overlay != null);
		assertEquals(0, game.player.hp);
		// (2) back to the village as a soul; its corpse stays in the forest.
		Client.keys(50);
		arrive(1);
		assertTrue(game.scene.corpse != null);
		assertEquals(2, game.scene.corpseMapId);
		// '#' takes the soul to its corpse's map.
		Client.keys(35);
		arrive(2);
		// A step near the corpse offers the revival; fire revives there.
		stepOnto(game.player.row, game.player.column - 1);
		assertTrue((Boolean) Client.field(game.scene, "revivalOffered"));
		Client.keys(-5);
		Client.waitFor("the revival", () -> game.scene.corpse == null);
		assertEquals(50, game.player.hp);
	}
}
