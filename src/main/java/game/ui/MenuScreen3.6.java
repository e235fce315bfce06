/*
 * Renders menu panels onto GameScreen's canvas each frame and turns pointer hits into focus
 * changes. Most panel methods share the inherited frameCount as the focused-row index. Each one
 * bounds frameCount first, draws its rows, and moves frameCount to a row whenever
 * GameScreen.isInside reports a hit there. The action caption or title chosen afterwards depends
 * on that index. The item, appraisal and refine panels read their data from the game field, and
 * drawBodySlots paints the bottom HUD and writes GameScreen.pendingAction for tapped regions.
 * drawList, drawGrid and drawDetails lay out a MenuScreen's lines and pages, and drawList and
 * drawDetails end by calling screen.drawMenu.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws menu panels: item slots, gem, appraisal and refine panels, filter options,
// list and grid layouts, and the bottom HUD.
public final class MenuScreen3 extends UiPainter {
	private boolean closed = false;
	private GameScreen game;
	public byte gap = 25;

	/**
	 * Row focus follows frameCount: 0 is the typed-key row at the top, and i + 1 is filter row i.
	 * The row pitch splits the panel height, minus 6, evenly among the row count that
	 * drawListPanel returns.
	 */
	public final void drawSearchScreen() {
		showMessage("T\u00ecm h\u00e0ng", true);
		int top = columns + 3;
		int height = GameScreen.screenHeight - top - 30;
		int rows = drawListPanel(top, height);
		top += 5;
		int rowHeight = (height - 6) / rows;
		int rowY = top;
		UiPainter.drawTextLine(GameTexts.columnHeaders[0], 25, top, 20, frameCount == 0 ? highlightColor : defaultColor);
		UiPainter.drawFramedRect(75, top, GameScreen.screenWidth / 2, rowHeight / 2, defaultColor, defaultColor);
		UiPainter.drawTextLine(GameScreen.instance.pendingKey, 80, top, 20, highlightColor);
		for (int i = 0; i < GameTexts.filterOptions.length; i++) {
			rowY += rowHeight;
			// Element 0 of each filterOptions row is its label, passed as the first argument on
			// the next call, so the stored selection is shifted by one. For example, selections[1]
			// == 0 shows filterOptions[0][1].
			int option = GameScreen.instance.selections[i + 1] + 1;
			String value = GameTexts.filterOptions[i][option];
			drawOptionRow(GameTexts.filterOptions[i][0], value, 25, rowY + 5, frameCount == i + 1);
		}
		drawCaptions("T\u00ecm", "Quay l\u1ea1i");
	}

	private void drawEquipSlots(int x, int y) {
		// Focus 0 is the main item button and 1 to 3 are the extra slots; with no selected item,
		// focus is forced back to the main button.
		frameCount = ResourceUtil.clampInt(frameCount, 3);
		if (game.selectedItem == null) {
			frameCount = 0;
		}
		if (drawItemButton(game.selectedItem, "Th\u00eam trang b\u1ecb", 25, y, defaultColor, frameCount == 0, null, null)) {
			frameCount = 0;
		}
		int rowY = y + lineHeight;
		for (int i = 0; i < 3; i++) {
			String hint = "";
			// The hint is only filled in when gemIndices exists, and gemIndices[i] picks the gem
			// name shown for slot i.
			if (game.gemIndices != null) {
				hint = hint + "C\u00f3 th\u1ec3 kh\u1ea3m v\u00e0o" + GameTexts.gemNames[game.gemIndices[i]];
			}
			Item item = Item.getFromVector(game.extraItems, i);
			// A tap on a slot moves focus, and plays a sound, only when both extraItems and a
			// selected item are present.
			if (drawItemButton(item, hint, 25, rowY, defaultColor, frameCount == i + 1, null, null) && game.extraItems != null && game.selectedItem != null) {
				frameCount = i + 1;
				GameScreen.playSound();
			}
			// The description of the focused slot is shown at mid-screen beside its row, and only
			// if that slot holds an item.
			if (frameCount == i + 1 && item != null) {
				game.showTextAt(item.description, GameScreen.screenWidth / 2, rowY);
			}
			rowY += lineHeight;
		}
		drawLabelValueRow(25, rowY + 5, "Chi ti\u00eauV\u00e0ng:", game.fee + "", false);
		String action = "Th\u00eam";
		// The left caption depends on focus: an extra slot gets one of two captions, chosen by
		// whether it holds an item; otherwise the caption depends on whether a main item is
		// selected.
		if (frameCount > 0) {
			action = Item.getFromVector(game.extraItems, frameCount - 1) != null ? "B\u1ecf" : "Kh\u1ea3m n\u1ea1m";
		} else if (game.selectedItem != null) {
			action = "Thay \u0111\u1ed5i";
		}
		drawCaptions(action, "Quay l\u1ea1i");
	}

	private void drawAppraisal(int x, int y) {
		// How far focus can go depends on the selected item's type. For example, type 3 gives
		// maxIndex 2, so only result rows 1 and 2 are reachable; with no item, focus stays at 0.
		int maxIndex;
		if (game.selectedItem == null) {
			frameCount = 0;
			maxIndex = 0;
		} else {
			maxIndex = game.selectedItem.type - 1;
		}
		frameCount = ResourceUtil.clampInt(frameCount, maxIndex);
		// The card shown in the first row is looked up by the focused result row, frameCount - 1.
		Item card = Item.getFromVector(game.enhanceItems, frameCount - 1);
		drawItemButton(card, "Th\u1ebb gi\u00e1m \u0111\u1ecbnh(T\u1ef1 \u0111\u1ed9ng)", 25, y, defaultColor, false,
				card != null ? card.count + "/1" : null, null);
		int rowY = y + lineHeight;
		if (drawItemButton(game.selectedItem, "Th\u00eam trang b\u1ecb", 25, rowY, defaultColor, frameCount == 0, null, null)) {
			frameCount = 0;
		}
		titleText = null;
		if (frameCount == 0) {
			titleText = game.selectedItem == null ? "Th\u00eam" : "Thay \u0111\u1ed5i";
		}
		rowY += lineHeight;
		int step = GameScreen.screenHeight / 10;
		for (int i = 0; i < 4; i++) {
			// A tap on result row i sets focus to i + 1, whether or not a result string exists.
			if (drawLabelValueRow(25, rowY, "Hi\u1ec7u qu\u1ea3:", game.enhanceResults != null ? game.enhanceResults[i] : null, false)) {
				frameCount = i + 1;
			}
			if (frameCount == i + 1) {
				// Focus past the current enhanceTier is pulled back to enhanceTier + 1. For
				// example, with enhanceTier 1, a tap on the fourth row (frameCount 4) snaps focus
				// to 2. That row has already been passed in this loop, so its bar appears on the
				// next frame.
				if (i > game.enhanceTier) {
					frameCount = game.enhanceTier + 1;
				} else {
					drawBottomBar(rowY);
				}
				// The title is set only when the focused row is exactly the current tier; lower
				// tiers clear it.
				titleText = i == game.enhanceTier ? "Gi\u00e1m \u0111\u1ecbnh" : null;
			}
			rowY += step;
		}
		// On screens shorter than 300 pixels, the fee row moves to the right half near the top
		// instead of below the result rows.
		if (GameScreen.screenHeight < 300) {
			x = GameScreen.screenWidth / 2;
			rowY = columns + 10;
		}
		drawLabelValueRow(x, rowY + 5, "Chi ti\u00eauV\u00e0ng:", game.enhanceFee + "", false);
		setHeader("Quay l\u1ea1i");
	}

	private void drawRefine(int x, int y) {
		frameCount = ResourceUtil.clampInt(frameCount, 3);
		if (game.selectedItem == null) {
			frameCount = 0;
		}
		drawItemButton(game.extraItem, GameTexts.refineTexts[0], 25, y, defaultColor, false,
				game.extraItem != null ? game.extraItem.count + "/1" : null, null);
		int rowY = y + lineHeight;
		if (drawItemButton(game.selectedItem, "Th\u00eam trang b\u1ecb", 25, rowY, defaultColor, frameCount == 0, "", null)) {
			frameCount = 0;
		}
		String action = game.selectedItem == null ? "Th\u00eam" : "Thay \u0111\u1ed5i";
		rowY += lineHeight;
		int step = GameScreen.screenHeight / 10;
		for (int i = 0; i < 3; i++) {
			// The colour is reset for every row, so a colour set while drawing the previous row
			// does not carry over.
			GameScreen.canvasGraphics.setColor(defaultColor);
			String value = null;
			if (game.refineValues != null) {
				// An empty refine value is shown as refineTexts[1] rather than as a blank; the
				// values array is read only when it exists.
				value = game.refineValues[i].equals("") ? GameTexts.refineTexts[1] : game.refineValues[i];
			}
			if (drawLabelValueRow(25, rowY, GameTexts.refineTexts[2], value, false)) {
				frameCount = i + 1;
			}
			if (frameCount == i + 1) {
				drawBottomBar(rowY);
				// The caption for the focused row depends on whether its refine value is empty.
				action = game.refineValues != null && game.refineValues[i].equals("") ? "Tinh luy\u1ec7n" : "Luy\u1ec7n l\u1ea1i";
			}
			rowY += step;
		}
		drawLabelValueRow(25, rowY + 5, "Chi ti\u00eauV\u00e0ng:", game.refineFee + "", false);
		drawCaptions(action, "Quay l\u1ea1i");
	}

	public static void openEquipDialog() {
		// Whatever clearBuffers(2208) returns is placed at the screen centre.
		AnimCache.setPos(GameScreen.clearBuffers(2208), GameScreen.screenWidth / 2, GameScreen.screenHeight / 2);
	}

	/**
	 * Draws an item (or, with no item, the label) as a selectable button and returns whether the
	 * pointer lies in the fixed 60 by 20 area at x, y, whatever the text width. An item whose
	 * value is 0 falls back to the label; a value of -1 draws no icon and passes null text. A
	 * suffix of "NUM" moves the stack count onto the icon, any other suffix is appended to the
	 * title, and a null suffix leaves the count at -1.
	 */
	public final boolean drawItemButton(Item item, String label, int x, int y, int color, boolean selected, String suffix, String extra) {
		checkOkButton(x, y);
		String text;
		if (item != null && item.value != 0) {
			if (item.value == -1) {
				text = null;
			} else {
				text = item.getTitle();
				short count = -1;
				if (suffix != null) {
					// "NUM" shows the stack count on the icon instead of appending text
					if (suffix.equals("NUM")) {
						count = item.count;
					} else {
						text = text + suffix;
					}
				}
				drawItemIcon(x, y, item.level, item.quality, UiPainter.getIndexedColor(item.type), item.isUsable(), -1, count);
			}
		} else {
			text = label;
		}
		drawChoice(x + 40 - 10, y + 2, TextUtil.textWidth(text) + 20, selected);
		UiPainter.drawLabel(text, x + 40, y + 2, color);
		if (selected) {
			drawFrameAt(x, y);
		}
		return GameScreen.isInside(x, y, 60, 20);
	}

	public final void drawFilterOptions() {
		// Row 0 is the filter-name row and rows 1 onward are reviveActions; each row keeps its own
		// choice in game.selections[row].
		frameCount = ResourceUtil.clampInt(frameCount, GameTexts.reviveActions.length);
		// For row 0, the bound is filterLimits.length; for other rows, it is the last valid index
		// of that row's option list.
		int limit = frameCount == 0 ? game.filterLimits.length : GameTexts.reviveOptions[frameCount - 1].length - 1;
		game.selections[frameCount] = ResourceUtil.clampInt(game.selections[frameCount], limit);
		showMessage(GameTexts.autoTexts[0], false);
		int rowY = columns - 5;
		int step = GameScreen.screenHeight / 11;
		int boxWidth = GameScreen.screenWidth / 2 + 20;
		int left = (GameScreen.screenWidth - boxWidth) / 2 - 25;
		// Shadowing is switched off only for the heading and restored before the rows.
		shadowMode = 0;
		UiPainter.drawRichText(GameTexts.autoTexts[1], GameScreen.screenWidth / 2, rowY, 17, defaultColor);
		shadowMode = 1;
		rowY += step - 3;
		if (drawCheckbox(frameCount == 0, left, rowY, boxWidth + 50)) {
			frameCount = 0;
		}
		String filterName = "Kh\u00f4ng";
		if (game.filterNames.length > 0) {
			// Selection 0 means every filter, and n > 0 picks filterNames[n - 1]. So with two
			// names, 0 to 2 are valid and 3 is reset to 0.
			if (game.selections[0] > game.filterNames.length) {
				game.selections[0] = 0;
			}
			filterName = game.selections[0] == 0 ? "To\u00e0n b\u1ed9" : game.filterNames[game.selections[0] - 1];
		}
		if (drawChoice(GameScreen.screenWidth / 2 - boxWidth / 2, rowY + 1, boxWidth, frameCount == 0)) {
			frameCount = 0;
		}
		UiPainter.drawRichText(filterName, GameScreen.screenWidth / 2, rowY + 1, 17, defaultColor);
		rowY += step;
		drawBox(15, rowY, GameScreen.screenWidth - 30, GameScreen.screenHeight - rowY - 25);
		rowY += 10;
		for (int i = 0; i < GameTexts.reviveActions.length; i++) {
			// Out-of-range choices, for example after the option lists change, are reset to 0 so
			// the index on the next call stays inside the array.
			if (game.selections[i + 1] >= GameTexts.reviveOptions[i].length) {
				game.selections[i + 1] = 0;
			}
			drawOptionRow(GameTexts.reviveActions[i], GameTexts.reviveOptions[i][game.selections[i + 1]], 50, rowY, frameCount == i + 1);
			// The tap area of each option row starts at the left of the filter box and spans
			// almost the full screen width.
			if (GameScreen.isInside(left, rowY, GameScreen.screenWidth - 30, GameScreen.rowHeight)) {
				frameCount = i + 1;
			}
			rowY += step;
		}
		drawCaptions("Auto", "Tho\u00e1t");
	}

	// The first 32 pixels are drawn as is, the rest as a mirrored copy of the image.
	private static void drawProgressBar(int x, int y, int width, Image image) {
		// Worked example: width 50 draws the first 32 columns unchanged, then 18 columns taken
		// from source x 14, mirrored at x + 32. Widths of 32 or less skip the second part.
		int leftWidth = width > 32 ? 32 : width;
		int rightWidth = width > 32 ? width - 32 : 0;
		if (leftWidth > 0) {
			ImageUtils.drawImageRegion(GameScreen.canvasGraphics, image, 0, 0, leftWidth, image.getHeight(), 0, x, y, 20);
		}
		if (rightWidth > 0) {
			ImageUtils.drawImageRegion(GameScreen.canvasGraphics, image, 32 - rightWidth, 0, rightWidth, image.getHeight(), 2, x + 32, y, 20);
		}
	}

	public final void drawBodySlots(Graphics graphics) {
		Image frame = getCachedImage(30);
		ImageUtils.drawImage(GameScreen.canvasGraphics, frame, GameScreen.screenWidth / 2, GameScreen.screenHeight, 40);
		ImageUtils.drawImageAligned(GameScreen.canvasGraphics, frame, 2, GameScreen.screenWidth / 2, GameScreen.screenHeight, 36);
		ImageUtils.drawImage(GameScreen.canvasGraphics, getCachedImage(31), GameScreen.screenWidth / 2, GameScreen.screenHeight - 14, 33);
		// A tap on the centre button area queues action 1024 for GameScreen to handle.
		if (GameScreen.isInside(GameScreen.screenWidth / 2 - 25, GameScreen.screenHeight - 36, 50, 36)) {
			GameScreen.pendingAction = 1024;
		}
		if (GameScreen.player != null) {
			// Multiplication comes before the integer division. hpPercent 10 gives 212 * 10 / 25 =
			// 84 pixels, and 25 gives the full 212.
			int hpWidth = 212 * GameScreen.player.hpPercent / 25;
			drawRepeatedH(getCachedImage(33), 0, GameScreen.screenWidth / 2 - 106, GameScreen.screenHeight - 3, hpWidth, true);
		}
		Image digits = getCachedImage(36);
		ImageUtils.drawImage(GameScreen.canvasGraphics, getCachedImage(32), GameScreen.screenWidth / 2, GameScreen.screenHeight, 33);
		// This reads player, so it is drawn only when a player exists.
		if (GameScreen.player != null) {
			ImageUtils.drawNumber(graphics, digits, GameScreen.player.displayValue, GameScreen.screenWidth / 2 + 5, GameScreen.screenHeight, digits.getWidth() / 10, 33);
		}
		if (GameScreen.player != null) {
			// At 25, each bar reaches 64 pixels: 32 drawn plainly plus 32 mirrored by
			// drawProgressBar.
			int mpWidth = 64 * GameScreen.player.mpPercent / 25;
			drawProgressBar(GameScreen.screenWidth / 2 - 99, GameScreen.screenHeight - 31, mpWidth, getCachedImage(34));
			int spWidth = 64 * GameScreen.player.spPercent / 25;
			drawProgressBar(GameScreen.screenWidth / 2 + 35, GameScreen.screenHeight - 31, spWidth, getCachedImage(35));
		}
		int slotX = GameScreen.screenWidth / 2 - 104;
		int slotY = GameScreen.screenHeight - 24;
		// page offsets into the slot arrays, so the eight visible slots read entries 0 to 7 or 8
		// to 15 depending on the profile value.
		byte page = (byte) (PlayerProfile.getPkRight(13) == 0 ? 0 : 8);
		for (int i = 0; i < 8; i++) {
			// Slot taps only queue a key action while gameState is 4.
			if (GameScreen.isInside(slotX, slotY - 3, borderWidth + 3, borderWidth + 3) && GameScreen.gameState == 4) {
				GameScreen.pendingAction = MenuPanel.keyCodes[i];
			}
			// The last slot also shows a placeholder when empty, and its badge timer is read from
			// badgeValues[i] without the page offset.
			if (i == 7) {
				if (game.slotCounts[page + i] <= 0) {
					drawImageAdvance(slotX, slotY, 4, 10, 20);
				}
				if (game.badgeValues[i] > 0 && game.badgeCounts[i] > 0) {
					drawPieTimer(graphics, slotX - 1, slotY - 1, game.badgeValues[i], game.badgeCounts[i]);
				} else if (game.badgeFallback > 0) {
					drawPieTimer(graphics, slotX - 1, slotY - 1, game.badgeFallback, GameScreen.getSlotValue(1));
				}
			}
			if (game.slotCounts[page + i] > 0) {
				// Kind -1 draws icon kind 0 with the icon index mapped through GameTexts.keyCodes,
				// one pixel higher.
				if (game.slotKinds[page + i] == -1) {
					drawImageAdvance(slotX, slotY - 1, 0, GameTexts.keyCodes[game.slotIcons[page + i]], 20);
				} else {
					drawImageAdvance(slotX, slotY, game.slotKinds[page + i], game.slotIcons[page + i], 20);
				}
				if (game.badgeValues[page + i] > 0 && game.badgeCounts[page + i] > 0) {
					drawPieTimer(graphics, slotX - 1, slotY - 1, game.badgeValues[page + i], game.badgeCounts[page + i]);
				} else if (game.badgeFallback > 0) {
					drawPieTimer(graphics, slotX - 1, slotY - 1, game.badgeFallback, GameScreen.getSlotValue(1));
				}
				// The number overlay is skipped for kinds 4 and -1.
				if (game.slotKinds[page + i] != 4 && game.slotKinds[page + i] != -1) {
					ImageUtils.drawNumber(graphics, digits, game.slotOffsets[page + i], slotX + borderWidth - 2, slotY + borderWidth - 1, digits.getWidth() / 10, 40);
				}
			}
			ImageUtils.drawNumber(graphics, digits, i + 1, slotX + borderWidth / 2, GameScreen.screenHeight - 20, digits.getWidth() / 10, 33);
			slotX += 19;
			// Slots are 19 pixels apart, and an extra 58 pixels after the fourth slot splits them
			// into two groups of four around the centre button.
			if (i == 3) {
				slotX += 58;
			}
		}
		if (GameScreen.player != null) {
			GameScreen.player.drawStatus(16, GameScreen.screenHeight - 44);
		}
	}

	public final void drawList(MenuScreen screen) {
		if (screen.subLines == null) {
			return;
		}
		drawTabs(screen.bodyLines != null ? screen.bodyLines : new String[]{screen.title}, false);
		int top = columns + 5;
		int height = GameScreen.screenHeight - top - padding;
		// The number of whole rows of rowHeight + 2 that fit between the tabs and the bottom
		// padding.
		int visible = height / (GameScreen.rowHeight + 2);
		int count = screen.subLines.length > visible ? visible : screen.subLines.length;
		screen.columnCount = (byte) (screen.subLines.length > visible ? screen.subLines.length - visible + 1 : 1);
		int step = GameScreen.rowHeight + 2;
		// Lines are drawn in colour 0, then defaultColor is restored to baseColor before the menu
		// is drawn.
		defaultColor = 0;
		for (int i = 0; i < count; i++) {
			UiPainter.drawLabel(screen.subLines[screen.scrollOffset + i], 25, top + i * step, defaultColor);
		}
		defaultColor = baseColor;
		screen.drawMenu();
	}

	public final void drawGrid(MenuScreen screen, boolean withItem) {
		// && binds tighter than ||, so the panel exits to the menu when items are needed but
		// worldItems is null, or when there are no body lines at all.
		if (withItem && GameScreen.worldItems == null || screen.bodyLines == null) {
			game.exitToMenu();
			return;
		}
		drawBackground();
		int perPage = Math.min(6, screen.bodyLines.length);
		// Panel height covers fixed chrome, one row per visible line (at most 6) and 22 pixels per
		// item button.
		int height = 80 + perPage * GameScreen.rowHeight + screen.items.size() * 22;
		int rowY = (GameScreen.screenHeight - height) / 2 - 6;
		int margin = drawBanner(rowY, height);
		int closeX = GameScreen.screenWidth - margin - 20;
		int closeY = rowY;
		Image closeIcon = UiPainter.getSmallImage(54);
		ImageUtils.drawImage(GameScreen.canvasGraphics, closeIcon, closeX, closeY, 20);
		if (GameScreen.isInside(closeX, closeY, 20, 20)) {
			// A tap on the close icon queues action 524288.
			GameScreen.pendingAction = 524288;
		}
		int width = GameScreen.screenWidth - 2 * margin;
		if (screen.title != null) {
			UiPainter.drawTextAt(screen.title, GameScreen.screenWidth / 2, rowY + 13, 1877247, 0, 17);
			rowY += 8;
		}
		if (withItem && screen.listOffset >= 0 && screen.listOffset < GameScreen.worldItems.length) {
			GameScreen.worldItems[screen.listOffset].draw(margin + 35, rowY + 15);
		}
		rowY += 6;
		int textX = margin - 30;
		// The page count is the line count divided by perPage, rounded up. For example, 13 lines
		// at 6 per page give 3 pages.
		screen.columnCount = (byte) (screen.bodyLines.length % perPage > 0 ? screen.bodyLines.length / perPage + 1 : screen.bodyLines.length / perPage);
		for (int i = 0; i < perPage; i++) {
			int line = screen.scrollOffset * perPage + i;
			if (line >= 0 && line < screen.bodyLines.length) {
				UiPainter.drawLabel(screen.bodyLines[line], textX + 45, rowY + 17 + i * GameScreen.rowHeight, defaultColor);
			}
		}
		int buttonX = (GameScreen.screenWidth - width) / 2;
		int buttonY = rowY + (perPage * GameScreen.rowHeight + 22);
		// The counter shows the current page as scrollOffset + 1 out of columnCount.
		drawCounter(GameScreen.screenWidth / 4, buttonY, GameScreen.screenWidth / 2, screen.scrollOffset + 1, screen.columnCount);
		buttonY += 20;
		buttonX += 10;
		width -= 20;
		if (screen.items.size() > 0) {
			for (byte i = 0; i < screen.items.size(); i++) {
				String text = ((ItemInfo) screen.items.elementAt(i)).description;
				int itemY = buttonY + i * 22;
				// The selected item button uses the two small images instead of a plain window.
				if (i != screen.selectedIndex) {
					drawWindow(buttonX, itemY, width, 19);
				} else {
					UiPainter.drawSelectableImage(buttonX, itemY, width, UiPainter.getSmallImage(52), UiPainter.getSmallImage(53));
				}
				UiPainter.drawRichText(text, buttonX + 10, itemY + 2, 20, defaultColor);
				// A tap both selects that item and queues action 131072.
				if (GameScreen.isInside(buttonX, itemY, width, 19)) {
					GameScreen.pendingAction = 131072;
					screen.selectedIndex = i;
				}
			}
		}
	}

	public final void drawTitleBox(int value, int max) {
		int width = GameScreen.screenWidth / 3;
		// A zero maximum is replaced by 1 before reaching the gauge.
		if (max == 0) {
			max = 1;
		}
		drawGauge(GameScreen.screenWidth / 2 - width / 2, GameScreen.screenHeight - padding - 75, width, value, max, (byte) 3, false);
	}

	public final void drawDetails(MenuScreen screen) {
		drawTabs(screen.bodyLines != null ? screen.bodyLines : new String[]{screen.title}, true);
		int rowY = columns;
		if (!"".equals(screen.caption)) {
			// drawScrollList returns how many wrapped lines it drew; that count times the row
			// height, plus 4, moves the rest of the panel down.
			rowY += UiPainter.drawScrollList(TextUtil.wrapLines(screen.caption, GameScreen.screenWidth - 44), 22, rowY + 2, GameScreen.rowHeight, 10, defaultColor) * GameScreen.rowHeight + 4;
		}
		if (screen.subLines != null && screen.subLines.length > 0 && !"".equals(screen.subLines[0])) {
			String[] parts = screen.subLines;
			int partsY = rowY + 2;
			// The first part is drawn at the left and the last at the right; a middle part is only
			// drawn when there are exactly three.
			drawLabel2(parts[0], 22, partsY, 20);
			drawLabel2(parts[parts.length - 1], GameScreen.screenWidth - 22, partsY, 24);
			if (parts.length == 3) {
				drawLabel2(parts[1], GameScreen.screenWidth / 2, partsY, 17);
			}
			rowY += 23;
		}
		// The bottom margin uses the page count from the previous frame, since cursorX is
		// recomputed below. The page counter, which needs the extra space, is only drawn when
		// there is more than one page.
		int bottom = cursorX > 1 ? 50 : 33;
		int available = GameScreen.screenHeight - bottom - rowY;
		int rows = drawListPanel(rowY, GameScreen.screenHeight - rowY - bottom);
		int spacing = (available - lineHeight * rows - rows) / rows;
		rowY += 3;
		// cursorX is the number of pages, rounded up, and cursorY is the current page.
		// scrollOffset is the focused row within the page.
		cursorX = (byte) (screen.nearbyPlayers.size() / rows);
		if (screen.nearbyPlayers.size() % rows > 0) {
			cursorX++;
		}
		// A non-negative rowCount requests a jump to an absolute entry. For example, with 5 rows
		// per page, rowCount 12 selects page 2 and row 2, and rowCount is then cleared to -1 so
		// the jump happens once.
		if (screen.rowCount >= 0 && screen.rowCount < screen.nearbyPlayers.size()) {
			cursorY = (byte) (screen.rowCount / rows);
			screen.scrollOffset = (byte) (screen.rowCount % rows);
			screen.rowCount = -1;
		}
		cursorY = ResourceUtil.clampInt(cursorY, cursorX - 1);
		if (screen.scrollOffset < 0) {
			screen.scrollOffset = 0;
		} else if (screen.scrollOffset >= rows) {
			screen.scrollOffset = (byte) (rows - 1);
		}
		// In mode 1, the view is refreshed both before and after the rows are drawn.
		if (screen.mode == 1) {
			GameScreen.refreshView();
		}
		for (byte row = 0; row < rows; row++) {
			int index = cursorY * rows + row;
			Vector entries = screen.nearbyPlayers;
			ItemInfo entry = entries != null && index >= 0 && index < entries.size() ? (ItemInfo) entries.elementAt(index) : null;
			// Drawing stops at the first missing entry on a short last page. Focus on or past that
			// row falls back to row 0.
			if (entry == null) {
				if (screen.scrollOffset >= row) {
					screen.scrollOffset = 0;
				}
				break;
			}
			// Entries whose extra text is empty cannot be selected by tapping; the sound only
			// plays when the entry has a name.
			if (!"".equals(entry.extra) && drawToggle(23, rowY, GameScreen.screenWidth - 46, screen.scrollOffset == row)) {
				screen.scrollOffset = row;
				if (!"".equals(entry.name)) {
					GameScreen.playSound();
				}
			}
			if (screen.scrollOffset == row) {
				// The focused row is published through the static MenuScreen.focusedItem for use
				// outside this method.
				MenuScreen.focusedItem = entry;
				if (!"".equals(entry.name)) {
					game.showTextAt(entry.name, GameScreen.screenWidth / 2, rowY);
				}
			}
			if (screen.rowStyle == 10) {
				// '&' splits the row into left, centre and right columns
				GameScreen.canvasGraphics.setColor(defaultColor);
				String text = entry.description;
				int textY = rowY + 5;
				// Worked cases: "a&b&c" puts a at the left, b in the centre and c at the right,
				// and "a&b" puts a at the left and b at the right. With no '&', first is -1, so
				// the whole text is drawn right-aligned.
				int first = text.indexOf('&');
				if (first != -1) {
					UiPainter.drawLabel(text.substring(0, first), 28, textY, GameScreen.canvasGraphics.getColor());
				}
				int second = text.indexOf('&', first + 1);
				if (second == -1) {
					UiPainter.drawRichText(text.substring(first + 1, text.length()), GameScreen.screenWidth - 28, textY, 24, GameScreen.canvasGraphics.getColor());
				} else {
					UiPainter.drawRichText(text.substring(first + 1, second), GameScreen.screenWidth / 2, textY, 17, GameScreen.canvasGraphics.getColor());
					UiPainter.drawRichText(text.substring(second + 1, text.length()), GameScreen.screenWidth - 28, textY, 24, GameScreen.canvasGraphics.getColor());
				}
			} else {
				UiPainter.drawLabel(entry.description, 28, rowY + 5, defaultColor);
			}
			// Rows are spaced by lineHeight plus the leftover height spread across the rows.
			rowY += lineHeight + spacing;
		}
		if (screen.mode == 1) {
			GameScreen.refreshView();
		}
		if (cursorX > 1) {
			drawCounter(GameScreen.screenWidth / 4, GameScreen.screenHeight - 50, GameScreen.screenWidth / 2, cursorY + 1, cursorX);
		}
		screen.drawMenu();
	}
}
