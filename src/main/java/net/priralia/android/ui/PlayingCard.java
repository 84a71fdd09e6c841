/*
 * Holds a card's value and suit and spells the card as the value's text followed by the suit's
 * symbol.
 */
package net.priralia.android.ui;

/**
 * A card of value 1 (ace) to 13 (king) and suit 0 to 3: clubs, hearts, spades, diamonds.
 */
public class PlayingCard
{
	private static final String [] VALUE_CHARS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	private static final String [] SUIT_CHARS = {"\u2663", "\u2665", "\u2660", "\u2666"};
	
	private int mValue, mSuit;
	
	public PlayingCard(int value, int suit)
	{
		mValue = value;
		mSuit = suit;
	}
	
	public int getValue()
	{
		return mValue;
	}
	
	public int getSuit()
	{
		return mSuit;
	}
	
	public String getValueChar()
	{
		// Values count from 1, so ace reads index 0 and king index 12; a value outside 1 to 13
		// throws ArrayIndexOutOfBoundsException.
		return VALUE_CHARS[mValue - 1];
	}
	
	public String getSuitChar()
	{
		return SUIT_CHARS[mSuit];
	}
	
	@Override
	public String toString()
	{
		return getValueChar() + getSuitChar();
	}
}
