/*
 * Shows a data object hierarchy as a filtered JTree in a scroll pane on a fixed-size panel. The
 * constructor used picks the filter: a list of data type ids to include or exclude, or one data
 * type plus the allowed values of a data field. The tree is built recursively from the root, with
 * each node's children sorted. Folder-like objects are always kept. The node whose object is
 * identical to defaultSelectedFolder is recorded during the build and selected afterwards.
 * Resizing rescales the scroll pane, and getSelection returns the data objects of the selected
 * nodes.
 */
package com.galdevia.client.views;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class DataObjectTreeView extends View implements ComponentListener {
	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "DataObjectTreeView";
	
	protected static final int ROW = 20;
	
	private int VIEW_WIDTH ;
	private int VIEW_HEIGHT ;
	private JPanel pnlMain;
	
	protected JTree treeDataObjectTree;
	protected DefaultTreeModel treeModel;
	
	protected Rescaler rescaler = new Rescaler();
	
	private byte[] excludedDataTypeIds =null;
	private byte[] includedDataTypeIds =null;
	
	private String[] includedValues =null;
	private byte inclDataTypeId;
	private String dataField;
	
	private DataObject defaultSelectedFolder =null;
	private DefaultMutableTreeNode selectedTreeNode =null;
	
	/**
	 * With exclude true, the listed types are hidden; with false, only the listed types are shown,
	 * besides folder-like objects.
	 */
	public DataObjectTreeView(DataObject rootObject, DataObject defaultSelectedFolder, int width, int height, boolean exclude, byte... dataTypeIds){ 
		super(VIEW_NAME, VIEW_NAME);		
		this.VIEW_WIDTH = width;
		this.VIEW_HEIGHT = height;
		this.defaultSelectedFolder = defaultSelectedFolder;

		if(exclude) {excludedDataTypeIds = dataTypeIds;}
		else {			
			includedDataTypeIds = dataTypeIds;
		}

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FUNCTION));

		createTree(rootObject);		
		initialize();
		setEnabled(false);
		
		addComponentListener(this);
	}
	
	/**
	 * Shows only objects of inclDataTypeId whose dataField value equals one of includedValues. A
	 * null dataField admits every object of that type.
	 */
	public DataObjectTreeView(DataObject rootObject, DataObject defaultSelectedFolder, int width, int height, byte inclDataTypeId, String dataField, String... includedValues){ 
		super(VIEW_NAME, VIEW_NAME);
		this.VIEW_WIDTH = width;
		this.VIEW_HEIGHT = height;
		this.includedValues =includedValues;
		this.dataField =dataField;
		this.inclDataTypeId =inclDataTypeId;
		this.defaultSelectedFolder = defaultSelectedFolder;

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FUNCTION));
		

		createTree(rootObject);		
		initialize();
		setEnabled(false);
		
		addComponentListener(this);
	}

    
    private void initialize(){
    	pnlMain = new JPanel(null);
    	pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    	
    	Dimension preferredSize = new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
    	pnlMain.setPreferredSize(preferredSize);

    	JScrollPane treeScrollPane = new JScrollPane(treeDataObjectTree);
    	// Insets the scroll pane by 5 pixels; a 300 by 200 view gives a 285 by 170 pane.
    	treeScrollPane.setBounds(5, 5, VIEW_WIDTH-15, VIEW_HEIGHT-30);
    	pnlMain.add(treeScrollPane);
    	// Registered so componentResized can resize the pane with the view.
    	rescaler.addComponent(treeScrollPane, true, true, false, false, false);
    	setLayout(new BorderLayout());
    	add(pnlMain);   	
    }
    
    private void createTree(DataObject rootObject){    	
    	DefaultMutableTreeNode root = createTreeNodeRecursively(rootObject);
		treeModel = new DefaultTreeModel(root);
		treeDataObjectTree = new JTree(treeModel);
    	treeDataObjectTree.setBounds(25, 25, VIEW_WIDTH-15, 10000);
		treeDataObjectTree.setCellRenderer(new DataObjectTreeCellRenderer());
		// selectedTreeNode is set only while createTreeNodeRecursively runs, so the selection must
		// be applied after the build.
		if (selectedTreeNode!=null){
			treeDataObjectTree.setSelectionPath(new TreePath(selectedTreeNode.getPath()));
		}
    }
    
	private DefaultMutableTreeNode createTreeNodeRecursively(DataObject rootObject){    	
    	// A null root yields a null root node for the model.
    	if(rootObject == null) {return null;}
 	
    	DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootObject);
 	    // Matched by identity, not equals, so it must be the same instance as the one in the
 	    // hierarchy.
 	    if (defaultSelectedFolder == rootObject){
 	    	selectedTreeNode =root;
 	    }
 	    
    	Map<String, DataObject> childMap = rootObject.getChildren();    	    	    	
    	if(childMap == null) {return root;}
    	
    	Object[] children = childMap.values().toArray();
       	Arrays.sort(children);
       	
    	for(int i=0; i<children.length; i++){
       		DataObject dataObject = (DataObject)children[i];
       		
       		// A rejected child drops its whole subtree. Folder-like children are kept even when
       		// nothing inside them passes the filter.
       		if(shouldInclude(dataObject)){
       			root.add(createTreeNodeRecursively(dataObject));
       		}
       	}
    	
    	return root;
    }

    private boolean shouldInclude(DataObject dataObject){    	    	
    	if(DataObjectUtil.isFolderlikeObject(dataObject.getDataTypeId())){return true;}

    	// Exclusion is checked before inclusion, then the value filter; with none configured, only
    	// folder-like objects appear.
    	if(excludedDataTypeIds != null) {return !isExcluded(dataObject.getDataTypeId());}
    	else if(includedDataTypeIds != null) {return isIncluded(dataObject.getDataTypeId());}
    	else if(includedValues != null) {return isIncluded(dataObject);}
    	else {return false;}
    }

    private boolean isIncluded(byte dataObjectTypeId){
    	for(int i=0; i<includedDataTypeIds.length; i++){
       		if(includedDataTypeIds[i] == dataObjectTypeId){
       			return true;
       		}
       	}
    	return false;
    }

    /**
     * E.g. with includedValues {"A","B"}, an object of the right type whose field holds "B" is
     * kept, while one lacking the field is dropped.
     */
    private boolean isIncluded(DataObject dataObject){
    	if (dataObject.getDataTypeId()!=inclDataTypeId){
    		return false;
    	}
    	if (dataField==null){
    		return true;
    	}
    	MapleDataField field =dataObject.getDataField(dataField);
    	if (field==null){
    		return false;
    	}
    	String fieldData =field.getValue();
    	for(int i=0; i<includedValues.length; i++){
    		if (includedValues[i].equals(fieldData)){
    			return true;
    		}
    	}
    	return false;
    }
    
    private boolean isExcluded(byte dataObjectTypeId){
    	for(int i=0; i<excludedDataTypeIds.length; i++){
       		if(excludedDataTypeIds[i] == dataObjectTypeId){
       			return true;
       		}
       	}
    	return false;
    }
    
	/**
	 * Returns an empty list, never null, when nothing is selected.
	 */
	public List<DataObject> getSelection(){
		List<DataObject> objectList = new LinkedList<DataObject>();
		TreePath[] paths = treeDataObjectTree.getSelectionPaths();
		if (paths != null){
			for(int i=0; i<paths.length; i++){
				objectList.add((DataObject) ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject());
			}
			return objectList;
		}
		return objectList;
	}
    
    
    public void setActiveDataObject(DataObject dataObject){    	 
    }
    
    public void setEnabled(boolean enabled){ 
    }
    
    public void refresh() { 
    }    
    
	public void setActive(boolean active){
		super.setActive(active);		
	}
    
	public void setEditable(boolean editable){
    }
    
	protected class DataObjectTreeCellRenderer extends DefaultTreeCellRenderer{
		private static final long serialVersionUID = 1L;

		/**
		 * The icon comes from the node item registered for the object's data type, falling back to
		 * the root icon when none exists.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DataObject dataObject = (DataObject)((DefaultMutableTreeNode)value).getUserObject();
			
			NodeItem nodeItem = NodeManager.getNodeItem(dataObject.getDataTypeId());			 
			if (nodeItem != null){
				ImageIcon icon = nodeItem.getImageIcon(null);
				setIcon(icon);				
			}
			else{
				setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_ROOT));
			}
			return this;
		}
	}

	/* --- Component Listener -------------------------------------------------------------------- */
	public void componentHidden(ComponentEvent e){
    }
    
    public void componentMoved(ComponentEvent e) {    	
    }
    
    public void componentShown(ComponentEvent e) {    	
    }
    
    /**
     * Lets the rescaler fit registered components to the new size, then repaints.
     */
    public void componentResized(ComponentEvent e) {
    	rescaler.rescaleComponents(getSize());
    	repaint();
    }
    /* --------------------------------------------------------------------------------------------- */

}
