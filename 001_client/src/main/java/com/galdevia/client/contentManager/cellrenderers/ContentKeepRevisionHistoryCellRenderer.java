/*
 * Table cell renderer that shows an OK icon when the row's keep-revision-history field holds the
 * text "true", and a cancel icon otherwise, with no cell text.
 */
package com.galdevia.client.contentManager.cellrenderers;

import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the column showing whether the revision history is kept
 */
public class ContentKeepRevisionHistoryCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private DataFieldTable tblData;
	
	public ContentKeepRevisionHistoryCellRenderer(DataFieldTable tblData)
	{
		this.tblData = tblData;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Passes an empty string instead of value, so the default renderer sets colours and
		// borders but draws no text; the icon alone carries the state.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		
		// Reads the field from the DataFieldTable by row index rather than using the cell value.
		MapleDataField fieldContentId = tblData.getRow(row, Repository.CONTENT_KEEP_REVISION_HISTORY.getName());
		
		String keepRevHist = fieldContentId.getValue();
		
		ImageIcon icon;
		// Any value other than exactly "true", such as "TRUE" or "false", gets the cancel icon.
		if (keepRevHist.equals("true"))
			icon = ResourceManager.getResource(ResourceManager.RES_ICON_OK);
		else
			icon = ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL);
		setIcon(icon);
		
		// The same renderer instance is returned for every cell, as DefaultTableCellRenderer is
		// built to be reused.
		return this;
	}
}
