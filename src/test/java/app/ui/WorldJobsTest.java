/*
 * Runs the game client end to end against StandInServer through GameHarness, with one JUnit test
 * per world feature. Each test starts from the main menu and enters the world as a freshly named
 * character. It then feeds key flags and pointer taps and polls the shared static state of
 * GameScreen, Hero, Monster, Scene and Painter until the expected change shows. Helpers chain the
 * common steps: enter, standAt, press, talkTo, roleMenu, panelOpens and noticeSays. Tests that
 * need a second player open a RawClient, drive it with numbered messages, read its replies through
 * ItemJobsTest, and end by sending 2002 with its session before closing it.
 */
package app.ui;

import static app.ui.GameHarness.FIRE;
import static app.ui.GameHarness.LEFT_SOFT;
import static app.ui.GameHarness.RIGHT_SOFT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/** The world jobs against the stand-in: monsters and NPCs, combat, skills, dialogs, death, shortcuts, menus, panels, routes. */
public class WorldJobsTest {

    /**
     * Runs before every test, so each one begins at the main menu whatever state the previous test
     * left behind.
     */
    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        // The notice is cleared because noticeSays searches the whole notice text. Without this, a
        // notice left over from an earlier test could satisfy the next test's check too early.
        if (GameScreen.instance != null) {
            GameScreen.instance.noticeLines = null;
        }
    }

    /**
     * Enters the world as the given character name and blocks until play can start. The wait
     * requires game state 4, the scene no longer entering, and both the monster array and the NPC
     * tile array received, because the tests index into both right away.
     */
    static void enter(String name) throws Exception {
        GameHarness.enter(name);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // All four conditions are polled together, so a map change that is still loading
                // never counts as ready.
                return GameScreen.gameState == 4 && !Scene.entering && Monster.monsters != null && GameScreen.tiles != null;
            }
        }));
    }

    /** Puts the hero on a tile and waits until the auto-target picks the given target. */
    static void standAt(int tileX, int tileY, final int type, final int id) throws Exception {
        // The old target is cleared first so the wait below can only succeed on a target chosen
        // from the new position.
        Hero.clearTarget();
        // Tile coordinates become pixels as tile times 16 plus 8 across and plus 15 down, which
        // puts the hero at the bottom centre of the tile. For example, tile (6, 5) gives (104,
        // 95).
        GameScreen.player.setPosition((short) (tileX * 16 + 8), (short) (tileY * 16 + 15));
        // The camera is moved along with the hero so the view follows the jump.
        GameScreen.player.updateCamera();
        boolean targeted = GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return Hero.targetType == type && Hero.targetId == id;
            }
        });
        // Only player targets (type 1) are looked up in monsterTable, keyed by the id as a string.
        // This lets a failure report name and tile the player that was picked instead of the
        // expected one.
        Object other = Hero.targetType == 1 ? GameScreen.monsterTable.get(String.valueOf(Hero.targetId)) : null;
        assertTrue("target " + type + "," + id + " not " + Hero.targetType + "," + Hero.targetId
                + (other != null ? " " + ((Player2) other).name + " at " + ((Player2) other).posX / 16 + "," + ((Player2) other).posY / 16 : ""), targeted);
    }

    @Test
    public void monstersAndNpcsOfTheMapAreShownAndTheNearestIsTargeted() throws Exception {
        // This character sees three monsters and two NPC tiles. The first NPC is the elder, and
        // the second starts with visibility 1, which the dialog test later changes to 0.
        enter("Seeker");
        assertEquals(3, Monster.monsters.length);
        assertEquals("Sói xám", Monster.monsters[0].name);
        assertEquals(100, Monster.monsters[0].health);
        assertEquals(2, GameScreen.tiles.length);
        assertEquals("Trưởng làng", GameScreen.tiles[0].name);
        assertEquals(1, GameScreen.tiles[1].visibility);
        // Tile (6, 5) lies next to the wolves, and the auto-target is expected to pick monster 0
        // as the nearest.
        standAt(6, 5, 2, 0);
        Monster other = Monster.monsters[2];
        // Turns the third monster's world position into a screen point by subtracting the camera
        // offset, raising y by 4 pixels more. For example, a monster at (200, 120) with the camera
        // at (100, 50) is tapped at (100, 66).
        int x = other.posX - TileMap.cameraX;
        int y = other.posY - TileMap.cameraY - 4;
        // A press followed by a release makes up one tap. The check below then expects the target
        // to switch from monster 0 to monster 2.
        GameScreen.instance.pointerPressed(x, y);
        GameScreen.instance.pointerReleased(x, y);
        assertTrue("a tap targets another one", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return Hero.targetType == 2 && Hero.targetId == 2;
            }
        }));
    }


    @Test
    public void fireAttacksTheTargetWhichHitsBackAndTheOwnHpFalls() throws Exception {
        enter("Fighter");
        swingAtTheWolf();
    }

    /**
     * Expects the full round of one fight with wolf 0. First the wolf drops below 100 HP and gets
     * a hit effect. Then its counter-blow lowers the hero below 100 HP with an effect on the hero.
     * Finally the wolf dies. Each step is its own wait, so a failure names the stage that never
     * came.
     */
    static void swingAtTheWolf() throws Exception {
        standAt(6, 5, 2, 0);
        // Only one FIRE is sent, so the waits below rely on that single press leading all the way
        // to the wolf's death.
        press(FIRE);
        assertTrue("the monster loses hit points", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return Monster.monsters[0].health < 100 && Monster.monsters[0].effects.size() > 0;
            }
        }));
        assertTrue("its blow back is replayed and the own HP falls", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.player.health < 100 && GameScreen.player.effects.size() > 0;
            }
        }));
        assertTrue("it falls in the end", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return Monster.monsters[0].isDead();
            }
        }));
    }

    /** Walks through the portal to the second map, where skills and fights between players are allowed. */
    static void toFightingMap() throws Exception {
        // Tile (17, 7), pixel position (280, 127), is where the portal is expected. Stepping onto
        // it changes the map with no key press.
        GameScreen.player.setPosition(17 * 16 + 8, 7 * 16 + 15);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The wait only succeeds once the second map is current, the entry has finished,
                // and map.initialized reads false again.
                return GameScreen.currentMap == StandInServer.SECOND_MAP && GameScreen.inGame && !Scene.entering
                        && GameScreen.gameState == 4 && !GameScreen.map.initialized;
            }
        }));
    }

    @Test
    public void digitOneCastsTheSkillOfItsShortcutOnTheTarget() throws Exception {
        enter("Caster");
        toFightingMap();
        // The first shortcut slot must already hold type 4, the type the shortcut test later
        // checks for skill 101.
        assertEquals(4, GameScreen.instance.shortcutTypes[0]);
        standAt(6, 5, 2, 0);
        // Key flag 4 runs slot 0. This matches roleMenu, where 4 shifted left by the row selects a
        // digit.
        press(4);
        assertTrue("the skill hits and costs mana", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The skill must bring the wolf from 100 down to 40 or less, and the hero's energy
                // must land on exactly 80.
                return Monster.monsters[0].health <= 40 && GameScreen.player.energy == 80;
            }
        }));
        // Checked only after the hit lands, since the cooldown is expected to be set by then.
        assertTrue("its slot cools down", GameScreen.instance.cooldowns[0] > 0);
    }

    /**
     * Polls until the given text appears anywhere in the notice. A notice that is null counts as
     * empty, so the wait fails unless one arrives.
     */
    static boolean noticeSays(final String text) throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                String[] lines = GameScreen.instance.noticeLines;
                StringBuffer all = new StringBuffer(); // wrapping splits lines anywhere
                for (int i = 0; lines != null && i < lines.length; i++) {
                    all.append(lines[i]);
                }
                return all.toString().indexOf(text) >= 0;
            }
        });
    }

    /**
     * Returns the menu page currently shown, taken from menuScreen.items at Painter.pageIndex.
     * Callers must first make sure a panel is open, or elementAt throws.
     */
    static Menu page() {
        return (Menu) GameScreen.instance.menuScreen.items.elementAt(Painter.pageIndex);
    }

    /** Walks up to the elder with FIRE: his dialog panel opens. */
    static void talkToTheElder() throws Exception {
        talkTo(3, 12, 0, "Trưởng làng");
    }

    /**
     * Targets NPC number npc (type 4) from the given tile and presses FIRE. It then waits for game
     * state 21 with exactly one page, named as given, and the scene not entering. The failure
     * message dumps the dialog, target, option list and position state for diagnosis.
     */
    static void talkTo(int tileX, int tileY, int npc, final String name) throws Exception {
        standAt(tileX, tileY, 4, npc);
        press(FIRE);
        assertTrue("the dialog panel " + GameScreen.gameState + " " + GameScreen.dialogOpen + " " + Hero.targetType + " " + GameScreen.optionListOpen + " " + Scene.entering + " " + GameScreen.player.posX, GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 21 && !Scene.entering && GameScreen.instance.menuScreen.items.size() == 1
                        && page().name.equals(name);
            }
        }));
    }

    @Test
    public void talkingToAnNpcOpensItsDialogPanelWhoseButtonRunsItsCommand() throws Exception {
        enter("Talker1");
        talkToTheElder();
        // The elder's page has six items, and FIRE runs the one that is selected when the panel
        // opens.
        assertEquals(6, page().items.size());
        press(FIRE);
        assertTrue("the hidden ghost shows up", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The command makes the hidden NPC tile visible (visibility 0) and sets the elder
                // tile's index to 2.
                return GameScreen.tiles[1].visibility == 0 && GameScreen.tiles[0].index == 2;
            }
        }));
        assertTrue(noticeSays("Nhận nhiệm vụ"));
        // Accepting the quest also puts the quest title into friendNames slot 0, which is what
        // this checks.
        assertEquals("Tìm Hồn ma", GameScreen.instance.friendNames[0]);
    }

    @Test
    public void aYesNoQuestionSendsItsAnswerBack() throws Exception {
        enter("Asker");
        talkToTheElder();
        // With 16384 pressed before FIRE, the elder's panel runs a different entry, the one that
        // asks the yes/no question.
        press(16384);
        press(FIRE);
        assertTrue(GameHarness.dialogSays("Ngươi có muốn"));
        // While the question is shown, the game state stays at 4 instead of returning to the panel
        // state.
        assertEquals(4, GameScreen.gameState);
        // LEFT_SOFT gives one answer and RIGHT_SOFT the other. Each is checked by the reply text
        // the server sends back, and the panel is reopened between the two rounds.
        press(LEFT_SOFT);
        assertTrue(GameHarness.dialogSays("Ngày xưa"));
        press(FIRE);
        talkToTheElder();
        press(16384);
        press(FIRE);
        assertTrue(GameHarness.dialogSays("Ngươi có muốn"));
        press(RIGHT_SOFT);
        assertTrue(GameHarness.dialogSays("Vậy hẹn"));
    }

    @Test
    public void anOptionListSendsTheChosenIndexAndABannerOrDraftComesBack() throws Exception {
        enter("Chooser");
        talkToTheElder();
        // Pressing 8192 before FIRE picks the elder's entry that opens a two-option list.
        press(8192);
        press(FIRE);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.optionListOpen && GameScreen.instance.options.length == 2;
            }
        }));
        // FIRE on the list's first option should bring back a banner in Painter.tipText rather
        // than a dialog.
        press(FIRE);
        assertTrue("banner", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return "Lên đường tới Bãi đá!".equals(Painter.tipText);
            }
        }));
        talkToTheElder();
        press(8192);
        press(FIRE);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.optionListOpen;
            }
        }));
        // Pressing 16384 before FIRE chooses the other option, which instead returns a dialog plus
        // the draft "/chào" in inputText.
        press(16384);
        press(FIRE);
        assertTrue(GameHarness.dialogSays("Ở lại làng"));
        assertEquals("/chào", GameScreen.instance.inputText);
    }

    /** Walks up to the herb with FIRE and gathers it: the object goes, the server counts it. */
    static void gatherTheHerb() throws Exception {
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Waits until NPC object 1 exists and sits at tile index 3 times MAP_W plus 16,
                // counted row by row, so it lies at column 16 of row 3.
                ItemSlot herb = GameScreen.getNpc(1, false);
                return herb != null && herb.index == 3 * StandInServer.MAP_W + 16;
            }
        }));
        // Tile (15, 3) is just west of the herb, and the target should be type 5, id 1.
        standAt(15, 3, 5, 1);
        press(FIRE);
        boolean gathered = GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // A flag of 1 marks the object as gathered. The failure message lists the progress
                // bar, waiting and target state to show where the gathering stopped.
                return GameScreen.getNpc(1, false).flag == 1;
            }
        });
        assertTrue("gathered " + GameScreen.instance.progressAction + " " + GameScreen.progress + "/" + GameScreen.progressMax + " " + GameScreen.waiting + " " + Hero.targetType + " "
                + GameScreen.player.action + " " + GameScreen.gameState + " " + GameScreen.dialogOpen, gathered);
        assertTrue(noticeSays("Thu được Cây thuốc"));
    }

    @Test
    public void fireOnAGatherObjectCollectsIt() throws Exception {
        enter("Picker");
        gatherTheHerb();
        // After the target is cleared, 300 ms lets the auto-target run again. It must not choose
        // the gathered object, which is type 5.
        Hero.clearTarget();
        Thread.sleep(300);
        assertTrue("a gathered object is no target", Hero.targetType != 5);
    }

    @Test
    public void aConfirmDialogLeadsToANumberPromptWhoseValueIsSent() throws Exception {
        enter("Healer");
        // Sets up one herb and the elder's quest before reaching the ghost, NPC 1 at tile (16,
        // 12).
        gatherTheHerb();
        talkToTheElder();
        press(FIRE);
        assertTrue(noticeSays("Nhận nhiệm vụ"));
        // RIGHT_SOFT closes the elder's dialog before walking on to the ghost.
        press(RIGHT_SOFT);
        talkTo(16, 12, 1, "Hồn ma");
        press(FIRE);
        assertTrue(GameHarness.dialogSays("Dùng Cây thuốc"));
        press(LEFT_SOFT);
        // The prompt's maximum is 1, the single gathered herb.
        awaitHerbPrompt();
        // First round: the prompt is cancelled, and the server must answer with its cancel notice.
        press(RIGHT_SOFT);
        assertTrue("cancelling sends the prompt's cancel callback", noticeSays("Hồn ma buồn bã"));
        talkTo(16, 12, 1, "Hồn ma");
        press(FIRE);
        assertTrue(GameHarness.dialogSays("Dùng Cây thuốc"));
        press(LEFT_SOFT);
        awaitHerbPrompt();
        // Second round: 4 is entered and LEFT_SOFT confirms, after which one herb is handed over.
        press(4);
        press(LEFT_SOFT);
        assertTrue(noticeSays("Hồn ma nhận 1 Cây thuốc"));
        talkTo(16, 12, 1, "Hồn ma");
        press(FIRE);
        assertTrue(GameHarness.dialogSays("Dùng Cây thuốc"));
        // Third round: with no herb left, the same path ends in the prompt's own refusal dialog
        // instead of a number prompt.
        press(LEFT_SOFT);
        assertTrue("no herb left: the prompt's own refusal", GameHarness.dialogSays("Ngươi chưa có"));
    }

    static void awaitHerbPrompt() throws Exception {
        assertTrue("prompt", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The wait needs both the number prompt open and its maximum at exactly 1.
                return GameScreen.numberInputOpen && GameScreen.instance.inputMax == 1;
            }
        }));
    }

    static void dieByTheTiger() throws Exception {
        // Tile (8, 12) targets monster 1, the tiger, and a single FIRE is expected to end with the
        // hero dead.
        standAt(8, 12, 2, 1);
        press(FIRE);
        assertTrue("the death dialog", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Dialog mode 10 is the mode this death dialog is expected to open in.
                return GameScreen.player.isDead() && GameScreen.dialogOpen && GameScreen.instance.dialogMode == 10;
            }
        }));
    }

    @Test
    public void deathAsksWhereToReviveAndTheHeroComesBackThere() throws Exception {
        enter("Mortal");
        dieAndReviveTwice();
    }

    static void dieAndReviveTwice() throws Exception {
        dieByTheTiger();
        // LEFT_SOFT revives the hero on the spot. The check allows any row as long as the column
        // stays at 8, where the tiger is fought.
        press(LEFT_SOFT);
        assertTrue("revived where it fell", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.player.health == 100 && !GameScreen.player.isDead() && GameScreen.gameState == 4
                        && GameScreen.player.posX / 16 == 8;
            }
        }));
        dieByTheTiger();
        // RIGHT_SOFT revives the hero at StandInServer's revive point instead. Both tile
        // coordinates must match, and HP must be back at 100.
        press(RIGHT_SOFT);
        assertTrue("revived at the revive point", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.player.health == 100 && GameScreen.player.posX / 16 == StandInServer.REVIVE_X
                        && GameScreen.player.posY / 16 == StandInServer.REVIVE_Y;
            }
        }));
    }

    /**
     * Polls for state 21 with at least one page, where the current page has the given title. The
     * failure message names the state and the page that was actually shown.
     */
    static void panelOpens(final String title) throws InterruptedException {
        boolean open = GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 21 && GameScreen.instance.menuScreen.items.size() > 0 && page().name.equals(title);
            }
        });
        assertTrue(title + " (state " + GameScreen.gameState + ", page "
                + (GameScreen.instance.menuScreen.items.size() > 0 ? page().name : "none") + ")", open);
        Thread.sleep(250); // a few frames painted: the highlighted row is the selection
    }

    /** Presses a key once no reply is pending (keys are ignored while one is). */
    static void press(int flag) throws Exception {
        // The result of the wait is not checked. If it times out, the key is sent anyway and the
        // test's next assertion decides the outcome.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !GameScreen.waiting && !Scene.entering;
            }
        });
        GameHarness.key(flag);
    }

    /** Opens the role-menu grid (right soft key) and runs entry (row, column) by digit keys. */
    static void roleMenu(int row, int column) throws Exception {
        // The grid must be open, in state 24 with subCommands filled in, before any digit is
        // pressed. Otherwise the row lookup below would fail.
        press(RIGHT_SOFT);
        assertTrue("the grid", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 24 && GameScreen.instance.menu.subCommands != null;
            }
        }));
        // A digit flag is 4 shifted left by the index. For example, row 2 sends 16, and column 3
        // sends 32.
        press(4 << row);
        // A row with only one entry runs as soon as its digit is pressed, so no column digit
        // follows.
        if (GameScreen.instance.menu.subCommands[row].length > 1) {
            press(4 << column);
        }
    }

    /** Nine switches the bank, a setting the server saves and confirms (a notice that must not hide the next one). */
    static void switchBank() throws Exception {
        // Cleared so that the "Settings saved" from an earlier switch cannot satisfy this one.
        GameScreen.instance.noticeLines = null;
        // 1024 is 4 shifted left by 8, the ninth digit flag.
        press(1024);
        assertTrue(noticeSays("Settings saved"));
    }

    @Test
    public void digitsUseTheSlotsOfTheBankThatNineSwitches() throws Exception {
        enter("Banker");
        // Before any switch, slot 8 holds id 10.
        assertEquals(10, GameScreen.instance.shortcutIds[8]);
        switchBank();
        // In the switched bank, slot 0 opens the quest panel, which RIGHT_SOFT then closes.
        press(4);
        panelOpens("Nhiệm vụ");
        press(RIGHT_SOFT);
        assertTrue(GameHarness.inState(4));
        switchBank();
        press(4);
        // Back in the first bank, slot 0 is a skill that the first map refuses. The refusal leaves
        // the game in state 4.
        assertTrue("bank 0: slot 0 is a skill, not allowed on the safe map", noticeSays("cấm dùng kết giới ma pháp"));
        assertEquals(4, GameScreen.gameState);
        press(8);
        assertTrue("slot 1 holds the potions: one is drunk", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // A count of 4 left in slot 1 shows a potion was used.
                return GameScreen.instance.shortcutCosts[1] == 4;
            }
        }));
    }

    @Test
    public void aShortcutIsSetUpInItsScreenAndCleared() throws Exception {
        enter("Setter");
        roleMenu(0, 0);
        // Row 0, column 0 of the grid opens the shortcut screen, state 40.
        assertTrue(GameHarness.inState(40));
        press(65536);
        press(65536);
        // The selected slot is alpha times 8 plus guideStage. For example, alpha 1 and guideStage
        // 2 give slot 10. After the two 65536 presses, the column part must be 2.
        final int slot = (Painter.alpha << 3) + Painter.guideStage;
        assertEquals(2, slot % 8);
        press(FIRE);
        // FIRE on the slot opens a select list, and a second FIRE leads on to the picker.
        assertTrue(GameScreen.selectListOpen);
        press(FIRE);
        assertTrue("the picker", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Mode 1 with exactly one list entry and an item selected means the picker shows
                // this character's one skill.
                return GameScreen.instance.shortcutMode == 1 && GameScreen.instance.itemLists[0].size() == 1
                        && GameScreen.selectedItem != null;
            }
        }));
        press(FIRE);
        assertTrue("the slot holds the skill", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The slot is read back as type 4 with id 101, both from the same computed index.
                return GameScreen.instance.shortcutTypes[slot] == 4 && GameScreen.instance.shortcutIds[slot] == 101;
            }
        }));
        press(FIRE);
        // FIRE again on the filled slot, then 16384 and FIRE, empties it. An id of 0 marks an
        // empty slot.
        press(16384);
        press(FIRE);
        assertTrue("cleared", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.shortcutIds[slot] == 0;
            }
        }));
    }

    @Test
    public void theRoleMenuGridAndButtonListRunTheirEntries() throws Exception {
        enter("Roler");
        // Row 1, column 0 of the grid opens the friends panel.
        roleMenu(1, 0);
        panelOpens("Bạn");
        press(RIGHT_SOFT);
        assertTrue(GameHarness.inState(4));
        // LEFT_SOFT opens the same state 24, but this time as a button list, so buttonTexts is set
        // instead.
        press(LEFT_SOFT);
        assertTrue("the button list", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 24 && GameScreen.instance.menu.buttonTexts != null;
            }
        }));
        assertEquals("Xếp hạng", GameScreen.instance.menu.buttonTexts[2]);
        // Flag 16 is the third digit, which runs button index 2, the ranking shown as "Xếp hạng".
        press(16);
        panelOpens("Cấp độ");
    }

    @Test
    public void theRankingIsATabbedTablePagedByDigits() throws Exception {
        enter("Ranker");
        roleMenu(1, 2);
        panelOpens("Cấp độ");
        // The ranking page is kind 10, with three lines and at least one row in altItems.
        assertEquals(10, page().kind);
        assertEquals(3, page().lines.length);
        assertTrue(page().altItems.size() > 0);
        // Digit two (flag 8) switches to the next tab, so the current page is replaced by the one
        // named "Diệt quái".
        press(8);
        assertEquals("Diệt quái", page().name);
    }

    @Test
    public void theQuestPageListsTheTakenQuestAndTheGuildPanelOpensAPopUp() throws Exception {
        enter("Quester");
        talkToTheElder();
        press(FIRE);
        assertTrue(noticeSays("Nhận nhiệm vụ"));
        press(RIGHT_SOFT);
        assertTrue(GameHarness.inState(4));
        roleMenu(2, 0);
        panelOpens("Nhiệm vụ");
        assertEquals(19, page().kind);
        // After the elder's quest is taken, the quest page (kind 19) lists exactly one entry.
        assertEquals(1, page().altItems.size());
        press(RIGHT_SOFT);
        assertTrue(GameHarness.inState(4));
        roleMenu(1, 3);
        panelOpens("Bang hội");
        // FIRE on the guild page opens a pop-up screen as menuScreen.parent, holding one page
        // named "Tìm bang".
        press(FIRE);
        assertTrue("the pop-up over the guild page", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                MenuScreen popup = GameScreen.instance.menuScreen.parent;
                return popup != null && popup.items.size() == 1 && ((Menu) popup.items.elementAt(0)).name.equals("Tìm bang");
            }
        }));
        press(RIGHT_SOFT);
        // Checked right after the key with no wait, so RIGHT_SOFT must close the pop-up at once.
        assertTrue("the pop-up closes", GameScreen.instance.menuScreen.parent == null);
    }

    /** A second player next to the hero (east of the given tile) on the safe map; FIRE on it opens the player menu. */
    static RawClient playerMenuOn(String account, String name, final int column, final int row) throws Exception {
        // Opens a second raw connection to the same server and enters the world as a new player.
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, account, name);
        // Message 2204 carries column plus 1 and the row, and the wait below expects the walker's
        // target to be that tile, just east of the given one.
        other.send(2204, RawClient.payload((byte) (column + 1), (byte) row));
        // The server-side role supplies the id under which the client stores this player in
        // monsterTable.
        final int id = WorldEntryJobsTest.role(name).id;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                Player2 p = (Player2) GameScreen.monsterTable.get(String.valueOf(id));
                // a walker stops up to a step short of its target, which may lie in the next tile
                return p != null && p.targetX / 16 == column + 1 && p.targetY / 16 == row
                        && Math.abs(p.posX - p.targetX) < 16 && Math.abs(p.posY - p.targetY) < 16;
            }
        }));
        // The extra 300 ms lets the walk finish before the hero is placed and the auto-target is
        // checked.
        Thread.sleep(300);
        // The hero stands on the given tile, one tile west of the other player, and must target it
        // as type 1.
        standAt(column, row, 1, id);
        press(FIRE);
        assertTrue("the player menu", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.playerMenuOpen;
            }
        }));
        return other;
    }

    @Test
    public void thePlayerMenuAddsAFriendWhoThenShowsInTheFriendsPanel() throws Exception {
        enter("Friend1");
        RawClient other = playerMenuOn("pal1", "Pal", 14, 8);
        // One 16384 moves the player menu to "Bạn bè", two reach "Tổ đội", and four reach "Chat
        // riêng". Each test asserts the option before pressing FIRE.
        press(16384);
        assertEquals("Bạn bè", GameScreen.instance.currentListOption());
        press(FIRE);
        assertTrue(noticeSays("Đã kết bạn với Pal"));
        roleMenu(1, 0);
        panelOpens("Bạn");
        // The new friend shows as the single row of the friends panel.
        assertEquals(1, page().altItems.size());
        other.send(2002, RawClient.payload(other.session));
        other.close();
    }

    @Test
    public void thePlayerMenuInvitesToATeamAndInspects() throws Exception {
        enter("Leader");
        RawClient other = playerMenuOn("mate1", "Mate", 14, 13);
        final int id = WorldEntryJobsTest.role("Mate").id;
        press(16384);
        press(16384);
        assertEquals("Tổ đội", GameScreen.instance.currentListOption());
        press(FIRE);
        assertTrue("the team list", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The team holds two members, and offsets slot 1 holds the invited player's id.
                return GameScreen.instance.teamSize == 2 && GameScreen.instance.offsets[1] == id;
            }
        }));
        // The player menu is reopened because inviting closed it. FIRE on its first option then
        // inspects, which leads to state 28.
        standAt(14, 13, 1, id);
        press(FIRE);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.playerMenuOpen;
            }
        }));
        press(FIRE);
        assertTrue("inspecting shows what the player wears", GameHarness.inState(28));
        other.send(2002, RawClient.payload(other.session));
        other.close();
    }

    @Test
    public void thePlayerMenuOpensAPrivateChatThatReachesThatPlayer() throws Exception {
        enter("Whisper");
        RawClient other = playerMenuOn("hush1", "Hush", 12, 1);
        for (int i = 0; i < 4; i++) {
            press(16384);
        }
        assertEquals("Chat riêng", GameScreen.instance.currentListOption());
        press(FIRE);
        // Choosing private chat switches chatManager to mode 1 before the text is typed.
        assertEquals(1, GameScreen.instance.chatManager.mode);
        WorldEntryJobsTest.awaitChatReady();
        // Confirms the input form with "psst" in its accountField. The other client must then
        // receive message 2601.
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField"}, new String[] {"psst"});
        java.io.DataInputStream line = ItemJobsTest.in(ItemJobsTest.await(other, 2601));
        // Message 2601 is read in order: a channel byte (1 here), the sender name, an int that is
        // skipped, and the text.
        assertEquals("the private channel", 1, line.readByte());
        assertEquals("Whisper", line.readUTF());
        line.readInt();
        assertEquals("psst", line.readUTF());
        other.send(2002, RawClient.payload(other.session));
        other.close();
    }

    @Test
    public void aRouteToAMonsterWalksTheHeroThereAndTargetsIt() throws Exception {
        enter("Hunter");
        // Row 0, column 2 of the grid opens the path-finding panel. It has two route rows, the
        // second leading to the wolves and the first to the elder.
        roleMenu(0, 2);
        panelOpens("Tìm đường");
        press(16384);
        press(FIRE);
        assertTrue("walked to the wolves, one of which is targeted", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Reaching the wolves is judged by tile (6, 5) and any monster target (type 2),
                // not a particular monster.
                return GameScreen.player.posX / 16 == 6 && GameScreen.player.posY / 16 == 5 && Hero.targetType == 2;
            }
        }));
    }

    @Test
    public void aRouteFromThePathFindingPanelWalksTheHeroToTheNpcWhoTalks() throws Exception {
        enter("Router");
        roleMenu(0, 2);
        panelOpens("Tìm đường");
        assertEquals(2, page().altItems.size());
        press(FIRE);
        assertTrue("walked to the elder, whose panel opens", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 21 && page().name.equals("Trưởng làng");
            }
        }));
        // After the walk, the hero stands on column 2, beside the elder.
        assertEquals(2, GameScreen.player.posX / 16);
    }

    @Test
    public void aRouteToTheOtherMapGoesThroughThePortalAndOnThere() throws Exception {
        enter("Farer");
        // Asks for a route by map id alone. The route must cross the portal and then keep walking
        // on the new map.
        GameScreen.client.findRoute(String.valueOf(StandInServer.SECOND_MAP));
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.currentMap == StandInServer.SECOND_MAP;
            }
        }));
        assertTrue("and on to the route's end there", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The route ends at tile (5, 7) of the second map.
                return GameScreen.player.posX / 16 == 5 && GameScreen.player.posY / 16 == 7;
            }
        }));
    }

    @Test
    public void goingHomeTeleportsTheHeroToTheRevivePointAndTellsTheServer() throws Exception {
        enter("Homer");
        // Starts from tile (16, 11), pixel (264, 191), and waits 500 ms before going home, so the
        // start lies away from the revive point.
        GameScreen.player.setPosition(16 * 16 + 8, 11 * 16 + 15);
        Thread.sleep(500);
        roleMenu(0, 1);
        boolean home = false;
        // Calls waitFor up to three times and stops at the first success. Both the server-side
        // role and the client's position must reach REVIVE_X.
        for (int i = 0; i < 3 && !home; i++) {
            home = GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return WorldEntryJobsTest.role("Homer").tileX == StandInServer.REVIVE_X
                            && GameScreen.player.posX / 16 == StandInServer.REVIVE_X;
                }
            });
        }
        assertTrue(home);
    }

    @Test
    public void theNearbyPlayersPanelListsThemAndItsButtonsRunOnTheChosenOne() throws Exception {
        enter("Looker");
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "near1", "Nearby");
        roleMenu(1, 1);
        panelOpens("Người chơi xung quanh");
        int row = -1;
        // Looks for the row whose icon starts with "Nearby". Since the loop does not stop, the
        // last matching row is used.
        for (int i = 0; i < page().altItems.size(); i++) {
            if (((ItemInfo) page().altItems.elementAt(i)).icon.startsWith("Nearby")) {
                row = i;
            }
        }
        assertTrue("listed", row >= 0);
        // One 16384 per row before it moves the selection down to that player, and FIRE then shows
        // the buttons (Menu.filtered).
        for (int i = 0; i < row; i++) {
            press(16384);
        }
        press(FIRE);
        assertTrue("its buttons", Menu.filtered);
        press(FIRE);
        assertTrue("the first button inspects the chosen player", GameHarness.inState(28));
        other.send(2002, RawClient.payload(other.session));
        other.close();
    }

    @Test
    public void fireOnAnotherPlayerOutsideTheSafeZoneAttacksFromLevel16() throws Exception {
        enter("Duelist");
        // Both players are set to level 16 on the server before fighting on the second map.
        WorldEntryJobsTest.role("Duelist").level = 16;
        toFightingMap();
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "rival1", "Rival");
        WorldEntryJobsTest.role("Rival").level = 16;
        // Messages 2200 and 2201, carrying FIRST_MAP and SECOND_MAP, bring Rival onto the hero's
        // map, since the hero's own tile must then target it.
        other.send(2200, RawClient.payload(StandInServer.FIRST_MAP, (byte) 0));
        other.send(2201, RawClient.payload((byte) 0, StandInServer.SECOND_MAP));
        final int rival = WorldEntryJobsTest.role("Rival").id;
        standAt(GameScreen.player.posX / 16, GameScreen.player.posY / 16, 1, rival);
        assertTrue("its level is known", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // FIRE is only pressed once the client has Rival's status as 16.
                return ((Player2) GameScreen.monsterTable.get(String.valueOf(rival))).status == 16;
            }
        }));
        press(FIRE);
        // The rival's connection must receive message 2502, which holds a byte followed by the
        // attacker's id, here the hero's.
        java.io.DataInputStream blow = ItemJobsTest.in(ItemJobsTest.await(other, 2502));
        blow.readByte();
        assertEquals("the hero's blow reaches the other player", WorldEntryJobsTest.role("Duelist").id, blow.readInt());
        other.send(2002, RawClient.payload(other.session));
        other.close();
    }

    @Test
    public void anotherPlayersAttackHurtsOutsideTheSafeZone() throws Exception {
        enter("Victim");
        int hero = WorldEntryJobsTest.role("Victim").id;
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "brawl1", "Brawler");
        // The hero goes to the second map before the brawler follows it there. Only then does the
        // brawler send its attack, 2501, aimed at the hero's id.
        toFightingMap();
        other.send(2200, RawClient.payload(StandInServer.FIRST_MAP, (byte) 0));
        other.send(2201, RawClient.payload((byte) 0, StandInServer.SECOND_MAP));
        other.send(2501, RawClient.payload((byte) 1, hero, (byte) 0));
        assertTrue("the blow lands: replay, number and own HP", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The hero must drop from 100 to exactly 90 HP and show a hit effect.
                return GameScreen.player.health == 90 && GameScreen.player.effects.size() > 0;
            }
        }));
        other.send(2002, RawClient.payload(other.session));
        other.close();
    }
}
