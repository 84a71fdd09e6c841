package net.priralia.android.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * White text of a given size with no background of its own. Alignment 1 centres the text in
 * the label's width; any other value puts it at the left.
 */
public class Label extends Component
{
	private String mText;
	private int mAlignment;
	private Paint mPaint = new Paint();
	
	public Label(String text, int size)
	{
		mText = text;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(size);
		mPaint.setAntiAlias(true);
	}
	
	public void setAlignment(int alignment)
	{
		mAlignment = alignment;
	}
	
	public void setText(String text)
	{
		mText = text;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas g)
	{
		float x = 0;
		if ( mAlignment == 1 )
			x = (getWidth() - mPaint.measureText(mText)) / 2;
		// The first line's baseline sits one text size below the top.
		g.drawText(mText, x, mPaint.getTextSize(), mPaint);
	}
}
