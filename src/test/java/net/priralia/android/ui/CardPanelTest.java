/*
 * Checks what CardPanel draws for a card by running onDraw on a RecordingCanvas and looking for
 * each piece's call. Setup fills every static CardPanel setting before each test, since panels
 * read them from class-wide state, and collects the names of played sounds in a list.
 */
package net.priralia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardPanelTest
{
	/**
	 * Each image is its own 1x1 bitmap, so a recorded call shows which piece was drawn.
	 */
	private Bitmap mBackground = image(), mFacedown = image(), mSheet = image();
	private Bitmap [] mBigSuits = {image(), image(), image(), image()};
	private Bitmap [] mFaces = new Bitmap[12];
	private List<String> mSounds = new ArrayList<String>();
	
	private static Bitmap image()
	{
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	/** What a card game sets, as in the README's example. */
	@Before
	public void setUpGame()
	{
		for(int i = 0; i < mFaces.length; i++)
			mFaces[i] = image();
		// Reset every time because a test moves the shared resolution to 1, which would shift the
		// later tests' expected coordinates.
		ApplicationPanel.mResolution = 0;
		CardPanel.setStandardSize(new Dimension(73, 98));
		CardPanel.setBackgroundImage(mBackground);
		CardPanel.setFacedownImage(mFacedown);
		CardPanel.setCardsSheetImage(mSheet);
		CardPanel.setBigSuitsImages(mBigSuits);
		CardPanel.setFaces(mFaces);
		CardPanel.setTypeFace(Typeface.DEFAULT_BOLD, Typeface.DEFAULT);
		CardPanel.setSoundPlayer(mSounds::add);
	}
	
	/**
	 * Calls onDraw directly, with no parent translation, so recorded positions are the panel's
	 * own.
	 */
	private static RecordingCanvas draw(CardPanel panel)
	{
		RecordingCanvas canvas = new RecordingCanvas();
		panel.onDraw(canvas);
		return canvas;
	}
	
	@Test
	public void cardIsDrawnFromPieces()
	{
		RecordingCanvas canvas = draw(new CardPanel(new PlayingCard(12, 1)));
		assertTrue(canvas.drew(mBackground, 0f, 0f));
		assertTrue(canvas.drew(mBigSuits[1], 20f, 65f));
		assertTrue(canvas.drew("Q", 12f, 30f, Color.RED));
		assertTrue(canvas.drew("\u2665", 10f, 50f, Color.RED));
		assertTrue(canvas.drew(mFaces[5], 29f, 13f));
		
		// A black number card has no face image; at resolution 1 no small suit is drawn.
		ApplicationPanel.mResolution = 1;
		// Resolution 1 reads other layout entries: the big suit lands at (14, 41), where the
		// queen's sat at (20, 65).
		canvas = draw(new CardPanel(new PlayingCard(3, 2)));
		assertTrue(canvas.drew(mBigSuits[2], 14f, 41f));
		assertTrue(canvas.drew("3", 5f, 27f, Color.BLACK));
		assertFalse(canvas.drew("\u2660"));
		for(Bitmap face : mFaces)
			assertFalse(canvas.drew(face));
	}
	
	@Test
	public void panelWithoutCardShowsFaceDown()
	{
		assertTrue(draw(new CardPanel()).drew(mFacedown, 0f, 0f));
	}
	
	@Test
	public void drawFromSheetCopiesTheCardsCell()
	{
		RecordingCanvas canvas = new RecordingCanvas();
		new CardPanel(new PlayingCard(3, 2)).drawFromSheet(canvas);
		// The cell is 73 by 98, the standard size from setup, at (147, 99) for the three of suit
		// 2.
		assertTrue(canvas.drew(mSheet, new Rect(147, 99, 147 + 73, 99 + 98)));
	}
	
	@Test
	public void dealSoundPlaysOnceAfterSetCard()
	{
		CardPanel panel = new CardPanel();
		panel.setCard(new PlayingCard(1, 3), true);
		draw(panel);
		draw(panel);
		// Two draws after setCard with true still give one deal sound.
		assertEquals(List.of(CardPanel.SOUND_DEAL), mSounds);
		panel.setCard(new PlayingCard(2, 3));
		draw(panel);
		// setCard without the flag plays none.
		assertEquals(1, mSounds.size());
	}
}
