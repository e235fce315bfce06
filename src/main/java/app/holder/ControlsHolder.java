/*
 * Keeps one shared SettingsEvent in a static field. It registers id 1 with unnamed.Static, creates
 * the event at class load, and clears sets it to null.
 */
package app.holder;

import unnamed.Static;

/**
 * Holder class for singleton-like access.
 */
public final class ControlsHolder {

    public static SettingsEvent event;

    static { Static.regClass(1);
    cinitclone(); }

    public static void cinitclone() {
        event = new SettingsEvent();
    }
    public static void clears() {
        event = null;
    }
}
