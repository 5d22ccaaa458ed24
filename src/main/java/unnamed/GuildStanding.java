package unnamed;

import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * The hero's guild standing: whether he is in a guild, his position (1 = leader), whether he
 * holds rights, and the contribution text. It also takes the choices of the message menu
 * (menu type 22: write a mail / open the inbox).
 */
public class GuildStanding {
    public boolean inGuild;
    public byte position;
    public boolean privileged;
    public String contributionText;

    public GuildStanding() {
    }

    /**
     * Entry 0 opens an empty mail editor; entry 1 asks for the inbox (10810) and shows the mail
     * screen.
     */
    public final void onMessageChoice(int index) {
        GameControl game = GameControl.getInstance();
        switch (index) {
            case 0:
                game.getMailScreen().open(new String[]{"", "", "0"});
                game.setState((byte) 51);
                return;
            case 1:
                game.client.send(PacketFactory.create(10810));
                GameControl.waiting = true;
                game.setState((byte) 51);
                return;
            default:
                return;
        }
    }

    /** Menu type 23 is never opened with entries, so a choice there changes nothing. */
    public final void onMessageSubChoice(int index) {
    }
}
