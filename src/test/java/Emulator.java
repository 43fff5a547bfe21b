import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the built MIDlet (target/LEGOBionicle.jad and .jar) in MicroEmulator without a window,
 * as org.microemu.app.Headless does, presses keys on its canvas and reads the game's classes
 * through the MIDlet's class loader. The record stores outlive a restart when handed on.
 */
final class Emulator {
    /**
     * Key codes handed to the canvas. cheat() also passes '*' and '#' as their char codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Handed on to the next Emulator, the record stores outlive a restart.
     */
    final MemoryRecordStoreManager storage;
    /** URLs the MIDlet asked the phone to open. */
    final List<String> requests = new ArrayList<>();
    Object midlet;
    ClassLoader loader;

    Emulator() {
        this(new MemoryRecordStoreManager());
    }

    Emulator(MemoryRecordStoreManager storage) {
        this.storage = storage;
    }

    Emulator start() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come through the current MIDlet's class, so from the jar first, then
                // the test resources.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                // The URL is only recorded, never opened.
                return false;
            }
        };
        Common common = new Common(context);
        storage.init(common);
        common.setRecordStoreManager(storage);
        // the tests' own game data (src/test/resources/midlet) come after the MIDlet jar
        List<String> params = new ArrayList<>(Arrays.asList("--propertiesjad", "target/LEGOBionicle.jad", "--appclasspath",
                "target/LEGOBionicle.jar", "--appclasspath", "target/test-classes/midlet", "LEGOBionicle"));
        common.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // Game classes must be reached through this loader; the test's own loader does not see
        // them.
        loader = midlet.getClass().getClassLoader();
        // shorter frames, the same game
        set("SplashScreen", "frameDelay", 1);
        set("GameScreen", "frameDelay", 8L);
        return this;
    }

    /** Starts and answers the first screens: the language (when asked) and sound. */
    Emulator startToMenu(boolean sound) throws Exception {
        start();
        // The splash screen exists only once the MIDlet has started.
        waitUntil(() -> get("LEGOBionicle", "splashScreen") != null, 10000);
        // The language is asked only on some starts; FIRE takes the one offered.
        if ((Boolean) get(get("LEGOBionicle", "splashScreen"), "showLangSelect")) {
            press(FIRE);
        }
        // Either the sound question is up or the splash screen is already gone.
        waitUntil(() -> get("LEGOBionicle", "splashScreen") == null || (Boolean) get(get("LEGOBionicle", "splashScreen"), "askingSound"), 20000);
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitForScreen(50);
        return this;
    }

    Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** A static field of a game class (by name) or a field of a game object. */
    Object get(Object owner, String name) {
        try {
            // A String owner names a class, so the field is static and read with no instance. A
            // String object itself can never be an owner.
            return field(owner, name).get(owner instanceof String ? null : owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    int getInt(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    Object at(Object array, int index) {
        return Array.get(array, index);
    }

    void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof String ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field field(Object owner, String name) {
        Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
        // Walks up from the class. A field in a subclass hides one of the same name further up.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // the superclass may hold it
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Calls a method of a game class (static, by class name) or of a game object. */
    Object call(Object owner, String name, Object... args) throws Exception {
        Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
        // Matched by name and argument count only. With overloads of the same count, whichever
        // getDeclaredMethods lists first wins. Inherited methods are not searched.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // Exceptions from the game arrive wrapped in InvocationTargetException.
                return m.invoke(owner instanceof String ? null : owner, args);
            }
        }
        throw new IllegalArgumentException(name);
    }

    int screen() {
        return getInt("GameScreen", "screen");
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game see it: two frames, once its loop runs. */
    void press(int key) throws Exception {
        hold(key, 30);
        Object game = get("LEGOBionicle", "gameScreen");
        if (game != null && (Boolean) get(game, "running")) {
            int tick = getInt("GameScreen", "currentTick");
            long end = System.currentTimeMillis() + 2000;
            // Two ticks are enough for the loop to read and clear the key. The wait gives up after
            // 2 s.
            while (getInt("GameScreen", "currentTick") < tick + 2 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        } else {
            // No game loop to watch yet, so a fixed pause.
            Thread.sleep(100);
        }
    }

    /**
     * The game's thread reads its keys and then clears them: a key that the phone hands on in between is lost.
     * So the key goes in while that thread waits for a frame to be drawn, with the drawing held back.
     */
    void keyDown(int key) throws Exception {
        CountDownLatch drawing = new CountDownLatch(1), release = new CountDownLatch(1);
        // This runnable blocks the display's serial queue until released, so the game thread stays
        // waiting for its frame.
        displayOfGame().callSerially(() -> {
            drawing.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // Up to 2 s for the blocking runnable to start.
            drawing.await(2, TimeUnit.SECONDS);
            Field threads = MIDletThread.class.getDeclaredField("midlets");
            threads.setAccessible(true);
            // MicroEmulator's private map of MIDlet threads, keyed by MIDlet context. The first
            // thread found is taken as the game loop.
            Map<?, ?> ours = (Map<?, ?>) ((Map<?, ?>) threads.get(null)).get(MIDletBridge.getMIDletContext((MIDlet) midlet));
            Thread loop = ours == null || ours.isEmpty() ? null : (Thread) ours.keySet().iterator().next();
            long end = System.currentTimeMillis() + 2000;
            // a thread that was just woken may still read as waiting for a moment
            for (int waiting = 0; loop != null && waiting < 3 && System.currentTimeMillis() < end; Thread.sleep(1)) {
                // Three WAITING readings in a row, 1 ms apart, are needed before the key goes in.
                waiting = loop.getState() == Thread.State.WAITING ? waiting + 1 : 0;
            }
            call(get("LEGOBionicle", "canvas"), "keyPressed", key);
        } finally {
            // Always released, even if reflection fails, so drawing resumes.
            release.countDown();
        }
    }

    void keyUp(int key) {
        display().keyReleased(key);
    }

    void hold(int key, long millis) throws Exception {
        keyDown(key);
        Thread.sleep(millis);
        keyUp(key);
    }

    javax.microedition.lcdui.Display displayOfGame() {
        return display().getDisplay();
    }

    void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Whether a pixel of this colour is on the phone's screen. */
    boolean shows(int rgb) {
        DeviceDisplay device = DeviceFactory.getDevice().getDeviceDisplay();
        J2SEMutableImage image = new J2SEMutableImage(device.getFullWidth(), device.getFullHeight());
        display().paint(image.getGraphics());
        for (int pixel : image.getData()) {
            // The alpha byte is masked off, so rgb is given as 0xRRGGBB.
            if ((pixel & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    /** From the main menu: a single race on the first track, at its intro card. */
    void startSingleRace() throws Exception {
        press(RIGHT);
        press(FIRE);
        waitForScreen(34);
        press(FIRE);
        waitForScreen(31);
        press(FIRE);
        waitForScreen(30);
        press(FIRE);
        waitForScreen(100);
    }

    /** The key sequence that wins a race at once. */
    void cheat() throws Exception {
        for (int key : new int[] { '*', '#', '#', '#', '#', '*', '*' }) {
            press(key);
        }
    }

    /** Waits for a screen and the end of the transition to it. */
    void waitForScreen(int screen) throws InterruptedException {
        // Up to 30 s: the game must be running, on that screen, and no longer transitioning.
        waitUntil(() -> get("LEGOBionicle", "gameScreen") != null && (Boolean) get(get("LEGOBionicle", "gameScreen"), "running")
                && screen() == screen && !(Boolean) get("GameScreen", "transitioning"), 30000);
    }

    /** Ends the MIDlet's start screens or game loop, so that the next test runs alone. */
    void stop() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Ends once the bridge holds another MIDlet. After 20 s it returns without an error.
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            // Whichever loop is active, game or splash, is told to stop; the flag is set again
            // until the MIDlet is gone.
            Object game = get("LEGOBionicle", "gameScreen");
            if (game != null) {
                set(game, "running", false);
            } else {
                set("SplashScreen", "running", false);
            }
            Thread.sleep(20);
        }
    }
}
