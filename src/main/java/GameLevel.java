/*
 * Runs one race on a tile map. It loads a level's layers and sprite banks, then each tick steps
 * three racers, the pooled particles, shots and hazards, resolves collisions against the packed
 * tile grid and between racers, and paints the field, the HUD and the results. Almost all state is
 * static and shared with Chaser and GameScreen. The constructor must run first to build palettes,
 * sprites and racers, and loadLevel must run before update and paint use a level. Each tick,
 * update moves state and the camera, then paint draws from the same arrays using smoothX/smoothY
 * as the view origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The particle and effect pools are ring buffers. spawnBullet, addSparkle and addEffect overwrite
 * the oldest slot when their index wraps. A type slot of -1 marks an entry that the update and
 * draw loops skip. The instance itself only keeps the counted-up result score and the view size in
 * tiles.
 */
public final class GameLevel {
    /**
     * Points per kill. They are added to each racer's total when the results lock in, and
     * drawEffects prints this live value on the rising type-19 note, so changing it changes both
     * the award and the number shown.
     */
    public static int bonusPoints = 300;

    // per-level gate anchors as (x, y) tile pairs; each gate spans 7 tiles horizontally
    public static final byte[][] blockedTilesA = {
            {13, 9, 13, 16},{},{}, {},{20, 16, 20, 21},{8, 18, 8, 24}, {23, 18, 23, 23}, {}, {31, 14,31,19, 19,14,19,19}, {11, 10, 11, 15},
        {22, 22,22,26, 8, 6,9, 10},{}, {27, 11,27,16, 15,11,15,16}, {},{}
    };

    // per-level gate anchors as (x, y) tile pairs; each gate spans 7 tiles vertically
    public static final byte[][] blockedTilesB = {
        {12, 10,  20,10},{},{}, {},{20, 16,  26,16},{8, 18,  15,18}, {23, 18,  29,18},{}, {31, 14,  37,14, 19,14,  25,14}, {11, 10, 17,10},
        { 22, 22,  27,22, 9, 5,  14,5},{},{27, 11, 32,11, 15,11,  20,11},{}, {}
    };

    // per-level check lines next to the gates of blockedTilesA / blockedTilesB, handed to Chaser.gateLinesA / gateLinesB
    public static final byte[][] gateLinesA = {
                       {12},{},{}, {},{18},  {16}, {5}, {}, {2,42},{17},{11,40},{},    {1,36},{},{}
    };

    /**
     * Indexed by level like the gate tables. Levels whose gate rows hold two gates (eight numbers,
     * such as 8, 10 and 12) get two entries here, and the others get one. loadLevel hands row n to
     * Chaser, so a row must exist for every level id 0 to 14, even an empty one.
     */
    public static final byte[][] gateLinesB = {
                       {21},{},{}, {},{7},       {25},{15},     {},{11,33},{29},{24,32},{},{14,23},{},{}
    };

    public static boolean menuOpen = false;
    // true while the player drives the wrong way and the hint is shown
    public static boolean showHint = false;
    // frame the player reached the last lap
    public static int lastLapFrame = -1;

    // colour palettes : one slot per level group (0=beach 1=jungle 2=volcano)
    public static int[] levelColorsA = { 6340801, 7763252, 16742155 };
    /**
     * Indexed by level / 5 like levelColorsA, so levels 0-4 read slot 0 and levels 10-14 read slot
     * 2. loadLevel fades lineColorsB toward this entry, and drawEffects only picks those colours
     * for lines on levels 10 and up.
     */
    public static int[] levelColorsB = { 0, 0, 4997684 };
    // fading colours for the line effects of group A / B
    public static int[] lineColorsA = new int[ 12 ];
    /**
     * Twelve entries indexed by a type-0 line's age in ticks. updateBullets frees such lines at
     * age 11, so only indices 0 to 10 are read while drawing.
     */
    public static int[] lineColorsB = new int[ 12 ];

    // shared spark palettes (blend between two base colours)
    public static int[][] gradientColors = new int[ 3 ][ 10 * 2 ];

    // ring directions (x,y interleaved) used for spawned bursts
    public static int[] pointCoords = new int[ 12 * 2 ];
    public static int[] startPosition = new int[ 2 ];

    /**
     * While true, ball physics, hazard pulls and attacks are held back, and paint shows the intro
     * panel. The first confirm press in handleInput clears it and starts the countdown.
     */
    public static boolean introActive = true;
    /**
     * Also freezes ball physics. update clears it on the tick where elapsed minus
     * countdownStartFrame equals countdownLength; with the default of 80 that gives four 20-tick
     * countdown steps.
     */
    public static boolean countdownActive = false;
    /**
     * Tick at which the player finished, or -1. While it is -1 the racers are re-ranked every
     * tick. Exactly 50 ticks after it is set, update freezes the ranking and adds the place and
     * kill bonuses.
     */
    public static int playerFinishFrame = -1;
    /**
     * Tick when the results were locked in, or -1. Once it is set, turning, pausing and the lap
     * HUD are disabled, and the result rows appear at fixed delays after it.
     */
    public static int finishFrame = -1;
    public static int countdownLength = 80;
    /**
     * Set by handleInput to the current tick when the intro is dismissed; the countdown's end, its
     * steps and its ring radius are all measured from it.
     */
    public static int countdownStartFrame = -100;
    /**
     * Set only by markLevelWon. When the results lock in, it forces the player's finalPlace to 1
     * after ranking.
     */
    public static boolean wonByCheat = false;

    // payload pools
    private static int poolSize = 25;
    /**
     * Slots of 12 ints. [0],[1] hold the position (1/256 px for most types, plain pixels for
     * lines), [2],[3] the speed, [5] a horizontal sign, [7] the rise/fall phase, [8] the type or
     * -1 when free, and [9] the spawn tick. This pool is drawn before the racers, so its particles
     * appear under them.
     */
    public static int[][] enemyShots = new int[ poolSize ][ 12 ];
    /**
     * Same layout as enemyShots, but drawn after the racers. spawnBullet writes here when its
     * offense flag is true.
     */
    public static int[][] playerShots = new int[ poolSize ][ 12 ];
    /**
     * Both indices are advanced before the slot is written, so the first spawn after an allocation
     * lands in slot 1, not 0.
     */
    public static int enemyShotIndex = 0;
    public static int playerShotIndex = 0;
    /**
     * Six gate-flash slots. [0],[1] are world pixels, [8] is type 22 or 23 and [9] is the spawn
     * tick. update and paint run them through updateBullets and drawEffects like the particle
     * pools.
     */
    public static int[][] sparkles = new int[ 6 ][ 12 ];
    public static int sparkIndex = 0;
    /**
     * Shot and aura slots. [0],[1] hold the position, [2] the vertical and [3] the horizontal step
     * per tick, [4] the type or -1, [5] the spawn tick, [6] the owner's ball index, and [8] the
     * aura's current target index or -1.
     */
    public static int[][] effects = new int[ 30 ][ 10 ];
    public static int effectIndex = 0;
    /**
     * Hazard slots. [0],[1] hold the world position, [2] the type or -1, [3] a random phase for
     * emitters or the end x of a laser rail, and [4] a rail's end y. projectileIndex only goes
     * back to 0 in loadLevel.
     */
    public static int[][] projectiles = new int[ 40 ][ 6 ];
    public static int projectileIndex = 0;
    // hazard emitter timing ( in frames )
    public static int hazardWindow = 80, laserWindow = 25;

    // static layer cache
    public static Image backBuffer;
    /**
     * Back buffer size in whole tiles. For a 176 px wide screen, 176 / 32 + 3 = 8 columns give 256
     * px.
     */
    public static int bufferWidth = 0, bufferHeight = 0;
    public static int viewCols = 0, viewRows = 0;
    // extra tiles added to the back buffer size
    private static int paddingCols = 3, paddingRows = 3;

    /**
     * Tile count drawTileRange scans per frame: the whole tiles on screen plus two, so partly
     * visible tiles at both edges are included. A 176 px screen gives 7.
     */
    public final int viewTilesX = LEGOBionicle.screenWidth / 32 + 2;
    public final int viewTilesY = LEGOBionicle.screenHeight / 32 + 2;
    // terrain grid: byte 0 ground, byte 1 gate markers, byte 2 objects, byte 3 spawned objects
    public static int[] tileGrid;
    /**
     * Grid size in tiles. tileGrid is row major, so a tile's index is ty * mapWidth + tx. The
     * scroll limits and the minimap height are derived from these values.
     */
    public static int mapWidth, mapHeight;
    // map cell size in pixels
    public static int cellWidth, cellHeight;
    // terrain tile size in pixels
    public static int tileWidth = 32, tileHeight = 32;
    // [i][0] -> time marked, [i][1] -> index in tileGrid
    public static int[][] markedTiles = new int[ 50 ][ 2 ];
    /**
     * Next write position in markedTiles. It wraps at 50, so the 51st unforced spawn reuses slot 0
     * and the tile from that slot's old mark is no longer timed.
     */
    public static int markIndex = 0;
    // pickup ids dropped on random waypoints
    public static final int[] spawnTilesA = { 23, 28 }, spawnTilesB = { 27, 24, 25 };
    /**
     * View rectangle in world pixels. updateCamera copies smoothX/smoothY into its x and y each
     * call, and its width and height set how far the view centre sits from that corner.
     */
    public static Rect camera = new Rect( LEGOBionicle.screenWidth, LEGOBionicle.screenHeight );
    // scroll target, kept inside the scroll limits
    public static int targetX = 0, targetY = 0;
    // camera centre following the target
    public static int cameraX = 0, cameraY = 0;
    // upper scroll limits
    public static int minScrollX = 0, maxScrollX, maxScrollY, minScrollY = 0;
    // top left corner of the view in world pixels
    public static int smoothX = 0, smoothY = 0;
    // active racers
    public static Chaser[] balls = new Chaser[ 3 ];
    // index -> ball lookup
    public static Chaser[] ballsByIndex = new Chaser[ 3 ];
    /**
     * The racer created in slot 0 by initBalls. It is kept as its own reference because balls is
     * re-sorted by rank and depth every tick.
     */
    public static Chaser playerBall;
    // ball tracked by the camera
    public static Chaser focusBall;

    // track check lines
    public static int[][] trackPoints = new int[ 1 ][ 1 ];
    /**
     * Path points in world pixels, taken from GameScreen.levelPaths. They feed the random drop
     * spots, the minimap outline, the lap bookkeeping in followTrack and the edge points built in
     * loadLevel.
     */
    public static short[][] waypoints = new short[ 1 ][ 1 ];
    /**
     * One point per waypoint, offset 40 px along that waypoint's check line toward its first end;
     * rightEdges holds the point 40 px the other way.
     */
    public static short[][] leftEdges = new short[ 1 ][ 1 ];
    public static short[][] rightEdges = new short[ 1 ][ 1 ];

    // laps needed to finish
    public static int goalCount = 5;

    /**
     * Sprite handles looked up in loadSprites and loadLevel. The terrain, enemy and explosion
     * handles change with the level group; the others stay for the whole run.
     */
    public static Sprite terrainSprite, numberSprites, labelSprite, pointerSprite, enemySprite,
     arrowSprite, flagSprite, pathSprite, bombSprite, fuseSprite, scoreDigitSprite, playerSprite, explosionSprite, countdownSprite, placeSprite, sparkSprite, coinSprite, spinSprite, hoopSprite, starSprite, crystalSprite, gemSprite;
    // countdown steps shown so far
    private static int beeps = 0;
    /**
     * -1 until the first loadLevel. loadLevel reads it before overwriting it, to decide whether
     * the group's sprite bank is already loaded.
     */
    public static int currentLevel = -1;

    /*
     *  scratch buffers reused every update
     */

    public static int[] probeX = new int[ 9 ];
    /**
     * Nine probe points, rewritten for each racer by collideWithTiles. Because they are static,
     * one racer's collision pass must finish before the next one starts.
     */
    public static int[] probeY = new int[ 9 ];

    /**
     * Shared rectangle that is rebuilt before each bounce test in collideWithTiles and each beam
     * test in updateHazards; nothing is kept between tests.
     */
    private static Rect scratchRect = new Rect();
    private static int sparkColor = 0;

    // score counted up while the results are shown
    public int score = 0;
    // points added for the finishing place
    public int bonusStep = 0;

    // spritesheet frame for each ground tile id
    private static byte[] spriteFrameMap = {
            0,1,2,2,3,4,5,5,6,7,8,9,7,9,8,10,10,6,11,12,13,14,11, 12, 13,14,15, 15,16,16,17
    };

    /**
     * Fills the shared palettes and ring directions, loads the in-game sprites, optionally
     * allocates the back buffer, and then creates or resets the three racers. The statics it fills
     * are shared, so building a second instance recomputes them.
     */
    public GameLevel( boolean createBuffer ) {

        // blue, red and yellow fading to white and back
        for( int i = 0; i < gradientColors.length; i++ ) {
            for( int j = 0; j < gradientColors[ i ].length; j++ ) {
                // For j 0..9 the weight runs 0, 10, ..., 90. For j 10..19 it runs (20 - j) * 10,
                // from 100 down to 10. Indexing a row with a tick counter modulo 20 therefore
                // cycles the blend up and back without a jump.
                if( j < 10 ) {
                    if( i == 0 ) {
                        gradientColors[ i ][ j ] = GameScreen.blendColor( 255, 16777215, ( j * 10 ) );
                    }
                    else if( i == 1 ) {

                        gradientColors[ i ][ j ] = GameScreen.blendColor( 16711680, 16777215, ( j * 10 ) );
                    }
                    else if( i == 2 ) {

                        gradientColors[ i ][ j ] = GameScreen.blendColor( 16776960, 16777215, ( j * 10 ) );
                    }
                }
                else {
                    if( i == 0 ) {
                        gradientColors[ i ][ j ] = GameScreen.blendColor( 255, 16777215, ( 20 - j ) * 10 );
                    }
                    else if( i == 1 ) {
                        gradientColors[ i ][ j ] = GameScreen.blendColor( 16711680, 16777215, ( 20 - j ) * 10 );
                    }
                    else if( i == 2 ) {

                        gradientColors[ i ][ j ] = GameScreen.blendColor( 16776960, 16777215, ( 20 - j ) * 10 );
                    }
                }
            }

        }

        // 12 directions, 30 degrees apart
        for( int i = 0; i < pointCoords.length; i += 2 ) {
            // Rotates the point (300, 0) about the origin by k * 30 degrees for k 0..11. Direction
            // k sits at indices 2k and 2k + 1, which spawnBullet type 21 reads by direction
            // number.
            int[] p = GameScreen.rotatePoint( 0, 0, 300, 0, ( i >> 1 ) * 30 );
            pointCoords[ i ] = p[ 0 ];
            pointCoords[ i + 1 ] = p[ 1 ];
        }

        // loadSprites also centres the camera and its target on the middle of the screen and sizes
        // the edge arrays before any level has been loaded.
        loadSprites();

        // Pass false to skip allocating the off-screen image; the rest of the setup runs either
        // way.
        if( createBuffer ) {
            createBackBuffer();
        }
        initBalls();
    }

    // advance countdown, spawning and ball updates
    public final void update() {
        // end of countdown
        if( GameScreen.elapsedSeconds - countdownStartFrame == countdownLength ) {
            countdownActive = false;
        }

        // Every 70th tick: rndA picks the waypoint and rndB, already reduced by the waypoint
        // count, picks the id. Waypoint pixels >> 5 give the tile, so a waypoint at (400, 230)
        // drops its pickup on tile (12, 7). The drop is unforced, so expireMarks removes it once
        // it is more than 100 ticks old.
        if( GameScreen.elapsedSeconds % 70 == 0 ) {
            int rndA = Math.abs( LEGOBionicle.random.nextInt() ) % waypoints.length;
            int rndB = Math.abs( LEGOBionicle.random.nextInt() ) % waypoints.length;
            spawnTileObject( spawnTilesA[ rndB % spawnTilesA.length ], waypoints[ rndA ][ 0 ] >> 5, waypoints[ rndA ][ 1 ] >> 5, false );
        }
        // Same for list B every 80 ticks. On ticks that are multiples of both 70 and 80, such as
        // 560 and 1120, both drops happen in the same update.
        if( GameScreen.elapsedSeconds % 80 == 0 ) {
            int rndA = Math.abs( LEGOBionicle.random.nextInt() ) % waypoints.length;
            int rndB = Math.abs( LEGOBionicle.random.nextInt() ) % waypoints.length;
            spawnTileObject( spawnTilesB[ rndB % spawnTilesB.length ], waypoints[ rndA ][ 0 ] >> 5, waypoints[ rndA ][ 1 ] >> 5, false );
        }

        // Marks expire and the ranking is refreshed before anything moves. Ranking stops once the
        // player has finished, so places stay frozen until the single re-rank 50 ticks later.
        playerBall.clampSpeed();
        expireMarks();
        if( playerFinishFrame == -1 ) {
            rankByProgress();
        }
        // The two particle pools and the sparkles share updateBullets; the effects and hazard
        // pools have their own movers because their slot layouts differ.
        updateBullets( enemyShots );
        updateBullets( playerShots );
        updateBullets( sparkles );
        updateShots( effects );
        updateHazards( projectiles );
        // Track progress runs for every racer even during the intro and countdown, while the
        // movement below does not.
        for( int i = 0; i < balls.length; i++ ) {
            followTrack( balls[ i ] );
        }
        // freeze ball physics while the intro card or the countdown is up
        if( !introActive && !countdownActive && !GameScreen.transitioning ) {
            for( int i = 0; i < balls.length; i++ ) {
                balls[ i ].update();
            }
        }
        if( countdownActive ) {
            tickCountdown();
        }
        // ball against ball collisions
        checkAllPairs();

        // Racer pairs are separated just before this tile pass, so a racer shoved into a wall by
        // another is pushed back out within the same tick.
        stepBalls();
        // The camera aims at the followed racer plus its lead offset, clamped to the scroll
        // limits, and then eases a quarter of the way there.
        setCameraTarget( focusBall.posX + focusBall.cameraLead[ 0 ], focusBall.posY + focusBall.cameraLead[ 1 ] );

        updateCamera();
        // Sorting by depth reorders balls, which is why other code reaches racers through
        // ballsByIndex and playerBall instead of a fixed slot.
        GameScreen.sortByDepth( balls );

        // the player finishing starts the results timer
        if( playerFinishFrame == -1 && playerBall.finished == true ) {
            playerFinishFrame = GameScreen.elapsedSeconds;
        }

        // 50 ticks after the player finished, lock in the results and award the place bonus
        if( playerFinishFrame != -1 && GameScreen.elapsedSeconds - playerFinishFrame == 50 ) {
            rankByProgress();
            rankByScore();
            for( int i = 0; i < balls.length; i++ ) {
                // lane is the place set by rankByProgress. First place gets (4 - 1) * 400 = 1200,
                // second 800 and third 400, plus 300 per kill by default. resetPlacements
                // subtracts the same formula.
                balls[ i ].placeBonus = ( 4 - balls[ i ].lane ) * 400;
                balls[ i ].totalScore += balls[ i ].placeBonus + balls[ i ].kills * bonusPoints;
            }
            // The value the results screen counts up to. For first place, 1200 is counted in steps
            // of 1200 / 50 = 24.
            bonusStep = ( 4 - playerBall.lane ) * 400;
            // A cheat win overrides only finalPlace, which the exit text uses; the lane-based
            // bonus already added stays as ranked.
            if( wonByCheat ) {
                playerBall.finalPlace = 1;
            }

            finishFrame = GameScreen.elapsedSeconds;
        }
        // count the score up in 50 steps
        if( finishFrame != -1 && GameScreen.elapsedSeconds - finishFrame >= 50 ) {
            score += ( bonusStep / 50 );

        }
    }

