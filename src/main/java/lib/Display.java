package lib;

/** Hands on to the MIDP Display of a MIDlet. */
public final class Display {
    private Display() {
    }

    public static javax.microedition.lcdui.Display getDisplay(javax.microedition.midlet.MIDlet midlet) {
        return javax.microedition.lcdui.Display.getDisplay(midlet);
    }
}
