package app.image;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransparentImage {

    private Image image;

    /**
     * Creates a semi-transparent dark panel of the given size.
     *
     * @param width  panel width in pixels
     * @param height panel height in pixels
     */
    public TransparentImage(int width, int height) {
        // The third argument is ignored; the key colour is fixed inside the private constructor.
        this(width, height, 0xFEFEFE);
    }

    /**
     * Core constructor: fills an image with the key colour and turns every
     * key-coloured pixel into semi-transparent black.
     *
     * @param width    image width in pixels
     * @param height   image height in pixels
     * @param keyColor not used; the key colour is always 0xFEFEFE
     */
    private TransparentImage(int width, int height, int keyColor) {
        // A fresh mutable image starts white, so every pixel must be repainted with the key colour
        // before the scan.
        this.image = Image.createImage(width, height);

        // Fill the whole image with the key colour.
        Graphics g = this.image.getGraphics();
        g.setColor(0xFEFEFE);
        g.fillRect(0, 0, width, height);

        // Grab raw RGB data (compare colours without the alpha channel).
        int[] pixels = new int[width * height];
        this.image.getRGB(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            // Masking off the alpha byte lets the compare match 0xFEFEFE whatever alpha getRGB
            // reports.
            int rgb = pixels[i] & 0xFFFFFF;
            if (rgb == 0xFEFEFE) {
                // Semi-transparent black (alpha byte = 0xAA)
                pixels[i] = 0xAA000000;
            }
        }

        // Recreate an image with alpha from the pixel data.
        this.image = Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Draws the image at the given X position and a fixed Y of 50, with a
     * rounded border rectangle.
     *
     * @param g graphics context
     * @param x horizontal draw position
     * @param y not used
     */
    public final void paint(Graphics g, int x, int y) {
        // Anchor 20 is TOP | LEFT; y is fixed at 50 and the y parameter is ignored.
        g.drawImage(this.image, x, 50, 20);
        g.setColor(0xCCC6AB);
        // The border uses the image's own size, so it always matches the panel.
        g.drawRoundRect(x, 50, this.image.getWidth(), this.image.getHeight(), 5, 5);
    }
}
