/*
 * Tree node with the user-sessions icon, an empty popup menu and an action handler that does
 * nothing. createView returns a new ServerAdminUserSessionsView each time it is called.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.ServerAdminUserSessionsView;
import com.galdevia.client.views.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ServerAdminUserSessionsNode extends NodeItem implements ActionListener {

	public ServerAdminUserSessionsNode() {
		super(ResourceManager.RES_ICON_USER_SESSIONS);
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
		return new ServerAdminUserSessionsView("");
	}

}
