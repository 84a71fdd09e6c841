/*
 * Builds the drum screen in code: a black vertical LinearLayout holds an optional banner ad above
 * a RelativeLayout, and that RelativeLayout centres the drum grid view horizontally at the game's
 * own width and height. The ad request is built before setContentView and loaded after it. onPause
 * hands the pause to the grid view before the activity's own pause runs.
 */
package net.priralia.drums;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.priralia.android.ui.GoogleMobileAdsHelper;

public class DrumGridActivity extends Activity
{
	private static final String DRUMS_PUBLISHER_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView mAdView;
	private DrumGridView mGameview;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Makes the hardware volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mGameview = new DrumGridView(this, getPreferences(MODE_PRIVATE));
	    
	    LinearLayout ll = new LinearLayout(this);
	    ll.setBackgroundColor(Color.BLACK);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 
	                                        LayoutParams.FILL_PARENT));
	    
	    mGameview = new DrumGridView(this, getPreferences(MODE_PRIVATE));
	    
	    RelativeLayout gameContainer = new RelativeLayout( this );
	    
	    // The view gets an exact pixel size from the game panel rather than filling its parent.
	    mGameview.setLayoutParams(new LayoutParams(
	    		mGameview.getGameWidth(), mGameview.getGameHeight()));
	    
	    gameContainer.addView( mGameview );
	    gameContainer.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    // Create the adView
	    mAdView = new AdView(this);
	    mAdView.setAdUnitId(DRUMS_PUBLISHER_ID);
	    mAdView.setAdSize(AdSize.BANNER);
	    mAdView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    
	    // The banner is added before the game container, so it shows above the game; resolutions
	    // without ads get the game alone.
	    if ( mGameview.resolutionHasAds() )
	    	ll.addView(mAdView);
	    
	    ll.addView(gameContainer);
	   
	    AdRequest firstRequest = GoogleMobileAdsHelper.getAdrequest();
	    
	    setContentView(ll);
	    
	    mAdView.loadAd(firstRequest);
	}
	
	@Override
	public void onPause()
	{
		mGameview.onPause();		
		super.onPause();
	}
}
