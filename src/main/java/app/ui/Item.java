/*
 * Holds one item record decoded from a DataInputStream in one of three wire layouts, plus static
 * helpers that look items up in a Vector or array with bounds checks and replace a Vector element.
 * read and readCompact stop and return false when the leading id is 0, leaving the rest of the
 * record unread, while readBrief always reads a full record. The copy constructor copies every
 * field except description. getTitle frames the short name between palette codes chosen by
 * category.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Item implements GameConstants {

    public int id;
    public String name;
    public String description;
    public short slot;
    public byte quality;
    public byte level;
    public byte category;
    public short value;
    public int price;
    byte kind;
    byte state;
    byte rank;
    public byte grade;

    public final String getTitle() {
        // category indexes Painter.paletteIndices directly, so it must lie within that array's
        // bounds.
        return Painter.formatIndex(Painter.paletteIndices[category]) + getShortName() + Painter.formatIndex(0);
    }

    public final String getShortName() {
        // When a slash sits at index 4 or later, characters 3 up to the slash are kept, e.g.
        // "abcSword/x" gives indexOf 8 and "Sword"; an earlier or missing slash returns the whole
        // name.
        int i = name.indexOf("/");
        return i >= 4 ? name.substring(3, i) : name;
    }

    /**
     * 获取物品
     */
    public static Item getFromList(Vector items, int slot) {
        // Returns null for a null vector or an out-of-range slot; a non-Item element would throw
        // ClassCastException on the cast.
        return items != null && slot >= 0 && slot < items.size() ? (Item) items.elementAt(slot) : null;
    }

    /**
     * 获取物品
     */
    public static Item getFromArray(Item[] items, int index) {
        return items != null && index >= 0 && index < items.length ? items[index] : null;
    }

    public Item() {
    }

    public Item(Item item) {
        // A null source leaves every field at its default.
        if (item == null) return;
        this.id = item.id;
        this.name = item.name;
        this.slot = item.slot;
        this.value = item.value;
        this.quality = item.quality;
        this.level = item.level;
        this.kind = item.kind;
        this.state = item.state;
        this.category = item.category;
        this.price = item.price;
        this.rank = item.rank;
        this.grade = item.grade;
        new StringBuffer("物品: ").append(this.name).append(",").append(this.id).toString();
        GameScreen.noop();
    }

    /**
     * 读取物品信息
     */
    public final boolean read(DataInputStream in) throws IOException {
        this.id = in.readInt();//物品id
        // An id of 0 marks an empty entry, and the remaining fields are not consumed from the
        // stream.
        if (this.id == 0) return false;
        this.name = in.readUTF();//物品名称
        // Fields must be read in exactly the order the stream writes them.
        this.slot = in.readShort();
        this.value = in.readShort();
        this.quality = in.readByte();
        this.level = in.readByte();
        this.kind = in.readByte();
        this.state = in.readByte();
        this.category = in.readByte();
        this.price = in.readInt();
        this.rank = in.readByte();
        this.grade = in.readByte();
        return true;
    }

    /**
     * 读取物品详细信息
     */
    public final void readBrief(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.quality = in.readByte();
        this.level = in.readByte();
        this.kind = in.readByte();
        // state is forced to 2, which isUsable treats as not usable.
        this.state = 2;
        this.category = in.readByte();
        this.price = in.readInt();
        // value comes from a single byte here, but from a short in read.
        this.value = in.readByte();
        this.rank = in.readByte();
        this.grade = in.readByte();
        new StringBuffer().append(this.name).append(": ").append(this.description).toString();
        GameScreen.noop();
    }

    /**
     * 读取物品简要信息
     */
    public final boolean readCompact(DataInputStream in) throws IOException {
        this.id = in.readInt();//物品id
        if (this.id == 0) return false;
        this.name = in.readUTF();
        // quality is fixed at 4, and kind, category, price, rank and grade are not read, so they
        // keep earlier values.
        this.quality = 4;
        this.level = in.readByte();
        this.value = in.readByte();
        this.state = 2;
        new StringBuffer("物品: ").append(this.name).append(",").append(this.id).toString();
        GameScreen.noop();
        return true;
    }

    public final boolean isUsable() {
        // Only states 0 and 3 count as usable.
        return state == 3 || state == 0;
    }

    public final boolean isSpecial() {
        // 0x7530 is 30000, so ids from 30000 upward are special.
        return id >= 0x7530;
    }

    public final boolean hasKind(int kind) {
        return this.kind == kind;
    }

    /**
     * 替换指定位置的物品，并把该位置写入物品的 slot
     */
    public static void setAt(final Vector list, final int index, Item item) {
        // A null list or an invalid index is ignored without change.
        if (list == null || index < 0 || index >= list.size()) return;
        list.removeElementAt(index);
        // Removing and then inserting at the same index keeps the list size; a null item is stored
        // without setting a slot.
        if (item != null)
            item.slot = (short) index;
        list.insertElementAt(item, index);
    }
}
