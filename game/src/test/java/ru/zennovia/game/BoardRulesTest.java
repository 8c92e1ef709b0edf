package ru.zennovia.game;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of Board the play jobs rest on: pairs, clearing, adding numbers, rows, saves, level end. */
public class BoardRulesTest {
    private static final int E = Integer.MAX_VALUE, F = 1000000;

    private static MainCanvas c;
    private long fragCount, ticks;
    private byte lives, hearts, stage;

    @BeforeClass
    public static void boot() throws Exception {
        c = Host.boot();
    }

    @Before
    public void keep() {
        fragCount = MainCanvas.fragCount;
        lives = MainCanvas.lives;
        hearts = MainCanvas.hearts;
        stage = c.stage;
        ticks = c.ticks;
    }

    @After
    public void restore() {
        MainCanvas.fragCount = fragCount;
        MainCanvas.lives = lives;
        MainCanvas.hearts = hearts;
        c.stage = stage;
        c.ticks = ticks;
    }

    /** A board of 10-pixel cells showing the first {@code visible} rows, the rest off-screen. */
    private static Board board(int visible, int difficulty, int[]... cells) {
        Board b = new Board(0, 0, 10, cells[0].length, cells.length, 10 * visible, 0, (byte) difficulty);
        b.cells = cells;
        b.setFirstRow(0);
        b.countFilled();
        return b;
    }

    /** canConnect: same tens or same units digit, marked cells by their last two digits. */
    @Test
    public void canConnectComparesDigits() {
        Board b = board(1, 1, new int[] {23, 27, 45, 25, 1023});
        assertTrue("same tens", b.canConnect(0, 0, 0, 1));
        assertFalse("neither", b.canConnect(0, 1, 0, 2));
        assertTrue("same units", b.canConnect(0, 2, 0, 3));
        assertTrue("1023 counts as 23", b.canConnect(0, 3, 0, 4));
    }

    /** canConnect: a cell never pairs with itself, and filler (digits 0, 0) never pairs. */
    @Test
    public void canConnectRefusesSameCellAndFiller() {
        Board b = board(1, 7, new int[] {20, F});
        assertFalse("same cell", b.canConnect(0, 0, 0, 0));
        assertFalse("filler", b.canConnect(0, 0, 0, 1));
    }

    /** canConnect in a row: through empty cells, and around the row from the first cell leftwards. */
    @Test
    public void canConnectAlongRow() {
        Board b = board(3, 1, new int[] {E, 23, E, 73, 99},
                              new int[] {E, 23, 99, 73, E},
                              new int[] {23, 99, 99, 99, 73});
        assertTrue("through empty cells", b.canConnect(0, 1, 0, 3));
        assertTrue("wrapping left to the row end", b.canConnect(1, 1, 1, 3));
        assertTrue("column 0 and the last column", b.canConnect(2, 0, 2, 4));
    }

    /** canConnect in a column: through empty cells, and up through row 0 to the bottom row. */
    @Test
    public void canConnectAlongColumn() {
        Board b = board(5, 1, new int[] {23, 33, E},
                              new int[] {24, E, 45},
                              new int[] {99, 73, 99},
                              new int[] {99, 99, 99},
                              new int[] {53, 99, 95});
        assertTrue("through empty cells", b.canConnect(0, 1, 2, 1));
        assertTrue("wrapping up to the bottom row", b.canConnect(1, 2, 4, 2));
        assertTrue("row 0 and the bottom row", b.canConnect(0, 0, 4, 0));
    }

    /** canConnect: a non-empty cell on both ways between blocks, whatever the argument order. */
    @Test
    public void canConnectBlocked() {
        Board b = board(4, 1, new int[] {E, 23, 99, 73, 55},
                              new int[] {E, 13, E, E, E},
                              new int[] {E, 99, E, E, E},
                              new int[] {E, 43, E, E, E});
        assertFalse("row", b.canConnect(0, 3, 0, 1));
        assertFalse("column", b.canConnect(3, 1, 1, 1));
    }

