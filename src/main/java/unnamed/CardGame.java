package unnamed;

public class CardGame
{
	public long[] hands;
	public long[] deck;
	public long[] trick;
	public long remainingDeck;
	public byte[] encodedHand, previousHand, handIndices;
	public int[] totalScores, roundScores;
	public byte[] trickCounts;
	public byte[] handSizes;
	public byte leaderSeat;
	private int startCard;
	
	public CardGame()
	{
		hands = new long[4];
		deck = new long[4];
		trick = new long[4];
		encodedHand = new byte[13];
		previousHand = new byte[13];
		handIndices = new byte[13];
		totalScores = new int[4];
		roundScores = new int[4];
		trickCounts = new byte[4];
		handSizes = new byte[4];
		leaderSeat = -1;
		
		// Totals are cleared only here; reset leaves them, so they add up across rounds.
		clearTotalScores();
		reset();
	}
	
	public void reset()
	{
		clearHands();
		clearDeck();
		clearTrick();
		clearTrickCounts();
		clearHandSizes();
		clearEncodedHand();
		clearPrevious();
		clearRoundScores();
		startCard = CardGameScreen.randomInt(0, 51);
		// Only seat 0 starts at 13; seats 1 to 3 count up as dealRemaining draws their cards.
		handSizes[0] = 13;
		leaderSeat = -1;
	}
	
	public void clearHands()
	{
		for (byte i = 0; i < 4; i++)
			hands[i] = 0L;
	}
	
	public void clearDeck()
	{
		for (byte i = 0; i < 4; i++)
			deck[i] = 0L;
	}
	
	public void clearRoundScores()
	{
		for (byte i = 0; i < 4; i++)
			roundScores[i] = 0;
	}
	
	public void clearTrick()
	{
		for (byte i = 0; i < 4; i++)
			trick[i] = 0L;
	}
	
	public void clearEncodedHand()
	{
		for (byte i = 0; i < 13; i++)
			encodedHand[i] = 0;
	}
	
	public void clearTotalScores()
	{
		for (byte i = 0; i < 4; i++)
			totalScores[i] = 0;
	}
	
	public void clearTrickCounts()
	{
		for (byte i = 0; i < 4; i++)
			trickCounts[i] = 0;
	}
	
	public void clearHandSizes()
	{
		for (byte i = 0; i < 4; i++)
			handSizes[i] = 0;
	}
	
	private void clearPrevious()
	{
		for (int i = 0; i < 13; i++)
		{
			previousHand[i] = 0;
			handIndices[i] = 0;
		}
	}
	
	public void deal()
	{
		int a = 0, b = 0, c;
		// All 52 card bits are set; a card is bit rank * 4 + suit.
		remainingDeck = 4503599627370495L; //0xfffffffffffff
		
		// A draw of an already dealt card is skipped, so 52 draws may not deal everything; the
		// outer loop keeps drawing until 13 rounds of four are dealt.
		while (b < 13)
		{
			for (int i = 0; i < 52; i++)
			{
				c = CardGameScreen.randomInt(0, 51);
				if ((remainingDeck >> c & 1L) > 0L)
				{
					remainingDeck &= ~(1L << c);
					deck[a] |= 1L << c;
					// Seats take cards in turn, so each deck share ends with exactly 13.
					a = a + 1 == 4 ? 0 : a + 1;
					if (a == 0 && ++b > 12)
						break;
				}
			}
		}
		
		// Seat 0 gets its whole share at once; seats 1 to 3 draw one card per dealRemaining call.
		hands[0] = deck[0];
	}
	
	public void dealRemaining()
	{
		for (int i = 1; i < 4; i++)
		{
			pickCard(i);
			handSizes[i] = countHandCards(i);
		}
	}
	
	private void pickCard(int i)
	{
		// Share used up: nothing is drawn and the hand stays as it is.
		if (deck[i] == 0)
			return;
		
		// Scan from startCard up to bit 51, then wrap to bit 0, so the seat draws the first
		// remaining card at or after startCard.
		for (int j = startCard; j < 52; j++)
		{
			if ((deck[i] >> j & 1L) > 0L)
			{
				hands[i] |= 1L << j;
				deck[i] &= ~(1L << j);
				return;
			}
		}
		
		for (int j = 0; j < startCard; j++)
		{
			if ((deck[i] >> j & 1L) > 0L)
			{
				hands[i] |= 1L << j;
				deck[i] &=  ~(1L << j);
				return;
			}
		}
	}
	
	private byte countHandCards(int i)
	{
		byte count = 0;
		for (int j = 0; j < 52; j++)
			if ((hands[i] >> j & 1L) > 0L)
				count++;
		return count;
	}
	
	private byte countTrickCards(int i)
	{
		byte count = 0;
		for (int j = 0; j < 52; j++)
			if ((trick[i] >> j & 1L) > 0L)
				count++;
		return count;
	}
	
	public int getSuit(byte card)
	{
		// Reads an encodedHand byte: bits 0-1 hold the suit, bits 2-5 the rank plus one (1 to 13),
		// bit 7 the flag.
		return card & 3;
	}
	
