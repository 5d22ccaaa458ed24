package standin;

/** A player killing another, put on the stand-in directly for the tests of the lists that read it. */
public final class Given {

	/** One hero killed the other. */
	public static void killed(GameServer server, String victim, String killer) {
		synchronized (server) {
			Players.killed(server.hero(victim), server.hero(killer));
		}
	}
}
