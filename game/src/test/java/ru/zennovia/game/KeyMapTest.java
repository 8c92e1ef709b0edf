package ru.zennovia.game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCanvas.mapKey and matchesKey, which every screen's key handling goes through. */
public class KeyMapTest {
    private static MainCanvas c;

    @BeforeClass
    public static void boot() throws Exception {
        c = Host.boot();
    }

    /** Soft keys compare by absolute value: left soft as '1' (1011), right soft as '3' (2013). */
    @Test
    public void softKeys() {
        assertEquals(1011, c.mapKey(Host.SOFT_LEFT));
        assertEquals(1011, c.mapKey(6));
        assertEquals(2013, c.mapKey(Host.SOFT_RIGHT));
        assertEquals(2013, c.mapKey(7));
    }

    /** Digit keys: KEY_n plus the direction, prefix or fire part of each. */
    @Test
    public void digits() {
        int[] expected = {10, 1011, 112, 2013, 314, 10015, 416, 17, 218, 19};
        for (int d = 0; d < 10; d++) {
            assertEquals("key " + d, expected[d], c.mapKey('0' + d));
        }
    }

    /** Other keys go through the emulator's game actions; a key without one maps to 0. */
    @Test
    public void gameActions() {
        assertEquals(100, c.mapKey(Host.UP));
        assertEquals(200, c.mapKey(Host.DOWN));
        assertEquals(300, c.mapKey(Host.LEFT));
        assertEquals(400, c.mapKey(Host.RIGHT));
        assertEquals(10000, c.mapKey(Host.FIRE));
        assertEquals(0, c.mapKey(Host.POUND));
    }

    /** matchesKey with a fire pattern compares the ten-thousands. */
    @Test
    public void matchesFire() {
        assertTrue(c.matchesKey(10015, 10000));
        assertFalse(c.matchesKey(2013, 10000));
    }

    /** matchesKey with a 1000/2000 pattern compares the thousands digit. */
    @Test
    public void matchesThousands() {
        assertTrue(c.matchesKey(1011, 1000));
        assertFalse(c.matchesKey(2013, 1000));
    }

    /** matchesKey with a direction pattern compares the hundreds digit. */
    @Test
    public void matchesHundreds() {
        assertTrue(c.matchesKey(112, 100));
        assertFalse(c.matchesKey(218, 100));
    }

    /** matchesKey with a KEY_n pattern compares the last two digits; a pattern below 10 never matches. */
    @Test
    public void matchesDigitAndBelowTen() {
        assertTrue(c.matchesKey(112, 12));
        assertFalse("up is not key 0", c.matchesKey(100, 10));
        assertFalse(c.matchesKey(5, 5));
    }
}
