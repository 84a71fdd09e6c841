package net.priralia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Shows one bitmap, and takes its size; with no bitmap it draws nothing.
 */
public class ImagePanel extends Component
{
	private Bitmap mBitmap;
	
	public ImagePanel(Bitmap bitmap)
	{
		mBitmap = bitmap;
		if ( bitmap != null )
			setSize(bitmap.getWidth(), bitmap.getHeight());
	}
	
	@Override
	public void onDraw(Canvas g)
	{
		if ( mBitmap != null )
			g.drawBitmap(mBitmap, 0, 0, null);
	}
}