	public int getRank(byte card)
	{
		return card >> 2 & 15;
	}
	
	public void archiveHand()
	{
		for (byte i = 0; i < 13; i++)
		{
			previousHand[i] = encodedHand[i];
			encodedHand[i] = 0;
		}
		
		//we're going to perform a random shuffle of the array indices
		int r = CardGameScreen.nextRandom();
		int count = 0;
		for (byte i = 0; i < 13; i++)
		{
			if ((r >> i & 1) > 0)
			{
				handIndices[count] = i;
				count++;
			}
		}
		// Indices with a set bit in r come first, then those with a clear bit, each group
		// ascending; every index 0 to 12 is written exactly once, so count ends at 13.
		r = ~r;
		for (byte i = 0; i < 13; i++)
		{
			if ((r >> i & 1) > 0)
			{
				handIndices[count] = i;
				count++;
			}
		}
	}
	
	public void encodeHand()
	{
		// Cards go from the highest bit down, so encodedHand runs from highest to lowest card.
		// Bytes are ORed in, so encodedHand must already be zero, as reset and archiveHand leave
		// it.
		for (int i = 0, j = 51; j >= 0; j--)
		{
			if ((hands[0] >> j & 1L) > 0L)
			{
				encodedHand[i] |= j & 3;
				// Rank is stored plus one, so no encoded card is 0 and compactHand can treat 0 as
				// an empty slot. Bit 3 (rank 0, suit 3) encodes as 7.
				encodedHand[i] |= (j / 4) + 1 << 2;
				i++;
			}
		}
	}
	
	public void decodeHand()
	{
		trick[0] = 0L;
		// Bit 7 marks a selected card and makes the byte negative, which is what the test below
		// checks.
		for (int i = 0; i < 13; i++)
			if (encodedHand[i] < 0)
				trick[0] |= 1L << (((encodedHand[i] >> 2 & 15) - 1) * 4) + (encodedHand[i] & 3);
	}
	
	public byte clearFlag(byte card)
	{
		return card &= ~0x80;
	}
	
	/**
	 * Returns the new value; the caller must store it. With bit 7 set the byte is negative.
	 */
	public byte setFlag(byte card)
	{
		return card |= 0x80;
	}
	
	public void findLeader()
	{
		// -1 means undecided. Seats 1 to 3 are checked through hands, so a starting card still in
		// a deck share is not seen and leaderSeat stays -1 for a later call. Seat 0 is checked
		// through encodedHand, so encodeHand must have run.
		if (leaderSeat == -1)
		{
			//first find which other player holds the starting card (bit 3)
			for (byte i = 1; i < 4; i++)
			{
				if ((hands[i] & 8L) > 0L)
				{
					leaderSeat = i;
					return;
				}
			}
			
			//otherwise make sure seat 0 actually holds the starting card before marking it as leader
			for (int i = 0; i < 13; i++)
			{
				if ((encodedHand[i] & 3) == 3
						&& (encodedHand[i] >> 2 & 15) == 1)
					leaderSeat = 0;
			}
		}
	}
	
	public boolean isFirstToPlay(int i)
	{
		// True when all three other slots are empty, so seat i leads.
		return trick[(i + 1) % 4] == 0L
				&& trick[(i + 2) % 4] == 0L
				&& trick[(i + 3) % 4] == 0L;
	}
	
	public void scoreRound(int i)
	{
		clearRoundScores();
		int winnerScore = 0;
		
		for (int j = 0; j < 4; j++)
		{
			if (j == i)
				continue;
			
			// A loser loses one point per card left; 7 to 9 cards double it, 10 to 12 triple it,
			// 13 quadruple it. Every product is below -13, so no later range check matches again.
			roundScores[j] -= countHandCards(j);
			
			if (roundScores[j] == -13)
				roundScores[j] *= 4;
			
			if (roundScores[j] > -13 && roundScores[j] < -9)
				roundScores[j] *= 3;
			
			if (roundScores[j] >= -9 && roundScores[j] <= -7)
				roundScores[j] *= 2;
			
			winnerScore += -1 * roundScores[j];
		}
		
		// The winner gets the sum of the losses, so a round sums to zero. Losers holding 13, 5 and
		// 11 cards give -52, -5 and -33, and the winner gets 90.
		roundScores[i] = winnerScore;
		
		for (int j = 0; j < 4; j++)
			totalScores[j] += roundScores[j];
	}
	
	/**
	 * Plays cards for the player: leads when nobody else has played this trick, otherwise tries to beat the last played cards.
	 */
	public void playCard(int i)
	{
		if (isFirstToPlay(i))
		{
			chooseCard(i);
		}
		else
		{
			// Walk back from the seat just before i; a seat that passed has an empty slot, so the
			// most recent real play is the one to beat.
			long leadCards = trick[(i + 3) % 4];
			
			if (leadCards == 0L)
				leadCards = trick[(i + 2) % 4];
			
			if (leadCards == 0L)
				leadCards = trick[(i + 1) % 4];
			
			assignCard(i, evaluateHand(leadCards));
		}
		
		trickCounts[i] = countTrickCards(i);
		handSizes[i] = countHandCards(i);
	}
	
