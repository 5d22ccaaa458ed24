package unnamed;

import cn.jalbevik.mgup.client.Packet;

/**
 * Receiver of message 21008. The client sends no request answered by it and reads none of its
 * fields.
 */
public final class Handler21008 {

	public final void handle21008(Packet packet) {
	}
}
