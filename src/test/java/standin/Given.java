package standin;

/**
 * What other areas of the game make on the stand-in (teams, guilds, a player killing another),
 * put there directly for the tests of the areas that read it.
 */
public final class Given {

	/** A team of the named heroes, the first leading it. */
	public static void team(GameServer server, String... names) {
		synchronized (server) {
			Team team = new Team();
			for (String name : names) {
				Hero h = server.hero(name);
				h.team = team;
				team.members.add(h);
			}
		}
	}

	/** A guild of that name with the named heroes. */
	public static void guild(GameServer server, String guildName, String... names) {
		synchronized (server) {
			Guild guild = new Guild();
			guild.name = guildName;
			for (String name : names) {
				Hero h = server.hero(name);
				h.guild = guild;
				guild.members.add(h);
			}
		}
	}

	/** One hero killed the other. */
	public static void killed(GameServer server, String victim, String killer) {
		synchronized (server) {
			Players.killed(server.hero(victim), server.hero(killer));
		}
	}
}
