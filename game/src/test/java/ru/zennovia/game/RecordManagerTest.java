package ru.zennovia.game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.zennovia.store.RecordManager;

/** RecordManager: the best-times ("Check") and best-scores stores the record screens and saves use. */
public class RecordManagerTest {

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
    }

    /** A name followed by mm:ss, each digit stored +15, as the game writes a time record. */
    private static byte[] time(String name, int mm, int ss) {
        return record(name, mm / 10 + 15, mm % 10 + 15, ss / 10 + 15, ss % 10 + 15);
    }

    /** A name followed by five raw score digits, as the game writes a score record. */
    private static byte[] score(String name, int s) {
        return record(name, s / 10000 % 10, s / 1000 % 10, s / 100 % 10, s / 10 % 10, s % 10);
    }

    private static byte[] record(String name, int... tail) {
        byte[] r = new byte[name.length() + tail.length];
        for (int i = 0; i < name.length(); i++) r[i] = (byte) name.charAt(i);
        for (int i = 0; i < tail.length; i++) r[name.length() + i] = (byte) tail[i];
        return r;
    }

    /** The best-times store ("Check") sorts by time ascending; readRecord gives the first, in ms. */
    @Test
    public void timesAscending() throws Exception {
        byte[] slow = time("AB", 10, 0), best = time("CD", 0, 59), mid = time("EF", 2, 35);
        RecordManager m = Check.instance.checkStore;
        m.writeRecord(slow);
        m.writeRecord(best);
        m.writeRecord(mid);
        assertArrayEquals(new byte[][] {best, mid, slow}, m.readRecords());
        assertEquals(59000, m.readRecord());
    }

    /** Any other store, as "Scores", sorts by the 5-digit score descending; readBestScore gives the first. */
    @Test
    public void scoresDescending() throws Exception {
        byte[] low = score("AB", 7), best = score("CD", 4500), mid = score("EF", 120);
        RecordManager m = Check.instance.scoreStore;
        m.writeRecord(low);
        m.writeRecord(best);
        m.writeRecord(mid);
        assertArrayEquals(new byte[][] {best, mid, low}, m.readRecords());
        assertEquals(4500, m.readBestScore());
    }

    /** An empty store: no records, -1 as best time and best score, nothing to load. */
    @Test
    public void emptyStore() throws Exception {
        RecordManager m = new RecordManager("t2Empty");
        assertNull(m.readRecords());
        assertEquals(-1, m.readRecord());
        assertEquals(-1, m.readBestScore());
        assertNull(m.loadBytes());
    }

    /**
     * The save store as Save and Continue use it: replaceRecord adds to the empty store, then
     * overwrites its one record; loadBytes reads the record every time.
     */
    @Test
    public void replaceOverwritesAndLoads() throws Exception {
        RecordManager save = Check.instance.saveStore;
        byte[] first = score("A", 11), second = score("B", 5);
        save.replaceRecord(first);
        assertArrayEquals(first, save.loadBytes());
        save.replaceRecord(second);
        assertEquals(1, save.getRecordCount());
        assertArrayEquals(second, save.loadBytes());
        assertArrayEquals(second, save.loadBytes());
    }
}
