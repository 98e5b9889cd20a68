/*
 * Enters a puzzle through the theme and picture lists (scenes 6, 13, 64). It checks the pause
 * menu, the canvas after it is hidden or after the MIDlet is paused, and that the menu tune plays
 * only with sound on. errDuring captures everything printed to System.err during one call and
 * restores the old stream even if the call throws.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameTest {

    void toPuzzle() throws Exception {
        game = Game.fresh().toMenu();
        game.key(Game.FIRE);
        game.waitScene(6);
        game.key(Game.FIRE);
        game.waitScene(13);
        game.key(Game.FIRE);
        game.waitScene(64);
        game.key(Game.SOFT_LEFT);
        assertEquals(0, game.num("GameScene", "sceneFlags"));
    }

    boolean is(String name) throws Exception {
        return game.is("PuzzleScreen", name);
    }

    void press(int key, int cursor, boolean open) throws Exception {
        game.key(key);
        // menuCursor and menuOpen are static fields of PuzzleScreen, checked after every key.
        assertEquals(cursor, game.num("PuzzleScreen", "menuCursor"));
        assertEquals(open, is("menuOpen"));
    }

    @Test
    public void pauseMenuContinuesTogglesSoundShowsHelpAndReturns() throws Exception {
        toPuzzle();
        press(Game.SOFT_LEFT, 0, true);
        press(Game.FIRE, 0, false);
        press(Game.SOFT_LEFT, 0, true);
        press(Game.DOWN, 1, true);
        // Item 1 toggles sound. The first FIRE stores option 2 = 1, sets soundIndex to 1 and turns
        // MenuManager's sound off, and the second FIRE undoes all three.
        for (int off = 1; off >= 0; off--) {
            game.key(Game.FIRE);
            assertEquals((byte) off, game.call("OptionsStore", "readOption", 2));
            assertEquals(off, game.num("GameView", "soundIndex"));
            assertEquals(off == 0, game.is("MenuManager", "soundOn"));
        }
        press(Game.DOWN, 2, true);
        game.key(Game.FIRE);
        assertTrue(is("showingHelp"));
        press(Game.SOFT_RIGHT, 2, true);
        assertFalse(is("showingHelp"));
        // Two DOWN presses from item 2 end on item 3.
        game.keys(Game.DOWN, 2);
        game.key(Game.FIRE);
        assertTrue(is("showingInfo"));
        press(Game.SOFT_RIGHT, 3, true);
        assertFalse(is("showingInfo"));
        game.key(Game.FIRE);
        assertTrue(is("showingInfo"));
        // The left soft key on the info page leaves the puzzle for the main menu, where the later
        // taps and key press must not replace the scene.
        game.key(Game.SOFT_LEFT);
        game.waitScene(5);
        Object menu = game.current();
        game.tap(100, 150);
        game.tap(100, 150);
        game.key(Game.DOWN);
        assertSame(menu, game.current());
    }

    @Test
    public void hiddenCanvasWaitsForAKey() throws Exception {
        toPuzzle();
        Displayable c = game.display.getCurrent();
        game.display.setCurrent(new Form("x"));
        // Showing another Displayable makes the canvas set waitingTap.
        game.waitFor(() -> (Boolean) game.get(c, "waitingTap"));
        Thread.sleep(1000); // hidden for a while, as by a call
        game.display.setCurrent(c);
        // Once shown again, the canvas must draw a bright pixel within x 280 to 359 and y 165 to
        // 179 while (5, 5) stays black, and it must keep waitingTap until a key comes.
        game.waitFor(() -> {
            boolean white = false;
            for (int x = 280; x < 360; x++) {
                for (int y = 165; y < 180; y++) {
                    white |= game.pixel(x, y) > 0xC0C0C0;
                }
            }
            return white && game.pixel(5, 5) == 0;
        });
        assertTrue((Boolean) game.get(c, "waitingTap"));
        // A key clears waitingTap and opens the pause menu.
        game.key(Game.FIRE);
        assertFalse((Boolean) game.get(c, "waitingTap"));
        assertTrue(is("menuOpen"));
        game.waitFor(() -> game.pixel(5, 5) != 0);
        MIDletBridge.getMIDletAccess().pauseApp(); // the window minimized and restored
        MIDletBridge.getMIDletAccess().startApp();
        // After the pause and restart, the menu still answers keys.
        Thread.sleep(300);
        press(Game.DOWN, 1, true);
    }

    String errDuring(Callable<?> r) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            r.call();
        } finally {
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void menuTuneOnlyWithSoundOn() throws Exception {
        Game.deleteAll(new File(Game.HOME, ".microemulator"));
        // Answering with the right soft key turns sound off, so no player is made and nothing
        // naming MenuManager reaches System.err.
        game = Game.start(Game.SOFT_RIGHT);
        String err = errDuring(() -> game.toMenu());
        assertFalse(err.contains("MenuManager"));
        Object menu = game.get("GameCanvas", "menu");
        assertNull(game.get(menu, "player"));
        game.stop();
        game = Game.fresh();
        err = errDuring(() -> game.toMenu());
        menu = game.get("GameCanvas", "menu");
        // With sound on, the test accepts either a live player or error output naming
        // MenuManager.play.
        assertTrue(game.get(menu, "player") != null || err.contains("MenuManager.play"));
    }
}
