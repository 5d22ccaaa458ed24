package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Answers to the recharge requests of the mall (10921, and 10926 on channel 1019). The client
 * only shows what the server says: nothing here records a payment or credits anything.
 */
public final class PaymentPanel {

	private GameControl game = GameControl.getInstance();

	/** Answer to 10921, under the title the mall entry put in scene.title. */
	public final void handle20921(Packet packet) {
		this.showResult(packet, this.game.scene != null ? this.game.scene.title : null);
	}

	public final void handle20922(Packet packet) {
		this.showResult(packet, this.game.scene != null ? this.game.scene.title : null);
	}

	/** Answer to 10926 (recharge amount, channel 1019). */
	public final void handle20926(Packet packet) {
		this.showResult(packet, null);
	}

	/**
	 * 20921, 20922 and 20926 carry one text: str text. It is shown as it is and ends the wait.
	 */
	private void showResult(Packet packet, String title) {
		GameControl.waiting = false;
		this.game.dialog.show(title, packet.readString(), (byte)11);
	}
}
