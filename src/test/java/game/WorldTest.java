/*
 * Builds an M3D together with the Visuals, Enemies and Bullets that share it, and calls loadMap,
 * runEnemies and runBullets directly with no screen. Enemies and bullets are placed by hand and
 * counted by type. JUnit makes a new instance for each test, so each test starts from a fresh set.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules under play: M3D.loadMap, Enemies.runEnemies and Bullets.runBullets. */
public class WorldTest
{
    M3D m3d = new M3D(132, 176);
    Visuals cVisuals = new Visuals(m3d);
    Enemies cEnemies = new Enemies(m3d, cVisuals);
    Bullets cBullets = new Bullets(m3d, cEnemies, cVisuals);

    @Test
    public void loadMapReadsCellsAndTheSecondLayer()
    {
        // The test map is 2 columns by 3 rows; map is indexed by column, then row, and mapLyr1
        // holds the second layer.
        m3d.loadMap("/level/test.m1b");
        assertEquals(2, m3d.iMapWidth);
        assertEquals(3, m3d.iMapHeight);
        assertEquals(1, m3d.map[0][0]);
        assertEquals(9, m3d.map[1][1]);
        assertEquals(4, m3d.map[1][2]);
        assertEquals(5, m3d.mapLyr1[1][2]);

        // a second map is read from its own start
        m3d.loadMap("/level/1.m1b");
        assertEquals(3, m3d.iMapWidth);
        assertEquals(16, m3d.iMapHeight);
    }

    int[] types()
    {
        // There are 101 counters so that type 100, the bonus, has its own.
        int[] iCount = new int[101];
        for(int i = 0; i < Enemies.MAXNOFENEMIES; i++)
            if(cEnemies.bOn[i])
                iCount[cEnemies.iType[i]]++;
        return iCount;
    }

    @Test
    public void collisionCostsTheEnemysLifeAndScoresIt()
    {
        cEnemies.newEnemy(7, 10, 1700, 10);
        cEnemies.newEnemy(0, 10, 9000, 10);
        // The type 7 enemy at depth 1700 hits the ship: runEnemies returns the 20 life lost,
        // scores 125 and removes it, while the one at 9000 stays.
        assertEquals(20, cEnemies.runEnemies(0, 1024, 0, 0));
        assertEquals(125, cEnemies.iScore);
        assertEquals(0, types()[7]);
        assertEquals(1, types()[0]);
        // one far away does not hit
        assertEquals(0, cEnemies.runEnemies(0, 1024, 0, 0));
    }

    @Test
    public void killedMeteoritesSplitUntilTheSmallest()
    {
        cEnemies.newEnemy(0, 100, 9000, 0);
        cEnemies.newEnemy(2, -100, 9000, 0);
        cEnemies.iLife[0] = 0;
        cEnemies.iLife[1] = 0;
        // Both killed meteorites are replaced: no type 0 or type 2 remains, two of type 1 and two
        // bonuses of type 100 appear, and both count as killed.
        cEnemies.runEnemies(0, 1024, 0, 0);
        int[] iCount = types();
        assertEquals(0, iCount[0]);
        assertEquals(2, iCount[1]);
        assertEquals(0, iCount[2]);
        assertEquals(2, iCount[100]);
        assertEquals(2, cEnemies.iEnemiesKilled);
    }

    @Test
    public void bonusIsCollectedNotHit()
    {
        cEnemies.newEnemy(100, 0, 1560, 0);
        assertEquals(0, cEnemies.runEnemies(0, 1024, 0, 0));
        assertEquals(1, cEnemies.iBonuses);
        assertEquals(0, cEnemies.getNofEnemies());
    }

    @Test
    public void bulletHitsAnEnemyInItsPathOnly()
    {
        cEnemies.newEnemy(9, 0, 3000, 0);
        cEnemies.newEnemy(9, 300, 3000, 0);
        cEnemies.newEnemy(4, 0, 3000, 0);
        cBullets.newBullet(0, 0, 2500, 0);
        // The bullet at depth 2500 hits the type 9 in its lane and ends; the one 300 to the side
        // and the type 4 keep life 1.
        cBullets.runBullets();
        assertEquals(0, cEnemies.iLife[0]);
        assertEquals(1, cEnemies.iLife[1]);
        assertEquals(1, cEnemies.iLife[2]);
        assertFalse(cBullets.bOn[0]);

        // one out of reach ahead flies on
        cBullets.newBullet(0, 300, 100, 0);
        // A bullet far short of the enemy hits nothing and stays on.
        cBullets.runBullets();
        assertEquals(1, cEnemies.iLife[1]);
        assertTrue(cBullets.bOn[0]);
    }
}
