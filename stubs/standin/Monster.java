// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * A monster of a map (kind 3 on the client): its cell (row is the x cell, column the y cell, as
 * the client's actors keep them), its HP, and once killed the loot bag it leaves and when it comes
 * back. Kind 2 in the definitions is a gather point (unnamed.Creature.category 2).
 */
final class Monster {
	/** def, name, level, maxHp, kind, attack, experience, the catalogue serial it leaves or gives. */
	static final Object[][] DEFS = {
		{ 1, "Sói hoang", 1, 30, 0, 4, 10, 2 },
		{ 2, "Bụi cỏ", 1, 1, 2, 0, 0, 4 },
		{ 3, "Gấu đen", 20, 400, 0, 60, 200, 6 },
		{ 4, "Sói đầu đàn", 3, 40, 0, 6, 30, 10 },
	};
	/** Milliseconds before a killed monster or a gathered bush is back. */
	static final int RESPAWN = 20000;

	final short code;
	final int def;
	final byte row;
	final byte column;
	int hp;
	boolean dead;
	/** What the loot bag holds (empty: no bag). Its id is the bag's id on the client. */
	final List<Item> loot = new ArrayList<Item>();
	final byte bagId;
	long back;

	Monster(int code, int def, int row, int column, int bagId) {
		this.code = (short) code;
		this.def = def;
		this.row = (byte) row;
		this.column = (byte) column;
		this.bagId = (byte) bagId;
		this.hp = maxHp();
	}

	private Object[] defn() {
		return DEFS[def - 1];
	}

	String name() {
		return (String) defn()[1];
	}

	int level() {
		return (Integer) defn()[2];
	}

	int maxHp() {
		return (Integer) defn()[3];
	}

	int kind() {
		return (Integer) defn()[4];
	}

	int attack() {
		return (Integer) defn()[5];
	}

	int experience() {
		return (Integer) defn()[6];
	}

	int drop() {
		return (Integer) defn()[7];
	}

	/** How far a monster reaches to strike back. */
	static final int REACH = 2;

	/** Cells between this monster and a hero (the client's distanceBetween). */
	int distance(Hero h) {
		return Math.abs(row - h.row) + Math.abs(column - h.column);
	}
}
