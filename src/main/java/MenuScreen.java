/*
 * Runs the title menu: it scrolls a background strip, draws six bars with labels, and turns key or
 * pointer input into a game start, a help or info page, exit, or a sound toggle. attachGame must
 * run before any drawing, since it takes the graphics context and the four images from the owner
 * in the order the constructor listed their paths. onMainMenu and the static selectedItem together
 * decide what update draws and what the next key does, while help paging uses the static helpLine.
 * Leaving the screen returns the pages through resetPages.
 */
import java.util.Vector;

public class MenuScreen extends Screen {
	private Sprite menuImage = null;
	private Sprite labelImage = null;
	private Sprite barImage = null;
	private Sprite bgImage = null;

	public static int tickCount = 0;
	public static int selectedItem;
	private static int helpLine;
	boolean onMainMenu = true;

	public static String[] helpTexts = { "游戏操作", "用方向键控制人物移动；", "打斗中的技能释放和物品",
			"的使用需要在选项中设置", "快捷按键；", "在选项的任务中将对需要", "完成的任务做跟踪指示；",
			"确定或继续对话按中间键" };
	public static final String[] footerTexts = { "", "", "", "", "内容提供:示例工作室",
			"示例代理发行", "电话:4000000000", "email: sms@publisher.example" };

	int scrollOffset = 0;
	/**
	 * Bar row for each unselected item; a selected item always uses row 1. While entry 6
	 * is 0, key navigation stays within items 0..5.
	 */
	int[] itemFrames = { 2, 2, 2, 2, 2, 2, 0 };

	public MenuScreen() {
		// The order of these four paths has to match the order of the four nextPage calls in
		// attachGame, which take the images back one by one.
		imagePaths = new Vector();
		imagePaths.addElement("/res/menu.png");
		imagePaths.addElement("/res/start.png");
		imagePaths.addElement("/res/bar.png");
		imagePaths.addElement("/res/bg.png");
	}

	public void attachGame(GameCanvasView owner) {
		game = owner;
		// Selection, scroll and page state are reset on each attach, but helpLine is static and
		// keeps its last value between visits.
		selectedItem = 0;
		scrollOffset = 0;
		onMainMenu = true;

		graphics = game.graphics;
		menuImage = game.nextPage();
		labelImage = game.nextPage();
		barImage = game.nextPage();
		bgImage = game.nextPage();

		// Track 0 is the first name in SoundManager's track list; resume starts the player only
		// while sound is not muted.
		GameCanvasView.soundManager.playTrack(0);
		SoundManager.resume();
	}

	public void onLeave() {
		if (game != null) {
			game.resetPages();
		}
	}

