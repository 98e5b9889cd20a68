/*
 * Wins puzzles through PuzzleTest's helpers and checks what follows: the best score, the flags
 * seen as the result screens are passed with next, the list cursor afterwards, and the options
 * array read directly. The three tests cover an ordinary win, the win that completes the first
 * set, and the win that completes set 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class WinTest {

    PuzzleTest t = new PuzzleTest();

    @After
    public void stop() throws Exception {
        t.stop();
    }

    /** Left soft on the result once it is shown, then reads the flags. */
    int next() throws Exception {
        t.game.waitFor(() -> t.game.num(t.game.current(), "resultReady") == 1);
        t.press(Game.SOFT_LEFT);
        return t.flags();
    }

    int option(int n) throws Exception {
        return ((byte[]) t.game.get("OptionsStore", "options"))[n];
    }

    @Test
    public void winStoresTheBestAndSelectsTheNextPicture() throws Exception {
        t.open(0, 0);
        t.pick();
        t.press(Game.SOFT_LEFT);
        t.win(99);
        // With elapsed time held at 100 the stored best is 1800 - 100 + 250 = 1950, and bonusAccum
        // later reads 1700, that same 1800 - 100.
        assertEquals(1800 - 100 + 250, t.best(0));
        assertEquals(10, next());
        assertEquals(1700, t.game.num(t.game.current(), "bonusAccum"));
        next();
        t.game.waitScene(13);
        assertEquals(1, t.game.num("GameView", "cursor"));
        t.pick();
        assertEquals(1, option(1));
    }

    @Test
    public void fifteenthWinShowsTheTextAdvancesTheSkinAndOpensTheNextSet() throws Exception {
        // 0x3FDF sets bits 0 to 4 and 6 to 13, leaving pictures 5 and 14 unsolved; option 3
        // becomes 1 only after the win scored in best(14), the one that makes all fifteen solved.
        t.open(0, 0x3FDF);
        t.pick(Game.UP, Game.LEFT, Game.LEFT, Game.LEFT);
        t.win(1);
        assertEquals(1800 - 100 + 500, t.best(5));
        next();
        next();
        t.game.waitScene(13);
        assertEquals(14, t.game.num("GameView", "cursor"));
        t.pick(Game.LEFT);
        t.win(1);
        next();
        next();
        t.game.waitScene(13);
        assertEquals(0, option(3));
        t.pick();
        t.win(1);
        assertEquals(1800 - 100 + 1000, t.best(14));
        next();
        assertEquals(6, next());
        assertEquals(1, option(3));
        t.press(Game.SOFT_LEFT);
        t.game.waitScene(6);
        t.game.key(Game.RIGHT);
        t.list();
        assertEquals(5, option(0));
    }

    @Test
    public void lastSetEndsWithTheFinalTextAndTheMainMenu() throws Exception {
        t.open(5, 0x3FFF);
        t.pick();
        t.win(1);
        next();
        assertEquals(7, next());
        assertEquals(0, option(3));
        t.press(Game.SOFT_LEFT);
        t.game.waitScene(5);
    }
}
