/*
 * Drives one game client through a new guest's first visit to the map: entering it, walking,
 * leaving to the character list and coming back, and watching another player arrive, step and
 * leave. The tests run in name order and share the client that start sets up, so each one begins
 * where the previous one left the game. count tallies the map's actors by kind.
 */
package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Body;

import unnamed.Actor;
import unnamed.Npc;

/** Entering the map, walking on it, and leaving to the character list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
		Client.newGuest();
	}

	/**
	 * Walks every entry of the map's actor table and counts those whose kind matches; an empty
	 * table gives 0.
	 */
	private static int count(int kind) {
		int n = 0;
		for (Enumeration e = Client.game.map.actorMap.elements(); e.hasMoreElements();) {
			if (((Actor) e.nextElement()).kind == kind) {
				++n;
			}
		}
		return n;
	}

	@Test
	public void a_enterTheMap() throws Exception {
		GameControl game = Client.game;
		Client.keys(-5);
		Client.waitForState(30);
		assertEquals("Làng Tân Thủ", game.map.mapName);
		// The job's first skill arrived learned.
		assertEquals(1, game.scene.skills[1 + (game.player.job << 4)].level);
		Client.waitFor("the NPCs' names", () -> "Trưởng làng".equals(((Npc) game.map.actorMap.get("1001")).name));
		assertEquals(15, count(2));
		Client.waitFor("the monsters", () -> count(3) == 3);
		assertNotNull(game.map.actorMap.get(String.valueOf(game.player.code)));
		// A guest's first entry shows the account it was given.
		Client.waitForDialog(11);
		assertTrue(Client.dialogText().contains(game.client.profile.userName));
		// More than one dialog can be queued, so -7 is pressed until none shows, and the next test
		// starts on the bare map.
		while (game.dialog.isVisible()) {
			Client.keys(-7);
		}
	}

	@Test
	public void b_walk() throws Exception {
		GameControl game = Client.game;
		int row = game.player.row;
		// The key is held for 1.5 seconds so the hero takes several steps; the half second after
		// release lets movement settle before the row is compared.
		game.keyPressed(-4);
		Thread.sleep(1500);
		game.keyReleased(-4);
		Thread.sleep(500);
		assertTrue(game.player.row > row + 1);
		assertEquals(3, game.player.direction);
	}

	@Test
	public void c_leaveToTheCharacterListAndComeBack() throws Exception {
		GameControl game = Client.game;
		// The position is read before leaving, so it can be compared once the same character is
		// entered again.
		int row = game.player.row;
		int column = game.player.column;
		// Main menu, system menu, (4) change character.
		Client.keys(-6, 35, 52);
		Client.waitForState(5);
		Client.keys(-5);
		Client.waitForState(30);
		// The server kept where the hero walked to.
		assertEquals(row, game.player.row);
		assertEquals(column, game.player.column);
	}

	@Test
	public void d_anotherPlayerComesWalksAndGoes() throws Exception {
		GameControl game = Client.game;
		Peer peer = Peer.join("Khách");
		String key = String.valueOf(peer.code);
		Client.waitFor("the other player", () -> game.map.actorMap.get(key) != null);
		Actor other = (Actor) game.map.actorMap.get(key);
		int column = other.column;
		// Facing right already: each step moves one cell.
		peer.send(10401, new Body().b(1));
		peer.send(10401, new Body().b(1));
		Client.waitFor("its steps", () -> other.column == column + 2);
		// Closing the peer's connection should remove its actor, so the test waits until its key
		// is gone from the table.
		peer.close();
		Client.waitFor("it to leave", () -> game.map.actorMap.get(key) == null);
	}
}
