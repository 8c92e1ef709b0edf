package ru.zennovia.game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** New game, cursor, matching, special cells, adding numbers. */
public class PlayTest {
    static final int E = Integer.MAX_VALUE;

    /** Returns to the main menu through the game's own keys (quitting a game in play). */
    static MainCanvas menu() throws Exception {
        MainCanvas c = Host.boot();
        if (c.state == 0) Host.press(Host.FIRE);
        if (c.state == 2) Host.press(Host.SOFT_RIGHT, Host.UP, Host.FIRE);
        while (c.menuIndex != 0) Host.press(Host.UP);
        assertEquals(1, c.state);
        return c;
    }

    /** Brings the game into play and, from the pause menu, installs these cells with the cursor at the top left. */
    static MainCanvas play(int[][] cells) throws Exception {
        MainCanvas c = Host.boot();
        if (c.state != 2) {
            menu();
            Host.press(Host.FIRE);
        }
        Host.press(Host.SOFT_RIGHT);
        assertEquals(7, c.state);
        c.board.cells = cells;
        c.board.rows = cells.length;
        c.board.setFirstRow(0);
        c.board.countFilled();
        c.selected = false;
        cursor().moveTo(0, 0);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, c.state);
        return c;
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Cursor cursor() throws Exception {
        return (Cursor) get(MainCanvas.instance, "cursor");
    }

    /** Moves the cursor with the arrow keys to a visible row and column. */
    static void go(int row, int col) throws Exception {
        while (cursor().getCell()[0] < row) Host.press(Host.DOWN);
        while (cursor().getCell()[0] > row) Host.press(Host.UP);
        while (cursor().getCell()[1] < col) Host.press(Host.RIGHT);
        while (cursor().getCell()[1] > col) Host.press(Host.LEFT);
    }

    static int[][] grid(int rows, int value) {
        int[][] g = new int[rows][6];
        for (int[] row : g) Arrays.fill(row, value);
        return g;
    }

    static int[][] copy(int[][] g) {
        int[][] c = new int[g.length][];
        for (int i = 0; i < g.length; i++) c[i] = g[i].clone();
        return c;
    }

    private static int[] timerArea(Image image) {
        int[] rgb = new int[60 * 24];
        image.getRGB(rgb, 0, 60, 180, 0, 60, 24);
        return rgb;
    }

    /** New game generates the level-1 board (3 rows of digits 0 and 1, two flagged cells) and the header clock runs. */
    @Test
    public void newGameStartsLevelOne() throws Exception {
        final MainCanvas c = menu();
        Host.press(Host.FIRE);
        assertEquals(2, c.state);
        assertEquals(0, c.stage);
        assertEquals(3, c.board.rows);
        int flagged = 0;
        for (int[] row : c.board.cells) {
            assertEquals(6, row.length);
            for (int v : row) {
                if (v == 110 || v == 111) flagged++;
                else assertTrue("cell " + v, v >= 0 && v <= 11 && v % 10 <= 1);
            }
        }
        assertEquals(2, flagged);
        Host.waitFor("the clock past 3 s", () -> c.ticks >= 3500);
        int seconds = (c.timeDigits[2] - 15) * 10 + c.timeDigits[3] - 15;
        assertTrue("the clock drew " + seconds + " s", seconds >= 2 && seconds * 1000 <= c.ticks);
        assertFalse("digits over the header", Arrays.equals(timerArea(c.header), timerArea((Image) get(c, "buffer"))));
    }

    /** The cursor wraps on both axes, and the board scrolls at the visible edges. */
    @Test
    public void cursorWrapsAndBoardScrolls() throws Exception {
        Board b = play(grid(10, 1)).board;
        assertEquals(5, b.lastRow);
        Host.press(Host.LEFT);
        assertArrayEquals(new int[] {0, 5}, cursor().getCell());
        Host.press(Host.RIGHT);
        assertArrayEquals(new int[] {0, 0}, cursor().getCell());
        Host.press(Host.UP);
        assertEquals(4, b.scrollRow);
        assertArrayEquals(new int[] {5, 0}, cursor().getCell());
        Host.press(Host.DOWN);
        assertEquals(0, b.scrollRow);
        assertArrayEquals(new int[] {0, 0}, cursor().getCell());
        go(5, 0);
        Host.press(Host.DOWN);
        assertEquals(1, b.scrollRow);
        assertArrayEquals(new int[] {5, 0}, cursor().getCell());
        go(0, 0);
        Host.press(Host.UP);
        assertEquals(0, b.scrollRow);
        assertArrayEquals(new int[] {0, 0}, cursor().getCell());
    }

