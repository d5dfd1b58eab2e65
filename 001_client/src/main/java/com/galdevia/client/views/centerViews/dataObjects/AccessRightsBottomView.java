/*
 * Shows the users and groups that hold view, edit, add and delete rights on the active data
 * object, lets them be edited, and writes the changes to the server. getData clears the table and
 * refills it from the active object's access-right list, with populating set so the table's change
 * events do not mark the view dirty. Dropping tree nodes adds rows with every right set to true,
 * and any later table edit sets dataChanged. saveData turns the table's removed, added and updated
 * rows into DELETE, INSERT and UPDATE statements on "Security", sends them as one execution, and
 * on success clears the change tracking. setActiveDataObject must run before getData or saveData,
 * because both read activeObject.
 */
package com.galdevia.client.views.centerViews.dataObjects;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.AccessRightData;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class AccessRightsBottomView extends View implements
		ComponentListener, DataFieldTable.DataFieldTableListener {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "AccessRightsBottomView";

	public static final int VIEW_WIDTH = 700;

	public static final int ROW = 20;

	private JPanel pnlMain;
	
	/**
	 * Holds one row per rights holder, keyed by DATA_ID, and keeps the added, removed and updated
	 * rows that saveData turns into statements.
	 */
	private DataFieldTable tableAccessRights;
	
	/**
	 * The object whose rights are listed; it supplies the access-right list, the server connection
	 * and the two SEC_ keys used in every statement.
	 */
	private DataObject activeObject;
	
	protected Rescaler rescaler = new Rescaler();

	/**
	 * Set by drops and table edits and cleared only by setDataSaved; saveData sends nothing while
	 * it is false.
	 */
	protected boolean dataChanged = false;
	
	/**
	 * True only while getData fills the table, so the tableChanged events caused by filling are
	 * ignored.
	 */
	protected boolean populating = false;
	
	/**
	 * This is the default constructor
	 */
	public AccessRightsBottomView(String text) {
		super(text, VIEW_NAME);
		
		this.setViewIcon(ResourceManager.getResource(
				ResourceManager.RES_ICON_DETAIL));
		
		initialize();
		
		// The override below has an empty body, so this call leaves the component's state as it
		// is; the table is enabled or disabled through setEditable instead.
		setEnabled(false);
		addComponentListener(this);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		createMainPanel();
		this.setLayout(new BorderLayout());
		this.add(pnlMain, BorderLayout.CENTER);
	}

	/**
	 * This method initializes the main panel
	 */
	private void createMainPanel() {

		pnlMain = new JPanel(new BorderLayout());
		
		tableAccessRights = new DataFieldTable(
				Repository.DATA_TYPE_ID_USER,
				Repository.DATA_TYPE_ID_GROUP);
		// DATA_ID and SEC_INHERITED are added with width 0 and no title, so they stay hidden, but
		// every row still carries them: one is the key for saving and checks for duplicates, the
		// other decides read-only rows.
		tableAccessRights.setBounds(5, 5, 100, 100);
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
		// Equal minimum and maximum widths fix the column at index 0 at exactly 30 pixels whenever
		// the table is resized.
		tableAccessRights.getColumn(0).setMinWidth(30);
		tableAccessRights.getColumn(0).setMaxWidth(30);
		
		pnlMain.add(tableAccessRights);
	}
	
	@Override
	public void setActiveDataObject(DataObject activeObject) {

		this.activeObject = activeObject;
		
		super.setActiveDataObject(activeObject);

	}
	
	@Override
	public void setEnabled(boolean enabled) {

	}

	@Override
	public void refresh() {
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
	}

	public void componentHidden(ComponentEvent e) {
		
	}

	public void componentMoved(ComponentEvent e) {
		
	}

	public void componentShown(ComponentEvent e) {
		
	}

	public void componentResized(ComponentEvent e) {
		
		// Scales the child components to the view's new size, then repaints so the new layout
		// shows at once.
		rescaler.rescaleComponents(this.getSize());
		repaint();
	}

	@Override
	public void setEditable(boolean editable) {
		// Turns editing of the whole rights table on or off; the view's enabled state stays as it
		// is.
		tableAccessRights.setEnabled(editable);
	}

	/**
	 * Each dropped node is resolved through DataController by its data id, and a row is built from
	 * the object's id, type and name.
	 */
	public void nodesDropped(DataFieldTable table, List<NodeData> dropNodes) {
		for (int i=0; i< dropNodes.size(); i++) {
			NodeData data = dropNodes.get(i);
			DataObject object = DataController.getDataObject(data.getDataId());
			// The id check skips holders who are already listed, so dropping the same user twice
			// adds only one row.
			if (!tableAccessRights.isValueInColumn(Repository.DATA_ID, 
											object.getDataId())) {
				Byte objectTypeId = object.getDataTypeId();
		        AccessRightData securityData = new AccessRightData();
		        securityData.setFieldValue(Repository.DATA_ID, object.getDataId());
		        securityData.setFieldValue(Repository.DATA_TYPE_ID, objectTypeId.toString());
		        securityData.setFieldValue(Repository.DATA_NAME, object.getDataName());
		        // New holders start with all four rights granted and are marked as not inherited,
		        // so the row stays editable.
		        securityData.setFieldValue(Repository.SEC_VIEW, "true");
		        securityData.setFieldValue(Repository.SEC_EDIT, "true");
		        securityData.setFieldValue(Repository.SEC_ADD, "true");
		        securityData.setFieldValue(Repository.SEC_DELETE, "true");
		        securityData.setFieldValue(Repository.SEC_INHERITED, "false");
		        
		        // The row goes in with both flags false, unlike the rows loaded in getData, which
		        // pass true.
		        tableAccessRights.addRow(false, false, securityData.getDataFields());
			
		        dataChanged = true;
			}
		}
		
	}

	@Override
	public void tableChanged(DataFieldTable table) {

		if (populating)
			return;
		
		// Edits that are not part of a getData refill mark the view dirty, so saveData will send
		// them.
		dataChanged = true;
	}

	@Override
	public void tableRequestOpen(DataFieldTable table, List<DataFieldRow> openRows) {

		if (table == tableAccessRights) {
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i=0; i< openRows.size(); i++) {
				DataFieldRow row = openRows.get(i);
				// Each opened row is mapped back to its data object through the hidden DATA_ID
				// column, and all of them are opened with one desktop call.
				String id = row.getDataField(Repository.DATA_ID.getName()).getValue();
				DataObject object = DataController.getDataObject(id);
				dataObjects.add(object);
			}
			ApplicationEngine.getDesktop().openChildDataWindow(dataObjects);
		}
	}

	@Override
	public void tableClicked(DataFieldTable table, MouseEvent e) {

	}

	@Override
	public void columnHeaderClicked(DataFieldTable table, DataFieldColumn column, MouseEvent e) {
		
	}
	
	public void tableRowSelected(DataFieldTable table, DataFieldRow row) {
		
	}

	public void tableRowDeleted(DataFieldTable table, DataFieldRow row) {
		
	}
	
	public void getData() {
		
		populating = true;
		
		// Clearing first keeps rows from an earlier object out of the list.
		tableAccessRights.clearTable();
				
		List<AccessRightData> dataList = activeObject.getAccessRightsData();

		for (int i=0; i<dataList.size(); i++) {
			AccessRightData data = dataList.get(i);
			String value = data.getValue(Repository.SEC_INHERITED.getName());
			// A row whose inherited flag is "true" (in any letter case, such as "TRUE") is added
			// read-only, so only rights set on this object can be edited.
			boolean readOnly = value.equalsIgnoreCase("true");
			tableAccessRights.addRow(true, readOnly, data.getDataFields());
		}
		
		populating = false;
	}
	
	public void saveData() {
		// Without changes, nothing is sent to the server and no result messages are shown.
		if (!dataChanged)
			return;

		ConnectionManager connectionManager = this.activeObject
				.getConnectionManager();
		ServerConnection connection = connectionManager.getConection();

		MapleExecution exe = connection.createExecution();

		createStatementsForSaving(exe);

		// If the execution fails, setDataSaved is not called, so the table keeps its pending
		// changes and the next save sends them again; result messages are shown either way.
		if (connection.executeStatement(exe)) {
			setDataSaved();
		}

		ApplicationEngine.getOutputter().outputResultMessages(exe);

	}

	public void createStatementsForSaving(MapleExecution execution) {
		
		// Every Security record is identified by four values: the holder's id and type taken from
		// the row, plus this object's id and type; for example, a type byte of 3 is sent as "3".
		String secDataId = activeObject.getDataId();
		Byte iDataTypeId = activeObject.getDataTypeId();
		String secDataTypeId = iDataTypeId.toString();
		
		// Statements are queued in this order: deletes for removed rows, then inserts for new
		// rows, then updates for edited rows.
		List<DataFieldRow> rows = tableAccessRights.getRemovedRows();
		for (int i=0; i<rows.size(); i++) {
			String dataId = rows.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
			String dataTypeId = rows.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
			MapleStatement statementTermDelete = execution.createStatement();
			statementTermDelete
					.setStatementType(MapleStatement.StatementTypes.DELETE);
			statementTermDelete
					.setObjectName("Security");
			// A delete only needs the four key fields as its WHERE clause and has no object
			// fields.
			statementTermDelete.setObjectFields(null);
			statementTermDelete.createWhereField(Repository.DATA_ID, dataId);
			statementTermDelete.createWhereField(Repository.DATA_TYPE_ID, dataTypeId);
			statementTermDelete.createWhereField(Repository.SEC_DATA_ID, secDataId);				
			statementTermDelete.createWhereField(Repository.SEC_DATA_TYPE_ID, secDataTypeId);				
		}		

		rows = tableAccessRights.getAddedRows();
		for (int i=0; i<rows.size(); i++) {
			String dataId = rows.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
			String dataTypeId = rows.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
			String secView = rows.get(i).getDataField(Repository.SEC_VIEW.getName()).getValue();
			String secEdit = rows.get(i).getDataField(Repository.SEC_EDIT.getName()).getValue();
			String secAdd = rows.get(i).getDataField(Repository.SEC_ADD.getName()).getValue();
			String secDelete = rows.get(i).getDataField(Repository.SEC_DELETE.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.INSERT);
			statement.setObjectName("Security");
			statement.createObjectField(Repository.DATA_ID, dataId);
			statement.createObjectField(Repository.DATA_TYPE_ID, dataTypeId);
			statement.createObjectField(Repository.SEC_DATA_ID, secDataId);
			statement.createObjectField(Repository.SEC_DATA_TYPE_ID, secDataTypeId);
			statement.createObjectField(Repository.SEC_VIEW, secView);
			statement.createObjectField(Repository.SEC_EDIT, secEdit);
			statement.createObjectField(Repository.SEC_ADD, secAdd);
			statement.createObjectField(Repository.SEC_DELETE, secDelete);
			// An insert writes the four keys and the four right flags as object fields and has no
			// WHERE clause.
			statement.setWhereFields(null);
		}
		
		rows = tableAccessRights.getUpdatedRows();
		for (int i=0; i<rows.size(); i++) {
			String dataId = rows.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
			String dataTypeId = rows.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
			String secView = rows.get(i).getDataField(Repository.SEC_VIEW.getName()).getValue();
			String secEdit = rows.get(i).getDataField(Repository.SEC_EDIT.getName()).getValue();
			String secAdd = rows.get(i).getDataField(Repository.SEC_ADD.getName()).getValue();
			String secDelete = rows.get(i).getDataField(Repository.SEC_DELETE.getName()).getValue();
			MapleStatement statementTermUpdate = execution.createStatement();
			statementTermUpdate
					.setStatementType(MapleStatement.StatementTypes.UPDATE);
			statementTermUpdate
					.setObjectName("Security");
			// An update rewrites only the four right flags and finds the record through the same
			// four keys that the delete uses.
			statementTermUpdate.createObjectField(Repository.SEC_VIEW, secView);
			statementTermUpdate.createObjectField(Repository.SEC_EDIT, secEdit);
			statementTermUpdate.createObjectField(Repository.SEC_ADD, secAdd);
			statementTermUpdate.createObjectField(Repository.SEC_DELETE, secDelete);
			statementTermUpdate.createWhereField(Repository.DATA_ID, dataId);
			statementTermUpdate.createWhereField(Repository.DATA_TYPE_ID, dataTypeId);
			statementTermUpdate.createWhereField(Repository.SEC_DATA_ID, secDataId);				
			statementTermUpdate.createWhereField(Repository.SEC_DATA_TYPE_ID, secDataTypeId);				
		}
	}

	public void setDataSaved() {
		// Resets the table's added, removed and updated lists, so the next save does not send the
		// same statements again.
		tableAccessRights.setDataSaved();
		dataChanged = false;
	}

	@Override
	public boolean isDataChanged() {
		return dataChanged;
	}
	
}
