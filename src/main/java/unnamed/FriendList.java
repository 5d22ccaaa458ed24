/*
 * Keeps the player's friend entries from the server, draws them as a scrolling table with a
 * highlighted selection, and turns keys, taps and option numbers into server requests about the
 * selected friend. handleMessage fills or shrinks the friends array from server replies. paint
 * draws the list and, on first use, sets visibleRows and builds the shared GameControl touchRects
 * table. The key and pointer handlers move selectedIndex and scrollIndex together, and the pointer
 * handlers replay taps as Up, Down or left-soft-key presses. Every input handler returns at once
 * while the static GameControl.waiting flag is set. performAction sets that flag for some
 * requests, and handleMessage clears it when a reply arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

/**
 * List of user's friends.
 */
public final class FriendList {

    /** List of user's friends. */
    private FriendEntry[] friends = null;

    /** Last request sent to the server. */
    private Packet request = null;

    /** Result indication code. */
    private static byte resultCode;

    /** Currently selected entry. */
    private int selectedIndex;

    /** Scroll position. */
    private int scrollIndex;

    /** Number of rows that can be displayed on the screen. */
    private int visibleRows = -1;

    /** Friend help message. */
    private String helpText = null;

    /**
     * Handles a packet from the server with the result of adding a friend.
     *
     * @param in  packet from the server
     */
    public static void handleResult(Packet in) {
        // resultCode is static, so this value is shared by every instance and is overwritten by
        // removal replies in handleMessage. A code other than 0, 1 or 2 shows no dialog.
        resultCode = in.readByte();
        switch (resultCode) {
        case 1: // Already a friend.
            GameControl.getInstance().dialog.show("Mẹo",
                "Đã được thêm vào như là bạn bè, và không cần phải lặp lại các hoạt động",
                (byte) 19);
            break;
        case 0: // Player does not exist.
            GameControl.getInstance().dialog.show("Mẹo",
                "Nhân vật không tồn tại",
                (byte) 19);
            break;
        case 2: // Friend added.
             GameControl.getInstance().dialog.show("Mẹo",
                 "Thêm bạn bè thành công",
                 (byte) 19);
             break;
        }
    }

    /**
     * Processes a friend-related reply from the server.
     *
     * @param in    packet from the server
     * @param kind  kind of operation being performed
     */
    public void handleMessage(Packet in, int kind) {
        // Waiting is cleared before the reply is decoded, so input unblocks even when the result code
        // shows no dialog.
        GameControl.waiting = false;

        GameControl app = GameControl.getInstance();

        switch (kind) {
        case 1: // Friend removal result.
            // The removal reply writes into the same static resultCode. Any code other than 0 or 1
            // reaches the return below with no dialog and no local change.
            switch (resultCode = in.readByte()) {
            case 0: // Player does not exist.
                app.dialog.show("Mẹo",
                    "Loại bỏ nhân vật không tồn tại",
                    (byte) 19);
                return;

            case 1: // Removed OK.
                // The server sends back the removed user's id, and the local entry is found by
                // that id, not by the current selection.
                long targetUserID = in.readLong();

                // Local update.
                for (int i = 0; (friends != null) && (i < friends.length); i++) {
                    // Only the first entry whose id matches is cleared, and the loop stops there.
                    if ((friends[i] != null)
                            && (friends[i].id == targetUserID)) {
                        friends[i] = null;
                        break;
                    }
                }

                FriendEntry[] old = friends;
                int k = 0;
                // The new array is sized for exactly one removed entry, and non-null entries keep
                // their order. For example, [A, B, C] with B cleared becomes [A, null, C] and then
                // [A, C].
                FriendEntry[] compacted = new FriendEntry[old.length - 1];
                for (int j = 0; j < old.length; j++) {
                    if (old[j] != null) {
                        compacted[k++] = old[j];
                    }
                }
                friends = compacted;
                // The last row was removed while selected: the selection moves up onto the new
                // last row, as Up would move it.
                if (selectedIndex >= friends.length && selectedIndex > 0) {
                    // Example: with 3 friends and selectedIndex 2, removing the last one leaves
                    // length 2, so selectedIndex becomes 1 and scrollIndex drops by one if it was
                    // above 0.
                    --selectedIndex;
                    if (scrollIndex > 0) {
                        --scrollIndex;
                    }
                }

                // paint builds tap rectangles only while touchRects is null, so clearing it makes
                // the next paint rebuild them for the shorter list.
                app.touchRects = null;

                app.dialog.show("Mẹo",
                    "Hủy bỏ bạn bè thành công",
                    (byte) 19);
                break;
            }
            return;

        case 2: // Friend list.
            // Reading friends.

            short friendCount = in.readShort();
            // The array is replaced even when the count is zero. paint then shows the empty state,
            // and fire opens the inline help instead of the menu.
            friends = new FriendEntry[friendCount];

            if (friendCount < 1) {
                app.dialog.show("Mẹo",
                    "Bạn chưa thêm bất kỳ bạn bè!",
                    (byte) 19);
                return;
            }

            for (int i = 0; i < friends.length; i++) {
                friends[i] = new FriendEntry();
                // Each record is read as long, long id, string, byte, short, boolean, so this
                // order must match the server's layout. The first long is read only to keep the
                // stream in step.
                in.readLong(); // Skipped.
                friends[i].id = in.readLong(); // User #
                friends[i].name = in.readString();
                friends[i].gender = in.readByte();
                friends[i].favorability = in.readShort();
                friends[i].online = in.readBoolean();
            }
            break;
        }
    }

