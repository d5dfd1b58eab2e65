package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.AccessRights;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * 
 * <p>
 * Node item.<br> 
 */

public abstract class NodeItem {

    /**
     * These command strings are shared by subclasses. ActionItem lookups compare them ignoring
     * case.
     */
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_EXPAND_ALL = "expand_all";
    public static final String ACTION_COLLAPSE_ALL = "collapse_all";
    public static final String ACTION_EXPORT_DATAOBJECT = "export_dataobject";
    
    protected int iconResId;
    protected ImageIcon nodeImageIcon;
    /**
     * The overlay variants are built once per node item, so getImageIcon only chooses one per
     * call.
     */
    protected ImageIcon nodeImageIconEditedByOther;
    protected ImageIcon nodeImageIconEditedBySelf;    
    protected ImageIcon nodeImageIconLocked;
    
    protected ActionMenu menu;
    /**
     * Subclasses fill this list. getActionItemsList returns this same list for every data object.
     */
    protected List<ActionItem> actionItems = new ArrayList<ActionItem>();
    
    /**
     * Creates a new node item.
     * @param iconResourceId icon id of the node.
     */
    
    public NodeItem(int iconResourceId) {
    	iconResId = iconResourceId;
		nodeImageIcon = ResourceManager.getResource(iconResourceId);

		nodeImageIconEditedBySelf	= createOverlayIcon(iconResourceId, ResourceManager.RES_ICON_EDITED_BY_SELF);
		nodeImageIconEditedByOther	= createOverlayIcon(iconResourceId, ResourceManager.RES_ICON_EDITED_BY_OTHER);
		nodeImageIconLocked 		= createOverlayIcon(iconResourceId, ResourceManager.RES_ICON_LOCKED_OVERLAY);
		
    	// The menu must exist before subclass constructors call initializePopupMenu, which adds
    	// items to it.
    	menu = new ActionMenu("Action", 'A');
    }

    /**
     * Initializes popup menu.
     */
    
	protected abstract void initializePopupMenu();
	
    /**
     * Creatres an overlay icon.
     * @param resourceId image resource id of the original image.
     * @param overlayResourceId image resource id on overlay.
     * @return Image containing the overlay.
     */
    
	protected ImageIcon createOverlayIcon(int resourceId, int overlayResourceId) {
		// This loads the base image by id again. The overload taking an ImageIcon skips that
		// lookup.
		ImageIcon imageIcon = ResourceManager.getResource(resourceId);
		return GuiUtil.createOverlayIcon(imageIcon, overlayResourceId);
	}

    /**
     * Creatres an overlay icon.
     * @param imageIcon original image icon.
     * @param overlayResourceId image resource id on overlay.
     * @return Image containing the overlay.
     */
    
	protected ImageIcon createOverlayIcon(ImageIcon imageIcon, int overlayResourceId) {
		return GuiUtil.createOverlayIcon(imageIcon, overlayResourceId);
	}

	/**
	 * Returns list of action items that are supported by the node item.
	 * @param dataObject data object with which this node item is associated.
	 * @return list of action items.
	 */
	
	public List<ActionItem> getActionItemsList(DataObject dataObject) {  
		// The dataObject argument is ignored here, so every object gets the same items.
		return actionItems;
	}
	
    /**
     * Creates a view for the node item.
     * @return View.
     */
    
	public View createView() {
		// Null means this node item supplies no view.
		return null;
	}
	
    /**
     * Sets enabled if the specified action item.
     * @param actionCommand action command of the action item.
     * @param enabled true for enabled otherwise false.
     */
    
	protected void setActionItemEnabled(String actionCommand, boolean enabled) { 
		// Only the first item whose command matches, ignoring case, is changed. If nothing
		// matches, the list is left unchanged.
		for (int i = 0 ; i < actionItems.size() ; i++) {
			ActionItem actionItem = actionItems.get(i);
			if (actionItem.getActionCommand().equalsIgnoreCase(actionCommand)) {
				actionItem.setEnabled(enabled);
				break;
			}
		}
	}

