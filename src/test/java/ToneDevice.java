/*
 * Supplies Java Sound with a single mixer whose behaviour comes entirely from dynamic proxies
 * built in stub. One handler serves both the mixer and the SourceDataLine proxies it hands out,
 * choosing its reply by method name alone. Each call named open increments the shared tones
 * counter that SoundTest compares, and write reports every requested byte as written.
 */
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A stand-in for the phone's tone device in the tests: a Java Sound mixer, found through
 * META-INF/services, whose lines count the tones that MicroEmulator's Manager.playTone
 * opens (16 kHz mono, its format) and swallow their samples.
 */
public class ToneDevice extends MixerProvider {
    /**
     * Atomic, so increments and reads made on different threads do not lose counts.
     */
    static final AtomicInteger tones = new AtomicInteger();
    /**
     * Mixer.Info's constructor is protected, hence the empty anonymous subclass.
     */
    private static final Mixer.Info INFO = new Mixer.Info("tone device", "tests", "counts tones", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    /**
     * Ignores the requested info and returns a new proxy on every call.
     */
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) stub(Mixer.class);
    }

    private static Object stub(Class<?> type) {
        return Proxy.newProxyInstance(ToneDevice.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getMixerInfo":
                    return INFO;
                case "isLineSupported":
                    // True only for a DataLine.Info that accepts 16000 Hz, 16-bit, mono, signed,
                    // big-endian samples.
                    return args[0] instanceof DataLine.Info && ((DataLine.Info) args[0]).isFormatSupported(
                            new javax.sound.sampled.AudioFormat(16000, 16, 1, true, true));
                case "getLine":
                    return stub(SourceDataLine.class);
                case "open":
                    // Any method named open counts, on the mixer as well as on a line, whatever
                    // its arguments.
                    tones.incrementAndGet();
                    return null;
                case "write":
                    // For write(byte[], offset, length), returning the length claims that all the
                    // bytes were taken.
                    return args[2];
                default:
                    Class<?> r = method.getReturnType();
                    // A proxy returning null for a primitive result would throw, so zero or false
                    // is returned by type; void methods and other types get null, and Line.Info[]
                    // gets an empty array.
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? 0L
                            : r == float.class ? 0f : r == Line.Info[].class ? new Line.Info[0] : null;
            }
        });
    }
}
