// Part of the stand-in for the game's server (see GameServer).
package standin;

/** An NPC of a map. Its role says what talking to it opens: "talk" says its line, "door" is a door. */
final class Npc {
	final short code;
	final int row;
	final int column;
	final String name;
	final int look;
	final String role;
	final String line;

	Npc(int code, int row, int column, String name, int look, String role, String line) {
		this.code = (short) code;
		this.row = row;
		this.column = column;
		this.name = name;
		this.look = look;
		this.role = role;
		this.line = line;
	}
}
