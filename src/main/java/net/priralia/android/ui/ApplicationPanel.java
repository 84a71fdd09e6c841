package net.priralia.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The root panel of a game, shown in a View, with the preferences it keeps. The layout
 * tables are int[] with one entry per resolution: 0 for 480-pixel-wide screens, 1 for 320,
 * 2 for 240 and 3 for wider ones.
 */
public class ApplicationPanel extends Component
{
	/** Static, so every panel, and CardPanel, reads the same layout entry. */
	protected static int mResolution;
	
	private static final int [] GAME_WIDTH = {480, 320, 240};
	private static final int [] GAME_HEIGHT = {800, 480, 320};
	
	private View mParentView;
	private SharedPreferences mPreferences;
	
	public ApplicationPanel(View parent, SharedPreferences preferences)
	{
		mParentView = parent;
		mPreferences = preferences;
	}
	
	/**
	 * The entry of the current resolution, or entry 0 where the array is shorter.
	 */
	public static int getValue(int [] values)
	{
		if ( mResolution < values.length )
			return values[mResolution];
		return values[0];
	}
	
	public static int getResolution()
	{
		return mResolution;
	}
	
	/**
	 * Picks the resolution from the width of the screen the view is on.
	 */
	public int determineResolutionNew()
	{
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		if ( width > 480 )
			return 3;
		if ( width == 480 )
			return 0;
		if ( width >= 320 )
			return 1;
		return 2;
	}
	
	public int getGameWidth()
	{
		return getValue(GAME_WIDTH);
	}
	
	public int getGameHeight()
	{
		return getValue(GAME_HEIGHT);
	}
	
	public Context getContext()
	{
		return mParentView.getContext();
	}
	
	public void setParentView(View parent)
	{
		mParentView = parent;
	}
	
	public SharedPreferences getPreferences()
	{
		return mPreferences;
	}
	
	/**
	 * Decodes an image of the app's assets, such as "kick.png". Any failure is printed and
	 * yields null.
	 */
	public Bitmap getBitmap(String fileName)
	{
		try
		{
			InputStream is = getContext().getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		}
		catch (IOException e)
		{
			e.printStackTrace(System.err);
		}
		return null;
	}
	
	/**
	 * Decodes a drawable resource.
	 */
	public Bitmap getBitmapNew(int resourceId)
	{
		return BitmapFactory.decodeResource(getContext().getResources(), resourceId);
	}
	
	/**
	 * Serializes the object into a String that SharedPreferences can keep.
	 */
	public String saveObjectToString(Object object) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		oos.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}
	
	public Object readObjectFromString(String string) throws IOException, ClassNotFoundException
	{
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		return ois.readObject();
	}
	
	/**
	 * Asks the view to redraw; postInvalidate lets any thread call it.
	 */
	@Override
	public void invalidate()
	{
		mParentView.postInvalidate();
	}
	
	/**
	 * The panel's pause, called when the view's activity pauses.
	 */
	public void onPause()
	{
	}
}
