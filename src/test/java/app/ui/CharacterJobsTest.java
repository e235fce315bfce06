package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import server.CharacterJobs;


/** The character jobs against the stand-in: points, skills, forge, pets, souls, appearance, auto-fight, sets, names, guild. */
public class CharacterJobsTest {
    static final int UP = 8192;
    static final int DOWN = 16384;
    static final int RIGHT = 65536;
    static final int FIRE = 131072;
    static final int LEFT_SOFT = 262144;

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
    }

    static void enter(String name) throws Exception {
        WorldEntryJobsTest.toCharacterList();
        WorldEntryJobsTest.createAndEnter(name);
    }

    /** Sends a generic request as the role menu's entries do. */
    static void request(String command) {
        GameScreen.client.send(GameScreen.client, command);
    }

    static boolean waitFor(GameHarness.Condition c) throws InterruptedException {
        return GameHarness.waitFor(c);
    }

    static boolean noticeSays(String text) {
        String[] lines = GameScreen.instance.noticeLines;
        return lines != null && java.util.Arrays.toString(lines).indexOf(text) >= 0;
    }

    @Test
    public void attributePointsAreAddedSavedAndReset() throws Exception {
        enter("Pointer");
        request("S:12107");
        assertTrue(WorldEntryJobsTest.inState(30));
        final int points = GameScreen.instance.attributes[0];
        final int base = GameScreen.instance.attributes[15];
        Painter.score = 0;
        GameHarness.key(RIGHT);
        GameHarness.key(RIGHT);
        assertEquals(2, GameScreen.instance.pointDeltas[0]);
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(FIRE);
        assertTrue("saved", waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.attributes[15] == base + 2 && !GameScreen.waiting;
            }
        }));
        assertEquals(points - Hero.scaledLevel(base + 1) - Hero.scaledLevel(base + 2), GameScreen.instance.attributes[0]);
        assertEquals(0, GameScreen.instance.pointDeltas[0]);
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertTrue("reset", waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.attributes[15] == base && GameScreen.instance.attributes[0] == points;
            }
        }));
    }

    @Test
    public void aSkillIsLearnedWithAPointAndWithoutPointsItIsRefused() throws Exception {
        enter("Learner");
        request("S:13521");
        assertTrue(WorldEntryJobsTest.inState(45));
        final int points = GameScreen.instance.cost;
        Painter.alpha = 0;
        Painter.guideStage = 0;
        assertTrue(waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem == GameScreen.instance.forgeList[0];
            }
        }));
        for (int i = 1; i <= points; i++) {
            final int level = i;
            GameHarness.key(LEFT_SOFT);
            assertTrue("learned", waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return GameScreen.instance.forgeList[0].value == level && GameScreen.instance.cost == points - level;
                }
            }));
        }
        GameHarness.key(LEFT_SOFT);
        assertTrue(waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return noticeSays("No skill points");
            }
        }));
    }

    /** In the item picker: moves to the entry with this id and confirms it with the left soft key. */
    static void pick(final int id) throws Exception {
        assertTrue("picker", waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.itemPickerOpen && GameScreen.selectedItem != null;
            }
        }));
        for (int i = 0; i < 10 && GameScreen.selectedItem.id != id; i++) {
            GameHarness.key(DOWN);
            Thread.sleep(100);
        }
        assertEquals(id, GameScreen.selectedItem.id);
        GameHarness.key(LEFT_SOFT);
    }

    /** The count of an item in the forge's list on the client. */
    static int bagCount(int id) {
        java.util.Vector list = GameScreen.instance.itemLists[0];
        for (int i = 0; i < list.size(); i++) {
            Item item = (Item) list.elementAt(i);
            if (item != null && item.id == id) {
                return item.value;
            }
        }
        return -1;
    }

    static boolean dbg(CharacterJobs.Thing sword) {
        System.out.println("DBG " + sword.gems[0] + " " + bagCount(601) + " " + GameScreen.waiting + " " + GameScreen.dialogOpen + GameScreen.numberInputOpen + " " + GameScreen.instance.requestArg);
        return false;
    }

    static boolean forgeHolds(final int id) throws InterruptedException {
        return waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.targetItem != null && GameScreen.instance.targetItem.id == id && !GameScreen.waiting;
            }
        });
    }

    @Test
    public void forgeEnhancesTheItemChosenInThePickerThenEmbedsAndRemovesAGem() throws Exception {
        enter("Smith");
        request("S:13400");
        assertTrue(WorldEntryJobsTest.inState(54));
        assertEquals(0, Painter.pageIndex);
        Painter.score = 0;
        GameHarness.key(LEFT_SOFT);
        pick(30001);
        assertTrue(forgeHolds(30001));
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertTrue("enhanced", waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.targetItem.level == 1 && !GameScreen.waiting;
            }
        }));
        assertEquals(4, GameScreen.instance.tradeSlots[0].value);

        System.out.println("DBG " + GameScreen.waiting + Scene.entering + GameScreen.itemPickerOpen + GameScreen.talkDialogOpen + Painter.tipVisible + GameScreen.dialogOpen + GameScreen.mergeDialogOpen + GameScreen.buyDialogOpen + " " + Painter.pageIndex);
        GameHarness.key(4096);
        System.out.println("DBG " + GameScreen.waiting + Scene.entering + GameScreen.itemPickerOpen + GameScreen.talkDialogOpen + Painter.tipVisible + GameScreen.dialogOpen + GameScreen.mergeDialogOpen + GameScreen.buyDialogOpen + " " + Painter.pageIndex);
        assertEquals(1, Painter.pageIndex);
        GameHarness.key(DOWN);
        assertTrue(waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return "Kh\u1ea3m n\u1ea1m".equals(Painter.tipCaption);
            }
        }));
        GameHarness.key(LEFT_SOFT);
        pick(601);
        assertTrue("asks first", GameScreen.dialogOpen);
        GameHarness.key(LEFT_SOFT);
        final CharacterJobs.Thing sword = CharacterJobs.sheet(WorldEntryJobsTest.role("Smith")).find(30001);
        assertTrue("embedded", waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return sword.gems[0] == 601 && bagCount(601) == 2 && !GameScreen.waiting;
            }
        }) || dbg(sword));

        Painter.score = 0;
        GameHarness.key(LEFT_SOFT);
        pick(30001);
        assertTrue(forgeHolds(30001));
        assertEquals(601, GameScreen.instance.forgeList[0].id);
        GameHarness.key(DOWN);
        assertTrue(waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return "B\u1ecf".equals(Painter.tipCaption);
            }
        }));
        GameHarness.key(LEFT_SOFT);
        assertTrue("removed", waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return sword.gems[0] == 0 && bagCount(601) == 3 && !GameScreen.waiting;
            }
        }));
    }
}
