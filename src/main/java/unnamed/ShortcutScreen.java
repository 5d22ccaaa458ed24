/*
 * Runs the shortcut-key setup screen in two views. With editing off it shows two rows of eight
 * bindable keys plus a five-slot combo row, and a keyRow/keyCol cursor moves over them. With
 * editing on it shows two paged grids, skills in rows 0–1 and items in rows 2–3, and a
 * slotRow/slotCol cursor moves over them. open sends request 10412 and sets GameControl.waiting,
 * which blocks handleKey until loadData fills skills and items and clears it. Confirming in the
 * grids calls updateSlot, which writes the chosen entry into game.shortcutIds and
 * scene.shortcutItems (mode 0) or into game.autoBattle (mode 1). paint rebuilds game.touchRects
 * whenever it is null, and handlePointer maps taps on those rectangles back to cursor positions.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShortcutScreen {

  /**
   * False shows the key bar and true shows the skill and item grids; handleKey, paint,
   * handlePointer and updateSlot all branch on it.
   */
  private boolean editing;
  /**
   * keyRow runs 0..2: rows 0 and 1 have eight keys and row 2 is the five-slot combo row, so keyCol
   * must stay below 5 while keyRow is 2.
   */
  private int keyRow;      // 关联快捷栏的第i行
  private int keyCol;      // 关联快捷栏的第j列
  /**
   * slotRow runs 0..3: 0 and 1 are the two skill rows and 2 and 3 the two item rows of the current
   * pages; slotCol stays below slotsPerRow.
   */
  private int slotRow;     // 选定的办法栏/背包栏的第i行
  private int slotCol;     // 选定的办法栏/背包栏的第j列

  private Image frameImage = null;
  private Skill[] skills = null;          // 办法
  private ShortcutItem[] items = null;    // 背包列表
  /**
   * Each page holds two grid rows, slotsPerRow << 1 entries; loadData resets both pages to 0 and
   * sets the counts by rounding up.
   */
  private int itemPage = 0;         // 当前显示的背包页
  private int itemPageCount = 1;         // 背包总页数
  private int skillPage = 0;         // 当前显示的技能页
  private int skillPageCount = 1;         // 技能总页数
  /**
   * Set once in the constructor to 9 on large screens and 8 otherwise; it drives grid layout,
   * paging and touch-rectangle indexing.
   */
  private int slotsPerRow = 0;       // 每页的列数
  /**
   * 0 binds a shortcut key and returns to the key bar; 1 picks the auto-battle skill and leaves
   * for state 78 instead.
   */
  private byte mode = 0;

  public ShortcutScreen() {

    this.editing = false;

    // The combo row takes its left cap (28 or 36 wide) and its connector piece (7 or 9 wide, at
    // that same offset) from this image.
    this.frameImage = ImageCache.loadImage("/image/no04.png");
    this.slotsPerRow = GameControl.largeScreen ? 9 : 8;

  }

  /**
   * Switches to the grids in the given mode. The list request goes out only while items is null,
   * so after the first loadData the lists are reused. slotRow resets to the first skill row, while
   * slotCol and the pages are kept. Nulling touchRects makes the next paint rebuild them for the
   * grid layout.
   */
  public final void open(byte mode) {

    this.mode = mode;

    GameControl game = GameControl.getInstance();

    if (items == null) {
      Packet packet = PacketFactory.create(10412);
      game.client.send(packet);
      GameControl.waiting = true;
    }

    this.slotRow = 0;
    this.editing = true;

    game.touchRects = null;

  }

  /**
   * Codes -1..-4 move the cursor, -5 confirms, -6 and -7 are the two soft keys and KEY_POUND turns
   * the page; every key is dropped while a server reply is awaited.
   */
  public final void handleKey(int key) {

    if (GameControl.waiting) {
      return;
    }

    GameControl game = GameControl.getInstance();

    switch (key) {

      case -5:  // 确定 按键
      {

        // From the key bar, confirm opens the grids in mode 0 for the key under the cursor.
        if (!this.editing) {
          this.open((byte) 0);
        }

        else {
          // In mode 1 editing stays on, because updateSlot itself leaves for state 78 or shows a
          // dialog; touchRects is cleared in both modes so the next paint lays out rectangles for
          // whichever view is then shown.
          this.updateSlot();

          if (this.mode == 0) {
            this.editing = false;
          }
          game.touchRects = null;

        }

      } break;

      case -6:  // 确定 按键
      {

        // This soft key leaves for state 30 from the key bar, but inside the grids it recurses as
        // a confirm.
        if (!this.editing) {
          game.setState((byte) 30);
          game.clearTouchAreas();
        }

        else {
          this.handleKey(-5);
        }

      } break;

      case -7:  // 返回按键
      {

        if (!this.editing) {
          game.setState((byte) 30);
          game.clearTouchAreas();
        }

        else {
          // Backing out never changes a binding: mode 0 returns to the key bar and mode 1 goes to
          // state 78 with no skill chosen.
          if (this.mode == 0) {
            this.editing = false;
            game.touchRects = null;
          }
          else if (this.mode == 1) {
            game.setState((byte) 78);
          }
        }

      } break;

      case -3: {

        if (!this.editing) {

          // Row 2 wraps over 5 columns and the others over 8; adding count - 1 before the modulo
          // steps left without going negative, e.g. keyCol 0 on row 0 gives (0 + 7) % 8 = 7.
          if (this.keyRow == 2) {
            this.keyCol = (this.keyCol + 4) % 5;
          } else {
            this.keyCol = (this.keyCol + 7) % 8;
          }

        } else {
          // Same wrap-left over the grid width, e.g. slotCol 0 with 8 per row becomes 7.
          this.slotCol = (this.slotCol + this.slotsPerRow - 1) % this.slotsPerRow;
        }

      } break;

      case -4: {

        if (!this.editing) {

          if (this.keyRow == 2) {
            this.keyCol = (this.keyCol + 1) % 5;
          } else {
            this.keyCol = (this.keyCol + 1) % 8;
          }

        } else {
          this.slotCol = (this.slotCol + 1) % this.slotsPerRow;
        }

      } break;

      case -2: {

        if (!this.editing) {
          // Rows wrap 0, 1, 2, 0; entering row 2 resets keyCol because a column of 5..7 taken from
          // an eight-key row has no slot there.
          this.keyRow = (this.keyRow + 1) % 3;
          if (this.keyRow == 2) {
            this.keyCol = 0;
          }
        }

        else {
          // Moves down through both skill rows and both item rows, with row 3 wrapping to 0.
          this.slotRow = (this.slotRow + 1) % 4;
        }

      } break;

      case -1: {

        if (!this.editing) {
          // Adding 2 modulo 3 steps up with wrap, so row 0 goes to row 2.
          this.keyRow = (this.keyRow + 2) % 3;
          if (this.keyRow == 2) {
            this.keyCol = 0;
          }
        }

        else {
          // Adding 3 modulo 4 steps up, so row 0 wraps to item row 3.
          this.slotRow = (this.slotRow + 3) % 4;
        }

      } break;

      case Canvas.KEY_POUND: // 下一页
      {

        if (this.editing) {

          // The page turns for whichever list holds the cursor, wrapping to 0 after the last; with
          // a single page nothing changes, and the cursor keeps its row and column.
          if (this.slotRow < 2) {
            if (this.skillPageCount > 1) {
              this.skillPage = (this.skillPage + 1) % this.skillPageCount;
            }
          } else {
            if (this.itemPageCount > 1) {
              this.itemPage = (this.itemPage + 1) % this.itemPageCount;
            }
          }

        }

      } break;

    }

  }

  /**
   * Draws the title, an upper frame whose height depends on view and screen size, a lower frame
   * down to the soft-key bar, then the current view. Touch rectangles are filled only on the paint
   * that allocated game.touchRects, tracked by first.
   */
  public final void paint(Graphics g) {

    int x, y, width, height, slotGap, rowGap;

    boolean largeScreen = GameControl.largeScreen;
    boolean first = false;

    GameControl game = GameControl.getInstance();

    g.setColor(0x5B7D83);
    g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());

    width = GameControl.screenWidth();

    Painter.drawTitle("Các phím tắt", 0, 0, g);

    y = ImageCache.titleBlank.getHeight();

    // 绘制办法、背包界面
    height = Layout.lineHeight << 1;
    // The upper frame is 2 * lineHeight + 80 tall, plus 40 on large screens and 4 more for the
    // grids on small ones; the lower frame starts at its bottom.
    height = height + 80 + (largeScreen ? 40 : 0);
    if (this.editing && !largeScreen) {
      height += 4;
    }

    Painter.drawFrame(0, y, width, height, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);

    y = y + height;

    // The lower frame stops menuWord height + 6 above the bottom, leaving room for the soft keys
    // drawn at the end.
    height = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
    Painter.drawFrame(0, y, width, height, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);

    if (!this.editing) {

      if (game.touchRects == null && GameControl.touchScreen) {
        // 21 rectangles: 0..7 for row 0, 8..15 for row 1 and 16..20 for the combo row, so
        // handlePointer's i / 8 and i % 8 give keyRow and keyCol directly.
        game.touchRects = new int[21][4];
        first = true;
      }

      // 两行快捷栏之间的行距
      rowGap = Layout.lineHeight;
      rowGap += 20 + (largeScreen ? 13 : 0);
      x = largeScreen ? 30 : 12;

      // Spreads eight 20-pixel slots over the width minus both margins with seven gaps, e.g. a
      // 240-wide small screen gives (240 - 24 - 160) / 7 = 8; the 2-pixel left shift on small
      // screens comes after the gap is fixed.
      slotGap = (GameControl.screenWidth() - 2 * x - 8 * 20) / 7;
      if (!largeScreen) {
        x -= 2;
      }

      y = ImageCache.titleBlank.getHeight() + (largeScreen ? 13 : 6);

      g.setColor(0x143BFF);
      g.drawString("Chế độ 1", x, y, (Graphics.TOP | Graphics.LEFT));
      g.drawString("Model 2", x, y + rowGap, (Graphics.TOP | Graphics.LEFT));

      g.setColor(0xA83503);
      g.drawString("Báo chí '9 'chìa khóa để chuyển đổi chế độ 1 và 2 chế độ", GameControl.screenWidth() / 2, y + Layout.lineHeight + rowGap + (largeScreen ? 30 : 25), Graphics.TOP | Graphics.HCENTER);

      y += Layout.lineHeight;
      for (int i = 0; i < 8; i++) {

        Painter.drawSlotFrame(x, y, 20, 20, g);
        game.scene.drawCell(0, i, x + 2, y + 2, g);

        Painter.drawSlotFrame(x, y + rowGap, 20, 20, g);
        game.scene.drawCell(1, i, x + 2, y + rowGap + 2, g);

        if (first) {

          game.touchRects[i][0] = x;
          game.touchRects[i][1] = y;
          game.touchRects[i][2] = 20;
          game.touchRects[i][3] = 20;

          game.touchRects[i + 8][0] = x;
          game.touchRects[i + 8][1] = y + rowGap;
          game.touchRects[i + 8][2] = 20;
          game.touchRects[i + 8][3] = 20;

        }

        // Each slot gets a 5-pixel cell of smallDigits at offset 5 * (i + 1), so slot 0 uses the
        // cell at offset 5, drawn at the slot's lower right.
        Painter.drawRegion(x + 15, y + 13, ImageCache.smallDigits, 5 * (i + 1), 0, 5, ImageCache.smallDigits.getHeight(), g);
        Painter.drawRegion(x + 15, y + rowGap + 13, ImageCache.smallDigits, 5 * (i + 1), 0, 5, ImageCache.smallDigits.getHeight(), g);

        x = x + slotGap + 20;

      }

      if (this.keyRow != 2) {
        // After the loop x sits one step past the last slot, so stepping back (20 + slotGap) * (8
        // - keyCol) lands on the selected slot, e.g. keyCol 7 with gap 8 steps back 28; the frame
        // is one pixel larger on each side.
        Painter.drawSelectionFrame(x - (20 + slotGap) * (8 - this.keyCol) - 1, y + rowGap * this.keyRow - 1, 21, 21, g);
      }

      y = ImageCache.titleBlank.getHeight() + (Layout.lineHeight << 1) + 80 + (largeScreen ? 58 : 5);

      Painter.drawOutlinedString("' * ' 键 组合技", GameControl.screenWidth() / 2, y, 0xA83503, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP, g);

      y = y + Layout.lineHeight + (largeScreen ? 5 : 0);

      x = (largeScreen ? 20 : 8);

      slotGap = largeScreen ? 3 : 0;
      // The combo row starts with the left cap of frameImage, then alternates slots with connector
      // pieces from the same image.
      Painter.drawRegion(x, y + 4, this.frameImage, 0, 0, (largeScreen ? 36 : 28), this.frameImage.getHeight(), g);

      x += slotGap + (largeScreen ? 36 : 28);

      for (int i = 0; i < 5; i++) {

        System.out.println("fuck");

        Painter.drawSlotFrame(x, y, 20, 20, g);
        game.scene.drawCell(2, i, x + 2, y + 2, g);
        if (first) {
          game.touchRects[i + 16][0] = x;
          game.touchRects[i + 16][1] = y;
          game.touchRects[i + 16][2] = 20;
          game.touchRects[i + 16][3] = 20;
        }

        // x is not advanced after the fifth slot, so it ends on the last slot's left edge rather
        // than past it.
        if (i != 4) {

          Painter.drawRegion(x + 20 + slotGap, y + 4, this.frameImage, (largeScreen ? 36 : 28), 0, (largeScreen ? 9 : 7), this.frameImage.getHeight(), g);

          x = x + 20 + slotGap + (largeScreen ? 9 : 7) + slotGap;

        }
      }

      if (this.keyRow == 2) {
        // Steps back from the last slot by one slot, two gaps and one connector per column, so
        // keyCol 4 draws at x itself.
        Painter.drawSelectionFrame(x - (20 + 2 * slotGap + (largeScreen ? 9 : 7)) * (4 - this.keyCol) - 1, y - 1, 21, 21, g);
      }

      // The OK hint is hidden only when the cursor is on row 1 at column 1, 3, 4, 5 or 7.
      if (this.keyRow != 1 || (this.keyCol != 1 && this.keyCol != 7 && this.keyCol != 3 && this.keyCol != 4 && this.keyCol != 5)) {
        Painter.drawOutlinedString("Cài đặt (OK)", GameControl.screenWidth() / 2, GameControl.screenHeight() - Layout.lineHeight + 2, 0xA83503, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP, g);
      }

    }
    else {

      // 技能区与背包区之间的行距
      rowGap = 40 + Layout.lineHeight;
      rowGap += (largeScreen ? 6 : 3);
      x = (largeScreen ? 20 : 12);

      // Same spread as the key bar but over slotsPerRow slots, e.g. 8 slots, width 240 and margin
      // 12 give a gap of 8.
      slotGap = (GameControl.screenWidth() - 2 * x - this.slotsPerRow * 20) / (this.slotsPerRow - 1);
      if (!largeScreen) {
        x -= 2;
        rowGap -= 6;
      }

      y = ImageCache.titleBlank.getHeight() + (largeScreen ? 13 : 4);
      g.setColor(0x143BFF);
      g.drawString("Kỹ năng", x, y, (Graphics.TOP | Graphics.LEFT));
      drawPageBar(x + 5 + (Layout.charWidth << 1), y + 2, this.skillPage, this.skillPageCount, largeScreen, g);

      g.drawString("Túi đồ", x, y + rowGap, (Graphics.TOP | Graphics.LEFT));
      drawPageBar(x + 5 + (Layout.charWidth << 1), y + 2 + rowGap, this.itemPage, this.itemPageCount, largeScreen, g);

      y = y + Layout.lineHeight;
      if (!largeScreen) {
        y -= 4;
      }

      first = false;
      if (game.touchRects == null && GameControl.touchScreen) {
        // slotsPerRow * 4 rectangles in row-major order, two skill rows then two item rows, so
        // handlePointer's i / slotsPerRow is slotRow 0..3.
        game.touchRects = new int[this.slotsPerRow << 2][4];
        first = true;
      }

      for (int i = 0; i < this.slotsPerRow; i++) {

        // Entry index is column + row * slotsPerRow + page * 2 * slotsPerRow; e.g. 8 per row,
        // skill page 1, second row, column 3 gives 3 + 8 + 16 = 27.
        drawSkillSlot(x, y, i + this.skillPage * (this.slotsPerRow << 1), g);
        drawSkillSlot(x, y + (largeScreen ? 23 : 22), i + this.slotsPerRow + this.skillPage * (this.slotsPerRow << 1), g);
        drawItemSlot(x, y + rowGap, i + this.itemPage * (this.slotsPerRow << 1), g);
        drawItemSlot(x, y + rowGap + (largeScreen ? 23 : 22), i + this.slotsPerRow + this.itemPage * (this.slotsPerRow << 1), g);

        if (first) {

          game.touchRects[i][0] = x;
          game.touchRects[i][1] = y;
          game.touchRects[i][2] = 20;
          game.touchRects[i][3] = 20;

          game.touchRects[i + this.slotsPerRow][0] = x;
          game.touchRects[i + this.slotsPerRow][1] = y + (largeScreen ? 23 : 22);
          game.touchRects[i + this.slotsPerRow][2] = 20;
          game.touchRects[i + this.slotsPerRow][3] = 20;

          game.touchRects[i + (this.slotsPerRow << 1)][0] = x;
          game.touchRects[i + (this.slotsPerRow << 1)][1] = y + rowGap;
          game.touchRects[i + (this.slotsPerRow << 1)][2] = 20;
          game.touchRects[i + (this.slotsPerRow << 1)][3] = 20;

          game.touchRects[i + this.slotsPerRow * 3][0] = x;
          game.touchRects[i + this.slotsPerRow * 3][1] = y + rowGap + (largeScreen ? 23 : 22);
          game.touchRects[i + this.slotsPerRow * 3][2] = 20;
          game.touchRects[i + this.slotsPerRow * 3][3] = 20;

        }

        x = x + slotGap + 20;

      }

      // Item rows sit rowGap below the skill rows, plus one in-section row offset when slotRow is
      // 3.
      if (this.slotRow < 2) {
        Painter.drawSelectionFrame(x - (20 + slotGap) * (this.slotsPerRow - this.slotCol) - 1, y + (largeScreen ? 23 : 22) * this.slotRow - 1, 21, 21, g);
      } else {
        y = y + rowGap + (largeScreen ? 23 : 22) * (this.slotRow - 2);
        Painter.drawSelectionFrame(x - (20 + slotGap) * (this.slotsPerRow - this.slotCol) - 1, y - 1, 21, 21, g);
      }

      x = (largeScreen ? 20 : 12);
      y = ImageCache.titleBlank.getHeight() + (Layout.lineHeight << 1) + 80 + (largeScreen ? 45 : 10);

      height = GameControl.screenHeight() - y - (ImageCache.menuWord.getHeight() + 6);
      height = height - 5;

      String name = null;

      if (this.slotRow < 2) {

        // Uses the same index as updateSlot, so the name shown is the entry a confirm would bind.
        int skillIdx = this.slotCol + this.slotRow * this.slotsPerRow + this.skillPage * (this.slotsPerRow << 1);

        if (skills != null && skillIdx < skills.length) {
          name = skills[skillIdx].name;
        }

      }
      else {

        int itemIdx = this.slotCol + (this.slotRow - 2) * this.slotsPerRow + this.itemPage * (this.slotsPerRow << 1);

        if (items != null && itemIdx < items.length) {
          name = items[itemIdx].name;
        }

      }

      // A slot past the end of its list has no name, so the text area stays blank.
      if (name != null) {
        g.setColor(0x000000);
        Painter.drawWrappedText(name, x, y, GameControl.screenWidth() - (x << 1), height, g);
      }

      // handlePointer treats a tap in the bottom-centre band as a page turn while this view is
      // shown.
      Painter.drawBottomButton(GameControl.screenWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER, g);

    }

    Painter.drawSoftKeys("OK!", "Quay trở lại", g);

    // The waiting overlay is drawn last so it covers either view until loadData clears the flag.
    if (GameControl.waiting) {
      Painter.drawWaiting(null, g);
    }

  }

  /**
   * Draws page + 1, then the digits-strip cell at offset 80 (width 8) or 60 (width 6), then the
   * page count, each one cell apart; a count below 1, from an empty list, is shown as 1.
   */
  private static void drawPageBar(int x, int y, int page, int pageCount, boolean largeScreen, Graphics g) {

    if (!largeScreen) {
      y += 2;
    }

    if (pageCount < 1) {
      pageCount = 1;
    }

    Painter.drawNumber(page + 1, x, y, ImageCache.digits, (largeScreen ? 8 : 6), g, Graphics.TOP | Graphics.LEFT);
    Painter.drawRegion(x + (largeScreen ? 8 : 6), y, ImageCache.digits, (largeScreen ? 80 : 60), 0, (largeScreen ? 8 : 6), (largeScreen ? 12 : 9), g);
    Painter.drawNumber(pageCount, x + (largeScreen ? 16 : 12), y, ImageCache.digits, (largeScreen ? 8 : 6), g, Graphics.TOP | Graphics.LEFT);

  }

  /**
   * Draws the frame, then an icon only when index falls inside skills. Built-in ids -1..-7 become
   * col 0..6: cols 0..4 use arrow5 cells 0..4, col 5 uses cell 8, and col 6 uses cell 10 or 9
   * depending on profile option 1.
   */
  private void drawSkillSlot(int x, int y, int index, Graphics g) {

    Painter.drawSlotFrame(x, y, 20, 20, g);

    int col;
    Skill skill;

    if (this.skills != null && index < this.skills.length) {

      skill = this.skills[index];

      if (skill.id < 0) {

        col = -1 * skill.id - 1;

        if (col < 5)
          Painter.drawRegion(x + 2, y + 2, ImageCache.arrow5, col * 16, 0, 16, 16, g);
        else if (col == 5)
          Painter.drawRegion(x + 2, y + 2, ImageCache.arrow5, 8 * 16, 0, 16, 16, g);
        else if (col == 6) {
          if (GameControl.getInstance().client.profile.options[1]) {
            Painter.drawRegion(x + 2, y + 2, ImageCache.arrow5, 10 * 16, 0, 16, 16, g);
          }
          else {
            Painter.drawRegion(x + 2, y + 2, ImageCache.arrow5, 9 * 16, 0, 16, 16, g);
          }
        }
        else {
          System.out.println("?drawSkill?");
        }

      }
      else {
        col = skill.id - GameControl.getInstance().scene.jobSkillBase;

        // Offsets of 16 and above are drawn from skillIcons[3], wrapping every 16. Lower offsets
        // use the current job's strip.
        if (col >= 16) {
          Painter.drawRegion(x + 2, y + 2, ImageCache.skillIcons[3], 16 * (col % 16), 0, 16, 16, g);
        } else
          Painter.drawRegion(x + 2, y + 2, ImageCache.skillIcons[GameControl.getInstance().player.job], col * 16, 0, 16, 16, g);
      }

    }

  }

  /**
   * Empty slots past the end of items get only the frame.
   */
  private void drawItemSlot(int x, int y, int index, Graphics g) {

    Painter.drawSlotFrame(x, y, 20, 20, g);

    if (this.items != null && index < this.items.length) {
      g.drawImage(this.items[index].icon, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
    }

  }

  /**
   * Parses the reply to open's request in packet order: a skill count with that many indexes into
   * scene.skills, the item records, then an extra record list. Every field must be read in
   * sequence or later fields shift. Clearing waiting at the end lets handleKey act again.
   */
  public final void loadData(Packet packet) {

    byte count, extraCount;
    int idx;

    GameControl game = GameControl.getInstance();

    count = packet.readByte();
    // Seven slots follow the server skills for built-in actions; the page count rounds up, e.g. 10
    // skills + 7 = 17 entries at 16 per page gives 1 with a remainder, so 2 pages.
    this.skills = new Skill[7 + count];

    this.skillPage = 0;
    this.skillPageCount = this.skills.length / (this.slotsPerRow << 1);
    if (this.skills.length % (this.slotsPerRow << 1) > 0) {
      this.skillPageCount++;
    }

    String[] actionNames = new String[7];
    actionNames[idx = 0] = "Di chuyển nhân vật lên";
    actionNames[++idx] = "Di chuyển nhân vật xuống";
    actionNames[++idx] = "Di chuyển nhân vật trái";
    actionNames[++idx] = "DI chuyển nhân vật sang phải";
    actionNames[++idx] = "Nhân vật của các cuộc tấn công nói chung";
    actionNames[++idx] = "Diễn viên kết hợp của kỹ năng";
    actionNames[++idx] = "Shield chế độ chuyển đổi cầu thủ";

    // idx is reused to walk actionNames from its first entry.
    idx = 0;
    for (int i = 0; i < this.skills.length; i++) {

      if (i < count) {
        // Each byte read here is an index into game.scene.skills. The reads must stay in packet
        // order before the item list.
        skills[i] = game.scene.skills[packet.readByte()];
      }

      else {

        this.skills[i] = new Skill();
        // Built-in actions get ids -1..-7 in actionNames order. updateSlot and drawSkillSlot rely on
        // exactly these values.
        this.skills[i].id = (byte) (-(idx + 1));
        this.skills[i].name = actionNames[idx];

        idx++;

      }

    }

    this.items = new ShortcutItem[packet.readByte()];

    this.itemPage = 0;
    this.itemPageCount = this.items.length / (this.slotsPerRow << 1);
    if (this.items.length % (this.slotsPerRow << 1) > 0) {
      this.itemPageCount++;
    }

    // Each item record is an int id, an unsigned byte icon id, a short cooldown, a string name and
    // a byte type, and its icon is loaded from /image/item/<iconId>.png.
    for (int i = 0; i < this.items.length; i++) {

      this.items[i] = new ShortcutItem();

      this.items[i].id = packet.readInt();
      // The & 0xFF mask keeps icon ids 128..255 positive so the file name has no minus sign.
      this.items[i].iconId = packet.readByte() & 0xFF;
      // The cooldown arrives in hundreds of milliseconds, so a short of 25 becomes 2500.
      this.items[i].cooldown = packet.readShort() * 100;
      this.items[i].name = packet.readString();
      this.items[i].type = packet.readByte();

      this.items[i].icon = ImageCache.loadImage("/image/item/" + this.items[i].iconId + ".png");

    }

    // Extra records carry only a long uid and a name; they get id 1500, icon 99 and type 4 and are
    // appended after the regular items in a larger array.
    if ((extraCount = packet.readByte()) > 0) {

      ShortcutItem[] extraItems = new ShortcutItem[this.items.length + extraCount];

      idx = this.items.length;

      for (int i = 0; i < this.items.length; i++) {
        extraItems[i] = this.items[i];
      }

      this.items = extraItems;

      for (int i = 0; i < extraCount; i++) {

        this.items[idx + i] = new ShortcutItem();

        this.items[idx + i].uid = packet.readLong();
        this.items[idx + i].id = 1500;
        this.items[idx + i].iconId = 99;
        this.items[idx + i].name = packet.readString();
        this.items[idx + i].type = 4;
        this.items[idx + i].icon = ImageCache.loadImage("/image/item/" + this.items[idx + i].iconId + ".png");

      }

    }

    GameControl.waiting = false;

  }

  /**
   * Applies the grid entry under the cursor to the key chosen earlier at keyRow/keyCol (mode 0) or
   * to auto-battle (mode 1). Choosing a slot past the list end clears the key by writing 0 and
   * null in mode 0, or clears the auto-battle skill in mode 1.
   */
  private void updateSlot() {

    GameControl game = GameControl.getInstance();

    if (this.slotRow < 2) {

      int skillIdx = this.slotCol + this.slotRow * this.slotsPerRow + this.skillPage * (this.slotsPerRow << 1);

      if (this.mode == 0) {

        if (this.skills == null || skillIdx >= this.skills.length) {
          game.shortcutIds[this.keyRow][this.keyCol] = 0;
          game.scene.shortcutItems[this.keyRow][this.keyCol] = null;
        }

        else {

          // Negative ids are built-in actions and are stored unchanged; learned skills are stored
          // as -(id + 10), e.g. id 3 becomes -13, so a non-negative id never collides with -1..-7
          // or with the empty value 0.
          if (this.skills[skillIdx].id < 0) {

            // Rows 0 and 1 accept any built-in action; the combo row accepts only id -5, and any
            // other action gets a dialog with the key left unchanged.
            if (keyRow < 2) {
              game.shortcutIds[this.keyRow][this.keyCol] = this.skills[skillIdx].id;
            } else {
              if (this.skills[skillIdx].id == -5) {
                game.shortcutIds[this.keyRow][this.keyCol] = this.skills[skillIdx].id;
              } else {
                game.dialog.show(null, "Hành động này không thể được đặt combo!", (byte) 11);
              }
            }

          }

          else {
            // 普通技能以负数编码存入快捷键
            game.shortcutIds[this.keyRow][this.keyCol] = -(this.skills[skillIdx].id + 10);

          }

        }

      } else {

        if (skills == null || skillIdx >= this.skills.length) {
          game.autoBattle.setSkill(null);
          game.setState((byte) 78);
        } else if (this.skills[skillIdx].id < 0) {
          // Among actions only -5 is allowed, mapped to scene.skills[0]; each path that sets a
          // skill also switches to state 78, while a refusal keeps the grid open.
          if (this.skills[skillIdx].id == -5) {
            game.autoBattle.setSkill(game.scene.skills[0]);
            game.setState((byte) 78);
          } else {
            game.dialog.show(null, "Kỹ năng chiến đấu tự động hoặc tấn công thông thường chỉ lựa chọn!", (byte) 11);
          }
        } else {
          game.autoBattle.setSkill(skills[skillIdx]);
          game.setState((byte) 78);
        }

      }

    } else {
      // Items cannot be chosen for auto-battle, so mode 1 only shows a dialog here.
      if (this.mode == 1) {
        game.dialog.show(null, "Kỹ năng chiến đấu tự động hoặc tấn công thông thường chỉ lựa chọn!", (byte) 19);
      } else {
        int itemIdx = this.slotCol + (this.slotRow - 2) * this.slotsPerRow + this.itemPage * (this.slotsPerRow << 1);

        if (items == null || itemIdx >= items.length) {
          game.shortcutIds[this.keyRow][this.keyCol] = 0;
          game.scene.shortcutItems[this.keyRow][this.keyCol] = null;
        } else {

          // Entries with id 1500, the extras from loadData, may not go on the combo row, and only
          // one of the 16 main keys may hold id 1500; the current key is skipped so rebinding it
          // is allowed.
          if (this.items[itemIdx].id == 1500) {

            if (this.keyRow == 2) {
              game.dialog.show(null, "Mặt hàng này không thể được đặt combo!", (byte) 11);
            } else {

              boolean isSet = false; // 是否有相同的物品已经设定了快捷键

              // The inner break stops at the first match and isSet carries it out of the outer
              // loop, so only one dialog is shown.
              for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 8; j++) {
                  if (game.shortcutIds[i][j] == this.items[itemIdx].id && (keyRow != i || keyCol != j)) {
                    game.dialog.show(null, "cũng có thể thiết đặt số lượng gắn kết các phím tắt!", (byte) 11);
                    isSet = true;
                    break;
                  }
                }
                if (isSet)
                  break;
              }

              if (!isSet) {
                // setMountId is called with the uid before the key and item are stored.
                game.client.profile.setMountId(this.items[itemIdx].uid);
                game.shortcutIds[this.keyRow][this.keyCol] = this.items[itemIdx].id;
                game.scene.shortcutItems[this.keyRow][this.keyCol] = this.items[itemIdx];
              }

            }

          } else {

            // Other items may be bound to several keys; the item object is kept in
            // scene.shortcutItems next to its id.
            game.shortcutIds[this.keyRow][this.keyCol] = this.items[itemIdx].id;
            game.scene.shortcutItems[this.keyRow][this.keyCol] = this.items[itemIdx];

          }
        }
      }

    }

  }

  /**
   * A tap below screenHeight - lineHeight + 2 and within two character widths of the centre acts
   * as confirm on the key bar and as a page turn in the grids. Otherwise the first touch rectangle
   * hit moves the cursor there, or confirms if the cursor was already on it, so a second tap on
   * the same slot binds it.
   */
  public final void handlePointer(int x, int y) {

    if (y > GameControl.screenHeight() - Layout.lineHeight + 2 && x > (GameControl.screenWidth() / 2) - (Layout.charWidth << 1) && x < (GameControl.screenWidth() / 2) + (Layout.charWidth << 1)) {
      if (!this.editing) {
        GameControl.getInstance().keyPressed(-5);
      }
      else {
        GameControl.getInstance().keyPressed(Canvas.KEY_POUND);
      }
      return;
    }

    GameControl game = GameControl.getInstance();

    // When touchRects is null, on non-touch devices or before the next paint, the loop ends at
    // once and the tap does nothing.
    for (int i = 0; game.touchRects != null && i < game.touchRects.length; i++) {

      if (Painter.hitTest(x, y, game.touchRects[i][0], game.touchRects[i][1], game.touchRects[i][2], game.touchRects[i][3])) {

        int row;
        int col;

        if (!this.editing) {

          // Indexes 16..20 give row 2 and columns 0..4, matching the combo row's layout.
          row = i / 8;
          col = i % 8;

          if (row == this.keyRow && col == this.keyCol) {
            game.keyPressed(-5);
          } else {
            this.keyRow = row;
            this.keyCol = col;
          }

        }

        else {

          // The grid has slotsPerRow columns, so indexes split into slotRow 0..3 and slotCol the
          // same way paint laid them out.
          row = i / this.slotsPerRow;
          col = i % this.slotsPerRow;

          if (row == this.slotRow && col == this.slotCol) {
            game.keyPressed(-5);
          } else {
            this.slotRow = row;
            this.slotCol = col;
          }

        }

        break;

      }

    }

  }

}
