package app.ui;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BubbleRenderer extends Painter
{
  private GameScreen game;
  private byte[][] slotLayout = new byte[][] { { 4 }, { 4 }, { 2, 6 }, { 1, 3, 5, 7 }, { 1, 3, 5, 7 }, { 1, 2, 3, 5, 6, 7 }, { 3, 6 } };

  // For each skill slot, the slots it links to, coded as row * 10 + index in row
  private byte[][] itemGroups = { { 10 }, { 20, 21 }, { 30, 31 }, { 32, 33 }, { 40 }, { 41 }, { 42 }, { 43 }, { 50 }, { 52, 51 }, { 53, 54 }, { 55 }, new byte[0], new byte[0], { 60 }, new byte[0], { 61 }, new byte[0], new byte[0], new byte[0] };

  public final void drawItemMenu()
  {
    int tmp = Painter.unitSize;
    boolean choice_mode = this.game.tradeSubKind < 100;
    if (choice_mode)
    {
      this.showMessage("Mua", true);
      Painter.pageIndex = 0;
    }
    else
    {
      this.drawTabs(GameText.tradeOptions, true);
    }
    this.drawCountBar(GameScreen.screenWidth / 4, tmp + 4, GameScreen.screenWidth / 2, Painter.count + 1, Painter.selected);
    tmp += 22;
    int panelWidth = GameScreen.screenWidth - 34;
    int panelHeight = GameScreen.screenHeight - 116;
    drawPanel(17, tmp - 2, panelWidth, panelHeight + 5);
    tmp += 3;
    Vector items = this.game.itemLists[Painter.pageIndex];
    // With no list for the current page the screen leaves trade mode at once instead of drawing an
    // empty page.
    if (items == null)
    {
      this.game.returnToGame();
      return;
    }
    // Counts pages as a ceiling division: 9 items with menuColsM = 4 gives 2 full pages plus 1, so
    // 3 pages.
    Painter.selected = (byte)(items.size() / Painter.menuColsM);
    if (items.size() % Painter.menuColsM > 0)
    {
      Painter.selected = (byte)(Painter.selected + 1);
    }

    // The page index is clamped to the last page before the row offset is worked out from it.
    Painter.count = IntMath.clampInt(Painter.count, Painter.selected - 1);
    // On the last, partly filled page only the leftover rows can be chosen; with 9 items and 4
    // rows that page has 9 % 4 = 1 row, so the score is clamped to 0.
    int offset = Painter.count == Painter.selected - 1 && items.size() % Painter.menuColsM != 0 ? items.size() % Painter.menuColsM : Painter.menuColsM;
    
    Painter.score = IntMath.clampInt(Painter.score, offset - 1);
    // After clamping the score, offset is reused as the vertical gap between rows, which shares
    // the space left over after the text lines.
    offset = (panelHeight - Painter.fontHeight * Painter.menuColsM - Painter.menuColsM) / Painter.menuColsM;
    for (int sel_x = 0; sel_x < Painter.menuColsM; sel_x++)
    {
      int index = Painter.count * Painter.menuColsM + sel_x;
      boolean touched = drawRowButton(21, tmp, GameScreen.screenWidth - 46 + 4, Painter.score == sel_x);
      if (touched)
      {
        Painter.score = sel_x;
        GameScreen.resetMessage();
      }
      if (Painter.score == sel_x)
      {
        GameScreen.selectedItem = Item.getFromList(items, index);
      }
      Item listItem = Item.getFromList(items, index);
      if (listItem != null)
      {
        Item item = listItem;
        int slotY = tmp + 5;

        isTouchedButton(23, slotY);
        drawItemIcon(23, slotY, item.quality, item.level, Painter.getPaletteColorAt(item.category), item.isUsable(), item.grade);
        
        int x = 23 + GameScreen.cellSize + 5;
        int textEnd = x + Painter.drawText(Painter.pageIndex == 0 ? item.getShortName() : item.name, x, slotY, Painter.getPaletteColorAt(item.category));
        if (Painter.pageIndex != 0 && item.value > 0)
        {
          Painter.drawStringColored(new StringBuffer(" * ").append(item.value).toString(), textEnd, slotY, 20, Painter.textColor);
        }
        Painter.drawStringColored(String.valueOf(item.price), GameScreen.screenWidth - 23 - GameScreen.cellSize - 3, slotY, 24, Painter.textColor);
        int iconId = 10;
        if (Painter.pageIndex == 0)
        {
          switch (item.kind)
          {
          case 2:
            iconId = 8;
            break;
          case 1:
            iconId = 9;
            break;
          case 3:
          case 0:
            iconId = 10;
            break;
          case 4:
            iconId = 32;
            break;
          }

        }
        Painter.drawIconText(GameScreen.screenWidth - 23 - GameScreen.cellSize / 2, slotY + GameScreen.lineHeight / 2, 0, iconId, 3);
        if (Painter.pageIndex == 0 && Painter.score == sel_x)
        {
          this.game.drawItemName(listItem.name, GameScreen.screenWidth / 2, tmp);
        }

      }
      tmp += Painter.fontHeight + offset;
    }

    this.drawBottomButtons();
    String text = "Menu";
    // The trade action label is shown only for items with id below 10000; for other ids the
    // generic menu label stays.
    if (GameScreen.selectedItem != null && GameScreen.selectedItem.id < 10000)
    {
      text = GameText.tradeOptions[Painter.pageIndex];
    }

    this.showSoftKeys(text, "Quay lại");
  }

  private void drawBottomButtons()
  {
    int tmp = GameScreen.screenHeight - 48;
    int col_offset = GameScreen.screenWidth * 7 / 24;
    this.drawTabIcon(18, tmp, 1);
    this.drawTabIcon(col_offset + 18, tmp, 2);
    this.drawTabIcon(18 + (col_offset << 1), tmp, 0);
  }

  private void drawTabIcon(int x, int y, int index)
  {
    switch (index)
    {
    case 2:
      this.drawSlotIcon(x, y, index, this.game.copperAmount, false);
      break;
    case 1:
      this.drawSlotIcon(x, y, index, this.game.silverAmount, false);
      break;
    case 0:
      this.drawSlotIcon(x, y, index, this.game.goldAmount, false);
      break;
    }

  }

  private void drawSlotIcon(int x, int y, int index, int value, boolean focused)
  {
    switch (index)
    {
    case 0:
      this.drawFramedIcon(x, y, GameScreen.getSlotImage(0, 10), value, focused);
      break;
    case 1:
      this.drawFramedIcon(x, y, GameScreen.getSlotImage(0, 9), value, focused);
      break;
    case 2:
      this.drawFramedIcon(x, y, GameScreen.getSlotImage(0, 8), value, focused);
      break;
    }

  }

  private void drawFramedIcon(int x, int y, Image image, int value, boolean focus)
  {
    Image img_skin = Painter.getCachedImage(36);
    // the digit strip holds ten glyphs side by side
    int rel_w = img_skin.getWidth() / 10;
    this.isTouchedOption(x + 13, y - 2, 54, focus);
    ImageUtil.drawImage(GameScreen.graphics, image, x, y, 20);
    ImageUtil.drawNumber(GameScreen.graphics, img_skin, value, x + 13 + 27, y + 2, rel_w, 17);
  }

  public final void drawBackpack()
  {
    this.showMessage(new StringBuffer("Hành trang(").append(this.game.skillCounts[1]).append("/").append(this.game.itemLists[1].size()).append(")").toString(), false);
    for (int i = 0; i < this.game.avatarParts.length; i++)
    {
      // The preview avatar is copied from the player's current properties every frame, so changes
      // made only to avatarParts do not last on this screen.
      this.game.avatarParts[i] = GameScreen.player.props[i];
    }
    this.drawEquipSlots(this.game.itemLists[0]);
    this.drawItemGrid(this.game.itemLists[1], 15, 170, true);
    String text = "Menu";
    if (GameScreen.addMode)
    {
      if (GameScreen.selectedItem == null)
      {
        text = null;
      }
      else
      {
        text = "Thêm";
      }
    }
    else
    {
      text = GameScreen.selectedItem == null ? "Sắp xếp" : "Menu";
    }

    this.drawBottomButtons();
    this.showSoftKeys(text, "Quay lại");
  }

  private void drawItemGrid(Vector items, int started, int y, boolean usable)
  {
    int col;
    if (items == null)
    {
      col = 1;
    }
    else
    {
      // Ceiling division again: 23 items with 5 columns gives 5 rows, and an absent list still
      // counts as one row.
      col = items.size() / Painter.menuStepO;
      if (items.size() % Painter.menuStepO > 0)
      {
        col++;
      }
    }
    // Leaving the grid above or below hands focus back to the other panel when the grid is usable,
    // as on the backpack, where pageIndex 0 means the equipment slots.
    if (Painter.alpha < 0)
    {
      Painter.alpha = 0;
      if (usable)
      {
        Painter.pageIndex = 0;
      }
    }
    else if (Painter.alpha > col - 1)
    {
      Painter.alpha = (byte)(col - 1);
      if (usable)
      {
        Painter.pageIndex = 0;
      }
    }
    // The column is clamped with the menuStepO value from the previous frame, since menuStepO and
    // menuRowsN are only recomputed below from the box size.
    Painter.mode = IntMath.clampInt(Painter.mode, Painter.menuStepO - 1);
    int w = GameScreen.screenWidth - started - 10;
    int h = GameScreen.screenHeight - y - 55;
    drawBox(started, y, w, h);
    h -= 10;
    if (col > Painter.menuRowsN)
    {
      drawScrollBar(GameScreen.screenWidth - 30, y + 5, h, Math.max(0, Painter.alpha - Painter.menuRowsN + 1), col - Painter.menuRowsN + 1);
    }
    int firstRow = 0;
    // The view scrolls so that the selected row is always the bottom visible row once it passes
    // the first page.
    if (Painter.alpha > Painter.menuRowsN - 1) {
      firstRow = Painter.alpha - Painter.menuRowsN + 1;
    }
    y += 4;
    started += 7;
    Painter.menuStepO = (byte)((w - 20) / 22);
    Painter.menuRowsN = (byte)((h + 5) / 22);
    int slot_x = 0;
    int slot_y = 0;
    for (byte dy = 0; dy < Painter.menuRowsN; dy++)
    {
      for (byte dx = 0; dx < Painter.menuStepO; dx++)
      {
        int s = started + dx * 22;
        int s2 = y + dy * 22;
        int idx = (dy + firstRow) * Painter.menuStepO + dx;
        if (isTouchedButton(s, s2))
        {
          if (usable)
          {
            Painter.pageIndex = 1;
          }
          Painter.alpha = (byte)(dy + firstRow);
          Painter.mode = dx;
          GameScreen.resetMessage();
        }
        // In a usable grid a cell counts as selected only while focus is on the grid (pageIndex
        // 1); otherwise every selected cell sets selectedItem.
        if ((usable && Painter.pageIndex == 1 || !usable) && Painter.alpha == dy + firstRow && Painter.mode == dx)
        {
          slot_x = s;
          slot_y = s2;
          GameScreen.selectedItem = Item.getFromList(items, idx);
        }
        // When items is null the inner getFromList is still called, and its result is checked for
        // null before drawing.
        if (items == null || idx < items.size())
        {
          Item item;
          if ((item = Item.getFromList(items, idx)) != null)
          {
            drawItemSlot(s, s2, item.quality, item.level, Painter.getPaletteColorAt(item.category), item.isUsable(), item.grade, item.isSpecial() ? -1 : item.value);
            if (Painter.pageIndex == 1 && Painter.alpha == dy + firstRow && Painter.mode == dx)
            {
              this.game.drawItemName(item.name, s + GameScreen.cellSize / 2, s2 - GameScreen.cellSize / 2);
            }
          }
        }
        else
        {
          // Past the end of the list the empty cell is still drawn as an empty, touchable slot.
          this.isTouchedIcon(s, s2);
        }
      }

    }
    // Position (0, 0) doubles as the sign that no cell was selected this frame.
    if (slot_x != 0 || slot_y != 0)
    {
      drawHighlightAt(slot_x, slot_y);
    }
  }

  private void drawEquipSlots(Vector itemList)
  {
    // Moving past either end of the nine equipment slots hands focus to the backpack grid below.
    if (Painter.score > 8)
    {
      Painter.score = 8;
      Painter.pageIndex = 1;
    }
    else if (Painter.score < 0)
    {
      Painter.score = 0;
      Painter.pageIndex = 1;
    }
    int start_y = 60;
    int start_x = 34;
    GameScreen.alwaysTrue();
    // offsets of the nine equipment slots around the avatar
    byte[][] layout = new byte[][] { { 2, 4 }, { 37, -8 }, { 73, 4 }, { -9, 36 }, { 37, 37 }, { 83, 36 }, { 2, 67 }, { 37, 79 }, { 73, 67 } };
    for (int k = 0; k < layout.length; k++) 
    {
      int x = start_x + layout[k][0];
      int y = start_y + layout[k][1];
      this.isTouchedButton(x, y);
      // A touch inside a slot moves focus back to the equipment panel and selects that slot.
      if (GameScreen.isInRect(x, y, slotSize, slotSize)) 
      {
        Painter.pageIndex = 0;
        Painter.score = k;
        GameScreen.resetMessage();
      }
      Item slotItem = Item.getFromList(itemList, k);
      boolean isCurrentlyFocused = Painter.pageIndex == 0 && Painter.score == k;
      if (isCurrentlyFocused) 
      {
        drawHighlightAt(x, y);
        GameScreen.selectedItem = slotItem;
      }
      if (slotItem != null) 
      {
        drawItemSlot(x, y, slotItem.quality, slotItem.level, Painter.getPaletteColorAt(slotItem.category), slotItem.isUsable(), slotItem.grade, slotItem.isSpecial() ? -1 : slotItem.value);
        if (Painter.pageIndex == 0 && Painter.score == k) 
        {
          this.game.drawItemName(slotItem.name, x + GameScreen.cellSize / 2, y - GameScreen.cellSize / 2);
        }
      }
    }
    if (GameScreen.screenHeight > 300) 
    {
      this.game.drawSlotFrame(180, 120, true);
    }
  }

  public final void drawSkillGrid()
  {
    this.showMessage("Kĩ năng thiên tư", false);
    int top = Painter.unitSize - 5;

    int h = GameScreen.screenWidth / 8;
    int rowStep = GameScreen.screenHeight / 9;
    // Row and column selection wrap around here, unlike the clamping used on the other screens, so
    // moving past the last node returns to the first.
    if (Painter.alpha < 0)
    {
      Painter.alpha = (byte)(this.slotLayout.length - 1);
    }
    else if (Painter.alpha > this.slotLayout.length - 1)
    {
      Painter.alpha = 0;
    }

    // The column is checked after the row because the valid column range depends on the length of
    // the selected row.
    if (Painter.mode < 0)
    {
      Painter.mode = (byte)(this.slotLayout[Painter.alpha].length - 1);
    }
    else if (Painter.mode > this.slotLayout[Painter.alpha].length - 1)
    {
      Painter.mode = 0;
    }

    Painter.drawStringAt(new StringBuffer("Điểm số: ").append(this.game.tradeGoldOffer).toString(), 20, top, Painter.textColor, 0, 20);
    Painter.drawStringAt(GameText.classSubclasses[Unit.getTier(GameScreen.player.props[0])][0], GameScreen.screenWidth / 4, top + 50, Painter.textColor, 0, 33);
    Painter.drawStringAt(GameText.classSubclasses[Unit.getTier(GameScreen.player.props[0])][1], GameScreen.screenWidth * 3 / 4, top + 50, Painter.textColor, 0, 33);
    int i = 0;
    for (byte group = 0; group < 7; group++)
    {
      for (byte slot = 0; slot < this.slotLayout[group].length; slot++)
      {
        int x0 = this.slotLayout[group][slot] * h - 10;
        int y0 = top + rowStep * group;
        // itemGroups is indexed by the running slot counter i, not by row, so its entries must
        // follow slotLayout in row-major order; slotLayout holds 20 slots in all, matching the 20
        // entries of itemGroups.
        for (int j = 0; j < this.itemGroups[i].length; j++)
        {
          int startX = x0 + 10;
          // Each itemGroups entry is decoded as row = value / 10 and slot = value % 10; 52 links
          // to slotLayout[5][2], whose column 3 gives x = 3 * h - 10 + 10.
          int endGroup = this.itemGroups[i][j] / 10;
          int endSlot = this.itemGroups[i][j] % 10;
          int endX = this.slotLayout[endGroup][endSlot] * h - 10 + 10;
          // A link always ends one row below its start, so every coded target must lie in row
          // group + 1.
          int endY = y0 + rowStep + 10;
          int lineEndX = endX;
          int startY = y0 + 10;
          int lineStartX = startX;
          Painter.drawLine(startX, startY, lineEndX, endY, 0);
          // The second line is drawn one pixel down and right to thicken the link; on lines
          // sloping right it is first moved two pixels left so the copy sits on the other side.
          if (lineEndX > lineStartX)
          {
            lineEndX -= 2;
            lineStartX -= 2;
          }
          Painter.drawLine(lineStartX + 1, startY + 1, lineEndX + 1, endY + 1, 0);
        }
        Image image = Painter.getSmallImage(20);
        ImageUtil.drawImage(GameScreen.graphics, image, x0, y0, 20);
        boolean under = GameScreen.isInRect(x0, y0, slotSize, slotSize);
        if (under)
        {
          Painter.alpha = group;
          Painter.mode = slot;
          GameScreen.resetMessage();
        }

        // Slot i reads the i-th entry of tradeList, so that list must hold at least one skill for
        // every node, since skill is used without a null check.
        Item skill = Item.getFromList(this.game.tradeList, i);
        drawItemSlot(x0 + 1, y0 + 1, skill.quality, skill.level, Painter.getSkillColorAt(skill.category), false, skill.grade, skill.value);
        if (Painter.alpha == group && Painter.mode == slot)
        {
          drawHighlightAt(x0, y0);
          GameScreen.selectedItem = skill;
          this.game.drawItemName(skill.name, x0 + GameScreen.cellSize / 2, y0 - GameScreen.cellSize / 2);
          // A value of zero offers learning the skill and a positive value offers an upgrade; for
          // a negative value the soft key keeps its last message.
          if (skill.value == 0)
          {
            Painter.message = "Học";
          }
          else if (skill.value > 0)
          {
            Painter.message = "Thăng cấp";
          }
        }
        i++;
      }

    }

    this.showSoftKeys(Painter.message, "Quay lại");
  }

  public final void drawFashionScreen()
  {
    // Every selector is clamped to its list before the lists are indexed with elementAt below,
    // which would throw on an index out of range.
    Painter.score = IntMath.clampInt(Painter.score, 3);
    Painter.mode = IntMath.clampInt(Painter.mode, this.game.itemLists[0].size() - 1);
    Painter.alpha = IntMath.clampInt(Painter.alpha, this.game.itemLists[1].size() - 1);
    Painter.count = IntMath.clampInt(Painter.count, 3);
    // avatarParts[5] holds the list index of the third part and not an item id, unlike the other
    // two parts.
    this.game.avatarParts[5] = IntMath.clampInt(this.game.avatarParts[5], this.game.itemLists[2].size() - 1);
    this.showMessage("Thời trang", false);
    Painter.drawNinePatch(15, Painter.unitSize, -30 + GameScreen.screenWidth, GameScreen.screenHeight < 300 ? 161 : 249, Painter.getSmallImage(42), Painter.getSmallImage(43), Painter.getSmallImage(44), Painter.getSmallImage(45), Painter.getSmallImage(46), 3094);
    GameScreen.alwaysTrue();
    boolean partial = false;
    int i = GameScreen.screenHeight < 300 ? 100 : 130;
    partial |= this.drawCheckbox(Painter.score == 3, GameScreen.screenWidth / 6, i - 30, GameScreen.screenWidth * 2 / 3);
    if (partial)
    {
      Painter.score = 3;
    }

    GameScreen.alwaysTrue();
    this.drawDot(GameScreen.screenWidth / 2, i);
    AnimationCache.playAtData(AnimationCache.animations[this.game.avatarParts[1]], GameScreen.screenWidth / 2, i, this.game.renderArgs, Painter.count == 1, this.game.avatarParts);
    AnimationCache.checkFrames(AnimationCache.animations[this.game.avatarParts[1]], this.game.renderArgs);
    // The base animation frame depends on whether part 5 is zero, and then shifts by facing:
    // counts 1 and 3 add one, count 0 adds two.
    int j = this.game.avatarParts[5] == 0 ? 0 : 3;
    switch (Painter.count)
    {
    case 1:
    case 3:
      j++;
      break;
    case 0:
      j += 2;
      break;
    case 2:
    default:
      break;
    }

    AnimationCache.setFrames(AnimationCache.animations[this.game.avatarParts[1]], this.game.renderArgs, j);
    i += GameScreen.screenHeight < 300 ? 30 : 40;
    int rowStep = GameScreen.screenHeight / 10;
    Item entry = null;
    // The cost is summed again every frame from the parts that differ from the ones already worn.
    this.game.tradeGoldOffer = 0;
    for (int part = 0; part < 3; part++)
    {
      if (this.drawCheckbox(Painter.score == part, GameScreen.screenWidth / 4, i, GameScreen.screenWidth / 2))
      {
        Painter.score = part;
      }

      switch (part)
      {
      case 1:
        // Part 1 follows alpha and part 0 follows mode, so each list keeps its own cursor.
        entry = (Item) this.game.itemLists[part].elementAt(Painter.alpha);
        this.game.avatarParts[3] = (byte)entry.id;
        if (this.game.avatarParts[3] != this.game.equipIds[part])
        {
          this.game.tradeGoldOffer += entry.price;
        }
        break;
      case 0:
        entry = (Item) this.game.itemLists[part].elementAt(Painter.mode);
        this.game.avatarParts[7] = (byte)entry.id;
        if (this.game.avatarParts[7] != this.game.equipIds[part])
        {
          this.game.tradeGoldOffer += entry.price;
        }
        break;
      case 2:
        entry = (Item) this.game.itemLists[part].elementAt(this.game.avatarParts[5]);
        // Part 2 compares the list index and not the item id with the equipped value.
        if (this.game.avatarParts[5] != this.game.equipIds[part])
        {
          this.game.tradeGoldOffer += entry.price;
        }
        break;
      }

      this.drawButton(entry.name, GameScreen.screenWidth / 2 - 30, i - 2, 60, Painter.score == part);
      i += rowStep;
    }

    this.drawLabeledButton(25, Painter.unitSize + 7, "Chi phí:", new StringBuffer().append(this.game.tradeGoldOffer).append(" \u03ba009").toString(), false);
    this.showSoftKeys("Xác nhận", "Quay lại");
  }

  public final void drawCategoryList()
  {
    this.drawTabs(GameText.storageNames, true);
    Vector items = this.game.itemLists[Painter.pageIndex];
    int tmp = Painter.unitSize + 10;
    this.drawItemGrid(items, 20, tmp, false);

    Painter.drawStringColored(new StringBuffer("(").append(this.game.skillCounts[Painter.pageIndex]).append("/").append(this.game.itemLists[Painter.pageIndex].size()).append(")").toString(), GameScreen.screenWidth - 20, tmp, 40, 16777215);
    drawBottomButtons();
    if (!GameScreen.hideSoftKeys)
    {
      String leftText = GameScreen.selectedItem == null ? "Sắp xếp" : "Menu";
      this.showSoftKeys(leftText, "Quay lại");
    }
  }

  private void drawItemRow(int x_start, int y_start, Item data_item)
  {
    isTouchedButton(28, y_start);
    drawItemIcon(28, y_start, data_item.quality, data_item.level, Painter.getPaletteColorAt(data_item.category), data_item.isUsable(), data_item.grade);
    int text_x = 28 + GameScreen.cellSize + 5;
    int temp_text_width = text_x + Painter.drawRichText(data_item.name, text_x, y_start, 20, Painter.getPaletteColorAt(data_item.category));
    if (data_item.value > 1)
    {      
      Painter.drawStringColored(new StringBuffer(" * ").append(data_item.value).toString(), temp_text_width, y_start, 20, Painter.textColor);
    }
  }

  public final void drawStatAllocation()
  {
    this.drawTabs(GameText.infoTabNames, false);
    // Only the first tab is drawn here; the other two start a cooldown tied to their own screen.
    if (Painter.pageIndex != 0)
    {
      this.game.startCooldownAt(Painter.pageIndex == 1 ? 29 : 21);
    }

    Painter.score = IntMath.clampInt(Painter.score, 3);
    int ycoor1 = Painter.unitSize + 5;
    // Spare points are the base pool minus the points pending in the four slots from index 4 to 7,
    // and negative entries are reset to zero first so they cannot add points.
    int spare = IntMath.safeGetInt(this.game.statBases, 0);
    for (int temp_loop = 4; temp_loop < 8; temp_loop++)
    {
      if (this.game.statValues[temp_loop] < 0)
      {
        this.game.statValues[temp_loop] = 0;
      }

      spare -= this.game.statValues[temp_loop];
    }

    this.drawLabeledButton(25, ycoor1, "SP còn thừa:", String.valueOf(spare), false);
    ycoor1 += 23;
    for (int row = 0; row < 4; row++)
    {
      // Base values of the four stats are read from statBases at indices 15 to 18, next to pending
      // increases at 0 to 3 and decreases at 4 to 7.
      String temp_stat_text = String.valueOf(IntMath.safeGetInt(this.game.statBases, row + 15));
      if (this.game.statValues[row] > 0)
      {
        temp_stat_text = new StringBuffer().append(temp_stat_text).append(Painter.formatIndex(3)).append("+").append(this.game.statValues[row]).toString();
      }

      String temp_stat_name = GameText.statNames[row];
      String temp_stat_modifier = this.game.statValues[row + 4] > 0 ? new StringBuffer("-").append(this.game.statValues[row + 4]).toString() : "";
      boolean temp_is_selected = row == Painter.score;
      boolean isHover = GameScreen.isInRect(20, ycoor1, GameScreen.screenWidth - 40, 20);
      Painter.textOutline = 0;
      Painter.drawText(temp_stat_name, 25, ycoor1, Painter.textColor);
      int max_margin_x = 25 + (TextMetrics.getWidth(temp_stat_name) + 15);
      Painter.textOutline = 0;
      this.drawButton(temp_stat_text, max_margin_x, ycoor1, 50, temp_is_selected);
      if (temp_is_selected)
      {
        this.drawCheckbox(true, max_margin_x - 22, ycoor1, 94);
      }

      max_margin_x += 78;
      this.isTouchedOption(max_margin_x, ycoor1, 40, false);
      Painter.drawRichText(temp_stat_modifier, max_margin_x + 10, ycoor1, 17, 64767);
      // The outline is turned off only while a row is drawn and switched back on after it.
      Painter.textOutline = 1;
      if (isHover)
      {
        Painter.score = row;
      }

      ycoor1 += 23;
    }

    this.drawStatBars(ycoor1);
    this.showSoftKeys("Menu", "Quay lại");
  }

  private void drawStatBars(int temp_ycoor)
  {
    drawBox(15, temp_ycoor, GameScreen.screenWidth - 30, GameScreen.screenHeight - temp_ycoor - Painter.fontSize - 2);
    temp_ycoor += 15;

    int temp_bar_width = GameScreen.screenWidth / 2 - 20 - 10;
    // The current bar value is scaled by pace over 25, against a maximum of pace plus bonus 0.
    drawProgressBar(20, temp_ycoor, temp_bar_width, GameScreen.player.health * GameScreen.player.pace / 25, GameScreen.player.pace + GameScreen.player.getBonus(0), (byte)0, true);
    drawProgressBar(GameScreen.screenWidth / 2 + 10, temp_ycoor, temp_bar_width, GameScreen.player.pauseTimer * GameScreen.player.orders / 25, GameScreen.player.orders + GameScreen.player.getBonus(1), (byte)1, true);
    temp_ycoor += 20;
    String temp_bonus_marker = null;
    for (int temp_index = 0; temp_index < 4; temp_index++)
    {
      // The first two combat stats are shown as a range, min from total 5 + index and max from
      // total 13 + index; the rest show one value.
      if (temp_index <= 1)
      {
        temp_bonus_marker = GameScreen.player.getBonus(temp_index + 5) > 0 || GameScreen.player.getBonus(temp_index + 13) > 0 ? Painter.formatIndex(3) : "";
        this.drawLabeledIconField(20, temp_ycoor, GameText.combatStatNames[temp_index], new StringBuffer().append(temp_bonus_marker).append(GameScreen.player.getTotal(temp_index + 5)).append("-").append(GameScreen.player.getTotal(temp_index + 13)).toString());
      }
      else
      {
        temp_bonus_marker = GameScreen.player.getBonus(temp_index + 5) > 0 ? Painter.formatIndex(3) : "";
        this.drawLabeledIconField(20, temp_ycoor, GameText.combatStatNames[temp_index], new StringBuffer().append(temp_bonus_marker).append(GameScreen.player.getTotal(temp_index + 5)).toString());
      }

      temp_bonus_marker = GameScreen.player.getBonus(temp_index + 9) > 0 ? Painter.formatIndex(3) : "";
      this.drawLabeledIconField(GameScreen.screenWidth / 2 + 15, temp_ycoor, GameText.combatStatNames[temp_index + 4], new StringBuffer().append(temp_bonus_marker).append(GameScreen.player.getTotal(temp_index + 9)).toString());
      temp_ycoor += 20;
    }
  }

}
