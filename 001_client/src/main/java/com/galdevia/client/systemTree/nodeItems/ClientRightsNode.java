/*
 * Defines the tree node type for client rights: it uses the console icon, has an empty popup menu
 * and no actions, and opens a ClientRightsView, built with an empty string, as its view.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.ClientRightsView;
import com.galdevia.client.views.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ClientRightsNode extends NodeItem implements ActionListener {
	
	public ClientRightsNode() {
		super(ResourceManager.RES_ICON_CONSOLE);
		
		initializePopupMenu();
	}

	@Override
	protected void initializePopupMenu() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	@Override
	public View createView() {
		ClientRightsView view;
		view = new ClientRightsView("");
		return view;
	}
}
