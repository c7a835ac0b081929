/*
 * Defines the abstract base for the game's screens. A subclass receives the game through
 * attachGame, handles key and pointer events, runs update each frame, and cleans up in onLeave.
 * The static screen size and centre are shared by every screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class Screen {
    GameCanvasView game;
    Graphics graphics;
    byte kind;
    int itemIndex;
    Vector imagePaths;
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    int pendingKey;

    public Screen() {
        this.pendingKey = 0;
    }

    public abstract void attachGame(final GameCanvasView game);

    public abstract void onLeave();

    public abstract void onKeyDown(final int keyCode);

    public abstract void onKeyUp(final int keyCode);

    /**
     * Reading the pending key also clears it to 0, so each stored key is handed out once, and 0
     * means nothing is pending.
     */
    public int takePendingKey() {
        final int pendingKey = this.pendingKey;
        this.pendingKey = 0;
        return pendingKey;
    }

    public abstract void onPointerPressed(final int x, final int y);

    public abstract void onPointerReleased(final int x, final int y);

    public abstract void update();

    static {
        Screen.screenWidth = GameCanvasView.screenWidth;
        Screen.screenHeight = GameCanvasView.screenHeight;
        Screen.centerX = Screen.screenWidth / 2;
        Screen.centerY = Screen.screenHeight / 2;
    }
}
