/*
 * Starts a fresh game, answering the sound question with the left soft key. It checks that the
 * game reaches the title screen with option 2 (sound) at 0 and index 0 selected, then reaches the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class IntroTest extends GameTest {

    @Test
    public void introLeadsThroughTheTitleScreenToTheMainMenu() throws Exception {
        game = Game.fresh();
        assertFalse(game.is("GameCanvas", "introPhase"));
        assertEquals(0, game.num("GameView", "selectedItem"));
        assertEquals((byte) 0, game.call("OptionsStore", "readOption", 2));
        game.toMenu();
        assertEquals(0, game.num("GameView", "menuIndex"));
    }
}
