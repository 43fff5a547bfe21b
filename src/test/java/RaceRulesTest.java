/*
 * Exercises the race rules by calling game methods directly on a stopped emulator, then reading
 * fields back. loadTrack loads level 0, clears the intro and countdown flags, pins the clock at
 * 1001, and caches the player racer and the waypoint table. place sets a racer's position, pass
 * stands the player just past a check line and lets followTrack judge it, and progress fakes a
 * racer's standing. Each test sets fields, calls one or two game methods and asserts on fields, so
 * time-based results follow whatever is stored in elapsedSeconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Laps, places, damage and pickups, called on the stopped game with track 0 loaded. */
public class RaceRulesTest {
    /** A broken ranking can loop for ever. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private Emulator e;
    private Object player;
    private short[][] waypoints;

    /**
     * Runs before every test on a new Emulator, so fields changed by one test never reach another.
     */
    @Before
    public void loadTrack() throws Exception {
        e = new Emulator().startToMenu(false);
        e.stop();
        // The level is loaded through the game object held by LEGOBionicle.gameScreen, with level
        // number 0.
        e.call(e.get(e.get("LEGOBionicle", "gameScreen"), "game"), "loadLevel", 0);
        e.set("GameLevel", "introActive", false);
        e.set("GameLevel", "countdownActive", false);
        // The deadAt and stunnedAt assertions expect 1001, the clock value stored here.
        e.set("GameScreen", "elapsedSeconds", 1001);
        player = e.get("GameLevel", "playerBall");
        waypoints = (short[][]) e.get("GameLevel", "waypoints");
    }

    /**
     * Pixel and fixed-point positions are set together; the fixed value has 8 fraction bits, so x
     * = 1297 gives 1297 << 8 = 332032.
     */
    private void place(Object racer, int x, int y) {
        e.set(racer, "posX", x);
        e.set(racer, "posY", y);
        e.set(racer, "fixedX", x << 8);
        e.set(racer, "fixedY", y << 8);
    }

