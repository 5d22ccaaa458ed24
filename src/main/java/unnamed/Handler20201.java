package unnamed;

import cn.jalbevik.mgup.client.Packet;

/**
 * Receiver of message 20201. The client sends no request answered by it and reads none of its
 * fields.
 */
public final class Handler20201 {

	public final void handle20201(Packet packet) {
	}
}
