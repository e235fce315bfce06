/*
 * Maps numeric class ids to the static setup and teardown routines of app and game classes.
 * Classes call regClass from their static initializers, which appends their id to a shared Vector
 * in load order; the constructor passes that Vector to the Stack superclass. cinitclones(id)
 * reruns a class's static field setup, and clears(id) resets it to null or default values. Each id
 * must name the same class in both switches and match the id that class passes to regClass;
 * CompatGlobals uses 0 and CompatControlsHolder uses 1.
 */
package compat;

import app.compat.state.CompatGlobals;
import game.ui.AnimCache;
import game.ui.AnimationSet;
import game.ui.Actor;
import game.ui.ChatManager;
import game.ui.ColorMapper;
import game.ui.Effect;
import game.ui.GameClient;
import game.ui.GameConnection;
import game.ui.GameMIDlet;
import compat.game.client.uc.GameScreen;
import game.ui.ImageSet;
import game.ui.ImageUtils;
import compat.game.client.uc.Layout;
import game.ui.MenuPanel;
import game.ui.MenuScreen;
import game.ui.MenuScreen2;
import game.ui.MenuScreen3;
import game.ui.MiscUtils;
import game.ui.Monster;
import game.ui.PacketHandler;
import game.ui.PlayerProfile;
import game.ui.SceneState;
import game.ui.TextUtil;
import game.ui.TileMap;
import game.ui.UiPainter;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
    /**
     * Ids are appended in registration order, and a repeated id is stored again.
     */
    private static Vector registry = new Vector();

    /**
     * Every instance is built on the one static registry, so ids registered after construction
     * land in the same Vector.
     */
    public Static() { super(registry); }

    /**
     * The id is boxed because a Vector stores only objects. The registering classes call this
     * before their own cinitclone runs.
     */
    public static void regClass(int id) { registry.addElement(new Integer(id)); }

    /**
     * Ids outside 0 to 26 match no case and are ignored; id 3, for example, reruns the static
     * setup of compat.game.client.uc.GameScreen.
     */
    public final void cinitclones(int id) {
        switch (id) {
            case 0: CompatGlobals.cinitclone(); break;
            case 1: app.compat.holder.CompatControlsHolder.cinitclone(); break;
            case 2: AnimationSet.cinitclone(); break;
            case 3: GameScreen.cinitclone(); break;
            case 4: UiPainter.cinitclone(); break;
            case 5: ImageSet.cinitclone(); break;
            case 6: ImageUtils.cinitclone(); break;
            case 7: MiscUtils.cinitclone(); break;
            case 8: TextUtil.cinitclone(); break;
            case 9: PacketHandler.cinitclone(); break;
            case 10: PlayerProfile.cinitclone(); break;
            case 11: MenuScreen.cinitclone(); break;
            case 12: AnimCache.cinitclone(); break;
            case 13: MenuPanel.cinitclone(); break;
            case 14: GameMIDlet.cinitclone(); break;
            case 15: GameConnection.cinitclone(); break;
            case 16: GameClient.cinitclone(); break;
            case 17: Effect.cinitclone(); break;
            case 18: MenuScreen2.cinitclone(); break;
            case 19: Layout.cinitclone(); break;
            case 20: Actor.cinitclone(); break;
            case 21: ChatManager.cinitclone(); break;
            case 22: Monster.cinitclone(); break;
            case 23: SceneState.cinitclone(); break;
            case 24: TileMap.cinitclone(); break;
            case 25: ColorMapper.cinitclone(); break;
            case 26: MenuScreen3.cinitclone(); break;
        }
    }

    /**
     * Uses the same id-to-class mapping as cinitclones, so a class added to one switch needs the
     * same id in the other.
     */
    public final void clears(int id) {
        switch (id) {
            case 0: CompatGlobals.clears(); break;
            case 1: app.compat.holder.CompatControlsHolder.clears(); break;
            case 2: AnimationSet.clears(); break;
            case 3: GameScreen.clears(); break;
            case 4: UiPainter.clears(); break;
            case 5: ImageSet.clears(); break;
            case 6: ImageUtils.clears(); break;
            case 7: MiscUtils.clears(); break;
            case 8: TextUtil.clears(); break;
            case 9: PacketHandler.clears(); break;
            case 10: PlayerProfile.clears(); break;
            case 11: MenuScreen.clears(); break;
            case 12: AnimCache.clears(); break;
            case 13: MenuPanel.clears(); break;
            case 14: GameMIDlet.clears(); break;
            case 15: GameConnection.clears(); break;
            case 16: GameClient.clears(); break;
            case 17: Effect.clears(); break;
            case 18: MenuScreen2.clears(); break;
            case 19: Layout.clears(); break;
            case 20: Actor.clears(); break;
            case 21: ChatManager.clears(); break;
            case 22: Monster.clears(); break;
            case 23: SceneState.clears(); break;
            case 24: TileMap.clears(); break;
            case 25: ColorMapper.clears(); break;
            case 26: MenuScreen3.clears(); break;
        }
    }
}
