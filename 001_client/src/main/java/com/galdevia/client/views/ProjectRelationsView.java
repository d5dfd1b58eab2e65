/*
 * Shows and edits the "ProjectRelation" records that link a project to users or groups, in one of
 * two modes fixed at construction: from a project's side, where the rows are its members, or from
 * a user's or group's side, where the rows are its projects. getData clears the table and fills it
 * from a server task query. Dropping tree nodes adds rows and passes the drop on to the
 * accessRightsView, and saveData turns the table's removed, added and updated rows into DELETE,
 * INSERT and UPDATE statements sent in one execution. The owning ChildDataWindow supplies the
 * current data object and its connection, and every table change marks that window as changed.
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
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * View for display the projects with their user members. 
 */
public class ProjectRelationsView extends View implements DataFieldTable.DataFieldTableListener
{
	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "ProjectRelationsView";
	
	private DataFieldTable tblProjectRelations;
	private ChildDataWindow parentWindow;
	private AccessRightsView accessRightsView;
	
	/**
	 * Mode flag, set once in the constructor; it decides which of PROJECT_ID and DATA_ID names the
	 * object on the other side of each row.
	 */
	private boolean isProjectPointOfView = false;
	
	/**
	 *  Constructor
	 *  
	 *  @param title
	 *  @param parentWindow
	 *  @param accessRightsView
	 *  @param projectPointOfView if true the view is in projects point of view
	 */
	public ProjectRelationsView(String title,ChildDataWindow parentWindow,AccessRightsView accessRightsView,boolean projectPointOfView)
	{
		super(title,VIEW_NAME);
		
		this.parentWindow = parentWindow;
		this.accessRightsView = accessRightsView;
		isProjectPointOfView = projectPointOfView;
		
		// Must run after the mode flag is set, because initialize picks the table constructor and
		// the first-column renderer from it.
		initialize();
	}

	/**
	 * Initializes the tabel
	 */
	private void initialize()
	{

		
		if (isProjectPointOfView) tblProjectRelations = new DataFieldTable(Repository.DATA_TYPE_ID_USER,Repository.DATA_TYPE_ID_GROUP);
		else tblProjectRelations = new DataFieldTable();
		tblProjectRelations.setBounds(5, 5, 100, 100);
		// The first three columns have no header and width 0 but hold the key values that
		// nodesDropped writes and that tableRequestOpen and saveData read back. Column order is
		// project id, data id, server id, type icon, name, path.
		tblProjectRelations.addColumn(Repository.PROJECT_ID,null,0,false);
		tblProjectRelations.addColumn(Repository.DATA_ID,null,0,false);
		tblProjectRelations.addColumn(Repository.SERVER_ID,null,0,false);
		tblProjectRelations.addColumn(Repository.DATA_TYPE_ID,"",30,false);
		tblProjectRelations.addColumn(Repository.DATA_NAME,"Name",200,false);
		tblProjectRelations.addColumn(Repository.DATA_OBJECT_PATH,"Path",400,false);
		tblProjectRelations.setupDefaultCellRenderers();
		// The renderer and the fixed 30-pixel width both go to index 0. Project mode draws each
		// row's data type icon, while the other mode draws the same project icon on every row.
		if (isProjectPointOfView) tblProjectRelations.setCellRenderer(0,new DataTypeIconRenderer());
		else tblProjectRelations.setCellRenderer(0,new ProjectIconRenderer());
		tblProjectRelations.getColumn(0).setMinWidth(30);
		tblProjectRelations.getColumn(0).setMaxWidth(30);
		tblProjectRelations.addTableListener(this);

		setLayout(new BorderLayout());
		add(tblProjectRelations);
	}

	@Override
	public void refresh() {}

	@Override
	public void setActive(boolean active) {}

