import org.junit.After;

/** A test that starts its own game and stops it afterwards. */
public abstract class GameTest {

    Game game;

    @After
    public void stop() throws Exception {
        // game stays null if a test fails before starting one.
        if (game != null) {
            game.stop();
        }
    }
}
