/*
 * Keeps a chat log split across six tabs, draws it, handles keys and taps for it, and sends chat
 * requests. Incoming packets pass through addChatLines to addMessage, which wraps each text to
 * screen width. It files every line in list 0 and, for channels 1 to 5, also in that channel's
 * list, trimming old lines first. selectedIndex and scrollOffset together define the view: the
 * first drawn row is selectedIndex minus scrollOffset, and paint and both input handlers keep to
 * that. On touch screens paint fills game.touchRects, which handlePointerPressed reads, so paint
 * must run first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class ChatPanel {
   /**
    * Current tab, 0 to 5; it indexes both messageLists and channelPrefixes, so a tab shows its own
    * channel's lines and tab 0 shows every line.
    */
   private int tabIndex = 0;
   private String[] tabNames = null;
   /**
    * Six lists of ChatMessage lines; list 0 gets every line added by addMessage, lists 1 to 5 only
    * their own channel's, so a channel-0 line lives in list 0 alone.
    */
   private Vector[] messageLists = null;
   /**
    * Index of the selected line in the current tab's list; it can lie past the end after lines are
    * trimmed while the panel is not idle, so readers check it against size.
    */
   private int selectedIndex;
   /**
    * Screen row, counted from the top of the message area, that holds the selected line; kept
    * between 0 and visibleRows - 1.
    */
   private int scrollOffset;
   private int visibleRows = -1;
   private long lastInputTime = 0L;
   /**
    * Time of the last world-tab request let through by checkWorldCooldown; it starts at 0, so the
    * first request passes.
    */
   private long lastWorldRequestTime;
   /**
    * One prefix per channel, indexed 0 to 5 like messageLists; it starts every line built in
    * addChatLines and sendQuickMessage.
    */
   private String[] channelPrefixes = new String[]{"[Thế giới]", "[Đóng chat]", "[Nói thầm]", "[Team chat]", "[Trợ giúp chat]", "[Hệ thống]"};
   private final String[] actionItems = new String[]{
      "(1), sau đó lặng lẽ",
      "(2) các kênh để nói chuyện",
      "(3) Xem người này",
      "(4) mời tham gia vào đội lên",
      "(5) Thêm với bạn bè",
      "(6) gửi tin nhắn",
      "(7) Fast bài phát biểu",
      "(8) che chắn người"
   };
   /**
    * Canned texts for the quick-speech menu; each starts with a three-character number tag that
    * sendQuickMessage strips before sending.
    */
   private final String[] quickMessages = new String[]{
      "(1) Xin chào, tất cả mọi người! Tôi là một tân binh, hãy cẩn thận!",
      "(2) đội lên để làm nhiệm vụ, xin vui lòng thêm tôi!",
      "(3) Tôi muốn huấn luyện viên, xin được đầu bếp bậc thầy của tôi!",
      "(4) sức mạnh của sự giúp đỡ mạnh mẽ, chào mừng bạn đến tham gia!",
      "(5) người, tôi học hỏi lẫn nhau, mặc dù, đưa ngựa của bạn lên!",
      "(6) Không bị ám ảnh với Colombia, Costa Rica là huyền thoại!",
      "(7) anh em không chơi các trò chơi, là cô đơn!",
      "(8) Tôi đào bluegrass, bạn đang là buổi chiều!",
      "(9) trong năm nay, không có củ cải một đáng tin cậy!",
      "(0) với tôi X, và tôi đã được ra chơi xì dầu!"
   };

   public ChatPanel() {
      this.messageLists = new Vector[6];
      this.messageLists[0] = new Vector();
      this.messageLists[1] = new Vector();
      this.messageLists[2] = new Vector();
      this.messageLists[3] = new Vector();
      this.messageLists[4] = new Vector();
      this.messageLists[5] = new Vector();
      // Height left after the bottom bar image, a 6-pixel gap, one tab row and 15 pixels of
      // padding, divided by the row height; a 320-pixel screen, a 30-pixel bar image and 20-pixel
      // rows give (320-30-6-20-15)/20 = 12 rows.
      this.visibleRows = (GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - Layout.lineHeight - 15) / Layout.lineHeight;
      // Each tab gets a sixth of the screen width; if that cannot hold the system label, the
      // shorter labels without key numbers are used.
      if (GameControl.screenWidth() / 6 < Layout.font.stringWidth("Hệ thống")) {
         this.tabNames = new String[]{"Toàn diện", "Đóng lại", "Riêng", "Đôi", "Trợ giúp", "Hệ thống"};
      } else {
         this.tabNames = new String[]{"Toàn diện (1)", "Gần (2)", "Tư nhân (3)", "Nhóm (4)", "Trợ giúp (5)", "Hệ thống (6)"};
      }
   }

   /**
    * Empties all six lists but leaves selectedIndex and scrollOffset unchanged.
    */
   public final void clearAllLists() {
      for(int index = 0; index < this.messageLists.length; ++index) {
         this.messageLists[index].removeAllElements();
      }
   }

   /**
    * This idle test is shared by trimming and auto-scroll. It is true once 8000 ms have passed
    * since the last navigation key or action-menu open.
    */
   private boolean isIdle() {
      if (System.currentTimeMillis() - this.lastInputTime > 8000L) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Moves the selection to the newest line of the current tab before switching the game to state
    * 38, so the view starts at the bottom when the panel is next drawn.
    */
   public final void leaveChat() {
      this.resetSelection();
      GameControl.getInstance().setState((byte)38);
   }

   /**
    * Reads a short count, then that many entries: a sender id (absent for channel 5, whose senders
    * get id 0), a name and a text. A null or empty name gives a line with only the channel prefix.
    * channel must be 0 to 5, since it indexes channelPrefixes and messageLists.
    */
   public final void addChatLines(int channel, Packet packet) {
      short count = packet.readShort();

      for(int index = 0; index < count; ++index) {
         long senderId = channel == 5 ? 0L : packet.readLong();
         String name;
         String text;
         if ((name = packet.readString()) != null && name.length() > 0) {
            text = new StringBuffer(String.valueOf(this.channelPrefixes[channel])).append("[").append(name).append("]:").append(packet.readString()).toString();
         } else {
            text = new StringBuffer(String.valueOf(this.channelPrefixes[channel])).append(":").append(packet.readString()).toString();
         }

         this.addMessage(senderId, name, text, channel);
      }

   }

   /**
    * Reads one result byte: 1 shows nothing, 2 to 4 each show a send-failed dialog, and any other
    * value is ignored.
    */
   public static void handleSendFailure(Packet packet) {
      GameControl game = GameControl.getInstance();
      switch(packet.readByte()) {
      case 1:
         return;
      case 2:
         game.dialog.show("Gửi thất bại", "Họ không trực tuyến, không thể nhận được các tin nhắn chat!", (byte)11);
         return;
      case 3:
         game.dialog.show("Gửi thất bại", "Bạn không cần phải tham gia bất cứ đội bóng.", (byte)11);
         return;
      case 4:
         game.dialog.show("Gửi thất bại", "Bạn không tham gia bất cứ các băng nhóm.", (byte)11);
      default:
      }
   }

   /**
    * Ignored while GameControl.waiting is set, as it is after a view request. Tab keys wrap
    * around: with 6 tabs, -3 from tab 0 gives (0 + 6 - 1) % 6 = 5.
    */
   public final void handleKeyCommand(int key) {
      if (GameControl.waiting) {
         return;
      }

      GameControl game = GameControl.getInstance();
      switch(key) {
      case -7:
         game.setState((byte)30);
         return;
      case -6:
      case -5:
         // Opening the action menu counts as input for the idle timer.
         game.choiceMenu.open(this.actionItems, (byte)9, false, true);
         this.lastInputTime = System.currentTimeMillis();
         return;
      case -4:
         this.tabIndex = (this.tabIndex + 1) % this.tabNames.length;
         this.resetSelection();
         return;
      case -3:
         this.tabIndex = (this.tabIndex + this.tabNames.length - 1) % this.tabNames.length;
         this.resetSelection();
         return;
      case -2:
         this.lastInputTime = System.currentTimeMillis();
         // Moves down one line unless the last line is selected. The offset grows only until the
         // selection reaches the bottom row; after that the window slides. With 5 rows, offset 4
         // and selection 10, one press gives selection 11 and offset 4, so rows 7 to 11 show.
         if (this.selectedIndex < this.messageLists[this.tabIndex].size() - 1) {
            ++this.selectedIndex;
            if (this.scrollOffset < this.visibleRows - 1) {
               ++this.scrollOffset;
               return;
            }
         }
         break;
      case -1:
         this.lastInputTime = System.currentTimeMillis();
         // Up mirrors down: once the selection is on the top row, more presses slide the window
         // up.
         if (this.selectedIndex > 0) {
            --this.selectedIndex;
            if (this.scrollOffset > 0) {
               --this.scrollOffset;
               return;
            }
         }
         break;
      // KEY_NUM0 to KEY_NUM6 are the characters '0' to '6'. '0' runs the send action
      // for the current tab, and '1' to '6' select tabs 0 to 5.
      case Canvas.KEY_NUM0:
         this.executeAction(1);
         return;
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
         // Turns the key character into a tab index from 0 to 5; choosing the tab already shown
         // does nothing.
         key -= Canvas.KEY_NUM1;
         if (this.tabIndex != key) {
            this.tabIndex = key;
            this.resetSelection();
            return;
         }
      }

   }

   /**
    * Selects the newest line and puts it on the bottom row, or on row selectedIndex when there are
    * fewer lines than rows. 12 lines and 5 rows give selection 11, offset 4 and first row 7; an
    * empty list gives 0 and 0.
    */
   private void resetSelection() {
      this.selectedIndex = this.messageLists[this.tabIndex].size() - 1;
      this.selectedIndex = Math.max(0, this.selectedIndex);
      this.scrollOffset = Math.min(this.selectedIndex, this.visibleRows - 1);
   }

   public final void paint(Graphics graphics) {
      GameControl game = GameControl.getInstance();
      graphics.setColor(5995907);
      graphics.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
      int tabHeight = Math.max(Layout.lineHeight, ImageCache.menuSelect.getHeight());
      int panelWidth = GameControl.screenWidth();
      int panelHeight = GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - tabHeight;
      boolean layoutPass = false;
      // On a touch screen the hit rectangles are built only while game.touchRects is null, the
      // first six for tabs and then one per message row; later frames reuse them.
      if (game.touchRects == null && GameControl.touchScreen) {
         game.touchRects = new int[this.visibleRows + this.tabNames.length][4];
         layoutPass = true;
      }

      Painter.drawFrame(0, 0, panelWidth, tabHeight, ImageCache.menuBlank, 0, 0, ImageCache.menuBlank.getWidth(), ImageCache.menuBlank.getHeight(), graphics);
      int tabWidth;
      // Each tab is screenWidth / 6 wide, and the highlight frame is drawn in the current tab's
      // slot.
      Painter.drawFrame((tabWidth = GameControl.screenWidth() / this.tabNames.length) * this.tabIndex, 0, tabWidth, tabHeight, ImageCache.menuSelect, 0, 0, ImageCache.menuSelect.getWidth(), ImageCache.menuSelect.getHeight(), graphics);

      for(int index = 0; index < this.tabNames.length; ++index) {
         graphics.setColor(index == this.tabIndex ? 16777215 : 1326079);
         // Each label is centred in its tab.
         graphics.drawString(this.tabNames[index], tabWidth * index + (tabWidth >> 1), 2, Graphics.TOP | Graphics.HCENTER);
         if (layoutPass) {
            game.touchRects[index][0] = tabWidth * index;
            game.touchRects[index][1] = 0;
            game.touchRects[index][2] = tabWidth;
            game.touchRects[index][3] = Layout.lineHeight;
         }
      }

      Painter.drawFrame(0, tabHeight, panelWidth, panelHeight, ImageCache.messageBlank4, 0, 0, ImageCache.messageBlank4.getWidth(), ImageCache.messageBlank4.getHeight(), graphics);
      Painter.drawSoftKeys("Menu", "Quay trở lại", graphics);
      Painter.drawBottomButton(panelWidth >> 1, 7, Graphics.TOP | Graphics.HCENTER, graphics);
      // scroll bar along the right edge of the message area
      int selected = this.selectedIndex;
      int msgCount = this.messageLists[this.tabIndex].size();
      int barX = panelWidth - 8;
      int barY = tabHeight + 8;
      int barHeight = panelHeight - 16;
      if (msgCount > 0) {
         if (game.scrollBarRect == null && GameControl.touchScreen) {
            game.scrollBarRect = new int[]{barX, barY, 7, barHeight};
         }

         // selectedIndex can be past the end after trimming, so the bar uses a clamped copy.
         if (selected >= msgCount) {
            selected = msgCount - 1;
         }

         graphics.setClip(barX, barY, 7, barHeight);
         drawSelectionBox(barX, barY, 7, barHeight, graphics);
         ++barX;
         barHeight -= 2;
         int thumbHeight;
         if ((thumbHeight = barHeight / msgCount) < 1) {
            thumbHeight = 1;
         }

         int thumbY;
         if (selected != msgCount - 1) {
            thumbY = barY + 1 + thumbHeight * selected;
         } else {
            thumbY = barY + 1 + barHeight - thumbHeight;
         }

         graphics.setColor(6720917);
         graphics.drawLine(barX + 1, thumbY, barX + 1, thumbY + thumbHeight);
         graphics.setColor(6720917);
         graphics.drawLine(barX + 2, thumbY, barX + 2, thumbY + thumbHeight);
         graphics.setColor(6720917);
         graphics.drawLine(barX + 3, thumbY, barX + 3, thumbY + thumbHeight);
         graphics.setColor(0);
         graphics.drawRect(barX, thumbY, 5, thumbHeight);
         // Restores the full-screen clip after drawing the bar.
         graphics.setClip(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
      }

      int firstRow;
      // The first line drawn is the selection minus its row, clamped to 0.
      if ((firstRow = this.selectedIndex - this.scrollOffset) < 0) {
         firstRow = 0;
      }

      // From here tabHeight holds the y of the next message row, starting 10 pixels below the tab
      // bar.
      tabHeight += 10;
      if (layoutPass) {
         for(int row = 0; row < this.visibleRows; ++row) {
            game.touchRects[row + this.tabNames.length][0] = 6;
            game.touchRects[row + this.tabNames.length][1] = tabHeight + Layout.lineHeight * row;
            game.touchRects[row + this.tabNames.length][2] = panelWidth - 16;
            game.touchRects[row + this.tabNames.length][3] = Layout.lineHeight - 2;
         }
      }

      // Draws at most visibleRows lines and stops at the end of the list.
      for(int row = firstRow; row < firstRow + this.visibleRows && row < this.messageLists[this.tabIndex].size(); ++row) {
         int color = graphics.getColor();
         if (row == this.selectedIndex) {
            drawSelectionBox(6, tabHeight, panelWidth - 15, Layout.lineHeight - 2, graphics);
         }

         ChatMessage msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(row);
         if (row != firstRow && msg.text.indexOf(1071) < 0 && msg.text.indexOf(936) > 0) {
            graphics.setColor(color);
         } else {
            graphics.setColor(getChannelColor(msg.channel));
         }

         // The color argument reaches only lines without face codes; lines with them are drawn by
         // drawChar in the color set just above.
         drawMessageText(msg, 8, tabHeight, getChannelColor(msg.channel), graphics);
         tabHeight += Layout.lineHeight;
      }

   }

   /**
    * Shrinks width and height by one so the border stays inside the given box, then draws the
    * fill, a dark outline and a lighter right and bottom edge.
    */
   private static void drawSelectionBox(int x, int y, int w, int h, Graphics graphics) {
      graphics.setColor(3227714);
      --w;
      --h;
      graphics.fillRect(x, y, w, h);
      graphics.setColor(922389);
      graphics.drawRect(x, y, w, h);
      graphics.setColor(5003608);
      graphics.drawLine(x + w, y, x + w, y + h);
      graphics.drawLine(x, y + h, x + w, y + h);
   }

   /**
    * Channels 0 to 5 get one color each; 10 and any unlisted channel share one color, and 11 uses
    * Layout.colors[6].
    */
   private static int getChannelColor(int channel) {
      switch(channel) {
      case 0:
         return 14852257;
      case 1:
         return 16777215;
      case 2:
         return 16075519;
      case 3:
         return 7112697;
      case 4:
         return 2817792;
      case 5:
         return 16777032;
      case 10:
         return 14688802;
      case 11:
         return Layout.colors[6];
      default:
         return 14688802;
      }
   }

   /**
    * Ignored while waiting. The bottom button acts like KEY_NUM0, which sends on the current tab.
    * It reads game.touchRects as built by paint, and only the first rectangle hit acts.
    */
   public final void handlePointerPressed(int x, int y) {
      if (GameControl.waiting) {
         return;
      }
      GameControl game = GameControl.getInstance();
      if (Painter.hitTest(x, y, Layout.buttonRects[1][0], Layout.buttonRects[1][1], Layout.buttonRects[1][2], Layout.buttonRects[1][3])) {
         this.handleKeyCommand(Canvas.KEY_NUM0);
         return;
      }
      // 命中测试：检查点击的区域
      int index = 0;
      while (index < game.touchRects.length) {
         if (Painter.hitTest(x, y, game.touchRects[index][0], game.touchRects[index][1], game.touchRects[index][2], game.touchRects[index][3])) {
            // A tap on the tab already shown does nothing.
            if (index < this.tabNames.length) {
               if (this.tabIndex != index) {
                  this.tabIndex = index;
                  this.resetSelection();
                  return;
               }
            } else {
               // A tap on a row becomes that many up or down key presses, so the key path moves
               // both selectedIndex and scrollOffset. Only a tap on the row holding the selection
               // opens the action menu.
               int rowIndex = index - this.tabNames.length;
               // scrollOffset is the row holding the selection, so the difference gives the number
               // of presses: with offset 4, a tap on row 1 sends three up presses.
               int offset = this.scrollOffset;
               if (rowIndex < offset) {
                  for (int n = 0; n < offset - rowIndex; n++) {
                     game.keyPressed(-1);
                  }
                  return;
               } else if (rowIndex > offset) {
                  for (int n = 0; n < rowIndex - offset; n++) {
                     game.keyPressed(-2);
                  }
                  return;
               } else {
                  // Tapping the selected row opens the action menu only when the list has a line
                  // at selectedIndex.
                  if (this.selectedIndex < this.messageLists[this.tabIndex].size()) {
                     game.keyPressed(-6);
                  }
               }
            }
            break;
         } else {
            ++index;
         }
      }

   }

   /**
    * Also shows the text on the scene in the channel color, then splits it into lines at the
    * screen width minus 16 pixels and skips empty pieces. Each list is trimmed before a line is
    * added. A channel list over 50 lines is cut to 50 when it exceeds 100, or when idle with no
    * choice menu open. List 0 is cut to 100 the same way above 150. A channel list of 101 loses 51
    * lines and then gets the new one, ending at 51.
    */
   public final void addMessage(long senderId, String senderName, String text, int channel) {
      GameControl.getInstance().scene.showMessage(getChannelColor(channel), text);
      String[] lines = Painter.wrapText(text, GameControl.screenWidth() - 16, Layout.font);

      for(int i = 0; i < lines.length; ++i) {
         if (lines[i] != null && lines[i].length() > 0) {
            ChatMessage msg;
            (msg = new ChatMessage()).senderId = senderId;
            msg.senderName = senderName;
            msg.text = lines[i];
            msg.channel = (byte)channel;
            int excess;
            int j;
            // Channel 0 lines go to list 0 only; other channels go to their own list and to list
            // 0, which share one ChatMessage object.
            if (channel != 0) {
               if (this.messageLists[channel].size() > 50) {
                  if (this.messageLists[channel].size() > 100 || this.isIdle() && !GameControl.getInstance().choiceMenu.isActive()) {
                     excess = this.messageLists[channel].size() - 50;

                     for(j = 0; j < excess; ++j) {
                        this.messageLists[channel].removeElementAt(0);
                     }
                  }
               }

               this.messageLists[channel].addElement(msg);
            }

            if (this.messageLists[0].size() > 100) {
               if (this.messageLists[0].size() > 150 || this.isIdle() && !GameControl.getInstance().choiceMenu.isActive()) {
                  excess = this.messageLists[0].size() - 100;

                  for(j = 0; j < excess; ++j) {
                     this.messageLists[0].removeElementAt(0);
                  }
               }
            }

            this.messageLists[0].addElement(msg);
         }
      }

      // Jumps to the newest line only when idle, so new lines don't move the selection while the
      // user is browsing or has the menu open.
      if (this.isIdle() && !GameControl.getInstance().choiceMenu.isActive()) {
         this.resetSelection();
      }

   }

   /**
    * Action 0 opens the private chat form for the selected line's sender and 1 opens the chat form
    * for the current tab. Actions 2 to 4 and 7 send a request naming the selected sender, 5 opens
    * the mail screen and 6 opens the quick-speech menu. Actions that need a line show a hint when
    * selectedIndex is past the end of the list. All but action 2 refuse when the line's senderId
    * equals game.player.timer.
    */
   public final void executeAction(int action) {
      GameControl game = GameControl.getInstance();
      String[] args = new String[3];
      switch(action) {
      case 0:
         if (this.selectedIndex >= this.messageLists[this.tabIndex].size()) {
            game.dialog.show("Mẹo", "Xin vui lòng chọn đối tượng tư nhân Chat.", (byte)11);
            return;
         } else {
            ChatMessage msg;
            if ((msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(this.selectedIndex)).senderId == game.player.timer) {
               game.dialog.show("Mẹo", "Bạn có thể không phải với tư nhân riêng của họ chat.", (byte)11);
               return;
            }

            // The chat form gets the private mode 2, the target id as text and the target name.
            args[0] = Integer.toString(2);
            args[1] = String.valueOf(msg.senderId);
            args[2] = msg.senderName;
            game.client.inputScreen.open("Hình thức trò chuyện", (byte)8, args);
            return;
         }
      case 1:
         // The private tab needs a target, so sending there goes through action 0; the cooldown
         // applies only to tab 0.
         if (this.tabIndex == 2) {
            this.executeAction(0);
            return;
         } else {
            if (this.checkWorldCooldown()) {
               args[0] = Integer.toString(this.tabIndex);
               game.client.inputScreen.open("Hình thức trò chuyện", (byte)8, args);
            }

            return;
         }
      case 2:
         if (this.selectedIndex >= this.messageLists[this.tabIndex].size()) {
            game.dialog.show("Mẹo", "Xin vui lòng chọn View Object.", (byte)11);
            return;
         } else {
            ChatMessage msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(this.selectedIndex);
            Packet packet;
            (packet = PacketFactory.create(10443)).writeLong(msg.senderId);
            game.client.send(packet);
            // After the view request the game moves to state 48 and sets waiting, which makes this
            // panel ignore keys and taps.
            game.setState((byte)48);
            GameControl.waiting = true;
            return;
         }
      case 3:
         if (this.selectedIndex >= this.messageLists[this.tabIndex].size()) {
            game.dialog.show("Mẹo", "Xin vui lòng chọn đối tượng mời.", (byte)11);
            return;
         } else {
            ChatMessage msg;
            if ((msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(this.selectedIndex)).senderId == game.player.timer) {
               game.dialog.show("Mẹo", "Bạn có thể chọn nhóm với riêng của họ.", (byte)11);
               return;
            }

            Packet packet;
            (packet = PacketFactory.create(10426)).writeLong(msg.senderId);
            game.client.send(packet);
            return;
         }
      case 4:
         if (this.selectedIndex >= this.messageLists[this.tabIndex].size()) {
            game.dialog.show("Mẹo", "Chọn Thêm Object.", (byte)11);
            return;
         } else {
            ChatMessage msg;
            if ((msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(this.selectedIndex)).senderId == game.player.timer) {
               game.dialog.show("Mẹo", "Bạn không thể thêm mình là bạn bè.", (byte)11);
               return;
            }

            Packet packet;
            (packet = PacketFactory.create(10417)).writeByte((byte)1);
            packet.writeString(msg.senderName);
            game.client.send(packet);
            return;
         }
      case 5:
         // Mail is refused while the scene has a saved state, before any selection check.
         if (game.scene.hasSavedState()) {
            game.dialog.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte)11);
            return;
         }

         if (this.selectedIndex >= this.messageLists[this.tabIndex].size()) {
            game.dialog.show("Mẹo", "Xin vui lòng chọn đối tượng mail.", (byte)11);
            return;
         } else {
            ChatMessage msg;
            if ((msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(this.selectedIndex)).senderId == game.player.timer) {
               game.dialog.show("Mẹo", "Bạn không có thể cho email của bạn.", (byte)11);
               return;
            }

            args[0] = msg.senderName;
            // The subject depends on the tab: tabs 0 to 2 build one from the player's name, and
            // tab 5 leaves args[1] null.
            switch(this.tabIndex) {
            case 0:
            case 1:
            case 2:
               args[1] = new StringBuffer("Nh\u00e2\u0323n").append(game.player.name).append("Thư").toString();
               break;
            case 3:
               args[1] = "Nhận được thư của nhóm";
               break;
            case 4:
               args[1] = "Nhận được thư của các Guild";
            }

            args[2] = Long.toString(msg.senderId);
            game.getMailScreen().open(args);
            game.setState((byte)51);
            return;
         }
      case 6:
         if (this.checkWorldCooldown()) {
            game.choiceMenu.open(this.quickMessages, (byte)12, false, false);
         }

         return;
      case 7:
         if (this.selectedIndex >= this.messageLists[this.tabIndex].size()) {
            game.dialog.show("Mẹo", "Xin vui lòng chọn đối tượng che chắn.", (byte)11);
            return;
         }

         ChatMessage msg;
         if ((msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(this.selectedIndex)).senderId == game.player.timer) {
            game.dialog.show("Mẹo", "Bạn không thể khiên chính mình!", (byte)11);
            return;
         }

         Packet packet;
         (packet = PacketFactory.create(10422)).writeLong(msg.senderId);
         game.client.send(packet);
         return;
      default:
         System.out.println("哇,quinn,您按了什么键");
      }
   }

   /**
    * Lets a request through at once on tabs other than 0. On tab 0 it refuses within 5000 ms of
    * the last accepted request and shows a wait dialog. Only an accepted request restarts the
    * interval, so refusals don't extend it.
    */
   private boolean checkWorldCooldown() {
      if (this.tabIndex == 0) {
         if (System.currentTimeMillis() - this.lastWorldRequestTime < 5000L) {
            System.out.println(new StringBuffer(String.valueOf(this.lastWorldRequestTime)).append("/").append(System.currentTimeMillis() - this.lastWorldRequestTime).toString());
            GameControl.getInstance().dialog.show("Mẹo", "Nói khoảng kênh thế giới vẫn chưa đến, xin vui lòng chờ ...", (byte)19);
            return false;
         }

         this.lastWorldRequestTime = System.currentTimeMillis();
      }

      return true;
   }

   /**
    * Sends quick message 0 to 9 on the current tab's channel, then adds the same text to the local
    * log under the player's own name and id.
    */
   public final void sendQuickMessage(int index) {
      GameControl game = GameControl.getInstance();
      Packet packet = null;
      switch(this.tabIndex) {
      case 0:
         packet = PacketFactory.create(10815);
         break;
      case 1:
         packet = PacketFactory.create(10803);
         break;
      case 2:
         // A private quick message goes to the selected line's sender, with the same checks as
         // action 0.
         if (this.selectedIndex >= this.messageLists[this.tabIndex].size()) {
            game.dialog.show("Mẹo", "Xin vui lòng chọn đối tượng tư nhân Chat.", (byte)11);
            return;
         }

         ChatMessage msg;
         if ((msg = (ChatMessage)this.messageLists[this.tabIndex].elementAt(this.selectedIndex)).senderId == game.player.timer) {
            game.dialog.show("Mẹo", "Bạn có thể không phải với tư nhân riêng của họ chat.", (byte)11);
            return;
         }

         (packet = PacketFactory.create(10801)).writeLong(msg.senderId);
         break;
      case 3:
         packet = PacketFactory.create(10804);
         break;
      case 4:
         packet = PacketFactory.create(10806);
         break;
      default:
         // The system tab takes no lines: as in the chat form, it falls back to private chat,
         // which has no target here.
         game.dialog.show("Mẹo", "Xin vui lòng chọn đối tượng tư nhân Chat.", (byte)11);
         return;
      }

      // Drops the three-character tag, so "(2) text" becomes " text" with its leading space kept.
      String text = this.quickMessages[index].substring(3);
      packet.writeString(text);
      game.client.send(packet);
      String line = new StringBuffer(String.valueOf(this.channelPrefixes[this.tabIndex])).append("[").append(game.player.name).append("]:").append(text).toString();
      this.addMessage(game.player.timer, game.player.name, line, this.tabIndex);
   }

   // A 'μ' followed by two digits is drawn as the face image with that number.
   public static void drawMessageText(ChatMessage msg, int x, int y, int color, Graphics graphics) {
      // Lines with no face code take the colored-text path; otherwise characters are drawn one by
      // one in the current graphics color, and x advances by each width.
      if (msg.text.indexOf(956) >= 0) {
         for(int k = 0; k < msg.text.length(); ++k) {
            char character;
            if ((character = msg.text.charAt(k)) != 956) {
               graphics.drawChar(character, x, y, Graphics.TOP | Graphics.LEFT);
               x += Layout.font.charWidth(character);
            } else if (k <= msg.text.length() - 3) {
               int imageIndex;
               if (ImageCache.getFaceImage(imageIndex = (msg.text.charAt(k + 1) - 48) * 10 + (msg.text.charAt(k + 2) - 48)) != null) {
                  graphics.drawImage(ImageCache.getFaceImage(imageIndex), x, y, Graphics.TOP | Graphics.LEFT);
                  x += ImageCache.getFaceImage(imageIndex).getWidth();
               }

               k += 2;
            }
         }
      } else {
         Painter.drawColorText(msg.text, x, y, color, graphics);
      }

   }
}
