package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/** The world jobs against the stand-in: monsters and NPCs, combat, skills, dialogs, death, shortcuts, menus, panels, routes. */
public class WorldJobsTest {
    static final int FIRE = 131072;
    static final int LEFT_SOFT = 262144;
    static final int RIGHT_SOFT = 524288;

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
    }

    static void enter(String name) throws Exception {
        WorldEntryJobsTest.toCharacterList();
        WorldEntryJobsTest.createAndEnter(name);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 4 && !Scene.entering && Monster.monsters != null && GameScreen.tiles != null;
            }
        }));
    }

    static boolean until(GameHarness.Condition c) throws InterruptedException {
        return GameHarness.waitFor(c);
    }

    /** Puts the hero on a tile and waits until the auto-target picks the given target. */
    static void standAt(int tileX, int tileY, final int type, final int id) throws Exception {
        Hero.clearTarget();
        GameScreen.player.setPosition((short) (tileX * 16 + 8), (short) (tileY * 16 + 15));
        GameScreen.player.updateCamera();
        assertTrue("target " + type + "," + id, until(new GameHarness.Condition() {
            public boolean holds() {
                return Hero.targetType == type && Hero.targetId == id;
            }
        }));
    }

    @Test
    public void monstersAndNpcsOfTheMapAreShownAndTheNearestIsTargeted() throws Exception {
        enter("Seeker");
        assertEquals(3, Monster.monsters.length);
        assertEquals("Sói xám", Monster.monsters[0].name);
        assertEquals(100, Monster.monsters[0].health);
        assertEquals(2, GameScreen.tiles.length);
        assertEquals("Trưởng làng", GameScreen.tiles[0].name);
        assertEquals(1, GameScreen.tiles[1].visibility);
        standAt(6, 5, 2, 0);
    }

    /**
     * The hero's swing is timed by its sprite's frame table (/a/1.sp, art that does not ship): the
     * hero gets a blank table of 3 one-tick steps per sequence, no images, read by the client's own reader.
     */
    static void blankHeroFrames() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeShort(0);
        out.writeByte(40);
        for (int i = 0; i < 40; i++) {
            out.writeByte(3);
            for (int j = 0; j < 3; j++) {
                out.writeShort(0);
                out.writeByte(1);
            }
        }
        for (int i = 0; i < AnimationCache.animations.length; i++) {
            SpriteAnimation blank = new SpriteAnimation();
            blank.readFrames(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
            AnimationCache.animations[i] = blank;
        }
    }

    @Test
    public void fireAttacksTheTargetWhichHitsBackAndTheOwnHpFalls() throws Exception {
        enter("Fighter");
        blankHeroFrames();
        standAt(6, 5, 2, 0);
        GameHarness.key(FIRE);
        assertTrue("the monster loses hit points", until(new GameHarness.Condition() {
            public boolean holds() {
                return Monster.monsters[0].health < 100 && Monster.monsters[0].effects.size() > 0;
            }
        }));
        assertTrue("its blow back is replayed and the own HP falls", until(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.player.health < 100 && GameScreen.player.effects.size() > 0;
            }
        }));
        assertTrue("it falls in the end", until(new GameHarness.Condition() {
            public boolean holds() {
                return Monster.monsters[0].isDead();
            }
        }));
    }

    /** Walks through the portal to the second map, where skills and fights between players are allowed. */
    static void toFightingMap() throws Exception {
        GameScreen.player.setPosition(17 * 16 + 8, 7 * 16 + 15);
        assertTrue(until(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.currentMap == StandInServer.SECOND_MAP && GameScreen.inGame && !Scene.entering
                        && GameScreen.gameState == 4 && !GameScreen.map.initialized;
            }
        }));
    }

    @Test
    public void digitOneCastsTheSkillOfItsShortcutOnTheTarget() throws Exception {
        enter("Caster");
        toFightingMap();
        assertEquals(4, GameScreen.instance.shortcutTypes[0]);
        standAt(6, 5, 2, 0);
        GameHarness.key(4);
        assertTrue("the skill hits and costs mana", until(new GameHarness.Condition() {
            public boolean holds() {
                return Monster.monsters[0].health <= 40 && GameScreen.player.energy == 80;
            }
        }));
        assertTrue("its slot cools down", GameScreen.instance.cooldowns[0] > 0);
    }

    static boolean noticeSays(final String text) throws InterruptedException {
        return until(new GameHarness.Condition() {
            public boolean holds() {
                String[] lines = GameScreen.instance.noticeLines;
                return lines != null && lines.length > 0 && java.util.Arrays.toString(lines).indexOf(text) >= 0;
            }
        });
    }

    static Menu page() {
        return (Menu) GameScreen.instance.menuScreen.items.elementAt(Painter.pageIndex);
    }

    /** Walks up to the elder with FIRE: his dialog panel opens. */
    static void talkToTheElder() throws Exception {
        standAt(3, 12, 4, 0);
        GameHarness.key(FIRE);
        assertTrue("the dialog panel " + GameScreen.gameState + " " + GameScreen.dialogOpen + " " + Hero.targetType + " " + GameScreen.optionListOpen + " " + Scene.entering + " " + GameScreen.player.posX, until(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 21 && !Scene.entering && GameScreen.instance.menuScreen.items.size() == 1
                        && page().name.equals("Trưởng làng");
            }
        }));
    }

    @Test
    public void talkingToAnNpcOpensItsDialogPanelWhoseButtonRunsItsCommand() throws Exception {
        enter("Talker1");
        talkToTheElder();
        assertEquals(3, page().items.size());
        GameHarness.key(FIRE);
        assertTrue("the hidden ghost shows up", until(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.tiles[1].visibility == 0 && GameScreen.tiles[0].index == 2;
            }
        }));
        assertTrue(noticeSays("Nhận nhiệm vụ"));
        assertEquals("Tìm Hồn ma", GameScreen.instance.friendNames[0]);
    }

    @Test
    public void aYesNoQuestionSendsItsAnswerBack() throws Exception {
        enter("Asker");
        talkToTheElder();
        GameHarness.key(16384);
        GameHarness.key(FIRE);
        assertTrue(AccountJobsTest.dialogSays("Ngươi có muốn"));
        assertEquals(4, GameScreen.gameState);
        GameHarness.key(LEFT_SOFT);
        assertTrue(AccountJobsTest.dialogSays("Ngày xưa"));
        GameHarness.key(FIRE);
        talkToTheElder();
        GameHarness.key(16384);
        GameHarness.key(FIRE);
        assertTrue(AccountJobsTest.dialogSays("Ngươi có muốn"));
        GameHarness.key(RIGHT_SOFT);
        assertTrue(AccountJobsTest.dialogSays("Vậy hẹn"));
    }

    @Test
    public void anOptionListSendsTheChosenIndexAndABannerOrDraftComesBack() throws Exception {
        enter("Chooser");
        talkToTheElder();
        GameHarness.key(8192);
        GameHarness.key(FIRE);
        assertTrue(until(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.optionListOpen && GameScreen.instance.options.length == 2;
            }
        }));
        GameHarness.key(FIRE);
        assertTrue("banner", until(new GameHarness.Condition() {
            public boolean holds() {
                return "Lên đường tới Bãi đá!".equals(Painter.tipText);
            }
        }));
        talkToTheElder();
        GameHarness.key(8192);
        GameHarness.key(FIRE);
        GameHarness.key(16384);
        GameHarness.key(FIRE);
        assertTrue(AccountJobsTest.dialogSays("Ở lại làng"));
        assertEquals("/chào", GameScreen.instance.inputText);
    }
}
