/*
 * A full-screen MIDP game canvas that paints and turns key events into the shared key tables the
 * game loop reads. keyPressed and keyReleased keep keyHeld in step with the physical keys, while
 * keyState latches every key pressed until clearKeyState runs, and each press is also pushed into
 * a short history to detect a cheat sequence. renderFrame marks a redraw and paints either the
 * splash screen or the running game screen into a cached Graphics before flushing it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen2 extends GameCanvas {

    /**
     * Set by renderFrame and cleared by paintFrame only after something was painted.
     */
    public boolean needsRedraw = false;
    /**
     * Last key code pressed.
     */
    public static int lastKey = 0;
    /**
     * Current up/down state by action index: 0 star, 1 fire or left softkey, 2 right softkey, 3
     * left, 4 right, 5 up, 6 down, 7 pound, 9 to 12 the diagonals, 13 zero.
     */
    public static boolean[] keyHeld = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
    /**
     * Keys pressed since the last clear.
     */
    public static boolean[] keyState = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
    public static Graphics graphics;

    /**
     * Using the MIDP key codes, where '*' is 42 and 35 is '#', pressing * # # # # * * in a row
     * marks the current level as won.
     */
    public static int[] cheatKeys = {
            '*', 35, 35, 35, 35, '*', '*'
    };

    /**
     * The last 10 key codes, with the newest at the end; the buffer is scratch space for shifting
     * it.
     */
    public static int[] keyHistory = new int[10];
    public static int[] keyHistoryBuffer = new int[10];



    /**
     * Compares the newest list.length entries of the history with list, so list must not be longer
     * than the history.
     */
    private static boolean historyEndsWith( int[] list ) {
        int offset = keyHistory.length - list.length;
        for( int i=0; i<list.length; i++ ) {
            if( keyHistory[offset + i] != list[i] ) {
                return false;
            }
        }
        return true;
    }

    // drops the oldest key and appends the last one
    private static void shiftKeyHistory() {
        // Expects lastKey to be set already, as keyPressed does just before the call.
        System.arraycopy(keyHistory, 1, keyHistoryBuffer, 0, keyHistory.length - 1);

        keyHistoryBuffer[keyHistory.length-1]=lastKey;

        System.arraycopy(keyHistoryBuffer, 0, keyHistory, 0, keyHistory.length);
    }

    /**
     * Constructor
     */
    public GameScreen2()
    {
        // false keeps the key events on keyPressed and keyReleased instead of suppressing the game
        // action ones.
        super(false);
        setFullScreenMode(true);
    }

    /**
     * Called when this canvas is hidden: opens the pause menu in a race and turns the sound off.
     */
    public final void hideNotify()
    {
        // When no game screen exists, only the splash screen can be up, so there is nothing to
        // pause and the sound flag is left as it is.
        if (LEGOBionicle.gameScreen != null)
        {
            GameScreen.openPauseMenu();
            GameScreen.soundOn = false;
        }
    }

    /**
     * Called when this canvas is shown, turns the sound on and clears held keys.
     */
    public final void showNotify()
    {
        GameScreen.soundOn = true;
        clearKeysHeld();
    }

    /**
     * Called during initializing of the game. Stores the screen size.
     */
    public final void updateSize()
    {
        try
        {
            LEGOBionicle.screenWidth = this.getWidth();
            LEGOBionicle.screenHeight = this.getHeight();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Paints the current screen if a redraw is pending.
     *
     * @param g the Graphics to be used.
     */
    private void paintFrame(Graphics g)
    {
        // Without a pending redraw nothing is drawn, but renderFrame still flushes the buffer.
        if (!this.needsRedraw)
        {
            return;
        }

        try {
            if (LEGOBionicle.splashScreen != null) {
                LEGOBionicle.splashScreen.paint(g);
                this.needsRedraw = false;
            } else if (LEGOBionicle.gameScreen != null)
            {

                // A game screen that isn't running is skipped and the redraw stays pending.
                if (LEGOBionicle.gameScreen.running) {
                    LEGOBionicle.gameScreen.render(g);
                    // 16777215 is 0xFFFFFF, white, left as the current colour after the game has
                    // drawn.
                    g.setColor(16777215);
                    this.needsRedraw = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a redraw and flushes it to the screen.
     */
    public final void renderFrame()
    {
        this.needsRedraw = true;
        // The off-screen Graphics is fetched once and cached in the static field for all later
        // frames.
        if (graphics == null)
            graphics = getGraphics();

        if (graphics != null)
        {
            paintFrame(graphics);
            // The flushed area comes from the stored screen size, which updateSize fills.
            this.flushGraphics(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
        }
    }

    /**
     * Called when a key is pressed, sets the corresponding keyHeld element to true.
     *
     * @param keyCode
     *            the key that was pressed.
     */
    public final void keyPressed(int keyCode)
    {
        // The cheat check runs on every raw key code before it is mapped, so it works in any
        // screen.
        this.lastKey = keyCode;

        shiftKeyHistory();

        if( historyEndsWith( cheatKeys ) == true ) {
            GameLevel.markLevelWon();
        }

        // Most key groups are matched on the absolute key code. The softkey groups are matched on
        // the signed code, so their lists must hold the exact device values.
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.upKeys))
            this.keyHeld[5] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.downKeys))
            this.keyHeld[6] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.leftKeys))
            this.keyHeld[3] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.rightKeys))
            this.keyHeld[4] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.fireKeys))
            this.keyHeld[1] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.starKeys))
            this.keyHeld[0] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.poundKeys))
            this.keyHeld[7] = true;
        // The left softkey shares index 1 with fire, so either one acts as confirm.
        if (LEGOBionicle.isKey(keyCode, LEGOBionicle.leftSoftKeys))
            this.keyHeld[1] = true;
        if (LEGOBionicle.isKey(keyCode, LEGOBionicle.rightSoftKeys))
            this.keyHeld[2] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.upLeftKeys))
            this.keyHeld[9] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.upRightKeys))
            this.keyHeld[10] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.downLeftKeys))
            this.keyHeld[11] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.downRightKeys))
            this.keyHeld[12] = true;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.zeroKeys))
            this.keyHeld[13] = true;

        // Latches each held key into keyState, so a press that is released before the next frame
        // is still seen.
        int i = 0;
        while (i < this.keyHeld.length)
        {
            this.keyState[i] |= this.keyHeld[i];
            i++;
        }
    }

    /**
     * Sets corresponding keyHeld element to false based on the key released.
     *
     * @param keyCode
     *            key currently released.
     */
    public final void keyReleased(int keyCode)
    {
        // Only keyHeld is cleared here; keyState keeps the press until clearKeyState.
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.upKeys))
            this.keyHeld[5] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.downKeys))
            this.keyHeld[6] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.leftKeys))
            this.keyHeld[3] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.rightKeys))
            this.keyHeld[4] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.fireKeys))
            this.keyHeld[1] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.starKeys))
            this.keyHeld[0] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.poundKeys))
            this.keyHeld[7] = false;
        if (LEGOBionicle.isKey(keyCode, LEGOBionicle.leftSoftKeys))
            this.keyHeld[1] = false;
        if (LEGOBionicle.isKey(keyCode, LEGOBionicle.rightSoftKeys))
            this.keyHeld[2] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.upLeftKeys))
            this.keyHeld[9] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.upRightKeys))
            this.keyHeld[10] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.downLeftKeys))
            this.keyHeld[11] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.downRightKeys))
            this.keyHeld[12] = false;
        if (LEGOBionicle.isKey(Math.abs(keyCode), LEGOBionicle.zeroKeys))
            this.keyHeld[13] = false;
    }

    /**
     * Sets all keyState elements to false.
     */
    public static void clearKeyState() {
        // The game loop calls this after it has handled a frame's input, so the next frame only
        // sees new presses.
        for (int i = 0; i < keyState.length; i++)
        {
            keyState[i] = false;
        }
    }

    /**
     * Sets all keyHeld elements to false.
     */
    public static void clearKeysHeld()
    {
        // Loops over keyState.length, which is 17 like keyHeld, so every held key is released.
        for (int i = 0; i < keyState.length; i++)
        {
            keyHeld[i] = false;
        }
    }
}