	/**
	 * Assign a card with the specified type to the player's trick
	 */
	private void assignCard(int i, int type)
	{
		long assignedCard = findCards(hands[i], type);
		
		// Nothing beats the lead: the seat passes with an empty slot, which the lead search in
		// playCard skips.
		if (assignedCard == -1L)
		{
			trickCounts[i] = 0;
			trick[i] = 0L;
			return;
		}
		
		byte count = 0;
		for (byte j = 0; j < 52; j++)
			if ((assignedCard >> j & 1L) > 0L)
				count++;
		
		trickCounts[i] = count;
		trick[i] = assignedCard;
		// Subtraction clears the cards because every finder returns only bits taken from the hand.
		hands[i] -=  assignedCard;
	}
	
	/**
	 * Returns true if seat 0's trick cards are valid and beat the cards played before them
	 */
	public boolean hasWinningCard()
	{
		//check whether we're first to play for this round
		if (isFirstToPlay(0))
		{
			// When leading, any valid combination is accepted; evaluateHand gives -1 for an empty
			// or invalid set.
			if (evaluateHand(trick[0]) > 0)
				return true;
			
			return false;
		}
		else
		{
			long leadCards = trick[3];
			
			if (leadCards == 0L)
				leadCards = trick[2];
			
			if (leadCards == 0L)
				leadCards = trick[1];
			
			int leadRank = evaluateHand(leadCards);
			int rank = evaluateHand(trick[0]);
			
			if (rank == -1)
				return false;
			
			// A quad beats anything that is not a quad, whatever its rank.
			if ((rank & 15) == 8 && (leadRank & 15) != 8)
				return true;
			
			// Otherwise type and group count or length must match and the lowest rank must be
			// strictly higher. The suit in bits 12-15 is never compared.
			if ((leadRank & 15) == (rank & 15)
					&& (rank >> 8 & 15) == (leadRank >> 8 & 15)
					&& (rank >> 4 & 15) > (leadRank >> 4 & 15))
				return true;
		}
		
		return false;
	}
	
