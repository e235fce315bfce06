package game.ui;

import b.Static;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract base that mixes per-instance layout fields and the title drawing with a large set of
 * static helpers. ProfessionData is implemented to reach labelFont.
 */
public abstract class UiPainter implements ProfessionData {
	public byte offsetY = 18;
	public byte flags = 0;
	/**
	 * Computed once per instance from the screen width at construction time, so later changes to
	 * GameScreen.width do not affect it.
	 */
	public short maxWidth = (short) (GameScreen.width - 50);
	public short[][] tileGrid;
	public short[][] tileMap;
	public static byte columns;
	public static byte hudTop;
	public static byte padding;
	public static byte borderWidth;
	public static byte marginX;
	public static byte lineSpacing;
	public static int defaultWidth;
	public static byte iconSize;
	public static short panelWidth;
	public static short panelHeight;
	public static int defaultColor;
	public static int baseColor;
	public static int highlightColor;
	/**
	 * Color table addressed by "|NN" tags through getPaletteColor. Index 0 and any out-of-range
	 * index return defaultColor instead of an entry.
	 */
	public static int[] palette;
	public static byte[] paletteIndices;
	public static String[] names;
	/**
	 * A value of 1 means plain text in drawShadowedText; any other value is passed to
	 * TextUtil.drawOutlined as its mode.
	 */
	public static int shadowMode;
	public static byte lineHeight;
	public static byte state;
	public static boolean dirty;
	public static byte menuColumns;
	public static byte menuRows;
	public static byte cursorX;
	public static byte cursorY;
	public static byte scrollX;
	public static byte scrollY;
	public static int frameCount;
	public static String titleText;
	public static String subtitleText;
	public static short titleX;
	public static short titleY;
	public static short iconX;
	public static byte minLevel;
	public static byte maxLevel;
	public static byte cellMargin;
	public static byte cellPadding;
	public static byte barLength;
	public static byte barSpacing;
	public static byte segmentCount;
	/**
	 * Keyed by the decimal string of the id, and it also stores the placeholder for failed loads.
	 * It is null after clears until cinitclone runs.
	 */
	private static Hashtable imageCache;
	public static Hashtable smallImageCache;
	/**
	 * One offset shared by every auto-scrolling list, so two lists drawn in the same frame advance
	 * and reset each other's position.
	 */
	private static byte scrollOffset;

	/**
	 * Null or empty text draws nothing. The frame extends 5 px past the text on each side, is
	 * lineHeight + 4 tall, and the white text sits 2 px below its top.
	 */
	public static void drawTooltip(int x, int y, String text, int alignment) {
		if (text == null || text.length() <= 0) {
			return;
		}
		int width = TextUtil.textWidth(text);
		int boxHeight = GameScreen.lineHeight + 4;
		x = ImageUtils.alignX(x, width, alignment);
		y = ImageUtils.alignY(y, width, alignment);
		drawRoundedFrame(x - 5, y, width + 10, boxHeight);
		drawLabel(text, x, y + 2, 0xffffff);
	}

	/**
	 * Empty or null text returns 2 as a nominal width. Anchor 20 is Graphics.TOP|Graphics.LEFT.
	 */
	public static int drawLabel(String text, int x, int y, int color) {
		if (text == null || text.equals("")) {
			return 2;
		}
		return drawRichText(text, x, y, 20, color);
	}

