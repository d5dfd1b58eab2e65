/*
 * Shows the revision history of one content object in a table and offers a popup menu to delete a
 * revision or make it the active one. updateHistoryTable clears the table and refills it from the
 * server's GetContentHistory task. Selecting a row resolves selectedContent from that row's
 * Content Id and enables or disables the menu items. A menu action then calls ContentManager with
 * the row's revision number and reloads the table. selectedContent is shared by the selection
 * handler, the menu actions and setActive, and stays null until a row has been selected.
 */
package com.galdevia.client.contentManager.windows.contentExplorerWindow;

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

public class ContentExplorerRevisionHistoryView extends View implements ComponentListener,
		DataFieldTable.DataFieldTableListener, ActionListener {

	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "ContentRevisionHistoryView";

	/**
	 * Width of the header panel and its title label; the table columns are sized separately when
	 * they are added.
	 */
	public static final int VIEW_WIDHT = 700;
	public static final int ROW = 20;
	
	/**
	 * Action commands of the two popup items, matched case-insensitively in actionPerformed.
	 */
	public static final String ACTION_DELETE_REVISION = "delete_revision";
	public static final String ACTION_SET_REVISION_ACTIVE = "set_revision_active";
	
	private JMenuItem deleteRevision;
	private JMenuItem setRevisionActive;
	
	private JPanel pnlHeader;
	private DataFieldTable tblHistory;
	/**
	 * Content object whose history is managed, looked up in tableRowSelected from the selected
	 * row; updateHistoryTable does not set it, so it stays null until a row is selected.
	 */
	private DataObject selectedContent;
	
	protected Rescaler rescaler = new Rescaler();
	
	public ContentExplorerRevisionHistoryView(String title) {
			super(title, VIEW_NAME);
			setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));

			initialize();

			setEnabled(false);
			// Resize events reach componentResized, which hands the new size to the rescaler.
			addComponentListener(this);
	}
		
	private void initialize() {
		// The table must exist before createPopupMenu attaches its menu to it, and before both
		// components are added to the layout below.
		createHistoryTable();
		createPopupMenu();

		setLayout(new BorderLayout());		
		add(tblHistory, BorderLayout.CENTER);		
		add(pnlHeader, BorderLayout.NORTH);
	}
	
	private void createHistoryTable(){
				
		// Null layout, so the title label sits at fixed coordinates across the full header width.
		pnlHeader = new JPanel(null);
		Dimension size = new Dimension(VIEW_WIDHT, 22);
		pnlHeader.setMinimumSize(size);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);
		GuiUtil.newBigLabel(0, 0, VIEW_WIDHT, "Revision History", pnlHeader);
				
		tblHistory = new DataFieldTable(Repository.DATA_TYPE_ID_CONTENT);
		// Column 0 is keyed on DATA_ID, but ContentActiveRevisionCellRenderer ignores its value
		// and draws an icon instead. The Content Id and Is Active columns are added with a width
		// of 0, yet they still hold the values that tableRowSelected, setPopupMenuProperties and
		// the renderer read from each row.
		tblHistory.addColumn(Repository.DATA_ID, new String("Active"), 40, false); 
		tblHistory.addColumn(Repository.CONTENT_ID, new String("Content Id"), 0, false);
		tblHistory.addColumn(Repository.CONTENT_FILE_NAME, new String("Name"), 150, false);
		tblHistory.addColumn(Repository.CONTENT_REVISION_NUMBER, new String("Revision"), 50, false);
		tblHistory.addColumn(Repository.CONTENT_ACTIVE_REVISION, new String("Is Active"), 0, false);
		tblHistory.addColumn(Repository.CONTENT_CHECKED_IN_DATE, new String("Latest modified"), 130, false);
		tblHistory.addColumn(Repository.CONTENT_CHECKED_IN_BY, new String("Modified by"), 280, false);
		tblHistory.addColumn(Repository.CONTENT_FILE_SIZE, new String("Size (bytes)"), 80, false);
		tblHistory.addColumn(Repository.CONTENT_DESCRIPTION, new String("Description"), 200, false);		
		tblHistory.setupDefaultCellRenderers();		
		tblHistory.setDropEnabled(false);
		// Cleared here; createPopupMenu installs the real menu afterwards.
		tblHistory.setPopupMenu(null);		
		tblHistory.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblHistory.setGridVisible(true);
		tblHistory.setupDefaultCellRenderers();
				
		// Define custom cell renderers
		tblHistory.getColumn(0).setMinWidth(40);
		// Equal minimum and maximum widths keep the icon column at 40 pixels.
		tblHistory.getColumn(0).setMaxWidth(40);
		tblHistory.setCellRenderer(0, new ContentActiveRevisionCellRenderer());
		
		// Define date column renderer
		DateTimeCellRenderer dateTimeCellRenderer = new DateTimeCellRenderer(tblHistory, Repository.CONTENT_CHECKED_IN_DATE.getName(), ApplicationEngine.getClientTimeZone(), null);
		tblHistory.setCellRenderer(3, dateTimeCellRenderer);
		
		// Set custom cell renderer for user column
		UserNameCellRenderer userNameCellRenderer = new UserNameCellRenderer();
		tblHistory.setCellRenderer(4, userNameCellRenderer);
		
		//Set table auto resize mode to OFF: do not touch column sizes 
		//when we resize a column
		tblHistory.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Registers this view so that row selections reach tableRowSelected.
		tblHistory.addTableListener(this);
	}
	
	private void createPopupMenu(){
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
		
		// Replaces the null menu set while the table was being built.
		tblHistory.setPopupMenu(popupMenu);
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
		
		if (active){
			updateHistoryTable(selectedContent);
		}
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
		// Lets the rescaler resize its registered components to the view's new size, then
		// repaints.
		rescaler.rescaleComponents(this.getSize());
		this.repaint();		
	}
	
	/**
	 * Returns false with an empty table when dataObject is null, is not a content object, or the
	 * server call fails. It returns true when the call succeeds, even if no resultset came back.
	 * Each dataset becomes one row carrying eight content fields but no DATA_ID, so column 0 gets
	 * its icon only from the Is Active field.
	 */
	public boolean updateHistoryTable(DataObject dataObject){
		// Cleared first, so every early return leaves an empty table rather than the previous
		// object's history.
		tblHistory.clearTable();
		if(dataObject == null){
			return false;
		}
		
		ServerConnection connection = dataObject.getConnectionManager().getConection();
		int objType = dataObject.getDataTypeId();
		if(objType != Repository.DATA_TYPE_ID_CONTENT){
			return false;
		}
				
		MapleExecution execution = connection.createExecution();

		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetContentHistory");
		statement.setObjectName("Content");
		// Restricts the history task to the passed object's data id.
		statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());
		
		boolean result = connection.executeStatement(execution);
		if(!result){
			// Shows the execution's result messages before reporting failure.
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return false;
		}
		
		MapleResultset resultset = execution.firstResultset();
		if(resultset == null){		
			return true;
		}		
		
		for(int i = 0; i<resultset.getDatasets().size(); i++){
			MapleDataset dataset = resultset.getDatasets().get(i);
			
			String contentId = dataset.getDataField(Repository.CONTENT_ID.getName()).getValue();
			String fileName = dataset.getDataField(Repository.CONTENT_FILE_NAME.getName()).getValue();
			String revNumber = dataset.getDataField(Repository.CONTENT_REVISION_NUMBER.getName()).getValue();
			String isActive = dataset.getDataField(Repository.CONTENT_ACTIVE_REVISION.getName()).getValue();
			String modDate = dataset.getDataField(Repository.CONTENT_CHECKED_IN_DATE.getName()).getValue();
			String modBy = dataset.getDataField(Repository.CONTENT_CHECKED_IN_BY.getName()).getValue();			
			String fileSize = dataset.getDataField(Repository.CONTENT_FILE_SIZE.getName()).getValue();
			String description = dataset.getDataField(Repository.CONTENT_DESCRIPTION.getName()).getValue();
			
			// Used only to assemble the field list that addRow takes.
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
				
		return true;
	}
	
	/**
	 * Sets both items together. In DATA_STATE_EDITED both are disabled. In DATA_STATE_NORMAL both
	 * are disabled on the active revision and enabled on any other; for example, NORMAL with Is
	 * Active "false" enables both. Any other status leaves the items as they were.
	 */
	private void setPopupMenuProperties(DataFieldRow row){
		int objStatus = selectedContent.getStatus();
		String isActive = row.getDataField(Repository.CONTENT_ACTIVE_REVISION.getName()).getValue();
		
		if(objStatus == Repository.DATA_STATE_EDITED){
			deleteRevision.setEnabled(false);
			setRevisionActive.setEnabled(false);
		}
		else{
			if(objStatus == Repository.DATA_STATE_NORMAL){
				// Field values are strings, so the active flag is compared with the text "true".
				if(isActive.equals("true")){
					deleteRevision.setEnabled(false);
					setRevisionActive.setEnabled(false);
				}
				else{
					deleteRevision.setEnabled(true);
					setRevisionActive.setEnabled(true);
				}
			}		
		}		
	}
	
	//########
	//Listeners
	//########
	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();
		// Works on the table's currently selected row and reads its revision number as an int for
		// ContentManager.
		DataFieldRow row = tblHistory.getDataFieldRow(tblHistory.getSelectedRow());
		int revNumber = row.getDataField(Repository.CONTENT_REVISION_NUMBER.getName()).getValueInt();
		
		if(actionCommand.equalsIgnoreCase(ACTION_DELETE_REVISION)){			
			ContentManager.deleteFileRevision(selectedContent, revNumber);
			// Reloaded so the deleted revision disappears from the list.
			updateHistoryTable(selectedContent);
		}
		else if(actionCommand.equalsIgnoreCase(ACTION_SET_REVISION_ACTIVE)){
			// An already active revision is skipped here, whatever state the menu item is in;
			// otherwise the table is reloaded so the icons move to the new active row.
			boolean activeRev = row.getDataField(Repository.CONTENT_ACTIVE_REVISION.getName()).getValue().equals("true");
			if(!activeRev){
				ContentManager.setRevision(selectedContent, revNumber, true);
				updateHistoryTable(selectedContent);
			}
		}
	}
	
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {
	}

	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
	}

	public void tableChanged(DataFieldTable dataFieldTable) {
	}

	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
	}

	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
	}

	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
	}

	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
		// Looks up the content object named by the row's Content Id in DataController. The menu
		// actions and setActive then work on that object.
		selectedContent = DataController.getDataObject(row.getDataField(Repository.CONTENT_ID.getName()).getValue());
		
		setPopupMenuProperties(row);
	}



	//########
	//Content Active Revision Cell Renderer
	//########
	protected class ContentActiveRevisionCellRenderer extends DefaultTableCellRenderer {
			
			private static final long serialVersionUID = 1L;

			public ContentActiveRevisionCellRenderer() {
			}

			/**
			 * Passes an empty string to the superclass so no text appears in the cell. The icon
			 * comes from the Is Active field of the same row, read through tblHistory rather than
			 * from value.
			 */
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, "",isSelected,hasFocus,row,column);
				
				MapleDataField fieldContentId = tblHistory.getRow(row, Repository.CONTENT_ACTIVE_REVISION.getName());
				
				String revActive = fieldContentId.getValue();
				ImageIcon icon;
				if(revActive.equals("true")){
					icon = ResourceManager.getResource(ResourceManager.RES_ICON_OK);
				}
				else{
					icon = ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL);
				}
				
				this.setIcon(icon);
				
				return this;
				
			}
			
	}

}
