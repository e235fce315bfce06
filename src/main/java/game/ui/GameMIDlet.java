/*
 * Starts the game. The static block fills resource path prefixes, a default volume of 16 and three
 * audio MIME types. The first startApp creates the GameScreen, starts GameScreen.gameThread and
 * shows the screen. Pausing sets paused and clears visible on GameScreen, and the next startApp
 * clears the screen's caches instead of building it again. keyToFlag turns device key codes into
 * the single-bit flags the game tests, and clears() nulls the static settings that cinitclone()
 * restores.
 */
package game.ui;

import b.Static;

import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import lib.Canvas;
import lib.Display;
import lib.MIDlet;

public class GameMIDlet extends MIDlet {
    /**
     * Created once in startApp and reused across pause and resume.
     */
    private GameScreen gameCanvas;

    private static String[] mimeTypes;

    public static String pngPath;
    public static String dataPath;
    public static String mapPath;
    public static String monsterPath;
    public static String tilePath;
    public static String chPath;
    private static String musicPath;
    public static byte soundVolume;

    public Player player;

    public static void cinitclone() {
        pngPath = "/png/";
        dataPath = "/a/";
        mapPath = "/map";
        monsterPath = "/mn/";
        tilePath = "/tpx";
        chPath = "/ch";
        musicPath = "/music/";
        soundVolume = 16;
        mimeTypes = (new String[]{
                "audio/x-wav",
                "audio/midi",
                "audio/mpeg"
        });
    }


    static {
        Static.regClass(14);
        cinitclone();
    }

    // Maps a key code to the game's key bit flag
    protected final int keyToFlag(int keyCode) {
        // Digit keys and the letters r t y, f g h, v b n, m, u and j share flags, so both layouts
        // drive the same input: '1' or 'r' gives 4, '0' or 'm' gives 2, '*' or 'u' gives 2048 and
        // '#' or 'j' gives 4096. These checks come before game actions, so '2' always yields 8.
        switch (keyCode) {
            case 49:
            case 114:
                return 4;
            case 50:
            case 116:
                return 8;
            case 51:
            case 121:
                return 16;
            case 52:
            case 102:
                return 32;
            case 53:
            case 103:
                return 64;
            case 54:
            case 104:
                return 128;
            case 55:
            case 118:
                return 256;
            case 56:
            case 98:
                return 512;
            case 57:
            case 110:
                return 1024;
            case 48:
            case 109:
                return 2;
            case 42:
            case 117:
                return 2048;
            case 35:
            case 106:
                return 4096;
            default: {
                // Other codes go through the canvas's game action: 5, 6, 1, 2 and 8 map to 65536,
                // 16384, 8192, 32768 and 131072.
                switch (((Canvas) gameCanvas).getGameAction(keyCode)) {
                    case 5:
                        return 65536;
                    case 6:
                        return 16384;
                    case 1:
                        return 8192;
                    case 2:
                        return 32768;
                    case 8:
                        return 131072;
                    default: {
                        // Remaining codes from several soft-key numbering schemes fold onto the
                        // two flags 262144 and 524288; anything else gives 0.
                        switch (keyCode) {
                            case -21:
                            case 21:
                                return 262144;
                            case -22:
                            case 22:
                                return 524288;
                            case -7:
                            case -203:
                                return 524288;
                            case -6:
                            case -202:
                                return 262144;
                            case -10:
                                return 262144;
                            case -11:
                                return 524288;
                        }
                        return 0;
                    }
                }
            }
        }
    }

    public static void reset() {
    }

    public static void cleanup() {
    }

    /**
     * urlOpened is set only when platformRequest returns without throwing.
     */
    public final void openUrl(String url) {
        try {
            platformRequest(url);
            GameScreen.urlOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        GameScreen.paused = true;
        GameScreen.visible = false;
    }

    /**
     * A resume returns early after clearing caches, so the canvas and thread are built only on the
     * first start; a later startApp that is not a resume does nothing.
     */
    public void startApp() {
        if (GameScreen.paused) {
            GameScreen.paused = false;
            gameCanvas.clearCaches();
            return;
        }
        if (gameCanvas == null) {
            gameCanvas = new GameScreen(this);
            GameMIDlet midlet = this;
            GameScreen.gameThread.start();
            Display.getDisplay(midlet).setCurrent(midlet.gameCanvas);
        }
    }

    protected final void refresh() {
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }

    protected final boolean isCurrent() {
        Displayable now = Display.getDisplay(this).getCurrent();
        if (now == gameCanvas)
            return true;
        return false;
    }

    protected final void setScreen(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    protected final void setScreen(GameScreen g) {
        Display.getDisplay(this).setCurrent(g);
    }

    /**
     * Paths shorter than two characters, including a bare "/", return null without a lookup; the
     * leading '/' on paths such as pngPath makes getResourceAsStream resolve them from the
     * classpath root.
     */
    public final InputStream getResource(String p) {
        if (p == null || p.length() < 2) return null;
        return getClass().getResourceAsStream(p);
    }

    public static void clears() {
        pngPath = null;
        dataPath = null;
        mapPath = null;
        monsterPath = null;
        tilePath = null;
        chPath = null;
        musicPath = null;
        soundVolume = 0;
        mimeTypes = null;
    }

    /**
     * Closes and forgets the player; a second call finds null and does nothing.
     */
    public final void closePlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
