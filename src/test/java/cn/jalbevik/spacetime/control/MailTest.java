package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;
import unnamed.NoticeQueue;
import unnamed.ItemSlot;
import unnamed.MailItem;
import unnamed.MailScreen;

/** Mail: reading, taking attachments, replying, deleting and writing, with another player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {

	static Peer peer;

	@BeforeClass
	public static void start() throws Exception {
		Client.enterMap();
		// Other players shown on the map (the profile's option that a shortcut action toggles).
		Client.game.client.profile.options[1] = true;
		peer = Peer.join("Lan");
	}

	private static MailScreen mail() {
		return Client.game.mailScreen;
	}

	/** The mail's text as the reading panel shows it, once it has arrived. */
	private static void waitForMail() throws Exception {
		Client.waitFor("the mail", () -> mail() != null && Client.field(mail(), "currentMail") != null && !GameControl.waiting);
	}

	@Test
	public void a_readAMailFromItsNotice() throws Exception {
		// The other player mails the hero 100 gold and its wooden sword.
		peer.send(10709, new Body());
		DataInputStream bag = peer.await(20709);
		bag.readInt();
		bag.readShort();
		long sword = bag.readLong();
		peer.send(10808, new Body().b(0).l(Client.game.player.timer).b(0).str("Quà").str("Tặng bạn").z(true).l(100).b(1).l(sword).b(1));
		assertEquals(1, peer.await(20808).readByte());
		Client.waitFor("the mail notice", () -> NoticeQueue.iconFrame == 1);
		Client.keys(-7);
		Client.waitForDialog(27);
		assertEquals("Thư mới từ Lan: Quà", Client.dialogText());
		Client.keys(-5);
		Client.waitForState(51);
		Client.waitFor("the inbox", () -> mail() != null && Client.field(mail(), "inbox") != null && !GameControl.waiting);
		MailItem row = ((MailItem[]) Client.field(mail(), "inbox"))[0];
		assertEquals("Lan", row.sender);
		assertEquals("Quà", row.title);
		assertEquals(0, row.readFlag);
		Client.keys(-5);
		waitForMail();
		assertEquals("Tặng bạn", mail().body);
		assertEquals(100, mail().gold);
		assertEquals("Kiếm gỗ", mail().attachments[0].description);
	}

	@Test
	public void b_takeTheGoldAndTheItem() throws Exception {
		Client.keys(-5, 50);
		Client.waitFor("gold taken", () -> "Thêm tiền cho thành công".equals(Client.dialogText()));
		assertEquals(0, mail().gold);
		// Nothing is left to take in the gold field.
		Client.waitFor("the dialog closed", () -> !Client.game.dialog.isVisible());
		Client.keys(-5, 50);
		assertEquals("Magic có thể trích xuất tiền là 0!", Client.dialogText());
		Client.waitFor("the dialog closed", () -> !Client.game.dialog.isVisible());
		// The cursor goes back to the gold field before the reply comes: the item's slot empties.
		Client.keys(-4, -5);
		Client.game.keyPressed(50);
		Client.game.keyPressed(-3);
		Client.waitFor("item taken", () -> "Nhận e-mail đính kèm thành công".equals(Client.dialogText()));
		assertNull(mail().attachments[0]);
		Client.waitFor("the dialog closed", () -> !Client.game.dialog.isVisible());
	}

	@Test
	public void c_replyToTheMail() throws Exception {
		Client.keys(-5, 49);
		Client.waitFor("the compose panel", () -> Client.field(mail(), "currentMail") == null && !GameControl.waiting);
		assertEquals("Lan", Client.field(mail(), "recipientName"));
		assertEquals("Re:Quà", Client.field(mail(), "subject"));
		Client.keys(-6, 49);
		Client.waitFor("sent", () -> "发送信件成功,对方在线.".equals(Client.dialogText()));
		assertEquals(30, Client.game.getState());
		DataInputStream notice = peer.await(20817);
		assertEquals(7, notice.readByte());
		notice.readLong();
		assertTrue(notice.readUTF().contains("Re:Quà"));
		Client.waitFor("the dialog closed", () -> !Client.game.dialog.isVisible());
	}

	@Test
	public void d_readAMailAfterOneWithGold() throws Exception {
		peer.send(10808, new Body().b(0).l(Client.game.player.timer).b(0).str("Vàng").str("Cho bạn").z(true).l(30).b(0));
		peer.await(20808);
		peer.send(10808, new Body().b(0).l(Client.game.player.timer).b(0).str("Thư").str("Chào").z(false));
		peer.await(20808);
		// The inbox from the main menu: (0) mail, (2) e-mail.
		Client.keys(-6, 48, 50);
		Client.waitForState(51);
		Client.waitFor("the inbox", () -> mail() != null && Client.field(mail(), "inbox") != null && !GameControl.waiting);
		// The gold mail, then the one without gold, which shows none.
		String[] titles = { "Vàng", "Thư" };
		long[] gold = { 30, 0 };
		for (int m = 0; m < titles.length; ++m) {
			MailItem[] inbox = (MailItem[]) Client.field(mail(), "inbox");
			int row = 0;
			while (!titles[m].equals(inbox[row].title)) {
				++row;
			}
			for (int k = (Integer) Client.field(mail(), "inboxCursor"); k != row; k += k < row ? 1 : -1) {
				Client.keys(k < row ? -2 : -1);
			}
			Client.keys(-5);
			waitForMail();
			assertEquals(gold[m], mail().gold);
			Client.keys(-7);
		}
		// Back to the first row, and to the map.
		for (int k = (Integer) Client.field(mail(), "inboxCursor"); k > 0; --k) {
			Client.keys(-1);
		}
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void e_deleteAMail() throws Exception {
		// The inbox from the main menu: (0) mail, (2) e-mail.
		Client.keys(-6, 48, 50);
		Client.waitForState(51);
		Client.waitFor("the inbox", () -> mail() != null && Client.field(mail(), "inbox") != null && !GameControl.waiting);
		Client.keys(35);
		Client.waitFor("deleted", () -> "Hủy bỏ thư thành công".equals(Client.dialogText()));
		assertNull(((MailItem[]) Client.field(mail(), "inbox"))[0]);
		Client.keys(-7);
		Client.waitFor("the dialog closed", () -> !Client.game.dialog.isVisible());
		Client.keys(-7);
		Client.waitForState(30);
	}

	@Test
	public void f_writeAMailWithAnItem() throws Exception {
		Client.select("Lan");
		// The player menu: (6) e-mail.
		Client.keys(-5, 54);
		Client.waitForState(51);
		Client.waitFor("the compose panel", () -> !GameControl.waiting);
		assertEquals("Lan", Client.field(mail(), "recipientName"));
		// The first item slot, then the first item of the bag.
		Client.keys(-4, -5);
		Client.waitForState(34);
		Client.waitFor("the bag", () -> !GameControl.waiting);
		// The gold and the sword taken from Lan's mail are in the bag.
		assertEquals(1100, Client.field(Client.game.inventoryScreen, "coinCount"));
		int swords = 0;
		for (ItemSlot item : (ItemSlot[]) Client.field(Client.game.inventoryScreen, "items")) {
			swords += item != null && "Я3Kiếm gỗΨ".equals(item.info) ? 1 : 0;
		}
		assertEquals(2, swords);
		Client.keys(-5);
		Client.waitForState(51);
		// The attachment's line shows the name that its info marks.
		assertEquals("Kiếm gỗ", mail().attachments[0].description);
		Client.keys(-6, 49);
		Client.waitFor("sent", () -> "发送信件成功,对方在线.".equals(Client.dialogText()));
		peer.await(20817);
		peer.send(10810, new Body());
		DataInputStream inbox = peer.await(20810);
		assertEquals(5, inbox.readByte());
		assertEquals(2, inbox.readByte());
		Client.waitFor("the dialog closed", () -> !Client.game.dialog.isVisible());
	}

	@Test
	public void g_writeToAnUnknownHeroOrWithoutATitle() throws Exception {
		// The main menu: (0) mail, (1) write; then (2) edit.
		Client.keys(-6, 48, 49);
		Client.waitForState(51);
		Client.waitFor("the compose panel", () -> !GameControl.waiting);
		// The gold box opens empty; up makes it 1.
		Client.keys(-5, -1);
		assertEquals("1", Client.field(Client.field(mail(), "dialog"), "input"));
		Client.keys(-7);
		Client.keys(-6, 50);
		Client.form("Không ai", "Chào", "Nội dung");
		Client.waitFor("the compose panel", () -> Client.game.getState() == 51 && !GameControl.waiting);
		Client.keys(-6, 49);
		Client.waitFor("refused", () -> "系统找不到信件收件人.".equals(Client.dialogText()));
		Client.waitFor("the dialog closed", () -> !Client.game.dialog.isVisible());
		Client.keys(-6, 50);
		Client.form("Lan", "");
		assertEquals("名字和标题不能为空!", Client.formError());
	}
}
