package unnamed;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Mounting from the equipment screen: a mount put into the empty mount slot is ridden after the
 * same 3-second bar the map shows (ActionController.startMounting), then 11013 [l itemId] goes
 * out; its reply (ActionController.handleMountResult) reloads the equipment on state 37.
 */
public final class MountPopup {

	private static final int DURATION = 3000;

	private boolean visible;
	private long itemId;
	private long startTime;

	public final boolean isVisible() {
		return this.visible;
	}

	/** Starts the bar for the mount with this item id. */
	public final void open(long itemId) {
		this.itemId = itemId;
		this.startTime = System.currentTimeMillis();
		this.visible = true;
	}

	/** Drops the bar; nothing is sent. */
	public final void close() {
		this.visible = false;
	}

	/** Draws the bar while it runs and sends the request once it is full. */
	public final void paint(Graphics g) {
		if(!this.visible) {
			return;
		}

		int elapsed = (int)(System.currentTimeMillis() - this.startTime);
		if(elapsed >= DURATION) {
			this.visible = false;
			Packet packet = PacketFactory.create(11013);
			packet.writeLong(this.itemId);
			GameControl.getInstance().client.send(packet);
			return;
		}

		Painter.drawProgressBar(GameControl.screenWidth() >> 3, GameControl.screenHeight() >> 1, GameControl.screenWidth() - (GameControl.screenWidth() >> 2), elapsed, DURATION, g);
	}
}
