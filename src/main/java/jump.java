/*
 * Launches the game: the first start shows the splash canvas, blocks until its loop ends, then
 * swaps in a new GameScreen, and later starts just show that screen again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet class
 */
public class jump extends MIDlet {

    /**
     * Set in the constructor so static quit() can reach this MIDlet.
     */
    static jump instance = null;
    static GameScreen screen = null;
    SplashCanvas splash;

    public jump() {
        super();
        instance = this;
    }

    public void startApp() {
        // a resume from pauseApp shows the running game again
        if (screen != null) {
            Display.getDisplay(this).setCurrent(screen);
            return;
        }
        splash = new SplashCanvas();
        Display.getDisplay(this).setCurrent(splash);
        // Blocks startApp until both splash images have cycled or a key sets a result.
        splash.runSplash();

        // Dropping the splash before collecting frees its images before GameScreen is built.
        splash = null;
        System.gc();

        screen = new GameScreen();

        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }


}
