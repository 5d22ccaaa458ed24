package cn.jalbevik.spacetime.control;

import static cn.jalbevik.spacetime.control.FieldTest.banner;
import static cn.jalbevik.spacetime.control.FieldTest.inBag;
import static cn.jalbevik.spacetime.control.FieldTest.stepOnto;
import static cn.jalbevik.spacetime.control.FieldTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;

import unnamed.Actor;
import unnamed.ItemSlot;

/** Combat and the shortcut bar: attacks, skills, items, pages, combos, auto-battle, graves, showing players. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

	static GameControl game;
	static int skill;

	@BeforeClass
	public static void start() throws Exception {
		game = Client.enterMap();
		// The bar as the setup screen leaves it: 1 the job's skill, 2 a skill not learned yet,
		// 4 show/hide players, 5 plain attack.
		skill = 1 + (game.player.job << 4);
		int[] page = { -(skill + 10), -(skill + 11), 0, -7, -5 };
		System.arraycopy(page, 0, game.shortcutIds[0], 0, page.length);
		// The potion goes on key 3 through the setup screen (system menu (7)), as a user puts it.
		Client.keys(-6, 35, 55);
		Client.waitForState(35);
		Client.keys(-4, -4, -5);
		Client.waitFor("the skills and items", () -> !GameControl.waiting);
		Client.keys(-2, -2, -5);
		assertEquals(2, game.shortcutIds[0][2]);
		Client.keys(-7);
		Client.waitForState(30);
	}

	static Actor unit(String code) {
		return (Actor) game.map.actorMap.get(code);
	}

	@Test
	public void a_showAndHidePlayers() throws Exception {
		Peer peer = Peer.join("Đối thủ");
		String key = String.valueOf(peer.code);
		Client.waitFor("the other player", () -> unit(key) != null);
		Actor other = unit(key);
		Thread.sleep(500);
		assertFalse(other.attackable);
		// Key 4 holds "show players": the other one comes on the screen.
		Client.keys(52);
		Client.waitFor("it to show", () -> other.attackable);
		// A plain attack on it (key 5) is refused: the hero is below level 20.
		Client.select(other.name);
		Client.keys(53);
		assertEquals("Bạn đang quá yếu, ít nhất là 20!", banner());
		Client.keys(52);
		Client.waitFor("it to hide", () -> !other.attackable);
		peer.close();
	}

	@Test
	public void b_plainAttack() throws Exception {
		// Towards the wolf leader, then fire on it: the hero walks up and hits until it dies.
		tap(15, 12);
		Client.waitFor("the walk", () -> game.player.row == 14 && game.player.column == 12 && game.player.state == 0);
		Client.select("Sói đầu đàn");
		Actor leader = game.scene.actor;
		Client.keys(-5);
		Client.waitFor("the damage text", () -> {
			for (Object text : ((Vector) Client.field(game.scene, "damageTexts")).toArray()) {
				if ("-12".equals(Client.field(text, "text"))) {
					return true;
				}
			}
			return false;
		});
		Client.waitFor("the first hit on its HP bar", () -> leader.hp == 28);
		Client.waitFor("the kill", () -> leader.state == 4);
		assertEquals(30, game.player.exp);
		assertTrue(game.player.hp < 100);
		// It left a loot bag with the auto-battle charm.
		tap(20, 12);
		Client.waitFor("the walk", () -> Math.abs(game.player.row - 20) + Math.abs(game.player.column - 12) == 1 && game.player.state == 0);
		stepOnto(20, 12);
		Client.keys(-5);
		Client.waitForState(31);
		Client.waitFor("the bag's items", () -> Client.field(game.lootBag, "names") != null);
		Client.keys(-5);
		Client.waitForDialog(19);
		assertEquals("Nhận được Bùa tự động x1", Client.dialogText());
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void c_useAPotionFromTheBar() throws Exception {
		// Key 3: a potion of the bag heals what the leader took, and one potion fewer is left.
		int hp = game.player.hp;
		Client.keys(51);
		// Again at once: the potions' channel is still cooling (a second).
		Client.keys(51);
		assertEquals("Làm mát thời gian chưa đến!", banner());
		Client.waitFor("the heal", () -> game.player.hp == Math.min(100, hp + 50));
		assertEquals(4, inBag("Bình máu"));
		// The last of them leaves the bar.
		for (int k = 0; k < 4; ++k) {
			Thread.sleep(1000);
			Client.keys(51);
		}
		Client.waitFor("the empty slot", () -> game.shortcutIds[0][2] == 0);
		assertEquals("Ghi đã được sử dụng hết!", banner());
		assertEquals(0, inBag("Bình máu"));
	}

	@Test
	public void d_switchTheBarPage() throws Exception {
		Client.keys(57);
		assertEquals(1, game.activeBar);
		Client.keys(57);
		assertEquals(0, game.activeBar);
	}

	@Test
	public void e_autoBattle() throws Exception {
		// The charm from the bag (its menu, (2) use) opens the auto-battle setup.
		Client.keys(-6, 56);
		Client.waitForState(34);
		Client.waitFor("the bag", () -> Client.field(game.inventoryScreen, "items") != null);
		ItemSlot[] items = (ItemSlot[]) Client.field(game.inventoryScreen, "items");
		int index = 0;
		while (!"Я3Bùa tự độngΨ".equals(items[index].info)) {
			++index;
		}
		for (int k = 0; k < index; ++k) {
			Client.keys(-4);
		}
		Client.keys(-5, 50);
		Client.waitForState(78);
		// Its skill row: the skill list, the job's skill; then start.
		Client.keys(-5);
		Client.waitForState(35);
		Client.waitFor("the skill list", () -> !GameControl.waiting);
		Client.keys(-5);
		Client.waitForState(78);
		Client.keys(-6);
		Client.waitForDialog(19);
		assertTrue(Client.dialogText().startsWith("60Phút, bạn sẽ được tự động"));
		Client.keys(-7);
		// The hero finds a wolf and fights it alone, until a key stops it.
		Client.waitFor("a kill", () -> game.player.exp == 40);
		Client.keys(-1);
		assertFalse((Boolean) Client.field(game.scene, "autoBattling"));
	}

	@Test
	public void f_combo() throws Exception {
		// '*' with no combo keys set.
		Client.keys(42);
		assertEquals("Thông số kỹ thuật cần thiết lập sự kết hợp!", banner());
		// The combo row: plain attack, then the skill. Not on the hero itself.
		game.shortcutIds[2][0] = -5;
		game.shortcutIds[2][1] = -(skill + 10);
		Client.select(game.player.name);
		Client.keys(42);
		Client.waitFor("the refusal", () -> "Không thể phát hành combo của riêng mình!".equals(banner()));
		assertFalse((Boolean) Client.field(game.scene, "comboModeActive"));
		// The wolf that the auto-battle left alive: walk near it; the combo chains on it until it dies.
		Actor wolf = unit("2001") != null && unit("2001").state == 0 ? unit("2001") : unit("2002");
		tap(wolf.row + 3, wolf.column);
		Client.waitFor("the walk", () -> Math.abs(game.player.row - wolf.row - 3) + Math.abs(game.player.column - wolf.column) == 1 && game.player.state == 0);
		Client.select("Sói hoang");
		int mp = game.player.mp;
		Client.keys(42);
		Client.waitFor("the kill", () -> wolf.state == 4);
		assertEquals(50, game.player.exp);
		assertEquals(mp - 5, game.player.mp);
		assertFalse((Boolean) Client.field(game.scene, "comboModeActive"));
	}

	@Test
	public void g_skill() throws Exception {
		FieldTest.toForest();
		tap(14, 9);
		Client.waitFor("the walk", () -> Math.abs(game.player.row - 14) + Math.abs(game.player.column - 9) == 1 && game.player.state == 0);
		Client.select("Gấu đen");
		Actor bear = game.scene.actor;
		int hp = game.player.hp;
		int casts = game.player.mp / 5;
		// Key 2: a skill not learned is never ready.
		Client.keys(50);
		assertEquals("Kỹ năng làm mát thời gian chưa đến!", banner());
		// Key 1: the hero goes within the skill's range and casts it again and again, each time
		// for its mana, out of the bear's reach.
		Client.keys(49);
		Client.waitFor("the casts", () -> bear.hp == 400 - casts * 23 && game.player.mp == 0);
		assertEquals(hp, game.player.hp);
		Client.waitFor("the skill to be ready", () -> game.scene.skills[skill].ready);
		Client.keys(49);
		assertEquals("Không đủ mana", banner());
	}

	@Test
	public void h_robAGrave() throws Exception {
		// Another player comes to the forest and falls to the bear.
		Peer peer = Peer.join("Nạn nhân");
		peer.send(10403, new Body().s(2));
		peer.await(20403);
		// A turn right and four steps, a turn down and nine steps: next to the bear.
		for (int k = 0; k < 5; ++k) {
			peer.send(10401, new Body().b(3));
		}
		for (int k = 0; k < 10; ++k) {
			peer.send(10401, new Body().b(1));
		}
		String key = String.valueOf(peer.code);
		Client.waitFor("its walk", () -> unit(key) != null && unit(key).row == 14 && unit(key).column == 13);
		peer.send(10601, new Body().s(2103));
		peer.send(10601, new Body().s(2103));
		Client.waitFor("its death", () -> unit(key) != null && unit(key).state == 4);
		// Its grave menu, (1) tomb: it is below level 20.
		Client.select(unit(key).name);
		Client.keys(-5, 49);
		assertEquals("Các mức khác quá thấp, tới mức 20!", banner());
		// The traveller's grave: next to it, the robbing takes its time, then the gold.
		tap(5, 14);
		Client.waitFor("the walk", () -> Math.abs(game.player.row - 5) + Math.abs(game.player.column - 14) == 1 && game.player.state == 0);
		Client.select("Lữ khách Lv30");
		Client.keys(-5, 49);
		Client.waitForDialog(11);
		assertEquals("Bạn đào được 50 vàng từ mộ của Lữ khách.", Client.dialogText());
		peer.close();
	}
}
