/*
 * Chooses one icon per row. A non-empty country code gives that country's flag. An empty code
 * gives the node icon for the row's data type id. A missing field gives the default resource
 * passed to the constructor. The text is cleared, so the cell shows only the icon.
 */
package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FlagIconRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	private DataFieldTable dataFieldTable; 
	private int defaultResourceId;
	
	public FlagIconRenderer(DataFieldTable dataFieldTable, int defaultResId) {
		this.dataFieldTable = dataFieldTable;
		defaultResourceId = defaultResId; 
	}
	
	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		MapleDataField dataField = dataFieldTable.getRow(row, Repository.COUNTRY_CODE.getName());
		
		// A row with no country-code field at all gets the default icon at once.
		if (dataField == null) {
			setIcon(ResourceManager.getResource(defaultResourceId));
			return this;
		}
		
		String countryCode = dataField.getValue();
		
		if (!countryCode.equals("")) {
			setIcon(ResourceManager.getFlagIcon(countryCode));						
		}
		else {
			// An empty country code falls back to the data type's icon, which NodeManager returns
			// when given a null argument.
			dataField = dataFieldTable.getRow(row, Repository.DATA_TYPE_ID.getName());
			
			if (dataField != null) {
				byte dataTypeId = dataField.getValueByte();
				ImageIcon imageIcon = NodeManager.getNodeItem(dataTypeId).getImageIcon(null);
				setIcon(imageIcon);
			}
			else {
				// If the row has neither a country code nor a data type field, the default icon is
				// used.
				setIcon(ResourceManager.getResource(defaultResourceId));			
			}
		}
		

		return this;
	}
	
}
