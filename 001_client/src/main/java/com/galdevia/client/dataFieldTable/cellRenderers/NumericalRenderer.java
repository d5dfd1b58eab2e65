package com.galdevia.client.dataFieldTable.cellRenderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the numerical columns of a DataFieldTable. The values arrive as text and are shown
 * right aligned.
 */
public class NumericalRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public NumericalRenderer() {
		setHorizontalAlignment(RIGHT);
		setVerticalAlignment(TOP);
	}

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		return this;
	}
	
}
