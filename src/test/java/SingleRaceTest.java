/*
 * Plays single races on a running emulator through key presses, waiting on screen numbers and game
 * fields instead of counting frames. Each test builds its own Emulator, and the @After method
 * stops it. The tests cover the choices before a race, a full race handed to computer driving up
 * to the results, the pause menu, the cheat sequence, and hiding the display mid-race.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A single race from its choices to its standings. */
public class SingleRaceTest {
    private Emulator game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void singleRaceTakesDifficultyRacerAndOnlyAnUnlockedTrack() throws Exception {
        game = new Emulator().startToMenu(false);
        game.press(Emulator.RIGHT);
        game.press(Emulator.FIRE);
        game.waitForScreen(34);
        game.press(Emulator.DOWN);
        game.press(Emulator.DOWN);
        game.press(Emulator.FIRE);
        game.waitForScreen(31);
        assertEquals(5, game.getInt("Chaser", "levelDiff"));
        game.press(Emulator.RIGHT);
        assertTrue(game.shows(9399867)); // the stat bars
        game.press(Emulator.FIRE);
        game.waitForScreen(30);
        assertEquals(1, game.getInt(player(), "type"));
        // A snapshot of the track preview, so the wait can detect that pathX[0] moves.
        int[] preview = ((int[]) game.get("GameScreen", "pathX")).clone();
        game.waitUntil(() -> ((int[]) game.get("GameScreen", "pathX"))[0] != preview[0], 2000);
        game.press(Emulator.RIGHT);
        game.waitUntil(() -> (Boolean) game.get("GameScreen", "levelLocked"), 2000);
        game.press(Emulator.FIRE);
        // The pause gives a locked-track FIRE time to leave screen 30 before the check that it
        // stayed.
        Thread.sleep(300);
        assertEquals(30, game.screen());
        game.press(Emulator.LEFT);
        game.waitUntil(() -> !(Boolean) game.get("GameScreen", "levelLocked"), 2000);
        Thread.sleep(200);
        game.press(Emulator.FIRE);
        game.waitForScreen(100);
        assertEquals(3, game.getInt("GameLevel", "currentLevel"));
    }

    @Test
    public void raceRunsFromIntroCardToResultsAndStandings() throws Exception {
        game = new Emulator().startToMenu(false);
        // The delay is set to 1 before the race starts.
        game.set("GameScreen", "frameDelay", 1L);
        game.startSingleRace();
        assertTrue((Boolean) game.get("GameLevel", "introActive"));
        game.press(Emulator.FIRE);
        assertTrue((Boolean) game.get("GameLevel", "countdownActive"));
        game.waitUntil(() -> !(Boolean) game.get("GameLevel", "countdownActive"), 5000);
        int x = game.getInt(player(), "posX");
        // No key is held, yet after the countdown the racer moves more than 40 pixels along x.
        game.waitUntil(() -> game.getInt(player(), "posX") > x + 40, 3000);
        int heading = game.getInt(player(), "heading");
        game.hold(Emulator.LEFT, 100);
        assertNotEquals(heading, game.getInt(player(), "heading"));
        game.waitUntil(() -> game.getInt("GameScreen", "elapsedSeconds") > 40, 3000);
        game.press(Emulator.FIRE);
        // After the clock passes 40, FIRE makes entry 4 of the racer's shot array differ from -1.
        assertNotEquals(-1, ((int[]) game.get(player(), "shot"))[4]);
        game.keyDown(Emulator.DOWN);
        Thread.sleep(100);
        assertEquals(0, game.getInt(player(), "velocity"));
        game.keyUp(Emulator.DOWN);
        // the game's own driving takes the player's racer round too
        game.set(player(), "computerControlled", true);
        game.waitUntil(() -> game.getInt("GameLevel", "finishFrame") != -1, 120000);
        assertEquals(6, game.getInt(player(), "laps"));
        assertNotEquals(-1, game.getInt("GameLevel", "lastLapFrame"));
        int place = game.getInt(player(), "finalPlace");
        // Place 1 earns (4 - 1) * 400 = 1200; with 1 kill, the total is 1200 + 300 = 1500.
        assertEquals((4 - place) * 400, game.getInt(player(), "placeBonus"));
        assertEquals((4 - place) * 400 + game.getInt(player(), "kills") * 300, game.getInt(player(), "totalScore"));
        game.press(Emulator.FIRE);
        game.waitForScreen(33);
    }

    @Test
    public void pauseMenuResumesOpensSettingsAndEndsTheRaceAfterAsking() throws Exception {
        game = new Emulator().startToMenu(false);
        game.startSingleRace();
        game.press(Emulator.FIRE);
        game.press(Emulator.SOFT_RIGHT);
        assertTrue((Boolean) game.get("GameScreen", "gameRunning"));
        assertArrayEquals(new int[] { 4, 2, 1, 5 }, (int[]) game.get("GameScreen", "menuItems"));
        int tick = game.getInt("GameScreen", "elapsedSeconds");
        Thread.sleep(200);
        assertEquals(tick, game.getInt("GameScreen", "elapsedSeconds"));
        game.press(Emulator.FIRE);
        assertFalse((Boolean) game.get("GameScreen", "gameRunning"));
        // SOFT_RIGHT, RIGHT and FIRE reach screen 4, and SOFT_RIGHT there returns to screen 100
        // with gameRunning true again.
        game.press(Emulator.SOFT_RIGHT);
        game.press(Emulator.RIGHT);
        game.press(Emulator.FIRE);
        game.waitForScreen(4);
        game.press(Emulator.SOFT_RIGHT);
        game.waitForScreen(100);
        assertTrue((Boolean) game.get("GameScreen", "gameRunning"));
        // LEFT and FIRE bring up a message, and a second FIRE ends on screen 50.
        game.press(Emulator.LEFT);
        game.press(Emulator.FIRE);
        assertTrue((Boolean) game.get("GameScreen", "showingMessage"));
        game.press(Emulator.FIRE);
        game.waitForScreen(50);
    }

    @Test
    public void starAndPoundSequenceWinsTheRace() throws Exception {
        game = new Emulator().startToMenu(false);
        game.startSingleRace();
        game.press(Emulator.FIRE);
        game.cheat();
        // After the cheat the race must end within the wait, with the player finished in first
        // place.
        game.waitUntil(() -> game.getInt("GameLevel", "finishFrame") != -1, 5000);
        assertTrue((Boolean) game.get(player(), "finished"));
        assertEquals(1, game.getInt(player(), "finalPlace"));
    }

    @Test
    public void hidingTheGamePausesTheRaceAndMutesIt() throws Exception {
        game = new Emulator().startToMenu(false);
        game.startSingleRace();
        game.press(Emulator.FIRE);
        javax.microedition.lcdui.Display display = game.displayOfGame();
        javax.microedition.lcdui.Displayable canvas = display.getCurrent();
        // Putting a Form in front of the canvas makes gameRunning true and soundOn false;
        // restoring the canvas turns sound back on while gameRunning stays true.
        display.setCurrent(new javax.microedition.lcdui.Form("Call"));
        game.waitUntil(() -> (Boolean) game.get("GameScreen", "gameRunning"), 2000);
        assertFalse((Boolean) game.get("GameScreen", "soundOn"));
        display.setCurrent(canvas);
        game.waitUntil(() -> (Boolean) game.get("GameScreen", "soundOn"), 2000);
        assertTrue((Boolean) game.get("GameScreen", "gameRunning"));
    }

    /**
     * Looked up on each call rather than stored, since the tests ask for it at different stages.
     */
    private Object player() {
        return game.get("GameLevel", "playerBall");
    }
}
