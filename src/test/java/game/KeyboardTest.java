/*
 * Drives a Keyboard directly, one run call per press, on a MultiOutPut whose key flags press sets.
 * Each test checks the typed name in mu.sName and run's result: true while entry goes on, false
 * once the wide key ends it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Keyboard.run: the cursor on the 7 x 4 board, typing, deleting and the wide end key. */
public class KeyboardTest
{
    MultiOutPut mu;
    Keyboard keyboard;

    boolean press(int iKey)
    {
        // 35 is the pound key, read as menu_right; digit codes index key_num by the code minus 48.
        if(iKey == 35)
            mu.menu_right = true;
        else
            mu.key_num[iKey - 48] = true;
        return keyboard.run();
    }

    void start()
    {
        Phone.start();
        mu = new MultiOutPut(132, 176, 2);
        keyboard = new Keyboard(132, 176, 3, 35, 129, 132, 33, 136, mu, "", 3);
    }

    @Test
    public void cursorWrapsTypesAndDeletes()
    {
        start();
        press(Phone.KEY_5);
        assertEquals("A", mu.sName);
        press(Phone.KEY_4);
        press(Phone.KEY_5);
        assertEquals("AG", mu.sName);
        press(Phone.KEY_POUND);
        assertEquals("A", mu.sName);
        press(Phone.KEY_2);
        press(Phone.KEY_4);
        press(Phone.KEY_4);
        press(Phone.KEY_5);
        assertEquals("AY", mu.sName);
        // right from Z to the wide key, then on round to V
        press(Phone.KEY_6);
        press(Phone.KEY_6);
        press(Phone.KEY_6);
        // The name already holds three letters, so the second 5 leaves it unchanged, yet run still
        // returns true.
        assertTrue(press(Phone.KEY_5));
        assertTrue(press(Phone.KEY_5));
        assertEquals("AYV", mu.sName);
        // run clears the flag it read.
        assertFalse(mu.key_num[5]);
    }

    @Test
    public void wideKeyEndsTheEntry()
    {
        start();
        press(Phone.KEY_8);
        press(Phone.KEY_8);
        press(Phone.KEY_8);
        press(Phone.KEY_4);
        assertFalse(press(Phone.KEY_5));
        assertEquals("", mu.sName);
    }
}
