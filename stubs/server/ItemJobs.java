/*
 * Part of the stand-in game server (see StandInServer.java): the item jobs: bag, item details, shop, storage, trade, mail, exchange.
 */
package server;

import static server.WorldJobs.byRole;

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
        /** Training hours left for the exchange. */
        int hours = 8;
        final List<Mail> mail = new ArrayList<Mail>();
        /** The item picked for a mail being written. */
        Goods attached;
    }

    /** A new character starts with a hat on, a sword, a coat, potions, stones and a second hat. */
    static Holdings of(StandInServer.Role r) {
        Holdings h = HOLDINGS.get(r);
        if (h == null) {
            h = new Holdings();
            h.worn[1] = new Goods("Mũ vải", 1, 1, 1, 30);
            h.bag[0] = new Goods("Kiếm gỗ", 1, 1, 0, 50);
            h.bag[1] = new Goods("Áo vải", 1, 1, 4, 40);
            h.bag[2] = new Goods("Bình máu", 5, 0, -1, 10);
            h.bag[3] = new Goods("Đá cường hóa", 8, 3, -1, 20);
            h.bag[4] = new Goods("Mũ da", 1, 1, 1, 35);
            HOLDINGS.put(r, h);
        }
        return h;
    }

    /** ItemFull: id, name, slot, count, quality, level, kind, state, category, price, rank, grade. */
    static void full(StandInServer.Msg m, Goods g, int slot) throws IOException {
        full(m, g, slot, g == null ? 0 : g.count);
    }

    static void full(StandInServer.Msg m, Goods g, int slot, int count) throws IOException {
        if (g == null) {
            m.i32(0);
            return;
        }
        m.i32(g.id).utf(g.name).i16(slot).i16(count).u8(1).u8(g.level).u8(g.kind).u8(0).u8(g.kind == 1 ? 2 : 0)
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
        if (s == null || s.role == null) {
            return false;
        }
        switch (code) {
            case 2605: { // the items a mail can carry: the bag
                Holdings h = of(s.role);
                int n = 0;
                for (Goods g : h.bag) {
                    n += g == null ? 0 : 1;
                }
                StandInServer.Msg m = new StandInServer.Msg(2605).u8(n);
                for (int i = 0; i < h.bag.length; i++) {
                    if (h.bag[i] != null) {
                        full(m, h.bag[i], i);
                    }
                }
                out.add(m.done());
                return true;
            }
            case 3102:
                tradeLock(s, p, out);
                return true;
            case 3103:
                tradeAction(s, p.u8(), out);
                return true;
            case 3200:
                sendMail(server, s, p, out);
                return true;
            default:
                return false;
        }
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
                merge(h, num(parts, 2), num(parts, 3), num(parts, 4), out);
                return true;
            case 2215:
                details(server, s.role, parts, out);
                return true;
            case 3300:
                out.add(money(h));
                out.add(shop(num(parts, 1), h, 3300));
                return true;
            case 8262: // refresh the wares (shop 21)
                out.add(money(h));
                out.add(shop(21, h, 8261));
                return true;
            case 3301:
                buy(h, num(parts, 2), num(parts, 3), out);
                return true;
            case 3302:
                sell(h, num(parts, 1), num(parts, 2), num(parts, 3), out);
                return true;
            case 6001:
                out.add(storage(h));
                return true;
            case 6002:
                move(h.bag, h.store, num(parts, 1), num(parts, 2), 6002, out);
                return true;
            case 6003:
                move(h.store, h.bag, num(parts, 1), num(parts, 2), 6003, out);
                return true;
            case 4580:
                out.add(training(h));
                return true;
            case 4581:
                train(s, h, num(parts, 2), num(parts, 3), num(parts, 4), out);
                return true;
            case 3101:
                trade(server, s, num(parts, 1), num(parts, 2), out);
                return true;
            case 3210: // write a mail
                out.add(money(h));
                out.add(new StandInServer.Msg(2222).i32(36).done());
                return true;
            case 3201: { // the mailbox: a list page, each mail opens with S:13202&0&0&index
                StandInServer.Msg m = WorldJobs.page(new StandInServer.Msg(2206).u8(0).u8(1).u8(0), 3, "Hộp thư",
                        h.mail.isEmpty() ? "No mail." : "", "L:4").u8(1).utf("Đọc").utf("S:13202&0&0").u8(h.mail.size());
                for (int i = 0; i < h.mail.size(); i++) {
                    WorldJobs.cell(m, h.mail.get(i).from + ": " + h.mail.get(i).body, h.mail.get(i).from, String.valueOf(i));
                }
                out.add(m.done());
                return true;
            }
            case 3202:
                mailAction(h, num(parts, 1), num(parts, 3), out);
                return true;
            case 3213: {
                int at = find(h.bag, num(parts, 2));
                if (at < 0) {
                    out.add(StandInServer.notice("No such item."));
                    return true;
                }
                h.attached = h.bag[at];
                StandInServer.Msg m = new StandInServer.Msg(3213);
                full(m, h.attached, at);
                out.add(m.done());
                return true;
            }
            case 3211:
                h.attached = null;
                out.add(new StandInServer.Msg(2222).i32(4).done());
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

    static String describe(Goods g) {
        String[] kinds = {"Dùng được", "Trang bị", "", "Hợp thành", "Dùng được, hợp thành"};
        return g.name + " cấp " + g.level + ". " + kinds[g.kind] + ". Số lượng " + g.count + ". Giá " + g.price + " vàng.";
    }

    /**
     * Item details: "S:12215&12&roleId" lists what that player wears (2215 kind 12, state 28); any
     * other source ("S:12215&src[&n]&id") gets the item's text (2215 kind 0).
     */
    static void details(StandInServer server, StandInServer.Role r, String[] parts, List<byte[]> out) throws IOException {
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
        String[] known = g != null ? new String[] {g.name, describe(g)} : known(r, id);
        if (known == null) {
            out.add(StandInServer.notice("No such item."));
            return;
        }
        out.add(new StandInServer.Msg(2215).u8(0).utf(known[0]).utf(known[1]).done());
    }

    /** An item no one owns here, by id: the shop's wares, goods found for sale, the player's forge bag, reward store, skill books and the souls' skills, the quest's herb; name and text. */
    static String[] known(StandInServer.Role r, int id) {
        Object[] w = ware(id);
        if (w != null) {
            return new String[] {(String) w[1], w[1] + ". Giá " + w[4] + " vàng."};
        }
        for (Object[] g : CharacterJobs.GOODS) {
            if ((Integer) g[0] == id) {
                return new String[] {(String) g[1], g[1] + " cấp " + g[2] + ". Giá " + g[5] + " vàng."};
            }
        }
        CharacterJobs.Sheet sh = CharacterJobs.sheet(r);
        for (List<CharacterJobs.Thing> things : java.util.Arrays.asList(sh.bag, sh.rewards)) {
            for (CharacterJobs.Thing t : things) {
                if (t.id == id) {
                    return new String[] {t.name, t.name + ". Số lượng " + t.count + "."};
                }
            }
        }
        List<Integer> skills = new ArrayList<Integer>(sh.books);
        for (int[] learned : sh.soulSkills) {
            for (int skill : learned) {
                skills.add(skill);
            }
        }
        if (skills.contains(id)) {
            String name = CharacterJobs.skillName(id);
            return new String[] {name, "Kỹ năng " + name + "."};
        }
        return id == WorldJobs.HERB_ITEM ? new String[] {"Cây thuốc", "Cây thuốc mọc ở phía đông bắc. Hồn ma cần nó."} : null;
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

    /** Compares a bag item or a shop's ware with what is worn in its place (a text view, 2215 kind 5). */
    static void compare(Holdings h, int id, List<byte[]> out) throws IOException {
        int at = find(h.bag, id);
        Goods g = at >= 0 ? h.bag[at] : null;
        Object[] w = ware(id);
        if (g == null && w != null) {
            g = new Goods((String) w[1], 1, (Integer) w[2], (Integer) w[3], (Integer) w[4]);
        }
        if (g == null || g.kind != 1) {
            out.add(StandInServer.notice("Only equipment can be compared."));
            return;
        }
        Goods worn = h.worn[g.part];
        out.add(new StandInServer.Msg(2215).u8(5).utf("So sánh")
                .utf(g.name + " (" + g.price + ") / " + (worn == null ? "nothing worn" : worn.name + " (" + worn.price + ")"))
                .done());
    }

    /**
     * Merges `rounds` times `per` of a stack (S:13520&slot&id&per&rounds): each round makes one of the
     * next level, at 25 percent a piece used (4 always make one), put in a free cell.
     */
    static void merge(Holdings h, int id, int per, int rounds, List<byte[]> out) throws IOException {
        int at = find(h.bag, id);
        Goods g = at >= 0 ? h.bag[at] : null;
        int amount = per * rounds;
        if (g == null || (g.kind != 3 && g.kind != 4) || per < 2 || per > 4 || rounds < 1 || amount > g.count) {
            out.add(StandInServer.notice("Can't merge that."));
            return;
        }
        if (amount < g.count && freeCell(h.bag) < 0) {
            out.add(StandInServer.notice("The bag is full."));
            return;
        }
        Goods made = g.split(amount);
        made.count = 0;
        for (int i = 0; i < rounds; i++) {
            made.count += RANDOM.nextInt(4) < per ? 1 : 0;
        }
        made.level = g.level + 1;
        if (g.count == 0) {
            h.bag[at] = null;
        }
        if (made.count > 0) {
            h.bag[h.bag[at] == null ? at : freeCell(h.bag)] = made;
        }
        StandInServer.Msg m = new StandInServer.Msg(2804).u8(0);
        list(m, h.bag);
        out.add(m.done());
        out.add(StandInServer.notice("Merged into " + made.count + " " + made.name + " level " + made.level + "."));
    }

    private static final java.util.Random RANDOM = new java.util.Random();

    /** 2307 sub 1: gold, silver, crystals, honour, credits. */
    static byte[] money(Holdings h) throws IOException {
        return new StandInServer.Msg(2307).u8(1).i32(h.gold).i32(0).i32(0).i32(0).i32(0).done();
    }

    /** Puts goods into the bag: onto a stack of the same name (not equipment), else a free cell. */
    static boolean give(Goods[] cells, Goods g) {
        for (Goods c : cells) {
            if (c != null && c.kind != 1 && c.name.equals(g.name) && c.level == g.level) {
                c.count += g.count;
                return true;
            }
        }
        int at = freeCell(cells);
        if (at < 0) {
            return false;
        }
        cells[at] = g;
        return true;
    }

    /** Takes `n` of the item at a cell: the whole item, or a split of its stack. */
    static Goods take(Goods[] cells, int at, int n) {
        Goods g = cells[at];
        if (n >= g.count) {
            cells[at] = null;
            return g;
        }
        return g.split(n);
    }

    // ---- shop ----

    /** What the shop sells: template id, name, kind, equipment part, price, stock, rank. */
    static final Object[][] WARES = {
        {1, "Bình máu", 0, -1, 10, 99, 0},
        {2, "Kiếm sắt", 1, 0, 120, 5, 1},
        {3, "Bình ma", 0, -1, 15, 1, 0},
    };

    static Object[] ware(int id) {
        for (Object[] w : WARES) {
            if ((Integer) w[0] == id) {
                return w;
            }
        }
        return null;
    }

    /** The shop (3300, or 8261 refreshed): wares as ItemBrief, then the own bag items that can be sold. */
    static byte[] shop(int shopId, Holdings h, int code) throws IOException {
        StandInServer.Msg m = new StandInServer.Msg(code).i32(shopId).u8(0).i16(WARES.length);
        for (Object[] w : WARES) {
            int kind = (Integer) w[2];
            m.i32((Integer) w[0]).utf((String) w[1]).u8(1).u8(1).u8(kind).u8(kind == 1 ? 2 : 0).i32((Integer) w[4])
                    .u8((Integer) w[5]).u8((Integer) w[6]).u8(0);
        }
        own(m, h);
        return m.done();
    }

    static void own(StandInServer.Msg m, Holdings h) throws IOException {
        int n = 0;
        for (Goods g : h.bag) {
            n += g == null ? 0 : 1;
        }
        m.u8(n);
        for (int i = 0; i < h.bag.length; i++) {
            if (h.bag[i] != null) {
                full(m, h.bag[i], i);
            }
        }
    }

    static void buy(Holdings h, int id, int n, List<byte[]> out) throws IOException {
        Object[] w = ware(id);
        if (w == null || n <= 0 || n > (Integer) w[5]) {
            out.add(StandInServer.notice("The shop has not that many."));
            return;
        }
        int cost = n * (Integer) w[4];
        if (cost > h.gold) {
            out.add(StandInServer.notice("Not enough gold."));
            return;
        }
        if (!give(h.bag, new Goods((String) w[1], n, (Integer) w[2], (Integer) w[3], (Integer) w[4]))) {
            out.add(StandInServer.notice("The bag is full."));
            return;
        }
        h.gold -= cost;
        out.add(money(h));
        StandInServer.Msg m = new StandInServer.Msg(3301).i32(-1);
        own(m, h);
        out.add(m.done());
        out.add(StandInServer.notice("Bought " + n + " " + w[1] + " for " + cost + " gold."));
    }

    static void sell(Holdings h, int id, int slot, int n, List<byte[]> out) throws IOException {
        Goods g = slot >= 0 && slot < h.bag.length ? h.bag[slot] : null;
        if (g == null || g.id != id || n <= 0 || n > g.count) {
            out.add(StandInServer.notice("You have not that many."));
            return;
        }
        take(h.bag, slot, n);
        h.gold += n * g.price;
        out.add(new StandInServer.Msg(3302).i16(slot).i16(h.bag[slot] == null ? 0 : h.bag[slot].count).done());
        out.add(money(h));
        out.add(StandInServer.notice("Sold " + n + " " + g.name + " for " + n * g.price + " gold."));
    }

    // ---- storage ----

    /** Storage (6001): list 0 the storage, list 1 the bag. */
    static byte[] storage(Holdings h) throws IOException {
        StandInServer.Msg m = new StandInServer.Msg(6001);
        list(m, h.store);
        list(m, h.bag);
        return m.done();
    }

    /** Deposit (6002) or withdraw (6003): the item at `cell` goes to the first free cell of the other side. */
    static void move(Goods[] from, Goods[] to, int id, int cell, int code, List<byte[]> out) throws IOException {
        int at = freeCell(to);
        if (cell < 0 || cell >= from.length || from[cell] == null || from[cell].id != id) {
            out.add(new StandInServer.Msg(code).u8(0).done());
        } else if (at < 0) {
            out.add(new StandInServer.Msg(code).u8(0).done());
            out.add(StandInServer.notice("No free cell."));
        } else {
            to[at] = from[cell];
            from[cell] = null;
            out.add(new StandInServer.Msg(code).u8(1).done());
        }
    }

    // ---- exchange: training experience for gold ----

    /** 4580: hours left, hours a day, experience an hour, highest bonus, price an hour in gold and in crystals. */
    static byte[] training(Holdings h) throws IOException {
        return new StandInServer.Msg(4580).i32(h.hours).i32(8).i32(100).i32(5).i32(20).i32(2).done();
    }

    static void train(StandInServer.Session s, Holdings h, int currency, int bonus, int hours, List<byte[]> out) throws IOException {
        int cost = (currency == 0 ? 20 : 2) * hours * (10 + bonus) / 10;
        if (hours <= 0 || hours > h.hours || bonus < 0 || bonus > 5) {
            out.add(StandInServer.notice("Not that many hours."));
        } else if (currency != 0) {
            out.add(StandInServer.notice("You have no crystals."));
        } else if (cost > h.gold) {
            out.add(StandInServer.notice("Not enough gold."));
        } else {
            int gained = 100 * hours * (10 + bonus) / 10;
            h.gold -= cost;
            h.hours -= hours;
            WorldJobs.gainExp(s, gained, out);
            out.add(money(h));
            out.add(training(h));
            out.add(StandInServer.notice("Gained " + gained + " experience for " + cost + " gold."));
        }
    }

    // ---- trade ----

    /** A trade between two sessions: side 0 asked, side 1 accepted. */
    static final class Trade {
        final StandInServer.Session[] side = new StandInServer.Session[2];
        final int[] gold = new int[2];
        final int[][] cell = {{-1, -1}, {-1, -1}};
        final int[][] count = new int[2][2];
        final boolean[] locked = new boolean[2];
        final boolean[] agreed = new boolean[2];

        int of(StandInServer.Session s) {
            return side[0] == s ? 0 : 1;
        }
    }

    private static final Map<StandInServer.Session, Trade> TRADES = new HashMap<StandInServer.Session, Trade>();
    /** Who asked whom: the asked session to the asking one. */
    private static final Map<StandInServer.Session, StandInServer.Session> ASKED = new HashMap<StandInServer.Session, StandInServer.Session>();

    /** "S:13101&op&id": 0 ask, 1 accept, 2 refuse, 4 cancel, 5 time-out. */
    static void trade(StandInServer server, StandInServer.Session s, int op, int id, List<byte[]> out) throws IOException {
        StandInServer.Session o = byRole(server, id);
        if (op == 0) {
            if (o == null || !o.inWorld || o == s) {
                out.add(StandInServer.notice("No one to trade with."));
            } else if (TRADES.containsKey(o)) {
                out.add(StandInServer.notice(o.role.name + " is trading."));
            } else {
                ASKED.put(o, s);
                o.outbox.add(new StandInServer.Msg(2607).u8(0).utf(String.valueOf(s.role.id)).i32(3101).i32(9)
                        .utf(s.role.name + " muốn giao dịch với bạn.").done());
                out.add(StandInServer.notice("Asked " + o.role.name + " to trade."));
            }
        } else if (op == 1 || op == 2) {
            if (o == null || ASKED.get(s) != o || TRADES.containsKey(o)) {
                out.add(StandInServer.notice("That offer is gone."));
                return;
            }
            ASKED.remove(s);
            if (op == 2) {
                o.outbox.add(StandInServer.notice(s.role.name + " refused to trade."));
                out.add(StandInServer.notice("Refused."));
                return;
            }
            Trade t = new Trade();
            t.side[0] = o;
            t.side[1] = s;
            TRADES.put(o, t);
            TRADES.put(s, t);
            o.outbox.add(money(of(o.role)));
            o.outbox.add(tradeStart(s, o));
            out.add(money(of(s.role)));
            out.add(tradeStart(o, s));
        } else {
            Trade t = TRADES.get(s);
            if (t == null) {
                out.add(new StandInServer.Msg(2222).i32(-1).done());
                return;
            }
            end(t);
            StandInServer.Session p = t.side[1 - t.of(s)];
            p.outbox.add(new StandInServer.Msg(2222).i32(4).done());
            p.outbox.add(StandInServer.notice(s.role.name + (op == 5 ? " timed out." : " cancelled the trade.")));
            out.add(StandInServer.notice("Trade cancelled."));
        }
    }

    static void end(Trade t) {
        TRADES.remove(t.side[0]);
        TRADES.remove(t.side[1]);
    }

    /** 3100: the partner and the bag items that can be offered. */
    static byte[] tradeStart(StandInServer.Session partner, StandInServer.Session s) throws IOException {
        StandInServer.Msg m = new StandInServer.Msg(3100).i32(partner.role.id);
        own(m, of(s.role));
        return m.done();
    }

    /** 3102 from a side: lock (with the offer) or unlock; both sides then see both offers. */
    static void tradeLock(StandInServer.Session s, StandInServer.Packet p, List<byte[]> out) throws IOException {
        Trade t = TRADES.get(s);
        if (t == null) {
            out.add(new StandInServer.Msg(2222).i32(4).done());
            return;
        }
        int me = t.of(s);
        Holdings h = of(s.role);
        int lock = p.u8();
        t.locked[me] = lock % 10 == 1;
        t.agreed[0] = t.agreed[1] = false;
        if (t.locked[me]) {
            t.gold[me] = p.i32();
            p.i32();
            boolean ok = t.gold[me] >= 0 && t.gold[me] <= h.gold;
            for (int i = 0; i < 2; i++) {
                int cell = p.i8();
                int id = p.i32();
                int n = p.u8();
                t.cell[me][i] = cell;
                t.count[me][i] = n;
                if (cell >= 0) {
                    ok &= cell < BAG && h.bag[cell] != null && h.bag[cell].id == id && n > 0 && n <= h.bag[cell].count;
                }
            }
            ok &= t.cell[me][0] < 0 || t.cell[me][0] != t.cell[me][1];
            if (!ok) {
                t.locked[me] = false;
                out.add(StandInServer.notice("You have not got what you offer."));
            }
        }
        out.add(tradeView(t, me));
        t.side[1 - me].outbox.add(tradeView(t, 1 - me));
    }

    /** The trade seen by one side: units digit its own lock, tens digit the partner's. */
    static byte[] tradeView(Trade t, int me) throws IOException {
        StandInServer.Msg m = new StandInServer.Msg(3102).u8((t.locked[me] ? 1 : 0) + (t.locked[1 - me] ? 10 : 0));
        for (int side : new int[] {me, 1 - me}) {
            if (t.locked[side]) {
                Holdings h = of(t.side[side].role);
                m.i32(t.gold[side]).i32(0);
                for (int i = 0; i < 2; i++) {
                    int cell = t.cell[side][i];
                    if (cell < 0) {
                        m.i32(0);
                    } else {
                        full(m, h.bag[cell], cell, t.count[side][i]);
                    }
                }
            }
        }
        return m.done();
    }

    /** 3103: 1 agrees (both locked), 2 declines. When both agree the offers change hands. */
    static void tradeAction(StandInServer.Session s, int action, List<byte[]> out) throws IOException {
        Trade t = TRADES.get(s);
        if (t == null) {
            out.add(new StandInServer.Msg(2222).i32(-1).done());
            return;
        }
        int me = t.of(s);
        StandInServer.Session p = t.side[1 - me];
        if (action != 1) {
            end(t);
            p.outbox.add(new StandInServer.Msg(2222).i32(4).done());
            p.outbox.add(StandInServer.notice(s.role.name + " declined the trade."));
            out.add(StandInServer.notice("Trade declined."));
            return;
        }
        if (!t.locked[0] || !t.locked[1]) {
            out.add(StandInServer.notice("Both sides must lock first."));
            return;
        }
        t.agreed[me] = true;
        if (!t.agreed[1 - me]) {
            p.outbox.add(new StandInServer.Msg(2607).u8(0).utf(String.valueOf(s.role.id)).i32(3103).i32(2)
                    .utf(s.role.name + " đồng ý giao dịch. Đồng ý?").done());
            out.add(StandInServer.notice("Waiting for " + p.role.name + "."));
            return;
        }
        Holdings[] hs = {of(t.side[0].role), of(t.side[1].role)};
        for (int side = 0; side < 2; side++) {
            int gets = 0;
            for (int i = 0; i < 2; i++) {
                gets += t.cell[1 - side][i] >= 0 ? 1 : 0;
            }
            int free = 0;
            for (Goods g : hs[side].bag) {
                free += g == null ? 1 : 0;
            }
            if (free < gets) {
                t.agreed[0] = t.agreed[1] = false;
                out.add(StandInServer.notice("A bag is full."));
                p.outbox.add(StandInServer.notice("A bag is full."));
                return;
            }
        }
        end(t);
        for (int side = 0; side < 2; side++) {
            hs[side].gold += t.gold[1 - side] - t.gold[side];
        }
        List<List<Goods>> given = new ArrayList<List<Goods>>();
        for (int side = 0; side < 2; side++) {
            List<Goods> goods = new ArrayList<Goods>();
            for (int i = 0; i < 2; i++) {
                if (t.cell[side][i] >= 0) {
                    goods.add(take(hs[side].bag, t.cell[side][i], t.count[side][i]));
                }
            }
            given.add(goods);
        }
        for (int side = 0; side < 2; side++) {
            for (Goods g : given.get(1 - side)) {
                give(hs[side].bag, g);
            }
            StandInServer.Session x = t.side[side];
            List<byte[]> to = x == s ? out : x.outbox;
            to.add(money(hs[side]));
            to.add(new StandInServer.Msg(2222).i32(4).done());
            to.add(StandInServer.notice("Trade done."));
        }
    }

    // ---- mail ----

    /** 3200: "0", "", recipient, body, gold, item id, item slot[, "0", "0", "0", count]. */
    static void sendMail(StandInServer server, StandInServer.Session s, StandInServer.Packet p, List<byte[]> out)
            throws IOException {
        p.str();
        p.str();
        String to = p.str();
        String body = p.str();
        int gold = num(new String[] {p.str()}, 0);
        int id = num(new String[] {p.str()}, 0);
        int slot = num(new String[] {p.str()}, 0);
        int count = 0;
        if (id != 0) {
            p.str();
            p.str();
            p.str();
            count = num(new String[] {p.str()}, 0);
        }
        Holdings h = of(s.role);
        StandInServer.Role r = server.findRole(to);
        if (r == null || r == s.role) {
            out.add(StandInServer.notice("No one is called " + to + "."));
            return;
        }
        if (gold < 0 || gold > h.gold) {
            out.add(StandInServer.notice("Not enough gold."));
            return;
        }
        Goods g = slot >= 0 && slot < BAG ? h.bag[slot] : null;
        if (id != 0 && (g == null || g.id != id || count <= 0 || count > g.count)) {
            out.add(StandInServer.notice("You have not got that item."));
            return;
        }
        Mail m = new Mail();
        m.from = s.role.name;
        m.body = body;
        m.gold = gold;
        m.item = id != 0 ? take(h.bag, slot, count) : null;
        h.gold -= gold;
        h.attached = null;
        of(r).mail.add(m);
        for (StandInServer.Session o : server.sessions.values()) {
            if (o.role == r) {
                o.outbox.add(StandInServer.notice("New mail from " + m.from + "."));
            }
        }
        out.add(money(h));
        out.add(new StandInServer.Msg(2222).i32(4).done());
        out.add(StandInServer.notice("Mail sent to " + to + "."));
    }

    /** 3202: box, index, from, body, gold, attached item (state 37). */
    static void readMail(Holdings h, int index, List<byte[]> out) throws IOException {
        if (h.mail.isEmpty()) {
            out.add(new StandInServer.Msg(2222).i32(4).done());
            out.add(StandInServer.notice("No mail."));
            return;
        }
        if (index < 0 || index >= h.mail.size()) {
            out.add(StandInServer.notice("No more mail."));
            return;
        }
        Mail m = h.mail.get(index);
        StandInServer.Msg msg = new StandInServer.Msg(3202).u8(0).i32(index).utf(m.from).utf(m.body).i32(m.gold);
        full(msg, m.item, 0);
        out.add(msg.done());
    }

    /** "S:13202&op&box&index": 0 read, 1 delete, 2 take the attachment. */
    static void mailAction(Holdings h, int op, int index, List<byte[]> out) throws IOException {
        if (op == 0 || index < 0 || index >= h.mail.size()) {
            readMail(h, index, out);
            return;
        }
        Mail m = h.mail.get(index);
        if (op == 1) {
            h.mail.remove(index);
            readMail(h, Math.min(index, h.mail.size() - 1), out);
            return;
        }
        if (m.item != null && !give(h.bag, m.item)) {
            out.add(StandInServer.notice("The bag is full."));
            return;
        }
        h.gold += m.gold;
        m.gold = 0;
        m.item = null;
        out.add(money(h));
        readMail(h, index, out);
    }
}
