/*
 * Part of the stand-in game server (see StandInServer.java): the character jobs: attribute points,
 * skills, forge, pets and mounts, soul weapons, appearance, auto-fight, exploring (state 214), finding
 * goods (state 211), guild and social forms. Screens the role menu opens answer "S:1" + the code of
 * their reply (S:13521 skills, S:13400 forge, S:14501 pets, S:18130 souls, S:18310 appearance,
 * S:18241 exploring, S:13350 find goods, S:13480 found a guild).
 */
package server;

import static server.ItemJobs.num;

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

        /** Pets and mounts: the form ridden (0 = none), aptitude, charms and fruit, and the four trained stats. */
        public int form;
        public int aptitude = 100;
        public int charms = 3;
        public int fruit = 1;
        public final int[] petStats = {10, 10, 10, 10};
        /** The last training's rolled values, waiting to be kept. */
        public final int[] petPending = {10, 10, 10, 10};

        /** Soul weapons: each soul's id (0 = gone), whether it is merged, its skills (slot 0 innate); the skill books in the bag. */
        public final long[] souls = {9001L, 9002L};
        public long active;
        public final int[][] soulSkills = {{4100, 0, 0}, {4200, 0, 0}};
        public final List<Integer> books = new ArrayList<Integer>(java.util.Arrays.asList(4001, 4002));

        /** Appearance: purple crystals to pay with, and the worn look (ids of parts 0 and 1, list index of part 2). */
        public int crystals = 500;
        public final int[] look = {1, 1, 0};

        /** Auto-fight: on or off, the monster type hunted (0 = all; -1 = gathering) and the six recover settings. */
        public boolean auto;
        public int autoTarget;
        public final int[] autoSettings = new int[6];

        /** Exploring (state 214): explorations made, and the reward store they filled. */
        public int explored;
        public final List<Thing> rewards = new ArrayList<Thing>();

        /** Names on the blacklist (friends are WorldJobs.Fighter.friends). */
        public final List<String> blacklist = new ArrayList<String>();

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

    /** A guild: its name, leader, announcement and members (the leader first). */
    public static final class Guild {
        public final int id;
        public final String name;
        public String announcement = "";
        public final List<StandInServer.Role> members = new ArrayList<StandInServer.Role>();

        Guild(int id, String name, StandInServer.Role leader) {
            this.id = id;
            this.name = name;
            members.add(leader);
        }
    }

    public static final List<Guild> GUILDS = new ArrayList<Guild>();

    public static synchronized Guild guildOf(StandInServer.Role r) {
        for (Guild g : GUILDS) {
            if (g.members.contains(r)) {
                return g;
            }
        }
        return null;
    }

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
            case 2134: { // auto-fight setup: the no-fight zones of the map, then the monster types to hunt
                Sheet sh = sheet(s.role);
                out.add(new StandInServer.Msg(2139).u8(1).i16(SAFE_Y * StandInServer.MAP_W + SAFE_X).i16(SAFE_RADIUS).done());
                StandInServer.Msg m = new StandInServer.Msg(2134).u8(WorldJobs.TYPES.length);
                int chosen = 0;
                for (int i = 0; i < WorldJobs.TYPES.length; i++) {
                    m.i16(WorldJobs.TYPES[i][0]).utf(WorldJobs.TYPE_NAMES[i]);
                    if (WorldJobs.TYPES[i][0] == sh.autoTarget) {
                        chosen = i + 1;
                    }
                }
                m.u8(chosen);
                for (int v : sh.autoSettings) {
                    m.u8(v);
                }
                out.add(m.done());
                return true;
            }
            case 2130: // auto-fight on: i16 monster type (0 = all), u8 per recover setting
            case 2135: { // auto collect on
                Sheet sh = sheet(s.role);
                sh.autoTarget = -1;
                if (code == 2130) {
                    sh.autoTarget = p.in.readShort();
                    for (int i = 0; i < sh.autoSettings.length && p.in.available() > 0; i++) {
                        sh.autoSettings[i] = p.u8();
                    }
                }
                sh.auto = true;
                out.add(new StandInServer.Msg(code).i16(sh.autoTarget).done());
                out.add(autoSync(s));
                return true;
            }
            case 2131: { // auto off
                sheet(s.role).auto = false;
                out.add(autoSync(s));
                out.add(StandInServer.notice("Auto stopped."));
                return true;
            }
            case 3480: { // found a guild: name
                String name = p.str();
                if (guildOf(s.role) != null) {
                    out.add(StandInServer.notice("You are already in a guild."));
                    return true;
                }
                for (Guild g : GUILDS) {
                    if (g.name.equals(name)) {
                        out.add(StandInServer.notice("The guild name " + name + " is taken."));
                        return true;
                    }
                }
                Guild g = new Guild(GUILDS.size() + 1, name, s.role);
                GUILDS.add(g);
                joined(server, s, g, out);
                out.add(StandInServer.notice("Guild " + name + " founded."));
                return true;
            }
            case 3490: { // guild announcement: text
                String text = p.str();
                Guild g = guildOf(s.role);
                if (g == null || g.members.get(0) != s.role) {
                    out.add(StandInServer.notice("Only a guild's leader can post its announcement."));
                    return true;
                }
                g.announcement = text;
                byte[] line = new StandInServer.Msg(2601).u8(5).utf(s.role.name).i32(s.role.id).utf(text).done();
                for (StandInServer.Session o : server.sessions.values()) {
                    if (o.role != null && g.members.contains(o.role)) {
                        (o == s ? out : o.outbox).add(line);
                    }
                }
                out.add(StandInServer.notice("Announcement posted."));
                return true;
            }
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

    /** The no-fight zone of every map: a circle round this tile, radius in 16ths of a tile. */
    static final int SAFE_X = 3;
    static final int SAFE_Y = 12;
    static final int SAFE_RADIUS = 32;

    /** 2300 with the auto flag (bit 11) as the sheet has it, hit points and mana as the fight has them. */
    static byte[] autoSync(StandInServer.Session s) throws IOException {
        WorldJobs.Fighter f = WorldJobs.fighter(s.role);
        long flags = (f.hp <= 0 ? 1 : 0) | (sheet(s.role).auto ? 1L << 11 : 0);
        return new StandInServer.Msg(2300).u8(f.hp).u8(f.mp).i64(flags).done();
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
        } else if (java.util.Arrays.asList("S:14402", "S:14403", "S:14404", "S:14501").contains(c)) {
            return pets(parts, s, out);
        } else if (c.equals("S:18310") || c.equals("S:18311")) {
            return appearance(parts, s, out);
        } else if (c.equals("S:18241") || c.equals("S:18242") || c.equals("S:18243")) {
            return explore(parts, s, out);
        } else if (c.equals("S:13480") || c.equals("S:12103") || c.equals("S:13470") || c.equals("S:13471")) {
            return social(server, parts, s, out);
        } else if (c.equals("S:13350")) {
            return findGoods(parts, out);
        } else if (java.util.Arrays.asList("S:18121", "S:18122", "S:18124", "S:18125", "S:18126", "S:18130").contains(c)) {
            return souls(parts, sheet(s.role), out);
        } else if (java.util.Arrays.asList("S:13400", "S:13402", "S:13403", "S:13408", "S:13462", "S:13463", "S:13465")
                .contains(c)) {
            return forge(parts, sheet(s.role), out);
        } else {
            return false;
        }
        return true;
    }

    /** The forge (state 54): its bag, the item chosen on each tab and the six actions. */
    static boolean forge(String[] parts, Sheet sh, List<byte[]> out) throws IOException {
        String c = parts[0];
        if (c.equals("S:13400") && num(parts, 1) != 2) { // open on the first tab
            out.add(forgeBag(new StandInServer.Msg(3400).u8(0).u8(0), sh).u8(0).done());
            return true;
        }
        boolean pick = c.equals("S:13400");
        Thing gear = sh.find(num(parts, pick || c.equals("S:13463") ? 3 : 2));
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

    static final String[] FORMS = {"Wolf", "Horse", "Tiger"};

    /** Pets and mounts (state 60): forms, aptitude and training, on tabs 0, 1 and 2. */
    static boolean pets(String[] parts, StandInServer.Session s, List<byte[]> out) throws IOException {
        Sheet sh = sheet(s.role);
        String c = parts[0];
        int page = 0;
        if (c.equals("S:14501")) { // open
            page = 0;
        } else if (c.equals("S:14402")) { // ride form id
            int form = num(parts, 2);
            if (form < 1 || form > FORMS.length) {
                out.add(StandInServer.notice("No such form."));
                return true;
            }
            sh.form = form;
            out.add(new StandInServer.Msg(2307).u8(8).raw(new byte[] {(byte) s.role.cls, (byte) s.role.gender, 0, 0,
                    0, 0, (byte) form, 0}).done());
        } else if (c.equals("S:14403")) { // raise aptitude with a charm; &1 adds a fruit
            boolean withFruit = num(parts, 3) == 1;
            if (sh.charms < 1 || withFruit && sh.fruit < 1) {
                out.add(StandInServer.notice("No aptitude charm."));
                return true;
            }
            sh.charms--;
            if (withFruit) {
                sh.fruit--;
            }
            sh.aptitude += 10;
            out.add(aptitudeBlock(new StandInServer.Msg(4403), sh).done());
            out.add(StandInServer.notice("Aptitude is now " + sh.aptitude + "."));
            return true;
        } else if (c.equals("S:14404")) { // training: &0&row rolls new values, &1&row keeps them
            int row = num(parts, 3);
            if (num(parts, 2) == 0) {
                for (int i = 0; i < 4; i++) {
                    sh.petPending[i] = sh.petStats[i] + (i + row) % 3 - 1 + row;
                }
            } else {
                System.arraycopy(sh.petPending, 0, sh.petStats, 0, 4);
            }
            out.add(statsBlock(new StandInServer.Msg(4404), sh).done());
            return true;
        } else {
            return false;
        }
        StandInServer.Msg m = new StandInServer.Msg(4501).u8(FORMS.length);
        for (int i = 0; i < FORMS.length; i++) {
            m.u8(i + 1).u8(0).utf(FORMS[i]).u8(0).u8(0);
        }
        m.i16(s.role.level).i32(100).u8(0);
        statsBlock(m, sh);
        aptitudeBlock(m, sh);
        out.add(m.u8(page).u8(0).done());
        return true;
    }

    /** 4404: the four stats, the four rolled values, the cap; the first option's cost; three options. */
    static StandInServer.Msg statsBlock(StandInServer.Msg m, Sheet sh) throws IOException {
        for (int i = 0; i < 4; i++) {
            m.i16(sh.petStats[i]);
        }
        for (int i = 0; i < 4; i++) {
            m.i16(sh.petPending[i]);
        }
        return m.i16(100).i32(500).u8(3);
    }

    /** 4403: the charms and fruit, rate, cost, aptitude, and the gain and loss ranges. */
    static StandInServer.Msg aptitudeBlock(StandInServer.Msg m, Sheet sh) throws IOException {
        Thing charm = new Thing(801, "Aptitude charm", sh.charms, 103, 0);
        Thing fruit = new Thing(802, "Calming fruit", sh.fruit, 104, 0);
        item(m, sh.charms > 0 ? charm : null, 0);
        item(m, sh.fruit > 0 ? fruit : null, 1);
        return m.u8(100).i32(1000).i16(sh.aptitude).u8(5).u8(10).u8(1).u8(5);
    }

    /** The three appearance lists: id, name, price in crystals (part 2's ids are its list indexes). */
    static final Object[][][] LOOKS = {
        {{1, "Short hair", 0}, {2, "Long hair", 20}, {3, "Braids", 30}},
        {{1, "Plain coat", 0}, {2, "Red coat", 25}},
        {{0, "No wings", 0}, {1, "Wings", 50}},
    };

    /** Appearance (state 59): open (S:18310) and change (S:18311&0&part0&part1&part2), paid in crystals. */
    static boolean appearance(String[] parts, StandInServer.Session s, List<byte[]> out) throws IOException {
        Sheet sh = sheet(s.role);
        if (parts[0].equals("S:18311")) {
            int cost = 0;
            int[] next = new int[3];
            for (int part = 0; part < 3; part++) {
                next[part] = num(parts, part + 2);
                Object[] entry = null;
                for (Object[] e : LOOKS[part]) {
                    if ((Integer) e[0] == next[part]) {
                        entry = e;
                    }
                }
                if (entry == null) {
                    out.add(StandInServer.notice("No such look."));
                    return true;
                }
                if (next[part] != sh.look[part]) {
                    cost += (Integer) entry[2];
                }
            }
            if (cost > sh.crystals) {
                out.add(StandInServer.notice("Not enough purple crystals."));
                return true;
            }
            sh.crystals -= cost;
            System.arraycopy(next, 0, sh.look, 0, 3);
            out.add(StandInServer.notice("New look for " + cost + " crystals."));
        }
        out.add(new StandInServer.Msg(2307).u8(1).i32(0).i32(0).i32(sh.crystals).i32(0).i32(0).done());
        StandInServer.Msg m = new StandInServer.Msg(8310).u8(sh.look[0]).u8(sh.look[1]).u8(sh.look[2]);
        for (Object[][] list : LOOKS) {
            m.u8(list.length);
            for (Object[] e : list) {
                m.u8((Integer) e[0]).utf((String) e[1]).i16((Integer) e[2]);
            }
        }
        out.add(m.done());
        return true;
    }

    /** Exploring: the cost of 1, 10 and 30 explorations of each tier, in crystals, and each tier's rewards. */
    static final int[] EXPLORE_COSTS = {10, 90, 250, 20, 180, 500, 40, 360, 1000};
    static final int[] EXPLORE_TIMES = {1, 10, 30};
    static final String[][] EXPLORE_REWARDS = {
        {"Herb", "Potion", "Iron ore", "Feather"},
        {"Elixir", "Silver ore", "Scroll"},
        {"Dragon scale", "Gold ore"},
    };

    /** Exploring (state 214): open (S:18241), explore (S:18242&tier&button), the reward store (S:18243). */
    static boolean explore(String[] parts, StandInServer.Session s, List<byte[]> out) throws IOException {
        Sheet sh = sheet(s.role);
        if (parts[0].equals("S:18243")) {
            StandInServer.Msg m = new StandInServer.Msg(8243).u8(sh.rewards.size());
            for (int i = 0; i < sh.rewards.size(); i++) {
                item(m, sh.rewards.get(i), i);
            }
            out.add(m.u8(0).done());
            return true;
        }
        if (parts[0].equals("S:18242")) {
            int tier = num(parts, 1) - 1;
            int button = num(parts, 2) - 1;
            if (tier < 0 || tier > 2 || button < 0 || button > 2) {
                out.add(StandInServer.notice("No such exploration."));
                return true;
            }
            int cost = EXPLORE_COSTS[tier * 3 + button];
            if (cost > sh.crystals) {
                out.add(StandInServer.notice("Not enough purple crystals."));
                return true;
            }
            sh.crystals -= cost;
            String[] pool = EXPLORE_REWARDS[tier];
            for (int k = 0; k < EXPLORE_TIMES[button]; k++) {
                int at = sh.explored++ % pool.length;
                String name = pool[at];
                Thing found = null;
                for (Thing t : sh.rewards) {
                    if (t.name.equals(name)) {
                        found = t;
                    }
                }
                if (found == null) {
                    sh.rewards.add(new Thing(900 + tier * 20 + at, name, 1, 110, 0)); // the id the exploring page gives it
                } else {
                    found.count++;
                }
            }
            out.add(new StandInServer.Msg(2307).u8(1).i32(0).i32(0).i32(sh.crystals).i32(0).i32(0).done());
            out.add(StandInServer.notice("Explored " + EXPLORE_TIMES[button] + " time(s); the finds are in the reward store."));
            return true;
        }
        StandInServer.Msg m = new StandInServer.Msg(8241);
        for (int cost : EXPLORE_COSTS) {
            m.i16(cost);
        }
        for (int tier = 0; tier < 3; tier++) {
            for (int i = 0; i < 18; i++) {
                if (i < EXPLORE_REWARDS[tier].length) {
                    m.i32(900 + tier * 20 + i).utf(EXPLORE_REWARDS[tier][i]).u8(1).u8(tier);
                } else {
                    m.i32(0);
                }
            }
        }
        out.add(m.done());
        return true;
    }

    /** Tells a new member the guild's name (own note, guild chat target) and the players round them. */
    static void joined(StandInServer server, StandInServer.Session s, Guild g, List<byte[]> out) throws IOException {
        out.add(new StandInServer.Msg(2307).u8(3).utf(g.name).done());
        out.add(new StandInServer.Msg(2600).u8(23).i32(g.id).utf(g.name).done());
        byte[] others = new StandInServer.Msg(2309).u8(3).i32(s.role.id).utf(g.name).done();
        for (StandInServer.Session o : server.sessions.values()) {
            if (o != s && o.inWorld && o.role != null && o.role.map == s.role.map) {
                o.outbox.add(others);
            }
        }
    }

    /**
     * Guild and social requests: S:13480 asks to found a guild (3480 question), S:12103&name renames the
     * character, S:13470&mode&name finds a player (0, 4), adds a friend (1), blacklists (2), invites to
     * the guild (3) or finds a guild (20); S:13471&answer&inviter is the invitee's answer.
     */
    static boolean social(StandInServer server, String[] parts, StandInServer.Session s, List<byte[]> out)
            throws IOException {
        String c = parts[0];
        Guild mine = guildOf(s.role);
        if (c.equals("S:13480")) {
            if (mine != null) {
                out.add(StandInServer.notice("You are already in guild " + mine.name + "."));
            } else {
                out.add(new StandInServer.Msg(3480).utf("Found a guild of your own?").done());
            }
            return true;
        }
        if (c.equals("S:13471")) { // 1 = yes, else no; the inviter's id
            StandInServer.Session back = WorldJobs.byRole(server, num(parts, 2));
            Guild g = back == null ? null : guildOf(back.role);
            if (g == null || mine != null) {
                return true;
            }
            if (num(parts, 1) == 1) {
                g.members.add(s.role);
                joined(server, s, g, out);
                out.add(StandInServer.notice("You joined guild " + g.name + "."));
            }
            if (back != null) {
                back.outbox.add(StandInServer.notice(s.role.name + (num(parts, 1) == 1 ? " joined " : " declined ") + g.name + "."));
            }
            return true;
        }
        String name = parts.length > 2 ? parts[2] : parts.length > 1 ? parts[1] : "";
        StandInServer.Role who = server.findRole(name);
        if (c.equals("S:12103")) { // rename
            if (name.length() < 1 || name.length() > 5 || who != null) {
                out.add(new StandInServer.Msg(2602).utf("The name " + name + " can't be had.").done());
                return true;
            }
            String old = s.role.name;
            s.role.name = name;
            out.add(new StandInServer.Msg(2602).utf(old + " is now called " + name + ".").done());
            return true;
        }
        int mode = num(parts, 1);
        if (mode == 20) { // find a guild
            Guild found = null;
            for (Guild g : GUILDS) {
                if (g.name.equals(name)) {
                    found = g;
                }
            }
            out.add(new StandInServer.Msg(2602).utf(found == null ? "No guild called " + name + "."
                    : "Guild " + found.name + ": " + found.members.size() + " member(s), led by " + found.members.get(0).name
                    + ". " + found.announcement).done());
            return true;
        }
        if (mode == 3) { // the client waits on the list page (state 21) for a page: the guild's
            out.add(WorldJobs.guildPage(s));
        }
        if (who == null) {
            out.add(new StandInServer.Msg(2602).utf("No player called " + name + ".").done());
            return true;
        }
        StandInServer.Session there = WorldJobs.byRole(server, who.id);
        Sheet sh = sheet(s.role);
        List<Integer> friends = WorldJobs.fighter(s.role).friends;
        switch (mode) {
            case 1:
                if (!friends.contains(who.id)) {
                    friends.add(who.id);
                }
                sh.blacklist.remove(name);
                out.add(new StandInServer.Msg(2602).utf(name + " is on your friend list.").done());
                return true;
            case 2:
                if (!sh.blacklist.contains(name)) {
                    sh.blacklist.add(name);
                }
                friends.remove(Integer.valueOf(who.id));
                out.add(new StandInServer.Msg(2602).utf(name + " is on your blacklist.").done());
                return true;
            case 3:
                if (mine == null || mine.members.get(0) != s.role) {
                    out.add(new StandInServer.Msg(2602).utf("Only a guild's leader can invite.").done());
                } else if (guildOf(who) != null || there == null) {
                    out.add(new StandInServer.Msg(2602).utf(name + " can't be invited now.").done());
                } else {
                    there.outbox.add(new StandInServer.Msg(2603).i32(s.role.id).i32(3471)
                            .utf(s.role.name + " invites you to guild " + mine.name + ". Join?").done());
                    out.add(new StandInServer.Msg(2602).utf("Invitation sent to " + name + ".").done());
                }
                return true;
            default: // find a player
                out.add(new StandInServer.Msg(2602).utf(name + ": level " + who.level + ", "
                        + (there == null ? "offline" : "in " + StandInServer.mapName(who.map)) + ".").done());
                return true;
        }
    }

    /** Goods on sale: id, name, level, quality (1 white .. 5 orange), type (1 weapon, 2 hat, 3 coat ...), price. */
    static final Object[][] GOODS = {
        {30101, "Iron sword", 8, 1, 1, 120},
        {30102, "Steel sword", 25, 3, 1, 900},
        {30103, "Leather hat", 12, 2, 2, 200},
        {30104, "Silk coat", 33, 4, 3, 1500},
        {30105, "Jade ring", 47, 5, 9, 4000},
    };

    /**
     * Find goods (state 211): S:13350 alone opens the search; S:13350&1&name&level&quality&sort&type
     * answers a list panel of the goods that match (name part, level band of 10s, quality, type; 0 = any),
     * by price (sort 0) or by level (1).
     */
    static boolean findGoods(String[] parts, List<byte[]> out) throws IOException {
        if (parts.length < 7) {
            out.add(new StandInServer.Msg(2222).i32(211).done());
            return true;
        }
        String name = parts[2];
        int band = num(parts, 3);
        int quality = num(parts, 4);
        final int sort = num(parts, 5) == 1 ? 2 : 5;
        int type = num(parts, 6);
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] g : GOODS) {
            int level = (Integer) g[2];
            if ((name.equals("Nhập tên") || ((String) g[1]).toLowerCase().contains(name.toLowerCase()))
                    && (band == 0 || (level - 1) / 10 + 1 == band) && (quality == 0 || (Integer) g[3] == quality)
                    && (type == 0 || (Integer) g[4] == type)) {
                found.add(g);
            }
        }
        java.util.Collections.sort(found, new java.util.Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return (Integer) a[sort] - (Integer) b[sort];
            }
        });
        StandInServer.Msg m = new StandInServer.Msg(2206).u8(0).u8(1).u8(0)
                .u8(3).u8(0).utf("Tìm hàng").utf(found.isEmpty() ? "Nothing matches." : "").utf("L:4").i32(0).utf("").utf("")
                .u8(1).utf("Xem").utf("S:12215&0&2").u8(found.size());
        for (Object[] g : found) {
            m.utf(g[1] + " Lv" + g[2] + " - " + g[5]).utf((String) g[1]).i64(0).utf(String.valueOf(g[0]));
        }
        out.add(m.done());
        return true;
    }

    static String skillName(int id) {
        return id == 4001 ? "Flame" : id == 4002 ? "Frost" : id == 4100 ? "Blaze" : "Gale";
    }

    /** Soul weapons (state 80): merge or part, discard, learn a skill book, forget a book, seal a skill. */
    static boolean souls(String[] parts, Sheet sh, List<byte[]> out) throws IOException {
        String c = parts[0];
        int code = Integer.parseInt(c.substring(2));
        int k = -1;
        // The soul's id (or the book's) comes first in S:18122 and S:18124, after a 0 in the others.
        int at = c.equals("S:18122") || c.equals("S:18124") ? 1 : 2;
        long id = at < parts.length ? Long.parseLong(parts[at]) : 0;
        for (int i = 0; i < sh.souls.length; i++) {
            if (sh.souls[i] != 0 && sh.souls[i] == id) {
                k = i;
            }
        }
        if (code == 18130) { // open
            out.add(soulSheet(new StandInServer.Msg(8130), sh).done());
        } else if (code == 18125) { // forget a skill book in the bag
            Integer book = Integer.valueOf((int) id);
            if (!sh.books.remove(book)) {
                out.add(StandInServer.notice("No such book."));
                return true;
            }
            out.add(new StandInServer.Msg(8125).i32(book).done());
        } else if (k < 0) {
            out.add(StandInServer.notice("No such soul."));
        } else if (code == 18122) { // merge with this soul, or part from it
            long removed = sh.active;
            long equipped = 0;
            if (sh.active == id) {
                sh.active = 0;
            } else {
                sh.active = id;
                equipped = id;
            }
            out.add(new StandInServer.Msg(8122).i64(equipped).i64(removed).done());
            out.add(StandInServer.notice(equipped != 0 ? "Merged with the soul." : "Parted from the soul."));
        } else if (code == 18121) { // discard
            sh.souls[k] = 0;
            if (sh.active == id) {
                sh.active = 0;
            }
            out.add(soulSheet(new StandInServer.Msg(8121), sh).done());
        } else if (code == 18124) { // learn: soul, skill slot, book
            int slot = num(parts, 2);
            Integer book = Integer.valueOf(num(parts, 3));
            if (slot < 1 || slot >= sh.soulSkills[k].length || sh.soulSkills[k][slot] != 0 || !sh.books.remove(book)) {
                out.add(StandInServer.notice("That skill can't be learned."));
                return true;
            }
            sh.soulSkills[k][slot] = book;
            out.add(soulSheet(new StandInServer.Msg(8124), sh).done());
        } else if (code == 18126) { // seal a learned skill back into a book: soul, skill, 0 plain / 1 with a magic stone
            int skill = num(parts, 3);
            for (int slot = 1; slot < sh.soulSkills[k].length; slot++) {
                if (sh.soulSkills[k][slot] == skill) {
                    sh.soulSkills[k][slot] = 0;
                    sh.books.add(skill);
                    out.add(soulSheet(new StandInServer.Msg(8126), sh).done());
                    return true;
                }
            }
            out.add(StandInServer.notice("The soul has no such skill."));
        } else {
            return false;
        }
        return true;
    }

    /** 81xx: soul energy and its cap, bag cells, the books, then each soul and its skills (compact items). */
    static StandInServer.Msg soulSheet(StandInServer.Msg m, Sheet sh) throws IOException {
        m.i16(30).i16(100).u8(10).u8(sh.books.size());
        for (int book : sh.books) {
            m.i32(book).utf(skillName(book)).u8(1).u8(1);
        }
        m.u8(sh.souls.length);
        for (int i = 0; i < sh.souls.length; i++) {
            m.i64(sh.souls[i]);
            if (sh.souls[i] != 0) {
                m.utf(i == 0 ? "Fire" : "Wind").u8(sh.active == sh.souls[i] ? 1 : 0).u8(i).utf("Attack +" + (i + 1) * 5)
                        .u8(sh.soulSkills[i].length);
                for (int skill : sh.soulSkills[i]) {
                    if (skill == 0) {
                        m.i32(0);
                    } else {
                        m.i32(skill).utf(skillName(skill)).u8(1).u8(1);
                    }
                }
            }
        }
        return m;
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

    /** 2107 (points at 0, the four attributes at 15..18) and 2112 (header: gold, points; then the stat table). */
    static void statSheet(StandInServer.Session s, List<byte[]> out) throws IOException {
        Sheet sh = sheet(s.role);
        StandInServer.Msg m = new StandInServer.Msg(2107).i16(sh.points);
        for (int i = 1; i < 19; i++) {
            m.i16(i >= 15 ? sh.stats[i - 15] : 0);
        }
        Guild g = guildOf(s.role);
        out.add(m.i32(0).i32(0).utf(g == null ? "" : g.name).utf(g == null ? "" : g.members.get(0) == s.role ? "Bang chủ" : "Thành viên").done());
        StandInServer.Msg t = new StandInServer.Msg(2112).i32(ItemJobs.of(s.role).gold).i32(0).i32(sh.points).i16(0);
        for (int i = 0; i < 16; i++) {
            t.i32(i % 4 == 0 ? sh.stats[i / 4] : 0);
        }
        out.add(t.done());
    }
}
