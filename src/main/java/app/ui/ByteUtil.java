/*
 * Static helpers for integer distances, a CRC-32 over a byte range, a hand-written UTF-8 encoder
 * and a bounded random number. Two static fields are shared state: a CRC table built lazily on
 * first use and the Random behind randomInRange. The static initializer runs cinitclone, which
 * creates the Random, while clears drops both, so randomInRange only works again after cinitclone
 * has run.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import unnamed.Static;

public final class ByteUtil {

    private static Random random;

    static {
        Static.regClass(7);
        cinitclone();
    }

    // Integer square root of the squared distance.
    public static final int distance(int x1, int y1, int x2, int y2) {
        int diffX = x1 - x2;
        int diffY = y1 - y2;
        int distance = (diffX * diffX) + (diffY * diffY);
        int root = 0;
        // Bit-by-bit square root: i starts at 4^10 and drops by a factor of four, and each step
        // tries one more result bit. The result is the exact floor for squared distances below
        // 4^11 (4194304). Example: (0,0) to (3,4) gives 25, and the steps at i = 16 and i = 1
        // build the root 5.
        int i = 1 << 20;

        while (i != 0) {
            int radical = root + i;
            root >>= 1;

            if (radical <= distance) {
                distance -= radical;
                root += i;
            }

            i >>= 2;
        }

        return root;
    }

    public static final int chebyshevDistance(int x1, int y1, int x2, int y2) {
        return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
    }

    private static int[] crcTable;

    /**
     * Reflected CRC-32 using the usual 0xEDB88320 table, which is built on the first call. A null
     * array discards the table and returns 0, so the next call builds it again. The loop runs from
     * offs up to, but not including, len.
     */
    public static int crc32(byte[] bytes, int offs, int len) {
        int c;
        int n, k;

        if (bytes == null) {
            crcTable = null;
            return 0;
        }

        if (crcTable == null) {
            crcTable = new int[256];
            for (n = 0; n < 256; n++) {
                c = n;
                for (k = 0; k < 8; k++) {
                    if ((c & 1) == 1) {
                        // Unsigned >>> shifts in zeros, since c turns negative after the XOR with
                        // the polynomial.
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                crcTable[n] = c;
            }
        }

        long crc;
        long result;

        // The register starts as all ones and is inverted at the end, as CRC-32 requires.
        crc = 4294967295L;
        for (n = offs; n < len; n++) {
            crc = (crcTable[(int) ((crc ^ bytes[n]) & 255L)] & 4294967295L) ^ crc >> 8;
        }
        result = crc ^ 4294967295L;

        return (int) result;
    }

    /**
     * Encodes each 16-bit char on its own into one to three bytes, so each half of a surrogate
     * pair gets its own three-byte sequence. Example: 'é' (233) becomes 0xC3 0xA9. Any exception
     * returns null.
     */
    public static final byte[] toUtf8(String str) {
        ByteArrayOutputStream arrayoutputstream;
        arrayoutputstream = new ByteArrayOutputStream();

        try {
            int size = str.length();
            int ch;

            for (int i = 0; i < size; i++) {
                ch = str.charAt(i);
                ch = 0 | ch & 65535;
                if ((ch >= 0) && (ch < 128)) {
                    arrayoutputstream.write((byte) ch);
                } else if ((ch > 127) && (ch < 2048)) {
                    arrayoutputstream.write((byte) (ch >>> 6 & 31 | 192));
                    arrayoutputstream.write((byte) (ch & 63 | 128));
                } else if ((ch > 2047) && (ch < 65536)) {
                    arrayoutputstream.write((byte) (ch >>> 12 & 15 | 224));
                    arrayoutputstream.write((byte) (ch >>> 6 & 63 | 128));
                    arrayoutputstream.write((byte) (ch & 63 | 128));
                } else if ((ch > 65535) && (ch < 1048575)) {
                    arrayoutputstream.write((byte) (ch >>> 18 & 7 | 240));
                    arrayoutputstream.write((byte) (ch >>> 12 & 63 | 128));
                    arrayoutputstream.write((byte) (ch >>> 6 & 63 | 128));
                    arrayoutputstream.write((byte) (ch & 63 | 128));
                }
            }

            arrayoutputstream.flush();

            byte[] ret = arrayoutputstream.toByteArray();

            return ret;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                arrayoutputstream.close();
            } catch (Exception ex) {
            }
        }
    }

    public static final int randomInRange(int min, int max) {
        // Splits the non-negative random int into max - min + 1 buckets. For min 1 and max 6 the
        // divisor is 357913942, so the results run from 1 to 6.
        int randomNum = Math.abs(random.nextInt());
        return min + randomNum / (Integer.MAX_VALUE / (max - min + 1) + 1);
    }

    public static void cinitclone() {
        short[] sineTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83,
                87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161,
                164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219,
                221, 223, 226, 228, 230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
                252, 252, 253, 254, 254, 255, 255, 255, 256, 256, 256};

        random = new Random();
    }

    /**
     * After this call crc32 builds its table again on demand, but randomInRange throws until
     * cinitclone runs again.
     */
    public static void clears() {
        crcTable = null;
        random = null;
    }

}
