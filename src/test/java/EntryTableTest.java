/*
 * Exercises EntryTable's list of held keys. Each test starts from initTable with the private count
 * forced to 0 through reflection.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class EntryTableTest {

    static Field field(String name) throws Exception {
        Field f = EntryTable.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void reset() throws Exception {
        EntryTable.initTable();
        field("count").setInt(null, 0);
    }

    @Test
    public void reportsTheLastKeyStillHeld() {
        assertEquals(0, EntryTable.getLastActive());
        EntryTable.addEntry(13);
        EntryTable.addEntry(17);
        // getLastActive reports the newest entry not yet confirmed, or 0 when there is none; after
        // finishPending neither 13 nor 22 is reported.
        assertEquals(17, EntryTable.getLastActive());
        EntryTable.confirmEntry(17);
        assertEquals(13, EntryTable.getLastActive());
        EntryTable.addEntry(22);
        EntryTable.finishPending();
        assertEquals(0, EntryTable.getLastActive());
    }

    @Test
    public void compactDropsKeysTenFramesAfterRelease() throws Exception {
        EntryTable.addEntry(1);
        EntryTable.addEntry(2);
        EntryTable.confirmEntry(2);
        EntryTable.addEntry(3);
        EntryTable.addEntry(4);
        for (int i = 0; i < 10; i++) {
            EntryTable.compact();
        }
        EntryTable.confirmEntry(4);
        assertEquals(4, field("count").getInt(null));
        // Key 2, confirmed before ten compact calls, goes on the eleventh call. Key 4, confirmed
        // just before that call, stays. Entries 1, 3 and 4 remain, four ints apart.
        EntryTable.compact();
        int[] e = (int[]) field("entries").get(null);
        assertEquals(3, field("count").getInt(null));
        assertEquals("1 3 4", e[0] + " " + e[4] + " " + e[8]);
        assertEquals(3, EntryTable.getLastActive());
    }
}
