/*
 * Builds and maintains a Swing tree of the client's data: for users with root access, a system
 * root holding the login server and the other connected servers; for everyone else, the logged-in
 * user's member projects. Each node is a NodeData wrapped in a DefaultMutableTreeNode, and a map
 * indexes the nodes by data id so that DataController callbacks for added, deleted, moved and
 * updated data can keep the tree in step. Projects and folders load lazily: a selection or
 * expansion asks ProjectManager or the Project to load, the disableFolderLoading flag holds off
 * further loads, and setNodeLoaded later rebuilds the node's children. Behaviour that depends on
 * the node type, such as selection, popup menus, refresh and static children, is handed to the
 * NodeItem that NodeManager returns for that type. initializeView must run before the methods that
 * use the tree or the model.
 */
package com.galdevia.client.systemTree;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.nodeItems.FolderNode;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The view registers with DataController in its constructor and, in initializeView, as the tree's
 * selection, mouse, expansion and key listener. Data changes and user actions therefore both
 * arrive in this class.
 */
public class SystemTreeView extends View implements MouseInputListener, TreeSelectionListener, TreeExpansionListener, TreeWillExpandListener, DataListener, KeyListener
{
    private static final long serialVersionUID = 1L;
    public static final String VIEW_NAME = "SystemTreeView";

    private JScrollPane treeScrollPane;
    /**
     * The field is static, so every instance of the view shares it, and getSystemTree and getTree
     * both return it.
     */
    private static WrappedTree tree;
    
    /**
     * The model is null until initializeView runs, and createTreeNode checks it to choose between
     * inserting through the model, which fires events, and attaching nodes directly.
     */
    public DefaultTreeModel treeModel;
    /**
     * While this is true, loadSelectedNode starts no project or folder load. setSelectionPath
     * raises it for selections made by code, and loadNode leaves it raised after starting a load
     * until setNodeLoaded clears it.
     */
    private boolean disableFolderLoading;
    /**
     * Guards valueChanged against re-entry, because valueChanged can change the selection itself,
     * and that fires valueChanged again at once.
     */
    private boolean isInValueChanged = false;
    
    private NodeData rootNodeData;
    /**
     * Maps a data id to the NodeData of every node created with a non-null data id; a later node
     * with the same id replaces the earlier entry. The data callbacks find their nodes here, so
     * they ignore any data whose id is missing from the map.
     */
    private Map<String, NodeData> nodeDataHashMap = new HashMap<String, NodeData>();
    /**
     * The map is used as a set, with each key equal to its value, and its values are passed to
     * getChildren as the data type ids to exclude.
     */
    private Map<Byte, Byte> hiddenNodeTypes = new HashMap<Byte, Byte>();
    
    /**
     * True when the last selection event found more than one path selected.
     */
    private boolean multiSelecting = false;
    /**
     * Holds the paths whose row bounds must be measured again, keyed by data id. It is static so
     * that the static TreeUI class can drain it on its next update.
     */
    private static Map<String, TreePath> nodesToBeInvalidated = new HashMap<String, TreePath>();
    
    // setting up the UI
    protected final TreeUI ui = new TreeUI();
    

  private JPanel pnlTree = null;

