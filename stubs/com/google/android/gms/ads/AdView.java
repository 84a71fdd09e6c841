// A plain stand-in for the ad service: a bar of the banner's size that keeps the request it
// is given and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View
{
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdRequest mRequest;
	
	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}
	
	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}
	
	public void setAdSize(AdSize adSize)
	{
		mAdSize = adSize;
	}
	
	public void loadAd(AdRequest request)
	{
		mRequest = request;
	}
	
	/**
	 * Takes the banner's size where the layout leaves it free (WRAP_CONTENT).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(mAdSize.mWidth * density), widthMeasureSpec),
				resolveSize(Math.round(mAdSize.mHeight * density), heightMeasureSpec));
	}
}
