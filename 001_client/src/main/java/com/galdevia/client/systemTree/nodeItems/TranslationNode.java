/*
 * Shows a translation in the system tree, with a flag icon for its country code and an overlay for
 * its edit or lock state. Edit and delete are offered through its popup menu. Menu commands return
 * through actionPerformed, which hands the whole tree selection to the base class edit or delete
 * handling.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class TranslationNode extends NodeItem implements ActionListener{
	private ImageIcon nodeImageIconDelete;
	
	public TranslationNode() {
		super(ResourceManager.RES_ICON_STRING);
		nodeImageIconDelete= createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		initializePopupMenu();
	}

	@Override
	protected void initializePopupMenu() {
		// do menu
		createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
		menu.addMenuItem("Edit Translation...", "edit_translation", this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
      menu.addMenuItem("Delete Translation...", "delete_translation", this, nodeImageIconDelete, null, 4);
      
	}

	@Override
	public ImageIcon getImageIcon(NodeData nodeData){
		ImageIcon ic;
		if (nodeData == null) return nodeImageIcon;
		DataObject dataObject= DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return nodeImageIcon;

		// show icon according to country
		if (dataObject.isSnapshotFetched() == true){
			String countryCode= dataObject.getDataValue(Repository.COUNTRY_CODE);
			ic= ResourceManager.getFlagIcon(countryCode);
		}
		else ic= nodeImageIcon;
		
		// overlay the edit or lock state
		if (dataObject.getStatus() == Repository.DATA_STATE_EDITED){
			// An edit whose modifiedBy matches this connection's getSecId value counts as the
			// user's own edit, and any other gets the edited-by-other overlay. Edit state is
			// checked before lock state.
			if ((dataObject.getConnectionManager().getSecId()).equals(dataObject.getModifiedBy()) == true) return createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_SELF);
			else return createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_OTHER);
		}
		else if (dataObject.getStatus() == Repository.DATA_STATE_LOCKED) return createOverlayIcon(ic, ResourceManager.RES_ICON_LOCKED_OVERLAY);
		else return ic;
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
		// The looked-up object is used only as a guard, so a first node without a data object
		// cancels the command for the whole selection.
		if (dataObject == null) return;

		ApplicationEngine.setCursorWait(null);
		if (actionCommand.equalsIgnoreCase("edit_translation")){
			editData(selectedNodes);
		}
		else if (actionCommand.equalsIgnoreCase("delete_translation")){
			deleteData(selectedNodes);
		}
		ApplicationEngine.setCursorNormal(null);
	}
}
