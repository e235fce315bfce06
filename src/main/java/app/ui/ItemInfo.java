/*
 * Holds one item's display and trade data. The constructor with a description string keeps the
 * given kind. The constructor with an options array stores no description, so it stays empty.
 */
package app.ui;

public class ItemInfo {
   public byte kind;
   public String name;
   public String icon;
   public String description = "";
   public String[] options;
   public byte quality;
   public int price;
   public int stack;

   public ItemInfo() {
   }

   public ItemInfo(int kind, String name, String icon, String description, int unused, int quality, int price, int stack) {
      this.kind = (byte)kind;
      this.icon = icon;
      this.description = description;
      this.quality = (byte)quality;
      this.price = price;
      this.stack = stack;
      this.name = name;
   }

   public ItemInfo(int kind, String name, String icon, String[] options, int unused, int quality, int price, int stack) {
      // The kind argument is ignored here, so every item built with an options list gets kind 6.
      this.kind = 6;
      this.icon = icon;
      this.options = options;
      this.quality = (byte)quality;
      this.price = price;
      this.stack = (byte)stack;
      this.name = name;
   }
}
