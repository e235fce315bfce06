/*
 * Draws and measures text with the shared small font and splits strings into lines.
 * wrapLinesWithTags breaks text at a pixel width and handles inline markers specially, and
 * textWidth measures a string under the same marker rules, so the two must change together. The
 * static font field is set by cinitclone at class load and cleared by clears, and measuring and
 * wrapping both need it set.
 */
package game.ui;

import b.Static;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {
	private static Font font;

	public static final void drawOutlined(final Graphics g, final String s, final int x,
			final int y, final int color, final int outlineColor, final int anchor) {
		if (s == null) {
			return;
		}
		drawOutlinedText(g, s, x, y, color, outlineColor, anchor);
	}

	/**
	 * Draws the string in the outline colour one pixel right, down, left and up, then draws the
	 * main colour on top. smallFont stays set on g after the call returns.
	 */
	public static void drawOutlinedText(final Graphics g, final String s, final int x,
			final int y, final int color, final int outlineColor, final int anchor) {
		g.setFont(ProfessionData.smallFont);

		// an outline colour of 1 means no outline
		if (outlineColor != 1) {
			g.setColor(outlineColor);

			g.drawString(s, x + 1, y    , anchor);
			g.drawString(s, x    , y + 1, anchor);

			g.setColor(outlineColor);

			g.drawString(s, x - 1, y    , anchor);
			g.drawString(s, x    , y - 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Uses whatever font and colour GameScreen.screenGraphics currently holds.
	 */
	public static void drawStringFont(final String s, final int x, final int y, final int anchor) {
		GameScreen.screenGraphics.drawString(s, x, y, anchor);
	}

	public static void drawString(final Graphics g, final String str, final int x, final int y,
			final int anchor) {
		g.drawString(str, x, y, anchor);

	}

	/**
	 * Replaces matches that do not overlap, scanning left to right, so replaceAll("aaa", "aa",
	 * "b") gives "ba". from must not be empty, because an empty pattern matches at pos without
	 * advancing it and the loop never ends.
	 */
	public static String replaceAll(final String src, final String from, final String to) {
		int start = 0;
		int pos = 0;
		String result = "";
		String piece = null;
		final int length = from.length();
		while (pos < src.length()) {
			if (src.substring(pos).startsWith(from)) {
				piece = new StringBuffer().append(src.substring(start, pos)).append(to)
						.toString();
				result = new StringBuffer().append(result).append(piece).toString();
				start = pos += length;
			} else {
				++pos;
			}
		}
		return new StringBuffer().append(result).append(src.substring(start)).toString();
	}

	/**
	 * Empty pieces at the start or in the middle are kept, but an empty tail is dropped:
	 * split("a,,b,", ",") gives ["a", "", "b"]. A null input gives null. The separator must not be
	 * empty, because an empty one is found at index 0 without shortening rest.
	 */
	public static final String[] split(final String s, final String separator) {
		if (s == null) {
			return null;
		}
		String rest = s;
		final Vector<Object> vector = new Vector<Object>();
		int index;
		while ((index = rest.indexOf(separator)) != -1) {
			final int length = separator.length();
			vector.addElement(rest.substring(0, index));
			rest = rest.substring(index + length, rest.length());
		}
		if (rest != null && !rest.equals("")) {
			vector.addElement(rest);
		}
		final String[] array = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}

	/**
	 * Trims the input and wraps it without collecting effect tags.
	 */
	public static final String[] wrapLines(final String s, final int width) {
		final String trimmed = s.trim();
		final byte tagWidth = GameScreen.tagWidth;
		return wrapLinesWithTags(trimmed, width, null);
	}

	/**
	 * 行宽计算_带标签参数
	 * 
	 * Supported markers: "/n" line break, "{text^effect}" effect tag,
	 * "|NN" colour code and "κNNN" inline image.
	 */
	public static final String[] wrapLinesWithTags(final String src, int w, final Vector lineEffects) {
		if (src == null) {
			return null;
		}
		String text = new StringBuffer().append(src).toString();
		final byte minWidth = GameScreen.minWidth;
		// Widths below GameScreen.minWidth are raised to it.
		if (w < minWidth) {
			w = minWidth;
		}
		int i = 0;
		int lineWidth = 0;
		final Vector<String> lines = new Vector<String>();
		int colorIndex = 0;
		while (text.length() > i) {
			final char ch = text.charAt(i);
			int charWidth = font.charWidth(ch);
			// The width check runs before the character is examined, so a line is cut just before
			// the character that would overflow it.
			if (lineWidth + charWidth > w) {
				lines.addElement(text.substring(0, i));
				text = text.substring(i);
				lineWidth = 0;
				i = 0;
			}
			switch (ch) {

			case '/':
				// A "/n" pair ends the line and both characters are dropped, while a lone '/'
				// counts as an ordinary character.
				if ((text.length() > i + 1) && (text.charAt(i + 1) == 'n')) {
					lines.addElement(text.substring(0, i));
					text = text.substring(i + 2);
					lineWidth = 0;
					i = 0;
					break;
				}
				lineWidth += charWidth;
				i++;
				break;
			case '{': {
				final int caret = text.indexOf('^', i);
				final int closeBrace = text.indexOf('}', caret);
				// Only a tag with a '^' and a later '}' is processed. Its text and effect are
				// recorded when lineEffects is given, and the braces and effect part are removed
				// from the working text.
				if ((caret != -1) && (closeBrace != -1)) {
					final StringBuffer textBuffer = new StringBuffer(text);
					if (lineEffects != null) {
						final String str0 = text.substring(i + 1, caret);
						final String str1 = text.substring(caret + 1, closeBrace);
						lineEffects.addElement(new String[] { str0, str1 });
						new StringBuffer().append(str0).append("  ==> ").append(str1).toString();
						GameScreen.debugLog();
					}
					textBuffer.delete(i, i + 1);
					textBuffer.delete(caret - 1, closeBrace);
					textBuffer.insert(caret - 1, src.substring(0, 3));
					text = textBuffer.toString();
					GameScreen.debugLog();
				}
				i++;
				break;
			}
			case '|':
				try {
					// A two-digit colour code below the colour table length adds no width, so
					// "|05" with ten colours is skipped. Any other '|' counts as a normal
					// character.
					if (Integer.parseInt(text.substring(i + 1, i + 3)) >= ColorTable.colors.length) {
						lineWidth += charWidth;
						i++;
						break;
					}
					i += 3;

				} catch (final Exception ex) {
					lineWidth += charWidth;
					i++;
					break;
				}
				break;
			case 'κ':
				try {
					// The three digits after the marker give the group and the index, so "κ203"
					// asks for image 3 of group 2. A loaded image adds tagWidth.
					final int code = Integer.parseInt(text.substring(i + 1, i + 4));

					if ((GameScreen.loadImage((byte) (code / 100), (byte) (code % 100))) != null) {
						// The image's width counts towards the line width.
						lineWidth += GameScreen.tagWidth;
					}
					i += 3;

				} catch (final Exception ex) {
					lineWidth += charWidth;
					i++;
					break;
				}
				break;
			default:
				lineWidth += charWidth;
				++i;
				break;
			}
		}
		// The remainder is always added, so the result has at least one line, which is empty when
		// the text ended with a break.
		lines.addElement(text);
		final String[] array = new String[lines.size()];
		lines.copyInto(array);
		return array;
	}

	/**
	 * A null string has width 0.
	 */
	public static final int textWidth(final String text) {
		if (text == null) {
			return 0;
		}
		int width = 0;
		final byte minWidth = GameScreen.minWidth;
		int extra = 0;
		final char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int charWidth = font.charWidth(chars[i]);
			switch (chars[i]) {
			case '{':
				int caret = text.indexOf('^', i);
				int closeBrace = text.indexOf('}', caret);
				// In a complete tag only the characters before '^' add width; the effect part and
				// the '}' add none.
				if ((caret != -1) && (closeBrace != -1)) {
					while (i + 1 < caret) {
						width += charWidth;
						i++;
					}
					i = closeBrace;
				} else {
					width += charWidth;
				}
				break;
			case '|':
				try {
					if (Integer.parseInt(text.substring(i + 1, i + 3)) >= ColorTable.colors.length) {
						width += charWidth;
						break;
					}
					// Together with the loop step, this skips the marker and both digits, so a
					// valid colour code adds no width.
					i += 2;

				} catch (final Exception ex) {
					width += charWidth;
					break;
				}
				break;
			case 'κ':
				try {
					final int code = Integer.parseInt(text.substring(i + 1, i + 4));
					final byte group = (byte) (code / 100);
					final byte index = (byte) (code % 100);
					// A loaded image adds tagWidth and skips its three digits. Otherwise only the
					// marker's width is added, and the digits are measured as text.
					if ((GameScreen.loadImage(group, index)) != null) {
						width += GameScreen.tagWidth;

						i += 3;
						break;

					}
					width += charWidth;

				} catch (final Exception ex) {
					width += charWidth;
				}
				break;
			default:
				width += charWidth;
				break;
			}
		}
		return width;
	}

	public static void cinitclone() {
		font = ProfessionData.smallFont;
	}

	public static void clears() {
		font = null;
	}

	static {
		Static.regClass(8);
		cinitclone();
	}
}
