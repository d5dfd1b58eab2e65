/*
 * Shows a view template in the system tree and offers edit and delete through the popup menu and
 * the action list. Deletion depends on the client type of every selected template, so a selection
 * that mixes default and custom templates is refused as a whole.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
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

public class ViewTemplateNode extends NodeItem implements ActionListener{
	public static final String ACTION_EDIT_VIEW_TEMPLATE= "edit_view_template";
	public static final String ACTION_DELETE_VIEW_TEMPLATE= "delete_view_template";

	private ImageIcon nodeImageIconDelete;

	public ViewTemplateNode() {
		super(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS);
		nodeImageIconDelete= createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		// Here the menu is built before the action list; both only need the delete icon created
		// just above.
		initializePopupMenu();
		initializeActionItemsList();
	}

	@Override
	protected void initializePopupMenu() {
		// do menu
      createCopyAndPasteRefreshMenuItems(menu, false, true, false, true);
		menu.addMenuItem("Edit View Template...", ACTION_EDIT_VIEW_TEMPLATE, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
      menu.addMenuItem("Delete View Template...", ACTION_DELETE_VIEW_TEMPLATE, this, nodeImageIconDelete, null, 4);
	}
	
	protected void initializeActionItemsList(){
		actionItems.add(new ActionItem(nodeImageIcon,"Edit View Template", ACTION_EDIT_VIEW_TEMPLATE, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete,"Delete View Template", ACTION_DELETE_VIEW_TEMPLATE, 4));
	}	
	
	@Override
	public void actionPerformed(ActionEvent e){
		String actionCommand= e.getActionCommand();
		List<NodeData> selectedNodes= ApplicationEngine.getSelectedTreeNodes();
		if (selectedNodes == null) return;
		if (selectedNodes.size() == 0) return;
		NodeData nodeData= selectedNodes.get(0);

		DataObject dataObject;
		dataObject= DataController.getDataObject(nodeData.getDataId());
		// Only the first node is checked here; for delete, the others are looked up again in the
		// loop below.
		if (dataObject == null) return;

		ApplicationEngine.setCursorWait(null);
		if (actionCommand.equalsIgnoreCase(ACTION_EDIT_VIEW_TEMPLATE)){
			editData(selectedNodes);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_VIEW_TEMPLATE)){
			// Only a client type of 0 may be deleted, and everything else is reported as a default
			// template. Every selected node is checked before the whole selection goes to deleteData.
			boolean allCustom= true;
			for (NodeData selected : selectedNodes){
				DataObject selectedObject= DataController.getDataObject(selected.getDataId());
				// A node without a data object is skipped by this check and does not block
				// deletion. For example, client types 0 and 1 in one selection set allCustom to
				// false, so the error box shows and nothing is deleted.
				if (selectedObject != null && selectedObject.getDataValueByte(Repository.CLIENT_TYPE) != 0) allCustom= false;
			}
			if (allCustom) deleteData(selectedNodes);
			else ApplicationEngine.getDesktop().outputMessageBox("Error","Default templates may not be deleted!");
		}
		ApplicationEngine.setCursorNormal(null);
	}
}
