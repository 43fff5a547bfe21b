/*
 * Simulates one racer in a top-down race: a fixed-point position and velocity, a heading in
 * 9-degree steps, health, energy, pickups, stun and charge timers and, for computer racers,
 * steering along waypoint tables. setup, also run by the constructor, puts the racer on its lane
 * and resets its state. update advances one tick: either the death and respawn sequence, or tile
 * effects, think for computer racers, computeDirVecs and updateVel to move, then energy drain.
 * collideHorizontal, collideVertical and takeDamage apply hits, and draw renders the racer and the
 * per-tick lists filled by addEffect, addPickup and addHazard. The static direction tables,
 * sprites, shadow and boost cap are shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chaser {

    public int type = 0;
    public static int scale = 2;
    /**
     * Parsed as (9 + scale) << 8, so 11 << 8 = 2816 in 8-bit fixed point; update and clampSpeed
     * use it as the speed cap while stunned.
     */
    public static int boost = 9 + scale << 8;
    /**
     * Same value as boost, 2816; setup copies it into boost.
     */
    public static int damage = 9 + scale << 8;
    /**
     * (7 + 2) << 8 = 2304, which moves 9 pixels per tick along a heading component of 100;
     * computer racers' maxVelocity is offset from it by 40 per handicap step.
     */
    public static final int baseVelocity = 7 + scale << 8;
    public int maxVelocity = baseVelocity;
    /**
     * Scalar speed in fixed point; clampSpeed raises it, and update caps it and decays it each
     * tick.
     */
    public int velocity = 0;
    public int posX;
    public int posY;
    /**
     * Position with 8 fractional bits; posX = fixedX >> 8 is the pixel and posX >> 5 the 32-pixel
     * tile.
     */
    public int fixedX;
    public int fixedY;
    public int prevX;
    public int prevY;
    /**
     * Written by updateVel and setPosition before moving; think compares them with fixedX/fixedY
     * to detect a racer that is not moving.
     */
    public int prevXFixed;
    public int prevYFixed;
    /**
     * Degrees, kept by rotate to multiples of 9 in 0..351, so heading / 9 indexes the 40-entry
     * tables.
     */
    public int heading;
    private boolean justTurned = false;
    public boolean computerControlled = false;
    /**
     * Raised by slowDown and lowered by speedUp; each unit takes 40 fixed-point units off a
     * computer racer's maxVelocity.
     */
    public int handicap = 0;
    public static int levelDiff = 0;
    public Rect central = new Rect(20, 20);
    public static int cellSize = 10;
    public static int bbSize = 25;
    public static int steering = 94;
    /**
     * Percentage of last tick's applied velocity that updateVel keeps; setup lowers it by twice
     * def.
     */
    public int baseInertia = steering;
    public int inertia = baseInertia;
    public int momentumX;
    public int momentumY;
    public int velX;
    public int velY;
    public static Sprite[] sprites = new Sprite[3];
    public static Image shadow;
    public int tilt = 0;
    /**
     * Three (x, y) vectors rotated by the static initializer: a camera lead of 20 percent of
     * screen width, a heading vector of length 100 whose components act as percentages, and a tail
     * point 45 pixels out.
     */
    public static int[] temp = {GameScreen.scaleByPercent(LEGOBionicle.screenWidth, 20), 0, 100, 0, bbSize + cellSize + 10, 0};
    public int[] cameraLead = new int[2];
    public int[] dir = new int[2];
    public int[] tail = new int[2];
    /**
     * Forty entries each, one per 9 degrees; computeDirVecs and draw read them instead of rotating
     * at run time.
     */
    public static short[] rad_x = new short[40];
    public static short[] rad_y = new short[40];
    public static short[] prx_x = new short[40];
    public static short[] prx_y = new short[40];
    public static short[] tal_x = new short[40];
    public static short[] tal_y = new short[40];
    public int[] headingVelocity = new int[2];
    public int[] appliedVelocity = new int[2];
    public int linesPassed = 0;
    public int wayPoint = 0;
    public int waypointIndex = 0;
    public int laps = 0;
    public int nextLapAt = 0;
    public int tarPathIndex = 0;
    public String label = "";
    public static int TURN_LEFT = -1;
    public static int TURN_STRAIGHT = 0;
    public static int TURN_RIGHT = 1;
    public int turnDirection = 0;
    public int timeStartedTurn = 0;
    public boolean finished = false;
    public int lane = 1;
    public int finalPlace = 1;
    public int index = 0;
    /**
     * Rows of {x, y, id}; an id of -1 ends each list, and the add methods stop at 9 rows so the
     * last row keeps that terminator.
     */
    public int[][] effects = new int[10][3];
    public int[][] powerUps = new int[10][3];
    public int[][] hazards = new int[10][3];
    public int ei = 0;
    public int pwi = 0;
    public int hzi = 0;
    public boolean shouldWander = false;
    public int xDead = -1;
    public int yDead = -1;
    public int deadAt = -1;
    public int lastHurt = -1;
    public boolean drifting = false;
    public int stunnedAt = -1;
    public int chargedAt = -1;
    public boolean chargedUp = false;
    private int[] sparkPositions = new int[8];
    public boolean pulled = false;
    /**
     * Projectile indices pulling this racer, filled by addPullFrom and read by updateVel.
     */
    public int[] pulledBy = new int[10];
    public int pulledByCount = 0;
    public int attack = 0;
    public int def = 0;
    /**
     * Per racer type: {attack, energy bonus, def}, read by setup.
     */
    public static int[][] stats = {{6, 50, 10}, {9, 80, 5}, {4, 100, 7}};
    public int maxEnergy = 100;
    public int energy = maxEnergy;
    public static int rate = 10;
    /**
     * 100 / 10 = 10; update takes one energy on each tick divisible by this.
     */
    public static int ri = 100 / rate;
    public int specialAttack = -1;
    /**
     * Array returned by GameLevel.addEffect for the last normal attack; attack reads shot[5] as a
     * tick value for its cooldown.
     */
    public int[] shot = new int[10];
    public int placeBonus = 0;
    public int totalScore = 0;
    public int kills = 0;
    public static int maxHealth = 200;
    public int health = maxHealth;
    public Chaser avoid = null;
    private int stuckCount = 0;
    /**
     * Pixel target picked by retargetWaypoint; while stuck, think steers to it instead of the
     * waypoint tables.
     */
    private short[] lastIdle = new short[2];
    private boolean stuck = false;
    private boolean repel = false;
    public short[] tar;
    public boolean braking = false;
    /**
     * Vertical bob in pixels, one entry per two ticks, a cycle of 14.
     */
    public static int[] bobOffsets = {-2, -2, -2, -1, -1, 0, 1, 2, 2, 2, 1, 0, -1, -1};
    /**
     * Waypoint indices; update marks nearGateA or nearGateB when wayPoint is within 3 of one.
     */
    public static byte[] gateLinesA;
    public static byte[] gateLinesB;
    public boolean nearGateA = false;
    public boolean nearGateB = false;
    public int gateA = -1;
    public int gateB = -1;
    public int shadowY = 44;

    static {
        // An index of -1 excludes no slot, so all three racer sprites load; if the shadow image
        // fails to load, shadow stays null.
        loadSprites(-1);
        try {
            shadow = Image.createImage("/res/shadow.png");
        } catch (Exception e) {
        }

        // precompute the three direction vectors for every 9 degree step
        int angle = 0;
        // 40 steps of 9 degrees cover the full circle, so entry n belongs to heading n * 9;
        // results are narrowed to short.
        for (int n = 0; n < rad_x.length; n++) {
            int[] rad = GameScreen.rotatePoint(0, 0, temp[0], temp[1], angle);
            rad_x[n] = (short) rad[0];
            rad_y[n] = (short) rad[1];

            int[] prx = GameScreen.rotatePoint(0, 0, temp[2], temp[3], angle);
            prx_x[n] = (short) prx[0];
            prx_y[n] = (short) prx[1];

            int[] tal = GameScreen.rotatePoint(0, 0, temp[4], temp[5], angle);
            tal_x[n] = (short) tal[0];
            tal_y[n] = (short) tal[1];

            angle += 9;
        }
    }

    /**
     * Fills each empty sprite slot except the one named by index, so -1 loads all three; slots
     * already loaded are skipped.
     */
    public static void loadSprites(int index) {
        if (sprites[1] == null && index != 1) {
            GameData.loadSprites(GameData.RACER_NUPARU);
            sprites[1] = GameData.getSprite(GameData.SPRITE_NUPARU);
        }
        if (sprites[0] == null && index != 0) {
            GameData.loadSprites(GameData.RACER_KUALUS);
            sprites[0] = GameData.getSprite(GameData.SPRITE_KUALUS);
        }
        if (sprites[2] == null && index != 2) {
            GameData.loadSprites(GameData.RACER_MATAU);
            sprites[2] = GameData.getSprite(GameData.SPRITE_MATAU);
        }
    }

    /**
     * update sets pulledByCount to -1 at the end of each tick, so the first pull after that
     * restarts at 0; the count wraps modulo 10, overwriting the oldest entries.
     */
    public final void addPullFrom(int i) {
        this.pulled = true;
        if (pulledByCount == -1) {
            pulledByCount = 0;
        }
        pulledBy[pulledByCount] = i;
        pulledByCount++;
        pulledByCount %= pulledBy.length;
    }

    /**
     * Each loop stops at the first row whose id is -1.
     */
    private void drawEffects(Graphics g) {
        for (int yes = 0; effects[yes][2] != -1; yes++) {
            GameLevel.drawObjectSprite(effects[yes][2], g, effects[yes][0], effects[yes][1], true);
        }
        for (int pws = 0; powerUps[pws][2] != -1; pws++) {
            GameLevel.drawObjectSprite(powerUps[pws][2], g, powerUps[pws][0], powerUps[pws][1], true);
        }
        for (int haz = 0; hazards[haz][2] != -1; haz++) {
            GameLevel.drawObjectSprite(hazards[haz][2], g, hazards[haz][0], hazards[haz][1], true);
        }
    }

    /**
     * A type of -1 keeps the current type, and only fullReset clears the score fields. Type 0
     * gives maxEnergy 50 + 50 = 100, attack 6, def 10 and baseInertia 94 - 20 = 74.
     */
    public final void setup(int setTheLane, int type, boolean fullReset) {

        if (fullReset) {
            totalScore = 0;
            placeBonus = 0;
        }

        type = type == -1 ? this.type : type;

        this.maxEnergy = 50 + stats[type][1];
        this.energy = maxEnergy;
        this.attack = stats[type][0];
        this.energy = 50 + stats[type][1];
        // 2304 + 50 = 2354; slowDown and speedUp overwrite this for computer racers.
        this.maxVelocity = baseVelocity + 50;
        boost = damage;
        this.def = stats[type][2];
        kills = 0;

        baseInertia = steering - 2 * this.def;
        inertia = baseInertia;

        this.type = type;

        lane = setTheLane;
        // Lanes are stacked 32 pixels apart: lane 1 sits at the centre of the tile row above the
        // start row, lane 2 at the centre of the start row.
        int vert_mult = setTheLane - 1;

        this.posX = GameLevel.startPosition[0] << 5;
        this.posY = (GameLevel.startPosition[1] - 1 << 5) + 16 + vert_mult * 32;
        // Shifting left by 8 gives the fixed-point form the movement code works in.
        fixedX = posX << 8;
        fixedY = posY << 8;
        prevX = 0;
        prevY = 0;
        xDead = -1;
        yDead = -1;

        shot[4] = -1;

        // The -1 ids are the terminators that drawEffects and update loop up to.
        for (int rmff = 0; rmff < effects.length; rmff++) {
            effects[rmff][2] = -1;
            powerUps[rmff][2] = -1;
            hazards[rmff][2] = -1;
        }

        finished = false;

        laps = 0;
        nextLapAt = 0;
        tarPathIndex = 0;

        health = maxHealth;
        specialAttack = -1;

        stunnedAt = -1;
        chargedAt = -1;
        chargedUp = false;

        heading = 0;

        central.width = 20;
        central.height = 20;
        shouldWander = false;
        pulled = false;

        handicap = 0;
        stuck = false;

        deadAt = -1;
        lastHurt = -1;
        drifting = false;

        tarPathIndex = 0;

        wayPoint = 0;
        waypointIndex = 0;

        linesPassed = 0;
        // Math.abs(...) % 3 normally gives 0..2, and adding TURN_LEFT shifts it to -1..1.
        turnDirection = Math.abs(LEGOBionicle.random.nextInt()) % 3 + TURN_LEFT;
        timeStartedTurn = GameScreen.elapsedSeconds;

        velocity = 0;
        momentumX = 0;
        momentumY = 0;
        velX = 0;
        velY = 0;

        // Refreshes the tilt frame and the vectors for heading 0, so draw and the first update
        // have valid data.
        updateSelf();

        computeDirVecs();
    }

    /**
     * Passes fullReset false; the score fields already start at 0 from their initializers.
     */
    public Chaser(boolean computerControlled, int setTheLane, int type) {
        this.computerControlled = computerControlled;
        setup(setTheLane, type, false);
    }

    /**
     * The cap shrinks as this racer's lead over the player grows: with a lead of 3, handicap stops
     * at 8, giving a computer maxVelocity of 2304 - 320 = 1984.
     */
    private void slowDown() {
        if (handicap < 11 - Math.min(15, linesPassed - GameLevel.playerBall.linesPassed)) {
            handicap++;
        }
        if (computerControlled) {
            maxVelocity = baseVelocity - 40 * handicap;
        }
    }

    /**
     * The floor is -2 - levelDiff - min(2, lines behind the player): with levelDiff 0 and 5 lines
     * behind it is -4, giving 2304 + 160 = 2464.
     */
    private void speedUp() {
        if (handicap > -2 - levelDiff - Math.min(2, GameLevel.playerBall.linesPassed - linesPassed)) {
            handicap--;
        }
        if (computerControlled) {
            maxVelocity = baseVelocity - 40 * handicap;
        }
    }

    /**
     * A charge lasts 150 ticks from chargedAt.
     */
    private void updateCharge() {
        if (GameScreen.elapsedSeconds - chargedAt >= 150) {
            chargedAt = -1;
            this.chargedUp = false;
        }
    }

    /**
     * Covers 50 ticks after lastHurt; while lastHurt is still -1 it is also true when
     * elapsedSeconds is below 49.
     */
    public final boolean justHurt() {
        if (GameScreen.elapsedSeconds - lastHurt < 50) {
            return true;
        }
        return false;
    }

    /**
     * Works through one tick: timers, then the dead branch or the normal path of tile effects,
     * steering, movement and energy drain.
     */
    public final void update() {

        updateCharge();

        // While dead, outside countdown and intro, this branch returns before movement. Its steps
        // test for equality, so each one fires on exactly one tick.
        if (deadAt != -1 && !GameLevel.countdownActive && !GameLevel.introActive) {
            if (GameScreen.elapsedSeconds - deadAt == 20) {
                this.fixedX = this.xDead;
                this.fixedY = this.yDead;
                posX = fixedX >> 8;
                posY = fixedY >> 8;

                // Aims at the waypoint after wayPoint, wrapping on trackPoints.length, the same
                // count takeDamage uses.
                int offset = (wayPoint + 1) % GameLevel.trackPoints.length;

                // The sign of pointSide tells which side of the heading line the waypoint lies on;
                // dist3 is the pixel distance to it.
                int dist2 = GameScreen.pointSide(GameLevel.waypoints[offset][0] << 8, GameLevel.waypoints[offset][1] << 8,
                        posX << 8, posY << 8, posX + dir[0] << 8, posY + dir[1] << 8);
                int dist3 = distance(posX - GameLevel.waypoints[offset][0], posY - GameLevel.waypoints[offset][1]);

                int aheadX = posX + (dir[0] >> 2) - GameLevel.waypoints[offset][0];
                int aheadY = posY + (dir[1] >> 2) - GameLevel.waypoints[offset][1];

                // True when the point a quarter of dir ahead (25 pixels at a component of 100) is
                // no closer than the racer, so the waypoint is beside or behind.
                boolean ye = aheadX * aheadX + aheadY * aheadY >= dist3 * dist3;

                // turn on the spot until facing the next waypoint
                while (Math.abs(dist2) >> 8 > dist3 >> 3 || ye) {

                    // A waypoint behind the racer makes it keep turning left until it faces the
                    // waypoint.
                    if (dist2 > 0 || ye) {
                        rotate(-1);
                    } else if (dist2 < 0) {
                        rotate(1);
                    }

                    computeDirVecs();

                    dist2 = GameScreen.pointSide(GameLevel.waypoints[offset][0] << 8, GameLevel.waypoints[offset][1] << 8,
                            posX << 8, posY << 8, posX + dir[0] << 8, posY + dir[1] << 8);

                    aheadX = posX + (dir[0] >> 2) - GameLevel.waypoints[offset][0];
                    aheadY = posY + (dir[1] >> 2) - GameLevel.waypoints[offset][1];

                    ye = aheadX * aheadX + aheadY * aheadY >= dist3 * dist3;
                }

                updateSelf();

                // Restores the inertia used by updateVel for the revived racer.
                inertia = baseInertia;
            }
            // Twenty ticks after the move, the racer revives with full stats and no motion;
            // setting lastHurt makes justHurt block damage for 50 ticks.
            if (GameScreen.elapsedSeconds - deadAt == 40) {
                energy = maxEnergy;
                health = maxHealth;
                velX = 0;
                velY = 0;
                momentumX = 0;
                momentumY = 0;
                velocity = 0;
                deadAt = -1;
                lastHurt = GameScreen.elapsedSeconds;
                drifting = false;
            }
            return;
        }

        // Setting i to 500 ends the scan at the first match; with no match nearGateA holds the
        // last failed test and gateA keeps its old value.
        for (int i = 0; i < gateLinesA.length; i++) {
            nearGateA = Math.abs(gateLinesA[i] - wayPoint) < 3;
            if (nearGateA) {
                gateA = i;
                i = 500;
            }
        }
        for (int i = 0; i < gateLinesB.length; i++) {
            nearGateB = Math.abs(gateLinesB[i] - wayPoint) < 3;
            if (nearGateB) {
                gateB = i;
                i = 500;
            }
        }

        // The lists last one tick: anything queued since the last update is reset here, up to each
        // list's first -1.
        if (effects[0][2] != -1 || powerUps[0][2] != -1 || hazards[0][2] != -1) {
            ei = 0;
            pwi = 0;
            hzi = 0;
            for (int i = 0; effects[i][2] != -1; i++) {
                effects[i][2] = -1;
            }
            for (int i = 0; powerUps[i][2] != -1; i++) {
                powerUps[i][2] = -1;
            }
            for (int i = 0; hazards[i][2] != -1; i++) {
                hazards[i][2] = -1;
            }
        }

        // A stunned racer is capped at boost, any other at maxVelocity.
        if (stunnedAt == -1) {
            if (velocity > maxVelocity) {
                velocity = maxVelocity;
            }
        } else {
            if (velocity > boost) {
                velocity = boost;
            }
        }

        // think reads avoid to decide whether to shoot or sidestep.
        this.avoid = GameLevel.findBlockingBall(this);

        if (this.computerControlled && !this.finished) {
            if (!GameLevel.countdownActive && !GameLevel.introActive) {
                think();
            }
        }

        // Runs after think so this tick's rotations steer the move.
        computeDirVecs();
        updateVel();

        // The 1/16 decay comes after the move, so it slows the next tick: 2304 becomes 2160.
        velocity -= velocity >> 4;

        // Below 256 the racer moves under one pixel per tick at a full component, so speed is
        // zeroed; drifting also clears momentum so the racer stops dead.
        if (velocity < 256 || drifting || braking) {
            velocity = 0;
            if (drifting) {
                momentumX = 0;
                momentumY = 0;
            }
        }

        updateSelf();

        if (!finished) {
            // The top byte of the tile holds pickup and pad marks and bits 8 to 15 the terrain
            // type; & ~0 keeps every bit.
            int val = (GameLevel.tileAt(posX, posY) & ~0) >>> 24;

            int typ = (GameLevel.tileAt(posX, posY) & 0xffff) >> 8;

            switch (typ) {
                // Types 7 and 8 push momentum up or down by 256 (one pixel per tick), or 384 past
                // level 5; the next updateVel blends it in.
                case 7:
                    if (GameLevel.currentLevel > 5) {
                        momentumY -= 256 + 128;
                    } else {
                        momentumY -= 256;
                    }
                    break;

                case 8:
                    if (GameLevel.currentLevel > 5) {
                        momentumY += 256 + 128;
                    } else {
                        momentumY += 256;
                    }
                    break;
            }

            switch (val) {
                // Each pickup mark is removed with clearMark at the racer's tile so it is taken
                // only once.
                case 23:
                    playSound(1);
                    chargedAt = GameScreen.elapsedSeconds;
                    chargedUp = true;
                    GameLevel.clearMark(posX >> 5, posY >> 5);
                    break;

                case 24:
                    playSound(1);
                    specialAttack = 5;
                    GameLevel.clearMark(posX >> 5, posY >> 5);
                    break;

                case 25:
                    playSound(1);
                    specialAttack = 4;
                    GameLevel.clearMark(posX >> 5, posY >> 5);
                    break;

                case 27:
                    playSound(1);
                    specialAttack = 6;
                    GameLevel.clearMark(posX >> 5, posY >> 5);
                    break;

                case 28:
                    playSound(1);
                    health = maxHealth;
                    GameLevel.clearMark(posX >> 5, posY >> 5);
                    break;

                case 86:
                    // Adds 2 only while energy is below maxEnergy - 1, so it never passes
                    // maxEnergy.
                    if (energy < maxEnergy - 1) {
                        this.energy += 2;
                    }
                    break;

                case 85:
                    startStun();
                    break;
            }

        }

        // Both only last until here; the next tick starts with wandering off and an empty pull
        // list.
        this.shouldWander = false;
        this.pulledByCount = -1;

        // While stunned the racer keeps speed through clampSpeed and spawns a type 5 bullet every
        // tick, for 30 ticks.
        if (stunnedAt != -1) {
            clampSpeed();
            GameLevel.spawnBullet((short) 5, posX, posY, -1, -1, false);
            if (GameScreen.elapsedSeconds - stunnedAt >= 30) {
                stunnedAt = -1;
            }
        }

        if (deadAt == -1 && !this.finished) {
            if (GameScreen.elapsedSeconds % ri == 0) {
                energy--;
            }
            // 50000 is doubled and scaled by at least 50 percent in takeDamage, far above
            // maxHealth, and evenIfCharged stops a charge from blocking it; the other guards in
            // takeDamage still apply.
            if (energy <= 0) {
                takeDamage(50000, -1, true);
            }
        }
    }

    /**
     * Costs 2 energy and returns true only if it applied; it is refused while dead, charged,
     * finished, recently hurt or during countdown and intro.
     */
    public final boolean drainEnergy() {
        if (deadAt == -1 && !chargedUp && !this.finished && !this.justHurt()) {
            if (!GameLevel.countdownActive && !GameLevel.introActive) {
                energy -= 2;
                return true;
            }
        }
        return false;
    }

    /**
     * Works out ((heading + 11) % 360) / 22.5 in 16.16 arithmetic to choose one of 16 frames:
     * heading 90 gives 101 and frame 4, 342 gives frame 15, and 351 wraps to 2 and frame 0.
     */
    private void updateSelf() {
        int rady = (heading + 11) % 360;
        tilt = (rady << 16) / 2250;
        tilt *= 100;
        this.tilt >>= 16;
    }

    /**
     * Only the player racer makes sound.
     */
    private void playSound(int an) {
        if (!this.computerControlled) {
            Sound.playEffect(an);
        }
    }

    /**
     * Searches a 3 by 3 block of tiles, shifted according to the sign of each dir component, for
     * the first tile whose bits 16 to 23 are below 72, and sends the racer to it as a detour.
     */
    private void retargetWaypoint() {
        boolean cool = false;

        int yes = -1;
        int rek = 2;
        int i2ya = -1;
        int yof = 2;

        // search range leans against the current heading
        if (dir[0] > 0) {
            yes = -2;
            rek = 1;
        } else if (dir[0] < 0) {
            yes = 0;
            rek = 3;
        }

        if (dir[1] > 0) {
            i2ya = -2;
            yof = 1;
        } else if (dir[1] < 0) {
            i2ya = 0;
            yof = 3;
        }

        // The loops stop at the first qualifying tile, checked column by column.
        for (int x21i = yes; x21i < rek && !cool; x21i++) {
            for (int x22i = i2ya; x22i < yof && !cool; x22i++) {

                int val = (GameLevel.tileAt(posX + (x21i << 5), posY + (x22i << 5)) & 0xffffff) >> 16;

                boolean isValid = val < 72;

                if (isValid) {
                    cool = true;
                    this.stuck = true;
                    this.lastIdle[0] = (short) (posX + (x21i << 5));
                    this.lastIdle[1] = (short) (posY + (x22i << 5));
                    this.stuckCount = 0;

                    // If the current target waypoint is within 60 pixels, the target steps back
                    // one index; adding the length keeps the modulo from going negative.
                    int defDist = distance(posX - GameLevel.waypoints[tarPathIndex][0], posY - GameLevel.waypoints[tarPathIndex][1]);

                    if (defDist < 60) {
                        tarPathIndex = (GameLevel.waypoints.length + tarPathIndex - 1) % GameLevel.waypoints.length;
                    }
                }
            }
        }
    }

    /**
     * Steering for computer racers: adjusts handicap, detects being stuck, may shoot or sidestep
     * the racer in the way, then turns toward its target. justTurned allows at most one rotate per
     * tick.
     */
    private void think() {

        // Every 6 ticks this racer's lane is compared with the player's lane to pick speedUp or
        // slowDown.
        if (GameScreen.elapsedSeconds % 6 == 0) {
            if (lane > GameLevel.playerBall.lane) {
                speedUp();
            }

            if (lane < GameLevel.playerBall.lane) {
                slowDown();
            }
        }

        this.justTurned = false;

        // Under 250 fixed-point units, about one pixel, on both axes since the last move counts as
        // not moving; after 30 such ticks it looks for a detour.
        if (Math.abs(prevXFixed - fixedX) < 250
                && Math.abs(prevYFixed - fixedY) < 250) {
            this.stuckCount++;
        } else {
            this.stuckCount = 0;
        }
        if (this.stuckCount > 30) {
            retargetWaypoint();
        }

        boolean shootNow = false;

        // ra is 0..99, so slow fires with 3 + 2 * levelDiff percent chance and slow2 with 3 +
        // levelDiff / 2.
        int ra = Math.abs(LEGOBionicle.random.nextInt() % 100);

        boolean slow = ra < 3 + levelDiff * 2;
        boolean slow2 = ra < 3 + levelDiff / 2;

        if (this.avoid != null) {
            if (!this.stuck) {
                if (slow) {
                    shootNow = true;
                    attack();
                }
            }
        }

        if (specialAttack != -1) {
            // lane + 1 - 1 indexes balls[lane] after the bounds check; the special is used only
            // when that racer's blocker is this one.
            if (lane < GameLevel.balls.length) {
                if (GameLevel.balls[lane + 1 - 1].avoid != null) {
                    if (GameLevel.balls[lane + 1 - 1].avoid == this) {
                        if (slow2) {
                            attack();
                        }
                    }
                }
            }

        }

        if (this.stuck) {
            this.shouldWander = false;
        }

        if (!shootNow) {

            // Unless shooting, a turn choice expires 35 ticks after it started.
            if (GameScreen.elapsedSeconds - timeStartedTurn > 35) {
                turnDirection = TURN_STRAIGHT;
            }
        }

        if (!this.justTurned) {
            if (this.shouldWander) {

                // Wandering turns left for 50 ticks, then right for 50.
                int time = GameScreen.elapsedSeconds % 100;

                if (time < 50) {
                    rotate(-1);
                } else {
                    rotate(1);
                }

                this.justTurned = true;
            }
        }

        // Sidesteps the blocker: from straight it picks a side from the sign of distBall; while
        // turning it keeps rotating until the blocker crosses to the other side, then goes
        // straight.
        if (shootNow && !this.justTurned) {
            int dist = GameScreen.pointSide(this.avoid.fixedX,
                    this.avoid.fixedY, posX << 8, posY << 8, posX
                    + dir[0] << 8, posY + dir[1] << 8);
            int distBall = dist >> 8;

            int dista = distance(posX - this.avoid.posX, posY - this.avoid.posY);

            if (Math.abs(distBall) < dista << 1) {
                timeStartedTurn = GameScreen.elapsedSeconds;

                if (turnDirection == TURN_STRAIGHT) {
                    if (distBall > 0) {
                        turnDirection = TURN_RIGHT;
                    } else {
                        if (distBall <= 0) {
                            turnDirection = TURN_LEFT;
                        }
                    }
                } else if (turnDirection == TURN_LEFT) {
                    if (distBall > 0) {
                        turnDirection = TURN_STRAIGHT;
                    } else {
                        rotate(-1);
                        this.justTurned = true;
                    }
                } else if (turnDirection == TURN_RIGHT) {
                    if (distBall < 0) {
                        turnDirection = TURN_STRAIGHT;
                    } else {
                        rotate(1);
                        this.justTurned = true;
                    }
                }
            }
        }

        // Three tables indexed in step by tarPathIndex; turnDirection picks the centre line or the
        // left or right edge.
        short[][] goodDir = GameLevel.waypoints;

        if (turnDirection == TURN_LEFT) {
            goodDir = GameLevel.leftEdges;
        } else if (turnDirection == TURN_RIGHT) {
            goodDir = GameLevel.rightEdges;
        }

        tar = goodDir[tarPathIndex];

        if (this.stuck) {
            tar = lastIdle;
        }

        int dist2 = GameScreen.pointSide(tar[0] << 8, tar[1] << 8, posX << 8, posY << 8, posX + dir[0] << 8, posY + dir[1] << 8);
        int dist3 = distance(posX - tar[0], posY - tar[1]);

        int aheadX = posX + (dir[0] >> 2) - tar[0];
        int aheadY = posY + (dir[1] >> 2) - tar[1];

        boolean ye = aheadX * aheadX + aheadY * aheadY >= dist3 * dist3;

        // The same facing test as in the respawn loop, but only one rotate per tick and only once
        // 13 ticks have passed since timeStartedTurn.
        if (Math.abs(dist2) >> 8 > dist3 >> 3 || ye) {
            if (!this.justTurned) {
                if (GameScreen.elapsedSeconds - timeStartedTurn > 13) {
                    if (dist2 > 0) {
                        rotate(-1);
                    } else {
                        if (dist2 < 0) {
                            rotate(1);
                        }
                    }
                    this.justTurned = true;
                }
            }
        }

        clampSpeed();

        // The target advances, wrapping, within 55 pixels; a detour ends within 10 pixels of
        // lastIdle.
        if (!this.stuck) {
            if (dist3 < 55) {
                tarPathIndex++;
                tarPathIndex %= GameLevel.waypoints.length;
            }
        } else if (dist3 < 10) {
            this.stuck = false;
        }
    }

    /**
     * New velocity is speed times each dir percentage, blended with last tick's applied velocity.
     * With velocity 2304, dir[0] 100 and inertia 74, velX is 26 percent of 2304 plus 74 percent of
     * momentumX.
     */
    private void updateVel() {
        velX = GameScreen.scaleByPercent(velocity, dir[0]);
        velY = GameScreen.scaleByPercent(velocity, dir[1]);

        int vX = velX, vY = velY;

        prevX = posX;
        prevY = posY;
        prevXFixed = fixedX;
        prevYFixed = fixedY;

        velX = GameScreen.scaleByPercent(velX, 100 - inertia) + GameScreen.scaleByPercent(momentumX, inertia);
        velY = GameScreen.scaleByPercent(velY, 100 - inertia) + GameScreen.scaleByPercent(momentumY, inertia);

        // Each pulling projectile adds a pull toward itself, divided by its third normalizeVector
        // value >> 4, which is held at least 10.
        if (this.pulled) {

            for (int i = 0; i < pulledByCount; i++) {
                int[] distToFx = GameScreen.normalizeVector(GameLevel.projectiles[pulledBy[i]][0] - posX,
                        GameLevel.projectiles[pulledBy[i]][1] - posY);

                int perc = distToFx[2] >> 4;
                perc = perc < 10 ? 10 : perc;

                distToFx[0] = (distToFx[0] << 3) / perc;
                distToFx[1] = (distToFx[1] << 3) / perc;

                velX += distToFx[0];
                velY += distToFx[1];
            }
        }

        // Moves in fixed point, then recomputes the pixel position.
        fixedX += velX;
        fixedY += velY;
        posX = fixedX >> 8;
        posY = fixedY >> 8;
        // headingVelocity keeps the unblended heading velocity; appliedVelocity and momentum keep
        // what was actually applied, which the next tick blends from.
        headingVelocity[0] = vX;
        headingVelocity[1] = vY;
        appliedVelocity[0] = velX;
        appliedVelocity[1] = velY;
        momentumX = velX;
        momentumY = velY;

        // A 20 by 20 box centred on the racer, tested against the camera in draw.
        central.x = posX - (central.width / 2);
        central.y = posY - (central.height / 2);
    }

    /**
     * xOff is in fixed-point units. Above 512 (two pixels per tick) four type 1 bullets spawn.
     * Damage is the pixel speed, so velX 2304 gives 9, doubled to 18 in takeDamage; the reversed
     * velX goes into momentum so the next tick bounces.
     */
    public final void collideHorizontal(int xOff) {

        if (velocity > 512) {
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
        }

        this.fixedX += xOff;
        takeDamage(Math.abs(velX >> 8), -1, false);
        if (!this.computerControlled) {
            GameData.vibrate(200);
            Sound.playEffect(2);
        }
        this.velX *= -1;
        this.momentumX = this.velX;
        this.posX = this.fixedX >> 8;
        this.velocity = 0;
    }

    /**
     * Vertical twin of collideHorizontal, working on fixedY, velY and momentumY.
     */
    public final void collideVertical(int yOff) {
        if (velocity > 512) {
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
            GameLevel.spawnBullet((short) 1, posX, posY, velX, velY, true);
        }

        this.fixedY += yOff;
        takeDamage(Math.abs(velY >> 8), -1, false);
        if (!this.computerControlled) {
            Sound.playEffect(2);
            GameData.vibrate(200);
        }
        this.velY *= -1;
        this.momentumY = this.velY;
        this.posY = this.fixedY >> 8;
        this.velocity = 0;
    }

    /**
     * Reads the precomputed vectors for the current heading; while drifting and alive, cameraLead
     * keeps its previous value.
     */
    private void computeDirVecs() {
        int angle = heading / 9;
        if (!drifting || deadAt != -1) {
            this.cameraLead[0] = rad_x[angle];
            this.cameraLead[1] = rad_y[angle];
        }

        this.dir[0] = prx_x[angle];
        this.dir[1] = prx_y[angle];
        this.tail[0] = tal_x[angle];
        this.tail[1] = tal_y[angle];
    }
    
    /**
     * The shadow is drawn 14 pixels right and 24 down, or 44 with the menu open; bob entries
     * advance every two ticks, and the type offset keeps racers out of step.
     */
    public final void drawShadowAndSprite(Graphics g, int myX, int myY) {
        shadowY = 24;
        if (GameLevel.menuOpen){
            shadowY = 44;
        }
        g.drawImage(shadow, myX - (sprites[type].width >> 1) + 14, myY - (sprites[type].height >> 1) + shadowY, 0);
        sprites[type].frameIndex = tilt;
        sprites[type].setPosition(myX - (sprites[type].width >> 1), bobOffsets[((GameScreen.elapsedSeconds >> 1) + type) % bobOffsets.length] + myY - (sprites[type].height >> 1));
        sprites[type].draw(g);
    }

    public final void draw(Graphics g) {

        for (int i = 0; i < 4; i++) {
            // Four sparks 10 entries (90 degrees) apart, turning one entry per tick, with a radius
            // of 20 pixels across and 10 down, in screen coordinates centred on the spark image;
            // computed even while dead.
            sparkPositions[i * 2] = posX - GameLevel.smoothX + prx_x[(i * 10 + GameScreen.elapsedSeconds) % prx_x.length] / 5 - (GameLevel.sparkSprite.width >> 1);
            sparkPositions[i * 2 + 1] = posY - GameLevel.smoothY + (prx_y[(i * 10 + GameScreen.elapsedSeconds) % prx_y.length] / 5 >> 1) - (GameLevel.sparkSprite.height >> 1);
        }

        if (deadAt != -1) {
            return;
        }

        if (this.chargedUp) {
            GameLevel.sparkSprite.frameIndex = (GameScreen.elapsedSeconds >> 1) % GameLevel.sparkSprite.duration;
            for (int i = 0; i < 8; i += 2) {
                if (this.sparkPositions[i + 1] < posY - GameLevel.smoothY - 5) {
                    GameLevel.sparkSprite.setPosition(this.sparkPositions[i], this.sparkPositions[i + 1]);
                    GameLevel.sparkSprite.draw(g);
                }
            }
        }

        // For 50 ticks after a hit the sprite shows only on even ticks, so it flickers.
        if (GameScreen.elapsedSeconds - lastHurt > 50 || GameScreen.elapsedSeconds % 2 == 0) {
            drawShadowAndSprite(g, posX - GameLevel.smoothX, posY - GameLevel.smoothY);
        }

        // Positions the sprite even on skipped flicker ticks, since the marker and bars below
        // anchor to its x and y.
        sprites[type].setPosition(posX - GameLevel.smoothX - (sprites[type].width >> 1),
                posY - GameLevel.smoothY - (sprites[type].height >> 1));

        if (this.chargedUp) {
            for (int i = 0; i < 8; i += 2) {
                if (this.sparkPositions[i + 1] < posY - GameLevel.smoothY - 5) {
                    continue;
                }
                GameLevel.sparkSprite.setPosition(this.sparkPositions[i], this.sparkPositions[i + 1]);
                GameLevel.sparkSprite.draw(g);
            }
        }

        // Marker frame is (lane - 1) * 2, plus 1 for the player.
        int indicator = (lane - 1) * 2;
        if (!computerControlled) {
            indicator++;
        }

        GameLevel.placeSprite.frameIndex = indicator;
        if (computerControlled) {
            GameLevel.placeSprite.setPosition(posX - (GameLevel.placeSprite.width >> 1)
                    - GameLevel.smoothX, sprites[type].y - GameLevel.placeSprite.height + 6);
        } else {
            GameLevel.placeSprite.setPosition(posX - (GameLevel.placeSprite.width >> 1)
                    - GameLevel.smoothX, sprites[type].y - GameLevel.placeSprite.height + 16);
        }

        GameLevel.placeSprite.draw(g);
        if (computerControlled) {
            GameScreen.drawProgressBar(g, sprites[type].x + (sprites[type].width / 2) - 8,
                    sprites[type].y + 10, 17, 4, health, maxHealth, 0, 0xffffff);
            // At 25 energy or less the bar shows only when elapsedSeconds % 10 is 6 to 9, so it
            // blinks.
            if (energy > 25 || GameScreen.elapsedSeconds % 10 > 5) {
                GameScreen.drawProgressBar(g, sprites[type].x + (sprites[type].width / 2) - 8,
                        sprites[type].y + 10 + 6, 17, 4, energy, maxEnergy, 0, 255 << 16 | 255 << 8 | 0);
            }
        }
        // Effects are drawn only while the racer's box overlaps the camera.
        if (this.central.intersects(GameLevel.camera)) {
            drawEffects(g);
        }
    }

    /**
     * Does nothing during intro or countdown, while drifting or braking, or once finished;
     * otherwise keeps speed at least 256 and grows it toward the cap.
     */
    public final void clampSpeed() {
        if (GameLevel.introActive || GameLevel.countdownActive) {
            return;
        }

        if (this.drifting || this.braking) {
            return;
        }

        if (this.finished) {
            return;
        }

        if (velocity < 256) {
            velocity = 256;
        }

        // && binds tighter than ||. Each passing call adds a quarter: 256, 320, 400, 500, until
        // the cap below.
        if (!this.stuck && !this.repel || this.stuck && this.computerControlled && GameScreen.elapsedSeconds % 3 == 0
                || this.computerControlled && this.justTurned && GameScreen.elapsedSeconds % 3 == 0
                || this.repel && GameScreen.elapsedSeconds % 2 == 0) {
            this.velocity += this.velocity >> 2;
            if (this.repel) {
                if (this.velocity > this.maxVelocity >> 1) {
                    this.velocity -= this.velocity >> 2;
                }
            }
        }

        if (this.stunnedAt == -1) {
            if (this.velocity > this.maxVelocity) {
                this.velocity = this.maxVelocity;
            }
        } else {
            if (this.velocity > boost) {
                this.velocity = boost;
            }
        }
    }

    /**
     * Steps 9 degrees and wraps into 0..351; any value other than -1 or 1, or a call during intro
     * or countdown, leaves heading unchanged.
     */
    public final void rotate(int direction) {
        if (!GameLevel.introActive && !GameLevel.countdownActive) {
            if (direction == -1) {
                this.heading -= 9;
                this.heading = (this.heading + 360) % 360;
            }

            if (direction == 1) {
                this.heading += 9;
                this.heading %= 360;
            }
        }
    }

    public final void attack() {
        if (deadAt != -1) {
            return;
        }

        if (GameLevel.playerBall.finished) {
            return;
        }

        if (this.finished) {
            return;
        }

        // Normal shots wait 40 ticks after shot[5]; a pending special fires regardless.
        if (GameScreen.elapsedSeconds - shot[5] > 40 || this.specialAttack != -1) {
            // Projectile speed is the pixel part of maxVelocity plus 5, scaled by each dir
            // percentage: 2354 gives 9 + 5 = 14 per full component.
            int dir_x = GameScreen.scaleByPercent((this.maxVelocity >> 8) + 5, this.dir[0]);
            int dir_y = GameScreen.scaleByPercent((this.maxVelocity >> 8) + 5, this.dir[1]);

            switch (this.specialAttack) {
                case -1:
                    switch (this.type) {
                        case 0:
                            this.shot = GameLevel.addEffect((short) 1,
                                    this.posX, this.posY, dir_x, dir_y, index);
                            break;
                        case 1:
                            this.shot = GameLevel.addEffect((short) 0,
                                    this.posX, this.posY, dir_x, dir_y, index);
                            break;
                        case 2:
                            this.shot = GameLevel.addEffect((short) 2,
                                    this.posX, this.posY, dir_x, dir_y, index);
                            break;
                    }
                    break;
                case 4:
                    GameLevel.addEffect((short) 4,
                            posX, posY, dir_x, dir_y, index);
                    break;
                case 5:
                    GameLevel.addEffect((short) 5,
                            posX, posY, dir_x, dir_y, index);
                    break;
                case 6:
                    GameLevel.addEffect((short) 6,
                            posX, posY, dir_x, dir_y, index);
                    break;
            }
        }

        // The special is used up even when nothing fired.
        this.specialAttack = -1;
    }

    /**
     * Returns the square root of dx squared plus dy squared, via GameData.sqrtNewton.
     */
    public static int distance(int dx, int dy) {
        long dsq = dx * dx + dy * dy;
        return (int) GameData.sqrtNewton(dsq);
    }

    /**
     * Queues one row for this tick's draw; once 9 rows are used, further calls are ignored.
     */
    public final void addEffect(int theID, int xI, int yI) {
        if (this.ei < effects.length - 1) {
            this.effects[ei][2] = theID;
            this.effects[ei][0] = xI;
            this.effects[ei][1] = yI;
            this.ei++;
        }
    }

    public final void addPickup(int id, int xI, int yI) {
        if (this.pwi < powerUps.length - 1) {
            powerUps[pwi][2] = id;
            powerUps[pwi][0] = xI;
            powerUps[pwi][1] = yI;
            pwi++;
        }
    }

    public final void addHazard(int id, int xI, int yI) {
        if (this.hzi < hazards.length - 1) {
            this.hazards[hzi][2] = id;
            this.hazards[hzi][0] = xI;
            this.hazards[hzi][1] = yI;
            hzi++;
        }
    }

    /**
     * The amount is doubled, then reduced by def: def 10 keeps 50 percent, so 9 becomes 18 and
     * then 9 health. No damage while dead, charged unless evenIfCharged, finished, recently hurt
     * or during countdown and intro.
     */
    public final void takeDamage(int amount, int ball, boolean evenIfCharged) {

        amount = amount * 2;

        if (deadAt != -1) {
            return;
        }

        if (this.chargedUp && !evenIfCharged) {
            return;
        }

        if (this.finished) {
            return;
        }

        if (this.justHurt()) {
            return;
        }

        if (GameLevel.countdownActive || GameLevel.introActive) {
            return;
        }

        int per = 100 - (this.def * 10 >> 1);

        this.health -= GameScreen.scaleByPercent(amount, per);

        if (this.health <= 0) {
            this.stuck = false;
            // The killer's kills count rises, with a type 19 bullet when the killer is the player.
            if (ball != -1) {
                GameLevel.ballsByIndex[ball].kills++;
                if (GameLevel.playerBall.index == ball) {
                    GameLevel.spawnBullet((short) 19, posX, posY, -1, -1, true);
                }
            }

            GameLevel.spawnBullet((short) 2, prevX, prevY, posX, posY, true);
            GameLevel.spawnBullet((short) 2, prevX, prevY, posX, posY, true);
            GameLevel.spawnBullet((short) 2, prevX, prevY, posX, posY, true);
            GameLevel.spawnBullet((short) 2, prevX, prevY, posX, posY, true);

            deadAt = GameScreen.elapsedSeconds;
            drifting = true;

            // Respawns near the waypoint before wayPoint, wrapping to the last track point.
            int wayClose = wayPoint - 1;

            if (wayClose < 0) {
                wayClose = GameLevel.trackPoints.length - 1;
            }

            // nextInt() % 1000 adds -999..999 fixed-point units, under 4 pixels, of jitter; xDead
            // and yDead are fixed point, as update expects.
            this.xDead = (GameLevel.waypoints[wayClose][0] << 8) + (LEGOBionicle.random.nextInt() % 1000);
            this.yDead = (GameLevel.waypoints[wayClose][1] << 8) + (LEGOBionicle.random.nextInt() % 1000);
            
            // Aims at the waypoint after the respawn point.
            int goIt = (wayClose + 1 + GameLevel.waypoints.length) % GameLevel.waypoints.length;

            this.tar = GameLevel.waypoints[goIt];
        }
    }

    /**
     * Takes fixed-point coordinates and keeps the old ones as the previous position.
     */
    public final void setPosition(int x, int y) {
        this.prevXFixed = this.fixedX;
        this.prevYFixed = this.fixedY;
        this.fixedX = x;
        this.fixedY = y;
        posX = this.fixedX >> 8;
        posY = this.fixedY >> 8;
    }

    /**
     * A stun already running is not restarted, so it still ends 30 ticks after it began.
     */
    private void startStun() {
        if (GameLevel.countdownActive || GameLevel.introActive) {
            return;
        }
        if (stunnedAt == -1) {
            stunnedAt = GameScreen.elapsedSeconds;
        }
    }
}
