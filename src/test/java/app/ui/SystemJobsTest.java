package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The local and system jobs: settings, world map, help and the other screens, network settings, probes. */
public class SystemJobsTest {
    static final int FIRE = 131072;
    static final int LEFT_SOFT = 262144;
    static final int RIGHT_SOFT = 524288;
    static final int DOWN = 16384;
    static final int LEFT = 32768;
    static final int RIGHT = 65536;

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
    }

    static void enter(String name) throws Exception {
        WorldEntryJobsTest.toCharacterList();
        WorldEntryJobsTest.createAndEnter(name);
    }

    @Test
    public void settingsRowsChangeAreSavedAndTakeEffect() throws Exception {
        enter("Setter");
        Painter.score = 0;
        GameScreen.client.send(GameScreen.client, "S:13800");
        assertTrue(WorldEntryJobsTest.inState(2));
        for (int i = 0; i < 10; i++) {
            GameHarness.key(DOWN);
        }
        GameHarness.key(RIGHT);
        GameHarness.key(RIGHT);
        assertEquals("chat rows: 1", 2, SaveSettings.getPermission(10));
        GameHarness.key(LEFT);
        GameHarness.key(LEFT_SOFT);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return (WorldEntryJobsTest.role("Setter").settings >> 30 & 7) == 1 && !GameScreen.waiting;
            }
        }));
        GameHarness.key(RIGHT_SOFT);
        assertTrue(WorldEntryJobsTest.inState(4));
    }

    static boolean noticeSays(final String text) throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                String[] lines = GameScreen.instance.noticeLines;
                return lines != null && lines.length > 0 && lines[0].startsWith(text);
            }
        });
    }

    static boolean onMap(final int map) throws InterruptedException {
        return GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.currentMap == map && GameScreen.gameState == 4 && !Scene.entering;
            }
        });
    }

    @Test
    public void worldMapFollowsItsLinksShowsMapInfoAndTeleports() throws Exception {
        enter("Mapper");
        GameScreen.instance.setState(49);
        assertEquals("the cursor starts on the current map", 0, Painter.score);
        GameHarness.key(DOWN);
        assertEquals(1, Painter.score);
        GameHarness.key(FIRE);
        assertTrue(noticeSays("Stone Yard: 0 player(s)"));
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertTrue(onMap(server.StandInServer.SECOND_MAP));
        assertEquals(server.StandInServer.SECOND_MAP, WorldEntryJobsTest.role("Mapper").map);
    }

    @Test
    public void worldMapFindsThePathAndTheHeroWalksThroughThePortal() throws Exception {
        enter("Finder");
        GameScreen.instance.setState(49);
        GameHarness.key(DOWN);
        GameHarness.key(LEFT_SOFT);
        GameHarness.key(FIRE);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return WorldEntryJobsTest.role("Finder").tileX > 10;
            }
        }));
        assertTrue(onMap(server.StandInServer.SECOND_MAP));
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
                return GameScreen.dialogOpen && all.replace(" ", "").indexOf(text.replace(" ", "")) >= 0;
            }
        });
    }

    static int savedMode() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("C", false);
        try {
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    static void networkForm(int choice) throws Exception {
        ScreenController forms = GameScreen.instance.inputManager;
        forms.open((byte) 13);
        forms.channelGroup.setSelectedIndex(choice, true);
        GameHarness.confirm(forms, new String[0], new String[0]);
    }

    @Test
    public void networkSettingsSaveTheModeAndTheTestAnswersOverTheSocket() throws Exception {
        networkForm(0);
        assertEquals(1, GameScreen.client.getMode());
        assertEquals(1, savedMode());
        networkForm(2);
        assertTrue(dialogHas("over a socket"));
        assertEquals(1, GameScreen.client.getMode());
    }

    @Test
    public void networkTestFallsBackToHttpThroughTheProxyAndSavesThatMode() throws Exception {
        server.StandInServer blocked = new server.StandInServer(0);
        String proxy = NetworkClient.proxy;
        NetworkClient.proxy = "127.0.0.1:" + blocked.httpProxy(0);
        blocked.close();
        GameScreen.client.setAddress("localhost:" + blocked.port() + "~10");
        try {
            networkForm(2);
            assertTrue(dialogHas("over HTTP (cmwap)"));
            assertEquals(0, GameScreen.client.getMode());
            assertEquals(0, savedMode());
        } finally {
            GameScreen.client.setMode(1);
            GameScreen.client.setAddress(GameScreen.defaultHost);
            NetworkClient.proxy = proxy;
        }
    }
}
