/*
 * Shows the server's current user sessions in a five-column table inside a scrollable panel, with
 * a Refresh button under the table. The table is filled when setActiveDataObject runs: it takes
 * the connection from the data object's connection manager and calls updateSessions, which sends a
 * "GetUserSessions" task for "ServerManager" and copies each returned dataset into one row. The
 * Refresh button reruns updateSessions through actionPerformed, using the connection stored by
 * setActiveDataObject. On every resize, componentResized hands the view size to the shared
 * rescaler, which holds the title label, table and button.
 */
package com.galdevia.client.views;

import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.ResIconRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

public class ServerAdminUserSessionsView extends View implements ComponentListener, ActionListener {
    private static final long serialVersionUID = 1L;

    public static final String VIEW_NAME = "ServerAdminUserSessionsView";
    public static final int VIEW_WIDTH = 700;
    public static final int ROW = 20;

    private static final String ACTION_REFRESH = "refresh";

    private JPanel pnlMain;

    private DataFieldTable sessionTable;

    protected Rescaler rescaler = new Rescaler();

    private ServerConnection connection;

    public ServerAdminUserSessionsView(String viewTitle) {
        super(viewTitle, VIEW_NAME);
        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BACKUP));
        initialize();
        setEnabled(false);
        // Registering itself as component listener is what makes componentResized rescale the
        // children.
        this.addComponentListener(this);

    }

    private void initialize() {
        int y = 5;
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        JLabel[] lblLabel = GuiUtil.newBigLabel(5, y, VIEW_WIDTH, "Server User Sessions", pnlMain);
        rescaler.addComponent(lblLabel[0], true, false, false, false);
        y += 30;

        sessionTable = createSessionTable();
        pnlMain.add(sessionTable);
        y += 30;

        JButton refreshButton = new JButton("Refresh");
        // The button sits at y=300, just below the table, which spans y=25 to 295.
        refreshButton.setBounds(5, 300, 90, 20);
        refreshButton.setActionCommand(ACTION_REFRESH);
        refreshButton.addActionListener(this);
        refreshButton.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));
        rescaler.addComponent(refreshButton, false, false, false, true);
        pnlMain.add(refreshButton);

        // The preferred height is the running y, 5 + 30 + 30 = 65; the table and button are placed
        // with fixed bounds and do not add to it.
        Dimension dimension = new Dimension(VIEW_WIDTH, y);
        pnlMain.setPreferredSize(dimension);

        JScrollPane scrollPane = new JScrollPane(pnlMain);
        this.setLayout(new BorderLayout());
        add(scrollPane);
    }

    private DataFieldTable createSessionTable() {
        DataFieldTable table = new DataFieldTable();
        table.setBounds(5, 25, 700, 270);
        table.addColumn(Repository.DATA_ID, "", 30, false);
        table.addColumn(Repository.USER_NAME, "User Name", 100, false);
        table.addColumn(Repository.SESSION_REMOTE_IP, "Remote IP", 100, false);
        table.addColumn(Repository.SESSION_ID, "Session ID", 250, false);
        table.addColumn(Repository.SESSION_LOGIN_TIME, "Login time", 150, false);
        table.setupDefaultCellRenderers();
        table.setCellRenderer(0, new ResIconRenderer(ResourceManager.RES_ICON_USER));
        table.getColumn(0).setMinWidth(30);
        table.getColumn(0).setMaxWidth(30);
        rescaler.addComponent(table, true, true, false, false);
        return table;
    }

    /**
     * Does nothing; rows are loaded only through setActiveDataObject and the Refresh button.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
    }

    @Override
    public void setActiveDataObject(DataObject activeDataObject) {
        // Each call replaces the stored connection and reloads the table at once.
        this.connection = activeDataObject.getConnectionManager().getConection();
        updateSessions();
    }

    @Override
    public void setEditable(boolean editable) {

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
        rescaler.rescaleComponents(getSize());
        this.repaint();
    }

    /**
     * Builds one task statement in a fresh execution, runs it synchronously through the
     * connection, then rebuilds the table from the first result set.
     */
    private void updateSessions() {
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("GetUserSessions");
        statement.setObjectName("ServerManager");
        statement.setWhereFields(null);
        statement.setObjectFields(null);
        boolean result = connection.executeStatement(execution);
        // On failure the method returns before clearing, so the previous rows stay visible.
        if (!result) {
            return;
        }

        // Clearing happens only after a successful call, so a success with no result set leaves
        // the table empty.
        sessionTable.clearTable();
        MapleResultset resultSet = execution.firstResultset();
        if (resultSet == null) {
            return;
        }
        List<MapleDataset> datasets = resultSet.getDatasets();
        for (int i = 0; i < datasets.size(); i++) {
            MapleDataset set = datasets.get(i);
            // Each dataset's field list becomes one row, in the order the server returned them.
            sessionTable.addRow(true, false, set.getDataFieldCollection().getDataFields());
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        // Only the refresh command is handled; any other action command is ignored.
        if (ACTION_REFRESH.equals(actionCommand)) {
            updateSessions();
            return;
        }

    }
}
