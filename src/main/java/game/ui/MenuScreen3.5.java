/*
 * Draws the in-game HUD and a two-mode item enhancement panel onto MainCanvas.graphics. drawHud
 * stacks its parts from the top right corner, and a running y value (miniY, then yy) moves down
 * after each part so the next one sits below it. Those parts are a scrolled minimap with blinking
 * dots, a split number readout, the map label, the player's tile coordinates and, in gameState 4,
 * info rows, a mail icon, sin points and a countdown. Taps on the minimap, the info icon or the
 * mail icon send command strings through MainCanvas.session.dispatch. drawModePanel picks its
 * layout from UiPainter.state and uses UiPainter.frameCount as the index of the focused row.
 */
package game.ui;

import java.util.Enumeration;
import javax.microedition.lcdui.Image;

public final class MenuScreen3 extends UiPainter {

    /**
     * Shared game object that both methods read: infoLine, longDistanceMail, the trade slots,
     * costs, rates and the protection flag.
     */
    private MainCanvas game;

    /**
     * Its length splits the width of image 21 into equal cells, and drawHud draws cell 7 of that
     * image as the separator in the number readout.
     */
    private static char[] glyphs;

    private byte[][] gridSlots = {{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};

    private byte[][] cellLayout = {
            {10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55},
            new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]
    };

    public byte gap = 25;

    private static int[] colors;

