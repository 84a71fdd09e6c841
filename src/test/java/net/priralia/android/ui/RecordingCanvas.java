package net.priralia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A Canvas that notes each bitmap and text drawn on it, in the drawing component's own
 * coordinates, for the tests.
 */
public class RecordingCanvas extends Canvas
{
	private final List<Object[]> mCalls = new ArrayList<Object[]>();
	
	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
	{
		mCalls.add(new Object[] {bitmap, left, top});
	}
	
	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint)
	{
		mCalls.add(new Object[] {bitmap, new Rect(src)});
	}
	
	@Override
	public void drawText(String text, float x, float y, Paint paint)
	{
		mCalls.add(new Object[] {text, x, y, paint.getColor()});
	}
	
	/**
	 * Whether a call was drawn that begins with these values, such as (bitmap, left, top) or
	 * (text).
	 */
	public boolean drew(Object... call)
	{
		for(Object[] c : mCalls)
		{
			int i = 0;
			while ( i < call.length && i < c.length && c[i].equals(call[i]) )
				i++;
			if ( i == call.length )
				return true;
		}
		return false;
	}
}
