package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The events, each opened by talking to its NPC: the tournament, battle teams, gifts, the dungeon. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
	}

	/** Selects the NPC, talks to it and waits for the dialog its answer shows. */
	private static String talk(String npc) throws Exception {
		Client.select(npc);
		Client.keys(-5);
		Client.waitForDialog(11);
		String text = Client.dialogText();
		Client.keys(-5);
		return text;
	}

	@Test
	public void a_registerForTheTournament() throws Exception {
		assertEquals("请牢记您的分组号并留意最新公告,您的组号是:Я61Ψ.", talk("Võ đài").replace(" ", ""));
		assertEquals("您已经报过名了不能重复报名,您之前的报名号是:Я61Ψ.", talk("Võ đài").replace(" ", ""));
	}

	@Test
	public void b_createABattleTeam() throws Exception {
		Client.select("Chiến đội");
		Client.keys(-5);
		Client.form("");
		assertEquals("战队名称不能为空!", Client.formError());
		Client.form("Rồng");
		Client.waitFor("the form to close", () -> !Client.game.client.formShowing);
		assertEquals("Chiến đội của bạn: Rồng", talk("Chiến đội"));
	}

	@Test
	public void c_giveAGift() throws Exception {
		GameControl game = Client.game;
		// Main menu (8), the bag: the gift is the shop row's seventh item: (1) buy one.
		Client.keys(-6, 56);
		Client.waitFor("the bag's shop row", () -> game.inventoryScreen != null && Client.field(game.inventoryScreen, "shopItems") != null);
		Client.keys(-1, -3, -3, -5, 49, -5);
		Client.waitFor("the purchase", () -> "Mua thành công".equals(Client.dialogText()));
		Client.keys(-5, -7);
		Client.waitForState(30);
		assertEquals("送礼成功,您获得200经验回礼.", talk("Trưởng làng"));
		// The gift is gone: the chief says his line again.
		assertEquals("Chào mừng đến Làng Tân Thủ!", talk("Trưởng làng"));
	}

	@Test
	public void d_enterTheDungeonOnceADay() throws Exception {
		GameControl game = Client.game;
		Client.select("Phó bản");
		Client.keys(-5);
		Client.waitFor("the instance's map", () -> game.getState() == 30 && game.player.row == 14 && game.player.column == 6);
		assertFalse(GameControl.waiting);
		assertEquals("Thành bản sao thất bại: Hôm nay bạn không nhận được bản sao của", talk("Phó bản"));
	}
}
