package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ActionController {

    private GameControl control = null;

    private short count = 0;

    private MapObject2[] actorList = null;

    private short actorCount = 0;

    private boolean active2 = false;

    private boolean[] visibleFlags = null;

    private short offsetX;

    private short maxHp;

    private boolean ready = false;

    private boolean busy = false;

    private Image bannerImage;

    private Image bodyAnim;

    private Image deathAnim;

    private Image bannerImage2;

    private Image badgeImage;

    private Vector pendingList = null;

    private Vector messages = null;

    private boolean loaded;

    public Animation rightPanel;

    private Animation bannerPanel;

    public Skill[] skills;

    int index = 0;

    private Vector drops = new Vector();

    public Item2[][] tiles = null;

    public long cooldown;

    private long copyCooldown;

    private long expireTimeA;

    private long cooldownEnd;

    private boolean active3 = false;

    private Image panelImage;

    private long progressTotal = 0L;

    private int mapId;

    private byte payloadCount;

    private byte payloadFlag;

    private int hpBarValue;

    private int height;

    private boolean compact = false;

    private Skill[] savedSlots = null;

    private int[][] savedGrid = null;

    private Item2[][] savedItems = null;

    public final void handleGuildInviteResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                control.dialog.show("Lời mời không thành công", "Bạn không có quyền mời người chơi vào giúp đỡ.", (byte) 11);
                break;
            case 1:
                control.dialog.show("Lời mời không thành công", "Người chơi được mời vào băng đảng không còn trực tuyến.", (byte) 11);
                break;
            case 2:
                control.dialog.show("Lời mời không thành công", "Để giúp các cầu thủ được mời vào các băng đảng đã có.", (byte) 11);
                break;
            case 3:
                control.dialog.show(null, "Lời mời đã được phát hành, chờ đợi cho bài trả lời khác.", (byte) 19);
                break;
            default:
                control.dialog.show(null, "Lời mời không thành công", (byte) 19);
        }
        // Cleared after every result, including unknown codes, so input waiting on the invite is
        // released.
        GameControl.waitingReply = false;
    }

    public final void handleGuildResponse(Packet response) {
        switch (response.readByte()) {
            case 0:
            case 2:
            case 4:
            default:
                break;
            case 1:
                control.session.inputScreen.configure("Tạo guild", (byte) 9, null);
                break;
            case 3:
                control.getTownView().setMode((byte) 6);
                break;
            case 5:
                // Case 5 discards any open panel and opens a new one in mode 1.
                control.guildPanel = null;
                control.guildPanel = new TradePanel((byte) 1);
        }
    }

    public final void handleMemberStatus(Packet response) {
        // Counts are read as unsigned bytes, so 0 to 255 entries; a raw byte of -1 means 255, not
        // none.
        int onlineCount = response.readByte() & 255;
        // Every entry's fields are read before the lookup, so the stream stays aligned even when
        // the actor is not on this map.
        for (int i = 0; i < onlineCount; i++) {
            short playerId = response.readShort();
            byte role = response.readByte();
            byte rank = response.readByte();
            byte status = response.readByte();
            int hp = response.readInt();
            MapObject2 monster;
            if ((monster = (MapObject2) control.map.actorMap.get(String.valueOf(playerId))) != null) {
                // pendingList must already exist here; it starts out null in this class.
                pendingList.addElement(new MemberEntry(playerId, role, rank, status));
                monster.hp = hp;
            }
        }
        int offlineCount = response.readByte() & 255;
        for (int i = 0; i < offlineCount; i++) {
            short playerId = response.readShort();
            MapObject2 monster;
            // Offline members are moved to (-128, -128) unless isBusy reports them busy, in which
            // case they keep their position.
            if ((monster = (MapObject2) control.map.actorMap.get(String.valueOf(playerId))) != null && !isBusy(playerId)) {
                monster.setPosition((byte) -128, (byte) -128);
            }
        }
    }

    public final void handleDonateResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                control.dialog.show(null, "Thật không may, hoạt động báo lỗi, hãy thử lại sau!", (byte) 11);
                break;
            case 1:
                control.dialog.show(null, "Thật không may, sự đóng góp lỗi, bạn gửi prop không tồn tại!", (byte) 11);
                break;
            case 2:
                control.dialog.show(null, "Thật không may, sự đóng góp lỗi, bạn không có đủ vàng!", (byte) 11);
                break;
            case 3:
                control.dialog.show(null, "Thật không may, sự đóng góp lỗi, bạn không có đủ miếng!", (byte) 11);
                break;
            case 4:
                // The amount is read unsigned, 0 to 65535, and the text is kept on the profile as
                // well as shown.
                control.profile.donationText = "Đóng góp với giá trị của băng đảng của bạn là Я6" + (response.readShort() & '\uffff') + "Ψ";
                control.dialog.show(null, "Tôi vui mừng bạn có thể thực hiện như một đóng góp lớn cho các Guild bây giờ" + control.profile.donationText, (byte) 11);
                if (control.guildPanel != null) {
                    control.guildPanel.refresh();
                }
                break;
            case 5:
                control.dialog.show(null, "Thật không may, sự đóng góp lỗi để giúp trong kho là đầy đủ!", (byte) 11);
                break;
            default:
                control.dialog.show(null, "Tặng các thất bại", (byte) 11);
        }
        GameControl.waitingReply = false;
    }

    public final void handleTeleport(Packet response) {
        short actorId;
        // Only a teleport of the local player carries a target map and payload bytes; for anyone
        // else the packet ends after the id.
        if ((actorId = response.readShort()) == control.localPlayer.id) {
            mapId = response.readInt();
            payloadCount = response.readByte();
            payloadFlag = response.readByte();
            control.switchScreen((byte) 30);
            control.pendingPlayer = null;
            GameControl.waitingReply = false;
        }
        // The local player also gets the effect below if present in actorMap, after the screen
        // switch.
        Monster player;
        if ((player = (Monster) control.map.actorMap.get(String.valueOf(actorId))) != null) {
            player.moveTimer = 0;
            drops.addElement(new ActorEffect(player.pixelX, player.pixelY, loadAnimation(30), null, player));
            return;
        }
        System.out.println("--Err--玩家传送失败!!!!!!!!!------id = " + actorId);
    }

    public final void handleScreenResult(Packet response) {
        boolean success;
        if (!(success = response.readBoolean())) {
            control.switchScreen((byte) 30);
        }
    }

    public final void handleCityWarResult(Packet response) {
        String message = null;
        byte errorCode;
        // Code 5 carries war data in the same packet, so it is handled and returned before the
        // message switch.
        if ((errorCode = response.readByte()) == 5) {
            GuildScreen screen;
            (screen = control.getTownView()).setMode((byte) 7);
            screen.loadWarInfo(response);
            return;
        }
        switch (errorCode) {
            case 0:
                message = "Áp dụng thời gian cho đến khi họ bắt đầu";
                break;
            case 1:
                message = "Bạn chưa tham gia guild nào";
                break;
            case 2:
                message = "Bạn không có một thực tế chính không thể thực hiện thao tác này";
                break;
            case 3:
                message = "Bạn đã đăng ký tại các thành phố khác trong sự kiểm soát của chiến tranh, không được phép ngồi trong hơn";
                break;
            case 4:
                message = "Bạn đã có kiểm soát của một thành phố, thành phố khác không cho phép tái ghi danh vào sự kiểm soát của chiến tranh";
                break;
            case 5:
            default:
                message = "Mở Town sai Manager NPC";
                break;
            case 6:
                message = "Đô thị-chiến tranh vẫn chưa bắt đầu";
                break;
            case 7:
                message = "Các đội được đầy đủ nhân viên và không thể được nhập";
                break;
            case 8:
                // The packet gives seconds as a signed short; for example 90 becomes now plus
                // 90000 ms. Case 8 shows no dialog.
                expireTimeA = System.currentTimeMillis() + response.readShort() * 1000;
                if (control.map != null && !control.map.isSpecialMap1()) {
                    control.switchScreen((byte) 1);
                }
                break;
            case 9:
                message = "Bạn chưa ghi danh chiến tranh đô thị";
        }
        if (message != null) {
            control.dialog.show(null, message, (byte) 11);
        }
    }

    public final void handleCooldown(Packet response) {
        byte status;
        // The duration follows only when status is 0; other statuses leave cooldownEnd unchanged.
        if ((status = response.readByte()) == 0) {
            cooldownEnd = System.currentTimeMillis() + response.readShort() * 1000;
        }
    }

    public final void handleMountResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                // Success does nothing further for classes other than 37 and 34. Class 37 sends
                // request 10413 and marks a reply as pending.
                if (control.getClassId() == 37) {
                    Packet packet2 = PacketFactory.create(10413);
                    control.session.send(packet2);
                    GameControl.waitingReply = true;
                    return;
                }
                if (control.getClassId() == 34) {
                    control.progressBar.start(progressTotal, true);
                    return;
                }
                break;
            default:
                control.dialog.show(null, "Không biết lỗi khi khởi chạy.", (byte) 11);
                return;
            case 1:
                control.dialog.show(null, "Thật không may, sự nghiệp của bạn không thể kiểm soát các con ngựa!", (byte) 11);
                return;
            case 2:
                control.dialog.show(null, "Thật không may, lớp của bạn không thể kiểm soát này ngựa!", (byte) 11);
                return;
            case 3:
                control.dialog.show(null, "Thật không may, độ bền con ngựa của bạn để 0, cần cho ăn!", (byte) 11);
                return;
            case 4:
                control.dialog.show(null, "ngựa của bạn đã được đi! Kiểm tra xem phím tắt để thiết lập các lỗi dưới quầy bar.", (byte) 11);
                return;
            case 5:
                control.dialog.show(null, "Thật không may, bạn gắn kết các điều khoản đã hết hạn!", (byte) 11);
                return;
            case 6:
                control.dialog.show(null, "Thật không may, con ngựa của bạn không phải là một con ngựa!", (byte) 11);
        }
    }

    public final void handleDismountResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                // Unlike the mount path, this request does not set waitingReply.
                if (control.getClassId() == 37) {
                    Packet packet2 = PacketFactory.create(10413);
                    control.session.send(packet2);
                    return;
                }
                break;
            default:
                control.dialog.show(null, "Lỗi không xác định tháo dỡ.", (byte) 11);
        }
    }

    public final void handleHpBar(Packet response) {
        // The flag selects the layout: one unsigned byte, or two unsigned shorts. The compact form
        // leaves height at its previous value.
        if (response.readBoolean()) {
            hpBarValue = response.readByte() & 255;
            compact = true;
            return;
        }
        compact = false;
        hpBarValue = response.readShort() & '\uffff';
        height = response.readShort() & '\uffff';
    }

    public final void handleRewardResult(Packet response) {
        switch (response.readByte()) {
            case 0:
                control.dialog.show("Không chấp nhận các giải thưởng", "Bạn không có Guild bất kỳ ", (byte) 11);
                break;
            case 1:
                control.dialog.show("Không chấp nhận các giải thưởng", "băng nhóm của bạn không kiểm soát bất kỳ của thành phố hiện nay.", (byte) 11);
                break;
            case 2:
                control.dialog.show("Không chấp nhận các giải thưởng", "Bạn đã nhận được giải thưởng này đã được.", (byte) 11);
                break;
            case 3:
                control.dialog.show(null, "Chúc mừng thành công của bạn Я6" + response.readShort() + "Ψ金币奖励.", (byte) 11);
                break;
            case 4:
                control.dialog.show(null, "Chúc mừng thành công bộ đệm của bạn giải thưởng.", (byte) 11);
                break;
            default:
                control.dialog.show("Không chấp nhận các giải thưởng", "Xin Hãy trở về vào ngày mai.", (byte) 11);
        }
    }

    public final boolean hasSavedState() {
        return savedGrid != null;
    }

    private void clearSaved() {
        savedSlots = null;
        savedGrid = null;
        savedItems = null;
    }

    // Entering the illusion saves the current skill slots and grid; leaving restores them.
    public final void handleIllusion(Packet response) {
        // True means entering, false means leaving. Sixteen slots starting at index are saved
        // together with the current grid and tiles.
        if (response.readBoolean()) {
            savedSlots = new Skill[16];
            for (int i = 0; i < 16; i++) {
                savedSlots[i] = skills[index + i];
            }
            savedGrid = control.slotGrid;
            savedItems = tiles;
            // The live slots get fresh Skill copies so that later changes to them leave the saved
            // originals intact for restore.
            for (int i = 0; i < 16; i++) {
                Skill old = savedSlots[i];
                skills[index + i] = null;
                skills[index + i] = new Skill();
                skills[index + i].id = old.id;
                skills[index + i].iconId = old.iconId;
                skills[index + i].level = old.level;
                skills[index + i].type = old.type;
                skills[index + i].target = old.target;
                skills[index + i].range = old.range;
                skills[index + i].description = old.description;
            }
            // The grid is 3 rows of 8; tile rows hold 8, 8 and 5 items.
            control.slotGrid = new int[3][8];
            tiles = new Item2[3][];
            for (int i = 0; i < 3; i++) {
                tiles[i] = new Item2[i < 2 ? 8 : 5];
            }
            // Fixed negative markers -1 to -5 occupy row 1; skill entries use -(id + 10), so they
            // never collide with these.
            control.slotGrid[1][1] = -1;
            control.slotGrid[1][7] = -2;
            control.slotGrid[1][3] = -3;
            control.slotGrid[1][5] = -4;
            control.slotGrid[1][4] = -5;
            // Row 1 receives skill entries at columns 0, 2 and 6 in order; count stops after the
            // third.
            int[] angled = new int[3];
            angled[1] = 2;
            angled[2] = 6;
            int count = 0;
            // Entry i goes into row 0 column i, so more than 8 entries would overrun the row.
            byte npcCount = response.readByte();
            for (int i = 0; i < npcCount; i++) {
                byte npcId = response.readByte();
                // For example a raw value of 15 is stored as 1500.
                skills[npcId].cooldown = response.readShort() * 100;
                skills[npcId].cost = response.readShort();
                skills[npcId].charges = response.readByte();
                skills[npcId].state = 1;
                skills[npcId].usable = true;
                skills[npcId].category = 17;
                // For example id 2 is written as -12.
                control.slotGrid[0][i] = -(npcId + 10);
                if (i < 2) {
                    // Only the first two entries are copied into row 2.
                    control.slotGrid[2][i] = -(npcId + 10);
                }
                if (count < angled.length) {
                    control.slotGrid[1][angled[count++]] = -(npcId + 10);
                }
            }
            // The pet tile in row 0 column 3 is added only when the total after this update is
            // non-zero.
            control.session.guild.update(response.readLong());
            if (control.session.guild.getTotal() != 0L) {
                Item2 petItem;
                (petItem = new Item2()).id = 1500;
                petItem.iconId = 99;
                petItem.type = 4;
                petItem.icon = ImageCache.loadImage("/image/item/" + petItem.iconId + ".png");
                control.slotGrid[0][3] = 1500;
                tiles[0][3] = petItem;
            }
            // These overwrite whatever the loop put in columns 4 and 5, as the pet tile does for
            // column 3.
            control.slotGrid[0][4] = -5;
            control.slotGrid[0][5] = -6;
        } else if (hasSavedState()) {
            for (int i = 0; i < 16; i++) {
                skills[index + i] = null;
                skills[index + i] = savedSlots[i];
            }
            control.slotGrid = savedGrid;
            tiles = savedItems;
            clearSaved();
        } else {
            System.out.println("------Err:出幻境,当前不在幻境------");
        }
    }

    public final void handleIllusionLevel(Packet response) {
        MapObject2 monster;
        if ((monster = (Monster) control.map.actorMap.get(String.valueOf(response.readShort()))) != null) {
            monster.illusionLevel = response.readByte();
            monster.hp = response.readShort();
            // The new level resets the actor to full health, with maxHp equal to the hp just
            // received.
            monster.maxHp = monster.hp;
        } else {
            System.out.println("--Err--某人升级到特定的等级:在幻境中,人不在本地图------");
        }
    }
}
