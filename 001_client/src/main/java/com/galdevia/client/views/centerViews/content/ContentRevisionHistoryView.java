/*
 * Shows the revision history of the selected content object in a table, with a popup menu to
 * delete a revision or make one active. When the view is active and the data object changes, or
 * when the view becomes active, updateHistoryTable clears the table, runs the GetContentHistory
 * task on the server for the object's id and adds one row per returned dataset. Selecting a row
 * replaces selectedContent with the object looked up by that row's content id, then enables the
 * popup items from its status, its edit right and the row's active flag. Menu actions read the
 * selected row's revision number and call ContentManager; a deletion then reloads the table.
 */
package com.galdevia.client.views.centerViews.content;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.UserNameCellRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The Content Revision History view.
 * 
 */
public class ContentRevisionHistoryView extends View implements ComponentListener, DataFieldTable.DataFieldTableListener, ActionListener {

    private static final long serialVersionUID = 1L;

    public static final String VIEW_NAME = "ContentRevisionHistoryView";

    /**
     * Width in pixels used for the fixed size of the header panel and its label.
     */
    public static final int VIEW_WIDHT = 700;

    public static final int ROW = 20;

    /**
     * Action commands set on the popup items; actionPerformed matches them ignoring case to choose
     * the operation.
     */
    public static final String ACTION_DELETE_REVISION = "delete_revision";
    public static final String ACTION_SET_REVISION_ACTIVE = "set_revision_active";

    /**
     * Kept as fields so setPopupMenuProperties can enable or disable them again on each row
     * selection.
     */
    private JMenuItem deleteRevision;
    private JMenuItem setRevisionActive;

    /** The panel with the header label. */
    private JPanel pnlHeader;

    /** The table with the revision history records of the selected content. */
    private DataFieldTable tblHistory;

    /** The selected content object. */
    private DataObject selectedContent;

    /** The rescaler. */
    protected Rescaler rescaler = new Rescaler();

    /**
     * Creates the Content Revision History view.
     * 
     * @param title
     *            The name for the window with this view.
     */
    public ContentRevisionHistoryView(String title) {
        super(title, VIEW_NAME);
        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
        initialize();
        setEnabled(false);
        // Registers the view as its own component listener, so each resize reaches
        // componentResized and the rescaler.
        addComponentListener(this);
    }

    /**
     * Initializes the view.
     */
    private void initialize() {
        createHistoryTable();
        // Must follow createHistoryTable: createPopupMenu installs the menu on tblHistory, which
        // would still be null before it and throw a NullPointerException.
        createPopupMenu();
        setLayout(new BorderLayout());
        add(tblHistory, BorderLayout.CENTER);
        add(pnlHeader, BorderLayout.NORTH);
    }

