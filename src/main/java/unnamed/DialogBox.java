/*
 * Runs one modal game dialog at a time and a first-in, first-out queue of dialogs waiting behind
 * it. show, showOptions and showCountdown each either queue a DialogRequest while a dialog is
 * visible, or fill messageLines and options and call layout(). layout() sizes the box, resets
 * selection and timers, picks the button labels from dialogType and makes the dialog visible. Each
 * frame paint draws the dialog, records touch rectangles on the first paint after layout, and
 * advances the types that close themselves or answer the server. handleKey moves the selection and
 * then dispatches on dialogType to game screens, packets or program exit, while handlePointer
 * turns taps into key codes for GameControl.keyPressed. close() hides the dialog and replays the
 * oldest queued request.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏内弹出对话框类
 * <p>
 * 该类封装了游戏中各种对话框的功能，包括普通提示框、选项选择框、倒计时对话框等。
 * 支持键盘和触屏操作，自动处理对话框队列。
 */
public final class DialogBox {
    /**
     * 当前对话框类型
     */
    private byte dialogType = -1;
    /**
     * 对话框是否可见
     */
    private boolean visible = false;
    /**
     * 对话框消息内容文本行数组
     */
    private String[] messageLines = null;
    /**
     * 对话框选项文本数组
     */
    private String[] options = null;
    /**
     * 对话框X坐标
     */
    private int boxX;
    /**
     * 对话框Y坐标
     */
    private int boxY;
    /**
     * 对话框宽度
     */
    private int boxWidth;
    /**
     * 对话框高度
     */
    private int boxHeight;
    /**
     * 当前显示可见行数
     */
    private int visibleRows = 0;
    /**
     * 当前选中的选项索引
     */
    private int selectedIndex;
    /**
     * 滚动偏移量
     */
    private int scrollOffset;
    /**
     * 计时帧数，用于自动关闭对话框
     */
    private int paintTicks = 0;
    /**
     * 左侧按钮文本
     */
    private String leftLabel;
    /**
     * 右侧按钮文本
     */
    private String rightLabel;
    /**
     * 是否为列表模式
     */
    private boolean listMode = false;
    /**
     * 触摸区域坐标数组，用于处理触摸事件
     */
    private int[][] hitAreas = null;
    /**
     * 待显示的对话框队列
     */
    private Vector pendingDialogs = new Vector();
    /**
     * 对话框打开时间戳
     */
    private long openedAt;
    /**
     * PACK码（用于倒计时对话框）
     */
    private byte serverCode = 0;
    /**
     * 是否默认选择"是"（用于倒计时对话框）
     */
    private boolean defaultYes = true;
    /**
     * 倒计时开始时间（毫秒）
     */
    private long countdownStart = 0L;
    /**
     * 倒计时结束时间（毫秒）
     */
    private long countdownEnd = 0L;

    /**
     * 构造函数
     * 初始化对话框默认尺寸和位置
     */
    public DialogBox() {
        // 对话框宽度为屏幕宽度的5/6
        this.boxWidth = GameControl.screenWidth() - (GameControl.screenWidth() / 6);
        // 水平居中对齐
        this.boxX = (GameControl.screenWidth() - this.boxWidth) >> 1;
    }

    /**
     * 判断对话框是否可见
     *
     * @return true表示可见，false表示不可见
     */
    public final boolean isVisible() {
        // True from layout() until close(); while it is true, every show call queues its request
        // instead of replacing the current dialog.
        return this.visible;
    }

    /**
     * 获取当前对话框类型
     *
     * @return 对话框类型
     */
    public final byte getDialogType() {
        return this.dialogType;
    }

    /**
     * 判断当前对话框是否需要输入
     *
     * @return true表示需要输入，false表示不需要
     */
    public final boolean requiresInput() {
        // Types 1, 4, 5, 6, 10 and 17 count as needing input; the answer depends only on
        // dialogType, which close() does not reset, so it reflects the last dialog shown even
        // after closing.
        return this.dialogType == 1
                || this.dialogType == 17 || this.dialogType == 4
                || this.dialogType == 5
                || this.dialogType == 6
                || this.dialogType == 10;
    }

    /**
     * 显示对话框
     *
     * @param message 消息内容，可以为null
     * @param option  选项文本
     * @param type    对话框类型
     */
    public final void show(String message, String option, byte type) {
        // 如果对话框已可见，将请求加入队列
        if (this.visible) {
            // Nothing is wrapped or laid out for a queued request; the current dialog stays as it
            // is and close() later replays this request through show().
            this.pendingDialogs.addElement(new DialogRequest(message, option,
                    type));
            return;
        }

        // 解析消息内容
        if (message != null) {
            // The message wraps at boxWidth - 14, matching the 7-pixel inset at which paint draws
            // multi-line messages, while option text is wrapped narrower at boxWidth - 30; e.g.
            // with boxWidth 200 the message wraps at 186 pixels and the options at 170.
            this.messageLines = Painter.wrapText(message, this.boxWidth - 14,
                    Layout.font);
        } else {
            // With no message the whole box height goes to the option text when layout() sizes it.
            this.messageLines = null;
        }

        // 解析选项内容
        this.options = Painter.wrapText(option, this.boxWidth - 30,
                Layout.font);
        // Must be set before layout(), whose label switch reads dialogType.
        this.dialogType = type;
        // In non-list mode paint draws no highlight or cursor, and taps on text rows act only when
        // the dialog has no button labels.
        this.listMode = false;
        // layout() must come last: it reads options and messageLines to size the box and is what
        // makes the dialog visible.
        layout();
    }

    /**
     * 显示选项列表对话框
     *
     * @param message 消息内容，可以为null
     * @param option  选项数组
     * @param type    对话框类型
     */
    public final void showOptions(String message, String[] option, byte type) {
        // 如果对话框已可见，将请求加入队列
        if (this.visible) {
            this.pendingDialogs.addElement(new DialogRequest(message, option,
                    type));
            return;
        }

        // 解析消息内容
        if (message != null) {
            // In list mode the message is wrapped to the narrower boxWidth - 30, the same width
            // used for option rows.
            this.messageLines = Painter.wrapText(message,
                    this.boxWidth - 30, Layout.font);
        } else {
            this.messageLines = null;
        }

        // The caller's array is stored as the reference, one entry per row and without wrapping;
        // it must be non-null because layout() reads options.length.
        this.options = option;
        this.dialogType = type;
        // listMode turns on the highlighted selection in paint and the tap-to-select handling in
        // handlePointer.
        this.listMode = true;

        layout();
    }

