/*
 * Runs the character-screen jobs end to end. Each test creates a fresh account and character,
 * opens a screen through the role menu or a request string, and moves through it with GameHarness
 * keys. Where a key's target depends on the cursor, the test sets Painter's score, alpha,
 * guideStage or pageIndex directly. Results are checked in two ways: by polling client fields
 * until no reply is pending, and by reading the server's own records through CharacterJobs and
 * WorldEntryJobsTest.role. The server persists for the whole run, so every test uses its own
 * character name.
 */
package app.ui;

import static app.ui.GameHarness.DOWN;
import static app.ui.GameHarness.RIGHT;
import static app.ui.GameHarness.FIRE;
import static app.ui.GameHarness.LEFT_SOFT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import server.CharacterJobs;
import server.StandInServer;

/**
 * The character jobs against the stand-in: attribute points, skills, forge, pets and mounts, soul
 * weapons, appearance, auto-fight, exploring, finding goods, guild and social forms.
 */
public class CharacterJobsTest {

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
    }

    /**
     * Builds a new account and character, then waits for state 4, which every test here treats as
     * being in the world.
     */
    static void enter(String name) throws Exception {
        GameHarness.enter(name);
        assertTrue(GameHarness.inState(4));
    }

    /** Sends a generic request as the role menu's entries do. */
    @Test
    public void attributePointsAreAddedSavedAndReset() throws Exception {
        // The request string opens the attribute screen, state 30, without going through the role
        // menu.
        enter("CjPoint");
        ItemJobsTest.request("S:12107");
        assertTrue(GameHarness.inState(30));
        // attributes[0] holds the unspent points and attributes[15] the attribute being raised.
        // Both are captured so the save and the reset can be checked against them.
        final int points = GameScreen.instance.attributes[0];
        final int base = GameScreen.instance.attributes[15];
        Painter.score = 0;
        GameHarness.key(RIGHT);
        GameHarness.key(RIGHT);
        // Two RIGHT presses only record a pending +2 in pointDeltas[0]; nothing has been sent yet.
        assertEquals(2, GameScreen.instance.pointDeltas[0]);
        GameHarness.key(LEFT_SOFT);
        // The first entry of the soft-key menu sends the pending deltas.
        GameHarness.key(FIRE);
        assertTrue("saved", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.attributes[15] == base + 2 && !GameScreen.waiting;
            }
        }));
        // Each step is paid at the level it reaches. Raising from base to base + 2 costs
        // scaledLevel(base + 1) + scaledLevel(base + 2), so with base 5 the cost is scaledLevel(6)
        // + scaledLevel(7).
        assertEquals(points - Hero.scaledLevel(base + 1) - Hero.scaledLevel(base + 2), GameScreen.instance.attributes[0]);
        assertEquals(0, GameScreen.instance.pointDeltas[0]);
        // The second menu entry resets the attribute. The wait checks that both the attribute and
        // the points return to their captured values.
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertTrue("reset", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.attributes[15] == base && GameScreen.instance.attributes[0] == points;
            }
        }));
    }

    @Test
    public void theAttributeScreenPaintsDownToItsSoftKeys() throws Exception {
        enter("CjPaint");
        ItemJobsTest.request("S:12107");
        assertTrue(GameHarness.inState(30));
        // the harness paints every frame; paint clears the caption first and swallows what it throws,
        // and only the screen's last step, its soft keys, sets it
        assertTrue("painted down to the soft keys", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // "Menu" is the caption set by the soft keys, the screen's last paint step, so
                // seeing it means the whole paint ran without throwing.
                return "Menu".equals(Painter.tipCaption);
            }
        }));
    }

    @Test
    public void aSkillIsLearnedWithAPoint() throws Exception {
        enter("CjLearn");
        // Role menu group 3, entry 0 opens the skill screen, state 45, where cost holds the free
        // skill points.
        WorldJobsTest.roleMenu(3, 0);
        assertTrue(GameHarness.inState(45));
        final int points = GameScreen.instance.cost;
        // Setting alpha and guideStage to 0 moves focus to the first skill. The wait confirms that
        // selectedItem really is forgeList[0] before any key is pressed.
        Painter.alpha = 0;
        Painter.guideStage = 0;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem == GameScreen.instance.forgeList[0];
            }
        }));
        // Each LEFT_SOFT learns one level for one point. With 3 points the loop presses three
        // times, and after the last press the skill's value is 3 and cost is 0.
        for (int i = 1; i <= points; i++) {
            final int level = i;
            GameHarness.key(LEFT_SOFT);
            assertTrue("learned", GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return GameScreen.instance.forgeList[0].value == level && GameScreen.instance.cost == points - level;
                }
            }));
        }
    }

    /** In the item picker: moves to the entry with this id and confirms it with the left soft key. */
    static void pick(final int id) throws Exception {
        // The picker may open only after a reply, so the test waits for it to be open with
        // something selected.
        assertTrue("picker", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.itemPickerOpen && GameScreen.selectedItem != null;
            }
        }));
        // At most ten DOWN steps are taken. If the id is not reached by then, the assertion below
        // fails instead of looping on.
        for (int i = 0; i < 10 && GameScreen.selectedItem.id != id; i++) {
            GameHarness.key(DOWN);
            Thread.sleep(100);
        }
        assertEquals(id, GameScreen.selectedItem.id);
        GameHarness.key(LEFT_SOFT);
    }

    /** The count of an item in the forge's list on the client. */
    static int bagCount(int id) {
        // Reads the client's copy of the list. The result -1 means the item is absent, which keeps
        // it apart from a count of 0.
        java.util.Vector list = GameScreen.instance.itemLists[0];
        for (int i = 0; i < list.size(); i++) {
            Item item = (Item) list.elementAt(i);
            if (item != null && item.id == id) {
                return item.value;
            }
        }
        return -1;
    }

    /**
     * True once the forge shows this item as its target and no reply is pending.
     */
    static boolean forgeHolds(final int id) throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.targetItem != null && GameScreen.instance.targetItem.id == id && !GameScreen.waiting;
            }
        });
    }

    @Test
    public void forgeEnhancesTheItemChosenInThePickerThenEmbedsAndRemovesAGem() throws Exception {
        enter("CjSmith");
        // Group 3, entry 1 opens the forge, state 54, on its first page.
        WorldJobsTest.roleMenu(3, 1);
        assertTrue(GameHarness.inState(54));
        assertEquals(0, Painter.pageIndex);
        Painter.score = 0;
        GameHarness.key(LEFT_SOFT);
        pick(30001);
        assertTrue(forgeHolds(30001));
        // With the cursor reset, DOWN and FIRE pick the enhance action. The sword's level has to
        // reach 1.
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertTrue("enhanced", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.targetItem.level == 1 && !GameScreen.waiting;
            }
        }));
        assertEquals(4, GameScreen.instance.tradeSlots[0].value);

        // The raw flag 4096, which has no named constant in GameHarness, turns the forge one page
        // on; pageIndex goes from 0 to 1.
        GameHarness.key(4096);
        assertEquals(1, Painter.pageIndex);
        Painter.score = 0;
        GameHarness.key(DOWN);
        // The test waits for this page's action caption, so that the next LEFT_SOFT acts on it and
        // not on a half-updated screen.
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return "Kh\u1ea3m n\u1ea1m".equals(Painter.tipCaption);
            }
        }));
        GameHarness.key(LEFT_SOFT);
        pick(601);
        // Embedding asks for confirmation first, and the second LEFT_SOFT accepts it.
        assertTrue("asks first", GameScreen.dialogOpen);
        GameHarness.key(LEFT_SOFT);
        // The server's own record of the sword is used, so the gem slot is checked where it is
        // stored.
        final CharacterJobs.Thing sword = CharacterJobs.sheet(WorldEntryJobsTest.role("CjSmith")).find(30001);
        assertTrue("embedded", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Embedding takes one gem 601 out of the bag and leaves 2; removing it below puts
                // it back and makes 3.
                return sword.gems[0] == 601 && bagCount(601) == 2 && !GameScreen.waiting;
            }
        }));

        Painter.score = 0;
        GameHarness.key(LEFT_SOFT);
        pick(30001);
        assertTrue(forgeHolds(30001));
        // With the sword chosen again, the forge's first entry is now the embedded gem.
        assertEquals(601, GameScreen.instance.forgeList[0].id);
        GameHarness.key(DOWN);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The caption this wait looks for belongs to the remove action, which the
                // LEFT_SOFT below then runs.
                return "B\u1ecf".equals(Painter.tipCaption);
            }
        }));
        GameHarness.key(LEFT_SOFT);
        assertTrue("removed", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return sword.gems[0] == 0 && bagCount(601) == 3 && !GameScreen.waiting;
            }
        }));
    }

    @Test
    public void forgeRefinesAndIdentifiesALineThenMovesTheSoulToOtherGear() throws Exception {
        enter("CjRefin");
        WorldJobsTest.roleMenu(3, 1);
        assertTrue(GameHarness.inState(54));
        GameHarness.key(4096);
        // Two page turns reach page 2, the refine page.
        GameHarness.key(4096);
        assertEquals(2, Painter.pageIndex);
        Painter.score = 0;
        GameHarness.key(LEFT_SOFT);
        pick(30001);
        assertTrue(forgeHolds(30001));
        Painter.score = 1;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return "Tinh luy\u1ec7n".equals(Painter.tipCaption);
            }
        }));
        GameHarness.key(FIRE);
        assertTrue("refined", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.forgeNames[0].length() > 0 && !GameScreen.waiting;
            }
        }));
        // The refined line's text is kept so the test can later check it arrived on the other
        // weapon unchanged.
        final String refined = GameScreen.instance.forgeNames[0];

        // The next page identifies a hole. One hole with a non-empty name must appear.
        GameHarness.key(4096);
        Painter.score = 1;
        GameHarness.key(FIRE);
        assertTrue("identified", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.holeCount == 1 && GameScreen.instance.holeNames[0].length() > 0 && !GameScreen.waiting;
            }
        }));

        GameHarness.key(4096);
        assertEquals(4, Painter.pageIndex);
        Painter.score = 1;
        GameHarness.key(FIRE);
        // On page 4 the second weapon, 30002, is picked as the receiver and ends up in the gem
        // field.
        pick(30002);
        assertEquals(30002, GameScreen.instance.gem.id);
        Painter.score = 2;
        GameHarness.key(FIRE);
        CharacterJobs.Sheet sheet = CharacterJobs.sheet(WorldEntryJobsTest.role("CjRefin"));
        final CharacterJobs.Thing blade = sheet.find(30002);
        assertTrue("moved", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The text on the receiving weapon must equal what the refine produced.
                return refined.equals(blade.refined[0]) && !GameScreen.waiting;
            }
        }));
        // After the move, the source weapon's first refined line on the server is empty.
        assertEquals("", sheet.find(30001).refined[0]);
    }

    @Test
    public void petsRideAFormRaiseAptitudeAndKeepATraining() throws Exception {
        enter("CjTamer");
        WorldJobsTest.roleMenu(3, 2);
        // Group 3, entry 2 opens the pets and mounts screen, state 60.
        assertTrue(GameHarness.inState(60));
        assertEquals(0, Painter.pageIndex);
        Painter.score = 0;
        // RIGHT moves to the entry with id 2. Scene.entering is checked too, since a loading
        // screen may still cover it.
        GameHarness.key(RIGHT);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem != null && GameScreen.selectedItem.id == 2 && !GameScreen.waiting && !Scene.entering;
            }
        }));
        GameHarness.key(LEFT_SOFT);
        // The message shows whether a reply, a dialog or a talk dialog is still open, to help
        // explain a timeout.
        assertTrue("rides (a reply pending: " + GameScreen.waiting + ", dialog: " + GameScreen.dialogOpen + ", talk: "
                + GameScreen.talkDialogOpen + ")", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // props[6] holds the id of what the player rides, so 2 means the chosen entry is
                // ridden.
                return GameScreen.player.props[6] == 2;
            }
        }));

        GameHarness.key(4096);
        Painter.score = 0;
        GameHarness.key(LEFT_SOFT);
        assertTrue("aptitude", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // After the aptitude action, the screen's text must read "110".
                return "110".equals(GameScreen.instance.forgeText) && !GameScreen.waiting;
            }
        }));

        GameHarness.key(4096);
        assertEquals(2, Painter.pageIndex);
        Painter.score = 1;
        // The old array reference is kept because a roll is detected by petStats being replaced,
        // not by a change of its contents.
        final short[] stats = GameScreen.instance.petStats;
        GameHarness.key(FIRE);
        assertTrue("rolled", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.petStats != stats && !GameScreen.waiting;
            }
        }));
        // Slot 4 holds the new roll and slot 0 the current value. They must differ, or the keep
        // step would prove nothing.
        final short kept = GameScreen.instance.petStats[4];
        assertTrue(kept != GameScreen.instance.petStats[0]);
        GameHarness.key(LEFT_SOFT);
        assertTrue("kept", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Keeping the training copies the rolled value into slot 0.
                return GameScreen.instance.petStats[0] == kept && !GameScreen.waiting;
            }
        }));
    }

    @Test
    public void soulWeaponMergesLearnsABookAndSealsItBack() throws Exception {
        enter("CjSoul");
        WorldJobsTest.roleMenu(3, 3);
        // Group 3, entry 3 opens the soul weapon screen, state 80.
        assertTrue(GameHarness.inState(80));
        Painter.pageIndex = 0;
        Painter.alpha = 0;
        // With page and alpha at 0, FIRE merges the first soul, and soulActive[0] turns true.
        GameHarness.key(FIRE);
        assertTrue("merged", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.soulActive[0] && !GameScreen.waiting;
            }
        }));

        // alpha 3 with guideStage 0 selects book 4001, which must be chosen before the keys are
        // pressed.
        Painter.alpha = 3;
        Painter.guideStage = 0;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem != null && GameScreen.selectedItem.id == 4001;
            }
        }));
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(FIRE);
        assertTrue("learned", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                Item skill = GameScreen.instance.soulSkills[0][1];
                // When the book is learned, it fills soulSkills[0][1] and leaves itemLists[0],
                // which drops to one entry.
                return skill != null && skill.id == 4001 && GameScreen.instance.itemLists[0].size() == 1 && !GameScreen.waiting;
            }
        }));

        // alpha 2 with guideStage 1 selects the learned skill. Sealing it empties the slot, and
        // the list grows back to two.
        Painter.alpha = 2;
        Painter.guideStage = 1;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.selectedItem != null && GameScreen.selectedItem.id == 4001;
            }
        }));
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(FIRE);
        assertTrue("sealed", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.soulSkills[0][1] == null && GameScreen.instance.itemLists[0].size() == 2 && !GameScreen.waiting;
            }
        }));
    }

    @Test
    public void appearanceChangesAPartAndPaysItsPrice() throws Exception {
        enter("CjDandy");
        WorldJobsTest.roleMenu(3, 4);
        // Group 3, entry 4 opens the appearance screen, state 59. Crystals are read before any
        // change.
        assertTrue(GameHarness.inState(59));
        final int crystals = GameScreen.instance.crystals;
        Painter.score = 0;
        GameHarness.key(RIGHT);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.cost > 0;
            }
        }));
        // RIGHT chooses another look for the part, and cost becomes its price. The wait above
        // makes sure the price arrived before it is captured.
        final int cost = GameScreen.instance.cost;
        GameHarness.key(LEFT_SOFT);
        assertTrue("changed", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The part's tag changes to 2, the price is paid exactly once, and cost returns to
                // 0.
                return GameScreen.instance.slotTags[0] == 2 && GameScreen.instance.crystals == crystals - cost
                        && GameScreen.instance.cost == 0 && !GameScreen.waiting;
            }
        }));
    }

    @Test
    public void autoFightIsSetUpStartedAndStopped() throws Exception {
        enter("CjAuto");
        // The first call opens the setup screen, state 320, which here has one barrier zone.
        GameScreen.client.startAutoFight();
        assertTrue(GameHarness.inState(320));
        assertEquals(1, GameScreen.instance.barrierZones.length);
        Painter.score = 0;
        GameHarness.key(RIGHT);
        // RIGHT chooses a fight type, and it is captured before LEFT_SOFT starts. The server's
        // count has to echo it back.
        final int type = GameScreen.instance.callbackIds[0];
        GameHarness.key(LEFT_SOFT);
        assertTrue("started", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 4 && GameScreen.player.hasFlag(11) && GameScreen.instance.serverCount == type
                        && !GameScreen.waiting;
            }
        }));
        // Flag 11 marks auto mode. Losing health must not turn it off.
        assertTrue("a blow taken keeps it on", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.player.health < 100 && GameScreen.player.hasFlag(11);
            }
        }));
        // A second call while auto-fight is on stops it.
        GameScreen.client.startAutoFight();
        assertTrue("stopped", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !GameScreen.player.hasFlag(11) && !GameScreen.waiting;
            }
        }));
        GameScreen.client.startAutoCollect();
        assertTrue("collects", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Auto-collect sets the same flag but has serverCount -1, which keeps it apart
                // from any fight type.
                return GameScreen.player.hasFlag(11) && GameScreen.instance.serverCount == -1 && !GameScreen.waiting;
            }
        }));
    }

    @Test
    public void exploringPaysAndFillsTheRewardStore() throws Exception {
        enter("CjSeek");
        WorldJobsTest.roleMenu(3, 5);
        // Group 3, entry 5 opens exploring, state 214. The crystal balance is taken from the
        // server's record.
        assertTrue(GameHarness.inState(214));
        final int crystals = CharacterJobs.sheet(WorldEntryJobsTest.role("CjSeek")).crystals;
        Painter.pageIndex = 0;
        Painter.alpha = 3;
        Painter.guideStage = 1;
        GameHarness.key(FIRE);
        assertTrue("explored", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // An exploration costs attributes[1] crystals. For example, 500 crystals and a
                // cost of 20 leave 480.
                return GameScreen.instance.crystals == crystals - GameScreen.instance.attributes[1] && !GameScreen.waiting;
            }
        }));
        Painter.alpha = 4;
        // alpha 4 with FIRE opens the reward store, state 300. Its counts have to add up to 10
        // items.
        GameHarness.key(FIRE);
        assertTrue(GameHarness.inState(300));
        int found = 0;
        for (int i = 0; i < GameScreen.instance.itemLists[0].size(); i++) {
            found += ((Item) GameScreen.instance.itemLists[0].elementAt(i)).value;
        }
        assertEquals(10, found);
    }

    @Test
    public void findGoodsSearchesByNameAndQuality() throws Exception {
        enter("CjBuyer");
        // This request opens the goods search, state 211.
        ItemJobsTest.request("S:13350");
        assertTrue(GameHarness.inState(211));
        Painter.score = 0;
        GameHarness.key(FIRE);
        // FIRE opens a name form, and the typed name becomes the dialog title.
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField"}, new String[] {"sword"});
        assertEquals("sword", GameScreen.instance.dialogTitle);
        // Score 2 moves to the quality row. Three RIGHT steps set the quality before LEFT_SOFT
        // searches.
        Painter.score = 2;
        for (int i = 0; i < 3; i++) {
            GameHarness.key(RIGHT);
        }
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameHarness.inState(21));
        // The results come back as a list screen, state 21, whose first menu holds the matching
        // goods as altItems.
        java.util.Vector cells = ((Menu) GameScreen.instance.menuScreen.items.elementAt(0)).altItems;
        assertEquals(1, cells.size());
        assertEquals("Steel sword", ((ItemInfo) cells.elementAt(0)).name);
    }

    @Test
    public void aGuildIsFoundedThroughItsFormAndItsLeaderPostsTheAnnouncement() throws Exception {
        enter("CjLead");
        // Group 4, entry 0 asks in a dialog, in state 118, whether to found a guild. LEFT_SOFT
        // accepts and opens form mode 10 for the name.
        WorldJobsTest.roleMenu(4, 0);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 118 && GameScreen.dialogOpen;
            }
        }));
        GameHarness.key(LEFT_SOFT);
        assertEquals(10, GameScreen.instance.inputManager.mode);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField"}, new String[] {"CjLion"});
        assertTrue("founded", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Founding is done when the chat target is the new guild's name and the client is
                // back in the world.
                return "CjLion".equals(GameScreen.instance.chatManager.lastReceiver) && GameScreen.gameState == 4;
            }
        }));
        GameHarness.submitForm(11, new String[] {"accountField"}, new String[] {"Meet at dawn"});
        // The announcement is checked on the server's guild record, which is found through its
        // leader.
        final CharacterJobs.Guild lions = CharacterJobs.guildOf(WorldEntryJobsTest.role("CjLead"));
        assertTrue("posted", WorldJobsTest.noticeSays("Announcement posted"));
        assertEquals("Meet at dawn", lions.announcement);
    }

    @Test
    public void renameThroughTheRenameForm() throws Exception {
        enter("CjOld");
        final StandInServer.Role me = WorldEntryJobsTest.role("CjOld");
        // Form mode 5 takes the new name twice.
        GameHarness.submitForm(5, new String[] {"accountField", "passwordField"}, new String[] {"CjNew", "CjNew"});
        assertTrue(GameHarness.dialogSays("CjOld is now called CjNew"));
        // The server renames the same Role object in place, so the reference taken before the
        // rename shows the new name.
        assertEquals("CjNew", me.name);
    }

    @Test
    public void theSocialFormAddsAFriendAndInvitesAPlayerIntoTheGuild() throws Exception {
        enter("CjHost");
        // A second connection enters the world as CjJoin, so that the friend and the invitee are
        // really online.
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "cjjoin1", "CjJoin");
        // Group 1, entry 5 opens a name form that adds a friend. FIRE then closes the reply
        // dialog.
        WorldJobsTest.roleMenu(1, 5);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField"}, new String[] {"CjJoin"});
        assertTrue(GameHarness.dialogSays("CjJoin is on your friend list"));
        GameHarness.key(FIRE);
        WorldJobsTest.roleMenu(1, 0);
        WorldJobsTest.panelOpens("Bạn");
        // The friends panel, opened through group 1, entry 0, must list exactly the one friend.
        // RIGHT_SOFT closes it.
        assertEquals("the friends page lists the friend added by name", 1, WorldJobsTest.page().altItems.size());
        WorldJobsTest.press(GameHarness.RIGHT_SOFT);

        // Form mode 10, the same as in the founding test, founds guild CjBear directly.
        GameHarness.submitForm(10, new String[] {"accountField"}, new String[] {"CjBear"});
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return "CjBear".equals(GameScreen.instance.chatManager.lastReceiver) && !GameScreen.waiting;
            }
        }));
        WorldJobsTest.roleMenu(4, 2);
        // Group 4, entry 2 puts chat in mode 3, whose form sends a guild invitation to the typed
        // name.
        assertEquals(3, GameScreen.instance.chatManager.mode);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField"}, new String[] {"CjJoin"});
        assertTrue(GameHarness.dialogSays("Invitation sent to CjJoin"));
        int inviter = 0;
        // The second client polls with message 2205 up to 40 times, 50 ms apart, until a 2603
        // reply arrives. That reply's body starts with the inviter's id as a big-endian int.
        for (int i = 0; i < 40 && inviter == 0; i++) {
            for (Object[] m : other.send(2205, new byte[0])) {
                if (((Integer) m[0]) == 2603) {
                    inviter = new java.io.DataInputStream(new java.io.ByteArrayInputStream((byte[]) m[1])).readInt();
                }
            }
            Thread.sleep(50);
        }
        assertEquals(WorldEntryJobsTest.role("CjHost").id, inviter);
        // The reply 2206 accepts. Its payload carries the inviter id read above.
        other.send(2206, RawClient.payload("S:13471&1&" + inviter));
        assertTrue(WorldJobsTest.noticeSays("CjJoin joined CjBear"));
        other.close();
    }
}
