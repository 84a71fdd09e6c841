/*
 * Draws one playing card as an Android component, either built from separate bitmaps (background,
 * big suit, value text, small suit text and a face picture) or cut from one card sheet, and draws
 * a face-down image when no card is set. All images, typefaces, the standard size and the sound
 * player sit in static fields filled by the static setters, so they must be installed before any
 * panel is built or drawn. setCard stores the card and invalidates the panel. onDraw then draws
 * the pieces and, at most once per setCard call, plays the deal sound. The layout arrays hold one
 * value per resolution and are read through ApplicationPanel.getValue.
 */
package net.priralia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class CardPanel extends Component
{
	private static Bitmap [] gSmallSuits, gBigSuits, gFaces;
	private static Bitmap gBackgroundImage, gFacedownImage, gCardsImage;
	private static Typeface gTypeface, gOthertypeface;
	private static Dimension gStandardSize;
	private PlayingCard mCard;
	/**
	 * When true, the next onDraw plays the deal sound and clears the flag, so a card set with
	 * showAtFirst sounds once however often it is redrawn.
	 */
	private boolean firstTimeShowingCard = false;
	private static SoundPlayer gSoundPlayer;
	public static String SOUND_DEAL = "deal";
	
	//place the big suit image on the face of the card for each resolution
	public static int [] BIG_SUIT_Y = {65, 41, 33};
	public static int [] BIG_SUIT_X = {20, 14, 11};
	
	//position of the face images for each resolution
	public static int [] FACE_IMAGE_Y = {13, 10, 8};
	public static int [] FACE_IMAGE_X = {29, 21, 16};
	
	public static int [] SMALL_SUIT_Y = {50, 50, 50};
	public static int [] SMALL_SUIT_X  = {10, 10, 10};	
	
	//position of the value text for each resolution
	public static int [] TEXT_Y = {30, 27, 24};
	public static int [] TEXT_X  = {12, 5, 4};
	
	//font size for 'A' or 'K', etc.
	public static int [] FONT_SIZE = {20, 20, 17};	
	
	/**
	 * Shared by every draw of this panel; colour, text size and typeface are set again on each
	 * draw before the paint is used.
	 */
	private Paint mPaint = new Paint();
	
	public static void setStandardSize(Dimension d)
	{
		// Copies width and height, so later changes to the caller's Dimension do not resize new
		// panels.
		gStandardSize = new Dimension(d.getWidth(), d.getHeight());
	}
	
	public static void setTypeFace(Typeface face, Typeface otherface)
	{
		gTypeface = face;
		gOthertypeface = otherface;
	}
	
	public static void setBackgroundImage(Bitmap back)
	{
		gBackgroundImage = back;
	}
	
	public PlayingCard getCard()
	{
		return mCard;
	}
	
	public static void setFacedownImage(Bitmap img)
	{
		gFacedownImage = img;
	}

	public static void setCardsSheetImage(Bitmap img)
	{
		gCardsImage = img;
	}

	public static void setBigSuitsImages(Bitmap [] images)
	{
		gBigSuits = images;
	}
	
	public static void setFaces(Bitmap [] faces)
	{
		gFaces = faces;
	}

	public static void setSoundPlayer(SoundPlayer sound)
	{
		gSoundPlayer = sound;
	}
	
	public CardPanel()
	{
		super();
		mPaint.setAntiAlias(true);
		// Reads the static standard size, so setStandardSize must have run before any CardPanel is
		// created.
		setSize(gStandardSize);
	}
	
	public CardPanel(PlayingCard c)
	{
		this();
		mCard = c;
	}
	
	@Override
	public String toString()
	{
		return "CardPanel:" + mCard;
	}
	
	public void setCard(PlayingCard c, boolean showAtFirst)
	{
		firstTimeShowingCard = showAtFirst;
		mCard = c;
		// Schedules a redraw so onDraw shows the new card.
		invalidate();
	}
	
	public void setCard(PlayingCard c)
	{		
		setCard(c, false);
	}
	
	public void drawFromSheet(Canvas g)
	{		
		int rowHeight = 98;
		
		mPaint.setColor(Color.BLUE);
		if (mCard == null)
		{
			// With no card the whole panel is filled with the blue set just above.
			g.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
		else
		{
			// Sheet columns are 73 pixels apart with value 1 first; value 3 gives x = 2 * 73 + 1 =
			// 147.
			int x = (mCard.getValue() - 1) * 73;
			//+1 for the border
			x += 1;
			
			//row of the suit in the cards sheet
			int y = 0;
			switch(mCard.getSuit())
			{
				//clubs
				case 0:
				{
					break;
				}
				//hearts
				case 1:
				{
					y = 2;
					break;
				}
				//spades
				case 2:
				{
					y = 1;
					break;
				}
				//diamond
				case 3:
				{
					y = 3;
					break;
				}
			}

			// Rows are 98 pixels apart, so hearts in row 2 gives y = 2 * 98 + 1 = 197; a suit
			// outside 0 to 3 stays in row 0.
			y *= rowHeight;
			y += 1;
			
			// Source and destination are both the panel's size, so the sheet region is copied at
			// 1:1 with no scaling.
			Rect src = new Rect(x, y, x + getWidth(), y + getHeight());
			RectF dest = new RectF(0,0, getWidth(), getHeight());
			g.drawBitmap(gCardsImage, src, dest, mPaint);
		}	
	}
	
	@Override
	public void onDraw(Canvas g)
	{
		if (firstTimeShowingCard)
		{
			// Cleared before the sound plays so later redraws of the same card stay silent.
			firstTimeShowingCard = false;
			gSoundPlayer.playSound(SOUND_DEAL);
		}
		
		if (mCard == null)
		{
			g.drawBitmap(gFacedownImage, 0, 0, null);
		}
		else
		{
			drawFromPieces(g);          
		}	
		
	}
	
	public void drawFromPieces(Canvas g)
	{
		// A suit outside 0 to 3 matches no case and keeps whatever colour the paint had from the
		// previous draw.
		switch(mCard.getSuit())
		{
			//clubs
			case 0:
			//spades
			case 2:
			{
				mPaint.setColor(Color.BLACK);
				break;
			}
			//hearts
			case 1:
			//diamond
			case 3:
			{
				mPaint.setColor(Color.RED);
				break;
			}
		}
		
		// Background first, then the big suit, value text, optional small suit and face picture
		// are layered on top in that order.
		g.drawBitmap (gBackgroundImage, 0, 0, null);
		g.drawBitmap(gBigSuits[mCard.getSuit()], ApplicationPanel.getValue(BIG_SUIT_X), ApplicationPanel.getValue(BIG_SUIT_Y), null);
		
		mPaint.setTextSize(ApplicationPanel.getValue(FONT_SIZE));
		mPaint.setTypeface(gTypeface);

		g.drawText(mCard.getValueChar(), ApplicationPanel.getValue(TEXT_X), ApplicationPanel.getValue(TEXT_Y), mPaint);
			
		if (ApplicationPanel.getResolution() == 0 || ApplicationPanel.getResolution() == 3)
		{
			g.drawText(mCard.getSuitChar(), ApplicationPanel.getValue(SMALL_SUIT_X), ApplicationPanel.getValue(SMALL_SUIT_Y), mPaint);
		}
		
		if(mCard.getValue() > 10)
		{
			// Face pictures are grouped by value with four suits each; value 12 of suit 1 gives
			// (12 - 11) * 4 + 1 = 5.
			int col = (mCard.getValue() - 11) * 4 + mCard.getSuit();
			
			g.drawBitmap(gFaces[col], ApplicationPanel.getValue(FACE_IMAGE_X), ApplicationPanel.getValue(FACE_IMAGE_Y), mPaint);			
		}
	}
}
