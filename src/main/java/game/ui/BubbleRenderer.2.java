/*
 * Draws one frame of several game screens and widgets onto the shared graphics of GameScreen: stat
 * boost, rotating tooltip, paged text, paged item list, ingredient list, combine form, message
 * box, trade screen, progress bars and two splash screens. Each draw method paints and hit-tests
 * touch in the same pass. A tap either updates selection state or sets GameScreen.pendingAction
 * for the input code to act on. Fields such as selection, pageIndex, pageCount, scrollOffset and
 * scrollX are reused with a different meaning on each screen. Out-of-range values are wrapped or
 * bounded while drawing, so input code can step them freely and the next frame corrects them.
 */
package game.ui;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BubbleRenderer extends UiPainter {
   /**
    * Screen state that the instance methods read and write: dialog text and items, trade data,
    * boost data, tooltip lines and the selected record.
    */
   private GameScreen game;
   /**
    * Horizontal inset for the framed dialogs: the ingredient list starts at gap - 10 and the
    * combine form at gap - 15, so 15 and 10 with the value 25.
    */
   public byte gap = 25;

   /**
    * Reads boostStats in three ranges: indexes 0-3 hold the current stats, 4-7 the values after
    * the boost, and 8 the common limit shown after the slash.
    */
   private void drawStatBoost() {
      selection = NumberUtil.clamp(selection, game.boostOptionCount - 1);
      int y = columns + 10;
      int buttonWidth = TextUtil.textWidth("T\u0103ng") + 20;

      // four stat rows: current/limit followed by the change the boost would bring
      for(int stat = 0; stat < 4; stat++) {
         int diff;
         // The change is new minus current, so 40 becoming 43 shows "+3" after colour tag 3. A
         // drop of 2 uses tag 1, and the minus sign comes from the number itself. Zero counts as a
         // gain and shows "+0".
         String prefix = (diff = NumberUtil.valueAt(game.boostStats, stat + 4) - NumberUtil.valueAt(game.boostStats, stat)) >= 0
               ? colorTag(3) + " +"
               : colorTag(1) + " ";
         String change = prefix + diff;
         drawLabelValueRow(25, y, GameData.statNames[stat],
               NumberUtil.valueAt(game.boostStats, stat) + "/" + NumberUtil.valueAt(game.boostStats, 8) + change,
               false);
         y += 23;
      }

      // One row per option. Option 0 shows the base cost, and option n shows boostOptionNames[n -
      // 1]. Only the selected row draws its preview icon, at three quarters of the screen width.
      for(int option = 0; option < game.boostOptionCount; option++) {
         if(drawButton("B\u1ed3i d\u01b0\u1ee1ng", 25, y, buttonWidth, selection == option)) {
            selection = option;
            GameScreen.onSelectionChanged();
         }

         drawLabelValueRow(buttonWidth + 25 + 10, y, "",
               " " + (option == 0 ? game.boostBaseCost + "  \u03ba010"
               : TextTable.boostOptionNames[option - 1] + "  \u03ba009"), selection == option);
         if(selection == option) {
            game.drawBoostPreview(GameData.boostIcons[option], GameScreen.screenWidth * 3 / 4, y + 60);
         }

         y += 26;
      }

      drawFooter2();
      drawCaptions("L\u01b0u", "Quay l\u1ea1i");
   }

   /**
    * The line count comes from the inner height, so a 40 px row with a 16 px font fits (40 - 8) /
    * 16 = 2 lines. Returns whether the touch falls inside the box.
    */
   private boolean drawRowButton(String text, int y, int height) {
      drawBox(20, y, GameScreen.screenWidth - 40, height);
      drawWrappedLabel(text, 25, y + 6, (height - 8) / GameScreen.fontHeight, defaultColor);
      return GameScreen.hitTest(20, y, GameScreen.screenWidth - 40, height);
   }

   /**
    * The shown tooltip page changes with the frame counter and cycles through tooltipLines. The
    * box grows upward from 80 px above the bottom edge, so its height follows the page's line
    * count. The side animation id is max(1, stats[6]) + 2720, so it is at least 2721. With no
    * lines or a zero tooltipTime, the lines are cleared and later frames draw nothing.
    */
   public final void drawPreview() {
      if(game.tooltipLines != null && game.tooltipTime != 0) {
         int x = GameScreen.screenWidth / 4 + 30;
         int width = GameScreen.screenWidth / 2 + 10;
         int lineCount = game.tooltipLines[GameScreen.frameCounter / GameScreen.frameStep(5) % game.tooltipLines.length].length;
         int height = GameScreen.fontHeight * lineCount;
         int y = GameScreen.screenHeight - height - 80;
         drawBlueFrame(x, y, width, height);

         for(int line = 0; line < lineCount; line++) {
            drawLabel(game.tooltipLines[GameScreen.frameCounter / GameScreen.frameStep(5) % game.tooltipLines.length][line], x + 5, y + GameScreen.fontHeight * line, 0);
         }

         AnimCache.setPos(GameScreen.loadAnimation(Math.max(1, GameScreen.player.stats[6]) + 2720), x + width + 5, y + 15);
         return;
      }

      game.tooltipLines = null;
   }

   public final void drawFooter() {
      if(!GameScreen.active) {
         return;
      }

      // Text is drawn in colour 0 and defaultColor is then set to baseColor, so widgets drawn
      // after this use the normal colour.
      byte top = columns;
      showMessage(game.dialogTitle, false);
      defaultColor = 0;
      // drawTextPages returns the page count, which is stored for the scroll input. The pointer
      // appears only when there is more than one page and moves 1 px every 3 frames.
      game.pageTotal = drawTextPages(25, top, GameScreen.screenHeight - top - padding, game.textLines, game.textScroll, defaultColor);
      if(game.pageTotal > 1) {
         Image pointer = getCachedImage(24);
         drawPointer(pointer, GameScreen.screenWidth / 2, GameScreen.screenHeight - 44 + GameScreen.frameCounter / 3 % 2, 16384);
      }

      defaultColor = baseColor;
      drawCaptions(null, "Quay l\u1ea1i");
   }

   private int drawListPanel(int y, int height) {
      // Rows are whole lines only, so a 200 px panel with 40 px lines gives 5 rows.
      int rows = height / lineHeight;
      drawFrame(17, y, GameScreen.screenWidth - 34, height);
      return rows;
   }

   public final void drawItemGrid() {
      // listOpen stays false unless the list is drawn, including when there are no items and the
      // method leaves for the menu.
      GameScreen.listOpen = false;
      showMessage(game.dialogTitle, true);
      int y = columns + 3;
      int rows = drawListPanel(y, GameScreen.screenHeight - y - 50);
      y += 5;
      Vector items;
      if((items = game.dialogItems) != null) {
         // Ceiling division: 12 items in 5 rows gives 2 pages plus 1 for the remaining 2 items, so
         // 3 pages.
         pageCount = (byte)(items.size() / rows);
         if(items.size() % rows > 0) {
            pageCount++;
         }

         pageIndex = NumberUtil.clamp(pageIndex, pageCount - 1);
         // the last page may hold fewer rows than the panel
         int visibleRows = pageIndex == pageCount - 1 && items.size() % rows != 0 ? items.size() % rows : rows;
         // The focused row wraps within the visible rows. Moving above row 0 goes to the last row,
         // and moving past the last row goes back to 0. On that 3rd page this means rows 0-1 only.
         if(game.recordIndex < 0) {
            game.recordIndex = (byte)(visibleRows - 1);
         } else if(game.recordIndex > visibleRows - 1) {
            game.recordIndex = 0;
         }

         for(byte row = 0; row < rows; row++) {
            Item item;
            // Empty slots on the last page draw nothing, but y still advances so the counter stays
            // in a fixed place. The focused row's item becomes GameScreen.selectedItem.
            if((item = Item.getFromVector(items, pageIndex * rows + row)) != null) {
               if(drawToggle(23, y, GameScreen.screenWidth - 46, game.recordIndex == row)) {
                  game.recordIndex = row;
               }

               drawItemRow(28, y + 5, item);
               if(game.recordIndex == row) {
                  GameScreen.selectedItem = item;
               }
            }

            y += lineHeight + 1;
         }

         if(pageCount > 0) {
            drawCounter(GameScreen.screenWidth / 4, GameScreen.screenHeight - 50, GameScreen.screenWidth / 2, pageIndex + 1, pageCount);
         }

         GameScreen.listOpen = true;
         drawCaptions(game.dialogTitle, "Quay l\u1ea1i");
         return;
      }

      game.exitToMenu();
   }

   public final void drawIngredientList() {
      // scrollX holds the largest first-line offset for a 10-line window. scrollOffset wraps
      // within it: with 14 lines the maximum is 4, an offset of 5 wraps to 0 and -1 wraps to 4.
      int x = gap - 10;
      if(game.textLines.length > 10) {
         scrollX = (byte)(game.textLines.length - 10);
      } else {
         scrollX = 0;
      }

      if(scrollOffset > scrollX) {
         scrollOffset = 0;
      } else if(scrollOffset < 0) {
         scrollOffset = scrollX;
      }

      drawBackground();
      int height = 10 * GameScreen.fontHeight + 40;
      int y = (GameScreen.screenHeight - height) / 2;
      drawFrame2(x, y, GameScreen.screenWidth - (x << 1), height);
      y += 2;
      int color = getPaletteColor(11);
      // The palette colour is set on the graphics here and read back through getColor for each
      // label.
      GameScreen.graphics.setColor(color);

      for(int line = 0; line < 10 && line + scrollOffset < game.textLines.length; line++) {
         drawLabel(game.textLines[line + scrollOffset], x + 10, y + 8 + GameScreen.fontHeight * line, GameScreen.graphics.getColor());
      }

      if(game.dialogTitle != null && game.dialogTitle.length() > 0) {
         drawLabelButton(game.dialogTitle, 60, y + height - 30, 262144);
      }

      // The bobbing pointer is shown only when there are more than 10 lines to scroll.
      if(scrollX > 0) {
         Image pointer = getCachedImage(24);
         drawPointer(pointer, GameScreen.screenWidth / 2, y + height - 20 + GameScreen.frameCounter / 4 % 2, 16384);
      }

      drawLabelButton("Quay l\u1ea1i", GameScreen.screenWidth - 60, y + height - 30, 524288);
      // pendingValue 0 shows no side panel. 1 draws a fixed image and returns. Any larger value is
      // played as an animation id.
      if(game.pendingValue > 0) {
         drawSmallPanel(GameScreen.screenWidth - x - 100, y - 20, 100, 120);
         if(game.pendingValue == 1) {
            drawImageAdvance(GameScreen.screenWidth - x - 50, y + 50, 0, 4, 33);
            return;
         }

         AnimCache.playAt(GameScreen.loadAnimation(game.pendingValue), GameScreen.screenWidth - x - 50, y + 70, 2);
      }

   }

   /**
    * Without a selected item the form closes itself and draws nothing. On this form pageCount is
    * the focused row (0 = materials, 1 = times) and wraps, so -1 becomes 1 and 2 becomes 0.
    */
   public final void drawCombineForm() {
      if(GameScreen.selectedItem == null) {
         GameScreen.combineOpen = false;
         return;
      }

      if(pageCount < 0) {
         pageCount = 1;
      } else if(pageCount > 1) {
         pageCount = 0;
      }

      int x = gap - 15;
      int height = 10 * GameScreen.fontHeight + 40;
      int y = (GameScreen.screenHeight - height) / 2;
      drawFrame2(x, y, GameScreen.screenWidth - (x << 1), height);
      y += 15;
      x += 20;
      drawRichText("S\u1ed1 l\u01b0\u1ee3ng nguy\u00ean li\u1ec7u s\u1eed d\u1ee5ng m\u1ed7i l\u1ea7n:", x, y, 20, defaultColor);
      int materialRow = y + lineHeight;
      int width = GameScreen.screenWidth - (x << 1);
      if(drawCheckbox(pageCount == 0, x, materialRow, width)) {
         pageCount = 0;
      }

      // pageIndex is the number of materials used per attempt, wrapping within 2..4. The rate line
      // shows 25 * pageIndex, giving 50, 75 or 100 %.
      if(pageIndex < 2) {
         pageIndex = 4;
      } else if(pageIndex > 4) {
         pageIndex = 2;
      }

      drawChoice(x + 25, materialRow + 1, width - 50, pageCount == 0);
      drawRichText(pageIndex + "/4", GameScreen.screenWidth / 2, materialRow + 1, 17, defaultColor);
      int rateRow = materialRow + lineHeight;
      drawRichText("T\u1ec9 l\u1ec7 h\u1ee3p th\u00e0nh th\u00e0nh c\u00f4ng hi\u1ec7n t\u1ea1i:  " + 25 * pageIndex + " %", x, rateRow, 20, defaultColor);
      int timesLabelRow = rateRow + lineHeight;
      drawRichText("S\u1ed1 l\u01b0\u1ee3ng \u0111\u1ec3 h\u1ee3p th\u00e0nh 1 l\u1ea7n:", x, timesLabelRow, 20, defaultColor);
      int timesRow = timesLabelRow + lineHeight;
      if(drawCheckbox(pageCount == 1, x, timesRow, width)) {
         pageCount = 1;
      }

      // Attempts are limited by how many material groups fit in the item count, capped at 127
      // because scrollOffset is a byte. With count 10 and 3 per attempt the limit is 3, and
      // scrollOffset wraps: 0 becomes 3 and 4 becomes 1.
      int maxTimes = Math.min(GameScreen.selectedItem.count / pageIndex, Byte.MAX_VALUE);
      if(scrollOffset <= 0) {
         scrollOffset = (byte)maxTimes;
      } else if(scrollOffset > maxTimes) {
         scrollOffset = 1;
      }

      // The wrap above would turn any positive value into 1 when nothing fits, so the count is
      // forced back to 0.
      if(maxTimes == 0) {
         scrollOffset = 0;
      }

      drawChoice(x + 25, timesRow + 1, width - 50, pageCount == 1);
      drawRichText(scrollOffset + "/" + maxTimes, GameScreen.screenWidth / 2, timesRow + 1, 17, defaultColor);
      int buttonRow = timesRow + lineHeight;
      drawLabelButton("H\u1ee3p th\u00e0nh", 60, buttonRow, 262144);
      drawLabelButton("Quay l\u1ea1i", GameScreen.screenWidth - 60, buttonRow, 524288);
   }

   public static void drawMessageBox(String[] lines, int x, int y) {
      if(lines == null) {
         return;
      }

      // The width is the widest line plus 10. The box is centred on x, then pushed inside a 10 px
      // margin, with the right edge checked first. With x = 20 and width 100, left would be -30,
      // so it becomes 10.
      int width = TextUtil.textWidth(lines[0]) + 10;

      for(int line = 0; line < lines.length; line++) {
         if(width < TextUtil.textWidth(lines[line]) + 10) {
            width = TextUtil.textWidth(lines[line]) + 10;
         }
      }

      int height = lines.length * GameScreen.fontHeight + 6;
      int left;
      if((left = x - width / 2) + width > GameScreen.screenWidth - 10) {
         left = GameScreen.screenWidth - width - 10;
      } else if(left < 10) {
         left = 10;
      }

      // open above the anchor in the lower half of the screen, below it otherwise
      if(y > GameScreen.screenHeight / 2 && height < GameScreen.screenHeight / 2) {
         y -= height + 5;
      } else {
         y += 42;
      }

      drawPanel(left - 6, y - 6, width + 12, height + 12);

      for(int line = 0; line < lines.length; line++) {
         drawLabel(lines[line], left + 5, y + 2 + GameScreen.fontHeight * line, GameScreen.graphics.getColor());
      }

   }

   /**
    * Selection runs 0..7: 0-1 are the partner's items, 2-3 your own items, 4-5 your quantity
    * lists, 6 lock and 7 trade. If no actor matches the trade id, the method shows a message and
    * leaves the screen.
    */
   public final void drawTradeScreen() {
      selection = NumberUtil.clamp(selection, 7);
      Actor partner;
      if((partner = (Player)GameScreen.actors.get(new StringBuffer().append(game.tradeTargetId).toString())) == null) {
         game.showText("Kh\u00f4ng t\u00ecm \u0111\u01b0\u1ee3c \u0111\u1ed1i t\u01b0\u1ee3ng giao d\u1ecbch.");
         game.exitToMenu();
         return;
      }

      byte top = columns;
      byte rowHeight = lineHeight;
      showMessage("Giao d\u1ecbch", false);
      drawBox(15, top - 3, GameScreen.screenWidth - 60 + 30, rowHeight << 2);
      drawLabelValueRow(30, top + 5, "\u0110\u1ed1i t\u01b0\u1ee3ng giao d\u1ecbch:", partner.name, false);
      // tradeStandStatus packs two flags: the tens digit for the partner and the units digit for
      // you, where 1 picks image 38 and anything else 37. For example, 10 means the partner has
      // locked and you have not.
      ImageUtils.drawImage(GameScreen.graphics, getSmallImage(game.tradeStandStatus / 10 == 1 ? 38 : 37), GameScreen.screenWidth - 30, top + iconSize / 2, 24);
      int partnerY = top + rowHeight;

      // the partner's offer: item slots 2 and 3
      for(int slot = 0; slot < 2; slot++) {
         Item item = Item.getFromVector(game.tradeItems, slot + 2);
         if(drawItemButton(item, "Ch\u01b0a th\u00eam", 30, partnerY, defaultColor, selection == slot, "NUM", null)) {
            selection = slot;
         }

         if(selection == slot) {
            GameScreen.selectedItem = item;
         }

         partnerY += rowHeight;
      }

      // The partner's lists use tradeButtons[2] and [3] and are never highlighted. Your own lists
      // below use [0] and [1].
      drawSelectList(25, partnerY, 0, game.tradeButtons[2], false);
      drawSelectList(GameScreen.screenWidth / 2, partnerY, 1, game.tradeButtons[3], false);
      int ownY = partnerY + (rowHeight + 10);
      drawBox(15, ownY - 5, GameScreen.screenWidth - 60 + 30, (rowHeight << 2) + 2);
      ImageUtils.drawImage(GameScreen.graphics, getSmallImage(game.tradeStandStatus % 10 == 1 ? 38 : 37), GameScreen.screenWidth - 30, ownY + iconSize / 2, 24);

      // own offer: item slots 0 and 1
      for(int slot = 0; slot < 2; slot++) {
         Item item = Item.getFromVector(game.tradeItems, slot);
         if(drawItemButton(item, "H\u00e3y nh\u1eadp v\u1eadt ph\u1ea9m giao d\u1ecbch", 30, ownY, defaultColor, selection == slot + 2, "NUM", null)) {
            selection = slot + 2;
         }

         if(selection == slot + 2) {
            GameScreen.selectedItem = item;
            titleText = item == null ? "C\u1ea5t" : "L\u1ea5y";
         }

         ownY += rowHeight;
      }

      drawSelectList(25, ownY, 0, game.tradeButtons[0], selection == 4);
      if(GameScreen.hitTest(30, ownY, 80, 20)) {
         selection = 4;
      }

      if(selection == 4) {
         titleText = "Nh\u1eadp";
      }

      drawSelectList(GameScreen.screenWidth / 2, ownY, 1, game.tradeButtons[1], selection == 5);
      if(GameScreen.hitTest(GameScreen.screenWidth / 2, ownY, 80, 20)) {
         selection = 5;
      }

      if(selection == 5) {
         titleText = "Nh\u1eadp";
      }

      ownY += 22;
      if(drawButton(game.tradeStandStatus % 10 == 1 ? "B\u1ecf kho\u00e1" : "Kho\u00e1", 30, ownY, 67, selection == 6)) {
         selection = 6;
         GameScreen.pendingAction = 131072;
      }

      // Lock and trade share one title text, and tapping either sets the same pending action, so
      // the input code must tell them apart by selection.
      if(selection >= 6) {
         titleText = "X\u00e1c nh\u1eadn";
      }

      if(drawButton("Giao d\u1ecbch", GameScreen.screenWidth - 30 - 72, ownY, 67, selection == 7)) {
         selection = 7;
         GameScreen.pendingAction = 131072;
      }

      setHeader("Hu\u1ef7");
   }

   /**
    * Draws the label at the left, the value centred at three quarters of the width, and the arrow
    * pair across the right half. Returns the arrow area's hit result.
    */
   private boolean drawOptionRow(String label, String value, int x, int y, boolean selected) {
      if(label != null) {
         drawTextLine(label, x, y, 20, selected ? highlightColor : defaultColor);
      }

      drawColorText(value, GameScreen.screenWidth * 3 / 4 - 20, y, 17, selected ? highlightColor : defaultColor);
      return drawCheckbox(selected, GameScreen.screenWidth / 2 - 10, y + 3, GameScreen.screenWidth / 2 - 15);
   }

   private boolean drawCheckbox(boolean selected, int x, int y, int width) {
      int offset = 0;
      if(selected) {
         // A selected row's arrows move outward by 0 or 2 px, switching every 3 frames. The hit
         // area is tested before drawing and spans width by the arrow image's height.
         offset = GameScreen.frameCounter / 3 % 2 << 1;
      }

      Image arrow = getCachedImage(24);
      boolean hit = GameScreen.hitTest(x, y, width, arrow.getHeight());
      drawIconLabel(x + width + offset, y, 24, 0, arrow, '0');
      drawIconLabel(x - offset, y, 20, 2, arrow, '0');
      return hit;
   }

   /**
    * Uses the same arrow pair as drawCheckbox but without animation or hit testing, with "current
    * / total" centred between the arrows.
    */
   private void drawCounter(int x, int y, int width, int current, int total) {
      Image arrow = getCachedImage(24);
      drawIconLabel(x + width, y, 24, 0, arrow, '0');
      drawIconLabel(x, y, 20, 2, arrow, '0');
      drawColorText(current + " / " + total, x + width / 2, y, 17, defaultColor);
   }

   /**
    * The button is 75 px wide and centred on x. A tap only sets pendingAction when action is
    * nonzero. The label is drawn with shadowMode 0, which is then set back to 1 whatever it was
    * before. Always returns false.
    */
   public final boolean drawLabelButton(String label, int x, int y, int action) {
      drawSelectableImage(x - 37, y, 75, getCachedImage(25), getCachedImage(26));
      if(GameScreen.hitTestButton(x - 37, y, 75, 22, false) && action != 0) {
         GameScreen.pendingAction = action;
      }

      shadowMode = 0;
      drawRichText(label, x, y + 2, 17, 16777215);
      shadowMode = 1;
      return false;
   }

   private static void drawBottomBar(int y) {
      y += 20;
      int right = GameScreen.screenWidth - 25;
      // Draws two 1 px lines, a coloured one over black. The marker slides 0-7 px right, advancing
      // every 2 frames, and bobs 1 px on alternate frames. The 22 px band above the lines is the
      // tap area.
      drawColoredLine(25, y, right, y, 8784128);
      drawColoredLine(25, y + 1, right, y + 1, 0);
      Image marker = getSmallImage(58);
      ImageUtils.drawImage(GameScreen.graphics, marker, right + GameScreen.frameCounter / 2 % 8, y + GameScreen.frameCounter % 2, 33);
      if(GameScreen.hitTestButton(25, y - 20, right - 25, 22, false)) {
         GameScreen.pendingAction = 131072;
      }

   }

   private void drawSmallButton(int x, int y, int width) {
      // Widens the image button by 5 px on each side of the given span.
      x -= 5;
      width += 10;
      if(drawSelectableImage(x, y, width, getCachedImage(15), getCachedImage(16))) {
         GameScreen.pendingAction = 131072;
      }

   }

   private static void drawFrame3(int x, int y, int width, int height) {
      // Every 3 frames the corners move out by 1 px on all sides, and both sizes grow by 2 px to
      // match.
      int pulse = GameScreen.frameCounter / 3 % 2;
      drawCornerImages(getSmallImage(59), x - pulse, y - pulse, width + 2 * pulse, height + 2 * pulse);
      if(GameScreen.hitTest(x, y, width, height)) {
         GameScreen.pendingAction = 131072;
      }

   }

   private void drawFrameAt(int x, int y) {
      drawFrame3(x - 4, y - 4, borderWidth + 11, borderWidth + 11);
   }

   public final void drawProgressBar(int x, int y, int width, int value, int max, byte style, boolean showText) {
      // Values are bounded before use: max of zero or less becomes 1, and value is kept within
      // 0..max. The fill is (width - 6) * value / max in long arithmetic, so width 106, value 30
      // and max 120 fill 25 px.
      if(max <= 0) {
         max = 1;
      }

      if(value < 0) {
         value = 0;
      }

      if(value > max) {
         value = max;
      }

      drawSelectableImage(x, y, width, getSmallImage(21), getSmallImage(22));
      int fillImage = 23;
      // Style 1 uses fill image 24, style 3 uses 55, and all other styles, including 2, use 23.
      switch(style) {
      case 1:
         fillImage = 24;
         break;
      case 3:
         fillImage = 55;
         break;
      default:
         break;
      }

      drawRepeatedH(getSmallImage(fillImage), 0, x + 3, y + 3, (int)((long)(width - 6) * value / max), true);
      if(showText) {
         int centerX = x + width / 2;
         y -= 2;
         if(style == 2) {
            // percentage with two decimals, drawn as "int,frac%"
            y -= 6;
            // Style 2 prints the percentage in hundredths as "whole,frac%": value 1 of max 3 gives
            // 3333, shown as 33,33%.
            int percent = (int)(value * 10000L / max);
            int textY = y;
            int textX = centerX;
            Image digits = getCachedImage(36);
            ImageUtils.drawNumber(GameScreen.graphics, digits, percent / 100, textX, textY, digits.getWidth() / 10, 24);
            drawGlyph(',', textX, textY, 20);
            textX += 8;
            // A fraction below 10 first gets a zero, and x advances by that zero's drawn width, so
            // 5 prints as "05".
            if(percent % 100 < 10) {
               textX += ImageUtils.drawNumber(GameScreen.graphics, digits, 0, textX, textY, digits.getWidth() / 10, 20);
            }

            drawGlyph('%', textX + ImageUtils.drawNumber(GameScreen.graphics, digits, percent % 100, textX, textY, digits.getWidth() / 10, 20), textY - 1, 20);
            return;
         }

         // Other styles print value/max around a centred slash, with value anchored on its right
         // and max on its left.
         Image digits = getCachedImage(36);
         drawGlyph('/', centerX, y, 33);
         ImageUtils.drawNumber(GameScreen.graphics, digits, value, centerX - 3, y, digits.getWidth() / 10, 40);
         ImageUtils.drawNumber(GameScreen.graphics, digits, max, centerX + 3, y, digits.getWidth() / 10, 36);
      }

   }

   public final void drawLightScreen() {
      fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 16777215);
      ImageUtils.drawImage(GameScreen.graphics, getSmallImage(0), GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
      // startupReady is set once past frame 3. The screen moves to state 1 after 30 frames, or
      // after 10 frames once either touch coordinate is nonzero.
      if(GameScreen.frameCounter > 3) {
         GameScreen.current.startupReady = true;
      }

      if(GameScreen.frameCounter > 30 || GameScreen.frameCounter > 10 && (GameScreen.touchX != 0 || GameScreen.touchY != 0)) {
         game.enterState(1);
      }

   }

   public final void drawDarkScreen() {
      // Same timing as the white screen but moves to state 0 and does not touch startupReady.
      fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
      ImageUtils.drawImage(GameScreen.graphics, getSmallImage(200), GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
      if(GameScreen.frameCounter > 30 || GameScreen.frameCounter > 10 && (GameScreen.touchX != 0 || GameScreen.touchY != 0)) {
         game.enterState(0);
      }

   }

}
