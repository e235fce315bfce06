/*
 * Holds the position, height, kind, id and name of an on-screen figure.
 */
package app.ui;

public class Character implements GameConstants {
    public short posX, posY;
    public short height;
    short kind;
    int playerId;
    String name;
    GameScreen gameScreen = GameScreen.instance;
}
