// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A character of an account, with what the server keeps of it. */
final class Hero {
	long id;
	short code;
	String name;
	byte level = 1;
	byte job;
	byte gender;
	short mapId = GameServer.MAP_ID;
	byte row = 8;
	byte column = 8;
	byte direction = 1;
	int hp = 100;
	int maxHp = 100;
	int mp = 50;
	int maxMp = 50;
	int gold = 1000;
	final List<Item> bag = new ArrayList<Item>();
	final List<Mail> mails = new ArrayList<Mail>();
	/** What the hero keeps in storage, and the storage open now (its own, or its guild's). */
	final List<Item> stored = new ArrayList<Item>();
	List<Item> storage = stored;
	Team team;
	Guild guild;
	byte guildRank;
	Account account;
	GameServer.Client online;
	/** The PK mode it chose (0-3) and its high display (the system menu). */
	byte pkMode;
	boolean highDisplay;
	/** Its tasks, one line each: a new hero is to see the village head. */
	final List<String> tasks = new ArrayList<String>(Collections.singletonList("Gặp " + GameServer.NPCS[0].name));
	/** What its duels earned it, and its opponent in the duel it fights now. */
	int duelPoints;
	Hero duel;
	/** Strength, agility, intellect and constitution, and the attribute points not spent yet. */
	final int[] attributes = { 5, 5, 5, 5 };
	int points = 5;
	/** Levels of the job's 16 skills and of the 4 shared ones (as the skill data 20716 sends them). */
	final byte[] skills = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	int skillPoints = 3;
	boolean riding;
	/** Its friends, the players it blocked (their chat lines do not reach it) and its enemies. */
	final List<Hero> friends = new ArrayList<Hero>();
	final List<Hero> blocked = new ArrayList<Hero>();
	final List<Hero> enemies = new ArrayList<Hero>();
	/** What killing other players earned it (the PK ranking). */
	int sin;
	/** Its master, its apprentices, and the points each apprentice taken brings. */
	Hero master;
	final List<Hero> apprentices = new ArrayList<Hero>();
	int masterPoints;
	/** The tournament group it registered in (0 none), its battle team, the day it last entered the dungeon. */
	byte tournamentGroup;
	String battleTeam;
	long dungeonDay = -1;
	/** What the hero gave its guild, what it lent the guild's fund, and its vote in the guild's election. */
	int contribution;
	int lent;
	boolean voted;
	int votes;
	int exp;
	/** Where a dead hero's corpse lies while it walks as a soul (map 0: no corpse). */
	short corpseMap;
	byte corpseRow;
	byte corpseColumn;
	/** Its grave was robbed since it died (the player menu's "Tomb", 10489). */
	boolean graveRobbed;

	/** The bag's item of that catalogue serial, or null. */
	Item held(int serial) {
		for (Item item : bag) {
			if (item.serial == serial) {
				return item;
			}
		}
		return null;
	}

	/** The bag's item of that id, or null. */
	Item item(long itemId) {
		for (Item item : bag) {
			if (item.id == itemId) {
				return item;
			}
		}
		return null;
	}
}
