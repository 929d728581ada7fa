package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The host starts game.game_2 and its GameScreen shows the six flags. */
public class LanguageScreenTest
{
    @Test
    public void flagChoiceMovesAndWraps()
    {
        GameScreen gs = Phone.start();
        // Keys are pressed only once the flags are loaded.
        Phone.waitFor("the flags", () -> gs.I2Flags != null && gs.I2Flags.loaded);
        assertTrue(gs.bChooseLang);
        assertEquals(0, gs.iChoosedLang);

        Phone.key(gs, Phone.KEY_8);
        assertEquals(1, gs.iChoosedLang);
        // Up from flag 1 passes 0 and wraps to 5, the last of the six.
        Phone.key(gs, Phone.KEY_2, Phone.KEY_2);
        assertEquals(5, gs.iChoosedLang);
        Phone.key(gs, Phone.KEY_8);
        assertEquals(0, gs.iChoosedLang);
        assertTrue(gs.bChooseLang);

        // the phone pauses the MIDlet and resumes it: the same game goes on
        gs.midlet.pauseApp();
        gs.midlet.startApp();
        Phone.sleep(500);
        assertSame(gs, Phone.current());
    }
}
