package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.MidpHost;

/** Unit.stepTowards: the move a flying unit (and Unit.update's flight) makes each frame. */
public class UnitStepTest {
    @BeforeClass
    public static void host() {
        MidpHost.setUp();
    }

    static Unit at(int x, int y) {
        Unit unit = new Unit((byte) 2);
        unit.setPosition(x, y);
        return unit;
    }

    @Test
    public void stepSplitsTheDistanceIntoSpeedSizedMoves() {
        Unit unit = at(100, 100);
        // dx 30 + dy 10 at speed 5 is 8 moves: 30/8 = 3 across and 10/8 = 1 down per move.
        assertFalse(unit.stepTowards(5, 130, 110));
        assertEquals(103, unit.posX);
        assertEquals(101, unit.posY);
        // Facing is 1 after a move to the right and 3 after a move to the left.
        assertEquals(1, unit.facing);
        assertFalse(unit.stepTowards(5, 60, 100));
        assertEquals(3, unit.facing);
        assertEquals(98, unit.posX); // 43/8 = 5 back to the left
    }

    @Test
    public void withinOneStepItArrivesAndARootedUnitStays() {
        Unit near = at(100, 100);
        // (104,96) is 4 away on each axis, within speed 5. The call returns true and leaves the
        // position unchanged.
        assertTrue(near.stepTowards(5, 104, 96));
        assertEquals(100, near.posX);
        assertEquals(100, near.posY);

        Unit rooted = at(100, 100);
        // Bit 16 of statusFlags keeps the unit in place: false, and posX stays 100.
        rooted.statusFlags = 1L << 16;
        assertFalse(rooted.stepTowards(5, 200, 100));
        assertEquals(100, rooted.posX);
    }
}
