/*
 * Persists a 600-byte BitStream as record 1 of a record store named name + "_" + suffix.
 * loadRecord replaces the buffer's array with the stored record, or stores the zero-filled buffer
 * if the store is empty. saveRecord writes the buffer back, adding the record the first time. Each
 * method opens the store with create enabled and closes it again, and record-store errors are
 * swallowed, so hasRecords answers false on failure.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordSave {

    private String storeName;
    private String storeSuffix;
    protected BitStream buffer;

    public RecordSave(int size, String name, String suffix) {
        buffer = new BitStream(600, true);
        storeName = name;
        storeSuffix = suffix;
    }

    public final boolean hasRecords() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(storeName)).append("_").append(storeSuffix).toString(), true)).getNumRecords() != 0) {
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        return false;
    }

    public final void loadRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(storeName)).append("_").append(storeSuffix).toString(), true)).getNumRecords() == 0) {
                // The first record added to a new store gets ID 1, which getRecord(1) and
                // setRecord(1, ...) rely on.
                store.addRecord(buffer.data, 0, buffer.data.length);
            } else {
                buffer.data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    public final void saveRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(storeName)).append("_").append(storeSuffix).toString(), true)).getNumRecords() == 0) {
                store.addRecord(buffer.data, 0, buffer.data.length);
            } else {
                store.setRecord(1, buffer.data, 0, buffer.data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