    /**
     * Creates the content revision history table.
     */
    private void createHistoryTable() {
        pnlHeader = new JPanel(null);
        // Setting minimum, maximum and preferred size to the same VIEW_WIDHT by 22 pixels keeps
        // the layout from stretching or shrinking the header.
        Dimension size = new Dimension(VIEW_WIDHT, 22);
        pnlHeader.setMinimumSize(size);
        pnlHeader.setMaximumSize(size);
        pnlHeader.setPreferredSize(size);
        GuiUtil.newBigLabel(0, 0, VIEW_WIDHT, "Revision History", pnlHeader);

        // The order of addColumn calls fixes the column indices used below, so column 0 is the
        // DATA_ID column titled "Active". "Content Id" and "Is Active" get width 0, but their
        // fields are still in every row and are read by name by the renderer and the popup logic.
        tblHistory = new DataFieldTable(Repository.DATA_TYPE_ID_CONTENT);
        tblHistory.addColumn(Repository.DATA_ID, "Active", 40, false);
        tblHistory.addColumn(Repository.CONTENT_ID, "Content Id", 0, false);
        tblHistory.addColumn(Repository.CONTENT_FILE_NAME, "Name", 150, false);
        tblHistory.addColumn(Repository.CONTENT_REVISION_NUMBER, "Revision", 50, false);
        tblHistory.addColumn(Repository.CONTENT_ACTIVE_REVISION, "Is Active", 0, false);
        tblHistory.addColumn(Repository.CONTENT_CHECKED_IN_DATE, "Latest modified", 130, false);
        tblHistory.addColumn(Repository.CONTENT_CHECKED_IN_BY, "Modified by", 280, false);
        tblHistory.addColumn(Repository.CONTENT_FILE_SIZE, "Size (bytes)", 80, false);
        tblHistory.addColumn(Repository.CONTENT_DESCRIPTION, "Description", 200, false);
        tblHistory.setupDefaultCellRenderers();
        tblHistory.setDropEnabled(true);
        tblHistory.setPopupMenu(null);
        tblHistory.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblHistory.setGridVisible(true);
        tblHistory.setupDefaultCellRenderers();

        // Pinning minimum and maximum width to 40 holds the icon column at exactly 40 pixels.
        tblHistory.getColumn(0).setMinWidth(40);
        tblHistory.getColumn(0).setMaxWidth(40);
        // This renderer ignores the cell value and draws an icon from the row's active-revision
        // field instead.
        tblHistory.setCellRenderer(0, new ContentActiveRevisionCellRenderer());

        DateTimeCellRenderer dateTimeCellRenderer = new DateTimeCellRenderer(tblHistory,
                Repository.CONTENT_CHECKED_IN_DATE.getName(), ApplicationEngine.getClientTimeZone(), null);
        tblHistory.setCellRenderer(3, dateTimeCellRenderer);

        UserNameCellRenderer userNameCellRenderer = new UserNameCellRenderer();
        tblHistory.setCellRenderer(4, userNameCellRenderer);

        // With AUTO_RESIZE_OFF the columns keep the widths given above instead of being fitted to
        // the table width.
        tblHistory.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Registers this view for table events; of these callbacks only tableRowSelected does any
        // work.
        tblHistory.addTableListener(this);
    }

    /**
     * Creates the popup menu.
     */
    private void createPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();

        setRevisionActive = new JMenuItem("Set Revision Active...");
        setRevisionActive.setActionCommand(ACTION_SET_REVISION_ACTIVE);
        setRevisionActive.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
        setRevisionActive.addActionListener(this);
        popupMenu.add(setRevisionActive);

        deleteRevision = new JMenuItem("Delete Revision...");
        deleteRevision.setActionCommand(ACTION_DELETE_REVISION);
        deleteRevision.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        deleteRevision.addActionListener(this);
        popupMenu.add(deleteRevision);

