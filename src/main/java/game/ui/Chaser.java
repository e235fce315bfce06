/*
 * Moves a sprite toward a target point once per call, advances its animation in a parts array
 * created on first use, and draws it and records its screen position relative to the TileMap view.
 */
package game.ui;

public final class Chaser {
	private short x;

	private short y;
	private short[] parts;
	short spriteId;

	public Chaser(final int spriteId) {
		this.spriteId = (short) spriteId;
	}

	public final void moveTo(final int targetX, final int targetY, final int speed, final boolean belowTarget) {
		// The call goes on only when y >= targetY if belowTarget is true, or when y < targetY if
		// it is false.
		if (belowTarget && this.y < targetY) {
			return;
		}
		if (!belowTarget && this.y >= targetY) {
			return;
		}
		if (this.parts == null) {
			this.parts = new short[3];
		}
		final AnimationSet set = GameScreen.getAnimation(this.spriteId);
		final int distance = MiscUtils.euclideanDistance(this.x, this.y, targetX, targetY);
		if (!GameScreen.isFree(this.x, this.y, 5, 5)) {
			this.x = (short) targetX;
			this.y = (short) targetY;
		} else if (distance > 30) {
			AnimCache.playFrames(set, this.parts, 1);
			// Beyond 30 pixels, each axis that is more than 20 pixels away steps (speed<<1)/3
			// toward the target: a speed of 6 gives a step of 4.
			if (Math.abs(targetX - this.x) > 20) {
				this.x += ((targetX - this.x) / Math.abs(targetX - this.x) * speed << 1) / 3;
			}
			if (Math.abs(targetY - this.y) > 20) {
				this.y += ((targetY - this.y) / Math.abs(targetY - this.y) * speed << 1) / 3;
			}
		} else {
			AnimCache.playFrames(set, this.parts, 0);
		}
		GameScreen.position.set(this.x - TileMap.viewX, this.y - TileMap.viewY);
		AnimCache.drawSeqByte(set,this.x - TileMap.viewX, this.y - TileMap.viewY, this.parts, (byte) ((targetX < this.x) ? 0 : 2));
		AnimCache.checkFinished(set, this.parts);
	}
}
