/*
 * Draws the game's UI screens on a fixed 240x320 canvas: tabbed frames, bordered panels, dialogs,
 * soft-key bars, a scroll bar and a waiting screen where characters walk in. Each helper paints
 * through the UiPainter and ImageUtils routines onto GameScreen.graphics. Interactive elements
 * paint themselves and then test the current touch with GameScreen.hitTest or hitTestRegion,
 * reporting a hit through a return value or a code in GameScreen.pendingHit. Static UiPainter
 * fields such as state, titleText and textStyle carry selections and styles between frames, and
 * resetCounters clears the counters. initTables must run before the instance methods, because it
 * sets the screen size, the widths and the game reference they read.
 */
package game.ui;

import b.Static;
import javax.microedition.lcdui.Image;

public final class BubbleRenderer extends UiPainter {
    private boolean enabled = false;
    private GameScreen game;
    private static char[] charTable;
    private byte[][] slotLayouts = {{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
    private byte[][] groupIds = {{10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55},
            new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]};
    /**
     * Public margin setting: drawMainMenu uses gap - 20 as the dialog's left edge, so the default
     * 25 gives x = 5 and a dialog width of 240 - 10 = 230.
     */
    public byte gap = 25;
    private static int[] valueTable;

    static {
        Static.regClass(26);
        cinitclone();
    }

    public final void initTables() {
        // Fourteen rows, each holding two small values and then an id that counts up from 10001;
        // row i here lines up with row i of tileMap.
        tileGrid = new short[][]{
            {28, 178, 10001},
            {27, 225, 10002},
            {45, 278, 10003},
            {98, 208, 10004},
            {106, 260, 10005},
            {50, 125, 10006},
            {41, 66, 10007},
            {103, 63, 10008},
            {115, 26, 10009},
            {166, 63, 10010},
            {187, 116, 10011},
            {219, 83, 10012},
            {189, 170, 10013},
            {180, 220, 10014}
        };
        // Every entry is either -1 or an index from 0 to 13, so it names a row of these 14-row
        // tables; -1 marks an empty slot among the four per row.
        tileMap = new short[][]{
            {-1, 3, 1, -1},
            {0, 3, 2, -1},
            {1, 3, -1, -1},
            {5, 13, 4, 1},
            {3, -1, -1, -1},
            {6, -1, 3, -1},
            {-1, 7, 5, -1},
            {8, 9, -1, 6},
            {-1, -1, 7, -1},
            {-1, -1, 10, 7},
            {9, 11, 12, -1},
            {-1, -1, 10, 10},
            {10, -1, 13, -1},
            {12, -1, -1, 3}
        };
        // Instance methods such as drawTabs, updateFrame and drawNotice dereference game, so they
        // depend on this assignment.
        this.game = GameScreen.instance;
        lineHeight = 30;
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        defaultWidth = GameScreen.screenWidth;
        // The maximum width leaves a 50-pixel margin: 240 - 50 = 190.
        maxWidth = (short) (GameScreen.screenWidth - 50);
    }

    /**
     * Clears the shared static counters; because drawTabs reads state as the selected tab, the
     * next tabbed screen starts on its first tab.
     */
    public static void resetCounters() {
        state = 0;
        menuColumns = 0;
        menuRows = 0;
        cursorX = 0;
        cursorY = 0;
        scrollX = 0;
        scrollY = 0;
        frameCount = 0;
    }

    public final void showMessage(String text, boolean activeRight) {
        // A one-element array sends drawTabs into its single-title branch instead of the tab row.
        drawTabs(
            new String[]{
                text
            },
            activeRight
        );
    }

    // Draws the top banner and returns its left edge.
    private static int drawBanner(int top, int height) {
        Image body = getCachedImage(18);
        Image side = getCachedImage(19);
        int width = body.getWidth();
        int bodyHeight = body.getHeight();
        // The body image is drawn twice its width and centred: a 100-pixel-wide image gives left =
        // 120 - 100 = 20 and a 200-pixel banner.
        int left = GameScreen.screenWidth / 2 - width;
        // Side columns fill only the height between the top and bottom body pieces, hence the two
        // body heights subtracted.
        drawColumn(side, 0, left, top + bodyHeight, height - (bodyHeight << 1), true);
        drawColumn(side, 2, left + width, top + bodyHeight, height - (bodyHeight << 1), true);
        drawCorners(body, left, top, width << 1, height);
        return left;
    }

    private static void drawScrollBar(int x, int y, int height, int index, int count) {
        // A non-positive count returns before anything is drawn, which also keeps the division at
        // the thumb offset away from zero.
        if (count <= 0) {
            return;
        }
        fillRect(x, y, 14, height, 1183756);
        Image arrow = getSmallImage(35);
        int width = arrow.getWidth();
        int arrowHeight = arrow.getHeight();
        ImageUtils.drawImage(GameScreen.graphics, arrow, x, y, 20);
        ImageUtils.drawImageAligned(GameScreen.graphics, arrow, 1, x, y + 2 + height, 36);
        // A touch in the top third of the track sets one scroll code and a touch in the bottom
        // third sets the other; the middle third sets nothing.
        if (GameScreen.hitTest(x, y, width, height / 3)) {
            GameScreen.pendingHit = 8192;
        } else if (GameScreen.hitTest(x, y + (height << 1) / 3, width, height / 3)) {
            GameScreen.pendingHit = 16384;
        }
        int trackTop = y + (arrowHeight + 1);
        // The thumb moves in proportion to index: height 140, index 2 of 10 gives 2 * 100 / 10 =
        // 20.
        int thumbOffset = index * (height - 40) / count;
        // The last index is pinned to height - 48 so the thumb reaches the bottom; for height 140
        // that is 92, where the proportional formula would give 90.
        if (index == count - 1) {
            thumbOffset = height - 48;
        }
        Image thumb = getSmallImage(36);
        ImageUtils.drawImage(GameScreen.graphics, thumb, x + 1, trackTop + thumbOffset, 20);
        ImageUtils.drawImageAligned(GameScreen.graphics, thumb, 1, x + 1, trackTop + thumbOffset + thumb.getHeight(), 20);
    }

    // Full-screen frame with a single title or a tab row; the selected tab is kept in state.
    private void drawTabs(String[] tabs, boolean activeRight) {
        fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 1906965);
        int sideHeight = GameScreen.screenHeight - 53;
        Image side = getSmallImage(4);
        drawRepeatedVertical(GameScreen.graphics, side, 0, 1, 28, sideHeight, true);
        drawRepeatedVertical(GameScreen.graphics, side, 2, GameScreen.screenWidth - side.getWidth() - 1, 28, sideHeight, true);
        drawSelectableImage(1, GameScreen.screenHeight - 26, GameScreen.screenWidth, getSmallImage(2), getSmallImage(3));
        Image corner = getSmallImage(5);
        drawCorners(corner, 8, 30, (corner.getWidth() << 1) - 4, corner.getHeight() << 1);
        if (tabs.length == 1) {
            Image header = getSmallImage(1);
            ImageUtils.drawImage(GameScreen.graphics, header, 1, 1, 20);
            ImageUtils.drawImageAligned(GameScreen.graphics, header, 2, GameScreen.screenWidth - 1, 1, 24);
            textStyle = 0;
            drawLabel(tabs[0], ImageUtils.alignX(GameScreen.screenWidth / 2, TextUtil.textWidth(tabs[0]), 17), 4, 16777215);
            textStyle = 1;
        } else {
            // Selection wraps: with 3 tabs, a state of 3 becomes 0 and -1 becomes 2, so callers
            // may step state up or down without bounds checks.
            int selected = state;
            game.softKeyHint = "*/#Thay \u0111\u1ed5i tab";
            byte result;
            if (tabs != null && tabs.length >= 2) {
                if (selected >= tabs.length) {
                    selected = 0;
                } else if (selected < 0) {
                    selected = tabs.length - 1;
                }
                drawSelectableImage(1, 1, GameScreen.screenWidth - 2, getSmallImage(85), getSmallImage(86));
                int tabX = 10;
                int selectedWidth = TextUtil.textWidth(tabs[0]) + 20;
                // At least four slots are drawn, so a row of two or three tabs still shows empty
                // slots.
                int slots = 4;
                if (tabs.length > 4) {
                    slots = tabs.length;
                }
                // Unselected tabs show only their first letter when the row does not fit.
                boolean compact = tabs.length * selectedWidth + 10 - 10 > GameScreen.screenWidth;
                for (int i = 0; i < slots; i++) {
                    // With exactly four slots all share (240 - 30) / 4 = 52; with more, the
                    // selected tab gets selectedWidth and the rest split what remains, e.g. 6 tabs
                    // and 50 gives (240 - 30 - 50) / 5 = 32.
                    int tabWidth = (GameScreen.screenWidth - 30 - selectedWidth) / (slots - 1);
                    if (slots == 4) {
                        tabWidth = (GameScreen.screenWidth - 30) / 4;
                    } else if (i == selected && i < tabs.length) {
                        tabWidth = selectedWidth;
                    }
                    drawSelectableImage(tabX, 4, tabWidth, getSmallImage(selected == i ? 87 : 89), getSmallImage(selected == i ? 88 : 90));
                    // The selection marker is drawn only in the four-slot layout.
                    if (selected == i && slots == 4) {
                        ImageUtils.drawImageAligned(GameScreen.graphics, getSmallImage(95), 2, tabX + tabWidth / 2, 28, 20);
                        ImageUtils.drawImage(GameScreen.graphics, getSmallImage(95), tabX + tabWidth / 2, 28, 24);
                    }
                    if (i < tabs.length) {
                        textStyle = 0;
                        drawRichText(compact && i != selected && tabs[i].length() > 0 ? tabs[i].substring(0, 1) : tabs[i],
                                tabX + tabWidth / 2, 8, 17, selected == i ? 16777215 : 10066329);
                        textStyle = 1;
                    }
                    // A tap selects that tab for the rest of this loop and consumes the touch;
                    // tabs already drawn keep the old look until the next frame, which reads the
                    // new value from state.
                    if (GameScreen.hitTest(tabX, 4, tabWidth, lineHeight + 4) && i < tabs.length) {
                        selected = i;
                        GameScreen.consumeTouch();
                    }
                    tabX += tabWidth + 3;
                }
                result = (byte) selected;
            } else {
                result = 0;
            }
            // Writing back to state is what keeps the selected tab from one frame to the next.
            state = result;
        }
        // Draws the content frame under the title or tab row.
        if (activeRight) {
            drawContentFrame(13, 40, GameScreen.screenWidth - 26, GameScreen.screenHeight - 70, 1841426, getSmallImage(96), getSmallImage(97));
        }
    }

