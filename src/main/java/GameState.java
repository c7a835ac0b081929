/*
 * Runs the in-game part of the program as a numbered state machine. update() is called each frame
 * and switches on the static state. Loading states (0, 3, 6, 9) release old sprites, load new ones
 * and move on to a drawing state: 1 for map walking, 4 for battle, 7 for the menu, 10 for the
 * shop. Transition states such as 2, 5, 8, 11, 12 and 13 reset flags and return to state 0,
 * another state, or the menu screen. Key and pointer handlers only set the shared Flags booleans
 * and record the last touch point, which the controller, dialogs and menus read during update().
 * Dialogs are queued through nextScene and changeScene and drawn by drawDialog, and attachGame
 * must run first because it builds the map, effect pool, actor group and controller.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Most fields are static, so their values carry over from one attachGame call to the next unless
 * attachGame or one of the states resets them. game, graphics and imagePaths are not declared here
 * and come from Screen.
 */
public class GameState extends Screen {

    /**
     * When true and no dialog is showing, the next state 1 frame calls openDialog(nextScene) and
     * sets dialogShowing.
     */
    static boolean changeScene = false;
    /**
     * While true, state 1 draws only the map, the HUD and the dialog, and skips controller.update,
     * so the player cannot move during a conversation.
     */
    static boolean dialogShowing = false;
    /**
     * Lines of the open dialog, read by openDialog from the offset and length that stageMap holds
     * for the dialog id, and handed to drawTextPage every frame.
     */
    static String[] dialogText;

    /**
     * Eight attributes per dialog, read by drawDialog by position. 0 is the speaker name, 1 the
     * head frame, 2 the question line, 3 the dialog queued on "no", 4 the line to resume at on a
     * repeat visit, 5 and 6 a caption line and its text, and 7 the action taken on "yes". An empty
     * string means the attribute is unused.
     */
    static String[] dialogAttrs;

    /**
     * One speaker code per dialog line, read at game.lineIndex. 0 draws the hero head and fixed
     * label, and 1 draws the head and name from the attributes. Any other value draws no head and
     * no name.
     */
    static int[] dialogSpeakers;

    /**
     * -1 means no dialog queued. State 1 opens this id when changeScene is set.
     */
    static int nextScene = -1;

    public static int[] wallCodes;
    public static int[] secondSlots;
    /**
     * Both are passed unchanged to stageMap.drawBackdrop on every live battle frame of state 4.
     */
    public static int backdropOffset;
    public static int backdropSlowOffset;
    /**
     * Pixel part of the view origin. The tile part is blockX and blockY, and all four are written
     * together by setView.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Tile column and row of the view's top-left corner. State 0 reuses them when restoring a
     * save, so setView must be the only writer for the restored view to match.
     */
    public static int blockX;
    public static int blockY;
    public static int stateCounter;
    /**
     * Order is significant: each position corresponds to one npc id, and loadResources builds the
     * /res/npcperson/ file name from it, so inserting a name shifts every later id.
     */
    public static final String[] NPC_NAMES = {"officer", "shopper", "peg", "guarder", "pig", "rob", "robhead", "iron", "gongfu", "leader", "people1", "people2", "people3", "people4", "wolf", "yellowarmy", "yellowarmyhead", "guojia", "deadman", "treeevil", "bat", "caocao", "huangquan", "badarmy", "machao", "boss", "guarder2"};

    /**
     * When true, state 4 stops running the battle and shows the death frame until fire or a tap.
     * State 0 clears it.
     */
    public static boolean playerDead = false;

    /**
     * Loaded in this order into fightSprites, so indexes are positional; state 4 draws index 12
     * for the death frame. Inserting an entry shifts that index.
     */
    public static final String[] PLAYER_FIGHT_IMAGES = {"/res/playerfight/player_tussle_attack.png", "/res/playerfight/player_tussle_hitch.png", "/res/playerfight/player_tussle_jump_attack.png", "/res/playerfight/player_tussle_skill0.png", "/res/playerfight/player_tussle_skill1.png", "/res/playerfight/player_tussle_skill2.png", "/res/playerfight/player_tussle_skill3.png", "/res/playerfight/player_tussle_skill4.png", "/res/playerfight/player_tussle_skill5.png", "/res/playerfight/player_tussle_wait.png", "/res/playerfight/player_tussle_walk.png", "/res/playerfight/player_tussle_head.png", "/res/playerfight/player_dead.png", "/res/playerfight/pingpang.png"};

    /**
     * These sprite sets are replaced by the loading states. releaseSprites disposes their images
     * but leaves the arrays in place, so a set from an earlier state stays non-null.
     */
    public static Sprite[] fightSprites = null;
    public static Sprite[] enemyFrames = null;
    public static Sprite[] mapSprites = null;
    public static Sprite[] hudSprites = null;
    public static Sprite[] battleHudSprites = null;
    public static Sprite[] backgroundSprites = null;
    public static Sprite[] npcSprites = null;
    public static Sprite[] dialogSprites = null;
    public static Sprite buySprite = null;
    public static Sprite[] frameSprites = null;

    /**
     * All four are created in attachGame. controller keeps references to actorGroup and
     * effectPool, so all of them must be rebuilt together.
     */
    StageMap stageMap;
    StageController controller;
    ActorGroup actorGroup;
    EffectPool effectPool;
    /**
     * Assigned in attachGame from successive game.nextPage() calls, in the same order in which the
     * constructor lists its first eleven image paths; keep both lists in step when adding a page.
     */
    public static Sprite bloodPage = null;
    public static Sprite circlePage = null;
    public static Sprite deckPage = null;
    public static Sprite handPage = null;
    public static Sprite drugPage = null;
    public static Sprite menuPage = null;
    public static Sprite numberPage = null;
    public static Sprite playerIconPage = null;
    public static Sprite promptPage = null;
    public static Sprite shortcutPage = null;
    public static Sprite skillPage = null;
    Sprite[] extraSprites;
    Sprite[] cachedSprites;
    /**
     * Current step of update(). It is public and static, so other classes and drawDialog change it
     * directly; the new value takes effect on the next frame.
     */
    public static int state = 0;
    /**
     * Marks a fresh game. When state 0 repositions the player, it then uses the fixed start at
     * (80, 124) instead of placeAtEntry, and clears the flag.
     */
    boolean newGameStart = false;
    public static boolean loadedFromSave = false;
    /**
     * File names under /res/enemy/ for the current battle group. They keep their previous value
     * when loadEnemyNames gets -1.
     */
    public static String[] enemyNames;
    /**
     * Chapter 2 map indexes whose battles use attack.png for both background layers instead of a
     * random backdrop.
     */
    int[] attackMaps = {8, 9, 10, 11, 14};
    /**
     * Top-left corners of the six 30 px battle buttons, paired with buttonY: three buttons at y
     * 197 and three at y 237. Button i sets key(i+1)Flag. For example, a tap at (40, 210) lies
     * inside 27..57 by 197..227 and sets key1Flag.
     */
    int[] buttonX = {27, 63, 99, 111, 147, 183};
    int[] buttonY = {197, 197, 197, 237, 237, 237};
    /**
     * Last pointer press, or -1 when none. Code that turns a tap into fireFlag resets both to -1,
     * so one tap fires only once.
     */
    int touchX = -1;
    int touchY = -1;
    /**
     * Set after a save loads. The next state 0 restores the saved view and world position once,
     * then clears the flag.
     */
    public static boolean restoreSave = false;
    /**
     * When false, state 0 leaves the player and the view where they are, which states 5 and 11 use
     * to return from a side screen. State 0 sets it back to true.
     */
    public static boolean repositionPlayer = true;
    /**
     * Makes dialog 40 play only on the first entry into chapter 1 map 3. It is re-armed when the
     * player reaches chapter 1 map 1.
     */
    boolean cutscenePlayed = false;
    /**
     * State 0 reloads level data and clears effects only when this is true. States 5, 8 and 11
     * clear it to come back to the same map unchanged.
     */
    static boolean reloadMap = true;
    /**
     * While the side menu is open, states 1 and 4 send taps to handleMenuTouch and stop updating
     * the controller.
     */
    static boolean menuVisible = false;
    /**
     * Frames spent in state 19. endTimer++ > 100 compares the old value, so the screen leaves on
     * about the 102nd frame unless fire is pressed earlier.
     */
    int endTimer = 0;
    /**
     * Drawn one per row in state 14, starting at y 50 with 20 px between rows.
     */
    String[] creditLines = {"开发公司 ： 示例工作室", "Email  :", "contact@studio.example"};
    /**
     * One-shot placements set by state 13: index 0 for leaving chapter 1 map 6, and index 1 for
     * leaving chapter 2 map 5. State 0 puts the player at a fixed point and clears the flag.
     */
    boolean[] returnFlags = {false, false};
    /**
     * One-shot placements after a battle death: index 0 for chapter 0, and index 1 for chapter 1
     * when the first actor has type 6. State 0 consumes them.
     */
    boolean[] reviveFlags = {false, false};
    /**
     * Rebuilt every map frame by computeDrawOrder; entries are slot ids, with 10 meaning the hero.
     */
    int[] drawOrder = null;
    int selection = 0;
    /**
     * True while a yes/no line is shown, and false once an answer is given.
     */
    public static boolean choiceActive = false;
    /**
     * 0 selects the first label and 1 the second. openDialog does not reset it, so a later
     * question opens with the previous answer selected.
     */
    int choiceIndex = 0;

