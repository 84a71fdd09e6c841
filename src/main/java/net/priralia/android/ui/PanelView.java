package net.priralia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * The View that shows an ApplicationPanel and hands it each tap.
 */
public class PanelView extends View
{
	private ApplicationPanel mApplicationPanel;
	
	public PanelView(Context context)
	{
		super(context);
	}
	
	public void setApplicationPanel(ApplicationPanel panel)
	{
		mApplicationPanel = panel;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		mApplicationPanel.onDraw(canvas);
	}
	
	/**
	 * A tap is taken when the finger is lifted, then the panel is redrawn.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if ( event.getAction() == MotionEvent.ACTION_UP )
		{
			mApplicationPanel.onTap((int) event.getX(), (int) event.getY());
			invalidate();
		}
		return true;
	}
	
	public void onPause()
	{
		mApplicationPanel.onPause();
	}
}
