/*
 * Dispatches small integer class indexes to the static setup and teardown routines of game
 * classes. regClass appends indexes to a single shared Vector that every instance hands to its
 * Stack base. cinitclones(n) runs the setup routine of class n and clears(n) runs its teardown,
 * with both switches covering indexes 0 to 26 with the same class for each index. An index outside
 * that range does nothing in either method.
 */
package unnamed;

import app.holder.ControlsHolder;
import app.state.Globals;

import app.ui.GameMIDlet;
import app.ui.GameScreen;
import app.ui.Painter;
import app.ui.ImageBank;
import app.ui.ImageUtil;
import app.ui.ByteUtil;
import app.ui.TextUtil;
import app.ui.PacketDispatcher;
import app.ui.SaveSettings;
import app.ui.Menu;
import app.ui.AnimationCache;
import app.ui.MenuScreen2;
import app.ui.NetworkClient;
import app.ui.GamePacketHandler;
import app.ui.TimedEffect;
import app.ui.ScreenController;
import app.ui.Loader;
import app.ui.Unit;
import app.ui.ChatManager;
import app.ui.Monster;
import app.ui.Scene;
import app.ui.SpriteAnimation;
import app.ui.TileMap;
import app.ui.Hero;
import app.ui.CharacterScreen;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
    /**
     * Being static, the Vector is shared by all instances, so indexes registered through regClass
     * reach every Static created before or after the call.
     */
    private static Vector staticvector = new Vector();

    /**
     * Each instance passes the same shared Vector to Stack rather than a copy of its own.
     */
    public Static() {
        super(staticvector);
    }

    /**
     * The index is boxed because Vector holds objects. Indexes are appended in call order, and
     * duplicates are kept.
     */
    public static void regClass(int classIndex) {
        Static.staticvector.addElement(new Integer(classIndex));
    }

    /**
     * For example, n = 3 runs GameScreen.cinitclone and n = 25 runs Hero.cinitclone. Each case
     * returns at once, so exactly one routine runs for each call.
     */
    public final void cinitclones(int n) {
        switch (n) {
            case 0: {
                Globals.cinitclone();
                return;
            }
            case 1: {
                ControlsHolder.cinitclone();
                return;
            }
            // Index 2 calls SpriteAnimation.initStatics; this class has no cinitclone routine
            // named here.
            case 2: {
                SpriteAnimation.initStatics();
                return;
            }
            case 3: {
                GameScreen.cinitclone();
                return;
            }
            case 4: {
                Painter.cinitclone();
                return;
            }
            case 5: {
                ImageBank.cinitclone();
                return;
            }
            case 6: {
                ImageUtil.cinitclone();
                return;
            }
            case 7: {
                ByteUtil.cinitclone();
                return;
            }
            case 8: {
                TextUtil.cinitclone();
                return;
            }
            case 9: {
                PacketDispatcher.cinitclone();
                return;
            }
            case 10: {
                SaveSettings.cinitclone();
                return;
            }
            case 11: {
                Menu.cinitclone();
                return;
            }
            // Index 12 uses AnimationCache.initTables for setup but AnimationCache.clears for
            // teardown.
            case 12: {
                AnimationCache.initTables();
                return;
            }
            case 13: {
                MenuScreen2.cinitclone();
                return;
            }
            // Index 14 pairs GameMIDlet.initStatics with GameMIDlet.clearStatics in clears.
            case 14: {
                GameMIDlet.initStatics();
                return;
            }
            case 15: {
                NetworkClient.cinitclone();
                return;
            }
            case 16: {
                GamePacketHandler.cinitclone();
                return;
            }
            case 17: {
                TimedEffect.cinitclone();
                return;
            }
            case 18: {
                ScreenController.cinitclone();
                return;
            }
            case 19: {
                Loader.cinitclone();
                return;
            }
            case 20: {
                Unit.cinitclone();
                return;
            }
            case 21: {
                ChatManager.cinitclone();
                return;
            }
            case 22: {
                Monster.cinitclone();
                return;
            }
            case 23: {
                Scene.cinitclone();
                return;
            }
            case 24: {
                TileMap.cinitclone();
                return;
            }
            case 25: {
                Hero.cinitclone();
                return;
            }
            // The last case needs no return because control leaves the switch after it anyway.
            case 26: {
                CharacterScreen.cinitclone();
            }
        }
    }

    /**
     * Each index must name the same class here as in cinitclones, so that clears(n) tears down
     * exactly the class that cinitclones(n) set up. For example, index 2 pairs
     * SpriteAnimation.initStatics with SpriteAnimation.clearStatics.
     */
    public final void clears(int n) {
        switch (n) {
            case 0: {
                Globals.clears();
                return;
            }
            case 1: {
                ControlsHolder.clears();
                return;
            }
            // Index 2 uses SpriteAnimation.clearStatics, the counterpart of initStatics above.
            case 2: {
                SpriteAnimation.clearStatics();
                return;
            }
            case 3: {
                GameScreen.clears();
                return;
            }
            case 4: {
                Painter.clears();
                return;
            }
            case 5: {
                ImageBank.clears();
                return;
            }
            case 6: {
                ImageUtil.clears();
                return;
            }
            case 7: {
                ByteUtil.clears();
                return;
            }
            case 8: {
                TextUtil.clears();
                return;
            }
            case 9: {
                PacketDispatcher.clears();
                return;
            }
            case 10: {
                SaveSettings.clears();
                return;
            }
            case 11: {
                Menu.clears();
                return;
            }
            case 12: {
                AnimationCache.clears();
                return;
            }
            case 13: {
                MenuScreen2.clears();
                return;
            }
            // GameMIDlet is the second class whose routines have their own names rather than
            // cinitclone and clears.
            case 14: {
                GameMIDlet.clearStatics();
                return;
            }
            case 15: {
                NetworkClient.clears();
                return;
            }
            case 16: {
                GamePacketHandler.clears();
                return;
            }
            case 17: {
                TimedEffect.clears();
                return;
            }
            case 18: {
                ScreenController.clears();
                return;
            }
            case 19: {
                Loader.clears();
                return;
            }
            case 20: {
                Unit.clears();
                return;
            }
            case 21: {
                ChatManager.clears();
                return;
            }
            case 22: {
                Monster.clears();
                return;
            }
            case 23: {
                Scene.clears();
                return;
            }
            case 24: {
                TileMap.clears();
                return;
            }
            case 25: {
                Hero.clears();
                return;
            }
            // As in cinitclones, the final case falls out of the switch without a return, and
            // higher indexes match no case.
            case 26: {
                CharacterScreen.clears();
            }
        }
    }
}
