package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Test helper: the game started in MicroEmulator's Headless mode, as the
 * phone starts it, with its keys pressed through the emulator's display.
 * The MIDlet's classes live in MicroEmulator's class loader, so the game's
 * own fields are read and set by reflection.
 */
public class Phone {
    /**
     * The value lastKey and pressedKey hold while no key is being handled (0x0FFFFFFF).
     */
    static final int NO_KEY = 268435455;
    /**
     * Device key codes for the soft keys and arrows. The digit keys use their character codes
     * instead.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public final MIDlet midlet;
    public final Object canvas;

    /* Starts a new Gamelet and waits for its cover screen */
    public Phone() {
        // A MIDlet left over from an earlier test must not be taken for the new one.
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--resizableDevice", "128", "128", "game.Gamelet"});
        long end = System.currentTimeMillis() + 10000;
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // The canvas field stays null until the MIDlet has built its screen.
        while (m == old || m == null || get(m, "canvas") == null) {
            check(System.currentTimeMillis() < end, "the Gamelet did not start");
            pause(20);
            m = MIDletBridge.getCurrentMIDlet();
        }
        midlet = m;
        canvas = get(m, "canvas");
    }

    /* From the cover: 开始游戏, then the first figure, dealt from a seeded random */
    public void startGame(long seed) {
        waitState(0, 10000);
        press(53);
        press(53);
        set(world(), "random", new Random(seed));
        // The Random is set before the last 5, which deals.
        press(53);
        waitState(14, 5000);
    }

    /* Waits until it is your turn: seat 0, waiting for keys */
    public void waitYourTurn() {
        long end = System.currentTimeMillis() + 10000;
        // The countdown must also have run out before the keys are taken as yours.
        while (state() != 14 || ((Byte) get(world(), "seat")).byteValue() != 0
                || ((Integer) get(world(), "countdown")).intValue() > 0) {
            check(System.currentTimeMillis() < end, "not your turn");
            pause(5);
        }
    }

    /* The text that one of the screen's draw methods draws, pieces joined with the separator */
    public String text(String drawMethod, String separator) {
        final StringBuffer text = new StringBuffer();
        final String sep = separator;
        // Only the text is kept. The other drawing calls are no-ops, so nothing reaches a screen.
        Graphics recorder = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(text.length() > 0 ? sep : "").append(s);
            }
            public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
                drawString(s.substring(offset, offset + length), x, y, anchor);
            }
            public void drawImage(Image img, int x, int y, int anchor) { }
            public void setClip(int x, int y, int w, int h) { }
            public void setColor(int c) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
        };
        draw(drawMethod, recorder);
        return text.toString();
    }

    /* Calls one of the screen's draw methods on the Graphics given */
    public void draw(String drawMethod, Graphics g) {
        try {
            // getDeclaredMethod looks only in the world's own class, not its superclasses.
            Method m = world().getClass().getDeclaredMethod(drawMethod, new Class[] {Graphics.class});
            m.setAccessible(true);
            m.invoke(world(), new Object[] {g});
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /* Waits until a draw method draws the text given */
    public void waitText(String drawMethod, String expected, long millis) {
        long end = System.currentTimeMillis() + millis;
        String seen;
        // Joined with "", so expected must have no separators.
        while (!(seen = text(drawMethod, "")).equals(expected)) {
            check(System.currentTimeMillis() < end, "drawn \"" + seen + "\", not \"" + expected + "\"");
            pause(5);
        }
    }

    public Object world() {
        return get(canvas, "world");
    }

    public Object table() {
        return get(world(), "table");
    }

    public int state() {
        return ((Integer) get(world(), "state")).intValue();
    }

    /* Waits until the screen's state is the one given */
    public void waitState(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (state() != state) {
            check(System.currentTimeMillis() < end, "state " + state() + ", not " + state);
            pause(10);
        }
    }

    /* Presses and releases a key, and waits until the game has handled both */
    public void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        // A key counts as handled once lastKey shows it and pressedKey is back to NO_KEY.
        waitFor("lastKey", key);
        waitFor("pressedKey", NO_KEY);
        // A stopped canvas handles no release, for example after quitting, so the wait would time
        // out.
        if (((Boolean) get(canvas, "stopped")).booleanValue()) {
            return;
        }
        display.keyReleased(key);
        waitFor("lastKey", NO_KEY);
        // A non-negative pendingState means a screen change is under way, so the wait lasts until
        // it lands.
        int pending = ((Integer) get(world(), "pendingState")).intValue();
        if (pending >= 0) {
            waitState(pending, 2000);
        }
    }

    private void waitFor(String field, int value) {
        long end = System.currentTimeMillis() + 2000;
        while (((Integer) get(canvas, field)).intValue() != value) {
            check(System.currentTimeMillis() < end, field + " never became " + value);
            pause(5);
        }
    }

    public static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static Field field(Object o, String name) {
        // Fields declared in a superclass are found too.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ex) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }
}
