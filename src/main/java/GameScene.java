/**
 * Base scene with empty enter, update, render and exit hooks; SceneManager drives them and
 * increments frameCount after each render.
 */
public class GameScene {


    public int frameCount;


    public static int sceneArg;
    public static int sceneFlags;

    public void enter() {
    }

    public void exit() {
    }

    public void update() {
    }

    public void render() {
    }

}
