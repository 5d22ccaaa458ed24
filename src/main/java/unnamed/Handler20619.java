package unnamed;

import cn.jalbevik.mgup.client.Packet;

/**
 * Receiver of message 20619. The client sends no request answered by it and reads none of its
 * fields.
 */
public final class Handler20619 {

	public final void handle20619(Packet packet) {
	}
}
