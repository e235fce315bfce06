/*
 * Tests screens and server-driven jobs that need no fighting: the settings rows, the world map and
 * its routes, help and exit pages, network mode and its test, server probes, kicks, redirects,
 * session renewal, and the support, greeting and gift-code forms. Before each test the harness
 * starts and goes to the main menu. Most tests then enter the world with GameHarness.enter, press
 * keys and poll GameScreen statics or the server's records with GameHarness.waitFor. The static
 * helpers here (onMap, dialogHas, savedMode, networkForm, answer, presetFormShown) wrap those
 * waits and form steps. Tests that change shared statics, such as permissions, frameDelay, client
 * mode, address or proxy, put them back in finally blocks.
 */
package app.ui;

import static app.ui.GameHarness.DOWN;
import static app.ui.GameHarness.LEFT;
import static app.ui.GameHarness.RIGHT;
import static app.ui.GameHarness.FIRE;
import static app.ui.GameHarness.LEFT_SOFT;
import static app.ui.GameHarness.RIGHT_SOFT;
import static app.ui.GameHarness.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.HostRunner;
import server.SystemJobs;

/** The local and system jobs: settings, world map, help and the other screens, network settings, probes. */
@RunWith(HostRunner.class)
public class SystemJobsTest {

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
    }

    @Test
    public void settingsRowsChangeWithTheArrowsAndAreSaved() throws Exception {
        enter("SySet");
        // Painter.score is the list cursor the keys move; it is reset so the row counting below
        // starts from row 0.
        Painter.score = 0;
        // This command string opens the settings screen, state 2, which the next line checks.
        GameScreen.client.send(GameScreen.client, "S:13800");
        assertTrue(GameHarness.inState(2));
        try {
            // Seven DOWN presses reach row 7, where RIGHT sets permission 7 (sound) to 1. Three
            // more reach row 10, chat rows, where two RIGHT presses give 2 and the later LEFT
            // brings it back to 1.
            for (int i = 0; i < 7; i++) {
                GameHarness.key(DOWN);
            }
            GameHarness.key(RIGHT);
            assertEquals("sound: off", 1, SaveSettings.getPermission(7));
            for (int i = 0; i < 3; i++) {
                GameHarness.key(DOWN);
            }
            GameHarness.key(RIGHT);
            GameHarness.key(RIGHT);
            assertEquals("chat rows: 1", 2, SaveSettings.getPermission(10));
            GameHarness.key(LEFT);
            // LEFT_SOFT saves, and the wait lasts until the server's role has both values and the
            // client has stopped waiting.
            GameHarness.key(LEFT_SOFT);
            assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    long bits = WorldEntryJobsTest.role("SySet").settings;
                    return (bits >> 30 & 7) == 1 && (bits >> 21 & 7) == 1 && !GameScreen.waiting;
                }
            }));
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("P", false);
            byte[] player = store.getRecord(1);
            store.closeRecordStore();
            // The last byte of record 1 in store "P" holds the sound setting.
            assertEquals("the sound setting is kept on the phone", 1, player[player.length - 1]);
            GameHarness.key(RIGHT_SOFT);
            assertTrue(GameHarness.inState(4));
        } finally {
            // Sound is set back and the record re-saved, so the phone record does not carry this
            // test's value into later tests.
            SaveSettings.setPermission(7, 0);
            SaveSettings.savePlayer();
        }
    }

    @Test
    public void theChatRowsSettingCutsTheChatOverlay() throws Exception {
        enter("SyRows");
        // The value is set on the server role before the screen opens, so the client loads 2,
        // which the settings show as one chat row.
        WorldEntryJobsTest.role("SyRows").settings = 2L << 30;
        GameScreen.client.send(GameScreen.client, "S:13800");
        assertTrue(GameHarness.inState(2));
        assertEquals("chat rows: 1", 2, SaveSettings.getPermission(10));
        GameHarness.key(RIGHT_SOFT);
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "sytalk1", "SyTalk");
        // A chat payload is the channel byte 3, an empty string and the text. The text is long
        // enough to wrap, so a one-row overlay must cut it to a single line ending "...".
        other.send(2601, RawClient.payload((byte) 3, "", "a long line that wraps over more than one row of the chat overlay"));
        other.close();
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                java.util.Vector lines = GameScreen.instance.chatManager.lines;
                if (lines.isEmpty()) {
                    return false;
                }
                String[] shown = (String[]) lines.lastElement();
                return shown.length == 1 && shown[0].endsWith("...");
            }
        }));
        SaveSettings.setPermission(10, 0);
    }

    static boolean onMap(final int map) throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Scene.entering must also be false, so the wait ends only after the map switch
                // has finished.
                return GameScreen.currentMap == map && GameScreen.gameState == 4 && !Scene.entering;
            }
        });
    }

    @Test
    public void worldMapFollowsItsLinksShowsMapInfoAndTeleports() throws Exception {
        enter("SyMap");
        // State 49 is the world map, and Painter.score holds the cursor there. Index 1 is map 2
        // and index 3 is map 4, so an index is one less than the map number in the messages.
        GameScreen.instance.setState(49);
        assertEquals("the cursor starts on the current map", 0, Painter.score);
        GameHarness.key(DOWN);
        assertEquals(1, Painter.score);
        GameHarness.key(RIGHT);
        assertEquals("the link to the right of map 2 leads to map 4", 3, Painter.score);
        GameHarness.key(LEFT);
        assertEquals(1, Painter.score);
        // After LEFT_SOFT, DOWN and FIRE, both the client and the server's role must end up on
        // SECOND_MAP.
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertTrue(onMap(server.StandInServer.SECOND_MAP));
        assertEquals(server.StandInServer.SECOND_MAP, WorldEntryJobsTest.role("SyMap").map);
        GameScreen.instance.setState(49);
        // Reopened after the teleport, the cursor starts on index 1; FIRE then brings the map's
        // info as panel state 21.
        assertEquals("the cursor starts on the new map", 1, Painter.score);
        GameHarness.key(FIRE);
        assertTrue("the map's info comes as a server panel", GameHarness.inState(21));
    }

    @Test
    public void worldMapFindsThePathToTheChosenMap() throws Exception {
        enter("SyPath");
        // the route's walk through the portal is WorldJobsTest's; here the route comes for the chosen map
        final java.lang.reflect.Field route = Hero.class.getDeclaredField("route");
        route.setAccessible(true);
        route.set(GameScreen.player, null);
        GameScreen.instance.setState(49);
        GameHarness.key(DOWN);
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(FIRE);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                try {
                    int[][] r = (int[][]) route.get(GameScreen.player);
                    // The last step's first entry is the destination map, which must be the one
                    // chosen with DOWN.
                    return r != null && r[r.length - 1][0] == server.StandInServer.SECOND_MAP;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }));
    }

    /** The open dialog's text holds this (spaces aside: wrapping splits lines anywhere). */
    static boolean dialogHas(final String text) throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                String[] lines = GameScreen.instance.dialogLines;
                String all = "";
                for (int i = 0; lines != null && i < lines.length; i++) {
                    all += lines[i];
                }
                // Spaces are stripped from both the dialog and the text, because wrapping may
                // split or trim at any space.
                return GameScreen.dialogOpen && all.replace(" ", "").indexOf(text.replace(" ", "")) >= 0;
            }
        });
    }

    static int savedMode() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("C", false);
        try {
            // The first byte of record 1 in store "C" is the saved network mode.
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    static void networkForm(int choice) throws Exception {
        ScreenController forms = GameScreen.instance.inputManager;
        // Form 13 is the network settings form. Choice 1 saves the socket mode, and choice 2 runs
        // the connection test, as the next test shows.
        forms.open((byte) 13);
        forms.channelGroup.setSelectedIndex(choice, true);
        GameHarness.confirm(forms, new String[0], new String[0]);
    }

    @Test
    public void networkSettingsSaveTheModeAndTheTestAnswersOverTheSocket() throws Exception {
        // The record is seeded with mode 0, so reading 1 afterwards proves the form saved it.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("C", true);
        store.setRecord(1, new byte[] {0}, 0, 1);
        store.closeRecordStore();
        networkForm(1);
        assertEquals("Khác: the socket", 1, GameScreen.client.getMode());
        assertEquals(1, savedMode());
        networkForm(2);
        // The test reports that a socket works and leaves the mode at 1.
        assertTrue(dialogHas("over a socket"));
        assertEquals(1, GameScreen.client.getMode());
    }

    @Test
    public void networkTestFallsBackToHttpThroughTheProxyAndSavesThatMode() throws Exception {
        // a server whose game port refuses sockets, so that only its carrier proxy reaches it
        server.StandInServer blocked = new server.StandInServer(0);
        String proxy = NetworkClient.proxy;
        NetworkClient.proxy = "127.0.0.1:" + blocked.httpProxy(0);
        blocked.close();
        // The client points at a closed game port, so the socket attempt fails and the test has to
        // fall back to HTTP through NetworkClient.proxy.
        GameScreen.client.setAddress("localhost:" + blocked.port() + "~10");
        try {
            networkForm(2);
            assertTrue(dialogHas("over HTTP (cmwap)"));
            assertEquals(0, GameScreen.client.getMode());
            assertEquals(0, savedMode());
        } finally {
            // Mode 1, the default host and the proxy are put back so later tests reach the shared
            // server over a socket again.
            GameScreen.client.setMode(1);
            GameScreen.client.setAddress(GameScreen.defaultHost);
            NetworkClient.proxy = proxy;
        }
    }

    static String answer(final String prefix) throws InterruptedException {
        // The one-element array lets the anonymous Condition hand back its result. The loop keeps
        // the last matching answer, and the method returns null if the wait times out.
        final String[] found = new String[1];
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The answers list is read while holding its own lock, so no entries are added
                // during the scan.
                synchronized (SystemJobs.answers) {
                    for (String a : SystemJobs.answers) {
                        if (a.startsWith(prefix)) {
                            found[0] = a;
                        }
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void serverProbesAreAnsweredAndTheFrameTimeIsSet() throws Exception {
        enter("SyProbe");
        try {
            // The probe asks for a system property, two class names and two resource paths, and
            // passes the frame time 50; the lines below check the 9200 to 9208 answers that come
            // back.
            SystemJobs.probe(GameHarness.server, "SyProbe", "microedition.platform",
                    new String[] {"javax.microedition.lcdui.Canvas", "app.ui.GameScreen"}, new String[] {"/a/1.sp", "/a/none.sp"}, 50, 0);
            assertEquals("the host names itself", "SyProbe 9200 1 MicroEmulator-2.0", answer("SyProbe 9200"));
            assertEquals("SyProbe 9201 2 1", answer("SyProbe 9201"));
            assertTrue(Long.parseLong(answer("SyProbe 9202 0 ").substring("SyProbe 9202 0 ".length())) > 0);
            assertTrue(Long.parseLong(answer("SyProbe 9202 2 ").substring("SyProbe 9202 2 ".length())) > 0);
            assertEquals("SyProbe 9206 " + GameScreen.buildCode + " " + GameScreen.player.baseStep + " "
                    + GameScreen.player.props[5], answer("SyProbe 9206"));
            assertEquals("SyProbe 9207 " + GameScreen.version + " Nokia/6300 1.50 57", answer("SyProbe 9207"));
            // The expected size and CRC32 are computed from the resource file itself.
            // Long.toHexString writes the CRC without leading zeros, so the answer line must do
            // the same.
            byte[] shipped = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/resources/a/1.sp"));
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(shipped);
            assertEquals("the file that ships is listed, the other left out", "SyProbe 9208 2 /a/1.sp " + shipped.length + " "
                    + Long.toHexString(crc.getValue()), answer("SyProbe 9208"));
            assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return GameScreen.frameDelay == 50 && GameScreen.instance.useCalendarClock;
                }
            }));
        } finally {
            // Frame delay and clock flag are reset to 70 and false, so later tests run at the
            // usual pace.
            GameScreen.frameDelay = 70;
            GameScreen.instance.useCalendarClock = false;
        }
    }

    @Test
    public void aKickEndsTheGameAndTellsWhy() throws Exception {
        enter("SyKick");
        // After the kick, the dialog must give the reason, the client must be out of the game and
        // the server must have dropped the session. FIRE and LEFT_SOFT then lead to the main menu.
        SystemJobs.kick(GameHarness.server, "SyKick", "Logged in elsewhere.");
        assertTrue(dialogHas("Logged in elsewhere."));
        assertTrue(!GameScreen.inGame);
        assertTrue(!GameHarness.server.sessions.containsKey(GameScreen.client.playerName));
        WorldJobsTest.press(FIRE);
        WorldJobsTest.press(LEFT_SOFT);
        assertTrue("the next request ends at the main menu", GameHarness.inState(1));
    }

    @Test
    public void aRedirectMovesTheClientToTheNewAddressWithTheTicket() throws Exception {
        enter("SyMove");
        // The redirect returns the new port. The client must land on the character list (state 9)
        // with this role under the cursor, and must have returned its ticket, which empties
        // SystemJobs.tickets.
        int port = SystemJobs.redirect(GameHarness.server, "SyMove");
        assertTrue(GameHarness.inState(9));
        assertEquals("localhost:" + port, GameScreen.client.serverHost);
        assertEquals("SyMove", GameScreen.instance.roleNames[Painter.score]);
        assertTrue("the ticket came back", SystemJobs.tickets.isEmpty());
        GameHarness.key(FIRE);
        assertTrue(onMap(server.StandInServer.FIRST_MAP));
        assertTrue(GameScreen.inGame);
    }

    @Test
    public void helpAndAboutPagesOpenFromMenuLinksAndGoBack() throws Exception {
        // "L:11" opens page 11 from the main menu, where back returns to state 1. Inside the
        // world, roleMenu(5, 1) opens page 12, and back returns to state 4.
        GameScreen.instance.sendCommand("L:11", "");
        assertEquals(11, GameScreen.gameState);
        GameHarness.key(RIGHT_SOFT);
        assertEquals("out of the world back goes to the main menu", 1, GameScreen.gameState);
        enter("SyHelp");
        WorldJobsTest.roleMenu(5, 1);
        assertEquals(12, GameScreen.gameState);
        GameHarness.key(RIGHT_SOFT);
        assertEquals("in the world back goes to the world", 4, GameScreen.gameState);
    }

    @Test
    public void theExitPageAsksAndNoGoesBackToTheMainMenu() throws Exception {
        // "L:5" opens the exit page with aboutShown set. LEFT_SOFT answers no and returns to state
        // 1; RIGHT_SOFT answers yes and stays in state 5 with aboutShown cleared.
        GameScreen.instance.sendCommand("L:5", "");
        assertEquals(5, GameScreen.gameState);
        assertTrue(GameScreen.instance.aboutShown);
        GameHarness.key(LEFT_SOFT);
        assertEquals(1, GameScreen.gameState);
        GameScreen.instance.sendCommand("L:5", "");
        GameHarness.key(RIGHT_SOFT);
        assertEquals("yes shows the closing page", 5, GameScreen.gameState);
        assertTrue(!GameScreen.instance.aboutShown);
    }

    @Test
    public void exitConfirmLogsOutToTheMainMenu() throws Exception {
        enter("SyExit");
        // The session id is kept before logging out, because afterwards the server must no longer
        // hold it.
        String session = GameScreen.client.playerName;
        WorldJobsTest.roleMenu(0, 5);
        assertTrue(dialogHas("Xác nhận thoát?"));
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameHarness.inState(1));
        assertTrue(!GameHarness.server.sessions.containsKey(session));
    }

    @Test
    public void chooseAnotherCharacterGoesBackToTheCharacterList() throws Exception {
        enter("SyBack");
        // Role menu entry (0, 4) asks to choose again. Confirming returns to state 9 out of the
        // game, with this character still listed first.
        WorldJobsTest.roleMenu(0, 4);
        assertTrue(dialogHas("Có chọn lại nhân vật đăng nhập không?"));
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameHarness.inState(9));
        assertEquals("SyBack", GameScreen.instance.roleNames[0]);
        assertTrue(!GameScreen.inGame);
    }

    @Test
    public void theSupportFormSendsTheTopicPhoneAndProblem() throws Exception {
        enter("SyHelp2");
        // "Lag" is the topic, and the two form fields carry the phone and the problem. The server
        // stores them joined as topic|phone|problem.
        GameScreen.instance.openWithText("Lag");
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField", "passwordField"},
                new String[] {"Nokia 6300", "the map freezes"});
        assertTrue(WorldJobsTest.noticeSays("Support request"));
        assertEquals("Lag|Nokia 6300|the map freezes", SystemJobs.supportRequests.get(SystemJobs.supportRequests.size() - 1));
    }

    @Test
    public void theGreetingFormSaysHelloToEveryone() throws Exception {
        enter("SyNew");
        RawClient other = new RawClient(GameHarness.server.port());
        other.enterWorld(GameHarness.server, "syhear1", "SyHear");
        WorldEntryJobsTest.awaitChatReady();
        // Form 18 is the greeting form. The other player then polls with 2205 up to 40 times, 50
        // ms apart, until a 2601 chat message comes back.
        GameScreen.instance.openScreen((byte) 18);
        GameHarness.confirm(GameScreen.instance.inputManager, new String[0], new String[0]);
        String heard = null;
        for (int i = 0; i < 40 && heard == null; i++) {
            for (Object[] m : other.send(2205, new byte[0])) {
                if (((Integer) m[0]) == 2601) {
                    java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream((byte[]) m[1]));
                    assertEquals("the world channel", 3, in.readByte());
                    in.readUTF();
                    in.readInt();
                    heard = in.readUTF();
                }
            }
            Thread.sleep(50);
        }
        other.close();
        assertEquals("Chào mọi người, [SyNew] lần đầu tham gia, xin được giúp đỡ!", heard);
    }

    @Test
    public void aNewSessionIdFromTheServerIsUsedFromThenOn() throws Exception {
        enter("SyRenew");
        // After the new id is in use, walking right must still move the server's role, so requests
        // carrying the new id are accepted.
        final String id = SystemJobs.renewSession(GameHarness.server, "SyRenew");
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return id.equals(GameScreen.client.playerName);
            }
        }));
        final int startX = WorldEntryJobsTest.role("SyRenew").tileX;
        GameHarness.key(RIGHT);
        GameHarness.key(RIGHT);
        assertTrue("the server still knows the player", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return WorldEntryJobsTest.role("SyRenew").tileX > startX;
            }
        }));
    }

    static boolean presetFormShown() throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The preset form counts as shown only when the controller is in mode 34, the
                // title matches and the form is on the display.
                return GameScreen.instance.inputManager.mode == 34 && "Mã quà tặng".equals(ScreenController.form.getTitle())
                        && javax.microedition.lcdui.Display.getDisplay(GameScreen.midlet).getCurrent() == ScreenController.form;
            }
        });
    }

    @Test
    public void aServerPresetFormSendsItsFieldWithTheGivenCode() throws Exception {
        enter("SyGift");
        WorldJobsTest.roleMenu(5, 3);
        assertTrue(presetFormShown());
        // The code is typed in lower case, and the notice must name it in upper case.
        GameHarness.confirm(GameScreen.instance.inputManager, new String[] {"accountField"}, new String[] {"welcome"});
        assertTrue(WorldJobsTest.noticeSays("Gift code WELCOME redeemed."));
    }
}
