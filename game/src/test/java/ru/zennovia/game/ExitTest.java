/*
 * Boots the game, leaves the splash, and puts one record in each of the Save and Check stores. It
 * then moves to menu index 5 and picks it, and checks that the MIDlet ends while both stores keep
 * their single record.
 */
package ru.zennovia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu. */
public class ExitTest {
    /** Exit destroys the MIDlet and keeps the stores with their records. */
    @Test
    public void exitDestroysTheMidletAndKeepsTheStores() throws Exception {
        MenuTest.c = Host.boot();
        Host.press(Host.FIRE);
        Check check = Check.instance;
        check.saveStore.writeRecord(new byte[] {1});
        check.checkStore.writeRecord(new byte[] {32, 15, 15, 15, 16});
        while (MenuTest.c.menuIndex != 5) Host.press(Host.UP);
        // FIRE is pressed directly, without Host.press's wait, release and settle, because the
        // MIDlet is expected to end on this key.
        Host.display().keyPressed(Host.FIRE);
        Host.waitFor("the MIDlet to end", () -> Check.instance == null);
        assertNotSame(check, MIDletBridge.getCurrentMIDlet());
        assertEquals(1, RecordStore.openRecordStore("Save", false).getNumRecords());
        assertEquals(1, RecordStore.openRecordStore("Check", false).getNumRecords());
    }
}