    /**
     * 显示倒计时对话框
     *
     * @param packCode   PACK码
     * @param countdown  倒计时秒数
     * @param message    消息内容
     * @param leftText   左侧按钮文本
     * @param rightText  右侧按钮文本
     * @param defaultYes 是否默认选择"是"
     * @param type       对话框类型
     */
    public final void showCountdown(byte packCode, int countdown,
                                    String message, String leftText, String rightText,
                                    boolean defaultYes, byte type) {
        // 如果对话框已可见，将请求加入队列
        if (this.visible) {
            // The seconds value is queued, not an end time, so the timer starts only when close()
            // replays this request.
            this.pendingDialogs.addElement(new DialogRequest(packCode, countdown,
                    message, leftText, rightText, defaultYes, type));
            return;
        }

        // 设置倒计时消息
        if (countdown != 0) {
            // The message slot holds a countdown line; for type 52 paint replaces it every frame
            // with the live remaining seconds, while other types keep showing this initial value.
            this.messageLines = Painter.wrapText("Đếm ngược:" + countdown,
                    this.boxWidth - 14, Layout.font);
            this.countdownStart = System.currentTimeMillis();
            // End time in milliseconds; e.g. countdown 15 shown at time T gives countdownEnd = T +
            // 15000.
            this.countdownEnd = System.currentTimeMillis() + (countdown * 1000);
        } else {
            // With no countdown, countdownStart 0 makes getRemainingSeconds() return -1, so the
            // type 52 expiry in paint does not fire and only a key or tap answers.
            this.messageLines = null;
            this.countdownStart = 0;
            this.countdownEnd = 0;
        }

        // 解析选项内容
        this.options = Painter.wrapText(message,
                this.boxWidth - 30, Layout.font);
        this.dialogType = type;
        this.listMode = false;
        // serverCode is written as the first byte of the 11030 reply in sendChoice().
        this.serverCode = packCode;
        // defaultYes decides both which label paint colours red for type 52 and the answer sent
        // when the countdown reaches zero.
        this.defaultYes = defaultYes;

        layout();

        // These two assignments must stay after layout(), which overwrites both labels from its
        // dialogType switch; moved earlier, the caller's texts would be lost.
        this.leftLabel = leftText;
        this.rightLabel = rightText;
    }

    /**
     * 发送用户选择结果到服务器
     *
     * @param isYes true表示选择"是"，false表示选择"否"
     */
    private void sendChoice(boolean isYes) {
        // Reply 11030 carries serverCode followed by the yes/no flag; type 52 sends it on a key, a
        // tap on a label, or countdown expiry.
        Packet packet = PacketFactory.create(11030);
        packet.writeByte(this.serverCode);
        packet.writeBoolean(isYes);
        GameControl.getInstance().client.send(packet);
    }

    /**
     * 获取倒计时剩余秒数
     *
     * @return 剩余秒数，-1表示无倒计时，0表示已结束
     */
    private int getRemainingSeconds() {
        // countdownStart stays 0 when showCountdown got a zero countdown, so -1 marks the case
        // with no timer.
        if (this.countdownStart == 0) {
            return -1;
        }
        if (System.currentTimeMillis() > this.countdownEnd) {
            // Past the end time the result stays 0, so paint's type 52 check matches on the first
            // paint after expiry.
            return 0;
        }
        // The cast applies to the millisecond difference before the integer division, which
        // truncates: 2500 ms left gives 2, and anything under 1000 ms already gives 0, which paint
        // treats as expiry.
        return (int) (this.countdownEnd - System.currentTimeMillis()) / 1000;
    }

    /**
     * 计算对话框布局
     * 根据消息内容和选项数量计算对话框的尺寸和位置
     */
    private void layout() {
        // Dropping the touch rectangles makes the next paint rebuild them for the new size and
        // rows.
        this.hitAreas = null;

        // 计算对话框高度：每行文本高度 * 选项数 + 边距
        this.boxHeight = (Layout.lineHeight * this.options.length) + 20;

        // 如果有消息内容，增加高度
        if (this.messageLines != null) {
            // Example: lineHeight 16, 3 option rows and 2 message lines give 16*3 + 20 + 16*2 =
            // 100 pixels; the cap below is three quarters of the screen height, e.g. 240 on a
            // 320-pixel screen.
            this.boxHeight += Layout.lineHeight * this.messageLines.length;
        }

        // 限制最大高度
        this.boxHeight = Math.min(this.boxHeight,
                GameControl.screenHeight() - (GameControl.screenHeight() >> 2));

        // 垂直居中对齐
        this.boxY = (GameControl.screenHeight() - this.boxHeight) >> 1;

        // 计算可见行数
        this.visibleRows = (this.boxHeight - 20) / Layout.lineHeight;
        // visibleRows counts option rows only: (boxHeight - 20) / lineHeight, minus the message
        // lines. In the example, (100 - 20) / 16 = 5, minus 2 gives 3 rows; with 20 options and no
        // message the capped 240-pixel box gives (240 - 20) / 16 = 13 rows, fewer than the
        // options, so paint adds a scroll bar.
        if (this.messageLines != null) {
            visibleRows -= this.messageLines.length;
        }

        // From here the dialog counts as shown; selection, scroll position and the paint-tick
        // timer restart at zero for each new dialog, including ones replayed from the queue.
        this.visible = true;
        this.paintTicks = 0;
        this.scrollOffset = 0;
        this.selectedIndex = 0;

        // 根据对话框类型设置左右按钮文本
        switch (this.dialogType) {
            // Types not listed get no labels, which makes paint draw the frame without the extra
            // label row and lets a tap anywhere confirm a non-list dialog.
            case 1:
            case 17:
            case 34:
            case 45:
            case 53:
                this.leftLabel = "【是】";
                this.rightLabel = "【Không】";
                break;
            case 2:
            case 8:
            case 9:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 28:
            case 29:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 48:
            case 49:
            case 50:
            case 51:
            case 55:
            case 57:
            case 58:
            case 60:
            case 61:
                this.leftLabel = "Ngày OK";
                this.rightLabel = "【】 Quay lại";
                break;
            case 16:
            case 32:
                this.leftLabel = "Ngày OK";
                this.rightLabel = "Bỏ qua 【】";
                break;
            case 23:
            case 25:
            case 56:
                this.leftLabel = "Đồng ý 【】";
                this.rightLabel = "】 【Bị từ chối";
                break;
            case 27:
                this.leftLabel = "Nhận】 【";
                this.rightLabel = "【】 Quay lại";
                break;
            case 59:
                // Type 59 gets only a right label, so its frame still grows by the label row but
                // only hitAreas[1] becomes a button.
                this.leftLabel = null;
                this.rightLabel = "Hủy 【】\r\n";
                break;
            default:
                this.leftLabel = null;
                this.rightLabel = null;
                break;
        }
    }

