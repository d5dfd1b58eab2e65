/*
 * Contract for a panel grid display cell: text and styling setters, size queries, and the
 * grid-specific setIndent and requestResize hooks.
 */
package com.galdevia.client.panelGrid.interfaces;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public interface PanelGridComponent
{
	public void setIndent(int indent);

	public void setBackground(Color bg);

	public void setForeground(Color fg);

	public void setFont(Font font);

	public Font getFont();

	public void setHorizontalAlignment(int alignment);

	public void setText(String text);

	public String getText();

	public Dimension getPreferredSize();

	public int getHeight();

	public int getWidth();

	public void requestResize();
}
