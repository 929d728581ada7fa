/*
 * Each test reaches play through Phone, from the menu or from a running level, and drives it with
 * keys, reading and setting fields of GameScreen and its Play to force each case. Pound pauses and
 * continues the level, and the tests change enemies, map position or score only while it is
 * paused, then continue. The menu index iMenu marks the stages: 5 is the ship choice, 6 the planet
 * choice, 100 the briefing, 30 the name entry, 20 the highscores and 40 the end screen.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ship, planet, briefing, the level itself, pause, level and game end, highscore entry. */
public class PlayTest
{
    @Test
    public void shipChoiceSetsHandlingAndLifeInPlay()
    {
        GameScreen gs = Phone.toMenu(2);
        // Pound on the ship choice goes back to the menu.
        Phone.key(gs, Phone.KEY_5, Phone.KEY_POUND);
        assertEquals(0, gs.iMenu);
        Phone.key(gs, Phone.KEY_5);
        // Left from ship 0 wraps to ship 2, then goes on to ship 1.
        slide(gs, Phone.KEY_4);
        assertEquals(2, gs.iShipSelected);
        slide(gs, Phone.KEY_4);
        assertEquals(1, gs.iShipSelected);

        Phone.key(gs, Phone.KEY_5, Phone.KEY_5, Phone.KEY_5);
        Phone.waitFor("play", () -> gs.playGame && gs.play != null);
        assertEquals(1, gs.play.iShip);
        // Ship 1's handling and life reach Play once the level starts.
        assertEquals(1408, gs.play.fixShipAcc);
        assertEquals(20, gs.play.iLifeMax);
        assertEquals(20, gs.play.iLife);
    }

    static void slide(GameScreen gs, int iKey)
    {
        Phone.key(gs, iKey);
        // Waits for the slide to end before the next key is pressed.
        Phone.waitFor("the ship to slide in", () -> !gs.bShipMove);
    }

    @Test
    public void onlyPlanetsUpToTheLevelsDoneCanBePicked()
    {
        GameScreen gs = Phone.toMenu(2);
        Phone.key(gs, Phone.KEY_5, Phone.KEY_5);
        assertEquals(6, gs.iMenu);
        Phone.key(gs, Phone.KEY_POUND);
        assertEquals(5, gs.iMenu);
        Phone.key(gs, Phone.KEY_5);

        Phone.key(gs, Phone.KEY_6);
        assertEquals(1, gs.iPlanetSelected);
        // No level is done yet, so 5 on planet 1 stays on the planet choice; planet 0 opens the
        // briefing.
        Phone.key(gs, Phone.KEY_5);
        assertEquals(6, gs.iMenu);
        Phone.key(gs, Phone.KEY_4, Phone.KEY_5);
        assertEquals(100, gs.iMenu);
    }

    @Test
    public void briefingTypesThePlanetsTextAndFiveStartsTheLevel()
    {
        GameScreen gs = Phone.toMenu(2);
        Phone.key(gs, Phone.KEY_5, Phone.KEY_5, Phone.KEY_5);
        assertEquals("Welcome, pilot!", gs.mu.sTrad[gs.mu.iTextFirst[gs.iPlanetSelected]]);
        Phone.waitFor("the whole text", () -> !gs.bCaptainTalk);
        assertTrue(gs.iDText >= 70);

        Phone.key(gs, Phone.KEY_5);
        Phone.waitFor("play", () -> gs.playGame && gs.play != null);
        assertEquals(0, gs.play.iLevel);
        // Level 0 loads a map 16 rows high, the same height WorldTest reads from /level/1.m1b.
        assertEquals(16, gs.m3d.iMapHeight);
    }

    @Test
    public void enemiesComeFromTheMapAndShotsScore()
    {
        GameScreen gs = Phone.toPlay();
        Play play = gs.play;
        int[] iMeshes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 16, 17, 77};
        for(int i = 0; i < iMeshes.length; i++)
            assertTrue("billboard " + iMeshes[i], gs.m3d.I2[iMeshes[i]].loaded);
        Phone.waitFor("an enemy from the map", () -> play.cEnemies.getNofEnemies() > 0);
        assertEquals(0, play.cEnemies.iType[0]);

