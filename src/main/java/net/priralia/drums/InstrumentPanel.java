/*
 * Shows one drum pattern as a grid of beat buttons, one column per voice and 16 rows of beats,
 * topped either by a text title or by a row of instrument images. The panel holds no beat state: a
 * button click is passed to the parent DrumGridPanel with its voice, beat and this panel, and
 * onDraw asks the parent for each cell whether the beat is active and draws the on or off bitmap
 * there. The sequence offset, measure offset and every-beat flag are only stored here for the
 * parent to read. DrumGridPanel's beat bitmaps must be loaded before a panel is constructed.
 */
package net.priralia.drums;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import net.priralia.android.ui.ActionEvent;
import net.priralia.android.ui.ActionListener;
import net.priralia.android.ui.Button;
import net.priralia.android.ui.Component;
import net.priralia.android.ui.ImagePanel;
import net.priralia.android.ui.Label;

public class InstrumentPanel extends Component 
{
	//first button x/y
	private static final int [] BUTTON_0_Y = {80, -100, -100, -100};
	private static final int [] BUTTON_0_X = {0, -100, -100, -100};
	
	private static final int [] BUTTON_Y_SPACING = {40, -100, -100, -100};
	private static final int [] BUTTON_X_SPACING = {40, -100, -100, -100};
	
	//label x is the same as the button x
	private static final int [] LABEL_Y = {7, -100, -100, -100};
	
	private static final int [] PANEL_WIDTH = {480};
	private static final int [] PANEL_HEIGHT = {800};
	
	//text at the top of the panel
	private static final int [] MAIN_LABEL_SIZE = {36};
	private static final int [] MAIN_LABEL_X = {0};
	private static final int [] MAIN_LABEL_Y = {20};
	private static final int [] MAIN_LABEL_WIDTH = {400};
	private static final int [] MAIN_LABEL_HEIGHT = {40};
	
	private Label mMainLabel;
	
	private Paint mBackgroundPaint = new Paint();
	private Rect mRectPanel;

	private int mSequenceOffset, mNumVoices, mMeasureOffset;
	private DrumGridPanel mParentPanel;
	Button [][] buttons;
	
	private boolean mEveryBeat;
	
	public InstrumentPanel(int numVoices, DrumGridPanel parent, int sequenceOffset,
			boolean paintLabels, String mainLabelText, boolean everyBeat, int measureOffset)
	{
		//set the background to be black
		mBackgroundPaint.setColor(Color.BLACK);
		
		mSequenceOffset = sequenceOffset;

		mNumVoices = numVoices;
		mParentPanel = parent;
		
		mEveryBeat = everyBeat;
		
		mMeasureOffset = measureOffset;
		
		// Width and height come from the per-resolution arrays, like every other position here.
		setSize(DrumGridPanel.getValue(PANEL_WIDTH), DrumGridPanel.getValue(PANEL_HEIGHT));

		addComponents(paintLabels, mainLabelText);
	}
	
	public int getMeasureOffset()
	{
		return mMeasureOffset;
	}
	
	public boolean isEveryBeat()
	{
		return mEveryBeat;
	}
	
	public int getSequenceOffset()
	{
		return mSequenceOffset;
	}
	
	public void addMainLabel(String mainLabelText)
	{
		mMainLabel = new Label(mainLabelText, DrumGridPanel.getValue(MAIN_LABEL_SIZE));
		mMainLabel.setAlignment(1);
		add(mMainLabel);
		mMainLabel.setLocation(DrumGridPanel.getValue(MAIN_LABEL_X), DrumGridPanel.getValue(MAIN_LABEL_Y));
		mMainLabel.setSize(DrumGridPanel.getValue(MAIN_LABEL_WIDTH), DrumGridPanel.getValue(MAIN_LABEL_HEIGHT));
	}
	
