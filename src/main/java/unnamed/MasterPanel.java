/*
 * Drives the master and apprentice screens of a game client. It turns server replies into dialogs
 * or into the relation list, and it paints three screens: a help list, the wrapped help text
 * picked from it, and the list of masters and apprentices. Each screen reads keys, and the help
 * and relation lists also take taps. Six reply handlers drop the shared masterPanel reference.
 * handleList fills the entries and clears the waiting flag, and the leave and expel replies edit
 * the list in place. Menu choices on the list send requests through the client, open chat or jump
 * to a player.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * Panel for master and apprentice relations. It reads the server replies, and it draws and handles
 * the help list, the help text and the relation list. Touch zones are kept in the shared
 * GameControl.touchRects, so the next paint after that field is nulled sets their layout.
 */
public final class MasterPanel {
    /**
     * Cached once per panel. Every handler and paint method reaches the dialog, state, touch zones
     * and player through this reference.
     */
    private GameControl gameControl = GameControl.getInstance();

    // 数字宽度选择（8 或 6）
    private boolean wideDigits = GameControl.largeScreen;

    // 操作帮助面板条目
    private String[] helpItems = {
            "1, lợi ích của chủ và học nghề",
            "2, kinh nghiệm là đã đạt được", "3, làm các điều kiện của Master",
            "4, các điều kiện của ông đệ tử", "5, bình thường từ các mối quan hệ tư vấn",
            "6, việc tạm ứng từ các mối quan hệ tư vấn" };
    /**
     * Index into helpItems of the highlighted help row. Back resets it to 0.
     */
    private int selectedIndex = 0;
    /**
     * Stays null until a help row is confirmed in keyHelp. paintHelpText draws nothing and shows
     * no scroll bar while it is null.
     */
    private String[] textLines = null;
    /**
     * Absolute index of the cursor line in textLines. The scroll bar uses it as its position.
     */
    private int scrollOffset = 0;
    /**
     * Row of the cursor inside the visible text window, from 0 to visibleCount - 1.
     */
    private int textRow = 0;
    /**
     * -1 means not measured yet. The first paintHelpText sets it, and later paints keep that
     * value.
     */
    private int visibleCount = -1;

    // 师徒列表
    private RelationEntry[] entries = null;
    /**
     * Absolute index into entries of the selected row. keyList and the menu handlers read it.
     */
    private int selectedEntry = 0;
    /**
     * Row of the selection inside the drawn window. It stays between 0 and visibleRows - 1.
     */
    private int entryRow = 0;
    /**
     * -1 until the first paintList measures how many rows fit. After that it is kept.
     */
    private int visibleRows = -1;
    /**
     * Both values come from handleList and are shown in the header of the list screen.
     */
    private int points = 0;
    private byte stars;

    // 解析消息：拜师结果
    public final void handleApplyResult(Packet packet) {
        byte status;

        // The status byte alone picks the dialog. A status with no branch shows nothing, but
        // masterPanel is still cleared below.
        if ((status = packet.readByte()) == 0) {// 师父不在线
            gameControl.dialog
                    .show(null, "Giáo viên không còn trực tuyến",
                            (byte) 11);
        } else if (status == 1) {// 已经有了一个师父
            gameControl.dialog
                    .show(null, "Bạn đã có một bậc thầy", (byte) 11);
        } else if (status == 2) {// 对方已经是你的徒弟
            gameControl.dialog.show(null, "Ông đã được một đệ tử của bạn",
                    (byte) 11);
        } else if (status == 3) {// 拜师成功
            gameControl.dialog.show(null, "Đối với người tập sự thành công",
                    (byte) 19);
        } else if (status == 11) {// 师徒之间等级差不足
            gameControl.dialog
                    .show(null,
                            "Mỗi khác và sự khác biệt phải lớn hơn 10 độ của bạn, kỹ năng thất bại",
                            (byte) 19);
        }
        // Runs for every status, so this panel is dropped from GameControl even after a refusal.
        gameControl.masterPanel = null;
    }

    // 解析消息：收徒结果
    public final void handleRecruitResult(Packet packet) {
        byte status;

        // The status codes of this reply differ from those of the apply result. Here 2 is success
        // and 9 is the level-gap refusal.
        if ((status = packet.readByte()) == 0) {// 徒弟不在线
            gameControl.dialog
                    .show(null, "người tập sự không phải là trực tuyến",
                            (byte) 11);
        } else if (status == 1) {// 对方已有师父
            gameControl.dialog.show(null, "Ông có một tổng thể của", (byte) 11);
        } else if (status == 2) {// 收徒成功
            gameControl.dialog.show(null,
                    "Đối với sự thành công có kinh nghiệm", (byte) 19);
        } else if (status == 9) {// 师徒之间等级差不足
            gameControl.dialog
                    .show(null,
                            "Mỗi khác và mức độ của sự khác biệt của bạn phải lớn hơn 10, có kinh nghiệm thất bại",
                            (byte) 19);
        }
        // As in the other result handlers, the panel reference is cleared whatever the status.
        gameControl.masterPanel = null;
    }

    // 解析消息：收徒回复
    public final void handleRecruitReply(Packet packet) {
        byte status;

        // This reply uses codes 5 to 8. Any other value leaves no dialog and just clears the
        // panel.
        if ((status = packet.readByte()) == 5) {// 对方已有师父
            gameControl.dialog.show(null, "Các ứng viên có chủ nó!",
                    (byte) 11);
        } else if (status == 6) {// 已经是你的徒弟
            gameControl.dialog.show(null, "Bạn đang đệ tử của mình!",
                    (byte) 11);
        } else if (status == 7) {// 操作不成功
            gameControl.dialog
                    .show(null,
                            "Hoạt động không thành công, để xây dựng mối quan hệ không bình thường!",
                            (byte) 11);
        } else if (status == 8) {// 收徒成功
            gameControl.dialog.show(null, "Có kinh nghiệm thành công!",
                    (byte) 19);
        }
        gameControl.masterPanel = null;
    }

