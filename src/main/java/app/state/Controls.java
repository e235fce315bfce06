package app.state;

import app.ui.GameScreen;

/**
 * Forwards status and control-state requests to the game screen.
 */
public class Controls {

    // ── Public API ════════════════════════════════════════════════════════

    /**
     * Returns the status text of the current session.
     */
    public String getStatusText() {
        // Each call reads the status again and keeps no copy here.
        return GameScreen.network.getStatus();
    }

    /** Switches the control state on (value 1). */
    public void enable() {
        // Byte 1 turns the control state on; disable below sends byte 0.
        GameScreen.instance.setControlState((byte) 1);
    }

    /** Switches the control state off (value 0). */
    public void disable() {
        GameScreen.instance.setControlState((byte) 0);
    }
}
