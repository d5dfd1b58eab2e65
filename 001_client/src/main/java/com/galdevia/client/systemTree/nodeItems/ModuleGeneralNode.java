package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * <p>
 * ModuleGeneral node.<br> 
 */

public class ModuleGeneralNode extends NodeItem implements ActionListener {

    /**
     * Creates a new module general node.
     */
    
    public ModuleGeneralNode() {
    	super(ResourceManager.RES_ICON_MODULE_GENERAL);
        // The popup menu stays empty and actionPerformed ignores every command, so this node adds
        // no actions of its own.
        initializePopupMenu();
    }
    
    /**
     * Initializes popup menu.
     */
    
	protected void initializePopupMenu() {
	}

	/**
     * Invoked when an action command occurs.
     * @param e action event.
     */
    
    public void actionPerformed(ActionEvent e) {
    }
}
