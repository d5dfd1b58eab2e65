/*
 * Tree node for module content that, when the client right "Edit Content Folders" is enabled,
 * offers one command to set the project's content root directory. The constructor registers that
 * command both as an action item and as a popup menu entry with this node as listener. When the
 * command fires, actionPerformed resolves the first selected tree node to its data object and
 * opens a ContentRootSelectWindow for that object's project.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.windowsChildWindows.ContentRootSelectWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * 
 * <p>
 * ModuleContent node.<br> 
 */

public class ModuleContentNode extends NodeItem implements ActionListener {

    /**
     * Ties the action item, the popup entry and the branch in actionPerformed together; it is
     * matched ignoring case.
     */
    private static final String ACTION_SET_CONTENT_ROOT_DIR = "setContentRootDir";
    
    /**
     * Creates a new module content node.
     */
    
    public ModuleContentNode() {
    	super(ResourceManager.RES_ICON_MODULE_CONTENT);
    	// Without this right, actionItems and the menu stay empty, so NodeItem.showPopupMenu shows
    	// nothing because the item count is 0.
    	if (ClientRights.isRightEnabled("Edit Content Folders")) {
	    	initializeActionItemsList();
	        initializePopupMenu();
    	}
    }
    
    /**
     * Initializes action item list.
     */
    
    protected void initializeActionItemsList() {
    	actionItems.add(new ActionItem(nodeImageIcon, "Set Content Root Directory", ACTION_SET_CONTENT_ROOT_DIR, 2));
    }
	
    /**
     * Initializes popup menu.
     */
    
	protected void initializePopupMenu() {
		// Passing this as the listener routes the menu selection to actionPerformed below.
		menu.addMenuItem("Set Content Root Directory...", ACTION_SET_CONTENT_ROOT_DIR, this, ResourceManager.RES_ICON_FOLDER_CONTENT, null, 2);
	}        
    
    /**
     * Method invoked when an action occurs.
     * @param e action event.
     */
    
    public void actionPerformed(ActionEvent e) {

    	String actionCommand = e.getActionCommand();

        // Acts on the first selected tree node, which may differ from the node whose menu was
        // opened; a null or empty selection returns before the cursor changes.
        List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
        
        if (selectedNodes == null)
        	return;
        
        if (selectedNodes.size() == 0)
        	return;
        
        NodeData nodeData = selectedNodes.get(0);
        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        
		if (dataObject == null)
			return;        
        
        // Set only after the lookups succeed, so the early returns leave the cursor untouched; it
        // is reset after setVisible returns.
        ApplicationEngine.setCursorWait(null);
        
        if (actionCommand.equalsIgnoreCase(ACTION_SET_CONTENT_ROOT_DIR)) {        
        	// The desktop is the parent window and the selected object's project id picks the
        	// project to edit.
        	ContentRootSelectWindow window = new ContentRootSelectWindow(ApplicationEngine.getDesktop(), dataObject.getProjectId());
			window.setVisible(true);        	
        }
        
        ApplicationEngine.setCursorNormal(null);
    }    
}
