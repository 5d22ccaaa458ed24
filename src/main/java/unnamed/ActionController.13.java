package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import cn.jalbevik.spacetime.control.InputScreen;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Handles server packets for renaming, name updates and team replies, plus system menu choices.
 * Most reply handlers clear GameControl.busy once the result is shown.
 */
public final class ActionController
{
    private GameControl game = null;
    public short crowdLimit = 20;
    public MapObject2 actor = null;
    private Image fallbackImage;
    private Image frameImageE;
    private Image frameImageF;
    private Vector enemies = null;
    private Vector pendingList = null;
    private Vector inviteList = null;
    private Vector messages = null;
    public Animation leftPanel;
    public Animation rightPanel;
    private Animation bannerPanel;
    public Skill[] skills;
    int index = 0;
    public byte level = (byte)10;
    public long cooldown;

    public final void onRenamePrompt(final Packet packet) {
        // A zero byte picks one confirmation text and any other value picks the other. Both use
        // dialog type 50, and busy is cleared afterwards.
        if (packet.readByte() == 0) {
            final DialogBox dialogBox = this.game.dialogBox;
            dialogBox.show(null, "Bạn thực sự cần phải sửa đổi tên nhân vật của mình? Sửa đổi một】 【miễn phí", (byte)50);
        }
        else {
            final DialogBox dialogBox3 = this.game.dialogBox;
            dialogBox3.show(null, "Bạn thực sự cần phải sửa đổi tên nhân vật của mình.Cần phải tiêu thụ \"Sửa đổi tên> đạo cụ.", (byte)50);
        }
        GameControl.busy = false;
    }
    
    public final void onRenameResult(final Packet packet) {
        final byte result = packet.readByte();
        if (result == 0) {
            final DialogBox dialogBox = this.game.dialogBox;
            dialogBox.show(null, "Nếu không có sửa đổi, và vai trò hiện tại của cùng tên!", (byte)19);
        }
        else if (result == 1) {
            // Only result 1 carries a string. The name is stored before the text is built, so the
            // dialog shows the new name. Codes outside 1 to -7 show nothing, but busy is still
            // cleared.
            this.game.player.name = packet.readString();
            final DialogBox dialogBox3 = this.game.dialogBox;
            final StringBuffer sb = new StringBuffer("Tên nhân vật mới của bạn là:");
            sb.append(this.game.player.name);
            final String string = sb.toString();
            dialogBox3.show(null, string, (byte)19);
        }
        else if (result == -1) {
            final DialogBox dialogBox5 = this.game.dialogBox;
            dialogBox5.show(null, "Sửa đổi thất bại: Tên nhân vật đã được sử dụng!", (byte)19);
        }
        else if (result == -2) {
            final DialogBox dialogBox7 = this.game.dialogBox;
            dialogBox7.show(null, "Sửa đổi thất bại: Tên nhân vật khác thường!", (byte)19);
        }
        else if (result == -3) {
            final DialogBox dialogBox9 = this.game.dialogBox;
            dialogBox9.show(null, "Sửa đổi thất bại: Tên nhân vật tối đa là 12 ký tự!", (byte)19);
        }
        else if (result == -4) {
            final DialogBox dialogBox11 = this.game.dialogBox;
            dialogBox11.show(null, "Sửa đổi thất bại: Tên nhân vật và NPC giống nhau!!", (byte)19);
        }
        else if (result == -5) {
            final DialogBox dialogBox13 = this.game.dialogBox;
            dialogBox13.show(null, "Thay đổi không thành công: không thể sử dụng các từ bằng GM hoặc người quản lý!", (byte)19);
        }
        else if (result == -6) {
            final DialogBox dialogBox15 = this.game.dialogBox;
            dialogBox15.show(null, "Thay đổi không thành công: Không có thay đổi các thẻ tên", (byte)19);
        }
        else if (result == -7) {
            final DialogBox dialogBox17 = this.game.dialogBox;
            dialogBox17.show(null, "Sửa đổi thất bại: sử dụng thất bại!", (byte)19);
        }
        GameControl.busy = false;
    }
    
