import javax.microedition.lcdui.Font;

/**
 * Allocates one of the target screen's images per update while drawing a progress bar, then
 * makes the target the current screen.
 */
public class LoadingScreen extends Screen {
    int itemCount;
    boolean incremental;
    Screen previousScreen;
    Screen targetScreen;
    int canvasWidth;
    int canvasHeight;

    public LoadingScreen() {
        this.incremental = true;
    }

    public void attachGame(final GameCanvasView game) {
        this.game = game;
        this.canvasWidth = GameCanvasView.screenWidth;
        this.canvasHeight = GameCanvasView.screenHeight;
    }

    /**
     * Always uses incremental loading.
     */
    public boolean startScreen(final Screen previous, final Screen target) {
        return this.startScreenWith(previous, target, true);
    }

    /**
     * A null target returns false and changes nothing. The previous screen's onLeave runs before
     * any loading. With no image paths, the target becomes current at once and this screen is
     * never made current.
     */
    public boolean startScreenWith(final Screen previousScreen, final Screen targetScreen, final boolean incremental) {
        if (targetScreen == null) {
            return false;
        }
        this.previousScreen = previousScreen;
        this.targetScreen = targetScreen;
        this.incremental = incremental;
        if (this.previousScreen != null) {
            this.previousScreen.onLeave();
        }
        this.itemCount = targetScreen.imagePaths.size();
        if (this.itemCount <= 0) {
            this.finishLoad();
        }
        else {
            GameCanvasView.currentScreen = this;
            this.itemIndex = 0;
        }
        return true;
    }

    private boolean loadNextImage() {
        if (this.itemIndex < this.itemCount) {
            this.game.allocPage((String)this.targetScreen.imagePaths.elementAt(this.itemIndex));
            ++this.itemIndex;
            return true;
        }
        return false;
    }

    public void update() {
        // In non-incremental mode every line is allocated within a single update.
        if (!this.incremental) {
            for (int i = 0; i < this.itemCount; ++i) {
                this.loadNextImage();
            }
            this.finishLoad();
            return;
        }
        // The bar is drawn before the next image loads, so it shows images already done. For
        // example, 3 of 12 fills a quarter.
        this.drawProgress(this.itemIndex, this.itemCount);
        if (!this.loadNextImage()) {
            this.finishLoad();
        }
    }

    public void onLeave() {
    }

    public void onPointerPressed(final int x, final int y) {
    }

    public void onPointerReleased(final int x, final int y) {
    }

    public void onKeyDown(final int keyCode) {
    }

    public void onKeyUp(final int keyCode) {
    }

    private void drawProgress(final int loaded, final int total) {
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        this.game.graphics.setColor(16777215);
        this.game.graphics.setFont(Font.getDefaultFont());
        this.game.graphics.drawString("读取...", this.canvasWidth / 5, this.canvasHeight / 2 - 4, 36);
        this.game.graphics.drawRect(this.canvasWidth / 5, this.canvasHeight / 2 + 10, this.canvasWidth * 3 / 5, 15);
        // The inner width is 3/5 of the canvas minus 3. At canvas width 240 a full bar is 141
        // pixels.
        this.game.graphics.fillRect(this.canvasWidth / 5 + 2, this.canvasHeight / 2 + 10 + 2, (this.canvasWidth * 3 / 5 - 3) * loaded / total, 12);
    }

    /**
     * The target's attachGame runs only after all images are allocated.
     */
    private void finishLoad() {
        if (this.targetScreen != null) {
            this.targetScreen.attachGame(this.game);
            GameCanvasView.currentScreen = this.targetScreen;
        }
    }
}