    // 解析消息：收徒通知（服务端文字）
    public final void handleRecruitNotice(Packet packet) {
        // The type byte comes before the string, and both are read before the check. This keeps
        // the packet read in field order even when the type matches neither branch.
        byte type = packet.readByte();
        String text = packet.readString();
        if (type == 9)
            gameControl.dialog.show(null, text, (byte) 19);
        else if (type == 10)
            gameControl.dialog.show(null, text, (byte) 11);
        // The server text is shown as it arrives. Types other than 9 and 10 show nothing but still
        // clear the panel.
        gameControl.masterPanel = null;
    }

    // 解析消息：拜师回复
    public final void handleApplyReply(Packet packet) {
        byte status;

        // Codes 3 to 6 each map to a fixed message. Code 4 uses dialog style 19 and the others use
        // 11.
        if ((status = packet.readByte()) == 3) {// 对方是你的徒弟
            gameControl.dialog.show(null, "Bạn là người học việc của mình",
                    (byte) 11);
        } else if (status == 4) {// 对方已有师父
            gameControl.dialog.show(null, "Ông có một tổng thể của", (byte) 19);
        } else if (status == 5) {// 拜师成功
            gameControl.dialog.show(null, "Huấn luyện viên thành công",
                    (byte) 11);
        } else if (status == 6) {// 操作不成功
            gameControl.dialog.show(null,
                    "Hoạt động không thành công, mối quan hệ bất thường",
                    (byte) 11);
        }
        gameControl.masterPanel = null;
    }

    // 解析消息：拜师通知（服务端文字）
    public final void handleApplyNotice(Packet packet) {
        // Same layout as the recruit notice: a type byte, then text. Here the accepted types are 7
        // and 8.
        byte type = packet.readByte();
        String text = packet.readString();
        if (type == 7)
            gameControl.dialog.show(null, text, (byte) 19);
        else if (type == 8)
            gameControl.dialog.show(null, text, (byte) 11);
        gameControl.masterPanel = null;
    }

    // 解析消息：师徒列表
    public final void handleList(Packet packet) {
        // The total row count is known only after both loops, so the rows gather in a Vector and
        // are copied to an array at the end.
        Vector rows = new Vector();

        // 星级
        stars = packet.readByte();

        // 积分
        points = packet.readInt();

        // 师父
        byte masterCount = packet.readByte();
        // Fields must be read in this order: star byte, points int, master count byte, master
        // rows, apprentice count short, apprentice rows. The master count is a signed byte, so a
        // value read as negative runs no iterations.
        for (int i = 0; i < masterCount; i++) {
            RelationEntry item = new RelationEntry(this);
            // Each row starts with a long that is read and dropped. The second long is the id that
            // removals, view, team and chat requests use.
            packet.readLong(); // 跳过一个字段
            item.id = packet.readLong();
            item.name = packet.readString();
            // keyList compares this exact label with the selected row's relation to choose the
            // master menu. Masters are added before apprentices, so a master, if present, sits at
            // index 0.
            item.relation = "Thạc sĩ";
            rows.addElement(item);
        }

        // 徒弟
        short apprenticeCount = packet.readShort();
        // Apprentice rows follow all master rows and have the same shape: a dropped long, an id
        // and a name.
        for (int i = 0; i < apprenticeCount; i++) {
            RelationEntry item = new RelationEntry(this);
            packet.readLong(); // 跳过一个字段
            item.id = packet.readLong();
            item.name = packet.readString();
            item.relation = "G\u01a1\u0309i";
            rows.addElement(item);
        }

        // entries is replaced as a whole. Its length drives the sizes of the scroll bar and of the
        // touch zones.
        this.entries = new RelationEntry[rows.size()];
        for (int i = 0; i < this.entries.length; i++) {
            entries[i] = (RelationEntry) rows.elementAt(i);
        }

        // Clearing this lets keyList and pointerList accept input again and stops paintList from
        // drawing the waiting animation.
        GameControl.waiting = false;
    }

    // 解析消息：脱离师门
    public final void handleLeaveMaster(Packet packet) {
        byte status;

        // Status 0 and 2 carry only the status byte. Status 1 also carries the removed id.
        if ((status = packet.readByte()) == 0) {// 没有师父
            gameControl.dialog.show(null, "Không có chủ", (byte) 11);
        } else if (status == 1) {// 脱离成功
            // Read only on success, so a status 1 packet is one byte followed by one long.
            long removedId = packet.readLong();

            // 从列表中移除
            if (this.entries != null) {
                // Only the first row with a matching id is nulled, because of the break. That
                // leaves exactly one null for compactEntries to drop.
                for (int i = 0; i < this.entries.length; i++) {
                    if (this.entries[i] != null
                            && this.entries[i].id == removedId) {// 找到了
                        this.entries[i] = null;
                        break;
                    }
                }
            }
            // The dialog is shown before the array shrinks. The list itself is rebuilt just after.
            gameControl.dialog.show(null, "Thành công từ thầy", (byte) 11);

            // 重新整理
            this.entries = compactEntries(entries);
            // Must run after compaction, because it compares selectedEntry with the new, shorter
            // length.
            keepSelectionInList();
            // touchRects was sized to the old entries.length. Dropping it makes the next paintList
            // rebuild the zones for the shorter list.
            gameControl.touchRects = null;
        } else if (status == 2) { // 脱离失败
            gameControl.dialog.show(null, "Từ thất bại", (byte) 11);
        }
    }

