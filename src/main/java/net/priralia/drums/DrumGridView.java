/*
 * Wraps one DrumGridPanel kept in a static field, so the panel and its state outlive any single
 * view. The panel is created only with the first preferences given, later views merely re-point it
 * at themselves, and size and ad queries are forwarded to it.
 */
package net.priralia.drums;

import android.content.Context;
import android.content.SharedPreferences;

import net.priralia.android.ui.PanelView;

public class DrumGridView extends PanelView 
{
	private static DrumGridPanel gGamePanel;

	public DrumGridView(Context context, SharedPreferences prefs)
	{
		super(context);

		if ( gGamePanel == null )
			gGamePanel = new DrumGridPanel ( this, prefs );

		gGamePanel.setParentView(this);
		setApplicationPanel(gGamePanel);
	}

	public boolean resolutionHasAds()
	{
		return gGamePanel.resolutionHasAds();
	}

	public int getGameWidth()
	{
		return gGamePanel.getGameWidth();
	}

	public int getGameHeight()
	{
		return gGamePanel.getGameHeight();
	}
}
