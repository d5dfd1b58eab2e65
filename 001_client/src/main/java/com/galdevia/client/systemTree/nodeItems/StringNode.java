/*
 * Tree node for a string entry, with a menu to add a translation, copy, paste, refresh, edit and
 * delete. actionPerformed resolves the first selected node's DataObject through DataController and
 * stops if there is none. It then matches the command without regard to case: edit and delete act
 * on the whole selection, and add translation creates a child of the first node that carries the
 * string's project id.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * StringNode class for tree nodes in {@link TreeView}.
 */
public class StringNode extends NodeItem implements ActionListener
{
    /**
     * Built from the string icon with a delete overlay; field initializers run after the NodeItem
     * constructor, so iconResId is already set.
     */
    private ImageIcon nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE.intValue());
    
    public StringNode()
    {
        super(ResourceManager.RES_ICON_STRING);
        
        initializePopupMenu();
    }
    
    /*
     * initialize the popup menu
     */
    @Override
    protected void initializePopupMenu()
    {
        // The translation item uses the plain string icon resource rather than an overlay icon.
        menu.addMenuItem("Translation", "add_translation", this, ResourceManager.RES_ICON_STRING, null, Integer.valueOf(3));
        menu.addSeparator();
        createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
        menu.addMenuItem("Edit String...", "edit_string", this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
        menu.addMenuItem("Delete String...", "delete_string", this, nodeImageIconDelete, null, Integer.valueOf(4));
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
        if (selectedNodes == null) return;
        if (selectedNodes.size() == 0) return;
        NodeData nodeData = selectedNodes.get(0);
        
        // The lookup happens before the wait cursor is set, so a missing data object returns
        // without changing the cursor; every command, not only add translation, requires the
        // object.
        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        if (dataObject == null) return;
        
        ApplicationEngine.setCursorWait(null);
        
        if (actionCommand.equalsIgnoreCase("edit_string"))
        {
            editData(selectedNodes);
        }
        else if (actionCommand.equalsIgnoreCase("add_translation"))
        {
            // The translation is added under the string's data id, with unspecified subtype, and
            // takes the project id from the string's DataObject.
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION, Repository.DATA_TYPE_ID_UNSPECIFIED, dataObject.getProjectId());
        }
        else if (actionCommand.equalsIgnoreCase("delete_string"))
        {
            deleteData(selectedNodes);
        }
        
        ApplicationEngine.setCursorNormal(null);
    }
}
