/*
 * Rebuilds PNG images from a packed resource stream and keeps them as indexed frames. load reads
 * the shared chunk bytes and the frame table, then calls readFrame once per frame. readFrame uses
 * readPngData to rebuild a complete PNG: an IHDR unpacked from one bit-field int with a computed
 * CRC, PLTE and tRNS chunks taken from the shared bytes or read inline, the IDAT data and a fixed
 * IEND. Frames with colour variants are recoloured through ResourceUtil and stored in the variants
 * table, and resolveFrame serves the first of these instead of the plain slot. The static CRC
 * table comes from cinitclone at class initialization and must exist before any PNG is rebuilt.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.Static;

public final class ImageBank {

    /**
     * A frame that has recoloured variants leaves its slot null unless extra images fill it;
     * resolveFrame covers this by looking in variants first.
     */
    private Image[] frames;

    private int[] frameOffsets;

    /**
     * Maps the frame index, as a decimal string, to an Image[] of recoloured copies. It is created
     * only when some frame has variants.
     */
    private Hashtable variants;

    /**
     * Maps the frame index, as a decimal string, to the extra images that follow that frame's
     * record.
     */
    private Hashtable variantSets;

    /**
     * Complete chunk bytes copied into every rebuilt PNG whose chunks are not inline. They are set
     * only while load runs, so shared chunks exist only during loading.
     */
    private byte[] headerBytes;

    private static int[] crcTable;

    private byte[] trailerBytes;

    /**
     * Length counts down to zero while offset advances. The result is the unsigned CRC in a long;
     * callers cast it to int to write four bytes. Empty input gives 0, because the all-ones
     * register is simply inverted.
     */
    public static long crc32(byte[] bytes, int offset, int length) {
        int crc = 0xffffffff;
        while (--length >= 0) {
            crc = crcTable[(crc ^ bytes[offset++]) & 0xff] ^ crc >>> 8;
        }
        return ~crc & 0xffffffffL;
    }

    /**
     * Any exception, such as an index out of range, falls back to frame 0; if that also throws,
     * the exception propagates.
     */
    public final Image getFrame(int index) {
        try {
            return this.resolveFrame(index, 0);
        } catch (Exception ex) {
            return this.resolveFrame(0, 0);
        }
    }

    /**
     * Returns null before any frames are set. When variants holds a non-empty array for this
     * index, its first image wins; otherwise the plain slot is returned.
     */
    private Image resolveFrame(int index, int variant) {
        if (this.frames == null) {
            return null;
        }

        if (this.variants != null) {
            String key = String.valueOf(index);
            boolean hasVariant = this.variants.containsKey(key);
            if (hasVariant) {
                Object imagesObj = this.variants.get(key);
                if (imagesObj != null) {
                    Image[] images = (Image[]) imagesObj;
                    if (0 >= images.length) {
                        return this.frames[index];
                    }
                    return images[0];
                }
            } else {
                return this.frames[index];
            }
        }
        return this.frames[index];
    }

    public final int getFrameCount() {
        if (this.frames != null) {
            return this.frames.length;
        } else {
            return 0;
        }
    }

    /**
     * Record layout: the PNG data, a variant count, then the colour table and one colour list per
     * variant, then a count of extra images, each with its own PNG data. Any exception is printed
     * and swallowed, so load goes on to the next index.
     */
    private final void readFrame(DataInputStream stream, int index) {
        DataInputStream in = stream;
        try {
            byte[] imageData;
            int colorCount, variantCount, imageCount;
            int[] originalColors, variantColors;
            Image variantImage;

            imageData = this.readPngData(in);
            // readByte is signed, so a count above 127 reads as negative and is treated as no
            // variants. The same applies to colorCount and imageCount.
            variantCount = in.readByte();

            if (variantCount > 0) {
                if (this.variants == null) {
                    this.variants = new Hashtable();
                }

                colorCount = in.readByte();

                originalColors = new int[colorCount];
                for (int i = 0; i < originalColors.length; i++) {
                    originalColors[i] = in.readInt();
                }

                Image[] recolored = new Image[variantCount];
                for (int i = 0; i < variantCount; i++) {
                    variantColors = new int[colorCount];
                    for (int j = 0; j < variantColors.length; j++) {
                        variantColors[j] = in.readInt();
                    }
                    // ResourceUtil swaps each original colour for the colour at the same position
                    // in this variant's list. Both lists therefore have colorCount entries.
                    variantImage = ResourceUtil.recolorImage(imageData, originalColors, variantColors);
                    recolored[i] = variantImage;
                }
                // All variants of a frame are stored together as one array under its key.
                String key = new StringBuffer().append(index).toString();
                this.variants.put(key, recolored);
            } else {
                this.frames[index] = Image.createImage(imageData, 0, imageData.length);
            }

            imageCount = in.readByte();
            if (imageCount > 0) {
                if (this.variantSets == null) {
                    this.variantSets = new Hashtable();
                }
                String key = String.valueOf(index);
                Image[] variantImages = new Image[imageCount];
                for (int i = 0; i < imageCount; i++) {
                    byte[] variantImageData = this.readPngData(in);
                    variantImages[i] = Image.createImage(variantImageData, 0, variantImageData.length);
                }
                this.variantSets.put(key, variantImages);
                // A frame with extra images shows the first of them in place of its plain image.
                this.frames[index] = variantImages[0];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Writes the PLTE and tRNS chunks: the shared ones, or ones read inline from the stream.
    private void writeChunks(boolean writeCopy,
                             DataInputStream in, DataOutputStream out) throws IOException {
        byte[] plte;
        int crc;
        byte[] crcData;
        byte[] trns;

        // This path reads nothing from the stream; it copies the stored bytes unchanged. A null
        // header skips only that part.
        if (!writeCopy) {
            if (this.headerBytes != null) {
                out.write(this.headerBytes);
            }
            if (this.trailerBytes != null) {
                out.write(this.trailerBytes);
                return;
            }
        } else {

            // Inline PLTE takes a short length, then the palette bytes. The PNG CRC covers the
            // chunk type plus the data, so both go into one buffer before hashing.
            plte = new byte[in.readShort()];
            in.readFully(plte);

            crcData = new byte[plte.length + 4];
            System.arraycopy(new byte[]{0x50, 0x4c, 0x54, 0x45}, 0, crcData, 0, 4);
            System.arraycopy(plte, 0, crcData, 4, plte.length);
            crc = (int) crc32(crcData, 0, crcData.length);
            out.writeInt(plte.length);
            out.write(crcData);
            out.writeInt(crc);

            // tRNS length is a single signed byte, so a chunk longer than 127 bytes cannot be
            // given inline.
            trns = new byte[in.readByte()];
            in.readFully(trns);

            crcData = new byte[trns.length + 4];
            System.arraycopy(new byte[]{0x74, 0x52, 0x4e, 0x53}, 0, crcData, 0, 4);
            System.arraycopy(trns, 0, crcData, 4, trns.length);
            crc = (int) crc32(crcData, 0, crcData.length);
            out.writeInt(trns.length);
            out.write(crcData);
            out.writeInt(crc);
        }
    }

    // Rebuilds a complete PNG file from a packed frame record.
    private byte[] readPngData(DataInputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        DataInputStream in = stream;

        // The eight-byte PNG signature, followed by the IHDR length field, 13.
        out.write(new byte[]{-119, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x0, 0x0, 0x0, 0x0d});

        int width, height, bitDepth, colorType, compression, filterMethod;

        boolean variableRes, chunksComp;

        // Bit 0 picks the size mode, bits 1–4 hold bit depth, 5–8 colour type, 9–11 compression,
        // bit 12 filter and bit 13 inline chunks. In fixed mode, width is bits 14–22 and height
        // bits 23–31, capping both at 511. Example: 16×16 with depth 8 and colour type 3 packs to
        // 134479984. In variable mode width takes 16 bits and height is read as a separate short.
        int info = in.readInt();

        variableRes = (info & 1) == 1;
        bitDepth = (info >> 1) & 15;
        colorType = (info >> 5) & 15;
        compression = (info >> 9) & 7;
        filterMethod = (info >> 12) & 1;
        chunksComp = ((info >> 13) & 1) == 1;
        if (!variableRes) {
            width = (info >> 14) & 511;
            height = (info >> 23) & 511;
        } else {
            width = (info >> 14) & 0xffff;
            height = in.readShort();
        }
        ByteArrayOutputStream ihdrBytes = new ByteArrayOutputStream();
        DataOutputStream ihdrOut = new DataOutputStream(ihdrBytes);

        ihdrOut.write(new byte[]{0x49, 0x48, 0x44, 0x52});
        ihdrOut.writeInt(width);
        ihdrOut.writeInt(height);
        ihdrOut.writeByte(bitDepth);
        ihdrOut.writeByte(colorType);
        // Interlace is always written as 0.
        ihdrOut.writeByte(0x0);
        ihdrOut.writeByte(compression);
        ihdrOut.writeByte(filterMethod);

        ihdrOut.flush();
        ihdrBytes.flush();

        byte[] ihdrData = ihdrBytes.toByteArray();

        ihdrOut.close();
        ihdrBytes.close();

        out.write(ihdrData);
        // The CRC is computed over the chunk type and all thirteen IHDR field bytes.
        out.writeInt((int) crc32(ihdrData, 0, ihdrData.length));

        this.writeChunks(chunksComp, in, out);

        // The IDAT length is an unsigned short, so image data is at most 65535 bytes. Four leading
        // bytes are reserved for the chunk type so one write covers type and data.
        byte[] body = new byte[in.readUnsignedShort() + 4];
        in.readFully(body, 4, body.length - 4);

        System.arraycopy(new byte[]{0x49, 0x44, 0x41, 0x54}, 0, body, 0, 4);

        out.writeInt(body.length - 4);
        out.write(body);
        // The IDAT CRC is copied from the stream, not computed.
        out.writeInt(in.readInt());

        // A fixed IEND chunk: zero length, type and its constant CRC.
        out.write(new byte[]{0, 0, 0, 0, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60, (byte) 0x82});
        out.flush();
        bytes.flush();

        byte[] result = bytes.toByteArray();
        out.close();
        bytes.close();

        return result;
    }

    public final void setFrames(Image[] frames) {
        this.frames = frames;
    }

    public final void setFrame(int index, Image image) {
        // Out-of-range indexes are ignored, and an in-range slot is set to null.
        if ((index < 0) || (index >= this.frames.length)) {
            return;
        }
        this.frames[index] = null;
    }

    /**
     * Cuts a horizontal strip into square frames; leftover width is dropped. Example: a 100-wide
     * sheet with frameSize 24 gives 4 frames, and the last 4 columns are unused. The copy uses
     * transform 0 and anchor 20 (TOP|LEFT) on each frame's own Graphics, so screen culling does
     * not apply.
     */
    public final void splitFrames(Image sheet, int frameSize) {
        this.frames = new Image[sheet.getWidth() / frameSize];

        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = Image.createImage(frameSize, frameSize);
            ImageUtil.drawImageRegion(this.frames[i].getGraphics(), sheet,
                    i * frameSize,
                    0,
                    frameSize,
                    frameSize,
                    0,
                    0,
                    0,
                    20);
        }
    }

    /**
     * Stream order: header length and bytes, trailer length and bytes, frame count, one int offset
     * per frame, then the frame records in index order. The offsets are only read past; frames are
     * decoded one after another.
     */
    public final void load(DataInputStream stream) throws IOException {
        DataInputStream in = stream;
        {
            int headerSize = in.readShort();
            this.headerBytes = new byte[headerSize];
            in.readFully(this.headerBytes);
            int trailerSize = in.readShort();
            this.trailerBytes = new byte[trailerSize];
            in.readFully(this.trailerBytes);
            int frameCount = in.readShort();
            this.frames = new Image[frameCount];
            this.frameOffsets = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                this.frameOffsets[i] = in.readInt();
            }
            for (int i = 0; i < frameCount; i++) {
                this.readFrame(in, i);
            }

            // The shared chunks are dropped once all frames are built, so readPngData cannot rely
            // on them after load.
            this.headerBytes = null;
            this.trailerBytes = null;
            this.frameOffsets = null;
        }
    }

    public static void cinitclone() {
        // Builds the CRC-32 table that crc32 indexes. This runs from the static initializer, so
        // the table exists before any load.
        crcTable = new int[256];

        for (int n = 0; n < 256; n++) {
            int c = n;
            int k = 8;
            while (--k >= 0) {
                if ((c & 1) != 0) {
                    c = 0xedb88320 ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }
            crcTable[n] = c;
        }
    }

    public static void clears() {
        // crc32 throws until cinitclone runs again.
        crcTable = null;
    }

    static {
        Static.regClass(5);
        cinitclone();
    }

}
