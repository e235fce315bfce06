/*
 * Plays one sprite animation at a given position after a start delay, for a set number of ticks or
 * until the animation finishes. The constructor resolves the sprite and page and hands the
 * three-element frame state to AnimationCache.setFrames; each tick call then either counts down
 * the delay or draws one step and reports whether the effect is done.
 */
package app.ui;

import unnamed.Static;

public final class TimedEffect {
   private short spriteId;
   private byte page;
   private byte delay;
   private byte repeats;
   private short[] state = new short[3];
   private static int[] lookupTable;

   static {
      Static.regClass(17);
      cinitclone();
   }

   TimedEffect(int id, byte delay, byte repeats) {
      if(!GameScreen.alwaysTrue()) {
         GameScreen.noop();
      }

      // the id holds the sprite below 10000 and the page above it
      this.spriteId = (short)(id % '\u2710');
      // Example: id 23005 gives sprite 3005 and page 2, lowered to 1; ids below 20000 end with
      // page 0.
      this.page = (byte)(id / '\u2710');
      if(this.page > 0) {
         --this.page;
      }

      this.delay = delay;
      this.repeats = repeats;
      AnimationCache.setFrames(GameScreen.getAnimation(this.spriteId), this.state, this.page);
   }

   public final boolean tick(int x, int y) {
      if(this.delay > 0) {
         --this.delay;
         return false;
      } else {
         SpriteAnimation animation = GameScreen.getAnimation(this.spriteId);
         AnimationCache.playAt(animation, x, y, this.state, false);
         // With a positive count the effect ends after that many drawn ticks; with 0 it ends once
         // checkFrames reports true, and a negative count never ends it.
         if(this.repeats > 0) {
            --this.repeats;
            if(this.repeats == 0) {
               return true;
            }
         }

         if(AnimationCache.checkFrames(animation, this.state) && this.repeats == 0) {
            return true;
         } else {
            return false;
         }
      }
   }

   public static void cinitclone() {
      lookupTable = new int[] { 52380, 22380, 22380, 62380, 32380, 32380, 52380, 22380, 62380, 32380, 32380, 0, 12380, 32380,
            52380, 42380, 0, 32380, 52380, 52380, 32381, 12381, 32381, 32381, 22381, 22381, 0, 52381, 42381, 0, 0,
            32381, 52381, 22381, 52381, 42381, 62381, 52381, 52381, 22381, 0, 42382, 42382, 62382, 22382, 32382,
            42382, 22382, 52382, 52382, 52382, 32382, 52382, 52382, 52382, 32382, 22382, 0, 12382, 0 };
   }

   public static void clears() {
      lookupTable = null;
   }
}