    /**
     * Sets visible if the specified action item.
     * @param actionCommand action command of the action item.
     * @param visible true for visible otherwise false.
     */
    
	protected void setActionItemVisible(String actionCommand, boolean visible) { 
		// This uses the same lookup as setActionItemEnabled: only the first match, ignoring case.
		for (int i = 0 ; i < actionItems.size() ; i++) {
			ActionItem actionItem = actionItems.get(i);
			if (actionItem.getActionCommand().equalsIgnoreCase(actionCommand)) {
				actionItem.setVisible(visible);
				break;
			}
		}
	}
	
    /**
     * Adds data to item with specified id.
     * @param parentDataId parent id to which data is added.
     * @param dataTypeId type id.
     * @param childrenDataTypeId id oftyoe children data type id.
     * @param projectId project id to which the data belongs.
     */
    
    public void addData(String parentDataId, byte dataTypeId, byte childrenDataTypeId, String projectId) {

    	DataObject dataObject = DataController.createNewDataObject(parentDataId, dataTypeId, childrenDataTypeId, projectId);
    	// The new object is opened straight away in a child data window.
    	ApplicationEngine.getDesktop().openChildDataWindow(dataObject);
    }
    
    /**
     * Deletes data with specified id.
     * @param selectedNodes nodes that are to be deleted.
     * @return true if nodes are deleted.
     */
    
    public boolean deleteData(List<NodeData> selectedNodes) {
    	
		// The dialog is parented to an open data window when there is one, otherwise to the
		// desktop.
		Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
		if (parentWindow == null)
			parentWindow = ApplicationEngine.getDesktop();
		
		// Only Yes deletes. No, Cancel and any other result return false without changes.
		int res = ApplicationEngine.getDesktop().showYesNoCancelDialog(ApplicationEngine.getLocalText("DELETE_DATA_OBJECTS"), ApplicationEngine.getLocalText("DELETE_DATA_OBJECTS_INFO"), parentWindow);
		switch (res) {
		case JOptionPane.YES_OPTION :
			// close open windows before deleting object.
			for (int i = 0 ; i < selectedNodes.size() ; i++) {
				NodeData nodeData = selectedNodes.get(i);
				ApplicationEngine.getDesktop().closeChildDataWindow(nodeData.getDataId(), true);
			}
			
			String firstParentDataId = null;
			
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			
			// delete objects. parents nodes are refreshed to remove deleted objects.
			for (int i = 0 ; i < selectedNodes.size() ; i++) {
				NodeData nodeData = selectedNodes.get(i);
				DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
				dataObjects.add(dataObject);
				
				// Only the parent of the first selected node is kept. It is reselected after a
				// successful delete.
				if (firstParentDataId == null)
					firstParentDataId = dataObject.getParentDataId();
			}
			
			// On failure, windows already closed above stay closed.
			if (!DataController.deleteDataObjects(dataObjects)) {
				// deletion of object failed.
				return false;
			}

			// The parent is reselected only while DataController still manages it.
			if ((firstParentDataId != null) && (DataController.isDataObjectManaged(firstParentDataId))) {
        		ApplicationEngine.getDesktop().getTreeView().selectNode(firstParentDataId, true, false);
        	}
			return true;
		case JOptionPane.NO_OPTION:
			return false;
		case JOptionPane.CANCEL_OPTION:
			return false;
		default:
			return false;
		}
    }
    
    /**
     * Edits data object.
     * @param selectedNodes selected nodes whose data objects are opened in a child data window.
     */
    
    public void editData(List<NodeData> selectedNodes) {
    	// All selected objects are gathered and opened together in one call.
    	List<DataObject> dataObjects = new ArrayList<DataObject>();
    	for (int i = 0 ; i < selectedNodes.size() ; i++) {
    		NodeData nodeData = selectedNodes.get(i);
			DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
			dataObjects.add(dataObject);
		}
		ApplicationEngine.getDesktop().openChildDataWindow(dataObjects);
    }
    
