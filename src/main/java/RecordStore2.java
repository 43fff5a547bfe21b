import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Settings and the saved campaign, one record store per key.
 * A write is seen by the next read at once; commitRecord keeps the key for the next start.
 */
public final class RecordStore2 {

    private static final String[] SAVED_GAME = { "sg", "sgac", "sgv" };

    private static Hashtable values = new Hashtable();

    public static void writeInt(String key, int value) {
        writeBytes(key, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
    }

    /**
     * A key never stored reads -1 for "sg" (no saved campaign), 0 for the others.
     */
    public static int readInt(String key) {
        byte[] b = readBytes(key);
        if (b == null) {
            return key.equals("sg") ? -1 : 0;
        }
        return (b[0] << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static void writeBytes(String key, byte[] value) {
        values.put(key, value);
    }

    public static byte[] readBytes(String key) {
        byte[] b = (byte[]) values.get(key);
        if (b == null) {
            try {
                RecordStore store = RecordStore.openRecordStore(key, false);
                b = store.getRecord(1);
                store.closeRecordStore();
                values.put(key, b);
            } catch (Exception e) {
            }
        }
        return b;
    }

    public static void commitRecord(String key) {
        byte[] b = (byte[]) values.get(key);
        if (b == null) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(b, 0, b.length);
            } else {
                store.setRecord(1, b, 0, b.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            LEGOBionicle.logError(e.getMessage());
        }
    }

    /**
     * Forgets the saved campaign; the settings stay.
     */
    public static void clearStore() {
        for (int i = 0; i < SAVED_GAME.length; i++) {
            values.remove(SAVED_GAME[i]);
            try {
                RecordStore.deleteRecordStore(SAVED_GAME[i]);
            } catch (Exception e) {
            }
        }
    }
}
