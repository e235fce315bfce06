/*
 * Renders a scrolling tile map from a world-sized grid of packed cell ints and a list of packed
 * overlay tiles. The map is first loaded by loadMapById or loadMap, which parse the grid and then
 * build each listed tileset with loadTileset into the tileSets and tileInfos tables. render then
 * keeps an off-screen buffer that wraps in both axes. It repaints only the tile columns and rows
 * that scrolling exposes, and copies the visible part to the screen in up to four pieces. cameraX
 * and cameraY are static and shared by all drawing methods, so a caller moves the view by setting
 * them before calling render.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Static;

public final class TileMap implements GameConstants {
  static {
    // Registration comes first; cinitclone then fills specialTileIds, which isSpecialTile and
    // matchesSpecialTile read.
    Static.regClass(24);
    cinitclone();
  }

  private static short[] specialTileIds;
  /**
   * Row-major grid indexed [row][column], read straight from the map data; -1 paints black, other
   * values are decoded in redrawRegion and isClear.
   */
  int[][] cells;
  // Each entry: bits 0-11 tileset id, bits 12-14 transform, bits 15-27 cell index.
  private long[] encodedTiles;
  int mapWidth;
  int mapHeight;
  short pixelWidth;
  short pixelHeight;
  Image backImage;
  short cellSpan;
  /**
   * When false, the next render repaints the whole visible range into the buffer instead of only
   * newly exposed strips; createBuffer clears it.
   */
  boolean bufferValid = true;
  private Hashtable tileSets = new Hashtable();
  private Hashtable tileInfos = new Hashtable();
  private short[] tilesetIds = null;
  boolean initialized = false;
  /**
   * World pixel position of the top-left screen corner, shared by every TileMap instance.
   */
  static int cameraX;
  static int cameraY;
  public String welcomeText = "Chào mừng đến với thế giới “Vệ thần”!";
  short startTile;
  byte layerIndex;
  private GameScreen game;
  private Graphics canvas;
  Image tileBuffer;
  /**
   * Tile column and row range currently painted in the buffer, compared against the new camera
   * range in render to find the strips to repaint.
   */
  private int cachedStartX;
  private int cachedEndX;
  private int cachedStartY;
  private int cachedEndY;
  /**
   * Buffer size in pixels, set by createBuffer; buffer positions are world positions taken modulo
   * these values.
   */
  private int bufferWidth;
  private int bufferHeight;
  private Vector overlays;
  public short[] objectCells;
  private String[] objectLabels;
  private short[] objectExtras;
  byte[] objectTypes;
  private byte[] objectFlags;
  public byte objectCount;
  short[][] animationEntries;

  public TileMap(GameScreen game) {
    this.overlays = new Vector();
    this.game = game;
  }

  /**
   * Converts a cell index to its column by taking the remainder by mapWidth, then clamps it to [0,
   * mapWidth-1]; mapWidth must be nonzero or the remainder throws.
   */
  private int clampColumn(int cell) {
    if ((cell %= this.mapWidth) <= 0) {
      cell = 0;
    }

    if (cell >= this.mapWidth - 1) {
      cell = this.mapWidth - 1;
    }

    return cell;
  }

  /**
   * Converts a cell index to its row by dividing by mapWidth, then clamps it to [0, mapHeight-1],
   * so cells past the grid end land on the last row.
   */
  private int clampRow(int cell) {
    if ((cell /= this.mapWidth) <= 0) {
      cell = 0;
    }

    if (cell >= this.mapHeight - 1) {
      cell = this.mapHeight - 1;
    }

    return cell;
  }

  private void blitBuffer(int srcX, int srcY, int width, int height, int destX, int destY) {
    ImageUtil.drawImageRegion(GameScreen.graphics, this.tileBuffer, srcX, srcY, width, height, 0, destX, destY,
        20);
  }

  /**
   * Guards the divisions in the marker and center helpers, so an unloaded map with width 0 does
   * not throw.
   */
  private int columnCount() {
    return Math.max(this.mapWidth, 1);
  }

  public final void drawObjectMarkers(boolean showLabels) {
    if (this.mapWidth > 0) {
      for (int i = 0; i < this.objectCount; ++i) {
        // Marker x is the horizontal center of the object's cell and y its bottom edge, both in
        // screen coordinates.
        int x = this.objectCells[i] % this.columnCount() * GameMIDlet.tileSize - cameraX
            + GameMIDlet.tileSize / 2;
        int y = this.objectCells[i] / this.columnCount() * GameMIDlet.tileSize - cameraY
            + GameMIDlet.tileSize;
        // Adding the camera back gives world coordinates for the visibility test.
        if (GameScreen.isOnScreen(x - GameMIDlet.tileSize / 2 + cameraX,
            y - GameMIDlet.tileSize / 2 + cameraY, GameMIDlet.tileSize, GameMIDlet.tileSize)) {
          if (!showLabels) {
            GameScreen.alwaysTrue();
            AnimationCache.setPosFlags(GameScreen.getAnimation(2300), x, y, 1, 0);
          } else if (this.objectLabels != null) {
            // Labels are drawn 20 pixels above the top of the cell.
            Painter.drawLabel(x, y - GameMIDlet.tileSize - 20,
                this.objectLabels[i], 17);
          }
        }
      }
    }
  }

  public final void render() {
    GameScreen.alwaysTrue();
    if (this.cells != null) {
      if (this.tileBuffer == null) {
        this.createBuffer();
      }

      // Visible tile range, plus one extra column and row to cover a partly shown tile at the
      // right and bottom edges.
      int startCol = cameraX / GameMIDlet.tileSize;
      int endCol = startCol + GameScreen.screenWidth / GameMIDlet.tileSize + 1;
      int startRow = cameraY / GameMIDlet.tileSize;
      int endRow = startRow + GameScreen.screenHeight / GameMIDlet.tileSize + 1;
      if (!this.bufferValid) {
        this.redrawRegion(startCol, startRow, endCol, endRow);
        this.cachedStartX = startCol;
        this.cachedStartY = startRow;
        this.cachedEndX = endCol;
        this.cachedEndY = endRow;
        this.bufferValid = true;
      }

      int from;
      int to;
      // After horizontal scrolling, only the columns between the old and new ranges are repainted;
      // e.g. cached columns 3..15 and new 4..16 repaint column 16 alone, over all visible rows.
      if (this.cachedStartX != startCol) {
        if (this.cachedStartX < startCol) {
          from = this.cachedEndX + 1;
          to = endCol;
        } else {
          from = startCol;
          to = this.cachedStartX - 1;
        }

        this.redrawRegion(from, startRow, to, endRow);
        this.cachedStartX = startCol;
        this.cachedEndX = endCol;
      }

      // Vertical scrolling is handled the same way, after the horizontal pass, so both strips are
      // painted on a diagonal move.
      if (this.cachedStartY != startRow) {
        if (this.cachedStartY < startRow) {
          from = this.cachedEndY + 1;
          to = endRow;
        } else {
          from = startRow;
          to = this.cachedStartY - 1;
        }

        this.redrawRegion(startCol, from, endCol, to);
        this.cachedStartY = startRow;
        this.cachedEndY = endRow;
      }

      // The buffer wraps around, so the visible area may be split into up to four pieces.
      int srcX = cameraX % this.bufferWidth;
      int srcY = cameraY % this.bufferHeight;
      int wrapX = (cameraX + GameScreen.screenWidth) % this.bufferWidth;
      int wrapY = (cameraY + GameScreen.screenHeight) % this.bufferHeight;
      this.game.onMessage("移画布前...");
      if (wrapX > srcX) {
        if (wrapY > srcY) {
          this.blitBuffer(srcX, srcY, GameScreen.screenWidth, GameScreen.screenHeight, 0, 0);
        } else {
          this.blitBuffer(srcX, srcY, GameScreen.screenWidth, GameScreen.screenHeight - wrapY,
              0, 0);
          this.blitBuffer(srcX, 0, GameScreen.screenWidth, wrapY, 0,
              GameScreen.screenHeight - wrapY);
        }
      } else if (wrapY > srcY) {
        this.blitBuffer(srcX, srcY, GameScreen.screenWidth - wrapX, GameScreen.screenHeight, 0,
            0);
        this.blitBuffer(0, srcY, wrapX, GameScreen.screenHeight,
            GameScreen.screenWidth - wrapX, 0);
      } else {
        this.blitBuffer(srcX, srcY, GameScreen.screenWidth - wrapX,
            GameScreen.screenHeight - wrapY, 0, 0);
        this.blitBuffer(srcX, 0, GameScreen.screenWidth - wrapX, wrapY, 0,
            GameScreen.screenHeight - wrapY);
        this.blitBuffer(0, srcY, wrapX, GameScreen.screenHeight - wrapY,
            GameScreen.screenWidth - wrapX, 0);
        this.blitBuffer(0, 0, wrapX, wrapY, GameScreen.screenWidth - wrapX,
            GameScreen.screenHeight - wrapY);
      }
    }

    // Draws an animation for each overlay tile whose id is listed in specialTileIds, centered on
    // the tile's footprint; the animation id is the tile id plus 3000.
    if (GameScreen.alwaysFalse() && this.encodedTiles != null && this.tileInfos != null
        && this.tileSets != null) {
      for (int i = 0; i < this.encodedTiles.length; ++i) {
        long encoded = this.encodedTiles[i];
        int tileId = (int) (encoded & 4095L);
        String key = new StringBuffer().append(tileId).toString();
        int transform = (int) (encoded >> 12 & 7L);
        int cell = (int) (encoded >> 15 & 8191L);
        int x = this.clampColumn(cell) * GameMIDlet.tileSize - cameraX;
        int y = (this.clampRow(cell) + 1) * GameMIDlet.tileSize - cameraY;
        Character info;
        int width;
        int height;
        if (this.tileInfos != null && this.tileInfos.containsKey(key)
            && (info = (Character) this.tileInfos.get(key)) != null) {
          width = info.posX;
          height = info.posY;
          // Sizes come from signed shorts and are read as 0..255, so a stored -56 means 200.
          if (width < 0) {
            width += 256;
          }

          if (height < 0) {
            height += 256;
          }

          for (int j = 0; j < specialTileIds.length; ++j) {
            if (specialTileIds[j] == tileId) {
              AnimationCache.setPosAt(
                  GameScreen.getAnimation(specialTileIds[j] + 3000), x + width / 2,
                  y - height / 2, transform);
            }
          }
        }
      }
    }

    GameScreen.instance.onMessage("画完地表");
    this.drawObjectMarkers(false);
  }

  /**
   * Returns the row-major index of the cell containing a world pixel; positions outside the map
   * return 0, the same value as the top-left cell.
   */
  public final int cellIndex(int pixelX, int pixelY) {
    if (pixelX >= 0 && pixelX < this.pixelWidth && pixelY >= 0 && pixelY < this.pixelHeight) {
      return pixelY / GameMIDlet.tileSize * this.mapWidth + pixelX / GameMIDlet.tileSize;
    }
    return 0;
  }

  /**
   * The argument is treated as a cell index: its column is taken modulo the map width, and the
   * pixel center of that column is returned.
   */
  public final short columnCenterX(int column) {
    return ((short) (column % this.columnCount() * GameMIDlet.tileSize + GameMIDlet.tileSize / 2));
  }

  /**
   * Unlike the two instance helpers, this one does no division: it maps a single coordinate in
   * tiles to its pixel center.
   */
  public static short cellCenter(int cell) {
    return ((short) (cell * GameMIDlet.tileSize + GameMIDlet.tileSize / 2));
  }

  /**
   * The argument is treated as a cell index: dividing by the map width gives its row, and the
   * pixel center of that row is returned.
   */
  public final short rowCenterY(int row) {
    return ((short) (row / this.columnCount() * GameMIDlet.tileSize + GameMIDlet.tileSize / 2));
  }

  public final void createBuffer() {
    if (this.tileBuffer == null || this.canvas == null) {
      System.gc();
      // Screen size is rounded up to whole tiles plus one tile, then one more tile is added; e.g.
      // width 176 with 16-pixel tiles gives (207/16)*16+16 = 208.
      this.bufferWidth = (GameScreen.screenWidth + 2 * GameMIDlet.tileSize - 1) / GameMIDlet.tileSize
          * GameMIDlet.tileSize + GameMIDlet.tileSize;
      this.bufferHeight = (GameScreen.screenHeight + 2 * GameMIDlet.tileSize - 1) / GameMIDlet.tileSize
          * GameMIDlet.tileSize + GameMIDlet.tileSize;
      this.tileBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
      this.canvas = this.tileBuffer.getGraphics();
    }

    // Even when the buffer already exists, the next render repaints it completely.
    this.bufferValid = false;
  }

  public final boolean isClear(int column, int row) {
    // Indexed [row][column] without a bounds check, so positions off the map throw
    // ArrayIndexOutOfBoundsException.
    int cell = this.cells[row][column];
    // Bit 31 marks a blocked cell.
    return (cell >> 31 & 1) != 1;
  }

  /**
   * Only scans the list while GameScreen.alwaysFalse() returns true; otherwise every id is treated
   * as not special.
   */
  private static boolean isSpecialTile(int tileId) {
    if (GameScreen.alwaysFalse()) {
      for (int i = 0; i < specialTileIds.length; ++i) {
        if (specialTileIds[i] == tileId) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * String-key version of isSpecialTile, used by loadTileset to keep matching tilesets out of
   * tileSets.
   */
  private static boolean matchesSpecialTile(String key) {
    if (GameScreen.alwaysFalse()) {
      for (int i = 0; i < specialTileIds.length; ++i) {
        if (ResourceUtil.isEqual(new StringBuffer().append(specialTileIds[i]).toString(), key)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Draws straight to the screen, not the buffer, frame 0 of every multi-frame overlay tile whose
   * offset field (flags bits 3-10) is positive; drawClipped puts frame 1 of the same tiles into
   * the buffer.
   */
  public final void drawEncodedTiles() {
    if (this.encodedTiles != null) {
      if (this.tileInfos != null) {
        if (this.tileSets != null) {
          for (int i = 0; i < this.encodedTiles.length; ++i) {
            long encoded = this.encodedTiles[i];
            int tileId = (int) (encoded & 4095L);
            String key = new StringBuffer().append(tileId).toString();
            byte transform = (byte) (int) (encoded >> 12 & 7L);
            int cell = (int) (encoded >> 15 & 8191L);
            if (!isSpecialTile(tileId)) {
              Character info = (Character) this.tileInfos.get(key);
              ImageBank bank = (ImageBank) this.tileSets.get(key);
              if (info != null && bank != null && bank.getFrameCount() != 1
                  && (info.playerId >> 3 & 255) > 0) {
                // The image bottom is aligned to the bottom of the cell, so taller tiles extend
                // upward.
                int x = this.clampColumn(cell) * GameMIDlet.tileSize - cameraX;
                int y = (this.clampRow(cell) + 1) * GameMIDlet.tileSize - cameraY
                    - info.posY;
                Image image = bank.getFrame(0);
                ImageUtil.drawImageAnchored(GameScreen.graphics, image, transform, x, y, 20);
              }
            }
          }
        }
      }
    }

    this.drawEffects();
  }

  private void drawEffects() {
    if (this.animationEntries != null && GameScreen.alwaysFalse()) {
      for (int i = 0; i < this.animationEntries.length; ++i) {
        // Each entry is {code, cell index, flags}; the cell index gives both the column and row
        // centers.
        int x = this.columnCenterX(this.animationEntries[i][1]) - cameraX;
        int y = this.rowCenterY(this.animationEntries[i][1]) - cameraY;
        // Entry code: transform * 10000 + animation id.
        int transform = this.animationEntries[i][0] / 10000;
        int animationId = this.animationEntries[i][0] % 10000;
        // E.g. code 20305 gives transform 2, used as 1, and animation 305; codes below 10000 keep
        // transform 0.
        if (transform > 0) {
          transform--;
        }
        AnimationCache.setPosFlags(GameScreen.getAnimation(animationId), x, y, transform,
            this.animationEntries[i][2]);
      }
    }
  }

  /**
   * Maps several image ids, singly or by range, to a shared id; ids not covered are returned
   * unchanged.
   */
  public static int normalizeImageId(int imageId) {
    int originalId = imageId;
    switch (imageId) {
      case 20003:
      case 20027:
        imageId = 10020;
        break;
      case 20012:
      case 20014:
      case 20016:
      case 20018:
        imageId = 10016;
        break;
      case 20013:
      case 20017:
      case 20019:
      case 20022:
      case 20024:
        imageId = 20015;
        break;
      case 20025:
        imageId = 10018;
        break;
      case 20026:
        imageId = 10019;
        break;
      case 20028:
      case 20029:
      case 20030:
        imageId = 20010;
        break;
      case 20044:
      case 20045:
      case 20046:
      case 20047:
        imageId = 20043;
        break;
      case 20048:
      case 20049:
      case 20050:
      case 20051:
        imageId = 20009;
        break;
      case 21007:
      case 21008:
        imageId = 10017;
        break;
      case 23001:
        imageId = 10021;
        break;
      case 30002:
      case 30003:
        imageId = 30001;
        break;
      default:
        // Range checks run only when no exact case matched, and the first range that contains the
        // id wins.
        if (imageId >= 20031 && imageId <= 20042) {
          imageId = 30000;
          break;
        }

        if (imageId >= 21000 && imageId <= 21015) {
          imageId = 20010;
          break;
        }

        if (imageId >= 22002 && imageId <= 22007) {
          imageId = 22001;
        }
    }

    new StringBuffer().append("找图:  ").append(imageId).append("   --  ").append(originalId).toString();
    GameScreen.noop();
    return imageId;
  }

  /**
   * Null, empty data or an empty tileset path leaves the map unchanged; any parse error is
   * silently swallowed.
   */
  public final void loadMap(byte[] data, String tilesetPath) {
    if (data != null) {
      if (data.length != 0) {
        if (tilesetPath != null) {
          if (!tilesetPath.equals("")) {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;

            try {
              bais = new ByteArrayInputStream(data);
              dis = new DataInputStream(bais);
              this.readMapData(dis, tilesetPath);
            } catch (Exception e) {
            } finally {
              // If a stream was never created, close throws here, and that is swallowed too.
              try {
                dis.close();
                bais.close();
              } catch (Exception e) {
              }

            }
          }
        }
      }
    }
  }

  /**
   * Data layout: byte count and short tileset ids; byte count of groups, each an id byte, a length
   * byte and that many frame bytes; width and height bytes; width*height ints; short count and
   * longs. Byte counts are signed, so values above 127 throw.
   */
  private void readMapData(DataInputStream in, String tileWayPoints) {
    byte[][] extraData = null;
    byte[] extraIds = null;

    try {
      this.tilesetIds = new short[in.readByte()];

      for (int i = 0; i < tilesetIds.length; i++) {
        tilesetIds[i] = in.readShort();
      }

      extraData = new byte[in.readByte()][];
      extraIds = new byte[extraData.length];
      for (int i = 0; i < extraData.length; ++i) {
        extraIds[i] = in.readByte();
        extraData[i] = new byte[in.readByte()];
        for (int j = 0; j < extraData[i].length; ++j) {
          extraData[i][j] = in.readByte();
        }
      }
      this.mapWidth = in.readByte();
      this.mapHeight = in.readByte();
      this.pixelWidth = ((short) (this.mapWidth * GameMIDlet.tileSize));
      this.pixelHeight = ((short) (this.mapHeight * GameMIDlet.tileSize));
      this.cells = new int[this.mapHeight][this.mapWidth];

      for (int i = 0; i < this.mapHeight; i++) {
        for (int j = 0; j < this.mapWidth; j++) {
          this.cells[i][j] = in.readInt();
        }
      }

      this.encodedTiles = new long[in.readShort()];

      for (int k = 0; k < this.encodedTiles.length; k++) {
        this.encodedTiles[k] = in.readLong();
      }
    } catch (Exception e) {
    } finally {
      try {
        in.close();
      } catch (Exception e) {

      }

    }

    this.tileSets.clear();
    // Tilesets load in file order; a recolored tileset (mode 3 in loadTileset) needs its base
    // tileset already in tileSets, so the base must be listed earlier.
    for (int k = 0; k < this.tilesetIds.length; k++) {
      short tilesetId = this.tilesetIds[k];
      byte[] tilesetData;
      // The resource path is the directory, a slash, the id and ".tpx"; data of one byte or less
      // counts as missing.
      if ((tilesetData = ImageUtil.readResource(
          tileWayPoints + "/" + tilesetId + ".tpx")) != null
          && (tilesetData == null || tilesetData.length > 1)) {
        String key = new StringBuffer().append(this.tilesetIds[k]).toString();
        try {
          GameScreen.noop();
          ImageBank imageBank = this.loadTileset(key, tilesetData);

          // Frames listed in a matching group are replaced with null after the tileset is built.
          for (int i = 0; i < extraIds.length; i++) {
            if (this.tilesetIds[k] == extraIds[i] && imageBank != null) {
              for (int j = 0; j < extraData[i].length; j++) {
                imageBank.setFrame(extraData[i][j], null);
              }
            }
          }
        } catch (Exception e) {

        }

        // Ids that loaded are set to -1; any that remain hold the ids requested from the server.
        this.tilesetIds[k] = -1;
      } else {
        // A missing tileset is requested from the server with request type 1 and the tileset id.
        GameScreen.client.sendIfChanged(1, tilesetId);
        new StringBuffer().append(GameScreen.currentMap).append("本地缺少图素--->")
            .append(this.tilesetIds[k]).toString();
        GameScreen.noop();
      }

    }
  }

  /**
   * Returns true whenever the .map resource exists, even if parsing then fails; a missing map is
   * requested with request type 2 and returns false.
   */
  public final boolean loadMapById(NetworkClient packet, int mapId, String mapPath, String tilesetPath) {
    boolean loaded = false;
    byte[] data;
    if ((data = ImageUtil.readResource(
        mapPath + '/' + mapId + ".map")) != null) {
      this.loadMap(data, tilesetPath);
      loaded = true;
    } else {
      packet.sendIfChanged(2, mapId);
    }

    return loaded;
  }

  /**
   * Layout: int flags, short width, short height, byte palette count, then per palette a byte
   * length and that many ints, then mode-specific data. Returns the bank, or null if reading
   * fails.
   */
  public final ImageBank loadTileset(String key, byte[] data) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    Character tileData = new Character();
    ImageBank imageBank = new ImageBank();

    try {
      int flags;
      tileData.playerId = flags = dis.readInt();
      short width = tileData.posX = dis.readShort();
      short height = tileData.posY = dis.readShort();
      int[][] palettes = new int[dis.readByte()][];

      for (int i = 0; i < palettes.length; i++) {
        palettes[i] = new int[dis.readByte()];

        for (int j = 0; j < palettes[i].length; j++) {
          palettes[i][j] = dis.readInt();
        }
      }
      // Mode from flag bits: bit 0 clear is mode 0; bits 0 and 1 set is mode 1, an empty bank;
      // bits 0 and 2 set with bit 1 clear is mode 3; only bit 0 of the three set is mode 2. E.g.
      // flags 5 gives mode 3, flags 1 gives mode 2.
      switch ((flags & 1) != 1 ? 0
          : (flags >> 1 & 1) == 1 ? 1
              : (flags >> 2 & 1) == 1 ? 3 : 2) {
        case 0:
          imageBank.load(dis);
          // Mode 0 loads one sheet and cuts frame 0 into tileSize squares.
          imageBank.splitFrames(imageBank.getFrame(0), GameMIDlet.tileSize);
          break;
        case 1:
        default:
          break;
        case 2:
          imageBank.load(dis);
          break;
        case 3:
          // Recolor another tileset's first frame with one of the palettes.
          short baseId = dis.readShort();
          // The palette index is offset by one here, so a stored 0 selects palettes[1].
          // palettes[0] is the source palette matched against.
          byte palette = (byte) (dis.readByte() + 1);
          // The base tileset is looked up by its decimal id, so a missing base throws and the
          // method returns null.
          Image image = ((ImageBank) this.tileSets.get(new StringBuffer().append(baseId).toString()))
              .getFrame(0);
          int[] pixels = new int[width * height];
          image.getRGB(pixels, 0, width, 0, 0, width, height);
          for (int i = 0; i < pixels.length; i++) {
            // Each pixel's position in the source palette picks the color at the same position in
            // the chosen palette.
            int index = ResourceUtil.findIndex(pixels[i], palettes[0]);
            pixels[i] = palettes[palette][index];
          }
          Image[] frames;
          (frames = new Image[1])[0] = Image.createRGBImage(pixels, width, height,
              true);
          imageBank.setFrames(frames);
          break;
      }
      // Special tiles get an info entry but no bank, so drawClipped and redrawRegion skip them.
      if (!matchesSpecialTile(key)) {
        this.tileSets.put(key, imageBank);
      }

      this.tileInfos.put(key, tileData);
      new StringBuffer().append("加载图素, setId=").append(tileData.playerId >> 11 & 511)
          .append(", 数据长度=").append(data.length).toString();
      GameScreen.noop();
      return imageBank;
    } catch (Exception e) {
      new StringBuffer().append("error tilesetid=").append(key).toString();
      GameScreen.noop();
      return null;
    } finally {
      try {
        dis.close();
        bais.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Clears loaded tilesets and overlays; the black fill covers only the top-left screen-sized part
   * of the larger buffer.
   */
  public final void reset() {
    this.tileInfos.clear();
    this.overlays.removeAllElements();
    this.tileSets.clear();
    this.game.friendNames = null;
    if (this.canvas != null) {
      this.canvas.setColor(0);
      this.canvas.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

  }

  /**
   * Per object, in this order: short cell index, short extra, byte type, UTF label, byte flag; a
   * negative count byte throws when the arrays are allocated.
   */
  public final void readObjects(DataInputStream in) throws IOException {
    this.objectCount = in.readByte();
    this.objectCells = new short[this.objectCount];
    this.objectExtras = new short[this.objectCount];
    this.objectTypes = new byte[this.objectCount];
    this.objectFlags = new byte[this.objectCount];
    this.objectLabels = new String[this.objectCount];

    for (int i = 0; i < this.objectCount; ++i) {
      this.objectCells[i] = in.readShort();
      this.objectExtras[i] = in.readShort();
      this.objectTypes[i] = in.readByte();
      this.objectLabels[i] = in.readUTF();
      this.objectFlags[i] = in.readByte();
    }

  }

  /**
   * Paints base tiles for the inclusive range into the wrapped buffer, then overlays encoded tiles
   * over the same area through drawClipped.
   */
  private void redrawRegion(int startCol, int startRow, int endCol, int endRow) {
    for (int row = startRow; row <= endRow; ++row) {
      for (int col = startCol; col <= endCol; ++col) {
        short cellId;
        // Cells outside the grid yield -1 and are skipped, leaving that part of the buffer as it
        // was.
        if ((cellId = (short) (col >= 0 && col < this.mapWidth && row >= 0
            && row < this.mapHeight ? row * this.mapHeight + col
                : -1)) != -1) {
          // Buffer position wraps, so world column c shares buffer pixels with column c plus the
          // buffer width in tiles.
          int x = col * GameMIDlet.tileSize % this.bufferWidth;
          int y = row * GameMIDlet.tileSize % this.bufferHeight;
          int cell = this.cells[row][col];
          if (cell == -1) {
            this.canvas.setColor(0);
            this.canvas.fillRect(x, y, GameMIDlet.tileSize, GameMIDlet.tileSize);
          } else {
            // Bits 21-27 tileset id, bits 13-20 frame, bits 28-30 transform.
            int tilesetId = cell >> 21 & 127;
            int frame = cell >> 13 & 255;
            int transform = cell >> 28 & 7;
            Graphics graphics = this.canvas;
            String key = new StringBuffer().append(tilesetId).toString();
            Character info = (Character) this.tileInfos.get(key);
            ImageBank bank = (ImageBank) this.tileSets.get(key);
            Image image;
            if (info != null && bank != null && (image = bank.getFrame(frame)) != null) {
              ImageUtil.drawImageAnchored(graphics, image, transform, x, y, 20);
            }
          }
        }
      }
    }

    int left = startCol * GameMIDlet.tileSize;
    int top = startRow * GameMIDlet.tileSize;
    int right = (endCol + 1) * GameMIDlet.tileSize;
    int bottom = (endRow + 1) * GameMIDlet.tileSize;
    // Next buffer-size boundary past the region's left and top edges; a clip rectangle cannot
    // wrap, so regions that cross a boundary are clipped in parts.
    int splitX = (left / this.bufferWidth + 1) * this.bufferWidth;
    int splitY = (top / this.bufferHeight + 1) * this.bufferHeight;
    // A full repaint is split on both axes; strips from scrolling split only along their long
    // axis, a single column vertically and a single row horizontally.
    if (!this.bufferValid) {
      if (left % this.bufferWidth == 0 || top % this.bufferHeight == 0) {
        if (left % this.bufferWidth == 0 && top % this.bufferHeight != 0) {
          this.drawClipped(left, top, right - left, splitY - top);
          this.drawClipped(left, splitY, right - left, bottom - splitY);
        } else if (left % this.bufferWidth != 0 && top % this.bufferHeight == 0) {
          this.drawClipped(left, top, splitX - left, bottom - top);
          this.drawClipped(splitX, top, right - splitX, bottom - top);
        } else {
          this.drawClipped(left, top, right - left, bottom - top);
        }
      } else {
        this.drawClipped(left, top, splitX - left, splitY - top);
        this.drawClipped(splitX, top, right - splitX, splitY - top);
        this.drawClipped(left, splitY, splitX - left, bottom - splitY);
        this.drawClipped(splitX, splitY, right - splitX, bottom - splitY);
      }
    } else if (startCol == endCol && top % this.bufferHeight > 0) {
      this.drawClipped(left, top, right - left, splitY - top);
      this.drawClipped(left, splitY, right - left, bottom - splitY);
    } else if (startRow == endRow && left % this.bufferWidth > 0) {
      this.drawClipped(left, top, splitX - left, bottom - top);
      this.drawClipped(splitX, top, right - splitX, bottom - top);
    } else {
      this.drawClipped(left, top, right - left, bottom - top);
    }

  }

  /**
   * Takes a world rectangle that must not cross a buffer boundary, clips the buffer to its wrapped
   * position and draws every overlay tile that intersects it.
   */
  private void drawClipped(int x, int y, int width, int height) {
    if (this.encodedTiles != null) {
      if (this.tileInfos != null) {
        if (this.tileSets != null) {
          // Negative edges are moved to 0 so the modulo below stays non-negative.
          if (x < 0) {
            x = 0;
          }

          if (y < 0) {
            y = 0;
          }

          this.canvas.setClip(x % this.bufferWidth, y % this.bufferHeight, width,
              height);

          for (int i = 0; i < this.encodedTiles.length; ++i) {
            long encoded = this.encodedTiles[i];
            int tileId = (int) (encoded & 4095L);
            int transform = (int) (encoded >> 12 & 7L);
            int cell = (int) (encoded >> 15 & 8191L);
            String key = new StringBuffer().append(tileId).toString();
            if (!isSpecialTile(tileId) && this.tileInfos.containsKey(key)
                && this.tileSets.containsKey(key)) {
              Character info = (Character) this.tileInfos.get(key);
              ImageBank bank = (ImageBank) this.tileSets.get(key);
              if (info != null && bank != null) {
                int tileWidth = info.posX;
                int tileHeight = info.posY;
                if (tileWidth < 0) {
                  tileWidth += 256;
                }

                if (tileHeight < 0) {
                  tileHeight += 256;
                }

                // Tiles are anchored so their bottom edge sits on the bottom of their cell.
                int tileX = this.clampColumn(cell) * GameMIDlet.tileSize;
                int tileY = (this.clampRow(cell) + 1) * GameMIDlet.tileSize
                    - tileHeight;
                // Width and height are swapped for transforms that ImageUtil.isTransformed
                // reports, matching the rotated footprint.
                if (ResourceUtil.inRect(tileX, tileY, ImageUtil.isTransformed(transform) ? tileHeight : tileWidth,
                    ImageUtil.isTransformed(transform) ? tileWidth : tileHeight, x, y, width, height)) {
                  // Subtracting the start of the rectangle's buffer period turns the world
                  // position into a buffer position, including for tiles that start in the
                  // previous period.
                  int drawX = tileX - x / this.bufferWidth * this.bufferWidth;
                  int drawY = tileY - y / this.bufferHeight * this.bufferHeight;
                  int flags = info.playerId;
                  short rawHeight = info.posY;
                  int offset = flags >> 3 & 255;
                  Image image = bank.getFrameCount() > 1 ? bank.getFrame(1)
                      : bank.getFrame(0);
                  // Multi-frame tiles draw frame 1 lowered by height minus the offset field, so
                  // only that lower part is painted into the buffer.
                  int shiftY = bank.getFrameCount() > 1 ? rawHeight - offset : 0;
                  ImageUtil.drawImageAnchored(this.canvas, image, transform, drawX, drawY + shiftY,
                      20);
                }
              }
            }
          }
        }
      }
    }

    // The clip is reset to the whole buffer so later painting is not limited.
    this.canvas.setClip(0, 0, this.bufferWidth, this.bufferHeight);
  }

  public static void cinitclone() {
    specialTileIds = new short[]{82, 97, 118, 132, 138, 155, 162, 211, 213, 225, 228, 375,
        383, 420};
  }

  /**
   * Clears the shared camera and the special-id list; cinitclone must run again before
   * special-tile checks are made.
   */
  public static void clears() {
    specialTileIds = null;
    cameraX = 0;
    cameraY = 0;
  }
}
