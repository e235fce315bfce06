/*
 * Keeps player profile fields and a packed permission set as static state, and persists them to
 * the device record store. Permissions take 3 bits per slot in one long. Setting slot 1 also
 * rewrites a group of other slots from a lookup table. Slot 7 is kept when the whole set is
 * replaced and is the only permission written to the player record. Profile data lives in store
 * "P" and the client mode in store "C", each as record 1. The static initializer fills the table
 * and empty-string defaults, and clears() nulls them again.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.Static;

public final class SaveSettings implements GameConstants {
   /**
    * Row 0 lists target slots. Rows 1 to 3 hold the values those slots take, with the row picked
    * as 3 minus the value given to slot 1.
    */
   private static byte[][] table;
   // packed permission values, 3 bits per slot
   private static long bits;
   public static String playerName;
   public static String accountId;
   public static boolean pkEnabled;
   public static byte mode;
   public static String title;
   public static int rank;
   public static byte region;
   public static String serverName;

   static {
      Static.regClass(10);
      cinitclone();
   }

   public static void setPermissionBits(long newBits) {
      // Slot 7 is saved before the overwrite and written back after it, so a bulk update never
      // changes it.
      int saved = getPermission(7);
      bits = newBits;
      setPermission(7, saved);
   }

   public static void setPermission(int slot, long value) {
      // Slot 0 needs energy of at least 16. Below that, a notice is shown and the slot is forced
      // to 0.
      if (slot == 0 && GameScreen.player.energy < 16) {
         GameScreen.instance.showNotice("您要达到16级后方可切换PK权限!", true);
         value = 0L;
      }

      // Clears the slot's 3 bits, then ORs in the shifted value. Because value is not masked, it
      // must be 0 to 7 or its extra bits land in the next slot.
      bits = (bits &= ~(7L << slot * 3)) | value << slot * 3;
      if (slot == 1) {
         // Slot 1 must hold 0 to 2 so the row index stays within 1 to 3. For example, value 1
         // selects row 2: slots 4, 7, 12 and 6 get 1, and slots 5, 2 and 3 get 0. Slots 0 and 1
         // are not targets, so the recursion stays one level deep and skips the energy check.
         for(int index = 0; index < table[0].length; ++index) {
            setPermission(table[0][index], table[(int)(3L - value)][index]);
         }
      }

   }

   public static int getPermission(int slot) {
      // Shifts the slot down and masks the low 3 bits, so the result is always 0 to 7.
      return (byte)((int)(bits >> slot * 3 & 7L));
   }

   public static void syncPermission() {
      // Sends the whole packed long, covering every slot.
      GameScreen.client.sendTime(bits);
   }

   public static void saveConfig() {
      try {
         // The first save adds record 1 and later saves overwrite it. Any exception is swallowed,
         // so a failed save leaves the old record.
         RecordStore store = RecordStore.openRecordStore("C", true);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(stream)).writeByte(GameScreen.client.getMode());
         output.close();
         stream.close();
         byte[] data = stream.toByteArray();
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }

   }

   public static boolean loadPlayer() {
      Object record = null;

      try {
         RecordStore store = RecordStore.openRecordStore("P", true);
         // If the record is missing or unreadable, the exception is caught and the method returns
         // false.
         record = store.getRecord(1);
         if (record == null) {
            return false;
         } else {
            ByteArrayInputStream stream = new ByteArrayInputStream((byte[])record);
            DataInputStream input;
            // Fields must be read in exactly the order savePlayer writes them.
            playerName = (input = new DataInputStream(stream)).readUTF();
            accountId = input.readUTF();
            pkEnabled = input.readBoolean();
            mode = input.readByte();
            title = input.readUTF();
            region = input.readByte();
            serverName = input.readUTF();
            // Rank is stored as a single byte, so only values from -128 to 127 survive a save and
            // load.
            rank = input.readByte();
            setPermission(7, input.readByte());
            input.close();
            stream.close();
            store.closeRecordStore();
            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   public static void savePlayer() {
      try {
         RecordStore store = RecordStore.openRecordStore("P", true);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(stream)).writeUTF(playerName);
         output.writeUTF(accountId);
         output.writeBoolean(pkEnabled);
         output.writeByte(mode);
         output.writeUTF(title);
         output.writeByte(region);
         output.writeUTF(serverName);
         output.writeByte(rank);
         output.writeByte(getPermission(7));
         output.close();
         stream.close();
         byte[] data = stream.toByteArray();
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }

   }

   public static void cinitclone() {
      table = new byte[][]{{5, 2, 3, 4, 7, 12, 6}, {1, 1, 1, 1, 1, 2, 0}, {0, 0, 0, 1, 1, 1, 1}, {0, 0, 0, 0, 0, 0, 3}};
      playerName = "";
      accountId = "";
      title = "";
      serverName = "";
   }

   public static void clears() {
      // With table null, setPermission on slot 1 fails until cinitclone runs again.
      table = null;
      bits = 0L;
      playerName = null;
      accountId = null;
      pkEnabled = false;
      mode = 0;
      title = null;
      rank = 0;
      region = 0;
      serverName = null;
   }
}
