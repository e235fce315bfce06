/*
 * Describes a map entry placed by tile index. getLeft and getTop return that tile's centre, and
 * isAvailable needs flag 0 and canPlace accepting a tile-sized box there. Price starts at
 * defaultPrice.
 */
package game.ui;

public final class ChatTarget
{
    short itemId;
    byte level;
    byte flag;
    String label;
    short index;
    short price;
    
    public ChatTarget() {
        this.label = "";
        this.price = (short)GameScreen.defaultPrice;
    }

    public final boolean isAvailable() {
        return (GameScreen.canPlace(GameScreen.map.centerX((int)this.index), GameScreen.map.centerY((int)this.index), (int)GameScreen.tileSize, (int)GameScreen.tileSize)) && this.flag == 0;
    }

    public final int getLeft() {
        return GameScreen.map.centerX((int)this.index);
    }

    public final int getTop() {
        return GameScreen.map.centerY((int)this.index);
    }
}
