/*
 * Acts as the MIDlet entry point. The first startApp builds one GameScreen, starts its thread and
 * makes it current. pauseApp and the next startApp use GameScreen flags to handle suspend and
 * resume. mapKey turns raw key codes into single-bit values, checking keypad and letter codes
 * first, then Canvas game actions, then a few soft-key codes. initStatics sets the resource paths,
 * tile size and MIME types when the class loads, and clearStatics empties them; other classes read
 * them directly.
 */
package app.ui;

import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Static;

public class GameMIDlet extends MIDlet {
    public static String pngPath;
    public static String animPath;
    public static String mapPath;
    public static String monsterPath;
    public static String tilePath;
    public static String charPath;
    private static String musicPath;
    public static byte tileSize;
    private GameScreen canvas;
    private static String[] mimeTypes;
    public Player player;

    static {
        // initStatics runs once when the class loads, so the path fields are set before any
        // instance method or other class reads them.
        Static.regClass(14);
        initStatics();
    }

    protected final int mapKey(int keyCode) {
        // Digit and letter cases are checked first, so a keypad key that the device also reports
        // as a game action gets its keypad bit: keyCode 50 ('2') returns 8, not the UP value 8192.
        switch (keyCode) {
            case 35:
            case 106:
                return 4096;
            case 42:
            case 117:
                return 2048;
            case 48:
            case 109:
                return 2;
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
            default:
                // Game actions follow the Canvas constants: UP 1 gives 8192, LEFT 2 gives 32768,
                // RIGHT 5 gives 65536, DOWN 6 gives 16384 and FIRE 8 gives 131072.
                switch (((Canvas) canvas).getGameAction(keyCode)) {
                    case 1:
                        return 8192;
                    case 2:
                        return 32768;
                    case 5:
                        return 65536;
                    case 6:
                        return 16384;
                    case 8:
                        return 131072;
                    default:
                        // Only codes that match no digit, letter or game action reach this switch;
                        // any other code maps to 0, meaning no bit.
                        switch (keyCode) {
                            case -203:
                            case -22:
                            case -11:
                            case -7:
                            case 22:
                                return 524288;
                            case -202:
                            case -21:
                            case -10:
                            case -6:
                            case 21:
                                return 262144;
                            default:
                                return 0;
                        }
                }
        }
    }

    public final void openUrl(String url) {
        try {
        	 platformRequest(url);
        	 // Set only when platformRequest returns without throwing; a failed request just
        	 // prints its stack trace.
        	 GameScreen.exitRequested = true;
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    	GameScreen.touchMode = true;
    	GameScreen.showHints = false;
    }

    public void startApp() {
        // pauseApp sets touchMode, so a call with it set is a resume: the flag is cleared, effects
        // are reset and the existing canvas is kept.
        if (GameScreen.touchMode) {
        	GameScreen.touchMode = false;
        	this.canvas.clearEffects();
            return;
        }
        if (this.canvas == null) {
            // Created once; the screen's thread is started before the screen becomes the current
            // displayable.
            this.canvas = new GameScreen(this);
            GameScreen.thread.start();
            Display.getDisplay(this).setCurrent(this.canvas);
        }

    }

    /**
     * serviceRepaints blocks until the queued repaint has been painted, so the frame is on screen
     * when this returns.
     */
    protected final void repaintCanvas() {
        ((Canvas) canvas).repaint();
        ((Canvas) canvas).serviceRepaints();
    }

    protected final boolean canCancel() {
        return Display.getDisplay(this).getCurrent() == canvas;
    }

    protected final void show(Displayable disp) {
        Display.getDisplay(this).setCurrent(disp);
    }

    protected final void show(GameScreen screen) {
        Display.getDisplay(this).setCurrent(screen);
    }

    /**
     * A null or one-character path returns null instead of being looked up.
     */
    public final InputStream getResource(String path) {
        return path != null && path.length() >= 2 ? this.getClass().getResourceAsStream(path) : null;
    }

    public static void preload() {
    }

    public static void release() {
    }

    public final void closePlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

	public static void initStatics() {
		pngPath = "/png/";
		animPath = "/a/";
		mapPath = "/map";
		monsterPath = "/mn/";
		tilePath = "/tpx";
		charPath = "/ch";
		musicPath = "/music/";
		tileSize = 16;
		mimeTypes = new String[] { "audio/x-wav", "audio/midi", "audio/mpeg" };
	}
	/**
	 * After this call the paths and mimeTypes are null and tileSize is 0 until initStatics runs
	 * again.
	 */
	public static void clearStatics() {
		pngPath = null;
		animPath = null;
		mapPath = null;
		monsterPath = null;
		tilePath = null;
		charPath = null;
		musicPath = null;
		tileSize = 0;
		mimeTypes = null;
	}
}
