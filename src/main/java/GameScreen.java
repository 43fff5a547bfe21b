/*
 * Runs the front end of a chase game: run loops over updating, input handling, repainting and
 * sleeping out the frame. The static int screen selects what is drawn and which input code runs.
 * startTransition records a target, and updateTransition plays a checkerboard wipe that switches
 * screen at its halfway tick and does that target's setup. render draws menu screens with a
 * carousel of items in the header panel, and hands screens of 100 and above to the GameLevel
 * instance. Only one laid-out text is held at a time in shared statics, so layoutText or
 * showMessage must run before drawWrappedText draws that string.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	/**
	 * Screen ids compared against screen, nextScreen and previousScreen. render also tests bare
	 * values, such as 35 for the loading bar and 42 for the splash screen.
	 */
	private static final int SCR_HELP = 1;
	private static final int SCR_ABOUT = 3;
	private static final int SCR_SETTINGS = 4;
	private static final int SCR_HIGH_SCORES = 5;
	private static final int SCR_LEVEL_SELECT = 30;
	private static final int SCR_CHARACTER_SELECT = 31;
	private static final int SCR_LEADERBOARD = 33;
	private static final int SCR_OPTIONS = 34;
	private static final int SCR_INFO = 36;
	private static final int SCR_NAME_ENTRY = 38;
	private static final int SCR_WIN_MESSAGE = 39;
	private static final int SCR_CONTINUE = 40;
	private static final int SCR_QUIT_CONFIRM = 41;
	private static final int SCR_EXIT_CONFIRM = 43;
	private static final int SCR_GAME_MENU = 50;
	private static final int SCR_IN_GAME = 100;

	/**
	 * Ten colours stepping from one colour toward another, filled by the constructor.
	 * drawBackground draws one short segment per entry, so each moving stripe appears as a
	 * gradient.
	 */
	public int[] stripeColors;
	/**
	 * Stripe rows and columns are kept in 32-pixel units: randomizeStripe divides by 32, and
	 * drawBackground shifts left by 5 to get pixels.
	 */
	public int[] stripeRows;
	public int[] stripeCols;
	/**
	 * Six per-tick positions recomputed by updateBackground. Entries 0 to 2 move the horizontal
	 * stripes and entries 3 to 5 move the vertical ones.
	 */
	public int[] stripeOffsets;
	/**
	 * When false, the settings screen leaves the vibration row blank and the up and down keys step
	 * over it.
	 */
	public static boolean vibraEnabled;
	/**
	 * True while a dialog is on screen. Most screens then route their confirm and back keys to the
	 * dialog instead of their own actions.
	 */
	public static boolean showingMessage;
	/**
	 * Set when the player accepts the retry dialog on the standings screen. At the next wipe
	 * midpoint it either resets placements or reloads the saved record, and then clears itself.
	 */
	public boolean pendingRestore;
	public static boolean soundOn;
	private static String appVersion;
	/**
	 * Set only while the pause menu is open over a game screen. While it is set, updateFrame and
	 * updateLogic run the menu code instead of game.update and game.handleInput, and render draws
	 * the menu overlay.
	 */
	public static boolean gameRunning;
	public boolean running;
	/**
	 * Counts rendered frames on game screens while the pause menu is closed; nothing here converts
	 * it to seconds.
	 */
	public static int elapsedSeconds;
	/**
	 * Frame counter raised once per render, except on the loading screen (35) and while saving.
	 * Animations and wipe timing therefore stand still during those blocking steps.
	 */
	public static int currentTick;
	/**
	 * Target frame period in milliseconds for run.
	 */
	public static long frameDelay;
	private static long frameStartTime;
	private static long frameEndTime;
	private static long frameElapsed;
	/**
	 * Denominator of the loading bar, set at a wipe midpoint just before something is loaded.
	 */
	public static int loadTotal;
	public static int gameMode;
	/**
	 * Indexed by level id; each entry is a list of {x, y} points that form a closed track outline.
	 * updatePath averages levelBounds entries 0 with 2 and 1 with 3 to find the centre of that
	 * outline.
	 */
	public static short[][][] levelPaths;
	public static short[][] levelBounds;
	public static int pathCenterX;
	public static int pathCenterY;
	/**
	 * Campaign order: it maps a position (currentLevel in the campaign, levelCursor in free play)
	 * to a level id. Each id from 0 to 14 appears exactly once, so checkLevelLocked can find a
	 * level's position by searching this array.
	 */
	public static final short[] level;
	public static int currentLevel;
	public static final int levelCount;
	/**
	 * Level id chosen in the menus; the game loads this level when play starts.
	 */
	public static int selectedLevel;
	public static int levelCursor;
	/**
	 * Level id whose outline, name and lock state are shown. updatePath switches it to
	 * selectedLevel only at the midpoint of the zoom, so the old outline shrinks away before the
	 * new one appears.
	 */
	public static int activeLevel;
	/**
	 * Length in ticks of the level-screen zoom. pathSpeed is the divisor that shrinks the outline
	 * during the zoom.
	 */
	public static int pathDuration;
	public static int pathSpeed;
	/**
	 * Filled from 'A' upward by the constructor; each name-entry item code is 300 plus an index
	 * into this array. The last two indexes give codes 326 and 327, which equal keyDelete and
	 * keyEnd, so those two slots show "del" and "end" instead of a character.
	 */
	public static char[] alphabet;
	private static int keyDelete;
	private static int keyEnd;
	/**
	 * Tick at which the level-select cursor last moved. updatePath times the zoom from here, and
	 * confirm waits until pathDuration ticks have passed.
	 */
	public static int levelStartTick;
	public GameLevel game;
	/**
	 * Current screen id. Values up to 50 use the menu branch of render and values from 100 up use
	 * the game branch; nextScreen becomes -1 once a wipe has finished.
	 */
	public static int screen;
	private static int nextScreen;
	private static int previousScreen;
	/**
	 * Tick at which the current wipe began. The starting value of -100 keeps the elapsed time
	 * large before the first wipe.
	 */
	private static int transitionStart;
	/**
	 * Wipe length in ticks. The screen swaps at half of it, tick 17 of 34.
	 */
	private static int transitionLength;
	public static boolean transitioning;
	private static boolean hasTitle;
	/**
	 * When true, the header panel shows titleText instead of the item carousel. It is copied from
	 * hasTitle at the wipe midpoint.
	 */
	private static boolean titleMode;
	/**
	 * False in the first half of a wipe and true in the second, after screen has switched. The
	 * colour fades in drawMenuItems run in opposite directions depending on it.
	 */
	private static boolean transitionReversed;
	/**
	 * Direction flag passed to startTransition. drawMenuItems and render use it to choose which
	 * items fade and which screen draws during the wipe.
	 */
	private static boolean transitionForward;
	public static int colorNormal;
	public static int colorBackground;
	public static int colorPanel;
	public static int colorBarFill;
	private static String titleText;
	private static String pendingTitle;
	/**
	 * Fifteen particles of five ints each: x; y in 1/256 pixel; brightness from 0 to 10; vertical
	 * speed in 1/256 pixel per tick; and a brightness step of +1 or -1.
	 */
	private static int[] particles;
	public static Image splashImage;
	public static Image logoImage;
	public static Sprite groundTile;
	public static Sprite arrowSprite;
	public static Sprite titleSprite;
	private static Sprite headerSprite;
	public static Sprite softKeySprite;
	/**
	 * Indexed by menu item code and filled from the string table by loadMenuLabels.
	 */
	public static String[] menuLabels;
	/**
	 * Item codes shown in the carousel. In text entry mode they are 300 plus an alphabet index.
	 */
	private static int[] menuItems;
	public static boolean textEntryMode;
	public static int selectedItem;
	/**
	 * Header panel as {x, y, width, height}. Its y is moved to centre the panel for the pause menu
	 * and for name entry, and is set back to 0 afterwards.
	 */
	public static int[] panelRect;
	/**
	 * Pixel width of each carousel item, rounded down to an even number so that halving it is
	 * exact.
	 */
	private static int[] itemWidths;
	private static int itemGap;
	/**
	 * Width of one full cycle of the carousel, meaning all item widths plus one gap each. Labels
	 * are also drawn one cycle to the left and right so the row wraps around.
	 */
	private static int menuWidth;
	/**
	 * Current horizontal carousel offset, eased toward scrollTarget by smoothScroll. Once the two
	 * agree, the selected item's left edge sits at the screen centre less half its width.
	 */
	private static int scrollX;
	private static int scrollTarget;
	private boolean sliding;
	/**
	 * Twelve rows of {x, y, width, height}. x starts off-screen to the left, and updateTransition
	 * slides it toward 0 during a wipe.
	 */
	private int[][] slideRows;
	/**
	 * Side length in pixels of the square drawn in each 48-pixel checkerboard cell; 0 hides the
	 * square. updateTransition grows these values and then shrinks them.
	 */
	private int[][] cellGrid;
	private int cellSize;
	private static byte selectedChar;
	private int[] slotRows;
	public static short languageIndex;
	public static String[] languageCodes;
	public static String[] languageNames;
	public static int[] languageIds;
	public static String url;
	/**
	 * Target width and height of the rounded panel behind the row menus. animatedMenuSize eases
	 * toward it in smoothMenu, so the panel opens from nothing.
	 */
	private int[] menuSize;
	private int[] animatedMenuSize;
	private int menuLastDelta;
	/**
	 * menuY eases toward menuTargetY. drawSettings draws its selection arrows only once the two
	 * are within 5 pixels.
	 */
	private int menuY;
	private int menuTargetY;
	/**
	 * Vertical gap added between two-line rows, computed once in the constructor from contentRect.
	 */
	private int menuRowGap;
	/**
	 * Selected row in the settings, options and continue menus.
	 */
	private int slotMenuRow;
	/**
	 * Frame indices of softKeySprite for the OK, start and back labels.
	 */
	public static short okFrame;
	public static short startFrame;
	public static short backFrame;
	/**
	 * Rectangle whose height limits scrolling. It is set by layoutText and by the high-score menu
	 * action, and read by handleScroll, drawScrollArrows and drawWrappedText.
	 */
	private static int[] textPanel;
	private static int[] contentRect;
	public static int[] dialogRect;
	public static int[] titleRect;
	/**
	 * Total height in pixels of the laid-out text. Scrolling down is allowed only while this
	 * exceeds textPanel's height.
	 */
	private static int textHeight;
	private static int scrollOffset;
	/**
	 * Eight-step bounce table indexed by (currentTick >> 1) % 8, giving the arrows their 0 to 2
	 * pixel wobble.
	 */
	public static byte[] bobOffsets;
	/**
	 * Character offsets where laid-out lines start, with lineCount entries in use. The last entry
	 * is the string length, so each line ends where the next one starts.
	 */
	private static int[] lineBreaks;
	private static int lineCount;
	private static int[] rotatedPoint;
	private static String playerName;
	private static boolean unlockBlocked;
	private boolean showingWarning;
	private static boolean levelLocked;
	public static Sprite[] inlineIcons;
	private static int progressValue;
	private static int progressMax;
	private static boolean saving;
	public static boolean exitRequested;
	private static int margin;
	public static int alignLeft;
	public static int alignCenter;
	public static int alignRight;
	/**
	 * Marquee offsets, one per overflowing drawScrollingText call in a frame. scrollSlot selects
	 * the slot and is reset to 0 in run, so the n-th such call in every frame keeps its own
	 * offset; the array holds ten.
	 */
	private static int[] scrollPositions;
	private static int scrollSlot;
	/**
	 * Rotated and scaled outline points of activeLevel. updatePath rebuilds them each tick on the
	 * level screen, and drawTrackPreview draws them.
	 */
	private static int[] pathX;
	private static int[] pathY;
	private static boolean levelSelectEnabled;

	static {
		vibraEnabled = true;
		showingMessage = false;
		soundOn = true;
		appVersion = "";
		gameRunning = false;
		elapsedSeconds = 1;
		currentTick = 1;
		// 65 ms per frame caps the loop at about 15 frames per second.
		frameDelay = 65L;
		loadTotal = 0;
		gameMode = 0;
		levelPaths = new short[15][][];
		levelBounds = new short[15][4];
		pathCenterX = 0;
		pathCenterY = 0;
		level = new short[] { 3, 9, 12, 0, 6, 13, 4, 8, 14, 1, 5, 11, 2, 7, 10 };
		currentLevel = 0;
		levelCount = level.length;
		selectedLevel = level[0];
		levelCursor = 0;
		activeLevel = level[0];
		pathDuration = 10;
		pathSpeed = 1;
		alphabet = new char[28];
		// 300 + 26 and 300 + 27: the item codes of the last two alphabet slots.
		keyDelete = 326;
		keyEnd = 327;
		levelStartTick = 0;
		screen = 50;
		nextScreen = 50;
		previousScreen = 50;
		transitionStart = -100;
		transitionLength = 34;
		transitioning = false;
		hasTitle = false;
		titleMode = false;
		transitionReversed = false;
		transitionForward = false;
		colorNormal = 4274731;
		colorBackground = 2696216;
		colorPanel = 1906960;
		colorBarFill = 9399867;
		titleText = "";
		pendingTitle = "";
		particles = new int[75];
		menuLabels = new String[17];
		textEntryMode = false;
		selectedItem = 0;
		itemGap = 20;
		scrollX = 0;
		scrollTarget = 0;
		selectedChar = 0;
		languageIndex = 0;
		languageCodes = new String[] { "en", "fr", "de", "it", "es", "cz" };
		languageNames = new String[0];
		languageIds = new int[0];
		url = null;
		okFrame = 0;
		startFrame = 1;
		backFrame = 2;
		contentRect = new int[4];
		dialogRect = new int[4];
		titleRect = new int[4];
		textHeight = 0;
		scrollOffset = 0;
		bobOffsets = new byte[] { 0, 0, 1, 1, 2, 1, 1, 0 };
		lineBreaks = new int[250];
		rotatedPoint = new int[2];
		playerName = "";
		unlockBlocked = false;
		levelLocked = false;
		progressValue = 0;
		progressMax = 4;
		saving = false;
		exitRequested = false;
		margin = 10;
		alignLeft = 0;
		alignCenter = 1;
		alignRight = 2;
		scrollPositions = new int[10];
		scrollSlot = 0;
		pathX = new int[10];
		pathY = new int[10];
		levelSelectEnabled = true;
	}

	/**
	 * Picks a new row (var2 false) or column (var2 true) for stripe var1: a random value from 0 to
	 * screenWidth - 1, divided by 32. On a 176-pixel-wide screen this gives 0 to 5, and
	 * drawBackground multiplies it back by 32. Both branches draw from the screen width.
	 */
	private void randomizeStripe(int var1, boolean var2) {
		if (!var2) {
			stripeRows[var1] = Math.abs(LEGOBionicle.random.nextInt() % LEGOBionicle.screenWidth) / 32;
		} else {
			stripeCols[var1] = Math.abs(LEGOBionicle.random.nextInt() % LEGOBionicle.screenWidth) / 32;
		}
	}

	/**
	 * Builds the layout rectangles from the screen size and fonts, seeds the stripes, wipe rows
	 * and particles with random values, and finishes by building the main menu. The rectangles
	 * have to exist before the row-gap and particle code below reads contentRect.
	 */
	public GameScreen() {
		this.stripeColors = new int[10];
		this.stripeRows = new int[3];
		this.stripeCols = new int[3];
		this.stripeOffsets = new int[6];
		this.pendingRestore = false;
		this.running = false;
		this.sliding = true;
		this.slideRows = new int[12][4];
		this.cellSize = 48;
		this.menuSize = new int[] { 40, 40 };
		this.animatedMenuSize = new int[] { 0, 0 };
		this.menuLastDelta = 0;
		this.menuY = 0;
		this.menuTargetY = 0;
		this.menuRowGap = 0;
		this.slotMenuRow = 0;
		this.showingWarning = false;

		int var1;
		for (var1 = 0; var1 < this.stripeColors.length; ++var1) {
			// The percent runs 0, 10, ..., 90, so the last stripe colour stops one step short of
			// the second colour.
			this.stripeColors[var1] = blendColor(6576709, 3221784, var1 * 10);
		}

		for (var1 = 0; var1 < this.stripeRows.length; ++var1) {
			this.randomizeStripe(var1, false);
			this.randomizeStripe(var1, true);
		}

		// One extra cell in each direction covers the partial cells at the right and bottom edges.
		// A 176 by 208 screen gives 4 by 5 cells of 48 pixels.
		this.cellGrid = new int[LEGOBionicle.screenWidth / this.cellSize + 1][LEGOBionicle.screenHeight / this.cellSize
				+ 1];

		for (var1 = 0; var1 < alphabet.length; ++var1) {
			alphabet[var1] = (char) (65 + var1);
		}
		GameData.loadGrids();
		loadImages();
		loadMenuLabels();
		this.game = new GameLevel(false);
		// The header panel spans the screen width and is 4 pixels taller than the header image.
		panelRect = new int[] { 0, 0, LEGOBionicle.screenWidth,
				LEGOBionicle.headerImage.getHeight() + 4 };
		// Content area: inset by margin on both sides and placed just below the header. Its height
		// leaves room for the 13-pixel ground band and a few pixels above that band. For example,
		// height 208 with a 24-pixel panel gives y 35 and height 208 - 24 - 20 - 13 - 2 - 4 = 145.
		contentRect = new int[] { 0 + margin,
				panelRect[1] + panelRect[3] + margin + 1, panelRect[2] - 2 * margin,
				LEGOBionicle.screenHeight - panelRect[3] - 2 * margin - 13 - 2 - 4 };
		// Dialog box a quarter of the screen high and centred vertically. It starts 15 pixels from
		// the left and is 30 pixels narrower than the screen.
		dialogRect = new int[] { 0 + margin + (margin >> 1),
				(LEGOBionicle.screenHeight >> 1) - (scaleByPercent(LEGOBionicle.screenHeight, 25) >> 1),
				LEGOBionicle.screenWidth - 3 * margin,
				scaleByPercent(LEGOBionicle.screenHeight, 25) };
		// titleRect is centred the same way, with a height of five big-font lines less 13 and less
		// the margin.
		var1 = 5 * LEGOBionicle.bigFont.getHeight() - 13 - margin;
		titleRect = new int[] { 0 + margin + (margin >> 1),
				(LEGOBionicle.screenHeight >> 1) - (var1 >> 1),
				LEGOBionicle.screenWidth - 3 * margin, var1 };
		int var2;
		// The base row height splits the area below the header into twelve rows. When integer
		// division leaves the rows short of the screen bottom, 5 pixels are added.
		if ((var2 = (var1 = (LEGOBionicle.screenHeight - panelRect[3]) / this.slideRows.length)
				* this.slideRows.length + panelRect[3]) < LEGOBionicle.screenHeight) {
			var1 += 5;
		}

		int var3 = 0;

		for (int var4 = 0; var4 < this.slideRows.length; ++var4) {
			// Each row starts somewhere between one and two screen widths plus 30 pixels to the
			// left, so the rows enter at staggered times.
			this.slideRows[var4][0] = -LEGOBionicle.screenWidth
					- Math.abs(LEGOBionicle.random.nextInt() % LEGOBionicle.screenWidth) - 30;
			this.slideRows[var4][1] = var3;
			this.slideRows[var4][2] = LEGOBionicle.screenWidth + 30;
			// Row heights are random, from half the base to two and a half times it. y accumulates
			// these heights, so the rows need not end exactly at the screen bottom.
			this.slideRows[var4][3] = (var1 >> 1) + Math.abs(LEGOBionicle.random.nextInt()) % (var1 * 2);
			var3 += this.slideRows[var4][3];
		}
		// Row menus use a panel two big-font lines plus the margin high, and nearly as wide as the
		// content area.
		this.menuSize[0] = contentRect[2] - margin * 2;
		this.menuSize[1] = LEGOBionicle.bigFont.getHeight() * 2 + margin;
		this.slotRows = new int[] { 0, 1, 2 };
		// Spreads the space left after three two-line rows and the top and bottom margins over the
		// two gaps between rows, then adds 10. Every row menu uses this gap.
		this.menuRowGap = (contentRect[3] - 2 * margin
				- this.slotRows.length * (LEGOBionicle.bigFont.getHeight() * 2)) / (this.slotRows.length - 1) + 10;
		this.menuY = contentRect[1];
		this.menuTargetY = contentRect[1];

		// Each particle gets a random x and a random y within the content height, shifted into
		// 1/256 pixel. It also gets brightness 1 to 9, speed 300 to 499 (about 1.2 to 1.9 pixels
		// per tick) and a random brightness direction.
		for (var2 = 0; var2 < particles.length; var2 += 5) {
			particles[var2] = Math.abs(LEGOBionicle.random.nextInt() % LEGOBionicle.screenWidth);
			particles[var2 + 1] = Math.abs(LEGOBionicle.random.nextInt() % contentRect[3] << 8);
			particles[var2 + 2] = 1 + Math.abs(LEGOBionicle.random.nextInt() % 9);
			particles[var2 + 3] = 300 + Math.abs(LEGOBionicle.random.nextInt() % 200);
			particles[var2 + 4] = 1;
			if (LEGOBionicle.random.nextInt() < 0) {
				particles[var2 + 4] = -1;
			}
		}

		// Read from the application descriptor and appended to the about text.
		appVersion = GameData.midlet.getAppProperty("MIDlet-Version");
		// Leaves the carousel on the main menu with its first item selected.
		showMenu(false, -1);
	}

	/**
	 * Maps item codes to strings from the loaded language. setMenuItems calls this again, so
	 * labels follow a language change.
	 */
	private static void loadMenuLabels() {
		menuLabels[0] = GameData.strings[1];
		menuLabels[1] = GameData.strings[8];
		menuLabels[2] = GameData.strings[10];
		menuLabels[3] = GameData.strings[4];
		menuLabels[4] = GameData.strings[16];
		menuLabels[5] = GameData.strings[17];
		menuLabels[6] = GameData.strings[3];
		menuLabels[8] = GameData.strings[13];
		menuLabels[10] = GameData.strings[14];
		menuLabels[11] = GameData.strings[2];
		menuLabels[12] = GameData.strings[15];
		menuLabels[13] = GameData.strings[7];
		menuLabels[14] = GameData.strings[25];
		menuLabels[16] = GameData.strings[89];
	}

	/**
	 * Builds the main-menu carousel; code 16 is included only when url is set. var0 keeps the
	 * current selection, and var1, when not -1, preselects that index. For example,
	 * showMenu(false, 1) selects index 1, which is item code 11.
	 */
	public static void showMenu(boolean var0, int var1) {
		if (url != null) {
			setMenuItems(new int[] { 0, 11, 2, 13, 1, 3, 16, 6 }, false, var0, var1);
		} else {
			setMenuItems(new int[] { 0, 11, 2, 13, 1, 3, 6 }, false, var0, var1);
		}

	}

	/**
	 * Centres the logo and splash image as one block, 10 pixels below the screen middle, then
	 * draws the carousel panel over the top of the screen.
	 */
	private void drawMainMenu(Graphics var1) {
		drawBackground(var1);
		int var2 = (LEGOBionicle.screenHeight >> 1) + 10
				- (logoImage.getHeight() + splashImage.getHeight() + 10 >> 1);
		// The clip keeps the images out of the 13-pixel ground band and is reset before the panel
		// is drawn.
		var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight - 13);
		var1.drawImage(logoImage, (LEGOBionicle.screenWidth >> 1) - (logoImage.getWidth() >> 1), var2, 0);
		var1.drawImage(splashImage, (LEGOBionicle.screenWidth >> 1) - (splashImage.getWidth() >> 1),
				var2 + logoImage.getHeight() + 2, 0);
		var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
		drawMenuItems(var1);
	}

	/**
	 * Writes three records and forces a repaint after each one, so the saving bar steps from 0 to
	 * 3 out of progressMax. saving makes render draw the bar and stops currentTick while this
	 * runs.
	 */
	private static void saveGame() {
		saving = true;
		progressValue = 0;
		LEGOBionicle.canvas.renderFrame();
		// "sgac" receives the player's total score and "sg" receives 1. Other code writes -1 to
		// "sg" to mark that no save exists.
		RecordStore2.writeInt("sgac", GameLevel.playerBall.totalScore);
		RecordStore2.commitRecord("sgac");
		++progressValue;
		LEGOBionicle.canvas.renderFrame();
		RecordStore2.writeInt("sg", 1);
		RecordStore2.commitRecord("sg");
		++progressValue;
		LEGOBionicle.canvas.renderFrame();
		// Nine bytes: the player's type and lane, then the type and lane of each
		// computer-controlled ball in array order, then currentLevel. This layout holds three
		// computer balls, and loadGame reads it back in exactly this order.
		byte[] var0 = new byte[9];
		int var1 = 0;
		var0[var1++] = (byte) GameLevel.playerBall.type;
		var0[var1++] = (byte) GameLevel.playerBall.lane;

		for (int var2 = 0; var2 < GameLevel.balls.length; ++var2) {
			if (GameLevel.balls[var2].computerControlled) {
				var0[var1++] = (byte) GameLevel.balls[var2].type;
				var0[var1++] = (byte) GameLevel.balls[var2].lane;
			}
		}

		var0[var1] = (byte) currentLevel;
		RecordStore2.writeBytes("sgv", var0);
		RecordStore2.commitRecord("sgv");
		++progressValue;
		LEGOBionicle.canvas.renderFrame();
		saving = false;
	}

	/**
	 * Reverses saveGame in the same order. The computerControlled flags of the balls must match
	 * those at save time, or a pair lands on the wrong ball.
	 */
	private static void loadGame() {
		GameLevel.playerBall.totalScore = RecordStore2.readInt("sgac");
		byte[] var0 = RecordStore2.readBytes("sgv");
		int var1 = 0;
		GameLevel.playerBall.type = var0[var1++];
		GameLevel.playerBall.lane = var0[var1++];

		for (int var2 = 0; var2 < GameLevel.balls.length; ++var2) {
			if (GameLevel.balls[var2].computerControlled) {
				GameLevel.balls[var2].type = var0[var1++];
				GameLevel.balls[var2].lane = var0[var1++];
			}
		}

		currentLevel = var0[var1];
	}

	/**
	 * Draws the header panel: background, ground tiles along its bottom edge, then either the
	 * title text (titleMode) or the carousel. The carousel lays items out left to right from the
	 * screen centre minus scrollX. Colours fade during a wipe through percentOf over half the wipe
	 * length.
	 */
	private static void drawMenuItems(Graphics var0) {
		// Baseline that vertically centres one big-font line in the panel.
		int var2 = panelRect[1] + (panelRect[3] >> 1) - (LEGOBionicle.bigFont.getHeight() >> 1);
		var0.setColor(colorBackground);
		var0.fillRect(panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
		// Frame 1 of the ground tile lines the panel; drawBackground uses frame 0 for the bottom
		// band.
		groundTile.frameIndex = 1;

		for (int var3 = 0; var3 < LEGOBionicle.screenWidth; var3 += groundTile.width) {
			groundTile.setPosition(var3, panelRect[1] + panelRect[3] - groundTile.height);
			groundTile.draw(var0);
		}

		var0.setFont(LEGOBionicle.bigFont);
		int var3 = LEGOBionicle.screenWidth >> 1;
		if (titleMode) {
			var0.setColor(15457970);
			// Second half of a wipe: fades from the panel background up to the highlight colour.
			// percentOf(17, t - 17) runs from 0 to 100 as t goes from 17 to 34; at t = 25 it is (8
			// << 8) / 43 = 47 percent.
			if (transitioning && transitionReversed) {
				var0.setColor(
						blendColor(colorBackground, 15457970,
								percentOf(transitionLength >> 1, currentTick - transitionStart - (transitionLength >> 1))));
			}

			// First half of a wipe: fades the title from the highlight colour toward the
			// background, so it has vanished by the time the screen swaps.
			if (transitioning && !transitionReversed) {
				var0.setColor(
						blendColor(15457970, colorBackground, percentOf(transitionLength >> 1, currentTick - transitionStart)));
			}

			// While a dialog is open, the title drops to the normal colour.
			if (showingMessage) {
				var0.setColor(colorNormal);
			}

			var0.setFont(LEGOBionicle.bigFont);
			drawCenteredText(var0, titleText, var2, LEGOBionicle.screenWidth);
			return;
		}

		// Cleared whenever an item is faded or hidden; while it is 1, the selected item gets its
		// arrows.
		int var5 = 1;

		for (int var4 = 0; var4 < menuItems.length; ++var4) {
			var0.setColor(colorNormal);
			if (var4 == selectedItem) {
				var0.setColor(15457970);
				if (transitioning) {
					// Second half of a backward wipe from a sub-screen (previousScreen above 5):
					// the selected item fades in.
					if (!transitionForward && transitionReversed && previousScreen > 5) {
						var0.setColor(blendColor(colorBackground, 15457970,
								percentOf(transitionLength >> 1, currentTick - transitionStart - (transitionLength >> 1))));
					}

					// First half of a wipe toward a screen that has a title: the selected item
					// fades out before the title replaces it.
					if ((transitionForward && !transitionReversed || !transitionForward && !transitionReversed) && hasTitle) {
						var0.setColor(blendColor(15457970, colorBackground,
								percentOf(transitionLength >> 1, currentTick - transitionStart)));
					}

					var5 = 0;
				}
			} else {
				var0.setColor(colorNormal);
				// On sub-screens the panel shows only the selected item. The other items take the
				// background colour and are skipped below.
				if (screen != SCR_GAME_MENU && !gameRunning && screen != SCR_NAME_ENTRY) {
					var0.setColor(colorBackground);
					var5 = 0;
				}

				// Unselected items fade out in the first half of a forward wipe, stay hidden in
				// its second half, and fade back in during the second half of a backward wipe.
				if (transitioning) {
					if (transitionForward && !transitionReversed) {
						var0.setColor(blendColor(colorNormal, colorBackground,
								percentOf(transitionLength >> 1, currentTick - transitionStart)));
						var5 = 0;
					}

					if (transitionForward && transitionReversed) {
						var0.setColor(colorBackground);
						var5 = 0;
					}

					if (!transitionForward && transitionReversed) {
						var0.setColor(
								blendColor(colorBackground, colorNormal,
										percentOf(transitionLength >> 1, currentTick - transitionStart
												- (transitionLength >> 1))));
						var5 = 0;
					}
				}
			}

			if (!textEntryMode) {
				if (var4 == selectedItem && var5 != 0) {
					arrowSprite.frameIndex = 0;
					// The left arrow sits 2 pixels left of the item and bobs outward using
					// bobOffsets. The right arrow mirrors it beyond the item's width.
					arrowSprite.setPosition(
							var3 - scrollX - arrowSprite.width - bobOffsets[(currentTick >> 1) % bobOffsets.length] - 2,
							var2 + (var0.getFont().getHeight() >> 1) - (arrowSprite.height >> 1));
					arrowSprite.draw(var0);
					arrowSprite.frameIndex = 1;
					arrowSprite.setPosition(
							var3 - scrollX + itemWidths[var4] + bobOffsets[(currentTick >> 1) % bobOffsets.length] + 2,
							var2 + (var0.getFont().getHeight() >> 1) - (arrowSprite.height >> 1));
					arrowSprite.draw(var0);
				}

				// Items coloured like the background are not drawn at all.
				if (var0.getColor() != colorBackground) {
					// Three copies one cycle apart keep the row filled. When the selection wraps,
					// scrollX jumps by menuWidth and a neighbouring copy takes the place of the
					// one just shown, so the jump is not visible.
					var0.drawString(menuLabels[menuItems[var4]], var3 - scrollX, var2, 0);
					var0.drawString(menuLabels[menuItems[var4]], var3 - menuWidth - scrollX, var2, 0);
					var0.drawString(menuLabels[menuItems[var4]], var3 + menuWidth - scrollX, var2, 0);
				}
			} else {
				// Text entry mode draws the same three copies, but skips any copy that starts more
				// than 100 pixels beyond either screen edge.
				for (int var7 = 0; var7 < 3; ++var7) {
					int var8 = 0;
					switch (var7) {
						case 1:
							var8 = -menuWidth;
							break;
						case 2:
							var8 = menuWidth;
							break;
						default:
							break;
					}

					if (var3 - scrollX + var8 > -100
							&& var3 - scrollX + var8 < LEGOBionicle.screenWidth + 100) {
						// Codes equal to keyDelete and keyEnd show words; any other code maps back
						// to a character by subtracting 300.
						if (menuItems[var4] == keyDelete) {
							var0.drawString("del", var3 - scrollX + var8, var2, 0);
						} else if (menuItems[var4] == keyEnd) {
							var0.drawString("end", var3 - scrollX + var8, var2, 0);
						} else {
							var0.drawString(
									new StringBuffer().append("").append(alphabet[menuItems[var4] - 300]).toString(),
									var3 - scrollX + var8, var2, 0);
						}
					}
				}
			}

			// The next item starts after this one's width plus the gap.
			var3 += itemWidths[var4];
			var3 += itemGap;
		}
	}

	/**
	 * Help screen: the text laid out for this same string at the wipe midpoint (nextScreen 1) is
	 * drawn into contentRect.
	 */
	private void drawTextScreen(Graphics var1) {
		drawBackground(var1);
		drawWrappedText(GameData.strings[9], var1, contentRect, 16777215);
		drawSoftKey(var1, okFrame, alignRight);
	}

	/**
	 * Linear mix per channel in 8.8 fixed point, where var2 is the percent of the way from var0 to
	 * var1. For a channel going from 0 to 200 at 50 percent: (200 << 8) / 100 = 512, times 50 is
	 * 25600, shifted back gives 100. Percents outside 0..100, which percentOf can return, are
	 * clamped to 0..255 per channel.
	 */
	public static int blendColor(int var0, int var1, int var2) {
		int var3 = colorChannel(var0, 0);
		int var4 = colorChannel(var0, 1);
		int var5 = colorChannel(var0, 2);
		int var6 = colorChannel(var1, 0);
		int var7 = colorChannel(var1, 1);
		int var8 = colorChannel(var1, 2);
		int var9 = (var6 - var3 << 8) / 100 * var2;
		int var11 = (var7 - var4 << 8) / 100 * var2;
		int var12 = (var8 - var5 << 8) / 100 * var2;
		// Adds the scaled step to the base channel and drops the eight fraction bits.
		int var13 = (var3 << 8) + var9 >> 8;
		int var14 = (var4 << 8) + var11 >> 8;
		int var15 = (var5 << 8) + var12 >> 8;
		if (var13 > 255) {
			var13 = 255;
		}

		if (var14 > 255) {
			var14 = 255;
		}

		if (var15 > 255) {
			var15 = 255;
		}

		if (var13 < 0) {
			var13 = 0;
		}

		if (var14 < 0) {
			var14 = 0;
		}

		if (var15 < 0) {
			var15 = 0;
		}

		return (var13 << 16) + (var14 << 8) + var15;
	}

	/**
	 * Win screen: each particle drawn three times, the header sprite a third of the way down the
	 * content area, and two strings near the bottom.
	 */
	private void drawWinMessage(Graphics var1) {
		int var2 = contentRect[1] + contentRect[3] / 3;
		drawBackground(var1);

		// Each particle gives three 2x2 dots. The second and third are moved 80 and 187 pixels
		// down and 150 and 137 pixels right, wrapping within the content height and the screen
		// width. Each dot sways sideways by a sine value divided by 24, 18 or 16, taken at a
		// different rate.
		for (int var3 = 0; var3 < particles.length; var3 += 5) {
			// Brightness 0..10 becomes a mix of 0 to 100 percent between two colours.
			var1.setColor(blendColor(3221784, 16773936, particles[var3 + 2] * 10));
			int var4 = contentRect[1] + (particles[var3 + 1] >> 8) % contentRect[3];
			var1.fillRect(particles[var3] % LEGOBionicle.screenWidth
							+ GameData.sineTable[(var4 + particles[var3 + 3]) * 2 % GameData.sineTable.length] / 24, var4, 2,
					2);
			var1.setColor(blendColor(3221784, 16773936, particles[var3 + 2] * 10));
			var4 = contentRect[1] + ((particles[var3 + 1] >> 8) + 80) % contentRect[3];
			var1.fillRect((particles[var3] + 150) % LEGOBionicle.screenWidth
							+ GameData.sineTable[(var4 + particles[var3 + 3]) * 4 % GameData.sineTable.length] / 18, var4, 2,
					2);
			var1.setColor(blendColor(3221784, 16773936, particles[var3 + 2] * 10));
			var4 = contentRect[1] + ((particles[var3 + 1] >> 8) + 187) % contentRect[3];
			var1.fillRect((particles[var3] + 137) % LEGOBionicle.screenWidth
							+ GameData.sineTable[(var4 + particles[var3 + 3]) * 5 % GameData.sineTable.length] / 16, var4, 2,
					2);
		}

		// Frame 0 of the header sprite, centred horizontally with half its height above var2.
		headerSprite.frameIndex = 0;
		headerSprite.setPosition((LEGOBionicle.screenWidth >> 1) - (headerSprite.width >> 1),
				var2 - (headerSprite.height - headerSprite.height / 2));
		headerSprite.draw(var1);
		var1.setColor(16777215);
		var1.setFont(LEGOBionicle.bigFont);
		drawCenteredText(var1, GameData.strings[21],
				contentRect[1] + contentRect[3] - 3 * var1.getFont().getHeight(), contentRect[2]);
		drawCenteredText(var1, GameData.strings[23],
				contentRect[1] + contentRect[3] - 2 * var1.getFont().getHeight(), contentRect[2]);
		drawSoftKey(var1, backFrame, alignLeft);
	}

	/**
	 * Moves each particle down by its speed, wrapping within the content height, which is kept in
	 * 1/256 pixel. Brightness bounces: the step flips when it reaches 0 or 10, so a value of 10
	 * becomes 9 on the next tick and stays within 0..10.
	 */
	private static void updateParticles() {

		for (int var0 = 0; var0 < particles.length; var0 += 5) {
			particles[var0 + 1] += particles[var0 + 3];
			particles[var0 + 1] %= contentRect[3] << 8;
			if (particles[var0 + 2] == 0 || particles[var0 + 2] == 10) {
				particles[var0 + 4] *= -1;
			}

			particles[var0 + 2] += particles[var0 + 4];
		}

	}

	/**
	 * One row of rank, name and score per high-score entry, two big-font lines apart and shifted
	 * up by scrollOffset. textPanel and textHeight were set by the menu action that opened this
	 * screen.
	 */
	private void drawHighScores(Graphics var1) {
		drawBackground(var1);
		var1.setColor(16777215);
		// Ranks are right-aligned within the width of "10. ", so one-digit and two-digit ranks
		// line up.
		int var2 = LEGOBionicle.bigFont.stringWidth("10. ");
		// Name and score each get half of the width left after the rank column; longer text
		// scrolls.
		int var3 = contentRect[2] - var2 - 10 >> 1;

		for (int var4 = 0; var4 < HighScores.scores.length; ++var4) {
			var1.setClip(contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
			var1.setFont(LEGOBionicle.bigFont);
			// The clip is set again for each row because drawScrollingText narrows the clip and
			// then restores it.
			int var5 = contentRect[1] + (var4 << 1) * LEGOBionicle.bigFont.getHeight() - scrollOffset;
			var1.drawString(new StringBuffer().append(var4 + 1).append(". ").toString(),
					contentRect[0] + var2
							- LEGOBionicle.bigFont.stringWidth(new StringBuffer().append(var4 + 1).append(". ").toString()),
					var5, 0);
			drawScrollingText(var1, HighScores.names[var4], contentRect[0] + var2 + 3, var5, var3);
			var1.setFont(LEGOBionicle.smallFont);
			drawScrollingText(var1,
					new StringBuffer().append("").append(HighScores.scores[var4]).toString(),
					contentRect[0] + contentRect[2]
							- LEGOBionicle.smallFont
							.stringWidth(new StringBuffer().append("").append(HighScores.scores[var4]).toString()),
					var5, var3);
		}

		var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
		// Arrows near the bottom right of textPanel show whether there is more text above or
		// below.
		drawScrollArrows(var1, textPanel[0] + textPanel[2] - arrowSprite.width - 5,
				textPanel[1] + textPanel[3]);
		drawSoftKey(var1, okFrame, alignRight);
	}

	/**
	 * Loading bar: a rounded bar 70 pixels narrower than the screen and 30 pixels above the
	 * bottom, filled by loadingProgress out of loadTotal, with a caption at 45 percent of the
	 * screen height.
	 */
	private void drawLoading(Graphics var1) {
		var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
		drawCheckerboard(var1);
		var1.setColor(15457970);
		drawBorderedBar(var1, LEGOBionicle.screenWidth / 2 - (LEGOBionicle.screenWidth - 70) / 2,
				LEGOBionicle.screenHeight - 30, LEGOBionicle.screenWidth - 70, 6,
				LEGOBionicle.loadingProgress, loadTotal, 14540253, 2105376);
		var1.setColor(15457970);
		drawCenteredText(var1, GameData.strings[29], scaleByPercent(LEGOBionicle.screenHeight, 45),
				LEGOBionicle.screenWidth - 2 * margin);
	}

	/**
	 * Same layout as the loading bar, filled by saveGame's progressValue out of progressMax.
	 */
	private void drawSaving(Graphics var1) {
		drawCheckerboard(var1);
		var1.setColor(15457970);
		drawBorderedBar(var1, LEGOBionicle.screenWidth / 2 - (LEGOBionicle.screenWidth - 70) / 2,
				LEGOBionicle.screenHeight - 30, LEGOBionicle.screenWidth - 70, 6, progressValue,
				progressMax, 14540253, 2105376);
		var1.setColor(15457970);
		drawCenteredText(var1, GameData.strings[30], scaleByPercent(LEGOBionicle.screenHeight, 45),
				LEGOBionicle.screenWidth - 2 * margin);
	}

	/**
	 * Shows the text laid out for this same string at the wipe midpoint (nextScreen 36).
	 */
	private void drawInfo(Graphics var1) {
		drawBackground(var1);
		drawWrappedText(GameData.strings[34], var1, contentRect, 16777215);
		drawSoftKey(var1, backFrame, alignLeft);
	}

	/**
	 * Continue menu: a panel growing toward menuSize around menuY, with two text rows. In
	 * handleInput, row 0 loads the save and row 1 starts a new campaign. While showingMessage is
	 * set, a confirmation dialog replaces the soft keys.
	 */
	private void drawContinueMenu(Graphics var1) {
		drawBackground(var1);
		int var3 = LEGOBionicle.bigFont.getHeight() >> 1;
		var1.setColor(colorPanel);
		fillRoundRect(var1, (LEGOBionicle.screenWidth >> 1) - (this.animatedMenuSize[0] >> 1),
				this.menuY + (this.menuSize[1] >> 1) - (this.animatedMenuSize[1] >> 1), this.animatedMenuSize[0],
				this.animatedMenuSize[1]);
		var1.setColor(15457970);
		drawRoundRect(var1, (LEGOBionicle.screenWidth >> 1) - (this.animatedMenuSize[0] >> 1),
				this.menuY + (this.menuSize[1] >> 1) - (this.animatedMenuSize[1] >> 1), this.animatedMenuSize[0],
				this.animatedMenuSize[1]);

		// slotRows has three entries, but only cases 0 and 1 draw here. Each row drawn moves var3
		// down by two big-font lines plus the row gap.
		for (int var4 = 0; var4 < this.slotRows.length; ++var4) {
			int var6;
			switch (this.slotRows[var4]) {
				case 0:
					var1.setFont(LEGOBionicle.bigFont);
					drawCenteredText(var1, GameData.strings[31],
							contentRect[1] + var3 + margin, this.menuSize[0] - 6);
					var6 = var3 + LEGOBionicle.bigFont.getHeight();
					var1.setFont(LEGOBionicle.smallFont);
					var3 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
					break;
				case 1:
					var1.setFont(LEGOBionicle.bigFont);
					drawCenteredText(var1, GameData.strings[32],
							contentRect[1] + var3 + margin, this.menuSize[0] - 6);
					var6 = var3 + LEGOBionicle.bigFont.getHeight();
					var1.setFont(LEGOBionicle.smallFont);
					var3 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
					break;
				default:
					break;
			}
		}

		if (showingMessage) {
			drawMessageDialog(var1, GameData.strings[80], true, true);
		} else {
			drawSoftKey(var1, backFrame, alignLeft);
			drawSoftKey(var1, okFrame, alignRight);
		}
	}

	/**
	 * Options menu: three rows on the same growing panel. Confirming row r sets Chaser.levelDiff
	 * to -5 + 5r, so the rows give -5, 0 and 5.
	 */
	private void drawOptionsMenu(Graphics var1) {
		drawBackground(var1);
		int var3 = (LEGOBionicle.bigFont.getHeight() >> 1) - (margin >> 1);
		var1.setColor(colorPanel);
		fillRoundRect(var1, (LEGOBionicle.screenWidth >> 1) - (this.animatedMenuSize[0] >> 1),
				this.menuY + (this.menuSize[1] >> 1) - (this.animatedMenuSize[1] >> 1), this.animatedMenuSize[0],
				this.animatedMenuSize[1]);
		var1.setColor(15457970);
		drawRoundRect(var1, (LEGOBionicle.screenWidth >> 1) - (this.animatedMenuSize[0] >> 1),
				this.menuY + (this.menuSize[1] >> 1) - (this.animatedMenuSize[1] >> 1), this.animatedMenuSize[0],
				this.animatedMenuSize[1]);

		for (int var4 = 0; var4 < this.slotRows.length; ++var4) {
			int var6;
			switch (this.slotRows[var4]) {
				case 0:
					var1.setFont(LEGOBionicle.bigFont);
					drawCenteredText(var1, GameData.strings[52],
							contentRect[1] + var3 + margin, this.menuSize[0] - 6);
					var6 = var3 + LEGOBionicle.bigFont.getHeight();
					var1.setFont(LEGOBionicle.smallFont);
					var3 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
					break;
				case 1:
					var1.setFont(LEGOBionicle.bigFont);
					drawCenteredText(var1, GameData.strings[53],
							contentRect[1] + var3 + margin, this.menuSize[0] - 6);
					var6 = var3 + LEGOBionicle.bigFont.getHeight();
					var1.setFont(LEGOBionicle.smallFont);
					var3 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
					break;
				case 2:
					var1.setFont(LEGOBionicle.bigFont);
					drawCenteredText(var1, GameData.strings[54],
							contentRect[1] + var3 + margin, this.menuSize[0] - 6);
					var6 = var3 + LEGOBionicle.bigFont.getHeight();
					var1.setFont(LEGOBionicle.smallFont);
					var3 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
					break;
				default:
					break;
			}
		}

		drawSoftKey(var1, backFrame, alignLeft);
		drawSoftKey(var1, okFrame, alignRight);
	}

	/**
	 * About screen: the version is appended to a fixed text. layoutText ran on the identical
	 * string at the wipe midpoint, which matters because drawWrappedText reads the shared line
	 * table.
	 */
	private void drawVersion(Graphics var1) {
		drawBackground(var1);
		drawWrappedText(
				new StringBuffer().append(GameData.strings[5]).append(appVersion).toString(), var1,
				contentRect, 16777215);
		drawSoftKey(var1, okFrame, alignRight);
		var1.setColor(16777215);
	}

	/**
	 * Standings: one row per place, each a third of the content height, found by scanning the
	 * balls for a matching finalPlace. The player's row gets a panel behind it, and its text
	 * blinks.
	 */
	private void drawStandings(Graphics var1) {
		drawBackground(var1);
		int var2 = contentRect[3] / 3;
		int var3 = contentRect[1] + (var2 >> 1);

		// Only places 1 to 3 are drawn; finding a ball whose finalPlace is 4 ends the method at
		// that point.
		for (int var4 = 0; var4 < 4; ++var4) {
			for (int var5 = 0; var5 < GameLevel.balls.length; ++var5) {
				if (var4 + 1 == GameLevel.balls[var5].finalPlace) {
					if (var4 >= 3) {
						return;
					}

					if (GameLevel.balls[var5] == GameLevel.playerBall) {
						var1.setColor(colorPanel);
						fillRoundRect(var1, contentRect[0], contentRect[1] + var4 * var2,
								contentRect[2], var2);
						var1.setColor(15457970);
						drawRoundRect(var1, contentRect[0], contentRect[1] + var4 * var2,
								contentRect[2], var2);
					}

					// Two figures per row: kills times GameLevel.bonusPoints, and (4 - lane) *
					// 400. Lane 1 therefore gives 1200 and lane 4 gives 0.
					String var6 = new StringBuffer().append("")
							.append(GameLevel.balls[var5].kills * GameLevel.bonusPoints).toString();
					String var7 = new StringBuffer().append("").append((4 - GameLevel.balls[var5].lane) * 400)
							.toString();
					String var8 = new StringBuffer().append(GameData.strings[86]).append(" ")
							.append(GameData.strings[49]).toString();
					String var9 = "";
					switch (var4) {
						case 0:
							var9 = GameData.strings[46];
							break;
						case 1:
							var9 = GameData.strings[47];
							break;
						case 2:
							var9 = GameData.strings[48];
							break;
						default:
							break;
					}

					// The player's text is white for four ticks out of every eight (currentTick %
					// 8 from 0 to 3) and panel-coloured otherwise, so it blinks. Computer rows
					// stay white.
					if (GameLevel.balls[var5] == GameLevel.playerBall && currentTick % 8 <= 3
							|| GameLevel.balls[var5].computerControlled) {
						var1.setColor(16777215);
						var1.setFont(LEGOBionicle.bigFont);
						drawScrollingText(var1, var9,
								contentRect[0] + Chaser.sprites[GameLevel.balls[var5].type].width - 20,
								var3 + var4 * var2 - LEGOBionicle.bigFont.getHeight(),
								contentRect[2] - LEGOBionicle.bigFont.stringWidth(var7) - 20
										- (Chaser.sprites[GameLevel.balls[var5].type].width - 20));
						var1.drawString(var7, contentRect[0] + contentRect[2]
										- LEGOBionicle.bigFont.stringWidth(var7) - margin,
								var3 + var4 * var2 - LEGOBionicle.bigFont.getHeight(), 0);
						drawScrollingText(var1, var8,
								contentRect[0] + Chaser.sprites[GameLevel.balls[var5].type].width - 20,
								var3 + var4 * var2,
								contentRect[2] - LEGOBionicle.bigFont.stringWidth(var6) - 20
										- (Chaser.sprites[GameLevel.balls[var5].type].width - 20));
						var1.drawString(var6, contentRect[0] + contentRect[2]
										- LEGOBionicle.bigFont.stringWidth(var6) - margin,
								var3 + var4 * var2, 0);
					} else {
						var1.setColor(colorPanel);
						drawScrollingText(var1, var9,
								contentRect[0] + Chaser.sprites[GameLevel.balls[var5].type].width - 20,
								var3 + var4 * var2 - LEGOBionicle.bigFont.getHeight(),
								contentRect[2] - LEGOBionicle.bigFont.stringWidth(var7) - 20
										- (Chaser.sprites[GameLevel.balls[var5].type].width - 20));
						drawScrollingText(var1, var8,
								contentRect[0] + Chaser.sprites[GameLevel.balls[var5].type].width - 20,
								var3 + var4 * var2,
								contentRect[2] - LEGOBionicle.bigFont.stringWidth(var6) - 20
										- (Chaser.sprites[GameLevel.balls[var5].type].width - 20));
					}

					// Other balls use the fixed frame 6, while the player's sprite cycles through
					// its animation.
					GameLevel.balls[var5].tilt = 6;
					if (GameLevel.playerBall == GameLevel.balls[var5]) {
						GameLevel.balls[var5].tilt = (currentTick >> 1)
								% Chaser.sprites[GameLevel.balls[var5].type].duration;
					}

					GameLevel.balls[var5].drawShadowAndSprite(var1, contentRect[0] + 20,
							var3 + var4 * var2);
				}
			}
		}

		// A dialog here replaces the back soft key; it is the retry dialog opened from
		// handleInput.
		if (showingMessage) {
			drawMessageDialog(var1, GameData.strings[34], true, true);
		} else {
			drawSoftKey(var1, backFrame, alignLeft);
		}
	}

	/**
	 * Draws frame 2 while scrollOffset is above 0, and frame 3 beside it while text extends below
	 * textPanel. The two bob in opposite directions.
	 */
	private static void drawScrollArrows(Graphics var0, int var1, int var2) {
		var2 += 4;
		arrowSprite.frameIndex = 0;
		if (scrollOffset > 0) {
			arrowSprite.frameIndex = 2;
			arrowSprite.setPosition(var1 - 6,
					var2 - bobOffsets[(currentTick >> 1) % bobOffsets.length]);
			arrowSprite.draw(var0);
		}

		if (scrollOffset + textPanel[3] < textHeight) {
			arrowSprite.frameIndex = 3;
			arrowSprite.setPosition(var1 - 3 + arrowSprite.width + 2,
					var2 + bobOffsets[(currentTick >> 1) % bobOffsets.length]);
			arrowSprite.draw(var0);
		}

	}

	/**
	 * Marks activeLevel as locked when its position in the campaign order is greater than the
	 * stored unlock count "ul". For example, level id 12 is at position 2, so it is locked when
	 * "ul" is 1 and unlocked when it is 2. Setting unlockBlocked makes every level count as
	 * unlocked.
	 */
	private static void checkLevelLocked() {
		levelLocked = false;

		for (int var0 = 0; var0 < level.length; ++var0) {
			if (level[var0] == activeLevel && var0 > RecordStore2.readInt("ul")
					&& !unlockBlocked) {
				levelLocked = true;
			}
		}

	}

	/**
	 * Splash screen: a background fill, the first splash image centred, and two centred lines of
	 * small text, one 15 pixels from the top and one above the soft-key height.
	 */
	private static void drawSplashScreen(Graphics var0) {
		var0.setColor(3221784);
		var0.fillRect(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
		var0.drawImage(SplashScreen.splashImages[0],
				(LEGOBionicle.screenWidth >> 1) - (SplashScreen.splashImages[0].getWidth() >> 1),
				(LEGOBionicle.screenHeight >> 1) - (SplashScreen.splashImages[0].getHeight() >> 1), 0);
		var0.setFont(LEGOBionicle.smallFont);
		String var1 = "(c)2007 Example Games";
		String var2 = "www.games.example";
		var0.setColor(15457970);
		var0.drawString(var1,
				(LEGOBionicle.screenWidth >> 1) - (var0.getFont().stringWidth(var1) >> 1), 15, 0);
		var0.drawString(var2,
				(LEGOBionicle.screenWidth >> 1) - (var0.getFont().stringWidth(var2) >> 1),
				LEGOBionicle.screenHeight - softKeySprite.height - 15 - var0.getFont().getHeight(), 0);
	}

	/**
	 * Level screen: the level name, campaign progress in campaign mode, the rotating outline or a
	 * lock sprite, arrows in free play, and then soft keys or a dialog.
	 */
	private void drawLevelIntro(Graphics var1) {
		drawBackground(var1);
		int var2 = (LEGOBionicle.screenHeight >> 1) + 5;
		String var3 = "";
		// All three case groups select strings[64 + activeLevel], so ids 0 to 14 map to entries 64
		// to 78; for example, id 7 gives 69 + 2 = 71.
		switch (activeLevel) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				var3 = new StringBuffer().append(var3).append(GameData.strings[64 + (activeLevel - 0)])
						.toString();
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				var3 = new StringBuffer().append(var3).append(GameData.strings[69 + (activeLevel - 5)])
						.toString();
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				var3 = new StringBuffer().append(var3)
						.append(GameData.strings[74 + (activeLevel - 10)]).toString();
				break;
			default:
				break;
		}

		if (!levelLocked) {
			drawTrackPreview(var1, 0, 5);
		}

		var1.setColor(15457970);
		drawScrollingText(var1, var3, contentRect[0],
				contentRect[1] + var1.getFont().getHeight(), scaleByPercent(contentRect[2], 70));
		// In a campaign this shows currentLevel + 1 over level.length, such as 3/15.
		if (gameMode == 1) {
			var1.setColor(16777215);
			drawScrollingText(var1,
					new StringBuffer().append(GameData.strings[40]).append(" ").append(currentLevel + 1)
							.append("/").append(level.length).toString(), contentRect[0],
					contentRect[1], scaleByPercent(contentRect[2], 70));
		}

		if (!levelLocked) {
			var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
		}

		if (levelLocked) {
			var1.setColor(16777215);
			var1.setFont(LEGOBionicle.bigFont);
			var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
			titleSprite.setPosition((LEGOBionicle.screenWidth >> 1) - (titleSprite.width >> 1),
					var2 - (titleSprite.height >> 1));
			titleSprite.draw(var1);
		}

		// Only free play (gameMode 0) lets left and right change the level, so only free play
		// draws the arrows.
		if (gameMode == 0) {
			arrowSprite.frameIndex = 0;
			arrowSprite.setPosition(
					contentRect[0] + (margin >> 1)
							- bobOffsets[(currentTick >> 1) % bobOffsets.length],
					var2 - (arrowSprite.height >> 1));
			arrowSprite.draw(var1);
			arrowSprite.frameIndex = 1;
			arrowSprite.setPosition(
					contentRect[0] + contentRect[2] - (margin >> 1) - arrowSprite.width
							+ bobOffsets[(currentTick >> 1) % bobOffsets.length],
					var2 - (arrowSprite.height >> 1));
			arrowSprite.draw(var1);
		}

		if (showingMessage) {
			if (this.showingWarning) {
				drawMessageDialog(var1, GameData.strings[63], true, false);
			} else {
				drawMessageDialog(var1, GameData.strings[62], true, true);
			}
		} else {
			drawSoftKey(var1, backFrame, alignLeft);
			// The right soft key shows OK in free play and on the first campaign level, and the
			// start frame on later campaign levels.
			if (gameMode == 0 || gameMode == 1 && currentLevel == 0) {
				drawSoftKey(var1, okFrame, alignRight);
			} else {
				drawSoftKey(var1, startFrame, alignRight);
			}
		}

	}

	/**
	 * Character select: the player sprite is drawn as the candidate character, with its name,
	 * three stat bars and arrows on either side.
	 */
	private void drawCharacterSelect(Graphics var1) {
		drawBackground(var1);
		// Writes the candidate into the real player ball on every frame. Confirm sets the type
		// again, and backing out leaves this type in place.
		GameLevel.playerBall.type = selectedChar;
		GameLevel.playerBall.tilt = (currentTick >> 1) % 16;
		GameLevel.playerBall.drawShadowAndSprite(var1, LEGOBionicle.screenWidth >> 1,
				contentRect[1] + var1.getFont().getHeight() + 30);
		arrowSprite.frameIndex = 0;
		// The arrows are placed from the sprite's x and y, read after drawShadowAndSprite: 30
		// pixels to either side, bobbing outward.
		arrowSprite.setPosition(
				Chaser.sprites[selectedChar].x - 30 - arrowSprite.width
						- bobOffsets[(currentTick >> 1) % bobOffsets.length],
				Chaser.sprites[selectedChar].y + (Chaser.sprites[selectedChar].height >> 1)
						- (arrowSprite.height >> 1));
		arrowSprite.draw(var1);
		arrowSprite.frameIndex = 1;
		arrowSprite.setPosition(
				Chaser.sprites[selectedChar].x + Chaser.sprites[selectedChar].width + 30
						+ bobOffsets[(currentTick >> 1) % bobOffsets.length],
				Chaser.sprites[selectedChar].y + (Chaser.sprites[selectedChar].height >> 1)
						- (arrowSprite.height >> 1));
		arrowSprite.draw(var1);
		int var2 = var1.getFont().getHeight() + 4;
		int var3 = var1.getFont().getHeight();
		int var4 = LEGOBionicle.screenHeight - 13
				- (contentRect[1] + var1.getFont().getHeight());
		int var5 = 3 * var2 + margin;
		int var6 = contentRect[1] + var1.getFont().getHeight() + 15 + (var4 >> 1) - (var5 >> 1);
		String var7 = "";
		// Candidates 1 and 2 map to strings 43 and 42, not in index order.
		switch (selectedChar) {
			case 0:
				var7 = new StringBuffer().append(var7).append(GameData.strings[41]).toString();
				break;
			case 1:
				var7 = new StringBuffer().append(var7).append(GameData.strings[43]).toString();
				break;
			case 2:
				var7 = new StringBuffer().append(var7).append(GameData.strings[42]).toString();
				break;
			default:
				break;
		}

		var1.setColor(16777215);
		drawCenteredText(var1, var7, contentRect[1], LEGOBionicle.screenWidth - margin * 2);
		var1.setColor(colorPanel);
		fillRoundRect(var1, margin, var6, LEGOBionicle.screenWidth - 2 * margin, 3 * var2);
		var1.setColor(15457970);
		drawRoundRect(var1, margin, var6, LEGOBionicle.screenWidth - 2 * margin, 3 * var2);
		var1.setColor(16777215);
		// Labels take the left half of the rounded box and bars take the right half, less 4-pixel
		// padding.
		int var8 = (LEGOBionicle.screenWidth - 2 * margin >> 1) - 4 - 2;
		drawScrollingText(var1, GameData.strings[83], margin + 4, var6 + 2, var8);
		drawScrollingText(var1, GameData.strings[84], margin + 4, var6 + 2 + var2, var8);
		drawScrollingText(var1, GameData.strings[85], margin + 4, var6 + 2 + 2 * var2, var8);
		// Stats 0 and 2 are out of 10 and stat 1 is out of 100; drawProgressBar clamps larger
		// values to a full bar.
		drawProgressBar(var1, margin + 4 + var8 + 4, var6 + 2 + (var3 >> 1) - 4, var8, 8,
				Chaser.stats[selectedChar][0], 10, 15457970, colorBarFill);
		drawProgressBar(var1, margin + 4 + var8 + 4, var6 + 2 + (var3 >> 1) - 4 + var2,
				var8, 8, Chaser.stats[selectedChar][1], 100, 15457970, colorBarFill);
		drawProgressBar(var1, margin + 4 + var8 + 4,
				var6 + 2 + (var3 >> 1) - 4 + var2 * 2, var8, 8,
				Chaser.stats[selectedChar][2], 10, 15457970, colorBarFill);
		drawSoftKey(var1, backFrame, alignLeft);
		drawSoftKey(var1, okFrame, alignRight);
	}

	/**
	 * Name entry: the score, a prompt and the name so far, with the letter carousel drawn across
	 * the middle of the content area.
	 */
	private void drawNameEntry(Graphics var1) {
		drawBackground(var1);
		var1.setFont(LEGOBionicle.bigFont);
		var1.setColor(16777215);
		drawCenteredText(var1,
				new StringBuffer().append(GameData.strings[49]).append(": ")
						.append(GameLevel.playerBall.totalScore).toString(),
				contentRect[1] + (contentRect[3] >> 3) - (LEGOBionicle.bigFont.getHeight() >> 1),
				contentRect[2]);
		drawCenteredText(var1, GameData.strings[24],
				contentRect[1] + (contentRect[3] >> 2) - (LEGOBionicle.bigFont.getHeight() >> 1),
				contentRect[2]);
		drawCenteredText(var1, playerName,
				contentRect[1] + contentRect[3] - (contentRect[3] >> 2)
						- (LEGOBionicle.bigFont.getHeight() >> 1),
				contentRect[2]);
		// Moves the header panel down and turns titleMode off, so drawMenuItems draws the letter
		// carousel there. Afterwards it sets y back to 0 and titleMode back to true, which assumes
		// those were the values on entry.
		panelRect[1] = contentRect[1] + (contentRect[3] >> 1) - (panelRect[3] >> 1);
		titleMode = false;
		drawMenuItems(var1);
		var1.setColor(15720117);
		var1.drawLine(0, panelRect[1], LEGOBionicle.screenWidth, panelRect[1]);
		panelRect[1] = 0;
		titleMode = true;
		drawSoftKey(var1, backFrame, alignLeft);
	}

	/**
	 * Settings: rows for sound, vibration (only when vibraEnabled) and language (hidden in the
	 * pause menu). var5 keeps the value text of the row just drawn, so the arrows can frame it.
	 */
	private void drawSettings(Graphics var1) {
		drawBackground(var1);
		int var2 = -(margin >> 1);
		var1.setColor(colorPanel);
		fillRoundRect(var1, (LEGOBionicle.screenWidth >> 1) - (this.animatedMenuSize[0] >> 1),
				this.menuY + (this.menuSize[1] >> 1) - (this.animatedMenuSize[1] >> 1), this.animatedMenuSize[0],
				this.animatedMenuSize[1]);
		var1.setColor(15457970);
		drawRoundRect(var1, (LEGOBionicle.screenWidth >> 1) - (this.animatedMenuSize[0] >> 1),
				this.menuY + (this.menuSize[1] >> 1) - (this.animatedMenuSize[1] >> 1), this.animatedMenuSize[0],
				this.animatedMenuSize[1]);
		String var7 = languageNames[languageIndex];

		for (int var4 = 0; var4 < this.slotRows.length; ++var4) {
			String var5 = GameData.strings[39];
			int var6;
			switch (this.slotRows[var4]) {
				case 0:
					var1.setFont(LEGOBionicle.bigFont);
					drawCenteredText(var1, GameData.strings[35], contentRect[1] + var2 + margin,
							this.menuSize[0]);
					var6 = var2 + LEGOBionicle.bigFont.getHeight();
					var1.setFont(LEGOBionicle.smallFont);
					// Shows strings[38] when the stored "sound" value is 1 and strings[39]
					// otherwise; the vibration row works the same way.
					if (RecordStore2.readInt("sound") == 1) {
						var5 = GameData.strings[38];
					}

					drawCenteredText(var1, var5, contentRect[1] + var6 + margin, this.menuSize[0]);
					var2 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
					break;
				case 1:
					// With vibraEnabled false this row is blank but still moves var2 down, which
					// keeps the language row in place.
					if (vibraEnabled) {
						var1.setFont(LEGOBionicle.bigFont);
						drawCenteredText(var1, GameData.strings[36], contentRect[1] + var2 + margin,
								this.menuSize[0]);
					}

					var6 = var2 + LEGOBionicle.bigFont.getHeight();
					if (vibraEnabled) {
						var1.setFont(LEGOBionicle.smallFont);
						if (RecordStore2.readInt("vibra") == 1) {
							var5 = GameData.strings[38];
						}

						drawCenteredText(var1, var5, contentRect[1] + var6 + margin, this.menuSize[0]);
					}

					var2 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
					break;
				case 2:
					// The language row is hidden while GameLevel.menuOpen is set; var2 then does
					// not move and var5 keeps its default.
					if (!GameLevel.menuOpen) {
						var1.setFont(LEGOBionicle.bigFont);
						drawCenteredText(var1, GameData.strings[37], contentRect[1] + var2 + margin,
								this.menuSize[0]);
						var6 = var2 + LEGOBionicle.bigFont.getHeight();
						var1.setFont(LEGOBionicle.smallFont);
						drawCenteredText(var1, var7, contentRect[1] + var6 + margin, this.menuSize[0]);
						var2 = var6 + LEGOBionicle.bigFont.getHeight() + this.menuRowGap;
						var5 = var7;
					}
					break;
				default:
					break;
			}

			// Arrows appear only on the selected row, and only once menuY has settled within 5
			// pixels of its target.
			if (var4 == this.slotMenuRow && Math.abs(this.menuTargetY - this.menuY) < 5) {
				// var2 already points below this row, so subtracting the row gap and half a line
				// puts the arrows beside the value line.
				int var8 = contentRect[1] + var2 + margin - (LEGOBionicle.bigFont.getHeight() >> 1)
						- (arrowSprite.height >> 1) - this.menuRowGap;
				arrowSprite.frameIndex = 0;
				arrowSprite
						.setPosition(
								(LEGOBionicle.screenWidth >> 1)
										- (var1.getFont().stringWidth(var5) >> 1) - margin - arrowSprite.width
										- bobOffsets[(currentTick >> 1) % bobOffsets.length] - 0, var8);
				arrowSprite.draw(var1);
				arrowSprite.frameIndex = 1;
				arrowSprite.setPosition((LEGOBionicle.screenWidth >> 1) + (var1.getFont().stringWidth(var5) >> 1)
						+ margin + bobOffsets[(currentTick >> 1) % bobOffsets.length] + 0, var8);
				arrowSprite.draw(var1);
			}
		}

		drawSoftKey(var1, okFrame, alignRight);
	}

	/**
	 * Draws the closed outline in pathX and pathY at 1/15 scale. It is centred by moving the path
	 * centre to the screen centre, then shifted down by var2 pixels. Each segment is drawn three
	 * times, offset 1 pixel right and 1 pixel down, to thicken the line, and a 6-pixel filled
	 * circle marks the first point.
	 */
	private static void drawTrackPreview(Graphics var0, int var1, int var2) {
		int var3 = 15;
		int var5 = pathCenterX / var3;
		int var6 = LEGOBionicle.screenWidth >> 1;
		int var7 = pathCenterY / var3;
		int var4 = LEGOBionicle.screenHeight >> 1;
		int var10 = var4 - var7;
		int var9 = var6 - var5;
		var0.setColor(16777215);

		for (int var8 = 0; var8 < pathX.length - 1; ++var8) {
			var0.drawLine(pathX[var8] / var3 + var9, pathY[var8] / var3 + var10 + var2,
					pathX[var8 + 1] / var3 + var9,
					pathY[var8 + 1] / var3 + var10 + var2);
			var0.drawLine(pathX[var8] / var3 + var9 + 1,
					pathY[var8] / var3 + var10 + var2,
					pathX[var8 + 1] / var3 + var9 + 1,
					pathY[var8 + 1] / var3 + var10 + var2);
			var0.drawLine(pathX[var8] / var3 + var9,
					pathY[var8] / var3 + var10 + var2 + 1, pathX[var8 + 1] / var3 + var9,
					pathY[var8 + 1] / var3 + var10 + var2
							+ 1);
		}

		// Closing segment from the last point back to the first.
		var0.drawLine(pathX[pathX.length - 1] / var3 + var9,
				pathY[pathY.length - 1] / var3 + var10 + var2, pathX[0] / var3 + var9,
				pathY[0] / var3 + var10 + var2);
		var0.drawLine(pathX[pathX.length - 1] / var3 + var9 + 1,
				pathY[pathY.length - 1] / var3 + var10 + var2, pathX[0] / var3 + var9 + 1,
				pathY[0] / var3 + var10 + var2);
		var0.drawLine(pathX[pathX.length - 1] / var3 + var9,
				pathY[pathY.length - 1] / var3 + var10 + var2 + 1,
				pathX[0] / var3 + var9, pathY[0] / var3 + var10 + var2 + 1);
		var0.setColor(16711680);
		var0.fillArc(pathX[0] / var3 + var9 - 3, pathY[0] / var3 + var10 - 3 + var2, 6, 6,
				0, 360);
	}

	/**
	 * Wipe overlay: each cell draws a square of side cellGrid[x][y] centred in its 48-pixel cell,
	 * in two alternating colours like a checkerboard. A side of 0 draws nothing.
	 */
	private void drawCheckerboard(Graphics var0) {
		int var2;
		// Wipes into or out of gameplay, and those involving the standings screen (33), cover the
		// screen from y 0. Other wipes start below the header panel, so the panel stays visible
		// while its items fade.
		if (nextScreen == 100 || nextScreen == 50 && screen == 100 || nextScreen == 33
				|| screen == 33 || previousScreen == 33 && transitionReversed
				|| screen == 50 && previousScreen == 100 && transitionReversed) {
			var2 = 0;
		} else {
			var2 = panelRect[1] + panelRect[3];
		}

		for (int var3 = 0; var3 < this.cellGrid[0].length; ++var3) {
			for (int var4 = 0; var4 < this.cellGrid.length; ++var4) {
				if ((var4 + var3) % 2 == 0) {
					var0.setColor(1906960);
				} else {
					var0.setColor(3221784);
				}

				var0.fillRect(var4 * this.cellSize + (this.cellSize >> 1) - (this.cellGrid[var4][var3] >> 1),
						var2 + var3 * this.cellSize + (this.cellSize >> 1) - (this.cellGrid[var4][var3] >> 1),
						this.cellGrid[var4][var3], this.cellGrid[var4][var3]);
			}
		}

	}

	/**
	 * Starts a wipe to screen var1 at the current tick. var2 sets the direction, and var3 and var4
	 * set whether the target shows a title and which one. The screen itself changes only at the
	 * wipe midpoint, in updateTransition.
	 */
	public final void startTransition(int var1, boolean var2, boolean var3, String var4) {
		hasTitle = var3;
		pendingTitle = var4;
		// Clears textHeight when going to the main menu, or when leaving a game screen for any
		// screen except help. This stops scroll arrows for old text from showing.
		if (var1 == 50 || screen >= 100 && var1 != 1) {
			textHeight = 0;
		}

		transitionStart = currentTick;
		nextScreen = var1;
		transitioning = true;
		transitionForward = var2;
	}

	/**
	 * Paints one frame. Game screens use game.paint plus the pause overlay; menu screens use the
	 * draw method for the current screen plus the carousel; wipe squares go on top. The loading
	 * bar, saving bar and confirmation dialogs are layered last.
	 */
	public final void render(Graphics var1) {
		// Ticks stop during loading and saving, which render from inside blocking calls.
		if (screen != 35 && !saving) {
			if (!gameRunning && screen >= 100) {
				++elapsedSeconds;
			}

			++currentTick;
		}

		// game.paint always runs on game screens. With the pause menu open (gameRunning), the
		// grid, panel and any end-game dialog are drawn over it.
		if (screen >= 100) {
			this.game.paint(var1);
			if (gameRunning) {
				this.drawGameWorld(var1);
				if (showingMessage) {
					if (gameMode == 1 && currentLevel > 0) {
						drawMessageDialog(var1, GameData.strings[79], true, true);
					} else {
						drawMessageDialog(var1, GameData.strings[81], true, true);
					}
				}
			}

			if (transitioning) {
				this.drawCheckerboard(var1);
			}
		} else if (screen <= 50) {
			if (!transitioning) {
				var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
			}

			// The main menu is also drawn under the quit and exit confirmations (41 and 43), so
			// their dialogs appear over it.
			if (screen == 50 && !transitioning || transitioning && transitionReversed && screen == 50
					|| transitioning && !transitionReversed && screen == 50 || screen == 41 || screen == 43) {
				this.drawMainMenu(var1);
				if (!transitioning && !showingMessage) {
					drawSoftKey(var1, backFrame, alignLeft);
				}
			}

			// During a wipe, the sub-screen is drawn only for some combinations of phase and
			// direction; otherwise only the main menu and the squares show.
			if (!transitioning || transitionReversed && transitionForward || !transitionReversed && !transitionForward
					|| !transitionReversed && transitionForward && titleMode || transitionReversed && screen == 33) {
				if (screen == 1) {
					this.drawTextScreen(var1);
				} else if (screen == 3) {
					this.drawVersion(var1);
				} else if (screen == 30) {
					this.drawLevelIntro(var1);
				} else if (screen == 4) {
					this.drawSettings(var1);
				} else if (screen == 31) {
					this.drawCharacterSelect(var1);
				} else if (screen == 34) {
					this.drawOptionsMenu(var1);
				} else if (screen == 40) {
					this.drawContinueMenu(var1);
				} else if (screen == 36) {
					this.drawInfo(var1);
				} else if (screen == 5) {
					this.drawHighScores(var1);
				} else if (screen == 38) {
					this.drawNameEntry(var1);
				} else if (screen == 33) {
					this.drawStandings(var1);
				} else if (screen == 39) {
					this.drawWinMessage(var1);
				} else if (screen == 42) {
					drawSplashScreen(var1);
				}

				// The splash screen (42) draws no header panel.
				if (screen != 42) {
					drawMenuItems(var1);
				}
			}

			// The squares are drawn last so they cover everything beneath them.
			if (transitioning) {
				this.drawCheckerboard(var1);
			}
		}

		if (screen == 35) {
			this.drawLoading(var1);
		}

		if (saving) {
			this.drawSaving(var1);
		}

		if (screen == 41 && showingMessage) {
			drawMessageDialog(var1, GameData.strings[61], true, true);
		}
		if (screen == 43 && showingMessage) {
			drawMessageDialog(var1, GameData.strings[20], true, true);
		}
	}

	/**
	 * Main loop: reset the marquee slots, update, handle input, repaint, then sleep out the rest
	 * of the frame. A 40 ms repaint with frameDelay 65 sleeps 25 ms; a 62 ms repaint leaves 3 ms,
	 * which is under the 5 ms floor, so it sleeps 5 ms. Exceptions are logged and the loop keeps
	 * going until stopRunning clears running.
	 */
	public final void run() {
		this.running = true;

		while (this.running) {
			// Reset before any drawing, so each frame's overflowing texts reuse the same slots in
			// the same order.
			scrollSlot = 0;
			this.updateFrame();
			this.updateLogic();

			try {
				frameStartTime = System.currentTimeMillis();
				LEGOBionicle.canvas.renderFrame();
				frameEndTime = System.currentTimeMillis();
				frameElapsed = frameEndTime - frameStartTime;

				if (frameDelay - frameElapsed > 5L) {
					Thread.sleep(frameDelay - frameElapsed);
				} else {
					Thread.sleep(5L);
				}

			} catch (Exception var1) {
				LEGOBionicle.logError(var1.getMessage());
			}
		}

	}

	/**
	 * Game screens with the pause menu closed advance the game; otherwise the menu background
	 * animates. A running wipe advances after either one.
	 */
	private void updateFrame() {
		if (screen > 50 && !gameRunning) {
			this.game.update();
		} else {
			this.updateBackground();
		}

		if (transitioning) {
			this.updateTransition();
		}

	}

	/**
	 * Moves every stripe 8 pixels per tick, wrapping at the screen size plus 100. A stripe gets a
	 * new row or column once it passes beyond the edge. This method also runs the animations
	 * specific to certain screens.
	 */
	private void updateBackground() {
		stripeOffsets[0] = (50 + (currentTick << 3)) % (LEGOBionicle.screenWidth + 100);
		stripeOffsets[1] = (120 + (currentTick << 3)) % (LEGOBionicle.screenHeight + 100);
		stripeOffsets[2] = (10 + (currentTick << 3)) % (LEGOBionicle.screenHeight + 100);
		stripeOffsets[3] = (120 + (currentTick << 3)) % (LEGOBionicle.screenHeight + 100);
		stripeOffsets[4] = (170 + (currentTick << 3)) % (LEGOBionicle.screenHeight + 100);
		stripeOffsets[5] = (40 + (currentTick << 3)) % (LEGOBionicle.screenHeight + 100);
		// The test holds on every tick while the offset is past the edge, so the row is re-rolled
		// repeatedly until the offset wraps.
		if (stripeOffsets[0] > LEGOBionicle.screenWidth + 50) {
			this.randomizeStripe(0, false);
		}

		if (stripeOffsets[1] > LEGOBionicle.screenWidth + 50) {
			this.randomizeStripe(1, false);
		}

		if (stripeOffsets[2] > LEGOBionicle.screenWidth + 100) {
			this.randomizeStripe(2, false);
		}

		if (stripeOffsets[3] > LEGOBionicle.screenHeight + 50) {
			this.randomizeStripe(0, true);
		}

		if (stripeOffsets[4] > LEGOBionicle.screenHeight + 90) {
			this.randomizeStripe(1, true);
		}

		if (stripeOffsets[5] > LEGOBionicle.screenHeight + 90) {
			this.randomizeStripe(2, true);
		}

		// Requests music every fifth tick while the pause menu is closed.
		if (currentTick % 5 == 0 && !gameRunning) {
			Sound.playMusic(0);
		}

		// Carousel easing runs only on screens where a carousel is visible.
		if (screen == 50 || gameRunning || screen == 38) {
			smoothScroll();
		}

		if (screen == 30) {
			updatePath();
		}

		if (screen == 4 || screen == 34 || screen == 40) {
			this.smoothMenu();
		}

		if (screen == 39) {
			updateParticles();
		}

	}

	/**
	 * Eases scrollX by a quarter of the remaining distance each tick. It snaps when less than 2
	 * away and adds a half step when less than 4 away. From 60 toward 100 it goes 70, 77, 82, 86
	 * and so on; at 97 the half step makes 98, and then 99 and 100 follow.
	 */
	private static void smoothScroll() {
		if (scrollTarget != scrollX) {
			scrollX += scrollTarget - scrollX >> 2;
			if (Math.abs(scrollTarget - scrollX) < 2) {
				scrollX = scrollTarget;
			}

			if (Math.abs(scrollTarget - scrollX) < 4) {
				scrollX += scrollTarget - scrollX >> 1;
			}
		}

	}

	/**
	 * Eases menuY toward menuTargetY by quarters. The panel size grows toward menuSize by a
	 * quarter of the gap only while no wipe runs, so the panel opens after the new screen appears;
	 * callers zero animatedMenuSize before entering these menus.
	 */
	private void smoothMenu() {
		if (this.menuTargetY != this.menuY) {
			int var1 = this.menuTargetY - this.menuY >> 2;
			this.menuY += var1;
			if (var1 == 0) {
				this.menuY += this.menuLastDelta / this.menuLastDelta;
			}

			this.menuLastDelta = this.menuTargetY - this.menuY;
		}

		if (!transitioning) {
			this.animatedMenuSize[0] += this.menuSize[0] - this.animatedMenuSize[0] >> 2;
			this.animatedMenuSize[1] += this.menuSize[1] - this.animatedMenuSize[1] >> 2;
		}

	}

	/**
	 * Advances the wipe by the elapsed ticks t = currentTick - transitionStart. Squares grow in a
	 * diagonal sweep while t is 17 or less, the screen switches exactly at t = 17, and squares
	 * shrink in the same sweep after that. Once t passes 34, everything is reset.
	 */
	private void updateTransition() {
		if (!transitioning) {
			return;
		}

		// Finish: rows return off-screen, the flags clear, nextScreen becomes -1 and every square
		// is hidden.
		if (currentTick - transitionStart > transitionLength) {
			for (int var1 = 0; var1 < this.slideRows.length; ++var1) {
				this.slideRows[var1][0] = -LEGOBionicle.screenWidth
						- Math.abs(LEGOBionicle.random.nextInt() % LEGOBionicle.screenWidth) - 30;
			}

			this.sliding = true;
			transitioning = false;
			transitionReversed = false;
			nextScreen = -1;

			for (int var2 = 0; var2 < this.cellGrid.length; ++var2) {
				for (int var3 = 0; var3 < this.cellGrid[0].length; ++var3) {
					this.cellGrid[var2][var3] = 0;
				}
			}
		} else if (currentTick - transitionStart <= transitionLength) {
			int var6;
			if (this.sliding) {
				for (var6 = 0; var6 < this.slideRows.length; ++var6) {
					// Rows slide right by (6 + distance to 0) / 4 per tick and are clamped at 0.
					this.slideRows[var6][0] += 6 + Math.abs(0 - this.slideRows[var6][0]) >> 2;
					if (this.slideRows[var6][0] > 0) {
						this.slideRows[var6][0] = 0;
					}
				}
			}

			if (currentTick - transitionStart <= transitionLength >> 1) {
				for (var6 = 0; var6 < this.cellGrid[0].length; ++var6) {
					for (int var7 = 0; var7 < this.cellGrid.length; ++var7) {
						// A cell starts once its diagonal index x + y is below t, so the squares
						// spread from the top-left corner one diagonal per tick.
						if (var7 + var6 < currentTick - transitionStart && this.cellGrid[var7][var6] == 0) {
							this.cellGrid[var7][var6] = 2;
						}

						// Squares grow by half per tick, capped at the cell size: 2, 3, 4, 6, 9,
						// 13, 19, 28, 42, then 48.
						if (this.cellGrid[var7][var6] >= 2) {
							this.cellGrid[var7][var6] = Math.min(
									this.cellGrid[var7][var6] + (this.cellGrid[var7][var6] >> 1), this.cellSize);
						}
					}
				}
			}

			// Midpoint: the screen switches while the squares cover it, and the new screen's setup
			// runs here.
			if (currentTick - transitionStart == transitionLength >> 1) {
				if (screen >= 100) {
					gameRunning = false;
				}

				// previousScreen tells the steps below where the wipe came from; for example, the
				// high scores are saved when leaving name entry.
				previousScreen = screen;
				screen = nextScreen;
				transitionReversed = true;
				titleMode = hasTitle;
				titleText = pendingTitle;
				this.sliding = false;
				int var4;
				// Entering gameplay frees the menu images. On first entry it loads the level and
				// sprites; otherwise it reopens the pause menu.
				if (nextScreen == 100) {
					Sound.stopMusic();
					unloadImages();
					if (!GameLevel.menuOpen) {
						LEGOBionicle.loadingProgress = 0;
						loadTotal = 0;
						// loadTotal becomes nonzero only when some ball's sprite slot is empty.
						boolean[] var5 = new boolean[Chaser.sprites.length];

						for (var4 = 0; var4 < GameLevel.balls.length; ++var4) {
							if (Chaser.sprites[GameLevel.balls[var4].type] == null) {
								loadTotal = GameData.nuparuSprites.length;
							}

							var5[GameLevel.balls[var4].type] = true;
						}

						// The highest sprite index that no ball uses, or -1 when every index is
						// used, is passed to Chaser.loadSprites.
						int var9 = -1;

						for (int var10 = 0; var10 < var5.length; ++var10) {
							if (!var5[var10]) {
								var9 = var10;
							}
						}

						// Switches to the loading screen and repaints so the bar shows while
						// loading blocks, then puts the target id back.
						var4 = screen;
						screen = 35;
						LEGOBionicle.canvas.renderFrame();
						this.game.loadLevel(selectedLevel);
						Chaser.loadSprites(var9);
						GameLevel.menuOpen = true;
						screen = var4;
					} else {
						// When GameLevel.menuOpen is already set, the game is loaded, so the panel
						// is centred and the pause items are shown again.
						panelRect[1] = (LEGOBionicle.screenHeight >> 1) - (panelRect[3] >> 1);
						openPauseMenu();
					}
				}

				// Restore after a retry: the first campaign level only resets placements, while
				// later levels reload the saved record.
				if (this.pendingRestore) {
					if (currentLevel == 0) {
						GameLevel.resetPlacements();
					} else {
						loadGame();
					}

					this.pendingRestore = false;
				}

				// Menu screens need the logo and splash images.
				if (nextScreen <= 50) {
					loadImages();
				}

				// Help, about and info texts are laid out now, so they are ready when the new
				// screen first draws.
				if (nextScreen == 1) {
					layoutText(GameData.strings[9], LEGOBionicle.smallFont, contentRect);
				}

				if (nextScreen == 3) {
					layoutText(new StringBuffer().append(GameData.strings[5]).append(appVersion).toString(),
							LEGOBionicle.smallFont, contentRect);
				}

				// Win screen: marks that no save exists, drops the terrain sprite and loads the
				// trophy sprites behind the loading bar.
				if (nextScreen == 39) {
					RecordStore2.writeInt("sg", -1);
					RecordStore2.commitRecord("sg");
					GameLevel.terrainSprite = null;
					System.gc();
					LEGOBionicle.loadingProgress = 0;
					loadTotal = GameData.trophySprites.length;
					var4 = screen;
					screen = 35;
					GameData.loadSprites(GameData.TROPHY);
					headerSprite = GameData.getSprite(GameData.HEADER);
					screen = var4;
				}

				// The info screen marks that no save exists and clears the store.
				if (nextScreen == 36) {
					layoutText(GameData.strings[34], LEGOBionicle.smallFont, contentRect);
					RecordStore2.writeInt("sg", -1);
					RecordStore2.clearStore();
				}

				if (nextScreen == 38) {
					headerSprite = null;
					System.gc();
				}

				// Leaving name entry saves the high-score table.
				if (previousScreen == 38) {
					LEGOBionicle.highScores.save();
				}

				// Starting the first campaign level clears any previous save.
				if (nextScreen == 100 && gameMode == 1 && currentLevel == 0) {
					RecordStore2.writeInt("sg", -1);
					RecordStore2.clearStore();
				}

				// Name entry builds a carousel of codes 300 to 327, one per alphabet slot, in text
				// entry mode.
				if (nextScreen == 38) {
					int[] var8 = new int[alphabet.length];

					for (var4 = 0; var4 < alphabet.length; ++var4) {
						var8[var4] = 300 + var4;
					}

					setMenuItems(var8, true, false, -1);
				}

				// Returning to the level screen in a campaign with finalPlace below 2 saves
				// progress. When currentLevel is beyond the stored unlock count, it also raises
				// that count and shows the unlock dialog.
				if (nextScreen == 30 && gameMode == 1) {
					if (GameLevel.playerBall.finalPlace < 2) {
						this.showingWarning = false;
						if (currentLevel > RecordStore2.readInt("ul")) {
							this.showingWarning = true;
							RecordStore2.writeInt("ul", currentLevel);
							RecordStore2.commitRecord("ul");
							showMessage(GameData.strings[63]);
						}

						saveGame();
					}

					// On the first level the save marker is cleared again.
					if (currentLevel == 0) {
						RecordStore2.writeInt("sg", -1);
						RecordStore2.commitRecord("sg");
					}
				}

				if (nextScreen == 50 && previousScreen == 38) {
					showMenu(false, -1);
				}

				if (nextScreen == 50) {
					panelRect[1] = 0;
				}

				if (nextScreen < 50) {
					Sound.playMusic(0);
				}

				// Settings values are written while the menu is in use and committed only when
				// leaving it.
				if (previousScreen == 4) {
					RecordStore2.commitRecord("vibra");
					RecordStore2.commitRecord("sound");
					RecordStore2.commitRecord("lang");
				}

				// No row is left past x 0 before the second half begins.
				for (var4 = 0; var4 < this.slideRows.length; ++var4) {
					if (this.slideRows[var4][0] > 0) {
						this.slideRows[var4][0] = 0;
					}
				}
			}

			// Second half: rows resting at 0 are kicked to a small positive x and keep sliding
			// right until they leave the screen.
			if (currentTick - transitionStart >= transitionLength >> 1) {
				for (var6 = 0; var6 < this.slideRows.length; ++var6) {
					if (this.slideRows[var6][0] == 0) {
						this.slideRows[var6][0] =
								2 + Math.abs(LEGOBionicle.random.nextInt() % 6);
					}

					this.slideRows[var6][0] += 6 + Math.abs(0 - this.slideRows[var6][0]) >> 2;
				}

				for (int var10 = 0; var10 < this.cellGrid[0].length; ++var10) {
					for (int var11 = 0; var11 < this.cellGrid.length; ++var11) {
						// Squares shrink by half per tick in the same diagonal order, starting
						// half a wipe later.
						if (var11 + var10 < currentTick - transitionStart - (transitionLength >> 1)) {
							this.cellGrid[var11][var10] = Math
									.max(this.cellGrid[var11][var10] - (this.cellGrid[var11][var10] >> 1), 0);
						}

						// Halving leaves 1 at 1 (1 - 0), so a value of 1 is set to 0 directly.
						if (this.cellGrid[var11][var10] == 1) {
							this.cellGrid[var11][var10] = 0;
						}
					}
				}
			}
		}

	}

	/**
	 * Loads the language file named from the stored "lang" index; index 2 gives "lan__de.txt".
	 * Exceptions are printed.
	 */
	public static void loadLanguage() {
		try {
			GameData.loadLanguage(
					new StringBuffer().append("lan__").append(languageCodes[RecordStore2.readInt("lang")])
							.append(".txt").toString());
		} catch (Exception var1) {
			var1.printStackTrace();
		}

	}

	/**
	 * Runs when the wipe does not come from gameplay, or when it goes to the main menu. It drops
	 * the game's sprites and loads the splash and logo images once; a failed load is ignored and
	 * leaves them null.
	 */
	private static void loadImages() {
		if (previousScreen != 100 || nextScreen == 50) {
			GameLevel.terrainSprite = null;
			GameLevel.enemySprite = null;
			GameLevel.explosionSprite = null;
			System.gc();
			if (splashImage == null) {
				try {
					splashImage = Image.createImage("/res/splash.png");
					logoImage = Image.createImage("/res/logo.png");
				} catch (Exception var0) {
				}
			}
		}

	}

	/**
	 * Frees the menu images before gameplay loads its own assets.
	 */
	private static void unloadImages() {
		splashImage = null;
		logoImage = null;
		System.gc();
	}

	/**
	 * Opens the pause menu over a game screen, only if it is not already open. It centres the
	 * panel, shows four items whose handleInput actions are resume, settings, help and end game,
	 * and sets gameRunning.
	 */
	public static void openPauseMenu() {
		if (screen >= 100 && !gameRunning) {
			panelRect[1] = (LEGOBionicle.screenHeight >> 1) - (panelRect[3] >> 1);
			setMenuItems(new int[]{4, 2, 1, 5}, false, false, -1);
			gameRunning = true;
		}

	}

	/**
	 * Animates the level outline. pathSpeed rises and then falls over pathDuration ticks and
	 * divides each point's offset from the centre, so the outline shrinks and grows back while
	 * spinning 2 degrees per tick. With pathDuration 10, ticks 0, 2 and 4 give divisors 1, 4 and
	 * 8, tick 5 gives 10, tick 8 gives 4 and tick 10 gives 1.
	 */
	private static void updatePath() {
		int var0 = currentTick - levelStartTick;
		pathSpeed = 1;
		if (var0 <= pathDuration) {
			if (var0 < pathDuration >> 1) {
				pathSpeed = 1;
				pathSpeed = var0 * 2;
				if (pathSpeed <= 0) {
					pathSpeed = 1;
				}
			} else {
				pathSpeed = (pathDuration - var0) * 2;
				if (pathSpeed <= 0) {
					pathSpeed = 1;
				}
			}

			// At the smallest size it switches to the newly selected level and reallocates the
			// point arrays for that level's point count.
			if (var0 == pathDuration >> 1) {
				pathX = new int[levelPaths[selectedLevel].length];
				pathY = new int[levelPaths[selectedLevel].length];
				activeLevel = selectedLevel;
				checkLevelLocked();
			}
		} else {
			pathSpeed = 1;
		}

		// Centre between the bound pairs; the rotation turns about this point.
		pathCenterX = levelBounds[activeLevel][2] + levelBounds[activeLevel][0] >> 1;
		pathCenterY = levelBounds[activeLevel][3] + levelBounds[activeLevel][1] >> 1;

		// The rotation angle is currentTick * 2 mod 360.
		for (int var1 = 0; var1 < pathX.length; ++var1) {
			rotatedPoint = rotatePoint(pathCenterX, pathCenterY,
					(levelPaths[activeLevel][var1][0] - pathCenterX) / pathSpeed,
					(levelPaths[activeLevel][var1][1] - pathCenterY) / pathSpeed, currentTick * 2 % 360);
			pathX[var1] = rotatedPoint[0];
			pathY[var1] = rotatedPoint[1];
		}

	}

	/**
	 * Input goes to the game while it runs unpaused and to the menus otherwise.
	 * GameScreen2.clearKeyState runs after either one on every frame.
	 */
	private void updateLogic() {
		if (screen > 50 && !gameRunning) {
			this.updateGameplay();
		} else {
			this.handleInput();
		}

		GameScreen2.clearKeyState();
	}

	/**
	 * Menu input, acted on only when no wipe is running. Sub-screens are handled by screen id,
	 * while the main menu, pause menu and name entry share the carousel code at the end. Key flag
	 * 1 confirms and 2 goes back; 3 and 4 step backward and forward; 5 and 6 move up and down
	 * rows.
	 */
	private void handleInput() {
		// Scrolling is checked before the wipe test, so it works on every menu screen.
		handleScroll();
		if (!transitioning) {
			// Kept so the carousel step can use the old item's width.
			int var1 = selectedItem;
			// Covers every screen except the main menu, name entry and the pause menu.
			if (screen != SCR_GAME_MENU && !gameRunning && screen != SCR_NAME_ENTRY) {
				// Quit confirmation: back returns to the main menu without a wipe, and confirm
				// ends the run loop.
				if (screen == SCR_QUIT_CONFIRM) {
					if (showingMessage) {
						if (GameScreen2.keyState[2]) {
							screen = SCR_GAME_MENU;
							showingMessage = false;
							return;
						}

						if (GameScreen2.keyState[1]) {
							this.stopRunning();
							return;
						}
					}
				} else if (screen == SCR_EXIT_CONFIRM) {
					if (showingMessage) {
						if (GameScreen2.keyState[2]) {
							screen = SCR_GAME_MENU;
							showingMessage = false;
							return;
						}
						if (GameScreen2.keyState[1]) {
							exitRequested = true;
							this.stopRunning();
							return;
						}
					}
				} else if (screen == SCR_HELP) {
					// Help returns to the game when one is loaded, and to the main menu otherwise.
					if (GameScreen2.keyState[2]) {
						if (GameLevel.menuOpen) {
							startTransition(SCR_IN_GAME, false, false, null);
							return;
						}

						startTransition(SCR_GAME_MENU, false, false, null);
						return;
					}
				} else if (screen == SCR_INFO) {
					// Info screen: a qualifying score goes to name entry; anything else goes to
					// the main menu.
					if (GameScreen2.keyState[1]) {
						if (HighScores.qualifies(GameLevel.playerBall.totalScore)) {
							playerName = "";
							startTransition(SCR_NAME_ENTRY, true, true, GameData.strings[22]);
							return;
						}

						startTransition(SCR_GAME_MENU, false, false, null);
						return;
					}
				} else if (screen == SCR_ABOUT) {
					if (GameScreen2.keyState[2]) {
						startTransition(SCR_GAME_MENU, false, false, null);
						return;
					}
				} else if (screen == SCR_HIGH_SCORES) {
					if (GameScreen2.keyState[2]) {
						startTransition(SCR_GAME_MENU, false, false, null);
						return;
					}
				} else if (screen == SCR_WIN_MESSAGE) {
					if (GameScreen2.keyState[1]) {
						if (HighScores.qualifies(GameLevel.playerBall.totalScore)) {
							playerName = "";
							startTransition(SCR_NAME_ENTRY, true, true, GameData.strings[22]);
							return;
						}

						startTransition(SCR_GAME_MENU, false, false, null);
						return;
					}
				} else if (screen == SCR_LEADERBOARD) {
					// Standings with the retry dialog open: back declines and continues to name
					// entry or the main menu.
					if (GameScreen2.keyState[2] && showingMessage) {
						showingMessage = false;
						if (HighScores.qualifies(GameLevel.playerBall.totalScore)) {
							playerName = "";
							startTransition(SCR_NAME_ENTRY, true, true, GameData.strings[22]);
							return;
						}

						startTransition(SCR_GAME_MENU, false, false, null);
						return;
					}

					// Confirm on the dialog retries the level; pendingRestore makes the midpoint
					// restore the saved state.
					if (GameScreen2.keyState[1]) {
						if (showingMessage) {
							showingMessage = false;
							this.pendingRestore = true;
							startTransition(SCR_IN_GAME, true, false, null);
							return;
						}

						// A campaign finish with finalPlace below 2 goes to the win screen after
						// the last level. Otherwise it moves to the next position in the campaign
						// order and shows the level screen with free choice turned off.
						if (gameMode == 1 && GameLevel.playerBall.finalPlace < 2) {
							if (currentLevel >= level.length - 1) {
								startTransition(SCR_WIN_MESSAGE, true, true, GameData.strings[21]);
								return;
							}

							this.menuY = 0;
							this.menuTargetY = 0;
							this.slotMenuRow = 0;
							levelSelectEnabled = false;
							startTransition(SCR_LEVEL_SELECT, true, true, GameData.strings[11]);
							if (gameMode == 1) {
								++currentLevel;
								currentLevel %= level.length;
								selectedLevel = level[currentLevel];
								activeLevel = selectedLevel;
								pathX = new int[levelPaths[selectedLevel].length];
								pathY = new int[levelPaths[selectedLevel].length];
								return;
							}
						} else {
							// Free play returns to the main menu with index 1 (item code 11)
							// selected; a campaign loss opens the retry dialog.
							if (gameMode != 1) {
								showMenu(false, 1);
								startTransition(SCR_GAME_MENU, false, false, null);
								return;
							}

							if (!showingMessage) {
								showMessage(GameData.strings[34]);
								return;
							}
						}
					}
				} else if (screen == SCR_OPTIONS) {
					if (GameScreen2.keyState[2]) {
						startTransition(SCR_GAME_MENU, false, false, null);
					}

					if (GameScreen2.keyState[1]) {
						// Rows 0, 1 and 2 give -5, 0 and 5.
						Chaser.levelDiff = -5 + this.slotMenuRow * 5;
						startTransition(SCR_CHARACTER_SELECT, true, true, menuLabels[8]);
					}

					// Moving down past row 2 jumps back to row 0 without easing, because menuY is
					// set straight to the target.
					if (GameScreen2.keyState[6]) {
						if (this.slotMenuRow < 2) {
							++this.slotMenuRow;
							this.menuTargetY += this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight();
						} else {
							this.slotMenuRow = 0;
							this.menuTargetY -= 2 * (this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight());
							this.menuY = this.menuTargetY;
						}
					}

					if (GameScreen2.keyState[5]) {
						if (this.slotMenuRow > 0) {
							--this.slotMenuRow;
							this.menuTargetY -= this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight();
							return;
						}

						this.slotMenuRow = 2;
						this.menuTargetY += 2 * (this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight());
						this.menuY = this.menuTargetY;
						return;
					}
				} else if (screen == SCR_CONTINUE) {
					if (GameScreen2.keyState[2]) {
						if (showingMessage) {
							showingMessage = false;
						} else {
							startTransition(SCR_GAME_MENU, false, false, null);
						}
					}

					// Confirm on row 1 asks first, then starts a new campaign at the first level.
					// Confirm on row 0 loads the save and goes to its level.
					if (GameScreen2.keyState[1]) {
						levelSelectEnabled = false;
						gameMode = 1;
						if (this.slotMenuRow == 1) {
							if (!showingMessage) {
								showMessage(GameData.strings[80]);
							} else {
								showingMessage = false;
								selectedLevel = level[0];
								activeLevel = selectedLevel;
								pathX = new int[levelPaths[selectedLevel].length];
								pathY = new int[levelPaths[selectedLevel].length];
								checkLevelLocked();
								startTransition(SCR_CHARACTER_SELECT, true, true, menuLabels[8]);
							}
						} else if (this.slotMenuRow == 0) {
							loadGame();
							selectedLevel = level[currentLevel];
							activeLevel = selectedLevel;
							pathX = new int[levelPaths[selectedLevel].length];
							pathY = new int[levelPaths[selectedLevel].length];
							checkLevelLocked();
							startTransition(SCR_LEVEL_SELECT, true, true, GameData.strings[11]);
						}
					}

					// This menu has two rows, so wrapping moves by one step.
					if (GameScreen2.keyState[6] && !showingMessage) {
						if (this.slotMenuRow < 1) {
							++this.slotMenuRow;
							this.menuTargetY += this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight();
						} else {
							this.slotMenuRow = 0;
							this.menuTargetY -= this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight();
							this.menuY = this.menuTargetY;
						}
					}

					if (GameScreen2.keyState[5] && !showingMessage) {
						if (this.slotMenuRow > 0) {
							--this.slotMenuRow;
							this.menuTargetY -= this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight();
							return;
						}

						this.slotMenuRow = 1;
						this.menuTargetY += this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight();
						this.menuY = this.menuTargetY;
						return;
					}
				} else if (screen == SCR_SETTINGS) {
					// var14 is the last selectable row: 2 normally, 1 in the pause menu where the
					// language row is hidden, and 0 there when vibration is hidden too. var3 is
					// the step size, which is 2 when the vibration row is hidden so that movement
					// skips it.
					byte var14 = 2;
					if (GameLevel.menuOpen) {
						var14 = 1;
						if (!vibraEnabled) {
							var14 = 0;
						}
					}

					byte var3 = 1;
					if (!vibraEnabled) {
						var3 = 2;
					}

					if (GameScreen2.keyState[2]) {
						if (GameLevel.menuOpen) {
							startTransition(SCR_IN_GAME, false, false, null);
						} else {
							startTransition(SCR_GAME_MENU, false, false, null);
						}
					}

					if (GameScreen2.keyState[6]) {
						if (this.slotMenuRow < var14) {
							this.slotMenuRow += var3;
							this.menuTargetY += var3 * (this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight());
						} else {
							this.slotMenuRow = 0;
							this.menuTargetY -= var14 * (this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight());
							this.menuY = this.menuTargetY;
						}
					}

					if (GameScreen2.keyState[5]) {
						if (this.slotMenuRow > 0) {
							this.slotMenuRow -= var3;
							this.menuTargetY -= var3 * (this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight());
						} else {
							this.slotMenuRow = var14;
							this.menuTargetY += var14 * (this.menuRowGap + 2 * LEGOBionicle.bigFont.getHeight());
							this.menuY = this.menuTargetY;
						}
					}

					// Left or right changes the selected row's value: it toggles sound (starting
					// or stopping music), toggles vibration (then calls GameData.vibrate(200)), or
					// cycles the language.
					if (GameScreen2.keyState[4] || GameScreen2.keyState[3]) {
						if (this.slotRows[this.slotMenuRow] == 0) {
							if (RecordStore2.readInt("sound") == 0) {
								RecordStore2.writeInt("sound", 1);
								Sound.playMusic(0);
							} else {
								RecordStore2.writeInt("sound", 0);
								Sound.stopMusic();
							}
						}

						if (vibraEnabled && this.slotRows[this.slotMenuRow] == 1) {
							if (RecordStore2.readInt("vibra") == 0) {
								RecordStore2.writeInt("vibra", 1);
							} else {
								RecordStore2.writeInt("vibra", 0);
							}

							GameData.vibrate(200);
						}

						if (this.slotRows[this.slotMenuRow] == 2) {
							if (GameScreen2.keyState[4]) {
								++languageIndex;
								// Wraps through languageIds in both directions and reloads the
								// strings for the new id.
								languageIndex = (short) (languageIndex % languageIds.length);
								RecordStore2.writeInt("lang", languageIds[languageIndex]);
								loadLanguage();
							}

							if (GameScreen2.keyState[3]) {
								--languageIndex;
								if (languageIndex < 0) {
									languageIndex = (short) (languageIds.length - 1);
								}

								RecordStore2.writeInt("lang", languageIds[languageIndex]);
								loadLanguage();
							}

							// Rebuilds the carousel so its labels use the new language, keeping
							// the current selection index.
							showMenu(true, -1);
							return;
						}
					}

				} else if (screen == SCR_LEVEL_SELECT) {
					// Free play only: left and right move the cursor through the campaign order,
					// wrapping at both ends, and restart the zoom.
					if (levelSelectEnabled && GameScreen2.keyState[4]) {
						++levelCursor;
						if (levelCursor >= levelCount) {
							levelCursor = 0;
						}

						levelStartTick = currentTick;
						selectedLevel = level[levelCursor];
					}

					if (levelSelectEnabled && GameScreen2.keyState[3]) {
						--levelCursor;
						if (levelCursor < 0) {
							levelCursor = levelCount - 1;
						}

						levelStartTick = currentTick;
						selectedLevel = level[levelCursor];
					}

					// Back on a later campaign level asks before leaving, and back with a dialog
					// open closes it. Free play and the first campaign level go back to character
					// select.
					if (GameScreen2.keyState[2] && !this.showingWarning) {
						if (gameMode == 1 && currentLevel > 0 && !showingMessage) {
							showMessage(GameData.strings[62]);
						} else if (showingMessage) {
							showingMessage = false;
						} else {
							if (gameMode == 1 && currentLevel > 0) {
								startTransition(SCR_GAME_MENU, false, false, null);
							} else if (gameMode == 1 && currentLevel == 0) {
								startTransition(SCR_CHARACTER_SELECT, true, true, menuLabels[8]);
							}

							if (gameMode == 0) {
								startTransition(SCR_CHARACTER_SELECT, true, true, menuLabels[8]);
							}
						}
					}

					// In a campaign the difficulty is -5 plus the level position, so position 7
					// gives 2.
					if (GameScreen2.keyState[1]) {
						if (gameMode == 1) {
							Chaser.levelDiff = -5 + currentLevel;
						}

						// Starts the game only after the zoom has finished and only when the level
						// is unlocked.
						if (!showingMessage && !levelLocked && currentTick - levelStartTick >= pathDuration) {
							startTransition(SCR_IN_GAME, true, false, null);
						}

						if (showingMessage) {
							if (this.showingWarning) {
								showingMessage = false;
								this.showingWarning = false;
								return;
							}

							showingMessage = false;
							startTransition(SCR_GAME_MENU, false, false, null);
							return;
						}
					}
				} else if (screen == SCR_CHARACTER_SELECT) {
					// Back from a campaign goes to the continue menu when a save exists and to the
					// main menu otherwise; back from free play goes to the options menu.
					if (GameScreen2.keyState[2]) {
						if (gameMode == 1) {
							if (RecordStore2.readInt("sg") == -1) {
								startTransition(SCR_GAME_MENU, false, false, null);
							} else {
								startTransition(SCR_CONTINUE, true, true, GameData.strings[33]);
							}
						}

						if (gameMode == 0) {
							startTransition(SCR_OPTIONS, true, true, menuLabels[12]);
						}
					}

					// Confirm sets the player's type, sizes the outline arrays for the level about
					// to be shown, and gives every other ball a different random type and the
					// lanes 1, 2, 3 and so on. The player takes the last lane. There must be more
					// sprite types than balls, or the search for an unused type cannot finish.
					if (GameScreen2.keyState[1]) {
						if (selectedChar < Chaser.sprites.length) {
							GameLevel.playerBall.type = selectedChar;
						} else {
							GameLevel.playerBall.type = currentTick % Chaser.sprites.length;
						}

						if (gameMode == 1) {
							pathX = new int[levelPaths[level[currentLevel]].length];
							pathY = new int[levelPaths[level[currentLevel]].length];
							levelSelectEnabled = false;
						} else {
							pathX = new int[levelPaths[level[levelCursor]].length];
							pathY = new int[levelPaths[level[levelCursor]].length];
							levelSelectEnabled = true;
						}

						boolean[] var16 = new boolean[Chaser.sprites.length];

						for (int var7 = 0; var7 < var16.length; ++var7) {
							var16[var7] = false;
						}

						var16[GameLevel.playerBall.type] = true;
						GameLevel.playerBall.lane = GameLevel.balls.length;
						GameLevel.playerBall.finished = false;
						int var8 = 1;

						for (int var9 = 0; var9 < GameLevel.balls.length; ++var9) {
							if (GameLevel.balls[var9] != GameLevel.playerBall) {
								int var10;
								// Keeps drawing random types until it finds one that no ball has
								// yet.
								for (var10 = Math.abs(LEGOBionicle.random.nextInt() % Chaser.sprites.length); var16[var10];
									 var10 = Math.abs(LEGOBionicle.random.nextInt() % Chaser.sprites.length)) {
								}

								GameLevel.balls[var9].type = var10;
								GameLevel.balls[var9].lane = var8;
								GameLevel.balls[var9].finished = false;
								++var8;
								var16[var10] = true;
							}
						}

						// Unused sprite slots are set to null so their memory can be reclaimed.
						// The gameplay midpoint checks only the slots of types that are in use.
						for (int var15 = 0; var15 < var16.length; ++var15) {
							if (!var16[var15]) {
								Chaser.sprites[var15] = null;
							}
						}

						System.gc();
						if (gameMode == 1) {
							startTransition(SCR_LEVEL_SELECT, true, true, GameData.strings[11]);
						} else {
							startTransition(SCR_LEVEL_SELECT, true, true, GameData.strings[12]);
						}
					}

					// Three characters, wrapping in both directions.
					if (GameScreen2.keyState[4]) {
						++selectedChar;
						selectedChar = (byte) (selectedChar % 3);
					}

					if (GameScreen2.keyState[3]) {
						--selectedChar;
						if (selectedChar < 0) {
							selectedChar = 2;
						}
					}
				}
			} else {
				// Stepping left or right moves scrollTarget by the distance between the two item
				// centres: the gap plus half of each width. For example, widths 40 and 60 with gap
				// 20 give a step of 70. On a wrap, scrollX and scrollTarget first jump by one
				// cycle, so the easing keeps its direction.
				if (GameScreen2.keyState[3]) {
					--selectedItem;
					if (selectedItem < 0) {
						selectedItem = menuItems.length - 1;
						scrollTarget += menuWidth;
						scrollX += menuWidth;
					}

					scrollTarget -= itemGap + (itemWidths[selectedItem] >> 1)
							+ (itemWidths[var1] >> 1);
					return;
				}

				if (GameScreen2.keyState[4]) {
					++selectedItem;
					if (selectedItem > menuItems.length - 1) {
						scrollTarget -= menuWidth;
						scrollX -= menuWidth;
						selectedItem %= menuItems.length;
					}

					scrollTarget += itemGap + (itemWidths[selectedItem] >> 1)
							+ (itemWidths[var1] >> 1);
					return;
				}

				// End-game dialog in the pause menu. Confirm stores any campaign unlock, closes
				// the game and returns to the main menu; back only closes the dialog.
				if (screen == SCR_IN_GAME && gameRunning && showingMessage) {
					if (GameScreen2.keyState[1]) {
						showingMessage = false;
						GameLevel.menuOpen = false;
						if (gameMode == 1 && RecordStore2.readInt("ul") < currentLevel) {
							RecordStore2.writeInt("ul", currentLevel);
							RecordStore2.commitRecord("ul");
						}

						if (gameMode == 1) {
							showMenu(false, 0);
						} else {
							showMenu(false, 1);
						}

						panelRect[1] = 0;
						startTransition(SCR_GAME_MENU, false, false, null);
						return;
					}

					if (GameScreen2.keyState[2]) {
						showingMessage = false;
						return;
					}
				} else if (GameScreen2.keyState[1]) {
					if (gameRunning || screen == SCR_GAME_MENU) {
						// Acts on the selected item code. Codes 0 and 11 start a campaign and free
						// play. Codes 1, 2, 3 and 13 open help, settings, about and high scores.
						// Code 4 resumes, 5 ends the game, and 6 and 16 open the quit and exit
						// confirmations.
						switch (menuItems[selectedItem]) {
							case 0:
								GameLevel.refreshBalls();
								gameMode = 1;
								currentLevel = 0;
								// With no save (marker -1) it goes straight to character select at
								// level 0. Otherwise it resets the row panel and offers the
								// continue menu.
								if (RecordStore2.readInt("sg") == -1) {
									selectedLevel = level[currentLevel];
									activeLevel = selectedLevel;
									pathX = new int[levelPaths[selectedLevel].length];
									pathY = new int[levelPaths[selectedLevel].length];
									checkLevelLocked();
									startTransition(SCR_CHARACTER_SELECT, true, true, menuLabels[8]);
									break;
								}

								this.menuY = 0;
								this.menuTargetY = 0;
								this.slotMenuRow = 0;
								this.menuY = contentRect[1];
								this.menuTargetY = contentRect[1];
								this.animatedMenuSize[0] = 0;
								this.animatedMenuSize[1] = 0;
								startTransition(SCR_CONTINUE, true, true, GameData.strings[33]);
								break;
							case 1:
								if (GameLevel.menuOpen) {
									panelRect[1] = 0;
								}

								scrollOffset = 0;
								startTransition(SCR_HELP, true, false, null);
								break;
							case 2:
								if (GameLevel.menuOpen) {
									panelRect[1] = 0;
								}

								this.menuY = contentRect[1];
								this.menuTargetY = contentRect[1];
								this.slotMenuRow = 0;
								this.animatedMenuSize[0] = 0;
								this.animatedMenuSize[1] = 0;
								startTransition(SCR_SETTINGS, true, false, null);
								break;
							case 3:
								scrollOffset = 0;
								startTransition(SCR_ABOUT, true, false, null);
								break;
							case 4:
								gameRunning = false;
								break;
							case 5:
								System.out.println("END current game");

								// The first press shows the confirmation; confirming again while
								// it is open ends the game.
								if (!showingMessage) {
									if (gameMode == 1 && currentLevel > 0) {
										showMessage(GameData.strings[79]);
										break;
									}

									showMessage(GameData.strings[81]);
									break;
								}

								GameLevel.menuOpen = false;
								if (gameMode == 1 && RecordStore2.readInt("ul") < currentLevel) {
									RecordStore2.writeInt("ul", currentLevel);
									RecordStore2.commitRecord("ul");
								}

								if (gameMode == 1) {
									showMenu(false, 0);
								} else {
									showMenu(false, 1);
								}

								panelRect[1] = 0;
								startTransition(SCR_GAME_MENU, false, false, null);
								break;
							// Switches to the quit screen directly, without a wipe, and opens its
							// dialog.
							case 6:
								screen = SCR_QUIT_CONFIRM;
								showMessage(GameData.strings[61]);
								break;
							case 11:
								GameLevel.refreshBalls();
								this.menuY = 0;
								this.menuTargetY = 0;
								this.slotMenuRow = 0;
								this.menuY = contentRect[1];
								this.menuTargetY = contentRect[1];
								this.animatedMenuSize[0] = 0;
								this.animatedMenuSize[1] = 0;
								gameMode = 0;
								selectedLevel = level[0];
								activeLevel = selectedLevel;
								levelCursor = 0;
								pathX = new int[levelPaths[selectedLevel].length];
								pathY = new int[levelPaths[selectedLevel].length];
								startTransition(SCR_OPTIONS, true, true, menuLabels[12]);
								break;
							// High scores has no layoutText step, so textPanel is set here and
							// textHeight is set to ten two-line rows.
							case 13:
								textPanel = contentRect;
								textHeight = (LEGOBionicle.bigFont.getHeight() << 1) * 10;
								scrollOffset = 0;
								startTransition(SCR_HIGH_SCORES, true, false, null);
								break;
							case 15:
								startTransition(SCR_WIN_MESSAGE, true, false, GameData.strings[21]);
								break;
							case 16:
								showMessage(GameData.strings[20]);
								screen = SCR_EXIT_CONFIRM;
								break;
							default:
								break;
						}
					}

					// Name entry: delete removes the last character, end records the score and
					// returns to the main menu, and any other item appends a character up to 8 in
					// total.
					if (screen == SCR_NAME_ENTRY) {
						if (menuItems[selectedItem] == keyDelete) {
							if (playerName.length() > 0) {
								playerName = playerName.substring(0, playerName.length() - 1);
							}
						} else if (menuItems[selectedItem] == keyEnd) {
							HighScores.addScore(playerName, GameLevel.playerBall.totalScore);
							startTransition(SCR_GAME_MENU, false, false, null);
						} else if (playerName.length() < 8) {
							playerName = new StringBuffer().append(playerName)
									.append(alphabet[menuItems[selectedItem] - 300]).toString();
						}
					}
				}
			}

		}
	}

	/**
	 * Asks the platform to open url; any exception is ignored.
	 */
	public static void openUrl() {
		try {
			GameData.midlet.platformRequest(url);
		} catch (Exception var1) {
		}

	}

	/**
	 * Scrolls 12 pixels per tick while the down or up flag is pressed or held, clamped between 0
	 * and textHeight minus the panel height. Scrolling down also needs textPanel to be set and the
	 * text to be taller than it.
	 */
	private static void handleScroll() {
		if ((GameScreen2.keyState[6] || GameScreen2.keyHeld[6]) && textPanel != null
				&& textHeight > textPanel[3]) {
			scrollOffset += 12;
			if (scrollOffset > textHeight - textPanel[3]) {
				scrollOffset = textHeight - textPanel[3];
			}
		}

		if (GameScreen2.keyState[5] || GameScreen2.keyHeld[5]) {
			scrollOffset -= 12;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}

	}

	/**
	 * Stops sound and ends run's loop after the current pass.
	 */
	private void stopRunning() {
		Sound.shutdown();
		this.running = false;
	}

	private void updateGameplay() {
		this.game.handleInput();
	}

	/**
	 * Rotates the offset (var2, var3) by var4 degrees and adds the centre (var0, var1). The cosine
	 * is read as the sine 90 degrees further on; both are shifted left by 8 and the products right
	 * by 16. var4 must not be negative, since it is only reduced mod 360.
	 */
	public static int[] rotatePoint(int var0, int var1, int var2, int var3, int var4) {
		int[] var5 = new int[2];
		int var6 = GameData.sineTable[var4 % 360] << 8;
		int var7 = GameData.sineTable[(var4 + 90) % 360] << 8;
		var5[0] = (var2 * var7 - var3 * var6 >> 16) + var0;
		var5[1] = (var3 * var7 + var2 * var6 >> 16) + var1;
		return var5;
	}

	/**
	 * Pause overlay: the gem grid while the player has not finished, then the panel with a line
	 * along its top edge unless a wipe is heading to the main menu, standings or info screen, then
	 * the pointer.
	 */
	private void drawGameWorld(Graphics var1) {
		if (!GameLevel.playerBall.finished) {
			drawGrid(var1);
		}

		if (!transitioning || nextScreen != SCR_GAME_MENU && nextScreen != SCR_LEADERBOARD
				&& nextScreen != SCR_INFO) {
			drawMenuItems(var1);
			var1.setColor(15720117);
			var1.drawLine(0, panelRect[1], LEGOBionicle.screenWidth, panelRect[1]);
		}

		GameLevel.drawPointer(var1);
	}

	/**
	 * Tiles the gem sprite over the whole screen, with one extra column and row to cover the
	 * edges.
	 */
	public static void drawGrid(Graphics var0) {
		for (int var1 = 0;
			 var1 < LEGOBionicle.screenWidth / GameLevel.gemSprite.width + 1;
			 ++var1) {
			for (int var2 = 0; var2 < LEGOBionicle.screenHeight / GameLevel.gemSprite.height + 1;
				 ++var2) {
				GameLevel.gemSprite.setPosition(var1 * GameLevel.gemSprite.width,
						var2 * GameLevel.gemSprite.height);
				GameLevel.gemSprite.draw(var0);
			}
		}

	}

	/**
	 * Dialog frame around rectangle var1, padded by var4. An outer rounded box in the highlight
	 * colour has a panel-coloured box 2 pixels inside it, and both extend 13 plus margin pixels
	 * below the rectangle for the soft keys. var2 and var3 show the back and start soft keys at
	 * the bottom corners.
	 */
	public static void drawDialog(Graphics var0, int[] var1, boolean var2, boolean var3,
									int var4) {
		var0.setColor(15457970);
		fillRoundRect(var0, var1[0] - var4, var1[1] - var4, var1[2] + var4 * 2,
				var1[3] + 13 + var4 * 2 + margin);
		var0.setColor(colorPanel);
		fillRoundRect(var0, var1[0] - var4 + 2, var1[1] + 2 - var4, var1[2] - 4 + var4 * 2,
				var1[3] + 13 - 4 + var4 * 2 + margin);
		if (var2) {
			softKeySprite.frameIndex = backFrame;
			softKeySprite.setPosition(var1[0],
					var1[1] + var1[3] + (var4 >> 1) + margin);
			softKeySprite.draw(var0);
		}

		if (var3) {
			softKeySprite.frameIndex = startFrame;
			softKeySprite.setPosition(var1[0] + var1[2] - softKeySprite.width,
					var1[1] + var1[3] + (var4 >> 1) + margin);
			softKeySprite.draw(var0);
		}

	}

	/**
	 * Draws a dialog for text laid out by showMessage. The string must be the same one, because
	 * the lines come from the shared table.
	 */
	private static void drawMessageDialog(Graphics var0, String var1, boolean var2,
												 boolean var3) {
		drawDialog(var0, dialogRect, var2, var3, 8);
		var0.setColor(16777215);
		drawWrappedText(var1, var0, dialogRect, 15457970);
	}

	/**
	 * Lays out the dialog text, which replaces any text laid out for the screen underneath and
	 * resets its scroll, then shows the dialog.
	 */
	private static void showMessage(String var0) {
		layoutText(var0, LEGOBionicle.smallFont, dialogRect);
		showingMessage = true;
	}

	/**
	 * Fills the screen and draws six gradient stripes: three horizontal (two moving right, one
	 * left) and three vertical (one moving down, two up). It then covers the bottom 13 pixels with
	 * a ground band.
	 */
	private void drawBackground(Graphics var1) {
		var1.setColor(3221784);
		var1.fillRect(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);

		// Each entry draws a 5-pixel segment, so each stripe is 50 pixels of gradient. The first
		// three stripes use the colours in reverse order.
		for (int var2 = 0; var2 < this.stripeColors.length; ++var2) {
			var1.setColor(this.stripeColors[this.stripeColors.length - var2 - 1]);
			var1.drawLine(stripeOffsets[0] + var2 * 5 - 50, this.stripeRows[0] << 5,
					stripeOffsets[0] + var2 * 5 + 5 - 50, this.stripeRows[0] << 5);
			var1.drawLine(stripeOffsets[1] + var2 * 5 - 50, this.stripeRows[1] << 5,
					stripeOffsets[1] + var2 * 5 + 5 - 50, this.stripeRows[1] << 5);
			var1.drawLine(this.stripeCols[0] << 5, stripeOffsets[3] + var2 * 5 - 50,
					this.stripeCols[0] << 5, stripeOffsets[3] + 5 + var2 * 5 - 50);
			var1.setColor(this.stripeColors[var2]);
			var1.drawLine(LEGOBionicle.screenWidth - stripeOffsets[2] + var2 * 5 + 50, this.stripeRows[2] << 5,
					LEGOBionicle.screenWidth - stripeOffsets[2] + var2 * 5 + 5 + 50,
					this.stripeRows[2] << 5);
			var1.drawLine(this.stripeCols[1] << 5,
					LEGOBionicle.screenHeight - stripeOffsets[4] + var2 * 5 + 50, this.stripeCols[1] << 5,
					LEGOBionicle.screenHeight - stripeOffsets[4] + 5 + var2 * 5 + 50);
			var1.drawLine(this.stripeCols[2] << 5,
					LEGOBionicle.screenHeight - stripeOffsets[5] + var2 * 5 + 50, this.stripeCols[2] << 5,
					LEGOBionicle.screenHeight - stripeOffsets[5] + 5 + var2 * 5 + 50);
		}

		// The bottom 13-pixel band uses frame 0 of the ground tile and sits behind the soft keys.
		var1.setColor(colorBackground);
		var1.fillRect(0, LEGOBionicle.screenHeight - 13, LEGOBionicle.screenWidth, 13);
		groundTile.frameIndex = 0;

		for (int var3 = 0; var3 < LEGOBionicle.screenWidth; var3 += groundTile.width) {
			groundTile.setPosition(var3, LEGOBionicle.screenHeight - 13);
			groundTile.draw(var1);
		}

	}

	/**
	 * Places the chosen soft-key frame at the bottom left, centre or right, with its middle 6
	 * pixels above the bottom edge, inside the 13-pixel band.
	 */
	public static void drawSoftKey(Graphics var0, int var1, int var2) {
		softKeySprite.frameIndex = var1;
		if (var2 == alignLeft) {
			softKeySprite.setPosition(2,
					LEGOBionicle.screenHeight - 6 - (softKeySprite.height >> 1));
		}

		if (var2 == alignCenter) {
			softKeySprite
					.setPosition((LEGOBionicle.screenWidth >> 1) - (softKeySprite.width >> 1),
							LEGOBionicle.screenHeight - 6 - (softKeySprite.height >> 1));
		}

		if (var2 == alignRight) {
			softKeySprite.setPosition(LEGOBionicle.screenWidth - softKeySprite.width - 2,
					LEGOBionicle.screenHeight - 6 - (softKeySprite.height >> 1));
		}

		softKeySprite.draw(var0);
	}

	/**
	 * Draws text laid out by layoutText for this exact string, clipped to var2 and shifted up by
	 * scrollOffset. A line starting with a newline skips that character, and a line starting with
	 * '<' draws an icon. var4 adds each icon's height, less one text line, to everything below it.
	 */
	private static void drawWrappedText(String var0, Graphics var1, int[] var2,
											 int var3) {
		int var4 = 0;
		var1.setClip(var2[0], var2[1], var2[2], var2[3]);
		var1.setFont(LEGOBionicle.smallFont);
		var1.setColor(var3);

		// The last lineBreaks entry only marks the end, so lineCount - 1 lines are drawn.
		for (int var6 = 0; var6 < lineCount - 1; ++var6) {
			if (var0.charAt(lineBreaks[var6]) == 10) {
				int var5 = var2[1] + var6 * LEGOBionicle.smallFont.getHeight() - scrollOffset + var4;
				// Lines more than 30 pixels outside the rectangle are skipped.
				if (var5 > var2[1] - 30 && var5 < var2[1] + var2[3] + 30) {
					var1.drawSubstring(var0, lineBreaks[var6] + 1, lineBreaks[var6 + 1] - lineBreaks[var6] - 1,
							var2[0], var2[1] + var6 * LEGOBionicle.smallFont.getHeight() - scrollOffset + var4, 0);
				}
			} else if (var0.charAt(lineBreaks[var6]) == 60) {
				var4 += drawTextIcon(var1, var0.substring(lineBreaks[var6], lineBreaks[var6 + 1]),
						var2[1] + var6 * LEGOBionicle.smallFont.getHeight() - scrollOffset + var4, inlineIcons,
						var2[0], var2[0] + var2[2]);
				var4 -= LEGOBionicle.smallFont.getHeight();
			} else {
				int var5 = var2[1] + var6 * LEGOBionicle.smallFont.getHeight() - scrollOffset + var4;
				if (var5 > var2[1] - 30 && var5 < var2[1] + var2[3] + 30) {
					var1.drawSubstring(var0, lineBreaks[var6], lineBreaks[var6 + 1] - lineBreaks[var6], var2[0],
							var2[1] + var6 * LEGOBionicle.smallFont.getHeight() - scrollOffset + var4, 0);
				}
			}
		}

		var1.setClip(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
		// The arrows are placed from textPanel, which layoutText set to the rectangle it laid out
		// into.
		drawScrollArrows(var1, textPanel[0] + textPanel[2] - arrowSprite.width - 5,
				textPanel[1] + textPanel[3] + 4);
	}

	/**
	 * Draws text at (var2, var3) in a box var4 pixels wide. Text that fits is drawn as it is.
	 * Longer text scrolls by one pixel per call, clipped to the box, using the next marquee slot,
	 * and the previous clip is restored afterwards.
	 */
	public static void drawScrollingText(Graphics var0, String var1, int var2, int var3,
										int var4) {
		int var6 = var0.getClipX();
		int var5 = var0.getClipY();
		int var8 = var0.getClipWidth();
		int var9 = var0.getClipHeight();
		int var10 = var2;
		int var11 = 0;
		int var12 = var4;
		int var13 = LEGOBionicle.screenHeight;
		// Moves the box's left edge in to the current clip when the clip starts further right. The
		// vertical limits follow the current clip in the same way.
		if (var6 > var2) {
			var10 = var6;
			var12 = var2 + var4 - var6;
		}

		if (var5 > var3) {
			var11 = var5;
			var13 = var3 + LEGOBionicle.screenHeight - var5;
		}

		if (var5 < var3) {
			var11 = var3;
			var13 = var5 + var9 - var3;
		}

		int var17;
		// Text that fits returns before taking a marquee slot, so only overflowing text uses up
		// slots.
		if ((var17 = var0.getFont().stringWidth(var1)) < var4 + 1) {
			var0.drawString(var1, var2, var3, 0);
			return;
		}

		// text wider than the box scrolls: two copies drawn back to back inside the clip
		int var15 = var17 + var0.getFont().stringWidth(" ");
		var0.setClip(var10, var11, var12, var13);
		String var16 = new StringBuffer().append(var1).append(" ").toString();
		// A second copy one period to the right fills the gap as the first copy slides out. For
		// example, text 120 pixels wide plus a 4-pixel space gives a period of 124, so the offset
		// runs from 0 to 123 and then wraps.
		var0.drawString(var16, -getScrollOffset() + var2, var3, 0);
		var0.drawString(var16, -getScrollOffset() + var15 + var2, var3, 0);
		advanceScroll(var15);
		var0.setClip(var6, var5, var8, var9);
	}

	/**
	 * Centres on the screen, not on any rectangle. The box is the text width capped at var3, so
	 * wider text scrolls within var3 pixels around the centre.
	 */
	public static void drawCenteredText(Graphics var0, String var1, int var2, int var3) {
		int var4 = var0.getFont().stringWidth(var1);
		drawScrollingText(var0, var1, LEGOBionicle.screenWidth / 2 - Math.min(var4, var3) / 2, var2,
				Math.min(var4, var3));
	}

	private static int getScrollOffset() {
		return scrollPositions[scrollSlot];
	}

	/**
	 * Moves this slot on by one pixel, modulo the period, then advances to the next slot.
	 */
	private static void advanceScroll(int var0) {
		scrollPositions[scrollSlot]++;
		scrollPositions[scrollSlot] %= var0;
		++scrollSlot;
	}

	/**
	 * Bar at (var1, var2), var3 by var4 pixels: a var7 background one pixel wider on each side,
	 * and a var8 fill for var5 out of var6, clamped to full. The fill width is computed in 16.16
	 * fixed point; for 5 of 10 on 60 pixels, (10 << 16) / 60 = 10922 and (5 << 16) / 10922 = 30.
	 */
	public static void drawProgressBar(Graphics var0, int var1, int var2, int var3, int var4,
										 int var5, int var6, int var7, int var8) {
		if (var5 > var6) {
			var5 = var6;
		}

		int var10 = 0;
		if (var5 != 0) {
			var10 = (var5 << 16) / ((var6 << 16) / var3);
		}

		var0.setColor(var7);
		var0.fillRect(var1 - 1, var2, var3 + 2, var4);
		if (var5 > 0) {
			var0.setColor(var8);
			var0.fillRect(var1, var2 + 1, var10, var4 - 2);
		}

	}

	/**
	 * Same as drawProgressBar, but drawn with rounded boxes.
	 */
	public static void drawBorderedBar(Graphics var0, int var1, int var2, int var3, int var4,
											 int var5, int var6, int var7, int var8) {
		if (var5 > var6) {
			var5 = var6;
		}

		int var10 = 0;
		if (var5 != 0) {
			var10 = (var5 << 16) / ((var6 << 16) / var3);
		}

		var0.setColor(var7);
		fillRoundRect(var0, var1 - 1, var2, var3 + 2, var4);
		if (var5 > 0) {
			var0.setColor(var8);
			fillRoundRect(var0, var1, var2 + 1, var10, var4 - 2);
		}

	}

	/**
	 * Returns var1 percent of var0 in 8.8 fixed point, truncated. For 25 percent of 208: (208 <<
	 * 8) / 100 = 532, times 25 is 13300, shifted back gives 51.
	 */
	public static int scaleByPercent(int var0, int var1) {
		return (var0 << 8) / 100 * var1 >> 8;
	}

	/**
	 * Returns var1 as a percent of var0; it is used for fades over half a wipe. Values outside
	 * 0..var0 give results outside 0..100, which blendColor clamps. For example, percentOf(17, 8)
	 * is 2048 / 43 = 47.
	 */
	private static int percentOf(int var0, int var1) {
		return (var1 << 8) / ((var0 << 8) / 100);
	}

	/**
	 * Replaces the carousel with the item codes in var0; var1 turns on text entry mode, which
	 * shows characters instead of labels. The new selection is 0, or the old index when var2 is
	 * set, or var3 when it is not -1, and it must be below the new item count. scrollX is set
	 * straight to the selection without easing.
	 */
	private static void setMenuItems(int[] var0, boolean var1, boolean var2,
											  int var3) {
		int var5 = 0;
		if (var2) {
			var5 = selectedItem;
		}

		if (var3 != -1) {
			var5 = var3;
		}

		// Labels are reloaded first, so the widths match the current language.
		loadMenuLabels();
		selectedItem = 0;
		menuWidth = 0;
		menuItems = var0;
		textEntryMode = var1;
		itemWidths = new int[menuItems.length];

		int var6;
		for (var6 = 0; var6 < menuItems.length; ++var6) {
			if (var1) {
				if (menuItems[var6] == keyDelete) {
					itemWidths[var6] =
							LEGOBionicle.bigFont.stringWidth("del") >> 1 << 1;
				} else if (menuItems[var6] == keyEnd) {
					itemWidths[var6] =
							LEGOBionicle.bigFont.stringWidth("end") >> 1 << 1;
				} else {
					itemWidths[var6] = LEGOBionicle.bigFont
							.stringWidth(
									new StringBuffer().append("").append(alphabet[menuItems[var6] - 300]).toString())
							>> 1 << 1;
				}
			} else {
				itemWidths[var6] =
						LEGOBionicle.bigFont.stringWidth(menuLabels[menuItems[var6]]) >> 1 << 1;
			}

			menuWidth += itemWidths[var6];
			menuWidth += itemGap;
		}

		// scrollX starts at half of item 0's width, which puts item 0's centre at the screen
		// centre.
		scrollX = itemWidths[0] >> 1;
		scrollTarget = scrollX;

		// Steps the target item by item up to the preselected index, adding each centre-to-centre
		// distance.
		for (var6 = 0; var6 < var5; ++var6) {
			int var7 = selectedItem;
			++selectedItem;
			scrollTarget += itemGap + (itemWidths[selectedItem] >> 1) + (itemWidths[var7] >> 1);
		}

		scrollX = scrollTarget;
	}

	/**
	 * Splits var0 into lines that fit var2's width in font var1, filling lineBreaks, lineCount and
	 * textHeight and resetting scrollOffset. Lines break at newlines, before a word once the line
	 * reaches the width less 5, and around <...> tags, which carry an image id and stand on a line
	 * of their own.
	 */
	private static void layoutText(String var0, Font var1, int[] var2) {
		scrollOffset = 0;
		textPanel = var2;
		textHeight = 0;
		lineCount = 1;

		int var5;
		// Unused entries are -1; the table holds at most 250 entries, including the final end
		// mark.
		for (var5 = 0; var5 < lineBreaks.length; ++var5) {
			lineBreaks[var5] = -1;
		}

		lineBreaks[0] = 0;
		int var3 = 0;
		boolean var4 = false;
		var5 = 0;

		for (int var6 = 0; var6 < var0.length(); ++var6) {
			// A non-space after a space starts a word: var3 keeps the latest word start and var5
			// counts the word starts in this line.
			if (var6 != 0 && var0.charAt(var6) != 10 && var0.charAt(var6) != 32
					&& var0.charAt(var6 - 1) == 32) {
				var3 = var6;
				++var5;
			}

			// A newline starts a new line at its own index; drawWrappedText skips that character.
			if (var0.charAt(var6) == 10) {
				lineBreaks[lineCount] = var6;
				++lineCount;
				var5 = 0;
			}

			if (var0.charAt(var6) != 60 && var0.charAt(var6) != 62) {
				// Measures from the line start to the current character; no width break is made
				// inside a tag (var4).
				if (var1.stringWidth(var0.substring(lineBreaks[lineCount - 1], var6)) >= var2[2] - 5
						&& !var4) {
					// When the line has at least one word start, it breaks there and scanning
					// resumes from that word.
					if (var5 > 0) {
						lineBreaks[lineCount] = var3;
						var6 = var3;
						++lineCount;
						var5 = 0;
					} else {
						// Otherwise the line is one long word, so it breaks halfway between var3
						// and here and scanning resumes from the break.
						lineBreaks[lineCount] = var3 + (var6 - var3 >> 1);
						var6 = lineBreaks[lineCount];
						++lineCount;
						var5 = 0;
					}
				}
			} else {
				// A closing '>' ends the tag. It adds inlineIcons[0]'s height, less one text line,
				// to textHeight for every icon, and starts a new line after the tag.
				if (var0.charAt(var6) == 62) {
					parseImageId(var0.substring(lineBreaks[lineCount - 1], var6 + 1));
					textHeight += inlineIcons[0].height;
					textHeight -= var1.getHeight();
					var4 = false;
					lineBreaks[lineCount] = var6 + 1;
				} else {
					// An opening '<' starts a line at the tag and stops width breaks until the
					// '>'.
					var4 = true;
					lineBreaks[lineCount] = var6;
				}

				++lineCount;
				var5 = 0;
			}
		}

		// End mark. textHeight becomes (lineCount - 1) font lines plus the icon adjustments; two
		// text lines give lineCount 3 and a textHeight of two lines.
		lineBreaks[lineCount] = var0.length();
		++lineCount;
		textHeight += lineCount * var1.getHeight();
		textHeight -= var1.getHeight();
	}

	/**
	 * Signed distance of point (var0, var1) from the line through (var2, var3) and (var4, var5):
	 * the cross product divided by GameData.isqrtBitwise of the squared segment length. The sign
	 * gives the side. A zero-length segment is given direction (16, 16) so the divisor is never
	 * zero.
	 */
	public static int pointSide(int var0, int var1, int var2, int var3, int var4, int var5) {
		long var6 = var5 - var3;
		long var8 = var4 - var2;
		if (var6 == 0L && var8 == 0L) {
			var6 = 16L;
			var8 = 16L;
		}

		return (int) ((var6 * (var0 - var2) - var8 * (var1 - var3)) / GameData
				.isqrtBitwise(var8 * var8 + var6 * var6));
	}

	/**
	 * The same cross product without the division, for cases where only the sign or relative size
	 * matters.
	 */
	public static int crossProduct(int var0, int var1, int var2, int var3, int var4, int var5) {
		long var6 = var5 - var3;
		long var8 = var4 - var2;
		if (var6 == 0L && var8 == 0L) {
			var6 = 16L;
			var8 = 16L;
		}

		return (int) (var6 * (var0 - var2) - var8 * (var1 - var3));
	}

	/**
	 * Bubble sort by ascending posY, in place, repeating passes until one makes no swap. Equal
	 * posY values keep their order.
	 */
	public static void sortByDepth(Chaser[] var0) {
		boolean var2;
		do {
			var2 = false;

			for (int var4 = 0; var4 < var0.length - 1; ++var4) {
				if (var0[var4].posY > var0[var4 + 1].posY) {
					Chaser var3 = var0[var4];
					var0[var4] = var0[var4 + 1];
					var0[var4 + 1] = var3;
					var2 = true;
				}
			}
		} while (var2);

	}

	/**
	 * Squares the differences in int and passes the sum to GameData.isqrtBitwise. The sum fits in
	 * an int while both differences stay within 32767.
	 */
	public static long distance(int var0, int var1, int var2, int var3) {
		return GameData.isqrtBitwise((var2 - var0) * (var2 - var0) + (var3 - var1) * (var3 - var1));
	}

	/**
	 * Draws the icon named by a tag's IMG="..." at height var2, between x bounds var4 and var5.
	 * The first character after A=" selects the alignment: C centres, R aligns right, anything
	 * else aligns left. It animates the icon's frame and returns the icon's height.
	 */
	private static int drawTextIcon(Graphics var0, String var1, int var2,
											  Sprite[] var3, int var4, int var5) {
		int var9 = var1.indexOf("A=\"");
		String var10 = var1.substring(var9 + 3, var9 + 3 + 1);
		int var8 = parseImageId(var1);
		int var7 = var4;
		// Alignment uses icon 0's width for every icon.
		if (var10.equals("C")) {
			var7 = var4 + (var5 - var4) / 2 - var3[0].width / 2;
		} else if (var10.equals("R")) {
			var7 = var5 - var3[0].width;
		}

		var3[var8].setPosition(var7, var2);
		var3[var8].frameIndex = (currentTick >> 1) % var3[var8].duration;
		// Icons 5 and 6 cycle through frames 6 to 10 and 1 to 5 respectively, instead of their
		// full animations.
		if (var8 > 4) {
			if (var8 == 5) {
				var3[var8].frameIndex = 6 + (currentTick >> 1) % 5;
			}

			if (var8 == 6) {
				var3[var8].frameIndex = 1 + (currentTick >> 1) % 5;
			}
		}

		var3[var8].draw(var0);
		return var3[var8].height;
	}

	/**
	 * Collects the characters between IMG=" and the next quote and parses them as an int; anything
	 * other than digits makes Integer.parseInt throw.
	 */
	private static int parseImageId(String var0) {
		int var1 = var0.indexOf("IMG=\"");
		String var2 = "";
		for (int var3 = 0; var0.charAt(var1 + 5 + var3) != '"'; ++var3) {
			var2 = new StringBuffer().append(var2).append(var0.charAt(var1 + 5 + var3)).toString();
		}

		return Integer.parseInt(var2);
	}

	/**
	 * Returns {x * 256 / len, y * 256 / len, len}, where len is Chaser.distance of the 256-scaled
	 * vector shifted down by 8. A zero len becomes 1, so the division always has a nonzero
	 * divisor.
	 */
	public static int[] normalizeVector(int var0, int var1) {
		int[] var2 = new int[3];
		var0 <<= 8;
		var1 <<= 8;
		long var3 = Chaser.distance(var0, var1) >> 8;
		if (var3 == 0L) {
			var3 = 1L;
		}

		var2[0] = (int) (var0 / var3);
		var2[1] = (int) (var1 / var3);
		var2[2] = (int) var3;
		return var2;
	}

	/**
	 * Same as normalizeVector, but the components are shifted a further 8 bits before dividing.
	 */
	public static int[] normalizeVectorScaled(int var0, int var1) {
		int[] var2 = new int[3];
		var0 <<= 8;
		var1 <<= 8;
		long var3 = Chaser.distance(var0, var1) >> 8;
		if (var3 == 0L) {
			var3 = 1L;
		}

		var2[0] = (int) ((var0 << 8) / var3);
		var2[1] = (int) ((var1 << 8) / var3);
		var2[2] = (int) var3;
		return var2;
	}

	/**
	 * Extracts bits 16 to 23 for channel 0, bits 8 to 15 for channel 1 or bits 0 to 7 for channel
	 * 2; any other channel gives -1.
	 */
	private static int colorChannel(int var0, int var1) {
		int var2 = -1;
		switch (var1) {
			case 0:
				var2 = (var0 & 0xff0000) >> 16;
				break;
			case 1:
				var2 = (var0 & 0xff00) >> 8;
				break;
			case 2:
				var2 = var0 & 0xff;
				break;
			default:
				break;
		}

		return var2;
	}

	/**
	 * Fills two overlapping rectangles, one inset horizontally and one vertically, which leaves
	 * the corner pixels out, then outlines them with drawRoundRect. A width or height of 1 or less
	 * draws nothing.
	 */
	public static void fillRoundRect(Graphics var0, int var1, int var2, int var3, int var4) {
		if (var3 > 1 && var4 > 1) {
			--var3;
			--var4;
			var0.fillRect(var1 + 2, var2 + 1, var3 - 3, var4 - 1);
			var0.fillRect(var1 + 1, var2 + 2, var3 - 1, var4 - 3);
			++var3;
			++var4;
			drawRoundRect(var0, var1, var2, var3, var4);
		}

	}

	/**
	 * Outline with cut corners: the four edges are shortened by 2 pixels at each end, and one
	 * pixel fills each diagonal, for a box var3 by var4 including both edges.
	 */
	public static void drawRoundRect(Graphics var0, int var1, int var2, int var3, int var4) {
		if (var3 > 1 && var4 > 1) {
			--var3;
			--var4;
			var0.drawLine(var1 + 2, var2, var1 + 2 + var3 - 4, var2);
			var0.drawLine(var1 + 2, var2 + var4, var1 + 2 + var3 - 4, var2 + var4);
			var0.drawLine(var1, var2 + 2, var1, var2 + 2 + var4 - 4);
			var0.drawLine(var1 + var3, var2 + 2, var1 + var3, var2 + 2 + var4 - 4);
			var0.drawLine(var1 + 1, var2 + 1, var1 + 1, var2 + 1);
			var0.drawLine(var1 + 1 + var3 - 2, var2 + 1, var1 + 1 + var3 - 2, var2 + 1);
			var0.drawLine(var1 + 1, var2 + 1 + var4 - 2, var1 + 1, var2 + 1 + var4 - 2);
			var0.drawLine(var1 + 1 + var3 - 2, var2 + 1 + var4 - 2, var1 + 1 + var3 - 2,
					var2 + 1 + var4 - 2);
		}

	}
}
