/*
 * Drives the six-item main menu (scene 5) by keys and taps. Items form two columns and three rows,
 * with index = row * 2 + column. Items open their own scenes, and the right soft key returns from
 * them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTest {

    void move(int key, int index) throws Exception {
        game.key(key);
        assertEquals(index, game.num("GameView", "menuIndex"));
    }

    void open(int key, int scene) throws Exception {
        game.key(key);
        game.waitScene(scene);
        game.key(Game.SOFT_RIGHT);
        game.waitScene(5);
    }

    @Test
    public void keysMoveTheCursorWithinTheMenu() throws Exception {
        game = Game.fresh().toMenu();
        // Moves stop at the edges, and the digit keys '2', '4', '6' and '8' act as up, left, right
        // and down.
        move(Game.LEFT, 0);
        move('4', 0);
        move(Game.UP, 0);
        move(Game.DOWN, 2);
        move('8', 4);
        move(Game.DOWN, 4);
        move(Game.RIGHT, 5);
        move('6', 5);
        move(Game.UP, 3);
        move(Game.DOWN, 5);
        move('2', 3);
        move('2', 1);
        move(Game.UP, 1);
        move('4', 0);
        move('6', 1);
        assertEquals(5, game.scene());
    }

    @Test
    public void firstTapSelectsAnItemAndSecondOpensIt() throws Exception {
        game = Game.fresh().toMenu();
        for (int i = 5; i >= 0; i--) {
            // Even items sit in the left column at x 275 and odd ones at x 347, with rows 41
            // pixels apart starting at y 140.
            game.tap(i % 2 == 0 ? 275 : 347, 140 + i / 2 * 41);
            assertEquals(i, game.num("GameView", "menuIndex"));
        }
        // A tap outside every item changes neither the selection nor the scene.
        game.tap(100, 100);
        assertEquals(0, game.num("GameView", "menuIndex"));
        assertEquals(5, game.scene());
        game.tap(275, 140);
        game.waitScene(6);
    }

    @Test
    public void itemsOpenTheirScreensAndRightSoftLeadsBack() throws Exception {
        game = Game.fresh().toMenu();
        open(Game.FIRE, 6);
        game.key(Game.DOWN);
        // The '5' key opens the selected item, as FIRE does.
        open('5', 8);
        game.key(Game.RIGHT);
        open(Game.SOFT_LEFT, 9);
        game.key(Game.LEFT);
        game.key(Game.DOWN);
        open(Game.FIRE, 10);
        // Returning keeps the cursor on the item that was opened.
        assertEquals(4, game.num("GameView", "menuIndex"));
    }

    @Test
    public void exitShowsTheSplashThenQuitsThroughTheLinkPage() throws Exception {
        game = Game.fresh().toMenu();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The pixel at (0, 100) tells which screen is drawn: the menu, the splash or the link
        // page.
        int menu = game.pixel(0, 100);
        game.keys(Game.DOWN, 2);
        game.key(Game.RIGHT);
        game.key(Game.FIRE);
        game.waitScene(11);
        game.waitFor(() -> game.pixel(0, 100) != menu);
        assertTrue(game.is("GameCanvas", "showSplash"));
        int splash = game.pixel(0, 100);
        game.key(Game.SOFT_RIGHT);
        game.waitScene(5);
        assertFalse(game.is("GameCanvas", "showSplash"));
        assertEquals(menu, game.pixel(0, 100));
        game.key(Game.FIRE);
        game.waitScene(11);
        game.waitFor(() -> game.pixel(0, 100) == splash);
        // On the splash, the left soft key shows the link page, and that page's right soft key
        // ends the app and drops the MIDlet's context.
        game.key(Game.SOFT_LEFT);
        assertTrue(game.is("GameCanvas", "showLinkPage"));
        game.waitFor(() -> game.pixel(0, 100) != splash);
        assertNotEquals(menu, game.pixel(0, 100));
        assertTrue(game.is("GameCanvas", "appRunning"));
        game.key(Game.SOFT_RIGHT);
        game.waitFor(() -> !game.is("GameCanvas", "appRunning"));
        game.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