    /**
     * Draws the whole HUD for one frame, top to bottom, with each drawn part pushing the y cursor
     * down.
     */
    public final void drawHud() {
        // Returning here keeps every later pointIndex % mapWidth and cell / mapWidth from dividing
        // by zero on an unloaded map.
        if (MainCanvas.map.mapWidth <= 0) {
            return;
        }
        if (MainCanvas.player == null) {
            return;
        }
        // Without a minimap image the height falls back to 40, and viewH then caps the visible
        // height at 40 pixels.
        int imgH = MainCanvas.minimap != null ? MainCanvas.minimap.getHeight() : 40;
        // ve ban do mini map
        int miniX = MainCanvas.width - 43 - 3;
        int miniY = 8;
        int viewH = Math.min(40, imgH);
        // The minimap block runs only when Random2.get(2) returns 0; otherwise miniY stays 8 and
        // the map label is drawn near the top.
        if (Random2.get(2) == 0) {
            // Player tile position; each tile is 3 pixels on the minimap, so tile (sx, sy) maps to
            // offset (sx*3, sy*3) inside the map image.
            int sx = MainCanvas.player.pixelX / GameMIDlet.tileSize;
            int sy = MainCanvas.player.pixelY / GameMIDlet.tileSize;
            int miniW = MainCanvas.map.mapWidth * 3;
            int miniH = MainCanvas.map.mapHeight * 3;
            // Screen position of the map image's origin, chosen to put the player 30 px from the
            // box's left edge and 38 px down. The clamps below stop the image edges from entering
            // the box. With mapWidth 40 (miniW 120) and sx 35 this gives miniX-75, which is inside
            // the lower limit of miniX-77. With sx 5 it gives miniX+15, which the upper clamp
            // pulls back to miniX.
            int miniThumbX = miniX + 30 - sx * 3;
            int miniThumbY = 38 - sy * 3;
            if (miniThumbX < miniX + 43 - miniW) {
                miniThumbX = miniX + 43 - miniW;
            }
            if (miniThumbY < viewH + 8 - miniH) {
                miniThumbY = viewH + 8 - miniH;
            }
            // The upper clamps run after the lower ones, so a map smaller than the box is pinned
            // to the box's top-left corner.
            if (miniThumbY > 8) {
                miniThumbY = 8;
            }
            if (miniThumbX > miniX) {
                miniThumbX = miniX;
            }
            // Copies only the part of the map image under the box interior: a 41 by viewH-1 area
            // inside the 1 px border at (miniX+1, 9), read from source offset miniX+1-miniThumbX.
            ImageUtils.drawImageRegion(MainCanvas.graphics, MainCanvas.minimap, miniX + 1 - miniThumbX, 9 - miniThumbY, 41, viewH - 1, 0, miniX + 1, 9, 20);
            // A tap anywhere on the visible minimap is consumed and sent as a session command.
            if (MainCanvas.hitRect(miniX + 1, 9, 41, viewH - 1)) {
                MainCanvas.resetTouch();
                MainCanvas.session.dispatch(MainCanvas.session, "S:13015&0&1");
            }
            // Each point index is a cell number, with column = index % mapWidth and row = index /
            // mapWidth, plus one extra row. With mapWidth 40, index 85 gives column 5 and row 2,
            // so the dot goes at (thumbX+15, thumbY+9). Dots blink between blue and white every 3
            // ticks.
            for (int i = 0; i < MainCanvas.map.pointCount; ++i) {
                int x = miniThumbX + MainCanvas.map.pointIndex[i] % MainCanvas.map.mapWidth * 3;
                int y = miniThumbY + (MainCanvas.map.pointIndex[i] / MainCanvas.map.mapWidth + 1) * 3;
                // Culls dots that fall outside the box, because this draw does not clip them; the
                // same test repeats for every layer below.
                if (x < miniX || y < 8 || x > miniX + 43 || y > viewH + 8) {
                    continue;
                }
                MainCanvas.graphics.setColor(MainCanvas.tick / 3 % 2 == 0 ? 0xFF : 0xFFFFFF);
                MainCanvas.graphics.fillRect(x, y, 3, 3);
            }
            if (MainCanvas.markers != null) {
                for (int i = 0; i < MainCanvas.markers.length; ++i) {
                    // Markers in state 1 are skipped. Kind 0 and any kind other than 2 are yellow,
                    // kind 2 is magenta, and kinds 0 to 3 also get icon 3+kind drawn over the dot.
                    if (MainCanvas.markers[i] == null || MainCanvas.markers[i].state == 1) {
                        continue;
                    }
                    int x = miniThumbX + MainCanvas.markers[i].cell % MainCanvas.map.mapWidth * 3;
                    int y = miniThumbY + MainCanvas.markers[i].cell / MainCanvas.map.mapWidth * 3;
                    if (x < miniX || y < 8 || x > miniX + 43 || y > viewH + 8) {
                        continue;
                    }
                    int c = 0xffff00;
                    switch (MainCanvas.markers[i].kind) {
                        case 0:
                            c = 0xffff00;
                            break;
                        case 2:
                            c = 0xff00ff;
                            break;
                        default:
                            break;
                    }
                    UiPainter.fillRect(x, y, 3, 3, c);
                    if ((MainCanvas.markers[i].kind >= 0 && MainCanvas.markers[i].kind <= 3)) {
                        Image icon = MainCanvas.loadIcon(0, 3 + MainCanvas.markers[i].kind);
                        ImageUtils.drawImage(MainCanvas.graphics, icon, x, y, 3);
                    }
                }
            }
            if (Monster.monsters != null) {
                for (int i = 0; i < Monster.monsters.length; ++i) {
                    // Dead monsters are skipped. Pixel coordinates are multiplied by 3 before
                    // being divided by tileSize to keep precision: with tileSize 24, pixelX 100
                    // maps to 300/24 = 12.
                    if (Monster.monsters[i] == null || !Monster.monsters[i].checkAlive(false)) {
                        continue;
                    }
                    int x = miniThumbX + Monster.monsters[i].pixelX * 3 / GameMIDlet.tileSize;
                    int y = miniThumbY + Monster.monsters[i].pixelY * 3 / GameMIDlet.tileSize;
                    if (x < miniX || y < 8 || x > miniX + 43 || y > viewH + 8) {
                        continue;
                    }
                    UiPainter.fillRect(x, y, 3, 3, 0xff0000);
                }
            }
            for (Enumeration e2 = MainCanvas.actors.elements(); e2.hasMoreElements();) {
                Actor2 mob = (Actor2) e2.nextElement();
                // Actors with actorId 0 or below are left off the map, and the rest take their dot
                // colour from Player.nameColor.
                if (mob.actorId <= 0) {
                    continue;
                }
                int x = miniThumbX + mob.pixelX * 3 / GameMIDlet.tileSize;
                int y = miniThumbY + mob.pixelY * 3 / GameMIDlet.tileSize;
                if (x < miniX || y < 8 || x > miniX + 43 || y > viewH + 8) {
                    continue;
                }
                int c = Player.nameColor(mob);
                MainCanvas.graphics.setColor(c);
                MainCanvas.graphics.fillRect(x, y, 3, 3);
            }
            // The player marker is drawn last so it sits on top of the other dots; it is 4x4 and
            // blinks between black and white every 3 ticks.
            MainCanvas.graphics.setColor(MainCanvas.tick / 3 % 2 == 0 ? 0 : 0xFFFFFF);
            MainCanvas.graphics.fillRect(miniThumbX + sx * 3, miniThumbY + sy * 3, 4, 4);
            // Moves the cursor below the minimap so the map label and coordinates start under it.
            miniY = viewH + 8;
            MainCanvas.restoreClip();
            UiPainter.drawRect(miniX, 6, 43, 43, 0xffffff);
        }
        int topY = 4;
        // A second, independent Random2.get(2) call picks the readout's x: left of the minimap
        // box, or 20 px from the right edge.
        int numberX = Random2.get(2) == 0 ? miniX - 23 : MainCanvas.width - 20;
        Image img;
        if ((img = UiPainter.loadImage(36)) != null) {
            // Image 36 holds ten digit cells of equal width, so one digit is a tenth of the image
            // width.
            int digitW = img.getWidth() / 10;
            // displayValue is split into value / 100 before the separator and value % 100 after
            // it. For 1305 this draws 13, the separator, then a padded 0 and 5, reading as "13" +
            // sep + "05".
            ImageUtils.drawNumber(MainCanvas.graphics, img, MainCanvas.displayValue / 100, numberX - digitW / 2, topY, digitW, 24);
            Image sepImg;
            int sepW = (sepImg = UiPainter.loadImage(21)).getWidth() / glyphs.length;
            ImageUtils.drawImageRegion(MainCanvas.graphics, sepImg,
                    sepW * 7, 0, sepW, sepImg.getHeight(), 0,
                    numberX - digitW / 2, topY, 20);
            int x = numberX + (sepW - 2);
            if (MainCanvas.displayValue % 100 < 10) {
                ImageUtils.drawNumber(MainCanvas.graphics, img, 0, x, topY, digitW, 20);
                x += digitW;
            }
            ImageUtils.drawNumber(MainCanvas.graphics, img, MainCanvas.displayValue % 100, x, topY, digitW, 20);
        }
        // ve ten map
        if (MainCanvas.map.mapLabel != null) {
            // Labels narrower than 43 px are drawn around x = width-24, near the middle of the
            // box. Wider labels are drawn at the screen's right edge.
            if (MainCanvas.map.mapLabel.getWidth() < 43) {
                ImageUtils.drawImage(MainCanvas.graphics, MainCanvas.map.mapLabel, MainCanvas.width - 21 - 3, miniY + 3, 17);
            } else {
                ImageUtils.drawImage(MainCanvas.graphics, MainCanvas.map.mapLabel, MainCanvas.width, miniY + 3, 24);
            }
            miniY += MainCanvas.lineHeight;
        }
        // ve to do
        int xx = MainCanvas.width - 20;
        miniY += 4;
        int w = (img = UiPainter.loadImage(36)).getWidth() / 10;
        // The x tile coordinate is shown 1-based and the y coordinate 0-based, with a comma glyph
        // between them at xx+3.
        ImageUtils.drawNumber(MainCanvas.graphics, img, MainCanvas.player.pixelX / GameMIDlet.tileSize + 1, xx - (w << 1), miniY, w, 20);
        drawGlyph(',', xx + 3, miniY, 0x11);
        ImageUtils.drawNumber(MainCanvas.graphics, img, MainCanvas.player.pixelY / GameMIDlet.tileSize, xx + w, miniY, w, 20);
        miniY += 10;
        // The remaining rows are drawn only in gameState 4, and yy carries the cursor on from
        // miniY.
        if (MainCanvas.gameState == 4) {
            int yy = miniY;
            int width2 = 10;
            if (MainCanvas.instance.infoLine != null) {
                int yy2 = yy - 5;
                // infoNumber % 10000 is drawn, and the width returned by drawNumber plus 13 px
                // sets where the label starts to its left. Numbers of 10000 or more get icon 51 on
                // the right; smaller ones get icons 23 and 22 at width-2 and width-12. So 10025
                // shows 25 with icon 51, and 25 shows 25 with the two icons.
                if (this.game.infoLine.infoNumber > 0 && this.game.infoLine.infoText != null) {
                    Image img2;
                    int w2 = (img2 = UiPainter.loadImage(36)).getWidth() / 10;
                    int st = (yy2 + (MainCanvas.lineHeight - 10) / 2);
                    int xx2 = MainCanvas.width - 22;
                    int labelX = xx2 - (ImageUtils.drawNumber(MainCanvas.graphics, img2, this.game.infoLine.infoNumber % 10000, xx2, st + 2, w2, 24) + 13);
                    UiPainter.drawLabel(this.game.infoLine.infoText, labelX, st + 1 - (MainCanvas.lineHeight - 10) / 2, UiPainter.defaultColor);
                    // The tap test applies only while touch is active and the info text ends with
                    // the tag for icon (0, 21).
                    if (MainCanvas.isTouchActive() && this.game.infoLine.infoText.endsWith(UiPainter.toImageTag(0, 21))) {
                        Image img3 = MainCanvas.loadIcon(0, 21);
                        if (MainCanvas.hitRect(labelX, st + 1, img3.getWidth(), img3.getHeight())) {
                            MainCanvas.touchX = 0;
                            MainCanvas.touchY = 0;
                            MainCanvas.session.dispatch(MainCanvas.session, "S:15917&1");
                        }
                    }
                    if (this.game.infoLine.infoNumber / 10000 > 0) {
                        UiPainter.drawImageAdvance(MainCanvas.width - 10, st, 0, 51, 24);
                    } else {
                        for (int b = 0; b < 2; ++b) {
                            UiPainter.drawImageAdvance(MainCanvas.width - 2 - b * 10, st, 0, 23 - b, 24);
                        }
                    }
                    // width2 remembers the left edge of the info row so the mail icon can be drawn
                    // just left of it; with no number or text it becomes width-10.
                    width2 = labelX;
                } else {
                    width2 = MainCanvas.width - 10;
                }
            }
            // The mail icon blinks every 5 ticks, but its tap area stays active on every frame.
            // Only VIP level above 1 sends the command; lower levels get a message.
            if (this.game.longDistanceMail) {
                Image mailIcon = MainCanvas.loadIcon(0, 7);
                if (MainCanvas.tick / 5 % 2 == 0) {
                    ImageUtils.drawImage(MainCanvas.graphics, mailIcon, width2 - 10, yy, 24);
                }
                if (MainCanvas.hitRect(width2 - 10 - mailIcon.getWidth(), yy, mailIcon.getWidth(), mailIcon.getHeight())) {
                    if (MainCanvas.player.vipLevel > 1) {
                        MainCanvas.resetTouch();
                        MainCanvas.session.dispatch(MainCanvas.session, "S:13211");
                    } else {
                        this.game.showMessage("Kiểm tra thư từ xa chỉ mở từ VIP2", false);
                    }
                }
                // The cursor moves down 12 when the mail icon is shown, or when an info row left
                // width2 above 10.
                yy += 12;
            } else if (width2 > 10) {
                yy += 12;
            }
            if (MainCanvas.instance.infoLine != null) {
                // drawRow reports whether it drew anything, and only then is the next row pushed
                // down 14.
                if (MainCanvas.instance.infoLine.drawRow(yy + 2)) {
                    yy += 14;
                }
                int yy2 = yy - 2;
                boolean drawn = false;
                if (this.game.infoLine.infoNumber2 > 0 && this.game.infoLine.infoText2 != null) {
                    Image img4;
                    int w4 = (img4 = UiPainter.loadImage(36)).getWidth() / 10;
                    int st = (yy2 + (MainCanvas.lineHeight - 10) / 2);
                    int xx2 = MainCanvas.width - 22;
                    int numW = ImageUtils.drawNumber(MainCanvas.graphics, img4, this.game.infoLine.infoNumber2 % 10000, xx2, st + 2, w4, 24);
                    int labelX;
                    // For a text starting with κ, the three characters after it must be digits, or
                    // parseInt throws. Text "κ312…" gives cat 312 and icon (3, 12), so the label
                    // starts that icon's width + 2 + number width to the left. Any other text gets
                    // a fixed 50 px.
                    if (this.game.infoLine.infoText2.startsWith("κ")) {
                        // ma icon: 3 chu so sau dau, nhom * 100 + chi so
                        int cat = Integer.parseInt(this.game.infoLine.infoText2.substring(1, 4));
                        labelX = xx2 - (MainCanvas.loadIcon(cat / 100, cat % 100).getWidth() + 2 + numW);
                    } else {
                        labelX = xx2 - (numW + 50);
                    }
                    UiPainter.drawLabel(this.game.infoLine.infoText2, labelX, st - (MainCanvas.lineHeight - 10) / 2, UiPainter.defaultColor);
                    // Picks the right-hand icons by the same 10000 rule as the first info row.
                    if (this.game.infoLine.infoNumber2 / 10000 > 0) {
                        UiPainter.drawImageAdvance(MainCanvas.width - 10, st, 0, 51, 24);
                    } else {
                        for (int b = 0; b < 2; ++b) {
                            UiPainter.drawImageAdvance(MainCanvas.width - 2 - b * 10, st, 0, 23 - b, 24);
                        }
                    }
                    drawn = true;
                }
                if (drawn) {
                    yy += 14;
                }
            }
            // Sin points are shown only for evil players, as outlined text right-aligned near the
            // screen edge.
            if (MainCanvas.player.isEvil()) {
                UiPainter.drawOutlinedText("Điểm tội ác:" + MainCanvas.player.sinPoints, MainCanvas.width - 2 - 3, yy, UiPainter.getPaletteColor(11), UiPainter.getPaletteColor(8), 24, false);
                yy += MainCanvas.lineHeight;
            }
            if (MainCanvas.countdownActive) {
                // Seconds left are the stored countdown minus elapsedSince(tick). The line is
                // still drawn on the frame it reaches zero or below, and only then is the flag
                // cleared.
                int timeleft = this.game.countdown - MainCanvas.elapsedSince(MainCanvas.tick);
                int c = UiPainter.defaultColor;
                MainCanvas.graphics.setColor(c);
                TextUtil.drawString("Giờ đếm ngược" + timeleft + " s", MainCanvas.width - 2 - 3, yy, 24);
                if (timeleft <= 0) {
                    MainCanvas.countdownActive = false;
                }
                yy += MainCanvas.lineHeight;
            }
        }
    }

