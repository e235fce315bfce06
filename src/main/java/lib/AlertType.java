package lib;

/** The MIDP alert types that the game shows. */
public final class AlertType {
    public static final javax.microedition.lcdui.AlertType WARNING = javax.microedition.lcdui.AlertType.WARNING;

    private AlertType() {
    }
}
