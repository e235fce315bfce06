/*
 * Keeps the current player's profile in static fields, along with a long that packs a three-bit PK
 * right for each index. load and save write these fields to record store "P" in one fixed order,
 * while saveConfig keeps a single session-mode byte in store "C". Setting index 1 through
 * setPkRight fans the value out to other indices using the tables rows. The static initializer
 * fills in defaults. clears sets tables to null, so cinitclone must run again before setPkRight is
 * given index 1.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class PlayerProfile implements Assets {

    public static String nickname;

    public static String region;

    public static boolean pkEnabled;

    public static byte pkLevel;

    public static String guild;

    public static int rank;

    public static byte faction;

    public static String title;

    /**
     * Row 0 lists target indices. Rows 1 to 3 give the value to set for each target, and the row
     * is chosen by 3 minus the value of index 1.
     */
    private static byte[][] tables;

    /**
     * Index i occupies bits 3i to 3i+2, so index 7 sits in bits 21 to 23.
     */
    private static long levelBits;

    /**
     * Replaces every field from bits but puts back the previous index-7 field, so index 7 survives
     * the call.
     */
    public static void setPkFlags(long bits) {
        int right = PlayerProfile.getPkRight(7);
        levelBits = bits;
        
        setPkRight(7, right);
    }

    // Each index owns three bits of levelBits.
    public static void setPkRight(int index, long value) {
        // Index 0 can only be raised once the player reaches level 16. Below that the screen shows
        // a message and the value is forced to 0.
        if ((index == 0) && (GameScreen.player.level < 16)) {
            GameScreen.instance.showMessage("\u60a8\u8981\u8fbe\u523016\u7ea7\u540e\u65b9\u53ef\u5207\u6362PK\u6743\u9650!", true);
            value = 0;
        }
        // The call first clears the three bits and then ORs in the value, so the value must be 0
        // to 7 to stay inside its field. Example: index 2 with value 5 clears bits 6 to 8 and sets
        // 5<<6 = 320.
        levelBits = (levelBits & ~(7L << (index * 3))) | (value << (index * 3));
        // A value of 0 to 2 selects rows 3 to 1. Example: value 2 uses row 1, which sets index 12
        // to 2 and index 6 to 0. No target is 0 or 1, so the recursion goes only one level deep
        // and skips the level check.
        if (index == 1) {
            for (int s = 0; s < tables[0].length; s++) {
                setPkRight(tables[0][s], tables[(int) (3 - value)][s]);
            }
        }
    }

    public static int getPkRight(int index) {
        // Shifts the field down and masks it, giving 0 to 7.
        return ((byte) (levelBits >> (index * 3) & 0x07));
    }

    public static void applyPkFlags() {
        GameScreen.session.sendTime(levelBits);
    }

    /**
     * If the store is empty the byte is added as record 1; otherwise record 1 is overwritten.
     * Exceptions are swallowed, so a failure is silent.
     */
    public static void saveConfig() {
        try {
            RecordStore store = lib.RecordStore.bpenRecordStore("C", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos;
            byte[] t;
            (dos = new DataOutputStream(baos)).writeByte(GameScreen.session.getMode());
            dos.close();
            baos.close();
            t = baos.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(t, 0, t.length);
            } else {
                store.setRecord(1, t, 0, t.length);
            }
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fields are read in the same order save writes them. A missing record or any exception
     * returns false.
     */
    public static boolean load() {
        RecordStore store = null;
        try {
            byte[] t;
            store = lib.RecordStore.bpenRecordStore("P", true);
            if ((t = store.getRecord(1)) == null) {
                return false;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(t);
            DataInputStream dis;
            byte q;
            nickname = (dis = new DataInputStream(bais)).readUTF();
            region = dis.readUTF();
            pkEnabled = dis.readBoolean();
            pkLevel = dis.readByte();
            guild = dis.readUTF();
            faction = (byte) dis.readByte();
            title = dis.readUTF();
            rank = dis.readByte();
            q = dis.readByte();
            // Only the index-7 field is restored from storage.
            setPkRight(7, q);
            dis.close();
            bais.close();
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Writes the fields in the order load expects. Rank is narrowed to one byte, and of levelBits
     * only index 7 is saved.
     */
    public static void save() {
        try {
            RecordStore store = lib.RecordStore.bpenRecordStore("P", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos;
            byte[] t;
            (dos = new DataOutputStream(baos)).writeUTF(nickname);
            dos.writeUTF(region);
            dos.writeBoolean(pkEnabled);
            dos.writeByte(pkLevel);
            dos.writeUTF(guild);
            dos.writeByte(faction);
            dos.writeUTF(title);
            dos.writeByte(rank);
            dos.writeByte(PlayerProfile.getPkRight(7));
            dos.close();
            baos.close();
            t = baos.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(t, 0, t.length);
            } else {
                store.setRecord(1, t, 0, t.length);
            }
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void clears() {
        tables = null;
        levelBits = 0;
        nickname = null;
        region = null;
        pkEnabled = false;
        pkLevel = 0;
        guild = null;
        rank = 0;
        faction = 0;
        title = null;
    }

    static {
        {
            // Runs at class load: a registration call first, then defaults.
            Static.regClass(10);
            PlayerProfile.cinitclone();
        }
    }

    public static void cinitclone() {
        tables = new byte[][]{{5, 2, 3, 4, 7, 12, 6}, {1, 1, 1, 1, 1, 2, 0}, {0, 0, 0, 1, 1, 1, 1}, {0, 0, 0, 0, 0, 0, 3}};
        nickname = "";
        region = "";
        guild = "";
        title = "";
    }
}
