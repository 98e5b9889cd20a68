/*
 * Checks persistence under the screens: SaveData.score kept across a stop and Game.start, and
 * RecordSave instances, built by reflection through the (int, String, String) constructor, writing
 * and reading the byte array in their buffer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class StoreTest extends GameTest {

    @Test
    public void unlockedSkinSurvivesARestart() throws Exception {
        game = Game.fresh();
        assertEquals(0, game.num("SaveData", "score"));
        game.set("SaveData", "score", 4);
        game.call("SaveData", "save");
        game.stop();
        game = Game.start(Game.SOFT_LEFT);
        assertEquals(4, game.num("SaveData", "score"));
    }

    Object record(String suffix) throws Exception {
        Constructor c = game.type("RecordSave").getConstructor(int.class, String.class, String.class);
        return c.newInstance(0, "t", suffix);
    }

    Object run(Object record, String method) throws Exception {
        return record.getClass().getMethod(method).invoke(record);
    }

    void setData(Object record, byte[] data) throws Exception {
        game.set(game.get(record, "buffer"), "data", data);
    }

    @Test
    public void recordSaveWritesAndReadsOneRecord() throws Exception {
        game = Game.fresh();
        Object a = record("a");
        assertEquals(false, run(a, "hasRecords"));
        setData(a, new byte[] { 1, 2, 3 });
        run(a, "saveRecord");
        assertEquals(true, run(a, "hasRecords"));
        setData(a, new byte[] { 4, 5 });
        // A new instance with suffix "a" loads the later data { 4, 5 } after both saves.
        run(a, "saveRecord");
        Object again = record("a");
        run(again, "loadRecord");
        assertArrayEquals(new byte[] { 4, 5 }, (byte[]) game.get(game.get(again, "buffer"), "data"));
        Object b = record("b");
        // Suffix "b" is not saved in this test; after its loadRecord, hasRecords is expected true.
        run(b, "loadRecord");
        assertEquals(true, run(b, "hasRecords"));
    }
}
