// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One map of the stand-in: its size, blocked cells, NPCs, portals and monsters. Cells are given as
 * the client's actors keep them: row is the x cell, column the y cell.
 */
final class Land {
	/** The stand-in's maps, new for each server: the village (where a soul goes back to) and a forest. */
	static Land[] world(GameServer server) {
		Land village = new Land(GameServer.MAP_ID, GameServer.MAP_NAME, GameServer.COLS, GameServer.ROWS, GameServer.NPCS);
		// A ring of rocks with a cell that no path reaches inside.
		for (int x = 2; x <= 4; ++x) {
			for (int y = 2; y <= 4; ++y) {
				if (x != 3 || y != 3) {
					village.blocked.add(new int[] { x, y });
				}
			}
		}
		village.portals.add(new Portal(8, 20, 2, "Rừng Trúc", 8, 17));
		village.monsters.add(new Monster(2001, 1, 10, 14, 1));
		village.monsters.add(new Monster(2002, 1, 14, 18, 2));
		village.monsters.add(new Monster(2003, 4, 20, 12, 3));
		Land forest = new Land(2, "Rừng Trúc", 20, 20, new Npc[0]);
		forest.portals.add(new Portal(10, 2, GameServer.MAP_ID, GameServer.MAP_NAME, 10, 4));
		forest.portals.add(new Portal(18, 10, 3, "Hang sâu", 16, 10));
		forest.monsters.add(new Monster(2101, 2, 6, 5, 4));
		forest.monsters.add(new Monster(2102, 1, 12, 8, 5));
		forest.monsters.add(new Monster(2103, 3, 15, 14, 6));
		// A wolf that someone killed: its loot bag lies on the map.
		Monster killed = new Monster(2104, 1, 6, 9, 7);
		killed.dead = true;
		killed.hp = 0;
		killed.loot.add(Item.make(server.newId(), 2, 2));
		killed.loot.add(Item.make(server.newId(), 5, 1));
		forest.monsters.add(killed);
		return new Land[] { village, forest };
	}

	/** A portal: its cell (the client makes the 3 x 2 cells above it a portal), the map it leads to, and where one arrives coming through it. */
	static final class Portal {
		final int row;
		final int column;
		final short link;
		final String label;
		final int arriveRow;
		final int arriveColumn;

		Portal(int row, int column, int link, String label, int arriveRow, int arriveColumn) {
			this.row = row;
			this.column = column;
			this.link = (short) link;
			this.label = label;
			this.arriveRow = arriveRow;
			this.arriveColumn = arriveColumn;
		}
	}

	final short id;
	final String name;
	final int cols;
	final int rows;
	final Npc[] npcs;
	final List<int[]> blocked = new ArrayList<int[]>();
	final List<Portal> portals = new ArrayList<Portal>();
	final List<Monster> monsters = new ArrayList<Monster>();

	private Land(int id, String name, int cols, int rows, Npc[] npcs) {
		this.id = (short) id;
		this.name = name;
		this.cols = cols;
		this.rows = rows;
		this.npcs = npcs;
	}

	/** The monster of that code on this map, or null. */
	Monster monster(int code) {
		for (Monster m : monsters) {
			if (m.code == code) {
				return m;
			}
		}
		return null;
	}

	/** What GameMap.applyMapLayout reads: the tiles (stone on the edges and the rocks), blocked cells, NPCs, portals. */
	Body layout() throws IOException {
		Body body = new Body().s(id).str(name).b(cols).b(rows);
		byte[] tiles = new byte[cols * rows];
		for (int k = 0; k < tiles.length; ++k) {
			int x = k / rows;
			int y = k % rows;
			tiles[k] = (byte) (x == 0 || y == 0 || x == cols - 1 || y == rows - 1 ? 1 : 0);
		}
		for (int[] cell : blocked) {
			tiles[cell[0] * rows + cell[1]] = 1;
		}
		body.bytes(tiles);
		body.s(blocked.size());
		for (int[] cell : blocked) {
			body.b(cell[0]).b(cell[1]);
		}
		body.s(npcs.length);
		for (Npc n : npcs) {
			body.b(n.row).b(n.column).s(n.code);
		}
		body.s(portals.size());
		for (Portal p : portals) {
			body.b(p.row).b(p.column).s(p.link).str(p.label);
		}
		return body;
	}
}
