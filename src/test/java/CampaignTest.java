/*
 * Plays campaigns through the emulated MIDlet, pressing keys and reading or setting the game's
 * fields by reflection, each test starting at the main menu with sound answered off. Races are won
 * with the emulator's cheat keys, or lost by marking the computer's racers finished and letting
 * the player's racer drive itself. Two tests stop the MIDlet and start another on the same record
 * stores, so what they check afterwards came through the saved records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The campaign, continuing it after a restart, high scores. */
public class CampaignTest {
    private Emulator game;

    /**
     * Each test assigns this field, so stopping it here keeps a failed test's game loop from
     * running on into the next test.
     */
    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void campaignUnlocksOnFirstPlaceOffersARetryOtherwiseAndEndsInTheHighScores() throws Exception {
        game = new Emulator().startToMenu(false);
        // One millisecond a frame instead of the emulator's eight shortens the races of this long
        // test.
        game.set("GameScreen", "frameDelay", 1L);
        game.press(Emulator.FIRE);
        game.waitForScreen(31); // nothing saved: no "continue"
        game.press(Emulator.FIRE);
        game.waitForScreen(30);
        assertEquals(1, game.getInt("GameScreen", "gameMode"));
        winRace();
        assertEquals(1, game.getInt("GameScreen", "currentLevel"));
        // Both keys read 1 after the first win; "sg" reads -1 while no campaign has been saved.
        assertEquals(1, game.call("RecordStore2", "readInt", "ul"));
        assertEquals(1, game.call("RecordStore2", "readInt", "sg"));
        game.press(Emulator.FIRE); // "new track unlocked"
        loseRace();
        game.press(Emulator.FIRE); // race again
        game.waitForScreen(100);
        assertEquals(1, game.getInt("GameScreen", "currentLevel"));
        assertEquals(-4, game.getInt("Chaser", "levelDiff")); // the difficulty follows the level
        // FIRE starts the race as in winRace; the right soft key and the keys after it leave the
        // race for the main menu, screen 50.
        game.press(Emulator.FIRE);
        game.press(Emulator.SOFT_RIGHT);
        game.press(Emulator.LEFT);
        game.press(Emulator.FIRE);
        game.press(Emulator.FIRE); // end the race
        game.waitForScreen(50);

        // With a campaign saved, the first menu item leads to screen 40 rather than 31, and FIRE
        // there goes back to the track screen.
        game.press(Emulator.FIRE);
        game.waitForScreen(40);
        game.press(Emulator.FIRE);
        game.waitForScreen(30);
        // on to the last level
        game.set("GameScreen", "currentLevel", 14);
        // With currentLevel at 14, winning ends the campaign: screen 39, then screen 38, where the
        // name's letters are picked.
        game.set("GameScreen", "selectedLevel", 10);
        winRace();
        game.waitForScreen(39);
        game.press(Emulator.FIRE);
        game.waitForScreen(38);
        game.press(Emulator.FIRE); // "A"
        game.press(Emulator.LEFT); // "end"
        game.press(Emulator.FIRE);
        game.waitForScreen(50);
        assertEquals("A", ((String[]) game.get("HighScores", "names"))[0]);
    }

    @Test
    public void savedCampaignIsOfferedAfterARestart() throws Exception {
        game = new Emulator().startToMenu(false);
        game.press(Emulator.FIRE);
        game.waitForScreen(31);
        game.press(Emulator.FIRE);
        game.waitForScreen(30);
        winRace();
        int score = game.getInt(game.get("GameLevel", "playerBall"), "totalScore");
        game.stop();

        // The new MIDlet gets the first one's record stores, so the saved campaign is there at
        // start.
        game = new Emulator(game.storage).startToMenu(false);
        game.press(Emulator.FIRE);
        game.waitForScreen(40);
        game.press(Emulator.FIRE); // continue
        game.waitForScreen(30);
        assertEquals(1, game.getInt("GameScreen", "currentLevel"));
        assertEquals(score, game.getInt(game.get("GameLevel", "playerBall"), "totalScore"));
        game.press(Emulator.SOFT_RIGHT);
        game.press(Emulator.FIRE); // leave the campaign
        game.waitForScreen(50);
        game.press(Emulator.FIRE);
        game.waitForScreen(40);
        game.press(Emulator.DOWN); // new campaign, after asking
        game.press(Emulator.FIRE);
        // Confirming the question clears the saved campaign, so the menu's first item leads to 31
        // again.
        assertTrue((Boolean) game.get("GameScreen", "showingMessage"));
        game.press(Emulator.FIRE);
        game.waitForScreen(31);
    }

