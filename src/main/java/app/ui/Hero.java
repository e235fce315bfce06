/*
 * Runs the local player character: it reads server packets (profile, status, health sync, skill
 * list, stat table, auto-walk route), turns key and pointer input into actions, and each tick
 * advances a state machine on `action` (0 idle, 1 walking, 2 attacking, 3 casting, 5 entered when
 * isDead reports true, 6 picking up or interacting). Target selection lives in static fields
 * shared with other classes: considerTarget keeps one candidate, updateMarker and drawMarker
 * follow it on screen, and engageTarget turns it into an attack or interaction. The `cooldowns`
 * table holds "type,id" keys of engaged targets, which widen their selection range. Auto-walk
 * flows from loadState through startAutoPath and moveToTile, and checkGates and finishAutoPath
 * consume the route as gates and goals are reached.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.Static;

/**
 * Player-controlled character representation.
 * Handles player state, skills, movement, combat, and combat state management.
 */
public final class Hero extends Unit implements GameConstants {

	private String title;

	public byte manaRegen;
	/**
	 * Frames to idle between attack swings; refilled from the class tier's speed after a swing and
	 * zeroed when an attack starts.
	 */
	private byte waitTicks;
	/**
	 * Set when setAction switches into attack and cleared by finishAction; the attack branch of
	 * updateState does nothing while it is false.
	 */
	private boolean attacking2;
	/**
	 * useSkill allows a skill only while its range is at most maxEnergy * energy / 25.
	 */
	public int energy;
	public int maxEnergy;

	/**
	 * Cast state: castProgress counts up to castTime once per tick, and finishAction or a move key
	 * jumps it to castTime, ending the bar. skillPhase is 0 before the skill packet is sent, 1
	 * after, and 2 once its effects were applied.
	 */
	private byte castProgress;
	private byte castTime;
	private byte skillPhase;
	private String note = "";

	public int repeatCount = 0;
	/**
	 * Only tested by isEvil, which reports any positive count.
	 */
	public int evilPoints;
	/**
	 * Rows of {map id, tile index}. An entry passed through a gate is overwritten with -1,-1 so
	 * routeTarget skips it.
	 */
	private int[][] route = null;
	/**
	 * Read with the route; at the route's goal it selects what to target: 0 and 3 towers, 1 ground
	 * items, 2 NPCs, and 3 also sends key 512.
	 */
	private byte autoMode;
	public static byte dirState;

	/**
	 * Skills keyed by the decimal string of their skill id; lookups must use the same "" + id
	 * form.
	 */
	public Hashtable skills = new Hashtable();
	/**
	 * -1 after loadPlayer until useSkill sets a skill; updateState reads it to find the skill
	 * being cast.
	 */
	private short currentSkill;
	/**
	 * Keys are "type,id" strings with empty values, one per engaged target; considerTarget doubles
	 * the range for these, and they are removed when the target is used up or the player enters
	 * state 5.
	 */
	public Hashtable cooldowns = new Hashtable();
	/**
	 * Last tile seen by updateTile; stored as bytes, so tile indexes above 127 do not keep their
	 * value.
	 */
	public byte tileX;
	public byte tileY;

	/**
	 * Four rows of four ints read by loadAppearance; statBase keeps the first column of each row.
	 */
	private int[][] statTable = new int[4][4];
	private int[] statBase = new int[4];
	/**
	 * Sidestep state for manual walking: facing2 is the direction actually stepped, turnTimer
	 * counts ticks before it returns to `facing`, and turnClockwise picks which side is tried
	 * first.
	 */
	private byte turnTimer;
	private byte facing2;
	private boolean turnClockwise;

	/**
	 * When false, facing 1 draws the sprite mirrored; moveToTile clears it whenever a path is
	 * found.
	 */
	static boolean flipped;
	/**
	 * Kind of the current target: 0 none, 1 a Player2 in monsterTable, 2 an entry of
	 * Monster.monsters, 4 an entry of GameScreen.tiles, 5 an ItemSlot from npcTable.
	 */
	static byte targetType;
	static int targetId;
	/**
	 * Distance of the current pick; 0 means none, so the next in-range candidate wins.
	 */
	private static int bestDist;
	/**
	 * Selection range in tiles, indexed by target type; considerTarget ignores types at or beyond
	 * its length.
	 */
	private static int[] attackCosts;
	/**
	 * Smoothed screen-world position of the target marker, updated every updateMarker call.
	 */
	private static int targetX2;
	private static int targetY2;
	/**
	 * Set whenever the target changes, so the next updateMarker moves the marker only halfway
	 * before snapping.
	 */
	private static boolean targetDirty;
	/**
	 * "type,id" keys that considerTarget refuses to pick; emptied when the ignore window counts
	 * down to zero or key 2 is pressed with no target.
	 */
	private Hashtable ignoredTargets = new Hashtable();
	/**
	 * Ignore window in ticks: key 2 sets it to ignoreDuration and tickCooldowns counts it down.
	 */
	private static byte ignoreTimer;
	private static byte ignoreDuration;

	/**
	 * Reads the stat table, optionally preceded by the stat header.
	 */
	public final void loadAppearance(DataInputStream in, boolean withHeader) throws IOException {
		// The header fields must be read in packet order even when discarded, or the stat table
		// that follows would be misaligned.
		GameScreen.waiting = false;
		if (withHeader) {
			// Header layout: int gold, one skipped int, int attribute 0, one skipped short.
			GameScreen.instance.dirty = true;
			GameScreen.instance.gold = in.readInt();
			in.readInt();
			GameScreen.instance.attributes[0] = in.readInt();
			in.readShort();
		}

		// 16 ints, row by row, with no length prefix.
		for (int row = 0; row < this.statTable.length; ++row) {
			for (int col = 0; col < this.statTable[row].length; ++col) {
				this.statTable[row][col] = in.readInt();
			}
			this.statBase[row] = this.statTable[row][0];
		}
	}

	Hero() {
		// width and height3 are reused as the label offset above the sprite and as the margin for
		// the marker's on-screen test.
		super((byte) 0);
		this.gameScreen = GameScreen.instance;
		this.width = 40;
		this.height3 = 45;
	}

	/**
	 * Checks whether the player stands on a map gate and passes through it.
	 */
	public final void checkGates() {
		// A gate counts as reached when the player is within one tile of the centre of its cell.
		boolean noGateNearby = true;
		for (byte gate = 0; gate < GameScreen.map.objectCount; ++gate) {
			short gateX = GameScreen.map.columnCenterX(GameScreen.map.objectCells[gate]);
			short gateY = GameScreen.map.rowCenterY(GameScreen.map.objectCells[gate]);
			boolean inRange;
			// During auto-walk the player must also be within one tile of the walk's end (the last
			// path node's centre, or targetX/targetY when flying with no path), so crossing a gate
			// mid-walk does not use it.
			if ((inRange = this.isWithin(gateX, gateY, GameMIDlet.tileSize)) && this.blocked) {
				inRange = this.isWithin(
						this.path != null ? this.path[this.path.length - 1][0] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2 : (int) this.targetX,
						this.path != null ? this.path[this.path.length - 1][1] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2 : (int) this.targetY,
						GameMIDlet.tileSize);
			}

			if (inRange) {
				noGateNearby = false;
				// Gates with a nonzero object type refuse passage and show a notice instead.
				if (GameScreen.map.objectTypes[gate] != 0) {
					this.gameScreen.showNotice("B\u1ea1n kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n th\u00f4ng qua", true);
					return;
				}

				// The route entry on this map whose tile lies within 60 px of the gate is marked
				// used; only a one-entry route ends the auto action here.
				if (this.route != null) {
					for (int i = 0; i < this.route.length; ++i) {
						if (GameScreen.currentMap == this.route[i][0] && ByteUtil.distance(gateX, gateY,
								GameScreen.map.columnCenterX(this.route[i][1]), GameScreen.map.rowCenterY(this.route[i][1])) < 60) {
							this.route[i][0] = -1;
							this.route[i][1] = -1;
							if (this.route.length == 1) {
								this.blocked = false;
								this.finishAction();
							}
							break;
						}
					}
				}

				// Passage happens only while Scene.active is set; the end of this method sets it
				// again whenever no gate is in range, so the player has to step off a gate before
				// another portal request can be sent.
				if (Scene.active) {
					Scene.enter(true);
					GameScreen.client.setPortal(gate);
					// With a route still pending, `blocked` stays set so walking continues on the
					// next map.
					if (this.route == null) {
						this.blocked = false;
					}
					return;
				}
			}
		}

		if (noGateNearby) {
			Scene.active = true;
		}
	}

