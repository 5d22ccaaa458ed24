package unnamed;

import cn.jalbevik.mgup.client.Packet;

/**
 * Receiver of messages 20109, 20208 and 20718. The client sends no request answered by them and
 * reads none of their fields.
 */
public final class Handler20109 {

	public final void handle20109(Packet packet) {
	}

	public final void handle20208(Packet packet) {
	}

	public final void handle20718(Packet packet) {
	}
}
