/*
 * Drives play in the shared emulator to check the '#' row blast, the bullet sweep at 180000 ticks,
 * removal of emptied rows, and a host pause and resume. Vibration shows up only as printed
 * DeviceControl calls, so System.out is copied into OUT before the tests, and OUT is reset just
 * before the key that should vibrate. Each test starts from a board that PlayTest.play installs
 * from the pause menu, and goesOn checks that the clock still advances afterwards.
 */
package ru.zennovia.game;

import static org.junit.Assert.*;
import static ru.zennovia.game.PlayTest.E;
import static ru.zennovia.game.PlayTest.copy;
import static ru.zennovia.game.PlayTest.get;
import static ru.zennovia.game.PlayTest.go;
import static ru.zennovia.game.PlayTest.grid;
import static ru.zennovia.game.PlayTest.play;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Row blast, bullet sweep, row removal, host pause, vibration. */
public class PlayEventsTest {
    /**
     * Holds everything printed since the last reset; it is locked on itself because emulator
     * threads may print while a test reads it.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    @BeforeClass
    public static void teeSystemOut() {
        final PrintStream console = System.out;
        // Each byte still reaches the real console as well as OUT, and the stream flushes
        // automatically.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true));
    }

    private static void assertVibratedOnAndOff() {
        String out;
        synchronized (OUT) {
            out = OUT.toString();
        }
        // Requires a startVibra call followed later by a stopVibra call; on failure, the whole
        // captured output is the assert message.
        int on = out.indexOf("DeviceControl.startVibra(");
        assertTrue(out, on >= 0 && out.indexOf("DeviceControl.stopVibra()", on) > on);
    }

    /**
     * Pauses, sets the first visible row, and puts exactly one shot into the private ammo field by
     * reflection before resuming and pressing '#'. It then expects the shot used, one row fewer,
     * and vibration on then off.
     */
    private static MainCanvas blast(int[][] cells, int scrollRow) throws Exception {
        final MainCanvas c = play(cells);
        Host.press(Host.SOFT_RIGHT);
        c.board.setFirstRow(scrollRow);
        Field ammo = MainCanvas.class.getDeclaredField("ammo");
        ammo.setAccessible(true);
        ammo.setInt(c, 1);
        Host.press(Host.SOFT_RIGHT);
        OUT.reset();
        Host.press(Host.POUND);
        Host.waitFor("play after the blast", () -> c.state == 2 && !c.busy);
        assertEquals(0, ammo.getInt(c));
        assertEquals(cells.length - 1, c.board.rows);
        assertVibratedOnAndOff();
        goesOn(c);
        return c;
    }

    /**
     * Waits until play has run at least 300 ticks past the time of the call.
     */
    private static void goesOn(final MainCanvas c) throws Exception {
        final long t = c.ticks;
        Host.waitFor("the clock to go on", () -> c.state == 2 && c.ticks >= t + 300);
    }

    /** '#' with ammo clears and removes one row with vibration, uses the shot, and play resumes. */
    @Test
    public void poundBlastsRow() throws Exception {
        // Four full rows of 0, 1, 10 and 11.
        int[][] cells = {grid(1, 0)[0], grid(1, 1)[0], grid(1, 10)[0], grid(1, 11)[0]};
        MainCanvas c = blast(copy(cells), 0);
        // animRow is the removed row: rows above it stay, and rows below shift up by one. For
        // example, with r = 1 the board holds cells[0], cells[2] and cells[3].
        int r = c.animRow;
        for (int i = 0; i < 3; i++) assertArrayEquals(cells[i < r ? i : i + 1], c.board.cells[i]);
    }

    /** With one visible row (lastRow == scrollRow) the blast still removes a row and play goes on. */
    @Test
    public void blastWithOneVisibleRow() throws Exception {
        // With three rows and the first row set to 2, only row 2 is visible when '#' is pressed.
        MainCanvas c = blast(grid(3, 1), 2);
        assertTrue(c.board.scrollRow <= c.board.rows - 1);
        // A FIRE that selects a cell shows that input still works after the blast.
        Host.press(Host.FIRE);
        assertTrue(c.selected);
    }