        // Replaces the null popup set in createHistoryTable, so right-clicks on the table open
        // this menu.
        tblHistory.setPopupMenu(popupMenu);
    }

    public void setActiveDataObject(DataObject dataObject) {
        // Reloading only when the object changed and the view is active keeps hidden views from
        // querying the server; an inactive view loads the stored object later, in setActive(true).
        if (selectedContent != dataObject && isActive()) {
            updateHistoryTable(dataObject);
        }

        // Stored in every case, so a later setActive and the menu actions work on the latest
        // object.
        selectedContent = dataObject;
        super.setActiveDataObject(dataObject);
    }

    public void setEnabled(boolean enabled) {
        // Nothing to do.
    }

    public void refresh() {
        // Nothing to do.
    }

    public void setActive(boolean active) {
        super.setActive(active);

        if (active) {
            // Catches up on an object set while the view was inactive; every activation reloads,
            // even when the object is unchanged.
            updateHistoryTable(selectedContent);
        }
    }

    public void setEditable(boolean editable) {
        // Nothing to do.
    }

    public void componentHidden(ComponentEvent event) {
        // Nothing to do.
    }

    public void componentMoved(ComponentEvent event) {
        // Nothing to do.
    }

    public void componentShown(ComponentEvent event) {
        // Nothing to do.
    }

    public void componentResized(ComponentEvent event) {
        // Passes the new size to the rescaler, then repaints so the rescaled components are shown.
        rescaler.rescaleComponents(getSize());
        repaint();
    }

    /**
     * Updates the revision history table.
     * 
     * @param dataObject
     *            The DataObject to display the revision history.
     */
    public boolean updateHistoryTable(DataObject dataObject) {
        // First clear the table.
        tblHistory.clearTable();

        // Because the table is cleared first, a null or non-content object leaves it empty rather
        // than showing an earlier object's history.
        if (dataObject == null) {
            return false;
        }

        // The connection comes from the object's own connection manager, so the query goes through
        // that object's server connection.
        ServerConnection connection = dataObject.getConnectionManager().getConection();
        int objType = dataObject.getDataTypeId();

        // Only content objects have a revision history.
        if (objType != Repository.DATA_TYPE_ID_CONTENT) {
            return false;
        }

        // Builds a TASK statement naming the GetContentHistory task on the Content object; the
        // single where field limits it to revisions whose CONTENT_ID equals the object's data id.
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("GetContentHistory");
        statement.setObjectName("Content");

        // Where - Add the where fields.
        statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());

        // On failure the execution's result messages go to the application outputter, and the
        // table stays empty.
        boolean result = connection.executeStatement(execution);
        if (!result) {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return false;
        }

        /*
         * Iterate over the data. Each dataset is a revision of the content.
         */
        MapleResultset resultset = execution.firstResultset();
        // Only the first resultset is read; a null resultset, or one with no datasets, still
        // returns true with an empty table.
        if (resultset != null) {
            for (int i = 0; i < resultset.getDatasets().size(); i++) {
                MapleDataset dataset = resultset.getDatasets().get(i);

                // Each of the eight values is looked up by its Repository field name and copied as
                // a string.
                String contentId = dataset.getDataField(Repository.CONTENT_ID.getName()).getValue();
                String fileName = dataset.getDataField(Repository.CONTENT_FILE_NAME.getName()).getValue();
                String revNumber = dataset.getDataField(Repository.CONTENT_REVISION_NUMBER.getName()).getValue();
                String isActive = dataset.getDataField(Repository.CONTENT_ACTIVE_REVISION.getName()).getValue();
                String modDate = dataset.getDataField(Repository.CONTENT_CHECKED_IN_DATE.getName()).getValue();
                String modBy = dataset.getDataField(Repository.CONTENT_CHECKED_IN_BY.getName()).getValue();
                String fileSize = dataset.getDataField(Repository.CONTENT_FILE_SIZE.getName()).getValue();
                String description = dataset.getDataField(Repository.CONTENT_DESCRIPTION.getName()).getValue();

                // A fresh declaration per dataset gathers the fields into one table row. DATA_ID
                // is not declared; the column 0 renderer reads CONTENT_ACTIVE_REVISION rather than
                // its own value.
                DataObjectDeclaration row = new DataObjectDeclaration(null);

                row.declareDataField(Repository.CONTENT_ID, contentId);
                row.declareDataField(Repository.CONTENT_FILE_NAME, fileName);
                row.declareDataField(Repository.CONTENT_REVISION_NUMBER, revNumber);
                row.declareDataField(Repository.CONTENT_ACTIVE_REVISION, isActive);
                row.declareDataField(Repository.CONTENT_CHECKED_IN_DATE, modDate);
                row.declareDataField(Repository.CONTENT_CHECKED_IN_BY, modBy);
                row.declareDataField(Repository.CONTENT_FILE_SIZE, fileSize);
                row.declareDataField(Repository.CONTENT_DESCRIPTION, description);

                tblHistory.addRow(true, false, row.getDataFields());
            }
        }

        // True means the query ran, whatever the number of rows.
        return true;
    }

    /**
     * Controls the popup menu functions. Disables when the selectedContent is not editable.
     * 
     * @param row
     *            The TableRow of the selected revision.
     */
    private void setPopupMenuProperties(DataFieldRow row) {
        // Requires selectedContent to be non-null; tableRowSelected sets it from a lookup just
        // before calling here.
        int objStatus = selectedContent.getStatus();
        String isActive = row.getDataField(Repository.CONTENT_ACTIVE_REVISION.getName()).getValue();

        // An edited object disables both items. A normal object disables both for the active
        // revision (flag exactly "true") and otherwise follows the edit right. Any other status
        // leaves the items as the previous selection set them. Example: normal status, flag
        // "false", edit right true gives both items enabled.
        if (objStatus == Repository.DATA_STATE_EDITED) {
            deleteRevision.setEnabled(false);
            setRevisionActive.setEnabled(false);
        } else if (objStatus == Repository.DATA_STATE_NORMAL) {
            if (isActive.equals("true")) {
                deleteRevision.setEnabled(false);
                setRevisionActive.setEnabled(false);
            } else {
                boolean editRights = selectedContent.getAccessRights().getEditRight();

                deleteRevision.setEnabled(editRights);
                setRevisionActive.setEnabled(editRights);
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        // The action applies to the currently selected row; getValueInt turns its revision field
        // into the number handed to ContentManager.
        DataFieldRow row = tblHistory.getDataFieldRow(tblHistory.getSelectedRow());
        int revNumber = row.getDataField(Repository.CONTENT_REVISION_NUMBER.getName()).getValueInt();
        boolean activeRev;

        if (actionCommand.equalsIgnoreCase(ACTION_DELETE_REVISION)) {
            ContentManager.deleteFileRevision(selectedContent, revNumber);
            // Reloading after the deletion drops the removed revision from the table.
            updateHistoryTable(selectedContent);
        }

        else if (actionCommand.equalsIgnoreCase(ACTION_SET_REVISION_ACTIVE)) {
            // A revision whose flag is already "true" is skipped, so ContentManager is not called
            // for the active revision.
            activeRev = row.getDataField(Repository.CONTENT_ACTIVE_REVISION.getName()).getValue().equals("true");

            if (!activeRev) {
                ContentManager.setRevision(selectedContent, revNumber, true);
            }
        }
    }

    public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {
        // Nothing to do.
    }

    public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
        // Nothing to do.
    }

    public void tableChanged(DataFieldTable dataFieldTable) {
        // Nothing to do.
    }

    public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
        // Nothing to do.
    }

    public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
        // Nothing to do.
    }

    public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
        // Nothing to do.
    }

    public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
        // Use the content of the selected row as the selected content.
        selectedContent = DataController.getDataObject(row.getDataField(Repository.CONTENT_ID.getName()).getValue());
        // The lookup result replaces selectedContent, so the popup state and later menu actions
        // use the object found by this row's content id.
        setPopupMenuProperties(row);
    }

    /**
     * Shows an icon corresponding to the value of the revision active flag.
     */
    protected class ContentActiveRevisionCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        public ContentActiveRevisionCellRenderer() {
            // Nothing to do.
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Passes "" instead of the value so the cell shows no text, only the icon set below;
            // the superclass call still applies selection and focus styling.
            super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            // Reads the row's active-revision field through tblHistory by the view row index.
            // Example: "true" selects the OK icon; "false" or any other string selects the cancel
            // icon.
            MapleDataField fieldContentId = tblHistory.getRow(row, Repository.CONTENT_ACTIVE_REVISION.getName());
            String revActive = fieldContentId.getValue();
            ImageIcon icon;

            if (revActive.equals("true")) {
                icon = ResourceManager.getResource(ResourceManager.RES_ICON_OK);
            } else {
                icon = ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL);
            }

            setIcon(icon);

            // The same label is returned for every cell, so the icon has to be set again on each
            // call.
            return this;
        }
    }

}
