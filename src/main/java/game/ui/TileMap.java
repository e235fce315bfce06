/*
 * Loads a cell-based map from a binary stream, loads its tilesets from per-id resource files, and
 * draws the map through an off-screen buffer that wraps around in both axes. readMap fills cells
 * (one packed int per cell) and mapSprites (one packed long per multi-cell sprite), and
 * loadTileset fills tileInfos and tilesets, both keyed by the tileset id as a decimal string.
 * render copies the visible window out of the wrapping buffer, redraws through redraw and
 * drawRegion only the cell columns and rows that scrolling has exposed, plays animations for ids
 * in specialTileSets, then draws object markers. drawSprites and drawEffects draw on top of that
 * straight onto the screen. The static viewX and viewY hold the map-pixel position of the screen's
 * top-left corner, and GameMIDlet.soundVolume is used throughout as the cell size in pixels.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements ProfessionData {

	private Vector objects;

	/**
	 * Cell index of each object read by readObjects, row-major, so cell 37 with 10 columns is
	 * column 7, row 3.
	 */
	public short[] objectCells;

	private String[] objectLabels;

	private short[] objectHits;

	byte[] objectDirs;

	public byte objectCount;

	private byte[] objectLayers;

	/**
	 * Pixel x of the centre of a cell index: with cols 10 and cell size 16, index 37 gives 7 * 16
	 * + 8 = 120.
	 */
	public final short centerX(int _x) {
		return ( short ) ((_x % safeCols()) * GameMIDlet.soundVolume
				+ (GameMIDlet.soundVolume / 2));
	}

	public static short centerOfIndex(int idx) {
		return ( short ) (idx * GameMIDlet.soundVolume + GameMIDlet.soundVolume
				/ 2);
	}

	/**
	 * Pixel y of the centre of a cell index: with cols 10 and cell size 16, index 37 gives 3 * 16
	 * + 8 = 56.
	 */
	public final short centerY(int _x) {
		return ( short ) ((_x / safeCols()) * GameMIDlet.soundVolume
				+ (GameMIDlet.soundVolume / 2));
	}

	/**
	 * Packed cell words indexed [row][column]: bits 21-27 select the tileset, bits 13-20 the image
	 * within it, bits 28-30 the draw transform, bit 31 blocks passage, and -1 marks an empty cell
	 * drawn black.
	 */
	int[][] cells;

	private long[] mapSprites;

	int cols;

	int rows;

	short pixelWidth;

	short pixelHeight;

	Image tileTempImg;

	short tileSize;

	private Hashtable tilesets;

	private Hashtable tileInfos;
	private static short[] specialTileSets;

	private short[] tilesetIds;

	static {
		Static.regClass(24);
		cinitclone();
	}

	/**
	 * False means the whole buffer must be repainted on the next render; redraw also uses it to
	 * choose how to split its sprite region.
	 */
	boolean ready;

	/**
	 * Paints cells x1..x2, y1..y2 into the wrapping buffer at (cell * size) modulo the buffer
	 * size, skipping cells off the map, then overlays sprites through drawRegion.
	 */
	private void redraw(int x1, int y1, int x2, int y2) {
		for (int y = y1; y <= y2; ++y) {
			for (int x = x1; x <= x2; ++x) {
				int idx = -1;
				if (x >= 0 && x < cols && y >= 0 && y < rows) {
					idx = y * cols + x;
				}
				if (idx != -1) {
					int _x = (x * GameMIDlet.soundVolume) % bufferWidth;
					int _y = (y * GameMIDlet.soundVolume) % bufferHeight;
					int ints = cells[ y ][ x ];
					if (ints != ( int ) -1) {
						// Tileset id and image index are taken from the cell word, and the id is
						// turned into the same decimal key used by loadTileset.
						int tilesetId = ((ints >> (15 + 6) & 127));
						int tilesetTileIndex = ((ints >> 13) & 255);
						int rot = ((ints >> 28) & 7);
						String tilesetKey = new StringBuffer().append(tilesetId)
								.toString();
						Actor2 info = ( Actor2 ) tileInfos.get(tilesetKey);
						ImageSet set = ( ImageSet ) tilesets.get(tilesetKey);
						Image img;
						if (info != null && set != null
								&& (img = set.getImage(tilesetTileIndex)) != null) {
							ImageUtil.drawImageAligned(bufferGraphics, img, rot,
									_x, _y, 20);
						}
					} else {
						bufferGraphics.setColor(0);
						bufferGraphics.fillRect(_x, _y, GameMIDlet.soundVolume,
								GameMIDlet.soundVolume);
					}
				}
			}
		}
		// Sprite overlay works in map pixels; vilx and vily are the next buffer-size multiples
		// above the region start, where the buffer wraps. drawRegion clips with coordinates taken
		// modulo the buffer size, so a region crossing a wrap line is split into pieces on each
		// side. With buffer width 272 and cell size 16, x1 = 20 gives _x1 = 320 and a split at
		// 544.
		int _x1 = x1 * GameMIDlet.soundVolume;
		int _y1 = y1 * GameMIDlet.soundVolume;
		int _x2 = (x2 + 1) * GameMIDlet.soundVolume;
		int _y2 = (y2 + 1) * GameMIDlet.soundVolume;
		int vilx = (_x1 / bufferWidth + 1) * bufferWidth;
		int vily = (_y1 / bufferHeight + 1) * bufferHeight;
		if (!ready) {
			if (_x1 % bufferWidth == 0 && _y1 % bufferHeight != 0) {
				drawRegion(_x1, _y1, _x2 - _x1, vily - _y1);
				drawRegion(_x1, vily, _x2 - _x1, _y2 - vily);
			} else if (_x1 % bufferWidth != 0 && _y1 % bufferHeight == 0) {
				drawRegion(_x1, _y1, vilx - _x1, _y2 - _y1);
				drawRegion(vilx, _y1, _x2 - vilx, _y2 - _y1);
			} else if (_x1 % bufferWidth != 0 && _y1 % bufferHeight != 0) {
				drawRegion(_x1, _y1, vilx - _x1, vily - _y1);
				drawRegion(vilx, _y1, _x2 - vilx, vily - _y1);

				drawRegion(_x1, vily, vilx - _x1, _y2 - vily);
				drawRegion(vilx, vily, _x2 - vilx, _y2 - vily);
			} else {
				drawRegion(_x1, _y1, _x2 - _x1, _y2 - _y1);
			}
		} else {
			// During incremental scrolling only a single column or single row strip is checked for
			// crossing a wrap line.
			if (x1 == x2 && _y1 % bufferHeight > 0) {
				drawRegion(_x1, _y1, _x2 - _x1, vily - _y1);
				drawRegion(_x1, vily, _x2 - _x1, _y2 - vily);
			} else if (y1 == y2 && _x1 % bufferWidth > 0) {
				drawRegion(_x1, _y1, vilx - _x1, _y2 - _y1);
				drawRegion(vilx, _y1, _x2 - vilx, _y2 - _y1);
			} else {
				drawRegion(_x1, _y1, _x2 - _x1, _y2 - _y1);
			}
		}
	}

	Image buffer;

	private int lastX1;

	private int lastX2;

	private int lastY1;

	private int lastY2;

	private int bufferWidth;

	private int bufferHeight;

	private Graphics bufferGraphics;

	private GameScreen screen;

	/**
	 * Column of a cell index, clamped to 0..cols-1: index 37 with 10 columns gives 7. cols must be
	 * nonzero.
	 */
	private int clampCol(int v) {
		int ret = v % cols;
		if (ret <= 0) {
			ret = 0;
		}
		if (ret >= cols - 1) {
			ret = cols - 1;
		}
		return ret;
	}

	/**
	 * Row of a cell index, clamped to 0..rows-1: index 37 with 10 columns gives 3.
	 */
	private int clampRow(int v) {
		int ret = v / cols;
		if (ret <= 0) {
			ret = 0;
		}
		if (ret >= rows - 1) {
			ret = rows - 1;
		}
		return ret;
	}
	boolean busy = false;

	/**
	 * Starts in the ready state, so no full repaint happens until createBuffer clears it.
	 */
	public TileMap(GameScreen screen) {
		ready = true;
		tilesets = new Hashtable();
		tileInfos = new Hashtable();
		tilesetIds = null;
		busy = false;
		welcomeMessage = "Ch\u00e0o m\u1eebng \u0111\u1ebfn v\u1edbi th\u1ebf gi\u1edbi \u201cV\u1ec7 th\u1ea7n\u201d!";
		objects = new Vector();
		this.screen = screen;
	}
	static int viewX;
	static int viewY;

	/**
	 * Fills the tileset ids that are drawn as animations instead of static sprites; the static
	 * initializer runs it at class load.
	 */
	public static void cinitclone() {
		specialTileSets = new short[ 14 ];
		specialTileSets[ 0 ] = 82;
		specialTileSets[ 1 ] = 97;
		specialTileSets[ 2 ] = 118;
		specialTileSets[ 3 ] = 132;
		specialTileSets[ 4 ] = 138;
		specialTileSets[ 5 ] = 155;
		specialTileSets[ 6 ] = 162;
		specialTileSets[ 7 ] = 211;
		specialTileSets[ 8 ] = 213;
		specialTileSets[ 9 ] = 225;
		specialTileSets[ 10 ] = 228;
		specialTileSets[ 11 ] = 375;
		specialTileSets[ 12 ] = 383;
		specialTileSets[ 13 ] = 420;
	}

	/**
	 * After this, cinitclone must run again before render, isSpecialId or isSpecialKey are used
	 * with animations enabled, because they read specialTileSets.length.
	 */
	public static void clears() {
		viewX = viewY = 0;
		specialTileSets = null;
	}

	/**
	 * Draws every map sprite whose bounds meet the given map-pixel rectangle into the buffer,
	 * clipped to that rectangle in buffer coordinates. Sprites are decoded the same way as in
	 * render.
	 */
	private void drawRegion(int x, int y, int width, int height) {
		if (mapSprites != null && tileInfos != null && tilesets != null) {
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			bufferGraphics.setClip(x % bufferWidth, y % bufferHeight, width,
					height);
			for (int i = 0; i < mapSprites.length; ++i) {
				long mapcol = mapSprites[ i ];
				int tileId = ( int ) (mapcol & 4095);
				int r = ( int ) ((mapcol >> 12) & 7);
				int id = ( int ) ((mapcol >> 15) & 8191);
				String tileIdStr = new StringBuffer().append(tileId).toString();
				// Animated ids are skipped here because render plays them separately; sprites with
				// no loaded tileset are also skipped.
				if (isSpecialId(tileId) || !tileInfos.containsKey(tileIdStr)
						|| !tilesets.containsKey(tileIdStr)) {
					continue;
				}
				Actor2 info = ( Actor2 ) tileInfos.get(tileIdStr);
				ImageSet set = ( ImageSet ) tilesets.get(tileIdStr);
				if (info == null || set == null) {
					continue;
				}
				int _x = info.pixelX;
				int _y = info.pixelY;
				// A negative width or height is moved up by 256, so -16 becomes 240.
				if (_x < 0) {
					_x += 256;
				}
				if (_y < 0) {
					_y += 256;
				}
				// A sprite's left edge is its cell column, and its bottom edge is the bottom of
				// its cell, so its top sits its height above that.
				int imgX = clampCol(id) * GameMIDlet.soundVolume;
				int imgY = (clampRow(id) + 1) * GameMIDlet.soundVolume - _y;
				// For transforms that isRotated reports, width and height are swapped before the
				// overlap test.
				int pw = ImageUtil.isRotated(r) ? _y : _x;
				int ph = ImageUtil.isRotated(r) ? _x : _y;
				if (!MathUtil.inRect(imgX, imgY, pw, ph, x, y, width, height)) {
					continue;
				}
				// The position is made relative to the buffer-sized block containing the clip
				// origin, so it lands at the right place in the wrapped buffer.
				int _x1 = imgX - (x / bufferWidth) * bufferWidth;
				int _y1 = imgY - (y / bufferHeight) * bufferHeight;
				// Bits 3-10 of the tileset flags give a height; a set with more than one image has
				// image 1 baked into the buffer, shifted down by pixelY minus that height, while
				// drawSprites draws image 0 over the screen.
				int flags = info.actorId;
				short pixelY = info.pixelY;
				flags = flags >> 3;
				flags &= 255;
				Image img = set.getCount() > 1 ? set.getImage(1) : set.getImage(0);
				int h_off = set.getCount() > 1 ? (pixelY - flags) : 0;
				ImageUtil.drawImageAligned(bufferGraphics, img, r, _x1, _y1 + h_off,
						20);
			}
		}
		// The clip is reset to the whole buffer even when no sprites were drawn, so later redraws
		// are not cut off.
		bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
	}

	/**
	 * Converts a map pixel to a row-major cell index; a point outside the map returns 0, the same
	 * value as the top-left cell.
	 */
	public final int tileIndex(int _x, int _y) {
		if (_x >= 0 && _x < pixelWidth && _y >= 0 && _y < pixelHeight) {
			return (_y / GameMIDlet.soundVolume) * cols
					+ (_x / GameMIDlet.soundVolume);
		} else {
			return 0;
		}
	}

	private void drawTile(int srcX, int srcY, int width, int height, int dstX,
			int dstY) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so dstX and dstY are the top-left corner on
		// screen.
		ImageUtil.drawImageRegion(GameScreen.graphics, buffer, srcX, srcY, width,
				height, 0, dstX, dstY, 20);
	}

	byte level;

	short offsetX;

	/**
	 * Keeps cell divisions from dividing by zero before a map has been read.
	 */
	private int safeCols() {
		return Math.max(cols, 1);
	}

	public final void createBuffer() {
		if (buffer == null || bufferGraphics == null) {
			System.gc();
			// Screen size is rounded up to whole cells plus one, then one more cell is added. With
			// width 240 and cell size 16: (240 + 31) / 16 = 16, 16 * 16 + 16 = 272, exactly the 17
			// columns render keeps drawn.
			bufferWidth = ((GameScreen.screenWidth + GameMIDlet.soundVolume * 2
					- 1) / GameMIDlet.soundVolume)
					* GameMIDlet.soundVolume + GameMIDlet.soundVolume;
			bufferHeight = ((GameScreen.screenHeight + GameMIDlet.soundVolume * 2
					- 1) / GameMIDlet.soundVolume)
					* GameMIDlet.soundVolume + GameMIDlet.soundVolume;
			buffer = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = buffer.getGraphics();
		}
		// Cleared on every call, even when the buffer already exists, so the next render repaints
		// it in full.
		ready = false;
	}
	short[][] effects;

	public final void render() {
		GameScreen.prepareGraphics();
		if (cells != null) {
			if (buffer == null) {
				createBuffer();
			}
			// Visible cell range includes one extra column and row for partly shown cells: startX
			// 5 with width 240 and size 16 gives endX 21.
			int startX = viewX / GameMIDlet.soundVolume;
			int startY = viewY / GameMIDlet.soundVolume;
			int endX = startX + GameScreen.screenWidth / GameMIDlet.soundVolume + 1;
			int endY = startY + GameScreen.screenHeight / GameMIDlet.soundVolume + 1;
			if (!ready) {
				redraw(startX, startY, endX, endY);
				lastX1 = startX;
				lastY1 = startY;
				lastX2 = endX;
				lastY2 = endY;
				ready = true;
			}
			// After a horizontal scroll only the newly exposed columns are repainted: moving from
			// 5..20 to 6..21 repaints column 21 alone, over the new row range.
			if (lastX1 != startX) {
				int startx = startX;
				int endx = endX;
				if (lastX1 < startX) {
					startx = lastX2 + 1;
				} else {
					endx = lastX1 - 1;
				}
				redraw(startx, startY, endx, endY);
				lastX1 = startX;
				lastX2 = endX;
			}
			// Vertical scrolling repaints only the new rows, over the new column range.
			if (lastY1 != startY) {
				int startY1 = startY;
				int endY1 = endY;
				if (lastY1 < startY) {
					startY1 = lastY2 + 1;
				} else {
					endY1 = lastY1 - 1;
				}
				redraw(startX, startY1, endX, endY1);
				lastY1 = startY;
				lastY2 = endY;
			}
			// The screen window is copied out of the wrapping buffer in one, two or four pieces.
			// With buffer width 272, viewX 200 and width 240, _x2 is 440 % 272 = 168, so 72 pixels
			// are copied from x 200 and the remaining 168 from x 0 to screen x 72.
			int _x1 = viewX % bufferWidth;
			int _y1 = viewY % bufferHeight;
			int _x2 = (viewX + GameScreen.screenWidth) % bufferWidth;
			int _y2 = (viewY + GameScreen.screenHeight) % bufferHeight;
			screen.mark("移画布前...");
			if (_x2 > _x1) {
				if (_y2 > _y1) {
					drawTile(_x1, _y1, GameScreen.screenWidth, GameScreen.screenHeight, 0, 0);
				} else {
					drawTile(_x1, _y1, GameScreen.screenWidth, GameScreen.screenHeight - _y2, 0, 0);
					drawTile(_x1, 0, GameScreen.screenWidth, _y2, 0, GameScreen.screenHeight - _y2);
				}
			} else {
				if (_y2 > _y1) {
					drawTile(_x1, _y1, GameScreen.screenWidth - _x2, GameScreen.screenHeight, 0, 0);
					drawTile(0, _y1, _x2, GameScreen.screenHeight, GameScreen.screenWidth - _x2, 0);
				} else {
					drawTile(_x1, _y1, GameScreen.screenWidth - _x2, GameScreen.screenHeight - _y2,
							0, 0);
					drawTile(_x1, 0, GameScreen.screenWidth - _x2, _y2, 0,
							GameScreen.screenHeight - _y2);
					drawTile(0, _y1, _x2, GameScreen.screenHeight - _y2,
							GameScreen.screenWidth - _x2, 0);
					drawTile(0, 0, _x2, _y2, GameScreen.screenWidth - _x2,
							GameScreen.screenHeight - _y2);
				}
			}
		}
		{
			if (GameScreen.animationsEnabled() && mapSprites != null
					&& tileInfos != null && tilesets != null) {
				for (int i = 0; i < mapSprites.length; ++i) {
					// low 12 bits: tileset id, bits 12-14: transform, bits 15-27: cell index
					long mapcol = mapSprites[ i ];
					int tileId = ( int ) (mapcol & 4095);
					String tileIdStr = new StringBuffer().append(tileId)
							.toString();
					int r = ( int ) ((mapcol >> 12) & 7);
					int id = ( int ) ((mapcol >> 15) & 8191);
					int imgX = (clampCol(id)) * GameMIDlet.soundVolume;
					int imgY = (clampRow(id) + 1) * GameMIDlet.soundVolume;
					if (tilesets != null && tileInfos != null) {
						if (!tileInfos.containsKey(tileIdStr)) {
							continue;
						}
						Actor2 info = ( Actor2 ) tileInfos.get(tileIdStr);
						if (info == null) {
							continue;
						}
						int _x = info.pixelX;
						int _y = info.pixelY;
						if (_x < 0) {
							_x += 256;
						}
						if (_y < 0) {
							_y += 256;
						}
						// An animated tileset id plays animation id + 3000, so 82 plays 3082,
						// centred on the sprite: half its width right of its left edge, half its
						// height above its bottom.
						for (int j2 = 0; j2 < specialTileSets.length; j2++) {
							if (specialTileSets[ j2 ] == tileId) {
								AnimationSet as = GameScreen.getAnimation(specialTileSets[ j2 ] + 3000);
								AnimCache.playAt(as, imgX - viewX + _x / 2,
										imgY - viewY - _y / 2, r);
							}
						}
					}
				}
			}
		}
		GameScreen.instance.mark("画完地表");
		// false draws the marker animation, not the labels.
		drawObjects(false);
	}
	public String welcomeMessage;

	/**
	 * Reports an id as animated only while animations are enabled; otherwise those sprites fall
	 * back to static drawing.
	 */
	private static boolean isSpecialId(int id) {
		if (GameScreen.animationsEnabled()) {
			for (int i = 0; i < specialTileSets.length; ++i) {
				if (specialTileSets[ i ] == id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test as isSpecialId, comparing decimal strings, for the string keys used in tileInfos
	 * and tilesets.
	 */
	private static boolean isSpecialKey(String id) {
		if (GameScreen.animationsEnabled()) {
			for (int i = 0; i < specialTileSets.length; ++i) {
				if (MathUtil.equalsSafe(new StringBuffer().append(specialTileSets[i])
						.toString(), id)) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean isPassable(int x, int y) {
		// cells with the top bit set are not passable
		return ((cells[ y ][ x ] >> 31) & 1) != 1;
	}

	/**
	 * Draws image 0 of each multi-image, non-animated sprite whose height in flag bits 3-10 is
	 * above zero, straight to the screen at the sprite's bottom-left minus pixelY, then draws
	 * effects on top.
	 */
	public final void drawSprites() {
		if (mapSprites != null && tileInfos != null && tilesets != null) {
			for (int i = 0; i < mapSprites.length; ++i) {
				long mapcol = mapSprites[ i ];
				int tileId = ( int ) (mapcol & 4095);
				String tileIdStr = new StringBuffer().append(tileId).toString();
				int r = ( byte ) (( int ) (mapcol >> 12) & 7);
				int id = ( int ) ((mapcol >> 15) & 8191);
				if (isSpecialId(tileId)) {
					continue;
				}
				Actor2 info = ( Actor2 ) tileInfos.get(tileIdStr);
				ImageSet set = ( ImageSet ) tilesets.get(tileIdStr);
				if (info != null && set != null && set.getCount() != 1) {
					int flags = info.actorId;
					flags = (flags >> 3) & 255; // 原始高度
					if (flags > 0) {
						int imgX = clampCol(id) * GameMIDlet.soundVolume - viewX;
						int imgY = (clampRow(id) + 1) * GameMIDlet.soundVolume - viewY;
						int h_off = (info.pixelY);

						Image img = set.getImage(0);
						ImageUtil.drawImageAligned(GameScreen.graphics, img, r, imgX, imgY
								- h_off, 20);
					}
				}
			}
		}
		drawEffects();
	}

	/**
	 * Each effect row holds direction * 10000 + animation id, a cell index, and a value passed to
	 * drawAt. 20345 gives direction 2, then 1, and animation 345; stored directions 0 and 1 both
	 * end as 0.
	 */
	private void drawEffects() {
		if (effects != null && GameScreen.animationsEnabled()) {
			for (int i = 0; i < effects.length; ++i) {
				int _x = centerX(effects[ i ][ 1 ]) - viewX;
				int _y = centerY(effects[ i ][ 1 ]) - viewY;
				int dir = effects[ i ][ 0 ] / 10000;
				int id = effects[ i ][ 0 ] % 10000;
				if (dir > 0) {
					dir -= 1;
				}
				AnimationSet as = GameScreen.getAnimation(id);
				AnimCache.drawAt(as, _x, _y, dir, effects[ i ][ 2 ]);
			}
		}
	}

	/**
	 * Maps tileset ids onto shared ones; explicit cases win over the default ranges, so 21007 and
	 * 21008 give 10017, not the 20010 used for 21000-21015.
	 */
	public static int remapId(int tileId) {
		int oldId = tileId;
		switch (tileId) {
		case 20003:
		case 20027:
			tileId = 10020;
			break;
		case 20012:
		case 20014:
		case 20016:
		case 20018:
			tileId = 10016;
			break;
		case 20017:
		case 20019:
		case 20022:
		case 20013:
		case 20024:
			tileId = 20015;
			break;
		case 20025:
			tileId = 10018;
			break;
		case 20026:
			tileId = 10019;
			break;
		case 20028:
		case 20029:
		case 20030:
			tileId = 20010;
			break;
		case 20044:
		case 20045:
		case 20046:
		case 20047:
			tileId = 20043;
			break;
		case 20048:
		case 20049:
		case 20050:
		case 20051:
			tileId = 20009;
			break;
		case 21008:
		case 21007:
			tileId = 10017;
			break;
		case 23001:
			tileId = 10021;
			break;
		case 30002:
		case 30003:
			tileId = 30001;
			break;
		default:
			// Ids 20031-20042 become 30000 and 22002-22007 become 22001; every other id is
			// returned unchanged.
			if (tileId < 20031 || tileId > 20042) {
				if (tileId >= 21000 && tileId <= 21015) {
					tileId = 20010;
				} else if (tileId >= 22002 && tileId <= 22007) {
					tileId = 22001;
				}
			} else {
				tileId = 30000;
			}
			break;
		}
		String str = new StringBuffer().append("找图:  ").append(tileId)
				.append("   --  ").append(oldId).toString();
		GameScreen.isDebug();
		return tileId;
	}

	/**
	 * Record order must match the stream: a signed byte count, limiting it to 127 objects, then
	 * per object a short cell, short hit value, byte direction, UTF label and byte layer.
	 */
	public final void readObjects(DataInputStream din) throws IOException {
		objectCount = din.readByte();
		objectCells = new short[objectCount];
		objectHits = new short[objectCount];
		objectDirs = new byte[objectCount];
		objectLayers = new byte[objectCount];
		objectLabels = new String[objectCount];
		for (int i = 0; i < objectCount; ++i) {
			objectCells[ i ] = din.readShort();
			objectHits[ i ] = din.readShort();
			objectDirs[ i ] = din.readByte();
			objectLabels[ i ] = din.readUTF();
			objectLayers[ i ] = din.readByte();
		}
	}

	/**
	 * Empty data or an empty tileset directory leaves the current map untouched; read errors are
	 * swallowed, so a partly read map may remain.
	 */
	public final void load(byte[] buf, String url) {
		if (buf == null || buf.length == 0) {
			return;
		}
		if (url == null || url.equals("")) {
			return;
		}
		ByteArrayInputStream bin = null;
		DataInputStream din = null;
		try {
			bin = new ByteArrayInputStream(buf);
			din = new DataInputStream(bin);
			readMap(din, url);
		} catch (Exception e) {
		} finally {
			try {
				din.close();
				bin.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Stream layout: tileset id count and short ids; a count of removal lists, each a tileset id
	 * byte, a length and image index bytes; byte columns and rows; row-major int cells; a short
	 * sprite count and long sprites. The loop body runs once.
	 */
	private void readMap(DataInputStream dii, String url) {
		byte[][] del = null;

		byte[] fixTileset = null;
		@SuppressWarnings("unused")
		int fixCount = 0;
		do {
			try {
			tilesetIds = new short[ dii.readByte() ];
			for (int i = 0; i < tilesetIds.length; ++i) {
				tilesetIds[ i ] = dii.readShort();
			}
			del = new byte[ (fixTileset = new byte[ fixCount = dii.readByte() ]).length ][];
			for (int i = 0; i < del.length; ++i) {
				fixTileset[ i ] = dii.readByte(); // 某地图tileset
				del[ i ] = new byte[ dii.readByte() ];
				for (int j = 0; j < del[ i ].length; ++j) {
					del[ i ][ j ] = dii.readByte();
				}
			}
			// Columns and rows are signed bytes, and pixel sizes follow from them.
			cols = dii.readByte();
			rows = dii.readByte();
			pixelWidth = ( short ) (cols * GameMIDlet.soundVolume);
			pixelHeight = ( short ) (rows * GameMIDlet.soundVolume);

			cells = new int[ rows ][ cols ];
			for (int r = 0; r < rows; ++r) {
				for (int c = 0; c < cols; ++c) {
					cells[ r ][ c ] = dii.readInt();
				}
			}
			mapSprites = new long[ dii.readShort() ];
			for (int i = 0; i < mapSprites.length; ++i) {
				mapSprites[ i ] = dii.readLong();
			}
			} catch (Exception e) {
			} finally {
				try {
					dii.close();
				} catch (Exception e) {

				}
			}
			break;
		} while (true);

		// Only tilesets are emptied here; tileInfos keeps earlier entries until clear runs.
		tilesets.clear();
		for (int i = 0; i < tilesetIds.length; ++i) {
			int tid = tilesetIds[ i ];
			String fn = new StringBuffer().append(url).append('/').append(tid)
					.append(".tpx").toString();
			byte[] buf = ImageUtil.readResource(fn);
			// A missing or one-byte tileset file triggers a resource request of type 1 and keeps
			// its id in tilesetIds; loaded entries are set to -1 at the end of the loop.
			if (buf == null || (buf != null && buf.length <= 1)) {
				GameScreen.session.requestResource(1, tid);
				String str = new StringBuffer().append(GameScreen.mapName)
						.append("本地缺少图素--->").append(tilesetIds[ i ])
						.toString();
				GameScreen.isDebug();
				continue;
			}
			String tsid = new StringBuffer().append(tilesetIds[ i ]).toString();
			try {
				GameScreen.isDebug();
				ImageSet imgSet = loadTileset(tsid, buf);
				// Image indexes listed for this tileset in the map header are removed from the
				// loaded set.
				for (int j = 0; j < fixTileset.length; ++j) {
					if (tilesetIds[i] == fixTileset[j] && imgSet != null) {
						for (int l = 0; l < del[j].length; l++) {
							imgSet.removeImage(del[j][l], null);
						}
					}
				}
			} catch (Exception e) {
			}

			tilesetIds[i] = -1;
		}
	}

	/**
	 * Returns true whenever the map file exists, even if parsing fails; otherwise requests
	 * resource type 2 and returns false.
	 */
	public final boolean loadMap(Session session, int mapId, String dir,
			String tilesetDir) {
		String fn = new StringBuffer().append(dir).append('/').append(mapId)
				.append(".map").toString();
		byte[] buf = ImageUtil.readResource(fn);
		if (buf != null) {
			load(buf, tilesetDir);
			return true;
		}
		session.requestResource(2, mapId);
		return false;
	}

	/**
	 * Header: int flags stored in actorId, short width and height, then a colour table of
	 * byte-counted int rows. The flags choose the loading mode. tileInfos gets an entry only if
	 * the whole read succeeds; on failure null is returned.
	 */
	public final ImageSet loadTileset(String tsid, byte[] buf) {
		ByteArrayInputStream bai = new ByteArrayInputStream(buf);
		DataInputStream dii = new DataInputStream(bai);
		Actor2 tileInfo = new Actor2();
		ImageSet imgSet = new ImageSet();
		try {
			tileInfo.actorId = dii.readInt();
			tileInfo.pixelX = dii.readShort();
			tileInfo.pixelY = dii.readShort();
			int[][] del = new int[ dii.readByte() ][];
			for (int mm = 0; mm < del.length; ++mm) {
				del[ mm ] = new int[ dii.readByte() ];
				for (int nn = 0; nn < del[ mm ].length; ++nn) {
					del[ mm ][ nn ] = dii.readInt();
				}
			}
			// Bit 0 clear gives 0; bits 0 and 1 set give 1, which loads no images; bit 0 set, bit
			// 1 clear, bit 2 set gives 3; otherwise 2. actorId 5 (binary 101) gives 3.
			int imageType = (tileInfo.actorId & 1) != 1 ? 0 : (((tileInfo
					.actorId >> 1) & 1) == 1 ? 1 : (((tileInfo.actorId >> 2) & 1) == 1
					? 3
					: 2));
			switch (imageType) {
			case 0: // 只有1张图，拆分为N张图

				imgSet.load(dii);
				Image tmpImg = imgSet.getImage(0);

				imgSet.splitFrames(tmpImg, GameMIDlet.soundVolume);
				break;
			case 3: { // 渐变

				// Recolours image 0 of an already loaded source tileset: each pixel colour is
				// found in table row 0 and replaced by the same position in row part + 1. The
				// source must precede this id in tilesetIds.
				short srcId = dii.readShort();
				byte part = dii.readByte();
				ImageSet src = ( ImageSet ) tilesets.get(new StringBuffer()
						.append(srcId).toString());
				int[] ints = new int[ tileInfo.pixelX * tileInfo.pixelY ];
				Image srcImg = src.getImage(0);
				srcImg.getRGB(ints, 0, tileInfo.pixelX, 0, 0, tileInfo.pixelX,
						tileInfo.pixelY);
				for (int i = 0; i < ints.length; ++i) {
					int color = ints[ i ];
					int ix = MathUtil.indexOfInt(color, del[ 0 ]);
					ints[ i ] = del[ part + 1 ][ ix ];
				}
				Image[] images = new Image[1];
				images[ 0 ] = Image.createRGBImage(ints, tileInfo.pixelX,
						tileInfo.pixelY, true);
				imgSet.setImages(images);
				break;
			}
			case 2: // 多张图
				imgSet.load(dii);
			}
			// While animations are enabled, animated ids get no image set, so drawRegion skips
			// them even if animations are turned off later.
			if (!isSpecialKey(tsid)) {
				tilesets.put(tsid, imgSet);
			}
			tileInfos.put(tsid, tileInfo);

			String str = new StringBuffer().append("加载图素, setId=")
					.append((tileInfo.actorId >> 11) & 511).append(", 数据长度=")
					.append(buf.length).toString();

			GameScreen.isDebug();

		} catch (Exception e) {
			String str = new StringBuffer().append("error tilesetid=")
					.append(tsid).toString();

			GameScreen.isDebug();

			imgSet = null;
		} finally {
			try {
				dii.close();
				bai.close();
			} catch (Exception e) {

			}
		}
		return imgSet;
	}

	/**
	 * Blacks only a screen-sized area of the buffer and leaves ready unchanged.
	 */
	public final void clear() {
		tileInfos.clear();
		objects.removeAllElements();
		tilesets.clear();
		screen.mapCache = null;
		if (bufferGraphics != null) {
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	/**
	 * Object positions are bottom-centre of their cell in screen pixels; visibility is tested in
	 * map pixels. Labels are drawn cell size plus 20 pixels above that point.
	 */
	public final void drawObjects(boolean showLabels) {
		if (cols <= 0) {
			return;
		}
		for (int i = 0; i < objectCount; ++i) {
			int pX = (objectCells[ i ] % safeCols()) * GameMIDlet.soundVolume
					- viewX + GameMIDlet.soundVolume / 2;
			int pY = (objectCells[ i ] / safeCols()) * GameMIDlet.soundVolume
					- viewY + GameMIDlet.soundVolume;
			if (GameScreen.isVisible(pX - GameMIDlet.soundVolume / 2 + viewX, 
					pY - GameMIDlet.soundVolume / 2 + viewY,
					GameMIDlet.soundVolume, GameMIDlet.soundVolume)) {
				if (!showLabels) {
					GameScreen.prepareGraphics();

					AnimCache.drawAt(GameScreen.getAnimation(2300), pX, pY, 1, 0);

				} else if (objectLabels != null) {
					UiPainter.drawTooltip(pX, pY - GameMIDlet.soundVolume - 20,
							objectLabels[i], 17);
				}
			}
		}
	}
}