    /**
     * Performs an action on the currently selected friend.
     *
     * @param option  option number
     */
    public void performAction(int option) {
        // Every case reads friends[selectedIndex], so selectedIndex must be a valid index into the
        // current array.
        GameControl app = GameControl.getInstance();

        switch (option) {
        case 0: // Character info.
            if (friends[selectedIndex] != null) {
                // Viewing details is refused for offline friends before any request is sent.
                if (!friends[selectedIndex].online) {
                    app.dialog.show(null,
                            "Xin lỗi, chỉ có thể xem các cầu thủ thông tin trực tuyến.",
                            (byte) 19);
                    return;
                }

                // Waiting stays set until a reply arrives, and key and pointer handlers ignore input
                // meanwhile.
                request = PacketFactory.create(10443);
                request.writeLong(friends[selectedIndex].id);
                app.client.send(request);

                // The state change and cleared touch areas hand the screen over while the reply is
                // awaited.
                app.setState((byte) 48);
                app.clearTouchAreas();

                GameControl.waiting = true;
            }
            return;

        case 1: // Chat.
            if (friends[selectedIndex] != null) {
                String[] initArgs = new String[3];

                // The chat input screen receives three values: the string "2", the friend's id as
                // text and the friend's name.
                initArgs[0] = Integer.toString(2);
                initArgs[1] = String.valueOf(friends[selectedIndex].id);
                initArgs[2] = friends[selectedIndex].name;

                app.client.inputScreen.open("Hình thức trò chuyện",
                    (byte) 8, initArgs);
            }
            return;

        case 2: // Team up.
            // This request does not set waiting, so input stays active while it is pending.
            request = PacketFactory.create(10426);
            request.writeLong(friends[selectedIndex].id);
            app.client.send(request);
            return;

        case 3: // Guild invite.
            request = PacketFactory.create(10464);
            request.writeLong(friends[selectedIndex].id);
            app.client.send(request);
            return;

        case 4: // Mail.
            if (friends[selectedIndex] == null) {
                app.dialog.show("Mẹo",
                    "Xin vui lòng chọn đối tượng mail",
                    (byte) 19);
                return;
            }

            // Mailing is refused when the friend's id equals app.player.timer, which this code
            // treats as the player's own id.
            if (friends[selectedIndex].id == app.player.timer) {
                app.dialog.show("Mẹo",
                    "Bạn không thể gửi tin nhắn cho mình",
                    (byte) 19);
                return;
            }

            String[] initArgs = new String[3];

            // The mail screen gets name, subject line, then id. handlePickKey passes name, id,
            // then subject to the input screen instead.
            initArgs[0] = (friends[selectedIndex].name);
            initArgs[1] = "Nhận bạn bè [" + app.player.name + "] Thư";
            initArgs[2] = Long.toString(friends[selectedIndex].id);
            app.getMailScreen().open(initArgs);

            // The state is switched after the mail screen has been opened with its arguments.
            app.setState((byte) 51);
            app.clearTouchAreas();
            return;

        case 5: // Remove.
            if (friends[selectedIndex] != null) {
                request = PacketFactory.create(10421);
                request.writeLong(friends[selectedIndex].id);
                app.client.send(request);

                // waiting stays set until handleMessage receives the removal reply, and every
                // input handler ignores input until then.
                GameControl.waiting = true;
            }
            return;

        case 6: // Ask him to be the master.
            request = PacketFactory.create(10447);
            request.writeLong(friends[selectedIndex].id);
            app.client.send(request);

            // After sending, the list is left for state 30, the same state Back leads to.
            app.setState((byte) 30);
            app.clearTouchAreas();
            return;

        case 7: // Ask him to be an apprentice.
            request = PacketFactory.create(10448);
            request.writeLong(friends[selectedIndex].id);
            app.client.send(request);

            app.setState((byte) 30);
            app.clearTouchAreas();
            return;

        case 8: // Only for online friends.
            if ((friends[selectedIndex] != null) && friends[selectedIndex].online) {
                // The friend is moved to only when they are online. Offline or empty slots fall
                // through to the notice below.
                app.moveToPlayer(friends[selectedIndex].id);
                return;
            }

            app.dialog.show(null,
                "Xin lỗi, chỉ có thể làm được điều này trên mạng chơi.",
                (byte) 19);
            return;
        }
    }