    // Translucent ellipse under a character.
    public final void drawShadow(int x, int y) {
        GameScreen.prepareGraphics();
        GameScreen.graphics.setColor(858993459);
        // The 30x16 ellipse is centred on (x, y).
        GameScreen.graphics.fillArc(x - 15, y - 8, 30, 16, 0, 360);
    }

    private static void drawBackground() {
        tileImage(getCachedImage(102), 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    private static void drawPanel(int x, int y, int w, int h) {
        // The panel grows 5 pixels above and 5 below the requested rectangle, and the border
        // strips start 16 pixels in from each corner.
        y -= 5;
        h += 10;
        Image fill = getCachedImage(100);
        tileImage(fill, x + 5, y + 5, w - 10, h - 10);
        Image border = getSmallImage(32);
        drawRepeatedVertical(GameScreen.graphics, border, 0, x + 1, y + 16, h - 32, true);
        drawRepeatedVertical(GameScreen.graphics, border, 2, x + w - 5, y + 16, h - 32, true);
        drawRepeatedInArea(GameScreen.graphics, border, 5, x + 16, y + 1, w - 32, false);
        drawRepeatedInArea(GameScreen.graphics, border, 6, x + 16, y + h - 5, w - 32, false);
        Image corner = getSmallImage(31);
        drawCorners(corner, x, y, w, h);
    }

    public final void drawFrame(int x, int y, int w, int h) {
        // The fill is inset 3 pixels on every side so it sits inside the border images.
        fillRect(x + 3, y + 3, w - 6, h - 6, 1183498);
        drawSelectableImage(x, y, w, getSmallImage(98), getSmallImage(99));
        Image image3 = getSmallImage(99);
        drawRepeatedVertical(GameScreen.graphics, image3, 6, x, y + 10, h - 20, false);
        drawRepeatedVertical(GameScreen.graphics, image3, 5, x + w - 4, y + 10, h - 20, false);
        Image image4 = getSmallImage(100);
        drawRepeatedInArea(GameScreen.graphics, image4, 0, x + 10, y + h - 6, w - 20, true);
        Image image5 = getSmallImage(101);
        ImageUtils.drawImage(GameScreen.graphics, image5, x, y + h, 36);
        ImageUtils.drawImageAligned(GameScreen.graphics, image5, 2, x + w, y + h, 40);
    }

    private void drawWindow(int x, int y, int w, int h) {
        drawSelectableImage(x, y, w, getSmallImage(60), getSmallImage(61));
        drawSelectableImage(x, y + h - 9, w, getSmallImage(62), getSmallImage(63));
        int inner;
        // The body and side strips are drawn only when h exceeds 16; a shorter window gets just
        // its top and bottom strips.
        if ((inner = h - 16) > 0) {
            fillRect(x + 10, y + 7, w - 20, inner, 528147);
            Image image3 = getSmallImage(64);
            drawRepeatedVertical(GameScreen.graphics, image3, 0, x, y + 7, inner, true);
            drawRepeatedVertical(GameScreen.graphics, image3, 2, x + w - 10, y + 7, inner, true);
        }
    }

    public static void drawSmallPanel(int x, int y, int w, int h) {
        // The frame height is always 120, and the bottom ornaments are placed 10 pixels above that
        // edge.
        drawContentFrame(x, y, w, 120, 1775634, getSmallImage(39), getSmallImage(40));
        Image image5 = getSmallImage(41);
        ImageUtils.drawImage(GameScreen.graphics, image5, x + 7, y + 120 - 10, 36);
        ImageUtils.drawImageAligned(GameScreen.graphics, image5, 2, x + w - 7, y + 120 - 10, 40);
    }

    private static void drawBox(int x, int y, int w, int h) {
        drawContentFrame(x, y, w, h, 2367770, getSmallImage(69), getSmallImage(70));
    }

    public final boolean checkOkButton(int centerX, int centerY) {
        Image image4 = getCachedImage(20);
        ImageUtils.drawImage(GameScreen.graphics, image4, centerX, centerY, 20);
        // The image's top-left is at the given point, and the hit area is a square whose side is
        // the inherited offsetY.
        return GameScreen.hitTest(centerX, centerY, offsetY, offsetY);
    }

    private boolean checkCancelButton(int centerX, int centerY) {
        Image image3 = getSmallImage(38);
        // The image is centred 10 pixels right and down, while the hit square still starts at the
        // given point.
        ImageUtils.drawImage(GameScreen.graphics, image3, centerX + 10, centerY + 10, 3);
        return GameScreen.hitTest(centerX, centerY, offsetY, offsetY);
    }

    private void setHeader(String leftTitle) {
        // Redraws the captions, keeping the stored left caption and replacing the right one.
        drawCaptions(titleText, leftTitle);
    }

    // Soft-key label bar used at bottom of panels.
    public final void drawCaptions(String rightTitle, String selectedTitle) {
        // The first caption is drawn at the left edge and stored in titleText; the second goes at
        // the right edge only when it is non-null.
        titleText = rightTitle;
        drawTextButton(titleText, 8, GameScreen.screenHeight - 23, 20);
        if (selectedTitle != null) {
            drawTextButton(selectedTitle, GameScreen.screenWidth - 8, GameScreen.screenHeight - 23, 24);
        }
    }

    private boolean drawTextButton(String caption, int x, int y, int anchor) {
        // Buttons are 68 wide: anchor 24 moves x left by the full width and 17 by half, so x
        // becomes the right edge or the centre.
        if (anchor == 24) {
            x -= 68;
        } else if (anchor == 17) {
            x -= 34;
        }
        drawSelectableImage(x, y, 68, getSmallImage(6), getSmallImage(7));
        Image image6 = getSmallImage(8);
        for (int i = 0; i < 2; i++) {
            ImageUtils.drawImage(GameScreen.graphics, image6, x + 5, y + i * 20, 20);
            ImageUtils.drawImageAligned(GameScreen.graphics, image6, 2, x - 5 + 68, y + i * 20, 24);
        }
        if (caption != null) {
            drawColorText(caption, x + 34, y + 2, 17, 13481353);
            // The hit code follows the button's side of the screen: x = 8 is left of 100 and gives
            // 262144, x = 164 is right of 140 and gives 524288, and anything in between gives
            // 131072. A null caption never registers a hit.
            if (GameScreen.hitTestRegion(x, y, 68, 22, false)) {
                if (x < GameScreen.screenWidth / 2 - 20) {
                    GameScreen.pendingHit = 262144;
                } else if (x > GameScreen.screenWidth / 2 + 20) {
                    GameScreen.pendingHit = 524288;
                } else {
                    GameScreen.pendingHit = 131072;
                }
                return true;
            }
        }
        return false;
    }

    private void drawPillLabel(String text, int x, int y, int anchor) {
        // The pill's width follows the text plus 20 pixels of padding, and the anchor shift works
        // as in drawTextButton.
        int width = TextUtil.textWidth(text) + 20;
        if (anchor == 24) {
            x -= width;
        } else if (anchor == 17) {
            x -= width / 2;
        }
        drawSelectableImage(x, y, width, getSmallImage(91), getSmallImage(92));
        drawColorText(text, x + width / 2, y + 3, 17, 14077348);
    }

    private boolean drawToggle(int x, int y, int w, boolean active) {
        drawSelectableImage(x, y, w, getSmallImage(active ? 71 : 73), getSmallImage(active ? 72 : 74));
        if (active) {
            Image image5 = getSmallImage(75);
            ImageUtils.drawImage(GameScreen.graphics, image5, x, y + 28, 36);
            ImageUtils.drawImageAligned(GameScreen.graphics, image5, 2, x + w, y + 28, 40);
        }
        // The hit area is always 27 pixels tall, whatever the image height.
        if (GameScreen.hitTest(x, y, w, 27)) {
            GameScreen.pendingHit = 131072;
            return true;
        }
        return false;
    }

    public final boolean drawChoice(int x, int y, int w, boolean showClearText) {
        drawSelectableImage(x, y, w, getSmallImage(showClearText ? 67 : 65), getSmallImage(showClearText ? 68 : 66));
        // A hit returns true in both modes, but pendingHit is set only when showClearText is true.
        if (GameScreen.hitTest(x, y, w, 15)) {
            if (showClearText) {
                GameScreen.pendingHit = 131072;
            }
            return true;
        }
        return false;
    }

    // Handles the connection timeout and the walking-in animation of the list entries.
    public final void updateFrame() {
        // After 60 seconds of frames the scene is finished and the timer reset; offline, a text
        // notice is shown, and online, a yes/no dialog of kind 1.
        if (!GameScreen.session.online && SceneState.timer > GameScreen.secondsToFrames(60)) {
            SceneState.finishScene();
            SceneState.timer = 0;
            game.showText("M\u00e1y ch\u1ee7 \u0111ang b\u1ea3o tr\u00ec ho\u1eb7c m\u1ea1ng c\u00f3 v\u1ea5n \u0111\u1ec1");
            System.gc();
        } else if (GameScreen.session.online && SceneState.timer > GameScreen.secondsToFrames(60)) {
            SceneState.finishScene();
            SceneState.timer = 0;
            game.showDialog("Th\u00f4ng tin ph\u00e1t sinh d\u1ecb th\u01b0\u1eddng, c\u00f3 tho\u00e1t kh\u00f4ng?", (byte) 1);
            System.gc();
        }
        int midY = GameScreen.screenHeight / 2;
        int top;
        // The banner starts at screenHeight / 8 = 40 and is midY = 160 tall; the title is drawn 15
        // pixels in from its left edge and 20 pixels lower.
        int centerX = drawBanner(top = GameScreen.screenHeight / 8, midY) + 15;
        top += 20;
        drawTitle(GameScreen.map.title, centerX, top, 8, UiPainter.palette[6]);
        for (int i = 0; i < GameScreen.statList.size(); i++) {
            RandomStats stat = (RandomStats) GameScreen.statList.elementAt(i);
            // Each entry has its own stopping point: i = 0 gives 50 + 144 = 194, i = 1 gives 146,
            // i = 2 gives 98 and i = 3 gives 50, so the walkers line up staggered.
            int t = 50 + GameScreen.screenWidth * (3 - i) / 5;
            boolean next = true;
            GameScreen.spriteRenderer.step(stat.offsetX, stat.limit);
            AnimCache.drawSeqWithData(AnimCache.anims[stat.codes[1]], stat.offsetX, stat.limit, stat.slots, true, stat.codes);
            int b2 = 2;
            // Until it reaches its target, an entry moves right by 4 * (soundVolume / 16) per
            // frame, e.g. 8 pixels at volume 32, and plays with frame argument 7 instead of 2.
            if (stat.offsetX < t) {
                stat.offsetX += 4 * (GameMIDlet.soundVolume / 16);
                b2 = 7;
                next = false;
            }
            AnimCache.playFrames(AnimCache.anims[stat.codes[1]], stat.slots, (short) b2);
            AnimCache.checkFinished(AnimCache.anims[stat.codes[1]], stat.slots);
            // Once the last entry has arrived and the list holds at most three, a new entry is
            // appended and the loop stops, so at most four walk in, each after the previous one
            // arrives.
            if (next && i == GameScreen.statList.size() - 1 && i < 3) {
                RandomStats added = new RandomStats();
                GameScreen.statList.addElement(added);
                break;
            }
        }
        Image image9 = getCachedImage(44);
        // Shows 60 minus the frames-left value of the timer, using digit cells a tenth of the
        // image wide.
        ImageUtils.drawNumber(GameScreen.graphics, image9, 60 - GameScreen.framesLeft(SceneState.timer), 30, 23, image9.getWidth() / 10, 20);
    }

    public final void drawMainMenu() {
        drawBackground();
        int x = gap - 20;
        int width = GameScreen.screenWidth - (x << 1);
        int height = GameScreen.screenHeight / 2;
        int y = GameScreen.screenHeight / 4;
        drawDialogBox(x, y, width, height);
        x += 20;
        width -= 40;
        y += 20;
        String text = game.title;
        // The wrapped text is clipped to the upper half of the dialog.
        int clipHeight = height / 2;
        String[] lines = TextUtil.wrapLines(text, width);
        if (lines != null && lines.length > 0) {
            GameScreen.graphics.setColor(UiPainter.defaultColor);
            GameScreen.graphics.setClip(x, y, GameScreen.screenWidth, clipHeight);
            for (int i = 0; i < lines.length; i++) {
                int lineY;
                // A line is drawn only while its middle lies inside the clip window; rowOffset
                // scrolls the lines through it.
                if ((lineY = y + GameScreen.rowOffset + i * GameScreen.lineHeight) + GameScreen.lineHeight / 2 > y
                        && lineY < y + clipHeight - GameScreen.lineHeight / 2) {
                    drawLabel(lines[i], x, lineY, GameScreen.graphics.getColor());
                }
            }
            GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        int rowY = y + height / 3;
        int rowWidth = GameScreen.screenWidth / 2;
        rowWidth -= 60;
        rowY -= 3;
        int centerX = GameScreen.screenWidth / 2;
        drawChoice(centerX - rowWidth / 2, rowY, rowWidth, false);
        // Tapping the amount row opens screen 31.
        if (GameScreen.hitTestRegion(centerX - rowWidth / 2, rowY, rowWidth, 20, false)) {
            game.openScreen((byte) 31);
        }
        drawRichText(new StringBuffer().append(game.amountInput).append(" / ").append(game.amountMax).toString(), centerX, rowY, 17, UiPainter.defaultColor);
        // Alternates between 0 and 1 every three frames, so the four arrows bob by a pixel.
        int offset = GameScreen.frameCounter / 3 % 2;
        Image image5 = getCachedImage(24);
        drawPointer(image5, centerX - rowWidth / 2 - 20 - offset, rowY + 10, 32768);
        drawPointer(image5, centerX + rowWidth / 2 + 20 + offset, rowY + 10, 65536);
        drawPointer(image5, centerX, rowY - 20 - offset, 8192);
        drawPointer(image5, centerX, rowY + 35 + offset, 16384);
        // Both buttons sit 26 pixels above the dialog's bottom edge.
        int buttonY = GameScreen.screenHeight / 4 + height - 26;
        drawActionButton("X\u00e1c nh\u1eadn", GameScreen.screenWidth / 3 - 10, buttonY, 262144);
        drawActionButton("Hu\u1ef7", (GameScreen.screenWidth << 1) / 3 + 10, buttonY, 524288);
    }

    public final void drawNotice() {
        if (game.textLines == null) {
            return;
        }
        // The height grows with the line count: 3 lines at lineHeight 14 give 3 * 16 + 70 = 118.
        int height = game.textLines.length * (GameScreen.lineHeight + 2) + 70;
        int top = GameScreen.screenHeight / 2 - height / 2;
        drawDialogBox(10, top - 5, GameScreen.screenWidth - 20, height);
        drawLines(game.textLines, 20, top + 5, game.textLines.length, UiPainter.defaultColor);
        // Kinds 0 and 11 show one centred confirm button; every other kind moves it 60 pixels left
        // and adds a cancel button 60 pixels right of centre.
        int offsetX = (game.dialogKind == 0 || game.dialogKind == 11) ? 0 : 60;
        int offsetY = top + (height - UiPainter.padding - 5);
        drawActionButton("X\u00e1c nh\u1eadn", GameScreen.screenWidth / 2 - offsetX, offsetY, 262144);
        if (game.dialogKind == 10) {
            // While the player is not dead, kind 10 calls exitToMenu on every frame it is drawn.
            if (!GameScreen.player.isDead()) {
                game.exitToMenu();
            }
            // The countdown converts frames to seconds: a logoutTimer of 40 at a frameTime of 50
            // ms shows 2s.
            drawColorText(new StringBuffer().append((game.logoutTimer * GameScreen.frameTime) / 1000).append("s").toString(),
                GameScreen.screenWidth / 2, offsetY, 17, UiPainter.defaultColor);
            // At a logoutTimer of 1, action 0 is requested and the method returns before the
            // cancel button is drawn.
            if (game.logoutTimer == 1) {
                GameScreen.session.requestAction(0);
                return;
            }
            if (!GameScreen.keepOpen) {
                GameScreen.resetFlag = false;
            }
        }
        if (game.dialogKind != 0 && game.dialogKind != 11) {
            drawActionButton("Hu\u1ef7", (GameScreen.screenWidth / 2) + 60, offsetY, 524288);
        }
    }

    public final void drawOptionMenu() {
        int listHeight = 5;
        if (game.textLines != null) {
            listHeight += game.textLines.length * (GameScreen.lineHeight + 2);
        }
        // The height reserves lineHeight + 4 per option, while the rows below are spaced
        // lineHeight + 2 apart.
        listHeight += 20 + game.optionTexts.length * (GameScreen.lineHeight + 4);
        // The shift binds looser than the subtraction, so this is (screenHeight - listHeight) / 2;
        // the 160-wide box likewise gets left = (240 - 160) / 2 = 40.
        int top = GameScreen.screenHeight - listHeight >> 1;
        int left = GameScreen.screenWidth - 160 >> 1;
        drawDialogBox(left, top, 160, listHeight);
        if (game.textLines != null) {
            drawLines(game.textLines, left + 10, top + 8, game.textLines.length, UiPainter.defaultColor);
            top += game.textLines.length * (GameScreen.lineHeight + 2);
        }
        top += 13;
        for (int i = 0; i < game.optionTexts.length; i++) {
            if (game.dialogIndex == i) {
                drawSelectionBar(left + 4, top + i * (GameScreen.lineHeight + 2) - 2, 152);
            }
            int textColor = game.dialogIndex == i ? UiPainter.highlightColor : UiPainter.defaultColor;
            drawColorText(game.optionTexts[i], left + 20, top + i * (GameScreen.lineHeight + 2), 20, textColor);
            // Touching a row moves the highlight to it; the index is written only when it changes.
            if (GameScreen.hitTestRegion(left + 4, top + i * (GameScreen.lineHeight + 2) - 2, 152, GameScreen.lineHeight + 4, false) && game.dialogIndex != i) {
                game.dialogIndex = (byte) i;
            }
        }
        // The fixed captions bar is drawn at the bottom of the screen, outside the option box.
        drawCaptions("X\u00e1c nh\u1eadn", "Quay l\u1ea1i");
    }

}
