/*
 * Reads a non-player figure from a network stream and places it on the tile grid. It then draws
 * the figure's sprite, falling back to a default sprite. Touching the figure during gameplay
 * selects it as the target, or acts on it if it is already the target.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class Npc extends Character {
    public byte index = -1;
    public short column;
    public byte visibility;
    private byte frame = 0;
    private short spriteId = -1;

    public Npc(DataInputStream stream, byte typeId) throws IOException {
        this.kind = (short) typeId;
        this.playerId = stream.readShort();
        this.name = stream.readUTF();
        this.column = stream.readShort();
        // Column is a flat tile index, so a map width of zero would divide by zero; in that case
        // the position keeps its default of zero.
        if (GameScreen.map.mapWidth > 0) {
            // For example, with map width 20, tile size 16 and column 45, the tile is (5, 2),
            // giving posX 5*16+8 = 88 and posY 2*16+16 = 48, the bottom centre of the tile.
            this.posX = (short) (this.column % GameScreen.map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
            this.posY = (short) (this.column / GameScreen.map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize);
        }
        // Heights below 20 are raised to 20, so the touch box is never shorter.
        this.height = (byte) Math.max(20, stream.readByte());
        // Sprite ids sit 2500 above the byte read; draw falls back to sprite 2501 when this id has
        // no animation.
        this.spriteId = (short) (stream.readByte() + 2500);
        this.visibility = stream.readByte();
        this.frame = stream.readByte();
        new StringBuffer("NPC：　").append(this.name).append(", ").append(this.column).append(", ").append(this.spriteId).toString();
        GameScreen.noop();
    }

    public final boolean isInView() {
        // A visibility of 1 hides the NPC even when it is on screen.
        return GameScreen.isOnScreen(this.posX, this.posY, 0, this.height) && this.visibility != 1;
    }

    public final void draw(int x, int y) {
        y += 5;
        GameScreen.renderer.drawDot(x, y - 5);
        SpriteAnimation sprite;
        if ((sprite = GameScreen.getAnimation(this.spriteId)) != null) {
            AnimationCache.setPosAt(sprite, x, y - 5, this.frame);
        } else {
            // fall back to the default NPC sprite
            AnimationCache.setPosAt(GameScreen.getAnimation(2501), x, y - 5, this.frame);
        }
        // The touch box is 60 wide, centred on x, and spans from 30 above the head to 10 below y.
        if (GameScreen.gameState == 4 && GameScreen.isTouchedArea(x - 30, y - this.height - 30, 60, this.height + 40)) {
            if (Hero.isTarget((byte) 4, this.kind)) {
                GameScreen.pendingKeyCode = 131072;
                return;
            }
            Hero.clearTarget();
            GameScreen.player.considerTarget((byte) 4, this.kind, this.posX, this.posY);
        }
    }

    public final void drawNameLabel(int x, int y, int extra, boolean flag) {
        GameScreen screen = this.gameScreen;
        GameScreen.toggleFont();
        TextUtil.drawStrokedText(GameScreen.graphics, this.name, x, y, 1877247, 7453, 33);
    }
}
