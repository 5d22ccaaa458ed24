package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;
import unnamed.RelationEntry;

/** Master and apprentice: the list, its help, asking, recruiting, expelling and leaving, with two other players. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MasterTest {

	static Peer master;
	static Peer apprentice;

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
		// Other players shown on the map (the profile's option that a shortcut action toggles).
		Client.game.client.profile.options[1] = true;
		master = Peer.join("Thầy");
		apprentice = Peer.join("Trò");
	}

	/** The other player answers the question it was sent (0 yes, 1 no). */
	private static void answer(Peer peer, int no) throws Exception {
		DataInputStream notice = peer.await(20816);
		notice.readByte();
		peer.send(10819, new Body().l(notice.readLong()).b(no));
	}

	private static void sees(String text) throws Exception {
		Client.waitFor(text, () -> text.equals(Client.dialogText()));
	}

	/** Main menu (3) social, (2) master and apprentice. */
	private static RelationEntry[] openList() throws Exception {
		Client.keys(-6, 51, 50);
		Client.waitForState(52);
		Client.waitFor("the list", () -> !GameControl.waiting);
		return (RelationEntry[]) Client.field(Client.game.getMasterPanel(), "entries");
	}

	@Test
	public void a_readTheHelp() throws Exception {
		assertEquals(0, openList().length);
		// An empty list opens the help.
		Client.keys(-5);
		Client.waitForState(63);
		Client.keys(-2, -5);
		Client.waitForState(64);
		String[] lines = (String[]) Client.field(Client.game.getMasterPanel(), "textLines");
		assertTrue(lines[0].startsWith("Thạc sĩ vào ngày hôm sau"));
		Client.keys(-7, -7, -7);
		Client.waitForState(30);
	}

	@Test
	public void b_recruitAnApprentice() throws Exception {
		Client.select("Trò");
		// The player menu: (9) take an apprentice; the first time the other player says no.
		Client.keys(-5, 57);
		sees("Đối với sự thành công có kinh nghiệm");
		answer(apprentice, 1);
		sees("Trò đã từ chối.");
		Client.keys(-7, -5, 57);
		sees("Đối với sự thành công có kinh nghiệm");
		answer(apprentice, 0);
		sees("Có kinh nghiệm thành công!");
	}

	@Test
	public void c_askToBeAnApprentice() throws Exception {
		Client.select("Thầy");
		// The player menu: (8) become an apprentice.
		Client.keys(-5, 56);
		sees("Đối với người tập sự thành công");
		answer(master, 0);
		sees("Huấn luyện viên thành công");
		Client.keys(-7);
		// A second master is refused.
		Client.keys(-5, 56);
		sees("Bạn đã có một bậc thầy");
		Client.keys(-7);
	}

	@Test
	public void d_openTheList() throws Exception {
		RelationEntry[] rows = openList();
		assertEquals(2, rows.length);
		assertEquals("Thầy", rows[0].name);
		assertEquals("Thạc sĩ", rows[0].relation);
		assertEquals("Trò", rows[1].name);
		assertEquals(1, Client.field(Client.game.getMasterPanel(), "points"));
	}

	@Test
	public void e_expelAnApprentice() throws Exception {
		// The apprentice's menu: (4) expel.
		Client.keys(-2, -5, 52);
		sees("Gateway cho một sạch thành công-up");
		Client.keys(-7);
		RelationEntry[] rows = (RelationEntry[]) Client.field(Client.game.getMasterPanel(), "entries");
		assertEquals(1, rows.length);
		assertEquals("Thầy", rows[0].name);
		// The selection is on the master's row: its menu opens.
		Client.keys(-5);
		assertEquals(19, Client.game.choiceMenu.getType());
		Client.keys(-7);
	}

	@Test
	public void f_leaveTheMaster() throws Exception {
		// The master's menu: (4) ask to leave, which the master refuses, then (5) leave at once.
		Client.keys(-1, -5, 52);
		Client.waitForState(30);
		answer(master, 1);
		sees("Từ thất bại");
		Client.keys(-7);
		assertEquals(1, openList().length);
		Client.keys(-5, 53);
		sees("Thành công từ thầy");
		Client.keys(-7);
		assertEquals(0, ((RelationEntry[]) Client.field(Client.game.getMasterPanel(), "entries")).length);
	}
}
