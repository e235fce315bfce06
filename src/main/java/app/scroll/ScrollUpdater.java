/*
 * Turns vertical pointer drags into scroll offsets stored as GameScreen statics. drag takes the
 * move from GameScreen.dragY, divides it by 5, and routes it by gameState to pointerDeltaX,
 * pointerDeltaZ or pickerScroll. It then clamps pointerDeltaY for long option lists and zeroes the
 * axes a state does not scroll. It never writes dragX or dragY, so the drag origin must be set
 * before drag runs.
 */
package app.scroll;

import app.ui.GameScreen;
import app.ui.ItemInfo;

/**
 * Pointer-delta scroll logic for various game states.
 * Computes pointerDeltaX/Y/Z based on active screen.
 */
public final class ScrollUpdater {

    public static void drag(int pointerX, int pointerY) {

        // Integer division truncates toward zero, so moves under 5 pixels add nothing; dragY 100
        // and pointerY 150 add 10. The value is kept only if drag returns at the doScroll check,
        // because it is set back to 0 further down.
        if (GameScreen.itemPickerOpen && !GameScreen.optionListOpen) {
            GameScreen.pickerScroll += (pointerY - GameScreen.dragY) / 5;
        }

        // A lock or an open dialog zeroes both the X and Y offsets and skips all the clamping
        // below.
        boolean isLocked = GameScreen.inputLocked || GameScreen.dialogOpen;
        boolean doScroll = true;

        if (!isLocked) {
            switch (GameScreen.gameState) {
                // In these states the vertical drag moves the horizontal offset; several of them
                // zero it again at the end of drag.
                case 2: case 21: case 23: case 40: case 44: case 300:
                    if (!GameScreen.optionListOpen) {
                        GameScreen.pointerDeltaX += (pointerY - GameScreen.dragY) / 5;
                    }
                    break;
                case 4:
                    break;
                case 28:
                    // State 28 goes on to the clamping steps only while the option list is open.
                    doScroll = GameScreen.optionListOpen;
                    break;
                case 39:
                    if (!GameScreen.isBusy()) {
                        GameScreen.pointerDeltaZ += (pointerY - GameScreen.dragY) / 5;
                    } else {
                        GameScreen.pointerDeltaY = 0;
                    }
                    break;
                default:
                    GameScreen.pointerDeltaX = GameScreen.pointerDeltaY;
                    break;
            }
        } else {
            GameScreen.pointerDeltaY = 0;
            GameScreen.pointerDeltaX = 0;
            doScroll = false;
        }

        if (!doScroll) {
            return;
        }

        if (GameScreen.optionListOpen) {
            // Nine lines fit, so maxOff is negative only with more than nine options. With
            // lineHeight 20 and 14 options, clamp is -100: an offset of -150 becomes -100 and 30
            // becomes 0. With lineHeight 0, maxOff is 0 and the division is never reached.
            int maxOff = GameScreen.lineHeight * (9 - GameScreen.instance.options.length);
            if (maxOff < 0) {
                int tiles = maxOff / GameScreen.lineHeight;
                int clamp = tiles * GameScreen.lineHeight;
                // Long lists scroll faster: lineHeight 30 with 20 options gives clamp -330 and
                // multiplies the offset by 3.
                if (Math.abs(clamp) >= 300) {
                    GameScreen.pointerDeltaY *= Math.abs(clamp) / 100;
                }
                // After these checks the offset lies between clamp and 0.
                if (GameScreen.pointerDeltaY > 0) {
                    GameScreen.pointerDeltaY = 0;
                } else if (GameScreen.pointerDeltaY <= clamp) {
                    GameScreen.pointerDeltaY = clamp;
                } else if (GameScreen.pointerDeltaY >= Math.abs(clamp)) {
                    GameScreen.pointerDeltaY = Math.abs(clamp);
                }
            } else {
                GameScreen.pointerDeltaY = 0;
            }
        }

        if (GameScreen.itemPickerOpen && !GameScreen.optionListOpen) {
            GameScreen.pickerScroll = 0;
        }

        if (!GameScreen.optionListOpen && !GameScreen.dialogOpen) {
            switch (GameScreen.gameState) {
                case 2: case 21:
                    int chatType = 0;
                    // The item kind picks the axis: kinds 1, 2, 18, 19, 22 and 26 keep X and drop
                    // Y; any other kind, or no item, drops X.
                    ItemInfo item = GameScreen.instance.menuScreen.currentItem();
                    if (item != null) {
                        switch (item.kind) {
                            case 1: case 2: case 18: case 19: case 22: case 26:
                                chatType = 1;
                                break;
                        }
                    }
                    if (chatType == 0) {
                        GameScreen.pointerDeltaX = 0;
                    } else {
                        GameScreen.pointerDeltaY = 0;
                    }
                    break;
            }
        }

        if (GameScreen.dialogOpen && GameScreen.instance.dialogLines != null && GameScreen.gameState == 4) {
            int maxOff = GameScreen.lineHeight * (9 - GameScreen.instance.dialogLines.length);
            if (maxOff < 0) {
                int tiles = maxOff / GameScreen.lineHeight;
                int clamp = tiles * GameScreen.lineHeight;
                if (GameScreen.pointerDeltaY >= 0) {
                    GameScreen.pointerDeltaY = 0;
                }
                if (GameScreen.pointerDeltaY <= clamp) {
                    GameScreen.pointerDeltaY = clamp;
                }
                if (GameScreen.pointerDeltaY >= Math.abs(clamp)) {
                    GameScreen.pointerDeltaY = Math.abs(clamp);
                }
            } else {
                GameScreen.pointerDeltaY = 0;
            }
        }

        if (!GameScreen.optionListOpen) {
            switch (GameScreen.gameState) {
                // States 44 and 300 end with no X offset, as do state 23 and state 40 in shortcut
                // mode 1 below.
                case 44: case 300:
                    GameScreen.pointerDeltaX = 0;
                    break;
            }
        }

        if (GameScreen.gameState == 39) {
            GameScreen.pointerDeltaZ = 0;
        }

        if (GameScreen.gameState == 23) {
            GameScreen.pointerDeltaX = 0;
        }

        if (GameScreen.gameState == 40 && GameScreen.instance.shortcutMode == 1) {
            GameScreen.pointerDeltaX = 0;
        }
    }

    /**
     * pointerDeltaZ and pickerScroll are left unchanged.
     */
    public static void reset() {
        GameScreen.pointerDeltaY = 0;
        GameScreen.pointerDeltaX = 0;
        GameScreen.dragX = 0;
        GameScreen.dragY = 0;
    }
}
