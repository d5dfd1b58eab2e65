/*
 * Draws each system tree cell: the default renderer first applies selection colors and text, then
 * the NodeItem for the node's type supplies icon and label. Labels are wrapped in HTML, bold when
 * the node is filtered, and folders whose children are strings get a bold child count. That count
 * is recounted and cached in the Project while the folder is loaded, and read from the cache when
 * it is not.
 */
package com.galdevia.client.systemTree;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.server.common.Repository;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeRenderer extends DefaultTreeCellRenderer {

  private static final long serialVersionUID = 1L;

  private void setNodeText(String text, String dataId, NodeData nodeData) {

    if (text == null) {
      return;
    }

    if (nodeData.isFiltered()) {
      text = "<html><b>".concat(text);
    }
    else {
      text = "<html>".concat(text);
    }

    Byte nodeType = nodeData.getNodeType();

    // == on Byte works here because both sides are boxed through Byte.valueOf, which caches every
    // byte value and so returns the same instance.
    if ( (nodeType == NodeManager.NODE_TYPE_FOLDER) && DataController.isDataObjectManaged(dataId)) {
      DataObject dataObject = DataController.getDataObject(dataId);

      // folders holding strings show their string count
      if (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
        Integer counter = 0;

        Project project = ProjectManager.getProject(dataObject.getProjectId());

        // E.g. a loaded folder with 12 strings stores 12 and shows "<html>Name <b>(12)</html>";
        // once unloaded it shows the stored 12, and a missing or zero count adds nothing.
        if (project.isFolderLoaded(dataId)) {
          counter = dataObject.getChildCountOfDataType(Repository.DATA_TYPE_ID_STRING);
          project.setStringFolderCount(dataId, counter);
        }
        else {
          counter = project.getStringFolderCount(dataId);
        }

        if (counter != null && counter > 0) {
          text += " <b>(" + counter + ")";
        }
      }
    }

    if (nodeData.isFiltered()) {
      text += "</b></html>";
    }
    else {
      text += "</html>";
    }

    setText(text);
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

    NodeData nodeData = (NodeData) node.getUserObject();

    Byte nodeType = nodeData.getNodeType();

    // DUMMY has no NodeItem, so it gets no icon and keeps the text the super call set from the
    // node's toString.
    if (nodeType != NodeManager.NODE_TYPE_DUMMY) {
      NodeItem nodeItem = NodeManager.getNodeItem(nodeType);
      setIcon(nodeItem.getImageIcon(nodeData));
      setNodeText(nodeItem.getNodeText(nodeData), nodeData.getDataId(), nodeData);
    }
    else {
      setIcon(null);
    }

    // Filtered nodes stay blue even when selected; selected unfiltered nodes keep the selection
    // color set by the super call.
    if (nodeData.isFiltered()) {
      setForeground(Color.BLUE);
    }
    else if (!sel) {
      setForeground(Color.BLACK);
    }

    return this;
  }

}
