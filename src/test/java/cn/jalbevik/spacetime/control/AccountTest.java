package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account jobs of the title menu and the login form, against the server stand-in. The methods
 * run in name order: the guest comes first, on a new profile.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
	}

	/** Title item n from wherever the cursor is. */
	private static void titleItem(int n) throws Exception {
		Client.waitForState(2);
		for (int i = 0; i < 7 && (Integer) Client.field(Client.game.menuScreen, "menuIndex") != n; ++i) {
			Client.keys(-2);
		}
		assertEquals(n, Client.field(Client.game.menuScreen, "menuIndex"));
		Client.keys(-5);
	}

	/** The partition list with its notice; back from it to the title. */
	private static void seeListAndLeave() throws Exception {
		Client.waitForState(4);
		Client.waitForDialog(31);
		assertTrue(Client.dialogText().startsWith("Chào mừng"));
		Client.keys(-5, -7);
		Client.waitForState(2);
	}

	/** Login form row and side (0 left, 1 right), then fire. */
	static void loginRow(int row, int side) throws Exception {
		for (int i = 0; i < 5 && (Integer) Client.field(Client.game.menuScreen, "loginFocus") > 0; ++i) {
			Client.keys(-1);
		}
		for (int i = 0; i < row; ++i) {
			Client.keys(-2);
		}
		if (side == 1) {
			Client.keys(-4);
		}
		Client.keys(-5);
	}

	@Test
	public void a_quickStartAsGuest() throws Exception {
		titleItem(0);
		seeListAndLeave();
		assertTrue(Client.game.client.profile.userName.startsWith("guest"));
		assertTrue(Client.game.client.profile.password.length() > 0);
	}

	@Test
	public void b_registerChecksTheFormThenLogsIn() throws Exception {
		titleItem(2);
		Client.form("ab", "secret1");
		assertEquals("输入有误:账号只能是3-10位数字和字母", Client.formError());
		Client.form("hero01", "a b");
		assertEquals("输入有误:密码只能是3-10位数字和字母", Client.formError());
		Client.form("hero01", "secret1");
		seeListAndLeave();
		assertEquals("hero01", Client.game.client.profile.userName);
	}

	@Test
	public void c_loginWithAccountAndPassword() throws Exception {
		titleItem(1);
		Client.waitForState(9);
		loginRow(3, 0);
		seeListAndLeave();
	}

	@Test
	public void d_wrongPasswordIsRefused() throws Exception {
		titleItem(1);
		Client.waitForState(9);
		loginRow(1, 0);
		Client.form("wrong99");
		loginRow(3, 0);
		Client.waitForDialog(4);
		assertEquals("Sai tên tài khoản hoặc mật khẩu!", Client.dialogText());
		// OK goes back to the login form.
		Client.keys(-5);
		Client.waitForState(9);
	}

	@Test
	public void e_changePassword() throws Exception {
		// A wrong old password is refused with the server's text, and the form takes keys again.
		loginRow(4, 1);
		Client.form("hero01", "wrong99", "secret2");
		Client.waitFor("the refusal", () -> "Tài khoản hoặc mật khẩu sai!".equals(Client.dialogText()));
		assertFalse(GameControl.waiting);
		Client.keys(-5);
		loginRow(4, 1);
		Client.form("hero01", "secret1", "secret2");
		Client.waitForDialog(19);
		assertFalse(GameControl.waiting);
		Client.keys(-5);
		loginRow(1, 0);
		Client.form("secret2");
		loginRow(3, 0);
		seeListAndLeave();
	}

	@Test
	public void f_bindPhone() throws Exception {
		titleItem(1);
		Client.waitForState(9);
		loginRow(4, 0);
		Client.waitForDialog(56);
		Client.keys(-5);
		Client.form("hero01", "secret2", "12345");
		assertEquals("输入有误:不合法的手机号码", Client.formError());
		Client.form("hero01", "secret2", "13812345678");
		Client.waitFor("the bind result", () -> "Bind thành công".equals(Client.field(Client.game.dialog, "messageLines") == null
				? null : ((String[]) Client.field(Client.game.dialog, "messageLines"))[0]));
		assertFalse(GameControl.waiting);
		Client.keys(-5);
	}

	@Test
	public void g_recoverPasswordAndUnbindSendTheirSms() throws Exception {
		String sent = "Có được thành công trình ứng dụng của bạn";
		loginRow(5, 1);
		Client.form("hero01");
		Client.waitFor("the recover result", () -> Client.dialogText() != null);
		assertTrue(Client.dialogText().startsWith(sent));
		Client.keys(-5);
		loginRow(5, 0);
		// The unbind text names the account and the phone, and not the password.
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			Client.form("hero01", "secret2");
			Client.waitFor("the unbind result", () -> Client.dialogText() != null);
		} finally {
			System.setOut(out);
		}
		assertTrue(Client.dialogText().startsWith(sent));
		assertTrue(sms.toString("UTF-8").contains("Tài khoản =hero01,已绑定的手机=13812345678."));
		assertFalse(sms.toString("UTF-8").contains("secret2"));
		assertFalse(GameControl.waiting);
		Client.keys(-5);
	}
}
