/*
 * Static drawing helpers for the game's screens, all painting through the shared
 * GameScreen.graphics context. Text uses a small markup: drawRichText pulls out the inline image
 * markers built by formatTag and passes each text run to drawColorCodedText, which switches colour
 * at the '|NN' codes built by formatIndex and draws each run through drawTextWithScale according
 * to textMode. Panels, frames and nine-patches are built from tiled, flipped or rotated images,
 * many fetched through two id-keyed caches that store a 1x1 placeholder for anything that fails to
 * load. Layout sizes, the palette and both caches are static state that cinitclone sets from the
 * static initializer and clears wipes, so helpers that read them must not run between clears and
 * the next cinitclone.
 */
package app.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Static;

public abstract class Painter implements GameConstants {
    public static byte unitSize;
    public static byte iconSize;
    public static byte fontSize;
    public static byte smallIconSize;
    public static byte padding;
    public static byte margin;
    public static int contentWidth;
    public static byte itemHeight;
    public static short itemWidth;
    public static short boxSize;
    public static int defaultColor;
    public static int defaultTextColor;
    public static int highlightColor;
    public static int[] palette;
    public static byte[] paletteIndices;
    public static String[] codeLetters;
    public byte itemSpacing = 18;
    public static int textMode;
    public static byte fontHeight;
    public byte mode = 0;
    /**
     * Computed once per instance from GameScreen.screenWidth at construction, 50 pixels narrower,
     * so a later change to the screen width does not reach existing instances.
     */
    public short panelWidth = (short)(GameScreen.screenWidth - 50);
    public short[][] regions;
    public short[][] hitAreas;
    public static byte pageIndex;
    public static boolean tipVisible;
    public static byte alpha;
    public static byte guideStage;
    public static byte guideTarget;
    public static byte count;
    public static byte guideCount;
    public static byte guideIndex;
    public static int score;
    public static String tipCaption;
    public static String tipText;
    public static short tipX;
    public static short tipY;
    public static short tipArrowX;
    public static byte gridColumns;
    public static byte gridRows;
    public static byte maxItems;
    public static byte slotRows;
    public static byte slotColumns;
    public static byte shopRows;
    public static byte pageSize;
    /**
     * Keyed by the decimal string of an image id and filled lazily by getCachedImage; cinitclone
     * replaces it with an empty table and clears sets it to null.
     */
    static Hashtable imageCache;
    /**
     * Same keying as imageCache but holds the "s"-prefixed small images loaded by getSmallImage,
     * so a small and a normal image with the same id never collide.
     */
    public static Hashtable smallImageCache;
    /**
     * Shared by every drawList call rather than kept per list, so all lists scrolled through
     * drawList advance and reset together.
     */
    static byte scrollOffset;

    /**
     * Draws s on a light panel that extends 5 pixels beyond the text on each side and is
     * lineHeight + 4 tall, with the text 2 pixels below the panel top; for example, text 40 pixels
     * wide gets a 50-pixel panel. Null or empty text draws nothing.
     */
    public static void drawLabel(final int x, final int y, final String s, final int anchor) {
        if (s != null && s.length() > 0) {
            final int textWidth = TextUtil.measureWidth(s);
            final int boxHeight = GameScreen.lineHeight + 4;
            final int left = ImageUtil.alignX(x, textWidth, anchor);
            final int top = ImageUtil.alignY(y, textWidth, anchor);
            drawLightPanel(left - 5, top, textWidth + 10, boxHeight);
            drawText(s, left, top + 2, 16777215);
        }
    }

    /**
     * Always anchors at 20 (TOP|LEFT in Graphics) and returns the drawn width, or 2 for null or
     * empty text so callers that add the result to x still advance a little.
     */
    public static int drawText(final String s, final int x, final int y, final int color) {
        return (s != null && !s.equals("")) ? drawRichText(s, x, y, 20, color) : 2;
    }

