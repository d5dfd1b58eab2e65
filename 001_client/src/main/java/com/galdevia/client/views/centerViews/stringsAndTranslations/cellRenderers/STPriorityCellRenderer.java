/*
 * Turns a row's priority into an icon: no icon for normal priority, a high-priority icon, or an X
 * icon for strings marked as needing no translation. The cell text is always blank.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class STPriorityCellRenderer extends STDefaultCellRenderer
{
	private static final long serialVersionUID = 1L;

	public STPriorityCellRenderer()
	{
		super(false);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		
		DataFieldTable tblTable = ((DataFieldTable.WrappedTable)table).getDataFieldTable();		
		
		// The priority is read from the row's STRING_PRIORITY field by name, so it does not depend
		// on the value or the column this renderer is given.
		MapleDataField fieldPrio = tblTable.getRow(row, Repository.STRING_PRIORITY.getName());
		if (component instanceof JLabel)
		{
			int priority = fieldPrio.getValueInt();
			
			// A priority that matches none of the three cases leaves the icon as the base renderer
			// set it.
			switch (priority)
			{
			case Repository.TRANS_PRIO_NORMAL: // No Priority
				((JLabel)component).setIcon(null);
				break;
			case Repository.TRANS_PRIO_HIGH:
				((JLabel)component).setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_HIPRIO_TINY));
				break;				
			case Repository.TRANS_PRIO_NO_TRANSLATION:
				((JLabel)component).setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_X_TINY));
				break;
			}
		}
		return component;
	}
}