    // take back the finish credit and reset the places
    public static void resetPlacements() {
        // Reverses the credit that update adds at lock-in, using the current lane and kills, so it
        // has to run before either changes. Afterwards computer racers get places 1 and 2 in array
        // order, and the player gets place 3.
        int n = 1;
        for( int i = 0; i < balls.length; i++ ) {
            balls[ i ].totalScore -= ( ( 4 - balls[ i ].lane ) * 400 + balls[ i ].kills * bonusPoints );
            if( balls[ i ].computerControlled ) {
                balls[ i ].lane = n;
                balls[ i ].finalPlace = n;
                n++;
            }
            else {
                balls[ i ].lane = 3;
                balls[ i ].finalPlace = 3;
            }
        }

    }

    // free per-level sprite banks before loading a new one
    private static void releaseSprites() {
        // Only the per-group terrain and explosion banks are dropped before a group's bank is
        // loaded; the shared in-game sprites from loadSprites stay.
        terrainSprite = null;
        explosionSprite = null;
        System.gc();
    }

    /**
     * Dead racers (deadAt not -1) skip tile collision entirely.
     */
    private static void stepBalls() {
        for( int i = 0; i < balls.length; i++ ) {
            // solid tile collisions
            if( balls[i].deadAt == -1 )
            collideWithTiles( balls[ i ] );
        }
    }

    private static void loadSprites() {
        // Loads the first beach level's layers and then the in-game sprite group; every sprite
        // field set below is looked up from that group.
        GameData.loadLayers( GameData.openResource( "test_beach01.exp" ));
        GameData.loadSprites( GameData.INGAME );

        numberSprites = GameData.getSprite( GameData.GROUP_C_10 );
        labelSprite = GameData.getSprite( GameData.GROUP_C_13 );
        pointerSprite = GameData.getSprite( GameData.GROUP_C_1 );
        arrowSprite = GameData.getSprite( GameData.GROUP_C_2 );
        pathSprite = GameData.getSprite( GameData.GROUP_C_3 );
        bombSprite = GameData.getSprite( GameData.GROUP_C_4 );
        fuseSprite = GameData.getSprite( GameData.GROUP_C_11 );
        scoreDigitSprite = GameData.getSprite( GameData.GROUP_C_7 );
        playerSprite = GameData.getSprite( GameData.GROUP_C_8 );
        countdownSprite = GameData.getSprite( GameData.GROUP_C_9 );
        placeSprite = GameData.getSprite( GameData.GROUP_C_12 );
        sparkSprite = GameData.getSprite( GameData.GROUP_C_5 );
        flagSprite = GameData.getSprite( GameData.GROUP_C_14 );
        hoopSprite = GameData.getSprite( GameData.GROUP_C_19 );
        starSprite = GameData.getSprite( GameData.GROUP_C_18 );
        coinSprite = GameData.getSprite( GameData.GROUP_C_15 );
        spinSprite = GameData.getSprite( GameData.GROUP_C_16 );
        crystalSprite = GameData.getSprite( GameData.GROUP_C_17 );
        gemSprite = GameData.getSprite( GameData.GROUP_C_0 );
        GameScreen.inlineIcons = new Sprite[]{
                coinSprite, spinSprite, hoopSprite, crystalSprite, starSprite, labelSprite, labelSprite
        };

        // camera home at the screen centre
        cameraX = LEGOBionicle.screenWidth >> 1;
        cameraY = LEGOBionicle.screenHeight >> 1;
        targetX = LEGOBionicle.screenWidth >> 1;
        targetY = LEGOBionicle.screenHeight >> 1;
        // Sized one more than the current waypoint count; loadLevel replaces both arrays with
        // exactly one entry per waypoint.
        leftEdges = new short[ waypoints.length + 1 ][ 2 ];
        rightEdges = new short[ waypoints.length + 1 ][ 2 ];
    }

    // write a gate marker into the second byte, only where none is stored
    private static void setFloorTile( int id, int tx, int ty ) {
        int idx = ty * mapWidth + tx;
        // Byte 1 holds the gate marker; masking with 0xffff and shifting right by 8 isolates it.
        // Because the byte is zero when the write happens, adding id << 8 sets exactly that byte.
        // For example, 4 << 8 = 1024 leaves the ground byte untouched.
        int a = ( tileGrid[ idx ] & 0xffff ) >> 8;
        // An existing marker wins, so overlapping gate rows or block columns keep whichever marker
        // was written first.
        if( a > 0 ) {
            return;
        }
        else {
            tileGrid[ idx ] += ( id << 8 );
        }

    }

    // write an overlay object id, only where nothing else is stored
    public static void setObjectTile( int id, int tx, int ty ) {
        // Same rule for byte 2: (value & 0xffffff) >> 16 reads it, and id << 16 is added only when
        // it is zero. drawBackground and the wall code in collideWithTiles read this byte.
        int idx = ty * mapWidth + tx;
        int b = tileGrid[ idx ] & 0xffffff;
        b = b >> 16;
        if( b != 0 ) {
            return;
        }
        else {
            tileGrid[ idx ] += ( id << 16 );
        }

    }

    public static void spawnTileObject( int id, int tx, int ty, boolean force ) {
        int idx = ty * mapWidth + tx;
        // The top byte is read with >>> so ids up to 255 come out positive. The object is stored
        // only when this byte is empty, but the gate markers and hazard entries below are added
        // either way.
        int c = tileGrid[ idx ] >>> 24;

        // mark the four tiles below / above the block
        if( id == 15 ) {
            // Id 15 marks the four tiles below it with gate marker 8, and id 16 marks the four
            // above it with 7. setFloorTile leaves tiles that already carry a marker.
            setFloorTile( 8, tx, ty + 1 );
            setFloorTile( 8, tx, ty + 2 );
            setFloorTile( 8, tx, ty + 3 );
            setFloorTile( 8, tx, ty + 4 );
        }
        if( id == 16 ) {
            setFloorTile( 7, tx, ty - 1 );
            setFloorTile( 7, tx, ty - 2 );
            setFloorTile( 7, tx, ty - 3 );
            setFloorTile( 7, tx, ty - 4 );
        }
        // emitters are handed to the projectile pool
        if( id == 0 ) {
            // Id 0 is stored in the grid as 5 but registers an emitter of type 0. Hazard positions
            // are tile corners in pixels, tile * 32.
            id = 5;
            addProjectile( ( short ) 0, ( tx << 5 ), ( ty << 5 ), -1, -1 );
        }
        if( id == 4 ) {
            addProjectile( ( short ) 4, ( tx << 5 ), ( ty << 5 ), -1, -1 );
        }
        if( id == 45 ) {
            addProjectile( ( short ) 2, ( tx << 5 ), ( ty << 5 ), -1, -1 );
        }
        if( id == 46 ) {
            addProjectile( ( short ) 6, ( tx << 5 ), ( ty << 5 ), -1, -1 );
        }
        // laser rails spanning four cells
        if( id == 42 ) {
            // If cellWidth is 32, id 42 registers a rail from x + 44 to x + 140, 14 px below the
            // tile's top: one cell plus 12 px right, spanning three cells. Id 43 mirrors this
            // leftward, from x - 1 to x - 97.
            addProjectile( ( short ) 1, ( tx << 5 ) + cellWidth + 12, ( ty << 5 ) + 14, ( tx << 5 ) + 3 * cellWidth + cellWidth + 12, ( ty << 5 ) + 14 );
        }
        if( id == 43 ) {
            addProjectile( ( short ) 1, ( tx << 5 ) - 1, ( ty << 5 ) + 14, ( tx << 5 ) - 3 * cellWidth - 1, ( ty << 5 ) + 14 );
        }
        // Only an empty top byte is written, so a second drop on an occupied tile changes nothing
        // in the grid and takes no mark slot.
        if( c <= 0 ) {
            tileGrid[ idx ] += ( id << 24 );

            // unforced objects are put on the mark ring and expire later
            if( force == false ) {
                // Forced objects stay until something clears them. Unforced ones enter the 50-slot
                // ring with the current tick, and expireMarks removes them later.
                markedTiles[ markIndex ][ 0 ] = GameScreen.elapsedSeconds;
                markedTiles[ markIndex ][ 1 ] = idx;
                markIndex++;
                if( markIndex > markedTiles.length - 1 ) {
                    markIndex = 0;
                }
            }
        }
    }

    // remove spawned objects older than 100 ticks
    private static void expireMarks() {

        // Slots holding -1 are empty. The age test is strictly greater than 100, so an object
        // placed on tick 500 is removed on tick 601.
        for( int i = 0; i < markedTiles.length; i++ ) {
            if( markedTiles[ i ][ 0 ] == -1 ) {
                continue;
            }
            int h = GameScreen.elapsedSeconds - markedTiles[ i ][ 0 ];
            if( h > 100 ) {

                // Subtracting the stored top byte shifted back up clears that byte without
                // touching the lower three, whatever id it held.
                int y = tileGrid[ markedTiles[ i ][ 1 ] ] >>> 24;
                markedTiles[ i ][ 0 ] = -1;
                tileGrid[ markedTiles[ i ][ 1 ] ] -= ( y << 24 );
            }
        }
    }

    /**
     * Removes one tile's spawned object before its timeout, using the ring entry that points at
     * that tile, and expects such a live entry to exist. Setting i past the length ends the search
     * at the first match.
     */
    public static void clearMark( int x, int y ) {
        int id = -1;
        int idx = y * mapWidth + x;
        for( int i = 0; i < markedTiles.length; i++ ) {
            if( markedTiles[ i ][ 0 ] != -1 && markedTiles[ i ][ 1 ] == idx ) {

                id = i;
                i = markedTiles.length + 10;
            }
        }

        int j = tileGrid[ markedTiles[ id ][ 1 ] ] >>> 24;
        markedTiles[ id ][ 0 ] = -1;
        tileGrid[ markedTiles[ id ][ 1 ] ] -= ( j << 24 );
    }

    // reset every per-level state slot and load level n
    public final void loadLevel( int n ) {

        // Resets the per-race flags, empties the hazard pool, loads the level's layers and sprite
        // bank, derives colours and edge points, then recentres the camera and rebuilds the pools
        // and gates.
        wonByCheat = false;
        playerFinishFrame = -1;
        showHint = false;
        beeps = 0;
        projectiles = new int[ 40 ][ 6 ];
        for( int i = 0; i < projectiles.length; i++ ) {
            // -1 in slot 2 is the free marker that updateHazards and drawHazards skip.
            projectiles[ i ][ 2 ] = -1;
        }
        // begin on the intro card
        introActive = true;
        countdownActive = false;
        finishFrame = -1;
        score = 0;

        projectileIndex = 0;

        // trackPoints is read later in this method, after the layer file has been loaded, and must
        // then hold four coordinates per check line.
        waypoints = GameScreen.levelPaths[ n ];
        leftEdges = new short[ waypoints.length ][ 2 ];
        rightEdges = new short[ waypoints.length ][ 2 ];

        // Each group of five levels shares a steering value, a layer file prefix and a sprite
        // bank. The file number is the level's position inside its group plus one, so level 7
        // opens test_jungle03.exp.
        switch( n ) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                Chaser.steering = 94;
                GameData.loadLayers(GameData.openResource("test_beach0" + (n - 0 + 1) + ".exp"));

                // swap the sprite bank on level group boundaries
                if (!(currentLevel >= 0 && currentLevel <= 4 && terrainSprite != null)) {
                    // Reached only when the previous level was outside this group or no terrain
                    // was loaded yet. Staying inside a group keeps the bank and adds nothing to
                    // the load total.
                    GameScreen.loadTotal += GameData.groupTable[GameData.BEACH_TILES].length;
                    releaseSprites();

                    GameData.loadSprites(GameData.BEACH_TILES);
                    terrainSprite = GameData.getSprite(GameData.SPRITE_BEACH_TERRAIN);
                    enemySprite = GameData.getSprite(GameData.SPRITE_BEACH_ENEMIES);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                Chaser.steering = 92;
                GameData.loadLayers(GameData.openResource("test_jungle0" + (n - 5 + 1) + ".exp"));
                // Jungle levels use a steering of 92 against 94 elsewhere. Only the volcano branch
                // loads an explosion bank.
                if (!(currentLevel >= 5 && currentLevel <= 9 && terrainSprite != null)) {
                    GameScreen.loadTotal += GameData.groupTable[GameData.JUNGLE_TILES].length;
                    releaseSprites();
                    GameData.loadSprites(GameData.JUNGLE_TILES);
                    terrainSprite = GameData.getSprite(GameData.SPRITE_JUNGLE_TERRAIN);
                    enemySprite = GameData.getSprite(GameData.SPRITE_JUNGLE_ENEMIES);

                }
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                Chaser.steering=94;
                GameData.loadLayers(GameData.openResource("test_vulcano0" + (n - 10 + 1) + ".exp"));
                // swap the sprite bank on level group boundaries
                if (!(currentLevel >= 10 && currentLevel <= 14 && terrainSprite != null)) {
                    GameScreen.loadTotal += GameData.groupTable[GameData.VOLCANO_TILES].length;
                    releaseSprites();

                    GameData.loadSprites(GameData.VOLCANO_TILES);
                    terrainSprite = GameData.getSprite(GameData.SPRITE_VOLCANO_TERRAIN);
                    enemySprite = GameData.getSprite(GameData.SPRITE_VOLCANO_ENEMIES);
                    explosionSprite = GameData.getSprite(GameData.SPRITE_VOLCANO_EXPLOSION);
                }
                break;
            default:
                break;
        }

        // fade the line colours from white to this level's colour
        for( int i = 0; i < lineColorsA.length; i++ ) {
            // n / 5 picks the group's colour. The weight i * 8 runs 0 to 88 over the 12 entries,
            // blending from white toward that colour; type-0 lines step through these entries by
            // age.
            lineColorsA[ i ] = GameScreen.blendColor( 0xffffff, levelColorsA[ n / 5 ], i * 8 );
            lineColorsB[ i ] = GameScreen.blendColor( 0xffffff, levelColorsB[ n / 5 ], i * 8 );
        }

        // For waypoint i the check line is trackPoints[i % count]. Both ends are shifted into
        // 16.16 so the interpolation keeps fractions, and the integer part of each result offsets
        // the waypoint by 40 px along the line, once each way.
        for( int i = 0; i < waypoints.length; i++ ) {
            int x1 = trackPoints[ i % trackPoints.length ][ 0 ] << 16, y1 = trackPoints[ i % trackPoints.length ][ 1 ] << 16, x2 = trackPoints[ i % trackPoints.length ][ 2 ] << 16, y2 = trackPoints[ i % trackPoints.length ][ 3 ] << 16;
            leftEdges[ i ][ 0 ] = ( short ) ( ( interpolateX( x1, y1, x2, y2, 40 ) >> 16 ) + waypoints[ i ][ 0 ] );
            leftEdges[ i ][ 1 ] = ( short ) ( ( interpolateY( x1, y1, x2, y2, 40 ) >> 16 ) + waypoints[ i ][ 1 ] );
            rightEdges[ i ][ 0 ] = ( short ) ( ( interpolateX( x1, y1, x2, y2, -40 ) >> 16 ) + waypoints[ i ][ 0 ] );
            rightEdges[ i ][ 1 ] = ( short ) ( ( interpolateY( x1, y1, x2, y2, -40 ) >> 16 ) + waypoints[ i ][ 1 ] );
        }

        currentLevel = n;
        // Limits for the camera centre: half a screen from the top-left edges, and half a screen
        // plus 5 px from the far edges. With a 176 px screen and a 40-tile map, x runs from 88 to
        // 1280 - 93 = 1187.
        minScrollX = LEGOBionicle.screenWidth >> 1;
        minScrollY = LEGOBionicle.screenHeight >> 1;
        maxScrollX = tileWidth * mapWidth - ( ( LEGOBionicle.screenWidth >> 1 ) + 5 );
        maxScrollY = tileHeight * mapHeight - ( ( LEGOBionicle.screenHeight >> 1 ) + 5 );
        // Racers are reset before the camera targets the player. Setting cameraX/Y equal to the
        // target makes updateCamera's quarter step zero, so the view starts exactly on the clamped
        // target.
        initBalls();
        setCameraTarget( playerBall.posX + playerBall.cameraLead[ 0 ], playerBall.posY + playerBall.cameraLead[ 1 ] );
        cameraX = targetX;
        cameraY = targetY;
        // snap the view onto the player
        updateCamera();
        // New pools with [8] = -1, so no particle from the previous race survives. The write
        // indices are not reset and carry on from their old positions.
        enemyShots = new int[ poolSize ][ 12 ];
        playerShots = new int[ poolSize ][ 12 ];
        for( int i = 0; i < enemyShots.length; i++ ) {
            enemyShots[ i ][ 8 ] = -1;
            playerShots[ i ][ 8 ] = -1;

        }

        effects = new int[ 30 ][ 10 ];
        for( int i = 0; i < effects.length; i++ ) {
            effects[ i ][ 4 ] = -1;
        }
        // Fresh ring with every slot at -1, so expireMarks and clearMark ignore all entries until
        // new drops arrive.
        markedTiles = new int[ 50 ][ 2 ];

        for( int i = 0; i < markedTiles.length; i++ ) {
            markedTiles[ i ][ 0 ] = -1;
            markedTiles[ i ][ 1 ] = -1;
        }
        lastLapFrame = -1;
        // Chaser reads these rows for the active level, one entry per gate in the blocked-tile
        // rows.
        Chaser.gateLinesA = gateLinesA[ n ];
        Chaser.gateLinesB = gateLinesB[ n ];

        // Each A anchor writes marker 4 into seven tiles to its right, x to x + 6, and the B pass
        // writes marker 3 into seven tiles downward. Level 0's A row {13, 9, 13, 16} marks tiles
        // 13..19 on rows 9 and 16.
        for( int i = 0; i < blockedTilesA[ currentLevel ].length; i += 2 ) {
            for( int j = 0; j < 7; j++ )
                setFloorTile( 4, blockedTilesA[ currentLevel ][ i ] + j, blockedTilesA[ currentLevel ][ i + 1 ] );
        }
        for( int i = 0; i < blockedTilesB[ currentLevel ].length; i += 2 ) {
            for( int j = 0; j < 7; j++ )
                setFloorTile( 3, blockedTilesB[ currentLevel ][ i ], blockedTilesB[ currentLevel ][ i + 1 ] + j );
        }
    }

