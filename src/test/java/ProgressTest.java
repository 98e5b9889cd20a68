/*
 * Solves the first picture of the first set through PuzzleTest's helpers, then checks through
 * OptionsStore that the best score, the solved count and option 1 return after the game is stopped
 * and brought back with Game.start, and read zero after Game.fresh. One PuzzleTest instance is
 * shared, and its game field is replaced at each restart so the later calls and the @After stop
 * use the newest game.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class ProgressTest {

    PuzzleTest t = new PuzzleTest();

    @After
    public void stop() throws Exception {
        t.stop();
    }

    Object store(String name, int arg) throws Exception {
        return t.game.call("OptionsStore", name, arg);
    }

    @Test
    public void progressSurvivesARestart() throws Exception {
        t.open(0, 0);
        t.pick();
        t.press(Game.SOFT_LEFT);
        t.win(99);
        Game game = t.game;
        Object puzzle = game.current();
        game.waitFor(() -> game.num(puzzle, "resultReady") == 1);
        game.key(Game.FIRE);
        game.key(Game.SOFT_LEFT);
        game.waitScene(13);
        Object list = game.current();
        game.tap(320, 218);
        game.tap(320, 218);
        game.key(Game.RIGHT);
        assertSame(list, game.current());
        t.pick();
        int best = (Integer) store("getBest", 0);
        assertTrue(best > 0);
        assertEquals((byte) 1, store("readOption", 1));
        game.stop();
        t.game = Game.start(Game.SOFT_LEFT);
        assertEquals(best, store("getBest", 0));
        assertEquals(1, store("countSolved", 0));
        assertEquals((byte) 1, store("readOption", 1));
        t.game.stop();
        t.game = Game.fresh();
        assertEquals(0, store("getBest", 0));
        assertEquals((byte) 0, store("readOption", 1));
    }
}
