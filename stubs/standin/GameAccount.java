// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/** The account in the game: renaming the character with a rename card, and a new password. */
final class GameAccount extends Part {

	/** The catalogue serial of the rename card. */
	static final int RENAME_CARD = 8;

	GameAccount(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		switch (code) {
		case 10711: {
			// Using a bag item: the rename card asks whether to rename (20014 [b 1]: renaming uses
			// the card up); any other item is the bag's.
			Item item = c.hero == null ? null : c.hero.item(p.readLong());
			if (item == null || item.serial != RENAME_CARD) {
				return false;
			}
			c.send(20014, new Body().b(1));
			return true;
		}
		case 10013:
			rename(c, p.readUTF());
			return true;
		case 10497:
			if (c.account != null) {
				c.account.password = p.readUTF();
				c.send(20497, new Body().str("Đổi mật khẩu thành công!"));
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * 10013 [str name]: 20013 [b 1, str name] renamed (the card is used up; the others on the map
	 * see the new name, 20015), or [b code]: 0 the same name, -1 taken, -6 no rename card.
	 */
	private void rename(GameServer.Client c, String name) throws IOException {
		Hero h = c.hero;
		Item card = h.held(RENAME_CARD);
		int result = 1;
		if (name.equals(h.name)) {
			result = 0;
		} else if (server.hero(name) != null) {
			result = -1;
		} else if (card == null) {
			result = -6;
		}
		if (result != 1) {
			c.send(20013, new Body().b(result));
			return;
		}
		if (--card.count == 0) {
			h.bag.remove(card);
		}
		h.name = name;
		c.send(20013, new Body().b(1).str(name));
		server.toNear(h, 20015, new Body().s(h.code).str(name));
	}
}
