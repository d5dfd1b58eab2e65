package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.resources.ResourceManager;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Every cell shows the icon of the given resource id and no text, whatever the cell value.
 */
public class ResIconRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	private Integer resourceId;
	
	public ResIconRenderer(Integer resourceId) {
		this.resourceId = resourceId;
	}

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		// An empty string is passed so the cell value is never drawn as text.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		setIcon(ResourceManager.getResource(resourceId));

		return this;
	}
	
}
