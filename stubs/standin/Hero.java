// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.util.ArrayList;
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
	int exp;
	/** Where a dead hero's corpse lies while it walks as a soul (map 0: no corpse). */
	short corpseMap;
	byte corpseRow;
	byte corpseColumn;
	/** Its grave was robbed since it died (unnamed tomb, 10489). */
	boolean tombed;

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
