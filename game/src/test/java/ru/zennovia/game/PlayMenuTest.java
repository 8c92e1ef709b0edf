package ru.zennovia.game;

import static org.junit.Assert.*;
import static ru.zennovia.game.PlayTest.E;
import static ru.zennovia.game.PlayTest.copy;
import static ru.zennovia.game.PlayTest.get;
import static ru.zennovia.game.PlayTest.grid;
import static ru.zennovia.game.PlayTest.play;

import javax.microedition.media.Player;

import org.junit.Test;

/** The pause menu, Continue, music. */
public class PlayMenuTest {
    private static final int[][] CELLS = {{0, 11, E, E, E, E}, {11, 0, E, E, E, E}};

    /** The check item tells whether a pair is left, and the next key resumes play. */
    @Test
    public void pauseMenuChecksForPairs() throws Exception {
        MainCanvas c = play(copy(CELLS));
        Host.press(Host.SOFT_RIGHT, Host.DOWN, Host.FIRE);
        assertEquals("There is nobody to kill, add new... ", get(c, "message"));
        Host.press(Host.FIRE);
        assertEquals(2, c.state);
        Host.press(Host.SOFT_RIGHT);
        c.board.cells[0][1] = 10;
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals("You have killed not all... ", get(c, "message"));
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, c.state);
    }

    /** The MIDI player plays in play, stops in the pause menu, and the music item toggles it and resumes play. */
    @Test
    public void musicItemTogglesPlayer() throws Exception {
        final MainCanvas c = play(grid(3, 1));
        final Player player = (Player) get(get(c, "sound"), "player");
        assertTrue(c.musicOn);
        Host.waitFor("the music", () -> player.getState() == Player.STARTED);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(Player.PREFETCHED, player.getState());
        Host.press(Host.DOWN, Host.DOWN, Host.FIRE);
        assertFalse(c.musicOn);
        final long t = c.ticks;
        Host.waitFor("play", () -> c.state == 2 && c.ticks >= t + 300);
        assertEquals(Player.PREFETCHED, player.getState());
        Host.press(Host.SOFT_RIGHT, Host.DOWN, Host.DOWN, Host.FIRE);
        assertTrue(c.musicOn);
        Host.waitFor("the music again", () -> c.state == 2 && player.getState() == Player.STARTED);
    }

    /** The soft key resumes play from the pause menu; quit returns to the main menu without the board. */
    @Test
    public void pauseMenuResumesAndQuits() throws Exception {
        final MainCanvas c = play(grid(3, 1));
        Host.press(Host.SOFT_RIGHT, Host.SOFT_RIGHT);
        assertEquals(2, c.state);
        final long t = c.ticks;
        Host.waitFor("play", () -> c.ticks >= t + 300);
        Host.press(Host.SOFT_RIGHT, Host.UP, Host.FIRE);
        assertEquals(1, c.state);
        assertNull(c.board);
    }

    /**
     * The pause menu's save item writes the Save store and says "Saved..."; after quitting, Continue
     * restores the board, score, time to the second, and level with its shot. The only save in this JVM: under
     * MicroEmulator a second save is lost, as RecordManager expects rebuild() to rewind its enumeration.
     */
    @Test
    public void continueRestoresSavedGame() throws Exception {
        int[][] cells = {{0, 1, 10, 11, E, 1}, {110, E, 1011, 1000000, 0, 1}, {1, 0, 11, 10, 1, E}};
        final MainCanvas c = play(copy(cells));
        Host.press(Host.SOFT_RIGHT);
        MainCanvas.fragCount = 1234;
        c.ticks = 754300;
        c.stage = 4;
        Host.press(Host.FIRE);
        assertEquals("Saved...", get(c, "message"));
        assertEquals(1, Check.instance.getSaveRecordCount());
        Host.press(Host.FIRE, Host.SOFT_RIGHT, Host.UP, Host.FIRE);
        assertEquals(1, c.state);
        assertEquals(0, MainCanvas.fragCount);
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals(2, c.state);
        assertArrayEquals(cells, c.board.cells);
        assertEquals(1234, MainCanvas.fragCount);
        assertTrue("ticks " + c.ticks, c.ticks >= 754000 && c.ticks < 757000);
        assertEquals(4, c.stage);
        assertEquals(1, get(c, "ammo"));
    }
}
