package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Panel of the main menu entries "(4) Event" (open(false)) and "(6)" tasks (open(true)): it asks
 * the server for the lines, 10109 for the events and 10208 for the hero's tasks, and lists the
 * answer (20109, 20208) in a dialog that -7 closes. It is also the receiver of 20718.
 */
public final class EventTaskPanel {

	public final void open(boolean tasks) {
		GameControl.getInstance().client.send(PacketFactory.create(tasks ? 10208 : 10109));
		GameControl.waiting = true;
	}

	/** 20109, the events: b n, n × str line. */
	public final void handle20109(Packet packet) {
		show("Event", packet);
	}

	/** 20208, the hero's tasks: b n, n × str line. */
	public final void handle20208(Packet packet) {
		show("Nhiệm vụ", packet);
	}

	/** No request of the client is answered by 20718, and nothing shows what it carries. */
	public final void handle20718(Packet packet) {
	}

	private static void show(String title, Packet packet) {
		GameControl.waiting = false;
		String[] lines = new String[packet.readByte() & 255];
		for (int i = 0; i < lines.length; ++i) {
			lines[i] = packet.readString();
		}
		GameControl.getInstance().dialog.showOptions(title, lines, (byte) 11);
	}
}
