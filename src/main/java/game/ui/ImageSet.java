/*
 * Rebuilds PNG images from a compact packed stream and keeps them as numbered slots, some of which
 * also have palette-swapped variants or extra frames. load reads the shared byte runs and a slot
 * count, then readFrame decodes each slot in order. readFrame has readPng rebuild full PNG bytes
 * from a header word and stored chunk data, and copyChunks fills in either the shared runs or
 * per-image palette chunks. header and trailer are set only while load runs. getImage serves a
 * slot, preferring its first variant.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSet {
    
    /**
     * Built by cinitclone when the class loads; after clears, crc32 throws until cinitclone runs
     * again.
     */
    private static int[] crcTable;
    /**
     * A slot filled only with variants stays null here, and pickImage serves it from variants.
     */
    private Image[] images;
    private int[] offsets;
    /**
     * Written into each rebuilt PNG whose copy flag is clear; it is non-null only during load.
     */
    private byte[] header;
    private byte[] trailer;
    /**
     * Keyed by slot index as a decimal string; each value is that slot's array of palette
     * variants.
     */
    private Hashtable variants;
    private Hashtable frameSets;

    static {
        Static.regClass(5);
        cinitclone();
    }
    
    /**
     * The register starts as all ones, and each byte indexes the table by the low eight bits of
     * register XOR byte. The result is inverted and widened to an unsigned long; callers cast it
     * back to int, which keeps the same 32 bits.
     */
    public static long crc32(byte[] data, int offset, int length) {
        int d;
        int crc = -1;
        int n = length;
        int o = offset;
        while (--n >= 0) {
            d = crcTable[(crc ^ data[o++]) & 0xff] ^ crc >>> 8;
            crc = d;
        }
        return ~crc & 0xffffffffL;
    }
    
    /**
     * Any exception in the lookup, such as getImage(7) with five slots, falls back to slot 0; that
     * fallback is not itself guarded.
     */
    public final Image getImage(int index) {
        try {
            return pickImage(index, 0);
        } catch (Exception e) {
            return pickImage(0, 0);
        }
    }
    
    private Image pickImage(int index, int track) {
        if (images == null) {
            return null;
        }
        if (variants != null) {
            String key = String.valueOf(index);
            boolean hasVariant = variants.containsKey(key);
            if (!hasVariant) {
                return images[index];
            }
            Object obj = variants.get(key);
            if (obj != null) {
                Image[] alternates = (Image[]) obj;
                if (alternates.length <= 0) {
                    return images[index];
                }
                return alternates[0];
            }
        }
        return images[index];
    }
    
    public final int getCount() {
        return images != null ? images.length : 0;
    }
    
    private final void readFrame(DataInputStream dis, int index) {
        try {
            byte[] pngData = readPng(dis);
            // Counts are signed bytes, so a value of 128 or more reads as negative and means none.
            int variantCount = dis.readByte();
            
            if (variantCount > 0) {
                if (variants == null) {
                    variants = new Hashtable();
                }
                // The base palette and every variant palette have this many int entries; each
                // variant image comes from the same PNG bytes with the base palette and that
                // variant's palette.
                int paletteSize = dis.readByte();
                int[] basePalette = new int[paletteSize];
                for (int i = 0; i < basePalette.length; i++) {
                    basePalette[i] = dis.readInt();
                }
                Image[] alternates = new Image[variantCount];
                for (int i = 0; i < variantCount; i++) {
                    int[] variantPalette = new int[paletteSize];
                    for (int j = 0; j < variantPalette.length; j++) {
                        variantPalette[j] = dis.readInt();
                    }
                    Image img = ResourceUtil.makePalettedImage(pngData, basePalette, variantPalette);
                    alternates[i] = img;
                }
                String key = String.valueOf(index);
                // All variants of a frame are stored together as one array under its key.
                variants.put(key, alternates);
            } else {
                // With variants, images[index] is left untouched and pickImage returns
                // alternates[0] instead.
                images[index] = Image.createImage(pngData, 0, pngData.length);
            }
            
            int frameCount = dis.readByte();
            if (frameCount > 0) {
                // A frame with its own frame list shows the list's first frame in place of its single
                // image; the frames are kept in frameSets under the index as a string.
                if (frameSets == null) {
                    frameSets = new Hashtable();
                }
                String key = String.valueOf(index);
                Image[] frames = new Image[frameCount];
                for (int i = 0; i < frames.length; i++) {
                    byte[] frameData = readPng(dis);
                    frames[i] = Image.createImage(frameData, 0, frameData.length);
                }
                frameSets.put(key, frames);
                images[index] = frames[0];
            }
        } catch (Exception e) {
            // A failing slot is printed and skipped; load carries on from wherever the stream
            // stopped.
            e.printStackTrace();
        }
    }
    
    public final void setImages(Image[] arr) {
        images = arr;
    }
    
    public final void removeImage(int index, Image arrayType) {
        if (index >= 0 && index < images.length) {
            images[index] = null;
        }
    }
    
    /**
     * Cuts a horizontal strip into size by size tiles, left to right, replacing all slots; a
     * 100-pixel strip with size 32 gives 3 tiles and drops the last 4 columns.
     */
    public final void splitFrames(Image img, int size) {
        images = new Image[img.getWidth() / size];
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(size, size);
            ImageUtils.drawImageRegion(images[i].getGraphics(), img, i * size, 0, size, size, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    // Writes either the shared chunks or a PLTE and tRNS chunk read from the stream.
    private void copyChunks(boolean copyAncillary, DataInputStream dis, DataOutputStream dos) throws IOException {
        if (!copyAncillary) {
            if (header != null) {
                dos.write(header);
            }
            if (trailer != null) {
                dos.write(trailer);
                return;
            }
            return;
        }
        // With the flag set, the stream supplies a palette body with a short length and a
        // transparency body with a one-byte length. Each is written as its length, the type plus
        // data, and a CRC over type and data.
        byte[] plteData = new byte[dis.readShort()];
        dis.readFully(plteData);
        byte[] plteBuffer = new byte[plteData.length + 4];
        byte[] plteType = {80, 76, 84, 69};
        System.arraycopy(plteType, 0, plteBuffer, 0, 4);
        System.arraycopy(plteData, 0, plteBuffer, 4, plteData.length);
        int plteCrc = (int) crc32(plteBuffer, 0, plteBuffer.length);
        dos.writeInt(plteData.length);
        dos.write(plteBuffer);
        dos.writeInt(plteCrc);
        byte[] trnsData = new byte[dis.readByte()];
        dis.readFully(trnsData);
        byte[] trnsBuffer = new byte[trnsData.length + 4];
        
        byte[] trnsType = {116, 82, 78, 83};
        System.arraycopy(trnsType, 0, trnsBuffer, 0, 4);
        System.arraycopy(trnsData, 0, trnsBuffer, 4, trnsData.length);
        int trnsCrc = (int) crc32(trnsBuffer, 0, trnsBuffer.length);
        dos.writeInt(trnsData.length);
        dos.write(trnsBuffer);
        dos.writeInt(trnsCrc);
    }
    
    // Rebuilds a complete PNG file from a packed header word and the stored chunk data.
    private byte[] readPng(DataInputStream dis) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13};
        dos.write(pngHeader);
        // Header word: bit 0 picks the size encoding, bits 1–4 are bitDepth, 5–8 colorType, 9–11
        // compression, 12 filter and 13 copyAncillary. With bit 0 clear, width and height are
        // 9-bit fields at bits 14 and 23, so each is at most 511. With it set, width is 16 bits
        // from bit 14 and height is the next short.
        int data = dis.readInt();
        boolean grayscale = (data & 1) == 1;
        int bitDepth = data >> 1 & 15;
        int colorType = data >> 5 & 15;
        int compression = data >> 9 & 7;
        int filter = data >> 12 & 1;
        boolean copyAncillary = (data >> 13 & 1) == 1;
        int width;
        int height;
        if (!grayscale) {
            width = data >> 14 & 511;
            height = data >> 23 & 511;
        } else {
            width = data >> 14 & 65535;
            height = dis.readShort();
        }
        ByteArrayOutputStream ihdrBaos = new ByteArrayOutputStream();
        DataOutputStream ihdrDos = new DataOutputStream(ihdrBaos);
        byte[] ihdrType = {73, 72, 68, 82};
        ihdrDos.write(ihdrType);
        ihdrDos.writeInt(width);
        ihdrDos.writeInt(height);
        ihdrDos.writeByte(bitDepth);
        ihdrDos.writeByte(colorType);
        // The three bytes after colorType are zero, compression and filter, in that order.
        ihdrDos.writeByte(0);
        ihdrDos.writeByte(compression);
        ihdrDos.writeByte(filter);
        ihdrDos.flush();
        ihdrBaos.flush();
        byte[] ihdrData = ihdrBaos.toByteArray();
        ihdrDos.close();
        ihdrBaos.close();
        dos.write(ihdrData);
        int ihdrCrc = (int) crc32(ihdrData, 0, ihdrData.length);
        dos.writeInt(ihdrCrc);
        copyChunks(copyAncillary, dis, dos);
        // Four leading bytes are kept free so the type and data go out in one write; the stored
        // CRC that follows is copied, not computed.
        int idatLength = dis.readUnsignedShort();
        byte[] idatData = new byte[idatLength + 4];
        dis.readFully(idatData, 4, idatData.length - 4);
        byte[] idatType = {73, 68, 65, 84};
        System.arraycopy(idatType, 0, idatData, 0, 4);
        dos.writeInt(idatData.length - 4);
        dos.write(idatData);
        int idatCrc = dis.readInt();
        dos.writeInt(idatCrc);
        byte[] iendData = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
        dos.write(iendData);
        dos.flush();
        baos.flush();
        byte[] result = baos.toByteArray();
        dos.close();
        baos.close();
        return result;
    }
    
    /**
     * Slot records must follow the offset table back to back, since readFrame consumes them in
     * order.
     */
    public final void load(DataInputStream dis) throws IOException {
        header = new byte[dis.readShort()];
        dis.readFully(header);
        trailer = new byte[dis.readShort()];
        dis.readFully(trailer);
        int frameCount = dis.readShort();
        images = new Image[frameCount];
        offsets = new int[frameCount];
        int i;
        for (i = 0; i < frameCount; i++) {
            offsets[i] = dis.readInt();
        }
        for (i = 0; i < frameCount; i++) {
            readFrame(dis, i);
        }
        // These are cleared only after the last slot, because every readPng call may copy them.
        header = null;
        trailer = null;
        offsets = null;
    }

    /**
     * Each entry is its byte value run through eight shifts, XORing in the reflected CRC-32
     * polynomial whenever the dropped bit is 1.
     */
    public static void cinitclone() {
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            int k = 8;
            while (--k >= 0) {
                if ((c & 1) != 0) {
                    c = 0xedb88320 ^ c >>> 1;
                    continue;
                }
                c >>>= 1;
            }
            crcTable[i] = c;
        }
    }

    public static void clears() {
        crcTable = null;
    }
}
