/*
 * Holds one sprite animation made of frames and sequences. Each frame is a list of image layers
 * with an offset and a transform, and each sequence step pairs a frame index with a duration in
 * ticks. loadSprite and loadFrames read image keys into dynamicNames before readFrames parses the
 * layout; an instance not loaded that way resolves keys from AnimationCache.pending. Callers own a
 * short[3] state of sequence, step and tick, which setAnimIndex resets, advance moves and the draw
 * methods read after clampIndex repairs it.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Static;

public final class SpriteAnimation {
	/**
	 * Maps a layer transform to the one used when the sprite faces left: 0↔2, 1↔3, 4↔5, 6↔7.
	 */
	public static byte[] mirrorMap;
	public static byte[][] directionTable;
	private SpriteLayer[] frames;
	/**
	 * Indexed [sequence][step]; element 0 is the frame index stored as a byte and read back
	 * unsigned, and element 1 is the step's duration in ticks.
	 */
	private byte[][][] frameSequence;
	private Vector dynamicNames = new Vector<>();
	private boolean dynamic = false;

	static {
		Static.regClass(2);
		initStatics();
	}

	SpriteAnimation() {
	}

	public final void setAnimIndex(short[] animCtx, short index) {
		// A request for the sequence already playing leaves step and tick alone, so calling this
		// every tick does not restart the animation; an out-of-range index is ignored.
		if (index < this.frameSequence.length && index >= 0 && animCtx[0] != index) {
			animCtx[0] = index;
			animCtx[1] = 0;
			animCtx[2] = 0;
		}
	}

	// Looks up the variant image for a part; if it is not cached yet, tries to crop it or requests it from the server.
	private static Image getVariantImage(String imageKey, int part, int group) {
		// The variant key is the number spriteIds[group] - 1 + part followed by the original key
		// minus its first four characters; with spriteIds[group] 1001, part 5 and key "1001ab" it
		// becomes "1005ab".
		String mappedKey = new StringBuffer().append(AnimationCache.spriteIds[group] - 1 + part).append(imageKey.substring(4)).toString();
		Image mappedImage;
		if ((mappedImage = (Image)AnimationCache.cache.get(mappedKey)) == null) {
			if (!AnimationCache.cropFrames(AnimationCache.spriteIds[group] - 1 + part, group)) {
				GameScreen.client.sendIfChanged(6, AnimationCache.spriteIds[group] - 1 + part);
				return null;
			}

			mappedImage = (Image)AnimationCache.cache.get(mappedKey);
		}

		return mappedImage;
	}

	public final Image getImage(int index) {
		String key = (String)(this.dynamic ? dynamicNames.elementAt(index) : AnimationCache.pending.elementAt(index));
		Image image;
		if ((image = (Image)AnimationCache.cache.get(key)) == null) {
			return null;
		}
		return image;
	}

	public final boolean loadSprite(String imagePath) {
		// The descriptor path replaces the last character with "sp", so "/a/12x" reads "/a/12sp".
		String path = imagePath.substring(0, imagePath.length() - 1);
		String spritePath = new StringBuffer().append(path).append("sp").toString();
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			this.dynamic = true;
			byte[] data = ImageUtil.readResource(spritePath);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			AnimationCache.readFrames(dis, this.dynamicNames);
			StringBuffer bf = new StringBuffer();
			// One byte sits between the key list and the frame data and must be consumed here for
			// readFrames to stay aligned.
			bf.append(spritePath).append(":  ").append(dis.readByte()).toString();
			GameScreen.noop();
			this.readFrames(dis);
			// readFrames nulls frames on an I/O error, so this returns false when the layout could
			// not be read.
			return this.frames != null;
		} catch (Exception e) {
			StringBuffer bf = new StringBuffer();
			bf.append("Load ").append(spritePath).append("..").append(e.getMessage()).toString();
			GameScreen.noop();
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {

			}
		}
		return false;
	}

	public final boolean loadFrames(Image[] images, short[] state, DataInputStream dis) {
		try {
			this.dynamic = true;
			AnimationCache.readSprites(images, state, dis, this.dynamicNames);
			StringBuffer bf = new StringBuffer();
			bf.append(":  ").append(dis.readByte()).toString();
			GameScreen.noop();
			this.readFrames(dis);
			return this.frames != null;
		} catch (Exception e) {
			return false;
		}
	}

	public final void readFrames(DataInputStream dis) {
		try {
			short frameCount;
			frameCount = dis.readShort();
			StringBuffer bf = new StringBuffer();
			bf.append("一共有几帧:  ").append(frameCount).toString();
			GameScreen.noop();

			// Format: a short frame count, then for each frame an unsigned-byte layer count, and
			// for each layer a short image-key index, a short x, a short y and a byte transform.
			frames = new SpriteLayer[frameCount];
			for (int i = 0; i < frameCount; ++i) {
				int layerCount = dis.readUnsignedByte();
				frames[i] = new SpriteLayer();
				frames[i].layout = new short[layerCount][4];
				for (int j = 0; j < layerCount; ++j) {
					frames[i].layout[j][0] = dis.readShort();
					frames[i].layout[j][1] = dis.readShort();
					frames[i].layout[j][2] = dis.readShort();
					frames[i].layout[j][3] = (short) dis.readByte();
				}
			}
			// Then a signed-byte sequence count; each sequence is a signed-byte step count
			// followed by a short frame index and a byte duration per step.
			short directionCount = (short) dis.readByte();

			frameSequence = new byte[directionCount][][];
			for (int i = 0; i < directionCount; ++i) {
				short seqLength = (short) dis.readByte();
				frameSequence[i] = new byte[seqLength][2];

				for (int j = 0; j < seqLength; ++j) {
					// The frame index is narrowed to a byte, so indexes 128–255 are stored as
					// negative values and the draw methods add 256 back.
					frameSequence[i][j][0] = (byte) dis.readShort();
					frameSequence[i][j][1] = dis.readByte();
				}
			}

		}catch (IOException e) {
			e.printStackTrace();
			frames = null;
			frameSequence = null;
		}


	}

	public final boolean advance(short[] frameRect) {
		// With step durations {2, 3}, starting from step 0 tick 0, the fifth call wraps to step 0
		// and returns true; the four calls before it return false.
		if (++frameRect[2] >= this.frameSequence[frameRect[0]][frameRect[1]][1]) {
			frameRect[2] = 0;
			if (++frameRect[1] >= this.frameSequence[frameRect[0]].length) {
				frameRect[1] = 0;
      
				return true;
			}
		}

		return false;
	}

	public final boolean isLastFrame(short[] frameRect) {
		// True on the final tick of the final step, exactly when the next advance will return
		// true.
		return frameRect[1] + 1 >= this.frameSequence[frameRect[0]].length && frameRect[2] + 1 >= this.frameSequence[frameRect[0]][frameRect[1]][1];
	}

	private void clampIndex(short frameRect[]) {
		if (frameRect[0] >= this.frameSequence.length || frameRect[0] < 0) {
			frameRect[0] = 0;
		}

		if (frameRect[1] >= this.frameSequence[frameRect[0]].length) {
			frameRect[1] = 0;
		}

	}

	public final void drawFrame(Graphics g, int xOffset, int yOffset, short[] animState, boolean isLeft, byte[] effect) {
		if (this.frames == null || this.frameSequence == null) {
			return;
		}

		clampIndex(animState);
		int frameNum;
		if ((frameNum = (int)this.frameSequence[animState[0]][animState[1]][0]) < 0) {
			frameNum += 256;
		}

		SpriteLayer layer = this.frames[frameNum];
		Vector spriteKeys = dynamic ? dynamicNames : AnimationCache.pending;
		String spriteKey;
		for (int i = 0; i < layer.layout.length; ++i) {
			spriteKey = (String)spriteKeys.elementAt(layer.layout[i][0]);
			// A "1001" layer is drawn this way only when the tier from effect[0] is 1, and a
			// "1002" layer only when it is not; excluded layers go to the else branch and are
			// replaced by an effect animation.
			if (effect == null || (((Unit.getTier(effect[0]) == 1) || !spriteKey.startsWith("1001"))
					&& ((Unit.getTier(effect[0]) != 1) || !spriteKey.startsWith("1002")))) {
				// A "1000" layer with a positive effect[5] is never drawn as an image; animation
				// 2706 is placed at its spot unless effect[5] ends in the digit 9.
				if (effect != null && spriteKey.startsWith("1000") && effect[5] > 0) {
					if ((effect[5] % 10) != 9) {
						GameScreen.alwaysTrue();
						AnimationCache.setPosFlags(GameScreen.getAnimation(2706), xOffset + (isLeft ? -layer.layout[i][1] : layer.layout[i][1]), yOffset + layer.layout[i][2], 0, (isLeft ? mirrorMap[layer.layout[i][3]] : layer.layout[i][3]));
					}
				} else {
					Image img = null;
					if (effect != null) {
						if (spriteKey.startsWith(new StringBuffer().append(AnimationCache.spriteIds[0]).toString())) {
							// effect[3] caches the variant part, with 0 meaning not yet computed:
							// (tier << 2) + 1, plus 1 or 2 by the parity of effect[0] - 3 when
							// effect[0] exceeds 3; tier 2 with effect[0] 5 gives 9 + 1 = 10.
							if (effect[3] == 0) {
								effect[3] = (byte) ((Unit.getTier(effect[0]) << 2) + 1);
								if (effect[0] > 3) {
									effect[3] += (effect[0] - 3) % 2 + 1;
								}
							}

							img = getVariantImage(spriteKey, effect[3], 0);
						}
	
						if (spriteKey.startsWith(new StringBuffer().append(AnimationCache.spriteIds[1]).toString())) {
							if (effect[7] == 0) {
								// Worked like effect[3] but also adds effect[1] * 20, and the
								// result is cached in effect[7].
								effect[7] = (byte) ((Unit.getTier(effect[0]) << 2) + effect[1] * 20 + 1);
								if (effect[0] > 3) {
									effect[7] += (effect[0] - 3) % 2 + 1;
								}
							}
	
							img = getVariantImage(spriteKey, effect[7], 1);
						}
	
						if ((img = img != null ? img : (Image)AnimationCache.cache.get(spriteKey)) != null) {
							// Facing left negates the x offset, subtracts one more pixel for
							// odd-width images and swaps the transform through mirrorMap.
							ImageUtil.drawImageAnchored(g, img, isLeft ? mirrorMap[layer.layout[i][3]] : layer.layout[i][3], xOffset + (isLeft ? -(layer.layout[i][1] + img.getWidth() % 2) : layer.layout[i][1]), yOffset + layer.layout[i][2], 3);
						}
					} else if ((img = (Image)AnimationCache.cache.get(spriteKey)) != null) {
						ImageUtil.drawImageAnchored(g, img, isLeft ? mirrorMap[layer.layout[i][3]] : layer.layout[i][3], xOffset + (isLeft ? -(layer.layout[i][1] + img.getWidth() % 2) : layer.layout[i][1]), yOffset + layer.layout[i][2], 3);
					}
				}
			} else {
				if (effect[2] != 0 && effect[2] <= 18) {
					GameScreen.alwaysTrue();
				}
				// The tier picks the animation: tier 2 gives effect[2] = 13 and shows animation
				// 2613, with effect[4] passed through.
				effect[2] = (byte) (Unit.getTier(effect[0]) * 6 + 1);
				AnimationCache.showAt(2600 + effect[2], xOffset + (isLeft ? -layer.layout[i][1] : layer.layout[i][1]), yOffset + layer.layout[i][2], effect[4], (isLeft ? mirrorMap[layer.layout[i][3]] : layer.layout[i][3]));
			}
		}
	}

	public final void drawImages(int xOffset, int yOffset, short[] animState, boolean isLeft) {
		if (this.frames == null || this.frameSequence == null) {
			return;
		}

		clampIndex(animState);
		int layerIdx;
		if ((layerIdx = (int)this.frameSequence[animState[0]][animState[1]][0]) < 0) {
			layerIdx += 256;
		}

		SpriteLayer layer = this.frames[layerIdx];
		Graphics g = GameScreen.graphics;
		for (int i = 0; i < layer.layout.length; ++i) {
			Image img;
			if ((img = this.getImage(layer.layout[i][0])) != null) {
				ImageUtil.drawImageAnchored(g, img, isLeft ? mirrorMap[layer.layout[i][3]] : layer.layout[i][3], xOffset + (isLeft ? -(layer.layout[i][1] + img.getWidth() % 2) : layer.layout[i][1]), yOffset + layer.layout[i][2], 3);
			}
		}
	}

	public final void drawBlock(int xOffset, int yOffset, short[] frameRect, byte peopleTag) {
		if (this.frames == null || this.frameSequence == null) {
			return;
		}

		clampIndex(frameRect);
		int frameIdx;
		if ((frameIdx = this.frameSequence[frameRect[0]][frameRect[1]][0]) < 0) {
			frameIdx += 256;
		}

		this.frames[frameIdx].paint(GameScreen.graphics, xOffset, yOffset, peopleTag, this);
	}

	public final void draw(int xOffset, int yOffset) {
		if (this.frames == null || this.frameSequence == null) {
			return;
		}

		this.drawRandom(xOffset, yOffset, 0, 0, false);
	}

	public final void drawRandom(int xOffset, int yOffset, int sequence, int layerTag, boolean flag) {
		if (this.frames != null && this.frameSequence != null && this.frameSequence.length > 0) {
			if (sequence >= this.frameSequence.length) {
				sequence = this.frameSequence.length - 1;
			}

			try {
				int totalDuration = 0;
				int elapsed = 0;
				for (int i = 0; i < this.frameSequence[sequence].length; ++i) {
					// totalDuration collects the negated sum of the durations; Java's % takes the
					// sign of the dividend, so for a non-negative frameCounter, elapsed lies
					// between 0 and the sum minus 1.
					totalDuration -= this.frameSequence[sequence][i][1];
				}

				elapsed = GameScreen.frameCounter % totalDuration;
				int layerIndex;
				for (layerIndex = 0; layerIndex < this.frameSequence[sequence].length; ++layerIndex) {
					// Subtracting durations until elapsed goes negative finds the step: durations
					// {2, 3} and frameCounter 7 give 7 % -5 = 2, then 2 - 2 = 0, then 0 - 3 < 0,
					// so step 1 is drawn.
					if ((elapsed -= this.frameSequence[sequence][layerIndex][1]) < 0) {
						elapsed = layerIndex;
						break;
					}
				}

				if (elapsed >= this.frameSequence[sequence].length) {
					elapsed = 0;
				}

				if ((layerIndex = (int)this.frameSequence[sequence][elapsed][0]) < 0) {
					layerIndex += 256;
				}

				this.frames[layerIndex].paint(GameScreen.graphics, xOffset, yOffset, layerTag, this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	public final void unloadImages() {
		// Only cache entries are removed; the key list stays, so getImage returns null for these
		// keys until their images are cached again.
		for (int i = 0; i < this.dynamicNames.size(); ++i) {
			String key = (String) this.dynamicNames.elementAt(i);
			AnimationCache.cache.remove(key);
		}
	}

	public static void initStatics() {
		mirrorMap = new byte[]{2, 3, 0, 1, 5, 4, 7, 6};
		directionTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
	}

	public static void clearStatics() {
		mirrorMap = null;
		directionTable = null;
	}
}
