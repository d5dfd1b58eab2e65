/*
 * Carries the per-node data of the system tree: a node type code, the id of a data object, an
 * optional fixed name, filter and data-bound flags, and a link back to its Swing tree node. Unless
 * a fixed name is set, the shown name is looked up through DataController, and toString returns it
 * so the tree's default text is that name. As a Transferable it offers one flavor and hands over
 * this same instance, so a dragged node is read back with its type and id.
 */
package com.galdevia.client.systemTree;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class NodeData implements Transferable {

  public static final DataFlavor NODE_DATA_FLAVOR = new DataFlavor(NodeData.class, "NodeData Type");

  private static DataFlavor[] Flavors = { NodeData.NODE_DATA_FLAVOR };

  private Byte                nodeType;
  private String              dataId;
  private String              nodeName       = null;
  private boolean             filtered;
  private boolean             isDataBound    = true;
  private DefaultMutableTreeNode treeNode      = null;

  public NodeData(Byte nodeType, String dataId) {

    this.nodeType = nodeType;
    this.dataId = dataId;
  }

  public NodeData(String nodeName, Byte nodeType, String dataId) {

    this.nodeName = nodeName;
    this.nodeType = nodeType;
    this.dataId = dataId;
  }

  @Override
  protected void finalize() throws Throwable {

    try {
      treeNode = null;
    }
    finally {
      super.finalize();
    }
  }

  @Override
  public String toString() {

    return getNodeName();
  }

  public boolean isFiltered() {

    return filtered;
  }

  public void setFiltered(boolean filtered) {

    this.filtered = filtered;
  }

  public boolean isDataBound() {

    return isDataBound;
  }

  public void setDataBound(boolean isDataBound) {

    this.isDataBound = isDataBound;
  }

  public String getNodeName() {

    if (nodeName != null) {
      return nodeName;
    }

    if (dataId == null) {
      return nodeName;
    }

    // Looked up on every call, so a renamed data object shows its new name without this node being
    // updated; an id with no data object yields an empty string, while a null id with no fixed
    // name yields null.
    DataObject dataObject = DataController.getDataObject(dataId);

    if (dataObject != null) {
      return dataObject.getDataName();
    }

    return "";
  }

  public void setNodeName(String nodeName) {

    this.nodeName = nodeName;
  }

  /**
   * Unboxes the stored Byte, so a null node type throws NullPointerException here.
   */
  public byte getNodeType() {

    return nodeType;
  }

  public void setNodeType(Byte nodeType) {

    this.nodeType = nodeType;
  }

  public String getDataId() {

    return dataId;
  }

  public void setDataId(String dataId) {

    this.dataId = dataId;
  }

  public DefaultMutableTreeNode getTreeNode() {

    return treeNode;
  }

  public void setTreeNode(DefaultMutableTreeNode treeNode) {

    this.treeNode = treeNode;
  }

  public NodeData getParentNodeData() {

    // Needs setTreeNode to have been called and a parent whose user object is a NodeData; on a
    // root node getParent is null and this throws.
    return (NodeData) ( (DefaultMutableTreeNode) treeNode.getParent()).getUserObject();
  }

  @Override
  public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {

    if (df.equals(NODE_DATA_FLAVOR)) {
      return this;
    }
    else {
      throw new UnsupportedFlavorException(df);
    }
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {

    return Flavors;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {

    for (int i = 0; i < Flavors.length; i++) {
      if (Flavors[i].equals(flavor)) {
        return true;
      }
    }

    return false;
  }
}
