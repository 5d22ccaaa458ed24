package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;
import unnamed.ChatMessage;
import unnamed.Layout;
import unnamed.Painter;
import unnamed.TeamInfo;

/** The team, trading and duels with other players, whom the test plays over sockets. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {

	private static GameControl game;
	private static Peer mate;
	private static Peer applicant;
	private static long tradeId;

	@BeforeClass
	public static void start() throws Exception {
		game = Client.enterMap();
		// The setting "Hiển thị người chơi" is on, so the other players show and can be selected.
		game.client.profile.options[1] = true;
		mate = Peer.join("Đồng đội");
		applicant = Peer.join("Ứng viên");
	}

	/** The peer answers the notice it was sent and gives its text. */
	private static String answer(Peer peer, boolean yes) throws Exception {
		DataInputStream notice = peer.await(20816);
		notice.readByte();
		long id = notice.readLong();
		String text = notice.readUTF();
		peer.send(10819, new Body().l(id).b(yes ? 0 : 1));
		return text;
	}

	/** The player menu on the mate: select him, -5, then the entry's digit. */
	private static void onMate(int digit) throws Exception {
		Client.select("Đồng đội");
		Client.keys(-5);
		Client.waitFor("the player menu", () -> game.choiceMenu.isActive());
		Client.keys(48 + digit);
	}

	private static Object banner() throws Exception {
		return Client.field(game.scene, "bannerText");
	}

	/** The peer's trade updates up to the first of that type; its body after the type byte. */
	private static DataInputStream trade(Peer peer, int type) throws Exception {
		while (true) {
			DataInputStream update = peer.await(20910);
			if (update.readByte() == type) {
				return update;
			}
		}
	}

	private static int units() {
		return game.teamMembers == null ? 0 : game.teamMembers.length;
	}

	@Test
	public void a_inviteAPlayerToTheTeam() throws Exception {
		onMate(3);
		Client.waitForDialog(19);
		assertEquals("Một yêu cầu thành công và chờ đợi cho bài trả lời", Client.dialogText());
		Client.keys(-7);
		assertEquals(game.player.name + " mời bạn gia nhập đội.", answer(mate, true));
		assertEquals(6, mate.await(20426).readByte());
		Client.waitFor("the answer", () -> "【Đồng đội】Gia nhập đội bóng".equals(banner()));
		// The team bar of the map.
		Client.waitFor("the team bar", () -> units() == 2);
		assertTrue(game.teamMembers[0].leader);
		assertEquals(mate.code, game.teamMembers[1].id);
	}

	@Test
	public void b_answerATimedQuestion() throws Exception {
		applicant.send(10104, new Body());
		DataInputStream teams = applicant.await(20104);
		assertEquals(1, teams.readByte());
		long team = teams.readLong();
		assertEquals(game.player.name, teams.readUTF());
		applicant.send(10457, new Body().l(team));
		assertEquals(3, applicant.await(20457).readByte());
		Client.waitForDialog(52);
		assertEquals("Ứng viên (Lv1) xin gia nhập đội của bạn.", Client.dialogText());
		Client.keys(-5);
		assertEquals(0, applicant.await(20458).readByte());
		Client.waitFor("the team bar", () -> units() == 3);
	}

	@Test
	public void c_teamPanelKickAndLeave() throws Exception {
		// Main menu, (3) social, (4) team.
		Client.keys(-6, 51, 52);
		Client.waitForState(42);
		Client.waitFor("the members", () -> Client.field(game.teamPanel, "names") != null);
		assertArrayEquals(new String[] { game.player.name, "Đồng đội", "Ứng viên" }, (String[]) Client.field(game.teamPanel, "names"));
		assertArrayEquals(new int[] { 100, 100, 100 }, (int[]) Client.field(game.teamPanel, "hps"));
		// The third member: the leader's options, (3) kick, and once more OK.
		Client.keys(-2, -2, -5);
		Client.waitForDialog(20);
		Client.keys(-2, -2, -5);
		Client.waitForDialog(21);
		Client.keys(-5);
		applicant.await(20437);
		Client.waitForDialog(19);
		assertEquals("Đã đuổi Ứng viên ra khỏi đội.", Client.dialogText());
		Client.keys(-7);
		Client.waitFor("two members", () -> ((String[]) Client.field(game.teamPanel, "names")).length == 2);
		// The own row offers leaving only.
		Client.keys(-5);
		Client.waitForDialog(20);
		assertEquals("Rời khỏi đội", Client.dialogText());
		Client.keys(-5);
		Client.waitForDialog(21);
		Client.keys(-5);
		Client.waitForState(30);
		Client.waitFor("no team bar", () -> units() == 0);
	}

	@Test
	public void d_joinAnOpenTeam() throws Exception {
		mate.send(10426, new Body().l(applicant.id));
		assertEquals(2, mate.await(20426).readByte());
		answer(applicant, true);
		assertEquals(8, mate.await(20426).readByte());
		Client.keys(-6, 51, 52);
		Client.waitForState(42);
		Client.waitFor("no team", () -> Client.field(game.teamPanel, "names") != null);
		assertEquals(0, ((String[]) Client.field(game.teamPanel, "names")).length);
		Client.keys(-5);
		Client.waitForState(65);
		TeamInfo[] teams = (TeamInfo[]) Client.field(game.teamListScreen, "teams");
		assertEquals(1, teams.length);
		assertEquals("Đồng đội", teams[0].captainName);
		assertEquals("2", teams[0].memberCount);
		Client.keys(-5);
		Client.waitForDialog(19);
		assertEquals("Áp dụng cho tham gia thành công, xin vui lòng chờ phản ứng", Client.dialogText());
		Client.keys(-7);
		DataInputStream question = mate.await(21030);
		mate.send(11030, new Body().b(question.readByte()).z(true));
		Client.waitFor("the team bar", () -> units() == 3);
		ChatMessage[] lines = (ChatMessage[]) Client.field(game.scene, "messageLines");
		assertEquals("队长已经同意了你的请求", lines[0].text);
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void e_askAPlayerToTrade() throws Exception {
		onMate(7);
		Client.waitFor("the banner", () -> "Có những cầu thủĐồng độiBan hành một".equals(banner()));
		DataInputStream invitation = mate.await(20909);
		assertEquals(game.player.code, invitation.readShort());
		mate.send(10909, new Body().b(1).s(game.player.code));
		Client.waitForState(46);
		assertEquals("Đồng đội", Client.field(game.tradeScreen, "partnerName"));
		// -7 cancels it for both.
		Client.keys(-7);
		Client.waitForState(30);
		assertEquals(1, trade(mate, 7).readByte());
	}

	@Test
	public void f_answerATradeInvitation() throws Exception {
		for (int key : new int[] { -7, -5 }) {
			mate.send(10908, new Body().s(game.player.code));
			Client.waitForDialog(23);
			assertEquals("Я3Đồng độiΨ gửi giao dịch của bạn", Client.dialogText());
			Client.keys(key);
		}
		// -7 refused, OK took it.
		assertEquals(3, mate.await(20908).readByte());
		Client.waitForState(46);
		DataInputStream started = trade(mate, 1);
		started.readByte();
		tradeId = started.readLong();
		assertEquals(game.player.name, started.readUTF());
	}

	@Test
	public void g_tradeItemsAndGold() throws Exception {
		// The first slot, then the bag's second item: 2 of the 5 "Bình máu".
		Client.keys(-5);
		Client.waitForState(50);
		Client.waitFor("the bag", () -> !GameControl.waiting);
		Client.keys(-4, -5, 50, -5);
		Client.waitForState(46);
		// The gold slot: more than the hero has, then 100.
		Client.keys(-2, -2, -5, 53, 48, 48, 48, -5);
		Client.waitForDialog(11);
		assertEquals("Thiếu tiền", Client.dialogText());
		Client.keys(-7, -5, 49, 48, 48);
		// A tap on the box over an item slot goes to the box alone: the slot is not chosen.
		Object box = Client.field(game.tradeScreen, "dialog");
		int x = (Integer) Client.field(box, "dialogX");
		int y = (Integer) Client.field(box, "dialogY");
		int bottom = y + (Integer) Client.field(box, "dialogHeight") - 20;
		int slot = 0;
		while (!(slot % 7 != 6 && Painter.hitTest(game.touchRects[slot][0] + 5, game.touchRects[slot][1] + 5, x, y,
				(Integer) Client.field(box, "dialogWidth"), bottom - y))) {
			++slot;
		}
		game.pointerPressed(game.touchRects[slot][0] + 5, game.touchRects[slot][1] + 5);
		assertEquals(2, Client.field(game.tradeScreen, "selRow"));
		assertFalse((Boolean) Client.field(game.tradeScreen, "inPartnerPanel"));
		// OK is tapped at the end of its word, where the gold box draws it: its title is shorter
		// than the quantity box's before it.
		game.pointerPressed(x + 6 + Layout.font.stringWidth("Xác định"), bottom + 2);
		Client.waitFor("the gold offered", () -> (Integer) Client.field(game.tradeScreen, "offeredGold") == 100);
		// The mate puts in 50 gold and confirms; '#' confirms here.
		mate.send(10910, new Body().b(4).l(tradeId).i(50));
		Client.waitFor("the mate's gold", () -> (Integer) Client.field(game.tradeScreen, "partnerGold") == 50);
		mate.send(10910, new Body().b(5).l(tradeId).i(50).b(0));
		Client.waitFor("the mate's confirmation", () -> (Boolean) Client.field(game.tradeScreen, "partnerConfirmed"));
		Client.keys(35);
		Client.waitForDialog(19);
		assertEquals("Giao dịch thành công", Client.dialogText());
		assertEquals(30, game.getState());
		trade(mate, 8);
		// The mate's bag: 1000 - 50 + 100 gold, and 5 + 2 potions.
		mate.send(10709, new Body());
		DataInputStream bag = mate.await(20709);
		assertEquals(1050, bag.readInt());
		bag.readByte();
		for (int n = bag.readByte(); n > 0; --n) {
			bag.readLong();
			bag.readByte();
			bag.readUTF();
			bag.readByte();
			bag.readBoolean();
			bag.readByte();
		}
		bag.readByte();
		assertEquals(1, bag.readByte());
		bag.readLong();
		assertEquals(2, bag.readInt());
		bag.readBoolean();
		assertEquals(7, bag.readByte());
		Client.keys(-7);
	}

	@Test
	public void h_challengeToADuel() throws Exception {
		for (boolean yes : new boolean[] { false, true }) {
			onMate(5);
			Client.waitFor("the banner", () -> "Ứng dụng đã được ban hành, chờ đợi ...".equals(banner()));
			assertEquals(game.player.name + " thách đấu với bạn.", answer(mate, yes));
			if (!yes) {
				Client.waitFor("the refusal", () -> "Từ chối và bạn chứng minh thiết!".equals(banner()));
			}
		}
		Client.waitFor("the duel", () -> game.player.duelId == mate.code);
		assertEquals(0, mate.await(20618).readByte());
		// The mate leaves: the duel ends for the hero.
		mate.close();
		Client.waitFor("the end", () -> "Chứng minh cuối cùng của họ: bên kia đã được ra khỏi dây chuyền lắp ráp.".equals(banner()));
		assertEquals(0, game.player.duelId);
		// A duel with a rival: the hero strikes it with the bar's plain attack (key 1) until it
		// falls; the duel ends for both, and the hero earns a duel point.
		Peer rival = Peer.join("Đối thủ");
		Client.select("Đối thủ");
		Client.keys(-5, 53);
		answer(rival, true);
		Client.waitFor("the duel", () -> game.player.duelId == rival.code);
		game.shortcutIds[0][0] = -5;
		Client.keys(49);
		Client.waitFor("the end", () -> "Chứng minh cuối cùng của họ: những người chết khác.".equals(banner()));
		assertEquals(0, game.player.duelId);
		assertEquals(1, game.player.duelPoints);
		DataInputStream end = rival.await(20618);
		while (end.readByte() != 1) {
			end = rival.await(20618);
		}
		assertEquals(0, end.readByte());
	}
}
