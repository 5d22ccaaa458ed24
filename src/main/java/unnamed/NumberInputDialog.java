/*
 * Shows a modal box for entering a number, then hands the confirmed value to a game screen. show
 * stores the title, mode and length rule, seeds the input and calls layout to size the box. render
 * draws the box, a caret, the soft-key labels and, on touch devices, a 0-9 pad, and it records
 * touch bounds on the first render after each layout. handlePointer turns a touch on those bounds
 * into a key code for handleKey. handleKey edits the text, or on confirm hides the box and sends
 * the value to the target picked by mode. handlePointer relies on a render having built the bounds
 * first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;

public final class NumberInputDialog {
   private GameControl game = GameControl.getInstance();
   private boolean visible = false;
   /**
    * Width of the touch area around the centre delete icon.
    */
   private static final int buttonWidth = GameControl.largeScreen?41:31;
   /**
    * Each row holds x, y, width and height. layout sets it to null so the next touch render
    * rebuilds it for the new box.
    */
   private int[][] buttonBounds;
   private Image padDigits;
   /**
    * May start with a leading space from show, so every reader trims it before parsing or drawing.
    */
   String input = "";
   private int dialogX;
   private int dialogY;
   private int dialogWidth;
   private int dialogHeight;
   private String title = null;
   /**
    * True allows up to 9 digits. False caps the value at 99.
    */
   private boolean longInput;
   /**
    * Picks where handleKey sends a confirmed value. It stays -1 until the first show.
    */
   private byte mode = -1;

   private void layout() {
      // The box is at least 110 pixels wide and otherwise 30 wider than the title. It is centered
      // horizontally with its top at a quarter of the screen height. The touch bounds follow the
      // new box on its next render.
      this.buttonBounds = null;
      this.dialogWidth = Math.max(Layout.font.stringWidth(this.title) + 30, 110);
      this.dialogHeight = 90;
      this.dialogX = (GameControl.screenWidth() - this.dialogWidth) / 2;
      this.dialogY = GameControl.screenHeight() / 4;
      if(GameControl.touchScreen) {
         // The digit strip is loaded only on touch screens, the only case where render draws the
         // pad.
         this.padDigits = ImageCache.loadImage("/image/damage2.png");
      }

   }

   public final boolean isVisible() {
      return this.visible;
   }

   /**
    * The input starts as a single space, which trims to empty. The caret is then drawn at the
    * start, and the up and down keys treat the value as 0.
    */
   public final void show(String title, byte mode, boolean longInput) {
      if(title != null) {
         this.title = title;
      } else {
         this.title = null;
      }

      this.mode = mode;
      this.longInput = longInput;
      this.input = " ";
      this.visible = true;
      this.layout();
   }

   /**
    * Seeds the input with the decimal text of the given number, so 25 becomes "25".
    */
   public final void show(String title, byte mode, boolean longInput, int input) {
      if(title != null) {
         this.title = title;
      } else {
         this.title = null;
      }

      this.mode = mode;
      this.longInput = longInput;
      this.input = (new StringBuffer(String.valueOf(input))).toString();
      this.visible = true;
      this.layout();
   }

   public final void render(Graphics graphics) {
      Painter.drawFrame(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, ImageCache.bannerImage, 0, 0, ImageCache.bannerImage.getWidth(), ImageCache.bannerImage.getHeight(), graphics);
      graphics.setColor(592137);
      // The title is centred on the screen width, and that matches the box centre because layout
      // centres the box horizontally.
      graphics.drawString(this.title, GameControl.screenWidth() / 2, this.dialogY + 20, Graphics.TOP | Graphics.HCENTER);
      Painter.drawHighlight(this.dialogX + 18, this.dialogY + 20 + Layout.lineHeight, this.dialogWidth - 35, Layout.lineHeight - 2, graphics);
      graphics.setColor(592137);
      // blinking caret
      if(GameControl.frameTick % 2 == 0) {
         // The caret is appended only on even frameTick values, so it shows on every other frame.
         graphics.drawString((new StringBuffer(String.valueOf(this.input.trim()))).append("|").toString(), this.dialogX + 20, this.dialogY + 20 + Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.drawString(this.input.trim(), this.dialogX + 20, this.dialogY + 20 + Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
      }

      boolean recordBounds = false;
      // Built on the first touch render after each show, with 13 rows. Row 0 is confirm, row 1 is
      // delete, row 2 is cancel, and rows 3-12 are digits 0-9.
      if(this.buttonBounds == null && GameControl.touchScreen) {
         this.buttonBounds = new int[13][4];
         recordBounds = true;
      }

      // The soft-key row sits 20 pixels above the box's lower edge, with confirm on the left, the
      // delete icon in the centre and cancel on the right.
      graphics.drawString("Xác định", this.dialogX + 8, this.dialogHeight + this.dialogY - 20, Graphics.TOP | Graphics.LEFT);
      Painter.drawIcon(this.dialogX + this.dialogWidth / 2, this.dialogHeight + this.dialogY - 20, 4, Graphics.TOP | Graphics.HCENTER, graphics);
      graphics.drawString("Huỷ", this.dialogX + this.dialogWidth - 8, this.dialogHeight + this.dialogY - 20, Graphics.TOP | Graphics.RIGHT);
      if(recordBounds) {
         this.buttonBounds[0][0] = this.dialogX + 8;
         this.buttonBounds[0][1] = this.dialogHeight + this.dialogY - 20;
         this.buttonBounds[0][2] = Layout.font.stringWidth("Xác định");
         this.buttonBounds[0][3] = Layout.lineHeight;
         // Centres the delete area on the icon. A box at x 50 and 110 wide, with buttonWidth 31,
         // gives 105 - 15 = 90.
         this.buttonBounds[1][0] = this.dialogX + this.dialogWidth / 2 - (buttonWidth >> 1);
         this.buttonBounds[1][1] = this.dialogHeight + this.dialogY - 20;
         this.buttonBounds[1][2] = buttonWidth;
         this.buttonBounds[1][3] = ImageCache.buttonIcons.getHeight();
         this.buttonBounds[2][0] = this.dialogX + this.dialogWidth - 8 - Layout.font.stringWidth("Huỷ");
         this.buttonBounds[2][1] = this.dialogHeight + this.dialogY - 20;
         this.buttonBounds[2][2] = Layout.font.stringWidth("Huỷ");
         this.buttonBounds[2][3] = Layout.lineHeight;
      }

      // on-screen digit pad for touch devices
      if(GameControl.touchScreen) {
         // Subtraction binds tighter than the shift, so this is (width - 150) / 2. A 240-pixel
         // screen gives 45. The 27-pixel pad sits 11 pixels above the menu word image.
         int padX = GameControl.screenWidth() - 150 >> 1;
         int padY = GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - 5 - 27;
         Painter.drawFrame(padX, padY, 150, 27, ImageCache.menuBlank, 0, 0, ImageCache.menuBlank.getWidth(), ImageCache.menuBlank.getHeight(), graphics);

         for(int digit = 0; digit < 10; ++digit) {
            // Each digit cell is 11 pixels wide with a 3-pixel gap, so digit d starts at padX +
            // 14d + 5 and is cut from x = 11d in the strip. Digit 9 starts at padX + 131 and ends
            // at 142, inside the 150-pixel frame.
            Painter.drawRegion(padX + digit * 3 + digit * 11 + 5, padY + 5, this.padDigits, digit * 11, 0, 11, 16, graphics);
            if(recordBounds) {
               this.buttonBounds[digit + 3][0] = padX + digit * 3 + digit * 11 + 5;
               this.buttonBounds[digit + 3][1] = padY + 5;
               this.buttonBounds[digit + 3][2] = 11;
               this.buttonBounds[digit + 3][3] = 16;
            }
         }
      }

   }

   /**
    * Tests the rows in index order and acts on the first hit only. Touches are mapped to the same
    * codes the keypad sends, so both paths share handleKey.
    */
   public final void handlePointer(int x, int y) {
      int index = 0;

      while(true) {
         if(index >= this.buttonBounds.length) {
            return;
         }

         if(Painter.hitTest(x, y, this.buttonBounds[index][0], this.buttonBounds[index][1], this.buttonBounds[index][2], this.buttonBounds[index][3])) {
            int key;
            switch(index) {
            case 0:
               key = -6;
               break;
            case 1:
               key = Canvas.KEY_POUND;
               break;
            case 2:
               key = -7;
               break;
            default:
               // With 13 rows, index 3 gives KEY_NUM9 - 9 = KEY_NUM0 and index 12 gives KEY_NUM9.
               // This depends on MIDP's digit key codes being consecutive.
               key = Canvas.KEY_NUM9 - (this.buttonBounds.length - index - 1);
            }

            this.handleKey(key);
            return;
         }

         ++index;
      }
   }

   /**
    * -8 and KEY_POUND delete, -7 cancels, -6 and -5 confirm, -1 and -2 step the value, and the
    * digit keys append.
    */
   public final void handleKey(int key) {
      switch(key) {
      case -8:
      case Canvas.KEY_POUND:
         int length;
         // Cuts the stored text at its trimmed length minus one. Once any digit has been typed,
         // the text has no leading space, so "123" becomes "12". A blank input is left as it is.
         if((length = this.input.trim().length()) > 0) {
            this.input = this.input.substring(0, length - 1);
         }
         break;
      case -7:
         this.visible = false;
         break;
      case -6:
      case -5:
         // Blank input keeps the box open and shows a prompt dialog instead of dispatching.
         if(this.input != null && this.input.length() >= 1 && !this.input.trim().equals("")) {
            this.visible = false;
            // A mode with no case here just hides the box. Modes 2, 3, 10, 11 and 14 call their
            // target without passing the typed value.
            switch(this.mode) {
            case 1:
               ItemList itemList = this.game.itemList;
               String itemInput;
               if((itemInput = itemList.getInputBox().input) != null && !itemInput.trim().equals("")) {
                  String amount = itemInput.trim();
                  // With itemList mode 0, the parsed quantity is bought at once. Mode 1 opens a
                  // confirmation dialog instead, and any other mode does nothing.
                  if(itemList.mode != 0) {
                     if(itemList.mode == 1) {
                        itemList.game.dialog.show(null, "Thực sự muốn bán các mặt hàng?", (byte)37);
                     }
                  } else {
                     int quantity = Integer.parseInt(amount.trim());
                     itemList.buyItem(quantity, false);
                  }
               }
               break;
            case 2:
               this.game.tradeScreen.offerGold();
               break;
            case 3:
               this.game.tradeScreen.splitStack();
               break;
            case 4:
               AuctionScreen auctionScreen = this.game.getAuctionScreen();
               Packet packet;
               (packet = PacketFactory.create(10917)).writeLong(auctionScreen.items[auctionScreen.selectedIndex].id);
               // The bid carries the selected item's id, a 1, and the amount. The shared
               // waiting flag then blocks touch input until the reply.
               packet.writeByte((byte)1);
               packet.writeInt(Integer.parseInt(auctionScreen.getInputBox().input.trim()));
               GameControl.getInstance().client.send(packet);
               GameControl.waiting = true;
               break;
            case 5:
               this.game.getGuildScreen().sendAmount(this.input.trim());
               break;
            case 6:
               // The mail gold is parsed as a long, so it is not bound by the int range used
               // elsewhere.
               this.game.getMailScreen().gold = Long.parseLong(this.input.trim());
               break;
            case 7:
               this.game.inventoryScreen.quantity = Integer.parseInt(this.input.trim());
               this.game.inventoryScreen.applyQuantity();
               break;
            case 8:
               // Modes 8 and 9 share one call and differ only in its first argument, 0 or 1.
               this.game.storagePanel.sendFundAmount(0, Integer.parseInt(this.input.trim()));
               break;
            case 9:
               this.game.storagePanel.sendFundAmount(1, Integer.parseInt(this.input.trim()));
               break;
            case 10:
               this.game.inventoryScreen.submitDeposit();
               break;
            case 11:
               this.game.storagePanel.submit();
               break;
            case 12:
               this.game.storagePanel.selectOption(Byte.parseByte(this.input.trim()));
               break;
            case 13:
               this.game.inventoryScreen.giveItem(Integer.parseInt(this.input.trim()));
               break;
            case 14:
               this.game.inventoryScreen.confirmQuantity();
               break;
            }
          } else {
             this.game.dialog.show(null, "Xin vui lòng nhập các con số! Nếu không, bấm Cancel!", (byte)19);
          }
         break;
      case -2:
         // Up and down step the value, and the value stays within 1 to 99. Empty input counts as
         // 0, so up gives 1 and down leaves it empty.
         if(Integer.parseInt("0" + this.input.trim()) > 1) {
            this.input = (new StringBuffer(String.valueOf(Integer.parseInt(this.input.trim()) - 1))).toString();
         }
         break;
      case -1:
         // "98" steps up to "99", and "99" stays put.
         if(Integer.parseInt("0" + this.input.trim()) < 99) {
            this.input = (new StringBuffer(String.valueOf(Integer.parseInt("0" + this.input.trim()) + 1))).toString();
         }
         break;
      case Canvas.KEY_NUM0:
         if(this.longInput) {
            // A zero is appended only if the result is positive, so a leading zero is refused: an
            // empty input plus 0 parses to 0. Nine digits at most keep the value within int range.
            if(this.input.trim().length() < 9 && Integer.parseInt((new StringBuffer(String.valueOf(this.input.trim()))).append("0").toString()) > 0) {
               this.input = (new StringBuffer(String.valueOf(this.input.trim()))).append("0").toString();
            }
         } else if(Integer.parseInt((new StringBuffer(String.valueOf(this.input.trim()))).append("0").toString()) <= 99 && Integer.parseInt((new StringBuffer(String.valueOf(this.input.trim()))).append("0").toString()) > 0) {
            this.input = (new StringBuffer(String.valueOf(this.input.trim()))).append("0").toString();
         }
         break;
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
         if(this.longInput) {
            if(this.input.trim().length() < 9) {
               this.input = (new StringBuffer(String.valueOf(this.input.trim()))).append(key - Canvas.KEY_NUM0).toString();
            }
         } else if(Integer.parseInt((new StringBuffer(String.valueOf(this.input.trim()))).append(key - Canvas.KEY_NUM0).toString()) <= 99) {
            this.input = (new StringBuffer(String.valueOf(this.input.trim()))).append(key - Canvas.KEY_NUM0).toString();
         } else {
            this.input = "99";
         }
      }

   }
}
