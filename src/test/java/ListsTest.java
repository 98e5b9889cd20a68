/*
 * Drives the theme list (scene 6) and the picture list (scene 13). It checks that locked entries
 * cannot be opened until the pictures before them are marked solved through OptionsStore.setBest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ListsTest extends GameTest {

    int theme() throws Exception {
        return game.num(game.current(), "themeIndex");
    }

    Object option(int n) throws Exception {
        return game.call("OptionsStore", "readOption", n);
    }

    void select(int scene) throws Exception {
        game.key(Game.FIRE);
        game.waitScene(scene);
    }

    @Test
    public void themeListStartsOnlySetsAfterACompleteOne() throws Exception {
        game = Game.fresh().toMenu();
        select(6);
        game.key(Game.LEFT);
        assertEquals(0, theme());
        select(13);
        assertEquals((byte) 0, option(0));
        game.key(Game.SOFT_RIGHT);
        game.waitScene(6);
        // Six RIGHT presses from 0 stop at theme 5, so the cursor moves over locked themes, yet
        // FIRE on theme 1 keeps scene 6.
        game.keys(Game.RIGHT, 6);
        assertEquals(5, theme());
        game.keys(Game.LEFT, 4);
        assertEquals(1, theme());
        game.key(Game.FIRE);
        assertEquals(6, game.scene());
        assertEquals(2, game.num("SceneManager", "state"));
        // Marking pictures 0 to 14 solved completes set 0, after which the same selection opens
        // the picture list.
        for (int i = 0; i < 15; i++) {
            game.call("OptionsStore", "setBest", i, 1);
        }
        select(13);
        assertEquals((byte) 5, option(0));
    }

    int cursor() throws Exception {
        return game.num("GameView", "cursor");
    }

    void tap(int slot) throws Exception {
        // Slots sit five to a row from (252, 189), 34 pixels apart across and 29 pixels down, so
        // slot 7 is at (320, 218).
        game.tap(252 + 34 * (slot % 5), 189 + 29 * (slot / 5));
    }

    @Test
    public void pictureListReachesOnlyUnlockedPictures() throws Exception {
        game = Game.fresh().toMenu();
        for (int i = 0; i < 6; i++) {
            game.call("OptionsStore", "setBest", i, 1);
        }
        select(6);
        select(13);
        // With pictures 0 to 5 solved, the cursor starts on 6 and no move goes beyond it.
        assertEquals(6, cursor());
        int[] moves = { Game.DOWN, Game.RIGHT, Game.UP, Game.DOWN, Game.DOWN, Game.LEFT, Game.RIGHT, Game.RIGHT };
        int[] after = { 6, 6, 1, 6, 6, 5, 6, 6 };
        for (int i = 0; i < moves.length; i++) {
            game.key(moves[i]);
            assertEquals(after[i], cursor());
        }
        // Slot 7 is locked, so two taps neither move the cursor nor open a puzzle.
        tap(7);
        tap(7);
        assertEquals(6, cursor());
        assertEquals(13, game.scene());
        game.key(Game.UP);
        tap(5);
        game.waitFor(() -> game.num("OptionsStore", "lastPicture") == 5);
        tap(2);
        assertEquals(2, cursor());
        assertEquals(13, game.scene());
        tap(2);
        game.waitScene(64);
        assertEquals((byte) 2, option(1));
    }
}
