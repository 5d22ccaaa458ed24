// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The mall (unnamed.MallScreen) and its payment: the mall sells the catalogue for the account's
 * points (buying is the Bag's 10902 with shop SHOP), and its pages tell the exchange rate and how
 * to recharge. There is no payment here: every recharge is answered as not paid, and nothing
 * grants points.
 */
final class Mall extends Part {

	/** The shop id of the mall's list. */
	static final short SHOP = 2000;
	/** The NPC id under which the mall's pages are asked for (10101 [s PAGES, b page]). */
	static final short PAGES = 3000;

	Mall(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		switch (code) {
		case 10925:
			c.send(20925, new Body().str("Thương thành: tài khoản " + c.account.name + " có " + c.account.points + " điểm."));
			return true;
		case 10920:
			c.send(20920, Shop.goods(SHOP));
			return true;
		case 10921:
			c.send(20921, new Body().str("Nạp tiền không thành công: chưa thanh toán."));
			return true;
		case 10926:
			c.send(20926, new Body().str("Nạp " + p.readByte() + " không thành công: chưa thanh toán."));
			return true;
		case 10927:
			c.send(20927, new Body().i(c.account.points));
			return true;
		case 10101:
			if (p.readShort() != PAGES) {
				return false;
			}
			// Page 0 the exchange rate (the mall sells at the catalogue's gold prices, in points),
			// page 9 recharge help.
			if (p.readByte() == 0) {
				c.send(20101, new Body().str("Tỷ lệ trao đổi").str("1 điểm thương thành = 1 vàng. Bạn có "
						+ c.account.points + " điểm."));
			} else {
				c.send(20101, new Body().str("Nạp tiền Trợ giúp").str("Ở đây không nhận thanh toán: mọi lần nạp tiền đều chưa được thanh toán, và không có điểm nào được cộng."));
			}
			return true;
		default:
			return false;
		}
	}
}