    /** A pair with the same units digit, through an empty cell, vanishes after the animation and scores 2. */
    @Test
    public void matchingPairVanishesAndScores() throws Exception {
        final MainCanvas c = play(new int[][] {{10, E, 0, 1, 11, 1}, {0, 11, 1, 1, 10, 0}});
        long score = MainCanvas.fragCount;
        Host.press(Host.FIRE);
        assertTrue(c.selected);
        go(0, 2);
        Host.press(Host.FIRE);
        assertFalse(c.selected);
        Host.waitFor("the pair to vanish", () -> c.board.cells[0][0] == E && c.board.cells[0][2] == E);
        assertEquals(score + 2, MainCanvas.fragCount);
        assertArrayEquals(new int[] {E, E, E, 1, 11, 1}, c.board.cells[0]);
    }

    /** A second pick that does not match moves the selection; a pick on an empty cell drops it. */
    @Test
    public void mismatchMovesSelectionAndEmptyPickDropsIt() throws Exception {
        MainCanvas c = play(new int[][] {{0, 11, E, 1, 10, 0}, {1, 0, 11, 10, 1, 0}});
        Host.press(Host.FIRE);
        go(0, 1);
        Host.press(Host.FIRE);
        assertTrue(c.selected);
        assertEquals(0, c.selRow);
        assertEquals(1, c.selCol);
        assertArrayEquals(new int[] {0, 11, E, 1, 10, 0}, c.board.cells[0]);
        go(0, 2);
        Host.press(Host.FIRE);
        assertFalse(c.selected);
    }

    /** A matched hint cell clears every visible cell of its digit (scoring one each), hidden rows stay. */
    @Test
    public void hintCellClearsItsDigit() throws Exception {
        int[] even = {0, 10, 0, 10, 0, 10}, hidden = {1, 0, 11, 10, 1, 0};
        final MainCanvas c = play(new int[][] {{101, 11, 0, 1, 10, 11}, {0, 1, 10, 11, 0, 1}, even, even, even, even, hidden});
        long score = MainCanvas.fragCount;
        Host.press(Host.FIRE, Host.RIGHT, Host.FIRE);
        Host.waitFor("the digit to vanish", () -> c.board.cells[0][0] == E && MainCanvas.lives > 3);
        assertArrayEquals(new int[][] {{E, E, 0, E, 10, E}, {0, E, 10, E, 0, E}, even, even, even, even, hidden}, c.board.cells);
        assertEquals(score + 7, MainCanvas.fragCount);
    }

    /** A matched flagged cell fills the visible empty cells with numbers shown after the animation. */
    @Test
    public void flaggedCellFillsVisibleEmptyCells() throws Exception {
        int[] full = {0, 1, 10, 11, 0, 1};
        final MainCanvas c = play(new int[][] {{110, 10, E, 1, E, 11}, {E, 0, 1, E, 10, E}, full, full, full, full, {E, 1, E, 0, 1, 0}});
        long score = MainCanvas.fragCount;
        Host.press(Host.FIRE, Host.RIGHT, Host.FIRE);
        Host.waitFor("the numbers to show", () -> c.board.cells[0][0] == E && MainCanvas.hearts > 3);
        int[][] cells = c.board.cells;
        assertEquals(E, cells[0][1]);
        for (int[] at : new int[][] {{0, 2}, {0, 4}, {1, 0}, {1, 3}, {1, 5}}) {
            int v = cells[at[0]][at[1]];
            assertTrue("cell " + v, v >= 0 && v <= 11 && v % 10 <= 1);
        }
        assertArrayEquals(new int[] {E, 1, E, 0, 1, 0}, cells[6]);
        assertEquals(score + 2, MainCanvas.fragCount);
    }

    /** The soft key copies the remaining numbers into empty cells and new rows; key 1 does it again. */
    @Test
    public void addNumbersCopiesIntoEmptyCellsAndNewRows() throws Exception {
        MainCanvas c = play(new int[][] {{0, 1, 10, 11, E, E}, {1, 0, 11, 10, E, E}, {0, 11, E, E, E, E}});
        Host.press(Host.SOFT_LEFT);
        assertArrayEquals(new int[][] {{0, 1, 10, 11, 0, 1}, {1, 0, 11, 10, 10, 11}, {0, 11, 1, 0, 11, 10}, {0, 11, E, E, E, E}},
                c.board.cells);
        assertEquals(4, c.board.rows);
        Host.press('1');
        assertEquals(7, c.board.rows);
        assertEquals(40, c.board.filledCount);
    }
}