    /**
     * Draws the enhancement panel: tabs from enhanceOptions, then the rows for UiPainter.state.
     * States 1 to 3 are handed to drawEquipSlots, drawRefine and drawAppraisal, and any other
     * state draws only the tabs.
     */
    public final void drawModePanel() {
        String[] choices = GameTexts.enhanceOptions;
        drawTabs(choices, false);
        int y = UiPainter.titleHeight + 5;
        int m = 25;
        int n = y;
        Item it;
        switch (UiPainter.state) {
            case 0:
                // The focus bound is 3 when a protection row exists and 2 otherwise. With no
                // second item, focus is forced back to the add-item row.
                UiPainter.frameCount = ResourceUtil.clampInt(UiPainter.frameCount, game.protectCost > 0 ? 3 : 2);
                if (game.secondItem == null) {
                    UiPainter.frameCount = 0;
                }
                choices = GameTexts.cardNames;
                it = Item.getFromVector(game.tradeSlots, 0);
                // The first slot shows its item count against 1, or no count when the slot is
                // empty.
                drawItemButton(it, choices[0], m, n, UiPainter.defaultColor, false, (it != null ? new StringBuffer().append(it.count).append("/1").toString() : null), null);
                n += UiPainter.lineHeight;
                if (drawItemButton(game.secondItem, "Thêm trang bị", m, n, UiPainter.defaultColor, UiPainter.frameCount == 0, null, null)) {
                    UiPainter.frameCount = 0;
                }
                n += UiPainter.lineHeight + 10;
                // Pressing the enhance button focuses row 1 and sets pendingFlags to 131072.
                if (drawButton("Cường hoá", m, n, 67, UiPainter.frameCount == 1)) {
                    UiPainter.frameCount = 1;
                    MainCanvas.pendingFlags = 131072;
                }
                // Success chance is baseRate + 5 per level, capped at 100: baseRate 70 at level 3
                // gives 85, and at level 7 it gives 100.
                int chance = Math.min(100, game.baseRate + 5 * game.level);
                drawLabelValueRow(97, n, "Tỉ lệ thành công:", chance + " %", false);
                // Screens under 300 px tall pull each row up 5 px to fit.
                n += UiPainter.lineHeight + (MainCanvas.height < 300 ? -5 : 0);
                String s = GameTexts.cardNames[1];
                if ((it = Item.getFromVector(game.tradeSlots, 1)) != null) {
                    // When slot 1 holds an item, the button title shows its name and the level out
                    // of 4.
                    s = new StringBuffer().append(it.getTitle()).append(" ").append(game.level).append("/4").toString();
                }
                if (drawTitledButton(s, m, n, 180, UiPainter.frameCount == 2)) {
                    UiPainter.frameCount = 2;
                    MainCanvas.playClick();
                }
                n += UiPainter.lineHeight + (MainCanvas.height < 300 ? -5 : 0);
                // The protection row exists only while protectCost is above 0. When it has focus,
                // a highlight and explanatory text are drawn, and a tap on the 22 px high strip
                // focuses it.
                if (game.protectCost > 0) {
                    if (UiPainter.frameCount == 3) {
                        drawSmallButton(20, n, MainCanvas.width / 2 + 25);
                        game.showWrapped("Khi cường hoá trang bị cấp 7 trở lên, mỗi lần cường hoá có thể thêm biện pháp bảo vệ, trong trạng thái bảo vệ, nếu cường hoá thất bại, cấp trang bị sẽ không nhận tổn thất, bạn cần bỏ ra 1 số lượng Thuỷ tinh tím nhất định, số lượng sử dụng bảo vệ càng nhiều, giá càng cao!", MainCanvas.width / 2, n);
                    }
                    if (MainCanvas.hitRect(20, n, MainCanvas.width / 2 + 25, 22)) {
                        UiPainter.frameCount = 3;
                        MainCanvas.playClick();
                    }
                    int m2 = UiPainter.getPaletteColor(11);
                    int xx = 20;
                    UiPainter.drawRect(xx, n, 15, 15, 4999232);
                    UiPainter.drawColoredLine(xx, n + 15, xx + 15, n + 15, 13355448);
                    UiPainter.fillRect(xx + 1, n + 1, 13, 13, m2);
                    UiPainter.drawRect(xx + 1, n + 1, 13, 13, 131328);
                    // The checkbox is filled only while protectOn is set, and the label colour
                    // switches from palette 11 to palette 3 at the same time.
                    if (game.protectOn) {
                        UiPainter.fillRect(21, n + 3, 13, 13, UiPainter.getPaletteColor(4));
                    }
                    UiPainter.shadowMode = 0;
                    UiPainter.drawLabel("Bảo hộ tăng thêm", 45, n, UiPainter.getPaletteColor(game.protectOn ? 3 : 11));
                    drawTabImage(55 + TextUtil.textWidth("Bảo hộ tăng thêm"), n, 1, game.protectCost, true);
                    n += (UiPainter.lineHeight + (MainCanvas.height < 300 ? -5 : 0));
                }
                drawLabelValueRow(25, n, "Chi tiêuVàng:", new StringBuffer().append(game.goldCost).toString(), false);
                n += UiPainter.lineHeight - 5;
                s = "Hiệu quả:" + game.effectValue;
                // Tall screens put the effect text in a row button filling the remaining height.
                // Short screens wrap it in a column from two thirds of the width, with shadowMode
                // set to 0 and back to 1 around it.
                if (MainCanvas.height > 300) {
                    drawRowButton(s, n, MainCanvas.height - n - UiPainter.padding);
                } else {
                    int xx4 = (MainCanvas.width << 1) / 3 - 10;
                    UiPainter.shadowMode = 0;
                    UiPainter.drawRichText(TextUtil.wrapLines(s, MainCanvas.width - xx4 - 15), xx4, UiPainter.titleHeight + 10, 10, UiPainter.defaultColor);
                    UiPainter.shadowMode = 1;
                }
                String s2 = "Xác nhận";
                // The left caption depends on the focused row: row 0 switches between two labels
                // by whether a second item is set.
                if (UiPainter.frameCount == 0) {
                    s2 = game.secondItem != null ? "Thay đổi" : "Thêm";
                }
                drawCaptions(s2, "Quay lại");
                break;
            case 1:
                drawEquipSlots(25, y);
                break;
            case 2:
                drawRefine(25, y);
                break;
            case 3:
                drawAppraisal(25, y);
                break;
            case 4:
                // The transfer mode has three rows (source, target, action), and focus falls back
                // to row 0 until a source item is chosen.
                UiPainter.frameCount = ResourceUtil.clampInt(UiPainter.frameCount, 2);
                if (game.secondItem == null) {
                    UiPainter.frameCount = 0;
                }
                if (drawItemButton(game.secondItem, "Thêm trang bị gốc", m, n, UiPainter.defaultColor, UiPainter.frameCount == 0, null, null)) {
                    UiPainter.frameCount = 0;
                }
                // titleText holds the left caption: the add label when the focused slot is empty,
                // and the change label otherwise.
                UiPainter.titleText = (UiPainter.frameCount == 0 && game.secondItem == null) || (UiPainter.frameCount == 1 && Item.getFromVector(game.tradeSlots, 0) == null) ? "Thêm" : "Thay đổi";
                n += UiPainter.lineHeight;
                if (drawItemButton(game.tradeHint, "Thêm trang bị mục tiêu", m, n, UiPainter.defaultColor, UiPainter.frameCount == 1, null, null)) {
                    // The target row takes focus only after a source item exists.
                    if (game.secondItem != null) {
                        UiPainter.frameCount = 1;
                    }
                }
                n += UiPainter.lineHeight;
                if (drawButton("Di hồn", m, n, 67, UiPainter.frameCount == 2)) {
                    UiPainter.frameCount = 2;
                    MainCanvas.pendingFlags = 131072;
                }
                n += UiPainter.lineHeight - 5;
                drawLabelValueRow(m, n, GameTexts.costLabel, new StringBuffer().append(game.transferCost).toString(), false);
                n += UiPainter.lineHeight - 5;
                // The help box fills the rest of the screen, and the number of wrapped lines is
                // limited to box height divided by lineHeight.
                int box2Height = MainCanvas.height - n - UiPainter.padding;
                drawBox(m, n, MainCanvas.width - 50, box2Height);
                UiPainter.drawWrappedLabel("1:Di hồn có thể đem tất cả thuộc tính của trang bị cũ di chuyển đến trang bị mới, trừ thuộc tính giám định, bao gồm cấp cường hoá, thuộc tính bảo thạch và tinh luyện./n2:Chỉ có thể di hồn từ trang bị cấp thấp đến trang bị cấp cao./n3:Chỉ có trang bị cùng bộ phận mới có thể tiến hành di hồn./n4:Trang bị mục tiêu cuối cùng sẽ bị khoá.",
                        29, n + 4, box2Height / MainCanvas.lineHeight, UiPainter.defaultColor);
                drawCaptions(UiPainter.titleText, "Quay lại");
                break;
            default:
                break;
        }
    }
}
