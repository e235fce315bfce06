/*
 * Builds SpriteAnimation objects and a shared slice cache from .sp data. Loaders read a block of
 * images, optionally alpha-masked or alpha-scaled, then read slice rectangles and crop each one
 * into cache under the key "imageId,x,y,w,h", also adding the key to a caller's Vector.
 * addSliceFrames and cropFrames fill cache the same way from fixed rectangle tables. The static
 * initializer runs initTables, so the containers exist before any loader runs; clears nulls
 * everything again. The other static methods forward drawing and frame-stepping calls to
 * SpriteAnimation, and do nothing or return false when given null.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Static;

// 动画资源管理器：加载、解码、缓存 .sp 动画文件
public final class AnimationCache {

    static {
        Static.regClass(12);
        initTables();
    }

    // 动画标识列表
    public static short[] spriteIds;

    // 切片图缓存，键为 "图片编号,x,y,w,h"
    public static Hashtable cache;

    // 从 1.sp 读取的动画数组
    public static SpriteAnimation[] animations;

    // 切片键列表
    public static Vector pending;

    /**
     * Extra effect used by showAt. It is fetched on the first qualifying call and drawn only on
     * later calls.
     */
    private static SpriteAnimation fallback;

    /**
     * Running sum of width*height over every slice that readFrames or readSprites newly crops into
     * cache. Only clears resets it, so it grows across loads. For example, slices of 17x9 and 15x7
     * add 153 + 105 = 258.
     */
    private static int totalPixels;

    // 编号分段 / 切片配置
    private static byte[] levelBands;
    /**
     * Indexed as [table][rect][0..3], holding x, y, width and height. addSliceFrames uses
     * levelBands to turn spriteId / 100 into a table index: 30 selects table 0 and 20 selects
     * table 1.
     */
    private static short[][][] cellRects;

    // 根据名称加载动画资源
    public static SpriteAnimation loadAnimation(String spriteName) {
        // Returns null both when loadSprite reports failure and when it throws, and the exception
        // is swallowed.
        SpriteAnimation aniResource;
        try {
            SpriteAnimation aniResource2 = new SpriteAnimation();

            aniResource = !aniResource2.loadSprite(spriteName) ? null : aniResource2;
        } catch (Exception ex) {
            new StringBuffer("找不到动画资源:  ").append(spriteName).toString();

            GameScreen.noop();
            aniResource = null;
        }
        return aniResource;
    }

    // 从字节数组加载动画
    public static SpriteAnimation loadFromBytes(byte[] datas) throws IOException {
        // Null input gives null without any stream being created.
        if (datas == null) {
            return null;
        }

        SpriteAnimation animRes;

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(datas);

        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

        try {
            // Layout: a signed byte image count, then for each image a short sprite id, a short
            // byte length and that many image bytes. A count above 127 reads as negative, so the
            // array allocation throws and the catch turns it into a null result.
            byte b = dataInputStream.readByte();

            Image[] imgs = new Image[b];

            short[] spriteIds = new short[b];

            for (int i = 0; i < b; i++) {
                spriteIds[i] = dataInputStream.readShort();

                byte[] data = new byte[dataInputStream.readShort()];

                dataInputStream.readFully(data);

                Image img = ImageUtil.createImageFromBytes(data);

                imgs[i] = img;
            }

            // Second section: a byte mask count, then for each mask a short id, a short length and
            // the image bytes. A mask whose id matches no sprite is read and then dropped.
            byte byte2 = dataInputStream.readByte();

            for (int j = 0; j < byte2; j++) {
                short maskId = dataInputStream.readShort();

                byte[] bytes = new byte[dataInputStream.readShort()];

                dataInputStream.readFully(bytes);

                Image img = ImageUtil.createImageFromBytes(bytes);

                // The mask applies to imgs[i], the slot whose sprite id matched. It only runs
                // when some sprite id equals maskId.
                for (int i = 0; i < imgs.length; i++) {
                    if (maskId == spriteIds[i]) {
                        imgs[i] = ImageUtil.applyAlphaMask(imgs[i], img, 255);
                        break;
                    }
                }
            }

            // This short is read only to move the stream forward. loadFrames then consumes the
            // rest of the stream, using the images and ids built above.
            dataInputStream.readShort();

            SpriteAnimation aniResource = new SpriteAnimation();

            aniResource.loadFrames(imgs, spriteIds, dataInputStream);

            dataInputStream.close();

            byteArrayInputStream.close();

            animRes = aniResource;
        } catch (Exception ex) {
            // Any failure, such as a negative length or an image that cannot be built, yields null
            // instead of propagating.
            animRes = null;
        } finally {
            dataInputStream.close();
            byteArrayInputStream.close();
        }

        return animRes;
    }

    // 从字节数组加载帧资源
    public static void loadFrames(int spriteId, byte[] datas) throws IOException {
        // Null data is ignored. Otherwise the stream holds one short length followed by that many
        // bytes of a single sheet image.
        if (datas == null) {
            return;
        }

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(datas);

        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

        try {
            byte[] data = new byte[dataInputStream.readShort()];

            dataInputStream.readFully(data);

            Image image = ImageUtil.createImageFromBytes(data);

            // Slicing needs spriteId / 100 to match a band in levelBands. Other ids build the
            // image but cache nothing.
            addSliceFrames(spriteId, image);

            dataInputStream.close();

            byteArrayInputStream.close();
        } catch (Exception ex) {
            dataInputStream.close();

            byteArrayInputStream.close();
        }
    }

    // 加载所有动画数据
    public static void loadAll() {
        // Loads at most once while animations is set. The early return inside try still passes
        // through finally, which skips the streams because they are still null.
        ByteArrayInputStream byteArrayInputStream = null;

        DataInputStream dataInputStream = null;

        try {
            if (animations != null) {
                return;
            }

            byte[] datas;

            // 1.sp is read from the animPath directory. Its first section goes through readFrames,
            // so every slice key is appended to pending.
            datas = ImageUtil.readResource(new StringBuffer().append(GameMIDlet.animPath).append("1.sp").toString());

            byteArrayInputStream = new ByteArrayInputStream(datas);

            dataInputStream = new DataInputStream(byteArrayInputStream);

            // Exactly two animation records follow. animations is assigned before they are read,
            // so if reading fails partway, a later call returns early and leaves the array partly
            // filled.
            animations = new SpriteAnimation[2];

            readFrames(dataInputStream, pending);

            // Skips one byte that sits between the slice section and the animation records.
            dataInputStream.readByte();

            for (int i = 0; i < animations.length; i++) {
                animations[i] = new SpriteAnimation();

                animations[i].readFrames(dataInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    // 读取并缓存动画帧
    public static void readFrames(DataInputStream dataInputStream, Vector vector) {
        // The local totalPixels only carries the field's value into the summary text. The sum
        // itself is kept in the static field.
        int totalPixels;

        try {
            // Entry layout: a byte entry count, then for each entry an unsigned short image id, a
            // short mask id, a byte n followed by n skipped shorts, and an unsigned alpha byte.
            short readByte = (short) dataInputStream.readByte();

            new StringBuffer("num:  ").append(readByte).toString();

            GameScreen.noop();

            Image[] imgS = new Image[readByte];

            int[] spriteIds = new int[readByte];

            for (int i = 0; i < readByte; i++) {
                spriteIds[i] = dataInputStream.readUnsignedShort();

                short readShort = dataInputStream.readShort();

                byte readByte2 = dataInputStream.readByte();

                for (int i2 = 0; i2 < readByte2; i2++) {
                    dataInputStream.readShort();
                }

                int readUnsignedByte = dataInputStream.readUnsignedByte();

                // Ids 1000 to 1003 get no image here and their slices are skipped later, so their
                // keys reach the Vector but never reach cache.
                if (spriteIds[i] != 1001 && spriteIds[i] != 1002 && spriteIds[i] != 1003 && spriteIds[i] != 1000) {
                    imgS[i] = ImageUtil.loadPix(new StringBuffer().append(GameMIDlet.animPath).append(spriteIds[i]).toString());

                    // A non-negative mask id loads that image as an alpha mask, using the entry's
                    // alpha. Otherwise, an alpha strictly between 10 and 240 scales the image: 128
                    // scales it, while 5 or 255 leave it unchanged.
                    if (readShort >= 0) {
                        imgS[i] = ImageUtil.applyAlphaMask(
                            imgS[i],
                            ImageUtil.loadPix(new StringBuffer().append(GameMIDlet.animPath).append(readShort).toString()),
                            readUnsignedByte
                        );
                    } else if (readUnsignedByte < 240 && readUnsignedByte > 10) {
                        imgS[i] = ImageUtil.scaleAlpha(imgS[i], readUnsignedByte);
                    }
                }
            }

            short readShort2 = dataInputStream.readShort();

            new StringBuffer("切片个数:   ").append(readShort2).toString();

            GameScreen.noop();

            // Each slice is five unsigned bytes: image slot index, x, y, width and height. A slot
            // holding id 2001 with bytes 2, 2, 17, 9 gives the key "2001,2,2,17,9".
            for (int j = 0; j < readShort2; j++) {
                short readUnsignedByte2 = (short) dataInputStream.readUnsignedByte();

                short readUnsignedByte3 = (short) dataInputStream.readUnsignedByte();

                short readUnsignedByte4 = (short) dataInputStream.readUnsignedByte();

                short readUnsignedByte5 = (short) dataInputStream.readUnsignedByte();

                short readUnsignedByte6 = (short) dataInputStream.readUnsignedByte();

                String key = new StringBuffer().append(spriteIds[readUnsignedByte2]).append(",").toString();

                key = new StringBuffer().append(key).append(readUnsignedByte3).append(",").toString();

                key = new StringBuffer().append(key).append(readUnsignedByte4).append(",").toString();
                key = new StringBuffer().append(key).append(readUnsignedByte5).append(",").toString();
                key = new StringBuffer().append(key).append(readUnsignedByte6).toString();

                // Every key is appended, duplicates included, even when the crop is skipped.
                vector.addElement(key);

                if (spriteIds[readUnsignedByte2] != 1001 && spriteIds[readUnsignedByte2] != 1002 && spriteIds[readUnsignedByte2] != 1003 && spriteIds[readUnsignedByte2] != 1000) {
                    // A key that already exists is not cropped again, so the first image stored
                    // under it stays and totalPixels counts it only once.
                    if (cache.containsKey(key)) {
                        new StringBuffer().append("------------------------过滤:  ").append(j).append(", ").append(spriteIds[readUnsignedByte2]).toString();

                        GameScreen.noop();
                    } else {
                        Image crop = ImageUtil.cropImage(imgS[readUnsignedByte2], readUnsignedByte3, readUnsignedByte4, readUnsignedByte5, readUnsignedByte6);

                        AnimationCache.totalPixels = AnimationCache.totalPixels + (readUnsignedByte5 * readUnsignedByte6);

                        cache.put(key, crop);
                    }
                }
            }

            // The summary figure is totalPixels * 4 / 1024. For example, 65536 pixels gives 256.
            new StringBuffer().append("所有动画用到的小碎图总数---------------------->>>   ").append(
                totalPixels = AnimationCache.totalPixels
            ).append(", ").append((totalPixels << 2) / 1024).append("K,,  ")

            .append(cache.size()).toString();

            GameScreen.noop();
        } catch (IOException iex) {
            iex.printStackTrace();
        }
    }

    // 从图集按规则裁切帧
    public static boolean cropFrames(int spriteId, int animType) {
        // Loads the sheet named by spriteId from animPath and crops every rectangle in
        // cellRects[animType]. animType must be 0 or 1, the two tables initTables builds. The
        // method returns false only when the image loads as null.
        Image loadImage;

        if ((loadImage = ImageUtil.loadPix(new StringBuffer().append(GameMIDlet.animPath).append(spriteId).toString())) != null) {
            for (int i = 0; i < cellRects[animType].length; i++) {
                Image crop = ImageUtil.cropImage(
                    loadImage,
                    cellRects[animType][i][0],
                    cellRects[animType][i][1],
                    cellRects[animType][i][2],
                    cellRects[animType][i][3]
                );

                String key = new StringBuffer().append(spriteId).append(",").append(cellRects[animType][i][0]).append(",").append(cellRects[animType][i][1]).append(",").append(cellRects[animType][i][2]).append(",").append(cellRects[animType][i][3]).toString();

                // Unlike the stream loaders, this overwrites existing entries and leaves
                // totalPixels unchanged.
                cache.put(key, crop);
            }

            return true;
        }
        return false;
    }

    // 按映射表把图集切成帧
    private static void addSliceFrames(int spriteId, Image spritesheet) {
        // index stays -1 when no band matches spriteId / 100. For example, 3001 gives 30 and table
        // 0 (ten rectangles), while 2001 and 2021 give 20 and table 1 (three rectangles).
        int index = -1;

        for (int i = 0; i < levelBands.length; i++) {
            byte bx = levelBands[i];

            if (spriteId / 100 == bx) {
                index = (i > 2) ? 2 : i;
                break;
            }
        }

        // A null sheet or an unmatched id caches nothing.
        if (spritesheet == null || index == -1) {
            return;
        }

        for (int j = 0; j < cellRects[index].length; j++) {
            Image crop = ImageUtil.cropImage(
                spritesheet,
                cellRects[index][j][0],
                cellRects[index][j][1],
                cellRects[index][j][2],
                cellRects[index][j][3]
            );

            String key = new StringBuffer().append(spriteId).append(",").append(cellRects[index][j][0]).append(",").append(cellRects[index][j][1]).append(",").append(cellRects[index][j][2]).append(",").append(cellRects[index][j][3]).toString();

            cache.put(key, crop);
        }
    }

    // 将帧数组存入缓存
    public static void readSprites(Image[] animations, short[] ids, DataInputStream inputStream, Vector globalAnimationMap) {
        // Uses the same slice format as readFrames, but skips every header field after the id and
        // takes images from the caller, with animations[k] belonging to ids[k]. Here the slot
        // index is read as a signed byte.
        try {
            short numFrames = inputStream.readByte();

            new StringBuffer("num:  ").append(numFrames).toString();

            GameScreen.noop();

            short[] frameIds = new short[numFrames];

            for (int i = 0; i < numFrames; i++) {
                frameIds[i] = inputStream.readShort();

                inputStream.readShort();

                int readByte = (byte) inputStream.readByte();

                for (int i2 = 0; i2 < readByte; i2++) {
                    inputStream.readShort();
                }
                inputStream.readUnsignedByte();
            }

            short sliceCount = inputStream.readShort();

            new StringBuffer("切片个数:   ").append(sliceCount).toString();

            GameScreen.noop();

            for (int j = 0; j < sliceCount; j++) {
                short readByte2 = (short) inputStream.readByte();

                short readByte3 = (short) inputStream.readUnsignedByte();
                short readByte4 = (short) inputStream.readUnsignedByte();
                short readByte5 = (short) inputStream.readUnsignedByte();
                short readByte6 = (short) inputStream.readUnsignedByte();

                String key = new StringBuffer().append(frameIds[readByte2]).append(",").toString();

                key = new StringBuffer().append(key).append(readByte3).append(",").toString();

                key = new StringBuffer().append(key).append(readByte4).append(",").toString();
                key = new StringBuffer().append(key).append(readByte5).append(",").toString();
                key = new StringBuffer().append(key).append(readByte6).toString();

                globalAnimationMap.addElement(key);

                // For ids 1000 to 1003, an empty string is stored instead of an Image. Code
                // reading cache therefore cannot treat every value as an Image.
                if (frameIds[readByte2] != 1001 && frameIds[readByte2] != 1002 && frameIds[readByte2] != 1003 && frameIds[readByte2] != 1000) {
                    if (cache.containsKey(key)) {
                        new StringBuffer().append("------------------------过滤:  ").append(j).append(", ").append(frameIds[readByte2]).toString();

                        GameScreen.noop();
                    } else {
                        // The image is found by matching the frame id against ids. If nothing
                        // matches, no crop is cached, although the key is already in the Vector.
                        for (int i4 = 0; i4 < ids.length; i4++) {
                            if (ids[i4] == frameIds[readByte2]) {
                                Image crop = ImageUtil.cropImage(animations[i4], readByte3, readByte4, readByte5, readByte6);

                                AnimationCache.totalPixels = AnimationCache.totalPixels + (readByte5 * readByte6);

                                cache.put(key, crop);

                                break;
                            }
                        }

                    }
                } else {
                    cache.put(key, "");

                }
            }

            new StringBuffer("所有动画用到的小碎图总数---------------------->>>   ").append(
                totalPixels = AnimationCache.totalPixels
            ).append(", ").append((totalPixels << 2) / 1024).append("K,,  ")

            .append(cache.size()).toString();

            GameScreen.noop();
        } catch (IOException iex) {
            iex.printStackTrace();
        }

    }

    // 设置帧的具体图片索引
    public static void setFrames(SpriteAnimation aniData, short[] frameArr, int frameIndex) {
        // Each forwarding helper below does nothing for a null animation. Here the frame index is
        // narrowed to short, so values outside the short range wrap.
        if (aniData != null) {
            aniData.setAnimIndex(frameArr, (short) frameIndex);
        }
    }

    // 在指定坐标绘制帧
    public static void setPos(SpriteAnimation aniData, int x, int y) {
        if (aniData != null) {
            aniData.draw(x, y);
        }
    }

    // 带翻转绘制帧
    public static void setPosAt(SpriteAnimation aniData, int x, int y, int flipFlag) {
        if (aniData != null) {
            // Passes 0 as the third argument and flipFlag as the fourth.
            setPosFlags(aniData, x, y, 0, flipFlag);
        }
    }

    // 带特定标记绘制帧
    public static void setPosFlags(SpriteAnimation aniData, int x, int y, int unused, int flipFlag) {
        if (aniData != null) {
            // Every call through this helper passes false as the last argument.
            aniData.drawRandom(x, y, unused, flipFlag, false);
        }
    }

    // 绘制图像帧
    public static void playAt(SpriteAnimation aniData, int x, int y, short[] spriteIds, boolean allFrames) {
        if (aniData != null) {
            aniData.drawImages(x, y, spriteIds, allFrames);
        }
    }

    // 使用 DATA 数组绘制
    public static void playAtData(SpriteAnimation aniData, int x, int y, short[] ids, boolean flipX, byte[] dataArr) {
        if (aniData != null) {
            aniData.drawFrame(GameScreen.graphics, x, y, ids, flipX, dataArr);
        }
    }

    // 使用 byte 参数绘制帧
    public static void playAtByte(SpriteAnimation aniData, int x, int y, short[] unused, byte startIndex) {
        if (aniData != null) {
            aniData.drawBlock(x, y, unused, startIndex);
        }
    }

    // 判断是否为最后一帧
    public static boolean hasFrames(SpriteAnimation aniData, short[] frames) {
        // Null gives false, the same answer as a frame that is not the last.
        if (aniData == null) {
            return false;
        }
        return aniData.isLastFrame(frames);
    }

    // 判断是否需要更新帧
    public static boolean checkFrames(SpriteAnimation aniData, short[] frames) {
        // Null gives false, which callers cannot tell apart from advance returning false.
        if (aniData == null) {
            return false;
        }
        return aniData.advance(frames);
    }

    // 在屏幕上显示特效
    public static void showAt(int spriteId, int x, int y, int width, int height) {
        SpriteAnimation loadAnimation;

        // Draws nothing if the lookup returns no animation.
        if ((loadAnimation = GameScreen.getAnimation(spriteId)) != null) {
            // When the player's facing is 0, the effect is drawn 5 pixels lower. height is passed
            // in the position where drawRandom takes its flip argument.
            if (GameScreen.player.facing == 0) {
                y += 5;
            }
            loadAnimation.drawRandom(x, y, 0, height, false);

            // The extra layer needs width > 0 and alwaysFalse() to be true. The first such call
            // only fetches animation 2252 and returns; later calls draw it with width - 1 as the
            // third argument.
            if (width > 0 && GameScreen.alwaysFalse()) {
                if (fallback == null) {
                    fallback = GameScreen.getAnimation(2252);

                    return;
                }
                setPosFlags(fallback, x, y, width - 1, height);
            }
        }
    }

    // 全局初始化
    public static void initTables() {
        // These tables are what addSliceFrames and cropFrames slice by. cache and pending are
        // replaced with new containers, dropping any earlier entries.
        AnimationCache.levelBands = new byte[]{30, 20};

        AnimationCache.spriteIds = new short[]{3001, 2001, 2021};

        AnimationCache.cellRects = new short[][][]{
            {
                {2, 2, 17, 9},
                {2, 13, 15, 7},
                {21, 4, 14, 14},
                {37, 3, 14, 8},
                {37, 13, 14, 7},
                {53, 3, 8, 11},
                {24, 22, 20, 18},
                {46, 22, 14, 8},
                {46, 32, 10, 7},
                {2, 22, 20, 18}
            },
            {
                {0, 0, 25, 26},
                {25, 0, 25, 26},
                {50, 0, 25, 26}
            }
        };
        AnimationCache.cache = new Hashtable();

        AnimationCache.pending = new Vector();
    }

    // 释放所有静态数据
    public static void clears() {
        // After this, loaders fail on the null cache or pending until initTables runs again.
        // loadAll will read again because animations is null.
        AnimationCache.levelBands = null;
        AnimationCache.spriteIds = null;
        AnimationCache.cellRects = null;
        AnimationCache.cache = null;
        AnimationCache.animations = null;
        AnimationCache.pending = null;
        AnimationCache.totalPixels = 0;
        AnimationCache.fallback = null;

    }

}
