/*
 * Loads a level's three tile layers from a data resource into static byte grids shared with the
 * rest of the game. It then draws a 16 by 19 tile window of them, with base tiles first and
 * overlay tiles over them. While drawing, event cells coded 51 to 77 become entries in the
 * EffectPool. It also draws the two scrolling backdrop strips and the battle HUD, which holds the
 * panels, energy and health gauges, a portrait and a shortcut bar. loadLevel must run before any
 * map drawing, because the layers are null until a level is read.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class StageMap {
    GameCanvasView game;
    /**
     * loadStringDate first sets this to the entry count of its table. loadLevel then replaces it
     * with the map's column count.
     */
    public static int gridCols;
    public static int gridRows;
    public static int tileWidth;
    public static int tileHeight;
    int pendingCount;
    boolean[] triggered;
    /**
     * Sized to 96 entries by loadStringDate. A file count above 96 throws inside the try, and the
     * tables are left partly filled.
     */
    int[] offsetTable;
    int[] lengthTable;
    public static byte[][] baseLayer;
    public static byte[][] overlayLayer;
    public static byte[][] eventLayer;
    EffectPool effects;
    public static int tilesPerRow;
    public int actionSubtype;
    public static final String[] actionNames;
    public static int viewCols;
    public static int viewRows;
    public static int[] scratch;
    /**
     * The six shortcut-button positions. A binding value n uses index n - 1, so value 4 draws at
     * 111, 237.
     */
    int[] buttonX;
    int[] buttonY;

    public StageMap(final GameCanvasView game) {
        this.pendingCount = 0;
        this.triggered = new boolean[4];
        this.buttonX = new int[] { 27, 63, 99, 111, 147, 183 };
        this.buttonY = new int[] { 197, 197, 197, 237, 237, 237 };
        this.game = game;
        StageMap.gridRows = 0;
        StageMap.gridCols = 0;
        // The game's gameState and its effectPool must already exist when a StageMap is built.
        this.setEffects(GameCanvasView.gameState.effectPool);
    }

    void setEffects(final EffectPool effects) {
        this.effects = effects;
    }

    /**
     * Sets tilesPerRow and actionSubtype from the chapter. In chapter 1 they follow
     * chapterOneSheets at index, and kinds outside 2 to 5 leave both values unchanged. Kind 4 also
     * sets StageController.chapterOneFlags[0].
     */
    void selectTileLayout(final int index) {
        if (GameCanvasView.chapter == 0) {
            StageMap.tilesPerRow = 12;
            this.actionSubtype = 10;
        }
        else if (GameCanvasView.chapter == 1) {
            switch (this.game.chapterOneSheets[index]) {
                case 2:
                case 3:
                    StageMap.tilesPerRow = 12;
                    this.actionSubtype = 13;
                    break;
                case 4:
                    StageController.chapterOneFlags[0] = true;
                    StageMap.tilesPerRow = 11;
                    this.actionSubtype = 10;
                    break;
                case 5:
                    StageMap.tilesPerRow = 11;
                    this.actionSubtype = 10;
                    break;
            }
        }
        else if (GameCanvasView.chapter == 2) {
            // In chapter 2, index 0 and indexes above 4 give type 11, indexes 1 to 4 give type 12,
            // and the subtype is 10 in every case.
            if (index == 0) {
                StageMap.tilesPerRow = 11;
                this.actionSubtype = 10;
            }
            else if (index == 2 || index == 4) {
                StageMap.tilesPerRow = 12;
                this.actionSubtype = 10;
            }
            else if (index == 1 || index == 3) {
                StageMap.tilesPerRow = 12;
                this.actionSubtype = 10;
            }
            else {
                StageMap.tilesPerRow = 11;
                this.actionSubtype = 10;
            }
        }
    }

    /**
     * Reads a count, then that many offsets and that many lengths. Any read failure is swallowed,
     * and the result is true in every case.
     */
    public boolean loadStringDate() {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream("/res/data/Stringdate.data");
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        try {
            StageMap.gridCols = dataInputStream.readInt();
            this.offsetTable = new int[96];
            this.lengthTable = new int[96];
            int i = 0;
            while (i < StageMap.gridCols) {
                this.offsetTable[i] = dataInputStream.readInt();
                ++i;
            }
            for (int j = 0; j < StageMap.gridCols; ++j) {
                this.lengthTable[j] = dataInputStream.readInt();
            }
            resourceAsStream.close();
        }
        catch (Exception ex) {}
        return true;
    }

    /**
     * The first skip entries are consumed as UTF strings, and then count ints fill the array. With
     * skip 2 and count 3, two strings are read and then three ints go to indexes 0 to 2. If
     * reading fails, the unread slots stay 0. A negative count returns null.
     */
    public int[] readIntTable(final int skip, final int count, final String name) {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(name);
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        int[] array = null;
        try {
            array = new int[count];
            int i = 0;
            while (i < skip + count) {
                if (i >= skip) {
                    array[i - skip] = dataInputStream.readInt();
                }
                else {
                    dataInputStream.readUTF();
                }
                ++i;
            }
            resourceAsStream.close();
        }
        catch (Exception ex) {}
        return array;
    }

    /**
     * Works like readIntTable, except that every entry is a UTF string. Slots left unread after a
     * failure stay null.
     */
    public String[] readStringTable(final int skip, final int count, final String name) {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(name);
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        String[] array = null;
        try {
            array = new String[count];
            int i = 0;
            while (i < skip + count) {
                if (i >= skip) {
                    array[i - skip] = dataInputStream.readUTF();
                }
                else {
                    dataInputStream.readUTF();
                }
                ++i;
            }
            resourceAsStream.close();
        }
        catch (Exception ex) {}
        return array;
    }

    /**
     * The file name joins both numbers as decimal text, so chapter 1 map 2 reads "12.data".
     * Chapter 1 map 12 and chapter 11 map 2 both name "112.data". Returns true whether or not
     * reading succeeds.
     */
    public boolean loadLevel(final int chapter, final int map) {
        // NPC ids and their count are cleared first, because the event-layer loop below adds an id
        // for every cell.
        this.game.clearNpcIds();
        GameCanvasView.npcCount = 0;
        this.loadStringDate();
        // The pool is fetched again on each load, so a pool replaced in gameState is the one used
        // for spawning.
        this.setEffects(GameCanvasView.gameState.effectPool);
        // Cleared first, so that if no grid can be allocated, baseLayer is null rather than the
        // previous level's grid.
        StageMap.baseLayer = null;
        final InputStream resourceAsStream = this.getClass().getResourceAsStream("/res/data/" + String.valueOf(chapter) + String.valueOf(map) + ".data");
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        try {
            // Columns are read as a signed byte, which caps them at 127. Rows pass through
            // toUnsigned, so they can reach 255.
            StageMap.gridCols = dataInputStream.readByte();
            StageMap.gridRows = this.toUnsigned(dataInputStream.readByte());
            StageMap.baseLayer = new byte[StageMap.gridRows][StageMap.gridCols];
            StageMap.overlayLayer = new byte[StageMap.gridRows][StageMap.gridCols];
            StageMap.eventLayer = new byte[StageMap.gridRows][StageMap.gridCols];
            // The file stores the whole base layer, then the whole overlay layer, then the whole
            // event layer, each row by row.
            for (int i = 0; i < StageMap.gridRows; ++i) {
                for (int j = 0; j < StageMap.gridCols; ++j) {
                    StageMap.baseLayer[i][j] = dataInputStream.readByte();
                }
            }
            for (int k = 0; k < StageMap.gridRows; ++k) {
                for (int l = 0; l < StageMap.gridCols; ++l) {
                    StageMap.overlayLayer[k][l] = dataInputStream.readByte();
                }
            }
            for (int row = 0; row < StageMap.gridRows; ++row) {
                for (int col = 0; col < StageMap.gridCols; ++col) {
                    StageMap.eventLayer[row][col] = dataInputStream.readByte();
                    // Every event byte goes to addNpcId in row-major order, including zeros.
                    this.game.addNpcId(StageMap.eventLayer[row][col]);
                }
            }
        }
        catch (Exception ex) {}
        // Closed on both paths; a missing resource leaves nothing to close.
        try { dataInputStream.close(); } catch (Exception ex) {}
        return true;
    }

    /**
     * The window spans viewRows by viewCols cells from startRow and startCol, so the caller must
     * keep startRow + 19 within gridRows and startCol + 16 within gridCols. A tile byte n draws
     * tiles[n - 1] and 0 draws nothing. Byte 5 at window column 2 draws tiles[4] at originX + 32.
     * Anchor 20 is the MIDP top-left anchor.
     */
    public void drawMapLayers(final int startCol, final int startRow, final int originX, final int originY) {
        int row = 0;
        for (int j = startRow; j < startRow + StageMap.viewRows; ++j) {
            int col = 0;
            for (int k = startCol; k < startCol + StageMap.viewCols; ++k) {
                if (StageMap.baseLayer[j][k] != 0) {
                    this.game.graphics.drawImage(GameState.mapSprites[0].tiles[StageMap.baseLayer[j][k] - 1], originX + StageMap.tileWidth * col, originY + StageMap.tileHeight * row, 20);
                }
                if (StageMap.overlayLayer[j][k] != 0) {
                    this.game.graphics.drawImage(GameState.mapSprites[0].tiles[StageMap.overlayLayer[j][k] - 1], originX + StageMap.tileWidth * col, originY + StageMap.tileHeight * row, 20);
                }
                // The event code is turned into a text key for npcSlotIndex, whose value indexes
                // npcSprites. Code 60, for example, looks up "60". The cell is then zeroed, so the
                // same event spawns only once and not on every redraw.
                if (StageMap.eventLayer[j][k] >= 51 && StageMap.eventLayer[j][k] <= 77) {
                    this.effects.spawn(originX + StageMap.tileWidth * col, originY + StageMap.tileHeight * row, GameState.npcSprites[Integer.parseInt((String)GameCanvasView.npcSlotIndex.get(String.valueOf(StageMap.eventLayer[j][k])))], 1, false, k, j, StageMap.eventLayer[j][k]);
                    StageMap.eventLayer[j][k] = 0;
                }
                ++col;
            }
            ++row;
        }
    }

    /**
     * Returns the byte's value in the range 0 to 255, so -1 becomes 255.
     */
    public int toUnsigned(final byte b) {
        int value = b;
        if (b < 0) {
            value = b + 256;
        }
        return value;
    }

    /**
     * Only overlay tiles whose event cell holds 2 are drawn. A caller running this after its other
     * drawing therefore puts just those tiles on top.
     */
    public void drawOverlay(final int startCol, final int startRow, final int originX, final int originY) {
        int row = 0;
        for (int j = startRow; j < startRow + StageMap.viewRows; ++j) {
            int col = 0;
            for (int k = startCol; k < startCol + StageMap.viewCols; ++k) {
                if (StageMap.overlayLayer[j][k] != 0 && StageMap.eventLayer[j][k] == 2) {
                    this.game.graphics.drawImage(GameState.mapSprites[0].tiles[StageMap.overlayLayer[j][k] - 1], originX + StageMap.tileWidth * col, originY + StageMap.tileHeight * row, 20);
                }
                ++col;
            }
            ++row;
        }
    }

    public void drawBackdrop(final Graphics graphics, final int firstX, final int secondX) {
        // The second layer is drawn last, so it covers the first where they overlap.
        this.drawFirstLayer(graphics, firstX);
        this.drawSecondLayer(graphics, secondX);
    }

    public void drawBattleHud(final Graphics graphics) {
        // Panels come first, so the gauges and portrait appear over them.
        this.drawPanels(graphics);
        this.drawGauges(graphics);
    }

    /**
     * Repeats the first scroll layer four times side by side at y 62 from offsetX. The second
     * layer is drawn the same way at y 63.
     */
    void drawFirstLayer(final Graphics graphics, final int offsetX) {
        // Each copy starts one image width to the right of the last, so four widths from offsetX
        // are covered.
        for (int i = 0; i < 4; ++i) {
            GameCanvasView.drawClipped(graphics, offsetX + i * GameState.backgroundSprites[0].getWidth(), 62, GameState.backgroundSprites[0].image, 0, 0, GameState.backgroundSprites[0].getWidth(), GameState.backgroundSprites[0].getHeight());
        }
    }

    void drawSecondLayer(final Graphics graphics, final int offsetX) {
        for (int i = 0; i < 4; ++i) {
            GameCanvasView.drawClipped(graphics, offsetX + i * GameState.backgroundSprites[1].getWidth(), 63, GameState.backgroundSprites[1].image, 0, 0, GameState.backgroundSprites[1].getWidth(), GameState.backgroundSprites[1].getHeight());
        }
    }

    private void drawGauges(final Graphics graphics) {
        // The energy gauge has up to 10 three-pixel segments, so energy 45 of max 90 draws 5. Max
        // is maxMpTable at playerLevel - 1 plus getStatBonus(1). playerLevel is 1-based.
        for (int i = 0; i < GameCanvasView.mp * 10 / (GameCanvasView.maxMpTable[GameCanvasView.playerLevel - 1] + this.game.getStatBonus(1)); ++i) {
            GameCanvasView.drawClipped(graphics, 47 + i * 3 + 18, 30, GameState.bloodPage.image, 0, 0, 3, 5);
        }
        // Health uses up to 20 three-pixel segments from the bloodPage strip at source x 3. Health
        // 30 of max 120 draws 5 segments.
        for (int j = 0; j < GameCanvasView.hp * 20 / (GameCanvasView.maxHpTable[GameCanvasView.playerLevel - 1] + this.game.getStatBonus(0)); ++j) {
            GameCanvasView.drawClipped(graphics, 47 + j * 3 + 18, 45, GameState.bloodPage.image, 3, 0, 3, 5);
        }
        // portrait frame depends on how much health is left
        if (GameCanvasView.maxHpTable[GameCanvasView.playerLevel - 1] + this.game.getStatBonus(0) > 2 * GameCanvasView.hp) {
            this.game.drawSprite(23, 23, 30, 30, 60, 0, GameState.playerIconPage, true);
        }
        else if (GameCanvasView.maxHpTable[GameCanvasView.playerLevel - 1] + this.game.getStatBonus(0) > GameCanvasView.hp) {
            this.game.drawSprite(23, 23, 30, 30, 30, 0, GameState.playerIconPage, true);
        }
        else {
            this.game.drawSprite(23, 23, 30, 30, 0, 0, GameState.playerIconPage, true);
        }
    }

    private void drawPanels(final Graphics graphics) {
        GameCanvasView.drawClipped(graphics, 0, 0, GameState.battleHudSprites[0].image, 0, 0, GameState.battleHudSprites[0].getWidth(), GameState.battleHudSprites[0].getHeight());
        // The bottom panel sits against y 320, measured from its own height.
        GameCanvasView.drawClipped(graphics, 0, 320 - GameState.battleHudSprites[1].getHeight(), GameState.battleHudSprites[1].image, 0, 0, GameState.battleHudSprites[1].getWidth(), GameState.battleHudSprites[1].getHeight());
        this.game.graphics.setColor(0);
        // actionState indexes the eleven names, 0 to 10. The name is centred by subtracting half
        // its width in defaultFont from the screen's middle.
        this.game.graphics.drawString(StageMap.actionNames[StageController.actionState], GameCanvasView.screenWidth / 2 - this.game.defaultFont.stringWidth(StageMap.actionNames[StageController.actionState]) / 2, 296, 20);
        this.drawShortcutBar();
    }

    /**
     * Slot values 1 to 6 select buttonX and buttonY at value - 1, and 0 means empty. The
     * second draw uses the 210 column, sized by attackTimers over attackFrames, so timer 15 of 30
     * gives 15.
     */
    void drawShortcutBar() {
        for (int i = 0; i < GameCanvasView.skillBindings.length; ++i) {
            if (GameCanvasView.skillBindings[i] > 0) {
                this.game.drawSprite(this.buttonX[GameCanvasView.skillBindings[i] - 1], this.buttonY[GameCanvasView.skillBindings[i] - 1], 30, 30, GameCanvasView.boundSkills[i] * 30, 0, GameState.skillPage, true);
                this.game.drawSprite(this.buttonX[GameCanvasView.skillBindings[i] - 1], this.buttonY[GameCanvasView.skillBindings[i] - 1], 30, 30 * StageController.attackTimers[i] / StageController.attackFrames[i], 210, 0, GameState.skillPage, true);
            }
        }
        // With no drug bindings set, the array is null and only skills are drawn.
        if (GameCanvasView.drugBindings != null) {
            for (int j = 0; j < GameCanvasView.drugBindings.length; ++j) {
                if (GameCanvasView.drugBindings[j] > 0) {
                    // The drug id splits into id % 4 and id / 4 steps of 30, so id 6
                    // gives 60 and 30.
                    this.game.drawSprite(this.buttonX[GameCanvasView.drugBindings[j] - 1], this.buttonY[GameCanvasView.drugBindings[j] - 1], 30, 30, GameCanvasView.drugIds[j] % 4 * 30, GameCanvasView.drugIds[j] / 4 * 30, GameState.drugPage, true);
                }
            }
        }
    }

    static {
        // Tiles are 16 pixels, so the 16 by 19 view window covers 256 by 304 pixels.
        StageMap.tileWidth = 16;
        StageMap.tileHeight = 16;
        actionNames = new String[] { "正在攻击", "受到伤害", "跳跃攻击", "劲气撞击", "流风突  ", "血祭    ", "龙卷斩  ", "骤电千袭", "玄武盾  ", "等待时机", "移动" };
        StageMap.viewCols = 16;
        StageMap.viewRows = 19;
    }
}
