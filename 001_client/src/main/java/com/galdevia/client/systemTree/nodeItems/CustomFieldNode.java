/*
 * Puts a custom field into the system tree, offering edit and delete both as action items and as
 * popup entries. Every entry sends its command to this node's actionPerformed, which passes the
 * current tree selection to the inherited editData or deleteData while a wait cursor shows.
 * getImageIcon chooses the icon from the field type in the fetched snapshot and overlays the edit
 * or lock state.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The custom field node represents a custom field item
 */
public class CustomFieldNode extends NodeItem implements ActionListener
{

	public static final String ACTION_EDIT_CUSTOM = "edit_custom";
	public static final String ACTION_DELETE_CUSTOM = "delete_custom";
	
	private ImageIcon nodeImageIconDelete;

	public CustomFieldNode()
	{
		super(ResourceManager.RES_ICON_CUSTOM);
		// Built before both lists are filled, because each list uses this icon for its delete
		// entry.
		nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		initializeActionItemsList();
		initializePopupMenu();
	}
	
	
	protected void initializeActionItemsList()
	{
		// Reuses the node icon and the delete-overlay icon, so the constructor must set
		// nodeImageIconDelete before calling this.
		actionItems.add(new ActionItem(nodeImageIcon, "Edit this Custom Field", ACTION_EDIT_CUSTOM, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete, "Delete this Custom Field", ACTION_DELETE_CUSTOM, 4));
	}


	@Override
	protected void initializePopupMenu()
	{
		// Copy, paste and refresh entries are added first, so they sit above edit and delete in
		// the popup.
		createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
		
		// Edit takes E plus the platform's menu shortcut modifier, read from the default toolkit
		// (Ctrl on most systems, Command on macOS).
		menu.addMenuItem("Edit Custom Field...", ACTION_EDIT_CUSTOM, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
		menu.addMenuItem("Delete Custom Field...", ACTION_DELETE_CUSTOM, this, nodeImageIconDelete, null, 4);
	}


	@Override
	public ImageIcon getImageIcon(NodeData nodeData)
	{
		if (nodeData == null) return nodeImageIcon;
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return nodeImageIcon;
		
		ImageIcon ic = null;
		// Before the snapshot is fetched the generic custom-field icon is used. Once it is
		// fetched, the field type selects a text, checkbox, dropdown or editable-dropdown icon,
		// and both plain dropdown kinds share one icon.
		if(dataObject.isSnapshotFetched())
		{
			CustomFieldSnapshot customField = (CustomFieldSnapshot) dataObject.getSnapshotData();
			if (customField == null)
				return nodeImageIcon;
			Integer fieldType = customField.getCustomFieldType();
			if (fieldType == Repository.CUSTOM_FIELDTYPE_TEXTFIELD)
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_FIELD_TEXT);
			else if (fieldType == Repository.CUSTOM_FIELDTYPE_CHECKBOX)
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_FIELD_CHECK);
			else if ((fieldType == Repository.CUSTOM_FIELDTYPE_DROPDOWN) || (fieldType == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN))
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_FIELD_DROP);
			else if (fieldType == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN)
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_FIELD_DROP_EDIT);
		}
		else
			ic = nodeImageIcon;
		
		// The edit or lock overlay goes on top of the base chosen above. An edit whose
		// getModifiedBy equals this connection's getSecId gets the self overlay; any other editor
		// gets the other overlay.
		if (dataObject.getStatus() == Repository.DATA_STATE_EDITED)
		{
			if (dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy())) // checked out
				return createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_SELF);
			else
				return createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_OTHER);			
		}
		else if (dataObject.getStatus() == Repository.DATA_STATE_LOCKED) // locked
			return createOverlayIcon(ic, ResourceManager.RES_ICON_LOCKED_OVERLAY);

		return ic;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();

		// The selection list is handed as read to editData or deleteData, with the wait cursor set
		// around that call.
		ApplicationEngine.setCursorWait(null);

		if (actionCommand.equalsIgnoreCase(ACTION_EDIT_CUSTOM))
		{
			editData(selectedNodes);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_CUSTOM))
		{
			deleteData(selectedNodes);
		}

		ApplicationEngine.setCursorNormal(null);
	}
}
