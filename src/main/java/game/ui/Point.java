/*
 * A mutable integer coordinate pair compared by value.
 */
package game.ui;

public final class Point {
	public int x;
	public int y;

	public Point() {
		this(0, 0);
	}

	public Point(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public final boolean equals(final Object o) {
		if (o instanceof Point) {
			final Point point = (Point) o;
			if (point.x == this.x && point.y == this.y) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * The point (1,2) hashes to 258. Distinct points can collide, such as (1,0) and (0,256), which
	 * equals still tells apart.
	 */
	public final int hashCode() {
		return (this.x << 8) + this.y;
	}

	public final void set(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
}
