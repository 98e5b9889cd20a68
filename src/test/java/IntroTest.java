import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

public class IntroTest {

    Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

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
