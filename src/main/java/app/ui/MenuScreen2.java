/*
 * Holds a menu bar and a button row that arrive as binary records on a DataInputStream, and turns
 * key codes into cursor moves and command strings sent through the owning GameScreen. readMenu
 * fills parallel arrays of menu names, item labels and item commands, either the whole set at once
 * or one menu at a time, and readButtons fills parallel button text and command arrays. handleKey
 * works on the menus while GameScreen.leftPanelActive is set and on the buttons otherwise.
 */
package app.ui;

import java.io.DataInputStream;

import unnamed.Static;

public final class MenuScreen2 implements GameConstants {
   private GameScreen screen;
   public int rowIndex;
   public int colIndex;
   public int index;
   /**
    * True while moves pick a menu through rowIndex; false while they pick an item of that menu
    * through colIndex.
    */
   public boolean rowMode;
   String[] menuNames;
   /**
    * Indexed [menu][item], parallel to subCommands, with menu positions matching menuNames.
    */
   String[][] subLabels;
   String[][] subCommands;
   String[] buttonTexts;
   private String[] buttonCommands;
   /**
    * Nine direct-selection codes; the code at position i selects entry i.
    */
   public static int[] keyCodes;

   static {
      Static.regClass(13);
      cinitclone();
   }

   public MenuScreen2(GameScreen screen) {
      this.screen = screen;
   }

   public final void readMenu(DataInputStream stream) {
      try {
         GameScreen.waiting = false;
         byte type;
         // Type 0 replaces the whole menu set: a count byte, then per menu a UTF name, an item
         // count byte and UTF label and command pairs.
         switch(type = stream.readByte()) {
         case 0: {
            byte menuCount = stream.readByte();
            this.menuNames = new String[menuCount];
            this.subLabels = new String[menuCount][];
            this.subCommands = new String[menuCount][];

            for(int menu = 0; menu < menuCount; ++menu) {
               this.menuNames[menu] = stream.readUTF();
               byte itemCount = stream.readByte();
               this.subLabels[menu] = new String[itemCount];
               this.subCommands[menu] = new String[itemCount];

               for(int item = 0; item < itemCount; ++item) {
                  this.subLabels[menu][item] = stream.readUTF();
                  this.subCommands[menu][item] = stream.readUTF();
               }
            }

            return;
         }
         default: {
            // any other type updates the single menu at index type - 1
            int menu = type - 1;
            // A single-menu update needs a full set loaded first; when the menus are missing or
            // the index is out of range, the rest of the record stays unread in the stream. Type
            // 3, for example, rewrites menu 2.
            if(this.menuNames != null && menu >= 0 && menu < this.menuNames.length) {
               this.menuNames[menu] = stream.readUTF();
               byte itemCount = stream.readByte();
               this.subLabels[menu] = new String[itemCount];
               this.subCommands[menu] = new String[itemCount];

               for(int item = 0; item < itemCount; ++item) {
                  this.subLabels[menu][item] = stream.readUTF();
                  this.subCommands[menu][item] = stream.readUTF();
               }
            }

            (new StringBuffer("单菜单项同步: ")).append(menu).toString();
            GameScreen.noop();
         }
         }
      } catch (Exception e) {
         // Read errors are printed and swallowed, leaving any arrays filled only up to the
         // failure.
         e.printStackTrace();
      }
   }

   public final void readButtons(DataInputStream stream) {
      try {
         GameScreen.waiting = false;
         // A leading UTF string is read and discarded before the button count.
         stream.readUTF();
         byte count = stream.readByte();
         this.buttonTexts = new String[count];
         this.buttonCommands = new String[count];

         for(int i = 0; i < count; ++i) {
            this.buttonTexts[i] = stream.readUTF();
            this.buttonCommands[i] = stream.readUTF();
            (new StringBuffer("按钮: ")).append(i).append(" : ").append(this.buttonTexts[i]).append(", ").append(this.buttonCommands[i]).toString();
            GameScreen.noop();
         }
      } catch (Exception e) {
      }
   }

   /**
    * keyCodes must be non-null here, so after clears, cinitclone has to run again before any key
    * arrives.
    */
   public final void handleKey(int keyCode) {
      int i;
      // a direct key selects that entry and acts as a confirm press
      for(i = 0; i < keyCodes.length; ++i) {
         // Example: keyCode 16 matches position 2, so in row mode rowIndex and index become 2 and
         // the key continues as 131072, a confirm.
         if(keyCode == keyCodes[i]) {
            if(this.rowMode) {
               this.rowIndex = i;
            } else {
               this.colIndex = i;
            }

            this.index = i;
            keyCode = 131072;
            break;
         }
      }

      if(GameScreen.leftPanelActive) {
         switch(keyCode) {
         // Moves are not clamped; confirm acts only when the indices fall inside the arrays.
         case 8192:
            if(this.rowMode) {
               --this.rowIndex;
            }

            if(!this.rowMode) {
               --this.colIndex;
            }
            break;
         case 16384:
            if(this.rowMode) {
               ++this.rowIndex;
            }

            if(!this.rowMode) {
               ++this.colIndex;
            }
            break;
         case 32768:
            this.rowMode = false;
            break;
         case 65536:
            this.rowMode = true;
            break;
         case 131072:
         case 262144:
            // A one-item menu sends its command at once; otherwise a confirm in row mode opens the
            // menu at item 0 and a second confirm sends the chosen item. subCommands must already
            // be loaded.
            if(this.rowIndex >= 0 && this.rowIndex < this.subCommands.length) {
               if(this.subCommands[this.rowIndex].length == 1) {
                  this.screen.sendCommand(this.subCommands[this.rowIndex][0], "");
                  return;
               }

               if(this.rowMode) {
                  this.rowMode = false;
                  this.colIndex = 0;
                  return;
               }

               if(this.colIndex >= 0 && this.colIndex < this.subCommands[this.rowIndex].length) {
                  this.screen.sendCommand(this.subCommands[this.rowIndex][this.colIndex], "");
               }
            }
            break;
         case 524288:
            // Back closes an open menu to row mode, and only from row mode cancels the screen's
            // action.
            if(this.rowMode) {
               this.screen.cancelAction();
            } else {
               this.rowMode = true;
            }
            break;
         }

      } else {
         switch(keyCode) {
         case 8192:
            --this.index;
            return;
         case 16384:
            ++this.index;
            return;
         case 131072:
         case 262144:
            if(this.buttonCommands != null && this.index >= 0 && this.index < this.buttonCommands.length) {
               this.screen.sendCommand(this.buttonCommands[this.index], "");
            }
            break;
         case 524288:
            this.screen.cancelAction();
         }

      }
   }

   public final void reset() {
      this.rowIndex = 4;
      this.colIndex = 0;
      this.index = 4;
      this.rowMode = true;
   }

   public static void cinitclone() {
      keyCodes = new int[] { 4, 8, 16, 32, 64, 128, 256, 512, 1024 };
   }

   public static void clears() {
      keyCodes = null;
   }
}
