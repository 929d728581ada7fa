/*
 * Runs a pool of up to 20 enemies stored in parallel arrays by slot, with bOn marking the live
 * ones and iType choosing spawn values, movement, mesh and death behaviour. newEnemy fills the
 * first free slot. runEnemies moves every live enemy once per call, tests it against the player,
 * and turns zero life into spawned children, score and kill counts. drawEnemies renders the pool
 * and is the only place frames advances, and type 5 reads that counter when spawning. Bullets
 * reads these arrays and lowers iLife, which runEnemies later acts on.
 */
package game;

import java.util.Random;

public class Enemies {

    public static final int MAXNOFENEMIES = 20;
    
    /**
     * Weight added to iEnemiesCreated at spawn and to iEnemiesKilled at death; types 4 and 100
     * weigh 0, so they move neither counter.
     */
    int[] acc;
    boolean[] bOn;
    
    Visuals cVisuals;

    int[] fixR2;
    int[] fixxpos;
    int[] fixypos;
    int[] fixzpos;
    int frames;
    
    /**
     * Static, so every Enemies instance shares and advances the same angle; starts in -359..359
     * because % keeps the sign of nextInt.
     */
    private static int spawnAngle;

    public int iBonusRef;
    int iBonuses;
    public int iEnemiesCreated;
    public int iEnemiesKilled;
    int[] iLife;
    int iScore;
    int[] iType;
    M3D m3d;
    
    Random rand;
    int[] score;
    /**
     * Per-type working values: random values in -5..5 for some types, an orbit angle in val2, a
     * phase in val1 and a countdown in val3 for type 8.
     */
    int[] val1;
    int[] val2;
    int[] val3;
    int[] val4;
    
    {
        iEnemiesCreated = 0;
        iEnemiesKilled = 0;
        iBonusRef = 0;
        frames = 0;
        rand = new Random();
    }

    public Enemies(M3D engine, Visuals mvisuals) {
        iType = new int[MAXNOFENEMIES];
        fixxpos = new int[MAXNOFENEMIES];
        fixypos = new int[MAXNOFENEMIES];
        fixzpos = new int[MAXNOFENEMIES];
        val1 = new int[MAXNOFENEMIES];
        val2 = new int[MAXNOFENEMIES];
        val3 = new int[MAXNOFENEMIES];
        val4 = new int[MAXNOFENEMIES];
        acc = new int[MAXNOFENEMIES];
        iLife = new int[MAXNOFENEMIES];
        bOn = new boolean[MAXNOFENEMIES];
        fixR2 = new int[MAXNOFENEMIES];
        score = new int[MAXNOFENEMIES];
        spawnAngle = rand.nextInt() % 360;
        cVisuals = mvisuals;
        m3d = engine;
        clearEnemies();
    }
    
    /**
     * Resets only the counters and slots; iScore and iBonuses keep their values.
     */
    void clearEnemies() {
        iEnemiesCreated = 0;
        iEnemiesKilled = 0;
        for(int i = 0; i < MAXNOFENEMIES; i++)
            bOn[i] = false;

    }
    
