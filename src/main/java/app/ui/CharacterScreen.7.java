package app.ui;
import javax.microedition.lcdui.Image;

public final class CharacterScreen extends Painter
{
    private boolean dirty2 = false;
    private GameScreen game;
    private static char[] digitChars;
    private byte[][] slotLayout = {{4}, {4}, {2, 6}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 2, 3, 5, 6, 7}, {3, 6}};
    private byte[][] itemGroups = {{10}, {20, 21}, {30, 31}, {32, 33}, {40}, {41}, {42}, {43}, {50}, {52, 51}, {53, 54}, {55},
            new byte[0], new byte[0], {60}, new byte[0], {61}, new byte[0], new byte[0], new byte[0]};
    private static int[] barColors;

    public final void drawItem(Menu menu, int touchMode)
    {
        int lineCount = GameScreen.screenHeight < 300 ? 3 : 5;
        int titleHeight = Painter.contentTop;
        int arrLen = 0;
        if(menu.lines != null)
        {
            arrLen = menu.lines.length;
        }
        int entryCount = 0;
        showMessage("Nhiệm vụ cụ thể", false);
        Painter.textColor = 0;
        // Mode 26 is the timed-prompt layout: a countdown title, body lines, and entries that
        // scroll from the cursor, with no page bar.
        if(touchMode == 26)
        {
            // count down once every 12 frames and confirm when it runs out
            if(GameScreen.frameCounter % 12 == 0)
            {
                if(menu.countdown == 1 && !GameScreen.autoConfirmBlocked)
                {
                    // Confirm fires only on the frame where the countdown reaches 1, and only when
                    // auto-confirm is not blocked; the value then stops at 0 and does not trigger
                    // again.
                    GameScreen.keyState = 131072;
                }
                menu.countdown = menu.countdown <= 0 ? 0 : menu.countdown - 1;
            }
            showMessage((new StringBuffer(String.valueOf(menu.title))).append(menu.countdown > 0 ? new StringBuffer("(").append(menu.countdown).append("s)").toString() : "").toString(), false);
            if(menu.lines != null)
            {
                Painter.drawLines(menu.lines, 17, titleHeight, lineCount, Painter.textColor);
            }
            if(!menu.reply.equals(""))
            {
                Painter.drawAnchored("Ấn phím “Xác nhận” trả lời", GameScreen.screenWidth / 2, (GameScreen.screenHeight - Painter.softKeyHeight) + 5, 33, Painter.textColor);
            }
        } else
        {
            if(menu.titleLines != null)
            {
                // Page count rounds up: 7 title lines at 3 per page give 2 full pages plus a
                // remainder, so 3 pages; an exact multiple such as 6 gives 2.
                menu.pageCount = (byte)(menu.titleLines.length % lineCount <= 0 ? menu.titleLines.length / lineCount : 1 + menu.titleLines.length / lineCount);
                int color = Painter.textColor;
                GameScreen.graphics.setColor(color);
                for(int i = 0; i < lineCount; i++)
                {
                    if(menu.page * lineCount + i < menu.titleLines.length)
                    {
                        Painter.drawText(menu.titleLines[menu.page * lineCount + i], 17, titleHeight + i * (GameScreen.fontHeight + 2), GameScreen.graphics.getColor());
                    }
                }
        
            }
        }
        titleHeight += 5 + (GameScreen.fontHeight + 2) * lineCount;
        if(touchMode != 26)
        {
            drawCountBar(GameScreen.screenWidth / 4, titleHeight, GameScreen.screenWidth / 2, 1 + menu.page, menu.pageCount);
        }
        titleHeight += GameScreen.fontHeight;
        Painter.fillRect(10, titleHeight, GameScreen.screenWidth - 21, 1, Painter.textColor);
        titleHeight += 5;
        // scrollOffset is reused here as the number of rows that still fit below the divider,
        // counted in fontHeight + 2 steps with 24 pixels kept for the soft keys.
        scrollOffset = (byte)((GameScreen.screenHeight - 24 - titleHeight) / (GameScreen.fontHeight + 2));
        if(touchMode == 26 || menu.lines == null)
        {
            titleHeight += 10;
        } else
        {
            final byte firstLine = menu.cursor;
            lineCount = 0;
            int lineIndex = 0;
            int color = Painter.textColor;
            GameScreen.graphics.setColor(color);
            // Both bounds are checked because the first visible line is menu.cursor, so a cursor
            // past the end draws no lines instead of reading outside menu.lines.
            while(lineIndex < arrLen && lineIndex + firstLine < arrLen)
            {
                Painter.drawText(menu.lines[lineIndex + firstLine], 17, titleHeight, GameScreen.graphics.getColor());
                titleHeight += GameScreen.fontHeight + 2;
                lineCount++;
                lineIndex++;
            }
        }
        if((entryCount = menu.entries.size()) > 0)
        {
            int start = 0;
            if(touchMode == 26)
            {
                start = menu.cursor;
                // entryCount still equals the full entry count at this point, so the clamp limits
                // start to 0 and the shown range runs from the cursor to the end of the list.
                if(start > menu.entries.size() - entryCount)
                {
                    start = menu.entries.size() - entryCount;
                }
                entryCount += start;
            }
            for(int i = start; i < entryCount && (touchMode == 26 || lineCount < scrollOffset); i++)
            {
                final ItemInfo entry = (ItemInfo) menu.entries.elementAt(i);
                // When lines and entries together overflow the visible rows, the cursor counts
                // across both lists, so the highlighted entry is found by taking off the text
                // lines and the rows scrolled past.
                int highlighted = arrLen - menu.cursor - (scrollOffset - 1);
                if(touchMode == 26 || arrLen + entryCount <= scrollOffset)
                {
                    highlighted = menu.cursor;
                }
                if(i == highlighted)
                {
                    drawFooter(titleHeight - 2);
                }
                Painter.drawText(entry.text, 17, titleHeight, Painter.textColor);
                if(GameScreen.isTouchedIn(5, titleHeight, GameScreen.screenWidth - 10, GameScreen.fontHeight + 2))
                {
                    // This mirrors the index mapping above: in the scrolled layout the cursor sits
                    // one past the entry index, and in the other cases it equals the entry index.
                    menu.cursor = touchMode != 26 && arrLen + entryCount > scrollOffset ? (byte)(i + 1) : (byte) i;
                    // Touching a row selects it and confirms at once by posting the same key state
                    // the countdown uses.
                    GameScreen.keyState = 131072;
                }
                if(touchMode != 26)
                {
                    lineCount++;
                }
                titleHeight += GameScreen.fontHeight + 2;
            }
        }
        // The track range is the number of rows that do not fit, plus one; when everything fits,
        // the range falls back to 1 + (-1) = 0.
        drawProgressBar(GameScreen.screenWidth - 15, 170, 110, menu.cursor, 1 + ((entryCount + arrLen) - scrollOffset > 0 ? (entryCount + arrLen) - scrollOffset : -1));
        Painter.textColor = Painter.defaultColor;
        // Text color is restored before menu.open() so later screens do not draw in the color set
        // at the top of this method.
        menu.open();
        if(touchMode == 19 && menu.entries.size() > 0)
        {
            Painter.drawAnchored("Phím xác nhận kiểm tra vật phẩm", GameScreen.screenWidth / 2, GameScreen.screenHeight - 2, 33, Painter.textColor);
        }
        
    }
     
    public final void drawMenu(Menu menu, int x, int y) {
        // With no options the popup is not drawn; the soft keys switch to confirm or back, and the
        // options flag is cleared.
        if (menu.options.size() <= 0) {
            showSoftKeys("Xác nhận", "Quay lại");
            Menu.optionsVisible = false;

            return;
        } else {
            showSoftKeys("Menu", "Quay lại");
        }
        // y2 is the top of the popup, 40 pixels above the requested y; y is reused for the frame
        // height, which is 4 plus one fontHeight + 4 row per option.
        final int y2 = y -= 40;
        final int width = menu.width + 10;
        y = 4 + menu.options.size() * (GameScreen.fontHeight + 4);
        drawFrame2(0, y2, width, y);
        // The first row is centred vertically inside the frame; rows are then stepped by
        // fontHeight + 2, so spacing is tighter than the frame allows for.
        y = y2 + (y + 6 - menu.options.size() * GameScreen.fontHeight) / 2;
        final int rowHeight = GameScreen.fontHeight + 2;
        for (int i = 0; i < menu.options.size(); ++i) {
            if (i == menu.selectedOption) {
                drawCloseButton(0 + 9, y, menu.width - 8);
            }

            final ItemInfo option;
            Painter.drawString((option = (ItemInfo) menu.options.elementAt(i)).text, 0 + menu.width / 2 + 5, y, 17, i == menu.selectedOption ? Painter.highlightColor : Painter.textColor);
            if (GameScreen.isTouchedIn(0, y, menu.width, rowHeight, false)) {
                menu.selectedOption = (byte) i;
                GameScreen.keyState = 131072;
            }

            y += rowHeight;
        }
    }

    public final void drawChat()
    {
        // The tab is clamped to the existing channels before it is used as an array index below.
        Painter.chatTab = ResourceUtil.clampInt(Painter.chatTab, game.chatManager.channelMessages.length - 1);
        if(Painter.chatIndex < game.chatManager.channelMessages[Painter.chatTab].size())
        {
            game.chatManager.selected = (ChatMessage)game.chatManager.channelMessages[Painter.chatTab].elementAt(Painter.chatIndex);
        }
        int titleY = Painter.contentTop + 3;
        drawTabs(GameText.chatTabNames, true);
        
        GameScreen.resetTouch();
        int listHeight = GameScreen.screenHeight - Painter.softKeyHeight - titleY - 18;
        int visibleCount = drawListFrame(titleY, listHeight);
        final int tabMsgCount = game.chatManager.channelMessages[Painter.chatTab].size();
        int scrollOffset = 0;
        if(visibleCount >= tabMsgCount)
        {
            visibleCount = tabMsgCount;
        } else
        {
            if(Painter.chatIndex > visibleCount - 1)
            {
                // Scrolls just far enough to keep the selected message on the last visible row.
                scrollOffset = Painter.chatIndex - visibleCount + 1;
            }
        }
        // The expanded selection takes up to 3 font lines, so the list scrolls further by whole
        // rows when it would overflow listHeight.
        if(Painter.chatIndex > visibleCount / 2 && Painter.chatTab < tabMsgCount)
        {
            // make room for the expanded selected message
            final int shownLines = Math.min(3, game.chatManager.selected.lines.length);
            final int deltaY = GameScreen.fontHeight * shownLines + 4 + visibleCount * Painter.lineHeight - listHeight;
            if(deltaY > 0)
            {
                scrollOffset += deltaY / Painter.lineHeight;
            }

            // Never scroll past the selected message itself, so it always stays on screen.
            if(scrollOffset > Painter.chatIndex)
            {
                scrollOffset = Painter.chatIndex;
            }

        }
        final int width = GameScreen.screenWidth - 40;
        titleY += 7;
        // Rows stop 60 pixels above the bottom even when visibleCount allows more, because the
        // expanded selection makes rows uneven in height.
        for(int i = 0; i < visibleCount && titleY <= GameScreen.screenHeight - 60 && i + scrollOffset < game.chatManager.channelMessages[Painter.chatTab].size(); ++i)
        {
            final ChatMessage message = (ChatMessage)game.chatManager.channelMessages[Painter.chatTab].elementAt(i + scrollOffset);
            if(i + scrollOffset == Painter.chatIndex)
            {
                final int shownLines = Math.min(3, message.lines.length);
                final int boxHeight = GameScreen.fontHeight * shownLines + 4;
                drawSelectionFrame(20, titleY - 5, width, boxHeight + 4);
                if(GameScreen.isTouchedIn(20, titleY - 2, width + 10, boxHeight))
                {
                    GameScreen.keyState = 131072;
                }
                final String[] lines = message.lines;
                if(lines != null)
                {
                    final int count = Math.min(lines.length, shownLines);
                    int color = Painter.textColor;
                    GameScreen.graphics.setColor(color);
                    for(int j = 0; j < count; j++)
                    {
                        Painter.drawText(lines[j], 25, titleY + GameScreen.fontHeight * j, color);
                        color = GameScreen.graphics.getColor();
                    }
                }
                titleY += boxHeight;
            } else
            {
                String text = message.lines[0];
                if(message.lines.length > 1)
                {
                    text = (new StringBuffer(String.valueOf(text.substring(0, text.length())))).append("...").toString();
                }
                Painter.drawText(text, 25, titleY, Painter.textColor);
                if(GameScreen.isTouchedIn(20, titleY, width, Painter.lineHeight))
                {
                    // A touch on an unselected row only moves the selection, and the expanded row
                    // handles confirmation, so this inner branch applies only to that case.
                    if(i + scrollOffset == Painter.chatIndex)
                    {
                        GameScreen.keyState = 131072;
                    } else
                    {
                        Painter.chatIndex = i + scrollOffset;
                    }
                }
                titleY += Painter.lineHeight;
            }
        }
        GameScreen.resetTouch();
        String menu = "Menu";
        if(game.chatManager.selected == null)
        {
            menu = "Kênh phát ngôn";
        } else
        if(ChatManager.channelTypes[Painter.chatTab] == 2)
        {
            // On type-2 channels the left key appears only when the selected message has
            // attachments; a null label hides the key.
            menu = game.chatManager.selected.attachments != null && game.chatManager.selected.attachments.length > 0 ? "Kiểm tra tư liệu" : null;
        }
        showSoftKeys(menu, "Quay lại");
    }

    public static void drawSlot(ChatBubble bubble, int y)
    {
        // Kind -1 draws the plain text label; every other kind draws an icon plus a number drawn
        // from a digit strip, where each digit is one tenth of the image width.
        if(bubble.kind != -1)
        {
            Painter.drawIcon(10, y + 2, 0, bubble.kind == 1 ? 41 : 10, 33);
            final Image image = Painter.getImage(36);
            final int digitWidth = image.getWidth() / 10;
            ImageUtil.drawNumber(GameScreen.graphics, image, bubble.number, 22, y, digitWidth, 36);
        } else
        {
            int color = Painter.textColor;
            GameScreen.graphics.setColor(color);
            Painter.drawLabel(5, y, bubble.text, 20);
        }
    }

    public final void drawChatOverlay()
    {
        final int bottom = GameScreen.screenHeight - 44;
        int y = game.chatManager.drawMessages(0, bottom);
        if(GameScreen.gameState == 4 && GameScreen.isTouchScreen() && !GameScreen.chatInputOpen)
        {
            y -= 25;
            String rightLabel = "Phím tắt";
            String leftLabel = "Menu";
            if(leftLabel != null && !leftLabel.equals(""))
            {
                drawSoftKey(leftLabel, 40, y, 262144);
            }
            if(rightLabel != null && !rightLabel.equals(""))
            {
                drawSoftKey(rightLabel, GameScreen.screenWidth - 40, y, 524288);
            }
            drawSoftKey("Chat", GameScreen.screenWidth / 2, y, 2048);
        }
        final int itemY = y - GameScreen.fontHeight;
        if(game.stringsA != null && game.stringsA.length > 0)
        {
            Painter.textStyle = 0;
            if(game.stringsA.length > 1)
            {
                // rotate through the extra lines every 30 frames
                final int index = GameScreen.frameCounter / 30 % (game.stringsA.length - 1);
                Painter.drawText(game.stringsA[1 + index], 10, itemY - 3 - GameScreen.fontHeight, 11);
            }
            Painter.drawText(game.stringsA[0], 10, itemY, 11);
            Painter.textStyle = 1;
        }
        game.trace("聊天后 ");
    }

    public final void drawChoices()
    {
        if(game.listOptions == null)
        {
            GameScreen.choiceListVisible = false;
            return;
        }
        game.listIndex = drawChoiceList(0, GameScreen.screenHeight - game.listOptions.length * (GameScreen.fontHeight + 2) - 26, game.listIndex, game.listOptions, false);
    }

    public final void drawEmotePicker()
    {
        // 21 emotes laid out in 22px cells
        game.chatManager.emoteColumns = (byte)((GameScreen.screenWidth - 40) / 22);
        final int marginX = ((GameScreen.screenWidth - 40) % 22 + 10) / 2;
        // Despite its name, cols is the number of grid rows needed for 21 emotes; for example,
        // with 7 emotes per row this gives 3.
        final int cols = 21 / game.chatManager.emoteColumns + (21 % game.chatManager.emoteColumns > 0 ? 1 : 0);
        final int rows = (GameScreen.screenHeight - 40) / 22;
        int cursorRow = game.chatManager.selectedRow;
        int addY = 0;
        // Once the selection moves below the visible rows, the grid shifts by addY rows and the
        // cursor stays pinned to the last visible row.
        if(game.chatManager.selectedRow >= Math.min(cols, rows))
        {
            addY = game.chatManager.selectedRow - Math.min(cols, rows) + 1;
            cursorRow = Math.min(cols, rows) - 1;
        }
        drawFrame2(20, 30, GameScreen.screenWidth - 40, cols * 22 + 20);
        drawHighlight(marginX + 15 + game.chatManager.selectedColumn * 22, 42 + cursorRow * 22, 15, 15);
        for(int i = 0; i < Math.min(cols, rows); i++)
        {
            for(int j = 0; j < game.chatManager.emoteColumns; j++)
            {
                // Cells past emote 21 on the last row are still touchable, but nothing is drawn in
                // them.
                if((addY + i) * game.chatManager.emoteColumns + j < 21)
                {
                    Painter.drawIcon(marginX + 15 + j * 22, 42 + i * 22, 3, j + (addY + i) * game.chatManager.emoteColumns, 20);
                }
                if(GameScreen.isTouchedIn(marginX + 15 + j * 22, 42 + i * 22, 15, 15))
                {
                    game.chatManager.selectedColumn = (byte)j;
                    game.chatManager.selectedRow = (byte)i;
                }
            }
        }
        showSoftKeys("Xác nhận", "Quay lại");
    }

    public final void drawEntries(Menu menu)
    {
        Painter.textColor = 0;
        drawTabs(menu.titleLines != null ? menu.titleLines : new String[] {menu.title}, false);
        int i = Painter.contentTop;
        int itemCount = 0;
        int maxItems = (GameScreen.screenHeight - 80) / (GameScreen.fontHeight + 2);
        if((itemCount = menu.entries.size()) < maxItems)
        {
            maxItems = itemCount;
        }
        // Clipping applies only when some entries are cut off, so a tall last entry cannot draw
        // over the area below the list.
        if(maxItems != menu.entries.size())
        {
            GameScreen.graphics.setClip(0, i, GameScreen.screenWidth, (GameScreen.fontHeight + 2) * maxItems);
        }
        for(int j = menu.page; j < maxItems + menu.page && j < menu.entries.size(); j++)
        {
            int rowY = i;
            final ItemInfo entry = (ItemInfo)menu.entries.elementAt(j);
            int x = 20;
            int rowHeight = 0;
            if(entry.text.length() > 0)
            {
                final char c0 = entry.text.charAt(0);
                // entries of the form "<type letter>:<data>"
                if(entry.text.charAt(1) == ':')
                {
                    switch(c0)
                    {
                    case 'A':
                        Painter.drawWrappedText(entry.text, x, rowY, (GameScreen.screenHeight - 60) / GameScreen.fontHeight, Painter.textColor);
                        rowHeight = Painter.lineHeight;
                        break;

                    case 'B':
                        // Type B holds "current/max" after the prefix, split at the '/' character
                        // (code 47).
                        final int startIt = Integer.parseInt(entry.text.substring(2, entry.text.indexOf(47)));
                        final int endIt = Integer.parseInt(entry.text.substring(entry.text.indexOf(47) + 1));
                        drawValueBar(x, rowY, GameScreen.screenWidth - 40, startIt, endIt, (byte) 3, false);
                        rowHeight = 20;
                        break;

                    case 'C':
                        Painter.drawBox(x, rowY, iconSize, iconSize, Painter.textColor, Painter.textColor);
                        Painter.drawIcon(x, rowY, 2, entry.iconId, 20);
                        Painter.drawText(entry.text.substring(2), x + iconSize + 2, rowY, Painter.textColor);
                        rowHeight = 22;
                        break;

                    case 'D':
                        final int frameWidth = GameScreen.screenWidth - 40;
                        final int frameHeight = GameScreen.screenHeight - 30 - rowY;
                        menu.pageCount = (byte)TextUtil.wrap(entry.text.substring(2), (GameScreen.screenWidth - 40) - 16).length;
                        // The frame shrinks to fit the wrapped text plus 20 pixels of padding and
                        // is capped at the space left above the bottom margin.
                        if(frameHeight > menu.pageCount * GameScreen.fontHeight)
                        {
                            rowHeight = menu.pageCount * GameScreen.fontHeight + 20;
                        } else
                        {
                            rowHeight = frameHeight;
                        }
                        drawFrame2(x, rowY, frameWidth, rowHeight);
                        final String[] description = TextUtil.wrap(entry.text.substring(2), GameScreen.screenWidth - 40 - 16);
                        // The page count is first set to the wrapped line count, then replaced by
                        // the value drawScrollText returns for the given frame height.
                        menu.pageCount = Painter.drawScrollText(x + 8, rowY + 8, rowHeight, description, menu.page, Painter.textColor);
                        rowHeight += 10;
                        break;

                    case 'E':
                        final int boxWidth = GameScreen.screenWidth - 40;
                        final int boxHeight = GameScreen.screenHeight - 30 - rowY;
                        menu.pageCount = (byte)TextUtil.wrap(entry.text.substring(2), (GameScreen.screenWidth - 40) - 16).length;
                        drawFrame2(x, rowY, boxWidth, boxHeight);
                        final String[] wrapped = TextUtil.wrap(entry.text.substring(2), (GameScreen.screenWidth - 40) - 16);
                        menu.pageCount = Painter.drawScrollText(x + 8, rowY + 8, boxHeight, wrapped, menu.page, Painter.textColor);
                        rowHeight = boxHeight + 10;
                        break;
                    }
                } else
                {
                    final String[] text = TextUtil.wrap(entry.text, GameScreen.screenWidth - 30);
                    Painter.drawLines(text, 20, rowY, GameScreen.screenHeight - 60 / GameScreen.fontHeight, Painter.textColor);
                    rowHeight += text.length * (GameScreen.fontHeight + 2);
                }
            }
            i += rowHeight;
        }

        GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if(menu.title.startsWith(GameText.scrollTitles[0]) || menu.title.startsWith(GameText.scrollTitles[1]))
        {
            // Only scroll-titled menus show the scroll bar; its range is the number of entries
            // that do not fit, plus one.
            drawProgressBar(GameScreen.screenWidth - 15, 40, GameScreen.screenHeight - 80, menu.page, 1 + itemCount - maxItems);
        }
        Painter.textColor = Painter.defaultColor;
        menu.open();
    }

    /**
     * Fills the static tables, and clears() releases them; they must be filled again before any
     * code that reads them runs.
     */
    public static void cinitclone() {
        digitChars = new char[]{'+', '-', '*', '#', '/', ',', '%', ':'};
        barColors = new int[]{16711680, 16101403, 16776960, 640000};
    }

    public static void clears() {
        digitChars = null;
        barColors = null;
    }
}