	@Override
	public void setEditable(boolean editable)
	{
		// Editability is applied by enabling or disabling the whole table.
		tblProjectRelations.setEnabled(editable);
	}

	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes)
	{
		// Only drops on this view's own table are handled; drops on any other table are ignored.
		if (dataFieldTable == tblProjectRelations)
		{
			
			// Id of the window's object: the project id in project mode, otherwise the user or
			// group id.
			String dataId = parentWindow.getDataObject().getDataId();
			
			for (int i=0;i<droppedNodes.size();i++)
			{
				NodeData nodeData = droppedNodes.get(i);
				
				DataObject dataObject =  DataController.getDataObject(nodeData.getDataId());
				// Used only to build the field list for one new row; it is created per node even
				// when the node is skipped.
				DataObjectDeclaration row = new DataObjectDeclaration(null);
				
				if (isProjectPointOfView)
				{
					// skip nodes that are already in the table
					if (tblProjectRelations.isValueInColumn(Repository.DATA_ID,dataObject.getDataId()) == false)
					{
						// In project mode the server id comes from the window's connection, while
						// the other mode takes it from the dropped object's connection.
						String serverId = parentWindow.getDataObject().getConnectionManager().getServerId();
						Byte dataTypeId = dataObject.getDataTypeId();
						
						row.declareDataField(Repository.PROJECT_ID,false,false,dataId);
						row.declareDataField(Repository.DATA_ID,false,false,dataObject.getDataId());
						row.declareDataField(Repository.DATA_TYPE_ID,false,false,dataTypeId.toString());
						row.declareDataField(Repository.SERVER_ID,false,false,serverId);
						row.declareDataField(Repository.DATA_NAME,false,false,dataObject.getDataName());
						row.declareDataField(Repository.DATA_OBJECT_PATH,false,false,DataController.getFullPath(dataObject));
						tblProjectRelations.addRow(false,false,row.getDataFields());
					}
				}
				else
				{
					// In user or group mode the dropped node is a project, so its id is checked
					// against and stored in PROJECT_ID. The type id stored is the window object's,
					// not the project's.
					if (tblProjectRelations.isValueInColumn(Repository.PROJECT_ID,dataObject.getDataId()) == false)
					{
						Byte dataTypeId = parentWindow.getDataObject().getDataTypeId();
						
						row.declareDataField(Repository.PROJECT_ID,false,false,dataObject.getDataId());
						row.declareDataField(Repository.DATA_ID,false,false,dataId);
						row.declareDataField(Repository.DATA_TYPE_ID,false,false,dataTypeId.toString());
						row.declareDataField(Repository.SERVER_ID,false,false,dataObject.getConnectionManager().getServerId());
						row.declareDataField(Repository.DATA_NAME,false,false,dataObject.getDataName());
						row.declareDataField(Repository.DATA_OBJECT_PATH,false,false,DataController.getFullPath(dataObject));
						tblProjectRelations.addRow(false,false,row.getDataFields());
					}
				}
			}
			
			// update rights;
			accessRightsView.nodesDropped(dataFieldTable,droppedNodes);
		}
		
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
		// Any table change flags the parent window as changed and then asks it to validate its
		// data.
		parentWindow.setDataChanged(true);
		parentWindow.validateData();
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column,MouseEvent e) {}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows)
	{
		if (dataFieldTable == tblProjectRelations)
		{
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			
			for (int i=0;i<rows.size();i++)
			{
				String dataId;
				
				// Opens the object on the other side of each row: the member in project mode,
				// otherwise the project.
				if (isProjectPointOfView) dataId = rows.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
				else dataId = rows.get(i).getDataField(Repository.PROJECT_ID.getName()).getValue();
				
				DataObject dataObject =  DataController.getDataObject(dataId);
				dataObjects.add(dataObject);
			}

			// All selected rows open in one call with the collected list.
			ApplicationEngine.getDesktop().openChildDataWindow(dataObjects);
		}
		
	}

	/**
	 *	Function for loading data into view
	 */
	public void getData()
	{
		// Clearing first keeps repeated loads from stacking duplicate rows.
		tblProjectRelations.clearTable();

		ConnectionManager connectionManager = parentWindow.getDataObject().getConnectionManager();
		ServerConnection connection = connectionManager.getConection();
		MapleExecution mapleExecution = connection.createExecution();

		String dataId = parentWindow.getDataObject().getDataId();
		Byte dataTypeId = parentWindow.getDataObject().getDataTypeId();
		
		MapleStatement mapleStatement = mapleExecution.createStatement();
		
		// Project mode filters the task by project id alone. The other mode sends both the data id
		// and the type id as filters.
		if (isProjectPointOfView)
		{
			mapleStatement.setStatementType(MapleStatement.StatementTypes.TASK);
			mapleStatement.setTaskName("GetProjectsMembers");
			mapleStatement.setObjectName("ProjectRelation");
			mapleStatement.setObjectFields(null);
			mapleStatement.createWhereField(Repository.PROJECT_ID,dataId);	
		}
		else
		{
			mapleStatement.setStatementType(MapleStatement.StatementTypes.TASK);
			mapleStatement.setTaskName("GetProjectsForUserOrGroup");
			mapleStatement.setObjectName("ProjectRelation");
			mapleStatement.setObjectFields(null);
			mapleStatement.createWhereField(Repository.DATA_ID,dataId);
			mapleStatement.createWhereField(Repository.DATA_TYPE_ID,dataTypeId.toString());	
		}
		
		// Rows are added only when execution succeeds and a first resultset exists. Otherwise the
		// table stays empty after the clear above.
		if (connection.executeStatement(mapleExecution))
		{
			MapleResultset mapleResultset = mapleExecution.firstResultset();
			
			if (mapleResultset != null)
			{
				for (int i=0;i<mapleResultset.getDatasets().size();i++)
				{
					MapleDataset newDs = mapleResultset.getDatasets().get(i);
					String projectId = newDs.getDataField(Repository.PROJECT_ID.getName()).getValue();
					// The outer dataId and dataTypeId are overwritten per dataset, so after the
					// loop they no longer hold the window object's values.
					dataId = newDs.getDataField(Repository.DATA_ID.getName()).getValue();
					dataTypeId = newDs.getDataField(Repository.DATA_TYPE_ID.getName()).getValueByte();
					String serverId = newDs.getDataField(Repository.SERVER_ID.getName()).getValue();
					String name = newDs.getDataField(Repository.DATA_NAME.getName()).getValue();

					DataObject dataObject = null;
					String path = "";
					// The path belongs to the object on the other side. If that id is not managed
					// by DataController, the path stays "", for example a member row whose user is
					// not loaded on the client.
					String pathId = isProjectPointOfView ? dataId : projectId;
					
					if (DataController.isDataObjectManaged(pathId))
					{
						dataObject =  DataController.getDataObject(pathId);
						path = DataController.getFullPath(dataObject);
					}
					
					DataObjectDeclaration row = new DataObjectDeclaration(null);
					
					row.declareDataField(Repository.PROJECT_ID,false,false,projectId); 
					row.declareDataField(Repository.DATA_ID,false,false,dataId);
					row.declareDataField(Repository.DATA_TYPE_ID,false,false,dataTypeId.toString());
					row.declareDataField(Repository.SERVER_ID,false,false,serverId);			
					row.declareDataField(Repository.DATA_NAME,false,false,name);						
					row.declareDataField(Repository.DATA_OBJECT_PATH,false,false,path);						

					// Loaded rows pass true as the first flag, while rows built in nodesDropped
					// pass false.
					tblProjectRelations.addRow(true,false,row.getDataFields());
				}
				
			}
		}
		
		// Result messages are output whether or not the execution succeeded.
		ApplicationEngine.getOutputter().outputResultMessages(mapleExecution);	
	}
	
	/**
	 * Internal Table renderer to display the custom project icon
	 */
	public class ProjectIconRenderer extends DefaultTableCellRenderer
	{
		
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			// Passing "" instead of the cell value leaves no text, so the cell shows only the
			// icon. The renderer returns itself as the reusable component.
			super.getTableCellRendererComponent(table,"",isSelected,hasFocus,row,column);
			setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_PROJECT));
			return this;
		}
	}
	
	/**
	 *	Function for saving table data, creates new statements to delete, add and/or
	 *  update rows
	 */
	public void saveData()
	{
		List<DataFieldRow> rowsRemoved = tblProjectRelations.getRemovedRows();
		List<DataFieldRow> rowsAdded = tblProjectRelations.getAddedRows();
		List<DataFieldRow> rowsUpdated = tblProjectRelations.getUpdatedRows();
		
		// With nothing pending the method returns before touching the connection, and no messages
		// are output.
		if (rowsRemoved.size() == 0 && rowsAdded.size() == 0 && rowsUpdated.size() == 0) return;
		
		ConnectionManager connectionManager = parentWindow.getDataObject().getConnectionManager();
		ServerConnection connection = connectionManager.getConection();
		MapleExecution mapleExecution = connection.createExecution();
		MapleStatement mapleStatement = null;
		
		/*
		 * create delete statements
		 */
		for (int i=0;i<rowsRemoved.size();i++)
		{

			String projectId;
			
			// In project mode the project id comes from the window object rather than from the
			// row.
			if (isProjectPointOfView) projectId = parentWindow.getDataObject().getDataId();
			else projectId = rowsRemoved.get(i).getDataField(Repository.PROJECT_ID.getName()).getValue();
			
			String dataId = rowsRemoved.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
			String dataTypeId = rowsRemoved.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
			
			// Each removed row gets its own statement in the shared execution. mapleStatement only
			// refers to the latest one.
			mapleStatement = mapleExecution.createStatement();
			mapleStatement.setStatementType(MapleStatement.StatementTypes.DELETE);
			mapleStatement.setObjectName("ProjectRelation");
			mapleStatement.setObjectFields(null);
			mapleStatement.createWhereField(Repository.PROJECT_ID,projectId);		
			mapleStatement.createWhereField(Repository.DATA_ID,dataId);
			mapleStatement.createWhereField(Repository.DATA_TYPE_ID,dataTypeId);
		}
		
		/*
		 * create insert statements
		 */
		for (int i=0;i<rowsAdded.size();i++)
		{
			String projectId;
			
			if (isProjectPointOfView) projectId = parentWindow.getDataObject().getDataId();
			else projectId = rowsAdded.get(i).getDataField(Repository.PROJECT_ID.getName()).getValue();
			
			String serverId = rowsAdded.get(i).getDataField(Repository.SERVER_ID.getName()).getValue();
			String dataId = rowsAdded.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
			String dataTypeId = rowsAdded.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
			String name = rowsAdded.get(i).getDataField(Repository.DATA_NAME.getName()).getValue();
			
			mapleStatement = mapleExecution.createStatement();
			mapleStatement.setStatementType(MapleStatement.StatementTypes.INSERT);
			mapleStatement.setObjectName("ProjectRelation");
			mapleStatement.createObjectField(Repository.PROJECT_ID,projectId);
			mapleStatement.createObjectField(Repository.DATA_ID,dataId);
			mapleStatement.createObjectField(Repository.DATA_TYPE_ID,dataTypeId);
			mapleStatement.createObjectField(Repository.SERVER_ID,serverId);
			mapleStatement.createObjectField(Repository.DATA_NAME,name);
			// Inserts carry all key fields plus the name as object fields and no where clause.
			mapleStatement.setWhereFields(null);
		}
		
		/*
		 * create update statements
		 */
		for (int i=0;i<rowsUpdated.size();i++)
		{
			
			String projectId;
			
			if (isProjectPointOfView) projectId = parentWindow.getDataObject().getDataId();
			else projectId = rowsUpdated.get(i).getDataField(Repository.PROJECT_ID.getName()).getValue();
			
			String dataId = rowsUpdated.get(i).getDataField(Repository.DATA_ID.getName()).getValue();
			String dataTypeId = rowsUpdated.get(i).getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
			String name = rowsUpdated.get(i).getDataField(Repository.DATA_NAME.getName()).getValue();
					
			mapleStatement = mapleExecution.createStatement();
			mapleStatement.setStatementType(MapleStatement.StatementTypes.UPDATE);
			mapleStatement.setObjectName("ProjectRelation");
			// An update changes only DATA_NAME, matched on project id, data id and type id.
			mapleStatement.createObjectField(Repository.DATA_NAME,name);
			mapleStatement.createWhereField(Repository.PROJECT_ID,projectId);
			mapleStatement.createWhereField(Repository.DATA_ID,dataId);
			mapleStatement.createWhereField(Repository.DATA_TYPE_ID,dataTypeId);
		}
		
		/*
		 * execute statement
		 */
		if (connection.executeStatement(mapleExecution))
		{
			setDataSaved();
		}
		
		ApplicationEngine.getOutputter().outputResultMessages(mapleExecution);	
	}
	
	/**
	 * After save set table and view to saved
	 */
	public void setDataSaved()
	{
		// Delegates to the table's own saved state.
		tblProjectRelations.setDataSaved();
	}
}
