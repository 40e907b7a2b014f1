/*
 * Runs the game as a fixed-rate loop on its own thread. Each pass updates the backlight and then
 * forces a synchronous repaint, and paint both advances the game state and draws it. The system's
 * key callbacks only record codes in shared fields, and the next frame consumes them and forwards
 * them to the world. The backlight and vibration helpers are static, so their timing state is
 * shared class-wide and advanced once per frame. The loop ends after stop() or an exception and
 * then closes the application through the instance Gamelet stores when it starts.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import game.Gamelet;

import javax.microedition.lcdui.Graphics;

/*
 * Game Canvas
 *
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /*
     * Delay between frames in milliseconds
     *
     */
    private long frameInterval = 70;

    /*
     * Screen width and height
     * 
     */
    static public int screenWidth;
    static public int screenHeight;

    /*
     * Saved key events
     *
     */
    public int pressedKey;
    public int lastKey;
    public int releasedKey;

    /*
     * Idle ticks count
     *
     */
    public int idleTicks;

    /*
     * The world
     *
     */
    private CardGameScreen world = new CardGameScreen(this);

    /*
     * Game set to exit
     *
     */
    private boolean stopped = false;

    /*
     * Backlight blinking
     *
     */
    private static long lightStartTime, lightEndTime;
    private static boolean lightOn = false;
    private static byte lightMode = 0;

    /* *************************************************************************
     * Constructor
     * *************************************************************************/
    public GameCanvas() {
        screenWidth = getWidth();
        screenHeight = getHeight();

        // 268435455 marks "no key"
        pressedKey = 268435455;
        lastKey = 268435455;
        releasedKey = 268435455;
        // idleTicks restarts at 0 on every key press and grows by one per tick, so it counts
        // frames since the last press.
        idleTicks = 0;

	stopped = false;
    }

    /* *************************************************************************
     * Canvas
     * *************************************************************************/
    public void stop() {
        stopped = true;
    }

    public void run() {
        try {
            while (!stopped) {
                updateLights();

                // The deadline is taken before painting, so the 70 ms period includes paint time:
                // a 30 ms paint leaves 40 ms of yielding, and a paint longer than 70 ms skips the
                // wait entirely.
                long next = System.currentTimeMillis() + frameInterval;
                repaint();
                // serviceRepaints blocks until the pending paint has run, so this frame's tick and
                // drawing finish before the wait starts.
                serviceRepaints();

                while (next > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached after stop() or any exception in the loop; relies on Gamelet.instance still
        // being set, which startApp does and destroyApp undoes.
        Gamelet.instance.notifyDestroyed();
    }

    /* *************************************************************************
     * Game - Events
     * *************************************************************************/
    private void tick() {
        // The sign of scrollY picks the mode: a negative value runs the full update with input,
        // otherwise only initGame runs and the recorded key fields are left untouched for a later
        // tick.
        if (world.scrollY < 0) {
            world.changeState();
            handleInput();
            world.tick();
        }
        else {
            world.initGame();
        }

        System.gc();
    }

    private void handleInput() {
        // Handle key events
        world.keyPressed(pressedKey);
        // keyPressed is called on every tick, with the no-key value when nothing was pressed;
        // resetting right after forwarding delivers each press on exactly one tick.
        pressedKey = 268435455;

        // After keyPressed sets idleTicks to 0, the next three ticks pass 1, 2 and 3 to keyHeld.
        idleTicks++;

        // Report the held key and its tick count
        world.keyHeld(lastKey, idleTicks);

        // Handle key release
        if (releasedKey != 268435455) {
            // keyHeld already saw the released key on this tick because it runs first; clearing
            // lastKey here makes it receive the no-key value from the next tick on.
            world.keyReleased(releasedKey);
            releasedKey = 268435455;
            lastKey = 268435455;
        }
    }

    public void paint(Graphics g) {
        if (world == null) {
            return;
        }

        // Game logic runs inside paint, so the state advances once per paint, including paints the
        // system triggers outside the loop.
        tick();

        if (world.scrollY < 0) {
            world.paint(g);
        }
        else {
            world.paintOverlay(g);
        }
    }

    public void keyPressed(int keyCode) {
        pressedKey = keyCode;
        lastKey = keyCode;
        idleTicks = 0;
    }

    public void keyReleased(int keyCode) {
        releasedKey = keyCode;
    }

    /* *************************************************************************
     * Backlight and vibration
     * *************************************************************************/
    public static void setLightsOn(long duration) {
        // Both setters restart the interval that updateLights times against; setLights(0, 100) and
        // setLights(0, 0) switch light 0 fully on or off.
        lightStartTime = System.currentTimeMillis();
        lightEndTime = lightStartTime + duration;
        lightOn = true;
        DeviceControl.setLights(0, 100);
    }

    public static void setLightsOff(long duration) {
        lightStartTime = System.currentTimeMillis();
        lightEndTime = lightStartTime + duration;
        lightOn = false;
        DeviceControl.setLights(0, 0);
    }

    public static void updateLights() {
        // Called once per frame, so light changes are only as precise as the frame period, about
        // 70 ms.
        switch (lightMode) {
            default:
            case 0:
                return;
            case 1:
                if (lightEndTime > System.currentTimeMillis()) {
                    return;
                }
                if (lightOn == true) {
                    // Both phases reuse the same length: flashLights(500) gives 500 ms on, 500 ms
                    // off, and so on until lightMode changes.
                    setLightsOff(lightEndTime - lightStartTime); // on/off same time
                }
                else {
                    setLightsOn(lightEndTime - lightStartTime); // on/off same time
                }
                return;
            case 2:
                if (lightEndTime > System.currentTimeMillis()) {
                    return;
                }
                // Mode 2 relights for another 1000 ms each time the previous second runs out,
                // keeping the light on.
                setLightsOn(1000);
        }
    }

    public static void flashLights(long duration) {
        lightMode = 1;
        setLightsOn(duration);
    }

    public static void pulseLights() {
        lightMode = 2;
        setLightsOn(1000);
    }

    public static boolean vibrateEnabled = true;
    public static void vibrate(int duration, int intensity) {
        if (!vibrateEnabled) {
            return;
        }
        try {
            DeviceControl.startVibra(duration, intensity);
        }
        catch (Exception ex) {
            // One failure turns vibration off for the rest of the run, so later calls return at
            // once instead of throwing again.
            vibrateEnabled = false;
        }
    }
}
