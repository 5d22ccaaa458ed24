// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map's main and system menus: events and tasks, calls to a GM, unstuck, the PK mode and the
 * high display.
 */
final class Menus extends Part {

	/** NPC roles that hold an activity: the events list names them. */
	private static final List<String> ACTIVITIES = Arrays.asList("tournament", "dungeon", "battle-team");
	/** The map's entry, where a new hero starts and where unstuck puts a hero. */
	private static final byte ENTRY_ROW = 8;
	private static final byte ENTRY_COLUMN = 8;

	/** The calls to a GM: who called, and what he wrote. */
	private final List<String> calls = new ArrayList<String>();

	Menus(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10109: {
			List<String> events = new ArrayList<String>();
			for (Npc npc : GameServer.NPCS) {
				if (ACTIVITIES.contains(npc.role)) {
					events.add(npc.name + ": " + npc.line);
				}
			}
			c.send(20109, lines(events));
			return true;
		}
		case 10208:
			c.send(20208, lines(h.tasks));
			return true;
		case 11009:
			calls.add(h.name + ": " + p.readUTF());
			c.send(21009, new Body().str("GM đã nhận yêu cầu số " + calls.size() + " của bạn."));
			return true;
		case 11004:
			h.row = ENTRY_ROW;
			h.column = ENTRY_COLUMN;
			c.send(21004, new Body().z(true).b(h.row).b(h.column));
			return true;
		case 11002: {
			byte mode = p.readByte();
			if (mode >= 0 && mode <= 3) {
				h.pkMode = mode;
			}
			c.send(21002, new Body().b(h.pkMode));
			return true;
		}
		case 10820:
			h.highDisplay = !h.highDisplay;
			c.send(20820, new Body().z(h.highDisplay));
			return true;
		default:
			return false;
		}
	}

	private static Body lines(List<String> lines) throws IOException {
		Body body = new Body().b(lines.size());
		for (String line : lines) {
			body.str(line);
		}
		return body;
	}
}
