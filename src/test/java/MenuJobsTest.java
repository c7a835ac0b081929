/*
 * Menu tests open the in-game item menu with the left soft key, the side menu with the right one,
 * and the shop by writing state 9. They drive each with key presses and check the game's statics
 * after every step. Inventory arrays are replaced beforehand, so the expected ids and counts are
 * known. Each test ends back on the map, state 1, or on the title menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 10 to 12: the in-game menu, the side menu and the shop. */
public class MenuJobsTest {
    @Test
    public void leftSoftKeyOpensTheMenuWhoseTabsChangeAndRightSoftKeyLeaves() throws Exception {
        Emu.newGame();
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitFor("the item menu", () -> GameState.state == 7, 5000);
        // A known order makes the rotation checkable.
        GameCanvasView.skillOrder = new int[] {0, 1, 2, 3, 4};
        Emu.hold(Emu.DOWN, 600);
        // Held for 600 ms, down still rotates the order only once: the last entry moves to the
        // front.
        assertArrayEquals("one press picks the previous skill once", new int[] {4, 0, 1, 2, 3}, GameCanvasView.skillOrder);
        Emu.key(Emu.RIGHT);
        assertEquals(1, GameCanvasView.menuTab);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.LEFT);
        // From tab 1, left goes to 0, then wraps to 5.
        assertEquals("left from the first tab wraps", 5, GameCanvasView.menuTab);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor("the map", () -> GameState.state == 1, 8000);
    }

    @Test
    public void equipmentTabWearsTheChosenSwordAndReturnsTheOldOne() throws Exception {
        Emu.newGame();
        // Sword 0 is worn and the list holds one sword 3, so equipping swaps them.
        GameCanvasView.equipSlots[0] = 0;
        GameCanvasView.swordIds = new int[] {3};
        GameCanvasView.swordCounts = new int[] {1};
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitFor("the item menu", () -> GameState.state == 7, 5000);
        Emu.key(Emu.RIGHT);
        // Tab 1 is the equipment list; the two fire presses wear the listed sword 3, and worn
        // sword 0 joins the list with count 1.
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        assertEquals(3, GameCanvasView.equipSlots[0]);
        assertArrayEquals(new int[] {0}, GameCanvasView.swordIds);
        assertArrayEquals(new int[] {1}, GameCanvasView.swordCounts);
        // The charm list shows and equips charms, whatever the drug list holds.
        GameCanvasView.ornamentIds = new int[] {0, 2};
        GameCanvasView.ornamentCounts = new int[] {1, 1};
        GameCanvasView.drugIds = new int[] {5};
        GameCanvasView.drugCounts = new int[] {1};
        // The single drug is unbound, -1, so its entry differs from both charms.
        GameCanvasView.drugBindings = new int[] {-1};
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.DOWN);
        // The test expects charm id 2, the second in the list, to land in equipment slot 2.
        Emu.key(Emu.FIRE);
        assertEquals(2, GameCanvasView.equipSlots[2]);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor("the map", () -> GameState.state == 1, 8000);
    }

    @Test
    public void sideMenuSavesTogglesSoundAndQuits() throws Exception {
        Emu.newGame();
        Emu.key(Emu.SOFT_RIGHT);
        // On the map, the right soft key shows the side menu.
        assertTrue(GameState.menuVisible);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertFalse(GameState.menuVisible);
        // Item 1 saves and hides the menu. The record "aoshib" must then hold more than 100
        // characters.
        assertTrue("save writes the record", SaveManager.loadString("aoshib").length() > 100);
        Thread.sleep(2500);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        // Item 2 toggles sound, and its label in menuItems[2] changes with it.
        Emu.key(Emu.FIRE);
        assertTrue(SoundManager.muted);
        assertEquals("声关", GameCanvasView.gameState.game.menuItems[2]);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        // The test expects this second sequence to unmute again.
        assertFalse(SoundManager.muted);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        // Three more downs reach the quit item, which leads back to the title menu.
        Emu.key(Emu.FIRE);
        Emu.waitFor("the title menu", () -> GameCanvasView.currentScreen instanceof MenuScreen, 8000);
    }

    @Test
    public void shopBuysAndSellsForGoldAndRefusesWithoutIt() throws Exception {
        Emu.newGame();
        GameState.state = 9;
        // Writing state 9 opens the shop, which the game shows as state 10.
        Emu.waitFor("the shop", () -> GameState.state == 10, 5000);
        GameCanvasView.gold = 1000;
        GameCanvasView.swordIds = new int[] {1};
        GameCanvasView.swordCounts = new int[] {1};
        Emu.key(Emu.FIRE);
        Emu.hold(Emu.DOWN, 600);
        // Holding down for 600 ms still moves the cursor by only one row.
        assertEquals("one press moves one row", 1, GameCanvasView.cursor);
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        // Row 0 costs 40: 1000 - 40 = 960, and the sword list grows from one entry to two.
        assertEquals("a sword for 40", 960, GameCanvasView.gold);
        assertEquals(2, GameCanvasView.swordIds.length);
        GameCanvasView.gold = 10;
        Emu.key(Emu.FIRE);
        // With 10 gold, the 40 price is refused and gold is unchanged.
        assertEquals("too little gold buys nothing", 10, GameCanvasView.gold);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.FIRE);
        // Left switches to selling. Selling sword 1 refunds 40, half its 80, so 10 + 40 = 50.
        assertEquals("selling sword 1 refunds half its 80", 50, GameCanvasView.gold);
        // Its count was 1, so its entry is removed and only the bought sword 0 remains.
        assertArrayEquals("its last copy leaves the list", new int[] {0}, GameCanvasView.swordIds);
        Emu.key(Emu.SOFT_RIGHT);
        // The first soft key leaves the sell page, the second leaves the shop.
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor("the map", () -> GameState.state == 1, 8000);
    }
}
