package unnamed;

import cn.jalbevik.mgup.client.Packet;

/**
 * Receiver of 21002 (mode 4) and 21003 (mode 5). 21003 answers 11003, the "show other players"
 * switch, which the client has already flipped when it sent the request; 21002 answers no
 * request of the client. Neither has fields the client reads.
 */
public final class Handler21002 {

	public final void handle21002(Packet packet, byte mode) {
	}
}
