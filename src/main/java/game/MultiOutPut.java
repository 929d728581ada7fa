/*
 * Loads one bitmap font sheet per font set and one language section of a translation file,
 * measures each loaded string's pixel width in every font, and draws strings and numbers glyph by
 * glyph by clipping into the sheet. It also turns raw key codes into direction, soft-key and digit
 * flags, watches for two fixed key sequences, and holds up to six MIDI players. Call order
 * matters: the constructor loads the images, then loadTradManually loads strings and fills glyph
 * sizes and widths. Before that, iCharSizeX and tradWidths are zero, so aligned printing and glyph
 * drawing use empty cells.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MultiOutPut
{

    /**
     * Sizes the per-font metric arrays and the first dimension of tradWidths, so a fontCount above
     * 3 would index past them in computeFontMetrics.
     */
    private static final int FONT_SETS = 3;

    private static final int MAX_PLAYERS = 6;

    /**
     * Caps how many "#" blocks one language section may open in iTextFirst and iTextLast.
     */
    private static final int MAX_TEXT_BLOCKS = 20;

    /**
     * Capacity of sTrad and of each font's row in tradWidths; loadTrad only prints a warning when
     * it is reached.
     */
    public static int MAXNOFTRADS = 350;

    public int SCREENHEIGHT;

    public int SCREENWIDTH;

    boolean bCheatCode;

    boolean bCheatCode2;

    public boolean bUseOptions;

    int cheatnr;

    int cheatnr2;

    /**
     * Key codes that must be pressed one after another; cheatnr is how many have matched so far.
     */
    int cheatsequense[];

    int cheatsequense2[];

    /**
     * Two accepted key codes per action: indices 0-1 up, 2-3 down, 4-5 left, 6-7 right, 8-9 left
     * menu, 10-11 right menu.
     */
    int codes[];

    private int fontCount;

    private Image fontImages[];

    boolean down;

    public int iActualFont;

    public int iCharSizeX[];

    public int iCharSizeY[];

    public int iCharSpacingX[];

    public int iMusicPlayed;

    private static int currentMusic = 0;

    InputStream in[];

    boolean key_num[];

    boolean left;

    boolean menu_left;

    boolean menu_right;

    public String sName;

    public static String sLanguage = null;

    private int textBlockCount;

    public int iSpaceSize[];

    /**
     * For each text block, the first and last index in sTrad that belong to it.
     */
    public int iTextFirst[];

    public int iTextLast[];

    public String sTrad[];

    private int tradCount;

    /**
     * Pixel width of each loaded string in each font, filled by computeFontMetrics.
     */
    private int tradWidths[][];

    private Player players[];

    boolean right;

    boolean up;

    public boolean useMusic;

    public MultiOutPut(int width, int height, int fontCount)
    {
        bUseOptions = true;
        down = false;
        up = false;
        left = false;
        right = false;
        menu_left = false;
        menu_right = false;
        key_num = new boolean[10];
        iActualFont = 0;
        iCharSizeX = new int[FONT_SETS];
        iCharSizeY = new int[FONT_SETS];
        iCharSpacingX = new int[FONT_SETS];
        iSpaceSize = new int[FONT_SETS];
        tradCount = 0;
        textBlockCount = 0;
        sName = "";
        fontImages = null;
        codes = (new int[] {
            -59, -59, -60, -60, -61, -61, -62, -62, -1, -1,
            -4, -4
        });
        cheatsequense = (new int[] {
            52, 54, 50, 56, 52, 54, 50, 56
        });
        cheatnr = 0;
        bCheatCode = false;
        cheatsequense2 = (new int[] {
            50, 52, 56, 54, 54, 56, 52, 50, 53
        });
        cheatnr2 = 0;
        bCheatCode2 = false;
        useMusic = true;
        players = null;
        in = null;
        iMusicPlayed = -1;
        SCREENWIDTH = width;
        SCREENHEIGHT = height;
        this.fontCount = fontCount;
        fontImages = new Image[fontCount];
        iTextFirst = new int[MAX_TEXT_BLOCKS];
        iTextLast = new int[MAX_TEXT_BLOCKS];
        sTrad = new String[MAXNOFTRADS];
        // The language comes from the static game_2.sLang, then the device locale property, then
        // "en", and is stored in a static field shared by all instances.
        sLanguage = game_2.sLang;
        if(sLanguage == null)
            sLanguage = System.getProperty("microedition.locale");
        if(sLanguage == null)
            sLanguage = "en";
        // One missing image throws out of the whole loop, so that font and every later one stay
        // null.
        try{
            for(int i = 0; i< fontCount; i++){
                fontImages[i] = Image.createImage("/gfx/RegularFont" + i+ ".png");
            }
        }
        catch(IOException e){
            System.out.println("Didnt find the font file (.png)");
        }
        tradWidths = new int[FONT_SETS][MAXNOFTRADS];
        // Must run after key_num is allocated above, since resetKeys writes into it.
        resetKeys();
        players = new Player[MAX_PLAYERS];
        for(int i = 0; i < MAX_PLAYERS; i++)
            players[i] = null;

        in = new InputStream[MAX_PLAYERS];
        System.gc();
    }

    /**
     * Derives one font's cell size, advance and space width from its sheet, then sums each loaded
     * string's width. For a 130x75 sheet in font 0 the cell is 10x15, the advance 8 and the space
     * 5, so "ab c" is 8+8+5+8 plus 3 = 32. The extra 3 is added only when the last character is
     * not a space, because hasGlyph is reset for every character, so "ab " stays 21.
     */
    private void computeFontMetrics(int font)
    {
        // Font sheets are laid out as 13 glyphs per row
        iCharSizeX[font] = fontImages[font].getWidth() / 13;
        // Font 1's sheet is split into 4 rows of cells, all other fonts into 5.
        if(font == 1)
            iCharSizeY[font] = fontImages[font].getHeight() / 4;
        else
            iCharSizeY[font] = fontImages[font].getHeight() / 5;
        // Letters advance two pixels less than a cell is wide, except in font 1, which advances
        // one pixel more than its cell.
        iCharSpacingX[font] = iCharSizeX[font] - 2;
        if(font == 1)
            iCharSpacingX[font] += 3;
        iSpaceSize[font] = iCharSpacingX[font] / 2 + 1;
        int hasGlyph = 0;
        for(int t = 0; t < tradCount; t++)
        {
            tradWidths[font][t] = 0;
            for(int c = 0; c < sTrad[t].length(); c++)
            {
                hasGlyph = 0;
                if(sTrad[t].charAt(c) == ' ')
                    tradWidths[font][t] += iSpaceSize[font];
                else
                {
                    hasGlyph = 1;
                    tradWidths[font][t] += iCharSpacingX[font];
                }
            }

            if(hasGlyph != 0)
                tradWidths[font][t] += 3;
        }

    }

    public void printString(Graphics graphics, int x, int y, String s)
    {
        drawText(graphics, x, y, s);
    }

    /**
     * Closes and drops each player, then closes its resource stream, ignoring close errors.
     */
    public void freeMusicnSFX()
    {
        for(int i = 0; i < MAX_PLAYERS; i++)
        {
            if(players[i] != null)
                players[i].close();
            players[i] = null;
            try
            {
                if(in[i] != null)
                    in[i].close();
            }
            catch(IOException e) { }
        }

        System.gc();
    }

    /**
     * A key that matches the next expected code advances that sequence; any other key resets it to
     * zero and clears its flag without rechecking it as a first key. For example 52, 52, 54 leaves
     * cheatnr at 0, because the second 52 is compared against 54. After a full match the index
     * restarts, so the flag stays set while later keys keep following the sequence.
     */
    public void keyPressed(int i)
    {
        if(cheatsequense[cheatnr] == i)
        {
            cheatnr++;
            if(cheatnr == cheatsequense.length)
            {
                bCheatCode = true;
                cheatnr = 0;
            }
        } else
        {
            cheatnr = 0;
            bCheatCode = false;
        }
        if(cheatsequense2[cheatnr2] == i)
        {
            cheatnr2++;
            if(cheatnr2 == cheatsequense2.length)
            {
                bCheatCode2 = true;
                cheatnr2 = 0;
            }
        } else
        {
            cheatnr2 = 0;
            bCheatCode2 = false;
        }
        if(i == codes[0] || i == codes[1])
            up = true;
        if(i == codes[2] || i == codes[3])
            down = true;
        if(i == codes[4] || i == codes[5])
            left = true;
        if(i == codes[6] || i == codes[7])
            right = true;
        // Star and pound act as extra codes for the left and right menu keys.
        if(i == codes[8] || i == codes[9] || i == Canvas.KEY_STAR)
            menu_left = true;
        if(i == codes[10] || i == codes[11] || i == Canvas.KEY_POUND)
            menu_right = true;
        // The MIDP digit key codes 48 to 57 map to key_num slots 0 to 9.
        if(i >= Canvas.KEY_NUM0 && i <= Canvas.KEY_NUM9)
            key_num[i - Canvas.KEY_NUM0] = true;
    }

    /**
     * Clears exactly the flags keyPressed sets for the same code; the sequence counters are
     * untouched.
     */
    public void keyReleased(int i)
    {
        if(i == codes[0] || i == codes[1])
            up = false;
        if(i == codes[2] || i == codes[3])
            down = false;
        if(i == codes[4] || i == codes[5])
            left = false;
        if(i == codes[6] || i == codes[7])
            right = false;
        if(i == codes[8] || i == codes[9] || i == Canvas.KEY_STAR)
            menu_left = false;
        if(i == codes[10] || i == codes[11] || i == Canvas.KEY_POUND)
            menu_right = false;
        if(i >= Canvas.KEY_NUM0 && i <= Canvas.KEY_NUM9)
            key_num[i - Canvas.KEY_NUM0] = false;
    }

    /**
     * Opens the resource into slot playerIndex, creates a MIDI player, then realizes and
     * prefetches it so a later start has less to do. A loop count of -1 repeats without end. Media
     * and I/O errors are swallowed, which can leave the slot null or only partly prepared.
     */
    void loadMidiWaveFile(String path, boolean fromStream, boolean loop, int playerIndex)
    {
        try
        {
            in[playerIndex] = getClass().getResourceAsStream(path);
            if(fromStream)
                players[playerIndex] = Manager.createPlayer(in[playerIndex], "audio/midi");
            else
                players[playerIndex] = Manager.createPlayer(in[playerIndex], "audio/midi");
            players[playerIndex].realize();
            if(loop)
                players[playerIndex].setLoopCount(-1);
            else
                players[playerIndex].setLoopCount(1);
            players[playerIndex].prefetch();
        }
        catch(MediaException e) { }
        catch(IOException e) { }
    }

    /**
     * Scans trad.txt byte by byte for a '[' followed by the language bytes and then skips to the
     * closing ']'. It then reads CR/LF-terminated lines until a line starts with '['. A "#" line
     * opens a new block and closes the previous one at tradCount-1; any other line is appended to
     * sTrad.
     */
    boolean loadTrad()
    {
        tradCount = 0;
        textBlockCount = 0;
        int langLength = sLanguage.length();
        byte buf[] = new byte[1];
        byte langBytes[] = sLanguage.getBytes();
        InputStream stream = getClass().getResourceAsStream("/level/trad.txt");
        boolean found = false;
        try
        {
            // Skip ahead to the "[<language>]" section header
            while(found == false)
            {
                if(stream.read(buf) < 0)
                    throw new IOException();
                // 91 is '[' and 93 is ']' in ASCII; on the first mismatching byte k is pushed to
                // the end so found drops back to false.
                if(buf[0] == 91)
                {
                    found = true;
                    for(int k = 0; k < langLength; k++)
                    {
                        stream.read(buf);
                        if(buf[0] != langBytes[k])
                        {
                            k = langLength;
                            found = false;
                        }
                    }

                    for(; buf[0] != 93; stream.read(buf));
                }
            }

            String line = "";
            // Consumes the CR and LF that end the header line.
            stream.read(buf);
            stream.read(buf);
            // Read lines until the next section header; a "#" line starts a new text block
            while(buf[0] != 91)
            {
                stream.read(buf);
                // On a CR the next two reads take the LF and the first byte of the next line. That
                // byte is appended below unless it is '[', which ends the section.
                if(buf[0] == 13)
                {
                    stream.read(buf);
                    stream.read(buf);
                    if(line.compareTo("#") == 0)
                    {
                        iTextFirst[textBlockCount] = tradCount;
                        if(textBlockCount != 0)
                            iTextLast[textBlockCount - 1] = tradCount - 1;
                        textBlockCount++;
                    } else
                    {
                        sTrad[tradCount] = line;
                        tradCount++;
                        if(tradCount >= MAXNOFTRADS)
                            System.out.println("iNofTrads>MAXNOFTRADS !! make MAXNOFTRADS bigger !(MultiOutPut Class)");
                    }
                    line = "";
                }
                if(buf[0] != 91)
                    line += (char)buf[0];
            }

        }
        catch(IOException e)
        {
            System.out.println("ERROR: chargement trad.txt");
            return false;
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch(IOException e) { }
        }
        // The last "#" only closes the final block, so the count ends one below the number of
        // markers. For "#", a, b, "#", c, "#" the blocks are 0..1 and 2..2, and textBlockCount is
        // 2.
        textBlockCount--;
        return true;
    }

    /**
     * Widths depend on the loaded strings, so every font's metrics are recomputed after the new
     * language is read.
     */
    void loadTradManually(String language)
    {
        sLanguage = language;
        loadTrad();
        for(int i = 0; i< fontCount; i++)
            computeFontMetrics(i);

    }

    /**
     * Flag 8 right-aligns and 0x20 bottom-aligns against the screen; flag 2 centres horizontally
     * and flag 1 vertically, and these override the first two when both are set. On a 176-pixel
     * screen, a string 32 wide centred gets xOff (176-32)>>1 = 72, which is added to x.
     */
    public void print(Graphics graphics, int x, int y, int index, int align)
    {
        if(index < MAXNOFTRADS)
        {
            int xOff = 0;
            int yOff = 0;
            if((align & 8) != 0)
                xOff = SCREENWIDTH - tradWidths[iActualFont][index];
            if((align & 0x20) != 0)
                yOff = SCREENHEIGHT - iCharSizeY[iActualFont];
            if((align & 2) != 0)
                xOff = (SCREENWIDTH - tradWidths[iActualFont][index]) >> 1;
            if((align & 1) != 0)
                yOff = (SCREENHEIGHT - iCharSizeY[iActualFont]) >> 1;
            print(graphics, xOff + x, yOff + y, index);
        }
    }

    public void print(Graphics graphics, int x, int y, int index)
    {
        if(index < MAXNOFTRADS)
            drawText(graphics, x, y, sTrad[index]);
    }

    /**
     * The exact text "ABCDE" is replaced by the entered name. Each other character becomes a cell
     * index: a-z 0-25, A-Z 26-51, digits 52-61, '!' 62, '?' 63 and ',' 64. '*' and space only
     * advance by the space width.
     */
    private void drawText(Graphics graphics, int x, int y, String s)
    {
        if(s.compareTo("ABCDE") == 0)
            s = sName;
        int length = s.length();
        for(int idx = 0; idx < length; idx++)
        {
            int code = s.charAt(idx);
            int isSpace;
            // Map the character to its glyph index in the font sheet
            if(code == 32)
            {
                isSpace = 1;
            } else
            {
                isSpace = 0;
                if(code >= 97 && code <= 122)
                    code -= 97;
                else
                if(code >= 65 && code <= 90)
                    code -= 39;
                else
                if(code >= 48 && code <= 57)
                {
                    code += 4;
                } else
                {
                    if(code == 42)
                        isSpace = 1;
                    if(code == 33)
                        code = 62;
                    if(code == 63)
                        code = 63;
                    if(code == 44)
                        code = 64;
                }
            }
            // Cells are 13 per row. 'B' (66) becomes 27, which is column 1 and row 2, so with
            // 10x15 cells the source is (10, 30).
            int srcX = (code % 13) * iCharSizeX[iActualFont];
            int srcY = (code / 13) * iCharSizeY[iActualFont];
            if(isSpace == 0)
            {
                // The clip exposes just one cell and the whole sheet is shifted so that cell lands
                // at (x, y). The clip stays set to the last glyph, so callers must reset it before
                // drawing anything else.
                graphics.setClip(x, y, iCharSizeX[iActualFont], iCharSizeY[iActualFont]);
                graphics.drawImage(fontImages[iActualFont], x - srcX, y - srcY, 0);
                x += iCharSpacingX[iActualFont];
            } else
            {
                x += iSpaceSize[iActualFont];
            }
        }

    }

    public void printKeyboardChar(Graphics graphics, int x, int y, char c)
    {
        drawText(graphics, x, y, "" + c);
    }

    public void printKeyboardName(Graphics graphics, int x, int y)
    {
        drawText(graphics, x, y, sName);
    }

    /**
     * Estimates the width as one cell plus one advance per extra digit. With a 10-pixel cell and
     * an advance of 8, 1234 divides down three times and gives 10+3*8 = 34. Values of 9 or less,
     * negatives included, count as a single cell.
     */
    public void printValue(Graphics graphics, int x, int y, int value, int align)
    {
        int xOff = 0;
        int yOff = 0;
        int v = value;
        int width = iCharSizeX[iActualFont];
        for(; v > 9; width += iCharSpacingX[iActualFont])
            v /= 10;

        if((align & 8) != 0)
            xOff = SCREENWIDTH - width;
        if((align & 0x20) != 0)
            yOff = SCREENHEIGHT - iCharSizeY[iActualFont];
        if((align & 2) != 0)
            xOff = (SCREENWIDTH - width) >> 1;
        if((align & 1) != 0)
            yOff = (SCREENHEIGHT - iCharSizeY[iActualFont]) >> 1;
        printString(graphics, xOff + x, yOff + y, "" + value);
    }

    public void printValue(Graphics graphics, int x, int y, int value)
    {
        drawText(graphics, x, y, "" + value);
    }

    public void resetKeys()
    {
        for(int i = 0; i < 10; i++)
            key_num[i] = false;

        up = false;
        down = false;
        left = false;
        right = false;
        menu_left = false;
        menu_right = false;
    }

    /**
     * Out-of-range font indices are ignored and the current font stays selected.
     */
    public void setFont(int iActualFont)
    {
        if(iActualFont != this.iActualFont && iActualFont >= 0 && iActualFont < fontCount)
            this.iActualFont = iActualFont;
    }

    /**
     * Stops player 0 and then restarts the last track that startMusic(int) recorded, doing nothing
     * if none was ever started.
     */
    void startMusic()
    {
        if(iMusicPlayed != -1)
        {
            stopMusic();
            startMusic(iMusicPlayed);
        }
    }

    /**
     * Does nothing for slots 6 and above, empty slots, or when music is off. It records the index
     * first so startMusic() can restart it, then waits 200 ms before realizing and starting. Media
     * errors are only printed.
     */
    void startMusic(int index)
    {
        if(index >= MAX_PLAYERS)
            return;
        if(players[index] == null)
            return;
        if(!useMusic)
            return;
        System.out.println("Trying to start musicindex " + index);
        iMusicPlayed = index;
        try
        {
            Thread.sleep(200L);
        }
        catch(InterruptedException e) { }
        try
        {
            players[index].realize();
        }
        catch(MediaException e)
        {
            System.out.println("Start realize exc: " + e);
        }
        currentMusic = index;
        try
        {
            players[index].start();
        }
        catch(MediaException e)
        {
            System.out.println("Start musix exc: " + e);
        }
    }

    void stopMusic()
    {
        System.out.println("Stop Music");
        stopMusic(0);
    }

    /**
     * Expects players[index] to be loaded; a stop failure is printed, not thrown.
     */
    void stopMusic(int index)
    {
        try
        {
            players[index].stop();
        }
        catch(MediaException e)
        {
            System.out.println("Stop musix exc: " + e);
        }
    }
}