        Phone.key(gs, Phone.KEY_POUND);
        play.cEnemies.clearEnemies();
        // A type 9 enemy placed straight ahead of the ship; life stays full, so the score comes
        // from shots and not from a collision.
        play.cEnemies.newEnemy(9, play.fixShipX, 7000, play.fixShipY);
        Phone.key(gs, Phone.KEY_POUND);
        Phone.waitFor("a hit", () -> play.iScore > 0);
        assertEquals(play.iLifeMax, play.iLife);
    }

    @Test
    public void bonusIsCollectedAndSpentWithFive()
    {
        GameScreen gs = Phone.toPlay();
        Play play = gs.play;
        Phone.key(gs, Phone.KEY_POUND);
        play.cEnemies.clearEnemies();
        play.cEnemies.iBonuses = 11;
        // A bonus placed close in front is collected on contact, and the count goes from 11 to 12.
        play.cEnemies.newEnemy(100, play.fixShipX, 1600, play.fixShipY);
        Phone.key(gs, Phone.KEY_POUND);
        Phone.waitFor("the bonus", () -> play.cEnemies.iBonuses == 12);

        Phone.key(gs, Phone.KEY_5);
        // Spending the twelve bonuses sets the bullet speed to 7 and empties the count.
        assertEquals(7, play.iBulletSpeed);
        assertEquals(0, play.cEnemies.iBonuses);

        // three bonuses buy the next bullet type: the shots after it fly with its power
        play.cEnemies.iBonuses = 36;
        Phone.key(gs, Phone.KEY_5);
        assertEquals(1, play.iBulletType);
        Phone.waitFor("a shot of type 1", () -> play.cBullets.bOn[0] && play.cBullets.type[0] == 1);
        assertEquals(2, play.cBullets.iPower[0]);
        // The shot's position is kept so the test can see it change as the shot flies.
        int fixY = play.cBullets.fixypos[0];
        Phone.waitFor("the shot to fly", () -> play.cBullets.fixypos[0] != fixY);
    }

    @Test
    public void collisionsCostLifeAndTheLastLifeEndsTheGame()
    {
        GameScreen gs = Phone.toPlay();
        Play play = gs.play;
        Phone.key(gs, Phone.KEY_POUND);
        play.cEnemies.clearEnemies();
        // A type 7 obstacle close ahead collides and costs 20 life, while iLifes stays at 3.
        play.cEnemies.newEnemy(7, play.fixShipX, 1400, play.fixShipY);
        Phone.key(gs, Phone.KEY_POUND);
        Phone.waitFor("the collision", () -> play.iLife < play.iLifeMax);
        assertEquals(play.iLifeMax - 20, play.iLife);
        assertEquals(3, play.iLifes);

        Phone.key(gs, Phone.KEY_POUND);
        // With no lives left, the next collision ends the game and Play is dropped.
        play.iLifes = 0;
        play.cEnemies.newEnemy(7, play.fixShipX, 1400, play.fixShipY);
        Phone.key(gs, Phone.KEY_POUND);
        Phone.waitFor("the game to end", () -> !gs.playGame && gs.runMenu);
        assertNull(gs.play);
        // the two obstacles scored when they hit: the name entry follows
        assertEquals(30, gs.iMenu);
    }

    @Test
    public void poundPausesAndContinuesStarLeaves()
    {
        GameScreen gs = Phone.toPlay();
        Play play = gs.play;
        Phone.key(gs, Phone.KEY_POUND);
        assertTrue(play.bPause);
        // While the game is paused, the map position does not move.
        int fixMappos = play.fixMappos;
        Phone.sleep(300);
        assertEquals(fixMappos, play.fixMappos);
        Phone.key(gs, Phone.KEY_POUND);
        assertFalse(play.bPause);
        Phone.waitFor("the map to scroll", () -> play.fixMappos != fixMappos);

        // Pausing and then pressing star leaves the level for the menu.
        Phone.key(gs, Phone.KEY_POUND, Phone.KEY_STAR);
        Phone.waitFor("the menu", () -> !gs.playGame && gs.runMenu && gs.iMenu == 0);
        assertFalse(play.bContinue);
    }

    /** Pauses, lets the map end with no enemy left, continues. */
    static void endLevel(GameScreen gs)
    {
        Phone.key(gs, Phone.KEY_POUND);
        // Map position 20 with no enemy left lets the level end once play continues.
        gs.play.cEnemies.clearEnemies();
        gs.play.fixMappos = 20;
        Phone.key(gs, Phone.KEY_POUND);
    }

    @Test
    public void finishedLevelIsSavedAndTheNextBriefingFollows()
    {
        GameScreen gs = Phone.toPlay();
        endLevel(gs);
        Phone.waitFor("the next briefing", () -> gs.runMenu && gs.iMenu == 100);
        assertEquals(1, gs.iPlanetSelected);
        assertEquals(1, gs.iLevelsDone);
        // Record slot 0 keeps the number of levels done.
        assertEquals(1, new Record().loadInt(0));

        Phone.key(gs, Phone.KEY_5);
        Phone.waitFor("play", () -> gs.playGame);
        assertEquals(1, gs.play.iLevel);
        // Level 1 loads a map 18 rows high.
        assertEquals(18, gs.m3d.iMapHeight);
    }

    @Test
    public void lastLevelLeadsToTheEndTextAndTheMenu()
    {
        GameScreen gs = Phone.toMenu(2);
        // Setting four levels done opens planet 4, which is reached by moving left from planet 0.
        gs.iLevelsDone = 4;
        Phone.key(gs, Phone.KEY_5, Phone.KEY_5, Phone.KEY_4, Phone.KEY_5, Phone.KEY_5);
        Phone.waitFor("the ship in play", () -> gs.playGame && gs.play.iShipEnter == 0);
        assertEquals(4, gs.play.iLevel);
        endLevel(gs);
        Phone.waitFor("the end screen", () -> gs.iMenu == 40);
        Phone.waitFor("the end text to scroll", () -> gs.iEndTexty < 0);
        Phone.waitFor("the menu", () -> gs.iMenu == 0);
    }

    @Test
    public void highscoreNameIsTypedSavedAndListed()
    {
        GameScreen gs = Phone.toPlay();
        Phone.key(gs, Phone.KEY_POUND);
        // A score of 500 enters the list, so leaving with star leads to the name entry.
        gs.play.iScore = 500;
        Phone.key(gs, Phone.KEY_STAR);
        Phone.waitFor("the name entry", () -> gs.iMenu == 30 && gs.keyboard != null);

        // 5 types A, 6 and 5 add B, pound deletes it, and 8 moves from B one row of seven down to
        // I.
        Phone.key(gs, Phone.KEY_5, Phone.KEY_6, Phone.KEY_5, Phone.KEY_POUND, Phone.KEY_8, Phone.KEY_5);
        assertEquals("AI", gs.mu.sName);
        // down to the wide key and end
        Phone.key(gs, Phone.KEY_8, Phone.KEY_8, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6, Phone.KEY_5);
        Phone.waitFor("the highscore list", () -> gs.iMenu == 20);
        // The name is saved: a new Record reads it back at the top, index 6.
        assertEquals(500, gs.rs.getHiscoreScore(6));
        assertEquals("AI", new Record().getHiscorePseudo(6));
    }
}
