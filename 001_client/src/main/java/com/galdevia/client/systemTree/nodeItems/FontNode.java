/*
 * Represents a font in the system tree with two commands, edit and delete. Each is offered as an
 * action item and as a popup-menu entry placed after the shared copy, paste and refresh entries.
 * Both commands come back to actionPerformed, which passes the whole tree selection to NodeItem's
 * editData or deleteData while a wait cursor is shown.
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

public class FontNode extends NodeItem implements ActionListener
{
	public static final String ACTION_EDIT_FONT    =  "edit_font";
	public static final String ACTION_DELETE_FONT  =  "delete_font";
	
	private ImageIcon nodeImageIconDelete;
	

	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public FontNode() 
	{
		super( ResourceManager.RES_ICON_FONT );
		
		// Created before the initializers run because both use it for their delete entry.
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
		// Edit uses action type 2 and delete type 4, the same numbers given to the matching menu
		// entries below.
		this.actionItems.add( new ActionItem( this.nodeImageIcon, "Edit this Font", ACTION_EDIT_FONT, 2 ) );
		this.actionItems.add( new ActionItem( this.nodeImageIconDelete, "Delete this Font", ACTION_DELETE_FONT, 4 ) );
		
	}
	
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	protected void initializePopupMenu()
	{
		// The copy, paste and refresh entries come first with all four flags true, followed
		// directly by edit and delete with no separator.
		this.createCopyAndPasteRefreshMenuItems( this.menu, true, true, true, true );
		
		// The edit entry carries the platform menu shortcut with E; delete has none.
		this.menu.addMenuItem( "Edit Font..."  ,ACTION_EDIT_FONT, this, this.nodeImageIcon  , KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), Integer.valueOf( 2 ) );
		this.menu.addMenuItem( "Delete Font...",ACTION_DELETE_FONT, this, nodeImageIconDelete, null, Integer.valueOf( 4 ) );
	}

	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
		String            actionCommand;
		List<NodeData>    selectedNodes;
		
		actionCommand = e.getActionCommand();
		// All selected fonts are edited or deleted in one call, and a command matching neither
		// constant only toggles the cursor.
		selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		
		//Show wait cursor
		ApplicationEngine.setCursorWait( null );
		
		//Handling the menu commands
		if( actionCommand.equalsIgnoreCase( ACTION_EDIT_FONT ) )
		{
			editData( selectedNodes );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_DELETE_FONT ) )
		{
			//Delete Node from tree and data from repository
			deleteData( selectedNodes );
		}
		
		//Restore normal cursor
		ApplicationEngine.setCursorNormal( null);
	};
}
