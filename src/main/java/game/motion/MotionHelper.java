/*
 * Turns vertical pointer drags into scroll positions for the game screen, all kept as static
 * fields on GameScreen. update() first adds a fifth of the drag distance to whichever scroll field
 * the current gameState owns. It then clamps the menu offset to the menu's length and zeroes the
 * fields that particular states or item qualities must not keep. reset() zeroes the shared scroll
 * and drag-origin fields.
 */
package game.motion;

import game.ui.GameScreen;
import game.ui.ItemInfo;

public final class MotionHelper {
    /**
     * Zeroes the main and list offsets and the drag origin; popupScroll and detailScroll keep
     * their values.
     */
    public static void reset() {
        GameScreen.scrollOffset = 0;
        GameScreen.listScroll = 0;
        GameScreen.dragOriginX = 0;
        GameScreen.dragOriginY = 0;
    }

    // Applies a vertical pointer drag to the scroll offsets of the current state and clamps them
    public static void update(int x, int y) {
        // Deltas are integer-divided by 5, so a move from y 100 to 123 adds 4 and a move of under
        // 5 pixels adds nothing; x is never read.
        if (GameScreen.popupOpen && !GameScreen.menuOpen)
            GameScreen.popupScroll += (y - GameScreen.instance.lastPointerY) / 5;
        // bool stays true unless input is locked, a dialog is open, or state 28 has no menu open;
        // when it is false the method returns before any clamping.
        boolean bool = true;
        if ((GameScreen.inputLocked) || (GameScreen.dialogOpen)) {
            bool = false;
            GameScreen.scrollOffset = 0;
            GameScreen.listScroll = 0;
        } else {
            switch (GameScreen.gameState) {
                case 2:
                case 21:
                case 23:
                case 40:
                case 44:
                case 300:
                    if (!GameScreen.menuOpen)
                        GameScreen.listScroll += (y - GameScreen.instance.lastPointerY) / 5;
                    break;
                case 39:
                    if (!GameScreen.isBusy())
                        GameScreen.detailScroll += (y - GameScreen.instance.lastPointerY) / 5;
                    else
                        GameScreen.scrollOffset = 0;
                    break;
                case 4:
                    break;
                case 28:
                    bool = GameScreen.menuOpen;
                    break;
                // States not listed copy the menu offset into listScroll.
                default:
                    GameScreen.listScroll = GameScreen.scrollOffset;
            }
        }
        if (!bool)
            return;
        if (GameScreen.menuOpen) {
            // Nine lines fit, so overflow is negative only with more than nine options; with
            // lineHeight 20 and 12 options both overflow and minScroll are -60.
            int overflow = GameScreen.lineHeight * (9 - GameScreen.instance.optionTexts.length);
            if (overflow < 0) {
                int minScroll = overflow / GameScreen.lineHeight * GameScreen.lineHeight;
                // At minScroll -300 or below the offset is first scaled by |minScroll|/100, e.g.
                // by 3 at -300, then clamped into minScroll..0; nine or fewer options pin it to 0.
                if (Math.abs(minScroll) >= 300)
                    GameScreen.scrollOffset *= Math.abs(minScroll) / 100;
                if (GameScreen.scrollOffset > 0)
                    GameScreen.scrollOffset = 0;
                else if (GameScreen.scrollOffset <= minScroll)
                    GameScreen.scrollOffset = minScroll;
                else if (GameScreen.scrollOffset >= Math.abs(minScroll))
                    GameScreen.scrollOffset = Math.abs(minScroll);
            } else
                GameScreen.scrollOffset = 0;
        }
        if (GameScreen.popupOpen && !GameScreen.menuOpen)
            GameScreen.popupScroll = 0;
        if ((!GameScreen.menuOpen) && (!GameScreen.dialogOpen))
            switch (GameScreen.gameState) {
                case 2:
                case 21:
                    // In states 2 and 21 the selected item's quality decides which offset
                    // survives: qualities 1, 2, 18, 19, 22 and 26 keep listScroll and zero
                    // scrollOffset, while any other quality or no selection zeroes listScroll.
                    boolean bool_7 = false;
                    ItemInfo item = GameScreen.instance.itemPanel.getSelectedItem();
                    if (item != null)
                        switch (item.quality) {
                            case 1:
                            case 2:
                            case 18:
                            case 19:
                            case 22:
                            case 26:
                                bool_7 = true;
                                break;
                            default:
                                break;
                        }
                    if (!bool_7)
                        GameScreen.listScroll = 0;
                    else
                        GameScreen.scrollOffset = 0;
                    break;
                default:
                    break;
            }
        if ((GameScreen.dialogOpen) && (GameScreen.instance.textLines != null) && (GameScreen.gameState == 4)) {
            int overflow = GameScreen.lineHeight * (9 - GameScreen.instance.textLines.length);
            if (overflow < 0) {
                int minScroll = overflow / GameScreen.lineHeight * GameScreen.lineHeight;
                if (GameScreen.scrollOffset >= 0)
                    GameScreen.scrollOffset = 0;
                if (GameScreen.scrollOffset <= minScroll)
                    GameScreen.scrollOffset = minScroll;
                if (GameScreen.scrollOffset >= Math.abs(minScroll))
                    GameScreen.scrollOffset = Math.abs(minScroll);
            } else
                GameScreen.scrollOffset = 0;
        }
        // Final resets: states 44 and 300 without a menu, 23, and 40 on tab 1 drop listScroll, and
        // 39 drops detailScroll, so the deltas added above do not carry into the next call.
        if (!GameScreen.menuOpen)
            switch (GameScreen.gameState) {
                case 44:
                case 300:
                    GameScreen.listScroll = 0;
                    break;
                default:
                    break;
            }
        if (GameScreen.gameState == 39)
            GameScreen.detailScroll = 0;
        if (GameScreen.gameState == 23)
            GameScreen.listScroll = 0;
        if ((GameScreen.gameState == 40) && (GameScreen.instance.tabIndex == 1))
            GameScreen.listScroll = 0;
    }
}