	/**
	 * Ends automatic pathing and, at the route's goal, picks the next target.
	 */
	public final void finishAutoPath() {
		// Everything about the current walk and target is reset before the goal test, so the scan
		// below starts from an empty target.
		this.blocked = false;
		this.path = null;
		clearTarget();
		this.gameScreen.cancelAction();
		this.finishAction();
		// The goal is the first route tile for the current map; the rescans below run only when
		// the player stands on it.
		if (GameScreen.map.cellIndex(this.posX, this.posY) == this.routeTarget()) {
			switch (this.autoMode) {
			case 0:
			case 3:
				// Each mode offers every visible candidate to considerTarget, which keeps one in
				// range; the scan is skipped when a target of that type is already held.
				if (targetType != 2) {
					clearTarget();
					if (Monster.monsters != null) {
						for (int i = 0; i < Monster.monsters.length; ++i) {
							Monster tower;
							if ((tower = GameScreen.getTower(i)) != null && tower.isVisible()) {
								this.considerTarget(tower.team, tower.playerId, tower.posX, tower.posY);
							}
						}
					}
				}
				break;
			case 1:
				if (targetType != 4) {
					clearTarget();
					if (GameScreen.tiles != null) {
						for (int i = 0; i < GameScreen.tiles.length; ++i) {
							Npc item;
							if ((item = GameScreen.getItemAt(i)) != null && item.isInView()) {
								this.considerTarget((byte) 4, i, item.posX, item.posY);
							}
						}
					}
				}
				break;
			case 2:
				if (targetType != 5) {
					clearTarget();
					Enumeration npcs = GameScreen.npcTable.elements();
					while (npcs.hasMoreElements()) {
						ItemSlot npc;
						if ((npc = (ItemSlot) npcs.nextElement()).canUse()) {
							this.considerTarget((byte) 5, npc.itemId, npc.getX(), npc.getY());
						}
					}
				}
				break;
			default:
				break;
			}

			// Mode 3 simulates key 512 instead of engaging the picked target.
			if (this.autoMode == 3) {
				this.gameScreen.handleKey(512);
			} else {
				this.engageTarget();
			}
			// Reaching the goal discards the whole route.
			this.route = null;
		}
	}

	/**
	 * Stores the player's current tile and tells whether it changed.
	 */
	public final boolean updateTile() {
		// Uses GameScreen.player's position, not this object's. Example with a tile size of 24:
		// posX 100 gives tile 4, so moving to posX 96 keeps tile 4 and reports no change.
		boolean changed = false;
		if (this.tileX != GameScreen.player.posX / GameMIDlet.tileSize) {
			changed = true;
		}
		if (this.tileY != GameScreen.player.posY / GameMIDlet.tileSize) {
			changed = true;
		}
		this.tileX = (byte) (GameScreen.player.posX / GameMIDlet.tileSize);
		this.tileY = (byte) (GameScreen.player.posY / GameMIDlet.tileSize);
		return changed;
	}

	/**
	 * Fires the skill slots against the targeted tower.
	 */
	final void tryAutoSkill() {
		// Skipped while dead or already casting.
		if (!this.isDead() && this.action != 3) {
			// Needs an existing tower target; when serverCount is nonzero the tower's type id must
			// also match it.
			if (targetType == 2 && Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null
					&& (this.gameScreen.serverCount == 0 || Monster.typeIds[Monster.monsters[targetId].kind2] == this.gameScreen.serverCount)) {
				this.blocked = false;
				for (int i = 0; i < 8; ++i) {
					// Permission 13 selects the shortcut bank: slots 0-7 when it is 0, otherwise
					// 8-15.
					byte slot = (byte) (SaveSettings.getPermission(13) == 0 ? i : i + 8);
					// Type 4 shortcuts hold skills; globalCooldown is zeroed after each so the
					// next slot can fire in the same tick.
					if (this.gameScreen.shortcutTypes[slot] == 4) {
						this.gameScreen.useShortcut(slot);
						this.gameScreen.globalCooldown = 0;
					}
					// isDead2 becomes true once a cast has started, so the loop stops at the first
					// skill that actually began casting.
					if (this.isDead2()) {
						break;
					}
				}

				// If no skill started and no attack is running, a plain attack on the tower is
				// started instead.
				if (!this.isDead2() && this.action != 2) {
					this.engageTarget();
				}
			}
		}
	}

