package app.ui;

import app.state.Controls;
import app.state.Globals;
import javax.microedition.lcdui.Image;

/**
 * Screens for character creation, selection and details, the map, the main
 * options, the settings list and the reward store, the notice and dialog
 * overlays, and a few drawing helpers shared by them.
 */
public final class CharacterScreen extends Painter {

	private GameScreen game;

	private static char[] digitChars;

	private void drawBadge(final int x, int y, final int anchor, final int kind, final Image icon, final char glyph) {
		y -= 2;
		ImageUtil.drawImageAnchored(GameScreen.graphics, icon, kind, x, y, anchor);
		int cx = x + (icon.getWidth() >> 1);
		int cy = (y + (icon.getHeight() >> 1)) + 1;

		// For these two anchors the badge sits to the left of its anchor point, so the digit is
		// moved back by the icon width plus a 2 pixel gap.
		if (anchor == 40 || anchor == 24) {
			cx -= icon.getWidth() + 2;
		}

		if (kind == 2) {
			cx += 2;
		}

		drawDigit('0', cx, cy, 3);

		// A touch on the badge only queues a key code for kinds 2, 0 and 5. Other kinds are drawn
		// but do not respond.
		if (GameScreen.isTouchedArea(ImageUtil.alignX(x, icon.getWidth(), anchor), ImageUtil.alignY(y, icon.getHeight(), anchor), icon.getWidth(), icon.getHeight())) {
			if (kind == 2) {
				GameScreen.pendingKeyCode = 32768;
			} else if (kind == 0) {
				GameScreen.pendingKeyCode = 65536;
			} else if (kind == 5) {
				GameScreen.pendingKeyCode = 16384;
			}
		}
	}

	private boolean drawLabelButton(final String text, final int x, final int y, final int width, final boolean checked) {
		drawCheckbox(checked, x, y, 180);
		isTouchedOption(x + 25, y + 1, 130, score == 1);
		drawRichText(text, x + 90, y + 1, 17, defaultColor);
		return GameScreen.isTouchedArea(x, y, 180, 22);
	}

	private int drawPanel(final int x, final int y, final int w, final int h, final int cwthd, final boolean selected, final int paletteIdx) {
		return drawItemSlot(x, y, w, h, cwthd, selected, paletteIdx, -1);
	}

	/** Draws one character from the digit strip image, if it is one of the known glyphs. */
	public static void drawDigit(final char glyph, final int x, final int y, final int anchor) {
		for (int i = 0; i < digitChars.length; i++) {
			if (glyph == digitChars[i]) {
				final Image strip = Painter.getCachedImage(21);
				// The strip holds one equal-width cell per entry in digitChars, in the same order.
				// A glyph that is not in the list draws nothing.
				final int cellW = strip.getWidth() / digitChars.length;
				ImageUtil.drawRegion(GameScreen.graphics, strip, i * cellW, 0, cellW, strip.getHeight(), 0, x, y, anchor);
				return;
			}
		}
	}

	/**
	 * Returns the horizontal advance, the icon width plus 2, so callers can lay slots out in a
	 * row. It returns 0, and draws nothing, when no icon exists for the given pair.
	 */
	public final int drawItemSlot(int x, int y, final int cwthd, final int qualityIdx, final int colorIdx, final boolean selected, final int borderKind, final int kcal) {
		x += 3;
		y += 3;
		final Image icon = GameScreen.getIcon(cwthd, qualityIdx);

		if (icon == null) {
			return 0;
		}

		final int w = icon.getWidth();
		if (colorIdx != -1) {
			GameScreen.graphics.setColor(colorIdx);
			GameScreen.graphics.fillRect(x, y, icon.getWidth(), icon.getHeight());
		}

		ImageUtil.drawImage(GameScreen.graphics, icon, x, y, 20);
		if (selected) {
			final Image badge = GameScreen.getIcon(0, 40);
			ImageUtil.drawImage(GameScreen.graphics, badge, x, y + w, 36);
		}

		// borderKind is 1-based here, and 0 or less means no border animation.
		if (borderKind > 0) {
			AnimationCache.setPosFlags(GameScreen.getAnimation(2212), x + (w >> 1), (y + w) + 2, borderKind - 1, 0);
		}

		// A negative kcal hides the number; 0 is still drawn.
		if (kcal >= 0) {
			final Image digits = Painter.getCachedImage(36);
			ImageUtil.drawNumber(GameScreen.graphics, digits, kcal, (x + rowSpacing) - 2, (y + rowSpacing) - 2, digits.getWidth() / 10, 40);
		}

		return icon.getWidth() + 2;
	}

