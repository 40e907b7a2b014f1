package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SoundPlayer;

/*
 * Gamelet
 *
 */
public class Gamelet extends MIDlet {
    /*
     * Gamelet instance (used to close on exit)
     *
     */
    static public Gamelet instance = null;

    /*
     * Gamelet canvas container
     *
     */
    public GameCanvas canvas = null;

    /* *************************************************************************
     * Constructor 
     * *************************************************************************/
    public Gamelet() {
    }

    /* *************************************************************************
     * startApp
     * pauseApp
     * destroyApp
     * *************************************************************************/
    public void startApp() {
        // Kept so GameCanvas.run can call notifyDestroyed when its frame loop ends.
        instance = this;

        // Resumed after pauseApp: the canvas and its game thread run on
        if (canvas != null) {
            // Resume path: the existing canvas and its thread are reused, so only one game thread
            // is ever started.
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }

        // Volume is reset to full only on the first start, never on resume.
        SoundPlayer.volume = SoundPlayer.maxVolume;

        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);

        new Thread(canvas).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        instance = null;
    }
}
