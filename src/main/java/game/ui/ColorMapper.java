/*
 * Runs the locally controlled player actor. Server streams fill in its identity, stats, skill
 * table and route table, and updateState runs once per tick as a state machine keyed on mode (0
 * idle, 1 manual step, 2 attack, 3 cast, 5 dead, 6 walk to an item or chat target), sending
 * movement, attack and skill packets through GameScreen.session. The target lives in static
 * fields: resetTarget clears them, considerTarget is called once per candidate to keep one pick,
 * and updateAim and drawAim then follow that pick with a smoothed marker. Routes from readRoute or
 * a screen tap go through setRouteTarget into path or targetX/targetY, and startNextAction and
 * dropAction handle portals and arrival. Drawing, the nameplate, the camera and the derived-stat
 * formulas all read these same fields.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The player's own avatar. Most behaviour is driven from outside by calls to updateState, draw,
 * drawNameplate, updateCamera and tickCooldowns, plus the stream readers load, readSpawn, load2,
 * load3, readStats and readRoute.
 */
public final class ColorMapper extends Actor implements ProfessionData {
    /**
     * Shown as a nameplate line. canAttack also compares it with the other player's title when
     * Settings option 0 is 3, and a shared non-empty title then blocks the attack.
     */
    private String title;
    /**
     * Drawn under the title unless it is empty or equals "Không". load replaces it with the value
     * read from the stream.
     */
    private String guild = "";
    public byte rank;
    /**
     * Ticks left before the next attack swing in mode 2. setState zeroes it when attack mode is
     * entered from another mode, and updateState refills it from Actor.attackDelays after each
     * finished swing.
     */
    private byte waitTicks2;
    /**
     * Gates the whole mode 2 branch of updateState. setState(2) sets it when the mode actually
     * changes, and stop clears it, so a stopped attack stays idle even if mode is still 2.
     */
    private boolean attacking;
    /**
     * Read by readSpawn and load2. castSkill caps a skill's cost at maxHp * level / 25.
     */
    public int level;
    public int maxHp;
    private byte castProgress;           // 吟唱进度
    private byte castTime;               // 施法时间
    /**
     * Cast stage: 0 means the skill packet is not yet sent, 1 means it is sent and the effects are
     * still due, 2 means the effects have been applied. castSkill resets it to 0.
     */
    private byte castPhase;

    /**
     * Reset to 0 by load and not otherwise touched here.
     */
    public int extraValue = 0;
    /**
     * Server route table from readRoute. Each row is {map code, cell index}. A row that
     * startNextAction has used gets both values set to -1, so findRouteStep no longer matches it.
     */
    private int[][] route = null;
    /**
     * Chooses what dropAction does on arrival: 0 and 3 look for monsters, 1 for items, 2 for chat
     * targets, and 3 also sends key 512 to the screen instead of interacting.
     */
    private byte routeType;
    public static byte sharedKind;
    /**
     * SkillUpdate objects keyed by the decimal string of the skill id, as in "12". load3 fills it,
     * load empties it, and tickCooldowns counts their cooldowns down.
     */
    public Hashtable skills = new Hashtable();
    /**
     * Key into skills for the skill being cast. load sets it to -1, and castSkill writes it before
     * its checks, so a rejected cast still replaces it.
     */
    private short currentSkillId;
    /**
     * Used as a set of "type,id" keys with empty values. It marks targets already engaged, which
     * doubles their search range in considerTarget. Entries are dropped when a target fails
     * tryCast, dies or is used, and the set is cleared on death, load and teleport.
     */
    public Hashtable pendingActions = new Hashtable();
    public byte lastTileX, lastTileY; // 上次所在坐标

    /**
     * Four rows of four ints filled in row order by readStats; statRow keeps the first column of
     * each row.
     */
    private int[][] statMatrix = new int[4][4];

    /**
     * The read order must match the server packet. With hasGold it reads gold, an int it discards,
     * statValues[0] and a short it discards; then it always reads 16 ints into statMatrix. A short
     * stream throws IOException partway through and leaves earlier rows filled.
     */
    public final void readStats(DataInputStream dataInputStream, boolean hasGold) throws IOException {
        // Cleared first, so the busy flag drops even when a read below throws.
        GameScreen.busyFlag = false;
        if (hasGold) {
            GameScreen.instance.goldKnown = true;
            GameScreen.instance.gold = dataInputStream.readInt();
            dataInputStream.readInt();
            GameScreen.instance.statValues[0] = dataInputStream.readInt();
            dataInputStream.readShort();
        }

        for (byte b = 0; b < this.statMatrix.length; b ++){
            for (byte b2 = 0; b2 < this.statMatrix[b].length; b2 ++)
                this.statMatrix[b][b2] = dataInputStream.readInt();
            // Caches column 0 of the row just read into statRow.
            this.statRow[b] = this.statMatrix[b][0];
        }
    }

    private int[] statRow = new int[4];
    /**
     * Ticks left on a detour heading in stepMove. When it reaches zero, heading goes back to the
     * key direction in facing.
     */
    private byte stepTimer;
    /**
     * Direction index 0-3 into Actor.dirX and Actor.dirY. enterState sets it from a key, and
     * stepMove may turn it while walking around an obstacle.
     */
    private byte heading;
    /**
     * Sets which way stepMove rotates when blocked. It flips after a detour that needed two failed
     * tries.
     */
    private boolean clockwise;
    /**
     * Static and shared. setRouteTarget clears it when a ground path starts, and draw uses it to
     * decide the sprite's mirrored flag.
     */
    static boolean autoMove;
    /**
     * Kind of the current target: 0 none, 1 player (keyed by actor id in GameScreen.actors), 2
     * index into Monster.monsters, 4 index into GameScreen.items, 5 chat target id. Static, so
     * every call site shares a single target.
     */
    static byte targetType;
    static int targetId;

    /**
     * "type,id" keys that considerTarget skips. markVisited adds to it while visitTimer runs, and
     * it is cleared when the timer expires or when handleKey(2) is pressed with no target.
     */
    private Hashtable visitedTargets = new Hashtable();
    /**
     * Counts down once per tickCooldowns call. While it is above zero, considerTarget may switch
     * to a nearer candidate and markVisited records targets.
     */
    private static byte visitTimer;
    private static byte visitTimerMax;

    static {
        // Runs before the static fields are used; cinitclone then sets skillCosts, which
        // considerTarget indexes.
        Static.regClass(25);
        cinitclone();
    }

    /**
     * Takes its screen from GameScreen.instance. The 40x45 size sets how high the nameplate starts
     * and the view box drawAim tests.
     */
    ColorMapper() {
        super((byte) 0);
        this.screen = GameScreen.instance;
        this.width = 40;
        this.height = 45;
    }

    // 检查是否到达地图上的传送点
    public final void startNextAction() {
        // Stays 1 while no object is in reach, which re-arms Cursor.active at the end.
        byte noneReached = 1;
        for (byte i = 0; i < GameScreen.map.objectCount; i++) {
            short centerX = GameScreen.map.centerX(GameScreen.map.objectCells[i]);
            short centerY = GameScreen.map.centerY(GameScreen.map.objectCells[i]);
            boolean reached;
            // During auto-routing, being near a portal is not enough: the route's final point must
            // also be within one cell of the player. With soundVolume 16 and a last path cell
            // (5,7), that point is (5*16+8, 7*16+8) = (88,120). Walking past a portal on the way
            // elsewhere therefore does not trigger it.
            if ((reached = isWithin(centerX, centerY, GameMIDlet.soundVolume)) && this.autoRouting) {
                reached = isWithin(this.path != null ? (this.path[this.path.length - 1][0] * GameMIDlet.soundVolume) + (GameMIDlet.soundVolume / 2) : this.targetX,
                        this.path != null ? (this.path[this.path.length - 1][1] * GameMIDlet.soundVolume) + (GameMIDlet.soundVolume / 2) : this.targetY,
                        GameMIDlet.soundVolume);
            }
            if (reached) {
                noneReached = 0;
                // A nonzero flag on the object blocks passage. The method shows the message and
                // returns without checking other objects.
                if (GameScreen.map.objectFlags[i] != 0) {
                    this.screen.showMessage("Bạn không đủ điều kiện thông qua", true);
                    return;
                }
                if (this.route != null) {
                    for (int j = 0; j < this.route.length; j++) {
                        // Marks as used the route row for this map whose cell center lies within
                        // 60 pixels of the portal. Auto-routing stops here only when the table has
                        // a single row.
                        if (GameScreen.currentCode == this.route[j][0] && MiscUtils.distance(centerX, centerY, GameScreen.map.centerX(this.route[j][1]), GameScreen.map.centerY(this.route[j][1])) < 60) {
                            this.route[j][0] = -1;
                            this.route[j][1] = -1;
                            if (this.route.length == 1) {
                                this.autoRouting = false;
                                stop();
                            }
                            break;
                        }
                    }
                }
                // Cursor.active is the gate for sending: restartRoute clears it, and it is set
                // again at the end once the player stands on no object, so each portal is
                // requested once per visit.
                if (Cursor.active) {
                    Cursor.setActive(true);
                    GameScreen.session.sendPortal(i);
                    // With a route table, auto-routing stays on so the next map can continue it.
                    if (this.route == null) {
                        this.autoRouting = false;
                    }
                    return;
                }
            }
        }
        if (noneReached != 0) {
            Cursor.active = true;
        }
    }

