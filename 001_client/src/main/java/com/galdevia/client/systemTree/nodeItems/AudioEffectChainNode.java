/*
 * Defines the tree node type for audio effect chains, with an edit command and a delete command.
 * Both are offered as action items and as popup menu entries, which follow the shared copy, paste
 * and refresh items. Either route sends its action command to actionPerformed, which applies it to
 * all currently selected tree nodes through the inherited editData or deleteData while a wait
 * cursor shows.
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

public class AudioEffectChainNode extends NodeItem implements ActionListener {
	public static final String ACTION_EDIT_AUDIO_EFFECT_CHAIN = "edit_audio_effect_chain";	
	public static final String ACTION_DELETE_AUDIO_EFFECT_CHAIN = "delete_audio_effect_chain";
	
	/**
	 * Field initializers run after the superclass constructor and before this constructor's body,
	 * so this icon exists before the init methods below use it.
	 */
	private ImageIcon nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
	
	public AudioEffectChainNode() {
		super(ResourceManager.RES_ICON_AUDIO_EFFECT_CHAIN);

		initializeActionItemsList();
		initializePopupMenu();
	}

	protected void initializeActionItemsList(){
		actionItems.add(new ActionItem(nodeImageIcon, "Edit this Audio Effect Chain", ACTION_EDIT_AUDIO_EFFECT_CHAIN, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete, "Delete this Audio Effect Chain", ACTION_DELETE_AUDIO_EFFECT_CHAIN, 4));
	}
	
	@Override
	protected void initializePopupMenu() {
		createCopyAndPasteRefreshMenuItems(this.menu, true, true, true, true);
		
		this.menu.addMenuItem("Edit Audio Effect Chain...", ACTION_EDIT_AUDIO_EFFECT_CHAIN, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
		this.menu.addMenuItem("Delete Audio Effect Chain...", ACTION_DELETE_AUDIO_EFFECT_CHAIN, this, nodeImageIconDelete, null, Integer.valueOf(4));
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		// Commands match case-insensitively; an unrecognised command only switches the cursor to
		// wait and back.
		ApplicationEngine.setCursorWait(null);
		
		if(actionCommand.equalsIgnoreCase(ACTION_EDIT_AUDIO_EFFECT_CHAIN)){
			editData(selectedNodes);
			
		}else if(actionCommand.equalsIgnoreCase(ACTION_DELETE_AUDIO_EFFECT_CHAIN)){
			deleteData(selectedNodes);
		}
		ApplicationEngine.setCursorNormal(null);
	}
}
