package app.ui;

import java.util.Enumeration;
import javax.microedition.lcdui.Image;

// Draws the minimap, the currency and status rows, and the enhancement tab pages.
public final class CharacterScreen extends Painter {
    private GameScreen game;
    private static char[] digitChars;
    private byte[][] slotLayout = {{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
    private byte[][] itemGroups = {{10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55},
            new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]};
    private static int[] barColors;

    /**
     * Draws the top-right HUD column and advances nextY past each row, so every row's position
     * depends on which rows above it were drawn.
     */
    public final void paintRadar() {
        // A map with no columns would make the modulo and division by columns below fail, so the
        // whole HUD is skipped.
        if (GameScreen.radar.columns <= 0) {
            return;
        }
        if (GameScreen.player == null) {
            return;
        }
        // The panel is 43 pixels wide at panelX and at most 40 pixels of map are shown vertically,
        // fewer when the map image is shorter.
        int mapImageHeight = GameScreen.unusedImage != null ? GameScreen.unusedImage.getHeight() : 40;
        int panelX = GameScreen.screenWidth - 43 - 3;
        int nextY = 8;
        int viewHeight = Math.min(40, mapImageHeight);
        if (SaveSettings.getPermission(2) == 0) {
            int cellX = GameScreen.player.posX / GameMIDlet.tileSize;
            int cellY = GameScreen.player.posY / GameMIDlet.tileSize;
            // Each map cell is drawn 3 pixels square, so a 20-column map is 60 pixels wide.
            int mapPixelWidth = GameScreen.radar.columns * 3;
            int mapPixelHeight = GameScreen.radar.rows * 3;
            // keep the player centred while clamping the map to the panel
            int originX = panelX + 30 - cellX * 3;
            int originY = 38 - cellY * 3;
            // The two lower clamps stop the map's far edge from pulling inside the panel; the
            // later upper clamps win when the map is smaller than the panel, pinning it to the
            // top-left corner.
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
            // The source offset is the panel position minus the map origin, so this copies the
            // visible window of the pre-rendered map image.
            ImageUtil.drawImageRegion(GameScreen.graphics, GameScreen.unusedImage, panelX + 1 - originX, 9 - originY, 41,
                    viewHeight - 1, 0, panelX + 1, 9, 20);
            // A touch on the visible map sends a request and clears the touch so it does not fire
            // again on the next frame.
            if (GameScreen.isTouchIn(panelX + 1, 9, 41, viewHeight - 1)) {
                GameScreen.clearTouch();
                GameScreen.network.dispatch(GameScreen.network, "S:13015&0&1");
            }
            // Each marker is a cell index read row-major by columns; its y is shifted down one
            // cell compared with the tiles below.
            for (int i = 0; i < GameScreen.radar.markerCount; i++) {
                int x = originX + GameScreen.radar.markers[i] % GameScreen.radar.columns * 3;
                int y = originY + (GameScreen.radar.markers[i] / GameScreen.radar.columns + 1) * 3;
                // The same bounds check guards every dot so nothing is drawn outside the panel
                // frame.
                if (x >= panelX && y >= 8 && x <= panelX + 43 && y <= viewHeight + 8) {
                    // The colour alternates every 3 frames, which makes markers blink.
                    GameScreen.graphics.setColor(GameScreen.frameCounter / 3 % 2 == 0 ? 255 : 16777215);
                    GameScreen.graphics.fillRect(x, y, 3, 3);
                }
            }
            if (GameScreen.tiles != null) {
                for (int i = 0; i < GameScreen.tiles.length; i++) {
                    // Tiles with state 1 are not shown.
                    if (GameScreen.tiles[i] != null && GameScreen.tiles[i].state != 1) {
                        int x = originX + GameScreen.tiles[i].cellIndex % GameScreen.radar.columns * 3;
                        int y = originY + GameScreen.tiles[i].cellIndex / GameScreen.radar.columns * 3;
                        if (x >= panelX && y >= 8 && x <= panelX + 43 && y <= viewHeight + 8) {
                            int color = 16776960;
                            switch (GameScreen.tiles[i].kind) {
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
                            // Only kinds 0 to 3 have an icon, taken from image group 0 at indices
                            // 3 to 6.
                            if (GameScreen.tiles[i].kind >= 0 && GameScreen.tiles[i].kind <= 3) {
                                Image icon = GameScreen.getImage(0, 3 + GameScreen.tiles[i].kind);
                                ImageUtil.drawImage(GameScreen.graphics, icon, x, y, 3);
                            }
                        }
                    }
                }
            }
            if (Monster.monsters != null) {
                for (int i = 0; i < Monster.monsters.length; i++) {
                    if (Monster.monsters[i] != null && Monster.monsters[i].isInRange(false)) {
                        // Monster and player positions are in world pixels, so they are scaled by
                        // 3 per tile rather than divided into a cell first.
                        int x = originX + Monster.monsters[i].posX * 3 / GameMIDlet.tileSize;
                        int y = originY + Monster.monsters[i].posY * 3 / GameMIDlet.tileSize;
                        if (x >= panelX && y >= 8 && x <= panelX + 43 && y <= viewHeight + 8) {
                            Painter.fillRectColor(x, y, 3, 3, 16711680);
                        }
                    }
                }
            }
            Enumeration enumeration = GameScreen.npcs.elements();
            while (enumeration.hasMoreElements()) {
                Player2 other = (Player2) enumeration.nextElement();
                // Only entries with a positive playerId get a dot.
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
            // The player square is 4 pixels, one more than other dots, and blinks every 3 frames
            // so it stays visible over them.
            GameScreen.graphics.fillRect(originX + cellX * 3, originY + cellY * 3, 4, 4);
            nextY = viewHeight + 8;
            GameScreen.alwaysTrue();
            Painter.drawOutline(panelX, 6, 43, 43, 16777215);
        }
        // Without the minimap, the currency moves to the right edge of the screen.
        int currencyX = SaveSettings.getPermission(2) == 0 ? panelX - 23 : GameScreen.screenWidth - 20;
        Image digits = Painter.getCachedImage(36);
        if (digits != null) {
            int digitWidth = digits.getWidth() / 10;
            // Currency is held in hundredths: the whole part comes from currency / 100 and the
            // remainder is drawn after a separator symbol.
            ImageUtil.drawNumber(GameScreen.graphics, digits, GameScreen.currency / 100, currencyX - digitWidth / 2, 4, digitWidth, 24);
            Image symbols = Painter.getCachedImage(21);
            // The symbol strip is split into as many equal cells as digitChars has entries; cell 7
            // is drawn as the separator.
            int symbolWidth = symbols.getWidth() / digitChars.length;
            ImageUtil.drawImageRegion(GameScreen.graphics, symbols, symbolWidth * 7, 0, symbolWidth, symbols.getHeight(), 0,
                    currencyX - digitWidth / 2, 4, 20);
            int x = currencyX + (symbolWidth - 2);
            // pad the fractional part to two digits
            if (GameScreen.currency % 100 < 10) {
                ImageUtil.drawNumber(GameScreen.graphics, digits, 0, x, 4, digitWidth, 20);
                x += digitWidth;
            }
            ImageUtil.drawNumber(GameScreen.graphics, digits, GameScreen.currency % 100, x, 4, digitWidth, 20);
        }
        if (GameScreen.radar.nameImage != null) {
            // A name narrower than the 43-pixel panel is centred under it; a wider one is
            // right-aligned to the screen edge.
            if (GameScreen.radar.nameImage.getWidth() < 43) {
                ImageUtil.drawImage(GameScreen.graphics, GameScreen.radar.nameImage, GameScreen.screenWidth - 21 - 3, nextY + 3, 17);
            } else {
                ImageUtil.drawImage(GameScreen.graphics, GameScreen.radar.nameImage, GameScreen.screenWidth, nextY + 3, 24);
            }
            nextY += GameScreen.lineHeight;
        }
        int coordX = GameScreen.screenWidth - 20;
        nextY += 4;
        Image coordDigits = Painter.getCachedImage(36);
        int coordDigitWidth = coordDigits.getWidth() / 10;
        // The x coordinate is shown 1-based while y stays 0-based.
        ImageUtil.drawNumber(GameScreen.graphics, coordDigits, GameScreen.player.posX / GameMIDlet.tileSize + 1,
                coordX - (coordDigitWidth << 1), nextY, coordDigitWidth, 20);
        drawDigit(',', coordX + 3, nextY, 17);
        ImageUtil.drawNumber(GameScreen.graphics, coordDigits, GameScreen.player.posY / GameMIDlet.tileSize,
                coordX + coordDigitWidth, nextY, coordDigitWidth, 20);
        nextY += 10;
        // The chat, mail, warning, evil-point and countdown rows are drawn only in game state 4.
        if (GameScreen.gameState == 4) {
            int rowY = nextY;
            int mailX = 10;
            if (GameScreen.instance.chatManager != null) {
                int lineY = rowY - 5;
                int textX;
                // histA packs two values: the remainder mod 10000 is drawn as a number and any
                // quotient above zero switches the right-hand icon to icon 51 instead of icons 22
                // and 23.
                if (this.game.chatManager.histA > 0 && this.game.chatManager.lastSender != null) {
                    Image numberImage = Painter.getCachedImage(36);
                    int digitWidth = numberImage.getWidth() / 10;
                    int y = lineY + (GameScreen.lineHeight - 10) / 2;
                    int right = GameScreen.screenWidth - 22;
                    // drawNumber returns the width it drew, so the sender name is placed left of
                    // the number plus a 13-pixel gap.
                    int x = right - (ImageUtil.drawNumber(GameScreen.graphics, numberImage, this.game.chatManager.histA % 10000,
                            right, y + 2, digitWidth, 24) + 13);
                    Painter.drawText(this.game.chatManager.lastSender, x, y + 1 - (GameScreen.lineHeight - 10) / 2, Painter.defaultColor);
                    // The touch area is tested only when the name ends with the tag for icon 21
                    // and covers that icon's size at the name's x.
                    if (GameScreen.isTouchActive() && this.game.chatManager.lastSender.endsWith(Painter.formatTag(0, 21))) {
                        Image icon = GameScreen.getImage(0, 21);
                        if (GameScreen.isTouchIn(x, y + 1, icon.getWidth(), icon.getHeight())) {
                            GameScreen.pointerX = 0;
                            GameScreen.pointerY = 0;
                            GameScreen.network.dispatch(GameScreen.network, "S:15917&1");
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
                // mailX stays 10 when there is no chat manager; a larger value means a chat row
                // was laid out, so the next row moves down.
                mailX = textX;
            }
            if (this.game.menuActive) {
                Image mailIcon = GameScreen.getImage(0, 7);
                // The mail icon blinks every 5 frames, but its touch area is checked on every
                // frame.
                if (GameScreen.frameCounter / 5 % 2 == 0) {
                    ImageUtil.drawImage(GameScreen.graphics, mailIcon, mailX - 10, rowY, 24);
                }
                if (GameScreen.isTouchIn(mailX - 10 - mailIcon.getWidth(), rowY, mailIcon.getWidth(), mailIcon.getHeight())) {
                    // Remote mail check is sent only for vipLevel above 1; otherwise a message is
                    // shown.
                    if (GameScreen.player.vipLevel > 1) {
                        GameScreen.clearTouch();
                        GameScreen.network.dispatch(GameScreen.network, "S:13211");
                    } else {
                        this.game.showMessage("Ki\u1ec3m tra th\u01b0 t\u1eeb xa ch\u1ec9 m\u1edf t\u1eeb VIP2", false);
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
                    // A receiver name starting with this marker carries a 3-digit icon id in
                    // characters 1 to 3, read as group * 100 + index; a shorter or non-numeric
                    // name makes parseInt or substring throw.
                    if (this.game.chatManager.lastReceiver.startsWith("\u03ba")) {
                        // the name starts with an icon id: group * 100 + index
                        int iconId = Integer.parseInt(this.game.chatManager.lastReceiver.substring(1, 4));
                        x = right - (GameScreen.getImage(iconId / 100, iconId % 100).getWidth() + 2 + numberWidth);
                    } else {
                        // Without an icon a fixed 50 pixels is reserved for the name.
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
                // The countdown turns itself off once the remaining seconds reach zero or less,
                // after drawing that last value.
                int secondsLeft = this.game.countdownEnd - GameScreen.elapsedSeconds(GameScreen.frameCounter);
                GameScreen.graphics.setColor(Painter.defaultColor);
                TextUtil.drawText("Gi\u1edd \u0111\u1ebfm ng\u01b0\u1ee3c" + secondsLeft + " s", GameScreen.screenWidth - 5, rowY, 24);
                if (secondsLeft <= 0) {
                    GameScreen.countdownActive = false;
                }
            }
        }
    }

    /**
     * Painter.score is the selected row on the current page; each page clamps it to its own row
     * count and forces it to 0 while no target item is set.
     */
    public final void drawTabContent() {
        this.drawTabs(GameText.enhanceNames, false);
        int top = Painter.unitSize + 5;
        switch (Painter.pageIndex) {
            case 0: {
                int y = top;
                // The protection row exists only when tradeAmount is positive, so row 3 is
                // selectable only then.
                Painter.score = ResourceUtil.clampInt(Painter.score, this.game.tradeAmount > 0 ? 3 : 2);
                if (this.game.tradeTarget == null) {
                    Painter.score = 0;
                }
                Item material = Item.getFromList(this.game.tradeSlots, 0);
                this.drawItemSlot(material, GameText.cardOptions[0], 25, y, Painter.defaultColor, false,
                        material != null ? material.value + "/1" : null, null);
                y += Painter.fontHeight;
                if (this.drawItemSlot(this.game.tradeTarget, "Th\u00eam trang b\u1ecb", 25, y, Painter.defaultColor, Painter.score == 0, null, null)) {
                    Painter.score = 0;
                }
                y += Painter.fontHeight + 10;
                if (this.drawButton("C\u01b0\u1eddng ho\u00e1", 25, y, 67, Painter.score == 1)) {
                    Painter.score = 1;
                    // Pressing the action button stores key code 131072 as a pending key, so the
                    // action is handled as that key press.
                    GameScreen.pendingKeyCode = 131072;
                }
                // Success rate is tradeFlag plus 5 per crystal, capped at 100; for example a
                // tradeFlag of 80 with 4 crystals gives 100.
                int successRate = Math.min(100, this.game.tradeFlag + 5 * this.game.tradeIndex);
                this.drawLabeledButton(97, y, "T\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng:", successRate + " %", false);
                // On screens under 300 pixels tall the rows are packed 5 pixels closer together.
                int gap = GameScreen.screenHeight < 300 ? -5 : 0;
                y += Painter.fontHeight + gap;
                String crystalLabel = GameText.cardOptions[1];
                Item crystal = Item.getFromList(this.game.tradeSlots, 1);
                if (crystal != null) {
                    crystalLabel = "" + crystal.getTitle() + " " + this.game.tradeIndex + "/4";
                }
                if (this.drawLabelButton(crystalLabel, 25, y, 180, Painter.score == 2)) {
                    Painter.score = 2;
                    GameScreen.resetMessage();
                }
                y += Painter.fontHeight + gap;
                if (this.game.tradeAmount > 0) {
                    if (Painter.score == 3) {
                        this.drawCloseButton(20, y, GameScreen.screenWidth / 2 + 25);
                        this.game.showTip("Khi c\u01b0\u1eddng ho\u00e1 trang b\u1ecb c\u1ea5p 7 tr\u1edf l\u00ean, m\u1ed7i l\u1ea7n c\u01b0\u1eddng ho\u00e1 c\u00f3 th\u1ec3 th\u00eam bi\u1ec7n ph\u00e1p b\u1ea3o v\u1ec7, trong tr\u1ea1ng th\u00e1i b\u1ea3o v\u1ec7, n\u1ebfu c\u01b0\u1eddng ho\u00e1 th\u1ea5t b\u1ea1i, c\u1ea5p trang b\u1ecb s\u1ebd kh\u00f4ng nh\u1eadn t\u1ed5n th\u1ea5t, b\u1ea1n c\u1ea7n b\u1ecf ra 1 s\u1ed1 l\u01b0\u1ee3ng Thu\u1ef7 tinh t\u00edm nh\u1ea5t \u0111\u1ecbnh, s\u1ed1 l\u01b0\u1ee3ng s\u1eed d\u1ee5ng b\u1ea3o v\u1ec7 c\u00e0ng nhi\u1ec1u, gi\u00e1 c\u00e0ng cao!",
                                GameScreen.screenWidth / 2, y);
                    }
                    if (GameScreen.isTouchIn(20, y, GameScreen.screenWidth / 2 + 25, 22)) {
                        Painter.score = 3;
                        GameScreen.resetMessage();
                    }
                    // protection checkbox
                    int fillColor = Painter.getPaletteColor(11);
                    Painter.drawOutline(20, y, 15, 15, 4999232);
                    Painter.drawLine(20, y + 15, 20 + 15, y + 15, 13355448);
                    Painter.fillRectColor(20 + 1, y + 1, 13, 13, fillColor);
                    Painter.drawOutline(20 + 1, y + 1, 13, 13, 131328);
                    if (this.game.tradeConfirmed) {
                        // The fill is offset 2 pixels down from the box to mark the checkbox as
                        // ticked.
                        Painter.fillRectColor(21, y + 3, 13, 13, Painter.getPaletteColor(4));
                    }
                    Painter.textMode = 0;
                    Painter.drawText("B\u1ea3o h\u1ed9 t\u0103ng th\u00eam", 45, y, Painter.getPaletteColor(this.game.tradeConfirmed ? 3 : 11));
                    this.drawSlotIcon(55 + TextUtil.getWidth("B\u1ea3o h\u1ed9 t\u0103ng th\u00eam"), y, 1, this.game.tradeAmount, true);
                    y += Painter.fontHeight + gap;
                }
                this.drawLabeledButton(25, y, "Chi ti\u00eauV\u00e0ng:", "" + this.game.tradeExtraCount, false);
                y += Painter.fontHeight - 5;
                String effect = "Hi\u1ec7u qu\u1ea3:" + this.game.tradeText;
                // Tall screens show the effect text below the controls; short screens wrap it into
                // the right third of the screen at the top.
                if (GameScreen.screenHeight > 300) {
                    this.drawTextBlock(effect, y, GameScreen.screenHeight - y - Painter.fontSize);
                } else {
                    int textX = (GameScreen.screenWidth << 1) / 3 - 10;
                    Painter.textMode = 0;
                    Painter.drawRichText(TextUtil.wrap(effect, GameScreen.screenWidth - textX - 15), textX, Painter.unitSize + 10, 10,
                            Painter.defaultColor);
                    Painter.textMode = 1;
                }
                String confirmLabel = "X\u00e1c nh\u1eadn";
                // On the item row the confirm key reads add or change depending on whether a
                // target is set.
                if (Painter.score == 0) {
                    confirmLabel = this.game.tradeTarget != null ? "Thay \u0111\u1ed5i" : "Th\u00eam";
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
                if (this.game.tradeTarget == null) {
                    Painter.score = 0;
                }
                if (this.drawItemSlot(this.game.tradeTarget, "Th\u00eam trang b\u1ecb g\u1ed1c", 25, y, Painter.defaultColor, Painter.score == 0, null, null)) {
                    Painter.score = 0;
                }
                // The confirm label reads add when the selected row's item is empty and change
                // otherwise.
                Painter.message = Painter.score == 0 && this.game.tradeTarget == null
                        || Painter.score == 1 && Item.getFromList(this.game.tradeSlots, 0) == null ? "Th\u00eam" : "Thay \u0111\u1ed5i";
                y += Painter.fontHeight;
                if (this.drawItemSlot(this.game.tradeExtra, "Th\u00eam trang b\u1ecb m\u1ee5c ti\u00eau", 25, y, Painter.defaultColor, Painter.score == 1, null, null)
                        && this.game.tradeTarget != null) {
                    Painter.score = 1;
                }
                y += Painter.fontHeight;
                if (this.drawButton("Di h\u1ed3n", 25, y, 67, Painter.score == 2)) {
                    Painter.score = 2;
                    GameScreen.pendingKeyCode = 131072;
                }
                y += Painter.fontHeight - 5;
                this.drawLabeledButton(25, y, GameText.spendingLabel, "" + this.game.fusionCost, false);
                y += Painter.fontHeight - 5;
                int boxHeight = GameScreen.screenHeight - y - Painter.fontSize;
                drawBox(25, y, GameScreen.screenWidth - 50, boxHeight);
                Painter.drawTextWrapped("1:Di h\u1ed3n c\u00f3 th\u1ec3 \u0111em t\u1ea5t c\u1ea3 thu\u1ed9c t\u00ednh c\u1ee7a trang b\u1ecb c\u0169 di chuy\u1ec3n \u0111\u1ebfn trang b\u1ecb m\u1edbi, tr\u1eeb thu\u1ed9c t\u00ednh gi\u00e1m \u0111\u1ecbnh, bao g\u1ed3m c\u1ea5p c\u01b0\u1eddng ho\u00e1, thu\u1ed9c t\u00ednh b\u1ea3o th\u1ea1ch v\u00e0 tinh luy\u1ec7n./n2:Ch\u1ec9 c\u00f3 th\u1ec3 di h\u1ed3n t\u1eeb trang b\u1ecb c\u1ea5p th\u1ea5p \u0111\u1ebfn trang b\u1ecb c\u1ea5p cao./n3:Ch\u1ec9 c\u00f3 trang b\u1ecb c\u00f9ng b\u1ed9 ph\u1eadn m\u1edbi c\u00f3 th\u1ec3 ti\u1ebfn h\u00e0nh di h\u1ed3n./n4:Trang b\u1ecb m\u1ee5c ti\u00eau cu\u1ed1i c\u00f9ng s\u1ebd b\u1ecb kho\u00e1.",
                        29, y + 4, boxHeight / GameScreen.lineHeight, Painter.defaultColor);
                this.showSoftKeys(Painter.message, "Quay l\u1ea1i");
                break;
            }
            default:
                break;
        }
    }
}