	/**
	 * Fire and the left soft key confirm, down and right step forward, up and left step back.
	 */
	public void onKeyDown(int keyCode) {
		switch (keyCode) {
		case GameCanvasView.keyFire:
		case GameCanvasView.keyLeftSoft:
			// On a help or info page, confirm just returns to the main menu with item 0 selected,
			// whichever page was showing.
			if (!onMainMenu) {
				selectedItem = 0;
				onMainMenu = true;
				return;
			}
			switch (selectedItem) {
			// Items 0 and 1 both flag a new game, unload the music and hand over to the loading
			// screen.
			case 0:
				GameCanvasView.startNewGame = true;
				GameCanvasView.soundManager.unload();
				game.loadingScreen.startScreenWith(this, GameCanvasView.gameState,
						true);
				return;
			case 1:
				GameCanvasView.startNewGame = true;
				GameCanvasView.soundManager.unload();
				game.loadingScreen.startScreenWith(this, GameCanvasView.gameState,
						true);
				return;
			// Items 2 and 3 open a page; update then picks help or info from the item that is
			// still selected.
			case 2:
				onMainMenu = false;
				return;
			case 3:
				onMainMenu = false;
				return;
			case 4:
				GameCanvasView.soundManager.unload();
				game.requestExit();
				return;
			case 5:
				// Item 5 flips the static muted flag and stops or restarts the current player to
				// match.
				if (SoundManager.muted) {
					SoundManager.muted = false;
					SoundManager.resume();
				} else {
					SoundManager.muted = true;
					SoundManager.mute();
				}
				return;
			default:
				return;
			}
		case GameCanvasView.keyRight:
			if (onMainMenu) {
				selectedItem++;
				// Past item 5 the index wraps to 0 only while itemFrames[6] is 0; for example item
				// 5 followed by right gives item 0.
				if (selectedItem > 5 && itemFrames[6] == 0) {
					selectedItem = 0;
				}
				return;
			}
			// On the help page, right moves one line on and wraps to 0 after the last of the eight
			// help lines.
			if (selectedItem == 2) {
				helpLine++;
				if (helpLine > helpTexts.length - 1) {
					helpLine = 0;
				}
			}
			return;
		case GameCanvasView.keyLeft:
			if (onMainMenu) {
				selectedItem--;
				if (selectedItem < 0) {
					if (itemFrames[6] == 0) {
						selectedItem = 5;
					} else {
						selectedItem = 6;
					}
				}
				return;
			} else {
				if (selectedItem == 2) {
					helpLine--;
					if (helpLine <= 0) {
						helpLine = 0;
						return;
					}
				}
				return;
			} 
			case GameCanvasView.keyDown: 
				if (onMainMenu) {
				selectedItem++;
				if (selectedItem > 5 && itemFrames[6] == 0) {
					selectedItem = 0;
				}
			} else {
				if (selectedItem == 2) {
					helpLine++;
					if (helpLine > helpTexts.length - 1) {
						helpLine = 0;
					}
				}
			}
			return;
		case GameCanvasView.keyUp:
			if (onMainMenu) {
				selectedItem--;
				if (selectedItem < 0) {
					if (itemFrames[6] == 0) {
						selectedItem = 5;
					} else {
						selectedItem = 6;
					}
				}
			} else if (selectedItem == 2) {
				helpLine--;
				if (helpLine <= 0) {
					helpLine = 0;
				}
			}
		default:
			return;
		}
	}

