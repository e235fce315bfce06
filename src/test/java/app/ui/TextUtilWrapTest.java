/*
 * Tests TextUtil.wrap. Every line must fit the width that TextUtil.measureWidth reports, and the
 * lines joined must give back the input unchanged, so no character is lost or added. "/n" forces a
 * break and does not appear in the output.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.MidpHost;

/** TextUtil.wrap, which fills GameScreen.dialogLines and the other boxed texts. */
public class TextUtilWrapTest {
    @BeforeClass
    public static void host() {
        MidpHost.setUp();
    }

    @Test
    public void linesStayWithinTheWidthAndKeepEveryCharacter() {
        String text = "Chao mung den voi the gioi Ve than, hay chon may chu de vao tro choi";
        // The width is that of "Chao mung den", so the sentence has to split into more than three
        // lines.
        int width = TextUtil.measureWidth("Chao mung den");
        String[] lines = TextUtil.wrap(text, width);
        assertTrue(lines.length > 3);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(line, TextUtil.measureWidth(line) <= width);
            joined.append(line);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void slashNBreaksTheLineAndIsDropped() {
        // Two "/n" in a row leave an empty line between them, and a width of 1000 means only "/n"
        // causes breaks.
        assertArrayEquals(new String[] {"Level up!", "", "HP +10"}, TextUtil.wrap("Level up!/n/nHP +10", 1000));
    }
}
