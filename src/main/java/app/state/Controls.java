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
        return GameScreen.lastError;
    }

    /** Opens the log-in form (form mode 1). */
    public void enable() {
        // Byte 1 is the log-in form; disable below opens the register form, byte 0.
        GameScreen.instance.openScreen((byte) 1);
    }

    /** Opens the register form (form mode 0). */
    public void disable() {
        GameScreen.instance.openScreen((byte) 0);
    }
}
