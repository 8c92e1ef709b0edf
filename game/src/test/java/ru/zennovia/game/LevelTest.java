package ru.zennovia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.zennovia.store.RecordManager;

/** Levels, the end of the game, the record check and name entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    static final int BANNER = 0xCF854F, FOOTER = 0x3B3B58, LABEL = 0xDDDDDD, BORDER = 0x546072;
    static MainCanvas c;

    @BeforeClass
    public static void boot() throws Exception {
        c = Host.boot();
        Host.press(Host.FIRE);
    }

    /** The game fills the 240x320 screen: all six board columns, the timer and the right soft-key label. */
    @Test
    public void a_gameFillsThePortraitScreen() throws Exception {
        Host.press(Host.FIRE);
        Host.waitFor("play", () -> c.state == 2 && c.ticks > 1000);
        assertEquals(40, MainCanvas.cellSize);
        int[] screen = Host.paint();
        assertEquals(BORDER, screen[44 * 240 + 200] & 0xFFFFFF);
        assertEquals(LABEL, screen[12 * 240 + 190] & 0xFFFFFF);
        assertEquals(LABEL, screen[307 * 240 + 215] & 0xFFFFFF);
        assertEquals(FOOTER, screen[300 * 240 + 120] & 0xFFFFFF);
    }

    /** A cleared level leads to the next one with a larger board and the LEVEL banner. */
    @Test
    public void b_levelComplete() throws Exception {
        onePair();
        matchPair();
        assertEquals(1, c.stage);
        assertEquals(4, c.board.rows);
        assertEquals(2, MainCanvas.fragCount);
        assertTrue(c.flashing);
        assertEquals(BANNER, Host.paint()[100 * 240 + 5] & 0xFFFFFF);
    }

    /** After the last level, the summary, the record check, name entry and the records stored. */
    @Test
    public void c_lastLevelStoresTheRecords() throws Exception {
        Host.waitFor("the banner to end", () -> !c.flashing);
        onePair();
        c.stage = 9;
        matchPair();
        assertEquals(8, c.state);
        assertEquals(BANNER, Host.paint()[160 * 240 + 120] & 0xFFFFFF);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(5, c.state);
        Host.press(Host.DOWN, Host.FIRE, Host.SOFT_RIGHT);
        assertEquals(1, c.state);
        assertEquals(c.ticks / 1000 * 1000, Check.instance.checkStore.readRecord());
        assertEquals(4, Check.instance.scoreStore.readBestScore());
        assertEquals(32, Check.instance.scoreStore.loadBytes()[0]);
    }

    /** A new high score reaches name entry once three scores are stored, and becomes the best score. */
    @Test
    public void d_highScoreAfterThreeStored() throws Exception {
        clear(Check.instance.checkStore);
        clear(Check.instance.scoreStore);
        for (int i = 0; i < 3; i++) Check.instance.scoreStore.writeRecord(new byte[] {32, 0, 0, 0, 1, 0});
        c.savedScore = Check.instance.scoreStore.readBestScore();
        finishGame(3600000, 48);
        assertEquals(5, c.state);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(1, c.state);
        assertEquals(4, Check.instance.scoreStore.getRecordCount());
        assertEquals(50, c.savedScore);
    }

    /**
     * Name entry comes once per record: a later game with no record goes back to the menu, with
     * its selector.
     */
    @Test
    public void e_laterGameWithoutRecordReturnsToMenu() throws Exception {
        clear(Check.instance.checkStore);
        clear(Check.instance.scoreStore);
        for (int i = 0; i < 3; i++) {
            Check.instance.checkStore.writeRecord(new byte[] {32, 15, 15, 15, 16});
            Check.instance.scoreStore.writeRecord(new byte[] {32, 9, 9, 9, 9, 9});
        }
        c.savedTime = 1000;
        c.savedScore = 99999;
        finishGame(0, 0);
        assertEquals(5, c.state);
        Host.press(Host.SOFT_RIGHT);
        finishGame(5000, 0);
        assertEquals(1, c.state);
        assertEquals(4, Check.instance.checkStore.getRecordCount());
        assertNotNull(c.hudImage);
        assertTrue(MenuTest.count(Host.paint(), MenuTest.SELECTOR) > 0);
    }

    /** A harmless mistake: a name typed and deleted again still saves, as an empty name. */
    @Test
    public void f_emptyNameSaves() throws Exception {
        clear(Check.instance.checkStore);
        finishGame(0, 0);
        assertEquals(5, c.state);
        Check.state = 0;
        Host.press(Host.FIRE, Host.UP, Host.LEFT, Host.FIRE);
        assertEquals(0, Check.state);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(1, c.state);
        assertEquals(4, Check.instance.checkStore.loadBytes().length);
    }

    /** From the menu: a new game, or in play: the current board, left with only the pair 12, 13 in row 0. */
    static void onePair() throws Exception {
        if (c.state == 1) {
            assertEquals(0, c.menuIndex);
            Host.press(Host.FIRE);
        }
        Host.waitFor("play", () -> c.state == 2 && !c.busy);
        for (int[] row : c.board.cells) Arrays.fill(row, Integer.MAX_VALUE);
        c.board.cells[0][0] = 12;
        c.board.cells[0][1] = 13;
        c.board.countFilled();
    }

    /** Picks the two cells at the cursor's start. */
    static void matchPair() throws Exception {
        Host.press(Host.FIRE, Host.RIGHT, Host.FIRE);
    }

    /** Plays the last level from the menu to its summary, then asks for the record check. */
    static void finishGame(long ticks, long score) throws Exception {
        onePair();
        c.stage = 9;
        c.ticks = ticks;
        MainCanvas.fragCount = score;
        matchPair();
        assertEquals(8, c.state);
        Host.press(Host.SOFT_RIGHT);
    }

    static void clear(RecordManager manager) throws Exception {
        RecordStore store = manager.openStore();
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) store.deleteRecord(records.nextRecordId());
    }
}