    /**
     * Returns the pixel width used: the bubble width for "@@" input, otherwise
     * TextUtil.measureWidth of the whole string as passed, image markers and colour codes
     * included. The anchor only sets the starting point; the pieces themselves are drawn at anchor
     * 20.
     */
    public static int drawRichText(final String s, final int x, final int y, final int anchor, int color) {
        if (s == null || s.equals("")) {
            return 2;
        }
        // "@@" introduces a bubble description with five '/'-separated values
        if (s.startsWith("@@")) {
            final String substring = s.substring(2);
            final String[] split = TextUtil.split(substring, "/");
            final int first = Integer.parseInt(split[0]);
            final int second = Integer.parseInt(split[1]);
            final byte type = Byte.parseByte(split[2]);
            final int bubbleWidth = Integer.parseInt(split[3]);
            final boolean flagged = Integer.parseInt(split[4]) == 1;
            // For example "@@30/100/2/80/1" draws a bar 80 pixels wide with values 30 and 100,
            // type 2 and the flag set, then returns 80. Fewer than five fields, or non-numeric
            // fields, throw from the array access or the parse calls.
            GameScreen.renderer.drawProgressBar(ImageUtil.alignX(x, bubbleWidth, anchor), y + 2, bubbleWidth, first, second, type, flagged);
            return bubbleWidth;
        }
        final int alignX = ImageUtil.alignX(x, TextUtil.measureWidth(s), anchor);
        final int alignY = ImageUtil.alignY(y, GameScreen.lineHeight, anchor);
        Graphics graphics = GameScreen.graphics;
        final String s2 = s;
        final int drawY = alignY;
        int drawX = alignX;
        Graphics graphics2 = graphics;
        if (s2 != null && !s2.equals("")) {
            // "\u03ba" followed by three digits embeds an inline image
            int i = s2.indexOf("\u03ba");
            int index = 0;
            Image loadImage = null;
            // A marker counts only if three characters follow it; a marker closer than that to the
            // end stays in the text and is drawn as ordinary characters.
            while (i != -1 && i + 4 <= s2.length()) {
                // Skips any marker that falls inside the four characters already consumed by the
                // previous marker.
                if (i >= index) {
                    try {
                        final int code = Integer.parseInt(s2.substring(i + 1, i + 4));
                        loadImage = GameScreen.getImage(code / 100, code % 100);
                        // An unknown image or unparsable digits leave index unchanged, so the
                        // marker characters are drawn as plain text in the next run.
                        if (loadImage == null) {
                            i = s2.indexOf("\u03ba", i + 1);
                            continue;
                        }
                    }
                    catch (Exception ex) {
                        i = s2.indexOf("\u03ba", i + 1);
                        continue;
                    }
                    // Draws the text between the previous marker and this one, then reads back the
                    // Graphics colour, because a '|NN' code inside that run may have changed it
                    // and the next run must continue in that colour.
                    drawX += drawColorCodedText(graphics2, s2.substring(index, i), drawX, drawY, 20, color);
                    color = graphics2.getColor();
                    if (loadImage != null) {
                        ImageUtil.drawImage(graphics2, loadImage, drawX, drawY + (GameScreen.lineHeight - loadImage.getHeight()) / 2, 20);
                        drawX = drawX + loadImage.getWidth() + 1;
                    }
                }
                index = i + 4;
                i = s2.indexOf("\u03ba", i + 4);
            }
            // Draws whatever follows the last consumed marker, or the whole string if no marker
            // was used.
            drawColorCodedText(graphics2, (index > 0) ? s2.substring(index) : s2, drawX, drawY, 20, color);
        }
        return TextUtil.measureWidth(s);
    }

    /**
     * Returns the image width plus 2 pixels of spacing, or 0 when the image is missing, so callers
     * can chain icons and text along x.
     */
    public static int drawIconText(final int x, final int y, final int group, final int index, final int anchor) {
        final Image loadImage = GameScreen.getImage(group, index);
        ImageUtil.drawImage(GameScreen.graphics, loadImage, x, y, anchor);
        return (loadImage != null) ? (loadImage.getWidth() + 2) : 0;
    }

    /**
     * On a cache miss, ids 99 to 102 are generated in code (a 1x1 image or 20x20 solid fills) and
     * any other id is loaded from GameMIDlet.pngPath followed by the id, for example id 7 from
     * pngPath + "7". A failed load is replaced by image 99 and that placeholder is cached under
     * the requested id, so the load is not tried again until cinitclone rebuilds the table. Throws
     * if called after clears and before cinitclone, because the table is then null.
     */
    public static Image getCachedImage(final int id) {
        Image image;
        if ((image = (Image)Painter.imageCache.get(new StringBuffer().append(id).toString())) == null) {
            switch (id) {
                case 99: {
                    image = Image.createImage(1, 1);
                    break;
                }
                case 100: {
                    image = ImageUtil.createSolidImage(20, 20, -232842732);
                    break;
                }
                case 102: {
                    image = ImageUtil.createSolidImage(20, 20, -1358954496);
                    break;
                }
                case 101: {
                    image = ImageUtil.createSolidImage(20, 20, -891361065);
                    break;
                }
                default: {
                    image = ImageUtil.loadPix(new StringBuffer().append(GameMIDlet.pngPath).append(id).toString());
                    break;
                }
            }
            // Only the default branch can leave image null, since Image.createImage reports
            // failure by throwing rather than returning null.
            if (image == null) {
                image = getCachedImage(99);
            }
            Painter.imageCache.put(new StringBuffer().append(id).toString(), (Object)image);
        }
        return image;
    }

