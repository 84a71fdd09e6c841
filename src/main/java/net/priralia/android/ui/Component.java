package net.priralia.android.ui;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * A light box with a location, a size and children, drawn on an Android Canvas. The root of a
 * tree is an ApplicationPanel, which a PanelView shows.
 */
public class Component
{
	private int mX, mY, mWidth, mHeight;
	private Component mParent;
	private ArrayList<Component> mChildren = new ArrayList<Component>();
	
	public Component()
	{
	}
	
	public void setSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
	
	public void setSize(Dimension d)
	{
		setSize(d.getWidth(), d.getHeight());
	}
	
	public void setLocation(int x, int y)
	{
		mX = x;
		mY = y;
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	public int getHeight()
	{
		return mHeight;
	}
	
	public void add(Component c)
	{
		c.mParent = this;
		mChildren.add(c);
	}
	
	public void remove(Component c)
	{
		mChildren.remove(c);
		c.mParent = null;
	}
	
	/**
	 * Asks the View that shows the tree to redraw; a component with no parent has none.
	 */
	public void invalidate()
	{
		if ( mParent != null )
			mParent.invalidate();
	}
	
	/**
	 * Draws this component with the canvas moved to its location.
	 */
	public void onDraw(Canvas g)
	{
		paintComponents(g);
	}
	
	/**
	 * Draws each child at its location, in the order added.
	 */
	public void paintComponents(Canvas g)
	{
		for(Component c : mChildren)
		{
			int saveCount = g.save();
			g.translate(c.mX, c.mY);
			c.onDraw(g);
			g.restoreToCount(saveCount);
		}
	}
	
	/**
	 * Hands a tap at (x, y), in this component's coordinates, to the topmost child under it that
	 * takes it. Returns true when a Button took it.
	 */
	public boolean onTap(int x, int y)
	{
		for(int i = mChildren.size() - 1; i >= 0; --i)
		{
			Component c = mChildren.get(i);
			if ( x >= c.mX && x < c.mX + c.mWidth && y >= c.mY && y < c.mY + c.mHeight
					&& c.onTap(x - c.mX, y - c.mY) )
				return true;
		}
		return false;
	}
}
