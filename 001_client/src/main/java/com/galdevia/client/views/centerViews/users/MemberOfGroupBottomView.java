/*
 * Shows the groups a user belongs to in a table of group id, type icon and name, and saves
 * membership changes to the server as UserGroupRelation records. setActiveDataObject stores the
 * user and reloads the table with a GET filtered by the user's id. Dropped group nodes add rows
 * that are not already listed, and any table change marks the view as changed. saveData then sends
 * DELETE statements for removed rows and INSERT statements for added rows in one execution, and
 * marks the table saved only on success. Opening rows opens their group objects in a child window.
 */
package com.galdevia.client.views.centerViews.users;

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
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class MemberOfGroupBottomView extends View implements ComponentListener, DataFieldTable.DataFieldTableListener {
	
	public static final String VIEW_NAME = "ProjectRelationsBottomView";
	public static final int VIEW_WIDTH = 700;
	public static final int ROW = 20; 

	private static final long serialVersionUID = 1L;

	private JPanel pnlMain;
	private DataFieldTable tableMemberOf;

	private DataObject activeObject;
	
	protected Rescaler rescaler = new Rescaler();

	public MemberOfGroupBottomView(String title) {
		super(title, VIEW_NAME);

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		initialize();
		// setEnabled is overridden below with an empty body, so this call does not change the
		// component.
		this.setEnabled(false);

		// The view listens to its own resize events so the rescaler can adjust components to the
		// new size.
		addComponentListener(this);

	}

	private void initialize() {

		createMainPanel();

		this.setLayout(new BorderLayout());
		this.add(pnlMain, BorderLayout.CENTER);

	}

	private void createMainPanel() {

		pnlMain = new JPanel(new BorderLayout());

		int y = 5;
		int width = 450;

		tableMemberOf = new DataFieldTable(Repository.DATA_TYPE_ID_GROUP);
		tableMemberOf.setBounds(5, y, width, 200);
		// The group id column has a null title and zero width. It holds the key that the duplicate
		// check, open and save steps read, without showing it.
		tableMemberOf.addColumn(Repository.GROUP_ID, null, 0, false);
		tableMemberOf.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
		tableMemberOf.addColumn(Repository.GROUP_NAME, "Group", 120, false);
		tableMemberOf.setupDefaultCellRenderers();
		// Column index 0 gets the data type icon renderer and is pinned to 30 pixels wide.
		tableMemberOf.setCellRenderer(0, new DataTypeIconRenderer());
		tableMemberOf.getColumn(0).setMinWidth(30);
		tableMemberOf.getColumn(0).setMaxWidth(30);
		tableMemberOf.addTableListener(this);
		pnlMain.add(tableMemberOf);
		y += 190;
	}

	 
	public void setActiveDataObject(DataObject user) {

		// activeObject must be set before getData, which reads its connection and id. The
		// superclass is told only after the table is reloaded.
		activeObject = user;
		getData();
		super.setActiveDataObject(user);
		
	}

	public void setEnabled(boolean b) {
	}

	public void refresh() {
	}

	public void setActive(boolean b) {
		super.setActive(b);
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		
		rescaler.rescaleComponents(getSize());
		repaint();
	}

	public void setEditable(boolean b) {
	}

	public void nodesDropped(DataFieldTable table, List<NodeData> items) {
		// Drops on any other table are ignored.
		if (table == tableMemberOf) {
			
			for (int i=0; i<items.size(); i++) {
				
				NodeData item = items.get(i);
				// Duplicates are skipped by group id, so dropping a group that is already listed
				// adds nothing.
				if (! tableMemberOf.isValueInColumn(Repository.GROUP_ID, item.getDataId())) {
					Byte dataType = Repository.DATA_TYPE_ID_GROUP;
					DataObjectDeclaration row = new DataObjectDeclaration(null);
					row.declareDataField(Repository.GROUP_ID, true, false, item.getDataId());
					row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataType.toString());
					row.declareDataField(Repository.GROUP_NAME, false, false, item.getNodeName());
					// Unlike rows loaded in getData, dropped rows are added with the first flag
					// false.
					tableMemberOf.addRow(false, false, row.getDataFields());
				}
					
			}

			
		} 
		
	}

	public void tableChanged(DataFieldTable table) {
		// Any change marks the view as changed, which is the condition saveData checks before
		// sending anything.
		this.setDataChanged(true);
	}

	public void tableRequestOpen(DataFieldTable table, List<DataFieldRow> rows) {
		if (table == tableMemberOf) {

			List<DataObject> groupList = new ArrayList<DataObject>();
			for (int i=0; i<rows.size(); i++) {
				DataFieldRow row = rows.get(i);
				// Each selected row's hidden group id is resolved to a DataObject through
				// DataController, and all of them are opened together.
				String groupId = row.getDataField(Repository.GROUP_ID.getName()).getValue();
				DataObject groupObject = DataController.getDataObject(groupId);
				groupList.add(groupObject);
			}
			
			ApplicationEngine.getDesktop().openChildDataWindow(groupList);
			
		}
		
	}

	public void columnHeaderClicked(DataFieldTable table, DataFieldColumn column, MouseEvent e) {
	}

	public void tableRowSelected(DataFieldTable table, DataFieldRow row) {
	}

	public void tableRowDeleted(DataFieldTable table, DataFieldRow row) {
	}

	public void tableClicked(DataFieldTable table, MouseEvent e) {
	}
	
	private void getData() {

		// The table is cleared first, so switching users never mixes their rows.
		tableMemberOf.clearTable();
		
		ConnectionManager connectionManager = activeObject.getConnectionManager();
		ServerConnection connection = connectionManager.getConection();
		MapleExecution execution = connection.createExecution();		
		
		String userId = activeObject.getDataId();
		
		MapleStatement statement = execution.createStatement();
		// A GET on UserGroupRelation with null object fields and the user id as its only filter.
		// Each returned dataset supplies one group id and group name.
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("UserGroupRelation");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.USER_ID, userId);
		
		// If execution fails, the table stays empty, but result messages are still output below.
		if (connection.executeStatement(execution)) {
			
			MapleResultset resultset = execution.firstResultset();
			if (resultset != null) {
				
				for (int i=0; i<resultset.getDatasets().size(); i++) {
					
					MapleDataset dataset = resultset.getDatasets().get(i);
					String groupId = dataset.getDataField(Repository.GROUP_ID.getName()).getValue();
					String groupName = dataset.getDataField(Repository.GROUP_NAME.getName()).getValue();
					
					Byte dataType = Repository.DATA_TYPE_ID_GROUP;
					DataObjectDeclaration row = new DataObjectDeclaration(null);
					row.declareDataField(Repository.GROUP_ID, true, false, groupId);
					row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataType.toString());
					row.declareDataField(Repository.GROUP_NAME, false, false, groupName);
					tableMemberOf.addRow(true, false, row.getDataFields());
					
				}
							
			}
			
		}

		ApplicationEngine.getOutputter().outputResultMessages(execution);
		
	}

	public boolean saveData() {
		
		// When nothing has changed, no request is sent and the method returns true.
		if (isDataChanged()) {
		
			ConnectionManager connectionManager = activeObject.getConnectionManager();
			ServerConnection connection = connectionManager.getConection();
			
			MapleExecution execution = connection.createExecution();
			createStatementsForSavingRelations(execution);
			
			// On failure it returns false before setDataSaved and before result messages are
			// output, so the table keeps its removed and added rows.
			if (! connection.executeStatement(execution)) 
				return false;
			
			tableMemberOf.setDataSaved();
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			
		}

		return true;
		
	}
	
	/**
	 * Deletes are queued before inserts in the same execution. Example: moving a user from group A
	 * to group B yields DELETE where user and A, then INSERT of user and B.
	 */
	private void createStatementsForSavingRelations(MapleExecution execution) {
		
		String activeUserId = activeObject.getDataId();
		List<DataFieldRow> rows;
		String groupId;
		
		MapleStatement statement;
		
		rows = tableMemberOf.getRemovedRows();
		for (int i=0; i<rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			groupId = row.getDataField(Repository.GROUP_ID.getName()).getValue();

			statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.DELETE);
			statement.setObjectName("UserGroupRelation");
			statement.setObjectFields(null);
			// A delete matches on both user id and group id, so it removes only this one
			// membership.
			statement.createWhereField(Repository.USER_ID, activeUserId);
			statement.createWhereField(Repository.GROUP_ID, groupId);
			
		}
		
		rows = tableMemberOf.getAddedRows();
		for (int i=0; i<rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			groupId = row.getDataField(Repository.GROUP_ID.getName()).getValue();

			statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.INSERT);
			statement.setObjectName("UserGroupRelation");
			// Inserts carry both ids as object fields and set the where fields to null.
			statement.createObjectField(Repository.USER_ID, activeUserId);
			statement.createObjectField(Repository.GROUP_ID, groupId);
			statement.setWhereFields(null);
			
		}
		
	}
	
	
}
