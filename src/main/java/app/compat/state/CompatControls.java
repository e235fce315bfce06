/*
 * Passes calls to GameScreen statics: status text comes from the session, and enable and disable
 * set control state 1 and 0.
 */
package app.compat.state;

import compat.game.client.uc.GameScreen;

public class CompatControls {

    public String getStatusText() {
        return GameScreen.session.getStatus();
    }
    public void enable() {
        GameScreen.instance.setControlState((byte) 1);
    }
    public void disable() {
        GameScreen.instance.setControlState((byte) 0);
    }

}
