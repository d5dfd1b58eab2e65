/*
 * Puts a content item into the system tree. The constructor builds a delete-overlay icon and then
 * a popup menu whose content items send their commands back to this node's actionPerformed. When a
 * popup is requested, showPopupMenu enables or disables each item from ContentManager's verdict on
 * the whole current tree selection, shows the menu, and marks the clicked object as the selected
 * data. actionPerformed reads the selection again, hands the command to ContentManager or to the
 * inherited edit and delete helpers, then asks the content center view to update. getImageIcon
 * layers the out-of-date and edit or lock states into the tree icon.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.ContentActionsAllowed;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.ContentSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.content.ContentCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.AccessRights;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * The content node represents a content item
 */
public class ContentNode extends NodeItem implements ActionListener
{
	/**
	 * Command strings carried by the menu items' action events; actionPerformed compares them
	 * against the event's command to pick the operation, most of them case-insensitively.
	 */
	public static final String ACTION_EDIT_CONTENT = "edit_content";
	public static final String ACTION_DELETE_CONTENT = "delete_content";
	public static final String ACTION_GET_LATEST_CONTENT = "get_latest_content";
	public static final String ACTION_CHECKIN_CONTENT = "checkin_content";
	public static final String ACTION_CHECKOUT_CONTENT = "checkout_content";
	public static final String ACTION_REVERT_CONTENT = "revert_content";
	public static final String ACTION_OPEN_CONTENT = "open_content";
	public static final String ACTION_RENAME_CONTENT = "rename_content";
	public static final String ACTION_TOGGLE_KEEP_REVISION_HISTORY = "toggle_keep_revision_history";
	
	/**
	 * Content icon with the delete overlay on top, built once in the constructor and reused as the
	 * delete menu item's icon.
	 */
	private ImageIcon nodeImageIconDelete;

	/**
	 * Handles kept so that setMenuChoices can switch both the popup entry and the action-menu
	 * entry of each item on every popup.
	 */
	private ActionMenu.ActionMenuItem getLatestRevision;
	private ActionMenu.ActionMenuItem checkIn;
	private ActionMenu.ActionMenuItem checkOut;
	private ActionMenu.ActionMenuItem deleteItem;
	private ActionMenu.ActionMenuItem revertItem;
	private ActionMenu.ActionMenuItem renameItem;
	private ActionMenu.ActionMenuItem openItem;
	
	private ActionMenu.ActionMenuItem toggleRevHistoryItem;

	
	public ContentNode()
	{
		super(ResourceManager.RES_ICON_CONTENT);
		// Must be built before initializePopupMenu runs, because the delete item takes this icon;
		// swapping the two calls would hand that item a null icon.
		nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		initializePopupMenu();
	}
	
	
	@Override
	protected void initializePopupMenu()
	{
		// Each item registers this node as its listener, so a click arrives in actionPerformed
		// with the item's ACTION_ constant as the command.
		getLatestRevision = menu.addMenuItem("Get Latest Revision...", ACTION_GET_LATEST_CONTENT, this, ResourceManager.RES_ICON_GET_CONTENT, null, 4);
		menu.addSeparator();

		checkIn = menu.addMenuItem("Check in Content", ACTION_CHECKIN_CONTENT, this, ResourceManager.RES_ICON_CONTENT, null, 2);
		checkOut = menu.addMenuItem("Check out Content", ACTION_CHECKOUT_CONTENT, this, GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_CONTENT, ResourceManager.RES_ICON_EDITED_BY_SELF), null, 2);
		revertItem = menu.addMenuItem("Revert Content...", ACTION_REVERT_CONTENT, this, ResourceManager.RES_ICON_REVERT, null, 4);
		renameItem = menu.addMenuItem("Rename Content...", ACTION_RENAME_CONTENT, this, ResourceManager.RES_ICON_CONTENT, null, 2);
	
		menu.addSeparator();
		
		openItem = menu.addMenuItem("Open...", ACTION_OPEN_CONTENT, this, ResourceManager.RES_ICON_OK, null, 1);
		menu.addSeparator();
		
		deleteItem = menu.addMenuItem("Delete Content...", ACTION_DELETE_CONTENT, this, nodeImageIconDelete, null, 4);
		menu.addSeparator();
		
		toggleRevHistoryItem = menu.addMenuItem("Toggle Revision History setting", ACTION_TOGGLE_KEEP_REVISION_HISTORY, this, ResourceManager.RES_ICON_HISTORY, null, 1);
		menu.addSeparator();
		
		createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
	}
	
	
	@Override
	public void showPopupMenu(MouseEvent e, NodeData nodeData)
	{
		// The popup is built for the clicked node's data; if DataController no longer holds that
		// object, no menu is shown at all.
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return;
		boolean checkedIn = (dataObject.getStatus() == Repository.DATA_STATE_NORMAL);
		// Checked out by me means the connection manager's getSecId value equals the object's
		// getModifiedBy value.
		boolean checkedOutByMe = dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy());
		setMenuChoices(dataObject.getAccessRights(), checkedIn, checkedOutByMe);
		// Items are enabled before the menu is shown so its first paint matches the selection; the
		// clicked object becomes the application's selected data afterwards.
		menu.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		ApplicationEngine.setSelectedData(dataObject);
	}

	
    @Override
    public void nodeSelected(NodeData nodeData)
    {
        super.nodeSelected(nodeData);
    }
	
	
	
	/**
	 * Enablement is decided for every selected tree node at once, not only the clicked one: the
	 * data ids of the whole selection go to ContentManager.getAllowedActions, and each flag of the
	 * result is copied onto both the popup entry and the action-menu entry of the matching item.
	 * Open is enabled whatever the selection holds.
	 */
	private void setMenuChoices(AccessRights accessRights, boolean checkedIn, boolean checkedOutByMe)
	{
		List<String> contentIds = new ArrayList<String>();
		for (int i = 0; i < ApplicationEngine.getSelectedTreeNodes().size(); i++)
		{
			String contentId = ApplicationEngine.getSelectedTreeNodes().get(i).getDataId();
			contentIds.add(contentId);
		}
		ContentActionsAllowed actionsAllowed = ContentManager.getAllowedActions(contentIds);

		getLatestRevision.getPopMenuItem().setEnabled(actionsAllowed.getLatestRevision);
		getLatestRevision.getActMenuItem().setEnabled(actionsAllowed.getLatestRevision);
		
		checkIn.getPopMenuItem().setEnabled(actionsAllowed.checkIn);
		checkIn.getActMenuItem().setEnabled(actionsAllowed.checkIn);
		
		checkOut.getPopMenuItem().setEnabled(actionsAllowed.checkOut);
		checkOut.getActMenuItem().setEnabled(actionsAllowed.checkOut);
		
		deleteItem.getPopMenuItem().setEnabled(actionsAllowed.delete);
		deleteItem.getActMenuItem().setEnabled(actionsAllowed.delete);
		
		revertItem.getPopMenuItem().setEnabled(actionsAllowed.revert);
		revertItem.getActMenuItem().setEnabled(actionsAllowed.revert);

		renameItem.getPopMenuItem().setEnabled(actionsAllowed.rename);
		renameItem.getActMenuItem().setEnabled(actionsAllowed.rename);

		toggleRevHistoryItem.getPopMenuItem().setEnabled(actionsAllowed.toggleKeepRevisionHistory);
		toggleRevHistoryItem.getActMenuItem().setEnabled(actionsAllowed.toggleKeepRevisionHistory);
		
		openItem.getPopMenuItem().setEnabled(true);
		openItem.getActMenuItem().setEnabled(true);
	}

	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		// Commands act on the current tree selection, not on the node the popup was opened for.
		// The first selected node supplies selectedObject, which drives the toggle, the rename and
		// the final view update.
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();

		// An empty or null selection, or a first id with no data object, ends the call before the
		// wait cursor is set, so no cursor needs resetting.
		if (selectedNodes == null) return;
		if (selectedNodes.size() == 0) return;
		
		NodeData nodeData = selectedNodes.get(0);
		DataObject selectedObject = DataController.getDataObject(nodeData.getDataId());
		if (selectedObject == null) return;

		// Every branch below reaches setCursorNormal, the open branch through its own early
		// return.
		ApplicationEngine.setCursorWait(null);
		if (actionCommand.equalsIgnoreCase(ACTION_EDIT_CONTENT))
		{
			editData(selectedNodes);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_CONTENT))
		{
			// Local files go through ContentManager.deleteFiles only when deleteData returns true
			// for the selection.
			if (deleteData(selectedNodes))
			{
				List<DataObject> dataObjects = new ArrayList<DataObject>();
				for (int i = 0; i < selectedNodes.size(); i++)
				{
					String contentId = selectedNodes.get(i).getDataId();
					DataObject dataObject = DataController.getDataObject(contentId);
					dataObjects.add(dataObject);
				}
				ContentManager.deleteFiles(dataObjects, false);
			}
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_GET_LATEST_CONTENT))
		{
			// Every selected id is resolved and passed in one list, so ContentManager gets the
			// latest revisions for the whole selection in a single call.
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < selectedNodes.size(); i++)
			{
				String contentId = selectedNodes.get(i).getDataId();
				DataObject dataObject = DataController.getDataObject(contentId);
				dataObjects.add(dataObject);
			}
			ContentManager.getLatestRevision(dataObjects);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_CHECKIN_CONTENT))
		{
			// Check-in is filtered per object. It needs edit rights, a state other than normal,
			// and a getModifiedBy matching this connection's id; objects failing any test are
			// skipped without a message.
			for (int i = 0; i < selectedNodes.size(); i++)
			{
				String contentId = selectedNodes.get(i).getDataId();
				DataObject  dataObject = DataController.getDataObject(contentId);

				if (dataObject != null && dataObject.getAccessRights().getEditRight())
				{
					boolean checkedOutByMe = dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy());
					boolean checkedIn = (dataObject.getStatus() == Repository.DATA_STATE_NORMAL);
					if (!checkedIn && checkedOutByMe)
					{					
						ContentManager.checkIn(dataObject);
					};
				}
			}
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_CHECKOUT_CONTENT))
		{
			// Check-out needs edit rights and the normal state; other selected objects are skipped
			// without a message.
			for (int i = 0; i < selectedNodes.size(); i++)
			{
				String contentId = selectedNodes.get(i).getDataId();
				DataObject  dataObject = DataController.getDataObject(contentId);
				if (dataObject != null && dataObject.getAccessRights().getEditRight())
				{
					boolean checkedIn = (dataObject.getStatus() == Repository.DATA_STATE_NORMAL);
					if (checkedIn)
						ContentManager.checkOut(dataObject);
				}
			}
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_REVERT_CONTENT))
		{
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < selectedNodes.size(); i++)
			{
				String contentId = selectedNodes.get(i).getDataId();
				DataObject dataObject = DataController.getDataObject(contentId);
				dataObjects.add(dataObject);
			}
			ContentManager.revertFiles(dataObjects);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_OPEN_CONTENT))
		{
			// Open restores the cursor and returns early, so the center-view update at the end
			// does not run for it.
			List<DataObject> contentObjects = new ArrayList<DataObject>();
			for (int i = 0; i < selectedNodes.size(); i++)
			{
				String contentId = selectedNodes.get(i).getDataId();
				DataObject dataObject = DataController.getDataObject(contentId);
				contentObjects.add(dataObject);
			}
			ContentManager.openContent(contentObjects);
			ApplicationEngine.setCursorNormal(null);
			return;
		}
		else if (actionCommand.equals(ACTION_TOGGLE_KEEP_REVISION_HISTORY))
		{
			// The new flag is the inverse of the first selected object's flag, and it is written
			// to every editable selected object, so a mixed selection ends up uniform. For
			// example, if the first object keeps history, every editable one is set to false.
			boolean keepRevHist = selectedObject.getDataValueBool(Repository.CONTENT_KEEP_REVISION_HISTORY);
			for (int i = 0; i < selectedNodes.size(); i++)
			{
				String contentId = selectedNodes.get(i).getDataId();
				DataObject dataObject = DataController.getDataObject(contentId);
				if (dataObject != null && dataObject.getAccessRights().getEditRight())
				{
					ContentManager.setKeepRevisionHistoryFlag(dataObject, !keepRevHist);
				}
			}
		}
		else if (actionCommand.equals(ACTION_RENAME_CONTENT))
		{
			// Rename acts only on the first selected object, and only when that object carries
			// edit rights.
			if (selectedObject.getAccessRights().getEditRight())
			{
				ContentManager.renameFile(selectedObject);
			}
		}
		
		// After each command other than open, the content center view, when one exists, is asked
		// to update for the first selected object.
		ContentCenterView centerView = ContentManager.getContentCenterView();
		if (centerView != null)  centerView.updateIfNeeded(selectedObject);
		
		ApplicationEngine.setCursorNormal(null);
	}


	@Override
	public ImageIcon getImageIcon(NodeData nodeData)
	{
		// Missing node data, a missing data object or a missing snapshot fall back to the plain
		// content icon.
		if (nodeData == null) return nodeImageIcon;
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return nodeImageIcon;

		ContentSnapshot snapshot = (ContentSnapshot) dataObject.getSnapshotData();
		if (snapshot == null) return nodeImageIcon;
		
		ImageIcon icon;
		// The base is the normal icon when the snapshot is up to date and the out-of-date icon
		// otherwise; the state overlay below is drawn on top of whichever was chosen.
		if (snapshot.isUpToDate())
			icon = nodeImageIcon;
		else
			icon = ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT_OUT_OF_DATE);
		
		if (dataObject.getStatus() == Repository.DATA_STATE_EDITED)
		{
			// An edit by this connection gets the self overlay, an edit by any other id gets the
			// other overlay; the locked state has an overlay of its own.
			if (dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy())) // checked out
				icon = createOverlayIcon(icon, ResourceManager.RES_ICON_EDITED_BY_SELF);
			else
				icon = createOverlayIcon(icon, ResourceManager.RES_ICON_EDITED_BY_OTHER);			
		}
		else if (dataObject.getStatus() == Repository.DATA_STATE_LOCKED) // locked
		{
			icon = createOverlayIcon(icon, ResourceManager.RES_ICON_LOCKED_OVERLAY);
		}
		
		return icon;
	}
}