    // (re)spawn every ball for the fresh race
    private static void initBalls() {
        // On first use it creates the player in slot 0 and computer racers in slots 1 and 2. Later
        // calls only re-run setup with each racer's current lane.
        for( int i = 0; i < balls.length; i++ ) {
            if( balls[ i ] == null ) {
                // slot 0 is the player
                if( i == 0 ) {
                    balls[ i ] = new Chaser( false, i + 1, -1 );
                }
                else {
                    balls[ i ] = new Chaser( true, i + 1, i );
                }
                // the index is what tags projectiles and effects
                balls[ i ].index = i;
                ballsByIndex[ i ] = balls[ i ];
                // Reassigned on each creation step. By the end of the first pass it is the slot-0
                // racer, which is the one later calls keep.
                playerBall = balls[ 0 ];
            }
            else {
                balls[ i ].setup( balls[ i ].lane, -1, false );
            }
        }
        focusBall = playerBall;
    }

    /**
     * Re-runs setup for every racer, keeping lane and type, and passes true as the last argument
     * where initBalls passes false.
     */
    public static void refreshBalls() {
        for( int i = 0; i < balls.length; i++ ) {
            balls[ i ].setup( balls[ i ].lane, balls[ i ].type, true );
        }

    }

    private static void createBackBuffer() {

        // Adds three tiles on each axis beyond the whole tiles that fit on screen. For 176 x 208
        // px that is 8 x 9 tiles, a 256 x 288 image.
        viewCols = LEGOBionicle.screenWidth / tileWidth + paddingRows;
        viewRows = LEGOBionicle.screenHeight / tileHeight + paddingCols;
        bufferWidth = tileWidth * viewCols;
        bufferHeight = tileHeight * viewRows;
        backBuffer = Image.createImage( bufferWidth, bufferHeight );
        backBuffer.getGraphics();
    }

    private static void updateCamera() {

        // Moves a quarter of the remaining gap per call using an arithmetic shift. A 100 px gap
        // becomes 75, then 57, then 43. smoothX/Y is the view's top-left: the centre minus half
        // the camera size.
        cameraX += ( ( targetX - cameraX ) >> 2 );
        cameraY += ( ( targetY - cameraY ) >> 2 );
        smoothX = cameraX - ( camera.width >> 1 );
        smoothY = cameraY - ( camera.height >> 1 );
        camera.x = smoothX;
        camera.y = smoothY;
    }

    /**
     * Clamps each axis on its own. If a map is smaller than the screen, max falls below min and
     * the max test, which runs last, wins.
     */
    private static void setCameraTarget( int x, int y ) {
        targetX = x;
        targetY = y;
        if( x < minScrollX ) {
            targetX = minScrollX;
        }
        if( x > maxScrollX ) {
            targetX = maxScrollX;
        }
        if( y < minScrollY ) {
            targetY = minScrollY;
        }
        if( y > maxScrollY ) {
            targetY = maxScrollY;
        }
    }

    // per frame render: field, effects, balls, HUD and messages
    public final void paint( Graphics graphics ) {
        // Draw order sets the layering: ground and byte-2 objects, then top-byte spawned objects,
        // enemyShots, shots and auras, hazards, racers, gate flashes and playerShots, and finally
        // the HUD and text overlays.
        drawBackground( graphics );

        // Starts at the tile under the view's top-left (smoothX >> 5) and scans viewTilesX by
        // viewTilesY tiles.
        drawTileRange( graphics, smoothX >> 5, smoothY >> 5, viewTilesX, this.viewTilesY, true );

        drawEffects( graphics, enemyShots );
        drawShots( graphics, effects );
        drawHazards( graphics, projectiles );

        for( int i = 0; i < balls.length; i++ )
            balls[ i ].draw( graphics );
        drawEffects( graphics, sparkles );
        drawEffects( graphics, playerShots );

        drawHud( graphics );

        // blinking arrow while the results are shown
        if( finishFrame != -1 && GameScreen.elapsedSeconds % 11 > 5 ) {
            // Visible when the tick modulo 11 is 6 to 10, five ticks out of every eleven.
            pointerSprite.frameIndex = 3;
            pointerSprite.setPosition( 2, LEGOBionicle.screenHeight - 15 - 2 );
            pointerSprite.draw( graphics );
        }

        // intro banner panel with the ground strip at its base
        if( introActive ) {
            // The grid backdrop goes under the intro panel only while GameScreen is not marked
            // running.
            if(  !GameScreen.gameRunning ) {
                GameScreen.drawGrid( graphics );
            }
            graphics.setFont( LEGOBionicle.font );

            // Centres the panel vertically: half the screen height minus half the panel height. A
            // 208 px screen and a 60 px panel put the top at 74.
            GameScreen.panelRect[ 1 ] = ( LEGOBionicle.screenHeight >> 1 ) - ( GameScreen.panelRect[ 3 ] >> 1 );


            graphics.setColor( GameScreen.colorBackground );
            graphics.fillRect( GameScreen.panelRect[ 0 ], GameScreen.panelRect[ 1 ], GameScreen.panelRect[ 2 ], GameScreen.panelRect[ 3 ] );

            GameScreen.groundTile.frameIndex = 1;
            // Repeats the ground sprite across the screen width so that its bottom edge lines up
            // with the panel's bottom edge.
            for( int i = 0; i < LEGOBionicle.screenWidth; i += GameScreen.groundTile.width ) {
                GameScreen.groundTile.setPosition( i, GameScreen.panelRect[ 1 ] + GameScreen.panelRect[ 3 ] - GameScreen.groundTile.height );
                GameScreen.groundTile.draw( graphics );
            }
            graphics.setColor( 15720117 );
            graphics.drawLine( 0, GameScreen.panelRect[ 1 ], LEGOBionicle.screenWidth, GameScreen.panelRect[ 1 ] );
            graphics.setColor( 15457970 );
            GameScreen.drawCenteredText( graphics, GameData.strings[51], ( LEGOBionicle.screenHeight >> 1 ) - ( graphics.getFont().getHeight() >> 1 ), LEGOBionicle.screenWidth );
            if( GameScreen.elapsedSeconds % 11 > 5 ) {
                pointerSprite.frameIndex = 3;
                pointerSprite.setPosition( 2, LEGOBionicle.screenHeight - 15 - 2 );
                pointerSprite.draw( graphics );
            }
        }

        // last lap notice
        if( lastLapFrame != -1 && GameScreen.elapsedSeconds - lastLapFrame < 40 && GameScreen.elapsedSeconds % 6 > 2 ) {

            // Shown for the first 40 ticks after lastLapFrame, visible when the tick modulo 6 is 3
            // to 5. Because of the else, it takes priority over the wrong-way hint.
            graphics.setColor( 16777215 );
            graphics.drawString( GameData.strings[ 45 ], ( LEGOBionicle.screenWidth >> 1 ) - ( LEGOBionicle.font.stringWidth( GameData.strings[ 45 ] ) >> 1 ), ( LEGOBionicle.screenHeight >> 1 ), 0 );
        }
        // hint for wrong path
        else if( showHint && GameScreen.elapsedSeconds % 6 > 2 ) {

            graphics.setColor( 16777215 );
            graphics.drawString( GameData.strings[ 44 ], ( LEGOBionicle.screenWidth >> 1 ) - ( LEGOBionicle.font.stringWidth( GameData.strings[ 44 ] ) >> 1 ), ( LEGOBionicle.screenHeight >> 1 ), 0 );
        }
        // player finished
        if( playerBall.finished ) {

            graphics.setColor( 16777215 );
            graphics.drawString( GameData.strings[ 82 ], ( LEGOBionicle.screenWidth >> 1 ) - ( LEGOBionicle.font.stringWidth( GameData.strings[ 82 ] ) >> 1 ), ( LEGOBionicle.screenHeight >> 1 ), 0 );
        }
        // The rows appear one after another: place right after lock-in, kills after 25 ticks, the
        // counted credit after 50, and the total line after 100. Each value is right-aligned
        // against the panel's right edge.
        if( finishFrame != -1 ) {

            String lane = "" + playerBall.lane;
            String kills = "" + playerBall.kills;
            // Capped by bonusStep because update keeps raising score after it passes the bonus.
            String credit = "" + Math.min( score, bonusStep );
            String inflicted = "" + playerBall.totalScore;

            GameScreen.drawDialog( graphics, GameScreen.titleRect, false, false, 8 );
            graphics.setColor( 16777215 );
            if( finishFrame != -1 && GameScreen.elapsedSeconds - finishFrame > 0 ) {

                GameScreen.drawScrollingText( graphics, GameData.strings[ 19 ] + ": ", GameScreen.titleRect[ 0 ], GameScreen.titleRect[ 1 ], GameScreen.scaleByPercent( GameScreen.titleRect[ 2 ], 75 ) );
                graphics.drawString( lane, GameScreen.titleRect[ 0 ] + GameScreen.titleRect[ 2 ] - graphics.getFont().stringWidth( lane ), GameScreen.titleRect[ 1 ], 0 );
            }
            if( finishFrame != -1 && GameScreen.elapsedSeconds - finishFrame > 25 ) {

                GameScreen.drawScrollingText( graphics, GameData.strings[ 86 ] + ": ", GameScreen.titleRect[ 0 ], GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight(), GameScreen.scaleByPercent( GameScreen.titleRect[ 2 ], 70 ) );
                graphics.drawString( kills, GameScreen.titleRect[ 0 ] + GameScreen.titleRect[ 2 ] - graphics.getFont().stringWidth( kills ), GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight(), 0 );
            }
            if( finishFrame != -1 && GameScreen.elapsedSeconds - finishFrame > 50 ) {

                GameScreen.drawScrollingText( graphics, GameData.strings[ 88 ] + ": ", GameScreen.titleRect[ 0 ], GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight() * 2, GameScreen.scaleByPercent( GameScreen.titleRect[ 2 ], 70 ) );
                graphics.drawString( credit, GameScreen.titleRect[ 0 ] + GameScreen.titleRect[ 2 ] - graphics.getFont().stringWidth( credit ), GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight() * 2, 0 );
            }

            graphics.setColor( 15457970 );
            if( finishFrame != -1 && GameScreen.elapsedSeconds - finishFrame > 100 ) {
                // total line only in game mode 1
                if( GameScreen.gameMode == 1 ) {
                    graphics.drawLine( GameScreen.titleRect[ 0 ] + 20, GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight() * 3 + ( graphics.getFont().getHeight() >> 1 ), GameScreen.titleRect[ 0 ] + GameScreen.titleRect[ 2 ] - 20, GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight() * 3 + ( graphics.getFont().getHeight() >> 1 ) );

                    GameScreen.drawScrollingText( graphics, GameData.strings[ 87 ] + ": ", GameScreen.titleRect[ 0 ], GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight() * 4, GameScreen.scaleByPercent( GameScreen.titleRect[ 2 ], 70 ) );
                    graphics.drawString( inflicted, GameScreen.titleRect[ 0 ] + GameScreen.titleRect[ 2 ] - graphics.getFont().stringWidth( inflicted ), GameScreen.titleRect[ 1 ] + graphics.getFont().getHeight() * 4, 0 );
                }
            }
        }
    }

    /**
     * While the countdown is active, counts one step on each tick that is a multiple of 20 after
     * countdownStartFrame. drawHud turns beeps into the numeral frame duration - beeps - 1.
     */
    private static void tickCountdown() {
        int c = GameScreen.elapsedSeconds - countdownStartFrame;
        if( c % 20 == 0 ) {
            beeps++;
        }
    }

    // HUD: countdown, attack icon, health and energy bars, lap counter, minimap
    private void drawHud( Graphics graphics ) {

        // Frame 0 is centred at the top. The attack icons below take their position from where
        // this draw left playerSprite.
        playerSprite.frameIndex = 0;
        playerSprite.setPosition( ( LEGOBionicle.screenWidth >> 1 ) - ( playerSprite.width >> 1 ), 2 );
        playerSprite.draw( graphics );
        // countdown numerals, one step every 20 ticks
        if( countdownActive ) {

            int screenCenterX = ( LEGOBionicle.screenWidth >> 1 ) - ( countdownSprite.width >> 1 );
            int flashRadius = GameScreen.elapsedSeconds - countdownStartFrame;

            countdownSprite.frameIndex = countdownSprite.duration - beeps - 1;
            countdownSprite.setPosition( screenCenterX, ( LEGOBionicle.screenHeight >> 1 ) - ( countdownSprite.height >> 1 ) );
            countdownSprite.draw( graphics );
            graphics.setColor( 16777215 );

            // r = (flashRadius % 20) + 15, so the ring grows from 15 to 34 px radius within each
            // 20-tick step and then restarts. The last four ticks of a step draw it dotted.
            int r = ( flashRadius % 20 << 1 ) + 30 >> 1;
            if( flashRadius % 20 > 15 ) {
                graphics.setStrokeStyle( 1 );
            }
            graphics.drawArc( ( LEGOBionicle.screenWidth >> 1 ) - r, ( LEGOBionicle.screenHeight >> 1 ) - r, r << 1, r << 1, 0, 360 );
            graphics.setStrokeStyle( 0 );
        }

        // While a special attack is held, its icon blinks over the centre sprite three ticks in
        // six: id 4 shows the star, 5 the crystal and 6 the hoop, each centred as a 32 px square
        // with a 1 px nudge.
        if( playerBall.specialAttack != -1 ) {

            if( GameScreen.elapsedSeconds % 6 > 2 ) {
                switch( playerBall.specialAttack ) {

                    case 4:
                        starSprite.frameIndex = 0;
                        starSprite.setPosition( playerSprite.x + ( playerSprite.width >> 1 ) - 16 + 1, playerSprite.y + ( playerSprite.height >> 1 ) - 16 + 1 );
                        starSprite.draw( graphics );
                        break;
                    case 5:
                        crystalSprite.frameIndex = 0;
                        crystalSprite.setPosition( playerSprite.x + ( playerSprite.width >> 1 ) - 16 + 1, playerSprite.y + ( playerSprite.height >> 1 ) - 16 + 1 );
                        crystalSprite.draw( graphics );
                        break;
                    case 6:
                        hoopSprite.frameIndex = 0;
                        hoopSprite.setPosition( playerSprite.x + ( playerSprite.width >> 1 ) - 16 + 1, playerSprite.y + ( playerSprite.height >> 1 ) - 16 + 1 );
                        hoopSprite.draw( graphics );
                        break;
                    default:
                        break;
                }
            }
        }
        else if( GameScreen.elapsedSeconds - playerBall.shot[ 5 ] > 40 ) {
            // Without a special attack, frame 2 appears once more than 40 ticks have passed since
            // shot[5], vertically centred using the height from getBounds(3).
            playerSprite.frameIndex = 2;
            playerSprite.setPosition( playerSprite.x + 1, playerSprite.y + ( playerSprite.height >> 1 ) - ( playerSprite.data.getBounds( 3 )[ 3 ] >> 1 ) );
            playerSprite.draw( graphics );
        }

        // health glyph and bar, mirrored energy glyph and bar
        int barLength = ( ( LEGOBionicle.screenWidth - 8 - playerSprite.width ) / 2 );
        // Each bar gets half of what is left after the centre sprite and 8 px of margins: a 176 px
        // screen and a 40 px sprite give (176 - 8 - 40) / 2 = 64.
        int barTop = playerSprite.data.getBounds( 4 )[ 3 ] + 4;

        // Health blinks (hidden while the tick modulo 10 is 0 to 5) only when it is between 1 and
        // 50; higher values and an empty bar stay steady.
        if( playerBall.health > 50 || GameScreen.elapsedSeconds % 10 > 5 || playerBall.health <= 0 ) {

            GameScreen.drawProgressBar( graphics, 2, 2, barLength, barTop, playerBall.health, Chaser.maxHealth, 0, 0xff0000 );

            playerSprite.frameIndex = 3;
            playerSprite.setPosition( 4, 4 );
            playerSprite.draw( graphics );
        }

        // Energy follows the same blink rule with a threshold of 25 and fills from the right side
        // of the screen.
        if( playerBall.energy > 25 || GameScreen.elapsedSeconds % 10 > 5 || playerBall.energy <= 0 ) {
            GameScreen.drawProgressBar( graphics, LEGOBionicle.screenWidth - 2 - barLength, 2, barLength, barTop, playerBall.energy, playerBall.maxEnergy, 0, 16764180 );

            playerSprite.frameIndex = 4;
            playerSprite.setPosition( LEGOBionicle.screenWidth - 2 - barLength + 2, 4 );
            playerSprite.draw( graphics );
        }

        // lap counter and minimap
        if( introActive == false && finishFrame == -1 && GameScreen.gameRunning == false ) {
            // The lap counter and minimap show only during the race itself: not in the intro, not
            // after lock-in, and not while GameScreen is marked running.
            playerSprite.frameIndex = 1;
            playerSprite.setPosition( 2, LEGOBionicle.screenHeight - playerSprite.data.getBounds( 2 )[ 3 ] - 1 );
            playerSprite.draw( graphics );

            // The player's label field doubles as scratch text: first the lap count capped at the
            // goal, then the goal itself. With 3 of 5 laps, the HUD draws 3, the separator frame,
            // then 5.
            playerBall.label = "" + Math.min( playerBall.laps, goalCount );
            drawDigits( graphics, 2 + playerSprite.data.getBounds( 3 )[ 2 ] + 2, LEGOBionicle.screenHeight - ( playerSprite.data.getBounds( 2 )[ 3 ] >> 1 ) - 2 - ( scoreDigitSprite.height >> 1 ), playerBall.label );

            scoreDigitSprite.frameIndex = scoreDigitSprite.duration - 1;
            scoreDigitSprite.setPosition( 2 + scoreDigitSprite.width + playerSprite.data.getBounds( 2 )[ 2 ] + 2, LEGOBionicle.screenHeight - ( playerSprite.data.getBounds( 2 )[ 3 ] >> 1 ) - 2 - ( scoreDigitSprite.height >> 1 ) );
            scoreDigitSprite.draw( graphics );

            // c places the goal digits after the lap digits plus one digit width taken by the
            // separator frame.
            int c = 2 + scoreDigitSprite.width * ( playerBall.label.length() + 1 ) + playerSprite.data.getBounds( 2 )[ 2 ] + 2;
            playerBall.label = "" + goalCount;
            drawDigits( graphics, c, LEGOBionicle.screenHeight - ( playerSprite.data.getBounds( 2 )[ 3 ] >> 1 ) - 2 - ( scoreDigitSprite.height >> 1 ), playerBall.label );

            drawMinimap( graphics, 0, 0 );

            if( !GameScreen.gameRunning && !introActive ) {
                pointerSprite.frameIndex = 4;
                pointerSprite.setPosition( LEGOBionicle.screenWidth - 2 - 15, LEGOBionicle.screenHeight - 15 - 2 );
                pointerSprite.draw( graphics );
            }
        }
    }