    /** Puts the racer halfway between waypoints i and i+1 (just past check line i) and follows the track. */
    private void pass(int line) throws Exception {
        short[] a = waypoints[line], b = waypoints[(line + 1) % 20];
        place(player, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
        e.call("GameLevel", "followTrack", player);
    }

    private int lap() {
        return e.getInt(player, "laps");
    }

    @Test
    public void lapsCountAtLineZeroAndFiveFinish() throws Exception {
        pass(0);
        assertEquals(1, lap());
        pass(1);
        pass(2);
        assertEquals(3, e.getInt(player, "linesPassed"));
        // back behind line 2: the line is lost and the hint shows, until it is passed again
        pass(1);
        assertEquals(2, e.getInt(player, "linesPassed"));
        assertTrue((Boolean) e.get("GameLevel", "showHint"));
        pass(2);
        assertEquals(3, e.getInt(player, "linesPassed"));
        assertFalse((Boolean) e.get("GameLevel", "showHint"));
        for (int line = 3; line < 20; line++) {
            pass(line);
        }
        assertEquals(1, lap());
        for (int round = 2; round <= 5; round++) {
            e.set("GameScreen", "elapsedSeconds", 2000 + round);
            pass(0);
            assertEquals(round, lap());
            // lastLapFrame stays -1 through rounds 2 to 4 and is only set on round 5.
            assertEquals(round == 5 ? 2005 : -1, e.getInt("GameLevel", "lastLapFrame"));
            for (int line = 1; line < 20; line++) {
                pass(line);
            }
        }
        assertFalse((Boolean) e.get(player, "finished"));
        pass(0);
        assertTrue((Boolean) e.get(player, "finished"));
    }

    @Test
    public void placesGoToFinishedThenLinesThenDistance() throws Exception {
        // The copy fixes r's order at the time of the read, so r[i] names the same racer in both
        // rankings.
        Object[] r = ((Object[]) e.get("GameLevel", "balls")).clone();
        // All three share x = 1297, so only lines, finished and y differ. Here finished r[2] ranks
        // first despite only 2 lines, and then 7 lines beat 5.
        progress(r[0], 5, false, 1297, 400);
        progress(r[1], 7, false, 1297, 400);
        progress(r[2], 2, true, 1297, 400);
        e.call("GameLevel", "rankByProgress");
        assertPlaces(r, 3, 2, 1);
        // all on line 7 (y=520) but r[0] nearest to it; r[1] ahead of r[2]
        progress(r[0], 7, false, 1297, 500);
        progress(r[1], 7, false, 1297, 400);
        progress(r[2], 7, false, 1297, 320);
        e.call("GameLevel", "rankByProgress");
        assertPlaces(r, 1, 2, 3);
    }

    /**
     * wayPoint follows the line count modulo 20, so 7 lines gives waypoint 7 and 20 lines gives 0.
     */
    private void progress(Object racer, int lines, boolean finished, int x, int y) {
        e.set(racer, "linesPassed", lines);
        e.set(racer, "wayPoint", lines % 20);
        e.set(racer, "finished", finished);
        place(racer, x, y);
    }

    private void assertPlaces(Object[] r, int... places) {
        for (int i = 0; i < r.length; i++) {
            // The place is read from the racer's lane field after ranking.
            assertEquals("place of racer " + i, places[i], e.getInt(r[i], "lane"));
        }
    }

    @Test
    public void damageKillsAndRespawnAtLastPassedLine() throws Exception {
        // Index 2 matches the attacker index that hit passes to takeDamage, so this racer's kills
        // should rise on the kill.
        Object attacker = e.at(e.get("GameLevel", "ballsByIndex"), 2);
        int kills = e.getInt(attacker, "kills");
        e.set(player, "linesPassed", 5);
        e.set(player, "wayPoint", 5);
        // armour 10 halves the damage: 50*2 -> 50
        assertEquals(10, e.getInt(player, "def"));
        // Health trace from 200: 150, then unchanged while chargedUp, then 100 when evenIfCharged
        // is true, 50 once uncharged, and 0 on the last hit, which stores the clock 1001 in
        // deadAt.
        hit(50, false, 150);
        e.set(player, "chargedUp", true);
        hit(50, false, 150);
        hit(50, true, 100);
        e.set(player, "chargedUp", false);
        hit(50, false, 50);
        assertEquals(-1, e.getInt(player, "deadAt"));
        hit(50, false, 0);
        assertEquals(1001, e.getInt(player, "deadAt"));
        assertEquals(kills + 1, e.getInt(attacker, "kills"));

        // At 20 ticks after death, update moves the racer back but leaves health at 0; at 40 ticks
        // with energy set to 3, update revives it with full health and energy.
        e.set("GameScreen", "elapsedSeconds", 1021);
        e.call(player, "update");
        // back at waypoint 4 (line 4 was the last one passed), up to 1000/256 px off
        assertTrue(Math.abs(e.getInt(player, "posX") - waypoints[4][0]) <= 4);
        assertTrue(Math.abs(e.getInt(player, "posY") - waypoints[4][1]) <= 4);
        assertEquals(0, e.getInt(player, "health"));
        e.set("GameScreen", "elapsedSeconds", 1041);
        // Lowered so the later comparison with maxEnergy shows a refill.
        e.set(player, "energy", 3);
        e.call(player, "update");
        assertEquals(-1, e.getInt(player, "deadAt"));
        assertEquals(200, e.getInt(player, "health"));
        assertEquals(e.getInt(player, "maxEnergy"), e.getInt(player, "energy"));
        // 50 ticks without damage after coming back
        e.set("GameScreen", "elapsedSeconds", 1090);
        // The clock 1090 is 49 ticks after the revival at 1041, so this hit does nothing; at 1091,
        // 50 ticks, it lands.
        hit(50, false, 200);
        e.set("GameScreen", "elapsedSeconds", 1091);
        hit(50, false, 150);
    }

    private void hit(int amount, boolean evenIfCharged, int healthAfter) throws Exception {
        // The 2 is the attacker's index in ballsByIndex.
        e.call(player, "takeDamage", amount, 2, evenIfCharged);
        assertEquals(healthAfter, e.getInt(player, "health"));
    }

    @Test
    public void pickupsUnderTheRacer() throws Exception {
        // waypoint 10 lies on a plain tile; the racer stands still on it
        int x = waypoints[10][0], y = waypoints[10][1];
        // Health starts at 20 so that the restore to 200 by object 28 is visible; the tile's byte
        // 3 reads 0 afterwards.
        place(player, x, y);
        e.set(player, "health", 20);
        assertEquals(0, pickUp(28, x, y));
        assertEquals(200, e.getInt(player, "health"));

        assertEquals(0, pickUp(23, x, y));
        assertTrue((Boolean) e.get(player, "chargedUp"));
        // Pairs of object id and the specialAttack value it leaves: 24 gives 5, 25 gives 4, 27
        // gives 6.
        int[][] attacks = { { 24, 5 }, { 25, 4 }, { 27, 6 } };
        for (int[] a : attacks) {
            pickUp(a[0], x, y);
            assertEquals("specialAttack after " + a[0], a[1], e.getInt(player, "specialAttack"));
        }

        // Object 86 adds 2 energy, taking 50 to 52; clearMark then empties that tile before the
        // next object is spawned.
        e.set(player, "energy", 50);
        pickUp(86, x, y);
        assertEquals(52, e.getInt(player, "energy"));
        e.call("GameLevel", "clearMark", x >> 5, y >> 5);

        assertEquals(-1, e.getInt(player, "stunnedAt"));
        // Object 85 stores the clock 1001 in stunnedAt, and the position stays unchanged.
        pickUp(85, x, y);
        assertEquals(1001, e.getInt(player, "stunnedAt"));
        assertEquals(x, e.getInt(player, "posX"));
        assertEquals(y, e.getInt(player, "posY"));
    }

    /** Spawns the object under (x, y), updates the racer, returns what is left in byte 3 of the tile. */
    private int pickUp(int id, int x, int y) throws Exception {
        // Tiles are 32 pixels wide, so the shift by 5 turns pixels into tile coordinates; spawning
        // passes false as the last argument.
        e.call("GameLevel", "spawnTileObject", id, x >> 5, y >> 5, false);
        e.call(player, "update");
        // The grid is row-major and 43 tiles wide, and >>> 24 takes the top byte unsigned; x =
        // 100, y = 70 gives tile (3, 2) and index 2 * 43 + 3 = 89.
        return ((int[]) e.get("GameLevel", "tileGrid"))[(y >> 5) * 43 + (x >> 5)] >>> 24;
    }
}
