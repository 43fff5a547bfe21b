/*
 * Follows the first run of the MIDlet through start() rather than startToMenu: the language
 * choice, three splash colours, the sound question and loading. It then checks that the language
 * chosen first is read back from the same storage after a restart and can be changed in settings,
 * and that the main menu wraps both ways. strings and labels read the game's current texts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The start, the language, the main menu. */
public class StartTest {
    private Emulator game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void startShowsLanguageSplashesSoundQuestionLoadingAndMenu() throws Exception {
        game = new Emulator().start();
        // Set as soon as the game starts, before the splash screen object exists.
        game.set("SplashScreen", "frameDelay", 20);
        game.waitUntil(() -> game.get("LEGOBionicle", "splashScreen") != null, 10000);
        Object menu = game.get("LEGOBionicle", "splashScreen");
        assertTrue((Boolean) game.get(menu, "showLangSelect"));
        game.press(Emulator.FIRE);
        // the three pictures in turn
        for (int splash : new int[] { 0xC83C3C, 0x3CA03C, 0x3C5AC8 }) {
            game.waitUntil(() -> game.shows(splash), 10000);
        }
        game.waitUntil(() -> (Boolean) game.get(menu, "askingSound"), 10000);
        // SOFT_RIGHT answers the sound question; the stored sound value then reads 0.
        game.press(Emulator.SOFT_RIGHT);
        game.waitUntil(() -> (Boolean) game.get(menu, "showProgress"), 5000);
        game.waitForScreen(50);
        assertEquals(0, game.call("RecordStore2", "readInt", "sound"));
        // Loading must be past 20 by the time screen 50 appears.
        assertTrue(game.getInt("LEGOBionicle", "loadingProgress") > 20);
    }

    @Test
    public void languageChosenFirstIsKeptAndChangesInSettings() throws Exception {
        game = new Emulator().start();
        game.waitUntil(() -> game.get("LEGOBionicle", "splashScreen") != null, 10000);
        // RIGHT on the language selection switches the strings to German, and FIRE keeps that
        // choice.
        game.press(Emulator.RIGHT);
        game.waitUntil(() -> "Neues Spiel".equals(strings()[1]), 5000);
        game.press(Emulator.FIRE);
        game.waitUntil(() -> (Boolean) game.get(game.get("LEGOBionicle", "splashScreen"), "askingSound"), 20000);
        game.press(Emulator.FIRE);
        game.waitForScreen(50);
        game.stop();

        // The new emulator reuses the first run's storage, so the language saved before is found,
        // and the selection is skipped.
        game = new Emulator(game.storage).start();
        game.waitUntil(() -> game.get("LEGOBionicle", "splashScreen") != null, 10000);
        assertFalse((Boolean) game.get(game.get("LEGOBionicle", "splashScreen"), "showLangSelect"));
        game.waitUntil(() -> (Boolean) game.get(game.get("LEGOBionicle", "splashScreen"), "askingSound"), 20000);
        assertEquals("Ton", strings()[35]);
        game.press(Emulator.FIRE);
        game.waitForScreen(50);
        // RIGHT, RIGHT and FIRE open screen 4; there, two DOWN presses and a RIGHT move the
        // language on to English.
        game.press(Emulator.RIGHT);
        game.press(Emulator.RIGHT);
        game.press(Emulator.FIRE);
        game.waitForScreen(4);
        game.press(Emulator.DOWN);
        game.press(Emulator.DOWN);
        game.press(Emulator.RIGHT);
        game.waitUntil(() -> "Settings".equals(strings()[10]), 5000);
        assertEquals("English", ((String[]) game.get("GameScreen", "languageNames"))[game.getInt("GameScreen", "languageIndex")]);
    }

    @Test
    public void mainMenuScrollsThroughItsItemsBothWays() throws Exception {
        game = new Emulator().startToMenu(false);
        String[] expected = { "New game", "Single race", "Settings", "High scores", "Help", "About", "More games", "Quit" };
        assertArrayEquals(expected, labels());
        // LEFT from item 0 wraps to the last item, 7; RIGHT from 7 wraps to 0, and a second RIGHT
        // gives 1.
        game.press(Emulator.LEFT);
        assertEquals(7, game.getInt("GameScreen", "selectedItem"));
        game.press(Emulator.RIGHT);
        game.press(Emulator.RIGHT);
        assertEquals(1, game.getInt("GameScreen", "selectedItem"));
    }

    private String[] strings() {
        return (String[]) game.get("GameData", "strings");
    }

    private String[] labels() {
        // menuItems holds indices into menuLabels in display order, so the loop turns them into
        // the texts as shown.
        int[] items = (int[]) game.get("GameScreen", "menuItems");
        String[] labels = (String[]) game.get("GameScreen", "menuLabels");
        String[] shown = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            shown[i] = labels[items[i]];
        }
        return shown;
    }
}
