/*
 * Describes one slot by its map cell index, whose centre coordinates come from GameScreen.map;
 * canUse() is true only when that cell is on screen and flag is 0.
 */
package app.ui;

public final class ItemSlot {
   short itemId;
   byte kind;
   byte flag;
   short count;
   String label = "";
   short index;

   public ItemSlot() {
      this.label = "";
      this.count = (short)GameScreen.currentMap;
   }

   public final boolean canUse() {
      if (!GameScreen.isOnScreen(GameScreen.map.columnCenterX(this.index), GameScreen.map.rowCenterY(this.index), GameScreen.cellSize, GameScreen.cellSize)) {
         return false;
      } else if (this.flag == 0) {
         return true;
      } else {
         return false;
      }
   }

   public final int getX() {
      return GameScreen.map.columnCenterX(this.index);
   }

   public final int getY() {
      return GameScreen.map.rowCenterY(this.index);
   }
}
