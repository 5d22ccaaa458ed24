/*
 * Lists joinable teams sent by the server and sends a join request for the chosen one. loadTeams
 * fills the list from a packet. render draws column headers, a page of rows, a strip with the
 * selected team's location, a scroll bar and soft keys. handleKey moves the selection, joins or
 * leaves the screen. handlePointer turns a touch on a row into those same key presses. Row
 * rectangles live in the game's shared touchRects, which render allocates and fills only while it
 * is null on a touch screen. handleJoinResult reports the server's answer to a join request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class TeamListScreen {

   /**
    * Null until loadTeams reads at least one team.
    */
   private TeamInfo[] teams;
   private GameControl game = GameControl.getInstance();
   private final String[] headers = new String[]{
  	 "Thuyền trưởng", "Lớp", "Số người"
   };
   /**
    * Index into teams of the highlighted row.
    */
   private int selected = 0;
   /**
    * Position of the selected row within the visible page, so the first drawn row is selected
    * minus this value.
    */
   private int scrollOffset = 0;
   /**
    * Computed once, on the first render, and -1 until then.
    */
   private int visibleRows = -1;


   public final void render(Graphics graphics) {
      int x = 0;
      int y = 0;
      graphics.setColor(5995907);
      graphics.fillRect(x - 1, y - 1, GameControl.screenWidth() + 1, GameControl.screenHeight() + 1);
      graphics.setColor(592137);
      Painter.drawTitle("Team", x, y, graphics);
      y = ImageCache.titleBlank.getHeight();
      int width = GameControl.screenWidth();
      int listHeight = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
      if(this.visibleRows == -1) {
         // Example: a list height of 200 and a line height of 16 give 190 / 15 = 12, minus 2, for
         // 10 rows. The two lines held back are the header and the location strip below the rows.
         this.visibleRows = (listHeight - 10) / (Layout.lineHeight - 1) - 2;
      }

      Painter.drawFrame(0, y, width, listHeight, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), graphics);
      y += 5;
      graphics.drawString(this.headers[0], 22, y, Graphics.TOP | Graphics.LEFT);
      // The level and member columns start at 3/5 and 4/5 of the screen width.
      graphics.drawString(this.headers[1], GameControl.screenWidth() - (GameControl.screenWidth() << 1) / 5, y, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(this.headers[2], GameControl.screenWidth() - GameControl.screenWidth() / 5, y, Graphics.TOP | Graphics.LEFT);
      boolean recordRegions = false;
      // The rectangles are filled only during the render that allocates them. If another screen
      // left rectangles in the shared array, none are recorded here.
      if(this.game.touchRects == null && GameControl.touchScreen) {
         this.game.touchRects = new int[this.visibleRows][4];
         recordRegions = true;
      }

      y += Layout.lineHeight;
      int first;
      // Example: selected 12 with offset 9 shows rows 3 to 12 when ten rows fit.
      if((first = this.selected - this.scrollOffset) < 0) {
         first = 0;
      }

      for(int row = first; row < first + this.visibleRows && this.teams != null && row < this.teams.length; ++row) {
         if(row == this.selected) {
            Painter.drawHighlight(21, y, width - 30, Layout.lineHeight - 2, graphics);
            Painter.drawCursor(6, y + 3, graphics);
            graphics.setColor(6099336);
         }

         graphics.setColor(6099336);
         // The name is clipped three characters short of the level column so the two don't
         // overlap.
         Painter.drawClippedText(this.teams[row].captainName, 22, y, GameControl.screenWidth() * 3 / 5 - Layout.charWidth * 3, graphics);
         graphics.drawString(this.teams[row].level, GameControl.screenWidth() - (GameControl.screenWidth() << 1) / 5, y, Graphics.TOP | Graphics.LEFT);
         graphics.drawString(this.teams[row].memberCount, GameControl.screenWidth() - GameControl.screenWidth() / 5, y, Graphics.TOP | Graphics.LEFT);
         if(recordRegions) {
            this.game.touchRects[row][0] = 21;
            this.game.touchRects[row][1] = y;
            this.game.touchRects[row][2] = width - 30;
            this.game.touchRects[row][3] = Layout.lineHeight - 2;
         }

         y += Layout.lineHeight;
      }

      // The location strip needs a valid selection. The scroll bar appears only when there are
      // more teams than visible rows.
      if(this.teams != null && this.teams.length > this.selected) {
         // Places the strip just below the last visible row: one line for the header plus
         // visibleRows lines of rows.
         y = 5 + ImageCache.titleBlank.getHeight();
         y += Layout.lineHeight * (this.visibleRows + 1);
         graphics.setColor(255, 255, 0);
         graphics.fillRect(21, y, width - 30, Layout.lineHeight - 2);
         graphics.setColor(0);
         graphics.drawString("Bản đồ địa điểm:", 22, y, Graphics.TOP | Graphics.LEFT);
         graphics.setColor(255, 0, 0);
         graphics.drawString(this.teams[this.selected].location, 22 + Layout.charWidth * 5, y, Graphics.TOP | Graphics.LEFT);
         if(this.visibleRows < this.teams.length) {
            Painter.drawScrollBar(x + width - 8, ImageCache.titleBlank.getHeight() + 8, 7, listHeight - 16, this.selected, this.teams.length, graphics);
         }
      }

      Painter.drawSoftKeys("Tham gia", "Quay trở lại", graphics);
   }

   public final void handleKey(int key) {
      switch(key) {
      // Switches the game to state 30 and drops the game's reference to this screen.
      case -7:
         this.game.setState((byte)30);
         this.game.teamListScreen = null;
         return;
      case -6:
      case -5:
         Packet packet;
         if(this.teams != null && this.teams.length > this.selected && this.teams[this.selected] != null) {
            (packet = PacketFactory.create(10457)).writeLong(this.teams[this.selected].id);
            this.game.client.send(packet);
            return;
         } else {
            this.game.dialog.show(null, "Không có đội có thể được thêm", (byte)19);
            return;
         }
      case -2:
         if(this.teams != null && this.selected < this.teams.length - 1) {
            ++this.selected;
            // The offset grows until the cursor reaches the last visible slot, and after that the
            // page scrolls. With 10 rows, the eleventh press down gives selected 11 and offset 9,
            // so drawing starts at row 2.
            if(this.scrollOffset < this.visibleRows - 1) {
               ++this.scrollOffset;
            }
         }
         break;
      case -1:
         if(this.teams != null && this.selected > 0) {
            --this.selected;
            if(this.scrollOffset > 0) {
               --this.scrollOffset;
            }
         }
      }

   }

   public final void handlePointer(int x, int y) {
      // Touches are ignored while the game's waiting flag is set.
      if(GameControl.waiting) {
         return;
      }

      GameControl control = GameControl.getInstance();

      for(int region = 0; this.teams != null && control.touchRects != null && region < control.touchRects.length; ++region) {
         if(Painter.hitTest(x, y, control.touchRects[region][0], control.touchRects[region][1], control.touchRects[region][2], control.touchRects[region][3])) {
            // move the selection to the touched row, or confirm it if already there
            int offset = this.scrollOffset;
            if(region < offset) {
               // Example: offset 2 and touched slot 5 send three down presses, moving the
               // selection by three rows.
               for(int step = 0; step < offset - region; ++step) {
                  this.handleKey(-1);
               }
               return;
            }

            if(region > offset) {
               for(int step = 0; step < region - offset; ++step) {
                  this.handleKey(-2);
               }
               return;
            }

            this.handleKey(-5);
            return;
         }
      }

   }

   public final void loadTeams(Packet packet) {
      // The count is read as an unsigned byte, 0 to 255. The list is cleared first, so an empty
      // reply also removes the old teams.
      int count = packet.readByte() & 255;
      this.teams = null;
      if(count > 0) {
         this.teams = new TeamInfo[count];

         // Each entry is read as id, captain name, level byte, member count byte and location, and
         // that order must match the packet.
         for(int i = 0; i < this.teams.length; ++i) {
            this.teams[i] = new TeamInfo();
            this.teams[i].id = packet.readLong();
            this.teams[i].captainName = packet.readString();
            this.teams[i].level = (new StringBuffer(String.valueOf(packet.readByte()))).toString();
            this.teams[i].memberCount = (new StringBuffer(String.valueOf(packet.readByte()))).toString();
            this.teams[i].location = packet.readString();
         }
      } else {
         GameControl.getInstance().dialog.show("Mẹo", "Không có đội có thể tham gia.", (byte)11);
      }
   }

   public final void handleJoinResult(Packet packet) {
      // Result codes 0 to 3 each show a dialog. Any other code is only printed to the console.
      switch(packet.readByte()) {
      case 0:
         this.game.dialog.show(null, "Bạn có những ban", (byte)19);
         break;
      case 1:
         this.game.dialog.show(null, "Không chỉ có đội ngũ", (byte)19);
         break;
      case 2:
         this.game.dialog.show(null, "nhóm này là đầy đủ thành viên của", (byte)19);
         break;
      case 3:
         this.game.dialog.show(null, "Áp dụng cho tham gia thành công, xin vui lòng chờ phản ứng", (byte)19);
         break;
      default:
         System.out.println("Không biết loại kết quả");
      }

   }
}
