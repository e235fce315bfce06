/*
 * Static helpers for resources and small checks. They read the header record into GameScreen
 * fields, read classpath resources, recolour paletted PNG bytes before creating an Image, test
 * rectangle overlap, look up values with 0 or -1 as the default, and wrap values into a range.
 * makePalettedImage relies on readBigEndianInt to walk PNG chunk lengths and on MiscUtils.crc32 to
 * rebuild the palette checksum.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceUtil implements ProfessionData {

	/**
	 * The field order is fixed: a count byte, then that many code byte and label pairs, the title,
	 * two ints joined as "major.minor" (1 and 3 give "1.3"), a build int, one skipped UTF string,
	 * the server URL, the server path, a debug flag and a tag. Any read error stops decoding
	 * silently and leaves the fields set so far in place.
	 */
	public static void loadHeader() {
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		try {
			byte[] data = ImageUtils.readPixFile(GameMIDlet.chPath);
			if (data != null) {
				bis = new ByteArrayInputStream(data);
				dis = new DataInputStream(bis);
				byte count = dis.readByte();
				GameScreen.groupCodes = new byte[count];
				GameScreen.groupLabels = new String[count];
				for (int i = 0; i < count; i++) {
					GameScreen.groupCodes[i] = dis.readByte();
					GameScreen.groupLabels[i] = dis.readUTF();
				}
				GameScreen.gameTitle = dis.readUTF();
				GameScreen.versionText = new StringBuffer().append(dis.readInt()).append(".")
						.append(dis.readInt()).toString();
				GameScreen.buildNumber = dis.readInt();
				dis.readUTF();
				GameScreen.serverUrl = dis.readUTF();
				GameScreen.serverPath = dis.readUTF();
				GameScreen.debugEnabled = dis.readBoolean();
				GameScreen.appTag = dis.readUTF();

			}
		} catch (Exception ex) {
		} finally {
			// When the file yields no data the streams stay null, and the exception from closing
			// them is caught and ignored.
			try {
				dis.close();
				bis.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Returns true when a width by height box at x,y overlaps the rect. Edges that only touch do
	 * not count: with x 0, width 10 and rectX 10, the test x > 0 fails.
	 */
	public static final boolean inRect(final int x, final int y, final int width, final int height,
			final int rectX, final int rectY, final int rectWidth, final int rectHeight) {
		return 1 != 0 && x > rectX - width && x < rectX + rectWidth && y > rectY - height
				&& y < rectY + rectHeight;
	}

	/**
	 * A null s gives false, and so does a null other with a non-null s.
	 */
	public static boolean equalsSafe(final String s, final String other) {
		return (s != null && s.equals(other));
	}

	/**
	 * Returns the first matching index, or -1 if none matches. A null array throws
	 * NullPointerException.
	 */
	public static final int indexOfInt(final int value, final int[] values) {
		final int length = values.length;
		int found = -1;
		for (int i = 0; i < length; i++) {
			if (value == values[i]) {
				found = i;
				break;
			}
		}
		return found;
	}

	/**
	 * Copies a PNG, replaces palette colours and recomputes the PLTE chunk CRC.
	 */
	public static final Image makePalettedImage(byte[] png, final int[] fromColors,
			final int[] toColors) {
		final byte[] copy = new byte[png.length];
		System.arraycopy(png, 0, copy, 0, png.length);
		Image image = null;
		// start of palette data, offset of its CRC, number of entries
		final int[] palette = { 0, 0, 0 };
		byte[] data = copy;
		// Offset 8 skips the PNG signature. Each chunk is a 4-byte length, a 4-byte type, the data
		// and a 4-byte CRC, so the step is the length plus 12. Without a PLTE chunk the scan runs
		// off the array and throws.
		int pos = 8;
		int value = 0;
		// skip chunks until "PLTE"
		while (data[pos + 4] != 80 || data[pos + 5] != 76 || data[pos + 6] != 84
				|| data[pos + 7] != 69) {
			value = readBigEndianInt(data, pos);
			pos += value + 8 + 4;
		}
		value = readBigEndianInt(data, pos);
		// The palette data starts 8 bytes after the chunk start and its CRC follows the data
		// directly. Each entry takes three bytes.
		palette[2] = value / 3;
		palette[0] = pos + 8;
		palette[1] = pos + 8 + value;

		// Each source colour replaces only its first matching palette entry, and colours not found
		// in the palette are skipped. toColors must be at least as long as fromColors.
		for (int i = 0; i < fromColors.length; i++) {
			final int from = fromColors[i];
			final int to = toColors[i];
			final int[] paletteInfo = palette;
			final byte[] bytes = copy;
			final byte red = (byte) (from >> 16);
			final byte green = (byte) (from >> 8);
			final byte blue = (byte) from;
			int entry = 0;
			value = paletteInfo[0];
			while (entry < paletteInfo[2]) {
				if (red == bytes[value] && green == bytes[value + 1] && blue == bytes[value + 2]) {
					bytes[value] = (byte) (to >> 16);
					bytes[value + 1] = (byte) (to >> 8);
					bytes[value + 2] = (byte) to;
					break;
				}
				++entry;
				value += 3;
			}
		}
		png = copy;
		// The CRC covers the chunk type and the data, so it starts 4 bytes before the data and
		// spans entries*3 + 4 bytes.
		pos = MiscUtils.crc32(png, palette[0] - 4, palette[2] * 3 + 4);
		png[palette[1]] = (byte) (pos >>> 24);
		png[palette[1] + 1] = (byte) (pos >> 16);
		png[palette[1] + 2] = (byte) (pos >> 8);
		png[palette[1] + 3] = (byte) pos;
		// A decode failure is logged and null is returned.
		try {
			image = Image.createImage(copy, 0, png.length);

		} catch (Exception ex) {
			new StringBuffer("getPalettedImage  &&  ").append(ex.toString()).toString();
			GameScreen.debugLog();
		}
		return image;
	}

	/**
	 * An out-of-range index or a null array gives 0 instead of an exception. getIntAt works the
	 * same way.
	 */
	public static short getShortAt(short[] values, int index) {
		short result = 0;
		if (index >= 0 && values != null && index < values.length) {
			result = values[index];
		}
		return result;
	}

	public static int getIntAt(int[] values, int index) {
		int result = 0;
		if (index >= 0 && values != null && index < values.length) {
			result = values[index];
		}
		return result;
	}

	/**
	 * The value wraps around rather than being clamped: with max 5, -1 becomes 5 and 6 becomes 0.
	 * The last check turns a negative max into 0.
	 */
	public static int clampInt(int value, final int max) {
		if (value < 0) {
			value = max;
		} else if (value > max) {
			value = 0;
		}
		if (value < 0) {
			value = 0;
		}
		return value;
	}

	/**
	 * The cast can wrap max: for a negative value, max 200 becomes (byte) -56, which the last
	 * check turns into 0. clampShort behaves the same with a short cast.
	 */
	public static byte clampByte(final byte value, final int max) {
		byte result = value;
		if (value < 0) {
			result = (byte) max;
		} else if (value > max) {
			result = 0;
		}
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	public static short clampShort(final short value, final int max) {
		short result = value;
		if (value < 0) {
			result = (short) max;
		} else if (value > max) {
			result = 0;
		}
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	/**
	 * Reads four bytes as a big-endian int, so bytes 00 00 01 0D give 269.
	 */
	private static final int readBigEndianInt(final byte[] data, final int offset) {
		return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
				| (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
	}

	/**
	 * Reads the named classpath resource in 128-byte chunks. Any failure prints the stack trace
	 * and returns null, including a missing resource, whose null stream throws on read.
	 */
	public static byte[] readResource(String s) {
		byte[] array = null;
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		try {
			byte[] buf = new  byte[128];
			int len = 0;
			Class obj = new Object().getClass();
			is = obj.getResourceAsStream(s);
			baos = new ByteArrayOutputStream();

			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			baos.flush();
			array = baos.toByteArray();

		} catch (Exception ex) {
			ex.printStackTrace();
			array = null;

		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {

				ex.printStackTrace();
			}

		}
		return array;
	}
}
