package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.Packet;

/**
 * Queue of the notices the server pushes (invitations, mail, messages). While one waits, the map
 * blinks its menu icon in frame iconFrame; -7 on the map takes the oldest notice with poll().
 */
public final class NoticeQueue {

	/** Frame of the blinking menu icon, or -1 when no notice waits. */
	public static int iconFrame = -1;
	/** The notice poll() handed out last; the answer to it carries its id. */
	public static QueuedNotice current;

	private static Vector queue = new Vector();

	private NoticeQueue() {
	}

	/**
	 * Takes the oldest notice off the queue and keeps it as current; null when none waits.
	 */
	public static QueuedNotice poll() {
		if (queue.size() == 0) {
			current = null;
		} else {
			current = (QueuedNotice) queue.elementAt(0);
			queue.removeElementAt(0);
		}
		update();
		return current;
	}

	/** Drops every notice. */
	public static void reset() {
		queue.removeAllElements();
		current = null;
		iconFrame = -1;
	}

	public static void handle20816(Packet packet) {
		read(packet);
	}

	public static void handle20817(Packet packet) {
		read(packet);
	}

	public static void handle20818(Packet packet) {
		read(packet);
	}

	/**
	 * 20816, 20817 and 20818 carry one notice each: b type, l id, str text. The type decides the
	 * dialog -7 opens (7 mail, 8 message, the others an answer with 10819).
	 */
	private static void read(Packet packet) {
		QueuedNotice notice = new QueuedNotice();
		notice.type = packet.readByte();
		notice.id = packet.readLong();
		notice.text = packet.readString();
		queue.addElement(notice);
		update();
	}

	/** The icon shows what the oldest notice is: frame 0 an answer, 1 mail, 2 a message. */
	private static void update() {
		if (queue.size() == 0) {
			iconFrame = -1;
			return;
		}
		switch (((QueuedNotice) queue.elementAt(0)).type) {
			case 7:
				iconFrame = 1;
				break;
			case 8:
				iconFrame = 2;
				break;
			default:
				iconFrame = 0;
				break;
		}
	}
}
