/*
 * One screen object serves states 68, 69 or 71, fixed at construction: the server's open messages
 * switch the game to that state, 20717 stores the text to show, and paint draws it wrapped inside
 * a framed box above the soft-key bar. The right soft key returns to state 30 and drops the
 * GameControl field that holds this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * The screens of states 68, 69 and 71, which the server opens with 20110, 20112 and 20113. Each
 * shows the item text 20717 brings; the client reads no fields of 22001 to 22005.
 */
public final class ServerScreen {

	private GameControl game = GameControl.getInstance();
	/**
	 * Used both as the state to enter and to pick which GameControl screen field to clear on exit.
	 */
	private final byte state;
	private String detail;

	public ServerScreen(byte state) {
		this.state = state;
	}

	/** 20110, 20112, 20113: no fields. */
	public final void handle20110() {
		this.game.setState(this.state);
	}

	public final void handle20112() {
		this.game.setState(this.state);
	}

	public final void handle20113() {
		this.game.setState(this.state);
	}

	/** 20717 on this screen: str text. */
	public final void handle20717(Packet packet) {
		this.detail = packet.readString();
		// Clearing the wait removes the waiting overlay that paint draws over the text.
		GameControl.waiting = false;
	}

	public final void handle22001(Packet packet) {
	}

	public final void handle22002(Packet packet) {
	}

	public final void handle22003(Packet packet) {
	}

	public final void handle22004(Packet packet) {
	}

	public final void handle22005(Packet packet) {
	}

	public final void paint(Graphics g) {
		int width = GameControl.screenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, width, GameControl.screenHeight());
		// The box stops above the soft-key bar, which takes the menu word height plus 6 pixels.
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
		// Key -7 is the right soft key, labelled as the way back.
		if(key == -7) {
			this.game.setState((byte)30);
			this.game.clearTouchAreas();
			if (this.state == 68) {
				this.game.screen68 = null;
			} else if (this.state == 69) {
				this.game.screen69 = null;
			} else {
				this.game.screen71 = null;
			}
		}
	}

	/** The screen has no touch areas. */
	public final void pointerPressed(int x, int y) {
	}
}