	public final void drawNotice() {
		// Counts down once per drawn frame, so the notice stays up for dialogTimer frames.
		if (GameScreen.dialogTimer > 0) {
			GameScreen.dialogTimer--;
			final int boxY = GameScreen.screenHeight / 2 - 40;
			if (game.dialogShownFlag) {
				// The frame height grows with the line count: each line takes textHeight + 2, plus
				// 20 for padding.
				drawFrame(10, boxY - 5, GameScreen.screenWidth - 21, game.stringsB.length * (GameScreen.textHeight + 2) + 20);
				if (game.stringsB.length == 1) {
					drawRichText(game.stringsB[0], GameScreen.screenWidth / 2, boxY + 5, 17, defaultColor);
					return;
				}

				drawListPage(game.stringsB, 20, boxY + 5, 10, defaultColor);
				return;
			}

			if (game.stringsB.length == 1) {
				drawTitledBox(GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, game.stringsB[0], 17);
				return;
			}

			drawListPage(game.stringsB, 20, boxY + 5, 10, defaultColor);
		}
	}

	public final void drawOptionsMenu() {
		// An extra first row appears once Globals.ready is set. The item labels are then read from
		// index rowOff on, so the same on-screen rows map to later menu entries.
		final int rowOff = Globals.ready ? 1 : 0;
		score = ResourceUtil.clampInt(score, rowOff + 2);
		final Image bg = getSmallImage(29);
		ImageUtil.drawImage(GameScreen.graphics, bg, 0, 0, 20);
		int rowY = 0;
		int rowW = 0;
		final Controls sections = Globals.controls;
		final Controls members = Globals.controls;
		final Controls subMembers = Globals.controls;
		int i = 0;
		// Moves the list up by 10 pixels when the extra row is present, so the taller menu stays
		// centred.
		int txtPos = (140 - (rowOff * 10)) << 0;

		while (i < rowOff + 3) {
			rowW = i == score ? 120 : 100;
			if (drawFramedImage((GameScreen.screenWidth >> 1) - (rowW >> 1), txtPos, rowW, getSmallImage(i == score ? 102 : 104), getSmallImage(i == score ? 103 : 105))) {
				// Touching the row that is already selected confirms it; touching any other row
				// only selects it.
				if (score == i) {
					GameScreen.pendingKeyCode = 131072;
				}

				score = i;
			}

			drawStringAt(GameText.mainMenuItems[i + rowOff], GameScreen.screenWidth / 2, txtPos + 2, getPaletteColor(i == score ? 6 : 11), 0, 17);
			txtPos += GameScreen.screenHeight / 9;
			i++;
		}

		game.setStatusText("选项.....");
	}

