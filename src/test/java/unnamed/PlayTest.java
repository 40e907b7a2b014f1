/*
 * Plays real rounds by key presses against a deal seeded with 2, then checks the game through
 * fields read by reflection. The accessors return the game's own arrays, not copies, so writing
 * into them changes the running game, as keepOneCard and several tests do. Each test gets a new
 * Phone, so each starts from the cover.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/*
 * A game played through the MIDlet's keys. The deal of seed 2 gives
 * you the starting card, so you lead the first trick.
 */
public class PlayTest {
    private Phone phone = new Phone();

    private long[] hands() {
        return (long[]) Phone.get(phone.table(), "hands");
    }

    private long[] trick() {
        return (long[]) Phone.get(phone.table(), "trick");
    }

    private byte[] encodedHand() {
        return (byte[]) Phone.get(phone.table(), "encodedHand");
    }

    private byte[] handSizes() {
        return (byte[]) Phone.get(phone.table(), "handSizes");
    }

    private int[] totals() {
        return (int[]) Phone.get(phone.table(), "totalScores");
    }

    private int phase() {
        return ((Integer) Phone.get(phone.world(), "phase")).intValue();
    }

    /* Leaves you one card of your hand, the lowest */
    private void keepOneCard() {
        // The lowest set bit is the lowest card, since bits go up by rank and then by suit.
        int bit = Long.numberOfTrailingZeros(hands()[0]);
        hands()[0] = 1L << bit;
        byte[] encoded = encodedHand();
        for (int i = 0; i < 13; i++) {
            encoded[i] = 0;
        }
        // Rebuilds slot 0 in the (rank+1) << 2 | suit layout: bit 8 is rank 2, suit 0, giving 3 <<
        // 2 = 12.
        encoded[0] = (byte) ((bit & 3) | (bit / 4 + 1) << 2);
        handSizes()[0] = 1;
    }

