package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The program starts to its title menu, and the menu's keys reach help, settings, the portal page and exit. */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
	}

	@Test
	public void titleMenuOpensHelpAndSettingsAndExits() throws Exception {
		GameControl game = Client.game;
		assertEquals(2, game.getState());
		assertEquals(240, GameControl.screenWidth());
		assertEquals(320, GameControl.screenHeight());
		// Up from the first item wraps to the last of the seven.
		Client.keys(-1);
		assertEquals(6, Client.field(game.menuScreen, "menuIndex"));
		// Help is item 4.
		Client.keys(-2, -2, -2, -2, -2, -5);
		Client.waitForState(8);
		assertNotNull(Client.field(game.menuScreen, "helpLines"));
		Client.keys(-7);
		Client.waitForState(2);
		// Settings is item 5: a popup over the title menu; back closes it.
		Client.keys(-2, -5);
		assertTrue((Boolean) Client.field(game.menuScreen, "optionsOpen"));
		Client.keys(-7);
		assertEquals(false, Client.field(game.menuScreen, "optionsOpen"));
		assertEquals(2, game.getState());
		// The portal page is item 3: the host is asked to open the portal's address.
		List<String> requests = new CopyOnWriteArrayList<String>();
		Message.addListener((level, title, text, error) -> requests.add(text));
		Client.keys(-1, -1, -5);
		Client.waitFor("the portal request", () -> requests.toString().contains("http://game.example/"));
		// Exit is item 6: the frame loop ends with the program.
		Client.keys(-2, -2, -2, -5);
		assertEquals(null, Client.field(game, "thread"));
	}
}
