/*
 * Tree node with the backup icon. Its popup holds a single "View backups..." entry with the node
 * itself as listener, and createView supplies a new ServerAdminBackupView.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.ServerAdminBackupView;
import com.galdevia.client.views.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ServerAdminBackupNode extends NodeItem implements ActionListener {

	public ServerAdminBackupNode() {
		super(ResourceManager.RES_ICON_BACKUP);
		initializePopupMenu();
	}
	
	@Override
	protected void initializePopupMenu() {
		menu.addMenuItem("View backups...", "view_backups", this, nodeImageIcon, null, 1);
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public View createView() {
		// A new view is made on each call, with an empty string as its argument.
		return new ServerAdminBackupView("");
	}

}