    public final void onNameUpdate(final Packet packet) {
        final short id = packet.readShort();
        final String name = packet.readString();
        // the actor may be stored under its id or under the negated id
        MapObject2 mapObject = (Creature)this.game.map.actorMap.get(new StringBuffer(String.valueOf(id)).toString());
        if (mapObject != null) {
            mapObject.name = name;
        }
        else {
            mapObject = (Creature)this.game.map.actorMap.get(new StringBuffer("-").append(id).toString());
            if (mapObject != null) {
                mapObject.name = name;
            }
        }
        GameControl.busy = false;
    }
    
    public final void onTeamMessage(final Packet packet) {
        final byte firstByte = packet.readByte();
        final byte secondByte = packet.readByte();
        final String firstText = packet.readString();
        final String secondText = packet.readString();
        final String thirdText = packet.readString();
        final boolean flag = packet.readBoolean();
        final DialogBox dialogBox = this.game.dialogBox;
        // Masking turns the second byte into 0..255 before it is passed on, e.g. byte -1 becomes
        // 255. This handler leaves GameControl.busy unchanged.
        dialogBox.showCountdown(firstByte, secondByte & 0xFF, firstText, secondText, thirdText, flag, (byte)52);
    }
    
    public final void onKickedFromTeam() {
        this.game.messageBox.showMessage("Bạn đã bị đuổi ra khỏi đội trưởng");
        this.game.pendingTarget = null;
        // Screen 30 is opened only while the state is 42, and before close is called. The pending
        // target is cleared in every state.
        if (this.game.getState() == 42) {
            this.game.openScreen((byte)30);
            this.game.close();
        }
    }
    
    public final void onTeamResult(final Packet packet) {
        final byte result = packet.readByte();
        switch (result) {
            case 0: {
                final DialogBox dialogBox = this.game.dialogBox;
                dialogBox.show("Mẹo", "Họ không dây", (byte)19);
                return;
            }
            case 1: {
                final DialogBox dialogBox3 = this.game.dialogBox;
                dialogBox3.show("Mẹo", "Bên kia đã gia nhập hàng ngũ các khác", (byte)19);
                return;
            }
            case 2: {
                final DialogBox dialogBox5 = this.game.dialogBox;
                dialogBox5.show("Mẹo", "Một yêu cầu thành công và chờ đợi cho bài trả lời", (byte)19);
                return;
            }
            case 3: {
                final DialogBox dialogBox7 = this.game.dialogBox;
                dialogBox7.show("Mẹo", "Người nộp đơn đã gia nhập hàng ngũ các khác", (byte)19);
                return;
            }
            case 4: {
                final DialogBox dialogBox9 = this.game.dialogBox;
                dialogBox9.show("Mẹo", "Nhóm nghiên cứu của người nộp đơn đã đạt đến", (byte)19);
                return;
            }
            case 5: {
                final DialogBox dialogBox11 = this.game.dialogBox;
                dialogBox11.show("Mẹo", "Bạn đã thành công từ chối mời đội lên", (byte)19);
                return;
            }
            case 6: {
                this.setMessage("Thành công gia nhập hàng ngũ");
                return;
            }
            case 7: {
                // Only cases 7, 8 and 9 read a further string from the packet, and it is shown in
                // brackets. Every other case reads just the result byte.
                this.setMessage(new StringBuffer("【").append(packet.readString()).append("】").append("Không đáp ứng lời mời để đội lên một thời gian dài").toString());
                return;
            }
            case 8: {
                this.setMessage(new StringBuffer("【").append(packet.readString()).append("】").append("Gia nhập đội bóng").toString());
                return;
            }
            case 9: {
                this.setMessage(new StringBuffer("【").append(packet.readString()).append("】").append("Từ chối tham gia đội tuyển").toString());
                return;
            }
            case 10: {
                final DialogBox dialogBox13 = this.game.dialogBox;
                dialogBox13.show("Mẹo", "Bạn không phải là đội trưởng, không có quyền mời người khác vào đội", (byte)19);
                return;
            }
            case 11: {
                final DialogBox dialogBox15 = this.game.dialogBox;
                dialogBox15.show("Mẹo", "Nhóm này không tồn tại", (byte)19);
                return;
            }
            // Any other code, including negative ones, is shown with its raw number appended.
            default: {
                final DialogBox dialogBox17 = this.game.dialogBox;
                final StringBuffer sb = new StringBuffer("Nhóm không thành công, loại lỗi:");
                sb.append(result);
                final String string = sb.toString();
                dialogBox17.show(null, string, (byte)19);
                return;
            }
        }
    }
    
