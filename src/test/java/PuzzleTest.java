/*
 * Helpers and tests that play a puzzle in a running Game: fields are read and written by class and
 * field name, keys and pointer events go straight to game.display, and most helpers wait on game
 * state rather than on time. Cells are coded as row * 100 + col, so cur, find, tap, to, fill and
 * mark pass that one integer around. open builds a save with chosen pictures scored, list and pick
 * walk into a puzzle, and press, fill and win change the board; ProgressTest and WinTest reuse
 * these helpers through an instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PuzzleTest extends GameTest {

    /** A new game with the sets before theme index t solved and the pictures in mask of set t, on that set's list. */
    void open(int t, int mask) throws Exception {
        game = Game.fresh();
        byte[] order = (byte[]) game.get("GameView", "themeOrder");
        for (int k = 0; k <= t; k++) {
            for (int i = 0; i < 15; i++) {
                // A picture counts as solved by a nonzero best score at index order[k] * 15 + i;
                // e.g. open(2, 0b101) marks all 15 pictures of the first two sets in theme order
                // and pictures 0 and 2 of the third.
                if (k < t || (mask >> i & 1) == 1) {
                    ((int[]) game.get("OptionsStore", "bestScores"))[order[k] * 15 + i] = 1;
                }
            }
        }
        game.call("OptionsStore", "save");
        game.toMenu();
        game.key(Game.FIRE);
        game.waitScene(6);
        game.keys(Game.RIGHT, t);
        list();
    }

    void list() throws Exception {
        game.key(Game.FIRE);
        game.waitScene(13);
    }

    /** Keys on the picture list, then select. */
    void pick(int... keys) throws Exception {
        for (int k : keys) {
            game.key(k);
        }
        game.key(Game.FIRE);
        game.waitScene(64);
    }

    /** A key in a puzzle, held until an update took it and ended (Game.key waits on frameCount, which the puzzle resets). */
    void press(int code) throws Exception {
        // lastKey is cleared first, so the wait below ends only once this press was read, not an
        // earlier one of the same code.
        game.set("GameCanvas", "lastKey", 0);
        game.display.keyPressed(code);
        game.waitFor(() -> game.num("GameCanvas", "lastKey") == code);
        Thread.sleep(20);
        // EntryTable holds count records of four ints; the wait ends when the last record's third
        // value is positive and no record has 1 in its fourth, and only then is the key released.
        game.waitFor(() -> {
            int[] e = (int[]) game.get("EntryTable", "entries");
            int n = game.num("EntryTable", "count");
            boolean done = n > 0 && e[n * 4 - 2] > 0;
            for (int i = 0; i < n; i++) {
                done &= e[i * 4 + 3] != 1;
            }
            return done;
        });
        game.display.keyReleased(code);
        // After release the wait holds while sceneFlags is 1 to 4 and passes on 0 or anything
        // above 4.
        game.waitFor(() -> flags() < 1 || flags() > 4);
    }

    /** Taps a cell (row * 100 + col). */
    void tap(int cell) throws Exception {
        // The board step is cellSize plus one; e.g. cellSize 19 and cell 203 give s = 20 and x =
        // boardX + 2 + 60 + 10, the middle of column 3.
        int s = game.num("PuzzleScreen", "cellSize") + 1;
        int x = game.num("PuzzleScreen", "boardX") + 2 + cell % 100 * s + s / 2;
        int y = game.num("PuzzleScreen", "boardY") + 2 + cell / 100 * s + s / 2;
        game.display.pointerPressed(x, y);
        game.display.pointerReleased(x, y);
    }

    void to(int cell) throws Exception {
        // A tap on a cell the cursor is not on only moves the cursor there (the tutorial test
        // finds the mark still 0), so fill taps a second time.
        if (cur() != cell) {
            tap(cell);
            game.waitFor(() -> cur() == cell);
        }
    }

    void fill(int cell) throws Exception {
        to(cell);
        tap(cell);
        game.waitFor(() -> mark(cell) == 1 && flags() != 1);
    }

    /** Fills every solution cell, the last n by taps, the others by reflection; time stands at 100 s. */
    void win(int n) throws Exception {
        Object p = game.current();
        game.set(p, "tickCounter", -99999);
        game.set(p, "elapsedTime", 100);
        byte[][] m = grid("solutionGrid");
        int left = 0;
        for (byte[] row : m) {
            for (byte v : row) {
                left += v;
            }
        }
        // Columns also run to m.length, so the grid is taken as square. left counts down from the
        // number of solution cells: while more than n remain, a cell is written straight into
        // markGrid, and the last n are tapped; e.g. 12 cells and n = 3 write 9 and tap 3, while n
        // = 99 taps all of them.
        for (int r = 0; r < m.length; r++) {
            for (int c = 0; c < m.length; c++) {
                if (m[r][c] == 1 && left-- > n) {
                    grid("markGrid")[r][c] = 1;
                } else if (m[r][c] == 1) {
                    fill(r * 100 + c);
                }
            }
        }
        assertEquals(10, flags());
    }

    /** Waits until the board was drawn anew. */
    void frames() throws Exception {
        Object p = game.current();
        int f = game.num(p, "frameCount");
        game.waitFor(() -> game.num(p, "frameCount") >= f + 2);
    }

    int flags() throws Exception {
        return game.num("GameScene", "sceneFlags");
    }

    int cur() throws Exception {
        return game.num("PuzzleScreen", "cursorRow") * 100 + game.num("PuzzleScreen", "cursorCol");
    }

    int elapsed() throws Exception {
        return game.num(game.current(), "elapsedTime");
    }

    byte[][] grid(String name) throws Exception {
        return (byte[][]) game.get(game.current(), name);
    }

    /** The first (or with i = 24 the last) cell of a 5x5 solution with value v. */
    int find(int v, int i) throws Exception {
        byte[][] m = grid("solutionGrid");
        // d is -1 for a positive i and 1 for 0, so find(v, 0) scans forward from cell 0 and
        // find(v, 24) backward from 24; the loop has no bound, so a cell with value v must exist.
        // Index 13 returns 203.
        for (int d = i > 0 ? -1 : 1;; i += d) {
            if (m[i / 5][i % 5] == v) {
                return i / 5 * 100 + i % 5;
            }
        }
    }

    int best(int picture) throws Exception {
        return ((int[]) game.get("OptionsStore", "bestScores"))[picture];
    }

    int mark(int cell) throws Exception {
        return grid("markGrid")[cell / 100][cell % 100];
    }

    @Test
    public void tutorialClosesThenKeysAndTapsFillCrossAndClear() throws Exception {
        open(0, 0);
        pick();
        assertEquals(8, flags());
        press(Game.SOFT_LEFT);
        assertEquals(0, flags());
        int s = find(1, 0), e = find(0, 0);
        for (int i = 0; i < s % 100; i++) {
            press(Game.RIGHT);
        }
        for (int i = 0; i < s / 100; i++) {
            press(Game.DOWN);
        }
        assertEquals(s, cur());
        press(Game.FIRE);
        assertEquals(1, mark(s));
        to(e);
        assertEquals(0, mark(e));
        press('*');
        assertEquals(2, mark(e));
        press(Game.FIRE);
        assertEquals(0, mark(e));
        int t = find(1, 24);
        to(t);
        assertEquals(0, mark(t));
        tap(t);
        game.waitFor(() -> mark(t) == 1 && flags() == 0);
    }

    @Test
    public void keysMoveTheCursorUpToTheEdges() throws Exception {
        open(0, 1);
        pick();
        // Digits move like arrows: '2' up, '4' left, '6' right, '8' down; UP and '4' at cell 0
        // show the top and left edges hold.
        int[] keys = { Game.UP, '4', '6', '8', Game.LEFT, '2', Game.RIGHT, Game.DOWN };
        int[] at = { 0, 0, 1, 101, 100, 0, 1, 101 };
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals(at[i], cur());
        }
        // From 101, four RIGHT and DOWN pairs would reach 505, but the 5x5 board stops the cursor
        // at 404.
        for (int i = 0; i < 4; i++) {
            press(Game.RIGHT);
            press(Game.DOWN);
        }
        assertEquals(404, cur());
    }

    @Test
    public void crossesClearAndWrongFillsCostTimeAndCross() throws Exception {
        open(0, 1);
        pick();
        game.set(game.current(), "tickCounter", -99999);
        game.set(game.current(), "elapsedTime", 0);
        int s = find(1, 0), e = find(0, 0);
        to(s);
        press('5');
        assertEquals(1, mark(s));
        press('*');
        assertEquals(1, mark(s));
        to(e);
        // '#' toggles the empty cell between 2 and 0 and '*' clears a 2, both without time; FIRE
        // on this non-solution cell costs 120, FIRE on its 2 clears it for free, and '5' costs 240
        // more, reaching 360.
        int[] keys = { '#', '*', '#', '#', Game.FIRE, Game.FIRE, '5' };
        int[] marks = { 2, 0, 2, 0, 2, 0, 2 };
        int[] times = { 0, 0, 0, 0, 120, 120, 360 };
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals("key " + i, marks[i], mark(e));
            assertEquals(times[i], elapsed());
        }
    }

    @Test
    public void aFinishedRowHidesItsClue() throws Exception {
        open(0, 1);
        pick();
        byte[][] m = grid("solutionGrid");
        int r = find(1, 0) / 100, y = 173 + r * 20; // 5x5: last clue block of row r at x 276..291, none left of 242
        to(r * 100);
        frames();
        int clue = game.pixel(283, y), blank = game.pixel(241, y);
        assertNotEquals(blank, clue);
        for (int c = 0; c < 5; c++) {
            if (m[r][c] == 1) {
                // The clue must still show before each fill, so it goes blank only after the row's
                // last solution cell is filled.
                assertEquals(clue, game.pixel(283, y));
                fill(r * 100 + c);
                frames();
            }
        }
        assertEquals(blank, game.pixel(283, y));
    }

    @Test
    public void clueRunsAreTheGridsRunsAtEachSize() throws Exception {
        open(0, 0x3FF);
        pick();
        runs(15);
        for (int n = 10; n > 0; n -= 5) {
            // For n = 10 this is cell 1414; after going back to the list and moving UP 15 / n
            // times (1, then 3), the smaller grid opens with the cursor at (n - 1) * 101, e.g.
            // 909.
            to((n + 4) * 101); // the far corner, off the next, smaller grid
            press(Game.SOFT_LEFT);
            press(Game.DOWN);
            press(Game.DOWN);
            press(Game.DOWN);
            press(Game.FIRE);
            game.key(Game.SOFT_LEFT);
            game.waitScene(5);
            game.key(Game.FIRE);
            game.waitScene(6);
            list();
            game.keys(Game.UP, 15 / n);
            pick();
            assertEquals((n - 1) * 101, cur());
            runs(n);
        }
    }

    private void runs(int n) throws Exception {
        byte[][] m = grid("solutionGrid");
        assertEquals(n, m.length);
        for (int d = 0; d < 2; d++) {
            String s = d == 0 ? "row" : "col";
            byte[] counts = (byte[]) game.get(game.current(), s + "SegCounts");
            byte[][] segs = (byte[][]) game.get(game.current(), s + "Segments");
            for (int i = 0; i < n; i++) {
                List<Integer> want = new ArrayList<>();
                int run = 0;
                // j runs one past the end so a run touching the edge is still added; e.g. 1 1 0 1
                // 1 gives [2, 2].
                for (int j = 0; j <= n; j++) {
                    if (j < n && (d == 0 ? m[i][j] : m[j][i]) == 1) {
                        run++;
                    } else if (run > 0) {
                        want.add(run);
                        run = 0;
                    }
                }
                List<Integer> got = new ArrayList<>();
                for (int k = 0; k < counts[i]; k++) {
                    got.add((int) segs[i][k]);
                }
                assertEquals(s + i, want, got);
            }
        }
    }

    @Test
    public void hurryWarningThenTimeOutBackToTheList() throws Exception {
        open(0, 1);
        pick();
        // 1739 brings sceneFlags 5, which falls back to 0 with play still possible; 1799 then
        // leads to flags 11 and scene 13, with bestScores[1] left at 0.
        game.set(game.current(), "elapsedTime", 1739);
        game.waitFor(() -> flags() == 5);
        game.waitFor(() -> flags() == 0);
        press(Game.RIGHT);
        assertEquals(1, cur());
        game.set(game.current(), "elapsedTime", 1799);
        game.waitFor(() -> flags() == 11);
        game.waitScene(13);
        assertEquals(1, game.num("GameView", "cursor"));
        assertEquals(0, best(1));
    }
}
