package com.galdevia.client.dataFieldTable.cellRenderers;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default renderer of the text columns of a DataFieldTable: the value as text (a null value as an
 * empty cell), top aligned, in the table's selection colours. The horizontal alignment is left as
 * set, so subclasses may change it before calling getTableCellRendererComponent.
 */
public class TextRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public TextRenderer() {
		setVerticalAlignment(TOP);
	}
}
