/*
 * Drives one on-screen actor each tick. update() either walks it toward targetX/targetY or plays
 * the head of its queued ReplayData actions against a player or monster target, then reports its
 * position. Actions come in through load() and are queued in actions. startNextAction() turns the
 * head action into frame numbers in pendingSteps, and applyAction() plays one per tick. When they
 * run out, dropAction() and stop() start the next action. Long walks follow findRoute waypoints in
 * path through followPath(), and short ones step directly with tryStep(). The static direction
 * tables set by cinitclone() must exist before any actor moves; clears() nulls them.
 */
package game.ui;

import b.Static;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Actor extends Actor2 implements ProfessionData, GameConsts {
  /**
   * Route waypoints as {tileX, tileY}; followPath() zeroes each entry once it is reached, so a {0,
   * 0} entry counts as consumed.
   */
  protected byte[][] path = (byte[][])null;

  /**
   * True while moveTo() is following path; stop() and short moves clear it.
   */
  private boolean pathing;

  public static byte tileSize;

  /**
   * Filled by cinitclone() and nulled by clears().
   */
  public static byte[] frameSizes;

  public static byte[] frameSteps;

  /**
   * Unit step per facing index: 0 up, 1 right, 2 down, 3 left, as set in cinitclone().
   */
  public static byte[] dirX;

  public static byte[] dirY;

  /**
   * Gates the speed bonus in getMoveSpeed(), isEnraged() and frame 3 in setFrame(); no shown code
   * changes it from 0.
   */
  private byte combo = 0;

  public String label;

  public short baseX;

  public short state;

  public byte side;

  public short width;

  public short height2;

  public byte lives = 1;

  public int speed = 100;

  public long flags;

  public boolean visible = false;

  public boolean busy;

  public byte facing = 2;

  public byte baseSpeed = 5;

  boolean blocked;

  byte cooldown;

  byte counter = 0;

  /**
   * Countdown started by setMode(4); when update() brings it to zero it calls stop().
   */
  private byte waitTicks;

  /**
   * Frame indicators drawn by updateEffects(); addEffect() keeps at most 10.
   */
  public Vector effects = new Vector();

  /**
   * Queue of ReplayData; only element 0 is active, and dropAction() removes it.
   */
  private Vector actions = new Vector();

  /**
   * Effect animations stepped by clearMoveAt(); addMove() keeps at most 3.
   */
  public Vector moves = new Vector();

  /**
   * Frame numbers, as Integers, that the active action still has to play; applyAction() consumes
   * one per tick.
   */
  Vector pendingSteps = new Vector();

  public short targetX;

  public short targetY;

  public int mode;

  boolean engaged;

  public boolean moving;

  /**
   * Animation state handed to AnimCache; getFrame() reads stats[0] as the frame now playing.
   */
  public short[] stats = new short[3];

  public byte kind;

  private boolean pendingHit;

  private Chaser shadowAnim = null;

  private Chaser auraAnim = null;

  byte idleTime;

  byte idleCount;

  /**
   * attrs[0] picks the tier in tierOf(), attrs[1] the cached animation, attrs[5] the effect frame
   * (tens digit) and enrage gate (units digit), attrs[6] the shadow sprite.
   */
  public byte[] attrs = new byte[8];

  static {
    Static.regClass(20);
    // Fills the direction tables once, when the class loads.
    cinitclone();
  }

  public Actor(byte side) {
    this.side = side;
  }

  /**
   * One tick of behaviour. A dead actor only switches to mode 5. A pending wait counts down first,
   * and no walking or action runs that tick. Otherwise the actor walks when no action is in
   * progress, else it runs the head action. Position sync and the hover check below run on every
   * tick that is not cut short by death.
   */
  public final void update() {
    byte moveSpeed = getMoveSpeed();
    // The cooldown only drains for side 2, or for side 1 while state is 0.
    if ((this.side == 2 || (this.side == 1 && this.state == 0)) && this.cooldown > 0)
      this.cooldown--;
    if (isDead()) {
      setMode(5);
      return;
    }
    if (this.waitTicks > 0) {
      this.waitTicks = (byte)(this.waitTicks - 1);
      if (this.waitTicks == 0)
        stop();
    } else if (!this.moving || this.actions == null || this.actions.size() <= 0) {
      // An enraged actor moves in a straight line with stepToward() instead of picking one axis
      // per tick.
      if (isEnraged()) {
        if (stepToward(moveSpeed, this.targetX, this.targetY))
          stop();
      } else if (tryStep(this.targetX, this.targetY, moveSpeed, true)) {
        if (hasFlag(16)) {
          setMode(0);
        } else {
          // When within one step of the target on either axis, take a full step along facing.
          // Otherwise move two thirds on both axes. For example, with moveSpeed 6: (6 << 1) / 3 =
          // 4 px on each axis, and (-6 << 1) / 3 = -4 px going back.
          if (Math.abs(this.targetX - this.pixelX) < moveSpeed || Math.abs(this.targetY - this.pixelY) < moveSpeed) {
            this.pixelX += (dirX[this.facing] * moveSpeed);
            this.pixelY += (dirY[this.facing] * moveSpeed);
          } else {
            // diagonal step: move two thirds along each axis
            if (dirX[this.facing] == 0) {
              int i = (this.pixelX < this.targetX) ? 1 : -1;
              this.pixelX = (short)(this.pixelX + (i * moveSpeed << 1) / 3);
            } else {
              int i = (this.pixelY < this.targetY) ? 1 : -1;
              this.pixelY = (short)(this.pixelY + (i * moveSpeed << 1) / 3);
            }
            this.pixelX = (short)(this.pixelX + (dirX[this.facing] * moveSpeed << 1) / 3);
            this.pixelY = (short)(this.pixelY + (dirY[this.facing] * moveSpeed << 1) / 3);
          }
          setMode(1);
        }
      } else {
        stop();
      }
    } else {
      // Action branch: mode 2 for actions with hasText 0, mode 3 otherwise.
      ReplayData replayData = (ReplayData)this.actions.elementAt(0);
      if (replayData != null) {
        this.mode = (replayData.hasText == 0) ?
          2 :
          3;
        // An action with hasText 1 and a positive hitEffect skips target lookup and is only
        // played.
        if (replayData.hasText != 1 || replayData.hitEffect <= 0) {
          Actor actor = null;
          // type 0 targets the local player, type 1 an entry in GameScreen.actors keyed by the
          // decimal targetId, type 2 an index into Monster.monsters.
          if (replayData.type == 0) {
            actor = GameScreen.player;
            this.engaged = true;
          } else if (replayData.type == 1) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(replayData.targetId);
            actor = (Player2)GameScreen.actors.get(stringBuffer.toString());
          } else if (replayData.type == 2) {
            if (Monster.monsters != null && replayData.targetId < Monster.monsters.length)
              actor = Monster.monsters[replayData.targetId];
          }
          if (actor == null) {
            dropAction();
          } else {
            boolean bool = GameScreen.isFreeArea(this.pixelX, this.pixelY, this.width, this.height2);
            // If the actor stands in a blocked area, only player-targeted actions continue; the
            // rest are dropped.
            if (!bool && replayData.type != 0) {
              dropAction();
            } else {
              short s1 = actor.pixelX;
              short s2 = actor.pixelY;
              short s3 = replayData.power;
              // In range means straight-line distance to the target is at most the action's power;
              // for example power 40 reaches a target 30 px right and 20 px down (about 36 px).
              boolean inRange = MiscUtils.euclideanDistance(this.pixelX, this.pixelY, s1, s2) <= s3;
              boolean bool1 = this.side == 1 && this.stats[0] < 9;
              boolean bool2 = this.side == 2 && this.stats[0] != 3;
              // A type 2 action also resolves against a dead monster, at any distance.
              if (inRange || (replayData.type == 2 && actor.isDead())) {
                if (isSpecial()) {
                  actor.addDelayedMove(2201);
                  actor.addMoveAndCheck(this);
                  if (this.pendingSteps.size() == 0)
                    actor.addEffect(replayData.kind, replayData.damage);
                }
                faceToward((int)actor.pixelX, (int)actor.pixelY);
                // Pinning the target to the current pixel stops any walking while the action
                // plays.
                this.targetX = this.pixelX;
                this.targetY = this.pixelY;
                // Players of side 1 with frame below 9 and side 2 actors with frame other than 3
                // play at once; otherwise the next step waits for the current animation to finish.
                if ((this.side == 1 && this.stats[0] < 9) ||
                  (this.side == 2 && this.stats[0] != 3) || AnimCache.isFinished(currentTile(), this.stats))
                  applyAction(replayData, actor);
              } else if (bool1 || bool2 || AnimCache.isFinished(currentTile(), this.stats) || !bool) {
                // From a blocked spot the actor jumps onto the target; from a free spot it walks,
                // and side 2 walks at double speed.
                if (!bool) {
                  setPos(actor.pixelX, actor.pixelY);
                } else {
                  int i1 = (this.side == 2) ? 2 : 1;
                  moveTo(actor.pixelX, actor.pixelY, getMoveSpeed() * i1);
                }
              }
            }
          }
        } else {
          applyAction(replayData, (Actor)null);
        }
      }
    }
    // While the local player has flag 11, only side 2 actors of the selected profession are
    // synced; professionId 0 lets every shown side 2 actor through.
    if (!GameScreen.player.hasFlag(11)) {
      if (isShown())
        GameScreen.player.syncPosition(this.side, this.actorId, this.pixelX, this.pixelY);
    } else if (this.side == 2 && (ProfessionData.professionId == 0 || Monster.monsterIds[this.kind] == ProfessionData.professionId) && isShown()) {
      GameScreen.player.syncPosition(this.side, this.actorId, this.pixelX, this.pixelY);
    } 
    // The rect is the actor's bounding box in screen space, anchored at bottom-centre; hovering
    // over the selected actor sets the interaction flag.
    if (GameScreen.overlapsRect(this.pixelX - this.width / 2 - TileMap.viewX, this.pixelY - this.height2 - TileMap.viewY, this.width, this.height2) && isOnTarget())
      GameScreen.interactFlag = 131072;
  }

  /**
   * Only a living, idle side 2 actor reacts: it turns to face m1 and enters mode 4, which holds it
   * for 5 ticks. The return value says whether it reacted.
   */
  public final boolean addMoveAndCheck(Actor m1) {
    if (this.moving || this.lives <= 0)
      return false;
    if (this.side != 2)
      return false;
    faceToward(m1.pixelX, m1.pixelY);
    setMode(4);
    return true;
  }

  /**
   * Tests the spot i1 pixels away in direction i; an enraged actor always passes true as the third
   * canStandAt argument.
   */
  public final boolean canMove(int i, int i1, boolean boolean_) {
    if (isEnraged())
      boolean_ = true;
    return GameScreen.canStandAt(this.pixelX + dirX[i] * i1, this.pixelY + dirY[i] * i1, boolean_);
  }

  /**
   * Side 2 and 3 actors only face left (3) or right (1). Others face along the axis with the
   * larger distance, and a tie picks the vertical facing.
   */
  public final void faceToward(int i, int i1) {
    if (this.side == 2 || this.side == 3) {
      this.facing = (byte)((this.pixelX > i) ? 3 : 1);
    } else if (Math.abs(this.pixelX - i) > Math.abs(this.pixelY - i1)) {
      this.facing = (byte)((this.pixelX > i) ? 3 : 1);
    } else {
      this.facing = (byte)((this.pixelY > i1) ? 0 : 2);
    } 
  }

  /**
   * Empties every queue and frees the actor to accept new actions.
   */
  public final void clearActions() {
    this.actions.removeAllElements();
    this.pendingSteps.removeAllElements();
    this.moves.removeAllElements();
    this.moving = false;
  }

  public final void spawnEffect(int x, int y) {
    // The tens digit of attrs[5] picks the frame, one-based: attrs[5] = 23 draws frame 1, and
    // values below 10 draw nothing.
    int i = this.attrs[5] / 10;
    if (GameScreen.isDamageShown() && i > 0) {
      AnimCache.drawEffectFrame(GameScreen.getAnimation(2211), x, y, i - 1, 0);
    }
  }

  /**
   * Draws status icons in rows of 8 cells, at most 6 icons in total. Flag 5 shows image 21 first;
   * flags 21 to 54 each show image (flag - 21).
   */
  public final void drawStatus(int x, int y) {
    if (isDead())
      return;
    byte b = 0;
    if (hasFlag(5)) {
      int drawX = x + UiPainter.lineSpacing * (b % 8);
      int drawY = y + b / 8 * UiPainter.lineSpacing;
      UiPainter.drawRect(drawX - 1, drawY - 1, UiPainter.marginX + 1, UiPainter.marginX + 1, 0);
      UiPainter.drawImageAdvance(drawX, drawY, 5, 21, 20);
      b = 1;
    }
    for (byte b1 = 21; b1 < 55; b1++) {
      if (hasFlag(b1)) {
        byte idx = (byte)(b1 - 21);
        if (b > 5)
          return;
        int drawX = x + UiPainter.lineSpacing * (b % 8);
        int drawY = y + b / 8 * UiPainter.lineSpacing;
        UiPainter.drawRect(drawX - 1, drawY - 1, UiPainter.marginX + 1, UiPainter.marginX + 1, 0);
        UiPainter.drawImageAdvance(drawX, drawY, 5, idx, 20);
        b++;
      }
    }
  }

  public final boolean isSpecial() {
    // Actors outside side 2 whose typeId shares a hundred with baseId (e.g. 1203 and 1250) fall to
    // the second pattern. The rest need stats[0] at 9 or more with stats[1] 2 and stats[2] 0.
    if (this.side != 2 && this.typeId / 100 != GameConsts.baseId / 100) {
    	if (this.stats[0] >= 9 && this.stats[1] == 2 && this.stats[2] == 0)
        return true;
    } else if (this.stats[0] == 3 && this.stats[1] == 3 && this.stats[2] == 0) {
      return true;
    } 
    return false;
  }

  public boolean isShown() {
    if (isDead() || !this.visible)
      return false;
    return true;
  }

  public final boolean isOnTarget() {
    if (ColorMapper.targetType == this.side && ColorMapper.targetId == this.actorId)
      return true;
    return false;
  }

  /**
   * Advances the queued move effects at the actor's screen position and removes at most one
   * finished or null effect per call.
   */
  public final void clearMoveAt() {
    if (isDead()) {
    	return;
    }
    if (this.moves.size() > 0) {
      Effect effect;
      int i = this.pixelX - TileMap.viewX;
      int j = this.pixelY - TileMap.viewY;
      // Enraged actors draw their effects 8 px higher.
      if (isEnraged())
        j -= 8;
          for (int k = 0; k < this.moves.size(); k++) {
            if ((effect = (Effect)this.moves.elementAt(k)) == null || effect.step(i, j)) {
              this.moves.removeElementAt(k);
              break;
            }
          }
      
    }
    GameScreen.refreshView();
  }

  /**
   * Each indicator first waits out its style count. Then it is drawn with mode rising by 3 per
   * call until mode reaches 21, so one starting at 0 is drawn 7 times before it is removed.
   */
  public final void updateEffects() {
    if (this.effects.size() > 0)
      for (int i = 0; i < this.effects.size(); i++) {
        Frame frame;
        if ((frame = (Frame)this.effects.elementAt(i)).style > 0) {
          frame.style--;
        } else if (frame.mode < 21) {
          MenuScreen3.drawIndicator(this.pixelX - TileMap.viewX - dirX[this.facing] * 20, this.pixelY - TileMap.viewY, frame.level,
              frame.mode, frame.kind, (this.side == 0));
          frame.mode += 3;
        } else {
          this.effects.removeElementAt(i);
        }
      }
  }

  /**
   * Tests bit k of flags.
   */
  public final boolean hasFlag(int k) {
    if ((this.flags & 1L << k) > 0L)
      return true;
    return false;
  }

  // status flags start at bit 21
  public final boolean hasFlagOffset(int k) {
		k += 21;
    if ((this.flags & 1L << k) > 0L)
      return true;
    return false;
  }

  /**
   * Base speed, plus 1 while combo and attrs[5] are positive, capped at 7. When soundVolume
   * exceeds 16, the speed becomes 2 * baseSpeed - 1 with cap 14, replacing any combo bonus. Flag
   * 12 or bit 21 halves it, and a result above the cap or negative becomes the cap. Example:
   * baseSpeed 5, soundVolume 24 gives 9, halved to 4.
   */
  public final byte getMoveSpeed() {
  	 byte baseSpeed1 = this.baseSpeed;
    int i = 7;
    if (this.combo > 0 && this.attrs[5] > 0)
        baseSpeed1++;
    if ((GameMIDlet.soundVolume > 16)){
    	baseSpeed1 = (byte)((this.baseSpeed << 1) - 1);
    	i = 14;
    }
     		
    if (hasFlagOffset(0) || hasFlag(12))
      baseSpeed1 = (byte)(baseSpeed1 / 2);
    if (baseSpeed1 > i || baseSpeed1 < 0)
      baseSpeed1 = (byte)i;
    return baseSpeed1;
  }

  public final void addDelayedMove(int i) {
    if (i == 0)
      return;
    addMove(i, 0, 0);
  }

  public final void addMove(int i, int j, int i2) {
    if (i <= 0 )
      return;
    Effect effect = new Effect(i, (byte)j, (byte)0);
    this.moves.addElement(effect);
    // The oldest effect is dropped once more than 3 are queued.
    if (this.moves.size() > 3)
      this.moves.removeElementAt(0);

  }


  public final void randomizeIdle() {
    this.idleTime = (byte) MiscUtils.randomRange(1, 5);
    this.idleCount = 0;
  }

  public final void addEffect(byte b, int i) {
    // Kind 6 never creates an indicator.
    if (b == 6)
      return;
    Frame frame = new Frame(i, b, (byte)0);
    this.effects.addElement(frame);
    if (this.effects.size() > 10)
      this.effects.removeElementAt(0);
  }

  public final boolean isCharging() {
    return hasFlag(5);
  }

  public final boolean isEnraged() {
  	// Enraged requires flag 10, a combo of at least 3 and a nonzero units digit in attrs[5].
  	if (hasFlag(10) && combo >= 3 && this.attrs[5] % 10 > 0) {
      return true;
    }
    return false;
  }

  public final boolean isDead() {
    // Flag 0 zeroes lives for good, so the actor stays dead even if the flag is cleared later.
    if (hasFlag(0))
      this.lives = 0;
    if (this.lives <= 0)
      return true;
    return false;
  }

  /**
   * Walks toward pixel (x, y) at fram px per step, with soundVolume used as the tile size. Within
   * two tiles (Chebyshev) the target is set directly. Farther off, a standable destination is
   * reached through a route. A route that is kept is used only while its last tile stays within
   * two tiles of the destination.
   */
  public final void moveTo(int x, int y, int fram) {
    if (isEnraged()) {
      stepToward(fram, x, y);
      return;
    }
    if (hasFlag(16))
      return;
    
    int t = GameMIDlet.soundVolume << 1;
    if (MiscUtils.chebyshevDistance(this.pixelX, this.pixelY, x, y) >  t &&
    		 GameScreen.canStandAt(x, y, (this.side == 2  ||  isEnraged()))) {
      
      if (this.pathing) {
        if (this.path != null &&
        		  MiscUtils.chebyshevDistance(this.path[this.path.length - 1][0] * GameMIDlet.soundVolume, this.path[this.path.length - 1][1] * GameMIDlet.soundVolume, x, y) <= t)
          followPath(fram);
        else
          this.pathing = false;
      }
      if (!this.pathing) {
        // The goal is passed as a flat cell index: with a 16 px tile, cols 20 and (100, 40), it is
        // 6 + 2 * 20 = 46.
        this.path = ProfessionData.findRoute(this.pixelX / GameMIDlet.soundVolume, this.pixelY / GameMIDlet.soundVolume, x / GameMIDlet.soundVolume + y / GameMIDlet.soundVolume * GameScreen.map.cols, (this.side == 2 || isEnraged()));
        if (this.path != null && this.path.length > 0) {
          this.pathing = true;
          // Putting the target on the current pixel lets followPath() at once advance it to the
          // first waypoint.
          this.targetX = this.pixelX;
          this.targetY = this.pixelY;
          followPath(fram);
        } else {
          // When no route is found, the actor jumps straight to the destination.
          setPos((short)x, (short)y);
        }
      }
    } else {
      this.targetX = (short)x;
      this.targetY = (short)y;
      this.pathing = false;
      this.path = null;
    }
    // tryStep() picks the facing, and canMove() checks that the spot one step ahead in that facing
    // is standable.
    if (!tryStep(this.targetX, this.targetY, fram, (this.side != 0 || isEnraged())) ||
      !canMove(this.facing, fram, (this.side != 0 || isEnraged())))
      return;
    this.pixelX += dirX[this.facing] * fram;
    this.pixelY += dirY[this.facing] * fram;
    // Walk frame 6 for players, 2 for side 2 and 3 actors.
    byte speedValue = 6;
    if (this.side == 2 || this.side == 3)
      speedValue = 2;
    setFrame(speedValue);
  }

	/**
	 * Picks a facing toward (x, y) in the order left, right, up, down. It needs at least step
	 * pixels of distance on that axis and a standable spot. It returns false when within step on
	 * both axes, when every candidate is blocked, or under flag 16.
	 */
	private boolean tryStep(int x, int y, int step, boolean flag) {
  	if(this.hasFlag(16))
  		return false;
  	
    if (pixelX >= x+step && canMove(3, step, flag)) 
    	facing = 3;
    else if (this.pixelX <= x - step && canMove(1, step, flag)) 
    	facing = 1;
    else if (this.pixelY >= y + step && canMove(0, step, flag)) 
    	facing = 0;
    else if (this.pixelY <= y - step && canMove(2, step, flag)) 
    	facing = 2;
    else
    	return false;
    
  	return true;
	}

	/**
	 * Only mode 4 has a side effect: a 5-tick wait that update() counts down before calling
	 * stop().
	 */
	public final void setMode(int i) {
    this.mode = i;
    switch (this.mode) {
      case 4:
        this.waitTicks = 5;
        break;
      default:
      break;
    }
  }

  /**
   * Plays the next pending frame. On the first step after a hit-type action starts, it also queues
   * the hit effect on this actor and the target effect on fa, once. With no steps left, the action
   * is dropped, and stop() starts the next one.
   */
  private void applyAction(ReplayData replayData, Actor fa) {
    if (this.pendingSteps.size() > 0) {
      if (this.pendingHit) {
        this.pendingHit = false;
        if (replayData.hitEffect > 0)
          addMove(replayData.hitEffect, replayData.counter, 0);
        if (replayData.targetEffect > 0 && fa != null)
          fa.addMove(replayData.targetEffect, replayData.extra, 0);
      } 
      setFrame(((Integer)this.pendingSteps.elementAt(0)).intValue());
      this.pendingSteps.removeElementAt(0);
    } else {
      dropAction();
    }
  }


  /**
   * Prepares the head action only when none is in progress; a dead actor discards the whole queue
   * instead.
   */
  private void startNextAction() {
    if (this.actions.size() > 0) {
      ReplayData replayData = (ReplayData)this.actions.elementAt(0);
      if (!this.moving) {
        if (isDead()) {
          this.actions.removeAllElements();
          return;
        }
        if (replayData.hasText == 0) {
          if (this.side == 2) {
            // Side 2 actors play frame 3 for actions with hasText 0 and ignore their text.
            this.pendingSteps.addElement(new Integer(3));
          } else {
            parseSteps(replayData.text);
          }
        } else {
          this.pendingHit = true;
          parseSteps(replayData.text);
        }

        // Marks an action as in progress; update() then runs the action branch until stop() clears
        // it for actors outside side 0.
        this.moving = true;
      }
    }
  }

  /**
   * Splits on commas (char 44) and truncates each number: "3,9.5,12" queues 3, 9 and 12. A
   * trailing comma adds nothing, and a segment that is not a number throws NumberFormatException.
   */
  public final void parseSteps(String s) {
    int j = s.indexOf(44);
    int i = 0;
    while (j != -1) {
      int k = (int)Double.parseDouble(s.substring(i, j));
      this.pendingSteps.addElement(new Integer(k));
      i = j + 1;
      j = s.indexOf(44, i);
    }
    if (i < s.length()) {
      int k = (int)Double.parseDouble(s.substring(i));
      this.pendingSteps.addElement(new Integer(k));
    }
  }

  public void reset() {
    this.moving = false;
    this.path = (byte[][])null;
    this.facing = 2;
    clearActions();
  }

  public void load(DataInputStream dataInputStream) throws IOException {
    // Reads one action from the stream. Player-targeted actions aimed at anyone but the local
    // player are discarded.
    ReplayData replayData = new ReplayData(dataInputStream, this.side, this.actorId, tierOf(this.attrs[0]));
    if (replayData.type == 0 &&
      replayData.targetId != GameScreen.player.actorId)
      return;
    this.actions.addElement(replayData);
    startNextAction();
  }

  /**
   * The first call only creates each companion animation; later calls update the shadow sprite
   * from attrs[6] and move the shadow, and the aura trails 30 px to the right.
   */
  public final void updateShadow(boolean flag) {
    if (this.attrs[6] > 0) {
      if (this.shadowAnim == null) {
        this.shadowAnim = new Chaser(this.attrs[6] + 2720);
      } else {
        this.shadowAnim.spriteId = (short)(this.attrs[6] + 2720);
        this.shadowAnim.moveTo(this.pixelX, this.pixelY, getMoveSpeed(), flag);
      }
    }
    if (hasFlag(12))
      if (this.auraAnim == null) {
        this.auraAnim = new Chaser(2521);
      } else {
        this.auraAnim.moveTo(this.pixelX + 30, this.pixelY, getMoveSpeed(), flag);
      } 
  }
  

  public final void drawLabel() {
    if (isDead())
      return;
    if (this.label != null && this.label.length() > 0) {
      String str = this.label.trim();
      int i = str.length();
      // Centres the box on the trimmed length and places it three char widths above the top of the
      // sprite.
      int j = this.pixelX - TileMap.viewX - i / 2 * GameScreen.charWidth;
      int k = this.pixelY - TileMap.viewY - 3 * GameScreen.charWidth - this.height2;
      byte b = GameScreen.labelColor;
      
    	UiPainter.drawBlueFrame(j, k, (i + 1) * GameScreen.charWidth, b);
      UiPainter.drawColorText(this.label, j + GameScreen.charWidth / 2, k, 20, 0);
    } 
  }

  /**
   * Ignored while an action is in progress, so queued actions keep control of movement.
   */
  public final void setTarget(short short1, short short2) {
    if (this.moving)
      return;
    this.targetX = short1;
    this.targetY = short2;
  }

  /**
   * Moves in a straight line toward (j, k) and returns true once within i px on both axes. With n
   * = (dx + dy) / i steps, each call covers dx / n and dy / n. For example, i 6, dx 30 and dy 12
   * give n 7, moving 4 and 1 px.
   */
  public final boolean stepToward(int i, int j, int k) {
    int l = Math.abs(j - this.pixelX);
    int m = Math.abs(k - this.pixelY);
    if (l < i && m < i)
      return true;
    int n = Math.max(1, (l + m) / i);
    if (hasFlag(16))
      return false;
    if (l > m) {
      this.facing = (byte)((this.pixelX < j) ? 1 : 3);
    } else {
      this.facing = (byte)((this.pixelY < k) ? 2 : 0);
    }
    this.pixelX += (this.pixelX < j ? 1 : -1) * l / n;
    this.pixelY += (this.pixelY < k ? 1 : -1) * m / n;
    setFrame(6);
    return false;
  }

  /**
   * Advances only once the actor is within i px of its current target. Waypoints close to the
   * current target are consumed and skipped. The first farther waypoint becomes the new target at
   * its tile centre. Returns true when the last waypoint is consumed.
   */
  public final boolean followPath(int i) {
    if (this.path == null)
      return true;
    if (MiscUtils.chebyshevDistance(this.pixelX, this.pixelY, this.targetX, this.targetY) < i)
      for (int j = 0; j < this.path.length; j++) {
      	// cleared waypoints are marked as (0, 0)
      	if ((this.path[j][0] == 0 && this.path[j][1] == 0)) {
          if (j == this.path.length - 1)
            return true;
          continue;
        } 
        int k = this.path[j][0] * GameMIDlet.soundVolume + GameMIDlet.soundVolume / 2;
        int x = this.path[j][1] * GameMIDlet.soundVolume + GameMIDlet.soundVolume / 2;
        if (MiscUtils.chebyshevDistance(this.targetX, this.targetY, k, x) < i) {
          if (j == this.path.length - 1) {
            this.path[j][0] = 0;
            this.path[j][1] = 0;
            return true;
          } 
          this.path[j][0] = 0;
          this.path[j][1] = 0;
          continue;
        } 
        this.path[j][0] = 0;
        this.path[j][1] = 0;
        // The local player skips ahead to the next waypoint when it differs on both tile axes
        // while facing vertically, setting ColorMapper.autoMove.
        if (this.side == 0) {
          ColorMapper.autoMove = false;
          if (j + 1 < this.path.length &&
            this.pixelX / GameMIDlet.soundVolume != this.path[j + 1][0] &&
            this.pixelY / GameMIDlet.soundVolume != this.path[j + 1][1] &&
            this.facing % 2 == 0) {
            ColorMapper.autoMove = true;
            this.targetX = (short)(this.path[j + 1][0] * GameMIDlet.soundVolume + GameMIDlet.soundVolume / 2);
            this.targetY = (short)(this.path[j + 1][1] * GameMIDlet.soundVolume + GameMIDlet.soundVolume / 2);
            this.path[j + 1][0] = 0;
            this.path[j + 1][1] = 0;
            return false;
          } 
        } 
        this.targetX = (short)k;
        this.targetY = (short)x;
        return false;
      }  
    return false;
  }

  /**
   * Assumes a head action exists; removeElementAt(0) throws on an empty queue.
   */
  private void dropAction() {
    this.actions.removeElementAt(0);
    this.pendingSteps.removeAllElements();
    stop();
  }

  /**
   * A dead actor keeps its mode. Side 0 stays marked as moving; others release it and pull the
   * next queued action.
   */
  public void stop() {
    this.busy = false;
    this.pendingHit = false;
    this.pathing = false;
    if (isDead())
      return;
    setMode(0);
    if (this.side != 0) {
      this.moving = false;
      startNextAction();
    } 
  }

  /**
   * Side 2 and 3 actors and the base type group use the per-type animation; others use the cached
   * set chosen by attrs[1].
   */
  public final AnimationSet currentTile() {
    if (this.side == 2 || this.side == 3 || this.typeId / 100 == GameConsts.baseId / 100)
      return GameScreen.getAnimation(this.typeId);
    return AnimCache.anims[this.attrs[1]];
  }

  /**
   * Moving the target too keeps update() from walking the actor back.
   */
  public final void setPos(int x, int y) {
  	this.pixelX = (short)x;
  	this.pixelY = (short)y;
  	this.targetX = (short)x;
  	this.targetY = (short)y;
  }

  /**
   * Maps a logical frame to a played one. For the base type group, 9 and above become 3, 6 to 8
   * become 2, and 0 to 5 keep an unfinished frame 0 or 1, else choose 1 when randomRange returns 4
   * and 0 otherwise. For other players, frames 9 and up shift by tier * 6, and a facing offset is
   * added.
   */
  public final void setFrame(int frame) {
    if (this.side == 2 || this.side == 3) {
      AnimCache.playFrames(currentTile(), this.stats, (short)frame);
      return;
    } 
    if (this.typeId / 100 == GameConsts.baseId / 100) {
      if (frame >= 9) {
        frame = 3;
      } else if (frame >= 6) {
        frame = 2;
      } else if (frame >= 0) {
        if ((this.stats[0] == 1 || this.stats[0] == 0) && !AnimCache.isFinished(currentTile(), this.stats)) {
          frame = this.stats[0];
        } else {
          byte attack = (MiscUtils.randomRange(0, 4) == 4) ?
            (byte)1 :
            0;
          frame = attack;
        } 
      } 
      AnimCache.playFrames(currentTile(), this.stats, (short)frame);
      return;
    } 
    if (frame >= 9) {
      // Example: frame 9 with attrs[0] 2 (tier 2) becomes 21, and facing left adds 1 for 22.
      frame += tierOf(this.attrs[0]) * 6;
    } else if (this.attrs[5] > 0 && this.combo >= 3) {
      frame = 3;
    } 
    switch (this.facing) {
      case 0:
        frame += 2;
        break;
      case 1:
      case 3:
        frame++;
        break;
      default: break;
    }
    AnimCache.playFrames(currentTile(), this.stats, (short)frame);
  }

  /**
   * Reverses setFrame() for sides 0 and 1: 22 facing left gives 21, then minus tier 2 * 6 gives 9.
   */
  public final int getFrame() {
    int i = (int)this.stats[0];
    if (this.side != 0 && this.side != 1) {
      return i;
    } 
    switch (this.facing) {
      case 0:
        i -= 2;
        break;
      case 1:
      case 3:
      i--;
      break;
      default: break;
    }
    if (i >= 9)
      i -= tierOf(this.attrs[0]) * 6;
    return i;
  }

  /**
   * Maps attrs[0] to tier 0, 1 or 2; values outside 0 to 8 give tier 0.
   */
  public static int tierOf(int k) {
    switch (k) {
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
    } 
    return 0;
  }

  public static void cinitclone() {
    tileSize = GameMIDlet.soundVolume;
    frameSizes = new byte[] { 40, 40, 60 };
    frameSteps = new byte[] { 1, 1, 1 };
    dirX = new byte[] { 0, 1, 0, -1 };
    dirY = new byte[] { -1, 0, 1, 0 };
  }

  /**
   * Nulls the shared tables; cinitclone() must run again before any actor updates, since dirX and
   * dirY are read on every step.
   */
  public static void clears() {
    tileSize = 0;
    frameSizes = (byte[])null;
    frameSteps = (byte[])null;
    dirX = (byte[])null;
    dirY = (byte[])null;
  }
}
