/*
 * Integer distance, CRC-32, UTF-8 and random-range helpers kept as static functions. The Random
 * instance is made by cinitclone when the class loads and dropped by clears. crc32 builds its
 * table on first use and releases it when given null.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public final class MiscUtils {
    private static int[] crcTable;
    private static Random random;

    static {
        Static.regClass(7);
        cinitclone();
    }
    
    /**
     * Integer square root by the bit-by-bit method. Starting from 2^20, it gives the floor of the
     * root for squared distances below 2^22, so distances up to 2047; (0,0) to (3,4) gives 5.
     */
    public static final int euclideanDistance(int x1, int y1, int x2, int y2) {
        int d = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        int v = 0;
        int m = 1048576;
        while (m != 0) {
            int b = v + m;
            v >>= 1;
            if (b <= d) {
                d -= b;
                v += m;
            }
            m >>= 2;
        }
        return v;
    }
    
    /**
     * Largest axis difference; (0,0) to (3,4) gives 4.
     */
    public static final int chebyshevDistance(int x1, int y1, int x2, int y2) {
        return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
    }
    
    // A null array releases the lazily built table; the loop runs from offset up to the end index.
    public static int crc32(byte[] data, int offset, int length) {
        if (data == null) {
            crcTable = null;
            return 0;
        }
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; ++i) {
                int c = i;
                int j = 0;
                while (j < 8) {
                    if ((c & 1) == 1) {
                        // The unsigned shift brings in zeros, as in the table of ImageSet, so the
                        // two tables match.
                        c = -306674912 ^ c >>> 1;
                    } else {
                        c >>>= 1;
                    }
                    ++j;
                }
                crcTable[i] = c;
            }
        }
        // The register stays a non-negative long below 2^32, so >> 8 shifts in zeros. With offset
        // 0, the result has the same bits as ImageSet.crc32 cast to int.
        long crc = 0xFFFFFFFFL;
        int i = offset;
        while (i < length) {
            crc = ((long)crcTable[(int)((crc ^ (long)data[i]) & 0xFFL)] & 0xFFFFFFFFL) ^ crc >> 8;
            ++i;
        }
        return (int)(crc ^ 0xFFFFFFFFL);
    }
    
    /**
     * Encodes each char in one to three bytes: 'é' (233) becomes 0xC3 0xA9, and U+4E2D becomes
     * 0xE4 0xB8 0xAD. A null string makes length() throw inside the try, so null is returned.
     */
    public static final byte[] toUtf8(String string) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int c;
            int strLen = string.length();
            int i = 0;
            while (i < strLen) {
                if ((c = (0 | '\uffff' & string.charAt(i))) >= 0 && c < 128) {
                    out.write((byte)c);
                } else if (c > 127 && c < 2048) {
                    out.write((byte)(192 | c >>> 6 & 31));
                    out.write((byte)(128 | c & 63));
                } else if (c > 2047 && c < 65536) {
                    out.write((byte)(224 | c >>> 12 & 15));
                    out.write((byte)(128 | c >>> 6 & 63));
                    out.write((byte)(128 | c & 63));
                } else if (c > 65535 && c < 1048575) {
                    out.write((byte)(240 | c >>> 18 & 7));
                    out.write((byte)(128 | c >>> 12 & 63));
                    out.write((byte)(128 | c >>> 6 & 63));
                    out.write((byte)(128 | c & 63));
                }
                ++i;
            }
            out.flush();
            return out.toByteArray();
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                out.close();
            } catch (Exception ex2) {
            }
        }
    }
    
    /**
     * The range is inclusive, and max must be at least min. For 1 to 6 the divisor is 357913942,
     * so values 0 to 2147483647 map to 0 to 5 and the result to 1 to 6. Throws after clears until
     * cinitclone runs.
     */
    public static final int randomRange(int min, int max) {
        return min + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (max - min + 1) + 1);
    }

    public static void cinitclone() {
        short[] sineTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104,
                108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181,
                184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233,
                235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255,
                256, 256, 256};
        random = new Random();
    }

    public static void clears() {
        crcTable = null;
        random = null;
    }
}
