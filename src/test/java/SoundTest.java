/*
 * Checks that music, tones and vibration follow the settings by running a race with each of the
 * two flags passed to startToMenu. Tones are counted through the shared counter in ToneDevice,
 * read before the race so that only tones from the race count. Vibration is seen in
 * GameData.lastVibrateTime, and music in Sound.music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Menu music and effect tones with sound on, vibration with vibration on; nothing when off. */
public class SoundTest {
    private Emulator game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void soundOnPlaysMusicAndCrashTonesAndVibrates() throws Exception {
        game = new Emulator().startToMenu(true);
        game.waitUntil(() -> game.get("Sound", "music") != null, 3000);
        // RIGHT, RIGHT and FIRE open screen 4, where DOWN and RIGHT turn on vibration; SOFT_RIGHT
        // returns to screen 50.
        game.press(Emulator.RIGHT);
        game.press(Emulator.RIGHT);
        game.press(Emulator.FIRE);
        game.waitForScreen(4);
        game.press(Emulator.DOWN);
        game.press(Emulator.RIGHT); // vibration on
        game.press(Emulator.SOFT_RIGHT);
        game.waitForScreen(50);
        // Two LEFT presses mirror the two RIGHT presses made earlier on this menu.
        game.press(Emulator.LEFT);
        game.press(Emulator.LEFT);
        int tones = ToneDevice.tones.get();
        game.startSingleRace();
        game.press(Emulator.FIRE);
        // the racer runs into the first corner by itself
        game.waitUntil(() -> ToneDevice.tones.get() > tones, 20000);
        assertTrue(game.getInt("GameData", "lastVibrateTime") > 0);
    }

    @Test
    public void soundOffPlaysNothing() throws Exception {
        game = new Emulator().startToMenu(false);
        int tones = ToneDevice.tones.get();
        game.startSingleRace();
        game.press(Emulator.FIRE);
        Object player = game.get("GameLevel", "playerBall");
        // Waiting for the first damage gives the race time to produce crash events; the extra
        // sleep gives any tone time to open a line before the count is compared.
        game.waitUntil(() -> game.getInt(player, "health") < 200, 20000);
        Thread.sleep(300);
        assertEquals(tones, ToneDevice.tones.get());
        assertNull(game.get("Sound", "music"));
        assertEquals(0, game.getInt("GameData", "lastVibrateTime"));
    }
}
