/**
 * Animated map object; touching it can start a scene or an action.
 */
public class Projectile extends Geometry {
	/**
	 * Screen position of the frame's top-left corner, shifted by the stage movement in update and
	 * compared with the hero box in activate.
	 */
	public int x;
	public int y;
	public int frameWidth;
	public int frameHeight;
	/**
	 * Map tile coordinates, used only to recognise particular objects for scene changes and for
	 * switching off.
	 */
	public int tileX;
	public int tileY;

	Sprite sprite;
	int kind = 0;

	GameCanvasView game;

	int frame;
	int frameCount;
	/**
	 * Set only by setup and cleared by reset, by update's event checks and when a battle starts;
	 * while it is false, draw, update and activate all do nothing.
	 */
	boolean active;
	/**
	 * A hidden object is not drawn but still moves, animates and can be touched.
	 */
	boolean hidden;

	/* Action-table action codes indexed by (kind-51). -1 = not a valid action */
	public static final int[] battleGroups = { -1, -1, 0, -1, 1, 2,
		                                  3, -1, -1, -1, -1, -1,
		                                 -1, -1, 4, 5, 6, -1,
		                                  7, 8, 9, -1, 10, 11,
		                                 -1, 12, -1 };

	public Projectile(GameCanvasView view) {
		game = view;
		active = false;
	}

	public void draw() {
		if (!active)
			return;
		if (hidden)
			return;
		// Frames sit side by side in the sheet, so frame 2 of a 24 px wide frame is read from x
		// 48.
		game.drawSprite(x, y, frameWidth, frameHeight, frameWidth * frame, 0, sprite, true);
	}

	public void update() {
		if (!active)
			return;

		// Adding StageController's per-frame deltas keeps x and y in step with the stage movement,
		// so they stay comparable with StageController.worldX and worldY in activate.
		x += StageController.moveDeltaX;
		y += StageController.moveDeltaY;

		// Once one of these event or chapter flags is set, the matching object (found by tile
		// position or by kind 73 or 76) switches itself off before animating, and stays off until
		// setup runs again.
		if (GameCanvasView.eventSeen[39] && tileX == 28 && tileY == 13
				&& GameCanvasView.mapIndex == 1) {
			active = false;
			return;
		}
		if (StageController.chapterOneFlags[4] && tileX == 11 && tileY == 4
				&& GameCanvasView.mapIndex == 2) {
			active = false;
			return;
		}
		if (GameCanvasView.eventSeen[12] && tileX == 17 && tileY == 14) {
			active = false;
			return;
		}
		if (GameCanvasView.eventSeen[14] && tileX == 9 && tileY == 6) {
			active = false;
			return;
		}
		if (GameCanvasView.eventSeen[87] && kind == 73) {
			active = false;
			return;
		}
		if (GameCanvasView.eventSeen[90] && kind == 76) {
			active = false;
			return;
		}
		updateAnim();
		// Any direction flag triggers a contact test with useAction false, so walking into the
		// object can start a battle or a scene; the returned kind is discarded here.
		if (Flags.upFlag || Flags.downFlag || Flags.leftFlag
				|| Flags.rightFlag) {
			activate(false);
		}
		// frame cycles through 0..frameCount-1; with 4 frames it runs 0, 1, 2, 3, 0.
		frame++;
		if (frame >= frameCount)
			frame = 0;
	}