    /**
     * Handles a tap / press event by sending key presses to the game canvas.
     *
     * @param x x - coordinate tap
     * @param y y - coordinate tap
     * @see     #handlePickPointer(int, int)
     */
    public void routePointer(int x, int y) {
        if (GameControl.waiting) {
            return;
        }

        GameControl app = GameControl.getInstance();
        // Presses go through GameControl.keyPressed here, while handlePickPointer calls
        // handlePickKey directly.
        for (int i = 0; app.touchRects != null && i < app.touchRects.length; i++) {
            // touchRects is indexed by friend index, and i is compared with scrollIndex, the
            // selection's row within the visible window. Example with the list unscrolled, so
            // selectedIndex equals scrollIndex: with scrollIndex 2, tapping row 0 sends two Up
            // presses and selection moves to 0. Tapping row 4 sends two Down presses. Tapping row
            // 2 sends the left soft key.
            if (Painter.hitTest(x, y, app.touchRects[i][0], app.touchRects[i][1],
                                   app.touchRects[i][2], app.touchRects[i][3])) {
                if (i < scrollIndex) {
                    for (int j = 0; j < (scrollIndex - i); j++) {
                        GameControl.getInstance().keyPressed(-1);
                    }
                } else if (i > scrollIndex) {
                    for (int j = 0; j < (i - scrollIndex); j++) {
                        GameControl.getInstance().keyPressed(-2);
                    }
                } else {
                    GameControl.getInstance().keyPressed(-6);
                }
                return;
            }
        }
    }

    /**
     * Handles a key hit.
     *
     * @param keyCode key pressed
     * @see           #handlePickKey(int)
     */
    public void handleKey(int keyCode) {
        if (GameControl.waiting) {
            return;
        }

        // While help is shown, every key is consumed. Only Back (-7) closes it, and the list then
        // comes back instead of the screen being left.
        if (helpText != null) {
            if (keyCode == -7) {
                helpText = null;
            }
            return;
        }

        String[] items;

        switch (keyCode) {
        case -2: // Down.
            // scrollIndex grows only up to visibleRows - 1, and after that the window itself
            // scrolls. With visibleRows 9, scrollIndex stops at 8. At selectedIndex 9 the first
            // visible row is 1. Before the first list paint, visibleRows is still -1, so
            // scrollIndex stays put.
            if ((friends != null) && (selectedIndex < friends.length - 1)) {
                ++selectedIndex;
                if (scrollIndex < visibleRows - 1) {
                    ++scrollIndex;
                }
            }
            break;

        case -1: // Up.
            // Up at the first entry does nothing.
            if (selectedIndex > 0) {
                --selectedIndex;
                if (scrollIndex > 0) {
                    --scrollIndex;
                }
            }
            return;

        case -7: // Back.
            // Back clears the touch areas after leaving, so the next screen does not keep this
            // list's rectangles.
            GameControl.getInstance().setState((byte) 30);
            GameControl.getInstance().clearTouchAreas();
            return;

        case -6: // Left soft key.
        case -5: // Fire.
            // With no friends, fire and the left soft key store inline help text, which paint then
            // draws instead of the list.
            if ((friends == null) || (friends.length < 1)) {
                // Inline help.
                helpText =
                    "Thêm bạn bè Có ba cách: 1 Chọn bất kỳ của các cầu thủ., Nhấn phím OK để cửa sổ pop-up menu, bạn chọn bạn có thể gắn với nhau như bạn bè 2.. Các trái menu popup mềm chủ chốt - xã hội - trong vùng lân cận, lựa chọn một cầu thủ nào đó, bên trái mềm khóa pop-up menu để lựa chọn bạn bè của bạn có thể thêm như bạn bè với nhau 3. trong chat kênh, chọn một cuộc trò chuyện chơi, bấm menu mềm trái phím pop-up, chọn Thêm vào bạn bè., các cầu thủ có thể tham gia bạn bè danh sách.";
                return;
            }

            if ((friends[selectedIndex] != null)
                    && friends[selectedIndex].online) {
                // Only an online friend gets a ninth item. performAction case 8 likewise acts only
                // on an online friend.
                items = new String[9];
                items[0] = "(1) Xem";
                items[1] = "(2) chat";
                items[2] = "(3) đội lên";
                items[3] = "(4) Giúp đỡ";
                items[4] = "(5) e-mail";
                items[5] = "(6) xóa";
                items[6] = "(7) huấn luyện viên";
                items[7] = "(8) có kinh nghiệm";
                items[8] = "(9) Thuận Nghĩa";
            } else {
                // Offline or empty entries get the same first eight items.
                items = new String[8];
                items[0] = "(1) Xem";
                items[1] = "(2) chat";
                items[2] = "(3) đội lên";
                items[3] = "(4) Giúp đỡ";
                items[4] = "(5) e-mail";
                items[5] = "(6) xóa";
                items[6] = "(7) huấn luyện viên";
                items[7] = "(8) có kinh nghiệm";
            }
            GameControl.getInstance().choiceMenu.open(items,
                (byte) 14,
                false, true);
        }
    }

