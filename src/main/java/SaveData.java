/*
 * Stores five ints (score, level, lives, timer, bonus) as one record, written with
 * DataOutputStream in that order and read back the same way. load reads only when the caller has
 * set store: with no store it zeroes the values, and with an empty store it saves zeroed defaults
 * and remembers the new record ID. save opens the store named "wg" if needed and overwrites the
 * remembered record. It then closes the store and sets store to null, so a later load needs store
 * set again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {

    public static RecordStore store;
    private static int recordId;
    private static int level;
    private static int lives;
    public static int score;
    private static int timer;
    private static int bonus;

    public static void load() {
        byte[] content = null;
        if (store == null) {
            reset();
            return;
        }
        // Any read or store error below is swallowed, leaving whatever values were set up to that
        // point.
        try {
            if (store.getNumRecords() == 0) {
                reset();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(stream);
                try {
                    // Same field order as the reads in the else branch and as in save; changing
                    // one order means changing all three.
                    dataStream.writeInt(score);
                    dataStream.writeInt(level);
                    dataStream.writeInt(lives);
                    dataStream.writeInt(timer);
                    dataStream.writeInt(bonus);
                } catch (Exception e) {
                }
                content = stream.toByteArray();
                recordId = store.addRecord(content, 0,
                        content.length);
            } else {
                // Picks the ID just below the next one to be assigned, the most recently added
                // record; e.g. a next ID of 4 selects record 3.
                if ((recordId = store.getNextRecordID()) > 0) {
                    recordId--;
                }
                if ((content = store.getRecord(recordId)) != null) {
                    ByteArrayInputStream stream = new ByteArrayInputStream(
                            content);
                    DataInputStream dataStream = new DataInputStream(stream);
                    score = dataStream.readInt();
                    level = dataStream.readInt();
                    lives = dataStream.readInt();
                    timer = dataStream.readInt();
                    bonus = dataStream.readInt();
                } else {
                    reset();
                }
            }
        } catch (Exception e) {
        }
    }

    private static void reset() {
        score = 0;
        level = 0;
        lives = 0;
        timer = 0;
        bonus = 0;
    }

    public static void save() {
        if (store == null) {
            try {
                store = RecordStore.openRecordStore("wg", true);
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        try {
            dataStream.writeInt(score);
            dataStream.writeInt(level);
            dataStream.writeInt(lives);
            dataStream.writeInt(timer);
            dataStream.writeInt(bonus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] content = stream.toByteArray();
        try {
            store.setRecord(recordId, content, 0, content.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        store = null;
    }

}
