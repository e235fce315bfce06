/*
 * Static flags guard scene switching: while busy is set, switchScene does nothing, and finishScene
 * clears busy and timer.
 */
package game.ui;

import b.Static;

public final class SceneState implements ProfessionData {
   static short timer = 0;
   static boolean active = false;
   static String pendingText = null;
   static boolean busy = false;

   static {
      Static.regClass(23);
      cinitclone();
   }

   /**
    * true empties GameScreen.screens, pushes a new RandomStats and stays busy until finishScene;
    * false only sets GameScreen.switching. Both paths refresh the screen.
    */
   public static void switchScene(boolean var0) {
      if(!busy) {
         timer = 0;
         if(var0) {
            busy = true;
            GameScreen.screens.removeAllElements();
            RandomStats var1 = new RandomStats();
            GameScreen.screens.addElement(var1);
         } else {
            GameScreen.switching = true;
         }

         GameScreen.refreshScreen();
      }
   }

   public static void finishScene() {
      if(busy) {
         busy = false;
         timer = 0;
      }
   }

   /**
    * Unlike clears, this leaves pendingText as it is and marks active true.
    */
   public static void cinitclone() {
      GameScreen var0 = GameScreen.instance;
      timer = 0;
      active = true;
      busy = false;
   }

   public static void clears() {
      timer = 0;
      active = false;
      pendingText = null;
      busy = false;
   }
}
