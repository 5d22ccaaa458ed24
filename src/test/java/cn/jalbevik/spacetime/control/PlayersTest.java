package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;
import standin.Given;

import unnamed.ChatMessage;
import unnamed.FriendEntry;
import unnamed.Actor;
import unnamed.Player;

/**
 * Other players: their info, friends, the player lists, the PK ranking and going to a player, with
 * another player on the stand-in played by a socket client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest {

	static Peer peer;

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
		// The setting that shows the other players on the map (off on a new profile).
		Client.game.client.profile.options[1] = true;
		peer = Peer.join("Khách");
	}

	/** Waits for a dialog with that text, then lets it go (an info box by -7; type 19 closes by itself). */
	private static void sees(String text) throws Exception {
		GameControl game = Client.game;
		Client.waitFor(text, () -> text.equals(Client.dialogText()));
		if (game.dialog.getDialogType() != 19) {
			Client.keys(-7);
		}
		Client.waitFor("the dialog to close", () -> !game.dialog.isVisible());
	}

	/** Main menu "(3)" social, then its entry n (1-8). */
	private static void social(int n) throws Exception {
		Client.keys(-6, 51, 48 + n);
	}

	/** The rows of the player list on screen. */
	private static Player[] rows() throws Exception {
		return (Player[]) Client.field(Client.game.playerList, "players");
	}

	@Test
	public void a_viewAPlayer() throws Exception {
		peer.send(10459, new Body().str("Rồng").str(""));
		peer.await(20459);
		Client.select("Khách");
		// The player menu's "(1) Xem".
		Client.keys(-5, 49);
		Client.waitForState(48);
		Client.waitFor("its info", () -> !GameControl.waiting);
		String[] labels = (String[]) Client.field(Client.game.equipPanel, "labels");
		assertEquals("Biệt danh:Khách", labels[0]);
		assertEquals("Lớp:1", labels[1]);
		assertEquals("Guild:Rồng", labels[3]);
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void b_addAFriend() throws Exception {
		Client.select("Khách");
		Client.keys(-5, 52);
		sees("Thêm bạn bè thành công");
		Client.keys(-5, 52);
		sees("Đã được thêm vào như là bạn bè, và không cần phải lặp lại các hoạt động");
	}

	@Test
	public void c_goToAPlayer() throws Exception {
		GameControl game = Client.game;
		Actor other = (Actor) game.map.actorMap.get(String.valueOf(peer.code));
		for (int k = 0; k < 3; ++k) {
			peer.send(10401, new Body().b(1));
		}
		Client.waitFor("its steps", () -> other.column == 11);
		// The friend list's "(9) Thuận Nghĩa", offered for an online friend.
		social(5);
		Client.waitForState(45);
		Client.waitFor("the list", () -> !GameControl.waiting);
		Client.keys(-5, 57);
		Client.waitFor("the move", () -> game.getState() == 30 && game.player.column == 11);
		assertEquals(8, game.player.row);
	}

	@Test
	public void d_friendListAndRemove() throws Exception {
		// A second friend, who then goes offline.
		Peer other = Peer.join("Bạn");
		Client.select("Bạn");
		Client.keys(-5, 52);
		sees("Thêm bạn bè thành công");
		other.close();
		social(5);
		Client.waitForState(45);
		Client.waitFor("the list", () -> !GameControl.waiting);
		FriendEntry[] friends = (FriendEntry[]) Client.field(Client.game.friendList, "friends");
		assertEquals(2, friends.length);
		assertEquals("Khách", friends[0].name);
		// The last row, "(6) xóa": the menu then opens on the row left.
		Client.keys(-2, -5, 54);
		sees("Hủy bỏ bạn bè thành công");
		Client.keys(-5);
		assertTrue(Client.game.choiceMenu.isActive());
		Client.keys(-7);
		// "(6) xóa".
		Client.keys(-5, 54);
		sees("Hủy bỏ bạn bè thành công");
		assertEquals(0, ((FriendEntry[]) Client.field(Client.game.friendList, "friends")).length);
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void e_nearbyList() throws Exception {
		GameControl game = Client.game;
		social(3);
		Client.waitForState(47);
		int own = -1;
		int other = -1;
		for (int i = 0; i < rows().length; ++i) {
			own = rows()[i] == game.player ? i : own;
			other = "Khách".equals(rows()[i].name) ? i : other;
		}
		assertFalse(own < 0 || other < 0);
		// The own row refuses "(2) chat"; the other's row adds a friend.
		for (int i = 0; i < own; ++i) {
			Client.keys(-2);
		}
		Client.keys(-5, 50);
		sees("Không thể thực hiện thao tác này một mình.");
		for (int i = own; i != other; i += other > own ? 1 : -1) {
			Client.keys(other > own ? -2 : -1);
		}
		Client.keys(-5, 51);
		sees("Thêm bạn bè thành công");
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void f_enemyList() throws Exception {
		GameControl game = Client.game;
		Given.killed(Client.server, game.player.name, "Khách");
		social(7);
		Client.waitForState(47);
		Client.waitFor("the list", () -> !GameControl.waiting);
		assertEquals("Khách", rows()[0].name);
		// "(1)" the eye of heaven, confirmed: where the enemy is comes as a system line.
		Client.keys(-5, 49);
		Client.waitForDialog(40);
		Client.keys(-5);
		sees("Việc sử dụng thành công của mắt trên bầu trời!");
		String system = "";
		for (Object line : ((Vector[]) Client.field(game.chatPanel, "messageLists"))[5]) {
			system += (system.isEmpty() ? "" : " ") + ((ChatMessage) line).text;
		}
		assertEquals("[Hệ thống]:Khách đang ở bản đồ 1 (8, 11)", system);
		// "(3)" deletes it.
		Client.keys(-5, 51);
		sees("Hủy bỏ nhân vật thành công");
		assertEquals(0, rows().length);
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void g_blacklist() throws Exception {
		GameControl game = Client.game;
		// Blocked from its chat line (the chat log's "(8)").
		peer.send(10803, new Body().str("Mua không?"));
		Client.waitFor("its line", () -> ((Vector[]) Client.field(game.chatPanel, "messageLists"))[1].size() > 0);
		Client.keys(48, 50, -5, 56);
		sees("您已将此人添加到黑名单!");
		Client.keys(-7);
		Client.waitForState(30);
		social(8);
		Client.waitForState(47);
		Client.waitFor("the list", () -> !GameControl.waiting);
		assertEquals("Khách", rows()[0].name);
		// "(3) Khiếu nại" sends a complaint through the GM form.
		Client.keys(-5, 51);
		Client.form("Người này lừa đảo");
		sees("GM đã nhận yêu cầu số 1 của bạn.");
		// "(2) nâng" unblocks.
		Client.keys(-5, 50);
		sees("Hủy bỏ nhân vật thành công");
		assertEquals(0, rows().length);
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void h_pkRankingAndSinValue() throws Exception {
		// The constable NPC opens the ranking; fire on a row, "(1)" the sin value.
		Client.select("Bộ khoái");
		Client.keys(-5);
		Client.waitForState(47);
		assertEquals("Khách", rows()[0].name);
		assertEquals(1, rows()[0].value);
		Client.keys(-5, 49);
		sees("KháchGiá trị của cầu thủ tội1");
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void i_couples() throws Exception {
		social(1);
		sees("Tính năng này chưa được mở!");
	}
}