    /**
     * Fills imagePaths with the page images in a fixed order; the page sprites in attachGame are
     * taken in that same order.
     */
    public GameState() {
        super();
        imagePaths = new Vector<String>();
        imagePaths.addElement("/res/ui/ding/blood.png");
        imagePaths.addElement("/res/ui/ding/circle.png");
        imagePaths.addElement("/res/ui/ding/deck.png");
        imagePaths.addElement("/res/ui/ding/hand.png");
        imagePaths.addElement("/res/ui/ding/leechdom.png");
        imagePaths.addElement("/res/ui/ding/menu.png");
        imagePaths.addElement("/res/ui/ding/number.png");
        imagePaths.addElement("/res/ui/ding/player_icon.png");
        imagePaths.addElement("/res/ui/ding/prompt.png");
        imagePaths.addElement("/res/ui/ding/shortcut.png");
        imagePaths.addElement("/res/ui/ding/skill.png");
        imagePaths.addElement("/res/ui/ding/player_tussle_head.png");
    }

    /**
     * Binds the screen to the game and decides between a new game and a loaded save before
     * building the per-session objects. It resets state to 0, so the next update() performs a full
     * map load.
     */
    public void attachGame(GameCanvasView game) {
        this.game = game;
        game.activeFlag = true;
        graphics = this.game.graphics;
        reloadMap = true;
        loadedFromSave = false;
        restoreSave = false;
        state = 0;
        // Item 0 starts a game. The full reset runs only when startNewGame is set, but the level
        // is forced back to 1 in both cases.
        if (MenuScreen.selectedItem == 0) {
            if (game.startNewGame) {
                game.resetGame();
                GameData.resetCounters();
                newGameStart = true;
                reloadMap = true;
                repositionPlayer = true;
                game.chapter = 0;
                game.mapIndex = 0;
            }
            game.playerLevel = 1;
            // applyLevelStats takes a zero-based level, so level 1 passes 0.
            game.applyLevelStats(game.playerLevel - 1);
        } else if (MenuScreen.selectedItem == 1) {
            // Item 1 continues a saved game. A stored string of 100 characters or fewer counts as
            // no save, and the code falls back to the same reset as a new game. Any other
            // selectedItem value skips both branches.
            String data = SaveManager.loadString("aoshib");
            if (data.length() > 100) {
                SaveManager.applySettings(data);
                restoreSave = true;
                loadedFromSave = true;
                game.battleMode = false;
                reloadMap = true;
                repositionPlayer = false;
            } else {
                game.resetGame();
                GameData.resetCounters();
                newGameStart = true;
                reloadMap = true;
                repositionPlayer = true;
                game.mapIndex = 0;
                game.playerLevel = 1;
                game.applyLevelStats(game.playerLevel - 1);
            }
            // Reset so that the next attach defaults to the new-game path.
            MenuScreen.selectedItem = 0;
        }
        // Clears flags still set from the menu screen, so a held key does not act on the first
        // frame.
        clearKeys();
        stateCounter = 0;

        // Page order must match the constructor's path order, since each call takes the next page.
        bloodPage = game.nextPage();
        circlePage = game.nextPage();
        deckPage = game.nextPage();
        handPage = game.nextPage();
        drugPage = game.nextPage();
        menuPage = game.nextPage();
        numberPage = game.nextPage();
        playerIconPage = game.nextPage();
        promptPage = game.nextPage();
        shortcutPage = game.nextPage();
        skillPage = game.nextPage();
        // Both are one-element tables filled with fixed values on every attach.
        wallCodes = new int[1];
        wallCodes[0] = 1;
        secondSlots = new int[1];
        secondSlots[0] = 2;
        // controller is built last because it takes actorGroup and effectPool. selectExitTable
        // then sets up its exits, as state 13 does again later.
        effectPool = new EffectPool(game);
        actorGroup = new ActorGroup(game);
        stageMap = new StageMap(game);
        controller = new StageController(game, actorGroup, effectPool);
        controller.selectExitTable();
    }

    /**
     * The index file holds 13 start offsets followed by 13 counts, so group n reads
     * groupIndex[n + 13] strings starting at groupIndex[n], and n must be 0 to 12. -1 is passed on
     * map screens and leaves enemyNames as it was.
     */
    void loadEnemyNames(int index) {
        if (index == -1) {
            return;
        }
        int[] groupIndex = game.readIntTable(0, 26, "/res/data/enemy_name_index.data");
        enemyNames = stageMap.readStringTable(groupIndex[index], groupIndex[index + 13], "/res/data/enemy_name.data");
    }

    /**
     * Called on every openDialog, so each dialog allocates two new sprites. Slot 0 is the 20 px
     * head sheet and slot 1 the frame passed to drawHeader.
     */
    void loadDialogSprites() {
        dialogSprites = new Sprite[2];
        for (int i = 0; i < 2; i++) {
            dialogSprites[i] = new Sprite();
        }
        dialogSprites[0].loadImage("/res/map/npc_dialog_head.png");
        dialogSprites[1].loadImage("/res/ui/dialog_head.png");
    }

