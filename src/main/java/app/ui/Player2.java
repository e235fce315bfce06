/*
 * Models another player seen on the map. load2 fills it from a server stream, and dropOrder draws
 * its body each frame while capping how many players get drawn. startNextOrder draws the name,
 * icons, guild and extra text above the player. bagging2 links the two: dropOrder clears it and
 * sets it only once the visibility and per-frame checks pass, so startNextOrder draws labels only
 * for players dropOrder drew earlier in the same frame. reset blanks the text fields and copies
 * the own player's size.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Player2 extends Unit {
    public int roster;
    public String damage = "";
    public String guild;
    private boolean bagging2 = false;

    public Player2() {
        super((byte) 1);
        reset();
    }

    /**
     * Fields are read in the fixed order the stream carries them. The method returns true even if
     * reading fails, because an IOException is only printed and fields already read keep their new
     * values.
     */
    public final boolean load2(DataInputStream stream) {
        try {
            this.attacking = false;
            this.executing = false;
            this.roster = GameScreen.currentMap;
            this.name = stream.readUTF();
            this.status = (short) stream.readUnsignedByte();
            this.health = stream.readByte();
            this.damage = stream.readUTF();
            this.guild = stream.readUTF();
            // Coordinates arrive as tile indexes and are scaled to pixels, e.g. tile 3 with tile
            // size 16 gives 48.
            short px = (short) (stream.readByte() * GameMIDlet.tileSize);
            short py = (short) (stream.readByte() * GameMIDlet.tileSize);
            this.rank = stream.readByte();
            this.statusFlags = stream.readLong();
            // The stream must carry exactly props.length bytes, one for each entry.
            for (int i = 0; i < this.props.length; ++i) {
                this.props[i] = stream.readByte();
            }
            setPosition(px, py);
            // The stream carries no size, so the own player's size is copied.
            this.width = GameScreen.player.width;
            this.height3 = GameScreen.player.height3;
            setAction(0);
            new StringBuffer("初始化其他玩家对象: ").append(this.name).append(", 性别:").append(this.props[1]).append(",职业:").append(this.props[0]).append(",VIP:").append(this.rank).append("ID:").append(this.playerId).append("公会: ").append(this.guild).append(",,,, ").append(px).append(",").append(py).append(",").append(System.currentTimeMillis()).append(",").toString();
            GameScreen.noop();
        } catch (IOException ex) {
            IOException error = ex;
            ex.printStackTrace();
        }
        return true;
    }

    public final void startNextOrder() {
        if (!isVisible()) {
            return;
        }
        if (!this.bagging2) {
            return;
        }
        // Labels are drawn when setting 4 is 0, or when this player is the current target, matched
        // by team and id.
        if (SaveSettings.getPermission(4) == 0 || (Hero.targetType == this.team && Hero.targetId == this.playerId)) {
            Player2 self = this;
            int y = this.height3 + 10;
            // For example, with posY 200, height3 40 and cameraY 100, y is 200-50-100-5 = 45; a
            // flying player moves it up 8 more, to 37.
            y = self.posY - y - TileMap.cameraY;
            y -= 5;
            if (self.isFlying()) {
                y -= 8;
            }
            if (self.name != null) {
                int color;
                Player2 same = self;
                // Status below 16 picks one colour. Otherwise the name is red (0xFF0000) if the
                // own player can attack this one, and flag 6 picks between two colours if not.
                if (self.status < 16) {
                    color = 1877247;
                } else if (GameScreen.player.canAttack(same, false)) {
                    color = 16711680;
                } else {
                    Player2 other = same;
                    color = same.hasFlag(6) ? 1877247 : 16773120;
                }
                int drawColor = color;
                GameScreen.toggleFont();
                Painter.drawOutlinedText(self.name, self.posX - TileMap.cameraX, y, drawColor, 0, 33, true);
                Object image = null;
                // Flag 1 adds an icon to the right of the name, chosen by flag 2. A positive rank
                // adds an icon to the left, one image for rank 1 and another for higher ranks.
                if (self.hasFlag(1)) {
                    if (self.hasFlag(2)) {
                        image = GameScreen.getImage(0, 11);
                    } else {
                        image = GameScreen.getImage(0, 12);
                    }
                    ImageUtil.drawImageRegion(GameScreen.graphics, (Image) image, 0, 0, ((Image) image).getWidth(), ((Image) image).getHeight(), 0, self.posX - TileMap.cameraX + TextUtil.measureWidth(self.name) / 2 + 5, y - 14, 20);
                }
                if (self.rank > 0) {
                    if (self.rank == 1) {
                        image = GameScreen.getImage(0, 17);
                    } else {
                        image = GameScreen.getImage(0, 18);
                    }
                    ImageUtil.drawImage(GameScreen.graphics, (Image) image, self.posX - TileMap.cameraX - (TextUtil.measureWidth(self.name) >> 1) - ((Image) image).getWidth() - 2, y - ((Image) image).getHeight() - 3, 20);
                }
                // Moving y up after each label stacks the next label above it.
                y -= GameScreen.lineHeight - 2;
            }
            if (self.guild != null && !self.guild.equals("")) {
                String text = self.guild;
                if (self.hasFlag(4)) {
                    // Flag 4 appends a fixed suffix to the guild name.
                    text = new StringBuffer().append(text).append("hội trưởng").toString();
                }
                Painter.drawOutlinedText(text, self.posX - TileMap.cameraX, y, 16101403, 0, 33, true);
                y -= GameScreen.lineHeight;
            }
            // The extra text is skipped when it is null, empty or equal to the literal "Không".
            if (self.damage != null && !self.damage.equals("") && !self.damage.equals("Không")) {
                // The small font is used for this line only, and the large font is restored right
                // after.
                Painter.useSmallFont(0);
                CharacterScreen renderer = GameScreen.renderer;
                Painter.drawColoredText(self.damage, self.posX - TileMap.cameraX, y, 33, Painter.getPaletteColor(11));
                byte lineHeight = GameScreen.lineHeight;
                Painter.useLargeFont();
            }
            GameScreen.toggleFont();
        }
        // These three calls run for every visible player that dropOrder drew, even when the
        // settings check skips the labels.
        drawLabel();
        this.removeMarker();
        this.updateEffects();
    }

    public final boolean isVisible() {
        // A player needs a positive id and must be on screen to count as visible.
        if (this.playerId > 0 && GameScreen.isOnScreen(this.posX, this.posY, this.width, this.height3)) {
            // rangeScale doubles the distance limits below when GameScreen.alwaysFalse() returns
            // true.
            int rangeScale = GameScreen.alwaysFalse() ? 2 : 1;
            // with many players around, skip those too far from the own player
            if (SaveSettings.getPermission(6) < GameText.percentSteps.length && SaveSettings.getPermission(6) < GameText.thresholds.length && GameScreen.monsterTable.size() > GameText.percentSteps[SaveSettings.getPermission(6)] && !this.attacking && ((Math.abs(this.posX - GameScreen.player.posX) > GameText.thresholds[SaveSettings.getPermission(6)] * rangeScale) || (Math.abs(this.posY - GameScreen.player.posY) > GameText.thresholds[SaveSettings.getPermission(6)] * rangeScale))) {
                // Setting 6 picks a level. When monsterTable holds more entries than
                // percentSteps[level], a player that is not attacking is hidden if it is more than
                // thresholds[level]*rangeScale pixels away on either axis. For example, with a
                // threshold of 200, a player at x 350 and an own player at x 100 differ by 250 and
                // are hidden.
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A selected player that goes out of view loses the selection.
     */
    public final void dropOrder() {
        if (!isVisible()) {
            if (isSelected()) {
                Hero.clearTarget();
            }
            return;
        }
        // The flag is cleared before any check, so a player skipped this frame gets no labels in
        // startNextOrder.
        this.bagging2 = false;
        // Action 0 maps to animation 0 and action 1 to animation 6; any other action keeps the
        // current animation.
        switch (this.action) {
            case 0: {
                setAnimation(0);
                break;
            }
            case 1: {
                setAnimation(6);
                break;
            }
        }
        // limit how many players get drawn per frame
        if (!this.attacking && SaveSettings.getPermission(6) < GameText.percentSteps.length && Hero.dirState >= GameText.percentSteps[SaveSettings.getPermission(6)]) {
            if (isSelected()) {
                Hero.clearTarget();
            }
            return;
        }
        // Hero.dirState counts the players drawn so far and is the value checked against
        // percentSteps[level] above; players that are attacking pass that check even past the
        // limit.
        Hero.dirState++;
        this.bagging2 = true;
        int screenX = this.posX - TileMap.cameraX;
        int screenY = this.posY - TileMap.cameraY;
        GameScreen.renderer.drawDot(screenX, screenY);
        if (this.isDead()) {
            // A dead player shows animation 2202 in place of its body.
            AnimationCache.setPosFlags(GameScreen.getAnimation(2202), screenX, screenY, 0, 0);
        } else {
            this.drawRankEffect(screenX, screenY);
            if (this.isFlying()) {
                screenY -= 8;
            }
            // Facing 1 uses phase 2 and mirrors the sprite; any other facing uses phase 0.
            this.phase = (byte) (this.facing != 1 ? 0 : 2);
            // The trackers are updated with false before the sprite plays and with true after it,
            // bracketing the draw.
            this.updateTrackers(false);
            AnimationCache.playAtData(this.getSprite(), screenX, screenY, this.attributes, this.facing == 1, this.props);
            AnimationCache.checkFrames(this.getSprite(), this.attributes);
            this.updateTrackers(true);
        }
        // The touch box is width wide, centred on the player, and spans from 10 above the head to
        // 4 below the feet. Only a touch on the already selected player sets the pending key.
        if (GameScreen.gameState == 4 && GameScreen.isTouchedArea(screenX - this.width / 2, screenY - this.height3 - 10, this.width, this.height3 + 14) && this.isSelected()) {
            GameScreen.pendingKeyCode = 131072;
        }
        // With status at or below 0, request 7 is sent with this player's id. Cooldown is then set
        // to 100, so no request is sent while it stays nonzero.
        if (this.status <= 0) {
            if (this.cooldown == 0) {
                this.cooldown = 100;
                GameScreen.client.sendIfChanged(7, this.playerId);
            }
        }
    }

    /**
     * Runs only the base reset and leaves this class's text fields and size as they are.
     */
    public final void reinit() {
        super.reset();
    }

    /**
     * The constructor calls this, and it reads GameScreen.player, so the own player must exist
     * before any Player2 is created.
     */
    public final void reset() {
        super.reset();
        this.attacking = false;
        this.executing = false;
        this.name = "";
        this.health = 1;
        this.damage = "";
        this.guild = "";
        this.width = GameScreen.player.width;
        this.height3 = GameScreen.player.height3;
        setAction(0);
    }
}
