// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/** The stand-in's answers for one area of the game, kept in a file of its own. */
abstract class Part {
	final GameServer server;

	Part(GameServer server) {
		this.server = server;
	}

	/** Answers one request of the client; false when it is not this part's (the next part reads the body anew). */
	abstract boolean handle(GameServer.Client client, int code, DataInputStream p) throws IOException;

	/** Opens what an NPC of this part's role opens when the hero talks to it; false when not its role. */
	boolean talk(GameServer.Client client, Npc npc, byte option) throws IOException {
		return false;
	}

	/** The hero leaves the game (or goes back to its character list). */
	void left(Hero hero) throws IOException {
	}
}