	public final void drawDialog() {
		final int txtPos = GameScreen.screenHeight - 220;
		drawMenuButton("Xác nhận", 50, GameScreen.screenHeight - 60, 262144);
		drawMenuButton("Huỷ", GameScreen.screenWidth - 50, GameScreen.screenHeight - 60, 524288);
		if (GameScreen.panelOpen) {
			final int h = 2 * GameScreen.charWidth + 36;
			final int x2 = GameScreen.screenWidth - 5;
			final int y1 = txtPos;

			// groupIndex wraps at both ends before it is used as an array index below.
			if (game.panel.groupIndex >= game.panel.groups.length) {
				game.panel.groupIndex = 0;
			} else if (game.panel.groupIndex < 0) {
				game.panel.groupIndex = game.panel.groups.length - 1;
			}

			// A group with one choice is marked as changed, so the choice list is not drawn with a
			// current index.
			if (game.panel.groups[game.panel.groupIndex].length == 1) {
				game.panel.changed = true;
			}

			final int vv = drawSlotIcon(x2, y1, game.panel.groupIndex, game.panel.groupOffset, true);
			if (vv >= 0 && game.panel.groupIndex != vv) {
				game.panel.groupIndex = vv;
				game.panel.changed = true;
			}

			if (game.panel.choices[game.panel.groupIndex].length > 1) {
				// While changed is set, -10 is passed in place of the choice index, so no existing
				// choice shows as current until the user picks one.
				int panelw = drawChoiceList(x2 - h, y1 + game.panel.groupIndex * (GameScreen.textHeight + 2), game.panel.changed ? -10 : game.panel.choiceIndex,
						game.panel.choices[game.panel.groupIndex], true);

				if (panelw >= 0) {
					if (game.panel.choiceIndex != panelw) {
						game.panel.choiceIndex = panelw;
						game.panel.changed = false;
					}
				}
			}
		} else {
			game.panel.scrollRow = drawChoiceList(5, txtPos, game.panel.scrollRow, game.panel.listItems, false);
			game.panel.changed = true;
		}
	}

	public final void drawCreateScreen() {
		score = ResourceUtil.clampInt(score, 2);
		alpha = ResourceUtil.clampInt(alpha, 1);
		mode = ResourceUtil.clampInt(mode, 2);

		showMessage("Tạo nhân vật", false);
		drawNinePatch(15, unitSize - 2, GameScreen.screenWidth - (15 << 1), GameScreen.screenHeight < 300 ? 161 : 249, getSmallImage(42), getSmallImage(43), getSmallImage(44), getSmallImage(45), getSmallImage(46), 3094);

		GameScreen.alwaysTrue();
		// Small screens, under 300 pixels high, move the preview to the left fifth of the screen
		// and two thirds of the way down.
		int i = GameScreen.screenWidth >> 1;
		int j = 130;
		if (GameScreen.screenHeight < 300) {
			i = GameScreen.screenWidth / 5;
			j = (GameScreen.screenHeight << 1) / 3;
		}

		game.avatarParts[0] = mode;
		game.avatarParts[1] = alpha;

		// Only class and gender come from the menu; the other avatar parts are zeroed so the
		// preview shows defaults.
		game.avatarParts[2] = 0;
		game.avatarParts[3] = 0;
		game.avatarParts[7] = 0;
		game.avatarParts[5] = 0;
		GameScreen.alwaysTrue();
		drawDot(i, j);
		AnimationCache.playAtData(AnimationCache.animations[alpha], i, j, game.renderArgs, false, game.avatarParts);
		if (AnimationCache.checkFrames(AnimationCache.animations[alpha], game.renderArgs)) {
			// When the current frame is the class's second animation start (9 + class*6), switch
			// to 12 + class*6; otherwise pick at random between 9 + class*6 and 0. For class 1
			// that gives frames 15, 18 or 0.
			AnimationCache.setFrames(AnimationCache.animations[alpha], game.renderArgs, (short) (game.renderArgs[0] == 9 + (game.avatarParts[0] * 6) ? 12 + (game.avatarParts[0] * 6)
					: ByteUtil.randomInRange(0, 1) == 0 ? 9 + (game.avatarParts[0] * 6) : 0));
		}

		int k = j + 40;
		int pad_y = 35;

		int soffx = GameScreen.screenWidth / 4;
		if (GameScreen.screenHeight < 300) {
			soffx = GameScreen.screenWidth / 3 - 10;
			pad_y = GameScreen.screenHeight / 5;
			k = (GameScreen.screenHeight / 3) - 10;
		}

		for (i = 0; i < 3; i++) {
			if (score == i) {
				drawCheckbox(true, soffx, k, GameScreen.screenWidth / 2);
			}

			if (GameScreen.isTouchedArea(soffx, k, GameScreen.screenWidth / 2, pad_y)) {
				score = i;
				GameScreen.pendingKeyCode = 131072;
			}

			String s = GameText.classLabels[game.avatarParts[0]];
			if (i == 1) {
				j = soffx + GameScreen.screenWidth / 4;
				final byte gender = game.avatarParts[1];
				final int k2 = k;
				for (int j2 = 0; j2 < 2; j2++) {
					ImageUtil.drawImage(GameScreen.graphics, getSmallImage(gender == j2 ? 84 : 83), (j - 15) + (j2 * 30), k2, 17);
					ImageUtil.drawImage(GameScreen.graphics, getSmallImage(gender == j2 ? 76 : 77), j - 15, k2, 17);
					ImageUtil.drawImage(GameScreen.graphics, getSmallImage(gender != j2 ? 78 : 79), j + 15, k2, 17);
				}

				k += pad_y;
			} else {
				if (i == 2) {
					// An empty or null name shows the placeholder prompt.
					s = game.inputText != null && game.inputText.length() > 0 ? game.inputText : "Nhập tên";
				}

				drawButton(s, ((soffx + (GameScreen.screenWidth / 4)) - 30), k - 2, 60, score == i);
				k += pad_y;
			}
		}

		showSoftKeys("Tạo mới", "Quay lại");
	}

