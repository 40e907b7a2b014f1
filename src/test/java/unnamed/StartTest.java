/*
 * Starts the MIDlet in MicroEmulator through Phone and walks its screens by key: splash to cover,
 * the about screen, quitting, pause and resume, and the figure choice that starts a deal. Each
 * test makes its own Phone and checks the screen's state number after the keys.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/* The MIDlet starts in MicroEmulator and its main menu works */
public class StartTest {
    @Test
    public void splashThenCoverThenAKeyOpensTheMenu() {
        Phone phone = new Phone();
        // The splash runs through states 60, 61 and 62 before the cover, state 0, each within five
        // seconds.
        phone.waitState(60, 5000);
        phone.waitState(61, 5000);
        phone.waitState(62, 5000);
        phone.waitState(0, 5000);
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.state());
    }

    @Test
    public void aboutAndBack() {
        Phone phone = new Phone();
        phone.waitState(0, 10000);
        phone.press(53);
        phone.press(Phone.DOWN);
        phone.press(56);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(3, phone.state());
        assertTrue(phone.text("drawAboutScreen", "").startsWith("声色棋牌之跑得快"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.state());
    }

    @Test
    public void quitEndsTheMIDlet() {
        Phone phone = new Phone();
        phone.waitState(0, 10000);
        phone.press(53);
        for (int i = 0; i < 4; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(53);
        long end = System.currentTimeMillis() + 5000;
        // Quitting ends the MIDlet, and MicroEmulator puts its own launcher back as the current
        // MIDlet.
        while (MIDletBridge.getCurrentMIDlet() == phone.midlet) {
            assertTrue("the game is still running", System.currentTimeMillis() < end);
            Phone.pause(10);
        }
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }

    @Test
    public void resumeAfterAPauseGoesOnWithTheSameGame() throws Exception {
        Phone phone = new Phone();
        phone.waitState(0, 10000);
        phone.press(53);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        access.startApp();
        // pauseApp followed by startApp keeps the same canvas, so the game goes on rather than
        // restarting.
        assertSame(phone.canvas, Phone.get(phone.midlet, "canvas"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, phone.state());
    }

    @Test
    public void characterChoiceStartsADeal() {
        Phone phone = new Phone();
        phone.waitState(0, 10000);
        phone.press(53);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.state());
        phone.press(53);
        phone.press(54);
        phone.press(Phone.DOWN);
        // 6 and DOWN move the choice so that 5 picks figure 4 for seat 0. The deal then follows,
        // and all 13 slots of the hand are filled.
        phone.press(53);
        assertEquals(12, phone.state());
        assertEquals((byte) 4, ((byte[]) Phone.get(phone.world(), "chosenFigures"))[0]);
        phone.waitState(14, 5000);
        byte[] hand = (byte[]) Phone.get(phone.table(), "encodedHand");
        for (int i = 0; i < 13; i++) {
            assertTrue(hand[i] > 0);
        }
    }
}
