/*
 * Implements an on-screen letter keyboard for entering a name. paint draws a 7 by 4 grid of
 * letters, a two-cell confirm key, a box around the cursor cell and the name typed so far. run
 * reads the directional, numeric and soft-key flags of the shared MultiOutPut to move the cursor
 * and to add or delete letters. The name lives in output.sName, which the constructor clears, so
 * the caller reads the result there. run is meant to be called once per input tick, and paint only
 * shows the cursor and name that run leaves behind.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Keyboard {
int namex, namey;
    private MultiOutPut output;
    /**
     * Cursor cell in the grid: cursorX stays in 0..6 and cursorY in 0..3, and cells (5,3) and
     * (6,3) both stand for the confirm key.
     */
    private int cursorX, cursorY;
    int BOARDX1, BOARDY1;
    int BOARDX2, BOARDY2;
    /**
     * Once the name has this many letters, run ignores further letter presses.
     */
    private int maxNameLength;
    private Image2 image = null;
    private int clipWidth;
    private int clipHeight;

    public Keyboard(int screenWidth, int screenHeight, int boardX1, int boardY1, int boardX2, int boardY2, int nameX, int nameY,
                    MultiOutPut output, String player, int maxAllowedLength) {
        cursorX = cursorY = 0;

        this.output = output;
        output.sName = "";
        clipWidth = screenWidth;
        clipHeight = screenHeight;
        maxNameLength = maxAllowedLength;
        BOARDX1 = boardX1;
        BOARDX2 = boardX2;
        BOARDY1 = boardY1;
        BOARDY2 = boardY2;
        namex = nameX;
        namey = nameY;
    }

    public void paint(Graphics g) {
        int widthRange = BOARDX2 - BOARDX1;
        int heightRange = BOARDY2 - BOARDY1;

        int currentChar = 'a';
        // Cell sizes come from integer division of the board box. For example, a 140-pixel-wide
        // board gives 20-pixel cells, and a glyph 6 pixels wide is drawn 10 - 3 = 7 pixels into
        // its cell so it sits centred.
        int cellWidth = widthRange / 7;
        int halfCell = cellWidth / 2;
        int charHalfWidth = output.iCharSizeX[output.iActualFont] / 2;
        int horizontalCenter = halfCell - charHalfWidth;
        int cellHeight = heightRange / 4;
        int halfCellHeight = cellHeight / 2;
        int charHalfHeight = output.iCharSizeY[output.iActualFont] / 2;
        int verticalCenter = halfCellHeight - charHalfHeight;

        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 7; x++) {
                // the last two cells of the bottom row form the confirm key
                if ((x >= 5) && (y >= 3)) {
                    continue;
                }
                // currentChar only advances for drawn cells, so the 26 letter cells show 'a'
                // through 'z' in row order.
                output.printKeyboardChar(g, BOARDX1 + horizontalCenter + x * cellWidth, BOARDY1 + verticalCenter + y * cellHeight, (char) (currentChar++));
            }
        }

        // Label of the confirm key, drawn 2 pixels left of where a letter in cell 5 of the bottom
        // row would sit.
        output.print(g, BOARDX1 + horizontalCenter + 5 * cellWidth - 2, BOARDY1 + verticalCenter + 3 * cellHeight, 56);
        // Resets the clip to the full screen so the outline and name below are drawn against the
        // whole screen rather than any clip set earlier.
        g.setClip(0, 0, clipWidth, clipHeight);

        g.setColor(0, 0, 0);

        // An ordinary cell gets a one-cell box, while either half of the confirm key gets a single
        // box two cells wide starting at column 5.
        if (((cursorX != 5) && (cursorX != 6)) || (cursorY != 3)) {
            g.drawLine(BOARDX1 + (cursorX) * cellWidth, BOARDY1 + cursorY * cellHeight, BOARDX1 + cursorX * cellWidth, BOARDY1 + cursorY * cellHeight + cellHeight);
            g.drawLine(BOARDX1 + (cursorX) * cellWidth, BOARDY1 + cursorY * cellHeight, BOARDX1 + (cursorX) * cellWidth + cellWidth, BOARDY1 + cursorY * cellHeight);
            g.drawLine(BOARDX1 + (cursorX) * cellWidth + cellWidth, BOARDY1 + cursorY * cellHeight, BOARDX1 + (cursorX) * cellWidth + cellWidth, BOARDY1 + cursorY * cellHeight + cellHeight);
            g.drawLine(BOARDX1 + (cursorX) * cellWidth, BOARDY1 + cursorY * cellHeight + cellHeight, BOARDX1 + (cursorX) * cellWidth + cellWidth, BOARDY1 + cursorY * cellHeight + cellHeight);
        } else {
            g.drawLine(BOARDX1 + (5) * cellWidth, BOARDY1 + cursorY * cellHeight, BOARDX1 + (5) * cellWidth, BOARDY1 + cursorY * cellHeight + cellHeight);
            g.drawLine(BOARDX1 + (5) * cellWidth, BOARDY1 + cursorY * cellHeight, BOARDX1 + (5) * cellWidth + cellWidth * 2, BOARDY1 + cursorY * cellHeight);
            g.drawLine(BOARDX1 + (5) * cellWidth + cellWidth * 2, BOARDY1 + cursorY * cellHeight, BOARDX1 + (5) * cellWidth + cellWidth * 2, BOARDY1 + cursorY * cellHeight + cellHeight);
            g.drawLine(BOARDX1 + (5) * cellWidth, BOARDY1 + cursorY * cellHeight + cellHeight, BOARDX1 + (5) * cellWidth + cellWidth * 2, BOARDY1 + cursorY * cellHeight + cellHeight);
        }

        output.print(g, namex, namey, 55);
        // The name starts one character width past the end of label 55, using the current font's
        // fixed character width.
        output.printString(g, namex + (output.sTrad[55].length() + 1) * output.iCharSizeX[output.iActualFont], namey, output.sName);

        output.print(g, 0, 0, 53, 32);
        output.print(g, 0, 0, 54, 0x20 | 8);
    }

    /**
     * Handles one tick of input and returns false only when select (menu_left or key 5) is pressed
     * on the confirm key, otherwise true. Several flags may be set at once and the blocks run in
     * order, so key 1 moves left and then up like a diagonal.
     */
    boolean run() {
        boolean moved = false;

        if (((output.left)) || output.key_num[1] || output.key_num[4] || output.key_num[7]) {
            moved = true;

            // Leaving the right half of the confirm key skips its left half: from (6,3) the cursor
            // is set to 5 and then decremented to 4.
            if (cursorY == 3 && cursorX == 6) {
                cursorX = 5;
            }

            cursorX--;

            if (cursorX < 0) {
                cursorX = 6;
            }
        }

        if (((output.right)) || output.key_num[3] || output.key_num[6] || output.key_num[9]) {
            moved = true;

            // From the left half of the confirm key, -1 plus one wraps straight to column 0,
            // passing over the right half.
            if (cursorY == 3 && cursorX == 5) {
                cursorX = -1;
            }

            cursorX++;

            if (cursorX > 6) {
                cursorX = 0;
            }
        }

        if (((output.up)) || output.key_num[1] || output.key_num[2] || output.key_num[3]) {
            moved = true;
            cursorY--;

            if (cursorY < 0) {
                cursorY = 3;
            }
        }

        if (((output.down)) || output.key_num[7] || output.key_num[8] || output.key_num[9]) {
            moved = true;
            cursorY++;

            if (cursorY > 3) {
                cursorY = 0;
            }
        }

        if (((output.menu_left)) || output.key_num[5]) {
            moved = true;

            if (((cursorX == 5) || (cursorX == 6)) && (cursorY == 3)) {
                return false;
            } else {
                if (output.sName.length() < maxNameLength) {
                    // The letter is uppercase ASCII taken from the cell index. For example, cursor
                    // (2,1) gives 65 + 2 + 7 = 74, which is 'J'.
                    output.sName += "" + (char) (65 + cursorX + 7 * cursorY);
                }
            }
        }

        // Delete clears its own flag here instead of setting moved, so a delete on its own does
        // not call resetKeys.
        if (output.menu_right) {
            output.menu_right = false;

            if (output.sName.length() > 0) {
                output.sName = output.sName.substring(0, output.sName.length() - 1);
            }
        }

        if (moved) {
            output.resetKeys();
        }

        return true;
    }
}