	public final void drawSelectScreen() {
		score = ResourceUtil.clampInt(score, 2);
		showMessage("Chọn nhân vật", false);
		int offset_y = unitSize - 1;
		int pad_x = 17;
		int pad_y = 80;
		int off_x = GameScreen.screenWidth - (pad_x << 1);
		byte k;
		for (int i = 0; i < 3; i++) {
			// Slots past the existing characters get -1 and are drawn as empty frames. Selecting
			// one turns the soft key into create.
			k = i < game.menuLabels.length ? game.classIndices[i] : -1;
			final byte selc = (byte) (score == i ? 1 : 0);

			drawNinePatch(pad_x, offset_y, off_x, pad_y, getSmallImage(selc != 0 ? 42 : 47), getSmallImage(selc != 0 ? 43 : 48), getSmallImage(selc != 0 ? 44 : 49), getSmallImage(selc != 0 ? 45 : 50),
					getSmallImage(selc != 0 ? 46 : 51), selc != 0 ? 3094 : 722181);
			if (k != -1) {
				GameScreen.alwaysTrue();
			}

			if (GameScreen.isTouchedArea(pad_x, offset_y, off_x, pad_y)) {
				GameScreen.pendingKeyCode = 131072;
				score = i;
			}

			if (i < game.menuLabels.length) {
				final byte textOff_x = 50;
				drawStringColored(game.menuLabels[i], textOff_x, offset_y + 6, 20, (score == i ? 16777215 : 7039091));
				drawStringColored(new StringBuffer("LV:").append(game.levels[i]).toString(), textOff_x, offset_y + 6 + 21, 20, (score == i ? 16777215 : 7039091));
				drawStringColored(GameText.classNames[game.classIndices[i]], textOff_x, offset_y + 6 + 42, 20, (score == i ? 16777215 : 7039091));
			}

			offset_y += pad_y + 2;
		}

		showSoftKeys(score < game.menuLabels.length ? "Menu" : "Tạo mới", "Quay lại");
	}

