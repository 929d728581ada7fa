/*
 * Runs the game as a MIDlet. startApp builds one GameScreen on first start and shows it again on
 * each resume, while quit either rebuilds that screen when bRestartGame is set or ends the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {

    private Displayable currentDisplayable;
    private GameScreen gameScreen;
    public boolean bRestartGame = false;
    public static String sLang = null;
    public game_2() {
        // Reads the language code from the application property, falls back to "en", and stores it
        // in the static sLang.
        String res = this.getAppProperty("gamelet-Language");
        if (res == null) {
           res = "en";
        }
        sLang = res;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void quit() {
        if (bRestartGame) {
            // Both references are dropped before the System.gc requests so the old screen can be
            // collected before the new one is built.
            gameScreen = null;
            currentDisplayable = null;

            for (int i = 0; i < 100; i++)
            {
                System.gc();
            }

            currentDisplayable = Display.getDisplay(this).getCurrent();
            gameScreen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(gameScreen);
        }
        else
        {
             destroyApp(false);
             notifyDestroyed();
        }
    }

    public void startApp() {

        if (gameScreen == null) {
            currentDisplayable = Display.getDisplay(this).getCurrent();
            gameScreen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(gameScreen);

    }
}