    public final void onNamesUpdate(final Packet packet) {
        // The count is read once as a short, and each entry is a short id followed by a name. The
        // name is read even when no actor matches, so the next entry stays aligned. A zero or
        // negative count reads nothing more. Only the plain id key is looked up here, not the
        // negated form.
        for (int count = packet.readShort(), i = 0; i < count; ++i) {
            MapObject2 creature = (Actor)this.game.map.actorMap.get(new StringBuffer(String.valueOf(packet.readShort())).toString());
            final String name = packet.readString();
            if (creature != null) {
                creature.name = name;
            }
        }
    }
    
    public final void onMenuChoice(final int choice) {
        switch (choice) {
            case 0: {
                final InputScreen inputScreen = this.game.client.inputScreen;
                inputScreen.configure("Gọi GM", (byte)7, null);
                this.game.refresh();
                return;
            }
            case 1: {
                // Any exception from openUrl is caught and turned into a dialog, so a failed open
                // never leaves this method by throwing.
                try {
                    this.game.client.openUrl("http://game.example/bbs_content.php?sid=729");
                    return;
                }
                catch (Exception ex) {
                    final DialogBox dialogBox = this.game.dialogBox;
                    dialogBox.show(null, "Mở trình duyệt, hãy kiểm tra các thiết lập mạng! Team", (byte)11);
                    return;
                }
            }
            case 2: {
                GameControl.busy = true;
                // Busy is set before request 11004 is sent, and the current action is cancelled
                // only after the send.
                this.game.client.send(PacketFactory.create(11004));
                this.game.refresh();
                this.cancelAction();
                return;
            }
            case 3: {
                this.requestLeave();
                this.game.refresh();
                return;
            }
            case 6: {
                this.game.openScreen((byte)35);
                return;
            }
            case 4: {
                this.game.getMenu().selectItem((byte)choice);
                return;
            }
            case 5: {
                this.game.getMenu().selectItem((byte)choice);
                // Unlike case 2, busy is set only after request 10820 is sent.
                this.game.client.send(PacketFactory.create(10820));
                GameControl.busy = true;
                return;
            }
            case 7: {
                final DialogBox dialogBox3 = this.game.dialogBox;
                dialogBox3.show("Thời gian hiện tại", "00:00:00", (byte)47);
                return;
            }
            case 8: {
                final DialogBox dialogBox5 = this.game.dialogBox;
                dialogBox5.show(null, "OK để đóng chương trình?", (byte)9);
                return;
            }
            default: {
                // Unhandled choices are only logged, and no request is sent.
                System.out.println(new StringBuffer("-----系统设置按键响应------:").append(choice).toString());
                return;
            }
        }
    }

    public final void onJoinResult(final Packet packet) {
        // Busy is cleared before anything is read, so it is cleared on both the success and the
        // failure branch. Row and column follow the flag only when it is true, in that order.
        GameControl.busy = false;
        if (packet.readBoolean()) {
            this.game.player.row = packet.readByte();
            this.game.player.column = packet.readByte();
            this.game.player.refreshSprite();
            this.game.messageBox.clear();
        }
        else {
            this.game.messageBox.showMessage("Làm mát thời gian chưa đến!");
        }
    }
}
