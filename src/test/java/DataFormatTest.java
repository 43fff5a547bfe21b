/*
 * Checks the game's language-file and sprite-set readers by calling them through the emulator on
 * the tests' resources, with no game loop running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.junit.Before;
import org.junit.Test;

/** The language file parser and the sprite-set format, read by the game's own code. */
public class DataFormatTest {
    private Emulator e;

    @Before
    public void start() throws Exception {
        // The MIDlet starts only so its class loader and resources exist, then stops; the tests
        // call game code directly.
        e = new Emulator().startToMenu(false);
        e.stop();
    }

    @Test
    public void languageFiles() throws Exception {
        // The English file yields 90 strings; index 5, the about text, is checked by its start
        // only.
        e.call("GameData", "loadLanguage", "lan__en.txt");
        String[] s = (String[]) e.get("GameData", "strings");
        assertEquals(90, s.length);
        assertEquals("Racer", s[0]);
        assertEquals("Sound", s[35]);
        assertEquals("More games", s[89]);
        assertTrue(s[5], s[5].startsWith("LEGOBionicle\nThree racers, fifteen tracks in three worlds.\n\n(c)"));

        // Each broken file must fail with an IOException carrying exactly this message.
        assertLoadFails("lan__short.txt", "Language file too short");
        assertLoadFails("lan__nobom.txt", "Invalid language file");
    }

    private void assertLoadFails(String file, String message) throws Exception {
        try {
            e.call("GameData", "loadLanguage", file);
            fail(file + " loaded");
        } catch (InvocationTargetException x) {
            assertTrue(x.getCause() instanceof IOException);
            assertEquals(message, x.getCause().getMessage());
        }
    }

    @Test
    public void spriteSetWithAnimations() throws Exception {
        // Two sprite sets are read in turn from one open stream: 18 frames, then 8 frames with two
        // animations.
        InputStream in = (InputStream) e.call("GameData", "openResource", "beachTiles.dat");
        Object terrain = e.type("SpriteData").getConstructor(InputStream.class).newInstance(in);
        assertEquals(18, e.getInt(terrain, "frameCount"));
        assertArrayEquals(new short[] { 0, 0, 32, 32 }, (short[]) e.get(terrain, "defaultBounds"));

        Object enemies = e.type("SpriteData").getConstructor(InputStream.class).newInstance(in);
        assertEquals(8, e.getInt(enemies, "frameCount"));
        byte[][] animations = (byte[][]) e.get(enemies, "frameData");
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, animations[0]);
        assertArrayEquals(new byte[] { 6, 7, 8 }, animations[1]);
        assertArrayEquals(new short[] { 0, 0, 32, 32 }, (short[]) e.call(enemies, "getBounds", 1));
        assertArrayEquals(new short[] { 0, 0, 0, 0 }, (short[]) e.call(enemies, "getBounds", 0));

        // a stream may hand over fewer bytes a read than were asked for
        InputStream trickle = new FilterInputStream((InputStream) e.call("GameData", "openResource", "beachTiles.dat")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each bulk read hands over at most one byte, so a reader that assumes full reads
                // would go wrong.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        // The first set is read and dropped only to move the stream on to the second.
        e.type("SpriteData").getConstructor(InputStream.class).newInstance(trickle);
        Object trickled = e.type("SpriteData").getConstructor(InputStream.class).newInstance(trickle);
        assertArrayEquals(animations, (byte[][]) e.get(trickled, "frameData"));
    }
}
