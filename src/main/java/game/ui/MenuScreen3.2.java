/*
 * Draws several menu screens and reads pointer hits on them while drawing: a paged shop list, the
 * inventory (nine equipment slots plus a scrolling item grid), a seven-row skill tree, a fashion
 * preview with a cost total, a tabbed item list, and a stat-point screen with a status panel.
 * Cursor and focus state lives in static UiPainter fields (menuPanelCache, itemSelected,
 * menuColumns, menuRows, cursorY, pageCount, cellMargin, maxLevel) that persist between calls.
 * Each screen clamps or wraps those fields first, then draws, and sets GameScreen.selectedItem for
 * the highlighted entry. Most screens end with drawCaptions; several also draw the three currency
 * tabs through drawFooter2, drawTab, drawTabImage and drawIconButton.
 */
package game.ui;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// Menu items, equipment slots, skill map, appearance, growth and inventory sorting.
public final class MenuScreen3 extends UiPainter {
    // Creates the UI for equipment grids, menus, status rows, and modal panels.

    // Injected game state used by this UI controller.
    private GameScreen game;
    // Column positions (in eighths of the screen width) of the skill nodes in each tree row.
    private byte row1[][] = {{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
    // For each skill node, the nodes of the next row it links to, written as row * 10 + position.
    private byte skillNodeLinks[][] = {{10},
        {20, 21},
        {30, 31},
        {32, 33},
        {40},
        {41},
        {42},
        {43},
        {50},
        {52, 51},
        {53, 54},
        {55}, {}, {}, {60}, {}, {61}, {}, {}, {}};
    public byte spendGapPx = 25;

    /**
     * Paged shop list. cursorY is the page, itemSelected the row on that page, and minLevel the
     * number of rows per page. menuPanelCache picks which game.slots vector is listed. It is
     * forced to 0 when shopId is below 100.
     */
    public final void drawShop() {
        // Below id 100 only the buy page is shown; otherwise the buy/sell tabs are drawn.
        int rowY = UiPainter.menuTop;
        if (game.shopId < 100) {
            showMessage("Mua", true);
            UiPainter.menuPanelCache = 0;
        } else {
            drawTitleTabs(GameTexts.buySellOptions, true);
        }
        // The counter shows page cursorY + 1 of pageCount. pageCount is only recomputed further
        // down, so this call shows the page count from the previous call.
        drawCounter(GameScreen.screenW / 4, rowY + 4, GameScreen.screenW / 2, UiPainter.cursorY + 1, UiPainter.pageCount);
        rowY += 22;
        int listWidth = GameScreen.screenW - 34;
        // For example, screenH 320 gives a list area 204 pixels high and screenW 240 gives a width
        // of 206.
        int listHeight = (GameScreen.screenH - 88) - 28;
        drawFrame(17, rowY - 2, listWidth, listHeight + 5);
        rowY += 3;
        Vector items;
        // With no vector for the chosen tab, the menu closes and nothing below is drawn.
        if ((items = game.slots[UiPainter.menuPanelCache]) == null) {
            game.closeMenu();
            return;
        }
        // Ceiling division: 13 items with 5 rows per page give 13 / 5 = 2, and the remainder 3
        // adds a third page.
        UiPainter.pageCount = (byte) (items.size() / UiPainter.minLevel);
        if (items.size() % UiPainter.minLevel > 0) {
            UiPainter.pageCount++;
        }
        UiPainter.cursorY = IntMath.clampInt(UiPainter.cursorY, UiPainter.pageCount - 1);
        // Every page holds minLevel rows except a last page with a remainder. With 13 items and 5
        // rows, page 2 holds 3, so itemSelected is clamped to 0..2.
        int pageItems = UiPainter.cursorY != UiPainter.pageCount - 1 || items.size() % UiPainter.minLevel == 0 ? UiPainter.minLevel : items.size() % UiPainter.minLevel;
        UiPainter.itemSelected = IntMath.clampInt(UiPainter.itemSelected, pageItems - 1);
        // Splits the height left over after the rows evenly into gaps. For example, listHeight
        // 204, lineHeight 20 and 5 rows give (204 - 100 - 5) / 5 = 19.
        int rowGap = (listHeight - UiPainter.lineHeight * UiPainter.minLevel - UiPainter.minLevel) / UiPainter.minLevel;
        for (int row = 0; row < UiPainter.minLevel; row++) {
            // Absolute position in the vector: for example, page 2, row 1 with 5 rows per page is
            // index 11.
            int index = UiPainter.cursorY * UiPainter.minLevel + row;
            // A hit on the row's button makes it the highlighted row. The boolean argument marks
            // the row that is already highlighted.
            if (checkOkButton(21, rowY, GameScreen.screenW - 46 + 4, UiPainter.itemSelected == row)) {
                UiPainter.itemSelected = row;
                GameScreen.onSelectionChanged();
            }
            if (UiPainter.itemSelected == row) {
                GameScreen.selectedItem = Item.getFromVector(items, index);
            }
            Item item;
            if ((item = Item.getFromVector(items, index)) != null) {
                Item item2 = item;
                int textY = rowY + 5;
                MenuScreen3 menuscreen3 = this;
                checkOkButton(23, textY);
                menuscreen3.drawSlot(23, textY, item2.level, item2.quality, UiPainter.getIndexedColor(item2.type), item2.isUnique(), item2.stackable);
                int iconRight = 23 + GameScreen.iconSize;
                int nameX = iconRight + 5;
                // The first tab shows the short name; other tabs show the full name followed by "
                // * count" when count is positive. drawLabel returns the width drawn, so countX
                // lands just after the name.
                int countX = nameX + UiPainter.drawLabel(UiPainter.menuPanelCache == 0 ? item2.getShortName() : item2.name, nameX, textY, UiPainter.getIndexedColor(item2.type));
                if (UiPainter.menuPanelCache != 0 && item2.count > 0) {
                    UiPainter.drawColorText(new StringBuffer(" * ").append(item2.count).toString(), countX, textY, 20, UiPainter.textDarkColor);
                }
                int priceX = GameScreen.screenW - 23 - GameScreen.iconSize;
                // The item's expiry number is drawn to the left of the trailing icon.
                UiPainter.drawColorText(new StringBuffer().append(item2.expiry).toString(), priceX - 3, textY, 24, UiPainter.textDarkColor);
                // Only the first tab picks the icon by item kind: 1 gives 9, 2 gives 8, 4 gives
                // 32, and any other kind gives 10. Other tabs always use 10. These are the same
                // ids 9, 8 and 10 that drawTabImage pairs with the premium, bonus and main
                // currencies.
                int iconId = 10;
                if (UiPainter.menuPanelCache == 0) {
                    switch (item2.kind) {
                        case 0: // '\0'
                        default:
                            break;

                        case 1: // '\001'
                            iconId = 9;
                            break;

                        case 3: // '\003'
                            iconId = 10;
                            break;

                        case 2: // '\002'
                            iconId = 8;
                            break;

                        case 4: // '\004'
                            iconId = 32;
                            break;
                    }
                }
                UiPainter.drawImageAdvance(priceX - GameScreen.iconSize / 2, textY + GameScreen.textHeight / 2, 0, iconId, 3);
                // The name tooltip appears only for the highlighted row on the first tab.
                if (UiPainter.menuPanelCache == 0 && UiPainter.itemSelected == row) {
                    game.showTooltip(item.name, GameScreen.screenW / 2, rowY);
                }
            }
            rowY += UiPainter.lineHeight + rowGap;
        }

        drawFooter2();

        String caption;
        caption = "Menu";
        // The left caption becomes the current tab's buy/sell label only when a selected item's
        // value is under 10000; otherwise it stays "Menu".
        if (GameScreen.selectedItem != null && GameScreen.selectedItem.value < 0x2710)
            caption = GameTexts.buySellOptions[UiPainter.menuPanelCache];

        drawCaptions(caption, "Quay l\u1ea1i");
    }

    /**
     * Three currency tabs on one row, 48 pixels above the bottom, spaced 7/24 of the screen width
     * apart. With screenW 240 the spacing is 70, so premium, bonus and main sit at x 18, 88 and
     * 158.
     */
    private void drawFooter2() {
        int tabY = GameScreen.screenH - 48;
        MenuScreen3 menuscreen3 = this;
        int tabSpacing = GameScreen.screenW * 7 / 24;
        menuscreen3.drawTab(18, tabY, 1);
        menuscreen3.drawTab(tabSpacing + 18, tabY, 2);
        menuscreen3.drawTab(18 + (tabSpacing << 1), tabY, 0);
    }

    /**
     * Maps a tab id to the matching amount held on game. Ids other than 0, 1 and 2 draw nothing.
     */
    private void drawTab(int x, int y, int id) {
        switch (id) {
            case 0: // '\0'
                drawTabImage(x, y, id, game.mainCurrency, false);
                break;

            case 1: // '\001'
                drawTabImage(x, y, id, game.premiumCurrency, false);
                break;

            case 2: // '\002'
                drawTabImage(x, y, id, game.bonusCurrency, false);
                break;

        }
    }

    /**
     * The arrangeType argument carries the currency amount and is handed on as the number that
     * drawIconButton prints. Ids 0, 1 and 2 use images 10, 9 and 8.
     */
    private void drawTabImage(int x, int y, int id, int arrangeType, boolean onlyValue) {
        switch (id) {
            case 0: // '\0'
                drawIconButton(x, y, GameScreen.getImage(0, 10), arrangeType, onlyValue);
                break;

            case 1: // '\001'
                drawIconButton(x, y, GameScreen.getImage(0, 9), arrangeType, onlyValue);
                break;

            case 2: // '\002'
                drawIconButton(x, y, GameScreen.getImage(0, 8), arrangeType, onlyValue);
                break;

        }
    }

    /**
     * Image 36 is a strip of ten equal digit cells, so w is one digit's width. The button starts
     * 13 pixels right of the icon and is 54 wide, and the number starts 40 pixels right of the
     * icon.
     */
    private void drawIconButton(int x, int y, Image icon, int num, boolean selected) {
        Image imgNumber = UiPainter.getCachedImage(36);
        int w = imgNumber.getWidth() / 10;
        drawSmallButton(x + 13, y - 2, 54, selected);
        ImageUtils.drawImage(GameScreen.graphics, icon, x, y, 20);
        ImageUtils.drawNumber(GameScreen.graphics, imgNumber, num, x + 13 + 27, y + 2, w, 17);
    }

    /**
     * The title appends bagLimits[1] and the size of slots[1] in brackets.
     */
    public final void showInventory() {
        String title = "H\u00e0nh trang";
        title += new StringBuffer("(").append(game.bagLimits[1]).append("/").append(game.slots[1].size()).append(")").toString();
        showMessage(title, false);
        // The preview starts from the player's current attributes.
        for (int attr = 0; attr < game.previewAttrs.length; attr++) {
            game.previewAttrs[attr] = GameScreen.player.attrs[attr];
        }

        // Equipment comes from slots[0] and the bag from slots[1]. menuPanelCache 0 puts focus on
        // the equipment slots and 1 puts it on the grid; moving past the edge of either area hands
        // focus to the other.
        drawEquipSlots(game.slots[0]);
        drawItemGrid(game.slots[1], 15, 170, true);

        // While an item is being picked, the left caption is hidden unless something is selected.
        // Otherwise "Sắp xếp" is offered when nothing is selected.
        String caption = "Menu";
        if (GameScreen.pickingItem) {
            caption = (GameScreen.selectedItem == null) ? null : "Th\u00eam";
        } else {
            caption = (GameScreen.selectedItem == null) ? "S\u1eafp x\u1ebfp" : "Menu";
        }

        drawFooter2();
        drawCaptions(caption, "Quay l\u1ea1i");
    }

    /**
     * Grid of 22-pixel cells. menuColumns is the selected grid row and menuRows the selected
     * column. totalPages counts rows, not screens, and is 1 for a null vector.
     */
    private void drawItemGrid(Vector items, int startX, int startY, boolean showFrame) {
        int totalPages = 1;
        if (items != null) {
            // Number of grid rows needed for the items.
            totalPages = items.size() / UiPainter.cellMargin;
            if (items.size() % UiPainter.cellMargin > 0) {
                totalPages++;
            }
        }
        // When showFrame is true, moving above the first row or below the last row returns focus
        // to the equipment slots (menuPanelCache 0).
        if (UiPainter.menuColumns < 0) {
            UiPainter.menuColumns = 0;
            if (showFrame) {
                UiPainter.menuPanelCache = 0;
            }
        } else if (UiPainter.menuColumns > totalPages - 1) {
            UiPainter.menuColumns = (byte) (totalPages - 1);
            if (showFrame) {
                UiPainter.menuPanelCache = 0;
            }
        }
        UiPainter.menuRows = IntMath.clampInt(UiPainter.menuRows, UiPainter.cellMargin - 1);

        // panelX and panelY are the box's width and height. For example, screenW 240 and startX 15
        // give a width of 215. screenH 320 and startY 170 give a height of 95.
        int panelX = GameScreen.screenW - startX - 10;
        int panelY = GameScreen.screenH - startY - 55;
        drawBox(startX, startY, panelX, panelY);
        startX += 7;
        int contentHeight = panelY - 10;
        // The scroll bar appears only when there are more rows than fit. Its position is the first
        // visible row and its range is the number of possible scroll offsets.
        if (totalPages > UiPainter.maxLevel) {
            int currentPage = Math.max(0, UiPainter.menuColumns - UiPainter.maxLevel + 1);
            int pageCount = totalPages - UiPainter.maxLevel + 1;
            drawScrollBar(GameScreen.screenW - 30, startY + 5, contentHeight, currentPage, pageCount);
        }
        int scrollPage = 0;
        // Keeps the selected row on the last visible line. With 4 visible rows and menuColumns 6,
        // rows 3 to 6 are shown.
        if (UiPainter.menuColumns > UiPainter.maxLevel - 1) {
            scrollPage = UiPainter.menuColumns - UiPainter.maxLevel + 1;
        }
        startY += 4;
        int gridWidth = panelX - 20;
        // Continuing the example: width 195 gives 195 / 22 = 8 columns, and content height 85
        // gives (85 + 5) / 22 = 4 visible rows.
        UiPainter.cellMargin = (byte) (gridWidth / 22);
        UiPainter.maxLevel = (byte) ((contentHeight + 5) / 22);

        int selectedX = 0;
        int selectedY = 0;
        for (byte row = 0; row < UiPainter.maxLevel; row++) {
            for (byte col = 0; col < UiPainter.cellMargin; col++) {
                int slotX = startX + col * 22;
                int slotY = startY + row * 22;
                int index = (scrollPage + row) * UiPainter.cellMargin + col;
                // A hit on a cell selects it by absolute row and column. In frame mode it also
                // moves focus to the grid.
                if (checkOkButton(slotX, slotY)) {
                    if (showFrame) {
                        UiPainter.menuPanelCache = 1;
                    }
                    UiPainter.menuColumns = (byte) (scrollPage + row);
                    UiPainter.menuRows = col;
                    GameScreen.onSelectionChanged();
                }
                // Without a frame, as in showItemList, the grid always owns the selection. With a
                // frame, it owns the selection only while menuPanelCache is 1.
                if ((showFrame && UiPainter.menuPanelCache == 1) || !showFrame) {
                    if (UiPainter.menuColumns == scrollPage + row && UiPainter.menuRows == col) {
                        selectedX = slotX;
                        selectedY = slotY;
                        GameScreen.selectedItem = Item.getFromVector(items, index);
                    }
                }
                // Cells past the end of the vector get only the cancel-button check and no icon.
                if (items != null && index >= items.size()) {
                    checkCancelButton(slotX, slotY);
                } else {
                    Item item;
                    if ((item = Item.getFromVector(items, index)) != null) {
                        // Valuable items pass -1 to drawSlot in place of their count.
                        int amountText = item.isValuable() ? -1 : item.count;
                        drawSlot(slotX, slotY, item.level, item.quality, UiPainter.getIndexedColor(item.type), item.isUnique(), item.stackable, amountText);
                        if (UiPainter.menuPanelCache == 1 && UiPainter.menuColumns == scrollPage + row && UiPainter.menuRows == col) {
                            game.showTooltip(item.name, slotX + GameScreen.iconSize / 2, slotY - GameScreen.iconSize / 2);
                        }
                    }
                }
            }

        }

        // Cells always sit at x of at least startX + 7, so 0,0 means no cell was selected in this
        // call and no frame is drawn.
        if (selectedX != 0 || selectedY != 0) {
            drawFrameAt(selectedX, selectedY);
        }
    }

    // Presents equipment slots...
    private void drawEquipSlots(Vector equipSlots) {
        // Moving the slot cursor past 8 or below 0 clamps it and hands focus to the item grid
        // (menuPanelCache 1).
        if (UiPainter.itemSelected > 8) {
            UiPainter.itemSelected = 8;
            UiPainter.menuPanelCache = 1;
        } else if (UiPainter.itemSelected < 0) {
            UiPainter.itemSelected = 0;
            UiPainter.menuPanelCache = 1;
        }

        GameScreen.resetDrawState();
        // Offsets of the nine equipment slots around the avatar.
        byte slotOffsets[][] = {
            {2, 4}, {37, -8}, {73, 4},
            {-9, 36}, {37, 37}, {83, 36},
            {2, 67}, {37, 79}, {73, 67}
        };
        // Offset i both places the slot and indexes equipSlots, so element i of the vector is
        // always drawn at offset i, relative to the point 34,60.
        for (int offSetId = 0; offSetId < slotOffsets.length; offSetId++) {
            int slotIndex = offSetId;
            int slotX = 34 + slotOffsets[offSetId][0];
            int slotY = 60 + slotOffsets[offSetId][1];
            checkOkButton(slotX, slotY);
            // A pointer inside the slot moves focus back to the equipment and selects this slot.
            if (GameScreen.isPointerIn(slotX, slotY, slotSize, slotSize)) {
                UiPainter.menuPanelCache = 0;
                UiPainter.itemSelected = slotIndex;
                GameScreen.onSelectionChanged();
            }
            Item item = Item.getFromVector(equipSlots, slotIndex);
            if (UiPainter.menuPanelCache == 0 && UiPainter.itemSelected == slotIndex) {
                drawFrameAt(slotX, slotY);
                GameScreen.selectedItem = item;
            }
            if (item != null) {
                int stack = item.isValuable() ? -1 : item.count;
                drawSlot(slotX, slotY, item.level, item.quality, UiPainter.getIndexedColor(item.type), item.isUnique(), item.stackable, stack);
                if (UiPainter.menuPanelCache == 0 && UiPainter.itemSelected == slotIndex) {
                    game.showTooltip(item.name, slotX + GameScreen.iconSize / 2, slotY - GameScreen.iconSize / 2);
                }
            }
        }

        // The avatar preview is drawn only on screens taller than 300 pixels.
        if (GameScreen.screenH > 300) {
            game.drawAvatarPreview(180, 120, true);
        }
    }

    /**
     * Skill tree with seven rows. menuColumns is the tree row and menuRows the node within it.
     * Both wrap around at the ends instead of clamping.
     */
    public final void showSkills() {
        showMessage("K\u0129 n\u0103ng thi\u00ean t\u01b0", false);
        int dX = UiPainter.menuTop - 5;
        int gapX = GameScreen.screenW / 8;
        int gapY = GameScreen.screenH / 9;
        if (UiPainter.menuColumns < 0) {
            UiPainter.menuColumns = (byte) (row1.length - 1);
        } else if (UiPainter.menuColumns > row1.length - 1) {
            UiPainter.menuColumns = 0;
        }
        if (UiPainter.menuRows < 0) {
            UiPainter.menuRows = (byte) (row1[UiPainter.menuColumns].length - 1);
        } else if (UiPainter.menuRows > row1[UiPainter.menuColumns].length - 1) {
            UiPainter.menuRows = 0;
        }

        int index = 0;
        // Shows game.pointTotal, the same field that showFashion overwrites with its cost total.
        String pointsText = "\u0110i\u1ec3m s\u1ed1: " + game.pointTotal;
        UiPainter.drawRichText(pointsText, 20, dX, UiPainter.textDarkColor, 0, 20);

        // The player's attrs[0] tier picks a row of classTree, whose two labels are centred at a
        // quarter and three quarters of the width.
        int text_index = Actor.tierOf(GameScreen.player.attrs[0]);
        UiPainter.drawRichText(GameTexts.classTree[text_index][0], GameScreen.screenW / 4, dX + 50, UiPainter.textDarkColor, 0, 33);
        UiPainter.drawRichText(GameTexts.classTree[text_index][1], GameScreen.screenW * 3 / 4, dX + 50, UiPainter.textDarkColor, 0, 33);

        // i counts nodes in reading order, 20 in all (1+1+2+4+4+6+2). It indexes both
        // skillNodeLinks and game.skillItems.
        int i = 0;
        for (byte treeRow = 0; treeRow < 7; treeRow++) {
            for (byte node = 0; node < row1[treeRow].length; node++) {
                // Node x is its column in eighths of the width, minus 10. With screenW 240, a node
                // at column 5 sits at 5 * 30 - 10 = 140.
                int x = row1[treeRow][node] * gapX - 10;
                int y = dX + gapY * treeRow;
                for (int link = 0; link < skillNodeLinks[i].length; link++) {
                    // x,y: this node; nxt,nyt: the linked node in the next row
                    int nxt = row1[skillNodeLinks[i][link] / 10][skillNodeLinks[i][link] % 10] * gapX - 10;
                    int nyt = y + gapY;
                    int _x1 = x + 10, _y1 = y + 10;
                    int _x2 = nxt + 10, _y2 = nyt + 10;
                    UiPainter.drawColoredLine(_x1, _y1, _x2, _y2, 0);
                    // The second line makes the link two pixels thick. It is offset by +1,+1,
                    // except on rightward links, where the x shift is -1 instead.
                    if (_x2 > _x1) {
                        _x1 -= 2;
                        _x2 -= 2;
                    }
                    UiPainter.drawColoredLine(_x1 + 1, _y1 + 1, _x2 + 1, _y2 + 1, 0);
                }
                int _x = x, _y = y;
                int _w = slotSize;
                int _h = slotSize;
                Image image1 = UiPainter.getSmallImage(20);
                ImageUtils.drawImage(GameScreen.graphics, image1, _x, _y, 20);
                // The pointer selects a node by setting both cursor fields to its row and
                // position.
                if (GameScreen.isPointerIn(_x, _y, _w, _h)) {
                    UiPainter.menuColumns = treeRow;
                    UiPainter.menuRows = node;
                    GameScreen.onSelectionChanged();
                }

                Item item = Item.getFromVector(game.skillItems, i);
                drawSlot(_x + 1, _y + 1, item.level, item.quality, UiPainter.getPaletteColor(item.type), false, item.stackable, item.count);

                if (UiPainter.menuColumns == treeRow && UiPainter.menuRows == node) {
                    drawFrameAt(_x, _y);

                    GameScreen.selectedItem = item;
                    game.showTooltip(item.name, _x + GameScreen.iconSize / 2, _y - GameScreen.iconSize / 2);

                    // The left caption becomes "Học" when the skill's count is 0 and "Thăng cấp"
                    // when it is positive. A negative count keeps the previous caption.
                    if (item.count == 0) {
                        UiPainter.titleText = "H\u1ecdc";
                    } else if (item.count > 0) {
                        UiPainter.titleText = "Th\u0103ng c\u1ea5p";
                    }
                }

                ++i;

            }

        }

        String leftCaption = UiPainter.titleText;
        drawCaptions(leftCaption, "Quay l\u1ea1i");
    }

    // Fashion screen: previews the three chosen looks on the avatar and sums the cost of the changed ones.
    public final void showFashion() {
        // itemSelected 0..2 picks one of the three look rows and 3 picks the row above the avatar.
        // menuRows, menuColumns and previewAttrs[5] hold the chosen index into slots[0], slots[1]
        // and slots[2].
        UiPainter.itemSelected = IntMath.clampInt(UiPainter.itemSelected, 3);
        UiPainter.menuRows = IntMath.clampInt(UiPainter.menuRows, game.slots[0].size() - 1);
        UiPainter.menuColumns = IntMath.clampInt(UiPainter.menuColumns, game.slots[1].size() - 1);
        UiPainter.cursorY = IntMath.clampInt(UiPainter.cursorY, 3);
        game.previewAttrs[5] = IntMath.clampInt(game.previewAttrs[5], game.slots[2].size() - 1);
        showMessage("Th\u1eddi trang", false);

        UiPainter.drawSkinnedPanel(15, UiPainter.menuTop, GameScreen.screenW - 30, GameScreen.screenH < 300 ? 161 : 249, UiPainter.getSmallImage(42), UiPainter.getSmallImage(43), UiPainter.getSmallImage(44), UiPainter.getSmallImage(45), UiPainter.getSmallImage(46), 0xc16);

        GameScreen.resetDrawState();
        int avatarY = GameScreen.screenH >= 300 ? 130 : 100;
        if (drawCheckbox(UiPainter.itemSelected == 3, GameScreen.screenW / 6, avatarY - 30, GameScreen.screenW * 2 / 3)) {
            UiPainter.itemSelected = 3;
        }
        GameScreen.resetDrawState();
        drawDot(GameScreen.screenW / 2, avatarY);
        AnimCache.drawSeq(AnimCache.anims[game.previewAttrs[1]], GameScreen.screenW / 2, avatarY, game.previewState, UiPainter.cursorY == 1, game.previewAttrs);
        AnimCache.checkFinished(AnimCache.anims[game.previewAttrs[1]], game.previewState);
        // The pose base is 0 when previewAttrs[5] is 0 and 3 otherwise. cursorY 0 adds 2, 1 or 3
        // adds 1, and 2 adds nothing. For example, previewAttrs[5] 2 with cursorY 0 gives 5.
        int pose = game.previewAttrs[5] == 0 ? 0 : 3;
        switch (UiPainter.cursorY) {
            case 0: // '\0'
                pose += 2;
                break;

            case 2: // '\002'
            default:
                break;

            case 1: // '\001'
            case 3: // '\003'
                pose++;
                break;
        }
        AnimCache.drawSeqByte(AnimCache.anims[game.previewAttrs[1]], game.previewState, pose);
        int rowY = avatarY + (GameScreen.screenH < 300 ? 30 : 40);
        int rowStep = GameScreen.screenH / 10;
        Item item = null;

        // The cost is rebuilt on every call from zero.
        game.pointTotal = 0;
        for (int slot = 0; slot < 3; slot++) {
            if (drawCheckbox(UiPainter.itemSelected == slot, GameScreen.screenW / 4, rowY, GameScreen.screenW / 2)) {
                UiPainter.itemSelected = slot;
            }
            switch (slot) {
                case 0: // '\0'
                    item = (Item) game.slots[slot].elementAt(UiPainter.menuRows);
                    // Writes the chosen look's value into the preview attributes so the avatar
                    // drawn above reflects it. A look costs its expiry only when it differs from
                    // currentFashion for that slot.
                    game.previewAttrs[7] = (byte) item.value;
                    if (game.previewAttrs[7] != game.currentFashion[slot]) {
                        game.pointTotal += item.expiry;
                    }
                    break;

                case 1: // '\001'
                    item = (Item) game.slots[slot].elementAt(UiPainter.menuColumns);
                    game.previewAttrs[3] = (byte) item.value;
                    if (game.previewAttrs[3] != game.currentFashion[slot]) {
                        game.pointTotal += item.expiry;
                    }
                    break;

                case 2: // '\002'
                    item = (Item) game.slots[slot].elementAt(game.previewAttrs[5]);
                    // For the third slot, the index itself is compared with currentFashion rather
                    // than the item's value. For example, changing two looks with expiry 5 and 8
                    // gives a cost of 13.
                    if (game.previewAttrs[5] != game.currentFashion[slot]) {
                        game.pointTotal += item.expiry;
                    }
                    break;
            }
            drawTitledButton(item.name, GameScreen.screenW / 2 - 30, rowY - 2, 60, UiPainter.itemSelected == slot);
            rowY += rowStep;
        }

        drawLabelValueRow(25, UiPainter.menuTop + 7, "Chi ph\u00ed:", new StringBuffer().append(game.pointTotal).append(" \u03ba009").toString(), false);
        drawCaptions("X\u00e1c nh\u1eadn", "Quay l\u1ea1i");
    }

    /**
     * Draws one item row at x 28: the icon, the name in its type colour, and " * count" only when
     * count exceeds 1.
     */
    private void drawItemRow(int num, int y, Item item) {
        int x = 18 + 10;
        checkOkButton(x, y);
        drawSlot(x, y, item.level, item.quality, UiPainter.getIndexedColor(item.type), item.isUnique(), item.stackable);

        int x2 = x + GameScreen.iconSize;

        int x3 = x2 + 5 + UiPainter.drawRichText(item.name, x2 + 5, y, 20, UiPainter.getIndexedColor(item.type));
        if (item.count > 1) {
            UiPainter.drawColorText(new StringBuffer(" * ").append(item.count).toString(), x3, y, 20, UiPainter.textDarkColor);
        }
    }

    /**
     * menuPanelCache picks both the tab and the vector shown. The grid is drawn without the focus
     * frame, so it always owns the selection.
     */
    public final void showItemList() {
        drawTitleTabs(GameTexts.renameTexts, true);

        Vector items = null;
        items = game.slots[UiPainter.menuPanelCache];

        drawItemGrid(items, 20, UiPainter.menuTop + 10, false);

        // Prints bagLimits for the tab and the vector size, or 0 for a null vector, at the top
        // right.
        UiPainter.drawColorText(new StringBuffer("(").append(game.bagLimits[UiPainter.menuPanelCache]).append("/").append(items == null ? 0 : items.size()).append(")").toString(), GameScreen.screenW - 20, UiPainter.menuTop + 10, 40, 0xffffff);

        drawFooter2();

        // Captions are left out while a popup is shown.
        if (!GameScreen.popupShown) {
            String caption = (GameScreen.selectedItem == null) ? "S\u1eafp x\u1ebfp" : "Menu";
            drawCaptions(caption, "Quay l\u1ea1i");
        }
    }

    /**
     * Stat-point screen. Picking any tab other than the first opens screen 29 (tab 1) or screen
     * 21; the rest of this screen is still drawn in that call.
     */
    public final void showSpendPoints() {
        drawTitleTabs(GameTexts.pointActions, false);
        if (UiPainter.menuPanelCache != 0) {
            game.openScreen(UiPainter.menuPanelCache == 1 ? 29 : 21);
        }
        UiPainter.itemSelected = IntMath.clampInt(UiPainter.itemSelected, 3);
        int rowY = UiPainter.menuTop + 5;
        String label = "SP c\u00f2n th\u1eeba:";
        int remaining = IntMath.valueAt(game.statPoints, 0);

        // pointChanges holds pending additions per stat in 0..3 and pending subtractions in 4..7.
        // For example, statPoints[0] of 10 with subtractions 2, 0, 1, 0 leaves 7.
        for (int i = 4; i < 8; i++) {
            // Negative pending changes are reset before they are subtracted.
            if (game.pointChanges[i] < 0) {
                game.pointChanges[i] = 0;
            }
            remaining -= game.pointChanges[i];
        }

        String valueText;
        drawLabelValueRow(25, rowY, label, new StringBuffer().append(remaining).toString(), false);
        rowY += 23;
        valueText = null;
        for (int stat = 0; stat < 4; stat++) {
            // The base value comes from statPoints at stat + 15. A positive pending addition
            // appends a colour-tagged "+n".
            valueText = new StringBuffer().append(IntMath.valueAt(game.statPoints, stat + 15)).toString();
            if (game.pointChanges[stat] > 0) {
                valueText = new StringBuffer().append(valueText).append(UiPainter.toColorTag(3)).append("+").append(game.pointChanges[stat]).toString();
            }
            String statName = GameTexts.statLabels[stat];
            String minusText = "";
            if (game.pointChanges[stat + 4] > 0) {
                minusText = new StringBuffer("-").append(game.pointChanges[stat + 4]).toString();
            }
            boolean isFocused = stat == UiPainter.itemSelected;
            label = minusText;
            String shownValue = valueText;
            String shownName = statName;
            int lineY = rowY;
            MenuScreen3 menuscreen3 = this;
            // The pointer test runs before drawing, but the row becomes selected only after it is
            // drawn, so the highlight follows on the next call.
            boolean isVis = GameScreen.isPointerIn(20, lineY, GameScreen.screenW - 40, 20);
            // shadowMode is switched off while the row is drawn and set back to 1 afterwards.
            UiPainter.shadowMode = 0;
            UiPainter.drawLabel(shownName, 25, lineY, UiPainter.textDarkColor);
            int valueX = 25 + (TextUtil.textWidth(shownName) + 15);
            UiPainter.shadowMode = 0;
            menuscreen3.drawTitledButton(shownValue, valueX, lineY, 50, isFocused);
            if (isFocused) {
                menuscreen3.drawCheckbox(true, valueX - 22, lineY, 94);
            }
            int minusX = valueX + 78;
            menuscreen3.drawSmallButton(minusX, lineY, 40, false);
            UiPainter.drawRichText(label, minusX + 10, lineY, 17, 0xfcff);
            UiPainter.shadowMode = 1;
            if (isVis) {
                UiPainter.itemSelected = stat;
            }
            rowY += 23;
        }

        drawStatsPanel(rowY);
        drawCaptions("Menu", "Quay l\u1ea1i");
    }

    // Player status panel: two bars and the combat stats; boosted values get a colour tag.
    private void drawStatsPanel(int y) {
        drawBox(15, y, GameScreen.screenW - 30, GameScreen.screenH - y - UiPainter.padding - 2);
        y += 15;
        String bonusTag = null;
        byte leftX = 20;
        int barWidth = GameScreen.screenW / 2 - 20 - 10;
        // The first bar's value is lives * speed / 25, with speed plus bonusStat(0) as the second
        // figure. For example, lives 50 and speed 100 give 200. The second bar uses waitTicks,
        // actions and bonusStat(1) the same way.
        drawProgressBar(leftX, y, barWidth, GameScreen.player.lives * GameScreen.player.speed / 25, GameScreen.player.speed + GameScreen.player.bonusStat(0), (byte) 0, true);
        drawProgressBar(GameScreen.screenW / 2 + 10, y, barWidth, GameScreen.player.waitTicks * GameScreen.player.actions / 25, GameScreen.player.actions + GameScreen.player.bonusStat(1), (byte) 1, true);
        y += 20;
        bonusTag = null;
        byte labelX = 20;
        for (int stat = 0; stat < 4; stat++) {
            if (stat <= 1) {
                // The first two stats are shown as min-max ranges.
                bonusTag = GameScreen.player.bonusStat(stat + 5) <= 0 && GameScreen.player.bonusStat(stat + 13) <= 0 ? "" : UiPainter.toColorTag(3);
                drawLabelValueRowWidth(labelX, y, GameTexts.combatStats[stat], new StringBuffer().append(bonusTag).append(GameScreen.player.statValue(stat + 5)).append("-").append(GameScreen.player.statValue(stat + 13)).toString());
            } else {
                String singleTag = GameScreen.player.bonusStat(stat + 5) > 0 ? UiPainter.toColorTag(3) : "";
                drawLabelValueRowWidth(labelX, y, GameTexts.combatStats[stat], new StringBuffer().append(singleTag).append(GameScreen.player.statValue(stat + 5)).toString());
            }
            // The right column shows labels 4..7 with statValue at stat + 9, tagged when bonusStat
            // at that id is positive.
            bonusTag = GameScreen.player.bonusStat(stat + 9) > 0 ? UiPainter.toColorTag(3) : "";

            drawLabelValueRowWidth(GameScreen.screenW / 2 + 15, y, GameTexts.combatStats[stat + 4], new StringBuffer().append(bonusTag).append(GameScreen.player.statValue(stat + 9)).toString());
            y += 20;
        }
    }

}
