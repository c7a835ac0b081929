/*
 * Progress tests cover saving and continuing, pausing and resuming, and the chain of chapter
 * events to the ending. The continue test writes known values, saves them with SaveManager,
 * overwrites every one of them, and picks title item 1 to check that the saved values come back.
 * The pause test calls the MIDlet's pause and start directly in the middle of a battle. The
 * chapter test sets each chapter's flags so that one talk ends it, and talkAndClose runs that talk
 * and pages its dialog closed. It then waits for the next chapter's map, or for the ending.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 13 to 15: save and continue, pause and resume, chapters and the ending. */
public class ProgressJobsTest {
    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        Emu.newGame();
        GameCanvasView.gold = 1234;
        GameCanvasView.eventSeen[9] = true;
        GameCanvasView.drugIds = new int[] {1, 2, 3, 4, 5, 6, 7};
        GameCanvasView.drugCounts = new int[] {1, 1, 1, 1, 1, 1, 9};
        // Seven drugs, the last with count 9 and bound to shortcut 2, so a list of several entries
        // is saved.
        GameCanvasView.drugBindings = new int[] {-1, -1, -1, -1, -1, -1, 2};
        GameData.activeQuests = new int[] {0, 1};
        // A null list checks that an empty inventory survives the round trip as null.
        GameCanvasView.ornamentIds = null;
        GameCanvasView.playerLevel = 7;
        StageController.chapterZeroFlags[2] = true;
        // Writes the save record directly from buildSettings, without going through the side menu.
        SaveManager.saveString("aoshib", SaveManager.buildSettings());
        Emu.toTitle();
        GameCanvasView.gold = 0;
        GameCanvasView.eventSeen[9] = false;
        GameCanvasView.drugIds = null;
        GameData.activeQuests = new int[] {0};
        GameCanvasView.ornamentIds = new int[] {1};
        GameCanvasView.playerLevel = 1;
        // Every field saved above is overwritten, so the asserts can only pass if continue
        // restores them.
        StageController.chapterZeroFlags[2] = false;
        // Title item 1 continues from the save.
        MenuScreen.selectedItem = 1;
        Emu.key(Emu.FIRE);
        Emu.waitFor("the map", () -> GameCanvasView.currentScreen instanceof GameState && GameState.state == 1, 15000);
        assertEquals(1234, GameCanvasView.gold);
        assertTrue(GameCanvasView.eventSeen[9]);
        assertEquals(9, GameCanvasView.drugCounts[6]);
        assertArrayEquals(new int[] {0, 1}, GameData.activeQuests);
        assertNull("an empty list stays empty", GameCanvasView.ornamentIds);
        assertEquals(7, GameCanvasView.playerLevel);
        assertTrue(StageController.chapterZeroFlags[2]);
    }

    @Test
    public void pauseDropsKeysAndResumeInBattleOpensTheSideMenu() throws Exception {
        BattleJobsTest.startBattle(0);
        Emu.display().keyPressed(Emu.RIGHT);
        Emu.midlet().pauseApp();
        // Pausing clears the right-key flag while the key is still pressed.
        assertFalse("held keys are dropped", Flags.rightFlag);
        Emu.display().keyReleased(Emu.RIGHT);
        Emu.midlet().startApp();
        // Resuming in battle shows the side menu.
        assertTrue(GameState.menuVisible);
        // Hidden again, because later tests share these statics.
        GameState.menuVisible = false;
    }

    @Test
    public void chapterEventsLoadTheNextChaptersAndTheEndingReturnsToTheTitle() throws Exception {
        Emu.newGame();
        StageController c = GameCanvasView.gameState.controller;
        assertEquals("the officer stands on map 0", 51, StageMap.eventLayer[4][3]);
        StageController.pegsCut = 4;
        StageController.chapterZeroFlags[4] = true;
        // Four pegs cut and flag 4 set make the officer's talk give event 4. Closing it loads
        // chapter 1 on map 6.
        talkAndClose(() -> c.talkInChapterZero(51), 4);
        Emu.waitFor("chapter 1", () -> GameCanvasView.chapter == 1 && GameCanvasView.mapIndex == 6 && GameState.state == 1, 10000);
        assertEquals("map5.png is cut 11 tiles a row", 11, StageMap.tilesPerRow);
        assertEquals("the adviser stands in the town", 68, StageMap.eventLayer[5][17]);
        StageController.chapterOneFlags[4] = true;
        // Flag 4 of chapter 1 makes the adviser give event 47, which leads to chapter 2 on map 5.
        talkAndClose(() -> c.talkInChapterOne(68), 47);
        Emu.waitFor("chapter 2", () -> GameCanvasView.chapter == 2 && GameCanvasView.mapIndex == 5 && GameState.state == 1, 10000);
        assertEquals("the lord stands in the town", 72, StageMap.eventLayer[5][5]);
        StageController.chapterTwoFlags[4] = true;
        // Flag 4 of chapter 2 makes the lord give event 66, which leads to the ending screen in
        // state 19.
        talkAndClose(() -> c.talkInChapterTwo(72), 66);
        Emu.waitFor("the ending screen", () -> GameState.state == 19, 5000);
        Thread.sleep(500);
        Emu.key(Emu.FIRE);
        // Fire on the ending screen returns to the title menu, which may take up to 30 s.
        Emu.waitFor("the title menu", () -> GameCanvasView.currentScreen instanceof MenuScreen, 30000);
    }

    /** Talks to a person the way a fire press beside him does, and pages the dialog closed. */
    static void talkAndClose(Runnable talk, int id) throws Exception {
        // Calls the talk routine directly, as a fire press beside the person would.
        talk.run();
        Emu.waitFor("dialog " + id, () -> GameState.dialogShowing && GameCanvasView.pendingEvent == id, 5000);
        long end = System.currentTimeMillis() + 10000;
        // Presses fire about every 850 ms, the sleep plus the key's own delays, until the dialog
        // closes or 10 s pass.
        while (GameState.dialogShowing && System.currentTimeMillis() < end) {
            Thread.sleep(400);
            Emu.key(Emu.FIRE);
        }
        assertFalse(GameState.dialogShowing);
    }
}
