/*
 * Describes an item for display, with quality, name, text, rarity, price and count. Two
 * constructors differ in their fourth argument: a duration string goes into extra, while an
 * options array is kept as is and forces quality to 6.
 */
package game.ui;

public class ItemInfo {
    public byte quality;

    public String name;

    public String description;

    public String extra;

    public String[] options;

    public byte rarity;

    public int price;

    public int count;

    public ItemInfo() {
        this.extra = "";
    }

    /**
     * Quality is taken from type, cast to byte. Extra is first reset to empty and then replaced by
     * duration. Options stays null.
     */
    public ItemInfo(int type, String name, String desc, String duration, int effectId, int rarity, int price, int count) {
        this.extra = "";
        this.quality = (byte) type;
        this.description = desc;
        this.extra = duration;
        this.rarity = (byte) rarity;
        this.price = price;
        this.count = count;
        this.name = name;
    }

    /**
     * Quality is fixed at 6 whatever type is passed. Count passes through a byte cast, so it keeps
     * only its low eight bits as a signed value.
     */
    public ItemInfo(int type, String name, String desc, String[] options, int effectId, int rarity, int price, int count) {
        this.extra = "";
        this.quality = 6;
        this.description = desc;
        this.options = options;
        this.rarity = (byte) rarity;
        this.price = price;
        this.count = (byte) count;
        this.name = name;
    }
}
