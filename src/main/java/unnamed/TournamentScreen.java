package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Tournament messages 20124, 20125 and 20127. The client sends no tournament request and reads
 * none of their fields; like the registration results 20126 and 20129 they only end the wait.
 */
public final class TournamentScreen {

	public final void handle20124(Packet packet) {
		GameControl.waiting = false;
	}

	public final void handle20125(Packet packet) {
		GameControl.waiting = false;
	}

	public final void handle20127(Packet packet) {
		GameControl.waiting = false;
	}
}
