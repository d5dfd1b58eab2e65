/*
 * Holds a table header's title and one icon, which may be two images joined side by side; setIcons
 * builds that icon and getIcon returns it for drawing the header.
 */
package com.galdevia.client.dataFieldTable;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ColumnHeaderValue 
{
	private String title;
	private Icon icon;
	
	public ColumnHeaderValue(String title)
	{
		this.title = title;
	}
	
	/**
	 * Both icons are merged only when both are given; otherwise icon1 is stored as it is, so a
	 * null icon1 clears the icon.
	 */
	public void setIcons(ImageIcon icon1, ImageIcon icon2)
	{
		if (icon1 != null && icon2 != null)
		{
			icon = combineIcons(icon1, icon2);
		}
		else
		{
			icon = icon1;
		}
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public Icon getIcon()
	{
		return icon;
	}
	
	private Icon combineIcons(ImageIcon icon1, ImageIcon icon2)
	{
		// Example: 16x16 and 12x12 icons give a 38x16 image, with the second icon drawn at x 26
		// and both aligned to the top.
		int spacing = 10;
		int totWidth = icon1.getIconWidth() + icon2.getIconWidth() + spacing;
		int totHeight = icon1.getIconHeight() >= icon2.getIconHeight() ? icon1.getIconHeight() : icon2.getIconHeight();
		BufferedImage buffImg = new BufferedImage(totWidth, totHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = buffImg.createGraphics();
		g2.drawImage(icon1.getImage(), 0, 0, null);
		g2.drawImage(icon2.getImage(), icon1.getIconWidth() + spacing, 0, null);
		g2.dispose();
		
		return new ImageIcon(buffImg);
	}
}