	/**
	 * Returns the width of the raw string with its tags included, not the width actually painted.
	 * The "@@" form is parsed without a try block, so fewer than five numbers, or a non-numeric
	 * one, throws out of this method.
	 */
	public static int drawRichText(String text, int x, int y, int alignment, int color) {
		if (text == null || text.equals("")) {
			return 2;
		}
		Image img;
		int segmentStart = 0;
		int idx;
		// "@@w/h/mode/width/vertical" draws an inline item instead of text
		if (text.startsWith("@@")) {
			String[] nums = TextUtil.split(text.substring(2), "/");
			int w = Integer.parseInt(nums[0]);
			int h = Integer.parseInt(nums[1]);
			byte mode = Byte.parseByte(nums[2]);
			int interval = Integer.parseInt(nums[3]);
			boolean isVertical = Integer.parseInt(nums[4]) == 1;
			x = ImageUtils.alignX(x, interval, alignment);
			GameScreen.renderer.drawInlineItem(x, y + 2, interval, w, h, mode, isVertical);
			return interval;
		}
		// Alignment uses the width of the raw tagged string, so tags shift centered or
		// right-aligned text slightly.
		x = ImageUtils.alignX(x, TextUtil.textWidth(text), alignment);
		y = ImageUtils.alignY(y, GameScreen.lineHeight, alignment);
		Graphics g = GameScreen.graphics;
		// an image tag is "\u03ba" followed by three digits: sprite index and two-digit frame index
		idx = text.indexOf("\u03ba");
		// A tag needs three characters after the marker. A marker within the last three characters
		// is drawn as ordinary text.
		while (idx != -1 && idx + 4 <= text.length()) {
			if (idx >= segmentStart) {
				int imgId;
				try {
					imgId = Integer.parseInt(text.substring(idx + 1, idx + 4));
					img = GameScreen.getImage(imgId / 100, imgId % 100);
					if (img == null) {
						// An unknown image or unparsable digits leaves segmentStart unchanged. The
						// marker and digits are then printed literally as part of the next text
						// piece.
						idx = text.indexOf("\u03ba", idx + 1);
						continue;
					}
				} catch (Exception exception) {
					idx = text.indexOf("\u03ba", idx + 1);
					continue;
				}
				// Draws the text before the tag and then reads back the color it ended on, so a
				// "|NN" tag before an image still colors the text after it.
				x += drawColoredText(g, text.substring(segmentStart, idx), x, y, 20, color);
				color = g.getColor();
				if (img != null) {
					// Centers the image vertically in the text line, then leaves a 1 px gap before
					// the following text.
					ImageUtils.drawImage(g, img, x, y + (GameScreen.lineHeight - img.getHeight()) / 2, 20);
					x += img.getWidth() + 1;
				}
			}
			// Skips the marker and its three digits so they are not printed.
			segmentStart = idx + 4;
			idx = text.indexOf("\u03ba", idx + 4);
		}
		drawColoredText(g, segmentStart > 0 ? text.substring(segmentStart) : text, x, y, 20, color);
		return TextUtil.textWidth(text);
	}

	/**
	 * Returns the advance for the next item: the image width plus 2 px, or 0 when the sprite is
	 * missing.
	 */
	public static int drawImageAdvance(int x, int y, int spriteIndex, int frameIndex, int alignment) {
		Image img = GameScreen.getImage(spriteIndex, frameIndex);
		ImageUtils.drawImage(GameScreen.graphics, img, x, y, alignment);
		if (img == null) {
			return 0;
		}
		return img.getWidth() + 2;
	}

	/**
	 * Ids 99 to 102 are made in memory: 99 is a 1x1 blank used as the fallback, and 100 to 102 are
	 * 20x20 swatches for the frames. Any other id loads pngPath + id. A failed load caches the
	 * blank under that id, so the file is not tried again. The recursion for 99 ends because
	 * createImage(1, 1) returns an image or throws.
	 */
	public static Image getCachedImage(int id) {
		Image img = (Image) imageCache.get("" + id);
		if (img == null) {
			switch (id) {
			case 99: {
				img = Image.createImage(1, 1);
				break;
			}
			case 100: {
				img = ImageUtils.createSwatch(20, 20, 0xf21f1a14);
				break;
			}
			case 101: {
				img = ImageUtils.createSwatch(20, 20, 0xcadee8d7);
				break;
			}
			case 102: {
				img = ImageUtils.createSwatch(20, 20, 0xaf000000);
				break;
			}
			default: {
				img = ImageUtils.loadImage(GameMIDlet.pngPath + id);
				break;
			}
			}
			if (img == null) {
				img = UiPainter.getCachedImage(99);
			}
			imageCache.put("" + id, img);
		}
		return img;
	}