	public void updateState() {
		// Manual walking (`busy`) is switched off while auto-walk owns movement.
		if (this.blocked) {
			this.busy = false;
		}

		switch (this.action) {
		case 0:
			this.setAnimation(0);
			return;
		case 1:
			this.nextAction();
			return;
		case 2:
			// The attack branch runs only after setAction has armed it by entering state 2 from
			// another state.
			if (this.attacking2) {
				// Flag 17 cancels any attack in progress.
				if (this.hasFlag(17)) {
					this.finishAction();
					return;
				}

				if (this.waitTicks > 0) {
					--this.waitTicks;
					this.setAnimation(0);
					return;
				}

				switch (targetType) {
				case 1: {
					Player2 target = (Player2) GameScreen.monsterTable.get("" + targetId);
					if (target != null) {
						// Outside the hit radius of the class tier (props[0]) the player walks
						// closer; if neither the player's nor the target's spot is walkable the
						// attack is abandoned.
						if (!this.isWithin(target.posX, target.posY, Unit.hitRadii[Unit.getTier(this.props[0])])) {
							if (!GameScreen.isWalkable(this.posX, this.posY, this.isFlying())
									&& !GameScreen.isWalkable(target.posX, target.posY, this.isFlying())) {
								this.finishAction();
								return;
							}

							this.moveToward(target.posX, target.posY, this.getSpeed());
							return;
						}

						// Hits are sent and the hit marker spawned only when isEvolved reports
						// true.
						if (this.isEvolved()) {
							GameScreen.client.sendAttack(1, target.playerId, this.getAdjustedStat());
							target.spawnMarker(2201);
						}
					}
					break;
				}
				case 2:
					if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
						Monster targetTower = Monster.monsters[targetId];

						if (!this.isWithin(targetTower.posX, targetTower.posY, Unit.hitRadii[Unit.getTier(this.props[0])])) {
							this.moveToward(targetTower.posX, targetTower.posY, this.getSpeed());
							return;
						}

						if (this.isEvolved()) {
							targetTower.tryAttack(this);
							targetTower.spawnMarker(2201);
							// Results 2 and 3 of randomInRange(0, 9) make the tower resetIdle.
							int chance = ByteUtil.randomInRange(0, 9);
							switch (chance) {
							case 2:
							case 3:
								targetTower.resetIdle();
								break;
							default:
								break;
							}

							GameScreen.client.sendAttack(2, targetId, this.getAdjustedStat());
						}
					}
					break;
				default:
					break;
				}

				// Once AnimationCache.hasFrames reports true, queued animation commands are played
				// before any new swing.
				if (AnimationCache.hasFrames(this.getSprite(), this.attributes)) {
					if (this.commands.size() > 0) {
						this.setAnimation(((Integer) this.commands.elementAt(0)).intValue());
						this.commands.removeElementAt(0);
						return;
					}

					// When getAdjustedStat is below 9, animation 9 repeats as long as the target
					// stays usable; otherwise the attack ends.
					if (this.getAdjustedStat() < 9) {
						if (this.isTargetUsable()) {
							this.setAnimation(9);
							return;
						}

						this.finishAction();
						return;
					}

					// Sometimes plays animation 12; otherwise waits the tier's swing interval,
					// converted from seconds to frames, before the next swing.
					if (this.isTargetUsable() && ByteUtil.randomInRange(0, 3) == 1) {
						this.setAnimation(12);
						return;
					}

					this.waitTicks = (byte) GameScreen.secondsToFrames(Unit.speeds[Unit.getTier(this.props[0])]);
				}
			}
			break;
		case 3: {
			// Flag 18 interrupts any cast.
			if (this.hasFlag(18)) {
				this.finishAction();
				break;
			}

			// Effects wait until the bar fills; castTime comes from the skill's `slot` field, so a
			// slot of 0 fires on the first tick.
			if (this.castProgress < this.castTime) {
				++this.castProgress;
				break;
			}

			// A skill removed from the table meanwhile ends the cast.
			SkillUpdate skill = (SkillUpdate) this.skills.get("" + this.currentSkill);
			if (skill == null) {
				this.finishAction();
				break;
			}

			// Non-targeted skills apply effects immediately
			if (skill.type == 0 || skill.type == 3 || skill.type == 4 || skill.type == 5) {
				if (this.skillPhase == 1) {
					this.skillPhase = 2;
					// Self marker from skill.value, applied once because skillPhase moves from 1
					// to 2.
					if (skill.value > 0) {
						this.addMarker(skill.value, skill.flag, 0);
					}
				}
			} else {
				// Apply skill effects based on target type
				switch (targetType) {
				case 0:
					this.finishAction();
					break;
				case 1: {
					Player2 target = (Player2) GameScreen.monsterTable.get("" + targetId);
					if (target != null) {
						if (target.isDead()) {
							// A dead target's engaged key is dropped but the cast itself carries
							// on.
							this.cooldowns.remove("" + targetType + "," + targetId);
						}

						// Targeted skills use skill.power as their reach; the player walks into
						// range before any effect applies.
						if (!this.isWithin(target.posX, target.posY, skill.power)) {
							if (!GameScreen.isWalkable(this.posX, this.posY, this.isFlying())
									&& !GameScreen.isWalkable(target.posX, target.posY, this.isFlying())) {
								this.finishAction();
								return;
							}

							this.moveToward(target.posX, target.posY, this.getSpeed());
							return;
						}

						if (this.isEvolved()) {
							target.spawnMarker(2201);
						}

						// Effects fire once per cast: the caster gets the `value` marker, the
						// target gets the `duration` marker.
						if (this.skillPhase == 1) {
							this.skillPhase = 2;
							if (skill.value > 0) {
								this.addMarker(skill.value, skill.flag, 0);
							}

							if (skill.duration > 0) {
								target.addMarker(skill.duration, skill.group, 0);
							}
						}

						this.faceTarget((int) target.posX, (int) target.posY);
					}
					break;
				}
				case 2:
					if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null) {
						Monster tower = Monster.monsters[targetId];

						if (!this.isWithin(tower.posX, tower.posY, skill.power)) {
							this.moveToward(tower.posX, tower.posY, this.getSpeed());
							return;
						}

						if (this.isEvolved()) {
							tower.spawnMarker(2201);
							tower.tryAttack(this);
							int rand = ByteUtil.randomInRange(0, 9);
							switch (rand) {
							case 2:
							case 3:
								tower.resetIdle();
								break;
							default:
								// Extra screen feedback: blinkTicks, and viewMode 4 which
								// updateCamera counts down as a camera shake.
								if (ByteUtil.randomInRange(0, 19) == 1) {
									this.gameScreen.blinkTicks = 2;
								}

								if (ByteUtil.randomInRange(0, 9) == 1) {
									this.gameScreen.viewMode = 4;
								}
								break;
							}
						}

						if (this.skillPhase == 1) {
							this.skillPhase = 2;
							if (skill.value > 0) {
								this.addMarker(skill.value, skill.flag, 0);
							}

							if (skill.duration > 0) {
								tower.addMarker(skill.duration, skill.group, 0);
							}
						}

						this.faceTarget((int) tower.posX, (int) tower.posY);
					}
					break;
				default:
					break;
				}
			}

			// Send the skill once, at the start of the cast
			if (this.skillPhase == 0) {
				this.skillPhase = 1;
				this.sendSkill(skill);
				// The skill packet is sent on the first tick that reaches this point, then the
				// next queued animation or action follows.
				this.nextQueuedAction();
			}

			// Once the cast animation reports frames, the following queued animation or action
			// starts.
			if (AnimationCache.hasFrames(this.getSprite(), this.attributes)) {
				this.nextQueuedAction();
			}
			return;
		}
		case 5:
			// State 5 does nothing here; readSync leaves it when the sync packet no longer reports
			// death.
			return;
		case 6:
			// Interaction state: walk until within one tile by Chebyshev distance (the larger of
			// the x and y gaps), then act.
			switch (targetType) {
			case 4: {
				Npc item = GameScreen.tiles[targetId];
				// targetId indexes GameScreen.items directly; a missing item ends the action.
				if (item == null) {
					break;
				}
				if (ByteUtil.chebyshevDistance(this.posX, this.posY, item.posX, item.posY) > Unit.tileSize) {
					this.moveToward(item.posX, item.posY, this.getSpeed());
					return;
				}

				this.faceTarget((int) item.posX, (int) item.posY);
				// Pickup is sent once, then the action ends and the item's engaged key is dropped.
				GameScreen.client.sendPickup(item);
				this.finishAction();
				this.cooldowns.remove("" + targetType + "," + targetId);
				return;
			}
			case 5: {
				ItemSlot target = GameScreen.getNpc(targetId, false);
				// A missing or unusable NPC returns without ending the action; a usable one in
				// reach is collected and then the action ends below.
				if (target != null && target.canUse()) {
					if (ByteUtil.chebyshevDistance(this.posX, this.posY, target.getX(), target.getY()) > Unit.tileSize) {
						this.moveToward(target.getX(), target.getY(), this.getSpeed());
						return;
					}

					this.faceTarget(target.getX(), target.getY());
					this.gameScreen.onCollect(target);
					break;
				}
				return;
			}
			default:
				break;
			}

