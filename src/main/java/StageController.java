/**
 * Controls the hero in two modes, chosen by GameCanvasView.battleMode: a side-view battle run by
 * an actionState machine over sprite sheets 0 to 10, and a tile-map walk where moveMode is the
 * facing and pixelX/pixelY are map pixels. update() runs once per tick. It consumes key flags from
 * Flags, then either advances battle animations and skill timers or steps the hero, and it ends
 * with scrollCamera(); together with the map part of update this shifts GameState.blockX/blockY
 * and offsetX/offsetY to keep the hero near fixed screen points. Talking, and stepping on event or
 * exit tiles, read the static progress flags to set GameState.nextScene or mapIndex, and most
 * state is static and shared with the other game classes. setPosition(…, true) must run before
 * battle ticks that read frame sizes, and selectExitTable before any exit lookup; render() draws
 * through drawHero.
 */
public class StageController extends Geometry {
    /**
     * These three tables and damagePercents each have six entries, one per skill index, matching
     * attackFrames and attackTimers.
     */
    public static final int[] hitboxWidths = {14, 14, 50, 60, 40, 50};
    public static final int[] hitboxOffsetsY = {4, 0, 40, 30, 0, 40};
    /**
     * Percent multipliers, applied as value * percent / 100 with integer division. update reads
     * entry 1 for state 4, entry 3 for skill 3 and entry 4 for skill 4; for example, 42 * 150 /
     * 100 gives 63.
     */
    public static final int[] damagePercents = {100, 200, 150, 150, 300, 0};

    public static final int[] recoilDistances = {0, 0, 0, 0, 0, 150};
    /**
     * Step 0 to 3 in the walk cycle. It wraps at 4 and indexes animOrder in both the map walk and
     * battle state 10.
     */
    int walkFrameIndex = 0;
    /**
     * 0 faces left and 1 faces right in battle. drawHero mirrors sprites with facingRight only
     * when this is 1, and moveLeft/moveRight set it on the first press in a new direction.
     */
    public static int facingDirection;
    /**
     * Turns the four walk steps into sprite columns, so column 0 plays between columns 1 and 2 and
     * three frames make a four-step cycle.
     */
    int[] animOrder = {0, 1, 0, 2};
    /**
     * Battle position of the rest frame (state 9), top-left. Other states are drawn at offsets
     * from it equal to their size difference from the rest frame.
     */
    public static int screenX, screenY;
    /**
     * Battle state index shared by fightSprites, stateFrames, stateFrameCounts and the size
     * tables. 9 is rest, the only state from which skills and the basic attack start, and 10 is
     * walking. State 2 is drawn with jumpOffsets.
     */
    public static int actionState;
    /**
     * Current frame of each of the 11 states. Most are advanced in update, but state 9 advances in
     * drawHero and state 7 in drawHero while skill 4 runs.
     */
    public static int[] stateFrames = new int[11];
    /**
     * Frames per sheet for each state. setPosition also divides each sheet's width by this to get
     * the frame width, so these counts must match the artwork.
     */
    public static int[] stateFrameCounts = {2, 1, 5, 2, 4, 3, 3, 4, 2, 3, 3};
    /**
     * Zero until setPosition runs with battle set. Any hit box or draw offset computed before then
     * uses zero sizes.
     */
    public static final int[] stateWidths = new int[11];
    public static final int[] stateHeights = new int[11];
    /**
     * Battle walk step per tick, also the battle camera step. For example, 9 pixels a tick.
     */
    private static int walkSpeed = 9;
    /**
     * One flag per skill 0 to 5, set by tryStartAttack. tickAttacks clears a flag once its timer
     * reaches 0, and update's lingering-skill blocks clear flags 2 to 5.
     */
    public static boolean[] attackActive = new boolean[6];
    /**
     * Ticks since skill 4 began. Hit probes place its projectile chargeTicks * 10 pixels from the
     * hero, drawing places it twice as far, and the skill ends at 9 ticks or when its animation
     * finishes.
     */
    private int chargeTicks = 0;
    /**
     * Compared with 4 in talkInChapterZero and reset by clearStateFlags; this class never
     * increases it.
     */
    public static int pegsCut = 0;
    /**
     * Chapter 0 progress read by talkInChapterZero (entries 0, 1, 2, 4) and tryTriggerEvent (entry
     * 1). Entry 1 is set here once four pegs are cut.
     */
    public static boolean[] chapterZeroFlags = {false, false, false, false, false};
    /**
     * Scene ids for NPC 51 in chapter 0, picked by pegsCut and chapterZeroFlags.
     */
    public static int[] officerSceneIds = {0, 2, 3, 4};

    /**
     * tryTriggerEvent plays entry 0 for the chapter 0 door tile before chapterZeroFlags[1], and
     * entry 1 once after it, guarded by doorOpened.
     */
    public static int[] doorSceneIds = {6, 7};

    public static int[] pickupSceneIds = {11, 12};

    public static int[] switchSceneIds = {13, 14};

    /**
     * Chapter 1 progress. talkInChapterOne reads entries 0 to 5, 8, 10 and 11, and tryTriggerEvent
     * reads entry 5; none are written here except by clearStateFlags.
     */
    public static boolean[] chapterOneFlags = {false, false, false, false, false, false, false, false, false, false, false, false};

    public static int[] leaderSceneIds = {16, 17, 18, 19, 20, 21};

    public static int[] gateSceneIds = {22, 23};

    /**
     * Entry 0 decides between the last two portalSceneIds for NPC 61 in chapter 1.
     */
    public static boolean[] gateOpenFlags = {false, false};

    /**
     * Entry 0 decides between the last two shopSceneIds for NPC 62 in chapter 1.
     */
    public static boolean[] chestOpenFlags = {false, false};

    /**
     * Three scenes for NPC 61 in chapter 1: entry 0 while event 18 is seen and 28 is not,
     * otherwise entry 2 with gateOpenFlags[0] set or entry 1 without it.
     */
    public static int[] portalSceneIds = {24, 26, 27};

    public static int[] shopSceneIds = {28, 30, 32};

    public static int[] bossSceneIds = {33, 34, 35};

    public static int[] keySceneIds = {38, 39};

    public static int[] adviserSceneIds = {45, 46, 47};

    public static int[] bridgeSceneIds = {49, 50};

