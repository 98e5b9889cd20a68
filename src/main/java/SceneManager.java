/*
 * Runs a four-state scene loop driven by update and paint. State 0 builds the scene chosen by
 * pendingArg, and state 1 waits for the first paint to hand its Graphics to GfxHelper. State 2
 * updates and renders the scene, and state 3 exits it and returns to state 0. switchTo queues the
 * next argument and moves to state 3, and options are saved on both the switch and the exit.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneManager {

    private static GameScene currentScene;
    private static int state;
    private static int pendingArg;

    public static void update() {
        switch (state) {
            case 0:
                // The top bits of pendingArg choose the target: 0..63 builds a GameView, 64..127 a
                // PuzzleScreen, and 128..191 quits, leaving currentScene null and the state at 0;
                // e.g. 70 >> 6 = 1 gives a PuzzleScreen with sceneArg 70.
                switch (pendingArg >> 6) {
                    case 0:
                        currentScene = new GameView();
                        break;
                    case 1:
                        currentScene = new PuzzleScreen();
                        break;
                    case 2:
                        GameCanvas.quit();
                        break;
                }
                if (currentScene != null) {
                    GameScene.sceneArg = pendingArg;
                    GameScene.sceneFlags = 0;
                    currentScene.enter();
                    pendingArg = -1;
                    state = 1;
                }
                break;
            case 2:
                currentScene.update();
                break;
            case 3:
                if (currentScene != null) {
                    currentScene.exit();
                    currentScene = null;
                }
                state = 0;
                OptionsStore.save();
                break;
        }
    }

    public static void paint(Graphics g) {
        switch (state) {
            case 0:
                break;
            case 1:
                state = 2;
                GfxHelper.graphics = g;
                break;
            case 2:
                currentScene.render();
                // frameCount counts rendered frames only, not updates.
                currentScene.frameCount++;
                break;
            case 3:

            default:
                break;
        }
    }

    public static void restartScene(boolean shown) {
        if (currentScene != null) {
            PuzzleScreen.menuCursor = 0;
            PuzzleScreen.menuOpen = true;
        }
    }

    public static void switchTo(int arg) {
        pendingArg = arg;
        state = 3;
        OptionsStore.save();
    }

}
