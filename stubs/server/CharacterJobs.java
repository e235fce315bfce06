/*
 * Part of the stand-in game server (see StandInServer.java): the character jobs: points, skills, forge, pets, souls, appearance, auto-fight, sets, names, guild.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CharacterJobs {
    /** Points a new character has to spend, and the value each of its four attributes starts at. */
    static final int START_POINTS = 20;
    static final int START_STAT = 10;

    /** What these jobs keep of one character. */
    public static final class Sheet {
        public int points = START_POINTS;
        public final int[] stats = {START_STAT, START_STAT, START_STAT, START_STAT};
        public int skillPoints = 3;
        /** Levels of the 20 skills of the skill grid, cell 1 to 20 (skill id 100 + cell). */
        public final int[] skills = new int[20];
        /** The forge's bag: two pieces of gear of one kind, then stacks of stones, crystals, gems, cards. */
        public final List<Thing> bag = new ArrayList<Thing>();

        Sheet() {
            bag.add(new Thing(30001, "Sword", 1, 1, 4));
            bag.add(new Thing(30002, "Blade", 1, 1, 4));
            bag.add(new Thing(501, "Forge stone", 5, 100, 0));
            bag.add(new Thing(502, "Luck crystal", 4, 101, 0));
            bag.add(new Thing(601, "Ruby", 3, 106, 0));
            bag.add(new Thing(701, "Refine card", 3, 102, 0));
        }

        public Thing find(int id) {
            for (Thing t : bag) {
                if (t.id == id) {
                    return t;
                }
            }
            return null;
        }
    }

    /** One bag entry: a piece of gear (ids from 30000, count 1) or a stack. */
    public static final class Thing {
        public final int id;
        public final String name;
        public int count;
        final int kind;
        /** For gear: how many identify lines it can hold plus one (the client's category). */
        final int lines;
        public int plus;
        /** Gem ids set in the three holes (0 = empty). */
        public final int[] gems = new int[3];
        public final String[] refined = {"", "", ""};
        /** Identify lines opened so far, and their texts. */
        public int opened;
        public final String[] identified = {"", "", "", ""};

        Thing(int id, String name, int count, int kind, int lines) {
            this.id = id;
            this.name = name;
            this.count = count;
            this.kind = kind;
            this.lines = lines;
        }
    }

    static final Map<StandInServer.Role, Sheet> SHEETS = new HashMap<StandInServer.Role, Sheet>();

    private CharacterJobs() {
    }

    public static synchronized Sheet sheet(StandInServer.Role r) {
        Sheet sheet = SHEETS.get(r);
        if (sheet == null) {
            sheet = new Sheet();
            SHEETS.put(r, sheet);
        }
        return sheet;
    }

    /** The client's cost of raising an attribute to this value (Hero.scaledLevel). */
    static int cost(int level) {
        int step = 2 + (level - 2) / 10;
        if (level >= 112) {
            step += 12;
        } else if (level >= 102) {
            step += 8;
        } else if (level >= 92) {
            step += 4;
        } else if (level >= 82) {
            step += 2;
        }
        return step;
    }

    /** Answers one client packet of these jobs; false when the packet is not one of them. */
    static boolean packet(StandInServer server, int code, StandInServer.Packet p, StandInServer.Session s,
            List<byte[]> out) throws IOException {
        if (s == null || s.role == null) {
            return false;
        }
        switch (code) {
            case 2114: { // save attribute points: i32 x4, points added to each attribute
                Sheet sh = sheet(s.role);
                int[] add = new int[4];
                int spent = 0;
                for (int i = 0; i < 4; i++) {
                    add[i] = p.i32();
                    for (int k = 1; k <= add[i]; k++) {
                        spent += cost(sh.stats[i] + k);
                    }
                }
                if (spent > sh.points) {
                    out.add(StandInServer.notice("Not enough points."));
                } else {
                    for (int i = 0; i < 4; i++) {
                        sh.stats[i] += add[i];
                    }
                    sh.points -= spent;
                }
                statSheet(s, out);
                return true;
            }
            default:
                return false;
        }
    }

    /** Answers one generic request ("S:1dddd", split at '&'); false when it is not one of these jobs. */
    static boolean command(StandInServer server, String[] parts, StandInServer.Session s, List<byte[]> out)
            throws IOException {
        if (s == null || s.role == null) {
            return false;
        }
        String c = parts[0];
        if (c.equals("S:12107")) { // character stats: the attribute screen
            statSheet(s, out);
            out.add(new StandInServer.Msg(2222).i32(30).done());
        } else if (c.equals("S:12811")) { // reset: every point spent comes back
            Sheet sh = sheet(s.role);
            for (int i = 0; i < 4; i++) {
                while (sh.stats[i] > START_STAT) {
                    sh.points += cost(sh.stats[i]);
                    sh.stats[i]--;
                }
            }
            statSheet(s, out);
        } else if (c.equals("S:13521")) { // the skill grid
            skillList(s, out);
        } else if (c.equals("S:13522") && parts.length > 2) { // learn or raise skill id
            Sheet sh = sheet(s.role);
            int cell = Integer.parseInt(parts[2]) - 100;
            if (cell < 0 || cell >= sh.skills.length) {
                out.add(StandInServer.notice("No such skill."));
            } else if (sh.skillPoints <= 0) {
                out.add(StandInServer.notice("No skill points left."));
            } else {
                sh.skillPoints--;
                sh.skills[cell]++;
                skillList(s, out);
                out.add(StandInServer.notice("Skill " + (cell + 1) + " is now level " + sh.skills[cell] + "."));
            }
        } else if (c.startsWith("S:134") && forge(parts, sheet(s.role), out)) {
            return true;
        } else {
            return false;
        }
        return true;
    }

    static int num(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }

    /** The forge (state 54): its bag, the item chosen on each tab and the six actions. */
    static boolean forge(String[] parts, Sheet sh, List<byte[]> out) throws IOException {
        String c = parts[0];
        if (c.equals("S:13400") && num(parts, 1) != 2) { // open on the first tab
            out.add(forgeBag(new StandInServer.Msg(3400).u8(0).u8(0), sh).u8(0).done());
            return true;
        }
        boolean pick = c.equals("S:13400");
        Thing gear = sh.find(num(parts, pick ? 3 : 2));
        if (c.equals("S:13465")) { // embed, after the dialog: 1 = yes, item, hole, gem's bag slot
            gear = sh.find(num(parts, 2));
        }
        if (gear == null || gear.id < 30000) {
            out.add(StandInServer.notice("Choose a piece of gear first."));
            return true;
        }
        if (pick) { // S:13400&2&tab&item: the item's five blocks, answered as the tab's sub-block
            StandInServer.Msg m = new StandInServer.Msg(3400).u8(num(parts, 2) + 1);
            enhanceBlock(m, sh, gear);
            gemBlock(m, gear);
            refineBlock(m, sh, gear);
            identifyBlock(m, gear);
            item(m, gear, 0).i32(300); // soul transfer: its cost
            out.add(m.done());
            return true;
        }
        if (c.equals("S:13408")) { // enhance: item, material, crystals, protect
            Thing stone = sh.find(501);
            Thing crystal = sh.find(502);
            int crystals = num(parts, 4);
            if (stone.count < 1 || crystal.count < crystals) {
                out.add(StandInServer.notice("Not enough forge stones or crystals."));
                return true;
            }
            stone.count--;
            crystal.count -= crystals;
            gear.plus++;
            out.add(enhanceBlock(new StandInServer.Msg(3408), sh, gear).done());
            out.add(StandInServer.notice(gear.name + " is now +" + gear.plus + "."));
        } else if (c.equals("S:13465")) { // embed a gem
            int hole = num(parts, 3);
            int slot = num(parts, 4);
            Thing gem = slot >= 0 && slot < sh.bag.size() ? sh.bag.get(slot) : null;
            if (num(parts, 1) != 1) {
                return true;
            }
            if (gem == null || gem.kind != 106 || gem.count < 1 || hole < 0 || hole > 2 || gear.gems[hole] != 0) {
                out.add(StandInServer.notice("That gem can't go there."));
                return true;
            }
            gem.count--;
            gear.gems[hole] = gem.id;
            out.add(forgeBag(gemBlock(new StandInServer.Msg(3465), gear), sh).done());
        } else if (c.equals("S:13402")) { // remove a gem: item, 1, hole
            int hole = num(parts, 4);
            if (hole < 0 || hole > 2 || gear.gems[hole] == 0) {
                out.add(StandInServer.notice("That hole is empty."));
                return true;
            }
            sh.find(gear.gems[hole]).count++;
            gear.gems[hole] = 0;
            out.add(forgeBag(gemBlock(new StandInServer.Msg(3464), gear), sh).done());
        } else if (c.equals("S:13463")) { // refine (2) or refine again (3): kind, item, line 1..3
            int line = num(parts, 4) - 1;
            Thing card = sh.find(701);
            if (line < 0 || line > 2 || card.count < 1) {
                out.add(StandInServer.notice("No refine card."));
                return true;
            }
            card.count--;
            gear.refined[line] = (num(parts, 2) == 2 ? "Strength +" : "Agility +") + (gear.plus + line + 1);
            out.add(refineBlock(new StandInServer.Msg(3463), sh, gear).done());
            out.add(StandInServer.notice("Refined: " + gear.refined[line]));
        } else if (c.equals("S:13403")) { // identify the next line (open a hole)
            if (gear.opened >= gear.lines - 1) {
                out.add(StandInServer.notice("No more lines to identify."));
                return true;
            }
            gear.identified[gear.opened] = "Defence +" + (gear.opened + 1) * 5;
            gear.opened++;
            out.add(identifyBlock(new StandInServer.Msg(3403), gear).done());
            out.add(StandInServer.notice("Identified: " + gear.identified[gear.opened - 1]));
        } else if (c.equals("S:13462")) { // soul transfer: from item to the second gear of its kind
            Thing to = sh.find(num(parts, 3));
            if (to == null || to == gear || to.kind != gear.kind) {
                out.add(StandInServer.notice("Choose gear of the same kind."));
                return true;
            }
            to.plus = gear.plus;
            gear.plus = 0;
            for (int i = 0; i < 3; i++) {
                to.gems[i] = gear.gems[i];
                gear.gems[i] = 0;
                to.refined[i] = gear.refined[i];
                gear.refined[i] = "";
            }
            out.add(forgeBag(new StandInServer.Msg(3400).u8(0).u8(4), sh).u8(0).done());
            out.add(StandInServer.notice(gear.name + "'s soul moved to " + to.name + "."));
        } else {
            return false;
        }
        return true;
    }

    /** An ItemFull record: id, name, slot, count, quality, level (gear: its plus), kind, state, lines, price, rank, grade. */
    static StandInServer.Msg item(StandInServer.Msg m, Thing t, int slot) throws IOException {
        if (t == null) {
            return m.i32(0);
        }
        return m.i32(t.id).utf(t.name).i16(slot).i16(t.count).u8(1).u8(t.plus).u8(t.kind).u8(0).u8(t.lines)
                .i32(0).u8(0).u8(0);
    }

    static StandInServer.Msg forgeBag(StandInServer.Msg m, Sheet sh) throws IOException {
        m.u8(sh.bag.size());
        for (int i = 0; i < sh.bag.size(); i++) {
            item(m, sh.bag.get(i), i);
        }
        return m;
    }

    /** Enhance: the gear, stones and crystals, rate, cost, effect, hint, protect count. */
    static StandInServer.Msg enhanceBlock(StandInServer.Msg m, Sheet sh, Thing gear) throws IOException {
        item(m, gear, sh.bag.indexOf(gear));
        item(m, sh.find(501), sh.bag.indexOf(sh.find(501)));
        item(m, sh.find(502), sh.bag.indexOf(sh.find(502)));
        return m.u8(80).i32((gear.plus + 1) * 100).utf("Attack +" + (gear.plus + 1) * 10).utf("")
                .i16(gear.plus >= 7 ? 1 : 0);
    }

    /** Gems: the gear, its three holes (a gem with its text, or 0), the holes' gem types (0 = any), cost. */
    static StandInServer.Msg gemBlock(StandInServer.Msg m, Thing gear) throws IOException {
        item(m, gear, 0);
        for (int i = 0; i < 3; i++) {
            if (gear.gems[i] == 0) {
                m.i32(0);
            } else {
                item(m, new Thing(gear.gems[i], "Ruby", 1, 106, 0), 0).utf("Strength +5");
            }
        }
        return m.u8(0).u8(0).u8(0).i32(50);
    }

    /** Refine: the gear, the refine cards, cost, the three refined lines ("" = not yet). */
    static StandInServer.Msg refineBlock(StandInServer.Msg m, Sheet sh, Thing gear) throws IOException {
        item(m, gear, 0);
        item(m, sh.find(701), sh.bag.indexOf(sh.find(701))).i32(200);
        for (int i = 0; i < 3; i++) {
            m.utf(gear.refined[i]);
        }
        return m;
    }

    /** Identify: the gear, no cards, 0, lines opened, then four line texts. */
    static StandInServer.Msg identifyBlock(StandInServer.Msg m, Thing gear) throws IOException {
        item(m, gear, 0).u8(0).i32(0).u8(gear.opened).u8(4);
        for (int i = 0; i < 4; i++) {
            m.utf(gear.identified[i]);
        }
        return m;
    }

    /** 3521: skill points, then each skill: id, name, icon, level, cell (1-based). */
    static void skillList(StandInServer.Session s, List<byte[]> out) throws IOException {
        Sheet sh = sheet(s.role);
        StandInServer.Msg m = new StandInServer.Msg(3521).i16(sh.skillPoints).u8(sh.skills.length);
        for (int i = 0; i < sh.skills.length; i++) {
            m.i16(100 + i).utf("Skill " + (i + 1)).u8(0).u8(sh.skills[i]).u8(i + 1);
        }
        out.add(m.done());
    }

    /** 2107 (points at 0, the four attributes at 15..18) and 2112 (the stat table with its header). */
    static void statSheet(StandInServer.Session s, List<byte[]> out) throws IOException {
        Sheet sh = sheet(s.role);
        StandInServer.Msg m = new StandInServer.Msg(2107).i16(sh.points);
        for (int i = 1; i < 19; i++) {
            m.i16(i >= 15 ? sh.stats[i - 15] : 0);
        }
        out.add(m.i32(0).i32(0).utf("").utf("").done());
        StandInServer.Msg t = new StandInServer.Msg(2112).i32(0).i32(0).i32(0).i16(0);
        for (int i = 0; i < 16; i++) {
            t.i32(i % 4 == 0 ? sh.stats[i / 4] : 0);
        }
        out.add(t.done());
    }
}
