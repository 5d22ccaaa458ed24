/*
 * Translates raw device key codes into the game's key constants through a table set at run time.
 * setKeyCodes stores the table and turns remapping on only when some entry is nonzero. toGameKey
 * consults the table only while that flag is on, so a null table, or one whose entries are all 0,
 * leaves every key unchanged. setKeyCodes must run before toGameKey for any remapping to happen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
   /**
    * Stays true only while the current table holds a nonzero entry. It also keeps toGameKey from
    * reading a null table.
    */
   private static boolean active = false;
   /**
    * Each index is a game key slot, and the value stored there is the raw device code that selects
    * it.
    */
   private static int[] keyCodes = null;

   /**
    * Stops at the first nonzero entry. For example, {0, 0, 50} sets active at index 2 and returns
    * early, while null or {0, 0} falls through and clears the flag.
    */
   public static void setKeyCodes(int[] keyCodes) {
      KeyMapper.keyCodes = keyCodes;

      for(int i = 0; keyCodes != null && i < keyCodes.length; ++i) {
         if(keyCodes[i] != 0) {
            active = true;
            return;
         }
      }

      active = false;
   }

   /**
    * The first matching index wins. Indices 0-7 give -1 to -8, 8 gives KEY_STAR, 9 gives KEY_POUND,
    * and 10-19 give KEY_NUM0 to KEY_NUM9. Unmatched keys and indices past 19 are returned unchanged.
    */
   public static int toGameKey(int inputKey) {
      if(active) {
         // Zero entries take part in the scan as well. With {0, 50}, an input of 0 matches index 0
         // and becomes -1. An input of 50 matches index 1 and becomes -2.
         for(int i = 0; i < keyCodes.length; ++i) {
            if(keyCodes[i] == inputKey) {
               switch(i) {
               case 0:
                  inputKey = -1;
                  return inputKey;
               case 1:
                  inputKey = -2;
                  return inputKey;
               case 2:
                  inputKey = -3;
                  return inputKey;
               case 3:
                  inputKey = -4;
                  return inputKey;
               case 4:
                  inputKey = -5;
                  return inputKey;
               case 5:
                  inputKey = -6;
                  return inputKey;
               case 6:
                  inputKey = -7;
                  return inputKey;
               case 7:
                  inputKey = -8;
                  return inputKey;
               case 8:
                  inputKey = Canvas.KEY_STAR;
                  return inputKey;
               case 9:
                  inputKey = Canvas.KEY_POUND;
                  return inputKey;
               case 10:
                  inputKey = Canvas.KEY_NUM0;
                  return inputKey;
               case 11:
                  inputKey = Canvas.KEY_NUM1;
                  return inputKey;
               case 12:
                  inputKey = Canvas.KEY_NUM2;
                  return inputKey;
               case 13:
                  inputKey = Canvas.KEY_NUM3;
                  return inputKey;
               case 14:
                  inputKey = Canvas.KEY_NUM4;
                  return inputKey;
               case 15:
                  inputKey = Canvas.KEY_NUM5;
                  return inputKey;
               case 16:
                  inputKey = Canvas.KEY_NUM6;
                  return inputKey;
               case 17:
                  inputKey = Canvas.KEY_NUM7;
                  return inputKey;
               case 18:
                  inputKey = Canvas.KEY_NUM8;
                  return inputKey;
               case 19:
                  inputKey = Canvas.KEY_NUM9;
                  return inputKey;
               default:
                  System.out.println("--getMyKeyCode default--");
                  return inputKey;
               }
            }
         }
      }

      return inputKey;
   }
}
