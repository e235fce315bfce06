/*
 * Monster is an Actor whose look comes from static per-kind tables (ids, names, speeds, sizes,
 * image offsets), all indexed by kind; spawn copies one row into the instance. Each frame
 * dropAction picks an animation by mode, lets the monster wander within 140 units of its spawn
 * point, draws it and tests its box with GameScreen.isInside. render draws the name and effects.
 * setHitState applies life and visibility updates from outside, either starting a death cooldown
 * or sending the monster back to spawn, and keys the player's pending map by "side,typeId".
 * readExtraData attaches per-id buff levels to the live monsters array.
 */
package game.ui;

import b.Static;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Monster extends Actor {
   public static short[] monsterIds;
   public static String[] monsterNames;
   public static Image[] monsterImages;
   public static short[] monsterSpeeds;
   public static short[] monsterWidths;
   public static short[] monsterHeights;
   public static byte[] monsterOffsets;
   private static byte[] extraBytes;
   private short spawnX;
   private short spawnY;
   private byte buffLevel;

   static {
      // Resets the kind tables when the class loads; the monsters array is left untouched.
      Static.regClass(22);
      cinitclone();
   }

   static Monster[] monsters;

   /**
    * Reads a signed length byte and then that many bytes, parallel to monsterIds. Each monster
    * whose baseX equals monsterIds[i] gets buffLevel extraBytes[i], and a later match overwrites
    * an earlier one. A match at an index past the bytes read throws, and a negative length throws
    * on array creation. Nothing is read when monsters is null.
    */
   public static void readExtraData(DataInputStream var0) throws IOException {
      app.compat.holder.CompatControls var1 = app.compat.holder.CompatControlsHolder.controls;
      if(monsters == null) {
         return;
      } else {
         extraBytes = new byte[var0.readByte()];

         for(int var2 = 0; var2 < extraBytes.length; ++var2) {
            extraBytes[var2] = var0.readByte();
         }

         for(int var5 = 0; var5 < monsters.length; ++var5) {
            Monster var3 = monsters[var5];

            for(int var4 = 0; var4 < monsterIds.length; ++var4) {
               if(monsterIds[var4] == var3.baseX) {
                  var3.buffLevel = extraBytes[var4];
               }
            }
         }

      }
   }

   Monster() {
      super((byte)2);
   }

   /**
    * Draws the monster's name, outlined, at the given screen point.
    */
   public final void drawHpBar(int var1, int var2, int var3) {
      GameScreen var4 = this.game;
      GameScreen.prepareDraw();
      TextUtil.drawOutlined(GameScreen.graphics, this.name, var1, var2, 16711680, 7453, 33);
   }

   /**
    * Returns true with no side effect when ColorMapper.targetType is 2. Otherwise, because &&
    * binds before ||, the player walks to the monster's grid cell in two cases: no unit is
    * selected and typeId equals a random value in the range from 0 to monsters.length, or this
    * kind's id equals selectedUnit.
    */
   public final boolean startNextAction() {
      if(this.isActive(false) && !this.isDead()) {
         if(ColorMapper.targetType == 2) {
            return true;
         } else if(this.game.selectedUnit == 0 && this.typeId == MiscUtils.randomRange(0, monsters.length) || monsterIds[this.kind] == this.game.selectedUnit) {
            GameScreen.player.moveTo(GameScreen.grid.cellAt(this.posX, this.posY));
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * kind indexes every per-kind table, so it must be valid for all of them. state receives the
    * kind's speed entry, which setHitState later compares with 10 to choose the cooldown.
    */
   public final void spawn(byte var1, byte var2, short var3, short var4) {
      // The new spawn point is stored first, as reset() moves the monster to spawnX/spawnY.
      this.spawnX = var3;
      this.spawnY = var4;
      this.reset();
      this.moving = false;
      this.typeId = var1;
      this.kind = var2;
      this.baseSpeed = 4;
      this.width = (short)monsterWidths[var2];
      this.height2 = (short)monsterHeights[var2];
      this.name = Monster.monsterNames[var2];
      this.state = monsterSpeeds[var2];
      this.imageId = (short)(monsterOffsets[var2] + GameConsts.baseId);
      // A counter of 2 mirrors the drawing and makes wandering go left; the starting direction is
      // picked at random.
      this.counter = (byte)(MiscUtils.randomRange(0, 1) == 0?2:0);
   }

   public final void dropAction() {
      if(!this.isActive(true)) {
         return;
      }

      switch(this.mode) {
      case 0:
         // In mode 0 a new idle-or-walk choice is made only when the current sequence is not 0 or
         // 1, or when it has finished playing.
         if(this.stats[0] != 1 && this.stats[0] != 0 || AnimCache.isFinished(this.currentTile(), this.stats)) {
            // occasionally turn around and start walking
            boolean var1 = MiscUtils.randomRange(0, 15) == 1;
            if(var1) {
               this.counter = (byte)(this.counter == 0?2:0);
            }

            this.setFrame(var1?1:0);
         }
         break;
      case 1:
         this.setFrame(2);
         break;
      case 4:
         this.setFrame(4);
         if(this.idleTime > 0) {
            --this.idleTime;
            // The step is half of GameMIDlet.soundVolume, e.g. a volume of 10 gives 5 units per
            // frame. A step is taken only onto a standable spot that stays within 140 of spawn,
            // and targetX follows posX so the snap-back in isActive keeps the move.
            int var7 = GameMIDlet.soundVolume / 2;
            // A counter of 2 walks left, otherwise right; the left test also allows for half the
            // width.
            if(this.counter == 2) {
               if(GameScreen.canStandAt(this.posX - this.width / 2 - var7, this.posY, false) && MiscUtils.euclideanDistance(this.posX - var7, this.posY, this.spawnX, this.spawnY) <= 140) {
                  this.posX -= var7;
                  this.targetX = this.posX;
               }
               break;
            }

            if(GameScreen.canStandAt(this.posX + var7, this.posY, false) && MiscUtils.euclideanDistance(this.posX + var7, this.posY, this.spawnX, this.spawnY) <= 140) {
               this.posX += var7;
               this.targetX = this.posX;
            }
         }
         break;
      case 5:
         this.setFrame(5);
         break;
      default:
         break;
      }

      // Facings 1 and 3 override any random turn made above.
      if(this.facing == 1) {
         this.counter = 0;
      } else if(this.facing == 3) {
         this.counter = 2;
      }

      // Converts the world position to screen space by subtracting the view origin, with the
      // anchor shifted 4 down.
      int var6 = this.posX - TileMap.viewX;
      int var9 = this.posY - TileMap.viewY + 4;
      GameScreen.camera.setCenter(var6, var9);
      // A dead monster draws only cached image 52, drops the target if it held it, and skips the
      // hit test and the animation advance.
      if(this.isDead()) {
         ImageUtils.drawImage(GameScreen.graphics, UiPainter.getCachedImage(52), var6, var9, 33);
         if(this.isOnTarget()) {
            ColorMapper.resetTarget();
         }
         return;
      }

      app.compat.holder.CompatControls var10 = app.compat.holder.CompatControlsHolder.controls;
      if(this.buffLevel > 0) {
         AnimCache.drawAt(GameScreen.getAnim(2211), var6, var9, this.buffLevel, 0);
      }

      AnimCache.drawSeq(this.currentTile(), var6, var9, this.stats, this.counter == 2);
      // The box is centred on x and runs from height2 - 10 above the anchor to 10 below it. A hit
      // on the current target sets pendingState; any other hit resets the target and passes side,
      // typeId and position to player.onKilled.
      if(GameScreen.gameState == 4 && GameScreen.isInside(var6 - this.width / 2, var9 - this.height2 + 10, this.width, this.height2)) {
         if(ColorMapper.isTarget((byte)2, this.typeId)) {
            GameScreen.pendingState = 131072;
         } else {
            ColorMapper.resetTarget();
            GameScreen.player.onKilled(this.side, this.typeId, this.posX, this.posY);
         }
      }

      // The animation advances unless sequence 5 has finished, so the last frame of mode 5 holds.
      if(this.stats[0] != 5 || !AnimCache.isFinished(this.currentTile(), this.stats)) {
         AnimCache.checkFinished(this.currentTile(), this.stats);
      }
   }

   /**
    * The name sits height2 + 5 above the anchor and is drawn only while active and while
    * PlayerProfile.getPkRight(5) is 0; drawLabel, clearMoveAt and updateEffects run on every call.
    */
   public final void render() {
      if(this.isActive(true)) {
         int var2 = this.posY - TileMap.viewY - this.height2 - 5;
         if(PlayerProfile.getPkRight(5) == 0) {
            this.drawHpBar(this.posX - TileMap.viewX, var2, 33);
         }
      }

      this.drawLabel();
      this.clearMoveAt();
      this.updateEffects();
   }

   /**
    * Zeroing lives puts the monster where setHitState sees no prior life, so the next positive
    * count is treated as a revival.
    */
   public final void reset() {
      super.reset();
      this.visible = false;
      this.moving = false;
      this.setFrame(0);
      this.setPos(this.spawnX, this.spawnY);
      this.idleTime = 0;
      this.cooldown = 0;
      this.lives = 0;
   }

   /**
    * Returns true while a dead monster's cooldown runs. Otherwise a hidden monster returns false,
    * as does one whose box is not GameScreen.isFree when var1 is set, and either case resets
    * posX/posY to targetX/targetY.
    */
   public final boolean isActive(boolean var1) {
      boolean var2 = false;
      if(this.isDead() && this.cooldown > 0) {
         var2 = true;
      } else if(!this.isShown() || var1 && !GameScreen.isFree(this.posX, this.posY, this.width, this.height2)) {
         this.posX = this.targetX;
         this.posY = this.targetY;
      } else {
         var2 = true;
      }

      return var2;
   }

   /**
    * var1 is the new life count, var2 the visibility and var4 the flag bits. The string key
    * matches entries in the player's pending map. A running cooldown makes the whole update do
    * nothing.
    */
   public final void setHitState(byte var1, boolean var2, boolean var3, int var4) {
      String var13 = new StringBuffer().append(this.side).append(",").append(this.typeId).toString();
      if(this.cooldown > 0) {
         return;
      }

      // A rise from a lower life count counts as a revival (e.g. lives 0, var1 5): the monster
      // goes back to spawn, its effects are cleared and its pending entry is dropped.
      if(var1 > 0 && this.lives < var1) {
         this.cooldown = 0;
         this.setPos(this.spawnX, this.spawnY);
         this.effects.removeAllElements();
         new StringBuffer("怪物回血或复活:  ").append(this.typeId).append(", ").append(this.spawnX)
               .append(",").append(this.spawnY).append(", ").append(this.targetX).append(",").append(this.targetY)
               .append("==> ").append(this.posX).append(", ").append(this.posY).toString();
         GameScreen.flush();
         if(GameScreen.player.pending.containsKey(var13)) {
            GameScreen.player.pending.remove(var13);
            new StringBuffer("怪清除仇恨  ").append(this.typeId).toString();
            GameScreen.flush();
         }
      }

      // A fall to 0 or below from a living count starts the cooldown, 14 when state is 10 or less
      // and 42 otherwise.
      if(var1 <= 0 && this.lives > 0) {
         this.cooldown = this.state <= 10?(byte)14:(byte)42;
         this.flags = 0L;
         this.clearActions();
      }

      this.lives = var1;
      this.visible = var2;
      // This overwrites the flags just cleared on death. The shift is done in int before widening
      // to long, so bit 10 of var4 lands in the sign bit and higher bits drop off.
      this.flags = var4 << 21;
      // With var3 false, the pending entry is removed only when the box is not free, and a living
      // monster is sent back to spawn with its flags and actions cleared, which discards var4's
      // flags.
      if(!var3) {
         if(GameScreen.player.pending.containsKey(var13)) {
            if(!GameScreen.isFree(this.posX, this.posY, this.width, this.height2)) {
               GameScreen.player.pending.remove(var13);
            }

            new StringBuffer("怪清除仇恨  ").append(this.typeId).append(", ").append(this.lives).toString();
            GameScreen.flush();
         }

         if(!this.isDead()) {
            this.setPos(this.spawnX, this.spawnY);
            this.flags = 0L;
            this.clearActions();
         }
      }
   }

   /**
    * Clears the kind tables and extraBytes but keeps the monsters array.
    */
   public static void cinitclone() {
      monsterIds = null;
      monsterNames = null;
      monsterImages = null;
      monsterSpeeds = null;
      monsterWidths = null;
      monsterHeights = null;
      monsterOffsets = null;
      extraBytes = null;
   }

   /**
    * Does the same as cinitclone and also drops the monsters array.
    */
   public static void clears() {
      monsters = null;
      monsterIds = null;
      monsterNames = null;
      monsterImages = null;
      monsterSpeeds = null;
      monsterWidths = null;
      monsterHeights = null;
      monsterOffsets = null;
      extraBytes = null;
   }
}
