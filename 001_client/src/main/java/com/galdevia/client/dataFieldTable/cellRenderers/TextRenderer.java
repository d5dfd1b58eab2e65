package com.galdevia.client.dataFieldTable.cellRenderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default renderer of the text columns of a DataFieldTable: the value as text, top aligned, in the
 * table's selection colours. The horizontal alignment is left as set, so subclasses may change
 * it before calling this method.
 */
public class TextRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public TextRenderer() {
		setVerticalAlignment(TOP);
	}

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		// A null value is shown as an empty cell.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		return this;
	}
	
}