    @Test
    public void dealGivesThirteenEachAndTheStartingCardsHolderLeads() {
        phone.startGame(2);
        phone.waitYourTurn();
        long all = 0L;
        for (int i = 0; i < 4; i++) {
            assertEquals(13, Long.bitCount(hands()[i]));
            assertEquals(0L, all & hands()[i]);
            all |= hands()[i];
        }
        assertEquals((1L << 52) - 1, all);
        assertEquals(0, ((Byte) Phone.get(phone.table(), "leaderSeat")).byteValue());
        // Bit 3 is rank 0 in suit 3, the starting card, so seat 0 leads.
        assertTrue((hands()[0] & 8L) != 0L);
        for (int i = 0; i < 13; i++) {
            assertTrue(encodedHand()[i] > 0);
        }

        // each computer's count, 13, stands on its card back from 10 pixels in
        final StringBuffer digits = new StringBuffer();
        phone.draw("drawTable", new Graphics() {
            public void setClip(int x, int y, int w, int h) {
                // Only the count digits are clipped 7 pixels wide. Each computer seat yields two
                // clips, at 16 and then 10 pixels right of the x in the upper 16 bits of
                // seatPositions.
                if (w == 7) {
                    digits.append(x).append(' ');
                }
            }
            public void drawImage(Image img, int x, int y, int anchor) { }
        });
        int[] seats = (int[]) Phone.get(phone.world(), "seatPositions");
        String expected = "";
        for (int i = 1; i < 4; i++) {
            expected += ((seats[i] >> 16) + 16) + " " + ((seats[i] >> 16) + 10) + " ";
        }
        assertEquals(expected, digits.toString());

        // each seat has its own figure
        byte[] figures = (byte[]) Phone.get(phone.world(), "chosenFigures");
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertTrue(figures[i] != figures[j]);
            }
        }
    }

    @Test
    public void yourTurnRefusesAnInvalidPlayThenPlaysASingle() {
        phone.startGame(2);
        phone.waitYourTurn();
        long hand = hands()[0];
        byte[] encoded = encodedHand();
        int i = 0;
        // A slot's byte shifted right by 2 is rank+1, so this finds the first neighbouring slots i
        // and i+1 of different ranks.
        while (encoded[i] >> 2 == encoded[i + 1] >> 2) {
            i++;
        }
        for (int k = 0; k < i; k++) {
            phone.press(54);
        }
        // 2 marks the card under the cursor; RIGHT then UP marks the next one too, giving two
        // singles of different ranks.
        phone.press(50);
        phone.press(Phone.RIGHT);
        phone.press(Phone.UP);
        phone.press(53);
        // The invalid play gives phase 9 and leaves both slots flagged by the sign bit, with the
        // hand and trick unchanged.
        assertEquals(9, phase());
        assertTrue(encoded[i] < 0 && encoded[i + 1] < 0);
        assertEquals(hand, hands()[0]);
        assertEquals(0L, trick()[0]);

        // 8 unmarks slot i+1, where the cursor now stands, leaving one single marked.
        phone.press(56);
        // Read before playing, because compacting shifts the slots. & 0x7f drops the flag, and
        // ((byte >> 2) - 1) * 4 + suit gives the card's bit again.
        byte card = (byte) (encoded[i] & 0x7f);
        long bit = 1L << ((card >> 2) - 1) * 4 + (card & 3);
        phone.press(53);
        assertEquals(11, phase());
        assertEquals(hand - bit, hands()[0]);
        assertEquals(bit, trick()[0]);
        assertEquals(12, handSizes()[0]);
        assertEquals(1, ((byte[]) Phone.get(phone.table(), "trickCounts"))[0]);
        for (int k = 0; k < 13; k++) {
            assertTrue(k < 12 ? encoded[k] > 0 : encoded[k] == 0);
        }

        // moved left from the first card, the cursor is drawn on the last
        final StringBuffer clip = new StringBuffer();
        Graphics recorder = new Graphics() {
            public void setClip(int x, int y, int w, int h) {
                if (clip.length() == 0) {
                    clip.append(x);
                }
            }
            public void drawImage(Image img, int x, int y, int anchor) { }
        };
        // a first draw loads the recorder's class, so the game's next frame cannot wrap the cursor before ours
        phone.draw("drawCursor", recorder);
        clip.setLength(0);
        Phone.set(phone.world(), "cursor", Integer.valueOf(-1));
        phone.draw("drawCursor", recorder);
        // 79 = 11 * 7 + 2: a cursor of -1 wraps to the last of the 12 cards, slot 11, at 7 pixels
        // per card from 2.
        assertEquals(String.valueOf(11 * 7 + 2), clip.toString());
    }

    @Test
    public void passIsRefusedWhenLeadingAndCanBeCancelledOrConfirmed() {
        phone.startGame(2);
        phone.waitYourTurn();
        // Pressing 5 while leading with nothing selected is refused: the state stays 14, with
        // phase 10.
        phone.press(53);
        assertEquals(14, phone.state());
        assertEquals(10, phase());

        // Putting one of seat 1's cards in trick[3] gives seat 0 a play to beat. Then 5 with
        // nothing selected means pass and asks for confirmation in state 21.
        trick()[3] = Long.lowestOneBit(hands()[1]);
        phone.press(53);
        assertEquals(21, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(14, phone.state());
        phone.waitYourTurn();
        phone.press(53);
        assertEquals(21, phone.state());
        phone.press(53);
        assertEquals(14, phone.state());
        assertEquals(0, ((Integer) Phone.get(phone.world(), "bubbleValue")).intValue());
        long end = System.currentTimeMillis() + 3000;
        while (((Byte) Phone.get(phone.world(), "seat")).byteValue() != 1) {
            assertTrue("seat 1 never played", System.currentTimeMillis() < end);
            Phone.pause(5);
        }
        assertEquals(13, Long.bitCount(hands()[0]));
    }

    @Test
    public void computersPlayOnUntilItIsYourTurnAgain() {
        phone.startGame(2);
        phone.waitYourTurn();
        // LEFT from the first slot wraps to the last; 2 and 5 then play that single.
        phone.press(Phone.LEFT);
        phone.press(50);
        phone.press(53);
        StringBuffer seats = new StringBuffer("0");
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue("seats " + seats, System.currentTimeMillis() < end);
            byte seat = ((Byte) Phone.get(phone.world(), "seat")).byteValue();
            // A seat is recorded only when it changes, so each turn appears once: 0, then the
            // three computers, then 0 again.
            if (seat != seats.charAt(seats.length() - 1) - '0') {
                seats.append(seat);
            }
            Phone.pause(2);
        } while (seats.length() < 5 || ((Integer) Phone.get(phone.world(), "countdown")).intValue() > 0);
        assertEquals("01230", seats.toString());
        assertEquals(14, phone.state());
        assertTrue(handSizes()[1] + handSizes()[2] + handSizes()[3] < 39);
    }

    @Test
    public void roundEndsWithItsScoresAndContinueDealsTheNextRound() {
        phone.startGame(2);
        phone.waitYourTurn();
        keepOneCard();
        phone.press(50);
        phone.press(53);
        phone.waitState(9, 3000);
        int[] round = (int[]) Phone.get(phone.table(), "roundScores");
        // Each loser keeps 13 cards and pays 13 * 4 = 52; the winner takes 3 * 52 = 156, as in
        // CardGameTest's scoring.
        assertArrayEquals(new int[] {156, -52, -52, -52}, round);
        assertArrayEquals(round, totals());
        String shown = phone.text("drawGameOver", " ");
        assertTrue(shown, shown.startsWith("恭喜!你赢了 本轮 总分 本家 156 156 对家 -52 -52"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(12, phone.state());
        phone.waitState(14, 5000);
        assertArrayEquals(new int[] {156, -52, -52, -52}, totals());
        assertEquals(13, handSizes()[0]);
    }

    @Test
    public void winnerScreenThenANewGameStartsFromZeroTotals() {
        phone.startGame(2);
        phone.waitYourTurn();
        // With 900 already, the win of 156 takes seat 0 to 1056, and the round ends in state 23,
        // the winner screen, rather than 9.
        totals()[0] = 900;
        keepOneCard();
        phone.press(50);
        phone.press(53);
        phone.waitState(23, 3000);
        assertTrue(phone.text("drawRoundResult", " ").startsWith("恭喜，本家赢了 返回主菜单"));
        phone.press(53);
        assertEquals(1, phone.state());
        phone.press(53);
        phone.press(53);
        assertEquals(12, phone.state());
        assertArrayEquals(new int[4], totals());
    }

    @Test
    public void inGameMenuTurnsSoundAndVibrationOffAndOnAndQuitsWithConfirmation() {
        phone.startGame(2);
        phone.waitYourTurn();
        Object sound = Phone.get(phone.world(), "introSound");
        phone.press(Phone.LEFT_SOFT);
        assertEquals(19, phone.state());
        phone.press(53);
        assertEquals(14, phone.state());

        phone.press(Phone.LEFT_SOFT);
        phone.press(56);
        phone.press(53);
        // Choosing the sound item sets the volume to 0; the left soft key then turns it back to
        // 255.
        assertEquals(0, ((Integer) Phone.get(sound, "volume")).intValue());
        phone.press(Phone.LEFT_SOFT);
        assertEquals(255, ((Integer) Phone.get(sound, "volume")).intValue());

        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(53);
        assertEquals("继续游戏音效 开退出游戏震动 关", phone.text("drawSettingsMenu", ""));
        phone.press(53);
        phone.press(Phone.UP);
        phone.press(53);
        // State 20 asks to confirm quitting: the right soft key declines, and the left soft key
        // accepts and returns to the menu in state 1.
        assertEquals(20, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(14, phone.state());
        phone.press(Phone.LEFT_SOFT);
        phone.press(56);
        phone.press(56);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(20, phone.state());
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, phone.state());
    }
}
