package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * ServersNode class for tree nodes in {@link TreeView}.
 */
public class ServersNode extends NodeItem implements ActionListener
{
    /**
     * Initialised after the superclass constructor runs and before the constructor body builds the
     * menu that uses it.
     */
    private ImageIcon nodeImageIconAdd = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_ADD.intValue());
    
    public ServersNode()
    {
        super(ResourceManager.RES_ICON_SERVERS);
        initializePopupMenu();
    }
    
    /*
     * initialize the popup menu
     */
    @Override
    protected void initializePopupMenu()
    {
        menu.addMenuItem("Add new Server connection...", "add_server", this, nodeImageIconAdd, null, Integer.valueOf(3));
    }
    
    /**
     * ActionEvent of JMenuItems: Handle Action Events.
     * 
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
        if (selectedNodes == null) return;
        // Returns before the wait cursor is set when nothing is selected.
        if (selectedNodes.size() == 0) return;
        NodeData nodeData = selectedNodes.get(0);
        
        ApplicationEngine.setCursorWait(null);
        
        if (actionCommand.equals("add_server"))
        {
            // The new server connection is added with the first selected node's data id as its
            // parent.
            addData(nodeData.getDataId(), (byte) 11, (byte) 0, null);
        }
        
        ApplicationEngine.setCursorNormal(null);
    }
}