    // 解析消息：逐出徒弟
    public final void handleExpelApprentice(Packet packet) {
        byte status;

        if ((status = packet.readByte()) == 0) {// 没有学徒
            gameControl.dialog.show(null, "Những người tập sự không tồn tại",
                    (byte) 11);
        } else if (status == 1) {// 逐出成功
            // Same reply shape as leaving a master: the removed id follows only a status of 1.
            long removedId = packet.readLong();

            // 从列表中移除
            if (this.entries != null) {
                for (int i = 0; i < this.entries.length; i++) {
                    if (this.entries[i] != null
                            && this.entries[i].id == removedId) {// 找到了
                        // Nulling one slot, then compacting, removes the expelled apprentice
                        // without a new list request.
                        this.entries[i] = null;
                        break;
                    }
                }
            }
            gameControl.dialog.show(null,
                    "Gateway cho một sạch thành công-up", (byte) 11);

            // 重新整理
            this.entries = compactEntries(entries);
            keepSelectionInList();
            // As on leaving a master, the zones are rebuilt by the next paintList to match the
            // shorter list.
            gameControl.touchRects = null;
        } else if (status == 2) { // 逐出失败
            gameControl.dialog.show(null, "Nhà trong thất bại", (byte) 11);
        }
    }

    // When the selected last row was removed, the selection moves up onto the new last row, as Up
    // would move it.
    private void keepSelectionInList() {
        // Example: with 6 entries, visibleRows 5, selectedEntry 5 and entryRow 4, the window
        // starts at 1. After one removal the length is 5, so selectedEntry becomes 4 and entryRow
        // 3, and the window still starts at 1.
        if (selectedEntry >= entries.length && selectedEntry > 0) {
            selectedEntry--;
            if (entryRow > 0)
                entryRow--;
        }
    }

