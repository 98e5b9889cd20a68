import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs GsMainApp in MicroEmulator's Headless host, as the emulator runs it: keys and taps go in
 * through the host's DisplayAccess, state is read through the MIDlet's class loader. */
public class Game {

    /**
     * MIDP key codes as the host delivers them.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final File HOME = new File("target/emulator-home");

    ClassLoader loader;
    DisplayAccess display;

    /** A new game with no saved progress, through the intro (sound on) to the title screen. */
    static Game fresh() throws Exception {
        // Removing the emulator home deletes the saved record stores.
        deleteAll(new File(HOME, ".microemulator"));
        return start(SOFT_LEFT);
    }

    /** Starts the game on the record stores left by the last run and answers the sound question. */
    static Game start(int soundAnswer) throws Exception {
        // Puts the record stores under target/emulator-home.
        System.setProperty("user.home", HOME.getAbsolutePath());
        // With file stores, progress survives a restart. The tests' tap coordinates assume this
        // 640x360 screen.
        Headless.main(new String[] { "--rms", "file", "--resizableDevice", "640", "360",
                "--appclasspath", "target/classes", "GsMainApp" });
        Game g = new Game();
        // Game statics must be read through this loader. The same class loaded by the test's
        // loader would have separate fields.
        g.loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        g.display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The sound question can be answered only once the logo is gone.
        g.waitFor(() -> !g.is("GameCanvas", "showingLogo"));
        g.key(soundAnswer);
        g.waitScene(4);
        return g;
    }

    /** From the title screen to the main menu. */
    Game toMenu() throws Exception {
        key(FIRE);
        waitScene(5);
        return this;
    }

    void stop() throws Exception {
        call("GameCanvas", "quit");
        Thread.sleep(300);
    }

    /** Presses a key and holds it until the game has run a frame with it (a fill restarts the count). */
    void key(int code) throws Exception {
        Object before = current();
        int frame = before == null ? 0 : num(before, "frameCount");
        display.keyPressed(code);
        Thread.sleep(60);
        if (before != null) {
            // The key is held until the scene changes, two frames pass, or the counter drops back
            // on a restart. Without this wait, the game could miss a key pressed and released
            // between frames.
            waitFor(() -> current() != before || num(before, "frameCount") >= frame + 2 || num(before, "frameCount") < frame);
        }
        display.keyReleased(code);
        Thread.sleep(60);
    }

    void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    void tap(int x, int y) throws Exception {
        display.pointerPressed(x, y);
        // Press and release go in together. The pause gives the game time to act on the tap.
        display.pointerReleased(x, y);
        Thread.sleep(200);
    }

    int scene() throws Exception {
        return num("GameScene", "sceneArg");
    }

    /** Waits for scene n to be entered and drawn. */
    void waitScene(int n) throws Exception {
        // Also requires SceneManager state 2 and the intro to be over. The extra sleep lets the
        // scene draw.
        waitFor(() -> scene() == n && num("SceneManager", "state") == 2 && !is("GameCanvas", "introPhase"));
        Thread.sleep(150);
    }

    void waitFor(Callable<Boolean> done) throws Exception {
        // 200 tries of 50 ms give about ten seconds before failing.
        for (int i = 0; i < 200; i++) {
            if (done.call().booleanValue()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out, scene " + scene());
    }

    Class type(String name) throws Exception {
        return loader.loadClass(name);
    }

    /** A static field of a game class, or (with an object) an instance field. */
    Object get(String cls, String name) throws Exception {
        return field(type(cls), name).get(null);
    }

    Object get(Object obj, String name) throws Exception {
        return field(obj.getClass(), name).get(obj);
    }

    int num(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    int num(Object obj, String name) throws Exception {
        return ((Number) get(obj, name)).intValue();
    }

    boolean is(String cls, String name) throws Exception {
        return ((Boolean) get(cls, name)).booleanValue();
    }

    void set(String cls, String name, Object value) throws Exception {
        field(type(cls), name).set(null, value);
    }

    void set(Object obj, String name, Object value) throws Exception {
        field(obj.getClass(), name).set(obj, value);
    }

    /** The scene that runs now (a GameView or a PuzzleScreen). */
    Object current() throws Exception {
        return get("SceneManager", "currentScene");
    }

    /** Calls a static method of a game class by name. */
    Object call(String cls, String name, Object... args) throws Exception {
        // Takes the first method with this name and argument count. Overloads with the same count
        // are not told apart.
        for (Method m : type(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** A pixel of what the host shows, as 0xRRGGBB. */
    int pixel(int x, int y) {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // The mask drops the alpha byte.
        return ((BufferedImage) ((J2SEMutableImage) d.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    private static Field field(Class c, String name) throws Exception {
        // Walks up the superclasses so inherited fields are found too.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void deleteAll(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        // Children go first because File.delete fails on a directory that is not empty.
        f.delete();
    }
}
