/*
 * Drawing and pixel helpers for MIDP images. drawImage, drawImageRegion and drawNumber turn any
 * other anchor into TOP|LEFT (20) through alignX and alignY. When drawing to GameScreen.graphics,
 * they skip boxes that ResourceUtil.inRect rejects against the screen, and they increment a
 * GameScreen counter for each drawn image. cropImage, createTextImage and scaleAlpha read the ARGB
 * pixels and make pixels matching isKeyColor fully transparent. readResource undoes the packed
 * resource encoding, and loadPix decodes the resulting bytes into an Image.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Static;

public final class ImageUtil implements GameConstants {

    static {
        // Runs cinitclone when the class is first initialized.
        Static.regClass(6);
        cinitclone();
    }

    /**
     * Any decoding failure returns null instead of throwing.
     */
    public static final Image createImageFromBytes(byte[] bytes) {
        try {
            return Image.createImage(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * A request for the whole image returns the same Image object without copying pixels.
     * Otherwise the region must lie inside the image, as getRGB requires. Key-coloured pixels are
     * compared with alpha stripped and become 0, which is fully transparent.
     */
    public static Image cropImage(Image image, int x, int y, int width, int height) {
        int pixels;
        int i;
        int transparent;
        Image extracted = image;
        if ((x == 0)
                && (y == 0)
                && (width == image.getWidth())
                && (height == image.getHeight())) {
            return extracted;
        }
        pixels = (width * height);
        transparent = 0;

        int rgb;
        int[] sample = new int[pixels];
        image.getRGB(sample, 0, width, x, y, width, height);

        for (i = 0; i < sample.length; i++) {
            rgb = (sample[i] & 16777215);
            if (isKeyColor(rgb)) {
                sample[i] = transparent;
            }
        }

        extracted = Image.createRGBImage(sample, width, height, true);

        return extracted;
    }

    /**
     * Null or empty text returns null. The image is one line high plus 2 pixels, and as wide as
     * the text.
     */
    public static final Image createTextImage(Font font, String text, int textColor, int borderColor) {
        Graphics g;
        Image border, textImg;
        int[] sample;
        if ((text != null)
                && (text.length() > 0)) {
            int width = font.stringWidth(text);
            int height = font.getHeight() + 2;

            border = Image.createImage(width, height);
            g = border.getGraphics();
            g.setFont(font);

            // The black fill is one of the key colours, so it becomes transparent below. The four
            // one-pixel offset draws form an outline around the main text drawn at 0,0. The draw
            // at -1 loses its leftmost column to clipping.
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(1776414);
            g.drawString(text, 1, 0, 20);
            g.drawString(text, 0, 1, 20);
            g.drawString(text, -1, 0, 20);
            g.drawString(text, 0, -1, 20);
            g.setColor(16773118);
            g.drawString(text, 0, 0, 20);

            int i;
            int pixelCount = (border.getWidth() * border.getHeight());
            sample = new int[pixelCount];
            border.getRGB(sample, 0, border.getWidth(), 0, 0, border.getWidth(), border.getHeight());

            for (i = 0; i < sample.length; i++) {
                int rgb = (sample[i] & 16777215);

                if (isKeyColor(rgb)) {
                    sample[i] = 0;
                }
            }

            textImg = Image.createRGBImage(sample, border.getWidth(), border.getHeight(), true);

            return textImg;
        }
        return null;
    }


    public static final void drawImage(Graphics g,
                                       Image image,
                                       int x,
                                       int y,
                                       int anchor) {
        // A null image draws nothing.
        if (image == null) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int result = anchor;

        // Converts the anchor to TOP|LEFT. Example: anchor 3 (HCENTER|VCENTER) with a 40×20 image
        // at (100,50) draws from (80,40).
        if (anchor != 20) {
            result = 20;
            x = alignX(x, width, anchor);
            y = alignY(y, height, anchor);
        }

        // Off-screen culling applies only to the screen's Graphics; drawing into an offscreen
        // image is never culled.
        if ((g == GameScreen.graphics) &&
                (!ResourceUtil.inRect(x, y, width, height, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight))) {
            return;
        }

        GameScreen.dirtyFlagB++;
        g.drawImage(image, x, y, result);
    }


    /**
     * The third argument is passed through as the transform, over the whole image.
     */
    public static final void drawImageAnchored(Graphics g,
                                               Image image,
                                               int pos,
                                               int x,
                                               int y,
                                               int anchor) {
        if (image == null) {
            return;
        }
        drawImageRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), pos, x, y, anchor);
    }


    /**
     * Draws a source region with a Sprite transform. Anchoring and culling use the size after the
     * transform.
     */
    public static final void drawImageRegion(Graphics g,
                                             Image image,
                                             int x,
                                             int y,
                                             int width,
                                             int height,
                                             int transform,
                                             int destX,
                                             int destY,
                                             int anchor) {
        if (image == null) {
            return;
        }
        // Transforms 4–7 rotate by a quarter turn, so the drawn box swaps width and height.
        int drawW = isTransformed(transform) ? height : width;
        int drawH = isTransformed(transform) ? width : height;
        if (anchor != 20) {
            destX = alignX(destX, drawW, anchor);
            destY = alignY(destY, drawH, anchor);
            anchor = 20;
        }

        if ((g == GameScreen.graphics)
                && (!ResourceUtil.inRect(destX, destY, drawW, drawH, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight))) {
            return;
        }

        int texW = image.getWidth();
        int texH = image.getHeight();

        // An untransformed draw of the full image uses drawImage. This path does not increment
        // dirtyFlagA.
        if ((transform == 0)
                && (x == 0)
                && (y == 0)
                && (width == texW)
                && (height == texH)) {
            g.drawImage(image, destX, destY, anchor);
            return;
        }

        // Negative origins are clamped to 0, then the size is trimmed to the texture. Example:
        // texW 32, x 20, width 16 trims width to 12. An empty result draws nothing.
        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }


        if (x + width > texW) {
            width = texW - x;
        }
        if (y + height > texH) {
            height = (texH - y);
        }

        if ((width <= 0)
                || (height <= 0)) {
            return;
        }


        GameScreen.dirtyFlagA++;
        g.drawRegion(image,
                x,
                y,
                width,
                height,
                transform,
                destX,
                destY,
                anchor);
    }


    /**
     * Draws value using a strip of digit glyphs, where digit d sits at x = d * spacing. Digits are
     * taken from the low end and placed right to left. Example: 305 with spacing 8 draws 5 at
     * x+16, 0 at x+8 and 3 at x, and returns 24. A negative value draws its digits without a sign,
     * and anchor 0 counts as TOP|LEFT.
     */
    public static final int drawNumber(Graphics g,
                                       Image image,
                                       int value,
                                       int x,
                                       int y,
                                       int spacing,
                                       int anchor) {
        if (image == null) {
            return 0;
        }
        int selAnchor = (anchor != 0) ? anchor : 20;
        int digitCount = 1;
        int height = image.getHeight();
        int currentValue = Math.abs(value);
        while (currentValue > 9) {
            digitCount++;
            currentValue /= 10;
        }
        x = alignX(x, spacing * digitCount, selAnchor);
        y = alignY(y, height, selAnchor);
        for (int i = 0; i < digitCount; i++) {
            int digit = Math.abs(value % 10);
            value /= 10;
            drawImageRegion(g, image, digit * spacing, 0, spacing, height, 0, x + ((digitCount - 1 - i) * spacing), y, 20);
        }

        return digitCount * spacing;
    }

    /**
     * Uses the mask's low byte as alpha, scaled by alpha/255 unless either value is 255. Example:
     * mask byte 128 with alpha 128 gives 64, and the mask word 0x40FFFFFF. This word is ANDed into
     * the image pixel, keeping RGB and masking the alpha bits. The mask must have at least as many
     * pixels as the image.
     */
    public static Image applyAlphaMask(Image image, Image mask, int alpha) {
        int[] imageArray;
        int[] maskArray;
        int i;
        imageArray = new int[image.getWidth() * image.getHeight()];
        maskArray = new int[mask.getWidth() * mask.getHeight()];

        image.getRGB(imageArray, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        mask.getRGB(maskArray, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());

        for (i = 0; i < imageArray.length; i++) {
            maskArray[i] &= 255;

            if ((maskArray[i] != 255)
                    && (alpha != 255)) {
                maskArray[i] = (maskArray[i] * alpha) / 255;
            }

            maskArray[i] = maskArray[i] << 24 | 16777215;
            imageArray[i] = imageArray[i] & maskArray[i];
        }
        image = Image.createRGBImage(imageArray, image.getWidth(), image.getHeight(), true);
        return image;
    }


    /**
     * Key-coloured pixels become fully transparent. Every other pixel has its alpha scaled by
     * alpha/255; for example, opaque 255 with alpha 128 becomes 128. A null image returns null.
     */
    public static Image scaleAlpha(Image image, int alpha) {
        if (image == null) {
            return null;
        }
        int[] pixels;
        int i;
        int width, height;

        width = image.getWidth();
        height = image.getHeight();
        pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        int rgb;
        int scale = 0;
        for (i = 0; i < pixels.length; i++) {
            rgb = pixels[i] & 16777215;

            if (isKeyColor(rgb)) {
                pixels[i] = 0;
            } else {
                scale = pixels[i] >>> 24;
                scale = scale * alpha / 255;
                pixels[i] = scale << 24 | rgb;
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }


    /**
     * Builds a 20×20 image whose 400 pixels all hold argb.
     */
    public static Image createSolidImage(int width, int height, int argb) {
        int i;
        int[] rgb = new int[400];
        for (i = 0; i < 400; i++) {
            rgb[i] = argb;
        }
        return Image.createRGBImage(rgb, 20, 20, true);
    }

    /**
     * In MIDP's Sprite numbering, 4–7 are the quarter-turn transforms, which swap width and
     * height.
     */
    public static final boolean isTransformed(int transform) {
        switch (transform) {
            case 4:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * Compares a 24-bit RGB value against five fixed colours. Callers strip the alpha byte first.
     */
    private static boolean isKeyColor(int rgb) {
        if ((rgb == 0)
                || (rgb == 65280)
                || (rgb == 16777215)
                || (rgb == 16579836)
                || (rgb == 16317688)) {
            return true;
        }
        return false;
    }

    /**
     * Anchors with HCENTER (3, 17, 33) move left by half the width; RIGHT anchors (24, 40) move
     * left by the full width. Others, including 20 and 36, leave x as it is. Example: x 100, width
     * 30, anchor 17 gives 85.
     */
    public static int alignX(int x, int width, int anchor) {
        switch (anchor) {
            case 3:
            case 17:
            case 33:
                x -= (width / 2);
                break;
            case 24:
            case 40:
                x -= width;
                break;
            default:
                break;
        }

        return x;
    }

    /**
     * VCENTER (3) moves up by half the height; BOTTOM anchors (33, 36, 40) move up by the full
     * height. TOP anchors such as 17, 20 and 24 leave y as it is.
     */
    public static int alignY(int y, int height, int anchor) {
        switch (anchor) {
            case 3:
                y -= (height / 2);
                break;
            case 33:
            case 36:
            case 40:
                y -= height;
                break;
            default:
                break;
        }

        return y;
    }

    /**
     * A name already ending in ".pix" returns null. Otherwise ".pix" is appended and the bytes
     * from readResource are decoded. Any failure calls GameScreen.noop and returns null.
     */
    public static final Image loadPix(String fullName) {
        try {
            byte[] data = null;
            fullName.endsWith(".png");
            if (fullName.endsWith(".pix")) {
                return null;
            }
            fullName += ".pix";
            data = ImageUtil.readResource(fullName);
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            new StringBuffer("加图失败: ").append(fullName).toString();
            GameScreen.noop();
            return null;
        }
    }

    // The length prefix is stored shifted left by one; payload bytes are stored inverted.
    public static byte[] readResource(String resourceName) {
        InputStream in = null;

        try {
            in = GameScreen.midlet.getResource(resourceName);
            int len1 = in.read();
            int len2 = in.read();
            int len3 = in.read();
            int len4 = in.read();

            // A big-endian header of 0,0,0,20 gives len 20 and 10 payload bytes. Reading past the
            // end returns -1, and its inverse is 0. Any exception, including a missing resource,
            // returns null, and a failing close is ignored.
            int len = (len1 << 24) | (len2 << 16) | (len3 << 8) | len4;
            int dataLen = len >> 1;
            byte[] resourceData = new byte[dataLen];
            for (int i = 0; i < resourceData.length; i++) {
                resourceData[i] = (byte) ~in.read();
            }
            byte[] result = resourceData;

            return result;
        } catch (Exception e) {
            new StringBuffer("本地没和图片:  ").append(resourceName).toString();
            GameScreen.noop();

            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Returns a signed width or height along x for each transform. Transforms 4–7 use height, as
     * in isTransformed. Example: transform 2 gives -width.
     */
    public static final int directionX(int transform, int width, int height) {
        switch (transform) {
            case 1:
                return width;
            case 2:
                return -width;
            case 3:
                return -width;
            case 4:
                return height;
            case 5:
                return -height;
            case 6:
                return height;
            case 7:
                return -height;
            default:
                return width;
        }
    }

    /**
     * Returns the y counterpart of directionX. Transforms 4–7 use width. Example: transform 1
     * gives -height.
     */
    public static final int directionY(int transform, int width, int height) {
        switch (transform) {
            case 1:
                return -height;
            case 2:
                return height;
            case 3:
                return -height;
            case 4:
                return width;
            case 5:
                return width;
            case 6:
                return -width;
            case 7:
                return -width;
            default:
                return height;
        }
    }

    public static void cinitclone() {
        byte[] pngSignature = {-119, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
        byte[] iendChunk = {0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82};
    }

    public static void clears() {
    }

}
