/*
 * Supplies the administration icon for its tree nodes; the popup menu is left empty and
 * actionPerformed does nothing, so the node offers no commands.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AdministrationNode extends NodeItem implements ActionListener {
	
	public AdministrationNode() {
		super(ResourceManager.RES_ICON_ADMINISTRATION);
		
		initializePopupMenu();
	}

	@Override
	protected void initializePopupMenu() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
}
