/*
 * Runs a guild screen with one behaviour per mode. setMode clears the list state and picks a
 * title, and for most list modes it sends a page request. A reply handler such as onListPage,
 * onCityListLoaded, onSearchResult or onCandidatesLoaded then fills rows, places scrollTop and
 * selected, and clears GameControl.waiting. onKey and onPointerPressed route input by mode and
 * ignore it while waiting is set; menu choices come back through onListChoice, onMemberCommand and
 * onRoleCommand, and server replies through the on...Result handlers. paint reads the same fields
 * each frame, fixes pageSize on its first draw and fills the shared GameControl.touchRects that
 * onPointerPressed tests.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Guild screen with one behaviour per mode (1 to 8), each with its own title, layout and key
 * handling. Mode 1 is a fixed three-row donation menu. The other modes show rows that arrive page
 * by page from the server into rows. selected and scrollTop are absolute indexes into rows.
 */
public final class GuildScreen {
   /**
    * Starts at 1, but only setMode builds amountDialog, so mode 1 needs a setMode call before
    * onKey or paint reach it.
    */
   private byte mode = 1;
   private String title;
   /**
    * Absolute index into rows, or into donationRows in mode 1; onPointerPressed subtracts
    * scrollTop from it to find the on-screen row.
    */
   private int selected;
   /**
    * Page number reported by the last list reply; '#' asks for pageIndex + 1 once the kept rows
    * are used up, and an empty page steps it back by one.
    */
   private int pageIndex;
   /**
    * Total pages reported by the server, 0 until a page arrives; paint shows the forward arrow
    * while pageIndex is below it.
    */
   private int pageCount;
   /**
    * Rows per screen, -1 until the first paint of the mode computes it from the screen height, or
    * fixes it at 5 in mode 7.
    */
   private int pageSize = -1;
   /**
    * -1 until a reply places the view; every list mode except 5 skips drawing rows while it is
    * negative.
    */
   private int scrollTop = -1;
   /**
    * All kept rows, possibly from several pages; entries can be null after a kick or after a page
    * of unknown kind.
    */
   private GuildEntry[] rows = null;
   /**
    * Chooses what onDescriptionResult does with its text: true opens an edit input, false caches
    * the text on the selected row.
    */
   private boolean editingDescription = false;
   private NumberInputDialog amountDialog = null;
   /**
    * Cleared by setMode; when it is set in mode 3, confirming a member opens a message input
    * instead of the member menu, and paint changes the first soft-key label.
    */
   public boolean choosing = false;
   /**
    * Exactly three rows, matching the indexes 0 to 2 used by paint and onDonationKey.
    */
   private String[] donationRows = new String[]{"1. Tài trợ đã đóng góp cho giá trị của vàng", "2. Đóng góp với giá trị của các tặng được", "3 Thời gian và. Không gian đóng góp cho giá trị của tiền tệ để mua"};
   /**
    * Set when a guild description is opened from mode 2; while it is set, onListKey accepts only
    * -7, which closes the box instead of leaving.
    */
   private boolean showingDescription = false;
   /**
    * Page number that the current rows array starts at; '*' at the top of the kept rows requests
    * firstPage - 1.
    */
   private int firstPage = 0;
   /**
    * Set when '*' requests an earlier page, so onListPage puts the view on that page's last screen
    * rather than on its first row.
    */
   private boolean steppingBack = false;
   /**
    * Read from rank pages; paint draws rows whose role ends with it in the highlight colour.
    */
   private String targetName = null;
   /**
    * Index order matters: member pages map their role byte 0 to 2 onto this array, and the role
    * handlers write these exact strings back, which onRoleCommand compares with equals.
    */
   private final String[] factionRoles = new String[]{"Bangzhong", "Chính thực tế", "Phó chính thực tế"};

   /**
    * Clears paging and selection before anything else, so the next page reply starts a fresh rows
    * array in onListPage and pageSize is recomputed on the next frame.
    */
   public final void setMode(byte mode) {
      this.rows = null;
      this.pageCount = 0;
      this.pageIndex = 0;
      this.selected = 0;
      this.scrollTop = -1;
      this.pageSize = -1;
      this.mode = mode;
      this.choosing = false;
      switch(this.mode) {
      case 1:
         this.title = "Gang đóng góp";
         // A new dialog is made each time mode 1 is entered; onDonationKey and paint use it
         // directly.
         this.amountDialog = new NumberInputDialog();
         break;
      case 2:
         this.title = "Danh sách guid";
         // Modes 2 and 6 share list type 1, so both receive the same guild pages and differ only
         // in their menus and in onListChoice.
         requestList(1, 1);
         break;
      case 3:
         this.title = "Thành viên guild";
         requestList(1, 2);
         break;
      case 4:
         this.title = "Quản lý băng đảng";
         requestList(1, 3);
         break;
      case 5:
         // No request is sent here; mode 5 rows come only through onCandidatesLoaded, and mode 7
         // rows only through onCityListLoaded.
         this.title = "Bầu cử";
         break;
      case 6:
         this.title = "Bản đồ guild";
         requestList(1, 1);
         break;
      case 7:
         this.title = "Danh sách thành phố";
         break;
      case 8:
         this.title = "Điểm clan";
         // Ranks are requested here only when this screen is already showing. Otherwise the rank
         // response arrives first and onListPage opens this mode itself.
         if (75 == GameControl.getInstance().getState()) {
            requestList(1, 4);
         }
         break;
      default:
         break;
      }

      // State 75 is set last, so the getState test in case 8 sees the state from before this call.
      GameControl.getInstance().setState((byte)75);
   }

   /**
    * Sends a request for one page and sets waiting until the response handler clears it. List types 1
    * and 4 each have their own packet, while 2 and 3 share one. Only the low 8 bits of page are
    * sent.
    */
   private static void requestList(int page, int listType) {
      Packet request;
      if (listType == 1) {
         request = PacketFactory.create(10461);
      } else if (listType == 4) {
         request = PacketFactory.create(11031);
      } else {
         request = PacketFactory.create(10469);
      }

      request.writeByte((byte)page);
      GameControl.getInstance().client.send(request);
      // Setting waiting makes onKey and onPointerPressed ignore input and makes paint show the
      // waiting overlay until a reply handler clears it.
      GameControl.waiting = true;
   }

