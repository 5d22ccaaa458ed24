package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account in the game: a new guest's password, renaming the character, and coming back after
 * the connection drops. The methods run in name order on one guest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameAccountTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
	}

	private static void closeDialogs() throws Exception {
		while (Client.game.dialog.isVisible()) {
			Client.keys(-7);
		}
	}

	@Test
	public void a_changeTheNewGuestsPassword() throws Exception {
		// Quick start as a new guest with a new character; the map's first dialog shows the
		// account, the next one offers to change its password.
		Client.newGuest();
		Client.keys(-5);
		Client.waitForDialog(11);
		Client.keys(-5);
		Client.waitForDialog(48);
		Client.keys(-5);
		Client.form("a b");
		assertEquals("输入有误:密码只能是3-10位数字和字母", Client.formError());
		Client.form("newpw1");
		// The map's tips that were waiting behind the offer come first.
		Client.waitFor("the reply", () -> !GameControl.waiting);
		while (!"Đổi mật khẩu thành công!".equals(Client.dialogText()) && Client.game.dialog.isVisible()) {
			Client.keys(-7);
		}
		assertEquals("Đổi mật khẩu thành công!", Client.dialogText());
		closeDialogs();
	}

	@Test
	public void b_renameWithACard() throws Exception {
		GameControl game = Client.game;
		Peer peer = Peer.join("Khách");
		// Main menu (8), the bag: the rename card is the shop row's last item: (1) buy one.
		Client.keys(-6, 56);
		Client.waitFor("the bag's shop row", () -> game.inventoryScreen != null && Client.field(game.inventoryScreen, "shopItems") != null);
		Client.keys(-1, -3, -5, 49, -5);
		Client.waitFor("the purchase", () -> "Mua thành công".equals(Client.dialogText()));
		Client.keys(-5);
		// The card is the fourth item of the bag, after two pieces of equipment and the potions:
		// (2) use it, confirm and give a name another character has.
		Client.keys(-2, -3, -3, -3, -3, -5, 50);
		Client.waitForDialog(50);
		Client.keys(-5);
		Client.form("Khách");
		Client.waitFor("the refusal", () -> Client.dialogText() != null);
		assertEquals("Sửa đổi thất bại: Tên nhân vật đã được sử dụng!", Client.dialogText());
		closeDialogs();
		Client.keys(-5, 50);
		Client.waitForDialog(50);
		Client.keys(-5);
		Client.form("HiepSi2");
		Client.waitFor("the new name", () -> Client.dialogText() != null);
		assertEquals("Tên nhân vật mới của bạn là:HiepSi2", Client.dialogText());
		assertEquals("HiepSi2", game.player.name);
		// The other player sees it.
		DataInputStream renamed = peer.await(20015);
		assertEquals(game.player.code, renamed.readShort());
		assertEquals("HiepSi2", renamed.readUTF());
		peer.close();
		closeDialogs();
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void c_comeBackAfterTheConnectionDrops() throws Exception {
		GameControl game = Client.game;
		int row = game.player.row;
		int column = game.player.column;
		Client.server.dropLinks();
		Client.waitForDialog(1);
		assertTrue(Client.dialogText().startsWith("Mất kết nối với máy chủ!"));
		// OK leaves the game for the title; quick start logs in with the password changed in the
		// game, which the profile keeps (after the server's saving time).
		Client.keys(-5);
		Client.waitForState(2);
		Client.keys(-5);
		Client.waitForDialog(31);
		// The notice, then the partition: quick start enters with the last character.
		Client.keys(-5, -5);
		Client.waitForState(30);
		assertEquals("HiepSi2", game.player.name);
		assertEquals(row, game.player.row);
		assertEquals(column, game.player.column);
	}
}