    /**
     * state is the battle flag, index1 the chapter, index2 the map index and index3 the battle
     * group. index1 3 loads nothing, and index1 4 loads only the shop's buySprite, as state 9 uses
     * it. Otherwise the battle flag chooses between battle art and map art.
     */
    void loadResources(boolean state, int index1, int index2, int index3) {
        int i = 0;
        if (index1 == 3) {
            return;
        }
        if (index1 == 4) {
            buySprite = new Sprite();
            buySprite.loadImage("/res/ui/buy.png");
            return;
        }
        if (state) {
            // Battle branch: HUD bars, all player fight frames, the group's enemy frames and two
            // background layers.
            battleHudSprites = new Sprite[2];
            for (i = 0; i < 2; i++) {
                battleHudSprites[i] = new Sprite();
            }
            battleHudSprites[0].loadImage("/res/ui/dadoushangmian.png");
            battleHudSprites[1].loadImage("/res/ui/dadouxiamian.png");
            fightSprites = new Sprite[PLAYER_FIGHT_IMAGES.length];
            for (i = 0; i < PLAYER_FIGHT_IMAGES.length; i++) {
                fightSprites[i] = new Sprite();
                fightSprites[i].loadImage(PLAYER_FIGHT_IMAGES[i]);
            }
            // Must run before enemyFrames is sized, since the array length comes from enemyNames.
            // With index3 -1 the previous group's names are reused.
            loadEnemyNames(index3);
            enemyFrames = null;
            enemyFrames = new Sprite[enemyNames.length];
            for (i = 0; i < enemyNames.length; i++) {
                enemyFrames[i] = new Sprite();
                enemyFrames[i].loadImage("/res/enemy/" + enemyNames[i]);
            }
            // index2 is the map index, which loadBackground compares with attackMaps in chapter 2.
            loadBackground(index2);
        } else {
            // Map branch: HUD images, npc sprites for the current map, then the tile sheet chosen
            // by chapter and map.
            hudSprites = new Sprite[2];
            for (i = 0; i < 2; i++) {
                hudSprites[i] = new Sprite();
            }
            hudSprites[0].loadImage("/res/ui/head.png");
            hudSprites[1].loadImage("/res/ui/tian.png");
            // Only ids of 51 and above get a sprite; other slots stay null. Ids from 51 pick
            // NPC_NAMES[id - 51], so 51 is the first name and 77 the last.
            npcSprites = new Sprite[game.npcIds.length];
            // Prepares the id-to-slot lookup sized to the npc list. Each loaded npc stores its id
            // and slot index as strings, so other code can find the sprite for an npc id.
            game.initNpcSlotIndex(GameCanvasView.npcIds.length);
            for (i = 0; i < GameCanvasView.npcIds.length; i++) {
                if (game.npcIds[i] >= 51) {
                    npcSprites[i] = new Sprite();
                    npcSprites[i].loadImage("/res/npcperson/" + NPC_NAMES[game.npcIds[i] - 51] + ".png");
                    GameCanvasView.npcSlotIndex.put(String.valueOf(game.npcIds[i]), String.valueOf(i));
                }
            }
            // Every branch builds three sprites: slot 0 is the tile sheet, slot 1 the npc dialog
            // head, and slot 2 the walking sheet. A chapter not listed leaves mapSprites as
            // before.
            switch (index1) {
                case 0:
                    // Chapter 0 uses map2.png only for map index 2 and map3.png for every other
                    // map.
                    mapSprites = new Sprite[3];
                    for (i = 0; i < 3; i++) {
                        mapSprites[i] = new Sprite();
                    }
                    if (index2 == 2) {
                        mapSprites[0].loadTiles("/res/map/map2.png");
                    } else {
                        mapSprites[0].loadTiles("/res/map/map3.png");
                    }
                    mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                    mapSprites[2].loadImage("/res/map/player_map_walk.png");
                    break;
                case 1:
                    // Chapter 1 takes the sheet number from chapterOneSheets; only values 2 to 5
                    // allocate mapSprites.
                    switch (game.chapterOneSheets[index2]) {
                        case 2:
                            mapSprites = new Sprite[3];
                            for (i = 0; i < 3; i++) {
                                mapSprites[i] = new Sprite();
                            }
                            mapSprites[0].loadTiles("/res/map/map2.png");
                            mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                            mapSprites[2].loadImage("/res/map/player_map_walk.png");
                            break;
                        case 3:
                            mapSprites = new Sprite[3];
                            for (i = 0; i < 3; i++) {
                                mapSprites[i] = new Sprite();
                            }
                            mapSprites[0].loadTiles("/res/map/map3.png");
                            mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                            mapSprites[2].loadImage("/res/map/player_map_walk.png");
                            break;
                        case 4:
                            mapSprites = new Sprite[3];
                            for (i = 0; i < 3; i++) {
                                mapSprites[i] = new Sprite();
                            }
                            mapSprites[0].loadTiles("/res/map/map4.png");
                            mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                            mapSprites[2].loadImage("/res/map/player_map_walk.png");
                            break;
                        case 5:
                            mapSprites = new Sprite[3];
                            for (i = 0; i < 3; i++) {
                                mapSprites[i] = new Sprite();
                            }
                            mapSprites[0].loadTiles("/res/map/map5.png");
                            mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                            mapSprites[2].loadImage("/res/map/player_map_walk.png");
                            break;
                    }
                    break;
                case 2:
                    // Chapter 2 picks by map index: 0 gives map4, 2 and 4 give map2, 1 and 3 give
                    // map3, and any other index gives map5. For example, map index 12 loads
                    // map5.png.
                    if (index2 == 0) {
                        mapSprites = new Sprite[3];
                        for (i = 0; i < 3; i++) {
                            mapSprites[i] = new Sprite();
                        }
                        mapSprites[0].loadTiles("/res/map/map4.png");
                        mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                        mapSprites[2].loadImage("/res/map/player_map_walk.png");
                    } else if (index2 == 2 || index2 == 4) {
                        mapSprites = new Sprite[3];
                        for (i = 0; i < 3; i++) {
                            mapSprites[i] = new Sprite();
                        }
                        mapSprites[0].loadTiles("/res/map/map2.png");
                        mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                        mapSprites[2].loadImage("/res/map/player_map_walk.png");
                    } else if (index2 == 1 || index2 == 3) {
                        mapSprites = new Sprite[3];
                        for (i = 0; i < 3; i++) {
                            mapSprites[i] = new Sprite();
                        }
                        mapSprites[0].loadTiles("/res/map/map3.png");
                        mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                        mapSprites[2].loadImage("/res/map/player_map_walk.png");
                    } else {
                        mapSprites = new Sprite[3];
                        for (i = 0; i < 3; i++) {
                            mapSprites[i] = new Sprite();
                        }
                        mapSprites[0].loadTiles("/res/map/map5.png");
                        mapSprites[1].loadImage("/res/map/npc_dialog_head.png");
                        mapSprites[2].loadImage("/res/map/player_map_walk.png");
                    }
                    break;
            }
        }
    }

    /**
     * Builds the two battle background layers for the given map index, using the current chapter.
     */
    void loadBackground(int index) {
        int i = 0;
        backgroundSprites = new Sprite[2];
        for (i = 0; i < 2; i++) {
            backgroundSprites[i] = new Sprite();
        }

        if (game.chapter == 2) {
            for (i = 0; i < attackMaps.length; i++) {
                if (attackMaps[i] == index) {
                    backgroundSprites[0].loadImage("/res/map/attack.png");
                    // Both slots refer to one sprite, so both layers draw the same attack image.
                    backgroundSprites[1] = backgroundSprites[0];
                    return;
                }
            }
            // randomRange(0, 2) picks a set number i, which selects map<i>_back0 and map<i>_back1
            // as a pair so the two layers always match.
            i = game.randomRange(0, 2);
            backgroundSprites[0].loadImage("/res/map/map" + String.valueOf(i) + "_back0.png");
            backgroundSprites[1].loadImage("/res/map/map" + String.valueOf(i) + "_back1.png");
        } else {
            i = game.randomRange(0, 2);
            backgroundSprites[0].loadImage("/res/map/map" + String.valueOf(i) + "_back0.png");
            backgroundSprites[1].loadImage("/res/map/map" + String.valueOf(i) + "_back1.png");
        }
    }

    /**
     * Hands the shared pages back through game.resetPages when the screen is left. The null check
     * covers leaving before attachGame.
     */
    public void onLeave() {
        if (game != null) {
            game.resetPages();
        }
    }

    /**
     * Side menu rows are 20 px high starting at y 205, so row t = (y - 205) / 20; a tap at y 250
     * selects row 2. The first tap on a row moves the cursor, and a second tap on the same row
     * applies it.
     */
    void handleMenuTouch(int x, int y) {
        if ((x > 175) && (x < 240) && (y > 205) && (y < 320)) {
            int t = (y - 205) / 20;
            if (game.menuCursor == t) {
                game.applyMenuChoice();
            } else {
                game.menuCursor = t;
            }
        }
        // The bottom 30 px act as soft keys: left applies the cursor and right closes the menu. A
        // tap in the bottom-right corner also passes the row check first, where rows 4 and 5 lie,
        // before the menu closes.
        if ((y > 290) && (y < 320)) {
            if ((x > 0) && (x < 60)) {
                game.applyMenuChoice();
                return;
            }
            if ((x > 210) && (x < 240)) {
                menuVisible = false;
                game.menuCursor = 0;
                return;
            }
        }
    }

