package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.ApplicationEngine;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cell value is a user id; the cell shows that user's name as ApplicationEngine resolves it.
 */
public class UserNameCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		// An empty id, as on rows nobody has modified yet, stays blank.
		if (value == null || value.toString().equals("")) {
			return this;
		}
		
		setText(ApplicationEngine.getUserNameFromId(value.toString()));
		
		return this;
	}
	
}
