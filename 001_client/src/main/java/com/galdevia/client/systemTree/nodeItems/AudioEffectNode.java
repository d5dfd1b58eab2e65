/*
 * Defines the tree node type for single audio effects, with edit and delete commands in both the
 * action items list and the popup menu. In the popup they sit below the shared copy, paste and
 * refresh entries. Each command reaches actionPerformed, which hands the whole current tree
 * selection to the inherited editData or deleteData, with a wait cursor around the call.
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

public class AudioEffectNode extends NodeItem implements ActionListener {
	public static final String ACTION_EDIT_AUDIO_EFFECT = "edit_audio_effect";	
	public static final String ACTION_DELETE_AUDIO_EFFECT = "delete_audio_effect";
	
	private ImageIcon nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
	
	public AudioEffectNode() {
		super(ResourceManager.RES_ICON_AUDIO_EFFECT);

		initializeActionItemsList();
		initializePopupMenu();
	}

	protected void initializeActionItemsList(){
		// The trailing 2 and 4 match the Integer values given to the edit and delete menu items,
		// so each command carries the same number in both places.
		actionItems.add(new ActionItem(nodeImageIcon, "Edit this Audio Effect", ACTION_EDIT_AUDIO_EFFECT, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete, "Delete this Audio Effect", ACTION_DELETE_AUDIO_EFFECT, 4));
	}
	
	@Override
	protected void initializePopupMenu() {
		createCopyAndPasteRefreshMenuItems(this.menu, true, true, true, true);
		
		this.menu.addMenuItem("Edit Audio Effect...", ACTION_EDIT_AUDIO_EFFECT, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
		this.menu.addMenuItem("Delete Audio Effect...", ACTION_DELETE_AUDIO_EFFECT, this, nodeImageIconDelete, null, Integer.valueOf(4));
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		// The selection is read before the cursor changes, and the normal cursor is restored after
		// either branch.
		ApplicationEngine.setCursorWait(null);
		
		if(actionCommand.equalsIgnoreCase(ACTION_EDIT_AUDIO_EFFECT)){
			editData(selectedNodes);
			
		}else if(actionCommand.equalsIgnoreCase(ACTION_DELETE_AUDIO_EFFECT)){
			deleteData(selectedNodes);
		}
		ApplicationEngine.setCursorNormal(null);
	}
}
