/*
 * Works the screens opened from the main menu of a fresh game (high scores, options with sound and
 * skin, help) by key presses, checking GameView fields, stored options and sampled pixels after
 * each step. open and visit enter and leave a scene by waiting on its number, and press pairs one
 * key with the value of one GameView field it must produce.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreensTest extends GameTest {

    void open(int scene, int... menuKeys) throws Exception {
        game = Game.fresh().toMenu();
        for (int k : menuKeys) {
            game.key(k);
        }
        game.key(Game.FIRE);
        game.waitScene(scene);
    }

    void press(int key, String field, int value) throws Exception {
        game.key(key);
        assertEquals(value, game.num("GameView", field));
    }

    /** What row r of the high-score list shows where the score goes: '-' glyphs, text or nothing. */
    String best(int row) {
        // The box is x 335 to 370 and 14 pixels from y 165 + 21 * row; the first pixel of colour
        // 0xAA7045 returns "-", otherwise any pixel of 0 gives "text", and a box with neither
        // gives the empty string.
        String seen = "";
        for (int x = 335; x < 371; x++) {
            for (int y = 165 + 21 * row; y < 179 + 21 * row; y++) {
                int p = game.pixel(x, y);
                if (p == 0xAA7045) {
                    return "-";
                }
                seen = p == 0 ? "text" : seen;
            }
        }
        return seen;
    }

    @Test
    public void highScoresShowTheBestOfEachSetAndScroll() throws Exception {
        game = Game.fresh().toMenu();
        // With bests stored for pictures 0 and 76, page 0 shows text in row 0 and a dash in row 1,
        // and page 1 the reverse.
        game.call("OptionsStore", "setBest", 0, 1234);
        game.call("OptionsStore", "setBest", 76, 55);
        game.key(Game.DOWN);
        game.key(Game.FIRE);
        game.waitScene(8);
        assertEquals("text", best(0));
        assertEquals("-", best(1));
        // LEFT on page 0 and UP at scroll 0 hold at their limits, while DOWN moves the scroll by
        // 16.
        press(Game.LEFT, "pageIndex", 0);
        press(Game.DOWN, "listScroll", 16);
        press(Game.UP, "listScroll", 0);
        press(Game.UP, "listScroll", 0);
        int max = game.num("GameView", "listScrollMax");
        assertTrue(max > 16);
        // Starting 10 short of listScrollMax, one DOWN stops at the max instead of going 6 past
        // it.
        game.set("GameView", "listScroll", max - 10);
        press(Game.DOWN, "listScroll", max);
        press(Game.DOWN, "listScroll", max);
        press(Game.RIGHT, "pageIndex", 1);
        assertEquals(0, game.num("GameView", "listScroll"));
        assertEquals("-", best(0));
        assertEquals("text", best(1));
        // Five RIGHTs from page 1 stop at page 5.
        game.keys(Game.RIGHT, 5);
        assertEquals(5, game.num("GameView", "pageIndex"));
        game.key(Game.SOFT_RIGHT);
        game.waitScene(5);
    }

    void visit(int key, int scene) throws Exception {
        game.key(key);
        game.waitScene(scene);
        game.key(Game.SOFT_RIGHT);
        game.waitScene(9);
    }

    Object option(int n) throws Exception {
        return game.call("OptionsStore", "readOption", n);
    }

    @Test
    public void optionsSwitchSoundAndOpenAboutAndCredits() throws Exception {
        open(9, Game.DOWN, Game.RIGHT);
        press(Game.UP, "selectedItem", 0);
        press(Game.RIGHT, "soundIndex", 1);
        assertEquals((byte) 1, option(2));
        assertFalse(game.is("MenuManager", "soundOn"));
        press(Game.LEFT, "soundIndex", 0);
        assertEquals((byte) 0, option(2));
        assertTrue(game.is("MenuManager", "soundOn"));
        press(Game.DOWN, "selectedItem", 1);
        // Both FIRE and SOFT_LEFT on item 1 open scene 14, and visit comes back to scene 9 by
        // SOFT_RIGHT.
        visit(Game.FIRE, 14);
        visit(Game.SOFT_LEFT, 14);
        // On item 1, RIGHT leaves soundIndex at 0; only item 0 changes sound.
        press(Game.RIGHT, "soundIndex", 0);
        press(Game.DOWN, "selectedItem", 2);
        visit(Game.FIRE, 15);
        press(Game.DOWN, "selectedItem", 3);
        // Item 3 is the last, so DOWN stays on it; in a fresh game RIGHT there keeps option 3 at
        // 0.
        press(Game.DOWN, "selectedItem", 3);
        game.key(Game.RIGHT);
        assertEquals((byte) 0, option(3));
        game.key(Game.SOFT_RIGHT);
        game.waitScene(5);
    }

    void skin(int key, int value) throws Exception {
        game.key(key);
        assertEquals((byte) value, option(3));
    }

    @Test
    public void skinsAreLimitedToUnlockedOnesAndRecolourTheScreens() throws Exception {
        game = Game.fresh().toMenu();
        int plain = game.pixel(5, 100);
        // Option 3 is written as 2 before the options scene opens; once it has, SaveData.score
        // reads 2 and the pixel at (5, 100) has changed colour.
        game.call("OptionsStore", "writeOption", 3, 2);
        game.key(Game.DOWN);
        game.key(Game.RIGHT);
        game.key(Game.FIRE);
        game.waitScene(9);
        assertEquals(2, game.num("SaveData", "score"));
        int second = game.pixel(5, 100);
        assertNotEquals(plain, second);
        game.keys(Game.DOWN, 3);
        skin(Game.RIGHT, 2);
        skin(Game.LEFT, 1);
        assertNotEquals(second, game.pixel(5, 100));
        assertNotEquals(plain, game.pixel(5, 100));
        skin(Game.LEFT, 0);
        // LEFT at 0 holds at 0, and the first colour returns.
        skin(Game.LEFT, 0);
        assertEquals(plain, game.pixel(5, 100));
        game.key(Game.SOFT_RIGHT);
        game.waitScene(5);
        assertEquals(plain, game.pixel(5, 100));
        game.key(Game.FIRE);
        game.waitScene(9);
        assertEquals(2, game.num("SaveData", "score"));
        game.keys(Game.DOWN, 3);
        skin(Game.RIGHT, 1);
        skin(Game.RIGHT, 2);
        // RIGHT stops at 2, the value SaveData.score holds, and leaving keeps the second colour on
        // scene 5.
        skin(Game.RIGHT, 2);
        game.key(Game.SOFT_RIGHT);
        game.waitScene(5);
        assertEquals(second, game.pixel(5, 100));
    }

    @Test
    public void helpPagesAndScrollsWithinItsText() throws Exception {
        open(10, Game.DOWN, Game.DOWN);
        press(Game.LEFT, "pageIndex", 0);
        press('6', "pageIndex", 1);
        press(Game.RIGHT, "pageIndex", 2);
        press(Game.DOWN, "lineOffset", 0);
        // a shorter screen: 2 lines of page 3's 4 show
        game.set("GameCanvas", "screenHeight", 40);
        press(Game.RIGHT, "pageIndex", 3);
        // With 4 lines and 2 shown, lineOffset runs from 0 to 2: DOWN and '8' scroll down, UP and
        // '2' scroll up, and turning the page resets it.
        press(Game.DOWN, "lineOffset", 1);
        press('8', "lineOffset", 2);
        press(Game.DOWN, "lineOffset", 2);
        press(Game.UP, "lineOffset", 1);
        press(Game.RIGHT, "lineOffset", 0);
        press('2', "lineOffset", 0);
        game.set("GameCanvas", "screenHeight", 360);
        game.keys(Game.RIGHT, 3);
        press('4', "pageIndex", 5);
        game.key(Game.SOFT_RIGHT);
        game.waitScene(5);
    }
}
