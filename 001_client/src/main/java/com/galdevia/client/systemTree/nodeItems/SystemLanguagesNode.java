/*
 * Tree node that opens the system languages window for a server. A double-click looks up the
 * server connection by the node's data id and opens a SystemLanguagesWindow bound to it. The
 * single menu command routes the first selected node to that same method, so both paths open the
 * same window.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.windowsChildWindows.SystemLanguagesWindow;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * SystemLanguagesNode class for tree nodes in {@link TreeView}.
 */
public class SystemLanguagesNode extends NodeItem implements ActionListener
{
	public SystemLanguagesNode()
	{
	    super(ResourceManager.RES_ICON_SYSTEM_LANGUAGES);
	    
	    initializePopupMenu();
	}
	
	/**
	 * Prepares the popup menu for systemtree nodes of this type.
	 */
	@Override
	protected void initializePopupMenu()
	{
	    // The command string is compared with case-sensitive equals in actionPerformed, so both
	    // spellings must stay identical.
	    menu.addMenuItem("Edit System Languages...", "edit_system_lanuages", this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
	}
	
	@Override
	public void nodeDoubleClicked(NodeData nodeData)
	{
		if (nodeData == null) return;
		
	    // The connection is found by the node's data id and handed to the new window, which the
	    // desktop then opens.
	    ConnectionManager conMgr = ApplicationEngine.getServerConnection(nodeData.getDataId());
	    ApplicationEngine.getDesktop().openDataWindow(new SystemLanguagesWindow(conMgr));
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
        if (selectedNodes.size() == 0) return;
        NodeData nodeData = selectedNodes.get(0);
        
        ApplicationEngine.setCursorWait(null);
        
        if (actionCommand.equals("edit_system_lanuages"))
        {
            // Reuses the double-click path, so the menu and a double-click behave the same.
            nodeDoubleClicked(nodeData);
        }
        
        ApplicationEngine.setCursorNormal(null);
    }
}
