/*
 * Part of the stand-in game server (see StandInServer.java): the item jobs: bag, item details, shop, storage, trade, mail, exchange.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ItemJobs {
    /** Cells of the bag and of the storage. */
    static final int BAG = 20;
    /** The nine equipment slots (0 weapon ... 8 boots). */
    static final int PARTS = 9;
    private static int nextItem = 1000;
    private static final Map<StandInServer.Role, Holdings> HOLDINGS = new HashMap<StandInServer.Role, Holdings>();

    private ItemJobs() {
    }

    /** One item: kind 0 usable, 1 equipment (worn in `part`), 3 mergeable; `count` is the stack. */
    static final class Goods {
        int id = nextItem++;
        String name;
        int count;
        int kind;
        int part = -1;
        int price;
        int level = 1;

        Goods(String name, int count, int kind, int part, int price) {
            this.name = name;
            this.count = count;
            this.kind = kind;
            this.part = part;
            this.price = price;
        }

        Goods split(int n) {
            Goods g = new Goods(name, n, kind, part, price);
            g.level = level;
            count -= n;
            return g;
        }
    }

    /** A mail in a player's box. */
    static final class Mail {
        String from;
        String body;
        int gold;
        Goods item;
    }

    /** What one player owns: worn items, bag, storage, gold, mail. */
    static final class Holdings {
        final Goods[] worn = new Goods[PARTS];
        final Goods[] bag = new Goods[BAG];
        final Goods[] store = new Goods[BAG];
        int gold = 1000;
        final List<Mail> mail = new ArrayList<Mail>();
        /** The item picked for a mail being written. */
        Goods attached;
    }

    /** A new character starts with a hat on, a sword, a coat, potions and stones. */
    static Holdings of(StandInServer.Role r) {
        Holdings h = HOLDINGS.get(r);
        if (h == null) {
            h = new Holdings();
            h.worn[1] = new Goods("Mũ vải", 1, 1, 1, 30);
            h.bag[0] = new Goods("Kiếm gỗ", 1, 1, 0, 50);
            h.bag[1] = new Goods("Áo vải", 1, 1, 4, 40);
            h.bag[2] = new Goods("Bình máu", 5, 0, -1, 10);
            h.bag[3] = new Goods("Đá cường hóa", 6, 3, -1, 20);
            HOLDINGS.put(r, h);
        }
        return h;
    }

    /** ItemFull: id, name, slot, count, quality, level, kind, state, category, price, rank, grade. */
    static void full(StandInServer.Msg m, Goods g, int slot) throws IOException {
        if (g == null) {
            m.i32(0);
            return;
        }
        m.i32(g.id).utf(g.name).i16(slot).i16(g.count).u8(1).u8(g.level).u8(g.kind).u8(0).u8(g.kind == 1 ? 2 : 0)
                .i32(g.price).u8(g.kind == 1 ? 1 : 0).u8(0);
    }

    static void list(StandInServer.Msg m, Goods[] cells) throws IOException {
        m.u8(cells.length);
        for (int i = 0; i < cells.length; i++) {
            full(m, cells[i], i);
        }
    }

    static int find(Goods[] cells, int id) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null && cells[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    static int freeCell(Goods[] cells) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Packs the items to the front, in the order of their ids. */
    static void sort(Goods[] cells) {
        List<Goods> all = new ArrayList<Goods>();
        for (Goods g : cells) {
            if (g != null) {
                all.add(g);
            }
        }
        java.util.Collections.sort(all, new java.util.Comparator<Goods>() {
            public int compare(Goods a, Goods b) {
                return a.id - b.id;
            }
        });
        java.util.Arrays.fill(cells, null);
        for (int i = 0; i < all.size(); i++) {
            cells[i] = all.get(i);
        }
    }

    static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Answers one client packet of these jobs; false when the packet is not one of them. */
    static boolean packet(StandInServer server, int code, StandInServer.Packet p, StandInServer.Session s,
            List<byte[]> out) throws IOException {
        return false;
    }

    /** Answers one generic request ("S:1dddd", split at '&'); false when it is not one of these jobs. */
    static boolean command(StandInServer server, String[] parts, StandInServer.Session s, List<byte[]> out)
            throws IOException {
        if (s == null || s.role == null || parts[0].length() != 7) {
            return false;
        }
        int code = num(new String[] {parts[0].substring(3)}, 0);
        Holdings h = of(s.role);
        switch (code) {
            case 2210:
                out.add(bag(h));
                return true;
            case 2806:
                equip(h, num(parts, 2), out);
                return true;
            case 2807:
                unequip(h, num(parts, 1), out);
                return true;
            case 2802:
                use(h, num(parts, 1), out);
                return true;
            case 2805:
                drop(h, num(parts, 2), out);
                return true;
            case 2804: {
                // 0 sorts the bag (the client's list 1), 1 the storage (its list 0)
                int side = num(parts, 1);
                Goods[] cells = side == 0 ? h.bag : h.store;
                sort(cells);
                StandInServer.Msg m = new StandInServer.Msg(2804).u8(side);
                list(m, cells);
                out.add(m.done());
                return true;
            }
            case 2809:
                compare(h, num(parts, 1), out);
                return true;
            case 3520:
                merge(h, num(parts, 2), num(parts, 3), out);
                return true;
            case 2215:
                details(server, parts, out);
                return true;
            default:
                return false;
        }
    }

    /** The owner of an item, looked for among every player's holdings. */
    static Goods anywhere(int id) {
        for (Holdings h : HOLDINGS.values()) {
            for (Goods[] cells : new Goods[][] {h.worn, h.bag, h.store}) {
                int at = find(cells, id);
                if (at >= 0) {
                    return cells[at];
                }
            }
            if (h.attached != null && h.attached.id == id) {
                return h.attached;
            }
            for (Mail m : h.mail) {
                if (m.item != null && m.item.id == id) {
                    return m.item;
                }
            }
        }
        return null;
    }

    static StandInServer.Session byRole(StandInServer server, int roleId) {
        for (StandInServer.Session o : server.sessions.values()) {
            if (o.role != null && o.role.id == roleId) {
                return o;
            }
        }
        return null;
    }

    static String describe(Goods g) {
        String[] kinds = {"Dùng được", "Trang bị", "", "Hợp thành", "Dùng được, hợp thành"};
        return g.name + " cấp " + g.level + ". " + kinds[g.kind] + ". Số lượng " + g.count + ". Giá " + g.price + " vàng.";
    }

    /**
     * Item details: "S:12215&12&roleId" lists what that player wears (2215 kind 12, state 28); any
     * other source ("S:12215&src[&n]&id") gets the item's text (2215 kind 0).
     */
    static void details(StandInServer server, String[] parts, List<byte[]> out) throws IOException {
        int id = num(parts, parts.length - 1);
        if (num(parts, 1) == 12) {
            StandInServer.Session o = byRole(server, id);
            if (o == null) {
                out.add(StandInServer.notice("That player is not here."));
                return;
            }
            StandInServer.Msg m = new StandInServer.Msg(2215).u8(12).utf(o.role.name).utf("Cấp " + o.role.level);
            list(m, of(o.role).worn);
            out.add(m.raw(new byte[] {(byte) o.role.cls, 0, 0, 0, 0, 0, 0, 0}).done());
            return;
        }
        Goods g = anywhere(id);
        if (g == null) {
            out.add(StandInServer.notice("No such item."));
            return;
        }
        out.add(new StandInServer.Msg(2215).u8(0).utf(g.name).utf(describe(g)).done());
    }

    static byte[] bag(Holdings h) throws IOException {
        StandInServer.Msg m = new StandInServer.Msg(2210);
        list(m, h.worn);
        list(m, h.bag);
        return m.done();
    }

    /** Puts a bag item on; what was worn there goes back to the freed bag cell. */
    static void equip(Holdings h, int id, List<byte[]> out) throws IOException {
        int from = find(h.bag, id);
        if (from < 0 || h.bag[from].kind != 1) {
            out.add(StandInServer.notice("This item can't be worn."));
            return;
        }
        Goods g = h.bag[from];
        Goods old = h.worn[g.part];
        h.worn[g.part] = g;
        h.bag[from] = old;
        StandInServer.Msg m = new StandInServer.Msg(2806).i16(g.part).i32(g.id).i16(from);
        if (old != null) {
            m.i16(from);
        }
        out.add(m.done());
    }

    static void unequip(Holdings h, int id, List<byte[]> out) throws IOException {
        int part = find(h.worn, id);
        int to = freeCell(h.bag);
        if (part < 0) {
            out.add(StandInServer.notice("Nothing of that is worn."));
        } else if (to < 0) {
            out.add(StandInServer.notice("The bag is full."));
        } else {
            h.bag[to] = h.worn[part];
            h.worn[part] = null;
            out.add(new StandInServer.Msg(2807).i32(id).i16(to).done());
        }
    }

    static void use(Holdings h, int id, List<byte[]> out) throws IOException {
        int at = find(h.bag, id);
        if (at < 0 || (h.bag[at].kind != 0 && h.bag[at].kind != 4)) {
            out.add(StandInServer.notice("This item can't be used."));
            return;
        }
        if (--h.bag[at].count <= 0) {
            h.bag[at] = null;
        }
        out.add(new StandInServer.Msg(2802).i32(id).u8(at).done());
    }

    static void drop(Holdings h, int id, List<byte[]> out) throws IOException {
        int at = find(h.bag, id);
        if (at < 0) {
            out.add(StandInServer.notice("No such item."));
            return;
        }
        h.bag[at] = null;
        out.add(new StandInServer.Msg(2805).i16(at).done());
    }

    /** Compares a bag item with what is worn in its place (a text view, 2215 kind 5). */
    static void compare(Holdings h, int id, List<byte[]> out) throws IOException {
        int at = find(h.bag, id);
        Goods g = at >= 0 ? h.bag[at] : null;
        if (g == null || g.kind != 1) {
            out.add(StandInServer.notice("Only equipment can be compared."));
            return;
        }
        Goods worn = h.worn[g.part];
        out.add(new StandInServer.Msg(2215).u8(5).utf("So sánh")
                .utf(g.name + " (" + g.price + ") / " + (worn == null ? "nothing worn" : worn.name + " (" + worn.price + ")"))
                .done());
    }

    /** Merges `amount` of a stack: every two make one of the next level, put in a free cell. */
    static void merge(Holdings h, int id, int amount, List<byte[]> out) throws IOException {
        int at = find(h.bag, id);
        Goods g = at >= 0 ? h.bag[at] : null;
        if (g == null || (g.kind != 3 && g.kind != 4) || amount < 2 || amount > g.count) {
            out.add(StandInServer.notice("Can't merge that."));
            return;
        }
        if (amount < g.count && freeCell(h.bag) < 0) {
            out.add(StandInServer.notice("The bag is full."));
            return;
        }
        Goods made = g.split(amount);
        made.count = amount / 2;
        made.level = g.level + 1;
        g.count += amount % 2;
        if (g.count == 0) {
            h.bag[at] = null;
        }
        h.bag[h.bag[at] == null ? at : freeCell(h.bag)] = made;
        StandInServer.Msg m = new StandInServer.Msg(2804).u8(0);
        list(m, h.bag);
        out.add(m.done());
        out.add(StandInServer.notice("Merged into " + made.count + " " + made.name + " level " + made.level + "."));
    }
}
