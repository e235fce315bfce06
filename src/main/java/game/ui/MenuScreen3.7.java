/*
 * Draws several menu and chat screens onto GameScreen's shared Graphics, using UiPainter's static
 * drawing helpers and static layout state such as defaultColor, columns, lineHeight, frameCount
 * and state. Each render method reads a MenuScreen or the game's chat data and lays out rows
 * top-down by advancing a y coordinate. Touch is handled inside the same drawing pass: each drawn
 * row's rectangle is tested, the hit index is written back into the model, and
 * GameScreen.redrawFlags is set to 131072. Several methods set UiPainter.defaultColor to 0 while
 * drawing and restore baseColor before menu.drawMenu.
 */
package game.ui;
import b.Static;
import javax.microedition.lcdui.Image;

/**
 * renderQuestList, renderFooter, renderBanner and renderGrid all dereference game, so it must be
 * non-null before any of them is called.
 */
public final class MenuScreen3 extends UiPainter {
   private boolean closed = false;
   private GameScreen game;
   private static char[] font;
   private byte[][] slotPatterns = {{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
   private byte[][] codeGroups = {{10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55},
         new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]};
   public byte columnCount = 25;
   private static int[] colors;

   static {
      // Registration with Static runs before cinitclone fills the font and colors tables.
      Static.regClass(26);
      cinitclone();
   }

   /**
    * Mode 26 is a timed prompt: every 12 frames scrollLimit counts down toward 0 and is shown as
    * "(Ns)" after the title. Other modes page bodyLines in pages of rows lines, draw a page
    * counter, then list subLines and the selectable nearbyPlayers below a divider.
    */
   public final void renderMessage(MenuScreen menu, int mode) {
      // Shows 3 body lines per page on screens shorter than 300 px, otherwise 5.
      int rows = GameScreen.height < 300 ? 3 : 5;
      int yStart = UiPainter.columns;
      int lineCount = 0;
      if (menu.subLines != null) {
         lineCount = menu.subLines.length;
      }

      this.showMessage("Nhiệm vụ cụ thể", false);
      UiPainter.defaultColor = 0;
      if (mode == 26) {
         if (GameScreen.frameCounter % 12 == 0) {
            // A redraw is requested only on the tick where scrollLimit is 1, just before it
            // reaches 0, and only while GameScreen.locked is false.
            if (menu.scrollLimit == 1 && !GameScreen.locked) {
               GameScreen.redrawFlags = 131072;
            }

            if (menu.scrollLimit <= 0) {
               menu.scrollLimit = 0;
            } else {
               menu.scrollLimit--;
            }
         }

         this.showMessage(menu.title + (menu.scrollLimit <= 0 ? "" : "(" + menu.scrollLimit + "s)"), false);
         if (menu.subLines != null) {
            UiPainter.drawList(menu.subLines, 17, yStart, rows, UiPainter.defaultColor);
         }

         if (!menu.leftCommand.equals("")) {
            UiPainter.drawColorText("Ấn phím “Xác nhận” trả lời", GameScreen.width / 2, GameScreen.height - UiPainter.padding + 5, 33, UiPainter.defaultColor);
         }
      } else if (menu.bodyLines != null) {
         // Page count is the ceiling of bodyLines.length / rows: 7 lines with rows 5 gives 7 / 5 +
         // 1 = 2 pages.
         menu.columnCount = (byte)(menu.bodyLines.length % rows > 0 ? menu.bodyLines.length / rows + 1 : menu.bodyLines.length / rows);
         GameScreen.graphics.setColor(UiPainter.defaultColor);

         for(int c = 0; c < rows; ++c) {
            // Page scrollOffset covers indexes scrollOffset * rows up to rows - 1 beyond that,
            // skipping any past the end. With rows 5 and 7 lines, page 1 shows only indexes 5 and
            // 6.
            if (menu.scrollOffset * rows + c < menu.bodyLines.length) {
               UiPainter.drawLabel(menu.bodyLines[menu.scrollOffset * rows + c], 17, yStart + c * (GameScreen.lineHeight + 2), GameScreen.graphics.getColor());
            }
         }
      }

      // y advances by a full page even when fewer lines were drawn, so the divider does not move
      // between pages.
      yStart += rows * (GameScreen.lineHeight + 2) + 5;
      if (mode != 26) {
         // The counter is one-based, showing scrollOffset + 1 of columnCount.
         this.drawCounter(GameScreen.width / 4, yStart, GameScreen.width / 2, menu.scrollOffset + 1, menu.columnCount);
      }

      yStart += GameScreen.lineHeight;
      UiPainter.drawRect(10, yStart, GameScreen.width - 21, 1, UiPainter.defaultColor);
      yStart += 5;
      // flags becomes the row budget shared by subLines and items below the divider. With height
      // 320, yStart 200 and lineHeight 14, the budget is (320 - 24 - 200) / 16 = 6.
      flags = (byte)((GameScreen.height - 24 - yStart) / (GameScreen.lineHeight + 2));
      if (mode != 26 && menu.subLines != null) {
         byte offset = menu.listOffset;
         // rows is reused here to count the rows drawn below the divider.
         rows = 0;
         GameScreen.graphics.setColor(UiPainter.defaultColor);

         for(int i = 0; i < lineCount && i + offset < lineCount; ++i) {
            UiPainter.drawLabel(menu.subLines[i + offset], 17, yStart, GameScreen.graphics.getColor());
            yStart += GameScreen.lineHeight + 2;
            ++rows;
         }
      } else {
         // Reached in mode 26 or when there are no subLines; only a 10 px gap is left.
         yStart += 10;
      }

      int itemCount;
      if ((itemCount = menu.nearbyPlayers.size()) > 0) {
         int startIdx = 0;
         if (mode == 26) {
            // itemCount equals the list size here, so the clamp bound is 0 and any positive
            // listOffset is brought back to 0.
            if ((startIdx = menu.listOffset) > menu.nearbyPlayers.size() - itemCount) {
               startIdx = menu.nearbyPlayers.size() - itemCount;
            }

            itemCount += startIdx;
         }

         // Outside mode 26 the loop stops once rows reaches flags, so items only use what is left
         // of the budget after the subLines.
         for(int i = startIdx; i < itemCount && (mode == 26 || rows < flags); ++i) {
            ItemInfo item = (ItemInfo)menu.nearbyPlayers.elementAt(i);
            // When the combined list overflows the row budget, the highlighted item is the last
            // row shown. With 4 sub lines, listOffset 3 and flags 5, selected is 3 + 4 - 4 = 3.
            int selected = menu.listOffset + (flags - 1) - lineCount;
            // When everything fits, or in mode 26, the highlight follows listOffset directly.
            if (mode == 26 || lineCount + itemCount <= flags) {
               selected = menu.listOffset;
            }

            if (i == selected) {
               drawBottomBar(yStart - 2);
            }

            UiPainter.drawLabel(item.description, 17, yStart, UiPainter.defaultColor);
            // A touched row sets listOffset to i + 1 when the rows overflow the budget outside
            // mode 26, and to i otherwise.
            if (GameScreen.touchedIn(5, yStart, GameScreen.width - 10, GameScreen.lineHeight + 2)) {
               if (mode != 26 && lineCount + itemCount > flags) {
                  menu.listOffset = (byte)(i + 1);
               } else {
                  menu.listOffset = (byte)i;
               }

               GameScreen.redrawFlags = 131072;
            }

            if (mode != 26) {
               ++rows;
            }

            yStart += GameScreen.lineHeight + 2;
         }
      }

      int barX = GameScreen.width - 15;
      int overflow;
      // overflow is the number of rows beyond the budget, or -1 when all rows fit, so the scroll
      // bar range overflow + 1 is 0 when nothing scrolls. For example, 4 lines plus 5 items with a
      // budget of 6 gives 3, and the range is 4.
      if (lineCount + itemCount > flags) {
         overflow = lineCount + itemCount - flags;
      } else {
         overflow = -1;
      }

      drawScrollBar(barX, 170, 110, menu.listOffset, overflow + 1);
      // Restores the colour that was set to 0 at the start, before the menu bar is drawn.
      UiPainter.defaultColor = UiPainter.baseColor;
      menu.drawMenu();
      if (mode == 19 && menu.nearbyPlayers.size() > 0) {
         UiPainter.drawColorText("Phím xác nhận kiểm tra vật phẩm", GameScreen.width / 2, GameScreen.height - 2, 33, UiPainter.defaultColor);
      }

   }

   /**
    * Draws a popup list of visibleItems whose box is raised 40 px above y. An empty list draws
    * only the captions and clears MenuScreen.inSubmenu.
    */
   public final void renderMenu(MenuScreen menu, int mode, int y) {
      if (menu.visibleItems.size() <= 0) {
         this.drawCaptions("Xác nhận", "Quay lại");
         MenuScreen.inSubmenu = false;
      } else {
         this.drawCaptions("Menu", "Quay lại");
         y -= 40;
         // Box height is n rows of lineHeight + 4 plus 4: 3 items with lineHeight 14 gives 58.
         int boxHeight = menu.visibleItems.size() * (GameScreen.lineHeight + 4) + 4;
         drawFrame2(0, y, menu.lineWidth + 10, boxHeight);
         // Centres the text block vertically: with the numbers above, y + (58 + 6 - 42) / 2 = y +
         // 11.
         int lineY = y + (boxHeight + 6 - menu.visibleItems.size() * GameScreen.lineHeight) / 2;
         int step = GameScreen.lineHeight + 2;

         for(int i = 0; i < menu.visibleItems.size(); ++i) {
            if (i == menu.selectedIndex) {
               this.drawSmallButton(9, lineY, menu.lineWidth - 8);
            }

            ItemInfo item = (ItemInfo)menu.visibleItems.elementAt(i);
            UiPainter.drawRichText(item.description, 0 + menu.lineWidth / 2 + 5, lineY, 17, i == menu.selectedIndex ? UiPainter.highlightColor : UiPainter.defaultColor);
            // Touching a row selects that item and requests a redraw.
            if (GameScreen.touchedInFlag(0, lineY, menu.lineWidth, step, false)) {
               menu.selectedIndex = (byte)i;
               GameScreen.redrawFlags = 131072;
            }

            lineY += step;
         }

      }
   }

   /**
    * Draws the message list of the chat channel whose index is UiPainter.state.
    * UiPainter.frameCount is the selected message within that queue. The selected message expands
    * into a window of up to 3 lines, and the other messages show only their first line.
    */
   public final void renderQuestList() {
      // Clamps the channel index against the last queue index.
      UiPainter.state = ResourceUtil.clampInt(UiPainter.state, this.game.chat.channelQueues.length - 1);
      // selected changes only when frameCount lies inside the queue; otherwise the previous
      // selection stays.
      if (UiPainter.frameCount < this.game.chat.channelQueues[UiPainter.state].size()) {
         this.game.chat.selected = (ChatMessage)this.game.chat.channelQueues[UiPainter.state].elementAt(UiPainter.frameCount);
      }

      int y = UiPainter.columns + 3;
      this.drawTabs(GameTexts.channelNames, true);
      GameScreen.refreshView();
      int yEnd = GameScreen.height - UiPainter.padding - y - 18;
      // count is the number of rows that drawListPanel reports as fitting.
      int count = this.drawListPanel(y, yEnd);
      int total = this.game.chat.channelQueues[UiPainter.state].size();
      int startIdx = 0;
      // If the selection is below the visible rows, the start index is chosen so that it becomes
      // the last row: with count 5 and frameCount 7, start is 3.
      if (count >= total) {
         count = total;
      } else if (UiPainter.frameCount > count - 1) {
         startIdx = UiPainter.frameCount - count + 1;
      }

      // make room for the expanded selected message
      if (UiPainter.frameCount > count / 2 && UiPainter.frameCount < total) {
         int msgLines = Math.min(3, this.game.chat.selected.lines.length);
         int extra;
         // extra is the number of pixels the expanded window would overflow, and the start shifts
         // by whole rows. With lineHeight 14, 3 lines, count 6, UiPainter.lineHeight 16 and yEnd
         // 90: 42 + 4 + 96 - 90 = 52, so the start shifts by 3.
         if ((extra = GameScreen.lineHeight * msgLines + 4 + count * UiPainter.lineHeight - yEnd) > 0) {
            startIdx += extra / UiPainter.lineHeight;
         }

         // The start never passes the selected message, so the selection stays on screen.
         if (startIdx > UiPainter.frameCount) {
            startIdx = UiPainter.frameCount;
         }
      }

      int boxW = GameScreen.width - 40;
      y += 7;

      // The loop also stops once y passes 60 px above the bottom.
      for(int i = 0; i < count && y <= GameScreen.height - 60 && i + startIdx < this.game.chat.channelQueues[UiPainter.state].size(); ++i) {
         ChatMessage msg = (ChatMessage)this.game.chat.channelQueues[UiPainter.state].elementAt(i + startIdx);
         if (i + startIdx == UiPainter.frameCount) {
            int msgLines = Math.min(3, msg.lines.length);
            int extraHeight = GameScreen.lineHeight * msgLines + 4;
            this.drawWindow(20, y - 5, boxW, extraHeight + 4);
            if (GameScreen.touchedIn(20, y - 2, boxW + 10, extraHeight)) {
               GameScreen.redrawFlags = 131072;
            }

            String[] lines = msg.lines;
            int color = UiPainter.defaultColor;
            if (lines != null) {
               int shown = Math.min(lines.length, msgLines);
               GameScreen.graphics.setColor(color);

               for(int j = 0; j < shown; ++j) {
                  UiPainter.drawLabel(lines[j], 25, y + GameScreen.lineHeight * j, color);
                  // Reads the current graphics colour back after each line, so the next line
                  // starts with whatever colour drawLabel left set.
                  color = GameScreen.graphics.getColor();
               }
            }

            y += extraHeight;
         } else {
            String line = msg.lines[0];
            if (msg.lines.length > 1) {
               line = line.substring(0, line.length()) + "...";
            }

            UiPainter.drawLabel(line, 25, y, UiPainter.defaultColor);
            // Touching a collapsed row makes it the selected message.
            if (GameScreen.touchedIn(20, y, boxW, UiPainter.lineHeight)) {
               if (i + startIdx == UiPainter.frameCount) {
                  GameScreen.redrawFlags = 131072;
               } else {
                  UiPainter.frameCount = i + startIdx;
               }
            }

            y += UiPainter.lineHeight;
         }
      }

      GameScreen.refreshView();
      String leftLabel = "Menu";
      // The left soft-key label depends on the selection: with no selection it names the channel.
      // In channel type 2 it is shown only if the message has codes, and is null otherwise.
      if (this.game.chat.selected == null) {
         leftLabel = "Kênh phát ngôn";
      } else if (ChatManager.channelTypes[UiPainter.state] == 2) {
         leftLabel = this.game.chat.selected.codes != null && this.game.chat.selected.codes.length > 0 ? "Kiểm tra tư liệu" : null;
      }

      this.drawCaptions(leftLabel, "Quay lại");
   }

   /**
    * An id of -1 draws notice.text as a tooltip. Any other id draws an icon chosen by whether id
    * is 1, followed by the seconds value as a number.
    */
   public static void drawIcon(ChatNotice notice, int y) {
      if (notice.id != -1) {
         UiPainter.drawImageAdvance(10, y + 2, 0, notice.id == 1 ? 41 : 10, 33);
         Image numImage = UiPainter.getCachedImage(36);
         // Cached image 36 is treated as a strip of ten digit glyphs, so each digit is width / 10
         // wide.
         ImageUtils.drawNumber(GameScreen.graphics, numImage, notice.seconds, 22, y, numImage.getWidth() / 10, 36);
      } else {
         GameScreen.graphics.setColor(UiPainter.defaultColor);
         UiPainter.drawTooltip(5, y, notice.text, 20);
      }
   }

   /**
    * Chat history is drawn upward from 44 px above the bottom, and drawHistory returns the y where
    * it stopped. In game state 4 with touch active and no popup, three touch buttons go 25 px
    * higher. Chat lines are drawn above all of that.
    */
   public final void renderFooter() {
      int y = GameScreen.height - 44;
      y = this.game.chat.drawHistory(0, y);
      if (GameScreen.gameState == 4 && GameScreen.isTouchActive() && !GameScreen.popupShown) {
         y -= 25;
         String rightLabel = "Phím tắt";
         String leftLabel = "Menu";
         if (leftLabel != null && !leftLabel.equals("")) {
            this.drawTouchButton(leftLabel, 40, y, 262144);
         }

         if (rightLabel != null && !rightLabel.equals("")) {
            this.drawTouchButton(rightLabel, GameScreen.width - 40, y, 524288);
         }

         this.drawTouchButton("Chat", GameScreen.width / 2, y, 2048);
      }

      y -= GameScreen.lineHeight;
      if (this.game.chatLines != null && this.game.chatLines.length > 0) {
         // Shadow mode 0 applies only to the chat lines and is reset to 1 afterwards.
         UiPainter.shadowMode = 0;
         if (this.game.chatLines.length > 1) {
            int idx = GameScreen.frameCounter / 30 % (this.game.chatLines.length - 1);
            UiPainter.drawLabel(this.game.chatLines[idx + 1], 10, y - 3 - GameScreen.lineHeight, 11);
         }

         UiPainter.drawLabel(this.game.chatLines[0], 10, y, 11);
         UiPainter.shadowMode = 1;
      }

      this.game.appendLog("聊天后 ");
   }

   public final void renderBanner() {
      // Without options the menu is marked closed. Otherwise a select list is drawn so that it
      // ends 26 px above the bottom, and the chosen index is stored back in menuIndex.
      if (this.game.menuOptions == null) {
         GameScreen.menuOpen = false;
      } else {
         this.game.menuIndex = this.drawSelectList(0, GameScreen.height - this.game.menuOptions.length * (GameScreen.lineHeight + 2) - 26, this.game.menuIndex, this.game.menuOptions, false);
      }

   }

   public final void renderGrid() {
      // Cells are 22 px wide. With width 240 there are 200 / 22 = 9 columns, and startX is (200 %
      // 22 + 10) / 2 = 6.
      this.game.chat.columns = (byte)((GameScreen.width - 40) / 22);
      int startX = ((GameScreen.width - 40) % 22 + 10) / 2;
      // Row count is the ceiling of 21 icons over the columns: 3 rows for 9 columns.
      int totalRows = 21 / this.game.chat.columns + (21 % this.game.chat.columns > 0 ? 1 : 0);
      int maxRows = (GameScreen.height - 40) / 22;
      int cursorRow = this.game.chat.row;
      int startRowIdx = 0;
      // When the cursor row is past the visible rows, the grid scrolls so that the cursor sits on
      // the last visible row.
      if (this.game.chat.row >= Math.min(totalRows, maxRows)) {
         startRowIdx = this.game.chat.row - Math.min(totalRows, maxRows) + 1;
         cursorRow = Math.min(totalRows, maxRows) - 1;
      }

      drawFrame2(20, 30, GameScreen.width - 40, totalRows * 22 + 20);
      drawFrame3(startX + 15 + this.game.chat.column * 22, 42 + cursorRow * 22, 15, 15);

      for(int row = 0; row < Math.min(totalRows, maxRows); ++row) {
         for(int col = 0; col < this.game.chat.columns; ++col) {
            // Cells past the 21st icon are left blank but can still be touched.
            if ((startRowIdx + row) * this.game.chat.columns + col < 21) {
               UiPainter.drawImageAdvance(startX + 15 + col * 22, 42 + row * 22, 3, col + (startRowIdx + row) * this.game.chat.columns, 20);
            }

            // A touch stores the on-screen row index, without startRowIdx added.
            if (GameScreen.touchedIn(startX + 15 + col * 22, 42 + row * 22, 15, 15)) {
               this.game.chat.column = (byte)col;
               this.game.chat.row = (byte)row;
            }
         }
      }

      this.drawCaptions("Xác nhận", "Quay lại");
   }

   /**
    * Draws tabs, then nearbyPlayers rows starting at scrollOffset. A description without an "X:"
    * prefix is wrapped as plain text, and the rows are stacked by each row's own drawn height.
    */
   public final void renderList(MenuScreen menu) {
      UiPainter.defaultColor = 0;
      this.drawTabs(menu.bodyLines != null ? menu.bodyLines : new String[]{menu.title}, false);
      int lineY = UiPainter.columns;
      // The visible row count is capped to the number of items, and the list is clipped only when
      // it is longer than what fits.
      int visibleRows = (GameScreen.height - 80) / (GameScreen.lineHeight + 2);
      int total;
      if ((total = menu.nearbyPlayers.size()) < visibleRows) {
         visibleRows = total;
      }

      if (visibleRows != menu.nearbyPlayers.size()) {
         GameScreen.graphics.setClip(0, lineY, GameScreen.width, visibleRows * (GameScreen.lineHeight + 2));
      }

      for(int i = menu.scrollOffset; i < visibleRows + menu.scrollOffset && i < menu.nearbyPlayers.size(); ++i) {
         ItemInfo item = (ItemInfo)menu.nearbyPlayers.elementAt(i);
         int rowY = lineY;
         String title;
         int progressHeight;
         if ((title = item.description).length() > 0) {
            char firstChar = title.charAt(0);
            // Once length is positive, charAt(1) is read, so descriptions here need at least two
            // characters.
            if (title.charAt(1) != ':') {
               String[] lines = TextUtil.wrapLines(title, GameScreen.width - 30);
               UiPainter.drawList(lines, 20, rowY, (GameScreen.height - 60) / GameScreen.lineHeight, UiPainter.defaultColor);
               progressHeight = lines.length * (GameScreen.lineHeight + 2);
            } else {
               // a "X:" prefix selects the row kind
               switch(firstChar) {
               case 'A':
                  UiPainter.drawWrappedLabel(title, 20, rowY, (GameScreen.height - 60) / GameScreen.lineHeight, UiPainter.defaultColor);
                  progressHeight = UiPainter.lineHeight;
                  break;
               case 'B': {
                  // Parses "B:current/max" around the '/' character (47): "B:30/100" gives a bar
                  // of 30 out of 100. Text that is not numeric throws NumberFormatException.
                  int current = Integer.parseInt(title.substring(2, title.indexOf(47)));
                  int max = Integer.parseInt(title.substring(title.indexOf(47) + 1));
                  this.drawProgressBar(20, rowY, GameScreen.width - 40, current, max, (byte)3, false);
                  progressHeight = 20;
                  break;
               }
               case 'C':
                  // Draws an offsetY-sized framed square holding the icon chosen by item.rarity,
                  // with the label to its right.
                  UiPainter.drawFramedRect(20, rowY, this.offsetY, this.offsetY, UiPainter.defaultColor, UiPainter.defaultColor);
                  UiPainter.drawImageAdvance(20, rowY, 2, item.rarity, 20);
                  UiPainter.drawLabel(title.substring(2), 20 + this.offsetY + 2, rowY, UiPainter.defaultColor);
                  progressHeight = 22;
                  break;
               case 'D': {
                  int boxW = GameScreen.width - 40;
                  int boxH = GameScreen.height - 30 - rowY;
                  // The line count shrinks the box to the text plus 20 when it fits. columnCount
                  // is then overwritten by the page count that drawTextPages returns.
                  menu.columnCount = (byte)TextUtil.wrapLines(title.substring(2), GameScreen.width - 40 - 16).length;
                  if (boxH > menu.columnCount * GameScreen.lineHeight) {
                     boxH = menu.columnCount * GameScreen.lineHeight + 20;
                  }

                  drawFrame2(20, rowY, boxW, boxH);
                  menu.columnCount = (byte)UiPainter.drawTextPages(28, rowY + 8, boxH, TextUtil.wrapLines(title.substring(2), GameScreen.width - 40 - 16), menu.scrollOffset, UiPainter.defaultColor);
                  progressHeight = boxH + 10;
                  break;
               }
               // Same as 'D', except the box always extends to 30 px above the bottom.
               case 'E': {
                  int boxW = GameScreen.width - 40;
                  int boxH = GameScreen.height - 30 - rowY;
                  menu.columnCount = (byte)TextUtil.wrapLines(title.substring(2), GameScreen.width - 40 - 16).length;
                  drawFrame2(20, rowY, boxW, boxH);
                  menu.columnCount = (byte)UiPainter.drawTextPages(28, rowY + 8, boxH, TextUtil.wrapLines(title.substring(2), GameScreen.width - 40 - 16), menu.scrollOffset, UiPainter.defaultColor);
                  progressHeight = boxH + 10;
                  break;
               }
               default:
                  progressHeight = 0;
                  break;
               }
            }
         } else {
            progressHeight = 0;
         }

         lineY = rowY + progressHeight;
      }

      // Resets the clip to the full screen so that the menu bar is not cut off.
      GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
      // The scroll bar is drawn only for titles starting with one of the first two productTexts
      // entries.
      if (menu.title.startsWith(GameTexts.productTexts[0]) || menu.title.startsWith(GameTexts.productTexts[1])) {
         byte scrollOffset = menu.scrollOffset;
         drawScrollBar(GameScreen.width - 15, 40, GameScreen.height - 80, scrollOffset, total - visibleRows + 1);
      }

      UiPainter.defaultColor = UiPainter.baseColor;
      menu.drawMenu();
   }

   /**
    * Fills the static font and colors tables. clears sets both back to null.
    */
   public static void cinitclone() {
      font = new char[]{'+', '-', '*', '#', '/', ',', '%', ':'};
      colors = new int[]{16711680, 16101403, 16776960, 640000};
   }

   public static void clears() {
      font = null;
      colors = null;
   }
}
