/*
 * Represents a domain in the system tree and offers creating project, group and user folders
 * beneath it, plus editing and deleting the domain, both as action items and as popup-menu
 * entries. Every entry sends its command string back to actionPerformed on this same object. That
 * method reads the current tree selection from ApplicationEngine and hands the work to NodeItem's
 * addData, editData or deleteData. Expanding the node first makes sure DomainManager has
 * initialized the domain so that its children can be listed.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.domainManager.DomainManager;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.resources.ResourceManager;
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

public class DomainNode extends NodeItem implements ActionListener
{
	/**
	 * The three add commands share action type 3, edit uses 2 and delete 4, in both the action
	 * items and the matching menu entries; actionPerformed matches these strings
	 * case-insensitively.
	 */
	public static final String ACTION_ADD_GROUP_FOLDER     =  "add_group_folder";
	public static final String ACTION_ADD_USER_FOLDER      =  "add_user_folder";
	public static final String ACTION_ADD_PROJECT_FOLDER   =  "add_project_folder";

	public static final String ACTION_EDIT_DOMAIN          =  "edit_domain";
	public static final String ACTION_DELETE_DOMAIN        =  "delete_domain";
	
	/**
	 * Domain icon with the delete overlay, shown by the delete action item and by the delete menu
	 * entry.
	 */
	private ImageIcon nodeImageIconDelete;

	

	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public DomainNode() 
	{
		super( ResourceManager.RES_ICON_DOMAIN );
		
		// Built after super has set iconResId and before the two initializers run, because both of
		// them read this field; created any later, it would hand them a null icon.
		nodeImageIconDelete = createOverlayIcon( this.iconResId , ResourceManager.RES_ICON_OVERLAY_DELETE );
		
		//Initialize ActionItemsList and PopupMenu 
		initializeActionItemsList();
		initializePopupMenu();
	}
	 
	/*====================================================================================
	 * method: initializeActionItemsList
	 *=================================================================================*/
	protected void initializeActionItemsList()
	{
		ImageIcon imageIcon;
		
		// Each add item shows the target folder's icon with the add overlay, so the three entries
		// differ only in folder icon, label and command.
		imageIcon = createOverlayIcon( ResourceManager.RES_ICON_FOLDER_PROJECT, ResourceManager.RES_ICON_OVERLAY_ADD );
		this.actionItems.add( new ActionItem( imageIcon, "Create new Projects Folder", ACTION_ADD_PROJECT_FOLDER, 3 ) );
		
		imageIcon = createOverlayIcon( ResourceManager.RES_ICON_FOLDER_GROUP, ResourceManager.RES_ICON_OVERLAY_ADD );
		this.actionItems.add( new ActionItem( imageIcon, "Create new Group Folder", ACTION_ADD_GROUP_FOLDER, 3 ) );
		
		imageIcon = createOverlayIcon( ResourceManager.RES_ICON_FOLDER_USER, ResourceManager.RES_ICON_OVERLAY_ADD );
		this.actionItems.add( new ActionItem( imageIcon, "Create new User Folder", ACTION_ADD_USER_FOLDER, 3 ) );
		
		this.actionItems.add( new ActionItem( this.nodeImageIcon, "Edit this Domain", ACTION_EDIT_DOMAIN, 2 ) );
		this.actionItems.add( new ActionItem( this.nodeImageIconDelete, "Delete this Domain", ACTION_DELETE_DOMAIN, 4 ) );
	}
	
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	protected void initializePopupMenu()
	{
		ActionMenu.ActionSubMenu  submenuItem;
		
		Integer actionItemType1= Integer.valueOf( 3 );
		// Group and user folders sit above a separator and the project folder below it; these
		// entries use the plain folder icons rather than the add overlays used by the action
		// items.
		submenuItem = this.menu.createSubMenu( "New", ResourceManager.RES_ICON_NEW );
		submenuItem.addMenuItem( "Group Folder"  ,ACTION_ADD_GROUP_FOLDER  , this,                ResourceManager.RES_ICON_FOLDER_GROUP  , null                     , actionItemType1 );
		submenuItem.addMenuItem( "User Folder"   ,ACTION_ADD_USER_FOLDER   , this,                ResourceManager.RES_ICON_FOLDER_USER   , null                     , actionItemType1 );
		submenuItem.addSeparator();
		submenuItem.addMenuItem( "Project Folder",ACTION_ADD_PROJECT_FOLDER, this,                ResourceManager.RES_ICON_FOLDER_PROJECT, null                     , actionItemType1 );
		
		this.menu.addSeparator();
		// All four flags are passed as true here, as in the font, group and export template nodes.
		this.createCopyAndPasteRefreshMenuItems( this.menu, true, true, true, true );
		this.menu.addSeparator();
		
		// Edit gets the platform menu shortcut plus E, for example Ctrl+E on Windows or Command+E
		// on macOS; delete has no shortcut.
		this.menu.addMenuItem( "Edit Domain..."  ,ACTION_EDIT_DOMAIN, this, this.nodeImageIcon  , KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), Integer.valueOf( 2 ) );
		this.menu.addMenuItem( "Delete Domain...",ACTION_DELETE_DOMAIN, this, nodeImageIconDelete, null, Integer.valueOf( 4 ) );
	}

	/*====================================================================================
	 * method: nodeWillExpand
	 *=================================================================================*/
	public boolean nodeWillExpand( NodeData nodeData )
	{
		String    dataId;
		
		//If domain is not initialized do it before to get the childs
		dataId = nodeData.getDataId();
		// The domain is initialized only when an expansion finds it uninitialized; once
		// DomainManager reports it initialized, later expansions go straight to the superclass
		// call.
		if( DomainManager.isDomainInitialized( dataId ) == false )
		{
			DomainManager.initializeDomain( dataId );
		}
		
		//Return the result of the super call
		return super.nodeWillExpand( nodeData );
	}
	 
	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
		String            actionCommand;
		List<NodeData>    selectedNodes;
		NodeData          nodeData;
		
		actionCommand = e.getActionCommand();
		selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		// Both early returns happen before the wait cursor is set, so these exits leave the cursor
		// as it was.
		if( selectedNodes == null ) return;
		if( selectedNodes.size() == 0 ) return;
		
		// Only the first selected node serves as the parent for the add commands, while edit and
		// delete receive the whole selection.
		nodeData      = selectedNodes.get( 0 );
		
		//Show wait cursor
		ApplicationEngine.setCursorWait( null );
		
		//Handling the menu commands
		if( actionCommand.equalsIgnoreCase( ACTION_ADD_GROUP_FOLDER ) ) 
		{
			// The project id argument is null for folders created directly under a domain, whereas
			// ModuleBuildNode passes the owning project's id at this position.
			addData( nodeData.getDataId() , Repository.DATA_TYPE_ID_FOLDER , Repository.DATA_TYPE_ID_GROUP, null );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_ADD_USER_FOLDER ) ) 
		{
			addData( nodeData.getDataId() , Repository.DATA_TYPE_ID_FOLDER , Repository.DATA_TYPE_ID_USER, null );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_ADD_PROJECT_FOLDER ) ) 
		{
			addData( nodeData.getDataId() , Repository.DATA_TYPE_ID_FOLDER , Repository.DATA_TYPE_ID_PROJECT, null );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_EDIT_DOMAIN ) )
		{
			editData( selectedNodes );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_DELETE_DOMAIN ) )
		{
			//Delete Node from tree and data from repository
			deleteData( selectedNodes );
		}

		//Restore normal cursor
		ApplicationEngine.setCursorNormal( null );
	};
}
