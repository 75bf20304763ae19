import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * What the program keeps across restarts, in one record store: record 1 holds the story progress
 * (fighter, step, score), record 2 the settings, the difficulty, the demo results and the String
 * keyed entries of StringTable.table (the flags and counter the checks keep there).
 */
public final class SaveStore {
    private static final String STORE_NAME = "save";
    /**
     * RMS record ids start at 1.
     */
    private static final int PROGRESS = 1;
    private static final int RECORDS = 2;
    /** Set by deleteRecords, so the save at exit does not bring the records back. */
    private static boolean deleted;

    /**
     * Stores the story progress: the fighter, the step reached and the score carried.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // These fields are read back by checkLicense in the same order; a change on one side
            // must be made on the other.
            out.writeInt(GameController.savedFighterId);
            out.writeInt(GameController.storyStep);
            out.writeInt(Game.savedScore);
            writeRecord(STORE_NAME, PROGRESS, bytes.toByteArray());
        } catch (Exception ex) {
        }
    }

    /**
     * At exit: the story progress and everything else the program keeps.
     */
    public static void saveRecords() {
        // Without this check the save at exit would create the deleted store again.
        if (deleted) {
            return;
        }
        save();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(OptionsState.soundOn);
            out.writeBoolean(OptionsState.vibrationOn);
            out.writeInt(GameController.difficulty);
            // The read in checkLicense loops over the same demoResults shape. A different shape
            // misreads every field after it.
            for (int i = 0; i < GameController.demoResults.length; i++) {
                for (int j = 0; j < GameController.demoResults[i].length; j++) {
                    out.writeInt(GameController.demoResults[i][j]);
                }
            }
            // The texts are kept under Integer ids and come from the texts file; the String keys
            // hold the flags (String) and counters (Integer).
            Hashtable kept = new Hashtable();
            // Integer keys are skipped because their texts come from the texts file. Values that
            // are neither String nor Integer are dropped.
            for (Enumeration keys = StringTable.table.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                Object value = StringTable.table.get(key);
                if (key instanceof String && (value instanceof String || value instanceof Integer)) {
                    kept.put(key, value);
                }
            }
            // The count goes first; on reading it bounds the entry loop.
            out.writeInt(kept.size());
            for (Enumeration keys = kept.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                Object value = kept.get(key);
                out.writeUTF(key);
                // This flag tells the reader whether an int or a UTF string follows.
                out.writeBoolean(value instanceof Integer);
                if (value instanceof Integer) {
                    out.writeInt(((Integer) value).intValue());
                } else {
                    out.writeUTF((String) value);
                }
            }
            writeRecord(STORE_NAME, RECORDS, bytes.toByteArray());
        } catch (Exception ex) {
        }
    }

    /**
     * Removes the record store; the program exits after this, without saving again.
     */
    public static void deleteRecords() {
        deleted = true;
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception ex) {
        }
    }

    /**
     * The start: reads back what was kept (progress, settings and the entries of table), then
     * tells whether table holds nothing under key: the licence entry that GameMenu.readLicenseCode
     * reads next with the same table, key and number v (its decoding key; nothing is decoded
     * here). Without the entry the notice is shown first.
     */
    public static boolean checkLicense(Hashtable table, String key, int v) {
        DataInputStream in = readRecord(STORE_NAME, PROGRESS);
        if (in != null) {
            try {
                // A short or broken record stops the reading here. Fields already read keep the
                // stored values, and the rest keep their current ones.
                GameController.savedFighterId = in.readInt();
                GameController.storyStep = in.readInt();
                Game.savedScore = in.readInt();
            } catch (Exception ex) {
            }
        }
        in = readRecord(STORE_NAME, RECORDS);
        if (in != null) {
            try {
                OptionsState.soundOn = in.readBoolean();
                OptionsState.vibrationOn = in.readBoolean();
                GameController.difficulty = in.readInt();
                for (int i = 0; i < GameController.demoResults.length; i++) {
                    for (int j = 0; j < GameController.demoResults[i].length; j++) {
                        GameController.demoResults[i][j] = in.readInt();
                    }
                }
                // Entries go into the table passed in and replace any entry with the same key.
                for (int n = in.readInt(); n > 0; n--) {
                    String name = in.readUTF();
                    if (in.readBoolean()) {
                        table.put(name, new Integer(in.readInt()));
                    } else {
                        table.put(name, in.readUTF());
                    }
                }
            } catch (Exception ex) {
            }
        }
        // This is checked only after loading, so a licence entry kept from an earlier run counts.
        return table.get(key) == null;
    }

    /**
     * Puts data as record id of the record store name, adding empty records before it as needed.
     */
    static void writeRecord(String name, int id, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // setRecord needs an existing id, so writing record 2 on a fresh store first adds an
            // empty record 1. readRecord treats that empty record as absent.
            while (store.getNumRecords() < id) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Record id of the record store name as a stream, or null when there is none (a fresh
     * install).
     */
    static DataInputStream readRecord(String name, int id) {
        try {
            // Opening with true creates the store, so a read on a fresh install leaves an empty
            // store behind.
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() >= id) {
                    byte[] data = store.getRecord(id);
                    if (data != null && data.length > 0) {
                        return new DataInputStream(new ByteArrayInputStream(data));
                    }
                }
            } finally {
                // getRecord returns a copy of the data, so the stream stays readable after the
                // store is closed.
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
