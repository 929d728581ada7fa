/*
 * Keeps a fixed pool of 40 projectiles in parallel arrays indexed by slot, with bOn marking the
 * live slots. newBullet claims a free slot, and runBullets moves each live bullet 588 units along
 * y, retires it outside the 0 to 7680 band and tests it against the enemy pool. A hit subtracts
 * the bullet's power from the enemy's iLife directly, and the enemy update is left to remove
 * enemies whose life runs out.
 */
package game;

public class Bullets {

    private static final int MAX_BULLETS = 40;

    boolean[] bOn;
    Enemies cEnemies;
    Visuals cVisuals;
    int[] fixdxpos;
    int[] fixdypos;
    int[] fixdzpos;
    int[] fixxpos;
    int[] fixypos;
    int[] fixzpos;

    public int iFirstRefBullet;

    int[] iPower;
    M3D m3d;
    int[] type;
    
    public Bullets(M3D engine, Enemies cenemies, Visuals cvisuals) {
        iFirstRefBullet = 0;
        m3d = engine;
        cVisuals = cvisuals;
        cEnemies = cenemies;
        fixxpos = new int[MAX_BULLETS];
        fixypos = new int[MAX_BULLETS];
        fixzpos = new int[MAX_BULLETS];
        fixdxpos = new int[MAX_BULLETS];
        fixdypos = new int[MAX_BULLETS];
        fixdzpos = new int[MAX_BULLETS];
        bOn = new boolean[MAX_BULLETS];
        type = new int[MAX_BULLETS];
        iPower = new int[MAX_BULLETS];
        resetBullets();
    }
    
    /**
     * Only kinds 0 to 2 are drawn, all with mesh reference 2; a live bullet of any other kind is
     * skipped.
     */
    void drawBullets() {
        int i = 0;
        do {
            if(i >= MAX_BULLETS)
                break;
            if(bOn[i]) {
                switch(type[i]) {
                default:
                    break;

                case 0:
                case 1:
                case 2:
                    m3d.fixRenderMeshRef(2, fixxpos[i], fixypos[i], fixzpos[i]);
                    break;
                }
            }
            i++;
        } while(true);
    }
    
    /**
     * Scans from slot 0 for the first inactive slot; when all 40 are live the request is dropped
     * silently. Power is 1 + kind, so a kind 2 bullet removes 3 life per hit.
     */
    public void newBullet(int kind, int x, int y, int z) {
        int slot = 0;
        do {
            if(slot >= MAX_BULLETS)
                break;
            if(!bOn[slot]) {
                fixxpos[slot] = x;
                fixypos[slot] = y;
                fixzpos[slot] = z;
                fixdxpos[slot] = 0;
                fixdypos[slot] = 0;
                fixdzpos[slot] = 0;
                type[slot] = kind;
                switch(kind) {
                case 0:
                case 1:
                case 2:
                    iPower[slot] = 1 + kind;
                    break;
                }
                bOn[slot] = true;
                break;
            }
            slot++;
        } while(true);
    }
    
    public void resetBullets() {
        for(int i = 0; i < MAX_BULLETS; i++)
            bOn[i] = false;

    }
    
    void runBullets() {
        for(int i = 0; i < MAX_BULLETS; i++)
            if(bOn[i]) {
                switch(type[i]) {
                default:
                    break;

                case 0:
                case 1:
                case 2:
                    fixypos[i] += 588;
                    break;
                }

                if(fixypos[i] < 0 || fixypos[i] > 7680)
                    bOn[i] = false;

                // The bOn[i] test in the loop condition ends the scan once the bullet is spent, so
                // one bullet hurts at most one enemy; types 100 and 4 are never hit.
                for(int j = 0; bOn[i] && j < Enemies.MAXNOFENEMIES; j++)
                    if(cEnemies.bOn[j] && cEnemies.iType[j] != 100 && cEnemies.iType[j] != 4) {
                        int dx = cEnemies.fixxpos[j] - fixxpos[i];
                        int dz = cEnemies.fixzpos[j] - fixzpos[i];
                        // Hit when the vertical gap is under 256 and the squared horizontal
                        // distance, with each square shifted down 8 bits, is within fixR2.
                        // Example: dx 128, dz 0 gives 16384 >> 8 = 64, inside 125.
                        if(Math.abs(cEnemies.fixypos[j] - fixypos[i]) < 256 && (dx * dx >> 8) + (dz * dz >> 8) <= cEnemies.fixR2[j]) {
                            cEnemies.iLife[j] -= iPower[i];
                            cVisuals.newVisual(0, fixxpos[i], fixypos[i], fixzpos[i]);
                            bOn[i] = false;
                        }
                    }

            }

    }
}