    private static void drawDigits( Graphics graphics, int startX, int startY, String digits ) {
        for( int i = 0; i < digits.length(); i++ ) {

            // Subtracting 48 maps '0'..'9' to frames 0..9, so only digit strings give valid
            // frames.
            scoreDigitSprite.frameIndex = digits.charAt( i ) - 48;
            scoreDigitSprite.setPosition( startX + scoreDigitSprite.width * i, startY );
            scoreDigitSprite.draw( graphics );
        }

    }

    // track outline and ball dots, scaled down by 32
    private static void drawMinimap( Graphics graphics, int mapX, int mapY ) {
        // Places the map so its bottom sits 4 px above the lap counter. World positions are
        // divided by 32 and shifted 2 px in from the left edge.
        int top = LEGOBionicle.screenHeight - playerSprite.data.getBounds( 2 )[ 3 ] - 2 - 2 - ( ( mapHeight * cellHeight ) >> 5 );
        graphics.setColor( 16777215 );

        for( int i = 0; i < waypoints.length - 1; i++ ) {
            graphics.drawLine( ( waypoints[ i ][ 0 ] >> 5 ) + 2, ( waypoints[ i ][ 1 ] >> 5 ) + top, ( waypoints[ i + 1 ][ 0 ] >> 5 ) + 2, ( waypoints[ i + 1 ][ 1 ] >> 5 ) + top );
        }

        // Closes the loop from the last waypoint back to the first.
        graphics.drawLine( ( waypoints[ waypoints.length - 1 ][ 0 ] >> 5 ) + 2, ( waypoints[ waypoints.length - 1 ][ 1 ] >> 5 ) + top, ( waypoints[ 0 ][ 0 ] >> 5 ) + 2, ( waypoints[ 0 ][ 1 ] >> 5 ) + top );

        for( int i = 0; i < balls.length; i++ ) {

            graphics.setColor( 0 );
            // Each racer is a 4 x 4 dark square with a 2 x 2 coloured centre: white for computer
            // racers and a different colour for the player.
            graphics.fillRect( ( balls[ i ].posX >> 5 ) - 1 + 2, ( balls[ i ].posY >> 5 ) - 1 + top, 4, 4 );
            if( balls[ i ].computerControlled ) {
                graphics.setColor( 16777215 );
            }
            else {
                graphics.setColor( 45820 );
            }

            graphics.fillRect( ( balls[ i ].posX >> 5 ) - 1 + 2 + 1, ( balls[ i ].posY >> 5 ) - 1 + top + 1, 2, 2 );
        }
    }

    // add effect: start, end, owner
    public static int[] addEffect( short type, int effectAX, int effectAY, int effectBX, int effectBY, int owner ) {

        // For types 0-2, the B values are the per-tick step: B x goes into [3] and B y into [2],
        // and updateShots applies them as p[0] += p[3], p[1] += p[2]. Types 4-6 only clear the
        // target. The slot is returned so callers can set more fields, and the 30-entry ring
        // overwrites the oldest entry.
        int[][] p = effects;
        int idx = effectIndex;
        switch( type ) {
            case 0:
            case 1:
            case 2:
                p[ idx ][ 0 ] = effectAX;
                p[ idx ][ 1 ] = effectAY;
                p[ idx ][ 3 ] = effectBX;
                p[ idx ][ 2 ] = effectBY;
                p[ idx ][ 7 ] = -1;
                break;

            // attack auras following their owner
            case 4:
            case 5:
            case 6:
                p[ idx ][ 8 ] = -1; // current target
                p[ idx ][ 7 ] = -1;
                break;
            default:
                break;
        }

        p[ idx ][ 5 ] = GameScreen.elapsedSeconds;
        p[ idx ][ 4 ] = type;
        p[ idx ][ 6 ] = owner;
        effectIndex++;
        effectIndex %= effects.length;
        return p[ idx ];
    }

    private static void addProjectile( short type, int ppx, int ppy, int ppEndX, int ppEndY ) {
        // Emitter phases fall in 0..149, so separate emitters fire at different points in their
        // cycle. Rails store their end point instead of a phase.
        switch( type ) {
            // emitters with a random phase
            case 0:
            case 4:
                projectiles[ projectileIndex ][ 0 ] = ppx;
                projectiles[ projectileIndex ][ 1 ] = ppy;
                projectiles[ projectileIndex ][ 3 ] = Math.abs( LEGOBionicle.random.nextInt() ) % 150;
                break;

            // laser rail end points
            case 1:
                projectiles[ projectileIndex ][ 0 ] = ppx;
                projectiles[ projectileIndex ][ 1 ] = ppy;
                projectiles[ projectileIndex ][ 3 ] = ppEndX;
                projectiles[ projectileIndex ][ 4 ] = ppEndY;
                break;
            case 2:
                projectiles[ projectileIndex ][ 0 ] = ppx;
                projectiles[ projectileIndex ][ 1 ] = ppy;
                projectiles[ projectileIndex ][ 3 ] = Math.abs( LEGOBionicle.random.nextInt() % 150 );
                break;
            case 6:
                projectiles[ projectileIndex ][ 0 ] = ppx;
                projectiles[ projectileIndex ][ 1 ] = ppy;
                projectiles[ projectileIndex ][ 3 ] = Math.abs( LEGOBionicle.random.nextInt() % 150 );
                break;
            default:
                break;
        }
        // The type is written for every call, including unknown types, and the index moves on to
        // the next slot.
        projectiles[ projectileIndex ][ 2 ] = type;
        projectileIndex++;
    }

    /**
     * One type-21 particle for each of the 12 directions, starting at offset (0, 0). drawEffects
     * adds the owner's current centre, so the ring expands around a moving racer.
     */
    private void spawnRing( int x, int y, int offender ) {
        for( int i = 0; i < pointCoords.length >> 1; i++ ) {
            spawnBullet( ( short ) 21, x, y, i, offender, false );

        }
    }

    /**
     * Sparkles are placed in world pixels, not 1/256 units, with the type in [8] and the spawn
     * tick in [9]; the six slots are reused in turn.
     */
    private static void addSparkle( int x, int y, int idx ) {
        sparkles[ sparkIndex ][ 0 ] = x;
        sparkles[ sparkIndex ][ 1 ] = y;
        sparkles[ sparkIndex ][ 8 ] = idx;
        sparkles[ sparkIndex ][ 9 ] = GameScreen.elapsedSeconds;

        sparkIndex++;
        sparkIndex %= sparkles.length;
    }

    // spawn a particle into the enemy or player pool
    public static void spawnBullet( short type, int x, int y, int points_a, int points_b, boolean offense ) {
        // offense false writes to enemyShots, drawn under the racers; true writes to playerShots,
        // drawn over them. The index advances before the slot is used.
        int[][] p = null;
        int idx = 0;
        if( offense == false ) {
            p = enemyShots;
            enemyShotIndex++;
            enemyShotIndex %= enemyShots.length;
            idx = enemyShotIndex;
        }
        else {
            p = playerShots;
            playerShotIndex++;
            playerShotIndex %= playerShots.length;
            idx = playerShotIndex;
        }

        int t = 0;
        switch( type ) {
            // line; flagged when it starts on ground tile
            case 0:
                // Type 0 is a line from (x, y) to (points_a, points_b) in world pixels. [2]
                // records whether the start tile has any ground, which drawEffects uses to choose
                // the palette on levels 10 and up.
                if( ( ( t = tileAt( x, y ) & 0xff ) != 0 ) ) {
                    p[ idx ][ 2 ] = 1;
                }
                else {
                    p[ idx ][ 2 ] = 0;
                }
                p[ idx ][ 0 ] = x;
                p[ idx ][ 1 ] = y;
                p[ idx ][ 4 ] = points_a;
                p[ idx ][ 6 ] = points_b;
                break;

            // directional sparks
            case 1:
            case 6:
                // The position is in 1/256 px. A positive points_a sets [5] to -1, which
                // updateBullets turns into motion toward +x. A positive points_b sets [7] to 1, so
                // the spark starts in the falling branch. Each speed is the input's magnitude plus
                // a random -499..499.
                p[ idx ][ 0 ] = ( x << 8 );
                p[ idx ][ 1 ] = ( y << 8 );
                if( points_a > 0 ) {
                    p[ idx ][ 5 ] = -1;
                }
                else {
                    p[ idx ][ 5 ] = 1;
                }
                if( points_b > 0 ) {
                    p[ idx ][ 7 ] = 1;
                }
                else {
                    p[ idx ][ 7 ] = -1;
                }
                p[ idx ][ 2 ] = Math.abs( points_a ) + ( p[ idx ][ 5 ] * LEGOBionicle.random.nextInt() % 500 );
                p[ idx ][ 3 ] = Math.abs( points_b ) + LEGOBionicle.random.nextInt() % 500;
                break;

            case 2: { // thrown up to a random side, then falling
                p[ idx ][ 0 ] = ( x << 8 );
                p[ idx ][ 1 ] = ( y << 8 );
                int bb = LEGOBionicle.random.nextInt();
                if( bb > 0 ) {
                    p[ idx ][ 5 ] = -1;
                }
                else {
                    p[ idx ][ 5 ] = 1;
                }
                p[ idx ][ 7 ] = -1;
                // Horizontal speed 200..699 and initial rise 1000..2999, in 1/256 px per tick,
                // both derived from the same random value bb, whose sign also picks the side.
                p[ idx ][ 2 ] = 200 + Math.abs( bb ) % 500;
                p[ idx ][ 3 ] = 1000 + Math.abs( bb ) % 2000;
                break;
            }
            // random drift
            case 5:
            case 8:
            case 15:
            case 20:
                // Type 15 drifts more slowly, up to ±119 per axis; the other types drift up to
                // ±299, in 1/256 px per tick.
                if( type != 15 ) {
                    p[ idx ][ 2 ] = ( LEGOBionicle.random.nextInt() % 300 );
                    p[ idx ][ 3 ] = LEGOBionicle.random.nextInt() % 300;
                }
                else {
                    p[ idx ][ 2 ] = ( LEGOBionicle.random.nextInt() % 120 );
                    p[ idx ][ 3 ] = LEGOBionicle.random.nextInt() % 120;
                }
                p[ idx ][ 0 ] = ( x << 8 );
                p[ idx ][ 1 ] = ( y << 8 );
                break;

            // vertical stream, direction from points_a
            case 7:
                p[ idx ][ 2 ] = ( LEGOBionicle.random.nextInt() % 100 );
                // points_a sets the vertical direction: 1 gives 1000..1299 (down) and -1 gives
                // -1000..-701 (up). The sideways drift is ±99.
                p[ idx ][ 3 ] = ( points_a * 1000 + Math.abs( LEGOBionicle.random.nextInt() % 300 ) );
                p[ idx ][ 1 ] = ( y << 8 );
                p[ idx ][ 0 ] = ( x << 8 );
                break;
            // rising sparks
            case 10:
                // Small sideways drift of ±39 and an upward speed of 0..299.
                p[ idx ][ 2 ] = ( LEGOBionicle.random.nextInt() % 40 );
                p[ idx ][ 3 ] = -Math.abs( LEGOBionicle.random.nextInt() % 300 );
                p[ idx ][ 0 ] = ( x << 8 );
                p[ idx ][ 1 ] = ( y << 8 );
                break;

            case 14: { // thrown up to a random side, then falling
                p[ idx ][ 0 ] = ( x << 8 );
                p[ idx ][ 1 ] = ( y << 8 );
                int bb = LEGOBionicle.random.nextInt();
                if( bb > 0 ) {
                    p[ idx ][ 5 ] = -1;
                }
                else {
                    p[ idx ][ 5 ] = 1;
                }
                p[ idx ][ 7 ] = -1;
                // A narrower spread than type 2 (150..249 across) but a higher throw (3500..4499);
                // updateBullets also slows it by 1/8 per tick instead of 1/4.
                p[ idx ][ 2 ] = 150 + Math.abs( bb ) % 100;
                p[ idx ][ 3 ] = 3500 + Math.abs( bb ) % 1000;
                break;
            }

            // floating bonus value rising
            case 19:
                // Rises 300/256 px per tick straight up, which is about 58 px over its 50-tick
                // life.
                p[ idx ][ 2 ] = 0;
                p[ idx ][ 3 ] = -300;
                p[ idx ][ 0 ] = ( x << 8 );
                p[ idx ][ 1 ] = ( y << 8 );
                break;

            // ring burst around a ball
            case 21:
                p[ idx ][ 0 ] = ( x << 8 );
                p[ idx ][ 1 ] = ( y << 8 );
                // Direction k reads pointCoords[2k] and [2k + 1], doubled. The position stays
                // relative to the racer whose index is kept in [6].
                p[ idx ][ 2 ] = pointCoords[ points_a << 1 ] << 1;// direction x
                p[ idx ][ 3 ] = pointCoords[ ( points_a << 1 ) + 1 ] << 1;// direction y
                p[ idx ][ 6 ] = points_b;// ball index
                break;
            default:
                break;
        }

        // The type and spawn tick are written for every call. The age checks in updateBullets and
        // the frame choices in drawEffects both read [9].
        p[ idx ][ 8 ] = type;
        p[ idx ][ 9 ] = GameScreen.elapsedSeconds;

    }

    // draw loop for particle pools
    private static void drawEffects( Graphics graphics, int[][] p ) {
// bx/by hold a type-0 line's end point, and dy below is the particle's age in ticks, which several
// cases turn into animation frames.
int ax,ay,bx,by,dx, dy;

        for( int i = 0; i < p.length; i++ ) {
            if( p[ i ][ 8 ] == -1 ) {
                continue;
            }

            ax = p[ i ][ 0 ];
            ay = p[ i ][ 1 ];
            bx = p[ i ][ 4 ];
            by = p[ i ][ 6 ];

            dx = p[ i ][ 9 ];
            dy = GameScreen.elapsedSeconds - dx;

            switch( p[ i ][ 8 ] ) {
                case 0:
                    // Lines fade by age through the 12-step palette. On levels 10 and up, lines
                    // that started on ground use the B palette.
                    if (p[i][2] != 0 && currentLevel >= 10)
                        graphics.setColor(lineColorsB[GameScreen.elapsedSeconds - p[i][9]]);
                    else
                        graphics.setColor(lineColorsA[GameScreen.elapsedSeconds - p[i][9]]);

                    // Type-0 and gate-flash coordinates are plain world pixels, so only the camera
                    // offset is subtracted. The other types shift their 1/256 position right by 8
                    // first.
                    graphics.drawLine(ax - smoothX, ay - smoothY, bx - smoothX, by - smoothY);

                    break;

                case 1:
                    graphics.setColor( sparkColor );
                    graphics.fillRect( ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 2, 2 );
                    break;

                case 2:
                    graphics.setColor( 0xffff00 );
                    graphics.fillRect( ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 2, 2 );
                    break;

                case 5:
                    graphics.setColor( 16777215 );
                    graphics.fillRect( ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 2, 2 );
                    break;
                case 6:
                    graphics.setColor( 7829503 );
                    graphics.fillRect( ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 2, 2 );
                    break;

                case 7: {
                    int sp = 0;
                    // sp is age / 4. Frames run 2, 1, 0 for ages 0..11 and then 0, 1, 2 for ages
                    // 12..23, the last tick before type 7 is freed.
                    if( ( sp = dy / 4 ) < 3 ) {
                        explosionSprite.frameIndex = 2 - sp;
                    }
                    else {
                        explosionSprite.frameIndex = ( sp ) - 3;
                    }
                    explosionSprite.setPosition( ( ax >> 8 ) - smoothX - ( explosionSprite.width >> 1 ) + 2, ( ay >> 8 ) - smoothY - ( explosionSprite.height >> 1 ) );
                    explosionSprite.draw( graphics );
                    break;
                }

                case 8:
                    // The bomb frame advances every 6 ticks; type 8 lives 15 ticks, so frames 0, 1
                    // and 2 show.
                    bombSprite.frameIndex = dy / 6;
                    bombSprite.setPosition( ( ax >> 8 ) - smoothX - ( bombSprite.width >> 1 ), ( ay >> 8 ) - smoothY - ( bombSprite.height >> 1 ) );
                    bombSprite.draw( graphics );
                    break;

                case 10:
                    // Counts down 3, 2, 1, 0 at 8-tick steps over the 30-tick life of type 10.
                    fuseSprite.frameIndex = 3 - ( dy / 8 );
                    fuseSprite.setPosition( ( ax >> 8 ) - smoothX - ( fuseSprite.width >> 1 ), ( ay >> 8 ) - smoothY - ( fuseSprite.height >> 1 ) );
                    fuseSprite.draw( graphics );
                    break;
                case 14:

                    graphics.setColor( 0xffff00 );
                    graphics.fillRect( ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 3, 3 );

                    break;

                case 15:
                    graphics.setColor( 0xffff00 );
                    graphics.fillRect( ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 2, 2 );
                    break;
                case 19:
                    graphics.setColor( 255, 255, 255 );
                    graphics.setFont( LEGOBionicle.font );
                    // Prints the current bonusPoints value rather than a number stored in the
                    // slot.
                    graphics.drawString( "" + bonusPoints, ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 0 );
                    break;
                case 20:

                    graphics.setColor( 16766595 );

                    graphics.fillRect( ( ax >> 8 ) - smoothX, ( ay >> 8 ) - smoothY, 2, 2 );

                    break;

                // ring burst dots relative to their ball
                case 21:

                    // The colour cycles with the global tick. The position adds the owner's
                    // current centre to the dot's relative offset.
                    graphics.setColor( gradientColors[ 0 ][ GameScreen.currentTick % gradientColors[ 0 ].length ] );
                    graphics.fillRect( ( ballsByIndex[ p[ i ][ 6 ] ].posX + ( ax >> 8 ) - smoothX ), ( ballsByIndex[ p[ i ][ 6 ] ].posY + ( ay >> 8 ) - smoothY ), 2, 2 );
                    break;
                // horizontal gate flash
                case 22:
                    graphics.setColor( 255, 255, 255 );
                    // 224 px is 7 tiles of 32, the length of one gate row written by loadLevel.
                    // The horizontal bar sits 6 px below its anchor, and the vertical one 6 px to
                    // the right.
                    graphics.drawRoundRect( ax - smoothX, ay - smoothY + 6, 224, 10, 8, 8 );
                    break;
                // vertical gate flash
                case 23:
                    graphics.setColor( 255, 255, 255 );
                    graphics.drawRoundRect( ax - smoothX + 6, ay - smoothY, 10, 224, 8, 8 );
                    break;
                default:
                    break;
            }

        }

    }