    @Test
    public void highScoresScrollAndTakeANameThatOutlivesARestart() throws Exception {
        game = new Emulator().startToMenu(false);
        game.set("GameScreen", "frameDelay", 1L);
        for (int i = 0; i < 3; i++) {
            game.press(Emulator.RIGHT);
        }
        game.press(Emulator.FIRE);
        game.waitForScreen(5);
        // Holding DOWN for 300 ms, not one press, lets the list scroll over several frames.
        game.hold(Emulator.DOWN, 300);
        assertTrue(game.getInt("GameScreen", "scrollOffset") > 0);
        game.press(Emulator.SOFT_RIGHT);
        game.waitForScreen(50);
        for (int i = 0; i < 3; i++) {
            game.press(Emulator.LEFT);
        }
        game.press(Emulator.FIRE);
        game.waitForScreen(31);
        game.press(Emulator.FIRE);
        game.waitForScreen(30);
        loseRace();
        game.press(Emulator.SOFT_RIGHT); // no retry: the score qualifies
        game.waitForScreen(38);
        game.press(Emulator.RIGHT);
        game.press(Emulator.FIRE); // "B"
        game.press(Emulator.FIRE); // "BB"
        game.press(Emulator.LEFT);
        game.press(Emulator.LEFT);
        game.press(Emulator.LEFT); // "del"
        // Deleting one letter turns "BB" into "B", the name checked after the restart.
        game.press(Emulator.FIRE);
        game.press(Emulator.RIGHT); // "end"
        game.press(Emulator.FIRE);
        game.waitForScreen(50);
        game.stop();

        // The names are read right after a fresh start, so they came through the record stores.
        game = new Emulator(game.storage).startToMenu(false);
        assertEquals("B", ((String[]) game.get("HighScores", "names"))[0]);
    }

    /** From the track screen: races, wins at once, and goes on past the standings. */
    private void winRace() throws Exception {
        game.press(Emulator.FIRE);
        game.waitForScreen(100);
        game.press(Emulator.FIRE);
        // The cheat's '*' and '#' are char codes 42 and 35, the values in starKeys and poundKeys.
        game.cheat();
        leaveResults();
    }

    /** From the track screen: the computer's racers have finished when the player does. */
    private void loseRace() throws Exception {
        game.set("GameLevel", "goalCount", 1);
        game.press(Emulator.FIRE);
        game.waitForScreen(100);
        game.press(Emulator.FIRE);
        Object balls = game.get("GameLevel", "balls");
        Object player = game.get("GameLevel", "playerBall");
        // Of the three racers, all but the player are marked finished, so the player places no
        // better than third.
        for (int i = 0; i < 3; i++) {
            game.set(game.at(balls, i), "finished", game.at(balls, i) != player);
        }
        // The player's racer drives itself until finishFrame is set, then is handed back.
        game.set(player, "computerControlled", true);
        game.waitUntil(() -> game.getInt("GameLevel", "finishFrame") != -1, 60000);
        game.set(player, "computerControlled", false);
        leaveResults();
        assertEquals(3, game.getInt(player, "finalPlace"));
        assertTrue((Boolean) game.get("GameScreen", "showingMessage"));
    }

    private void leaveResults() throws Exception {
        // finishFrame stays -1 until the race ends; FIRE is pressed only once elapsedSeconds is
        // more than 100 past it.
        game.waitUntil(() -> game.getInt("GameLevel", "finishFrame") != -1, 60000);
        game.waitUntil(() -> game.getInt("GameScreen", "elapsedSeconds") - game.getInt("GameLevel", "finishFrame") > 100, 10000);
        game.press(Emulator.FIRE);
        game.waitForScreen(33);
        game.press(Emulator.FIRE);
        // The second FIRE either leaves screen 33 or shows a message there, as after a lost race.
        game.waitUntil(() -> !(Boolean) game.get("GameScreen", "transitioning")
                && (game.screen() != 33 || (Boolean) game.get("GameScreen", "showingMessage")), 10000);
    }
}
