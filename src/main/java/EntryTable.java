/**
 * Keeps a fixed pool of entries in one int array, four slots each, with state 1 for pending, 2 for
 * confirmed and 0 for dropped. addEntry appends pending entries, and confirmEntry or finishPending
 * confirm them. compact is called repeatedly: it ages every entry and removes confirmed ones once
 * they have aged out. initTable must run before any other call.
 */
public final class EntryTable {

    // four ints per entry: id, two counters, state
    private static int[] entries;
    private static int count;

    public static void initTable() {
        // 256 ints hold 64 entries; count is not reset here.
        entries = new int[256];
    }

    public static void addEntry(int id) {
        setField(count, 0, id);
        setField(count, 1, 0);
        setField(count, 2, 0);
        setField(count, 3, 1);
        count++;
    }

    public static void confirmEntry(int id) {
        for (int i = 0; i < count; i++) {
            // Only the earliest still-pending entry with that id changes; duplicates stay pending.
            if (getField(i, 0) == id && getField(i, 3) == 1) {
                setField(i, 3, 2);
                return;
            }
        }
    }

    public static void compact() {
        int cleaned = 0;
        boolean needsCompaction = false;

        for (int i = 0; i < count; i++) {
            int state = getField(i, 3);
            if (state == 1) {
                incrementField(i, 1);
            } else {
                incrementField(i, 2);
                // Field 2 starts at 0 and grows only while the entry is not pending, so the entry
                // is dropped on the eleventh such call, when the field reaches 11.
                if (getField(i, 2) > 10) {
                    setField(i, 3, 0);
                    needsCompaction = true;
                }
            }
        }

        if (needsCompaction) {
            // Stable in-place compaction: surviving entries slide down in their original order,
            // and cleaned never exceeds i.
            for (int i = 0; i < count; i++) {
                if (getField(i, 3) != 0) {
                    if (i != cleaned) {
                        System.arraycopy(entries, i << 2, entries, cleaned << 2, 4);
                    }
                    cleaned++;
                }
            }
            count = cleaned;
        }
    }

    public static void finishPending() {
        for (int i = 0; i < count; i++) {
            if (getField(i, 3) == 1) {
                setField(i, 3, 2);
            }
        }
    }

    public static final int getLastActive() {
        int result = 0;
        for (int i = 0; i < count; i++) {
            // Keeps overwriting, so the last pending entry in table order wins; the result is 0
            // when nothing is pending.
            if (getField(i, 3) == 1) {
                result = getField(i, 0);
            }
        }
        return result;
    }

    private static int getField(int g, int f) {
        return entries[(g << 2) + f];
    }

    private static void setField(int g, int f, int val) {
        entries[(g << 2) + f] = val;
    }

    private static void incrementField(int g, int f) {
        entries[(g << 2) + f]++;
    }

}
