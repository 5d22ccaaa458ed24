package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;

import org.junit.runners.MethodSorters;

import standin.Body;
import unnamed.NoticeQueue;
import unnamed.GuildEntry;
import unnamed.ItemSlot;
import unnamed.Player;
import unnamed.PlayerListScreen;

/**
 * The guild: its menu, the lists, joining and leaving, the leader's management, and what the
 * guild NPCs open. The other members are players on sockets.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest {

	static GameControl game;
	/** The leader of "Hổ Trắng", and a player invited to the client's guild later. */
	static Peer tiger;
	static Peer friend;

	@BeforeClass
	public static void start() throws Exception {
		game = Client.enterMap();
		tiger = Peer.join("Hổ");
		tiger.send(10459, new Body().str("Hổ Trắng").str("Bang của hổ."));
		assertEquals(1, tiger.await(20459).readByte());
	}

	/** Main menu, (3) social, (6) guild. */
	private static void guildMenu() throws Exception {
		backToMap();
		Client.keys(-6, 51, 54);
		Client.waitFor("the guild menu", () -> game.choiceMenu.isActive() && game.choiceMenu.getType() == 34);
	}

	/** The guild menu's entry (1 to 5), once its screen has what it asked for. */
	private static void guildScreen(int entry) throws Exception {
		guildMenu();
		Client.keys(48 + entry);
		Client.waitFor("the guild screen", () -> game.getState() == 75 && !GameControl.waiting);
	}

	private static GuildEntry[] rows() throws Exception {
		return (GuildEntry[]) Client.field(game.getGuildScreen(), "rows");
	}

	private static GuildEntry selected() throws Exception {
		return rows()[(Integer) Client.field(game.getGuildScreen(), "selected")];
	}

	/** Moves the selection to the row of that name. */
	private static void selectRow(String name) throws Exception {
		int row = 0;
		while (rows()[row] == null || !name.equals(rows()[row].name)) {
			++row;
		}
		for (int k = (Integer) Client.field(game.getGuildScreen(), "selected"); k != row; k += k < row ? 1 : -1) {
			Client.keys(k < row ? -2 : -1);
		}
		assertEquals(name, selected().name);
	}

	/** Waits until the dialog on screen (an auto-closing one) is gone. */
	private static void closed() throws Exception {
		Client.waitFor("the dialog to close", () -> !game.dialog.isVisible());
	}

	private static void backToMap() throws Exception {
		while (game.getState() != 30 || game.dialog.isVisible()) {
			Client.keys(-7);
		}
	}

	/** Talks to the NPC of that name. */
	private static void talk(String npc) throws Exception {
		Client.select(npc);
		Client.keys(-5);
	}

	/** The text of a notice that a peer got (20816 asks, 20818 tells), answered yes or no. */
	private static String answer(Peer peer, int code, boolean yes) throws Exception {
		DataInputStream notice = peer.await(code);
		notice.readByte();
		long id = notice.readLong();
		String text = notice.readUTF();
		peer.send(10819, new Body().l(id).b(yes ? 0 : 1));
		return text;
	}

	/** The id of the guild of that name, from the list the peer asks for. */
	private static long guildId(Peer peer, String name) throws Exception {
		long guild = 0;
		peer.send(10461, new Body().b(1));
		DataInputStream list = peer.await(20461);
		list.readByte();
		list.readByte();
		for (int n = list.readByte(), k = 0; k < n; ++k) {
			int id = list.readInt();
			guild = name.equals(list.readUTF()) ? id : guild;
			list.readUTF();
			list.readShort();
		}
		return guild;
	}

	/** On the map, -7 opens the oldest notice. */
	private static String notice() throws Exception {
		backToMap();
		Client.waitFor("a notice", () -> NoticeQueue.iconFrame != -1);
		Client.keys(-7);
		Client.waitFor("the notice", () -> game.dialog.isVisible());
		return Client.dialogText();
	}

	@Test
	public void a_openTheGuildMenu() throws Exception {
		guildMenu();
		assertFalse(game.guildStanding.inGuild);
		// Donating needs a guild: its entry stays closed.
		Client.keys(49);
		assertTrue(game.choiceMenu.isActive());
		Client.keys(-7);
	}

	@Test
	public void b_browseGuildsAndReadADescription() throws Exception {
		guildScreen(2);
		assertEquals("Hổ Trắng", rows()[0].name);
		assertEquals("Hổ", rows()[0].role);
		assertEquals("1", rows()[0].detail);
		// Menu, (1) view.
		Client.keys(-5, 49);
		Client.waitFor("the description", () -> !GameControl.waiting);
		assertEquals("Bang của hổ.", rows()[0].description);
		Client.keys(-7);
	}

	@Test
	public void c_searchAGuildByName() throws Exception {
		// Menu, (3) search: a name no guild has.
		Client.keys(-5, 51);
		Client.form("Không Có");
		Client.waitForDialog(11);
		assertTrue(Client.dialogText().startsWith("Tìm kiếm không thành công"));
		Client.keys(-7);
		Client.keys(-5, 51);
		Client.form("Hổ Trắng");
		Client.waitFor("the guild found", () -> rows() != null && rows().length == 1);
		assertEquals("Hổ", rows()[0].role);
	}

	@Test
	public void d_applyToJoinAGuild() throws Exception {
		// Menu, (2) join.
		Client.keys(-5, 50);
		Client.waitForDialog(19);
		assertEquals("申请已经发出,等待帮主的审核.", Client.dialogText());
		assertTrue(answer(tiger, 20816, true).contains(game.player.name));
		assertEquals("Bạn đã gia nhập guild Hổ Trắng.", notice());
		Client.keys(-7);
	}

	@Test
	public void e_donate() throws Exception {
		guildScreen(1);
		// Row 1: gold; an empty amount is refused first.
		Client.keys(-5, -5);
		Client.waitForDialog(19);
		assertTrue(Client.dialogText().startsWith("Xin vui lòng nhập các con số!"));
		Client.keys(-7, 49, 48, 48, -5);
		Client.waitForDialog(11);
		assertTrue(Client.dialogText().startsWith("Tôi vui mừng bạn có thể thực hiện như một đóng góp lớn"));
		assertTrue(game.guildStanding.contributionText.contains("100"));
		backToMap();
	}

	@Test
	public void f_browseMembers() throws Exception {
		guildScreen(3);
		assertEquals(2, rows().length);
		assertEquals("Hổ", rows()[0].name);
		assertEquals("Chính thực tế", rows()[0].role);
		assertEquals(game.player.name, rows()[1].name);
		assertEquals("Bangzhong", rows()[1].role);
		assertTrue(rows()[1].online);
	}

	@Test
	public void f_takeTheLeadThenHandItOnAfterAKick() throws Exception {
		// A third player joins the tiger's guild, and the tiger hands the client the lead.
		Peer third = Peer.join("Ba");
		third.send(10463, new Body().l(guildId(third, "Hổ Trắng")));
		assertEquals(4, third.await(20463).readByte());
		answer(tiger, 20816, true);
		answer(third, 20818, true);
		tiger.send(10472, new Body().l(game.player.timer));
		assertEquals(3, tiger.await(20472).readByte());
		// The client kicks the tiger, whose row comes before its own, then hands the lead on.
		guildScreen(4);
		selectRow("Hổ");
		Client.keys(-5, 51);
		Client.waitForDialog(19);
		closed();
		selectRow("Ba");
		Client.keys(-5, 53);
		Client.waitForDialog(19);
		assertEquals("Chính thực tế", selected().role);
		assertEquals("Bangzhong", rows()[1].role);
		closed();
		guildScreen(3);
	}

	@Test
	public void g_leaveTheGuild() throws Exception {
		selectRow(game.player.name);
		// Menu, (7) leave, OK.
		Client.keys(-5, 55);
		Client.waitForDialog(38);
		Client.keys(-5);
		Client.waitForDialog(19);
		assertEquals("你已经成功退出所在帮派.", Client.dialogText());
		assertEquals(30, game.getState());
		guildMenu();
		assertFalse(game.guildStanding.inGuild);
		Client.keys(-7);
	}

	@Test
	public void h_createAGuild() throws Exception {
		talk("Bang hội");
		// A name that is taken is refused; then a free one.
		Client.form("Hổ Trắng", "Bang của rồng.");
		Client.waitForDialog(11);
		assertEquals("Tên guild đã được sử dụng.", Client.dialogText());
		Client.keys(-7);
		talk("Bang hội");
		Client.form("Rồng Vàng", "Bang của rồng.");
		Client.waitForDialog(19);
		assertEquals("恭喜:创建帮派成功!", Client.dialogText());
		guildMenu();
		assertEquals(1, game.guildStanding.position);
		Client.keys(-7);
	}

	@Test
	public void i_inviteAPlayer() throws Exception {
		friend = Peer.join("Bạn");
		Client.waitFor("the friend on the map", () -> game.map.actorMap.get(String.valueOf(friend.code)) != null);
		// Main menu, (3) social, (3) nearby; the friend's row, menu, (5) guild invite.
		Client.keys(-6, 51, 51);
		Client.waitForState(47);
		PlayerListScreen list = game.playerList;
		for (int k = 0; k < 20 && !"Bạn".equals(((Player[]) Client.field(list, "players"))[(Integer) Client.field(list, "selectedIndex")].name); ++k) {
			Client.keys(-2);
		}
		Client.keys(-5, 53);
		Client.waitForDialog(19);
		assertEquals("Lời mời đã được phát hành, chờ đợi cho bài trả lời khác.", Client.dialogText());
		assertTrue(answer(friend, 20816, true).contains("Rồng Vàng"));
		assertEquals("Bạn đã gia nhập guild.", notice());
		Client.keys(-7);
	}

	@Test
	public void j_appointAndRemoveAViceLeader() throws Exception {
		guildScreen(4);
		selectRow("Bạn");
		Client.keys(-5, 49);
		Client.waitForDialog(19);
		assertEquals("Phó chính thực tế", selected().role);
		closed();
		Client.keys(-5, 50);
		Client.waitFor("the vice removed", () -> "Bangzhong".equals(selected().role));
	}

	@Test
	public void k_sendAGuildBulkMail() throws Exception {
		// Menu, (4) bulk mail: empty text is refused.
		closed();
		Client.keys(-5, 52);
		Client.form("");
		assertEquals("邮件内容不能为空!", Client.formError());
		Client.form("Họp guild tối nay.");
		DataInputStream notice = friend.await(20817);
		assertEquals(7, notice.readByte());
		notice.readLong();
		assertTrue(notice.readUTF().contains(game.player.name));
	}

	@Test
	public void l_editTheDescription() throws Exception {
		// Menu, (6) edit the description: the form shows the old text.
		Client.waitFor("the form closed", () -> !game.client.formShowing);
		Client.keys(-5, 54);
		Client.waitFor("the form", () -> game.client.formShowing);
		InputScreen form = game.client.inputScreen;
		assertEquals("Bang của rồng.", ((TextField) Client.field(form, "inputField")).getString());
		Client.form("Rồng bay lên.");
		Client.waitFor("the form closed", () -> !game.client.formShowing);
		Client.keys(-5, 54);
		Client.waitFor("the form", () -> game.client.formShowing);
		assertEquals("Rồng bay lên.", ((TextField) Client.field(form, "inputField")).getString());
		Client.form("Rồng bay lên.");
		Client.waitFor("the form closed", () -> !game.client.formShowing);
		backToMap();
	}

	@Test
	public void m_voteInTheElection() throws Exception {
		guildScreen(5);
		assertEquals(game.player.name, selected().name);
		assertEquals("0", selected().detail);
		Client.keys(-5);
		Client.waitForDialog(19);
		assertEquals("Bình chọn thành công!", Client.dialogText());
		assertEquals("1", selected().detail);
		// A second vote is refused.
		closed();
		Client.keys(-2, -5);
		Client.waitForDialog(11);
		assertEquals("Bạn đã bỏ phiếu.", Client.dialogText());
		backToMap();
	}

	@Test
	public void n_guildStorageAndFund() throws Exception {
		talk("Kho guild");
		Client.waitFor("the guild's panel", () -> game.getState() == 76 && !GameControl.waiting);
		assertEquals(0, Client.field(game.storagePanel, "fund"));
		// Menu, (2) fund, (1) donate 600.
		Client.keys(-6, 50, 49, 54, 48, 48, -5);
		Client.waitForDialog(11);
		Client.keys(-7);
		Client.waitFor("the fund", () -> (Integer) Client.field(game.storagePanel, "fund") == 600);
		// Menu, (2) fund, (2) lend 100.
		Client.keys(-6, 50, 50, 49, 48, 48, -5);
		Client.waitFor("the fund", () -> (Integer) Client.field(game.storagePanel, "fund") == 700);
		assertEquals("Bạn đã cho guild vay 100", Client.field(game.storagePanel, "fundText"));
		// Menu, (3) donate an item: the bag's first, the wooden sword (worth 50).
		closed();
		Client.keys(-6, 51);
		Client.waitFor("the bag", () -> game.getState() == 34 && !GameControl.waiting);
		Client.keys(-5);
		Client.waitForDialog(11);
		assertTrue(Client.dialogText().contains("650"));
		Client.keys(-7);
		closed();
		// Back at the panel: menu, (1) the guild's storage, (1) deposit: the bag's first item goes
		// into the guild's storage, which the panel then lists.
		talk("Kho guild");
		Client.waitFor("the guild's panel", () -> game.getState() == 76 && !GameControl.waiting);
		Client.keys(-6, 49, 49);
		Client.waitFor("the bag", () -> game.getState() == 34 && !GameControl.waiting);
		String item = ((ItemSlot[]) Client.field(game.inventoryScreen, "items"))[0].info;
		item = item.substring(2, item.indexOf('Ψ'));
		Client.keys(-5);
		Client.waitForDialog(19);
		assertEquals("Đã gửi " + item + " x1.", Client.dialogText());
		Client.keys(-5);
		closed();
		Client.keys(-7);
		Client.waitForState(76);
		Client.waitFor("the stored items", () -> !GameControl.waiting);
		// After the sword given above.
		assertEquals("Kiếm gỗ", ((String[]) Client.field(game.storagePanel, "names"))[0]);
		assertEquals(item, ((String[]) Client.field(game.storagePanel, "names"))[1]);
		backToMap();
	}

	@Test
	public void o_registerForTheCityWar() throws Exception {
		talk("Thành chiến");
		Client.waitFor("the cities", () -> game.getState() == 75 && !GameControl.waiting);
		assertEquals("Thành Đông", rows()[0].name);
		Client.keys(-5);
		Client.waitForDialog(11);
		assertEquals("恭喜,报名成功,请留意最新战事通知.", Client.dialogText());
		backToMap();
	}

	@Test
	public void p_clanPointsRanking() throws Exception {
		for (int k = 1; k <= 4; ++k) {
			Peer peer = Peer.join("Chủ " + k);
			peer.send(10459, new Body().str("Bang " + k).str(""));
			peer.await(20459);
		}
		talk("Xếp hạng guild");
		Client.waitFor("the ranks", () -> game.getState() == 75 && !GameControl.waiting);
		// The client's guild leads with the 650 its leader gave; five to a page.
		assertEquals(5, rows().length);
		assertEquals("1", rows()[0].name);
		assertEquals("Rồng Vàng", rows()[0].role);
		assertEquals("650", rows()[0].detail);
		// '#' asks the next page of ranks.
		Client.keys(35);
		Client.waitFor("the second page", () -> rows().length == 6);
		assertEquals("6", rows()[5].name);
		backToMap();
	}

	@Test
	public void q_kickAMember() throws Exception {
		// A player applies; the leader answers the notice yes.
		Peer other = Peer.join("Khách");
		other.send(10463, new Body().l(guildId(other, "Rồng Vàng")));
		assertEquals(4, other.await(20463).readByte());
		assertTrue(notice().startsWith("Khách"));
		Client.keys(-5);
		assertEquals("Bạn đã gia nhập guild Rồng Vàng.", answer(other, 20818, true));
		guildScreen(4);
		selectRow("Khách");
		Client.keys(-5, 51);
		Client.waitForDialog(19);
		assertEquals("成功把ta踢出了本帮!", Client.dialogText());
		assertNull(rows()[(Integer) Client.field(game.getGuildScreen(), "selected")]);
		// Another command on the emptied row asks for a member.
		closed();
		Client.keys(-5, 49);
		Client.waitForDialog(11);
		assertEquals("Chọn đối tượng!", Client.dialogText());
		Client.keys(-7);
	}

	@Test
	public void r_handOverTheLeadership() throws Exception {
		closed();
		selectRow("Bạn");
		Client.keys(-5, 53);
		Client.waitForDialog(19);
		assertEquals("Chính thực tế", selected().role);
		assertEquals("Bangzhong", rows()[0].role);
		backToMap();
		guildMenu();
		assertEquals(0, game.guildStanding.position);
		Client.keys(-7);
	}

	@Test
	public void s_enterTheGuildMap() throws Exception {
		talk("Lãnh địa guild");
		Client.waitFor("the guild maps", () -> game.getState() == 75 && !GameControl.waiting);
		selectRow("Rồng Vàng");
		// Menu, (1) enter.
		Client.keys(-5, 49);
		Client.waitFor("the guild's map", () -> game.getState() == 30 && game.player.row == 20 && game.player.column == 20);
		Client.waitFor("the map loaded", () -> game.map != null && game.map.actorsLoaded);
	}
}
