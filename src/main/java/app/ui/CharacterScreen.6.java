package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CharacterScreen extends Painter
{
	private boolean dirty2 = false;
	private GameScreen game;

	/**
	 * 绘制寻找装备界面
	 */
	public final void drawFindPanel()
	{
		// 页面标题
		this.showMessage("Tìm hàng", true);

		int x2 = Painter.unitSize + 3;
		int h = GameScreen.screenHeight - x2 - 30;
		int y = this.drawListFrame(x2, h);
		x2 += 5;
		h -= 6;
		// Row height is the framed area split by the row count returned from drawListFrame.
		h /= y;

		// 选项绘制
		int y2 = x2;

		// 标题
		Painter.drawColoredText(GameText.columnHeaders[0], 25, y2, 20,
				Painter.score == 0 ? Painter.accentColor
						: Painter.defaultColor);

		// 文本框
		Painter.drawBorderedRect(75, y2, GameScreen.screenWidth / 2, h / 2,
				Painter.defaultColor, Painter.defaultColor);

		Painter.drawColoredText(GameScreen.instance.pendingAction, 80, y2, 20,
				Painter.accentColor);

		for (int i = 0; i < GameText.filterOptions.length; i++)
		{
			y2 += h;
			// slotSelections index 0 is not a filter; filter i uses entry i + 1, and column 0 of
			// each option row is its label, so the choice is offset by one.
			int s = GameScreen.instance.slotSelections[i + 1] + 1;
			String str = GameText.filterOptions[i][s];
			this.drawSelectorRow(GameText.filterOptions[i][0], str, 25,
					y2 + 5, Painter.score == i + 1);
		}

		// 软键盘提示
		showSoftKeys("Tìm", "Quay lại");
	}

	/**
	 * 绘制并管理装备界面
	 */
	private void drawEquipPanel(int x, int y0)
	{
		// Cursor range is 0..3: 0 is the target item, 1..3 the gem slots; with no target only 0 is
		// allowed.
		Painter.score = ResourceUtil.clampInt(Painter.score, 3);
		if (this.game.tradeTarget == null)
		{
			Painter.score = 0;
		}

		if (this.drawItemSlot(this.game.tradeTarget, "Thêm trang bị", 25,
				y0, Painter.defaultColor, Painter.score == 0, null, null))
		{
			Painter.score = 0;
		}

		int y1 = y0 + Painter.lineHeight;
		for (int i = 0; i < 3; i++)
		{
			String msg = "";
			if (this.game.equipIds != null)
			{
				msg = msg + "Có thể khảm vào"
						+ GameText.gemNames[this.game.equipIds[i]];
			}

			Item menuItem = Item.getFromList(this.game.tradeList, i);

			if (drawItemSlot(menuItem, msg, 25, y1, Painter.defaultColor,
					Painter.score == i + 1, null, null)
					&& this.game.tradeList != null && this.game.tradeTarget != null)
			{
				Painter.score = i + 1;
				GameScreen.resetMessage();
			}

			if (Painter.score == i + 1 && menuItem != null)
			{
				this.game.showText(menuItem.description, GameScreen.screenWidth / 2,
						y1);
			}

			y1 += Painter.lineHeight;
		}

		drawLabeledButton(25, y1 + 5, "Chi tiêuVàng:",
				game.tradeGoldOffer + "", false);

		String softKey = "Thêm";
		if (Painter.score > 0)
		{
			Item menuItem = Item.getFromList(this.game.tradeList,
					Painter.score - 1);
			softKey = menuItem != null ? "Bỏ" : "Khảm nạm";
		}
		else if (this.game.tradeTarget != null)
		{
			softKey = "Thay đổi";
		}

		showSoftKeys(softKey, "Quay lại");
	}

	/**
	 * 显示鉴定槽面板
	 */
	private void drawAppraisalPanel(int banner, int container)
	{
		int nullItem = 0;
		if (this.game.tradeTarget == null) // 背包中没有选择任何装备
		{
			Painter.score = 0;
		}
		else
		{
			// With a target, the cursor can reach category - 1 rows, and the appraisal card shown
			// is the offer at cursor - 1.
			nullItem = this.game.tradeTarget.category - 1;
		}

		Painter.score = ResourceUtil.clampInt(Painter.score, nullItem);
		Item objectItem = Item.getFromList(this.game.tradeOffers,
				Painter.score - 1);
		drawItemSlot(objectItem, "Thẻ giám định(Tự động)", 25, container,
				Painter.defaultColor, false,
				objectItem == null ? null : objectItem.value + "/1", null);
		container += Painter.lineHeight; // 1 row height

		// 绘制物品
		Item mineItem = this.game.tradeTarget;
		if (drawItemSlot(mineItem, "Thêm trang bị", 25, container,
				Painter.defaultColor, Painter.score == 0, null, null))
		{
			Painter.score = 0;
		}

		Painter.message = null;
		if (Painter.score == 0)
		{
			Painter.message = this.game.tradeTarget == null ? "Thêm"
					: "Thay đổi";
		}

		container += Painter.lineHeight;
		int menuHeight = GameScreen.screenHeight / 10; // slot height

		for (int i = 0; i < 4; i++)
		{
			int cardA = i + 1;
			String name = game.tradeSlotNames == null ? null
					: game.tradeSlotNames[i];
			if (drawLabeledButton(25, container, "Hiệu quả:", name, false))
			{
				Painter.score = cardA;
			}

			// 光标在此选项上
			if (Painter.score == cardA)
			{
				// The cursor cannot go past the first unused slot, index tradeSlotCount, where the
				// action reads "Giám định".
				if (i > this.game.tradeSlotCount)// 不可选择
				{
					Painter.score = this.game.tradeSlotCount + 1;
				}
				else
				{
					drawFooter(container);
				}

				Painter.message = (i == this.game.tradeSlotCount) ? "Giám định"
						: null; // 提示区域中打印提示信息
			}

			container += menuHeight;
		}

		// 手机屏幕太小，费用移到右上方
		if (GameScreen.screenHeight < 300)
		{
			banner = GameScreen.screenWidth / 2;
			container = 10 + Painter.unitSize;
		}

		// 费用
		drawLabeledButton(banner, container + 5, "Chi tiêuVàng:",
				this.game.skillCount + "", false);
		showTitle("Quay lại");
	}

	/**
	 * 显示精炼面板
	 */
	private void drawTrainingPanel(int x, int y2)
	{
		Painter.score = ResourceUtil.clampInt(Painter.score, 3);
		if (this.game.tradeTarget == null)
		{
			Painter.score = 0;
		}

		drawItemSlot(this.game.tradePartner, GameText.refineCardOptions[0], 25,
				y2, Painter.defaultColor, false,
				this.game.tradePartner == null ? null : this.game.tradePartner.value
						+ "/1", null);
		y2 += Painter.lineHeight;
		if (drawItemSlot(this.game.tradeTarget, "Thêm trang bị", 25, y2,
				Painter.defaultColor, Painter.score == 0, "", null))
		{
			Painter.score = 0;
		}
		String string2 = this.game.tradeTarget == null ? "Thêm"
				: "Thay đổi";
		y2 += Painter.lineHeight;

		int menuHeight = GameScreen.screenHeight / 10; // slot height

		for (int i = 0; i < 3; i++)
		{
			int color = Painter.defaultColor;
			GameScreen.graphics.setColor(color);
			String s2 = null;
			if (this.game.tradeNames != null)
			{
				// An empty refine name shows the placeholder option and selects "Tinh luyện" over
				// "Luyện lại".
				s2 = this.game.tradeNames[i].equals("") ? GameText.refineCardOptions[1]
						: this.game.tradeNames[i];
			}
			if (drawLabeledButton(25, y2, GameText.refineCardOptions[2], s2,
					false))
			{
				Painter.score = i + 1;
			}
			if (Painter.score == i + 1)
			{
				drawFooter(y2);
				string2 = this.game.tradeNames != null
						&& this.game.tradeNames[i].equals("") ? "Tinh luyện"
						: "Luyện lại";
			}
			y2 += menuHeight;
		}
		drawLabeledButton(25, y2 + 5, "Chi tiêuVàng:",
				this.game.tradeValue + "", false);
		byte rowHeight = Painter.lineHeight;
		showSoftKeys(string2, "Quay lại");
	}

	/**
	 * 将 2208 号动画放到屏幕中央
	 */
	public static void showNoticeDialog()
	{
		int menu = 2208;
		SpriteAnimation npc;
		AnimationCache.setPos(npc = GameScreen.getSpriteById(menu), GameScreen.screenWidth / 2,
				GameScreen.screenHeight / 2);
	}

	/**
	 * 显示物品（可点）
	 * 
	 * @return 如果被点击
	 */
	public final boolean drawItemSlot(Item menuItem, String dialogString2,
			int x0, int x1, int color_1, boolean state, String string2string2,
			String sub)
	{
		Item items = menuItem;
		int unitSize_1 = x0;
		// Drawn rows are 40 pixels right of x0, and the clickable area is a 60 by 20 box at (x0,
		// x1).
		isTouchedButton(x0, x1);

		String string;
		// A null item or id 0 shows the placeholder text; id -1 shows no text and no icon.
		if (items == null || items.id == 0)
		{
			string = dialogString2;
		}
		else if (items.id==-1)
		{
			string=null;
		}
		else
		{
			string = items.getTitle();
			short value = -1;
			if (string2string2 != null)
			{
				// The special suffix "NUM" draws the item's value on the icon, not after the
				// title.
				if (!string2string2.equals("NUM"))
				{
					string = string + string2string2;
				}
				else
				{
					value = items.value;
				}
			}
			drawItemIcon(unitSize_1, x1, items.quality,
					items.level, Painter.getPaletteColorAt(items.category), items.isUsable(), -1, value);
		}
		// 1.排旁框 2.文字
		this.isTouchedOption(unitSize_1 + 40 - 10, x1 + 2,
				TextUtil.measureWidth(string) + 2 * 10, state);
		Painter.drawText(string, unitSize_1 + 40, x1 + 2, color_1);
		if (state)
		{
			drawHighlightAt(unitSize_1, x1);
		}
		return GameScreen.isHit(unitSize_1, x1, 60, 20);
	}

	/**
	 * Draws the auto configuration panel.
	 */
	public final void drawOptionPanel()
	{
		// Cursor 0 is the server row, 1..n the recover actions; each row's selection is then
		// clamped to its option count.
		Painter.score = ResourceUtil.clampInt(Painter.score,
				GameText.recoverActions.length);
		int optionCount = Painter.score == 0 ? game.skillRanks.length
				: GameText.recoverOptions[Painter.score - 1].length - 1;
		game.slotSelections[Painter.score] = ResourceUtil
				.clampInt(game.slotSelections[Painter.score], optionCount);

		showMessage(GameText.autoSetupTexts[0], false);

		int contentTop = Painter.unitSize - 5;
		int spacing = GameScreen.screenHeight / 11; // 单选按钮组的间距
		int labelWidth = GameScreen.screenWidth / 2 + 20;
		int labelLeft = (GameScreen.screenWidth - labelWidth) / 2 - 25;
		int cx = 0;

		// 副标题
		Painter.textMode = 0;
		Painter.drawRichText(GameText.autoSetupTexts[1],
				cx + GameScreen.screenWidth / 2, contentTop + cx, 17,
				Painter.defaultColor);
		Painter.textMode = 1;

		// 第一行选项框
		contentTop += spacing - 3;
		if (drawCheckbox(Painter.score == 0, cx + labelLeft, contentTop,
				labelWidth + 50))
		{
			Painter.score = 0;
		}

		// 1.标签
		String label = "Không";
		if (game.serverNames.length > 0)
		{
			// A server index above the list size falls back to 0, which means all servers, so
			// serverNames[index - 1] stays in range.
			if (game.slotSelections[0] > game.serverNames.length)
			{
				game.slotSelections[0] = 0;
			}

			label = game.slotSelections[0] == 0 ? "Toàn bộ" : game.serverNames[game.slotSelections[0] - 1];
		}

		// 2.文本框
		if (isTouchedOption(
				cx + GameScreen.screenWidth / 2 - labelWidth / 2,
				contentTop + 1, labelWidth, Painter.score == 0))
		{
			Painter.score = 0;
		}
		Painter.drawRichText(label, cx + GameScreen.screenWidth / 2,
				contentTop + 1, 17, Painter.defaultColor);

		// 单选按钮组
		contentTop += spacing;
		drawBox(cx + 15, contentTop, GameScreen.screenWidth - 30,
				GameScreen.screenHeight - contentTop - 25);

		contentTop += 10;
		for (int i = 0; i < GameText.recoverActions.length; i++)
		{
			// Out-of-range choices wrap to 0 before they index recoverOptions.
			if (game.slotSelections[i + 1] >= GameText.recoverOptions[i].length)
			{
				game.slotSelections[i + 1] = 0;
			}
			drawSelectorRow(GameText.recoverActions[i],
					GameText.recoverOptions[i][game.slotSelections[i + 1]],
					cx + 50, contentTop, Painter.score == i + 1);
			if (GameScreen.isHit(labelLeft, contentTop,
					GameScreen.screenWidth - 30, GameScreen.lineHeight))
			{
				Painter.score = i + 1;
			}
			contentTop += spacing;
		}
		showSoftKeys("Auto", "Thoát");
	}

	/**
	 * 绘制条形图，超过 32 像素的部分用镜像图补齐
	 */
	private static void drawBarImage(int x, int y, int width, Image image)
	{
		// The image is 32 pixels wide; a bar up to 32 is a crop of it, and the rest is mirrored
		// after it. Width 50 draws 32 plain pixels, then a mirrored 18 taken from x 14.
		int l = 32; // 左
		int r = 0; // 右

		if (width <= 32)
		{
			l = width;
		}
		else
		{
			r = width - 32;
		}

		if (l > 0)
		{
			ImageUtil.drawImageRegion(GameScreen.graphics, image, 0, 0, l,
					image.getHeight(), Sprite.TRANS_NONE, x, y, 20);
		}
		if (r > 0)
		{
			ImageUtil.drawImageRegion(GameScreen.graphics, image, 32 - r, //起始X
					0, r, image.getHeight(), Sprite.TRANS_MIRROR, x + 32, //X
					y, 20);
		}
	}

	/**
	 * 绘制底部 HUD 和技能按钮
	 */
	public final void drawScene(Graphics grp)
	{
		Image bar = getCachedImage(30);
		ImageUtil.drawImage(GameScreen.graphics, bar, GameScreen.screenWidth / 2, GameScreen.screenHeight, 40);
		ImageUtil.drawImageAnchored(GameScreen.graphics, bar, Sprite.TRANS_MIRROR,
				GameScreen.screenWidth / 2, GameScreen.screenHeight, 36);
		bar = getCachedImage(31);
		ImageUtil.drawImage(GameScreen.graphics, bar, GameScreen.screenWidth / 2,
				GameScreen.screenHeight - 14, 33);

		int menuHeight = 36;
		// Touching the centre 50 pixel strip of the bar queues key code 1024.
		if (GameScreen.isHit(GameScreen.screenWidth / 2 - 25,
				GameScreen.screenHeight - menuHeight, 50, menuHeight))
		{
			GameScreen.pendingKeyCode = 1024;
		}

		if (GameScreen.player != null)
		{
			// HP bar length scales hpLevel over 25 to 212 pixels, so level 25 fills it; it starts
			// 106 left of centre, so a full bar is centred.
			int X = 212 * GameScreen.player.hpLevel / 25;
			int y = GameScreen.screenHeight - 3;
			// 血条
			bar = getCachedImage(33);
			tileHorizontal(bar, 0, GameScreen.screenWidth / 2 - 106, y, X, true); // 从中间起
		}

		Image num = getCachedImage(36);
		bar = getCachedImage(32);
		ImageUtil.drawImage(GameScreen.graphics, bar, GameScreen.screenWidth / 2, GameScreen.screenHeight, 33);
		// 绘制人物等级
		ImageUtil.drawNumber(grp, num, GameScreen.player.level,
				GameScreen.screenWidth / 2 + 5, GameScreen.screenHeight, num.getWidth() / 10,  33);

		if (GameScreen.player != null)
		{
			// 蓝条
			int x = 64 * GameScreen.player.mpLevel / 25;
			int y = GameScreen.screenHeight - 31;
			bar = getCachedImage(34);
			drawBarImage(GameScreen.screenWidth / 2 - 99, y, x, bar);
			x = 64 * GameScreen.player.spLevel / 25;
			bar = getCachedImage(35);
			drawBarImage(GameScreen.screenWidth / 2 + 35, y, x, bar);
		}

		// 技能按钮
		int x = GameScreen.screenWidth / 2 - 104;
		int y = GameScreen.screenHeight - 24;
		// The permission flag picks the second bank of 8 skill slots, indices 8..15 of the skill
		// arrays.
		int n = (SaveSettings.getPermission(13) == 0 ? 0 : 8);

		for (int i = 0; i < 8; i++)
		{
			int sx = x;
			int sy = y - 3;
			if (GameScreen.isHit(sx, sy, padding + 3, padding + 3)
					&& GameScreen.gameState == 4)
			{
				GameScreen.pendingKeyCode = MenuScreen2.keyCodes[i];
			}

			// Slot 7 still shows an icon and a cooldown pie when empty; its first pie reads
			// itemCooldowns[i] without the bank offset n.
			if (i == 7)
			{
				if (game.skillIds[n + i] <= 0)
				{
					drawIconText(x, y, 4, 10, 20);
				}

				sx = x - 1;
				sy = y - 1;
				if (game.itemCooldowns[i] > 0 && game.spellRanges[i] > 0)
				{

					drawPie(grp, sx, sy, game.itemCooldowns[i],
							game.spellRanges[i]);
				}
				else if (game.skillCooldown > 0)
				{
					drawPie(grp, sx, sy, game.skillCooldown,
							GameScreen.getCooldownTotal(1));
				}
			}

			if (game.skillIds[n + i] > 0)
			{
				if (game.spellFlagsB[n + i] == -1)
				{
					drawIconLabel(x, y - 1, 0, GameText.itemIdCodes[game.spellFlagsC[n + i]], 20);
				}
				else
				{
					drawIconText(x, y, game.spellFlagsB[n + i],
							game.spellFlagsC[n + i], 20);
				}

				if (game.itemCooldowns[n + i] > 0 && game.spellRanges[n + i] > 0)
				{
					drawPie(grp, x - 1, y - 1, game.itemCooldowns[n + i],
							game.spellRanges[n + i]);
				}
				else if (game.skillCooldown > 0)
				{
					drawPie(grp, x - 1, y - 1, game.skillCooldown,
							GameScreen.getCooldownTotal(1));
				}
				if (game.spellFlagsB[n + i] != 4
						&& game.spellFlagsB[n + i] != -1)
				{
					// 数量
					ImageUtil.drawNumber(grp, num,
							game.spellCosts[n + i], x + padding - 2, y + padding - 1,
							num.getWidth() / 10, 40);
				}
			}

			// 技能键
			ImageUtil.drawNumber(grp, num,
					i + 1, x + padding / 2,
					GameScreen.screenHeight - 20, num.getWidth() / 10, 33);

			x += 19;
			// The 8 buttons are 19 pixels apart, with an extra 58 pixel gap after the fourth
			// around the centre panel.
			if (i == 3)
			{
				x += 58;
			}
		}

		// 绘制主角像 左下角
		GameScreen.player.drawAt(16, GameScreen.screenHeight - 44);
	}

	/**
	 * 显示文字列表(可滚动分页，用的鼠标),非图标
	 */
	public final void drawTextList(Menu menu)
	{
		if (menu.lines == null)
		{
			return;
		}

		drawTabs(menu.detailLines != null ? menu.detailLines
				: new String[] { menu.title }, false);
		int y_1 = Painter.unitSize + 5;
		// Rows that fit below the tab bar, each taking lineHeight plus a 2 pixel gap.
		int n2 = (GameScreen.screenHeight - y_1 - fontSize) / (GameScreen.lineHeight + 2);
		int menuLineCount = menu.lines.length > n2 ? n2
				: menu.lines.length;

		// One page per possible scroll start: 12 lines with 8 visible gives 5 positions (offsets
		// 0..4), so scrollOffset + i stays inside lines.
		menu.pageCount = (byte) (menu.lines.length > n2 ? menu.lines.length - n2
				+ 1 : 1);

		int offset = 0;
		// Text colour is forced to 0 for these lines and put back to baseColor afterwards.
		Painter.defaultColor = 0;
		for (int i = 0; i < menuLineCount; i++)
		{
			String line = menu.lines[menu.scrollOffset + i];
			Painter.drawText(line, 25, y_1 + i * (GameScreen.lineHeight + 2), Painter.defaultColor);
		}
		Painter.defaultColor = Painter.baseColor;

		menu.open();
	}

	/**
	 * 显示弹出菜单
	 */
	public final void drawPopupMenu(Menu menu, boolean ingame)
	{
		// With no detail lines, or in game before tiles exist, the menu is not drawn and control
		// returns to the game.
		if ((!ingame || GameScreen.tiles != null) && menu.detailLines != null)
		{
			drawBackground();
			// At most 6 text rows are shown per page; the window height grows with these rows and
			// 22 pixels per option button.
			int visibleOptionCount = Math.min(6, menu.detailLines.length);
			int menuHeight = 80 + visibleOptionCount * GameScreen.lineHeight + menu.items.size() * 22;
			int winTop = (GameScreen.screenHeight - menuHeight) / 2 - 6;
			int y = winTop;
			int inset = drawHeader(y, menuHeight);
			// 关闭按钮
			int x = GameScreen.screenWidth - inset - 20;
			Image image = getSmallImage(54);
			ImageUtil.drawImage(GameScreen.graphics, image, x, y, 20);
			if (GameScreen.isHit(x, y, 20, 20))
			{
				GameScreen.pendingKeyCode = 524288;
			}
			int innerWidth = GameScreen.screenWidth - 2 * inset;
			if (menu.title != null) // 显示标题
			{
				Painter.drawStringAt(menu.title,
						GameScreen.screenWidth / 2, y + 13, 0x1CA4FF, 0x000000,
						17);
				y += 8;
			}
			// 显示NPC
			if (ingame && menu.altIndex >= 0 && menu.altIndex < GameScreen.tiles.length)
			{
				Npc npc = GameScreen.tiles[menu.altIndex];
				npc.draw(inset + 35, y + 15);
			}
			y += 6;
			inset -= 30;

			// Page count rounds up: 13 detail lines at 6 per page gives 3 pages.
			menu.pageCount = (byte) (menu.detailLines.length
					% visibleOptionCount > 0 ? menu.detailLines.length
					/ visibleOptionCount + 1 : menu.detailLines.length
					/ visibleOptionCount);
			for (int i = 0; i < visibleOptionCount; i++)
			{
				// Rows on the last partial page that run past detailLines are skipped, not drawn.
				if (menu.scrollOffset * visibleOptionCount + i < 0
						|| menu.scrollOffset * visibleOptionCount + i >= menu.detailLines.length)
				{
					continue;
				}
				Painter.drawText(
						menu.detailLines[menu.scrollOffset
								* visibleOptionCount + i], inset + 45, y
								+ 17 + i * GameScreen.lineHeight, Painter.defaultColor);
			}
			x = (GameScreen.screenWidth - innerWidth) / 2;
			y += visibleOptionCount * GameScreen.lineHeight + 22;
			drawCountBar(GameScreen.screenWidth / 4, y, GameScreen.screenWidth / 2,
					menu.scrollOffset + 1, menu.pageCount);
			y += 20;
			x += 10;
			innerWidth -= 20;
			if (menu.items.size() > 0) // 显示选项
			{
				for (byte i = 0; i < menu.items.size(); i++)
				{
					ItemInfo item = (ItemInfo) menu.items
							.elementAt(i);
					String optionTag = item.icon;

					if (i != menu.selectedIndex)
					{
						drawOptionFrame(x, y + i * 22, innerWidth, 19);
					}
					else
					{
						Painter.drawFramedImage(x, y + i * 22, innerWidth,
								Painter.getSmallImage(52), Painter.getSmallImage(53));
					}
					Painter.drawRichText(optionTag, x + 10,
							y + i * 22 + 2, 20, Painter.defaultColor);

					// Touching an option selects it and queues key code 131072 to act on it.
					if (!GameScreen.isHit(x, y + i * 22, innerWidth, 19))
					{
						continue;
					}

					GameScreen.pendingKeyCode = 131072;
					menu.selectedIndex = i;
				}
			}
			return;
		}
		game.returnToGame();
		return;
	}

	/**
	 * 绘制各种经验槽、血槽等
	 * 
	 * @param percentage
	 *            百分值
	 * @param max
	 *            最大值
	 */
	public final void drawTitleBar(int percentage, int max)
	{
		int barWidth = GameScreen.screenWidth / 3;
		// A zero max is raised to 1 so the progress bar never divides by zero.
		if (max == 0)
		{
			max = 1; // 避免除以0
		}
		drawProgressBar(GameScreen.screenWidth / 2 - barWidth / 2,
				GameScreen.screenHeight - Painter.fontSize - 75, barWidth,
				percentage, max, (byte) 3, false);
	}

	/**
	 * 物品显示分页菜单
	 */
	public final void drawItemPage(Menu menu)
	{

		drawTabs(
				menu.detailLines != null ? menu.detailLines
						: new String[] { menu.title }, true);
		int y = Painter.unitSize;
		if (!"".equals(menu.hint))// 1.hint块(多行换行排版)
		{
			String line = menu.hint;
			String[] lines = TextUtil.wrap(line, GameScreen.screenWidth - 44);
			int ls = Painter.drawList(lines, 22, y + 2, GameScreen.lineHeight, 10,
					Painter.defaultColor);
			y += ls * GameScreen.lineHeight + 4;
		}

		if (menu.lines != null && menu.lines.length > 0
				&& !"".equals(menu.lines[0])) // 2.单行
		{
			if (menu.lines != null && menu.lines.length > 0) {
				drawLabel(menu.lines[0], 22, y + 2, 20);
				drawLabel(menu.lines[menu.lines.length - 1], GameScreen.screenWidth
						- 22, y + 2, 20 + 4);
				if (menu.lines.length == 3) {
					drawLabel(menu.lines[1], GameScreen.screenWidth / 2, y + 2,
							20 - 3);
				}
			}
			y += 23;
		}

		// selected still holds the previous frame's page count here, so the reserved bottom space
		// depends on whether a page bar was drawn last time.
		int bottom = (selected > 1) ? 50 : 33; // 50 是页索引所在Y
		int menuLineCount = GameScreen.screenHeight - bottom - y;

		int n = drawListFrame(y, GameScreen.screenHeight - y - bottom);
		// Extra vertical space is shared out evenly between the n rows after each takes lineHeight
		// plus one pixel.
		int padding = (menuLineCount - n * Painter.lineHeight - n) / n;
		y += 3;

		// Page count is the ceiling of item count over rows per page, e.g. 13 items at 5 rows
		// gives 2 pages plus 1 for the remainder, so 3.
		selected = (byte) (menu.altItems.size() / n);
		if (menu.altItems.size() % n > 0)
		{
			selected++;
		}

		// 滚动
		if (menu.pendingCount >= 0 && menu.pendingCount < menu.altItems.size())
		{
			// A pending absolute index is split into a page and a row within it, e.g. index 12
			// with 5 rows opens page 2 at row 2; resetting it to -1 makes the jump happen once.
			count = (byte) (menu.pendingCount / n);
			menu.scrollOffset = (byte) (menu.pendingCount % n);
			menu.pendingCount = -1;
		}
		// Keeps the current page in 0..selected-1 after the page count changes, such as when items
		// are removed.
		count = ResourceUtil.clampInt(count, selected - 1);
		if (menu.scrollOffset < 0)
		{
			menu.scrollOffset = 0;
		}
		else if (menu.scrollOffset >= n)
		{
			menu.scrollOffset = (byte) (n - 1);
		}

		ItemInfo info;
		// List style is toggled before the rows and toggled again after them, so a mode 1 menu
		// leaves the style as it found it; both calls must stay paired.
		if (menu.mode == 1)
		{
			GameScreen.toggleListStyle();
		}
		for (byte id = 0; id < n; id++)
		{
			int searchIndex = count * n + id;
			info = menu.altItems != null && searchIndex >= 0
					&& searchIndex < menu.altItems.size() ? (ItemInfo) menu.altItems.elementAt(searchIndex)
					: null;
			if (info != null)
			{
				boolean selectedByClick = false;
				if (!"".equals(info.description))
				{
					selectedByClick = drawOption(23, y,
							GameScreen.screenWidth - 2 * 23, menu.scrollOffset == id);
					if (selectedByClick)
					{
						menu.scrollOffset = id;
						if (!"".equals(info.name))
						{
							GameScreen.resetMessage();
						}
					}
				}

				if (menu.scrollOffset == id)
				{
					Menu.selectedItem = info;
					if (!"".equals(info.name))
					{
						game.showText(info.name, GameScreen.screenWidth / 2, y);
					}
				}

				int layout = menu.layoutMode;
				int textLeft = 28;
				String iconText = info.icon;

				// Layout 10 splits icon text on '&' into a left part, an optional centred part and
				// a right-aligned last part; with no '&' at all, i0 is -1 and the whole string is
				// drawn right-aligned.
				if (layout == 10)
				{
					int color = Painter.defaultColor;
					GameScreen.graphics.setColor(color);
					int idxEnd = y + 5;
					int i0;
					if ((i0 = iconText.indexOf('&')) != -1)
					{
						Painter.drawText(iconText.substring(0, i0), textLeft,
								idxEnd, GameScreen.graphics.getColor());
					}
					int i1;
					if ((i1 = iconText.indexOf('&', i0 + 1)) == -1)
					{
						Painter.drawRichText(iconText.substring(i0 + 1,
								iconText.length()), GameScreen.screenWidth - textLeft, idxEnd,
								20 + 4, GameScreen.graphics.getColor());
					}
					else
					{
						Painter.drawRichText(iconText.substring(i0 + 1, i1),
								GameScreen.screenWidth / 2, idxEnd, 17,
								GameScreen.graphics.getColor());
						Painter.drawRichText(iconText.substring(i1 + 1,
								iconText.length()), GameScreen.screenWidth - textLeft, idxEnd,
								20 + 4, GameScreen.graphics.getColor());
					}
				}
				else
				{
					Painter.drawText(info.icon, textLeft, y + 5, Painter.defaultColor);
				}
				y += Painter.lineHeight + padding;
			}
			else
			{
				// Past the last item on a partial page, a cursor on or beyond this empty row falls
				// back to the first row.
				if (menu.scrollOffset >= id)
				{
					menu.scrollOffset = 0;
				}
				break;
			}
		}
		if (menu.mode == 1)
		{
			GameScreen.toggleListStyle();
		}
		// 绘制页码条
		if (selected > 1)
		{
			drawCountBar(GameScreen.screenWidth / 4, GameScreen.screenHeight - 50, GameScreen.screenWidth / 2,
					count + 1, selected);
		}

		menu.open();
	}
}
