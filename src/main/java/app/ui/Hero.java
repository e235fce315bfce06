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
	private byte waitTicks;
	private boolean attacking2;
	public int energy;
	public int maxEnergy;

	private byte castProgress;
	private byte castTime;
	private byte skillPhase;
	private String note = "";

	public int repeatCount = 0;
	private int[][] route = null;
	private byte autoMode;
	public static byte dirState;

	public Hashtable skills = new Hashtable();
	private short currentSkill;
	public Hashtable cooldowns = new Hashtable();
	public byte tileX;
	public byte tileY;

	private int[][] statTable = new int[4][4];
	private int[] statBase = new int[4];
	private byte turnTimer;
	private byte facing2;
	private boolean turnClockwise;

	static boolean flipped;
	static byte targetType;
	static int targetId;
	private static int bestDist;
	private static int[] attackCosts;
	private static int targetX2;
	private static int targetY2;
	private static boolean targetDirty;
	private Hashtable ignoredTargets = new Hashtable();
	private static byte ignoreTimer;
	private static byte ignoreDuration;

	/**
	 * Reads the stat table, optionally preceded by the stat header.
	 */
	public final void readStatTable(DataInputStream in, boolean withHeader) throws IOException {
		GameScreen.waiting = false;
		if (withHeader) {
			GameScreen.instance.statsLoaded = true;
			GameScreen.instance.statPoints = in.readInt();
			// The unnamed int and short are read only to keep the stream aligned.
			in.readInt();
			GameScreen.instance.baseStats[0] = in.readInt();
			in.readShort();
		}

		for (int row = 0; row < this.statTable.length; ++row) {
			for (int col = 0; col < this.statTable[row].length; ++col) {
				this.statTable[row][col] = in.readInt();
			}
			// Column 0 of each row is kept as the row's base value.
			this.statBase[row] = this.statTable[row][0];
		}
	}

	Hero() {
		super((byte) 0);
		this.gameScreen = GameScreen.instance;
		this.width = 40;
		this.height3 = 45;
	}

	/**
	 * Checks whether the player stands on a map gate and passes through it.
	 */
	public final void checkGates() {
		boolean noGateNearby = true;
		for (byte gate = 0; gate < GameScreen.mapInfo.gateCount; ++gate) {
			short gateX = GameScreen.mapInfo.tileX(GameScreen.mapInfo.gateTiles[gate]);
			short gateY = GameScreen.mapInfo.tileY(GameScreen.mapInfo.gateTiles[gate]);
			boolean inRange;
			// While auto-walking, a gate only counts if the path's end (or the flying destination)
			// is also near it, so passing close to a gate on the way elsewhere does not trigger
			// it.
			if ((inRange = this.isWithin(gateX, gateY, GameMIDlet.tileSize)) && this.blocked) {
				inRange = this.isWithin(
						this.path != null ? this.path[this.path.length - 1][0] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2 : (int) this.destX,
						this.path != null ? this.path[this.path.length - 1][1] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2 : (int) this.destY,
						GameMIDlet.tileSize);
			}

			if (inRange) {
				noGateNearby = false;
				// A nonzero lock blocks the gate and shows a message, and Transition.ready stays
				// unchanged.
				if (GameScreen.mapInfo.gateLocks[gate] != 0) {
					this.gameScreen.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n th\u00f4ng qua", true);
					return;
				}

				if (this.route != null) {
					for (int i = 0; i < this.route.length; ++i) {
						if (GameScreen.currentMap == this.route[i][0] && MathUtil.distance(gateX, gateY,
								GameScreen.mapInfo.tileX(this.route[i][1]), GameScreen.mapInfo.tileY(this.route[i][1])) < 60) {
							// The route entry for this map is marked used with -1; routeTarget
							// then skips it because its map no longer matches.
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

				// Transition.ready is cleared elsewhere and set again only below, once the player
				// is off all gates, so standing on a gate sends one gate request rather than one
				// per tick.
				if (Transition.ready) {
					Transition.begin(true);
					GameScreen.network.sendGate(gate);
					if (this.route == null) {
						this.blocked = false;
					}
					return;
				}
			}
		}

		if (noGateNearby) {
			Transition.ready = true;
		}
	}

	/**
	 * Ends automatic pathing and, at the route's goal, picks the next target.
	 */
	public final void finishAutoPath() {
		this.blocked = false;
		this.path = null;
		clearTarget();
		this.gameScreen.resetFocus();
		this.finishAction();
		// Target picking runs only when the player ends on the route's goal tile; routeTarget
		// gives -1 without a route, so the tile never matches then.
		if (GameScreen.mapInfo.tileAt(this.posX, this.posY) == this.routeTarget()) {
			switch (this.autoMode) {
			case 0:
			case 3:
				if (targetType != 2) {
					clearTarget();
					if (Tower.all != null) {
						for (int i = 0; i < Tower.all.length; ++i) {
							Tower tower;
							if ((tower = GameScreen.getTower(i)).isVisible()) {
								this.considerTarget(tower.targetKind, tower.playerId, tower.posX, tower.posY);
							}
						}
					}
				}
				break;
			case 1:
				if (targetType != 4) {
					clearTarget();
					if (GameScreen.items != null) {
						for (int i = 0; i < GameScreen.items.length; ++i) {
							Item item;
							if ((item = GameScreen.getItem(i)) != null && item.isAvailable()) {
								this.considerTarget((byte) 4, i, item.posX, item.posY);
							}
						}
					}
				}
				break;
			case 2:
				if (targetType != 5) {
					clearTarget();
					Enumeration npcs = GameScreen.npcs.elements();
					while (npcs.hasMoreElements()) {
						Npc npc;
						if ((npc = (Npc) npcs.nextElement()).isActive()) {
							this.considerTarget((byte) 5, npc.id, npc.getX(), npc.getY());
						}
					}
				}
				break;
			default:
				break;
			}

			// autoMode 3 opens a panel instead of engaging; modes 0 and 3 both search towers
			// first.
			if (this.autoMode == 3) {
				this.gameScreen.openPanel(512);
			} else {
				this.engageTarget();
			}
			this.route = null;
		}
	}

	/**
	 * Stores the player's current tile and tells whether it changed.
	 */
	public final boolean updateTile() {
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
		if (!this.isDead() && this.action != 3) {
			if (targetType == 2 && Tower.all != null && targetId < Tower.all.length && Tower.all[targetId] != null
					&& (this.gameScreen.ownGroup == 0 || Tower.groups[Tower.all[targetId].kind2] == this.gameScreen.ownGroup)) {
				this.blocked = false;
				for (int i = 0; i < 8; ++i) {
					// Setting 13 chooses between slot bank 0 to 7 and bank 8 to 15; only skill
					// slots (type 4) are used. The loop stops once a cast starts.
					byte slot = (byte) (Settings.get(13) == 0 ? i : i + 8);
					if (this.gameScreen.slotTypes[slot] == 4) {
						this.gameScreen.useSlot(slot);
						GameScreen.autoTimer = 0;
					}
					if (this.isDead2()) {
						break;
					}
				}

				if (!this.isDead2() && this.action != 2) {
					this.engageTarget();
				}
			}
		}
	}

	public void updateState() {
		if (this.blocked) {
			this.busy = false;
		}

		switch (this.action) {
		case 0:
			this.setFacing(0);
			return;
		case 1:
			this.nextAction();
			return;
		case 2:
			if (this.attacking2) {
				if (this.hasFlag(17)) {
					this.finishAction();
					return;
				}

				// waitTicks is the pause between attack swings; while it runs the player holds
				// facing 0.
				if (this.waitTicks > 0) {
					--this.waitTicks;
					this.setFacing(0);
					return;
				}

				switch (targetType) {
				case 1: {
					Monster target = (Monster) GameScreen.monsters.get("" + targetId);
					if (target != null) {
						if (!this.isWithin(target.posX, target.posY, Unit.attackRanges[Unit.jobIndex(this.props[0])])) {
							// The chase is given up only when neither the player's nor the
							// target's position is reachable; if either one is, the player keeps
							// moving.
							if (!GameScreen.isReachable(this.posX, this.posY, this.isFlying())
									&& !GameScreen.isReachable(target.posX, target.posY, this.isFlying())) {
								this.finishAction();
								return;
							}

							this.moveToward(target.posX, target.posY, this.speed());
							return;
						}

						if (this.isHitFrame()) {
							GameScreen.network.sendAttack(1, target.playerId, this.getAnimFrame());
							target.showEffect(2201);
						}
					}
					break;
				}
				case 2:
					if (Tower.all != null && targetId < Tower.all.length && Tower.all[targetId] != null) {
						Tower targetTower = Tower.all[targetId];

						if (!this.isWithin(targetTower.posX, targetTower.posY, Unit.attackRanges[Unit.jobIndex(this.props[0])])) {
							this.moveToward(targetTower.posX, targetTower.posY, this.speed());
							return;
						}

						if (this.isHitFrame()) {
							targetTower.onHitBy(this);
							targetTower.showEffect(2201);
							// Hurt animation on rolls 2 or 3 of 0 to 9, so about 20% of hits.
							int chance = MathUtil.random(0, 9);
							switch (chance) {
							case 2:
							case 3:
								targetTower.playHurt();
								break;
							default:
								break;
							}

							GameScreen.network.sendAttack(2, targetId, this.getAnimFrame());
						}
					}
					break;
				default:
					break;
				}

				// After the swing animation ends, queued facings play first; frames below 9 chain
				// to frame 9 while the target stays usable.
				if (AnimationCache.isDone(this.getAnimation(), this.frame)) {
					if (this.actionQueue.size() > 0) {
						this.setFacing(((Integer) this.actionQueue.elementAt(0)).intValue());
						this.actionQueue.removeElementAt(0);
						return;
					}

					if (this.getAnimFrame() < 9) {
						if (this.isTargetUsable()) {
							this.setFacing(9);
							return;
						}

						this.finishAction();
						return;
					}

					// One chance in four (random 0 to 3 equal to 1) for a follow-up at facing 12;
					// otherwise wait the job's attack delay.
					if (this.isTargetUsable() && MathUtil.random(0, 3) == 1) {
						this.setFacing(12);
						return;
					}

					this.waitTicks = (byte) GameScreen.scaleTicks(Unit.attackDelays[Unit.jobIndex(this.props[0])]);
				}
			}
			break;
		case 3: {
			if (this.hasFlag(18)) {
				this.finishAction();
				break;
			}

			// The cast waits castTime ticks before any effect. startMove and finishAction set
			// castProgress to castTime, which skips what is left of the wait.
			if (this.castProgress < this.castTime) {
				++this.castProgress;
				break;
			}

			Skill skill = (Skill) this.skills.get("" + this.currentSkill);
			if (skill == null) {
				this.finishAction();
				break;
			}

			// Non-targeted skills apply effects immediately
			if (skill.targetMode == 0 || skill.targetMode == 3 || skill.targetMode == 4 || skill.targetMode == 5) {
				if (this.skillPhase == 1) {
					this.skillPhase = 2;
					if (skill.selfEffect > 0) {
						this.addEffect(skill.selfEffect, skill.selfLayer, 0);
					}
				}
			} else {
				// Apply skill effects based on target type
				switch (targetType) {
				case 0:
					this.finishAction();
					break;
				case 1: {
					Monster target = (Monster) GameScreen.monsters.get("" + targetId);
					if (target != null) {
						if (target.isDead()) {
							this.cooldowns.remove("" + targetType + "," + targetId);
						}

						if (!this.isWithin(target.posX, target.posY, skill.range)) {
							if (!GameScreen.isReachable(this.posX, this.posY, this.isFlying())
									&& !GameScreen.isReachable(target.posX, target.posY, this.isFlying())) {
								this.finishAction();
								return;
							}

							this.moveToward(target.posX, target.posY, this.speed());
							return;
						}

						if (this.isHitFrame()) {
							target.showEffect(2201);
						}

						if (this.skillPhase == 1) {
							this.skillPhase = 2;
							if (skill.selfEffect > 0) {
								this.addEffect(skill.selfEffect, skill.selfLayer, 0);
							}

							if (skill.targetEffect > 0) {
								target.addEffect(skill.targetEffect, skill.targetLayer, 0);
							}
						}

						this.faceTo((int) target.posX, (int) target.posY);
					}
					break;
				}
				case 2:
					if (Tower.all != null && targetId < Tower.all.length && Tower.all[targetId] != null) {
						Tower tower = Tower.all[targetId];

						if (!this.isWithin(tower.posX, tower.posY, skill.range)) {
							this.moveToward(tower.posX, tower.posY, this.speed());
							return;
						}

						if (this.isHitFrame()) {
							tower.showEffect(2201);
							tower.onHitBy(this);
							int rand = MathUtil.random(0, 9);
							switch (rand) {
							case 2:
							case 3:
								tower.playHurt();
								break;
							default:
								// Flash and shake happen only on rolls that did not play the hurt
								// animation: a 1-in-20 flash and a 1-in-10 shake.
								if (MathUtil.random(0, 19) == 1) {
									this.gameScreen.flashTicks = 2;
								}

								if (MathUtil.random(0, 9) == 1) {
									this.gameScreen.shakeTicks = 4;
								}
								break;
							}
						}

						if (this.skillPhase == 1) {
							this.skillPhase = 2;
							if (skill.selfEffect > 0) {
								this.addEffect(skill.selfEffect, skill.selfLayer, 0);
							}

							if (skill.targetEffect > 0) {
								tower.addEffect(skill.targetEffect, skill.targetLayer, 0);
							}
						}

						this.faceTo((int) tower.posX, (int) tower.posY);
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
				this.nextQueuedAction();
			}

			if (AnimationCache.isDone(this.getAnimation(), this.frame)) {
				this.nextQueuedAction();
			}
			return;
		}
		case 5:
			return;
		case 6:
			switch (targetType) {
			case 4: {
				Item item = GameScreen.items[targetId];
				// targetId indexes GameScreen.items directly; the item is not checked for null
				// here.
				if (MathUtil.gridDistance(this.posX, this.posY, item.posX, item.posY) > Unit.pickupRange) {
					this.moveToward(item.posX, item.posY, this.speed());
					return;
				}

				this.faceTo((int) item.posX, (int) item.posY);
				GameScreen.network.sendPickup(item);
				this.finishAction();
				this.cooldowns.remove("" + targetType + "," + targetId);
				return;
			}
			case 5: {
				Npc target = GameScreen.findNpc(targetId, false);
				if (target != null && target.isActive()) {
					if (MathUtil.gridDistance(this.posX, this.posY, target.getX(), target.getY()) > Unit.pickupRange) {
						this.moveToward(target.getX(), target.getY(), this.speed());
						return;
					}

					this.faceTo(target.getX(), target.getY());
					this.gameScreen.talkTo(target);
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

	private boolean isTargetUsable() {
		boolean usable;

		switch (targetType) {
		case 1:
			usable = this.canAttack((Monster) GameScreen.monsters.get("" + targetId), true);
			break;
		case 2:
			if (Tower.all != null && targetId < Tower.all.length && Tower.all[targetId] != null
					&& Tower.all[targetId].healthValue > 0) {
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
	public static int nameColor(Monster target) {
		if (GameScreen.player.hasFlag(1)) {
			for (int i = 0; i < GameScreen.instance.enemyTagCount; ++i) {
				if (target.name.endsWith(GameScreen.instance.enemyTags[i])) {
					// Tagged enemies blink between green and white every three ticks.
					return GameScreen.tick / 3 % 2 == 0 ? 65280 : 16777215;
				}
			}
		}

		if (GameScreen.player.canAttack(target, false)) {
			return 16711680;
		}

		return 0;
	}

	/**
	 * Tells whether the given monster may be attacked, optionally warning the player.
	 */
	public final boolean canAttack(Monster target, boolean warn) {
		boolean canAttack;

		if (target != null && !target.isDead() && !GameScreen.mapInfo.noPvp) {
			// Attacker and target must both have status of at least 16, and the messages say so.
			if (this.status < 16) {
				if (warn) {
					GameScreen.instance.showMessage("B\u1ea1n b\u1eaft bu\u1ed9c \u0111\u1ea1t16c\u1ea5p m\u1edbi c\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng m\u1ee5c ti\u00eau!", false);
				}
				canAttack = false;
			} else if (target.status < 16) {
				if (warn) {
					GameScreen.instance.showMessage("\u0110\u1eebng b\u1eaft n\u1ea1t ng\u01b0\u1eddi m\u1edbi!", false);
				}
				canAttack = false;
			} else if (this.hasFlag(6)) {
				canAttack = target.hasFlag(5);
			} else if (this.hasFlag(5)) {
				canAttack = true;
			} else if (target.hasFlag(6) ||
					Settings.get(0) == 3 && this.title != null && !this.title.equals("") && this.title.equals(target.team)) {
				canAttack = false;
			} else if (this.hasFlag(1)) {
				for (int i = 0; i < GameScreen.instance.enemyTagCount; ++i) {
					if (target.name.endsWith(GameScreen.instance.enemyTags[i])) {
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
			if (this.gameScreen.safeZones != null) {
				for (int j = 0; j < this.gameScreen.safeZones.length; ++j) {
					short zoneX = GameScreen.mapInfo.tileX(this.gameScreen.safeZones[j][0]);
					short zoneY = GameScreen.mapInfo.tileY(this.gameScreen.safeZones[j][0]);
					// The zone radius is in the server's 16-per-tile units, scaled to pixels.
					int zoneRadius = this.gameScreen.safeZones[j][1] * GameMIDlet.tileSize / 16;
					if (MathUtil.distance(this.posX, this.posY, zoneX, zoneY) < zoneRadius ||
							MathUtil.distance(target.posX, target.posY, zoneX, zoneY) < zoneRadius) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	private void sendSkill(Skill skill) {
		if (skill != null && skill.id > 0) {
			// Start the cooldown of every slot holding this skill
			for (int i = 0; i < this.gameScreen.slotCooldowns.length; ++i) {
				if (this.gameScreen.slotTypes[i] == 4 && this.gameScreen.slotIds[i] == skill.id) {
					this.gameScreen.slotCooldowns[i] = skill.cooldown;
				}
			}

			new StringBuffer("\u53d1\u9001\u6280\u80fd: ").append(skill.id).append(", ").append(targetId).toString();
			GameScreen.log();
			// Send the skill packet to the server
			ByteArrayOutputStream stream = GameScreen.network.createPacket(3525);
			NetworkClient.writeInt(stream, skill.id);
			NetworkClient.writeByte(stream, targetType);
			NetworkClient.writeInt(stream, targetId);
			GameScreen.network.send(stream);
		}
	}

	private void nextQueuedAction() {
		if (this.actionQueue.size() > 0) {
			this.setFacing(((Integer) this.actionQueue.elementAt(0)).intValue());
			this.actionQueue.removeElementAt(0);
		} else {
			this.finishAction();
			if (this.isTargetUsable()) {
				this.setAction((byte) 2);
			}
		}
	}

	private boolean nextAction() {
		this.setFacing(6);

		if (!this.busy) {
			return false;
		}

		// facing2 is the direction actually walked, which can differ from facing while going round
		// an obstacle.
		int turnAttempt = this.facing2;

		int attemptsUsed;
		for (attemptsUsed = 0; attemptsUsed < 4; ++attemptsUsed) {
			if (this.canStep(turnAttempt, this.speed(), this.isFlying())) {
				if (attemptsUsed > 0) {
					// Any detour starts a three-tick timer; when it runs out the walk direction
					// snaps back to the facing the player chose.
					this.turnTimer = 3;
				}

				// Succeeding on the third try means the first turn direction was blocked twice, so
				// the preferred turn side is flipped for the next obstacle.
				if (attemptsUsed == 2) {
					this.turnClockwise = !this.turnClockwise;
				}

				this.facing2 = (byte) turnAttempt;
				break;
			}

			// Turn to the side
			turnAttempt = this.turnClockwise ? (turnAttempt + 1 + attemptsUsed) % 4 : (turnAttempt + 3 - attemptsUsed) % 4;
		}

		// The decrement happens only while the timer is positive, so it stops at 0 and never wraps
		// the byte.
		if (this.turnTimer > 0 && --this.turnTimer == 0) {
			this.facing2 = this.facing;
		}

		if (!this.canStep(this.facing2, this.speed(), this.isFlying())) {
			return false;
		}

		this.posX += Unit.dirX[this.facing2] * this.speed();
		this.posY += Unit.dirY[this.facing2] * this.speed();
		return true;
	}

	public final void drawCastBar() {
		if (this.castTime > 0 && this.castProgress < this.castTime) {
			GameScreen.overlay.drawProgress(this.castProgress, this.castTime);
		}
	}

	/**
	 * Uses a seed on the targeted tower.
	 */
	public final void useSeedOnTarget() {
		if (!this.isDead() && !this.isDead2() && targetType == 2) {
			if (Tower.all != null && targetId < Tower.all.length && Tower.all[targetId] != null && Tower.all[targetId].isAlive(true)) {
				this.gameScreen.selectedTower = targetId;
				GameScreen.network.sendSeed(targetId, 0);
				this.gameScreen.setSlotState(false, 7, (byte) 3);
				GameScreen.waiting = false;
				short cooldown = GameScreen.scaleTicks(20);
				// Seed use locks slot 7 and its mirror slot 15 in the second bank.
				this.gameScreen.slotCooldowns[7] = cooldown;
				this.gameScreen.slotMaxCooldowns[7] = cooldown;
				this.gameScreen.slotCooldowns[15] = cooldown;
				this.gameScreen.slotMaxCooldowns[15] = cooldown;
			}
		}
	}

	private void cancelPending() {
		if (this.gameScreen.dialogType == 3 && GameScreen.talkTick < GameScreen.talkLimit) {
			this.gameScreen.selectedTower = 0;
			GameScreen.talkLimit = 0;
		}
	}

	/**
	 * Uses a skill on the selected target.
	 */
	public final boolean useSkill(short skillId) {
		if (this.isDead2()) {
			return false;
		}

		Skill skill = (Skill) this.skills.get("" + skillId);
		if (skill == null) {
			return false;
		}

		this.skillPhase = 0;
		this.currentSkill = skillId;
		// currentSkill is set to -1 only by readInfo, and the skills lookup above already returned
		// for an unknown id, so -1 can only get here if it is stored as a skill key.
		if (this.currentSkill == -1) {
			GameScreen.log();
			return false;
		}

		if (skill.cooldownLeft > 0) {
			GameScreen.log();
			return false;
		}

		// The mana check scales maxEnergy by energy/25. Example: maxEnergy 200 and energy 10 allow
		// a cost up to 80. Integer division rounds down.
		if (skill.manaCost > this.maxEnergy * this.energy / 25) {
			return false;
		}

		boolean ready;
		if (this.hasFlag(18)) {
			this.finishAction();
			ready = false;
		} else {
			Skill current = (Skill) this.skills.get("" + this.currentSkill);
			if (current == null) {
				ready = false;
			} else if (current.targetMode != 0 && current.targetMode != 3 && current.targetMode != 4 && current.targetMode != 5) {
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

		// The "type,id" key marks the target as engaged; considerTarget then widens its reach and
		// isTargetUsable removes the key when the target becomes invalid.
		this.cooldowns.put("" + targetType + "," + targetId, "");
		this.queueActions(skill.actions);
		this.castProgress = 0;
		this.castTime = skill.castTime;
		// The cooldown is reset when the cast starts, not when it lands; tickCooldowns counts it
		// down once per call.
		skill.cooldownLeft = skill.cooldown;
		this.setAction((byte) 3);
		return true;
	}

	/**
	 * Loads player data from server response.
	 */
	public final void readInfo(DataInputStream in) {
		try {
			this.mode = 5;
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
			// Server coordinates are in units of 16 pixels per tile and are rescaled to the device
			// tile size. Example: 160 with tile size 24 gives 240.
			this.setPosition((short) (in.readShort() * GameMIDlet.tileSize / 16), (short) (in.readShort() * GameMIDlet.tileSize / 16));

			GameScreen.player.updateCamera();
			GameScreen.mapInfo.dirty = false;
			this.note = in.readUTF();

			for (int i = 0; i < this.props.length; ++i) {
				this.props[i] = in.readByte();
			}

			this.facing = 2;
			this.setAction((byte) 0);
			new StringBuffer("\u73a9\u5bb6\u521d\u59cb\uff1a ").append(this.action).append("country=").append(this.kind2).append(",sex=")
					.append(this.props[1]).append(",job=").append(this.props[0]).append("\u5750\u6807:  ").append(this.posX).append(", ")
					.append(this.posY).toString();
			GameScreen.log();
		} catch (IOException var5) {
			var5.printStackTrace();
		}
	}

	/**
	 * Updates player state from server packet.
	 */
	public final void readStatus(DataInputStream in) {
		try {
			// Read unsigned so values 128 to 255 stay positive before the narrowing cast.
			this.status = (byte) in.readUnsignedByte();
			this.healthValue = in.readByte();
			this.pace = in.readInt();
			this.energy = in.readByte();
			this.maxEnergy = in.readInt();
			this.manaRegen = in.readByte();
			new StringBuffer("\u8840\u84dd: ").append(this.healthValue).append(", ").append(this.pace).append(", ").append(this.energy)
					.append(", ").append(this.maxEnergy).append(", ").append(this.manaRegen).toString();
			GameScreen.log();
		} catch (Exception var4) {
			// a malformed status packet is ignored
		}
	}

	public final boolean isDead2() {
		if (this.action == 3) {
			return true;
		}
		return false;
	}

	private void setAction(byte actionType) {
		switch (actionType) {
		case 5:
			this.cooldowns.clear();
			this.gameScreen.onDeath();
			break;
		case 2:
			this.cancelPending();
			// The swing wait resets only when an attack starts, not when an attack is repeated.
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
		// Key 2048 ends the ignore window at once.
		if (key == 2048) {
			ignoreTimer = 0;
		}

		switch (key) {
		case 2:
			if (targetType == 0) {
				this.ignoredTargets.clear();
			}
			// Key 2 drops the current target and starts an ignore window of ignoreDuration ticks;
			// ignoreTarget only records targets while that window runs.
			ignoreTimer = ignoreDuration;
			clearTarget();
			return;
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
		if (this.isDead2()) {
			return;
		}

		switch (targetType) {
		case 1: {
			Monster target = (Monster) GameScreen.monsters.get("" + targetId);
			if (target != null) {
				this.faceTo((int) target.posX, (int) target.posY);
				if (!this.canAttack(target, false)) {
					this.gameScreen.requestAction(GameData.playerMenu, target.playerId);
					GameScreen.targetName = target.name;
					return;
				}

				this.cooldowns.put("" + targetType + "," + targetId, "");
				this.setAction((byte) 2);
				return;
			}
			break;
		}
		case 2:
			if (GameScreen.getTower(targetId) != null) {
				this.cooldowns.put("" + targetType + "," + targetId, "");
				this.setAction((byte) 2);
				this.faceTo((int) Tower.all[targetId].posX, (int) Tower.all[targetId].posY);
				return;
			}
			break;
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
		if (this.hasFlag(16)) {
			return;
		}

		this.facing2 = direction;
		if (this.castProgress < this.castTime) {
			this.castProgress = this.castTime;
		}

		this.cancelPending();
		this.busy = true;
		this.facing = direction;

		if (this.hasFlag(11)) {
			GameScreen.network.stopAuto();
		}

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
		if (this.busy) {
			this.finishAction();
		}
	}

	/**
	 * Renders the player on screen, adjusting position based on camera offset.
	 */
	public final void draw() {
		if (this.isDead()) {
			// A dead player is put into the death action on every draw; setAction(5) calls onDeath
			// each time.
			GameScreen.menuOpen = false;
			this.setAction((byte) 5);
		}

		int spriteX = this.posX - Camera.offsetX;
		int spriteY = this.posY - Camera.offsetY + 4;
		GameScreen.overlay.setAnchor(spriteX, spriteY);

		if (this.isDead()) {
			// Show death effect
			AnimationCache.showAt(GameScreen.getAnimation(2202), spriteX, spriteY, 0, 0);
			return;
		}

		this.drawBase(spriteX, spriteY);
		this.phase = this.facing == 1 && !flipped ? (byte) 2 : (byte) 0;

		// Flying status: drawn higher above the ground
		if (this.isFlying()) {
			spriteY -= 8;
		}

		this.setOverlay(false);
		AnimationCache.playAt(this.getAnimation(), spriteX, spriteY, this.frame, this.phase == 2, this.props);
		this.setOverlay(true);
	}

	/**
	 * Draws the player's name, title, and note in the UI.
	 */
	public final void drawLabels() {
		GameScreen.resetClip();

		if (Settings.get(3) != 1) {
			int verticalOffset = this.height3 + 5;
			int textY = this.posY - verticalOffset - Camera.offsetY - 5;

			// Raise text position for flying players
			if (this.isFlying()) {
				textY -= 8;
			}

			if (this.name != null) {
				int nameColor = this.hasFlag(5) ? 16711680 : 16773120;
				if (this.hasFlag(6) || this.status < 16) {
					nameColor = 1877247;
				}

				Painter.drawText(this.name, this.posX - Camera.offsetX, textY, nameColor, 0, 33, !this.hasFlag(5));

				if (this.hasFlag(1)) {
					Image guardImage;
					if (this.hasFlag(2)) {
						guardImage = GameScreen.getImage(0, 11);
					} else {
						guardImage = GameScreen.getImage(0, 12);
					}

					ImageUtil.drawRegion(GameScreen.graphics, guardImage, 0, 0, guardImage.getWidth(),
							guardImage.getHeight(), 0, this.posX - Camera.offsetX + TextUtil.width(this.name) / 2 + 5,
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
							this.posX - Camera.offsetX - (TextUtil.width(this.name) >> 1) - rankIcon.getWidth() - 2,
							textY - rankIcon.getHeight() - iconGap, 20);
				}

				textY -= GameScreen.lineHeight - 2;
			}

			if (this.title != null && this.title.length() > 0) {
				Painter.drawText(this.title, this.posX - Camera.offsetX, textY, 16101403, 0, 33, true);
				textY -= GameScreen.lineHeight - 3;
			}

			// Character note
			if (this.note != null && !this.note.equals("") && !this.note.equals("Kh\u00f4ng")) {
				Painter.bubbleMode = 0;
				Painter.drawBubble(this.note, this.posX - Camera.offsetX, textY, 33, Painter.getColor(11));
				Painter.bubbleMode = 1;
			}
		}

		GameScreen.resetClip();
		this.drawEffects();
		this.drawBars();
		this.drawMarks();
	}

	/**
	 * Sets the player's position to the map's spawn tile.
	 */
	public final void resetToSpawn() {
		// Without columns the tile index can't be split, and the modulo would divide by zero.
		if (GameScreen.mapInfo.cols <= 0) {
			return;
		}

		// Spawn is a tile index in row-major order. Example: cols 20, tile 45, size 16 give x =
		// 5*16+8 = 88 and y = 2*16+16 = 48, the bottom of the tile.
		this.posX = (short) (GameScreen.mapInfo.spawnTile % GameScreen.mapInfo.cols * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
		this.posY = (short) (GameScreen.mapInfo.spawnTile / GameScreen.mapInfo.cols * GameMIDlet.tileSize + GameMIDlet.tileSize);
		GameScreen.mapInfo.dirty = false;
		GameScreen.network.sendRespawn();
		this.gameScreen.refreshMap();
		this.cooldowns.clear();
	}

	/**
	 * Handles map pointer input for movement.
	 */
	public final void handlePointer() {
		CharacterScreen.update();

		// Pointers at 0,0 count as no touch.
		if (GameScreen.canControl() && GameScreen.pendingKeyCode == 0 && !this.isDead() && (GameScreen.pointerX != 0 || GameScreen.pointerY != 0)) {
			if (GameScreen.isUiHit()) {
				return;
			}

			// Ignore the pointer on the soft key area
			if (GameScreen.pointerX >= 0 && GameScreen.pointerX <= GameScreen.screenWidth && GameScreen.pointerY >= 0
					&& GameScreen.pointerY <= GameScreen.screenHeight - 30) {
				int pointerTile;
				// A pick of 0 or below means no map tile was hit.
				if ((pointerTile = Painter.pickTile()) <= 0) {
					return;
				}

				this.moveToTile(pointerTile);
				if (this.hasFlag(11)) {
					GameScreen.network.stopAuto();
				}

				if (this.route != null) {
					this.route = null;
				}
				GameScreen.onPointerMove();
			}
		}
	}

	/**
	 * Reads a navigation route containing multiple auto-navigation points.
	 */
	public final void readRoute(DataInputStream in) throws IOException {
		byte count = in.readByte();
		this.route = new int[count][2];

		for (int i = 0; i < count; ++i) {
			this.route[i][0] = in.readInt();
			this.route[i][1] = in.readInt();
			new StringBuffer("\u81ea\u52a8\u5bfb\u8def").append(count).append(": ").append(i).append(" :  ")
					.append(this.route[i][0]).append(", ").append(this.route[i][1]).toString();
			GameScreen.log();
		}

		this.autoMode = in.readByte();
		this.startAutoPath();
		this.gameScreen.refreshMap();

		if (this.path != null && this.path.length > 0 && GameScreen.player.hasFlag(11)) {
			GameScreen.network.stopAuto();
		}
	}

	public final boolean isWithin(int x, int y, int range) {
		if (MathUtil.distance(x, y, this.posX, this.posY) <= range) {
			return true;
		}
		return false;
	}

	/**
	 * Walks toward the route's tile on the current map, or finishes the route.
	 */
	public final boolean startAutoPath() {
		Transition.begin(false);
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
		if (this.route != null) {
			for (int i = 0; i < this.route.length; ++i) {
				// A tile of 0 counts as having no target on this map, and -1 return means none.
				if (GameScreen.currentMap == this.route[i][0] && this.route[i][1] != 0) {
					return this.route[i][1];
				}
			}
		}
		return -1;
	}

	public final void moveToTile(int tile) {
		if (GameScreen.mapInfo.tileAt(this.posX, this.posY) == tile) {
			return;
		}

		new StringBuffer().append(GameScreen.mapInfo.tileAt(this.posX, this.posY)).append("--------\u5bfb\u8def:  ").append(tile).toString();
		GameScreen.log();
		if (this.isFlying()) {
			// Flying units skip pathfinding and head straight for the tile centre.
			this.destX = (short) (tile % GameScreen.mapInfo.cols * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
			this.destY = (short) (tile / GameScreen.mapInfo.cols * GameMIDlet.tileSize + GameMIDlet.tileSize / 2);
			this.blocked = true;
			return;
		}

		this.path = this.gameScreen.findPath(this.posX / GameMIDlet.tileSize, this.posY / GameMIDlet.tileSize, tile, this.isFlying());
		if (this.path != null && this.path.length > 0) {
			flipped = false;
			this.blocked = true;
			// The path's first node is the player's own tile; the player is snapped to its centre
			// and the node zeroed so it is not walked again.
			this.setPosition((short) (this.path[0][0] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2),
					(short) (this.path[0][1] * GameMIDlet.tileSize + GameMIDlet.tileSize / 2));
			this.path[0][0] = 0;
			this.path[0][1] = 0;
			return;
		}

		// With no path found, key 131072 is queued, the key that makes onKey engage the current
		// target.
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
		Camera.offsetX = this.posX - (GameScreen.screenWidth >> 1);
		Camera.offsetY = this.posY - GameScreen.screenHeight / 2;
		// When the player lies outside the map, the camera is not clamped and the player goes back
		// to spawn unless a map is still loading.
		if (this.posX + this.width / 2 > 0 && this.posY > 0 && this.posX < GameScreen.mapInfo.pixelWidth
				&& this.posY < GameScreen.mapInfo.pixelHeight + 10) {
			if (Camera.offsetX < 0) {
				Camera.offsetX = 0;
			}
			if (Camera.offsetY < 0) {
				Camera.offsetY = 0;
			}
			if (Camera.offsetX > GameScreen.mapInfo.pixelWidth - GameScreen.screenWidth) {
				Camera.offsetX = GameScreen.mapInfo.pixelWidth - GameScreen.screenWidth;
			}
			if (Camera.offsetY > GameScreen.mapInfo.pixelHeight - GameScreen.screenHeight) {
				Camera.offsetY = GameScreen.mapInfo.pixelHeight - GameScreen.screenHeight;
			}

			// Screen shake
			if (this.gameScreen.shakeTicks > 0) {
				this.gameScreen.shakeTicks--;
				// Shake alternates: even ticks shift the camera by +2, odd ticks by -2. The
				// default branch cannot run because shakeTicks is never negative here.
				switch (this.gameScreen.shakeTicks % 2) {
				case 0:
					Camera.offsetX += 4;
					Camera.offsetY += 4;
					break;
				case 1:
					break;
				default:
					return;
				}
				Camera.offsetX -= 2;
				Camera.offsetY -= 2;
			}
			return;
		}

		if (!Transition.loading) {
			this.resetToSpawn();
		}
	}

	@Override
	public final void finishAction() {
		this.attacking2 = false;
		this.castProgress = this.castTime;
		this.actionQueue.removeAllElements();
		super.finishAction();
	}

	/**
	 * Applies a health and energy sync packet.
	 */
	public final void readSync(DataInputStream in) throws IOException {
		this.healthValue = in.readByte();
		this.energy = in.readByte();
		this.syncTime = in.readLong();
		if (this.isDead()) {
			// Entering the death action clears cooldowns via setAction, then finishAction clears
			// queued work.
			if (this.action != 5) {
				GameScreen.log();
				this.setAction((byte) 5);
				this.finishAction();
			}
		} else if (this.action == 5) {
			GameScreen.log();
			this.setAction((byte) 0);
		}
		new StringBuffer("\u540c\u6b65").append(this.healthValue).append(",").append(this.energy).append(", ").append(this.syncTime).toString();
		GameScreen.log();
	}

	public final void tickCooldowns() {
		// When the ignore window ends, skipped targets become eligible again.
		if (ignoreTimer > 0 && --ignoreTimer == 0) {
			this.ignoredTargets.clear();
		}

		if (this.skills != null) {
			Enumeration all = this.skills.elements();
			while (all.hasMoreElements()) {
				Skill skill;
				if ((skill = (Skill) all.nextElement()) != null && skill.cooldownLeft > 0) {
					skill.cooldownLeft--;
				}
			}
		}
	}

	public static void clearTarget() {
		Hero.bestDist = 0;
		Hero.targetType = 0;
		Hero.targetId = 0;
		Hero.targetDirty = true;
	}

	public final void ignoreTarget() {
		if (Hero.ignoreTimer > 0) {
			this.ignoredTargets.put("" + Hero.targetType + "," + Hero.targetId, "");
		}
	}

	/**
	 * Offers a candidate target; the nearest one in range becomes the current target.
	 */
	public final void considerTarget(byte type, int id, int x, int y) {
		// Type 0 means no target, and types at or past attackCosts' length are ignored.
		// attackCosts is null after clears(), so that call must not be followed by this one until
		// cinitclone() runs again.
		if (type != 0 && type < Hero.attackCosts.length) {
			if (type == 1 && this.blocked) {
				return;
			}

			if (!GameScreen.isOnScreen(x, y, 100, 100)) {
				return;
			}

			if (this.hasFlag(11) && type != 2) {
				return;
			}

			// attackCosts holds tile counts per target type; the value is in pixels. Index 3 is 0,
			// so type 3 never qualifies unless its key is in cooldowns and the distance is exactly
			// 0.
			int stopDistance = Hero.attackCosts[type] * GameMIDlet.tileSize;
			int targetDistance = MathUtil.distance(x, y, this.posX, this.posY);
			if (this.cooldowns.containsKey("" + type + "," + id)) {
				// A target already engaged (its "type,id" key is in cooldowns) keeps being tracked
				// out to twice the normal distance, so a chase does not drop it at the edge of
				// range.
				stopDistance = Hero.attackCosts[type] * GameMIDlet.tileSize << 1;
			} else if (this.facing == 0 && y > this.posY || this.facing == 2 && y < this.posY ||
					this.facing == 3 && x > this.posX || this.facing == 1 && x < this.posX) {
				// Candidates behind the facing direction get half the distance; with facing 0 the
				// code treats larger y as behind. Example: cost 3 and tile size 16 give 48, halved
				// to 24.
				stopDistance /= 2;
			}

			if (type == 1 && this.canAttack((Monster) GameScreen.monsters.get("" + id), false)) {
				// Attackable monsters get two extra tiles of reach, added after the halving or
				// doubling above.
				stopDistance += 2 * GameMIDlet.tileSize;
			}

			if (targetDistance > stopDistance) {
				// Once the current target drifts beyond its stop distance it is dropped, so a
				// later candidate can take its place.
				if (isTarget(type, id)) {
					clearTarget();
				}
				return;
			}

			// A candidate replaces the current target only when no target is held, or while the
			// ignore timer runs and it is strictly nearer; otherwise the first target found in
			// range is kept.
			if ((Hero.bestDist == 0 || Hero.targetType == 0 || Hero.ignoreTimer > 0 && targetDistance < Hero.bestDist)
					&& targetDistance <= stopDistance
					&& !this.ignoredTargets.containsKey("" + type + "," + id)) {
				// This option setting disables auto-targeting of monsters only.
				if (GameData.optionFlags[Settings.get(6)] == 0 && type == 1) {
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
		int posX = this.posX;
		int posY = this.posY;

		// The marker's last position is checked before it is updated, so a target that left the
		// screen is dropped first.
		if (!GameScreen.isOnScreen(Hero.targetX2, Hero.targetY2, 50, 50)) {
			clearTarget();
		}

		switch (Hero.targetType) {
		case 1: {
			Monster target = (Monster) GameScreen.monsters.get("" + Hero.targetId);
			if (target != null) {
				posX = target.posX;
				posY = target.posY;
				break;
			}

			clearTarget();
			break;
		}
		case 2:
			// Unlike other tower checks, targetId is not bounds-checked against Tower.all here.
			if (Tower.all == null || Tower.all[Hero.targetId] == null ||
					!Tower.all[Hero.targetId].isAlive(true)) {
				clearTarget();
				break;
			}

			posX = Tower.all[Hero.targetId].posX;
			posY = Tower.all[Hero.targetId].posY;
			break;
		case 4:
			if (GameScreen.items == null || Hero.targetId >= GameScreen.items.length ||
					GameScreen.items[Hero.targetId] == null || GameScreen.items[Hero.targetId].state == 1) {
				clearTarget();
				break;
			}

			posX = GameScreen.items[Hero.targetId].posX;
			posY = GameScreen.items[Hero.targetId].posY;
			break;
		case 5: {
			Npc target = GameScreen.findNpc(Hero.targetId, false);
			if (target == null || !target.isActive()) {
				clearTarget();
				break;
			}

			posX = target.getX() + GameScreen.npcSize / 2;
			posY = target.getY() + GameScreen.npcSize * 3 / 4;
			break;
		}
		default:
			break;
		}

		if (Hero.targetDirty) {
			// Right after a target change the marker moves halfway from its old spot, easing the
			// jump; later frames follow the target exactly.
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
		if (GameScreen.isOnScreen(Hero.targetX2, Hero.targetY2, this.width, this.height3)) {
			AnimationCache.showMarker(marker, Hero.targetX2 - Camera.offsetX, Hero.targetY2 - Camera.offsetY + 6);
		} else {
			clearTarget();
		}
	}

	/**
	 * Reads a skill list from the server and loads effects as needed.
	 */
	public final void readSkills(DataInputStream in) throws IOException {
		byte skillCount = in.readByte();

		// Skills are keyed by id as a string; a repeated id replaces the earlier entry.
		for (int i = 0; i < skillCount; ++i) {
			Skill skill = new Skill(in);
			// Preload the model for the skill effect.
			if (GameScreen.preloadEffects()) {
				if (skill.targetEffect > 0) {
					GameScreen.getAnimation(skill.targetEffect);
				} else if (skill.selfEffect > 0) {
					GameScreen.getAnimation(skill.selfEffect);
				}
			}

			this.skills.put("" + skill.id, skill);
		}
	}

	/**
	 * Maps a level to a value that grows every ten levels, with extra steps at high levels.
	 */
	public static int scaledLevel(int level) {
		// Example: level 2 gives 2, level 95 gives 2 + 9 + 4 = 15, and level 112 gives 13 + 12 =
		// 25.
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
		int base = this.computeStat(statType, this.gameScreen.baseStats[1] + this.gameScreen.bonusStats[0],
				this.gameScreen.baseStats[2] + this.gameScreen.bonusStats[1], this.gameScreen.baseStats[3] + this.gameScreen.bonusStats[2],
				this.gameScreen.baseStats[4] + this.gameScreen.bonusStats[3]);

		if (statType > 4) {
			base += this.gameScreen.baseStats[statType];
		}

		if (statType == 13 || statType == 14) {
			// Stats 13 and 14 are at least stats 5 and 6, the same formulas with smaller weights.
			base = Math.max(this.getTotalStat(statType - 8), base);
		}

		return base;
	}

	/**
	 * Returns how much the bonuses add to the selected stat.
	 */
	public final int getBonusStat(int statType) {
		int base = this.computeStat(statType, this.gameScreen.baseStats[1], this.gameScreen.baseStats[2], this.gameScreen.baseStats[3],
				this.gameScreen.baseStats[4]);

		if (statType == 13 || statType == 14) {
			base = Math.max(this.getTotalStat(statType - 8), base);
		}

		if (statType > 4) {
			base += this.gameScreen.baseStats[statType];
		}

		// The bonus is the total minus the same stat worked out without bonusStats, in the same
		// order of adding and taking the max.
		return this.getTotalStat(statType) - base;
	}

	private int computeStat(int statType, int power, int agility, int stamina, int spirit) {
		switch (statType) {
		case 0:
			// Health grows with spirit and status times a per-job factor. Example: spirit 10,
			// status 20, factor 9 gives (10*380 + 18000)/10 = 2180.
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
			// Example: stamina 10 and agility 5 give (250+100+25)/25 = 15.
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

		// Indexed by target type 0 to 5, in tiles; see considerTarget.
		Hero.attackCosts = new int[]{1, 3, 5, 0, 4, 4};
		Hero.targetDirty = false;
		Hero.ignoreDuration = 60;
	}

	public static void clears() {
		Hero.dirState = 0;
		Hero.flipped = false;
		Hero.targetType = 0;
		Hero.targetId = 0;
		Hero.bestDist = 0;
		Hero.attackCosts = null;
		Hero.targetX2 = 0;
		Hero.targetY2 = 0;
		Hero.targetDirty = false;
		Hero.ignoreTimer = 0;
		Hero.ignoreDuration = 0;
	}

	static {
		Static.regClass(25);
		cinitclone();
	}
}
