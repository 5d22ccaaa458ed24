package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Settings behind the system menu entries "(5) PK" (item 4) and "(6)" high display (item 5).
 * PK opens the choice of the hero's PK mode (menu type 21), which goes to the server as
 * 11002 [b mode] and comes back as 21002 [b mode] (Handler21002, mode 4). High display is kept by
 * the server: item 5 is followed by 10820, and 20820 [z on] carries the setting.
 */
public final class SystemMenu {

	private static final String[] PK_MODES = { "(1) Tự do", "(2) Hòa bình", "(3) Đội ngũ", "(4) Đồ sát" };

	/** Every player of the map is drawn, however slow the frames come (the scene's display limit). */
	public boolean highDisplay;

	public final void selectItem(byte item) {
		if (item == 4) {
			GameControl.getInstance().choiceMenu.open(PK_MODES, (byte) 21, true, true);
		}
	}

	/** Menu type 21: the chosen PK mode, 0 to 3. */
	public final void choosePkMode(int mode) {
		Packet packet = PacketFactory.create(11002);
		packet.writeByte((byte) mode);
		GameControl.getInstance().client.send(packet);
		GameControl.waiting = true;
	}
}