    /** swapCells: visible cells are negated for the sweep (0 as -7777777), lives reset to 0. */
    @Test
    public void swapCellsNegatesVisibleCells() {
        Board b = board(2, 1, new int[] {0, 12}, new int[] {23, 34}, new int[] {43, 56});
        MainCanvas.lives = 5;
        b.swapCells(0, 0, 2, 0);
        assertEquals(-7777777, b.cells[0][0]);
        assertEquals(0, MainCanvas.lives);
        MainCanvas.lives = 5;
        b.swapCells(2, 1, 1, 0);
        assertEquals(-23, b.cells[1][0]);
        assertEquals(0, MainCanvas.lives);
        assertEquals(2, b.filledCount);
    }

    /** swapCells: a pair below the visible rows is emptied at once, with no animation. */
    @Test
    public void swapCellsEmptiesOffScreenPair() {
        Board b = board(1, 1, new int[] {11, 12}, new int[] {23, 34}, new int[] {43, 56});
        MainCanvas.lives = 5;
        b.swapCells(1, 0, 2, 0);
        assertEquals(E, b.cells[1][0]);
        assertEquals(E, b.cells[2][0]);
        assertEquals(5, MainCanvas.lives);
        assertEquals(4, b.filledCount);
    }

    /** swapCells: marked cells lose their mark (visible: negated to be restored) and stay counted. */
    @Test
    public void swapCellsKeepsMarkedCellsCounted() {
        Board b = board(2, 1, new int[] {1023, 1045}, new int[] {1, 2}, new int[] {1067, 1089});
        b.swapCells(0, 0, 2, 0);
        b.swapCells(2, 1, 0, 1);
        assertArrayEquals(new int[] {-1023, -1045}, b.cells[0]);
        assertArrayEquals(new int[] {67, 89}, b.cells[2]);
        assertEquals(6, b.filledCount);
    }

    /** revealMatching: visible cells of the digit are negated and scored; filler is skipped. */
    @Test
    public void revealMatchingClearsVisibleDigit() {
        Board b = board(2, 7, new int[] {0, 10, F},
                              new int[] {1020, 23, 5},
                              new int[] {30, E, E});
        MainCanvas.fragCount = 100;
        MainCanvas.lives = 5;
        b.revealMatching(0);
        assertArrayEquals(new int[] {-7777777, -10, F}, b.cells[0]);
        assertArrayEquals(new int[] {-1020, 23, 5}, b.cells[1]);
        assertArrayEquals(new int[] {30, E, E}, b.cells[2]);
        assertEquals(103, MainCanvas.fragCount);
        assertEquals(4, b.filledCount);
        assertEquals(0, MainCanvas.lives);
    }

    /** fillVisibleEmptyCells: visible empty cells get hidden numbers (100000+), hearts reset to 0. */
    @Test
    public void fillVisibleEmptyCellsHidesNewNumbers() {
        Board b = board(2, 1, new int[] {E, 12}, new int[] {F, E}, new int[] {E, E});
        MainCanvas.hearts = 5;
        b.fillVisibleEmptyCells();
        for (int v : new int[] {b.cells[0][0], b.cells[1][1]}) {
            assertTrue(v + " hidden", v >= 100000 && v < 100100);
            assertTrue(v + " digits in 0..2", v / 10 % 10 < 3 && v % 10 < 3);
        }
        assertEquals(12, b.cells[0][1]);
        assertEquals(F, b.cells[1][0]);
        assertArrayEquals(new int[] {E, E}, b.cells[2]);
        assertEquals(3, b.filledCount);
        assertEquals(0, MainCanvas.hearts);
    }

