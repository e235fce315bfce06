/*
 * Builds a map NPC from a stream and converts its tile index to pixel coordinates. Each frame it
 * draws the NPC's sprite and, in game state 4, handles the NPC being picked as a target.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;

import app.ui.AnimationCache;
import app.ui.GameMIDlet;
import app.ui.GameScreen;
import app.ui.SpriteAnimation;

public final class Npc extends Actor2 {

    public byte kind = -1;
    private short spriteId = -1;
    private byte facing = 0;
    public short tileX;
    public byte state;

    public Npc(DataInputStream dis, byte typeId) throws IOException {
        this.typeId = (short) typeId;
        this.actorId = dis.readShort();
        this.name = dis.readUTF();
        this.tileX = dis.readShort();
        if (GameScreen.map.cols > 0) {
            // Column is tileX % cols and row is tileX / cols; x is the tile centre and y its
            // bottom edge, so cols 40, tileSize 16 and tileX 85 give column 5, row 2, pixel (88,
            // 48).
            this.pixelX = (short) (tileX % GameScreen.map.cols * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
            this.pixelY = (short) (tileX / GameScreen.map.cols * GameMIDlet.tileSize + GameMIDlet.tileSize);
        }
        this.height = (byte) Math.max(20, dis.readByte());
        // The sprite byte is an offset from 2500; draw falls back to animation 2501 when that id
        // has no animation.
        this.spriteId = (short) (dis.readByte() + 2500);
        this.state = dis.readByte();
        this.facing = dis.readByte();
        StringBuffer bf = new StringBuffer("NPC：　");
        bf.append(this.name).append(", ").append(this.tileX).append(", ").append(this.spriteId).toString();
        GameScreen.noop();
    }

    public boolean isInteractable() {
        return GameScreen.isPassable(pixelX, pixelY, 0, height) && state != 1;
    }

    public void draw(int screenX, int screenY) {
        screenY += 5;
        GameScreen.renderer.centerOn(screenX, screenY - 5);
        SpriteAnimation animation;
        if ((animation = GameScreen.getAnimation(spriteId)) != null) {
            AnimationCache.cacheAt(animation, screenX, screenY - 5, facing);
        } else {
            AnimationCache.cacheAt(GameScreen.getAnimation(2501), screenX, screenY - 5, facing);
        }
        if (GameScreen.gameState == 4 && GameScreen.contains(screenX - 30, screenY - height - 30, 60, height + 40)) {
            // A second hit on the current target queues 131072, the value mapKey gives for FIRE;
            // otherwise the target is cleared and this NPC is offered as a candidate.
            if (ColorMapper.isTarget((byte) 4, typeId)) {
                GameScreen.pendingKeyCode = 131072;
                return;
            }
            ColorMapper.resetTarget();
            GameScreen.player.considerTarget((byte) 4, typeId, pixelX, pixelY);
        }

    }

    public final void drawName(int x, int y, int color, boolean bold) {
        GameScreen.prepareDraw();
        TextUtil.drawOutlinedText(GameScreen.graphics, name, x, y, 1877247, 7453, 33);
    }


}
