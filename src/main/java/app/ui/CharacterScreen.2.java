package app.ui;

import java.util.Vector;
import javax.microedition.lcdui.Image;

// One section of the character screen class. It draws the shortcut-key, info, mail and
// character menus, and the frames, labelled fields and buttons they are built from.
// Members used here but declared in other sections:
//   public final void showMessage(String text, boolean flag)
//   private void showMessage(String[] tabs, boolean flag)
//   public final void showSoftKeys(String left, String right)
//   public final boolean isTouchedButton(int x, int y)
//   public final boolean isTouchedOption(int x, int y, int width, boolean selected)
//   private int drawListFrame(int y, int height)
//   private void drawCountBar(int x, int y, int width, int page, int pages)
//   private void drawCloseButton(int x, int y, int width)
//   private static void drawBox(int x, int y, int width, int height)
//   private boolean isTouchedIcon(int x, int y)
//   private boolean drawOption(int x, int y, int width, boolean selected)
//   private void drawMenuItems()
//   private void drawHighlightAt(int x, int y)
public final class CharacterScreen extends Painter {

    private GameScreen game;


    /**
     * For each of the seven rows, the column positions to use.
     */
    private byte[][] slotLayout = { {4}, {4}, {2,6}, {1,3,5,7}, {1,3,5,7}, {1,2,3,5,6,7}, {3,6} };


    /**
     * Item ids grouped per category. Empty arrays are categories with no ids.
     */
    private byte[][] itemGroups = {
            { 10 },
            { 20, 21 },
            { 30, 31 },
            { 32, 33 },
            { 40 }, { 41 }, { 42 }, { 43 },
            { 50 }, { 52, 51 }, { 53, 54 }, { 55 },
            new byte[0], new byte[0], { 60 }, new byte[0], { 61 }, new byte[0], new byte[0], new byte[0]
    };

    private int drawChoiceList(int x, int y, int selected, String[] items, boolean rightAlign) {
        if (items == null || items.length <= 0) {
            // An empty or null list returns 4 rather than a selection index.
            return 4;
        }


        // The width starts from the first item with a "1." prefix plus 20 pixels of padding. Each
        // item is then measured with "16" appended, which reserves room for a two-digit number.
        int maxWidth = TextUtil.measureWidth(new StringBuffer("1.").append(items[0]).toString()) + 20;
        for (int i = 0; i < items.length; i++) {
            int w = TextUtil.measureWidth(new StringBuffer().append(items[i]).append(16).toString());
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        int spacing = GameScreen.lineHeight + 2;
        int boxHeight = (items.length * spacing) + 4;
        // The list is lifted 8 pixels and then pulled up so its bottom stays at least 10 pixels
        // above the screen edge. Its top can still go negative when the list is taller than the
        // screen.
        y -= 8;
        if (rightAlign) {
            x -= maxWidth;
        }

        if (y + boxHeight > GameScreen.screenHeight - 10) {
            y = (GameScreen.screenHeight - 10) - boxHeight;
        }
        drawFrame2(x - 5, y - 5, maxWidth + 10, boxHeight + 6);

        // A selection of -1 means the last item. Values of -2 or lower draw no highlight, and
        // values past the end wrap to 0.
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

            // A touched row overrides the selection for colouring and for the return value. The
            // highlight bar was already drawn at the earlier position, so the two can differ in
            // this frame.
            if (GameScreen.isTouched(x, (i2 * spacing) + y, maxWidth, spacing, false)) {
                selected = i2;
            }
            drawText(new StringBuffer().append(i2 + 1).append(".").append(items[i2]).toString(), x + 8, y + (i2 * spacing), i2 == selected ? Painter.accentColor : Painter.defaultFontColor);
        }
        return selected;
    }

