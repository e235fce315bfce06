/*
 * Draws several menu screens each time it is called: a message notice, options, confirm tabs,
 * character creation and choice, pet soul details, a stage map, an equipment panel, settings and a
 * reward store. Each screen reads and writes cursor fields inherited from UiPainter (frameCount,
 * menuColumns, menuRows, state) and static GameScreen fields. A screen usually bounds or wraps its
 * cursor first, then draws, then turns touches found by GameScreen.isHit into cursor moves, a
 * refresh or a value in GameScreen.pendingInput. The game field supplies the hero, pet, message
 * and menu data that the screens show and update.
 */
package game.ui;

import app.compat.state.CompatControls;
import app.compat.state.CompatGlobals;
import javax.microedition.lcdui.Image;

public final class MenuScreen3 extends UiPainter {

/**
 * Instance whose message lines, hero lists, pet arrays, item bags and menuState the screens read
 * and write.
 */
private GameScreen game;

/**
 * Order of the glyphs in the strip image 21; the glyph at index i is drawn from the i-th
 * equal-width column of that strip.
 */
private static char[] glyphs;

public byte gap = 25;

/**
 * Draws an icon with a '0' glyph beside it and, when the icon is touched,
 * queues the input that matches its transform.
 * @param x the X point
 * @param y the Y point
 * @param alignment the anchor
 * @param borderType the image transform
 * @param icon the icon image
 * @param texture unused
 */
private void drawIconLabel(int x, int y, int alignment, int borderType, Image icon, char texture) {
    // The icon is raised 2 pixels, and the label and hit box below use this shifted y.
    y -= 2;
    ImageUtils.drawImageAligned(
            GameScreen.graphics,
            icon, borderType,
            x, y,
            alignment);
    // The label sits at the icon centre, 1 pixel lower; e.g. a 20x16 icon at x=100 with y shifted
    // to 48 gives labelX 110 and labelY 57.
    int labelX = x + icon.getWidth() / 2;
    int labelY = y + icon.getHeight() / 2 + 1;
    // With the right bit (8) in the anchor, x is the icon's right edge, so the label moves left by
    // width + 2; for the 20-wide icon, 110 becomes 88.
    if (alignment == (32 | 8)
            || alignment == (16 | 8)) {
        labelX -= icon.getWidth() + 2;
    }
    if (borderType == 2) {
        labelX += 2;
    }
    drawGlyph('0', labelX, labelY, 3);
    // The hit box uses the top-left corner from alignX/alignY, so the touch area matches where the
    // icon was drawn for any anchor.
    if (GameScreen.isHit(
            ImageUtils.alignX(x, icon.getWidth(), alignment),
            ImageUtils.alignY(y, icon.getHeight(), alignment),
            icon.getWidth(), icon.getHeight())) {
        // Only transforms 2, 0 and 5 queue input; with any other transform the icon and label are
        // drawn but a touch does nothing.
        if (borderType == 2) {
            GameScreen.pendingInput = 32768;
        } else if (borderType == 0) {
            GameScreen.pendingInput = 65536;
        } else if (borderType == 5) {
            GameScreen.pendingInput = 16384;
        }
    }
}

/**
 * Draws a selectable row with a choice box and a centred label.
 * @param link the label
 * @param x the X point
 * @param y the Y point
 * @param width unused; the row is always 180 wide
 * @param selected true if the row is highlighted
 * @return true if the row was touched, false otherwise
 */
private boolean drawTitledButton(String link, int x, int y, int width, boolean selected) {
    // The box and the hit area are always 180 wide, and the label is centred at x + 90, the middle
    // of that span.
    drawCheckbox(selected, x, y, 180);
    drawChoice(x + 25, y + 1, 130, frameCount == 1);
    drawRichText(link, x + 90, y + 1, (16 | 1), defaultColor);
    // Reports only the touch; the caller must update its own selection from the result.
    return GameScreen.isHit(x, y, 180, 22);
}

/** Draws an item slot. */
private int drawSlot(int x, int y, int type, int id, int count, boolean showBubble, int rank) {
    // countField is -1, so drawItemIcon skips the count digits.
    return drawItemIcon(x, y, type, id, count, showBubble, rank, -1);
}

/**
 * Draws a label or button glyph.
 * @param glyph the glyph to draw
 * @param x the X point
 * @param y the Y point
 * @param anchor the anchor point
 */
public static void drawGlyph(char glyph, int x, int y, int anchor) {
    // Linear search; if the glyph is not in glyphs, nothing is drawn.
    for (int i = 0; i < glyphs.length; i++) {
        if (glyph == glyphs[i]) {
            Image image = getCachedImage(21);
            // The strip is split into glyphs.length equal columns; e.g. a 100-wide strip with 10
            // glyphs gives 10-pixel cells, and index 3 is read from x 30.
            int iconWidth = image.getWidth() / glyphs.length;
            ImageUtils.drawImageRegion(GameScreen.graphics, image,
                    i * iconWidth, 0, iconWidth, image.getHeight(),
                    0, x, y, anchor);
            break;
        }
    }
}

/** Draws an item's image in a slot. @return the width of the draw area. */
public final int drawItemIcon(int x, int y, int type, int id, int count, boolean showBubble, int rank, int countField) {
    // Insets the image 3 pixels inside the slot; the bubble, rank and count positions are measured
    // from this inset point.
    x += 3;
    y += 3;

    // draw item image
    Image image;
    // With no image the method draws nothing and returns 0, so a caller adding the result to x
    // does not move.
    if ((image = GameScreen.getItemImage(type, id)) == null) {
        return 0;
    }
    int width = image.getWidth();
    // Here count is a fill colour, and -1 means no background; the callers in this class pass
    // getIndexedColor(item.type) in this position.
    if (count != -1) {
        // draw background color
        GameScreen.graphics.setColor(count);
        GameScreen.graphics.fillRect(x, y, image.getWidth(), image.getHeight());
    }
    ImageUtils.drawImage(GameScreen.graphics, image, x, y, (16 | 4));
    if (showBubble) {
        // draw marker image below the item
        Image bubbleImage = GameScreen.getItemImage(0, 40);
        // Bottom-anchored at y + width, so the image's vertical offset is based on the item
        // image's width.
        ImageUtils.drawImage(GameScreen.graphics, bubbleImage, x, y + width, (32 | 4));
    }
    // Draws frame rank - 1 of portrait animation 2212, centred under the icon; e.g. rank 1 uses
    // frame 0, and rank 0 or below draws nothing.
    if (rank > 0) {
        // draw rank animation
        AnimationSet anim;
        AnimCache.drawAt(
                anim = GameScreen.loadPortrait(2212),
                x + width / 2, y + width + 2, rank - 1, 0);
    }
    if (countField >= 0) {
        // draw count
        Image lineImage = getCachedImage(36);
        // Digits are cut from image 36 as ten equal cells (width / 10) and placed with anchor 32 |
        // 8 at iconBoxSize - 2 from the inset origin.
        ImageUtils.drawNumber(GameScreen.graphics, lineImage, countField,
                x + iconBoxSize - 2, y + iconBoxSize - 2,
                lineImage.getWidth() / 10, (32 | 8));
    }
    // Width plus 2 pixels of spacing; e.g. a 24-wide image returns 26.
    return image.getWidth() + 2;
}

/** Draws the message box while its timer runs. */
public final void drawNotice2() {
    if (GameScreen.messageTimer > 0) {
        // One tick per call, so the notice stays up for messageTimer calls and then stops being
        // drawn.
        GameScreen.messageTimer--;
        int y = GameScreen.screenHeight / 2 - 40;
        if (game.messageOpen) {
            // Panel height grows with the line count; e.g. 3 lines with rowHeight 14 give 3 * 16 +
            // 20 = 68.
            drawPanel(10, y - 5, GameScreen.screenWidth - 21,
                    game.messageLines.length
                            * (GameScreen.rowHeight + 2) + 20);
            if (game.messageLines.length == 1) {
                drawRichText(game.messageLines[0],
                        GameScreen.screenWidth / 2, y + 5, (16 | 1),
                        defaultColor);
            } else {
                drawList(game.messageLines, 20, y + 5, 10, defaultColor);
            }
        } else if (game.messageLines.length == 1) {
            drawTooltip(GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1,
                    game.messageLines[0], (16 | 1));
        } else {
            drawList(game.messageLines, 20, y + 5, 10, defaultColor);
        }
    }
}

/** Draws the options menu. */
public final void drawOptionsMenu() {
    // Touch mode adds one more entry and shifts the text index by one, so loginMenu[1..3] is used
    // instead of loginMenu[0..2].
    int offset = CompatGlobals.touchMode ? 1 : 0;
    // Bounds frameCount by offset + 2, the last index of the optionCount entries.
    frameCount = CursorUtils.clampInt(frameCount, offset + 2);
    Image logo = getSmallImage(29);
    ImageUtils.drawImage(GameScreen.graphics, logo, 0, 0, (16 | 4));
    int tip = 0;
    int show = 0;
    CompatControls keys = CompatGlobals.controls;
    CompatControls owner = CompatGlobals.controls;
    CompatControls touch = CompatGlobals.controls;

    // options
    int optionCount = offset + 3;
    // Entries start at y 140, or 130 in touch mode to make room for the extra row.
    int y = 140 - offset * 10;
    for (int i = 0; i < optionCount; i++) {
        // draw animated frame if selected
        int frameWidth = (i == frameCount) ? 120 : 100;
        if (drawSelectableImage(GameScreen.screenWidth / 2 - frameWidth / 2,
                y, frameWidth,
                getSmallImage((i == frameCount) ? 102 : 104),
                getSmallImage((i == frameCount) ? 103 : 105))) {
            // A touch on the entry that is already selected queues 1 << 17; a touch on another
            // entry only moves the selection.
            if (frameCount == i) {
                GameScreen.pendingInput = (1 << 17);
            }
            frameCount = i;
        }
        // draw text
        drawTextAt(GameTexts.loginMenu[i + offset],
                GameScreen.screenWidth / 2, y + 2,
                getPaletteColor((i == frameCount) ? 6 : 11),
                0, (1 | 16));

        // next
        y += GameScreen.screenHeight / 9;
    }
    game.showHint("选项.....");
}

/** Draws the confirm and cancel buttons and the tab selectors. */
public final void drawConfirmMenu() {
    // Tabs start 220 pixels above the bottom; the two buttons sit 60 above it and queue 1 << 18
    // and 1 << 19.
    int y = GameScreen.screenHeight - 220;
    // confirm
    drawLabelButton("Xác nhận", 50, GameScreen.screenHeight - 60, (1 << 18));
    // cancel
    drawLabelButton("Huỷ", GameScreen.screenWidth - 50, GameScreen.screenHeight - 60, (1 << 19));

    // Horizontal offset of the sub-tab column, measured to the left of the main tab column.
    int w = 2 * GameScreen.rowSpacing + 36;
    int x = GameScreen.screenWidth - 5;
    // With details closed, only the cursor strip is drawn, dirty is set and the method returns
    // before any tab work.
    if (!GameScreen.detailsOpen) {
        // cursor
        game.menuState.cursor = drawTabImage(5, y, game.menuState.cursor,
                game.menuState.count, false);
        game.menuState.dirty = true;
        return;
    }
    // Wraps the selection: past the end goes to 0, and negative goes to the last item.
    if (game.menuState.selected >= game.menuState.items.length) {
        game.menuState.selected = 0;
    } else if (game.menuState.selected < 0) {
        game.menuState.selected = game.menuState.items.length - 1;
    }
    // tab count is 1
    if (game.menuState.items[game.menuState.selected].length == 1) {
        game.menuState.dirty = true;
    }
    // tab
    int selected;
    // A result of 0 or more is taken as a chosen tab; only a change of tab sets dirty.
    if ((selected = drawTabImage(x,
            y, game.menuState.selected,
            game.menuState.cols, true)) >= 0) {
        if (game.menuState.selected != selected) {
            game.menuState.selected = selected;
            game.menuState.dirty = true;
        }
    }
    // sub tab
    if (game.menuState.subItems[game.menuState.selected].length > 1) {
        // Sub-tabs line up with the selected main tab (y + selected * (rowHeight + 2)). While
        // dirty, -10 is passed so no sub-tab is highlighted until one is picked, and picking one
        // clears dirty.
        if ((selected = drawTabImage(x - w,
                y + game.menuState.selected
                        * (GameScreen.rowHeight + 2),
                (game.menuState.dirty) ? -10 : game.menuState.subSelected,
                game.menuState.subItems[game.menuState.selected],
                true)) >= 0) {
            if (game.menuState.subSelected != selected) {
                game.menuState.subSelected = selected;
                game.menuState.dirty = false;
            }
        }
    }
}

/**
 * Shows character creation: frameCount picks the row (class, gender, name), menuRows is the class
 * and menuColumns the gender, which also indexes AnimCache.anims for the preview.
 */
public final void drawCreateCharacter() {
    // frameCount is bounded to the three rows, menuColumns to two gender values and menuRows to
    // three class values.
    frameCount = CursorUtils.clampInt(frameCount, 2);
    menuColumns = CursorUtils.clampInt(menuColumns, 1);
    menuRows = CursorUtils.clampInt(menuRows, 2);

    // title
    showMessage("Tạo nhân vật", false);
    // frame
        drawFancyButton(15,
                 columns - 2,
                 GameScreen.screenWidth - 30,
                (GameScreen.screenHeight < 300) ? 161 : 249,
                getSmallImage(42),
                getSmallImage(43),
                getSmallImage(44),
                getSmallImage(45),
                getSmallImage(46),
                3094);

    // clear keys
    GameScreen.resetInput();

    // character preview
    int x = GameScreen.screenWidth / 2;
    int y = 130;
    // Screens under 300 pixels tall move the preview to a fifth of the width and two thirds of the
    // height.
    if (GameScreen.screenHeight < 300) {
        x = GameScreen.screenWidth / 5;
        y = GameScreen.screenHeight * 2 / 3;
    }
    // frameParams carries class (0) and gender (1) into the preview draw; the other listed slots
    // are zeroed each frame.
    game.frameParams[0] = menuRows;
    game.frameParams[1] = menuColumns;
    game.frameParams[2] = 0;
    game.frameParams[3] = 0;
    game.frameParams[7] = 0;
    game.frameParams[5] = 0;
    GameScreen.resetInput();
    drawDot(x, y);
    AnimCache.drawSeqWithData(
            AnimCache.anims[menuColumns],
            x, y,
            game.frameData,
            false, game.frameParams);
    // reset animation if finished
    if (AnimCache.checkFinished(
            AnimCache.anims[menuColumns],
            game.frameData)) {
        // Restarts a finished sequence: after 9 + class * 6 it plays 12 + class * 6; otherwise it
        // plays 9 + class * 6 when randomRange returns 0, else 0. For class 1: after 15 it plays
        // 18, otherwise 15 or 0.
        AnimCache.playFrames(
                AnimCache.anims[menuColumns],
                game.frameData,
                game.frameData[0] == 9
                        + game.frameParams[0] * 6
                        ? (short) (12
                        + game.frameParams[0] * 6)
                        : (short) ((MiscUtils.randomRange(0, 1) == 0
                        ? (9
                        + game.frameParams[0] * 6) : 0)));
    }

    y += 40;
    // class name, gender, name input
    int w = 35;
    x = GameScreen.screenWidth / 4;
    // On short screens the rows move up and w, the row spacing and hit height, becomes a fifth of
    // the screen height.
    if (GameScreen.screenHeight < 300) {
        x = GameScreen.screenWidth / 3 - 10;
        y = GameScreen.screenHeight / 3 - 10;
        w = GameScreen.screenHeight / 5;
    }
    for (int i = 0; i < 3; i++) {
        if (frameCount == i) {
            drawCheckbox(true, x, y, GameScreen.screenWidth / 2);
        }
        // Touching a row selects it and also queues 1 << 17.
        if (GameScreen.isHit(x, y,
                GameScreen.screenWidth / 2, w)) {
            frameCount = i;
            GameScreen.pendingInput = (1 << 17);
        }
        // Rows default to the short class name; row 2 replaces it with the typed name, or a
        // placeholder when the name is null or empty.
        String text = GameTexts.classNamesShort[game.frameParams[0]];
        if (i == 1) {
            int centerX = x + GameScreen.screenWidth / 4;
            // gender
            byte value = game.frameParams[1];
            // Two gender markers are drawn at centerX - 15 and centerX + 15; image 84 marks the
            // one equal to frameParams[1], and 83 is used for the other.
            for (int j = 0; j < 2; j++) {
                ImageUtils.drawImage(GameScreen.graphics,
                        getSmallImage(
                                (value == j)
                                        ? 84 : 83),
                        centerX - 15 + j * 30, y, (1 | 16));
                ImageUtils.drawImage(GameScreen.graphics,
                        getSmallImage(
                                (value == j)
                                        ? 76 : 77), centerX - 15, y,
                        (1 | 16));
                ImageUtils.drawImage(GameScreen.graphics,
                        getSmallImage(
                                (value != j)
                                        ? 78 : 79), centerX + 15, y,
                        (1 | 16));
            }

            // next
            y += w;
        } else {
            // class name
            // name input
            if (i == 2) {
                text = (game.nameInput != null
                        && game.nameInput.length() > 0)
                        ? game.nameInput : "Nhập tên";
            }
            // A 60-wide button centred on the middle of the row (x + screenWidth / 4).
            drawButton(text,
                    x + GameScreen.screenWidth / 4 - 30,
                    y - 2, 60,
                    frameCount == i);

            // next
            y += w;
        }
    }

    // draw the bottom caption icons
    drawCaptions("Tạo mới", "Quay lại");
}

public final void drawChooseCharacter() {
    // frameCount is bounded to the three slots, whether or not a hero fills each one.
    frameCount = CursorUtils.clampInt(frameCount, 2);

    // title
    showMessage("Chọn nhân vật", false);

    int y = columns - 1;
    for (int i = 0; i < 3; i++) {
        // -1 marks a slot with no hero, i.e. an index at or beyond heroNames.length.
        byte c = i < game.heroNames.length
                ? game.heroClasses[i]
                : (byte) -1;
        boolean selected = frameCount == i;
        byte color = c;
        int h = y;
                // The selected slot uses images 42-46 and colour 3094; the others use 47-51 and
                // 722181.
                drawFancyButton(17, h, GameScreen.screenWidth - 34, 80,
                        getSmallImage(selected ? 42 : 47),
                        getSmallImage(selected ? 43 : 48),
                        getSmallImage(selected ? 44 : 49),
                        getSmallImage(selected ? 45 : 50),
                        getSmallImage(selected ? 46 : 51),
                        selected ? 3094 : 722181);

        // Input is cleared only for slots that hold a hero.
        if (color != -1) {
            // clear used key
            GameScreen.resetInput();
        }
        // Tapping any slot, empty ones included, selects it and queues 1 << 17.
        if (GameScreen.isHit(17, h, GameScreen.screenWidth - 34, 80)) {
            GameScreen.pendingInput = (1 << 17);
            frameCount = i;
        }

        // character details
        if (i < game.heroNames.length) {
            // draw name
            drawColorText(game.heroNames[i],
                    50, y + 6,
                    (16 | 4),
                    (frameCount == i) ? 0xffffff : 0x6b6873);
            // draw level
            drawColorText("LV:" + game.heroLevels[i],
                    50, y + 6 + 21,
                    (16 | 4),
                    (frameCount == i) ? 0xffffff : 0x6b6873);
            // character class name
            drawColorText(GameTexts.classNames[game.heroClasses[i]],
                    50, y + 6 + 42,
                    (16 | 4),
                    (frameCount == i) ? 0xffffff : 0x6b6873);
        }

        // next
        y += 82;
    }

    // draw the bottom caption icons
    drawCaptions((frameCount < game.heroNames.length)
            ? "Menu" : "Tạo mới", "Quay lại");
}

/**
 * menuColumns picks the row: 0 is the fuse button, 1 is the drop button, 2 is the pet skill row,
 * and 3 and up are the stock grid rows (grid row i is i + 3); menuRows is the column; state is the
 * pet tab.
 */
public final void drawSoulMenu() {
    // reset
    menuColumns = CursorUtils.clampInt(menuColumns, rows + 2);

    // spirit tabs
    drawTabs(game.petNames, false);
    int y = columns + 10;
    // Details appear only for a pet at index state with positive expiry; otherwise four blank
    // lines are skipped.
    if (game.petExpiry != null
            && state < game.petExpiry.length
            && game.petExpiry[state] > 0) {
        // selected soul details
        int maxX = 1;
        // Column bound per row: 1 for the two button rows, the skill count - 1 for the skill row,
        // and segmentCount - 1 for grid rows.
        if (menuColumns == 2) {
            maxX = game.petSkills[state].length - 1;
        } else if (menuColumns > 2) {
            maxX = segmentCount - 1;
        }

        // reset
        menuRows = CursorUtils.clampInt(menuRows, maxX);

        // pet name
        drawTextAt(
                game.petNames[state] + "Chi hồn",
                20, y,
                defaultColor,
                0, (4 << 2) | 4);
        if (drawButton(
                game.petFusable[state] ? "Huỷ bỏ"
                        : "Hợp thể",
                GameScreen.screenWidth - 120, y,
                72, menuColumns == 0)) {
            menuColumns = 0;
            GameScreen.pendingInput = (1 << 17);
        }
        y += lineHeight;
        // pet type and attribute
        drawTextAt(
                "Chủng tộc:" + GameTexts.monsterTypes[game.petTypes[state]]
                        + "Hệ",
                20, y, defaultColor, 0, (4 << 2) | 4);
        if (drawButton("Vứt bỏ",
                GameScreen.screenWidth - 120, y, 72, menuColumns == 1)) {
            menuColumns = 1;
        }
        y += lineHeight;
        // The attribute label is drawn with shadowMode 0, and shadowMode is set back to 1 after
        // it.
        shadowMode = 0;
        drawLabel(
                "Thuộc tính:" + game.petAttributes[state],
                20, y, defaultColor);
        shadowMode = 1;
        y += lineHeight;

        // skills
        drawTextAt("Kĩ năng:", 20, y + 2,
                defaultColor, 0, (4 << 2) | 4);
        // Skill slots are 25 pixels apart, starting at x 60.
        for (byte i = 0; i < game.petSkills[state].length; i++) {
            int offsetX = 60
                    + i * 25;
            // pointer
            if (checkOkButton(offsetX, y)) {
                menuColumns = 2;
                menuRows = i;
                GameScreen.refresh();
            }
            Item item = game.petSkills[state][i];
            // frame
            if (menuColumns == 2
                    && menuRows == i) {
                drawFrameAt(offsetX, y);
                GameScreen.hoverItem = item;
                // skill detail
                if (item != null) {
                    game.showTooltip(
                            item.name,
                            offsetX + GameScreen.slotSize / 2,
                            y - GameScreen.slotSize / 2);
                }
            }

            // skill icon
            if (item != null) {
                drawItemIcon(offsetX, y,
                        item.level, item.quality, getIndexedColor(item.type),
                        item.isUsable(), item.flagB, item.count);
            }
        }
        y += lineHeight;
    } else {
        y += lineHeight << 2;
    }
    y += 5;

    // soul stock
    drawTextAt("Hồn phách: ", 20, y, defaultColor, 0, (4 << 2) | 4);
    drawProgressBar(60, y + 3, GameScreen.screenWidth - 40 - 50, game.statIcons,
            game.statValues, (byte) 3, true);
    y += lineHeight;
    for (int i = 0; i < rows; i++) {
        for (byte j = 0; j < segmentCount; j++) {
            int offsetX = 20 + j * 25;
            int offsetY = y + i * 25;
            // pointer
            if (checkOkButton(offsetX, offsetY)) {
                menuColumns = (byte) ((i + 3));
                menuRows = j;
                GameScreen.refresh();
            }
            // Slot index in the stock; e.g. with segmentCount 8, row 1 column 2 gives 10.
            int id = i * segmentCount + j;
            // Slots at or beyond skillCount are drawn with checkCancelButton and get no item,
            // frame or tooltip.
            if (id >= game.skillCount) {
                // slot beyond the unlocked count
                checkCancelButton(offsetX, offsetY);

                // next
                continue;
            }

            Item item = Item.getFromVector(
                    game.itemBags[0], id);
            // frame
            if (menuColumns == i + 3
                    && menuRows == j) {
                drawFrameAt(offsetX, offsetY);
                GameScreen.hoverItem = item;
                // skill detail
                if (item != null) {
                    game.showTooltip(
                            item.name,
                            offsetX + GameScreen.slotSize / 2,
                            offsetY - GameScreen.slotSize / 2);
                }
            }

            // skill icon
            if (item != null) {
                drawItemIcon(offsetX, offsetY,
                        item.level, item.quality, getIndexedColor(item.type),
                        item.isUsable(), item.flagB, item.count);
            }
        }
    }

    // left caption
    titleText = (menuColumns < 2)
            ? "Xác nhận"
            : ((GameScreen.hoverItem != null
            && !(menuColumns == 2
            && menuRows == 0))
            ? "Menu" : null);
    setHeader("Quay lại");
}

/** Draws the map screen with the stage pointer. */
public final void drawMainMenu2() {
    Image map = getSmallImage(9);
    ImageUtils.drawImage(GameScreen.graphics, map, 0, 0, (16 | 4));

    // find the selected stage
    int i = 0;
    for (; i < menuPositions.length; i++) {
        // region
        if (GameScreen.selectedStage
                == menuPositions[i][2]) {
            break;
        }
    }

    // draw regions and get input
    for (i = 0; i < menuPositions.length; i++) {
        // Each stage has a 30x30 hit box starting 10 pixels up and left of its point; tapping the
        // selected stage queues 1 << 17, and tapping another only selects it.
        if (GameScreen.isHit(menuPositions[i][0] - 10,
                menuPositions[i][1] - 10, 30, 30)) {
            if (frameCount == i) {
                GameScreen.pendingInput = (1 << 17);
            } else {
                frameCount = i;
            }
        }
    }

    // Bounded after the input loop, so the pointer below always indexes a valid position.
    frameCount = CursorUtils.clampInt(frameCount, menuPositions.length - 1);
    // pointer
    Image pointer = getSmallImage(58);
    // frameCounter / 3 % 2 * 3 is 0 or 3, so the pointer bobs 3 pixels, switching every 3 frames;
    // e.g. counts 0-2 give 0 and 3-5 give 3.
    ImageUtils.drawImage(GameScreen.graphics, pointer,
            menuPositions[frameCount][0] + 15,
            menuPositions[frameCount][1]
                    + GameScreen.frameCounter / 3 % 2 * 3,
            (32 | 1));

    // draw the bottom caption icons
    drawCaptions("Menu", "Quay lại");
}

/** Draws the equipment panel with its paged text. */
public final void drawMenuPanel() {
    // tabs
    drawTabs(game.panelTabNames, false);

    // The panel always uses tab index 0.
    state = 0;
    // Wraps over nine slots: -1 becomes 8 and 9 becomes 0.
    if (frameCount < 0) {
        frameCount = 8;
    } else if (frameCount > 8) {
        frameCount = 0;
    }
    drawEquipSlots(game.itemBags[0]);

    // draw text
    shadowMode = 0;
    GameScreen gameRef = game;
    int screenWidth = GameScreen.screenWidth;

    // The text is wrapped to screenWidth - 50 and drawn from y 170 down to padding above the
    // bottom; the returned value is kept in textPages.
    gameRef.textPages = drawTextPages(25, 170,
            GameScreen.screenHeight - 170
                    - padding,
            TextUtil.wrapLines(game.portraitText, screenWidth - 50),
            game.pageCount, defaultColor);

    // draw the bottom caption icons
    drawCaptions("Menu", "Quay lại");
}

public final void drawSetupMenu() {
    int i;

    // title
    showMessage("Thiết lập", true);
    int y = columns + 3;
    // m is the visible row count minus one.
    int m = drawListPanel(y, GameScreen.screenHeight - y - 50) - 1;
    // Scrolls so the selected setting stays visible on the last row; e.g. m = 4 and frameCount 6
    // give scrollY 2, so rows 2..6 are shown.
    int scrollY = Math.max(0, frameCount - m);
    y += 4;
    for (i = scrollY; i <= scrollY + m; i++) {
        // selected option settings
        if (drawToggle(23, y, GameScreen.screenWidth - 46, frameCount == i)) {
            frameCount = i;
            GameScreen.pendingInput = 0;
            GameScreen.refresh();
        }

        // 选项说明
        int setId = PlayerProfile.getPkRight(i) + 1;
        // Out-of-range values are stored back as 0 and shown as the first choice; e.g. a setting
        // with two choices has length 3, so a stored 2 gives setId 3 and is reset.
        if (setId >= GameTexts.settingOptions[i].length) {
            PlayerProfile.setPkRight(i, 0L);
            setId = 1;
        }
        if (frameCount == i) {
            // A single description is shared by all choices; otherwise the description at setId -
            // 1 matches the current choice.
            game.showTooltip(
                    GameTexts.pkRuleDescriptions[i].length == 1
                            ? GameTexts.pkRuleDescriptions[i][0]
                            : GameTexts.pkRuleDescriptions[i][setId - 1],
                    GameScreen.screenWidth / 2,
                    y);
        }
        // settings name
        String reason = GameTexts.settingOptions[i][setId];
        drawOptionRow(GameTexts.settingOptions[i][0],
                reason, 25, y + 5, frameCount == i);
        y += lineHeight + 1;
    }
    // blinking pointer
    Image img = getCachedImage(24);
    // frameCounter / 3 % 2 makes the pointer shift by 0 or 1 pixel every 3 frames.
    drawPointer(img,
            GameScreen.screenWidth / 2,
            GameScreen.screenHeight - 40 + GameScreen.frameCounter / 3 % 2,
            16384);
    // draw the bottom caption icons
    drawCaptions("Lưu", "Quay lại");
}

/** Draws reward store. */
public final void drawRewardStore() {
    int w = 30;

    // reset col
    if (menuColumns > 4) {
        menuColumns = 0;
    } else if (menuColumns < 0) {
        menuColumns = 4;
    }
    // reset row
    byte o = menuColumns == 3
            ? (byte) 3 : barLength;
    if (menuRows >= o) {
        menuRows = 0;
    } else if (menuRows < 0) {
            menuRows = (byte) (o - 1);
    }

    // 物品标签
    drawTabs(GameTexts.tierNames, false);

    // tier title
    int x;
    int y = columns + 10;
    drawTextAt(GameTexts.tierNames[state] + "Kho phần thưởng:", 20, y, defaultColor,
            0, (4 << 2) | 4);

    // draw reward box
    y += 20;
    // Box height fits cellPadding rows of 30-pixel cells plus 10; e.g. 3 rows give 100.
    int h = 10 + w *
            cellPadding;
    drawBox(20, y, GameScreen.screenWidth - 40, h);
    y += 8;

    for (byte i = 0; i < cellPadding; i++) {
        for (byte j = 0; j <
                barLength; j++) {
            x = 30 + j * w;
            int offsetY = y + i * w;
            // Item index in the bag of the current tier; e.g. barLength 6, row 1, column 2 gives
            // 8.
            int id = i *
                    barLength + j;
            // pointer
            checkOkButton(x, offsetY);
            // choose item
            if (GameScreen.isHit(x, offsetY, iconBoxSize, iconBoxSize)) {
                menuColumns = i;
                menuRows = j;
                GameScreen.refresh();
            }
            // frame
            if (menuColumns == i
                    && menuRows == j) {
                drawFrameAt(x, offsetY);
                // hoverItem is set for the framed cell even when it is empty, so it can be null.
                GameScreen.hoverItem = Item.getFromVector(
                        game.itemBags[state], id);
            }
            // item
            Item item;
            if ((item =
                    Item.getFromVector(game.itemBags[state], id)) != null) {
                // countField -1, so store items show no count.
                drawItemIcon(x, offsetY,
                        item.level, item.quality, getIndexedColor(item.type),
                        item.isUsable(), item.flagB, -1);
                // item details
                if (menuColumns == i
                        && menuRows == j) {
                    game.showTooltip(
                            item.name,
                            x,
                            offsetY);
                }
            }
        }
    }
    y += h;
    int width = GameScreen.screenHeight;
    // explore once
    if (drawButton("Thám hiểm 1 lần", 15, y, 67,
            menuColumns == 3 && menuRows == 0)) {
        menuColumns = 3;
        menuRows = 0;
        GameScreen.pendingInput = (1 << 17);
    }
    // explore ten times
    if (drawButton("Thám hiểm 10lần", 87, y, 67,
            menuColumns == 3 && menuRows == 1)) {
        menuColumns = 3;
        menuRows = 1;
        GameScreen.pendingInput = (1 << 17);
    }
    // explore thirty times
    if (drawButton("Thám hiểm 30lần", 159, y, 67,
            menuColumns == 3 && menuRows == 2)) {
        menuColumns = 3;
        menuRows = 2;
        GameScreen.pendingInput = (1 << 17);
    }
    y += lineHeight;
    if (drawButton("Vào kho thưởng", 15, y, 67, menuColumns == 4)) {
            menuColumns = 4;
            menuRows = 0;
            GameScreen.pendingInput = (1 << 17);
        }
        // exploration cost
        int size = menuColumns == 3 && menuRows < 3
                ? game.costs[
                state * 3 + menuRows]
                : 0;
        shadowMode = 0;
        drawLabel("Chi phí thám hiểm:" + size + " " + iconText(0, 9),
                87, y + 2, defaultColor);
        shadowMode = 1;
        y += lineHeight;

    // draw footer
    drawFooter2();
    // draw the bottom caption icons
    drawCaptions("Xác nhận", "Quay lại");
}
}
