package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The item jobs against the stand-in: bag, item details, shop, storage, trade, mail, exchange. */
public class ItemJobsTest {
    static final int FIRE = 131072;
    static final int LEFT_SOFT = 262144;
    static final int RIGHT_SOFT = 524288;
    static final int UP = 8192;
    static final int DOWN = 16384;
    static final int LEFT = 32768;
    static final int RIGHT = 65536;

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

    static void enter(String name) throws Exception {
        WorldEntryJobsTest.toCharacterList();
        WorldEntryJobsTest.createAndEnter(name);
    }

    static boolean idle(final int state) throws InterruptedException {
        return WorldEntryJobsTest.inState(state);
    }

    /** Opens the bag with the built-in bag shortcut (id 6) in slot 1, as the shortcut bar does. */
    static void openBag() throws Exception {
        GameScreen.instance.shortcutTypes[0] = -1;
        GameScreen.instance.shortcutIds[0] = 6;
        GameHarness.key(4);
        assertTrue(idle(44));
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem != null && GameScreen.selectedItem == bagItem(0);
            }
        }));
    }

    static Item bagItem(int cell) {
        return Item.getFromList(GameScreen.instance.itemLists[1], cell);
    }

    static Item worn(int part) {
        return Item.getFromList(GameScreen.instance.itemLists[0], part);
    }

    /** Picks the entry of the open select list and confirms it. */
    static void choose(String option) throws InterruptedException {
        String[] options = GameScreen.instance.listOptions;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(option)) {
                GameScreen.instance.listIndex = i;
            }
        }
        GameHarness.key(FIRE);
    }

    static boolean holds(GameHarness.Condition c) throws InterruptedException {
        boolean ok = GameHarness.waitFor(c);
        if (!ok) {
            System.out.println("DBG state=" + GameScreen.gameState + " dialog=" + GameScreen.dialogOpen + "/" + GameScreen.instance.dialogMode
                    + " waiting=" + GameScreen.waiting + " sel=" + GameScreen.selectListOpen + " talk=" + GameScreen.talkDialogOpen
                    + " buy=" + GameScreen.buyDialogOpen + " page=" + Painter.pageIndex + " item=" + (GameScreen.selectedItem == null ? null : GameScreen.selectedItem.name)
                    + " opts=" + java.util.Arrays.toString(GameScreen.instance.options));
        }
        return ok;
    }

    @Test
    public void bagShowsWornAndCarriedItemsAndEquipsASword() throws Exception {
        enter("Bagger");
        openBag();
        assertEquals("Mũ vải", worn(1).name);
        assertEquals("Kiếm gỗ", bagItem(0).name);
        assertEquals(1, Painter.pageIndex);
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

    /** Moves the bag cursor to a cell of the first row and waits for the painter to select it. */
    static void cell(final int n) throws Exception {
        for (int i = 0; i < n; i++) {
            GameHarness.key(RIGHT);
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
                return lines != null && java.util.Arrays.toString(lines).replace(", ", " ").indexOf(text) >= 0;
            }
        });
    }

    @Test
    public void unequipUseDropAndSortInTheBag() throws Exception {
        enter("Sorter");
        openBag();
        GameHarness.key(UP);
        Painter.score = 1;
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return Painter.pageIndex == 0 && GameScreen.selectedItem == worn(1);
            }
        }));
        GameHarness.key(LEFT_SOFT);
        choose("Th\u00e1o xu\u1ed1ng");
        assertTrue("the hat goes to the first free cell", holds(new GameHarness.Condition() {
            public boolean holds() {
                return worn(1) == null && bagItem(4) != null && "Mũ vải".equals(bagItem(4).name);
            }
        }));
        GameHarness.key(DOWN);
        GameHarness.key(DOWN);
        GameHarness.key(DOWN);
        cell(2);
        GameHarness.key(LEFT_SOFT);
        choose("S\u1eed d\u1ee5ng");
        assertTrue("one potion used", holds(new GameHarness.Condition() {
            public boolean holds() {
                return bagItem(2).value == 4 && !GameScreen.waiting;
            }
        }));
        GameHarness.key(LEFT);
        GameHarness.key(LEFT);
        GameHarness.key(LEFT_SOFT);
        choose("V\u1ee9t");
        assertTrue("the sword dropped", holds(new GameHarness.Condition() {
            public boolean holds() {
                return bagItem(0) == null && !GameScreen.waiting;
            }
        }));
        GameHarness.key(LEFT_SOFT);
        assertTrue("an empty cell's menu sorts", holds(new GameHarness.Condition() {
            public boolean holds() {
                return bagItem(0) != null && "Mũ vải".equals(bagItem(0).name) && bagItem(4) == null;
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
        assertTrue(GameScreen.mergeDialogOpen);
        assertEquals(4, Painter.count);
        GameHarness.key(FIRE);
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return bagItem(4) != null && bagItem(4).level == 2 && bagItem(4).value == 2 && bagItem(3).value == 2;
            }
        }));
        GameHarness.key(LEFT);
        GameHarness.key(LEFT);
        GameHarness.key(LEFT);
        GameHarness.key(LEFT_SOFT);
        choose("So s\u00e1nh");
        assertTrue(dialogSays("Kiếm gỗ (50) / nothing worn"));
    }

    @Test
    public void itemDetailsInTheBagLeadToTheirActionAndAnotherPlayersGearShowsInAList() throws Exception {
        enter("Viewer");
        openBag();
        cell(1);
        GameHarness.key(FIRE);
        assertTrue(dialogSays("Áo vải cấp 1. Trang bị"));
        assertEquals("Trang b\u1ecb", GameScreen.instance.dialogTitle);
        GameHarness.key(LEFT_SOFT);
        assertTrue("the dialog's action equips the coat", holds(new GameHarness.Condition() {
            public boolean holds() {
                return worn(4) != null && "Áo vải".equals(worn(4).name);
            }
        }));
        GameHarness.key(RIGHT_SOFT);
        GameScreen.instance.setState(4);
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "shown1", "Shown");
        final int id = WorldEntryJobsTest.role("Shown").id;
        assertTrue(holds(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.monsterTable.get(String.valueOf(id)) != null;
            }
        }));
        Hero.targetType = 1;
        Hero.targetId = id;
        GameHarness.key(FIRE);
        assertTrue(GameScreen.playerMenuOpen);
        GameHarness.key(FIRE);
        assertTrue(idle(28));
        assertEquals("Mũ vải", worn(1).name);
        Painter.score = 1;
        Thread.sleep(200);
        System.out.println("DBG2 " + GameScreen.waiting + " " + Scene.entering + " " + GameScreen.player.hasFlag(19) + " " + GameScreen.dialogOpen + " " + GameScreen.gameState+ " " + GameScreen.selectedItem);
        GameHarness.key(FIRE);
        assertTrue(dialogSays("Mũ vải cấp 1"));
        other.close();
    }
}
