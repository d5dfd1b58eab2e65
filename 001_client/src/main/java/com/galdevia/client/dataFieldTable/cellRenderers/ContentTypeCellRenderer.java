/*
 * Shows a content type as its name followed by " file". The numeric type is read from the row's
 * named field rather than from the cell value.
 */
package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ContentTypeCellRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1L;

	private DataFieldTable tblData;
	private String fieldName;
	
	public ContentTypeCellRenderer(DataFieldTable tblData, String fieldName) {
		this.tblData = tblData;
		this.fieldName = fieldName;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		MapleDataField fieldContentId = tblData.getRow(row, fieldName);
		// The value is parsed as an int and used as an index into CONTENT_TYPE_NAMES. A
		// non-numeric value throws NumberFormatException, and an index past the array throws
		// ArrayIndexOutOfBoundsException. For example, type 2 shows the third name plus " file".
		int contentType = Integer.parseInt(fieldContentId.getValue());
		setText(Repository.CONTENT_TYPE_NAMES[contentType] + " file");
		
		return this;
	}


}
