/*
 * Receives framed resource packets, stores each decoded resource in the GameScreen table or object
 * that the packet type selects, and tracks which type and id pairs are still awaited. Callers mark
 * a request with markPending and query it with isPending, and onPacket clears the mark once the
 * packet's payload has been read. The pending table must exist: the static initialiser creates it
 * through cinitclone, and after clears both lookups fail until cinitclone runs again.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class PacketHandler {

	/**
	 * Keys are "type,id" strings built by keyOf. The values are empty strings, so only the
	 * presence of a key matters.
	 */
	public static Hashtable pending;

	public static boolean isPending(final int type, final int id) {
		return pending.containsKey(keyOf(type, id));
	}

	/**
	 * Type 3 and id 42 give "3,42". onPacket builds the same form from its byte type, so marks and
	 * removals match.
	 */
	private static String keyOf(final int type, final int id) {
		return new StringBuffer().append(type).append(",").append(id).toString();
	}

	public static void markPending(final int type, final int id) {
		pending.put(new StringBuffer().append(keyOf(type, id)).toString(), "");
	}

	/**
	 * A frame is one type byte, a four-byte resource id, an unsigned two-byte length and that many
	 * payload bytes. readFully blocks until the whole payload arrives or throws EOFException.
	 */
	public static void onPacket(final DataInputStream dis) throws IOException {
		final byte type = dis.readByte();
		final int resID = dis.readInt();
		final int length = dis.readUnsignedShort();
		final byte[] data = new byte[length];
		dis.readFully(data);
		new StringBuffer().append("接收到数据--> type=").append(type).append(", resID=")
				.append(resID).append(", Length=").append(data.length).toString();
		GameScreen.debugLog();
		// The decimal resource id is the key used in the image, actor and item tables and for the
		// tileset.
		final String key = String.valueOf(resID);
		// An empty payload skips every handler but still clears the pending mark below.
		if (data.length > 0) {
			switch (type) {

			case 1:
				GameScreen.map.loadTileset(key, data);
				break;
			case 2:
				GameScreen.map.load(data, GameMIDlet.tilePath);
				// Loading the map is followed by a select request with argument 0.
				GameScreen.session.sendSelect((byte) 0);
				break;
			case 3:
				final AnimationSet animFromBytes = AnimCache.loadAnimFromBytes(data);
				// A null parse result leaves any image cached earlier under the key.
				if (animFromBytes != null) {
					GameScreen.imageCache.put(key, animFromBytes);
				}
				break;

			case 6:
				AnimCache.loadTileSheet(resID, data);
				break;

			case 7:
				// Packets about the player's own actor id are ignored.
				if (resID != GameScreen.player.actorId) {
					final byte[] actorData = data;
					final String actorKey = key;
					if (actorData != null) {
						final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
								actorData);
						final DataInputStream dataInputStream = new DataInputStream(
								byteArrayInputStream);
						// A malformed payload is dropped silently, and the finally block closes
						// the streams on every path.
						try {
							Monster actor = (Monster) GameScreen.actors.get(actorKey);
							// The payload's first int must equal the current session id. A match
							// creates or refreshes the monster, and a mismatch drops any cached
							// entry.
							if (GameScreen.sessionId == dataInputStream.readInt()) {
								if (actor == null) {
									actor = new Monster();
								}
								actor.load(dataInputStream);
								GameScreen.actors.put(actorKey, actor);
							} else if (actor != null) {
								GameScreen.actors.remove(actorKey);

							}
							dataInputStream.close();
							byteArrayInputStream.close();
						} catch (Exception ex) {
							try {
								dataInputStream.close();
								byteArrayInputStream.close();
							} catch (IOException ignored) {
							}
						} finally {
							try {
								dataInputStream.close();
								byteArrayInputStream.close();
							} catch (IOException ignored) {
							}
						}
					}
				}
				break;
			case 8:
				final byte[] itemData = data;
				final String itemKey = key;
				if (itemData != null) {
					final ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(
							itemData);
					final DataInputStream dataInputStream2 = new DataInputStream(
							byteArrayInputStream2);
					try {
						// Fields are read in wire order: byte, short, short, byte, UTF string,
						// short. If the payload is too short, an existing entry may keep partly
						// updated fields, and a new item is not stored.
						ChatTarget item = (ChatTarget) GameScreen.items.get(itemKey);
						if (item == null) {
							item = (new ChatTarget());
						}
						item.flag = dataInputStream2.readByte();
						item.price = dataInputStream2.readShort();
						item.itemId = dataInputStream2.readShort();
						item.level = dataInputStream2.readByte();
						item.label = dataInputStream2.readUTF();
						item.index = dataInputStream2.readShort();
						new StringBuffer().append("资源： ").append(item.label).append(", ")
								.append(item.index).append(", ").append(item.itemId).append(", , ")
								.append(item.level).append(",").append(item.flag).toString();

						GameScreen.debugLog();
						GameScreen.items.put(itemKey, item);
						// The entry is kept only while its price field equals the session id. An
						// item read with any other value is removed right after being stored.
						if (item.price != GameScreen.sessionId) {
							GameScreen.items.remove(itemKey);
						}
						dataInputStream2.close();
						byteArrayInputStream2.close();
					} catch (Exception ex) {
						try {
							dataInputStream2.close();
							byteArrayInputStream2.close();
						} catch (IOException ignored) {
						}
					} finally {
						try {
							dataInputStream2.close();
							byteArrayInputStream2.close();
						} catch (IOException ignored) {
						}
					}
				}
				break;
			case 9:

				updateTable(resID, data);
				break;

			}

		}
		// This runs after every handler unless an exception escapes, which leaves the mark in
		// place.
		pending.remove(keyOf(type, resID));
	}

	/**
	 * Only the first slot in GameScreen.instance.ids equal to id is filled, from a UTF name, an
	 * unsigned kind byte, a value byte and a count byte. An unknown id reads nothing.
	 */
	private static void updateTable(final int id, final byte[] data) {
		if (data == null) {
			return;
		}
		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
		final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		try {
			for (int i = 0; i < GameScreen.instance.ids.length; i++) {
				if (id == GameScreen.instance.ids[i]) {
					GameScreen.instance.names[i] = dataInputStream.readUTF();
					GameScreen.instance.kinds[i] = (byte) dataInputStream.readUnsignedByte();
					GameScreen.instance.values[i] = dataInputStream.readByte();

					GameScreen.instance.counts[i] = dataInputStream.readByte();

					break;
				}
			}
			dataInputStream.close();
			byteArrayInputStream.close();
		} catch (Exception ex) {
			try {
				dataInputStream.close();
				byteArrayInputStream.close();
			} catch (IOException ignored) {
			}
		} finally {
			try {
				dataInputStream.close();
				byteArrayInputStream.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void cinitclone() {
		pending = new Hashtable();
	}

	public static void clears() {
		pending = null;
	}

	static {
		Static.regClass(9);
		cinitclone();
	}
}