    /**
     * Types 12 to 20 share mesh 9 with type 11, types 21 to 30 share mesh 10, and type 100 uses
     * whatever iBonusRef holds. Live enemies of any other type are still updated but not drawn.
     * Type 10 also prints a line on every draw.
     */
    void drawEnemies() {
        for(int i = 0; i < MAXNOFENEMIES; i++)
            if(bOn[i]) {
                switch(iType[i]) {
                default:
                    break;

                case 0:
                    m3d.fixRenderMeshRef(0, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 1:
                    m3d.fixRenderMeshRef(1000, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 2:
                    m3d.fixRenderMeshRef(2000, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 3:
                    m3d.fixRenderMeshRef(1, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 4:
                    m3d.fixRenderMeshRef(2, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 5:
                    m3d.fixRenderMeshRef(3, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 6:
                    m3d.fixRenderMeshRef(4, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 7:
                    m3d.fixRenderMeshRef(5, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 8:
                    m3d.fixRenderMeshRef(6, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 9:
                    m3d.fixRenderMeshRef(7, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 10:
                    System.out.println("HeatSeeking Frog");
                    m3d.fixRenderMeshRef(8, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 11:
                    m3d.fixRenderMeshRef(9, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    m3d.fixRenderMeshRef(9, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    m3d.fixRenderMeshRef(10, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;

                case 100:
                    m3d.fixRenderMeshRef(iBonusRef, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;
                }
            }

        // runEnemies reads frames for type 5's spawn rhythm, so a pass without drawing does not
        // advance it.
        frames++;
    }
    
    int getNofEnemies() {
        int i = 0;
        for(int j = 0; j < MAXNOFENEMIES; j++)
            if(bOn[j])
                i++;

        return i;
    }
    
    /**
     * Takes the first free slot; with all 20 live the spawn is dropped and iEnemiesCreated is
     * unchanged. Defaults set here, such as acc 1 and score 1, hold for any kind the switch leaves
     * alone.
     */
    void newEnemy(int kind, int x, int y, int z) {
        int slot = 0;
        do {
            if(slot >= MAXNOFENEMIES)
                break;
            if(!bOn[slot]) {
                iType[slot] = kind;
                fixxpos[slot] = x;
                fixypos[slot] = y;
                fixzpos[slot] = z;
                val1[slot] = 0;
                val2[slot] = 0;
                val3[slot] = 0;
                val4[slot] = 0;
                acc[slot] = 1;
                bOn[slot] = true;
                score[slot] = 1;
                switch(kind) {
                case 0:
                case 1:
                case 2:
                    iLife[slot] = 3 - kind;
                    fixR2[slot] = 125;
                    // nextInt() % 6 keeps the sign, so these values fall in -5..5.
                    val1[slot] = rand.nextInt() % 6;
                    val2[slot] = rand.nextInt() % 6;
                    break;

                case 3:
                    score[slot] = 100;
                    iLife[slot] = 3;
                    val1[slot] = iLife[slot];
                    fixR2[slot] = 125;
                    val1[slot] = rand.nextInt() % 6;
                    val2[slot] = rand.nextInt() % 6;
                    break;

                case 4:
                    score[slot] = 0;
                    acc[slot] = 0;
                    iLife[slot] = 1;
                    fixR2[slot] = 92;
                    break;

                case 5:
                    score[slot] = 100;
                    acc[slot] = 5;
                    iLife[slot] = 5;
                    fixR2[slot] = 163;
                    break;

                case 6:
                    score[slot] = 250;
                    acc[slot] = 5;
                    iLife[slot] = 5;
                    fixR2[slot] = 163;
                    // Places the enemy on a circle by the shared angle, which then advances 45
                    // degrees, so eight type 6 spawns in a row cover the full turn; the given x
                    // and z are discarded.
                    int angle = spawnAngle;
                    spawnAngle = (spawnAngle + 45) % 360;
                    fixxpos[slot] = m3d.sinfix(angle);
                    fixzpos[slot] = m3d.cosfix(angle);
                    val2[slot] = angle;
                    break;

                case 7:
                    score[slot] = 125;
                    acc[slot] = 5;
                    iLife[slot] = 20;
                    fixR2[slot] = 309;
                    break;

                case 8:
                    score[slot] = 1000;
                    acc[slot] = 50;
                    iLife[slot] = 50;
                    fixR2[slot] = 163;
                    val1[slot] = 0;
                    val2[slot] = 0;
                    break;

                case 9:
                    iLife[slot] = 1;
                    fixR2[slot] = 125;
                    val1[slot] = rand.nextInt() % 6;
                    val2[slot] = rand.nextInt() % 6;
                    break;

                case 10:
                    iLife[slot] = 2;
                    fixR2[slot] = 92;
                    break;

                case 11:
                    iLife[slot] = 10;
                    fixR2[slot] = 64;
                    break;

                // Kinds 12 to 20 ignore the given x and z and take a point of a 3 by 3 grid: z
                // from the group of three, x from the position within it. Example: 16 gives x 0, z
                // 0; 20 gives x 128, z -128.
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    if(iType[slot] >= 12 && iType[slot] <= 14)
                        fixzpos[slot] = 128;
                    if(iType[slot] >= 15 && iType[slot] <= 17)
                        fixzpos[slot] = 0;
                    if(iType[slot] >= 18 && iType[slot] <= 20)
                        fixzpos[slot] = -128;
                    if(iType[slot] == 12 || iType[slot] == 15 || iType[slot] == 18)
                        fixxpos[slot] = -128;
                    if(iType[slot] == 13 || iType[slot] == 16 || iType[slot] == 19)
                        fixxpos[slot] = 0;
                    if(iType[slot] == 14 || iType[slot] == 17 || iType[slot] == 20)
                        fixxpos[slot] = 128;
                    iLife[slot] = 12;
                    fixR2[slot] = 64;
                    break;

                case 21:
                    iLife[slot] = 8;
                    fixR2[slot] = 64;
                    val1[slot] = 0;
                    break;

                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    // Same grid as kinds 12 to 20 with a spacing of 153; kind 21 keeps the given x
                    // and z.
                    int offset = 153;
                    if(iType[slot] >= 22 && iType[slot] <= 24)
                        fixzpos[slot] = offset;
                    if(iType[slot] >= 25 && iType[slot] <= 27)
                        fixzpos[slot] = 0;
                    if(iType[slot] >= 28 && iType[slot] <= 30)
                        fixzpos[slot] = -offset;
                    if(iType[slot] == 22 || iType[slot] == 25 || iType[slot] == 28)
                        fixxpos[slot] = -offset;
                    if(iType[slot] == 23 || iType[slot] == 26 || iType[slot] == 29)
                        fixxpos[slot] = 0;
                    if(iType[slot] == 24 || iType[slot] == 27 || iType[slot] == 30)
                        fixxpos[slot] = offset;
                    iLife[slot] = 8;
                    fixR2[slot] = 64;
                    break;

                case 100:
                    score[slot] = 0;
                    acc[slot] = 0;
                    iLife[slot] = 100;
                    fixR2[slot] = 92;
                    break;
                }
                iEnemiesCreated += acc[slot];
                break;
            }
            slot++;
        } while(true);
    }
    
    // Returns the remaining life of all enemies that collided with the player.
    int runEnemies(int playerX, int playerY, int playerZ, int playerR2) {
        // Newly spawned enemies that land in a later slot are moved and tested in this same pass,
        // while ones placed in an earlier slot wait for the next call.
        int damage = 0;
        int slot = 0;
        do {
            if(slot >= MAXNOFENEMIES)
                break;
            if(bOn[slot]) {
                // The removal test comes before this frame's movement, so an enemy pushed below
                // zero stays live until the following call.
                if(fixypos[slot] < 0) {
                    bOn[slot] = false;
                } else {
                    switch(iType[slot]) {
                    default:
                        break;

                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        fixypos[slot] -= 204;
                        break;

                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        val1[slot] = (val1[slot] + 22) % 360;
                        fixypos[slot] -= 128;
                        break;

                    case 10:
                        // Descent speeds up with height: at y 5120 it drops 51 + 51 = 102. Below
                        // 1280 x and z close a tenth of their gap to the player each call.
                        fixypos[slot] -= 51 + fixypos[slot] / 100;
                        if(fixypos[slot] < 1280) {
                            fixxpos[slot] -= (fixxpos[slot] - playerX) / 10;
                            fixzpos[slot] -= (fixzpos[slot] - playerZ) / 10;
                        }
                        break;

                    // Orbits by setting x and z from sinfix and cosfix of an angle that grows 10
                    // per call, and drops a type 4 on each call where frames is a multiple of 6.
                    case 5:
                        val2[slot] += 10;
                        if(frames % 6 == 0)
                            newEnemy(4, fixxpos[slot], fixypos[slot], fixzpos[slot]);
                        fixypos[slot] -= 102;
                        fixxpos[slot] = m3d.sinfix(val2[slot]);
                        fixzpos[slot] = m3d.cosfix(val2[slot]);
                        break;

                    // Cases fall through on purpose: type 2 drops 3 × 76 = 228 per call, type 1
                    // drops 152 and type 0 drops 76.
                    case 2:
                        fixypos[slot] -= 76;
                    case 1:
                        fixypos[slot] -= 76;
                    case 0:
                        fixypos[slot] -= 76;
                        break;

                    case 3:
                        fixypos[slot] -= 128;
                        // Drops a type 4 each time its life differs from the value last recorded,
                        // for example after a bullet hit.
                        if(val1[slot] != iLife[slot]) {
                            val1[slot] = iLife[slot];
                            newEnemy(4, fixxpos[slot], fixypos[slot], fixzpos[slot]);
                        }
                        break;

                    case 4:
                        fixypos[slot] -= 640;
                        break;

                    case 6:
                        // Falls 179 per call until it reaches 3840, then orbits 12 degrees per
                        // call while sinking 2, spawning a type 4 when nextInt() % 20 is zero,
                        // about one call in twenty.
                        if(fixypos[slot] > 3840) {
                            fixypos[slot] -= 179;
                            break;
                        }
                        val2[slot] += 12;
                        fixxpos[slot] = m3d.sinfix(val2[slot]);
                        fixzpos[slot] = m3d.cosfix(val2[slot]);
                        fixypos[slot] -= 2;
                        if(rand.nextInt() % 20 == 0)
                            newEnemy(4, fixxpos[slot], fixypos[slot], fixzpos[slot]);
                        break;

                    case 7:
                        fixypos[slot] -= 179;
                        val2[slot] += 14;
                        break;

                    // Three-phase cycle in val1: 0 falls 179 per call until under 2560; 1 turns
                    // val2 by 20 per call, spawning a type 9 at half the sin/cos offset whenever
                    // the val3 countdown reaches zero; 2 rises 256 per call until above 5120 and
                    // goes back to phase 0.
                    case 8:
                        if(val1[slot] == 0) {
                            fixypos[slot] -= 179;
                            if(fixypos[slot] < 2560) {
                                val2[slot] = 0;
                                val1[slot] = 1;
                                val3[slot] = 0;
                            }
                            break;
                        }
                        if(val1[slot] == 1) {
                            val2[slot] += 20;
                            // val3 starts at 0, so the first call of phase 1 spawns, then every
                            // third call; over the 18 calls taken to reach 360 that gives 6
                            // spawns.
                            if(--val3[slot] <= 0) {
                                newEnemy(9, fixxpos[slot] + (m3d.sinfix(val2[slot]) >> 1), fixypos[slot], fixzpos[slot] + (m3d.cosfix(val2[slot]) >> 1));
                                val3[slot] = 3;
                            }
                            if(val2[slot] >= 360) {
                                val2[slot] = 0;
                                val1[slot] = 2;
                            }
                            break;
                        }
                        if(val1[slot] == 2) {
                            fixypos[slot] += 256;
                            if(fixypos[slot] > 5120)
                                val1[slot] = 0;
                        }
                        break;

                    case 9:
                        fixypos[slot] -= 153;
                        break;

                    case 11:
                        fixypos[slot] -= 256;
                        break;

                    case 100:
                        fixypos[slot] -= 51;
                        break;
                    }
                    // Contact is only checked inside the 512 to 1536 height band, using the sum of
                    // both fixR2 values against the shifted squared horizontal distance.
                    if(fixypos[slot] < 1536 && fixypos[slot] > 512) {
                        int dx = fixxpos[slot] - playerX;
                        int dz = fixzpos[slot] - playerZ;
                        if(playerR2 + fixR2[slot] >= (dx * dx >> 8) + (dz * dz >> 8))
                            if(iType[slot] < 100) {
                                damage += iLife[slot];
                                iLife[slot] = 0;
                                cVisuals.newVisual(0, fixxpos[slot] >> 8, fixypos[slot] >> 8, fixzpos[slot] >> 8);
                            } else {
                                iBonuses++;
                                bOn[slot] = false;
                            }
                    }
                    if(iLife[slot] <= 0 && bOn[slot]) {
                        // Types 0 and 1 split into two of the next type, one shifted 128 in x and
                        // one in z, each toward the origin. Example: x 300 gives offX -128, so a
                        // child at 172.
                        if(iType[slot] <= 1) {
                            int offX = 128;
                            if(fixxpos[slot] > 0)
                                offX = -offX;
                            int offZ = 128;
                            if(fixzpos[slot] > 0)
                                offZ = -offZ;
                            newEnemy(iType[slot] + 1, fixxpos[slot] + offX, fixypos[slot], fixzpos[slot]);
                            newEnemy(iType[slot] + 1, fixxpos[slot], fixypos[slot], fixzpos[slot] + offZ);
                        }
                        // Every death leaves a type 100 at its spot, and type 3 also leaves a type
                        // 4; both need free slots or they are dropped.
                        newEnemy(100, fixxpos[slot], fixypos[slot], fixzpos[slot]);
                        if(iType[slot] == 3)
                            newEnemy(4, fixxpos[slot], fixypos[slot], fixzpos[slot]);
                        iEnemiesKilled += acc[slot];
                        iScore += score[slot];
                        bOn[slot] = false;
                    }
                }
            }
            slot++;
        } while(true);
        return damage;
    }
}