	/**
	 * Same caching scheme as getCachedImage, but files carry an "s" prefix and are kept in a
	 * separate table. Failures fall back to blank id 99 from the main cache.
	 */
	public static Image getSmallImage(int id) {
		Image img = (Image) smallImageCache.get("" + id);
		if (img == null) {
			img = ImageUtils.loadImage(GameMIDlet.pngPath + "s" + id);
			if (img == null) {
				img = UiPainter.getCachedImage(99);
			}
			smallImageCache.put("" + id, img);
		}
		return img;
	}

	public static void drawColoredLine(int x1, int y1, int x2, int y2, int color) {
		GameScreen.graphics.setColor(color);
		GameScreen.graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Negative indices, index 0 and indices past the end all give defaultColor, so palette[0] is
	 * never returned here.
	 */
	public static int getPaletteColor(int index) {
		if (index >= UiPainter.palette.length || index <= 0) {
			return defaultColor;
		}
		return UiPainter.palette[index];
	}

	public static int getGridIndex() {
		// Turns the touch point into world coordinates, then into a row-major cell index, using
		// GameMIDlet.soundVolume as the cell size. For example, touch (30, 50), view (10, 0), size
		// 20 and 10 columns give column 2 and row 2, so the index is 2 + 2*10 = 22.
		return (GameScreen.touchX + TileMap.viewX) / GameMIDlet.soundVolume + (GameScreen.touchY + TileMap.viewY) / GameMIDlet.soundVolume * GameScreen.map.cols;
	}

	public static int getIndexedColor(int value) {
		// Two-step lookup. For example, value 2 maps through paletteIndices to entry 4, giving
		// 0x9c400. A value outside 0 to 6 throws.
		return getPaletteColor(paletteIndices[value]);
	}

	public static String toColorTag(int value) {
		// Pads to two digits, so 3 becomes "|03". Only values 0 to 99 survive the round trip,
		// because drawColoredText reads exactly two digits.
		return "|" + (value < 10 ? "0" : "") + value;
	}

	public static String toImageTag(int spriteIndex, int frameIndex) {
		return "\u03ba" + spriteIndex + (frameIndex > 9 ? "" : "0") + frameIndex;
	}

	/**
	 * Draws a left cap, a middle strip repeated from rightImage, and a right cap that is leftImage
	 * drawn with transform 2. It returns GameScreen.isInside for the bounds grown by 5 px on each
	 * side. A null leftImage draws nothing and returns false.
	 */
	public static boolean drawSelectableImage(int x, int y, int width, Image leftImage, Image rightImage) {
		if (leftImage == null) {
			return false;
		}
		int leftWidth = leftImage.getWidth();
		int leftHeight = leftImage.getHeight();
		ImageUtils.drawImage(GameScreen.graphics, leftImage, x, y, 20);
		if (rightImage != null) {
			UiPainter.drawRepeatedH(rightImage, 0, x + leftWidth, y, width - 2 * leftWidth, true);
		}
		ImageUtils.drawImageRegion(GameScreen.graphics, leftImage, 0, 0, leftWidth, leftHeight, 2, x + width - leftImage.getWidth(), y, 20);
		return GameScreen.isInside(x - 5, y - 5, width + 10, leftHeight + 10, false);
	}

	public static int drawWrappedLabel(String text, int x, int y, int visibleLines, int color) {
		// Wraps to the screen width minus x on both sides, which keeps the margins symmetric.
		String[] wrapped = TextUtil.wrapLines(text, GameScreen.width - 2 * x);
		return UiPainter.drawList(wrapped, x, y, visibleLines, color);
	}

	public static int drawList(String[] items, int x, int y, int visibleLines, int color) {
		return drawScrollList(items, x, y, GameScreen.lineHeight, visibleLines, color);
	}

	public static int drawScrollList(String[] items, int x, int y, int lineHeight, int visibleLines, int color) {
		int currentColor;
		// Resets to the top once the window would run past the end. For example, with 5 items and
		// 3 visible the offset goes 0, 1, 2, 3. At 3 only items 3 and 4 are drawn for one call,
		// and the next call resets it to 0.
		if (scrollOffset + visibleLines > items.length) {
			scrollOffset = 0;
		}
		// Advances one line every 20 frames, and only when the list does not fit.
		if (items.length > visibleLines && GameScreen.frameCounter % 20 == 19) {
			++scrollOffset;
		}
		currentColor = color;
		GameScreen.graphics.setColor(currentColor);
		for (int i = 0; i < visibleLines && i + scrollOffset < items.length; ++i) {
			UiPainter.drawLabel(items[i + scrollOffset], x, y + lineHeight * i, currentColor);
			currentColor = GameScreen.graphics.getColor();
		}
		// Returns how many line slots the list occupies, not how many were drawn after scrolling.
		return Math.min(items.length, visibleLines);
	}

	public static final void drawOutlinedText(String text, int x, int y, int textColor, int outlineColor, int anchor,
			boolean highlight) {
		if (text == null) {
			return;
		}
		// The outline is drawn only when outlineColor is not -1 and highlight is set.
		// getPkRight(12) selects its style: 0 gives all four offsets, 2 gives none, and any other
		// value gives only the right and lower offsets.
		if (outlineColor != -1) {
			if (highlight) {
				if (PlayerProfile.getPkRight(12) != 2) {
					GameScreen.graphics.setColor(outlineColor);
					TextUtil.drawStringFont(text, x + 1, y, anchor);
					TextUtil.drawStringFont(text, x, y + 1, anchor);
				}
				if (PlayerProfile.getPkRight(12) == 0) {
					GameScreen.graphics.setColor(outlineColor);
					TextUtil.drawStringFont(text, x - 1, y, anchor);
					TextUtil.drawStringFont(text, x, y - 1, anchor);
				}
			}
		} else if (highlight && outlineColor != -1) {
			GameScreen.graphics.setColor(outlineColor);
			TextUtil.drawStringFont(text, x + 1, y, anchor);
			TextUtil.drawStringFont(text, x, y + 1, anchor);
			TextUtil.drawStringFont(text, x - 1, y, anchor);
			TextUtil.drawStringFont(text, x, y - 1, anchor);
		}
		// The main text is drawn last so it sits on top of the outline copies.
		GameScreen.graphics.setColor(textColor);
		TextUtil.drawStringFont(text, x, y, anchor);
	}

	/**
	 * Returns how many start positions a scroll can take. For example, a lineHeight of 14 gives a
	 * 16 px row pitch. Then maxHeight 50 fits 3 rows, and 7 lines give 1 + (7 - 3) = 5. Null lines
	 * draw nothing and return 1.
	 */
	public static byte drawTextPages(int x, int y, int maxHeight, String[] lines, int startIndex, int color) {
		byte pages = 1;
		int currentColor;
		if (lines != null) {
			int visibleCount;
			if ((visibleCount = maxHeight / (GameScreen.lineHeight + 2)) < lines.length) {
				pages = (byte) (1 + (lines.length - visibleCount));
			}
			currentColor = color;
			GameScreen.graphics.setColor(currentColor);
			for (int i = 0; i < visibleCount && i + startIndex < lines.length; ++i) {
				UiPainter.drawLabel(lines[i + startIndex], x, y + (GameScreen.lineHeight + 2) * i, currentColor);
				currentColor = GameScreen.graphics.getColor();
			}
		}
		return pages;
	}

	public static int drawTextLine(String text, int x, int y, int anchor, int color) {
		return drawColoredText(GameScreen.graphics, text, x, y, anchor, color);
	}

	/**
	 * "|NN" switches to palette color NN for the rest of the string. A bar not followed by two
	 * digits is printed as text. The final color stays set on g for callers to read back. Returns
	 * the width of the raw text, tags included.
	 */
	public static int drawColoredText(Graphics g, String text, int x, int y, int anchor, int color) {
		int itemType;
		g.setColor(color);
		int tagStart = text.indexOf('|');
		int segmentStart = 0;
		while (tagStart != -1 && text.length() > tagStart + 2) {
			String itemId;
			try {
				itemId = text.substring(tagStart + 1, tagStart + 3);
				itemType = Integer.parseInt(itemId);
			} catch (Exception e) {
				tagStart = text.indexOf('|', tagStart + 1);
				continue;
			}
			// Adjacent tags give an empty piece, which is skipped instead of drawn.
			if (tagStart > segmentStart) {
				x += drawShadowedText(g, text.substring(segmentStart, tagStart), x, y, anchor);
			}
			g.setColor(UiPainter.getPaletteColor(itemType));
			segmentStart = tagStart + 3;
			tagStart = text.indexOf('|', tagStart + 3);
		}
		drawShadowedText(g, segmentStart > 0 ? text.substring(segmentStart) : text, x, y, anchor);
		return TextUtil.textWidth(text);
	}

	/**
	 * Passes the current color of g to drawOutlined, so the outline mode keeps whatever color the
	 * last tag set.
	 */
	private static int drawShadowedText(Graphics g, String text, int x, int y, int anchor) {
		if (UiPainter.shadowMode != 1) {
			g.getColor();
			TextUtil.drawOutlined(g, text, x, y, g.getColor(), UiPainter.shadowMode, anchor);
		} else {
			TextUtil.drawString(g, text, x, y, anchor);
		}
		return TextUtil.textWidth(text);
	}

	public static void drawPanel(int x, int y, int width, int height, int fillColor, Image cornerImage, Image frameImage) {
		// The frame image's width sets the border thickness. The fill and all four edges are inset
		// by it, and the corners are drawn last over the edge ends.
		int borderSize = frameImage.getWidth();
		UiPainter.fillRect(x + borderSize, y + borderSize, width - (borderSize << 1), height - (borderSize << 1), fillColor);
		drawRepeatedV(frameImage, 0, x, y + borderSize, height - (borderSize << 1), true);
		drawRepeatedV(frameImage, 2, x + width - borderSize, y + borderSize, height - (borderSize << 1), true);
		// The top and bottom edges reuse the vertical strip with transforms 5 and 6 and
		// isHorizontal false, so each step advances by the image height.
		UiPainter.drawRepeatedInArea(GameScreen.graphics, frameImage, 5, x + borderSize, y, width - (borderSize << 1), false);
		UiPainter.drawRepeatedInArea(GameScreen.graphics, frameImage, 6, x + borderSize, y + height - borderSize, width - (borderSize << 1), false);
		drawCornerImages(cornerImage, x, y, width, height);
	}


	/**
	 * Draws nothing until subtitleText is set. The frame width is estimated from the character
	 * count, and the text is centered using anchor 17 (TOP|HCENTER). Small image 106 drops 3 px on
	 * one frame in every 20.
	 */
	public final void drawTitle() {
		if (subtitleText == null) {
			return;
		}
		int length = subtitleText.length() * GameScreen.charSpacing - 10;
		drawBlueFrame(titleX, titleY, length, GameScreen.lineHeight + 2);
		int textX = titleX + subtitleText.length() / 2 * GameScreen.charSpacing;
		drawRichText(subtitleText, textX, titleY, 17, 0);
		ImageUtils.drawImage(GameScreen.graphics, UiPainter.getSmallImage(106), iconX, titleY + GameScreen.lineHeight + (GameScreen.frameCounter % 20 == 0 ? 3 : 0), 20);
	}

	/**
	 * The swatch is tiled 1 px inside, so the rounded outline drawn afterwards stays visible on
	 * the edge.
	 */
	public static void drawRoundedFrame(int x, int y, int width, int height) {
		Image img;
		if ((img = UiPainter.getCachedImage(100)) != null) {
			UiPainter.tileImage(img, x + 1, y + 1, width - 1, height - 1);
		}
		GameScreen.graphics.setColor(0xccc6ab);
		GameScreen.graphics.drawRoundRect(x, y, width, height, 5, 5);
	}

	/**
	 * MIDP setColor ignores the top byte, so only the low 24 bits of this constant color the
	 * outline.
	 */
	public static void drawBlueFrame(int x, int y, int width, int height) {
		Image img;
		if ((img = UiPainter.getCachedImage(101)) != null) {
			UiPainter.tileImage(img, x + 1, y + 1, width - 1, height - 1);
		}
		GameScreen.graphics.setColor(0xcadee8d7);
		GameScreen.graphics.drawRoundRect(x, y, width, height, 5, 5);
	}

	/**
	 * Clips the last column and row to the area. For example, a 20 px image over width 45 is drawn
	 * at offsets 0, 20 and 40 with widths 20, 20 and 5.
	 */
	public static void tileImage(Image img, int startX, int startY, int width, int height) {
		if (img == null) {
			return;
		}
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		for (int py = startY; py < startY + height; py += imgHeight) {
			for (int px = startX; px < startX + width; px += imgWidth) {
				int drawW = Math.min(startX + width - px, imgWidth);
				int drawH = Math.min(startY + height - py, imgHeight);
				ImageUtils.drawImageRegion(GameScreen.graphics, img, 0, 0, drawW, drawH, 0, px, py, 20);
			}
		}
	}

	/**
	 * One corner image serves all four corners. Transforms 0, 2, 1 and 3 are paired with anchors
	 * top-left, top-right, bottom-left and bottom-right, so each copy hugs its own corner of the
	 * rectangle.
	 */
	public static void drawCornerImages(Image img, int x, int y, int width, int height) {
		if (img == null) {
			return;
		}
		ImageUtils.drawImage(GameScreen.graphics, img, x, y, 20);
		ImageUtils.drawImageAligned(GameScreen.graphics, img, 2, x + width, y, 24);
		ImageUtils.drawImageAligned(GameScreen.graphics, img, 1, x, y + height, 36);
		ImageUtils.drawImageAligned(GameScreen.graphics, img, 3, x + width, y + height, 40);
	}

	public static void drawRepeatedH(Image img, int transform, int x, int y, int length, boolean isHorizontal) {
		// Always steps horizontally, whatever isHorizontal is passed.
		drawRepeatedInArea(GameScreen.graphics, img, transform, x, y, length, true);
	}

	/**
	 * The fill is inset a fixed 20 px. topLeft draws both top corners, topRight draws both bottom
	 * corners anchored at their bottoms, and the edges span between corners sized by topLeft's
	 * height. rightEdge supplies the top edge and bottomEdge the bottom one.
	 */
	public static void drawImageFrame(int x, int y, int width, int height, Image topLeft, Image topRight, Image leftEdge, Image rightEdge,
			Image bottomEdge, int fillColor) {
		fillRect(x + 20, y + 20, width - 40, height - 40, fillColor);
		int cornerSize = topLeft.getHeight();
		ImageUtils.drawImage(GameScreen.graphics, topLeft, x, y, 20);
		ImageUtils.drawImageAligned(GameScreen.graphics, topLeft, 2, x + width, y, 24);
		ImageUtils.drawImage(GameScreen.graphics, topRight, x, y + height, 36);
		ImageUtils.drawImageAligned(GameScreen.graphics, topRight, 2, x + width, y + height, 40);
		drawRepeatedV(leftEdge, 0, x, y + cornerSize, height - (cornerSize << 1), true);
		drawRepeatedV(leftEdge, 2, x + width - cornerSize, y + cornerSize, height - (cornerSize << 1), true);
		drawRepeatedH(rightEdge, 0, x + cornerSize, y, width - (cornerSize << 1), true);
		drawRepeatedH(bottomEdge, 0, x + cornerSize, y + height - cornerSize, width - (cornerSize << 1), true);
	}

	public static void drawFramedRect(int x, int y, int width, int height, int fillColor, int borderColor) {
		UiPainter.fillRect(x, y, width, height, fillColor);
		// MIDP drawRect covers width + 1 pixels, so subtracting 1 makes the outline end on the
		// fill's last pixel.
		UiPainter.drawRect(x, y, width - 1, height - 1, borderColor);
	}

	public static void drawRect(int x, int y, int width, int height, int color) {
		GameScreen.graphics.setColor(color);
		GameScreen.graphics.drawRect(x, y, width, height);
	}

	public static void fillRect(int x, int y, int width, int height, int color) {
		GameScreen.graphics.setColor(color);
		GameScreen.graphics.fillRect(x, y, width, height);
	}

	/**
	 * Only states 8192, 16384 and 32768 choose a different transform for the centered image; any
	 * other state uses 0. A touch inside the image bounds, padded 20 px sideways and 5 px
	 * vertically, stores the state in GameScreen.pendingState.
	 */
	public static void drawPointer(Image img, int x, int y, int state) {
		int frame = 0;
		switch (state) {
		case 8192: {
			frame = 6;
			break;
		}
		case 16384: {
			frame = 5;
			break;
		}
		case 32768: {
			frame = 2;
			break;
		}
		}
		ImageUtils.drawImageAligned(GameScreen.graphics, img, frame, x, y, 3);
		if (GameScreen.isInside(x - img.getWidth() / 2 - 20, y - img.getHeight() / 2 - 5, img.getWidth() + 40, img.getHeight() + 10, false)) {
			GameScreen.pendingState = state;
		}
	}

	public static Image loadImage(String text) {
		// Renders the text into a new image with labelFont rather than loading a file.
		return ImageUtils.createTextImage(ProfessionData.labelFont, text, 16773118, 1776411);
	}

	/**
	 * Moves along x by the image width, or by its height when isHorizontal is false, with y fixed.
	 * The last copy is clipped to the remaining length. A length of zero or less draws nothing.
	 */
	public static void drawRepeatedInArea(Graphics g, Image img, int transform, int x, int y, int length, boolean isHorizontal) {
		if (img == null) {
			return;
		}
		int step = isHorizontal ? img.getWidth() : img.getHeight();
		for (int i = x; i < x + length; i += step) {
			if (i + step > x + length) {
				if (isHorizontal) {
					ImageUtils.drawImageRegion(g, img, 0, 0, x + length - i, img.getHeight(), transform, i, y, 20);
				} else {
					ImageUtils.drawImageRegion(g, img, 0, 0, img.getWidth(), x + length - i, transform, i, y, 20);
				}
			} else {
				ImageUtils.drawImageAligned(g, img, transform, i, y, 20);
			}
		}
	}

	public static void drawRepeatedV(Image img, int transform, int x, int y, int length, boolean isVertical) {
		// Always passes fromTop as true, so it steps by the image height.
		drawRepeatedVertical(GameScreen.graphics, img, transform, x, y, length, true);
	}

	/**
	 * endY is a length measured from startY, not an end coordinate. With fromTop false the step
	 * and the clipping use the image width instead of the height.
	 */
	public static void drawRepeatedVertical(Graphics g, Image img, int imageIndex, int x, int startY, int endY, boolean fromTop) {
		if (img == null) {
			return;
		}
		int step = fromTop ? img.getHeight() : img.getWidth();
		for (int currentY = startY; currentY < startY + endY; currentY += step) {
			if (currentY + step > startY + endY) {
				if (fromTop) {
					ImageUtils.drawImageRegion(g, img, 0, 0, img.getWidth(), startY + endY - currentY, imageIndex, x, currentY, 20);
					continue;
				}
				ImageUtils.drawImageRegion(g, img, 0, 0, startY + endY - currentY, img.getHeight(), imageIndex, x, currentY, 20);
				continue;
			}
			ImageUtils.drawImageAligned(g, img, imageIndex, x, currentY, 20);
		}
	}

	/**
	 * Plain output: no tags are parsed and no shadow is applied.
	 */
	public static int drawColorText(String text, int x, int y, int anchor, int color) {
		GameScreen.graphics.setColor(color);
		TextUtil.drawStringFont(text, x, y, anchor);
		return TextUtil.textWidth(text);
	}

	public static void drawTextAt(String text, int x, int y, int color, int flags, int anchor) {
		// Always uses outline mode 0 with the given color.
		TextUtil.drawOutlined(GameScreen.graphics, text, x, y, color, 0, anchor);
	}

	public static void disableShadow(int shadowMode) {
		// Sets mode 0 whatever argument is given. drawShadowedText then routes text through
		// drawOutlined.
		UiPainter.shadowMode = 0;
	}

	public static void enableShadow() {
		// Mode 1 makes drawShadowedText use plain drawString.
		UiPainter.shadowMode = 1;
	}

	public static void resetColor() {
		// Restores the fallback color that getPaletteColor returns for index 0 and out-of-range
		// indices.
		defaultColor = baseColor;
	}

	/**
	 * Drops both image caches. getCachedImage and getSmallImage will fail until cinitclone runs
	 * again.
	 */
	public static void clears() {
		columns = 0;
		hudTop = 0;
		padding = 0;
		borderWidth = 0;
		marginX = 0;
		lineSpacing = 0;
		defaultWidth = 0;
		iconSize = 0;
		panelWidth = 0;
		panelHeight = 0;
		defaultColor = 0;
		baseColor = 0;
		highlightColor = 0;
		palette = null;
		paletteIndices = null;
		names = null;
		shadowMode = 0;
		lineHeight = 0;
		state = 0;
		dirty = false;
		menuColumns = 0;
		menuRows = 0;
		cursorX = 0;
		cursorY = 0;
		scrollX = 0;
		scrollY = 0;
		frameCount = 0;
		titleText = null;
		subtitleText = null;
		titleX = 0;
		titleY = 0;
		iconX = 0;
		minLevel = 0;
		maxLevel = 0;
		cellMargin = 0;
		cellPadding = 0;
		barLength = 0;
		barSpacing = 0;
		segmentCount = 0;
		imageCache = null;
		smallImageCache = null;
		scrollOffset = 0;
	}
	public static void cinitclone() {
		columns = 42;
		hudTop = 25;
		padding = 32;
		borderWidth = 18;
		marginX = 10;
		lineSpacing = 13;
		// Reads GameScreen.width, so GameScreen must hold its real size before this class loads or
		// this method is called again.
		defaultWidth = GameScreen.width;
		iconSize = 30;
		panelWidth = 40;
		panelHeight = 50;
		defaultColor = 0xfffffe;
		baseColor = 0xfffffe;
		highlightColor = 0x1ca4ff;
		// Entry 0 copies defaultColor as it is now. A later resetColor or a change to defaultColor
		// does not update it.
		palette =      new int[] { defaultColor, 0xff0000, 0x1ca4ff, 0xfff000, 0x9c400, 0xba00ff, 0xfeb900,
			0xf5681b, 0, 0x969696, 0xff22d4, 0xfffffe, 0xff0062, 0xff5116, 0x292217, 0x342d22, 0xeaff, 0xff0000 };
		paletteIndices = new byte[] { 11, 11, 4, 2, 5, 7, 1 };
		byte[] array = new byte[] { 0x3e, 0x3b, 0, 0x15, 0x15, 0x17 };
		names = new String[] { "a", "i", "y", "f", "j", "b" };
		shadowMode = 1;
		lineHeight = 28;
		minLevel = 6;
		maxLevel = 4;
		cellMargin = 8;
		cellPadding = 3;
		barLength = 6;
		barSpacing = 3;
		segmentCount = 8;
		imageCache = new Hashtable();
		smallImageCache = new Hashtable();
	}

	static {
		Static.regClass(4);
		// Fills every setting and creates both caches once, when the class is first loaded.
		cinitclone();
	}

}
