/*
 * Writes values and highscores through one Record and reads them back through new ones. It also
 * checks that the list keeps the best seven scores in ascending order.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Record: the saved data and the sorted highscore list. */
public class RecordTest
{
    @Test
    public void savedDataIsReadBackByANewRecord()
    {
        Phone.start();
        Record rs = new Record();
        rs.saveInt(0, 3);
        rs.saveInt(4, 7734);
        rs.addHiscore(20000, "ZED");
        rs.saveInfo();

        Record rs2 = new Record();
        assertEquals(3, rs2.loadInt(0));
        assertEquals(7734, rs2.loadInt(4));
        assertEquals(20000, rs2.getHiscoreScore(6));
        assertEquals("ZED", rs2.getHiscorePseudo(6));
        // ZED takes the top index 6, and the default AAA entries below it stay.
        assertEquals("AAA", rs2.getHiscorePseudo(5));
    }

    @Test
    public void highscoresStaySortedAndTheLowestDropsOut()
    {
        Phone.start();
        Record rs = new Record();
        int[] iScores = {300, 100, 700, 200, 600, 500, 400, 800};
        for(int i = 0; i < iScores.length; i++)
            rs.addHiscore(iScores[i], "P" + iScores[i]);

        for(int i = 0; i < rs.NOFHISCORES; i++)
        {
            // Eight scores compete for seven places: 100 drops out, which leaves 200 at index 0 up
            // to 800 at index 6.
            assertEquals(200 + 100 * i, rs.getHiscoreScore(i));
            assertEquals("P" + (200 + 100 * i), rs.getHiscorePseudo(i));
        }
        // A score equal to the lowest does not enter the list; one above it does.
        assertFalse(rs.entersHiscore(200));
        assertTrue(rs.entersHiscore(201));
    }
}