    /**
     * Loads pngPath + "s" + id, for example "s106" for id 106, and falls back to the shared 1x1
     * placeholder from getCachedImage; both hits and fallbacks are remembered in smallImageCache.
     */
    public static Image getSmallImage(final int id) {
        Image pix;
        if ((pix = (Image)Painter.smallImageCache.get(new StringBuffer().append(id).toString())) == null) {
            if ((pix = ImageUtil.loadPix(new StringBuffer().append(GameMIDlet.pngPath).append("s").append(id).toString())) == null) {
                pix = getCachedImage(99);
            }
            Painter.smallImageCache.put(new StringBuffer().append(id).toString(), (Object)pix);
        }
        return pix;
    }

    public static void drawLine(final int x1, final int y1, final int x2, final int y2, final int color) {
        GameScreen.graphics.setColor(color);
        GameScreen.graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Index 0 and indices outside the array both return the live defaultColor, not palette[0];
     * with the 18-entry palette from cinitclone, index 17 returns palette[17] and index 18 falls
     * back to defaultColor.
     */
    public static int getPaletteColor(final int index) {
        return (index < Painter.palette.length && index > 0) ? Painter.palette[index] : Painter.defaultColor;
    }

    /**
     * Converts the touch point to a row-major map cell index by adding the camera offset and
     * dividing by tileSize; for example, touch (40, 20), camera (8, 0) and tileSize 16 give column
     * 3 and row 1, so with mapWidth 10 the result is 13.
     */
    public static int getScreenCell() {
        return (GameScreen.touchX + TileMap.cameraX) / GameMIDlet.tileSize + (GameScreen.touchY + TileMap.cameraY) / GameMIDlet.tileSize * GameScreen.map.mapWidth;
    }

    /**
     * Looks up a palette slot through paletteIndices; with cinitclone's table, index 2 gives
     * paletteIndices[2] = 4 and so palette[4].
     */
    public static int getPaletteColorAt(final int index) {
        return getPaletteColor(Painter.paletteIndices[index]);
    }

    // Builds a "|NN" colour code understood by drawColorCodedText
    public static String formatIndex(final int colorIndex) {
        // Pads single digits so the code is always two digits, since drawColorCodedText reads
        // exactly two: 7 gives "|07" and 12 gives "|12".
        return new StringBuffer("|").append((colorIndex < 10) ? "0" : "").append(colorIndex).toString();
    }

    // Builds an inline image marker understood by drawRichText
    public static String formatTag(final int group, final int index) {
        return new StringBuffer("\u03ba").append(group).append(index > 9 ? "" : "0").append(index).toString();
    }

    /**
     * Draws image as the left cap, tiles middle between the caps, then draws image again at the
     * right end with transform 2. With totalWidth 100 and a 10-pixel cap, the middle covers x + 10
     * up to x + 90. Returns whether the bar, widened by 5 pixels on every side, was touched; a
     * null image draws nothing and returns false.
     */
    public static boolean drawFramedImage(final int x, final int y, final int totalWidth, final Image image, final Image middle) {
        if (image == null) {
            return false;
        }
        final int width = image.getWidth();
        final int height = image.getHeight();
        ImageUtil.drawImage(GameScreen.graphics, image, x, y, 20);
        if (middle != null) {
            tileHorizontal(middle, 0, x + width, y, totalWidth - 2 * width, true);
        }
        ImageUtil.drawImageRegion(GameScreen.graphics, image, 0, 0, width, height, 2, x + totalWidth - image.getWidth(), y, 20);
        return GameScreen.isTouchedArea(x - 5, y - 5, totalWidth + 10, height + 10, false);
    }

    public static int drawTextWrapped(final String s, final int x, final int y, final int anchor, final int color) {
        // Wraps s to the screen width minus a margin of x on both sides, then draws the lines
        // through drawListPage.
        return drawListPage(TextUtil.wrap(s, GameScreen.screenWidth - 2 * x), x, y, anchor, color);
    }

    public static int drawListPage(final String[] lines, final int x, final int y, final int count, final int color) {
        return drawList(lines, x, y, GameScreen.lineHeight, count, color);
    }

    public static int drawList(final String[] lines, final int x, final int y, final int lineSpacing, final int count, int color) {
        // Resets the shared offset once it would show past the end; for 5 lines and count 3 the
        // offset runs 0, 1, 2, reaches 3 and is reset to 0 on the next call before drawing.
        if (scrollOffset + count > lines.length) {
            scrollOffset = 0;
        }
        // Scrolls only when the lines exceed count, and only on frames where frameCounter % 20 is
        // 19, so the list moves one line every 20 frames.
        if (lines.length > count && GameScreen.frameCounter % 20 == 0x13) {
            ++scrollOffset;
        }
        GameScreen.graphics.setColor(color);
        for (int i = 0; i < count; ++i) {
            if (i + scrollOffset >= lines.length) {
                break;
            }
            drawText(lines[i + scrollOffset], x, y + lineSpacing * i, color);
            // Carries forward any colour change made by a '|NN' code so the next line continues in
            // it.
            color = GameScreen.graphics.getColor();
        }
        // Returns the number of line slots the list fills (at most count), not the number of lines
        // drawn after scrolling.
        return Math.min(lines.length, count);
    }

    public static final void drawOutlinedText(final String s, final int x, final int y, final int color, final int outlineColor, final int anchor, final boolean outlined) {
        if (s == null) {
            return;
        }
        // An outlineColor of -1 turns the outline off.
        if (outlineColor != -1) {
            // Permission 12 sets the outline strength: 0 draws all four 1-pixel offsets, 1 only
            // the right and lower ones, and 2 none. The fill is always drawn last so it sits on
            // top of the outline.
            if (outlined && SaveSettings.getPermission(12) != 2) {
                GameScreen.graphics.setColor(outlineColor);
                TextUtil.drawText(s, x + 1, y, anchor);
                TextUtil.drawText(s, x, y + 1, anchor);
            }
            if (outlined && SaveSettings.getPermission(12) == 0) {
                GameScreen.graphics.setColor(outlineColor);
                TextUtil.drawText(s, x - 1, y, anchor);
                TextUtil.drawText(s, x, y - 1, anchor);
            }
        }
        else if (outlined && outlineColor != -1) {
            GameScreen.graphics.setColor(outlineColor);
            TextUtil.drawText(s, x + 1, y, anchor);
            TextUtil.drawText(s, x, y + 1, anchor);
            TextUtil.drawText(s, x - 1, y, anchor);
            TextUtil.drawText(s, x, y - 1, anchor);
        }
        GameScreen.graphics.setColor(color);
        TextUtil.drawText(s, x, y, anchor);
    }

    /**
     * Draws as many lines, starting at lines[first], as fit in height at lineHeight + 2 per line.
     * Returns 1 plus the number of lines that do not fit, which is the count of valid first
     * positions; for example, height 100 and lineHeight 18 fit 5 lines, so 8 lines return 4. Null
     * lines draws nothing and returns 1.
     */
    public static byte drawWrappedLines(final int x, final int y, final int height, final String[] lines, final int first, int color) {
        byte steps = 1;
        if (lines == null) {
            return steps;
        }
        final int visible = height / (GameScreen.lineHeight + 2);
        if (visible < lines.length) {
            steps += (byte)(lines.length - visible);
        }
        GameScreen.graphics.setColor(color);
        for (int i = 0; i < visible; ++i) {
            if (i + first >= lines.length) {
                break;
            }
            drawText(lines[i + first], x, y + (GameScreen.lineHeight + 2) * i, color);
            color = GameScreen.graphics.getColor();
        }
        return steps;
    }

    public static int drawColoredText(final String s, final int x, final int y, final int anchor, final int color) {
        return drawColorCodedText(GameScreen.graphics, s, x, y, anchor, color);
    }

    /**
     * Splits s at each '|' followed by two digits, draws the text before the code in the current
     * colour, then switches to that palette colour. For "ab|02cd" it draws "ab", sets palette
     * entry 2 and draws "cd" right after. A '|' not followed by two digits is drawn as text.
     * Returns TextUtil.measureWidth of the whole s, codes included.
     */
    public static int drawColorCodedText(final Graphics graphics, final String s, int x, final int y, final int anchor, final int color) {
        graphics.setColor(color);
        int start = 0;
        int bar = s.indexOf('|');
        while (bar != -1) {
            // A '|' within the last two characters cannot carry a code, so scanning stops and the
            // rest is drawn as is.
            if (s.length() <= bar + 2) {
                break;
            }
            int colorIndex;
            try {
                colorIndex = Integer.parseInt(s.substring(bar + 1, bar + 3));
            }
            catch (Exception ex) {
                bar = s.indexOf('|', bar + 1);
                continue;
            }
            if (bar > start) {
                // Only this step advances x, so each run starts where the previous one ended.
                x += drawTextWithScale(graphics, s.substring(start, bar), x, y, anchor);
            }
            graphics.setColor(getPaletteColor(colorIndex));
            start = bar + 3;
            bar = s.indexOf('|', bar + 3);
        }
        if (start > 0) {
            drawTextWithScale(graphics, s.substring(start), x, y, anchor);
        }
        else {
            drawTextWithScale(graphics, s, x, y, anchor);
        }
        return TextUtil.measureWidth(s);
    }

    /**
     * Maps keyCode 8192, 16384 and 32768 to transforms 6, 5 and 2, and any other code to 0. Draws
     * the image centred at (x, y) with anchor 3 (HCENTER|VCENTER). A touch inside a box 20 pixels
     * wider on each side and 5 pixels taller on each side stores keyCode in
     * GameScreen.pendingKeyCode; a 30x20 image at (100, 50) reacts to x 65 to 134 and y 35 to 64.
     */
    public static void drawAligned(final Image image, final int x, final int y, final int keyCode) {
        int transform = 0;
        switch (keyCode) {
            case 8192: {
                transform = 6;
                break;
            }
            case 16384: {
                transform = 5;
                break;
            }
            case 32768: {
                transform = 2;
                break;
            }
        }
        ImageUtil.drawImageAnchored(GameScreen.graphics, image, transform, x, y, 3);
        if (GameScreen.isTouchedArea(x - image.getWidth() / 2 - 20, y - image.getHeight() / 2 - 5, image.getWidth() + 40, image.getHeight() + 10, false)) {
            GameScreen.pendingKeyCode = keyCode;
        }
    }

    public static Image loadTextImage(final String s) {
        return ImageUtil.createTextImage(GameConstants.smallFont, s, 16773118, 1776411);
    }

    /**
     * Tiles image along x from x to x + length, stepping by the image width when horizontal is
     * true and by its height otherwise; drawFrame uses the second form with transforms 5 and 6 for
     * its top and bottom edges. The last tile is cropped to the remaining length: a 16-pixel step
     * over length 50 draws at offsets 0, 16 and 32, then 2 pixels at 48.
     */
    public static void tileImageOn(final Graphics graphics, final Image image, final int transform, final int x, final int y, final int length, final boolean horizontal) {
        if (image == null) {
            return;
        }
        final int step = horizontal ? image.getWidth() : image.getHeight();
        for (int i = x; i < x + length; i += step) {
            if (i + step > x + length) {
                if (horizontal) {
                    ImageUtil.drawImageRegion(graphics, image, 0, 0, x + length - i, image.getHeight(), transform, i, y, 20);
                }
                else {
                    ImageUtil.drawImageRegion(graphics, image, 0, 0, image.getWidth(), x + length - i, transform, i, y, 20);
                }
            }
            else {
                ImageUtil.drawImageAnchored(graphics, image, transform, i, y, 20);
            }
        }
    }

    /**
     * The y-axis counterpart of tileImageOn: it steps down from y to y + length and crops the last
     * tile to the remaining height, or to the remaining width when vertical is false.
     */
    public static void tileVerticalOn(final Graphics graphics, final Image image, final int transform, final int x, final int y, final int length, final boolean vertical) {
        if (image == null) {
            return;
        }
        final int step = vertical ? image.getHeight() : image.getWidth();
        for (int i = y; i < y + length; i += step) {
            if (i + step > y + length) {
                if (vertical) {
                    ImageUtil.drawImageRegion(graphics, image, 0, 0, image.getWidth(), y + length - i, transform, x, i, 20);
                }
                else {
                    ImageUtil.drawImageRegion(graphics, image, 0, 0, y + length - i, image.getHeight(), transform, x, i, 20);
                }
            }
            else {
                ImageUtil.drawImageAnchored(graphics, image, transform, x, i, 20);
            }
        }
    }

    public static void tileVertical(final Image img, final int transform, final int x, final int y, final int length, final boolean vertical) {
        // Draws on the shared screen Graphics and always steps by the image height.
        tileVerticalOn(GameScreen.graphics, img, transform, x, y, length, true);
    }

    public static void tileHorizontal(final Image img, final int transform, final int x, final int y, final int length, final boolean horizontal) {
        // Draws on the shared screen Graphics and always steps by the image width.
        tileImageOn(GameScreen.graphics, img, transform, x, y, length, true);
    }

    /**
     * Draws one corner image at all four corners of the rectangle. The anchors 20, 24, 36 and 40
     * (top-left, top-right, bottom-left and bottom-right in Graphics) keep each copy inside the
     * rectangle, and transforms 0, 2, 1 and 3 orient it for its corner.
     */
    public static void drawImageCorners(final Image image, final int x, final int y, final int width, final int height) {
        if (image == null) {
            return;
        }
        ImageUtil.drawImage(GameScreen.graphics, image, x, y, 20);
        ImageUtil.drawImageAnchored(GameScreen.graphics, image, 2, x + width, y, 24);
        ImageUtil.drawImageAnchored(GameScreen.graphics, image, 1, x, y + height, 36);
        ImageUtil.drawImageAnchored(GameScreen.graphics, image, 3, x + width, y + height, 40);
    }

    /**
     * Fills the rectangle with image tiles row by row and crops the last column and row. A 20x20
     * tile over 50x30 draws columns 20, 20 and 10 wide and rows 20 and 10 tall.
     */
    public static void tileImage(final Image image, final int x, final int y, final int width, final int height) {
        if (image == null) {
            return;
        }
        final int tileWidth = image.getWidth();
        final int tileHeight = image.getHeight();
        for (int i = y; i < y + height; i += tileHeight) {
            for (int j = x; j < x + width; j += tileWidth) {
                ImageUtil.drawImageRegion(GameScreen.graphics, image, 0, 0, Math.min(x + width - j, tileWidth), Math.min(y + height - i, tileHeight), 0, j, i, 20);
            }
        }
    }

    public final void drawTip() {
        if (Painter.tipText == null) {
            return;
        }
        // The box width comes from the character count, not the measured text; 12 characters at
        // charWidth 8 give an 86-pixel box.
        final int boxWidth = Painter.tipText.length() * GameScreen.charWidth - 10;
        drawDarkPanel(Painter.tipX, Painter.tipY, boxWidth, GameScreen.lineHeight + 2);
        // Anchor 17 (TOP|HCENTER) centres the text at tipX plus half the character count times
        // charWidth, with integer division, so 12 characters at width 8 centre at tipX + 48.
        drawRichText(Painter.tipText, Painter.tipX + Painter.tipText.length() / 2 * GameScreen.charWidth, Painter.tipY, 17, 0);
        // The arrow from small image 106 sits just below the box and drops 3 pixels on frames
        // where frameCounter % 20 is 0.
        ImageUtil.drawImage(GameScreen.graphics, getSmallImage(106), Painter.tipArrowX, Painter.tipY + GameScreen.lineHeight + ((GameScreen.frameCounter % 20 == 0) ? 3 : 0), 20);
    }

    public static void drawLightPanel(final int x, final int y, final int width, final int height) {
        final Image cachedImage;
        if ((cachedImage = getCachedImage(100)) != null) {
            // The fill starts 1 pixel inside the rounded border so the border drawn next is not
            // covered.
            tileImage(cachedImage, x + 1, y + 1, width - 1, height - 1);
        }
        GameScreen.graphics.setColor(13420203);
        GameScreen.graphics.drawRoundRect(x, y, width, height, 5, 5);
    }

    public static void drawDarkPanel(final int x, final int y, final int width, final int height) {
        final Image cachedImage;
        if ((cachedImage = getCachedImage(101)) != null) {
            tileImage(cachedImage, x + 1, y + 1, width - 1, height - 1);
        }
        GameScreen.graphics.setColor(-891361065);
        GameScreen.graphics.drawRoundRect(x, y, width, height, 5, 5);
    }

    /**
     * The centre fill is inset a fixed 20 pixels on every side, while the edges use cornerSize,
     * the height of topCorner. Side strips start below the top corners and stop above the bottom
     * ones, and are drawn at x and at x + width - cornerSize (with transform 2). topCorner must
     * not be null because its height is read first.
     */
    public static void drawNinePatch(final int x, final int y, final int width, final int height, final Image topCorner, final Image bottomCorner, final Image side, final Image topEdge, final Image bottomEdge, final int color) {
        fillRectColor(x + 20, y + 20, width - 40, height - 40, color);
        final int cornerSize = topCorner.getHeight();
        ImageUtil.drawImage(GameScreen.graphics, topCorner, x, y, 20);
        ImageUtil.drawImageAnchored(GameScreen.graphics, topCorner, 2, x + width, y, 24);
        ImageUtil.drawImage(GameScreen.graphics, bottomCorner, x, y + height, 36);
        ImageUtil.drawImageAnchored(GameScreen.graphics, bottomCorner, 2, x + width, y + height, 40);
        tileVertical(side, 0, x, y + cornerSize, height - (cornerSize << 1), true);
        tileVertical(side, 2, x + width - cornerSize, y + cornerSize, height - (cornerSize << 1), true);
        tileHorizontal(topEdge, 0, x + cornerSize, y, width - (cornerSize << 1), true);
        tileHorizontal(bottomEdge, 0, x + cornerSize, y + height - cornerSize, width - (cornerSize << 1), true);
    }

    public static void drawBorderedRect(final int x, final int y, final int width, final int height, final int fillColor, final int borderColor) {
        fillRectColor(x, y, width, height, fillColor);
        // Shrinks width and height by 1 because Graphics.drawRect covers width + 1 by height + 1
        // pixels, so the border lands on the filled area's last row and column.
        drawOutline(x, y, width - 1, height - 1, borderColor);
    }

    public static void drawOutline(final int x, final int y, final int width, final int height, final int color) {
        GameScreen.graphics.setColor(color);
        GameScreen.graphics.drawRect(x, y, width, height);
    }

    public static void fillRectColor(final int x, final int y, final int width, final int height, final int color) {
        GameScreen.graphics.setColor(color);
        GameScreen.graphics.fillRect(x, y, width, height);
    }

    /**
     * edge sets the border thickness by its width. The fill covers the area inside the border, the
     * edge is tiled along the sides and, rotated with transforms 5 and 6, along the top and
     * bottom, and the corners are drawn last so they cover the ends of the edge strips. edge must
     * not be null.
     */
    public static void drawFrame(final int x, final int y, final int width, final int height, final int fillColor, final Image corners, final Image edge) {
        final int edgeSize = edge.getWidth();
        fillRectColor(x + edgeSize, y + edgeSize, width - (edgeSize << 1), height - (edgeSize << 1), fillColor);
        tileVerticalOn(GameScreen.graphics, edge, 0, x, y + edgeSize, height - (edgeSize << 1), true);
        tileVerticalOn(GameScreen.graphics, edge, 2, x + width - edgeSize, y + edgeSize, height - (edgeSize << 1), true);
        tileImageOn(GameScreen.graphics, edge, 5, x + edgeSize, y, width - (edgeSize << 1), false);
        tileImageOn(GameScreen.graphics, edge, 6, x + edgeSize, y + height - edgeSize, width - (edgeSize << 1), false);
        drawImageCorners(corners, x, y, width, height);
    }

    public static void useSmallFont(final int style) {
        // Mode 0 makes drawTextWithScale use stroked text; the style argument is not read.
        Painter.textMode = 0;
    }

    public static void useLargeFont() {
        Painter.textMode = 1;
    }

    public static void restoreDefaultColor() {
        // Changes the fallback colour that getPaletteColor returns for index 0 and out-of-range
        // indices; palette[0] keeps the value it got in cinitclone.
        Painter.defaultColor = Painter.defaultTextColor;
    }

    public static int drawStringColored(final String s, final int x, final int y, final int anchor, final int color) {
        GameScreen.graphics.setColor(color);
        TextUtil.drawText(s, x, y, anchor);
        // Returns the measured width so callers can place the next piece of text.
        return TextUtil.measureWidth(s);
    }

    public static void drawStringAt(final String s, final int x, final int y, final int color, final int reserved, final int anchor) {
        TextUtil.drawStrokedText(GameScreen.graphics, s, x, y, color, 0, anchor);
    }

    /**
     * Draws plain text when textMode is 1 and stroked text in the current Graphics colour
     * otherwise, passing textMode on as the stroke mode. Returns the measured width that
     * drawColorCodedText adds to x.
     */
    private static int drawTextWithScale(final Graphics graphics, final String s, final int x, final int y, final int anchor) {
        if (Painter.textMode != 1) {
            graphics.getColor();
            TextUtil.drawStrokedText(graphics, s, x, y, graphics.getColor(), Painter.textMode, anchor);
        }
        else {
            TextUtil.drawPlainText(graphics, s, x, y, anchor);
        }
        return TextUtil.measureWidth(s);
    }

    /**
     * Sets the layout sizes, the colours and the grid and page counts, and creates empty image
     * caches, which drops every cached image. palette[0] copies defaultColor as it is at this
     * moment. Runs from the static initializer and must run again after clears before any drawing
     * that uses the palette or the caches.
     */
    public static void cinitclone() {
        unitSize = 42;
        iconSize = 25;
        fontSize = 32;
        smallIconSize = 18;
        padding = 10;
        margin = 13;
        contentWidth = GameScreen.screenWidth;
        itemHeight = 30;
        itemWidth = 40;
        boxSize = 50;
        final int screenWidth = GameScreen.screenWidth;
        Painter.defaultColor = 16777214;
        Painter.defaultTextColor = 16777214;
        highlightColor = 1877247;
        palette = new int[] { Painter.defaultColor, 16711680, 1877247, 16773120, 640000, 12189951, 16693504, 16082971, 0, 9868950, 16720596, 16777214, 16711778, 16732438, 2695703, 3419426, 60159, 16711680 };
        // Each entry is an index into palette, read through getPaletteColorAt.
        paletteIndices = new byte[] { 11, 11, 4, 2, 5, 7, 1 };
        final byte[] array = { 62, 59, 0, 21, 21, 23 };
        codeLetters = new String[] { "a", "i", "y", "f", "j", "b" };
        textMode = 1;
        fontHeight = 28;
        gridColumns = 6;
        gridRows = 4;
        maxItems = 8;
        slotRows = 3;
        slotColumns = 6;
        shopRows = 3;
        pageSize = 8;
        Painter.imageCache = new Hashtable();
        Painter.smallImageCache = new Hashtable();
    }

    /**
     * Resets every static field to zero, false or null, including both caches and the palette, so
     * getCachedImage, getSmallImage and getPaletteColor throw until cinitclone runs again.
     * Instance fields are left unchanged.
     */
    public static void clears() {
        Painter.unitSize = 0;
        Painter.iconSize = 0;
        Painter.fontSize = 0;
        Painter.smallIconSize = 0;
        Painter.padding = 0;
        Painter.margin = 0;
        Painter.contentWidth = 0;
        Painter.itemHeight = 0;
        Painter.itemWidth = 0;
        Painter.boxSize = 0;
        Painter.defaultColor = 0;
        Painter.defaultTextColor = 0;
        Painter.highlightColor = 0;
        Painter.palette = null;
        Painter.paletteIndices = null;
        Painter.codeLetters = null;
        Painter.textMode = 0;
        Painter.fontHeight = 0;
        Painter.pageIndex = 0;
        Painter.tipVisible = false;
        Painter.alpha = 0;
        Painter.guideStage = 0;
        Painter.guideTarget = 0;
        Painter.count = 0;
        Painter.guideCount = 0;
        Painter.guideIndex = 0;
        Painter.score = 0;
        Painter.tipCaption = null;
        Painter.tipText = null;
        Painter.tipX = 0;
        Painter.tipY = 0;
        Painter.tipArrowX = 0;
        Painter.gridColumns = 0;
        Painter.gridRows = 0;
        Painter.maxItems = 0;
        Painter.slotRows = 0;
        Painter.slotColumns = 0;
        Painter.shopRows = 0;
        Painter.pageSize = 0;
        Painter.imageCache = null;
        Painter.smallImageCache = null;
        Painter.scrollOffset = 0;
    }

    static {
        Static.regClass(4);
        // Runs when the class is first used, so the static defaults and caches exist before any
        // helper is called.
        cinitclone();
    }
}
