/*
 * Renders text values, with the first row set in bold through HTML. When the flag is set, "
 * (Source Language)" is appended to that row.
 */
package com.galdevia.client.dataFieldTable.cellRenderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SourceLanguageBoldCellRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1L;

	private boolean markSourceLanguage;
	
	public SourceLanguageBoldCellRenderer(boolean markSourceLanguage) {
		this.markSourceLanguage = markSourceLanguage;
	}
	
	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		
		// A null value leaves the cell empty, because the base call was given "".
		if (value == null) return this;
		
		// The cast assumes String values; any other type throws ClassCastException.
		String textValue = (String) value;
		
		// Only row 0 gets the HTML bold wrapper and the optional marker.
		if (row == 0) {
			String text = "<html><b>" + textValue; 
			if (markSourceLanguage) text += " (Source Language)";
			text += "</b></html>";
			setText(text);
		} else {
			setText(textValue);
		}
		
		return this;
	}
}
