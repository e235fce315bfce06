/*
 * A map unit advanced one tick at a time by update(), which counts down a cooldown, stops on
 * death, waits out a pause, works on the head of a queued order list, or walks toward
 * targetX/targetY. Orders arrive through load(), and startNextOrder() turns the head order's label
 * into integer animation commands. update() chases the order's target until it is in range, then
 * executeOrder() plays one command per call until none remain, and dropOrder() and finishAction()
 * then move on to the next order. moveToward(), followPath(), tryStep() and stepTowards() share
 * the path, hasPath, facing and target fields to move by tile path or in a straight line, and bits
 * of statusFlags gate death, movement and flight. The direction and size tables are filled by
 * cinitclone() when the class loads and emptied by clears(), which leaves movement unusable until
 * cinitclone() runs again.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Static;

public class Unit extends Character implements GameConstants, CommandIds {
    protected byte rank = 0;
    public short maxLife;
    public short status;
    public byte team;
    public short width;
    public short height3;
    /**
     * Alive while above zero; isDead() forces this to 0 whenever status bit 0 is set, so that
     * death cannot be undone by restoring health.
     */
    public byte health = 1;
    public int pace = 100;
    /**
     * 64-bit status mask read through hasFlag(); bits 21 to 54 each map to a status icon, and
     * hasFlagOffset() counts from bit 21.
     */
    public long statusFlags;
    public boolean visible = false;
    public boolean busy;
    /**
     * Index into dirX/dirY: 0 is up (y - 1), 1 is right, 2 is down, 3 is left. The default of 2
     * faces down.
     */
    public byte facing = 2;
    /**
     * Pixels per tick before getSpeed() applies rank, tile-size and slow-down adjustments.
     */
    public byte baseStep = 5;
    boolean blocked;
    byte cooldown;
    byte phase = 0;
    /**
     * Set to 5 by setAction(4). While it is positive, update() only counts it down, and reaching
     * zero calls finishAction().
     */
    private byte pauseTimer;
    /**
     * Spark entries drawn by updateEffects(); addEffect() keeps at most 10, dropping the oldest.
     */
    public Vector effects = new Vector();
    /**
     * Queue of EffectData orders; only the element at index 0 is acted on.
     */
    private Vector orders = new Vector();
    /**
     * TimedEffect entries; addMarker() keeps the newest 3 and removeMarker() ticks and removes
     * them.
     */
    public Vector markers = new Vector();
    /**
     * Integer animation ids parsed from the active order's label, consumed from the front by
     * executeOrder().
     */
    Vector commands = new Vector();
    public short targetX;
    public short targetY;
    public int action;
    boolean attacking;
    public boolean executing;
    /**
     * Passed with the sprite to AnimationCache.setFrames() and hasFrames(); isEvolved(),
     * getAdjustedStat() and setAnimation() read its elements.
     */
    public short[] attributes = new short[3];
    public byte kind2;
    /**
     * Set when an order with text starts, so that the first executeOrder() call adds the order's
     * markers once and then clears it.
     */
    private boolean pendingAction;
    private Tracker auraEffect = null;
    private Tracker trailEffect = null;
    byte idleTimer;
    byte idleCounter;
    public String name2;
    /**
     * Indexes read here: 0 is a tier code for getTier(), 1 an index into
     * AnimationCache.animations, 5 a value whose tens digit is the rank-effect level and whose
     * ones digit enables flying, 6 the aura tracker offset.
     */
    public byte[] props = new byte[8];
    /**
     * Nodes as {tileX, tileY}; followPath() overwrites each visited node with (0, 0).
     */
    protected byte[][] path = null;
    private boolean hasPath;
    public static byte tileSize;
    public static byte[] hitRadii;
    public static byte[] speeds;
    public static byte[] dirX;
    public static byte[] dirY;

    static {
        // Runs once when the class loads, so the direction tables are ready before any unit moves.
        Static.regClass(20);
        cinitclone();
    }

    public Unit(byte team) {
        this.team = team;
    }

    /**
     * Each tick handles exactly one of: death, pause countdown, active order, flying glide, grid
     * step, or finishing an idle action. The later targeting and touch checks run for all of these
     * except death, which returns first.
     */
    public final void update() {
        byte speed = this.getSpeed();
        // Only team 2 units, and team 1 units whose status is 0, cool down.
        if ((this.team == 2 || this.team == 1 && this.status == 0)
                && this.cooldown > 0) {
            this.cooldown--;
        }

        // A dead unit shows action 5 and skips the targeting and touch checks below.
        if (this.isDead()) {
            this.setAction(5);
            return;
        } else {
            if (this.pauseTimer > 0) {
                this.pauseTimer--;
                if (this.pauseTimer == 0) {
                    this.finishAction();
                }
            } else if (this.executing && this.orders != null
                    && this.orders.size() > 0) {
                EffectData order = (EffectData) this.orders.elementAt(0);
                if (order != null) {
                    // Action 2 marks an order without text, action 3 one with text.
                    this.action = order.hasText == 0 ? 2 : 3;
                    // An order with text and a positive value plays its commands in place with no
                    // target.
                    if (order.hasText == 1 && order.value > 0) {
                        this.executeOrder(order, (Unit) null);
                    } else {
                        Unit target = null;
                        // kind 0 targets the player and sets attacking; kind 1 looks up
                        // monsterTable by resId written as a decimal string; kind 2 indexes
                        // Monster.monsters, checking bounds first. Case 2 falls into an empty
                        // default.
                        switch (order.kind) {
                            case 0:
                                target = GameScreen.player;
                                this.attacking = true;
                                break;
                            case 1:
                                target = (Player2) GameScreen.monsterTable.get(""
                                        + order.resId);
                                break;
                            case 2:
                                if (Monster.monsters != null
                                        && order.resId < Monster.monsters.length) {
                                    target = Monster.monsters[order.resId];
                                }
                            default:
                        }

                        // A missing target drops the order, which also finishes the action and
                        // starts the next queued order.
                        if (target == null) {
                            this.dropOrder();
                        } else {
                            boolean areaClear;
                            // An off-screen unit gives up every order except one aimed at the
                            // player (kind 0).
                            if (!(areaClear = GameScreen.isOnScreen(this.posX,
                                    this.posY, this.width, this.height3))
                                    && order.kind != 0) {
                                this.dropOrder();
                            } else {
                                short targetPosX = target.posX;
                                short targetPosY = target.posY;
                                short range = order.power;
                                // Approach while farther than order.power; for example, with range
                                // 40 and distance 50 the unit moves. A kind-2 order whose target
                                // is dead counts as in range.
                                if ((ByteUtil.distance(this.posX, this.posY,
                                        targetPosX, targetPosY) <= range ? 1 : 0) == 0
                                        && (order.kind != 2 || !target.isDead())) {
                                    if (this.team == 1
                                            && this.attributes[0] < 9
                                            || this.team == 2
                                            && this.attributes[0] != 3
                                            || AnimationCache.hasFrames(this
                                                    .getSprite(), this.attributes)
                                            || !areaClear) {
                                        // Off screen there is no walking: the unit jumps onto the
                                        // target.
                                        if (!areaClear) {
                                            this.setPosition(target.posX,
                                                    target.posY);
                                        } else {
                                            // Team 2 moves at twice its speed, for example 5
                                            // becomes a step of 10.
                                            int speedFactor = this.team == 2 ? 2 : 1;
                                            this.moveToward(target.posX,
                                                    target.posY, this.getSpeed()
                                                            * speedFactor);
                                        }
                                    }
                                } else {
                                    // For an evolved unit the target gets marker 2201 and a chance
                                    // to strike back through tryAttack(), and it gains a Spark
                                    // from the order's mode and damage once no commands are left.
                                    if (this.isEvolved()) {
                                        target.spawnMarker(2201);
                                        target.tryAttack(this);
                                        if (this.commands.size() == 0) {
                                            target.addEffect(order.mode,
                                                    order.damage);
                                        }
                                    }

                                    this.faceTarget(target.posX, target.posY);
                                    // Pinning the target to the current position stops grid
                                    // stepping from moving the unit while it acts.
                                    this.targetX = this.posX;
                                    this.targetY = this.posY;

                                    if (this.team == 1
                                            && this.attributes[0] < 9
                                            || this.team == 2
                                            && this.attributes[0] != 3
                                            || AnimationCache.hasFrames(this
                                                    .getSprite(), this.attributes)) {
                                        this.executeOrder(order, target);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (this.isFlying()) {
                if (this.stepTowards(speed, this.targetX, this.targetY)) {
                    this.finishAction();
                }
            } else if (this.tryStep(this.targetX, this.targetY, speed, true)) {
                if (this.hasFlag(16)) {
                    this.setAction(0);
                } else {
                    // diagonal movement is scaled to two thirds per axis
                    if (Math.abs(this.targetX - this.posX) >= speed
                            && Math.abs(this.targetY - this.posY) >= speed) {
                        if (dirX[this.facing] == 0) {
                            this.posX += ((this.posX < this.targetX ? 1 : -1)
                                    * speed << 1) / 3;
                        } else {
                            this.posY += ((this.posY < this.targetY ? 1 : -1)
                                    * speed << 1) / 3;
                        }

                        this.posX += (dirX[this.facing] * speed << 1) / 3;
                        this.posY += (dirY[this.facing] * speed << 1) / 3;
                    } else {
                        // Within one step of the target on one axis, the unit takes a full step
                        // along its facing.
                        this.posX += dirX[this.facing] * speed;
                        this.posY += dirY[this.facing] * speed;
                    }

                    this.setAction(1);
                }
            } else {
                // No step is possible (already there, blocked, or held by flag 16), so the action
                // ends.
                this.finishAction();
            }
        }

        // Without player flag 11, every visible unit is offered to considerTarget(). With it, only
        // visible team 2 units whose Monster.typeIds entry equals serverCount are offered, or
        // every team 2 unit when serverCount is 0.
        if (!GameScreen.player.hasFlag(11)) {
            if (this.isVisible()) {
                GameScreen.player.considerTarget(this.team, this.playerId,
                        this.posX, this.posY);
            }
        } else if (this.team == 2
                && (this.gameScreen.serverCount == 0
                        || Monster.typeIds[this.kind2] == this.gameScreen.serverCount)
                && this.isVisible()) {
            GameScreen.player.considerTarget(this.team, this.playerId,
                    this.posX, this.posY);
        }

        // The touch box is anchored at the bottom centre of the unit: width wide, height3 tall, in
        // screen coordinates. Touching the selected unit queues key code 131072.
        if (GameScreen.isTouchedArea(this.posX - this.width / 2 - TileMap.cameraX,
                this.posY - this.height3 - TileMap.cameraY, this.width,
                this.height3)) {
            if (this.isSelected()) {
                GameScreen.pendingKeyCode = 131072;
            }
        }

    }

    /**
     * Only a living team 2 unit that is not executing an order reacts. It turns to the attacker
     * and plays action 4, which pauses it for 5 ticks.
     */
    public final boolean tryAttack(Unit target) {
        if (this.executing || this.health <= 0)
            return false;
        if (this.team != 2)
            return false;
        this.faceTarget(target.posX, target.posY);
        this.setAction(4);
        return true;
    }

    /**
     * Tests the point distance pixels away along a direction: facing 1 and distance 5 tests (posX
     * + 5, posY). Flying always ignores blocking.
     */
    public final boolean canStep(int direction, int distance, boolean ignoreBlocking) {
        if (this.isFlying()) {
            ignoreBlocking = true;
        }

        return GameScreen.isWalkable(this.posX + dirX[direction] * distance, this.posY
                + dirY[direction] * distance, ignoreBlocking);
    }

    public final void clearOrders() {
        this.orders.removeAllElements();
        this.commands.removeAllElements();
        this.markers.removeAllElements();
        this.executing = false;
    }

    /**
     * The level is the tens digit of props[5]. With props[5] = 23 the level is 2, so animation
     * 2211 is placed at (x, y) with 1 as its fourth argument; level 0 draws nothing.
     */
    public final void drawRankEffect(int x, int y) {
        int level = this.props[5] / 10;
        if (GameScreen.alwaysTrue() && level > 0) {
            SpriteAnimation portrait;
            AnimationCache.setPosFlags(portrait = GameScreen.getAnimation(2211), x, y, level - 1, 0);
        }
    }

    /**
     * Flag 5 is drawn first with icon 21; then each set flag from 21 to 54 draws icon flag - 21.
     * The count > 5 check stops after six icons, so count / 8 stays 0 and all icons sit in one row
     * spaced by Painter.margin.
     */
    public final void drawStatusIcons(int x, int y) {
        if (this.isDead()) {
            return;
        }
        byte count = 0;
        if (this.hasFlag(5)) {
            int iconX = x;
            int iconY = y;
            Painter.drawOutline(iconX - 1, iconY - 1, Painter.padding + 1, Painter.padding + 1, 0);
            Painter.drawIconText(iconX, iconY, 5, 21, 20);
            count = 1;
        }
        for (int flag = 21; flag < 55; flag++) {
            if (this.hasFlag(flag)) {
                int icon = flag - 21;
                if (count > 5) {
                    return;
                }
                int iconX = x + Painter.margin * (count % 8);
                int iconY = y + count / 8 * Painter.margin;
                Painter.drawOutline(iconX - 1, iconY - 1, Painter.padding + 1, Painter.padding + 1, 0);
                Painter.drawIconText(iconX, iconY, 5, icon, 20);
                count++;
            }
        }
    }

    /**
     * Team 2 units and kinds in the same hundred as BASE_CMD need attributes (3, 3, 0); all other
     * units need attributes[0] of at least 9 with (2, 0) after it.
     */
    public final boolean isEvolved() {
        if (this.team == 2
                || this.kind / 100 == BASE_CMD / 100) {
            if (this.attributes[0] == 3 && this.attributes[1] == 3
                    && this.attributes[2] == 0) {
                return true;
            }
        } else if (this.attributes[0] >= 9 && this.attributes[1] == 2
                && this.attributes[2] == 0) {
            return true;
        }

        return false;
    }

    public final boolean isSelected() {
        return Hero.targetType == this.team && Hero.targetId == this.playerId;
    }

    /**
     * Ticks markers at the unit's screen position, raised 8 pixels when flying. The first marker
     * that is null or whose tick() returns true is removed and the loop stops, so at most one
     * marker goes per call and later markers are not ticked that call.
     */
    public final void removeMarker() {
        if (this.isDead()) {
            return;
        }

        if (this.markers.size() > 0) {
            int screenX = this.posX - TileMap.cameraX;
            int screenY = this.posY - TileMap.cameraY;
            if (this.isFlying()) {
                screenY -= 8;
            }

            for (int index = 0; index < this.markers.size(); index++) {
                TimedEffect marker;
                if ((marker = (TimedEffect) this.markers.elementAt(index)) == null
                        || marker.tick(screenX, screenY)) {
                    this.markers.removeElementAt(index);
                    break;
                }
            }
        }

        GameScreen.alwaysTrue();
    }

    /**
     * Each Spark first counts its seed down, then is drawn 20 pixels behind the facing direction
     * with flags rising by 3 per call. Starting from 0 it draws at 0, 3, ..., 18 and is removed on
     * reaching 21.
     */
    public final void updateEffects() {
        if (this.effects.size() > 0) {
            for (int index = 0; index < this.effects.size(); index++) {
                Spark spark;
                if ((spark = (Spark) this.effects.elementAt(index)).seed > 0) {
                    spark.seed--;
                } else if (spark.flags < 21) {
                    CharacterScreen renderer = GameScreen.renderer;
                    CharacterScreen.drawIndicator(this.posX - TileMap.cameraX
                            - dirX[this.facing] * 20, this.posY - TileMap.cameraY,
                            spark.id, spark.flags, spark.kind, this.team == 0);
                    spark.flags += 3;
                } else {
                    this.effects.removeElementAt(index);
                }
            }
        }

    }

    /**
     * True when the given bit of statusFlags is set.
     */
    public final boolean hasFlag(int bit) {
        return (this.statusFlags & 1L << bit) > 0L;
    }

    /**
     * Bit 0 here is status bit 21, the first icon flag.
     */
    public final boolean hasFlagOffset(int bit) {
        bit += 21;
        return (this.statusFlags & 1L << bit) > 0L;
    }

    /**
     * Example: baseStep 5 with rank and props[5] both positive gives 6. With tileSize above 16
     * this is replaced by (5 << 1) - 1 = 9 with a cap of 14, which drops the rank bonus. Flag 21
     * or 12 then halves it to 4, and the result is clamped to 0..max.
     */
    public final byte getSpeed() {
        byte speed = this.baseStep;
        int max = 7;
        if (this.rank > 0 && this.props[5] > 0) {
            speed++;
        }

        if (GameMIDlet.tileSize > 16) {
            speed = (byte) ((this.baseStep << 1) - 1);
            max = 14;
        }

        if (this.hasFlagOffset(0) || this.hasFlag(12)) {
            speed /= 2;
        }

        if (speed > max || speed < 0) {
            speed = (byte) max;
        }

        return speed;
    }

    /**
     * Id 0 means no marker.
     */
    public final void spawnMarker(int id) {
        if (id == 0) {
            return;
        }
        this.addMarker(id, 0, 0);
    }

    /**
     * Markers are kept first in, first out: adding a fourth removes the oldest.
     */
    public final void addMarker(int id, int type, int extra) {
        if (id <= 0) {
            return;
        }
        TimedEffect marker = new TimedEffect(id, (byte) type, (byte) 0);
        this.markers.addElement(marker);
        if (this.markers.size() > 3) {
            this.markers.removeElementAt(0);
        }

    }

    /**
     * Sets idleTimer from ByteUtil.randomInRange(1, 5) and restarts idleCounter at 0.
     */
    public final void resetIdle() {
        this.idleTimer = (byte) ByteUtil.randomInRange(1, 5);
        this.idleCounter = 0;
    }

    /**
     * Kind 6 adds nothing. Otherwise the new Spark is appended and the oldest is dropped past 10
     * entries.
     */
    public final void addEffect(byte kind, int value) {
        if (kind == 6) {
            return;
        }

        Spark spark = new Spark(value, kind, (byte) 0);
        this.effects.addElement(spark);
        if (this.effects.size() > 10) {
            this.effects.removeElementAt(0);
        }
    }

    public boolean isVisible() {
        return !this.isDead() && this.visible;
    }

    public final boolean isStunned() {
        return this.hasFlag(5);
    }

    public final boolean isFlying() {
        // Flight needs flag 10, rank of at least 3, and a non-zero ones digit in props[5].
        return this.hasFlag(10) && this.rank >= 3 && this.props[5] % 10 > 0;
    }

    public final boolean isDead() {
        if (this.hasFlag(0)) {
            this.health = 0;
        }

        return this.health <= 0;
    }

    /**
     * Flying units go in a straight line, and flag 16 holds grounded units in place. A goal more
     * than two tiles away on walkable ground uses a tile path; a nearer or unwalkable goal is
     * aimed at directly. A single grid step follows either way.
     */
    public final void moveToward(int x, int y, int step) {
        if (this.isFlying()) {
            this.stepTowards(step, x, y);
        } else {
            if (this.hasFlag(16)) {
                return;
            }

            // Two tiles in pixels, for example 32 with 16-pixel tiles.
            int nearDistance = GameMIDlet.tileSize << 1;
            if (ByteUtil.chebyshevDistance(this.posX, this.posY, x, y) > nearDistance
                    && GameScreen.isWalkable(x, y,
                            this.team == 2 || this.isFlying())) {
                if (this.hasPath) {
                    // keep the current route while its end stays near the goal
                    if (this.path != null
                            && ByteUtil
                                    .chebyshevDistance(
                                            this.path[this.path.length - 1][0]
                                                    * GameMIDlet.tileSize,
                                            this.path[this.path.length - 1][1]
                                                    * GameMIDlet.tileSize, x,
                                            y) <= nearDistance) {
                        this.followPath(step);
                    } else {
                        this.hasPath = false;
                    }
                }

                if (!this.hasPath) {
                    // The goal is passed as a linear tile index: with 16-pixel tiles and mapWidth
                    // 50, goal (100, 40) gives 6 + 2 * 50 = 106. Team 2 and flying units ignore
                    // blocking.
                    this.path = this.gameScreen
                            .findPath(
                                    this.posX / GameMIDlet.tileSize,
                                    this.posY / GameMIDlet.tileSize,
                                    x
                                            / GameMIDlet.tileSize
                                            + y
                                            / GameMIDlet.tileSize
                                            * GameScreen.map.mapWidth,
                                    this.team == 2 || this.isFlying());
                    if (this.path != null && this.path.length > 0) {
                        this.hasPath = true;
                        // Setting the target to the current position makes followPath() treat it
                        // as reached and pick the first node at once.
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        this.followPath(step);
                    } else {
                        // With no path found, the unit jumps straight to the goal.
                        this.setPosition((short) x, (short) y);
                    }
                }
            } else {
                this.targetX = (short) x;
                this.targetY = (short) y;
                this.hasPath = false;
                // Near the goal the path is dropped, so a later far goal has to compute a new one.
                this.path = null;
            }

            // Only team 0 units on foot respect blocking tiles here.
            if (this.tryStep(this.targetX, this.targetY, step,
                    this.team != 0 || this.isFlying())) {
                if (this.canStep(this.facing, step,
                        this.team != 0 || this.isFlying())) {
                    this.posX += dirX[this.facing] * step;
                    this.posY += dirY[this.facing] * step;
                    byte animation = 6;
                    if (this.team == 2 || this.team == 3) {
                        animation = 2;
                    }

                    this.setAnimation(animation);
                }
            }
        }
    }

    /**
     * Facing is chosen in fixed order: left, right, up, down. An axis counts only when the target
     * is at least step pixels away on it and the tile one step that way is open. For example, pos
     * (100, 100), target (90, 100) and step 5 give 100 >= 95, so facing 3.
     */
    private boolean tryStep(int x, int y, int step, boolean ignoreBlocking) {
        if (this.hasFlag(16)) {
            return false;
        }

        if (this.posX >= x + step && this.canStep(3, step, ignoreBlocking)) {
            this.facing = 3;
        } else if (this.posX <= x - step && this.canStep(1, step, ignoreBlocking)) {
            this.facing = 1;
        } else if (this.posY >= y + step && this.canStep(0, step, ignoreBlocking)) {
            this.facing = 0;
        } else {
            if (this.posY > y - step || !this.canStep(2, step, ignoreBlocking)) {
                return false;
            }

            this.facing = 2;
        }

        return true;
    }

    /**
     * Action 4 also starts the 5-tick pause that update() counts down.
     */
    public final void setAction(int action) {
        this.action = action;
        switch (this.action) {
        case 4:
            this.pauseTimer = 5;
            return;
        default:
        }
    }

    /**
     * Teams 2 and 3 only ever face left or right. Other units face along the larger axis
     * difference, and ties go vertical.
     */
    public final void faceTarget(int x, int y) {
        if (this.team != 2 && this.team != 3) {
            if (Math.abs(this.posX - x) > Math.abs(this.posY - y)) {
                this.facing = this.posX > x ? (byte) 3 : (byte) 1;
            } else {
                this.facing = this.posY > y ? (byte) 0 : (byte) 2;
            }
        } else {
            this.facing = this.posX > x ? (byte) 3 : (byte) 1;
        }
    }

    /**
     * Plays the next command as an animation and removes it. On the first call after a text order
     * starts, the order's markers are added to this unit and its target. With no commands left,
     * the order is dropped.
     */
    private void executeOrder(EffectData order, Unit target) {
        if (this.commands.size() > 0) {
            if (this.pendingAction) {
                this.pendingAction = false;

                if (order.value > 0)
                    this.addMarker(order.value, order.subType, 0);

                if (order.target > 0 && target != null)
                    target.addMarker(order.target, order.subValue, 0);
            }

            this.setAnimation(((Integer) this.commands.elementAt(0)).intValue());
            this.commands.removeElementAt(0);
        } else {
            this.dropOrder();
        }

    }

    /**
     * Does nothing while an order is executing. A dead unit discards all orders. A text-less order
     * gives team 2 the single command 3 and other teams the parsed label.
     */
    private void startNextOrder() {
        if (this.orders.size() > 0) {
            EffectData order = (EffectData) this.orders.elementAt(0);
            if (!this.executing) {
                if (this.isDead()) {
                    this.orders.removeAllElements();
                } else {
                    if (order.hasText == 0) {
                        if (this.team == 2) {
                            this.commands.addElement(Integer.valueOf(3));
                        } else {
                            this.parseCommands(order.label);
                        }
                    } else {
                        this.pendingAction = true;
                        this.parseCommands(order.label);
                    }

                    this.executing = true;
                }
            }
        }

    }

    // comma-separated list of numbers
    public final void parseCommands(String text) {
        // 44 is the character code of ','. For example "3,7,2" appends 3, 7 and 2; "2.9" is
        // truncated to 2; a trailing comma adds nothing; an empty field makes parseDouble throw
        // NumberFormatException. Commands are appended, never cleared here.
        int index = text.indexOf(44);
        int start = 0;

        for (; index != -1; index = text.indexOf(44, start)) {
            int value = (int) Double.parseDouble(text.substring(start, index));
            this.commands.addElement(Integer.valueOf(value));
            start = index + 1;
        }

        if (start < text.length()) {
            int value = (int) Double.parseDouble(text.substring(start));
            this.commands.addElement(Integer.valueOf(value));
        }

    }

    /**
     * Also empties orders, commands and markers through clearOrders().
     */
    public void reset() {
        this.executing = false;
        this.path = null;
        this.facing = 2;
        this.clearOrders();
    }

    /**
     * Reads one order. A kind-0 order whose resId is not the player's id is discarded. Any other
     * order is queued and started if the unit is idle.
     */
    public void load(DataInputStream stream) throws IOException {
        EffectData order;
        if ((order = new EffectData(stream, this.team, this.playerId, getTier(this.props[0]))).kind == 0
                && order.resId != GameScreen.player.playerId) {
            return;
        }
        this.orders.addElement(order);
        this.startNextOrder();
    }

    /**
     * A positive props[6] gives an aura tracker of type props[6] + 2720, and flag 12 gives a trail
     * tracker 2521 kept 30 pixels to the right. Each tracker is only created on its first call and
     * follows the unit from later calls.
     */
    public final void updateTrackers(boolean flag) {
        if (this.props[6] > 0) {
            if (this.auraEffect == null) {
                this.auraEffect = new Tracker(this.props[6] + 2720);
            } else {
                this.auraEffect.type = (short) (this.props[6] + 2720);
                this.auraEffect.follow(this.posX, this.posY, this.getSpeed(), flag);
            }
        }
        if (this.hasFlag(12)) {
            if (this.trailEffect == null) {
                this.trailEffect = new Tracker(2521);
                return;
            }
            this.trailEffect.follow(this.posX + 30, this.posY, this.getSpeed(), flag);
        }
    }

    /**
     * Centres the name above the unit: with 6 trimmed characters and charWidth 6, x is shifted
     * left by 18 and the panel is 42 wide. y sits 3 character widths plus height3 above the unit.
     */
    public final void drawLabel() {
        if (this.isDead()) {
            return;
        }
        if (this.name2 != null && this.name2.length() > 0) {
            String trimmed;
            int length = (trimmed = this.name2.trim()).length();
            int x = this.posX - TileMap.cameraX - length / 2 * GameScreen.charWidth;
            int y = this.posY - TileMap.cameraY - 3 * GameScreen.charWidth - this.height3;
            byte lineHeight = GameScreen.lineHeight;
            CharacterScreen renderer = GameScreen.renderer;
            Painter.drawDarkPanel(x, y, (length + 1) * GameScreen.charWidth, lineHeight);
            Painter.drawStringColored(this.name2, x + GameScreen.charWidth / 2, y, 20, 0);
        }
    }

    /**
     * Ignored while an order executes, so outside moves cannot pull a unit off its order.
     */
    public final void setTarget(short x, short y) {
        if (!this.executing) {
            this.targetX = x;
            this.targetY = y;
        }
    }

    /**
     * Returns true once within step on both axes. Otherwise it moves a fraction of the gap: with
     * dx 30, dy 10 and step 5, steps is 8 and the move is 30/8 = 3 and 10/8 = 1. Facing follows
     * the larger axis, with ties vertical.
     */
    public final boolean stepTowards(int step, int x, int y) {
        int dx = Math.abs(x - this.posX);
        int dy = Math.abs(y - this.posY);
        if (dx < step && dy < step) {
            return true;
        }

        int steps = Math.max(1, (dx + dy) / step);
        if (this.hasFlag(16)) {
            return false;
        }
        if (dx > dy) {
            this.facing = this.posX < x ? (byte) 1 : (byte) 3;
        } else {
            this.facing = this.posY < y ? (byte) 2 : (byte) 0;
        }

        this.posX += (this.posX < x ? 1 : -1) * dx / steps;
        this.posY += (this.posY < y ? 1 : -1) * dy / steps;
        this.setAnimation(6);
        return false;
    }

    /**
     * Advances only once the current target is within step. Each node is aimed at its tile centre,
     * tile * tileSize + tileSize / 2, and is cleared when chosen. It returns true only when there
     * is no path or the last node has been reached.
     */
    public final boolean followPath(int step) {
        if (this.path == null) {
            return true;
        }
        if (ByteUtil.chebyshevDistance(this.posX, this.posY, this.targetX,
                this.targetY) < step) {
            // visited nodes are cleared to (0, 0)
            for (int i = 0; i < this.path.length; i++) {
                if (this.path[i][0] == 0 && this.path[i][1] == 0) {
                    if (i == this.path.length - 1)
                        return true;
                } else {
                    int nodeX = this.path[i][0] * GameMIDlet.tileSize
                            + GameMIDlet.tileSize / 2;
                    int nodeY = this.path[i][1] * GameMIDlet.tileSize
                            + GameMIDlet.tileSize / 2;
                    if (ByteUtil.chebyshevDistance(this.targetX, this.targetY,
                            nodeX, nodeY) < step) {
                        if (i == this.path.length - 1) {
                            this.path[i][0] = 0;
                            this.path[i][1] = 0;
                            return true;
                        }
                        this.path[i][0] = 0;
                        this.path[i][1] = 0;
                    } else {
                        this.path[i][0] = 0;
                        this.path[i][1] = 0;
                        if (this.team == 0) {
                            Hero.flipped = false;
                            // For team 0, when the next node differs from the current tile in both
                            // x and y while facing up or down, the unit aims straight at that next
                            // node, clears it too, and sets Hero.flipped.
                            if (i + 1 < this.path.length
                                    && this.posX / GameMIDlet.tileSize != this.path[i + 1][0]
                                    && this.posY / GameMIDlet.tileSize != this.path[i + 1][1]
                                    && this.facing % 2 == 0) {
                                Hero.flipped = true;
                                this.targetX = (short) (this.path[i + 1][0]
                                        * GameMIDlet.tileSize + GameMIDlet.tileSize
                                        / 2);
                                this.targetY = (short) (this.path[i + 1][1]
                                        * GameMIDlet.tileSize + GameMIDlet.tileSize
                                        / 2);
                                this.path[i + 1][0] = 0;
                                this.path[i + 1][1] = 0;
                                return false;
                            }
                        }
                        this.targetX = (short) nodeX;
                        this.targetY = (short) nodeY;
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Expects at least one queued order; Vector.removeElementAt(0) on an empty Vector throws
     * ArrayIndexOutOfBoundsException.
     */
    private void dropOrder() {
        this.orders.removeElementAt(0);
        this.commands.removeAllElements();

        this.finishAction();
    }

    /**
     * Only living units return to action 0, and only teams other than 0 go on to the next queued
     * order.
     */
    public void finishAction() {
        this.busy = false;
        this.pendingAction = false;
        this.hasPath = false;

        if (!this.isDead()) {
            this.setAction(0);
            if (this.team != 0) {
                this.executing = false;
                this.startNextOrder();
            }
        }
    }

    /**
     * Teams 2 and 3 and kinds in BASE_CMD's hundred look up an animation by kind; other units
     * index AnimationCache.animations by props[1].
     */
    public final SpriteAnimation getSprite() {
        if (this.team == 2
                || this.team == 3
                || this.kind / 100 == BASE_CMD / 100) {
            return GameScreen.getAnimation(this.kind);
        }

        return AnimationCache.animations[this.props[1]];
    }

    /**
     * Moving the target along with the position stops any further stepping toward an old target.
     */
    public final void setPosition(int x, int y) {
        this.posX = (short) x;
        this.posY = (short) y;
        this.targetX = (short) x;
        this.targetY = (short) y;
    }

    /**
     * For kinds in BASE_CMD's hundred, 9 and above become 3, 6 to 8 become 2, and 0 to 5 become
     * attributes[0] or, when that is not 0 or 1 or frames exist, 1 on a random 4 and 0 otherwise.
     * For other team 0/1 units, 9 and above gain tier * 6 before the facing offset: 9 with tier 2
     * facing right gives 9 + 12 + 1 = 22.
     */
    public final void setAnimation(int animation) {
        if (this.team != 2 && this.team != 3) {
            if (this.kind / 100 == BASE_CMD / 100) {
                if (animation >= 9) {
                    animation = 3;
                } else if (animation >= 6) {
                    animation = 2;
                } else if (animation >= 0) {
                    animation = (short) (this.attributes[0] != 1 && this.attributes[0] != 0
                            || AnimationCache.hasFrames(this.getSprite(),
                                    this.attributes) ? (
                            ByteUtil.randomInRange(0, 4) == 4 ? 1 : 0)
                            : this.attributes[0]);
                }
            } else {
                if (animation >= 9)
                    animation += getTier(this.props[0]) * 6;
                else if (this.props[5] > 0 && this.rank >= 3)
                    animation = 3;
                switch (this.facing) {
                case 0:
                    animation += 2;
                    break;
                case 1:
                case 3:
                    animation++;
                }

            }

            AnimationCache.setFrames(this.getSprite(), this.attributes,
                    (short) animation);
        } else {
            AnimationCache.setFrames(this.getSprite(), this.attributes,
                    (short) animation);
        }
    }

    /**
     * Undoes setAnimation's offsets for teams 0 and 1: 22 facing right gives 21, and 21 - 2 * 6 =
     * 9 with tier 2.
     */
    public final int getAdjustedStat() {
        int stat = this.attributes[0];
        if (this.team == 0 || this.team == 1) {
            switch (this.facing) {
            case 0:
                stat -= 2;
                break;
            case 1:
            case 3:
                stat--;
            }

            if (stat >= 9)
                stat -= getTier(this.props[0]) * 6;
        }

        return stat;
    }

    /**
     * Groups codes 0 to 8 into tiers 0, 1 and 2; any other code is tier 0.
     */
    public static int getTier(int tier) {
        switch (tier) {
        case 0:
        case 3:
        case 4:
            return 0;
        case 1:
        case 7:
        case 8:
            return 1;
        case 2:
        case 5:
        case 6:
            return 2;
        default:
            return 0;
        }
    }

    public static void cinitclone() {
        tileSize = GameMIDlet.tileSize;
        hitRadii = new byte[] { 40, 40, 60 };
        speeds = new byte[] { 1, 1, 1 };
        // Screen y grows downward, so index 0 moves up and 2 moves down.
        dirX = new byte[] { 0, 1, 0, -1 };
        dirY = new byte[] { -1, 0, 1, 0 };
    }

    /**
     * After this, dirX and dirY are null and any stepping throws NullPointerException until
     * cinitclone() runs again.
     */
    public static void clears() {
        tileSize = 0;
        hitRadii = null;
        speeds = null;
        dirX = null;
        dirY = null;
    }
}
