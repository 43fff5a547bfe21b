/*
 * Calls RecordStore2 and the high-score table directly on a stopped emulator, then checks what a
 * fresh emulator on the same storage reads back. read and write wrap readInt, writeInt and
 * commitRecord. The trace shows defaults of 0 for ul and sgac and -1 for sg. A written value reads
 * back at once, clearStore resets sg and sgac but not vibra, and only committed values survive a
 * restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Settings (RecordStore2) and high scores, read back at once and after a restart of the MIDlet. */
public class StorageRulesTest {
    private Emulator e;

    @Before
    public void start() throws Exception {
        e = new Emulator().startToMenu(false);
        e.stop();
    }

    private void restart() throws Exception {
        // The emulator is rebuilt on the previous storage, so only what was saved there is seen.
        e = new Emulator(e.storage).startToMenu(false);
        e.stop();
    }

    private int read(String key) throws Exception {
        return (Integer) e.call("RecordStore2", "readInt", key);
    }

    /**
     * When commit is false, the value is only written and never passed to commitRecord.
     */
    private void write(String key, int value, boolean commit) throws Exception {
        e.call("RecordStore2", "writeInt", key, value);
        if (commit) {
            e.call("RecordStore2", "commitRecord", key);
        }
    }

    @Test
    public void settingsAndSavedCampaign() throws Exception {
        assertEquals(0, read("ul"));
        assertEquals(-1, read("sg"));
        // Readable at once without a commit; the committed 7 below is what survives the restart.
        write("ul", -123456789, false);
        assertEquals(-123456789, read("ul"));
        write("ul", 7, true);
        write("vibra", 1, false);
        write("sg", 1, true);
        write("sgac", 500, true);
        e.call("RecordStore2", "clearStore");
        assertEquals(-1, read("sg"));
        assertEquals(0, read("sgac"));
        assertEquals(1, read("vibra"));

        restart();
        assertEquals(7, read("ul"));
        // vibra reads 1 before the restart but 0 after it, because it was never committed.
        assertEquals(0, read("vibra"));
        assertEquals(-1, read("sg"));
    }

    @Test
    public void highScoresKeepOrderAndSurviveRestart() throws Exception {
        // The table holds 100 down to 10, so 10 still qualifies and 9 does not.
        assertTrue((Boolean) e.call("HighScores", "qualifies", 10));
        assertFalse((Boolean) e.call("HighScores", "qualifies", 9));
        // 55 goes in after 60, so every entry from 50 down moves one place and the last entry
        // falls off.
        e.call("HighScores", "addScore", "Zed", 55);
        String[] names = ((String[]) e.get("HighScores", "names")).clone();
        String[] scores = ((String[]) e.get("HighScores", "scores")).clone();
        assertArrayEquals(new String[] { "100", "90", "80", "70", "60", "55", "50", "40", "30", "20" }, scores);
        // Juno (10) dropped
        assertArrayEquals(new String[] { "Alma", "Bruno", "Cyril", "Dora", "Emil", "Zed", "Freya", "Gus", "Hilda", "Ivo" }, names);
        assertTrue((Boolean) e.call(e.get("LEGOBionicle", "highScores"), "save"));

        restart();
        assertArrayEquals(names, (String[]) e.get("HighScores", "names"));
        assertArrayEquals(scores, (String[]) e.get("HighScores", "scores"));
    }
}