	public final void drawCharacterDetail() {
		alpha = ResourceUtil.clampInt(alpha, menuRowCount + 2);
		drawTabs(game.chatNames, false);
		int offset_y = unitSize + 10;

		int pad_y = lineHeight;
		int pad_x = 20;
		int offx = 0;
		// The spirit block is drawn only when the current page has a positive cooldown entry.
		// Otherwise its four rows are skipped as blank space.
		if (game.cooldownTimes != null && pageIndex < game.cooldownTimes.length && game.cooldownTimes[pageIndex] > 0) {
			int tmp = (byte) 1;
			// The column limit depends on the row: 1 on the two button rows, the skill count on
			// row 2, and menuLimitS on the grid rows.
			if (alpha == 2) {
				tmp = game.skillSlots[pageIndex].length - 1;
			} else if (alpha > 2) {
				tmp = menuLimitS - 1;
			}
			mode = ResourceUtil.clampInt(mode, tmp);
			drawStringAt(new StringBuffer().append(game.chatNames[pageIndex]).append("Chi hồn").toString(), pad_x, offset_y, defaultColor, 0, 20);
			if (drawButton(game.stateFlags[pageIndex] ? "Huỷ bỏ" : "Hợp thể", GameScreen.screenWidth - 120, offset_y, 72, alpha == 0)) {
				alpha = 0;
				GameScreen.pendingKeyCode = 131072;
			}
			offset_y += pad_y;
			drawStringAt(new StringBuffer("Chủng tộc:").append(GameText.monsterTypes[game.monsterTypeIds[pageIndex]]).append("Hệ").toString(), pad_x, offset_y, defaultColor, 0, 20);
			if (drawButton("Vứt bỏ", GameScreen.screenWidth - 120, offset_y, 72, alpha == 1)) {
				alpha = 1;
			}
			offset_y += pad_y;
			offx = 0;
			textMode = 0;
			drawText(new StringBuffer("Thuộc tính:").append(game.chatTexts[pageIndex]).toString(), pad_x, offset_y, defaultColor);
			textMode = 1;
			offset_y += pad_y;
			drawStringAt("Kĩ năng:", pad_x, offset_y + 2, defaultColor, 0, 20);
			for (byte i = 0; i < game.skillSlots[pageIndex].length; i++) {
				final int off_x = 60 + (i * 25);
				if (isTouchedButton(off_x, offset_y)) {
					alpha = 2;
					mode = i;
					GameScreen.resetMessage();
				}

				final Item panel = game.skillSlots[pageIndex][i];
				if (alpha == 2 && mode == i) {
					drawHighlightAt(off_x, offset_y);
					GameScreen.selectedItem = panel;

					if (panel != null) {
						game.showTooltip(panel.name, off_x + (GameScreen.cellSize / 2), offset_y - (GameScreen.cellSize / 2));
					}
				}

				if (panel != null) {
					drawItemSlot(off_x, offset_y, panel.quality, panel.level, getPaletteColorAt(panel.category), panel.isUsable(), panel.grade, panel.value);
				}
			}

			offset_y += pad_y;
		} else {
			offset_y += pad_y << 2;
		}
		offset_y += 5;
		drawStringAt("Hồn phách: ", pad_x, offset_y, defaultColor, 0, 20);
		pad_x = 60;
		drawProgressBar(pad_x, offset_y + 3, GameScreen.screenWidth - 40 - 50, game.skillPower, game.skillRange, (byte) 3, true);
		offset_y += pad_y;
		pad_y = 25;
		pad_x = 20;
		int panel2;
		for (byte i = 0; i < menuRowCount; i++) {
			for (byte j = 0; j < menuLimitS; j++) {
				final int off_x = pad_x + (j * pad_y);
				panel2 = offset_y + (i * pad_y);
				if (isTouchedButton(off_x, panel2)) {
					// Grid rows start at alpha 3, after the two button rows and the skill row.
					alpha = (byte) (i + 3);
					mode = j;
					GameScreen.resetMessage();
				}

				int panel3;
				// Cells past skillType hold no item and only take touch input.
				if ((panel3 = (i * menuLimitS) + j) >= game.skillType) {
					isTouchedIcon(off_x, panel2);
				} else {
					final Item pd = Item.getFromList(game.itemLists[0], panel3);
					if (alpha == i + 3 && mode == j) {
						drawHighlightAt(off_x, panel2);
						GameScreen.selectedItem = pd;
						if (pd != null) {
							game.showTooltip(pd.name, off_x + (GameScreen.cellSize / 2), panel2 - (GameScreen.cellSize / 2));
						}
					}
					if (pd != null) {
						drawItemSlot(off_x, panel2, pd.quality, pd.level, getPaletteColorAt(pd.category), pd.isUsable(), pd.grade, pd.value);
					}
				}
			}
		}

		// The left key confirms on the button rows. On item rows it opens a menu only when an item
		// is selected, except on the first skill slot.
		message = alpha < 2 ? "Xác nhận" : GameScreen.selectedItem != null && (alpha != 2 || mode != 0) ? "Menu" : null;
		showTitle("Quay lại");
	}

