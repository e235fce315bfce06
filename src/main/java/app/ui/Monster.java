/*
 * Manages map monsters whose per-type data sits in static parallel tables indexed by the slot
 * passed to spawn. spawn records a spawn point, resets the monster and copies the table values
 * into it. dropOrder runs each frame: it advances idle and walk animation, wanders within 140 of
 * the spawn point, draws the sprite and handles touch targeting. render draws the name label, and
 * setHpState applies health updates with revive, death cooldown and hate clearing. parseUpdate
 * assigns per-type effect bytes, and cinitclone and clears null the tables, with clears also
 * dropping the monster array.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.holder.ControlsHolder;
import app.holder.SettingsEvent;
import unnamed.Static;

public final class Monster extends Unit {

    public static short[] typeIds;
    public static String[] names;
    public static Image[] images;
    public static short[] hps;
    public static short[] widths;
    public static short[] heights;
    public static byte[] levels;
    /**
     * Effect bytes from parseUpdate, indexed in parallel with typeIds.
     */
    private static byte[] extras;
    static Monster[] monsters;
    /**
     * Reset and revival return the monster here, and wandering stays within 140 of this point.
     */
    private short spawnX, spawnY;
    /**
     * A positive value draws animation 2211 over the monster.
     */
    private byte effect;

    static {
        Static.regClass(22);
        cinitclone();
    }

    public static void parseUpdate(DataInputStream in) throws IOException {
        SettingsEvent settings = ControlsHolder.event;
        // Returning before any read leaves the update bytes unconsumed in the stream.
        if (monsters == null) return;
        extras = new byte[in.readByte()];
        for (int i = 0; i < extras.length; ++i)
            extras[i] = in.readByte();
        // Each monster takes extras[j] for every j where typeIds[j] equals its maxLife, so the
        // last match wins, a monster with no match keeps its old effect, and extras needs an entry
        // for each typeIds index.
        for (int i = 0; i < monsters.length; ++i) {
            Monster monster = monsters[i];
            for (int j = 0; j < typeIds.length; ++j) {
                if (typeIds[j] == monster.maxLife)
                    monster.effect = extras[j];
            }
        }
    }

    Monster() {
        super((byte) 2);
    }

    public final void drawHpBar(int x, int y, int anchor) {
        gameScreen.toggleFont();
        TextUtil.drawStrokedText(GameScreen.graphics, name, x, y, 0xFF0000, 7453, 33);
    }

    /**
     * 判断是否有指令
     */
    public final boolean startNextOrder() {
        // isInRange(false) may snap the position back to targetX/targetY before the checks below.
        if (false == isInRange(false)) return false;//不在范围
        if (isDead()) return false;
        if (Hero.targetType == 2) return true;
        // With serverCount 0, a random index matching playerId selects this monster; otherwise its
        // type id must equal serverCount. Either way the player walks to the monster's tile.
        if ((gameScreen.serverCount == 0 && playerId == ByteUtil.randomInRange(0, monsters.length))
            || (typeIds[kind2] == gameScreen.serverCount)) {
            GameScreen.player.moveToTile(GameScreen.map.cellIndex(posX, posY));
            return true;
        }
        return false;
    }

    /**
     * The new spawn point is stored before reset(), so it places the monster at the new spawn.
     */
    public final void spawn(byte type, byte slot, short x, short y) {
        spawnX = x;
        spawnY = y;
        reset();
        executing = false;
        playerId = type;
        // slot indexes every static table, so it must be below their lengths.
        kind2 = slot;
        baseStep = 4;
        width = widths[slot];
        height3 = heights[slot];
        name = names[slot];
        status = hps[slot];
        kind = (short) (levels[slot] + CommandIds.BASE_CMD);
        // phase 2 is drawn mirrored by playAt and walks left in dropOrder; phase 0 walks right.
        phase = ByteUtil.randomInRange(0, 1) == 0 ? (byte) 2 : 0;
    }

    public final void dropOrder() {
        if (false == isInRange(true)) return;
        switch (action) {
            case 0:
                // When randomInRange(0,15) returns 1, the monster turns around and plays animation
                // 1; otherwise it plays animation 0.
                if (attributes[0] != 1 && attributes[0] != 0 || AnimationCache.hasFrames(getSprite(), attributes)) {
                    int turn = ByteUtil.randomInRange(0, 15) == 1 ? 1 : 0;
                    if (turn != 0) {
                        phase = phase == 0 ? (byte) 2 : (byte) 0;
                    }
                    setAnimation(turn != 0 ? 1 : 0);
                }
                break;
            case 1:
                setAnimation(2);
                break;
            case 4:
                setAnimation(4);
                // Each tick of idleTimer moves half a tile if the target spot is walkable and
                // stays within 140 of spawn. targetX follows posX so that isInRange does not snap
                // the move back.
                if (idleTimer > 0) {
                    --idleTimer;
                    int step = GameMIDlet.tileSize / 2;
                    if (phase == 2) {
                        if (GameScreen.isWalkable(posX - width / 2 - step, posY, false) && ByteUtil.distance(posX - step, posY, spawnX, spawnY) <= 140) {
                            posX -= step;
                            targetX = posX;
                        }
                        break;
                    }
                    if (GameScreen.isWalkable(posX + step, posY, false) && ByteUtil.distance(posX + step, posY, spawnX, spawnY) <= 140) {
                        posX += step;
                        targetX = posX;
                    }
                }
                break;
            case 5:
                setAnimation(5);
                break;
            default:
                break;
        }

        // facing 1 or 3 overrides any random turn made above.
        if (facing == 1) {
            phase = 0;
        } else if (facing == 3) {
            phase = 2;
        }

        int x = posX - TileMap.cameraX;
        int y = posY - TileMap.cameraY + 4;
        GameScreen.renderer.drawDot(x, y);
        // A dead monster draws cached image 52 and drops the hero's selection if it was selected;
        // sprite drawing and touch handling are skipped.
        if (isDead()) {
            ImageUtil.drawImage(GameScreen.graphics, Painter.getCachedImage(52), x, y, 33);
            if (isSelected()) Hero.clearTarget();
            return;
        }

        SettingsEvent settings = ControlsHolder.event;
        if (effect > 0) AnimationCache.setPosFlags(GameScreen.getAnimation(2211), x, y, effect, 0);
        AnimationCache.playAt(getSprite(), x, y, attributes, phase == 2);
        // In game state 4, touching the sprite's box queues key code 131072 if this monster is
        // already the target; otherwise it retargets the player to it.
        if (GameScreen.gameState == 4 && GameScreen.isTouchedArea(x - width / 2, y - height3 + 10, width, height3)) {
            if (Hero.isTarget((byte) 2, playerId))
                GameScreen.pendingKeyCode = 131072;
            else {
                Hero.clearTarget();
                GameScreen.player.considerTarget(team, playerId, posX, posY);
            }
        }

        if (attributes[0] != 5 || !AnimationCache.hasFrames(getSprite(), attributes)) {
            AnimationCache.checkFrames(getSprite(), attributes);
        }
    }

    /**
     * 渲染怪物
     */
    public final void render() {
        // Only the name drawing depends on range and permission 5 being 0; the label, marker and
        // effect updates run every call.
        boolean visible = isInRange(true);
        if (visible) {
            int x = posX - TileMap.cameraX;
            int y = posY - TileMap.cameraY - height3 - 5;
            if (SaveSettings.getPermission(5) == 0)
                drawHpBar(x, y, 33);
        }

        drawLabel();
        removeMarker();
        updateEffects();
    }

    public final void reset() {
        super.reset();
        visible = false;
        executing = false;
        setAnimation(0);
        // This runs after super.reset so that the spawn point wins over whatever the base reset
        // sets.
        setPosition(spawnX, spawnY);
        idleTimer = 0;
        cooldown = 0;
        health = 0;
    }

    /**
     * 是否可见，isOpen 时还须在屏幕范围内；否则回到目标位置
     * @param isOpen 是否限制区域
     */
    public final boolean isInRange(boolean isOpen) {
        // A dead monster still on cooldown counts as in range, so its corpse keeps drawing.
        if (isDead() && cooldown > 0)
            return true;
        if (!isVisible() || (isOpen && !GameScreen.isOnScreen(posX, posY, width, height3))) {
            posX = targetX;
            posY = targetY;
            return false;
        }
        return true;
    }

    /**
     * 更新血量：复活时回到出生点，死亡时设置冷却并清除指令
     */
    public final void setHpState(byte m_hp, boolean isVisible, boolean isOpen, int level) {
        // The "team,playerId" key identifies this monster in the player's cooldowns map.
        String key = team + "," + playerId;
        // While a death cooldown runs, every update is ignored, including visibility and level.
        if (cooldown > 0) return;//冷却时间
        // Health rising to a positive value is treated as a revive: the monster returns to spawn,
        // its effects are cleared and its hate entry is removed.
        if (m_hp > 0 && health < m_hp) {//复活
            cooldown = 0;
            setPosition(spawnX, spawnY);
            effects.removeAllElements();
            new StringBuffer("怪物回血或复活:  ").append(playerId).append(", ").append(spawnX)
                    .append(",").append(spawnY).append(", ").append(targetX).append(",").append(targetY).append("==> ").append(posX)
                    .append(", ").append(posY).toString();
            GameScreen.noop();
            if (GameScreen.player.cooldowns.containsKey(key)) {
                GameScreen.player.cooldowns.remove(key);
                new StringBuffer("怪清除仇恨  ").append(playerId).toString();
                GameScreen.noop();
            }
        }
        if (m_hp <= 0 && health > 0) {//血量死了
            // For example, status 8 gives a cooldown of 14 and status 20 gives 42.
            cooldown = status <= 10 ? (byte) 14 : (byte) 42;
            statusFlags = 0L;
            clearOrders();
        }

        health = m_hp;
        visible = isVisible;
        // level is shifted into bit 21 and above, replacing any flags set earlier in this call.
        statusFlags = level << 21;
        // When not open, the hate entry is dropped only if the monster is off screen, and a living
        // monster goes back to spawn with its flags and orders cleared.
        if (!isOpen) {
            if (GameScreen.player.cooldowns.containsKey(key)) {
                if (!GameScreen.isOnScreen(posX, posY, width, height3))//在视角外，清除仇恨
                    GameScreen.player.cooldowns.remove(key);
                new StringBuffer("怪清除仇恨  ").append(playerId).append(", ").append(health).toString();
                GameScreen.noop();
            }
            if (!isDead()) {
                setPosition(spawnX, spawnY);
                statusFlags = 0L;
                clearOrders();
            }
        }
    }

    public static void cinitclone() {
        // Unlike clears, this keeps the monster array.
        typeIds = null;
        names = null;
        images = null;
        hps = null;
        widths = null;
        heights = null;
        levels = null;
        extras = null;
    }

    public static void clears() {
        monsters = null;
        typeIds = null;
        names = null;
        images = null;
        hps = null;
        widths = null;
        heights = null;
        levels = null;
        extras = null;
    }
}
