package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing code for the intro, exit, target info, stats, help and about screens,
// plus the roster and indicator helpers.
// Members used here that are declared in other parts of the class:
//   public final void showMessage(String text, boolean flag)
//   public final void showSoftKeys(String left, String right)
//   private void showTitle(String title)
//   private static void drawBox(int x, int y, int width, int height)
public final class CharacterScreen extends Painter {
    private GameScreen game;
    private static int[] barColors;

    public final void drawIntro2() {
        int centerX = GameScreen.screenWidth / 2;
        Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        if (GameScreen.instance.initRequested) {
            // While init is pending, only a progress bar of initStep out of 10 is drawn.
            drawProgressBar(GameScreen.screenWidth / 4, GameScreen.screenHeight * 3 / 4, GameScreen.screenWidth / 2, GameScreen.instance.initStep, 10, (byte)3, false);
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
            // For the first 10 frames three fixed images are shown. After that each slot cycles
            // through images 205..207, with the three slots a frame out of phase, until each
            // settles on its final image at frames 28, 20 and 36.
            if (GameScreen.frameCounter < 10) {
                Image left = getSmallImage(202);
                ImageUtil.drawImage(GameScreen.graphics, left, centerX - 53, centerY, 3);
                Image middle = getSmallImage(203);
                ImageUtil.drawImage(GameScreen.graphics, middle, centerX - 1, centerY, 3);
                Image right = getSmallImage(204);
                ImageUtil.drawImage(GameScreen.graphics, right, centerX + 52, centerY, 3);
            } else {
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

            // At frame 40 init is requested, which switches this screen over to the progress bar.
            if (GameScreen.frameCounter == 40) {
                GameScreen.instance.initRequested = true;
            }

        }
    }

    public static void drawChoicePrompt() {
        int centerX = GameScreen.screenWidth / 2;
        int baseY = GameScreen.screenHeight * 3 / 5;
        Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        Image image = getSmallImage(30);
        ImageUtil.drawImage(GameScreen.graphics, image, centerX, baseY, 33);
        image = getSmallImage(202);
        ImageUtil.drawImage(GameScreen.graphics, image, centerX, baseY, 17);
        if (GameScreen.frameCounter > 10) {
            image = getSmallImage(210);
            ImageUtil.drawImage(GameScreen.graphics, image, centerX, GameScreen.screenHeight, 33);
            // Touches in the lower third, left or right of a 40px centre gap, are turned into key
            // codes. These apply only after frame 10, once the prompt image is visible.
            if (GameScreen.isInRegion(0, (GameScreen.screenHeight << 1) / 3, GameScreen.screenWidth / 2 - 20, GameScreen.screenHeight / 3)) {
                GameScreen.pendingKeyCode = 262144;
            } else if (GameScreen.isInRegion(GameScreen.screenWidth / 2 + 20, (GameScreen.screenHeight << 1) / 3, GameScreen.screenWidth / 2 - 20, GameScreen.screenHeight / 3)) {
                GameScreen.pendingKeyCode = 524288;
            }

        }
    }

    public final void drawExitConfirm() {
        Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        if (GameScreen.instance.menuMode) {
            drawRichText("X\u00e1c nh\u1eadn tho\u00e1t?", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 33, 16777215);
            this.showSoftKeys("Sai", "\u0110\u00fang");
        } else {
            Image background = getSmallImage(211);
            ImageUtil.drawImage(GameScreen.graphics, background, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);

            for(int line = 0; line < GameText.websiteLinks.length; ++line) {
                // Lines start one line height above centre, so the list is offset to sit around
                // the middle of the screen.
                drawRichText(GameText.websiteLinks[line], GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 + (line - 1) * GameScreen.lineHeight, 33, 16777215);
            }

            this.showSoftKeys("X\u00e1c nh\u1eadn", "Tho\u00e1t");
        }

    }

    public final void drawItemInfo() {
        byte health = 100;
        short status = 1;
        int iconId = 0;
        String label = null;
        int labelColor = 16776960;
        switch(Hero.targetType) {
            case 1:
                Player2 player;
                // Players are looked up in the npcs table by the decimal string of their id. A
                // target that has gone away clears the hero's target so that it is not looked up
                // again every frame.
                if ((player = (Player2)GameScreen.npcs.get(Hero.targetId + "")) == null) {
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
                // Monster and tile ids index arrays directly, so any id out of range or pointing
                // at an empty slot simply skips drawing and keeps the target.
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

                Tile tile = GameScreen.tiles[Hero.targetId];
                tile.drawName(38, 17, 33, true);
                label = tile.name;
                iconId = 13;
                break;
            case 5:
                ItemSlot slot;
                // An item target with no usable slot leaves label null, so nothing is drawn.
                if ((slot = GameScreen.findSlot(Hero.targetId, false)) != null && slot.canUse()) {
                    label = slot.label;
                }
        }

        if (label != null) {
            // Monsters and tiles have already drawn their own name above, so the label text is
            // drawn only for players and item slots.
            if (Hero.targetType != 4 && Hero.targetType != 2) {
                drawRichText(label, 10, 20, 36, labelColor);
            }

            drawLevelBadge(0, 20, status, iconId, health);
        }
    }

    private void drawLevelBadge(int x, int y, int level, int iconId, int percent) {
        if (percent < 0) {
            percent = 0;
        }

        Image frame = getCachedImage(37);
        ImageUtil.drawImage(GameScreen.graphics, frame, x, y, 20);
        int digitsY = y + 1;
        int digitsX = x + 38;
        Image digits = getCachedImage(36);
        // Single-digit levels are shifted 2px right to sit roughly centred where two digits would
        // go.
        if (level < 10) {
            ImageUtil.drawNumber(GameScreen.graphics, digits, level, digitsX + 2, digitsY, digits.getWidth() / 10, 20);
        } else {
            ImageUtil.drawNumber(GameScreen.graphics, digits, level, digitsX, digitsY, digits.getWidth() / 10, 20);
        }

        Image icon = GameScreen.getFrameImage(0, iconId);
        ImageUtil.drawImage(GameScreen.graphics, icon, x + 13, y + 10, 3);

        // the bar is drawn in layers of 25 percent, each layer in its own color
        if (percent > 0 && percent <= 100) {
            x += 30;
            y += 10;
            // Layer index for percent 1..100: 1..25 gives 0, 26..50 gives 1, 100 gives 3, so
            // barColors needs at least four entries. Using percent - 1 keeps exactly 25, 50 and 75
            // as a full bar of the lower layer instead of an empty bar of the next one.
            int layer = (percent - 1) / 25;
            // The remainder is always 1..25, so the top layer is never empty. For example, 60
            // percent gives layer 2 and rest 10, which draws a full bar in barColors[1] with 11px
            // of barColors[2] over it (10 * 28 / 25).
            int rest = percent - layer * 25;
            // The full 28px bar of the previous color shows under a partial top layer, so the
            // health level reads as stacked bands.
            if (layer > 0) {
                Painter.fillRect(x, y, 28, 3, barColors[layer - 1]);
            }

            Painter.fillRect(x, y, rest * 28 / 25, 3, barColors[layer]);
        }
    }

    public final void drawStats() {
        // The selected row is clamped to 0..2, matching the three buttons below. Each stat is
        // clamped to its own valid range before it is used to index or multiply.
        Painter.score = ResourceUtil.clampInt(Painter.score, 2);
        game.statValues[0] = ResourceUtil.clampInt(game.statValues[0], GameText.goldCurrencyNames.length - 1);
        game.statValues[1] = ResourceUtil.clampInt(game.statValues[1], ResourceUtil.safeGetInt(game.statBases, 3));
        game.statValues[2] = ResourceUtil.clampInt(game.statValues[2], ResourceUtil.safeGetInt(game.statBases, 0));
        this.showMessage(GameText.expLabels[0], false);
        int y = Painter.unitSize;
        int rowHeight = GameScreen.screenHeight / 10;
        Painter.textMode = 0;
        drawText(GameText.expLabels[1] + ResourceUtil.safeGetInt(game.statBases, 0) + "/" + ResourceUtil.safeGetInt(game.statBases, 1), 25, y, Painter.defaultColor);
        y += rowHeight;
        drawText(GameText.expLabels[2] + ResourceUtil.safeGetInt(game.statBases, 2) + GameText.expLabels[3], 25, y, Painter.defaultColor);
        y += rowHeight;
        // The multiplier (10 + statValues[1]) / 10 uses tenths in integer maths. For example, with
        // statValues[1] = 5, a base of 20 and a count of 3, the result is 20 * 3 * 15 / 10 = 90.
        int value = ResourceUtil.safeGetInt(game.statBases, 2) * game.statValues[2] * (10 + game.statValues[1]) / 10;
        drawLabeledValue(25, y, GameText.expLabels[4], value + " \u03ba041", false);
        // The rate comes from statBases[4 + currency index], so statBases must hold one rate per
        // currency after its first four entries.
        value = ResourceUtil.safeGetInt(game.statBases, 4 + ResourceUtil.safeGetInt(game.statValues, 0)) * game.statValues[2] * (10 + game.statValues[1]) / 10;
        // On screens shorter than 300px this value shares a row with the previous one, in the
        // right half, to save height.
        if (GameScreen.screenHeight < 300) {
            drawLabeledValue(GameScreen.screenWidth / 2, y, GameText.expLabels[5], value + " " + GameText.codeNames[ResourceUtil.safeGetInt(game.statValues, 0)], false);
        } else {
            y += rowHeight;
            drawLabeledValue(25, y, GameText.expLabels[5], value + " " + GameText.codeNames[ResourceUtil.safeGetInt(game.statValues, 0)], false);
        }

        y += rowHeight;
        int boxHeight = GameScreen.screenHeight - y - Painter.fontSize;
        drawBox(15, y, GameScreen.screenWidth - 50 + 20, boxHeight);
        y += 10;
        if (drawLabeledButton(GameText.expLabels[6], GameText.goldCurrencyNames[game.statValues[0]], 25, y + 5, Painter.score == 0)) {
            Painter.score = 0;
        }

        y += rowHeight + 1;
        // This shows the same tenths multiplier as a decimal. For example, statValues[1] = 5 gives
        // "1.5".
        if (drawLabeledButton(GameText.expLabels[7], (10 + game.statValues[1]) / 10 + "." + (10 + game.statValues[1]) % 10, 25, y + 5, Painter.score == 1)) {
            Painter.score = 1;
        }

        y += rowHeight + 1;
        if (drawLabeledButton(GameText.expLabels[8], game.statValues[2] + "", 25, y + 5, Painter.score == 2)) {
            Painter.score = 2;
        }

        this.showSoftKeys("Nh\u1eadn", "Quay l\u1ea1i");
    }

    public final void drawHelp() {
        int lines = (GameScreen.screenHeight - Painter.unitSize - 30) / GameScreen.lineHeight;
        showMessage("Gi\u00fap \u0111\u1ee1", true);
        Painter.drawTextWrapped("C\u1ed9ng ho\u00e0 x\u00e3 h\u1ed9i ch\u1ee7 ngh\u0129a Vi\u1ec7t Nam", 20, Painter.unitSize, lines, Painter.getPaletteColor(11));
        this.showTitle("Quay l\u1ea1i");
    }

    public final void drawAbout() {
        int lines = (GameScreen.screenHeight - Painter.unitSize - 30) / GameScreen.lineHeight;
        showMessage("Ch\u00fang t\u00f4i", true);
        Painter.drawTextWrapped("C\u1ed9ng ho\u00e0 x\u00e3 h\u1ed9i ch\u1ee7 ngh\u0129a Vi\u1ec7t Nam", 20, Painter.unitSize, lines, Painter.getPaletteColor(11));
        this.showTitle("Quay l\u1ea1i");
    }

    public final void drawRoster(int x, int y) {
        if (GameScreen.player.hasFlag(1) && game.slotCount > 0) {
            y += 12;

            for(int slot = 0; slot < game.slotCount; ++slot) {
                int textX = 4;
                // The marker is shown only on the first slot, and only when flag 2 is not set. It
                // pushes that slot's name 12px right.
                if (slot == 0 && !GameScreen.player.hasFlag(2)) {
                    Image marker = GameScreen.getFrameImage(0, 11);
                    ImageUtil.drawImage(GameScreen.graphics, marker, 4, y - Sprites.markerImage.getHeight(), 20);
                    textX += 12;
                }

                // The clip is reset on both sides of the outlined text so that neither earlier nor
                // later drawing is cut by a stale clip.
                GameScreen.resetClip();
                drawOutlinedText(game.slotNames[slot], textX, y, 16777215, 0, 36, true);
                GameScreen.resetClip();
                drawLevelBadge(0, y, game.slotValues[slot], game.slotFlags[slot], game.slotTypes[slot]);
                y += 40;
            }

        }
    }

    private static void drawPie(Graphics graphics, int x, int y, int value, int max) {
        // A cell size of 16 is widened to 18. Any other size is used as is.
        byte size = GameScreen.cellSize == 16 ? (byte)18 : GameScreen.cellSize;
        int diameter = size << 1;
        int left = x - size / 2;
        int top = y - size / 2;
        // The clip is fixed at 18x18 from (x, y) while the arc is centred on (x, y), so only the
        // lower-right part of the circle appears. The clip is reset to the full screen afterwards
        // so later drawing is not cut off.
        graphics.setClip(x, y, 18, 18);
        graphics.setColor(3355443);
        // The sweep starts at 12 o'clock and turns counter-clockwise in proportion to value/max.
        // max must not be zero, or this throws ArithmeticException.
        graphics.fillArc(left, top, diameter, diameter, 90, value * 360 / max);
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public static void drawIndicator(int x, int y, int value, byte level, byte style, boolean friendly) {
        // A zero value always takes the image-only style 2, which returns before any digits are
        // drawn, so "0" is never printed.
        if (value == 0) {
            style = 2;
        }

        // The lift above y grows with level but flattens out. For example, level 0 gives 10, level
        // 3 gives 37 and level 6 gives 58. Because level is a byte, a large or negative level can
        // place the indicator far from y.
        int top = y - (level * 10 - level * level / 3 + 10);
        int digitsId = 42;
        Image image;
        switch(style) {
            case 1:
                image = getCachedImage(friendly ? 47 : 48);
                ImageUtil.drawImage(GameScreen.graphics, image, x - 10, top + 5, 24);
                digitsId = friendly ? 42 : 43;
                // Styles 1 and 3 always show the number as negative and styles 4 and 5 always as
                // positive, whatever sign the caller passes.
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
            // Unknown styles, including 0, draw only the digits with the default digit strip 42
            // and the value's own sign.
            default:
                break;
        }

        image = getCachedImage(digitsId);
        int digitWidth = image.getWidth() / 10;
        ImageUtil.drawNumber(GameScreen.graphics, image, value, x - 10, top, digitWidth, 20);
    }
}
