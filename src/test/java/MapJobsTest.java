/*
 * Map tests start a new game through the title menu, then walk the hero with held keys or place
 * him directly with setView and setPosition. They check the outcome in the game's statics.
 * Positions, map codes and layer cells are read as StageMap and StageController hold them after
 * each load. All tests share one running game, so each begins with Emu.newGame to reset progress.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3 to 7: new game, walking, dialogs, map changes and map objects. */
public class MapJobsTest {
    static StageController controller() {
        return GameCanvasView.gameState.controller;
    }

    @Test
    public void newGameLoadsChapterZeroMapZero() throws Exception {
        // Gold and pegsCut are dirtied first, so the asserts below prove that a new game resets
        // them.
        GameCanvasView.gold = 5;
        StageController.pegsCut = 4;
        Emu.newGame();
        assertEquals("progress is reset", 200, GameCanvasView.gold);
        assertEquals(0, GameCanvasView.chapter);
        assertEquals(0, GameCanvasView.mapIndex);
        assertEquals(1, GameCanvasView.playerLevel);
        assertEquals("the hero stands at the start point", 80, StageController.worldX);
        assertEquals("chapter 0 sheets have 12 tiles a row", 12, StageMap.tilesPerRow);
        assertNotNull(GameState.mapSprites[0].tiles);
        assertTrue("map art is loaded", GameState.hudSprites[0].image != null);
        // Pegs cut in an earlier game are forgotten: the officer gives the peg quest, event 0.
        ProgressJobsTest.talkAndClose(() -> controller().talkInChapterZero(51), 0);
    }

    @Test
    public void heroWalksAndWallsStopHim() throws Exception {
        Emu.newGame();
        int x = StageController.worldX;
        Emu.hold(Emu.RIGHT, 600);
        // A step may scroll the view by blocks instead of changing worldX, so each block counts as
        // 16 px.
        assertTrue("right moves the hero", StageController.worldX + GameState.blockX * 16 > x);
        Emu.hold(Emu.LEFT, 4000);
        int stopped = StageController.worldX;
        // Four seconds of left reaches the wall, leaving worldX at least 8 with the view on block
        // 0.
        assertTrue("the left wall stops him inside the map", stopped >= 8 && GameState.blockX == 0);
        Emu.hold(Emu.DOWN, 4000);
        // The hero's feet, worldY plus 36, stay within the box height.
        assertTrue("the bottom wall stops him", StageController.worldY + 36 <= GameCanvasView.boxHeight);
    }

    @Test
    public void fireBesideTheOfficerOpensHisDialogWhichClosesOnFire() throws Exception {
        Emu.newGame();
        // From the start point, up then left brings the hero beside the officer.
        Emu.hold(Emu.UP, 1000);
        Emu.hold(Emu.LEFT, 800);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the officer's dialog", () -> GameState.dialogShowing && GameCanvasView.pendingEvent == 0, 3000);
        assertEquals("督尉", GameState.dialogAttrs[0]);
        Thread.sleep(600);
        Emu.key(Emu.FIRE);
        assertEquals("fire pages on", 1, GameCanvasView.gameState.game.lineIndex);
        Thread.sleep(1200);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the dialog to close", () -> !GameState.dialogShowing, 3000);
        // Closing the dialog marks event 0 as seen.
        assertTrue(GameCanvasView.eventSeen[0]);
    }

    @Test
    public void exitAtTheRightEdgeLoadsTheNextMap() throws Exception {
        Emu.newGame();
        // Near the right end of the map, feet on row 8 where the exit code 11 lies.
        GameState.setView(12, 0, 0, 0);
        controller().setPosition(200, 136, false);
        Emu.hold(Emu.RIGHT, 2000);
        Emu.waitFor("map 1", () -> GameCanvasView.mapIndex == 1 && GameState.state == 1, 8000);
        // Map 1 is entered at the point whose id matches map 0's exit, 10.
        assertEquals("map 0's exit code is the entry sought", 10, GameCanvasView.entryEventId);
        assertEquals("map 1's layout is loaded", 56, StageMap.eventLayer[14][17]);
        // The entry point puts the hero at worldX 20.
        assertEquals("placed at the entry on the left edge", 20, StageController.worldX);
    }

    @Test
    public void touchingAHostileObjectStartsItsBattle() throws Exception {
        Emu.newGame();
        // The peg (code 53) stands at cell (10,10); walk into it from the left.
        GameState.state = 5;
        controller().setPosition(128, 168, false);
        Emu.waitFor("the map", () -> GameState.state == 1, 5000);
        Emu.hold(Emu.RIGHT, 1500);
        Emu.waitFor("the battle", () -> GameState.state == 4, 8000);
        assertTrue(GameCanvasView.battleMode);
        // The peg's battle uses group 0.
        assertEquals("the peg's group", 0, GameCanvasView.battleGroup);
    }
}
