package app.ui;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class CharacterScreen extends Painter {
    private GameScreen game;

    public byte marginX = 25;

    private void drawMenuItems() {
        // Keeps the focused button index within the available training options.
        Painter.score = IntMath.clampInt(Painter.score, this.game.skillPointSub - 1);
        int y = Painter.unitSize + 10;
        int btnW = TextMeasure.measureWidth("Tăng") + 20;

        for(int i = 0; i < 4; i++) {
            String prefix;
            // The difference between the value at i plus 4 and the base value at i gives the
            // change shown after each stat.
            int delta = IntMath.safeGetInt(this.game.skillPointList, i + 4) - IntMath.safeGetInt(this.game.skillPointList, i);
            if(delta >= 0) {
                prefix = new StringBuffer().append(Painter.formatIndex(3)).append(" +").toString();
            } else {
                prefix = new StringBuffer().append(Painter.formatIndex(1)).append(" ").toString();
            }
            String suffix = new StringBuffer().append(prefix).append(delta).toString();
            drawLabelValue(25, y, GameText.statNames[i],
                    new StringBuffer().append(IntMath.safeGetInt(this.game.skillPointList, i)).append("/").append(IntMath.safeGetInt(this.game.skillPointList, 8)).append(suffix).toString(),
                    false);
            y += 23;
        }

        for(int i = 0; i < this.game.skillPointSub; i++) {
            if(drawButton("Bồi dưỡng", 25, y, btnW, score == i)) {
                score = i;
                GameScreen.resetMessage();
            }
            // The first option costs skillPointA; later ones read passExpList shifted by one, so
            // passExpList must have at least skillPointSub minus 1 entries.
            drawLabelValue(btnW + 25 + 10, y, "",
                    new StringBuffer(" ").append(i == 0 ? new StringBuffer().append(this.game.skillPointA).append("  κ010").toString() : new StringBuffer().append(Player.passExpList[i - 1]).append("  κ009").toString()).toString(), score == i);
            if(score == i) {
                this.game.showTip(GameText.dropRateTips[i], GameScreen.screenWidth * 3 / 4, y + 60);
            }
            y += 26;
        }
        
        drawBottomButtons();

        showSoftKeys("Lưu", "Quay lại");
    }

    private boolean drawTextBox(String label, int y, int h) {
        int x = 20;
        int w = GameScreen.screenWidth - 40;
        drawBox(x, y, w, h);
        Painter.drawTextWrapped(label, x + 5, y + 6, (h - 8) / GameScreen.lineHeight, Painter.defaultColor);
        boolean touched = GameScreen.isTouchedRect(x, y, w, h);
        return touched;
    }

    public final void drawHintBox() {
        // A null page list or a zero menu timer clears the pages, so the hint stays hidden until
        // new pages are set.
        if(this.game.pageLines == null || this.game.menuTimer == 0) {
            this.game.pageLines = null;
            return;
        }

        // the shown page of the hint changes as frames pass
        int x = GameScreen.screenWidth / 4 + 30;
        // The hint page index is frameCounter / frameStep(5) modulo the page count, so pages cycle
        // in order and wrap; the same expression is recomputed below, so all four uses must stay
        // identical or height and drawn lines will disagree.
        int y = GameScreen.screenHeight - (this.game.pageLines[GameScreen.frameCounter / GameScreen.frameStep(5) % this.game.pageLines.length].length * GameScreen.lineHeight) - 80;
        int w = GameScreen.screenWidth / 2 + 10;
        int h = this.game.pageLines[GameScreen.frameCounter / GameScreen.frameStep(5) % this.game.pageLines.length].length * GameScreen.lineHeight;
        Painter.drawDarkPanel(x, y, w, h);
        for(int i = 0; i < this.game.pageLines[GameScreen.frameCounter / GameScreen.frameStep(5) % this.game.pageLines.length].length; i++) {
            Painter.drawStr(this.game.pageLines[GameScreen.frameCounter / GameScreen.frameStep(5) % this.game.pageLines.length][i], x + 5, y + i * GameScreen.lineHeight, 0);
        }

        AnimationCache.setPos(
                GameScreen.getSprite(Math.max(1, GameScreen.player.props[6]) + 2720),
                x + w + 5, y + 15);
    }

    public final void drawTitlePanel() {
        if(!GameScreen.panelOpen) {
            return;
        }

        int y = Painter.unitSize;
        showMessage(game.pendingAction, false);
        // Text colour is forced to 0 for the panel and restored afterwards, since the colour is
        // shared by every drawing call.
        Painter.defaultColor = 0;
        
        // The returned line count decides whether the scroll arrow is shown.
        game.actionSlotCount = Painter.drawWrappedLines(25, y,
                GameScreen.screenHeight - y - Painter.fontSize, game.menuOptions, game.actionSlot, Painter.defaultColor);
        if(game.actionSlotCount > 1) {
            Image imgArrowDownStr = Painter.getCachedImage(24);
            Painter.drawAligned(imgArrowDownStr, GameScreen.screenWidth / 2,
                    GameScreen.screenHeight - 44 + GameScreen.frameCounter / 3 % 2, 16384);
        }
        
        Painter.defaultColor = Painter.baseColor;
        showSoftKeys(null, "Quay lại");
    }

    private int drawListFrame(int y, int h) {
        // Rows that fit are the integer quotient of height over font height; a panel shorter than
        // one font height yields 0, which would make the page division below fail.
        int count = h / Painter.fontHeight;
        drawPanel(17, y, GameScreen.screenWidth - 34, h);
        return count;
    }

    public final void drawItemGrid() {
        GameScreen.gridActive = false;
        showMessage(game.pendingAction, true);
        
        int y = Painter.unitSize + 3;
        int h = GameScreen.screenHeight - y - 50;
        int count = drawListFrame(y, h);
        
        y += 5;
        Vector items;
        if((items = this.game.pendingItems) == null) {
            this.game.returnToGame();
            return;
        }
        // Page count is the ceiling of items over rows per page; for example 23 items with 10 rows
        // give 2 full pages plus 1, so 3 pages.
        selected = (byte) (items.size() / count);
        if(items.size() % count > 0) {
            selected++;
        }
        
        // Keeps the page within the computed page count after items shrink.
        page = IntMath.clampInt(page, selected - 1);
        // the last page may hold fewer rows
        int num = page == selected - 1 && items.size() % count != 0 ? items.size() % count : count;
        // Selection wraps: moving above the first row lands on the last live row, and moving past
        // the last live row returns to row 0.
        if(this.game.listSelection < 0) {
            this.game.listSelection = (byte) (num - 1);
        } else if(this.game.listSelection > num - 1) {
            this.game.listSelection = 0;
        }

        for(byte b = 0; b < count; b++) {
            Item item;
            // Rows past the end of the list return no item and are skipped, though the row spacing
            // still advances.
            if((item = Item.getFromList(items, page * count + b)) != null) {
                if(drawOption(23, y, GameScreen.screenWidth - 46, this.game.listSelection == b)) {
                    this.game.listSelection = b;
                }
                drawItemRow(28, y + 5, item);
                if(this.game.listSelection == b) {
                    GameScreen.selectedItem = item;
                }
            }
            y += fontHeight + 1;
        }
        
        if(selected > 0) {
            drawCountBar(GameScreen.screenWidth / 4, GameScreen.screenHeight - 50, GameScreen.screenWidth / 2, page + 1, selected);
        }

        GameScreen.gridActive = true;
        showSoftKeys(this.game.pendingAction, "Quay lại");
    }

    public final void drawTextList() {
        int x = this.marginX - 10;
        // Ten lines fit in the frame, so only lists longer than ten can scroll.
        if(this.game.menuOptions.length > 10) {
            maxScroll = (byte) (this.game.menuOptions.length - 10);
        } else {
            maxScroll = 0;
        }
        // Scrolling wraps: past the bottom goes back to the top and above the top jumps to the
        // last window of ten lines.
        if(scrollPos > maxScroll) {
            scrollPos = 0;
        } else if(scrollPos < 0) {
            scrollPos = maxScroll;
        }
        
        drawBackground();

        int height = 10 * GameScreen.lineHeight + 40;
        int y = (GameScreen.screenHeight - height) / 2;
        drawFrame2(x, y, GameScreen.screenWidth - (x << 1), height);
        y += 2;

        int z = Painter.getPaletteColor(11);
        GameScreen.graphics.setColor(z);
        
        for(int i = 0; i < 10 && i + scrollPos < this.game.menuOptions.length; i++) {
            Painter.drawStr(this.game.menuOptions[i + scrollPos], x + 10, y + 8 + i * GameScreen.lineHeight, GameScreen.graphics.getColor());
        }

        if(this.game.pendingAction != null && this.game.pendingAction.length() > 0) {
            drawMenuButton(this.game.pendingAction, 60, y + height - 30, 262144);
        }

        if(maxScroll > 0) {
            Image imgArrowDownStr = Painter.getCachedImage(24);
            Painter.drawAligned(imgArrowDownStr, GameScreen.screenWidth / 2,
                    y + height - 20 + GameScreen.frameCounter / 4 % 2, 16384);
        }

        drawMenuButton("Quay lại", GameScreen.screenWidth - 60, y + height - 30, 524288);

        if(this.game.pendingIcon <= 0) {
            return;
        }
        
        drawCard(GameScreen.screenWidth - x - 100, y - 20, 100, 120);

        if(this.game.pendingIcon == 1) {
            Painter.drawIconText(GameScreen.screenWidth - x - 50, y + 50, 0, 4, 33);
            return;
        }

        SpriteAnimation animIcon;
        AnimationCache.setPos((animIcon = GameScreen.getSprite(this.game.pendingIcon)), GameScreen.screenWidth - x - 50, y + 70, 2);
    }

    public final void drawCraftOptions() {
        if(GameScreen.selectedItem == null) {
            GameScreen.craftActive = false;
            return;
        }

        // Two focus rows, 0 and 1, wrap into each other.
        if(selected < 0) {
            selected = 1;
        } else if(selected > 1) {
            selected = 0;
        }

        int x = this.marginX - 15;
        int height = 10 * GameScreen.lineHeight + 40;
        int y = (GameScreen.screenHeight - height) / 2;
        drawFrame2(x, y, GameScreen.screenWidth - (x << 1), height);
        y += 15;
        x += 20;
        
        Painter.drawRichText("Số lượng nguyên liệu sử dụng mỗi lần:", x, y, 20, Painter.defaultColor);

        y += fontHeight;

        int w = GameScreen.screenWidth - (x << 1);
        if(drawCheckbox(selected == 0, x, y, w)) {
            selected = 0;
        }
        
        // Materials per attempt cycle through 2, 3 and 4; success rate shown below is 25 per
        // material, so 2 gives 50 % and 4 gives 100 %.
        if(page < 2) {
            page = 4;
        } else if(page > 4) {
            page = 2;
        }
        isTouchedOption(x + 25, y + 1, w - 50, selected == 0);
        Painter.drawRichText(new StringBuffer().append(page).append("/4").toString(), GameScreen.screenWidth / 2, y + 1, 17, Painter.defaultColor);
        
        y += fontHeight;
        Painter.drawRichText(new StringBuffer("Tỉ lệ hợp thành thành công hiện tại:  ").append(25 * page).append(" %").toString(), x, y, 20, Painter.defaultColor);
        
        y += fontHeight;
        Painter.drawRichText("Số lượng để hợp thành 1 lần:", x, y, 20, Painter.defaultColor);
        
        y += fontHeight;
        if(drawCheckbox(selected == 1, x, y, w)) {
            selected = 1;
        }
        
        // Rounds possible is the integer quotient of the item's state over materials per attempt;
        // for example state 10 with 4 per attempt gives 2 rounds.
        int maxRounds = GameScreen.selectedItem.state / page;
        // Round count wraps between 1 and the maximum.
        if(scrollPos <= 0) {
            scrollPos = (byte) maxRounds;
        } else if(scrollPos > maxRounds) {
            scrollPos = 1;
        }
        // With too few materials the maximum is 0 and the count is forced to 0, overriding the
        // wrap above.
        if(maxRounds == 0) {
            scrollPos = 0;
        }
        isTouchedOption(x + 25, y + 1, w - 50, selected == 1);
        Painter.drawRichText(new StringBuffer().append(scrollPos).append("/").append(maxRounds).toString(), GameScreen.screenWidth / 2, y + 1, 17, Painter.defaultColor);
        
        y += fontHeight;

        drawMenuButton("Hợp thành", 60, y, 262144);
        drawMenuButton("Quay lại", GameScreen.screenWidth - 60, y, 524288);
    }

    public static void showPopup(String[] lines, int x, int y) {
        if(lines == null) {
            return;
        }

        // Width is the widest line plus 10 of padding; lines must be non-empty, since the first
        // element is read directly.
        int w = TextMeasure.measureWidth(lines[0]) + 10;
        for(int i = 0; i < lines.length; i++) {
            if(w < TextMeasure.measureWidth(lines[i]) + 10) {
                w = TextMeasure.measureWidth(lines[i]) + 10;
            }
        }

        int h = lines.length * GameScreen.lineHeight + 6;
        int x2 = x - w / 2;
        // Clamps the popup to a 10 pixel margin on both screen edges.
        if(x2 + w > GameScreen.screenWidth - 10) {
            x2 = GameScreen.screenWidth - w - 10;
        } else if(x2 < 10) {
            x2 = 10;
        }
        int y2 = y;
        // show above the point in the lower half of the screen, else below it
        if(y2 > GameScreen.screenHeight / 2 && h < GameScreen.screenHeight / 2) {
            y2 -= h + 5;
        } else {
            y2 += 42;
        }

        drawFrame(x2 - 6, y2 - 6, w + 12, h + 12);
        for(int i = 0; i < lines.length; i++) {
            Painter.drawStr(lines[i], x2 + 5, y2 + 2 + i * GameScreen.lineHeight, GameScreen.graphics.getColor());
        }
    }

    public final void drawTradeScreen() {
        // Eight focus slots, 0 to 7: partner items, own items, two amounts, the lock button and
        // the trade button.
        score = IntMath.clampInt(score, 7);
        
        Actor player;
        // The partner is looked up by the target id as a string; if it is absent the trade is
        // abandoned and the game screen returns.
        if((player = (Player2) GameScreen.npcs.get(new StringBuffer().append(game.tradeTargetId).toString())) == null) {
            game.showAlert("Không tìm được đối tượng giao dịch.");
            game.returnToGame();
            return;
        }

        byte top = unitSize;
        byte h = fontHeight;
        showMessage("Giao dịch", false);

        drawBox(15, top - 3, GameScreen.screenWidth - 60 + 30, h << 2);
        drawLabelValue(30, top + 5, "Đối tượng giao dịch:", player.name, false);

        // The tens digit of the step counter marks the partner's lock state and the units digit
        // marks ours; 1 shows the locked image.
        Image imgPlayerState = getSmallImage(game.tradeStepCounter / 10 == 1 ? 38 : 37);
        ImageUtil.drawImage(GameScreen.graphics, imgPlayerState, GameScreen.screenWidth - 30, top + rowSpacing / 2, 24);
        
        int y = top + h;
        for(int i = 0; i < 2; i++) {
            // The partner's items sit at list positions 2 and 3, ours at 0 and 1.
            Item item = Item.getFromList(game.tradeSlots, i + 2);
            if(drawItemSlot(item, "Chưa thêm",
                    30, y, Painter.defaultColor, score == i, "NUM", null)) {
                score = i;
            }
            if(score == i) {
                GameScreen.selectedItem = item;
            }
            y += h;
        }

        drawSlotIcon(25, y, 0, game.statPoints[2], false);

        drawSlotIcon(GameScreen.screenWidth / 2, y, 1, game.statPoints[3], false);

        y += h + 10;
        drawBox(15, y - 5, GameScreen.screenWidth - 60 + 30, (h << 2) + 2);
        imgPlayerState = getSmallImage(game.tradeStepCounter % 10 == 1 ? 38 : 37);
        ImageUtil.drawImage(GameScreen.graphics, imgPlayerState, GameScreen.screenWidth - 30, y + rowSpacing / 2, 24);
        
        for(int i = 0; i < 2; i++) {
            Item item = Item.getFromList(game.tradeSlots, i);
            if(drawItemSlot(item, "Hãy nhập vật phẩm giao dịch",
                    30, y, Painter.defaultColor, score == i + 2, "NUM", null)) {
                score = i + 2;
            }
            if(score == i + 2) {
                GameScreen.selectedItem = item;
                message = item == null ? "Cất" : "Lấy";
            }
            y += h;
        }

        drawSlotIcon(25, y, 0, game.statPoints[0], score == 4);
        if(GameScreen.isTouchedRect(30, y, 80, 20)) {
            score = 4;
        }
        if(score == 4) {
            message = "Nhập";
        }
        
        drawSlotIcon(GameScreen.screenWidth / 2, y, 1, game.statPoints[1], score == 5);
        if(GameScreen.isTouchedRect(GameScreen.screenWidth / 2, y, 80, 20)) {
            score = 5;
        }
        if(score == 5) {
            message = "Nhập";
        }

        y += 20 + 2;
        if(drawButton(game.tradeStepCounter % 10 == 1 ? "Bỏ khoá" : "Khoá", 30, y, 67, score == 6)) {
            score = 6;
            GameScreen.pendingKeyCode = 131072;
        }
        // Both the lock and trade buttons are confirmed with the same action label.
        if(score >= 6) {
            message = "Xác nhận";
        }
        if(drawButton("Giao dịch", GameScreen.screenWidth - 30 - 72, y, 67, score == 7)) {
            score = 7;
            GameScreen.pendingKeyCode = 131072;
        }

        showTitle("Huỷ"); 
    }

    private boolean drawLabeledButton(String left, String right, int x, int y, boolean selected) {
        if(left != null) {
            Painter.drawColoredText(left, x, y, 20, selected ? Painter.accentColor : Painter.defaultColor);
        }
        Painter.drawStringColored(right, GameScreen.screenWidth * 3 / 4 - 20, y, 17, selected ? Painter.accentColor : Painter.defaultColor);

        return drawCheckbox(selected, GameScreen.screenWidth / 2 - 10, y + 3, GameScreen.screenWidth / 2 - 15);
    }

    private boolean drawCheckbox(boolean highlighted, int x, int y, int w) {
        // the arrows bounce while highlighted
        int offset = 0;
        if(highlighted) {
            // Offset alternates 0 and 2 every three frames, pushing the arrows outward.
            offset = (GameScreen.frameCounter / 3 % 2) << 1;
        }
        
        Image imgSelectArrow = Painter.getCachedImage(24);

        boolean touched = GameScreen.isTouchedRect(x, y, w, imgSelectArrow.getHeight());
        drawBadge(x + w + offset, y, 24, 0, imgSelectArrow, '0');
        drawBadge(x - offset, y, 20, 2, imgSelectArrow, '0');
        
        return touched;
    }

    private void drawCountBar(int x, int y, int w, int current, int max) {
        Image imgSelectArrow = Painter.getCachedImage(24);

        drawBadge(x + w, y, 24, 0, imgSelectArrow, '0');
        drawBadge(x, y, 20, 2, imgSelectArrow, '0');
        Painter.drawStringColored(new StringBuffer().append(current).append(" / ").append(max).toString(), x + w / 2, y, 17, Painter.defaultColor);
    }

    public final boolean drawMenuButton(String label, int x, int y, int flags) {
        Painter.drawFramedImage(x - 37, y, 75, getCachedImage(25), getCachedImage(26));

        boolean touched = GameScreen.isTouchedRectSel(x - 37, y, 75, 22, false);
        
        // A touch stores the flags as the pending key, so flag 0 makes the button draw-only; the
        // method always returns false.
        if(touched && flags != 0) {
            GameScreen.pendingKeyCode = flags;
        }

        // Label text is drawn in mode 0 and the mode is put back to 1 afterwards for later text.
        textMode = 0;
        Painter.drawRichText(label, x, y + 2, 17, 0xffffff);
        textMode = 1;

        return false;
    }

    private static void drawFooter(int y) {
        y += 20;
        int x = GameScreen.screenWidth - 25;
        Painter.drawLine(25, y, x, y, 8784128);
        Painter.drawLine(25, y + 1, x, y + 1, 0);
        Image imgArrowBrown = Painter.getSmallImage(58);
        ImageUtil.drawImage(GameScreen.graphics, imgArrowBrown, x + GameScreen.frameCounter / 2 % 8, y + GameScreen.frameCounter % 2, 33);
        if(GameScreen.isTouchedRectSel(25, y - 20, x - 25, 22, false)) {
            GameScreen.pendingKeyCode = 131072;
        }
    }

    private void drawCloseButton(int x, int y, int w) {
        x -= 5;
        w += 10;
        if(Painter.drawFramedImage(x, y, w,
                getCachedImage(15),
                getCachedImage(16))) {
            GameScreen.pendingKeyCode = 131072;
        }
    }

    private static void drawHighlight(int x, int y, int w, int h) {
        int offset = GameScreen.frameCounter / 3 % 2;
        Painter.drawImageCorners(getSmallImage(59),
                x - offset, y - offset, w + 2 * offset, h + 2 * offset);
        if(GameScreen.isTouchedRect(x, y, w, h)) {
            GameScreen.pendingKeyCode = 131072;
        }
    }

    private void drawHighlightAt(int x, int y) {
        drawHighlight(x - 4, y - 4, Painter.padding + 11, Painter.padding + 11);
    }
    
    public final void drawProgressBar(int x, int y, int w, int current, int max, byte style, boolean showNumbers) {
        // Guards the fill division: max is at least 1 and current lies in 0..max, so the fill
        // never exceeds the bar.
        if(max <= 0) {
            max = 1;
        }
        if(current < 0) {
            current = 0;
        }
        if(current > max) {
            current = max;
        }
        Painter.drawFramedImage(x, y, w, getSmallImage(21),
                getSmallImage(22));
        
        int fillImgId = 23;
        switch (style) {
            case 1:
                fillImgId = 24;
                break;
            case 3:
                fillImgId = 55;
                break;
            default:
                break;
        }

        // Fill width scales the inner width; for example width 106, current 30 and max 60 give 50
        // pixels.
        Painter.tileHorizontal(getSmallImage(fillImgId), 0, x + 3, y + 3, ((w - 6) * current) / max, true);
        
        if(showNumbers) {
            int img36s = x + w / 2;
            y -= 2;
            if(style == 2) {
                // percentage with two decimals
                y -= 6;
                // Per is the ratio in hundredths of a percent, computed in long to avoid overflow;
                // 1 of 3 gives 3333, drawn as 33,33 %.
                int per = (int) (current * 10000L / max);

                Image normalNumDark = getCachedImage(36);
                int dx1 = img36s;
                ImageUtil.drawNumber(GameScreen.graphics, normalNumDark, per / 100, dx1, y, normalNumDark.getWidth() / 10, 0x18);
                drawDigit(',', dx1, y, 0x14);
                dx1 += 8;
                // A fraction below 10 gets a leading zero, so 5 shows as 05 rather than 5.
                if(per % 100 < 10) {
                    dx1 += ImageUtil.drawNumber(GameScreen.graphics, normalNumDark, 0, dx1, y, normalNumDark.getWidth() / 10, 0x14);
                }
                int dx = dx1 + ImageUtil.drawNumber(GameScreen.graphics, normalNumDark, per % 100, dx1, y, normalNumDark.getWidth() / 10, 0x14);
                drawDigit('%', dx, y - 1, 0x14);
                return;
            }
            
            Image numAni = getCachedImage(36);
            drawDigit('/', img36s, y, 0x21);
            img36s = img36s - 3;
            int cw = numAni.getWidth() / 10;
            ImageUtil.drawNumber(GameScreen.graphics, numAni, current, img36s, y, cw, 0x28);
            ImageUtil.drawNumber(GameScreen.graphics, numAni, max, img36s + 6, y, cw, 0x24);
        }
    }

    public final void drawIntro() {
        Painter.fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0xffffff);
        ImageUtil.drawImage(GameScreen.graphics, Painter.getSmallImage(0), GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
        
        // Initialisation is requested after a few frames so the intro image is shown first.
        if(GameScreen.frameCounter > 3) {
            GameScreen.instance.initRequested = true;
        }

        // The splash leaves after 30 frames, or after 10 once the screen is touched.
        if(GameScreen.frameCounter > 30 || (GameScreen.frameCounter > 10 && (GameScreen.touchX != 0 || GameScreen.touchY != 0))) {
            game.switchTo(1);
        }
    }

    public final void drawOutro() {
        Painter.fillRectColor(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        ImageUtil.drawImage(GameScreen.graphics, Painter.getSmallImage(200), GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
        if(GameScreen.frameCounter > 30 || (GameScreen.frameCounter > 10 && (GameScreen.touchX != 0 || GameScreen.touchY != 0))) {
            game.switchTo(0);
        }
    }

}
