/*
 * Shows a user in the system tree and routes its Edit and Delete commands, from both the action
 * list and the popup menu, to the base class editData and deleteData with the current tree
 * selection.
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

public class UserNode extends NodeItem implements ActionListener{
	public static final String ACTION_EDIT_USER= "edit_user";
	public static final String ACTION_DELETE_USER= "delete_user";

	private ImageIcon nodeImageIconDelete;
	
	public UserNode() {
		super(ResourceManager.RES_ICON_USER);
		// Built before the action list and menu, which both take it.
		nodeImageIconDelete= createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		initializeActionItemsList();
		initializePopupMenu();
	}
	
	protected void initializeActionItemsList(){
		actionItems.add(new ActionItem(nodeImageIcon,"Edit this User", ACTION_EDIT_USER, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete,"Delete this User", ACTION_DELETE_USER, 4));
	}	

	@Override
	protected void initializePopupMenu() {
		// do menu
		createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
		menu.addMenuItem("Edit User...", ACTION_EDIT_USER, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
      menu.addMenuItem("Delete User...", ACTION_DELETE_USER, this, nodeImageIconDelete, null, 4);
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		String actionCommand= e.getActionCommand();

		// The selection goes to editData or deleteData as returned, with no null or empty check
		// here.
		List<NodeData> selectedNodes= ApplicationEngine.getSelectedTreeNodes();

		ApplicationEngine.setCursorWait(null);
		if (actionCommand.equalsIgnoreCase(ACTION_EDIT_USER)){
			editData(selectedNodes);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_USER)) deleteData(selectedNodes);

		ApplicationEngine.setCursorNormal(null);
	}
}
