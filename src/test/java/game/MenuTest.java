/*
 * Each test starts the game in the emulator through Phone, picks a language on the flag screen and
 * then presses keys into the running GameScreen. It checks the menu index iMenu, the loaded texts
 * and what Record stored. In the menu, 2 and 8 move over five items, 0 to 4, wrapping at both
 * ends, and 5 opens the item under the cursor.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The language, the menu and what it opens, driven through the running game. */
public class MenuTest
{
    @Test
    public void chosenLanguageIsLoadedAndTheIntroLeadsToTheMenu()
    {
        // Language 1 is German: its texts are the ones loaded, and the intro is over once the menu
        // waits.
        GameScreen gs = Phone.toMenu(1);
        assertEquals("Spielen", gs.mu.sTrad[3]);
        assertEquals(0, gs.iShowIntroscreen);
        assertEquals("Ende", gs.mu.sTrad[gs.iEndTextLast]);
        assertEquals("Sammle mehr Boni", gs.mu.sTrad[gs.mu.iTextLast[6]]);
    }

    @Test
    public void cursorMovesOverTheItemsAndWraps()
    {
        GameScreen gs = Phone.toMenu(2);
        Phone.key(gs, Phone.KEY_2);
        assertEquals(4, gs.iMenu);
        Phone.key(gs, Phone.KEY_8);
        assertEquals(0, gs.iMenu);
        Phone.key(gs, Phone.KEY_8);
        assertEquals(1, gs.iMenu);
    }

    @Test
    public void musicSettingIsReadAtStartFlippedAndSaved()
    {
        GameScreen gs = Phone.start();
        Record rs = new Record();
        // Slot 3 holds the music setting, with 1 meaning off; it is saved before the language is
        // confirmed, and the menu then shows music off.
        rs.iRec[3] = 1;
        rs.saveInfo();
        Phone.key(gs, Phone.KEY_8, Phone.KEY_8, Phone.KEY_5);
        Phone.waitFor("the menu", () -> gs.draw && gs.runMenu);
        assertFalse(gs.mu.useMusic);

        Phone.key(gs, Phone.KEY_8, Phone.KEY_8, Phone.KEY_5);
        assertTrue(gs.mu.useMusic);
        assertEquals(0, new Record().loadInt(3));
        Player player = Phone.music(gs.mu);
        Phone.waitFor("the music", () -> player.getState() == Player.STARTED);
        // With music on, a loaded tune starts and iMusicPlayed records its number.
        gs.mu.loadMidiWaveFile("/level/1.mid", true, false, 1);
        gs.mu.startMusic(1);
        assertEquals(1, gs.mu.iMusicPlayed);

        Phone.key(gs, Phone.KEY_5);
        assertFalse(gs.mu.useMusic);
        assertEquals(1, new Record().loadInt(3));
        assertTrue(player.getState() != Player.STARTED);
    }

    @Test
    public void highscoresOpenAndFiveGoesBack()
    {
        GameScreen gs = Phone.toMenu(2);
        Phone.key(gs, Phone.KEY_8, Phone.KEY_5);
        assertEquals(20, gs.iMenu);
        // Index 6 is the top entry; a fresh list holds AAA there.
        assertEquals("AAA", gs.rs.getHiscorePseudo(6));
        Phone.key(gs, Phone.KEY_5);
        assertEquals(1, gs.iMenu);
    }

    @Test
    public void creditsShowFourPagesThenTheMenu()
    {
        GameScreen gs = Phone.toMenu(2);
        Phone.key(gs, Phone.KEY_2, Phone.KEY_2, Phone.KEY_5);
        // Item 3 shows pages 21 to 24, one for each press of 5, and then returns to its own item.
        for(int iPage = 21; iPage <= 24; iPage++)
        {
            assertEquals(iPage, gs.iMenu);
            Phone.key(gs, Phone.KEY_5);
        }
        assertEquals(3, gs.iMenu);
    }

    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet()
    {
        GameScreen gs = Phone.toMenu(2);
        Phone.key(gs, Phone.KEY_2, Phone.KEY_5);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != gs.midlet);
        assertFalse(gs.runGame);
        assertNotSame(gs, Phone.current());
    }
}
