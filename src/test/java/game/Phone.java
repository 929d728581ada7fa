package game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts game.game_2 in MicroEmulator with no window, as the phone
 * would, and presses keys into the GameScreen the MIDlet sets current.
 */
class Phone
{
    /**
     * MIDP key codes: each is the ASCII code of its key, so a digit's number is its code - 48.
     */
    static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, KEY_STAR = 42, KEY_POUND = 35;

    static GameScreen gsLast = null;

    static Display displayLast = null;

    static GameScreen start()
    {
        // The last test's game thread runs on: unhook its display, so that its repaints
        // no longer paint the new game's screen in the emulator this JVM shares.
        if(displayLast != null)
            field(displayLast, Display.class, "current", true);
        // --rms memory keeps the record store out of files; the system class loader makes the
        // game's classes the tests' own, so the cast in current and the field reads work.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "game.game_2"});
        // Waiting for a screen other than gsLast, with mu set, skips one left over from the last
        // test.
        waitFor("the GameScreen", () -> current() != null && current() != gsLast && current().mu != null);
        gsLast = current();
        displayLast = Display.getDisplay(gsLast.midlet);
        return gsLast;
    }

    static GameScreen current()
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // null while no MIDlet runs or another Displayable is shown.
        if(midlet == null || !(Display.getDisplay(midlet).getCurrent() instanceof GameScreen))
            return null;
        return (GameScreen)Display.getDisplay(midlet).getCurrent();
    }

    /** A private field of the host or the game, for what the tests cannot reach otherwise. */
    static Object field(Object o, Class c, String sName, boolean bClear)
    {
        try
        {
            // getDeclaredField finds only fields declared in c itself, not inherited ones.
            Field field = c.getDeclaredField(sName);
            field.setAccessible(true);
            // With bClear the field is set to null and null is returned.
            if(bClear)
                field.set(o, null);
            return field.get(o);
        }
        catch(Exception e)
        {
            // A reflection failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** Starts the game, picks the language iLang on the flag screen and waits for the menu. */
    static GameScreen toMenu(int iLang)
    {
        GameScreen gs = start();
        for(int i = 0; i < iLang; i++)
            key(gs, KEY_8);
        key(gs, KEY_5);
        waitFor("the menu", () -> gs.draw && gs.runMenu && gs.iMenu == 0);
        return gs;
    }

    /** From the menu in English: play, the first ship, planet 0, briefing, and waits for the ship to enter. */
    static GameScreen toPlay()
    {
        GameScreen gs = toMenu(2);
        key(gs, KEY_5, KEY_5, KEY_5, KEY_5);
        waitFor("the ship in play", () -> gs.playGame && gs.play != null && gs.play.iShipEnter == 0);
        return gs;
    }

    static Player music(MultiOutPut mu)
    {
        return ((Player[])field(mu, MultiOutPut.class, "players", false))[0];
    }

    /** Presses each key until the game has read it (or 600 ms for keys it keeps), then releases it. */
    static void key(GameScreen gs, int... iCodes)
    {
        for(int k = 0; k < iCodes.length; k++)
        {
            gs.keyPressed(iCodes[k]);
            // A key the game leaves set is held 12 x 50 = 600 ms at most.
            for(int i = 0; i < 12 && held(gs.mu, iCodes[k]); i++)
                sleep(50);
            gs.keyReleased(iCodes[k]);
            sleep(100);
        }
    }

    static boolean held(MultiOutPut mu, int iCode)
    {
        if(iCode == KEY_STAR)
            return mu.menu_left;
        if(iCode == KEY_POUND)
            return mu.menu_right;
        // Any other code is taken as a digit at key_num[code - 48].
        return mu.key_num[iCode - 48];
    }

    static void waitFor(String sWhat, BooleanSupplier condition)
    {
        // Up to 400 x 50 ms, about 20 s, before the test fails.
        for(int i = 0; i < 400; i++)
        {
            if(condition.getAsBoolean())
                return;
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + sWhat);
    }

    static void sleep(int iTime)
    {
        try
        {
            // An interrupt ends the sleep early and is ignored.
            Thread.sleep(iTime);
        }
        catch(InterruptedException e)
        {
        }
    }
}
