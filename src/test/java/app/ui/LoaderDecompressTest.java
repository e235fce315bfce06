/*
 * Checks that Loader.decompress throws IOException on damaged compressed bodies: a valid deflate
 * stream cut to half its length, and five arbitrary bytes.
 */
package app.ui;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;

public class LoaderDecompressTest {
    static byte[] deflate(byte[] plain) {
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        // The 64 spare bytes leave room for this short input's stream overhead, so one deflate
        // call can finish it; copyOf keeps only the n bytes written.
        byte[] out = new byte[plain.length + 64];
        int n = deflater.deflate(out);
        deflater.end();
        return Arrays.copyOf(out, n);
    }

    @Test
    public void damagedBodiesRaiseIOException() {
        byte[] good = deflate("XDAT reply body".getBytes());
        byte[][] damaged = {Arrays.copyOf(good, good.length / 2), {1, 2, 3, 4, 5}};
        // An exception other than IOException escapes the catch and fails the test as well.
        for (byte[] body : damaged) {
            try {
                Loader.decompress(body);
                fail("no IOException for " + Arrays.toString(body));
            } catch (IOException expected) {
            }
        }
    }
}
