/**
 * Runnable that asks the platform, through the MIDlet, to open a fixed web address and ignores any
 * failure.
 */
final class WebLauncher implements Runnable {
    WebLauncher(GameView gameview) {
    }

    public final void run() {
        try {
            GameCanvas.app.platformRequest("http://portal.example/wapindex.asp?siteid=1000&classid=1231&path=null/index.asp&sid=");
        } catch (Exception exception) {
        }
    }
}
