/*
 * Tree node for module dialogues that registers no action items or popup entries. Its
 * actionPerformed resolves the first selected node's data object and, for the import_script
 * command, only sets and then resets the wait cursor.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * 
 * <p>
 * ModuleDialogueNode node.<br> 
 */

public class ModuleDialogueNode extends NodeItem implements ActionListener {

    /**
     * Public so other code can send this command; it is compared ignoring case.
     */
    public static final String ACTION_IMPORT_SCRIPT = "import_script";

    /**
     * Creates a new module dialogue node.
     */
    
    public ModuleDialogueNode() {
    	super(ResourceManager.RES_ICON_MODULE_DIALOGUE);
    	// Both initializers are empty, so the node's popup menu has no items and
    	// NodeItem.showPopupMenu never shows it.
    	initializeActionItemsList();
        initializePopupMenu();
    }
    
    /**
     * Initializes action item list.
     */
    
    protected void initializeActionItemsList() {
    }
	
    /**
     * Initializes popup menu.
     */
    
	protected void initializePopupMenu() {
	}

    /**
     * Method invoked when an action occurs.
     * @param e action event.
     */
    
    public void actionPerformed(ActionEvent e) {

    	String actionCommand = e.getActionCommand();

        List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
        
        if (selectedNodes == null)
        	return;
        
        if (selectedNodes.size() == 0)
        	return;
        
        NodeData nodeData = selectedNodes.get(0);
        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        
		if (dataObject == null)
			return;        
        
        ApplicationEngine.setCursorWait(null);
        
        // The branch has no body, so a matching command changes nothing beyond the cursor.
        if (actionCommand.equalsIgnoreCase(ACTION_IMPORT_SCRIPT)) {
        }
        
        ApplicationEngine.setCursorNormal(null);
    }    
}
