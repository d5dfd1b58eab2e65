/*
 * Lets users drag system-tree nodes onto other nodes and moves them there. When a drag starts, the
 * whole selection is stored in ApplicationEngine's shared dragged-nodes list, and its first entry
 * is handed to Swing as the transferable. canImport and importData then read that shared list
 * rather than the transferable. The target node's type picks a NodeItem from NodeManager: its
 * isSupported decides whether the first dragged node may land there, and its moveNodes does the
 * move. importData sets the shared list to null, which canImport treats as nothing to drop.
 */
package com.galdevia.client.systemTree;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.utils.Debug;

import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeTransferHandler extends TransferHandler{
	private static final long serialVersionUID = 1L;
	private SystemTreeView treeView;
	
	public TreeTransferHandler(SystemTreeView systemTreeView){
		this.treeView = systemTreeView;
	}
	
	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c) {
		Debug.output("TreeTransferHandeler", "createTransferable: "+this.treeView.getLastSelectedNode().getNodeName());
		// The full selection is kept for the drop, while only the first NodeData, which is itself
		// a Transferable, goes to Swing.
		ApplicationEngine.setDraggedNodes(this.treeView.getSelectedNodes());
		return ApplicationEngine.getDraggedNodes().get(0);
	}
	
	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {
		Debug.output("TreeTransferHandeler", "exportDone");
	}
	
	@Override
	public boolean canImport(TransferSupport info) {		
	    if (!info.isDrop()) {
			Debug.output("TreeTransferHandeler", "Can't drop this here");
	    	return false;
	    }
	    info.setShowDropLocation(true);

	    // Check for NODE flavor
	    if (!info.isDataFlavorSupported(NodeData.NODE_DATA_FLAVOR)) {
	    	return false;
	    }

	    // importData sets this to null after a drop, so no further drop is accepted until a new
	    // drag starts.
	    if(ApplicationEngine.getDraggedNodes()==null){
	    	return false;
	    }
	    	
	    // The first dragged node decides whether the drop is allowed
	    NodeData nodeDataToBeDropped = ApplicationEngine.getDraggedNodes().get(0);

	    // Fetch the node under the drop location
	    JTree.DropLocation dl = (JTree.DropLocation) info.getDropLocation();

	    TreePath treePath = dl.getPath();
	    if(treePath == null){
	    	return false;
	    }
	    
	    DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
	    NodeData targetNodeData = (NodeData)targetNode.getUserObject();

	    if (targetNodeData == null) {
	    	return false;
	    }
	    
	    // This is a reference comparison that refuses dropping the first dragged node onto itself;
	    // the other dragged nodes are not checked here.
	    if(targetNodeData == nodeDataToBeDropped){
	    	return false;
	    }
	    
	    NodeItem nodeItem = NodeManager.getNodeItem(targetNodeData.getNodeType());
	    if(nodeItem==null) return false;
	    if(!nodeItem.isSupported(targetNodeData, nodeDataToBeDropped)){
	    	return false;
	    }
	    
	    return true;
	}

	@Override
	public boolean importData(TransferSupport info) {
		if (!canImport(info)) {
	    	return false;
	    }

		List<NodeData> nodeDataToBeDropped = ApplicationEngine.getDraggedNodes();
		// The list is cleared before the remaining checks, so a drop that fails them still uses up
		// the stored drag.
		ApplicationEngine.setDraggedNodes(null);
		
		JTree.DropLocation dl = (JTree.DropLocation) info.getDropLocation();
		TreePath treePath = dl.getPath();
	    if(treePath == null){
	    	return false;
	    }
		DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		NodeData targetNodeData = (NodeData)targetNode.getUserObject();
	    if (targetNodeData == null) {
	    	return false;
	    }

	    NodeItem nodeItem = NodeManager.getNodeItem(targetNodeData.getNodeType());
	    if(nodeItem==null){
	    	return false;
	    }

	    // The whole dragged list is moved, though isSupported only checked its first node.
	    nodeItem.moveNodes(targetNodeData, nodeDataToBeDropped);
	    return true;
	    
	}

}
