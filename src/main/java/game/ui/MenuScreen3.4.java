/*
 * Paints full-screen menu and overlay screens each frame from the static state on GameScreen
 * (screen size, graphics, frameCounter, hit tests), and some of them write results back into it.
 * The intro animates a splash by frame count and sets instance.started at frame 40; after that it
 * shows only a startup bar. The choice screen turns taps into GameScreen.nextState. Target info
 * and the item list find their subject, then pass a number, a tier icon and a 1–100 value to the
 * shared drawLevelBar, which fills from the static colors table. The stats screen clamps
 * frameCount and game.picks before using them as indices into text and caps arrays.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu and status overlay screens: intro, choice, exit confirm, target info,
 * stats, help and about.
 */
public final class MenuScreen3 extends UiPainter {

    /**
     * Reassigned from GameScreen.instance at the start of drawStatsScreen and drawItemList, which
     * are the only methods that read it.
     */
    private GameScreen game;
    public byte gap = 25;
    // Fill colours of the level progress bar, one per 25-point segment.
    private static int[] colors;

    /**
     * Anchor values in this class match the MIDP Graphics constants: 3 is HCENTER|VCENTER, 17 is
     * TOP|HCENTER, 20 is TOP|LEFT, 24 is TOP|RIGHT, 33 is BOTTOM|HCENTER and 36 is BOTTOM|LEFT.
     */
    public final void drawIntroScreen() {
        // Despite its name, this holds half the screen width, the horizontal centre that every
        // splash piece is placed around.
        int screenWidth = GameScreen.screenWidth / 2;
        int screenHeight = GameScreen.screenHeight;
        fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);

        if (GameScreen.instance.started) {
            // Once started is set, the splash is no longer drawn; only a bar at three-quarters
            // height is shown, fed with startupStep and the constant 10.
            drawProgressBar(GameScreen.screenWidth / 4, GameScreen.screenHeight * 3 / 4,
                    GameScreen.screenWidth / 2, GameScreen.instance.startupStep, 10, (byte) 3, false);
            return;
        }

        Image splashImage = getSmallImage(201);
        int centerY = GameScreen.screenHeight / 2;
        int imageX = (GameScreen.screenWidth - splashImage.getWidth()) / 2;
        int splashHeight = splashImage.getHeight();
        // Fills the margins beside the centred splash by repeating its leftmost 20-pixel column on
        // both sides. For example, with a 240-wide screen and a 176-wide image, imageX is 32, so
        // strips go at 0 and 20 on the left and at 208 and 228 on the right.
        for (int x = 0; x < imageX; x += 20) {
            ImageUtils.drawRegion(GameScreen.graphics, splashImage,
                    0, 0,
                    20, splashHeight,
                    0,
                    x, GameScreen.screenHeight / 2 - splashHeight / 2,
                    20);
            ImageUtils.drawRegion(GameScreen.graphics, splashImage,
                    0, 0,
                    20, splashHeight,
                    0,
                    x + GameScreen.screenWidth - imageX, GameScreen.screenHeight / 2 - splashHeight / 2,
                    20);
        }
        ImageUtils.drawImage(GameScreen.graphics, splashImage, screenWidth, centerY, 3);

        // For the first 10 frames, three fixed images sit at offsets -53, -1 and +52 from the
        // centre. After that, each slot cycles through images 205–207 with a phase offset of 0, 1
        // or 2. Frame 11, for instance, gives 207, 205 and 206. The slots then settle on a final
        // image: the middle one after frame 20, the left after 28 and the right after 36.
        if (GameScreen.frameCounter < 10) {
            Image splashDots = getSmallImage(202);
            ImageUtils.drawImage(GameScreen.graphics, splashDots, screenWidth - 53, centerY, 3);
            Image splashProgressBlock = getSmallImage(203);
            ImageUtils.drawImage(GameScreen.graphics, splashProgressBlock, screenWidth - 1, centerY, 3);
            Image splashDots2 = getSmallImage(204);
            ImageUtils.drawImage(GameScreen.graphics, splashDots2, screenWidth + 52, centerY, 3);
        } else {
            int frame = GameScreen.frameCounter % 3;
            Image splashStarExtra = GameScreen.frameCounter > 28 ? getSmallImage(208) : getSmallImage(frame + 205);
            ImageUtils.drawImage(GameScreen.graphics, splashStarExtra, screenWidth - 53, centerY, 3);
            frame = (GameScreen.frameCounter + 1) % 3;
            Image splashStar = GameScreen.frameCounter > 20 ? getSmallImage(202) : getSmallImage(frame + 205);
            ImageUtils.drawImage(GameScreen.graphics, splashStar, screenWidth - 1, centerY, 3);
            frame = (GameScreen.frameCounter + 2) % 3;
            Image splashStarExtra2 = GameScreen.frameCounter > 36 ? getSmallImage(209) : getSmallImage(frame + 205);
            ImageUtils.drawImage(GameScreen.graphics, splashStarExtra2, screenWidth + 51, centerY, 3);
        }

