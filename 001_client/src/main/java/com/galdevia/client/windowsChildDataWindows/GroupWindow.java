/*
 * Edits a user group in a tabbed child window with three tabs: the group name and description
 * bound to the data object, a table of member users, and the projects the group may access.
 * getData loads the group through the superclass and, for an existing group, fills the member
 * table from a UserGroupRelation GET filtered by group id. Users dropped from the system tree
 * become new rows. saveData first saves the group itself, then sends the table's removed and added
 * rows as one batch of DELETE and INSERT statements, then saves the project relations and
 * reselects the group's tree node.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.ProjectRelationsView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Registered as the listener of tableMembers, so drops, edits and open requests on the member
 * table come back to this window.
 */
public class GroupWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener {
	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 480;
	private static final int WINDOW_HEIGHT = 410;
	private JPanel pnlMain;
	private JTextField txtGroupName;
	private JTextField txtDescription;


	private JPanel pnlMembers;
	private DataFieldTable tableMembers;
	
	private JPanel pnlProjectMembersView;
	private ProjectRelationsView viewProjectRelations;



	/**
	 * When getData fails, the window is marked for disposal and setInitialized is skipped.
	 */
	public GroupWindow(DataObject selectedDataObject) {
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtGroupName);
		if (!getData())	{
			disposeWindow = true;
			return;
		}
		super.setInitialized();
	}

	/*
	 * Components are bound to the UI by telling the databinder the component and the fields in the DataField-Map it represents.
	 * 
	 */
	protected void dataBindComponents() {
		dataBinder.addComponent(Repository.GROUP_NAME, txtGroupName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.GROUP_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);
	}

	/*
	 * Initializes all window elements like menu, toolbar, all the panels and the UI fields.
	 */
	protected void initializeWindow() {
		// The order of the create calls fixes the tab order: Group, Group Members, Member of
		// Project(s).
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_GROUP));
		createMainTab();
		createMembersTab();
		createProjectMembersTab();
		this.getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		this.getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	/*
	 * creates the tab with the group settings and information
	 */
	private void createMainTab() {
		// y accumulates each row's top edge, and its final value becomes the panel's preferred
		// height so the scroll pane can scroll: 5 + 20 + 45 + 20 + 45 gives a panel of 450 by 135.
		int y = 5;
		int width = 450;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//Settings
		JLabel[] lblSettings = GuiUtil.newBigLabel(5,y,width,"Group Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 20;
		this.txtGroupName = GuiUtil.newLabeledTextField(5,y,230,230,"Group Name:","",pnlMain,true,GuiUtil.txVERTICAL);
		// Typing is capped at the length declared for the repository field, so the server's column
		// size cannot be exceeded from this field.
		txtGroupName.setDocument(new JTextFieldLimit(Repository.GROUP_NAME.getLength().intValue()));
		y+=45;

		//Information
		JLabel[] groupInfo = GuiUtil.newBigLabel(5,y,width,"Group Information", pnlMain);
		rescaler.addComponent(groupInfo[0], true, false, false, false);
		y += 20;
		this.txtDescription = GuiUtil.newLabeledTextField(5,y,width,width,"Description:","",pnlMain,true,GuiUtil.txVERTICAL);
		txtDescription.setDocument(new JTextFieldLimit(Repository.GROUP_DESCRIPTION.getLength().intValue()));
		y+=45;

		Dimension preferredSize = new Dimension(width,y);
		pnlMain.setPreferredSize(preferredSize);

		JScrollPane spnMain = new JScrollPane(pnlMain);
		this.addTab("Group",spnMain);
	}

	/*
	 * creates the tab containing the users of this group.
	 */
	private void createMembersTab() {
		int y = 5;
		int width = 450;

		pnlMembers = new JPanel(null);
		pnlMembers.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//Settings
		JLabel[] lblGroupMembers = GuiUtil.newBigLabel(5,y,width,"Group Members", pnlMembers);
		rescaler.addComponent(lblGroupMembers[0], true, false, false, false);
		y += 25;

		// The table is typed for users, and every row added below carries the user data type.
		tableMembers = new DataFieldTable(Repository.DATA_TYPE_ID_USER);
		tableMembers.setBounds(5,y,width,200);
		// The USER_ID column gets no title and zero width, yet it is the column that duplicate
		// checks, saves and open requests read.
		tableMembers.addColumn(Repository.USER_ID, null, 0, false);
		tableMembers.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
		tableMembers.addColumn(Repository.USER_FULL_NAME, "User", 120, false);
		tableMembers.setupDefaultCellRenderers();
		// Index 0 gets the icon renderer and is pinned to 30 pixels, the width declared for the
		// DATA_TYPE_ID column.
		tableMembers.setCellRenderer(0, new DataTypeIconRenderer());
		tableMembers.getColumn(0).setMinWidth(30);
		tableMembers.getColumn(0).setMaxWidth(30);
		tableMembers.addTableListener(this);
		
		rescaler.addComponent(tableMembers, true, true, false, false);

		pnlMembers.add(tableMembers);
		// Advances 190 although the table is 200 tall, so the information label starts at y 220.
		// The panel's preferred height ends at 5 + 25 + 190 + 20 = 240.
		y += 190;
		
		//Information
		String information = "<html>To add a new user to the group, drag the user from the system tree into the table.<br> Right-click the table to remove one or many users from the table.";
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5,y,width,60);
		pnlMembers.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		y+=20;

		Dimension preferredSize = new Dimension(width,y);
		pnlMembers.setPreferredSize(preferredSize);

		addTab("Group Members", new JScrollPane(pnlMembers));
	}
	
	/*
	 * creates the tab containing the projects this group may access
	 */
	private void createProjectMembersTab() {
		int y = 5;
		int width = 450;

		pnlProjectMembersView = new JPanel(null);
		pnlProjectMembersView.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//Settings
		JLabel[] lblEntryPoints = GuiUtil.newBigLabel(5,y,width,"Group may access the following Project(s)", pnlProjectMembersView);
		rescaler.addComponent(lblEntryPoints[0], true, false, false, false);
		y += 25;
		
		// The view is handed this window. Its getData, saveData and setEditable are driven from
		// this class's matching methods.
		viewProjectRelations = new ProjectRelationsView("", this, null, false);
		viewProjectRelations.setBounds(5,y,width,260);
		rescaler.addComponent(viewProjectRelations, true, true, false, false);
		
		pnlProjectMembersView.add(viewProjectRelations);
		y += 210;
		
		Dimension preferredSize = new Dimension(width,y);
		pnlProjectMembersView.setPreferredSize(preferredSize);

		this.addTab("Member of Project(s)", new JScrollPane(pnlProjectMembersView));
	}

	/*
	 * loads the group data and, for an existing group, its members and project relations
	 */
	public boolean getData() {
		// Relations are read only after the group itself loads. A new group skips both the member
		// and the project loads.
		boolean result =  super.getData();
		if (result)	{
			if (!isNewData()) {
				getUserGroupRelationData();
				viewProjectRelations.getData();
			}
		}
		return result;
	}
	
	/**
	 * Locking the window also locks the member table and the project view, so drops and relation
	 * edits follow the same editable state as the text fields.
	 */
	protected void setWindowEditable(boolean editable) {
		super.setWindowEditable(editable);
		tableMembers.setEnabled(editable);
		viewProjectRelations.setEditable(editable);
	}

	/**
	 * Clears the table first so that a reload does not duplicate rows. It then runs a GET on
	 * UserGroupRelation with no object field list and a single where clause on GROUP_ID. Each
	 * returned dataset becomes a row holding the user id, the user data type and the full name.
	 * The row is added with a first argument of true, whereas dropped rows pass false.
	 */
	private void getUserGroupRelationData() {
		tableMembers.clearTable();
		ConnectionManager connectionManager = getDataObject().getConnectionManager();
		ServerConnection connection = connectionManager.getConection();
		MapleExecution execution = connection.createExecution();
		String groupId = this.getDataObject().getDataId(); 
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("UserGroupRelation");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.GROUP_ID,groupId);

		if (connection.executeStatement(execution)) {
			MapleResultset resultset = execution.firstResultset();
			if (resultset != null) {
				for (int i=0;i<resultset.getDatasets().size();i++) {
					MapleDataset dataset = resultset.getDatasets().get(i);
					String userId = dataset.getDataField(Repository.USER_ID.getName()).getValue();
					String name = dataset.getDataField(Repository.USER_FULL_NAME.getName()).getValue();
					Byte dataTypeId = Repository.DATA_TYPE_ID_USER;
						
					DataObjectDeclaration row = new DataObjectDeclaration(null);
					row.declareDataField(Repository.USER_ID, true, false, userId);
					row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
					row.declareDataField(Repository.USER_FULL_NAME, false, false, name);
					tableMembers.addRow(true, false, row.getDataFields());
				}
			}
		}
		// Result messages are shown whether or not the statement succeeded.
		ApplicationEngine.getOutputter().outputResultMessages(execution);
	}
	

	/*
	 * loads all changed values from the UI fields into the DataObject and tells it to save it's contents to the server.
	 * Each opened table windows shows the updated data.
	 */
	public boolean saveData() {
		// Member and project relations are saved only after the group itself saved. If that save
		// fails, nothing below runs and false is returned.
		boolean result = super.saveData();	//this one already saves all data belonging to this usergroup
		if (result) {
			//save the user/group relations
			if (this.isUserGroupRelationsChanged()) {
				//only save the relevant elements
				ConnectionManager connectionManager = getDataObject().getConnectionManager();
				ServerConnection connection = connectionManager.getConection();
				MapleExecution execution = connection.createExecution();
				createStatementsForSavingRelations(execution);
				if (connection.executeStatement(execution)) {
					// Only a successful execution resets the table's change tracking.
					tableMembers.setDataSaved();
				}
				ApplicationEngine.getOutputter().outputResultMessages(execution);
			}
			
			// Project relations are saved even when the member table is unchanged.
			viewProjectRelations.saveData();
			
			//update node visually
			ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(),true, false);
			
		}// if result == true
		return result;
	}
	
	/**
	 * Returns true if any row was removed, added or updated. Updated rows count as a change here,
	 * though createStatementsForSavingRelations builds statements only for removed and added rows.
	 */
	private boolean isUserGroupRelationsChanged() {
		List<DataFieldRow> rowsRemoved = tableMembers.getRemovedRows();
		List<DataFieldRow> rowsAdded = tableMembers.getAddedRows();
		List<DataFieldRow> rowsUpdated = tableMembers.getUpdatedRows();

		if(rowsRemoved.size() == 0 && rowsAdded.size() == 0 && rowsUpdated.size() == 0) {
			//nothing changed
			return false;
		}
		return true;
	}

	/**
	 * Appends statements to the caller's execution, so all of them go to the server in one
	 * executeStatement call. Deletes are queued before inserts. Each delete is keyed by both user
	 * id and group id. Removing user A and adding user B yields one DELETE for A followed by one
	 * INSERT for B.
	 */
	private void createStatementsForSavingRelations(MapleExecution execution) {
		String groupId = this.getDataObject().getDataId();
		
		//remove all listed user/group relations
		List<DataFieldRow> rows = tableMembers.getRemovedRows();
		for (int i=0;i<rows.size();i++) {
			String userId = rows.get(i).getDataField(Repository.USER_ID.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.DELETE);
			statement.setObjectName("UserGroupRelation");
			statement.setObjectFields(null);
			statement.createWhereField(Repository.USER_ID, userId);
			statement.createWhereField(Repository.GROUP_ID, groupId);
		}

		//insert all listed user/group relations
		rows = tableMembers.getAddedRows();
		for (int i=0;i<rows.size();i++) {
			String userId = rows.get(i).getDataField(Repository.USER_ID.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.INSERT);
			statement.setObjectName("UserGroupRelation");
			statement.createObjectField(Repository.USER_ID,userId);
			statement.createObjectField(Repository.GROUP_ID,groupId);
			statement.setWhereFields(null);
		}
	}
	
	/**
	 * Ignores drops on any other table. A node whose id already appears in the USER_ID column is
	 * skipped, so dropping the same user twice adds one row. The row's name comes from the tree
	 * node's name, and its type is always user.
	 */
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
		if (dataFieldTable == tableMembers) {
			for (int i=0;i<droppedNodes.size();i++) {
				NodeData nodeData = droppedNodes.get(i);
				if (!tableMembers.isValueInColumn(Repository.USER_ID, nodeData.getDataId())) {
					Byte dataTypeId = Repository.DATA_TYPE_ID_USER;
						
					DataObjectDeclaration row = new DataObjectDeclaration(null);
					row.declareDataField(Repository.USER_ID, true, false, nodeData.getDataId());
					row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
					row.declareDataField(Repository.USER_FULL_NAME, false, false, nodeData.getNodeName());
					tableMembers.addRow(false, false, row.getDataFields());
				}
			}
		}

	}

	/**
	 * Any edit to a table marks the window dirty and revalidates, which lets the save action see
	 * member changes.
	 */
	public void tableChanged(DataFieldTable dataFieldTable) {
		setDataChanged(true);
		validateData();
	}
	
	/**
	 * Resolves each selected row's user id to its data object and opens all of them in one desktop
	 * call.
	 */
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
		if (dataFieldTable == tableMembers) {
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i=0;i<rows.size();i++) {
				String dataId = rows.get(i).getDataField(Repository.USER_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(dataId);
				dataObjects.add(dataObject);
			}
			ApplicationEngine.getDesktop().openChildDataWindow(dataObjects);
		}

	}

	/**
	 * These listener callbacks are empty; the window reacts only to drops, changes and open
	 * requests.
	 */
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e) { }
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) { }
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) { }
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}
}
