/*
 * Keeps one shared CompatPlaceholder in a static field. It registers id 1 with compat.Static,
 * creates the object at class load, and clears sets it to null.
 */
package app.compat.holder;

import compat.Static;

/**
 * Holder class for singleton-like access.
 */
public final class CompatControlsHolder {

    public static CompatPlaceholder controls;

    static { Static.regClass(1);
    cinitclone(); }

    public static void cinitclone() {
        controls = new CompatPlaceholder();
    }
    public static void clears() {
        controls = null;
    }
}