   /**
    * Routes a key by mode and drops it while waiting. Codes -7 leave, -6 and -5 confirm, -1 and -2
    * move the selection up and down. '#' (KEY_POUND) and '*' (KEY_STAR) page the lists.
    */
   public final void onKey(int key) {
      if (!GameControl.waiting) {
         switch(this.mode) {
         case 1:
            this.onDonationKey(key);
            return;
         case 2:
         case 6:
            this.onListKey(key, 1);
            return;
         case 3:
            this.onListKey(key, 2);
            return;
         case 4:
            this.onListKey(key, 3);
            return;
         case 5:
            // Without rows only -7 is handled, because every other key in this case reads
            // rows.length.
            if (this.rows == null && key != -7) {
               return;
            }

            Packet request;
            switch(key) {
            case -7:
               this.reset();
               return;
            case -6:
            case -5:
               // The guard skips an empty array. The vote goes out as 10470 with the candidate's
               // id; onVoteResult writes a count from its packet into the selected row's detail.
               if (this.selected < this.rows.length) {
                  request = PacketFactory.create(10470);
                  request.writeLong(this.rows[this.selected].id);
                  GameControl.getInstance().client.send(request);
                  GameControl.waiting = true;
                  return;
               }
               break;
            case -2:
               // Modes 5 and 7 move over the whole rows array with no screen paging, bounded only
               // by its two ends.
               if (this.selected < this.rows.length - 1) {
                  ++this.selected;
               }
               break;
            case -1:
               if (this.selected > 0) {
                  --this.selected;
               }
            }

            return;
         case 7:
            if (this.rows == null && key != -7) {
               return;
            }

            switch(key) {
            case -7:
               this.reset();
               return;
            case -6:
            case -5:
               if (this.selected < this.rows.length) {
                  System.out.println("");
                  request = PacketFactory.create(10117);
                  // City ids come from onCityListLoaded, which reads them as single bytes, so
                  // this cast sends the same value back.
                  request.writeByte((byte)this.rows[this.selected].id);
                  GameControl.getInstance().client.send(request);
                  GameControl.waiting = true;
                  return;
               }
               break;
            case -2:
               if (this.selected < this.rows.length - 1) {
                  ++this.selected;
               }
               break;
            case -1:
               if (this.selected > 0) {
                  --this.selected;
               }
            }

            return;
         case 8:
            this.onListKey(key, 4);
            return;
         }

      }
   }

