// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The mall (unnamed.MallScreen) and its payment: the mall sells the catalogue for the account's
 * points (buying is the Bag's 10902 with shop SHOP). There is no payment here: every recharge is
 * answered as not paid, and nothing grants points.
 */
final class Mall extends Part {

	/** The shop id of the mall's list. */
	static final short SHOP = 2000;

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
		default:
			return false;
		}
	}
}
