/*
 * Calls every added listener, in the order added, with one shared event per tap, and always claims
 * the tap.
 */
package net.priralia.android.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * An ImagePanel that calls its listeners when it is tapped.
 */
public class Button extends ImagePanel
{
	private ArrayList<ActionListener> mListeners = new ArrayList<ActionListener>();
	
	public Button(Bitmap bitmap)
	{
		super(bitmap);
	}
	
	public void addActionListener(ActionListener listener)
	{
		mListeners.add(listener);
	}
	
	@Override
	public boolean onTap(int x, int y)
	{
		ActionEvent event = new ActionEvent();
		for(ActionListener listener : mListeners)
			listener.actionPerformed(event);
		// Claiming the tap means Component.onTap offers it to no sibling beneath this button.
		return true;
	}
}