	public final void drawSideMenu() {
		final Image img = getSmallImage(9);
		ImageUtil.drawImage(GameScreen.graphics, img, 0, 0, 20);
		int i;
		// Advances i to the first tile whose third entry equals the current map, or to
		// mapTiles.length if none does. The loop below resets i, so this result is never read.
		for (i = 0; i < mapTiles.length && GameScreen.currentMap != mapTiles[i][2];) {
			i++;
		}

		for (i = 0; i < mapTiles.length; i++) {
			if (GameScreen.isTouchedArea(mapTiles[i][0] - 10, mapTiles[i][1] - 10, 30, 30)) {
				if (score == i) {
					GameScreen.pendingKeyCode = 131072;
				} else {
					score = i;
				}
			}
		}

		final Image cursor = getSmallImage(58);
		// The cursor bobs by 3 pixels, switching every 3 frames: frameCounter / 3 alternates
		// between even and odd, so the offset is 0 or 3.
		ImageUtil.drawImage(GameScreen.graphics, cursor, mapTiles[score][0] + 15, mapTiles[score][1] + ((GameScreen.frameCounter / 3) % 2) * 3, 33);

		showSoftKeys("Menu", "Quay lại");
	}

	public final void drawStatsScreen() {
		showMessage(game.pendingAction, false);
		pageIndex = 0;

		// Nine slots are shown, numbered 0 to 8, and the selection wraps at both ends.
		if (score < 0) {
			score = 8;
		} else if (score > 8) {
			score = 0;
		}

		drawEquipSlots(game.itemLists[0]);

		textMode = 0;
		game.actionSlotCount = drawWrappedLines(25, 170, GameScreen.screenHeight - 170 - fontSize, TextUtil.wrap(game.descriptionText, GameScreen.screenWidth - (25 << 1)), game.actionSlot,
				defaultColor);
		showSoftKeys("Menu", "Quay lại");
	}

	public final void drawSettingsScreen() {
		showMessage("Thiết lập", true);

		int off_y = unitSize + 3;
		final int rowCount = drawListFrame(off_y, GameScreen.screenHeight - off_y - 50);
		// First visible row, chosen so the selected row stays on the last visible line. With score
		// 9 and 6 rows shown, rows 4 to 9 are drawn; while score is below rowCount the list starts
		// at 0.
		final int scnd = Math.max(0, score - rowCount + 1);
		off_y += 4;

		for (int i = scnd; i < scnd + rowCount; i++, off_y += lineHeight + 1) {
			String v;
			if (drawOption(23, off_y, GameScreen.screenWidth - 46, score == i)) {
				score = i;
				GameScreen.pendingKeyCode = 0;
				GameScreen.resetMessage();
			}

			// The stored permission is offset by one because entry 0 of each settingOptions row is
			// the label. A stored value that points past the last option is reset to 0 in storage
			// and shown as the first option.
			int row = SaveSettings.getPermission(i) + 1;
			if (row >= GameText.settingOptions[i].length) {
				row = 1;
				SaveSettings.setPermission(i, 0L);
			}

			if (score == i) {
				// A description list with one entry is shared by every option of that setting;
				// otherwise the description follows the chosen option.
				game.showTooltip(GameText.pkRuleDescriptions[i].length == 1 ? GameText.pkRuleDescriptions[i][0] : GameText.pkRuleDescriptions[i][row - 1], GameScreen.screenWidth / 2, off_y);
			}

			v = GameText.settingOptions[i][row];
			drawLabeledButton(GameText.settingOptions[i][0], v, 25, off_y + 5, score == i);
		}

		final Image img = getCachedImage(24);
		drawAligned(img, GameScreen.screenWidth / 2, GameScreen.screenHeight - 40 + ((GameScreen.frameCounter / 3) % 2), 16384);
		showSoftKeys("Lưu", "Quay lại");
	}

