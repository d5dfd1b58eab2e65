/*
 * Tree node with the log icon, an empty popup menu and no action handling. Its only behaviour is
 * to create a new ServerAdminLogView on each createView call.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.ServerAdminLogView;
import com.galdevia.client.views.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ServerAdminLogNode extends NodeItem implements ActionListener {

	public ServerAdminLogNode() {
		super(ResourceManager.RES_ICON_LOG);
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
		return new ServerAdminLogView("");
	}

}