    // 压缩列表，跳过空的（假定恰好移除了一项）
    private static RelationEntry[] compactEntries(RelationEntry[] entries) {
        // The output is one slot shorter and keeps the order of the survivors. Example: four
        // entries with slot 1 nulled give three entries, taken from slots 0, 2 and 3.
        RelationEntry[] compacted = new RelationEntry[entries.length - 1];

        int pos = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null)
                compacted[pos++] = entries[i];
        }
        return compacted;
    }

    // 绘制操作帮助面板
    public final void paintHelp(Graphics g) {
        // Set to 1 only on the paint that creates touchRects, so the zone numbers are written once
        // and reused.
        int fillZones = 0;

        // 填充底色
        g.setColor(0x5B7D83);
        // Filling the whole screen first clears whatever the previous state drew.
        g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());

        // 标题
        Painter.drawTitle("Trợ giúp", 0, 0, g);

        // 计算列表位置
        int y = ImageCache.titleBlank.getHeight();

        // 计算列表宽高
        int listWidth = GameControl.screenWidth();
        // Leaves the menu word height plus 6 pixels at the bottom for the soft key labels.
        int listHeight = GameControl.screenHeight()
                - y
                - (ImageCache.menuWord.getHeight() + 6);

        // 白板
        Painter.drawFrame(0, y, listWidth, listHeight,
                ImageCache.messageBlank, 0, 0,
                ImageCache.messageBlank.getWidth(),
                ImageCache.messageBlank.getHeight(), g);

        // 如定义热区，并且未初始化
        if (gameControl.touchRects == null && GameControl.touchScreen) {
            // Touch zones are built on the first paint after touchRects is nulled, and only when
            // touch is enabled. fillZones just flags that this paint fills them in. Later paints
            // reuse the stored rectangles.
            gameControl.touchRects = new int[helpItems.length][4];
            fillZones = 1; // 需要填充热区
        }

        // 起始绘制位置
        y += 12;

        // 绘制帮助条目
        for (int i = 0; i < helpItems.length; i++) {
            // 点亮区域
            if (i == selectedIndex) {
                // 高亮
                Painter.drawHighlight(0 + 21, y, listWidth - 30,
                        Layout.lineHeight - 2, g);

                // 选择框
                Painter.drawCursor(0 + 6, y + 3, g);
            }

            // 填充热区数据
            if (fillZones != 0) {
                // The zone matches the highlight rectangle, starting at x 21 and 30 pixels
                // narrower than the list, so a tap lands where the row looks selected.
                gameControl.touchRects[i][0] = 0 + 21; // 起点x
                gameControl.touchRects[i][1] = y; // 起点y
                gameControl.touchRects[i][2] = listWidth - 30; // 宽度
                gameControl.touchRects[i][3] = Layout.lineHeight - 2; // 高度
            }

            // 绘制条目
            g.setColor(0x000000);
            // Text starts 2 pixels inside the highlight, at x 23, level with the top of the zone.
            g.drawString(helpItems[i],
                    0 + 21 + 2, y,
                    Graphics.TOP | Graphics.LEFT);
            // Rows step by lineHeight - 3 but zones are lineHeight - 2 tall, so neighbours overlap
            // by one pixel. With lineHeight 20, rows start 17 apart and each zone is 18 tall.
            // pointerHelp returns on the first hit, so the upper row takes the shared pixel.
            y += Layout.lineHeight - 3;
        }

        // 底部文字
        Painter.drawSoftKeys("Xác định", "Quay trở lại", g);
    }

    // 操作帮助面板触屏操作
    public final void pointerHelp(int x, int y) {
        // Reads touchRects without a null check, so a paintHelp with touch enabled must come
        // first. The zone count equals helpItems.length.
        for (int i = 0; i < gameControl.touchRects.length; i++) {
            if (Painter.hitTest(x, y, gameControl.touchRects[i][0],
                    gameControl.touchRects[i][1], gameControl.touchRects[i][2],
                    gameControl.touchRects[i][3])) {// 找到了
                // A second tap on the focused row goes through keyHelp(-6), the same path as the
                // left soft key, so it builds the text and switches state.
                if (selectedIndex == i) {// 再次点击即确定
                    keyHelp(-6);
                } else {// 设定焦点
                    selectedIndex = i;
                }
                return;
            }
        }
    }

    // 操作帮助面板键操作
    public final void keyHelp(int keyCode) {
        switch (keyCode) {
            case -7:// 返回
                // The index is reset after the state change, so the next visit to the help list
                // starts on the first row.
                gameControl.setState((byte) 52);
                selectedIndex = 0; // 重置位置
                break;
            case -2:// 下移
                if (selectedIndex < helpItems.length - 1)
                    selectedIndex++;
                break;
            case -1:// 上移
                if (selectedIndex > 0)
                    selectedIndex--;
                break;
            case -5:// 确定
            case -6: {// 左软
                // 创建正文
                switch (selectedIndex) {
                    case 0:// 1, lợi ích của chủ và học nghề
                        // The text is wrapped to screenWidth - 18 pixels, which leaves the 8-pixel
                        // left margin of paintHelpText and room for the 7-pixel scroll bar at
                        // screenWidth - 8. paintHelpText then draws the result line by line.
                        this.textLines = "Thạc sĩ có thể được thu hoạch tất cả các môn đệ (bao gồm cả các môn đệ là tất cả các tính, vv) kinh nghiệm trong một tỷ lệ nhất định của tổng giá trị chia; từng nhận được một người học việc (bao gồm cả các môn đệ là tất cả các tính, vv), Master tăng 1 điểm, là bậc thầy của sự gia tăng hội nhập tăng Tiêu đề của riêng \"của họ quý tộc\"; chủ đề cao hơn của giới quý tộc, cao hơn các tỷ lệ phần trăm chia sẻ."
                                .length() > 0 ? Painter.wrapText(
                                "Thạc sĩ có thể được thu hoạch tất cả các môn đệ (bao gồm cả các môn đệ là tất cả các tính, vv) kinh nghiệm trong một tỷ lệ nhất định của tổng giá trị chia; từng nhận được một người học việc (bao gồm cả các môn đệ là tất cả các tính, vv), Master tăng 1 điểm, là bậc thầy của sự gia tăng hội nhập tăng Tiêu đề của riêng \"của họ quý tộc\"; chủ đề cao hơn của giới quý tộc, cao hơn các tỷ lệ phần trăm chia sẻ.",
                                GameControl.screenWidth()
                                        - 18, // 文字宽度
                                Layout.font)
                                : null;// 二级面板数据
                        break; // 师徒好处
                    case 1:// 2, kinh nghiệm là đã đạt được
                        this.textLines = "Thạc sĩ vào ngày hôm sau khi người đầu tiên trên mạng truy cập kể từ khi người cuối cùng sau khi tất cả các điểm kinh nghiệm, chỉ cho một ngày. Chúng tôi từ chối điều gì đó cho không có gì, Master có thể được giao cho những kinh nghiệm có giá trị và thạc sĩ kinh nghiệm của riêng Shaguai tương quan, nếu người chủ đã không giết bất kỳ lạ này chia sẻ sau đó, kinh nghiệm của các giá trị của số không."
                                .length() > 0 ? Painter.wrapText(
                                "Thạc sĩ vào ngày hôm sau khi người đầu tiên trên mạng truy cập kể từ khi người cuối cùng sau khi tất cả các điểm kinh nghiệm, chỉ cho một ngày. Chúng tôi từ chối điều gì đó cho không có gì, Master có thể được giao cho những kinh nghiệm có giá trị và thạc sĩ kinh nghiệm của riêng Shaguai tương quan, nếu người chủ đã không giết bất kỳ lạ này chia sẻ sau đó, kinh nghiệm của các giá trị của số không.",
                                GameControl.screenWidth() - 18,
                                Layout.font)
                                : null;
                        break; // 经验怎么获得
                    case 2:// 3, làm các điều kiện của Master
                        this.textLines = "cấp của họ phải được cao hơn hơn 10 người tập sự; khi họ là môn đệ của người khác, họ sẽ có kinh nghiệm; Hà số học sinh không có giới hạn trên, không thể chấp nhận các tài khoản khác theo cùng một điện thoại và vai trò của người tập sự. Chúng tôi ủng hộ để giúp đỡ người mới, người học việc khi thu nhập là 15 và ở trên, từ kinh nghiệm của người học việc để có được bình thường 1 / 4."
                                .length() > 0 ? Painter.wrapText(
                                "cấp của họ phải được cao hơn hơn 10 người tập sự; khi họ là môn đệ của người khác, họ sẽ có kinh nghiệm; Hà số học sinh không có giới hạn trên, không thể chấp nhận các tài khoản khác theo cùng một điện thoại và vai trò của người tập sự. Chúng tôi ủng hộ để giúp đỡ người mới, người học việc khi thu nhập là 15 và ở trên, từ kinh nghiệm của người học việc để có được bình thường 1 / 4.",
                                GameControl.screenWidth() - 18,
                                Layout.font)
                                : null;
                        break; // 师父条件
                    case 3:// 4, các điều kiện của ông đệ tử
                        this.textLines = "Thạc sĩ cấp được thấp hơn so với trên 10; phải được 50 dưới đây; có thể được nghiên cứu theo sự phân chia tiểu từ đơn vị khác hoặc học nghề, để tái tham gia các giáo phái khác; khi ông là bậc thầy khi những người khác, ông vẫn có thể huấn luyện viên; lên đến huấn luyện viên ba lần; cùng một điện thoại Tất cả các tài khoản và vai trò, không thể có cùng một điện thoại theo chủ."
                                .length() > 0 ? Painter.wrapText(
                                "Thạc sĩ cấp được thấp hơn so với trên 10; phải được 50 dưới đây; có thể được nghiên cứu theo sự phân chia tiểu từ đơn vị khác hoặc học nghề, để tái tham gia các giáo phái khác; khi ông là bậc thầy khi những người khác, ông vẫn có thể huấn luyện viên; lên đến huấn luyện viên ba lần; cùng một điện thoại Tất cả các tài khoản và vai trò, không thể có cùng một điện thoại theo chủ.",
                                GameControl.screenWidth() - 18,
                                Layout.font)
                                : null;
                        break; // 徒弟条件
                    case 4:// 5, bình thường từ các mối quan hệ tư vấn
                        this.textLines = "Apprentice cấp bằng hoặc nhiều hơn trình độ thạc sĩ; người tập sự đạt cấp 50; người tập sự đến bốn tuần."
                                .length() > 0 ? Painter.wrapText(
                                "Apprentice cấp bằng hoặc nhiều hơn trình độ thạc sĩ; người tập sự đạt cấp 50; người tập sự đến bốn tuần.",
                                GameControl.screenWidth() - 18,
                                Layout.font)
                                : null;
                        break;
                    case 5:// 6, việc tạm ứng từ các mối quan hệ tư vấn
                        this.textLines = "Thân thiện với các trường hợp, bạn có thể áp dụng cho thử việc từ các thỏa thuận tổng thể, cả hai đều từ mối quan hệ. Out, thầy không còn nhận được chia; hoàn cảnh không thân thiện, các môn đệ đơn vị lực lượng phiến quân, một thời gian thử việc sẽ bị nghiêm trị."
                                .length() > 0 ? Painter.wrapText(
                                "Thân thiện với các trường hợp, bạn có thể áp dụng cho thử việc từ các thỏa thuận tổng thể, cả hai đều từ mối quan hệ. Out, thầy không còn nhận được chia; hoàn cảnh không thân thiện, các môn đệ đơn vị lực lượng phiến quân, một thời gian thử việc sẽ bị nghiêm trị.",
                                GameControl.screenWidth() - 18,
                                Layout.font)
                                : null;
                        break; // 解除关系说明
                }

                // 切换到文字内容面板
                gameControl.setState((byte) 64);
            }
                break;
        }
    }

    // 绘制文字内容
    public final void paintHelpText(Graphics g) {
        // 填充底色
        g.setColor(0x5B7D83);
        // Same background, title and frame as paintHelp, so switching between the two screens
        // keeps the layout still.
        g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());

        // 标题
        Painter.drawTitle("Trợ giúp", 0, 0, g);

        // 计算列表位置
        int y = ImageCache.titleBlank.getHeight();

        // 计算列表高度
        int listWidth = GameControl.screenWidth();
        // The frame height leaves the bottom band for the soft key labels, as in the list screens.
        int listHeight = GameControl.screenHeight()
                - y
                - (ImageCache.menuWord.getHeight() + 6);

        // 白板
        Painter.drawFrame(0, y, listWidth, listHeight,
                ImageCache.messageBlank, 0, 0,
                ImageCache.messageBlank.getWidth(),
                ImageCache.messageBlank.getHeight(), g);

        // 起始绘制位置
        y += 12;

        // 只绘制可见区域的内容
        if (visibleCount == -1)
            visibleCount = (GameControl.screenHeight() - y
                    - (ImageCache.menuWord.getHeight() + 6))
                    / (Layout.lineHeight - 1);
        // This uses the same window scheme as the relation list. scrollOffset is the cursor line
        // and textRow is its row within the window. visibleCount is computed once and kept.
        // Example: on a 320-pixel screen with a 28-pixel title, y is 40. A 14-pixel menu word
        // leaves 320-40-20=260, and with lineHeight 20 that gives 260/19 = 13 lines. With
        // visibleCount 5 and seven presses down, scrollOffset is 7, textRow is 4, and lines 3 to
        // 7 are drawn.
        int start = scrollOffset - textRow;
        if (start < 0)
            start = 0;
        g.setColor(0x000000); // 黑色
        // Stops at whichever comes first: the end of the window, a missing text or the last line.
        for (int i = start; i < start + visibleCount
                && textLines != null
                && i < textLines.length; i++) {
            g.drawString(textLines[i], 8, y,
                    Graphics.TOP | Graphics.LEFT);
            // Lines step by lineHeight - 2, while visibleCount was sized with lineHeight - 1, so
            // the lines drawn fit in the measured space.
            y += Layout.lineHeight - 2;
        }

        // 绘制滚动条
        if (textLines != null && visibleCount < textLines.length)
            Painter.drawScrollBar(listWidth + 0 - 8,
                    ImageCache.titleBlank.getHeight()
                            + 8, 7, listHeight - 17,
                    scrollOffset, textLines.length, g);
        // 底部文字
        Painter.drawSoftKeys(null, "Quay trở lại", g);
    }

    // 绘制文字内容键操作
    public final void keyHelpText(int keyCode) {
        switch (keyCode) {
            case -7:// 返回
                // Back returns to the state that masterMenuSelected also uses for Help, and
                // scrollOffset restarts at the first line.
                gameControl.setState((byte) 63);
                scrollOffset = 0;
                break;// 切换到操作帮助面板
            case -2:// 下移
                if (textLines != null
                        && scrollOffset < textLines.length - 1) { // 有内容，并且还能下滚？
                    scrollOffset++;
                    // Once the cursor is on the bottom row of the window, only scrollOffset grows,
                    // so the window slides down by one line.
                    if (textRow < visibleCount - 1) // 底行
                        textRow++;
                }
                break;
            case -1:// 上移
                // The mirror of Down: textRow stops at 0, and the window then slides up with
                // scrollOffset.
                if (scrollOffset > 0) { // 能上滚？
                    scrollOffset--;
                    if (textRow > 0) // 最上行
                        textRow--;
                }
                break;
        }
    }

    // 绘制师徒列表面板
    public final void paintList(Graphics g) {
        // Same one-shot flag as in paintHelp. The zones are filled only on the paint that creates
        // them.
        int fillZones = 0;

        // 填充底色
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());

        // 顶部信息面板
        int headerWidth = GameControl.screenWidth();
        // Two header lines, each lineHeight - 3 tall. With lineHeight 20 the header is 34 pixels.
        int headerHeight = (Layout.lineHeight - 3) << 1;
        Painter.drawFrame(0, 0, headerWidth, headerHeight,
                ImageCache.menuBlank, 0, 0,
                ImageCache.menuBlank.getWidth(),
                ImageCache.menuBlank.getHeight(), g);

        // 名字
        g.setColor(0x090909);
        // Labels are drawn first in dark grey, then the values in blue beside them.
        g.drawString("Biệt danh", 10, 1,
                Graphics.TOP | Graphics.LEFT);

        // 积分
        g.drawString("Tích phân", 10, 0 + Layout.lineHeight
                - 5,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0x143BFF);
        // The name starts 5 pixels after the width of its label, measured with Layout.font, so it
        // lines up however wide the label renders.
        g.drawString(gameControl.player.name, 10 + Layout.font
                        .stringWidth("Biệt danh") + 5, 1,
                Graphics.TOP | Graphics.LEFT);
        // Points are drawn from the digit images, each 8 or 6 pixels wide depending on wideDigits.
        Painter.drawNumber(points, 10
                + Layout.font.stringWidth("Tích phân")
                + 5, 0 + Layout.lineHeight - 1,
                ImageCache.digits,
                wideDigits ? 8 : 6, g,
                Graphics.TOP | Graphics.LEFT);

        // 显示星级
        g.drawString(stars + "Ngôi sao", headerWidth - 20,
                0 + Layout.lineHeight - 5, Graphics.TOP
                        | Graphics.RIGHT);

        // 计算列表位置
        int y = 0 + headerHeight;

        // 计算列表高度
        int listWidth = GameControl.screenWidth();
        // The list frame fills the space between the header and the soft key band.
        int listHeight = GameControl.screenHeight()
                - y
                - (ImageCache.menuWord.getHeight() + 6);

        // 白板
        Painter.drawFrame(0, y, listWidth, listHeight,
                ImageCache.messageBlank, 0, 0,
                ImageCache.messageBlank.getWidth(),
                ImageCache.messageBlank.getHeight(), g);

        // 起始绘制位置
        y += 12;

        // 表头
        g.setColor(0x090909);
        // Column headings use the same x positions as the rows below: names left at 26, relations
        // right-aligned at headerWidth - 20.
        g.drawString("Biệt danh", 26, y,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("Mối quan hệ", headerWidth - 20, y,
                Graphics.TOP | Graphics.RIGHT);
        // The heading takes one row step, so the first entry starts one row lower, and visibleRows
        // below is measured from there.
        y += Layout.lineHeight - 3;

        // 只绘制可见区域的条目
        if (visibleRows == -1)
            visibleRows = (GameControl.screenHeight() - y
                    - (ImageCache.menuWord.getHeight() + 6))
                    / (Layout.lineHeight - 1);
        // selectedEntry is the absolute index and entryRow is the cursor's row inside the window,
        // so their difference is the first entry drawn. visibleRows is computed on the first paint
        // and then kept. With visibleRows 5 and eight presses down from the top, selectedEntry is
        // 8, entryRow stops at 4, and entries 4 to 8 are drawn.
        int start = selectedEntry - entryRow;
        // Clamped so that a larger entryRow than selectedEntry still starts drawing at entry 0.
        if (start < 0)
            start = 0;

        // 如定义热区，并且未初始化
        if (gameControl.touchRects == null
                && GameControl.touchScreen && entries != null) {
            // Sized to the full list although only the visible rows get numbers. Rows scrolled out
            // of view at that paint keep zero-sized zones.
            gameControl.touchRects = new int[entries.length][4];
            fillZones = 1; // 需要填充热区
        }

        // The loop draws at most visibleRows entries from start, and nothing while entries is
        // null, before handleList has run.
        for (int i = start; i < start + visibleRows
                && entries != null && i < entries.length; i++) {
            // Skipped rows do not advance y, so the next entry moves up into the empty place.
            if (entries[i] == null)
                continue; // 跳过空的

            // 点亮区域
            if (i == selectedEntry) {
                // 高亮
                Painter.drawHighlight(0 + 21, y, listWidth - 30,
                        Layout.lineHeight - 2, g);

                // 选择框
                Painter.drawCursor(0 + 6, y + 3, g);
            }

            // 填充热区数据
            if (fillZones != 0) {
                // The zone is stored under the absolute entry index i, at the y where that row was
                // drawn on this paint.
                gameControl.touchRects[i][0] = 0 + 21; // 起点x
                gameControl.touchRects[i][1] = y; // 起点y
                gameControl.touchRects[i][2] = listWidth - 30; // 宽度
                gameControl.touchRects[i][3] = Layout.lineHeight - 2; // 高度
            }

            g.setColor(0x143BFF);
            // Name and relation share the blue colour and the same y, one left-aligned and one
            // right-aligned.
            g.drawString(entries[i].name, 26, y,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString(entries[i].relation, headerWidth - 20, y,
                    Graphics.TOP | Graphics.RIGHT);
            // Same row step as the help list. A 1-pixel overlap of zones also exists here.
            y += Layout.lineHeight - 3;
        }

        // 绘制滚动条
        if (entries != null && visibleRows < entries.length)
            Painter.drawScrollBar(listWidth + 0 - 8,
                    ((Layout.lineHeight - 5) << 1) + 8, 7,
                    listHeight - 17, selectedEntry,
                    entries.length, g);
        // 底部文字指令
        if (entries != null && entries.length > 0) {
            // Labels come from the first non-null entry: Menu if one exists. Each null slot before
            // it draws the Help labels, and a later draw paints over them.
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null) {
                    Painter.drawSoftKeys("Menu", "Quay trở lại", g);
                    break;
                } else
                    Painter.drawSoftKeys("Trợ giúp", "Quay trở lại", g);
            }
        } else
            Painter.drawSoftKeys("Trợ giúp", "Quay trở lại", g);

        // 绘制等待动画
        if (GameControl.waiting)
            Painter.drawWaiting(null, g);
    }

    // 师徒列表触屏操作
    public final void pointerList(int x, int y) {
        // 是否正在处理
        if (GameControl.waiting)
            return;

        // Zones are indexed by entry. Rows not drawn at the first paint keep all-zero rectangles.
        // This loop needs touchRects to have been built by paintList, which only happens with touch
        // enabled and a loaded list.
        for (int i = 0; i < gameControl.touchRects.length; i++) {
            // Example: with entryRow 1, a tap in zone 3 sends two Down presses and a tap in zone 0
            // sends one Up press. A tap in zone 1 sends fire.
            if (Painter.hitTest(x, y, gameControl.touchRects[i][0],
                    gameControl.touchRects[i][1], gameControl.touchRects[i][2],
                    gameControl.touchRects[i][3])) {// 找到了
                // 按键会改变 entryRow，先记下当前值
                int row = this.entryRow;
                // A tap is replayed as that many up or down presses through GameControl, so the
                // key handlers apply the selection limits and scrolling. A tap on the row whose
                // index equals entryRow sends fire instead.
                if (i < row) { // 选择的条目在上面
                    for (int j = 0; j < row - i; j++) {
                        GameControl.getInstance().keyPressed(-1);
                    }
                } else if (i > row) { // 选择的条目在下面
                    for (int j = 0; j < i - row; j++) {
                        GameControl.getInstance().keyPressed(-2);
                    }
                } else { // 选择的条目就是当前条目
                    // Fire reaches the same key path as a confirm key, which opens the master or
                    // apprentice menu.
                    GameControl.getInstance().keyPressed(-5);
                }
                return;
            }
        }
    }

    // 师父菜单选择操作
    public final void masterMenuSelected(int index) {
        // Indexes follow the order of the seven items in the master menu that keyList opens.
        switch (index) {
            case 0:// 查看
                // View, chat and moving to the player check the selected slot for null. Team and
                // the leave requests do not.
                if (entries[selectedEntry] == null)
                    break;

                // 构造请求包
                Packet viewReq = PacketFactory.create(10443);
                // The request carries the id of the selected row, read from the second long of its
                // list entry.
                viewReq.writeLong(entries[selectedEntry].id);
                // 发送请求包
                GameControl.getInstance().client.send(viewReq);

                // 请求动画
                GameControl.waiting = true;
                // closeList sets state 30 and clears masterPanel. The next line replaces the
                // state with 48, so only the cleared panel survives from this call.
                this.closeList();
                GameControl.getInstance().setState((byte) 48);
                break;
            case 1:// 聊天
                if (entries[selectedEntry] == null)
                    break;

                // 打开聊天输入框
                String[] data = new String[3]; // 构造数据
                // The chat input receives three strings: the number 2 as text, the other player's
                // id as text and the name.
                data[0] = Integer.toString(2);
                data[1] = String
                        .valueOf(entries[selectedEntry].id); // 对方ID
                data[2] = entries[selectedEntry].name; // 对方姓名
                GameControl.getInstance().client.inputScreen.open(
                        "Hình thức trò chuyện", (byte) 8, data);
                break;
            case 2:// 组队
                // 构造请求包
                Packet teamReq = PacketFactory.create(10426);
                teamReq.writeLong(entries[selectedEntry].id);
                // 发送请求包
                GameControl.getInstance().client.send(teamReq);
                break;
            case 3:// 申请脱离师门
                // 构造请求包
                Packet leaveReq = PacketFactory.create(10449);
                // Both leave choices send packet 10449 and differ only in this byte: 1 here, 0 for
                // the forced leave. Only this one closes the list afterwards.
                leaveReq.writeByte((byte) 1);
                GameControl.getInstance().client.send(leaveReq);

                this.closeList();
                break;
            case 4:// 强制脱离师门
                // 构造请求包
                Packet forceLeaveReq = PacketFactory.create(10449);
                forceLeaveReq.writeByte((byte) 0);
                // The list stays open, so a status 1 reply in handleLeaveMaster can remove the row
                // in place.
                GameControl.getInstance().client.send(forceLeaveReq);
                break;
            case 5:// 帮助
                // Opens the help list state, the same state that keyHelpText's Back returns to.
                gameControl.setState((byte) 63);
                break;
            case 6: {
                if (entries[selectedEntry] == null)
                    break;

                // Passes the stored id of the selected relation to GameControl.
                gameControl.moveToPlayer(entries[selectedEntry].id);
                break;
            }
        }
    }

    // 徒弟菜单选择操作
    public final void apprenticeMenuSelected(int index) {
        // Indexes follow the order of the six items in the apprentice menu that keyList opens.
        switch (index) {
            case 0:// 查看
                if (entries[selectedEntry] == null)
                    break;

                // 构造请求包
                Packet viewReq = PacketFactory.create(10443);
                // Same view request and state change as in the master menu, using the selected
                // apprentice's id.
                viewReq.writeLong(entries[selectedEntry].id);
                // 发送请求包
                GameControl.getInstance().client.send(viewReq);

                // 请求动画
                GameControl.waiting = true;
                // Same as in the master menu: only the cleared masterPanel remains from
                // closeList, and the state ends at 48.
                this.closeList();
                GameControl.getInstance().setState((byte) 48);
                break;
            case 1:// 聊天
                if (entries[selectedEntry] == null)
                    break;

                // 打开聊天输入框
                String[] data = new String[3]; // 构造数据
                data[0] = Integer.toString(2);
                data[1] = String
                        .valueOf(entries[selectedEntry].id); // 对方ID
                data[2] = entries[selectedEntry].name; // 对方姓名
                GameControl.getInstance().client.inputScreen.open(
                        "Hình thức trò chuyện", (byte) 8, data);
                break;
            case 2:// 组队
                // 构造请求包
                Packet teamReq = PacketFactory.create(10426);
                teamReq.writeLong(entries[selectedEntry].id);
                // 发送请求包
                GameControl.getInstance().client.send(teamReq);
                break;
            case 3:// 逐出徒弟
                // 构造请求包
                Packet expelReq = PacketFactory.create(10450);
                // Sends the selected row's id. The reply is read by handleExpelApprentice, which
                // removes that id from the list.
                expelReq.writeLong(entries[selectedEntry].id);
                // 发送请求包
                GameControl.getInstance().client.send(expelReq);
                break;
            case 4:// 帮助
                gameControl.setState((byte) 63);
                break;
            case 5:
                if (entries[selectedEntry] == null)
                    break;

                // The last item of the apprentice menu, index 5, matches case 6 of the master
                // menu.
                gameControl.moveToPlayer(entries[selectedEntry].id);
                break;
        }
    }

    // 师徒列表键操作
    public final void keyList(int keyCode) {
        // 是否正在处理
        if (GameControl.waiting)
            return;

        // While a request is pending, every key is ignored by the return above.
        switch (keyCode) {
            case -2:// 下移
                // entryRow grows only until the cursor reaches the last visible row. After that
                // the window moves instead of the cursor.
                if (selectedEntry < entries.length - 1) {
                    // Down stops at the last entry. It reads entries.length, so the list must have
                    // been loaded.
                    selectedEntry++;
                    if (entryRow < visibleRows - 1) // 底行
                        entryRow++;
                }
                break;
            case -1:// 上移
                // Up stops at entry 0. entryRow drops with it until the top row, and after that
                // the window scrolls up.
                if (selectedEntry > 0) {
                    selectedEntry--;
                    if (entryRow > 0) // 最上行
                        entryRow--;
                }
                break;
            case -7:// 返回
                // Back leaves the list through closeList, which also clears masterPanel.
                this.closeList();
                break;
            case -5:
            case -6: {// 确定
                // An empty or missing list goes straight to the help list below.
                if (entries != null && entries.length > 0) {
                    for (int i = 0; i < entries.length; i++) {
                        // The first non-null slot decides the path, and the return inside ends the
                        // loop. The menu depends on the selected row: the master menu appears only
                        // when the selection is index 0 and carries the master label that
                        // handleList sets.
                        if (entries[i] != null) {
                            // 根据关系弹出菜单
                            if (selectedEntry == 0
                                    && entries[selectedEntry].relation
                                            .equals("Thạc sĩ")) {// 我的师父
                                String[] items = { "(1) Xem", // 查看
                                        "(2) chat", // 聊天
                                        "(3) đội lên", // 组队
                                        "(4) áp dụng từ", // 申请脱离
                                        "(5) buộc phải ra khỏi", // 强制脱离
                                        "(6) Trợ giúp", // 帮助
                                        "(7) Thuận Nghĩa" };
                                // Menu id 19 leads to masterMenuSelected's seven choices, and id
                                // 20 below leads to the six apprentice choices.
                                gameControl.choiceMenu.open(items, (byte) 19,
                                        false, true);
                                return;
                            }
                            String[] items = { "(1) Xem", // 查看
                                    "(2) chat", // 聊天
                                    "(3) đội lên", // 组队
                                    "(4) sạch-up", // 逐出
                                    "(5) Trợ giúp", // 帮助
                                    "(6) Thuận Nghĩa" };
                            gameControl.choiceMenu.open(items, (byte) 20,
                                    false, true);
                            return;
                        }
                        // Reached only for null slots before the first filled one. It sets the
                        // help state but keeps looping.
                        gameControl.setState((byte) 63);
                    }
                    return;
                }
                // With no entries, confirm opens the help list instead of a menu.
                gameControl.setState((byte) 63);
                return;
            }
        }
    }

    // 关闭师徒列表
    private void closeList() {
        // State 30 is the exit target. Callers that need another state, such as the view choices,
        // set it after this call.
        gameControl.setState((byte) 30);
        // masterPanel is cleared on every path that leaves the list.
        gameControl.masterPanel = null;
    }
}
