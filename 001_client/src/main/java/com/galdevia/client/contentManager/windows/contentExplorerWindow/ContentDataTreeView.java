/*
 * Shows a tree of folder data objects and lets callers add new child nodes to it. The constructor
 * hands the folder data type id to the base tree view and attaches the caller's selection listener
 * to the tree the base class builds. getSelectedNode exposes the current selection path. addNode
 * appends a node for a data object under that path or any other path.
 */
package com.galdevia.client.contentManager.windows.contentExplorerWindow;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.views.DataObjectTreeView;
import com.galdevia.server.common.Repository;

import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ContentDataTreeView extends DataObjectTreeView {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The listener is attached only after super has built treeDataObjectTree, so the base
	 * constructor must create the tree before it returns.
	 */
	public ContentDataTreeView(DataObject rootObject, DataObject defaultSelectedFolder, int width, int height, TreeSelectionListener selListener) {
		
		// 9 is the content folder data type
		super(rootObject, defaultSelectedFolder, width, height, Repository.DATA_TYPE_ID_FOLDER, null);
		
		treeDataObjectTree.addTreeSelectionListener(selListener);
		
	}
	
	public TreePath getSelectedNode() {
		
		// JTree returns null here when nothing is selected, so callers must check for null before
		// passing the result to addNode.
		return treeDataObjectTree.getSelectionPath();
		
	}
	
	public void addNode(TreePath parentPath, DataObject dataObject) {
		
		// parentPath must end in a DefaultMutableTreeNode, or the cast throws ClassCastException.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
		
		// Create a new node

		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(dataObject);
		
		// Insert it as the last child of the parent node
		
		treeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
		
		treeDataObjectTree.revalidate();
		treeDataObjectTree.repaint();
		
		// scrollPathToVisible expands the ancestors of the new node as well as scrolling, so the
		// new node becomes visible even under a collapsed parent.
		treeDataObjectTree.scrollPathToVisible(new TreePath(childNode.getPath()));
		
	}

}
