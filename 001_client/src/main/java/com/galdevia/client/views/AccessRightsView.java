/*
 * Shows and edits the access rights attached to the data object of a parent ChildDataWindow, as
 * rows of a DataFieldTable. getData fills the table from the object's own rights, or, for new
 * data, from its parent's rights as read-only rows, with the populating flag keeping that refill
 * from marking the window changed. Dropped tree nodes and cell edits mark the view changed.
 * saveData turns the table's removed, added and updated rows into Security DELETE, INSERT and
 * UPDATE statements in one execution, and clears the change state only when the server reports
 * success.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.AccessRightData;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class AccessRightsView extends View implements DataFieldTable.DataFieldTableListener{

 private static final long serialVersionUID = 1L;

 public final static String VIEW_NAME = "AccessRightsView";

 private DataFieldTable tableAccessRights;
 private ChildDataWindow parentWindow;

 /**
  * Set by drops and by table edits, cleared only by setDataSaved; while false, saveData sends
  * nothing.
  */
 protected boolean dataChanged = false;
 /**
  * True only while getData rebuilds the table, so any tableChanged events raised by clearTable or
  * addRow during the refill are ignored.
  */
 protected boolean populating = false;


 public AccessRightsView(String title, ChildDataWindow parentWindow) {

  super(title, VIEW_NAME);

  // Set parent window
  this.parentWindow = parentWindow;

  // Call initialize GUI components
  initialize();
 }

 private void initialize() {

  tableAccessRights = new DataFieldTable(Repository.DATA_TYPE_ID_USER, Repository.DATA_TYPE_ID_GROUP);
  tableAccessRights.setBounds(5, 5, 100, 100);
  // DATA_ID and SEC_INHERITED get no header and zero width; they still hold the row key and the
  // inherited flag that getData and createStatementsForSaving read back. Only the four permission
  // columns are added with true as the last argument.
  tableAccessRights.addColumn(Repository.DATA_ID, null, 0, false);
  tableAccessRights.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
  tableAccessRights.addColumn(Repository.DATA_NAME, "Name", 120, false);
  tableAccessRights.addColumn(Repository.SEC_VIEW, "View", 10, true);
  tableAccessRights.addColumn(Repository.SEC_EDIT, "Edit", 10, true);
  tableAccessRights.addColumn(Repository.SEC_ADD, "Add", 10, true);
  tableAccessRights.addColumn(Repository.SEC_DELETE, "Delete", 10, true);
  tableAccessRights.addColumn(Repository.SEC_INHERITED, null, 0, false);

  tableAccessRights.setupDefaultCellRenderers();

  tableAccessRights.addTableListener(this);
  tableAccessRights.setCellRenderer(0, new DataTypeIconRenderer());

  // Column width setting
  tableAccessRights.getColumn(0).setMinWidth(30);
  // Equal min and max widths pin column 0 to a fixed 30 pixels.
  tableAccessRights.getColumn(0).setMaxWidth(30);

  // Layout
  this.setLayout(new BorderLayout());

  // Added to a BorderLayout with no constraint, so the table goes to CENTER and fills the view.
  this.add(tableAccessRights);
 }

 @Override
 public void refresh() {

  // Nothing to refresh here; the table content changes only through getData, drops and edits.
  return;
 }

 @Override
 public void setActive(boolean state) {

  return;
 }

 @Override
 public void setEditable(boolean state) {

  // Editability of the whole view follows the table's enabled state.
  tableAccessRights.setEnabled(state);
 }

 @Override
 public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> dragList) {

  // Each dropped node is resolved to its DataObject by id. A node whose id is already in the
  // DATA_ID column is skipped, so dropping a group already listed, or the same node twice, adds
  // one row at most and leaves dataChanged as it was.
  for(int i=0; i<dragList.size(); i++) {

   NodeData rowDropData = dragList.get(i);

   DataObject dragDataObject = DataController.getDataObject(rowDropData.getDataId());

   if(!tableAccessRights.isValueInColumn(Repository.DATA_ID, dragDataObject.getDataId())){

    Byte dataTypeId = dragDataObject.getDataTypeId();

    // A new row grants all four rights and is not inherited; values are stored as the strings
    // "true" and "false", matching what getData reads back for SEC_INHERITED.
    AccessRightData accessRightData = new AccessRightData();
    accessRightData.setFieldValue(Repository.DATA_ID, dragDataObject.getDataId());
    accessRightData.setFieldValue(Repository.DATA_TYPE_ID, dataTypeId.toString());
    accessRightData.setFieldValue(Repository.DATA_NAME, dragDataObject.getDataName());
    accessRightData.setFieldValue(Repository.SEC_VIEW, "true");
    accessRightData.setFieldValue(Repository.SEC_EDIT, "true");
    accessRightData.setFieldValue(Repository.SEC_ADD, "true");
    accessRightData.setFieldValue(Repository.SEC_DELETE, "true");
    accessRightData.setFieldValue(Repository.SEC_INHERITED, "false");

    // Unlike getData, which passes true as the first argument, a dropped row is added with false,
    // false.
    tableAccessRights.addRow(false, false, accessRightData.getDataFields());

    // Only this view's flag is set by a drop; the parent window is neither marked changed nor
    // validated here.
    dataChanged = true;
   }
  }
 }

 @Override
 public void tableChanged(DataFieldTable dataFieldTable) {

  if(populating) {

   return;
  }

  // The parent is marked changed before validateData runs.
  parentWindow.setDataChanged(true);
  parentWindow.validateData();

  dataChanged = true;
 }

 @Override
 public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> RowList) {

  // Only requests from this view's own table are handled. Every requested row's DATA_ID is
  // resolved to a DataObject, and all of them are opened together in one call.
  if(dataFieldTable == tableAccessRights) {

   List<DataObject> dataObjectsList = new ArrayList<DataObject>();

   for(int i=0; i<RowList.size(); i++) {

    String dataId = RowList.get(i).getDataField(Repository.DATA_ID.getName()).getValue();

    DataObject dataObject = DataController.getDataObject(dataId);

    dataObjectsList.add(dataObject);
   }

   ApplicationEngine.getDesktop().openChildDataWindow(dataObjectsList);

   return;
  }
 }

 @Override
 public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow dataFieldRow) {

  return;
 }

 @Override
 public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow dataFieldRow) {

  return;
 }

 @Override
 public void tableClicked(DataFieldTable dataFieldTable, MouseEvent mouseEvent) {

  return;
 }

 @Override
 public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn dataFieldColumn, MouseEvent mouseEvent) {

  return;
 }

 public void getData() {

  populating = true;

  tableAccessRights.clearTable();

  // For an existing object, its own rights are listed; a row is read-only when SEC_INHERITED
  // equals "true" ignoring case, so "TRUE" is read-only while "false" or any other text stays
  // editable.
  if(!parentWindow.isNewData()) {

   List<AccessRightData> accessRightsList = parentWindow.getDataObject().getAccessRightsData();

   for(int i=0; i<accessRightsList.size(); i++) {

    AccessRightData accessRightData = accessRightsList.get(i);

    String isInheritedString = accessRightData.getValue(Repository.SEC_INHERITED.getName());

    boolean isReadOnly = isInheritedString.equalsIgnoreCase("true");

    // The table is cleared first, so repeated calls replace the rows rather than adding to them.
    tableAccessRights.addRow(true, isReadOnly, accessRightData.getDataFields());
   }

  }
  else {

   // If parent is root don't bother loading parents access rights
   if(!parentWindow.getDataObject().getParentDataObject().getDataId().equals("00000000-0000-0000-0000-000000000001")) {

    // For new data, every right of the parent object is shown, and all of them are read-only.
    List<AccessRightData> accessRightsList = parentWindow.getDataObject().getParentDataObject().getAccessRightsData();

    // Rights taken from the parent are shown read-only as inherited rows.
    for(int i=0; i<accessRightsList.size(); i++) {

     tableAccessRights.addRow(true, true, accessRightsList.get(i).getDataFields());
    }
   }
  }

  populating = false;
 }

 public void saveData() {

  // Without a drop or an edit since the last successful save, no connection is opened and no
  // statement is sent.
  if(dataChanged == false) {

   return;
  }

  // All DELETE, INSERT and UPDATE statements are gathered into this single execution and sent in
  // one executeStatement call.
  ConnectionManager connectionManager = this.parentWindow.getDataObject().getConnectionManager();
  ServerConnection serverConnection = connectionManager.getConection();

  MapleExecution execution = serverConnection.createExecution();

  createStatementsForSaving(execution);

  // The table's change lists and the flag are reset only on success; after a failure they remain,
  // so the next save rebuilds the same statements. Result messages are output in both cases.
  if(serverConnection.executeStatement(execution)) {
   setDataSaved();
  }

  ApplicationEngine.getOutputter().outputResultMessages(execution);
 }

 public void createStatementsForSaving(MapleExecution execution) {

  // SEC_DATA_ID and SEC_DATA_TYPE_ID identify the object whose rights are edited, while each row's
  // DATA_ID and DATA_TYPE_ID identify the user or group; together these four fields are the key of
  // a Security record.
  String secDataId = this.parentWindow.getDataObject().getDataId();
  Byte iDataTypeId = this.parentWindow.getDataObject().getDataTypeId();

  String secDataTypeId = iDataTypeId.toString();

  // Remove removed rows
  List<DataFieldRow> removedRows = tableAccessRights.getRemovedRows();

  for(int i=0; i<removedRows.size(); i++) {

   // A removed row is deleted by matching all four key fields, with no object fields set.
   String dataId = removedRows.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
   String dataTypeId = removedRows.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();

   MapleStatement newStatement = execution.createStatement();
   newStatement.setStatementType(MapleStatement.StatementTypes.DELETE);
   newStatement.setObjectName("Security");
   newStatement.setObjectFields(null);

   newStatement.createWhereField(Repository.DATA_ID, dataId);
   newStatement.createWhereField(Repository.DATA_TYPE_ID, dataTypeId);
   newStatement.createWhereField(Repository.SEC_DATA_ID, secDataId);
   newStatement.createWhereField(Repository.SEC_DATA_TYPE_ID, secDataTypeId);
  }

  // Add new rows
  List<DataFieldRow> addedRows = tableAccessRights.getAddedRows();

  for(int i=0; i<addedRows.size(); i++) {

   // An inserted row writes the four key fields plus the four permission values read from the
   // table cells.
   String dataId = addedRows.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
   String dataTypeId = addedRows.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
   String secView = addedRows.get(i).getDataField(Repository.SEC_VIEW.getName()).getValue();
   String secEdit = addedRows.get(i).getDataField(Repository.SEC_EDIT.getName()).getValue();
   String secAdd = addedRows.get(i).getDataField(Repository.SEC_ADD.getName()).getValue();
   String secDelete = addedRows.get(i).getDataField(Repository.SEC_DELETE.getName()).getValue();

   MapleStatement newStatement = execution.createStatement();
   newStatement.setStatementType(MapleStatement.StatementTypes.INSERT);
   newStatement.setObjectName("Security");

   newStatement.createObjectField(Repository.DATA_ID, dataId);
   newStatement.createObjectField(Repository.DATA_TYPE_ID, dataTypeId);
   newStatement.createObjectField(Repository.SEC_DATA_ID, secDataId);
   newStatement.createObjectField(Repository.SEC_DATA_TYPE_ID, secDataTypeId);
   newStatement.createObjectField(Repository.SEC_VIEW, secView);
   newStatement.createObjectField(Repository.SEC_EDIT, secEdit);
   newStatement.createObjectField(Repository.SEC_ADD, secAdd);
   newStatement.createObjectField(Repository.SEC_DELETE, secDelete);
   newStatement.setWhereFields(null);
  }

  // Update changed rows
  List<DataFieldRow> updatedRows = tableAccessRights.getUpdatedRows();

  for(int i=0; i<updatedRows.size(); i++) {

   // An update changes only the four permission values and matches the record on the same
   // four-field key, so the key fields of a row are never rewritten.
   String dataId = updatedRows.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
   String dataTypeId = updatedRows.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
   String secView = updatedRows.get(i).getDataField(Repository.SEC_VIEW.getName()).getValue();
   String secEdit = updatedRows.get(i).getDataField(Repository.SEC_EDIT.getName()).getValue();
   String secAdd = updatedRows.get(i).getDataField(Repository.SEC_ADD.getName()).getValue();
   String secDelete = updatedRows.get(i).getDataField(Repository.SEC_DELETE.getName()).getValue();

   MapleStatement newStatement = execution.createStatement();
   newStatement.setStatementType(MapleStatement.StatementTypes.UPDATE);
   newStatement.setObjectName("Security");

   newStatement.createObjectField(Repository.SEC_VIEW, secView);
   newStatement.createObjectField(Repository.SEC_EDIT, secEdit);
   newStatement.createObjectField(Repository.SEC_ADD, secAdd);
   newStatement.createObjectField(Repository.SEC_DELETE, secDelete);

   newStatement.createWhereField(Repository.DATA_ID, dataId);
   newStatement.createWhereField(Repository.DATA_TYPE_ID, dataTypeId);
   newStatement.createWhereField(Repository.SEC_DATA_ID, secDataId);
   newStatement.createWhereField(Repository.SEC_DATA_TYPE_ID, secDataTypeId);
  }

 }

 public void setDataSaved() {

  // Clears the table's removed, added and updated row tracking along with this view's flag, so the
  // next save starts from an empty change set.
  tableAccessRights.setDataSaved();
  dataChanged = false;
 }

 @Override
 public boolean isDataChanged() {

  // Reports only this view's own flag, which setDataSaved clears.
  return dataChanged;
 }
}
