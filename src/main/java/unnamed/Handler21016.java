package unnamed;

import cn.jalbevik.mgup.client.Packet;

/**
 * Receiver of message 21016. The client sends no request answered by it and reads none of its
 * fields.
 */
public final class Handler21016 {

	public final void handle21016(Packet packet) {
	}
}
