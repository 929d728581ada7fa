package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** MultiOutPut.loadTrad and the text widths that print uses for centring. */
public class TradTest
{
    @Test(timeout = 20000)
    public void eachSectionHoldsItsTextsAndSevenBlocks()
    {
        Phone.start();
        String[] sLng = {"fr", "de", "en", "es", "it", "pt"};
        String[] sPlay = {"Jouer", "Spielen", "Play", "Jugar", "Gioca", "Jogar"};
        // one MultiOutPut loads them in turn: each load starts its blocks afresh
        MultiOutPut mu = new MultiOutPut(132, 176, 2);
        for(int l = 0; l < 6; l++)
        {
            mu.loadTradManually(sLng[l]);
            assertEquals(sPlay[l], mu.sTrad[3]);
            assertEquals(59, mu.iTextFirst[0]);
            for(int b = 1; b < 7; b++)
                assertEquals(sLng[l] + " block " + b, mu.iTextLast[b - 1] + 1, mu.iTextFirst[b]);
            // the end text closes on its own line, the tutorial hints end the section
            assertEquals(4, mu.iTextLast[5] - mu.iTextFirst[5]);
            assertEquals(1, mu.iTextLast[6] - mu.iTextFirst[6]);
            assertNotEquals("#", mu.sTrad[mu.iTextLast[6]]);
        }

        // a language with no section reaches the end of the file and fails
        MultiOutPut.sLanguage = "xx";
        assertFalse(mu.loadTrad());
    }

    @Test
    public void printCentresATextByItsWidth()
    {
        Phone.start();
        MultiOutPut mu = new MultiOutPut(132, 176, 2);
        mu.loadTradManually("en");
        Image im = Image.createImage(132, 176);

        // "Ok" in font 0: two glyphs 6 apart, 8 wide, plus 3: 15 wide from x 58
        mu.print(im.getGraphics(), 0, 0, 53, 2);
        // (132 - 15) / 2 rounds down to 58, so the ink starts at x 58.
        assertInk(im, 0, 57, false);
        assertInk(im, 0, 58, true);
        assertInk(im, 0, 71, true);
        assertInk(im, 0, 72, false);

        // "Music on" in font 1: seven glyphs 11 apart, a space of 6, plus 3: 86 wide from x 23
        mu.setFont(1);
        mu.print(im.getGraphics(), 0, 50, 7, 2);
        // (132 - 86) / 2 = 23, so the ink starts at x 23.
        assertInk(im, 50, 22, false);
        assertInk(im, 50, 23, true);
        assertInk(im, 50, 104, true);
        assertInk(im, 50, 105, false);
    }

    static void assertInk(Image im, int y, int x, boolean bInk)
    {
        int[] rgb = new int[1];
        im.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Any pixel not white counts as ink, with alpha masked off; a mutable image starts white.
        assertEquals("x=" + x, bInk, (rgb[0] & 0xffffff) != 0xffffff);
    }
}
