/*
 * Keeps at most one MIDI Player for the current menu tune n, loaded from /music<n>.mid. openScreen
 * picks a tune and starts it. pause drops the player but keeps the tune, so resume starts it again
 * from the beginning. A static sound switch blocks any playback while it is off.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MenuManager {

    private static boolean soundOn = true;
    private Player player;
    private int tune = -1;

    public static void setSoundEnabled(boolean on) {
        soundOn = on;
        // Turning sound off also clears the tune, so turning it on again plays nothing until
        // openScreen is called.
        if (!on && GameCanvas.menu != null) {
            GameCanvas.menu.reset();
        }
    }

    public final void openScreen(int n) {
        reset();
        this.tune = n;
        play();
    }

    public final void reset() {
        pause();
        this.tune = -1;
    }

    public final void pause() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    public final void resume() {
        if (this.player == null) {
            play();
        }
    }

    private void play() {
        if (!soundOn || this.tune < 0) {
            return;
        }
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream("/music" + this.tune + ".mid"), "audio/midi");
            this.player.start();
        } catch (Exception e) {
            if (this.player != null) {
                this.player.close();
            }
            this.player = null;
        }
    }

}
