/*
 * Checks CardGame's rules by writing card bitmasks into its fields and reading back what its
 * methods leave, with no emulator involved. A card is one bit of a long at rank*4+suit, so any set
 * of cards is a mask built with the helpers below. hasWinningCard is tested with the candidate
 * play in trick[0]. playCard is tested by letting seat 1 lead or answer. Scoring, dealing, the
 * starting card and seat 0's encoded hand come last.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/* CardGame's rules, called directly */
public class CardGameTest {
    /* rank 0..12 = 3 4 5 6 7 8 9 10 J Q K A 2, suit 0..3 */
    private static long card(int rank, int suit) {
        // card(12, 3) is bit 51 and card(0, 0) is bit 0, so the whole deck is bits 0 to 51.
        return 1L << (rank * 4 + suit);
    }

    /* one card of each rank from..to, suits alternating so it is no flush */
    private static long run(int from, int to) {
        long cards = 0L;
        for (int r = from; r <= to; r++) {
            // r & 1 gives suits 0, 1, 0, 1 and so on, so any run of two or more cards mixes suits.
            cards |= card(r, r & 1);
        }
        return cards;
    }

    private static long pair(int rank) {
        return card(rank, 0) | card(rank, 1);
    }

    private static long triple(int rank) {
        return pair(rank) | card(rank, 2);
    }

    private static long quads(int rank) {
        // Sets all four suit bits of the rank at once: quads(2) is 0xF00, bits 8 to 11.
        return 15L << (rank * 4);
    }

    private CardGame game = new CardGame();

    private boolean plays(long cards) {
        // Seat 0's play goes in trick[0]; the other slots, as each test left them, hold the plays
        // it must beat.
        game.trick[0] = cards;
        return game.hasWinningCard();
    }

    @Test
    public void hasWinningCardWhenLeadingTakesAnyKind() {
        assertTrue(plays(card(0, 0)));
        assertTrue(plays(pair(5)));
        assertTrue(plays(triple(5)));
        assertTrue(plays(pair(0) | pair(1)));
        assertTrue(plays(triple(3) | triple(4)));
        assertTrue(plays(run(0, 4)));
        // Ranks 11, 12, 0, 1 and 2 make a five-card straight that wraps from the top two ranks to
        // the bottom.
        assertTrue(plays(run(11, 12) | run(0, 2)));
        assertTrue(plays(quads(0)));
        // Two unpaired ranks, pairs of ranks 0 and 2 with a gap between them, and a four-card run
        // are no kind at all, so even a lead refuses them.
        assertFalse(plays(card(5, 0) | card(6, 0)));
        assertFalse(plays(pair(0) | pair(2)));
        assertFalse(plays(run(0, 3)));
    }

    @Test
    public void hasWinningCardWhenFollowingNeedsTheSameKindAndLengthHigher() {
        game.trick[3] = pair(2);
        assertTrue(plays(pair(3)));
        assertFalse(plays(pair(1)));
        assertFalse(plays(triple(3)));
        assertFalse(plays(card(12, 0)));

        game.trick[3] = run(0, 4);
        assertTrue(plays(run(1, 5)));
        assertFalse(plays(run(1, 6)));

        // with the two before passing, the play to beat is the one before them
        game.trick[3] = 0L;
        game.trick[1] = card(10, 0);
        assertTrue(plays(card(11, 0)));
        assertFalse(plays(card(9, 0)));
    }

    @Test
    public void fourOfAKindBeatsEveryOtherKindAndLowerFours() {
        game.trick[3] = card(12, 3);
        assertTrue(plays(quads(0)));
        game.trick[3] = run(0, 8);
        assertTrue(plays(quads(0)));
        game.trick[3] = quads(4);
        assertTrue(plays(quads(5)));
        assertFalse(plays(quads(3)));
    }

    @Test
    public void straightsMayRunLowWithAceAndTwo() {
        long aceLow = run(11, 12) | run(0, 2);
        // aceLow is ranks 11, 12, 0, 1, 2 and twoLow is 12, 0, 1, 2, 3; the checks below rank
        // aceLow under twoLow, and twoLow under run(0, 4).
        long twoLow = card(12, 0) | run(0, 3);
        game.trick[3] = aceLow;
        assertTrue(plays(twoLow));
        game.trick[3] = twoLow;
        assertFalse(plays(aceLow));
        assertTrue(plays(run(0, 4)));
    }

    /* seat 1 leads with the trick empty, as CardGameScreen calls it */
    private long lead(long hand) {
        game.hands[1] = hand;
        game.trick[1] = 0L;
        game.playCard(1);
        return game.trick[1];
    }

    @Test
    public void playCardLeadsTheKindsInChooseCardsOrder() {
        game.handSizes[2] = game.handSizes[3] = 13;
        // These 19 cards are led in this order: fours, straight, two consecutive pairs, triple,
        // pair of rank 12, then the single. handSizes[1] follows the hand: 19 less the 4 played is
        // 15.
        long hand = quads(7) | run(0, 4) | pair(9) | pair(10) | triple(6) | pair(12) | card(8, 0);
        assertEquals(quads(7), lead(hand));
        assertEquals(hand - quads(7), game.hands[1]);
        assertEquals(4, game.trickCounts[1]);
        assertEquals(15, game.handSizes[1]);
        assertEquals(run(0, 4), lead(game.hands[1]));
        assertEquals(pair(9) | pair(10), lead(game.hands[1]));
        assertEquals(triple(6), lead(game.hands[1]));
        assertEquals(pair(12), lead(game.hands[1]));
        assertEquals(card(8, 0), lead(game.hands[1]));
        assertEquals(0L, game.hands[1]);
    }

