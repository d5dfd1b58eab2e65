/*
 * A JLabel that serves as a panel grid cell and turns an indent into an empty border on the side
 * that matches its horizontal alignment. The other overrides only forward to JLabel so the class
 * meets the PanelGridComponent contract, and requestResize does nothing.
 */
package com.galdevia.client.panelGrid.components;

import com.galdevia.client.panelGrid.interfaces.PanelGridComponent;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class DefaultPanelGridComponent extends JLabel implements PanelGridComponent
{

	private static final long serialVersionUID = 1L;

	public DefaultPanelGridComponent() {
		this("");
	}

	public DefaultPanelGridComponent(String text) {
		super(text);
		// Default insets are top 2, left 10, bottom 2, right 2.
		super.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
	}

	@Override
	public void setIndent(int indent) {
		int alignment = super.getHorizontalAlignment();

		if (alignment == JLabel.LEFT) {
			super.setBorder(BorderFactory.createEmptyBorder(2, indent, 2, 2));
		} else if (alignment == JLabel.RIGHT) {
			super.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, indent));
		} else if (alignment == JLabel.CENTER) {
			super.setBorder(BorderFactory.createEmptyBorder(indent, 10, 2, 2));
		}
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
		super.setHorizontalAlignment(alignment);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public String getText() {
		return super.getText();
	}

	@Override
	public void requestResize() {
	}

}
