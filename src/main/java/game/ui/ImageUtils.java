/*
 * Static drawing and image helpers built on MIDP lcdui. drawImage, drawImageRegion and drawNumber
 * turn any anchor into a top-left position with alignX and alignY. They skip off-screen work only
 * when the target is GameCanvas.screenGraphics, and they count draws in GameCanvas counters. crop,
 * createTextImage and applyAlpha read ARGB pixels, make the colours matched by isBackgroundColor
 * fully transparent and build a new alpha-enabled image. loadImage and readPixFile load
 * inverted-byte resources through GameCanvas.resourceLoader.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils implements ProfessionData {

    static {
        Static.regClass(6);
        cinitclone();
    }
    
    public static final Image fromBytes(byte[] data) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            return Image.createImage(dis);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * A request covering the whole image returns source itself, skipping the background knock-out
     * that partial crops get.
     */
    public static Image crop(Image source, int x, int y, int width, int height) {
        if (x == 0 && y == 0 && width == source.getWidth() && height == source.getHeight()) {
            return source;
        }
        int[] pixels = new int[width * height];
        source.getRGB(pixels, 0, width, x, y, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i] & 16777215;
            if (isBackgroundColor(color)) {
                pixels[i] = 0;
            }
        }
        Image result = Image.createRGBImage(pixels, width, height, true);
        return result;
    }
    
    /**
     * Returns null for null or empty text. The text is drawn four times one pixel off in each
     * direction in one colour and once in place in another, giving a one-pixel outline; the height
     * gets two extra pixels. The fill colour 0 counts as background, so the backdrop comes out
     * transparent.
     */
    public static final Image createTextImage(Font font, String text, int z, int col) {
        if (text == null || text.length() <= 0) {
            return null;
        }
        int w = font.stringWidth(text);
        int h = font.getHeight() + 2;
        Image textImg = Image.createImage(w, h);
        Graphics textGraphics = textImg.getGraphics();
        textGraphics.setFont(font);
        textGraphics.setColor(0);
        textGraphics.fillRect(0, 0, w, h);
        textGraphics.setColor(1776414);
        textGraphics.drawString(text, 1, 0, Graphics.LEFT | Graphics.TOP);
        textGraphics.drawString(text, 0, 1, Graphics.LEFT | Graphics.TOP);
        textGraphics.drawString(text, -1, 0, Graphics.LEFT | Graphics.TOP);
        textGraphics.drawString(text, 0, -1, Graphics.LEFT | Graphics.TOP);
        textGraphics.setColor(16773118);
        textGraphics.drawString(text, 0, 0, Graphics.LEFT | Graphics.TOP);
        Image processedImg = textImg;
        int[] pixels = new int[processedImg.getWidth() * processedImg.getHeight()];
        processedImg.getRGB(pixels, 0, processedImg.getWidth(), 0, 0, processedImg.getWidth(), processedImg.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i] & 16777215;
            if (isBackgroundColor(color)) {
                pixels[i] = 0;
            }
        }
        Image finalImg = Image.createRGBImage(pixels, processedImg.getWidth(), processedImg.getHeight(), true);
        return finalImg;
    }
    
    /**
     * The anchor becomes a top-left position first, so the visibility test sees the real box. Only
     * draws to the screen Graphics are tested against the screen size, and each draw that passes
     * adds to imageDrawCount.
     */
    public static final void drawImage(Graphics graphics, Image img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        if (anchor != (Graphics.LEFT | Graphics.TOP)) {
            x = alignX(x, width, anchor);
            y = alignY(y, height, anchor);
            anchor = Graphics.LEFT | Graphics.TOP;
        }
        if (graphics == GameCanvas.screenGraphics && !ResourceUtil.inRect(x, y, width, height, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            return;
        }
        GameCanvas.imageDrawCount++;
        graphics.drawImage(img, x, y, anchor);
    }
    
    /**
     * Its anchor, y and z arguments go to drawImageRegion as destX, destY and anchor.
     */
    public static final void drawImageAligned(Graphics g, Image img, int transform, int anchor, int y, int z) {
        if (img == null) {
            return;
        }
        drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, anchor, y, z);
    }
    
    /**
     * Draws num from a strip of digit glyphs charWidth wide, with glyph d at x = charWidth * d,
     * and returns the width used; anchor 0 means top-left and no sign is drawn. For 305 with
     * charWidth 8 the width is 24, and digits 5, 0 and 3 land at x + 16, x + 8 and x.
     */
    public static final int drawNumber(Graphics g, Image font, int num, int x, int y, int charWidth, int anchor) {
        if (font == null) {
            return 0;
        }
        int alignment = anchor == 0 ? Graphics.LEFT | Graphics.TOP : anchor;
        int fontHeight = font.getHeight();
        int absNum = Math.abs(num);
        int digits = 1;
        while (absNum > 9) {
            ++digits;
            absNum /= 10;
        }
        int totalWidth = charWidth * digits;
        x = alignX(x, totalWidth, alignment);
        y = alignY(y, fontHeight, alignment);
        for (int i = 0; i < digits; ++i) {
            int digit = Math.abs(num % 10);
            num /= 10;
            drawImageRegion(g, font, charWidth * digit, 0, charWidth, fontHeight, 0, x + (digits - 1 - i) * charWidth, y, Graphics.LEFT | Graphics.TOP);
        }
        return charWidth * digits;
    }
    
    /**
     * Rotated transforms swap width and height for alignment and the screen test. A whole
     * untransformed image takes the plain drawImage path, which does not add to regionDrawCount.
     */
    public static final void drawImageRegion(Graphics g, Image source, int srcX, int srcY, int srcW, int srcH, int transform, int destX, int destY, int anchor) {
        if (source == null) {
            return;
        }
        int actualWidth = isRotated(transform) ? srcH : srcW;
        int actualHeight = isRotated(transform) ? srcW : srcH;
        if (anchor != (Graphics.LEFT | Graphics.TOP)) {
            destX = alignX(destX, actualWidth, anchor);
            destY = alignY(destY, actualHeight, anchor);
            anchor = Graphics.LEFT | Graphics.TOP;
        }
        if (!(g != GameCanvas.screenGraphics || ResourceUtil.inRect(destX, destY, actualWidth, actualHeight, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight))) {
            return;
        }
        int imgWidth = source.getWidth();
        int imgHeight = source.getHeight();
        if (transform == 0 && srcX == 0 && srcY == 0 && srcW == imgWidth && srcH == imgHeight) {
            g.drawImage(source, destX, destY, anchor);
        } else {
            // The source rectangle is clamped to the image: srcX -5 and srcW 20 on a 16-wide image
            // become srcX 0 and srcW 16. Nothing is drawn if the rectangle ends up empty.
            if (srcX < 0) {
                srcX = 0;
            }
            if (srcY < 0) {
                srcY = 0;
            }
            if (srcX + srcW > imgWidth) {
                srcW = imgWidth - srcX;
            }
            if (srcY + srcH > imgHeight) {
                srcH = imgHeight - srcY;
            }
            if (srcW <= 0 || srcH <= 0) {
                return;
            }
            GameCanvas.regionDrawCount++;
            g.drawRegion(source, srcX, srcY, srcW, srcH, transform, destX, destY, anchor);
        }
    }
    
    /**
     * Anchor values are MIDP Graphics flag sums: 3, 17 and 33 centre horizontally, and 24 and 40
     * are right-anchored. For x 100 and width 40 these give 80 and 60; any other anchor keeps x.
     */
    public static int alignX(int x, int width, int anchor) {
        switch (anchor) {
            case 3: 
            case 17: 
            case 33: {
                return x - width / 2;
            }
            case 24: 
            case 40: {
                return x - width;
            }
        }
        return x;
    }
    
    /**
     * 3 centres vertically, and 33, 36 and 40 are bottom-anchored, moving y up by half or all of
     * height; any other anchor keeps y.
     */
    public static int alignY(int y, int height, int anchor) {
        switch (anchor) {
            case 3: {
                return y - height / 2;
            }
            case 33: 
            case 36: 
            case 40: {
                return y - height;
            }
        }
        return y;
    }
    
    /**
     * Maps drawRegion transform values to a signed extent: 0 and 1 give w, 2 and 3 give -w, 4 and
     * 6 give h, 5 and 7 give -h, and any other value gives w.
     */
    public static final int transformX(int transform, int w, int h) {
        switch (transform) {
            default: {
                return w;
            }
            case 1: {
                return w;
            }
            case 2: 
            case 3: {
                return -w;
            }
            case 4: 
            case 6: {
                return h;
            }
            case 5: 
            case 7: 
        }
        return -h;
    }
    
    /**
     * 0 and 2 give h, 1 and 3 give -h, 4 and 5 give w, and 6 and 7 give -w; other values give h.
     */
    public static final int transformY(int transform, int w, int h) {
        switch (transform) {
            default: {
                return h;
            }
            case 1: 
            case 3: {
                return -h;
            }
            case 2: {
                return h;
            }
            case 4: 
            case 5: {
                return w;
            }
            case 6: 
            case 7: 
        }
        return -w;
    }

    // Uses the blue channel of the mask as alpha, optionally scaled by the given alpha.
    public static Image applyAlphaMask(Image source, Image mask, int alpha) {
        int[] argb = new int[source.getWidth() * source.getHeight()];
        int[] maskRgb = new int[mask.getWidth() * mask.getHeight()];
        source.getRGB(argb, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        mask.getRGB(maskRgb, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        for (int i = 0; i < argb.length; i++) {
            maskRgb[i] &= 0xFF;
            // The test runs after the mask value has already been masked to the blue channel. The
            // loop runs over the source, so the mask must be no smaller than the source.
            if (maskRgb[i] != 255 && alpha != 255) {
                maskRgb[i] = maskRgb[i] * alpha / 255;
            }
            // The mask value becomes the top byte over all-ones colour bits, so the AND keeps the
            // source colour and sets alpha to source alpha AND mask. With an opaque source, mask
            // 200 and alpha 128 give 200 * 128 / 255 = 100. A mask value of 255 is never scaled.
            maskRgb[i] <<= 24;
            maskRgb[i] |= 16777215;
            argb[i] &= maskRgb[i];
        }
        Image result = Image.createRGBImage(argb, source.getWidth(), source.getHeight(), true);
        return result;
    }
    
    /**
     * Background colours become fully transparent, and every other pixel keeps its colour with
     * alpha scaled by alpha / 255, so an opaque pixel with alpha 128 ends at 128. A null source
     * gives null.
     */
    public static Image applyAlpha(Image source, int alpha) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] argb = new int[width * height];
        source.getRGB(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i] & 16777215;
            if (isBackgroundColor(color)) {
                argb[i] = 0;
            } else {
                int originalAlpha = argb[i] >>> 24;
                int newAlpha = originalAlpha * alpha / 255;
                argb[i] = newAlpha << 24 | color;
            }
        }
        return Image.createRGBImage(argb, width, height, true);
    }
    
    /**
     * Builds a fixed 20 by 20 image of 400 pixels, each set to color as ARGB, so a colour with a
     * zero top byte comes out fully transparent.
     */
    public static Image createSwatch(int width, int height, int color) {
        int[] pixels = new int[400];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = color;
        }
        return Image.createRGBImage(pixels, 20, 20, true);
    }
    
    /**
     * Transform values 4 to 7 are the ones that swap width and height.
     */
    public static final boolean isRotated(int transform) {
        switch (transform) {
            default: {
                return false;
            }
            case 4: 
            case 5: 
            case 6: 
            case 7: 
        }
        return true;
    }
    
    /**
     * Matches five fixed RGB values on the low 24 bits only, so callers mask off alpha before
     * calling.
     */
    private static boolean isBackgroundColor(int color) {
        return color == 0 || color == 65280 || color == 16777215 || color == 16579836 || color == 16317688;
    }
    
    /**
     * Names ending in .pix give null; any other name gets .pix appended and is decoded from
     * readPixFile's bytes. Any failure, including readPixFile returning null, calls
     * GameCanvas.reportError and returns null.
     */
    public final static Image loadImage(String name) {
        try {
            if (name.endsWith(".png")) {
                
            }
            if (name.endsWith(".pix")) {
                return null;
            }
            name = new StringBuffer().append(name).append(".pix").toString();
            byte[] pixData = readPixFile(name);
            return Image.createImage(pixData, 0, pixData.length);
        } catch (Exception e) {
            new StringBuffer().append("加图失败: ").append(name).toString();
            GameCanvas.reportError();
            return null;
        }
    }
    
    // Reads a length-prefixed resource whose bytes are stored inverted.
    public static byte[] readPixFile(String filename) {
        InputStream inputStream = null;
        byte[] result = null;
        try {
            inputStream = GameCanvas.resourceLoader.openStream(filename);
            // A big-endian four-byte length precedes the data, and half of it is the byte count: a
            // stored 200 reads 100 bytes.
            int length = inputStream.read() << 24 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
            result = new byte[length >> 1];
            byte b = -1;
            int i = 0;
            while (i < result.length) {
                // XOR with -1 flips every bit; a read past the end returns -1 and so yields 0.
                result[i] = (byte)(inputStream.read() ^ b);
                ++i;
            }
        } catch (Exception ex) {
            result = null;
            new StringBuffer().append("本地没和图片:  ").append(filename).toString();
            GameCanvas.reportError();
        } finally {
            try {
                inputStream.close();
            } catch (Exception ex) {}
        }
        return result;
    }

    public static void cinitclone() {
        byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
        byte[] iendChunk = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    }

    public static void clears() {}
}