    private static void drawFrame2(int x, int y, int boxWidth, int boxHeight) {
        Image iconBox = Painter.getCachedImage(11);
        Image edgeR = Painter.getCachedImage(12);
        Image edgeL = Painter.getCachedImage(13);
        Image fill2 = Painter.getCachedImage(14);

        int cornerW = iconBox.getWidth();
        int cornerH = iconBox.getHeight();
        int edgeW = edgeR.getWidth();
        int edgeH = edgeR.getHeight();
        // The fill is inset by the edge thickness on every side. Edges are inset by the corner
        // size, and the corners are drawn last so they sit on top.
        tileImage(fill2, x + edgeW, y + edgeH, boxWidth - (edgeW << 1), boxHeight - (edgeH << 1));
        tileHorizontal(edgeR, 0, x + cornerW, y, boxWidth - (cornerW << 1), true);
        tileHorizontal(edgeR, 1, x + cornerW, (y + boxHeight) - edgeH, boxWidth - (cornerW << 1), true);
        tileVertical(edgeL, 2, x, y + cornerH, boxHeight - (cornerH << 1), true);
        tileVertical(edgeL, 0, (x + boxWidth) - edgeW, y + cornerH, boxHeight - (cornerH << 1), true);
        drawImageCorners(iconBox, x, y, boxWidth, boxHeight);
    }

