/*
 * Renders the attachment column by drawing the cell blank with the base renderer, then setting or
 * clearing the label's icon from the row's has-attachment field in the backing DataFieldTable; the
 * cell's own value is never shown.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Shows a small attachment icon on rows whose string has attachments.
 */
public class STAttachmentCellRenderer extends STDefaultCellRenderer
{
	private static final long serialVersionUID = 1L;

	public STAttachmentCellRenderer()
	{
		super(false);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		// The cast expects a DataFieldTable.WrappedTable; any other JTable throws
		// ClassCastException.
		DataFieldTable tblTable = ((DataFieldTable.WrappedTable)table).getDataFieldTable();

		MapleDataField dataField = tblTable.getRow(row, Repository.STRING_HAS_ATTACHMENT.getName());
		if (component instanceof JLabel)
		{
			// A missing field or a false value clears the icon, so none carries over from an
			// earlier row.
			if (dataField != null && dataField.getValueBool())
			{
				((JLabel)component).setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_ATTACHMENT));
			}
			else
			{
				((JLabel)component).setIcon(null);
			}
		}
		return component;
	}
}
