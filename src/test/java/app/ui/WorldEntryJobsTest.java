/*
 * Tests the way from login into the world, and the world jobs, against GameHarness.server.
 * toCharacterList logs in with a fresh account, and createAndEnter makes a character through the
 * name form and enters the world with it. role finds that character's server record by name, so
 * tests can check the client and the server side by side. RawClient acts as a second player for
 * arrivals, walking, leaving and chat. SystemJobsTest also calls role and awaitChatReady.
 */
package app.ui;

import static app.ui.GameHarness.RIGHT;
import static app.ui.GameHarness.FIRE;
import static app.ui.GameHarness.LEFT_SOFT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/** The way into the world and the world jobs of the stand-in: server list, characters, map, walking, others, chat. */
public class WorldEntryJobsTest {
    /**
     * Grows with every toCharacterList call, so each account name is new;
     * restoreEntersAtTheRevivePoint logs in again with the latest one.
     */
    private static int accounts;

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
    }

    /** Logs in with a new account and picks the stand-in from the server list: the character list. */
    static void toCharacterList() throws Exception {
        String account = "walker" + (++accounts);
        GameHarness.server.passwords.put(account, "secret1");
        // Form 1 is the login form. A login leads to the server list panel (state 21), and
        // LEFT_SOFT picks the server, reaching the character list (state 9).
        GameHarness.submitForm(1, AccountJobsTest.LOGIN_FIELDS, new String[] {account, "secret1"});
        assertTrue(GameHarness.inState(21));
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameHarness.inState(9));
    }

    /** From the character list: creates a character through the name form and enters the world. */
    static void createAndEnter(String name) throws Exception {
        // Setting the cursor to roleNames.length puts it one past the last character, on the
        // create entry, which FIRE opens as state 8.
        Painter.score = GameScreen.instance.roleNames.length;
        GameHarness.key(FIRE);
        assertEquals(8, GameScreen.gameState);
        // Form 3 takes the name. After the confirm dialog, FIRE closes it, the cursor moves to the
        // new last character, and FIRE enters the world.
        GameHarness.submitForm(3, new String[] {"accountField"}, new String[] {name});
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.dialogOpen && GameScreen.instance.roleNames.length > 0;
            }
        }));
        GameHarness.key(FIRE);
        Painter.score = GameScreen.instance.roleNames.length - 1;
        GameHarness.key(FIRE);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 4 && GameScreen.inGame && GameScreen.map.mapWidth > 0;
            }
        }));
    }

    /**
     * Searches every account's role list and returns the first role with this name, or null. This
     * is why tests give their characters unique names.
     */
    static StandInServer.Role role(String name) {
        for (List<StandInServer.Role> list : GameHarness.server.roles.values()) {
            for (StandInServer.Role r : list) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void choosingTheServerShowsTheCharacterList() throws Exception {
        toCharacterList();
        assertEquals(0, GameScreen.instance.roleNames.length);
    }

    @Test
    public void createCharacterWithClassAndName() throws Exception {
        toCharacterList();
        // Cursor 0 with RIGHT changes the class. The server must store the class the client holds
        // in Painter.guideStage.
        Painter.score = 0;
        GameHarness.key(FIRE);
        assertEquals(8, GameScreen.gameState);
        Painter.score = 0;
        GameHarness.key(RIGHT);
        GameHarness.submitForm(3, new String[] {"accountField"}, new String[] {"Maker"});
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.roleNames.length == 1;
            }
        }));
        assertEquals("Maker", GameScreen.instance.roleNames[0]);
        assertEquals(Painter.guideStage, role("Maker").cls);
        assertTrue(GameHarness.dialogSays("Character Maker created"));
    }

    @Test
    public void enterTheWorldLoadsTheMapFromTheServer() throws Exception {
        toCharacterList();
        createAndEnter("Comer");
        assertEquals(StandInServer.FIRST_MAP, GameScreen.currentMap);
        assertEquals(StandInServer.MAP_W, GameScreen.map.mapWidth);
        // Cell (0, 0) lies in the blocked border of the loaded map.
        assertTrue("the wall round the edge is blocked", !GameScreen.map.isClear(0, 0));
    }

    @Test
    public void arrowKeysWalkTheHeroAndTheServerFollows() throws Exception {
        toCharacterList();
        createAndEnter("Walker");
        final int startX = GameScreen.player.posX;
        for (int i = 0; i < 6; i++) {
            GameHarness.key(RIGHT);
        }
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The server must see the hero past a quarter of the map width, and the client
                // must see it moved right.
                return role("Walker").tileX > StandInServer.MAP_W / 4 && GameScreen.player.posX > startX;
            }
        }));
    }

    @Test
    public void aTapWalksTheHeroThere() throws Exception {
        toCharacterList();
        createAndEnter("Tapper");
        // Tiles are 16 pixels wide, so tile 12's centre is 12 * 16 + 8 = 200 in world pixels,
        // minus the camera offset to get the screen point.
        final int targetX = 12 * 16 + 8 - TileMap.cameraX;
        final int targetY = 4 * 16 + 8 - TileMap.cameraY;
        GameScreen.instance.pointerPressed(targetX, targetY);
        GameScreen.instance.pointerReleased(targetX, targetY);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return role("Tapper").tileX == 12 && role("Tapper").tileY == 4;
            }
        }));
    }

    @Test
    public void aPortalTakesTheHeroToTheOtherMap() throws Exception {
        toCharacterList();
        createAndEnter("Roamer");
        // Pixel (280, 127) lies in tile (17, 7), on its bottom row; the test expects the hero
        // there to pass to SECOND_MAP.
        GameScreen.player.setPosition(17 * 16 + 8, 7 * 16 + 15);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.currentMap == StandInServer.SECOND_MAP && GameScreen.inGame;
            }
        }));
    }

    @Test
    public void anotherPlayerArrivesWalksAndLeaves() throws Exception {
        toCharacterList();
        createAndEnter("Seer");
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "visitor1", "Visitor");
        // monsterTable is keyed by the other role's id written as a string.
        final String id = String.valueOf(role("Visitor").id);
        assertTrue("arrives", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.monsterTable.get(id) != null;
            }
        }));
        // Request 2204 with 12 and 3 walks the other player; the client must then see a target in
        // tile column 12.
        other.send(2204, RawClient.payload((byte) 12, (byte) 3));
        assertTrue("walks", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                Player2 p = (Player2) GameScreen.monsterTable.get(id);
                return p != null && p.targetX / 16 == 12;
            }
        }));
        // Request 2002 with the session makes the other player leave, and its entry must disappear
        // from monsterTable.
        other.send(2002, RawClient.payload(other.session));
        assertTrue("leaves", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.monsterTable.get(id) == null;
            }
        }));
        other.close();
    }

    /** Waits until the newest line of the chat view's first channel holds the text. */
    static boolean newestChatHas(final String text) throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                Vector all = GameScreen.instance.chatManager.channels[0];
                // Element 0 of channel 0 is treated as the newest line.
                return all.size() > 0 && java.util.Arrays.toString(((ChatMessage) all.elementAt(0)).lines).indexOf(text) >= 0;
            }
        });
    }

    static void awaitChatReady() throws Exception {
        // sendTimer is a private short read by reflection; chat counts as ready once it reaches
        // 60.
        final java.lang.reflect.Field sendTimer = ChatManager.class.getDeclaredField("sendTimer");
        sendTimer.setAccessible(true);
        assertTrue("chat is held back for 60 frames after the last line", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                try {
                    return sendTimer.getShort(GameScreen.instance.chatManager) >= 60;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }));
    }

    @Test
    public void chatReachesTheOtherPlayerAndTheirsComesBack() throws Exception {
        toCharacterList();
        createAndEnter("Talker");
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "listener1", "Hearer");
        awaitChatReady();
        GameScreen.instance.inputManager.open((byte) 4);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField"}, new String[] {"hello there"});
        String heard = null;
        for (int i = 0; i < 40 && heard == null; i++) {
            // Message 2601 is read as a channel byte, the sender's name, an int and the text; the
            // sender must be Talker.
            for (Object[] m : other.send(2205, new byte[0])) {
                if (((Integer) m[0]) == 2601) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) m[1]));
                    in.readByte();
                    assertEquals("Talker", in.readUTF());
                    in.readInt();
                    heard = in.readUTF();
                }
            }
            Thread.sleep(50);
        }
        assertEquals("hello there", heard);
        assertTrue("the sender's own line shows in his chat view", newestChatHas("hello there"));
        other.send(2601, RawClient.payload((byte) 3, "", "hi back"));
        assertTrue(newestChatHas("hi back"));
        // The last element of lines is the newest overlay entry shown over the world.
        String[] overlay = (String[]) GameScreen.instance.chatManager.lines.lastElement();
        assertTrue("shown over the world too", java.util.Arrays.toString(overlay).indexOf("hi back") >= 0);
        other.close();
    }

    @Test
    public void restoreEntersAtTheRevivePoint() throws Exception {
        toCharacterList();
        createAndEnter("Phoenix");
        // The server role is moved to tile 12, so arriving at REVIVE_X shows that the restore used
        // the revive point.
        role("Phoenix").tileX = 12;
        GameHarness.toMainMenu();
        GameHarness.submitForm(1, AccountJobsTest.LOGIN_FIELDS, new String[] {"walker" + accounts, "secret1"});
        assertTrue(GameHarness.inState(21));
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameHarness.inState(9));
        Painter.score = 0;
        GameHarness.key(LEFT_SOFT);
        ItemJobsTest.choose("Ph\u1ee5c h\u1ed3i");
        assertTrue(GameHarness.dialogSays("C"));
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 4 && GameScreen.inGame
                        && GameScreen.player.posX / 16 == StandInServer.REVIVE_X;
            }
        }));
    }

    @Test
    public void chatViewKeepsEachChannelAndRepliesWithEmotes() throws Exception {
        toCharacterList();
        createAndEnter("Reader");
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "writer1", "Writer");
        other.send(2601, RawClient.payload((byte) 3, "", "world news"));
        // Key 2048 opens the chat view (state 23). The world tab is the one whose channel type is
        // 3, the channel byte the other player used.
        GameHarness.key(2048);
        assertEquals(23, GameScreen.gameState);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.instance.chatManager.channels[0].size() > 0;
            }
        }));
        ChatManager chat = GameScreen.instance.chatManager;
        int worldTab = 0;
        while (ChatManager.channelTypes[worldTab] != 3) {
            worldTab++;
        }
        assertEquals(1, chat.channels[worldTab].size());
        // Key 2 opens the chat input, mode 4. The private emote command is fired by reflection and
        // must open the emote grid, state 22.
        GameHarness.key(2);
        assertEquals(4, GameScreen.instance.inputManager.mode);
        java.lang.reflect.Field emote = ScreenController.class.getDeclaredField("emoteCmd");
        emote.setAccessible(true);
        GameScreen.instance.inputManager.commandAction((javax.microedition.lcdui.Command) emote.get(GameScreen.instance.inputManager), ScreenController.form);
        assertEquals(22, GameScreen.gameState);
        // FIRE on the grid before its first draw would find nothing laid out, so the test gives it
        // time to draw.
        Thread.sleep(200); // the emote grid is laid out when it is first drawn
        GameHarness.key(FIRE);
        assertTrue("the emote tag is added to the text", chat.input.length() > 0);
        other.close();
    }
}
