/*
 * Gives a group node in the system tree its group icon and two commands, edit and delete. Each is
 * available both as an action item and in the popup menu after the copy, paste and refresh
 * entries. The commands come back to actionPerformed on this object, which applies them to the
 * full current tree selection through NodeItem's editData and deleteData.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class GroupNode extends NodeItem implements ActionListener
{
	public static final String ACTION_EDIT_GROUP    =  "edit_group";
	public static final String ACTION_DELETE_GROUP  =  "delete_group";
	
	private ImageIcon nodeImageIconDelete;
	

	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public GroupNode() 
	{
		super( ResourceManager.RES_ICON_GROUP );

		// Group icon plus delete overlay, built ahead of the initializers since the delete action
		// item and the delete menu entry both read it.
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
		// Action type 2 for edit and 4 for delete, matching the numbers passed with the popup-menu
		// entries.
		this.actionItems.add( new ActionItem( this.nodeImageIcon, "Edit this Group", ACTION_EDIT_GROUP, 2 ) );
		this.actionItems.add( new ActionItem( this.nodeImageIconDelete, "Delete this Group", ACTION_DELETE_GROUP, 4 ) );
		
	}
	
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	protected void initializePopupMenu()
	{
		this.createCopyAndPasteRefreshMenuItems( this.menu, true, true, true, true );
		
		// Edit is reachable with the platform menu shortcut plus E; delete has no key binding.
		this.menu.addMenuItem( "Edit Group..."  ,ACTION_EDIT_GROUP, this, this.nodeImageIcon  , KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), Integer.valueOf( 2 ) );
		this.menu.addMenuItem( "Delete Group...",ACTION_DELETE_GROUP, this, nodeImageIconDelete, null, Integer.valueOf( 4 ) );
	}

	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
		String            actionCommand;
		List<NodeData>    selectedNodes;
		
		actionCommand = e.getActionCommand();
		// Every selected node goes to the chosen handler, so several groups are edited or deleted
		// in one call, and the normal cursor returns after either branch.
		selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		
		//Show wait cursor
		ApplicationEngine.setCursorWait( null);
		
		//Handling the menu commands
		if( actionCommand.equalsIgnoreCase( ACTION_EDIT_GROUP ) )
		{
			//Edit Node and add the value to the repository when finished
			editData( selectedNodes );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_DELETE_GROUP ) )
		{
			//Delete Node from tree and data from repository
			deleteData( selectedNodes );
		}
		
		//Restore normal cursor
		ApplicationEngine.setCursorNormal( null );
	};
}
