/*
 * Tree node for a server host. Its popup lets the built-in administrator create group, user and
 * domain folders, and action events connect, disconnect or add those folders for the first
 * selected node. Static child nodes come from the server node item, so a host gets the same fixed
 * children as that node. Showing the popup and selecting the node both look up the node's
 * DataObject and call setMenuStates first.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.server.common.Repository;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

public class ServerHostNode extends NodeItem implements ActionListener {

	/**
	 * Action commands for the three folder entries. actionPerformed matches them case-sensitively.
	 */
	public static final String ACTION_ADD_GROUP_FOLDER = "add_group_folder";

	public static final String ACTION_ADD_USER_FOLDER = "add_user_folder";

	public static final String ACTION_ADD_DOMAIN_FOLDER = "add_domain_folder";
	
	public ServerHostNode() {
		super(ResourceManager.RES_ICON_SERVER_HOST);
		initializePopupMenu();		
	}
	
	@Override
	protected void initializePopupMenu() {
       // Folder creation is offered only to the built-in administrator account
       if(ApplicationEngine.getLoggedInUserId().equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD")){
    	   menu.addMenuItem("New Group Folder...", ACTION_ADD_GROUP_FOLDER, this, ResourceManager.RES_ICON_FOLDER_GROUP, null, 3);
			menu.addMenuItem("New User Folder...", ACTION_ADD_USER_FOLDER, this, ResourceManager.RES_ICON_FOLDER_USER, null, 3);
			menu.addMenuItem("New Domain Folder...", ACTION_ADD_DOMAIN_FOLDER, this, ResourceManager.RES_ICON_FOLDER_DOMAIN, null, 3);
			menu.addSeparator();
			// The administrator gets all four flags set, while every other user gets only the last
			// one.
			createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
       }else{
    	   createCopyAndPasteRefreshMenuItems(menu, false, false, false, true);
       }
       
	}

	/**
	 * Delegates to the item registered under NODE_TYPE_SERVER, passing this host's node data as
	 * the parent.
	 */
	@Override
	public void setupStaticChildNodes(NodeData parentNodeData) {
		NodeItem nodeItemRepository = NodeManager.getNodeItem(NodeManager.NODE_TYPE_SERVER);
		nodeItemRepository.setupStaticChildNodes(parentNodeData);
	}
	
	/**
	 * If the node's DataObject cannot be found, the popup is not shown at all.
	 */
	@Override
	public void showPopupMenu(MouseEvent e, NodeData selectedNode){
		DataObject selectedDataObject = DataController.getDataObject(selectedNode.getDataId());
		if(selectedDataObject == null) return;
	
		setMenuStates(selectedDataObject);
		super.showPopupMenu(e, selectedNode);
		
	}

	/**
	 * Unlike showPopupMenu, selection always reaches the base class, even when no DataObject is
	 * found.
	 */
	@Override
	public void nodeSelected(NodeData nodeData) {
	
		DataObject selectedDataObject = DataController.getDataObject(nodeData.getDataId());
		if(selectedDataObject != null) setMenuStates(selectedDataObject);
		super.nodeSelected(nodeData);
		
	}

	private void setMenuStates(DataObject selectedDataObject){
		selectedDataObject.getConnectionManager();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String action = e.getActionCommand();
		
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		if (selectedNodes == null) {
			return;
		}

		if (selectedNodes.size() == 0) {
			return;
		}

		// Unlike ProjectNode, a missing DataObject does not stop the method here. The connect and
		// disconnect branches check for null themselves, and the folder branches use only the
		// node's data id.
		NodeData nodeData = selectedNodes.get(0);
		DataObject selectedDataObject = DataController.getDataObject(nodeData.getDataId());
		ApplicationEngine.setCursorWait(null);
		
		if (action.equals("connect")) {
			if (selectedNodes.size() > 0 && selectedDataObject != null) {
				// Opens the host's server connection, then calls setMenuStates with the same
				// object.
				ServerConnection dataObjectConnection = selectedDataObject.getConnectionManager().getConection();
				dataObjectConnection.connect();
				setMenuStates(selectedDataObject);
			}
		} else if (action.equals("disconnect")) {
			if (selectedNodes.size() > 0 && selectedDataObject != null) {
				ServerConnection dataObjectConnection = selectedDataObject.getConnectionManager().getConection();
				dataObjectConnection.disconnect();
				setMenuStates(selectedDataObject);
			}
		} else if (action.equals(ACTION_ADD_GROUP_FOLDER)) {
			// Server-level folders are added under the host node with a null project id.
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_GROUP, null);
		} else if (action.equals(ACTION_ADD_USER_FOLDER)) {
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_USER, null);
		} else if (action.equals(ACTION_ADD_DOMAIN_FOLDER)) {
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_DOMAIN, null);
		} 
		
		// The cursor is reset after every branch, including commands that match none of them.
		ApplicationEngine.setCursorNormal(null);

	}
	
}
