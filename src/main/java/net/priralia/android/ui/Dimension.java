/*
 * A width and height that Component.setSize(Dimension) unpacks; nothing here changes them after
 * construction.
 */
package net.priralia.android.ui;

public class Dimension
{
	private int mWidth, mHeight;
	
	public Dimension(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	public int getHeight()
	{
		return mHeight;
	}
}