    // shots and attack auras
    private static void drawShots( Graphics graphics, int[][] p ) {

        for( int i = 0; i < p.length; i++ ) {
            if( p[ i ][ 4 ] == -1 ) {
                continue;
            }

            switch( p[ i ][ 4 ] ) {
                case 0:
                case 1:
                case 2:
                    // The path frame equals the shot type 0..2, centred on the shot's position.
                    pathSprite.frameIndex = p[ i ][ 4 ];

                    pathSprite.setPosition( p[ i ][ 0 ] - smoothX - ( pathSprite.width >> 1 ), p[ i ][ 1 ] - smoothY - ( pathSprite.height >> 1 ) );
                    pathSprite.draw( graphics );
                    break;

                case 4:
                case 5:
                case 6: {

                    // lightning from the owner to its current target
                    graphics.setColor( 16777215 );
                    int xx = ballsByIndex[ p[ i ][ 6 ] ].posX - smoothX;
                    int yy = ballsByIndex[ p[ i ][ 6 ] ].posY - smoothY;

                    // Lightning is drawn only while a target exists and is not chargedUp. It is
                    // drawn twice per frame, with fresh random jitter each time, for a thicker,
                    // flickering bolt.
                    if( p[ i ][ 8 ] != -1 && ballsByIndex[ p[ i ][ 8 ] ].chargedUp == false ) {

                        int bx = ballsByIndex[ p[ i ][ 8 ] ].posX - smoothX;
                        int by = ballsByIndex[ p[ i ][ 8 ] ].posY - smoothY;
                        int set = 0;
                        // Type 4 uses palette row 1, type 5 row 2, and type 6 keeps row 0.
                        if( p[ i ][ 4 ] == 4 ) {
                            set = 1;
                        }
                        else if( p[ i ][ 4 ] == 5 ) {
                            set = 2;
                        }
                        drawLightning( graphics, xx, yy, bx, by, 6, false, set );
                        drawLightning( graphics, xx, yy, bx, by, 6, false, set );
                    }
                    if( p[ i ][ 4 ] == 4 ) {
                        drawSpinner( graphics, xx, yy );
                    }
                    else if( p[ i ][ 4 ] == 5 ) {
                        drawPulse( graphics, xx, yy );
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // emitters and laser rails
    private static void drawHazards( Graphics graphics, int[][] p ) {
        // One cycle is 150 + hazardWindow = 230 ticks. An emitter's lightning shows while timing
        // is in (phase, phase + 80], the same window in which updateHazards pulls racers; with
        // phase 100 that is ticks 101..180 of each cycle.
        int timing = GameScreen.elapsedSeconds % ( 150 + hazardWindow );
        for( int i = 0; i < p.length; i++ ) {
            if( p[ i ][ 2 ] == -1 )
                continue;

            int x = p[ i ][ 0 ], y = p[ i ][ 1 ], width = p[ i ][ 3 ], height = p[ i ][ 4 ];

            switch( p[ i ][ 2 ] ) {

                case 0:
                    // Row 0 of frameData drives type 0 and row 1 drives type 4, advancing every 4
                    // ticks; each entry minus one gives the sprite frame.
                    enemySprite.frameIndex = enemySprite.data.frameData[ 0 ][ ( GameScreen.elapsedSeconds >> 2 ) % enemySprite.data.frameData[ 0 ].length ] - 1;
                    // Snapped to the tile corner, then nudged 6 px left and 4 px up.
                    enemySprite.setPosition( ( ( x >> 5 ) << 5 ) - smoothX - 6, ( ( y >> 5 ) << 5 ) - smoothY - 4 );
                    enemySprite.draw( graphics );

                    if( timing > p[ i ][ 3 ] && timing <= p[ i ][ 3 ] + hazardWindow ) {
                        drawLightning( graphics, enemySprite.x + 18, enemySprite.y + 40, enemySprite.x + 27, enemySprite.y + 40, 10, false, 0 );
                    }
                    break;

                // laser rail, lit 50 of every 150 ticks
                case 1:
                    if( GameScreen.elapsedSeconds % 150 < 50 ) {
                        drawLightning( graphics, x - smoothX, y - smoothY, width - smoothX, height - smoothY, 10, false, 1 );

                        graphics.setColor( 16733525 );
                        // Odd ticks dot the outer stripe pair and even ticks the inner pair, so
                        // the stripes alternate from one frame to the next.
                        if( GameScreen.elapsedSeconds % 2 == 1 ) {
                            graphics.setStrokeStyle( 1 );
                        }
                        graphics.drawLine( x - smoothX, y - smoothY, width - smoothX, height - smoothY );
                        graphics.drawLine( x - smoothX, y - smoothY + 1, width - smoothX, height - smoothY + 1 );
                        graphics.setColor( 16711680 );
                        graphics.setStrokeStyle( 0 );
                        if( GameScreen.elapsedSeconds % 2 == 0 ) {
                            graphics.setStrokeStyle( 1 );
                        }
                        graphics.drawLine( x - smoothX, y - smoothY + 2, width - smoothX, height - smoothY + 2 );
                        graphics.drawLine( x - smoothX, y - smoothY - 1, width - smoothX, height - smoothY - 1 );
                        graphics.setStrokeStyle( 0 );
                    }
                    break;

                case 4:
                    enemySprite.frameIndex = enemySprite.data.frameData[ 1 ][ ( GameScreen.elapsedSeconds >> 2 ) % enemySprite.data.frameData[ 1 ].length ] - 1;
                    enemySprite.setPosition( ( ( x >> 5 ) << 5 ) - smoothX - 6, ( ( y >> 5 ) << 5 ) - smoothY - 4 );
                    enemySprite.draw( graphics );

                    if( timing > p[ i ][ 3 ] && timing <= p[ i ][ 3 ] + hazardWindow ) {
                        drawLightning( graphics, enemySprite.x + 20, enemySprite.y + 5, enemySprite.x + 29, enemySprite.y + 5, 10, false, 0 );
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // ground tiles and object layer around the view
    private static void drawBackground( Graphics graphics ) {
        // Tile range from the view's top-left to one past its bottom-right, in map cells. Cells
        // beyond the map's right or bottom edge are skipped inside the loop.
        int tileXStart = smoothX / cellWidth, tileXEnd = ( smoothX + LEGOBionicle.screenWidth ) / cellWidth + 1, tileYStart = smoothY / cellHeight, tileYEnd = ( smoothY + LEGOBionicle.screenHeight ) / cellHeight + 1;
        int tileType = 0, idx = 0;

        // clear colour of the level group
        switch( currentLevel ) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                graphics.setColor( 6340802 );
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                graphics.setColor( 7763252 );
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                graphics.setColor( 16742155 );
                break;
            default:
                break;
        }
        graphics.fillRect( 0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight );
        for( int i = tileXStart; i < tileXEnd; i++ ) {
            for( int j = tileYStart; j < tileYEnd; j++ ) {
                idx = j * mapWidth + i;
                if( i < mapWidth && j < mapHeight ) {
                    // The low byte picks the ground sprite. Byte 2, if non-zero, draws an object
                    // on top in the same pass, while top-byte objects come later in drawTileRange.
                    tileType = tileGrid[ idx ] & 0xff;
                    drawTileSprite( tileType, graphics, i << 5, j << 5, true );

                    tileType = ( tileGrid[ idx ] & 0xffffff ) >> 16;
                    if( tileType > 0 ) {
                        drawObjectSprite( tileType, graphics, i << 5, j << 5, true );
                    }
                }
            }
        }
    }

    // spawned objects in the top byte of the grid
    private static void drawTileRange( Graphics graphics, int x1, int y1, int x2, int y2, boolean deploy ) {

        int i = x1;
        int j = y1;

        int maxWidth = x1 + x2;
        int maxHeight = y1 + y2;

        // With deploy set, the range is clipped to the map and widened by one tile up and left
        // when not already at the edge, so the row and column just before the view are drawn too.
        if( deploy ) {
            if( maxWidth > mapWidth ) {
                maxWidth = mapWidth;
            }
            if( maxHeight > mapHeight ) {
                maxHeight = mapHeight;
            }
            if( x1 > 0 ) {
                x1--;
            }
            if( y1 > 0 ) {
                y1--;
            }
        }
        for( i = x1; i < maxWidth; i++ ) {
            for( j = y1; j < maxHeight; j++ ) {

                int idx = j * mapWidth + i;

                int v = tileGrid[ idx ] >>> 24;
                if( v > 0 ) {
                    drawObjectSprite( v, graphics, i << 5, j << 5, true );
                }
            }
        }
    }

    private static void drawTileSprite( int tileType, Graphics graphics, int x, int y, boolean camera ) {

        if( camera ) {
            x -= smoothX;
            y -= smoothY;
        }
        terrainSprite.transform = 0;
        // Returns early for 0 (no ground) and for 31 (drawn with the flag sprite). The listed ids
        // share a frame with a neighbouring id in spriteFrameMap and are drawn with transform 2: 3
        // uses frame 2 like 2, and 7 uses frame 5 like 6. transform is reset before each draw so
        // it never carries to the next tile.
        switch( tileType ) {
            case 0:
                return;

            case 3:
            case 7:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
            case 29:
                terrainSprite.frameIndex = spriteFrameMap[ tileType ];
                terrainSprite.transform = 2;
                break;
            case 31:
                flagSprite.frameIndex = 0;
                flagSprite.setPosition( x, y );
                flagSprite.draw( graphics );
                return;

            default:
                terrainSprite.frameIndex = spriteFrameMap[ tileType ];
                break;
        }
        terrainSprite.setPosition( x, y );
        terrainSprite.draw( graphics );

    }

    // overlay sprite by tile id
    public static void drawObjectSprite( int value, Graphics graphics, int x, int y, boolean camera ) {
        if( camera ) {
            x -= smoothX;
            y -= smoothY;
        }

        switch( value ) {

            // Ids 15 and 16 draw a fixed base frame plus a frame cycling each tick through three
            // frames, 2..4 or 5..7.
            case 15:
                enemySprite.frameIndex = 0;
                enemySprite.setPosition( x, y );
                enemySprite.draw( graphics );
                enemySprite.frameIndex = 2 + ( GameScreen.elapsedSeconds % 3 );
                enemySprite.draw( graphics );
                return;
            case 16:

                enemySprite.setPosition( x, y );
                enemySprite.frameIndex = 5 + ( GameScreen.elapsedSeconds % 3 );
                enemySprite.draw( graphics );

                enemySprite.frameIndex = 1;
                enemySprite.draw( graphics );
                return;
            case 23:
                // Pickups advance a frame every second tick, wrapping at the sprite's frame count.
                spinSprite.frameIndex = ( GameScreen.elapsedSeconds >> 1 ) % spinSprite.duration;
                spinSprite.setPosition( x, y );
                spinSprite.draw( graphics );
                return;

            case 24:
                crystalSprite.frameIndex = ( GameScreen.elapsedSeconds >> 1 ) % crystalSprite.duration;
                crystalSprite.setPosition( x, y );
                crystalSprite.draw( graphics );
                return;
            case 25:
                starSprite.frameIndex = ( GameScreen.elapsedSeconds >> 1 ) % starSprite.duration;
                starSprite.setPosition( x, y );
                starSprite.draw( graphics );
                return;
            case 27:
                hoopSprite.frameIndex = ( GameScreen.elapsedSeconds >> 1 ) % hoopSprite.duration;
                hoopSprite.setPosition( x, y );
                hoopSprite.draw( graphics );
                return;
            case 28:
                coinSprite.frameIndex = ( GameScreen.elapsedSeconds >> 1 ) % coinSprite.duration;
                coinSprite.setPosition( x, y );
                coinSprite.draw( graphics );
                return;

            case 42:
                arrowSprite.frameIndex = 0;
                arrowSprite.setPosition( x, y );
                arrowSprite.draw( graphics );
                return;

            case 43:
                arrowSprite.frameIndex = 1;
                arrowSprite.setPosition( x, y );
                arrowSprite.draw( graphics );
                return;

            case 44:
                arrowSprite.frameIndex = 2;// bobbing
                // The bob phase mixes the tick with the tile's world x, so neighbouring tiles of
                // this id bob out of step.
                arrowSprite.setPosition( x, y + Chaser.bobOffsets[ ( ( ( GameScreen.elapsedSeconds + x + smoothX ) >> 1 ) % Chaser.bobOffsets.length ) ] );
                arrowSprite.draw( graphics );
                return;
            case 45:
                enemySprite.frameIndex = 0;
                enemySprite.setPosition( x, y );
                enemySprite.draw( graphics );
                return;
            case 46:
                enemySprite.frameIndex = 1;
                enemySprite.setPosition( x, y );
                enemySprite.draw( graphics );
                return;

            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:

                // Ids 72..83 map to frames 0..11 of the number sheet; 87 and 88 further down
                // continue at frames 12 and 13.
                numberSprites.frameIndex = value - 72;
                numberSprites.setPosition( x, y );
                numberSprites.draw( graphics );
                return;

            case 84:
                labelSprite.frameIndex = ( value - 84 );
                labelSprite.setPosition( x, y );

                labelSprite.draw( graphics );
                return;
            case 85:
                // 85 cycles frames 6..10 and 86 cycles frames 1..5, every other tick, phased by
                // the tile's world position so adjacent tiles differ.
                labelSprite.frameIndex = 6 + ( ( x + smoothX + y + smoothY + GameScreen.elapsedSeconds ) >> 1 ) % 5;
                labelSprite.setPosition( x, y );

                labelSprite.draw( graphics );
                return;
            case 86:
                labelSprite.frameIndex = 1 + ( ( x + smoothX + y + smoothY + GameScreen.elapsedSeconds ) >> 1 ) % ( 5 );
                labelSprite.setPosition( x, y );

                labelSprite.draw( graphics );
                return;

            case 87:
            case 88:

                numberSprites.frameIndex = value - 75;

                numberSprites.setPosition( x, y );
                numberSprites.draw( graphics );
                return;
            case 104:
                pointerSprite.frameIndex = 0;
                pointerSprite.setPosition( x, y );
                pointerSprite.draw( graphics );
                break;
            default:
                break;
        }

    }

    // emitter particles and hazard hits on the balls
    private void updateHazards( int[][] proj ) {
        // First pass: emitters of types 2 and 6 spawn one type-7 particle per tick during their
        // 25-tick window in a 175-tick cycle. Type 2 emits 32 px below its anchor heading down,
        // and type 6 emits 4 px above it heading up.
        for( int i = 0; i < proj.length; i++ ) {
            int[] p = proj[ i ];
            if( p[ 2 ] == -1 )
                continue;

            switch( p[ 2 ] ) {
                case 2: {
                    int timing = GameScreen.elapsedSeconds % ( 150 + laserWindow );
                    if( timing > p[ 3 ] && timing <= p[ 3 ] + laserWindow ) {
                        spawnBullet( ( short ) 7, p[ 0 ] + 4, p[ 1 ] + 32, 1, -1, true );
                    }
                    break;
                }
                case 6: {
                    int timing = GameScreen.elapsedSeconds % ( 150 + laserWindow );
                    if( timing > p[ 3 ] && timing <= p[ 3 ] + laserWindow ) {
                        spawnBullet( ( short ) 7, p[ 0 ] + 18, p[ 1 ] - 4, -1, -1, true );
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Second pass: every racer against every live hazard, so one racer can be hit by several
        // hazards in the same tick.
        for( int j = 0; j < balls.length; j++ ) {

            for( int i = 0; i < proj.length; i++ ) {
                int[] p = proj[ i ];
                if( p[ 2 ] == -1 )
                    continue;
                switch( p[ 2 ] ) {

                    case 0:
                    case 4:

                        // Pull radius is 85 plus Chaser.cellSize. It applies only during the
                        // emitter's lit window and never during the intro or countdown.
                        // addPullFrom receives the hazard's slot index.
                        if( isWithinRadius( balls[ j ], p[ 0 ], p[ 1 ], 85 ) ) {
                            int timing = GameScreen.elapsedSeconds % ( 150 + hazardWindow );
                            if( introActive == false && countdownActive == false && timing > p[ 3 ] && timing <= p[ 3 ] + hazardWindow ) {
                                balls[ j ].addPullFrom( i );
                            }
                        }
                        break;

                    case 1: // 50 ticks lit, 100 ticks off

                        // A lit rail deals 10 damage each tick it touches a living racer and
                        // throws five type-15 sparks at the racer's x on the rail's y.
                        if( GameScreen.elapsedSeconds % 150 < 50 && touchesSegment( balls[ j ], p[ 0 ], p[ 1 ], p[ 3 ], p[ 4 ] ) ) {
                            balls[ j ].takeDamage( 10, -1, false );
                            for( int k = 0; k < 5; k++ ) {
                                spawnBullet( ( short ) 15, balls[ j ].posX, p[ 1 ], -1, -1, true );
                            }
                        }

                        break;

                    case 2:
                    case 6: {

                        int timing = GameScreen.elapsedSeconds % ( 150 + laserWindow );

                        // The hit window runs 23 ticks past the emit window. light simplifies to
                        // timing - phase, from 1 to 48.
                        if( timing > p[ 3 ] && timing <= p[ 3 ] + laserWindow + 23 ) {

                            int light = laserWindow - ( ( p[ 3 ] + laserWindow ) - timing );
                            // beam grows, then shrinks after the light window
                            int h = Math.min( ( ( light * 1150 ) >> 8 ), 96 );

                            // light 10 gives 11500 >> 8 = 44 px, and from light 21 on the height
                            // is capped at 96. After light 25 it shrinks: light 30 gives (25 - 5)
                            // * 1150 >> 8 = 89, and light 48 gives 8.
                            if( light > laserWindow ) {
                                h = Math.min( ( ( ( 25 - ( light - 25 ) ) * 1150 ) >> 8 ), 96 );
                            }
                            // Type 2 grows downward from 32 px below its anchor and, while
                            // shrinking, keeps its bottom at anchor + 128, so it retracts from the
                            // top. Type 6 grows upward from its anchor and, while shrinking, keeps
                            // its top at anchor - 96.
                            if( p[ 2 ] == 2 ) {

                                scratchRect.y = p[ 1 ] + 32;
                                if( light > laserWindow ) {
                                    scratchRect.y = p[ 1 ] + ( 128 - h );
                                }

                                scratchRect.x = p[ 0 ] - 8;
                            }
                            if( p[ 2 ] == 6 ) {

                                scratchRect.y = ( p[ 1 ] - h );
                                if( light > laserWindow ) {
                                    scratchRect.y = p[ 1 ] - 96;
                                }

                                scratchRect.x = p[ 0 ] + 8;
                            }

                            scratchRect.width = ( 32 );
                            scratchRect.height = h;

                            // central is the racer's hit box; each tick of overlap costs 10.
                            if( balls[ j ].central.intersects( scratchRect ) ) {
                                balls[ j ].takeDamage( 10, -1, false );
                            }

                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    // move shots, apply hits and attack auras
    private void updateShots( int[][] shots ) {

        for( int i = 0; i < shots.length; i++ ) {
            int[] p = shots[ i ];
            if( p[ 4 ] == -1 ) {
                continue;
            }

            switch( p[ 4 ] ) {
                case 0:
                case 1:
                case 2: {
                    // Shots last 40 ticks or until the player finishes. Clearing [4] does not end
                    // this pass, so an expiring shot still leaves a trail, moves and can hit once
                    // more.
                    if( GameScreen.elapsedSeconds - p[ 5 ] > 40 || playerBall.finished ) {
                        p[ 4 ] = -1;
                    }
                    // trail behind the moving shot
                    spawnBullet( ( short ) 20, p[ 0 ], p[ 1 ], -1, -1, false );
                    p[ 0 ] += p[ 3 ];
                    p[ 1 ] += p[ 2 ];

                    // Hit radius is 10 plus cellSize. There is no hit if no racer is in range, if
                    // the one found is the owner, or if justHurt reports a recent hit.
                    int a = findNearbyBall( p[ 0 ], p[ 1 ], 10, -1 );

                    if( a != -1 && ballsByIndex[ a ].index != p[ 6 ] && ballsByIndex[ a ].justHurt() == false ) {

                        // Damage is the owner's attack times 10. The hit spawns three thrown
                        // sparks and six rising ones into playerShots, over the racers.
                        ballsByIndex[ a ].takeDamage( ballsByIndex[ p[ 6 ] ].attack * 10, p[ 6 ], false );

                        p[ 4 ] = -1;

                        spawnBullet( ( short ) 2, p[ 0 ], p[ 1 ], -1, -1, true );
                        spawnBullet( ( short ) 2, p[ 0 ], p[ 1 ], -1, -1, true );
                        spawnBullet( ( short ) 2, p[ 0 ], p[ 1 ], -1, -1, true );

                        for( int j = 0; j < 6; j++ ) {
                            spawnBullet( ( short ) 10, p[ 0 ], p[ 1 ], -1, -1, true );
                        }
                    }

                    break;
                }

                // attack auras following their owner
                case 4:
                case 5:
                case 6: {
                    // Auras end after 40 ticks, when the owner dies, or when the player finishes.
                    // Otherwise they are re-centred on the owner each tick.
                    if( GameScreen.elapsedSeconds - p[ 5 ] > 40 || ballsByIndex[ p[ 6 ] ].deadAt != -1 || playerBall.finished == true ) {
                        p[ 4 ] = -1;
                        break;
                    }

                    p[ 0 ] = ballsByIndex[ p[ 6 ] ].posX;
                    p[ 1 ] = ballsByIndex[ p[ 6 ] ].posY;
                    // Type 6 emits a new 12-dot ring every 10 ticks of its life, counted from its
                    // spawn tick.
                    if( p[ 4 ] == ( 6 ) && ( GameScreen.elapsedSeconds - p[ 5 ] ) % 10 == 0 )
                        spawnRing( 0, 0, p[ 6 ] );

                    // The target is the first other living racer within 80 plus cellSize. It is
                    // stored in [8] so drawShots can aim the lightning, or -1 when there is none.
                    int a = findNearbyBall( p[ 0 ], p[ 1 ], 80, p[ 6 ] );
                    p[ 8 ] = a;
                    if( a != -1 && ballsByIndex[ a ].index != p[ 6 ] ) {

                        switch( p[ 4 ] ) {
                            case 4:// damage over time
                                ballsByIndex[ a ].takeDamage( 2, p[ 6 ], false );
                                break;
                            case 5:
                                // A kill counts when drainEnergy reports true and energy ends at
                                // or below 0 while the victim is still alive. Only the player's
                                // kills spawn the floating bonus note.
                                if( ballsByIndex[ a ].drainEnergy() && ballsByIndex[ a ].energy <= 0 && ballsByIndex[ a ].deadAt == -1 ) {
                                    ballsByIndex[ p[ 6 ] ].kills++;

                                    if( ballsByIndex[ p[ 6 ] ] == playerBall ) {
                                        // floating bonus note over the victim
                                        spawnBullet( ( short ) 19, ballsByIndex[ a ].posX, ballsByIndex[ a ].posY, -1, -1, true );
                                    }
                                }
                                break;
                            case 6:
                                // Halves the target's velocity every tick it stays in range, so
                                // three ticks leave an eighth.
                                ballsByIndex[ a ].velocity >>= 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // index of the first live ball within dist, or -1
    private int findNearbyBall( int x, int y, int dist, int exclude ) {
        // Returns the racer's index field, not its slot in balls, because balls is re-sorted;
        // callers resolve it through ballsByIndex.
        for( int i = 0; i < balls.length; i++ ) {
            if( balls[ i ].deadAt == -1 && isWithinRadius( balls[ i ], x, y, dist ) && ( exclude != balls[ i ].index ) ) {
                return balls[ i ].index;
            }
        }

        return -1;
    }

    // centre distance test against width plus the ball radius
    private static boolean isWithinRadius( Chaser ball, int x, int y, int width ) {
        if( ball.deadAt != -1 ) {
            return false;
        }
        int xa, ya;

        // Compares squared distances to avoid a root. With width 85, a point counts when dx² + dy²
        // < (85 + cellSize)². Dead racers never count.
        int dx = ( xa = ( x - ( ball.posX ) ) ) * xa + ( ya = ( y - ( ball.posY ) ) ) * ya;
        int w = ( width + Chaser.cellSize ) * ( width + Chaser.cellSize );

        if( w > dx )
            return true;
        return false;
    }

    // segment test; y1 == y2 means horizontal
    private static boolean touchesSegment( Chaser ball, int x1, int y1, int x2, int y2 ) {

        if( ball.deadAt != -1 )
            return false;

        boolean horizontal, between;
        horizontal = between = false;

        // Handles axis-aligned segments: equal y means horizontal and checks the x span, otherwise
        // the y span is checked. Inside the span, the racer touches when the magnitude from
        // GameScreen.pointSide is below cellSize + 4.
        if( y1 == y2 ) {
            horizontal = true;
        }

        if( horizontal && Math.min( x1, x2 ) <= ( ball.posX ) && ( ball.posX ) <= Math.max( x1, x2 ) ) {
            between = true;

        }

        if( horizontal == false && Math.min( y1, y2 ) <= ( ball.posY ) && ( ball.posY ) <= Math.max( y1, y2 ) ) {
            between = true;
        }

        if( between ) {
            if( Math.abs( GameScreen.pointSide( ball.posX, ball.posY, x1, y1, x2, y2 ) ) < Chaser.cellSize + 4 ) {

                return true;
            }
        }

        return false;
    }

    // move particles and expire them by age
    private void updateBullets( int[][] shots ) {
        for( int i = 0; i < shots.length; i++ ) {

            int[] p = shots[ i ];
            if( p[ 8 ] == -1 ) {
                continue;
            }

            switch( shots[ i ][ 8 ] ) {

                case 0:
                    // Type-0 lines live 11 ticks, which matches the palette indices 0..10 used
                    // when they are drawn.
                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 11 ) {
                        shots[ i ][ 8 ] = -1;
                    }
                    break;
                // rise, then fall
                case 1:
                case 6:
                    if( p[ 2 ] != 0 ) {

                        if( p[ 5 ] > 0 ) {
                            p[ 0 ] -= p[ 2 ];
                        }
                        else {
                            p[ 0 ] += p[ 2 ];
                        }

                    }

                    // Rises while the vertical speed is 120 or more, losing 1/32 each tick. Below
                    // 120 it flips to falling, and the speed grows by 1/64 per tick until the slot
                    // is freed at age 10.
                    if( p[ 3 ] >= 120 && p[ 7 ] == -1 ) {
                        p[ 1 ] -= p[ 3 ];
                        p[ 3 ] -= p[ 3 ] / 32;
                    }
                    else if( p[ 3 ] < 120 && p[ 7 ] == -1 ) {
                        p[ 7 ] = 1;
                    }
                    else {
                        if( GameScreen.elapsedSeconds - p[ 9 ] < 10 ) {
                            p[ 1 ] += p[ 3 ];
                            p[ 3 ] += p[ 3 ] / 64;
                        }

                    }

                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 10 ) {
                        p[ 2 ] = 0;
                        p[ 3 ] = 0;
                        p[ 8 ] = -1;
                    }
                    break;

                case 2:
                case 14: // same physics, leaving a trail
                    // Every second tick a thrown particle leaves a trail particle at its pixel
                    // position: type 10 behind type 2, and type 15 behind type 14.
                    if( GameScreen.elapsedSeconds % 2 == 0 ) {

                        if( p[ 8 ] == 2 ) {
                            spawnBullet( ( short ) 10, p[ 0 ] >> 8, p[ 1 ] >> 8, -1, -1, true );
                        }
                        if( p[ 8 ] == 14 ) {
                            spawnBullet( ( short ) 15, p[ 0 ] >> 8, p[ 1 ] >> 8, -1, -1, true );
                        }
                    }

                    if( shots[ i ][ 2 ] != 0 ) {

                        if( shots[ i ][ 5 ] > 0 ) {

                            p[ 0 ] -= p[ 2 ];
                        }
                        else {
                            p[ 0 ] += p[ 2 ];
                        }

                    }

                    if( shots[ i ][ 3 ] >= 120 && p[ 7 ] == -1 ) {
                        // Type 2 loses a quarter per tick, rising by 1000, 750, 563, 423, 318,
                        // 239, 180 and 135. Once the speed reaches 102 it flips, then falls at
                        // 102, 127, 158 and so on.
                        p[ 1 ] -= p[ 3 ];
                        if( p[ 8 ] == 2 )
                            p[ 3 ] -= p[ 3 ] >> 2;
                        if( p[ 8 ] == 14 )
                            p[ 3 ] -= p[ 3 ] >> 3;
                    }
                    else if( shots[ i ][ 3 ] < 120 && p[ 7 ] == -1 ) {
                        p[ 7 ] = 1;
                    }
                    else if( p[ 7 ] == 1 ) {

                        p[ 1 ] += p[ 3 ];

                        if( p[ 8 ] == 2 )
                            p[ 3 ] += p[ 3 ] >> 2;
                        if( p[ 8 ] == 14 )
                            p[ 3 ] += p[ 3 ] >> 3;

                    }
                    // Type 2 is freed after 20 ticks and type 14 after 50.
                    if( p[ 8 ] == 2 && GameScreen.elapsedSeconds - p[ 9 ] > 20 ) {
                        shots[ i ][ 8 ] = -1;
                    }

                    if( p[ 8 ] == 14 && GameScreen.elapsedSeconds - p[ 9 ] > 50 ) {
                        shots[ i ][ 8 ] = -1;
                    }

                    break;
                case 5:
                case 7:
                case 8:
                case 10:
                case 15:
                case 19: // floating bonus value
                case 20:
                case 21:
                    // [7], [10] and [11] hold a bounce state. [7] becomes 1 once [11] is 256 or
                    // less. When [10] drops below zero, [7] resets to -1 and [11] and both speeds
                    // are halved.
                    if( shots[ i ][ 11 ] <= 256 && shots[ i ][ 7 ] == -1 ) {

                        shots[ i ][ 7 ] = 1;
                    }
                    else if( shots[ i ][ 7 ] == 1 && shots[ i ][ 10 ] < 0 ) {
                        shots[ i ][ 10 ] = 0;
                        shots[ i ][ 7 ] = -1;
                        // halve the motion on each bounce
                        shots[ i ][ 11 ] >>= 1;
                        shots[ i ][ 2 ] >>= 1;
                        shots[ i ][ 3 ] >>= 1;
                    }
                    else if( shots[ i ][ 7 ] == -1 || shots[ i ][ 7 ] == 1 ) {
                        // s is a quarter of [11] signed by [7]. [11] changes by s, and [10]
                        // changes by -[7] * [11].
                        int s = ( ( shots[ i ][ 7 ] * ( shots[ i ][ 11 ] >> 2 ) ) );
                        shots[ i ][ 11 ] += s;
                        shots[ i ][ 10 ] += ( -1 * shots[ i ][ 7 ] ) * shots[ i ][ 11 ];
                    }

                    shots[ i ][ 0 ] += shots[ i ][ 2 ];
                    shots[ i ][ 1 ] += shots[ i ][ 3 ];
                    // Once both speeds are under 8 (1/32 px per tick), the particle stops but
                    // stays drawn until its age limit.
                    if( Math.abs( shots[ i ][ 2 ] ) < 8 && Math.abs( shots[ i ][ 3 ] ) < 8 ) {
                        shots[ i ][ 11 ] = 0;
                        shots[ i ][ 2 ] = 0;
                        shots[ i ][ 3 ] = 0;
                    }
                    // Lifetimes in ticks: types 5 and 20 last 40, 7 lasts 23, 15 lasts 25, 8 lasts
                    // 15, 10 lasts 30, 19 lasts 50 and 21 lasts 20. The final test at 70 frees any
                    // type in this group that reaches that age.
                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 40 ) {
                        if( p[ 8 ] == ( 5 ) || p[ 8 ] == ( 20 ) )
                            shots[ i ][ 8 ] = -1;
                    }
                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 23 ) {
                        if( p[ 8 ] == ( 7 ) )
                            shots[ i ][ 8 ] = -1;
                    }
                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 25 ) {
                        if( p[ 8 ] == ( 15 ) )
                            shots[ i ][ 8 ] = -1;
                    }

                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 15 ) {
                        if( p[ 8 ] == ( 8 ) )
                            shots[ i ][ 8 ] = -1;
                    }
                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 30 ) {
                        if( p[ 8 ] == ( 10 ) )
                            shots[ i ][ 8 ] = -1;
                    }

                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 50 ) {
                        if( p[ 8 ] == ( 19 ) )
                            shots[ i ][ 8 ] = -1;
                    }
                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 20 ) {
                        if( p[ 8 ] == ( 21 ) )
                            shots[ i ][ 8 ] = -1;
                    }

                    if( GameScreen.elapsedSeconds - p[ 9 ] >= 70 )
                        shots[ i ][ 8 ] = -1;

                    break;
                // gate flashes
                case 22:
                case 23:

                    // Gate flashes are freed once they are more than 10 ticks old.
                    if( GameScreen.elapsedSeconds - p[ 9 ] > 10 )
                        shots[ i ][ 8 ] = -1;
                    break;
                default:
                    break;

            }

        }

    }

    private static void movePlayer( int direction ) {
        playerBall.rotate( direction );
    }

    public final void handleInput() {
        // Braking follows the held key on every call. The first chain is exclusive, so on a tick
        // where a turn key is held, attack and pause are not checked.
        playerBall.braking = GameScreen2.keyHeld[ 6 ];
        if( GameScreen2.keyHeld[ 3 ] && finishFrame == -1 ) {
            movePlayer( -1 );
        }
        else if( GameScreen2.keyHeld[ 4 ] && finishFrame == -1 ) {
            movePlayer( 1 );
        }
        else if( GameScreen2.keyState[ 1 ] ) {
            // The intro check here runs before the intro is cleared below, so the press that
            // closes the intro does not also attack.
            if( introActive == false ) {
                playerBall.attack();
            }
        }
        else if( GameScreen2.keyState[ 2 ] && introActive == false && playerFinishFrame == -1 && finishFrame == -1 ) {

            // Pause is offered only during the race: not in the intro, and not once the player has
            // finished or the results are locked.
            GameScreen.openPauseMenu();

        }
        // close the intro card or leave the results
        if( GameScreen2.keyState[ 1 ] ) {
            if( introActive ) {
                introActive = false;
                countdownActive = true;
                countdownStartFrame = GameScreen.elapsedSeconds;
            }
            else if( finishFrame != -1 ) {

                // Leaving the results marks the game running, closes the menu, resets the panel
                // top and starts transition 33. Its text combines string 19 with the place string,
                // so finalPlace 1 reads string 46 and place 2 reads string 47.
                GameScreen.gameRunning = true;
                GameScreen.showMenu( false, -1 );
                GameScreen.panelRect[ 1 ] = 0;

                GameLevel.menuOpen = false;
                LEGOBionicle.gameScreen.startTransition( 33, false, true, GameData.strings[ 19 ] + ": " + GameData.strings[ 46 + playerBall.finalPlace - 1 ] );
            }

        }

    }

    // grid value at a world position, 0 outside the map
    public static int tileAt( int screenX, int screenY ) {
        // Takes world pixels, and >> 5 converts them to 32 px tiles, so (70, 40) reads tile (2,
        // 1). Off-map positions read 0, which every byte test treats as empty.
        int row = screenX >> 5, col = screenY >> 5;

        if( row >= 0 && col >= 0 && row < mapWidth && col < mapHeight )
            return tileGrid[ col * mapWidth + row ];
        return 0;
    }

    // push a ball out of a round block and apply collision damage
    private static boolean pushBallOutRect( int x, int y, int width, int height, Chaser ball, int extraRadius, boolean bouncing ) {
        int px, py;

        // The target point is the tile corner plus (width, height) px, in 1/256 px. The shift
        // binds after the addition, so the value is (corner + width) << 8.
        int dx = ( px = ( ball.fixedX ) - ( ( ( x >> 5 ) << 5 ) + width << 8 ) );
        int dy = ( py = ( ball.fixedY ) - ( ( ( y >> 5 ) << 5 ) + height << 8 ) );

        dx = Math.abs( dx );
        dy = Math.abs( dy );
        int distance = Chaser.distance( dx, dy );

        // There is overlap when the distance is below (cellSize + extraRadius) px. The racer is
        // pushed out along the line from the point by the missing depth, so it ends at the contact
        // distance.
        if( distance < ( Chaser.cellSize + extraRadius << 8 ) ) {

            int depth = ( ( ( Chaser.cellSize + extraRadius << 8 ) ) - distance );
            int pen_x = 0, pen_y = 0;
            pen_x = ( ( ( px ) * depth / distance ) );
            pen_y = ( ( ( py ) * depth / distance ) );
            ball.fixedX += pen_x;
            ball.fixedY += pen_y;
            // Damage is the push in whole pixels, (|pen_x| + |pen_y|) >> 8, so a push of 3 px in x
            // and 4 px in y deals 7.
            ball.takeDamage( ( Math.abs( pen_x ) + Math.abs( pen_y ) ) >> 8, -1, false );
            if( ball == playerBall ) {
                GameData.vibrate( 200 );
                Sound.playEffect( 2 );
            }
            ball.posX = ball.fixedX >> 8;
            ball.posY = ball.fixedY >> 8;
            // momentum keeps the old velocity plus the push, while velX/velY become the push
            // alone.
            ball.momentumX = ball.velX + pen_x;
            ball.momentumY = ball.velY + pen_y;
            ball.velX = pen_x;
            ball.velY = pen_y;

            // Obstacles passed with bouncing false also halve the racer's forward velocity.
            if( bouncing == false ) {
                ball.velocity >>= 1;
            }
            ball.pulled = true;

            return true;
        }
        return false;
    }

    // resolve tiles around the ball with a grid of probe points
    private static void collideWithTiles( Chaser ball ) {
        // Probes 0..3 are the corners of a cellWidth square centred on the racer. Probes 4 and 5
        // repeat 0 and 1 one tile higher, 8 is one tile left of 0, 7 is up-left of 0, and 6 is one
        // tile left of and below 2. The gate loop reads probes 0..3, and the object and wall loops
        // read 0..5.
        for( int i = 0; i < 9; i++ ) {
            if( i == 0 ) {
                probeX[ i ] = ball.posX - ( cellWidth >> 1 );
                probeY[ i ] = ball.posY - ( cellWidth >> 1 );
            }
            else if( i == 1 ) {
                probeX[ i ] = ball.posX + ( cellWidth >> 1 );
                probeY[ i ] = ball.posY - ( cellWidth >> 1 );
            }
            else if( i == 2 ) {
                probeX[ i ] = ball.posX - ( cellWidth >> 1 );
                probeY[ i ] = ball.posY + ( cellWidth >> 1 );
            }
            else if( i == 3 ) {
                probeX[ i ] = ball.posX + ( cellWidth >> 1 );
                probeY[ i ] = ball.posY + ( cellWidth >> 1 );
            }
            else if( i == 4 ) {
                probeX[ i ] = ball.posX - ( cellWidth >> 1 );
                probeY[ i ] = ball.posY - ( cellWidth >> 1 ) - 32;
            }
            else if( i == 5 ) {
                probeX[ i ] = ball.posX + ( cellWidth >> 1 );
                probeY[ i ] = ball.posY - ( cellWidth >> 1 ) - 32;
            }
            else if( i == 6 ) {
                probeX[ i ] = ball.posX - ( cellWidth >> 1 ) - 32;
                probeY[ i ] = ball.posY + ( cellWidth >> 1 ) + 32;
            }
            else if( i == 7 ) {
                probeX[ i ] = ball.posX - ( cellWidth >> 1 ) - 32;
                probeY[ i ] = ball.posY - ( cellWidth >> 1 ) - 32;
            }
            else if( i == 8 ) {
                probeX[ i ] = ball.posX - ( cellWidth >> 1 ) - 32;
                probeY[ i ] = ball.posY - ( cellWidth >> 1 );
            }
        }

        // gates
        for( int i = 0; i < 4; i++ ) {
            // Gate byte 3 is a vertical bar and 4 a horizontal one, and they block only when
            // Chaser has flagged the racer as near that gate. A bounce flashes both anchors of
            // gate g, found at offsets 4g..4g+3 of the level's row.
            switch( ( tileAt( probeX[ i ], probeY[ i ] ) & 0xffff ) >> 8 ) {
                case 3:
                    if( ball.nearGateB && bounceOffBumper( probeX[ i ], probeY[ i ], ball ) ) {
                        addSparkle( blockedTilesB[ currentLevel ][ ball.gateB << 2 ] << 5, blockedTilesB[ currentLevel ][ ( ball.gateB << 2 ) + 1 ] << 5, 23 );
                        addSparkle( blockedTilesB[ currentLevel ][ ( ball.gateB << 2 ) + 2 ] << 5, blockedTilesB[ currentLevel ][ ( ball.gateB << 2 ) + 3 ] << 5, 23 );
                    }
                    break;
                case 4:
                    if( ball.nearGateA && bounceOffBlock( probeX[ i ], probeY[ i ], ball ) ) {
                        addSparkle( blockedTilesA[ currentLevel ][ ball.gateA << 2 ] << 5, blockedTilesA[ currentLevel ][ ( ball.gateA << 2 ) + 1 ] << 5, 22 );
                        addSparkle( blockedTilesA[ currentLevel ][ ( ball.gateA << 2 ) + 2 ] << 5, blockedTilesA[ currentLevel ][ ( ball.gateA << 2 ) + 3 ] << 5, 22 );
                    }
                    break;
                default:
                    break;
            }
        }

        // spawned objects
        for( int i = 0; i < 6; i++ ) {
            int ov;

            if( ( ov = tileAt( probeX[ i ], probeY[ i ] ) >>> 24 ) == -1 ) {
                continue;
            }

            switch( ov ) {

                case 4:
                case 5:
                case 42:
                case 43:
                case 45:
                case 46:
                    pushBallOutRect( probeX[ i ], probeY[ i ], 16, 16, ball, 14, true );
                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 4 ) ) {
                        ball.addHazard( ov, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }

                    break;

                case 15:
                case 16:
                    pushBallOutRect( probeX[ i ], probeY[ i ], 24, 32, ball, 16, false );
                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 16 ) ) {
                        ball.addHazard( ov, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }

                    break;

                case 44:

                    pushBallOutRect( probeX[ i ], probeY[ i ], 16, 12, ball, 14, false );
                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 16 ) ) {
                        ball.addHazard( ov, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }

                    break;

                case 104:
                    pushBallOutRect( probeX[ i ], probeY[ i ], 16, 16, ball, 16, false );
                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 16 ) ) {
                        ball.addHazard( ov, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }

                    break;
                default:
                    break;

            }
        }

        // walls of the object layer
        boolean toggle = false;
        // Byte-2 wall pieces are built from up to three rectangles in 1/256 px, and the corner
        // pieces pick their push axis from the velocity signs. toggle is declared outside the
        // loop, so when no rule matches it keeps the previous probe's value.
        for( int i = 0; i < 6; i++ ) {
            int tv;
            switch( ( tv = ( tileAt( probeX[ i ], probeY[ i ] ) & 0xffffff ) >> 16 ) ) {

                case 72:
                case 81:
                    // An arm 13 x 5 px from x + 23 at y + 11, pushed vertically, then the corner
                    // bar at x + 11, then a 12 x 12 block below it at y + 23. A pickup is reported
                    // while the racer's centre is above y + 22.
                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 + 12 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.width = ( 13 ) << 8;
                    scratchRect.height = ( 5 ) << 8;
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, true, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.width = ( 13 ) << 8;
                    scratchRect.height = ( 5 ) << 8;
                    if( ball.velX > 0 && ball.velY < 0 ) {
                        toggle = false;
                    }
                    if( ball.velX < 0 && ball.velY > 0 ) {
                        toggle = true;
                    }
                    if( ball.velX > 0 && ball.velY > 0 && Math.abs( ball.fixedX - scratchRect.x ) < Math.abs( ball.fixedY - scratchRect.y ) ) {
                        toggle = false;
                    }
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, toggle, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 11 + 12 ) << 8;
                    scratchRect.width = ( 12 ) << 8;
                    scratchRect.height = ( 12 ) << 8;
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, false, false );

                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 22 ) ) {
                        ball.addPickup( tv, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }
                    break;

                case 73:
                case 79:
                case 87:
                case 88:

                    // These ids report through addEffect, then block the racer as a 40 x 5 bar,
                    // the same shape bounceOffBlock uses for gates.
                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 22 ) ) {
                        ball.addEffect( tv, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) - 4 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 16 ) << 8;
                    scratchRect.width = ( 40 ) << 8;
                    scratchRect.height = ( 5 ) << 8;

                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, true, false );

                    break;

                case 74:
                case 80:

                    scratchRect.x = ( ( probeX[ i ] >> 5 ) << 5 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 16 ) << 8;
                    scratchRect.width = ( 13 ) << 8;
                    scratchRect.height = ( 5 ) << 8;

                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, true, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 16 ) << 8;
                    scratchRect.width = ( 13 ) << 8;
                    scratchRect.height = ( 5 ) << 8;
                    if( ball.velX < 0 && ball.velY < 0 ) {
                        toggle = false;
                    }
                    if( ball.velX > 0 && ball.velY > 0 ) {
                        toggle = true;
                    }
                    if( ball.velX < 0 && ball.velY > 0 && Math.abs( ball.fixedX - scratchRect.x + scratchRect.width ) < Math.abs( ball.fixedY - scratchRect.y ) ) {
                        toggle = false;
                    }
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, toggle, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 16 + 12 ) << 8;
                    scratchRect.width = ( 12 ) << 8;
                    scratchRect.height = ( 12 ) << 8;
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, false, false );

                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 22 ) ) {
                        ball.addPickup( tv, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }
                    break;

                case 75:
                case 78:

                    // A 12 px column at x + 11 that covers the whole tile height and pushes
                    // sideways only.
                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( probeY[ i ] >> 5 ) << 5 ) << 8;
                    scratchRect.width = ( 12 ) << 8;
                    scratchRect.height = ( 32 ) << 8;

                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, false, false );
                    break;

                case 76:
                case 82:

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( probeY[ i ] >> 5 ) << 5 ) << 8;
                    scratchRect.width = ( 12 ) << 8;
                    scratchRect.height = ( 12 ) << 8;
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, false, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.width = ( 13 ) << 8;
                    scratchRect.height = ( 5 ) << 8;
                    if( ball.velX < 0 && ball.velY > 0 ) {
                        toggle = false;
                    }
                    if( ball.velX > 0 && ball.velY < 0 ) {
                        toggle = true;
                    }
                    if( ball.velX < 0 && ball.velY < 0 && Math.abs( ball.fixedX - scratchRect.x + scratchRect.width ) < Math.abs( ball.fixedY - scratchRect.y + scratchRect.height ) ) {
                        toggle = false;
                    }
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, toggle, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) - 5 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.width = ( 18 ) << 8;
                    scratchRect.height = ( 5 ) << 8;
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, true, false );

                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 22 ) ) {
                        ball.addPickup( tv, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }
                    break;

                case 77:
                case 83:
                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( probeY[ i ] >> 5 ) << 5 ) << 8;
                    scratchRect.width = ( 12 ) << 8;
                    scratchRect.height = ( 12 ) << 8;
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, false, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.width = ( 13 ) << 8;
                    scratchRect.height = ( 5 ) << 8;
                    if( ball.velX > 0 && ball.velY > 0 ) {
                        toggle = false;
                    }
                    if( ball.velX < 0 && ball.velY < 0 ) {
                        toggle = true;
                    }
                    if( ball.velX > 0 && ball.velY < 0 && Math.abs( ball.fixedX - scratchRect.x ) < Math.abs( ball.fixedY - scratchRect.y + scratchRect.height ) ) {
                        toggle = false;
                    }
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, toggle, false );

                    scratchRect.x = ( ( ( probeX[ i ] >> 5 ) << 5 ) + 11 + 12 ) << 8;
                    scratchRect.y = ( ( ( probeY[ i ] >> 5 ) << 5 ) + 11 ) << 8;
                    scratchRect.width = ( 9 ) << 8;
                    scratchRect.height = ( 5 ) << 8;
                    bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, scratchRect, ball, true, false );

                    if( ball.posY < ( ( ( probeY[ i ] >> 5 ) << 5 ) + 22 ) ) {
                        ball.addPickup( tv, ( probeX[ i ] >> 5 ) << 5, ( probeY[ i ] >> 5 ) << 5 );
                    }
                    break;
                default:
                    break;

            }
        }

    }

    // horizontal gate bar
    private static boolean bounceOffBlock( int x, int y, Chaser ball ) {
        // A bar from 4 px left of the tile to 36 px right of it, 5 px tall at y + 16. toggle_a
        // true lets corner contacts push vertically. A new Rect is made on every call.
        Rect block = new Rect();

        block.x = ( ( ( ( x >> 5 ) << 5 ) - 4 ) ) << 8;
        block.y = ( ( ( ( y >> 5 ) << 5 ) + 16 ) ) << 8;

        block.width = ( 40 ) << 8;
        block.height = ( 5 ) << 8;

        return bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, block, ball, true, false );
    }

    // vertical gate bar
    private static boolean bounceOffBumper( int x, int y, Chaser ball ) {
        // A column 12 px wide at x + 11 through the whole tile height; corner contacts push
        // sideways.
        Rect block = new Rect();

        block.x = ( ( ( ( x >> 5 ) << 5 ) + 11 ) ) << 8;
        block.y = ( ( ( ( y >> 5 ) << 5 ) ) ) << 8;

        block.width = ( 12 ) << 8;
        block.height = ( 32 ) << 8;

        return bounceOffRect( ball.fixedX, ball.fixedY, Chaser.cellSize << 8, block, ball, false, false );
    }

    // advance the ball along the track check lines, counting laps
    private static void followTrack( Chaser ball ) {
        // idx is the next check line to cross, point is the steering waypoint, and idx2 is the
        // waypoint before it, wrapping from 0 to the last one.
        int idx = ball.linesPassed % ( trackPoints.length );
        int point = ball.waypointIndex;
        int idx2 = ( ball.waypointIndex - 1 + ( waypoints.length ) ) % ( waypoints.length );
        GameScreen.normalizeVectorScaled( waypoints[ point ][ 0 ] - waypoints[ idx2 ][ 0 ], waypoints[ point ][ 1 ] - waypoints[ idx2 ][ 1 ] );

        int sideA = GameScreen.pointSide( ball.fixedX, ball.fixedY, trackPoints[ idx ][ 0 ] << 8, trackPoints[ idx ][ 1 ] << 8, trackPoints[ idx ][ 2 ] << 8, trackPoints[ idx ][ 3 ] << 8 );
        // passed the next check line
        if( sideA > 0 ) {

            if( ball.wayPoint == 0 && ( ball.linesPassed == ball.nextLapAt ) ) {
                ball.laps++;
                if( playerBall == ball && playerBall.laps == goalCount ) {
                    lastLapFrame = GameScreen.elapsedSeconds;
                }

                ball.nextLapAt += waypoints.length;
                if( ball.laps > goalCount ) {

                    ball.finished = true;
                }
            }
            if( ball == playerBall ) {
                showHint = false;
            }

            ball.linesPassed++;
            ball.wayPoint = ( ball.linesPassed % trackPoints.length );

        }

        // A side value above 8 after >> 8 advances the steering waypoint and returns before the
        // backward test below.
        if( ( sideA >> 8 ) > 8 ) {
            if( ball == playerBall ) {
                showHint = false;
            }
            ball.waypointIndex++;
            ball.waypointIndex %= waypoints.length;
            return;
        }

        if( ball.linesPassed > 0 ) {

            if( --idx == -1 ) {

                idx = trackPoints.length - 1;
            }

            int sideB = GameScreen.pointSide( ball.fixedX, ball.fixedY, trackPoints[ idx ][ 0 ] << 8, trackPoints[ idx ][ 1 ] << 8, trackPoints[ idx ][ 2 ] << 8, trackPoints[ idx ][ 3 ] << 8 );
            // behind the previous check line: driving backwards
            if( sideB < 0 ) {
                // Behind the previous line, only the player loses the line and its steering
                // waypoint (never below 0); computer racers keep their count. The hint shows only
                // while the player is alive.
                if( ball == playerBall ) {
                    ball.linesPassed--;
                    ball.wayPoint = ( ball.linesPassed % trackPoints.length );
                    if( ball.waypointIndex > 0 )
                        ball.waypointIndex--;
                    ball.waypointIndex %= waypoints.length;

                }

                if( ball == playerBall && playerBall.deadAt == -1 ) {
                    showHint = true;
                }
            }
        }

    }

    // bubble sort by place for the results
    private static void rankByScore() {
        // Compares 4 - lane * 400, where the multiplication binds first, so a smaller lane gives a
        // larger value and the sort ends with lanes ascending. finalPlace then copies that order.
        Chaser idx = null;
        boolean update = false;
        do {

            update = false;

            for( int i = 0; i < balls.length - 1; i++ ) {
                int x = ( 4 - balls[ i ].lane * 400 );
                int x0 = ( 4 - balls[ i + 1 ].lane * 400 );
                if( x < x0 ) {
                    idx = balls[ i ];
                    balls[ i ] = balls[ i + 1 ];

                    balls[ i + 1 ] = idx;

                    update = true;
                }
            }
        } while( update == true );

        for( int i = 0; i < balls.length; i++ ) {
            balls[ i ].finalPlace = ( i + 1 );
        }
    }

    // bubble sort by race progress
    private static void rankByProgress() {
        // Bubble sort that repeats passes until none swaps. isAhead returns true for equal
        // distances, so tied racers never swap and the loop ends.
        Chaser idx = null;
        boolean update = false;
        do {
            update = false;

            for( int i = 0; i < balls.length - 1; i++ ) {

                if( isAhead( balls[ i ], balls[ i + 1 ] ) == false ) {
                    idx = balls[ i ];
                    balls[ i ] = balls[ i + 1 ];

                    balls[ i + 1 ] = idx;

                    update = true;
                }
            }
        } while( update == true );

        for( int i = 0; i < balls.length; i++ ) {
            balls[ i ].lane = ( i + 1 );
        }

    }

    private static boolean isAhead( Chaser a, Chaser b ) {
        // finished balls stay ahead
        if( ( a.finished == true ) && ( b.finished == false ) )
            return true;
        else if( ( b.finished == true ) && ( a.finished == false ) )
            return false;
        // both finished: keep the earlier place
        else if( ( b.finished == true ) && ( a.finished == true ) ) {
            // Lanes are distinct after any ranking, so two finished racers keep the order they
            // already had.
            if( a.lane < b.lane )
                return true;
            else
                return false;
        }

        // whoever passed more check lines leads
        if( a.linesPassed > b.linesPassed )
            return true;
        else if( b.linesPassed > a.linesPassed )
            return false;

        // same check line: the one closer to the next line leads
        int distanceA = GameScreen.crossProduct( a.posX << 8, a.posY << 8, trackPoints[ a.wayPoint ][ 0 ] << 8, trackPoints[ a.wayPoint ][ 1 ] << 8, trackPoints[ a.wayPoint ][ 2 ] << 8, trackPoints[ a.wayPoint ][ 3 ] << 8 );
        // linesPassed is equal here, so both measure against the same line. Positions are shifted
        // to 1/256 px to match the line ends.
        int distanceB = GameScreen.crossProduct( b.posX << 8, b.posY << 8, trackPoints[ b.wayPoint ][ 0 ] << 8, trackPoints[ b.wayPoint ][ 1 ] << 8, trackPoints[ b.wayPoint ][ 2 ] << 8, trackPoints[ b.wayPoint ][ 3 ] << 8 );

        if( Math.abs( distanceA ) <= Math.abs( distanceB ) )
            return true;
        else
            return false;
    }

    private static void checkBallPair( Chaser a, Chaser b ) {

        // Racers collide only when both are alive and neither was hurt in the last 50 ticks, so an
        // overlapping pair is not pushed and damaged again on every tick.
        if( a.deadAt == -1 && b.deadAt == -1 && GameScreen.elapsedSeconds - a.lastHurt > 50 && GameScreen.elapsedSeconds - b.lastHurt > 50 ) {
            bounceBalls( a.fixedX, a.fixedY, b, a, Chaser.cellSize << 8 );
        }

    }

    // first other ball touching a's hit point, or null
    public static Chaser findBlockingBall( Chaser a ) {

        // Tests from a's position plus its tail offset. It is a hit when another racer's centre is
        // closer than bbSize + cellSize, and the first such racer in current array order is
        // returned.
        int limit = Chaser.bbSize + Chaser.cellSize;

        for( int i = 0; i < balls.length; i++ ) {

            if( balls[ i ] == a )
                continue;

            int px = a.posX + a.tail[ 0 ] - ( balls[ i ].posX );
            int py = a.posY + a.tail[ 1 ] - ( balls[ i ].posY );

            int centerPX = Math.abs( px );
            int centerPY = Math.abs( py );

            int distance = Chaser.distance( centerPX, centerPY );

            if( distance < limit ) {
                return balls[ i ];
            }
        }
        return null;
    }

    // every unique ball pair
    private void checkAllPairs() {
        // Three racers give the pairs (0,1), (0,2) and (1,2) in the current array order.
        for( int i = 0; i < balls.length; i++ ) {
            for( int j = i + 1; j < balls.length; j++ ) {

                checkBallPair( balls[ i ], balls[ j ] );

            }
        }

    }

    // x part of a vector of length speed along the segment, 16.16 fixed point
    private static long interpolateX( long x1, long y1, long x2, long y2, int speed ) {

        // The x part of a vector of length speed pointing from (x2, y2) toward (x1, y1): |dx| *
        // speed / length, negated when x1 < x2. If Chaser.distance gives 50 for 30 and 40, the
        // line (0,0)-(30,40) with speed 40 yields -24 in 16.16. A zero-length line divides by
        // zero.
        long x = Math.abs( x1 - x2 );
        int distance = Chaser.distance( ( int ) ( x >> 16 ), ( int ) ( Math.abs( y1 - y2 ) >> 16 ) );
        long interpolated = x * speed;
        interpolated = interpolated / distance;

        if( x1 < x2 ) {
            interpolated *= -1L;

        }

        return interpolated;

    }

    // y part of a vector of length speed along the segment, 16.16 fixed point
    private static long interpolateY( long x1, long y1, long x2, long y2, int speed ) {
        // Same for y: on the line (0,0)-(30,40) with a length of 50 and speed 40, the y part is
        // -32 in 16.16.
        long y = Math.abs( y1 - y2 );
        int distance = Chaser.distance( ( int ) ( Math.abs( x1 - x2 ) >> 16 ), ( int ) ( y >> 16 ) );
        long interpolated = y * speed;
        interpolated = interpolated / distance;

        if( y1 < y2 ) {
            interpolated *= -1L;

        }

        return interpolated;

    }

    // circle against rectangle; the toggles choose the push axis at corners
    private static boolean bounceOffRect( int x, int y, int radius, Rect r, Chaser ball, boolean toggle_a, boolean toggle_b ) {

        // Works from the racer's previous position. Each side it was outside of is flagged, and
        // the test point is clamped to that edge, while the other axis keeps the current
        // coordinate. If no side is flagged, it never reports a contact.
        int centerPX = 0, centerPY = 0;
        int velX = 1, velY = 1;
        int cx = x, cy = y;
        int prevY = ball.prevYFixed;
        int prevX = ball.prevXFixed;
        boolean left, right, top, bottom;
        left = right = top = bottom = false;

        if( prevX < r.x ) {
            velX = -1;
            centerPX = cx - ( r.x );
            cx = r.x;
            left = true;
        }
        if( prevX > ( r.x + r.width ) ) {
            centerPX = cx - ( r.x + r.width );
            cx = r.x + r.width;
            right = true;
        }
        if( prevY < r.y ) {
            velY = -1;
            centerPY = cy - ( r.y );
            cy = r.y;
            top = true;
        }
        if( prevY > ( r.y + r.height ) ) {
            centerPY = cy - ( r.y + r.height );
            cy = r.y + r.height;
            bottom = true;
        }

        int distance = ( int ) GameScreen.distance( x, y, cx, cy );
        if( distance < radius ) {

            // At a corner, toggle_a false pushes horizontally and true pushes vertically; toggle_b
            // true always takes the horizontal branch first. A racer 3 px left of the left edge
            // with an 8 px radius gets -8 + 3 = -5 px, in 1/256 units.
            if( left == true || right == true ) {
                if( ( top == false && bottom == false ) || toggle_a == false || toggle_b == true ) {
                    ball.collideHorizontal( ( velX * radius ) - centerPX );
                    return true;
                }
            }

            if( top == true || bottom == true ) {
                if( ( left == false && right == false ) || toggle_a == true || toggle_b == true ) {
                    ball.collideVertical( ( velY * radius ) - centerPY );
                    return true;
                }

            }

        }
        return false;
    }

    private static void drawPulse( Graphics graphics, int x, int y ) {
        // Three radii 10 ticks apart, each cycling 0..29 px. Each ring draws two 70-degree arcs
        // (360 - 290) a third of a turn apart, and the start angles rotate from ring to ring.
        int a = ( GameScreen.elapsedSeconds % 30 );
        int b = ( GameScreen.elapsedSeconds + 10 ) % 30;
        int c = ( GameScreen.elapsedSeconds + 20 ) % 30;
        graphics.setColor( gradientColors[ 2 ][ GameScreen.currentTick % gradientColors[ 2 ].length ] );

        graphics.drawArc( x - a, y - a, a << 1, a << 1, 0, 360 - 290 );
        graphics.drawArc( x - b, y - b, b << 1, b << 1, 120, 360 - 290 );
        graphics.drawArc( x - c, y - c, c << 1, c << 1, 120 * 2, 360 - 290 );

        graphics.drawArc( x - a, y - a, a << 1, a << 1, 120, 360 - 290 );
        graphics.drawArc( x - b, y - b, b << 1, b << 1, 240, 360 - 290 );
        graphics.drawArc( x - c, y - c, c << 1, c << 1, 0, 360 - 290 );

    }

    private static void drawSpinner( Graphics graphics, int x, int y ) {
        // An expanding dotted circle (radius tick % 30), then three solid 120-degree arcs of
        // diameter 50, 46 and 42, turning at 8, -16 and 4 degrees per tick.
        int diameter = 50;

        graphics.setStrokeStyle( 1 );
        graphics.setColor( gradientColors[ 1 ][ GameScreen.currentTick % gradientColors[ 2 ].length ] );
        int arrayId = ( GameScreen.elapsedSeconds % 30 );
        graphics.drawArc( x - arrayId, y - arrayId, arrayId << 1, arrayId << 1, 0, 360 );
        graphics.setStrokeStyle( 0 );

        arrayId = ( GameScreen.elapsedSeconds << 3 ) % 360;
        int arrayId2 = ( GameScreen.elapsedSeconds << 2 ) % 360;
        int arrayId3 = 360 - ( GameScreen.elapsedSeconds << 4 ) % 360;
        graphics.drawArc( x - diameter / 2, y - diameter / 2, diameter, diameter, arrayId, 360 - 240 );
        graphics.drawArc( x - ( diameter - 4 ) / 2, y - ( diameter - 4 ) / 2, diameter - 4, diameter - 4, ( ( 10 * 5 ) + arrayId3 ) % 360, 360 - 240 );

        arrayId = 280 + arrayId2;
        arrayId = arrayId % ( 360 );
        graphics.drawArc( x - ( diameter - 8 ) / 2, y - ( diameter - 8 ) / 2, diameter - 8, diameter - 8, arrayId, 360 - 240 );
    }

    private static void drawLightning( Graphics graphics, int x1, int y1, int x2, int y2, int maxOffset, boolean branch, int set ) {

        // two jittered points between the ends, drawn three lines wide
        int a, b, c, d;
        // Splits the line at its thirds and jitters each split point by nextInt() % maxOffset per
        // axis, a value between -(maxOffset - 1) and maxOffset - 1. maxOffset must be non-zero.
        // Each of the three segments is drawn three times, shifted -1, 0 and +1 px in x, in one
        // colour from palette row set chosen by the tick modulo 20.
        a = x1 + ( ( x2 - x1 ) / 3 ) + LEGOBionicle.random.nextInt() % maxOffset;
        b = y1 + ( ( y2 - y1 ) / 3 ) + LEGOBionicle.random.nextInt() % maxOffset;
        c = x2 - ( ( ( x2 - x1 ) / 3 ) ) + LEGOBionicle.random.nextInt() % maxOffset;
        d = y2 - ( ( ( y2 - y1 ) / 3 ) ) + LEGOBionicle.random.nextInt() % maxOffset;

        int colorIndex = ( GameScreen.elapsedSeconds % gradientColors[ set ].length );

        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( x1 + 1, y1 + 0, a + 1, b + 0 );
        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( x1 + 0, y1 + 0, a + 0, b + 0 );
        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( x1 + 0 - 1, y1 + 0, a + 0, b + 0 );

        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( a + 1, b + 0, c + 1, d + 0 );
        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( a + 0, b + 0, c + 0, d + 0 );
        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( a + 0 - 1, b + 0, c + 0 - 1, d + 0 );

        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( c + 1, d + 0, x2 + 1, y2 + 0 );
        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( c + 0, d + 0, x2 + 0, y2 + 0 );
        graphics.setColor( gradientColors[ set ][ colorIndex ] );
        graphics.drawLine( c + 0 - 1, d + 0, x2 + 0 - 1, y2 + 0 );

        // Forks branch off both split points with half the jitter, and the forks themselves do not
        // branch further.
        if( branch ) {
            drawLightning( graphics, a, b, a + maxOffset, b + maxOffset, maxOffset >> 1, false, set );
            drawLightning( graphics, c, d, c - maxOffset, d + maxOffset, maxOffset >> 1, false, set );
        }
    }

    // separate two overlapping balls and exchange their push
    private static boolean bounceBalls( int ax, int ay, Chaser ball, Chaser other, int rd ) {
        int rn, dx, dy;

        // Called with a's position and b as ball, so dx and dy point from a to b in 1/256 px. The
        // quick box test (two cellSizes per axis) runs before the squared-distance test in whole
        // pixels.
        dx = ( ball.fixedX ) - ( ax );
        dy = ( ball.fixedY ) - ( ay );
        int distSq = ( dx >> 8 ) * ( dx >> 8 ) + ( dy >> 8 ) * ( dy >> 8 );
        int limitSq = ( ( rd >> 8 ) + Chaser.cellSize ) * ( ( rd >> 8 ) + Chaser.cellSize );

        if( Math.abs( dx ) <= ( ( Chaser.cellSize ) << 8 ) * 2 && Math.abs( dy ) <= ( ( Chaser.cellSize ) << 8 ) * 2 ) {
            if( distSq > limitSq ) {
                return false;
            }

            rn = ( int ) GameData.sqrtNewton( distSq );
            // rn is raised to at least 1 so exactly overlapping racers do not divide by zero.
            rn = ( rn == 0 ) ? 1 : rn;

            // dR is the overlap in 1/256 px, two radii minus the pixel distance, and each racer
            // moves by the full overlap in opposite directions. With cellSize 8 and centres 10 px
            // apart on x: dR = 1536, dPX = 2560 * 1536 / 10 = 393216, and >> 8 gives 1536, so each
            // moves 6 px and they end 22 px apart.
            int dR = ( ( Chaser.cellSize ) << 8 ) + rd - ( rn << 8 );
            long dPX = dx * ( dR ) / rn;
            long dPY = dy * ( dR ) / rn;
            ball.setPosition( ( int ) ( ball.fixedX + ( dPX >> 8 ) ), ( int ) ( ball.fixedY + ( dPY >> 8 ) ) );
            other.setPosition( ( int ) ( other.fixedX - ( dPX >> 8 ) ), ( int ) ( other.fixedY - ( dPY >> 8 ) ) );

            // Both racers take damage equal to their pixel distance rn, so a deeper overlap
            // (smaller rn) deals less.
            ball.takeDamage( rn, -1, false );
            other.takeDamage( rn, -1, false );

            if( ball == playerBall || other == playerBall ) {
                Sound.playEffect( 2 );
                GameData.vibrate( 200 );
            }

            // The push is added to each velocity and copied into momentum, and forward velocity is
            // zeroed, so both are knocked apart. Two type-1 sparks per racer then fly along the
            // new velocities.
            ball.velX = ( int ) ( ball.velX + ( dPX >> 8 ) );
            ball.velY = ( int ) ( ball.velY + ( dPY >> 8 ) );

            other.velX = ( int ) ( other.velX - ( dPX >> 8 ) );
            other.velY = ( int ) ( other.velY - ( dPY >> 8 ) );

            spawnBullet( ( short ) 1, ball.posX, ball.posY, ball.velX, ball.velY, true );
            spawnBullet( ( short ) 1, ball.posX, ball.posY, ball.velX, ball.velY, true );

            spawnBullet( ( short ) 1, other.posX, other.posY, other.velX, other.velY, true );
            spawnBullet( ( short ) 1, other.posX, other.posY, other.velX, other.velY, true );

            ball.momentumX = ball.velX;
            ball.momentumY = ball.velY;

            other.momentumX = other.velX;
            other.momentumY = other.velY;

            ball.velocity = 0;
            other.velocity = 0;
            return true;
        }
        return false;
    }

    public static void drawPointer( Graphics graphics ) {
        // Draws frame 3 at the bottom-left corner without any blinking; the intro and results code
        // in paint blink the same frame themselves.
        pointerSprite.frameIndex = 3;
        pointerSprite.setPosition( 2, LEGOBionicle.screenHeight - 15 - 2 );
        pointerSprite.draw( graphics );
    }

    /**
     * Sets the finish tick 45 ticks in the past, so update locks in the results 5 ticks later
     * instead of 50. wonByCheat then forces finalPlace 1.
     */
    public static void markLevelWon() {

        wonByCheat = true;
        playerBall.finished = true;
        playerFinishFrame = GameScreen.elapsedSeconds - 45;

    }

}