   /**
    * Draws the frame for the current mode. The list modes compute pageSize and record touch
    * rectangles on the frame where touchRects is null.
    */
   public final void paint(Graphics g) {
      int width = GameControl.screenWidth();
      g.setColor(5995907);
      g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());
      Painter.drawTitle(this.title, 0, 0, g);
      // Mode 7 skips the shared frame because its case draws two frames of its own, a list box and
      // a description box.
      if (this.mode != 7) {
         int top = 0 + ImageCache.titleBlank.getHeight();
         Painter.drawFrame(0, top, width, GameControl.screenHeight() - top - (ImageCache.menuWord.getHeight() + 6), ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
      }

      switch(this.mode) {
      case 1: {
         // Mode 1 reserves two lines for the wrapped contribution text and draws the three
         // donation rows below it.
         int top = ImageCache.titleBlank.getHeight() + Layout.lineHeight;
         int screenWidth = GameControl.screenWidth();
         g.setColor(5959);
         Painter.drawWrappedText(GameControl.getInstance().guildStanding.contributionText, 25, top, GameControl.screenWidth() - 35, Layout.lineHeight << 1, g);
         int rowY = top + (Layout.lineHeight << 1);
         GameControl game = GameControl.getInstance();
         boolean recordHits = false;
         // Touch rows are captured only while touchRects is null, so later frames reuse the first
         // frame's rectangles until a handler sets it back to null.
         if (game.touchRects == null && GameControl.touchScreen) {
            game.touchRects = new int[3][4];
            recordHits = true;
         }

         g.setColor(5959);

         for(int row = 0; row < 3; ++row) {
            if (row == this.selected) {
               Painter.drawHighlight(21, rowY, screenWidth - 30, Layout.lineHeight - 2, g);
               Painter.drawCursor(6, rowY + 3, g);
               // The colour is set again after the highlight, so the selected row's text is drawn
               // in the same colour as the others.
               g.setColor(5959);
            }

            if (recordHits) {
               game.touchRects[row][0] = 21;
               game.touchRects[row][1] = rowY;
               game.touchRects[row][2] = screenWidth - 30;
               game.touchRects[row][3] = Layout.lineHeight - 2;
            }

            g.drawString(this.donationRows[row], 25, rowY, Graphics.TOP | Graphics.LEFT);
            rowY += Layout.lineHeight;
         }

         Painter.drawSoftKeys("Xác định", "Quay trở lại", g);
         // The dialog is drawn after the rows so that it lies on top of them.
         if (this.amountDialog.isVisible()) {
            this.amountDialog.render(g);
         }
         break;
      }
      case 2:
      case 6:
      case 8: {
         int top = ImageCache.titleBlank.getHeight();
         int screenWidth = GameControl.screenWidth();
         int listHeight = GameControl.screenHeight() - top - (ImageCache.menuWord.getHeight() + 6);
         if (this.pageSize == -1) {
            // This is the number of rows that fit below the header. Example: listHeight 200 and
            // lineHeight 20 give 190 / 19 - 1 = 9. It is computed on the first frame only, and
            // setMode sets it back to -1.
            this.pageSize = (listHeight - 10) / (Layout.lineHeight - 1) - 1;
         }

         // The header sits 5 pixels below the title, and the first row is drawn one lineHeight
         // under the header.
         top += 5;
         g.setColor(5959);
         int column;
         // Mode 8 puts the rank first and offsets the name column by the width of a sample string;
         // modes 2 and 6 start the second column at half the screen width.
         if (this.mode == 8) {
            g.drawString("Đánh giá", 25, top, Graphics.TOP | Graphics.LEFT);
            column = 25 + Layout.font.stringWidth("Tên nói");
            g.drawString("Tên", column, top, Graphics.TOP | Graphics.LEFT);
            g.drawString("Tích phân", GameControl.screenWidth() - 15, top, Graphics.TOP | Graphics.RIGHT);
         } else {
            g.drawString("Tên", 25, top, Graphics.TOP | Graphics.LEFT);
            column = GameControl.screenWidth() >> 1;
            g.drawString("Chính thực tế", column, top, Graphics.TOP | Graphics.LEFT);
            g.drawString("Số người", GameControl.screenWidth() - 15, top, Graphics.TOP | Graphics.RIGHT);
         }

         // Rows are drawn only after a reply has placed scrollTop; before that, only the header
         // and a back key appear.
         if (this.rows != null && this.scrollTop >= 0) {
            GameControl game = GameControl.getInstance();
            boolean recordHits = false;
            if (game.touchRects == null && GameControl.touchScreen) {
               // The array holds pageSize rectangles, and index - scrollTop stays below pageSize
               // because the loop ends at scrollTop + pageSize.
               game.touchRects = new int[this.pageSize][4];
               recordHits = true;
            }

            int rowY = top + Layout.lineHeight;

            // The loop also stops at the first null entry, so no row after it is drawn on this
            // screen.
            for(int index = this.scrollTop; index < this.rows.length && index < this.scrollTop + this.pageSize && this.rows[index] != null; ++index) {
               if (index == this.selected) {
                  Painter.drawHighlight(21, rowY, screenWidth - 30, Layout.lineHeight - 2, g);
                  Painter.drawCursor(6, rowY + 3, g);
               }

               if (recordHits) {
                  game.touchRects[index - this.scrollTop][0] = 21;
                  game.touchRects[index - this.scrollTop][1] = rowY;
                  game.touchRects[index - this.scrollTop][2] = screenWidth - 30;
                  game.touchRects[index - this.scrollTop][3] = Layout.lineHeight - 2;
               }

               // The first row of the first page is highlighted when guildStanding.inGuild is set.
               // Otherwise, rows whose role is a suffix of targetName are highlighted.
               if (game.guildStanding.inGuild && this.scrollTop == 0 && index == 0 && this.pageIndex == 1) {
                  g.setColor(Layout.colors[2]);
               } else if (this.targetName != null && this.targetName.endsWith(this.rows[index].role)) {
                  g.setColor(Layout.colors[2]);
               } else {
                  g.setColor(6099336);
               }

               // Both name forms get the left half of the screen minus margins; on a 240-pixel
               // screen that is 120 - 5 - 25 = 90 pixels.
               if (index == this.selected) {
                  Painter.drawScrollingText(this.rows[index].name, 25, rowY, (GameControl.screenWidth() >> 1) - 5 - 25, g);
               } else {
                  Painter.drawClippedText(this.rows[index].name, 25, rowY, (GameControl.screenWidth() >> 1) - 5 - 25, g);
               }

               // The role is clipped to the space between its column and the right-aligned count,
               // measured with the width of the count's header text.
               Painter.drawClippedText(this.rows[index].role, column, rowY, GameControl.screenWidth() - 20 - Layout.font.stringWidth("Số người") - column, g);
               g.drawString(this.rows[index].detail, GameControl.screenWidth() - 20, rowY, Graphics.TOP | Graphics.RIGHT);
               rowY += Layout.lineHeight;
            }

            // The description box covers the lower third above the soft keys, and while it is open
            // it replaces the paging arrows and the menu key.
            if (this.showingDescription) {
               int boxHeight = GameControl.screenHeight() / 3;
               int boxY = GameControl.screenHeight() - boxHeight - (ImageCache.menuWord.getHeight() + 6);
               Painter.drawFrame(0, boxY, screenWidth, boxHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
               if (this.rows[this.selected].description != null) {
                  g.setColor(1326079);
                  Painter.drawWrappedText(this.rows[this.selected].description, 10, boxY + 5, screenWidth - 20, boxHeight - 10, g);
               }

               Painter.drawSoftKeys(null, "Quay trở lại", g);
            } else {
               ImageCache.buttonIcons.getHeight();
               // The arrows reflect both kept rows and server pages. With scrollTop 0 on page 1
               // the back arrow is hidden, and the forward arrow shows while more kept rows follow
               // or pageIndex is below pageCount.
               if (this.scrollTop > 0 || this.pageIndex > 1) {
                  Painter.drawBottomButton(GameControl.screenWidth() >> 1, 9, Graphics.TOP | Graphics.RIGHT, g);
               }

               if (this.scrollTop + this.pageSize < this.rows.length || this.pageIndex < this.pageCount) {
                  Painter.drawBottomButton(GameControl.screenWidth() >> 1, 10, Graphics.TOP | Graphics.LEFT, g);
               }

               // Mode 8 offers no menu key, which matches onListKey opening no menu for list type
               // 4.
               if (this.mode == 8) {
                  Painter.drawSoftKeys(null, "Quay trở lại", g);
               } else {
                  Painter.drawSoftKeys("Menu", "Quay trở lại", g);
               }
            }
         } else {
            Painter.drawSoftKeys(null, "Quay trở lại", g);
         }
         break;
      }
      case 3:
      case 4: {
         int top = ImageCache.titleBlank.getHeight();
         int screenWidth = GameControl.screenWidth();
         int listHeight = GameControl.screenHeight() - top - (ImageCache.menuWord.getHeight() + 6);
         if (this.pageSize == -1) {
            this.pageSize = (listHeight - 10) / (Layout.lineHeight - 1) - 1;
         }

         top += 5;
         g.setColor(5959);
         g.drawString("Tên", 25, top, Graphics.TOP | Graphics.LEFT);
         g.drawString("Identity", GameControl.screenWidth() - 15, top, Graphics.TOP | Graphics.RIGHT);
         if (this.rows != null && this.scrollTop >= 0) {
            GameControl game = GameControl.getInstance();
            boolean recordHits = false;
            if (game.touchRects == null && GameControl.touchScreen) {
               game.touchRects = new int[this.pageSize][4];
               recordHits = true;
            }

            int rowY = top + Layout.lineHeight;

            // Null entries, which a successful kick leaves behind, are skipped without advancing
            // rowY, so the next member takes their place on screen.
            for(int index = this.scrollTop; index < this.rows.length && index < this.scrollTop + this.pageSize; ++index) {
               if (this.rows[index] != null) {
                  if (index == this.selected) {
                     Painter.drawHighlight(21, rowY, screenWidth - 30, Layout.lineHeight - 2, g);
                     Painter.drawCursor(6, rowY + 3, g);
                  }

                  if (recordHits) {
                     game.touchRects[index - this.scrollTop][0] = 21;
                     game.touchRects[index - this.scrollTop][1] = rowY;
                     game.touchRects[index - this.scrollTop][2] = screenWidth - 30;
                     game.touchRects[index - this.scrollTop][3] = Layout.lineHeight - 2;
                  }

                  int color;
                  // The player's own row, whose id equals player.timer, gets colors[2]; other rows
                  // are coloured by their online flag.
                  if (this.rows[index].id == game.player.timer) {
                     color = Layout.colors[2];
                  } else {
                     color = this.rows[index].online ? 6099336 : Layout.colors[6];
                  }

                  g.setColor(color);
                  g.drawString(this.rows[index].name, 25, rowY, Graphics.TOP | Graphics.LEFT);
                  g.drawString(this.rows[index].role, GameControl.screenWidth() - 20, rowY, Graphics.TOP | Graphics.RIGHT);
                  rowY += Layout.lineHeight;
               }
            }

            ImageCache.buttonIcons.getHeight();
            if (this.scrollTop > 0 || this.pageIndex > 1) {
               Painter.drawBottomButton(GameControl.screenWidth() >> 1, 9, Graphics.TOP | Graphics.RIGHT, g);
            }

            if (this.scrollTop + this.pageSize < this.rows.length || this.pageIndex < this.pageCount) {
               Painter.drawBottomButton(GameControl.screenWidth() >> 1, 10, Graphics.TOP | Graphics.LEFT, g);
            }

            // choosing changes only the first soft-key label here; onListKey decides what
            // confirming does.
            if (this.choosing) {
               Painter.drawSoftKeys("Chọn", "Quay trở lại", g);
            } else {
               Painter.drawSoftKeys("Menu", "Quay trở lại", g);
            }
         } else {
            Painter.drawSoftKeys(null, "Quay trở lại", g);
         }
         break;
      }
      case 5: {
         int top = ImageCache.titleBlank.getHeight();
         int listHeight = GameControl.screenHeight() - top - (ImageCache.menuWord.getHeight() + 6);
         if (this.pageSize == -1) {
            this.pageSize = (listHeight - 10) / (Layout.lineHeight - 1) - 1;
         }

         // The three right-hand columns each take the sample string's width plus 5 and are laid
         // out leftwards from 4 pixels inside the right edge. Example: width 240 and a 30-pixel
         // sample put votes at 201, level at 166 and job at 131.
         int columnWidth = Layout.font.stringWidth("Bí mật") + 5;
         int votesX = GameControl.screenWidth() - 4 - columnWidth;
         int levelX = votesX - columnWidth;
         int jobX = levelX - columnWidth;
         top += 5;
         g.setColor(5959);
         g.drawString("Biệt danh", 8, top, Graphics.TOP | Graphics.LEFT);
         g.drawString("Chuyên nghiệp", jobX, top, Graphics.TOP | Graphics.LEFT);
         g.drawString("Lớp", levelX, top, Graphics.TOP | Graphics.LEFT);
         g.drawString("Phiếu", votesX, top, Graphics.TOP | Graphics.LEFT);
         if (this.rows != null) {
            GameControl game = GameControl.getInstance();
            boolean recordHits = false;
            if (game.touchRects == null && GameControl.touchScreen) {
               game.touchRects = new int[this.pageSize][4];
               recordHits = true;
            }

            int rowY = top + Layout.lineHeight;
            g.setColor(6099336);

            // Mode 5 always draws from row 0 and shows at most pageSize rows; scrollTop is not
            // used.
            for(int row = 0; row < this.rows.length && row < this.pageSize; ++row) {
               if (row == this.selected) {
                  Painter.drawHighlight(6, rowY, GameControl.screenWidth() - 12, Layout.lineHeight - 2, g);
                  g.setColor(6099336);
               }

               if (recordHits) {
                  game.touchRects[row][0] = 6;
                  game.touchRects[row][1] = rowY;
                  game.touchRects[row][2] = GameControl.screenWidth() - 12;
                  game.touchRects[row][3] = Layout.lineHeight - 2;
               }

               g.drawString(this.rows[row].name, 8, rowY, Graphics.TOP | Graphics.LEFT);
               g.drawString(this.rows[row].role, jobX, rowY, Graphics.TOP | Graphics.LEFT);
               g.drawString(this.rows[row].extra, levelX, rowY, Graphics.TOP | Graphics.LEFT);
               g.drawString(this.rows[row].detail, votesX, rowY, Graphics.TOP | Graphics.LEFT);
               rowY += Layout.lineHeight;
            }
         }

         Painter.drawSoftKeys("Bình chọn", "Quay trở lại", g);
         break;
      }
      case 7: {
         int top = ImageCache.titleBlank.getHeight();
         int screenWidth = GameControl.screenWidth();
         // The list box is a fixed six lines tall, and the selected city's description fills the
         // space below it down to the soft keys.
         int listHeight = Layout.lineHeight * 6;
         Painter.drawFrame(0, top, screenWidth, listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
         int boxY = top + listHeight;
         int boxHeight = GameControl.screenHeight() - boxY - (ImageCache.menuWord.getHeight() + 6);
         Painter.drawFrame(0, boxY, screenWidth, boxHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
         if (this.rows != null && this.rows[this.selected].description != null) {
            g.setColor(1326079);
            Painter.drawWrappedText(this.rows[this.selected].description, 10, boxY + 5, screenWidth - 20, boxHeight - 10, g);
         }

         // A fixed pageSize of 5 fits the rows under the header inside the six-line box.
         if (this.pageSize == -1) {
            this.pageSize = 5;
         }

         int headerY = ImageCache.titleBlank.getHeight() + 5;
         g.setColor(5959);
         g.drawString("Tên", 25, headerY, Graphics.TOP | Graphics.LEFT);
         g.drawString("Controller", GameControl.screenWidth() >> 1, headerY, Graphics.TOP | Graphics.LEFT);
         if (this.rows != null && this.scrollTop >= 0) {
            GameControl game = GameControl.getInstance();
            boolean recordHits = false;
            if (game.touchRects == null && GameControl.touchScreen) {
               game.touchRects = new int[this.pageSize][4];
               recordHits = true;
            }

            // Mode 7 rows are spaced lineHeight - 2 apart, which is tighter than in the other
            // lists.
            int rowY = headerY + (Layout.lineHeight - 2);

            for(int index = this.scrollTop; index < this.rows.length && index < this.scrollTop + this.pageSize && this.rows[index] != null; ++index) {
               if (index == this.selected) {
                  Painter.drawHighlight(21, rowY, screenWidth - 30, Layout.lineHeight - 2, g);
                  Painter.drawCursor(6, rowY + 3, g);
               }

               if (recordHits) {
                  game.touchRects[index - this.scrollTop][0] = 21;
                  game.touchRects[index - this.scrollTop][1] = rowY;
                  game.touchRects[index - this.scrollTop][2] = screenWidth - 30;
                  game.touchRects[index - this.scrollTop][3] = Layout.lineHeight - 2;
               }

               g.setColor(6099336);
               g.drawString(this.rows[index].name, 25, rowY, Graphics.TOP | Graphics.LEFT);
               g.drawString(this.rows[index].role, GameControl.screenWidth() >> 1, rowY, Graphics.TOP | Graphics.LEFT);
               rowY += Layout.lineHeight - 2;
            }

            Painter.drawSoftKeys("Áp dụng", "Quay trở lại", g);
         } else {
            Painter.drawSoftKeys(null, "Quay trở lại", g);
         }
         break;
      }
      default:
         break;
      }

      // The waiting overlay is drawn last, so it covers every mode while a request is outstanding.
      if (GameControl.waiting) {
         Painter.drawWaiting(null, g);
      }

   }

   /**
    * Sends the amount entered for a donation row as 10478: kind byte 1 for row 0 or 2 for row 2,
    * then the amount as a long. Row 1 opens the inventory screen instead, so any other selection
    * sends nothing.
    */
   public final void sendAmount(String text) {
      Packet request = PacketFactory.create(10478);
      int amount = 0;

      try {
         // Text that is not a number leaves amount at 0, and the packet is still sent with that
         // value.
         amount = Integer.parseInt(text);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      if (this.selected == 0) {
         request.writeByte((byte)1);
         request.writeLong(amount);
      } else if (this.selected == 2) {
         request.writeByte((byte)2);
         request.writeLong(amount);
      } else {
         System.out.println("-------干嘛?-------");
         return;
      }

      GameControl.getInstance().client.send(request);
   }

   /**
    * While the amount dialog is visible, every key goes to it, so selected, which sendAmount later
    * reads, cannot change until the dialog is hidden.
    */
   private void onDonationKey(int key) {
      if (this.amountDialog.isVisible()) {
         this.amountDialog.handleKey(key);
      } else {
         switch(key) {
         case -7:
            this.reset();
            return;
         case -6:
         case -5:
            // Rows 0 and 2 open the same dialog with different prompts; row 1 instead opens an
            // inventory screen in state 34.
            if (this.selected == 0) {
               this.amountDialog.show("Đồng xu vàng tặng số tiền:", (byte)5, true);
               return;
            }

            if (this.selected == 1) {
               GameControl.getInstance().inventoryScreen = new InventoryScreen((byte)1);
               GameControl.getInstance().setState((byte)34);
               return;
            }

            this.amountDialog.show("Số tiền quyên góp thời gian và không gian:", (byte)5, true);
            return;
         case -2:
            // There are three rows, so the index stays within 0 to 2.
            if (this.selected < 2) {
               ++this.selected;
            }
            break;
         case -1:
            if (this.selected > 0) {
               --this.selected;
            }
            break;
         // '1' to '3' (KEY_NUM1 to KEY_NUM3) pick row 0 to 2 and then act as fire on that row.
         case Canvas.KEY_NUM1:
         case Canvas.KEY_NUM2:
         case Canvas.KEY_NUM3:
            // Example: KEY_NUM2 is 50 and KEY_NUM1 is 49, so '2' selects row 1, and the recursive
            // call with -5 then runs the fire branch for that row.
            this.selected = key - Canvas.KEY_NUM1;
            this.onDonationKey(-5);
         }

      }
   }

   /**
    * Handles a choice from the menu that onListKey opens for list type 1: three options in mode 2
    * and two in mode 6, with option indexes in menu order.
    */
   public final void onListChoice(int option) {
      GameControl game = GameControl.getInstance();
      if (this.mode == 2) {
         switch(option) {
         case 0:
            // Both row options need a non-empty list; a failed search leaves rows as a zero-length
            // array.
            if (this.rows != null && this.rows.length >= 1) {
               // The box opens at once, and a request is sent only when the row has no cached
               // description yet.
               this.showingDescription = true;
               if (this.rows[this.selected].description == null) {
                  Packet request;
                  (request = PacketFactory.create(10462)).writeLong(this.rows[this.selected].id);
                  game.client.send(request);
                  // Cleared so that onDescriptionResult caches the reply on the row rather than
                  // opening it for editing.
                  this.editingDescription = false;
                  GameControl.waiting = true;
               }
            }
            break;
         case 1:
            // Sends 10463 with the selected guild's id and waits for the reply.
            if (this.rows != null && this.rows.length >= 1) {
               Packet request;
               (request = PacketFactory.create(10463)).writeLong(this.rows[this.selected].id);
               game.client.send(request);
               GameControl.waiting = true;
            }
            break;
         case 2:
            // Opens the text input with type 11 and no preset lines; mode 6 offers the same option
            // as its second item.
            game.client.inputScreen.open("Tìm guild", (byte)11, null);
         }

      } else {
         switch(option) {
         case 0:
            if (this.rows != null && this.rows.length >= 1) {
               // Mode 6 confirms the chosen row with 10481, switches state and then leaves through
               // reset.
               game.setState((byte)1);
               Packet request = PacketFactory.create(10481);
               // The chosen id is kept as targetId before it is sent.
               game.targetId = this.rows[this.selected].id;
               request.writeLong(game.targetId);
               game.client.send(request);
               this.reset();
            }
            break;
         case 1:
            game.client.inputScreen.open("Tìm guild", (byte)11, null);
         }

      }
   }

   /**
    * Looks for an exact name among the kept rows first, and a match scrolls the screen to it
    * without a request. Otherwise rows is cleared and 10480 is sent with the name; onSearchResult
    * later sets rows to one row or to an empty array.
    */
   public final void searchGuild(String name) {
      // A null or empty name does nothing.
      if (name != null && name.length() >= 1) {
         if (this.rows != null) {
            for(int i = 0; i < this.rows.length; ++i) {
               if (this.rows[i] != null && this.rows[i].name.equals(name)) {
                  // Example: a match at index 12 sets scrollTop and selected to 12, so the screen
                  // starts at that guild.
                  this.scrollTop = i;
                  this.selected = i;
                  return;
               }
            }
         }

         this.rows = null;
         Packet request;
         (request = PacketFactory.create(10480)).writeString(name);
         GameControl.getInstance().client.send(request);
         GameControl.waiting = true;
      }
   }

   /**
    * command is the index into the seven-item member menu from onListKey, and each case reads
    * rows[selected].
    */
   public final void onMemberCommand(int command) {
      GameControl game = GameControl.getInstance();
      // Commands 1 to 4 target another member, so they are refused on the player's own row.
      if (command > 0 && command < 5 && this.rows[this.selected].id == game.player.timer) {
         game.dialog.show(null, "Không thể thực hiện thao tác này một mình.", (byte)19);
      } else {
         Packet request;
         String[] lines;
         switch(command) {
         case 0:
            // Viewing needs the member online. On success the screen switches to state 48 and
            // guildScreen is dropped while the reply is awaited.
            if (!this.rows[this.selected].online) {
               game.dialog.show(null, "Xin lỗi, chỉ có thể xem các cầu thủ thông tin trực tuyến.", (byte)19);
               return;
            }

            (request = PacketFactory.create(10443)).writeLong(this.rows[this.selected].id);
            game.client.send(request);
            game.setState((byte)48);
            game.guildScreen = null;
            GameControl.waiting = true;
            break;
         // The input screen gets three preset lines: the number 2, the member's id and the
         // member's name.
         case 1:
            (lines = new String[3])[0] = Integer.toString(2);
            lines[1] = String.valueOf(this.rows[this.selected].id);
            lines[2] = this.rows[this.selected].name;
            game.client.inputScreen.open("Hình thức trò chuyện", (byte)8, lines);
            break;
         // Sends 10426 with the member id; waiting is not set.
         case 2:
            (request = PacketFactory.create(10426)).writeLong(this.rows[this.selected].id);
            game.client.send(request);
            break;
         // Sends 10417 with a byte 1 and then the member's name, not the id.
         case 3:
            (request = PacketFactory.create(10417)).writeByte((byte)1);
            request.writeString(this.rows[this.selected].name);
            game.client.send(request);
            break;
         // Mail fields in order are the recipient name, a subject built around the player's name,
         // and the member id; the mail screen then takes over as state 51.
         case 4:
            (lines = new String[3])[0] = this.rows[this.selected].name;
            lines[1] = new StringBuffer("Nhận bạn bè [").append(game.player.name).append("] Thư").toString();
            lines[2] = Long.toString(this.rows[this.selected].id);
            game.getMailScreen().open(lines);
            game.setState((byte)51);
            game.guildScreen = null;
            break;
         case 5:
            if (this.rows[this.selected].online) {
               // Moving to a member needs that member to be online.
               game.moveToPlayer(this.rows[this.selected].id);
            } else {
               game.dialog.show(null, "Xin lỗi, chỉ có thể làm được điều này trên mạng chơi.", (byte)19);
            }
            break;
         case 6:
            // Only a confirmation dialog of type 38 is shown here; nothing is sent.
            game.dialog.show(null, "Bạn có chắc bạn muốn thoát khỏi băng đảng?", (byte)38);
         }

      }
   }

   /**
    * Asks to leave the guild (10468) once dialog 38 is confirmed, with the selected row's id;
    * waiting is not set here.
    */
   public final void leaveGuild() {
      Packet request;
      (request = PacketFactory.create(10468)).writeLong(this.rows[this.selected].id);
      GameControl.getInstance().client.send(request);
   }

   /**
    * command is the index into the six-item management menu from onListKey.
    */
   public final void onRoleCommand(int command) {
      GameControl game = GameControl.getInstance();
      // Commands 3 and 5 do not target a row, so they skip the self check; the null test covers
      // rows removed by a kick.
      if (command != 3 && command != 5 && this.rows[this.selected] != null && this.rows[this.selected].id == game.player.timer) {
         game.dialog.show(null, "Không thể thực hiện thao tác này một mình.", (byte)19);
      } else {
         Packet request;
         switch(command) {
         case 0:
            // Appointing is refused when the row's role already equals factionRoles[2], and
            // command 1 below requires exactly that role.
            if (this.rows[this.selected] == null) {
               game.dialog.show(null, "Chọn đối tượng!", (byte)11);
            } else if (this.rows[this.selected].role.equals(this.factionRoles[2])) {
               game.dialog.show(null, "ta已经是副帮主了啊...", (byte)19);
            } else {
               (request = PacketFactory.create(10465)).writeLong(this.rows[this.selected].id);
               game.client.send(request);
               GameControl.waiting = true;
            }
            break;
         case 1:
            if (this.rows[this.selected] == null) {
               game.dialog.show(null, "Chọn đối tượng!", (byte)11);
            } else if (!this.rows[this.selected].role.equals(this.factionRoles[2])) {
               game.dialog.show(null, "ta不是副帮主啊...", (byte)19);
            } else {
               (request = PacketFactory.create(10466)).writeLong(this.rows[this.selected].id);
               game.client.send(request);
               GameControl.waiting = true;
            }
            break;
         // Sends 10467 with the member id for any row that is not null.
         case 2:
            if (this.rows[this.selected] == null) {
               game.dialog.show(null, "Chọn đối tượng!", (byte)11);
            } else {
               (request = PacketFactory.create(10467)).writeLong(this.rows[this.selected].id);
               game.client.send(request);
               GameControl.waiting = true;
            }
            break;
         case 3:
            GameControl.getInstance().client.inputScreen.open("Bulk mail", (byte)10, null);
            break;
         // Sends 10472 with the member id for any row that is not null.
         case 4:
            if (this.rows[this.selected] == null) {
               game.dialog.show(null, "Chọn đối tượng!", (byte)11);
            } else {
               (request = PacketFactory.create(10472)).writeLong(this.rows[this.selected].id);
               game.client.send(request);
               GameControl.waiting = true;
            }
            break;
         // Uses the same packet as viewing a guild description, but with id 0; editingDescription
         // true makes onDescriptionResult open an edit input holding the received text.
         case 5:
            (request = PacketFactory.create(10462)).writeLong(0L);
            game.client.send(request);
            this.editingDescription = true;
            GameControl.waiting = true;
         }

      }
   }

   /**
    * Codes 0 to 2 only show a dialog. Code 3 swaps roles locally: the selected row becomes
    * factionRoles[1] and the player's own row becomes factionRoles[0].
    */
   public final void onRoleResult(Packet packet) {
      GameControl game = GameControl.getInstance();
      switch(packet.readByte()) {
      case 0:
         game.dialog.show("Không hẹn", "Bạn không có bất kỳ băng nhóm, sai ...", (byte)11);
         break;
      case 1:
         game.dialog.show("Không hẹn", "Bạn không có quyền truy cập không phải là chính thực tế.", (byte)11);
         break;
      case 2:
         game.dialog.show("Không hẹn", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.", (byte)11);
         break;
      case 3:
         game.dialog.show(null, "成功任命ta为本帮正帮主!", (byte)19);
         this.rows[this.selected].role = this.factionRoles[1];

         // Stops at the first row whose id matches player.timer; if no such row is kept, only the
         // selected row changes.
         for(int i = 0; i < this.rows.length; ++i) {
            if (this.rows[i] != null && this.rows[i].id == game.player.timer) {
               this.rows[i].role = this.factionRoles[0];
               break;
            }
         }
      }

      // waiting is cleared for every code, including codes that have no case.
      GameControl.waiting = false;
   }

   public final void onKickResult(Packet packet) {
      GameControl.waiting = false;
      GameControl game = GameControl.getInstance();
      switch(packet.readByte()) {
      case 0:
         game.dialog.show("Hoạt động không thành công", "Bạn không có quyền truy cập không phải là chính thực tế.", (byte)11);
         break;
      case 1:
         game.dialog.show("Hoạt động không thành công", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.", (byte)11);
         break;
      case 2:
         game.dialog.show(null, "成功把ta踢出了本帮!", (byte)19);
         // The row is set to null rather than removed, so the indexes of other rows and selected
         // stay the same; paint skips null rows and the role commands refuse them.
         this.rows[this.selected] = null;
      }

   }

   /**
    * Code 5 marks the selected row as factionRoles[2]; codes 0 to 4 only show a dialog, and
    * waiting is cleared either way.
    */
   public final void onDemoteResult(Packet packet) {
      GameControl game = GameControl.getInstance();
      switch(packet.readByte()) {
      case 0:
         game.dialog.show("Không hẹn", "Bạn không có quyền truy cập không phải là chính thực tế.", (byte)11);
         break;
      case 1:
         game.dialog.show("Không hẹn", "Cần mỗi trực tuyến khác để hoàn thành điều này, xin vui lòng thử lại sau.", (byte)11);
         break;
      case 2:
         game.dialog.show("Không hẹn", "Thực tế có hai Phó chủ yếu của ...", (byte)11);
         break;
      case 3:
         game.dialog.show("Không hẹn", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.", (byte)11);
         break;
      case 4:
         game.dialog.show("Không hẹn", "ta已经是副帮主了啊...", (byte)11);
         break;
      case 5:
         game.dialog.show(null, "Bổ nhiệm Phó chính thành công thực tế để giúp người dân theo định hướng này!", (byte)19);
         this.rows[this.selected].role = this.factionRoles[2];
      }

      GameControl.waiting = false;
   }

   /**
    * Code 3 sets the selected row to factionRoles[0]; codes 0 to 2 only show a dialog, and waiting
    * is cleared either way.
    */
   public final void onPromoteResult(Packet packet) {
      GameControl game = GameControl.getInstance();
      switch(packet.readByte()) {
      case 0:
         game.dialog.show("Hoạt động không thành công", "Bạn không có quyền truy cập không phải là chính thực tế.", (byte)11);
         break;
      case 1:
         game.dialog.show("Hoạt động không thành công", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.", (byte)11);
         break;
      case 2:
         game.dialog.show("Hoạt động không thành công", "ta不是副帮主啊...", (byte)11);
         break;
      case 3:
         game.dialog.show(null, "成功解除了ta的副帮主职务!", (byte)19);
         this.rows[this.selected].role = this.factionRoles[0];
      }

      GameControl.waiting = false;
   }

   /**
    * The text is read in both branches, so the packet is consumed the same way whichever mode is
    * active.
    */
   public final void onDescriptionResult(Packet packet) {
      GameControl game = GameControl.getInstance();
      if (this.editingDescription) {
         game.client.inputScreen.open("修改描述", (byte)10, new String[]{packet.readString()});
      } else {
         this.rows[this.selected].description = packet.readString();
         // A null or empty description is replaced by a fixed message, so the row counts as loaded
         // and onListChoice does not request it again.
         if (this.rows[this.selected].description == null || this.rows[this.selected].description.length() < 1) {
            this.rows[this.selected].description = "Các băng đảng hiện không cung cấp bất kỳ mô tả";
         }
      }

      GameControl.waiting = false;
   }

   /**
    * Handles list types 1 to 4 for modes 2 and 6, 3, 4 and 8: it scrolls by whole screens within
    * the kept rows and requests pages at their ends.
    */
   private void onListKey(int key, int listType) {
      // Without rows only -7 is handled, because the other keys read rows.length.
      if (this.rows != null || key == -7) {
         if (!this.showingDescription || key == -7) {
            switch(key) {
            case -7:
               // The first -7 closes an open description box, and a second press leaves the
               // screen.
               if (this.showingDescription) {
                  this.showingDescription = false;
               } else {
                  this.reset();
               }
               break;
            case -6:
            case -5:
               if (listType == 1) {
                  ChoiceMenu menu = GameControl.getInstance().choiceMenu;
                  String[] items;
                  if (this.mode == 2) {
                     // The menu item counts match the cases of onListChoice (3 or 2 options),
                     // onMemberCommand (7) and onRoleCommand (6).
                     items = new String[]{"(1) Xem", "(2) bằng cách thêm", "(3) tìm kiếm"};
                  } else {
                     items = new String[]{"(1) để nhập", "(2) Tìm kiếm"};
                  }
                  menu.open(items, (byte)36, false, true);
               } else if (listType == 2) {
                  if (this.choosing) {
                     // An empty list leaves nobody to address, so confirming does nothing.
                     if (this.rows.length < 1) {
                        return;
                     }

                     // Preset lines for the message input are the member's name, the id as text,
                     // and a subject built from the player's name; the screen then closes through
                     // reset.
                     String[] lines;
                     (lines = new String[3])[0] = this.rows[this.selected].name;
                     lines[1] = (new StringBuffer(String.valueOf(this.rows[this.selected].id))).toString();
                     lines[2] = new StringBuffer("Nhận bạn bè [").append(GameControl.getInstance().player.name).append("] Thư").toString();
                     GameControl.getInstance().client.inputScreen.open("Thông báo nội dung", (byte)6, lines);
                     this.reset();
                  } else {
                     ChoiceMenu menu = GameControl.getInstance().choiceMenu;
                     String[] items = new String[]{"(1) Xem", "(2) chat", "(3) đội lên", "(4) Bạn bè", "(5) e-mail", "(6) Thuận Nghĩa", "(7) trở lại để giúp đỡ"};
                     menu.open(items, (byte)38, false, true);
                  }
               } else if (listType == 3) {
                  ChoiceMenu menu = GameControl.getInstance().choiceMenu;
                  String[] items = new String[]{"(1) Bổ nhiệm Phó chính thực tế", "(2) Phó chính thực tế để nâng", "(3) đuổi ra khỏi băng nhóm", "(4) Bulk Mail", "(5) Bổ nhiệm thực tế chính", "(6) sửa đổi bản mô tả"};
                  menu.open(items, (byte)39, false, true);
               } else if (listType != 4) {
                  System.out.println("------factionList_Key ty == ?-------");
               }
               break;
            case -2:
               // Down stays within the current screen and the list end. Moving to another screen
               // is done only with '#' and '*'.
               if (this.selected < this.scrollTop + this.pageSize - 1 && this.selected < this.rows.length - 1) {
                  ++this.selected;
               }
               break;
            case -1:
               if (this.selected > this.scrollTop) {
                  --this.selected;
               }
               break;
            case Canvas.KEY_POUND:
               // '#' first moves a whole screen forward within the kept rows. Example: with 20
               // rows and pageSize 9, scrollTop goes 0, 9, 18; from 18, 27 is past the end, so the
               // next server page is requested if pageIndex is below pageCount.
               if (this.scrollTop + this.pageSize < this.rows.length) {
                  this.scrollTop += this.pageSize;
                  this.selected = this.scrollTop = Math.min(this.rows.length - 1, this.scrollTop);
               } else if (this.pageIndex < this.pageCount) {
                  // steppingBack false makes onListPage put the view on the first new row when the
                  // page arrives.
                  requestList(this.pageIndex + 1, listType);
                  this.steppingBack = false;
               }
               break;
            case Canvas.KEY_STAR:
               if (this.scrollTop > 0) {
                  // Math.max handles a scrollTop that is not a multiple of pageSize. Example:
                  // after a search set scrollTop to 4, '*' gives -5, which is clamped to 0.
                  this.scrollTop -= this.pageSize;
                  this.selected = this.scrollTop = Math.max(0, this.scrollTop);
               } else if (this.firstPage > 1) {
                  // rows is cleared before firstPage - 1 is requested, so that page replaces the
                  // list and steppingBack moves the view to its last screen.
                  this.rows = null;
                  requestList(this.firstPage - 1, listType);
                  this.steppingBack = true;
               }
            }

         }
      }
   }

   /**
    * Code 4 reads the new count as a signed short into the selected row's detail, which is the
    * vote column in mode 5; codes 2, 3 and any other code show failure dialogs, and waiting is
    * cleared in every case.
    */
   public final void onVoteResult(Packet packet) {
      GameControl game = GameControl.getInstance();
      switch(packet.readByte()) {
      case 2:
         game.dialog.show("投票失败", "Bạn đã bỏ phiếu.", (byte)11);
         break;
      case 3:
         game.dialog.show("投票失败", "Ứng cử viên này không tồn tại, có thể đã được giúp đỡ trở lại.", (byte)19);
         break;
      case 4:
         game.dialog.show(null, "Bình chọn thành công!", (byte)19);
         this.rows[this.selected].detail = (new StringBuffer(String.valueOf(packet.readShort()))).toString();
         break;
      default:
         game.dialog.show(null, "Bình chọn không thành công!", (byte)11);
      }

      GameControl.waiting = false;
   }

   /**
    * Leaves to screen 30 and clears paging and selection. rows is kept until the next setMode.
    */
   private void reset() {
      GameControl.getInstance().setState((byte)30);
      // Drops GameControl's reference to this screen; scrollTop and pageSize are not reset here.
      GameControl.getInstance().guildScreen = null;
      this.pageCount = 0;
      this.pageIndex = 0;
      this.selected = 0;
   }

   /**
    * Parses one page of a list: kind 1 for guilds, kind 2 for members, kind 3 for ranks, which are
    * preceded by targetName. Page and row counts are unsigned bytes, so each ranges from 0 to 255.
    */
   public final void onListPage(Packet packet, int kind) {
      // When a rank page arrives while the screen is not showing, setMode(8) clears the list and
      // skips its own request, because it sets state 75 only after its check; this page then fills
      // the fresh list.
      if (kind == 3) {
         this.targetName = packet.readString();
         if (75 != GameControl.getInstance().getState()) {
            this.setMode((byte)8);
         }
      }

      // A page count of 0 shows a message and clears waiting, and leaves rows, pageIndex and the
      // view as they were.
      this.pageCount = packet.readByte() & 0xff;
      if (this.pageCount < 1) {
         GameControl.getInstance().dialog.show(null, "Không có thông tin có thể được hiển thị!", (byte)11);
         GameControl.waiting = false;
      } else {
         this.pageIndex = packet.readByte() & 0xff;
         int count = packet.readByte() & 0xff;
         if (count >= 1) {
            int index = 0;
            // New rows are appended while the kept list holds 50 or fewer entries. Past that, the
            // page replaces the list and firstPage records the page it starts from, which '*'
            // later uses to step back. Example: 45 kept rows plus 20 make 65, so the next page
            // replaces them.
            if (this.rows != null && this.rows.length <= 50) {
               index = this.rows.length;
               // Example: 9 kept rows and a 9-row page give an 18-entry array, with the old rows
               // at 0 to 8 and the new ones written from index 9.
               GuildEntry[] merged = new GuildEntry[this.rows.length + count];

               for(int i = 0; i < this.rows.length; ++i) {
                  merged[i] = this.rows[i];
               }

               this.rows = null;
               this.rows = merged;
            } else {
               this.rows = new GuildEntry[count];
               this.firstPage = this.pageIndex;
            }

            // Each row is read in its kind's layout. Kind 1 has an int id, a name, role text and a
            // signed short count; kind 2 has an int id, a name, a role byte and an online flag;
            // kind 3 has no id, an unsigned short rank as name, role text and an unsigned short
            // score.
            for(int i = 0; i < count; ++i) {
               if (kind == 1) {
                  this.rows[index] = new GuildEntry();
                  this.rows[index].id = packet.readInt();
                  this.rows[index].name = packet.readString();
                  this.rows[index].role = packet.readString();
                  this.rows[index].detail = (new StringBuffer(String.valueOf(packet.readShort()))).toString();
               } else if (kind == 2) {
                  this.rows[index] = new GuildEntry();
                  this.rows[index].id = packet.readInt();
                  this.rows[index].name = packet.readString();
                  // The role byte indexes factionRoles, so only 0 to 2 map to a role.
                  this.rows[index].role = this.factionRoles[packet.readByte()];
                  this.rows[index].online = packet.readBoolean();
               } else if (kind == 3) {
                  this.rows[index] = new GuildEntry();
                  this.rows[index].name = (new StringBuffer(String.valueOf(packet.readShort() & 0xffff))).toString();
                  this.rows[index].role = packet.readString();
                  this.rows[index].detail = (new StringBuffer(String.valueOf(packet.readShort() & 0xffff))).toString();
               } else {
                  // An unknown kind leaves this slot null, which ends the drawing loops of modes
                  // 2, 6 and 8 at that row.
                  System.out.println((new StringBuffer("-----err:")).append(index).toString());
               }

               ++index;
            }

            // When '*' reloads an earlier page, the list was cleared first, so this page alone
            // fills rows. The view then lands on the last block that starts at a multiple of
            // pageSize. Example: 20 rows and pageSize 9 give 19 - 1 = 18, the third screen; 18
            // rows give 17 - 8 = 9.
            if (this.steppingBack && this.scrollTop != -1) {
               this.selected = this.scrollTop = (count - 1) - (count - 1) % this.pageSize;
            } else {
               // Otherwise the view starts at the first new row: 9 kept rows plus 9 new give
               // scrollTop 9, while a replaced list gives 0.
               this.selected = this.scrollTop = this.rows.length - count;
            }
         } else {
            // A page with no rows moves pageIndex back by one and shows an end-of-data message;
            // the kept rows and the view stay unchanged.
            if (this.pageIndex > 0) {
               --this.pageIndex;
            }

            GameControl.getInstance().dialog.show(null, "Dữ liệu đã đạt tới lúc kết thúc của nó!", (byte)11);
         }

         GameControl.waiting = false;
      }
   }

   /**
    * Loads the city list for mode 7 as a single page: pageCount and pageIndex become 1, the view
    * goes to the top, and each row has a byte id, a name, controller text and a description.
    */
   public final void onCityListLoaded(Packet packet) {
      this.pageCount = 1;
      this.pageIndex = 1;
      int count = packet.readByte() & 0xff;
      if (count >= 1) {
         this.rows = new GuildEntry[count];
         this.firstPage = this.pageIndex;

         for(int i = 0; i < count; ++i) {
            this.rows[i] = new GuildEntry();
            this.rows[i].id = packet.readByte();
            this.rows[i].name = packet.readString();
            this.rows[i].role = packet.readString();
            this.rows[i].description = packet.readString();
         }

         this.scrollTop = 0;
         this.selected = 0;
      } else {
         // With no cities, rows keeps whatever it held and only a message is shown.
         GameControl.getInstance().dialog.show(null, "Hiện nay không có chiến tranh có thể tham gia!", (byte)11);
      }

      GameControl.waiting = false;
      // touchRects is dropped so the next frame records touch rows for the new list.
      GameControl.getInstance().touchRects = null;
   }

   /**
    * A found guild replaces rows with one row in the kind 1 layout. A miss sets an empty array, so
    * keys still reach onListKey, but onListChoice finds no row to act on.
    */
   public final void onSearchResult(Packet packet) {
      if (packet.readBoolean()) {
         this.rows = new GuildEntry[1];
         this.rows[0] = new GuildEntry();
         this.rows[0].id = packet.readInt();
         this.rows[0].name = packet.readString();
         this.rows[0].role = packet.readString();
         this.rows[0].detail = (new StringBuffer(String.valueOf(packet.readShort()))).toString();
         this.scrollTop = 0;
         this.selected = 0;
      } else {
         this.rows = new GuildEntry[0];
         GameControl.getInstance().dialog.show(null, "Tìm kiếm không thành công: không thể tìm thấy phù hợp với băng đảng.", (byte)11);
      }

      GameControl.waiting = false;
      GameControl.getInstance().touchRects = null;
   }

   /**
    * Loads the candidate rows: the role byte indexes the game's jobNames, extra is a signed byte
    * and detail is a signed short.
    */
   public final void onCandidatesLoaded(Packet packet) {
      int count = packet.readByte() & 0xff;
      // With a count of 0, rows is left unchanged and a message is shown; scrollTop is not set
      // here, and mode 5 painting does not read it.
      if (count >= 1) {
         this.rows = new GuildEntry[count];

         for(int i = 0; i < count; ++i) {
            this.rows[i] = new GuildEntry();
            this.rows[i].id = packet.readInt();
            this.rows[i].name = packet.readString();
            this.rows[i].role = GameControl.getInstance().jobNames[packet.readByte()];
            this.rows[i].extra = (new StringBuffer(String.valueOf(packet.readByte()))).toString();
            this.rows[i].detail = (new StringBuffer(String.valueOf(packet.readShort()))).toString();
         }
      } else {
         GameControl.getInstance().dialog.show(null, "Danh sách ứng cử viên có sản phẩm nào, lại một chút sau đó nó!", (byte)11);
      }

      GameControl.waiting = false;
      GameControl.getInstance().touchRects = null;
   }

   public final void onPointerPressed(int px, int py) {
      // Input is ignored while a request is outstanding. waiting is cleared by the response handlers.
      if (!GameControl.waiting) {
         // The bottom strip holds the two paging buttons, split at the screen centre: the left one
         // sends '*' and the right one '#'. Example: width 240 on a large screen starts them at x
         // 79 and x 120, each 41 wide.
         int barTop = GameControl.screenHeight() - ImageCache.buttonIcons.getHeight() - 3;
         if (py > barTop) {
            int buttonWidth = GameControl.largeScreen ? 41 : 31;
            if (Painter.hitTest(px, py, (GameControl.screenWidth() >> 1) - buttonWidth, barTop, buttonWidth, ImageCache.buttonIcons.getHeight())) {
               this.onKey(Canvas.KEY_STAR);
            } else if (Painter.hitTest(px, py, GameControl.screenWidth() >> 1, barTop, buttonWidth, ImageCache.buttonIcons.getHeight())) {
               this.onKey(Canvas.KEY_POUND);
            }

         } else {
            GameControl game = GameControl.getInstance();

            // paint fills touchRects only when it is null, one entry per drawn row in order. The
            // list handlers set it back to null so the next frame records the new rows.
            for(int area = 0; game.touchRects != null && area < game.touchRects.length; ++area) {
               if (Painter.hitTest(px, py, game.touchRects[area][0], game.touchRects[area][1], game.touchRects[area][2], game.touchRects[area][3])) {
                  // Move the selection step by step to the touched row, or confirm if it is already selected.
                  int current = Math.max(0, this.selected - this.scrollTop);
                  // Example: scrollTop 9 and selected 11 give current 2; touching area 5 sends -2
                  // three times, and touching area 0 sends -1 twice.
                  if (area < current) {
                     for(int j = 0; j < current - area; ++j) {
                        GameControl.getInstance().keyPressed(-1);
                     }
                  } else if (area > current) {
                     for(int j = 0; j < area - current; ++j) {
                        GameControl.getInstance().keyPressed(-2);
                     }
                  } else {
                     GameControl.getInstance().keyPressed(-5);
                  }
                  // Only the first matching rectangle is acted on.
                  break;
               }
            }

         }
      }
   }
}
