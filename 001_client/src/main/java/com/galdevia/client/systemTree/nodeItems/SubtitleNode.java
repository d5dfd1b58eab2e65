/*
 * Tree node for subtitle entries. The constructor sets the subtitle icon and builds a menu with
 * the full copy/paste/refresh block plus edit and delete items, and this node is the listener for
 * those items.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * SubtitleNode class for tree nodes in {@link TreeView}.
 */
public class SubtitleNode extends NodeItem implements ActionListener
{
    /**
     * Field initializers run after the NodeItem constructor, so the delete overlay is applied to
     * the icon that constructor set.
     */
    private ImageIcon nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE.intValue());
    
    public SubtitleNode()
    {
        super(ResourceManager.RES_ICON_SUBTITLE);
        
        initializePopupMenu();
    }
    
    /*
     * initialize the popup menu
     */
    @Override
    protected void initializePopupMenu()
    {
        createCopyAndPasteRefreshMenuItems(menu, true, true, true, true);
        // The shortcut combines E with the platform menu key, for example Ctrl+E on Windows.
        menu.addMenuItem("Edit Subtitle...", "edit_subtitle", this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
        menu.addMenuItem("Delete Subtitle...", "delete_subtitle", this, nodeImageIconDelete, null, Integer.valueOf(4));
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {

    }
}
