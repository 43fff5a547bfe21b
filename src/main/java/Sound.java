import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sound: effect tones and the looping menu music, over MMAPI.
 * It plays only while sound is on in the settings and the game is shown.
 */
public final class Sound {

    // menu music, MIDI note numbers, one eighth note each
    private static final byte[][] songs = {
            { 60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65, 64, 67, 71, 76, 71, 67, 65, 62 }
    };

    private static Player music = null;

    /**
     * The stored "sound" setting must be 1 and GameScreen.soundOn must be set.
     */
    private static boolean enabled() {
        return RecordStore2.readInt("sound") == 1 && GameScreen.soundOn;
    }

    /**
     * Plays an effect: 1 = a pickup, 2 = a crash.
     */
    public static void playEffect(int effect) {
        if (!enabled()) {
            return;
        }
        try {
            if (effect == 1) {
                // Note 84 is two octaves above middle C (60), for 100 ms at volume 80 of 100. Any
                // effect other than 1 plays the low note 40 for 200 ms.
                Manager.playTone(84, 100, 80);
            } else {
                Manager.playTone(40, 200, 80);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps a song playing while sound is on, stops it otherwise.
     */
    public static void playMusic(int song) {
        if (!enabled()) {
            stopMusic();
            return;
        }
        try {
            // The player is built once and kept, so after the first call the song argument no
            // longer changes what plays. A loop count of -1 repeats without end.
            if (music == null) {
                music = Manager.createPlayer(new ByteArrayInputStream(midi(songs[song])), "audio/midi");
                music.setLoopCount(-1);
            }
            if (music.getState() != Player.STARTED) {
                music.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the music.
     */
    public static void stopMusic() {
        // Before any player exists this throws, and the exception is ignored.
        try {
            music.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Frees the music player.
     */
    public static void shutdown() {
        try {
            music.close();
        } catch (Exception e) {
        }
        music = null;
    }

    // a one-track MIDI file: each note on for an eighth (48 of 96 ticks a beat)
    private static byte[] midi(byte[] notes) {
        int length = notes.length * 8 + 4;
        byte[] file = new byte[22 + length];
        // Format 0, one track, 96 ticks per quarter note.
        byte[] header = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, (byte) (length >> 8), (byte) length };
        System.arraycopy(header, 0, file, 0, header.length);
        int p = header.length;
        for (int i = 0; i < notes.length; i++) {
            // Delta 0, note on at velocity 100, then delta 48 and note off.
            file[p++] = 0;
            file[p++] = (byte) 0x90;
            file[p++] = notes[i];
            file[p++] = 100;
            file[p++] = 48;
            file[p++] = (byte) 0x80;
            file[p++] = notes[i];
            file[p++] = 0;
        }
        // End-of-track meta event FF 2F 00 after delta 0.
        file[p++] = 0;
        file[p++] = (byte) 0xff;
        file[p++] = 0x2f;
        file[p] = 0;
        return file;
    }
}