	public final void drawTrainingScreen() {
		int off_y;
		// alpha 0 to 2 are grid rows, 3 is the explore buttons and 4 is the reward store button.
		// Moving past either end wraps around.
		if (alpha > 4) {
			alpha = 0;
		} else if (alpha < 0) {
			alpha = 4;
		}

		// Row 3 holds the three explore buttons, so its column count is 3. Row 4 has a single
		// button, but mode still wraps over menuCountQ there.
		final byte cnt = alpha == 3 ? 3 : menuCountQ;
		if (mode >= cnt) {
			mode = 0;
		} else if (mode < 0) {
			mode = (byte) (cnt - 1);
		}

		drawTabs(GameText.tierNames, false);

		off_y = unitSize + 10;

		drawStringAt(new StringBuffer().append(GameText.tierNames[pageIndex]).append("Kho phần thưởng:").toString(), 20, off_y, defaultColor, 0, 20);
		off_y += 20;
		// Each grid row is 30 pixels tall, plus 10 for padding, so 4 rows make a 130 pixel box.
		final int blockH = 10 + (0x1e * menuGapP);
		drawBox(20, off_y, GameScreen.screenWidth - 40, blockH);
		off_y += 8;

		int i;
		String s;

		for (i = 0; i < menuGapP; i++) {
			for (int j = 0; j < menuCountQ; j++) {
				final int off_x = 30 + (j * 30);
				final int panel = off_y + (i * 30);
				final int slot = (i * menuCountQ) + j;
				isTouchedButton(off_x, panel);

				if (GameScreen.isTouchedArea(off_x, panel, rowSpacing, rowSpacing)) {
					alpha = (byte) i;
					mode = (byte) j;
					GameScreen.resetMessage();
				}

				if (alpha == i && mode == j) {
					drawHighlightAt(off_x, panel);
					GameScreen.selectedItem = Item.getFromList(game.itemLists[pageIndex], slot);
				}

				final Item pd = Item.getFromList(game.itemLists[pageIndex], slot);
				if (pd != null) {
					drawItemSlot(off_x, panel, pd.quality, pd.level, getPaletteColorAt(pd.category), pd.isUsable(), pd.grade, -1);
					if (alpha == i && mode == j) {
						game.showTooltip(pd.name, off_x, panel);
					}
				}
			}
		}

		off_y += blockH;

		if (drawButton("Thám hiểm 1 lần", 15, off_y, 67, alpha == 3 && mode == 0)) {
			alpha = 3;
			mode = 0;
			GameScreen.pendingKeyCode = 131072;
		}

		if (drawButton("Thám hiểm 10lần", 87, off_y, 67, alpha == 3 && mode == 1)) {
			alpha = 3;
			mode = 1;
			GameScreen.pendingKeyCode = 131072;
		}

		if (drawButton("Thám hiểm 30lần", 159, off_y, 67, alpha == 3 && mode == 2)) {
			alpha = 3;
			mode = 2;
			GameScreen.pendingKeyCode = 131072;
		}

		off_y += lineHeight;

		if (drawButton("Vào kho thưởng", 15, off_y, 67, alpha == 4)) {
			alpha = 4;
			mode = 0;
			GameScreen.pendingKeyCode = 131072;
		}

		s = "Chi phí thám hiểm:";
		// Costs are kept three per tier, so tier 2 with the third button reads statBases[8].
		// Nothing is read unless the explore row is selected.
		i = alpha == 3 && mode < 3 ? game.statBases[(pageIndex * 3) + mode] : 0;
		s = new StringBuffer().append(s).append(i).append(" ").append(formatTag(0, 9)).toString();

		textMode = 0;
		Painter.drawText(s, 87, off_y + 2, defaultColor);
		textMode = 1;

		drawBottomButtons();
		showSoftKeys("Xác nhận", "Quay lại");
	}
}
