package ru.zennovia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.zennovia.store.RecordManager;

/** The splash, the main menu and the screens it opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static final int WHITE = 0xFFFFFF, SPLASH = 0x8C2F39, PANEL = 0x455A6F, SELECTOR = 0xFF7F11, GLYPH = 7, LINE = 13;
    static MainCanvas c;

    @BeforeClass
    public static void boot() throws Exception {
        c = Host.boot();
    }

    /** The splash shows, its tune plays once, and the first key opens the main menu. */
    @Test
    public void a_splashThenMenu() throws Exception {
        assertEquals(0, c.state);
        assertEquals(1, PlayTest.get(PlayTest.get(PlayTest.get(c, "sound"), "player"), "iLoopCount"));
        assertEquals(SPLASH, Host.paint()[160 * 240 + 120] & 0xFFFFFF);
        Host.press('7');
        assertEquals(1, c.state);
        int[] menu = Host.paint();
        assertEquals(PANEL, menu[100 * 240 + 25] & 0xFFFFFF);
        assertTrue(count(menu, SELECTOR) > 0);
    }

    /** Up and down move through the menu and wrap; Continue is skipped while no game is saved. */
    @Test
    public void b_menuMoves() throws Exception {
        assertEquals(0, c.menuIndex);
        Host.press(Host.DOWN);
        assertEquals(2, c.menuIndex);
        Host.press(Host.UP);
        assertEquals(0, c.menuIndex);
        Host.press(Host.UP);
        assertEquals(5, c.menuIndex);
        Host.press(Host.DOWN);
        assertEquals(0, c.menuIndex);
        Check.instance.saveStore.writeRecord(new byte[] {1});
        Host.press(Host.DOWN);
        assertEquals(1, c.menuIndex);
        Host.press(Host.UP);
        assertEquals(0, c.menuIndex);
    }

    /**
     * The best scores and best times screens list the stored records in order (scores
     * highest first, with every digit shown; times shortest first).
     */
    @Test
    public void c_bestRecords() throws Exception {
        store(Check.instance.scoreStore, "A", 0, 0, 1, 0, 0);
        store(Check.instance.scoreStore, "BB", 0, 2, 0, 0, 0);
        store(Check.instance.scoreStore, "CCC", 0, 1, 0, 0, 5);
        openFromMenu(2);
        int[] scores = Host.paint();
        assertArrayEquals(new int[] {2, 3, 1}, names(scores));
        assertArrayEquals(new int[] {4, 4, 3}, new int[] {digits(scores, 0), digits(scores, 1), digits(scores, 2)});
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, c.state);

        store(Check.instance.checkStore, "A", 17, 15, 15, 15);
        store(Check.instance.checkStore, "BB", 15, 15, 18, 15);
        store(Check.instance.checkStore, "CCC", 15, 16, 16, 20);
        openFromMenu(3);
        assertArrayEquals(new int[] {2, 3, 1}, names(Host.paint()));
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, c.state);
    }

    /** The help screen shows H.txt and scrolls down and back up. */
    @Test
    public void d_help() throws Exception {
        openFromMenu(4);
        assertEquals(4, c.state);
        int[] first = Host.paint();
        assertTrue(count(first, WHITE) > 1000);
        Host.press(Host.DOWN);
        assertFalse(Arrays.equals(first, Host.paint()));
        Host.press(Host.UP);
        assertArrayEquals(first, Host.paint());
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, c.state);
    }

    static void openFromMenu(int index) throws Exception {
        assertEquals(1, c.state);
        for (int i = 0; i < 6 && c.menuIndex != index; i++) Host.press(Host.DOWN);
        Host.press(Host.FIRE);
    }

    /** A record: the name as letter glyphs (A = 32), then the digit bytes. */
    static void store(RecordManager store, String name, int... digits) throws Exception {
        byte[] record = new byte[name.length() + digits.length];
        for (int i = 0; i < name.length(); i++) record[i] = (byte) (name.charAt(i) - 33);
        for (int i = 0; i < digits.length; i++) record[name.length() + i] = (byte) digits[i];
        store.writeRecord(record);
    }

    static int y(int row) {
        return 24 + 10 + row * LINE + LINE / 2;
    }

    /**
     * Name lengths of the three listed rows, from the rightmost text pixel left of mid-screen (a
     * glyph block is one pixel narrower than its advance).
     */
    static int[] names(int[] screen) {
        int[] lengths = new int[3];
        for (int row = 0; row < 3; row++) {
            int right = 0;
            for (int x = 0; x < 120; x++) if ((screen[y(row) * 240 + x] & 0xFFFFFF) == WHITE) right = x;
            lengths[row] = (right + 2 - 20) / GLYPH;
        }
        return lengths;
    }

    /** Digits of a right-aligned score, which ends 7 pixels from the right edge. */
    static int digits(int[] screen, int row) {
        int left = 233;
        for (int x = 233; x >= 120; x--) if ((screen[y(row) * 240 + x] & 0xFFFFFF) == WHITE) left = x;
        return (233 - left) / GLYPH;
    }

    static int count(int[] screen, int color) {
        int n = 0;
        for (int pixel : screen) if ((pixel & 0xFFFFFF) == color) n++;
        return n;
    }
}
