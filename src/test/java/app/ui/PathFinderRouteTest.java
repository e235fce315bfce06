/*
 * Tests PathFinder.findPath on small maps built by map(). A route is returned as {x, y} steps from
 * the start to the goal, and null when the goal cannot be reached; the goal is passed as the index
 * y * width + x.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import app.MidpHost;

public class PathFinderRouteTest {
    @BeforeClass
    public static void host() {
        MidpHost.setUp();
    }

    /** A map whose '#' cells carry the blocked bit (bit 31) that TileMap.isClear reads. */
    static TileMap map(String... rows) {
        TileMap map = new TileMap(null);
        map.cells = new int[rows.length][rows[0].length()];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                // A '#' cell gets bit 31 set, which is the bit isClear treats as blocked.
                map.cells[y][x] = rows[y].charAt(x) == '#' ? 0x80000005 : 0x00200005;
            }
        }
        return map;
    }

    @Test
    public void routeGoesRoundABlockedCell() {
        TileMap map = map(".....", ".S#G.", ".....");
        assertFalse(map.isClear(2, 1));
        // Goal 1 * 5 + 3 = 8 is cell (3, 1), and the wall at (2, 1) forces the route down through
        // row 2 and back up.
        byte[][] route = new PathFinder(map.cells).findPath(1, 1, 1 * 5 + 3);
        assertArrayEquals(new byte[][] {{1, 1}, {1, 2}, {2, 2}, {3, 2}, {3, 1}}, route);
    }

    @Test
    public void routeReachesTheLeftmostColumn() {
        TileMap map = map("...", "GS.", "...");
        assertArrayEquals(new byte[][] {{1, 1}, {0, 1}}, new PathFinder(map.cells).findPath(1, 1, 1 * 3 + 0));
    }

    @Test
    public void noRouteToAWalledInCell() {
        TileMap map = map(".....", ".S.#.", "..#G#", "...#.");
        // Goal (3, 2) has walls at (2, 2), (4, 2), (3, 1) and (3, 3), so no four-way route reaches
        // it.
        assertNull(new PathFinder(map.cells).findPath(1, 1, 2 * 5 + 3));
    }
}
