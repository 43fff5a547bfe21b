/*
 * Loads and decodes the game's packaged resources and holds the shared tables built from them,
 * along with a few math and device helpers. Sprite groups are loaded by group number: the same
 * number picks both the sprite slot list in groupTable and the file name in resourceNames, and
 * each SpriteData is read in order from one stream. Level files go readHeader first, which sizes
 * GameLevel's grid, and then one loadLayer per layer; loadGrids reuses the uncompressed layer-4
 * path to fill GameScreen's path and bounds slots, indexed by the static currentGrid. Language
 * text comes from a UTF-16 string file read into strings, and the language list and portal URL
 * come from the plain text file lang.txt.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class GameData {

	/**
	 * Tick of the last vibration that was started; vibrate compares GameScreen.currentTick against
	 * it to space vibrations out.
	 */
	private static int lastVibrateTime = 0;

    /**
     * Needed by vibrate, which takes the Display from it, so it must be set before any vibration
     * is asked for.
     */
    public static LEGOBionicle midlet = null;

    /**
     * Number of Newton steps sqrtNewton always runs; sqrtBits sets that method's shift distance.
     */
    private static int sqrtIterations = 16;
    private static int sqrtBits = 32;

    /**
     * Resource group numbers. Each one indexes both groupTable and resourceNames, so their order
     * must match the order of the rows in groupTable.
     */
    public static byte BEACH_TILES = 0;
    public static byte JUNGLE_TILES = 1;
    public static byte VOLCANO_TILES = 2;
    public static byte INGAME = 3;
    public static byte RACER_NUPARU = 4;
    public static byte RACER_KUALUS = 5;
    public static byte RACER_MATAU = 6;
    public static byte TROPHY = 7;
    public static byte MENU_ICONS = 8;

    /**
     * Slot numbers inside the sprites array of a single group. Several are 0 because loadSprites
     * gives each group a new array, so slots only need to be unique within a group.
     */
    public static byte SPRITE_BEACH_TERRAIN = 0;
    public static byte SPRITE_BEACH_ENEMIES = 1;
    public static byte SPRITE_JUNGLE_TERRAIN = 0;
    public static byte SPRITE_JUNGLE_ENEMIES = 1;

    public static byte SPRITE_VOLCANO_TERRAIN = 0;
    public static byte SPRITE_VOLCANO_ENEMIES = 1;
    public static byte SPRITE_VOLCANO_EXPLOSION = 2;

    /**
     * Slot numbers 0 to 19 for the in-game group, listed in order in ingameSprites.
     */
    public static byte GROUP_C_0 = 0;
    public static byte GROUP_C_1 = 1;
    public static byte GROUP_C_2 = 2;
    public static byte GROUP_C_3 = 3;
    public static byte GROUP_C_4 = 4;
    public static byte GROUP_C_5 = 5;
    public static byte GROUP_C_6 = 6;
    public static byte GROUP_C_7 = 7;
    public static byte GROUP_C_8 = 8;
    public static byte GROUP_C_9 = 9;
    public static byte GROUP_C_10 = 10;
    public static byte GROUP_C_11 = 11;
    public static byte GROUP_C_12 = 12;
    public static byte GROUP_C_13 = 13;
    public static byte GROUP_C_14 = 14;
    public static byte GROUP_C_15 = 15;
    public static byte GROUP_C_16 = 16;
    public static byte GROUP_C_17 = 17;
    public static byte GROUP_C_18 = 18;
    public static byte GROUP_C_19 = 19;

    public static byte SPRITE_SOFTKEY = 0;
    public static byte SPRITE_GROUND = 1;
    public static byte SPRITE_ARROW = 2;
    public static byte SPRITE_TITLE = 3;

    public static byte SPRITE_NUPARU = 0;
    public static byte SPRITE_KUALUS = 0;
    public static byte SPRITE_MATAU = 0;
    public static byte HEADER = 0;

    /**
     * Each array lists the slots one group fills, in the order its sprites appear in the file; its
     * length is the number of sprites read.
     */
    public static int[] menuIconSprites = {GameData.SPRITE_SOFTKEY, GameData.SPRITE_GROUND, GameData.SPRITE_ARROW, GameData.SPRITE_TITLE };
    public static int[] ingameSprites = {GameData.GROUP_C_0, GameData.GROUP_C_1, GameData.GROUP_C_2, GameData.GROUP_C_3, GameData.GROUP_C_4, GameData.GROUP_C_5, GameData.GROUP_C_6, GameData.GROUP_C_7, GameData.GROUP_C_8, GameData.GROUP_C_9, GameData.GROUP_C_10, GameData.GROUP_C_11, GameData.GROUP_C_12, GameData.GROUP_C_13, GameData.GROUP_C_14, GameData.GROUP_C_15, GameData.GROUP_C_16, GameData.GROUP_C_17, GameData.GROUP_C_18, GameData.GROUP_C_19 };
    public static int[] beachTileSprites = {GameData.SPRITE_BEACH_TERRAIN, GameData.SPRITE_BEACH_ENEMIES};
    public static int[] volcanoTileSprites = {GameData.SPRITE_VOLCANO_TERRAIN, GameData.SPRITE_VOLCANO_ENEMIES, GameData.SPRITE_VOLCANO_EXPLOSION };
    public static int[] jungleTileSprites = {GameData.SPRITE_JUNGLE_TERRAIN, GameData.SPRITE_JUNGLE_ENEMIES };
    public static int[] nuparuSprites = {GameData.SPRITE_NUPARU};
    public static int[] kualusSprites = {GameData.SPRITE_KUALUS};
    public static int[] matauSprites = {GameData.SPRITE_MATAU};
    public static int[] trophySprites = {GameData.HEADER};

    // sprite slot mapping per resource group
    public static int[][] groupTable = {beachTileSprites, jungleTileSprites, volcanoTileSprites, ingameSprites, nuparuSprites, kualusSprites, matauSprites, trophySprites, menuIconSprites};

    /**
     * Sprites of the group loaded most recently; loadSprites replaces the whole array, so earlier
     * references still point to the old group.
     */
    public static Sprite[] sprites;

    /**
     * Indexed by group number; the static block fills slots 0 to 8, and slot 9 stays null.
     */
    private static String[] resourceNames = new String[10];

	static {
        // initialize resource paths
        resourceNames[GameData.JUNGLE_TILES] = "jungleTiles.dat";
        resourceNames[GameData.BEACH_TILES] = "beachTiles.dat";
        resourceNames[GameData.VOLCANO_TILES] = "volcanoTiles.dat";
        resourceNames[RACER_MATAU] = "racer_matau.s2";
        resourceNames[RACER_KUALUS] = "racer_kualus.s2";
        resourceNames[RACER_NUPARU] = "racer_nuparu.s2";
        resourceNames[INGAME] = "ingame.dat";
        resourceNames[TROPHY] = "trophy.dat";
        resourceNames[MENU_ICONS] = "menuIcons.dat";
    }


    /**
     * Slot of GameScreen.levelPaths and levelBounds that the next layer-4 block writes to;
     * loadGrids advances it after each block.
     */
    private static short currentGrid = 0;

    /**
     * Filled in file order by loadLanguage, one entry per line of the language file.
     */
    public static final String [] strings = new String[90];

    /**
     * Sine indexed by whole degrees and scaled by 255: index 30 holds 127 (sin 30° = 0.5), index
     * 90 holds the peak 255, and entries from 180 on hold the negative half.
     */
    public static short [] sineTable = {
            0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44, 48, 53, 57, 61, 65, 70, 74, 78, 83, 87, 91, 95, 99, 103, 107, 111, 115, 119, 123, 127, 131, 135, 138, 142, 146, 149, 153, 156, 160, 163, 167, 170, 173, 177, 180, 183, 186, 189, 192, 195, 198, 200, 203, 206, 208, 211, 213, 216, 218, 220, 223, 225, 227, 229, 231, 232, 234, 236, 238, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 251, 252, 253, 253, 254, 254, 254, 254, 254, 255, 254, 254, 254, 254, 254, 253, 253, 252, 251, 251, 250, 249, 248, 247, 246, 245, 243, 242, 241, 239, 238, 236, 234, 232, 231, 229, 227, 225, 223, 220, 218, 216, 213, 211, 208, 206, 203, 200, 198, 195, 192, 189, 186, 183, 180, 177, 173, 170, 167, 163, 160, 156, 153, 149, 146, 142, 138, 135, 131, 127, 123, 119, 115, 111, 107, 103, 99, 95, 91, 87, 83, 78, 74, 70, 65, 61, 57, 53, 48, 44, 39, 35, 31, 26, 22, 17, 13, 8, 4, 0, -4, -8, -13, -17, -22, -26, -31, -35, -39, -44, -48, -53, -57, -61, -65, -70, -74, -78, -83, -87, -91, -95, -99, -103, -107, -111, -115, -119, -123, -127, -131, -135, -138, -142, -146, -149, -153, -156, -160, -163, -167, -170, -173, -177, -180, -183, -186, -189, -192, -195, -198, -200, -203, -206, -208, -211, -213, -216, -218, -220, -223, -225, -227, -229, -231, -232, -234, -236, -238, -239, -241, -242, -243, -245, -246, -247, -248, -249, -250, -251, -251, -252, -253, -253, -254, -254, -254, -254, -254, -255, -254, -254, -254, -254, -254, -253, -253, -252, -251, -251, -250, -249, -248, -247, -246, -245, -243, -242, -241, -239, -238, -236, -234, -232, -231, -229, -227, -225, -223, -220, -218, -216, -213, -211, -208, -206, -203, -200, -198, -195, -192, -189, -186, -183, -180, -177, -173, -170, -167, -163, -160, -156, -153, -149, -146, -142, -138, -135, -131, -127, -123, -119, -115, -111, -107, -103, -99, -95, -91, -87, -83, -78, -74, -70, -65, -61, -57, -53, -48, -44, -39, -35, -31, -26, -22, -17, -13, -8, -4 };



    /**
     * Reads from the current group only, so the index must be one of that group's slot constants.
     */
    public static Sprite getSprite( int index ) {
        return sprites[index];
    }

    /**
     * Reads one SpriteData for each slot of the group, in groupTable order, from the group's
     * resource stream, then closes it. A failure on one sprite is printed and the loop moves on,
     * so that slot can stay null.
     */
    public static void loadSprites(int group)
    {
        sprites = new Sprite[groupTable[group].length];
        String resName = resourceNames[group];

        // One stream serves the whole loop, because every SpriteData constructor continues reading
        // where the previous one stopped.
        DataInputStream dataIn = openResource( resName );

        for (int i = 0; i < sprites.length; i++)
        {
            try {
                sprites[groupTable[group][i]] = new Sprite(new SpriteData(dataIn));

                // The loading bar only moves, and a frame is only drawn, while the splash screen
                // is up or while GameScreen.screen is 35; there each sprite also sleeps 5 ms so
                // the progress can be seen.
                if (LEGOBionicle.splashScreen != null)
                {
                    LEGOBionicle.loadingProgress++;
                    LEGOBionicle.canvas.renderFrame();
                } else if (GameScreen.screen == 35)
                {
                    LEGOBionicle.loadingProgress++;
                    LEGOBionicle.canvas.renderFrame();
                    try {

                        Thread.sleep(5);
                    } catch (Exception e) {}

                }
            } catch (Exception e) {
                System.out.println("ERROR during loading: " + e.getMessage());
            }
        }
        try { dataIn.close(); } catch (Exception e) {}
        // Asks for garbage collection so the previous group's sprites, which are no longer
        // referenced after the array swap, can be reclaimed.
        System.gc();
    }

    /**
     * Turns a bare file name into a classpath path under /res/; if creating the stream throws,
     * null is returned.
     */
    public static DataInputStream openResource(String resName)
    {
        // JAR streaming
        try {
            InputStream spriteInput = "".getClass().getResourceAsStream("/res/" + resName);
            return new DataInputStream(spriteInput);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Digit-by-digit integer square root that gives floor(sqrt(num)). For example, num 10: bit
     * drops from 2^30 to 4; 10 >= 4 gives num 6 and res 4; at bit 1, 6 >= 5 gives num 1 and res 3;
     * the result is 3.
     */
    public static long isqrtBitwise( long num)
    {
        long res = 0;
        // The starting bit 4^15 is the highest even power of two checked, so the result is only
        // exact for num below 2^32.
        long bit = 1 << 30;

        while (bit != 0)
        {
            if (num >= res + bit)
            {
                num -= res + bit;
                res = (res >> 1) + bit;
            }
            else
                res >>= 1;
            bit >>= 2;
        }
        return res;
    }

    /**
     * Newton's method. For a long, a shift distance of 64 is taken mod 64, so x << 64 is just x.
     * Since + binds tighter than >>, each step is (root + x/root) / 2. For example, x 10: the
     * start is 5, then (5+2)>>1 = 3, then (3+3)>>1 = 3.
     */
    public static long sqrtNewton(long x)
    {
        long root = x >> 1;

        for (int i = 0; i < sqrtIterations; i++)
        {
            if (root != 0)
            {
                root = root + ((x << (sqrtBits * 2)) / root) >> 1;
            }
        }
        return root;
    }

    /**
     * Vibrates for ms milliseconds unless the stored "vibra" setting is 0 or
     * GameScreen.vibraEnabled is off. Calls that come within 8 ticks of the last vibration are
     * dropped, and device errors are ignored.
     */
    public static void vibrate(int ms)
    {
        if (RecordStore2.readInt("vibra") == 0 || GameScreen.vibraEnabled == false) return;

        try {
            if (GameScreen.currentTick - lastVibrateTime > 8) {
                Display.getDisplay(midlet).vibrate(ms);
                lastVibrateTime = GameScreen.currentTick;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the header, which also sizes GameLevel's map, and then loads layers 0 to layerCount-2
     * in order; a file whose header says 5 layers gives layers 0 to 3.
     */
    public static void loadLayers(DataInputStream d) {
        int layerCount = readHeader(d);

        for (int i = 0; i < layerCount - 1; i++) {
            loadLayer(i, d);
        }
    }

    /**
     * Layer type 1 is run-length coded tiles: pairs of a short run length and a byte tile id,
     * walked in row-major order. Any other type is a list of point entries, used by layer 3 for
     * track points and by layer 4 for grid paths.
     */
    private static void loadLayer( int layer, DataInputStream d ) {
        short layerType = readShortValue(d); // type of current layer
        boolean compressed;
        if (layerType == 1) {
            compressed = true;
        } else {
            compressed = false;
        }

        short objectCount = readShortValue(d); // number of following entry lines
        if (compressed) {
            int index = 0;
            short duplic = 0; // duplicity (aka length) of element
            byte tileID = 0; // tile id

            // index counts map cells, not entries, so it stops once the runs cover objectCount
            // cells.
            while (index < objectCount) {
                if (compressed) {
                    duplic = readShortValue(d);
                    tileID = readByteValue(d);
                }

                // Tile id -1 is an empty run, and readByteValue also returns it on a read error;
                // the cells are skipped but index still moves past them.
                if (tileID != -1) {
                    for (int j = 0; j < duplic; j++) {
                        // Turns a cell number into grid coordinates. For example, with mapWidth 8,
                        // a run of 3 of tile 7 starting at cell 10 fills (2,1), (3,1) and (4,1).
                        int yPos = (index + j) / GameLevel.mapWidth;
                        int xPos = (index + j) % GameLevel.mapWidth;

                        if (layer == 0) {
                            GameLevel.tileGrid[yPos * GameLevel.mapWidth + xPos] = tileID;
                        } else if (layer == 2 || layer == 1) {
                            if (layer == 1) {
                                // On the object layer, tiles 85 and 86 become spawned objects and
                                // every other tile, 84 included, is placed with setObjectTile.
                                if (tileID == 85 || tileID == 86) {
                                    GameLevel.spawnTileObject(tileID, xPos, yPos, true);
                                }

                                else {
                                    GameLevel.setObjectTile(tileID, xPos, yPos);
                                }

                                // Tile 84 also gives the start position, one row above the tile.
                                if (tileID == 84) {

                                    GameLevel.startPosition[0] = xPos;
                                    GameLevel.startPosition[1] = yPos - 1;
                                }
                            }
                            if (layer == 2) {
                                GameLevel.spawnTileObject(tileID, xPos, yPos, true);
                            }
                        }

                    }
                }
                // Moves past the whole run whether or not it was drawn.
                index += duplic;
            }
        }

        else {
            // Layer 3 allocates one track point per entry, each holding [x, y, x2, y2], indexed by
            // tileID - 64, so the ids in the file must run from 64 up to 64 + objectCount - 1.
            if(layer==3) {
                GameLevel.trackPoints = new int[objectCount][4];
            }
            // Layer 4 allocates two points per entry for the current grid: slot (tileID-91)*2
            // holds the first point and the next slot holds the second.
            if(layer==4) {
                GameScreen.levelPaths[currentGrid] = new short[objectCount*2][2];
            }

            for (int i = 0; i < objectCount; i++) {
                int x2 = 0;
                int y2=0;
                boolean isExtended = false;

                // Each entry is id, x, y. If x reads -128, the entry carries a second point: the
                // real x was in the y field, y follows, and then x2 and y2 are read.
                short tileID = readShortValue(d);

                short posX = readShortValue(d);

                short posY = readShortValue(d);

                // -128 marks an entry with a second point
                if(posX==-128) {
                    isExtended = true;
                }

                if(isExtended) {
                    posX = posY;
                    posY = readShortValue(d);
                }

                if (isExtended) {
                    x2 = readShortValue(d);
                    y2 = readShortValue(d);
                    if (compressed) {
                        x2 *= GameLevel.cellWidth;
                        y2 *= GameLevel.cellHeight;
                    }
                }
                // Entries without a second point keep x2 and y2 at 0, and those zeros are stored.
                if(layer==3) {
                    GameLevel.trackPoints[tileID-64][0] = posX;
                    GameLevel.trackPoints[tileID-64][1] = posY;
                    GameLevel.trackPoints[tileID-64][2] = x2;
                    GameLevel.trackPoints[tileID-64][3] = y2;
                }
                if(layer==4) {
                    GameScreen.levelPaths[currentGrid][(tileID-91)*2][0] = (short)posX;
                    GameScreen.levelPaths[currentGrid][(tileID-91)*2][1] = (short)posY;
                    GameScreen.levelPaths[currentGrid][(tileID-91)*2+1][0] = (short)x2;
                    GameScreen.levelPaths[currentGrid][(tileID-91)*2+1][1] = (short)y2;

                    // Grows the bounds of the current grid as [minX, minY, maxX, maxY] over both
                    // points of every entry. The starting values come from the levelBounds row
                    // that already exists, which must be allocated before loading.
                    if (posX < GameScreen.levelBounds[currentGrid][0]) GameScreen.levelBounds[currentGrid][0] = (short)posX;
                    if (x2 < GameScreen.levelBounds[currentGrid][0]) GameScreen.levelBounds[currentGrid][0] = (short)x2;

                    if (posY < GameScreen.levelBounds[currentGrid][1]) GameScreen.levelBounds[currentGrid][1] = (short)posY;
                    if (y2 < GameScreen.levelBounds[currentGrid][1]) GameScreen.levelBounds[currentGrid][1] = (short)y2;

                    if (posX > GameScreen.levelBounds[currentGrid][2]) GameScreen.levelBounds[currentGrid][2] = (short)posX;
                    if (x2 > GameScreen.levelBounds[currentGrid][2]) GameScreen.levelBounds[currentGrid][2] = (short)x2;

                    if (posY > GameScreen.levelBounds[currentGrid][3]) GameScreen.levelBounds[currentGrid][3] = (short)posY;
                    if (y2 > GameScreen.levelBounds[currentGrid][3]) GameScreen.levelBounds[currentGrid][3] = (short)y2;
                }
            }
        }
    }

    /**
     * grids.dat holds 15 headerless layer-4 blocks read one after another, each filling the
     * levelPaths and levelBounds slot numbered by currentGrid.
     */
    public static void loadGrids() {
        DataInputStream is = openResource("grids.dat");

        for( int i=0; i<15; i++ ) {
            loadLayer(4, is);
            currentGrid++;
        }
        try { is.close(); } catch (Exception e) {}
    }

    /**
     * Must run before loadLayer, because the tile coordinates in loadLayer divide by mapWidth and
     * write into the tileGrid allocated here.
     */
    private static int readHeader( DataInputStream d ) {
        // two header values that are not used
        readShortValue(d);
        readShortValue(d);

        short cellWidth, cellHeight, gridWidth, gridHeight, layerCount;

        cellWidth = readShortValue(d);
        GameLevel.cellWidth = cellWidth;

        cellHeight = readShortValue(d);
        GameLevel.cellHeight = cellHeight;

        gridWidth = readShortValue(d);
        GameLevel.mapWidth = gridWidth;

        gridHeight = readShortValue(d);
        GameLevel.mapHeight = gridHeight;

        // data storage for the tile ids of the grid
        GameLevel.tileGrid = new int[gridWidth * gridHeight];

        // The value is returned as read; loadLayers reads one layer fewer than this.
        layerCount = readShortValue(d);

        return layerCount;
    }

    /**
     * Any read error, end of stream included, comes back as -1 instead of an exception, so callers
     * can't tell it from a stored -1.
     */
    private static short readShortValue(DataInputStream d) {
        try {
            return d.readShort();
        } catch(Exception e) {
        }
        return -1;
    }

    /**
     * Same rule as readShortValue: any failure gives -1, which loadLayer treats as an empty tile
     * id.
     */
    private static byte readByteValue(DataInputStream d) {
        try {
            return d.readByte();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Parses the [lang] section of a text file on the classpath root into GameScreen.languageCodes
     * and languageNames, with matching indexes. Each line gives a two-character code, then a name
     * that runs from after the first comma up to but not including the line's last character, so
     * "en,English\r" gives "en" and "English".
     */
    public static void loadLanguageList(String file) throws Exception
    {
        Vector codes = new Vector();
        Vector names = new Vector();

        String n = new String(new char[]{(char)0x0A});

        InputStream is = "".getClass().getResourceAsStream("/" + file);
        DataInputStream dis = new DataInputStream(is);

        // Reads at most 10000 bytes; the unused tail of the buffer stays zero and is decoded as
        // well, so parsing relies on the section ending at a short line.
        byte [] lf = new byte[10000];
        try {
            for (int k = 0, r; (r = dis.read(lf, k, lf.length - k)) > 0; k += r) {}
        } catch(Exception ex) {}
        dis.close();
        String lfs = new String(lf, "UTF-8");
        // idx ends on the newline after the section header; each pass takes the text between that
        // newline and the next one.
        int idx = lfs.indexOf("[lang]");
        idx = lfs.indexOf(n, idx);

        boolean flag = true;

        while (flag)
        {
            int b1 = idx+1;
            int b2 = lfs.indexOf(n, b1);

            // Parsing stops when no further newline is found or a line has at most one character,
            // such as a blank line.
            if (b1 > 0 && b2 > 0)
            {
                idx = b2;
                String line = lfs.substring(b1, b2);
                if (line.length() > 1)
                {
                    codes.addElement(line.substring(0, 2));
                    names.addElement(line.substring(line.indexOf(",")+1, line.length()-1));
                }
                else
                    flag = false;
            } else
                flag = false;
        }

        GameScreen.languageCodes = new String[codes.size()];
        GameScreen.languageNames = new String[names.size()];


        for (int i = 0; i < GameScreen.languageCodes.length; i++)
        {
            GameScreen.languageCodes[i] = (String) codes.elementAt(i);
            GameScreen.languageNames[i] = (String) names.elementAt(i);
        }


    }

    /**
     * Sets GameScreen.url from the portal= line in the [urls] section of lang.txt, dropping the
     * line's last character as loadLanguageList does.
     */
    public static void loadUrls()
    {
        InputStream is = "".getClass().getResourceAsStream("/lang.txt");


        byte [] lf = new byte[10000];
        String lfs = null;
        try {
            for (int k = 0, r; (r = is.read(lf, k, lf.length - k)) > 0; k += r) {}
            is.close();
            lfs = new String(lf, "UTF-8");
        } catch(Exception ex) {}



        // idx > 0 also skips a section header that sits at the very start of the file.
        int idx = lfs.indexOf("[urls]");

        if (idx > 0)
        {
            // Moves past the seven characters of "portal=" so the value starts right after the
            // equals sign.
            idx = lfs.indexOf("portal=", idx) + 7;

            int idx2 = lfs.indexOf(new String(new char[]{(char)0x0A}), idx);
            GameScreen.url = lfs.substring(idx, idx2-1);
        }
    }

    /**
     * Reads a single byte so that a missing or unreadable resource under /res/ shows up as an
     * exception in the caller.
     */
    public static void checkResource(String file) throws Exception
    {
        InputStream is = "".getClass().getResourceAsStream("/res/" + file);
        DataInputStream dis = new DataInputStream(is);
        dis.read();
        dis.close();
    }

    /**
     * Fills every one of the 90 entries of strings, one per line, from a UTF-16 little-endian
     * file. Control characters such as '\r' are dropped, a backslash followed by 'n' becomes a
     * newline, and a backslash followed by any other character drops both characters.
     */
    public static void loadLanguage(String file) throws Exception
    {
        DataInputStream dis = openResource(file);

        // readUnsignedShort is big-endian, so 65534 (0xFFFE) means the file starts with the bytes
        // FF FE, the little-endian byte order mark.
        int header = dis.readUnsignedShort();
        if (header != 65534) { dis.close(); throw new IOException("Invalid language file"); }
        int b1;
        int b2;
        char c;
        boolean loop = false;
        boolean escaped = false;
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < strings.length; i++)
        {

            // End of file is allowed while reading the last string, and that partial string is
            // still stored; it is only an error when more strings are still needed.
            if (loop) { dis.close(); throw new IOException("Language file too short"); }
            try {
                while (true)
                {
                    // UTF-16 little endian characters
                    b1 = dis.readUnsignedByte();
                    b2 = dis.readUnsignedByte();
                    // Little-endian: the second byte is the high byte, so the bytes 41 00 give
                    // 'A'.
                    c = (char) ((b2 << 8) + b1);

                    if (escaped)
                    {
                        if (c == 'n')
                        {
                            buf.append('\n');
                            escaped = false;
                        }
                        else
                            escaped = false;
                    } else if (c == '\n')
                    {
                        break;
                    }
                    else if (c < ' ') {}
                    else if (c == '\\') escaped = true;
                    else buf.append(c);
                }
            } catch (EOFException ex) { loop = true; }

            // Stores the string and clears the buffer, so an escape flag left from the end of a
            // line carries over into the next string.
            strings[i] = buf.toString();
            buf.setLength(0);
        }
        dis.close();
    }
}