    /** compact: rows grow to hold twice the filled count (rounded up); copies go in reading order. */
    @Test
    public void compactGrowsRoundingUp() {
        Board b = board(3, 1, new int[] {23, 45, 1067}, new int[] {E, E, 12});
        b.compact(false);
        assertEquals(3, b.rows);
        assertArrayEquals(new int[] {23, 45, 1067}, b.cells[0]);
        assertArrayEquals(new int[] {23, 45, 12}, b.cells[1]);
        assertArrayEquals(new int[] {1067, 12, E}, b.cells[2]);
        assertEquals(8, b.filledCount);
    }

    /** compact: when twice the filled count fills whole rows, exactly those rows. */
    @Test
    public void compactGrowsToWholeRows() {
        Board b = board(3, 1, new int[] {23, 45, 67});
        b.compact(false);
        assertEquals(2, b.rows);
        assertArrayEquals(new int[] {23, 45, 67}, b.cells[1]);
    }

    /** compact: the board never shrinks; filler is not copied; gaps in old rows fill first. */
    @Test
    public void compactKeepsRowsAndSkipsFiller() {
        Board b = board(3, 7, new int[] {E, F, 23}, new int[] {E, E, E}, new int[] {E, E, E});
        b.compact(false);
        assertEquals(3, b.rows);
        assertArrayEquals(new int[] {23, F, 23}, b.cells[0]);
        assertArrayEquals(new int[] {E, E, E}, b.cells[1]);
        assertEquals(2, b.filledCount);
    }

    /** removeRow: the rows after it move up; removing the last row keeps the others. */
    @Test
    public void removeRow() {
        Board b = board(3, 1, new int[] {1, 2}, new int[] {3, 4}, new int[] {5, 6});
        b.removeRow(1);
        assertEquals(2, b.rows);
        assertArrayEquals(new int[][] {{1, 2}, {5, 6}}, b.cells);
        b.removeRow(1);
        assertEquals(1, b.rows);
        assertArrayEquals(new int[][] {{1, 2}}, b.cells);
    }

    /** toBytes/fromBytes: cells, score, time to the whole second and stage survive; stage 9 plays at 7. */
    @Test
    public void saveRoundTrip() {
        Board b = board(2, 7, new int[] {E, F}, new int[] {-23, 1045});
        MainCanvas.fragCount = 12345;
        c.ticks = 754321;
        c.stage = 9;
        byte[] bytes = b.toBytes();
        MainCanvas.fragCount = 0;
        c.ticks = 0;
        c.stage = 0;
        Board r = new Board(0, 0, 10, 2, 20, 0);
        r.fromBytes(bytes);
        assertArrayEquals(b.cells, r.cells);
        assertEquals(2, r.rows);
        assertEquals(2, r.filledCount);
        assertEquals(12345, MainCanvas.fragCount);
        assertEquals(754000, c.ticks);
        assertEquals(9, c.stage);
        assertEquals(7, r.difficulty);
        bytes[bytes.length - 1] = 3;
        r.fromBytes(bytes);
        assertEquals(3, r.difficulty);
    }

    /** isSolved below difficulty 7: only an empty board. */
    @Test
    public void isSolvedNeedsEmptyBoardBelow7() {
        Board b = board(1, 6, new int[] {E, F});
        assertTrue(b.isSolved());
        b.cells[0][0] = 12;
        b.countFilled();
        assertFalse(b.isSolved());
    }

    /** isSolved at 7: up to stage-6 cells may stay, but no more than there are filler cells. */
    @Test
    public void isSolvedAt7() {
        c.stage = 8;
        Board b = board(1, 7, new int[] {12, 34, F, F, E, E});
        assertTrue("2 left, 2 filler", b.isSolved());
        b.cells[0][3] = E;
        b.countFilled();
        assertFalse("2 left, 1 filler", b.isSolved());
        b.cells[0] = new int[] {12, 34, 56, F, F, F};
        b.countFilled();
        assertFalse("3 left, 3 filler", b.isSolved());
    }
}
