/*
 * Drives the client entered on the map through its main menu and system menu with key codes, and
 * checks the dialogs, banner, fields and server frames that follow, with other players played over
 * sockets by Peer. The test methods run in name order and share one client, so each relies on the
 * state the one before it left. In these keys -6 opens the main menu, -5 confirms, -7 backs out or
 * refuses, and digits are sent as their character codes.
 */
package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import standin.Body;
import unnamed.NoticeQueue;
import unnamed.Player;

/** The map's main menu and its system menu, and the notices that -7 answers on the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
	}

	/** The system menu: main menu, '#', then the entry's digit. */
	private static void system(int digit) throws Exception {
		// 35 is the '#' key, and 48 + digit is that digit's character code: digit 3 sends 51, the
		// key '3'.
		Client.keys(-6, 35, 48 + digit);
	}

	/** Another player invites the hero to a team; -7 on the map shows the notice. */
	private static Peer invite(Peer peer) throws Exception {
		// The request's long is the hero's player.timer field, and the peer's reply 20426 must
		// start with byte 2 before the hero's side is checked.
		peer.send(10426, new Body().l(Client.game.player.timer));
		assertEquals(2, peer.await(20426).readByte());
		// -7 is pressed only once NoticeQueue.iconFrame reads 0, which the test takes as the
		// notice having arrived.
		Client.waitFor("the notice", () -> NoticeQueue.iconFrame == 0);
		Client.keys(-7);
		Client.waitForDialog(25);
		assertEquals("Mời mời bạn gia nhập đội.", Client.dialogText());
		return peer;
	}

	@Test
	public void a_answerAnInvitation() throws Exception {
		GameControl game = Client.game;
		// invite returns the same peer, so the second invite below reuses this connection and its
		// queued frames.
		Peer peer = invite(Peer.join("Mời"));
		// -7 refuses: the inviter hears it, and the hero is told.
		Client.keys(-7);
		DataInputStream told = peer.await(20426);
		// The inviter's reply carries byte 9 for a refusal and byte 8 for a join (checked further
		// down), each followed by the hero's name.
		assertEquals(9, told.readByte());
		assertEquals(game.player.name, told.readUTF());
		Client.waitForDialog(19);
		assertEquals("Bạn đã thành công từ chối mời đội lên", Client.dialogText());
		Client.keys(-7);
		// OK joins the team.
		invite(peer);
		Client.keys(-5);
		told = peer.await(20426);
		assertEquals(8, told.readByte());
		assertEquals(game.player.name, told.readUTF());
		assertEquals("Thành công gia nhập hàng ngũ", Client.field(game.scene, "bannerText"));
		peer.close();
	}

	@Test
	public void b_eventsAndTasks() throws Exception {
		Client.keys(-6, 52);
		Client.waitForDialog(11);
		assertEquals("Võ đài: Báo danh thi đấu. Chiến đội: Lập chiến đội. Phó bản: Vào phó bản.", Client.dialogText());
		Client.keys(-7);
		assertFalse(Client.game.dialog.isVisible());
		Client.keys(-6, 54);
		Client.waitForDialog(11);
		assertEquals("Gặp Trưởng làng", Client.dialogText());
		Client.keys(-7);
	}

	@Test
	public void c_callAGm() throws Exception {
		system(1);
		Client.form("");
		assertEquals("内容不能为空!", Client.formError());
		Client.form("Tôi bị kẹt");
		Client.waitForDialog(11);
		assertEquals("GM đã nhận yêu cầu số 1 của bạn.", Client.dialogText());
		Client.keys(-7);
	}

	@Test
	public void d_openTheBugForum() throws Exception {
		GameControl game = Client.game;
		// The headless host takes the request without complaint.
		system(2);
		// With the real host the request raises nothing, so no dialog opens.
		assertFalse(game.dialog.isVisible());
		// A host that cannot open it: the client's own text.
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		final List<String> asked = new ArrayList<String>();
		// The proxy records the URL passed to platformRequest and throws, and passes every other
		// method call on to the real host.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						asked.add((String) args[0]);
						throw new IllegalStateException("no browser");
					}
					return method.invoke(host, args);
				}));
		try {
			system(2);
			Client.waitForDialog(11);
		} finally {
			// The real host is put back even when the wait fails, so the throwing proxy never
			// stays in place for later tests.
			MIDletBridge.setMicroEmulator(host);
		}
		assertEquals("Mở trình duyệt, hãy kiểm tra các thiết lập mạng! Team", Client.dialogText());
		assertTrue(asked.get(0).contains("bbs_content"));
		Client.keys(-7);
	}

	@Test
	public void e_unstuck() throws Exception {
		GameControl game = Client.game;
		// Holding -4 for 1200 ms walks the hero to row 10 or beyond, so the unstuck entry has to
		// move him back to cell (8, 8).
		game.keyPressed(-4);
		Thread.sleep(1200);
		game.keyReleased(-4);
		Client.waitFor("a few steps", () -> game.player.row > 9 && !game.player.moving);
		system(3);
		Client.waitFor("the entry cell", () -> game.player.row == 8 && game.player.column == 8);
		assertFalse(GameControl.waiting);
		// The entry is grey for three minutes: choosing it again leaves the menu open.
		system(3);
		assertTrue(game.choiceMenu.isActive());
		assertFalse(GameControl.waiting);
		Client.keys(-7);
	}

	@Test
	public void f_pkMode() throws Exception {
		GameControl game = Client.game;
		system(5);
		assertTrue(game.choiceMenu.isActive());
		// (4) is mode 3, an outlaw.
		Client.keys(52);
		Client.waitFor("the PK mode", () -> game.player.pkMode == 3);
		assertTrue(game.player.isOutlaw());
		Peer peer = Peer.join("Sát thủ");
		// The peer sets its own PK mode to 2, which the server answers with byte 2.
		peer.send(11002, new Body().b(2));
		assertEquals(2, peer.await(21002).readByte());
		// Entering the map again, the records carry both modes.
		system(4);
		Client.waitForState(5);
		Client.keys(-5);
		Client.waitForState(30);
		// actorMap is keyed by the other player's code as a string.
		String key = String.valueOf(peer.code);
		Client.waitFor("the other player", () -> game.map.actorMap.get(key) != null);
		assertEquals(2, ((Player) game.map.actorMap.get(key)).pkMode);
		assertEquals(3, game.player.pkMode);
		peer.close();
		// Dialogs are closed one at a time until none is visible, since their number after
		// re-entry is not fixed.
		while (game.dialog.isVisible()) {
			Client.keys(-7);
		}
	}

	@Test
	public void g_highDisplay() throws Exception {
		GameControl game = Client.game;
		system(6);
		Client.waitFor("high display", () -> game.getSystemMenu().highDisplay);
		// Slow frames no longer cut the players drawn.
		game.scene.actorDisplayLimit = 30;
		game.ping = 3000;
		Thread.sleep(1500);
		assertEquals(30, game.scene.actorDisplayLimit);
		system(6);
		Client.waitFor("high display off", () -> !game.getSystemMenu().highDisplay);
		Client.waitFor("the cut", () -> game.scene.actorDisplayLimit <= 20);
		// ping is set back to 0 so the next tests do not run with slow frames.
		game.ping = 0;
	}

	@Test
	public void h_time() throws Exception {
		system(8);
		Client.waitForDialog(47);
		assertEquals("Thời gian hiện tại", ((String[]) Client.field(Client.game.dialog, "messageLines"))[0]);
		Client.keys(-7);
		assertFalse(Client.game.dialog.isVisible());
	}
}
