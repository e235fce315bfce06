package app.ui;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import app.MidpHost;
import server.StandInServer;

/**
 * Starts the MIDlet once per test run, against the stand-in server on a free local port, and
 * drives it as a user would: keys into GameScreen, text into ScreenController's forms.
 */
final class GameHarness {
    /** The game's key flags. */
    static final int UP = 8192;
    /**
     * Each key is one bit: UP is 1 << 13 and FIRE is 1 << 17, so flags can be tested with a mask.
     */
    static final int DOWN = 16384;
    static final int LEFT = 32768;
    static final int RIGHT = 65536;
    static final int FIRE = 131072;
    static final int LEFT_SOFT = 262144;
    static final int RIGHT_SOFT = 524288;

    static StandInServer server;

    private GameHarness() {
    }

    static synchronized void start() throws Exception {
        // Only the first call starts anything. The MIDlet, server and painter then serve the whole
        // run, so state carries from test to test.
        if (server != null) {
            return;
        }
        // The device must exist before the MIDlet makes images or fonts.
        MidpHost.setUp();
        // Port 0 lets the system pick a free port, and port() reads it back.
        server = new StandInServer(0);
        server.start();
        GameScreen.defaultHost = "localhost:" + server.port() + "~10";
        NetworkClient.proxy = "127.0.0.1:" + server.httpProxy(0); // HTTP mode goes to the stand-in, never to the carrier
        // This is set before the MIDlet is constructed, so the MIDlet has a context on this
        // thread.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        GameMIDlet midlet = new GameMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        painter().start();
        // State 1 is the main menu. Without it the run stops here, rather than failing in every
        // test.
        if (!waitFor(new Condition() {
            public boolean holds() {
                return GameScreen.gameState == 1;
            }
        })) {
            throw new IllegalStateException("the main menu never came up");
        }
    }

    /** Paints the canvas off screen every frame, as the host's repaints do: touches are hit-tested there. */
    private static Thread painter() {
        // Frames are painted into this 240x320 image and never shown.
        final javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    // on the host's event thread, where its own paints and the keys also run, one at a time
                    javax.microedition.lcdui.Display.getDisplay(GameScreen.midlet).callSerially(new Runnable() {
                        public void run() {
                            try {
                                GameScreen.instance.paint(screen.getGraphics());
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // A 70 ms pause gives about 14 frames a second.
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        // The thread is a daemon, so the endless loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        return t;
    }

    interface Condition {
        boolean holds();
    }

    /** Waits until the client shows the state, with no reply pending and no loading screen. */
    static boolean inState(final int state) throws InterruptedException {
        return waitFor(new Condition() {
            public boolean holds() {
                return GameScreen.gameState == state && !GameScreen.waiting && !Scene.entering;
            }
        });
    }

    /** Waits until a dialog opens whose first line starts with the text. */
    static boolean dialogSays(final String text) throws InterruptedException {
        return waitFor(new Condition() {
            public boolean holds() {
                String[] lines = GameScreen.instance.dialogLines;
                return GameScreen.dialogOpen && lines != null && lines.length > 0 && lines[0].startsWith(text);
            }
        });
    }

    /** Polls the condition for up to 10 s. */
    static boolean waitFor(Condition condition) throws InterruptedException {
        // 200 polls, 50 ms apart, make about 10 s. The method returns false rather than failing,
        // so each caller supplies its own message.
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** A new account's new character, in the world. */
    static void enter(String name) throws Exception {
        WorldEntryJobsTest.toCharacterList();
        WorldEntryJobsTest.createAndEnter(name);
    }

    /** Leaves any form or dialog and goes back to the main menu, as the program does on log-out. */
    static void toMainMenu() throws Exception {
        GameScreen.midlet.show(GameScreen.instance);
        // These flags are cleared by hand so that a dialog or pending reply left by the last test
        // does not block the next one.
        GameScreen.dialogOpen = false;
        GameScreen.waiting = false;
        Scene.leave();
        GameScreen.instance.setState(1);
        // This gives the event thread time to act on the state change.
        Thread.sleep(100);
    }

    /** Presses one key, given as the game's key flag (4 = '1', 131072 = FIRE...). */
    static void key(final int flag) throws InterruptedException {
        // On the host's event thread, as a real key press, so that no paint runs half-way through it.
        // A failure is caught there and thrown here: an uncaught one would end the host's event thread.
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        final RuntimeException[] failure = new RuntimeException[1];
        javax.microedition.lcdui.Display.getDisplay(GameScreen.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    GameScreen.instance.handleKey(flag);
                } catch (RuntimeException e) {
                    failure[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        // If the key is still running after 5 s, the wait ends anyway and no failure from it is
        // seen.
        done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        if (failure[0] != null) {
            throw failure[0];
        }
        // The paint thread gets time to show the key's result.
        Thread.sleep(80);
    }

    /** Opens form mode, fills its text fields in order and runs its confirm command. */
    static void submitForm(int mode, String[] fieldNames, String[] values) throws Exception {
        ScreenController forms = GameScreen.instance.inputManager;
        // The mode is cast to byte, so only 0 to 127 arrive unchanged.
        forms.open((byte) mode);
        confirm(forms, fieldNames, values);
    }

    static void confirm(ScreenController forms, String[] fieldNames, String[] values) throws Exception {
        // Names and values are paired by index, so values must be at least as long as fieldNames.
        for (int i = 0; i < fieldNames.length; i++) {
            // The fields are private and found by name. A renamed field makes this throw
            // NoSuchFieldException.
            Field f = ScreenController.class.getDeclaredField(fieldNames[i]);
            f.setAccessible(true);
            ((javax.microedition.lcdui.TextField) f.get(forms)).setString(values[i]);
        }
        Field confirm = ScreenController.class.getDeclaredField("confirmCmd");
        confirm.setAccessible(true);
        // The command runs on the test's thread, not on the host's event thread.
        forms.commandAction((Command) confirm.get(forms), ScreenController.form);
    }
}
