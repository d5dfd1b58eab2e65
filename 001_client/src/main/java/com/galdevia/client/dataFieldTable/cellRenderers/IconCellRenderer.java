package com.galdevia.client.dataFieldTable.cellRenderers;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Every cell shows the given icon and no text, whatever the cell value.
 */
public class IconCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	private ImageIcon icon;
	
	public IconCellRenderer(ImageIcon icon) {
		this.icon = icon;
	}

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		// An empty string is passed so the cell value is never drawn as text.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		setIcon(icon);

		return this;
	}
	
}