    /**
     * Handles a tap on a row in the picking mode, passing it to handlePickKey directly.
     *
     * @param x x - coordinate tap
     * @param y y - coordinate tap
     * @see     #routePointer(int, int)
     */
    public void handlePickPointer(int x, int y) {
        // Tap mapping is the same as in routePointer, but each press goes straight to
        // handlePickKey. Example with the list unscrolled: scrollIndex 1 and a tap on row 3 give
        // two Down calls.
        if (GameControl.waiting) {
            return;
        }

        GameControl app = GameControl.getInstance();
        for (int i = 0; app.touchRects != null && i < app.touchRects.length; i++) {
            if (Painter.hitTest(x, y, app.touchRects[i][0], app.touchRects[i][1],
                                   app.touchRects[i][2], app.touchRects[i][3])) {
                if (i < scrollIndex) {
                    for (int j = 0; j < (scrollIndex - i); j++) {
                        handlePickKey(-1);
                    }
                } else if (i > scrollIndex) {
                    for (int j = 0; j < (i - scrollIndex); j++) {
                        handlePickKey(-2);
                    }
                } else {
                    handlePickKey(-6);
                }
                return;
            }
        }
    }

    /**
     * Handles a key in the picking mode, where fire opens a message to the selected friend.
     *
     * @param keyCode key pressed
     * @see           #handleKey(int)
     */
    public void handlePickKey(int keyCode) {
        if (GameControl.waiting) {
            return;
        }

        // Help handling matches handleKey. Back only dismisses the help text and does not leave
        // picking mode.
        if (helpText != null) {
            if (keyCode == -7) {
                helpText = null;
            }
            return;
        }

        switch (keyCode) {
        case -2: // Down.
            // Up and Down move selection and window exactly as in handleKey.
            if ((friends != null) && (selectedIndex < friends.length - 1)) {
                ++selectedIndex;
                if (scrollIndex < visibleRows - 1) {
                    ++scrollIndex;
                }
            }
            break;

        case -1: // Up.
            if (selectedIndex > 0) {
                --selectedIndex;
                if (scrollIndex > 0) {
                    --scrollIndex;
                }
            }
            return;

        case -7: // Back.
            // Unlike handleKey, Back here also ends the picking mode.
            GameControl.getInstance().friendPickMode.active = false;
            GameControl.getInstance().setState((byte) 30);
            GameControl.getInstance().clearTouchAreas();
            return;

        case -6: // Left soft key.
        case -5: // Fire.
            if ((friends == null) || (friends.length < 1)) {
                // Inline help.
                helpText =
                    "Thêm bạn bè Có ba cách: 1 Chọn bất kỳ của các cầu thủ." +
                    ", Nhấn phím OK để cửa sổ pop-up menu, bạn chọn bạn có" +
                    " thể gắn với nhau như bạn bè 2.. Các trái menu popup " +
                    "mềm chủ chốt - xã hội - trong vùng lân cận, lựa chọn " +
                    "một cầu thủ nào đó, bên trái mềm khóa pop-up menu để " +
                    "lựa chọn bạn bè của bạn có thể thêm như bạn bè với " +
                    "nhau 3. trong chat kênh, chọn một cuộc trò chuyện " +
                    "chơi, bấm menu mềm trái phím pop-up, chọn Thêm vào bạn " +
                    "bè., các cầu thủ có thể tham gia bạn bè danh sách.";
                return;
            }

            // An empty selected slot gives a prompt to choose a recipient, and nothing is opened.
            if (friends[selectedIndex] == null) {
                GameControl.getInstance().dialog.show("Mẹo",
                    "Xin vui lòng chọn đối tượng mail",
                    (byte) 19);
                return;
            }

            // Picking oneself is refused with the same check against app.player.timer that
            // performAction's mail option uses.
            if (friends[selectedIndex].id
                    == GameControl.getInstance().player.timer) {
                GameControl.getInstance().dialog.show("Mẹo",
                    "Bạn không thể gửi tin nhắn cho mình",
                    (byte) 19);
                return;
            }

            String[] initArgs = new String[3];

            // The input screen gets name, id as text, then a subject line built from the player's
            // name.
            initArgs[0] = (friends[selectedIndex].name);
            initArgs[1] = Long.toString(friends[selectedIndex].id);
            initArgs[2] = "Nhận bạn bè [" + GameControl.getInstance().player.name
                + "] Thư";
            GameControl.getInstance().client.inputScreen.open(
                "Thông báo nội dung",
                (byte) 6, initArgs);

            // The list is left for state 30 after the input screen opens. friendPickMode.active is
            // not cleared on this path, unlike Back.
            GameControl.getInstance().setState((byte) 30);
            GameControl.getInstance().clearTouchAreas();
        }
    }

