package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * <p>
 * ModuleText node.<br> 
 */

public class ModuleTextNode extends NodeItem implements ActionListener {

    /**
     * Creates a new module text node.
     */
    
    public ModuleTextNode() {
    	super(ResourceManager.RES_ICON_MODULE_TEXT);
        // There are no menu entries and actionPerformed is empty. The node supplies only its icon
        // and the base class behaviour.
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