    @Test
    public void playCardLeadsTheHighestSingleWhenAnOpponentHoldsOneCard() {
        game.handSizes[2] = game.handSizes[3] = 13;
        long singles = card(0, 0) | card(4, 1) | card(10, 2);
        assertEquals(card(0, 0), lead(singles));
        // Once seat 3 holds one card, seat 1 leads its highest single, rank 10, instead of its
        // lowest, rank 0.
        game.handSizes[3] = 1;
        assertEquals(card(10, 2), lead(singles));
    }

    /* seat 1 answers the play of seat 0 */
    private long answer(long play, long hand) {
        game.trick[0] = play;
        // With trick[2] and trick[3] still empty, seat 0's play in trick[0] is the one seat 1 must
        // beat.
        return lead(hand);
    }

    @Test
    public void playCardBeatsWithTheLowestThatWillDoOrPasses() {
        assertEquals(card(4, 1), answer(card(2, 0), card(0, 0) | card(4, 1) | card(6, 0)));
        assertEquals(pair(5), answer(pair(2), pair(1) | pair(5) | pair(8)));
        assertEquals(quads(0), answer(run(3, 7), quads(0) | card(12, 0)));
        assertEquals(triple(2) | triple(3), answer(triple(0) | triple(1), triple(2) | triple(3) | card(9, 0)));

        long hand = quads(0) | pair(10);
        // On a pass playCard leaves 0 in trick[1], keeps the hand whole and leaves trickCounts[1]
        // at 0, as the last two checks show.
        assertEquals(0L, answer(card(12, 0), hand));
        assertEquals(0L, answer(pair(11), hand));
        assertEquals(hand, game.hands[1]);
        assertEquals(0, game.trickCounts[1]);
    }

    @Test
    public void scoreRoundCountsEachLosersCardsInSteps() {
        game.hands[1] = run(0, 5);
        game.hands[2] = run(0, 6);
        game.hands[3] = run(0, 9);
        game.scoreRound(0);
        // Each loser pays its card count times a step: 6 cards times 1, 7 times 2, 10 times 3. The
        // winner gets the sum, 50.
        assertArrayEquals(new int[] {6 + 14 + 30, -6, -14, -30}, game.roundScores);

        game.hands[0] = run(0, 8);
        game.hands[1] = run(0, 11);
        game.hands[3] = run(0, 12);
        // Seat 2 wins here while still holding 7 cards, and they cost nothing. 9 cards pay twice,
        // 12 three times and 13 four times, 106 in all.
        game.scoreRound(2);
        assertArrayEquals(new int[] {-18, -36, 18 + 36 + 52, -52}, game.roundScores);
        assertArrayEquals(new int[] {50 - 18, -6 - 36, -14 + 106, -30 - 52}, game.totalScores);
    }

    @Test
    public void dealGivesThirteenCardsEachFromTheWholeDeck() {
        game.deal();
        long all = 0L;
        for (int i = 0; i < 4; i++) {
            assertEquals(13, Long.bitCount(game.deck[i]));
            all |= game.deck[i];
        }
        assertEquals((1L << 52) - 1, all);
        assertEquals(game.deck[0], game.hands[0]);

        long[] dealt = {0L, game.deck[1], game.deck[2], game.deck[3]};
        for (int n = 0; n < 13; n++) {
            game.dealRemaining();
        }
        for (int i = 1; i < 4; i++) {
            assertEquals(dealt[i], game.hands[i]);
            assertEquals(13, game.handSizes[i]);
        }
    }

    @Test
    public void findLeaderFindsTheStartingCardsHolder() {
        game.hands[2] = card(0, 3);
        game.findLeader();
        assertEquals(2, game.leaderSeat);

        game.reset();
        game.hands[0] = card(0, 3) | card(5, 0);
        game.findLeader();
        // For seat 0, hands[0] alone does not reveal the card: leaderSeat stays -1 until
        // encodeHand has filled encodedHand.
        assertEquals(-1, game.leaderSeat);
        game.encodeHand();
        game.findLeader();
        assertEquals(0, game.leaderSeat);
    }

    @Test
    public void selectedCardsAreDecodedAndTheHandCompacted() {
        game.hands[0] = card(12, 1) | card(7, 2) | card(3, 0) | card(0, 3);
        game.encodeHand();
        // Each slot is (rank+1) << 2 | suit, highest rank first, with 0 in unused slots. The +1
        // keeps rank 0, suit 0 from reading as an empty slot. card(12, 1) gives 13 << 2 | 1 = 53.
        assertArrayEquals(new byte[] {13 << 2 | 1, 8 << 2 | 2, 4 << 2, 1 << 2 | 3, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                game.encodedHand);

        byte[] hand = game.encodedHand;
        hand[1] = game.setFlag(hand[1]);
        hand[3] = game.setFlag(hand[3]);
        game.decodeHand();
        assertEquals(card(7, 2) | card(0, 3), game.trick[0]);

        hand[3] = game.clearFlag(hand[3]);
        assertEquals(1 << 2 | 3, hand[3]);
        game.decodeHand();
        assertEquals(card(7, 2), game.trick[0]);

        hand[1] = 0;
        game.handSizes[0] = 4;
        game.compactHand();
        assertArrayEquals(new byte[] {13 << 2 | 1, 4 << 2, 1 << 2 | 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, hand);
    }
}
