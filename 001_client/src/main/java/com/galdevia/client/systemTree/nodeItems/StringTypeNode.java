/*
 * Tree node for a string type entry. The constructor fills the inherited actionItems list and then
 * the popup menu, and both use the same edit and delete command constants with matching icons.
 * actionPerformed matches those commands without regard to case and passes the whole current
 * selection to the inherited edit or delete helper.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * StringTypeNode class for tree nodes in {@link TreeView}.
 */
public class StringTypeNode extends NodeItem implements ActionListener
{
    /**
     * Shared by the ActionItem entries and the menu items, so both carry identical command
     * strings.
     */
    public static final String ACTION_EDIT_STRING_TYPE      = "edit_string_type";
    public static final String ACTION_DELETE_STRING_TYPE    = "delete_string_type";
    
    private ImageIcon nodeImageIconDelete                   = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE.intValue());
    
    public StringTypeNode()
    {
        super(ResourceManager.RES_ICON_STRING_TYPE);
        
        // Both lists are filled after the field initializers, so the delete overlay icon is ready
        // for either one.
        initializeActionItemsList();
        initializePopupMenu();
    }
    
    protected void initializeActionItemsList()
    {
        actionItems.add(new ActionItem(nodeImageIcon, "Edit this String Type", ACTION_EDIT_STRING_TYPE, 2));
        actionItems.add(new ActionItem(nodeImageIconDelete, "Delete this String Type", ACTION_DELETE_STRING_TYPE, 4));
    }
    
    /*
     * initialize the popup menu
     */
    @Override
    protected void initializePopupMenu()
    {
        // Only the copy/paste/refresh block with its last flag set is added before the edit and
        // delete entries.
        createCopyAndPasteRefreshMenuItems(menu, false, false, false, true);
        menu.addMenuItem("Edit String Type...", ACTION_EDIT_STRING_TYPE, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
        menu.addMenuItem("Delete String Type...", ACTION_DELETE_STRING_TYPE, this, nodeImageIconDelete, null, Integer.valueOf(4));
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
        // The selection is not checked here; it goes as-is to editData or deleteData.
        ApplicationEngine.setCursorWait(null);
        
        if (actionCommand.equalsIgnoreCase(ACTION_EDIT_STRING_TYPE))
        {
            editData(selectedNodes);
        }
        else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_STRING_TYPE))
        {
            deleteData(selectedNodes);
        }
        
        ApplicationEngine.setCursorNormal(null);
    }
}
