// A plain stand-in for the ad service: the banner's size in dp.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	
	final int mWidth, mHeight;
	
	private AdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
}
