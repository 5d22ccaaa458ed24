package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;

import unnamed.ChatMessage;
import unnamed.NoticeQueue;
import unnamed.Actor;

/** The chat log and its channels, with another player on the stand-in played by a socket client. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

	static Peer peer;

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
		peer = Peer.join("Khách");
	}

	/** Whether a chat tab holds a line containing the text. */
	private static boolean shows(int tab, String text) throws Exception {
		for (Object line : ((Vector[]) Client.field(Client.game.chatPanel, "messageLists"))[tab]) {
			if (((ChatMessage) line).text.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static int tab() throws Exception {
		return (Integer) Client.field(Client.game.chatPanel, "tabIndex");
	}

	/** Writes a line into the chat form on screen and presses its send command. */
	private static void say(String text) throws Exception {
		Client.waitFor("the chat form", () -> Client.game.client.formShowing);
		InputScreen form = Client.game.client.inputScreen;
		((TextField) Client.field(form, "secondField")).setString(text);
		Field send = InputScreen.class.getDeclaredField("sendCommand");
		send.setAccessible(true);
		form.commandAction((Command) send.get(null), form);
	}

	/** The text of a line another client got: s 1, l sender, str name, str text. */
	private static String line(DataInputStream p, long sender) throws Exception {
		assertEquals(1, p.readShort());
		assertEquals(sender, p.readLong());
		return p.readUTF() + ":" + p.readUTF();
	}

	/** Accepts the notice that waits on the map (-7 shows it, OK answers yes). */
	private static void accept() throws Exception {
		Client.waitFor("the notice", () -> NoticeQueue.iconFrame != -1);
		Client.keys(-7);
		Client.waitForDialog(25);
		Client.keys(-5);
		Client.waitFor("the dialog to close", () -> !Client.game.dialog.isVisible());
	}

	@Test
	public void a_openTheLogAndBrowseTheChannels() throws Exception {
		peer.send(10803, new Body().str("Xin chào"));
		Client.waitFor("the line", () -> shows(1, "[Khách]:Xin chào"));
		// Main menu "(9)": the log opens on the all-channels tab, which has the line too.
		Client.keys(-6, 57);
		Client.waitForState(38);
		assertEquals(0, tab());
		assertTrue(shows(0, "[Đóng chat][Khách]:Xin chào"));
		Client.keys(-4);
		assertEquals(1, tab());
		Client.keys(51, -3);
		assertEquals(1, tab());
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void b_sendALineOnAChannel() throws Exception {
		GameControl game = Client.game;
		// '0' on the map opens the log; '2' the near tab, '0' speaks on it.
		Client.keys(48, 50, 48);
		say("");
		assertEquals("内容不能为空!", Client.formError());
		say("Chào cả nhà");
		assertEquals(game.player.name + ":Chào cả nhà", line(peer.await(20803), game.player.timer));
		Client.waitFor("the own line", () -> shows(1, "[近聊][" + game.player.name + "]:Chào cả nhà"));
		// The team tab: no team is refused, a team's members get the line.
		Client.keys(52, 48);
		say("Đội ơi");
		Client.waitForDialog(11);
		assertEquals("Bạn không cần phải tham gia bất cứ đội bóng.", Client.dialogText());
		// Khách invites the hero, who accepts its notice on the map.
		Client.keys(-7, -7);
		Client.waitForState(30);
		peer.send(10426, new Body().l(game.player.timer));
		accept();
		Client.keys(48, 52, 48);
		say("Đội ơi");
		assertEquals(game.player.name + ":Đội ơi", line(peer.await(20805), game.player.timer));
		// The guild tab alike.
		Client.keys(53, 48);
		say("Bang ơi");
		Client.waitForDialog(11);
		assertEquals("Bạn không tham gia bất cứ các băng nhóm.", Client.dialogText());
		// Khách founds a guild and invites the hero.
		Client.keys(-7, -7);
		Client.waitForState(30);
		peer.send(10459, new Body().str("Rồng").str(""));
		peer.await(20459);
		peer.send(10464, new Body().l(game.player.timer));
		accept();
		Client.keys(48, 53, 48);
		say("Bang ơi");
		assertEquals(game.player.name + ":Bang ơi", line(peer.await(20807), game.player.timer));
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void c_whisperAPlayer() throws Exception {
		GameControl game = Client.game;
		Peer other = Peer.join("Người");
		// A whisper between the two others does not reach this client.
		peer.send(10801, new Body().l(other.id).str("Bí mật"));
		assertEquals("Khách:Bí mật", line(other.await(20802), peer.id));
		other.send(10803, new Body().str("Ai đó?"));
		Client.waitFor("the line", () -> shows(1, "[Người]:Ai đó?"));
		assertFalse(shows(2, "Bí mật"));
		// The log opens on its newest line; "(1)" whispers its sender.
		Client.keys(48, 50, -5, 49);
		say("Tôi đây");
		assertEquals(game.player.name + ":Tôi đây", line(other.await(20802), game.player.timer));
		Client.waitFor("the own line", () -> shows(2, "对[Người]说:Tôi đây"));
		// Gone offline: the stand-in refuses.
		other.close();
		Client.waitFor("it to leave", () -> game.map.actorMap.get(String.valueOf(other.code)) == null);
		Client.keys(-5, 49);
		say("Còn đó không?");
		Client.waitForDialog(11);
		assertEquals("Họ không trực tuyến, không thể nhận được các tin nhắn chat!", Client.dialogText());
		Client.keys(-7, -7);
		Client.waitForState(30);
	}

	@Test
	public void d_blockAPlayer() throws Exception {
		GameControl game = Client.game;
		peer.send(10803, new Body().str("Mua không?"));
		Client.waitFor("the line", () -> shows(1, "[Khách]:Mua không?"));
		// "(8)" on its newest line blocks the sender.
		Client.keys(48, -5, 56);
		Client.waitForDialog(11);
		assertEquals("您已将此人添加到黑名单!", Client.dialogText());
		Client.keys(-7, -5, 56);
		Client.waitForDialog(11);
		assertEquals("您已经对此人执行过屏蔽操作了.", Client.dialogText());
		Client.keys(-7, -7);
		// Its next line does not arrive; its steps after it do.
		Actor actor = (Actor) game.map.actorMap.get(String.valueOf(peer.code));
		int column = actor.column;
		peer.send(10803, new Body().str("Mua đi!"));
		peer.send(10401, new Body().b(1));
		Client.waitFor("its step", () -> actor.column == column + 1);
		assertFalse(shows(0, "Mua đi!"));
	}

	@Test
	public void e_quickMessages() throws Exception {
		GameControl game = Client.game;
		// On the near tab, "(7)" and its first line: the line goes out without its "(1)".
		Client.keys(48, 50, -5, 55, 49);
		Client.waitFor("the own line", () -> shows(1, "[Đóng chat][" + game.player.name + "]: Xin"));
		// The system tab takes none. "(7)" is tapped this time: once to reach it, then on it.
		Client.keys(54, -5);
		Object menu = game.choiceMenu;
		int rowHeight = (Byte) Client.field(menu, "rowHeight");
		int x = (Integer) Client.field(menu, "panelX") + 10;
		int y = (Integer) Client.field(menu, "panelY") + (Integer) Client.field(menu, "panelHeight") % rowHeight / 2 + 6 * rowHeight + 2;
		game.pointerPressed(x, y);
		game.pointerPressed(x, y);
		assertEquals(12, game.choiceMenu.getType());
		Client.keys(49);
		Client.waitForDialog(11);
		assertEquals("Xin vui lòng chọn đối tượng tư nhân Chat.", Client.dialogText());
		Client.keys(-7, -7);
		Client.waitForState(30);
	}
}
