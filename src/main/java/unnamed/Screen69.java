package unnamed;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Screen of state 69, opened by the server with 20112. It shows the item text 20717 brings;
 * the client reads no fields of 22001, 22003 and 22004.
 */
public final class Screen69 {

	private GameControl game = GameControl.getInstance();
	private String detail;

	/** 20112: no fields. */
	public final void handle20112() {
		this.game.setState((byte)69);
	}

	/** 20717 on this screen: str text. */
	public final void handle20717(Packet packet) {
		this.detail = packet.readString();
		GameControl.waiting = false;
	}

	public final void handle22001(Packet packet) {
	}

	public final void handle22003(Packet packet) {
	}

	public final void handle22004(Packet packet) {
	}

	public final void paint(Graphics g) {
		int width = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, width, GameControl.screenHeight());
		int height = GameControl.screenHeight() - (ImageCache.menuWord.getHeight() + 6);
		Painter.drawFrame(0, 0, width, height, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
		if(this.detail != null) {
			g.setColor(0);
			Painter.drawWrappedText(this.detail, 8, 5, width - 16, height - 10, g);
		}

		Painter.drawSoftKeys(null, "Quay trở lại", g);
		if(GameControl.waiting) {
			Painter.drawWaiting(null, g);
		}
	}

	public final void keyPressed(int key) {
		if(key == -7) {
			this.game.setState((byte)30);
			this.game.clearTouchAreas();
			this.game.screen69 = null;
		}
	}

	/** The screen has no touch areas. */
	public final void pointerPressed(int x, int y) {
	}
}
