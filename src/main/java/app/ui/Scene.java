/*
 * Holds static scene-transition state. enter either starts an entering phase by replacing
 * GameScreen.wordList with a single new StatRoll, or sets GameScreen.waiting; both paths reset
 * delay and clear touch. Further enter calls are ignored until leave ends the entering phase.
 */
package app.ui;

import unnamed.Static;

public final class Scene implements GameConstants {
    static short delay;
    static boolean active;
    static String label;
    static boolean entering;

    static {
        Static.regClass(23);
        cinitclone();
    }

    public static void cinitclone() {
        GameScreen instance = GameScreen.instance;
        delay = 0;
        // cinitclone leaves the scene active, while clears deactivates it and drops the label.
        active = true;
        entering = false;
    }

    public static void clears() {
        delay = 0;
        label = null;
        active = false;
        entering = false;
    }

    public static void enter(boolean entering) {
        if (Scene.entering) return;
        delay = 0;
        if (entering) {
            Scene.entering = true;
            GameScreen.wordList.removeAllElements();
            final StatRoll statRoll = new StatRoll();
            GameScreen.wordList.addElement(statRoll);
        } else {
            GameScreen.waiting = true;
        }
        GameScreen.clearTouch();
    }

    public static void leave() {
        if (Scene.entering) {
            Scene.entering = false;
            delay = 0;
        }
    }
}
