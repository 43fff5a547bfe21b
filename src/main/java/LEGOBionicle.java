import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the canvas, runs the start screens, then the game.
 */
public final class LEGOBionicle extends MIDlet implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    public static Random random = new Random();
    public static Font font;
    public static Font bigFont;
    public static Font smallFont;
    /**
     * Only its height is read: the menu bar is that high plus 4.
     */
    public static Image headerImage;
    public static GameScreen2 canvas;
    /**
     * The start screens, null once the game screen runs.
     */
    public static SplashScreen splashScreen;
    public static GameScreen gameScreen;
    public static HighScores highScores;
    /**
     * Sprite sets loaded so far, shown by the loading bars.
     */
    public static int loadingProgress = 0;

    // MIDP key codes; all but the soft keys are compared without their sign
    public static int[] upKeys = { 1, 50 };
    public static int[] downKeys = { 2, 56 };
    public static int[] leftKeys = { 3, 52 };
    public static int[] rightKeys = { 4, 54 };
    public static int[] fireKeys = { 5, 53 };
    public static int[] starKeys = { 42 };
    public static int[] poundKeys = { 35 };
    public static int[] leftSoftKeys = { -6 };
    public static int[] rightSoftKeys = { -7 };
    public static int[] upLeftKeys = { 49 };
    public static int[] upRightKeys = { 51 };
    public static int[] downLeftKeys = { 55 };
    public static int[] downRightKeys = { 57 };
    public static int[] zeroKeys = { 48 };

    /**
     * True when keyCode equals an entry exactly; an empty list never matches.
     */
    public static boolean isKey(int keyCode, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keyCode) {
                return true;
            }
        }
        return false;
    }

    public static void logError(String message) {
        System.out.println("ERROR: " + message);
    }

    protected void startApp() {
        // On resume only the canvas is shown again; everything else was built on the first start.
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
        // Set first, since vibration reads the MIDlet from GameData.
        GameData.midlet = this;
        canvas = new GameScreen2();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.updateSize();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            headerImage = Image.createImage("/res/header.png");
        } catch (Exception e) {
            logError(e.getMessage());
        }
        highScores = new HighScores();
        // Started last, so run sees the fonts, header image and high scores already set.
        new Thread(this).start();
    }

    public void run() {
        splashScreen = new SplashScreen();
        // The stored language is applied before any screen runs.
        GameScreen.languageIndex = (short) RecordStore2.readInt("lang");
        GameScreen.loadLanguage();
        splashScreen.run();
        // built while the splash screen still shows its loading bar
        gameScreen = new GameScreen();
        // splashScreen becomes null only after the game screen is built, so sprite loads until
        // then drive the start-screen loading bar.
        splashScreen = null;
        gameScreen.run();
        if (GameScreen.exitRequested) {
            // The URL is opened before the MIDlet ends.
            GameScreen.openUrl();
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
