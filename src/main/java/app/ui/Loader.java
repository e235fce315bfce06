/*
 * Inflates zlib bodies through one shared Inflater and a 4 KB scratch buffer, both held in static
 * fields. The static initializer calls cinitclone to create them. After clears sets them to null,
 * cinitclone has to run again before decompress is called.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import unnamed.Static;

/**
 * Inflates the zlib-compressed bodies of reply frames whose flag byte is 0.
 */
public final class Loader {

    private static Inflater inflater;
    private static byte[] buffer;

    static {
        Static.regClass(19);
        cinitclone();
    }

    public static byte[] decompress(byte[] raw) throws IOException {
        inflater.reset();
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length * 2);
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // The whole body is given as input up front. So if the Inflater asks for more
                // input or a dictionary while producing nothing, the stream ended early, and
                // without this check the loop would never finish.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated body");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e.getMessage());
        }
        return out.toByteArray();
    }

    public static void cinitclone() {
        inflater = new Inflater();
        buffer = new byte[4096];
    }

    public static void clears() {
        inflater = null;
        buffer = null;
    }
}
