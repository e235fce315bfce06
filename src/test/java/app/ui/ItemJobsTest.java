/*
 * Drives the game client through its item screens end to end, pressing keys as a player would and
 * polling the client's static screen state until the expected result shows. The screens covered
 * are the bag, item details, shop, storage, exchange, trade and mail. Each test enters the world
 * with its own character, so each can expect its own starting bag. Keys and requests go through
 * GameHarness, and every wait goes through holds, which prints the visible client state when it
 * times out. Trade and mail tests also run a second player over RawClient and read its raw replies
 * with await and readFull. Every gold check implies a start of 1000: 1000 − 30 = 970 for three
 * potions, and 1000 − 100 = 900 for a trade.
 */
package app.ui;

import static app.ui.GameHarness.UP;
import static app.ui.GameHarness.DOWN;
import static app.ui.GameHarness.LEFT;
import static app.ui.GameHarness.RIGHT;
import static app.ui.GameHarness.FIRE;
import static app.ui.GameHarness.LEFT_SOFT;
import static app.ui.GameHarness.RIGHT_SOFT;
import static app.ui.GameHarness.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** The item jobs against the stand-in: bag, item details, shop, storage, trade, mail, exchange. */
public class ItemJobsTest {

    /**
     * Runs before each test. It restarts the harness and clears the static dialog flags, so a
     * dialog left open by an earlier test does not steer the next one. It then returns to the main
     * menu, where the test enters with its own character.
     */
    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameScreen.selectListOpen = false;
        GameScreen.playerMenuOpen = false;
        GameScreen.numberInputOpen = false;
        GameScreen.talkDialogOpen = false;
        GameScreen.buyDialogOpen = false;
        GameHarness.toMainMenu();
    }

    /** Leaves the client at the main menu, out of the world, for the test classes that follow. */
    @AfterClass
    public static void leaveTheWorld() throws Exception {
        GameHarness.toMainMenu();
    }

    /**
     * Holds once the client is in the given game state, has no request pending and is not entering
     * a scene; helpers wait on this before pressing further keys.
     */
    static boolean idle(final int state) throws InterruptedException {
        return holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == state && !GameScreen.waiting && !Scene.entering;
            }
        });
    }

    /** Opens the bag with the built-in bag shortcut (id 6) in slot 1, as the shortcut bar does. */
    static void openBag() throws Exception {
        GameScreen.instance.shortcutTypes[0] = -1;
        GameScreen.instance.shortcutIds[0] = 6;
        GameHarness.key(4);
        assertTrue(idle(44));
        // The bag counts as open only when the selection is the very object in bag cell 0, so the
        // character's first bag cell must hold an item.
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem != null && GameScreen.selectedItem == bagItem(0);
            }
        }));
    }

    /**
     * On the bag screen, item list 1 holds the carried cells and list 0 the worn items, indexed by
     * body part as in worn.
     */
    static Item bagItem(int cell) {
        return Item.getFromList(GameScreen.instance.itemLists[1], cell);
    }

    static Item worn(int part) {
        return Item.getFromList(GameScreen.instance.itemLists[0], part);
    }

    /** Picks the entry of the open select list and confirms it. */
    static void choose(final String option) throws InterruptedException {
        // Waits for either a select list or the player menu to offer the option; the option text
        // is the assertion message, so a failure names the missing entry.
        assertTrue(option, holds(new GameHarness.Condition() {
            public boolean holds() {
                return (GameScreen.selectListOpen || GameScreen.playerMenuOpen) && java.util.Arrays.asList(GameScreen.instance.listOptions).contains(option);
            }
        }));
        // down to it with keys: a paint writes listIndex back, so the test thread can't set it
        while (!option.equals(GameScreen.instance.currentListOption())) {
            // Each press steps the list cursor one entry, and the loop stops once the current
            // entry is the wanted one.
            GameHarness.key(16384);
        }
        GameHarness.key(FIRE);
    }

    /** Waits for the condition; when it never holds, prints what the client shows, for the reader of the failure. */
    static boolean holds(GameHarness.Condition c) throws InterruptedException {
        boolean ok = GameHarness.waitFor(c);
        if (!ok) {
            // Names the state, the pending flag, the open dialogs, the page and the selected
            // item's name, printing null when nothing is selected.
            System.out.println("not reached: state " + GameScreen.gameState + ", waiting " + GameScreen.waiting + ", dialog "
                    + GameScreen.dialogOpen + ", select list " + GameScreen.selectListOpen + ", talk " + GameScreen.talkDialogOpen
                    + ", page " + Painter.pageIndex + ", selected " + (GameScreen.selectedItem == null ? null : GameScreen.selectedItem.name));
        }
        return ok;
    }

    @Test
    public void bagShowsWornAndCarriedItemsAndEquipsASword() throws Exception {
        // Bagger starts wearing "Mũ vải" in part 1 and carrying "Kiếm gỗ" in bag cell 0, with worn
        // part 0 empty.
        enter("Bagger");
        openBag();
        assertEquals("Mũ vải", worn(1).name);
        assertEquals("Kiếm gỗ", bagItem(0).name);
        // The bag opens on page 1, the carried cells; page 0 is the worn items, as the unequip
        // test reaches with UP.
        assertEquals(1, Painter.pageIndex);
        // LEFT_SOFT opens the item menu; the chosen entry moves the sword to worn part 0 and
        // leaves cell 0 empty.
        GameHarness.key(LEFT_SOFT);
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectListOpen;
            }
        }));
        choose("Trang b\u1ecb");
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return worn(0) != null && "Kiếm gỗ".equals(worn(0).name) && bagItem(0) == null;
            }
        }));
    }

    @Test
    public void equippingOverAWornItemPutsThatOneInTheFreedCell() throws Exception {
        enter("Swapper");
        openBag();
        // Cell 4 holds another item for part 1; equipping it sends the worn "Mũ vải" into cell 4,
        // the cell it left, not to some other free cell.
        cell(4);
        GameHarness.key(LEFT_SOFT);
        choose("Trang b\u1ecb");
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return "Mũ da".equals(worn(1).name) && bagItem(4) != null && "Mũ vải".equals(bagItem(4).name);
            }
        }));
    }

    /** Moves the bag cursor to a cell of the first row and waits for the painter to select it. */
    static void cell(final int n) throws Exception {
        // guideStage follows the painter's cursor column, and each RIGHT or LEFT moves it one step
        // toward n. For an empty cell bagItem is null, so the wait below holds once nothing is
        // selected.
        while (Painter.guideStage != n) {
            GameHarness.key(Painter.guideStage < n ? RIGHT : LEFT);
        }
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem == bagItem(n);
            }
        }));
    }

    static boolean dialogSays(final String text) throws InterruptedException {
        return holds(new GameHarness.Condition() {
            public boolean holds() {
                String[] lines = GameScreen.instance.options;
                // Arrays.toString joins the lines with ", ", and replacing that with a space lets
                // the text span lines. For example, ["Kiếm gỗ (50) /", "nothing worn"] becomes
                // "[Kiếm gỗ (50) / nothing worn]". A ", " inside one line turns into a space as
                // well.
                return (GameScreen.talkDialogOpen || GameScreen.buyDialogOpen) && lines != null && java.util.Arrays.toString(lines).replace(", ", " ").indexOf(text) >= 0;
            }
        });
    }

    @Test
    public void unequipUseDropAndSortInTheBag() throws Exception {
        enter("Sorter");
        openBag();
        // UP moves from the bag page to page 0, and with Painter.score at 1 the selection becomes
        // worn part 1.
        GameHarness.key(UP);
        Painter.score = 1;
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return Painter.pageIndex == 0 && GameScreen.selectedItem == worn(1);
            }
        }));
        GameHarness.key(LEFT_SOFT);
        choose("Th\u00e1o xu\u1ed1ng");
        // Cells 0 to 4 are taken, so the unequipped hat lands in cell 5.
        assertTrue("the hat goes to the first free cell", holds(new GameHarness.Condition() {
            public boolean holds() {
                return worn(1) == null && bagItem(5) != null && "Mũ vải".equals(bagItem(5).name);
            }
        }));
        // The three DOWN presses come before cell(2), which only moves along the first row.
        GameHarness.key(DOWN);
        GameHarness.key(DOWN);
        GameHarness.key(DOWN);
        cell(2);
        GameHarness.key(LEFT_SOFT);
        choose("S\u1eed d\u1ee5ng");
        assertTrue("one potion used", holds(new GameHarness.Condition() {
            public boolean holds() {
                // Cell 2 holds a stack of five potions; one use leaves 4.
                return bagItem(2).value == 4 && !GameScreen.waiting;
            }
        }));
        cell(0);
        GameHarness.key(LEFT_SOFT);
        choose("V\u1ee9t");
        assertTrue("the sword dropped", holds(new GameHarness.Condition() {
            public boolean holds() {
                return bagItem(0) == null && GameScreen.selectedItem == null && !GameScreen.waiting;
            }
        }));
        // With cell 0 now empty and nothing selected, LEFT_SOFT sorts instead of opening a menu;
        // the hat moves up from cell 5 into cell 0.
        GameHarness.key(LEFT_SOFT);
        assertTrue("an empty cell's menu sorts", holds(new GameHarness.Condition() {
            public boolean holds() {
                return bagItem(0) != null && "Mũ vải".equals(bagItem(0).name) && bagItem(5) == null;
            }
        }));
    }

    @Test
    public void mergeTurnsStonesIntoTheNextLevelAndCompareTellsWhatIsWorn() throws Exception {
        enter("Merger");
        openBag();
        cell(3);
        GameHarness.key(LEFT_SOFT);
        choose("H\u1ee3p th\u00e0nh");
        // The merge dialog opens with a count of 4, one round of four stones.
        assertTrue(GameScreen.mergeDialogOpen);
        assertEquals(4, Painter.count);
        GameHarness.key(DOWN);
        GameHarness.key(RIGHT); // two rounds of four: all eight stones
        GameHarness.key(FIRE);
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                // Eight stones make 2 stones of level 2 in cell 3, and cell 5 ends empty.
                return bagItem(3) != null && bagItem(3).level == 2 && bagItem(3).value == 2 && bagItem(5) == null;
            }
        }));
        cell(0);
        GameHarness.key(LEFT_SOFT);
        // The sword is compared with worn part 0, which is empty for this character; 50 is the
        // sword's price, which the shop test also gets for selling it.
        choose("So s\u00e1nh");
        assertTrue(dialogSays("Kiếm gỗ (50) / nothing worn"));
    }

    @Test
    public void itemDetailsInTheBagShowTheServersTextAndLeadToTheirAction() throws Exception {
        enter("Viewer");
        openBag();
        cell(1);
        // FIRE on a bag item opens its details: the server's text as the dialog lines and its
        // action as the title. LEFT_SOFT then runs that action, so the coat lands in worn part 4.
        GameHarness.key(FIRE);
        assertTrue(dialogSays("Áo vải cấp 1. Trang bị"));
        assertEquals("Trang b\u1ecb", GameScreen.instance.dialogTitle);
        GameHarness.key(LEFT_SOFT);
        assertTrue("the dialog's action equips the coat", holds(new GameHarness.Condition() {
            public boolean holds() {
                return worn(4) != null && "Áo vải".equals(worn(4).name);
            }
        }));
    }

    /** Sends a generic request as the buttons of an NPC's panel do. */
    static void request(String command) {
        // The reply comes back through the client's normal handling, so callers wait for the game
        // state it leads to.
        GameScreen.client.send(GameScreen.client, command);
    }

    static Item listed(int list, int row) {
        return Item.getFromList(GameScreen.instance.itemLists[list], row);
    }

    static boolean selected(final String name) throws InterruptedException {
        return holds(new GameHarness.Condition() {
            public boolean holds() {
                // Matches by name, not identity, so any item with that name counts.
                return GameScreen.selectedItem != null && name.equals(GameScreen.selectedItem.name);
            }
        });
    }

    @Test
    public void shopBuysWithTheNumberInputSellsOnTabTwoAndCompares() throws Exception {
        enter("Buyer");
        // The shop opens in state 39 with three wares in list 0, and the first, "Bình máu", is
        // selected.
        request("S:13300&101");
        assertTrue(idle(39));
        assertEquals(3, GameScreen.instance.itemLists[0].size());
        assertTrue(selected("Bình máu"));
        GameHarness.key(LEFT_SOFT);
        assertTrue("a stack of wares asks how many", GameScreen.numberInputOpen);
        // Key 16 is entered into the count; the next LEFT_SOFT confirms it and opens a dialog, and
        // the one after accepts the purchase.
        GameHarness.key(16);
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameScreen.dialogOpen);
        GameHarness.key(LEFT_SOFT);
        assertTrue("three potions join the five in the bag", holds(new GameHarness.Condition() {
            public boolean holds() {
                Item potions = listed(1, 2);
                // The bought potions join the stack in bag cell 2: 5 + 3 = 8, and the gold goes
                // from 1000 to 970.
                return potions != null && potions.value == 8 && GameScreen.instance.gold == 970;
            }
        }));
        // Key 8 switches to page 1, the bag list, where cell 0's sword is selected.
        GameHarness.key(8);
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return Painter.pageIndex == 1;
            }
        }));
        assertTrue(selected("Kiếm gỗ"));
        GameHarness.key(LEFT_SOFT);
        choose("B\u00e1n");
        assertTrue(GameScreen.dialogOpen);
        GameHarness.key(LEFT_SOFT);
        assertTrue("the sword is sold for its price", holds(new GameHarness.Condition() {
            public boolean holds() {
                // Selling the sword raises the gold by its price: 970 + 50 = 1020.
                return !"Kiếm gỗ".equals(listed(1, 0).name) && GameScreen.instance.gold == 1020 && !GameScreen.waiting;
            }
        }));
        // Key 4 returns to the wares page, and DOWN selects the second ware, whose price is 120.
        GameHarness.key(4);
        GameHarness.key(DOWN);
        assertTrue(selected("Kiếm sắt"));
        GameHarness.key(LEFT_SOFT);
        choose("So s\u00e1nh");
        assertTrue(dialogSays("Kiếm sắt (120) / nothing worn"));
    }

    @Test
    public void storageTakesADepositGivesItBackAndSorts() throws Exception {
        enter("Keeper");
        // Storage opens in state 300; list 0 is the storage and list 1 the bag, and key 8 and key
        // 4 switch between those pages.
        request("S:16001");
        assertTrue(idle(300));
        GameHarness.key(8);
        assertTrue(selected("Kiếm gỗ"));
        GameHarness.key(LEFT_SOFT);
        choose("G\u1eedi");
        assertTrue("deposited", holds(new GameHarness.Condition() {
            public boolean holds() {
                // The sword leaves bag cell 0 for storage row 0.
                return listed(1, 0) == null && listed(0, 0) != null && "Kiếm gỗ".equals(listed(0, 0).name);
            }
        }));
        GameHarness.key(4);
        assertTrue(selected("Kiếm gỗ"));
        // FIRE on a stored item opens its details, and LEFT_SOFT runs their action, a withdrawal
        // into the first free bag cell, here cell 0.
        GameHarness.key(FIRE);
        assertTrue(dialogSays("Kiếm gỗ cấp 1"));
        GameHarness.key(LEFT_SOFT);
        assertTrue("withdrawn to the first free bag cell", holds(new GameHarness.Condition() {
            public boolean holds() {
                return listed(0, 0) == null && listed(1, 0) != null && "Kiếm gỗ".equals(listed(1, 0).name);
            }
        }));
        GameHarness.key(8);
        // Key 8 returns to the bag, and RIGHT moves to cell 1, the coat.
        GameHarness.key(RIGHT);
        assertTrue(selected("Áo vải"));
        GameHarness.key(LEFT_SOFT);
        choose("G\u1eedi");
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return listed(1, 1) == null && GameScreen.selectedItem == null;
            }
        }));
        // With cell 1 empty and nothing selected, LEFT_SOFT sorts the bag, pulling the potion up
        // into cell 1.
        GameHarness.key(LEFT_SOFT);
        assertTrue("the menu of an empty cell sorts the bag", holds(new GameHarness.Condition() {
            public boolean holds() {
                return listed(1, 1) != null && "Bình máu".equals(listed(1, 1).name);
            }
        }));
    }

    @Test
    public void exchangeBuysTrainingHoursWithGold() throws Exception {
        enter("Trainer");
        request("S:14580");
        assertTrue(idle(46));
        // attributes[0] starts at 8, and FIRE before any hours are chosen leaves the state at 46.
        assertEquals(8, GameScreen.instance.attributes[0]);
        GameHarness.key(FIRE);
        assertEquals("no hours chosen, nothing is sent", 46, GameScreen.gameState);
        // Painter.score and the arrow keys choose two hours; buying them leaves 8 − 2 = 6 in
        // attributes[0] and 1000 − 44 = 956 gold.
        Painter.score = 2;
        GameHarness.key(RIGHT);
        GameHarness.key(RIGHT);
        GameHarness.key(UP);
        GameHarness.key(RIGHT);
        GameHarness.key(FIRE);
        assertTrue("two hours at bonus 1: 220 experience for 44 gold, two levels up", holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.attributes[0] == 6 && GameScreen.instance.gold == 956 && GameScreen.player.status == 3;
            }
        }));
    }

    /** Polls the other player until a message with this code arrives; its payload, or null. */
    static byte[] await(RawClient other, int code) throws Exception {
        // Makes up to 100 polls 50 ms apart, about five seconds. Each poll sends 2205 with an
        // empty payload and scans the returned {code, payload} pairs. The first match is returned,
        // and messages with other codes are skipped.
        for (int i = 0; i < 100; i++) {
            for (Object[] m : other.send(2205, new byte[0])) {
                if ((Integer) m[0] == code) {
                    return (byte[]) m[1];
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    static java.io.DataInputStream in(byte[] payload) {
        // DataInputStream reads the payload in big-endian order, the order the server's fields are
        // parsed in here.
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(payload));
    }

    /** Reads an ItemFull record: {id, slot, count} and its name. */
    static int[] readFull(java.io.DataInputStream in, String[] name) throws Exception {
        // An id of 0 marks an empty record and nothing more is read, so the stream stays just past
        // the id. Otherwise the name, slot and count are read, and the remaining 5 + 4 + 2 bytes
        // are skipped. The name goes into the caller's one-element array because the return value
        // is the int triple.
        int id = in.readInt();
        if (id == 0) {
            return null;
        }
        name[0] = in.readUTF();
        int[] item = {id, in.readShort(), in.readShort()};
        in.skipBytes(5 + 4 + 2);
        return item;
    }

    /** The other player enters next to the hero; the hero targets them and picks from the player menu. */
    static RawClient partner(String account, String name, String option) throws Exception {
        // The partner is a second connection to the same server, and its role id is what the
        // hero's client keys it by.
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, account, name);
        final int id = WorldEntryJobsTest.role(name).id;
        // Holds once the hero's client has the partner in monsterTable under its id as a string,
        // so the player menu has a target.
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.monsterTable.get(String.valueOf(id)) != null;
            }
        }));
        // the menu that FIRE on a player who can't be attacked opens (Hero.engageTarget)
        GameScreen.instance.showPlayerMenu(GameText.socialTabs, id);
        choose(option);
        return other;
    }

    /** Accepts the trade request that reached the other player; returns its bag's potions {id, slot, count}. */
    static int[] acceptTrade(RawClient other) throws Exception {
        // The request arrives as 2607: a byte, the asker as text, then 3101, which the assertion
        // checks.
        java.io.DataInputStream ask = in(await(other, 2607));
        ask.readByte();
        String asker = ask.readUTF();
        assertEquals(3101, ask.readInt());
        int[] potions = null;
        // Accepts with 1 after the asker. The 3100 reply opens with the asker's id, parsed from
        // that same text, then a count and that many item records. Only the potion record is kept,
        // so the result is null if the partner has none.
        for (Object[] m : other.send(2206, RawClient.payload("S:13101&1&" + asker))) {
            if ((Integer) m[0] == 3100) {
                java.io.DataInputStream start = in((byte[]) m[1]);
                assertEquals(Integer.parseInt(asker), start.readInt());
                int n = start.readByte();
                for (int i = 0; i < n; i++) {
                    String[] name = new String[1];
                    int[] item = readFull(start, name);
                    if ("Bình máu".equals(name[0])) {
                        potions = item;
                    }
                }
            }
        }
        return potions;
    }

    @Test
    public void tradeBetweenTwoPlayersSwapsLockedGoldForPotions() throws Exception {
        enter("Trader");
        RawClient other = partner("partner1", "Partner", "Giao d\u1ecbch");
        int[] potions = acceptTrade(other);
        assertTrue(idle(35));
        // With Painter.score at 4, FIRE opens the number input for gold, and the three keys must
        // leave 100.
        Painter.score = 4;
        GameHarness.key(FIRE);
        assertTrue(GameScreen.numberInputOpen);
        GameHarness.key(4);
        GameHarness.key(2);
        GameHarness.key(2);
        GameHarness.key(LEFT_SOFT);
        assertEquals(100, GameScreen.instance.tradeMoney[0]);
        // With Painter.score at 6, FIRE locks the hero's offer, and tradeLock becomes 1.
        Painter.score = 6;
        GameHarness.key(FIRE);
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.tradeLock == 1 && !GameScreen.waiting;
            }
        }));
        // The partner locks its own offer, which carries the potion slot and id from acceptTrade
        // and a count of 2; the other values are sent as given.
        other.send(3102, RawClient.payload((byte) 1, 0, 0, (byte) potions[1], potions[0], (byte) 2, (byte) -1, 0, (byte) 0));
        assertTrue("the partner's locked offer shows", holds(new GameHarness.Condition() {
            public boolean holds() {
                Item offered = GameScreen.instance.tradeSlots[2];
                // The partner's lock raises tradeLock to 11, and trade slot 2 shows its 2 potions.
                return GameScreen.instance.tradeLock == 11 && offered != null && offered.value == 2;
            }
        }));
        // With Painter.score at 7, FIRE confirms; the partner gets 2607 with 3103 and then 2. It
        // answers with byte 1, which completes the trade: 1000 − 100 = 900 gold.
        Painter.score = 7;
        GameHarness.key(FIRE);
        java.io.DataInputStream asked = in(await(other, 2607));
        asked.readByte();
        asked.readUTF();
        assertEquals(3103, asked.readInt());
        assertEquals("a yes/no dialog", 2, asked.readInt());
        other.send(3103, RawClient.payload((byte) 1));
        assertTrue("done: the hero paid 100 gold and is back in the world", holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 4 && GameScreen.instance.gold == 900;
            }
        }));
        // The bag query's first reply holds two lists, each an unsigned count followed by item
        // records; the partner's potion stack ends at 5 − 2 = 3.
        java.io.DataInputStream bag = in((byte[]) other.send(2206, RawClient.payload("S:12210")).get(0)[1]);
        int left = 0;
        for (int list = 0; list < 2; list++) {
            for (int n = bag.readUnsignedByte(); n > 0; n--) {
                String[] name = new String[1];
                int[] item = readFull(bag, name);
                if (item != null && "Bình máu".equals(name[0])) {
                    left = item[2];
                }
            }
        }
        assertEquals("the partner gave two of five potions", 3, left);
        other.close();
    }

    @Test
    public void cancellingATradeTellsThePartnerAndARefusedRequestTellsTheAsker() throws Exception {
        enter("Quitter");
        RawClient other = partner("partner2", "Trader2", "Giao d\u1ecbch");
        acceptTrade(other);
        assertTrue(idle(35));
        // RIGHT_SOFT in the trade screen ends the trade and returns to state 4; the partner is
        // told with 2222 carrying 4.
        GameHarness.key(RIGHT_SOFT);
        assertEquals(4, GameScreen.gameState);
        assertEquals(4, in(await(other, 2222)).readInt());
        // The partner now asks the hero with 0 where acceptTrade sends 1. The hero's client opens
        // a dialog, RIGHT_SOFT turns it down, and the partner gets the refusal as 2604.
        other.send(2206, RawClient.payload("S:13101&0&" + WorldEntryJobsTest.role("Quitter").id));
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.dialogOpen;
            }
        }));
        GameHarness.key(RIGHT_SOFT);
        java.io.DataInputStream notice = in(await(other, 2604));
        notice.readByte();
        assertEquals("Quitter refused to trade.", notice.readUTF());
        other.close();
    }

    @Test
    public void aTradeLeftWaitingOver100SecondsIsTimedOutWithTheServer() throws Exception {
        enter("Sleeper");
        RawClient other = partner("partner3", "Trader3", "Giao d\u1ecbch");
        acceptTrade(other);
        assertTrue(idle(35));
        // After these two settings the hero's client is expected back in the world with a dialog
        // open, and the partner gets "Sleeper timed out." as 2604.
        Scene.enter(false);
        Scene.delay = 1500;
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 4 && GameScreen.dialogOpen;
            }
        }));
        java.io.DataInputStream notice = in(await(other, 2604));
        notice.readByte();
        assertEquals("Sleeper timed out.", notice.readUTF());
        other.close();
    }

    /** Reads the other player's first mail (3202): {from, body, gold, item name or null}. */
    static String[] firstMail(RawClient other) throws Exception {
        // Asks for the mailbox's first mail. The 3202 reply starts with a byte and an int, which
        // are skipped, and the mail's item follows as an ItemFull record. The method returns null
        // when no 3202 comes back.
        for (Object[] m : other.send(2206, RawClient.payload("S:13202&0&0&0"))) {
            if ((Integer) m[0] == 3202) {
                java.io.DataInputStream mail = in((byte[]) m[1]);
                mail.readByte();
                mail.readInt();
                String[] item = new String[1];
                // A Java array initializer is evaluated left to right, so sender, body and gold
                // are read in the order they were written.
                String[] read = {mail.readUTF(), mail.readUTF(), String.valueOf(mail.readInt()), null};
                if (readFull(mail, item) != null) {
                    read[3] = item[0];
                }
                return read;
            }
        }
        return null;
    }

    static void rowFire(int row) throws InterruptedException {
        // The 150 ms pause separates setting Painter.score from the FIRE key that acts on that
        // row.
        Painter.score = row;
        Thread.sleep(150);
        GameHarness.key(FIRE);
    }

    @Test
    public void mailWithGoldAndAnItemReachesTheOtherPlayer() throws Exception {
        enter("Writer");
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "reader1", "Reader");
        request("S:13210");
        // Compose opens in state 36. Row 0 sets the recipient, row 4 the body, row 2 the gold, row
        // 1 the item, and row 3 sends.
        assertTrue(idle(36));
        rowFire(0);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"passwordField"}, new String[] {"Reader"});
        rowFire(4);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"confirmField"}, new String[] {"Hello there"});
        assertEquals(36, GameScreen.gameState);
        rowFire(2);
        assertTrue(GameScreen.numberInputOpen);
        // Keys 64 and 2 go into the number input and must leave 50 in mailIds[2].
        GameHarness.key(64);
        GameHarness.key(2);
        GameHarness.key(LEFT_SOFT);
        assertEquals(50, GameScreen.instance.mailIds[2]);
        rowFire(1);
        assertTrue("the bag comes up to pick from", selected("Kiếm gỗ") && GameScreen.itemPickerOpen);
        // LEFT_SOFT in the item picker takes the selected sword as the mail's targetItem.
        GameHarness.key(LEFT_SOFT);
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.targetItem != null && "Kiếm gỗ".equals(GameScreen.instance.targetItem.name);
            }
        }));
        rowFire(3);
        assertTrue("sent: back in the world, 50 gold less", holds(new GameHarness.Condition() {
            public boolean holds() {
                // Sending costs the attached gold: 1000 − 50 = 950.
                return GameScreen.gameState == 4 && GameScreen.instance.gold == 950;
            }
        }));
        assertEquals("[Writer, Hello there, 50, Kiếm gỗ]", java.util.Arrays.toString(firstMail(other)));
        other.close();
    }

    @Test
    public void readMailTakesTheGoldMovesBetweenMailsDeletesAndReplies() throws Exception {
        enter("Getter");
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "sender1", "Sender");
        // The partner mails the hero twice: "First" with 30 gold and "Second" with none.
        other.send(3200, RawClient.payload("0", "", "Getter", "First", "30", "0", "0"));
        other.send(3200, RawClient.payload("0", "", "Getter", "Second", "0", "0", "0"));
        request("S:13201");
        WorldJobsTest.panelOpens("Hộp thư");
        assertEquals("the mailbox lists the mails", 2, WorldJobsTest.page().altItems.size());
        WorldJobsTest.press(FIRE);
        // FIRE on the first mailbox entry opens it in state 37, with the body in replyLines[1] and
        // its gold in mailIds[2].
        assertTrue(idle(37));
        assertEquals("First", GameScreen.instance.replyLines[1]);
        assertEquals(30, GameScreen.instance.mailIds[2]);
        // In the read screen, row 2 takes the gold (1000 + 30 = 1030, and mailIds[2] drops to 0).
        // Row 4 goes to the next mail and row 3 to the previous one.
        rowFire(2);
        assertTrue("the gold is taken", holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.mailIds[2] == 0 && GameScreen.instance.gold == 1030;
            }
        }));
        rowFire(4);
        assertTrue("next", holds(new GameHarness.Condition() {
            public boolean holds() {
                return "Second".equals(GameScreen.instance.replyLines[1]) && !GameScreen.waiting;
            }
        }));
        rowFire(3);
        assertTrue("previous", holds(new GameHarness.Condition() {
            public boolean holds() {
                return "First".equals(GameScreen.instance.replyLines[1]) && !GameScreen.waiting;
            }
        }));
        // LEFT_SOFT deletes the shown mail, "First", so "Second" shows and mailIds[1] reads 0.
        GameHarness.key(LEFT_SOFT);
        assertTrue("deleted: the next one shows", holds(new GameHarness.Condition() {
            public boolean holds() {
                return "Second".equals(GameScreen.instance.replyLines[1]) && GameScreen.instance.mailIds[1] == 0;
            }
        }));
        // Row 0 replies: compose state 36, with the sender already in replyLines[0]. There row 3
        // sends, so the reply leaves with no gold and no item.
        rowFire(0);
        assertEquals(36, GameScreen.gameState);
        assertEquals("Sender", GameScreen.instance.replyLines[0]);
        rowFire(4);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"confirmField"}, new String[] {"Thanks"});
        rowFire(3);
        assertTrue(idle(4));
        assertEquals("[Getter, Thanks, 0, null]", java.util.Arrays.toString(firstMail(other)));
        other.close();
    }
}
