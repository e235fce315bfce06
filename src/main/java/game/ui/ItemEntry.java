/*
 * Holds one item slot as a kind byte, an item id and an amount.
 */
package game.ui;

public final class ItemEntry {

    short cellAmount;

    int itemId;

    byte kind;

    /**
     * The parameter named type is stored in the field kind.
     */
    public ItemEntry(byte type, int itemId, short amount) {
        this.kind = type;
        this.itemId = itemId;
        this.cellAmount = amount;
    }
}