			this.finishAction();
			return;
		default:
			break;
		}
	}

	/**
	 * Checks that the current target can still be fought; on failure it also ends the action and
	 * drops the engaged key, so callers see side effects.
	 */
	private boolean isTargetUsable() {
		boolean usable;

		switch (targetType) {
		case 1:
			// Uses canAttack with warnings on, so a refusal also shows the notice to the player.
			usable = this.canAttack((Player2) GameScreen.monsterTable.get("" + targetId), true);
			break;
		case 2:
			if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null
					&& Monster.monsters[targetId].health > 0) {
				return true;
			}
			usable = false;
			break;
		default:
			usable = false;
			break;
		}

		if (!usable) {
			this.finishAction();
			this.cooldowns.remove("" + targetType + "," + targetId);
		}

		return usable;
	}

	/**
	 * Returns the name color used for the given monster.
	 */
	public static int nameColor(Player2 target) {
		// Under flag 1, team members (names ending with a team name) blink between green 0x00FF00
		// and white 0xFFFFFF, switching every three frames: frames 0-2 green, 3-5 white.
		if (GameScreen.player.hasFlag(1)) {
			for (int i = 0; i < GameScreen.instance.teamSize; ++i) {
				if (target.name.endsWith(GameScreen.instance.teamNames[i])) {
					return GameScreen.frameCounter / 3 % 2 == 0 ? 65280 : 16777215;
				}
			}
		}

		// Attackable names are red 0xFF0000; all others get 0.
		if (GameScreen.player.canAttack(target, false)) {
			return 16711680;
		}

		return 0;
	}

	/**
	 * Tells whether the given monster may be attacked, optionally warning the player.
	 */
	public final boolean canAttack(Player2 target, boolean warn) {
		boolean canAttack;

		// Only live targets can be attacked, and only while map.initialized is false.
		if (target != null && !target.isDead() && !GameScreen.map.initialized) {
			// Both sides must have `status` of at least 16; warn only controls whether the notice
			// is shown.
			if (this.status < 16) {
				if (warn) {
					GameScreen.instance.showNotice("B\u1ea1n b\u1eaft bu\u1ed9c \u0111\u1ea1t16c\u1ea5p m\u1edbi c\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng m\u1ee5c ti\u00eau!", false);
				}
				canAttack = false;
			} else if (target.status < 16) {
				if (warn) {
					GameScreen.instance.showNotice("\u0110\u1eebng b\u1eaft n\u1ea1t ng\u01b0\u1eddi m\u1edbi!", false);
				}
				canAttack = false;
			} else if (this.hasFlag(6)) {
				canAttack = target.hasFlag(5);
			} else if (this.hasFlag(5)) {
				canAttack = true;
			} else if (target.hasFlag(6) ||
					SaveSettings.getPermission(0) == 3 && this.title != null && !this.title.equals("") && this.title.equals(target.damage)) {
				canAttack = false;
			} else if (this.hasFlag(1)) {
				// Flag 1 refuses team members matched by name suffix; this returns directly,
				// before the zone test.
				for (int i = 0; i < GameScreen.instance.teamSize; ++i) {
					if (target.name.endsWith(GameScreen.instance.teamNames[i])) {
						return false;
					}
				}
				canAttack = true;
			} else {
				canAttack = true;
			}
		} else {
			canAttack = false;
		}

		if (canAttack) {
			// Neither side may stand inside a safe zone
			if (this.gameScreen.barrierZones != null) {
				for (int j = 0; j < this.gameScreen.barrierZones.length; ++j) {
					// Zone radius is scaled from 16-unit map coordinates to pixels: radius 32 with
					// a tile size of 24 gives 48 px.
					short zoneX = GameScreen.map.columnCenterX(this.gameScreen.barrierZones[j][0]);
					short zoneY = GameScreen.map.rowCenterY(this.gameScreen.barrierZones[j][0]);
					int zoneRadius = this.gameScreen.barrierZones[j][1] * GameMIDlet.tileSize / 16;
					if (ByteUtil.distance(this.posX, this.posY, zoneX, zoneY) < zoneRadius ||
							ByteUtil.distance(target.posX, target.posY, zoneX, zoneY) < zoneRadius) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	private void sendSkill(SkillUpdate skill) {
		// Skills with id 0 or below are never sent.
		if (skill != null && skill.skillId > 0) {
			// Start the cooldown of every slot holding this skill
			for (int i = 0; i < this.gameScreen.cooldowns.length; ++i) {
				if (this.gameScreen.shortcutTypes[i] == 4 && this.gameScreen.shortcutIds[i] == skill.skillId) {
					// Every shortcut slot bound to this skill starts a cooldown equal to
					// skill.damage.
					this.gameScreen.cooldowns[i] = skill.damage;
				}
			}

			new StringBuffer("\u53d1\u9001\u6280\u80fd: ").append(skill.skillId).append(", ").append(targetId).toString();
			GameScreen.noop();
			// Send the skill packet to the server
			ByteArrayOutputStream stream = GameScreen.client.newPacket(3525);
			NetworkClient.writeInt(stream, skill.skillId);
			NetworkClient.writeByte(stream, targetType);
			NetworkClient.writeInt(stream, targetId);
			GameScreen.client.flushPacket(stream);
		}
	}

	private void nextQueuedAction() {
		// Plays the next queued animation; with none left the action ends and, if the target is
		// still usable, an attack resumes.
		if (this.commands.size() > 0) {
			this.setAnimation(((Integer) this.commands.elementAt(0)).intValue());
			this.commands.removeElementAt(0);
		} else {
			this.finishAction();
			if (this.isTargetUsable()) {
				this.setAction((byte) 2);
			}
		}
	}

	private boolean nextAction() {
		// Walk animation plays even when no step is taken.
		this.setAnimation(6);

		// Steps only while a direction key holds `busy` set.
		if (!this.busy) {
			return false;
		}

		int turnAttempt = this.facing2;

		int attemptsUsed;
		// Tries up to four directions, starting from facing2, until canStep accepts one.
		for (attemptsUsed = 0; attemptsUsed < 4; ++attemptsUsed) {
			if (this.canStep(turnAttempt, this.getSpeed(), this.isFlying())) {
				// After a sidestep, facing2 snaps back to the key's direction after three ticks.
				if (attemptsUsed > 0) {
					this.turnTimer = 3;
				}

				// Succeeding on the third try flips the preferred side for next time.
				if (attemptsUsed == 2) {
					this.turnClockwise = !this.turnClockwise;
				}

				this.facing2 = (byte) turnAttempt;
				break;
			}

			// Turn to the side
			turnAttempt = this.turnClockwise ? (turnAttempt + 1 + attemptsUsed) % 4 : (turnAttempt + 3 - attemptsUsed) % 4;
		}

		if (this.turnTimer > 0 && --this.turnTimer == 0) {
			this.facing2 = this.facing;
		}

		// If even the chosen direction is blocked, no step is taken.
		if (!this.canStep(this.facing2, this.getSpeed(), this.isFlying())) {
			return false;
		}

		// One step is dirX/dirY of facing2 times the current speed.
		this.posX += Unit.dirX[this.facing2] * this.getSpeed();
		this.posY += Unit.dirY[this.facing2] * this.getSpeed();
		return true;
	}

	public final void drawCastBar() {
		// The bar is drawn only while a cast is filling.
		if (this.castTime > 0 && this.castProgress < this.castTime) {
			GameScreen.renderer.drawTitleBar(this.castProgress, this.castTime);
		}
	}

	/**
	 * Uses a seed on the targeted tower.
	 */
	public final void useSeedOnTarget() {
		// Needs a live, non-casting player and a tower target for which isInRange(true) holds.
		if (!this.isDead() && !this.isDead2() && targetType == 2) {
			if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null && Monster.monsters[targetId].isInRange(true)) {
				this.gameScreen.absorbTarget = targetId;
				GameScreen.client.absorbSoul(targetId, 0);
				this.gameScreen.startTimer(false, 7, (byte) 3);
				GameScreen.waiting = false;
				// The same 20-second cooldown goes to slots 7 and 15, the matching slot in each
				// shortcut bank.
				short cooldown = GameScreen.secondsToFrames(20);
				this.gameScreen.cooldowns[7] = cooldown;
				this.gameScreen.cooldownMax[7] = cooldown;
				this.gameScreen.cooldowns[15] = cooldown;
				this.gameScreen.cooldownMax[15] = cooldown;
			}
		}
	}

	private void cancelPending() {
		// An unfinished progress of kind 3 is abandoned by zeroing its target and its maximum;
		// walking, attacking and casting all call this.
		if (this.gameScreen.progressAction == 3 && GameScreen.progress < GameScreen.progressMax) {
			this.gameScreen.absorbTarget = 0;
			GameScreen.progressMax = 0;
		}
	}

	/**
	 * Uses a skill on the selected target.
	 */
	public final boolean useSkill(short skillId) {
		// No new skill while one is being cast.
		if (this.isDead2()) {
			return false;
		}

		SkillUpdate skill = (SkillUpdate) this.skills.get("" + skillId);
		if (skill == null) {
			return false;
		}

		this.skillPhase = 0;
		this.currentSkill = skillId;
		if (this.currentSkill == -1) {
			GameScreen.noop();
			return false;
		}

		// A positive `cost` means the skill is still cooling down; tickCooldowns lowers it by one
		// per tick and a successful use sets it to skill.damage.
		if (skill.cost > 0) {
			GameScreen.noop();
			return false;
		}

		// Example: energy 50 and maxEnergy 100 allow skills with range up to 200.
		if (skill.range > this.maxEnergy * this.energy / 25) {
			return false;
		}

		boolean ready;
		if (this.hasFlag(18)) {
			this.finishAction();
			ready = false;
		} else {
			SkillUpdate current = (SkillUpdate) this.skills.get("" + this.currentSkill);
			if (current == null) {
				ready = false;
			} else if (current.type != 0 && current.type != 3 && current.type != 4 && current.type != 5) {
				ready = this.isTargetUsable();
			} else {
				if (this.blocked) {
					this.blocked = false;
				}
				ready = true;
			}
		}

		if (!ready) {
			return false;
		}

		// The target is marked engaged, the skill's animation commands are queued, and the cast
		// bar restarts with `slot` ticks.
		this.cooldowns.put("" + targetType + "," + targetId, "");
		this.parseCommands(skill.target);
		this.castProgress = 0;
		this.castTime = skill.slot;
		skill.cost = skill.damage;
		this.setAction((byte) 3);
		return true;
	}

	/**
	 * Loads player data from server response.
	 */
	public final void loadPlayer(DataInputStream in) {
		try {
			// Fields are reset before reading, so a failed read leaves defaults in place of the
			// previous player.
			this.action = 5;
			this.name = "";
			this.playerId = 0;
			this.posX = 0;
			this.posY = 0;
			this.title = "";
			this.note = "";
			this.repeatCount = 0;
			this.rank = 0;
			this.cooldowns.clear();
			this.skills.clear();
			this.currentSkill = -1;
			this.path = null;
			this.playerId = in.readInt();
			this.name = in.readUTF();
			this.kind2 = in.readByte();

			GameScreen.currentMap = in.readInt();
			// Coordinates arrive in 16-unit map units: 160 with a tile size of 24 becomes 240 px.
			this.setPosition((short) (in.readShort() * GameMIDlet.tileSize / 16), (short) (in.readShort() * GameMIDlet.tileSize / 16));

			// Camera recentres on the new position and the map buffer is redrawn.
			GameScreen.player.updateCamera();
			GameScreen.map.bufferValid = false;
			this.note = in.readUTF();

			// props[0] selects the class, used for hit radius, swing speed and the stat factors
			// below.
			for (int i = 0; i < this.props.length; ++i) {
				this.props[i] = in.readByte();
			}

			// A freshly loaded player faces direction 2 and is idle.
			this.facing = 2;
			this.setAction((byte) 0);
			new StringBuffer("\u73a9\u5bb6\u521d\u59cb\uff1a ").append(this.action).append("country=").append(this.kind2).append(",sex=")
					.append(this.props[1]).append(",job=").append(this.props[0]).append("\u5750\u6807:  ").append(this.posX).append(", ")
					.append(this.posY).toString();
			GameScreen.noop();
		} catch (IOException var5) {
			var5.printStackTrace();
		}
	}

	/**
	 * Updates player state from server packet.
	 */
	public final void readStatus(DataInputStream in) {
		try {
			// status is read unsigned but stored in a byte, so only values up to 127 keep their
			// sign.
			this.status = (byte) in.readUnsignedByte();
			this.health = in.readByte();
			this.pace = in.readInt();
			this.energy = in.readByte();
			this.maxEnergy = in.readInt();
			this.manaRegen = in.readByte();
			new StringBuffer("\u8840\u84dd: ").append(this.health).append(", ").append(this.pace).append(", ").append(this.energy)
					.append(", ").append(this.maxEnergy).append(", ").append(this.manaRegen).toString();
			GameScreen.noop();
		} catch (Exception var4) {
			// a malformed status packet is ignored
		}
	}

	public final boolean isEvil() {
		return this.evilPoints > 0;
	}

	public final boolean isDead2() {
		// True only while casting (state 3).
		if (this.action == 3) {
			return true;
		}
		return false;
	}

	private void setAction(byte actionType) {
		switch (actionType) {
		// Entering state 5 forgets all engaged targets and cancels with a delay.
		case 5:
			this.cooldowns.clear();
			this.gameScreen.cancelWithDelay();
			break;
		case 2:
			this.cancelPending();
			// Re-entering attack while already attacking keeps the current swing timer.
			if (this.action != actionType) {
				this.waitTicks = 0;
				this.attacking2 = true;
			}
			break;
		case 3:
			this.cancelPending();
			break;
		default:
			break;
		}

		this.action = actionType;
	}

	/**
	 * Handles a game key.
	 */
	public final void onKey(int key) {
		// Key 2048 zeroes the ignore window.
		if (key == 2048) {
			ignoreTimer = 0;
		}

		switch (key) {
		// Key 2 drops the target and starts the ignore window; with no target it first empties the
		// ignore list.
		case 2:
			if (targetType == 0) {
				this.ignoredTargets.clear();
			}
			ignoreTimer = ignoreDuration;
			clearTarget();
			return;
		// Direction keys map to directions 0, 2, 3 and 1.
		case 8192:
			this.startMove((byte) 0);
			return;
		case 16384:
			this.startMove((byte) 2);
			return;
		case 32768:
			this.startMove((byte) 3);
			return;
		case 65536:
			this.startMove((byte) 1);
			return;
		// Key 131072 engages the current target, or cancels the action under flag 17; moveToTile
		// queues it when no path is found.
		case 131072:
			if (this.hasFlag(17)) {
				this.finishAction();
				return;
			}
			this.engageTarget();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts attacking, harvesting or talking to the current target.
	 */
	private void engageTarget() {
		// No new engagement while casting.
		if (this.isDead2()) {
			return;
		}

		switch (targetType) {
		case 1: {
			Player2 target = (Player2) GameScreen.monsterTable.get("" + targetId);
			if (target != null) {
				this.faceTarget((int) target.posX, (int) target.posY);
				// A player who cannot be attacked opens the social menu for that player instead.
				if (!this.canAttack(target, false)) {
					this.gameScreen.showPlayerMenu(GameText.socialTabs, target.playerId);
					GameScreen.lastMessage = target.name;
					return;
				}

				this.cooldowns.put("" + targetType + "," + targetId, "");
				this.setAction((byte) 2);
				return;
			}
			break;
		}
		case 2:
			// Towers are engaged only when getTower returns one; the face-to uses Monster.monsters
			// with the same index.
			if (GameScreen.getTower(targetId) != null) {
				this.cooldowns.put("" + targetType + "," + targetId, "");
				this.setAction((byte) 2);
				this.faceTarget((int) Monster.monsters[targetId].posX, (int) Monster.monsters[targetId].posY);
				return;
			}
			break;
		// Items and NPCs enter state 6, handled by updateState.
		case 4:
		case 5:
			this.cooldowns.put("" + targetType + "," + targetId, "");
			this.setAction((byte) 6);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts walking in the given direction.
	 */
	private void startMove(byte direction) {
		// Flag 16 blocks manual movement.
		if (this.hasFlag(16)) {
			return;
		}

		this.facing2 = direction;
		// Moving cuts a running cast by filling its bar.
		if (this.castProgress < this.castTime) {
			this.castProgress = this.castTime;
		}

		this.cancelPending();
		this.busy = true;
		this.facing = direction;

		if (this.hasFlag(11)) {
			GameScreen.client.sendAutoFight();
		}

		// Manual movement ends auto-walk and forgets the route.
		if (this.blocked) {
			this.finishAutoPath();
			this.route = null;
		}

		this.setAction((byte) 1);
	}

	/**
	 * Resets the player's movement state.
	 */
	public final void stopMoving() {
		// Only a manual walk is ended here.
		if (this.busy) {
			this.finishAction();
		}
	}

	/**
	 * Renders the player on screen, adjusting position based on camera offset.
	 */
	public final void draw() {
		if (this.isDead()) {
			// While dead the player menu is closed and state 5 is re-entered every frame.
			GameScreen.playerMenuOpen = false;
			this.setAction((byte) 5);
		}

		int spriteX = this.posX - TileMap.cameraX;
		// Sprite is drawn four pixels below the logical position.
		int spriteY = this.posY - TileMap.cameraY + 4;
		GameScreen.renderer.drawDot(spriteX, spriteY);

		if (this.isDead()) {
			// Show death effect
			AnimationCache.setPosFlags(GameScreen.getAnimation(2202), spriteX, spriteY, 0, 0);
			return;
		}

		this.drawRankEffect(spriteX, spriteY);
		// Phase 2 mirrors the sprite when facing 1 unless `flipped` is set.
		this.phase = this.facing == 1 && !flipped ? (byte) 2 : (byte) 0;

		// Flying status: drawn higher above the ground
		if (this.isFlying()) {
			spriteY -= 8;
		}

		// Trackers are updated once before and once after the body so attached effects layer
		// around it.
		this.updateTrackers(false);
		AnimationCache.playAtData(this.getSprite(), spriteX, spriteY, this.attributes, this.phase == 2, this.props);
		this.updateTrackers(true);
	}

	/**
	 * Draws the player's name, title, and note in the UI.
	 */
	public final void drawLabels() {
		// Font is toggled before and after the labels so the caller's font comes back.
		GameScreen.toggleFont();

		// Permission 3 equal to 1 hides name, title and note.
		if (SaveSettings.getPermission(3) != 1) {
			int verticalOffset = this.height3 + 5;
			int textY = this.posY - verticalOffset - TileMap.cameraY - 5;

			// Raise text position for flying players
			if (this.isFlying()) {
				textY -= 8;
			}

			if (this.name != null) {
				// Red with flag 5, otherwise yellow; flag 6 or a level below 16 overrides both.
				int nameColor = this.hasFlag(5) ? 16711680 : 16773120;
				if (this.hasFlag(6) || this.status < 16) {
					nameColor = 1877247;
				}

				Painter.drawOutlinedText(this.name, this.posX - TileMap.cameraX, textY, nameColor, 0, 33, !this.hasFlag(5));

				// Flag 1 adds a team icon to the right of the name, picked by flag 2.
				if (this.hasFlag(1)) {
					Image guardImage;
					if (this.hasFlag(2)) {
						guardImage = GameScreen.getImage(0, 11);
					} else {
						guardImage = GameScreen.getImage(0, 12);
					}

					ImageUtil.drawImageRegion(GameScreen.graphics, guardImage, 0, 0, guardImage.getWidth(),
							guardImage.getHeight(), 0, this.posX - TileMap.cameraX + TextUtil.measureWidth(this.name) / 2 + 5,
							textY - 14, 20);
				}

				// Rank icon left of the name
				if (this.rank > 0) {
					int iconGap = 3;
					Image rankIcon;
					if (this.rank == 1) {
						rankIcon = GameScreen.getImage(0, 17);
						iconGap = 5;
					} else {
						rankIcon = GameScreen.getImage(0, 18);
					}

					ImageUtil.drawImage(GameScreen.graphics, rankIcon,
							this.posX - TileMap.cameraX - (TextUtil.measureWidth(this.name) >> 1) - rankIcon.getWidth() - 2,
							textY - rankIcon.getHeight() - iconGap, 20);
				}

				// Each drawn line moves the next one up by nearly a line height.
				textY -= GameScreen.lineHeight - 2;
			}

			if (this.title != null && this.title.length() > 0) {
				Painter.drawOutlinedText(this.title, this.posX - TileMap.cameraX, textY, 16101403, 0, 33, true);
				textY -= GameScreen.lineHeight - 3;
			}

			// Character note
			if (this.note != null && !this.note.equals("") && !this.note.equals("Kh\u00f4ng")) {
				// Note text is drawn in text mode 0 and mode 1 is restored afterwards.
				Painter.textMode = 0;
				Painter.drawColoredText(this.note, this.posX - TileMap.cameraX, textY, 33, Painter.getPaletteColor(11));
				Painter.textMode = 1;
			}
		}

		GameScreen.toggleFont();
		// Per-frame effect bookkeeping runs even when labels are hidden.
		this.removeMarker();
		this.drawLabel();
		this.updateEffects();
	}

	/**
	 * Sets the player's position to the map's spawn tile.
	 */
	public final void resetToSpawn() {
		// A map width of 0 would divide by zero below.
		if (GameScreen.map.mapWidth <= 0) {
			return;
		}

		// cellSpan is a cell index: column = index % width and row = index / width, placed at the
		// column centre and the row's bottom edge. Example: index 53, width 10, tile size 24 gives
		// x 84, y 144.
		this.posX = (short) (GameScreen.map.cellSpan % GameScreen.map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
		this.posY = (short) (GameScreen.map.cellSpan / GameScreen.map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize);
		GameScreen.map.bufferValid = false;
		GameScreen.client.sendRespawn();
		this.gameScreen.cancelAction();
		this.cooldowns.clear();
	}

	/**
	 * Handles map pointer input for movement.
	 */
	public final void handlePointer() {
		CharacterScreen.isAvailable();

		// Acts only on an active touch with no pending key, a live player and a non-zero touch
		// point.
		if (GameScreen.isTouchActive() && GameScreen.pendingKeyCode == 0 && !this.isDead() && (GameScreen.touchX != 0 || GameScreen.touchY != 0)) {
			if (GameScreen.isBusy()) {
				return;
			}

			// Ignore the pointer on the soft key area
			if (GameScreen.touchX >= 0 && GameScreen.touchX <= GameScreen.screenWidth && GameScreen.touchY >= 0
					&& GameScreen.touchY <= GameScreen.screenHeight - 30) {
				int pointerTile;
				// Cells at or below 0 are not walk targets.
				if ((pointerTile = Painter.getScreenCell()) <= 0) {
					return;
				}

				this.moveToTile(pointerTile);
				if (this.hasFlag(11)) {
					GameScreen.client.sendAutoFight();
				}

				// Tapping the map cancels any auto-walk route.
				if (this.route != null) {
					this.route = null;
				}
				GameScreen.clearTouch();
			}
		}
	}

	/**
	 * Reads a navigation route containing multiple auto-navigation points.
	 */
	public final void loadState(DataInputStream in) throws IOException {
		// One byte count, then a {map id, tile} int pair per entry, then the mode byte; reads must
		// follow this order.
		byte count = in.readByte();
		this.route = new int[count][2];

		for (int i = 0; i < count; ++i) {
			this.route[i][0] = in.readInt();
			this.route[i][1] = in.readInt();
			new StringBuffer("\u81ea\u52a8\u5bfb\u8def").append(count).append(": ").append(i).append(" :  ")
					.append(this.route[i][0]).append(", ").append(this.route[i][1]).toString();
			GameScreen.noop();
		}

		this.autoMode = in.readByte();
		// Walking starts at once and any pending action is cancelled.
		this.startAutoPath();
		this.gameScreen.cancelAction();

		// Under flag 11 a found path also sends the auto-fight request.
		if (this.path != null && this.path.length > 0 && GameScreen.player.hasFlag(11)) {
			GameScreen.client.sendAutoFight();
		}
	}

	public final boolean isWithin(int x, int y, int range) {
		// Inclusive: a point exactly `range` away counts as within.
		if (ByteUtil.distance(x, y, this.posX, this.posY) <= range) {
			return true;
		}
		return false;
	}

	/**
	 * Walks toward the route's tile on the current map, or finishes the route.
	 */
	public final boolean startAutoPath() {
		// Only tiles above 0 are walked to; -1 (none on this map) or 0 finishes auto-walk instead,
		// and exceptions while pathing return false. `waiting` is cleared on every exit.
		Scene.enter(false);
		try {
			int tile;
			if ((tile = this.routeTarget()) > 0) {
				this.moveToTile(tile);
				GameScreen.waiting = false;
				return true;
			}
		} catch (Exception e) {
			GameScreen.waiting = false;
			return false;
		}
		this.finishAutoPath();
		GameScreen.waiting = false;
		return false;
	}

	private int routeTarget() {
		// Returns the first entry for the current map whose tile is nonzero, or -1.
		if (this.route != null) {
			for (int i = 0; i < this.route.length; ++i) {
				if (GameScreen.currentMap == this.route[i][0] && this.route[i][1] != 0) {
					return this.route[i][1];
				}
			}
		}
		return -1;
	}

	public final void moveToTile(int tile) {
		// Already on the tile: nothing to do.
		if (GameScreen.map.cellIndex(this.posX, this.posY) == tile) {
			return;
		}

		new StringBuffer().append(GameScreen.map.cellIndex(this.posX, this.posY)).append("--------\u5bfb\u8def:  ").append(tile).toString();
		GameScreen.noop();
		// Flying walks straight to the tile centre without pathfinding; `blocked` marks auto-walk.
		if (this.isFlying()) {
			this.targetX = (short) (tile % GameScreen.map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
			this.targetY = (short) (tile / GameScreen.map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
			this.blocked = true;
			return;
		}

		// Path search starts from the player's current tile.
		this.path = this.gameScreen.findPath(this.posX / GameMIDlet.tileSize, this.posY / GameMIDlet.tileSize, tile, this.isFlying());
		if (this.path != null && this.path.length > 0) {
			flipped = false;
			this.blocked = true;
			// The player snaps to the first node's centre, whose coordinates are then zeroed.
			this.setPosition((short) (this.path[0][0] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2),
					(short) (this.path[0][1] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2));
			this.path[0][0] = 0;
			this.path[0][1] = 0;
			return;
		}

		// With no path, key 131072 is queued so the next input step engages the target.
		GameScreen.pendingKeyCode = 131072;
		GameScreen.waiting = false;
		this.finishAction();
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	/**
	 * Centers the camera on the player within the map bounds.
	 */
	public final void updateCamera() {
		// Camera centres on the player and is clamped to the map only while the player lies inside
		// the map bounds (10 px of grace below).
		TileMap.cameraX = this.posX - (GameScreen.screenWidth >> 1);
		TileMap.cameraY = this.posY - GameScreen.screenHeight / 2;
		if (this.posX + this.width / 2 > 0 && this.posY > 0 && this.posX < GameScreen.map.pixelWidth
				&& this.posY < GameScreen.map.pixelHeight + 10) {
			if (TileMap.cameraX < 0) {
				TileMap.cameraX = 0;
			}
			if (TileMap.cameraY < 0) {
				TileMap.cameraY = 0;
			}
			if (TileMap.cameraX > GameScreen.map.pixelWidth - GameScreen.screenWidth) {
				TileMap.cameraX = GameScreen.map.pixelWidth - GameScreen.screenWidth;
			}
			if (TileMap.cameraY > GameScreen.map.pixelHeight - GameScreen.screenHeight) {
				TileMap.cameraY = GameScreen.map.pixelHeight - GameScreen.screenHeight;
			}

			// Screen shake
			if (this.gameScreen.viewMode > 0) {
				// Shake alternates: even remainders net +2, odd ones -2. viewMode 4 gives -2, +2,
				// -2, +2 over four frames.
				this.gameScreen.viewMode--;
				switch (this.gameScreen.viewMode % 2) {
				case 0:
					TileMap.cameraX += 4;
					TileMap.cameraY += 4;
					break;
				case 1:
					break;
				default:
					return;
				}
				TileMap.cameraX -= 2;
				TileMap.cameraY -= 2;
			}
			return;
		}

		// A player outside the map is respawned, except while a scene is being entered.
		if (!Scene.entering) {
			this.resetToSpawn();
		}
	}

	@Override
	public final void finishAction() {
		// Clears attack state, fills the cast bar and drops queued animations before the base
		// class finishes.
		this.attacking2 = false;
		this.castProgress = this.castTime;
		this.commands.removeAllElements();
		super.finishAction();
	}

	/**
	 * Applies a health and energy sync packet.
	 */
	public final void readSync(DataInputStream in) throws IOException {
		this.health = in.readByte();
		this.energy = in.readByte();
		this.statusFlags = in.readLong();
		// State 5 is entered or left only on a change, so repeated syncs do not restart it.
		if (this.isDead()) {
			if (this.action != 5) {
				GameScreen.noop();
				this.setAction((byte) 5);
				this.finishAction();
			}
		} else if (this.action == 5) {
			GameScreen.noop();
			this.setAction((byte) 0);
		}
		new StringBuffer("\u540c\u6b65").append(this.health).append(",").append(this.energy).append(", ").append(this.statusFlags).toString();
		GameScreen.noop();
	}

	public final void tickCooldowns() {
		// Ticking the ignore window down to zero empties the ignore list.
		if (ignoreTimer > 0 && --ignoreTimer == 0) {
			this.ignoredTargets.clear();
		}

		if (this.skills != null) {
			Enumeration all = this.skills.elements();
			while (all.hasMoreElements()) {
				SkillUpdate skill;
				// Each skill's cooldown drops by one per call until it reaches 0.
				if ((skill = (SkillUpdate) all.nextElement()) != null && skill.cost > 0) {
					skill.cost--;
				}
			}
		}
	}

	public static void clearTarget() {
		// bestDist 0 lets the next candidate win; targetDirty makes the marker glide.
		Hero.bestDist = 0;
		Hero.targetType = 0;
		Hero.targetId = 0;
		Hero.targetDirty = true;
	}

	public final void ignoreTarget() {
		// Only records the target while the ignore window is open.
		if (Hero.ignoreTimer > 0) {
			this.ignoredTargets.put("" + Hero.targetType + "," + Hero.targetId, "");
		}
	}

	/**
	 * Offers a candidate target; the nearest one in range becomes the current target.
	 */
	public final void considerTarget(byte type, int id, int x, int y) {
		// Type 0 and types beyond attackCosts are ignored; attackCosts must be set, as cinitclone
		// does.
		if (type != 0 && type < Hero.attackCosts.length) {
			// Player targets are not picked during auto-walk, off-screen candidates (100 px
			// margin) never, and under flag 11 only towers.
			if (type == 1 && this.blocked) {
				return;
			}

			if (!GameScreen.isOnScreen(x, y, 100, 100)) {
				return;
			}

			if (this.hasFlag(11) && type != 2) {
				return;
			}

			// Range in pixels: a tower (type 2) has 5 tiles, 120 px at a tile size of 24; engaged
			// targets get double, 240; targets behind the facing get half, 60.
			int stopDistance = Hero.attackCosts[type] * GameMIDlet.tileSize;
			int targetDistance = ByteUtil.distance(x, y, this.posX, this.posY);
			if (this.cooldowns.containsKey("" + type + "," + id)) {
				stopDistance = Hero.attackCosts[type] * GameMIDlet.tileSize << 1;
			} else if (this.facing == 0 && y > this.posY || this.facing == 2 && y < this.posY ||
					this.facing == 3 && x > this.posX || this.facing == 1 && x < this.posX) {
				stopDistance /= 2;
			}

			// Attackable players get two extra tiles.
			if (type == 1 && this.canAttack((Player2) GameScreen.monsterTable.get("" + id), false)) {
				stopDistance += 2 * GameMIDlet.tileSize;
			}

			// An out-of-range candidate that is the current target is dropped.
			if (targetDistance > stopDistance) {
				if (isTarget(type, id)) {
					clearTarget();
				}
				return;
			}

			// A candidate replaces the pick only when there is none, or during the ignore window
			// when it is nearer; outside that window the first pick stays.
			if ((Hero.bestDist == 0 || Hero.targetType == 0 || Hero.ignoreTimer > 0 && targetDistance < Hero.bestDist)
					&& targetDistance <= stopDistance
					&& !this.ignoredTargets.containsKey("" + type + "," + id)) {
				// Player targets are disabled when permission 6's step value is 0.
				if (GameText.percentSteps[SaveSettings.getPermission(6)] == 0 && type == 1) {
					return;
				}

				Hero.bestDist = targetDistance;
				Hero.targetType = type;
				Hero.targetId = id;
				Hero.targetDirty = true;
			}
		}
	}

	/**
	 * Checks whether the current type and ID match the combat target.
	 */
	public static boolean isTarget(byte type, int id) {
		return Hero.targetType == type && Hero.targetId == id;
	}

	/**
	 * Tracks the target position for the marker. Falls back if no target found.
	 */
	public final void updateMarker() {
		// With no valid target the marker heads for the player's own position.
		int posX = this.posX;
		int posY = this.posY;

		// A target whose marker left the screen (50 px margin) is dropped.
		if (!GameScreen.isOnScreen(Hero.targetX2, Hero.targetY2, 50, 50)) {
			clearTarget();
		}

		switch (Hero.targetType) {
		case 1: {
			Player2 target = (Player2) GameScreen.monsterTable.get("" + Hero.targetId);
			if (target != null) {
				posX = target.posX;
				posY = target.posY;
				break;
			}

			clearTarget();
			break;
		}
		case 2:
			// Like other tower checks, targetId is bounds-checked against Tower.all here.
			if (Monster.monsters == null || Hero.targetId >= Monster.monsters.length || Monster.monsters[Hero.targetId] == null ||
					!Monster.monsters[Hero.targetId].isInRange(true)) {
				clearTarget();
				break;
			}

			posX = Monster.monsters[Hero.targetId].posX;
			posY = Monster.monsters[Hero.targetId].posY;
			break;
		case 4:
			if (GameScreen.tiles == null || Hero.targetId >= GameScreen.tiles.length ||
					GameScreen.tiles[Hero.targetId] == null || GameScreen.tiles[Hero.targetId].visibility == 1) {
				clearTarget();
				break;
			}

			posX = GameScreen.tiles[Hero.targetId].posX;
			posY = GameScreen.tiles[Hero.targetId].posY;
			break;
		case 5: {
			ItemSlot target = GameScreen.getNpc(Hero.targetId, false);
			if (target == null || !target.canUse()) {
				clearTarget();
				break;
			}

			// NPC markers sit half a cell right and three quarters of a cell down from the NPC's
			// origin.
			posX = target.getX() + GameScreen.cellSize / 2;
			posY = target.getY() + GameScreen.cellSize * 3 / 4;
			break;
		}
		default:
			break;
		}

		if (Hero.targetDirty) {
			// After a target change the marker moves halfway once: old 100, new 200 gives 150,
			// then 200 on the next call.
			Hero.targetX2 = (posX + Hero.targetX2) / 2;
			Hero.targetY2 = (posY + Hero.targetY2) / 2;
			Hero.targetDirty = false;
		} else {
			Hero.targetX2 = posX;
			Hero.targetY2 = posY;
		}
	}

	/**
	 * Renders the target marker, or drops the target once it leaves the screen.
	 */
	public final void drawMarker() {
		SpriteAnimation marker = GameScreen.getAnimation(2204);
		// Marker drawn six pixels below the target; off-screen the target is dropped.
		if (GameScreen.isOnScreen(Hero.targetX2, Hero.targetY2, this.width, this.height3)) {
			AnimationCache.setPos(marker, Hero.targetX2 - TileMap.cameraX, Hero.targetY2 - TileMap.cameraY + 6);
		} else {
			clearTarget();
		}
	}

	/**
	 * Reads a skill list from the server and loads effects as needed.
	 */
	public final void readSkills(DataInputStream in) throws IOException {
		// One count byte, then SkillUpdate reads each record itself; a repeated id replaces the
		// earlier entry.
		byte skillCount = in.readByte();

		for (int i = 0; i < skillCount; ++i) {
			SkillUpdate skill = new SkillUpdate(in);
			// Preload the model for the skill effect.
			if (GameScreen.alwaysFalse()) {
				if (skill.duration > 0) {
					GameScreen.getAnimation(skill.duration);
				} else if (skill.value > 0) {
					GameScreen.getAnimation(skill.value);
				}
			}

			this.skills.put("" + skill.skillId, skill);
		}
	}

	/**
	 * Maps a level to a value that grows every ten levels, with extra steps at high levels.
	 */
	public static int scaledLevel(int level) {
		// Integer division truncates toward zero, so levels below 12 give 2. Example: 85 gives 2 +
		// 8 = 10, plus 2 for level 82 and up = 12; 112 gives 13 + 12 = 25.
		int stepValue = 2 + (level - 2) / 10;
		if (level >= 112) {
			stepValue += 12;
		} else if (level >= 102) {
			stepValue += 8;
		} else if (level >= 92) {
			stepValue += 4;
		} else if (level >= 82) {
			stepValue += 2;
		}

		return stepValue;
	}

	/**
	 * Returns the stat value for the selected type including bonuses.
	 */
	public final int getTotalStat(int statType) {
		// Attributes 1-4 plus the pending point changes feed the formula.
		int base = this.computeStat(statType, this.gameScreen.attributes[1] + this.gameScreen.pointDeltas[0],
				this.gameScreen.attributes[2] + this.gameScreen.pointDeltas[1], this.gameScreen.attributes[3] + this.gameScreen.pointDeltas[2],
				this.gameScreen.attributes[4] + this.gameScreen.pointDeltas[3]);

		// Types above 4 also add the flat attribute with the same index.
		if (statType > 4) {
			base += this.gameScreen.attributes[statType];
		}

		// Types 13 and 14 are never below types 5 and 6.
		if (statType == 13 || statType == 14) {
			base = Math.max(this.getTotalStat(statType - 8), base);
		}

		return base;
	}

	/**
	 * Returns how much the bonuses add to the selected stat.
	 */
	public final int getBonusStat(int statType) {
		// Same formula without pending points; the difference from getTotalStat is what the
		// pending points add.
		int base = this.computeStat(statType, this.gameScreen.attributes[1], this.gameScreen.attributes[2], this.gameScreen.attributes[3],
				this.gameScreen.attributes[4]);

		if (statType > 4) {
			base += this.gameScreen.attributes[statType];
		}

		if (statType == 13 || statType == 14) {
			base = Math.max(this.getTotalStat(statType - 8) - this.getBonusStat(statType - 8), base);
		}

		return this.getTotalStat(statType) - base;
	}

	private int computeStat(int statType, int power, int agility, int stamina, int spirit) {
		switch (statType) {
		case 0:
			// Example for class 3 (factor 16), status 20, spirit 10: 10 * (200 + 320) + 100 * 20 *
			// 16 = 37200, divided by 10 gives 3720.
			return (spirit * (200 + this.status * this.hpFactor(this.props[0])) + 100 * this.status * this.hpFactor(this.props[0])) / 10;
		case 1:
			return (stamina * (200 + this.status * this.mpFactor(this.props[0])) + this.status * 75 * this.mpFactor(this.props[0])) / 10;
		case 5:
			switch (this.props[0]) {
			case 1:
			case 7:
			case 8:
				return agility * 3 + (power << 1);
			default:
				return power * 3 + (agility << 1);
			}
		case 6:
			// Example: stamina 10, agility 5 gives (250 + 100 + 25) / 25 = 15.
			return (stamina * 25 + stamina * stamina + agility * agility) / 25;
		case 7: {
			int factor = 10;
			switch (this.props[0]) {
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
			return factor * agility;
		}
		case 8: {
			int factor = 10;
			switch (this.props[0]) {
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
			return factor * power;
		}
		case 9:
			return spirit * (20 + this.status) / 10;
		case 10:
			return stamina;
		case 11: {
			int factor = 10;
			switch (this.props[0]) {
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
			return factor * agility;
		}
		case 12:
			return spirit * (this.props[0] == 3 ? 20 : 10);
		case 13:
			switch (this.props[0]) {
			case 1:
			case 7:
			case 8:
				return agility * 5 + (power << 1);
			default:
				return power * 5 + (agility << 1);
			}
		case 14:
			return (stamina * 9 + stamina * stamina) / 9;
		default:
			return 0;
		}
	}

	private int hpFactor(byte job) {
		// Classes outside 0-8 fall back to 10.
		switch (job) {
		case 0:
		case 1:
		case 2:
			return 9;
		case 3:
			return 16;
		case 4:
			return 13;
		case 5:
			return 9;
		case 6:
			return 12;
		case 7:
			return 11;
		case 8:
			return 12;
		default:
			return 10;
		}
	}

	private int mpFactor(byte job) {
		switch (job) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
		case 8:
			return 10;
		case 5:
			return 15;
		case 6:
			return 14;
		default:
			return 10;
		}
	}

	public static void cinitclone() {
		byte[] steps = new byte[]{5, 10, 20};

		// Selection ranges in tiles per target type; type 3 has 0.
		Hero.attackCosts = new int[]{1, 3, 5, 0, 4, 4};
		Hero.targetDirty = false;
		// The ignore window lasts 60 ticks.
		Hero.ignoreDuration = 60;
	}

	public static void clears() {
		Hero.dirState = 0;
		Hero.flipped = false;
		Hero.targetType = 0;
		Hero.targetId = 0;
		Hero.bestDist = 0;
		// attackCosts becomes null, so cinitclone must run again before considerTarget is called.
		Hero.attackCosts = null;
		Hero.targetX2 = 0;
		Hero.targetY2 = 0;
		Hero.targetDirty = false;
		Hero.ignoreTimer = 0;
		Hero.ignoreDuration = 0;
	}

	static {
		// The class registers with Static, then its statics are initialised.
		Static.regClass(25);
		cinitclone();
	}
}
