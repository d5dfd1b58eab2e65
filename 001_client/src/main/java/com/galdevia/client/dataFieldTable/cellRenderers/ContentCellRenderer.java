/*
 * Draws the icon for a content row. It reads the row's content id, fetches that content's data
 * object, and picks the given resource icon when the snapshot is up to date or the out-of-date
 * icon when it is not. When the object is in the edited state, an overlay is added to show whether
 * the editing user matches this connection's id. The cell shows only the icon and no text.
 */
package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.ContentSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ContentCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * Resource id of the icon used for up-to-date content.
	 */
	private int resourceId;
	private DataFieldTable tblData;
	
	public ContentCellRenderer(DataFieldTable tblData, int resourceId) {
		this.resourceId = resourceId;
		this.tblData = tblData;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// An empty string is passed so the base class sets colours and selection but leaves the
		// text blank.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		// The content id comes from the table row rather than from the cell value, so the renderer
		// gives the same result in any column.
		MapleDataField fieldContentId = tblData.getRow(row, Repository.CONTENT_ID.getName());
		String contentId = fieldContentId.getValue();
		
		DataObject dataObject = DataController.getDataObject(contentId);
		ContentSnapshot snapshot = (ContentSnapshot)dataObject.getSnapshotData();
	
		ImageIcon icon;
		
		if (snapshot.isUpToDate()) {
			icon = ResourceManager.getResource(resourceId);
		}
		else {
			icon = ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT_OUT_OF_DATE);			
		}
		
		if (dataObject.getStatus() == Repository.DATA_STATE_EDITED) {
			// check if content is edited by self or other user

			if (dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy())) {
				// The overlay goes on top of whichever base icon was chosen, so a single icon
				// shows both staleness and edit state.
				icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_EDITED_BY_SELF.intValue());
			}
			else {
				icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_EDITED_BY_OTHER.intValue());
			}
		}
		
		setIcon(icon);

		return this;
	}

}
