/*
 * Builds and holds a static cache of cropped animation slices, keyed "fileId,x,y,w,h", filled from
 * slice tables (readSlices, readSlicesWithImages) or from fixed rectangle groups (cacheFrames,
 * loadImageSet). loadAll reads one data file in a single pass: slices first, then two
 * AnimationSets from the same stream. loadAnimFromBytes decodes a pack of embedded images followed
 * by frame data. The static block builds the tables through cinitclone and clears nulls them. The
 * draw helpers only forward to AnimationSet after a null check.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AnimCache
{

	/**
	 * Returns null both when loadPack reports false and when it throws; the exception path flushes
	 * the log first.
	 */
	public static AnimationSet loadAnim(String name)
	{
		try
		{
			AnimationSet animationSet = new AnimationSet();
			if (!animationSet.loadPack(name))
				return null;
			return animationSet;
		}
		catch (Exception exception)
		{
			new StringBuffer(
					"\u627e\u4e0d\u5230\u52a8\u753b\u8d44\u6e90:  "
					).append(name).toString();
			GameScreen.flushLog();
			return null;
		}
	}

	/**
	 * Pack layout: byte image count, then per image a short code, a short length and that many
	 * encoded bytes; a byte mask count with the same triple per mask; one short; then frame data
	 * for loadWithImages. Null input or any parse failure returns null, and since counts are
	 * signed, a count byte above 127 also ends in null.
	 */
	public static AnimationSet loadAnimFromBytes(byte[] buffer)
		throws IOException
	{
		if (buffer == null)
			return null;
		ByteArrayInputStream srcIn = new ByteArrayInputStream(buffer);
		DataInputStream inputStream = new DataInputStream(srcIn);
		try
		{
			byte imgCount = inputStream.readByte();
			Image[] images = new Image[imgCount];
			short[] imgCodes = new short[imgCount];
			for (int i = 0; i < imgCount; i++)
			{
				imgCodes[i] = inputStream.readShort();
				byte[] bytes = new byte[inputStream.readShort()];
				inputStream.readFully(bytes);
				images[i] = ImageUtils.fromBytes(bytes);
			}
			byte maskCount = inputStream.readByte();
			for (int j = 0; j < maskCount; j++)
			{
				short mcode = inputStream.readShort();
				byte[] bytes = new byte[inputStream.readShort()];
				inputStream.readFully(bytes);
				Image maskImg = ImageUtils.fromBytes(bytes);
				// A mask goes at alpha 255 onto the first image with the same code; a mask
				// matching no code is decoded and dropped.
				for (int k = 0; k < images.length; k++)
				{
					if (mcode == imgCodes[k])
					{
						images[k] = ImageUtils.applyAlphaMask(images[k], maskImg, 255);
						break;
					}
				}

			}

			// Skips one short so loadWithImages starts at the frame data.
			inputStream.readShort();
			AnimationSet animationSet = new AnimationSet();
			animationSet.loadWithImages(images, imgCodes, inputStream);
			inputStream.close();
			srcIn.close();
			return animationSet;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			inputStream.close();
			srcIn.close();
		}
	}

	/**
	 * Reads one length-prefixed image and cuts it into the rectangle group that cacheFrameRects
	 * picks from code; null input does nothing and read failures are swallowed after closing.
	 */
	public static void loadImageSet(int code, byte[] buffer)
		throws IOException
	{
		if (buffer == null)
			return;
		ByteArrayInputStream srcIn = new ByteArrayInputStream(buffer);
		DataInputStream inputStream = new DataInputStream(srcIn);
		try
		{

			byte[] bytes = new byte[inputStream.readShort()];
			inputStream.readFully(bytes);
			Image image = ImageUtils.fromBytes(bytes);
			cacheFrameRects(code, image);
			inputStream.close();
			srcIn.close();
		}
		catch (Exception e)
		{
			inputStream.close();
			srcIn.close();

		}

	}

	/**
	 * Runs at most once: a non-null anims makes it return, and because anims is assigned before
	 * reading, a failure part-way leaves it set so later calls do not retry.
	 */
	public static void loadAll()
	{
		ByteArrayInputStream srcIn = null;
		DataInputStream in = null;
		try
		{
			if (anims != null)
				return;
			String name = new StringBuffer().append(GameMIDlet.dataPath).append("1.sp").toString();

		       byte[] buffer = ImageUtils.readPixFile(name);
			srcIn = new ByteArrayInputStream(buffer);
			in = new DataInputStream(srcIn);
			anims = new AnimationSet[2];
			// Order is fixed by the file: slice table (keys collected into pendingSlices), one
			// skipped byte, then each AnimationSet reads its frames in turn.
			readSlices(in, pendingSlices);
			in.readByte();
			for (int i = 0; i < anims.length; i++)
			{
				anims[i] = new AnimationSet();
				anims[i].readFrames(in);
			}

		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			try
			{
				if (srcIn != null)
					srcIn.close();
				if (in != null)
					in.close();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Per image: unsigned short file id, short mask id, a byte count of shorts that are skipped,
	 * unsigned byte alpha. Then a short slice count and per slice five unsigned bytes: image
	 * index, x, y, width, height. Only IOException is caught.
	 */
	public static void readSlices(DataInputStream inputStream, Vector cacheKeys)
	{
		try
		{
			short imgCount = (short)inputStream.readByte();
			new StringBuffer("num:  ").append(imgCount).toString();
			GameScreen.flushLog();
			Image[] images = new Image[imgCount];
			int[] fileIds = new int[imgCount];
			for (int k = 0; k < imgCount; k++)
			{
				fileIds[k] = inputStream.readUnsignedShort();
				short maskId = inputStream.readShort();
				byte groupCount = inputStream.readByte();
				for (int p = 0; p < groupCount; p++)
				{
					inputStream.readShort();
				}

				int maskAlpha = inputStream.readUnsignedByte();
				// Ids 1000 to 1003 are never loaded, so slices pointing at them are keyed but not
				// cropped.
				if (fileIds[k] != 1001 && fileIds[k] != 1002 && fileIds[k] != 1003 && fileIds[k] != 1000)
				{
					images[k] = ImageUtils.loadImage(new StringBuffer().append(GameMIDlet.dataPath).append(fileIds[k]).toString());
					// A non-negative mask id loads that file as an alpha mask; otherwise alpha
					// applies only strictly between 10 and 240, so 0 to 10 and 240 to 255 leave
					// the image as loaded.
					if (maskId >= 0)
					{
						Image maskImg = ImageUtils.loadImage(new StringBuffer().append(GameMIDlet.dataPath).append(maskId).toString());
						images[k] = ImageUtils.applyAlphaMask(images[k], maskImg, maskAlpha);
					} else if (maskAlpha < 240 && maskAlpha > 10)
						images[k] = ImageUtils.applyAlpha(images[k], maskAlpha);
				}
			}

			short sliceCount = inputStream.readShort();
			new StringBuffer("\u5207\u7247\u4e2a\u6570:   ").append(sliceCount).toString();
			GameScreen.flushLog();
			for (int m = 0; m < sliceCount; m++)
			{
				short imgIdx = (short)inputStream.readUnsignedByte();
				short offx = (short)inputStream.readUnsignedByte();
				short offy = (short)inputStream.readUnsignedByte();
				short width = (short)inputStream.readUnsignedByte();
				short height = (short)inputStream.readUnsignedByte();
				// File 205 with x 4, y 8, width 16, height 12 gives "205,4,8,16,12".
				String cacheKey = new StringBuffer().append(fileIds[imgIdx]).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey).append(offx).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey).append(offy).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey).append(width).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey).append(height).toString();
				// Every key is appended, duplicates and ids 1000 to 1003 included, so positions in
				// cacheKeys match slice order.
				cacheKeys.addElement(cacheKey);
				if (fileIds[imgIdx] != 1001 && fileIds[imgIdx] != 1002 && fileIds[imgIdx] != 1003 && fileIds[imgIdx] != 1000) {
					// An existing key is not cropped again, so equal rectangles share one Image
					// and add to pixelCount once; the 16 by 12 slice above adds 192.
					if (imageCache.containsKey(cacheKey)) {
						new StringBuffer("------------------------\u8fc7\u6ee4:  ").append(m).append(", ").append(fileIds[imgIdx]).toString();
						GameScreen.flushLog();
					} else {
						Image crop = ImageUtils.crop(images[imgIdx], (int) offx, (int) offy, (int) width, (int) height);
						pixelCount += (width * height);
						imageCache.put(cacheKey, crop);
					}
				}
			}
			new StringBuffer("所有动画用到的小碎图总数---------------------->>>   ").append(pixelCount).append(", ").append((pixelCount * 4) / 1024).append("K,,  ").append(imageCache.size()).toString();
			GameScreen.flushLog();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Crops every rectangle of frameRects[dir] from the image file named by row. Returns false
	 * with nothing cached when that image fails to load; dir must be 0 or 1, the only groups
	 * cinitclone builds.
	 */
	public static boolean cacheFrames(int row, int dir) {
		Image baseImg = ImageUtils.loadImage(new StringBuffer().append(GameMIDlet.dataPath).append(row)	.toString());
		if (baseImg == null)
			return false;
		for (int k = 0; k < frameRects[dir].length; k++) {
			Image crop = ImageUtils.crop(baseImg,	(int) frameRects[dir][k][0],
						     (int) frameRects[dir][k][1],
						     (int) frameRects[dir][k][2],
						     (int) frameRects[dir][k][3]);
			String cacheKey = new StringBuffer().append(row).append(",")
				.append(frameRects[dir][k][0]).append(",")
				.append(frameRects[dir][k][1]).append(",")
				.append(frameRects[dir][k][2]).append(",")
				.append(frameRects[dir][k][3]).toString();
			imageCache.put(cacheKey, crop);
		}
		return true;
	}

	/**
	 * Group comes from row / 100 matched against levelCodes: row 3005 gives 30, group 0; row 2010
	 * gives 20, group 1. A null image or unmatched row caches nothing.
	 */
	private static void cacheFrameRects(int row, Image baseImg) {
		int secKey = -1;
		for (int k = 0; k < levelCodes.length; k++) {
			if (row / 100 == levelCodes[k]) {
				secKey = (k > 2) ? 2 : k;
				break;
			}
		}
		if (baseImg == null)
			return;
		if (secKey == -1)
			return;
		for (int k = 0; k < frameRects[secKey].length; k++) {
			Image crop = ImageUtils.crop(baseImg,
						     (int) frameRects[secKey][k][0],
						     (int) frameRects[secKey][k][1],
						     (int) frameRects[secKey][k][2],
						     (int) frameRects[secKey][k][3]);
			String cacheKey = new StringBuffer().append(row).append(",")
				.append(frameRects[secKey][k][0]).append(",")
				.append(frameRects[secKey][k][1]).append(",")
				.append(frameRects[secKey][k][2]).append(",")
				.append(frameRects[secKey][k][3]).toString();
			imageCache.put(cacheKey, crop);
		}
	}

	/**
	 * Same table layout as readSlices, but image entries yield only a signed short id and pixels
	 * come from stock, matched by position in fileIds. Ids 1000 to 1003 store an empty string, so
	 * imageCache values are Image or String.
	 */
	public static void readSlicesWithImages(Image[] stock, short[] fileIds, DataInputStream inputStream, Vector cacheKeys)	{
		try {
			short imgCount = (short) inputStream.readByte();
			new StringBuffer("num:  ").append(imgCount).toString();
			GameScreen.flushLog();
			short[] fids = new short[imgCount];
			for (int row = 0; row < imgCount; row++) {
				fids[row] = inputStream.readShort();
				inputStream.readShort();
				byte groupCount = inputStream.readByte();
				for (int p = 0; p < groupCount; p++) {
					inputStream.readShort();
				}
				inputStream.readUnsignedByte();
			}
			short sliceCount = inputStream.readShort();
			new StringBuffer("\u5207\u7247\u4e2a\u6570:   ").append(sliceCount).toString();
			GameScreen.flushLog();
			for (int row = 0; row < sliceCount; row++) {
				short imgIdx = (short) inputStream.readByte();
				short offx = (short) inputStream.readUnsignedByte();
				short offy = (short) inputStream.readUnsignedByte();
				short width = (short) inputStream.readUnsignedByte();
				short height = (short) inputStream.readUnsignedByte();
				String cacheKey = new StringBuffer()
					.append(fids[imgIdx]).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey)
					.append(offx).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey)
					.append(offy).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey)
					.append(width).append(",").toString();
				cacheKey = new StringBuffer().append(cacheKey)
					.append(height).toString();
				cacheKeys.addElement(cacheKey);
				if (fids[imgIdx] != 1001 && fids[imgIdx] != 1002 && fids[imgIdx] != 1003 && fids[imgIdx] != 1000) {
					if (imageCache.containsKey(cacheKey)) {
						new StringBuffer("------------------------过滤:  ").append(row).append(", ").append(fids[imgIdx]).toString();
						GameScreen.flushLog();
					} else {
						// The first matching stock image is cropped; with no match nothing is
						// cached for the key.
						for (int stockIndex = 0; stockIndex < fileIds.length; stockIndex++) {
							if (fileIds[stockIndex] == fids[imgIdx]) {
								Image crop = ImageUtils.crop(stock[stockIndex], (int) offx, (int) offy, (int) width, (int) height);
								pixelCount += (width * height);
								imageCache.put(cacheKey, crop);
								break;
							}
						}
					}
				} else
					imageCache.put(cacheKey, "");
			}
			new StringBuffer("所有动画用到的小碎图总数---------------------->>>   ").append(pixelCount).append(", ").append((pixelCount * 4) / 1024).append("K,,  ").append(imageCache.size()).toString();
			GameScreen.flushLog();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the wrappers through drawSeqWithData do nothing on a null set and otherwise make
	 * one AnimationSet call.
	 */
	public static void playFrames(AnimationSet animationSet, short[] indexes, int speed) {
		if (animationSet != null)
			animationSet.setFrame(indexes, (short) speed);
	}


	public static void setPos(AnimationSet animationSet, int x, int y) {
		if (animationSet != null)
			animationSet.draw(x, y);
	}

	/**
	 * drawAt with interval 0.
	 */
	public static void playAt(AnimationSet animationSet, int indexes, int speed, int dir) {
		if (animationSet != null)
			drawAt(animationSet, indexes, speed, 0, dir);
	}

	public static void drawAt(AnimationSet animationSet, int indexes, int speed, int interval, int dir) {
		if (animationSet != null)
			animationSet.drawCycle(indexes, speed, interval, dir, false);
	}

	public static void drawSeq(AnimationSet animationSet, int indexes, int speed, short[] seq, boolean bujian) {
		if (animationSet != null)
			animationSet.drawSimple(indexes, speed, seq, bujian);
	}

	public static void drawSeqByte(AnimationSet animationSet, int indexes, int speed, short[] seq, byte drawDir) {
		if (animationSet != null)
			animationSet.drawWithEffect(indexes, speed, seq, drawDir);
	}

	public static void drawSeqWithData(AnimationSet animationSet, int indexes, int speed, short[] seq, boolean bujian, byte[] data) {
		if (animationSet != null)
			animationSet.drawFrame(GameScreen.screenGraphics, indexes, speed, seq, bujian, data);
	}


	/**
	 * A null set counts as not finished, here and in checkFinished.
	 */
	public static boolean isFinished(AnimationSet animationSet, short[] aniIdx) {
		if (animationSet == null)
			return false;
		return (animationSet.isLastFrame(aniIdx));
	}


	public static boolean checkFinished(AnimationSet animationSet, short[] aniIdx) {
		if (animationSet == null)
			return false;
		return animationSet.advance(aniIdx);
	}


	/**
	 * Shifts dir by 5 when the player's direction is 0 (2 becomes 7). With aniIdx positive and
	 * effects on, overlay 2252 is drawn with the same leading arguments and interval aniIdx - 1;
	 * the first such call only fetches it, so it shows from the next call.
	 */
	public static void playEffect(int indexes, int speed, int dir, int aniIdx, int drawDir) {
		AnimationSet animationSet;
		if ((animationSet = GameScreen.animationFor(indexes)) != null) {
			if (GameScreen.player.direction == 0)
				dir += 5;
			animationSet.drawCycle(speed, dir, 0, drawDir, false);
			if (aniIdx > 0 && GameScreen.isEffectEnabled()) {
				if (effectAnim == null) {
					effectAnim = GameScreen.animationFor(2252);
					return;
				}
				drawAt(effectAnim, speed, dir, aniIdx - 1, drawDir);
				return;
			}
		}
	}

	/**
	 * frameRects group 0 holds ten x, y, width, height rectangles; group 1 holds three 25 by 26
	 * cells at x 0, 25 and 50.
	 */
	public static void cinitclone() {
		levelCodes = new byte[] {30, 20};
		frameIds = new short[] {3001, 2001, 2021};
		frameRects = new short[][][] { {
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
			       }, {
			{
				0, 0, 25, 26
					},
			{
				25, 0, 25, 26
					},
			{
				50, 0, 25, 26
					}
		} };
		imageCache = new Hashtable();
		pendingSlices = new Vector();
	}

	static  {
		Static.regClass(12);
		cinitclone();
	}

	/**
	 * cinitclone must run again before the caching methods are used, since they dereference
	 * imageCache and frameRects.
	 */
	public static void clears() {
		levelCodes = null;
		frameIds = null;
		frameRects = null;
		imageCache = null;
		anims = null;
		pendingSlices = null;
		pixelCount = 0;
		effectAnim = null;
	}

	/**
	 * Matched against row / 100; the matching index selects a frameRects group.
	 */
	private static byte[] levelCodes;

	public static short[] frameIds;

	/**
	 * Indexed [group][rectangle][x, y, width, height].
	 */
	private static short[][][] frameRects;

	/**
	 * Slice key to cropped Image, or to an empty string for ids 1000 to 1003 via
	 * readSlicesWithImages.
	 */
	public static Hashtable imageCache;

	/**
	 * Non-null marks loadAll as done.
	 */
	public static AnimationSet[] anims;

	public static Vector pendingSlices;

	/**
	 * Total cropped area, reset only by clears.
	 */
	private static int pixelCount;

	private static AnimationSet effectAnim;



}
