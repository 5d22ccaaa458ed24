package unnamed;

import cn.jalbevik.mgup.client.Packet;

/**
 * Receiver of message 20106. The client sends no request answered by it and reads none of its
 * fields.
 */
public final class Handler20106 {

	public final void handle20106(Packet packet) {
	}
}
