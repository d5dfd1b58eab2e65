/*
 * Represents one server connection in the system tree. It builds a popup menu whose entries depend
 * on who is logged in, and it hangs administration child nodes under the server according to
 * client rights. Menu commands become calls on the inherited add, edit and delete helpers, or on
 * the server's ConnectionManager. The menu is built from the constructor, so its entries follow
 * the user logged in at that moment, and every command takes the first selected tree node as the
 * server.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * ServerNode class for tree nodes in {@link TreeView}.
 */
public class ServerNode extends NodeItem implements ActionListener
{
    /**
     * Command strings given to the folder menu items and compared in actionPerformed; each leads
     * to a new folder of group, user or domain type under the server.
     */
    public static final String ACTION_ADD_GROUP_FOLDER      = "add_group_folder";
    public static final String ACTION_ADD_USER_FOLDER       = "add_user_folder";
    public static final String ACTION_ADD_DOMAIN_FOLDER     = "add_domain_folder";
    /**
     * Field initializers run after the NodeItem constructor returns, so the overlay is applied to
     * whatever iconResId that constructor left behind.
     */
    private ImageIcon nodeImageIconDelete                   = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE.intValue());
    
    
    public ServerNode()
    {
        super(ResourceManager.RES_ICON_SERVER);
        
        // Runs after the field initializers, so nodeImageIconDelete already exists when the delete
        // item is added.
        initializePopupMenu();
    }
    
    /*
     * initialize the popup menu
     */
    @Override
    protected void initializePopupMenu()
    {
    	// ROOT-ADMINISTATOR ONLY
    	if (ApplicationEngine.getLoggedInUserId().equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD"))
    	{
	        // Only the user whose id equals the fixed root administrator id gets folder creation,
	        // the full copy/paste/refresh block and the edit and delete connection items.
	        menu.addMenuItem("New Group Folder...", ACTION_ADD_GROUP_FOLDER, this, ResourceManager.RES_ICON_FOLDER_GROUP, null, Integer.valueOf(3));
	        menu.addMenuItem("New User Folder...", ACTION_ADD_USER_FOLDER, this, ResourceManager.RES_ICON_FOLDER_USER, null, Integer.valueOf(3));
	        menu.addMenuItem("New Domain Folder..", ACTION_ADD_DOMAIN_FOLDER, this, ResourceManager.RES_ICON_FOLDER_DOMAIN, null, Integer.valueOf(3));
	        menu.addSeparator();
	        createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
	        menu.addMenuItem("Edit Server Connection...", "edit_server", this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
	        menu.addMenuItem("Delete Server Connection...", "delete_server", this, nodeImageIconDelete, null, Integer.valueOf(4));
    	}
    	// USERS
    	else
    	{
    		// Every other user gets only the copy/paste/refresh block with its last flag set, so
    		// no folder, edit or delete commands appear.
    		createCopyAndPasteRefreshMenuItems(menu, false, false, false, true);
    	}
    }
    
    /**
     * Builds the Administration branch below the server node, but only for the root administrator
     * or a user with the Administration Tree Item right. System Languages always goes under it.
     * Licenses, Server User Sessions and Server Log are added only for the root administrator, and
     * Server Backup and Client Rights are added for the root administrator or when the matching
     * right is enabled. For example, a non-root user holding Administration Tree Item and Backup
     * Rights sees Administration with System Languages and Server Backup.
     */
    @Override
    public void setupStaticChildNodes(NodeData parentNodeData)
    {
    	// VIEW ONLY FOR ROOT-ADMINISTATOR AND USER WITH ENABLED ADMINISTRATION TREE ITEM RIGHT
    	if (ApplicationEngine.isRootAdministrator() || ClientRights.isRightEnabled("Administration Tree Item"))
    	{
	        NodeData nodeAdmin = new NodeData("Administration", NodeManager.NODE_TYPE_ADMINISTRATION, parentNodeData.getDataId());	// parentId is serverId
			nodeAdmin.setDataBound(false);
			// The Administration node must exist first, because every later node is attached to
			// nodeAdmin rather than to the server node.
			ApplicationEngine.getDesktop().getTreeView().createTreeNode(nodeAdmin, parentNodeData, false);
	
			NodeData nodeData = new NodeData("System Languages", NodeManager.NODE_TYPE_SYSTEM_LANGUAGES, parentNodeData.getDataId());	// parentId is serverId
			nodeData.setDataBound(false);
			ApplicationEngine.getDesktop().getTreeView().createTreeNode(nodeData, nodeAdmin, false);
		
			// ROOT-ADMINISTRATOR ONLY
			if (ApplicationEngine.isRootAdministrator())
			{
				nodeData = new NodeData("Licenses", NodeManager.NODE_TYPE_LICENCES, parentNodeData.getDataId());	// parentId is serverId
				nodeData.setDataBound(false);
				ApplicationEngine.getDesktop().getTreeView().createTreeNode(nodeData, nodeAdmin, false);
			
				nodeData = new NodeData("Server User Sessions", NodeManager.NODE_TYPE_SERVER_USER_SESSIONS, parentNodeData.getDataId());	// parentId is serverId
				nodeData.setDataBound(false);
				ApplicationEngine.getDesktop().getTreeView().createTreeNode(nodeData, nodeAdmin, false);
			
				nodeData = new NodeData("Server Log", NodeManager.NODE_TYPE_SERVER_LOG, parentNodeData.getDataId());	// parentId is serverId
				nodeData.setDataBound(false);
				ApplicationEngine.getDesktop().getTreeView().createTreeNode(nodeData, nodeAdmin, false);
			}
			if (ApplicationEngine.isRootAdministrator() || ClientRights.isRightEnabled("Backup Rights"))
			{
				nodeData = new NodeData("Server Backup", NodeManager.NODE_TYPE_SERVER_BACKUP, parentNodeData.getDataId());	// parentId is serverId
				nodeData.setDataBound(false);
				ApplicationEngine.getDesktop().getTreeView().createTreeNode(nodeData, nodeAdmin, false);
			}
			if (ApplicationEngine.isRootAdministrator() || ClientRights.isRightEnabled("Change Client Rights"))
			{
				nodeData = new NodeData("Client Rights", NodeManager.NODE_TYPE_CLIENT_RIGHTS, parentNodeData.getDataId());	// parentId is serverId
				nodeData.setDataBound(false);
				ApplicationEngine.getDesktop().getTreeView().createTreeNode(nodeData, nodeAdmin, false);
			}
    	}
        
    }
    
    @Override
    public void showPopupMenu(MouseEvent e, NodeData nodeData)
    {
        setMenuStates(nodeData);
        super.showPopupMenu(e, nodeData);
    }
    
    @Override
    public void nodeSelected(NodeData nodeData)
    {
        setMenuStates(nodeData);
        super.nodeSelected(nodeData);
    }
    
    private void setMenuStates(NodeData nodeData)
    {
    }
    
    /**
     * Scans the open server connections for the one whose server id equals the node's data id.
     * Returns null when the map is empty or nothing matches; if two connections share an id, the
     * first in the map's iteration order wins.
     */
    private ConnectionManager getConnectionManager(NodeData nodeData)
    {
    	ConnectionManager connectionManager = null;
    	
    	for (String key: ApplicationEngine.getServerConnections().keySet())
    	{
    		connectionManager = ApplicationEngine.getServerConnections().get(key);
    		if (connectionManager.getServerId().equals(nodeData.getDataId()))
    		{
    			break;
    		}
    		else
    		{
    			// Clearing the variable on a miss keeps the last examined manager from being
    			// returned when the loop ends without a match.
    			connectionManager = null;
    		}
    	}
    	
        return connectionManager;
    }
    
    /**
     * {@link ActionEvent} of JMenuItems: Handle Action Events.
     * 
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
        // With no selection the handler returns before the wait cursor is set, so these early
        // exits leave the cursor untouched.
        if (selectedNodes == null) return;
        if (selectedNodes.size() == 0) return;
        NodeData nodeData = selectedNodes.get(0);
        
        ApplicationEngine.setCursorWait(null);
        
        if (actionCommand.equals("connect") || actionCommand.equals("disconnect"))
        {
            if (selectedNodes.size() > 0)
            {
                ConnectionManager connectionManager = getConnectionManager(nodeData);
                if (connectionManager != null)
                {
                    if (actionCommand.equals("connect"))
                    {
                        connectionManager.getConection().connect();
                    }
                    else if (actionCommand.equals("disconnect"))
                    {
                        connectionManager.getConection().disconnect();
                    }
                    setMenuStates(nodeData);
                }
            }
        }
        else if ("edit_server".equals(actionCommand))
        {
            // Edit and delete get the whole selection, while the folder commands below use only
            // the first selected node as parent.
            editData(selectedNodes);
        }
        else if ("delete_server".equals(actionCommand))
        {
            deleteData(selectedNodes);
        }
        else if (actionCommand.equals(ACTION_ADD_GROUP_FOLDER))
        {
            // The new object is a folder of group subtype created under the selected server's data
            // id; the user and domain branches differ only in that subtype.
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_GROUP, null);
        }
        else if (actionCommand.equals(ACTION_ADD_USER_FOLDER))
        {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_USER, null);
        }
        else if (actionCommand.equals(ACTION_ADD_DOMAIN_FOLDER))
        {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_DOMAIN, null);
        }
        
        ApplicationEngine.setCursorNormal(null);
    }
}
