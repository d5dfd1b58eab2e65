/*
 * Puts a licenses node with the licenses icon into the system tree and gives it a single
 * popup-menu entry, "Edit Licenses...", whose command goes back to this object as its listener.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class LicensesNode extends NodeItem implements ActionListener
{
	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public LicensesNode() 
	{
		// Only the popup menu is set up; no action items are added for this node.
		super( ResourceManager.RES_ICON_LICENSES );

		//Initialize PopupMenu 
		initializePopupMenu();
	}
	 
	 
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	public void initializePopupMenu()
	{
		// The command is the literal "edit_licenses" rather than a constant, and the entry uses
		// the platform menu shortcut plus E with action type 2.
		this.menu.addMenuItem( "Edit Licenses...", "edit_licenses", this, this.nodeImageIcon  , KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), Integer.valueOf( 2 ) );
	}

	 
	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
	}
}