   /**
    * The constructor registers for data events but builds no Swing tree, which initializeView
    * does. Until then the map is empty, so each data callback finds no node and returns early.
    */
   public SystemTreeView(String title)
    {
        super(title, VIEW_NAME);

        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DEPENDENCIES));
        DataController.addListener(this, false);
    }
 
    // extending JTree for the UI settings
    public class WrappedTree extends JTree
    {
        private static final long serialVersionUID = 1L;
        
        public WrappedTree(DefaultTreeModel treeModel) 
        {
            super(treeModel);    
        }
    }    

    /**
     * Affects only nodes created afterwards and the children gathered by later populate and sort
     * calls; nodes already in the tree stay.
     */
    public void hideNodeType(Byte nodeType)
    {
        hiddenNodeTypes.remove(nodeType);
        hiddenNodeTypes.put(nodeType, nodeType);
    }
    
    public boolean isHiddenNodeType(Byte nodeType)
    {
        if (hiddenNodeTypes.get(nodeType) != null)
        {
            return true;
        }
        
        return false;
    }
    
    
    public boolean isMultiSelecting()
    {
        return multiSelecting;
    }
    
    
    /**
     * The node hierarchy is built before the model exists, so createTreeNode attaches nodes
     * directly and fires no model events. The model, tree, UI, renderer, transfer handler and
     * listeners are set up afterwards.
     */
    public void initializeView() 
    {
        
    	NodeData nodeData = null;
        DefaultMutableTreeNode nodeRoot = null;
        
        if (ApplicationEngine.getUserRootAccess() == true)
        {
        	// Root-access users get a fixed layout: the system root, the login server node, and a
        	// Servers group that holds each other connection.
        	rootNodeData = new NodeData("System Root", NodeManager.NODE_TYPE_ROOT, null);
            nodeRoot = new DefaultMutableTreeNode(rootNodeData);
	        rootNodeData.setTreeNode(nodeRoot);

	        // display login server
	        ConnectionManager serverConnection = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
	        // The login server node carries the same fixed data id that populateTree later
	        // populates.
	        nodeData = new NodeData((serverConnection.getConnectionName() + " [Login server]"), NodeManager.NODE_TYPE_SERVER_HOST, "00000000-0000-0000-0000-000000000001");
	        createTreeNode(nodeData, rootNodeData, false);
	        
	        // all the connected servers	        
	        NodeData nodeDataServers = new NodeData("Servers", NodeManager.NODE_TYPE_SERVERS, null);
	        createTreeNode(nodeDataServers, rootNodeData, false);
	        
	        for (String key : ApplicationEngine.getServerConnections().keySet())
	        {
	        	serverConnection = ApplicationEngine.getServerConnections().get(key);
	        	
	        	// The host server is skipped because it already appears as the login server node;
	        	// the ids are compared without regard to case.
	        	if (serverConnection.getServerId().equalsIgnoreCase(ApplicationEngine.getHostServerId()) == false)
	        	{
			        nodeData = new NodeData(NodeManager.NODE_TYPE_SERVER, serverConnection.getServerId());
			        createTreeNode(nodeData, nodeDataServers, false);
	        	}
	        }        
        }
        else
        {
            // Other users see their own name as the root, with one node for each member project
            // that DataController already knows. A project for which DataController returns null
            // is left out.
            rootNodeData = new NodeData(ApplicationEngine.getLoggedInUserName(), NodeManager.NODE_TYPE_ROOT, null);
            nodeRoot = new DefaultMutableTreeNode(rootNodeData);
	        rootNodeData.setTreeNode(nodeRoot);
	        
	        List<String> memberProjects = ApplicationEngine.getMemberProjects();
	        
	        for (int i = 0; i < memberProjects.size(); i++)
	        {
	        	DataObject dataObject = DataController.getDataObject(memberProjects.get(i));
	        	if (dataObject != null)
	        	{
	        		nodeData = new NodeData(dataObject.getDataName(), Byte.valueOf(Repository.DATA_TYPE_ID_PROJECT), dataObject.getDataId());
	    	        DefaultMutableTreeNode node = createTreeNode(nodeData, rootNodeData, false);
	    	        // Each project gets a placeholder child, so the tree draws it as expandable
	    	        // before its data is loaded. Expanding it reaches loadSelectedNode through
	    	        // treeWillExpand, and setNodeLoaded later removes the placeholder with the
	    	        // node's other children.
	    	        NodeData dummyNodeData = new NodeData("Reading data...", NodeManager.NODE_TYPE_DUMMY, null);
	    	        DefaultMutableTreeNode dummyNode = new DefaultMutableTreeNode(dummyNodeData);
	    	        
	    	        node.add(dummyNode);
	        	}
	        }	        	
        }
        
        treeModel = new DefaultTreeModel(nodeRoot);
        // Assigns the new tree to the static field, replacing any tree that an earlier
        // initialization created.
        tree = new WrappedTree(treeModel); 
        
        tree.setName(VIEW_NAME);
 
        // customized UI setting
	    tree.setUI(ui);
	    
        // Key presses reach keyPressed, which handles Ctrl+X, Ctrl+C and Ctrl+V itself.
        tree.addKeyListener(this);

        // set tree appearance
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.setRootVisible(true);
        tree.setCellRenderer(new TreeRenderer());
        
        // drag and drop support
        if (ClientRights.isRightEnabled("Tree Drag And Drop") == true)
        {
        	// Dragging needs the named client right, and the only drop mode set is ON, which drops
        	// onto an existing node rather than between rows.
        	tree.setDragEnabled(true);
        	tree.setDropMode(DropMode.ON);
        }
        
		// The transfer handler is installed whether or not the drag right is enabled.
		TreeTransferHandler transferHandeler = new TreeTransferHandler(this);
        tree.setTransferHandler(transferHandeler);

        // add listeners
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);
        tree.addTreeWillExpandListener(this);
        tree.addTreeExpansionListener(this);
        // Four clicks are needed to toggle expansion, so a double click neither expands nor
        // collapses the node. mouseClicked handles the double click instead and passes it to the
        // node's NodeItem.
        tree.setToggleClickCount(4);
        
        treeScrollPane = new JScrollPane(tree);

        pnlTree = new JPanel(new BorderLayout());
        pnlTree.add(treeScrollPane, BorderLayout.CENTER);
        
        setLayout(new BorderLayout());
        add(pnlTree);
    }
    
    /**
     * Rebuilds the panel with the optional component above the tree. Removing the scroll pane can
     * take focus away from the tree, so focus is requested again if the tree had it before.
     */
    public void setToolBarComponent(Component component)
    {
    	boolean hasFocus = tree.hasFocus();
    	
    	pnlTree.removeAll();
    	if (component != null)
    	{
    		pnlTree.add(component, BorderLayout.NORTH);
    	}
    	pnlTree.add(treeScrollPane, BorderLayout.CENTER);
    	pnlTree.repaint();

    	if (hasFocus == true)
    	{
    		tree.requestFocus();
    	}
    }

    /**
     * Returns null and adds nothing when the node's type is hidden or no parent is given.
     * Otherwise it appends the node after the parent's existing children, unsorted, links the
     * NodeData to its new tree node, lets the NodeItem add static children, and registers the data
     * id.
     */
    public DefaultMutableTreeNode createTreeNode(NodeData nodeData, NodeData parentNodeData, boolean scrollPathToVisible)
    {
    	Byte hiddenNodeType = hiddenNodeTypes.get(nodeData.getNodeType());
		if (hiddenNodeType != null)
		{
			return null;
			
		}
    	
		if (parentNodeData == null)
		{
			return null;
		}
		
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeData);
		DefaultMutableTreeNode parentNode = parentNodeData.getTreeNode();
		
		// add only to defaulttreemodel to avoid sorting!
		if (treeModel != null)
		{
			// Inserting through the model fires a nodes-inserted event, so a tree already on
			// screen updates. Before initializeView creates the model, the node is added to the
			// parent directly.
			treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
		}
		else
		{
			parentNode.add(node);
		}

        nodeData.setTreeNode(node);
        
        NodeManager.getNodeItem(nodeData.getNodeType()).setupStaticChildNodes(nodeData);

        if (scrollPathToVisible == true)
        {
        	TreePath treePath = new TreePath(node.getPath());
        	// Scrolling needs the tree to exist, which is why initializeView passes false for
        	// every node it creates.
        	tree.scrollPathToVisible(treePath);
        }
        
        String dataId = nodeData.getDataId();
        if (dataId != null)
        {
        	// Any earlier entry for the same id is dropped so that the map points to this newest
        	// NodeData; the earlier tree node stays in the tree.
        	NodeData n = nodeDataHashMap.get(dataId);
        	if (n != null)
        	{
        		nodeDataHashMap.remove(dataId);
        	}
    		nodeDataHashMap.put(dataId, nodeData);
        }
        
        return node;
    }


    /**
     * The placeholder is inserted through the model, so, unlike the placeholders initializeView
     * creates, this method needs the model to exist. populateTreeNode calls it for projects that
     * are not yet loaded.
     */
    public void createDummyNode(DefaultMutableTreeNode node)
	{
		NodeData dummyNodeData = new NodeData("Reading data...", NodeManager.NODE_TYPE_DUMMY, null);
		DefaultMutableTreeNode dummyNode = new DefaultMutableTreeNode(dummyNodeData);
		
		treeModel.insertNodeInto(dummyNode, node, node.getChildCount());
	}



    /**
     * Collects the NodeData of each selected path in JTree's order. With nothing selected the list
     * is empty, never null.
     */
    public List<NodeData> getSelectedNodes()
    {
        NodeData nodeData; 
    	DefaultMutableTreeNode node;
        List<NodeData> selectedNodes = new ArrayList<NodeData>();    
        TreePath[] treePaths = tree.getSelectionPaths();
        
        if (treePaths != null)
        {
	        for (int i = 0; i < treePaths.length; i++)
	        {
	            node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
	            nodeData = (NodeData)node.getUserObject();
	            selectedNodes.add(nodeData);
	        }
	        
	        return selectedNodes;
        }
        else
        	return selectedNodes;   
    }
    
    
    /**
     * Compares by identity, so the result is true only for the very NodeData object held by a
     * selected tree node.
     */
    public boolean isNodeInSelection(NodeData nodeData)
    {
        DefaultMutableTreeNode node;
        
        TreePath[] treePaths = tree.getSelectionPaths();
        
        for (int i = 0; i < treePaths.length; i++)
        {
            node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            NodeData n = (NodeData)node.getUserObject();
            if (n == nodeData)
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * JTree.getSelectionPath returns the first selected path, so with several nodes selected this
     * returns that path's node. The result is null when nothing is selected.
     */
    public NodeData getLastSelectedNode()
    {
        NodeData nodeData = null;
        TreePath treePath = tree.getSelectionPath();
        
        if (treePath != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            nodeData = (NodeData)node.getUserObject();
        }
        
        return nodeData;
    }
    
    public void clearSelection()
    {
        tree.clearSelection();    	
    }
    
    
    /**
     * Returns the map itself rather than a copy, so a caller that changes it changes the view's
     * lookup table.
     */
    public Map<String, NodeData> getTreeNodes()
    {
    	return nodeDataHashMap;
    }

    /**
     * Selects the node with the given data id and starts a load if the node needs one; unknown ids
     * are ignored.
     */
    public void loadNode(String dataId)
    {
        NodeData nodeData = nodeDataHashMap.get(dataId);
        
        if (nodeData == null)
        {
        	return;
        }
    	
        // When a project or folder load starts, the flag stays raised so that the selection events
        // which follow start no second load. setNodeLoaded clears it once the data has arrived.
        if (loadSelectedNode(nodeData) == true)
        {
            disableFolderLoading = true;
        }
        else
        {
        	// load node even if it has been loaded before!
        	disableFolderLoading = true;
        	
        	TreePath treePath = new TreePath(nodeData.getTreeNode().getPath());
            if (treePath != null)
            {
                // Selecting with loading disabled keeps valueChanged from loading again.
                // nodeSelected is then called directly, because selecting a path that is already
                // selected fires no selection event.
                setSelectionPath(treePath, false, false);
                
                Byte nodeType = nodeData.getNodeType();
                NodeItem nodeItem = NodeManager.getNodeItem(nodeType);
                if (nodeItem != null)
                {
                	nodeItem.nodeSelected(nodeData);
                }
            }    
        	
            disableFolderLoading = false;
        }    
    }
    
    /**
     * Ignores data ids that have no node; otherwise it does the same as the NodeData overload.
     */
    public void selectNode(String dataId, boolean scrollPathToVisible, boolean loadFolders)
    {
        NodeData nodeData = nodeDataHashMap.get(dataId);
                
        if (nodeData == null)
        {
        	return;
        }
		
        selectNode(nodeData, scrollPathToVisible, loadFolders);
    }
    
    /**
     * Does nothing for a NodeData that is not yet attached to a tree node.
     */
    public void selectNode(NodeData nodeData, boolean scrollPathToVisible, boolean loadFolders)
    {
    	TreePath treePath;
        
        if (nodeData.getTreeNode() != null)
        {
	        treePath = new TreePath(nodeData.getTreeNode().getPath());
	        setSelectionPath(treePath, scrollPathToVisible, loadFolders);    
        }
    }
    
    /**
     * Sets disableFolderLoading to the opposite of loadFolders while the selection changes, so the
     * valueChanged call that the change triggers sees it. Afterwards the flag is always false,
     * whatever it was before; valueChanged saves and restores it around this call.
     */
    private void setSelectionPath(TreePath treePath, boolean scrollPathToVisible, boolean loadFolders)
    {
	    disableFolderLoading = !loadFolders;
	    
	    if (treePath != null)
        {
        	if (scrollPathToVisible == true)
        	{
        		tree.scrollPathToVisible(treePath);
        	}
	        
        	tree.setSelectionPath(treePath);
        }    

	    disableFolderLoading = false;
    }

    /**
     * The body is empty, so calls change the enabled state of neither this component nor the tree.
     */
    public void setEnabled(boolean enabled)
    {
    }

    /**
     * Also gives the cursor to the tree, so it shows over the tree area as well as over the rest
     * of the view.
     */
    public void setCursor(Cursor cursor)
    {
        super.setCursor(cursor);
        tree.setCursor(cursor);
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mouseDragged(MouseEvent e)
    {
    }
    
    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * Single-click selection is handled by valueChanged; this method handles double clicks on the
     * selected node and right-click popup menus.
     */
    public void mouseClicked(MouseEvent e)
    {
    	TreePath treePath;
        NodeData nodeData;

    	treePath = tree.getPathForLocation(e.getX(), e.getY());
    	if (treePath == null)
    	{
    		// clicked on tree empty area
    		return;
    	}

    	// Only events from the tree are handled; initializeView gave it the name VIEW_NAME.
    	if (e.getComponent().getName().equals(VIEW_NAME))
    	{
    		if (e.getButton() == MouseEvent.BUTTON1)
    		{
    	        // Works on the current selection, not on the path under the pointer. The pointer
    	        // path is used above only to ignore clicks on empty space.
    	        treePath = tree.getSelectionPath();    
    	        if (treePath != null)
    	        {
    	        	DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
    	        	
    	            nodeData = (NodeData)node.getUserObject();            
                    Byte nodeType = nodeData.getNodeType();

                    // A double click first reports the node to its NodeItem as selected, then as
                    // double-clicked.
                    if (e.getClickCount() > 1) 
                    {
                    	NodeItem nodeItem = NodeManager.getNodeItem(nodeType);
                    	if (nodeItem != null)
                    	{
                        	nodeItem.nodeSelected(nodeData);
                    		nodeItem.nodeDoubleClicked(nodeData);
                    	}
                    }
    	        }
    	        else
    	        {
        			// no selected treenode
    	        	ApplicationEngine.getDesktop().getMenuAndToolBarManager().setActionMenu(null);
    	        }
    		}
            else if (e.getButton() == MouseEvent.BUTTON3)
            {
                // right click
                treePath = tree.getPathForLocation(e.getX(), e.getY());
                if (treePath != null)
                {
                	// A right click replaces the selection with the clicked node only when at most
                	// one node is selected, so a multi-selection survives. Passing
                	// !disableFolderLoading keeps the flag's current value in force while the
                	// selection changes.
                	if (tree.getSelectionCount() <= 1)
                	{
	                	setSelectionPath(treePath, false, !disableFolderLoading);
                	}
                	
                	DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                    nodeData = (NodeData)node.getUserObject();
                    Byte nodeType = nodeData.getNodeType();

                    // The popup shows only when the clicked node is part of the selection, so a
                    // right click outside a multi-selection shows nothing.
                    if (isNodeInSelection(nodeData))
                    {
                        NodeItem nodeItem = NodeManager.getNodeItem(nodeType);
                        if (nodeItem != null)
                        {
                            nodeItem.showPopupMenu(e, nodeData);
                        }
                    }
                }
            }
    	}
    }

    
    /**
     * Removes the tree node through the model, which fires a removal event, and drops only this
     * node's own map entry; the entries of its descendants stay in the map.
     */
    public void removeNode(NodeData nodeData)
    {
        treeModel.removeNodeFromParent(nodeData.getTreeNode());
        nodeDataHashMap.remove(nodeData.getDataId());
    }
    
    public void removeNodes(List<NodeData> nodes)
    {
    	for (int i = 0; i < nodes.size(); i++)
    	{
    		removeNode(nodes.get(i));
    	}
    }

    /**
     * Returns the same static tree as getTree.
     */
    public JTree getSystemTree() 
    { 
    	return tree;
    }

    public DefaultTreeModel getTreeModel()
    {
        return treeModel;
    }
    
    /**
     * Revalidates and repaints without touching the model, so changes to the structure still need
     * model events.
     */
    public void refresh()
    {
        tree.revalidate();
        tree.repaint();
    }

    public JTree getTree() 
    { 
    	return tree;
    }
    
    public void setActive(boolean active)
    {
    }

    public void setEditable(boolean editable)
    {
    }
    

    /**
     * Only root-access users get a populated tree here. The login server node is filled from
     * DataController, and the model is told that the whole structure under the root has changed.
     * For other users the method does nothing.
     */
    public void populateTree()
    {
        if (ApplicationEngine.getUserRootAccess() == true)
        {
        	populateNode("00000000-0000-0000-0000-000000000001");
        	treeModel.nodeStructureChanged(rootNodeData.getTreeNode());        	
        }
    }
    

    /**
     * Builds the children under the node, then sends one structure-changed event for it so the
     * JTree refreshes that subtree. An id without a node still goes through populateTreeNode but
     * sends no event.
     */
    public void populateNode(String dataId)
    {
        populateTreeNode(dataId);
        NodeData nodeData = nodeDataHashMap.get(dataId);
        if (nodeData != null)
        {
            treeModel.nodeStructureChanged(nodeData.getTreeNode());
        }
    }
    

    /**
     * Looks up the parent's NodeData by data id; a null parent, or one that has no node in the
     * tree, is ignored.
     */
    public void sortChildNodes(DataObject parentDataObject)
    {
        if (parentDataObject == null)
        {
            return;
        }
        
    	NodeData parentNodeData = nodeDataHashMap.get(parentDataObject.getDataId());
    	if (parentNodeData == null)
    	{
    		return;
    	}
    	
    	sortChildNodes(parentNodeData);
    }

    /**
     * Reorders the tree nodes of the parent's shown children to match an ascending sort by name
     * that ignores case. Children with no NodeData in the map are neither moved nor counted.
     */
    public void sortChildNodes(NodeData parentNodeData)
    {
        if (parentNodeData == null)
        {
            return;
        }
        
        if (treeModel == null)
        {
        	return;
        }
    	
        DataObject parentDataObject = DataController.getDataObject(parentNodeData.getDataId());
    	if (parentDataObject == null)
    	{
    		return;
    	}
    	
    	if (parentDataObject != null)
        {
            // Children of hidden node types are left out of the sort.
            Byte[] excludedDataTypeIds = hiddenNodeTypes.values().toArray(new Byte[0]);
            List<DataObject> childrenList = parentDataObject.getChildren(excludedDataTypeIds);
            if (childrenList.size() == 0)
            {
            	return;
            }
            
            DataObject[] children = childrenList.toArray(new DataObject[0]);
            
            // sort children
            DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME_NOT_CASE_SENSITIVE);
            // The sort type and sort order are set through static methods on DataObject, so they
            // are set just before Arrays.sort, which then uses them.
            DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
            
            Arrays.sort(children);
            
            TreePath treePath = new TreePath(parentNodeData.getTreeNode().getPath());
            // The expansion state is read before the child nodes are taken out and put back.
            boolean isExpanded = tree.isExpanded(treePath);
            
            // Each registered child is first taken out of its current parent, then inserted again
            // at index 0, 1, 2 and so on in sorted order. For example, children [Beta, static S,
            // alpha] become [S] after removal and [alpha, Beta, S] after reinsertion, so
            // unregistered nodes end up after the sorted ones.
            for (int i = 0; i < children.length; i++)
            {
            	NodeData childNodeData = nodeDataHashMap.get(children[i].getDataId());
            	
            	if (childNodeData != null)
            	{
					treeModel.removeNodeFromParent(childNodeData.getTreeNode());
            	}
            }
            
            int count = 0;
            
            for (int i = 0; i < children.length; i++)
            {
            	NodeData childNodeData = nodeDataHashMap.get(children[i].getDataId());
            	
            	if (childNodeData != null)
            	{
					treeModel.insertNodeInto(childNodeData.getTreeNode(), parentNodeData.getTreeNode(), count++);
            	}
            }
            
            // If the parent was expanded, the tree scrolls to the first sorted child.
            if (isExpanded == true)
            {
            	if (children.length > 0)
            	{
    	            NodeData childNodeData = nodeDataHashMap.get(children[0].getDataId());
    	            if (childNodeData != null)
    	            {
    		            DefaultMutableTreeNode node = childNodeData.getTreeNode();
    		            treePath = new TreePath(node.getPath());
    		            tree.scrollPathToVisible(treePath);
    	            }
            	}
            }            
        }
    }


    /**
     * Clears the node's children and their map entries without firing a model event, then builds
     * them again; the structure-changed event from populateNode brings the tree up to date.
     */
    public void repopulateTreeNode(String dataId)
    {
        removeAllChildNodes(dataId, false);
        populateNode(dataId);
    }
    
    /**
     * Recursively mirrors the DataController children of dataId under its NodeData, sorted by
     * name. A child must pass type hiding, the rights checks on folders (by the type of the
     * folder's children), the folder filter for string folders, the hiding of certain types from
     * translators, and the view right. Each child that passes is created or moved under the
     * parent, refreshed, and then populated in turn.
     */
    public void populateTreeNode(String dataId)
    {
		boolean treeFilterEnabled = false;
		boolean parentFiltered = false;
        
        // The parent must already be in the map, because the child nodes are attached under its
        // tree node.
        NodeData parentNodeData = nodeDataHashMap.get(dataId);
        DataObject dataObject = DataController.getDataObject(dataId);
        if (dataObject != null)
        {
            Byte[] excludedDataTypeIds = hiddenNodeTypes.values().toArray(new Byte[0]);
            List<DataObject> childrenList = dataObject.getChildren(excludedDataTypeIds);
            DataObject[] children = childrenList.toArray(new DataObject[0]);            
            // sort children
            DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME_NOT_CASE_SENSITIVE);
            DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
            
            Arrays.sort(children);
            for (int i = 0; i < children.length; i++)
            {
                DataObject childDataObject = children[i];
                // Reset for each child, so only the child being handled can set its own filter
                // flag.
                treeFilterEnabled = false;
                
                if (isHiddenNodeType(childDataObject.getDataTypeId()) == false)
                {
	                String childDataId = childDataObject.getDataId();
	                NodeData node = nodeDataHashMap.get(childDataId);
	                
	                // Folders are filtered by the data type of the items they hold, and each such
	                // type needs its own client right.
	                if (childDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER)
	                {
	                    if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_BUILD_GENERATOR)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder Build Generators") == false)
	                        {
	                            childDataObject = null;
	                        }
	                    }
	                    else if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_CUSTOM)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder Custom Fields") == false)
	                        {
	                            childDataObject = null;
	                        }
	                    }
	                    else if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder Exports") == false)
	                        {
	                            childDataObject = null;
	                        }
	                    }
	                    else if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder Languages") == false)
	                        {
	                            childDataObject = null;
	                        }
	                    }
	                    else if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_FONT)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder Fonts") == false)
	                        {
	                            childDataObject = null;
	                        }
	                    }
	                    else if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING_TYPE)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder String Types") == false)
	                        {
	                            childDataObject = null;
	                        }
	                    }
	                    else if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder Strings") == false)
	                        {
	                            childDataObject = null;
	                        }
	                        else if (ViewTemplateManager.isFolderExcluded(childDataObject.getDataId()) == true)
	                        {
	                            childDataObject = null;
	                        }
	                        else
	                        {
	                        	// String folders must also pass the folder filter chosen on
	                        	// FolderNode. One of the four known filter values marks the child
	                        	// as filtered, and any other value turns the flag back off.
	                        	int folderFilter = FolderNode.getFolderFilterState();
	                        	treeFilterEnabled = true;
	                        	
	                        	switch (folderFilter)
	                        	{
	                        	// Ready for translation: the folder is shown when the not-ready
	                        	// bit is clear on it or on some folder below it.
	                        	case FolderNode.FOLDER_FILTER_READY_FOR_TRANSLATION :
		                        	if (checkFolderStatus(childDataObject, Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION, false) == false)
		                        	{
		                            	// folder does not match the filter; not shown
		                            	childDataObject = null;
		                        	}
	                        		break;
	                        		
	                        	// Not ready for translation: the folder is shown when the
	                        	// not-ready bit is set on it or on some folder below it.
	                        	case FolderNode.FOLDER_FILTER_NOT_READY_FOR_TRANSLATION :
		                        	if (checkFolderStatus(childDataObject, Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION, true) == false)
		                        	{
		                            	// folder does not match the filter; not shown
		                            	childDataObject = null;
		                        	}
	                        		break;
	                        		
	                        	// Source language lock: the folder is shown when the lock bit is
	                        	// set on it or on some folder below it.
	                        	case FolderNode.FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK :
		                        	if (checkFolderStatus(childDataObject, Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED, true) == false)
		                        	{
		                            	// folder does not match the filter; not shown
		                            	childDataObject = null;
		                        	}
	                        		break;
	                        		
	                        	// No source language lock: the folder is shown when the lock bit
	                        	// is clear on it or on some folder below it.
	                        	case FolderNode.FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK :
		                        	if (checkFolderStatus(childDataObject, Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED, false) == false)
		                        	{
		                            	// folder does not match the filter; not shown
		                            	childDataObject = null;
		                        	}
	                        		break;
	                        	
	                        	default :
	                        		treeFilterEnabled = false;
	                        		break;
	                        	}
	                        }
	                    }
	                    else if (childDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
	                    {
	                        if (ClientRights.isRightEnabled("Show Folder View Template") == false)
	                        {
	                            childDataObject = null;
	                        }
	                    }
	                }
	                else
	                {
	                    // non-folder node
	                    
	                	int clientType = ApplicationEngine.getUserClientType();
	                	int dataTypeId = childDataObject.getDataTypeId();

	                	// Translator clients do not see the listed module node types.
	                	if (clientType == Repository.CLIENT_TRANSLATOR)
	                	{
	                    	// these node types are hidden for this client type
	                    	if ((dataTypeId == Repository.DATA_TYPE_ID_MODULE_AUDIO) ||
	                    		(dataTypeId == Repository.DATA_TYPE_ID_MODULE_BUILD) ||
	                    		(dataTypeId == Repository.DATA_TYPE_ID_MODULE_CONTENT) ||
	                    		(dataTypeId == Repository.DATA_TYPE_ID_MODULE_STATISTICS) ||
	                    		(dataTypeId == Repository.DATA_TYPE_ID_MODULE_GENERAL) ||
	                    		(dataTypeId == Repository.DATA_TYPE_ID_MODULE_DIALOGUE))
	                    	{
	                    		childDataObject = null;
	                    	}
	                	}
	                }
	                
	                if (childDataObject != null)
	                {
	                	// A child without the view right is skipped entirely, and so is its
	                	// subtree, because the recursion below is never reached.
	                	if (childDataObject.getAccessRights().getViewRight() == false)
		                {
		                    continue;
		                }                
	                    
	                    // An existing NodeData for this id is reused. If its tree node sits under
	                    // another parent, inserting it here moves it, because
	                    // DefaultMutableTreeNode.insert detaches a node from any old parent.
	                    if (node == null)
	                    {
	                        node = new NodeData(childDataObject.getDataName(), Byte.valueOf(childDataObject.getDataTypeId()), childDataId);
	                        createTreeNode(node, parentNodeData, false);
	                    }
	                    else
	                    {
	                        // check to see if node needs to be moved in the tree view
	                        if (node.getTreeNode().getParent() != parentNodeData.getTreeNode())
	                        {
	        					treeModel.insertNodeInto(node.getTreeNode(), parentNodeData.getTreeNode(), parentNodeData.getTreeNode().getChildCount());
	                        }
	                    }
	                    
	                    // The child receives the filter flag that is current for this child. The
	                    // parent is filtered if any of its shown children is.
	                    node.setFiltered(treeFilterEnabled);
	                    // The flag also overwrites any earlier value on the parent. For example,
	                    // with child A filtered and then child B not, the parent is set to true
	                    // after A and stays true after B; with only unfiltered children it is set
	                    // to false.
	                    parentFiltered = parentFiltered || treeFilterEnabled;
	                    parentNodeData.setFiltered(parentFiltered);
	                    
	                    NodeItem nodeItem = NodeManager.getNodeItem(node.getNodeType());
	                    nodeItem.refreshNode(node);
	
	                    if (node.getNodeType() == NodeManager.NODE_TYPE_PROJECT.byteValue())
	                    {
	                        // A project that is not yet loaded gets a placeholder child, so it can
	                        // be expanded and loaded later.
	                        if (DataController.isProjectLoaded(node.getDataId()) == false)
	                        {
	                            createDummyNode(node.getTreeNode());
	                        }
	                    }
	                    
	                    // Recurses into each shown child, so the depth of the tree follows the
	                    // data hierarchy.
	                    populateTreeNode(childDataId);
	                }
                }
            }
        }
    }
    
    /**
     * True when the folder, or any folder below it, has the given status bits in the requested
     * state: with isSet true at least one of the bits must be set, with false all of them must be
     * clear. Children that are not folders are not examined, and the search stops at the first
     * match.
     */
    private boolean checkFolderStatus(DataObject folderDataObject, byte status, boolean isSet)
	{
		byte folderStatus = folderDataObject.getDataValueByte(Repository.FOLDER_STATUS);
		
		if (isSet == true)
		{
    		if ((folderStatus & status) != 0)
    		{
    			return true;
    		}
		}
		else
		{
			if ((folderStatus & status) == 0)
    		{
    			return true;
    		}
		}
		
		if (folderDataObject.getChildCount() > 0)
		{
			Map<String, DataObject> children = folderDataObject.getChildren();
	        Iterator<String> iterator = children.keySet().iterator();
	        
	        while (iterator.hasNext() == true)
	        {
	            String childDataId = iterator.next();
	            // Each child is resolved through DataController by its id rather than taken from
	            // the values of the children map.
	            DataObject childDataObject = DataController.getDataObject(childDataId);
	            if (childDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER)
	            {
	            	if (checkFolderStatus(childDataObject, status, isSet) == true)
	            	{
	            		// a child folder matches the status
	            		return true;
	            	}
	            }
	        }
		}
		
		return false;
	}


	/**
	 * Selection events from the user and from code both end here. Once the selection holds a
	 * single node type and project, the method either starts a load or tells the node's NodeItem
	 * that the node is selected.
	 */
	public void valueChanged(TreeSelectionEvent e)
    {
        if (isInValueChanged == true)
        {
            return;
        }
        
        isInValueChanged = true;
        
        TreePath[] treePaths = tree.getSelectionPaths();    
        if (treePaths == null)
        {
        	isInValueChanged = false;
        	return;
        }
        
        // multiSelecting reflects the selection as it stands before any narrowing below.
        multiSelecting = treePaths.length > 1;
        // all selected nodes must share type and project;
        // otherwise select only the new lead path
        
        if (isSelectionValid() == false)
        {
        	// Passes !disableFolderLoading through so the current loading state is kept, since
        	// setSelectionPath would otherwise overwrite the flag. The flag is restored afterwards,
        	// because setSelectionPath clears it when it ends.
        	boolean previousDisableFolderLoading = disableFolderLoading;
        	// The nested valueChanged call that this causes returns at once because of the guard,
        	// so the rest of this call handles the narrowed selection. For example, a folder
        	// selected with a project then Ctrl-clicked fails on type and leaves only the project
        	// selected.
        	setSelectionPath(e.getNewLeadSelectionPath(), false, !disableFolderLoading);
        	disableFolderLoading = previousDisableFolderLoading;
        }
        
        // Uses the first selected path. When a load starts, nodeSelected is not called here;
        // setNodeLoaded can call it after loading if it is asked to select the node.
        TreePath treePath = tree.getSelectionPath();    
        if (treePath != null)
        {
        	DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        	NodeData nodeData = (NodeData)node.getUserObject();
            
            if (loadSelectedNode(nodeData) == true)
            {
            	isInValueChanged = false;
                return;
            }
            
            NodeItem nodeItem = NodeManager.getNodeItem(nodeData.getNodeType());
            if (nodeItem != null)
            {
                nodeItem.nodeSelected(nodeData);
            }
        }
        else
        {
			// no selected treenode
        	ApplicationEngine.getDesktop().getMenuAndToolBarManager().setActionMenu(null);
        }

        isInValueChanged = false;
    }
    
    public void treeCollapsed(TreeExpansionEvent e)
    {
    }

    public void treeExpanded(TreeExpansionEvent e)
    {
    }
    
    public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException
    {
    }
    
    /**
     * Lets the node's NodeItem react before the node expands, then starts a project or folder load
     * if one is needed; the result of loadSelectedNode is not used.
     */
    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
    {
    	TreePath treePath = e.getPath();
        if (treePath == null)
        {
        	return;
        }
        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
    	NodeData nodeData = (NodeData)node.getUserObject();
    	
    	if (nodeData == null)
    	{
    		return;
    	}
    	
    	NodeItem nodeItem = NodeManager.getNodeItem(nodeData.getNodeType());
    	nodeItem.nodeWillExpand(nodeData);
    	
        loadSelectedNode(nodeData);
    }

    
    /**
     * Returns true only when it starts loading a project that DataController reports as not
     * loaded, or a folder not yet loaded in a project that ProjectManager has loaded. It returns
     * false for the root, for other types, for folders unknown to DataController or with a null or
     * empty project id, and whenever loading is disabled.
     */
    private boolean loadSelectedNode(NodeData nodeData)
    {
    	// called on expansion and on selection change
        if (disableFolderLoading == true)
        {
            // a node can be selected by the program
            return false;
        }

        Byte nodeType = nodeData.getNodeType();
        
        if (nodeType == NodeManager.NODE_TYPE_ROOT)
        {
        	return false;
        }
        else if (nodeType == NodeManager.NODE_TYPE_PROJECT)
        {
            if (DataController.isProjectLoaded(nodeData.getDataId()) == false)
            {
                ProjectManager.loadProject(nodeData.getDataId(), false);
                return true;
            }
        }
        else if (nodeType == NodeManager.NODE_TYPE_FOLDER)
        {
            DataObject folderDataObject = DataController.getDataObject(nodeData.getDataId());
            if (folderDataObject == null)
            {
                return false;
            }
            
            String projectId = folderDataObject.getProjectId();
            if (projectId != null)
            {
            	if (projectId.equals("") == false)
            	{
	                if (ProjectManager.isProjectLoaded(projectId) == true)
	                {
	                    Project project = ProjectManager.getProject(projectId);
	                    if (project.isFolderLoaded(nodeData.getDataId()) == false)
	                    {
	                        // load folder
	                        project.loadFolder(nodeData.getDataId(), false);
	                        return true;
	                    }
	                }
            	}
            }
        }
        
        return false;
    }
    
    
    /**
     * Rebuilds a node once its data has loaded. It removes all children, the placeholder included,
     * directly from the tree node, lets the NodeItem add static children again, repopulates from
     * DataController and sends one structure-changed event. Clearing disableFolderLoading at the
     * end finishes the load that loadNode or a selection started.
     */
    public void setNodeLoaded(String dataId, boolean setFolderSelected)
    {
        NodeData nodeData = nodeDataHashMap.get(dataId);
        if (nodeData == null)
        {
            return;
        }

        // remove placeholder nodes
        nodeData.getTreeNode().removeAllChildren();
        
        NodeItem nodeItem = NodeManager.getNodeItem(nodeData.getNodeType());
        nodeItem.setupStaticChildNodes(nodeData);
        
        populateNode(nodeData.getDataId());
        
        if (setFolderSelected == true)
        {
        	// Selects without loading, so the node that has just loaded starts no further load.
        	// nodeSelected is called directly because the selection that started the load did not
        	// notify the NodeItem.
        	selectNode(nodeData, true, false);
    		nodeItem = NodeManager.getNodeItem(nodeData.getNodeType());
        	nodeItem.nodeSelected(nodeData);        
        }
        
        disableFolderLoading = false;
    }
   
    
    public NodeData getNodeData(String dataId)
    {
        return nodeDataHashMap.get(dataId);
    }


    /**
     * Children are removed from the tree node directly, without a model event, so the model is
     * reloaded only when reloadTree is true. Otherwise the caller has to send an event, as
     * repopulateTreeNode does through populateNode.
     */
    public void removeAllChildNodes(String dataId, boolean reloadTree)
    {
        NodeData nodeData = nodeDataHashMap.get(dataId);
        nodeData.getTreeNode().removeAllChildren();

        removeAllChildNodesFromCache(dataId);
        
        if (reloadTree == true)
        {
            treeModel.reload();
            refresh();        
        }
    }

    /**
     * Walks the DataController hierarchy, not the tree, removing the map entry of each descendant;
     * the node's own entry stays. An id that DataController does not manage ends the walk for that
     * branch.
     */
    private void removeAllChildNodesFromCache(String dataId)
    {
        if (DataController.isDataObjectManaged(dataId) == false)
        {
            return;
        }
        
        DataObject dataObject = DataController.getDataObject(dataId);
        if (dataObject.getChildCount() > 0)
        {
            Map<String, DataObject> children = dataObject.getChildren();
            Iterator<String> iterator = children.keySet().iterator();
            while (iterator.hasNext() == true)
            {
                String childDataId = iterator.next();
                nodeDataHashMap.remove(childDataId);
                removeAllChildNodesFromCache(childDataId);
            }
        }
    }
    

    /**
     * True when every selected node has the same node type and the same project id. A missing data
     * object or project id counts as the empty project id, so selected nodes without data agree
     * with one another. An empty selection returns false.
     */
    private boolean isSelectionValid()
    {
        DefaultMutableTreeNode node;
        NodeData nodeData;
        DataObject dataObject;
        
        // -1 and "-1" mean that no node has been seen yet; only the type value is tested, so the
        // first path just sets the values to compare against.
        byte lastNodeType = -1;
        String lastProjectId = "-1";
        
        TreePath[] treePaths = tree.getSelectionPaths();    
        if (treePaths == null)
        {
        	return false;
        }
        
        for (int i = 0; i < treePaths.length; i++)
        {
            node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            nodeData = (NodeData)node.getUserObject();
            dataObject = DataController.getDataObject(nodeData.getDataId());
            
            String projectId = null;
            if (dataObject != null)
            {
            	projectId = dataObject.getProjectId();
            }
            
            if (projectId == null)
            {
            	projectId = "";
            }
            
            Byte nodeType = nodeData.getNodeType();
            
            // For example, two folders in the same project pass, while a folder with a project
            // node fails on type, and folders from two projects fail on the project id.
            if (lastNodeType != -1)
            {
            	// don't allow multiselection of different node types or projects
            	if ((nodeType != lastNodeType) ||
                    (projectId.equals(lastProjectId) == false))
        		{
            		return false;
        		}
            }
            
            lastNodeType = nodeType;
            lastProjectId = projectId;
        }
        
        return true;
    }

    
    /**
     * Recurses into the children before expanding or collapsing the node itself, so the deepest
     * nodes are handled first. Each child tree node is cast and its user object taken as a
     * NodeData.
     */
    public void expandAll(boolean expand, NodeData nodeData)
    {
    	DefaultMutableTreeNode childNode;
    	
		int count = nodeData.getTreeNode().getChildCount();
		for (int i = 0; i < count; i++)
		{
			TreeNode node = nodeData.getTreeNode().getChildAt(i);
			
			if (node instanceof DefaultMutableTreeNode)
			{
				childNode = (DefaultMutableTreeNode) node;
				expandAll(expand, (NodeData)childNode.getUserObject());
			}
		}
		
		TreePath treePath = new TreePath(nodeData.getTreeNode().getPath());
		if (expand == true)
		{
			tree.expandPath(treePath);
		}
		else
		{
			tree.collapsePath(treePath);
		}
    }
    

    /**
     * Ignores ids unknown to DataController or to the map. Otherwise it refreshes the node through
     * its NodeItem and sends a structure-changed event for it.
     */
    public void refreshNode(String dataId)
    {
        DataObject dataObject = DataController.getDataObject(dataId);
        if (dataObject == null)
        {
            return;
        }
        
        NodeData nodeData = nodeDataHashMap.get(dataId);
        if (nodeData == null)
        {
        	return;
        }

        NodeItem nodeItem = NodeManager.getNodeItem(nodeData.getNodeType());
        nodeItem.refreshNode(nodeData);
        treeModel.nodeStructureChanged(nodeData.getTreeNode());
    }
    
    
    /**
     * Adds a node for a new child under a parent that is already shown, unless the child's type is
     * hidden. The parent is then re-sorted, so the new node, appended last, moves to its place by
     * name.
     */
    public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
    {
        if (parentDataObject == null)
        {
            return;
        }
        
        NodeData parentNodeData = nodeDataHashMap.get(parentDataObject.getDataId());
        if (parentNodeData == null)
        {
            return;
        }
        
        if (isHiddenNodeType(childDataObject.getDataTypeId()) == true)
        {
        	return;
        }
                
        NodeData childNodeData = new NodeData(childDataObject.getDataName(), Byte.valueOf(childDataObject.getDataTypeId()), childDataObject.getDataId());
        
        createTreeNode(childNodeData, parentNodeData, false);
        NodeItem nodeItem = NodeManager.getNodeItem(childNodeData.getNodeType());
        nodeItem.refreshNode(childNodeData);        

        sortChildNodes(parentNodeData);
    }


    /**
     * Removes the node of deleted data if one is shown; the node's descendants leave the tree with
     * it.
     */
    public void dataDeleted(DataObject dataObject)
    {
        NodeData nodeData = nodeDataHashMap.get(dataObject.getDataId());
        if (nodeData == null)
        {
            return;
        }
        
        removeNode(nodeData);
    }

    /**
     * Moves the same NodeData under the node of its new parent. removeNode detaches it, and
     * createTreeNode gives it a fresh tree node and registers it again. populateNode rebuilds its
     * children when the data has any, since the fresh node starts without them. If the new parent
     * is not shown, the node stays removed.
     */
    public void dataMoved(DataObject dataObject)
    {
        NodeData nodeData = nodeDataHashMap.get(dataObject.getDataId());
        if (nodeData == null)
        {
            return;
        }

        removeNode(nodeData);
            
        DataObject parentDataObject = dataObject.getParentDataObject();
        if (parentDataObject == null)
        {
            return;
        }
        
        NodeData parentNodeData = nodeDataHashMap.get(parentDataObject.getDataId());
        if (parentNodeData == null)
        {
            return;
        }
        
        createTreeNode(nodeData, parentNodeData, false);
        
        if (dataObject.getChildCount() > 0)
        {
        	populateNode(dataObject.getDataId());
        }
        
        sortChildNodes(parentNodeData);
    }

    /**
     * Renames the node, refreshes it, and re-sorts its siblings, since a new name can change its
     * position.
     */
    public void dataUpdated(DataObject dataObject)
    {
        NodeData nodeData = nodeDataHashMap.get(dataObject.getDataId());
        if (nodeData == null)
        {
            return;
        }
        
        nodeData.setNodeName(dataObject.getDataName());
        NodeItem nodeItem = NodeManager.getNodeItem(nodeData.getNodeType());
        nodeItem.refreshNode(nodeData);
        
        treeModel.nodeStructureChanged(nodeData.getTreeNode());
        DataObject parentDataObject = dataObject.getParentDataObject();
        if (parentDataObject == null)
        {
            return;
        }
        
        NodeData parentNodeData = nodeDataHashMap.get(parentDataObject.getDataId());
        if (parentNodeData == null)
        {
            return;
        }

        sortChildNodes(parentNodeData);
    }

    
    /**
     * Consuming the event stops JTree's own key bindings for these keys, so copy and paste go
     * through TransferManager and Ctrl+X does nothing; other keys pass through.
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode(); 
        boolean isControlDown = ApplicationEngine.isControlDown(e);  

        if (isControlDown == true)
        {
            if (keyCode == KeyEvent.VK_X)
            {
            	// cut shortcut is disabled
                e.consume();
                return;
            }
            else if (keyCode == KeyEvent.VK_C)
            {
                TransferManager.copy();
                e.consume();
                return;
            }
            else if (keyCode == KeyEvent.VK_V)
            {
                TransferManager.paste();
                e.consume();
                return;
            }
        }
    }


    public void keyReleased(KeyEvent e)
    {
    }


    public void keyTyped(KeyEvent e)
    {
    }
    
    
    /**
     * Queues the node's current path so its bounds are reset on the next UI update and a row whose
     * rendered size changed is measured again. An id that is already queued, or that has no node,
     * is ignored.
     */
    public void invalidateNode(String dataId)
	{
    	if (nodesToBeInvalidated.get(dataId) != null)
    	{
    		// already put in invalidation list
    		return;
    	}
 
        NodeData nodeData = getNodeData(dataId);
        if (nodeData == null)
        {
        	return;
        }        
        
        // the bounds of this path are reset on the next UI update
        TreePath treePath = new TreePath(nodeData.getTreeNode().getPath());
    	
    	nodesToBeInvalidated.put(dataId, treePath);
	}
    
    
    /**
     * A MetalTreeUI subclass that drains the static invalidation queue before each paint.
     */
    private static class TreeUI extends MetalTreeUI
    {
    	// helper method
        void resetDimension(TreePath path) 
        {
          // treeState is the layout cache inherited from BasicTreeUI; it is null until the UI is
          // installed on a tree.
          if (treeState != null) 
          {
            // reset the bounds of the full path
            treeState.invalidatePathBounds(path);
          }
        }
        
        // resets the pending node bounds before painting
        public void update(Graphics g, JComponent c)
        {
        	for (String dataId : nodesToBeInvalidated.keySet())
        	{
        		TreePath path = nodesToBeInvalidated.get(dataId);
        		resetDimension(path);
        	}
        	
        	// Clearing after the loop leaves the queue empty for the next update. Because the
        	// queue is static, the first view to paint drains the entries of every view.
        	nodesToBeInvalidated.clear();
        	
        	// Painting comes after the resets, so the queued rows are laid out with fresh bounds.
        	super.update(g, c);
        }
    }
  }
