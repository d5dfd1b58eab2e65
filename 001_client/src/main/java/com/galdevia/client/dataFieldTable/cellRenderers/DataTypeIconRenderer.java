package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cell value is a data type id as text, for example "1" for a user or "2" for a group. The
 * cell shows the icon of that data type's node and no text.
 */
public class DataTypeIconRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		// The renderer is shared by all cells of the column, so the previous cell's icon is
		// cleared first. Empty and unknown ids leave the cell blank.
		setIcon(null);
		
		if (value == null || value.toString().equals("")) {
			return this;
		}
		
		NodeItem nodeItem = NodeManager.getNodeItem(StringUtility.stringToByte(value.toString()));
		if (nodeItem != null) {
			setIcon(nodeItem.getImageIcon(null));
		}
		
		return this;
	}
	
}