	public void onPointerPressed(int x, int y) {
		for (int i = 0; i < 7; i++) {
			// Rows are 24 px apart starting at y 95, each hit band 12 px tall with x strictly
			// between 95 and 165; row 0 takes y 96..107 and row 1 takes y 120..131. A first tap on
			// a row only selects it, and a second tap on the selected row performs its action.
			if (y > i * 24 + 5 + 90 && y < i * 24 + 5 + 13 + 90 && x > 95
					&& x < 165) {
				if (i == 0) {
					if (i != selectedItem) {
						selectedItem = i;
					} else {
						GameCanvasView.startNewGame = true;
						GameCanvasView.soundManager.unload();
						game.loadingScreen
								.startScreenWith(this, GameCanvasView.gameState, true);
					}
				} else if (i == 1) {
					if (i != selectedItem) {
						selectedItem = i;
					} else {
						GameCanvasView.startNewGame = true;
						GameCanvasView.soundManager.unload();
						game.loadingScreen
								.startScreenWith(this, GameCanvasView.gameState, true);
					}
				} else if (i == 2) {
					if (i != selectedItem) {
						selectedItem = i;
					} else {
						onMainMenu = false;
					}
				} else if (i == 3) {
					if (i != selectedItem) {
						selectedItem = i;
					} else {
						onMainMenu = false;
					}
				} else if (i == 4) {
					if (i != selectedItem) {
						selectedItem = i;
					} else {
						GameCanvasView.soundManager.unload();
						game.requestExit();
					}
				} else if (i == 5) {
					// Row 5 is only ever selected by pointer; the pointer sound toggle sits on row
					// 6.
					if (i != selectedItem) {
						selectedItem = i;
					}
				} else if (i == 6) {
					if (i != selectedItem) {
						selectedItem = i;
					} else {
						if (SoundManager.muted) {
							SoundManager.muted = false;
							SoundManager.resume();
						} else {
							SoundManager.muted = true;
							SoundManager.mute();
						}
					}
				}
			}
		}
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onKeyUp(int keyCode) {
	}

	public void update() {

		if (onMainMenu) {
			drawScrollBackground();
		} else {
			// Only items 2 and 3 ever set onMainMenu to false, so these two branches cover every
			// page state.
			if (selectedItem == 2) {
				drawHelp(true);
			} else if (selectedItem == 3) {
				drawHelp(false);
			}
		}

		System.gc();

	}

	/**
	 * Help lines start at helpLine; the info lines always start at 0.
	 */
	public void drawHelp(boolean isHelp) {
		if (isHelp) {
			game.drawScrollList(helpTexts, helpLine);
		} else {
			game.drawScrollList(footerTexts, 0);
		}
	}

	public void drawScrollBackground() {
		// When the image from the current offset still covers the screen, one draw is enough.
		// Otherwise the strip is drawn in two pieces. With a 300 px image, a 240 px screen and an
		// offset of -100, 200 px from source x 100 go to x 0, and 40 px from source x 0 go to x
		// 200.
		if ((bgImage.getWidth() + scrollOffset) >= screenWidth) {
			game.drawSprite(0, 75, screenWidth, bgImage.getHeight(), Math
					.abs(scrollOffset), 0, bgImage, true);
		} else {
			game.drawSprite(0, 75, bgImage.getWidth() + scrollOffset,
					bgImage.getHeight(), Math.abs(scrollOffset), 0,
					bgImage, true);
			game.drawSprite(bgImage.getWidth() + scrollOffset, 75,
					screenWidth - (bgImage.getWidth() + scrollOffset),
					bgImage.getHeight(), 0, 0, bgImage, true);
		}
		// The strip moves 2 px left per frame, and one image width is added back once the offset
		// reaches minus the width, so a 300 px image cycles through offsets 0, -2 ... -298.
		scrollOffset -= 2;
		if (scrollOffset <= -bgImage.getWidth()) {
			scrollOffset += bgImage.getWidth();
		}

		// The menu art is drawn twice side by side, with the second copy starting at the first
		// copy's right edge and passing false as the last argument.
		game.drawSprite(0, 0, menuImage.getWidth(), menuImage.getHeight(), 0, 0,
				menuImage, true);
		game.drawSprite(menuImage.getWidth(), 0, menuImage.getWidth(), menuImage
				.getHeight(), 0, 0, menuImage, false);
		drawMenu();
	}

	/**
	 * barImage holds three stacked rows, and which (0..2) selects one. The row is drawn once
	 * ending at centerX and once starting there.
	 */
	void drawItem(int which, int yOffset) {
		game.drawSprite(centerX - barImage.getWidth(), yOffset,
				barImage.getWidth(), barImage.getHeight() / 3, 0,
				(which * barImage.getHeight()) / 3, barImage, true);
		game.drawSprite(centerX, yOffset, barImage.getWidth(),
				barImage.getHeight() / 3, 0, (which * barImage.getHeight()) / 3, barImage, false);
	}

	/**
	 * Six rows spaced a third of the bar height apart; a 72 px bar gives y = 85, 109, 133 and
	 * so on. Bar labels are eighths of labelImage: row i uses label i, and row 5 uses label 7 while
	 * muted.
	 */
	public void drawMenu() {
		for (int i = 0; i < 6; i++) {
			if (selectedItem == i) {
				drawItem(1, 85 + (barImage.getHeight() * i) / 3);
			} else {
				drawItem(itemFrames[i], 85 + (barImage.getHeight() * i) / 3);
			}
			if (i == 5) {
				// Labels sit 5 px below the top of their bar (90 instead of 85) and are centered
				// on the screen width.
				if (SoundManager.muted) {
					game.drawSprite(
							(GameCanvasView.screenWidth - labelImage.getWidth()) / 2,
							90
									+ (barImage.getHeight() * i) / 3,
							labelImage.getWidth(), labelImage.getHeight() / 8, 0,
							7 * (labelImage.getHeight() / 8), labelImage, true);
				} else {
					game.drawSprite(
							(GameCanvasView.screenWidth - labelImage.getWidth()) / 2,
							90
									+ (barImage.getHeight() * i) / 3,
							labelImage.getWidth(), labelImage.getHeight() / 8, 0,
							i * (labelImage.getHeight() / 8), labelImage, true);
				}
			} else {
				game.drawSprite(
						(GameCanvasView.screenWidth - labelImage.getWidth()) / 2,
						90 + (barImage.getHeight() * i) / 3,
						labelImage.getWidth(), labelImage.getHeight() / 8, 0, i
								* (labelImage.getHeight() / 8), labelImage, true);
			}
		}
	}
}
