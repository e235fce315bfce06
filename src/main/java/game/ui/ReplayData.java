/*
 * Decodes one replay record from a stream into package-visible fields and fills in defaults for
 * parts that are absent. A flag byte says whether a text block follows, and the mode argument
 * decides how power is filled when it does not. Decoding also changes GameScreen state: it calls
 * resetStats for positive effects and can add a pending-flag entry on the player.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class ReplayData {
	byte type;
	byte counter;
	int targetId;
	byte hasText;
	byte kind;
	byte extra;

	String text;
	short power;
	int hitEffect;
	short targetEffect;
	short damage;

	public ReplayData(final DataInputStream dataInputStream, final byte mode,
			final int index, final int slot) throws IOException {
		// Power stays 40 when no branch below replaces it, as for a record without text in mode 0.
		this.power = 40;
		this.damage = -50;
		final byte flags = dataInputStream.readByte();
		// Flag bits 0-2 hold type, bit 3 holds hasText and bits 4-6 hold kind. For example, 0x1B
		// gives type 3, hasText 1 and kind 1.
		this.type = (byte) (flags & 0x7);
		this.hasText = (byte) (flags >> 3 & 0x1);
		this.kind = (byte) (flags >> 4 & 0x7);
		this.targetId = dataInputStream.readInt();
		this.damage = dataInputStream.readShort();
		if (this.hasText == 1) {
			this.text = dataInputStream.readUTF();

			this.power = (short) dataInputStream.readUnsignedByte();
			this.hitEffect = dataInputStream.readByte();
			this.targetEffect = (short) dataInputStream.readByte();
			final byte packed = dataInputStream.readByte();
			this.counter = (byte) (packed & 0xF);
			// The high nibble is masked after the shift, so extra stays in the range 0 to 15.
			this.extra = (byte) (packed >> 4 & 0xF);

			// Any positive effect byte becomes a fixed effect id, while zero or negative bytes are
			// kept as read.
			if (this.hitEffect > 0) {
				GameScreen.resetStats();
				this.hitEffect = 22300;
			}
			if (this.targetEffect > 0) {
				GameScreen.resetStats();
				this.targetEffect = 12300;
			}

		} else {
			final byte value = dataInputStream.readByte();
			// The text is the value raised to at least 9, so a byte of 3 gives "9" and a byte of
			// 12 gives "12".
			this.text = new StringBuffer().append(Math.max(value, 9)).toString();
			if (mode == 1) {
				this.power = (short) Actor.frameSizes[slot];
			} else if (mode == 2) {
				this.power = (byte) MiscUtils.randomRange(25, 50);
			}
		}
		// A type-1 record aimed at the player's own actor is treated as type 0 and so can reach
		// the check below.
		if (this.type == 1 && this.targetId == GameScreen.player.actorId) {
			this.type = 0;
		}
		if (this.type == 0 && (this.kind == 1 || this.kind == 3 || this.kind == 2)) {
			// The key has the form "mode,index", so mode 1 and index 4 give "1,4".
			GameScreen.player.pendingFlags.put(new StringBuffer().append(mode).append(",").append(index)
					.toString(), "");
		}
		if (mode == 1 && this.type != 2) {
			new StringBuffer().append("收到回放数据: ").append(index).append(": ").append(this.type)
					.append(", ").append(this.targetId).append(",").append(this.hasText)
					.append(", ").append(this.text).append(",目标特效:")
					.append(this.targetEffect).append(",").append(this.extra).append(",")
					.append(this.hitEffect).append(",").append(this.counter).append(",伤害:")
					.append(this.damage).append(", ").toString();
			GameScreen.debugLog();

		}
	 }
}
