// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat: each line goes to the heroes on its channel (unnamed.ChatPanel.addChatLines reads
 * s n, n x (l senderId, str name, str text)), except those who blocked the sender.
 */
final class Chat extends Part {

	Chat(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		List<Hero> to;
		switch (code) {
		case 10801: {
			// Private: 20801 [b 1] sent, [b 2] the target is not online.
			Hero target = server.hero(p.readLong());
			String text = p.readUTF();
			if (target == null || target.online == null) {
				c.send(20801, new Body().b(2));
			} else {
				relay(h, Collections.singletonList(target), 20802, text);
				c.send(20801, new Body().b(1));
			}
			return true;
		}
		case 10803:
			relay(h, server.near(h), 20803, p.readUTF());
			return true;
		case 10815: {
			List<Hero> all = new ArrayList<Hero>();
			for (Hero other : server.heroes()) {
				if (other.online != null) {
					all.add(other);
				}
			}
			relay(h, all, 20815, p.readUTF());
			return true;
		}
		case 10804:
			// Team: 20804 [b 1] sent, [b 3] not in a team.
			to = h.team == null ? null : h.team.members;
			break;
		case 10806:
			// Guild: 20806 [b 1] sent, [b 4] not in a guild.
			to = h.guild == null ? null : h.guild.members;
			break;
		default:
			return false;
		}
		String text = p.readUTF();
		if (to != null) {
			relay(h, to, code == 10804 ? 20805 : 20807, text);
		}
		c.send(code + 10000, new Body().b(to != null ? 1 : code == 10804 ? 3 : 4));
		return true;
	}

	/** One line from the sender to each online hero of the list but itself, unless it blocked the sender. */
	private void relay(Hero from, List<Hero> to, int code, String text) throws IOException {
		for (Hero h : to) {
			if (h != from && h.online != null && !h.blocked.contains(from)) {
				h.online.send(code, new Body().s(1).l(from.id).str(from.name).str(text));
			}
		}
	}
}
