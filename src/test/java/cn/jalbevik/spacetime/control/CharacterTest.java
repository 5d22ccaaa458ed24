/*
 * Drives one client through account registration, the partition list and the character slots. The
 * tests share that session and run in name order, each starting on the screen the previous one
 * left. Kiem is created in slot 0, and Bao in slot 1 before it is deleted. The last test enters
 * the map (state 30) with Kiem.
 */
package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jalbevik.mgup.client.ServerPartition;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Player;

/** The partition list, the character list, creating, deleting and choosing a character. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
		// Register an account: title item 2.
		Client.keys(-2, -2, -5);
		Client.form("hero02", "secret1");
	}

	private static Player[] characters() throws Exception {
		return (Player[]) Client.field(Client.game.menuScreen, "characters");
	}

	/**
	 * Presses fire on the selected slot to reach creation (state 6), then fire again for the name
	 * form. After submitting with -6 it returns to the list (state 5), so callers select an empty
	 * slot first.
	 */
	private static void create(String name) throws Exception {
		Client.keys(-5);
		Client.waitForState(6);
		Client.keys(-5);
		Client.form(name);
		Client.keys(-6);
		Client.waitForState(5);
	}

	@Test
	public void a_partitionListWithItsNotice() throws Exception {
		Client.waitForState(4);
		Client.waitForDialog(31);
		assertEquals("Chào mừng hero02!", Client.dialogText());
		ServerPartition[] partitions = Client.game.menuScreen.serverPartitions;
		assertEquals(1, partitions.length);
		assertEquals("Máy chủ 1", partitions[0].getName());
		Client.keys(-5, -5);
		Client.waitForState(5);
		assertEquals(4, characters().length);
		assertNull(characters()[0]);
	}

	@Test
	public void b_createRefusesAShortNameThenCreates() throws Exception {
		Client.keys(-5);
		Client.waitForState(6);
		Client.keys(-5);
		// The empty name is refused by the form's own check, and the form stays open for the retry
		// with "Kiem".
		Client.form("");
		assertEquals("名称有误:不能少于2位!", Client.formError());
		Client.form("Kiem");
		Client.keys(-6);
		Client.waitForState(5);
		assertEquals("Kiem", characters()[0].name);
		assertEquals(1, characters()[0].level);
	}

	@Test
	public void c_deleteWaitsThirtySeconds() throws Exception {
		// Moving right selects slot 1, so Bao lands beside Kiem rather than replacing it.
		Client.keys(-4);
		create("Bao");
		assertEquals("Bao", characters()[1].name);
		Client.keys(35);
		Client.waitForDialog(58);
		Client.keys(-5);
		Client.waitForDialog(59);
		// Five seconds into the thirty-second wait, dialog 59 and Bao's slot are both unchanged.
		Thread.sleep(5000);
		// Still waiting: nothing was asked of the server yet.
		assertEquals(59, Client.game.dialog.getDialogType());
		assertNotNull(characters()[1]);
		Client.waitFor("the end of the wait", () -> Client.game.dialog.getDialogType() == 8);
		Client.keys(-5);
		Client.waitFor("the slot to empty", () -> characters()[1] == null);
		assertEquals("Kiem", characters()[0].name);
	}

	@Test
	public void d_chooseCharacter() throws Exception {
		// Moving left reselects Kiem in slot 0 before fire enters the map.
		Client.keys(-3, -5);
		Client.waitForState(30);
		assertEquals("Kiem", Client.game.player.name);
		assertTrue(Client.game.player.code > 0);
	}
}
