/*
 * Tree node for statistics entries. The constructor sets the statistics icon and builds a popup
 * menu with one View statistics item, whose command ACTION_VIEW_STATISTICS is delivered to this
 * node as its action listener.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * StatisticsNode class for tree nodes in {@link TreeView}.
 */
public class StatisticsNode extends NodeItem implements ActionListener
{
	public static final String ACTION_VIEW_STATISTICS	= "view_statistics";
	
    public StatisticsNode()
    {
        super(ResourceManager.RES_ICON_STATISTICS);
        
        initializePopupMenu();
    }
    
    /*
     * initialize the popup menu
     */
    @Override
    protected void initializePopupMenu()
    {
        // The item reuses the node's own icon.
        menu.addMenuItem("View statistics...", ACTION_VIEW_STATISTICS, this, nodeImageIcon, null, Integer.valueOf(1));
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {

    }
}
