/*
 * Opens items from the main menu of the emulated MIDlet and checks settings, help and about and
 * the two ways out, quit and more games. The ways out hold FIRE down without releasing it, as the
 * MIDlet ends on that key, and then check which URL, if any, the emulator was asked to open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Settings, help, about, quit and more games. */
public class MenuScreensTest {
    private Emulator game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void settingsSwitchSoundAndVibrationAndKeepThemAfterARestart() throws Exception {
        game = new Emulator().startToMenu(false);
        // Screen 4 holds the settings; RIGHT switches the selected row and DOWN moves to the next
        // row.
        open(2, 4);
        game.press(Emulator.RIGHT);
        assertEquals(1, game.call("RecordStore2", "readInt", "sound"));
        game.press(Emulator.DOWN);
        game.press(Emulator.RIGHT);
        assertEquals(1, game.call("RecordStore2", "readInt", "vibra"));
        game.press(Emulator.SOFT_RIGHT);
        game.waitForScreen(50);
        game.stop();

        // start() alone, not startToMenu, so the values are read at the splash screen before any
        // start question is answered.
        game = new Emulator(game.storage).start();
        game.waitUntil(() -> game.get("LEGOBionicle", "splashScreen") != null, 10000);
        assertEquals(1, game.call("RecordStore2", "readInt", "sound"));
        assertEquals(1, game.call("RecordStore2", "readInt", "vibra"));
    }

    @Test
    public void helpWrapsAndScrollsItsTextWithPickupIcons() throws Exception {
        game = new Emulator().startToMenu(false);
        open(4, 1);
        assertTrue(game.getInt("GameScreen", "lineCount") > 20);
        // keyDown without keyUp keeps DOWN held, so the text keeps scrolling until the last icons'
        // colour appears.
        game.keyDown(Emulator.DOWN);
        game.waitUntil(() -> game.shows(0x50C8FF), 5000); // the last icons: stun and energy fields
        game.keyUp(Emulator.DOWN);
        assertTrue(game.getInt("GameScreen", "scrollOffset") > 0);
        game.press(Emulator.SOFT_RIGHT);
        game.waitForScreen(50);
    }

    @Test
    public void aboutShowsTheVersionFromTheDescriptor() throws Exception {
        game = new Emulator().startToMenu(false);
        open(5, 3);
        assertEquals("1.0.0", game.get("GameScreen", "appVersion"));
        String[] strings = (String[]) game.get("GameData", "strings");
        int[] breaks = (int[]) game.get("GameScreen", "lineBreaks");
        int lines = game.getInt("GameScreen", "lineCount");
        // The about text is strings[5] followed by the version, so the last line break falls at
        // their combined length.
        assertEquals((strings[5] + "1.0.0").length(), breaks[lines - 1]);
    }

    @Test
    public void quitAsksFirstThenEndsTheMidlet() throws Exception {
        game = new Emulator().startToMenu(false);
        // One step left opens quit's question, screen 41; the right soft key declines and returns
        // to the menu.
        game.press(Emulator.LEFT);
        game.press(Emulator.FIRE);
        assertEquals(41, game.screen());
        game.press(Emulator.SOFT_RIGHT);
        assertEquals(50, game.screen());
        game.press(Emulator.FIRE);
        // FIRE opens the question again and a held FIRE confirms; press is not used, as it reads
        // the game's fields after the key while the MIDlet is ending.
        game.keyDown(Emulator.FIRE);
        game.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game.midlet, 5000);
        // Quitting asks the phone to open no URL.
        assertTrue(game.requests.isEmpty());
    }

    @Test
    public void moreGamesAsksThenEndsAndOpensThePortal() throws Exception {
        game = new Emulator().startToMenu(false);
        game.press(Emulator.LEFT);
        game.press(Emulator.LEFT);
        game.press(Emulator.FIRE);
        assertEquals(43, game.screen());
        game.keyDown(Emulator.FIRE);
        game.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game.midlet, 5000);
        // The emulator's platformRequest recorded the URL the MIDlet asked to open on its way out.
        assertEquals("http://localhost/", game.requests.get(0));
    }

    /** From the main menu: the item so many steps right, opened. */
    private void open(int steps, int screen) throws Exception {
        for (int i = 0; i < steps; i++) {
            game.press(Emulator.RIGHT);
        }
        game.press(Emulator.FIRE);
        game.waitForScreen(screen);
    }
}
