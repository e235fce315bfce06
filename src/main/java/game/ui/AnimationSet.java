/*
 * Holds one animation: per-frame lists of image parts (frames) and timed sequences that pick
 * frames (frameIndex), both parsed from a packed stream. loadPack or loadWithImages fills the
 * image-key list through AnimCache and then calls readFrames; until one of them runs, images are
 * found through AnimCache's shared pendingSlices list. Callers keep a three-short cursor of
 * sequence, step and tick, which setFrame, advance and isLastFrame move and the draw methods read.
 * Images live in AnimCache.imageCache under the key strings, and releaseImages evicts this set's
 * keys.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationSet {
    private Vector imageKeys = new Vector();
    private boolean loaded;
    private ImageLayer[] frames;
    /**
     * Indexed by sequence, then step; each step is a pair of frame number (stored as a byte) and
     * duration in ticks.
     */
    private byte[][][] frameIndex;
    /**
     * Swaps transform codes for parts drawn mirrored: 0 and 2, 1 and 3, 4 and 5, 6 and 7 trade
     * places.
     */
    public static byte[] mirrorMap;
    public static byte[][] flipTable;

    public static void cinitclone() {
        mirrorMap = new byte[]{2, 3, 0, 1, 5, 4, 7, 6};
        flipTable = (new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}});
    }

    /**
     * After this the tables are null, so drawing with flipX fails until cinitclone() refills them.
     */
    public static void clears() {
        mirrorMap = null;
        flipTable = null;
    }


    static {
        Static.regClass(2);
        cinitclone();
    }

    AnimationSet() {
        loaded = false;
    }

    /**
     * Choosing the current sequence again keeps its progress; a new sequence restarts at step 0,
     * tick 0, and an index outside frameIndex is ignored.
     */
    public final void setFrame(short[] cu, short i) {
        if ((i >= frameIndex.length) || (i < 0))
            return;
        if (cu[0] == i) return;
        cu[0] = i;
        cu[1] = 0;
        cu[2] = 0;
    }

    /**
     * The key swaps the first four characters of res for the frame number frameIds[setIdx] - 1 +
     * i, e.g. frameIds 1001, i 3 and "1001ab" give "1003ab". On a miss AnimCache tries to cache
     * that frame; if it cannot, the frame is requested from the session and null is returned so
     * the caller falls back.
     */
    private static Image loadImage(String res, int i, int setIdx) {
        int frameNo = AnimCache.frameIds[setIdx] - 1 + i;
        String key = new StringBuffer().append(frameNo).append(res.substring(4)).toString();
        Image image = (Image) AnimCache.imageCache.get(key);
        if (image == null) {
            if (AnimCache.cacheFrames(frameNo, setIdx))
                image = (Image) AnimCache.imageCache.get(key);
            else {
                GameScreen.session.requestResource(6, frameNo);
                return null;
            }
        }
        return image;
    }

    /**
     * Uses its own key list once a pack load has started, otherwise the shared pending list;
     * returns null for keys not in the cache.
     */
    public final Image getImage(int i) {
        String imgName;
        if (loaded) {
            imgName = (String) imageKeys.elementAt(i);
        } else {
            imgName = (String) AnimCache.pendingSlices.elementAt(i);
        }
        Image image = (Image) AnimCache.imageCache.get(imgName);
        return image;
    }

    /**
     * The pack name drops the last character of path and appends "sp", so "/ch/7.p" becomes
     * "/ch/7.sp". loaded is set before reading, so getImage switches to this set's keys even when
     * the read fails.
     */
    public final boolean loadPack(String path) {
        String name = path.substring(0, path.length() - 1);
        name = new StringBuffer().append(name).append("sp").toString();
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        boolean bool = false;
        try {
            loaded = true;
            byte[] data = ImageUtils.readPixFile(name);
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            AnimCache.readSlices(dataInputStream, imageKeys);
            // Consumes the one-byte field between the slice table and the frame data so readFrames
            // starts at the frame count.
            byte heroCount = dataInputStream.readByte();
            new StringBuffer().append(name).append(":  ").append(heroCount).toString();
            GameScreen.logDebug();
            readFrames(dataInputStream);
            bool = frameIndex != null;
        } catch (Exception exception) {
            String error = new StringBuffer("Load ").append(name).append("..").append(exception.getMessage()).toString();
            GameScreen.logDebug();
        } finally {
            try {
                if (byteArrayInputStream != null)
                    byteArrayInputStream.close();
                if (dataInputStream != null)
                    dataInputStream.close();
            } catch (Exception exception) {
            }
        }
        return bool;
    }

    /**
     * Like loadPack, but the slices come from images already in memory, chosen by keys, and any
     * exception just yields false.
     */
    public final boolean loadWithImages(Image[] images, short[] keys, DataInputStream dataInputStream) {
        boolean bool = false;
        try {
            loaded = true;
            AnimCache.readSlicesWithImages(images, keys, dataInputStream, imageKeys);
            byte b = dataInputStream.readByte();
            new StringBuffer(":  ").append(b).toString();
            GameScreen.logDebug();
            readFrames(dataInputStream);
            bool = frameIndex != null;
        } catch (Exception exception) {
        }
        return bool;
    }

    /**
     * Layout: a short frame count; per frame an unsigned part count and per part three shorts and
     * a byte; then a byte sequence count; per sequence a byte length and per step a short frame
     * number and a byte duration. An IOException nulls both tables, which makes every draw method
     * skip.
     */
    public final void readFrames(DataInputStream dataInputStream) {
        try {
            short frameCount = dataInputStream.readShort();
            String varName = new StringBuffer("一共有几帧:  ").append(frameCount).toString();
            GameScreen.logDebug();
            frames = new ImageLayer[frameCount];
            for (int i = 0; i < frameCount; i++) {
                int partCount = dataInputStream.readUnsignedByte();
                frames[i] = new ImageLayer();
                frames[i].frames = new short[partCount][4];
                for (int j = 0; j < partCount; j++) {
                    frames[i].frames[j][0] = dataInputStream.readShort();
                    frames[i].frames[j][1] = dataInputStream.readShort();
                    frames[i].frames[j][2] = dataInputStream.readShort();
                    frames[i].frames[j][3] = dataInputStream.readByte();
                }
            }
            short indexCount = dataInputStream.readByte();
            frameIndex = new byte[indexCount][][];
            for (int i = 0; i < indexCount; i++) {
                short indexLen = dataInputStream.readByte();
                frameIndex[i] = new byte[indexLen][2];
                for (int k = 0; k < indexLen; k++) {
                    // Only the low 8 bits of the frame number are kept; the draw methods turn a
                    // stored -56 back into 200.
                    frameIndex[i][k][0] = (byte) dataInputStream.readShort();
                    frameIndex[i][k][1] = dataInputStream.readByte();
                }
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            frames = null;
            frameIndex = null;
        }
    }

    /**
     * Adds one tick; when the tick reaches the step's duration it moves to the next step, and
     * after the last step it wraps to step 0 and returns true. With durations 2 and 3, the fifth
     * call reports completion.
     */
    public final boolean advance(short[] cu) {
        cu[2]++;
        if (cu[2] >= frameIndex[cu[0]][cu[1]][1]) {
            cu[2] = 0;
            cu[1]++;
            if (cu[1] >= frameIndex[cu[0]].length) {
                cu[1] = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * True on the final step with one tick left, so the next advance() will wrap.
     */
    public final boolean isLastFrame(short[] cu) {
        if ((cu[1] + 1 >= frameIndex[cu[0]].length) && (cu[2] + 1 >= frameIndex[cu[0]][cu[1]][1]))
            return true;
        return false;
    }

    private void clampIndex(short[] cu) {
        // Only the sequence index and step are clamped.
        if ((cu[0] >= frameIndex.length) || (cu[0] < 0)) {
            cu[0] = 0;
        }
        if (cu[1] >= frameIndex[cu[0]].length) {
            cu[1] = 0;
        }
    }

    /**
     * Goes through drawLayer, which can replace parts with effects or variant images according to
     * info; a null info draws only the stored images.
     */
    public final void drawFrame(Graphics graphics, int x, int y, short[] cu, boolean flipX, byte[] info) {
        if ((frames != null) && (frameIndex != null)) {
            clampIndex(cu);
            // Negative bytes shift back into 128..255 to recover frame numbers above 127.
            int frameIdx = frameIndex[cu[0]][cu[1]][0];
            if (frameIdx < 0)
                frameIdx += 256;
            ImageLayer layer = frames[frameIdx];
            drawLayer(graphics, x, y, info, flipX, loaded ? imageKeys : AnimCache.pendingSlices, this, layer);
        }
    }

    public final void drawSimple(int x, int y, short[] cu, boolean flipX) {
        if ((frames != null) && (frameIndex != null)) {
            clampIndex(cu);
            int frameIdx = frameIndex[cu[0]][cu[1]][0];
            if (frameIdx < 0)
                frameIdx += 256;
            ImageLayer layer = frames[frameIdx];
            drawLayerSimple(GameScreen.screenGraphics, x, y, flipX, this, layer);
        }
    }

    public final void drawWithEffect(int x, int y, short[] cu, byte effect) {
        if ((frames != null) && (frameIndex != null)) {
            clampIndex(cu);
            int frameIdx = frameIndex[cu[0]][cu[1]][0];
            if (frameIdx < 0)
                frameIdx += 256;
            ImageLayer layer = frames[frameIdx];
            layer.draw(GameScreen.screenGraphics, x, y, effect, this);
        }
    }

    public final void draw(int x, int y) {
        if ((frames != null) && (frameIndex != null))
            drawCycle(x, y, 0, 0, false);
    }

    // Draws the frame of the given sequence that matches the global frame counter
    public final void drawCycle(int x, int y, int setIndex, int gameState, boolean flipX) {
        // Timing comes from GameScreen.frameCounter, not a cursor. The durations are summed as a
        // negative total, and Java's remainder takes the dividend's sign, so for a non-negative
        // counter elapsed is the usual position in the cycle. With durations 3 and 5 and
        // frameCounter 13, elapsed is 5, passes step 0 and lands in step 1. A zero total throws
        // and is caught, so nothing is drawn.
        if ((frames != null) && (frameIndex != null) && (frameIndex.length > 0)) {
            if (setIndex > frameIndex.length)
                setIndex = frameIndex.length - 1;
            try {
                int totalDuration = 0;
                int j;
                for (j = 0; j < frameIndex[setIndex].length; j++)
                    totalDuration -= frameIndex[setIndex][j][1];
                int elapsed = GameScreen.frameCounter % totalDuration;
                for (j = 0; j < frameIndex[setIndex].length; j++) {
                    elapsed -= frameIndex[setIndex][j][1];
                    if (elapsed < 0) {
                        elapsed = j;
                        break;
                    }
                }
                if (elapsed >= frameIndex[setIndex].length)
                    elapsed = 0;
                int frameIdx = frameIndex[setIndex][elapsed][0];
                if (frameIdx < 0)
                    frameIdx += 256;
                ImageLayer layer = frames[frameIdx];
                layer.draw(GameScreen.screenGraphics, x, y, gameState, this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Keeps the key list, so getImage returns null until the images are cached again.
     */
    public final void releaseImages() {
        String key = null;
        int i = 0;
        for (/**/; i < imageKeys.size(); i++) {
            key = (String) imageKeys.elementAt(i);
            AnimCache.imageCache.remove(key);
        }
        key = null;
    }

    static void drawLayerSimple(Graphics g, int x, int y, boolean flipX, AnimationSet anim, ImageLayer layer) {
        for (int k = 0; k < layer.frames.length; k++) {
            Image img = anim.getImage(layer.frames[k][0]);
            if (img != null) {
                // Mirroring negates the x offset and takes one more pixel off for odd-width
                // images: offset 10 at width 15 becomes -11.
                int ox = flipX ? -(layer.frames[k][1] + img.getWidth() % 2) : layer.frames[k][1];
                int oy = layer.frames[k][2];
                ImageUtils.drawImage(g, img, flipX ? AnimationSet.mirrorMap[layer.frames[k][3]] : layer.frames[k][3], x + ox, y + oy, 0x3);
            }
        }
    }

    static void drawLayer(Graphics g, int x, int y, byte[] info, boolean flipX, java.util.Vector images, AnimationSet anim, ImageLayer layer) {
        for (int k = 0; k < layer.frames.length; k++) {
            String entry = (String) images.elementAt(layer.frames[k][0]);
            Image img;
            // Parts keyed 1001 (or 1002 when Actor.tierOf(info[0]) is 1) are not drawn as images.
            // info[2] becomes 1 + tier * 6, e.g. 13 for tier 2, and effect 2600 + info[2] plays at
            // the part's position. notifyEffect runs first when info[2] already held a nonzero
            // value of 18 or below.
            if (info != null && ((Actor.tierOf(info[0]) != 1 && entry.startsWith("1001")) || (Actor.tierOf(info[0]) == 1 && entry.startsWith("1002")))) {
                if ((info[2] != 0) && (info[2] <= 18)) {
                    GameScreen.notifyEffect();
                }
                info[2] = (byte) (1 + Actor.tierOf(info[0]) * 6);
                AnimCache.playEffect(2600 + info[2], x + (flipX ? -layer.frames[k][1] : layer.frames[k][1]), y + layer.frames[k][2], info[4], flipX ? mirrorMap[layer.frames[k][3]] : layer.frames[k][3]);
                continue;
            } else if (info != null && entry.startsWith("1000") && info[5] > 0) {
                int hp = info[5];
                hp %= 10;
                if (hp != 9) {
                    GameScreen.notifyEffect();
                    AnimCache.playEffect(GameScreen.resolveEffectId(2706), x + (flipX ? -layer.frames[k][1] : layer.frames[k][1]), y + layer.frames[k][2], 0, flipX ? mirrorMap[layer.frames[k][3]] : layer.frames[k][3]);
                }
                continue;
            } else {
                img = null;
                if (info != null) {
                    String key = entry;
                    // Keys starting with the decimal form of frameIds[0] or frameIds[1] load a
                    // variant frame whose number is computed once and kept in info[3] or info[7],
                    // with 0 meaning not yet computed. For info[0] 5 and tier 1, info[3] is 1 + 4
                    // + 1 = 6; info[7] adds 20 * info[1].
                    if (key.startsWith(new StringBuffer().append(AnimCache.frameIds[0]).toString())) {
                        if (info[3] == 0) {
                            info[3] = (byte) (1 + (Actor.tierOf(info[0]) << 2));
                            if (info[0] > 3) {
                                info[3] += 1 + (info[0] - 3) % 2;
                            }
                        }
                        img = loadImage(entry, info[3], 0);
                    }
                    if (key.startsWith(new StringBuffer().append(AnimCache.frameIds[1]).toString())) {
                        if (info[7] == 0) {
                            info[7] = (byte) (1 + (Actor.tierOf(info[0]) << 2) + 20 * info[1]);
                            if (info[0] > 3) {
                                info[7] += 1 + (info[0] - 3) % 2;
                            }
                        }
                        img = loadImage(entry, info[7], 1);
                    }
                    // With no variant or a variant that is not ready, the part's own cached image
                    // is used.
                    if (img == null) {
                        img = (Image) AnimCache.imageCache.get(entry);
                    }
                } else {
                    img = (Image) AnimCache.imageCache.get(entry);
                }
                if (img != null) {
                    int ox = flipX ? mirrorMap[layer.frames[k][3]] : layer.frames[k][3];
                    int dx = x + (flipX ? -(layer.frames[k][1] + img.getWidth() % 2) : layer.frames[k][1]);
                    int dy = y + layer.frames[k][2];
                    ImageUtils.drawImage(g, img, ox, dx, dy, 0x3);
                }
            }
        }
    }
}
