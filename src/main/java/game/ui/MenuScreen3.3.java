/*
 * Paints four menu screens onto GameScreen's shared graphics: hotkey setup, a confirm panel, a
 * mail form, and a three-tab pet detail screen. Each paint method reads and writes cursor fields
 * shared with UiPainter (state, cursorRow, cursorCol, stateFrame, menuItem). It limits those
 * cursors before using them, then moves them when a touch hit-test lands on a control, so a touch
 * changes the selection within the same frame. The private helpers draw labels, value boxes,
 * buttons and a pick list, and return whether the touch point falls inside them. shadowMode is set
 * to 0 around each labelled widget and restored to 1 afterwards.
 */
package game.ui;

import java.util.Vector;
import javax.microedition.lcdui.Image;

// Drawing code for the hotkey, confirm, mail and pet detail screens.
public final class MenuScreen3 extends UiPainter {
    private GameScreen game;
    private byte[][] frameDelay = {{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
    private byte[][] mapping = {{10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55},
            new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]};
    public byte gap = 25;

    /**
     * Draws a numbered pick list and returns the row index that ends up selected. Null or empty
     * labels draw nothing and return 4. A count of -1 selects the last row, a count at or past the
     * length wraps to 0, and any other negative count draws no pointer. With 3 labels, -1 gives 2
     * and 3 gives 0.
     */
    private int drawSelectList(int x, int y, int count, String[] labels, boolean highlight) {
        if (labels != null && labels.length > 0) {
            // The box width starts from the first label measured with its "1." prefix plus 20. The
            // loop then widens it to the widest measured label.
            int size = TextUtil.textWidth(new StringBuffer("1.").append(labels[0]).toString()) + 20;
            for (int i2 = 0; i2 < labels.length; i2++) {
                int i;
                if ((i = TextUtil.textWidth(new StringBuffer().append(labels[i2]).append(16).toString())) > size) {
                    size = i;
                }
            }
            int rowHeight = GameScreen.rowHeight + 2;
            int listH = labels.length * rowHeight + 4;
            // When highlight is true, x is taken as the right edge and the list is placed to its
            // left. The bottom is then pulled up to stay 10 px above the screen edge: with
            // screenHeight 320, listH 100 and y 250, y becomes 210.
            y -= 8;
            if (highlight) {
                x -= size;
            }
            if (y + listH > GameScreen.screenHeight - 10) {
                y = GameScreen.screenHeight - 10 - listH;
            }
            drawFrameBox(x - 5, y - 5, size + 10, listH + 6);
            if (count == -1) {
                count = labels.length - 1;
            }
            if (count >= 0) {
                if (count >= labels.length) {
                    count = 0;
                }
                // The pointer is drawn before the touch test below. In a frame where a row is
                // touched, the pointer shows the incoming count while the label colour already
                // shows the touched row.
                drawPointer(x + 5, y + count * rowHeight, size - 10);
            }
            for (byte b = 0; b < labels.length; b++) {
                if (GameScreen.hitTest(x, y + b * rowHeight, size, rowHeight, false)) {
                    count = b;
                }
                drawLabel(new StringBuffer().append(b + 1).append(".").append(labels[b]).toString(), x + 8, y + b * rowHeight,
                        b == count ? highlightColor : defaultColor);
            }
            return count;
        }
        return 4;
    }

    /**
     * Builds a framed box from cached images 11 to 14. The fill is tiled inside, inset by the edge
     * size. Top and bottom edges use edge frames 0 and 1, and left and right sides use side frames
     * 2 and 0. The corners are drawn last so they cover the ends of the edges. Each edge span is
     * the box size minus twice the corner size.
     */
    private static void drawFrameBox(int x, int y, int w, int h) {
        Image corner = getCachedImage(11);
        Image edge = getCachedImage(12);
        Image side = getCachedImage(13);
        Image fill = getCachedImage(14);
        int cx = corner.getWidth();
        int cy = corner.getHeight();
        int ex = edge.getWidth();
        int ey = edge.getHeight();
        tileImage(fill, x + ex, y + ey, w - (ex << 1), h - (ey << 1));
        drawRepeatedH(edge, 0, x + cx, y, w - (cx << 1), true);
        drawRepeatedH(edge, 1, x + cx, y + h - ey, w - (cx << 1), true);
        drawRepeatedV(side, 2, x, y + cy, h - (cy << 1), true);
        drawRepeatedV(side, 0, x + w - ex, y + cy, h - (cy << 1), true);
        drawCornerImages(corner, x, y, w, h);
    }

    /**
     * Has two layouts. With hotkeyMode 1 it pages through the item list for the current state.
     * Otherwise it shows the 2 by 8 grid of hotkey slots with the name and description of the
     * chosen slot.
     */
    public final void paintHotkeys() {
        if (game.hotkeyMode == 1) {
            showMessage(GameTexts.hotkeyTitle, true);
            int y = gutter + 3;
            int columns = drawListPanel(y, GameScreen.screenHeight - y - 50);
            y += 4;
            Vector tab;
            if ((tab = game.tabItems[state]) != null) {
                // rows is the ceiling of size / columns. For example, 11 items over 4 columns
                // gives 3 pages, and the last page holds 3 items, so cursorCol is limited to 2
                // there.
                rows = (byte) (tab.size() / columns);
                if (tab.size() % columns > 0) {
                    rows = (byte) (rows + 1);
                }
                cursorRow = MathUtil.clampInt(cursorRow, rows - 1);
                int lastRowCount = cursorRow == rows - 1 && tab.size() % columns != 0 ? tab.size() % columns : columns;
                cursorCol = MathUtil.clampInt(cursorCol, lastRowCount - 1);
                for (int i = 0; i < columns; i++) {
                    Item item;
                    if ((item = Item.getFromVector(tab, cursorRow * columns + i)) != null) {
                        // Touching a line moves cursorCol to it and asks for a redraw. Only the
                        // line under cursorCol publishes selectedItem and draws its info text.
                        if (drawToggle(23, y, GameScreen.screenWidth - 46 + 4, cursorCol == i)) {
                            cursorCol = i;
                            GameScreen.redraw();
                        }
                        drawSlot(28, y + 5, item);
                        if (cursorCol == i) {
                            GameScreen.selectedItem = item;
                            game.drawItemText(item.info, GameScreen.screenWidth / 2, y + 5);
                        }
                    }
                    y += lineHeight + 1;
                }
                drawCounter(GameScreen.screenWidth / 4, GameScreen.screenHeight - 48, GameScreen.screenWidth / 2, cursorRow + 1, rows);
                drawCaptions("Thiếp lập", "Quay lại");
                return;
            }
            // With no list for this state, the hotkey screen and the menu are both closed instead
            // of drawing.
            game.closeScreen();
            new StringBuffer("找不到可设的快捷列表: ").append(state).toString();
            GameScreen.closeMenu();
            return;
        }
        int y2 = gutter - 6;
        showMessage("Thiết lập phím tắt", false);
        drawBox(20, y2, GameScreen.screenWidth - 40, 22);
        // These limits match the grid: stateFrame picks one of 8 columns and menuItem picks one of
        // 2 rows.
        stateFrame = MathUtil.clampInt(stateFrame, 7);
        menuItem = MathUtil.clampInt(menuItem, 1);
        int y3 = y2 + 25;
        drawBox(20, y3, GameScreen.screenWidth - 40, 80);
        int y4 = y3 + 22;
        int slotSize = lineWidth + 5;
        int size = GameScreen.screenWidth / 10;
        int x = size + 2;
        String target = null;
        String description = null;
        // Each slot's array index is (row << 3) + column, so row 1, column 3 reads index 11 of the
        // itemCount, itemKind, itemIndex, itemLevel, itemName and itemDesc arrays.
        for (byte b = 0; b < 2; b++) {
            for (byte b2 = 0; b2 < 8; b2++) {
                int bx = x + b2 * size;
                int by = y4 + b * 24;
                if (b == 0) {
                    // Digits 1 to 8 are drawn only above the first row, using anchor 33, which is
                    // BOTTOM|HCENTER.
                    drawTextAt(new StringBuffer().append(b2 + 1).toString(), bx + GameScreen.fontWidth / 2, by - 2, 16777215, 0, 33);
                }
                checkOkButton(bx, by);
                if (stateFrame == b2 && menuItem == b) {
                    drawFrameAt(bx, by);
                }
                // A touch inside a slot selects it, and the touch point is reset once it has
                // picked a slot.
                if (GameScreen.inRect(bx, by, slotSize, slotSize)) {
                    stateFrame = b2;
                    menuItem = b;
                    GameScreen.touchX = 0;
                    GameScreen.touchY = 0;
                }
                // Column 7 in either row shows the fixed capture entry when player.counts[5] is
                // not positive. A filled slot below is drawn over it.
                if (b2 == 7 && GameScreen.player.counts[5] <= 0) {
                    drawImageAdvance(bx + 3, by + 3, 4, 10, 20);
                    if (stateFrame == b2 && menuItem == b) {
                        target = "Bắt hồn phách";
                        description = "Chỉ có thể sử dụng với quái vật, có thể hút 1 phần hồn phách của quái vật chuyển đến hồn khí bản thân.";
                    }
                }
                if (game.itemCount[(b << 3) + b2] > 0) {
                    // Kind -1 marks a key binding. Its icon comes from GameTexts.keyCodes, and its
                    // text comes from keyBindingTips at itemIndex - 1, so these indices start at
                    // 1. Kinds -1 and 4 get no level number.
                    if (game.itemKind[(b << 3) + b2] == -1) {
                        drawImageAdvance(bx + 3, by + 3, 0, GameTexts.keyCodes[game.itemIndex[(b << 3) + b2]], 20);
                    } else {
                        drawImageAdvance(bx + 3, by + 3, game.itemKind[(b << 3) + b2], game.itemIndex[(b << 3) + b2], 20);
                    }
                    if (game.itemKind[(b << 3) + b2] != 4 && game.itemKind[(b << 3) + b2] != -1) {
                        Image digits = getCachedImage(36);
                        ImageUtil.drawNumber(GameScreen.graphics, digits, game.itemLevel[(b << 3) + b2], bx + 24 - 5, by + 24 - 5, digits.getWidth() / 10, 40);
                    }
                    if (stateFrame == b2 && menuItem == b) {
                        target = game.itemKind[(menuItem << 3) + stateFrame] == -1 ? GameTexts.keyBindingTips[game.itemIndex[(menuItem << 3) + stateFrame] - 1][0] : game.itemName[(menuItem << 3) + stateFrame];
                        description = game.itemKind[(menuItem << 3) + stateFrame] == -1 ? GameTexts.keyBindingTips[game.itemIndex[(menuItem << 3) + stateFrame] - 1][1] : game.itemDesc[(menuItem << 3) + stateFrame];
                    }
                }
            }
        }
        int y5 = y4 + 60;
        drawBox(20, y5, GameScreen.screenWidth - 40, GameScreen.screenHeight - y5 - 30);
        int y6 = y5 + 5;
        if (target != null) {
            drawRichText(target, GameScreen.screenWidth / 2, gutter - 3, 17, defaultColor);
        }
        if (description != null) {
            drawWrappedLabel(description, 24, y6, 7, defaultColor);
        }
        // The left caption is hidden while column 7 is selected.
        drawCaptions(stateFrame == 7 ? null : "Menu", "Huỷ");
    }

    public final void paintConfirm() {
        int y = gutter + 5;
        showMessage(GameTexts.tradeHint, false);
        // Only states other than 1 set a pending state: 30 for state 0 and 21 for any other state.
        if (state != 1) {
            game.setPendingState(state == 0 ? 30 : 21);
        }
        shadowMode = 0;
        // The framed rect's result is stored as game.selectedRow. Title lines are wrapped to the
        // screen width minus 50, matching the 25 px inset on each side.
        game.selectedRow = drawFramedRect(25, y, GameScreen.screenHeight - y - bottomMargin, TextUtil.wrapLines(game.title, GameScreen.screenWidth - 50), game.panelBackground, defaultColor);
        // Take a copy of the player's current counts before drawing the avatar.
        for (int i = 0; i < game.counts.length; i++) {
            game.counts[i] = GameScreen.player.counts[i];
        }
        game.drawAvatar(GameScreen.screenWidth - 60, 110, false);
        drawRichText(game.subtitle, GameScreen.screenWidth - 65, 120, 17, defaultColor);
        if (game.panelImages != null) {
            // The bar is drawn only when panelImages is present, taking its first two entries.
            drawProgressBar(GameScreen.screenWidth - 100, 150, 80, game.panelImages[0], game.panelImages[1], (byte) 3, true);
        }
        shadowMode = 1;
        drawCaptions(null, "Quay lại");
    }

    public final void paintMail() {
        // cursorCol has five positions: the top field, the attachment, the gold row, the first
        // button, and then either the second button (gameState 37) or the text area.
        cursorCol = MathUtil.clampInt(cursorCol, 4);
        byte y = gutter;
        // gameState 37 switches the title, the first-row label, the attachment placeholder, the
        // first button text and the caption table, and adds the second button.
        showMessage(GameTexts.mailTexts[GameScreen.gameState == 37 ? 1 : 0], false);
        int rowHeight = GameScreen.screenHeight / 10;
        String txdGold = game.labels[0];
        // A missing or empty first label falls back to mailTexts[2].
        if (txdGold == null || txdGold.length() <= 0) {
            txdGold = GameTexts.mailTexts[2];
        }
        if (drawLabelValueRowWidth(18, y, GameScreen.screenWidth / 2, GameTexts.mailTexts[GameScreen.gameState == 37 ? 4 : 3], txdGold, cursorCol == 0)) {
            cursorCol = 0;
            // Each touched row sets GameScreen.dirtyFlags to the same value drawButton sets on a
            // hit.
            GameScreen.dirtyFlags = 131072;
        }
        int y2 = y + rowHeight;
        if (drawItemButton(game.slotItems, GameScreen.gameState == 37 ? "Không" : "Hãy thêm phụ kiện", 31, y2, defaultColor, cursorCol == 1, "NUM", null)) {
            cursorCol = 1;
        }
        int y3 = y2 + rowHeight;
        if (drawLabelValueRowWidth(18, y3, GameScreen.screenWidth / 2, "Vàng", new StringBuffer().append(game.priceList[2]).toString(), cursorCol == 2)) {
            cursorCol = 2;
            GameScreen.dirtyFlags = 131072;
        }
        int buttonWide = 72;
        int y4 = y3 + rowHeight;
        if (drawButton(GameScreen.gameState == 37 ? "Thư trên" : "Gửi", 28, y4, buttonWide, cursorCol == 3)) {
            cursorCol = 3;
            GameScreen.dirtyFlags = 131072;
        }
        if (GameScreen.gameState == 37 && drawButton("Thư dưới", (GameScreen.screenWidth - 18) - buttonWide - 10, y4, buttonWide, cursorCol == 4)) {
            cursorCol = 4;
            GameScreen.dirtyFlags = 131072;
        }
        int y5 = y4 + rowHeight;
        String text = game.labels[1];
        if (text == null || text.length() <= 0) {
            text = "";
        }
        // Only in gameState 36, with cursorCol on 4, a " |" caret is appended. It shows while
        // (frameCounter / 3) is even, giving 3 frames on and 3 off. A touch on the area selects it
        // only in that state.
        if (drawTextArea(new StringBuffer().append(text).append(GameScreen.gameState == 36 && cursorCol == 4 && (GameScreen.frameCounter / 3) % 2 == 0 ? " |" : "").toString(), y5, (GameScreen.screenHeight - y5) - bottomMargin) && GameScreen.gameState == 36) {
            cursorCol = 4;
            GameScreen.dirtyFlags = 131072;
        }
        // The caption is looked up by cursorCol. It is then overridden by a fixed word for the top
        // field in state 36 and for both buttons in state 37.
        String mailText = GameScreen.gameState == 37 ? GameTexts.mailActions[cursorCol] : GameTexts.mailButtons[cursorCol];
        if (GameScreen.gameState == 36 && cursorCol == 0) {
            mailText = "Người nhận";
        } else if (GameScreen.gameState == 37 && cursorCol > 2) {
            mailText = "Xoá";
        }
        drawCaptions(mailText, "Quay lại");
    }

    public final void paintDetails() {
        showMessage(GameTexts.petTraits, false);
        // state selects the tab: 0 is the pet list, 1 is the raise screen, 2 is the recipe list,
        // and other values draw only the title.
        switch (state) {
            case 0:
                // The cursor wraps at both ends of the pet list. An empty list yields no item,
                // and only the back caption is drawn then.
                if (cursorCol >= game.tabItems[0].size()) {
                    cursorCol = 0;
                } else if (cursorCol < 0) {
                    cursorCol = game.tabItems[0].size() - 1;
                }
                GameScreen.selectedItem = Item.getFromVector(game.tabItems[0], cursorCol);
                if (GameScreen.selectedItem == null) {
                    drawCaptions(null, "Quay lại");
                    return;
                }
                AnimationSet miniAvatar = null;
                // A kind of 0 or less shows a static image. Otherwise the animation id is 2720 +
                // kind, and the extra label appears when the kind equals player.counts[6].
                if (GameScreen.selectedItem.kind <= 0) {
                    drawImageAdvance((GameScreen.screenWidth / 2) + 30, 70, 0, 4, 17);
                } else {
                    miniAvatar = GameScreen.getAnimation(2720 + GameScreen.selectedItem.kind);
                    AnimCache.playAt(miniAvatar, (GameScreen.screenWidth / 2) + 30, 100, 0);
                    if (GameScreen.selectedItem.kind == GameScreen.player.counts[6]) {
                        drawTextAt("SP còn thừa:", (GameScreen.screenWidth / 2) + 25, 40, defaultColor, 0, 17);
                    }
                }
                int y = gutter + 15;
                drawTextAt("Tên hình tượng", 30, y, defaultColor, 0, 20);
                int y2 = y + (GameScreen.rowHeight + 2);
                drawLabelValueRow(25, y2, "", GameScreen.selectedItem.name, false);
                int y3 = y2 + (lineHeight + 5);
                // Twelve slots in two rows of six: slot 7 sits at x = 35 + lineHeight on the
                // second row. Slots past the list length are drawn through checkCancelButton
                // instead of an icon.
                for (byte b2 = 0; b2 < 12; b2 = (byte) (b2 + 1)) {
                    int bx = 35 + ((b2 % 6) * lineHeight);
                    int by = y3 + ((b2 / 6) * lineHeight);
                    if (checkOkButton(bx, by)) {
                        cursorCol = b2;
                    }
                    if (b2 < game.tabItems[0].size()) {
                        Item it = Item.getFromVector(game.tabItems[0], b2);
                        drawSlotIcon(bx, by, it.quality, it.level, getPaletteColor(it.type), it.isUsable(), it.flagB);
                    } else {
                        checkCancelButton(bx, by);
                    }
                    if (cursorCol == b2) {
                        drawFrameAt(bx, by);
                    }
                }
                int y4 = y3 + (lineHeight << 1);
                drawTextAt("Kinh nghiệm:", 25, y4, defaultColor, 0, 20);
                drawProgressBar(65, y4 + 3, (GameScreen.screenWidth - 50) - 50, game.expBar, 100, (byte) 3, false);
                int y5 = y4 + lineHeight;
                drawLabelValueRowWidth(25, y5, 50, "Cấp:", new StringBuffer().append(game.level).toString(), false);
                drawLabelValueRowWidth(125, y5, 50, "Chiến lực:", new StringBuffer().append(game.power).toString(), false);
                int y6 = y5 + lineHeight;
                // A 2 by 2 stat grid: i / 2 picks the column (x 25 or 125) and i % 2 picks the
                // line.
                for (int i = 0; i < 4; i++) {
                    drawLabelValueRowWidth(25 + ((i / 2) * 100), y6 + ((i % 2) * lineHeight), 50, GameTexts.statLabels[i], new StringBuffer().append(MathUtil.clampInt(game.stats, i)).toString(), false);
                }
                // The transform caption is offered only for a pet with a positive kind that
                // differs from player.counts[6].
                titleText = GameScreen.selectedItem.kind <= 0 || GameScreen.selectedItem.kind == GameScreen.player.counts[6] ? null : "Biến thân";
                drawCaptions(titleText, "Quay lại");
                return;
            case 1:
                cursorCol = MathUtil.clampInt(cursorCol, 1);
                int y7 = gutter + 10;
                drawLabelValueRow(25, y7 + 5, "Tư chất hiện tại:", game.vitality, false);
                int y8 = y7 + lineHeight;
                Item it2 = Item.getFromVector(game.equipSlots, 0);
                drawItemButton(it2, "Phù tư chất (Tự động)", 25, y8, defaultColor, false, it2 != null ? new StringBuffer().append(it2.count).append("/1").toString() : null, null);
                int y9 = y8 + lineHeight;
                if (drawButton("Tăng", 25, y9, 67, cursorCol == 0)) {
                    cursorCol = 0;
                }
                drawLabelValueRow(97, y9, "Chi tiêuVàng:", new StringBuffer().append(game.spentGold).toString(), false);
                int y10 = y9 + lineHeight;
                drawLabelValueRow(25, y10 + 5, "Tỉ lệ thành công:", new StringBuffer().append(game.successRate).append(" %").toString(), false);
                int y11 = y10 + lineHeight;
                String text2 = "Thêm An phủ quả thực";
                Item it3;
                if ((it3 = Item.getFromVector(game.equipSlots, 1)) != null) {
                    // tries is capped at 1 and forced to 0 when the second slot's item count is
                    // not positive. The label then reads as "title n/1".
                    if (game.tries > 1) {
                        game.tries = 1;
                    }
                    if (it3.count <= 0) {
                        game.tries = 0;
                    }
                    text2 = new StringBuffer().append(it3.getTitle()).append(" ").append(game.tries).append("/1").toString();
                }
                if (drawSelectRow(text2, 25, y11, 180, cursorCol == 1)) {
                    cursorCol = 1;
                }
                int y12 = y11 + lineHeight;
                // The hint text inserts the configured pass and fail ranges from
                // GameScreen.config.
                drawTextArea(new StringBuffer().append("Tư chất ảnh hưởng đến hiệu quả chuyển đổi thuộc tính vệ thần. Tăng thành công sẽ tăng tư chất").append(GameScreen.config.minPassLo).append("-").append(GameScreen.config.minPassHi).append("điểm, thất bại sẽ giảm").append(GameScreen.config.minFailLo).append("-").append(GameScreen.config.minFailHi).append("điểm. Dùng An phủ quả thực, tăng thất bại tư chất không đổi (Tư chất thấp nhất 100)").toString(), y12, (GameScreen.screenHeight - y12) - bottomMargin);
                drawCaptions("Tăng", "Quay lại");
                return;
            case 2:
                drawRecipeList();
                return;
            default:
                return;
        }
    }

    /**
     * Sizes the value box from the value text width plus 20.
     */
    private boolean drawLabelValueRow(int x, int y, String label, String w, boolean selected) {
        return drawLabelValueRowWidth(x, y, TextUtil.textWidth(w) + 20, label, w, selected);
    }

    /**
     * The value box starts 5 px after the label, and the value text 10 px inside it. The returned
     * hit area is the whole row: from x to screenWidth minus x, and 20 px high. It does not cover
     * just the box.
     */
    private boolean drawLabelValueRowWidth(int x, int y, int width, String label, String value, boolean selected) {
        int b = 0;
        shadowMode = 0;
        drawLabel(label, x, y, defaultColor);
        drawValueBox(x + TextUtil.textWidth(label) + 5, y, width, selected);
        drawLabel(value, x + TextUtil.textWidth(label) + 15, y, defaultColor);
        shadowMode = 1;
        return GameScreen.inRect(x, y, GameScreen.screenWidth - (x << 1), 20);
    }

    /**
     * Always returns true.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Draws a three-part price box. A centre texture runs from x2 + 10 across w - 20. The left cap
     * is anchored TOP|LEFT (20) at x2, and the right cap TOP|RIGHT (24) at x2 + w, so the box
     * spans exactly w. The hit area is the full row, as in drawLabelValueRowWidth.
     */
    private boolean drawPriceRow(int x, int y, String label, String price) {
        int b = 0;
        shadowMode = 0;
        drawLabel(label, x, y, defaultColor);
        int x2 = x + TextUtil.textWidth(label) + 5;
        int w = TextUtil.textWidth(price) + 20;
        Image centerTexture = getSmallImage(81);
        drawRepeatedInArea(GameScreen.graphics, centerTexture, 0, x2 + 10, y, w - 20, true);
        Image leftEdge = getSmallImage(80);
        ImageUtil.drawImage(GameScreen.graphics, leftEdge, x2, y, 20);
        Image rightEdge = getSmallImage(82);
        ImageUtil.drawImage(GameScreen.graphics, rightEdge, x2 + w, y, 24);
        drawLabel(price, x + TextUtil.textWidth(label) + 15, y, defaultColor);
        shadowMode = 1;
        return GameScreen.inRect(x, y, GameScreen.screenWidth - (x << 1), 20);
    }

    private boolean drawButton(String label, int x, int y, int width, boolean pressed) {
        int b = 0;
        shadowMode = 0;
        // Pressed buttons use images 93 and 94 and draw the label in defaultColor. Unpressed
        // buttons use 91 and 92 with a fixed colour.
        drawImageAligned(x, y - 1, width, pressed ? getSmallImage(93) : getSmallImage(91), pressed ? getSmallImage(94) : getSmallImage(92));
        drawRichText(label, x + (width / 2), y, 17, pressed ? defaultColor : 14077348);
        shadowMode = 1;
        // A touch inside the 20 px tall button sets dirtyFlags and reports the hit. Callers move
        // their cursor to it.
        if (GameScreen.inRect(x, y, width, 20)) {
            GameScreen.dirtyFlags = 131072;
            return true;
        }
        return false;
    }
}
