/*
 * Part of the stand-in game server (see StandInServer.java): the world jobs: monsters and NPCs, combat, skills, gathering, death, shortcuts, role menu, server panels, routes.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Msg;

final class WorldJobs {
    private WorldJobs() {
    }

    /** Monster types: type id, level, hit points, damage dealt back per blow, percent lost per blow taken. */
    static final int[][] TYPES = {{1, 3, 100, 10, 34}, {2, 9, 100, 55, 10}};
    static final String[] TYPE_NAMES = {"Sói xám", "Hổ dữ"};
    /** Monster spawns of every map: type id, tile x, tile y. */
    static final int[][] SPAWNS = {{1, 7, 5}, {2, 9, 12}, {1, 4, 2}};
    /** NPCs of every map: id, name, tile x, tile y, visibility (1 = hidden until the quest). */
    static final Object[][] NPCS = {{1, "Trưởng làng", 2, 12, 0}, {2, "Hồn ma", 17, 12, 1}};
    /** The one gather object of every map (a herb): its index and tile. */
    static final int HERB = 1;
    static final int HERB_X = 16;
    static final int HERB_Y = 3;
    /** The herb as an item (the quest asks for it). */
    static final int HERB_ITEM = 800;
    static final int BLOW = 34;
    static final int SKILL_ID = 101;
    static final int SKILL_BLOW = 60;
    static final int SKILL_MANA = 20;
    /** How long a dead monster or a picked herb stays away; it comes back on a later poll. */
    static final long RESPAWN_MS = 5000;

    /** One live monster of a map. */
    static final class Mob {
        int type;
        int x;
        int y;
        int hp = 100;
        long backAt;
    }

    /** The state of one player here: hit points, mana and experience in percent, shortcut slots, quest, herbs, team, friends. */
    static final class Fighter {
        int hp = 100;
        int mp = 100;
        int exp;
        final int[][] slots = new int[16][];
        boolean quest;
        int herbs;
        int kills;
        long herbBackAt;
        final List<Integer> team = new ArrayList<Integer>();
        final List<Integer> friends = new ArrayList<Integer>();
        /** The far end (map, cell) of a route to another map, sent again once the hero is there. */
        int[] routeGoal;
    }

    static final Map<Integer, Mob[]> MOBS = new HashMap<Integer, Mob[]>();
    static final Map<Integer, Fighter> FIGHTERS = new HashMap<Integer, Fighter>();

    static Mob[] mobs(int map) {
        Mob[] m = MOBS.get(map);
        if (m == null) {
            m = new Mob[SPAWNS.length];
            for (int i = 0; i < m.length; i++) {
                m[i] = new Mob();
                m[i].type = SPAWNS[i][0];
                m[i].x = SPAWNS[i][1];
                m[i].y = SPAWNS[i][2];
            }
            MOBS.put(map, m);
        }
        return m;
    }

    static Fighter fighter(StandInServer.Role r) {
        Fighter f = FIGHTERS.get(r.id);
        if (f == null) {
            f = new Fighter();
            FIGHTERS.put(r.id, f);
        }
        return f;
    }

    static int[] type(int typeId) {
        for (int[] t : TYPES) {
            if (t[0] == typeId) {
                return t;
            }
        }
        return TYPES[0];
    }

    /** The 2301 block of monster i: flags (index, hidden bit 15, dead bit 14), hp %, state, label. */
    static Msg mobBlock(Msg m, int i, Mob mob) throws IOException {
        return m.i16(i | (mob.hp <= 0 ? 0x4000 : 0)).u8(mob.hp).u8(0).utf(mob.hp < 100 && mob.hp > 0 ? mob.hp + "%" : "");
    }

    /** The 2201 sub-0 reply (monster types, monsters, NPCs, routes) and what follows a map load. */
    static void scene(StandInServer.Session s, List<byte[]> out) throws IOException {
        StandInServer.Role r = s.role;
        Fighter f = fighter(r);
        Mob[] mobs = mobs(r.map);
        Msg m = new Msg(2201).u8(0).u8(TYPES.length);
        for (int i = 0; i < TYPES.length; i++) {
            m.i16(TYPES[i][0]).u8(TYPES[i][1]).utf(TYPE_NAMES[i]).i16(TYPES[i][2]).i16(24).i16(24);
        }
        m.u8(mobs.length);
        for (int i = 0; i < mobs.length; i++) {
            mobBlock(m.i16(mobs[i].type).u8(mobs[i].x).u8(mobs[i].y), i, mobs[i]);
        }
        m.u8(NPCS.length);
        for (Object[] n : NPCS) {
            int hidden = (Integer) n[4] == 1 && !f.quest ? 1 : 0;
            m.i16((Integer) n[0]).utf((String) n[1]).i16((Integer) n[3] * StandInServer.MAP_W + (Integer) n[2])
                    .u8(30).u8(1).u8(hidden).u8(0);
        }
        out.add(m.u8(0).done());
        out.add(new Msg(2310).u8(TYPES.length).u8(0).u8(1).done());
        out.add(new Msg(2304).u8(1).i16(1).u8(f.quest ? 2 : 1).done());
        out.add(new Msg(2308).u8(HERB | (f.herbBackAt > 0 ? 0x80 : 0)).done());
        out.add(status(r, f));
        out.add(new Msg(2307).u8(16).u8(1).i32(SKILL_ID).u8(1).u8(0).i16(SKILL_MANA).u8(1).i16(80).i16(2)
                .utf("").i16(0).u8(0).i16(0).u8(0).done());
        out.add(shortcuts(r, f));
        if (f.routeGoal != null && f.routeGoal[0] == r.map) { // the route's leg on this map
            out.add(new Msg(3016).u8(1).i32(r.map).i32(f.routeGoal[1]).u8(4).done());
            f.routeGoal = null;
        }
    }

    /** 2307 sub 0: level, hp %, max hp, mp %, max mp, exp %. */
    static byte[] status(StandInServer.Role r, Fighter f) throws IOException {
        return new Msg(2307).u8(0).u8(r.level).u8(f.hp).i32(500).u8(f.mp).i32(100).u8(f.exp).done();
    }

    /** Experience is counted in percent of a level: each full hundred raises the level by one. */
    static void gainExp(StandInServer.Session s, int exp, List<byte[]> out) throws IOException {
        Fighter f = fighter(s.role);
        f.exp += exp;
        s.role.level += f.exp / 100;
        f.exp %= 100;
        out.add(status(s.role, f));
    }

    /** One KeyView record: type, level, state, id, name, hint, cooldown, icon, cost, range, target, value. */
    static Msg keyView(Msg m, int[] slot, ItemJobs.Holdings h) throws IOException {
        if (slot == null) {
            return m.u8(0).u8(0).u8(0).i16(0).utf("").utf("").i16(0).u8(0).i16(0).i16(0).u8(0).i16(0);
        }
        if (slot[0] == 1) { // an item: its count is the cost
            int at = ItemJobs.find(h.bag, slot[1]);
            return m.u8(1).u8(0).u8(0).i16(slot[1]).utf(at < 0 ? "" : h.bag[at].name).utf("").i16(0).u8(0)
                    .i16(at < 0 ? 0 : h.bag[at].count).i16(0).u8(0).i16(0);
        }
        if (slot[0] == 4) {
            return m.u8(4).u8(1).u8(0).i16(slot[1]).utf("Hỏa cầu").utf("Gây sát thương lớn").i16(2).u8(1)
                    .i16(SKILL_MANA).i16(80).u8(2).i16(0);
        }
        String[] help = {"", "Lên", "Xuống", "Trái", "Phải", "Tấn công", "Túi", "Nhân vật", "Bạn bè",
            "Xung quanh", "Nhiệm vụ", "Tìm đường", "Bản đồ", "VIP", "Cài đặt"};
        // a function key (-1) carries its function in the second byte as well
        return m.u8(slot[0] & 0xFF).u8(slot[0] == -1 ? slot[1] : 0).u8(0).i16(slot[1]).utf(slot[1] < help.length ? help[slot[1]] : "")
                .utf("").i16(0).u8(0).i16(0).i16(0).u8(0).i16(0);
    }

    /** 3450: all 16 shortcut slots, no mode; a new character has the skill, the potions and the quests. */
    static byte[] shortcuts(StandInServer.Role r, Fighter f) throws IOException {
        ItemJobs.Holdings h = ItemJobs.of(r);
        if (f.slots[0] == null && f.slots[1] == null) {
            f.slots[0] = new int[] {4, SKILL_ID};
            f.slots[1] = new int[] {1, h.bag[2].id};
            f.slots[8] = new int[] {-1, 10};
        }
        Msg m = new Msg(3450).u8(16);
        for (int i = 0; i < 16; i++) {
            keyView(m.u8(i), f.slots[i], h);
        }
        return m.u8(-1).done();
    }

    static StandInServer.Session byRole(StandInServer server, int id) {
        for (StandInServer.Session o : server.sessions.values()) {
            if (o.role != null && o.role.id == id && o.inWorld) {
                return o;
            }
        }
        return null;
    }

    /** Sends a message to every player on the session's map but the session itself. */
    static void toOthers(StandInServer server, StandInServer.Session s, byte[] message) {
        for (StandInServer.Session o : server.sessions.values()) {
            if (o != s && o.inWorld && o.role != null && o.role.map == s.role.map) {
                o.outbox.add(message);
            }
        }
    }

    /** Hurts monster i of the session's map; the monster strikes back while it lives. */
    static void hitMonster(StandInServer server, StandInServer.Session s, int i, int blow, List<byte[]> out)
            throws IOException {
        Mob[] mobs = mobs(s.role.map);
        Fighter f = fighter(s.role);
        if (i < 0 || i >= mobs.length || mobs[i].hp <= 0) {
            out.add(StandInServer.notice("Mục tiêu không còn."));
            return;
        }
        Mob mob = mobs[i];
        blow = blow * type(mob.type)[4] / BLOW;
        mob.hp = Math.max(0, mob.hp - blow);
        out.add(new Msg(2503).u8(2).i32(i).u8(1).i16(-blow).i32(0).done());
        byte[] block = mobBlock(new Msg(2301), i, mob).done();
        out.add(block);
        toOthers(server, s, block);
        toOthers(server, s, new Msg(2502).u8(1).i32(s.role.id).u8(2).i32(i).i16(blow).u8(1).done());
        if (mob.hp <= 0) {
            mob.backAt = System.currentTimeMillis() + RESPAWN_MS;
            f.kills++;
            gainExp(s, 50, out);
            out.add(StandInServer.notice("Đã hạ " + TYPE_NAMES[mob.type - 1] + "."));
            return;
        }
        int damage = type(mob.type)[3];
        f.hp = Math.max(0, f.hp - damage);
        out.add(new Msg(2502).u8(2).i32(i).u8(1).i32(s.role.id).i16(damage).u8(1).done());
        out.add(new Msg(2503).u8(0).i32(s.role.id).u8(1).i16(-damage).i32(0).done());
        out.add(CharacterJobs.autoSync(s));
    }

    /** Answers one client packet of these jobs; false when the packet is not one of them. */
    static boolean packet(StandInServer server, int code, StandInServer.Packet p, StandInServer.Session s,
            List<byte[]> out) throws IOException {
        if (code == 5000) {
            p.in.mark(64);
            p.str();
            int type = p.u8();
            int id = p.i32();
            if (type != 8 || s == null || s.role == null) {
                p.in.reset();
                return false;
            }
            byte[] data = id == HERB ? new Msg(0).u8(0).i16(s.role.map).i16(HERB).u8(0).utf("Cây thuốc")
                    .i16(HERB_Y * StandInServer.MAP_W + HERB_X).payload() : new byte[0];
            out.add(new Msg(5000).u8(8).i32(id).i16(data.length).raw(data).done());
            return true;
        }
        if (s == null || s.role == null) {
            return false;
        }
        Fighter f = fighter(s.role);
        switch (code) {
            case 2205: { // poll: monsters come back and the herb regrows
                if (!s.inWorld) {
                    return false;
                }
                Mob[] mobs = mobs(s.role.map);
                for (int i = 0; i < mobs.length; i++) {
                    if (mobs[i].hp <= 0 && System.currentTimeMillis() >= mobs[i].backAt) {
                        mobs[i].hp = 100;
                        byte[] block = mobBlock(new Msg(2301), i, mobs[i]).done();
                        out.add(block);
                        toOthers(server, s, block);
                    }
                }
                if (f.herbBackAt > 0 && System.currentTimeMillis() >= f.herbBackAt) {
                    f.herbBackAt = 0;
                    out.add(new Msg(2308).u8(HERB).done());
                }
                return false;
            }
            case 2501: { // attack: action (1 player, 2 monster), target, frame
                int action = p.u8();
                int target = p.i32();
                if (f.hp <= 0) {
                    return true;
                }
                if (action == 2) {
                    hitMonster(server, s, target, BLOW, out);
                } else {
                    StandInServer.Session o = byRole(server, target);
                    if (o == null || o.role.map != s.role.map || fighter(o.role).hp <= 0) { // the dead are out of the fight
                        out.add(StandInServer.notice("Mục tiêu không còn."));
                        return true;
                    }
                    if (s.role.map == StandInServer.FIRST_MAP) { // the safe zone (2200 flag 1)
                        out.add(StandInServer.notice("Không thể tấn công trong khu vực an toàn."));
                        return true;
                    }
                    Fighter of = fighter(o.role);
                    of.hp = Math.max(0, of.hp - 10);
                    out.add(new Msg(2503).u8(1).i32(o.role.id).u8(1).i16(-10).i32(0).done());
                    o.outbox.add(new Msg(2502).u8(1).i32(s.role.id).u8(1).i32(o.role.id).i16(10).u8(1).done());
                    o.outbox.add(new Msg(2503).u8(0).i32(o.role.id).u8(1).i16(-10).i32(0).done());
                    o.outbox.add(CharacterJobs.autoSync(o));
                    if (of.hp <= 0) { // the others there see the death (2302: life 0, state bit 0)
                        toOthers(server, o, StandInServer.moved(o.role));
                    }
                }
                return true;
            }
            case 3525: { // cast a skill: skill id, target type, target id
                int skill = p.i32();
                int targetType = p.u8();
                int target = p.i32();
                if (skill != SKILL_ID || f.mp < SKILL_MANA) {
                    out.add(StandInServer.notice("Không đủ ma pháp."));
                    return true;
                }
                f.mp -= SKILL_MANA;
                if (targetType == 2) {
                    hitMonster(server, s, target, SKILL_BLOW, out);
                }
                out.add(CharacterJobs.autoSync(s));
                return true;
            }
            case 2208: { // talk to an NPC: map, npc id, marker
                p.i32();
                int npc = p.in.readShort();
                out.add(npcDialog(s, f, npc));
                return true;
            }
            case 3512: { // gather an object: its index
                int id = p.in.readShort();
                if (id != HERB || f.herbBackAt > 0) {
                    out.add(StandInServer.notice("Không có gì để thu thập."));
                    return true;
                }
                f.herbs++;
                f.herbBackAt = System.currentTimeMillis() + RESPAWN_MS;
                out.add(new Msg(2308).u8(0x80 | HERB).done());
                out.add(StandInServer.notice("Thu được Cây thuốc (" + f.herbs + ")."));
                return true;
            }
            case 2224: { // position after a respawn or teleport
                s.role.tileX = p.u8();
                s.role.tileY = p.u8();
                return true;
            }
            case 3452: { // set a shortcut: slot, type, id
                int slot = p.u8();
                int type = p.i8();
                int id = p.i32();
                if (slot < 0 || slot >= 16) {
                    return true;
                }
                // the picker's list: 1 skills, 2 items, 3 functions (the client's own list)
                f.slots[slot] = id <= 0 ? null : new int[] {type == 1 ? 4 : type == 3 ? -1 : 1, id};
                out.add(keyView(new Msg(3452).u8(slot), f.slots[slot], ItemJobs.of(s.role)).done());
                return true;
            }
            case 3453: { // use an item shortcut: slot, 0, 0; a potion heals 30
                int slot = p.u8();
                if (slot >= 16 || f.slots[slot] == null || f.slots[slot][0] != 1) {
                    return true;
                }
                ItemJobs.Holdings h = ItemJobs.of(s.role);
                int at = ItemJobs.find(h.bag, f.slots[slot][1]);
                boolean potion = at >= 0 && h.bag[at].name.equals("Bình máu");
                ItemJobs.use(h, f.slots[slot][1], out);
                if (potion) {
                    f.hp = Math.min(100, f.hp + 30);
                }
                out.add(keyView(new Msg(3454).u8(slot), f.slots[slot], h).done());
                out.add(CharacterJobs.autoSync(s));
                return true;
            }
            case 2209: // the role-menu grid
                out.add(roleGrid());
                return true;
            case 2213: // the role-menu buttons
                out.add(new Msg(2213).utf("").u8(6).utf("Nhiệm vụ").utf("S:12704").utf("Bạn bè").utf("S:12202")
                        .utf("Xếp hạng").utf("S:12240").utf("Viết thư").utf("S:13210").utf("Hộp thư").utf("S:13201")
                        .utf("Tìm hàng").utf("S:13350").done());
                return true;
            default:
                return false;
        }
    }

    /** The role menu's grid: groups of entries, each a server request (S:) or a local link (L:). */
    static byte[] roleGrid() throws IOException {
        return new Msg(2209).u8(0).u8(6)
                .utf("Hệ thống").u8(6).utf("Phím tắt").utf("L:40").utf("Về thành").utf("L:42")
                .utf("Tìm đường").utf("S:13015").utf("Cài đặt mạng").utf("S:12223&13").utf("Đổi nhân vật").utf("L:50")
                .utf("Thoát").utf("L:26")
                .utf("Xã hội").u8(8).utf("Bạn bè").utf("S:12202").utf("Xung quanh").utf("S:12220")
                .utf("Xếp hạng").utf("S:12240").utf("Bang hội").utf("S:12400").utf("Tìm người").utf("L:119")
                .utf("Kết bạn").utf("L:33").utf("Danh sách đen").utf("L:34").utf("Lời chào").utf("S:12223&18")
                .utf("Nhiệm vụ").u8(1).utf("Nhiệm vụ").utf("S:12704")
                .utf("Nhân vật").u8(7).utf("Kỹ năng").utf("S:13521").utf("Rèn").utf("S:13400").utf("Thú cưỡi").utf("S:14501")
                .utf("Vũ hồn").utf("S:18130").utf("Ngoại hình").utf("S:18310").utf("Thám hiểm").utf("S:18241")
                .utf("Đổi tên").utf("L:116")
                .utf("Bang").u8(4).utf("Lập bang").utf("S:13480").utf("Tìm bang").utf("L:52").utf("Mời vào bang").utf("L:51")
                .utf("Thông báo bang").utf("L:120")
                .utf("Trợ giúp").u8(5).utf("Hướng dẫn").utf("L:11").utf("Giới thiệu").utf("L:12").utf("Hỗ trợ").utf("S:12223&12")
                .utf("Quà tặng").utf("S:19009").utf("Trang thoát").utf("L:5").done();
    }

    /**
     * The friends page: its buttons come up as a pop-up (remove, private chat). As the mail
     * recipient picker (S:12202&1) its one button takes the chosen friend into the mail (L:36).
     */
    static byte[] friends(StandInServer server, Fighter f, boolean picker) throws IOException {
        Msg m = page(new Msg(2206).u8(0).u8(1).u8(0), 3, "Bạn", "", "L:4");
        m = picker ? m.u8(1).utf("Chọn").utf("L:36") : m.u8(2).utf("Xoá").utf("S:12207&2").utf("Chat riêng").utf("L:27");
        m.u8(f.friends.size());
        for (int id : f.friends) {
            StandInServer.Session o = byRole(server, id);
            cell(m, (o != null ? o.role.name + "(trực tuyến)" : "#" + id), "", String.valueOf(id));
        }
        return m.done();
    }

    /** 2306: the team, each member's id and state. */
    static byte[] team(StandInServer server, Fighter f) throws IOException {
        Msg m = new Msg(2306).u8(f.team.size());
        for (int id : f.team) {
            m.i32(id).u8(byRole(server, id) != null ? 1 : 0);
        }
        return m.done();
    }

    /** One panel page: type, default cell, title, body, back command, bind, '*' and '#' commands. */
    static Msg page(Msg m, int type, String title, String body, String back) throws IOException {
        return m.u8(type).u8(0).utf(title).utf(body).utf(back).i32(0).utf("").utf("");
    }

    /** A panel cell: text, title, packed icon/button bits, action. */
    static Msg cell(Msg m, String text, String title, String action) throws IOException {
        return m.utf(text).utf(title).i64(0x7FFFFL << 12).utf(action);
    }

    /** The guild page (S:12400): a dialog page with option buttons, telling of the player's guild. */
    static byte[] guildPage(StandInServer.Session s) throws IOException {
        CharacterJobs.Guild g = CharacterJobs.guildOf(s.role);
        String body = g == null ? "(N) chưa có bang hội." : "Bang " + g.name + ": " + g.members.size() + " thành viên, bang chủ "
                + g.members.get(0).name + ". " + g.announcement;
        return page(new Msg(2206).u8(0).u8(1).u8(0), 22, "Bang hội", body, "L:4").u8(2)
                .utf("Tìm bang").utf("S:12401").utf("Đóng").utf("L:4").u8(0).done();
    }

    static byte[] npcDialog(StandInServer.Session s, Fighter f, int npc) throws IOException {
        Msg m = new Msg(2206).u8(0).u8(1).u8(0);
        if (npc == 1) {
            page(m, 1, "Trưởng làng", f.quest ? "(N), hãy tìm Hồn ma ở phía đông." : "Chào (N)! Làng đang gặp nguy.", "L:4")
                    .u8(6).utf("Nhận nhiệm vụ").utf("S:12713&1").utf("Hỏi chuyện").utf("S:12603&1")
                    .utf("Cửa hàng").utf("S:13300&101").utf("Nhà kho").utf("S:16001").utf("Đổi kinh nghiệm").utf("S:14580")
                    .utf("Đi xa").utf("S:12606&1").u8(0);
        } else {
            page(m, 1, "Hồn ma", "(N)... cứu ta với.", "L:4").u8(1).utf("Giúp đỡ").utf("S:12607&2").u8(0);
        }
        return m.done();
    }

    /** Answers one generic request ("S:1dddd", split at '&'); false when it is not one of these jobs. */
    static boolean command(StandInServer server, String[] parts, StandInServer.Session s, List<byte[]> out)
            throws IOException {
        if (s == null || s.role == null) {
            return false;
        }
        Fighter f = fighter(s.role);
        String c = parts[0];
        if (c.equals("S:12713")) { // take the elder's quest
            if (!f.quest) {
                f.quest = true;
                out.add(new Msg(8106).i16(2).u8(0).done());
                out.add(new Msg(2304).u8(1).i16(1).u8(2).done());
            }
            out.add(new Msg(2713).u8(1).utf("Tìm Hồn ma").utf("Hồn ma ở phía đông làng.").done());
            out.add(StandInServer.notice("Nhận nhiệm vụ: Tìm Hồn ma."));
            return true;
        }
        if (c.equals("S:12603")) { // the elder asks a yes/no question in the world
            out.add(new Msg(2222).i32(4).done());
            out.add(new Msg(2603).i32(7).i32(2604).utf("Ngươi có muốn nghe chuyện cũ?").done());
            return true;
        }
        if (c.equals("S:12604")) { // the yes/no answer: 1 yes, 2 no, 3 auto; then the question id
            boolean yes = parts.length > 2 && parts[1].equals("1") && parts[2].equals("7");
            out.add(new Msg(2602).utf(yes ? "Ngày xưa làng rất yên bình." : "Vậy hẹn lần sau.").done());
            return true;
        }
        if (c.equals("S:12606")) { // an option list in the world
            out.add(new Msg(2222).i32(4).done());
            out.add(new Msg(2606).i32(3).i32(2605).utf("Đi đâu?").u8(2).utf("Bãi đá").utf("Ở lại").done());
            return true;
        }
        if (c.equals("S:12605")) { // the option chosen: id, index
            if (parts.length > 2 && parts[2].equals("0")) {
                out.add(new Msg(2162).utf("Lên đường tới Bãi đá!").i16(10).i16(40).i16(30).done());
                out.add(new Msg(2222).i32(-1).done());
            } else {
                out.add(new Msg(2609).utf("Ở lại làng.").utf("/chào").done());
            }
            return true;
        }
        if (c.equals("S:12607")) { // the ghost's confirm dialog
            out.add(new Msg(2222).i32(4).done());
            out.add(new Msg(2607).u8(0).utf("ghost").i32(2608).i32(4).utf("Dùng Cây thuốc để giúp Hồn ma?").done());
            return true;
        }
        if (c.equals("S:12608")) { // its yes: 1, then the argument: a prompt for how many herbs
            out.add(new Msg(3354).utf("Hồn ma").utf("Ngươi chưa có Cây thuốc.").i32(f.herbs).i32(2609).utf("ghost")
                    .i32(2610).utf("ghost").done());
            return true;
        }
        if (c.equals("S:12609")) { // the prompt's value: argument, count
            int n = Math.min(f.herbs, Integer.parseInt(parts[parts.length - 1]));
            f.herbs -= n;
            out.add(StandInServer.notice("Hồn ma nhận " + n + " Cây thuốc."));
            return true;
        }
        if (c.equals("S:12610")) { // the prompt cancelled
            out.add(new Msg(2604).u8(0).utf("Hồn ma buồn bã.").done());
            return true;
        }
        if (c.equals("S:12202")) { // friends: a list page, or with &1 the mail recipient picker
            out.add(friends(server, f, parts.length > 1 && parts[1].equals("1")));
            return true;
        }
        if (c.equals("S:12207")) { // 0&0&id add a friend, 2&id remove one
            int id = Integer.parseInt(parts[parts.length - 1]);
            StandInServer.Session o = byRole(server, id);
            if (parts[1].equals("0") && o != null && !f.friends.contains(id)) {
                f.friends.add(id);
                out.add(StandInServer.notice("Đã kết bạn với " + o.role.name + "."));
                out.add(new Msg(2222).i32(-1).done());
            } else if (parts[1].equals("2")) {
                f.friends.remove(Integer.valueOf(id));
                out.add(friends(server, f, false));
            } else {
                out.add(StandInServer.notice("Không thể kết bạn."));
                out.add(new Msg(2222).i32(-1).done());
            }
            return true;
        }
        if (c.equals("S:12220")) { // nearby players: a list page; its button inspects the chosen one
            Msg m = page(new Msg(2206).u8(0).u8(1).u8(0), 3, "Người chơi xung quanh", "", "L:4").u8(2)
                    .utf("Quan sát").utf("S:12215&12").utf("Kết bạn").utf("S:12207&0&0");
            List<StandInServer.Role> near = new ArrayList<StandInServer.Role>();
            for (StandInServer.Session o : server.sessions.values()) {
                if (o != s && o.inWorld && o.role != null && o.role.map == s.role.map) {
                    near.add(o.role);
                }
            }
            m.u8(near.size());
            for (StandInServer.Role r : near) {
                cell(m, r.name + " Lv" + r.level, r.name, String.valueOf(r.id));
            }
            out.add(m.done());
            return true;
        }
        if (c.equals("S:12240")) { // ranking: two tabs paged by digits, tables with columns
            Msg m = new Msg(2206).u8(1).u8(2).u8(0);
            List<StandInServer.Role> all = new ArrayList<StandInServer.Role>();
            for (List<StandInServer.Role> list : server.roles.values()) {
                all.addAll(list);
            }
            for (int tab = 0; tab < 2; tab++) {
                final boolean byLevel = tab == 0;
                java.util.Collections.sort(all, new java.util.Comparator<StandInServer.Role>() {
                    public int compare(StandInServer.Role a, StandInServer.Role b) {
                        return byLevel ? b.level - a.level : fighter(b).kills - fighter(a).kills;
                    }
                });
                page(m, 10, tab == 0 ? "Cấp độ" : "Diệt quái", "", "L:4").u8(3).utf("Hạng").u8(30).utf("Tên").u8(90)
                        .utf(tab == 0 ? "Cấp" : "Quái").u8(40).u8(0);
                m.u8(Math.min(all.size(), 20));
                for (int i = 0; i < all.size() && i < 20; i++) {
                    StandInServer.Role r = all.get(i);
                    int value = tab == 0 ? r.level : fighter(r).kills;
                    cell(m, (i + 1) + "&" + r.name + "&" + value, r.name, String.valueOf(r.id));
                }
            }
            out.add(m.done());
            return true;
        }
        if (c.equals("S:12704")) { // quests: the list (2713) and a detail+list page of them
            Msg m = page(new Msg(2206).u8(0).u8(1).u8(0), 19, "Nhiệm vụ",
                    f.quest ? "Tìm Hồn ma ở phía đông làng." : "Chưa có nhiệm vụ.", "L:4").u8(0);
            m.u8(f.quest ? 1 : 0);
            if (f.quest) { // the quest's item: its details are S:12215&0&2&id
                cell(m, "Cây thuốc (" + f.herbs + ")", "Cây thuốc", "0&2&" + HERB_ITEM);
            }
            out.add(new Msg(2713).u8(f.quest ? 1 : 0).raw(f.quest ? new Msg(0).utf("Tìm Hồn ma").utf("Hồn ma ở phía đông làng.").payload() : new byte[0]).done());
            out.add(m.done());
            return true;
        }
        if (c.equals("S:12400")) {
            out.add(guildPage(s));
            return true;
        }
        if (c.equals("S:12401")) { // the guilds there are, each with its member count
            StringBuilder guilds = new StringBuilder();
            for (CharacterJobs.Guild g : CharacterJobs.GUILDS) {
                guilds.append(guilds.length() > 0 ? ", " : "").append(g.name).append(" (").append(g.members.size()).append(")");
            }
            out.add(page(new Msg(2161).u8(0).u8(1).u8(0), 18, "Tìm bang", guilds.length() > 0 ? guilds.toString() : "Chưa có bang hội nào.", "POP")
                    .u8(0).u8(0).done());
            return true;
        }
        if (c.equals("S:12903")) { // invite to a team: both join at once
            StandInServer.Session o = byRole(server, Integer.parseInt(parts[parts.length - 1]));
            if (o == null) {
                out.add(StandInServer.notice("Người chơi không còn ở đây."));
                out.add(new Msg(2222).i32(-1).done());
                return true;
            }
            Fighter of = fighter(o.role);
            f.team.clear();
            f.team.add(s.role.id);
            f.team.add(o.role.id);
            of.team.clear();
            of.team.addAll(f.team);
            out.add(team(server, f));
            out.add(new Msg(2222).i32(-1).done());
            o.outbox.add(team(server, of));
            return true;
        }
        if (c.equals("S:13015") && parts.length > 1 && parts[1].length() > 0) { // world map: one map's info
            int map = Integer.parseInt(parts[1]);
            StringBuffer text = new StringBuffer(StandInServer.mapName(map)).append(": ");
            for (int i = 0; i < TYPES.length; i++) {
                text.append(TYPE_NAMES[i]).append(" (cấp ").append(TYPES[i][1]).append("), ");
            }
            text.append((String) NPCS[0][1]).append(".");
            out.add(page(new Msg(2206).u8(0).u8(1).u8(0), 2, StandInServer.mapName(map), text.toString(), "L:49").u8(1)
                    .utf("Tìm đường").utf("S:13016&3&" + map).u8(0).done());
            return true;
        }
        if (c.equals("S:13015")) { // path-finding: where to go
            Msg m = page(new Msg(2206).u8(0).u8(1).u8(0), 3, "Tìm đường", "", "L:4").u8(1).utf("Đi").utf("S:13004")
                    .u8(2);
            cell(m, "Trưởng làng", "NPC", "npc");
            cell(m, "Sói xám", "Quái", "mob");
            out.add(m.done());
            return true;
        }
        if (c.equals("S:13004")) { // a route on this map: to the elder (talk) or to a wolf (fight)
            boolean npc = parts.length > 1 && parts[1].equals("npc");
            int cell = npc ? 12 * StandInServer.MAP_W + 2 : 5 * StandInServer.MAP_W + 6;
            out.add(new Msg(npc ? 3004 : 3007).u8(1).i32(s.role.map).i32(cell).u8(npc ? 1 : 0).done());
            return true;
        }
        if (c.equals("S:13016")) { // a route to another map (world map): through the portal
            int map = Integer.parseInt(parts[parts.length - 1]);
            if (map == s.role.map || (map != StandInServer.FIRST_MAP && map != StandInServer.SECOND_MAP)) {
                out.add(StandInServer.notice("Không tìm được đường."));
                out.add(new Msg(2222).i32(-1).done());
                return true;
            }
            // to the portal, then the goal on the other map; the hero's route ends at the portal, so
            // the other map's leg comes again when the hero arrives there
            f.routeGoal = new int[] {map, 7 * StandInServer.MAP_W + 5};
            out.add(new Msg(3016).u8(2).i32(s.role.map).i32(7 * StandInServer.MAP_W + 17).i32(map)
                    .i32(f.routeGoal[1]).u8(4).done());
            return true;
        }
        if (c.equals("S:12113")) { // revive: 0 at the revive point, 1 where the hero fell
            if (f.hp > 0) {
                out.add(new Msg(2222).i32(4).done());
                return true;
            }
            f.hp = 100;
            f.mp = 100;
            if (parts.length > 2 && parts[2].equals("0")) {
                s.role.tileX = StandInServer.REVIVE_X;
                s.role.tileY = StandInServer.REVIVE_Y;
                out.add(new Msg(2307).u8(5).u8(s.role.tileX).u8(s.role.tileY).done());
            }
            out.add(CharacterJobs.autoSync(s));
            out.add(new Msg(2222).i32(4).done());
            toOthers(server, s, StandInServer.moved(s.role));
            return true;
        }
        if (c.equals("S:13451")) { // shortcut setup: the picker lists, then state 40
            out.add(new Msg(3451).u8(1).i16(SKILL_ID).utf("Hỏa cầu").i16(0).utf("Gây sát thương lớn").i16(1).u8(4)
                    .u8(1).u8(0).u8(0).done());
            return true;
        }
        return false;
    }
}
