/*
 * Mutable integer coordinate pair, compared by value so it can serve as a hash key.
 */
package app.ui;

/** x,y坐标点 */
public final class Point
{
    /** 坐标 */
    public int x, y;

    public Point()
    {
        this(0, 0);
    }

    public Point(int _x, int _y)
    {
        x = _x;
        y = _y;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof Point)
        {
            Point p = (Point) obj;
            if (p.x == x && p.y == y)
                return true;
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // Equal points hash equally, but distinct points can collide: (1,0) and (0,256) both give
        // 256.
        return (x << 8) + y;
    }

    public final void set(int _x, int _y)
    {
        x = _x;
        y = _y;
    }
}
