/*
 * Holds one inventory item and fills it from a DataInputStream in one of three layouts. readFull
 * and readPartial stop after a zero leading int, while readCompact always reads a whole record.
 * Static helpers fetch items by index from a Vector or an array with bounds checks, and setAt
 * replaces an element so that its slot matches its index.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Item implements ProfessionData {
   public int value;
   public String name;
   public String description;
   public short slot;
   public byte level;
   public byte quality;
   public byte type;
   public short count;
   public int expiry;
   byte kind;
   byte state;
   byte flagA;
   public byte flagB;

   /**
    * type indexes UiPainter.paletteIndices directly, so a type outside that array throws; the
    * trailing tag 0 closes the colour.
    */
   public final String getTitle() {
      StringBuffer var1 = new StringBuffer();
      int[] var2 = UiPainter.paletteIndices;
      return var1.append(UiPainter.toColorTag(var2[this.type])).append(this.getShortName()).append(UiPainter.toColorTag(0)).toString();
   }

   /**
    * A slash at index 3 or earlier, or no slash at all (-1), returns the full name; otherwise the
    * text from index 3 up to the slash is kept, e.g. "abcdefg/x" has its slash at 7 and gives
    * "defg".
    */
   public final String getShortName() {
      int var1 = this.name.indexOf("/");
      return var1 < 4?this.name:this.name.substring(3, var1);
   }

   public static Item getFromVector(Vector var0, int var1) {
      if(var0 != null && var1 >= 0 && var1 < var0.size()) {
         return (Item)var0.elementAt(var1);
      } else {
         return null;
      }
   }

   public static Item getFromArray(Item[] var0, int var1) {
      return var0 != null && var1 >= 0 && var1 < var0.length?var0[var1]:null;
   }

   public Item() {
   }

   /**
    * Copies every field except description; a null source leaves all defaults.
    */
   public Item(Item var1) {
      if(var1 != null) {
         this.value = var1.value;
         this.name = var1.name;
         this.slot = var1.slot;
         this.count = var1.count;
         this.level = var1.level;
         this.quality = var1.quality;
         this.kind = var1.kind;
         this.state = var1.state;
         this.type = var1.type;
         this.expiry = var1.expiry;
         this.flagA = var1.flagA;
         this.flagB = var1.flagB;
         new StringBuffer().append("物品: ").append(this.name).append(",").append(this.value).toString();
         GameScreen.flush();
      }
   }

   /**
    * A zero first int means no item: false is returned with only those four bytes consumed. The
    * field order must match the sender exactly.
    */
   public final boolean readFull(DataInputStream var1) throws IOException {
      this.value = var1.readInt();
      if(this.value == 0) {
         return false;
      } else {
         this.name = var1.readUTF();
         this.slot = var1.readShort();
         this.count = var1.readShort();
         this.level = var1.readByte();
         this.quality = var1.readByte();
         this.kind = var1.readByte();
         this.state = var1.readByte();
         this.type = var1.readByte();
         this.expiry = var1.readInt();
         this.flagA = var1.readByte();
         this.flagB = var1.readByte();
         return true;
      }
   }

   /**
    * Unlike readFull there is no slot and no zero check, count arrives as one signed byte
    * (-128..127), and state is forced to 2.
    */
   public final void readCompact(DataInputStream var1) throws IOException {
      this.value = var1.readInt();
      this.name = var1.readUTF();
      this.level = var1.readByte();
      this.quality = var1.readByte();
      this.kind = var1.readByte();
      this.state = 2;
      this.type = var1.readByte();
      this.expiry = var1.readInt();
      this.count = (short)var1.readByte();
      this.flagA = var1.readByte();
      this.flagB = var1.readByte();
      new StringBuffer().append(this.name).append(": ").append(this.description).toString();
      GameScreen.flush();
   }

   /**
    * Only value, name, quality and count are read; level is fixed at 4 and state at 2, and all
    * other fields keep their earlier values.
    */
   public final boolean readPartial(DataInputStream var1) throws IOException {
      this.value = var1.readInt();
      if(this.value == 0) {
         return false;
      } else {
         this.name = var1.readUTF();
         this.level = (byte)4;
         this.quality = var1.readByte();
         this.count = (short)var1.readByte();
         this.state = (byte)2;
         new StringBuffer().append("物品: ").append(this.name).append(",").append(this.value).toString();
         GameScreen.flush();
         return true;
      }
   }

   /**
    * State 2, which readCompact and readPartial set, does not count as usable.
    */
   public final boolean isUsable() {
      return this.state == 3 || this.state == 0;
   }

   public final boolean isValuable() {
      return this.value >= 30000;
   }

   public final boolean matchesKind(int var1) {
      return this.kind == var1;
   }

   /**
    * Indices outside the Vector are ignored. A null replacement is still inserted, and a non-null
    * one gets slot set to the index, which wraps when cast to short past 32767.
    */
   public static void setAt(Vector var0, int var1, Item var2) {
      if(var0 != null && var1 >= 0 && var1 < var0.size()) {
         var0.removeElementAt(var1);
         if(var2 != null) {
            var2.slot = (short)var1;
         }

         var0.insertElementAt(var2, var1);
      }
   }
}