    /**
     * Paints the list.
     * @param g      Graphics context.
     */
    public void paint(Graphics g) {
        GameControl app = GameControl.getInstance();
        boolean wideScreen = GameControl.largeScreen;
        boolean touchScreen = GameControl.touchScreen;

        g.setColor(0x5b7d83);
        g.fillRect(0, 0, GameControl.screenWidth(),
            GameControl.screenHeight());

        // Drawing starts below the title image, so cursorY is first the title height.
        int cursorY = ImageCache.titleBlank.getHeight();

        // Draw the background.
        final int w = GameControl.screenWidth();
        // The frame height is the screen height minus the soft-key image height, a 6-pixel margin
        // and the title height.
        final int h = GameControl.screenHeight()
                      - ImageCache.menuWord.getHeight()
                      - 6 - cursorY;

        Painter.drawFrame(0, cursorY, w, h,
                ImageCache.messageBlank, 0, 0,
                ImageCache.messageBlank.getWidth(),
                ImageCache.messageBlank.getHeight(), g);

        // Help text replaces the whole list view, with Back as the only soft key.
        if (helpText != null) {
            Painter.drawTitle("Trợ giúp của bạn bè", 0, 0, g);

            g.setColor(0x000000);
            Painter.drawWrappedText(helpText, 10, cursorY + 10, w - 20,
                                h - 20, g);

            Painter.drawSoftKeys(null, "Quay trở lại", g);
            return;
        }

        Painter.drawTitle("Bạn bè", 0, 0, g);

        // With no entries, only the soft keys and the waiting overlay are drawn, with no column
        // headers.
        if ((friends == null) || (friends.length < 1)) {
            Painter.drawSoftKeys("Trợ giúp", "Quay trở lại", g);

            if (GameControl.waiting) {
                Painter.drawWaiting(null, g);
            }
            return;
        }

        // The name column starts 35 pixels in on large screens and 25 otherwise.
        int nameX = 0 + (wideScreen ? 35 : 25);
        // Both right-hand columns are placed by measuring fixed strings with Layout.font, so their
        // positions do not depend on the headers actually drawn.
        final int genderX = w - Layout.font.stringWidth("Sex favorability") - 20;
        final int favorabilityX = w - Layout.font.stringWidth("Favorability") - 10;

        g.setColor(0x000000);
        g.drawString("Biệt danh", nameX, cursorY + 4,
                     Graphics.LEFT | Graphics.TOP);
        g.drawString("Giới tính", genderX, cursorY + 4,
                     Graphics.LEFT | Graphics.TOP);
        g.drawString("Favorability", favorabilityX, cursorY + 4,
                     Graphics.LEFT | Graphics.TOP);
        cursorY += Layout.lineHeight;

        // This is computed once, on the first paint that reaches the list, with -1 as the unset
        // marker. The trailing -1 leaves room for the header row. For example, h 200 and lineHeight
        // 21 give 200 / 20 - 1 = 9 rows.
        if (visibleRows == -1) {
            // Integer division rounds down here, so a partial row at the bottom is not counted.
            visibleRows = (h / (Layout.lineHeight - 1)) - 1;
        }

        // The first drawn row is selectedIndex - scrollIndex, floored at 0. Example: selectedIndex
        // 10 and scrollIndex 8 draw from index 2, and with visibleRows 9 up to index 10.
        int firstVisible = selectedIndex - scrollIndex;
        if (firstVisible < 0) {
            firstVisible = 0;
        }

        // Touch rectangles are built only while app.touchRects is null, on the first paint or
        // after a removal clears it. They are indexed by friend index, and rows outside the window
        // at that moment keep all-zero rectangles.
        boolean updateTouch = (app.touchRects == null) && touchScreen
                                  && (friends != null);
        if (updateTouch) {
            // One rectangle is allocated per friend, and only the rows drawn in this paint get
            // filled in.
            app.touchRects = new int[friends.length][4];
        }

        for (int i = firstVisible; (friends != null)
                     && (i < (firstVisible + visibleRows))
                     && (i < friends.length); ++i) {
            // Null slots are skipped without moving cursorY down, so later entries close the gap
            // on screen.
            if (friends[i] != null) {
                if (i == selectedIndex) {
                    Painter.drawHighlight(21, cursorY, w - 30,
                                             Layout.lineHeight - 2, g);
                    Painter.drawCursor(6, cursorY + 3, g);
                }

                // Online names use a fixed colour, and offline ones use Layout.colors[6].
                g.setColor(friends[i].online ? 0x5d1188 : Layout.colors[6]);
                // The name is clipped to the space before the gender column so long names do not
                // overlap it. The clip is then reset to the full screen for the other columns.
                g.setClip(nameX, cursorY, genderX - nameX, Layout.lineHeight);
                g.drawString(friends[i].name, nameX, cursorY,
                             Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameControl.screenWidth(),
                          GameControl.screenHeight());
                // A gender of 0 shows as "Nữ" and any other value as "Nam".
                g.drawString((friends[i].gender == 0) ? "Nữ" : "Nam", genderX,
                             cursorY, Graphics.LEFT | Graphics.TOP);
                g.drawString(Integer.toString(friends[i].favorability), favorabilityX,
                             cursorY, Graphics.LEFT | Graphics.TOP);

                if (updateTouch) {
                    // Each stored rectangle matches the highlight drawn for a selected row: x 21,
                    // the row's y, width w - 30 and height lineHeight - 2.
                    app.touchRects[i][0] = 21;
                    app.touchRects[i][1] = cursorY;
                    app.touchRects[i][2] = w - 30;
                    app.touchRects[i][3] = Layout.lineHeight - 2;
                }

                cursorY += Layout.lineHeight;
            }
        }

        if (friends != null) {
            final int scrollX = 0 + w - 8;
            final int scrollY = ImageCache.titleBlank.getHeight() + 8;
            // The scroll bar sits 8 pixels from the right edge and is driven by selectedIndex out
            // of the total entry count, not by the visible window.
            Painter.drawScrollBar(scrollX, scrollY, 7, h - 16, selectedIndex,
                                  friends.length, g);
        }

        if ((friends == null) || (friends.length < 1)) {
            Painter.drawSoftKeys("Trợ giúp", "Quay trở lại", g);
        } else if (app.friendPickMode.active) {
            Painter.drawSoftKeys("Chọn", "Quay trở lại", g);
        } else {
            Painter.drawSoftKeys("Menu", "Quay trở lại", g);
        }

        if (GameControl.waiting) {
            // The waiting overlay is drawn last so it covers the list while a request is pending.
            Painter.drawWaiting(null, g);
        }
    }
}
