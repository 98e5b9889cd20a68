import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class ProgressTest {

    Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    Object store(String name, int arg) throws Exception {
        return game.call("OptionsStore", name, arg);
    }

    @Test
    public void progressSurvivesARestart() throws Exception {
        game = Game.fresh().toMenu();
        int[] path = { 6, 13, 64 };
        for (int s : path) {
            game.key(Game.FIRE);
            game.waitScene(s);
        }
        game.key(Game.SOFT_LEFT);
        byte[] d = (byte[]) game.call("ResourceLoader", "getBytes", 149);
        for (int i = 0; i < 25; i++) {
            if (d[91 + i] == 1) {
                game.tap(304 + i % 5 * 20, 173 + i / 5 * 20);
                game.tap(304 + i % 5 * 20, 173 + i / 5 * 20);
                game.waitFor(() -> game.num("GameScene", "sceneFlags") != 1);
            }
        }
        assertEquals(10, game.num("GameScene", "sceneFlags"));
        Object puzzle = game.current();
        game.waitFor(() -> game.num(puzzle, "resultReady") == 1);
        game.key(Game.FIRE);
        game.key(Game.SOFT_LEFT);
        game.waitScene(13);
        game.key(Game.FIRE);
        game.waitScene(64);
        int best = (Integer) store("getBest", 0);
        assertTrue(best > 0);
        assertEquals((byte) 1, store("readOption", 1));
        game.stop();
        game = Game.start(Game.SOFT_LEFT);
        assertEquals(best, store("getBest", 0));
        assertEquals(1, store("readFlag", 0));
        assertEquals((byte) 1, store("readOption", 1));
        game.stop();
        game = Game.fresh();
        assertEquals(0, store("getBest", 0));
        assertEquals((byte) 0, store("readOption", 1));
    }
}
