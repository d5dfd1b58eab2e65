package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.windowsChildWindows.ProjectStatisticsWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * <p>
 * ModuleStatisticsNode node.<br> 
 */

public class ModuleStatisticsNode extends NodeItem implements ActionListener {

    public static final String ACTION_VIEW_STATISTICS = "view_statistics";
    
    /**
     * Creates a new module statistics node.
     */
    
    public ModuleStatisticsNode() {
    	super(ResourceManager.RES_ICON_MODULE_STATISTICS);
        initializePopupMenu();
    }
    
    /**
     * Initializes popup menu.
     */
    
    protected void initializePopupMenu() {
    	// The entry reuses the node's own icon. actionPerformed matches its command ignoring case.
    	menu.addMenuItem("View statistics...", ACTION_VIEW_STATISTICS, this, nodeImageIcon, null, 1);
    }
    
    /**
     * Node double clicked.
     * @param nodeData node data.
     */
    
	public void nodeDoubleClicked(NodeData nodeData) {
        // Double-click skips the base class lookup of a data object and its edit-right check, and
        // always opens the statistics window.
        showProjectStatisticsWindow();
    }
    
	/**
	 * Shows project statistics window.
	 */
	
	private void showProjectStatisticsWindow() {
        // The window gets only the desktop, so it does not depend on which node is selected.
        ProjectStatisticsWindow projectStatisticsWindow = new ProjectStatisticsWindow(ApplicationEngine.getDesktop());
		projectStatisticsWindow.setVisible(true);
	}
	
    /**
     * Method invoked when an action occurs.
     * @param e action event.
     */
    
	public void actionPerformed(ActionEvent e) {
		
    	String actionCommand = e.getActionCommand();

    	if (actionCommand.equalsIgnoreCase(ACTION_VIEW_STATISTICS)) {
    		showProjectStatisticsWindow();
    	}
	}
}
