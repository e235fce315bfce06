package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    public void savedPlayerComesBack() throws Exception {
        SaveSettings.playerName = "tuan01";
        SaveSettings.accountId = "mk&123";
        SaveSettings.pkEnabled = true;
        SaveSettings.mode = 2;
        SaveSettings.title = "Máy chủ 3";
        SaveSettings.region = 4;
        SaveSettings.serverName = "Vệ thần";
        SaveSettings.rank = 9;
        SaveSettings.setPermission(7, 5);
        SaveSettings.savePlayer();

        SaveSettings.clears();
        SaveSettings.cinitclone();
        assertTrue(SaveSettings.loadPlayer());
        assertEquals("tuan01", SaveSettings.playerName);
        assertEquals("mk&123", SaveSettings.accountId);
        assertTrue(SaveSettings.pkEnabled);
        assertEquals(2, SaveSettings.mode);
        assertEquals("Máy chủ 3", SaveSettings.title);
        assertEquals(4, SaveSettings.region);
        assertEquals("Vệ thần", SaveSettings.serverName);
        assertEquals(9, SaveSettings.rank);
        assertEquals(5, SaveSettings.getPermission(7));
    }

    @Test
    public void noRecordLoadsNothing() throws Exception {
        RecordStore.openRecordStore("P", true).closeRecordStore();
        RecordStore.deleteRecordStore("P");
        SaveSettings.playerName = "kept";
        assertFalse(SaveSettings.loadPlayer());
        assertEquals("kept", SaveSettings.playerName);
    }
}