    /** At 180000 ticks the bullet sweep refills one row's empty cells, with vibration, and play resumes. */
    @Test
    public void bulletSweepRefillsRow() throws Exception {
        int[][] cells = {{E, 0, 1, E, 10, E}, {E, 11, E, 1, E, 0}, {E, 1, E, 0, E, 11}};
        final MainCanvas c = play(copy(cells));
        Host.press(Host.SOFT_RIGHT);
        // Set 500 ticks short of 180000, so the sweep starts soon after play resumes.
        c.ticks = 179500;
        OUT.reset();
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor("the sweep to end", () -> c.ticks > 180000 && c.state == 2 && !c.busy);
        assertVibratedOnAndOff();
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < 6; k++) {
                int v = c.board.cells[i][k];
                // Rows other than animRow are unchanged; in animRow, each empty cell gets a value
                // from 0 to 11 and each filled cell keeps its value.
                if (i != c.animRow) assertEquals(cells[i][k], v);
                else assertTrue("cell " + v, cells[i][k] == E ? v >= 0 && v <= 11 : v == cells[i][k]);
            }
        }
        goesOn(c);
    }

    /** A row emptied by a match is removed right after the vanish sweep. */
    @Test
    public void rowEmptiedByMatchIsRemoved() throws Exception {
        int[] full = {0, 1, 10, 11, 0, 1};
        // Row 1 holds only 10 and 0, which share units digit 0, so matching them empties the row.
        final MainCanvas c = play(new int[][] {full, {10, E, E, E, E, 0}, full});
        go(1, 0);
        Host.press(Host.FIRE);
        go(1, 5);
        Host.press(Host.FIRE);
        Host.waitFor("the emptied row to go", () -> c.board.rows == 2);
        assertArrayEquals(new int[][] {full, full}, c.board.cells);
    }

    /** Empty rows 0, 2 and 3 go together, each shifted by the rows already removed. */
    @Test
    public void emptyRowsWithGapsRemovedTogether() throws Exception {
        int[] empty = grid(1, E)[0], last = {1, 0, 11, 10, 0, 1};
        final MainCanvas c = play(new int[][] {empty, {10, 0, 1, 11, 1, 0}, empty.clone(), empty.clone(), last});
        go(1, 0);
        // Matching 10 and 0 at the start of row 1 leaves rows 0, 2 and 3 empty and row 1 as {E, E,
        // 1, 11, 1, 0}.
        Host.press(Host.FIRE, Host.RIGHT, Host.FIRE);
        Host.waitFor("the empty rows to go", () -> c.board.rows == 2);
        assertArrayEquals(new int[][] {{E, E, 1, 11, 1, 0}, last}, c.board.cells);
    }

    /** A host pause remembers the screen; the resume returns to play (or to the pause menu) with one play loop, and the clock goes on. */
    @Test
    public void hostPauseAndResumeReturnToPlay() throws Exception {
        final MainCanvas c = play(grid(3, 1));
        MIDletAccess host = MIDletBridge.getMIDletAccess(Host.midlet);
        // The play loop thread from before the pause; after resume it has to have ended.
        final Thread loop = (Thread) get(c, "worker");
        host.pauseApp();
        assertEquals(2, Check.instance.savedState);
        host.startApp();
        c.repaint();
        goesOn(c);
        assertFalse("the old play loop runs beside the new one", loop.isAlive());
        Host.press(Host.SOFT_RIGHT);
        // A pause during the pause menu shows as state 9, and resume returns to the pause menu
        // (state 7).
        host.pauseApp();
        assertEquals(9, c.state);
        host.startApp();
        c.repaint();
        Host.waitFor("the pause menu", () -> c.state == 7);
        Host.press(Host.SOFT_RIGHT);
        goesOn(c);
    }
}