	public void addComponents(boolean paintLabels, String mainLabelText)
	{
		// The text title and the image labels are alternatives: the title is added only when
		// images are not.
		if ( !paintLabels )
			addMainLabel(mainLabelText);
		
		// The first dimension, 16, is what this loop and onDraw use as the number of beat rows for
		// each voice.
		buttons = new Button[16][10];
		
		for(int i = 0; i < mNumVoices; ++i)
		{
			for(int j = 0; j < buttons.length; ++j)
			{
				Button button = new Button(null);
				
				//so we can use uniform sizes for padding and mouse calculations (same as the on bitmaps smaller sizes would get a bit of the default component background
				button.setSize(DrumGridPanel.gBeatOffBitmap.getWidth(), DrumGridPanel.gBeatOffBitmap.getHeight());
				
				// With the first array entries, voice 2 and beat 3 give x = 40 * 2 + 0 = 80 and y
				// = 40 * 3 + 80 = 200.
				int x = DrumGridPanel.getValue(BUTTON_X_SPACING) * i + DrumGridPanel.getValue(BUTTON_0_X);
				int y = DrumGridPanel.getValue(BUTTON_Y_SPACING) * j + DrumGridPanel.getValue(BUTTON_0_Y);
				
				button.setLocation(x, y);
				
				// Final copies of the loop indices let the anonymous listener capture them, so
				// each button reports its own voice and beat.
				final int voice = i;
				final int beat = j;
				final InstrumentPanel panel = this;
				
				button.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent evt)
					{
						mParentPanel.buttonClicked(voice, beat, panel);
						// Repaints so onDraw reads the state the parent has just changed.
						invalidate();
					}
				});
				
				add(button);
			}
		}
		
		if ( paintLabels )
			addLabels();
	}
	
	private void addLabels()
	{
		// Eight image labels share one row at this y, label k lined up with voice column k
		// whatever mNumVoices is.
		int y = DrumGridPanel.getValue(LABEL_Y);
		int x;
		
		//label 0 - kick
		ImagePanel label = new ImagePanel(mParentPanel.getBitmap("kick.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 0;
		label.setLocation(x, y);
		add(label);
		
		//label 1- snare
		label = new ImagePanel(mParentPanel.getBitmap("snare.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 1;
		label.setLocation(x, y);
		add(label);
		
		//label 2 - hi hat
		label = new ImagePanel(mParentPanel.getBitmap("hihat.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 2;
		label.setLocation(x, y);
		add(label);
		
		//label 3 - Open Hi Hat
		label = new ImagePanel(mParentPanel.getBitmap("open_hihat.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 3;
		label.setLocation(x, y);
		add(label);
		
		//label 4
		label = new ImagePanel(mParentPanel.getBitmap("ride.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 4;
		label.setLocation(x, y);
		add(label);
		
		//label 5 
		label = new ImagePanel(mParentPanel.getBitmap("crash.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 5;
		label.setLocation(x, y);
		add(label);
		
		//label 6
		label = new ImagePanel(mParentPanel.getBitmap("high_tom.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 6;
		label.setLocation(x, y);
		add(label);
		
		//label 7 
		label = new ImagePanel(mParentPanel.getBitmap("low_tom.png"));
		x = DrumGridPanel.getValue(BUTTON_0_X) + DrumGridPanel.getValue(BUTTON_X_SPACING) * 7;
		label.setLocation(x, y);
		add(label);
	}

	@Override
	public void onDraw(Canvas g)
	{
		// Built once from the size at the first draw and reused afterwards.
		if ( mRectPanel == null )
			mRectPanel = new Rect(0, 0, getWidth(), getHeight());
		
		g.drawRect(mRectPanel, mBackgroundPaint);

		for(int i = 0; i < mNumVoices; ++i)
		{
			for(int j = 0; j < buttons.length; ++j)
			{
				// Same formula as the button placement, so each on or off bitmap lands exactly on
				// its button.
				int x = DrumGridPanel.getValue(BUTTON_X_SPACING) * i + DrumGridPanel.getValue(BUTTON_0_X);
				int y = DrumGridPanel.getValue(BUTTON_Y_SPACING) * j + DrumGridPanel.getValue(BUTTON_0_Y);

				// The parent owns the beat state; passing this panel lets it tell which panel,
				// with its offsets, is asking.
				if ( mParentPanel.beatActive(i, j, this) )
					g.drawBitmap(DrumGridPanel.gBeatOnBitmap, x, y, null);
				else
					g.drawBitmap(DrumGridPanel.gBeatOffBitmap, x, y, null);
			}
		}
		
		// Child components are drawn last, on top of the background and beat bitmaps.
		super.paintComponents(g);
	}
}
