/*
 * Represents another player on the map, filled from a stream by loadFromStream and drawn each
 * frame. dropAction checks visibility and a shared count limit, then draws the sprite and sets
 * pathActive. startNextAction draws the name, icons, guild and title only while pathActive is set,
 * so within a frame it depends on dropAction having run first. isShown hides players when many
 * actors are loaded, keeping only those near the local player.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.ui.Actor;
import app.ui.AnimationCache;
import app.ui.GameMIDlet;
import app.ui.GameScreen;
import app.ui.ImageUtil;

public final class Player2 extends Actor {
    public String title = "";
    public String guild;
    public int zone;
    private boolean pathActive = false;

    public Player2() {
        super((byte) 1);
        // reset copies width and height from GameScreen.player, so GameScreen.player must exist
        // before a Player2 is built.
        reset();
    }

    public final boolean loadFromStream(DataInputStream stream) {
        try {
            this.engaged = false;
            this.moving = false;
            this.zone = GameScreen.currentMap;
            this.name = stream.readUTF();
            this.state = (short) stream.readUnsignedByte();
            this.lives = stream.readByte();
            this.title = stream.readUTF();
            this.guild = stream.readUTF();
            // Position arrives in tiles, one signed byte per axis; a value of 10 with tileSize 16
            // becomes pixel 160.
            short posx = (short)(stream.readByte() * GameMIDlet.tileSize);
            short posy = (short)(stream.readByte() * GameMIDlet.tileSize);
            this.combo = stream.readByte();
            this.flags = stream.readLong();

            // attrs is filled to its existing length, so the sender's byte count must match it.
            for(int i = 0; i < this.attrs.length; ++i) {
                this.attrs[i] = stream.readByte();
            }

            this.setPos(posx, posy);
            this.width = GameScreen.player.width;
            this.height2 = GameScreen.player.height2;
            this.setMode(0);
            StringBuffer bf = new StringBuffer("初始化其他玩家对象: ");
            bf.append(this.name).append(", 性别:").append(this.attrs[1]);
            bf.append(",职业:").append(this.attrs[0]);
            bf.append(",VIP:").append(this.combo);
            bf.append("ID:").append(this.actorId).append("公会: ").append(this.guild).append(",,,, ").append(posx).append(",").append(posy).append(",").append(System.currentTimeMillis()).append(",").toString();
            GameScreen.noop();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    public final void startNextAction() {
        if (!this.isShown()) { return; }
        if (!pathActive) { return; }
        // Labels are drawn on one call in four at random, and on every call while this player is
        // the selected target.
        if (Random2.nextInt(4) == 0 || (ColorMapper.targetType == this.side && ColorMapper.targetId == this.actorId)) {
            int playerBottom = this.height2 + 10;
            // baseY starts above the head by height2 + 10 plus 5 pixels, or 8 more when
            // canSprint() is true; each line drawn then moves it up by about a line height.
            int baseY = this.pixelY - playerBottom - TileMap.viewY - 5;
            if (this.canSprint()) { baseY -= 8; }
            if (this.name != null) {
                // A state below 16 always uses 1877247; otherwise a player the local one can
                // attack is drawn in 16711680, and the rest use 1877247 or 16773120 depending on
                // flag 6.
                int nameColor = (this.state < 16) ? 1877247 : (GameScreen.player.canAttack(this, false) ? 16711680 : (this.hasFlag(6) ? 1877247 : 16773120));
                GameScreen.prepareDraw();
                UiPainter.drawOutlinedText(this.name, this.pixelX - TileMap.viewX, baseY, nameColor, 0, 33, true);
                Image icon = null;
                // Flag 1 shows an icon to the right of the name, icon 11 with flag 2 and icon 12
                // without; a positive combo shows icon 17 for 1, or icon 18 otherwise, to its
                // left.
                if (this.hasFlag(1)) {
                    if (this.hasFlag(2)) {
                        icon = GameScreen.getIcon(0, 11);
                    } else {
                        icon = GameScreen.getIcon(0, 12);
                    }
                    ImageUtil.drawImageRegion(GameScreen.graphics, icon, 0, 0, icon.getWidth(), icon.getHeight(), 0, this.pixelX - TileMap.viewX + TextUtil.textWidth(this.name) / 2 + 5, baseY - 14, 20);
                }

                if (this.combo > 0) {
                    if (this.combo == 1) {
                        icon = GameScreen.getIcon(0, 17);
                    } else {
                        icon = GameScreen.getIcon(0, 18);
                    }
                    ImageUtil.drawImage(GameScreen.graphics, icon, this.pixelX - TileMap.viewX - (TextUtil.textWidth(this.name) >> 1) - icon.getWidth() - 2, baseY - icon.getHeight() - 3, 20);
                }

                baseY -= GameScreen.lineHeight - 2;
            }

            String label;
            // The guild line is skipped for a null or empty guild; flag 4 appends a fixed suffix.
            if (this.guild != null && !this.guild.equals("")) {
                label = this.guild;
                if (this.hasFlag(4)) {
                    label = label + "hội trưởng";
                }

                UiPainter.drawOutlinedText(label, this.pixelX - TileMap.viewX, baseY, 16101403, 0, 33, true);
                baseY -= GameScreen.lineHeight;
            }

            // The title is skipped when null, empty or equal to the fixed string compared here;
            // the shadow is turned off only for this call.
            if (this.title != null && !this.title.equals("") && !this.title.equals("Không")) {
                UiPainter.disableShadow(0);
                UiPainter.drawColoredText(this.title, this.pixelX - TileMap.viewX, baseY, 33, UiPainter.getPaletteColor(11));
                UiPainter.enableShadow();
            }

            GameScreen.prepareDraw();
        }

        // These three run on every call that passes the two early returns, whether or not labels
        // were drawn.
        this.drawLabel();
        this.clearMoveAt();
        this.updateEffects();
    }

    public final boolean isShown() {
        if (this.actorId <= 0) { return false; }
        if (!GameScreen.isPassable(this.pixelX, this.pixelY, this.width, this.height2)) { return false; }
        // The range doubles when GameScreen.alwaysFalse() returns true.
        int rangeScale = GameScreen.alwaysFalse() ? 2 : 1;
        // When there are more actors than a limit drawn from GameTexts.countLimits, an unengaged
        // player is shown only within a distance drawn from GameTexts.percentLevels on both axes;
        // each Random2.nextInt(6) call draws its own index.
        if (Random2.nextInt(6) < GameTexts.countLimits.length && Random2.nextInt(6) < GameTexts.percentLevels.length && GameScreen.actors.size() > GameTexts.countLimits[Random2.nextInt(6)] && !this.engaged) {
            return (Math.abs(this.pixelX - GameScreen.player.pixelX) <= GameTexts.percentLevels[Random2.nextInt(6)] * rangeScale) && (Math.abs(this.pixelY - GameScreen.player.pixelY) <= GameTexts.percentLevels[Random2.nextInt(6)] * rangeScale);
        }
        return true;
    }

    public final void dropAction() {
        if (!this.isShown()) {
            if (this.isSelected()) {
                ColorMapper.resetTarget();
            }
            return;
        }
        // Cleared before the checks, so startNextAction skips labels for players left undrawn by
        // this call.
        pathActive = false;
        switch(this.action) {
            case 0:
                this.setAnimation(0);
                break;
            case 1:
                this.setAnimation(6);
        }

        // Engaged players always pass; others pass while ColorMapper.actionCount is below a
        // randomly chosen limit, and each pass increments it.
        if (this.engaged || Random2.nextInt(6) >= GameTexts.countLimits.length || ColorMapper.actionCount < GameTexts.countLimits[Random2.nextInt(6)]) {
            ColorMapper.actionCount++;
        } else {
            if (this.isSelected()) {
                ColorMapper.resetTarget();
            }
            return;
        }

        pathActive = true;
        int screenX = this.pixelX - TileMap.viewX;
        int screenY = this.pixelY - TileMap.viewY;
        GameScreen.renderer.centerOn(screenX, screenY);
        if (this.isTransformed()) {
            AnimationCache.setPosFlags(GameScreen.getAnimation(2202), screenX, screenY, 0, 0);
        } else {
            this.playEffect(screenX, screenY);
            if (this.canSprint()) {
                screenY -= 8;
            }

            this.counter = (byte)(this.facing == 1 ? 2 : 0);
            // Shadow updates bracket the sprite draw, with false before it and true after.
            this.updateShadow(false);
            AnimationCache.drawSeqWithData(this.getSprite(), screenX, screenY, this.stats, this.facing == 1, this.attrs);
            AnimationCache.checkFinished(this.getSprite(), this.stats);
            this.updateShadow(true);
        }

        // Same target confirmation as in Npc: a hit on the selected player queues 131072.
        if (GameScreen.gameState == 4 && GameScreen.contains(screenX - this.width / 2, screenY - this.height2 - 10, this.width, this.height2 + 14) && this.isSelected()) {
            GameScreen.pendingKeyCode = 131072;
        }

        // Setting cooldown to 100 stops this request, which sends actorId under code 7, from going
        // out again until cooldown is back to 0.
        if (this.state <= 0 && this.cooldown == 0) {
            this.cooldown = 100;
            GameScreen.network.sendIfChanged(7, this.actorId);
        }
    }

    public final void clearState() {
        super.reset();
    }

    public final void reset() {
        super.reset();
        this.engaged = false;
        this.moving = false;
        this.name = "";
        this.lives = 1;
        this.title = "";
        this.guild = "";
        this.width = GameScreen.player.width;
        this.height2 = GameScreen.player.height2;
        this.setMode(0);
    }
}