    /**
     * Chapter 2 progress. talkInChapterTwo, moveRight and tryTriggerEvent read entries 0 to 7, 9
     * to 12 and 14.
     */
    public static boolean[] chapterTwoFlags = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};

    public static int[] townSceneIds = {62, 63, 64, 65, 66};

    public static int[] fieldSceneIds = {67};

    public static int[] caveSceneIds = {68};

    public static int[] lakeSceneIds = {69, 70};

    public static int[] forestSceneIds = {71, 72};

    public static int[] templeSceneIds = {73, 74, 75};

    public static int[] ruinSceneIds = {76, 77, 78};

    public static int[] towerSceneIds = {79, 80, 81};

    public static int[] cliffSceneIds = {82, 83};

    public static int[] endingSceneIds = {84};

    public static int[] desertSceneIds = {85, 86, 87};

    public static int[] snowSceneIds = {88, 89, 90};

    public static int[] finalSceneIds = {94, 95};


    /**
     * Collaborators passed to the constructor. game draws and resets scenes, actorGroup resolves
     * battle hits, and effectPool reports the touched NPC.
     */
    public GameCanvasView game;
    /**
     * actors[0] bounds the battle scroll in scrollCamera, and its damage flags and position drive
     * the overlay and the miss text in drawHero.
     */
    public ActorGroup actorGroup;
    public EffectPool effectPool;
    /**
     * Pixels the hero's screen position moved this tick because of scrolling (worldX/worldY on the
     * map, screenX in battle). update zeroes them first, so they stay 0 on ticks without a scroll.
     */
    public static int moveDeltaX, moveDeltaY;
    /**
     * Hero's top-left on screen in map mode, where drawHero draws it. worldY is heroHeight above
     * the feet.
     */
    public static int worldX, worldY;
    /**
     * Hero position in map pixels: pixelX is the left edge and pixelY the feet row, not the top.
     * Dividing by 16 gives the tile column and row used for every collision and exit check.
     */
    public static int pixelX, pixelY;
    /**
     * Map walk step and map scroll step per tick. In battle it is the backdrop step, halved for
     * the slow layer.
     */
    private static int moveStep = 6;
    /**
     * Map facing: 0 right, 1 down, 2 left, 3 up, set by the move methods. It also selects the
     * sprite row in mapSprites[2] and the trigger probes in tryTriggerEvent.
     */
    public static int moveMode;
    /**
     * Map collision box: probes use the hero's left and right edges (pixelX and pixelX +
     * heroWidth) and the feet row.
     */
    public static int heroWidth = 16;
    public static int heroHeight = 36;
    /**
     * Screen x the camera holds the hero at while facing right; facing left uses screenWidth minus
     * this.
     */
    int holdX = 80;
    /**
     * Screen y the map camera in update pulls worldY toward.
     */
    int homeY = 100;
    public static boolean pauseFlag, gameOverFlag;
    /**
     * Screen x scrollCamera pulls worldX toward. Facing right or left resets it from holdX; facing
     * up or down keeps the last value.
     */
    int targetX = 0;

    /**
     * Ticks each skill's timer runs after it starts. For example, skill 0 runs 18 ticks, and state
     * 3 ends its slide once fewer than 9 remain.
     */
    public static final int[] attackFrames = {18, 48, 60, 24, 90, 120};
    /**
     * Counted down by tickAttacks. A positive value blocks restarting that skill and makes
     * hasActiveAttack true; after expiring it sits at -1.
     */
    public static int[] attackTimers = new int[6];
    int attackPhase = 0;
    public static int lastTileId = 0;
    public static boolean sceneChanged = false;
    /**
     * Set when actorGroup.checkCollision reports contact during state 3 or skill 4. Damage is then
     * dealt once through dispatchAll and the flag clears.
     */
    boolean hasPendingShot = false;
    /**
     * Battle lockout: each tick spent in an attack state sets it to 10, and it counts down only in
     * states 1, 9 and 10. Fire and up are ignored while it is positive.
     */
    int cooldown = 0;
    /**
     * Position in the chapter 1 map 3 exit sequence kept by advanceComboChain. It also picks which
     * of scenes 41 to 44 the tile 46 trigger plays.
     */
    int comboStep = 0;
    /**
     * Set by selectExitTable. The entry at mapIndex becomes entryEventId, and an event-layer code
     * found in it gives the destination index.
     */
    int[] exitTable;
    /**
     * Exit codes per chapter. Lookups take the first match, so in chapter 1 code 20 matches index
     * 0 even though entries 5 to 7 are also 20.
     */
    int[] chapterZeroExits = {10, 11, 12, 13};
    int[] chapterOneExits = {20, 21, 22, 23, 24, 20, 20, 20};
    int[] chapterTwoExits = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45};

    /**
     * Each entry equals its own index and there are 19 of them, so exitMaps[ix] is ix for any
     * exitTable index.
     */
    int[] exitMaps = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

    /**
     * Which of the four combo scenes has played. Each touch of tile 46 replaces the array with
     * only the current step marked, so a scene replays after the step changes.
     */
    boolean[] comboHit = new boolean[4];

    /**
     * One-time guard shared by three triggers: the chapter 0 door's second scene, the chapter 1
     * gate's second scene and scene 94 on chapter 2 map 2.
     */
    public static boolean doorOpened = false;
    /**
     * One-time guards for chapter 2 triggers: 0 for tile 46 going up, 1 for tile 48 going down, 2
     * for tile 47 going left on map 0.
     */
    public static boolean[] usedFlags = {false, false, false};

    /**
     * Vertical offset per frame of state 2, added in drawFrame. Its five entries match
     * stateFrameCounts[2], and frame 2 is 18 pixels up.
     */
    int[] jumpOffsets = {-8, -14, -18, -14, -8};


    public StageController(GameCanvasView view, ActorGroup manager, EffectPool handler) {
        game = view;
        actorGroup = manager;
        effectPool = handler;
        // The map starts facing right, so scrollCamera targets holdX.
        moveMode = 0;
    }


    /**
     * Places the hero. With battle set, the battle state is reset. Otherwise px/py give the feet in
     * screen coordinates and are converted to map pixels.
     */
    public void setPosition(int px, int py, boolean battle) {
        if (battle) {
            attackActive = new boolean[6];
            attackTimers = new int[6];
            attackPhase = 0;
            // Battle starts at rest, facing right, with no skill running and every frame counter
            // at 0.
            actionState = 9;
            facingDirection = 1;
            for (int i = 0; i < stateFrames.length; i++) stateFrames[i] = 0;
            // Frame sizes must be set before screenY below reads stateHeights[6].
            // GameState.fightSprites needs at least 11 sheets here. Example: a 100-pixel-wide
            // sheet for state 2 (5 frames) gives frames 20 wide.
            for (int i = 0; i < stateFrameCounts.length; i++) {
                stateWidths[i] = GameState.fightSprites[i].getWidth() / stateFrameCounts[i];
                stateHeights[i] = GameState.fightSprites[i].getHeight();
            }

            // Example: px 50 and py 200 with stateHeights[6] 50 give screenX 80 and screenY 180.
            screenX = px + 30;
            screenY = py - stateHeights[6] + 30;
        } else {
            worldX = px;
            // worldY is the top of the sprite, but pixelY below is built from py, so it holds the
            // feet row.
            worldY = py - heroHeight;
            // Adds the scrolled map origin, blockX tiles of 16 minus offsetX. Example: blockX 3,
            // offsetX -4 and worldX 80 give 48 + 4 + 80 = 132.
            pixelX = GameState.blockX * 16 - GameState.offsetX + worldX;
            pixelY = GameState.blockY * 16 - GameState.offsetY + py;
        }
    }

    /**
     * Starts a new run by replacing all progress flags and attack bookkeeping with fresh all-false
     * or zero arrays, and the peg count with zero. attackActive and positions are left as they are.
     */
    void clearStateFlags() {
        pegsCut = 0;
        chapterZeroFlags = new boolean[5];
        chapterOneFlags = new boolean[12];
        gateOpenFlags = new boolean[2];
        chestOpenFlags = new boolean[2];
        chapterTwoFlags = new boolean[15];
        attackTimers = new int[6];
        attackPhase = 0;
        lastTileId = 0;
        sceneChanged = false;
        hasPendingShot = false;
        cooldown = 0;
        comboStep = 0;
        comboHit = new boolean[4];
        doorOpened = false;
        usedFlags = new boolean[3];
    }

    /**
     * Same resets as clearStateFlags, leaving progress flags, pegsCut, doorOpened and usedFlags as
     * they are.
     */
    void resetAttackState() {
        attackTimers = new int[6];
        attackPhase = 0;
        lastTileId = 0;
        sceneChanged = false;
        hasPendingShot = false;
        cooldown = 0;
        comboStep = 0;
        comboHit = new boolean[4];
    }

    /**
     * Vertical camera toward a hero whose feet, at worldY + py, should sit at boxHeight -
     * targetY. More than viewH away, it shifts by viewH. Closer, it shifts by the distance mod 16,
     * so 5 pixels off moves 5. Scrolling stops at blockY 0 and at the last block row.
     */
    void scrollTowardY(int py, int targetY, int viewH) {
        // worldY + py below the target minus viewH means the feet sit far above the target on
        // screen, so the map moves down by viewH.
        if (worldY + py < GameCanvasView.boxHeight - targetY - viewH) {
            if (GameState.blockY > 0) {
                worldY += viewH;
                moveDeltaY = viewH;
                GameState.offsetY += viewH;
                if (GameState.offsetY >= 0) {
                    GameState.offsetY -= 16;
                    GameState.blockY--;
                }
            }
        } else if (worldY + py > GameCanvasView.boxHeight - targetY + viewH) {
            // blockY cannot pass gridRows - viewRows, the last row block at which the view still
            // fits inside the grid.
            if (GameState.blockY < StageMap.gridRows - StageMap.viewRows) {
                moveDeltaY = -viewH;
                worldY -= viewH;
                GameState.offsetY -= viewH;
                if (GameState.offsetY <= -16) {
                    GameState.offsetY += 16;
                    GameState.blockY++;
                }
            }
        } else if (worldY + py > GameCanvasView.boxHeight - targetY) {
            if (GameState.blockY < StageMap.gridRows - StageMap.viewRows) {
                int t = (worldY + py - (GameCanvasView.boxHeight - targetY)) % 16;
                moveDeltaY = -t;
                worldY -= t;
                GameState.offsetY -= t;
                if (GameState.offsetY <= -16) {
                    GameState.offsetY += 16;
                    GameState.blockY++;
                }
            }
        } else if (worldY + py < GameCanvasView.boxHeight - targetY) {
            if (GameState.blockY > 0) {
                int t = (GameCanvasView.boxHeight - targetY - (worldY + py)) % 16;
                moveDeltaY = t;
                worldY += t;
                GameState.offsetY += t;
                if (GameState.offsetY >= 0) {
                    GameState.offsetY -= 16;
                    GameState.blockY--;
                }
            }
        } else {
            moveDeltaY = 0;
        }
    }

    void scrollCamera() {
        if (GameCanvasView.battleMode) {
            // screenX + 25 is treated as the hero's centre. Outside a 30-pixel band around
            // mid-screen, hero and backdrop scroll back toward it; with screenWidth 240 the band
            // is 105 to 135.
            if (screenX + 25 > GameCanvasView.screenWidth / 2 + 15) {
                // Scrolling left also moves the scene, so it needs actors[0].x above walkSpeed;
                // otherwise the hero stays off-centre.
                if (actorGroup.actors[0].x > walkSpeed) {
                    screenX -= walkSpeed;
                    moveDeltaX = -walkSpeed;
                    GameState.backdropOffset -= moveStep;
                    // Background offsets wrap in an 88-pixel period; the slow one moves half
                    // as fast (3 pixels for moveStep 6).
                    if (GameState.backdropOffset <= -88) GameState.backdropOffset += 88;
                    GameState.backdropSlowOffset -= moveStep / 2;
                    if (GameState.backdropSlowOffset <= -88) GameState.backdropSlowOffset += 88;
                }
            } else if (screenX + 25 < GameCanvasView.screenWidth / 2 - 15)
            {
                // Mirror of the left case: actors[0]'s right edge must stay more than walkSpeed
                // inside the right screen edge.
                if (actorGroup.actors[0].x + actorGroup.actors[0].frameWidths[0] < GameCanvasView.screenWidth - walkSpeed)
                {
                    screenX += walkSpeed;
                    moveDeltaX = walkSpeed;

                    GameState.backdropOffset += moveStep;
                    if (GameState.backdropOffset >= 0) GameState.backdropOffset -= 88;
                    GameState.backdropSlowOffset += moveStep / 2;
                    if (GameState.backdropSlowOffset >= 0) GameState.backdropSlowOffset -= 88;
                }
            } else {
                moveDeltaX = 0;
            }
        } else {
            // Facing right holds the hero at holdX, facing left at the mirrored point. With
            // screenWidth 240 and holdX 80 that is 160.
            if (moveMode == 0) targetX = holdX;
            else if (moveMode == 2)
                targetX = GameCanvasView.screenWidth - holdX;
            else if (moveMode == 3) {
            }
            // More than one step right of the target: the map scrolls left by moveStep unless the
            // last column block already shows, and a crossed tile boundary moves blockX.
            if (worldX >= targetX + moveStep) {
                if (GameState.blockX < StageMap.gridCols - StageMap.viewCols) {
                    worldX -= moveStep;
                    moveDeltaX = -moveStep;
                    GameState.offsetX -= moveStep;
                    if (GameState.offsetX <= -16) {
                        GameState.offsetX += 16;
                        GameState.blockX++;
                    }
                }
            } else if (worldX <= targetX - moveStep) {
                // More than one step left of the target: the map scrolls right, but at blockX 0
                // only the leftover offset is scrolled out so the map's edge lands at screen x 0.
                if (GameState.blockX > 0) {
                    worldX += moveStep;
                    moveDeltaX = moveStep;
                    GameState.offsetX += moveStep;
                    if (GameState.offsetX >= 0) {
                        GameState.offsetX -= 16;
                        GameState.blockX--;
                    }
                } else if (GameState.blockX == 0) {
                    if (-GameState.offsetX >= moveStep) {
                        worldX += moveStep;
                        moveDeltaX = moveStep;
                        GameState.offsetX += moveStep;
                    } else {
                        worldX -= GameState.offsetX;
                        moveDeltaX = -GameState.offsetX;
                        GameState.offsetX = 0;
                    }
                }
            } else if (worldX - moveStep < targetX && worldX + moveStep > targetX) {
                if (worldX >= targetX) {
                    if (GameState.blockX < StageMap.gridCols - StageMap.viewCols) {
                        int p = worldX - targetX;
                        worldX -= p;
                        moveDeltaX = -p;
                        GameState.offsetX -= p;
                        if (GameState.offsetX <= -16) {
                            GameState.offsetX += 16;
                            GameState.blockX++;
                        }
                    }
                } else if (GameState.blockX > 0) {
                    int p = targetX - worldX;
                    moveDeltaX = p;
                    worldX += p;
                    GameState.offsetX += p;
                    if (GameState.offsetX >= 0) {
                        GameState.offsetX -= 16;
                        GameState.blockX--;
                    }
                }
            } else {
                moveDeltaX = 0;
            }
        }
    }

    /**
     * Runs once per battle tick. Each positive timer drops by 1, a timer at 0 clears its
     * attackActive flag and drops to -1 so the clear happens once, and negative timers stay as
     * they are. Example: skill 0 set to 18 is cleared on the 19th tick.
     */
    void tickAttacks() {
        for (int i = 0; i < attackTimers.length; i++) {
            if (attackTimers[i] > 0) {
                attackTimers[i]--;
            } else if (attackTimers[i] == 0) {
                attackActive[i] = false;
                attackTimers[i]--;
            }
        }
    }

    /**
     * keyCode is 0-based, while drugBindings and skillBindings hold 1-based keys, hence
     * keyCode + 1. A skill starts only from actionState 9. A key bound to a drug uses that drug
     * instead of a skill.
     */
    void tryStartAttack(int keyCode) {
        if (actionState != 9) return;
        // Drug keys are scanned before skills. drugBindings[i] is matched to item slot i, which
        // game.gameData.useItem receives.
        if (GameCanvasView.drugBindings != null) {
            for (int i = 0; i < GameCanvasView.drugBindings.length; i++) {
                if (keyCode + 1 == GameCanvasView.drugBindings[i]) {
                    game.gameData.useItem(i);
                    return;
                }
            }
        }

        if (actionState == 9 || actionState == 5 || actionState == 8) {
            // boundSkills[i] is a skill index 0 to 5 for slot i, and skillBindings[i] its key;
            // skillBindings must be at least as long as boundSkills.
            for (int i = 0; i < GameCanvasView.boundSkills.length; i++) {
                if (keyCode + 1 == GameCanvasView.skillBindings[i]) {
                    // Both checks return before anything changes, so a skill still on its timer or
                    // lacking mp costs nothing.
                    if (attackTimers[GameCanvasView.boundSkills[i]] > 0) return;
                    if (!hasEnoughEnergy(GameCanvasView.boundSkills[i])) return;
                    // Skills 0, 1, 3 and 4 switch to states 3, 4, 6 and 4. Skills 2 and 5 leave
                    // actionState at rest and run as overlays that update and drawHero advance.
                    // Each deducts GameData.skillCosts; for example, mp 30 with cost 12 leaves 18.
                    switch (GameCanvasView.boundSkills[i]) {
                        case 0:
                            actionState = 3;
                            GameCanvasView.mp -= GameData.skillCosts[GameCanvasView.boundSkills[i]];
                            stateFrames[actionState] = 0;
                            attackActive[0] = true;
                            attackTimers[0] = attackFrames[0];
                            attackPhase = 4;
                            break;
                        case 1:
                            actionState = 4;
                            GameCanvasView.mp -= GameData.skillCosts[GameCanvasView.boundSkills[i]];
                            stateFrames[actionState] = 0;
                            attackActive[1] = true;
                            attackTimers[1] = attackFrames[1];
                            attackPhase = 4;
                            break;
                        case 2:
                            GameCanvasView.mp -= GameData.skillCosts[GameCanvasView.boundSkills[i]];
                            stateFrames[actionState] = 0;
                            attackActive[2] = true;
                            attackTimers[2] = attackFrames[2];
                            break;
                        case 3:
                            actionState = 6;
                            GameCanvasView.mp -= GameData.skillCosts[GameCanvasView.boundSkills[i]];
                            stateFrames[actionState] = 0;
                            attackActive[3] = true;
                            attackTimers[3] = attackFrames[3];
                            break;
                        case 4:
                            actionState = 4;
                            GameCanvasView.mp -= GameData.skillCosts[GameCanvasView.boundSkills[i]];
                            stateFrames[actionState] = 0;
                            attackActive[4] = true;
                            attackTimers[4] = attackFrames[4];
                            chargeTicks = 0;
                            break;
                        case 5:
                            stateFrames[actionState] = 0;
                            GameCanvasView.mp -= GameData.skillCosts[GameCanvasView.boundSkills[i]];
                            attackActive[5] = true;
                            attackTimers[5] = attackFrames[5];
                            break;
                        default:
                            break;
                    }

                    // Only the first slot bound to the key is used.
                    return;
                }
            }
        }

    }

    /**
     * Lets update return to rest only when no other skill timer is still positive.
     */
    boolean hasActiveAttack() {
        for (int i = 0; i < 6; i++) {
            if (attackTimers[i] > 0) return true;
        }
        return false;
    }

    public void update() {
        // Zeroed each tick so a tick without scrolling reports no movement.
        moveDeltaX = 0;
        moveDeltaY = 0;
        // The popup lasts five ticks, messageFrame 0 to 4; drawHero raises it 2 pixels per frame.
        if (GameCanvasView.showMessage) {
            GameCanvasView.messageFrame++;
            if (GameCanvasView.messageFrame > 4) {
                GameCanvasView.messageFrame = 0;
                GameCanvasView.showMessage = false;
            }
        }

        // The right soft key opens the menu and is consumed; the left soft key sets
        // GameState.state 6.
        if (Flags.rightSoftFlag) {
            Flags.rightSoftFlag = false;
            GameState.menuVisible = true;
        } else if (Flags.leftSoftFlag) {
            GameState.state = 6;
        }

        // Timers tick before key handling, so a skill started this tick first counts down on the
        // next one.
        if (GameCanvasView.battleMode) {
            tickAttacks();
            switch (actionState) {
                // Basic attack: it hits on frame 1, the second-to-last of two, using the state 0
                // box placed by its size difference from rest, and returns to rest on frame 2.
                // Damage is attackBase plus stat bonus 2.
                case 0:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] == stateFrameCounts[0] - 1) {
                        actorGroup.checkHitAll(
                                screenX + (stateWidths[0] - stateWidths[9]),
                                screenY - (stateHeights[0] - stateHeights[9]),
                                stateWidths[0], stateHeights[0],
                                GameCanvasView.attackBase + game.getStatBonus(2),
                                facingDirection
                        );
                    } else if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        stateFrames[actionState] = 0;
                        actionState = 9;
                    }
                    break;
                case 1:
                    if (GameCanvasView.hp <= 0) {
                        // During a trial, losing sends the game to scene 57 instead of a death.
                        // changeScene is false while resetScene runs and is set true afterwards.
                        if (GameCanvasView.trialActive) {
                            actorGroup.actors[0].alive = false;
                            GameCanvasView.trialActive = false;
                            GameState.dialogShowing = false;
                            GameState.changeScene = false;
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 57;
                            GameState.state = 0;
                            GameState.repositionPlayer = false;
                            GameState.reloadMap = false;
                            GameCanvasView.fadeActive = false;
                        } else {
                            // Otherwise the hero goes back to rest, playerDead is set and music
                            // switches to track 5.
                            actionState = 9;
                            GameState.playerDead = true;
                            GameCanvasView.soundManager.unload();
                            GameCanvasView.soundManager.playTrack(5);
                            SoundManager.resume();
                        }
                    } else {
                        actionState = 9;
                    }
                    break;
                // Hits on frame 2 with the same box and damage as state 0. drawFrame raises that
                // frame by jumpOffsets[2], 18 pixels, and the state ends after five frames.
                case 2:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] == 2) {
                        actorGroup.checkHitAll(
                                screenX + (stateWidths[0] - stateWidths[9]),
                                screenY - (stateHeights[0] - stateHeights[9]),
                                stateWidths[0], stateHeights[0],
                                GameCanvasView.attackBase + game.getStatBonus(2),
                                facingDirection
                        );
                    } else if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        stateFrames[actionState] = 0;
                        actionState = 9;
                    }
                    break;
                // Skill 0's state. After its animation reaches the last frame, the hero holds that
                // frame and slides 13 pixels a tick in the facing direction until the timer drops
                // below half of attackFrames[0], or a screen edge stops it. A contact recorded
                // during the slide is dealt when the slide ends.
                case 3:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        if (attackTimers[0] < attackFrames[0] / 2) {
                            stateFrames[actionState] = 0;
                            actionState = 9;
                            if (hasPendingShot) {
                                actorGroup.dispatchAll(
                                        GameCanvasView.attackBase + game.getStatBonus(2)
                                );
                                hasPendingShot = false;
                                // Returning skips key handling and scrollCamera for this update.
                                return;
                            }
                        } else {
                            // Holding the last frame keeps the next increment past the count, so
                            // this branch runs again next tick.
                            stateFrames[actionState] = stateFrameCounts[actionState] - 1;
                            if (facingDirection == 0) {
                                if (screenX > 6) screenX -= 13;
                                else {
                                    stateFrames[actionState] = 0;
                                    actionState = 9;
                                    if (hasPendingShot) {
                                        actorGroup.dispatchAll(
                                                GameCanvasView.attackBase + game.getStatBonus(2)
                                        );
                                        hasPendingShot = false;
                                        return;
                                    }
                                }
                            } else if (facingDirection == 1) {
                                if (screenX < GameCanvasView.screenWidth - stateHeights[9] - 6) screenX += 13;
                                else {
                                    stateFrames[actionState] = 0;
                                    actionState = 9;
                                    if (hasPendingShot) {
                                        actorGroup.dispatchAll(
                                                GameCanvasView.attackBase + game.getStatBonus(2)
                                        );
                                        hasPendingShot = false;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Until contact is found, each tick probes actorGroup.checkCollision at
                    // screenX shifted 5 pixels toward the facing side, with 60 as the size.
                    if (!hasPendingShot) {
                        if (facingDirection == 0) {
                            hasPendingShot = actorGroup.checkCollision(
                                    screenX - 5, 60
                            );
                        } else {
                            hasPendingShot = actorGroup.checkCollision(
                                    screenX + 5, 60
                            );
                        }
                    }
                    break;
                // Skills 1 and 4 share this state. At its last frame it holds that frame, returns
                // to rest, adds one to chargeTicks and hits once with attackBase at
                // damagePercents[1], without the stat bonus; attackBase 40 gives 80.
                case 4:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        stateFrames[actionState] = stateFrameCounts[actionState] - 1;
                        actionState = 9;
                        chargeTicks++;

                        actorGroup.checkHitAll(
                                screenX + (stateWidths[0] - stateWidths[9]),
                                screenY - (stateHeights[0] - stateHeights[9]),
                                stateWidths[0], stateHeights[0],
                                GameCanvasView.attackBase * damagePercents[1] / 100,
                                facingDirection
                        );
                    }
                    break;
                // States 5, 7 and 8 only play their animation once and return to rest.
                case 5:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        stateFrames[actionState] = 0;
                        actionState = 9;
                    }
                    break;
                // Skill 3's state loops its animation and hits each time it wraps, at 150% of base
                // plus bonus; the attackActive[3] block below ends it when the timer runs out.
                case 6:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        stateFrames[actionState] = 0;
                        actorGroup.checkHitAll(
                                screenX + (stateWidths[0] - stateWidths[9]),
                                screenY - (stateHeights[0] - stateHeights[9]),
                                stateWidths[0], stateHeights[0],
                                (GameCanvasView.attackBase + game.getStatBonus(2)) * damagePercents[3] / 100,
                                facingDirection
                        );
                    }
                    break;
                case 7:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        stateFrames[actionState] = 0;
                        actionState = 9;
                    }
                    break;
                case 8:
                    stateFrames[actionState]++;
                    if (stateFrames[actionState] >= stateFrameCounts[actionState]) {
                        stateFrames[actionState] = 0;
                        actionState = 9;
                    }
                    break;
            }

            // Only one lingering skill advances per tick, checked in the order 2, 5, 3, 4. Skills
            // 2 and 5 loop frames of sheets 5 and 8 until their timers reach 0.
            if (attackActive[2]) {
                stateFrames[5]++;
                if (stateFrames[5] >= stateFrameCounts[5]) {
                    stateFrames[5] = 0;
                }
                if (attackTimers[2] <= 0) {
                    if (!hasActiveAttack()) {
                        actionState = 9;
                    }
                    attackActive[2] = false;
                    stateFrames[5] = 0;
                }
            } else if (attackActive[5]) {
                stateFrames[8]++;
                if (stateFrames[8] >= stateFrameCounts[8]) {
                    stateFrames[8] = 0;
                }
                if (attackTimers[5] <= 0) {
                    if (!hasActiveAttack()) {
                        actionState = 9;
                    }
                    attackActive[5] = false;
                    stateFrames[8] = 0;
                }
            } else if (attackActive[3]) {
                if (attackTimers[3] <= 0) {
                    if (!hasActiveAttack()) {
                        actionState = 9;
                    }
                    attackActive[3] = false;
                    stateFrames[6] = 0;
                }
            } else if (attackActive[4]) {
                chargeTicks++;
                if (chargeTicks >= 9) {
                    actionState = 9;
                    attackActive[4] = false;
                    stateFrames[7] = 0;
                    chargeTicks = 0;
                }
                if (chargeTicks > 0) {
                    if (!hasPendingShot) {
                        if (facingDirection == 0) {
                            hasPendingShot = actorGroup.checkCollision(
                                    screenX - chargeTicks * 10, stateWidths[7]
                            );
                        } else {
                            hasPendingShot = actorGroup.checkCollision(
                                    screenX + chargeTicks * 10, stateWidths[7]
                            );
                        }
                    }
                }
                if (chargeTicks >= 7 && hasPendingShot) {
                    actorGroup.dispatchAll(
                            (GameCanvasView.attackBase + game.getStatBonus(2)) * damagePercents[4] / 100
                    );
                    hasPendingShot = false;
                    // Returning here skips key handling, the cooldown update and scrollCamera for
                    // this tick.
                    return;
                }
            }

            // Only one action key is taken per tick, in this order. key1Flag to key6Flag pass
            // keyCode 0 to 5, and each is consumed.
            if (Flags.key1Flag) {
                Flags.key1Flag = false;
                tryStartAttack(0);
            } else if (Flags.key2Flag) {
                Flags.key2Flag = false;
                tryStartAttack(1);
            } else if (Flags.key3Flag) {
                Flags.key3Flag = false;
                tryStartAttack(2);
            } else if (Flags.key4Flag) {
                Flags.key4Flag = false;
                tryStartAttack(3);
            } else if (Flags.key5Flag) {
                Flags.key5Flag = false;
                tryStartAttack(4);
            } else if (Flags.key6Flag) {
                Flags.key6Flag = false;
                tryStartAttack(5);
            } else if (Flags.fireFlag) {
                // Fire calls startIdle, which enters state 0 only from rest; the fire flag is
                // consumed even during cooldown.
                if (cooldown <= 0) {
                    startIdle();
                }
                Flags.fireFlag = false;
            } else if (Flags.upFlag) {
                if (cooldown <= 0) {
                    moveUp();
                }
            } else if (Flags.downFlag) {
                moveDown();
            }

            // Horizontal input is handled apart from the action keys, so a walk step and an attack
            // can start in the same tick. With neither left nor right held, walking (state 10)
            // ends.
            if (Flags.leftFlag) {
                moveLeft();
            } else if (Flags.rightFlag) {
                moveRight();
            } else if (actionState == 10) {
                actionState = 9;
            }

            // Any tick in an attack state restarts the 10-tick lockout, so fire and up wait until
            // 10 ticks after the hero is back at rest, walking or in state 1.
            if (actionState != 1 && actionState != 9 && actionState != 10) {
                cooldown = 10;
            } else if (cooldown > 0) {
                cooldown--;
            }
        } else {
            // On the map, fire talks and up or down steps vertically; left and right are handled
            // independently below.
            if (Flags.fireFlag) {
                talkToNpc();
            } else if (Flags.upFlag) {
                moveUp();
            } else if (Flags.downFlag) {
                moveDown();
            }

            if (Flags.leftFlag) {
                moveLeft();
            } else if (Flags.rightFlag) {
                moveRight();
            } else if (Flags.softKeyFlag || Flags.rightSoftFlag) {
            }

            // Map camera: keeps worldY near homeY in moveStep steps and snaps the last part by the
            // remainder mod 16, as scrollCamera does for x. At the last block row, once worldY +
            // stateHeights[0] passes the view height, leaveScene is set.
            if (worldY < homeY - moveStep) {
                // Above homeY: the map scrolls down by moveStep until blockY 0, where only the
                // remaining offset is scrolled out, as scrollCamera does at blockX 0.
                if (GameState.blockY > 0) {
                    worldY += moveStep;
                    moveDeltaY = moveStep;
                    GameState.offsetY += moveStep;
                    if (GameState.offsetY >= 0) {
                        GameState.offsetY -= 16;
                        GameState.blockY--;
                    }
                } else if (GameState.blockY == 0) {
                    if (-GameState.offsetY >= moveStep) {
                        worldY += moveStep;
                        moveDeltaY = moveStep;
                        GameState.offsetY += moveStep;
                    } else {
                        worldY -= GameState.offsetY;
                        moveDeltaY = -GameState.offsetY;
                        GameState.offsetY = 0;
                    }
                }
            } else if (worldY > homeY + moveStep) {
                if (GameState.blockY < StageMap.gridRows - StageMap.viewRows) {
                    worldY -= moveStep;
                    GameState.offsetY -= moveStep;
                    moveDeltaY = -moveStep;
                    if (GameState.offsetY <= -16) {
                        GameState.offsetY += 16;
                        GameState.blockY++;
                    }
                } else if (worldY + stateHeights[0] > GameCanvasView.boxHeight) {
                    GameCanvasView.leaveScene = true;
                }
            } else if (worldY > homeY) {
                if (GameState.blockY < StageMap.gridRows - StageMap.viewRows) {
                    // Example: worldY 110 and homeY 100 scroll 10 pixels, so the hero ends exactly
                    // at homeY.
                    int p = (worldY - homeY) % 16;
                    worldY -= p;
                    moveDeltaY = -p;
                    GameState.offsetY -= p;
                    if (GameState.offsetY <= -16) {
                        GameState.offsetY += 16;
                        GameState.blockY++;
                    }
                } else if (worldY + stateHeights[0] > GameCanvasView.boxHeight) {
                    GameCanvasView.leaveScene = true;
                }
            } else if (worldY < homeY)
            {
                if (GameState.blockY > 0) {
                    int p = (homeY - worldY) % 16;
                    worldY += p;
                    moveDeltaY = p;
                    GameState.offsetY += p;
                    if (GameState.offsetY >= 0) {
                        GameState.offsetY -= 16;
                        GameState.blockY--;
                    }
                }
            } else {
                moveDeltaY = 0;
            }

        }
        // Runs after this tick's movement so the horizontal camera follows the new position, in
        // both modes.
        scrollCamera();
    }

    /**
     * Equal is enough: mp 12 against cost 12 passes and then leaves 0.
     */
    boolean hasEnoughEnergy(int i) {
        return GameCanvasView.mp >= GameData.skillCosts[i];
    }

    void talkToNpc() {
        // collect(true) returns the id of the NPC the hero touches. The handler depends on
        // chapter, and for chapter 0 only mapIndex 0 has one.
        int npcId = effectPool.collect(true);

        switch (GameCanvasView.chapter) {
            case 0:
                switch (GameCanvasView.mapIndex) {
                    case 0:
                        talkInChapterZero(npcId);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                talkInChapterOne(npcId);
                break;
            case 2:
                talkInChapterTwo(npcId);
                break;
            default:
                break;
        }
    }

    void talkInChapterZero(int npcId) {
        switch (npcId) {
            // The officer's scene depends on pegsCut and chapterZeroFlags.
            case 51:
                // With chapterZeroFlags[0] set, only entry 0 still leads to officerSceneIds[0].
                if (pegsCut < 4) {
                    // Example: flag 0 set with pegsCut 2 does nothing, while pegsCut 0 plays
                    // officerSceneIds[0] again.
                    if (chapterZeroFlags[0] && pegsCut != 0) {
                    } else {
                        game.resetScene();
                        GameState.changeScene = true;
                        GameState.nextScene = officerSceneIds[0];
                    }
                } else {
                    // chapterZeroFlags[1] is set just before the chain, so one branch always
                    // changes scene, with later flags taking priority.
                    chapterZeroFlags[1] = true;
                    if (chapterZeroFlags[4]) {
                        game.resetScene();
                        GameState.changeScene = true;
                        GameState.nextScene = officerSceneIds[3];
                    } else if (chapterZeroFlags[2]) {
                        game.resetScene();
                        GameState.changeScene = true;
                        GameState.nextScene = officerSceneIds[2];
                    } else if (chapterZeroFlags[1]) {
                        game.resetScene();
                        GameState.changeScene = true;
                        GameState.nextScene = officerSceneIds[1];
                    }
                }
                break;
            // NPC 52 goes to scene 9 without resetScene, and NPC 53 only switches GameState.state
            // to 3.
            case 52:
                GameState.changeScene = true;
                GameState.nextScene = 9;
                break;
            case 53:
                GameState.state = 3;
                break;
            default:
                break;
        }
    }

    void talkInChapterOne(int npcId) {
        switch (npcId) {
            // NPCs 52, 58 and 59 lead to scenes 60, 51 and 53, the same as in talkInChapterTwo.
            case 52:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 60;
                break;
            case 58:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 51;
                break;
            case 59:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 53;
                break;
            case 60:
                game.resetScene();
                GameState.changeScene = true;

                // The highest set chapterOneFlags entry among 4..0 picks the scene; with none set,
                // the first.
                if (chapterOneFlags[4]) {
                    GameState.nextScene = leaderSceneIds[5];
                } else if (chapterOneFlags[3]) {
                    GameState.nextScene = leaderSceneIds[4];
                } else if (chapterOneFlags[2]) {
                    GameState.nextScene = leaderSceneIds[3];
                } else if (chapterOneFlags[1]) {
                    GameState.nextScene = leaderSceneIds[2];
                } else if (chapterOneFlags[0]) {
                    GameState.nextScene = leaderSceneIds[1];
                } else {
                    GameState.nextScene = leaderSceneIds[0];
                }
                break;
            case 61:
                game.resetScene();
                GameState.changeScene = true;

                // While event 18 is seen and event 28 is not, the first portal scene plays;
                // otherwise gateOpenFlags[0] picks between the other two.
                if (GameCanvasView.eventSeen[18] && !GameCanvasView.eventSeen[28]) {
                    GameState.nextScene = portalSceneIds[0];
                } else {
                    if (gateOpenFlags[0]) {
                        GameState.nextScene = portalSceneIds[2];
                    } else {
                        GameState.nextScene = portalSceneIds[1];
                    }
                }
                break;
            case 62:
                game.resetScene();
                GameState.changeScene = true;

                // Same pattern as NPC 61, with events 24 and 34 and chestOpenFlags[0].
                if (GameCanvasView.eventSeen[24] && !GameCanvasView.eventSeen[34]) {
                    GameState.nextScene = shopSceneIds[0];
                } else {
                    if (chestOpenFlags[0]) {
                        GameState.nextScene = shopSceneIds[2];
                    } else {
                        GameState.nextScene = shopSceneIds[1];
                    }
                }
                break;
            case 63:
                // Without chapterOneFlags[2] nothing happens, and the scene is not reset.
                if (chapterOneFlags[2]) {
                    game.resetScene();
                    GameState.changeScene = true;
                    GameState.nextScene = 36;
                }
                break;
            case 64:
                game.resetScene();
                GameState.changeScene = true;

                // Flag 4 outranks flag 8. With neither set, the first boss scene plays.
                if (chapterOneFlags[4]) {
                    GameState.nextScene = bossSceneIds[2];
                } else if (chapterOneFlags[8]) {
                    GameState.nextScene = bossSceneIds[1];
                } else {
                    GameState.nextScene = bossSceneIds[0];
                }
                break;
            case 68:
                game.resetScene();
                GameState.changeScene = true;

                // Flag 4 gives the last scene. Otherwise either flag 10 or flag 11 moves on to the
                // second, and with neither set the first plays.
                if (chapterOneFlags[4]) {
                    GameState.nextScene = adviserSceneIds[2];
                } else if (!chapterOneFlags[10] && !chapterOneFlags[11]) {
                    GameState.nextScene = adviserSceneIds[0];
                } else {
                    GameState.nextScene = adviserSceneIds[1];
                }
                break;
            default:
                break;
        }
    }

    void talkInChapterTwo(int npcId) {
        switch (npcId) {
            case 52:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 60;
                break;
            case 58:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 51;
                break;
            case 59:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 53;
                break;
            case 61:
                game.resetScene();
                GameState.changeScene = true;
                // Flag 5 outranks flag 7; NPC 63 below uses the same rule for towerSceneIds.
                if (chapterTwoFlags[5]) {
                    GameState.nextScene = templeSceneIds[2];
                } else {
                    if (chapterTwoFlags[7]) {
                        GameState.nextScene = templeSceneIds[1];
                    } else {
                        GameState.nextScene = templeSceneIds[0];
                    }
                }
                break;
            case 63:
                game.resetScene();
                GameState.changeScene = true;
                if (chapterTwoFlags[5]) {
                    GameState.nextScene = towerSceneIds[2];
                } else {
                    if (chapterTwoFlags[7]) {
                        GameState.nextScene = towerSceneIds[1];
                    } else {
                        GameState.nextScene = towerSceneIds[0];
                    }
                }
                break;
            case 62:
                game.resetScene();
                GameState.changeScene = true;
                // The last ruin scene needs both flags 9 and 10. Before that, event 76 having been
                // seen picks the second over the first.
                if (chapterTwoFlags[9] && chapterTwoFlags[10]) {
                    GameState.nextScene = ruinSceneIds[2];
                } else {
                    if (GameCanvasView.eventSeen[76]) {
                        GameState.nextScene = ruinSceneIds[1];
                    } else {
                        GameState.nextScene = ruinSceneIds[0];
                    }
                }
                break;
            case 64:
                game.resetScene();
                GameState.changeScene = true;
                // The second cliff scene needs both flags 11 and 12.
                if (chapterTwoFlags[11] && chapterTwoFlags[12]) {
                    GameState.nextScene = cliffSceneIds[1];
                } else {
                    GameState.nextScene = cliffSceneIds[0];
                }
                break;
            case 72:
                game.resetScene();
                GameState.changeScene = true;
                // The highest stage reached picks the town scene: flag 4 gives entry 4, flag 3
                // entry 3, flag 1 or 2 entry 2, flag 0 entry 1, none entry 0.
                if (chapterTwoFlags[4]) {
                    GameState.nextScene = townSceneIds[4];
                } else {
                    if (chapterTwoFlags[3]) {
                        GameState.nextScene = townSceneIds[3];
                    } else {
                        if (chapterTwoFlags[1] || chapterTwoFlags[2]) {
                            GameState.nextScene = townSceneIds[2];
                        } else {
                            if (chapterTwoFlags[0]) {
                                GameState.nextScene = townSceneIds[1];
                            } else {
                                GameState.nextScene = townSceneIds[0];
                            }
                        }
                    }
                }
                break;
            case 68:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 67;
                break;
            case 74:
                // NPC 74 responds only on maps 2 and 3.
                if (GameCanvasView.mapIndex == 3 || GameCanvasView.mapIndex == 2) {
                    game.resetScene();
                    GameState.changeScene = true;
                    GameState.nextScene = 95;
                }
                break;
            case 75:
                game.resetScene();
                GameState.changeScene = true;
                GameState.nextScene = 84;
                break;
            default:
                break;
        }
    }

    /**
     * True when the event-layer tile at map pixel (px, py) is not in GameState.wallCodes. There
     * is no bounds check. Java division truncates toward zero, so px or py from -15 to -1 still
     * reads column or row 0.
     */
    boolean isEventClear(int px, int py) {
        for (int i = 0; i < GameState.wallCodes.length; i++) {
            if (GameState.wallCodes[i] == StageMap.eventLayer[py / 16][px / 16]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as isEventClear, on the base layer.
     */
    boolean isBaseClear(int px, int py) {
        for (int i = 0; i < GameState.wallCodes.length; i++) {
            if (GameState.wallCodes[i] == StageMap.baseLayer[py / 16][px / 16]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when the base-layer tile under pixelX/pixelY is one of ids, and true
     * otherwise, including for an empty array.
     */
    public boolean touchesTileIn(int[] ids) {
        int px = pixelX / 16;
        int py = pixelY / 16;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == StageMap.baseLayer[py][px]) return false;
        }
        return true;
    }

    /**
     * Only enters state 0 in battle and from rest. update then hits on its next frame.
     */
    void startIdle() {
        if (GameCanvasView.battleMode && actionState == 9) {
            actionState = 0;
            stateFrames[actionState] = 0;
        }
    }


    void onResume() {
    }

    void onSuspend() {
    }

    void moveRight() {
        // In state 6 the hero drifts 6 pixels a press. At rest the first press in a new direction
        // only turns, and the next enters walking, state 10.
        if (GameCanvasView.battleMode) {
            switch (actionState) {
                case 6:
                    if (screenX < GameCanvasView.screenWidth - 6) screenX += 6;
                    break;
                case 9:
                    if (facingDirection != 1) {
                        facingDirection = 1;
                        stateFrames[9] = 0;
                        stateFrames[10] = 0;
                        return;
                    }
                    actionState = 10;
                    stateFrames[actionState] = 0;
                    break;
                case 10:
                    walkFrameIndex++;
                    if (walkFrameIndex >= 4) walkFrameIndex = 0;
                    stateFrames[actionState] = animOrder[walkFrameIndex];
                    // Keeps the rest frame's right edge more than walkSpeed + 15 pixels inside the
                    // screen.
                    if (screenX + stateWidths[9] < GameCanvasView.screenWidth - walkSpeed - 15) screenX += walkSpeed;
                    break;
                default:
                    break;
            }
        } else {
            // A press while facing another way only turns right and restarts the walk cycle.
            if (moveMode != 0) {
                walkFrameIndex = 0;
                moveMode = 0;
                return;
            }
            if (!GameCanvasView.battleMode) {
                walkFrameIndex++;
                if (walkFrameIndex >= 4) walkFrameIndex = 0;
            }
            // Event tiles are checked before moving, so a queued scene cancels the step.
            if (tryTriggerEvent()) return;
            int ix;
            // Within 6 pixels of the right screen edge the hero doesn't step; the tile under the
            // right edge is checked as an exit instead.
            if (worldX + heroWidth > GameCanvasView.screenWidth - 6) {
                if (isExitTile(pixelX + heroWidth, pixelY)) {
                    // Leaving right needs event 12 in chapter 0 map 1 and event 39 in chapter 1
                    // map 1.
                    if (GameCanvasView.chapter == 0 && GameCanvasView.mapIndex == 1 && !GameCanvasView.eventSeen[12]) {
                        return;
                    }
                    if (GameCanvasView.chapter == 1 && GameCanvasView.mapIndex == 1 && !GameCanvasView.eventSeen[39]) {
                        return;
                    }
                    // Chapter 2 map 3 with event 87 seen and event 90 not yet seen plays scene 93
                    // instead of leaving.
                    if (GameCanvasView.eventSeen[90] == false && GameCanvasView.chapter == 2 && GameCanvasView.mapIndex == 3 && GameCanvasView.eventSeen[87]) {
                        game.resetScene();
                        GameState.changeScene = true;
                        GameState.nextScene = 93;
                    } else {
                        GameCanvasView.previousMap = GameCanvasView.mapIndex;
                        // Requires selectExitTable to have run and mapIndex to be a valid index
                        // into exitTable (4, 8 or 16 entries by chapter).
                        GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                        GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth) / 16]);
                        // The code under the hero's right edge is looked up in exitTable and its
                        // index becomes mapIndex through exitMaps. GameState.state 2 then switches
                        // maps, and chapter 1 also advances the combo.
                        for (ix = 0; ix < exitTable.length; ix++) {
                            if (StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth) / 16] == exitTable[ix]) {
                                if (GameCanvasView.chapter == 0) {
                                    GameCanvasView.previousMap = GameCanvasView.mapIndex;
                                    GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                                    GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth) / 16]);
                                    GameCanvasView.mapIndex = exitMaps[ix];
                                    GameState.state = 2;
                                    return;
                                } else if (GameCanvasView.chapter == 1) {
                                    GameCanvasView.previousMap = GameCanvasView.mapIndex;
                                    GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                                    GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth) / 16]);
                                    GameCanvasView.mapIndex = exitMaps[ix];
                                    advanceComboChain();
                                    GameState.state = 2;
                                    return;
                                } else if (GameCanvasView.chapter == 2) {
                                    if (chapterTwoFlags[14] && !chapterTwoFlags[4]) {
                                        game.resetScene();
                                        GameState.changeScene = true;
                                        GameState.nextScene = 9;
                                        return;
                                    }

                                    GameCanvasView.previousMap = GameCanvasView.mapIndex;
                                    GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                                    GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth) / 16]);
                                    GameCanvasView.mapIndex = exitMaps[ix];
                                    GameState.state = 2;
                                    return;
                                }
                                return;
                            }
                        }
                    }
                }
            } else if (isEventClear(pixelX + moveStep + heroWidth, pixelY - 6) && isEventClear(pixelX + moveStep + heroWidth, pixelY)) {
                // Both probes, at the feet and 6 pixels above, test the right edge after the step.
                pixelX += moveStep;
                worldX += moveStep;
            } else {
                // Blocked: snaps the right edge to the next tile boundary. Example: an edge at 37
                // moves (16 - 5) % 16 = 11 to 48; an edge already at 48 moves 0.
                ix = (16 - (pixelX + heroWidth) % 16) % 16;
                pixelX += ix;
                worldX += ix;
            }
        }
    }

    void moveLeft() {
        if (GameCanvasView.battleMode) {
            switch (actionState) {
                case 6:
                    if (screenX > 6) screenX -= 6;
                    break;
                case 9:
                    if (facingDirection != 0) {
                        facingDirection = 0;
                        stateFrames[9] = 0;
                        stateFrames[10] = 0;
                        return;
                    }
                    actionState = 10;
                    stateFrames[actionState] = 0;
                    break;
                case 10:
                    walkFrameIndex++;
                    if (walkFrameIndex >= 4) walkFrameIndex = 0;
                    stateFrames[actionState] = animOrder[walkFrameIndex];
                    // Keeps screenX more than walkSpeed + 15 pixels from the left edge.
                    if (screenX > walkSpeed + 15) screenX -= walkSpeed;
                    break;
                default:
                    break;
            }
        } else {
            // A press while facing another way only turns left; stepping starts on the next press.
            if (moveMode != 2) {
                walkFrameIndex = 0;
                moveMode = 2;
            } else {
                if (!GameCanvasView.battleMode) {
                    walkFrameIndex++;
                    if (walkFrameIndex >= 4) walkFrameIndex = 0;
                }
                if (tryTriggerEvent()) return;
                int ix = 0;
                // Within 8 pixels of the left screen edge the hero doesn't step; the tile under
                // pixelX is checked as an exit.
                if (worldX < 8) {
                    if (isExitTile(pixelX, pixelY)) {
                        // Unlike moving right, chapter 0 map 1 blocks leaving left once event 12
                        // is seen.
                        if (GameCanvasView.chapter == 0 && GameCanvasView.mapIndex == 1 && GameCanvasView.eventSeen[12]) {

                            return;
                        }
                        GameCanvasView.previousMap = GameCanvasView.mapIndex;
                        GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                        GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX) / 16]);
                        for (ix = 0; ix < exitTable.length; ix++) {
                            if (StageMap.eventLayer[pixelY / 16][(pixelX) / 16] == exitTable[ix]) {
                                GameCanvasView.mapIndex = exitMaps[ix];
                                break;
                            }
                        }
                        // mapIndex ends as the exit code mod 10, replacing the loop's result.
                        // Example: code 23 gives map 3.
                        GameCanvasView.mapIndex = StageMap.eventLayer[pixelY / 16][(pixelX) / 16] % 10;
                        GameState.state = 2;
                        advanceComboChain();
                    }
                } else if (isEventClear(pixelX - moveStep, pixelY - 6) && isEventClear(pixelX - moveStep, pixelY)) {
                    // Both probes test the left edge after the step, at the feet and 6 pixels
                    // above.
                    pixelX -= moveStep;
                    worldX -= moveStep;
                } else {
                    // Blocked: snaps the left edge back to its tile boundary. Example: pixelX 37
                    // moves 5 to 32.
                    ix = pixelX % 16;
                    pixelX -= ix;
                    worldX -= ix;
                }
            }
        }
    }

    /**
     * In battle, up starts state 2 from rest. On the map the first press only turns the hero.
     * Exits in chapter 1 map 0 and chapter 2 maps 0 and 3 are probed 17 pixels above the feet.
     */
    void moveUp() {
        if (GameCanvasView.battleMode) {
            if (actionState == 9) actionState = 2;
        } else {
            if (moveMode != 3) {
                walkFrameIndex = 0;
                moveMode = 3;
            } else {
                walkFrameIndex++;
                if (walkFrameIndex >= 4) walkFrameIndex = 0;
                int ix;
                // These maps have exits probed 17 pixels above the feet at the hero's middle
                // column, ahead of the event and screen-top checks.
                if (GameCanvasView.chapter == 1 && GameCanvasView.mapIndex == 0) {
                    if (isExitTile(pixelX + heroWidth / 2 - 2, pixelY - 17)) {
                        GameCanvasView.previousMap = GameCanvasView.mapIndex;
                        GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                        GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[(pixelY - 17) / 16][(pixelX + heroWidth / 2 - 2) / 16]);
                        for (ix = 0; ix < exitTable.length; ix++) {
                            if (StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16] == exitTable[ix]) {
                                GameCanvasView.mapIndex = exitMaps[ix];
                                break;
                            }
                        }
                        // As in moveLeft, mapIndex becomes the code mod 10 of the probed tile.
                        GameCanvasView.mapIndex = StageMap.eventLayer[(pixelY - 17) / 16][(pixelX + heroWidth / 2 - 2) / 16] % 10;
                        GameState.state = 2;
                        return;
                    }
                } else if (GameCanvasView.chapter == 2 && (GameCanvasView.mapIndex == 0 || GameCanvasView.mapIndex == 3)) {
                    if (isExitTile(pixelX + heroWidth / 2 - 2, pixelY - 17)) {
                        GameCanvasView.previousMap = GameCanvasView.mapIndex;
                        GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                        GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[(pixelY - 17) / 16][(pixelX + heroWidth / 2 - 2) / 16]);
                        for (ix = 0; ix < exitTable.length; ix++) {
                            if (StageMap.eventLayer[(pixelY - 17) / 16][(pixelX + heroWidth / 2 - 2) / 16] == exitTable[ix]) {
                                GameCanvasView.mapIndex = exitMaps[ix];
                                GameState.state = 2;
                                return;
                            }
                        }
                    }
                }
                // Only reached when no raised exit was taken.
                if (tryTriggerEvent()) return;
                // The top-edge exit is taken when the feet are within 10 pixels of the screen top.
                if (worldY + heroHeight < 10) {
                    if (isExitTile(pixelX + heroWidth / 2 - 2, pixelY)) {
                        GameCanvasView.previousMap = GameCanvasView.mapIndex;
                        GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                        GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16]);
                        for (ix = 0; ix < exitTable.length; ix++) {
                            if (StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16] == exitTable[ix]) {
                                GameCanvasView.mapIndex = exitMaps[ix];
                                break;
                            }
                        }
                        // Here mapIndex is the code mod 10 of the tile at the feet, and the combo
                        // chain advances.
                        GameCanvasView.mapIndex = StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16] % 10;
                        GameState.state = 2;
                        advanceComboChain();
                    }
                } else if (isEventClear(pixelX + 2, pixelY - moveStep - 10) && isEventClear(pixelX + heroWidth - 2, pixelY - moveStep - 10)) {
                    // The probes sit 10 pixels above the feet after the step, at the left and
                    // right edges inset by 2, so only a band near the feet collides.
                    pixelY -= moveStep;
                    worldY -= moveStep;
                } else {
                    // Blocked: snaps so pixelY - 10 lands on a tile boundary. Example: pixelY 45
                    // gives 35 % 16 = 3 and moves to 42.
                    ix = (pixelY - 10) % 16;
                    pixelY -= ix;
                    worldY -= ix;
                }
            }
        }
    }

    boolean isExitTile(int px, int py) {
        // Negative or too-large x is not an exit; py must lie within the grid rows. Event codes 10
        // through 44 count as exits.
        if (px >= 0 && px / 16 < StageMap.gridCols) {
            if ((StageMap.eventLayer[py / 16][px / 16] >= 10) && (StageMap.eventLayer[py / 16][px / 16] < 45)) {
                return true;
            }
        }
        return false;
    }

    // In chapter 1, map 3, leaving right, left, up, then down in order leads to map 4; other moves reset the sequence.
    void advanceComboChain() {
        // Callers set the new mapIndex first, so this tests the map being entered.
        if (GameCanvasView.mapIndex == 3 && GameCanvasView.chapter == 1) {
            if (comboStep == 0) {
                if (moveMode == 0) comboStep = 1;
                else if (moveMode == 3) {
                    // At the start of the sequence, moving up goes to map 1 instead.
                    GameCanvasView.mapIndex = 1;
                    GameState.state = 2;
                    comboStep = 0;
                } else comboStep = 0;
            } else if (comboStep == 1) {
                if (moveMode == 2) comboStep = 2;
                else comboStep = 0;
            } else if (comboStep == 2) {
                if (moveMode == 3) comboStep = 3;
                else comboStep = 0;
            } else if (comboStep == 3) {
                // At step 4 no branch matches, so later exits leave comboStep alone until
                // moveDown, resetAttackState or clearStateFlags resets it.
                if (moveMode == 1) {
                    comboStep = 4;
                    GameCanvasView.mapIndex = 4;
                } else comboStep = 0;
            }
        }
    }

    /**
     * Must run whenever chapter changes, before any exit lookup; other chapter values keep the
     * previous table.
     */
    void selectExitTable() {
        switch (GameCanvasView.chapter) {
            case 0:
                exitTable = chapterZeroExits;
                break;
            case 1:
                exitTable = chapterOneExits;
                break;
            case 2:
                exitTable = chapterTwoExits;
                break;
            default:
                break;
        }
    }

    void moveDown() {
        // Only the map uses down; in battle this does nothing.
        if (!GameCanvasView.battleMode) {
            if (moveMode != 1) {
                walkFrameIndex = 0;
                moveMode = 1;
            } else {
                if (!GameCanvasView.battleMode) {
                    walkFrameIndex++;
                    if (walkFrameIndex >= 4) walkFrameIndex = 0;
                }
                // Within one step of the screen bottom the press stops here, before events and
                // exits are checked.
                if (worldY + heroHeight > GameCanvasView.boxHeight - moveStep) return;
                if (tryTriggerEvent()) return;
                // Chapter 1 map 1 has exits checked at the feet anywhere on screen; leaving
                // through them clears the combo.
                if (GameCanvasView.chapter == 1 && GameCanvasView.mapIndex == 1) {
                    if (isExitTile(pixelX + heroWidth / 2 - 2, pixelY)) {
                        GameCanvasView.previousMap = GameCanvasView.mapIndex;
                        GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                        GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16]);
                        for (int i = 0; i < exitTable.length; i++) {
                            if (StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16] == exitTable[i]) {
                                GameCanvasView.mapIndex = exitMaps[i];
                                break;
                            }
                        }
                        GameCanvasView.mapIndex = StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16] % 10;
                        GameState.state = 2;
                        // Leaving chapter 1 map 1 downward restarts the combo chain.
                        comboHit = new boolean[4];
                        comboStep = 0;
                    }
                }
                // The bottom-edge exit is checked when the feet are within 16 pixels of the screen
                // bottom.
                if (worldY + heroHeight > GameCanvasView.boxHeight - 16) {
                    if (isExitTile(pixelX + heroWidth / 2 - 2, pixelY)) {
                        GameCanvasView.previousMap = GameCanvasView.mapIndex;
                        GameCanvasView.entryEventId = exitTable[GameCanvasView.mapIndex];
                        GameCanvasView.codeText = String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16]);
                        for (int i = 0; i < exitTable.length; i++) {
                            if (StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16] == exitTable[i]) {
                                GameCanvasView.mapIndex = exitMaps[i];
                                break;
                            }
                        }

                        GameCanvasView.mapIndex = StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth / 2 - 2) / 16] % 10;
                        GameState.state = 2;
                        advanceComboChain();
                    }
                }
                // Probes one step below the feet at the left and right edges inset by 2.
                if (isEventClear(pixelX + 2, pixelY + moveStep) && isEventClear(pixelX + heroWidth - 2, pixelY + moveStep)) {
                    pixelY += moveStep;
                    worldY += moveStep;
                } else {
                    // Blocked: snaps the feet down to the next boundary. Example: pixelY 45 moves
                    // 3 to 48.
                    int ix = (16 - pixelY % 16) % 16;
                    pixelY += ix;
                    worldY += ix;
                }
            }
        }
    }

    boolean tryTriggerEvent() {
        // True when a scene was queued, which makes the move methods skip the step. A guard that
        // already fired returns false, so the step goes on.
        boolean ret = false;
        if (GameCanvasView.chapter == 0) {
            switch (moveMode) {
                case 0:
                    switch (GameCanvasView.mapIndex) {
                        case 0:
                            // Facing right, it probes one step past the right edge at the feet for
                            // event tile 31.
                            if (isTileOfType(pixelX + heroWidth + moveStep, pixelY, 31)) {
                                // chapterZeroFlags[1] switches the door to its second scene, which
                                // plays only once.
                                if (chapterZeroFlags[1]) {
                                    if (doorOpened) return false;
                                    game.resetScene();
                                    GameState.changeScene = true;
                                    GameState.nextScene = doorSceneIds[1];
                                    doorOpened = true;
                                    ret = true;
                                } else {
                                    game.resetScene();
                                    GameState.changeScene = true;
                                    GameState.nextScene = doorSceneIds[0];
                                    ret = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (GameCanvasView.mapIndex) {
                        case 0:
                            // Facing down, it probes one step below both lower corners.
                            if (isTileOfType(pixelX + heroWidth, pixelY + moveStep, 31)
                                    || isTileOfType(pixelX, pixelY + moveStep, 31)) {
                                if (chapterZeroFlags[1]) {
                                    if (doorOpened) return false;
                                    game.resetScene();
                                    GameState.changeScene = true;
                                    GameState.nextScene = doorSceneIds[1];
                                    doorOpened = true;
                                    ret = true;
                                } else {
                                    game.resetScene();
                                    GameState.changeScene = true;
                                    GameState.nextScene = doorSceneIds[0];
                                    ret = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (GameCanvasView.mapIndex) {
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (GameCanvasView.mapIndex) {
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (GameCanvasView.chapter == 1) {
            switch (moveMode) {
                case 0:
                case 1:
                case 2:
                    // Tile 45 on map 0 triggers for right, down and left, probed at both corners
                    // one step below; up does not trigger it.
                    if (GameCanvasView.mapIndex == 0) {
                        if (isTileOfType(pixelX + heroWidth, pixelY + moveStep, 45)
                                || isTileOfType(pixelX, pixelY + moveStep, 45)) {
                            if (chapterOneFlags[5]) {
                                if (doorOpened) return false;
                                game.resetScene();
                                GameState.changeScene = true;
                                GameState.nextScene = gateSceneIds[1];
                                doorOpened = true;
                                ret = true;
                            } else {
                                game.resetScene();
                                GameState.changeScene = true;
                                GameState.nextScene = gateSceneIds[0];
                                ret = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // On map 3 tile 46 triggers in any direction. comboStep picks scene 41 to 44, and a
            // step's scene plays again only after a different step's scene has been marked.
            // Example: at step 1 the first touch plays 42, and later touches only mark it again.
            if (GameCanvasView.mapIndex == 3) {
                if (isTileOfType(pixelX + heroWidth, pixelY, 46)
                        || isTileOfType(pixelX, pixelY, 46)) {
                    if (comboStep == 0) {
                        if (!comboHit[0]) {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 41;
                            comboHit = new boolean[4];
                            comboHit[0] = true;
                            ret = true;
                        } else {
                            comboHit = new boolean[4];
                            comboHit[0] = true;
                        }
                    } else if (comboStep == 1) {
                        if (!comboHit[1]) {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 42;
                            comboHit = new boolean[4];
                            comboHit[1] = true;
                            ret = true;
                        } else {
                            comboHit = new boolean[4];
                            comboHit[1] = true;
                        }
                    } else if (comboStep == 2) {
                        if (!comboHit[2]) {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 43;
                            comboHit = new boolean[4];
                            comboHit[2] = true;
                            ret = true;
                        } else {
                            comboHit = new boolean[4];
                            comboHit[2] = true;
                        }
                    } else if (comboStep == 3) {
                        if (!comboHit[3]) {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 44;
                            comboHit = new boolean[4];
                            comboHit[3] = true;
                            ret = true;
                        } else {
                            comboHit = new boolean[4];
                            comboHit[3] = true;
                        }
                    }
                }
            }
        } else if (GameCanvasView.chapter == 2) {
            switch (moveMode) {
                // Chapter 2 triggers depend on facing: down on tile 48, left on tile 47 (maps 0
                // and 2), up on tile 46. Facing right triggers nothing.
                case 1:
                    if (isTileOfType(pixelX + heroWidth, pixelY, 48)
                            || isTileOfType(pixelX, pixelY, 48)) {
                        if (usedFlags[1]) return false;
                        if (chapterTwoFlags[6]) {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 72;
                            usedFlags[1] = true;
                            ret = true;
                        } else {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 71;
                            ret = true;
                        }
                    }
                    break;
                case 2:
                    if (isTileOfType(pixelX, pixelY, 47)) {
                        if (GameCanvasView.mapIndex == 0) {
                            if (usedFlags[2]) return false;
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 68;
                            usedFlags[2] = true;
                            ret = true;
                        } else if (GameCanvasView.mapIndex == 2) {
                            if (doorOpened) return false;
                            doorOpened = true;
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 94;
                            ret = true;
                        }
                    }
                    break;
                case 3:
                    if (isTileOfType(pixelX + heroWidth, pixelY, 46)
                            || isTileOfType(pixelX, pixelY, 46)) {
                        if (usedFlags[0]) return false;
                        if (chapterTwoFlags[5]) {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 70;
                            usedFlags[0] = true;
                            ret = true;
                        } else {
                            game.resetScene();
                            GameState.changeScene = true;
                            GameState.nextScene = 69;
                            ret = true;
                        }
                    }
                    break;
            }
        }

        return ret;
    }

    /**
     * render draws only the hero.
     */
    public void render() {
        drawHero();
    }

    /**
     * In battle it draws the hurt overlay, the damage popup, the current state frame and the
     * lingering skill effect. On the map it draws the walk frame from mapSprites[2].
     */
    public void drawHero() {
        if (GameCanvasView.battleMode) {
            // The fightSprites[13] overlay, 22 by 20, is drawn at the front edge of the frame in
            // state 0, or of state 2's frame 2, which is raised by jumpOffsets[2].
            if (actorGroup.actors[0].showDamage && actorGroup.actors[0].damageShown > 0) {
                if (actionState == 0) {
                    if (facingDirection == 1) game.drawSprite(
                            screenX + stateWidths[0] - 6, screenY + 15,
                            22, 20, 0, 0, GameState.fightSprites[13], true);
                    else game.drawSprite(
                            screenX - 10, screenY + 15,
                            22, 20, 0, 0, GameState.fightSprites[13], false);
                } else if (actionState == 2 && stateFrames[2] == 2) {
                    if (facingDirection == 1) game.drawSprite(
                            screenX + stateWidths[2] - 10,
                            screenY + jumpOffsets[2] + 25,
                            22, 20, 0, 0, GameState.fightSprites[13], true);
                    else game.drawSprite(
                            screenX - 10, screenY + jumpOffsets[2] + 25,
                            22, 20, 0, 0, GameState.fightSprites[13], false);
                }
            }
            if (GameCanvasView.showMessage) {
                // A positive messageValue is drawn as a number above the hero. Otherwise a fixed
                // red text string appears above actors[0], rising 2 pixels per message frame.
                if (GameCanvasView.messageValue > 0) {
                    game.drawNumber(screenX + 15, screenY - 5 - GameCanvasView.messageFrame * 2, GameCanvasView.messageValue, 0, GameState.numberPage, false);
                } else {
                    game.graphics.setColor(255, 0, 0);
                    game.graphics.drawString("失误", actorGroup.actors[0].x + actorGroup.actors[0].frameWidths[0] / 2 - 6, actorGroup.actors[0].y - 5 - GameCanvasView.messageFrame * 2, 20);
                }
            }
            int cx = 0;
            int cy = 0;
            // Right-facing frames wider than the rest frame are shifted right by the difference,
            // and taller frames are lifted so their bottoms line up. Example: height 40 against
            // rest height 36 draws 4 pixels higher.
            if (facingDirection == 1) cx = stateWidths[actionState] - stateWidths[9];
            cy = stateHeights[actionState] - stateHeights[9];
            boolean facingRight = false;
            if (facingDirection == 1) facingRight = true;
            drawFrame(screenX + cx, screenY - cy,
                    GameState.fightSprites[actionState],
                    stateWidths[actionState],
                    stateHeights[actionState],
                    stateFrames[actionState],
                    facingRight
            );
            // The rest animation advances here at draw time, not in update.
            if (actionState == 9) {
                stateFrames[actionState]++;
                if (stateFrames[actionState] >= stateFrameCounts[actionState])
                    stateFrames[actionState] = 0;
            }
            // Skill 2's overlay uses sheet 5 and skill 5's uses sheet 8, with fixed offsets that
            // differ by facing.
            if (attackActive[2]) {
                cy = 0;
                cx = 0;
                if (facingDirection == 1) cx = 0;
                else cx = stateWidths[9] - 39;
                drawFrame(screenX + cx, screenY - (stateHeights[5] - stateHeights[9]),
                        GameState.fightSprites[5],
                        stateWidths[5],
                        stateHeights[5],
                        stateFrames[5],
                        facingRight
                );
            } else if (attackActive[5]) {
                cy = 0;
                cx = 0;
                if (facingDirection == 1) cx = 10;
                else cx = stateWidths[10] - 20;
                drawFrame(screenX + cx, screenY + 10,
                        GameState.fightSprites[8],
                        stateWidths[8],
                        stateHeights[8],
                        stateFrames[8],
                        facingRight
                );
            } else if (attackActive[4]) {
                // Skill 4's effect appears from chargeTicks 4 and moves 20 pixels per tick, twice
                // the probe distance. Example: chargeTicks 5 facing right draws it 100 pixels
                // ahead. Finishing its animation here also ends the skill.
                if (chargeTicks > 3) {
                    drawFrame(screenX + (facingRight ? 1 : -1) * chargeTicks * 10 * 2 + (stateWidths[7] - stateWidths[9]), screenY - (stateHeights[7] - stateHeights[9]),
                            GameState.fightSprites[7],
                            stateWidths[7], stateHeights[7],
                            stateFrames[7], facingRight
                    );
                    stateFrames[7]++;
                    if (stateFrames[7] >= stateFrameCounts[7]) {
                        stateFrames[7] = 0;
                        actionState = 9;
                        attackActive[4] = false;
                        stateFrames[7] = 0;
                        chargeTicks = 0;
                    }
                }
            }

        } else {
            // Column animOrder[walkFrameIndex] and row moveMode pick the cell in mapSprites[2].
            game.drawSprite(worldX, worldY, heroWidth, heroHeight,
                    heroWidth * animOrder[walkFrameIndex], heroHeight * moveMode,
                    GameState.mapSprites[2], true);
        }
    }

    void drawFrame(int x, int y, Sprite
            img, int width, int height, int frame, boolean facingRight) {
        // The jump offset follows the global actionState, not the sheet passed, so overlays drawn
        // while in state 2 are raised too. frame also indexes jumpOffsets, so it must be 0 to 4
        // then.
        if (actionState == 2) {
            game.drawSprite(x, y + jumpOffsets[frame],
                    width, height, width * frame, 0, img, facingRight
            );
        } else {
            game.drawSprite(x, y,
                    width, height, width * frame, 0, img, facingRight
            );
        }
    }

    /**
     * Returns false both outside the grid and when the tile equals tileId.
     */
    boolean isNotTile(int px, int py, int tileId) {
        if (py >= 0 && px >= 0 && py / 16 < StageMap.gridRows && px / 16 < StageMap.gridCols) {
            return tileId != StageMap.eventLayer[py / 16][px / 16];
        }
        return false;
    }


    /**
     * -1 outside the grid, otherwise the event-layer code.
     */
    int tileAt(int px, int py) {
        if (py >= 0 && px >= 0 && py / 16 < StageMap.gridRows && px / 16 < StageMap.gridCols) {
            return StageMap.eventLayer[py / 16][px / 16];
        }
        return -1;
    }

    /**
     * Shows block, screen and tile coordinates and the event code at the hero's right foot; the
     * second setColor replaces the first. The hero must be inside the grid.
     */
    public void drawDebugInfo() {
        game.graphics.setColor(0xff0bef);
        game.graphics.setColor(255, 255, 255);
        game.graphics.setFont(game.defaultFont);
        game.graphics.drawString("blockx:" + String.valueOf(GameState.blockX) + "  blocky:" + String.valueOf(GameState.blockY), 0, 0, 20);
        game.graphics.drawString("X" + String.valueOf(worldX), 0, 20, 20);
        game.graphics.drawString("Y" + String.valueOf(worldY), 0, 40, 20);
        game.graphics.drawString("inmapX:" + String.valueOf(pixelX / 16), 0, 60, 20);
        game.graphics.drawString("inmapY:" + String.valueOf(pixelY / 16), 0, 80, 20);
        game.graphics.drawString("dLevel:" + String.valueOf(StageMap.eventLayer[pixelY / 16][(pixelX + heroWidth) / 16]), 0, 100, 20);
    }
}
