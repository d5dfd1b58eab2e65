/*
 * Shows, for the active user or group, the projects it is related to, and lets the user add
 * relations by dropping tree nodes, remove or edit rows, and save the changes to the server.
 * setActiveDataObject stores the object and calls getData, which clears the table and reloads it
 * from a server task while the populating flag stops tableChanged from marking the view dirty.
 * nodesDropped adds rows and marks the data changed. saveData reads the table's removed, added and
 * updated rows, turns them into delete, insert and update statements in one execution, and on
 * success calls setDataSaved to reset both the table's and the view's change tracking.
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
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Connected project window displays the list of projects that user or group is
 * connected with. Works as part of master user/group window.
 */
public class ProjectRelationsBottomView extends View implements ComponentListener,
        DataFieldTable.DataFieldTableListener {
    private static final long serialVersionUID = 1L;
    public static final String VIEW_NAME = "ProjectRelationsBottomView";
    public static final int VIEW_WIDTH = 700;
    public static final int ROW = 20;
    private JPanel pnlMain;
    private DataFieldTable tblProjectRelations;
    /**
     * Set by setActiveDataObject; getData, nodesDropped and saveData all read its id, type and
     * connection, so it must be set before any of them runs.
     */
    private DataObject activeObject;

    protected Rescaler rescaler = new Rescaler();

    /**
     * True only while getData fills the table, so table events raised by that load are not taken
     * as user edits.
     */
    protected boolean populating = false;

    public ProjectRelationsBottomView(String title) {
        super(title, VIEW_NAME);
        setViewIcon(ResourceManager
                .getResource(ResourceManager.RES_ICON_DETAIL));
        // The table must exist before the listener is added, because componentResized and
        // setEditable touch the view's parts.
        initialize();
        setEnabled(false);
        addComponentListener(this);
    }

    private void initialize() {
        createMainPanel();
        setLayout(new java.awt.BorderLayout());
        add(pnlMain, java.awt.BorderLayout.CENTER);
    }

    private void createMainPanel() {
        pnlMain = new JPanel(new java.awt.BorderLayout());

        tblProjectRelations = new DataFieldTable();
        tblProjectRelations.setBounds(5, 5, 100, 100);

        // The three key columns get no title and zero width, yet their values are read back by
        // saveData, nodesDropped and tableRequestOpen to identify each relation.
        tblProjectRelations.addColumn(Repository.PROJECT_ID, null, 0, false);
        tblProjectRelations.addColumn(Repository.DATA_ID, null, 0, false);
        tblProjectRelations.addColumn(Repository.SERVER_ID, null, 0, false);

        tblProjectRelations
                .addColumn(Repository.DATA_TYPE_ID, "", 30, false);
        tblProjectRelations.addColumn(Repository.DATA_NAME, "Name", 200, false);
        tblProjectRelations.addColumn(Repository.DATA_OBJECT_PATH, "Path", 400,
                false);
        tblProjectRelations.setupDefaultCellRenderers();

        // Column index 0 gets the project icon renderer and is pinned to 30 pixels by equal
        // minimum and maximum widths.
        tblProjectRelations.setCellRenderer(0, new ProjectIconRenderer());
        tblProjectRelations.getColumn(0).setMinWidth(30);
        tblProjectRelations.getColumn(0).setMaxWidth(30);

        tblProjectRelations.addTableListener(this);

        pnlMain.add(tblProjectRelations);
    }

    @Override
    public void setActiveDataObject(DataObject dataObject) {
        // The object is stored before getData runs, because getData takes its id, type and
        // connection from activeObject.
        this.activeObject = dataObject;
        getData();
        super.setActiveDataObject(dataObject);
    }

    /**
     * Empty override: calls such as the constructor's setEnabled(false) leave this view's enabled
     * state untouched.
     */
    @Override
    public void setEnabled(boolean enable) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
    }

    @Override
    public void componentHidden(ComponentEvent arg0) {
    }

    @Override
    public void componentMoved(ComponentEvent arg0) {
    }

    @Override
    public void componentShown(ComponentEvent arg0) {
    }

    @Override
    public void componentResized(ComponentEvent arg0) {
        // Passes the new size to the rescaler and then repaints so the resized layout is drawn.
        rescaler.rescaleComponents(getSize());
        repaint();
    }

    @Override
    public void setEditable(boolean editable) {
        // Editing is turned on or off by enabling the table alone.
        tblProjectRelations.setEnabled(editable);
    }

    @Override
    public void nodesDropped(DataFieldTable dataFieldTable,
            List<NodeData> droppedNodes) {
        // Acts only on drops onto this view's own table.
        if (dataFieldTable == tblProjectRelations) {
            // DATA_ID and DATA_TYPE_ID of each new row come from the active user or group, while
            // the project id, server id, name and path come from the dropped node's object.
            String dataId = activeObject.getDataId();

            for (int i = 0; i < droppedNodes.size(); i++) {
                NodeData nodeData = droppedNodes.get(i);
                DataObject dataObject = DataController.getDataObject(nodeData
                        .getDataId());

                DataObjectDeclaration row = new DataObjectDeclaration(null);

                // A project already listed is skipped, so dropping the same project twice, or a
                // list holding it twice, adds only one row.
                if (!tblProjectRelations.isValueInColumn(Repository.PROJECT_ID,
                        dataObject.getDataId())) {
                    Byte dataTypeId = activeObject.getDataTypeId();

                    row.declareDataField(Repository.PROJECT_ID, false, false, dataObject.getDataId());
                    row.declareDataField(Repository.DATA_ID, false, false, dataId);
                    row.declareDataField(Repository.DATA_TYPE_ID, false, false,
                            dataTypeId.toString());
                    row.declareDataField(Repository.SERVER_ID, false, false, dataObject
                            .getConnectionManager().getServerId());
                    row.declareDataField(Repository.DATA_NAME, false, false, dataObject.getDataName());
                    row.declareDataField(Repository.DATA_OBJECT_PATH, false, false, DataController
                            .getFullPath(dataObject));
                    // The first argument is false here, while rows loaded in getData use true.
                    tblProjectRelations.addRow(false, false, row.getDataFields());
                    // The view is marked changed only when at least one row was actually added.
                    setDataChanged(true);
                }
            }
        }
    }

    @Override
    public void tableChanged(DataFieldTable dataFieldTable) {
        // During getData's reload this returns early, so loading from the server never makes the
        // view dirty.
        if (populating) {
            return;
        }

        setDataChanged(true);
    }

    @Override
    public void columnHeaderClicked(DataFieldTable dataFieldTable,
            DataFieldColumn column, MouseEvent e) {
    }

    @Override
    public void tableRowSelected(DataFieldTable dataFieldTable,
            DataFieldRow row) {
    }

    @Override
    public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
    }

    @Override
    public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
        // Do nothing
    }

    @Override
    public void tableRequestOpen(DataFieldTable dataFieldTable,
            List<DataFieldRow> rows) {
        // Each selected row's PROJECT_ID is resolved to its DataObject, and all of them are opened
        // together in one call to the desktop.
        if (dataFieldTable == tblProjectRelations) {
            List<DataObject> dataObjects = new ArrayList<DataObject>();

            for (int i = 0; i < rows.size(); i++) {
                String dataId = rows.get(i).getDataField(Repository.PROJECT_ID.getName())
                        .getValue();
                DataObject dataObject = DataController.getDataObject(dataId);
                dataObjects.add(dataObject);
            }

            ApplicationEngine.getDesktop().openChildDataWindow(dataObjects);
            return;
        }
    }

    public void getData() {
        // Raised before clearTable so events from both the clearing and the refilling are ignored
        // by tableChanged.
        populating = true;

        tblProjectRelations.clearTable();

        ConnectionManager connectionManager = activeObject
                .getConnectionManager();
        ServerConnection connection = connectionManager.getConection();

        MapleExecution execution = connection.createExecution();
        String dataId = activeObject.getDataId();
        Byte dataTypeId = activeObject.getDataTypeId();

        // A TASK statement asks the server for the relations of this user or group, filtered by
        // its DATA_ID and DATA_TYPE_ID.
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("GetProjectsForUserOrGroup");
        statement.setObjectName("ProjectRelation");
        statement.setObjectFields(null);
        statement.createWhereField(Repository.DATA_ID, dataId);
        statement.createWhereField(Repository.DATA_TYPE_ID, dataTypeId.toString());

        // If execution fails or there is no first result set, the table stays empty; result
        // messages are still shown below.
        if (connection.executeStatement(execution)) {
            MapleResultset resultset = execution.firstResultset();

            if (resultset != null) {
                for (int i = 0; i < resultset.getDatasets().size(); i++) {
                    MapleDataset dataset = resultset.getDatasets().get(i);
                    String projectId = dataset.getDataField(Repository.PROJECT_ID.getName())
                            .getValue();
                    // dataId and dataTypeId are reused here for each dataset's own values, so the
                    // filter values above are no longer held after the first row.
                    dataId = dataset.getDataField(Repository.DATA_ID.getName()).getValue();
                    dataTypeId = dataset.getDataField(Repository.DATA_TYPE_ID.getName())
                            .getValueByte();
                    String serverId = dataset.getDataField(Repository.SERVER_ID.getName())
                            .getValue();
                    String name = dataset.getDataField(Repository.DATA_NAME.getName()).getValue();

                    DataObject dataObject = null;
                    // The path stays empty unless the project is already managed on the client, in
                    // which case its full path is looked up.
                    String path = "";

                    if (DataController.isDataObjectManaged(projectId)) {
                        dataObject = DataController.getDataObject(projectId);
                        path = DataController.getFullPath(dataObject);
                    }

                    DataObjectDeclaration row = new DataObjectDeclaration(null);

                    row.declareDataField(Repository.PROJECT_ID, false, false, projectId);
                    row.declareDataField(Repository.DATA_ID, false, false, dataId);
                    row.declareDataField(Repository.DATA_TYPE_ID, false, false,
                            dataTypeId.toString());
                    row.declareDataField(Repository.SERVER_ID, false, false, serverId);
                    row.declareDataField(Repository.DATA_NAME, false, false, name);
                    row.declareDataField(Repository.DATA_OBJECT_PATH, false, false, path);
                    tblProjectRelations.addRow(true, false, row.getDataFields());
                }
            }
        }

        // Messages are shown whether or not the statement succeeded, and only then is populating
        // cleared.
        ApplicationEngine.getOutputter().outputResultMessages(execution);
        populating = false;
    }

    public void saveData() {
        // Nothing is sent unless the view was marked changed and the table reports at least one
        // removed, added or updated row.
        if (!isDataChanged()) {
            return;
        }

        List<DataFieldRow> rowsRemoved = tblProjectRelations.getRemovedRows();
        List<DataFieldRow> rowsAdded = tblProjectRelations.getAddedRows();
        List<DataFieldRow> rowsUpdated = tblProjectRelations.getUpdatedRows();

        if (rowsRemoved.size() == 0 && rowsAdded.size() == 0
                && rowsUpdated.size() == 0) {
            return;
        }

        // All statements below are added to one execution and sent by a single executeStatement
        // call; deletes are created first, then inserts, then updates.
        ConnectionManager connectionManager = activeObject
                .getConnectionManager();
        ServerConnection connection = connectionManager.getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = null;

        for (int i = 0; i < rowsRemoved.size(); i++) {
            String projectId = rowsRemoved.get(i)
                    .getDataField(Repository.PROJECT_ID.getName()).getValue();
            String dataId = rowsRemoved.get(i)
                    .getDataField(Repository.DATA_ID.getName()).getValue();
            String dataTypeId = rowsRemoved.get(i)
                    .getDataField(Repository.DATA_TYPE_ID.getName()).getValue();

            // A delete identifies the relation by project id, data id and data type id together.
            statement = execution.createStatement();
            statement.setStatementType(MapleStatement.StatementTypes.DELETE);
            statement.setObjectName("ProjectRelation");
            statement.setObjectFields(null);
            statement.createWhereField(Repository.PROJECT_ID, projectId);
            statement.createWhereField(Repository.DATA_ID, dataId);
            statement.createWhereField(Repository.DATA_TYPE_ID, dataTypeId);
        }

        for (int i = 0; i < rowsAdded.size(); i++) {
            String projectId = rowsAdded.get(i)
                    .getDataField(Repository.PROJECT_ID.getName()).getValue();
            String serverId = rowsAdded.get(i)
                    .getDataField(Repository.SERVER_ID.getName()).getValue();
            String dataId = rowsAdded.get(i)
                    .getDataField(Repository.DATA_ID.getName()).getValue();
            String dataTypeId = rowsAdded.get(i)
                    .getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
            String name = rowsAdded.get(i)
                    .getDataField(Repository.DATA_NAME.getName()).getValue();

            // An insert carries the project id, data id, data type id, server id and name, and
            // sets no where fields.
            statement = execution.createStatement();
            statement.setStatementType(MapleStatement.StatementTypes.INSERT);
            statement.setObjectName("ProjectRelation");
            statement.createObjectField(Repository.PROJECT_ID, projectId);
            statement.createObjectField(Repository.DATA_ID, dataId);
            statement.createObjectField(Repository.DATA_TYPE_ID, dataTypeId);
            statement.createObjectField(Repository.SERVER_ID, serverId);
            statement.createObjectField(Repository.DATA_NAME, name);
            statement.setWhereFields(null);
        }

        for (int i = 0; i < rowsUpdated.size(); i++) {
            String projectId = rowsUpdated.get(i)
                    .getDataField(Repository.PROJECT_ID.getName()).getValue();
            String dataId = rowsUpdated.get(i)
                    .getDataField(Repository.DATA_ID.getName()).getValue();
            String dataTypeId = rowsUpdated.get(i)
                    .getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
            String name = rowsUpdated.get(i)
                    .getDataField(Repository.DATA_NAME.getName()).getValue();

            // An update changes only DATA_NAME, found by the same three keys that a delete uses.
            statement = execution.createStatement();
            statement.setStatementType(MapleStatement.StatementTypes.UPDATE);
            statement.setObjectName("ProjectRelation");
            statement.createObjectField(Repository.DATA_NAME, name);
            statement.createWhereField(Repository.PROJECT_ID, projectId);
            statement.createWhereField(Repository.DATA_ID, dataId);
            statement.createWhereField(Repository.DATA_TYPE_ID, dataTypeId);
        }

        // Change tracking is reset only on success; after a failure the table keeps its pending
        // rows, so a later saveData sends them again.
        if (connection.executeStatement(execution)) {
            setDataSaved();
        }

        ApplicationEngine.getOutputter().outputResultMessages(execution);
    }

    /**
     * Draws the project icon with no text in the cells it renders, whatever their value.
     */
    public class ProjectIconRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The empty string is passed instead of the value so the cell shows only the icon
            // while keeping selection and focus styling.
            super.getTableCellRendererComponent(table, "", isSelected,
                    hasFocus, row, column);

            setIcon(ResourceManager
                    .getResource(ResourceManager.RES_ICON_PROJECT));

            return this;
        }
    }

    public void setDataSaved() {
        // Resets the table's record of removed, added and updated rows and clears the view's
        // changed flag, so the next saveData returns early until new edits are made.
        tblProjectRelations.setDataSaved();
        setDataChanged(false);
    }
}
