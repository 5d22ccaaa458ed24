package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * What an NPC says when spoken to: the answer to 10101 [s npcId, b option, str ""].
 */
public final class NpcDialog {

	/**
	 * 20101: str title, str text. An empty title shows the text alone.
	 */
	public final void handle20101(Packet packet) {
		GameControl.waiting = false;
		String title = packet.readString();
		String text = packet.readString();
		GameControl.getInstance().dialog.show(title.length() > 0 ? title : null, text, (byte)11);
	}
}
