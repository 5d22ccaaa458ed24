/*
 * Shows the player's bag as a paged grid of item slots above a row of eight shop cells, and turns
 * cursor or touch selections into server requests whose kind depends on the mode byte given to the
 * constructor. The constructor sends request 10709 and sets GameControl.waiting. readInventory,
 * readShopItems and readEffects then fill the arrays, and each handle* method applies a later
 * reply and clears waiting. paint redraws all of this state every frame and, on its first
 * touch-screen frame, builds the shared touchRects hit boxes that onPointerPressed maps back to
 * the cursor. onSoftKey and the option handlers act on the slot that currentIndex derives from
 * cursorX, cursorY and pageIndex, and most of them end by nulling game.inventoryScreen and
 * switching the game state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

// 道具栏
public final class InventoryScreen {
    /**
     * Slots for all pages in the order the bag reply lists them. A slot's index is page times
     * slots per page, plus row times columns, plus column, exactly as currentIndex computes it.
     * Null until readInventory has run, and paint shows the waiting indicator while it is null.
     * Entries become null when an item is used up, dropped or fed away, which paint and the touch
     * handler check for.
     */
    private ItemSlot[] items;          // 道具格子数组
    /**
     * Shop entries from readShopItems, indexed by shop column, so cursorX on the shop row selects
     * one directly. paint draws only the first eight.
     */
    private ItemSlot[] shopItems;      // 商店物品
    /**
     * Parallel to effectValues: index i names row i. An effect id outside 0 to 6 leaves its entry
     * null.
     */
    private String[] effectNames;      // 角色属性效果名称
    /**
     * Each row is [flag, first value, second value]. The flag is read as an unsigned byte, and in
     * paint a non-zero flag selects gainDigits over lossDigits for the second value.
     */
    private short[][] effectValues;    // 属性效果值
    /**
     * Set by readEffects when at least one effect arrives, and cleared by paint on any frame where
     * game.choiceMenu is inactive, so the effect list shows only while the choice menu is open.
     * While it is true the selected item's info text is not drawn, since both use the same panel.
     */
    private boolean hasEffects;

    /**
     * Copied once at construction, and every layout figure branches on it: a 9 by 4 grid of 24 px
     * cells on large screens, an 8 by 3 grid of 20 px cells otherwise.
     */
    private boolean largeScreen;
    /**
     * First int of the bag reply, drawn beside the coin icon at the top.
     */
    private int coinCount;             // 货币数量
    /**
     * Zero-based. The pound key advances it modulo pageCount and resets the cursor to the top-left
     * cell.
     */
    private int pageIndex;             // 当前页码
    /**
     * Also the divisor in that modulo, so it must stay at least 1.
     */
    private int pageCount;             // 总页数
    /**
     * Runs 0 to 8 on large screens and 0 to 7 otherwise. On the shop row the end of onSoftKey
     * pulls 8 back to 7, because that row has eight cells.
     */
    private int cursorX;               // 光标X位置
    /**
     * Values 0 to rows-1 are grid rows. The value equal to the grid row count (4 on large screens,
     * 3 otherwise) is the shop row.
     */
    private int cursorY;               // 光标Y位置

    /**
     * Holds the typed amount in its input field, which submitDeposit and confirmQuantity parse.
     * applyQuantity reads quantity instead.
     */
    private NumberInputDialog dialog;  // 数字输入对话框
    /**
     * applyQuantity compares it with the selected slot's count and, when it fits, writes it as the
     * attached count. Within this class it is only set to 0.
     */
    public int quantity;               // 数量计数
    /**
     * Picks the byte sent in the constructor's request, the soft-key labels in paint, and which
     * case of onSoftKey handles the select and back keys. Mode 0 opens item menus, modes 1 and 7
     * lead to giveItem, 2 and 3 pass a pick to game.autoBattle, 5 attaches to mail, 6 sends
     * request 10720 and 8 sends request 10725.
     */
    private byte mode;                 // 工作模式

    /**
     * Shared singleton fetched at construction. Its dialog, client, player, scene, choiceMenu and
     * touchRects are all reached through it.
     */
    GameControl game;
    /**
     * Last positive amount passed to buyItem, and a call with 0 or less reuses it. It is kept as
     * one byte, so amounts over 127 wrap: 200 becomes -56.
     */
    private byte buyQuantity;          // 购买数量
    /**
     * Horse ids from readHorses, in the same order as the names offered to the player, so the
     * chosen option index picks the matching id in chooseHorse.
     */
    private long[] horseIds;           // 坐骑ID列表

    /**
     * 构造道具栏页面
     * @param mode 工作模式
     */
    public InventoryScreen(byte mode) {
        this.items = null;
        this.shopItems = null;
        this.effectValues = null;
        this.hasEffects = false;
        // Read once here, so a later change to GameControl.largeScreen does not reach this screen.
        this.largeScreen = GameControl.largeScreen;
        this.coinCount = 0;
        this.pageIndex = 0;
        // Starts at 1 rather than 0 so the pound key's modulo has a non-zero divisor before any
        // bag data arrives.
        this.pageCount = 1;
        this.cursorX = 0;
        this.cursorY = 0;
        this.dialog = null;
        this.quantity = 0;
        // Starts at 1 so that a call to buyItem with a non-positive amount before any other
        // purchase still sends one.
        this.buyQuantity = 1;
        this.horseIds = null;
        this.game = GameControl.getInstance();
        this.mode = mode;

        // Only modes 0, 1, 5, 6 and 7 get a number input dialog. In the other modes dialog stays
        // null, and paint and the input handlers skip it.
        switch(this.mode) {
            case 0: case 1: case 5:
            case 6: case 7:
                this.dialog = new NumberInputDialog();
                break;
        }

        // Request 10709 carries one byte. Mode 6 sends 0 and mode 7 sends 1, so they ask the same
        // as modes 0 and 1. Every other mode sends its own value, such as 8 for mode 8.
        Packet packet = PacketFactory.create(10709);
        switch(this.mode) {
            case 6:
                packet.writeByte((byte)0);
                break;
            case 7:
                packet.writeByte((byte)1);
                break;
            default:
                packet.writeByte(this.mode);
        }
        this.game.client.send(packet);
        // Set after the send. Until a reply handler clears it, onPointerPressed and onSoftKey
        // ignore all input and paint shows the waiting indicator.
        GameControl.waiting = true;
    }

    /**
     * 处理服务端响应
     * @param packet 数据包
     */
    public final void handleResponse(Packet packet) {
        // The reply's first byte selects the branch. Subtype 0 replaces this screen in
        // game.inventoryScreen with a new one in mode 8, whose constructor sends its own request
        // 10709 with byte 8. Subtype 1 carries a result byte: 0 shows a dialog and empties the
        // selected slot, 1 shows a failure dialog, and any other value shows nothing.
        byte subType = packet.readByte();
        if(subType == 0) {
            this.game.inventoryScreen = null;
            this.game.inventoryScreen = new InventoryScreen((byte)8);
        } else if(subType == 1) {
            byte result = packet.readByte();
            if(result == 0) {
                this.game.dialog.show("Hoạt động thành công",
                    "Chưa cam kết bản ghi đã được!", (byte)19);
                // The slot is found from the cursor as it stands when the reply arrives.
                this.items[this.currentIndex()] = null;
            } else if(result == 1) {
                this.game.dialog.show("Hoạt động không thành công",
                    "Không có c\u01a1\u0309i ra các mục!", (byte)19);
            }
        }
        // Runs for every subtype, including 0, so it also clears the flag that the new screen's
        // constructor set a moment before.
        GameControl.waiting = false;
    }

    /**
     * 从数据包读取物品列表
     * @param packet 数据包
     * @param items 接收的物品Vector
     */
    private static void readItems(Packet packet, Vector items) {
        // Reads one group: a type byte shared by all its slots, a count byte, then for each slot
        // an id long, count byte, info string and icon byte, appended to the caller's Vector in
        // that order. Icons are not loaded here; loadItemImages does that once for the whole bag.
        // The count is a signed byte, so a value above 127 reads as negative and the loop reads
        // nothing.
        byte itemType = packet.readByte();
        byte count = packet.readByte();
        for(int i = 0; i < count; ++i) {
            ItemSlot item = new ItemSlot(itemType);
            item.id = packet.readLong();
            item.count = packet.readByte();
            item.info = packet.readString();
            item.iconId = packet.readByte();
            items.addElement(item);
        }
    }

    /**
     * 读取商店物品列表
     * @param packet 数据包
     */
    private void readShopItems(Packet packet) {
        // Unlike readItems, there is no type byte, every slot is built with type 8, and each
        // record has a promptQty byte before the count. The array is replaced outright, so no shop
        // entries from an earlier reply remain. onBuyOption later uses promptQty to choose between
        // buying one and asking for an amount.
        byte count = packet.readByte();
        this.shopItems = new ItemSlot[count];
        for(int i = 0; i < count; ++i) {
            ItemSlot item = new ItemSlot((byte)8);
            item.id = packet.readLong();
            item.promptQty = packet.readByte();
            item.count = packet.readByte();
            item.info = packet.readString();
            // Only on channel 1019, price and description are cut from info. Price is the text
            // from index 3 up to the first ξ, and description runs from three characters past ξ up
            // to the first Ψ. For info "P: 250ξ: Sword Ψ" that gives price 250 and description
            // "Sword ".
            if (this.game.client.getChannel() == 1019) {
                try {
                    int sepIdx = item.info.indexOf("ξ");
                    int endIdx = item.info.indexOf("Ψ");
                    // Any exception here is swallowed. A missing ξ makes substring throw before
                    // price is set, and text that is not a number fails parseInt. If only Ψ is
                    // missing, price is set but description is not.
                    item.price = Integer.parseInt(item.info.substring(3, sepIdx));
                    item.description = item.info.substring(sepIdx + 3, endIdx);
                } catch(Exception ex) {}
            }
            item.iconId = packet.readByte();
            // Shop icons load right away, unlike bag icons. The mask reads the icon byte as 0 to
            // 255, so byte -56 loads 200.png.
            item.icon = ImageCache.loadImage("/image/item/" + (item.iconId & 255) + ".png");
            this.shopItems[i] = item;
        }
    }

    /**
     * 处理信息更新
     * @param packet 数据包
     */
    public final void handleUpdate(Packet packet) {
        // Replaces the info text of the selected slot only when it holds a kind-2 item; otherwise
        // the reply's string is left unread. waiting is cleared either way.
        if(this.items != null && this.currentIndex() < this.items.length &&
            this.items[this.currentIndex()] != null && this.items[this.currentIndex()].kind == 2) {
            this.items[this.currentIndex()].info = packet.readString();
        }
        GameControl.waiting = false;
    }

    /**
     * 读取背包数据
     * @param packet 数据包
     */
    public final void readInventory(Packet packet) {
        // The reply must be read in this fixed order, because nothing in it marks where a section
        // starts: coin count, the equipment group, the item group, three groups in readItems
        // format, then the shop list. All sections except the shop list go into one Vector and so
        // share one index space, in that order.
        Vector items = new Vector<>();
        this.coinCount = packet.readInt();

        byte equipType = packet.readByte();
        byte equipCount = packet.readByte();
        for(int i = 0; i < equipCount; ++i) {
            ItemSlot item = new ItemSlot(equipType);
            item.id = packet.readLong();
            // Any non-zero byte counts as equipped.
            item.equipped = (packet.readByte() != 0);
            item.info = packet.readString();
            item.iconId = packet.readByte();
            item.locked = packet.readBoolean();
            item.slotType = packet.readByte();
            // Fixed at 1 for these slots, so paint never draws a number on them, and the count
            // checks in onSoftKey take the single-item path.
            item.count = 1;
            items.addElement(item);
        }

        byte itemType = packet.readByte();
        byte itemCount = packet.readByte();
        for(int i = 0; i < itemCount; ++i) {
            ItemSlot item = new ItemSlot(itemType);
            item.id = packet.readLong();
            // Only this group carries serial and usable. usable decides whether onSoftKey offers
            // the three-entry menu for kind-3 slots.
            item.serial = packet.readInt();
            item.usable = packet.readBoolean();
            item.count = packet.readByte();
            item.info = packet.readString();
            item.iconId = packet.readByte();
            items.addElement(item);
        }

        // Three more groups are appended after the first two, so their slots come later in the
        // index order.
        readItems(packet, items);
        readItems(packet, items);
        readItems(packet, items);
        readShopItems(packet);

        // Building items last keeps it null, and paint on its waiting indicator, until the whole
        // reply has been read.
        loadItemImages(items);
        GameControl.waiting = false;
    }

    /**
     * 加载物品图片
     * @param items 物品Vector
     */
    private void loadItemImages(Vector items) {
        // Copies the Vector into items and loads each slot's icon. The array is only as long as
        // the bag, which may be shorter than the fixed page count allows, and paint draws slots
        // past its end as empty cells.
        if (items.size() != 0) {
            // Page count is fixed, not derived from the number of items. Both layouts hold 72
            // slots: 2 pages of 36 on large screens, 3 pages of 24 otherwise. An empty list keeps
            // the constructor's single page.
            this.pageCount = largeScreen ? 2 : 3;
        }
        this.items = new ItemSlot[items.size()];
        for(int i = 0; i < items.size(); ++i) {
            ItemSlot item = (ItemSlot)items.elementAt(i);
            // Same masking as for shop icons: the icon byte is read as 0 to 255 to build the file
            // name.
            item.icon = ImageCache.loadImage("/image/item/" + (item.iconId & 255) + ".png");
            this.items[i] = item;
        }
    }

    /**
     * 读取角色属性效果
     * @param packet 数据包
     */
    public final void readEffects(Packet packet) {
        // Reads a count byte, then for each effect an id byte, a flag byte and two shorts. Counts
        // -1 to -4 return at once and keep any earlier effect arrays and hasEffects as they were.
        // A count of 0 allocates empty arrays and leaves hasEffects unchanged.
        byte count = packet.readByte();
        switch(count) {
            case -4: case -3: case -2: case -1:
                return;

            default:
                this.effectNames = new String[count];
                this.effectValues = new short[count][3];
                for(int i = 0; i < count; ++i) {
                    byte effectId = packet.readByte();
                    switch(effectId) {
                        case 0:
                            this.effectNames[i] = "Trong cuộc tấn công";
                            break;
                        case 1:
                            this.effectNames[i] = "Anti-Matter";
                            break;
                        case 2:
                            this.effectNames[i] = "Phương pháp tấn công";
                            break;
                        case 3:
                            this.effectNames[i] = "Phòng chống bằng cách";
                            break;
                        case 4:
                            this.effectNames[i] = "Lượt";
                            break;
                        case 5:
                            this.effectNames[i] = "Tra\u0341nh";
                            break;
                        case 6:
                            this.effectNames[i] = "Crit";
                            break;
                    }

                    this.effectValues[i][0] = (short)(packet.readByte() & 255);
                    // The two shorts are the first and second values that paint draws after the
                    // effect's name.
                    this.effectValues[i][1] = packet.readShort();
                    this.effectValues[i][2] = packet.readShort();
                }

                // Only ever sets the flag; paint is what clears it.
                if(count > 0) {
                    this.hasEffects = true;
                }
        }
    }

    /**
     * 处理使用结果
     * @param packet 数据包
     */
    public final void handleUseResult(Packet packet) {
        // The reply starts with an error code and an action type. A positive error code is a
        // failure and shows a dialog picked by action type and code. Zero or negative codes fall
        // through to the success branches below, where each action type reads its own extra
        // fields.
        byte errorCode = packet.readByte();
        byte actionType = packet.readByte();
        // Cleared before any branch, so every outcome ends the wait, including code 7, which
        // leaves this screen.
        GameControl.waiting = false;

        if(errorCode > 0) {
            // 小于等于0表示没有错误
            if(actionType == 0) {
                // Action 0 shows the same message for any positive code.
                this.game.dialog.show("Hoạt động không thành công",
                    "Thiết bị được sử dụng", (byte)11);
                return;
            }

            if(actionType == 1) {
                if(errorCode == 1) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Sự nghiệp của bạn không thể được trang bị các đạo cụ.", (byte)11);
                    return;
                }

                if(errorCode == 2) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Ít hơn trình độ của bạn.", (byte)11);
                    return;
                }

                if(errorCode == 3) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Độ bền thiết bị để 0.", (byte)11);
                    return;
                }

                if(errorCode == 4) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Các thiết bị đã được không tồn tại.", (byte)11);
                    return;
                }

                if(errorCode == 5) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Thiết bị đã hết hạn.", (byte)11);
                    return;
                }

                if(errorCode == 6) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Mục này không được trang bị.", (byte)11);
                    return;
                }
            }

            if(actionType == 2) {
                if(errorCode == 1) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Mục này không được trang bị.", (byte)11);
                    return;
                }

                if(errorCode == 2) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Các thiết bị không tồn tại.", (byte)11);
                    return;
                }
            }

            if(actionType == 3) {
                if(errorCode == 1) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Sử dụng sai đối tượng.", (byte)11);
                    return;
                }

                if(errorCode == 2) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Làm mát thời gian chưa đến.", (byte)11);
                    return;
                }

                if(errorCode == 3) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Mục này không thể được sử dụng trực tiếp.", (byte)11);
                    return;
                }

                if(errorCode == 4) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Tìm được sản phẩm nào.", (byte)11);
                    return;
                }

                if(errorCode == 5) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Các mặt hàng đã hết hạn.", (byte)11);
                    return;
                }

                if(errorCode == 6) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "Khoản không tồn tại.", (byte)11);
                    return;
                }

                if(errorCode == 7) {
                    // Code 7 shows no dialog. It hands control to an AutoBattle in mode 1 and drops
                    // this screen.
                    this.game.autoBattle = new AutoBattle((byte)1);
                    this.game.inventoryScreen = null;
                    return;
                }

                if(errorCode == 8) {
                    // Code 8 uses dialog type 42 rather than 11, unlike the other failures here.
                    this.game.dialog.show("Hoạt động không thành công",
                        "Các bài viết sẽ bao gồm việc sử dụng hiệu quả của các bài báo ban đầu, muốn tiếp tục không?", (byte)42);
                    return;
                }

                if(errorCode == 12) {
                    this.game.dialog.show("Hoạt động không thành công",
                        "lớp của bạn không, không thể sử dụng mặt hàng này.", (byte)11);
                    return;
                }

                // Codes 13 and 14 end with no dialog and no change.
                if(errorCode == 13) {
                    return;
                }

                if(errorCode == 14) {
                    return;
                }

                // Code 15 reads its message text from the reply.
                if(errorCode == 15) {
                    this.game.dialog.show("Hoạt động không thành công",
                        packet.readString(), (byte)11);
                    return;
                }
            }

            // Reached by any pairing not matched above. For example, code 9 with action 3 shows
            // "Error Type:9/3".
            this.game.dialog.show("Hoạt động không thành công",
                "Error Type:" + errorCode + "/" + actionType, (byte)11);
            return;
        }

        // Success for action 0 empties the selected slot.
        if(actionType == 0) {
            this.items[this.currentIndex()] = null;
            return;
        }

        if(actionType == 1) {
            long oldItemId = 0L;
            // A non-zero old id is unmarked before the new one is marked, so the two can share a
            // slot type without both showing as equipped.
            if((oldItemId = packet.readLong()) != 0L) {
                this.setEquipped(oldItemId, false);
            }
            long newItemId = packet.readLong();
            byte slotType = packet.readByte();
            short lookId = packet.readShort();
            short effectId = 0;
            // The extra effect short is read only for slot type 1, so this reading order must
            // match the reply layout for the fields after it.
            if(slotType == 1) {
                effectId = packet.readShort();
            }
            // setEquipped for a type-9 item also clears every other type-9 slot, so afterwards
            // only this one carries the equipped mark.
            this.setEquipped(newItemId, true);
            // Slot type 1 sets weaponId and weaponEffectId, 2 sets headId, 3 sets bodyId, 5 sets legId, and 9 sets emblemId.
            // Any other slot type changes no stat but still triggers refresh.
            switch(slotType) {
                case 1:
                    this.game.player.weaponId = lookId;
                    this.game.player.weaponEffectId = effectId;
                    break;
                case 2:
                    this.game.player.headId = lookId;
                    break;
                case 3:
                    this.game.player.bodyId = lookId;
                    break;
                case 5:
                    this.game.player.legId = lookId;
                    break;
                case 9:
                    this.game.player.emblemId = lookId;
                    break;
            }
            // Reloads the player's animations so the changed look ids take effect.
            this.game.player.loadAnimations();
            return;
        }

        if(actionType == 2) {
            byte slotType = packet.readByte();
            short lookId = packet.readShort();
            // Unmarks the selected slot directly, rather than searching by id as the equip branch
            // does.
            this.items[this.currentIndex()].equipped = false;
            switch(slotType) {
                case 1:
                    this.game.player.weaponId = lookId;
                    // Removing a type-1 item zeroes weaponEffectId, since this reply carries only one value.
                    this.game.player.weaponEffectId = 0;
                    break;
                case 2:
                    this.game.player.headId = lookId;
                    break;
                case 3:
                    this.game.player.bodyId = lookId;
                    break;
                case 5:
                    this.game.player.legId = lookId;
                    break;
                case 9:
                    this.game.player.emblemId = lookId;
                    break;
            }
            this.game.player.loadAnimations();
            return;
        }

        // Action 3 may carry a recovery pair. Each value is added and then clamped to its maximum,
        // so hp 90 with maxHp 100 plus 25 ends at 100. Nothing clamps at the low end.
        if(actionType == 3) {
            boolean hasRecovery = packet.readBoolean();
            if(hasRecovery) {
                this.game.player.hp += packet.readShort();
                if(this.game.player.hp > this.game.player.maxHp) {
                    this.game.player.hp = this.game.player.maxHp;
                }

                this.game.player.mp += packet.readShort();
                if(this.game.player.mp > this.game.player.maxMp) {
                    this.game.player.mp = this.game.player.maxMp;
                }
            }

            // An error code of -1 keeps the count and only shows a success dialog. Any other
            // non-positive code takes one from the count and empties the slot when it reaches 0: a
            // count of 2 becomes 1, and a count of 1 frees the slot.
            if(errorCode != -1) {
                this.items[this.currentIndex()].count--;
                if(this.items[this.currentIndex()].count == 0) {
                    this.items[this.currentIndex()] = null;
                }
            } else {
                this.game.dialog.show(null,
                    "Sử dụng thành công!", (byte)19);
            }
        }
    }

    /**
     * 渲染背包界面
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
        // The effect flag is checked before anything is drawn, so the frame in which the choice
        // menu closes already draws item text instead of effects.
        if(this.hasEffects && !this.game.choiceMenu.isActive()) {
            this.hasEffects = false;
        }

        // Clears the whole screen each frame before the title, so nothing from an earlier frame
        // remains.
        g.setColor(5995907);
        g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
        Painter.drawTitle("Túi đồ", 0, 0, g);

        // The coin icon sits 2 px to the left of the x where the coin number is drawn (150 on
        // large screens, 113 otherwise).
        int moneyX = (largeScreen ? 150 : 113) -
            ImageCache.money.getWidth() - 2;
        // The coin icon and number share this y, 15 or 12 px from the top.
        int moneyY = largeScreen ? 15 : 12;
        Painter.drawRegion(moneyX, moneyY, ImageCache.money, 0, 0,
            ImageCache.money.getWidth(), ImageCache.money.getHeight(), g);
        Painter.drawNumber(this.coinCount, largeScreen ? 150 : 113,
            largeScreen ? 15 : 12, ImageCache.digits,
            largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);

        int titleH = ImageCache.titleBlank.getHeight();
        int screenW = GameControl.screenWidth();
        int menuH = ImageCache.menuWord.getHeight();
        // Body height is what remains below the title after a bottom band of menu height plus 6
        // px. It is split between the grid frame and the text frame.
        int bodyH = GameControl.screenHeight() - titleH - (menuH + 6);
        // This is the height of the grid-plus-shop block. On large screens it is 116 + lineHeight +
        // 4 + 24. The text panel below gets the remaining height, bodyH - gridH.
        int gridH = (largeScreen ? 116 : 74) + Layout.lineHeight + (largeScreen ? 4 : 2) + (largeScreen ? 24 : 20);
        // The upper frame holds the grid and the shop row. The lower one starts where it ends and
        // takes the rest of the body height.
        Painter.drawFrame(0, titleH, screenW, gridH, ImageCache.messageBlank,
            0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
        Painter.drawFrame(0, titleH + gridH, screenW, bodyH - gridH,
            ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(),
            ImageCache.messageBlank.getHeight(), g);

        // Non-zero only on the frame that allocates touchRects, so the rectangles are written once
        // and later frames just draw.
        int recordRects = 0;
        // 缓存点击区域
        int gridRows = (largeScreen ? 4 : 3);
        int gridCols = (largeScreen ? 9 : 8);
        // Hit boxes are built only once, on the first frame, and then shared. Grid cells take
        // indices 0 to cells-1 and the 8 shop cells follow: 4*9+8=44 entries on large screens,
        // 3*8+8=32 otherwise.
        if(this.game.touchRects == null && GameControl.touchScreen) {
            this.game.touchRects = new int[gridRows * gridCols + 8][4];
            recordRects = 1;
        }

        // itemBlank holds two cell backgrounds side by side. The left half, at source x 0, backs
        // grid cells, and the right half, at source x slotImgW, backs shop cells. redItem is
        // halved the same way, and only its left half is drawn.
        byte slotImgW = (byte)(ImageCache.itemBlank.getWidth() >> 1);
        byte slotImgH = (byte)ImageCache.itemBlank.getHeight();
        byte redItemW = (byte)(ImageCache.redItem.getWidth() >> 1);
        byte redItemH = (byte)ImageCache.redItem.getHeight();

        // Columns are the outer loop, so touchRects is filled column by column at col times
        // gridRows plus row, while items are looked up row by row. On a large screen, column 2,
        // row 1 is touch entry 9 but page offset 11, and onPointerPressed decodes entry 9 back to
        // column 2, row 1.
        for(int col = 0; col < gridCols; ++col) {
            // The grid is centred: its left edge is half of screenW minus the grid width. On a
            // large screen 240 px wide that is (240 - 216) / 2 = 12, so column 2 starts at x 60.
            for(int row = 0; row < gridRows; ++row) {
                // 绘制物品格子背景
                short slotX = (short)(col * (largeScreen ? 24 : 20) +
                    (screenW - gridCols * (largeScreen ? 24 : 20) >> 1));
                // Rows start 10 px (large) or 7 px below the title and step by the cell pitch.
                short slotY = (short)(titleH + row * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7));
                Painter.drawRegion(slotX, slotY,
                    ImageCache.itemBlank, 0, 0, slotImgW, slotImgH, g);

                if(recordRects != 0) {
                    this.game.touchRects[col * gridRows + row][0] = slotX;
                    this.game.touchRects[col * gridRows + row][1] = slotY;
                    this.game.touchRects[col * gridRows + row][2] = slotImgW;
                    this.game.touchRects[col * gridRows + row][3] = slotImgH;
                }

                // 绘制物品
                short itemIndex = (short)(this.pageIndex * (gridCols * gridRows) +
                    gridCols * row + col);
                // itemIndex uses the same formula as currentIndex with the loop's row and column,
                // so the cell the cursor frames is the slot the handlers act on. Indices past the
                // end of items are drawn as empty cells.
                if(this.items != null && itemIndex < this.items.length &&
                    this.items[itemIndex] != null) {
                    ItemSlot item = this.items[itemIndex];
                    g.drawImage(item.icon, slotX + (slotImgW >> 1),
                        slotY + (slotImgH >> 1), Graphics.HCENTER | Graphics.VCENTER);

                    // Locked slots get the red overlay, centred in the cell over the icon.
                    if(item.locked) {
                        Painter.drawRegion(slotX + (slotImgW - redItemW >> 1),
                            slotY + (slotImgH - redItemH >> 1),
                            ImageCache.redItem, 0, 0, redItemW, redItemH, g);
                    }

                    // 绘制数量
                    if(item.count > 1) {
                        // Digits come from smallDigits at 5 px per glyph. The tens digit is drawn 10 px
                        // left of the icon's right edge and the ones digit 5 px left. For example,
                        // a count of 23 uses source x 10 and x 15.
                        if(item.count > 9) {
                            // The tens glyph is drawn only for counts of 10 or more. Counts of 2
                            // to 9 use only the ones glyph below.
                            Painter.drawRegion(slotX + item.icon.getWidth() - 10,
                                slotY + item.icon.getHeight() - ImageCache.smallDigits.getHeight(),
                                ImageCache.smallDigits, 5 * (item.count / 10), 0, 5,
                                ImageCache.smallDigits.getHeight(), g);
                        }

                        Painter.drawRegion(slotX + item.icon.getWidth() - 5,
                            slotY + item.icon.getHeight() - ImageCache.smallDigits.getHeight(),
                            ImageCache.smallDigits, 5 * (item.count % 10), 0, 5,
                            ImageCache.smallDigits.getHeight(), g);
                    }

                    if(item.equipped) {
                        // The equipped mark is glyph 13 of the smallDigits strip (source x 65).
                        Painter.drawRegion(slotX + (slotImgW - redItemW >> 1),
                            slotY + (slotImgH - redItemH >> 1) + item.icon.getHeight() -
                            ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 65, 0, 5,
                            ImageCache.smallDigits.getHeight(), g);
                    }
                }
            }
        }

        // 绘制页码
        short pageLabelX = (short)(screenW - (screenW - gridCols * (largeScreen ? 24 : 20) >> 1) - 3 * (largeScreen ? 9 : 7));
        // The page counter sits just below the grid, right-aligned inside it: its x is the grid's
        // right edge minus three digit pitches, for example 240 - 12 - 27 = 201 on a large 240 px
        // screen. The centred label string below uses the same y.
        short pageLabelY = (short)(titleH + gridRows * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7));
        // drawNumber returns the number of digits, and multiplying by the digit pitch (9 or 7)
        // gives the next x. Glyph 10 of digits (source x 80 or 60) separates the current page from
        // the total.
        short pageTextX = (short)(pageLabelX + Painter.drawNumber(this.pageIndex + 1, pageLabelX, pageLabelY,
            ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT) * (largeScreen ? 9 : 7));
        Painter.drawRegion(pageTextX, pageLabelY, ImageCache.digits, largeScreen ? 80 : 60, 0,
            largeScreen ? 8 : 6, largeScreen ? 12 : 9, g);
        // The total starts one digit pitch after the separator glyph, so page 1 of 3 reads as 1,
        // separator, 3.
        short totalPageDigitX = (short)(pageTextX + (largeScreen ? 9 : 7));
        Painter.drawNumber(this.pageCount, totalPageDigitX, pageLabelY,
            ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);

        // 绘制标签
        Painter.drawOutlinedString("Thư viện vật nhiệt khuyên bạn nên điều",
            screenW >> 1, titleH + gridRows * (largeScreen ? 24 : 20) +
            (largeScreen ? 10 : 7), 11023619, 16777215, Graphics.TOP | Graphics.HCENTER, g);

        // 绘制商品列表
        for(int col = 0; col < 8; ++col) {
            // The shop row has eight cells on every screen and is centred on its own, so on large
            // screens, where the grid has nine columns, it sits half a cell pitch in from the
            // grid. At 240 px wide its left edge is (240 - 192) / 2 = 24.
            short shopX = (short)(col * (largeScreen ? 24 : 20) +
                (screenW - 8 * (largeScreen ? 24 : 20) >> 1));
            // It sits one text line plus 4 or 2 px below the grid, which leaves room for the
            // label.
            short shopY = (short)(titleH + gridRows * (largeScreen ? 24 : 20) +
                (largeScreen ? 10 : 7) + Layout.lineHeight + (largeScreen ? 4 : 2));

            // Source x slotImgW picks the right half of itemBlank, giving shop cells their own
            // background.
            Painter.drawRegion(shopX, shopY, ImageCache.itemBlank, slotImgW, 0,
                slotImgW, slotImgH, g);

            // An empty or missing shop entry leaves just the background.
            if(this.shopItems != null && col < this.shopItems.length &&
                this.shopItems[col] != null && this.shopItems[col].icon != null) {
                g.drawImage(this.shopItems[col].icon, shopX + (slotImgW >> 1),
                    shopY + (slotImgH >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }

            if(recordRects != 0) {
                // Shop hit boxes follow the grid entries, so the last 8 entries of touchRects are
                // always the shop row.
                this.game.touchRects[gridRows * gridCols + col][0] = shopX;
                this.game.touchRects[gridRows * gridCols + col][1] = shopY;
                this.game.touchRects[gridRows * gridCols + col][2] = slotImgW;
                this.game.touchRects[gridRows * gridCols + col][3] = slotImgH;
            }
        }

        // 绘制信息框
        if(largeScreen ? this.cursorY == 4 : this.cursorY == 3) {
            // The selection frame starts 2 px outside the cell and is 3 px larger than it, placed
            // with the shop row's own centring.
            Painter.drawSelectionFrame((short)(this.cursorX * (largeScreen ? 24 : 20) +
                (screenW - 8 * (largeScreen ? 24 : 20) >> 1)) - 2,
                (short)(titleH + gridRows * (largeScreen ? 24 : 20) +
                (largeScreen ? 10 : 7) + Layout.lineHeight + (largeScreen ? 4 : 2)) - 2,
                slotImgW + 3, slotImgH + 3, g);

            // On the shop row the text panel shows the shop item's info. A cursorX past the end of
            // shopItems shows no text.
            if(this.shopItems != null && this.cursorX < this.shopItems.length) {
                g.setColor(1326079);
                Painter.drawWrappedText(this.shopItems[this.cursorX].info,
                    0 + (largeScreen ? 14 : 9),
                    titleH + gridH + (largeScreen ? 10 : 8),
                    screenW - ((largeScreen ? 14 : 9) << 1),
                    bodyH - gridH - ((largeScreen ? 10 : 8) << 1), g);
            }
        } else {
            // On grid rows the frame uses the grid's centring instead.
            Painter.drawSelectionFrame((short)(this.cursorX * (largeScreen ? 24 : 20) +
                (screenW - gridCols * (largeScreen ? 24 : 20) >> 1)) - 2,
                (short)(titleH + this.cursorY * (largeScreen ? 24 : 20) +
                (largeScreen ? 10 : 7)) - 2, slotImgW + 3,
                slotImgH + 3, g);

            // Item text is skipped while effects are shown, since both fill the same panel.
            if(this.items != null && !this.hasEffects &&
                this.currentIndex() < this.items.length &&
                this.items[this.currentIndex()] != null) {
                g.setColor(1326079);
                Painter.drawWrappedText(this.items[this.currentIndex()].info,
                    0 + (largeScreen ? 14 : 9),
                    titleH + gridH + (largeScreen ? 10 : 8),
                    screenW - ((largeScreen ? 14 : 9) << 1),
                    bodyH - gridH - ((largeScreen ? 10 : 8) << 1), g);
            }
        }

        // 绘制属性效果
        if(this.hasEffects) {
            // readEffects sets hasEffects only after allocating effectNames, so the array exists
            // here.
            for(int i = 0; i < this.effectNames.length; ++i) {
                // Effects are laid out two per line. Even indices start at the left margin, odd
                // ones at mid-screen, and lines are lineHeight plus 4 or 2 px apart.
                short effX = (short)(i % 2 == 0 ? 0 + (largeScreen ? 14 : 9) : screenW >> 1);
                // Each line below the first sits one text line plus 4 or 2 px lower, so effects 2
                // and 3 share the second line.
                short effY = (short)(titleH + gridH + (largeScreen ? 10 : 8) +
                    i / 2 * (Layout.lineHeight + (largeScreen ? 4 : 2)));
                g.setColor(6099336);
                g.drawString(this.effectNames[i], effX, effY, Graphics.TOP | Graphics.LEFT);
                // Digits are shifted down by half the difference between font height and digit
                // height, so they sit centred on the text line.
                effY += (Layout.font.getHeight() - (largeScreen ? 10 : 7) >> 1);
                effX += (Layout.font.stringWidth(this.effectNames[i]) + 2);
                // x moves past the first value the same way it moves past the current page number.
                effX = (short)(effX + Painter.drawNumber(this.effectValues[i][1], effX, effY,
                    ImageCache.digits, largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT) *
                    (largeScreen ? 9 : 7));
                // A fixed glyph from gainDigits separates the two values, and x then moves past it
                // by 10 or 7 px.
                Painter.drawRegion(effX, effY, ImageCache.gainDigits,
                    largeScreen ? 90 : 67, 0, largeScreen ? 10 : 7,
                    ImageCache.gainDigits.getHeight(), g);
                effX += (largeScreen ? 10 : 7);
                // The second value is drawn in gainDigits or lossDigits depending on the flag in column 0,
                // and the glyph after it follows the same choice.
                effX = (short)(effX + Painter.drawNumber(this.effectValues[i][2], effX, effY,
                    this.effectValues[i][0] != 0 ? ImageCache.gainDigits : ImageCache.lossDigits,
                    largeScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT) * (largeScreen ? 9 : 7));
                // The trailing glyph uses source x 80 or 60 of whichever strip the flag picked,
                // but its height is always taken from gainDigits.
                Painter.drawRegion(effX, effY, this.effectValues[i][0] != 0 ? ImageCache.gainDigits : ImageCache.lossDigits,
                    largeScreen ? 80 : 60, 0, largeScreen ? 10 : 7,
                    ImageCache.gainDigits.getHeight(), g);
            }
        }

        // Bottom buttons are drawn only while no choice menu is open and the bag has arrived. A
        // kind-2 slot gets two buttons meeting at the screen centre; any other slot, or an empty
        // one, gets a single centred button. onPointerPressed tests the matching entries of
        // Layout.buttonRects.
        if(!this.game.choiceMenu.isActive() && this.items != null) {
            ImageCache.buttonIcons.getHeight();
            if(this.currentIndex() < this.items.length &&
                this.items[this.currentIndex()] != null) {
                if(this.items[this.currentIndex()].kind == 2) {
                    Painter.drawBottomButton(GameControl.screenWidth() >> 1,
                        8, Graphics.TOP | Graphics.RIGHT, g);
                    Painter.drawBottomButton(GameControl.screenWidth() >> 1,
                        5, Graphics.TOP | Graphics.LEFT, g);
                } else {
                    Painter.drawBottomButton(GameControl.screenWidth() >> 1,
                        5, Graphics.TOP | Graphics.HCENTER, g);
                }
            } else {
                Painter.drawBottomButton(GameControl.screenWidth() >> 1,
                    5, Graphics.TOP | Graphics.HCENTER, g);
            }
        }

        // 绘制软键
        if(this.mode == 0) {
            // Labels depend only on the mode. Modes with no case of their own, such as 1 or 5,
            // show the generic label.
            Painter.drawSoftKeys("Menu", "Quay trở lại", g);
        } else if(this.mode == 6) {
            Painter.drawSoftKeys("Trong", "Quay trở lại", g);
        } else if(this.mode == 8) {
            Painter.drawSoftKeys("Xác định", "Quay trở lại", g);
        } else {
            Painter.drawSoftKeys("Chọn", "Quay trở lại", g);
        }

        // 绘制加载动画
        if(this.items == null || GameControl.waiting) {
            // Shown until the bag arrives and during any pending request, drawn over the grid.
            Painter.drawWaiting(null, g);
        }

        // 绘制对话框
        if(this.dialog != null && this.dialog.isVisible()) {
            // The number dialog is drawn after the grid and panels so it appears on top of them.
            this.dialog.render(g);
        }

        // 绘制侧边栏
        this.game.scene.render(g);
    }

    /**
     * 赠送物品
     * @param count 赠送数量
     */
    public final void giveItem(int count) {
        // Refuses amounts larger than the slot holds, for example 5 when it has 3, and sends
        // nothing. Otherwise request 10478 carries 0, the slot id and the amount as one byte. The
        // screen is dropped and the state switches to 75 in mode 1. Any other mode switches to 30
        // and also drops game.guildScreen.
        if(count > this.items[this.currentIndex()].count) {
            this.game.dialog.show(null,
                "Nhập một lỗi: không quá nhiều, bạn có thể tặng cho nó.", (byte)19);
            return;
        }

        Packet packet = PacketFactory.create(10478);
        packet.writeByte((byte)0);
        packet.writeLong(this.items[this.currentIndex()].id);
        packet.writeByte((byte)count);
        this.game.client.send(packet);

        this.game.inventoryScreen = null;
        if(this.mode == 1) {
            this.game.setState((byte)75);
        } else {
            this.game.setState((byte)30);
            this.game.guildScreen = null;
        }
        GameControl.waiting = true;
    }

    /**
     * 处理商店购买结果消息
     * @param packet 服务端回复的数据包
     */
    public final void handleBuyResult(Packet packet) {
        // Result 4 skips an int, a long and a byte it does not use, then asks for a fresh bag with
        // byte 0 whatever the mode, so the grid and coin count update from that reply. Results 0
        // to 3 and 5 to 7 each show their own dialog, and any other value shows nothing.
        byte result = packet.readByte();
        if(result == 4) {
            packet.readInt();
            packet.readLong();
            packet.readByte();
            this.game.dialog.show(null, "Mua thành công", (byte)19);

            // 刷新背包
            Packet req = PacketFactory.create(10709);
            req.writeByte((byte)0);
            this.game.client.send(req);
            GameControl.waiting = true;
        } else if(result == 3) {
            // Channel 1019 gets a different wording in the same dialog type 55.
            if (this.game.client.getChannel() == 1019) {
                this.game.dialog.show("Mẹo",
                    "Bạn không có đủ điểm, nạp tiền ngay cho trung tâm mua nó?", (byte)55);
            } else {
               this.game.dialog.show("Mẹo",
                    "Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?", (byte)55);
            }
        } else if(result == 2) {
            this.game.dialog.show("Nếu không mua",
                "Không đủ số sản phẩm, xin vui lòng lưu trữ thông tin làm mới.", (byte)11);
        } else if(result == 1) {
            this.game.dialog.show("Nếu không mua",
                "Nếu không có sản phẩm này!", (byte)11);
        } else if(result == 0) {
            this.game.dialog.show(null,
                "Nếu không có cửa hàng này.", (byte)11);
        } else if(result == 5) {
            this.game.dialog.show("Mẹo",
                "Không thể mua ba lô của bạn là đầy đủ, hãy làm sạch túi.", (byte)11);
        } else if(result == 6) {
            // Result 6 carries one short, which is appended to the message.
            short pointsNeeded = packet.readShort();
            this.game.dialog.show("Nếu không mua",
                "Ít hơn giá trị đóng góp của bạn, để:" + pointsNeeded, (byte)11);
        } else if(result == 7) {
            this.game.dialog.show("Nếu không mua",
                "Phi tinh xảy ra khi một lỗi, hãy thử lại sau!", (byte)11);
        }
        // Result 4 keeps waiting until the refreshed bag arrives, which clears it.
        if(result != 4) {
            GameControl.waiting = false;
        }
    }

    /**
     * 提交存款
     */
    public final void submitDeposit() {
        // Request 10720 carries 0, the slot id and the amount typed in the number dialog, cut to
        // one byte, so 300 is sent as 44. Integer.parseInt throws on text that is not a whole
        // number, and nothing here catches it. Mode 6 sends the same layout with a fixed amount of
        // 1 when a slot holds only one.
        Packet packet = PacketFactory.create(10720);
        packet.writeByte((byte)0);
        packet.writeLong(this.items[this.currentIndex()].id);
        packet.writeByte((byte)Integer.parseInt(this.dialog.input.trim()));
        this.game.client.send(packet);
        GameControl.waiting = true;
    }

    /**
     * 处理指针点击事件
     * @param x 点击X坐标
     * @param y 点击Y坐标
     */
    public final void onPointerPressed(int x, int y) {
        // Touch input has the same guards as keys: nothing happens while waiting, and a visible
        // number dialog takes every tap.
        if(GameControl.waiting) return;

        // 数字输入对话框
        if(this.dialog != null && this.dialog.isVisible()) {
            this.dialog.handlePointer(x, y);
            return;
        }

        // The hit tests mirror the buttons paint draws. With a kind-2 slot selected, button 0 acts
        // as the star key and button 2 as the pound key; otherwise button 1 turns the page. A tap
        // outside them goes on to the cell tests.
        if(this.items != null && this.currentIndex() < this.items.length &&
            this.items[this.currentIndex()] != null &&
            this.items[this.currentIndex()].kind == 2) {
            if(Painter.hitTest(x, y, Layout.buttonRects[0][0], Layout.buttonRects[0][1],
                Layout.buttonRects[0][2], Layout.buttonRects[0][3])) {
                this.onSoftKey(Canvas.KEY_STAR);
                return;
            } else if(Painter.hitTest(x, y, Layout.buttonRects[2][0], Layout.buttonRects[2][1],
                Layout.buttonRects[2][2], Layout.buttonRects[2][3])) {
                this.onSoftKey(Canvas.KEY_POUND);
                return;
            }
        } else if(Painter.hitTest(x, y, Layout.buttonRects[1][0], Layout.buttonRects[1][1],
            Layout.buttonRects[1][2], Layout.buttonRects[1][3])) {
            this.onSoftKey(Canvas.KEY_POUND);
            return;
        }

        // 检查是否点击了物品格子
        for(int i = 0; i < this.game.touchRects.length - 8; ++i) {
            // Only the grid entries are tested here, because the last eight are the shop row.
            // touchRects is built by paint on its first touch-screen frame, so this relies on at
            // least one frame having been drawn.
            if(Painter.hitTest(x, y, this.game.touchRects[i][0], this.game.touchRects[i][1],
                this.game.touchRects[i][2], this.game.touchRects[i][3])) {
                // Entries are column-major, so i divided by the row count is the column and the
                // remainder is the row; on a large screen entry 9 is column 2, row 1. The first
                // tap on a cell only moves the cursor, and a second tap confirms with -6. Tap
                // targets are the same on every page; the page decides which slot a cell shows.
                if(this.cursorX == i / (largeScreen ? 4 : 3) &&
                    this.cursorY == i % (largeScreen ? 4 : 3)) {
                    // 已经在该位置，执行确认操作
                    this.onSoftKey(-6);
                } else {
                    // 移动到该位置
                    this.cursorX = i / (largeScreen ? 4 : 3);
                    this.cursorY = i % (largeScreen ? 4 : 3);
                }
                return;
            }
        }

        // 检查是否点击了商店格子
        int offset = this.game.touchRects.length - 8;
        // The shop loop starts where the grid entries end, so it stays correct for both grid
        // sizes.
        for(int i = 0; i < 8; ++i) {
            if(Painter.hitTest(x, y, this.game.touchRects[offset + i][0],
                this.game.touchRects[offset + i][1],
                this.game.touchRects[offset + i][2],
                this.game.touchRects[offset + i][3])) {
                // A shop cell's row is the row after the grid: 4 on large screens, 3 otherwise.
                if(this.cursorX == i && this.cursorY == (largeScreen ? 4 : 3)) {
                    this.onSoftKey(-6);
                } else {
                    this.cursorX = i;
                    this.cursorY = (largeScreen ? 4 : 3);
                }
                return;
            }
        }
    }

    /**
     * 处理软键按下事件
     * @param key 软键码
     */
    public final void onSoftKey(int key) {
        // Keys -5, -6 and -7 are handled per mode below and end the method. Every other key moves
        // the cursor, turns the page or asks for item details.
        if(GameControl.waiting) return;

        // 处理数字输入对话框
        if(this.dialog != null && this.dialog.isVisible()) {
            this.dialog.handleKey(key);
            return;
        }

        if(key == -5 || key == -6 || key == -7) {
            switch(this.mode) {
                case 0:
                    switch(key) {
                        case -7:
                            this.game.inventoryScreen = null;
                            this.game.setState((byte)30);
                            break;

                        case -6:
                        case -5:
                            // On the shop row, mode 0 opens a two-entry menu with id 4 when a shop
                            // item exists at that column, and never goes on to the bag logic.
                            if(largeScreen ? this.cursorY == 4 : this.cursorY == 3) {
                                // 如果选择的是商店物品
                                if(this.shopItems != null && this.cursorX < this.shopItems.length) {
                                    this.game.choiceMenu.open(
                                        new String[]{"(1) mua", "(2) nạp tiền"},
                                        (byte)4, false, false);
                                }
                                return;
                            }

                            if(this.items == null) return;
                            // The slot from currentIndex must lie inside items and be non-empty,
                            // or the key does nothing.
                            int idx = this.currentIndex();
                            if(idx >= this.items.length || this.items[idx] == null) return;

                            // Kind 2 menus depend on the equipped state and slot type: 46/5 when
                            // equipped, 47/6 when not. Type 9 gets the four-entry menus. For
                            // equipped type-9 items, riding changes only the second label.
                            if(this.items[idx].kind == 2) {
                                // 如果选择的是装备
                                if(this.items[idx].equipped) {
                                    if(this.items[idx].slotType == 9) {
                                        if(this.game.player.riding) {
                                            this.game.choiceMenu.open(
                                                new String[]{"(1) Tháo", "(2) không tiếp tục", "(3) ăn", "(4) nhanh chóng thiết lập"},
                                                (byte)46, false, false);
                                        } else {
                                            this.game.choiceMenu.open(
                                                new String[]{"(1) Tháo", "(2) đưa ra", "(3) ăn", "(4) nhanh chóng thiết lập"},
                                                (byte)46, false, false);
                                        }
                                    } else {
                                        this.game.choiceMenu.open(
                                            new String[]{"(1) Tháo", "(2) thiết lập"},
                                            (byte)5, false, false);
                                    }

                                    // Both equipment branches also send request 10710 with the
                                    // slot id after opening the menu.
                                    Packet infoPkt = PacketFactory.create(10710);
                                    infoPkt.writeLong(this.items[idx].id);
                                    this.game.client.send(infoPkt);
                                } else {
                                    if(this.items[idx].slotType == 9) {
                                        this.game.choiceMenu.open(
                                            new String[]{"(1) ăn", "(2) Loại bỏ", "(3) đi xe", "(4) nhanh chóng thiết lập"},
                                            (byte)47, false, false);
                                    } else {
                                        this.game.choiceMenu.open(
                                            new String[]{"(1) Loại bỏ", "(2) thiết bị", "(3) Thiết lập"},
                                            (byte)6, false, false);
                                    }

                                    Packet infoPkt = PacketFactory.create(10710);
                                    infoPkt.writeLong(this.items[idx].id);
                                    this.game.client.send(infoPkt);
                                }
                            } else if(this.items[idx].kind == 3) {
                                // 如果选择的是普通道具
                                if(this.items[idx].usable) {
                                    // Kind-3 slots offer three entries with menu id 7 when usable
                                    // and two with id 8 when not. Every other kind gets the same
                                    // two-entry menu 8.
                                    this.game.choiceMenu.open(
                                        new String[]{"(1) Loại bỏ", "(2) Sử dụng", "(3) Thiết lập"},
                                        (byte)7, false, false);
                                } else {
                                    this.game.choiceMenu.open(
                                        new String[]{"(1) Loại bỏ", "(2) thiết lập"},
                                        (byte)8, false, false);
                                }
                            } else {
                                this.game.choiceMenu.open(
                                    new String[]{"(1) Loại bỏ", "(2) thiết lập"},
                                    (byte)8, false, false);
                            }
                    }
                    break;

                case 1:
                case 7:
                    switch(key) {
                        case -7:
                            this.game.inventoryScreen = null;
                            if(this.mode == 1) {
                                this.game.setState((byte)75);
                            } else {
                                this.game.setState((byte)76);
                            }
                            break;

                        case -6:
                        case -5:
                            // Modes 1 and 7 share this case, and -7 returns to state 75 or 76 by
                            // mode. Equipped slots are refused. A stack opens the number dialog
                            // with id 13, and a single item goes straight to giveItem(1).
                            if(this.currentIndex() < this.items.length &&
                                this.items[this.currentIndex()] != null) {
                                if(this.items[this.currentIndex()].equipped) {
                                    this.game.dialog.show("Mẹo",
                                        "Không thể chọn cơ thể đã được trang bị các đạo cụ, xin vui lòng loại bỏ.", (byte)19);
                                } else {
                                    if(this.items[this.currentIndex()].count > 1) {
                                        this.dialog.show("Xin vui lòng nhập số tiền tặng", (byte)13, true);
                                    } else {
                                        this.giveItem(1);
                                    }
                                }
                            }
                    }
                    break;

                case 2: case 3:
                    switch(key) {
                        case -6:
                        case -5:
                            if(this.currentIndex() < this.items.length &&
                                this.items[this.currentIndex()] != null) {
                                // Mode 2 passes true and mode 3 passes false. -7 skips the
                                // selection call but still reaches the lines below, so all three
                                // keys close the screen and switch to state 78.
                                this.game.autoBattle.selectItem(this.mode == 2, this.items[this.currentIndex()]);
                            } else {
                                this.game.autoBattle.selectItem(this.mode == 2, null);
                            }
                    }
                    this.game.inventoryScreen = null;
                    this.game.setState((byte)78);
                    break;

                case 5:
                    switch(key) {
                        case -7:
                            this.game.inventoryScreen = null;
                            this.game.setState((byte)51);
                            break;

                        case -6:
                        case -5:
                            // Only kinds 2, 3 and 4 may be attached. An equipped slot, or one
                            // whose id is already among the attachments, is refused with a dialog.
                            MailScreen mailScreen = this.game.getMailScreen();
                            int idx = this.currentIndex();
                            if(this.items == null || idx >= this.items.length ||
                                this.items[idx] == null) return;

                            if(this.items[idx].kind != 2 && this.items[idx].kind != 3 &&
                                this.items[idx].kind != 4) {
                                this.game.dialog.show("Mẹo",
                                    "Chỉ có thể chọn thiết bị, hàng tiêu dùng hoặc nâng cấp các mục đính kèm.", (byte)19);
                                return;
                            }

                            if(this.items[idx].equipped) {
                                this.game.dialog.show("Mẹo",
                                    "Không thể chọn cơ thể đã được trang bị các đạo cụ, xin vui lòng loại bỏ.", (byte)19);
                                return;
                            }

                            // 检查是否已经添加到邮件附件
                            boolean alreadyAttached = false;
                            // The scan stops at the first match, and alreadyAttached then ends the
                            // handler.
                            for(int j = 0; j < mailScreen.attachments.length; ++j) {
                                if(mailScreen.attachments[j] != null &&
                                    mailScreen.attachments[j].id == this.items[idx].id) {
                                    this.game.dialog.show("Mẹo",
                                        "Bạn đã bật prop này mà trên đó các Phụ lục", (byte)19);
                                    alreadyAttached = true;
                                    break;
                                }
                            }
                            if(alreadyAttached) return;

                            // A stack opens the number dialog with id 7 and leaves the attaching
                            // to applyQuantity. A single item is attached at once.
                            if(this.items[idx].count > 1) {
                                this.dialog.show("Xin vui lòng nhập số", (byte)7, true);
                            } else {
                                // The attachment index is attachmentCursor minus one.
                                int sel = mailScreen.attachmentCursor - 1;
                                mailScreen.attachments[sel] = this.items[idx];
                                // The description is the part of info starting two characters
                                // after "Я" and ending before the first "Ψ"; info without "Я" gets
                                // a fixed text. For info "abЯ:Blue gemΨ" the description is "Blue
                                // gem".
                                if(mailScreen.attachments[sel].info.indexOf("Я") < 0) {
                                    mailScreen.attachments[sel].description = "Không có mô tả";
                                } else {
                                    mailScreen.attachments[sel].description = mailScreen.attachments[sel]
                                        .info.substring(mailScreen.attachments[sel].info.indexOf("Я") + 2,
                                        mailScreen.attachments[sel].info.indexOf("Ψ"));
                                }
                                this.game.inventoryScreen = null;
                                this.game.setState((byte)51);
                            }
                    }
                    break;

                case 6:
                    switch(key) {
                        case -7:
                            // Back in mode 6 switches to state 76 and sends request 10719 with no
                            // body, but leaves game.inventoryScreen set, unlike the other back
                            // branches.
                            this.game.setState((byte)76);
                            Packet cancelPkt = PacketFactory.create(10719);
                            this.game.client.send(cancelPkt);
                            GameControl.waiting = true;
                            break;

                        case -6:
                        case -5:
                            if(this.currentIndex() < this.items.length &&
                                this.items[this.currentIndex()] != null) {
                                if(this.items[this.currentIndex()].equipped) {
                                    this.game.dialog.show("Mẹo",
                                        "Không thể chọn cơ thể đã được trang bị các đạo cụ, xin vui lòng loại bỏ.", (byte)19);
                                } else {
                                    if(this.items[this.currentIndex()].count > 1) {
                                        // Stacks open the number dialog with id 10. A single item
                                        // sends request 10720 directly with amount 1, the same
                                        // layout submitDeposit uses.
                                        this.dialog.show("Xin vui lòng nhập số tiền đặt cọc", (byte)10, false, 1);
                                    } else {
                                        // 提交存款
                                        Packet depPkt = PacketFactory.create(10720);
                                        depPkt.writeByte((byte)0);
                                        depPkt.writeLong(this.items[this.currentIndex()].id);
                                        depPkt.writeByte((byte)1);
                                        this.game.client.send(depPkt);
                                        GameControl.waiting = true;
                                    }
                                }
                            }
                    }
                    break;

                case 8:
                    switch(key) {
                        case -7:
                            this.game.inventoryScreen = null;
                            this.game.setState((byte)30);
                            break;

                        case -6:
                        case -5:
                            if(this.currentIndex() < this.items.length &&
                                this.items[this.currentIndex()] != null) {
                                Packet skillPkt = PacketFactory.create(10725);
                                // Sends the scene's placedItemId together with the selected item.
                                skillPkt.writeLong(GameControl.getInstance().scene.placedItemId);
                                // The selected slot's id follows placedItemId in request 10725.
                                skillPkt.writeLong(this.items[this.currentIndex()].id);
                                GameControl.getInstance().client.send(skillPkt);
                                GameControl.waiting = true;
                                return;
                            }
                    }
                    break;
            }
            // Ends here, so the select and back keys never move the cursor.
            return;
        }

        // 处理方向键
        int rows = (largeScreen ? 5 : 4);
        // rows counts the grid rows plus the shop row, so up and down cycle through all of them:
        // on a large screen, down from row 4 wraps to 0. Left and right wrap across the columns,
        // so right from column 8 goes to 0.
        int cols = (largeScreen ? 9 : 8);
        switch(key) {
            case -4:
                this.cursorX = (this.cursorX + 1) % cols;
                break;
            case -3:
                this.cursorX = (this.cursorX + cols - 1) % cols;
                break;
            case -2:
                this.cursorY = (this.cursorY + 1) % rows;
                break;
            case -1:
                this.cursorY = (this.cursorY + rows - 1) % rows;
                break;
            case Canvas.KEY_POUND:
                // 翻页
                this.pageIndex = (this.pageIndex + 1) % this.pageCount;
                // A page turn resets the cursor to the first cell. With pageCount 3, page index 2
                // wraps to 0.
                this.cursorX = 0;
                this.cursorY = 0;
                break;
            case Canvas.KEY_STAR:
                // Sent at most once per item from this screen, because detailsRequested is set and not
                // reset here.
                if(this.currentIndex() < this.items.length &&
                    this.items[this.currentIndex()] != null &&
                    this.items[this.currentIndex()].kind == 2 &&
                    !this.items[this.currentIndex()].detailsRequested) {
                    // Request 10717 carries the slot id and sets waiting.
                    Packet detailPkt = PacketFactory.create(10717);
                    detailPkt.writeLong(this.items[this.currentIndex()].id);
                    this.game.client.send(detailPkt);
                    GameControl.waiting = true;
                    this.items[this.currentIndex()].detailsRequested = true;
                }
        }

        // 商店行只有8格
        if(this.cursorY == rows - 1 && this.cursorX == 8) {
            // Runs after every key that reaches this point. On small screens cursorX never reaches
            // 8, so it matters only on large screens, for example when moving down from column 8
            // of the last grid row.
            this.cursorX = 7;
        }
    }

    /**
     * 应用数量选择
     */
    public final void applyQuantity() {
        // The slot is attached before the check, and gets back what it held if the amount is too
        // large. The attachment is the inventory's own object, so setting its count also changes
        // the count this screen shows.
        MailScreen mailScreen = this.game.getMailScreen();
        // The attachment index is attachmentCursor minus one, as in mode 5 of onSoftKey.
        int sel = mailScreen.attachmentCursor - 1;
        ItemSlot previous = mailScreen.attachments[sel];
        mailScreen.attachments[sel] = this.items[this.currentIndex()];
        // With quantity 3 and a slot count of 5, the attachment gets count 3. With quantity 6, the
        // previous attachment is put back and a dialog shows.
        if(this.quantity <= this.items[this.currentIndex()].count) {
            mailScreen.attachments[sel].count = (byte)this.quantity;
            // The description is cut from info the same way as in mode 5's single-item path.
            if(mailScreen.attachments[sel].info.indexOf("Я") < 0) {
                mailScreen.attachments[sel].description = "Không có mô tả";
            } else {
                mailScreen.attachments[sel].description = mailScreen.attachments[sel]
                    .info.substring(mailScreen.attachments[sel].info.indexOf("Я") + 2,
                    mailScreen.attachments[sel].info.indexOf("Ψ"));
            }
            this.game.inventoryScreen = null;
            this.game.setState((byte)51);
        } else {
            mailScreen.attachments[sel] = previous;
            this.game.dialog.show("Mẹo",
                "Số lượng bạn nhập vào lớn hơn số lượng bạn có", (byte)19);
        }
    }

    /**
     * 丢弃物品
     */
    public final void dropItem() {
        // scene.resetActor runs before request 10711 is sent with the slot id and action byte 0.
        // Request 10711's action byte is 1 in onUnequippedOption, 2 in the two equipped-menu
        // handlers and 3 in onUsableOption.
        this.game.scene.resetActor();
        Packet packet = PacketFactory.create(10711);
        packet.writeLong(this.items[this.currentIndex()].id);
        packet.writeByte((byte)0);
        this.game.client.send(packet);
        GameControl.waiting = true;
    }

    /**
     * 处理购买选项选择
     * @param option 选项索引
     */
    public final void onBuyOption(int option) {
        // Option 0 buys the shop item under cursorX: a promptQty of 0 buys one at once, and any
        // other value opens the number dialog with id 14. Option 1 calls scene.onMallChoice(1) and
        // leaves for state 30. Other options do nothing.
        switch(option) {
            case 0:
                ItemSlot shopItem = this.shopItems[this.cursorX];
                if(shopItem == null) return;

                if(shopItem.promptQty == 0) {
                    this.buyItem(1, false);
                } else {
                    this.dialog.show("Xin vui lòng nhập số lượng mua",
                        (byte)14, false, 1);
                }
                break;

            case 1:
                this.game.scene.onMallChoice(1);
                this.game.setState((byte)30);
                this.game.inventoryScreen = null;
                break;
        }
    }

    /**
     * 购买物品
     * @param qty 购买数量
     * @param confirmed 是否已确认
     */
    public final void buyItem(int qty, boolean confirmed) {
        // Amounts of 0 or less keep the previous buyQuantity.
        if(qty > 0) {
            this.buyQuantity = (byte)qty;
        }

        ItemSlot item = this.shopItems[this.cursorX];
        // Outside channel 1019 the request goes out at once. On channel 1019 an unconfirmed call
        // only shows dialog 61 with the description, amount and total, so price 30 and amount 2
        // give 60. A call with confirmed set to true sends request 10928 there; other channels
        // send 10902. Both carry the short 1000, the item id and the amount byte.
        if(confirmed || this.game.client.getChannel() != 1019) {
            Packet packet;
            if (this.game.client.getChannel() == 1019) {
                packet = PacketFactory.create(10928);
            } else {
                packet = PacketFactory.create(10902);
            }
            packet.writeShort((short)1000);
            packet.writeLong(item.id); // 物品ID
            packet.writeByte(this.buyQuantity); // 购买数量
            this.game.client.send(packet);
            GameControl.waiting = true;
        } else {
            this.game.dialog.show("Mẹo",
                "Bạn sẽ mua" + item.description + this.buyQuantity + "Tháng, tổng giá hàng hoá" +
                item.price * this.buyQuantity + "Điểm, nếu những điểm ít hơn số dư sẽ được tự động trừ vào hóa đơn điện thoại của bạn cho, muốn tiếp tục không?",
                (byte)61);
        }
    }

    /**
     * 确认数量选择
     */
    public final void confirmQuantity() {
        String text = this.dialog.input;
        // Null or blank input ends without a purchase, and other text that is not a whole number
        // makes parseInt throw. The parsed value goes to buyItem unconfirmed, so on channel 1019
        // the confirmation dialog appears first.
        if(text == null || text.trim().equals("")) return;

        int qty = Integer.parseInt(text.trim().trim());
        this.buyItem(qty, false);
    }

    /**
     * 处理已穿戴装备菜单的选择
     * @param option 选项索引
     */
    public final void onEquippedOption(int option) {
        // Option 0 sends request 10711 with action byte 2 and waits. Option 1 leaves for state 35.
        switch(option) {
            case 0:
                Packet unequipPkt = PacketFactory.create(10711);
                unequipPkt.writeLong(this.items[this.currentIndex()].id);
                unequipPkt.writeByte((byte)2);
                this.game.client.send(unequipPkt);
                GameControl.waiting = true;
                break;

            case 1:
                this.game.setState((byte)35);
                this.game.inventoryScreen = null;
                break;
        }
    }

    /**
     * 处理已装备坐骑菜单的选择
     * @param option 选项索引
     */
    public final void onEquippedMountOption(int option) {
        // Options 0 and 3 act like onEquippedOption's 0 and 1. Options 1 and 2 are specific to
        // this menu.
        switch(option) {
            case 0:
                Packet unequipPkt = PacketFactory.create(10711);
                unequipPkt.writeLong(this.items[this.currentIndex()].id);
                unequipPkt.writeByte((byte)2);
                this.game.client.send(unequipPkt);
                GameControl.waiting = true;
                break;

            case 1:
                // When riding, request 11014 is sent with the slot id; otherwise
                // scene.startMounting takes the id. Neither path sets waiting.
                if(this.game.player.riding) {
                    Packet dismountPkt = PacketFactory.create(11014);
                    dismountPkt.writeLong(this.items[this.currentIndex()].id);
                    this.game.client.send(dismountPkt);
                } else {
                    this.game.scene.startMounting(this.items[this.currentIndex()].id);
                }
                break;

            case 2:
                // Request 11018 carries the slot id and sets waiting.
                Packet feedPkt = PacketFactory.create(11018);
                feedPkt.writeLong(this.items[this.currentIndex()].id);
                this.game.client.send(feedPkt);
                GameControl.waiting = true;
                break;

            case 3:
                this.game.setState((byte)35);
                this.game.inventoryScreen = null;
                break;
        }
    }

    /**
     * 处理喂食结果
     * @param packet 数据包
     */
    public final void handleFeedResult(Packet packet) {
        // Cleared first so that the onSoftKey(Canvas.KEY_STAR) call below is not blocked.
        GameControl.waiting = false;
        // Result 0 shows success and reads the consumed item's id. Results 1 to 4 have their own
        // dialogs, and any other value gets a generic one.
        byte result = packet.readByte();
        switch(result) {
            case 0:
                this.game.dialog.show(null, "Feed gắn kết thành công!", (byte)19);
                // 从物品列表中减少道具数量
                long consumedItemId = packet.readLong();
                // The consumed item is found by id, not by the cursor, and only the first matching
                // slot changes: a count of 1 drops to 0 and frees the slot.
                for(int i = 0; i < this.items.length; ++i) {
                    if(this.items[i] != null && this.items[i].id == consumedItemId) {
                        this.items[i].count--;
                        if(this.items[i].count <= 0) {
                            this.items[i] = null;
                        }
                        break;
                    }
                }
                // Re-runs key 42's action. It sends only when the selected slot is a kind-2 item
                // whose detailsRequested is still false.
                this.onSoftKey(Canvas.KEY_STAR);
                break;

            case 1:
                this.game.dialog.show("Ăn thất bại",
                    "Bạn không có đạo cụ cho ăn thích hợp.", (byte)11);
                break;

            case 2:
                this.game.dialog.show("Mẹo",
                    "Gắn kết bền hơn, không cho ăn.", (byte)11);
                break;

            case 3:
                this.game.dialog.show("Ăn thất bại",
                    "Props nguồn cấp dữ liệu của bạn đã hết hạn.", (byte)11);
                break;

            case 4:
                this.game.dialog.show("Ăn thất bại",
                    "Mount cấp với mức độ ăn của đạo cụ không thống nhất.", (byte)11);
                break;

            default:
                this.game.dialog.show(null,
                    "Trường hợp ngoại lệ khi cho ăn ngựa, xin vui lòng thử lại sau.", (byte)11);
        }
    }

    /**
     * 读取坐骑列表
     * @param packet 数据包
     */
    public final void readHorses(Packet packet) {
        // Names go only to the options dialog with id 49, while the ids stay here for chooseHorse.
        byte count = packet.readByte();
        this.horseIds = new long[count];
        String[] horseNames = new String[count];
        for(int i = 0; i < count; ++i) {
            this.horseIds[i] = packet.readLong();
            horseNames[i] = packet.readString();
        }
        this.game.dialog.showOptions("Hãy lựa chọn những con ngựa để nuôi:",
            horseNames, (byte)49);
    }

    /**
     * 选择坐骑
     * @param index 坐骑索引
     */
    public final void chooseHorse(int index) {
        // Request 10499 carries the selected slot's id and the chosen horse id. It does not set
        // waiting, and horseIds is cleared afterwards, so the list serves one choice.
        Packet packet = PacketFactory.create(10499);
        packet.writeLong(this.items[this.currentIndex()].id);
        packet.writeLong(this.horseIds[index]);
        this.game.client.send(packet);
        this.horseIds = null;
    }

    /**
     * 处理未装备坐骑菜单的选择
     * @param option 选项索引
     */
    public final void onUnequippedMountOption(int option) {
        // Option 0 is the same feed request as in the equipped menu. Option 1 asks for
        // confirmation with dialog 13, option 2 starts mounting, and option 3 leaves for state 35.
        switch(option) {
            case 0:
                Packet feedPkt = PacketFactory.create(11018);
                feedPkt.writeLong(this.items[this.currentIndex()].id);
                this.game.client.send(feedPkt);
                GameControl.waiting = true;
                break;

            case 1:
                this.game.dialog.show("Cảnh báo",
                    "Bạn có chắc bạn muốn bỏ đồ vật đó?", (byte)13);
                break;

            case 2:
                this.game.scene.startMounting(this.items[this.currentIndex()].id);
                break;

            case 3:
                this.game.setState((byte)35);
                this.game.inventoryScreen = null;
                break;
        }
    }

    /**
     * 设置物品装备状态
     * @param itemId 物品ID
     * @param equipped 是否已装备
     */
    public final void setEquipped(long itemId, boolean equipped) {
        // Finds the first slot with this id. If none matches, nothing changes, and a null items
        // array ends the loop at once.
        for(int i = 0; this.items != null && i < this.items.length; ++i) {
            if(this.items[i] != null && this.items[i].id == itemId) {
                if(equipped && this.items[i].slotType == 9) {
                    // 取消其他同类型装备
                    for(int j = 0; j < this.items.length; ++j) {
                        // Clears every type-9 slot, this one included, before the line after the
                        // loop sets this one. Unequipping, or any other slot type, leaves the
                        // other slots alone.
                        if(this.items[j] != null && this.items[j].slotType == 9) {
                            this.items[j].equipped = false;
                        }
                    }
                }
                this.items[i].equipped = equipped;
                return;
            }
        }
    }

    /**
     * 处理未穿戴装备菜单的选择
     * @param option 选项索引
     */
    public final void onUnequippedOption(int option) {
        // Option 0 asks for confirmation with dialog 13. Option 1 sends request 10711 with action
        // byte 1 and waits, and option 2 leaves for state 35.
        switch(option) {
            case 0:
                this.game.dialog.show("Cảnh báo",
                    "Bạn có chắc bạn muốn bỏ đồ vật đó?", (byte)13);
                break;

            case 1:
                Packet packet = PacketFactory.create(10711);
                packet.writeLong(this.items[this.currentIndex()].id);
                packet.writeByte((byte)1);
                this.game.client.send(packet);
                GameControl.waiting = true;
                break;

            case 2:
                this.game.setState((byte)35);
                this.game.inventoryScreen = null;
                break;
        }
    }

    /**
     * 处理可使用道具菜单的选择
     * @param option 选项索引
     */
    public final void onUsableOption(int option) {
        // Option 0 asks for the same confirmation, option 1 sends request 10711 with action byte
        // 3, and option 2 leaves for state 35.
        switch(option) {
            case 0:
                this.game.dialog.show("Cảnh báo",
                    "Bạn có chắc bạn muốn bỏ đồ vật đó?", (byte)13);
                break;

            case 1:
                Packet packet = PacketFactory.create(10711);
                packet.writeLong(this.items[this.currentIndex()].id);
                packet.writeByte((byte)3);
                this.game.client.send(packet);
                GameControl.waiting = true;
                // Both scene ids are set to the used item, so later mode-8 requests send it
                // as placedItemId.
                this.game.scene.lastId = this.items[this.currentIndex()].id;
                this.game.scene.placedItemId = this.items[this.currentIndex()].id;
                break;

            case 2:
                this.game.setState((byte)35);
                this.game.inventoryScreen = null;
                break;
        }
    }

    /**
     * 计算当前索引
     * @return 当前物品索引
     */
    private int currentIndex() {
        // The shop row still yields a number here: cursor (0, 4) on page 0 of a large screen gives
        // 36, the first slot of the second page.
        if(largeScreen) {
            // Large screens use 9 columns and 36 slots per page. For example, cursor (2,1) on page
            // 1 gives 9+2+36=47.
            return this.cursorY * 9 + this.cursorX + 36 * this.pageIndex;
        }
        // Small screens use 8 columns, so shifting by 3 multiplies the row by 8, and each page has
        // 24 slots. Cursor (3, 2) with pageIndex 2 gives 16 + 3 + 48 = 67.
        return (this.cursorY << 3) + this.cursorX + 24 * this.pageIndex;
    }
}
