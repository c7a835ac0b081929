/*
 * Shows the splash screens before the game canvas. A background thread repaints every 80 ms, and
 * each paint draws an intro logo for the first 14 frames, then the title art with a moving light
 * streak and a prompt. Any key release or pointer press, or the 41st title frame, switches the
 * display to the game canvas, starts its thread, and drops the images and the thread reference,
 * which ends the repaint loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class SplashCanvas extends GameCanvas implements Runnable {
	Image titleLogo = null;
	Image backgroundImage = null;
	Image introLogo = null;
	int introFrame;

	Thread animationThread;
	GameAppBase app;
	GameCanvasView nextScreen;
	public final int screenWidth = 240;
	public final int screenHeight = 320;
	public int phase;
	int timer = 0;

	public SplashCanvas(GameAppBase g, GameCanvasView screen) {
		super(false);
		setFullScreenMode(true);
		nextScreen = screen;
		app = g;
		animationThread = new Thread(this);
		phase = 0;
		loadImages();
		animationThread.start();
	}

	public void paint(Graphics g) {
		drawScreen(g);
	}

	public void loadImages() {
		try {
			introLogo = Image.createImage("/res/logo1.png");
			titleLogo = Image.createImage("/res/logo.png");
			backgroundImage = Image.createImage("/res/logo0.png");
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			// The loop ends once releaseImages clears animationThread, which is checked after each
			// sleep and repaint.
			while (animationThread != null) {
				Thread.sleep(80);
				repaint();
				serviceRepaints();
			}
		} catch (InterruptedException e) {
		}
	}

	public void keyReleased(int keyCode) {
		advance();
		releaseImages();
	}

	protected void pointerPressed(int x, int y) {
		advance();
		releaseImages();
	}

	public void advance() {
		app.display.setCurrent(nextScreen);
		nextScreen.startThread();
	}

	public void drawScreen(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		// introFrame counts paints up to 20 and then stays there; values 1..14 show the intro
		// logo, about 1.1 s at 80 ms per frame.
		introFrame = introFrame > 20 ? 20 : ++introFrame;
		if (introFrame < 15) {
			g.drawImage(introLogo, 60, 96, (Graphics.TOP | Graphics.LEFT));
		} else {

			if (backgroundImage != null) {
				g
						.drawImage(backgroundImage, 0, 0, (Graphics.TOP | Graphics.LEFT));
			}
			// The streak moves 10 px right per title frame, reaching x 400 when timer is 40.
			drawStreak(g, (timer * 10), (0));
			timer++;
			if (titleLogo != null) {
				g.drawImage(titleLogo, 0, 0, (Graphics.TOP | Graphics.LEFT));
			}

			g.setColor(0x000000);
			g.drawString("按任意键进入游戏", (screenWidth / 2), (156), Graphics.TOP | Graphics.HCENTER);
			if (timer > 40) {
				timer = 0;
				advance();
				releaseImages();
			}
		}
	}

	void drawStreak(Graphics g, int x, int y) {
		g.setColor(0xFFFBC6);
		g.drawLine((0 + x), (0 + y), (23 + x), (85 + y));
		g.drawLine((1 + x), (0 + y), (24 + x), (85 + y));
		g.drawLine((2 + x), (0 + y), (25 + x), (85 + y));
		g.drawLine((10 + x), (0 + y), (32 + x), (78 + y));
	}

	/**
	 * Drops references so the images can be collected once the next screen is shown, and ends
	 * the animation loop.
	 */
	public void releaseImages() {
		titleLogo = null;
		backgroundImage = null;
		animationThread = null;
		System.gc();
	}
}