	/**
	 * Returns kind when the hero box overlaps this object, otherwise 0, and only while
	 * GameState.state is 1. With useAction true, only kinds without an action, or kind 74 on
	 * maps 2 or 3 in chapter 2, are tested. Scene changes need useAction false and a valid target.
	 */
	int activate(boolean useAction) {
		if (!active) {
			return 0;
		}
		if (GameState.state != 1) {
			return 0;
		}
		int result = 0;
		// && binds before ||, so the battleGroups lookup runs only when the chapter-2 kind-74
		// clause fails, and the whole test passes whenever useAction is false.
		if (GameCanvasView.chapter == 2 && (GameCanvasView.mapIndex == 2 || GameCanvasView.mapIndex == 3)
				&& kind == 74 || battleGroups[kind - 51] < 0 || !useAction) {
			if (boxHitTest(StageController.worldX, StageController.worldY,
					StageController.heroWidth, StageController.heroHeight,
					x, y, frameWidth, frameHeight)) {
				result = kind;
				// startsBattle also writes battleGroup, so the scene-change paths below still
				// leave battleGroup set to this kind's group.
				if (!useAction && startsBattle()) {
					if (GameCanvasView.chapter == 0) {
						if (tileX == 17 && tileY == 14
								&& GameCanvasView.mapIndex == 1) {
							// dialogShowing and changeScene are cleared around resetScene, then changeScene is set
							// again before the next scene is chosen.
							GameState.dialogShowing = false;
							GameState.changeScene = false;
							game.resetScene();
							GameState.changeScene = true;
							if (StageController.chapterZeroFlags[3]) {
								GameState.nextScene = StageController.pickupSceneIds[1];
							} else {
								GameState.nextScene = StageController.pickupSceneIds[0];
							}
						} else if (tileX == 9 && tileY == 6
								&& GameCanvasView.mapIndex == 2) {
							GameState.dialogShowing = false;
							GameState.changeScene = false;
							game.resetScene();
							GameState.changeScene = true;
							if (StageController.chapterZeroFlags[4]) {
								GameState.nextScene = StageController.switchSceneIds[1];
							} else {
								GameState.nextScene = StageController.switchSceneIds[0];
							}
						} else {
							// Any other object here deactivates itself and starts its battle by
							// setting state 3; later activate calls return 0 because state is no
							// longer 1.
							active = false;
							GameCanvasView.battleGroup = battleGroups[kind - 51];
							GameState.state = 3;
						}
					} else if (GameCanvasView.chapter == 1) {
						if (tileX == 28 && tileY == 13
								&& GameCanvasView.mapIndex == 1) {
							GameState.dialogShowing = false;
							GameState.changeScene = false;
							game.resetScene();
							GameState.changeScene = true;
							if (StageController.chapterOneFlags[2]) {
								GameState.nextScene = StageController.keySceneIds[1];
							} else {
								GameState.nextScene = StageController.keySceneIds[0];
							}
						} else if (tileX == 11 && tileY == 4
								&& GameCanvasView.mapIndex == 2) {
							if (GameCanvasView.eventSeen[49]) {
								GameState.dialogShowing = false;
								GameState.changeScene = false;
								game.resetScene();
								GameState.changeScene = true;
								GameState.nextScene = 50;
							} else {
								GameState.dialogShowing = false;
								GameState.changeScene = false;
								game.resetScene();
								GameState.changeScene = true;
								GameState.nextScene = 49;
							}
						} else {
							active = false;
							GameCanvasView.battleGroup = battleGroups[kind - 51];
							GameState.state = 3;
						}
					} else if (GameCanvasView.chapter == 2) {
						// In chapter 2, kind 74 never starts anything: it returns the kind on maps
						// 2 and 3 and before event 87 has been seen.
						if ((GameCanvasView.mapIndex == 3 || GameCanvasView.mapIndex == 2)
								&& kind == 74) {
							return result;
						}
						if (!GameCanvasView.eventSeen[87] && kind == 74) {
							return result;
						}
						if (kind == 76 && !StageController.chapterTwoFlags[4]) {
							if (StageController.chapterTwoFlags[14]) {
								GameState.dialogShowing = false;
								GameState.changeScene = false;
								game.resetScene();
								GameState.changeScene = true;
								GameState.nextScene = 89;
							} else {
								GameState.dialogShowing = false;
								GameState.changeScene = false;
								game.resetScene();
								GameState.changeScene = true;
								GameState.nextScene = 88;
							}
							return result;
						}
						if (kind == 73) {

							GameState.dialogShowing = false;
							GameState.changeScene = false;
							game.resetScene();
							GameState.changeScene = true;
							// The 78 is replaced at once by a desertSceneIds entry. This branch
							// returns 0 instead of the kind, so the caller sees no contact even
							// though a scene change has been queued.
							GameState.nextScene = 78;
							if (StageController.chapterTwoFlags[13]) {
								GameState.nextScene = StageController.desertSceneIds[1];
							} else {
								GameState.nextScene = StageController.desertSceneIds[0];
							}
							return 0;
						}
						active = false;
						GameCanvasView.battleGroup = battleGroups[kind - 51];
						GameState.state = 3;
					}
				}
			}
			return result;
		}
		return 0;
	}

	/**
	 * Writes GameCanvasView.battleGroup as a side effect whenever the entry is valid.
	 */
	boolean startsBattle() {
		if (battleGroups[kind - 51] >= 0) {
			GameCanvasView.battleGroup = battleGroups[kind - 51];
			if (GameCanvasView.battleGroup >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After the chapter's flag 4 is set, objects that have an action are left as they were.
	 * posY is the bottom edge, so y sits one frame height above it. frameCount must be nonzero: a
	 * 96 px sheet with 4 frames gives 24 px frames. Kind 58 always uses 2 frames.
	 */
	public void setup(int posX, int posY, Sprite sprite, int frameCount,
			boolean hidden, int tileX, int tileY, int kind) {
		if (((StageController.chapterZeroFlags[4] && GameCanvasView.chapter == 0)
				|| (StageController.chapterOneFlags[4] && GameCanvasView.chapter == 1) || (StageController.chapterTwoFlags[4] && GameCanvasView.chapter == 2))
				&& battleGroups[kind - 51] >= 0) {
			if (battleGroups[kind - 51] >= 0)
				return;
		}
		this.kind = kind;
		this.sprite = sprite;
		frameHeight = sprite.getHeight();
		x = posX;
		y = posY - frameHeight;

		frame = 0;
		this.hidden = hidden;
		this.tileX = tileX;
		this.tileY = tileY;

		if (kind == 58) {
			frameWidth = sprite.getWidth() / 2;
			this.frameCount = 2;
		} else {
			frameWidth = sprite.getWidth() / frameCount;
			this.frameCount = frameCount;
		}
		active = true;
	}

	/**
	 * Does nothing; frames advance in update instead.
	 */
	void updateAnim() {
	}

	/**
	 * Returns the object to the inactive state. tileX, tileY and sprite keep their values until
	 * the next setup overwrites them.
	 */
	void reset() {
		x = 0;
		y = 0;
		frameWidth = 0;
		frameHeight = 0;
		kind = 0;
		frame = 0;
		frameCount = 0;
		active = false;
		hidden = false;
	}
}