    /**
     * Refreshes node data.
     * @param nodeData node data.
     */
    
    public void refreshNode(NodeData nodeData) {
    }
    
    /**
     * Shows popup menu.
     * @param e mouse event for the location of the popup menu.
     * @param nodeData node data that was clicked.
     */
    
    public void showPopupMenu(MouseEvent e, NodeData nodeData) {

    	// A node without a data object gets no popup and leaves the selected data unchanged.
    	DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null)
			return;
    	
		// Rights are applied before showing, so items match the clicked object. An empty menu is
		// not shown, but the object is still selected.
		menu.setAccessRights(dataObject.getAccessRights());
    	if (menu.getItemCount() > 0) {
    		menu.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
    	}
    	
		ApplicationEngine.setSelectedData(dataObject);
    }
    
    /**
     * Called when a node is selected.
     * @param nodeData node data which was selected.
     */
    
    public void nodeSelected(NodeData nodeData) {
    	
    	DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		// With no data object, the selected data is set to null and the toolbar action menu is
		// left as it was.
		if (dataObject == null) {
			ApplicationEngine.setSelectedData(dataObject);
			return;
		}
		
		menu.setAccessRights(dataObject.getAccessRights());
    	// The toolbar action menu is replaced by this node's menu, already adjusted to the
    	// object's rights.
    	ApplicationEngine.getDesktop().getMenuAndToolBarManager().setActionMenu(menu.getActionMenu());
		ApplicationEngine.setSelectedData(dataObject);
    }
    
    /**
     * Called when the node will expand.
     * @param nodeData node data for a node that is to be expanded.
     * @return true if node can be expanded otherwise false.
     */
    
    public boolean nodeWillExpand(NodeData nodeData) {
    	// Every node may expand unless a subclass overrides this.
    	return true;
    }
    
    /**
     * Node double clicked.
     * @param nodeData node data that was double clicked.
     */
    
	public void nodeDoubleClicked(NodeData nodeData) {
		
		// Nodes without a data id, or whose object is unknown, do nothing on double-click.
		if (nodeData.getDataId() == null)
			return;
		
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null)
			return;
		
		// no access no view.
		if (dataObject.getAccessRights().getEditRight() == false)
			return;

        // The window is opened before the object becomes the selected data.
        ApplicationEngine.getDesktop().openChildDataWindow(dataObject);
		ApplicationEngine.setSelectedData(dataObject);
	}

    /**
     * Returns true if a certain node will support specific set of action.
     * This method is used by controller to check if certain action is supported
     * by node and if it can be performed.
     * @param nodeData node with which the action is intended to be performed.
     * @param nodeDataToBeDroped node to be dropped.
     * @return true if the action is suppoted otherwise false.
     */
    
    public boolean isSupported(NodeData nodeData, NodeData nodeDataToBeDroped) {

    	// A drop is allowed only when both objects exist and the target has edit and add rights.
    	// The target's child type id must also equal the dropped object's type id.
    	DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		DataObject dataObjectToBeDroped = DataController.getDataObject(nodeDataToBeDroped.getDataId());
    	if ((dataObject == null) || (dataObjectToBeDroped == null))
			return false;
		
    	AccessRights accessRights = dataObject.getAccessRights();
    	if (!accessRights.getEditRight())
    		return false;

		if (!accessRights.getAddRight())
			return false;
        
		// A child type id of 0 rejects every drop.
		if (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_UNSPECIFIED)
			return false;
        
		if (dataObject.getChildrenDataTypeId() != dataObjectToBeDroped.getDataTypeId())
			return false;
		
		return true;
    }
    
    /**
     * Moves the specified nodes to the node whose id is specified.
     * @param targetNodeData id of the node where items will be moved to, may be null.
     * @param selectedNodes nodes to be dropped.
     * @return true if move was sucessful.
     */
    
    public boolean moveNodes(NodeData targetNodeData, List<NodeData> selectedNodes) {
    	
		Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
		if (parentWindow == null)
			parentWindow = ApplicationEngine.getDesktop();
		
		DataObject targetNodeDataObject = (targetNodeData == null) ? null : DataController.getDataObject(targetNodeData.getDataId());
		
		int res = 0;
		
		// Any exception here, such as an empty selection or a missing data object, returns false
		// before any move.
		try {
			DataObject sourceDataObject = DataController.getDataObject(selectedNodes.get(0).getDataId());		
			
			// Only the first selected object decides between the cross-project warning for type
			// ids 9 and 6 and the normal prompt.
			if (targetNodeDataObject.getProjectId().equals(sourceDataObject.getProjectId()) == false &&
					(sourceDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER ||
					 sourceDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)) {
				// display warning about moving strings between projects.
				res = ApplicationEngine.getDesktop().showYesNoDialog(ApplicationEngine.getLocalText("MOVE_DATA_OBJECTS"), "You are about to move strings from one project to another. Please note that "
						+ "custom field data will be lost when doing this.\n" +
						"String Types and Languages will be moved, but you then first need to create them in the target project.\n" +
						"As an alternative you can use the string export/import function. This way all columns/meta-data can be moved from one project to another.\n\n" +
						"Are you sure you want to move the selected item(s)?", parentWindow);

			} else
				res = ApplicationEngine.getDesktop().showYesNoDialog(ApplicationEngine.getLocalText("MOVE_DATA_OBJECTS"), ApplicationEngine.getLocalText("MOVE_DATA_OBJECTS_INFO"), parentWindow);
			
		} catch (Exception e) {
			// ignore exception, e.g. when no node is selected.
			return false;
		}
		
		// Only NO_OPTION stops the move. Every other dialog result continues.
		switch (res) {
		case JOptionPane.NO_OPTION:
			return false;
		default:
			break;
		}
		
		List<String> dataIds = new ArrayList<String>();
		
		// Nodes without edit right are left out of the move list silently rather than failing the
		// move.
		for (int i = 0 ; i < selectedNodes.size() ; i++) {
			NodeData nodeData = selectedNodes.get(i);
			
			String dataId = nodeData.getDataId();

			if (DataController.getDataObject(dataId).getAccessRights().getEditRight() == false) // check access rights before moving!
				// do not add data id to move list.
				continue;
			
			dataIds.add(dataId);
		}
				
		// make sure that the selected nodes are not moved to one of their sub-folders.
		for (int i = 0 ; i < selectedNodes.size() ; i++) {
			NodeData nodeData = selectedNodes.get(i);
			DataObject nodeDataObject = DataController.getDataObject(nodeData.getDataId());
						
			// One selected node under the target cancels the whole move. This includes nodes left
			// out for missing rights.
			if (targetNodeDataObject.isAncestorOf(nodeData.getDataId())) {
				// may not move folder to sub-folder
				ApplicationEngine.getDesktop().outputMessageBox("Information", "You may not move a folder to one of its own sub-folders!\n'" + targetNodeDataObject.getDataName() + "' is a sub-folder of '" + nodeDataObject.getDataName() + "'.");
				return false;
			}
		}
		
		// The controller's result is returned as is. The id list may be empty here.
		return DataController.moveDataObjects(dataIds, targetNodeData.getDataId());
    }
    
    /**
     * Copies data to item with specified id.
     * @param nodeData node data which is the new parent of the data that is copied.
     * @param selectedNodes nodes to be copied to new parent.
     * @return always true.
     */
    
    public boolean copyNodes(NodeData nodeData, List<NodeData> selectedNodes) {
    	// Copying does nothing here and always reports success.
    	return true;
    }

    /**
     * Sets up the static child nodes of a parent node.
     * @param parentNodeData parent node data.
     */
    
    public void setupStaticChildNodes(NodeData parentNodeData) {
    }
        
    /**
     * Method invoked when an action occurs.
     * @param e action event.
     */
    
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Returns an icon that depicts a tree node state of the node item
     * according to node data.
     * @param nodeData node data.
     * @return image icon.
     */
    
    public ImageIcon getImageIcon(NodeData nodeData) {
    	// Null node data, a null data id or an unknown object all fall back to the plain icon.
    	if (nodeData == null)
    		return nodeImageIcon;
    	
    	if (nodeData.getDataId() == null)
    		return nodeImageIcon;
    	
    	DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
    	if (dataObject == null)
    		return nodeImageIcon;
    	
    	// status 1: edited
    	if (dataObject.getStatus() == Repository.DATA_STATE_EDITED) {
    		// If the connection's sec id equals the object's modified-by value, it shows as edited
    		// by self. Otherwise it shows as edited by another.
    		if (dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy()))
    			return nodeImageIconEditedBySelf;
    		return nodeImageIconEditedByOther;
    	}
    	
    	// status 3: locked
    	if (dataObject.getStatus() == Repository.DATA_STATE_LOCKED) {
    		return nodeImageIconLocked;
    	}
    	
    	return nodeImageIcon;
    }
    
    /**
     * Returns text for the node item according to node data.
     * @param nodeData node data.
     * @return node text.
     */
    
    public String getNodeText(NodeData nodeData) {
    	if (nodeData == null)
    		return null;
    	
    	return nodeData.getNodeName();
    }

    /**
     * Creates popup menu for copy and paste operation.
     * @param menu option menu.
     * @param cut true if cut action is to be created.
     * @param copy true if copy action is to be created.
     * @param paste true if paste action is to be created.
     * @param refresh true if refresh action is to be created.
     */
    
	protected void createCopyAndPasteRefreshMenuItems(ActionMenu menu, boolean cut, boolean copy, boolean paste, boolean refresh) {
    	
    	// Cut, Copy and Paste use the platform's menu shortcut key, for example Ctrl on Windows
    	// and Command on macOS.
    	if (cut)
    	    menu.addMenuItem("Cut", "cut", ApplicationEngine.getDesktop(), ResourceManager.getResource(ResourceManager.RES_ICON_CUT), KeyStroke.getKeyStroke('X', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 4, false, true);
    	
    	if (copy)
    	    menu.addMenuItem("Copy", "copy", ApplicationEngine.getDesktop(), ResourceManager.getResource(ResourceManager.RES_ICON_COPY), KeyStroke.getKeyStroke('C', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 3, false, true);
    	
    	if (paste)
    	    menu.addMenuItem("Paste", "paste", ApplicationEngine.getDesktop(), ResourceManager.getResource(ResourceManager.RES_ICON_PASTE), KeyStroke.getKeyStroke('V', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 3, false, true);
    	
    	// A single separator follows the clipboard group when at least one of its items was added.
    	if (cut || copy || paste) {
    		menu.addSeparator(false, true);
    	}   	
    	
    	if (refresh) {
	        // Refresh is bound to F5 with no modifier key.
	        menu.addMenuItem("Refresh", NodeItem.ACTION_REFRESH, ApplicationEngine.getDesktop(), ResourceManager.RES_ICON_REFRESH, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), 0);
    		menu.addSeparator();
    	}
    	
    	// The export entry comes last and is added only for root administrators, independent of
    	// the flags.
    	if (ApplicationEngine.isRootAdministrator()) { // rootadministrators only:
	        menu.addMenuItem("Export DataObject", NodeItem.ACTION_EXPORT_DATAOBJECT, ApplicationEngine.getDesktop(), ResourceManager.RES_ICON_EXPORT, null, 0);
    		menu.addSeparator();
    	}
	}
}