    /**
     * Records the touch point, then maps a tap to the same Flags that keys set, by state. The
     * soft-key bar is the bottom 30 px; its right button starts at x 210 in states 1 and 10 and at
     * x 180 in states 7 and 4. Taps in other states only update the touch point, which the dialog
     * and death screens read.
     */
    public void onPointerPressed(int x, int y) {
        touchX = x;
        touchY = y;
        if (state == 10) {
            if ((y > 290) && (y < 320)) {
                if ((x > 0) && (x < 60)) {
                    Flags.leftSoftFlag = true;
                    Flags.softKeyFlag = true;
                    return;
                }
                if ((x > 210) && (x < 240)) {
                    Flags.rightSoftFlag = true;
                    return;
                }
            }
        } else if (state == 7) {
            if ((y > 290) && (y < 320)) {
                if ((x > 0) && (x < 60)) {
                    Flags.leftSoftFlag = true;
                    Flags.softKeyFlag = true;
                    return;
                }
                if ((x > 180) && (x < 240)) {
                    Flags.rightSoftFlag = true;
                    return;
                }
            } else {
                // Menu state buttons are six 30 px boxes from x 23 with a 36 px step. For example,
                // i = 2 covers x 95 to 125 at y 248 to 278. Bounds are strict, so edge pixels hit
                // nothing.
                for (int i = 0; i < 6; i++) {
                    if ((x > 23 + i * 36) && (x < 23 + i * 36 + 30) && (y > 248) && (y < 278)) {
                        if (i == 0) {
                            Flags.key1Flag = true;
                        } else if (i == 1) {
                            Flags.key2Flag = true;
                        } else if (i == 2) {
                            Flags.key3Flag = true;
                        } else if (i == 3) {
                            Flags.key4Flag = true;
                        } else if (i == 4) {
                            Flags.key5Flag = true;
                        } else if (i == 5) {
                            Flags.key6Flag = true;
                        }
                    }
                }
                return;
            }
        } else if (state == 1) {
            if (menuVisible) {
                handleMenuTouch(x, y);
                return;
            }
            if ((y > 290) && (y < 320)) {
                if ((x > 0) && (x < 60)) {
                    Flags.leftSoftFlag = true;
                    Flags.softKeyFlag = true;
                    return;
                }
                if ((x > 210) && (x < 240)) {
                    Flags.rightSoftFlag = true;
                    return;
                }
            }
        } else if ((game.battleMode) && (state == 4)) {
            if (menuVisible) {
                handleMenuTouch(x, y);
                return;
            }
            if ((y > 290) && (y < 320)) {
                if ((x > 0) && (x < 60)) {
                    Flags.leftSoftFlag = true;
                    Flags.softKeyFlag = true;
                    return;
                }
                if ((x > 180) && (x < 240)) {
                    Flags.rightSoftFlag = true;
                    return;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    if ((x > buttonX[i]) && (x < buttonX[i] + 30) && (y > buttonY[i]) && (y < buttonY[i] + 30)) {
                        if (i == 0) {
                            Flags.key1Flag = true;
                        } else if (i == 1) {
                            Flags.key2Flag = true;
                        } else if (i == 2) {
                            Flags.key3Flag = true;
                        } else if (i == 3) {
                            Flags.key4Flag = true;
                        } else if (i == 4) {
                            Flags.key5Flag = true;
                        } else if (i == 5) {
                            Flags.key6Flag = true;
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Ends every tap: the touch point is forgotten and all key flags cleared, so a flag set by a
     * tap lasts only until release.
     */
    public void onPointerReleased(int x, int y) {
        touchX = -1;
        touchY = -1;
        clearKeys();
    }

    /**
     * Only sets flags; nothing acts until update() reads them. Keys not listed leave every flag
     * unchanged.
     */
    public void onKeyDown(int keyCode) {
        System.out.println(keyCode);
        switch (keyCode) {
            case Canvas.KEY_NUM1: {
                    Flags.key1Flag = true;
                }
                break;
            case Canvas.KEY_NUM2: {
                    Flags.key2Flag = true;
                }
                break;
            case Canvas.KEY_NUM3: {
                    Flags.key3Flag = true;
                }
                break;
            case Canvas.KEY_NUM4: {
                    Flags.key4Flag = true;
                }
                break;
            case Canvas.KEY_NUM5: {
                    Flags.key5Flag = true;
                }
                break;
            case Canvas.KEY_NUM6: {
                    Flags.key6Flag = true;
                }
                break;
            case Canvas.KEY_NUM7: {
                    Flags.key7Flag = true;
                }
                break;
            case Canvas.KEY_NUM8: {
                    Flags.key8Flag = true;
                }
                break;
            case Canvas.KEY_NUM9: {
                    Flags.key9Flag = true;
                }
                break;
            // Star turns starMode on only while poundMode is off, and pound toggles poundMode only
            // while starMode is off, so the two modes exclude each other. Neither is cleared on
            // key release.
            case Canvas.KEY_STAR: {
                    if (!GameCanvasView.poundMode) {
                        GameCanvasView.starMode = true;
                    }
                }
                break;
            case Canvas.KEY_POUND: {
                    if (!GameCanvasView.starMode) {
                        GameCanvasView.poundMode = !GameCanvasView.poundMode;
                    }
                }
                break;
            // The direction keys set the direction flags, fire sets fireFlag, the left soft key
            // its two flags and the right soft key rightSoftFlag.
            case GameCanvasView.keyUp: {
                    Flags.upFlag = true;
                }
                break;
            case GameCanvasView.keyDown: {
                    Flags.downFlag = true;
                }
                break;
            case GameCanvasView.keyLeft: {
                    Flags.leftFlag = true;
                }
                break;
            case GameCanvasView.keyRight: {
                    Flags.rightFlag = true;
                }
                break;
            case GameCanvasView.keyFire: {
                    Flags.fireFlag = true;
                }
                break;
            case GameCanvasView.keyLeftSoft: {
                    Flags.leftSoftFlag = true;
                    Flags.softKeyFlag = true;
                }
                break;
            case GameCanvasView.keyRightSoft: {
                    Flags.rightSoftFlag = true;
                }
                break;
        }
    }

    /**
     * clearKeys runs first and drops every flag it covers. Releasing any key therefore also
     * releases other held keys, and the cases below matter only for flags that clearKeys does not
     * reset.
     */
    public void onKeyUp(int keyCode) {
        clearKeys();
        switch (keyCode) {
            case Canvas.KEY_NUM1: {
                    Flags.key1Flag = false;
                }
                break;
            case Canvas.KEY_NUM2: {
                    Flags.key2Flag = false;
                }
                break;
            case Canvas.KEY_NUM3: {
                    Flags.key3Flag = false;
                }
                break;
            case Canvas.KEY_NUM4: {
                    Flags.key4Flag = false;
                }
                break;
            case Canvas.KEY_NUM5: {
                    Flags.key5Flag = false;
                }
                break;
            case Canvas.KEY_NUM6: {
                    Flags.key6Flag = false;
                }
                break;
            case Canvas.KEY_NUM7: {
                    Flags.key7Flag = false;
                }
                break;
            case Canvas.KEY_NUM8: {
                    Flags.key8Flag = false;
                }
                break;
            case Canvas.KEY_NUM9: {
                    Flags.key9Flag = false;
                }
                break;
            case GameCanvasView.keyUp: {
                    Flags.upFlag = false;
                }
                break;
            case GameCanvasView.keyDown: {
                    Flags.downFlag = false;
                }
                break;
            case GameCanvasView.keyLeft: {
                    Flags.leftFlag = false;
                }
                break;
            case GameCanvasView.keyRight: {
                    Flags.rightFlag = false;
                }
                break;
            case GameCanvasView.keyFire: {
                    Flags.fireFlag = false;
                }
                break;
            case GameCanvasView.keyLeftSoft: {
                    Flags.leftSoftFlag = false;
                    Flags.softKeyFlag = false;
                }
                break;
            case GameCanvasView.keyRightSoft: {
                    Flags.rightSoftFlag = false;
                    Flags.softKeyFlag = false;
                }
                break;
        }
    }

    // Places the player at the map entry matching the event the player arrived through.
    void placeAtEntry() {
        // Stays 0 when no edge cell matches, which the edge cases below treat as the top or left
        // end of the edge.
        int entryPos = 0;
        // Fixed spawn points come first and return early. Events 23 and 24 on map 1 spawn at (96,
        // 80) without checking the chapter.
        if (((game.entryEventId == 23) || (game.entryEventId == 24)) && (game.mapIndex == 1)) {
            setView(0, 0, 0, 0);
            controller.setPosition(96, 80, GameCanvasView.battleMode);
            return;
        }
        // Arrival by event 20 on map 0 depends on the previous map. Previous maps other than 5, 6
        // and 7 fall past the chapter checks to the edge scan.
        if (game.entryEventId == 20 && game.mapIndex == 0) {
            switch (game.previousMap) {
                case 5: {
                        setView(8, 4, 0, 0);
                        controller.setPosition(164, 132, GameCanvasView.battleMode);
                        return;
                    }
                case 6: {
                        setView(5, 4, 0, 0);
                        controller.setPosition(88, 132, GameCanvasView.battleMode);
                        return;
                    }
                case 7: {
                        setView(0, 3, 0, 0);
                        controller.setPosition(68, 132, GameCanvasView.battleMode);
                        return;
                    }
            }
        } else if ((game.chapter == 1) && (game.mapIndex == 4)) {
            setView(0, 0, 0, 0);
            controller.setPosition(96, 32, GameCanvasView.battleMode);
            return;
        } else if ((game.chapter == 1) && (game.previousMap == 1) && (game.mapIndex == 3)) {
            setView(0, 0, 0, 0);
            controller.setPosition(112, 32, GameCanvasView.battleMode);
            return;
        } else if ((game.chapter == 1) && (game.mapIndex == 2)) {
            setView(0, 0, 0, 0);
            controller.setPosition(32, 208, GameCanvasView.battleMode);
            return;
        }
        // Chapter 2 spawns by previous map. Previous maps 5 to 14 have fixed positions, and any
        // other value falls through to the edge scan.
        if (game.chapter == 2) {
            switch (game.previousMap) {
                case 5: {
                        setView(8, 6, 0, 0);
                        controller.setPosition(80, 142, GameCanvasView.battleMode);
                    }
                    return;
                case 6: {
                        setView(0, 0, 0, 0);
                        controller.setPosition(35, 124, GameCanvasView.battleMode);
                    }
                    return;
                case 7: {
                        setView(11, 0, 0, 0);
                        controller.setPosition(80, 124, GameCanvasView.battleMode);
                    }
                    return;
                case 8: {
                        setView(2, 0, 0, 0);
                        controller.setPosition(142, 124, GameCanvasView.battleMode);
                    }
                    return;
                case 9: {
                        setView(2, 0, 0, 0);
                        controller.setPosition(80, 238, GameCanvasView.battleMode);
                    }
                    return;
                case 10: {
                        setView(1, 0, 0, 0);
                        controller.setPosition(80, 124, GameCanvasView.battleMode);
                    }
                    return;
                case 11: {
                        setView(0, 0, 0, 0);
                        controller.setPosition(26, 222, GameCanvasView.battleMode);
                    }
                    return;
                case 12: {
                        setView(11, 6, 0, 0);
                        controller.setPosition(170, 160, GameCanvasView.battleMode);
                    }
                    return;
                case 13: {
                        setView(11, 6, 0, 0);
                        controller.setPosition(172, 250, GameCanvasView.battleMode);
                    }
                    return;
                case 14: {
                        setView(2, 0, 0, 0);
                        controller.setPosition(172, 202, GameCanvasView.battleMode);
                    }
                    return;
            }
        }

        // moveMode gives the edge the player enters from: 0 left, 1 top, 2 right, 3 bottom. That
        // edge of eventLayer is scanned for entryEventId, and entryPos becomes its 1-based
        // position. If the id is absent, entryPos stays 0 and the player is placed at the start of
        // that edge. Tiles are 16 px.
        switch (StageController.moveMode) {
            case 0: {
                    for (int i = 0; i < StageMap.gridRows; i++) {
                        if (StageMap.eventLayer[i][0] == game.entryEventId) {
                            entryPos = i + 1;
                            break;
                        }
                    }
                    // The view is clamped to the map. With 30 rows and 20 visible: entryPos 5 keeps
                    // the view at row 0 and puts the player at y 90. entryPos 25 scrolls to row 10
                    // and puts the player at (20 - 5) * 16 + 10 = 250. entryPos 15 starts the view
                    // at row 3 with the player at 10 * 16 + 10 = 170.
                    if (entryPos < StageMap.viewRows / 2 + 1) {
                        setView(0, 0, 0, 0);
                        controller.setPosition(20, entryPos * 16 + 10, GameCanvasView.battleMode);
                    } else if (StageMap.gridRows - entryPos < StageMap.viewRows / 2) {
                        setView(0, StageMap.gridRows - StageMap.viewRows, 0, 0);
                        controller.setPosition(20, (StageMap.viewRows - (StageMap.gridRows - entryPos)) * 16 + 10, GameCanvasView.battleMode);
                    } else {
                        setView(0, entryPos - StageMap.viewRows / 2 - 2, 0, 0);
                        controller.setPosition(20, StageMap.viewRows / 2 * 16 + 10, GameCanvasView.battleMode);
                    }
                }
                break;
            case 1: {
                    // Top edge: scans row 0. The player is placed at y 30 and x = entryPos * 16,
                    // with no half-tile offset. For example, with 40 columns and 15 visible,
                    // entryPos 5 gives view column 0 and x 80, entryPos 36 gives column 25 and x
                    // 176, and entryPos 20 gives column 13 and x 112.
                    for (int i = 0; i < StageMap.gridCols; i++) {
                        if (StageMap.eventLayer[0][i] == game.entryEventId) {
                            entryPos = i + 1;
                            break;
                        }
                    }
                    if (entryPos < StageMap.viewCols / 2) {
                        setView(0, 0, 0, 0);
                        controller.setPosition(entryPos * 16, 30, GameCanvasView.battleMode);
                    } else if (StageMap.gridCols - entryPos < StageMap.viewCols / 2) {
                        setView(StageMap.gridCols - StageMap.viewCols, 0, 0, 0);
                        controller.setPosition((StageMap.viewCols - (StageMap.gridCols - entryPos)) * 16, 30, GameCanvasView.battleMode);
                    } else {
                        setView(entryPos - StageMap.viewCols / 2, 0, 0, 0);
                        controller.setPosition(StageMap.viewCols / 2 * 16, 30, GameCanvasView.battleMode);
                    }
                }
                break;
            case 2: {
                    for (int i = 0; i < StageMap.gridRows; i++) {
                        // Right edge: scans column gridCols - 2 rather than the last column, and
                        // places the player at screenWidth - 35. Its bounds use viewRows / 2 + 1.
                        // With 30 rows and 20 visible, entryPos 19 takes the middle case (view row
                        // 8, y 170), while entryPos 20 takes the bottom case.
                        if (StageMap.eventLayer[i][StageMap.gridCols - 2] == game.entryEventId) {
                            entryPos = i + 1;
                            break;
                        }
                    }
                    if (entryPos < StageMap.viewRows / 2 + 1) {
                        setView(StageMap.gridCols - StageMap.viewCols, 0, 0, 0);
                        controller.setPosition(GameCanvasView.screenWidth - 35, entryPos * 16 + 10, GameCanvasView.battleMode);
                    } else if (StageMap.gridRows - entryPos < StageMap.viewRows / 2 + 1) {
                        setView(StageMap.gridCols - StageMap.viewCols, StageMap.gridRows - StageMap.viewRows, 0, 0);
                        controller.setPosition(GameCanvasView.screenWidth - 35, (StageMap.viewRows - (StageMap.gridRows - entryPos)) * 16 + 10, GameCanvasView.battleMode);
                    } else {
                        setView(StageMap.gridCols - StageMap.viewCols - 1, entryPos - StageMap.viewRows / 2 - 1, 0, 0);
                        controller.setPosition(GameCanvasView.screenWidth - 35, StageMap.viewRows / 2 * 16 + 10, GameCanvasView.battleMode);
                    }
                }
                break;
            case 3: {
                    for (int i = 0; i < StageMap.gridCols; i++) {
                        // Bottom edge: scans the last row, shows the bottom rows of the map and
                        // places the player 16 px above boxHeight. Columns are resolved as for the
                        // top edge.
                        if (StageMap.eventLayer[StageMap.gridRows - 1][i] == game.entryEventId) {
                            entryPos = i + 1;
                            break;
                        }
                    }
                    if (entryPos < StageMap.viewCols / 2) {
                        setView(0, StageMap.gridRows - StageMap.viewRows, 0, 0);
                        controller.setPosition(entryPos * 16, GameCanvasView.boxHeight - 16, GameCanvasView.battleMode);
                    } else if (StageMap.gridCols - entryPos < StageMap.viewCols / 2) {
                        setView(StageMap.gridCols - StageMap.viewCols, StageMap.gridRows - StageMap.viewRows, 0, 0);
                        controller.setPosition((StageMap.viewCols - (StageMap.gridCols - entryPos)) * 16, GameCanvasView.boxHeight - 16, GameCanvasView.battleMode);
                    } else {
                        setView(entryPos - StageMap.viewCols / 2, StageMap.gridRows - StageMap.viewRows, 0, 0);
                        controller.setPosition(StageMap.viewCols / 2 * 16, GameCanvasView.boxHeight - 16, GameCanvasView.battleMode);
                    }
                }
                break;
        }
    }

    // Runs one frame of the current state; loading states prepare resources and move on.
    public void update() {
        int i = 0;
        // Every frame first clears a 240 by 320 screen and writes the loading text. Drawing states
        // paint over it, while loading states leave it visible during their work.
        game.graphics.setColor(0, 0, 0);
        game.graphics.fillRect(0, 0, 240, 320);
        game.graphics.setColor(0xffffff);
        game.graphics.drawString("加载中...", 50, 200, Graphics.TOP | Graphics.LEFT);

        switch (state) {
            // Map load. Old art is released before new art is loaded. battleMode is forced off so
            // that loadResources takes the map branch, and the player is then placed by the first
            // matching rule.
            case 0: {
                    clearKeys();
                    releaseSprites();
                    game.battleMode = false;
                    if (reloadMap) {
                        effectPool.clearAll();
                        // Level data is reloaded only when reloadMap is set, while
                        // selectTileLayout runs on every pass.
                        stageMap.loadLevel(game.chapter, game.mapIndex);
                    }
                    stageMap.selectTileLayout(game.mapIndex);
                    // The battle group -1 is ignored by the map branch.
                    loadResources(game.battleMode, game.chapter, game.mapIndex, -1);
                    stageMap.setEffects(effectPool);
                    // Placement precedence: restored save, then reviveFlags[0] and [1], then
                    // returnFlags[0] and [1], then the repositioning rule. When repositionPlayer
                    // is false and no one-shot flag is set, the player keeps the position and view
                    // from before.
                    if (restoreSave) {
                        game.battleMode = false;
                        restoreSave = false;
                        // The view statics and StageController.worldX and worldY already hold the
                        // saved values here, so they are reapplied as they are.
                        setView(blockX, blockY, offsetX, offsetY);
                        controller.setPosition(StageController.worldX, StageController.worldY, game.battleMode);
                        controller.resetAttackState();
                    } else if (reviveFlags[0]) {
                        newGameStart = false;
                        reviveFlags[0] = false;
                        setView(0, 0, 0, 0);
                        controller.setPosition(56, 216, game.battleMode);
                    } else if (reviveFlags[1]) {
                        newGameStart = false;
                        reviveFlags[1] = false;
                        setView(0, 0, 0, 0);
                        controller.setPosition(116, 144, game.battleMode);
                    } else if (returnFlags[0]) {
                        newGameStart = false;
                        returnFlags[0] = false;
                        setView(0, 0, 0, 0);
                        controller.setPosition(50, 124, game.battleMode);
                        controller.clearStateFlags();
                    } else if (returnFlags[1]) {
                        newGameStart = false;
                        returnFlags[1] = false;
                        setView(0, 0, 0, 0);
                        controller.setPosition(70, 76, game.battleMode);
                        controller.clearStateFlags();
                    } else if (repositionPlayer) {
                        if (newGameStart) {
                            newGameStart = false;
                            setView(0, 0, 0, 0);
                            controller.setPosition(80, 124, game.battleMode);
                            controller.clearStateFlags();
                        } else {
                            placeAtEntry();
                        }
                    }
                    // reloadMap is cleared here and set again below, so it leaves state 0 as true.
                    // The next map load then reloads unless a transition state clears the flag
                    // first; repositionPlayer works the same way.
                    state = 1;
                    reloadMap = false;
                    if ((!cutscenePlayed) && (game.chapter == 1) && (game.mapIndex == 3)) {
                        // Queuing pattern used throughout: close any dialog, clear it, then set
                        // nextScene with changeScene so state 1 opens it.
                        dialogShowing = false;
                        changeScene = false;
                        game.resetScene();
                        changeScene = true;
                        nextScene = 40;
                        cutscenePlayed = true;
                    } else if ((cutscenePlayed) && (game.chapter == 1) && (game.mapIndex == 1)) {
                        cutscenePlayed = false;
                    }
                    // Entering chapter 1 map 0 sets that chapter's first flag for good.
                    if ((game.chapter == 1) && (game.mapIndex == 0) && (!StageController.chapterOneFlags[0])) {
                        StageController.chapterOneFlags[0] = true;
                    }
                    repositionPlayer = true;
                    reloadMap = true;
                    game.menuLocked = false;
                    playerDead = false;
                    // Music restarts on every map load. Track 3 plays once the current chapter's
                    // flag 4 is set, track 1 plays on the listed map indexes, and track 2 plays
                    // elsewhere.
                    game.soundManager.stopPlaying();
                    if (((StageController.chapterZeroFlags[4] && game.chapter == 0) || (StageController.chapterOneFlags[4] && game.chapter == 1) || (StageController.chapterTwoFlags[4] && game.chapter == 2))) {
                        game.soundManager.playTrack(3);
                    } else if (((((game.chapter == 0) && (game.mapIndex == 0)) || ((game.chapter == 1) && ((game.mapIndex == 0) || (game.mapIndex == 5) || (game.mapIndex == 6) || (game.mapIndex == 7))) || ((game.chapter == 2) && (game.mapIndex == 0) || (game.mapIndex == 5) || (game.mapIndex == 6) || (game.mapIndex == 7) || (game.mapIndex == 12) || (game.mapIndex == 13))))) {
                        game.soundManager.playTrack(1);
                    } else {
                        game.soundManager.playTrack(2);
                    }
                    SoundManager.resume();
                    System.gc();
                }
                break;
            case 1: {
                    // Layers, then the depth-sorted effects and hero, then the overlay, so the
                    // overlay covers sprites. The HUD maximum is the level's table entry plus stat
                    // bonus 0.
                    drawMapLayers();
                    drawSprites();
                    drawMapOverlay();
                    game.drawHud(2, 0, hudSprites[0], hudSprites[1], numberPage, menuPage, GameCanvasView.hp, game.maxHpTable[game.playerLevel - 1] + game.getStatBonus(0));
                    // While the saved notice shows, update returns here and the rest of the frame
                    // is skipped.
                    if (game.drawSavedNotice()) {
                        return;
                    }
                    // A shown dialog blocks the controller. dialogShowing is tested before
                    // changeScene, so a queued dialog is opened once and not every frame.
                    if (dialogShowing) {
                        drawDialog(0, 50);
                        break;
                    }
                    if (changeScene) {
                        openDialog(nextScene);
                        dialogShowing = true;
                    }
                    if (!menuVisible) {
                        controller.update();
                        effectPool.updateAll();
                        break;
                    }
                    // Menu open: the controller and effects are frozen, and only the side menu
                    // draws and updates.
                    game.drawSideMenu(handPage);
                    game.updateSideMenu();
                }
                break;
            // Forces a full map reload on the next frame.
            case 2: {
                    clearKeys();
                    reloadMap = true;
                    state = 0;
                    game.soundManager.stopPlaying();
                    System.gc();
                }
                break;
            // Battle load. Art is loaded for game.battleGroup; the hero is placed at (12, 150) and
            // the actors spawned from x 110, unless repositionPlayer is false.
            case 3: {
                    clearKeys();
                    game.soundManager.stopPlaying();
                    releaseSprites();
                    game.battleMode = true;
                    loadResources(game.battleMode, game.chapter, game.mapIndex, game.battleGroup);
                    if (repositionPlayer) {
                        controller.setPosition(12, 150, game.battleMode);
                        actorGroup.spawnAll(110, 150, game.battleGroup);
                    }
                    state = 4;
                    game.soundManager.playTrack(4);
                    SoundManager.resume();
                    System.gc();
                }
                break;
            case 4: {
                    // Death screen. A tap or fire ends it, and the outcome depends on the chapter.
                    if (playerDead) {
                        game.graphics.setColor(0, 0, 0);
                        game.graphics.fillRect(0, 0, 240, 320);
                        game.drawSprite(100, 150, 44, 40, 0, 0, fightSprites[12], true);
                        if ((touchY > 0) && (touchX > 0)) {
                            Flags.fireFlag = true;
                            touchY = -1;
                            touchX = -1;
                        }
                        if (Flags.fireFlag) {
                            game.menuLocked = false;
                            // Chapter 0 returns to map 0, queues dialog 8 and revives at the
                            // reviveFlags[0] point. Chapter 1 against an actor of type 6 returns
                            // to map 6 with dialog 20. Every other case goes to state 12, the exit
                            // to the menu.
                            if (game.chapter == 0) {
                                state = 0;
                                game.battleMode = false;
                                reloadMap = true;
                                game.mapIndex = 0;
                                dialogShowing = false;
                                changeScene = false;
                                game.resetScene();
                                changeScene = true;
                                nextScene = 8;
                                state = 0;
                                actorGroup.actors[0].alive = false;
                                reviveFlags[0] = true;
                            } else if ((game.chapter == 1) && (actorGroup.actors[0].type == 6)) {
                                state = 0;
                                game.battleMode = false;
                                game.mapIndex = 6;
                                reloadMap = true;
                                dialogShowing = false;
                                changeScene = false;
                                game.resetScene();
                                changeScene = true;
                                nextScene = 20;
                                state = 0;
                                actorGroup.actors[0].alive = false;
                                reviveFlags[1] = true;
                            } else {
                                state = 12;
                            }
                        }
                    } else {
                        stageMap.drawBackdrop(game.graphics, backdropOffset, backdropSlowOffset);
                        // While menuLocked is set, the upgrade box replaces the fight, and a tap
                        // turns into fireFlag.
                        if (game.menuLocked) {
                            if ((touchY > 0) && (touchX > 0)) {
                                Flags.fireFlag = true;
                                touchY = -1;
                                touchX = -1;
                            }
                            game.drawUpgradeBox(0, 40, Screen.screenWidth, 148);
                        } else {
                            // Actors are drawn before the hero and updated only when no menu is
                            // open, so the menu freezes the battle.
                            actorGroup.drawAll();
                            controller.render();
                            if (!menuVisible) {
                                controller.update();
                                actorGroup.updateAll();
                            }
                        }
                        // The HUD and status bars are drawn after the fight, so they sit on top.
                        stageMap.drawBattleHud(game.graphics);
                        actorGroup.drawStatusAll();
                        if ((!game.menuLocked) && menuVisible) {
                            game.drawSideMenu(handPage);
                            game.updateSideMenu();
                        }
                    }
                }
                break;
            // Back to the map without a reload or a reposition, so the player reappears where they
            // were.
            case 5: {
                    clearKeys();
                    game.soundManager.stopPlaying();
                    releaseSprites();
                    repositionPlayer = false;
                    reloadMap = false;
                    state = 0;
                    System.gc();
                }
                break;
            // Opens the main menu: it resets the game's menu fields and loads the four frame
            // images that state 8 later disposes.
            case 6: {
                    clearKeys();
                    game.soundManager.stopPlaying();
                    releaseSprites();
                    state = 7;
                    game.menuPhase = 1;
                    game.phaseTicks = 0;
                    game.subCursor = -1;
                    game.reservedSlot = 0;
                    game.menuTab = 0;
                    game.shopTab = 0;
                    game.subMenuOpen = false;
                    frameSprites = new Sprite[4];
                    for (i = 0; i < 4; i++) {
                        frameSprites[i] = new Sprite();
                    }
                    frameSprites[0].loadImage("/res/menu.png");
                    frameSprites[1].loadImage("/res/ui/dadouxiamian.png");
                    frameSprites[2].loadImage("/res/menu_ding.png");
                    frameSprites[3].loadImage("/res/ui/shang.png");
                    System.gc();
                }
                break;
            case 7: {
                    game.drawMainMenu(game.graphics, promptPage);
                    game.updateMenu();
                }
                break;
            // Closes the menu. Its four frames are disposed here because releaseSprites does not
            // cover them. In battle mode the next state is 6; otherwise the map is redrawn without
            // a reload.
            case 8: {
                    clearKeys();
                    if (frameSprites != null) {
                        for (i = 0; i < 4; i++) {
                            frameSprites[i].dispose();
                        }
                    }

                    if (game.battleMode) {
                        state = 6;
                    } else {
                        reloadMap = false;
                        state = 0;
                    }
                    System.gc();
                }
                break;
            // Opens the shop. loadResources with index1 4 loads only buySprite, and three frame
            // images are loaded for state 11 to dispose.
            case 9: {
                    clearKeys();
                    game.soundManager.stopPlaying();
                    releaseSprites();
                    game.battleMode = false;
                    loadResources(game.battleMode, 4, 4, -1);
                    frameSprites = new Sprite[3];
                    for (i = 0; i < 3; i++) {
                        frameSprites[i] = new Sprite();
                    }
                    frameSprites[0].loadImage("/res/menu.png");
                    frameSprites[1].loadImage("/res/ui/dadouxiamian.png");
                    frameSprites[2].loadImage("/res/menu_ding.png");
                    state = 10;
                    System.gc();
                }
                break;
            case 10: {
                    // Input is applied before drawing, so a change made by a key shows on the same
                    // frame.
                    game.updateShop();
                    game.drawShop(game.graphics, buySprite.image, bloodPage.image, handPage.image);
                }
                break;
            // Closes the shop and returns to the same map position without a reload.
            case 11: {
                    clearKeys();
                    if (frameSprites != null) {
                        for (i = 0; i < 3; i++) {
                            frameSprites[i].dispose();
                        }
                    }
                    state = 0;
                    repositionPlayer = false;
                    reloadMap = false;
                    System.gc();
                }
                break;
            // Leaves for the menu screen through the loading screen. state is reset to 0
            // beforehand, as attachGame also does.
            case 12: {
                    clearKeys();
                    releaseSprites();
                    game.battleMode = false;
                    state = 0;
                    System.gc();
                    game.loadingScreen.startScreenWith(this, game.menuScreen, true);
                }
                break;
            case 13: {
                    clearKeys();
                    // Leaving chapter 1 map 6 or chapter 2 map 5 arms the matching return
                    // placement and reloads the map. In every case the exit table is rebuilt
                    // before the map load.
                    if ((game.chapter == 1) && (game.mapIndex == 6)) {
                        returnFlags[0] = true;
                        reloadMap = true;
                    } else if ((game.chapter == 2) && (game.mapIndex == 5)) {
                        returnFlags[1] = true;
                        reloadMap = true;
                    }
                    controller.selectExitTable();
                    state = 0;
                }
                break;
            // A text screen that waits for fire and then returns to the menu screen.
            case 14: {
                    game.graphics.setColor(0, 0, 0);
                    game.graphics.fillRect(0, 0, 176, 208);
                    game.graphics.setColor(0xffffff);
                    game.graphics.drawString("请购买正版game", 30, 20, Graphics.TOP | Graphics.LEFT);
                    for (i = 0; i < creditLines.length; i++) {
                        game.graphics.drawString(creditLines[i], 10, 50 + i * 20, Graphics.TOP | Graphics.LEFT);
                    }
                    if (Flags.fireFlag) {
                        game.loadingScreen.startScreenWith(this, game.menuScreen, true);
                    }
                }
                break;
            // Frees the art, then shows the ending screen in state 19 until the timer runs out or
            // fire is pressed.
            case 18: {
                    releaseSprites();
                    state = 19;
                }
                break;
            case 19: {
                    game.graphics.setColor(0, 0, 0);
                    game.graphics.fillRect(0, 0, 240, 320);
                    game.graphics.setColor(0xffffff);
                    game.graphics.drawString("全局终", 100, 120, Graphics.TOP | Graphics.LEFT);
                    if ((endTimer++ > 100) || (Flags.fireFlag)) {
                        endTimer = 0;
                        game.loadingScreen.startScreenWith(this, game.menuScreen, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Sorts effects and the hero (slot 10) by their bottom edge so lower sprites draw on top.
    void computeDrawOrder() {
        // Eleven ids: effect slots 0 to 9 and the hero as 10. effectPool.slots therefore needs at
        // least ten entries.
        int l = 11;
        drawOrder = new int[l];
        int ii = 0;
        for (ii = 0; ii < l; ii++) {
            drawOrder[ii] = ii;
        }
        int[] bottoms = new int[l];
        bottoms[10] = StageController.worldY + StageController.heroHeight;
        if (l > 0) {
            for (ii = 0; ii < l - 1; ii++) {
                // The key is the bottom edge, y + frameHeight. For example, an effect at y 100
                // with height 20 gives 120, while a hero at worldY 90 with heroHeight 40 gives
                // 130. The hero then draws after the effect and covers it.
                bottoms[ii] = effectPool.slots[ii].y + effectPool.slots[ii].frameHeight;
            }
        }
        sortDrawOrder(bottoms);
    }

    public static void swap(int[] array, int i, int j) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    /**
     * Insertion sort on keys. Every swap is repeated on drawOrder, so drawOrder ends up
     * listing slot ids from smallest bottom edge to largest. Both arrays must have the same
     * length. Equal keys are never swapped, so on a tie the lower id draws first and the hero (id
     * 10) draws after any effect with the same bottom.
     */
    public void sortDrawOrder(int[] keys) {
        int t = keys.length;
        for (int i = 1; i < t; i++) {
            for (int j = i; j > 0 && (keys[j] < keys[j - 1]); j--) {
                swap(keys, j, j - 1);
                swap(drawOrder, j, j - 1);
            }
        }
    }

    /**
     * Draws in the order from computeDrawOrder; id 10 is the hero and every other id an effect
     * slot.
     */
    void drawSprites() {
        int ii = 0;
        computeDrawOrder();
        for (ii = 0; ii < drawOrder.length; ii++) {
            if (drawOrder[ii] == 10) {
                controller.drawHero();
            } else {
                effectPool.slots[drawOrder[ii]].draw();
            }
        }
    }

    /**
     * Resets the listed input flags. Flags not listed, such as key6Flag and key8Flag, keep their
     * values.
     */
    public static void clearKeys() {
        Flags.leftSoftFlag = false;
        Flags.rightSoftFlag = false;
        Flags.softKeyFlag = false;
        Flags.leftFlag = false;
        Flags.rightFlag = false;
        Flags.upFlag = false;
        Flags.downFlag = false;
        Flags.key1Flag = false;
        Flags.key2Flag = false;
        Flags.key3Flag = false;
        Flags.key4Flag = false;
        Flags.key5Flag = false;
        Flags.key7Flag = false;
        Flags.key9Flag = false;
        Flags.fireFlag = false;
    }

    /**
     * Only stores the view. Nothing scrolls until drawMapLayers and drawMapOverlay read these
     * fields on the next map frame.
     */
    public static void setView(int col, int row, int pixelOffsetX, int pixelOffsetY) {
        blockX = col;
        blockY = row;
        offsetX = pixelOffsetX;
        offsetY = pixelOffsetY;
    }

    public void drawMapLayers() {
        stageMap.drawMapLayers(blockX, blockY, offsetX, offsetY);
    }

    public void drawMapOverlay() {
        stageMap.drawOverlay(blockX, blockY, offsetX, offsetY);
    }

    /**
     * Prepares a dialog: it reloads the head sprites, rewinds the text paging fields and reads the
     * text, the attributes and the speakers for the id. The id is stored in pendingEvent, and
     * drawDialog's "no" branch resets it to -1.
     */
    void openDialog(int index) {
        loadDialogSprites();
        game.textRow = 0;
        game.visibleChars = 0;
        game.lineIndex = 0;
        game.textPaused = false;
        // Text and speakers use the same offset and length, so speaker entry n belongs to text
        // line n.
        dialogText = stageMap.readStringTable(stageMap.offsetTable[index], stageMap.lengthTable[index], "/res/data/Stringindex.data");
        GameCanvasView.pendingEvent = index;
        // Attributes sit in fixed slots of eight, so dialog 40 reads entries 320 to 327.
        dialogAttrs = stageMap.readStringTable(index * 8, 8, "/res/data/dianlog_shuxin.data");
        dialogSpeakers = game.readIntTable(stageMap.offsetTable[index], stageMap.lengthTable[index], "/res/data/dianlog_renwu.data");
        // On a repeat visit to a seen event, a non-empty attribute 4 makes the dialog start at
        // that line; for example, "3" skips the first three lines.
        if (GameCanvasView.eventSeen[GameCanvasView.pendingEvent]) {
            if (dialogAttrs[4].length() > 0) {
                game.lineIndex = Integer.parseInt(dialogAttrs[4]);
            } else {
                game.lineIndex = 0;
            }
        }
    }

    /**
     * Draws the dialog box at (x, y) for the current line and handles its input. It runs the
     * yes/no choice, draws the caption, the speaker head and name, and then the text page.
     */
    void drawDialog(int x, int y) {
        int i = 0;
        String[] choiceLabels = new String[2];
        game.drawHeader(game.graphics, dialogSprites[1].image, x, y);
        // An empty attribute 2 means the dialog asks nothing. A tap on any line then only turns
        // into fireFlag.
        if (dialogAttrs[2].length() > 0) {
            // The line given in attribute 2 asks a yes/no question.
            if (Integer.parseInt(dialogAttrs[2]) == game.lineIndex) {
                // Touch boxes are 20 px wide at each label's x, screenWidth/2 - 30 + i * 60, minus
                // 3. With screenWidth 240 the first spans x 87 to 107 and the second 147 to 167. A
                // tap on the unselected option selects it; a tap on the selected one confirms.
                if ((touchY > 97) && (touchY < 117)) {
                    if ((touchX > GameCanvasView.screenWidth / 2 - 30 - 3) && (touchX < GameCanvasView.screenWidth / 2 - 10 - 3)) {
                        if (choiceIndex == 0) {
                            Flags.fireFlag = true;
                        } else {
                            choiceIndex = 0;
                        }
                    } else if ((touchX > GameCanvasView.screenWidth / 2 + 30 - 3) && (touchX < GameCanvasView.screenWidth / 2 + 50 - 3)) {
                        if (choiceIndex == 1) {
                            Flags.fireFlag = true;
                        } else {
                            choiceIndex = 1;
                        }
                    }
                    touchY = -1;
                    touchX = -1;
                }
                choiceActive = true;
                // Left and right both toggle between the two answers and consume their flag, so
                // holding a key does not flip the answer every frame.
                if (Flags.leftFlag) {
                    Flags.leftFlag = false;
                    if (choiceIndex == 0) {
                        choiceIndex = 1;
                    } else {
                        choiceIndex = 0;
                    }
                } else if (Flags.rightFlag) {
                    Flags.rightFlag = false;
                    if (choiceIndex == 0) {
                        choiceIndex = 1;
                    } else {
                        choiceIndex = 0;
                    }
                }

                if (Flags.fireFlag) {
                    // A "yes" answer acts on attribute 7: 0 queues dialog 55, 2 starts a battle
                    // with group 6 through state 3, and 3 opens the shop through state 9.
                    if (choiceIndex == 0) {
                        switch (Integer.parseInt(dialogAttrs[7])) {
                            case 0: {
                                    Flags.fireFlag = false;
                                    dialogShowing = false;
                                    changeScene = false;
                                    game.resetScene();
                                    changeScene = true;
                                    nextScene = 55;
                                }
                                break;
                            case 2: {
                                    Flags.fireFlag = false;
                                    game.battleGroup = 6;
                                    state = 3;
                                    game.battleMode = true;
                                }
                                break;
                            case 3: {
                                    Flags.fireFlag = false;
                                    state = 9;
                                }
                                break;
                        }
                    } else {
                        // A "no" answer drops the pending event and queues the dialog id given in
                        // attribute 3.
                        if (GameCanvasView.pendingEvent >= 0) {
                            GameCanvasView.pendingEvent = -1;
                        }
                        Flags.fireFlag = false;
                        dialogShowing = false;
                        changeScene = false;
                        game.resetScene();
                        changeScene = true;
                        nextScene = Integer.parseInt(dialogAttrs[3]);
                    }
                    choiceActive = false;
                }

                choiceLabels[0] = "是";
                choiceLabels[1] = "否";

                for (i = 0; i < 2; i++) {
                    if (choiceIndex == i) {
                        game.graphics.setColor(255, 0, 0);
                    } else {
                        game.graphics.setColor(0, 0, 0);
                    }
                    game.graphics.drawString(choiceLabels[i], GameCanvasView.screenWidth / 2 - 30 + i * 60, 100, Graphics.TOP | Graphics.LEFT);
                }

                game.graphics.setColor(0xff0000);
                // An ellipse 20 px high and 20 px wide per label character surrounds the selected
                // label, starting 3 px left of it at y 97. A start angle of 360 with an arc of 360
                // draws the full ring.
                game.graphics.drawArc(GameCanvasView.screenWidth / 2 - 30 + choiceIndex * 60 - 3, 97, choiceLabels[choiceIndex].length() * 20, 20, 360, 360);
            } else if ((touchY > 0) && (touchX > 0)) {
                Flags.fireFlag = true;
                touchY = -1;
                touchX = -1;
            }
        } else if ((touchY > 0) && (touchX > 0)) {
            Flags.fireFlag = true;
            touchY = -1;
            touchX = -1;
        }

        // The caption in attribute 6 shows only on the line named by attribute 5, centred using
        // the default font's width and placed 25 px above boxHeight.
        if ((dialogAttrs[5].length() > 0) && (Integer.parseInt(dialogAttrs[5]) == game.lineIndex)) {
            game.graphics.setColor(0, 0, 0);
            game.graphics.drawString(dialogAttrs[6], GameCanvasView.screenWidth / 2 - game.defaultFont.stringWidth(dialogAttrs[6]) / 2, GameCanvasView.boxHeight - 25, Graphics.TOP | Graphics.LEFT);
        }
        game.graphics.setColor(0xf7d77f);
        // The hero uses the fixed 20 px frame at (60, 60) in the head sheet.
        if (dialogSpeakers[game.lineIndex] == 0) {
            game.drawSprite(x, y, 20, 20, 60, 60, dialogSprites[0], true);
            game.graphics.drawString("主角", x + 28, y + 5, Graphics.TOP | Graphics.LEFT);
        } else if (dialogSpeakers[game.lineIndex] == 1) {
            if (dialogAttrs[1].length() > 0) {
                // Attribute 1 is a frame number in a sheet five frames wide. For example, 7 gives
                // column 2 and row 1, so the source is (40, 20).
                game.drawSprite(x, y, 20, 20, Integer.parseInt(dialogAttrs[1]) % 5 * 20, Integer.parseInt(dialogAttrs[1]) / 5 * 20, dialogSprites[0], true);
            }
            game.graphics.drawString(dialogAttrs[0], x + 28, y + 5, Graphics.TOP | Graphics.LEFT);
        }
        game.drawTextPage(dialogText, x + 5, y + 28);
    }

    /**
     * Disposes map and battle art but keeps the arrays. frameSprites and dialogSprites are not
     * covered; states 8 and 11 dispose frameSprites themselves.
     */
    void releaseSprites() {
        int i = 0;
        if (fightSprites != null) {
            for (i = 0; i < fightSprites.length; i++) {
                fightSprites[i].dispose();
            }
        }
        if (enemyFrames != null) {
            for (i = 0; i < enemyFrames.length; i++) {
                enemyFrames[i].dispose();
            }
        }
        if (mapSprites != null) {
            for (i = 0; i < mapSprites.length; i++) {
                mapSprites[i].dispose();
            }
        }
        if (hudSprites != null) {
            for (i = 0; i < hudSprites.length; i++) {
                hudSprites[i].dispose();
            }
        }
        if (battleHudSprites != null) {
            for (i = 0; i < battleHudSprites.length; i++) {
                battleHudSprites[i].dispose();
            }
        }
        if (backgroundSprites != null) {
            for (i = 0; i < backgroundSprites.length; i++) {
                backgroundSprites[i].dispose();
            }
        }
        if (extraSprites != null) {
            for (i = 0; i < extraSprites.length; i++) {
                extraSprites[i].dispose();
            }
        }
        if (cachedSprites != null) {
            for (i = 0; i < cachedSprites.length; i++) {
                cachedSprites[i].dispose();
            }
        }
        // buySprite is disposed but not set to null, so state 10 relies on state 9 loading a new
        // one first.
        if (buySprite != null) {
            buySprite.dispose();
        }
    }

    /**
     * Takes the first 24 values of the index file and uses groupIndex[index] as start and
     * groupIndex[index + 12] as count into the attack-frequency file, so index must be 0 to 11.
     */
    int[] loadEnemyAttackRates(int index) {
        int[] groupIndex = game.readIntTable(0, 24, "/res/data/enemy_name_index.data");
        return game.readIntTable(groupIndex[index], groupIndex[index + 12], "/res/data/enemey_attack_fre.data");
    }
}
