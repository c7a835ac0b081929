import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs GameAppBase once per JVM in MicroEmulator's headless host (memory RMS,
 * MIDlet classes on the system class loader, so the tests read the game's own statics), and
 * drives it by key codes through the emulator's display, as a phone key would.
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_5 = 53;
    private static boolean started;

    static synchronized void start() throws Exception {
        if (started) return;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameAppBase"});
        started = true;
        waitFor("the title menu", () -> GameCanvasView.currentScreen instanceof MenuScreen, 15000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static MIDletAccess midlet() {
        return MIDletBridge.getMIDletAccess();
    }

    /** Presses and releases a key, leaving the game a few frames to act on it. */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(200);
        display().keyReleased(code);
        Thread.sleep(250);
    }

    /** Holds a key for the given time (the game moves while a direction is held). */
    static void hold(int code, long millis) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
        Thread.sleep(250);
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(200);
        display().pointerReleased(x, y);
        Thread.sleep(250);
    }

    interface Cond { boolean ok(); }

    static void waitFor(String what, Cond c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Back on the title menu with item 0 selected, from wherever the game is. */
    static void toTitle() throws Exception {
        start();
        if (!(GameCanvasView.currentScreen instanceof MenuScreen)) {
            GameState.state = 12;
            waitFor("the title menu", () -> GameCanvasView.currentScreen instanceof MenuScreen, 10000);
        }
        Thread.sleep(300);
    }

    /** Title item 0: a new game on chapter 0 map 0, waiting until the map is up. */
    static void newGame() throws Exception {
        toTitle();
        MenuScreen.selectedItem = 0;
        key(FIRE);
        waitFor("the map", () -> GameCanvasView.currentScreen instanceof GameState && GameState.state == 1, 15000);
    }
}
