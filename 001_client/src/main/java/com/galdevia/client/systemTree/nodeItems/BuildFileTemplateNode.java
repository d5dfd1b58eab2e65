/*
 * Defines the tree node type for build file templates, which use the build exporter file template
 * icon. Edit and delete are offered as action items and as popup entries, and the popup lists the
 * shared copy, paste and refresh items first. actionPerformed routes either command to the
 * inherited editData or deleteData for every selected node.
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

public class BuildFileTemplateNode extends NodeItem implements ActionListener {
	public static final String ACTION_EDIT =					"edit_bgft";	
	public static final String ACTION_DELETE =					"delete_bgft";
	
	/**
	 * This initializer runs after the superclass constructor returns, so iconResId already holds
	 * whatever that constructor set, and the icon is ready for initializeActionItemsList.
	 */
	private ImageIcon nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
	
	public BuildFileTemplateNode() {
		super(ResourceManager.RES_ICON_BUILD_EXPORTER_FT);
		
		initializeActionItemsList();
		initializePopupMenu();
	}
	
	protected void initializeActionItemsList(){
		actionItems.add(new ActionItem(nodeImageIcon, "Edit this Build File Template", ACTION_EDIT, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete, "Delete this Build File Template", ACTION_DELETE, 4));
	}
	
	@Override
	protected void initializePopupMenu() {
		createCopyAndPasteRefreshMenuItems(this.menu, true, true, true, true);
		
		// The edit entry gets the platform menu shortcut key plus E; the delete entry has no
		// shortcut.
		this.menu.addMenuItem("Edit Build File Template...", ACTION_EDIT, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
		this.menu.addMenuItem("Delete Build File Template...", ACTION_DELETE, this, nodeImageIconDelete, null, Integer.valueOf(4));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		ApplicationEngine.setCursorWait(null);
		
		if(actionCommand.equalsIgnoreCase(ACTION_EDIT)){
			editData(selectedNodes);
			
		}else if(actionCommand.equalsIgnoreCase(ACTION_DELETE)){
			deleteData(selectedNodes);
		}
		ApplicationEngine.setCursorNormal(null);
	}
	
}
