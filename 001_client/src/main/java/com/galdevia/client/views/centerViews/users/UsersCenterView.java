package com.galdevia.client.views.centerViews.users;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.DataFieldTableSorter;
import com.galdevia.client.dataFieldTable.cellRenderers.IconCellRenderer;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringArrayCellRenderer;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class UsersCenterView extends CenterView implements DataFieldTable.DataFieldTableListener,
  ActionListener, DataListener {
  
  /**
   * Shows a stored numeric code as text. The cell value must be a string that parses to a byte
   * within the array bounds; for example "2" shows stringArray[2].
   */
  protected class StringArrayCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    private String[] stringArray;

    public StringArrayCellRenderer(String[] stringArray) {
      super();
      this.stringArray = stringArray;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
      // Passes an empty value so the default text is blank; the label text is then replaced with
      // the looked-up string.
      Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
      if (component instanceof JLabel) {
        ((JLabel) component).setText(STStringArrayCellRenderer.getArrayText(stringArray, value));
      }
      return component;
    }
  }

  private static final long serialVersionUID = 1L;
  public static final String VIEW_NAME = "UsersCenterView";
  public static final int VIEW_WIDHT = 700;
  public static final String ACTION_DELETE_USER = "delete_user";

  private JMenuItem deleteUser;
  private JPanel pnlHeader;
  private DataFieldTable tblTable;
  private JLabel lblInformation;
  private DataObject selectedData = null;
  private DataObject selectedFolder = null;
  private List<DataFieldRow> selectedRows = null;
  private DataFieldTableSorter tableSorter;
  private MemberOfGroupBottomView memberOfGroupBottomView = null;
  private ProjectRelationsBottomView relationsBottomView = null;
  
  private FieldDefinition fieldDefDataId = Repository.USER_ID;
  private byte dataTypeId = Repository.DATA_TYPE_ID_USER;

  public UsersCenterView(String title) {
    super(title, VIEW_NAME);
    setSuportedDataTypes(Repository.DATA_TYPE_ID_USER);
    setParentSupportEnabled(true);
    setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_USER));
    
    // The member of group bottom view
    memberOfGroupBottomView = new MemberOfGroupBottomView("Member Of Groups");
    bottomViewContainer.addView(memberOfGroupBottomView, false);          
    
    // The project relations bottom view
    relationsBottomView = new ProjectRelationsBottomView("Member Of Projects");
    bottomViewContainer.addView(relationsBottomView, false);    
    
    // The table must exist before registering as a listener, because dataUpdated writes into
    // tblTable.
    initialize();
    
    DataController.addListener(this, false);
  }

  private void initialize() {
    // The table must be built first, because createPopupMenu attaches its menu to tblTable.
    createTable();
    createPopupMenu();

    // Create the info bar on the bottom of this panel.
    JPanel pnlInfoBar = new JPanel(null);
    pnlInfoBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    pnlInfoBar.setPreferredSize(new Dimension(2000, 22));
    lblInformation = new JLabel();
    lblInformation.setBounds(10, 0, VIEW_WIDHT, 20);
    pnlInfoBar.add(lblInformation);

    // Add components to the panel.
    setLayout(new BorderLayout());
    add(pnlHeader, BorderLayout.NORTH);
    add(tblTable, BorderLayout.CENTER);
    add(pnlInfoBar, BorderLayout.SOUTH);
  }

  private void createTable() {
    pnlHeader = new JPanel(null);
    Dimension size = new Dimension(VIEW_WIDHT, 22);
    pnlHeader.setMaximumSize(size);
    pnlHeader.setPreferredSize(size);
    GuiUtil.newBigLabel(0, 0, VIEW_WIDHT, "Users", pnlHeader);

    tblTable = new DataFieldTable(Repository.DATA_TYPE_ID_USER);
    tblTable.addColumn(Repository.DATA_ID, "", 30, false);
    // Rows are found and selected by this field's value, so this column must stay even at width 0.
    tblTable.addColumn(fieldDefDataId, "User Id", 0, false);
    tblTable.addColumn(Repository.USER_NAME, "Login Name", 150, false);
    tblTable.addColumn(Repository.USER_FULL_NAME, "Full Name", 200, false);
    tblTable.addColumn(Repository.CLIENT_TYPE, "Type", 80, false);
    tblTable.addColumn(Repository.USER_DESCRIPTION, "Description", 200, false);
    tblTable.setupDefaultCellRenderers();

    tblTable.setDropEnabled(true);
    tblTable.setPopupMenu(null);
    tblTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    tblTable.setGridVisible(true);
    
    tblTable.setupDefaultCellRenderers();
    tblTable.setCellRenderer(0, new IconCellRenderer(ResourceManager
      .getResource(ResourceManager.RES_ICON_USER)));
    // Equal min and max widths pin the icon column at 30 pixels.
    tblTable.getColumn(0).setMinWidth(30);
    tblTable.getColumn(0).setMaxWidth(30);

    tblTable.setCellRenderer(3, new StringArrayCellRenderer(Repository.CLIENT_TYPES));
    
    tblTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    tblTable.addTableListener(this);

    // Create the sorter.
    tableSorter = new DataFieldTableSorter(tblTable);
  }

  private void createPopupMenu() {
    // Create the popup menu.
    JPopupMenu popupMenu = new JPopupMenu();

    // delete user
    deleteUser = new JMenuItem("Delete User...");
    deleteUser.setActionCommand(ACTION_DELETE_USER);
    deleteUser.setIcon(GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_USER.intValue(),
      ResourceManager.RES_ICON_OVERLAY_DELETE.intValue()));
    deleteUser.addActionListener(this);
    popupMenu.add(deleteUser);

    // Set the popup menu in the table.
    tblTable.setPopupMenu(popupMenu);
  }

  @Override
  public void refresh() {
  }

  /**
   * Returns true if the user can close the view.
   */
  @Override
  public boolean viewWillClose() {
    return true;
  }

  /**
   * Sets the active state of this view.
   */
  @Override
  public void setActive(boolean state) {
    // If active then update the data view.
    if (state) {
      // Rebuilds from the remembered folder. If it is null, updateData leaves the table cleared.
      updateData(selectedFolder);
    }
    super.setActive(state);
  }

  /**
   * Sets the active data object.
   */
  @Override
  public void setActiveDataObject(DataObject dataObject) {
    // Don't do anything if no data object selected.
    if (dataObject == null) {
      return;
    }

    // Don't do anything if the selected data object is the same.
    if (dataObject.equals(selectedData)) {
      return;
    }

    // Set the selected data object.
    selectedData = dataObject;

    // Set the (new) selected folder.
    DataObject dataObj = getSelectedFolder(dataObject);
    // This compares references. The table is rebuilt only when a different folder object is
    // reached, and selectedFolder is set only after the rebuild.
    if (selectedFolder != dataObj) {
      // Populate the data view.
      updateData(dataObj);

      // Update the information bar.
      updateInformationBar();

      // Set the selected folder.
      selectedFolder = dataObj;
    }

    // Select the data object in the table.
    selectDataObjectInTable(dataObject);

    // Call the base setActiveDataObject(DataObject dataObject).
    super.setActiveDataObject(dataObject);
  }

  /**
   * Select the specified data object in the table.
   */
  public void selectDataObjectInTable(DataObject dataObject) {
    // Do not do anything if the data object is null.
    if (dataObject == null) {
      return;
    }

    // Get all row(s) that contain the data id of the specified data object,
    // there
    // should be only one row.
    int[] rows = tblTable.getRowsWithValueInColumn(fieldDefDataId, dataObject.getDataId());
    // Only the first matching row is selected, even if there are duplicates.
    if (rows.length > 0) {
      tblTable.setRowSelected(rows[0]);
    }
  }

  @Override
  public void setEditable(boolean editable) {
  }

  /**
   * Updates the information bar with the actual number of items.
   */
  protected void updateInformationBar() {
    // Get the row count and prepare the number of items text.
    Integer numRows = tblTable.getRowCount();
    String info = "";
    // For example, 0 shows "0 items", 1 shows "1 item" and 5 shows "5 items".
    if (numRows != 1) {
      info = numRows.toString() + " items";
    } else {
      info = "1 item";
    }

    // Set the information label.
    lblInformation.setText(info);
  }

  /**
   * Get the selected folder.
   */
  private DataObject getSelectedFolder(DataObject dataObject) {
    DataObject folder = null;

    // A user (type 1) maps to its parent. A type 9 object whose children are type 1 maps to
    // itself. Anything else maps to null.
    int objType = dataObject.getDataTypeId();
    if (objType == Repository.DATA_TYPE_ID_USER) {
      folder = dataObject.getParentDataObject();
    } else if ((objType == Repository.DATA_TYPE_ID_FOLDER)
      && (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_USER)) {
      folder = dataObject;
    }
    return folder;
  }

  /**
   * Update the data if needed.
   */
  public void updateIfNeeded(DataObject dataObject) {
    DataObject folder = getSelectedFolder(dataObject);
    // This compares references, so only changes under the folder currently shown trigger a reload.
    // If both are null, the table is just cleared.
    if (folder == selectedFolder) {
      updateData(selectedFolder);
    }
  }

  /**
   * Updates the data from the selected data object.
   */
  private boolean updateData(DataObject dataObject) {
    // Clear the table.
    tblTable.clearTable();

    // Return false if the data object is null.
    if (dataObject == null) {
      // The table was already cleared above, so a null folder leaves it empty.
      return false;
    }

    // Get the selected folder.
    DataObject folder = getSelectedFolder(dataObject);
    // updateData re-derives the folder from its argument. The object passed must itself be a type
    // 9 folder of users, otherwise the table stays empty.
    if (folder == null) {
      return false;
    }

    // Get and check the children data objects.
    Map<String, DataObject> children = folder.getChildren();
    if (children == null) {
      return false;
    }

    // Iterate through the children data objects.
    Object[] objects = children.values().toArray();
    for (int i = 0; i < objects.length; i++) {
      DataObject childDataObject = (DataObject) objects[i];
      int childDataType = childDataObject.getDataTypeId();
      // Only user children get a row. Any other type in the folder is skipped.
      if (childDataType == Repository.DATA_TYPE_ID_USER) {
        DataObjectDeclaration row = createDataRow(childDataObject);
        tblTable.addRow(true, false, row.getDataFields());
      }
    }

    // Sort the table content.
    tableSorter.sortTable();

    // The table is populated, return true.
    return true;
  }

  /**
   * The fields are declared in the same order as columns 1 to 5. The icon column gets no field
   * here.
   */
  public DataObjectDeclaration createDataRow(DataObject dataObject) {
    String userId = dataObject.getDataValue(fieldDefDataId);
    String userName = dataObject.getDataValue(Repository.USER_NAME);
    String userFullName = dataObject.getDataValue(Repository.USER_FULL_NAME);
    String clientType = dataObject.getDataValue(Repository.CLIENT_TYPE);
    String description = dataObject.getDataValue(Repository.USER_DESCRIPTION);
    DataObjectDeclaration row = new DataObjectDeclaration(null);

    row.declareDataField(fieldDefDataId, userId);
    row.declareDataField(Repository.USER_NAME, userName);
    row.declareDataField(Repository.USER_FULL_NAME, userFullName);
    row.declareDataField(Repository.CLIENT_TYPE, clientType);
    row.declareDataField(Repository.USER_DESCRIPTION, description);

    return row;
  }
  
  /**
   * Update the row that represents the specified data object. 
   */
  public void updateDataObjectRow(DataObject dataObject) {
    // Do not do anything if the data object is null.
    if (dataObject == null) {
      return;
    }
    
    // Get all row(s) that contain the data id of the specified data object, there
    // should be only one row.
    int[] rows = tblTable.getRowsWithValueInColumn(fieldDefDataId, dataObject.getDataId());
    // The row is updated only when exactly one row matches. With zero or duplicate matches the
    // table stays as it is.
    if (rows.length == 1) {
      // Get the row.
      int row = rows[0];
      
      // Update the value for each data field.
      Collection<String> dataFieldIdSet = dataObject.getDataFields().keySet();
      for (String dataFieldId : dataFieldIdSet) {
        // Fields of the object that have no column in this table are skipped.
        DataFieldColumn column = tblTable.getColumn(dataFieldId, null);
        if (column == null) {
          continue;
        }
        
        int col = column.getVisualIndex();
        // Visual index 0 is never written.
        if (col > 0) {
          // The value is written straight into the JTable, and nothing here re-sorts the table
          // afterwards.
          String value = dataObject.getDataFields().get(dataFieldId).getValue();
          tblTable.getTable().setValueAt(value, row, col);
        }        
      }
    }
  }  
  
  @Override
  public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
    // Get the data field containing the data id.
    MapleDataField dataField = row.getDataField(fieldDefDataId.getName());

    // Get the data id (dataId) and the data object (dataObject).
    String dataId = dataField.getValue();
    DataObject dataObject = DataController.getDataObject(dataId);

    // Set the selected data if it is changed.
    if (selectedData == null || !selectedData.equals(dataObject)) {
      ApplicationEngine.setSelectedData(dataObject);
    }
  }

  @Override
  public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
    // Open the selected data object on double click.
    if (e.getClickCount() > 1) {
      // Opens whatever selectedData currently holds, which the row selection has set.
      ApplicationEngine.getDesktop().openChildDataWindow(selectedData);
    }
  }

  @Override
  public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {
  }

  @Override
  public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
  }

  @Override
  public void tableChanged(DataFieldTable dataFieldTable) {
  }

  @Override
  public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
  }

  @Override
  public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    String actionCommand = event.getActionCommand();

    // Handle the delete user action.
    if (actionCommand.equalsIgnoreCase(ACTION_DELETE_USER)) {
      // Collect the data objects of the selected users.
      List<DataObject> dataObjects = new ArrayList<DataObject>();
      selectedRows = tblTable.getSelectedDataFieldRows();
      for (int i = 0; i < selectedRows.size(); i++) {
        // Get the data id.
        String userId = selectedRows.get(i).getDataField(fieldDefDataId.getName()).getValue();

        // Look up the data object.
        DataObject dataObject = DataController.getDataObject(userId);
        dataObjects.add(dataObject);
      }
      
      // (Re)set the selected data.
      selectedData = null;
    }
  }

  @Override
  public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject) {
    
  }

  @Override
  public void dataDeleted(DataObject dataObject) {
  }

  @Override
  public void dataMoved(DataObject dataObject) {
  }

  @Override
  public void dataUpdated(DataObject dataObject) {
    // Update the row if the data has been updated.
    if (dataObject.getDataTypeId() == dataTypeId) {
      updateDataObjectRow(dataObject);
    }
  }

}