    /**
     * 处理按键事件
     * 根据不同的对话框类型处理相应的按键响应
     *
     * @param keyCode 按键码
     */
    public final void handleKey(int keyCode) {
        GameControl control = GameControl.getInstance();

        // 列表模式下处理方向键
        if (this.options != null && keyCode == -1) {
            // 上方向键
            if (this.selectedIndex > 0) {
                // selectedIndex is the chosen option and scrollOffset is that option's row inside
                // the visible window; paint starts drawing at selectedIndex - scrollOffset. Moving
                // up while the row is above 0 lowers both, so the window stays still; at row 0
                // only selectedIndex drops and the window scrolls up.
                this.selectedIndex--;
                if (this.scrollOffset > 0) {
                    this.scrollOffset--;
                }
            }
            // Up and down are consumed here for every dialog with options, list or not, so the
            // type switch below does not receive -1 or -2 while options is set.
            return;
        }
        if (this.options != null && keyCode == -2) {
            // 下方向键
            if (this.selectedIndex < this.options.length - 1) {
                // Down mirrors this: with 5 options and 3 visible rows, four presses give
                // selectedIndex 1, 2, 3, 4 with scrollOffset 1, 2, 2, 2, so drawing starts at
                // option 0, 0, 1, 2 and the last option ends on the bottom row.
                this.selectedIndex++;
                if (this.scrollOffset < this.visibleRows - 1) {
                    this.scrollOffset++;
                }
            }
            return;
        }

        // 根据不同的对话框类型处理按键
        switch (this.dialogType) {
            // Most cases share one shape: -5 or -6 confirm, -7 cancels, and any other key reaches
            // a break that leaves the dialog open and unchanged. Here -7 exits the program, and
            // close() runs only if exit() returns without throwing.
            case 1: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {// 取消按钮：退出程序
                        try {
                            PacketFactory.getInstance().exit();
                            close();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    break;
                }
                // 确认按钮：离开游戏并返回菜单
                close();
                // The dialog is closed first; the rest tears down the running game only when
                // inGame is set, otherwise confirming just closes.
                PacketFactory client = control.client;
                if (client.screen.inGame) {
                    if (client.screen.scene != null) {
                        try {
                            client.screen.scene.release();
                        } catch (Exception ex) {
                            // 释放失败时忽略
                        }
                        // The scene reference is cleared whether or not release() threw.
                        client.screen.scene = null;
                    }
                    if (client.screen.menuScreen == null) {
                        client.screen.menuScreen = new GameMenuScreen();
                    }
                    client.resetSession();
                    client.screen.loggingIn = false;
                    client.screen.enteringGame = false;
                    client.screen.inGame = false;
                    if (client.screen.world != null) {
                        client.screen.leaveWorld();
                    }
                    client.screen.setState((byte) 7);
                }
                return;
            }

            case 2:
                try {
                    if (keyCode == -5 || keyCode == -6) {
                        // Confirm asks the client to reconnect and returns without calling
                        // close(), so this code leaves the dialog visible; -7 exits the program
                        // and other keys do nothing.
                        control.client.reconnect();
                        return;
                    }
                    if (keyCode != -7) {
                        break;
                    }
                    PacketFactory.getInstance().exit();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

            case 3:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        control.setState((byte) 2);
                        close();
                        return;
                    }
                    break;
                }
                // 确认：打开注册输入界面
                control.client.inputScreen.open("Đăng ký tài khoản",
                        (byte) 1, null);
                close();
                return;

            case 4:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        control.setState((byte) 2);
                        close();
                        return;
                    }
                    break;
                }
                control.setState((byte) 9);
                close();
                return;

            case 6:
                // Types 6, 7 and 10 react to any key that reaches the switch, each closing and
                // moving to its own state.
                control.setState((byte) 4);
                close();
                return;

            case 7:
                control.setState((byte) 6);
                close();
                return;

            case 8:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // Confirming a type 8 dialog is what asks the menu screen to delete the character;
                // type 59's timeout in paint leads to this dialog.
                control.menuScreen.requestDeleteCharacter();
                close();
                return;

            case 9: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // With a website address, show() runs while this dialog is still visible, so the
                // type 45 question is appended to the queue and the close() that follows replays
                // the oldest request, which is this question unless others were already waiting.
                String url = PacketFactory.getInstance().getWebsiteUrl();
                if (url != null && url.length() > 0) {
                    // 有官网地址时询问是否打开
                    show(null,
                            "Cho dù để vào trang web chính thức cho các trò chơi mới nhất?",
                            (byte) 45);
                    close();
                    return;
                }
                // Without an address the program exits at once, recording that no website visit is
                // wanted and zeroing lastSaveTime before exit().
                control.openWebsite = false;
                close();
                try {
                    control.client.profile.lastSaveTime = 0L;
                    PacketFactory.getInstance().exit();
                } catch (MIDletStateChangeException ex) {
                    ex.printStackTrace();
                }
                return;
            }

            case 10:
                control.setState((byte) 5);
                close();
                return;

            case 11:
            // Types 11, 19 and 47 are plain notices: any key that reaches the switch closes them.
            case 19:
            case 47:
                close();
                return;

            case 12: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // The waiting indicator and the global waiting flag are set before request 10411,
                // which has no body, is sent.
                control.showWaiting();
                GameControl.waiting = true;
                Packet packet = PacketFactory.create(10411);
                GameControl.getInstance().client.send(packet);
                close();
                return;
            }

            case 13:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.inventoryScreen.dropItem();
                close();
                return;

            case 14:
                if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
                    break;
                }
                // Any of the three keys closes type 14 and sets the scene's overlayShown flag.
                control.scene.overlayShown = true;
                close();
                return;

            case 15:
                if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
                    break;
                }
                close();
                // Type 15 also closes itself in paint after its tick limit; both routes close
                // first and then notify closeListener when one is set.
                if (control.closeListener != null) {
                    control.closeListener.onClosed();
                    return;
                }
                break;

            case 16:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // The flag is cleared before sending, so the 11003 request goes out only once
                // until something sets options[1] again.
                if (control.client.profile.options[1]) {
                    Packet packet = PacketFactory.create(11003);
                    packet.writeByte((byte) 3);
                    control.client.profile.options[1] = false;
                    control.client.send(packet);
                }
                close();
                return;

            case 17:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // Confirm releases the scene; no state change is made here.
                control.scene.release();
                close();
                return;

            case 18:
                if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
                    break;
                }
                close();
                // getTeamPanel() is called only for its effect, and the returned panel is not
                // used; paint runs the same steps when type 18 times out.
                control.getTeamPanel();
                NoticeQueue.reset();
                return;

            case 20:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // selectedIndex is the option the player highlighted, passed unchanged to the team
                // panel.
                control.getTeamPanel().choose(this.selectedIndex);
                close();
                return;

            case 21:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.getTeamPanel().confirm();
                close();
                return;

            case 22: {
                if (keyCode != -5 && keyCode != -6) {
                    // Any key other than confirm backs out to the screen matching itemList.mode:
                    // mode 3 goes to state 43 with cursor and scroll reset, mode 2 to state 44,
                    // and other modes only close.
                    if (control.itemList.mode == 3) {
                        control.setState((byte) 43);
                        control.itemList.cursor = 0;
                        control.itemList.scroll = 0;
                    } else if (control.itemList.mode == 2) {
                        control.setState((byte) 44);
                    }
                    close();
                    return;
                }
                // Request 10905 starts with a byte for the mode (2 gives 0, 3 gives 1, 4 gives 2),
                // and only mode 2 adds the selected item's id; for any other mode the packet is
                // sent with no body.
                Packet packet = PacketFactory.create(10905);
                if (control.itemList.mode == 2) {
                    packet.writeByte((byte) 0);
                    packet.writeLong(control.itemList.items[control.itemList.selectedIndex].id);
                } else if (control.itemList.mode == 3) {
                    packet.writeByte((byte) 1);
                } else if (control.itemList.mode == 4) {
                    packet.writeByte((byte) 2);
                }
                control.client.send(packet);
                GameControl.waiting = true;
                close();
                return;
            }

            case 23: {
                if (keyCode != -5 && keyCode != -6) {
                    // Any non-confirm key declines: byte 0 and the partner id are sent and the
                    // trade screen is dropped. partnerId is read through getTradeScreen() before
                    // tradeScreen is set to null, so this order must be kept.
                    Packet packet = PacketFactory.create(10909);
                    packet.writeByte((byte) 0);
                    packet.writeShort(control.getTradeScreen().partnerId);
                    control.client.send(packet);
                    control.setState((byte) 30);
                    control.tradeScreen = null;
                    close();
                    return;
                }
                // Confirming sends byte 1 and leaves tradeScreen and the current state as they
                // are.
                Packet packet = PacketFactory.create(10909);
                packet.writeByte((byte) 1);
                packet.writeShort(control.getTradeScreen().partnerId);
                control.client.send(packet);
                close();
                return;
            }

            case 24:
                if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
                    break;
                }
                control.setState((byte) 30);
                control.tradeScreen = null;
                close();
                return;

            case 25:
                if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
                    break;
                }
                if (NoticeQueue.current != null) {
                    Packet packet = PacketFactory.create(10819);
                    packet.writeLong(NoticeQueue.current.id);
                    // Here -7 sends byte 1, while confirm sends 0 and calls scene.cancelAction(). When
                    // NoticeQueue.current is null nothing is sent, but the dialog still closes.
                    if (keyCode != -5 && keyCode != -6) {
                        packet.writeByte((byte) 1);
                    } else {
                        packet.writeByte((byte) 0);
                        control.scene.cancelAction();
                    }
                    control.client.send(packet);
                }
                close();
                return;

            case 27: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // Request 10810 has no body; the waiting flag and state 51 are set after sending.
                Packet packet = PacketFactory.create(10810);
                control.client.send(packet);
                GameControl.waiting = true;
                control.setState((byte) 51);
                close();
                return;
            }

            case 28: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        control.setState((byte) 2);
                        close();
                        return;
                    }
                    break;
                }
                // Request 2015 carries the user id as a string, then a flag byte: 1 followed by
                // extraInfo when it has at least one character, otherwise 0 alone.
                Packet packet = PacketFactory.create(2015);
                packet.writeString("" + control.client.getUserId());
                if (control.client.profile.extraInfo != null
                        && control.client.profile.extraInfo.length() >= 1) {
                    packet.writeByte((byte) 1);
                    packet.writeString(control.client.profile.extraInfo);
                } else {
                    packet.writeByte((byte) 0);
                }
                control.client.send(packet);
                close();
                return;
            }

            case 29: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // The state is captured before setState(30) so the switch below can drop the
                // screen that was open when the dialog came up: 33 skill screen, 47 player list,
                // 49 map travel, 51 mail.
                byte previous = control.getState();
                control.setState((byte) 30);
                control.scene.onMallChoice(2);
                // 释放之前界面占用的资源
                switch (previous) {
                    case 33:
                        control.releaseSkillScreen();
                        break;
                    case 47:
                        control.releasePlayerList();
                        break;
                    case 49:
                        control.mapTravelScreen = null;
                        break;
                    case 51:
                        control.releaseMailScreen();
                        break;
                    default:
                        break;
                }
                close();
                return;
            }

            case 30:
                control.scene.release();
                close();
                return;

            case 31:
            case 32: {
                // Types 31 and 32 have no key filter, so any key that reaches the switch acts.
                // noticeIndex is used 1-based: the notice in play is notices[noticeIndex - 1]. A
                // link that is null, empty or the text null in any letter case moves straight to
                // the next notice.
                close();
                GameMenuScreen menu = control.menuScreen;
                if (menu.notices != null
                        && menu.noticeIndex <= menu.notices.length) {
                    String url = menu.notices[menu.noticeIndex - 1].getLink();
                    if (url == null || url.length() < 1
                            || url.toLowerCase().equals("null")) {
                        menu.showNextNotice();
                        break;
                    }
                    // With a link, confirm opens it in the browser and stays on the current
                    // notice, while any other key moves on. A browser failure shows a type 11
                    // notice, which appears at once unless other dialogs are queued, because
                    // close() already ran.
                    switch (keyCode) {
                        case -6:
                        case -5:
                            try {
                                menu.game.client.openBrowser(url);
                            } catch (Exception ex) {
                                menu.game.dialog.show(null,
                                        "Mở trình duyệt, hãy kiểm tra các thiết lập mạng!",
                                        (byte) 11);
                            }
                            break;
                        default:
                            menu.showNextNotice();
                            break;
                    }
                }
                return;
            }

            case 34:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // userName is cleared before key -6 is fed to the main menu's key handler, so that
                // handler sees an empty account name.
                control.client.profile.userName = "";
                control.menuScreen.handleMainMenuKey(-6);
                close();
                return;

            case 35:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.getOptionView().confirm();
                close();
                return;

            case 36: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                ItemList shop = control.itemList;
                Packet packet = PacketFactory.create(10903);
                // Request 10903 carries the selected item's id and a quantity byte, fixed at 1 for
                // type 36.
                packet.writeLong(shop.items[shop.selectedIndex].id);
                packet.writeByte((byte) 1);
                GameControl.getInstance().client.send(packet);
                GameControl.waiting = true;
                close();
                return;
            }

            case 37: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                ItemList shop = control.itemList;
                // Type 37 takes the quantity from the item list's input box. parseInt throws
                // NumberFormatException on text that is not a whole number, leaving handleKey
                // before close(), and the byte cast keeps only the low 8 bits, e.g. 300 becomes
                // 44.
                String input = control.itemList.getInputBox().input;
                Packet packet = PacketFactory.create(10903);
                packet.writeLong(shop.items[shop.selectedIndex].id);
                packet.writeByte((byte) Integer.parseInt(input.trim()));
                GameControl.getInstance().client.send(packet);
                GameControl.waiting = true;
                close();
                return;
            }

            case 38:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.getGuildScreen().leaveGuild();
                close();
                return;

            case 39:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.getFormView().submit();
                close();
                return;

            case 40:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.playerList.sendEyeRequest();
                close();
                return;

            case 41:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.storagePanel.submitSale();
                close();
                return;

            case 42:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.inventoryScreen.onUsableOption(1);
                close();
                return;

            case 43: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                AuctionScreen auction = control.auctionScreen;
                Packet packet = PacketFactory.create(10914);
                // Request 10914 carries the id of the auction shelf item at the auction screen's
                // selectedIndex.
                packet.writeLong(auction.shelfItems[auction.selectedIndex].id);
                GameControl.getInstance().client.send(packet);
                GameControl.waiting = true;
                close();
                return;
            }

            case 44:
                // Any key that reaches type 44 closes it; only confirm submits the attribute
                // screen first.
                if (keyCode == -5 || keyCode == -6) {
                    control.getAttributeScreen().submit();
                }
                close();
                return;

            case 45:
                // 记录是否打开官网，然后退出程序
                if (keyCode != -5 && keyCode != -6) {
                    // Any key other than confirm records a refusal. Both paths zero lastSaveTime
                    // and then exit.
                    control.openWebsite = false;
                } else {
                    control.openWebsite = true;
                }
                close();
                try {
                    control.client.profile.lastSaveTime = 0L;
                    PacketFactory.getInstance().exit();
                } catch (MIDletStateChangeException ex) {
                    ex.printStackTrace();
                }
                return;

            case 48:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.client.inputScreen.open("修改密码",
                        (byte) 12, null);
                close();
                return;

            case 49:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // The highlighted option index goes to inventoryScreen.chooseHorse unchanged.
                control.inventoryScreen.chooseHorse(this.selectedIndex);
                close();
                return;

            case 50:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.client.inputScreen.open("Sửa tên nhân vật", (byte) 13,
                        null);
                close();
                return;

            case 51:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                control.getAuctionScreen().sendSale();
                close();
                return;

            case 52:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        // Type 52 answers the server on both buttons, -7 with false and confirm
                        // with true; other keys leave it open, and paint sends defaultYes when the
                        // countdown runs out.
                        sendChoice(false);
                        close();
                        return;
                    }
                    break;
                }
                sendChoice(true);
                close();
                return;

            case 53:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // Toggles the setting stored in options[8], then applies settings so the change
                // takes effect.
                control.client.profile.options[8] = !control.client.profile.options[8];
                control.applyScreenMode();
                close();
                return;

            case 54:
                if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
                    break;
                }
                try {
                    // Any of the three keys exits; close() runs only if exit() returns without
                    // throwing.
                    PacketFactory.getInstance().exit();
                    close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;

            case 55: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // Same shape as type 29 but with mall choice 1, dropping the inventory screen
                // (state 34) or the item list (states 43 and 44) that was open before.
                byte previous = control.getState();
                control.setState((byte) 30);
                control.scene.onMallChoice(1);
                switch (previous) {
                    case 34:
                        control.inventoryScreen = null;
                        break;
                    case 43:
                    case 44:
                        control.itemList = null;
                        break;
                    default:
                        break;
                }
                close();
                return;
            }

            case 56: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                GameMenuScreen menu = control.menuScreen;
                // Input mode 16 is prefilled with the current userName and an empty second field.
                menu.game.client.inputScreen.open("Tài khoản ràng buộc", (byte) 16,
                        new String[]{menu.game.client.profile.userName, ""});
                close();
                return;
            }

            case 57: {
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // State is read before setState(34) so the screen open before can be released
                // below; a new InventoryScreen in mode 0 is created before the state change.
                byte previous = control.getState();
                control.inventoryScreen = new InventoryScreen((byte) 0);
                control.setState((byte) 34);
                switch (previous) {
                    case 44:
                        control.itemList = null;
                        break;
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                        control.auctionScreen = null;
                        break;
                    case 76:
                        control.storagePanel = null;
                        break;
                    default:
                        break;
                }
                close();
                return;
            }

            case 58:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // close() runs before show(), so the type 59 wait dialog appears at once unless
                // older requests are queued. openedAt is stamped afterwards and marks the start of
                // the 30-second wait that paint counts down.
                close();
                show(null,
                        "Xin vui lòng chờ, vai trò của thông tin được lấy ra, có Я630Ψ giây ...",
                        (byte) 59);
                this.openedAt = System.currentTimeMillis();
                return;

            case 59:
                // The wait dialog reacts only to -7, which abandons the wait; other keys are
                // ignored and paint handles the timeout.
                if (keyCode == -7) {
                    close();
                    return;
                }
                break;

            case 60:
            case 61:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        close();
                        return;
                    }
                    break;
                }
                // Types 60 and 61 share the buy call but target different screens: the item list
                // for 60, the inventory screen for 61.
                if (this.dialogType == 60) {
                    control.itemList.buyItem(-1, true);
                } else {
                    control.inventoryScreen.buyItem(-1, true);
                }
                close();
                return;

            default:
                // Types without a case here, such as 5 and 26, close on any key that reaches the
                // switch and return to state 2.
                control.setState((byte) 2);
                close();
                break;
        }
    }

    /**
     * 绘制对话框
     *
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
        // While hidden nothing is drawn and the timer switch at the end is not reached either, so
        // timed dialogs only advance while visible.
        if (!this.visible) {
            return;
        }

        // A null Graphics skips all drawing but still runs the timer switch below, so timed
        // dialogs can expire without being drawn.
        if (g != null) {
            boolean touchEnabled = false;

            // 支持触屏且尚无触摸区域时，本次绘制记录触摸区域
            if (this.hitAreas == null && GameControl.touchScreen) {
                // touchEnabled is true only on the paint that allocates hitAreas, the first one
                // after layout(); later paints reuse the stored rectangles. On that paint
                // selectedIndex and scrollOffset are 0, so option i lands in row i + 4 of the 4 +
                // visibleRows rows.
                touchEnabled = true;
            }

            // 初始化触摸区域
            if (this.hitAreas == null && GameControl.touchScreen) {
                // Row layout: 0 left label, 1 right label, 2 and 3 the upper and lower halves of
                // the scroll bar, 4 onward the option rows; rows that are not filled stay all
                // zero.
                this.hitAreas = new int[4 + this.visibleRows][4];
            }

            // 绘制对话框背景
            if (this.leftLabel == null && this.rightLabel == null) {
                g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                Painter.drawFrame(this.boxX, this.boxY, this.boxWidth, this.boxHeight,
                        ImageCache.bannerImage, 0, 0,
                        ImageCache.bannerImage.getWidth(),
                        ImageCache.bannerImage.getHeight(), g);
            } else {
                // With labels, the frame and clip grow by one lineHeight so labels drawn at boxY +
                // boxHeight - 5 fall inside them.
                g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight
                        + Layout.lineHeight);
                Painter.drawFrame(this.boxX, this.boxY, this.boxWidth, this.boxHeight
                                + Layout.lineHeight, ImageCache.bannerImage, 0, 0,
                        ImageCache.bannerImage.getWidth(),
                        ImageCache.bannerImage.getHeight(), g);
            }

            // 绘制消息内容
            int offsetY = 10;
            if (this.messageLines != null) {
                // Message text is red in plain dialogs and near black in list mode.
                if (!this.listMode) {
                    g.setColor(0xFF0000);
                } else {
                    g.setColor(0x090909);
                }
                if (this.dialogType != 52) {
                    // 绘制消息文本
                    for (int i = 0; i < this.messageLines.length; i++) {
                        // A single line is centred on the screen's middle; more lines start at a
                        // 7-pixel inset.
                        if (this.messageLines.length == 1) {
                            g.drawString(this.messageLines[i],
                                    GameControl.screenWidth() >> 1, this.boxY + offsetY,
                                    Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString(this.messageLines[i], this.boxX + 7,
                                    this.boxY + offsetY, Graphics.TOP | Graphics.LEFT);
                        }
                        offsetY += Layout.lineHeight;
                    }
                } else {
                    // 倒计时显示剩余秒数
                    g.drawString("Đếm ngược:" + this.getRemainingSeconds(),
                            GameControl.screenWidth() >> 1, this.boxY + 10, Graphics.TOP | Graphics.HCENTER);
                    // Type 52 draws one live countdown line from getRemainingSeconds() in place of
                    // messageLines, and offsetY moves past that single line.
                    offsetY = 10 + Layout.lineHeight;
                }
            }

            // 绘制选项文本或当前时间
            if (this.dialogType == 47) {
                g.setColor(0x090909);
                // 当前时间（+8小时）
                long seconds = System.currentTimeMillis() / 1000;
                // Type 47 shows a clock instead of options, from the current time in seconds
                // shifted by 8 hours; e.g. 59000 seconds into the day is hour 16, and (16 + 8) %
                // 24 = 0.
                byte hour = (byte) ((seconds % 86400 / 3600 + 8) % 24);
                byte minute = (byte) (seconds % 3600 / 60);
                byte second = (byte) (seconds % 60);
                // 时间
                String timeText = hour + ":";
                if (minute < 10) {
                    timeText += "0";
                }
                // Minutes and seconds are padded to two digits, the hour is not, e.g. 9:05:07.
                timeText = timeText + minute + ":";
                if (second < 10) {
                    timeText += "0";
                }
                timeText += second;
                g.drawString(timeText, GameControl.screenWidth() >> 1, this.boxY
                        + offsetY, Graphics.TOP | Graphics.HCENTER);
            } else {
                // 计算选项显示起始位置
                int start = this.selectedIndex - this.scrollOffset;
                // start is the index of the first option drawn, kept at 0 or above.
                if (start < 0) {
                    start = 0;
                }
                g.setColor(0x090909);
                // 绘制可见选项
                for (int i = start; i < start + this.visibleRows
                        && i < this.options.length; i++) {
                    int color = g.getColor();
                    // Only list mode highlights the selected row and draws the cursor to its left.
                    if (this.listMode && i == this.selectedIndex) {
                        // 高亮选中项
                        Painter.drawHighlight(this.boxX + 21, this.boxY
                                        + offsetY, this.boxWidth - 30, Layout.lineHeight - 2,
                                g);
                        Painter.drawCursor(this.boxX + 6, this.boxY + offsetY
                                + 3, g);
                    }

                    g.setColor(color);
                    // Text starts 24 pixels in on list rows, to the right of the cursor drawn at
                    // boxX + 6, and 15 pixels in otherwise.
                    Painter.drawColorText(this.options[i], this.boxX
                                    + (this.listMode ? 24 : 15), this.boxY + offsetY,
                            0x090909, g);

                    // 保存触摸区域坐标
                    if (touchEnabled) {
                        // The stored rectangle matches the highlight bar, so a tap anywhere on
                        // that bar hits this option.
                        this.hitAreas[i + 4][0] = this.boxX + 21;
                        this.hitAreas[i + 4][1] = this.boxY + offsetY;
                        this.hitAreas[i + 4][2] = this.boxWidth - 30;
                        this.hitAreas[i + 4][3] = Layout.lineHeight - 2;
                    }

                    offsetY += Layout.lineHeight;
                }

                // 绘制滚动条
                if (this.visibleRows < this.options.length) {
                    // The scroll bar appears only when some options do not fit in visibleRows; its
                    // position follows selectedIndex out of options.length.
                    Painter.drawScrollBar(this.boxX + this.boxWidth - 8,
                            this.boxY + 10, 7, this.boxHeight - 20, this.selectedIndex,
                            this.options.length, g);

                    // 保存滚动条上下两半的触摸区域
                    if (touchEnabled) {
                        this.hitAreas[2][0] = this.boxX + this.boxWidth - 8;
                        this.hitAreas[2][1] = this.boxY + 8;
                        this.hitAreas[2][2] = 7;
                        // Each half is (boxHeight - 16) >> 1 high from boxY + 8; e.g. boxHeight
                        // 240 gives two 112-pixel halves, the upper from boxY + 8 and the lower
                        // from boxY + 120.
                        this.hitAreas[2][3] = this.boxHeight - 16 >> 1;

                        this.hitAreas[3][0] = this.boxX + this.boxWidth - 8;
                        this.hitAreas[3][1] = this.boxY + 8
                                + (this.boxHeight - 16 >> 1);
                        this.hitAreas[3][2] = 7;
                        this.hitAreas[3][3] = this.boxHeight - 16 >> 1;
                    }
                }
            }

            // 绘制左右按钮
            if (this.dialogType == 52) {
                // For the countdown type the label of the default answer is red and the other
                // black; other types draw both labels black.
                if (this.defaultYes) {
                    g.setColor(0xFF0000);
                } else {
                    g.setColor(0x000000);
                }
            } else {
                g.setColor(0x000000);
            }
            if (this.leftLabel != null) {
                // 左侧按钮（确认）
                g.drawString(this.leftLabel, this.boxX + 8, this.boxY
                        + this.boxHeight - 5, Graphics.TOP | Graphics.LEFT);

                // 保存左侧按钮触摸区域
                if (touchEnabled) {
                    this.hitAreas[0][0] = this.boxX + 8;
                    this.hitAreas[0][1] = this.boxY + this.boxHeight - 5;
                    // The touch rectangle spans the label's width in the current font and one line
                    // height.
                    this.hitAreas[0][2] = Layout.font.stringWidth(this.leftLabel);
                    this.hitAreas[0][3] = Layout.lineHeight;
                }
            }

            if (this.dialogType == 52) {
                if (!this.defaultYes) {
                    g.setColor(0xFF0000);
                } else {
                    g.setColor(0x000000);
                }
            } else {
                g.setColor(0x000000);
            }

            if (this.rightLabel != null) {
                //右侧按钮（取消）
                g.drawString(this.rightLabel, this.boxX
                                + this.boxWidth
                                - 8
                                - Layout.font.stringWidth(this.rightLabel),
                        this.boxY + this.boxHeight - 5, Graphics.TOP | Graphics.LEFT);

                // 保存右侧按钮触摸区域
                if (touchEnabled) {
                    this.hitAreas[1][0] = this.boxX
                            + this.boxWidth
                            - 8
                            - Layout.font.stringWidth(this.rightLabel);
                    this.hitAreas[1][1] = this.boxY + this.boxHeight - 5;
                    this.hitAreas[1][2] = Layout.font.stringWidth(this.rightLabel);
                    this.hitAreas[1][3] = Layout.lineHeight;
                }
            }
            // Restores a full-screen clip so later drawing on the same Graphics is not cut to the
            // box.
            g.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
        }

        // 处理自动关闭逻辑(需要放在 g != null 代码块外执行)
        switch (this.dialogType) {
            case 15:
                // The post-increment compares the old value, so the dialog closes on the 22nd
                // paint after layout() reset paintTicks to 0. Type 30 below closes on the 52nd.
                if (this.paintTicks++ > 20) {
                    close();
                    if (GameControl.getInstance().closeListener != null) {
                        GameControl.getInstance().closeListener.onClosed();
                        return;
                    }
                }
                break;
            case 18:
                // Type 18 times out on the same tick count as type 15 and then runs the same steps
                // as its key handler.
                if (this.paintTicks++ > 20) {
                    close();
                    GameControl.getInstance().getTeamPanel();
                    NoticeQueue.reset();
                    return;
                }
                break;

            case 19:
                if (this.paintTicks++ > 20) {
                    close();
                    return;
                }
                break;

            case 26: {
                // 等待服务器保存，最多30秒
                int elapsed = GameControl.getInstance().menuScreen.getElapsedSeconds();
                // Type 26 re-wraps its options on every paint with the seconds left out of 30,
                // counted by the menu screen; layout() is not called again, so the box keeps its
                // size. Once the count is outside 0 to 30 the dialog closes and key -5 is sent to
                // GameControl.
                if (elapsed >= 0 && elapsed <= 30) {
                    this.options = Painter.wrapText(
                            "Xin vui lòng chờ, máy chủ là tiết kiệm thông tin, cũng như Я6"
                                    + (30 - elapsed) + "Ψ秒.",
                            this.boxWidth - 30, Layout.font);
                    return;
                }
                close();
                GameControl.getInstance().keyPressed(-5);
                return;
            }

            case 30:
                // When its longer tick limit is passed, type 30 releases the scene before closing,
                // as its key handler does.
                if (this.paintTicks++ > 50) {
                    GameControl.getInstance().scene.release();
                    close();
                    return;
                }
                break;

            case 52:
                // 倒计时结束时按默认选项回复
                if (getRemainingSeconds() == 0) {
                    // Expiry answers with defaultYes; with no countdown set getRemainingSeconds()
                    // returns -1, so that dialog waits for a key or tap instead.
                    sendChoice(this.defaultYes);
                    close();
                    return;
                }
                break;

            case 59: {
                // 等待获取角色信息，最多30秒
                int elapsed = (int) (System.currentTimeMillis() - this.openedAt) / 1000;
                // The same 30-second wait, measured from openedAt. On timeout, the type 8
                // confirmation replaces it, and confirming that calls menuScreen.requestDeleteCharacter().
                // Because close() runs first, show() displays it directly unless a queued dialog
                // came up in between, in which case it is queued.
                if (elapsed >= 0 && elapsed <= 30) {
                    this.options = Painter
                            .wrapText("Xin vui lòng chờ đợi, vai trò của thông tin được lấy ra, có Я6"
                                            + (30 - elapsed) + "Ψ秒.",
                                    this.boxWidth - 30, Layout.font);
                    return;
                }
                close();
                show("Cảnh báo",
                        "Điều này sẽ dẫn bạn đến các dữ liệu hiện đang được chọn vào vai trò bị xóa vĩnh viễn và phục hồi được, bạn có chắc để làm điều này?",
                        (byte) 8);
                break;
            }

            default:
                break;
        }
    }

    /**
     * 处理触摸事件
     * 根据触摸坐标判断点击的是哪个按钮或选项
     *
     * @param x 触摸X坐标
     * @param y 触摸Y坐标
     */
    public final void handlePointer(int x, int y) {
        // 如果触摸区域为空，直接返回
        if (this.hitAreas == null) {
            // hitAreas exists only after a paint on a touch screen, so taps before the first paint
            // of a dialog are ignored.
            return;
        }

        // 查找触摸坐标所在的区域，未命中时 i 等于区域数
        int i = 0;
        // Rows are tested in order and the first rectangle containing the point wins: buttons,
        // then scroll halves, then options.
        for (; i < this.hitAreas.length; i++) {
            if (Painter.hitTest(x, y, this.hitAreas[i][0], this.hitAreas[i][1],
                    this.hitAreas[i][2], this.hitAreas[i][3])) {
                break;
            }
        }

        // 根据按钮索引发送相应的键码
        switch (i) {
            case 0: // 左侧按钮（确认）
                // Taps become key codes for GameControl.keyPressed: left label -6, right label -7,
                // scroll halves -1 and -2.
                GameControl.getInstance().keyPressed(-6);
                return;
            case 1: // 右侧按钮（取消）
                GameControl.getInstance().keyPressed(-7);
                return;
            case 2: // 向上滚动按钮
                GameControl.getInstance().keyPressed(-1);
                return;
            case 3: // 向下滚动按钮
                GameControl.getInstance().keyPressed(-2);
                return;
            default: // 选项按钮
                // In non-list dialogs a tap on text matters only when there are no labels; then
                // any tap, even one outside every rectangle, sends -5.
                if (this.listMode) {
                    // i equals hitAreas.length when no rectangle matched, so a miss in list mode
                    // does nothing.
                    if (i < this.hitAreas.length) {
                        // Option rectangles were recorded while the window started at 0, so index
                        // is the tapped screen row, compared with scrollOffset, the selected
                        // option's row on screen.
                        int index = i - 4;

                        // 如果选中的选项在滚动偏移之上，发送向上事件
                        if (index < this.scrollOffset) {
                            for (int j = 0; j < this.scrollOffset
                                    - index; j++) {
                                GameControl.getInstance().keyPressed(-1);
                            }
                        } else if (index > this.scrollOffset) { // 如果在之下，发送向下事件
                            // Tapping below sends one down key per row of distance, e.g.
                            // scrollOffset 1 and a tap on row 3 sends -2 twice; tapping the
                            // selected row sends -5 to confirm it, so choosing a different row
                            // takes two taps.
                            for (int j = 0; j < index - this.scrollOffset; j++) {
                                GameControl.getInstance().keyPressed(-2);
                            }
                        } else {
                            GameControl.getInstance().keyPressed(-5);
                        }
                    }
                } else if (this.leftLabel == null && this.rightLabel == null) {
                    // 没有按钮的对话框，点击任意位置都关闭
                    GameControl.getInstance().keyPressed(-5);
                }

                return;
        }
    }

    /**
     * 关闭对话框
     * 显示队列中的下一个对话框（如果有）
     */
    public void close() {
        // dialogType, messageLines and the labels keep their values after closing. visible must be
        // false before the replay below, otherwise the show methods would queue the request again.
        this.options = null;
        this.visible = false;

        // 如果队列中有待显示的对话框，显示它
        if (this.pendingDialogs.size() > 0) {
            // The oldest request is removed before it is replayed, first in, first out; its kind
            // picks which show method rebuilds it, and a countdown request starts its timer only
            // now.
            DialogRequest request = (DialogRequest) this.pendingDialogs
                    .elementAt(0);
            this.pendingDialogs.removeElementAt(0);

            if (request.kind == 0) {
                show(request.message, request.text, request.type);
            } else if (request.kind == 1) {
                showOptions(request.message, request.options, request.type);
            } else if (request.kind == 2) {
                showCountdown(request.code, request.seconds, request.message,
                        request.text, request.rightText, request.defaultYes,
                        request.type);
            } else {
                System.out.println("------MessageBox-fuck-close-------");
            }
        }
    }
}
