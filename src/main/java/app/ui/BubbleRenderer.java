package app.ui;
import javax.microedition.lcdui.Image;

import unnamed.Static;

public final class BubbleRenderer extends Painter {
    private boolean dirty2 = false;
    private GameScreen game;
    private static char[] digitChars;
    private byte[][] slotLayout = new byte[][]{{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
    private byte[][] itemGroups = new byte[][]{{10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55}, new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]};
    public byte marginX = 25;
    private static int[] barColors;

    static {
        Static.regClass(26);
        cinitclone();
    }

    public final void initialize() {
        super.mapTiles = new short[][]{{28, 178, 10001}, {27, 225, 10002}, {45, 278, 10003}, {98, 208, 10004}, {106, 260, 10005}, {50, 125, 10006}, {41, 66, 10007}, {103, 63, 10008}, {115, 26, 10009}, {166, 63, 10010}, {187, 116, 10011}, {219, 83, 10012}, {189, 170, 10013}, {180, 220, 10014}};
        // Each row holds four entries. Every value is either -1 or a row index into mapTiles,
        // which has 14 rows, indices 0 to 13.
        super.mapData = new short[][]{{-1, 3, 1, -1}, {0, 3, 2, -1}, {1, 3, -1, -1}, {5, 13, 4, 1}, {3, -1, -1, -1}, {6, -1, 3, -1}, {-1, 7, 5, -1}, {8, 9, -1, 6}, {-1, -1, 7, -1}, {-1, -1, 10, 7}, {9, 11, 12, -1}, {-1, -1, 10, 10}, {10, -1, 13, -1}, {12, -1, -1, 3}};
        this.game = GameScreen.instance;
        Painter.fontHeight = 30;
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        Painter.screenWidth = GameScreen.screenWidth;
        // The panel sits 50 px from the right edge, so it is at 190 on a 240 px screen.
        panelX = (short) (GameScreen.screenWidth - 50);
    }

    public static void resetCounters() {
        // This chained assignment sets all seven counters to 0.
        Painter.pageIndex = (byte) (Painter.mode = (byte) (Painter.selected = (byte) (Painter.count = (byte) (Painter.phase = (byte) (Painter.state = (byte) (Painter.score = 0))))));
        Painter.alpha = 0;
    }

    public final void showMessage(final String s, final boolean b) {
        drawTabs(new String[]{s}, b);
    }

    private static int drawHeader(final int n, final int n2) {
        final Image cachedImage = Painter.getCachedImage(18);
        final Image cachedImage2 = Painter.getCachedImage(19);
        final int width = cachedImage.getWidth();
        final int height = cachedImage.getHeight();
        // The header is 2 × image width wide and centred horizontally. The side strips fill the
        // height left between the top and bottom corners.
        final int n3 = GameScreen.screenWidth / 2 - width;
        tileVertical(cachedImage2, 0, n3, n + height, n2 - (height << 1), true);
        tileVertical(cachedImage2, 2, n3 + width, n + height, n2 - (height << 1), true);
        drawImageCorners(cachedImage, n3, n, width << 1, n2);
        return n3;
    }

    private static void drawProgressBar(final int n, final int n2, final int n3, final int n4, final int n5) {
        // Returning here when the total is 0 or negative also avoids a division by zero when the
        // thumb offset is computed below.
        if (n5 <= 0) {
            return;
        }
        fillRectColor(n, n2, 14, n3, 1183756);
        final Image smallImage = Painter.getSmallImage(35);
        final int width = smallImage.getWidth();
        final int height = smallImage.getHeight();
        ImageUtil.drawImage(GameScreen.graphics, smallImage, n, n2, 20);
        ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage, 1, n, n2 + 2 + n3, 36);
        // A touch in the top third of the bar queues the up code and a touch in the bottom third
        // queues the down code. The middle third does nothing.
        if (GameScreen.isTouchedArea(n, n2, width, n3 / 3)) {
            GameScreen.pendingKeyCode = 8192;
        } else if (GameScreen.isTouchedArea(n, n2 + (n3 << 1) / 3, width, n3 / 3)) {
            GameScreen.pendingKeyCode = 16384;
        }
        final int n6 = n2 + (height + 1);
        // The thumb offset scales linearly across n3 - 40 px. For example, n3 = 100, n4 = 5 and n5
        // = 10 give 5 × 60 / 10 = 30.
        int n7 = n4 * (n3 - 40) / n5;
        // The last position is pinned to n3 - 48 so the thumb ends flush at the bottom, not at the
        // plain linear value.
        if (n4 == n5 - 1) {
            n7 = n3 - 48;
        }
        final Image smallImage2 = Painter.getSmallImage(36);
        ImageUtil.drawImage(GameScreen.graphics, smallImage2, n + 1, n6 + n7, 20);
        ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage2, 1, n + 1, n6 + n7 + smallImage2.getHeight(), 20);
    }

    // Draws the screen frame with a single title, or a tab bar when several titles are given
    private void drawTabs(final String[] array, final boolean b) {
        // Everything below paints over this full-screen fill, so it has to come first or the
        // previous frame shows through the gaps.
        fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 1906965);
        final int n = GameScreen.screenHeight - 53;
        final Image smallImage = Painter.getSmallImage(4);
        tileVerticalOn(GameScreen.graphics, smallImage, 0, 1, 28, n, true);
        tileVerticalOn(GameScreen.graphics, smallImage, 2, GameScreen.screenWidth - smallImage.getWidth() - 1, 28, n, true);
        drawFramedImage(1, GameScreen.screenHeight - 26, GameScreen.screenWidth, Painter.getSmallImage(2), Painter.getSmallImage(3));
        final Image smallImage2 = Painter.getSmallImage(5);
        drawImageCorners(smallImage2, 8, 30, (smallImage2.getWidth() << 1) - 4, smallImage2.getHeight() << 1);
        // A single title gets the plain centred header. Two or more titles get the tab bar
        // instead, and a null array would fail on this length check.
        if (array.length == 1) {
            final Image smallImage3 = Painter.getSmallImage(1);
            ImageUtil.drawImage(GameScreen.graphics, smallImage3, 1, 1, 20);
            ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage3, 2, GameScreen.screenWidth - 1, 1, 24);
            Painter.textMode = 0;
            drawText(array[0], ImageUtil.alignX(GameScreen.screenWidth / 2, TextUtil.measureWidth(array[0]), 17), 4, 16777215);
            Painter.textMode = 1;
        } else {
            // The stored page index may be out of range, because key handling can step it past
            // either end. It is wrapped here before use: one past the end goes to 0, and below 0
            // goes to the last tab.
            int b2 = Painter.pageIndex;
            final String[] array2 = array;
            this.game.tabHint = "*/#Thay đổi tab";
            if (array2 != null && array2.length >= 2) {
                if (b2 >= array2.length) {
                    b2 = 0;
                } else if (b2 < 0) {
                    b2 = array2.length - 1;
                }
                drawFramedImage(1, 1, GameScreen.screenWidth - 2, Painter.getSmallImage(85), Painter.getSmallImage(86));
                int n2 = 10;
                final int n3 = TextUtil.measureWidth(array2[0]) + 20;
                int n4 = 4;
                // The bar always lays out at least 4 slots, so with 2 or 3 titles the extra slots
                // are drawn as empty tabs.
                if (array2.length > 4) {
                    n4 = array2.length;
                }
                // Inactive tabs show only their first letter when all titles do not fit
                final boolean b3 = array2.length * n3 + 10 - 10 > GameScreen.screenWidth;
                for (int i = 0; i < n4; ++i) {
                    // With more than 4 slots, the active tab takes the first title's width and the
                    // rest split what remains. For example, on a 240 px screen with 6 titles and
                    // n3 = 60, each inactive tab is (240 - 30 - 60) / 5 = 30 px.
                    int n5 = (GameScreen.screenWidth - 30 - n3) / (n4 - 1);
                    if (n4 == 4) {
                        // With exactly 4 slots, every tab gets the same width: (240 - 30) / 4 = 52
                        // px on a 240 px screen.
                        n5 = (GameScreen.screenWidth - 30) / 4;
                    } else if (i == b2 && i < array2.length) {
                        n5 = n3;
                    }
                    drawFramedImage(n2, 4, n5, Painter.getSmallImage((b2 == i) ? 87 : 89), Painter.getSmallImage((b2 == i) ? 88 : 90));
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
                    // Tapping a real tab changes the index locally, so the tabs after it in this
                    // same pass are already drawn against the new selection. The value is only
                    // stored back after the loop.
                    if (GameScreen.isTouchedArea(n2, 4, n5, Painter.fontHeight + 4) && i < array2.length) {
                        b2 = i;
                        GameScreen.resetMessage();
                    }
                    // The 3 px gap keeps neighbouring tab frames from touching.
                    n2 += n5 + 3;
                }
            } else {
                b2 = 0;
            }
            Painter.pageIndex = (byte) b2;
        }
        if (b) {
            drawFrame(13, 40, GameScreen.screenWidth - 26, GameScreen.screenHeight - 70, 1841426, Painter.getSmallImage(96), Painter.getSmallImage(97));
        }
    }

    public final void drawShadow(final int n, final int n2) {
        GameScreen.alwaysTrue();
        GameScreen.graphics.setColor(858993459);
        GameScreen.graphics.fillArc(n - 15, n2 - 8, 30, 16, 0, 360);
    }

    private static void drawBackground() {
        tileImage(Painter.getCachedImage(102), 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    private static void drawTiledFrame(final int n, int n2, final int n3, final int n4) {
        // The frame is grown by 5 px above and 5 px below the requested area, while the width
        // stays the same.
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

    private void drawListFrame(final int n, final int n2, final int n3, final int n4) {
        drawFramedImage(n, n2, n3, Painter.getSmallImage(60), Painter.getSmallImage(61));
        drawFramedImage(n, n2 + n4 - 9, n3, Painter.getSmallImage(62), Painter.getSmallImage(63));
        final int n5 = n4 - 16;
        // The middle fill and the side strips are drawn only when the height exceeds the 16 px
        // taken by the top and bottom caps.
        if (n5 > 0) {
            fillRectColor(n + 10, n2 + 7, n3 - 20, n5, 528147);
            final Image smallImage = Painter.getSmallImage(64);
            tileVerticalOn(GameScreen.graphics, smallImage, 0, n, n2 + 7, n5, true);
            tileVerticalOn(GameScreen.graphics, smallImage, 2, n + n3 - 10, n2 + 7, n5, true);
        }
    }

    public static void drawCard(final int n, final int n2, final int n3, final int n4) {
        // The card height is always 120 and does not depend on n4.
        drawFrame(n, n2, n3, 120, 1775634, Painter.getSmallImage(39), Painter.getSmallImage(40));
        final Image smallImage = Painter.getSmallImage(41);
        ImageUtil.drawImage(GameScreen.graphics, smallImage, n + 7, 110 + n2, 36);
        ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage, 2, n + n3 - 7, 110 + n2, 40);
    }

    private static void drawBox(final int n, final int n2, final int n3, final int n4) {
        drawFrame(n, n2, n3, n4, 2367770, Painter.getSmallImage(69), Painter.getSmallImage(70));
    }

    /**
     * The button image is drawn first. The hit test then uses a rowSpacing square from the same
     * corner, not the image size.
     */
    public final boolean isTouchedButton(final int n, final int n2) {
        final Image cachedImage = Painter.getCachedImage(20);
        ImageUtil.drawImage(GameScreen.graphics, cachedImage, n, n2, 20);
        return GameScreen.isTouchedArea(n, n2, super.rowSpacing, super.rowSpacing);
    }

    private boolean isTouchedIcon(final int n, final int n2) {
        ImageUtil.drawImage(GameScreen.graphics, Painter.getSmallImage(38), n + 10, n2 + 10, 3);
        return GameScreen.isTouchedArea(n, n2, super.rowSpacing, super.rowSpacing);
    }

    private void showTitle(final String s) {
        showSoftKeys(Painter.message, s);
    }

    public final void showSoftKeys(final String message, final String s) {
        Painter.message = message;
        this.drawButton(Painter.message, 8, GameScreen.screenHeight - 23, 20);
        if (s != null) {
            this.drawButton(s, GameScreen.screenWidth - 8, GameScreen.screenHeight - 23, 24);
        }
    }

    private boolean drawButton(final String s, int n, final int n2, final int n3) {
        // Anchor 24 treats n as the right edge and 17 treats it as the centre, so the 68 px button
        // is shifted by its full or half width. Any other anchor leaves n as the left edge.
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
            // The check uses the shifted left edge, so the side test below reflects where the
            // button was actually drawn.
            if (GameScreen.isTouchedArea(n, n2, 68, 22, false)) {
                // The key sent depends on which side of the screen the button sits
                if (n < GameScreen.screenWidth / 2 - 20) {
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

    private void drawLabel(final String s, int n, final int n2, final int n3) {
        final int n4 = TextUtil.measureWidth(s) + 20;
        // Uses the same anchor rules as drawButton, but the width comes from the text plus 20 px
        // of padding.
        if (n3 == 24) {
            n -= n4;
        } else if (n3 == 17) {
            n -= n4 / 2;
        }
        drawFramedImage(n, n2, n4, Painter.getSmallImage(91), Painter.getSmallImage(92));
        drawStringColored(s, n + n4 / 2, n2 + 3, 17, 14077348);
    }

    private boolean drawOption(final int n, final int n2, final int n3, final boolean b) {
        drawFramedImage(n, n2, n3, Painter.getSmallImage(b ? 71 : 73), Painter.getSmallImage(b ? 72 : 74));
        if (b) {
            final Image smallImage = Painter.getSmallImage(75);
            ImageUtil.drawImage(GameScreen.graphics, smallImage, n, n2 + 28, 36);
            final int n4 = n + n3;
            ImageUtil.drawImageAnchored(GameScreen.graphics, smallImage, 2, n4, n2 + 28, 40);
        }
        // The touch strip is 27 px tall whatever the frame looks like. A touch always queues the
        // select code.
        if (GameScreen.isTouchedArea(n, n2, n3, 27)) {
            GameScreen.pendingKeyCode = 131072;
            return true;
        }
        return false;
    }

    public final boolean isTouchedOption(final int n, final int n2, final int n3, final boolean b) {
        drawFramedImage(n, n2, n3, Painter.getSmallImage(b ? 67 : 65), Painter.getSmallImage(b ? 68 : 66));
        // Any touch on the 15 px strip is reported, but the select code is queued only when b is
        // true.
        if (GameScreen.isTouchedArea(n, n2, n3, 15)) {
            if (b) {
                GameScreen.pendingKeyCode = 131072;
            }
            return true;
        }
        return false;
    }

    public final void update() {
        // Both branches fire only after the same timeout. They differ in whether the network
        // reported an error. Either way the delay is reset so the prompt is not raised again on
        // the next frame.
        if (!GameScreen.network.hasError && Scene.delay > GameScreen.getTimeout(60)) {
            Scene.leave();
            Scene.delay = 0;
            this.game.showStatus("Máy chủ đang bảo trì hoặc mạng có vấn đề");
            System.gc();
        } else if (GameScreen.network.hasError && Scene.delay > GameScreen.getTimeout(60)) {
            Scene.leave();
            Scene.delay = 0;
            this.game.showDialog("Thông tin phát sinh dị thường, có thoát không?", (byte) 1);
            System.gc();
        }
        final int n = GameScreen.screenHeight / 2;
        final int n2 = GameScreen.screenHeight / 8;
        final int n3 = drawHeader(n2, n) + 15;
        final int n4 = n2 + 20;
        drawTextWrapped(GameScreen.localPlayer.displayName, n3, n4, 8, Painter.palette[6]);
        for (int i = 0; i < GameScreen.wordList.size(); ++i) {
            final StatRoll ratingEntry = (StatRoll) GameScreen.wordList.elementAt(i);
            // Each entry's resting x moves left as the index grows. On a 240 px screen that is
            // 194, 146 and 98 for entries 0 to 2.
            final int x2 = 50 + GameScreen.screenWidth * (3 - i) / 5;
            boolean b3 = true;
            GameScreen.renderer.setPosition(ratingEntry.baseX, ratingEntry.baseY);
            AnimationCache.playAtData(AnimationCache.animations[ratingEntry.attributes[1]], ratingEntry.baseX, ratingEntry.baseY, ratingEntry.slots, true, ratingEntry.attributes);
            int n9 = 2;
            // Entries slide in from the left until they reach their target position
            if (ratingEntry.baseX < x2) {
                // The step is 4 × (tileSize / 16) using integer division, so it is 4 at tileSize
                // 16 and 0 for any tileSize below 16. An entry can overshoot its target by less
                // than one step.
                ratingEntry.baseX += 4 * (GameMIDlet.tileSize / 16);
                n9 = 7;
                b3 = false;
            }
            AnimationCache.setFrames(AnimationCache.animations[ratingEntry.attributes[1]], ratingEntry.slots, (short) n9);
            AnimationCache.checkFrames(AnimationCache.animations[ratingEntry.attributes[1]], ratingEntry.slots);
            // A new entry is added only after the current last one has settled, and only while i <
            // 3, so the list grows to at most 4 entries one at a time. The loop stops at once
            // because the vector has just changed size.
            if (b3 && i == GameScreen.wordList.size() - 1 && i < 3) {
                final StatRoll ratingEntry2 = new StatRoll();
                GameScreen.wordList.addElement(ratingEntry2);
                break;
            }
        }
        final Image cachedImage = Painter.getCachedImage(44);
        // The number shown counts up from the remaining time, using a 60 unit base.
        ImageUtil.drawNumber(GameScreen.graphics, cachedImage, 60 - GameScreen.getRemaining(Scene.delay), 30, 23, cachedImage.getWidth() / 10, 20);
    }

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
        final String[] array = TextUtil.wrap(this.game.pendingTitle, n4);
        if (array != null && array.length > 0) {
            GameScreen.graphics.setColor(Painter.defaultColor);
            GameScreen.graphics.setClip(n3, n5, GameScreen.screenWidth, n6);
            for (int i = 0; i < array.length; ++i) {
                // pointerDeltaY scrolls the wrapped lines. A line is drawn only if it lies mostly
                // inside the clip window, and the clip is restored to the full screen afterwards.
                final int n22 = n5 + GameScreen.pointerDeltaY + i * GameScreen.lineHeight;
                if (n22 + GameScreen.lineHeight / 2 > n5 && n22 < n5 + n6 - GameScreen.lineHeight / 2) {
                    drawText(array[i], n3, n22, GameScreen.graphics.getColor());
                }
            }
            GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        int n23 = n5 + n2 / 3;
        int n24 = GameScreen.screenWidth / 2;
        // On a 240 px screen the value box is 240 / 2 - 60 = 60 px wide, centred.
        n24 -= 60;
        n23 -= 3;
        final int centerX = GameScreen.screenWidth / 2;
        // This call is only used for drawing. Its return value is ignored, and a touch on the box
        // is checked separately just below with its own call.
        this.isTouchedOption(centerX - n24 / 2, n23, n24, false);
        if (GameScreen.isTouchedArea(centerX - n24 / 2, n23, n24, 20, false)) {
            this.game.handleAction((byte) 31);
        }
        drawRichText(new StringBuffer().append(this.game.pendingCount).append(" / ").append(this.game.pendingMaxCount).toString(), centerX, n23, 17, Painter.defaultColor);
        // Alternates 0 and 1 every 3 frames, so the four arrows nudge outward by one pixel.
        final int n25 = GameScreen.frameCounter / 3 % 2;
        final Image cachedImage = Painter.getCachedImage(24);
        drawArrow(cachedImage, centerX - n24 / 2 - 20 - n25, n23 + 10, 32768);
        drawArrow(cachedImage, centerX + n24 / 2 + 20 + n25, n23 + 10, 65536);
        drawArrow(cachedImage, centerX, n23 - 20 - n25, 8192);
        drawArrow(cachedImage, centerX, n23 + 35 + n25, 16384);
        final int n27 = GameScreen.screenHeight / 4 + n2 - 26;
        drawMenuButton("Xác nhận", GameScreen.screenWidth / 3 - 10, n27, 262144);
        drawMenuButton("Huỷ", (GameScreen.screenWidth << 1) / 3 + 10, n27, 524288);
    }

    public final void drawTimerDialog() {
        if (this.game.dialogLines == null) {
            return;
        }
        // The dialog height is lines × (lineHeight + 2) + 70 and is centred vertically.
        final int n = this.game.dialogLines.length * (GameScreen.lineHeight + 2) + 70;
        final int n2 = GameScreen.screenHeight / 2 - n / 2;
        drawFrame2(10, n2 - 5, GameScreen.screenWidth - 20, n);
        drawList(this.game.dialogLines, 20, n2 + 5, this.game.dialogLines.length, Painter.defaultColor);
        int n3 = GameScreen.screenWidth / 2;
        // Types 0 and 11 show only a centred confirm button. Every other type moves confirm 60 px
        // left and adds a cancel button 60 px right of centre.
        if (this.game.dialogType != 0 && this.game.dialogType != 11) {
            n3 -= 60;
        }
        final int n4 = n2 + (n - Painter.fontSize - 5);
        drawMenuButton("Xác nhận", n3, n4, 262144);
        if (this.game.dialogType == 10) {
            // Once the player is no longer dead, this countdown dialog hands control back to the
            // game.
            if (!GameScreen.player.isDead()) {
                this.game.returnToGame();
            }
            // The countdown is in frames, so seconds = deathTimer × frameDelay / 1000.
            drawStringColored(new StringBuffer().append(this.game.deathTimer * GameScreen.frameDelay / 1000).append("s").toString(), GameScreen.screenWidth / 2, n4, 17, Painter.defaultColor);
            // On the final tick the command is sent and drawing stops here, so the cancel button
            // is not drawn on that frame.
            if (this.game.deathTimer == 1) {
                GameScreen.network.sendCommand(0);
                return;
            }
            if (!GameScreen.inGame) {
                GameScreen.dialogShown = false;
            }
        }
        if (this.game.dialogType != 0 && this.game.dialogType != 11) {
            drawMenuButton("Huỷ", GameScreen.screenWidth / 2 + 60, n4, 524288);
        }
    }

    public final void drawItemList() {
        int n = 5;
        if (this.game.dialogLines != null) {
            n += this.game.dialogLines.length * (GameScreen.lineHeight + 2);
        }
        // Total height is the optional text block plus 20, plus lineHeight + 4 per option. The
        // frame is 160 px wide and centred, so on a 240 px screen it starts at x = 40.
        final int total = n + (20 + this.game.menuOptions.length * (GameScreen.lineHeight + 4));
        int n2 = GameScreen.screenHeight - total >> 1;
        final int n3 = GameScreen.screenWidth - 160 >> 1;
        drawFrame2(n3, n2, 160, total);
        if (this.game.dialogLines != null) {
            drawList(this.game.dialogLines, n3 + 10, n2 + 8, this.game.dialogLines.length, Painter.defaultColor);
            n2 += this.game.dialogLines.length * (GameScreen.lineHeight + 2);
        }
        final int n5 = n2 + 13;
        for (int i = 0; i < this.game.menuOptions.length; ++i) {
            if (this.game.menuIndex == i) {
                this.drawCloseButton(n3 + 4, n5 + i * (GameScreen.lineHeight + 2) - 2, 152);
            }
            final int n6 = n5 + i * (GameScreen.lineHeight + 2);
            int sc = Painter.defaultColor;
            if (this.game.menuIndex == i) {
                sc = Painter.accentColor;
            }
            drawStringColored(this.game.menuOptions[i], n3 + 20, n6, 20, sc);
            // Touch only moves the highlight when it lands on a different row, so the current
            // index is left untouched otherwise.
            if (GameScreen.isTouchedArea(n3 + 4, n5 + i * (GameScreen.lineHeight + 2) - 2, 152, GameScreen.lineHeight + 4, false) && this.game.menuIndex != i) {
                this.game.menuIndex = (byte) i;
            }
        }
        this.showSoftKeys("Xác nhận", "Quay lại");
    }
}