    /**
     * Ends any auto-route and clears path and target. If the player now stands on the route cell
     * for this map, it looks for a target of the kind set by routeType, acts on it, and drops the
     * route table. findRouteStep gives -1 when no row matches, so the arrival branch needs a
     * tileIndex match.
     */
    public final void dropAction() {
        int i;
        this.autoRouting = false;
        this.path = null;
        resetTarget();
        this.screen.updateGame();
        stop();
        if (GameScreen.map.tileIndex(this.pixelX, this.pixelY) == findRouteStep()) {
            //移动到目标地点时也要处理
            switch (this.routeType) {
                case 0:
                case 3:
                    if (targetType != 2) {
                        resetTarget();
                        if (Monster.monsters != null) {
                            for (i = 0; i < Monster.monsters.length; i++) {
                                Monster monster = GameScreen.getMonster(i);
                                if (monster != null && monster.isShown()) {
                                    // The monster's side is passed as the target type, so
                                    // considerTarget's type rules and skillCosts entry apply to
                                    // it.
                                    considerTarget(monster.side, monster.actorId, monster.pixelX, monster.pixelY);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (targetType != 4) {
                        Item item;
                        resetTarget();
                        if (GameScreen.items != null) {
                            for (i = 0; i < GameScreen.items.length; i++) {
                                // getNpc returns Item entries, and their array index becomes the
                                // type 4 target id.
                                item = GameScreen.getNpc(i);
                                if (item != null && item.isInteractable()) {
                                    considerTarget((byte) 4, i, item.pixelX, item.pixelY);
                                }
                            }
                        }
                    }
                    break;

                case 2:
                    if (targetType != 5) {
                        resetTarget();
                        Enumeration elements = GameScreen.chatTargets.elements();
                        while (elements.hasMoreElements()) {
                            ChatTarget chatTarget = (ChatTarget) elements.nextElement();
                            if (chatTarget.isAvailable()) {
                                // Chat targets are keyed by itemId and placed by their top-left
                                // corner.
                                considerTarget((byte) 5, chatTarget.itemId, chatTarget.getLeft(), chatTarget.getTop());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Route type 3 ends with a key event to the screen. The other types attack or open the
            // target chosen just above through tryInteract.
            if (this.routeType == 3) {
                this.screen.handleKey(512);
            } else {
                tryInteract();
            }
            this.route = null;
        }
    }

    /**
     * Tracks GameScreen.player rather than this object. For example, with soundVolume 16, pixel
     * (37,50) gives cell (2,3), and the method returns true only when that differs from the cell
     * stored on the last call.
     */
    public final boolean updateGridCell() {
        boolean changed = false;
        if (this.lastTileX != GameScreen.player.pixelX / GameMIDlet.soundVolume) {
            changed = true;
        }
        if (this.lastTileY != GameScreen.player.pixelY / GameMIDlet.soundVolume) {
            changed = true;
        }
        this.lastTileX = (byte) (GameScreen.player.pixelX / GameMIDlet.soundVolume);
        this.lastTileY = (byte) (GameScreen.player.pixelY / GameMIDlet.soundVolume);
        return changed;
    }

    /**
     * Auto-battle step for a monster target. When no monster lock is set, or the monster's kind
     * maps to the locked id, it tries skill slots; a normal attack is the fallback.
     */
    final void tryAutoAttack() {
        if (!isDead() && this.mode != 3) {
            if (targetType == 2 && Monster.monsters != null &&
                    targetId < Monster.monsters.length
                    && Monster.monsters[targetId] != null
                    && (this.screen.lockedMonsterId == 0
                    || Monster.monsterIds[Monster.monsters[targetId].kind]
                    == this.screen.lockedMonsterId)) {
                this.autoRouting = false;
                for (int i = 0; i < 8; i++) {
                    // Settings option 13 picks the slot bank: 0 uses slots 0-7, anything else uses
                    // 8-15.
                    byte b = (byte) (Settings.option(13) == 0 ? i : i + 8);
                    // Slot type 4 holds a skill. Its cooldown is zeroed after use so the next
                    // auto-battle pass is not held back.
                    if (this.screen.slotTypes[b] == 4) {
                        this.screen.useSlot(b);
                        GameScreen.actionCooldown = 0;
                    }
                    // Stops at the first slot that actually starts a cast, because castSkill
                    // refuses while mode is 3.
                    if (isCasting()) {
                        break;
                    }
                }
                // Starts a normal attack only if no skill fired and attack mode is not already
                // running.
                if (!isCasting() && this.mode != 2) {
                    tryInteract();
                }
                return;
            }
        }
    }

    /**
     * Called once per tick and dispatches on mode. Each branch either moves toward the target with
     * setRouteTarget2 and returns, or acts and then checks whether the current animation sequence
     * has finished.
     */
    public final void updateState() {
        if (this.autoRouting) {
            // Auto-routing clears blocked2, which makes stepMove refuse manual steps until
            // enterState sets it again.
            this.blocked2 = false;
        }

        switch (this.mode) {
            case 0:
                setMoveFrame(0);
                return;
            case 1: {
                stepMove();
                return;
            }
            case 2: {
                ColorMapper antiCheat = this;
                if (antiCheat.attacking) {
                    // Flag 17 cancels attacks; handleKey checks the same flag before interacting.
                    if (antiCheat.hasFlag(17)){
                        antiCheat.stop();
                        return;
                    }

                    // Waits out the delay between swings, holding animation frame 0.
                    if (antiCheat.waitTicks2 > 0) {
                        antiCheat.waitTicks2 = (byte) (antiCheat.waitTicks2 - 1);
                        antiCheat.setMoveFrame(0);
                        return;
                    }
                    Player2 player2;
                    Monster monster;
                    switch (targetType) {
                        case 1:{
                            if ((player2 = (Player2) GameScreen.actors.get(new StringBuffer().append(targetId).toString())) != null) {
                                // Attack reach depends on the job: attrs[0] through Actor.jobIndex
                                // indexes Actor.attackRanges.
                                if (!antiCheat.isWithin(player2.pixelX, player2.pixelY, Actor.attackRanges[Actor.jobIndex(antiCheat.attrs[0])])) {
                                    // The chase is dropped only when both the player's spot and
                                    // the target's spot are impassable for the current flying
                                    // state. If either one is passable, the player walks toward
                                    // the target.
                                    if (!GameScreen.isPassable(antiCheat.pixelX, antiCheat.pixelY, antiCheat.isFlying())) {
                                        if (!GameScreen.isPassable(player2.pixelX, player2.pixelY, antiCheat.isFlying())) {
                                            antiCheat.stop();
                                            return;
                                        }
                                    }
                                    antiCheat.setRouteTarget2(player2.pixelX, player2.pixelY, antiCheat.getMoveSpeed());
                                    return;
                                }
                                if (antiCheat.isHitFrame()) {
                                    // Damage is sent on the animation's hit frame, together with
                                    // the hit effect 2201 on the target.
                                    GameScreen.session.sendAttack(1, player2.actorId, antiCheat.currentTile());
                                    player2.addDelayedMove(2201);
                                }
                            }
                            break;
                        }
                        case 2:
                            if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
                                monster = Monster.monsters[targetId];
                                if (!antiCheat.isWithin(monster.pixelX, monster.pixelY, Actor.attackRanges[Actor.jobIndex(antiCheat.attrs[0])])) {
                                    // Unlike the player case, monsters are chased with no
                                    // passability check.
                                    antiCheat.setRouteTarget2(monster.pixelX, monster.pixelY, antiCheat.getMoveSpeed());
                                    return;
                                }
                                if (antiCheat.isHitFrame()) {
                                    monster.attackTarget(antiCheat);
                                    monster.addDelayedMove(2201);
                                    byte[] bArr = antiCheat.attrs;
                                    // When randomRange returns 2 or 3, the monster also gets a
                                    // random idle.
                                    switch (MiscUtils.randomRange(0, 9)) {
                                        case 2:
                                        case 3:
                                            monster.randomizeIdle();
                                            break;
                                        default:
                                            break;
                                    }
                                    GameScreen.session.sendAttack(2, targetId, antiCheat.currentTile());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // After the swing animation ends, queued frames play first. If none are left
                    // and currentTile() is below 9, sequence 9 plays when the target is still
                    // valid, otherwise the attack stops. Otherwise, with a valid target and a 1
                    // from randomRange(0,3), sequence 12 plays; failing that, a random delay is
                    // drawn.
                    if (AnimCache.drawSeqCheck(antiCheat.getFrame(), antiCheat.frameSteps)) {
                        if (antiCheat.targetQueue.size() > 0) {
                            antiCheat.setMoveFrame(((Integer) antiCheat.targetQueue.elementAt(0)).intValue());
                            antiCheat.targetQueue.removeElementAt(0);
                            return;
                        } else if (antiCheat.currentTile() < 9) {
                            if (antiCheat.tryCast()) {
                                antiCheat.setMoveFrame(9);
                                return;
                            }
                            antiCheat.stop();
                            return;
                        } else if (antiCheat.tryCast() && MiscUtils.randomRange(0, 3) == 1) {
                            antiCheat.setMoveFrame(12);
                            return;
                        } else {
                            // The job's entry in Actor.attackDelays is the limit passed to
                            // GameScreen.randomShort for the pause before the next swing.
                            antiCheat.waitTicks2 = (byte) GameScreen.randomShort(Actor.attackDelays[Actor.jobIndex(antiCheat.attrs[0])]);
                        }
                    }
                    return;
                }
                return;
            }
            case 3: {
                ColorMapper antiCheat = this;
                // Flag 18 cancels casting; castSkill checks it too.
                if (antiCheat.hasFlag(18)) {
                    antiCheat.stop();
                    return;
                }
                // Waits one tick per step. With castTime 5, five ticks go by before the skill
                // resolves.
                if (antiCheat.castProgress < antiCheat.castTime) {
                    antiCheat.castProgress = (byte) (antiCheat.castProgress + 1);
                    return;
                }
                SkillUpdate skill;
                Player2 player2;
                if ((skill = (SkillUpdate) antiCheat.skills.get(new StringBuffer().append(antiCheat.currentSkillId).toString())) == null) {
                    antiCheat.stop();
                    return;
                }
                Monster monster;
                // Target kinds 0, 3, 4 and 5 do not use the current target, so they only get the
                // self effect, once.
                if (skill.targetKind == (byte) 0 || skill.targetKind == (byte) 3 || skill.targetKind == (byte) 4 || skill.targetKind == (byte) 5) {
                    if (antiCheat.castPhase == 1) {
                        antiCheat.castPhase = 2;
                        if (skill.selfEffect > 0) {
                            antiCheat.addMove(skill.selfEffect, skill.selfEffectDir, 0);
                        }
                    }
                } else {
                    switch (targetType) {
                        case 0:
                            antiCheat.stop();
                            break;
                        case 1:{
                            if ((player2 = (Player2) GameScreen.actors.get(new StringBuffer().append(targetId).toString())) != null) {
                                if (player2.isDead()) {
                                    antiCheat.pendingActions.remove(new StringBuffer().append(targetType).append(",").append(targetId).toString());
                                }
                                // Skill reach is skill.power, measured the same way as attack
                                // range.
                                if (!antiCheat.isWithin(player2.pixelX, player2.pixelY, skill.power)) {
                                    if (!GameScreen.isPassable(antiCheat.pixelX, antiCheat.pixelY, antiCheat.isFlying())) {
                                        if (!GameScreen.isPassable(player2.pixelX, player2.pixelY, antiCheat.isFlying())) {
                                            antiCheat.stop();
                                            return;
                                        }
                                    }
                                    antiCheat.setRouteTarget2(player2.pixelX, player2.pixelY, antiCheat.getMoveSpeed());
                                    return;
                                }
                                if (antiCheat.isHitFrame()) {
                                    player2.addDelayedMove(2201);
                                }
                                // Effects are applied once, on phase 1. On the tick the cast time
                                // runs out, castPhase is still 0, so the packet below goes out
                                // first and the effects wait for a later tick.
                                if (antiCheat.castPhase == 1) {
                                    antiCheat.castPhase = 2;
                                    if (skill.selfEffect > 0) {
                                        antiCheat.addMove(skill.selfEffect, skill.selfEffectDir, 0);
                                    }
                                    if (skill.targetEffect > 0) {
                                        player2.addMove(skill.targetEffect, skill.targetEffectDir, 0);
                                    }
                                }

                                antiCheat.faceToward((int) player2.pixelX, (int) player2.pixelY);
                            }
                            break;
                        }
                        case 2:
                            if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
                                monster = Monster.monsters[targetId];
                                if (!antiCheat.isWithin(monster.pixelX, monster.pixelY, skill.power)) {
                                    antiCheat.setRouteTarget2(monster.pixelX, monster.pixelY, antiCheat.getMoveSpeed());
                                    return;
                                }
                                if (antiCheat.isHitFrame()) {
                                    monster.addDelayedMove(2201);
                                    monster.attackTarget(antiCheat);
                                    switch (MiscUtils.randomRange(0, 9)) {
                                        case 2:
                                        case 3:
                                            monster.randomizeIdle();
                                            break;
                                        default:
                                            // In the default branch, the monster hit may also set
                                            // the screen's move mode to 2 or start a four-tick
                                            // camera shake through auraLevel, which updateCamera
                                            // consumes.
                                            if (MiscUtils.randomRange(0, 19) == 1) {
                                                antiCheat.screen.moveMode = 2;
                                            }
                                            if (MiscUtils.randomRange(0, 9) == 1) {
                                                antiCheat.screen.auraLevel = 4;
                                            }
                                            break;
                                    }
                                }
                                if (antiCheat.castPhase == 1) {
                                    antiCheat.castPhase = 2;
                                    if (skill.selfEffect > 0) {
                                        antiCheat.addMove(skill.selfEffect, skill.selfEffectDir, 0);
                                    }
                                    if (skill.targetEffect > 0) {
                                        monster.addMove(skill.targetEffect, skill.targetEffectDir, 0);
                                    }
                                }

                                antiCheat.faceToward((int) monster.pixelX, (int) monster.pixelY);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Sends the skill packet once. advanceQueue then either plays the next queued
                // frame or ends the cast. When the target is still valid it switches to attack
                // mode, so phase 1 effects run only while queued frames keep mode 3 alive.
                if (antiCheat.castPhase == 0) {
                    antiCheat.castPhase = 1;
                    antiCheat.sendSkillUse(skill);
                    antiCheat.advanceQueue();
                }
                // Each finished sequence moves on to the next queued frame in the same way.
                if (AnimCache.drawSeqCheck(antiCheat.getFrame(), antiCheat.frameSteps)) {
                    antiCheat.advanceQueue();
                }
                return;
            }
            case 5:
                return;
            // Walk-and-use mode set by tryInteract for items and chat targets. The player closes
            // to within Actor.tileSize by box distance, then uses the target and stops.
            case 6: {
                ColorMapper antiCheat = this;
                Item item;
                ChatTarget chatTarget;
                switch (targetType) {
                    case 4:
                        // Reads items[targetId] with no bounds check, so targetType 4 must only be
                        // set for a valid index; a missing item ends the action.
                        item = GameScreen.items[targetId];
                        if (item == null) {
                            break;
                        }
                        // boxDistance is compared with Actor.tileSize, so a target counts as
                        // reached when it is within a tile on the box measure.
                        if (MiscUtils.boxDistance(antiCheat.pixelX, antiCheat.pixelY, item.pixelX, item.pixelY) > Actor.tileSize) {
                            antiCheat.setRouteTarget2(item.pixelX, item.pixelY, antiCheat.getMoveSpeed());
                            return;
                        }

                        antiCheat.faceToward((int) item.pixelX, (int) item.pixelY);
                        GameScreen.session.sendUnitAction(item);
                        antiCheat.stop();
                        antiCheat.pendingActions.remove(new StringBuffer().append(targetType).append(",").append(targetId).toString());
                        return;
                    case 5:
                        // A chat target that is missing or unavailable returns without stop, so
                        // mode 6 stays set until something else changes it.
                        chatTarget = GameScreen.getChatTarget(targetId, false);
                        if (chatTarget != null && chatTarget.isAvailable()) {
                            if (MiscUtils.boxDistance(antiCheat.pixelX, antiCheat.pixelY, chatTarget.getLeft(), chatTarget.getTop()) > Actor.tileSize) {
                                antiCheat.setRouteTarget2(chatTarget.getLeft(), chatTarget.getTop(), antiCheat.getMoveSpeed());
                                return;
                            }
                            antiCheat.faceToward(chatTarget.getLeft(), chatTarget.getTop());
                            // After picking up, the break leads to the stop at the end of the
                            // method.
                            antiCheat.screen.pickUp(chatTarget);
                            break;
                        }
                        return;
                    default:
                        break;
                }
                antiCheat.stop();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Checks that the current target can still be fought: a player through canAttack with messages
     * shown, a monster by index and lives above 0. Any other target type fails. On failure it
     * stops and forgets the pending key, so callers can chain on the result.
     */
    private boolean tryCast() {
        boolean canCast;
        canCast = false;
        switch (targetType) {
            case 1:
                canCast = canAttack((Player2) GameScreen.actors.get(new StringBuffer().append(targetId).toString()), true);
                break;
            case 2:
                if (Monster.monsters == null || targetId >= Monster.monsters.length || Monster.monsters[targetId] == null || Monster.monsters[targetId].lives <= 0) {
                    canCast = false;
                } else {
                    canCast = true;
                }
                break;
            default:
                canCast = false;
                break;
        }
        if (!canCast) {
            stop();
            pendingActions.remove(new StringBuffer().append(targetType).append(",").append(targetId).toString());
        }
        return canCast;
    }

    /**
     * When the local player has flag 1, teammates (names ending with a team name) blink between
     * two colors. frameCount / 3 changes every three frames, so frames 0-2 use one color and 3-5
     * the other. Other players are colored by whether they can be attacked.
     */
    public static int nameColor(Player2 player) {
        if (GameScreen.player.hasFlag(1)) {
            int i2 = GameScreen.frameCount / 3;
            for (int i3 = 0; i3 < GameScreen.instance.teamSize; i3++) {
                if (player.name.endsWith(GameScreen.instance.teamNames[i3])) {
                    if ((i2 % 2) == 0) {
                        return 65280;
                    }
                    return 16777215;
                }
            }
        }
        if (GameScreen.player.canAttack(player, false))
            return 0x00FF0000;
        return 0;
    }

    /**
     * The rules run in order: no target, dead target or busy map refuses; a state below 16 on
     * either side refuses with a message; self flag 6 allows only targets with flag 5; self flag 5
     * allows all; target flag 6 or a shared title under option 0 == 3 refuses; self flag 1 refuses
     * teammates. A yes is then checked against safe zones.
     */
    public final boolean canAttack(Player2 player, boolean showMessage) {
        boolean result2 = showMessage;
        Player2 target = player;
        ColorMapper self = this;
        boolean result;
        if (!(target == null || target.isDead() || GameScreen.map.busy)) {
            if (self.state < 16) {
                if (result2) {
                    GameScreen.instance.showMessage("Bạn bắt buộc đạt16cấp mới có thể tấn công mục tiêu!", false);
                }
                result = false;
            } else if (target.state < 16) {
                if (result2) {
                    GameScreen.instance.showMessage("Đừng bắt nạt người mới!", false);
                }
                result = false;
            } else {
                if (self.hasFlag(6)) {
                    result = target.hasFlag(5);
                } else {
                    if (self.hasFlag(5)) {
                        result = true;
                    } else {
                        if (target.hasFlag(6) || (Settings.option(0) == 3 && self.title != null && !self.title.equals("") && self.title.equals(target.title))) {
                            result = false;
                        } else if (self.hasFlag(1)) {
                            byte b = 0;
                            while (true) {
                                if (b >= GameScreen.instance.teamSize) {
                                    result = true;
                                    break;
                                } else if (target.name.endsWith(GameScreen.instance.teamNames[b])) {
                                    result = false;
                                    break;
                                } else {
                                    b++;
                                }
                            }
                        } else {
                            result = true;
                        }
                    }
                }
            }
        } else {
            result = false;
        }
        if (result) {
            // Each zone row is {cell index, radius}, and the radius is scaled by soundVolume/16. A
            // radius of 48 with soundVolume 16 stays 48 pixels. If either player is inside a zone,
            // the attack is refused.
            if (screen.safeZones != null) {
                for (int i = 0; i < screen.safeZones.length; i++) {
                    short zoneX = GameScreen.map.centerX(screen.safeZones[i][0]);
                    short zoneY = GameScreen.map.centerY(screen.safeZones[i][0]);
                    int range = (screen.safeZones[i][1] * GameMIDlet.soundVolume) / 16;
                    if (MiscUtils.distance(pixelX, pixelY, zoneX, zoneY) < range
                            || MiscUtils.distance(player.pixelX, player.pixelY, zoneX, zoneY) < range) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Skill id 0 or below sends nothing. Otherwise every slot holding this skill starts its full
     * cooldown, and packet 3525 carries the skill id, the target type byte and the target id in
     * that order.
     */
    private void sendSkillUse(SkillUpdate skill) {
        if (skill != null) {
            if (skill.id > 0) {
                for (int i = 0; i < screen.slotCooldowns.length; i++) {
                    if (screen.slotTypes[i] == (byte) 4 && screen.slotSkillIds[i] == skill.id) {
                        screen.slotCooldowns[i] = skill.cooldownTotal;
                    }
                }
                new StringBuffer("发送技能: ").append(skill.id).append(", ").append(targetId).toString();
                GameScreen.flushLog();
                ByteArrayOutputStream byteArrayOutputStream = GameScreen.session.beginPacket(3525);
                GameConnection.writeInt(byteArrayOutputStream, skill.id);
                GameConnection.writeByte(byteArrayOutputStream, targetType);
                GameConnection.writeInt(byteArrayOutputStream, targetId);
                GameScreen.session.sendPacket(byteArrayOutputStream);
            }
        }
    }

    /**
     * Plays the next queued frame if there is one. Otherwise it stops, and if the target is still
     * valid it drops into attack mode so the fight goes on after a skill.
     */
    private void advanceQueue() {
        if (this.targetQueue.size() > 0) {
            setMoveFrame(((Integer) this.targetQueue.elementAt(0)).intValue());
            this.targetQueue.removeElementAt(0);
            return;
        }
        stop();
        if (tryCast()) {
            setState((byte) 2);
        }
    }

    /**
     * One tick of key-driven walking. It always shows frame 6 and moves only while blocked2 is
     * set. When the heading is blocked it tries other directions; from heading 1 going clockwise
     * the tries are 1, 2, 0, 3, so all four are checked. If all are blocked, heading is unchanged
     * and the final canStep fails.
     */
    private boolean stepMove() {
        setMoveFrame(6);
        if (!this.blocked2) {
            return false;
        }
        int direction = this.heading;
        int tries = 0;
        while (tries < 4) {
            if (!canStep(direction, getMoveSpeed(), isFlying())) {
                // 被挡住时换个方向再试
                direction = this.clockwise ? (direction + 1 + tries) % 4 : (direction + 3 - tries) % 4;
                tries++;
                continue;
            }
            // A detour lasts three ticks through stepTimer before heading goes back to facing.
            if (tries > 0) {
                this.stepTimer = (byte) 3;
            }
            // Having to reach the third candidate flips the rotation for the next blockage.
            if (tries == 2) {
                this.clockwise = !this.clockwise;
            }
            this.heading = (byte) direction;
            break;
        }
        // Counts down only while a detour is active; reaching 0 snaps heading back to the pressed
        // direction.
        if (this.stepTimer > 0 && --this.stepTimer == 0) {
            this.heading = this.facing;
        }
        if (!canStep(this.heading, getMoveSpeed(), isFlying())) {
            return false;
        }
        // Moves getMoveSpeed pixels along the unit vector for heading.
        this.pixelX += Actor.dirX[this.heading] * getMoveSpeed();
        this.pixelY += Actor.dirY[this.heading] * getMoveSpeed();
        return true;
    }

    /**
     * Draws the cast progress box only while a cast is counting. stop sets castProgress to
     * castTime, which hides it.
     */
    public final void resetMoveOnCancelTick() {
        if (this.castTime > 0 && this.castProgress < this.castTime) {
            GameScreen.menuScreen.drawTitleBox(this.castProgress, this.castTime);
        }
    }

    /**
     * With the player alive, not casting and holding a live monster target, it records the monster
     * on the screen, sends a raw request and selects slot 7. It then puts slot 7 and slot 15 (the
     * same position in both eight-slot banks) on the same random cooldown.
     */
    public final void drawCastBar() {
        if (!isDead() && !isCasting() && targetType == 2) {
            if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null && Monster.monsters[targetId].checkAlive(true)) {
                this.screen.targetMonster = targetId;
                GameScreen.session.sendRaw(targetId, 0);
                this.screen.selectSlot(false, 7, (byte) 3);
                GameScreen.busyFlag = false;
                short cooldown = GameScreen.randomShort(20);
                this.screen.slotCooldowns[7] = cooldown;
                this.screen.slotCooldownMax[7] = cooldown;
                this.screen.slotCooldowns[15] = cooldown;
                this.screen.slotCooldownMax[15] = cooldown;
            }
        }
    }

    /**
     * Runs whenever attack, cast or manual movement begins. In auto mode 3, once pendingCount is
     * below pendingLimit, it drops the screen's monster target and zeroes the limit.
     */
    private void resetMoveOnCancel() {
        if (this.screen.autoMode == 3) {
            if (GameScreen.pendingCount < GameScreen.pendingLimit) {
                this.screen.targetMonster = 0;
                GameScreen.pendingLimit = 0;
            }
        }
    }

    /**
     * Returns false while casting, for an unknown id, while the skill is on cooldown, or when its
     * cost is above maxHp * level / 25. For example, maxHp 500 and level 10 allow a cost of up to
     * 200. A targeted skill also needs a valid target, and an untargeted skill cancels
     * auto-routing.
     */
    public final boolean castSkill(short s) {
        if (isCasting()) {
            return false;
        }
        SkillUpdate skill = (SkillUpdate) this.skills.get(new StringBuffer().append(s).toString());
        if (skill == null) {
            return false;
        }
        // Set before any check, so both values change even when the cast is then refused.
        this.castPhase = (byte) 0;
        this.currentSkillId = s;
        if (this.currentSkillId == -1) {
            GameScreen.flushLog();
            return false;
        } else if (skill.cooldown > 0) {
            GameScreen.flushLog();
            return false;
        } else if (skill.cost > ((this.maxHp * this.level) / 25)) {
            return false;
        } else {
            ColorMapper antiCheat = this;
            boolean ready;
            if (antiCheat.hasFlag(18)) {
                antiCheat.stop();
                ready = false;
            } else {
                SkillUpdate current;
                if ((current = (SkillUpdate) antiCheat.skills.get(new StringBuffer().append(antiCheat.currentSkillId).toString())) == null) {
                    ready = false;
                } else if (current.targetKind != (byte) 0 && current.targetKind != (byte) 3 && current.targetKind != (byte) 4 && current.targetKind != (byte) 5) {
                    ready = antiCheat.tryCast();
                } else {
                    if (antiCheat.autoRouting) {
                        antiCheat.autoRouting = false;
                    }
                    ready = true;
                }
            }
            if (!ready) {
                return false;
            }

            // On success it marks the target pending, queues the skill's action animation, starts
            // the cast timer and the skill's cooldown, and enters mode 3.
            this.pendingActions.put(new StringBuffer().append(targetType).append(",").append(targetId).toString(), "");
            advanceQueueSkill(skill.actionId);
            this.castProgress = (byte) 0;
            this.castTime = skill.castTime;
            skill.cooldown = skill.cooldownTotal;
            setState((byte) 3);
            return true;
        }
    }

    /**
     * Clears the session state first, then reads in this order: actor id, name, kind, the map code
     * into GameScreen.currentCode, x, y, guild, then one byte per attrs entry. An IOException is
     * printed and leaves the fields read so far.
     */
    public final void load(DataInputStream dataInputStream) {
        try {
            ColorMapper antiCheat = this;
            this.actorType = 5;
            antiCheat.name = "";
            antiCheat.actorId = 0;
            antiCheat.pixelX = (short) 0;
            antiCheat.pixelY = (short) 0;
            antiCheat.title = "";
            antiCheat.guild = "";
            antiCheat.extraValue = 0;
            antiCheat.badge = 0;
            antiCheat.pendingActions.clear();
            antiCheat.skills.clear();
            antiCheat.currentSkillId = (short) -1;
            antiCheat.path = null;
            this.actorId = dataInputStream.readInt();
            this.name = dataInputStream.readUTF();
            this.kind = dataInputStream.readByte();
            GameScreen.currentCode = dataInputStream.readInt();
            // Stream positions are scaled by soundVolume/16: with soundVolume 24, a stored 40
            // becomes 60 pixels.
            setPos((short) ((dataInputStream.readShort() * GameMIDlet.soundVolume) / 16), (short) ((dataInputStream.readShort() * GameMIDlet.soundVolume) / 16));
            // Goes through GameScreen.player, so the camera follows this object only when it is
            // that player.
            GameScreen.player.updateCamera();
            GameScreen.map.ready = false;
            String s = dataInputStream.readUTF();
            this.guild = s;
            for (int i = 0; i < this.attrs.length; i++) {
                this.attrs[i] = dataInputStream.readByte();
            }
            this.facing = 2;
            setState((byte) 0);
            new StringBuffer("玩家初始： ").append(this.mode).append("country=").append(this.kind).append(",sex=").append(this.attrs[1]).append(",job=").append(this.attrs[0]).append("坐标:  ").append(this.pixelX).append(", ").append(this.pixelY).toString();
            GameScreen.flushLog();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads state as an unsigned byte, then lives, speed, level, maxHp and rank. Any exception is
     * swallowed and leaves the later fields unchanged.
     */
    public final void readSpawn(DataInputStream dataInputStream) {
        try {
            this.state = (byte) dataInputStream.readUnsignedByte();
            this.lives = dataInputStream.readByte();
            this.speed = dataInputStream.readInt();
            this.level = dataInputStream.readByte();
            this.maxHp = dataInputStream.readInt();
            this.rank = dataInputStream.readByte();
            new StringBuffer("血蓝: ").append(this.lives).append(", ").append(this.speed).append(", ").append(this.level).append(", ").append(this.maxHp).append(", ").append(this.rank).toString();
            GameScreen.flushLog();
        } catch (Exception e) {
        }
    }

    public final boolean isCasting() {
        boolean casting = false;
        if (this.mode == 3) {
            casting = true;
        }
        return casting;
    }

    /**
     * Runs the entry work for the new mode, then stores it. Attack re-arms its swing timer only
     * when coming from another mode, so calling setState(2) again while attacking keeps the
     * current wait. Mode 5 drops pending actions and clears the screen.
     */
    private void setState(byte b) {
        switch (b) {
            case 2:
                resetMoveOnCancel();
                if (this.mode != b) {
                    this.waitTicks2 = 0;
                    this.attacking = true;
                    break;
                }
                break;
            case 3:
                resetMoveOnCancel();
                break;
            case 5:
                this.pendingActions.clear();
                this.screen.clearAll();
                break;
            default:
                break;
        }
        this.mode = b;
    }

    /**
     * Key codes: 2048 resets the visit timer; 2 starts a 60-tick visit window and drops the target
     * so the next scan picks another one; 8192, 16384, 32768 and 65536 start manual steps with
     * headings 0, 2, 3 and 1; 131072 interacts unless flag 17 is set.
     */
    public final void handleKey(int i) {
        if (i == 2048) {
            visitTimer = (byte) 0;
        }
        switch (i) {
            case 2: {
                // With no target selected, the visited set is cleared so the fresh scan can reach
                // everything again.
                if (targetType == 0) {
                    this.visitedTargets.clear();
                }
                visitTimer = visitTimerMax;
                resetTarget();
                return;
            }
            case 8192:
                enterState((byte) 0);
                return;
            case 16384:
                enterState((byte) 2);
                return;
            case 32768:
                enterState((byte) 3);
                return;
            case 65536:
                enterState((byte) 1);
                return;
            case 131072:
                if (!hasFlag(17)) {
                    tryInteract();
                    return;
                } else {
                    stop();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Acts on the current target unless a cast is running. An attackable player or an existing
     * monster starts attack mode, a player that cannot be attacked opens a prompt, and items or
     * chat targets start mode 6.
     */
    private void tryInteract() {
        if (!isCasting()) {
            Player2 player2;
            Monster monster;
            switch (targetType) {
                case 1:
                    if ((player2 = (Player2) GameScreen.actors.get(new StringBuffer().append(targetId).toString())) != null) {
                        faceToward((int) player2.pixelX, (int) player2.pixelY);
                        if (!canAttack(player2, false)) {
                            // Remembers the player's name together with the prompt, so the
                            // prompt's follow-up can refer to that player.
                            this.screen.showPrompt(GameTexts.targetPrompt, player2.actorId);
                            GameScreen.lastTargetName = player2.name;
                            return;
                        }
                        this.pendingActions.put(new StringBuffer().append(targetType).append(",").append(targetId).toString(), "");
                        setState((byte) 2);
                        return;
                    }
                    return;
                case 2:
                    if ((monster = GameScreen.getMonster(targetId)) != null) {
                        this.pendingActions.put(new StringBuffer().append(targetType).append(",").append(targetId).toString(), "");
                        setState((byte) 2);
                        // Faces the target through Monster.monsters directly, after getMonster has
                        // returned non-null for the same id.
                        faceToward((int) Monster.monsters[targetId].pixelX, (int) Monster.monsters[targetId].pixelY);
                        return;
                    }
                    return;

                case 4:
                case 5:
                    this.pendingActions.put(new StringBuffer().append(targetType).append(",").append(targetId).toString(), "");
                    setState((byte) 6);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Ignored when flag 16 is set. It ends any cast timer, sets blocked2 so stepMove will move,
     * cancels auto-routing and switches to mode 1. dropAction may still run its arrival logic if
     * the player happens to stand on the route cell.
     */
    private void enterState(byte direction) {
        if (!hasFlag(16)) {
            this.heading = direction;
            if (this.castProgress < this.castTime) {
                this.castProgress = this.castTime;
            }
            resetMoveOnCancel();
            this.blocked2 = true;
            this.facing = direction;
            if (hasFlag(11)) {
                GameScreen.session.sendAutoPlay();
            }
            if (this.autoRouting) {
                dropAction();
                this.route = null;
            }
            setState((byte) 1);
        }
    }

    /**
     * Stops only a key-driven walk; auto-routing has cleared blocked2.
     */
    public final void cancelMove() {
        if (this.blocked2) {
            stop();
        }
    }

    /**
     * Death switches to mode 5 and draws animation 2202 instead of the sprite. Otherwise the
     * sprite is drawn 4 pixels below its map spot, or 4 above when flying, mirrored while facing 1
     * without autoMove.
     */
    public final void draw() {
        if (isDead()) {
            GameScreen.flushBuffers2 = false;
            setState((byte) 5);
        }
        int screenX = this.pixelX - Camera.x;
        int screenY = (this.pixelY - Camera.y) + 4;
        GameScreen.menuScreen.drawDot(screenX, screenY);
        if (isDead()) {
            AnimCache.drawAt(GameScreen.getAnim(2202), screenX, screenY, 0, 0);
            return;
        }
        drawNotice(screenX, screenY);
        this.shadowFlag = this.facing == 1 && !autoMove ? (byte) 2 : (byte) 0;
        if (isFlying()) {
            screenY -= 8;
        }
        updateShadow(false);
        AnimCache.drawSeqWithData(getFrame(), screenX, screenY, this.frameSteps, this.shadowFlag == 2, this.attrs);
        updateShadow(true);
    }

    /**
     * Text starts height+5+5 pixels above the feet (55 with the default height of 45) and climbs
     * one line per drawn row. Option 3 == 1 hides all text, but the markers, label and effects
     * after the block still run.
     */
    public final void drawNameplate() { // 绘制名牌
        GameScreen.flushBuffers();
        ColorMapper antiCheat = this;
        if (Settings.option(3) != 1) {
            int offset = antiCheat.height + 5;
            int textY = antiCheat.pixelY - offset - Camera.y - 5;
            if (antiCheat.isFlying()) {
                textY -= 8;
            }
            if (antiCheat.name != null) {
                int color;
                // Flag 5 and flag 6 or a state below 16 change the name color; the last rule
                // applies last, so it wins.
                if (antiCheat.hasFlag(5)) {
                    color = 16711680;
                } else {
                    color = 16773120;
                }
                if (antiCheat.hasFlag(6) || antiCheat.state < 16) {
                    color = 1877247;
                }

                UiPainter.drawOutlinedText(antiCheat.name, antiCheat.pixelX - Camera.x, textY, color, 0, 33, !antiCheat.hasFlag(5));
                // With flag 1, an icon picked by flag 2 sits just right of the name.
                if (antiCheat.hasFlag(1)) {
                    Image image;
                    if (antiCheat.hasFlag(2)) {
                        image = GameScreen.getImage(0, 11);
                    } else {
                        image = GameScreen.getImage(0, 12);
                    }
                    ImageUtils.drawImageRegion(GameScreen.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, (antiCheat.pixelX - Camera.x) + (TextMeasure.width(antiCheat.name) / 2) + 5, textY - 14, 20);
                }
                // Badge 1 and other positive badges use different images and vertical gaps, placed
                // left of the name.
                if (antiCheat.badge > 0) {
                    int gap = 3;
                    Image image;
                    if (antiCheat.badge == 1) {
                        image = GameScreen.getImage(0, 17);
                        gap = 5;
                    } else {
                        image = GameScreen.getImage(0, 18);
                    }
                    ImageUtils.drawImage(GameScreen.graphics, image, (antiCheat.pixelX - Camera.x) - (TextMeasure.width(antiCheat.name) >> 1) - image.getWidth() - 2, textY - image.getHeight() - gap, 20);
                }

                textY -= GameScreen.lineSpacing - 2;
            }
            if (antiCheat.title != null && antiCheat.title.length() > 0) {
                UiPainter.drawOutlinedText(antiCheat.title, antiCheat.pixelX - Camera.x, textY, 16101403, 0, 33, true);
                textY -= GameScreen.lineSpacing - 3;
            }
            if (antiCheat.guild != null && !antiCheat.guild.equals("") && !antiCheat.guild.equals("Không")) {
                // Guild text is drawn with shadow mode 0, and mode 1 is restored afterwards.
                UiPainter.shadowMode = 0;
                UiPainter.drawTextLine(antiCheat.guild, antiCheat.pixelX - Camera.x, textY, 33, UiPainter.getPaletteColor(11));
                UiPainter.shadowMode = 1;
            }
        }
        GameScreen.flushBuffers();
        drawDot2();
        drawLabel();
        updateEffects();
    }

    /**
     * Puts the player at map.tileSize treated as a cell index: column tileSize % cols and row
     * tileSize / cols, centered in x and at the cell's bottom edge in y. With cols 20, tileSize 45
     * and soundVolume 16 this gives (88, 48). The cols guard avoids dividing by zero.
     */
    public final void teleportToStart() {
        if (GameScreen.map.cols <= 0) return;

        this.pixelX = (short) ((GameScreen.map.tileSize % GameScreen.map.cols * GameMIDlet.soundVolume) + (GameMIDlet.soundVolume / 2));
        this.pixelY = (short) ((GameScreen.map.tileSize / GameScreen.map.cols * GameMIDlet.soundVolume) + GameMIDlet.soundVolume);
        GameScreen.map.ready = false;
        GameScreen.session.sendScreenSize();
        this.screen.sendInventory();
        this.pendingActions.clear();
    }

    public final void handleTouch() { // 处理触屏事件
        MenuScreen.isEnabled();
        // Needs an active touch, no pending event, a live player and a nonzero touch point. After
        // a failed path search, pendingEvent is 131072, so taps are ignored until it is cleared.
        if (GameScreen.isTouchActive() && GameScreen.pendingEvent == 0 && !isDead() && (GameScreen.touchX != 0 || GameScreen.touchY != 0)) {
            if (GameScreen.isBusy()) {
                return;
            }
            // The bottom 30 pixels of the screen do not count as map taps.
            if (GameScreen.touchX >= 0 && GameScreen.touchX <= GameScreen.screenWidth && GameScreen.touchY >= 0 && GameScreen.touchY <= GameScreen.screenHeight - 30) {
                int cell;
                if ((cell = UiPainter.getGridIndex()) <= 0) {
                    return;
                }
                setRouteTarget(cell);
                if (hasFlag(11)) {
                    GameScreen.session.sendAutoPlay();
                }
                // A tap overrides the server route, so the route table is dropped.
                if (this.route != null) {
                    this.route = null;
                }
                GameScreen.clearTouch();
            }
        }
    }

    /**
     * Reads a one-byte row count, then a {map code, cell} int pair per row, then the route type,
     * and immediately starts walking to this map's step.
     */
    public final void readRoute(DataInputStream dataInputStream) throws IOException {
        byte readByte = dataInputStream.readByte();
        this.route = new int[readByte][2];
        for (int i = 0; i < readByte; i++) {
            this.route[i][0] = dataInputStream.readInt();
            this.route[i][1] = dataInputStream.readInt();
            new StringBuffer("自动寻路").append(readByte).append(": ").append(i).append(" :  ").append(this.route[i][0]).append(", ").append(this.route[i][1]).toString();
            GameScreen.flushLog();
        }
        this.routeType = dataInputStream.readByte();
        restartRoute();
        this.screen.sendInventory();
        // 自动寻路恢复完成后自动开始AFK
        if (this.path != null && this.path.length > 0 && GameScreen.player.hasFlag(11)) {
            GameScreen.session.sendAutoPlay();
        }
    }

    /**
     * Inclusive: a point exactly r away counts as within.
     */
    public final boolean isWithin(int x, int y, int r) {
        return MiscUtils.distance(x, y, this.pixelX, this.pixelY) <= r;
    }

    /**
     * Walks to this map's next route cell and returns true. If there is none, dropAction runs the
     * arrival logic and false is returned. An exception returns false without dropping anything.
     * busyFlag is cleared on every path out, and portal sending is disarmed until startNextAction
     * re-arms it.
     */
    public final boolean restartRoute() {
        int findRouteStep;
        Cursor.setActive(false);
        try {
            findRouteStep = findRouteStep();
            if (findRouteStep > 0) {
                setRouteTarget(findRouteStep);
                GameScreen.busyFlag = false;
                return true;
            }
        } catch (Exception e) {
            GameScreen.busyFlag = false;
            return false;
        }
        dropAction();
        GameScreen.busyFlag = false;
        return false;
    }

    /**
     * Returns the first row for the current map whose cell is nonzero, or -1. Used rows have map
     * code -1 and so never match.
     */
    private int findRouteStep() {
        if (this.route != null) {
            for (int i = 0; i < this.route.length; i++) {
                if (GameScreen.currentCode == this.route[i][0] && this.route[i][1] != 0) {
                    return this.route[i][1];
                }
            }
        }
        return -1;
    }

    /**
     * Does nothing when the player is already on the target cell. A cell index maps to column
     * target % cols and row target / cols: with cols 20, target 45 and soundVolume 16, the flying
     * target point is (88, 40). Flying goes in a straight line; walking uses screen.findPath.
     */
    public final void setRouteTarget(int target) {
        if (GameScreen.map.tileIndex(this.pixelX, this.pixelY) == target) {
            return;
        }
        new StringBuffer().append(GameScreen.map.tileIndex(this.pixelX, this.pixelY)).append("--------寻路:  ").append(target).toString();
        GameScreen.flushLog();
        if (isFlying()) {
            this.targetX = (short) ((target % GameScreen.map.cols * GameMIDlet.soundVolume) + (GameMIDlet.soundVolume / 2));
            this.targetY = (short) ((target / GameScreen.map.cols * GameMIDlet.soundVolume) + (GameMIDlet.soundVolume / 2));
            this.autoRouting = true;
        } else {
            this.path = this.screen.findPath(this.pixelX / GameMIDlet.soundVolume, this.pixelY / GameMIDlet.soundVolume, target, isFlying());
            // With no path, pendingEvent is set to 131072, busyFlag is cleared and the player
            // stops.
            if (this.path == null || this.path.length <= 0) {
                GameScreen.pendingEvent = 131072;
                GameScreen.busyFlag = false;
                stop();
            } else {
                autoMove = false;
                this.autoRouting = true;
                // The player snaps to the center of the path's first cell, and that entry is then
                // zeroed.
                setPos((short) ((this.path[0][0] * GameMIDlet.soundVolume) + (GameMIDlet.soundVolume / 2)), (short) ((this.path[0][1] * GameMIDlet.soundVolume) + (GameMIDlet.soundVolume / 2)));
                this.path[0][0] = 0;
                this.path[0][1] = 0;
            }
        }
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setGuild(String s) {
        this.guild = s;
    }

    /**
     * Centers the camera on the player. If the player is outside the map bounds, the player is
     * teleported back (unless Cursor.busy) and clamping is skipped for this call. For example,
     * with screen width 240 and x = 50, camera x is -70 and is clamped to 0.
     */
    public final void updateCamera() {
        Camera.x = this.pixelX - (GameScreen.screenWidth >> 1);
        Camera.y = this.pixelY - (GameScreen.screenHeight / 2);
        if (this.pixelX + (this.width / 2) <= 0 || this.pixelY <= 0 || this.pixelX >= GameScreen.map.pixelWidth || this.pixelY >= GameScreen.map.pixelHeight + 10) {
            if (!Cursor.busy) {
                teleportToStart();
                return;
            }
            return;
        }
        if (Camera.x < 0) {
            Camera.x = 0;
        }
        if (Camera.y < 0) {
            Camera.y = 0;
        }
        if (Camera.x > GameScreen.map.pixelWidth - GameScreen.screenWidth) {
            Camera.x = GameScreen.map.pixelWidth - GameScreen.screenWidth;
        }
        if (Camera.y > GameScreen.map.pixelHeight - GameScreen.screenHeight) {
            Camera.y = GameScreen.map.pixelHeight - GameScreen.screenHeight;
        }
        // 镜头抖动
        if (this.screen.auraLevel > 0) {
            this.screen.auraLevel--;
            switch (this.screen.auraLevel % 2) {
                case 0:
                    Camera.x += 4;
                    Camera.y += 4;
                    break;
                case 1:
                    break;
                default:
                    return;
            }
            Camera.x -= 2;
            Camera.y -= 2;
        }
    }

    /**
     * Besides Actor.stop, this ends the attack loop, marks the cast timer as full and drops queued
     * frames, so neither mode 2 nor mode 3 carries on.
     */
    public final void stop() {
        this.attacking = false;
        this.castProgress = this.castTime;
        this.targetQueue.removeAllElements();
        super.stop();
    }

    /**
     * Reads lives, level and the long flag word. Dying switches to mode 5 and stops, and coming
     * back from mode 5 returns to idle; other modes are left alone.
     */
    public final void load2(DataInputStream dataInputStream) throws IOException {
        this.lives = dataInputStream.readByte();
        this.level = dataInputStream.readByte();
        this.flags2 = dataInputStream.readLong();
        if (isDead()) {
            if (this.mode != (byte) 5) {
                GameScreen.flushLog();
                setState((byte) 5);
                stop();
            }
        } else if (this.mode == (byte) 5) {
            GameScreen.flushLog();
            setState((byte) 0);
        }
        new StringBuffer("同步").append(this.lives).append(",").append(this.level).append(", ").append(this.flags2).toString();
        GameScreen.flushLog();
    }

    /**
     * Call once per game tick. It counts down the visit window, clears visited targets when it
     * ends, and lowers each skill cooldown by one, stopping at zero.
     */
    public final void tickCooldowns() {
        if (visitTimer > 0) {
            visitTimer = (byte) (visitTimer - 1);
            if (visitTimer == 0) {
                this.visitedTargets.clear();
            }
        }
        if (skills != null) {
            Enumeration elements = this.skills.elements();
            while (elements.hasMoreElements()) {
                SkillUpdate skill = (SkillUpdate) elements.nextElement();
                if (skill != null && skill.cooldown > 0) {
                    skill.cooldown--;
                }
            }
        }
    }

    /**
     * Distance of the current pick. 0 means no pick yet, and a pick at distance 0 also counts as
     * no pick, so the next in-range candidate replaces it.
     */
    private static int bestDistance;
    /**
     * Search radius in cells, indexed by target type: 1 for players is 3, 2 for monsters is 5, 4
     * and 5 are 4. Index 0 is never used because type 0 is skipped.
     */
    private static int[] skillCosts;
    private static int aimX;
    private static int aimY;
    /**
     * When set, the next updateAim moves the marker halfway instead of snapping.
     */
    private static boolean aimPending;

    /**
     * Clearing the target also sets aimPending, so the marker eases toward whatever is picked
     * next.
     */
    public static void resetTarget() {
        bestDistance = 0;
        targetType = (byte) 0;
        targetId = 0;
        aimPending = true;
    }

    public final void markVisited() {
        if (visitTimer > 0) {
            this.visitedTargets.put(new StringBuffer().append(targetType).append(",").append(targetId).toString(), "");
        }
    }

    /**
     * Call after resetTarget once for each candidate. The range starts at skillCosts[type] cells:
     * for a monster with soundVolume 16 that is 80 pixels, 40 when the monster is behind the
     * facing direction, 160 when it is already pending. An attackable player gets 32 more. Players
     * are skipped while auto-routing, and non-monsters while flag 11 is set.
     */
    public final void considerTarget(byte type, int id, int x, int y) {
        if (type != 0 && type < skillCosts.length) {
            if (type == 1 && this.autoRouting) {
                return;
            }
            //单位搜索范围（像素）
            if (!GameScreen.isInView(x, y, 100, 100)) {
            } else if (hasFlag(11) && type != 2) {
            } else {
                int range;
                range = GameMIDlet.soundVolume * skillCosts[type];
                int distance = MiscUtils.distance(x, y, this.pixelX, this.pixelY);
                if (this.pendingActions.containsKey(new StringBuffer().append(type).append(",").append(id).toString())) {
                    range = (GameMIDlet.soundVolume * skillCosts[type]) * 2;
                } else if ((this.facing == 0 && y > this.pixelY) || ((this.facing == 2 && y < this.pixelY) || ((this.facing == 3 && x > this.pixelX) || (this.facing == 1 && x < this.pixelX)))) {
                    range /= 2;
                }
                if (type == 1 && canAttack((Player2) GameScreen.actors.get(new StringBuffer().append(id).toString()), false)) {
                    range += 2 * GameMIDlet.soundVolume;
                }

                // Out of range drops the candidate, and resets the target if it was the current
                // one.
                if (distance > range) {
                    if (isTargetId(type, id)) {
                        resetTarget();
                    }
                } else if (bestDistance == 0 || targetType == 0 || (visitTimer > 0 && distance < bestDistance)) {
                    if (distance > range || this.visitedTargets.containsKey(new StringBuffer().append(type).append(",").append(id).toString())) {
                    } else if (GameTexts.countLimits[Settings.option(6)] == 0 && type == 1) {
                    } else {
                        bestDistance = distance;
                        targetType = type;
                        targetId = id;
                        aimPending = true;
                    }
                }
            }
        }
    }

    public static boolean isTargetId(byte b, int i) {
        return targetType == b && targetId == i;
    }

    /**
     * Follows the current target's position and falls back to the player's own position. A target
     * that is gone, dead, used, or whose marker has left the view resets the choice. A pending
     * pick moves halfway: from (100,100) toward (140,60) the marker lands at (120,80), then snaps
     * on the next call.
     */
    public final void updateAim() {
        int x;
        int y;
        PlayerBase target;
        ChatTarget chatTarget;
        x = pixelX;
        y = pixelY;
        if (!GameScreen.isInView(aimX, aimY, 50, 50)) {
            resetTarget();
        }
        switch (targetType) {
            case 1:
                target = (Player2) GameScreen.actors.get(new StringBuffer().append(targetId).toString());
                if (target != null) {
                    x = target.pixelX;
                    y = target.pixelY;
                    break;
                } else {
                    resetTarget();
                    break;
                }
            case 2:
                // This index is bounds-checked, like the other monster lookups.
                if (!(Monster.monsters == null || targetId >= Monster.monsters.length || Monster.monsters[targetId] == null || !Monster.monsters[targetId].checkAlive(true))) {
                    x = Monster.monsters[targetId].pixelX;
                    y = Monster.monsters[targetId].pixelY;
                    break;
                }
                resetTarget();
                break;
            case 4:
                // Item status 1 makes the item no longer aimable.
                if (!(GameScreen.items == null || targetId >= GameScreen.items.length || GameScreen.items[targetId] == null || GameScreen.items[targetId].status == (byte) 1)) {
                    x = GameScreen.items[targetId].pixelX;
                    y = GameScreen.items[targetId].pixelY;
                    break;
                }
                resetTarget();
                break;

            case 5:
                chatTarget = GameScreen.getChatTarget(targetId, false);
                if (chatTarget == null || !chatTarget.isAvailable()) {
                    resetTarget();
                } else {
                    // Chat targets are aimed at half their width across and three quarters of
                    // their height down from the top-left corner.
                    x = chatTarget.getLeft() + (GameScreen.itemSize / 2);
                    y = chatTarget.getTop() + ((GameScreen.itemSize * 3) / 4);
                }
                break;
            default:
                break;
        }
        if (aimPending) {
            aimX = (x + aimX) / 2;
            aimY = (y + aimY) / 2;
            aimPending = false;
            return;
        }
        aimX = x;
        aimY = y;
    }

    /**
     * Positions animation 2204 6 pixels below the aim point while it is in view, and drops the
     * target when it is not.
     */
    public final void drawAim() {
        AnimationSet anim = GameScreen.getAnim(2204);
        if (GameScreen.isInView(aimX, aimY, this.width, this.height)) {
            AnimCache.setPos(anim, aimX - Camera.x, (aimY - Camera.y) + 6);
            return;
        }
        resetTarget();
    }

    /**
     * Reads a one-byte count of skill records. An id already present is replaced. In test mode
     * each skill's effect animation is loaded early, with the target effect preferred over the
     * self effect.
     */
    public final void load3(DataInputStream dataInputStream) throws IOException {
        byte readByte = dataInputStream.readByte();
        for (int i = 0; i < readByte; i++) {
            SkillUpdate skill = new SkillUpdate(dataInputStream);
            if (GameScreen.isTestMode()) {
                if (skill.targetEffect > 0) {
                    GameScreen.getAnim(skill.targetEffect);
                } else if (skill.selfEffect > 0) {
                    GameScreen.getAnim(skill.selfEffect);
                }
            }

            this.skills.put(new StringBuffer().append(skill.id).toString(), skill);
        }
    }

    /**
     * Returns 2 + (i - 2) / 10, plus 2, 4, 8 or 12 from level 82, 92, 102 or 112. For example, 95
     * gives 2 + 9 + 4 = 15 and 112 gives 2 + 11 + 12 = 25.
     */
    public static int calcLevelBonus(int i) {
        int i2 = 2 + ((i - 2) / 10);
        if (i >= 112) {
            i2 += 12;
        } else if (i >= 102) {
            i2 += 8;
        } else if (i >= 92) {
            i2 += 4;
        } else if (i >= 82) {
            i2 += 2;
        }
        return i2;
    }

    /**
     * Uses the four base stats plus their bonuses. Stat ids above 4 add their own flat value, and
     * ids 13 and 14 keep the larger of themselves and ids 5 and 6.
     */
    public final int calcAttack(int i) {
        int calcStat = calcStat(i, this.screen.statValues[1] + this.screen.statBonuses[0], this.screen.statValues[2] + this.screen.statBonuses[1], this.screen.statValues[3] + this.screen.statBonuses[2], this.screen.statValues[4] + this.screen.statBonuses[3]);
        if (i > 4) {
            calcStat += this.screen.statValues[i];
        }
        if (i == 13 || i == 14) {
            return Math.max(calcAttack(i - 8), calcStat);
        }
        return calcStat;
    }

    /**
     * Computes the same stat without bonuses and returns calcAttack(i) minus it, which is the part
     * that comes from bonuses. For ids 13 and 14, calcAttack(i-8) - calcDefense(i-8) equals the
     * unbonused value of id 5 or 6, so the larger base is subtracted.
     */
    public final int calcDefense(int i) {
        int calcStat = calcStat(i, this.screen.statValues[1], this.screen.statValues[2], this.screen.statValues[3], this.screen.statValues[4]);
        if (i > 4) {
            calcStat += this.screen.statValues[i];
        }
        if (i == 13 || i == 14) {
            calcStat = Math.max(calcAttack(i - 8) - calcDefense(i - 8), calcStat);
        }
        return calcAttack(i) - calcStat;
    }

    /**
     * Stat formulas by id, with job-specific factors picked from attrs[0]. Jobs outside a table
     * keep factor 10, and ids with no case return 0.
     */
    private int calcStat(int statId, int stat1, int stat2, int stat3, int stat4) {
        switch (statId) {
            case 0: {
                int factor = 10;
                switch (this.attrs[0]) {
                    case 0:
                    case 1:
                    case 2:
                        factor = 9;
                        break;
                    case 3:
                        factor = 16;
                        break;
                    case 4:
                        factor = 13;
                        break;
                    case 5:
                        factor = 9;
                        break;
                    case 6:
                        factor = 12;
                        break;
                    case 7:
                        factor = 11;
                        break;
                    case 8:
                        factor = 12;
                        break;
                    default:
                        break;
                }
                // For example, job 3 (factor 16), state 10 and stat4 20 give (20*360 + 16000) / 10
                // = 2320.
                return (stat4 * (200 + this.state * factor) + 100 * this.state * factor) / 10;
            }
            case 1: {
                int factor = 10;
                switch (this.attrs[0]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                        factor = 10;
                        break;
                    case 5:
                        factor = 15;
                        break;
                    case 6:
                        factor = 14;
                        break;
                    default:
                        break;
                }
                // For example, factor 10, state 10 and stat3 15 give (15*300 + 7500) / 10 = 1200.
                return (stat3 * (200 + this.state * factor) + this.state * 75 * factor) / 10;
            }
            case 5:
                switch (this.attrs[0]) {
                    case 1:
                    case 7:
                    case 8:
                        // Jobs 1, 7 and 8 weight stat2 more: stat1 10 and stat2 20 give 80 for
                        // them and 70 for other jobs.
                        return stat2 * 3 + (stat1 << 1);
                    default:
                        return stat1 * 3 + (stat2 << 1);
                }
            case 6:
                // For example, stat3 10 and stat2 5 give (250 + 100 + 25) / 25 = 15.
                return (stat3 * 25 + stat3 * stat3 + stat2 * stat2) / 25;
            case 7: {
                int factor = 10;
                switch (this.attrs[0]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        factor = 10;
                        break;
                    case 4:
                        factor = 15;
                        break;
                    case 7:
                        factor = 15;
                        break;
                    case 8:
                        factor = 30;
                        break;
                    default:
                        break;
                }
                return factor * stat2;
            }
            case 8: {
                int factor = 10;
                switch (this.attrs[0]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        factor = 10;
                        break;
                    case 4:
                        factor = 25;
                        break;
                    case 7:
                        factor = 40;
                        break;
                    case 8:
                        factor = 20;
                        break;
                    default:
                        break;
                }
                return factor * stat1;
            }
            case 9:
                // For example, stat4 20 and state 10 give 20*30/10 = 60.
                return stat4 * (20 + this.state) / 10;
            case 10:
                return stat3;
            case 11: {
                int factor = 10;
                switch (this.attrs[0]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        factor = 10;
                        break;
                    case 4:
                        factor = 15;
                        break;
                    case 7:
                        factor = 20;
                        break;
                    case 8:
                        factor = 30;
                        break;
                    default:
                        break;
                }
                return factor * stat2;
            }
            case 12:
                return stat4 * (this.attrs[0] == 3 ? 20 : 10);
            case 13:
                switch (this.attrs[0]) {
                    case 1:
                    case 7:
                    case 8:
                        return stat2 * 5 + (stat1 << 1);
                    default:
                        return stat1 * 5 + (stat2 << 1);
                }
            case 14:
                // For example, stat3 9 gives (81 + 81) / 9 = 18.
                return (stat3 * 9 + stat3 * stat3) / 9;
            default:
                return 0;
        }
    }

    /**
     * Sets the static defaults for target search and the visit window. It must run again after
     * clears before considerTarget is used, because considerTarget reads skillCosts.length.
     */
    public static void cinitclone() {
        byte[] bs = new byte[]{(byte) 5, (byte) 10, (byte) 20};
        skillCosts = new int[]{1, 3, 5, 0, 4, 4};
        aimPending = false;
        visitTimerMax = (byte) 60;
    }

    /**
     * Resets all shared static state, including the target and the aim. It leaves skillCosts null,
     * so considerTarget throws a NullPointerException until cinitclone runs again.
     */
    public static void clears() {
        sharedKind = (byte) 0;
        autoMove = false;
        targetType = (byte) 0;
        targetId = 0;
        bestDistance = 0;
        skillCosts = null;
        aimX = 0;
        aimY = 0;
        aimPending = false;
        visitTimer = (byte) 0;
        visitTimerMax = (byte) 0;
    }
}
