/*
 * Paints the game's menu screens and overlays in immediate mode. Each draw method renders its
 * screen for the current frame and reads touch state through GameScreen.isTouchedArea in the same
 * pass. A hit is answered either by moving a shared cursor or by setting
 * GameScreen.pendingKeyCode, so the normal key handling acts on it. The cursors are static fields
 * of Painter (pageIndex, score, alpha, guideStage, count, guideTarget and others) that every
 * screen reuses; resetCounters zeroes them, and each screen clamps or wraps them to its own layout
 * before reading any list. Screen data comes from the GameScreen instance stored by initialize,
 * which must run before any screen is drawn, and helpers for frames, buttons, item slots, arrow
 * rows and bars are shared by all screens.
 */
package app.ui;
import javax.microedition.lcdui.Image;

import unnamed.Static;
import app.state.Controls;
import app.state.Globals;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screens for character creation, selection and details, the map, the main
 * options, the settings list and the reward store, the notice and dialog
 * overlays, and a few drawing helpers shared by them.
 */
public final class CharacterScreen extends Painter {
    private boolean dirty2 = false;
    /**
     * Game state that every screen reads and writes. It is taken from GameScreen.instance in
     * initialize and stays null until then.
     */
    private GameScreen game;
    /**
     * Order of the glyphs in the symbol strip (cached image 21). The strip is cut into
     * digitChars.length equal cells, so glyph index i is the i-th cell. Filled by cinitclone and
     * nulled by clears.
     */
    private static char[] digitChars;
    /**
     * Skill tree layout for drawSkillGrid: one row per tree level, each entry a slot's column in
     * units of screenWidth / 8. The rows hold 1+1+2+4+4+6+2 = 20 slots, which are numbered in row
     * order to index game.forgeList.
     */
    private byte[][] slotLayout = new byte[][]{{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
    // For each skill slot, the slots it links to, coded as row * 10 + index in row
    private byte[][] itemGroups = new byte[][]{{10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55}, new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]};
    /**
     * Horizontal inset read by drawMainView, drawTextList and drawCraftOptions, each of which
     * subtracts its own offset from it.
     */
    public byte marginX = 25;
    /**
     * Four colors for the stacked health layers in drawLevelBadge, one per 25-percent step; set by
     * cinitclone.
     */
    private static int[] barColors;

    static {
        // Passes id 26 to Static.regClass, then fills the static glyph and color tables.
        Static.regClass(26);
        cinitclone();
    }

    /**
     * Must run before any screen is drawn: it sets the map regions, stores the game instance, and
     * fixes the row height and screen size that the layouts below read.
     */
    public final void initialize() {
        // Each region entry is {x, y, map id}. drawSideMenu places its touch box and cursor at x,
        // y and compares the id with GameScreen.currentMap.
        super.regions = new short[][]{{28, 178, 10001}, {27, 225, 10002}, {45, 278, 10003}, {98, 208, 10004}, {106, 260, 10005}, {50, 125, 10006}, {41, 66, 10007}, {103, 63, 10008}, {115, 26, 10009}, {166, 63, 10010}, {187, 116, 10011}, {219, 83, 10012}, {189, 170, 10013}, {180, 220, 10014}};
        // Four indices into regions per entry, with -1 where there is none; entries are in the
        // same order as regions.
        super.hitAreas = new short[][]{{-1, 3, 1, -1}, {0, 3, 2, -1}, {1, 3, -1, -1}, {5, 13, 4, 1}, {3, -1, -1, -1}, {6, -1, 3, -1}, {-1, 7, 5, -1}, {8, 9, -1, 6}, {-1, -1, 7, -1}, {-1, -1, 10, 7}, {9, 11, 12, -1}, {-1, -1, 10, 10}, {10, -1, 13, -1}, {12, -1, -1, 3}};
        this.game = GameScreen.instance;
        // The 30-pixel row height and the 240 by 320 screen set here are read by every layout
        // below as fontHeight and screen size.
        Painter.fontHeight = 30;
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        Painter.contentWidth = GameScreen.screenWidth;
        // Panel width leaves 25 pixels on each side: 240 - 50 = 190.
        panelWidth = (short) (GameScreen.screenWidth - 50);
    }

    /**
     * Zeroes the shared cursor fields in one chained assignment, each cast to byte, so the next
     * screen opens on its first page, row and column. alpha is cleared on its own line.
     */
    public static void resetCounters() {
        Painter.pageIndex = (byte) (Painter.guideStage = (byte) (Painter.guideTarget = (byte) (Painter.count = (byte) (Painter.guideCount = (byte) (Painter.guideIndex = (byte) (Painter.score = 0))))));
        Painter.alpha = 0;
    }

    /**
     * Draws the standard frame with one title. When b is true the inner content frame is added as
     * well.
     */
    public final void showMessage(final String s, final boolean b) {
        drawTabs(new String[]{s}, b);
    }

    /**
     * Draws a frame with its top at y = n and height n2, centred horizontally, and returns its
     * left x. Image 18 supplies the corners and image 19 is tiled down both sides. The frame is
     * two corner widths wide, so with a 40-pixel corner on a 240 screen the left x is 120 - 40 =
     * 80.
     */
    private static int drawHeader(final int n, final int n2) {
        final Image cachedImage = Painter.getCachedImage(18);
        final Image cachedImage2 = Painter.getCachedImage(19);
        final int width = cachedImage.getWidth();
        final int height = cachedImage.getHeight();
        // Left edge is the screen centre minus one corner width, because the frame is exactly two
        // corners wide.
        final int n3 = GameScreen.screenWidth / 2 - width;
        // Side strips fill the height between the top and bottom corners: n2 minus two corner
        // heights.
        tileVertical(cachedImage2, 0, n3, n + height, n2 - (height << 1), true);
        tileVertical(cachedImage2, 2, n3 + width, n + height, n2 - (height << 1), true);
        drawImageCorners(cachedImage, n3, n, width << 1, n2);
        return n3;
    }

    /**
     * Draws a vertical scrollbar at (n, n2) with track length n3, showing position n4 out of n5.
     * Touching the top or bottom third of the track scrolls by setting pendingKeyCode.
     */
    private static void drawProgressBar(final int n, final int n2, final int n3, final int n4, final int n5) {
        // A zero or negative count returns before drawing, which also keeps the thumb division
        // below from dividing by zero.
        if (n5 <= 0) {
            return;
        }
        // The track is a 14-pixel fill over the whole length. Arrow image 35 is drawn at the top
        // and, transformed, at the bottom.
        fillRectColor(n, n2, 14, n3, 1183756);
        final Image smallImage = Painter.getSmallImage(35);
        final int width = smallImage.getWidth();
        final int height = smallImage.getHeight();
        ImageUtil.drawImage(GameScreen.graphics, smallImage, n, n2, 20);
        ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage, 1, n, n2 + 2 + n3, 36);
        // The top third of the track sends one key code and the bottom third (from 2/3 of n3)
        // sends another.
        if (GameScreen.isTouchedArea(n, n2, width, n3 / 3)) {
            GameScreen.pendingKeyCode = 8192;
        } else if (GameScreen.isTouchedArea(n, n2 + (n3 << 1) / 3, width, n3 / 3)) {
            GameScreen.pendingKeyCode = 16384;
        }
        final int n6 = n2 + (height + 1);
        // Thumb offset is position times usable length over count. With n3 = 140, n5 = 5 and n4 =
        // 2 it is 2 * 100 / 5 = 40.
        int n7 = n4 * (n3 - 40) / n5;
        // The last position pins the thumb at n3 - 48 instead of the formula. For n3 = 140 and n5
        // = 5, position 4 gives 92 rather than 80.
        if (n4 == n5 - 1) {
            n7 = n3 - 48;
        }
        final Image smallImage2 = Painter.getSmallImage(36);
        ImageUtil.drawImage(GameScreen.graphics, smallImage2, n + 1, n6 + n7, 20);
        ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage2, 1, n + 1, n6 + n7 + smallImage2.getHeight(), 20);
    }

    // Draws the screen frame with a single title, or a tab bar when several titles are given
    private void drawTabs(final String[] array, final boolean b) {
        // Clears the whole screen to the background color before the side borders, bottom bar and
        // title area are drawn.
        fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 1906965);
        final int n = GameScreen.screenHeight - 53;
        final Image smallImage = Painter.getSmallImage(4);
        tileVerticalOn(GameScreen.graphics, smallImage, 0, 1, 28, n, true);
        tileVerticalOn(GameScreen.graphics, smallImage, 2, GameScreen.screenWidth - smallImage.getWidth() - 1, 28, n, true);
        // Bottom bar 26 pixels above the screen bottom; showSoftKeys puts its buttons at
        // screenHeight - 23, on this bar.
        drawFramedImage(1, GameScreen.screenHeight - 26, GameScreen.screenWidth, Painter.getSmallImage(2), Painter.getSmallImage(3));
        final Image smallImage2 = Painter.getSmallImage(5);
        drawImageCorners(smallImage2, 8, 30, (smallImage2.getWidth() << 1) - 4, smallImage2.getHeight() << 1);
        // A single title is drawn centred on the plain header. Two or more titles become a tab bar
        // whose active tab is Painter.pageIndex.
        if (array.length == 1) {
            final Image smallImage3 = Painter.getSmallImage(1);
            ImageUtil.drawImage(GameScreen.graphics, smallImage3, 1, 1, 20);
            ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage3, 2, GameScreen.screenWidth - 1, 1, 24);
            Painter.textMode = 0;
            drawText(array[0], ImageUtil.alignX(GameScreen.screenWidth / 2, TextUtil.measureWidth(array[0]), 17), 4, 16777215);
            Painter.textMode = 1;
        } else {
            // Works on a copy of pageIndex: values past the last tab wrap to 0 and negative values
            // wrap to the last tab, so stepping past either end cycles. The result is written back
            // after the tabs are drawn.
            int b2 = Painter.pageIndex;
            final String[] array2 = array;
            // Sets the game title text shown while a tab screen is open.
            this.game.title = "*/#Thay đổi tab";
            if (array2 != null && array2.length >= 2) {
                if (b2 >= array2.length) {
                    b2 = 0;
                } else if (b2 < 0) {
                    b2 = array2.length - 1;
                }
                drawFramedImage(1, 1, GameScreen.screenWidth - 2, Painter.getSmallImage(85), Painter.getSmallImage(86));
                int n2 = 10;
                // Width given to the active tab: the first title's width plus 20 pixels, used for
                // every active tab whatever its own title.
                final int n3 = TextUtil.measureWidth(array2[0]) + 20;
                int n4 = 4;
                // At least four tab slots are laid out. With fewer titles the extra slots are
                // drawn as empty tabs, and a touch on them is ignored because the touch test needs
                // a title.
                if (array2.length > 4) {
                    n4 = array2.length;
                }
                // Inactive tabs show only their first letter when all titles do not fit
                final boolean b3 = array2.length * n3 + 10 - 10 > GameScreen.screenWidth;
                for (int i = 0; i < n4; ++i) {
                    // Inactive tabs share the width left after the active one. With exactly four
                    // slots all get an equal quarter instead: 210 / 4 = 52 each on a 240 screen.
                    // Six titles with an active width of 60 give (240 - 30 - 60) / 5 = 30 each.
                    int n5 = (GameScreen.screenWidth - 30 - n3) / (n4 - 1);
                    if (n4 == 4) {
                        n5 = (GameScreen.screenWidth - 30) / 4;
                    } else if (i == b2 && i < array2.length) {
                        n5 = n3;
                    }
                    drawFramedImage(n2, 4, n5, Painter.getSmallImage((b2 == i) ? 87 : 89), Painter.getSmallImage((b2 == i) ? 88 : 90));
                    // Only the four-slot layout marks the active tab with pointer image 95 under
                    // its centre, once mirrored and once plain.
                    if (b2 == i && n4 == 4) {
                        ImageUtil.drawImageAnchored(GameScreen.graphics, Painter.getSmallImage(95), 2, n2 + n5 / 2, 28, 20);
                        ImageUtil.drawImage(GameScreen.graphics, Painter.getSmallImage(95), n2 + n5 / 2, 28, 24);
                    }
                    if (i < array2.length) {
                        Painter.textMode = 0;
                        String s = array2[i];
                        if (b3 && i != b2 && array2[i].length() > 0) {
                            s = array2[i].substring(0, 1);
                        }
                        drawRichText(s, n2 + n5 / 2, 8, 17, (b2 == i) ? 16777215 : 10066329);
                        Painter.textMode = 1;
                    }
                    // Touching a titled tab selects it at once and clears the tooltip. The new
                    // index reaches pageIndex in the write after the loop.
                    if (GameScreen.isTouchedArea(n2, 4, n5, Painter.fontHeight + 4) && i < array2.length) {
                        b2 = i;
                        GameScreen.resetTooltip();
                    }
                    n2 += n5 + 3;
                }
            } else {
                // With fewer than two titles the tab index is forced to 0.
                b2 = 0;
            }
            Painter.pageIndex = (byte) b2;
        }
        // b adds the inner content frame below the tabs.
        if (b) {
            drawFrame(13, 40, GameScreen.screenWidth - 26, GameScreen.screenHeight - 70, 1841426, Painter.getSmallImage(96), Painter.getSmallImage(97));
        }
    }

    /**
     * Draws a 30 by 16 filled ellipse centred on (n, n2). The avatar screens call it just before
     * playing an animation at the same point.
     */
    public final void drawDot(final int n, final int n2) {
        GameScreen.alwaysTrue();
        GameScreen.graphics.setColor(858993459);
        GameScreen.graphics.fillArc(n - 15, n2 - 8, 30, 16, 0, 360);
    }

    /**
     * Tiles cached image 102 over the whole screen.
     */
    private static void drawBackground() {
        tileImage(Painter.getCachedImage(102), 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Draws a tiled box behind notices and popups. The box grows 5 pixels upward and 10 in height,
     * so the rectangle passed in stays inside the borders. Image 100 fills the inside, strips of
     * image 32 in four orientations form the edges, and image 31 gives the corners.
     */
    private static void drawTiledFrame(final int n, int n2, final int n3, final int n4) {
        n2 -= 5;
        final int n5 = n4 + 10;
        final Image cachedImage = Painter.getCachedImage(100);
        tileImage(cachedImage, n + 5, n2 + 5, n3 - 10, n5 - 10);
        final Image smallImage = Painter.getSmallImage(32);
        tileVerticalOn(GameScreen.graphics, smallImage, 0, n + 1, n2 + 16, n5 - 32, true);
        tileVerticalOn(GameScreen.graphics, smallImage, 2, n + n3 - 5, n2 + 16, n5 - 32, true);
        tileImageOn(GameScreen.graphics, smallImage, 5, n + 16, n2 + 1, n3 - 32, false);
        tileImageOn(GameScreen.graphics, smallImage, 6, n + 16, n2 + n5 - 5, n3 - 32, false);
        drawImageCorners(Painter.getSmallImage(31), n, n2, n3, n5);
    }

    /**
     * Draws a list panel: a dark fill inset 3 pixels, a framed top bar, side edges tiled from
     * image 99, a bottom edge from image 100, and image 101 at both bottom corners.
     */
    public final void drawPanel(final int n, final int n2, final int n3, final int n4) {
        fillRectColor(n + 3, n2 + 3, n3 - 6, n4 - 6, 1183498);
        drawFramedImage(n, n2, n3, Painter.getSmallImage(98), Painter.getSmallImage(99));
        final Image smallImage2 = Painter.getSmallImage(99);
        tileVerticalOn(GameScreen.graphics, smallImage2, 6, n, n2 + 10, n4 - 20, false);
        tileVerticalOn(GameScreen.graphics, smallImage2, 5, n + n3 - 4, n2 + 10, n4 - 20, false);
        final Image smallImage3 = Painter.getSmallImage(100);
        tileImageOn(GameScreen.graphics, smallImage3, 0, n + 10, n2 + n4 - 6, n3 - 20, true);
        final Image smallImage4 = Painter.getSmallImage(101);
        ImageUtil.drawImage(GameScreen.graphics, smallImage4, n, n2 + n4, 36);
        ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage4, 2, n + n3, n2 + n4, 40);
    }

    /**
     * Draws a bordered row box with 9-pixel top and bottom bars. The dark middle fill and side
     * strips are drawn only when the height exceeds 16 pixels. drawPopupMenu uses it for
     * unselected rows and drawChat for the expanded message.
     */
    private void drawListFrame(final int n, final int n2, final int n3, final int n4) {
        drawFramedImage(n, n2, n3, Painter.getSmallImage(60), Painter.getSmallImage(61));
        drawFramedImage(n, n2 + n4 - 9, n3, Painter.getSmallImage(62), Painter.getSmallImage(63));
        final int n5 = n4 - 16;
        if (n5 > 0) {
            fillRectColor(n + 10, n2 + 7, n3 - 20, n5, 528147);
            final Image smallImage = Painter.getSmallImage(64);
            tileVerticalOn(GameScreen.graphics, smallImage, 0, n, n2 + 7, n5, true);
            tileVerticalOn(GameScreen.graphics, smallImage, 2, n + n3 - 10, n2 + 7, n5, true);
        }
    }

    /**
     * Draws a card frame 120 pixels tall with width n3, with image 41 at both lower inside
     * corners.
     */
    public static void drawCard(final int n, final int n2, final int n3, final int n4) {
        drawFrame(n, n2, n3, 120, 1775634, Painter.getSmallImage(39), Painter.getSmallImage(40));
        final Image smallImage = Painter.getSmallImage(41);
        ImageUtil.drawImage(GameScreen.graphics, smallImage, n + 7, 110 + n2, 36);
        ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage, 2, n + n3 - 7, 110 + n2, 40);
    }

    /**
     * Draws a plain framed box in the shared box color with images 69 and 70.
     */
    private static void drawBox(final int n, final int n2, final int n3, final int n4) {
        drawFrame(n, n2, n3, n4, 2367770, Painter.getSmallImage(69), Painter.getSmallImage(70));
    }

    /**
     * Draws the empty slot background (image 20) at (n, n2) and reports whether the itemSpacing
     * square was touched. Callers draw the slot content afterwards so it sits on top.
     */
    public final boolean isTouchedButton(final int n, final int n2) {
        final Image cachedImage = Painter.getCachedImage(20);
        ImageUtil.drawImage(GameScreen.graphics, cachedImage, n, n2, 20);
        return GameScreen.isTouchedArea(n, n2, super.itemSpacing, super.itemSpacing);
    }

    /**
     * Draws placeholder image 38 centred in a cell and reports whether the cell was touched; used
     * for cells with no item.
     */
    private boolean isTouchedIcon(final int n, final int n2) {
        ImageUtil.drawImage(GameScreen.graphics, Painter.getSmallImage(38), n + 10, n2 + 10, 3);
        return GameScreen.isTouchedArea(n, n2, super.itemSpacing, super.itemSpacing);
    }

    /**
     * Sets only the right soft key. The left one repeats Painter.tipCaption, so callers assign
     * tipCaption before calling.
     */
    private void showTitle(final String s) {
        showSoftKeys(Painter.tipCaption, s);
    }

    /**
     * Stores the left label in tipCaption so a later showTitle can repeat it. The left button is
     * placed at x 8 and the right one right-aligned at width - 8; the right one is skipped when s
     * is null.
     */
    public final void showSoftKeys(final String message, final String s) {
        Painter.tipCaption = message;
        this.drawButton(Painter.tipCaption, 8, GameScreen.screenHeight - 23, 20);
        if (s != null) {
            this.drawButton(s, GameScreen.screenWidth - 8, GameScreen.screenHeight - 23, 24);
        }
    }

    /**
     * Draws a 68-pixel soft-key style button and returns true when it is touched. The key code it
     * sends depends on which side of the screen the button sits.
     */
    private boolean drawButton(final String s, int n, final int n2, final int n3) {
        // n3 is an anchor: 24 (TOP|RIGHT in MIDP Graphics) moves the button left by its full
        // width, and 17 (TOP|HCENTER) by half. Any other value keeps n as the left edge.
        if (n3 == 24) {
            n -= 68;
        } else if (n3 == 17) {
            n -= 34;
        }
        drawFramedImage(n, n2, 68, Painter.getSmallImage(6), Painter.getSmallImage(7));
        final Image smallImage = Painter.getSmallImage(8);
        for (int i = 0; i < 2; ++i) {
            ImageUtil.drawImage(GameScreen.graphics, smallImage, n + 5, n2 + i * 20, 20);
            ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage, 2, n - 5 + 68, n2 + i * 20, 24);
        }
        if (s != null) {
            drawStringColored(s, n + 34, n2 + 2, 17, 13481353);
            if (GameScreen.isTouchedArea(n, n2, 68, 22, false)) {
                // The key sent depends on which side of the screen the button sits
                if (n < GameScreen.screenWidth / 2 - 20) {
                    // On a 240 screen the middle band runs from 100 to 140. The left soft key at x
                    // 8 falls below it, and the right one, moved to 232 - 68 = 164, falls above
                    // it.
                    GameScreen.pendingKeyCode = 262144;
                } else if (n > GameScreen.screenWidth / 2 + 20) {
                    GameScreen.pendingKeyCode = 524288;
                } else {
                    GameScreen.pendingKeyCode = 131072;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a caption plate sized to its text plus 20 pixels. An anchor of 24 right-aligns the
     * plate on n and 17 centres it.
     */
    private void drawLabel(final String s, int n, final int n2, final int n3) {
        final int n4 = TextUtil.measureWidth(s) + 20;
        if (n3 == 24) {
            n -= n4;
        } else if (n3 == 17) {
            n -= n4 / 2;
        }
        drawFramedImage(n, n2, n4, Painter.getSmallImage(91), Painter.getSmallImage(92));
        drawStringColored(s, n + n4 / 2, n2 + 3, 17, 14077348);
    }

    /**
     * Draws one list row background, with corner decorations at its bottom when b marks it
     * selected. A touch anywhere in the 27-pixel row sets pendingKeyCode to 131072 and returns
     * true, so callers move their cursor to the row. drawSettingsScreen clears the key afterwards
     * so a touch there only selects.
     */
    private boolean drawOption(final int n, final int n2, final int n3, final boolean b) {
        drawFramedImage(n, n2, n3, Painter.getSmallImage(b ? 71 : 73), Painter.getSmallImage(b ? 72 : 74));
        if (b) {
            final Image smallImage = Painter.getSmallImage(75);
            ImageUtil.drawImage(GameScreen.graphics, smallImage, n, n2 + 28, 36);
            final int n4 = n + n3;
            ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage, 2, n4, n2 + 28, 40);
        }
        if (GameScreen.isTouchedArea(n, n2, n3, 27)) {
            GameScreen.pendingKeyCode = 131072;
            return true;
        }
        return false;
    }

    /**
     * Draws a value field 15 pixels tall, using the focused images when b is true. Any touch
     * returns true, but pendingKeyCode is set only on a focused field, so a touch on an unfocused
     * field just reports the hit for the caller to focus it.
     */
    public final boolean isTouchedOption(final int n, final int n2, final int n3, final boolean b) {
        drawFramedImage(n, n2, n3, Painter.getSmallImage(b ? 67 : 65), Painter.getSmallImage(b ? 68 : 66));
        if (GameScreen.isTouchedArea(n, n2, n3, 15)) {
            if (b) {
                GameScreen.pendingKeyCode = 131072;
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the waiting screen: a header frame with welcome text, rating entries that slide in one
     * after another, and a countdown. The wait is abandoned once Scene.delay exceeds 60 seconds of
     * frames.
     */
    public final void update() {
        // On timeout, with no response pending the scene is left and a popup message is shown.
        // With a response still pending a dialog of mode 1 is opened instead. Both paths reset the
        // delay.
        if (!GameScreen.client.responsePending && Scene.delay > GameScreen.secondsToFrames(60)) {
            Scene.leave();
            Scene.delay = 0;
            this.game.showPopupText("Máy chủ đang bảo trì hoặc mạng có vấn đề");
            System.gc();
        } else if (GameScreen.client.responsePending && Scene.delay > GameScreen.secondsToFrames(60)) {
            Scene.leave();
            Scene.delay = 0;
            this.game.showDialog("Thông tin phát sinh dị thường, có thoát không?", (byte) 1);
            System.gc();
        }
        final int n = GameScreen.screenHeight / 2;
        final int n2 = GameScreen.screenHeight / 8;
        // The header frame covers half the screen height from one eighth down. Text starts 15
        // pixels inside its left edge and 20 below its top.
        final int n3 = drawHeader(n2, n) + 15;
        final int n4 = n2 + 20;
        drawTextWrapped(GameScreen.map.welcomeText, n3, n4, 8, Painter.palette[6]);
        for (int i = 0; i < GameScreen.wordList.size(); ++i) {
            final StatRoll ratingEntry = (StatRoll) GameScreen.wordList.elementAt(i);
            // Target x for entry i is 50 + screenWidth * (3 - i) / 5: on a 240 screen that is 194,
            // 146, 98 and 50 for entries 0 to 3.
            final int x2 = 50 + GameScreen.screenWidth * (3 - i) / 5;
            boolean b3 = true;
            GameScreen.renderer.drawDot(ratingEntry.baseX, ratingEntry.baseY);
            AnimationCache.playAtData(AnimationCache.animations[ratingEntry.attributes[1]], ratingEntry.baseX, ratingEntry.baseY, ratingEntry.slots, true, ratingEntry.attributes);
            int n9 = 2;
            // Entries slide in from the left until they reach their target position
            if (ratingEntry.baseX < x2) {
                // Each frame the entry moves 4 * (tileSize / 16) pixels and uses frame value 7.
                // Once it reaches its target it uses 2 and counts as arrived.
                ratingEntry.baseX += 4 * (GameMIDlet.tileSize / 16);
                n9 = 7;
                b3 = false;
            }
            AnimationCache.setFrames(AnimationCache.animations[ratingEntry.attributes[1]], ratingEntry.slots, (short) n9);
            AnimationCache.checkFrames(AnimationCache.animations[ratingEntry.attributes[1]], ratingEntry.slots);
            // When the last entry has arrived and fewer than four exist, a new one is appended and
            // the loop stops. This is how entries come in one at a time; the new entry is first
            // drawn on the next call.
            if (b3 && i == GameScreen.wordList.size() - 1 && i < 3) {
                final StatRoll ratingEntry2 = new StatRoll();
                GameScreen.wordList.addElement(ratingEntry2);
                break;
            }
        }
        final Image cachedImage = Painter.getCachedImage(44);
        // Shows 60 minus the seconds elapsed in Scene.delay, using the digit strip of cached image
        // 44 cut into ten cells.
        ImageUtil.drawNumber(GameScreen.graphics, cachedImage, 60 - GameScreen.framesToSeconds(Scene.delay), 30, 23, cachedImage.getWidth() / 10, 20);
    }

    /**
     * Draws the number entry dialog. It shows the wrapped prompt in a clipped, scrollable area,
     * the current value over its maximum in a field, bouncing arrows on four sides, and two
     * buttons that send the two soft-key codes.
     */
    public final void drawMainView() {
        drawBackground();
        final int x = this.marginX - 20;
        final int n = GameScreen.screenWidth - (x << 1);
        final int n2 = GameScreen.screenHeight / 2;
        final int y = GameScreen.screenHeight / 4;
        drawFrame2(x, y, n, n2);
        final int n3 = x + 20;
        final int n4 = n - 40;
        final int n5 = y + 20;
        final int n6 = n2 / 2;
        // Prompt lines scroll by GameScreen.pointerDeltaY. Only lines at least half inside the
        // clip rectangle are drawn.
        final String[] array = TextUtil.wrap(this.game.inputPrompt, n4);
        if (array != null && array.length > 0) {
            GameScreen.graphics.setColor(Painter.defaultColor);
            GameScreen.graphics.setClip(n3, n5, GameScreen.screenWidth, n6);
            for (int i = 0; i < array.length; ++i) {
                final int n22 = n5 + GameScreen.pointerDeltaY + i * GameScreen.lineHeight;
                if (n22 + GameScreen.lineHeight / 2 > n5 && n22 < n5 + n6 - GameScreen.lineHeight / 2) {
                    drawText(array[i], n3, n22, GameScreen.graphics.getColor());
                }
            }
            // Restores the full-screen clip so later drawing is not cut off.
            GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        int n23 = n5 + n2 / 3;
        int n24 = GameScreen.screenWidth / 2;
        // The value field is half the screen width less 60 (60 pixels on a 240 screen), centred on
        // the screen.
        n24 -= 60;
        n23 -= 3;
        final int centerX = GameScreen.screenWidth / 2;
        this.isTouchedOption(centerX - n24 / 2, n23, n24, false);
        // Touching the value field opens screen 31.
        if (GameScreen.isTouchedArea(centerX - n24 / 2, n23, n24, 20, false)) {
            this.game.openScreen((byte) 31);
        }
        drawRichText(new StringBuffer().append(this.game.inputValue).append(" / ").append(this.game.inputMax).toString(), centerX, n23, 17, Painter.defaultColor);
        // n25 alternates 0 and 1 every three frames, so the four arrows bounce outward by one
        // pixel.
        final int n25 = GameScreen.frameCounter / 3 % 2;
        final Image cachedImage = Painter.getCachedImage(24);
        drawAligned(cachedImage, centerX - n24 / 2 - 20 - n25, n23 + 10, 32768);
        drawAligned(cachedImage, centerX + n24 / 2 + 20 + n25, n23 + 10, 65536);
        drawAligned(cachedImage, centerX, n23 - 20 - n25, 8192);
        drawAligned(cachedImage, centerX, n23 + 35 + n25, 16384);
        final int n27 = GameScreen.screenHeight / 4 + n2 - 26;
        drawMenuButton("Xác nhận", GameScreen.screenWidth / 3 - 10, n27, 262144);
        drawMenuButton("Huỷ", (GameScreen.screenWidth << 1) / 3 + 10, n27, 524288);
    }

    /**
     * Draws a centred dialog with game.dialogLines and its buttons, and runs the revive countdown
     * in mode 10. Returns at once when there are no lines.
     */
    public final void drawTimerDialog() {
        if (this.game.dialogLines == null) {
            return;
        }
        // Height is each line at lineHeight + 2 plus 70 pixels for margins and buttons. The box is
        // centred vertically.
        final int n = this.game.dialogLines.length * (GameScreen.lineHeight + 2) + 70;
        final int n2 = GameScreen.screenHeight / 2 - n / 2;
        drawFrame2(10, n2 - 5, GameScreen.screenWidth - 20, n);
        drawListPage(this.game.dialogLines, 20, n2 + 5, this.game.dialogLines.length, Painter.defaultColor);
        int n3 = GameScreen.screenWidth / 2;
        // Modes 0 and 11 show only a centred confirm button. Other modes move it 60 pixels left
        // and add a cancel button 60 right of centre.
        if (this.game.dialogMode != 0 && this.game.dialogMode != 11) {
            n3 -= 60;
        }
        final int n4 = n2 + (n - Painter.fontSize - 5);
        drawMenuButton("Xác nhận", n3, n4, 262144);
        // Mode 10 shows reviveDelay frames times frameDelay milliseconds as whole seconds: 50
        // frames at 100 ms shows 5s. If the player is no longer dead, the pending action is
        // cancelled.
        if (this.game.dialogMode == 10) {
            if (!GameScreen.player.isDead()) {
                this.game.cancelAction();
            }
            drawStringColored(new StringBuffer().append(this.game.reviveDelay * GameScreen.frameDelay / 1000).append("s").toString(), GameScreen.screenWidth / 2, n4, 17, Painter.defaultColor);
            // When the counter reaches 1 the revive request is sent and the method returns before
            // the cancel button is drawn.
            if (this.game.reviveDelay == 1) {
                GameScreen.client.revive(0);
                return;
            }
            // Outside the game the dialog flag is cleared.
            if (!GameScreen.inGame) {
                GameScreen.dialogOpen = false;
            }
        }
        if (this.game.dialogMode != 0 && this.game.dialogMode != 11) {
            drawMenuButton("Huỷ", GameScreen.screenWidth / 2 + 60, n4, 524288);
        }
    }

    /**
     * Draws a centred 160-pixel option list, optionally headed by dialog lines. Touching an
     * unselected row selects it. The selected row's highlight comes from drawCloseButton, whose
     * own touch result sets pendingKeyCode, so touching the selected row can confirm.
     */
    public final void drawItemList() {
        int n = 5;
        if (this.game.dialogLines != null) {
            n += this.game.dialogLines.length * (GameScreen.lineHeight + 2);
        }
        // Total height is 5, plus each dialog line at lineHeight + 2, plus 20 and each option at
        // lineHeight + 4. With no dialog lines, three options and lineHeight 16 this is 5 + 20 +
        // 60 = 85.
        final int total = n + (20 + this.game.options.length * (GameScreen.lineHeight + 4));
        // The shift halves the spare space, centring the box vertically; the x line does the same
        // for the 160-pixel width.
        int n2 = GameScreen.screenHeight - total >> 1;
        final int n3 = GameScreen.screenWidth - 160 >> 1;
        drawFrame2(n3, n2, 160, total);
        if (this.game.dialogLines != null) {
            drawListPage(this.game.dialogLines, n3 + 10, n2 + 8, this.game.dialogLines.length, Painter.defaultColor);
            n2 += this.game.dialogLines.length * (GameScreen.lineHeight + 2);
        }
        final int n5 = n2 + 13;
        for (int i = 0; i < this.game.options.length; ++i) {
            if (this.game.optionIndex == i) {
                this.drawCloseButton(n3 + 4, n5 + i * (GameScreen.lineHeight + 2) - 2, 152);
            }
            final int n6 = n5 + i * (GameScreen.lineHeight + 2);
            int sc = Painter.defaultColor;
            if (this.game.optionIndex == i) {
                sc = Painter.highlightColor;
            }
            drawStringColored(this.game.options[i], n3 + 20, n6, 20, sc);
            if (GameScreen.isTouchedArea(n3 + 4, n5 + i * (GameScreen.lineHeight + 2) - 2, 152, GameScreen.lineHeight + 4, false) && this.game.optionIndex != i) {
                this.game.optionIndex = (byte) i;
            }
        }
        this.showSoftKeys("Xác nhận", "Quay lại");
    }



  /**
   * Draws a shop list page by page using shared cursors: count is the page, guideTarget the page
   * count, score the row on the page, and gridColumns the rows per page. A shopId below 100 shows
   * one titled page; otherwise tabs choose pageIndex, which selects the item list. The row under
   * the cursor is published in GameScreen.selectedItem for the soft-key actions.
   */
  public final void drawItemMenu()
  {
    int tmp = Painter.unitSize;
    boolean choice_mode = this.game.shopId < 100;
    if (choice_mode)
    {
      this.showMessage("Mua", true);
      Painter.pageIndex = 0;
    }
    else
    {
      this.drawTabs(GameText.tradeOptions, true);
    }
    // The page indicator uses last frame's page count, since guideTarget is recomputed below from
    // the current list.
    this.drawCountBar(GameScreen.screenWidth / 4, tmp + 4, GameScreen.screenWidth / 2, Painter.count + 1, Painter.guideTarget);
    tmp += 22;
    int panelWidth = GameScreen.screenWidth - 34;
    int panelHeight = GameScreen.screenHeight - 116;
    drawPanel(17, tmp - 2, panelWidth, panelHeight + 5);
    tmp += 3;
    // A missing list for the tab cancels the action and draws nothing further.
    Vector items = this.game.itemLists[Painter.pageIndex];
    if (items == null)
    {
      this.game.cancelAction();
      return;
    }
    // Page count rounds up: 11 items with 4 rows per page give 11 / 4 = 2, plus 1 for the
    // remainder, so 3 pages.
    Painter.guideTarget = (byte)(items.size() / Painter.gridColumns);
    if (items.size() % Painter.gridColumns > 0)
    {
      Painter.guideTarget = (byte)(Painter.guideTarget + 1);
    }

    Painter.count = ResourceUtil.clampByte(Painter.count, Painter.guideTarget - 1);
    // Rows on the current page: the remainder on a partial last page, else a full page. With 11
    // items and 4 per page the third page holds 3 rows, so score is bounded to 0..2.
    int offset = Painter.count == Painter.guideTarget - 1 && items.size() % Painter.gridColumns != 0 ? items.size() % Painter.gridColumns : Painter.gridColumns;
    
    Painter.score = ResourceUtil.clampInt(Painter.score, offset - 1);
    // offset is reused as extra spacing per row, (panelHeight - rows * fontHeight - rows) / rows.
    // With panelHeight 204, fontHeight 30 and 4 rows this is (204 - 120 - 4) / 4 = 20.
    offset = (panelHeight - Painter.fontHeight * Painter.gridColumns - Painter.gridColumns) / Painter.gridColumns;
    for (int sel_x = 0; sel_x < Painter.gridColumns; sel_x++)
    {
      int index = Painter.count * Painter.gridColumns + sel_x;
      boolean touched = drawOption(21, tmp, GameScreen.screenWidth - 46 + 4, Painter.score == sel_x);
      if (touched)
      {
        Painter.score = sel_x;
        GameScreen.resetTooltip();
      }
      if (Painter.score == sel_x)
      {
        // The row under the cursor is published through Item.getFromList on every frame, so
        // selectedItem follows the cursor even onto empty rows.
        GameScreen.selectedItem = Item.getFromList(items, index);
      }
      Item listItem = Item.getFromList(items, index);
      if (listItem != null)
      {
        Item item = listItem;
        int slotY = tmp + 5;

        isTouchedButton(23, slotY);
        drawPanel(23, slotY, item.quality, item.level, Painter.getPaletteColorAt(item.category), item.isUsable(), item.grade);
        
        int x = 23 + GameScreen.cellSize + 5;
        // The name starts 5 pixels after the icon cell, and drawText's return value gives the x
        // where the count suffix goes.
        int textEnd = x + Painter.drawText(Painter.pageIndex == 0 ? item.getShortName() : item.name, x, slotY, Painter.getPaletteColorAt(item.category));
        // On trade tabs a positive value is appended after the name as a count.
        if (Painter.pageIndex != 0 && item.value > 0)
        {
          Painter.drawStringColored(new StringBuffer(" * ").append(item.value).toString(), textEnd, slotY, 20, Painter.defaultColor);
        }
        Painter.drawStringColored(String.valueOf(item.price), GameScreen.screenWidth - 23 - GameScreen.cellSize - 3, slotY, 24, Painter.defaultColor);
        // Currency icon beside the price. On the first tab it follows item.kind: 2 gives 8, 1
        // gives 9, 0 and 3 give 10, and 4 gives 32. On other tabs it stays 10.
        int iconId = 10;
        if (Painter.pageIndex == 0)
        {
          switch (item.kind)
          {
          case 2:
            iconId = 8;
            break;
          case 1:
            iconId = 9;
            break;
          case 3:
          case 0:
            iconId = 10;
            break;
          case 4:
            iconId = 32;
            break;
          }

        }
        Painter.drawIconText(GameScreen.screenWidth - 23 - GameScreen.cellSize / 2, slotY + GameScreen.lineHeight / 2, 0, iconId, 3);
        // The tooltip with the full name appears only on the first tab, at the selected row.
        if (Painter.pageIndex == 0 && Painter.score == sel_x)
        {
          this.game.showTooltip(listItem.name, GameScreen.screenWidth / 2, tmp);
        }

      }
      tmp += Painter.fontHeight + offset;
    }

    this.drawBottomButtons();
    String text = "Menu";
    // The left key names the tab's trade action only when an item with id below 10000 is selected;
    // otherwise it keeps the menu label.
    if (GameScreen.selectedItem != null && GameScreen.selectedItem.id < 10000)
    {
      text = GameText.tradeOptions[Painter.pageIndex];
    }

    this.showSoftKeys(text, "Quay lại");
  }

  /**
   * Draws three currency fields along the bottom, spaced 7/24 of the width apart. On a 240 screen
   * they start at x 18, 88 and 158 and show indexes 1, 2 and 0, which drawTabIcon maps to
   * crystals, silver and gold.
   */
  private void drawBottomButtons()
  {
    int tmp = GameScreen.screenHeight - 48;
    int col_offset = GameScreen.screenWidth * 7 / 24;
    this.drawTabIcon(18, tmp, 1);
    this.drawTabIcon(col_offset + 18, tmp, 2);
    this.drawTabIcon(18 + (col_offset << 1), tmp, 0);
  }

  /**
   * Picks the game total for a currency index and hands it to drawSlotIcon. Indexes outside 0..2
   * draw nothing.
   */
  private void drawTabIcon(int x, int y, int index)
  {
    switch (index)
    {
    case 2:
      this.drawSlotIcon(x, y, index, this.game.silver, false);
      break;
    case 1:
      this.drawSlotIcon(x, y, index, this.game.crystals, false);
      break;
    case 0:
      this.drawSlotIcon(x, y, index, this.game.gold, false);
      break;
    }

  }

  /**
   * Maps a currency index to its icon in image group 0 (0 to 10, 1 to 9, 2 to 8) and draws the
   * field. Other indexes draw nothing.
   */
  private void drawSlotIcon(int x, int y, int index, int value, boolean focused)
  {
    switch (index)
    {
    case 0:
      this.drawFramedIcon(x, y, GameScreen.getImage(0, 10), value, focused);
      break;
    case 1:
      this.drawFramedIcon(x, y, GameScreen.getImage(0, 9), value, focused);
      break;
    case 2:
      this.drawFramedIcon(x, y, GameScreen.getImage(0, 8), value, focused);
      break;
    }

  }

  /**
   * Draws the icon at (x, y), a 54-pixel value field starting 13 pixels right of it, and the
   * number centred in the field at x + 40.
   */
  private void drawFramedIcon(int x, int y, Image image, int value, boolean focus)
  {
    Image img_skin = Painter.getCachedImage(36);
    // the digit strip holds ten glyphs side by side
    int rel_w = img_skin.getWidth() / 10;
    this.isTouchedOption(x + 13, y - 2, 54, focus);
    ImageUtil.drawImage(GameScreen.graphics, image, x, y, 20);
    ImageUtil.drawNumber(GameScreen.graphics, img_skin, value, x + 13 + 27, y + 2, rel_w, 17);
  }

  /**
   * Draws the inventory with the bag count in the title: equipment slots from list 0 at the top
   * and the bag grid from list 1 below. The two areas share the cursor fields, with pageIndex 0
   * meaning the slots and 1 the grid.
   */
  public final void drawBackpack()
  {
    this.showMessage(new StringBuffer("Hành trang(").append(this.game.itemCounts[1]).append("/").append(this.game.itemLists[1].size()).append(")").toString(), false);
    // Copies the player's appearance properties into avatarParts so the avatar painted beside the
    // slots matches the player.
    for (int i = 0; i < this.game.avatarParts.length; i++)
    {
      this.game.avatarParts[i] = GameScreen.player.props[i];
    }
    this.drawEquipSlots(this.game.itemLists[0]);
    this.drawItemGrid(this.game.itemLists[1], 15, 170, true);
    String text = "Menu";
    // While picking an item the left key is hidden until something is selected, then offers the
    // add label. Otherwise it shows one label with nothing selected and the menu with a selection.
    if (GameScreen.pickingItem)
    {
      if (GameScreen.selectedItem == null)
      {
        text = null;
      }
      else
      {
        text = "Thêm";
      }
    }
    else
    {
      text = GameScreen.selectedItem == null ? "Sắp xếp" : "Menu";
    }

    this.drawBottomButtons();
    this.showSoftKeys(text, "Quay lại");
  }

  /**
   * Draws a scrolling grid of item slots in a box at (started, y), with alpha as the row cursor
   * and guideStage as the column. When usable is true the grid shares focus through pageIndex: it
   * is active only on page 1, and moving past its first or last row hands focus back to page 0.
   * Painter.maxItems and gridRows are recomputed from the box size at the end, so new sizes apply
   * from the next frame.
   */
  private void drawItemGrid(Vector items, int started, int y, boolean usable)
  {
    int col;
    // col counts rows of items, rounded up; a null list still counts as one row.
    if (items == null)
    {
      col = 1;
    }
    else
    {
      col = items.size() / Painter.maxItems;
      if (items.size() % Painter.maxItems > 0)
      {
        col++;
      }
    }
    // A row cursor past the top or bottom is clamped, and in usable mode focus also leaves the
    // grid.
    if (Painter.alpha < 0)
    {
      Painter.alpha = 0;
      if (usable)
      {
        Painter.pageIndex = 0;
      }
    }
    else if (Painter.alpha > col - 1)
    {
      Painter.alpha = (byte)(col - 1);
      if (usable)
      {
        Painter.pageIndex = 0;
      }
    }
    Painter.guideStage = ResourceUtil.clampByte(Painter.guideStage, Painter.maxItems - 1);
    int w = GameScreen.screenWidth - started - 10;
    int h = GameScreen.screenHeight - y - 55;
    drawBox(started, y, w, h);
    h -= 10;
    // A scrollbar appears only when there are more rows than fit. Its position is how far the
    // cursor sits below the last visible row, out of the scrollable rows plus one.
    if (col > Painter.gridRows)
    {
      drawProgressBar(GameScreen.screenWidth - 30, y + 5, h, Math.max(0, Painter.alpha - Painter.gridRows + 1), col - Painter.gridRows + 1);
    }
    int firstRow = 0;
    // Scrolls so the cursor row is the last visible one: with 4 visible rows and the cursor on row
    // 6, the first row drawn is 3.
    if (Painter.alpha > Painter.gridRows - 1) {
      firstRow = Painter.alpha - Painter.gridRows + 1;
    }
    y += 4;
    started += 7;
    // Columns and rows that fit in 22-pixel cells. A box starting at x 15 and y 170 is 215 wide
    // and 85 high inside, giving (215 - 20) / 22 = 8 columns and (85 + 5) / 22 = 4 rows.
    Painter.maxItems = (byte)((w - 20) / 22);
    Painter.gridRows = (byte)((h + 5) / 22);
    int slot_x = 0;
    int slot_y = 0;
    for (byte dy = 0; dy < Painter.gridRows; dy++)
    {
      for (byte dx = 0; dx < Painter.maxItems; dx++)
      {
        int s = started + dx * 22;
        int s2 = y + dy * 22;
        // Index of the cell in the full list, counting the rows scrolled past.
        int idx = (dy + firstRow) * Painter.maxItems + dx;
        if (isTouchedButton(s, s2))
        {
          if (usable)
          {
            Painter.pageIndex = 1;
          }
          Painter.alpha = (byte)(dy + firstRow);
          Painter.guideStage = dx;
          GameScreen.resetTooltip();
        }
        // The cell under the cursor becomes the selected item, and its position is kept for the
        // highlight, which is drawn after the loop so it sits over all cells.
        if ((usable && Painter.pageIndex == 1 || !usable) && Painter.alpha == dy + firstRow && Painter.guideStage == dx)
        {
          slot_x = s;
          slot_y = s2;
          GameScreen.selectedItem = Item.getFromList(items, idx);
        }
        // Cells past the end of the list get the placeholder image instead of an item.
        if (items == null || idx < items.size())
        {
          Item item;
          if ((item = Item.getFromList(items, idx)) != null)
          {
            // Special items pass -1 so no count is printed.
            drawItemSlot(s, s2, item.quality, item.level, Painter.getPaletteColorAt(item.category), item.isUsable(), item.grade, item.isSpecial() ? -1 : item.value);
            if (Painter.pageIndex == 1 && Painter.alpha == dy + firstRow && Painter.guideStage == dx)
            {
              this.game.showTooltip(item.name, s + GameScreen.cellSize / 2, s2 - GameScreen.cellSize / 2);
            }
          }
        }
        else
        {
          this.isTouchedIcon(s, s2);
        }
      }

    }
    // No highlight is drawn when no cell matched the cursor, since both coordinates then stay 0.
    if (slot_x != 0 || slot_y != 0)
    {
      drawHighlightAt(slot_x, slot_y);
    }
  }

  /**
   * Draws the nine equipment slots of a list around an avatar. The slot cursor is score while
   * pageIndex is 0.
   */
  private void drawEquipSlots(Vector itemList)
  {
    // Moving past slot 8 or below slot 0 clamps the cursor and hands focus to pageIndex 1, the
    // area drawn after the slots.
    if (Painter.score > 8)
    {
      Painter.score = 8;
      Painter.pageIndex = 1;
    }
    else if (Painter.score < 0)
    {
      Painter.score = 0;
      Painter.pageIndex = 1;
    }
    int start_y = 60;
    int start_x = 34;
    GameScreen.alwaysTrue();
    // offsets of the nine equipment slots around the avatar
    byte[][] layout = new byte[][] { { 2, 4 }, { 37, -8 }, { 73, 4 }, { -9, 36 }, { 37, 37 }, { 83, 36 }, { 2, 67 }, { 37, 79 }, { 73, 67 } };
    for (int k = 0; k < layout.length; k++) 
    {
      // Slot positions are offsets from (34, 60); slot 4, for example, sits at (71, 97).
      int x = start_x + layout[k][0];
      int y = start_y + layout[k][1];
      this.isTouchedButton(x, y);
      // Touching a slot moves focus to the slot area and onto that slot.
      if (GameScreen.isTouchedArea(x, y, itemSpacing, itemSpacing)) 
      {
        Painter.pageIndex = 0;
        Painter.score = k;
        GameScreen.resetTooltip();
      }
      Item slotItem = Item.getFromList(itemList, k);
      boolean isCurrentlyFocused = Painter.pageIndex == 0 && Painter.score == k;
      if (isCurrentlyFocused) 
      {
        drawHighlightAt(x, y);
        GameScreen.selectedItem = slotItem;
      }
      if (slotItem != null) 
      {
        drawItemSlot(x, y, slotItem.quality, slotItem.level, Painter.getPaletteColorAt(slotItem.category), slotItem.isUsable(), slotItem.grade, slotItem.isSpecial() ? -1 : slotItem.value);
        if (Painter.pageIndex == 0 && Painter.score == k) 
        {
          this.game.showTooltip(slotItem.name, x + GameScreen.cellSize / 2, y - GameScreen.cellSize / 2);
        }
      }
    }
    // The avatar is painted only on screens taller than 300 pixels.
    if (GameScreen.screenHeight > 300) 
    {
      this.game.paintAvatar(180, 120, true);
    }
  }

  /**
   * Draws the skill tree. slotLayout gives each row's slot columns, slots are numbered 0 to 19 in
   * row order to fetch their skill from game.forgeList, and links from itemGroups join a slot to
   * slots of the next row. alpha is the row cursor and guideStage the slot within the row; the
   * chosen skill becomes the selected item and sets the left key label.
   */
  public final void drawSkillGrid()
  {
    this.showMessage("Kĩ năng thiên tư", false);
    int top = Painter.unitSize - 5;

    // Column unit h and row step: on a 240 by 320 screen a slot in column 4 sits at x = 4 * 30 -
    // 10 = 110, and rows are 320 / 9 = 35 pixels apart.
    int h = GameScreen.screenWidth / 8;
    int rowStep = GameScreen.screenHeight / 9;
    // The row cursor wraps across the seven rows, then the slot cursor wraps within the current
    // row's length.
    if (Painter.alpha < 0)
    {
      Painter.alpha = (byte)(this.slotLayout.length - 1);
    }
    else if (Painter.alpha > this.slotLayout.length - 1)
    {
      Painter.alpha = 0;
    }

    if (Painter.guideStage < 0)
    {
      Painter.guideStage = (byte)(this.slotLayout[Painter.alpha].length - 1);
    }
    else if (Painter.guideStage > this.slotLayout[Painter.alpha].length - 1)
    {
      Painter.guideStage = 0;
    }

    Painter.drawStringAt(new StringBuffer("Điểm số: ").append(this.game.cost).toString(), 20, top, Painter.defaultColor, 0, 20);
    Painter.drawStringAt(GameText.classSubclasses[Unit.getTier(GameScreen.player.props[0])][0], GameScreen.screenWidth / 4, top + 50, Painter.defaultColor, 0, 33);
    Painter.drawStringAt(GameText.classSubclasses[Unit.getTier(GameScreen.player.props[0])][1], GameScreen.screenWidth * 3 / 4, top + 50, Painter.defaultColor, 0, 33);
    int i = 0;
    for (byte group = 0; group < 7; group++)
    {
      for (byte slot = 0; slot < this.slotLayout[group].length; slot++)
      {
        int x0 = this.slotLayout[group][slot] * h - 10;
        int y0 = top + rowStep * group;
        for (int j = 0; j < this.itemGroups[i].length; j++)
        {
          int startX = x0 + 10;
          // Link codes are row * 10 + slot, so 52 means row 5, slot 2. The line runs from this
          // slot's cell centre (x0 + 10, y0 + 10) to the linked slot's centre one row step lower.
          int endGroup = this.itemGroups[i][j] / 10;
          int endSlot = this.itemGroups[i][j] % 10;
          int endX = this.slotLayout[endGroup][endSlot] * h - 10 + 10;
          int endY = y0 + rowStep + 10;
          int lineEndX = endX;
          int startY = y0 + 10;
          int lineStartX = startX;
          Painter.drawLine(startX, startY, lineEndX, endY, 0);
          // A second line is drawn one pixel down and right of the first. For lines going right,
          // both of its ends first move 2 pixels left.
          if (lineEndX > lineStartX)
          {
            lineEndX -= 2;
            lineStartX -= 2;
          }
          Painter.drawLine(lineStartX + 1, startY + 1, lineEndX + 1, endY + 1, 0);
        }
        Image image = Painter.getSmallImage(20);
        ImageUtil.drawImage(GameScreen.graphics, image, x0, y0, 20);
        boolean under = GameScreen.isTouchedArea(x0, y0, itemSpacing, itemSpacing);
        if (under)
        {
          Painter.alpha = group;
          Painter.guideStage = slot;
          GameScreen.resetTooltip();
        }

        // The slot number i indexes the skill in forgeList.
        Item skill = Item.getFromArray(this.game.forgeList, i);
        drawItemSlot(x0 + 1, y0 + 1, skill.quality, skill.level, Painter.getPaletteColorAt(skill.category), false, skill.grade, skill.value);
        if (Painter.alpha == group && Painter.guideStage == slot)
        {
          drawHighlightAt(x0, y0);
          GameScreen.selectedItem = skill;
          this.game.showTooltip(skill.name, x0 + GameScreen.cellSize / 2, y0 - GameScreen.cellSize / 2);
          // The left key label follows the skill's value: 0 shows the learn label, above 0 the
          // upgrade label, and a negative value leaves tipCaption as it was.
          if (skill.value == 0)
          {
            Painter.tipCaption = "Học";
          }
          else if (skill.value > 0)
          {
            Painter.tipCaption = "Thăng cấp";
          }
        }
        i++;
      }

    }

    this.showSoftKeys(Painter.tipCaption, "Quay lại");
  }

  /**
   * Draws the appearance shop: a preview avatar and three rows choosing parts from item lists 0, 1
   * and 2. score picks the row (3 is the preview row), while guideStage, alpha and avatarParts[5]
   * hold the indexes into lists 0, 1 and 2. Chosen ids go into avatarParts for the preview, and
   * game.cost totals the prices of parts that differ from game.slotTags.
   */
  public final void drawFashionScreen()
  {
    // Each cursor is bounded by its list length before any list is read with elementAt.
    Painter.score = ResourceUtil.clampInt(Painter.score, 3);
    Painter.guideStage = ResourceUtil.clampByte(Painter.guideStage, this.game.itemLists[0].size() - 1);
    Painter.alpha = ResourceUtil.clampByte(Painter.alpha, this.game.itemLists[1].size() - 1);
    Painter.count = ResourceUtil.clampByte(Painter.count, 3);
    this.game.avatarParts[5] = ResourceUtil.clampByte(this.game.avatarParts[5], this.game.itemLists[2].size() - 1);
    this.showMessage("Thời trang", false);
    Painter.drawNinePatch(15, Painter.unitSize, -30 + GameScreen.screenWidth, GameScreen.screenHeight < 300 ? 161 : 249, Painter.getSmallImage(42), Painter.getSmallImage(43), Painter.getSmallImage(44), Painter.getSmallImage(45), Painter.getSmallImage(46), 3094);
    GameScreen.alwaysTrue();
    boolean partial = false;
    int i = GameScreen.screenHeight < 300 ? 100 : 130;
    // The preview row spans two thirds of the width 30 pixels above the avatar; touching it
    // selects row 3.
    partial |= this.drawCheckbox(Painter.score == 3, GameScreen.screenWidth / 6, i - 30, GameScreen.screenWidth * 2 / 3);
    if (partial)
    {
      Painter.score = 3;
    }

    GameScreen.alwaysTrue();
    this.drawDot(GameScreen.screenWidth / 2, i);
    AnimationCache.playAtData(AnimationCache.animations[this.game.avatarParts[1]], GameScreen.screenWidth / 2, i, this.game.avatarFrame, Painter.count == 1, this.game.avatarParts);
    AnimationCache.checkFrames(AnimationCache.animations[this.game.avatarParts[1]], this.game.avatarFrame);
    // Preview frame value: base 0, or 3 when avatarParts[5] is non-zero, plus 1 for count 1 or 3
    // and 2 for count 0. avatarParts[5] = 2 with count 0 gives 5.
    int j = this.game.avatarParts[5] == 0 ? 0 : 3;
    switch (Painter.count)
    {
    case 1:
    case 3:
      j++;
      break;
    case 0:
      j += 2;
      break;
    case 2:
    default:
      break;
    }

    AnimationCache.setFrames(AnimationCache.animations[this.game.avatarParts[1]], this.game.avatarFrame, j);
    i += GameScreen.screenHeight < 300 ? 30 : 40;
    int rowStep = GameScreen.screenHeight / 10;
    Item entry = null;
    this.game.cost = 0;
    for (int part = 0; part < 3; part++)
    {
      if (this.drawCheckbox(Painter.score == part, GameScreen.screenWidth / 4, i, GameScreen.screenWidth / 2))
      {
        Painter.score = part;
      }

      // Row 1 sets avatarParts[3] and row 0 sets avatarParts[7] from the entry id, each adding the
      // price when it differs from slotTags. Row 2 compares the list index avatarParts[5] itself
      // with slotTags[2].
      switch (part)
      {
      case 1:
        entry = (Item) this.game.itemLists[part].elementAt(Painter.alpha);
        this.game.avatarParts[3] = (byte)entry.id;
        if (this.game.avatarParts[3] != this.game.slotTags[part])
        {
          this.game.cost += entry.price;
        }
        break;
      case 0:
        entry = (Item) this.game.itemLists[part].elementAt(Painter.guideStage);
        this.game.avatarParts[7] = (byte)entry.id;
        if (this.game.avatarParts[7] != this.game.slotTags[part])
        {
          this.game.cost += entry.price;
        }
        break;
      case 2:
        entry = (Item) this.game.itemLists[part].elementAt(this.game.avatarParts[5]);
        if (this.game.avatarParts[5] != this.game.slotTags[part])
        {
          this.game.cost += entry.price;
        }
        break;
      }

      this.drawButton(entry.name, GameScreen.screenWidth / 2 - 30, i - 2, 60, Painter.score == part);
      i += rowStep;
    }

    // The cost label is followed by an icon tag.
    this.drawLabeledButton(25, Painter.unitSize + 7, "Chi phí:", new StringBuffer().append(this.game.cost).append(" \u03ba009").toString(), false);
    this.showSoftKeys("Xác nhận", "Quay lại");
  }

  /**
   * Draws a storage tab as a non-usable grid, so the grid alone owns the cursor. The stored and
   * total counts are shown at the top right.
   */
  public final void drawCategoryList()
  {
    this.drawTabs(GameText.storageNames, true);
    Vector items = this.game.itemLists[Painter.pageIndex];
    int tmp = Painter.unitSize + 10;
    this.drawItemGrid(items, 20, tmp, false);

    Painter.drawStringColored(new StringBuffer("(").append(this.game.itemCounts[Painter.pageIndex]).append("/").append(items == null ? 0 : items.size()).append(")").toString(), GameScreen.screenWidth - 20, tmp, 40, 16777215);
    drawBottomButtons();
    // Soft keys are left to the option list while it is open.
    if (!GameScreen.optionListOpen)
    {
      String leftText = GameScreen.selectedItem == null ? "Sắp xếp" : "Menu";
      this.showSoftKeys(leftText, "Quay lại");
    }
  }

  /**
   * Draws one list row at x 28: the item slot, its name in its category color, and " * count" when
   * the value is above 1.
   */
  private void drawItemRow(int x_start, int y_start, Item data_item)
  {
    isTouchedButton(28, y_start);
    drawPanel(28, y_start, data_item.quality, data_item.level, Painter.getPaletteColorAt(data_item.category), data_item.isUsable(), data_item.grade);
    int text_x = 28 + GameScreen.cellSize + 5;
    int temp_text_width = text_x + Painter.drawRichText(data_item.name, text_x, y_start, 20, Painter.getPaletteColorAt(data_item.category));
    if (data_item.value > 1)
    {      
      Painter.drawStringColored(new StringBuffer(" * ").append(data_item.value).toString(), temp_text_width, y_start, 20, Painter.defaultColor);
    }
  }

  /**
   * Draws the point allocation tab. Rows 0 to 3 show each stat from attributes[15..18] with
   * pending additions from pointDeltas[0..3], and pointDeltas[4..7] as minus amounts. Spare points
   * are attributes[0] less the amounts in pointDeltas[4..7].
   */
  public final void drawStatAllocation()
  {
    this.drawTabs(GameText.infoTabNames, false);
    // Choosing another info tab switches game state: tab 1 goes to 29 and any other to 21.
    if (Painter.pageIndex != 0)
    {
      this.game.setState(Painter.pageIndex == 1 ? 29 : 21);
    }

    Painter.score = ResourceUtil.clampInt(Painter.score, 3);
    int ycoor1 = Painter.unitSize + 5;
    int spare = ResourceUtil.safeGetInt(this.game.attributes, 0);
    // Negative deductions are reset to 0 before being subtracted. With attributes[0] = 10 and
    // deductions 2, 0, 1, 0 the spare count is 7.
    for (int temp_loop = 4; temp_loop < 8; temp_loop++)
    {
      if (this.game.pointDeltas[temp_loop] < 0)
      {
        this.game.pointDeltas[temp_loop] = 0;
      }

      spare -= this.game.pointDeltas[temp_loop];
    }

    this.drawLabeledButton(25, ycoor1, "SP còn thừa:", String.valueOf(spare), false);
    ycoor1 += 23;
    for (int row = 0; row < 4; row++)
    {
      String temp_stat_text = String.valueOf(ResourceUtil.safeGetInt(this.game.attributes, row + 15));
      if (this.game.pointDeltas[row] > 0)
      {
        temp_stat_text = new StringBuffer().append(temp_stat_text).append(Painter.formatIndex(3)).append("+").append(this.game.pointDeltas[row]).toString();
      }

      String temp_stat_name = GameText.statNames[row];
      String temp_stat_modifier = this.game.pointDeltas[row + 4] > 0 ? new StringBuffer("-").append(this.game.pointDeltas[row + 4]).toString() : "";
      boolean temp_is_selected = row == Painter.score;
      // Hovering the 20-pixel row moves the cursor to it once the row is drawn.
      boolean isHover = GameScreen.isTouchedArea(20, ycoor1, GameScreen.screenWidth - 40, 20);
      Painter.textMode = 0;
      Painter.drawText(temp_stat_name, 25, ycoor1, Painter.defaultColor);
      int max_margin_x = 25 + (TextUtil.measureWidth(temp_stat_name) + 15);
      Painter.textMode = 0;
      this.drawButton(temp_stat_text, max_margin_x, ycoor1, 50, temp_is_selected);
      if (temp_is_selected)
      {
        this.drawCheckbox(true, max_margin_x - 22, ycoor1, 94);
      }

      max_margin_x += 78;
      this.isTouchedOption(max_margin_x, ycoor1, 40, false);
      Painter.drawRichText(temp_stat_modifier, max_margin_x + 10, ycoor1, 17, 64767);
      Painter.textMode = 1;
      if (isHover)
      {
        Painter.score = row;
      }

      ycoor1 += 23;
    }

    // The combat stat box fills the rest of the screen below the rows.
    this.drawStatBars(ycoor1);
    this.showSoftKeys("Menu", "Quay lại");
  }

  /**
   * Draws health and energy bars and eight combat stats in two columns of four. The left column
   * reads stats 5 to 8, with 5 and 6 shown as ranges up to 13 and 14; the right column reads 9 to
   * 12. A bonus marker is prefixed when the matching bonus is positive.
   */
  private void drawStatBars(int temp_ycoor)
  {
    drawBox(15, temp_ycoor, GameScreen.screenWidth - 30, GameScreen.screenHeight - temp_ycoor - Painter.fontSize - 2);
    temp_ycoor += 15;

    int temp_bar_width = GameScreen.screenWidth / 2 - 20 - 10;
    // Health and energy scale the maximum in 25ths: health 25 with pace 400 fills 400 of 400 plus
    // the bonus.
    drawProgressBar(20, temp_ycoor, temp_bar_width, GameScreen.player.health * GameScreen.player.pace / 25, GameScreen.player.pace + GameScreen.player.getBonusStat(0), (byte)0, true);
    drawProgressBar(GameScreen.screenWidth / 2 + 10, temp_ycoor, temp_bar_width, GameScreen.player.energy * GameScreen.player.maxEnergy / 25, GameScreen.player.maxEnergy + GameScreen.player.getBonusStat(1), (byte)1, true);
    temp_ycoor += 20;
    String temp_bonus_marker = null;
    for (int temp_index = 0; temp_index < 4; temp_index++)
    {
      if (temp_index <= 1)
      {
        temp_bonus_marker = GameScreen.player.getBonusStat(temp_index + 5) > 0 || GameScreen.player.getBonusStat(temp_index + 13) > 0 ? Painter.formatIndex(3) : "";
        this.drawLabeledIconField(20, temp_ycoor, GameText.combatStatNames[temp_index], new StringBuffer().append(temp_bonus_marker).append(GameScreen.player.getTotalStat(temp_index + 5)).append("-").append(GameScreen.player.getTotalStat(temp_index + 13)).toString());
      }
      else
      {
        temp_bonus_marker = GameScreen.player.getBonusStat(temp_index + 5) > 0 ? Painter.formatIndex(3) : "";
        this.drawLabeledIconField(20, temp_ycoor, GameText.combatStatNames[temp_index], new StringBuffer().append(temp_bonus_marker).append(GameScreen.player.getTotalStat(temp_index + 5)).toString());
      }

      temp_bonus_marker = GameScreen.player.getBonusStat(temp_index + 9) > 0 ? Painter.formatIndex(3) : "";
      this.drawLabeledIconField(GameScreen.screenWidth / 2 + 15, temp_ycoor, GameText.combatStatNames[temp_index + 4], new StringBuffer().append(temp_bonus_marker).append(GameScreen.player.getTotalStat(temp_index + 9)).toString());
      temp_ycoor += 20;
    }
  }





	/**
	 * Draws an arrow icon with transform kind and places the glyph near its centre. The centre
	 * shifts left for right-anchored icons (anchors 24 and 40) and right by 2 for kind 2. Touching
	 * the icon sets a key code by kind: 2, 0 and 5 each have their own value, and other kinds set
	 * none.
	 */
	private void drawBadge(final int x, int y, final int anchor, final int kind, final Image icon, final char glyph) {
		y -= 2;
		ImageUtil.drawImageAnchored(GameScreen.graphics, icon, kind, x, y, anchor);
		int cx = x + (icon.getWidth() >> 1);
		int cy = (y + (icon.getHeight() >> 1)) + 1;

		if (anchor == 40 || anchor == 24) {
			cx -= icon.getWidth() + 2;
		}

		if (kind == 2) {
			cx += 2;
		}

		// drawDigit draws only glyphs listed in digitChars.
		drawDigit('0', cx, cy, 3);

		if (GameScreen.isTouchedArea(ImageUtil.alignX(x, icon.getWidth(), anchor), ImageUtil.alignY(y, icon.getHeight(), anchor), icon.getWidth(), icon.getHeight())) {
			if (kind == 2) {
				GameScreen.pendingKeyCode = 32768;
			} else if (kind == 0) {
				GameScreen.pendingKeyCode = 65536;
			} else if (kind == 5) {
				GameScreen.pendingKeyCode = 16384;
			}
		}
	}

	/**
	 * Draws a 180-wide arrow row with a 130-wide field and text centred at x + 90. The field's
	 * focus follows Painter.score == 1, while checked drives only the arrows. Returns whether the
	 * 180 by 22 row was touched.
	 */
	private boolean drawLabelButton(final String text, final int x, final int y, final int width, final boolean checked) {
		drawCheckbox(checked, x, y, 180);
		isTouchedOption(x + 25, y + 1, 130, score == 1);
		drawRichText(text, x + 90, y + 1, 17, defaultColor);
		return GameScreen.isTouchedArea(x, y, 180, 22);
	}

	/**
	 * Draws an item slot with -1 as the count so none is printed, and returns the width used.
	 */
	private int drawPanel(final int x, final int y, final int w, final int h, final int cwthd, final boolean selected, final int paletteIdx) {
		return drawItemSlot(x, y, w, h, cwthd, selected, paletteIdx, -1);
	}

	/** Draws one character from the digit strip image, if it is one of the known glyphs. */
	public static void drawDigit(final char glyph, final int x, final int y, final int anchor) {
		// Linear search over the glyph table. Because the strip has one equal cell per glyph, the
		// glyph at index i is cut from x = i * cellW, and an unknown glyph returns without
		// drawing.
		for (int i = 0; i < digitChars.length; i++) {
			if (glyph == digitChars[i]) {
				final Image strip = Painter.getCachedImage(21);
				final int cellW = strip.getWidth() / digitChars.length;
				ImageUtil.drawImageRegion(GameScreen.graphics, strip, i * cellW, 0, cellW, strip.getHeight(), 0, x, y, anchor);
				return;
			}
		}
	}

	/**
	 * Draws an item icon from image group cwthd, index qualityIdx, 3 pixels inside (x, y). Returns
	 * the width used (icon width + 2) so callers can advance x, or 0 when the image is missing.
	 */
	public final int drawItemSlot(int x, int y, final int cwthd, final int qualityIdx, final int colorIdx, final boolean selected, final int borderKind, final int kcal) {
		x += 3;
		y += 3;
		final Image icon = GameScreen.getImage(cwthd, qualityIdx);

		if (icon == null) {
			return 0;
		}

		final int w = icon.getWidth();
		// colorIdx is used as an RGB fill behind the icon; -1 leaves the background unfilled.
		if (colorIdx != -1) {
			GameScreen.graphics.setColor(colorIdx);
			GameScreen.graphics.fillRect(x, y, icon.getWidth(), icon.getHeight());
		}

		ImageUtil.drawImage(GameScreen.graphics, icon, x, y, 20);
		// selected adds image 40 of group 0, anchored at the point one icon width below y.
		if (selected) {
			final Image badge = GameScreen.getImage(0, 40);
			ImageUtil.drawImage(GameScreen.graphics, badge, x, y + w, 36);
		}

		// A positive borderKind draws animation 2212 under the icon with flag borderKind - 1.
		if (borderKind > 0) {
			AnimationCache.setPosFlags(GameScreen.getAnimation(2212), x + (w >> 1), (y + w) + 2, borderKind - 1, 0);
		}

		// A non-negative count is drawn right-aligned at itemSpacing - 2 from the slot corner.
		if (kcal >= 0) {
			final Image digits = Painter.getCachedImage(36);
			ImageUtil.drawNumber(GameScreen.graphics, digits, kcal, (x + itemSpacing) - 2, (y + itemSpacing) - 2, digits.getWidth() / 10, 40);
		}

		return icon.getWidth() + 2;
	}

	/**
	 * Counts noticeTicks down once per call and draws game.noticeLines while it is positive.
	 * Sticky notices get a tiled frame sized to the lines. A single line is centred, and more
	 * lines are drawn as a page of up to 10 rows.
	 */
	public final void drawNotice() {
		if (GameScreen.noticeTicks > 0) {
			GameScreen.noticeTicks--;
			final int boxY = GameScreen.screenHeight / 2 - 40;
			if (game.noticeSticky) {
				drawTiledFrame(10, boxY - 5, GameScreen.screenWidth - 21, game.noticeLines.length * (GameScreen.lineHeight + 2) + 20);
				if (game.noticeLines.length == 1) {
					drawRichText(game.noticeLines[0], GameScreen.screenWidth / 2, boxY + 5, 17, defaultColor);
					return;
				}

				drawListPage(game.noticeLines, 20, boxY + 5, 10, defaultColor);
				return;
			}

			// A non-sticky single line uses a plate centred on the screen.
			if (game.noticeLines.length == 1) {
				drawLabel(GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, game.noticeLines[0], 17);
				return;
			}

			drawListPage(game.noticeLines, 20, boxY + 5, 10, defaultColor);
		}
	}

	/**
	 * Draws the main menu as 3 rows, or 4 when Globals.ready; four rows show mainMenuItems entries
	 * 1 to 4 instead of 0 to 2. The selected row is drawn wider. Touching it again sends key code
	 * 131072, and touching another row selects that row.
	 */
	public final void drawOptionsMenu() {
		final int rowOff = Globals.ready ? 1 : 0;
		score = ResourceUtil.clampInt(score, rowOff + 2);
		final Image bg = getSmallImage(29);
		ImageUtil.drawImage(GameScreen.graphics, bg, 0, 0, 20);
		int rowY = 0;
		int rowW = 0;
		final Controls sections = Globals.controls;
		final Controls members = Globals.controls;
		final Controls subMembers = Globals.controls;
		int i = 0;
		// Rows start at y 140, or 130 with four rows, and step by screenHeight / 9.
		int txtPos = (140 - (rowOff * 10)) << 0;

		while (i < rowOff + 3) {
			rowW = i == score ? 120 : 100;
			if (drawFramedImage((GameScreen.screenWidth >> 1) - (rowW >> 1), txtPos, rowW, getSmallImage(i == score ? 102 : 104), getSmallImage(i == score ? 103 : 105))) {
				if (score == i) {
					GameScreen.pendingKeyCode = 131072;
				}

				score = i;
			}

			drawStringAt(GameText.mainMenuItems[i + rowOff], GameScreen.screenWidth / 2, txtPos + 2, getPaletteColor(i == score ? 6 : 11), 0, 17);
			txtPos += GameScreen.screenHeight / 9;
			i++;
		}

		game.onMessage("选项.....");
	}

	/**
	 * Draws the confirm and cancel buttons and a menu. With leftPanelActive the menu has two
	 * columns: menu names on the right and, when the current row has more than one sub-label, a
	 * sub-list to their left at the current row's height. rowMode tells which column owns the
	 * keys; otherwise a single list of button texts is shown.
	 */
	public final void drawDialog() {
		final int txtPos = GameScreen.screenHeight - 220;
		drawMenuButton("Xác nhận", 50, GameScreen.screenHeight - 60, 262144);
		drawMenuButton("Huỷ", GameScreen.screenWidth - 50, GameScreen.screenHeight - 60, 524288);
		if (GameScreen.leftPanelActive) {
			final int h = 2 * GameScreen.charWidth + 36;
			final int x2 = GameScreen.screenWidth - 5;
			final int y1 = txtPos;

			// The row index wraps at both ends.
			if (game.menu.rowIndex >= game.menu.subCommands.length) {
				game.menu.rowIndex = 0;
			} else if (game.menu.rowIndex < 0) {
				game.menu.rowIndex = game.menu.subCommands.length - 1;
			}

			// A row with a single sub-command keeps focus on the rows.
			if (game.menu.subCommands[game.menu.rowIndex].length == 1) {
				game.menu.rowMode = true;
			}

			final int vv = drawChoiceList(x2, y1, game.menu.rowIndex, game.menu.menuNames, true);
			if (vv >= 0 && game.menu.rowIndex != vv) {
				game.menu.rowIndex = vv;
				game.menu.rowMode = true;
			}

			if (game.menu.subLabels[game.menu.rowIndex].length > 1) {
				// Passing -10 while the rows own focus draws the sub-list with no highlight, since
				// drawChoiceList remaps only -1.
				int panelw = drawChoiceList(x2 - h, y1 + game.menu.rowIndex * (GameScreen.lineHeight + 2), game.menu.rowMode ? -10 : game.menu.colIndex,
						game.menu.subLabels[game.menu.rowIndex], true);

				if (panelw >= 0) {
					if (game.menu.colIndex != panelw) {
						game.menu.colIndex = panelw;
						game.menu.rowMode = false;
					}
				}
			}
		} else {
			game.menu.index = drawChoiceList(5, txtPos, game.menu.index, game.menu.buttonTexts, false);
			game.menu.rowMode = true;
		}
	}

	/**
	 * Draws character creation: a preview avatar and three rows. Row 0 shows the class chosen by
	 * guideStage, row 1 the two choices of alpha, and row 2 the name from inputText. guideStage
	 * and alpha go into avatarParts[0] and [1], alpha also picks the animation set, and the other
	 * appearance parts are reset to 0.
	 */
	public final void drawCreateScreen() {
		score = ResourceUtil.clampInt(score, 2);
		alpha = ResourceUtil.clampByte(alpha, 1);
		guideStage = ResourceUtil.clampByte(guideStage, 2);

		showMessage("Tạo nhân vật", false);
		drawNinePatch(15, unitSize - 2, GameScreen.screenWidth - (15 << 1), GameScreen.screenHeight < 300 ? 161 : 249, getSmallImage(42), getSmallImage(43), getSmallImage(44), getSmallImage(45), getSmallImage(46), 3094);

		GameScreen.alwaysTrue();
		int i = GameScreen.screenWidth >> 1;
		int j = 130;
		// Short screens put the avatar at the left fifth and two thirds down.
		if (GameScreen.screenHeight < 300) {
			i = GameScreen.screenWidth / 5;
			j = (GameScreen.screenHeight << 1) / 3;
		}

		game.avatarParts[0] = guideStage;
		game.avatarParts[1] = alpha;

		game.avatarParts[2] = 0;
		game.avatarParts[3] = 0;
		game.avatarParts[7] = 0;
		game.avatarParts[5] = 0;
		GameScreen.alwaysTrue();
		drawDot(i, j);
		AnimationCache.playAtData(AnimationCache.animations[alpha], i, j, game.avatarFrame, false, game.avatarParts);
		// When the current frames finish, the next set is chosen: after 9 + class * 6 comes 12 +
		// class * 6, otherwise 9 + class * 6 or 0 at random. For class 1, set 15 is followed by
		// 18.
		if (AnimationCache.checkFrames(AnimationCache.animations[alpha], game.avatarFrame)) {
			AnimationCache.setFrames(AnimationCache.animations[alpha], game.avatarFrame, (short) (game.avatarFrame[0] == 9 + (game.avatarParts[0] * 6) ? 12 + (game.avatarParts[0] * 6)
					: ByteUtil.randomInRange(0, 1) == 0 ? 9 + (game.avatarParts[0] * 6) : 0));
		}

		int k = j + 40;
		int pad_y = 35;

		int soffx = GameScreen.screenWidth / 4;
		if (GameScreen.screenHeight < 300) {
			soffx = GameScreen.screenWidth / 3 - 10;
			pad_y = GameScreen.screenHeight / 5;
			k = (GameScreen.screenHeight / 3) - 10;
		}

		for (i = 0; i < 3; i++) {
			if (score == i) {
				drawCheckbox(true, soffx, k, GameScreen.screenWidth / 2);
			}

			// Touching a row selects it and sends key code 131072 at once.
			if (GameScreen.isTouchedArea(soffx, k, GameScreen.screenWidth / 2, pad_y)) {
				score = i;
				GameScreen.pendingKeyCode = 131072;
			}

			String s = GameText.classLabels[game.avatarParts[0]];
			if (i == 1) {
				j = soffx + GameScreen.screenWidth / 4;
				final byte gender = game.avatarParts[1];
				final int k2 = k;
				for (int j2 = 0; j2 < 2; j2++) {
					ImageUtil.drawImage(GameScreen.graphics, getSmallImage(gender == j2 ? 84 : 83), (j - 15) + (j2 * 30), k2, 17);
					ImageUtil.drawImage(GameScreen.graphics, getSmallImage(gender == j2 ? 76 : 77), j - 15, k2, 17);
					ImageUtil.drawImage(GameScreen.graphics, getSmallImage(gender != j2 ? 78 : 79), j + 15, k2, 17);
				}

				k += pad_y;
			} else {
				if (i == 2) {
					s = game.inputText != null && game.inputText.length() > 0 ? game.inputText : "Nhập tên";
				}

				drawButton(s, ((soffx + (GameScreen.screenWidth / 4)) - 30), k - 2, 60, score == i);
				k += pad_y;
			}
		}

		showSoftKeys("Tạo mới", "Quay lại");
	}

	/**
	 * Draws three character slots 80 pixels tall; slots beyond game.roleNames are drawn empty.
	 * Touching a slot selects it and sends the key code. The left key offers the menu for an
	 * existing character and the create label for an empty slot.
	 */
	public final void drawSelectScreen() {
		score = ResourceUtil.clampInt(score, 2);
		showMessage("Chọn nhân vật", false);
		int offset_y = unitSize - 1;
		int pad_x = 17;
		int pad_y = 80;
		int off_x = GameScreen.screenWidth - (pad_x << 1);
		byte k;
		for (int i = 0; i < 3; i++) {
			k = i < game.roleNames.length ? game.roleJobs[i] : -1;
			final byte selc = (byte) (score == i ? 1 : 0);

			drawNinePatch(pad_x, offset_y, off_x, pad_y, getSmallImage(selc != 0 ? 42 : 47), getSmallImage(selc != 0 ? 43 : 48), getSmallImage(selc != 0 ? 44 : 49), getSmallImage(selc != 0 ? 45 : 50),
					getSmallImage(selc != 0 ? 46 : 51), selc != 0 ? 3094 : 722181);
			if (k != -1) {
				GameScreen.alwaysTrue();
			}

			if (GameScreen.isTouchedArea(pad_x, offset_y, off_x, pad_y)) {
				GameScreen.pendingKeyCode = 131072;
				score = i;
			}

			if (i < game.roleNames.length) {
				final byte textOff_x = 50;
				drawStringColored(game.roleNames[i], textOff_x, offset_y + 6, 20, (score == i ? 16777215 : 7039091));
				drawStringColored(new StringBuffer("LV:").append(game.roleLevels[i]).toString(), textOff_x, offset_y + 6 + 21, 20, (score == i ? 16777215 : 7039091));
				drawStringColored(GameText.classNames[game.roleJobs[i]], textOff_x, offset_y + 6 + 42, 20, (score == i ? 16777215 : 7039091));
			}

			offset_y += pad_y + 2;
		}

		showSoftKeys(score < game.roleNames.length ? "Menu" : "Tạo mới", "Quay lại");
	}

	/**
	 * Draws one soul per tab. alpha is the row (0 and 1 the two buttons, 2 the skills, 3 onward
	 * the item grid) and guideStage the column. Rows 0 to 2 appear only when the tab's soul id is
	 * positive; otherwise four rows of space are skipped.
	 */
	public final void drawCharacterDetail() {
		alpha = ResourceUtil.clampByte(alpha, shopRows + 2);
		drawTabs(game.soulNames, false);
		int offset_y = unitSize + 10;

		int pad_y = fontHeight;
		int pad_x = 20;
		int offx = 0;
		if (game.soulIds != null && pageIndex < game.soulIds.length && game.soulIds[pageIndex] > 0) {
			// Column limit by row: 1 on the button rows, the last skill on row 2, and pageSize - 1
			// in the grid.
			int tmp = (byte) 1;
			if (alpha == 2) {
				tmp = game.soulSkills[pageIndex].length - 1;
			} else if (alpha > 2) {
				tmp = pageSize - 1;
			}
			guideStage = ResourceUtil.clampByte(guideStage, tmp);
			drawStringAt(new StringBuffer().append(game.soulNames[pageIndex]).append("Chi hồn").toString(), pad_x, offset_y, defaultColor, 0, 20);
			if (drawButton(game.soulActive[pageIndex] ? "Huỷ bỏ" : "Hợp thể", GameScreen.screenWidth - 120, offset_y, 72, alpha == 0)) {
				alpha = 0;
				GameScreen.pendingKeyCode = 131072;
			}
			offset_y += pad_y;
			drawStringAt(new StringBuffer("Chủng tộc:").append(GameText.monsterTypes[game.soulGrades[pageIndex]]).append("Hệ").toString(), pad_x, offset_y, defaultColor, 0, 20);
			if (drawButton("Vứt bỏ", GameScreen.screenWidth - 120, offset_y, 72, alpha == 1)) {
				alpha = 1;
			}
			offset_y += pad_y;
			offx = 0;
			textMode = 0;
			drawText(new StringBuffer("Thuộc tính:").append(game.soulTexts[pageIndex]).toString(), pad_x, offset_y, defaultColor);
			textMode = 1;
			offset_y += pad_y;
			drawStringAt("Kĩ năng:", pad_x, offset_y + 2, defaultColor, 0, 20);
			for (byte i = 0; i < game.soulSkills[pageIndex].length; i++) {
				final int off_x = 60 + (i * 25);
				if (isTouchedButton(off_x, offset_y)) {
					alpha = 2;
					guideStage = i;
					GameScreen.resetTooltip();
				}

				final Item panel = game.soulSkills[pageIndex][i];
				if (alpha == 2 && guideStage == i) {
					drawHighlightAt(off_x, offset_y);
					GameScreen.selectedItem = panel;

					if (panel != null) {
						game.showTooltip(panel.name, off_x + (GameScreen.cellSize / 2), offset_y - (GameScreen.cellSize / 2));
					}
				}

				if (panel != null) {
					drawItemSlot(off_x, offset_y, panel.quality, panel.level, getPaletteColorAt(panel.category), panel.isUsable(), panel.grade, panel.value);
				}
			}

			offset_y += pad_y;
		} else {
			offset_y += pad_y << 2;
		}
		offset_y += 5;
		drawStringAt("Hồn phách: ", pad_x, offset_y, defaultColor, 0, 20);
		pad_x = 60;
		// The bar shows game.rank out of game.honor.
		drawProgressBar(pad_x, offset_y + 3, GameScreen.screenWidth - 40 - 50, game.rank, game.honor, (byte) 3, true);
		offset_y += pad_y;
		pad_y = 25;
		pad_x = 20;
		int panel2;
		for (byte i = 0; i < shopRows; i++) {
			for (byte j = 0; j < pageSize; j++) {
				final int off_x = pad_x + (j * pad_y);
				panel2 = offset_y + (i * pad_y);
				if (isTouchedButton(off_x, panel2)) {
					alpha = (byte) (i + 3);
					guideStage = j;
					GameScreen.resetTooltip();
				}

				int panel3;
				// Grid cells from index vipLevel on show the placeholder image instead of an item.
				if ((panel3 = (i * pageSize) + j) >= game.vipLevel) {
					isTouchedIcon(off_x, panel2);
				} else {
					final Item pd = Item.getFromList(game.itemLists[0], panel3);
					if (alpha == i + 3 && guideStage == j) {
						drawHighlightAt(off_x, panel2);
						GameScreen.selectedItem = pd;
						if (pd != null) {
							game.showTooltip(pd.name, off_x + (GameScreen.cellSize / 2), panel2 - (GameScreen.cellSize / 2));
						}
					}
					if (pd != null) {
						drawItemSlot(off_x, panel2, pd.quality, pd.level, getPaletteColorAt(pd.category), pd.isUsable(), pd.grade, pd.value);
					}
				}
			}
		}

		// Left key: the confirm label on the button rows, the menu when an item is selected
		// anywhere except the first skill slot, and none otherwise.
		tipCaption = alpha < 2 ? "Xác nhận" : GameScreen.selectedItem != null && (alpha != 2 || guideStage != 0) ? "Menu" : null;
		showTitle("Quay lại");
	}

	/**
	 * Draws the region map. Each region has a 30 by 30 touch box around its point: touching the
	 * selected region sends the key code, touching another selects it, and a bouncing cursor marks
	 * the selection.
	 */
	public final void drawSideMenu() {
		final Image img = getSmallImage(9);
		ImageUtil.drawImage(GameScreen.graphics, img, 0, 0, 20);
		int i;
		for (i = 0; i < regions.length && GameScreen.currentMap != regions[i][2];) {
			i++;
		}

		for (i = 0; i < regions.length; i++) {
			if (GameScreen.isTouchedArea(regions[i][0] - 10, regions[i][1] - 10, 30, 30)) {
				if (score == i) {
					GameScreen.pendingKeyCode = 131072;
				} else {
					score = i;
				}
			}
		}

		// The cursor is bounded to the region count before it indexes regions.
		score = ResourceUtil.clampInt(score, regions.length - 1);
		final Image cursor = getSmallImage(58);
		ImageUtil.drawImage(GameScreen.graphics, cursor, regions[score][0] + 15, regions[score][1] + ((GameScreen.frameCounter / 3) % 2) * 3, 33);

		showSoftKeys("Menu", "Quay lại");
	}

	/**
	 * Shows an inspected player's equipment and a paged text. The slot cursor wraps from 8 to 0
	 * and from below 0 to 8, and pageIndex is held at 0 so drawEquipSlots keeps focus on the
	 * slots.
	 */
	public final void drawStatsScreen() {
		showMessage(game.dialogTitle, false);
		pageIndex = 0;

		if (score < 0) {
			score = 8;
		} else if (score > 8) {
			score = 0;
		}

		drawEquipSlots(game.itemLists[0]);

		textMode = 0;
		// drawWrappedLines returns the page count, stored for the page keys.
		game.pageCount = drawWrappedLines(25, 170, GameScreen.screenHeight - 170 - fontSize, TextUtil.wrap(game.guildTitle, GameScreen.screenWidth - (25 << 1)), game.pageIndex,
				defaultColor);
		showSoftKeys("Menu", "Quay lại");
	}

	/**
	 * Draws the settings list. Each row shows a label and the current value, held per row by
	 * SaveSettings, with a tooltip for the selected row.
	 */
	public final void drawSettingsScreen() {
		showMessage("Thiết lập", true);

		int off_y = unitSize + 3;
		// Visible rows are the list height divided by fontHeight.
		final int rowCount = drawListFrame(off_y, GameScreen.screenHeight - off_y - 50);
		// The first visible row keeps the cursor on the last row when it is further down: score 7
		// with 5 rows starts at row 3.
		final int scnd = Math.max(0, score - rowCount + 1);
		off_y += 4;

		for (int i = scnd; i < scnd + rowCount; i++, off_y += fontHeight + 1) {
			String v;
			if (drawOption(23, off_y, GameScreen.screenWidth - 46, score == i)) {
				score = i;
				// A touch here only selects; the key that drawOption just set is cleared.
				GameScreen.pendingKeyCode = 0;
				GameScreen.resetTooltip();
			}

			// settingOptions[i][0] is the label, so the stored choice plus 1 indexes the value. A
			// stored choice past the end is reset to 0 and value 1 is shown.
			int row = SaveSettings.getPermission(i) + 1;
			if (row >= GameText.settingOptions[i].length) {
				row = 1;
				SaveSettings.setPermission(i, 0L);
			}

			if (score == i) {
				// The tooltip is the row's single description, or the one for the current value.
				game.showTooltip(GameText.pkRuleDescriptions[i].length == 1 ? GameText.pkRuleDescriptions[i][0] : GameText.pkRuleDescriptions[i][row - 1], GameScreen.screenWidth / 2, off_y);
			}

			v = GameText.settingOptions[i][row];
			drawLabeledButton(GameText.settingOptions[i][0], v, 25, off_y + 5, score == i);
		}

		final Image img = getCachedImage(24);
		drawAligned(img, GameScreen.screenWidth / 2, GameScreen.screenHeight - 40 + ((GameScreen.frameCounter / 3) % 2), 16384);
		showSoftKeys("Lưu", "Quay lại");
	}

	/**
	 * Draws a tier's reward storage and the exploration buttons. alpha is the row, where 3 is the
	 * row of three exploration buttons and 4 the storage button. guideStage is the column, limited
	 * to 3 on row 3 and to slotColumns elsewhere.
	 */
	public final void drawTrainingScreen() {
		int off_y;
		// alpha wraps within 0..4.
		if (alpha > 4) {
			alpha = 0;
		} else if (alpha < 0) {
			alpha = 4;
		}

		final byte cnt = alpha == 3 ? 3 : slotColumns;
		if (guideStage >= cnt) {
			guideStage = 0;
		} else if (guideStage < 0) {
			guideStage = (byte) (cnt - 1);
		}

		drawTabs(GameText.tierNames, false);

		off_y = unitSize + 10;

		drawStringAt(new StringBuffer().append(GameText.tierNames[pageIndex]).append("Kho phần thưởng:").toString(), 20, off_y, defaultColor, 0, 20);
		off_y += 20;
		// The storage box is 30 pixels per row plus 10.
		final int blockH = 10 + (0x1e * slotRows);
		drawBox(20, off_y, GameScreen.screenWidth - 40, blockH);
		off_y += 8;

		int i;
		String s;

		for (i = 0; i < slotRows; i++) {
			for (int j = 0; j < slotColumns; j++) {
				final int off_x = 30 + (j * 30);
				final int panel = off_y + (i * 30);
				final int slot = (i * slotColumns) + j;
				isTouchedButton(off_x, panel);

				if (GameScreen.isTouchedArea(off_x, panel, itemSpacing, itemSpacing)) {
					alpha = (byte) i;
					guideStage = (byte) j;
					GameScreen.resetTooltip();
				}

				if (alpha == i && guideStage == j) {
					drawHighlightAt(off_x, panel);
					GameScreen.selectedItem = Item.getFromList(game.itemLists[pageIndex], slot);
				}

				final Item pd = Item.getFromList(game.itemLists[pageIndex], slot);
				if (pd != null) {
					drawItemSlot(off_x, panel, pd.quality, pd.level, getPaletteColorAt(pd.category), pd.isUsable(), pd.grade, -1);
					if (alpha == i && guideStage == j) {
						game.showTooltip(pd.name, off_x, panel);
					}
				}
			}
		}

		off_y += blockH;

		if (drawButton("Thám hiểm 1 lần", 15, off_y, 67, alpha == 3 && guideStage == 0)) {
			alpha = 3;
			guideStage = 0;
			GameScreen.pendingKeyCode = 131072;
		}

		if (drawButton("Thám hiểm 10lần", 87, off_y, 67, alpha == 3 && guideStage == 1)) {
			alpha = 3;
			guideStage = 1;
			GameScreen.pendingKeyCode = 131072;
		}

		if (drawButton("Thám hiểm 30lần", 159, off_y, 67, alpha == 3 && guideStage == 2)) {
			alpha = 3;
			guideStage = 2;
			GameScreen.pendingKeyCode = 131072;
		}

		off_y += fontHeight;

		if (drawButton("Vào kho thưởng", 15, off_y, 67, alpha == 4)) {
			alpha = 4;
			guideStage = 0;
			GameScreen.pendingKeyCode = 131072;
		}

		s = "Chi phí thám hiểm:";
		// Exploration cost is attributes[pageIndex * 3 + button]: tab 1, button 2 reads
		// attributes[5]. Other rows show 0.
		i = alpha == 3 && guideStage < 3 ? game.attributes[(pageIndex * 3) + guideStage] : 0;
		s = new StringBuffer().append(s).append(i).append(" ").append(formatTag(0, 9)).toString();

		textMode = 0;
		Painter.drawText(s, 87, off_y + 2, defaultColor);
		textMode = 1;

		drawBottomButtons();
		showSoftKeys("Xác nhận", "Quay lại");
	}







    /**
     * Draws a numbered list in a frame and returns the selected index, updated by touch. Width is
     * the widest measured item, rightAlign puts the right edge at x, and the box moves up when it
     * would pass 10 pixels above the bottom. A selection of -1 means the last item, one past the
     * end wraps to 0, and other negatives draw no highlight. A null or empty list returns 4
     * without drawing.
     */
    private int drawChoiceList(int x, int y, int selected, String[] items, boolean rightAlign) {
        if (items == null || items.length <= 0) {
            return 4;
        }


        int maxWidth = TextUtil.measureWidth(new StringBuffer("1.").append(items[0]).toString()) + 20;
        for (int i = 0; i < items.length; i++) {
            int w = TextUtil.measureWidth(new StringBuffer().append(items[i]).append(16).toString());
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        int spacing = GameScreen.lineHeight + 2;
        int boxHeight = (items.length * spacing) + 4;
        y -= 8;
        if (rightAlign) {
            x -= maxWidth;
        }

        if (y + boxHeight > GameScreen.screenHeight - 10) {
            y = (GameScreen.screenHeight - 10) - boxHeight;
        }
        drawFrame2(x - 5, y - 5, maxWidth + 10, boxHeight + 6);

        if (selected == -1) {
            selected = items.length - 1;
        }
        if (selected >= 0) {
            if (selected >= items.length) {
                selected = 0;
            }
            drawCloseButton(x + 5, y + (selected * spacing), maxWidth - 10);
        }

        for (byte i2 = 0; i2 < items.length; i2 = (byte) (i2 + 1)) {

            // Touching a row changes the returned selection; the highlight follows on the next
            // frame.
            if (GameScreen.isTouchedArea(x, (i2 * spacing) + y, maxWidth, spacing, false)) {
                selected = i2;
            }
            drawText(new StringBuffer().append(i2 + 1).append(".").append(items[i2]).toString(), x + 8, y + (i2 * spacing), i2 == selected ? Painter.highlightColor : Painter.defaultColor);
        }
        return selected;
    }

    /**
     * Draws a framed box: image 14 tiled inside, image 12 along the top and bottom, image 13 down
     * the sides, and image 11 at the corners.
     */
    private static void drawFrame2(int x, int y, int boxWidth, int boxHeight) {
        Image iconBox = Painter.getCachedImage(11);
        Image edgeR = Painter.getCachedImage(12);
        Image edgeL = Painter.getCachedImage(13);
        Image fill2 = Painter.getCachedImage(14);

        int cornerW = iconBox.getWidth();
        int cornerH = iconBox.getHeight();
        int edgeW = edgeR.getWidth();
        int edgeH = edgeR.getHeight();
        tileImage(fill2, x + edgeW, y + edgeH, boxWidth - (edgeW << 1), boxHeight - (edgeH << 1));
        tileHorizontal(edgeR, 0, x + cornerW, y, boxWidth - (cornerW << 1), true);
        tileHorizontal(edgeR, 1, x + cornerW, (y + boxHeight) - edgeH, boxWidth - (cornerW << 1), true);
        tileVertical(edgeL, 2, x, y + cornerH, boxHeight - (cornerH << 1), true);
        tileVertical(edgeL, 0, (x + boxWidth) - edgeW, y + cornerH, boxHeight - (cornerH << 1), true);
        drawImageCorners(iconBox, x, y, boxWidth, boxHeight);
    }

    /**
     * Mode 1 lists the items of a category tab to assign to a shortcut. Otherwise it shows the 16
     * shortcut slots in two rows of eight, indexed row * 8 + column, with alpha as the row and
     * guideStage as the column. The selected slot's name and description appear below.
     */
    public final void paintShortcutMenu() {
        if (game.shortcutMode == 1) {
            drawTabs(GameText.itemCategories, true);
            int y = Painter.unitSize + 3;
            int visibleRows = drawListFrame(y, ((GameScreen.screenHeight - y) - 50));
            int y2 = y + 4;
            Vector items;
            if ((items = game.itemLists[pageIndex]) != null) {
                // number of pages
                Painter.guideTarget = (byte) (items.size() / visibleRows);
                if (items.size() % visibleRows > 0) {
                    Painter.guideTarget = (byte) (Painter.guideTarget + 1);
                }
                Painter.count = ResourceUtil.clampByte(Painter.count, Painter.guideTarget - 1);
                // Rows on the current page are the remainder on a partial last page, else a full
                // page.
                int rowsOnPage = (Painter.count == Painter.guideTarget - 1 && items.size() % visibleRows != 0) ? items.size() % visibleRows : visibleRows;
                Painter.score = ResourceUtil.clampInt(Painter.score, rowsOnPage - 1);
                for (int i = 0; i < visibleRows; i++) {
                    Item item = Item.getFromList(items, (Painter.count * visibleRows) + i);
                    if (item != null) {
                        if (drawOption(23, y2, GameScreen.screenWidth - 46 + 4, Painter.score == i)) {
                            Painter.score = i;
                            GameScreen.resetTooltip();
                        }
                        drawItemRow(28, y2 + 5, item);
                        if (Painter.score == i) {
                            GameScreen.selectedItem = item;
                            game.showTooltip(item.description, GameScreen.screenWidth / 2, y2 + 5);
                        }
                    }
                    y2 += Painter.fontHeight + 1;
                }
                drawCountBar(GameScreen.screenWidth / 4, GameScreen.screenHeight - 48, GameScreen.screenWidth / 2, Painter.count + 1, Painter.guideTarget);
                showSoftKeys("Thiếp lập", "Quay lại");
                return;
            }
            // A missing list for the tab cancels the action.
            game.cancelAction();
            new StringBuffer("找不到可设的快捷列表: ").append(pageIndex).toString();
            GameScreen.noop();
            return;
        }

        int y3 = Painter.unitSize - 6;
        showMessage("Thiết lập phím tắt", false);
        drawBox(20, y3, GameScreen.screenWidth - 40, 22);
        Painter.guideStage = ResourceUtil.clampByte(Painter.guideStage, 7);
        Painter.alpha = ResourceUtil.clampByte(Painter.alpha, 1);
        int yBlock = y3 + 25;
        drawBox(20, yBlock, GameScreen.screenWidth - 40, 80);

        int y4 = yBlock + 22;
        int slotSize = iconSize + 5;
        int slotW = GameScreen.screenWidth / 10;
        int x3 = slotW + 1 + 1;
        String slotTitle = null;
        String slotDesc = null;
        // two rows of eight shortcut slots
        for (byte i3 = 0; i3 <= 1; i3 = (byte) (i3 + 1)) {
            byte i4 = 0;
            while (i4 <= 7) {
                int x4 = x3 + (i4 * slotW);
                int y5 = y4 + (i3 * 24);
                // Slot numbers 1 to 8 are written above the first row only.
                if (i3 == 0) {
                    drawStringAt(new StringBuffer().append((int) (i4 + 1)).toString(), (GameScreen.cellSize / 2) + x4, y5 - 2, 16777215, 0, 33);
                }
                isTouchedButton(x4, y5);
                if (Painter.guideStage == i4 && Painter.alpha == i3) {
                    drawHighlightAt(x4, y5);
                }
                if (GameScreen.isTouchedArea(x4, y5, slotSize, slotSize)) {
                    Painter.guideStage = i4;
                    Painter.alpha = i3;
                    GameScreen.touchX = 0;
                    GameScreen.touchY = 0;
                }
                // The last slot of each row shows a fixed icon and a fixed title and description
                // when props[5] is 0 or less.
                if (i4 == 7 && GameScreen.player.props[5] <= 0) {
                    drawIconText(x4 + 3, y5 + 3, 4, 10, 20);
                    if (Painter.guideStage == i4 && Painter.alpha == i3) {
                        slotTitle = "Bắt hồn phách";
                        slotDesc = "Chỉ có thể sử dụng với quái vật, có thể hút 1 phần hồn phách của quái vật chuyển đến hồn khí bản thân.";
                    }
                }
                // Type -1 slots take their icon from itemIdCodes and their title and text from
                // keyBindingHelp at flag - 1. Other types show their own icon and text from
                // game.infoLines and game.options.
                if (game.shortcutIds[(i3 << 3) + i4] > 0) {
                    if (game.shortcutTypes[(i3 << 3) + i4] == -1) {
                        drawIconText(x4 + 3, y5 + 3, 0, GameText.itemIdCodes[game.shortcutFlags[(i3 << 3) + i4]], 20);
                    } else {
                        drawIconText(x4 + 3, y5 + 3, game.shortcutTypes[(i3 << 3) + i4], game.shortcutFlags[(i3 << 3) + i4], 20);
                    }
                    // Counts are drawn for every type except 4 and -1.
                    if (game.shortcutTypes[(i3 << 3) + i4] != 4 && game.shortcutTypes[(i3 << 3) + i4] != -1) {
                        Image numImg = Painter.getCachedImage(36);
                        ImageUtil.drawNumber(GameScreen.graphics, numImg, game.shortcutCosts[(i3 << 3) + i4], (((x4 + 24) - 5)), (((y5 + 24) - 5)), (numImg.getWidth() / 10), 40);
                    }
                    if (Painter.guideStage == i4 && Painter.alpha == i3) {
                        slotTitle = game.shortcutTypes[(Painter.alpha << 3) + Painter.guideStage] == -1 ? GameText.keyBindingHelp[game.shortcutFlags[(Painter.alpha << 3) + Painter.guideStage] - 1][0] : game.infoLines[(Painter.alpha << 3) + Painter.guideStage];
                        slotDesc = game.shortcutTypes[(Painter.alpha << 3) + Painter.guideStage] == -1 ? GameText.keyBindingHelp[game.shortcutFlags[(Painter.alpha << 3) + Painter.guideStage] - 1][1] : game.options[(Painter.alpha << 3) + Painter.guideStage];
                    }
                }
                i4 = (byte) (i4 + 1);
            }
        }
        int y6 = y4 + 60;
        drawBox(20, y6, GameScreen.screenWidth - 40, GameScreen.screenHeight - y6 - 30);
        int textY = y6 + 5;
        if (slotTitle != null) {
            drawRichText(slotTitle, GameScreen.screenWidth / 2, Painter.unitSize - 3, 17, Painter.defaultColor);
        }
        if (slotDesc != null) {
            drawTextWrapped(slotDesc, 24, textY, 7, Painter.defaultColor);
        }
        // Column 7 has no left key.
        showSoftKeys(Painter.guideStage == 7 ? null : "Menu", "Huỷ");
    }

    /**
     * Info tab 1 shows the guild text, the player's avatar, the guild name and a bar from stats.
     * Choosing another tab switches state: 0 goes to 30 and others to 21.
     */
    public final void paintSelectMenu() {
        int yHeader = Painter.unitSize + 5;
        drawTabs(GameText.infoTabNames, false);
        if (pageIndex != 1) {
            game.setState(pageIndex == 0 ? 30 : 21);
        }

        int nLines = 0;
        textMode = 0;

        game.pageCount = drawWrappedLines(25, yHeader, GameScreen.screenHeight - yHeader - Painter.fontSize, TextUtil.wrap(game.guildTitle, GameScreen.screenWidth - 50), game.pageIndex, Painter.defaultColor);
        for (int i = 0; i < game.avatarParts.length; i++) {
            game.avatarParts[i] = GameScreen.player.props[i];
        }
        game.paintAvatar(GameScreen.screenWidth - 60, 110, false);
        drawRichText(game.guildName, GameScreen.screenWidth - 65, 120, 17, Painter.defaultColor);
        if (game.stats != null) {
            drawProgressBar(GameScreen.screenWidth - 100, 150, 80, game.stats[0], game.stats[1], (byte) 3, true);
        }
        textMode = 1;
        showSoftKeys(null, "Quay lại");
    }

    /**
     * Draws the mail screen in read form when gameState is 37 and in compose form otherwise. Rows
     * are 0 receiver, 1 attachment, 2 gold, 3 and 4 the buttons, and, when composing, 4 the body.
     * Touching a row selects it, and most rows also send the key code; the left key label comes
     * from the mail tables by row.
     */
    public final void paintMailMenu() {
        Painter.score = ResourceUtil.clampInt(Painter.score, 4);
        int y = Painter.unitSize;
        showMessage(GameText.mailLabels[GameScreen.gameState == 37 ? 1 : 0], false);
        int ySpacing = GameScreen.screenHeight / 10;
        String receiver;
        // An empty receiver shows a placeholder label.
        if ((receiver = game.replyLines[0]) == null || receiver.length() <= 0) {
            receiver = GameText.mailLabels[2];
        }
        if (drawLabeledField(18, y, GameScreen.screenWidth / 2, GameText.mailLabels[GameScreen.gameState == 37 ? 4 : 3], receiver, Painter.score == 0)) {
            Painter.score = 0;
            GameScreen.pendingKeyCode = 131072;
        }
        y += ySpacing;
        if (drawItemSlot(game.targetItem, GameScreen.gameState == 37 ? "Không" : "Hãy thêm phụ kiện", 31, y, Painter.defaultColor, Painter.score == 1, "NUM", null)) {
            Painter.score = 1;
        }
        y += ySpacing;
        if (drawLabeledField(18, y, GameScreen.screenWidth / 2, "Vàng", new StringBuffer().append(game.mailIds[2]).toString(), Painter.score == 2)) {
            Painter.score = 2;
            GameScreen.pendingKeyCode = 131072;
        }
        y += ySpacing;
        // Read form shows two buttons side by side; compose form shows one.
        if (drawButton(GameScreen.gameState == 37 ? "Thư trên" : "Gửi", 28, y, 72, Painter.score == 3)) {
            Painter.score = 3;
            GameScreen.pendingKeyCode = 131072;
        }
        if (GameScreen.gameState == 37 && drawButton("Thư dưới", GameScreen.screenWidth - 18 - 82, y, 72, Painter.score == 4)) {
            Painter.score = 4;
            GameScreen.pendingKeyCode = 131072;
        }
        y += ySpacing;
        String body;
        if ((body = game.replyLines[1]) == null || body.length() <= 0) {
            body = "";
        }
        // blinking caret while the body is being edited
        if (drawTextBox(new StringBuffer().append(body).append(GameScreen.gameState == 36 && Painter.score == 4 && GameScreen.frameCounter / 3 % 2 == 0 ? " |" : "").toString(), y, GameScreen.screenHeight - y - Painter.fontSize) && GameScreen.gameState == 36) {
            GameScreen.pendingKeyCode = 131072;
            Painter.score = 4;
        }
        // The left key comes from the read or compose table, with the receiver row in compose form
        // and the button rows in read form overridden.
        String softkey = GameScreen.gameState == 37 ? GameText.mailMenuItems[Painter.score] : GameText.mailActions[Painter.score];
        if (GameScreen.gameState == 36 && Painter.score == 0) {
            softkey = "Người nhận";
        } else if (GameScreen.gameState == 37 && Painter.score > 2) {
            softkey = "Xoá";
        }
        showSoftKeys(softkey, "Quay lại");
    }

    /**
     * Three tabs. Tab 0 shows forms from list 0 with the chosen one's animation, name, a 12-slot
     * grid, experience and stats. Tab 1 is the aptitude upgrade with cost and rate. Tab 2 is
     * handed to drawMenuItems.
     */
    public final void paintCharacterInfo() {
        drawTabs(GameText.petStatTabs, false);

        switch (pageIndex) {
            case 0:
                // The cursor wraps around: past the end it goes to 0, and below 0 it goes to the
                // last item. An empty list yields no item, and only the back soft key is shown.
                if (Painter.score >= game.itemLists[0].size()) {
                    Painter.score = 0;
                } else if (Painter.score < 0) {
                    Painter.score = game.itemLists[0].size() - 1;
                }

                GameScreen.selectedItem = Item.getFromList(game.itemLists[0], Painter.score);
                if (GameScreen.selectedItem == null) {
                    showSoftKeys(null, "Quay lại");
                    return;
                }
                // Ids of 0 or less show a fixed icon; others play animation 2720 + id. The form
                // equal to player.props[6] also gets a label above it.
                if (GameScreen.selectedItem.id <= 0) {
                    drawIconText(GameScreen.screenWidth / 2 + 30, 70, 0, 4, 17);
                } else {
                    SpriteAnimation itemAnim = GameScreen.getAnimation(2720 + GameScreen.selectedItem.id);
                    AnimationCache.setPosAt(itemAnim, GameScreen.screenWidth / 2 + 30, 100, 0);

                    if (GameScreen.selectedItem.id == GameScreen.player.props[6]) {
                        drawStringAt("SP còn thừa:", GameScreen.screenWidth / 2 + 25, 40, Painter.defaultColor, 0, 17);
                    }
                }

                int y = Painter.unitSize + 15;
                drawStringAt("Tên hình tượng", 30, y, Painter.defaultColor, 0, 20);
                y += GameScreen.lineHeight + 2;
                drawLabeledButton(25, y, "", GameScreen.selectedItem.name, false);

                byte itemSize = Painter.fontHeight;
                int offsetX = 25;
                y += Painter.fontHeight + 5;

                for (byte i = 0; i < 12; i = (byte) (i + 1)) {
                    // The grid is two rows of six cells, each fontHeight wide.
                    int x = offsetX + ((i % 6) * itemSize) + 10;
                    int itemY = y + ((i / 6) * Painter.fontHeight);

                    if (isTouchedButton(x, itemY)) {
                        Painter.score = i;
                    }
                    if (i < game.itemLists[0].size()) {
                        Item slotItem = Item.getFromList(game.itemLists[0], i);
                        drawPanel(x, itemY, slotItem.quality, slotItem.level, getPaletteColor(slotItem.category), slotItem.isUsable(), slotItem.grade);
                    } else {
                        isTouchedIcon(x, itemY);
                    }
                    if (Painter.score == i) {
                        drawHighlightAt(x, itemY);
                    }
                }


                y += Painter.fontHeight << 1;
                drawStringAt("Kinh nghiệm:", 25, y, Painter.defaultColor, 0, 20);
                drawProgressBar(65, y + 3, GameScreen.screenWidth - 50 - 50, game.petType, 100, (byte) 3, false);
                y += Painter.fontHeight;

                drawLabeledField(25, y, 50, "Cấp:", new StringBuffer().append(game.petLevel).toString(), false);
                drawLabeledField(125, y, 50, "Chiến lực:", new StringBuffer().append(game.petExp).toString(), false);
                y += Painter.fontHeight;

                for (int i2 = 0; i2 < 4; i2++) {
                    drawLabeledField(25 + ((i2 / 2) * 100), y + (Painter.fontHeight * (i2 % 2)), 50,
                            GameText.statNames[i2],
                            new StringBuffer().append(ResourceUtil.safeGetShort(game.petStats, i2)).toString(),
                            false);
                }

                // The left key is hidden for id 0 or less and for the form already in use.
                if (GameScreen.selectedItem.id <= 0 || GameScreen.selectedItem.id == GameScreen.player.props[6]) {
                    tipCaption = null;
                } else {
                    tipCaption = "Biến thân";
                }

                showSoftKeys(tipCaption, "Quay lại");
                return;
            case 1:
                Painter.score = ResourceUtil.clampInt(Painter.score, 1);
                int y2 = Painter.unitSize + 10;

                drawLabeledButton(25, y2 + 5, "Tư chất hiện tại:", game.forgeText, false);
                y2 += Painter.fontHeight;
                Item tradeItem = Item.getFromArray(game.tradeSlots, 0);
                drawItemSlot(tradeItem, "Phù tư chất (Tự động)", 25, y2, Painter.defaultColor, false,
                        tradeItem != null ? new StringBuffer().append(tradeItem.value).append("/1").toString() : null, null);
                y2 += Painter.fontHeight;
                if (drawButton("Tăng", 25, y2, 67, Painter.score == 0)) {
                    Painter.score = 0;
                }
                drawLabeledButton(97, y2, "Chi tiêuVàng:", new StringBuffer().append(game.forgeCost).toString(), false);
                y2 += Painter.fontHeight;

                drawLabeledButton(25, y2 + 5, "Tỉ lệ thành công:", new StringBuffer().append(game.forgeRate).append(" %").toString(), false);
                y2 += Painter.fontHeight;
                String tradeLabel = "Thêm An phủ quả thực";
                Item tradeItem2;
                if ((tradeItem2 = Item.getFromArray(game.tradeSlots, 1)) != null) {
                    // The second trade slot's shown count is at most 1, and 0 when the item's
                    // value is not positive.
                    if (game.subChoice > 1) {
                        game.subChoice = 1;
                    }
                    if (tradeItem2.value <= 0) {
                        game.subChoice = 0;
                    }
                    tradeLabel = new StringBuffer().append(tradeItem2.getTitle()).append(" ").append(game.subChoice).append("/1").toString();
                }
                if (drawLabelButton(tradeLabel, 25, y2, 180, Painter.score == 1)) {
                    Painter.score = 1;
                }
                y2 += Painter.fontHeight;

                int infoY = GameScreen.screenHeight - y2 - Painter.fontSize;
                drawTextBox(new StringBuffer("Tư chất ảnh hưởng đến hiệu quả chuyển đổi thuộc tính vệ thần. Tăng thành công sẽ tăng tư chất").append(GameScreen.instance.mailTab).append("-").append(GameScreen.instance.mailPage).append("điểm, thất bại sẽ giảm").append(GameScreen.instance.mailCount).append("-").append(GameScreen.instance.mailFlag).append("điểm. Dùng An phủ quả thực, tăng thất bại tư chất không đổi (Tư chất thấp nhất 100)").toString(), y2, infoY);
                showSoftKeys("Tăng", "Quay lại");
                return;
            case 2:
                drawMenuItems();
                return;
            default:
                return;
        }
    }

    /**
     * Sizes the value box to the value text plus 20 pixels.
     */
    private boolean drawLabeledButton(int x, int y, String label, String value, boolean focused) {
        int w = TextUtil.measureWidth(value) + 20;
        return drawLabeledField(x, y, w, label, value, focused);
    }

    /**
     * Draws the label, a box after it, and the value 10 pixels inside the box. The touch area
     * spans the row less x on each side and is 20 pixels tall.
     */
    private boolean drawLabeledField(int x, int y, int width, String label, String value, boolean focused) {
        int savedAlign = 0;
        textMode = 0;
        drawText(label, x, y, Painter.defaultColor);
        int boxX = x + TextUtil.measureWidth(label) + 5;
        isTouchedOption(boxX, y, width, focused);
        drawText(value, x + TextUtil.measureWidth(label) + 15, y, Painter.defaultColor);
        textMode = 1;
        return GameScreen.isTouchedArea(x, y, GameScreen.screenWidth - (x * 2), 20);
    }

    /**
     * Always reports true.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Same layout as drawLabeledField, but the box is built from images 80, 81 and 82 and never
     * shows focus.
     */
    private boolean drawLabeledIconField(int x, int y, String label, String value) {
        int anchor = 0;
        textMode = 0;
        drawText(label, x, y, Painter.defaultColor);
        int boxX = x + TextUtil.measureWidth(label) + 5;
        int boxW = TextUtil.measureWidth(value) + 20;
        int boxY = y;
        int boxX2 = boxX;

        Image iconMid = getSmallImage(81);
        tileImageOn(GameScreen.graphics, iconMid, 0, boxX2 + 10, boxY, boxW - 20, true);

        Image iconLeft = getSmallImage(80);
        ImageUtil.drawImage(GameScreen.graphics, iconLeft, boxX2, boxY, 20);

        Image iconRight = getSmallImage(82);
        ImageUtil.drawImage(GameScreen.graphics, iconRight, boxX2 + boxW, boxY, 24);

        drawText(value, x + TextUtil.measureWidth(label) + 15, y, Painter.defaultColor);

        textMode = 1;
        return GameScreen.isTouchedArea(x, y, GameScreen.screenWidth - (x * 2), 20);
    }

    /**
     * Draws a fixed-width button using the focused images when focused. A touch sends key code
     * 131072 and returns true.
     */
    private boolean drawButton(String text, int x, int y, int width, boolean focused) {
        int anchor = 0;
        textMode = 0;

        Image imgR = focused ? getSmallImage(93) : getSmallImage(91);
        Image imgL = focused ? getSmallImage(94) : getSmallImage(92);
        drawFramedImage(x, y - 1, width, imgR, imgL);

        drawRichText(text, x + (width / 2), y, 17, focused ? Painter.defaultColor : 14077348);

        textMode = 1;
        if (GameScreen.isTouchedArea(x, y, width, 20)) {
            GameScreen.pendingKeyCode = 131072;
            return true;
        }
        return false;
    }



    /**
     * Draws the pet training tab: four stats shown as current over the cap in petStats[8] with the
     * change to petStats[i + 4], then one button per petMood with its cost.
     */
    private void drawMenuItems() {
        Painter.score = ResourceUtil.clampInt(Painter.score, this.game.petMood - 1);
        int y = Painter.unitSize + 10;
        int btnW = TextUtil.measureWidth("Tăng") + 20;

        for(int i = 0; i < 4; i++) {
            String prefix;
            // A non-negative change gets one marker and a plus sign, and a negative change another
            // marker. A stat of 30 rising to 34 shows +4.
            int delta = ResourceUtil.safeGetShort(this.game.petStats, i + 4) - ResourceUtil.safeGetShort(this.game.petStats, i);
            if(delta >= 0) {
                prefix = new StringBuffer().append(Painter.formatIndex(3)).append(" +").toString();
            } else {
                prefix = new StringBuffer().append(Painter.formatIndex(1)).append(" ").toString();
            }
            String suffix = new StringBuffer().append(prefix).append(delta).toString();
            drawLabeledButton(25, y, GameText.statNames[i],
                    new StringBuffer().append(ResourceUtil.safeGetShort(this.game.petStats, i)).append("/").append(ResourceUtil.safeGetShort(this.game.petStats, 8)).append(suffix).toString(),
                    false);
            y += 23;
        }

        for(int i = 0; i < this.game.petMood; i++) {
            if(drawButton("Bồi dưỡng", 25, y, btnW, score == i)) {
                score = i;
                GameScreen.resetTooltip();
            }
            // The first button's cost is petExpMax and each later one's is levelThresholds[i - 1],
            // each followed by an icon tag.
            drawLabeledButton(btnW + 25 + 10, y, "",
                    new StringBuffer(" ").append(i == 0 ? new StringBuffer().append(this.game.petExpMax).append("  κ010").toString() : new StringBuffer().append(GameConstants.levelThresholds[i - 1]).append("  κ009").toString()).toString(), score == i);
            if(score == i) {
                this.game.showTooltip(GameText.dropRateTips[i], GameScreen.screenWidth * 3 / 4, y + 60);
            }
            y += 26;
        }
        
        drawBottomButtons();

        showSoftKeys("Lưu", "Quay lại");
    }

    /**
     * Draws a box of wrapped text; the lines that fit are (h - 8) / lineHeight. Returns whether
     * the box was touched.
     */
    private boolean drawTextBox(String label, int y, int h) {
        int x = 20;
        int w = GameScreen.screenWidth - 40;
        drawBox(x, y, w, h);
        Painter.drawTextWrapped(label, x + 5, y + 6, (h - 8) / GameScreen.lineHeight, Painter.defaultColor);
        boolean touched = GameScreen.isTouchedArea(x, y, w, h);
        return touched;
    }

    /**
     * Draws rotating announcement pages while the cooldown is non-zero. A null list or a zero
     * cooldown clears the list and draws nothing.
     */
    public final void drawHintBox() {
        if(this.game.announcements == null || this.game.cooldown == 0) {
            this.game.announcements = null;
            return;
        }

        // the shown page of the hint changes as frames pass
        int x = GameScreen.screenWidth / 4 + 30;
        // The page index advances once per five seconds of frames and wraps over the pages. The
        // box grows upward with that page's line count.
        int y = GameScreen.screenHeight - (this.game.announcements[GameScreen.frameCounter / GameScreen.secondsToFrames(5) % this.game.announcements.length].length * GameScreen.lineHeight) - 80;
        int w = GameScreen.screenWidth / 2 + 10;
        int h = this.game.announcements[GameScreen.frameCounter / GameScreen.secondsToFrames(5) % this.game.announcements.length].length * GameScreen.lineHeight;
        Painter.drawDarkPanel(x, y, w, h);
        for(int i = 0; i < this.game.announcements[GameScreen.frameCounter / GameScreen.secondsToFrames(5) % this.game.announcements.length].length; i++) {
            Painter.drawText(this.game.announcements[GameScreen.frameCounter / GameScreen.secondsToFrames(5) % this.game.announcements.length][i], x + 5, y + i * GameScreen.lineHeight, 0);
        }

        // The player's current form animation, at least id 1, is placed just right of the box.
        AnimationCache.setPos(
                GameScreen.getAnimation(Math.max(1, GameScreen.player.props[6]) + 2720),
                x + w + 5, y + 15);
    }

    /**
     * Draws a paged text under the dialog title only while the buy dialog is open.
     */
    public final void drawTitlePanel() {
        if(!GameScreen.buyDialogOpen) {
            return;
        }

        int y = Painter.unitSize;
        showMessage(game.dialogTitle, false);
        // Text color is set to 0 for the page and restored to the default afterwards.
        Painter.defaultColor = 0;
        
        game.pageCount = Painter.drawWrappedLines(25, y,
                GameScreen.screenHeight - y - Painter.fontSize, game.options, game.pageIndex, Painter.defaultColor);
        // A bouncing down arrow appears only when there is more than one page.
        if(game.pageCount > 1) {
            Image imgArrowDownStr = Painter.getCachedImage(24);
            Painter.drawAligned(imgArrowDownStr, GameScreen.screenWidth / 2,
                    GameScreen.screenHeight - 44 + GameScreen.frameCounter / 3 % 2, 16384);
        }
        
        Painter.defaultColor = Painter.defaultTextColor;
        showSoftKeys(null, "Quay lại");
    }

    /**
     * Draws a full-width list panel and returns how many rows of fontHeight fit: a 237-pixel panel
     * gives 237 / 30 = 7.
     */
    private int drawListFrame(int y, int h) {
        int count = h / Painter.fontHeight;
        drawPanel(17, y, GameScreen.screenWidth - 34, h);
        return count;
    }

    /**
     * Draws the picker list from game.pickerItems page by page, with Painter.count as the page and
     * pickerIndex as the row on the page. numberInputOpen is cleared while drawing and set again
     * at the end.
     */
    public final void drawItemGrid() {
        GameScreen.numberInputOpen = false;
        showMessage(game.dialogTitle, true);
        
        int y = Painter.unitSize + 3;
        int h = GameScreen.screenHeight - y - 50;
        int count = drawListFrame(y, h);
        
        y += 5;
        Vector items;
        if((items = this.game.pickerItems) == null) {
            this.game.cancelAction();
            return;
        }
        // The page count rounds up for a partial last page.
        guideTarget = (byte) (items.size() / count);
        if(items.size() % count > 0) {
            guideTarget++;
        }
        
        Painter.count = ResourceUtil.clampByte(Painter.count, guideTarget - 1);
        // the last page may hold fewer rows
        int num = Painter.count == guideTarget - 1 && items.size() % count != 0 ? items.size() % count : count;
        // The row cursor wraps within the rows on the current page.
        if(this.game.pickerIndex < 0) {
            this.game.pickerIndex = (byte) (num - 1);
        } else if(this.game.pickerIndex > num - 1) {
            this.game.pickerIndex = 0;
        }

        for(byte b = 0; b < count; b++) {
            Item item;
            if((item = Item.getFromList(items, Painter.count * count + b)) != null) {
                if(drawOption(23, y, GameScreen.screenWidth - 46, this.game.pickerIndex == b)) {
                    this.game.pickerIndex = b;
                }
                drawItemRow(28, y + 5, item);
                if(this.game.pickerIndex == b) {
                    GameScreen.selectedItem = item;
                }
            }
            y += fontHeight + 1;
        }
        
        if(guideTarget > 0) {
            drawCountBar(GameScreen.screenWidth / 4, GameScreen.screenHeight - 50, GameScreen.screenWidth / 2, Painter.count + 1, guideTarget);
        }

        GameScreen.numberInputOpen = true;
        showSoftKeys(this.game.dialogTitle, "Quay lại");
    }

    /**
     * Shows up to 10 lines of game.options from scroll position guideIndex, which wraps between 0
     * and options - 10; with 14 options it runs 0 to 4. When pendingCount is positive a card on
     * the right shows an icon for 1 and animation pendingCount for higher values.
     */
    public final void drawTextList() {
        int x = this.marginX - 10;
        if(this.game.options.length > 10) {
            guideCount = (byte) (this.game.options.length - 10);
        } else {
            guideCount = 0;
        }
        if(guideIndex > guideCount) {
            guideIndex = 0;
        } else if(guideIndex < 0) {
            guideIndex = guideCount;
        }
        
        drawBackground();

        int height = 10 * GameScreen.lineHeight + 40;
        int y = (GameScreen.screenHeight - height) / 2;
        drawFrame2(x, y, GameScreen.screenWidth - (x << 1), height);
        y += 2;

        int z = Painter.getPaletteColor(11);
        GameScreen.graphics.setColor(z);
        
        for(int i = 0; i < 10 && i + guideIndex < this.game.options.length; i++) {
            Painter.drawText(this.game.options[i + guideIndex], x + 10, y + 8 + i * GameScreen.lineHeight, GameScreen.graphics.getColor());
        }

        if(this.game.dialogTitle != null && this.game.dialogTitle.length() > 0) {
            drawMenuButton(this.game.dialogTitle, 60, y + height - 30, 262144);
        }

        if(guideCount > 0) {
            Image imgArrowDownStr = Painter.getCachedImage(24);
            Painter.drawAligned(imgArrowDownStr, GameScreen.screenWidth / 2,
                    y + height - 20 + GameScreen.frameCounter / 4 % 2, 16384);
        }

        drawMenuButton("Quay lại", GameScreen.screenWidth - 60, y + height - 30, 524288);

        if(this.game.pendingCount <= 0) {
            return;
        }
        
        drawCard(GameScreen.screenWidth - x - 100, y - 20, 100, 120);

        if(this.game.pendingCount == 1) {
            Painter.drawIconText(GameScreen.screenWidth - x - 50, y + 50, 0, 4, 33);
            return;
        }

        SpriteAnimation animIcon;
        AnimationCache.setPosAt((animIcon = GameScreen.getAnimation(this.game.pendingCount)), GameScreen.screenWidth - x - 50, y + 70, 2);
    }

    /**
     * Draws merge options for the selected item. guideTarget is the row: row 0 sets count, the
     * materials per attempt (2 to 4, wrapping), and row 1 sets guideIndex, the number of attempts.
     * Without a selected item the dialog closes.
     */
    public final void drawCraftOptions() {
        if(GameScreen.selectedItem == null) {
            GameScreen.mergeDialogOpen = false;
            return;
        }

        if(guideTarget < 0) {
            guideTarget = 1;
        } else if(guideTarget > 1) {
            guideTarget = 0;
        }

        int x = this.marginX - 15;
        int height = 10 * GameScreen.lineHeight + 40;
        int y = (GameScreen.screenHeight - height) / 2;
        drawFrame2(x, y, GameScreen.screenWidth - (x << 1), height);
        y += 15;
        x += 20;
        
        Painter.drawRichText("Số lượng nguyên liệu sử dụng mỗi lần:", x, y, 20, Painter.defaultColor);

        y += fontHeight;

        int w = GameScreen.screenWidth - (x << 1);
        if(drawCheckbox(guideTarget == 0, x, y, w)) {
            guideTarget = 0;
        }
        
        if(count < 2) {
            count = 4;
        } else if(count > 4) {
            count = 2;
        }
        isTouchedOption(x + 25, y + 1, w - 50, guideTarget == 0);
        Painter.drawRichText(new StringBuffer().append(count).append("/4").toString(), GameScreen.screenWidth / 2, y + 1, 17, Painter.defaultColor);
        
        y += fontHeight;
        // Success rate is 25 * count: 3 materials per attempt give 75 percent.
        Painter.drawRichText(new StringBuffer("Tỉ lệ hợp thành thành công hiện tại:  ").append(25 * count).append(" %").toString(), x, y, 20, Painter.defaultColor);
        
        y += fontHeight;
        Painter.drawRichText("Số lượng để hợp thành 1 lần:", x, y, 20, Painter.defaultColor);
        
        y += fontHeight;
        if(drawCheckbox(guideTarget == 1, x, y, w)) {
            guideTarget = 1;
        }
        
        // Rounds possible is the integer quotient of the item's count (value) over materials per attempt;
        // for example value 10 with 4 per attempt gives 2 rounds.
        int maxRounds = Math.min(GameScreen.selectedItem.value / count, Byte.MAX_VALUE);
        // Attempts wrap between 1 and maxRounds, and are 0 when no round can be made.
        if(guideIndex <= 0) {
            guideIndex = (byte) maxRounds;
        } else if(guideIndex > maxRounds) {
            guideIndex = 1;
        }
        if(maxRounds == 0) {
            guideIndex = 0;
        }
        isTouchedOption(x + 25, y + 1, w - 50, guideTarget == 1);
        Painter.drawRichText(new StringBuffer().append(guideIndex).append("/").append(maxRounds).toString(), GameScreen.screenWidth / 2, y + 1, 17, Painter.defaultColor);
        
        y += fontHeight;

        drawMenuButton("Hợp thành", 60, y, 262144);
        drawMenuButton("Quay lại", GameScreen.screenWidth - 60, y, 524288);
    }

    /**
     * Draws lines in a tiled frame near (x, y), centred on x and kept 10 pixels inside both screen
     * edges. In the lower half it goes above the point when it fits, otherwise 42 pixels below.
     * For x 230 and width 80 the left edge 190 puts the right edge at 270, so it moves to 240 - 80
     * - 10 = 150.
     */
    public static void showPopup(String[] lines, int x, int y) {
        if(lines == null) {
            return;
        }

        int w = TextUtil.measureWidth(lines[0]) + 10;
        for(int i = 0; i < lines.length; i++) {
            if(w < TextUtil.measureWidth(lines[i]) + 10) {
                w = TextUtil.measureWidth(lines[i]) + 10;
            }
        }

        int h = lines.length * GameScreen.lineHeight + 6;
        int x2 = x - w / 2;
        if(x2 + w > GameScreen.screenWidth - 10) {
            x2 = GameScreen.screenWidth - w - 10;
        } else if(x2 < 10) {
            x2 = 10;
        }
        int y2 = y;
        // show above the point in the lower half of the screen, else below it
        if(y2 > GameScreen.screenHeight / 2 && h < GameScreen.screenHeight / 2) {
            y2 -= h + 5;
        } else {
            y2 += 42;
        }

        drawTiledFrame(x2 - 6, y2 - 6, w + 12, h + 12);
        for(int i = 0; i < lines.length; i++) {
            Painter.drawText(lines[i], x2 + 5, y2 + 2 + i * GameScreen.lineHeight, GameScreen.graphics.getColor());
        }
    }

    /**
     * Draws a trade with the partner found in monsterTable by tradePartnerId. The top box shows
     * the partner's items from tradeSlots 2 and 3 and money 2 and 3; the lower box the player's
     * items from slots 0 and 1 and money 0 and 1. score runs 0 to 7 over the item rows, the two
     * money fields, lock and trade.
     */
    public final void drawTradeScreen() {
        score = ResourceUtil.clampInt(score, 7);
        
        Player2 player;
        // A partner no longer in the table ends the trade with a popup.
        if((player = (Player2) GameScreen.monsterTable.get(new StringBuffer().append(game.tradePartnerId).toString())) == null) {
            game.showPopupText("Không tìm được đối tượng giao dịch.");
            game.cancelAction();
            return;
        }

        byte top = unitSize;
        byte h = fontHeight;
        showMessage("Giao dịch", false);

        drawBox(15, top - 3, GameScreen.screenWidth - 60 + 30, h << 2);
        drawLabeledButton(30, top + 5, "Đối tượng giao dịch:", player.name, false);

        // tradeLock holds two digits: tens for the partner's lock and units for the player's, so
        // 10 means only the partner has locked.
        Image imgPlayerState = getSmallImage(game.tradeLock / 10 == 1 ? 38 : 37);
        ImageUtil.drawImage(GameScreen.graphics, imgPlayerState, GameScreen.screenWidth - 30, top + itemHeight / 2, 24);
        
        int y = top + h;
        for(int i = 0; i < 2; i++) {
            Item item = Item.getFromArray(game.tradeSlots, i + 2);
            if(drawItemSlot(item, "Chưa thêm",
                    30, y, Painter.defaultColor, score == i, "NUM", null)) {
                score = i;
            }
            if(score == i) {
                GameScreen.selectedItem = item;
            }
            y += h;
        }

        drawSlotIcon(25, y, 0, game.tradeMoney[2], false);

        drawSlotIcon(GameScreen.screenWidth / 2, y, 1, game.tradeMoney[3], false);

        y += h + 10;
        drawBox(15, y - 5, GameScreen.screenWidth - 60 + 30, (h << 2) + 2);
        imgPlayerState = getSmallImage(game.tradeLock % 10 == 1 ? 38 : 37);
        ImageUtil.drawImage(GameScreen.graphics, imgPlayerState, GameScreen.screenWidth - 30, y + itemHeight / 2, 24);
        
        for(int i = 0; i < 2; i++) {
            Item item = Item.getFromArray(game.tradeSlots, i);
            if(drawItemSlot(item, "Hãy nhập vật phẩm giao dịch",
                    30, y, Painter.defaultColor, score == i + 2, "NUM", null)) {
                score = i + 2;
            }
            if(score == i + 2) {
                GameScreen.selectedItem = item;
                // The player's item rows offer one left key label when empty and another when
                // filled.
                tipCaption = item == null ? "Cất" : "Lấy";
            }
            y += h;
        }

        drawSlotIcon(25, y, 0, game.tradeMoney[0], score == 4);
        if(GameScreen.isTouchedArea(30, y, 80, 20)) {
            score = 4;
        }
        if(score == 4) {
            tipCaption = "Nhập";
        }
        
        drawSlotIcon(GameScreen.screenWidth / 2, y, 1, game.tradeMoney[1], score == 5);
        if(GameScreen.isTouchedArea(GameScreen.screenWidth / 2, y, 80, 20)) {
            score = 5;
        }
        if(score == 5) {
            tipCaption = "Nhập";
        }

        y += 20 + 2;
        if(drawButton(game.tradeLock % 10 == 1 ? "Bỏ khoá" : "Khoá", 30, y, 67, score == 6)) {
            score = 6;
            GameScreen.pendingKeyCode = 131072;
        }
        // The lock and trade rows use the confirm label.
        if(score >= 6) {
            tipCaption = "Xác nhận";
        }
        if(drawButton("Giao dịch", GameScreen.screenWidth - 30 - 72, y, 67, score == 7)) {
            score = 7;
            GameScreen.pendingKeyCode = 131072;
        }

        showTitle("Huỷ"); 
    }

    /**
     * Draws a setting row: the label at x, the value centred at three quarters of the width less
     * 20, and arrows around the right half. Returns whether the row was touched.
     */
    private boolean drawLabeledButton(String left, String right, int x, int y, boolean selected) {
        if(left != null) {
            Painter.drawColoredText(left, x, y, 20, selected ? Painter.highlightColor : Painter.defaultColor);
        }
        Painter.drawStringColored(right, GameScreen.screenWidth * 3 / 4 - 20, y, 17, selected ? Painter.highlightColor : Painter.defaultColor);

        return drawCheckbox(selected, GameScreen.screenWidth / 2 - 10, y + 3, GameScreen.screenWidth / 2 - 15);
    }

    /**
     * Draws two arrow badges at the ends of a w-wide strip and returns whether the strip, as tall
     * as the arrow image, was touched. Each badge's own touch test may also set a key code.
     */
    private boolean drawCheckbox(boolean highlighted, int x, int y, int w) {
        // the arrows bounce while highlighted
        int offset = 0;
        if(highlighted) {
            // The offset alternates 0 and 2 pixels every three frames.
            offset = (GameScreen.frameCounter / 3 % 2) << 1;
        }
        
        Image imgSelectArrow = Painter.getCachedImage(24);

        boolean touched = GameScreen.isTouchedArea(x, y, w, imgSelectArrow.getHeight());
        drawBadge(x + w + offset, y, 24, 0, imgSelectArrow, '0');
        drawBadge(x - offset, y, 20, 2, imgSelectArrow, '0');
        
        return touched;
    }

    /**
     * Draws a "current / max" indicator between two arrow badges that can step it by touch.
     */
    private void drawCountBar(int x, int y, int w, int current, int max) {
        Image imgSelectArrow = Painter.getCachedImage(24);

        drawBadge(x + w, y, 24, 0, imgSelectArrow, '0');
        drawBadge(x, y, 20, 2, imgSelectArrow, '0');
        Painter.drawStringColored(new StringBuffer().append(current).append(" / ").append(max).toString(), x + w / 2, y, 17, Painter.defaultColor);
    }

    /**
     * Draws a 75-pixel button centred on x. A touch sets pendingKeyCode to flags when flags is
     * non-zero. Always returns false, so callers act only through the key code.
     */
    public final boolean drawMenuButton(String label, int x, int y, int flags) {
        Painter.drawFramedImage(x - 37, y, 75, getCachedImage(25), getCachedImage(26));

        boolean touched = GameScreen.isTouchedArea(x - 37, y, 75, 22, false);
        
        if(touched && flags != 0) {
            GameScreen.pendingKeyCode = flags;
        }

        textMode = 0;
        Painter.drawRichText(label, x, y + 2, 17, 0xffffff);
        textMode = 1;

        return false;
    }

    /**
     * Draws a double underline 20 pixels below y with an arrow that slides up to 7 pixels.
     * Touching the 22-pixel band above it sends the key code.
     */
    private static void drawFooter(int y) {
        y += 20;
        int x = GameScreen.screenWidth - 25;
        Painter.drawLine(25, y, x, y, 8784128);
        Painter.drawLine(25, y + 1, x, y + 1, 0);
        Image imgArrowBrown = Painter.getSmallImage(58);
        ImageUtil.drawImage(GameScreen.graphics, imgArrowBrown, x + GameScreen.frameCounter / 2 % 8, y + GameScreen.frameCounter % 2, 33);
        if(GameScreen.isTouchedArea(25, y - 20, x - 25, 22, false)) {
            GameScreen.pendingKeyCode = 131072;
        }
    }

    /**
     * Draws a row highlight 5 pixels wider on each side, and sends the key code when
     * drawFramedImage returns true.
     */
    private void drawCloseButton(int x, int y, int w) {
        x -= 5;
        w += 10;
        if(Painter.drawFramedImage(x, y, w,
                getCachedImage(15),
                getCachedImage(16))) {
            GameScreen.pendingKeyCode = 131072;
        }
    }

    /**
     * Draws corner marks that grow by one pixel on alternating three-frame steps. Touching the
     * area sends the key code.
     */
    private static void drawHighlight(int x, int y, int w, int h) {
        int offset = GameScreen.frameCounter / 3 % 2;
        Painter.drawImageCorners(getSmallImage(59),
                x - offset, y - offset, w + 2 * offset, h + 2 * offset);
        if(GameScreen.isTouchedArea(x, y, w, h)) {
            GameScreen.pendingKeyCode = 131072;
        }
    }

    /**
     * Frames an item cell with a 4-pixel margin on each side.
     */
    private void drawHighlightAt(int x, int y) {
        drawHighlight(x - 4, y - 4, Painter.smallIconSize + 11, Painter.smallIconSize + 11);
    }
    
    /**
     * Draws a horizontal bar filled in proportion to current over max. max is raised to at least 1
     * and current is clamped into 0..max first.
     */
    public final void drawProgressBar(int x, int y, int w, int current, int max, byte style, boolean showNumbers) {
        if(max <= 0) {
            max = 1;
        }
        if(current < 0) {
            current = 0;
        }
        if(current > max) {
            current = max;
        }
        Painter.drawFramedImage(x, y, w, getSmallImage(21),
                getSmallImage(22));
        
        int fillImgId = 23;
        switch (style) {
            case 1:
                fillImgId = 24;
                break;
            case 3:
                fillImgId = 55;
                break;
            default:
                break;
        }

        // Fill width is (w - 6) * current / max: a 100-wide bar at 30 of 60 fills 47 pixels.
        Painter.tileHorizontal(getSmallImage(fillImgId), 0, x + 3, y + 3, ((w - 6) * current) / max, true);
        
        if(showNumbers) {
            int img36s = x + w / 2;
            y -= 2;
            // Style 2 prints a percentage with two decimals from current * 10000 / max, computed
            // in long so large values cannot overflow int. 1234 of 10000 gives 1234, printed as
            // 12, a comma, then 34.
            if(style == 2) {
                // percentage with two decimals
                y -= 6;
                int per = (int) (current * 10000L / max);

                Image normalNumDark = getCachedImage(36);
                int dx1 = img36s;
                ImageUtil.drawNumber(GameScreen.graphics, normalNumDark, per / 100, dx1, y, normalNumDark.getWidth() / 10, 0x18);
                drawDigit(',', dx1, y, 0x14);
                dx1 += 8;
                // Fractions below 10 get a leading 0, so 5 prints as 05.
                if(per % 100 < 10) {
                    dx1 += ImageUtil.drawNumber(GameScreen.graphics, normalNumDark, 0, dx1, y, normalNumDark.getWidth() / 10, 0x14);
                }
                int dx = dx1 + ImageUtil.drawNumber(GameScreen.graphics, normalNumDark, per % 100, dx1, y, normalNumDark.getWidth() / 10, 0x14);
                drawDigit('%', dx, y - 1, 0x14);
                return;
            }
            
            Image numAni = getCachedImage(36);
            // Other styles print current right-aligned before a slash and max after it.
            drawDigit('/', img36s, y, 0x21);
            img36s = img36s - 3;
            int cw = numAni.getWidth() / 10;
            ImageUtil.drawNumber(GameScreen.graphics, numAni, current, img36s, y, cw, 0x28);
            ImageUtil.drawNumber(GameScreen.graphics, numAni, max, img36s + 6, y, cw, 0x24);
        }
    }

    /**
     * Shows the first splash on white. Loading starts after 3 frames, and state 1 follows after 30
     * frames, or after 10 once the screen is touched.
     */
    public final void drawIntro() {
        Painter.fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0xffffff);
        ImageUtil.drawImage(GameScreen.graphics, Painter.getSmallImage(0), GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
        
        if(GameScreen.frameCounter > 3) {
            GameScreen.instance.loading = true;
        }

        if(GameScreen.frameCounter > 30 || (GameScreen.frameCounter > 10 && (GameScreen.touchX != 0 || GameScreen.touchY != 0))) {
            game.enterState(1);
        }
    }

    /**
     * Shows the closing image on black and enters state 0 after 30 frames, or after 10 once
     * touched.
     */
    public final void drawOutro() {
        Painter.fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        ImageUtil.drawImage(GameScreen.graphics, Painter.getSmallImage(200), GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
        if(GameScreen.frameCounter > 30 || (GameScreen.frameCounter > 10 && (GameScreen.touchX != 0 || GameScreen.touchY != 0))) {
            game.enterState(0);
        }
    }



    /**
     * While loading, shows progress as loadStep out of 10. Before that, shows the banner with both
     * margins filled and three parts animating in and settling.
     */
    public final void drawIntro2() {
        int centerX = GameScreen.screenWidth / 2;
        Painter.fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        if (GameScreen.instance.loading) {
            drawProgressBar(GameScreen.screenWidth / 4, GameScreen.screenHeight * 3 / 4, GameScreen.screenWidth / 2, GameScreen.instance.loadStep, 10, (byte)3, false);
        } else {
            Image banner = getSmallImage(201);
            int centerY = GameScreen.screenHeight / 2;
            int sideWidth = (GameScreen.screenWidth - banner.getWidth()) / 2;
            int bannerHeight = banner.getHeight();

            // fill both margins beside the banner with its leftmost 20px strip
            for(int x = 0; x < sideWidth; x += 20) {
                ImageUtil.drawImageRegion(GameScreen.graphics, banner, 0, 0, 20, bannerHeight, 0, x, GameScreen.screenHeight / 2 - bannerHeight / 2, 20);
                ImageUtil.drawImageRegion(GameScreen.graphics, banner, 0, 0, 20, bannerHeight, 0, x + GameScreen.screenWidth - sideWidth, GameScreen.screenHeight / 2 - bannerHeight / 2, 20);
            }

            ImageUtil.drawImage(GameScreen.graphics, banner, centerX, centerY, 3);
            if (GameScreen.frameCounter < 10) {
                Image left = getSmallImage(202);
                ImageUtil.drawImage(GameScreen.graphics, left, centerX - 53, centerY, 3);
                Image middle = getSmallImage(203);
                ImageUtil.drawImage(GameScreen.graphics, middle, centerX - 1, centerY, 3);
                Image right = getSmallImage(204);
                ImageUtil.drawImage(GameScreen.graphics, right, centerX + 52, centerY, 3);
            } else {
                // Each part cycles images 205 to 207 with its own phase and stops on its final
                // image after 28, 20 and 36 frames.
                int frame = GameScreen.frameCounter % 3;
                Image left = GameScreen.frameCounter > 28 ? getSmallImage(208) : getSmallImage(frame + 205);
                ImageUtil.drawImage(GameScreen.graphics, left, centerX - 53, centerY, 3);
                frame = (GameScreen.frameCounter + 1) % 3;
                Image middle = GameScreen.frameCounter > 20 ? getSmallImage(202) : getSmallImage(frame + 205);
                ImageUtil.drawImage(GameScreen.graphics, middle, centerX - 1, centerY, 3);
                frame = (GameScreen.frameCounter + 2) % 3;
                Image right = GameScreen.frameCounter > 36 ? getSmallImage(209) : getSmallImage(frame + 205);
                ImageUtil.drawImage(GameScreen.graphics, right, centerX + 51, centerY, 3);
            }

            // Loading starts when the animation reaches frame 40.
            if (GameScreen.frameCounter == 40) {
                GameScreen.instance.loading = true;
            }

        }
    }

    /**
     * After 10 frames, touching the lower-left or lower-right third of the screen sends one of the
     * two soft-key codes.
     */
    public static void drawChoicePrompt() {
        int centerX = GameScreen.screenWidth / 2;
        int baseY = GameScreen.screenHeight * 3 / 5;
        Painter.fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        Image image = getSmallImage(30);
        ImageUtil.drawImage(GameScreen.graphics, image, centerX, baseY, 33);
        image = getSmallImage(202);
        ImageUtil.drawImage(GameScreen.graphics, image, centerX, baseY, 17);
        if (GameScreen.frameCounter > 10) {
            image = getSmallImage(210);
            ImageUtil.drawImage(GameScreen.graphics, image, centerX, GameScreen.screenHeight, 33);
            if (GameScreen.isTouchedArea(0, (GameScreen.screenHeight << 1) / 3, GameScreen.screenWidth / 2 - 20, GameScreen.screenHeight / 3)) {
                GameScreen.pendingKeyCode = 262144;
            } else if (GameScreen.isTouchedArea(GameScreen.screenWidth / 2 + 20, (GameScreen.screenHeight << 1) / 3, GameScreen.screenWidth / 2 - 20, GameScreen.screenHeight / 3)) {
                GameScreen.pendingKeyCode = 524288;
            }

        }
    }

    /**
     * When aboutShown is set, asks for exit confirmation. Otherwise shows an image and the link
     * lines spaced one line apart around the centre.
     */
    public final void drawExitConfirm() {
        Painter.fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        if (GameScreen.instance.aboutShown) {
            drawRichText("X\u00e1c nh\u1eadn tho\u00e1t?", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 33, 16777215);
            this.showSoftKeys("Sai", "\u0110\u00fang");
        } else {
            Image background = getSmallImage(211);
            ImageUtil.drawImage(GameScreen.graphics, background, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);

            for(int line = 0; line < GameText.websiteLinks.length; ++line) {
                drawRichText(GameText.websiteLinks[line], GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 + (line - 1) * GameScreen.lineHeight, 33, 16777215);
            }

            this.showSoftKeys("X\u00e1c nh\u1eadn", "Tho\u00e1t");
        }

    }

    /**
     * Draws the target's name and level badge by Hero.targetType: 1 a player, 2 a monster, 4 a
     * tile's NPC, 5 a usable slot. Type 3 and unknown types draw nothing, missing targets return
     * early, and a missing player also clears the target.
     */
    public final void drawItemInfo() {
        byte health = 100;
        short status = 1;
        int iconId = 0;
        String label = null;
        int labelColor = 16776960;
        switch(Hero.targetType) {
            case 1:
                Player2 player;
                if ((player = (Player2)GameScreen.monsterTable.get(Hero.targetId + "")) == null) {
                    Hero.clearTarget();
                    return;
                }

                label = player.name;
                health = player.health;
                status = player.status;
                iconId = Unit.getTier(player.props[0]);
                player.drawStatusIcons(10, 38);
                break;
            case 2:
                if (Monster.monsters == null || Hero.targetId >= Monster.monsters.length || Monster.monsters[Hero.targetId] == null) {
                    return;
                }

                Monster monster;
                (monster = Monster.monsters[Hero.targetId]).drawHpBar(38, 17, 33);
                label = monster.name;
                health = monster.health;
                iconId = 14;
                status = monster.status;
                labelColor = 16711680;
                monster.drawStatusIcons(10, 38);
                break;
            case 3:
            default:
                return;
            case 4:
                if (GameScreen.tiles == null || Hero.targetId >= GameScreen.tiles.length || GameScreen.tiles[Hero.targetId] == null) {
                    return;
                }

                Npc tile = GameScreen.tiles[Hero.targetId];
                tile.drawNameLabel(38, 17, 33, true);
                label = tile.name;
                iconId = 13;
                break;
            case 5:
                ItemSlot slot;
                if ((slot = GameScreen.getNpc(Hero.targetId, false)) != null && slot.canUse()) {
                    label = slot.label;
                }
        }

        if (label != null) {
            // Monsters and NPCs draw their own labels, so only the other types draw the name here.
            if (Hero.targetType != 4 && Hero.targetType != 2) {
                drawRichText(label, 10, 20, 36, labelColor);
            }

            drawLevelBadge(0, 20, status, iconId, health);
        }
    }

    /**
     * Draws a badge frame with the level number, an icon, and a health bar of up to 28 pixels
     * built from 25-percent layers. Negative percents count as 0.
     */
    private void drawLevelBadge(int x, int y, int level, int iconId, int percent) {
        if (percent < 0) {
            percent = 0;
        }

        Image frame = getCachedImage(37);
        ImageUtil.drawImage(GameScreen.graphics, frame, x, y, 20);
        int digitsY = y + 1;
        int digitsX = x + 38;
        Image digits = getCachedImage(36);
        // Single-digit levels shift 2 pixels right.
        if (level < 10) {
            ImageUtil.drawNumber(GameScreen.graphics, digits, level, digitsX + 2, digitsY, digits.getWidth() / 10, 20);
        } else {
            ImageUtil.drawNumber(GameScreen.graphics, digits, level, digitsX, digitsY, digits.getWidth() / 10, 20);
        }

        Image icon = GameScreen.getImage(0, iconId);
        ImageUtil.drawImage(GameScreen.graphics, icon, x + 13, y + 10, 3);

        // the bar is drawn in layers of 25 percent, each layer in its own color
        if (percent > 0 && percent <= 100) {
            x += 30;
            y += 10;
            // percent 60 gives layer 59 / 25 = 2 and rest 10: a full bar in barColors[1] under 10
            // * 28 / 25 = 11 pixels in barColors[2]. percent 25 gives layer 0 and a full 28-pixel
            // bar.
            int layer = (percent - 1) / 25;
            int rest = percent - layer * 25;
            if (layer > 0) {
                Painter.fillRectColor(x, y, 28, 3, barColors[layer - 1]);
            }

            Painter.fillRectColor(x, y, rest * 28 / 25, 3, barColors[layer]);
        }
    }

    /**
     * Draws the exchange screen. pointDeltas[0] picks the currency, [1] a multiplier step bounded
     * by attributes[3], and [2] the amount bounded by attributes[0]. score picks one of these
     * three rows.
     */
    public final void drawStats() {
        Painter.score = ResourceUtil.clampInt(Painter.score, 2);
        game.pointDeltas[0] = ResourceUtil.clampShort(game.pointDeltas[0], GameText.goldCurrencyNames.length - 1);
        game.pointDeltas[1] = ResourceUtil.clampShort(game.pointDeltas[1], ResourceUtil.safeGetInt(game.attributes, 3));
        game.pointDeltas[2] = ResourceUtil.clampShort(game.pointDeltas[2], ResourceUtil.safeGetInt(game.attributes, 0));
        this.showMessage(GameText.expLabels[0], false);
        int y = Painter.unitSize;
        int rowHeight = GameScreen.screenHeight / 10;
        Painter.textMode = 0;
        drawText(GameText.expLabels[1] + ResourceUtil.safeGetInt(game.attributes, 0) + "/" + ResourceUtil.safeGetInt(game.attributes, 1), 25, y, Painter.defaultColor);
        y += rowHeight;
        drawText(GameText.expLabels[2] + ResourceUtil.safeGetInt(game.attributes, 2) + GameText.expLabels[3], 25, y, Painter.defaultColor);
        y += rowHeight;
        // Gain is attributes[2] * amount * (10 + step) / 10, for example 100 * 3 * 15 / 10 = 450.
        int value = ResourceUtil.safeGetInt(game.attributes, 2) * game.pointDeltas[2] * (10 + game.pointDeltas[1]) / 10;
        drawLabeledButton(25, y, GameText.expLabels[4], value + " \u03ba041", false);
        value = ResourceUtil.safeGetInt(game.attributes, 4 + ResourceUtil.safeGetShort(game.pointDeltas, 0)) * game.pointDeltas[2] * (10 + game.pointDeltas[1]) / 10;
        if (GameScreen.screenHeight < 300) {
            drawLabeledButton(GameScreen.screenWidth / 2, y, GameText.expLabels[5], value + " " + GameText.codeNames[ResourceUtil.safeGetShort(game.pointDeltas, 0)], false);
        } else {
            y += rowHeight;
            drawLabeledButton(25, y, GameText.expLabels[5], value + " " + GameText.codeNames[ResourceUtil.safeGetShort(game.pointDeltas, 0)], false);
        }

        y += rowHeight;
        int boxHeight = GameScreen.screenHeight - y - Painter.fontSize;
        drawBox(15, y, GameScreen.screenWidth - 50 + 20, boxHeight);
        y += 10;
        if (drawLabeledButton(GameText.expLabels[6], GameText.goldCurrencyNames[game.pointDeltas[0]], 25, y + 5, Painter.score == 0)) {
            Painter.score = 0;
        }

        y += rowHeight + 1;
        // The multiplier is shown as (10 + step) / 10 with one decimal, so step 5 shows 1.5.
        if (drawLabeledButton(GameText.expLabels[7], (10 + game.pointDeltas[1]) / 10 + "." + (10 + game.pointDeltas[1]) % 10, 25, y + 5, Painter.score == 1)) {
            Painter.score = 1;
        }

        y += rowHeight + 1;
        if (drawLabeledButton(GameText.expLabels[8], game.pointDeltas[2] + "", 25, y + 5, Painter.score == 2)) {
            Painter.score = 2;
        }

        this.showSoftKeys("Nh\u1eadn", "Quay l\u1ea1i");
    }

    /**
     * Draws a framed page with one wrapped paragraph, as many lines as fit, and a back key.
     */
    public final void drawHelp() {
        int lines = (GameScreen.screenHeight - Painter.unitSize - 30) / GameScreen.lineHeight;
        showMessage("Gi\u00fap \u0111\u1ee1", true);
        Painter.drawTextWrapped("C\u1ed9ng ho\u00e0 x\u00e3 h\u1ed9i ch\u1ee7 ngh\u0129a Vi\u1ec7t Nam", 20, Painter.unitSize, lines, Painter.getPaletteColor(11));
        this.showTitle("Quay l\u1ea1i");
    }

    /**
     * Same page layout as drawHelp under a different title.
     */
    public final void drawAbout() {
        int lines = (GameScreen.screenHeight - Painter.unitSize - 30) / GameScreen.lineHeight;
        showMessage("Ch\u00fang t\u00f4i", true);
        Painter.drawTextWrapped("C\u1ed9ng ho\u00e0 x\u00e3 h\u1ed9i ch\u1ee7 ngh\u0129a Vi\u1ec7t Nam", 20, Painter.unitSize, lines, Painter.getPaletteColor(11));
        this.showTitle("Quay l\u1ea1i");
    }

    /**
     * Lists party members with level badges 40 pixels apart when player flag 1 is set. The first
     * row gets a marker image unless flag 2 is set.
     */
    public final void drawRoster(int x, int y) {
        if (GameScreen.player.hasFlag(1) && game.teamSize > 0) {
            y += 12;

            for(int slot = 0; slot < game.teamSize; ++slot) {
                int textX = 4;
                if (slot == 0 && !GameScreen.player.hasFlag(2)) {
                    Image marker = GameScreen.getImage(0, 11);
                    ImageUtil.drawImage(GameScreen.graphics, marker, 4, y - GameConstants.smallFont.getHeight(), 20);
                    textX += 12;
                }

                // The font is switched for the name and then switched back.
                GameScreen.toggleFont();
                drawOutlinedText(game.teamNames[slot], textX, y, 16777215, 0, 36, true);
                GameScreen.toggleFont();
                drawLevelBadge(0, y, game.offsets[slot], game.teamFlags[slot], game.teamLevels[slot]);
                y += 40;
            }

        }
    }

    /**
     * Draws a cooldown sector clipped to an 18-pixel square at (x, y), sweeping value * 360 / max
     * degrees from 90. With cellSize 16 the size is 18, so the circle centre lands at (x + 9, y +
     * 9) with radius 18, covering the whole clip.
     */
    private static void drawPie(Graphics graphics, int x, int y, int value, int max) {
        byte size = GameScreen.cellSize == 16 ? (byte)18 : GameScreen.cellSize;
        int diameter = size << 1;
        int left = x - size / 2;
        int top = y - size / 2;
        graphics.setClip(x, y, 18, 18);
        graphics.setColor(3355443);
        graphics.fillArc(left, top, diameter, diameter, 90, value * 360 / max);
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Draws a floating number above (x, y), raised by level * 10 - level * level / 3 + 10; level 3
     * gives 37. style picks the prefix images and digit strip: styles 1 and 3 show the value as
     * negative, 4 and 5 as positive. A zero value uses style 2, which draws image 50 alone.
     */
    public static void drawIndicator(int x, int y, int value, byte level, byte style, boolean friendly) {
        if (value == 0) {
            style = 2;
        }

        int top = y - (level * 10 - level * level / 3 + 10);
        int digitsId = 42;
        Image image;
        switch(style) {
            case 1:
                image = getCachedImage(friendly ? 47 : 48);
                ImageUtil.drawImage(GameScreen.graphics, image, x - 10, top + 5, 24);
                digitsId = friendly ? 42 : 43;
                value = -Math.abs(value);
                break;
            case 2:
                image = getCachedImage(50);
                ImageUtil.drawImageRegion(GameScreen.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x, top, 17);
                return;
            case 3:
                digitsId = friendly ? 42 : 44;
                value = -Math.abs(value);
                image = getCachedImage(friendly ? 47 : 48);
                ImageUtil.drawImage(GameScreen.graphics, image, x - 10, top + 5, 24);
                image = getCachedImage(51);
                ImageUtil.drawImage(GameScreen.graphics, image, x - 30, top - 3, 24);
                break;
            case 4:
            case 5:
                digitsId = 45;
                value = Math.abs(value);
                image = getCachedImage(49);
                ImageUtil.drawImage(GameScreen.graphics, image, x - 10, top, 24);
                break;
            default:
                break;
        }

        image = getCachedImage(digitsId);
        int digitWidth = image.getWidth() / 10;
        ImageUtil.drawNumber(GameScreen.graphics, image, value, x - 10, top, digitWidth, 20);
    }


    /**
     * Draws the top-right HUD: a minimap at 3 pixels per tile when setting 2 is 0, then the clock,
     * the map image and the player's tile coordinates. During gameState 4 it adds chat, mail, evil
     * points and countdown rows; nextY tracks the next free row.
     */
    public final void paintRadar() {
        if (GameScreen.map.mapWidth <= 0) {
            return;
        }
        if (GameScreen.player == null) {
            return;
        }
        int mapImageHeight = GameScreen.background != null ? GameScreen.background.getHeight() : 40;
        int panelX = GameScreen.screenWidth - 43 - 3;
        int nextY = 8;
        int viewHeight = Math.min(40, mapImageHeight);
        if (SaveSettings.getPermission(2) == 0) {
            int cellX = GameScreen.player.posX / GameMIDlet.tileSize;
            int cellY = GameScreen.player.posY / GameMIDlet.tileSize;
            int mapPixelWidth = GameScreen.map.mapWidth * 3;
            int mapPixelHeight = GameScreen.map.mapHeight * 3;
            // keep the player centred while clamping the map to the panel
            int originX = panelX + 30 - cellX * 3;
            int originY = 38 - cellY * 3;
            // Clamps keep the map inside the 43-pixel panel: it may not end before the panel's
            // right and bottom edges or start right of or below its top-left corner.
            if (originX < panelX + 43 - mapPixelWidth) {
                originX = panelX + 43 - mapPixelWidth;
            }
            if (originY < viewHeight + 8 - mapPixelHeight) {
                originY = viewHeight + 8 - mapPixelHeight;
            }
            if (originY > 8) {
                originY = 8;
            }
            if (originX > panelX) {
                originX = panelX;
            }
            ImageUtil.drawImageRegion(GameScreen.graphics, GameScreen.background, panelX + 1 - originX, 9 - originY, 41,
                    viewHeight - 1, 0, panelX + 1, 9, 20);
            // Touching the minimap clears the touch and sends a request through the client.
            if (GameScreen.isTouchedArea(panelX + 1, 9, 41, viewHeight - 1)) {
                GameScreen.clearTouch();
                GameScreen.client.send(GameScreen.client, "S:13015&0&1");
            }
            for (int i = 0; i < GameScreen.map.objectCount; i++) {
                int x = originX + GameScreen.map.objectCells[i] % GameScreen.map.mapWidth * 3;
                // Object cells are row-major: cell % mapWidth is the column and cell / mapWidth
                // the row, drawn one row lower.
                int y = originY + (GameScreen.map.objectCells[i] / GameScreen.map.mapWidth + 1) * 3;
                if (x >= panelX && y >= 8 && x <= panelX + 43 && y <= viewHeight + 8) {
                    GameScreen.graphics.setColor(GameScreen.frameCounter / 3 % 2 == 0 ? 255 : 16777215);
                    GameScreen.graphics.fillRect(x, y, 3, 3);
                }
            }
            if (GameScreen.tiles != null) {
                for (int i = 0; i < GameScreen.tiles.length; i++) {
                    // Tiles with visibility 1 are skipped. Index 2 is drawn magenta and others
                    // yellow, and indexes 0 to 3 also draw an icon from group 0.
                    if (GameScreen.tiles[i] != null && GameScreen.tiles[i].visibility != 1) {
                        int x = originX + GameScreen.tiles[i].column % GameScreen.map.mapWidth * 3;
                        int y = originY + GameScreen.tiles[i].column / GameScreen.map.mapWidth * 3;
                        if (x >= panelX && y >= 8 && x <= panelX + 43 && y <= viewHeight + 8) {
                            int color = 16776960;
                            switch (GameScreen.tiles[i].index) {
                                case 0:
                                    color = 16776960;
                                    break;
                                case 2:
                                    color = 16711935;
                                    break;
                                default:
                                    break;
                            }
                            Painter.fillRectColor(x, y, 3, 3, color);
                            if (GameScreen.tiles[i].index >= 0 && GameScreen.tiles[i].index <= 3) {
                                Image icon = GameScreen.getImage(0, 3 + GameScreen.tiles[i].index);
                                ImageUtil.drawImage(GameScreen.graphics, icon, x, y, 3);
                            }
                        }
                    }
                }
            }
            if (Monster.monsters != null) {
                for (int i = 0; i < Monster.monsters.length; i++) {
                    if (Monster.monsters[i] != null && Monster.monsters[i].isInRange(false)) {
                        int x = originX + Monster.monsters[i].posX * 3 / GameMIDlet.tileSize;
                        int y = originY + Monster.monsters[i].posY * 3 / GameMIDlet.tileSize;
                        if (x >= panelX && y >= 8 && x <= panelX + 43 && y <= viewHeight + 8) {
                            Painter.fillRectColor(x, y, 3, 3, 16711680);
                        }
                    }
                }
            }
            Enumeration enumeration = GameScreen.monsterTable.elements();
            while (enumeration.hasMoreElements()) {
                Player2 other = (Player2) enumeration.nextElement();
                // Other players with positive ids use their name color.
                if (other.playerId > 0) {
                    int x = originX + other.posX * 3 / GameMIDlet.tileSize;
                    int y = originY + other.posY * 3 / GameMIDlet.tileSize;
                    if (x >= panelX && y >= 8 && x <= panelX + 43 && y <= viewHeight + 8) {
                        int color = Hero.nameColor(other);
                        GameScreen.graphics.setColor(color);
                        GameScreen.graphics.fillRect(x, y, 3, 3);
                    }
                }
            }
            GameScreen.graphics.setColor(GameScreen.frameCounter / 3 % 2 == 0 ? 0 : 16777215);
            // The player's marker alternates between black and white every three frames.
            GameScreen.graphics.fillRect(originX + cellX * 3, originY + cellY * 3, 4, 4);
            nextY = viewHeight + 8;
            GameScreen.alwaysTrue();
            Painter.drawOutline(panelX, 6, 43, 43, 16777215);
        }
        // The clock sits left of the minimap, or at the right edge when the minimap is hidden.
        int currencyX = SaveSettings.getPermission(2) == 0 ? panelX - 23 : GameScreen.screenWidth - 20;
        Image digits = Painter.getCachedImage(36);
        if (digits != null) {
            int digitWidth = digits.getWidth() / 10;
            // clockTime prints as clockTime / 100, the glyph at index 7 of the symbol strip, then
            // clockTime % 100 padded to two digits; 1205 prints 12:05.
            ImageUtil.drawNumber(GameScreen.graphics, digits, GameScreen.clockTime / 100, currencyX - digitWidth / 2, 4, digitWidth, 24);
            Image symbols = Painter.getCachedImage(21);
            int symbolWidth = symbols.getWidth() / digitChars.length;
            ImageUtil.drawImageRegion(GameScreen.graphics, symbols, symbolWidth * 7, 0, symbolWidth, symbols.getHeight(), 0,
                    currencyX - digitWidth / 2, 4, 20);
            int x = currencyX + (symbolWidth - 2);
            // pad the fractional part to two digits
            if (GameScreen.clockTime % 100 < 10) {
                ImageUtil.drawNumber(GameScreen.graphics, digits, 0, x, 4, digitWidth, 20);
                x += digitWidth;
            }
            ImageUtil.drawNumber(GameScreen.graphics, digits, GameScreen.clockTime % 100, x, 4, digitWidth, 20);
        }
        if (GameScreen.map.backImage != null) {
            if (GameScreen.map.backImage.getWidth() < 43) {
                ImageUtil.drawImage(GameScreen.graphics, GameScreen.map.backImage, GameScreen.screenWidth - 21 - 3, nextY + 3, 17);
            } else {
                ImageUtil.drawImage(GameScreen.graphics, GameScreen.map.backImage, GameScreen.screenWidth, nextY + 3, 24);
            }
            nextY += GameScreen.lineHeight;
        }
        int coordX = GameScreen.screenWidth - 20;
        nextY += 4;
        Image coordDigits = Painter.getCachedImage(36);
        int coordDigitWidth = coordDigits.getWidth() / 10;
        // Coordinates are the tile column plus 1, a comma, then the tile row.
        ImageUtil.drawNumber(GameScreen.graphics, coordDigits, GameScreen.player.posX / GameMIDlet.tileSize + 1,
                coordX - (coordDigitWidth << 1), nextY, coordDigitWidth, 20);
        drawDigit(',', coordX + 3, nextY, 17);
        ImageUtil.drawNumber(GameScreen.graphics, coordDigits, GameScreen.player.posY / GameMIDlet.tileSize,
                coordX + coordDigitWidth, nextY, coordDigitWidth, 20);
        nextY += 10;
        if (GameScreen.gameState == 4) {
            int rowY = nextY;
            int mailX = 10;
            if (GameScreen.instance.chatManager != null) {
                int lineY = rowY - 5;
                int textX;
                // With a message count and sender, the count modulo 10000 is drawn right-aligned
                // and the sender's name to its left. Counts of 10000 or more show a single
                // different icon instead of two.
                if (this.game.chatManager.histA > 0 && this.game.chatManager.lastSender != null) {
                    Image numberImage = Painter.getCachedImage(36);
                    int digitWidth = numberImage.getWidth() / 10;
                    int y = lineY + (GameScreen.lineHeight - 10) / 2;
                    int right = GameScreen.screenWidth - 22;
                    int x = right - (ImageUtil.drawNumber(GameScreen.graphics, numberImage, this.game.chatManager.histA % 10000,
                            right, y + 2, digitWidth, 24) + 13);
                    Painter.drawText(this.game.chatManager.lastSender, x, y + 1 - (GameScreen.lineHeight - 10) / 2, Painter.defaultColor);
                    if (GameScreen.isTouchActive() && this.game.chatManager.lastSender.endsWith(Painter.formatTag(0, 21))) {
                        Image icon = GameScreen.getImage(0, 21);
                        if (GameScreen.isTouchedArea(x, y + 1, icon.getWidth(), icon.getHeight())) {
                            GameScreen.touchX = 0;
                            GameScreen.touchY = 0;
                            GameScreen.client.send(GameScreen.client, "S:15917&1");
                        }
                    }
                    if (this.game.chatManager.histA / 10000 > 0) {
                        Painter.drawIconText(GameScreen.screenWidth - 10, y, 0, 51, 24);
                    } else {
                        for (int i = 0; i < 2; i++) {
                            Painter.drawIconText(GameScreen.screenWidth - 2 - i * 10, y, 0, 23 - i, 24);
                        }
                    }
                    textX = x;
                } else {
                    textX = GameScreen.screenWidth - 10;
                }
                mailX = textX;
            }
            if (this.game.mailSent) {
                Image mailIcon = GameScreen.getImage(0, 7);
                if (GameScreen.frameCounter / 5 % 2 == 0) {
                    ImageUtil.drawImage(GameScreen.graphics, mailIcon, mailX - 10, rowY, 24);
                }
                if (GameScreen.isTouchedArea(mailX - 10 - mailIcon.getWidth(), rowY, mailIcon.getWidth(), mailIcon.getHeight())) {
                    // The mail check is sent only above VIP level 1; otherwise a notice is shown.
                    if (this.game.vipLevel > 1) {
                        GameScreen.clearTouch();
                        GameScreen.client.send(GameScreen.client, "S:13211");
                    } else {
                        this.game.showNotice("Ki\u1ec3m tra th\u01b0 t\u1eeb xa ch\u1ec9 m\u1edf t\u1eeb VIP2", false);
                    }
                }
                rowY += 12;
            } else if (mailX > 10) {
                rowY += 12;
            }
            if (GameScreen.instance.chatManager != null) {
                if (GameScreen.instance.chatManager.drawWarning(rowY + 2)) {
                    rowY += 14;
                }
                int lineY = rowY - 2;
                boolean drawn;
                if (this.game.chatManager.histB > 0 && this.game.chatManager.lastReceiver != null) {
                    Image numberImage = Painter.getCachedImage(36);
                    int digitWidth = numberImage.getWidth() / 10;
                    int y = lineY + (GameScreen.lineHeight - 10) / 2;
                    int right = GameScreen.screenWidth - 22;
                    int numberWidth = ImageUtil.drawNumber(GameScreen.graphics, numberImage, this.game.chatManager.histB % 10000,
                            right, y + 2, digitWidth, 24);
                    int x;
                    if (this.game.chatManager.lastReceiver.startsWith("\u03ba")) {
                        // the name starts with an icon id: group * 100 + index
                        int iconId = Integer.parseInt(this.game.chatManager.lastReceiver.substring(1, 4));
                        x = right - (GameScreen.getImage(iconId / 100, iconId % 100).getWidth() + 2 + numberWidth);
                    } else {
                        x = right - (numberWidth + 50);
                    }
                    Painter.drawText(this.game.chatManager.lastReceiver, x, y - (GameScreen.lineHeight - 10) / 2, Painter.defaultColor);
                    if (this.game.chatManager.histB / 10000 > 0) {
                        Painter.drawIconText(GameScreen.screenWidth - 10, y, 0, 51, 24);
                    } else {
                        for (int i = 0; i < 2; i++) {
                            Painter.drawIconText(GameScreen.screenWidth - 2 - i * 10, y, 0, 23 - i, 24);
                        }
                    }
                    drawn = true;
                } else {
                    drawn = false;
                }
                if (drawn) {
                    rowY += 14;
                }
            }
            if (GameScreen.player.isEvil()) {
                Painter.drawOutlinedText("\u0110i\u1ec3m t\u1ed9i \u00e1c:" + GameScreen.player.evilPoints, GameScreen.screenWidth - 5, rowY,
                        Painter.getPaletteColor(11), Painter.getPaletteColor(8), 24, false);
                rowY += GameScreen.lineHeight;
            }
            if (GameScreen.countdownActive) {
                // Seconds left are the end time less the elapsed frames in seconds. At zero or
                // below the countdown switches off.
                int secondsLeft = this.game.countdownEnd - GameScreen.framesToSeconds(GameScreen.frameCounter);
                GameScreen.graphics.setColor(Painter.defaultColor);
                TextUtil.drawText("Gi\u1edd \u0111\u1ebfm ng\u01b0\u1ee3c" + secondsLeft + " s", GameScreen.screenWidth - 5, rowY, 24);
                if (secondsLeft <= 0) {
                    GameScreen.countdownActive = false;
                }
            }
        }
    }

    /**
     * Draws the equipment tabs. Tab 0 is drawn inline with material, target item, button, rate,
     * crystal row and optional protection row. Tabs 1 to 3 go to drawEquipPanel, drawTrainingPanel
     * and drawAppraisalPanel, and tab 4 pairs targetItem with game.gem.
     */
    public final void drawTabContent() {
        this.drawTabs(GameText.enhanceNames, false);
        int top = Painter.unitSize + 5;
        switch (Painter.pageIndex) {
            case 0: {
                int y = top;
                // Row 3, the protection row, exists only when forgeCount is positive. Without a
                // target item the cursor stays on row 0.
                Painter.score = ResourceUtil.clampInt(Painter.score, this.game.forgeCount > 0 ? 3 : 2);
                if (this.game.targetItem == null) {
                    Painter.score = 0;
                }
                Item material = Item.getFromArray(this.game.tradeSlots, 0);
                this.drawItemSlot(material, GameText.cardOptions[0], 25, y, Painter.defaultColor, false,
                        material != null ? material.value + "/1" : null, null);
                y += Painter.fontHeight;
                if (this.drawItemSlot(this.game.targetItem, "Th\u00eam trang b\u1ecb", 25, y, Painter.defaultColor, Painter.score == 0, null, null)) {
                    Painter.score = 0;
                }
                y += Painter.fontHeight + 10;
                if (this.drawButton("C\u01b0\u1eddng ho\u00e1", 25, y, 67, Painter.score == 1)) {
                    Painter.score = 1;
                    GameScreen.pendingKeyCode = 131072;
                }
                // The success rate adds 5 per crystal up to 100: 60 + 5 * 4 = 80.
                int successRate = Math.min(100, this.game.forgeRate + 5 * this.game.subChoice);
                this.drawLabeledButton(97, y, "T\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng:", successRate + " %", false);
                int gap = GameScreen.screenHeight < 300 ? -5 : 0;
                y += Painter.fontHeight + gap;
                String crystalLabel = GameText.cardOptions[1];
                Item crystal = Item.getFromArray(this.game.tradeSlots, 1);
                if (crystal != null) {
                    crystalLabel = "" + crystal.getTitle() + " " + this.game.subChoice + "/4";
                }
                if (this.drawLabelButton(crystalLabel, 25, y, 180, Painter.score == 2)) {
                    Painter.score = 2;
                    GameScreen.resetTooltip();
                }
                y += Painter.fontHeight + gap;
                if (this.game.forgeCount > 0) {
                    if (Painter.score == 3) {
                        this.drawCloseButton(20, y, GameScreen.screenWidth / 2 + 25);
                        this.game.showTooltip("Khi c\u01b0\u1eddng ho\u00e1 trang b\u1ecb c\u1ea5p 7 tr\u1edf l\u00ean, m\u1ed7i l\u1ea7n c\u01b0\u1eddng ho\u00e1 c\u00f3 th\u1ec3 th\u00eam bi\u1ec7n ph\u00e1p b\u1ea3o v\u1ec7, trong tr\u1ea1ng th\u00e1i b\u1ea3o v\u1ec7, n\u1ebfu c\u01b0\u1eddng ho\u00e1 th\u1ea5t b\u1ea1i, c\u1ea5p trang b\u1ecb s\u1ebd kh\u00f4ng nh\u1eadn t\u1ed5n th\u1ea5t, b\u1ea1n c\u1ea7n b\u1ecf ra 1 s\u1ed1 l\u01b0\u1ee3ng Thu\u1ef7 tinh t\u00edm nh\u1ea5t \u0111\u1ecbnh, s\u1ed1 l\u01b0\u1ee3ng s\u1eed d\u1ee5ng b\u1ea3o v\u1ec7 c\u00e0ng nhi\u1ec1u, gi\u00e1 c\u00e0ng cao!",
                                GameScreen.screenWidth / 2, y);
                    }
                    if (GameScreen.isTouchedArea(20, y, GameScreen.screenWidth / 2 + 25, 22)) {
                        Painter.score = 3;
                        GameScreen.resetTooltip();
                    }
                    // protection checkbox
                    int fillColor = Painter.getPaletteColor(11);
                    Painter.drawOutline(20, y, 15, 15, 4999232);
                    Painter.drawLine(20, y + 15, 20 + 15, y + 15, 13355448);
                    Painter.fillRectColor(20 + 1, y + 1, 13, 13, fillColor);
                    Painter.drawOutline(20 + 1, y + 1, 13, 13, 131328);
                    if (this.game.forgeProtect) {
                        Painter.fillRectColor(21, y + 3, 13, 13, Painter.getPaletteColor(4));
                    }
                    Painter.textMode = 0;
                    Painter.drawText("B\u1ea3o h\u1ed9 t\u0103ng th\u00eam", 45, y, Painter.getPaletteColor(this.game.forgeProtect ? 3 : 11));
                    this.drawSlotIcon(55 + TextUtil.measureWidth("B\u1ea3o h\u1ed9 t\u0103ng th\u00eam"), y, 1, this.game.forgeCount, true);
                    y += Painter.fontHeight + gap;
                }
                this.drawLabeledButton(25, y, "Chi ti\u00eauV\u00e0ng:", "" + this.game.forgeCost, false);
                y += Painter.fontHeight - 5;
                String effect = "Hi\u1ec7u qu\u1ea3:" + this.game.forgeText;
                // Tall screens show the effect text in a box below; short ones wrap it into the
                // upper right.
                if (GameScreen.screenHeight > 300) {
                    this.drawTextBox(effect, y, GameScreen.screenHeight - y - Painter.fontSize);
                } else {
                    int textX = (GameScreen.screenWidth << 1) / 3 - 10;
                    Painter.textMode = 0;
                    Painter.drawListPage(TextUtil.wrap(effect, GameScreen.screenWidth - textX - 15), textX, Painter.unitSize + 10, 10,
                            Painter.defaultColor);
                    Painter.textMode = 1;
                }
                String confirmLabel = "X\u00e1c nh\u1eadn";
                if (Painter.score == 0) {
                    confirmLabel = this.game.targetItem != null ? "Thay \u0111\u1ed5i" : "Th\u00eam";
                }
                this.showSoftKeys(confirmLabel, "Quay l\u1ea1i");
                return;
            }
            case 1: {
                this.drawEquipPanel(25, top);
                return;
            }
            case 2: {
                this.drawTrainingPanel(25, top);
                return;
            }
            case 3: {
                this.drawAppraisalPanel(25, top);
                return;
            }
            case 4: {
                int y = top;
                Painter.score = ResourceUtil.clampInt(Painter.score, 2);
                if (this.game.targetItem == null) {
                    Painter.score = 0;
                }
                if (this.drawItemSlot(this.game.targetItem, "Th\u00eam trang b\u1ecb g\u1ed1c", 25, y, Painter.defaultColor, Painter.score == 0, null, null)) {
                    Painter.score = 0;
                }
                // Left key: the add label when the cursor is on an empty slot, else the change
                // label.
                Painter.tipCaption = Painter.score == 0 && this.game.targetItem == null
                        || Painter.score == 1 && Item.getFromArray(this.game.tradeSlots, 0) == null ? "Th\u00eam" : "Thay \u0111\u1ed5i";
                y += Painter.fontHeight;
                if (this.drawItemSlot(this.game.gem, "Th\u00eam trang b\u1ecb m\u1ee5c ti\u00eau", 25, y, Painter.defaultColor, Painter.score == 1, null, null)
                        && this.game.targetItem != null) {
                    Painter.score = 1;
                }
                y += Painter.fontHeight;
                if (this.drawButton("Di h\u1ed3n", 25, y, 67, Painter.score == 2)) {
                    Painter.score = 2;
                    GameScreen.pendingKeyCode = 131072;
                }
                y += Painter.fontHeight - 5;
                this.drawLabeledButton(25, y, GameText.spendingLabel, "" + this.game.gemCost, false);
                y += Painter.fontHeight - 5;
                int boxHeight = GameScreen.screenHeight - y - Painter.fontSize;
                drawBox(25, y, GameScreen.screenWidth - 50, boxHeight);
                Painter.drawTextWrapped("1:Di h\u1ed3n c\u00f3 th\u1ec3 \u0111em t\u1ea5t c\u1ea3 thu\u1ed9c t\u00ednh c\u1ee7a trang b\u1ecb c\u0169 di chuy\u1ec3n \u0111\u1ebfn trang b\u1ecb m\u1edbi, tr\u1eeb thu\u1ed9c t\u00ednh gi\u00e1m \u0111\u1ecbnh, bao g\u1ed3m c\u1ea5p c\u01b0\u1eddng ho\u00e1, thu\u1ed9c t\u00ednh b\u1ea3o th\u1ea1ch v\u00e0 tinh luy\u1ec7n./n2:Ch\u1ec9 c\u00f3 th\u1ec3 di h\u1ed3n t\u1eeb trang b\u1ecb c\u1ea5p th\u1ea5p \u0111\u1ebfn trang b\u1ecb c\u1ea5p cao./n3:Ch\u1ec9 c\u00f3 trang b\u1ecb c\u00f9ng b\u1ed9 ph\u1eadn m\u1edbi c\u00f3 th\u1ec3 ti\u1ebfn h\u00e0nh di h\u1ed3n./n4:Trang b\u1ecb m\u1ee5c ti\u00eau cu\u1ed1i c\u00f9ng s\u1ebd b\u1ecb kho\u00e1.",
                        29, y + 4, boxHeight / GameScreen.lineHeight, Painter.defaultColor);
                this.showSoftKeys(Painter.tipCaption, "Quay l\u1ea1i");
                break;
            }
            default:
                break;
        }
    }


	/**
	 * 绘制寻找装备界面
	 */
	public final void drawFindPanel()
	{
		// 页面标题
		this.showMessage("Tìm hàng", true);

		// Row height is the list height less 6 divided by the row count that drawListFrame
		// returns.
		int x2 = Painter.unitSize + 3;
		int h = GameScreen.screenHeight - x2 - 30;
		int y = this.drawListFrame(x2, h);
		x2 += 5;
		h -= 6;
		h /= y;

		// 选项绘制
		int y2 = x2;

		// 标题
		Painter.drawColoredText(GameText.columnHeaders[0], 25, y2, 20,
				Painter.score == 0 ? Painter.highlightColor
						: Painter.defaultColor);

		// 文本框
		Painter.drawBorderedRect(75, y2, GameScreen.screenWidth / 2, h / 2,
				Painter.defaultColor, Painter.defaultColor);

		Painter.drawColoredText(GameScreen.instance.dialogTitle, 80, y2, 20,
				Painter.highlightColor);

		for (int i = 0; i < GameText.filterOptions.length; i++)
		{
			y2 += h;
			// The stored choice plus 1 indexes the option text, since entry 0 of each
			// filterOptions row is its label.
			int s = GameScreen.instance.choiceIndexes[i + 1] + 1;
			String str = GameText.filterOptions[i][s];
			this.drawLabeledButton(GameText.filterOptions[i][0], str, 25,
					y2 + 5, Painter.score == i + 1);
		}

		// 软键盘提示
		showSoftKeys("Tìm", "Quay lại");
	}

	/**
	 * 绘制并管理装备界面
	 */
	private void drawEquipPanel(int x, int y0)
	{
		// Rows are 0 for the target item and 1 to 3 for its three sockets from forgeList, each
		// captioned with the gem name for slotTags[i]. A socket touch selects it only when
		// forgeList and a target item both exist.
		Painter.score = ResourceUtil.clampInt(Painter.score, 3);
		if (this.game.targetItem == null)
		{
			Painter.score = 0;
		}

		if (this.drawItemSlot(this.game.targetItem, "Thêm trang bị", 25,
				y0, Painter.defaultColor, Painter.score == 0, null, null))
		{
			Painter.score = 0;
		}

		int y1 = y0 + Painter.fontHeight;
		for (int i = 0; i < 3; i++)
		{
			String msg = "";
			if (this.game.slotTags != null)
			{
				msg = msg + "Có thể khảm vào"
						+ GameText.gemNames[this.game.slotTags[i]];
			}

			Item menuItem = Item.getFromArray(this.game.forgeList, i);

			if (drawItemSlot(menuItem, msg, 25, y1, Painter.defaultColor,
					Painter.score == i + 1, null, null)
					&& this.game.forgeList != null && this.game.targetItem != null)
			{
				Painter.score = i + 1;
				GameScreen.resetTooltip();
			}

			if (Painter.score == i + 1 && menuItem != null)
			{
				this.game.showTooltip(menuItem.description, GameScreen.screenWidth / 2,
						y1);
			}

			y1 += Painter.fontHeight;
		}

		drawLabeledButton(25, y1 + 5, "Chi tiêuVàng:",
				game.cost + "", false);

		String softKey = "Thêm";
		// Left key: on a socket, one label when it is filled and another when empty; on the target
		// row, the change label once a target is set.
		if (Painter.score > 0)
		{
			Item menuItem = Item.getFromArray(this.game.forgeList,
					Painter.score - 1);
			softKey = menuItem != null ? "Bỏ" : "Khảm nạm";
		}
		else if (this.game.targetItem != null)
		{
			softKey = "Thay đổi";
		}

		showSoftKeys(softKey, "Quay lại");
	}

	/**
	 * 显示鉴定槽面板
	 */
	private void drawAppraisalPanel(int banner, int container)
	{
		// The cursor reaches up to the target's category - 1, or only row 0 without a target. Row
		// n above 0 reads gemSlots[n - 1] for the material line.
		int nullItem = 0;
		if (this.game.targetItem == null) // 背包中没有选择任何装备
		{
			Painter.score = 0;
		}
		else
		{
			nullItem = this.game.targetItem.category - 1;
		}

		Painter.score = ResourceUtil.clampInt(Painter.score, nullItem);
		Item objectItem = Item.getFromArray(this.game.gemSlots,
				Painter.score - 1);
		drawItemSlot(objectItem, "Thẻ giám định(Tự động)", 25, container,
				Painter.defaultColor, false,
				objectItem == null ? null : objectItem.value + "/1", null);
		container += Painter.fontHeight; // 1 row height

		// 绘制物品
		Item mineItem = this.game.targetItem;
		if (drawItemSlot(mineItem, "Thêm trang bị", 25, container,
				Painter.defaultColor, Painter.score == 0, null, null))
		{
			Painter.score = 0;
		}

		Painter.tipCaption = null;
		if (Painter.score == 0)
		{
			Painter.tipCaption = this.game.targetItem == null ? "Thêm"
					: "Thay đổi";
		}

		container += Painter.fontHeight;
		int menuHeight = GameScreen.screenHeight / 10; // slot height

		for (int i = 0; i < 4; i++)
		{
			int cardA = i + 1;
			String name = game.holeNames == null ? null
					: game.holeNames[i];
			if (drawLabeledButton(25, container, "Hiệu quả:", name, false))
			{
				Painter.score = cardA;
			}

			// 光标在此选项上
			if (Painter.score == cardA)
			{
				// Rows past holeCount cannot hold the cursor, which moves back to holeCount + 1.
				// Only the row equal to holeCount gets the appraise label.
				if (i > this.game.holeCount)// 不可选择
				{
					Painter.score = this.game.holeCount + 1;
				}
				else
				{
					drawFooter(container);
				}

				Painter.tipCaption = (i == this.game.holeCount) ? "Giám định"
						: null; // 提示区域中打印提示信息
			}

			container += menuHeight;
		}

		// 手机屏幕太小，费用移到右上方
		if (GameScreen.screenHeight < 300)
		{
			// Short screens move the cost to the upper right.
			banner = GameScreen.screenWidth / 2;
			container = 10 + Painter.unitSize;
		}

		// 费用
		drawLabeledButton(banner, container + 5, "Chi tiêuVàng:",
				this.game.selection + "", false);
		showTitle("Quay lại");
	}

	/**
	 * 显示精炼面板
	 */
	private void drawTrainingPanel(int x, int y2)
	{
		// Rows are 0 for the target item and 1 to 3 for the three refine lines from forgeNames. An
		// empty name shows a placeholder, and the left key label depends on whether the selected
		// line is empty.
		Painter.score = ResourceUtil.clampInt(Painter.score, 3);
		if (this.game.targetItem == null)
		{
			Painter.score = 0;
		}

		drawItemSlot(this.game.forgeResult, GameText.refineCardOptions[0], 25,
				y2, Painter.defaultColor, false,
				this.game.forgeResult == null ? null : this.game.forgeResult.value
						+ "/1", null);
		y2 += Painter.fontHeight;
		if (drawItemSlot(this.game.targetItem, "Thêm trang bị", 25, y2,
				Painter.defaultColor, Painter.score == 0, "", null))
		{
			Painter.score = 0;
		}
		String string2 = this.game.targetItem == null ? "Thêm"
				: "Thay đổi";
		y2 += Painter.fontHeight;

		int menuHeight = GameScreen.screenHeight / 10; // slot height

		for (int i = 0; i < 3; i++)
		{
			int color = Painter.defaultColor;
			GameScreen.graphics.setColor(color);
			String s2 = null;
			if (this.game.forgeNames != null)
			{
				s2 = this.game.forgeNames[i].equals("") ? GameText.refineCardOptions[1]
						: this.game.forgeNames[i];
			}
			if (drawLabeledButton(25, y2, GameText.refineCardOptions[2], s2,
					false))
			{
				Painter.score = i + 1;
			}
			if (Painter.score == i + 1)
			{
				drawFooter(y2);
				string2 = this.game.forgeNames != null
						&& this.game.forgeNames[i].equals("") ? "Tinh luyện"
						: "Luyện lại";
			}
			y2 += menuHeight;
		}
		drawLabeledButton(25, y2 + 5, "Chi tiêuVàng:",
				this.game.forgeChance + "", false);
		byte rowHeight = Painter.fontHeight;
		showSoftKeys(string2, "Quay lại");
	}

	/**
	 * 将 2208 号动画放到屏幕中央
	 */
	public static void showNoticeDialog()
	{
		// Places animation 2208 at the screen centre.
		int menu = 2208;
		SpriteAnimation npc;
		AnimationCache.setPos(npc = GameScreen.getAnimation(menu), GameScreen.screenWidth / 2,
				GameScreen.screenHeight / 2);
	}

	/**
	 * 显示物品（可点）
	 * 
	 * @return 如果被点击
	 */
	public final boolean drawItemSlot(Item menuItem, String dialogString2,
			int x0, int x1, int color_1, boolean state, String string2string2,
			String sub)
	{
		// Draws an item row with its name field and returns whether the 60 by 20 area at (x0, x1)
		// was touched. A null item or id 0 shows dialogString2, and id -1 shows no text. Other
		// items show their title plus string2string2, or their count when that string is "NUM".
		Item items = menuItem;
		int unitSize_1 = x0;
		isTouchedButton(x0, x1);

		String string;
		if (items == null || items.id == 0)
		{
			string = dialogString2;
		}
		else if (items.id==-1)
		{
			string=null;
		}
		else
		{
			string = items.getTitle();
			short value = -1;
			if (string2string2 != null)
			{
				if (!string2string2.equals("NUM"))
				{
					string = string + string2string2;
				}
				else
				{
					value = items.value;
				}
			}
			drawItemSlot(unitSize_1, x1, items.quality,
					items.level, Painter.getPaletteColorAt(items.category), items.isUsable(), -1, value);
		}
		// 1.排旁框 2.文字
		this.isTouchedOption(unitSize_1 + 40 - 10, x1 + 2,
				TextUtil.measureWidth(string) + 2 * 10, state);
		Painter.drawText(string, unitSize_1 + 40, x1 + 2, color_1);
		if (state)
		{
			drawHighlightAt(unitSize_1, x1);
		}
		return GameScreen.isTouchedArea(unitSize_1, x1, 60, 20);
	}

	/**
	 * Draws the auto configuration panel.
	 */
	public final void drawOptionPanel()
	{
		// Row 0 chooses the target from nameChoices, where 0 means all, and rows 1 onward choose a
		// threshold for each recover action. score picks the row and choiceIndexes holds each
		// row's choice.
		Painter.score = ResourceUtil.clampInt(Painter.score,
				GameText.recoverActions.length);
		int optionCount = Painter.score == 0 ? game.callbackIds.length
				: GameText.hpThresholdOptions[Painter.score - 1].length - 1;
		game.choiceIndexes[Painter.score] = ResourceUtil
				.clampByte(game.choiceIndexes[Painter.score], optionCount);

		showMessage(GameText.autoSetupTexts[0], false);

		int contentTop = Painter.unitSize - 5;
		int spacing = GameScreen.screenHeight / 11; // 单选按钮组的间距
		int labelWidth = GameScreen.screenWidth / 2 + 20;
		int labelLeft = (GameScreen.screenWidth - labelWidth) / 2 - 25;
		int cx = 0;

		// 副标题
		Painter.textMode = 0;
		Painter.drawRichText(GameText.autoSetupTexts[1],
				cx + GameScreen.screenWidth / 2, contentTop + cx, 17,
				Painter.defaultColor);
		Painter.textMode = 1;

		// 第一行选项框
		contentTop += spacing - 3;
		if (drawCheckbox(Painter.score == 0, cx + labelLeft, contentTop,
				labelWidth + 50))
		{
			Painter.score = 0;
		}

		// 1.标签
		String label = "Không";
		if (game.nameChoices.length > 0)
		{
			if (game.choiceIndexes[0] > game.nameChoices.length)
			{
				game.choiceIndexes[0] = 0;
			}

			// Choice 0 shows the all label, and choice k names nameChoices[k - 1].
			label = game.choiceIndexes[0] == 0 ? "Toàn bộ" : game.nameChoices[game.choiceIndexes[0] - 1];
		}

		// 2.文本框
		if (isTouchedOption(
				cx + GameScreen.screenWidth / 2 - labelWidth / 2,
				contentTop + 1, labelWidth, Painter.score == 0))
		{
			Painter.score = 0;
		}
		Painter.drawRichText(label, cx + GameScreen.screenWidth / 2,
				contentTop + 1, 17, Painter.defaultColor);

		// 单选按钮组
		contentTop += spacing;
		drawBox(cx + 15, contentTop, GameScreen.screenWidth - 30,
				GameScreen.screenHeight - contentTop - 25);

		contentTop += 10;
		for (int i = 0; i < GameText.recoverActions.length; i++)
		{
			// An out-of-range threshold resets to the first option.
			if (game.choiceIndexes[i + 1] >= GameText.hpThresholdOptions[i].length)
			{
				game.choiceIndexes[i + 1] = 0;
			}
			drawLabeledButton(GameText.recoverActions[i],
					GameText.hpThresholdOptions[i][game.choiceIndexes[i + 1]],
					cx + 50, contentTop, Painter.score == i + 1);
			if (GameScreen.isTouchedArea(labelLeft, contentTop,
					GameScreen.screenWidth - 30, GameScreen.lineHeight))
			{
				Painter.score = i + 1;
			}
			contentTop += spacing;
		}
		showSoftKeys("Auto", "Thoát");
	}

	/**
	 * 绘制条形图，超过 32 像素的部分用镜像图补齐
	 */
	private static void drawBarImage(int x, int y, int width, Image image)
	{
		// Widths up to 32 draw that much of the image. Beyond 32 the rest is mirrored from the
		// image's right end, placed after x + 32; width 50 draws 32 pixels plus 18 mirrored ones
		// taken from x 14 to 32.
		int l = 32; // 左
		int r = 0; // 右

		if (width <= 32)
		{
			l = width;
		}
		else
		{
			r = width - 32;
		}

		if (l > 0)
		{
			ImageUtil.drawImageRegion(GameScreen.graphics, image, 0, 0, l,
					image.getHeight(), Sprite.TRANS_NONE, x, y, 20);
		}
		if (r > 0)
		{
			ImageUtil.drawImageRegion(GameScreen.graphics, image, 32 - r, //起始X
					0, r, image.getHeight(), Sprite.TRANS_MIRROR, x + 32, //X
					y, 20);
		}
	}

	/**
	 * 绘制底部 HUD 和技能按钮
	 */
	public final void drawScene(Graphics grp)
	{
		// Draws the bottom HUD: the bar made of a mirrored image pair, the health, energy and
		// regen bars, the level, eight shortcut keys from bank 0 or 8 with cooldown pies and
		// counts, and the status icons.
		Image bar = getCachedImage(30);
		ImageUtil.drawImage(GameScreen.graphics, bar, GameScreen.screenWidth / 2, GameScreen.screenHeight, 40);
		ImageUtil.drawImageAnchored(GameScreen.graphics, bar, Sprite.TRANS_MIRROR,
				GameScreen.screenWidth / 2, GameScreen.screenHeight, 36);
		bar = getCachedImage(31);
		ImageUtil.drawImage(GameScreen.graphics, bar, GameScreen.screenWidth / 2,
				GameScreen.screenHeight - 14, 33);

		int menuHeight = 36;
		// Touching the 50 by 36 centre area sends key code 1024.
		if (GameScreen.isTouchedArea(GameScreen.screenWidth / 2 - 25,
				GameScreen.screenHeight - menuHeight, 50, menuHeight))
		{
			GameScreen.pendingKeyCode = 1024;
		}

		if (GameScreen.player != null)
		{
			// Health bar width is 212 * health / 25, full at health 25.
			int X = 212 * GameScreen.player.health / 25;
			int y = GameScreen.screenHeight - 3;
			// 血条
			bar = getCachedImage(33);
			tileHorizontal(bar, 0, GameScreen.screenWidth / 2 - 106, y, X, true); // 从中间起
		}

		Image num = getCachedImage(36);
		bar = getCachedImage(32);
		ImageUtil.drawImage(GameScreen.graphics, bar, GameScreen.screenWidth / 2, GameScreen.screenHeight, 33);
		// 绘制人物等级
		ImageUtil.drawNumber(grp, num, GameScreen.player.status,
				GameScreen.screenWidth / 2 + 5, GameScreen.screenHeight, num.getWidth() / 10,  33);

		if (GameScreen.player != null)
		{
			// 蓝条
			int x = 64 * GameScreen.player.energy / 25;
			int y = GameScreen.screenHeight - 31;
			bar = getCachedImage(34);
			// Energy and regen bars reach 64 pixels at 25. They are drawn with drawBarImage, so
			// their second half is mirrored.
			drawBarImage(GameScreen.screenWidth / 2 - 99, y, x, bar);
			x = 64 * GameScreen.player.manaRegen / 25;
			bar = getCachedImage(35);
			drawBarImage(GameScreen.screenWidth / 2 + 35, y, x, bar);
		}

		// 技能按钮
		int x = GameScreen.screenWidth / 2 - 104;
		int y = GameScreen.screenHeight - 24;
		// Setting 13 selects the second bank of eight shortcuts, indexes 8 to 15.
		int n = (SaveSettings.getPermission(13) == 0 ? 0 : 8);

		for (int i = 0; i < 8; i++)
		{
			int sx = x;
			int sy = y - 3;
			// Touches on a key act only during gameState 4.
			if (GameScreen.isTouchedArea(sx, sy, smallIconSize + 3, smallIconSize + 3)
					&& GameScreen.gameState == 4)
			{
				GameScreen.pendingKeyCode = MenuScreen2.keyCodes[i];
			}

			// The eighth key draws a fixed icon when its slot is empty, and a cooldown pie from
			// cooldowns[7] or from the global cooldown.
			if (i == 7)
			{
				if (game.shortcutIds[n + i] <= 0)
				{
					drawIconText(x, y, 4, 10, 20);
				}

				sx = x - 1;
				sy = y - 1;
				if (game.cooldowns[i] > 0 && game.cooldownMax[i] > 0)
				{

					drawPie(grp, sx, sy, game.cooldowns[i],
							game.cooldownMax[i]);
				}
				else if (game.globalCooldown > 0)
				{
					drawPie(grp, sx, sy, game.globalCooldown,
							GameScreen.secondsToFrames(1));
				}
			}

			if (game.shortcutIds[n + i] > 0)
			{
				if (game.shortcutTypes[n + i] == -1)
				{
					drawIconText(x, y - 1, 0, GameText.itemIdCodes[game.shortcutFlags[n + i]], 20);
				}
				else
				{
					drawIconText(x, y, game.shortcutTypes[n + i],
							game.shortcutFlags[n + i], 20);
				}

				if (game.cooldowns[n + i] > 0 && game.cooldownMax[n + i] > 0)
				{
					drawPie(grp, x - 1, y - 1, game.cooldowns[n + i],
							game.cooldownMax[n + i]);
				}
				else if (game.globalCooldown > 0)
				{
					drawPie(grp, x - 1, y - 1, game.globalCooldown,
							GameScreen.secondsToFrames(1));
				}
				if (game.shortcutTypes[n + i] != 4
						&& game.shortcutTypes[n + i] != -1)
				{
					// 数量
					ImageUtil.drawNumber(grp, num,
							game.shortcutCosts[n + i], x + smallIconSize - 2, y + smallIconSize - 1,
							num.getWidth() / 10, 40);
				}
			}

			// 技能键
			ImageUtil.drawNumber(grp, num,
					i + 1, x + smallIconSize / 2,
					GameScreen.screenHeight - 20, num.getWidth() / 10, 33);

			// Keys are 19 pixels apart, with an extra 58-pixel gap after the fourth.
			x += 19;
			if (i == 3)
			{
				x += 58;
			}
		}

		// 绘制主角像 左下角
		GameScreen.player.drawStatusIcons(16, GameScreen.screenHeight - 44);
	}

	/**
	 * 显示文字列表(可滚动分页，用的鼠标),非图标
	 */
	public final void drawTextList(Menu menu)
	{
		// Returns at once when the menu has no lines.
		if (menu.lines == null)
		{
			return;
		}

		drawTabs(menu.detailLines != null ? menu.detailLines
				: new String[] { menu.name }, false);
		int y_1 = Painter.unitSize + 5;
		// n2 is the number of visible lines. pageCount counts scroll positions, lines - n2 + 1, so
		// 12 lines with 8 visible give 5.
		int n2 = (GameScreen.screenHeight - y_1 - fontSize) / (GameScreen.lineHeight + 2);
		int menuLineCount = menu.lines.length > n2 ? n2
				: menu.lines.length;

		menu.pageCount = (byte) (menu.lines.length > n2 ? menu.lines.length - n2
				+ 1 : 1);

		int offset = 0;
		Painter.defaultColor = 0;
		for (int i = 0; i < menuLineCount; i++)
		{
			String line = menu.lines[menu.scrollOffset + i];
			Painter.drawText(line, 25, y_1 + i * (GameScreen.lineHeight + 2), Painter.defaultColor);
		}
		Painter.defaultColor = Painter.defaultTextColor;

		menu.open();
	}

	/**
	 * 显示弹出菜单
	 */
	public final void drawPopupMenu(Menu menu, boolean ingame)
	{
		// Draws only when outside the game or when tiles exist, and the menu has detail lines;
		// otherwise it cancels the action. Shows a header frame with a close button, the title, an
		// optional NPC, a page of up to six detail lines, a page bar, and option rows where a
		// touch selects and sends the key code.
		if ((!ingame || GameScreen.tiles != null) && menu.detailLines != null)
		{
			drawBackground();
			int visibleOptionCount = Math.min(6, menu.detailLines.length);
			int menuHeight = 80 + visibleOptionCount * GameScreen.lineHeight + menu.items.size() * 22;
			int winTop = (GameScreen.screenHeight - menuHeight) / 2 - 6;
			int y = winTop;
			int inset = drawHeader(y, menuHeight);
			// 关闭按钮
			int x = GameScreen.screenWidth - inset - 20;
			Image image = getSmallImage(54);
			ImageUtil.drawImage(GameScreen.graphics, image, x, y, 20);
			if (GameScreen.isTouchedArea(x, y, 20, 20))
			{
				GameScreen.pendingKeyCode = 524288;
			}
			int innerWidth = GameScreen.screenWidth - 2 * inset;
			if (menu.name != null) // 显示标题
			{
				Painter.drawStringAt(menu.name,
						GameScreen.screenWidth / 2, y + 13, 0x1CA4FF, 0x000000,
						17);
				y += 8;
			}
			// 显示NPC
			if (ingame && menu.altIndex >= 0 && menu.altIndex < GameScreen.tiles.length)
			{
				Npc npc = GameScreen.tiles[menu.altIndex];
				npc.draw(inset + 35, y + 15);
			}
			y += 6;
			inset -= 30;

			// The page count rounds up: 8 lines in pages of 6 give 2.
			menu.pageCount = (byte) (menu.detailLines.length
					% visibleOptionCount > 0 ? menu.detailLines.length
					/ visibleOptionCount + 1 : menu.detailLines.length
					/ visibleOptionCount);
			for (int i = 0; i < visibleOptionCount; i++)
			{
				if (menu.scrollOffset * visibleOptionCount + i < 0
						|| menu.scrollOffset * visibleOptionCount + i >= menu.detailLines.length)
				{
					continue;
				}
				Painter.drawText(
						menu.detailLines[menu.scrollOffset
								* visibleOptionCount + i], inset + 45, y
								+ 17 + i * GameScreen.lineHeight, Painter.defaultColor);
			}
			x = (GameScreen.screenWidth - innerWidth) / 2;
			y += visibleOptionCount * GameScreen.lineHeight + 22;
			drawCountBar(GameScreen.screenWidth / 4, y, GameScreen.screenWidth / 2,
					menu.scrollOffset + 1, menu.pageCount);
			y += 20;
			x += 10;
			innerWidth -= 20;
			if (menu.items.size() > 0) // 显示选项
			{
				for (byte i = 0; i < menu.items.size(); i++)
				{
					ItemInfo item = (ItemInfo) menu.items
							.elementAt(i);
					String optionTag = item.icon;

					if (i != menu.selectedIndex)
					{
						drawListFrame(x, y + i * 22, innerWidth, 19);
					}
					else
					{
						Painter.drawFramedImage(x, y + i * 22, innerWidth,
								Painter.getSmallImage(52), Painter.getSmallImage(53));
					}
					Painter.drawRichText(optionTag, x + 10,
							y + i * 22 + 2, 20, Painter.defaultColor);

					if (!GameScreen.isTouchedArea(x, y + i * 22, innerWidth, 19))
					{
						continue;
					}

					GameScreen.pendingKeyCode = 131072;
					menu.selectedIndex = i;
				}
			}
			return;
		}
		game.cancelAction();
		return;
	}

	/**
	 * 绘制各种经验槽、血槽等
	 * 
	 * @param percentage
	 *            百分值
	 * @param max
	 *            最大值
	 */
	public final void drawTitleBar(int percentage, int max)
	{
		// Centres a third-width bar above the bottom; a zero max becomes 1.
		int barWidth = GameScreen.screenWidth / 3;
		if (max == 0)
		{
			max = 1; // 避免除以0
		}
		drawProgressBar(GameScreen.screenWidth / 2 - barWidth / 2,
				GameScreen.screenHeight - Painter.fontSize - 75, barWidth,
				percentage, max, (byte) 3, false);
	}

	/**
	 * 物品显示分页菜单
	 */
	public final void drawItemPage(Menu menu)
	{

		// Draws paged menu entries under an optional wrapped hint and one to three labels. count
		// is the page, guideTarget the page count, and scrollOffset the row on the page.
		drawTabs(
				menu.detailLines != null ? menu.detailLines
						: new String[] { menu.name }, true);
		int y = Painter.unitSize;
		if (!"".equals(menu.icon))// 1.hint块(多行换行排版)
		{
			String line = menu.icon;
			String[] lines = TextUtil.wrap(line, GameScreen.screenWidth - 44);
			int ls = Painter.drawList(lines, 22, y + 2, GameScreen.lineHeight, 10,
					Painter.defaultColor);
			y += ls * GameScreen.lineHeight + 4;
		}

		if (menu.lines != null && menu.lines.length > 0
				&& !"".equals(menu.lines[0])) // 2.单行
		{
			if (menu.lines != null && menu.lines.length > 0) {
				drawLabel(menu.lines[0], 22, y + 2, 20);
				drawLabel(menu.lines[menu.lines.length - 1], GameScreen.screenWidth
						- 22, y + 2, 20 + 4);
				if (menu.lines.length == 3) {
					drawLabel(menu.lines[1], GameScreen.screenWidth / 2, y + 2,
							20 - 3);
				}
			}
			y += 23;
		}

		// Room kept at the bottom: 50 pixels when a page bar is needed, judged by last frame's
		// page count, else 33.
		int bottom = (guideTarget > 1) ? 50 : 33; // 50 是页索引所在Y
		int menuLineCount = GameScreen.screenHeight - bottom - y;

		int n = drawListFrame(y, GameScreen.screenHeight - y - bottom);
		// Extra spacing shares the leftover height among rows: (height - n * fontHeight - n) / n.
		int padding = (menuLineCount - n * Painter.fontHeight - n) / n;
		y += 3;

		guideTarget = (byte) (menu.altItems.size() / n);
		if (menu.altItems.size() % n > 0)
		{
			guideTarget++;
		}

		// 滚动
		if (menu.pendingCount >= 0 && menu.pendingCount < menu.altItems.size())
		{
			// A pending jump index sets the page and row at once and is then consumed: 13 with 5
			// rows per page gives page 2, row 3.
			count = (byte) (menu.pendingCount / n);
			menu.scrollOffset = (byte) (menu.pendingCount % n);
			menu.pendingCount = -1;
		}
		count = ResourceUtil.clampByte(count, guideTarget - 1);
		if (menu.scrollOffset < 0)
		{
			menu.scrollOffset = 0;
		}
		else if (menu.scrollOffset >= n)
		{
			menu.scrollOffset = (byte) (n - 1);
		}

		ItemInfo info;
		if (menu.mode == 1)
		{
			GameScreen.toggleFont();
		}
		for (byte id = 0; id < n; id++)
		{
			int searchIndex = count * n + id;
			info = menu.altItems != null && searchIndex >= 0
					&& searchIndex < menu.altItems.size() ? (ItemInfo) menu.altItems.elementAt(searchIndex)
					: null;
			if (info != null)
			{
				boolean selectedByClick = false;
				// Entries with an empty description get no row background and cannot be touched.
				if (!"".equals(info.description))
				{
					selectedByClick = drawOption(23, y,
							GameScreen.screenWidth - 2 * 23, menu.scrollOffset == id);
					if (selectedByClick)
					{
						menu.scrollOffset = id;
						if (!"".equals(info.name))
						{
							GameScreen.resetTooltip();
						}
					}
				}

				if (menu.scrollOffset == id)
				{
					Menu.selectedItem = info;
					if (!"".equals(info.name))
					{
						game.showTooltip(info.name, GameScreen.screenWidth / 2, y);
					}
				}

				int layout = menu.kind;
				int textLeft = 28;
				String iconText = info.icon;

				// Layout 10 splits the text at '&' into left, centre and right columns. With only
				// one '&' the rest goes right-aligned.
				if (layout == 10)
				{
					int color = Painter.defaultColor;
					GameScreen.graphics.setColor(color);
					int idxEnd = y + 5;
					int i0;
					if ((i0 = iconText.indexOf('&')) != -1)
					{
						Painter.drawText(iconText.substring(0, i0), textLeft,
								idxEnd, GameScreen.graphics.getColor());
					}
					int i1;
					if ((i1 = iconText.indexOf('&', i0 + 1)) == -1)
					{
						Painter.drawRichText(iconText.substring(i0 + 1,
								iconText.length()), GameScreen.screenWidth - textLeft, idxEnd,
								20 + 4, GameScreen.graphics.getColor());
					}
					else
					{
						Painter.drawRichText(iconText.substring(i0 + 1, i1),
								GameScreen.screenWidth / 2, idxEnd, 17,
								GameScreen.graphics.getColor());
						Painter.drawRichText(iconText.substring(i1 + 1,
								iconText.length()), GameScreen.screenWidth - textLeft, idxEnd,
								20 + 4, GameScreen.graphics.getColor());
					}
				}
				else
				{
					Painter.drawText(info.icon, textLeft, y + 5, Painter.defaultColor);
				}
				y += Painter.fontHeight + padding;
			}
			else
			{
				// Drawing stops at the first missing entry, and a cursor at or past that row
				// resets to 0.
				if (menu.scrollOffset >= id)
				{
					menu.scrollOffset = 0;
				}
				break;
			}
		}
		if (menu.mode == 1)
		{
			GameScreen.toggleFont();
		}
		// 绘制页码条
		if (guideTarget > 1)
		{
			drawCountBar(GameScreen.screenWidth / 4, GameScreen.screenHeight - 50, GameScreen.screenWidth / 2,
					count + 1, guideTarget);
		}

		menu.open();
	}


    /**
     * Draws task details: detail pages and a page bar, a separator, then text lines and option
     * entries. touchMode 26 counts menu.extraIndex down once every 12 frames, sends the key code
     * when it is 1 unless input is locked, and lists all entries from altIndex.
     */
    public final void drawItem(Menu menu, int touchMode)
    {
        int lineCount = GameScreen.screenHeight < 300 ? 3 : 5;
        int titleHeight = Painter.unitSize;
        int arrLen = 0;
        if(menu.lines != null)
        {
            arrLen = menu.lines.length;
        }
        int entryCount = 0;
        showMessage("Nhiệm vụ cụ thể", false);
        Painter.defaultColor = 0;
        if(touchMode == 26)
        {
            // count down once every 12 frames and confirm when it runs out
            if(GameScreen.frameCounter % 12 == 0)
            {
                if(menu.extraIndex == 1 && !GameScreen.inputLocked)
                {
                    GameScreen.pendingKeyCode = 131072;
                }
                menu.extraIndex = menu.extraIndex <= 0 ? 0 : menu.extraIndex - 1;
            }
            showMessage((new StringBuffer(String.valueOf(menu.name))).append(menu.extraIndex > 0 ? new StringBuffer("(").append(menu.extraIndex).append("s)").toString() : "").toString(), false);
            if(menu.lines != null)
            {
                Painter.drawListPage(menu.lines, 17, titleHeight, lineCount, Painter.defaultColor);
            }
            if(!menu.leftCommand.equals(""))
            {
                Painter.drawStringColored("Ấn phím “Xác nhận” trả lời", GameScreen.screenWidth / 2, (GameScreen.screenHeight - Painter.fontSize) + 5, 33, Painter.defaultColor);
            }
        } else
        {
            if(menu.detailLines != null)
            {
                // The page count rounds up from lineCount lines per page: 3 on short screens and 5
                // otherwise.
                menu.pageCount = (byte)(menu.detailLines.length % lineCount <= 0 ? menu.detailLines.length / lineCount : 1 + menu.detailLines.length / lineCount);
                int color = Painter.defaultColor;
                GameScreen.graphics.setColor(color);
                for(int i = 0; i < lineCount; i++)
                {
                    if(menu.scrollOffset * lineCount + i < menu.detailLines.length)
                    {
                        Painter.drawText(menu.detailLines[menu.scrollOffset * lineCount + i], 17, titleHeight + i * (GameScreen.lineHeight + 2), GameScreen.graphics.getColor());
                    }
                }
        
            }
        }
        titleHeight += 5 + (GameScreen.lineHeight + 2) * lineCount;
        if(touchMode != 26)
        {
            drawCountBar(GameScreen.screenWidth / 4, titleHeight, GameScreen.screenWidth / 2, 1 + menu.scrollOffset, menu.pageCount);
        }
        titleHeight += GameScreen.lineHeight;
        Painter.fillRectColor(10, titleHeight, GameScreen.screenWidth - 21, 1, Painter.defaultColor);
        titleHeight += 5;
        // The shared scrollOffset field is reused as the number of rows that fit below the
        // separator.
        scrollOffset = (byte)((GameScreen.screenHeight - 24 - titleHeight) / (GameScreen.lineHeight + 2));
        if(touchMode == 26 || menu.lines == null)
        {
            titleHeight += 10;
        } else
        {
            final byte firstLine = menu.altIndex;
            lineCount = 0;
            int lineIndex = 0;
            int color = Painter.defaultColor;
            GameScreen.graphics.setColor(color);
            // Both bounds are checked because the first visible line is menu.altIndex, so a cursor
            // past the end draws no lines instead of reading outside menu.lines.
            while(lineIndex < arrLen && lineIndex + firstLine < arrLen)
            {
                Painter.drawText(menu.lines[lineIndex + firstLine], 17, titleHeight, GameScreen.graphics.getColor());
                titleHeight += GameScreen.lineHeight + 2;
                lineCount++;
                lineIndex++;
            }
        }
        if((entryCount = menu.altItems.size()) > 0)
        {
            int start = 0;
            if(touchMode == 26)
            {
                start = menu.altIndex;
                if(start > menu.altItems.size() - entryCount)
                {
                    start = menu.altItems.size() - entryCount;
                }
                entryCount += start;
            }
            for(int i = start; i < entryCount && (touchMode == 26 || lineCount < scrollOffset); i++)
            {
                final ItemInfo entry = (ItemInfo) menu.altItems.elementAt(i);
                // When lines and entries together overflow the visible rows, the highlighted
                // entry is the last row shown: the rows scrolled past plus the visible rows, less
                // the text lines.
                int highlighted = menu.altIndex + (scrollOffset - 1) - arrLen;
                if(touchMode == 26 || arrLen + entryCount <= scrollOffset)
                {
                    highlighted = menu.altIndex;
                }
                if(i == highlighted)
                {
                    drawFooter(titleHeight - 2);
                }
                Painter.drawText(entry.icon, 17, titleHeight, Painter.defaultColor);
                if(GameScreen.isTouchedArea(5, titleHeight, GameScreen.screenWidth - 10, GameScreen.lineHeight + 2))
                {
                    // When lines and entries overflow, a touched row stores i + 1 as altIndex;
                    // otherwise it stores i.
                    menu.altIndex = touchMode != 26 && arrLen + entryCount > scrollOffset ? (byte)(i + 1) : (byte) i;
                    GameScreen.pendingKeyCode = 131072;
                }
                if(touchMode != 26)
                {
                    lineCount++;
                }
                titleHeight += GameScreen.lineHeight + 2;
            }
        }
        // The scrollbar count is 1 plus the overflow rows, or 0 when nothing overflows, in which
        // case the bar is not drawn.
        drawProgressBar(GameScreen.screenWidth - 15, 170, 110, menu.altIndex, 1 + ((entryCount + arrLen) - scrollOffset > 0 ? (entryCount + arrLen) - scrollOffset : -1));
        Painter.defaultColor = Painter.defaultTextColor;
        menu.open();
        if(touchMode == 19 && menu.altItems.size() > 0)
        {
            Painter.drawStringColored("Phím xác nhận kiểm tra vật phẩm", GameScreen.screenWidth / 2, GameScreen.screenHeight - 2, 33, Painter.defaultColor);
        }
        
    }
     
    /**
     * Draws a popup of visible items at the left, 40 pixels above y. With no items only the soft
     * keys are set and Menu.filtered is cleared. Touching an item selects it and sends the key
     * code.
     */
    public final void drawMenu(Menu menu, int x, int y) {
        if (menu.visibleItems.size() <= 0) {
            showSoftKeys("Xác nhận", "Quay lại");
            Menu.filtered = false;

            return;
        } else {
            showSoftKeys("Menu", "Quay lại");
        }
        final int y2 = y -= 40;
        final int width = menu.maxItemWidth + 10;
        y = 4 + menu.visibleItems.size() * (GameScreen.lineHeight + 4);
        drawFrame2(0, y2, width, y);
        // Rows are centred vertically in the frame.
        y = y2 + (y + 6 - menu.visibleItems.size() * GameScreen.lineHeight) / 2;
        final int rowHeight = GameScreen.lineHeight + 2;
        for (int i = 0; i < menu.visibleItems.size(); ++i) {
            if (i == menu.selectedIndex) {
                drawCloseButton(0 + 9, y, menu.maxItemWidth - 8);
            }

            final ItemInfo option;
            Painter.drawRichText((option = (ItemInfo) menu.visibleItems.elementAt(i)).icon, 0 + menu.maxItemWidth / 2 + 5, y, 17, i == menu.selectedIndex ? Painter.highlightColor : Painter.defaultColor);
            if (GameScreen.isTouchedArea(0, y, menu.maxItemWidth, rowHeight, false)) {
                menu.selectedIndex = (byte) i;
                GameScreen.pendingKeyCode = 131072;
            }

            y += rowHeight;
        }
    }

    /**
     * Draws a chat channel list: the selected message shows up to three lines and the others their
     * first line. score is the selected message and pageIndex the channel.
     */
    public final void drawChat()
    {
        Painter.pageIndex = ResourceUtil.clampByte(Painter.pageIndex, game.chatManager.channels.length - 1);
        if(Painter.score < game.chatManager.channels[Painter.pageIndex].size())
        {
            game.chatManager.selected = (ChatMessage)game.chatManager.channels[Painter.pageIndex].elementAt(Painter.score);
        }
        int titleY = Painter.unitSize + 3;
        drawTabs(GameText.chatChannelNames, true);
        
        GameScreen.toggleFont();
        int listHeight = GameScreen.screenHeight - Painter.fontSize - titleY - 18;
        int visibleCount = drawListFrame(titleY, listHeight);
        final int tabMsgCount = game.chatManager.channels[Painter.pageIndex].size();
        int scrollOffset = 0;
        // When all messages fit, the row count shrinks to the message count; otherwise the list
        // scrolls so the cursor is the last row.
        if(visibleCount >= tabMsgCount)
        {
            visibleCount = tabMsgCount;
        } else
        {
            if(Painter.score > visibleCount - 1)
            {
                scrollOffset = Painter.score - visibleCount + 1;
            }
        }
        if(Painter.score > visibleCount / 2 && Painter.score < tabMsgCount)
        {
            // make room for the expanded selected message
            final int shownLines = Math.min(3, game.chatManager.selected.lines.length);
            // If the expanded message would push the list past its height, the list scrolls by the
            // overflow in rows, never past the cursor.
            final int deltaY = GameScreen.lineHeight * shownLines + 4 + visibleCount * Painter.fontHeight - listHeight;
            if(deltaY > 0)
            {
                scrollOffset += deltaY / Painter.fontHeight;
            }

            if(scrollOffset > Painter.score)
            {
                scrollOffset = Painter.score;
            }

        }
        final int width = GameScreen.screenWidth - 40;
        titleY += 7;
        for(int i = 0; i < visibleCount && titleY <= GameScreen.screenHeight - 60 && i + scrollOffset < game.chatManager.channels[Painter.pageIndex].size(); ++i)
        {
            final ChatMessage message = (ChatMessage)game.chatManager.channels[Painter.pageIndex].elementAt(i + scrollOffset);
            if(i + scrollOffset == Painter.score)
            {
                final int shownLines = Math.min(3, message.lines.length);
                final int boxHeight = GameScreen.lineHeight * shownLines + 4;
                drawListFrame(20, titleY - 5, width, boxHeight + 4);
                if(GameScreen.isTouchedArea(20, titleY - 2, width + 10, boxHeight))
                {
                    GameScreen.pendingKeyCode = 131072;
                }
                final String[] lines = message.lines;
                if(lines != null)
                {
                    final int count = Math.min(lines.length, shownLines);
                    int color = Painter.defaultColor;
                    GameScreen.graphics.setColor(color);
                    for(int j = 0; j < count; j++)
                    {
                        Painter.drawText(lines[j], 25, titleY + GameScreen.lineHeight * j, color);
                        color = GameScreen.graphics.getColor();
                    }
                }
                titleY += boxHeight;
            } else
            {
                String text = message.lines[0];
                if(message.lines.length > 1)
                {
                    // A multi-line message shows its first line with trailing dots.
                    text = (new StringBuffer(String.valueOf(text.substring(0, text.length())))).append("...").toString();
                }
                Painter.drawText(text, 25, titleY, Painter.defaultColor);
                if(GameScreen.isTouchedArea(20, titleY, width, Painter.fontHeight))
                {
                    if(i + scrollOffset == Painter.score)
                    {
                        GameScreen.pendingKeyCode = 131072;
                    } else
                    {
                        Painter.score = i + scrollOffset;
                    }
                }
                titleY += Painter.fontHeight;
            }
        }
        GameScreen.toggleFont();
        String menu = "Menu";
        // Left key: the channel label with no selection; on channels of type 2, the inspect label
        // only when the message carries values.
        if(game.chatManager.selected == null)
        {
            menu = "Kênh phát ngôn";
        } else
        if(ChatManager.channelTypes[Painter.pageIndex] == 2)
        {
            menu = game.chatManager.selected.values != null && game.chatManager.selected.values.length > 0 ? "Kiểm tra tư liệu" : null;
        }
        showSoftKeys(menu, "Quay lại");
    }

    /**
     * Draws a chat bubble row: an icon and number for ids other than -1, else the bubble's text.
     */
    public static void drawSlot(ChatBubble bubble, int y)
    {
        if(bubble.id != -1)
        {
            Painter.drawIconText(10, y + 2, 0, bubble.id == 1 ? 41 : 10, 33);
            final Image image = Painter.getCachedImage(36);
            final int digitWidth = image.getWidth() / 10;
            ImageUtil.drawNumber(GameScreen.graphics, image, bubble.number, 22, y, digitWidth, 36);
        } else
        {
            int color = Painter.defaultColor;
            GameScreen.graphics.setColor(color);
            Painter.drawLabel(5, y, bubble.text, 20);
        }
    }

    /**
     * Draws recent chat from the bottom up. During gameState 4 with touch active and no queued
     * dialog, three buttons sit above it, then friend lines rotate every 30 frames.
     */
    public final void drawChatOverlay()
    {
        final int bottom = GameScreen.screenHeight - 44;
        int y = game.chatManager.drawMessages(0, bottom);
        if(GameScreen.gameState == 4 && GameScreen.isTouchActive() && !GameScreen.dialogQueued)
        {
            y -= 25;
            String rightLabel = "Phím tắt";
            String leftLabel = "Menu";
            if(leftLabel != null && !leftLabel.equals(""))
            {
                drawMenuButton(leftLabel, 40, y, 262144);
            }
            if(rightLabel != null && !rightLabel.equals(""))
            {
                drawMenuButton(rightLabel, GameScreen.screenWidth - 40, y, 524288);
            }
            drawMenuButton("Chat", GameScreen.screenWidth / 2, y, 2048);
        }
        final int itemY = y - GameScreen.lineHeight;
        if(game.friendNames != null && game.friendNames.length > 0)
        {
            Painter.textMode = 0;
            if(game.friendNames.length > 1)
            {
                // rotate through the extra lines every 30 frames
                final int index = GameScreen.frameCounter / 30 % (game.friendNames.length - 1);
                Painter.drawText(game.friendNames[1 + index], 10, itemY - 3 - GameScreen.lineHeight, 11);
            }
            Painter.drawText(game.friendNames[0], 10, itemY, 11);
            Painter.textMode = 1;
        }
        game.onMessage("聊天后 ");
    }

    /**
     * Without options closes the list; otherwise draws the options above the bottom and stores the
     * touched index.
     */
    public final void drawChoices()
    {
        if(game.listOptions == null)
        {
            GameScreen.selectListOpen = false;
            return;
        }
        game.listIndex = drawChoiceList(0, GameScreen.screenHeight - game.listOptions.length * (GameScreen.lineHeight + 2) - 26, game.listIndex, game.listOptions, false);
    }

    /**
     * Draws the emote picker with selCol and selRow as the cursor, scrolling its rows when the
     * cursor passes the visible ones.
     */
    public final void drawEmotePicker()
    {
        // 21 emotes laid out in 22px cells
        game.chatManager.cols = (byte)((GameScreen.screenWidth - 40) / 22);
        // On a 240 screen 200 / 22 gives 9 emotes per row, 21 emotes need 3 rows, and the margin
        // is (200 % 22 + 10) / 2 = 6.
        final int marginX = ((GameScreen.screenWidth - 40) % 22 + 10) / 2;
        final int cols = 21 / game.chatManager.cols + (21 % game.chatManager.cols > 0 ? 1 : 0);
        final int rows = (GameScreen.screenHeight - 40) / 22;
        int cursorRow = game.chatManager.selRow;
        int addY = 0;
        // A cursor below the visible rows scrolls by addY and is drawn on the last visible row.
        if(game.chatManager.selRow >= Math.min(cols, rows))
        {
            addY = game.chatManager.selRow - Math.min(cols, rows) + 1;
            cursorRow = Math.min(cols, rows) - 1;
        }
        drawFrame2(20, 30, GameScreen.screenWidth - 40, cols * 22 + 20);
        drawHighlight(marginX + 15 + game.chatManager.selCol * 22, 42 + cursorRow * 22, 15, 15);
        for(int i = 0; i < Math.min(cols, rows); i++)
        {
            for(int j = 0; j < game.chatManager.cols; j++)
            {
                if((addY + i) * game.chatManager.cols + j < 21)
                {
                    Painter.drawIconText(marginX + 15 + j * 22, 42 + i * 22, 3, j + (addY + i) * game.chatManager.cols, 20);
                }
                if(GameScreen.isTouchedArea(marginX + 15 + j * 22, 42 + i * 22, 15, 15))
                {
                    game.chatManager.selCol = (byte)j;
                    game.chatManager.selRow = (byte)i;
                }
            }
        }
        showSoftKeys("Xác nhận", "Quay lại");
    }

    /**
     * Draws typed entries: "A:" is wrapped text, "B:n/m" a progress bar, "C:" an icon with text,
     * "D:" a framed paged text sized to fit, and "E:" a framed text filling the rest. Other
     * entries are wrapped text, and rows are clipped when not all of them fit.
     */
    public final void drawEntries(Menu menu)
    {
        Painter.defaultColor = 0;
        drawTabs(menu.detailLines != null ? menu.detailLines : new String[] {menu.name}, false);
        int i = Painter.unitSize;
        int itemCount = 0;
        int maxItems = (GameScreen.screenHeight - 80) / (GameScreen.lineHeight + 2);
        if((itemCount = menu.altItems.size()) < maxItems)
        {
            maxItems = itemCount;
        }
        if(maxItems != menu.altItems.size())
        {
            GameScreen.graphics.setClip(0, i, GameScreen.screenWidth, (GameScreen.lineHeight + 2) * maxItems);
        }
        for(int j = menu.scrollOffset; j < maxItems + menu.scrollOffset && j < menu.altItems.size(); j++)
        {
            int rowY = i;
            final ItemInfo entry = (ItemInfo)menu.altItems.elementAt(j);
            int x = 20;
            int rowHeight = 0;
            if(entry.icon.length() > 0)
            {
                final char c0 = entry.icon.charAt(0);
                // entries of the form "<type letter>:<data>"
                if(entry.icon.charAt(1) == ':')
                {
                    switch(c0)
                    {
                    case 'A':
                        Painter.drawTextWrapped(entry.icon, x, rowY, (GameScreen.screenHeight - 60) / GameScreen.lineHeight, Painter.defaultColor);
                        rowHeight = Painter.fontHeight;
                        break;

                    case 'B':
                        // The numbers come from the text between ':' and '/' and after '/', so
                        // "B:3/10" gives 3 of 10.
                        final int startIt = Integer.parseInt(entry.icon.substring(2, entry.icon.indexOf(47)));
                        final int endIt = Integer.parseInt(entry.icon.substring(entry.icon.indexOf(47) + 1));
                        drawProgressBar(x, rowY, GameScreen.screenWidth - 40, startIt, endIt, (byte) 3, false);
                        rowHeight = 20;
                        break;

                    case 'C':
                        Painter.drawBorderedRect(x, rowY, itemSpacing, itemSpacing, Painter.defaultColor, Painter.defaultColor);
                        Painter.drawIconText(x, rowY, 2, entry.quality, 20);
                        Painter.drawText(entry.icon.substring(2), x + itemSpacing + 2, rowY, Painter.defaultColor);
                        rowHeight = 22;
                        break;

                    case 'D':
                        final int frameWidth = GameScreen.screenWidth - 40;
                        final int frameHeight = GameScreen.screenHeight - 30 - rowY;
                        menu.pageCount = (byte)TextUtil.wrap(entry.icon.substring(2), (GameScreen.screenWidth - 40) - 16).length;
                        if(frameHeight > menu.pageCount * GameScreen.lineHeight)
                        {
                            rowHeight = menu.pageCount * GameScreen.lineHeight + 20;
                        } else
                        {
                            rowHeight = frameHeight;
                        }
                        drawFrame2(x, rowY, frameWidth, rowHeight);
                        final String[] description = TextUtil.wrap(entry.icon.substring(2), GameScreen.screenWidth - 40 - 16);
                        menu.pageCount = Painter.drawWrappedLines(x + 8, rowY + 8, rowHeight, description, menu.scrollOffset, Painter.defaultColor);
                        rowHeight += 10;
                        break;

                    case 'E':
                        final int boxWidth = GameScreen.screenWidth - 40;
                        final int boxHeight = GameScreen.screenHeight - 30 - rowY;
                        menu.pageCount = (byte)TextUtil.wrap(entry.icon.substring(2), (GameScreen.screenWidth - 40) - 16).length;
                        drawFrame2(x, rowY, boxWidth, boxHeight);
                        final String[] wrapped = TextUtil.wrap(entry.icon.substring(2), (GameScreen.screenWidth - 40) - 16);
                        menu.pageCount = Painter.drawWrappedLines(x + 8, rowY + 8, boxHeight, wrapped, menu.scrollOffset, Painter.defaultColor);
                        rowHeight = boxHeight + 10;
                        break;
                    }
                } else
                {
                    final String[] text = TextUtil.wrap(entry.icon, GameScreen.screenWidth - 30);
                    Painter.drawListPage(text, 20, rowY, GameScreen.screenHeight - 60 / GameScreen.lineHeight, Painter.defaultColor);
                    rowHeight += text.length * (GameScreen.lineHeight + 2);
                }
            }
            i += rowHeight;
        }

        GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if(menu.name.startsWith(GameText.infoTabTexts[0]) || menu.name.startsWith(GameText.infoTabTexts[1]))
        {
            drawProgressBar(GameScreen.screenWidth - 15, 40, GameScreen.screenHeight - 80, menu.scrollOffset, 1 + itemCount - maxItems);
        }
        Painter.defaultColor = Painter.defaultTextColor;
        menu.open();
    }

    /**
     * Fills the glyph order and the four badge colors; run by the static initializer.
     */
    public static void cinitclone() {
        digitChars = new char[]{'+', '-', '*', '#', '/', ',', '%', ':'};
        barColors = new int[]{16711680, 16101403, 16776960, 640000};
    }

    /**
     * Releases both static tables. Glyph and badge drawing need cinitclone again before they are
     * used.
     */
    public static void clears() {
        digitChars = null;
        barColors = null;
    }
}
