package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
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
    
    /*
     * The Servers node is bound to no data object, so it shows its menu with the rights of the
     * login server's object.
     */
    @Override
    public void showPopupMenu(MouseEvent e, NodeData nodeData)
    {
        DataObject hostDataObject = DataController.getDataObject(ApplicationEngine.getHostServerId());
        if (hostDataObject != null)
            menu.setAccessRights(hostDataObject.getAccessRights());
        menu.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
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
            // The new server connection is added under the login server's object, since the
            // Servers node itself has no data id.
            addData(ApplicationEngine.getHostServerId(), Repository.DATA_TYPE_ID_SERVER, Repository.DATA_TYPE_ID_UNSPECIFIED, null);
        }
        
        ApplicationEngine.setCursorNormal(null);
    }
}