	public void compactHand()
	{
		// Moves each card into the first empty slot among the first handSizes[0] entries, keeping
		// order, and stops once no card follows an empty slot.
		for (int i = 0; i < handSizes[0]; i++)
		{
			if (encodedHand[i] == 0)
			{
				for (int j = i + 1; j < handSizes[0]; j++)
				{
					if (encodedHand[j] != 0)
					{
						encodedHand[i] = encodedHand[j];
						encodedHand[j] = 0;
						break;
					}
					else if (j == handSizes[0] - 1)
					{
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the rank of the hand
	 *   type modifiers:
	 *   	0x1: for single cards
	 *   	0x2: for pairs
	 *   	0x3: for triples
	 *   	0x4: double pair
	 *   	0x5: two triples
	 *   	0x6: straight
	 *   	0x7: straight flush
	 *   	0x8: quad
	 *   value modifiers:
	 *   	bits 4-7: rank of the lowest card
	 *   	bits 8-11: number of groups or length of the straight
	 *   	bits 12-15: suit of a straight flush, plus one
	 * @return rank of the hand, -1 if the hand is invalid
	 */
	private int evaluateHand(long cards)
	{
		if (cards == 0L)
			return -1;
		
		int count = 0, highCard = -1;
		for (int i = 0; i < 52; i++)
		{
			if ((cards >> i & 1L) > 0L)
			{
				// The scan starts at bit 0, so highCard holds the lowest card, whose rank becomes
				// bits 4-7.
				if (highCard == -1)
					highCard = i;
				
				count++;
			}
		}
		
		int evaluation;
		
		switch (count)
		{
		case 1:
			// Singles, pairs, triples and quads use rank index plus one (1 to 13), unlike the run
			// finders' scale; values are compared only within one type.
			return (highCard / 4 + 1) << 4 | 1;
		case 2:
			if (isPair(cards))
				return (highCard / 4 + 1) << 4 | 2;
			break;
		case 3:
			if (isTriple(cards))
				return (highCard / 4 + 1) << 4 | 3;
			break;
		case 4:
			if (isQuads(cards))
				return (highCard / 4 + 1) << 4 | 8;
			
			evaluation = findDoublePair(cards);
			if (evaluation != -1)
				return (evaluation & 15) << 8 | (evaluation >> 4 & 15) << 4 | 4;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			//first look for 2 triples
			evaluation = findTwoTriples(cards);
			if (evaluation != -1)
				return (evaluation & 15) << 8 | (evaluation >> 4 & 15) << 4 | 5;
			
			//then look for a double pair
			evaluation = findDoublePair(cards);
			if (evaluation != -1)
				return (evaluation & 15) << 8 | (evaluation >> 4 & 15) << 4 | 4;
			
			//then look for a straight
			evaluation = findStraight(cards);
			if (evaluation != -1)
			{
				//look for a straight flush
				int straightFlush = findStraightFlush(cards);
				if (straightFlush != -1)
					return (straightFlush >> 8 & 15) << 12 | (straightFlush & 15) << 8 | (straightFlush >> 4 & 15) << 4 | 7;
				
				return (evaluation & 15) << 8 | (evaluation >> 4 & 15) << 4 | 6;
			}
			
			break;
		}
		
		return -1;
	}
	
	/**
	 * Checks if a hand of 2 cards is a pair
	 */
	private boolean isPair(long cards)
	{
		if (countBits(cards) != 2)
			return false;
		
		if (buildMask(2, 1, normalizeCards(cards, true)) != -1)
			return true;
		
		return false;
	}
	
	/**
	 * Checks if a hand of 3 cards is a triple
	 */
	private boolean isTriple(long cards)
	{
		if (countBits(cards) != 3)
			return false;
		
		if (buildMask(3, 1, normalizeCards(cards, true)) != -1)
			return true;
		
		return false;
	}
	
	/**
	 * Checks whether the cards are exactly 2 to 6 pairs of consecutive ranks.
	 * Returns the rank of the lowest pair in bits 4-7 and the number of pairs in bits 0-3, or -1.
	 */
	private int findDoublePair(long cards)
	{
		if (countBits(cards) < 4)
			return -1;
		
		long normalizedCards = normalizeCards(cards, true);
		long pair;
		
		for (int i = 6; i >= 2; i--)
		{
			pair = buildMask(2, i, normalizedCards);
			
			if (pair == -1L)
				continue;
			
			// Subtracting the run leaves zero only if every held rank is in it and none holds more
			// cards than the run needs. Three of a rank normalize to 0x7 and leave 0x4.
			if (normalizedCards - pair == 0L)
			{
				// Plain-order results use rank index plus 3; the wrapped pass below uses position
				// plus 1, so ranks 11 and 12 played under rank 0 score 1 and 2. Pairs from rank 4
				// score 7.
				for (int j = 0; j < 52; j++)
					if ((normalizedCards >> j & 1L) > 0L)
						return (j / 4 + 3) << 4 | i;
			}
		}
		
		// Tried only after the plain order fails, so a run that needs no wrap keeps its higher
		// value.
		normalizedCards = normalizeCards(cards, false);
		for (int i = 6; i >= 2; i--)
		{
			pair = buildMask(2, i, normalizedCards);
			
			if (pair == -1L)
				continue;
			
			if (normalizedCards - pair == 0L)
			{
				for (int j = 0; j < 52; j++)
					if ((normalizedCards >> j & 1L) > 0L)
						return (j / 4 + 1) << 4 | i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Checks whether the cards are exactly 2 to 4 triples of consecutive ranks.
	 * Returns the rank of the lowest triple in bits 4-7 and the number of triples in bits 0-3, or -1.
	 */
	private int findTwoTriples(long cards)
	{
		if (countBits(cards) < 6)
			return -1;
		
		long normalizedCards = normalizeCards(cards, true);
		long triple;
		
		for (int i = 4; i >= 2; i--)
		{
			triple = buildMask(3, i, normalizedCards);
			
			if (triple == -1L)
				continue;
			
			if (normalizedCards - triple == 0L)
			{
				for (int j = 0; j < 52; j++)
					if ((normalizedCards >> j & 1L) > 0L)
						return (j / 4 + 3) << 4 | i;
			}
		}
		
		normalizedCards = normalizeCards(cards, false);
		for (int i = 4; i >= 2; i--)
		{
			triple = buildMask(3, i, normalizedCards);
			
			if (triple == -1L)
				continue;
			
			if (normalizedCards - triple == 0L)
			{
				for (int j = 0; j < 52; j++)
					if ((normalizedCards >> j & 1L) > 0L)
						return (j / 4 + 1) << 4 | i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Checks whether the cards are exactly a straight of 5 to 13 cards.
	 * Returns the rank of the lowest card in bits 4-7 and the length in bits 0-3, or -1.
	 */
	private int findStraight(long cards)
	{
		if (countBits(cards) < 5)
			return -1;
		
		long normalizedCards = normalizeCards(cards, true);
		long card;
		
		for (int i = 13; i >= 5; i--)
		{
			card = buildMask(1, i, normalizedCards);
			
			if (card == -1L)
				continue;
			
			if (normalizedCards - card == 0L)
			{
				for (int j = 0; j < 52; j++)
					if ((normalizedCards >> j & 1L) > 0L)
						return (j / 4 + 3) << 4 | i;
			}
		}
		
		normalizedCards = normalizeCards(cards, false);
		for (int i = 13; i >= 5; i--)
		{
			card = buildMask(1, i, normalizedCards);
			
			if (card == -1L)
				continue;
			
			if (normalizedCards - card == 0L)
			{
				for (int j = 0; j < 52; j++)
					if ((normalizedCards >> j & 1L) > 0L)
						return (j / 4 + 1) << 4 | i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Checks whether the cards are exactly a straight flush.
	 * Returns the suit plus one in bits 8-11, the rank of the lowest card in bits 4-7 and the length in bits 0-3, or -1.
	 */
	private int findStraightFlush(long cards)
	{
		if (countBits(cards) < 5)
			return -1;
		
		int evaluation = findStraight(cards);
		
		if (evaluation == -1)
			return -1;
		
		int length = evaluation & 15;
		long mask;
		for (int i = 0; i < 4; i++)
		{
			mask = 0L;
			for (int j = 0; j < length; j++)
			{
				mask <<= 4;
				mask |= 1L << i;
			}
			
			// Equality rather than containment: the cards must be exactly this one-suit run.
			for (int j = 0; j < 14 - length; j++)
			{
				if (cards == mask << (j * 4))
				{
					for (int k = 0; k < 52; k++)
						if ((cards >> k & 1L) > 0L)
							return (i + 1) << 8 | ((k / 4) + 3) << 4  | length;
				}
			}
		}
		
		// Same rotation as normalizeCards with highAce false, so a flush wrapping from rank 12 to
		// rank 0 is found; its value uses the plus-one scale.
		cards = ((cards & ~0xff00000000000L) << 8) | ((cards >> 44) & 0xffL);
		evaluation = findStraight(cards);
		if (evaluation == -1)
			return -1;
		
		length = evaluation & 15;
		for (int i = 0; i < 4; i++)
		{
			mask = 0;
			for (int j = 0; j < length; j++)
			{
				mask <<= 4;
				mask |= 1L <<  i;
			}
			
			for (int j = 0; j < 14 - length; j++)
			{
				if (cards == mask << (j * 4))
				{
					for (int k = 0; k < 52; k++)
						if ((cards >> k & 1L) > 0L)
							return (i + 1) << 8 | ((k / 4) + 1) << 4 | length;
				}
			}
		}
		
		return -1;
	}
	
	private boolean isQuads(long cards)
	{
		if (countBits(cards) != 4)
			return false;
		
		if (buildMask(4, 1, normalizeCards(cards, true)) != -1L)
			return true;
		
		return false;
	}
	
	/**
	 * Evaluates the cards in the player's hand and choose a card/combo of the highest type available
	 */
	private void chooseCard(int i)
	{
		long cardChoice = 0L;
		
		byte[] categories = new byte[8]; //corresponds to category IDs 1-8
		categories[0] = 1;
		categories[1] = 2;
		categories[2] = 3;
		categories[3] = 4;
		categories[4] = 5;
		categories[5] = 6;
		categories[6] = 7;
		categories[7] = 8;
		
		for (int a = 7; a >= 0; a--)
		{
			cardChoice = chooseCardByType(i, categories[a]);
			
			if (cardChoice != -1L)
				break;
		}
		
		// Quads are tried first and singles last; with a non-empty hand the single step always
		// yields a card.
		hands[i] -= cardChoice;
		trick[i] = cardChoice;
		
		byte count = 0;
		for (byte j = 0; j < 52; j++)
		{
			if ((cardChoice >> j & 1L) > 0L)
				count++;
		}
		
		trickCounts[i] = count;
	}
	
	/**
	 * Choose a card based on type
	 * Types:
	 *   0x1: for single cards
	 *   0x2: for pairs
	 *   0x3: for triples
	 *   0x4: double pair
	 *   0x5: two triples
	 *   0x6: straight
	 *   0x7: straight flush
	 *   0x8: quad
	 */
	private long chooseCardByType(int i, int type)
	{
		long card = 0L;
		
		switch (type)
		{
		case 0x1:
			card = chooseLeadCard(i);
			if (card == -1L)
				card = findSingle(hands[i], -1);
			break;
		case 0x2:
			card = findPair(hands[i], -1);
			break;
		case 0x3:
			card = findTriple(hands[i], -1);
			break;
		case 0x4:
			for (int a = 6; a >= 2; a--)
			{
				card = findPairGroup(hands[i], -1, a);
				if (card != -1L)
					return card;
			}
			
			return -1L;
		case 0x5:
			for (int a = 4; a >= 2; a--)
			{
				card = findTripleGroup(hands[i], -1, a);
				if (card != -1L)
					return card;
			}
			
			return -1L;
		case 0x6:
			for (int a = 13; a >= 5; a--)
			{
				card = findSingleGroup(hands[i], -1, a);
				if (card != -1L)
					return card;
			}
			
			return -1L;
		case 0x7:
			for (int a = 13; a >= 5; a--)
			{
				card = findStraightCards(hands[i], -1, a);
				if (card != -1L)
					return card;
			}
			
			return -1L;
		case 0x8:
			card = findQuad(hands[i], -1);
			break;
		}
		
		return card;
	}
	
	/**
	 * Try to pick a card to lead with based on the sizes of the other players' hands
	 */
	private long chooseLeadCard(int i)
	{
		boolean danger = false;
		
		//compare against every other player in the game
		for (int j = 1; j < 4; j++)
		{
			//if we detect a player with fewer than 2 cards in their hand, we have to play defensively by choosing a single card
			if (handSizes[(i + j) % 4] < 2)
			{
				danger = true;
				break;
			}
		}
		
		if (danger)
		{
			//we'll choose the strongest single card in our hand
			for (int c = 51; c >= 0; c--)
			{
				// The highest bit is the highest rank, and the highest suit within it.
				if ((hands[i] >> c & 1L) > 0L)
					return 1L << c;
			}
		}
		
		return -1L;
	}
	
	/**
	 * Find card(s) in the hand that beat the evaluated type, falling back to quads where allowed
	 * @param type evaluation as returned by evaluateHand
	 */
	private long findCards(long hand, int type)
	{
		// The lead's value minus one becomes index. For singles to quads that is the lead's rank
		// index; for runs it is rank index plus 2, which the group finders undo by subtracting 2.
		int rank = type & 15;
		long foundCards = -1L;
		
		switch (rank)
		{
		case 0x1:
			foundCards = findSingle(hand, (type >> 4 & 15) - 1);
			break;
		case 0x2:
			foundCards = findPair(hand, (type >> 4 & 15) - 1);
			break;
		case 0x3:
			foundCards = findTriple(hand, (type >> 4 & 15) - 1);
			break;
		case 0x4:
			foundCards = findPairGroup(hand, (type >> 4 & 15) - 1, type >> 8 & 15);
			// Any quad may answer a double pair, two triples, a straight or a straight flush.
			if (foundCards == -1L)
				foundCards = findQuad(hand, -1);
			break;
		case 0x5:
			foundCards = findTripleGroup(hand, (type >> 4 & 15) - 1, type >> 8 & 15);
			if (foundCards == -1L)
				foundCards = findQuad(hand, -1);
			break;
		case 0x6:
			foundCards = findSingleGroup(hand, (type >> 4 & 15) - 1, type >> 8 & 15);
			if (foundCards == -1L)
				foundCards = findStraightCards(hand, (type >> 4 & 15) - 2, type >> 8 & 15);
			if (foundCards == -1L)
				foundCards = findQuad(hand, -1);
			break;
		case 0x7:
			foundCards = findStraightCards(hand, (type >> 4 & 15) - 1, type >> 8 & 15);
			if (foundCards == -1L)
				foundCards = findQuad(hand, -1);
			break;
		case 0x8:
			foundCards = findQuad(hand, (type >> 4 & 15) - 1);
			break;
		}
		
		return foundCards;
	}
	
	/**
	 * Attempt to find a single card in the cards
	 * @param index starting index
	 */
	private long findSingle(long cards, int index)
	{
		// Starts at the lowest bit of the next rank up, so only a higher rank beats a single and
		// suit never breaks a tie; index -1 starts at bit 0.
		for (int i = 4 * (index + 1); i < 52; i++)
		{
			if ((cards >> i & 1L) > 0L)
				return 1L << i;
		}
		
		return -1L;
	}
	
	/**
	 * Attempt to find a pair in the cards. Naive approach: perhaps modify normalized cards
	 * @param index starting index
	 */
	private long findPair(long cards, int index)
	{
		long normalizedCards = normalizeCards(cards, true);
		long pairMask;
		long minMask = 0L;
		
		if (index >= 0)
			minMask = 0x3L << (index * 4);
		
		pairMask = buildMask(2, 1, normalizedCards);
		while (pairMask > -1L)
		{
			// Masks grow with rank, so greater than minMask means a higher rank than the lead's;
			// index -1 leaves minMask 0 and any pair qualifies.
			if (pairMask > minMask)
			{
				//find the mask in the original cards
				for (int i = 0; i < 52; i+=4)
				{
					if ((pairMask >> i & 1L) > 0L)
					{
						int count = 0;
						long mask = 0L;
						
						for (int j = i; j < i + 4; j++)
						{
							if ((cards >> j & 1L) > 0L)
							{
								count++;
								mask |= 1L << j;
								
								if (count == 2)
									return mask;
							}
						}
						
						//something went wrong; eliminate this mask from the hand and continue
						break;
					}
				}
			}
			
			// Taking 0x3 from a rank of four (0xf) leaves 0xc, which renormalizes to 0x3, so that
			// rank is offered once more before it drops; every pass removes cards, so the loop
			// ends.
			normalizedCards -= pairMask;
			normalizedCards = normalizeCards(normalizedCards, true);
			pairMask = buildMask(2, 1, normalizedCards);
		}
		
		return -1L;
	}
	
	/**
	 * Attempt to find a triple in the cards
	 * @param index starting index
	 */
	private long findTriple(long cards, int index)
	{
		long normalizedCards = normalizeCards(cards, true);
		long tripleMask;
		long minMask = 0L;
		
		if (index >= 0)
			minMask = 0x7L << (index * 4);
		
		tripleMask = buildMask(3, 1, normalizedCards);
		while (tripleMask > -1L)
		{
			if (tripleMask > minMask)
			{
				//find the mask in the original cards
				for (int i = 0; i < 52; i+=4)
				{
					if ((tripleMask >> i & 1L) > 0L)
					{
						byte count = 0;
						long mask = 0L;
						
						for (int j = i; j < i + 4; j++)
						{
							if ((cards >> j & 1L) > 0L)
							{
								count++;
								mask |= 1L << j;
								
								if (count == 3)
									return mask;
							}
						}
						
						//the code should never reach this point
						break;
					}
				}
			}
			
			normalizedCards -= tripleMask;
			normalizedCards = normalizeCards(normalizedCards, true);
			tripleMask = buildMask(3, 1, normalizedCards);
		}
		
		return -1L;
	}
	
	/**
	 * Attempt to find pairs in the cards. Naive approach: perhaps modify normalized cards
	 * @param index starting index
	 * @param count number of pairs
	 */
	private long findPairGroup(long cards, int index, int count)
	{
		long normalizedCards = normalizeCards(cards, true);
		long pairMask;
		long minMask = 0L;
		
		// minMask is the lead's own run, so only a run starting higher passes the strict test. Two
		// pairs from rank 4 have value 7, index 6, minMask 0x33 << 16. Below 2 (leading or a
		// wrapped lead) there is no minimum.
		if (index >= 2)
			for (int i = 0; i < count; i++)
				minMask |= 0x3L << ((index - 2 + i) * 4);
		
		pairMask = buildMask(2, count, normalizedCards);
		while (pairMask > -1L)
		{
			if (pairMask > minMask)
			{
				byte pairsFound = 0;
				long foundCards = 0L;
				
				//create a set of cards from the found masks
				for (int i = 0; i < 52;  i+=4)
				{
					if ((pairMask >> i & 1L) > 0)
					{
						int cardsFound = 0;
						
						for (int j = i; j < i + 4; j++)
						{
							if ((cards >> j & 1L) > 0L)
							{
								cardsFound++;
								foundCards |= 1L << j;
								if (cardsFound == 2)
									break;
							}
						}
						
						pairsFound++;
						if (pairsFound == count)
							return foundCards;
					}
				}
			}
			
			//remove the lowest rank of the mask from the normalized cards and search again
			for (int i = 0; i < 52; i++)
			{
				if ((pairMask >> i & 1L) > 0L)
				{
					// Clearing the whole nibble of the run's lowest rank makes progress every
					// pass, so at most 13 passes run.
					normalizedCards &= ~(0xfL << i);
					break;
				}
			}
			
			normalizedCards = normalizeCards(normalizedCards, true);
			pairMask = buildMask(2, count, normalizedCards);
		}
		
		return -1L;
	}
	
	/**
	 * Attempt to find triples in the cards. Only approach: modify normalized cards
	 * @param index starting index
	 * @param count number of triples
	 */
	private long findTripleGroup(long cards, int index, int count)
	{
		long normalizedCards = normalizeCards(cards, true);
		long tripleMask;
		long minMask = 0L;
		
		if (index >= 2)
			for (int i = 0; i < count; i++)
				minMask |= 0x7L << ((index - 2 + i) * 4);
		
		tripleMask = buildMask(3, count, normalizedCards);
		while (tripleMask > -1L)
		{
			if (tripleMask > minMask)
			{
				byte triplesFound = 0;
				long foundCards = 0L;
				
				//create a set of cards from the found masks
				for (int i = 0; i < 52; i+=4)
				{
					if ((tripleMask >> i & 1L) > 0L)
					{
						int cardsFound = 0;
						
						for (int j = i; j < i + 4; j++)
						{
							if ((cards >> j & 1L) > 0L)
							{
								cardsFound++;
								foundCards |= 1L << j;
								if (cardsFound == 3)
									break;
							}
						}
						
						triplesFound++;
						if (triplesFound == count)
							return foundCards;
					}
				}
			}
			
			//remove the lowest rank of the mask from the normalized cards and search again
			for (int i = 0; i < 52; i++)
			{
				if ((tripleMask >> i & 1L) > 0L)
				{
					normalizedCards &= ~(0xfL << i);
					break;
				}
			}
			
			normalizedCards = normalizeCards(normalizedCards, true);
			tripleMask = buildMask(3, count, normalizedCards);
		}
		
		return -1L;
	}
	
	private long findSingleGroup(long cards, int index, int count)
	{
		long normalizedCards = normalizeCards(cards, true);
		long singleMask;
		long minMask = 0L;
		
		if (index >= 2)
			for (int i = 0; i < count; i++)
				minMask |= 0x1L << ((index - 2 + i) * 4);
		
		singleMask = buildMask(1, count, normalizedCards);
		long oldMask = 0L;
		while (singleMask > -1L)
		{
			if (singleMask > minMask)
			{
				byte singlesFound = 0;
				long foundCards = 0L;
				
				//create a set of cards from the found masks
				for (int i = 0; i < 52; i+=4)
				{
					if ((singleMask >> i & 1L) > 0L)
					{
						for (int j = i; j < i + 4; j++)
						{
							if ((cards >> j & 1L) > 0L)
							{
								foundCards |= 1L << j;
								break;
							}
						}
						
						singlesFound++;
						if (singlesFound == count)
							return foundCards;
					}
				}
			}
			
			//remove the lowest rank of the mask from the normalized cards and search again
			for (int i = 0; i < 52; i++)
			{
				if ((singleMask >> i & 1L) > 0L)
				{
					normalizedCards &= ~(0xfL << i);
					break;
				}
			}
			
			normalizedCards = normalizeCards(normalizedCards, true);
			oldMask = singleMask;
			singleMask = buildMask(1, count, normalizedCards);
			
			//if all we're getting is the same mask . . . something went wrong
			if (singleMask == oldMask)
				break;
		}
		
		return -1L;
	}
	
	/**
	 * Attempt to find cards that can form a straight flush in the cards
	 * @param index starting index
	 * @param count length of the straight
	 */
	private long findStraightCards(long cards, int index, int count)
	{
		if (findSingleGroup(cards, index, count) == -1L)
			return -1L;
		
		long mask;
		// Each mask holds bit i in count consecutive nibbles, one suit only, tested by
		// containment; only the plain order is searched.
		for (int i = 0; i < 4; i++)
		{
			mask = 0L;
			for (int j = 0; j < count; j++)
			{
				mask <<= 4;
				mask |= 1L << i;
			}
			
			int start = index;
			
			// For a straight-flush lead index is rank index plus 2, so start lands one rank above
			// the lead.
			if (start >= 2)
				start--;
			else
				start = 0;
			
			for (int j = start; j < 14 - count; j++)
			{
				long bitPattern = mask << (j * 4);
				
				if ((cards & bitPattern) == (mask << (j * 4)))
					return mask << (j * 4);
			}
		}
		
		return -1L;
	}
	
	/**
	 * Count the number of set bits in the provided cards
	 */
	private int countBits(long cards)
	{
		int count = 0;
		for (int i = 0; i < 52; i++)
			if ((cards >> i & 1L) > 0L)
				count++;
		return count;
	}
	
	/**
	 * Attempt to find quads in the cards. Only approach: modify normalized cards
	 * @param index starting index
	 */
	private long findQuad(long cards, int index)
	{
		long normalizedCards = normalizeCards(cards, true);
		long quadMask;
		long minMask = 0L;
		
		if (index >= 0)
			minMask = 0xfL << (index * 4);
		
		quadMask = buildMask(4, 1, normalizedCards);
		while (quadMask > -1L)
		{
			if (quadMask > minMask)
			{
				//find the mask in the original cards
				for (int i = 0; i < 52; i+=4)
				{
					if ((quadMask >> i & 1L) > 0L)
					{
						long mask = 0L;
						// A normalized 0xf means all four suits are held, so the whole nibble is
						// returned.
						for (int j = 0; j < 4; j++)
							mask |= 1L << (i + j);
						
						return mask;
					}
				}
			}
			
			normalizedCards -= quadMask;
			normalizedCards = normalizeCards(normalizedCards, true);
			quadMask = buildMask(4, 1, normalizedCards);
		}
		
		return -1L;
	}
	
	/**
	 * Normalize cards to per-rank counts, ignoring suits
	 * @param highAce false to move the two highest ranks below the lowest one
	 */
	private long normalizeCards(long cards, boolean highAce)
	{
		long rank;
		
		//treat suits as if there is no difference
		//each rank's nibble gets as many low bits set as the rank has cards
		for (byte i = 0; i < 13; i++)
		{
			rank = 0;
			// Maps a nibble to its card count in unary: one card gives 0x1, two 0x3, three 0x7,
			// four 0xf. Suits 1 and 3 (nibble 0xa) become 0x3, so buildMask can test "at least n
			// of this rank" with an AND.
			switch ((byte)(cards >> (i * 4) & 15L))
			{
				case 1:
				case 2:
				case 4:
				case 8:
					rank = 1L;
					break;
				case 3:
				case 5:
				case 6:
				case 9:
				case 10:
				case 12:
					rank = 3L;
					break;
				case 7:
				case 11:
				case 13:
				case 14:
					rank |= 7L;
					break;
				case 15:
					rank |= 15L;
					break;
			}
			
			cards &= ~(0xfL << (i * 4));
			cards |= rank << (i * 4);
		}
		
		// With highAce false, ranks 11 and 12 (bits 44-51) move to nibbles 0 and 1 and all other
		// ranks move up two nibbles, so runs can wrap below rank 0 within 52 bits.
		if (highAce)
		{
			return cards;
		}
		else
		{
			//rotate the two highest ranks to the bottom
			cards = ((cards & ~0xff00000000000L) << 8) | ((cards >> 44) & 0xffL);
			return cards;
		}
	}
	
	/**
	 * Finds the lowest run of count consecutive ranks that each hold at least factor cards in the normalized cards
	 * @param factor cards needed per rank
	 * @param count number of consecutive ranks
	 * @param cards normalized cards
	 * @return the mask of the run, -1 if there is none
	 */
	private long buildMask(int factor, int count, long cards)
	{
		long mask = 0L;
		byte bitMask = 0;
		
		for (byte i = 0; i < factor; i++)
		{
			bitMask <<= 1;
			bitMask |= 1;
		}
		
		for (byte j = 0; j < count; j++)
		{
			mask <<= 4;
			mask |= bitMask;
		}
		
		// Start nibbles run from 0 to 13 - count, so a run never passes rank 12, and the lowest
		// match wins. Factor 2, count 3 starts as 0x333.
		int limit = 14 - count;
		
		for (byte k = 0; k < limit; k++)
		{
			if ((mask & cards) == mask)
				return mask;
			
			mask <<= 4;
		}
		
		return -1L;
	}
	
	public boolean hasFlaggedCard()
	{
		for (int i = 12; i >= 0; i--)
			if (encodedHand[i] < 0)
				return true;
		return false;
	}
}