    public final void paintShortcutMenu() {
        if (game.subMode == 1) {
            showMessage(GameText.itemCategories, true);
            int y = Painter.unitSize + 3;
            int visibleRows = drawListFrame(y, ((GameScreen.screenHeight - y) - 50));
            int y2 = y + 4;
            Vector items;
            // A null list for the current page means there is nothing to set, so the screen falls
            // back to the game instead of drawing an empty list.
            if ((items = game.itemLists[pageIndex]) != null) {
                // number of pages
                Painter.selected = (byte) (items.size() / visibleRows);
                if (items.size() % visibleRows > 0) {
                    Painter.selected = (byte) (Painter.selected + 1);
                }
                Painter.count = ResourceUtil.clampInt(Painter.count, Painter.selected - 1);
                // Only the last page can be short. With 13 items and 5 rows, page index 2 holds 13
                // % 5 = 3 rows, so the cursor is clamped to 0..2 there and to 0..4 elsewhere.
                int rowsOnPage = (Painter.count == Painter.selected - 1 && items.size() % visibleRows != 0) ? items.size() % visibleRows : visibleRows;
                Painter.score = ResourceUtil.clampInt(Painter.score, rowsOnPage - 1);
                for (int i = 0; i < visibleRows; i++) {
                    // Rows past the end of the list come back as null and are skipped, but y2
                    // still advances so the remaining rows keep their positions.
                    Item item = Item.getFromList(items, (Painter.count * visibleRows) + i);
                    if (item != null) {
                        if (drawOption(23, y2, GameScreen.screenWidth - 46 + 4, Painter.score == i)) {
                            Painter.score = i;
                            GameScreen.resetMessage();
                        }
                        drawItemRow(28, y2 + 5, item);
                        if (Painter.score == i) {
                            GameScreen.selectedItem = item;
                            game.drawDescription(item.description, GameScreen.screenWidth / 2, y2 + 5);
                        }
                    }
                    y2 += Painter.fontHeight + 1;
                }
                drawCountBar(GameScreen.screenWidth / 4, GameScreen.screenHeight - 48, GameScreen.screenWidth / 2, Painter.count + 1, Painter.selected);
                showSoftKeys("Thiếp lập", "Quay lại");
                return;
            }
            game.returnToGame();
            // Builds a message string and discards it; the only visible effect of this branch is
            // the return to the game above.
            new StringBuffer("找不到可设的快捷列表: ").append(pageIndex).toString();
            GameScreen.noop();
            return;
        }

        int y3 = Painter.unitSize - 6;
        showMessage("Thiết lập phím tắt", false);
        drawBox(20, y3, GameScreen.screenWidth - 40, 22);
        // The cursor column is clamped to 0..7 and the row to 0..1, matching the two rows of eight
        // slots drawn below.
        Painter.mode = ResourceUtil.clampInt(Painter.mode, 7);
        Painter.alpha = ResourceUtil.clampInt(Painter.alpha, 1);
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
                if (i3 == 0) {
                    drawStringAt(new StringBuffer().append((int) (i4 + 1)).toString(), (GameScreen.cellSize / 2) + x4, y5 - 2, 16777215, 0, 33);
                }
                isTouchedButton(x4, y5);
                if (Painter.mode == i4 && Painter.alpha == i3) {
                    drawHighlightAt(x4, y5);
                }
                // Touch coordinates are cleared once a slot takes the touch, so a later slot in
                // the same pass cannot claim the same tap.
                if (GameScreen.isTouched(x4, y5, slotSize, slotSize)) {
                    Painter.mode = i4;
                    Painter.alpha = i3;
                    GameScreen.touchX = 0;
                    GameScreen.touchY = 0;
                }
                // The last slot of each row shows a fixed soul-capture icon and text only while
                // player stats[5] is 0 or less. A spell assigned to the slot is drawn over it
                // afterwards.
                if (i4 == 7 && GameScreen.player.stats[5] <= 0) {
                    drawIconText(x4 + 3, y5 + 3, 4, 10, 20);
                    if (Painter.mode == i4 && Painter.alpha == i3) {
                        slotTitle = "Bắt hồn phách";
                        slotDesc = "Chỉ có thể sử dụng với quái vật, có thể hút 1 phần hồn phách của quái vật chuyển đến hồn khí bản thân.";
                    }
                }
                // Slots are indexed row * 8 + column, so the second row starts at 8. With i3 = 1
                // and i4 = 2, the index is (1 << 3) + 2 = 10.
                if (game.skillIds[(i3 << 3) + i4] > 0) {
                    // A type of -1 marks a key-binding entry rather than a spell. Its icon comes
                    // from itemIdCodes, and its title and description come from keyBindingHelp at
                    // the stored value minus one, so that value must be 1 or more.
                    if (game.spellFlagsB[(i3 << 3) + i4] == -1) {
                        drawIconText(x4 + 3, y5 + 3, 0, GameText.itemIdCodes[game.spellFlagsC[(i3 << 3) + i4]], 20);
                    } else {
                        drawIconText(x4 + 3, y5 + 3, game.spellFlagsB[(i3 << 3) + i4], game.spellFlagsC[(i3 << 3) + i4], 20);
                    }
                    // No cost number is drawn for type 4 or for key-binding entries.
                    if (game.spellFlagsB[(i3 << 3) + i4] != 4 && game.spellFlagsB[(i3 << 3) + i4] != -1) {
                        Image numImg = Painter.getCachedImage(36);
                        ImageUtil.drawNumber(GameScreen.graphics, numImg, game.spellCosts[(i3 << 3) + i4], (((x4 + 24) - 5)), (((y5 + 24) - 5)), (numImg.getWidth() / 10), 40);
                    }
                    if (Painter.mode == i4 && Painter.alpha == i3) {
                        slotTitle = game.spellFlagsB[(Painter.alpha << 3) + Painter.mode] == -1 ? GameText.keyBindingHelp[game.spellFlagsC[(Painter.alpha << 3) + Painter.mode] - 1][0] : game.chatLines[(Painter.alpha << 3) + Painter.mode];
                        slotDesc = game.spellFlagsB[(Painter.alpha << 3) + Painter.mode] == -1 ? GameText.keyBindingHelp[game.spellFlagsC[(Painter.alpha << 3) + Painter.mode] - 1][1] : game.skillNames[(Painter.alpha << 3) + Painter.mode];
                    }
                }
                i4 = (byte) (i4 + 1);
            }
        }
        int y6 = y4 + 60;
        drawBox(20, y6, GameScreen.screenWidth - 40, GameScreen.screenHeight - y6 - 30);
        int textY = y6 + 5;
        if (slotTitle != null) {
            drawRichText(slotTitle, GameScreen.screenWidth / 2, Painter.unitSize - 3, 17, Painter.defaultFontColor);
        }
        if (slotDesc != null) {
            drawTextWrapped(slotDesc, 24, textY, 7, Painter.defaultFontColor);
        }
        // The left soft key is hidden while the cursor is on the last column.
        showSoftKeys(Painter.mode == 7 ? null : "Menu", "Huỷ");
    }

    public final void paintSelectMenu() {
        int yHeader = Painter.unitSize + 5;
        showMessage(GameText.infoTabNames, false);
        // Tabs 0 and 1 are the only ones handled directly. Any other tab opens menu 30 on tab 0
        // and menu 21 on the rest.
        if (pageIndex != 1) {
            game.openMenu(pageIndex == 0 ? 30 : 21);
        }

        int nLines = 0;
        textMode = 0;

        // The slot count is read back from the bordered text box, which wraps the bank message to
        // the screen width minus 50.
        game.actionSlotCount = drawBorderedRect(25, yHeader, GameScreen.screenHeight - yHeader - Painter.fontSize, TextUtil.wrap(game.bankMessage, GameScreen.screenWidth - 50), game.actionSlot, Painter.defaultFontColor);
        // The player's stats are copied into avatarParts index by index. This assumes stats has at
        // least as many entries as avatarParts.
        for (int i = 0; i < game.avatarParts.length; i++) {
            game.avatarParts[i] = GameScreen.player.stats[i];
        }
        game.drawAvatar(GameScreen.screenWidth - 60, 110, false);
        drawRichText(game.bankTitle, GameScreen.screenWidth - 65, 120, 17, Painter.defaultFontColor);
        if (game.bankAmounts != null) {
            drawProgressBar(GameScreen.screenWidth - 100, 150, 80, game.bankAmounts[0], game.bankAmounts[1], (byte) 3, true);
        }
        textMode = 1;
        showSoftKeys(null, "Quay lại");
    }

    public final void paintMailMenu() {
        // The mail cursor has five stops, 0..4. Stop 4 is the lower button in read mode (state 37)
        // and the message body when composing (state 36).
        Painter.score = ResourceUtil.clampInt(Painter.score, 4);
        int y = Painter.unitSize;
        showMessage(GameText.mailLabels[GameScreen.gameState == 37 ? 1 : 0], false);
        int ySpacing = GameScreen.screenHeight / 10;
        String receiver;
        if ((receiver = game.replyLines[0]) == null || receiver.length() <= 0) {
            receiver = GameText.mailLabels[2];
        }
        if (drawLabeledField(18, y, GameScreen.screenWidth / 2, GameText.mailLabels[GameScreen.gameState == 37 ? 4 : 3], receiver, Painter.score == 0)) {
            Painter.score = 0;
            // Key code 131072 is queued whenever a field or button is touched, so a tap acts like
            // pressing the confirm key on that item.
            GameScreen.pendingKeyCode = 131072;
        }
        y += ySpacing;
        if (drawItemSlot(game.tradeTarget, GameScreen.gameState == 37 ? "Không" : "Hãy thêm phụ kiện", 31, y, Painter.defaultFontColor, Painter.score == 1, "NUM", null)) {
            Painter.score = 1;
        }
        y += ySpacing;
        if (drawLabeledField(18, y, GameScreen.screenWidth / 2, "Vàng", new StringBuffer().append(game.replyIndices[2]).toString(), Painter.score == 2)) {
            Painter.score = 2;
            GameScreen.pendingKeyCode = 131072;
        }
        y += ySpacing;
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
        if (drawTextArea(new StringBuffer().append(body).append(GameScreen.gameState == 36 && Painter.score == 4 && GameScreen.frameCounter / 3 % 2 == 0 ? " |" : "").toString(), y, GameScreen.screenHeight - y - Painter.fontSize) && GameScreen.gameState == 36) {
            GameScreen.pendingKeyCode = 131072;
            Painter.score = 4;
        }
        // The left soft key is looked up by cursor index in a table for the current mode, then
        // overridden for the receiver field when composing and for the buttons when reading.
        String softkey = GameScreen.gameState == 37 ? GameText.mailMenuItems[Painter.score] : GameText.mailActions[Painter.score];
        if (GameScreen.gameState == 36 && Painter.score == 0) {
            softkey = "Người nhận";
        } else if (GameScreen.gameState == 37 && Painter.score > 2) {
            softkey = "Xoá";
        }
        showSoftKeys(softkey, "Quay lại");
    }

    public final void paintCharacterInfo() {
        showMessage(GameText.petStatTabs, false);

        switch (pageIndex) {
            case 0:
                // The cursor wraps around: past the end it goes to 0, and below 0 it goes to the
                // last item. An empty list still leaves score at 0, and getFromList is then
                // dereferenced.
                if (Painter.score >= game.itemLists[0].size()) {
                    Painter.score = 0;
                } else if (Painter.score < 0) {
                    Painter.score = game.itemLists[0].size() - 1;
                }

                GameScreen.selectedItem = Item.getFromList(game.itemLists[0], Painter.score);
                if (GameScreen.selectedItem.id <= 0) {
                    drawIconText(GameScreen.screenWidth / 2 + 30, 70, 0, 4, 17);
                } else {
                    // Animation ids are offset by 2720 from the item id.
                    SpriteAnimation itemAnim = GameScreen.getAnimation(2720 + GameScreen.selectedItem.id);
                    AnimationCache.setPosAt(itemAnim, GameScreen.screenWidth / 2 + 30, 100, 0);

                    // The item whose id matches stats[6] is the current form, so no transform soft
                    // key is offered for it, as checked further down.
                    if (GameScreen.selectedItem.id == GameScreen.player.stats[6]) {
                        drawStringAt("SP còn thừa:", GameScreen.screenWidth / 2 + 25, 40, Painter.defaultFontColor, 0, 17);
                    }
                }

                int y = Painter.unitSize + 15;
                drawStringAt("Tên hình tượng", 30, y, Painter.defaultFontColor, 0, 20);
                y += GameScreen.lineHeight + 2;
                drawLabeledButton(25, y, "", GameScreen.selectedItem.name, false);

                byte itemSize = Painter.fontHeight;
                int offsetX = 25;
                y += Painter.fontHeight + 5;

                // The grid is 12 cells in two rows of six. Cells beyond the list still react to
                // touch so that the layout stays fixed.
                for (byte i = 0; i < 12; i = (byte) (i + 1)) {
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
                drawStringAt("Kinh nghiệm:", 25, y, Painter.defaultFontColor, 0, 20);
                drawProgressBar(65, y + 3, GameScreen.screenWidth - 50 - 50, game.skillPointMode, 100, (byte) 3, false);
                y += Painter.fontHeight;

                drawLabeledField(25, y, 50, "Cấp:", new StringBuffer().append(game.skillPointTotal).toString(), false);
                drawLabeledField(125, y, 50, "Chiến lực:", new StringBuffer().append(game.skillPointB).toString(), false);
                y += Painter.fontHeight;

                for (int i2 = 0; i2 < 4; i2++) {
                    drawLabeledField(25 + ((i2 / 2) * 100), y + (Painter.fontHeight * (i2 % 2)), 50,
                            GameText.statNames[i2],
                            new StringBuffer().append(ResourceUtil.safeGetInt(game.skillPointList, i2)).toString(),
                            false);
                }

                if (GameScreen.selectedItem.id <= 0 || GameScreen.selectedItem.id == GameScreen.player.stats[6]) {
                    message = null;
                } else {
                    message = "Biến thân";
                }

                showSoftKeys(message, "Quay lại");
                return;
            case 1:
                Painter.score = ResourceUtil.clampInt(Painter.score, 1);
                int y2 = Painter.unitSize + 10;

                drawLabeledButton(25, y2 + 5, "Tư chất hiện tại:", game.tradeText, false);
                y2 += Painter.fontHeight;
                Item tradeItem = Item.getFromList(game.tradeSlots, 0);
                drawItemSlot(tradeItem, "Phù tư chất (Tự động)", 25, y2, Painter.defaultFontColor, false,
                        tradeItem != null ? new StringBuffer().append(tradeItem.value).append("/1").toString() : null, null);
                y2 += Painter.fontHeight;
                if (drawButton("Tăng", 25, y2, 67, Painter.score == 0)) {
                    Painter.score = 0;
                }
                drawLabeledButton(97, y2, "Chi tiêuVàng:", new StringBuffer().append(game.tradeCount).toString(), false);
                y2 += Painter.fontHeight;

                drawLabeledButton(25, y2 + 5, "Tỉ lệ thành công:", new StringBuffer().append(game.tradeFlag).append(" %").toString(), false);
                y2 += Painter.fontHeight;
                String tradeLabel = "Thêm An phủ quả thực";
                Item tradeItem2;
                if ((tradeItem2 = Item.getFromList(game.tradeSlots, 1)) != null) {
                    // The counter shown next to the item is capped at 1, and it is forced to 0
                    // when the item's value is 0 or less.
                    if (game.tradeIndex > 1) {
                        game.tradeIndex = 1;
                    }
                    if (tradeItem2.value <= 0) {
                        game.tradeIndex = 0;
                    }
                    tradeLabel = new StringBuffer().append(tradeItem2.getTitle()).append(" ").append(game.tradeIndex).append("/1").toString();
                }
                if (drawLabelButton(tradeLabel, 25, y2, 180, Painter.score == 1)) {
                    Painter.score = 1;
                }
                y2 += Painter.fontHeight;

                int infoY = GameScreen.screenHeight - y2 - Painter.fontSize;
                drawTextArea(new StringBuffer("Tư chất ảnh hưởng đến hiệu quả chuyển đổi thuộc tính vệ thần. Tăng thành công sẽ tăng tư chất").append(GameScreen.instance.aptitudeGainMin).append("-").append(GameScreen.instance.aptitudeGainMax).append("điểm, thất bại sẽ giảm").append(GameScreen.instance.aptitudeLossMin).append("-").append(GameScreen.instance.aptitudeLossMax).append("điểm. Dùng An phủ quả thực, tăng thất bại tư chất không đổi (Tư chất thấp nhất 100)").toString(), y2, infoY);
                showSoftKeys("Tăng", "Quay lại");
                return;
            case 2:
                drawMenuItems();
                return;
            default:
                return;
        }
    }

    private boolean drawLabeledButton(int x, int y, String label, String value, boolean focused) {
        int w = TextUtil.measureWidth(value) + 20;
        return drawLabeledField(x, y, w, label, value, focused);
    }

    private boolean drawLabeledField(int x, int y, int width, String label, String value, boolean focused) {
        // textMode is switched to 0 for these draws and set back to 1 afterwards. Callers rely on
        // it ending at 1.
        int savedAlign = 0;
        textMode = 0;
        drawText(label, x, y, Painter.defaultFontColor);
        int boxX = x + TextUtil.measureWidth(label) + 5;
        isTouchedOption(boxX, y, width, focused);
        drawText(value, x + TextUtil.measureWidth(label) + 15, y, Painter.defaultFontColor);
        textMode = 1;
        // The touch area spans the full row width, mirrored from x, and is 20 pixels tall,
        // regardless of the label or field width.
        return GameScreen.isTouched(x, y, GameScreen.screenWidth - (x * 2), 20);
    }

    public static boolean isAvailable() {
        return true;
    }

    private boolean drawLabeledIconField(int x, int y, String label, String value) {
        int anchor = 0;
        textMode = 0;
        drawText(label, x, y, Painter.defaultFontColor);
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

        drawText(value, x + TextUtil.measureWidth(label) + 15, y, Painter.defaultFontColor);

        textMode = 1;
        return GameScreen.isTouched(x, y, GameScreen.screenWidth - (x * 2), 20);
    }

    private boolean drawButton(String text, int x, int y, int width, boolean focused) {
        int anchor = 0;
        textMode = 0;

        Image imgR = focused ? getSmallImage(93) : getSmallImage(91);
        Image imgL = focused ? getSmallImage(94) : getSmallImage(92);
        drawFramedImage(x, y - 1, width, imgR, imgL);

        drawRichText(text, x + (width / 2), y, 17, focused ? Painter.defaultFontColor : 14077348);

        textMode = 1;
        // A touch both queues the confirm key and reports true, so callers only need to move
        // focus.
        if (GameScreen.isTouched(x, y, width, 20)) {
            GameScreen.pendingKeyCode = 131072;
            return true;
        }
        return false;
    }
}
