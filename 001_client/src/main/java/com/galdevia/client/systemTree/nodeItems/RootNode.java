/*
 * Tree node for the root entry: it shows the root icon, builds an empty popup menu and ignores
 * every action event it receives.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RootNode extends NodeItem implements ActionListener {

	public RootNode() {
		super(ResourceManager.RES_ICON_ROOT);
		initializePopupMenu();
	}
	
	@Override
	protected void initializePopupMenu() {

	}

	@Override
	public void actionPerformed(ActionEvent e) {}

}