        // The flag is set only when the counter equals exactly 40, so the next call takes the
        // progress-bar branch above.
        if (GameScreen.frameCounter == 40) {
            GameScreen.instance.started = true;
        }
    }

    /**
     * Image 30 is bottom-anchored and image 202 top-anchored at the same height (three-fifths of
     * the screen), so the two meet on that line.
     */
    public static void drawChoiceScreen() {
        int screenWidth = GameScreen.screenWidth / 2;
        int screenHeight = GameScreen.screenHeight * 3 / 5;
        fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        Image image = getSmallImage(30);
        ImageUtils.drawImage(GameScreen.graphics, image, screenWidth, screenHeight, 33);
        image = getSmallImage(202);
        ImageUtils.drawImage(GameScreen.graphics, image, screenWidth, screenHeight, 17);
        if (GameScreen.frameCounter > 10) {
            image = getSmallImage(210);
            ImageUtils.drawImage(GameScreen.graphics, image, screenWidth, GameScreen.screenHeight, 33);
            // Taps count only in the bottom third and only after frame 10. The left zone spans 0
            // to half the width minus 20 and sets state bit 18. The right zone starts at half the
            // width plus 20 and sets bit 19. On a 240-wide screen that is 0–99 and 140–239, and
            // taps in the 40-pixel middle gap change nothing.
            if (GameScreen.hitTest(0, (GameScreen.screenHeight << 1) / 3, GameScreen.screenWidth / 2 - 20, GameScreen.screenHeight / 3)) {
                GameScreen.nextState = 1 << 18;
            } else if (GameScreen.hitTest(GameScreen.screenWidth / 2 + 20, (GameScreen.screenHeight << 1) / 3, GameScreen.screenWidth / 2 - 20, GameScreen.screenHeight / 3)) {
                GameScreen.nextState = 1 << 19;
            }
        }
    }

    public final void drawExitConfirm() {
        fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);

        // With exitPending set, shows the prompt and its two captions; otherwise shows the icon
        // and the footer links.
        if (GameScreen.instance.exitPending) {
            drawRichText("Xác nhận thoát?", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 33, 16777215);
            drawCaptions("Sai", "Đúng");
        } else {
            Image exitIcon = getSmallImage(211);
            ImageUtils.drawImage(GameScreen.graphics, exitIcon, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
            for (int i = 0; i < GameTexts.footerLinks.length; i++) {
                // Line i is drawn at centre plus (i - 1) line heights, so the first link sits one
                // line above the centre, where the icon is also centred.
                drawRichText(GameTexts.footerLinks[i], GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 + (i - 1) * GameScreen.lineHeight, 33, 16777215);
            }
            drawCaptions("Xác nhận", "Thoát");
        }
    }

    /**
     * The defaults (value 100, tier 0, state 1, yellow 0xFFFF00) stand for types that set nothing,
     * such as type 5. A null display means nothing more is drawn.
     */
    public final void drawItemInfo() {
        String display = null;
        byte level = 100;
        int tier = 0;
        short state = 1;
        int barColor = 16776960;
        switch (ColorMapper.targetType) {
            case 1: {
                // Actors are keyed by the decimal string of the id. A missing actor clears the
                // target instead of leaving a stale one.
                Actor2 actor = (Actor2) GameScreen.actors.get(ColorMapper.targetId + "");
                if (actor == null) {
                    ColorMapper.resetTarget();
                    return;
                }
                display = actor.name;
                level = actor.lives;
                state = actor.state;
                tier = Actor.tierOf(actor.attrs[0]);
                actor.drawStatus(10, 38);
                break;
            }
            case 4: {
                // Ids outside the array or pointing at empty slots leave display null, so the
                // method returns without drawing the bar.
                if (GameScreen.npcs != null && ColorMapper.targetId < GameScreen.npcs.length && GameScreen.npcs[ColorMapper.targetId] != null) {
                    Npc npc = GameScreen.npcs[ColorMapper.targetId];
                    npc.drawName(38, 17, 33, true);
                    display = npc.name;
                    tier = 13;
                }
                break;
            }
            case 2: {
                if (Monster.monsters != null && ColorMapper.targetId < Monster.monsters.length && Monster.monsters[ColorMapper.targetId] != null) {
                    Monster monster = Monster.monsters[ColorMapper.targetId];
                    monster.drawPortrait(38, 17, 33);
                    display = monster.name;
                    level = monster.lives;
                    tier = 14;
                    state = monster.state;
                    barColor = 16711680;
                    monster.drawStatus(10, 38);
                }
                break;
            }
            case 5: {
                ChatTarget target = GameScreen.findTarget(ColorMapper.targetId, false);
                if (target != null && target.isAvailable()) {
                    display = target.label;
                }
                break;
            }
            default: {
                return;
            }
        }

        if (display == null) {
            return;
        }
        // NPC and monster targets have already drawn their own name or portrait above, so only the
        // other types get the text label.
        if (ColorMapper.targetType != 4 && ColorMapper.targetType != 2) {
            drawRichText(display, 10, 20, 36, barColor);
        }
        // The bar's number shows state, and its fill comes from the level variable: lives for
        // actors and monsters, 100 for the rest.
        drawLevelBar(0, 20, state, tier, level);
    }

    /**
     * Draws the background image at (x, y). It writes level with the digit strip of image 36,
     * split into 10 equal cells, shifting single digits 2 pixels right. It centres the tier icon
     * at (x+13, y+10).
     */
    private void drawLevelBar(int x, int y, int level, int tier, int progress) {
        if (progress < 0) {
            progress = 0;
        }
        Image barBg = getCachedImage(37);
        ImageUtils.drawImage(GameScreen.graphics, barBg, x, y, 20);
        int colorIdx = level;
        int numberY = y + 1;
        int numberX = x + 38;
        Image font = getCachedImage(36);
        if (colorIdx < 10) {
            ImageUtils.drawNumber(GameScreen.graphics, font, colorIdx, numberX + 2, numberY, font.getWidth() / 10, 20);
        } else {
            ImageUtils.drawNumber(GameScreen.graphics, font, colorIdx, numberX, numberY, font.getWidth() / 10, 20);
        }
        Image tierIcon = GameScreen.getFrameImage(0, tier);
        ImageUtils.drawImage(GameScreen.graphics, tierIcon, x + 13, y + 10, 3);
        // Values outside 1–100 draw no fill; negative values were already turned into 0.
        if (progress <= 0 || progress > 100) {
            return;
        }
        x += 30;
        y += 10;
        // The 1–100 value is split into 25-point segments of 28 pixels. Any earlier segment's
        // colour fills the full width, and the current segment's colour covers its share. For 60:
        // tierIndex is 2 and the remainder is 10, so colors[1] spans 28 pixels and colors[2] spans
        // 11. A value of 100 reaches colors[3], so the table needs four entries.
        int tierIndex = (progress - 1) / 25;
        progress = progress - tierIndex * 25;
        if (tierIndex > 0) {
            fillRect(x, y, 28, 3, colors[tierIndex - 1]);
        }
        fillRect(x, y, progress * 28 / 25, 3, colors[tierIndex]);
    }

    public final void drawStatsScreen() {
        String modifierText;
        game = GameScreen.instance;
        // Bounds the selected row (frameCount, limit 2) and the three picks by the currency count
        // and by caps entries 3 and 0, before they are used as indices and multipliers below.
        frameCount = ResourceUtil.clampInt(frameCount, 2);
        game.picks[0] = ResourceUtil.clampInt(game.picks[0], GameTexts.currencyNames.length - 1);
        game.picks[1] = ResourceUtil.clampInt(game.picks[1], ResourceUtil.getIntAt(game.caps, 3));
        game.picks[2] = ResourceUtil.clampInt(game.picks[2], ResourceUtil.getIntAt(game.caps, 0));

        setHeader(GameTexts.expTexts[0], false);

        // Here x carries the vertical position and y the row step, a tenth of the screen height;
        // the horizontal position is the literal 25.
        int x = columns;
        int y = GameScreen.screenHeight / 10;
        shadowMode = 0;
        modifierText = GameTexts.expTexts[1] + ResourceUtil.getIntAt(game.caps, 0) + "/" + ResourceUtil.getIntAt(game.caps, 1);
        drawLabel(modifierText, 25, x, defaultColor);
        x += y;
        drawLabel(GameTexts.expTexts[2] + ResourceUtil.getIntAt(game.caps, 2) + GameTexts.expTexts[3], 25, x, defaultColor);
        x += y;

        // picks[1] adds tenths to a base multiplier of 1.0. With caps[2] = 50, picks[2] = 3 and
        // picks[1] = 5, this gives 50 * 3 * 15 / 10 = 225.
        int previewWidth = ResourceUtil.getIntAt(game.caps, 2) * game.picks[2] * (10 + game.picks[1]) / 10;
        drawLabelValueRow(25, x, GameTexts.expTexts[4], previewWidth + " \u03ba041", false);

        // Uses the caps entry at 4 plus the chosen currency index; the same index selects the unit
        // text from codeIds.
        int distance = ResourceUtil.getIntAt(game.caps, 4 + ResourceUtil.getIntAt(game.picks, 0)) * game.picks[2] * (10 + game.picks[1]) / 10;
        // On screens under 300 pixels tall, this row shares the previous line at half the screen
        // width; on taller screens it moves to a line of its own.
        if (GameScreen.screenHeight < 300) {
            drawLabelValueRow(GameScreen.screenWidth / 2, x, GameTexts.expTexts[5],
                    distance + " " + GameTexts.codeIds[ResourceUtil.getIntAt(game.picks, 0)], false);
        } else {
            x += y;
            drawLabelValueRow(25, x, GameTexts.expTexts[5],
                    distance + " " + GameTexts.codeIds[ResourceUtil.getIntAt(game.picks, 0)], false);
        }

        x += y;
        // The option box runs down to the padding at the bottom of the screen and is 30 pixels
        // narrower than the screen.
        int optionHeight = GameScreen.screenHeight - x - padding;
        drawBox(15, x, GameScreen.screenWidth - 50 + 20, optionHeight);
        x += 10;

        // A true return from drawOptionRow makes that row the selected one. The highlighted row is
        // the one frameCount already names.
        if (drawOptionRow(GameTexts.expTexts[6], GameTexts.currencyNames[game.picks[0]], 25, x + 5, frameCount == 0)) {
            frameCount = 0;
        }

        x += y + 1;
        // Prints the multiplier as a decimal. For example, picks[1] = 5 gives "1.5" and picks[1] =
        // 12 gives "2.2".
        if (drawOptionRow(GameTexts.expTexts[7], (10 + game.picks[1]) / 10 + "." + (10 + game.picks[1]) % 10, 25, x + 5, frameCount == 1)) {
            frameCount = 1;
        }

        x += y + 1;
        if (drawOptionRow(GameTexts.expTexts[8], game.picks[2] + "", 25, x + 5, frameCount == 2)) {
            frameCount = 2;
        }

        drawCaptions("Nhận", "Quay lại");
    }

    public final void drawHelpScreen() {
        // Counts the text lines that fit below the header. With height 320, columns 40 and
        // lineHeight 15, that is 250 / 15 = 16 lines.
        int visible = (GameScreen.screenHeight - columns - 30) / GameScreen.lineHeight;
        setHeader("Giúp đỡ", true);
        drawWrappedLabel("Cộng hoà xã hội chủ nghĩa Việt Nam", 20, columns, visible, getPaletteColor(11));
        drawCaption("Quay lại");
    }

    public final void drawAboutScreen() {
        int visible = (GameScreen.screenHeight - columns - 30) / GameScreen.lineHeight;
        setHeader("Chúng tôi", true);
        drawWrappedLabel("Cộng hoà xã hội chủ nghĩa Việt Nam", 20, columns, visible, getPaletteColor(11));
        drawCaption("Quay lại");
    }

    public final void drawItemList(int x, int y) {
        game = GameScreen.instance;
        // Draws only when player flag 1 is set and there is at least one entry. Entries start 12
        // pixels below y and are spaced 40 pixels apart.
        if (GameScreen.player.hasFlag(1) && game.bubbleCount > 0) {
            y += 12;
            for (int i = 0; i < game.bubbleCount; i++) {
                Image icon = null;
                int textX = 4;
                // Only the first entry gets the frame-11 icon, and only while player flag 2 is
                // clear; its text then moves 12 pixels right.
                if (i == 0 && !GameScreen.player.hasFlag(2)) {
                    icon = GameScreen.getFrameImage(0, 11);
                    ImageUtils.drawImage(GameScreen.graphics, icon, 4, y - ProfessionData.smallFont.getHeight(), 20);
                    textX += 12;
                }
                GameScreen.resetDrawState();
                drawRichText(game.bubbleTexts[i], textX, y, 16777215, 0, 36, true);
                GameScreen.resetDrawState();
                // Each entry's bar gets bubbleLevel as its number, bubbleIcon as its tier and
                // bubbleValue as its 1–100 fill.
                drawLevelBar(0, y, game.bubbleLevel[i], game.bubbleIcon[i], game.bubbleValue[i]);
                y += 40;
            }
        }
    }

    private static void drawPieTimer(Graphics g, int cx, int cy, int value, int max) {
        // The size is 18 when pieSize is 16 and pieSize otherwise. The arc's box is twice this
        // wide, but its top-left is offset by only half the size.
        byte radius = ((GameScreen.pieSize == 16) ? (byte) 18 : GameScreen.pieSize);
        int diameter = radius << 1;
        int tlX = cx - radius / 2;
        int tlY = cy - radius / 2;
        // Only an 18-by-18 square whose top-left corner is (cx, cy) is painted.
        g.setClip(cx, cy, 18, 18);
        g.setColor(0x333333);
        // The sweep starts at 90 degrees and turns counter-clockwise by value * 360 / max degrees;
        // 15 of 60 gives 90. A max of 0 throws ArithmeticException.
        g.fillArc(tlX, tlY, diameter, diameter, 90, value * 360 / max);
        // Restores the full-screen clip so later drawing is not cut to the small square.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Draws an icon and a number above a sprite; the kind of indicator picks the icons
     * and the digit font. A zero value shows only the icon of kind 2.
     */
    public static void drawIndicator(int screenX, int halfHeight, int value, byte height, byte textType, boolean highlight) {
        if (value == 0) {
            textType = 2;
        }
        // Lifts the indicator above the sprite by height*10 - height²/3 + 10 pixels. A height of 6
        // gives 60 - 12 + 10 = 58.
        int y = halfHeight - (height * 10 - height * height / 3 + 10);
        int arrowId = 42;
        // Kinds 1 and 3 force the number negative and pick font 42 when highlighted, otherwise 43
        // or 44. Kind 3 also draws image 51 further left. Kinds 4 and 5 force the number positive
        // with font 45 and icon 49. Any other kind keeps the value and font 42 and draws no icon.
        switch (textType) {
            case 3: {
                arrowId = highlight ? 42 : 44;
                value = -Math.abs(value);
                Image icon = getCachedImage(highlight ? 47 : 48);
                ImageUtils.drawImage(GameScreen.graphics, icon, screenX - 10, y + 5, 24);
                icon = getCachedImage(51);
                ImageUtils.drawImage(GameScreen.graphics, icon, screenX - 30, y - 3, 24);
                break;
            }
            case 1: {
                Image icon = getCachedImage(highlight ? 47 : 48);
                ImageUtils.drawImage(GameScreen.graphics, icon, screenX - 10, y + 5, 24);
                arrowId = highlight ? 42 : 43;
                value = -Math.abs(value);
                break;
            }
            case 2: {
                // Icon only; no number.
                Image icon = getCachedImage(50);
                ImageUtils.drawRegion(GameScreen.graphics, icon, 0, 0, icon.getWidth(), icon.getHeight(), 0, screenX, y, 17);
                return;
            }
            case 4:
            case 5: {
                arrowId = 45;
                value = Math.abs(value);
                Image icon = getCachedImage(49);
                ImageUtils.drawImage(GameScreen.graphics, icon, screenX - 10, y, 24);
                break;
            }
            default:
                break;
        }

        Image numberFont = getCachedImage(arrowId);
        // The font image is a strip of 10 equal digit cells; the number is anchored top-left 10
        // pixels left of screenX.
        int digitWidth = numberFont.getWidth() / 10;
        ImageUtils.drawNumber(GameScreen.graphics, numberFont, value, screenX - 10, y, digitWidth, 20);
    }
}
