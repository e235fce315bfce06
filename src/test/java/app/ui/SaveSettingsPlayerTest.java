package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import app.MidpHost;

/** The saved player record, RecordStore "P", that quick login and the server list read back. */
public class SaveSettingsPlayerTest {
    @BeforeClass
    public static void host() {
        MidpHost.setUp();
    }

    @Test
    public void noRecordLoadsNothing() throws Exception {
        // Creating the store first makes the delete succeed whether or not an earlier test saved a
        // record.
        RecordStore.openRecordStore("P", true).closeRecordStore();
        RecordStore.deleteRecordStore("P");
        SaveSettings.playerName = "kept";
        // With no record, loadPlayer returns false and leaves the fields as they were.
        assertFalse(SaveSettings.loadPlayer());
        assertEquals("kept", SaveSettings.playerName);
    }
}
