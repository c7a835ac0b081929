/*
 * Start-up and title tests bring the emulated MIDlet to the title menu and check the state the
 * splash leaves behind. They then press keys on the title items and read MenuScreen's statics.
 * Both tests rely on Emu.toTitle returning to the title menu with item 0 selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1 and 2: the MIDlet starts through the splash to the title menu, whose items act. */
public class StartAndTitleTest {
    @Test
    public void splashLeadsToTitleMenuWithMusic() throws Exception {
        Emu.toTitle();
        GameAppBase app = (GameAppBase) Emu.midlet().midlet;
        assertSame("the splash handed the display on", app.engine, app.display.getCurrent());
        LoadingScreen bar = app.engine.loadingScreen;
        // The loading bar is full when itemIndex reaches itemCount.
        assertEquals("the loading bar filled", bar.itemCount, bar.itemIndex);
        assertNotNull("start.mid was loaded", SoundManager.loadedTrack);
        // A track that cannot be loaded reaches startPlayer as null: nothing plays, nothing fails.
        SoundManager.startPlayer(null, true, true);
        assertNull(SoundManager.currentPlayer);
        GameCanvasView.soundManager.unload();
        // Unloads the player and plays track 0 again, so music carries on for later tests.
        GameCanvasView.soundManager.playTrack(0);
    }

    @Test
    public void titleItemsWrapShowPagesAndToggleSound() throws Exception {
        Emu.toTitle();
        Emu.key(Emu.UP);
        // Up from item 0 wraps to item 5, the last of six.
        assertEquals("up from item 0 wraps to the last item", 5, MenuScreen.selectedItem);
        Emu.key(Emu.FIRE);
        assertTrue("item 5 mutes", SoundManager.muted);
        Emu.key(Emu.FIRE);
        assertFalse("item 5 again unmutes", SoundManager.muted);
        Emu.key(Emu.DOWN);
        // Down from item 5 wraps back to item 0.
        assertEquals(0, MenuScreen.selectedItem);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        // Two more downs reach item 2, whose fire press leaves the main list to show the help
        // page.
        Emu.key(Emu.FIRE);
        MenuScreen menu = (MenuScreen) GameCanvasView.currentScreen;
        assertFalse("item 2 shows the help page", menu.onMainMenu);
        Emu.key(Emu.FIRE);
        assertTrue("confirm returns to the list", menu.onMainMenu);
    }
}
