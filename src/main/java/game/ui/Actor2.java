/*
 * Shared fields of a map actor: type, id, name, pixel position and height.
 */
package game.ui;

import app.ui.GameConstants;
import app.ui.GameScreen;

public class Actor2 implements GameConstants {

    short typeId;
    int actorId;
    String name;
    public short pixelX;
    public short pixelY;
    public short height; // NPC高度
    GameScreen game = GameScreen.instance;
}
