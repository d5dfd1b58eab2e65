/*
 * Holds the look of a table cell renderer: a background colour for even rows, one for odd rows, a
 * foreground colour, a font and a minimum row height. The full constructor and copy both set every
 * value through the one private initializer, and the setters change one value at a time. The
 * no-argument constructor leaves the colours and the font null and the height zero.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import java.awt.Color;
import java.awt.Font;

public class CellRendererProperties
{
	
	private Color	backgroundEvenRowColor;
	private Color	backgroundOddRowColor;
	private Color	foregroundColor;
	private Font	font;
	private int 	minimumHeight;

	public CellRendererProperties()
	{
		
	}
	
	public CellRendererProperties(
			Color backgroundEvenRowColor,
			Color backgroundOddRowColor,
			Color foregroundColor,
			Font  font,
			int	  minimumHeight
			)
	{
		initializeValues(backgroundEvenRowColor, backgroundOddRowColor, foregroundColor, font, minimumHeight);
	}
	
	private void initializeValues(
			Color backgroundEvenRowColor,
			Color backgroundOddRowColor,
			Color foregroundColor,
			Font  font,
			int	  minimumHeight)
	{
		this.backgroundEvenRowColor = backgroundEvenRowColor;
		this.backgroundOddRowColor  = backgroundOddRowColor;
		this.foregroundColor 		= foregroundColor;
		this.font 					= font;
		this.minimumHeight 			= minimumHeight;
	}
	
	public void copy(CellRendererProperties p)
	{
		// The source's current values are read through its getters, so later setter calls on p do
		// not change this object, although both objects then point to the same Color and Font
		// instances.
		initializeValues(p.getBackgroundEvenRowColor(), p.getBackgroundOddRowColor(), p.getForegroundColor(), p.getFont(), p.getMinimumHeight());
	}
	
	public void setBackgroundEvenRowColor(Color color)
	{
		backgroundEvenRowColor = color;
	}

	public void setBackgroundOddRowColor(Color color)
	{
		backgroundOddRowColor = color;
	}
	
	public void setForegroundColor(Color color)
	{
		foregroundColor = color;
	}
	
	public void setFont(Font font)
	{
		this.font = font;
	}
	
	public void setMinimumHeight(int height)
	{
		minimumHeight = height;
	}
	
	public Color getBackgroundEvenRowColor()
    {
    	return backgroundEvenRowColor;
    }
	
	public Color getBackgroundOddRowColor()
    {
    	return backgroundOddRowColor;
    }
	
	public Color getForegroundColor()
    {
    	return foregroundColor;
    }
	
	public Font getFont()
    {
    	return font;
    }
	
	public int getMinimumHeight()
    {
    	return minimumHeight;
    }
}
