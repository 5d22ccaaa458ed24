package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Receiver of 21002 (mode 4) and 21003 (mode 5). 21002 answers the PK mode choice of the system
 * menu (SystemMenu, 11002) with the hero's mode now: b mode. 21003 answers 11003, the "show other
 * players" switch, which the client has already flipped when it sent the request; it has no fields
 * the client reads.
 */
public final class Handler21002 {

	public final void handle21002(Packet packet, byte mode) {
		if (mode == 4) {
			GameControl.waiting = false;
			GameControl.getInstance().player.pkMode = packet.readByte();
		}
	}
}
