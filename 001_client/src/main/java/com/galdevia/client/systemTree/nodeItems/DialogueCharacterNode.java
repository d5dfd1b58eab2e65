/*
 * Puts a dialogue character into the system tree, offering edit and delete both as action items
 * and as popup entries. Every entry sends its command to this node's actionPerformed, which passes
 * the current tree selection to the inherited editData or deleteData while a wait cursor shows.
 * getImageIcon chooses the icon from the character type field once the snapshot is fetched, then
 * adds the edit or lock overlay.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The dialogue character node represents a character item
 */
public class DialogueCharacterNode extends NodeItem implements ActionListener
{
	public static final String ACTION_EDIT_CHARACTER = "edit_character";
	public static final String ACTION_DELETE_CHARACTER = "delete_character";
	
	private ImageIcon nodeImageIconDelete;

	
	public DialogueCharacterNode()
	{
		super(ResourceManager.RES_ICON_CHARACTER_MALE);
		// Built before both lists are filled, because each list uses this icon for its delete
		// entry.
		nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		initializeActionItemsList();
		initializePopupMenu();
	}
	
	
	protected void initializeActionItemsList()
	{
		// Reuses the node icon and the delete-overlay icon, so the constructor must set
		// nodeImageIconDelete before calling this.
		actionItems.add(new ActionItem(nodeImageIcon, "Edit this Character", ACTION_EDIT_CHARACTER, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete, "Delete this Character", ACTION_DELETE_CHARACTER, 4));
	}


	@Override
	protected void initializePopupMenu()
	{
		// Copy, paste and refresh entries come first. The third option is false here, where the
		// other nodes in this package pass true.
		createCopyAndPasteRefreshMenuItems(menu, true, true, false, true);

		menu.addMenuItem("Edit Character...", ACTION_EDIT_CHARACTER, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
		menu.addMenuItem("Delete Character...", ACTION_DELETE_CHARACTER, this, nodeImageIconDelete, null, 4);
	}


	@Override
	public ImageIcon getImageIcon(NodeData nodeData)
	{
		if (nodeData == null) return nodeImageIcon;
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return nodeImageIcon;
		
		ImageIcon ic = null;
		// Once fetched, the character type field picks the icon: female or male, the debug icon
		// for a thing, and the female or male icon with the delete overlay for the two no-model
		// types. Before the fetch, the node's default icon is used.
		if(dataObject.isSnapshotFetched())
		{
			int characterType = dataObject.getDataField(Repository.DIALOGUE_CHARACTER_TYPE).getValueInt();
			switch(characterType)
			{
			case Repository.CHARACTER_TYPE_FEMALE:
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
				break;
			case Repository.CHARACTER_TYPE_MALE:
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
				break;
			case Repository.CHARACTER_TYPE_THING:
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_DEBUG);
				break;
			case Repository.CHARACTER_TYPE_FEMALE_NO_MODEL:
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_OVERLAY_DELETE);
				break;
			case Repository.CHARACTER_TYPE_MALE_NO_MODEL:
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_OVERLAY_DELETE);
				break;
			}
		}
		else
			ic = nodeImageIcon;
		
		// The edit or lock overlay goes on top of the type icon. An edit by this connection's
		// getSecId id gets the self overlay; any other editor gets the other overlay.
		if (dataObject.getStatus() == Repository.DATA_STATE_EDITED)
		{
			if (dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy())) // checked out
				return createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_SELF);
			else
				return createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_OTHER);			
		}
		else if (dataObject.getStatus() == Repository.DATA_STATE_LOCKED) // locked
			return createOverlayIcon(ic, ResourceManager.RES_ICON_LOCKED_OVERLAY);
		
		return ic;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		
		// The wait cursor is set before the chosen helper runs and reset after it, whichever
		// command arrived.
		ApplicationEngine.setCursorWait(null);
		if (actionCommand.equalsIgnoreCase(ACTION_EDIT_CHARACTER))
		{
			editData(selectedNodes);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_CHARACTER))
		{
			deleteData(selectedNodes);
		}
		ApplicationEngine.setCursorNormal(null);
	}


}
