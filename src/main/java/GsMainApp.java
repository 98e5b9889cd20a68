/*
 * MIDlet entry point that creates the GameCanvas once and ties its shown flag to the lifecycle;
 * startApp makes it the current display only if it is not already current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GsMainApp extends MIDlet {

    private GameCanvas app;

    public GsMainApp() {
        app = new GameCanvas(this);
    }

    protected final void destroyApp(boolean unconditional) {
        app.setShown(false);
        notifyDestroyed();
    }

    protected final void pauseApp() {
        app.setShown(false);
        notifyPaused();
    }

    protected final void startApp() {
        app.setShown(true);
        if (Display.getDisplay(this).getCurrent() != app) {
            Display.getDisplay(this).setCurrent(app);
        }
    }

}
