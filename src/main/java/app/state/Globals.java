/*
 * Holds shared static controls, label and flags. The static block registers id 0 with
 * unnamed.Static and then fills the fields; cinitclone restores defaults (empty label, all flags
 * false), while clears sets controls and label to null.
 */
package app.state;

import unnamed.Static;

public final class Globals {

    public static Controls controls;
    public static String label;
    public static boolean paused;
    public static boolean active;
    public static boolean ready;

    static { Static.regClass(0);
    cinitclone(); }

    public static void cinitclone() {
        controls = new Controls();
        label = "";
        paused = false;
        active = false;
        ready  = false;
    }
    public static void clears() {
        controls = null;
        label    = null;
        paused   = false;
        active   = false;
        ready    = false;
    }
}
