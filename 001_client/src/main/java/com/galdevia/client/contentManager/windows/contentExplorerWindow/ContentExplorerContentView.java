/*
 * Lists the content files of one folder in a sortable table and offers check-in, check-out,
 * revert, get-latest, rename, delete, open and keep-history actions from a popup menu. updateTable
 * maps a clicked object to its folder: a content file maps to its parent, and a folder whose
 * children are content maps to itself. It rebuilds the rows only when that folder changes or when
 * forced, and it always refreshes the linked revision history view. When the popup opens, the
 * selected rows are captured in selectedRows, and ContentManager.getAllowedActions decides which
 * items are enabled. actionPerformed then works on that captured list and reloads the table
 * afterwards. selectedObject, selectedFolder and selectedRows are the state shared by these paths.
 */
package com.galdevia.client.contentManager.windows.contentExplorerWindow;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.ContentActionsAllowed;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.cellrenderers.ContentKeepRevisionHistoryCellRenderer;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.DataFieldTableSorter;
import com.galdevia.client.dataFieldTable.cellRenderers.ContentCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.UserNameCellRenderer;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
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
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ContentExplorerContentView extends View implements DataFieldTable.DataFieldTableListener, ActionListener, PopupMenuListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the View superclass as this view's name.
	 */
	public static final String VIEW_NAME 			= "ContentCenterView";
	/**
	 * Fixed width of the header panel and of its title label.
	 */
	public static final int VIEW_WIDHT 				= 700;

	/**
	 * Action command strings that route popup items in actionPerformed. The first five are matched
	 * with equalsIgnoreCase and the last three with equals.
	 */
	public static final String ACTION_DELETE_CONTENT 				= "delete_content";
	public static final String ACTION_GET_LATEST_CONTENT			= "get_latest_content";
	public static final String ACTION_CHECKIN_CONTENT 				= "checkin_content";
	public static final String ACTION_CHECKOUT_CONTENT 				= "checkout_content";
	public static final String ACTION_REVERT_CONTENT 				= "revert_content";
	public static final String ACTION_OPEN_CONTENT					= "open_content";
	public static final String ACTION_RENAME_CONTENT 				= "rename_content";
	public static final String ACTION_TOGGLE_KEEP_REVISION_HISTORY	= "toggle_keep_revision_history";
	
	private JMenuItem deleteContentItem;
	private JMenuItem getLatestContentItem;
	private JMenuItem checkinContentItem;
	private JMenuItem checkoutContentItem;
	private JMenuItem revertContentItem;
	private JMenuItem openContentItem;
	private JMenuItem renameContentItem;
	private JMenuItem toggleKeepRevHistoryItem;
	
	private JPanel pnlHeader;

	private JLabel lblInformation;
	
	/**
	 * Last object given to updateTable or picked in the table. Rename and toggle-history act on
	 * it, and it is what the revision history view shows.
	 */
	private DataObject selectedObject = null;
	/**
	 * Folder whose content children are currently listed. updateTable compares it by reference to
	 * decide whether the rows need rebuilding.
	 */
	private DataObject selectedFolder = null;
	/**
	 * Rows captured when the popup opens. Until the popup has opened once it stays null, and
	 * actionPerformed then does nothing.
	 */
	private List<DataFieldRow> selectedRows = null;
	
	private DataFieldTable tblFiles;
	private DataFieldTableSorter tableSorter;

	/**
	 * Read inside createFilesTable, so it must be assigned before initialize runs.
	 */
	private boolean allowMultipleSelection;
	private ContentExplorerWindow contentExplorerWindow;
	
	private ContentExplorerRevisionHistoryView contentRevisionHistoryView = null;
	
	public ContentExplorerContentView(String title, ContentExplorerRevisionHistoryView revHistoryView, ContentExplorerWindow contentExplorerWindow, boolean allowMultipleSelection) {

		super(title, VIEW_NAME);
		
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT));
		
		// These fields are set before initialize because createFilesTable and the action handlers
		// depend on them.
		this.contentRevisionHistoryView = revHistoryView;
		this.allowMultipleSelection 	= allowMultipleSelection;
		this.contentExplorerWindow 		= contentExplorerWindow;
		
		initialize();
		
	}
	
	private void initialize() {

		// createFilesTable must run first: it creates tblFiles, which createPopupMenu attaches to,
		// and pnlHeader, which is added below.
		createFilesTable();
		createPopupMenu();
		
		// Create information bar
		
		JPanel pnlInfoBar = new JPanel(null);
		
		pnlInfoBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		// In the SOUTH slot, BorderLayout stretches the bar to the view's width, so only the
		// 22-pixel height matters.
		pnlInfoBar.setPreferredSize(new Dimension(2000, 22));

		lblInformation = new JLabel();

		// The info bar has a null layout, so the label only appears if its bounds are set
		// explicitly.
		lblInformation.setBounds(10, 0, 700, 20);
		pnlInfoBar.add(lblInformation);

		setLayout(new BorderLayout());
		add(pnlHeader, BorderLayout.NORTH);
		add(tblFiles, BorderLayout.CENTER);
		add(pnlInfoBar, BorderLayout.SOUTH);

	}

	private void createFilesTable() {

		// The header also has a null layout. Setting minimum, maximum and preferred sizes to the
		// same 700x22 keeps its height from changing.
		pnlHeader = new JPanel(null);
		Dimension size = new Dimension(VIEW_WIDHT, 22);
		pnlHeader.setMinimumSize(size);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);

		// Label on the top of the list table
		GuiUtil.newBigLabel(0, 0, VIEW_WIDHT, "Content files", pnlHeader);

		// 24 is the content data type
		tblFiles = new DataFieldTable(Repository.DATA_TYPE_ID_CONTENT);
		
		tblFiles.addColumn(Repository.DATA_ID, "", 30, false);
		// This zero-width column still holds the value read back from each row to resolve
		// DataObjects through DataController. Removing it breaks selection, open and every menu
		// action.
		tblFiles.addColumn(Repository.CONTENT_ID, "Content Id", 0, false);
		tblFiles.addColumn(Repository.CONTENT_FILE_NAME, "Name", 150, false);
		tblFiles.addColumn(Repository.CONTENT_TYPE, "Type", 80, false);
		tblFiles.addColumn(Repository.CONTENT_REVISION_NUMBER, "Revision", 50, false);
		tblFiles.addColumn(Repository.CONTENT_KEEP_REVISION_HISTORY, "Keep Revision History", 30, false);
		tblFiles.addColumn(Repository.CONTENT_CHECKED_IN_DATE, "Latest modified", 130, false);
		tblFiles.addColumn(Repository.CONTENT_CHECKED_IN_BY, "Modified by", 150, false);
		tblFiles.addColumn(Repository.CONTENT_FILE_SIZE, "Size (bytes)", 80, false);
		
		tblFiles.setupDefaultCellRenderers();
		
		tblFiles.setDropEnabled(false);
		tblFiles.setPopupMenu(null);
		// The default is multi-row selection. The check at the end of this method narrows it to
		// single selection when allowMultipleSelection is false.
		tblFiles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblFiles.setGridVisible(true);

		// Set renderers
		
		tblFiles.setupDefaultCellRenderers();
		
		// Set user defined renderers
		
		ContentCellRenderer fileCellRenderer = new ContentCellRenderer(tblFiles, ResourceManager.RES_ICON_CONTENT);
		// The renderers are assigned by column index, so changing the order of the addColumn calls
		// above changes which column each renderer draws.
		tblFiles.setCellRenderer(0, fileCellRenderer);
		
		// Equal minimum and maximum widths stop the icon column from being resized away from 30
		// pixels.
		tblFiles.getColumn(0).setMinWidth(30);
		tblFiles.getColumn(0).setMaxWidth(30);
		
		ContentKeepRevisionHistoryCellRenderer keepHistoryCellRenderer = new ContentKeepRevisionHistoryCellRenderer(tblFiles);
		tblFiles.setCellRenderer(4, keepHistoryCellRenderer);

		DateTimeCellRenderer dateTimeCellRenderer = new DateTimeCellRenderer(tblFiles, Repository.CONTENT_CHECKED_IN_DATE.getName(), ApplicationEngine.getClientTimeZone(), null);
		tblFiles.setCellRenderer(5, dateTimeCellRenderer);
		
		UserNameCellRenderer userNameCellRenderer = new UserNameCellRenderer();
		tblFiles.setCellRenderer(6, userNameCellRenderer);
		
		// Columns keep the widths declared above instead of being stretched to fill the view.
		tblFiles.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Registers this view for row-selected and open-request events, which drive the history
		// view and the open action.
		tblFiles.addTableListener(this);
		// The sorter is applied by updateContentData after each rebuild.
		tableSorter = new DataFieldTableSorter(tblFiles);
		
		if (!allowMultipleSelection) {
			
			tblFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
		}
		
	}

	/**
	 * Every item sends its command string to actionPerformed. Registering as a PopupMenuListener
	 * lets the view capture the selection and set each item's enabled state just before the menu
	 * shows.
	 */
	private void createPopupMenu() {

		JPopupMenu popupMenu = new JPopupMenu();

		getLatestContentItem = new JMenuItem("Get Latest Revision...");
		getLatestContentItem.setActionCommand(ACTION_GET_LATEST_CONTENT);
		getLatestContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT));
		getLatestContentItem.addActionListener(this);
		popupMenu.add(getLatestContentItem);

		popupMenu.addSeparator();
		
		checkinContentItem = new JMenuItem("Check In Content");
		checkinContentItem.setActionCommand(ACTION_CHECKIN_CONTENT);
		checkinContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT));
		checkinContentItem.addActionListener(this);
		popupMenu.add(checkinContentItem);

		checkoutContentItem = new JMenuItem("Check Out Content");
		checkoutContentItem.setActionCommand(ACTION_CHECKOUT_CONTENT);
		checkoutContentItem.setIcon(GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_CONTENT, ResourceManager.RES_ICON_EDITED_BY_SELF));
		checkoutContentItem.addActionListener(this);
		popupMenu.add(checkoutContentItem);

		revertContentItem = new JMenuItem("Revert Content...");
		revertContentItem.setActionCommand(ACTION_REVERT_CONTENT);
		revertContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REVERT));
		revertContentItem.addActionListener(this);
		popupMenu.add(revertContentItem);

		renameContentItem = new JMenuItem("Rename Content...");
		renameContentItem.setActionCommand(ACTION_RENAME_CONTENT);
		renameContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT));
		renameContentItem.addActionListener(this);
		popupMenu.add(renameContentItem);
		
		popupMenu.addSeparator();
		
		openContentItem = new JMenuItem("Open...");
		openContentItem.setActionCommand(ACTION_OPEN_CONTENT);
		openContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		openContentItem.addActionListener(this);
		popupMenu.add(openContentItem);
		
		popupMenu.addSeparator();
		
		deleteContentItem = new JMenuItem("Delete Content...");
		deleteContentItem.setActionCommand(ACTION_DELETE_CONTENT);
		deleteContentItem.setIcon(GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_CONTENT, ResourceManager.RES_ICON_OVERLAY_DELETE));
		deleteContentItem.addActionListener(this);
		popupMenu.add(deleteContentItem);

		popupMenu.addSeparator();
		
		toggleKeepRevHistoryItem = new JMenuItem("Toggle Keep Revision History");
		toggleKeepRevHistoryItem.setActionCommand(ACTION_TOGGLE_KEEP_REVISION_HISTORY);
		toggleKeepRevHistoryItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_HISTORY));
		toggleKeepRevHistoryItem.addActionListener(this);
		popupMenu.add(toggleKeepRevHistoryItem);
		
		popupMenu.addPopupMenuListener(this);

		// Replaces the null popup set in createFilesTable.
		tblFiles.setPopupMenu(popupMenu);

	}
	
	@Override
	public void refresh() {
		
	}

	@Override 
	public boolean viewWillClose() {
		
		return true;
		
	}
	
	@Override
	public void setActive(boolean active) {
		
		// Reloads the rows from selectedFolder each time the view becomes active, so changes made
		// while it was hidden show up. With no folder yet, the table is just cleared.
		if (active) {
			
			updateContentData(selectedFolder);
			
		}
		
		super.setActive(active);
		
	}

	@Override
	public void setEditable(boolean editable) {
		
	}
	
	/**
	 * Builds a singular or plural count. For example, 1 row gives "1 file", while 0 rows give "0
	 * files" and 3 rows give "3 files".
	 */
	protected void updateInformationBar() {

		String info;
		Integer numRows = tblFiles.getRowCount();

		if (numRows != 1) {

			info = numRows.toString() + " files";

		} else {

			info = "1 file";

		}

		lblInformation.setText(info);

	}

	/**
	 * Null is ignored. The table is refreshed first without forcing, because setContentSelected
	 * can only find the object among rows that already exist.
	 */
	public void setActiveContent(DataObject dataObject) {
		
		if (dataObject == null) return;
		
		updateTable(dataObject, false);
		
		setContentSelected(dataObject);
		
	}
	
	/**
	 * Resolves each selected row's content id through DataController. With no selection the list
	 * is empty. The local selectedRows hides the field, so the popup's captured list is not used
	 * or changed here.
	 */
	public List<DataObject> getSelectedContentDataObjects() {
		
		List<DataObject> contentDataObjects = new ArrayList<DataObject>();
		List<DataFieldRow> selectedRows = tblFiles.getSelectedDataFieldRows();

		for (int i=0;i<selectedRows.size();i++) {

			DataFieldRow row = selectedRows.get(i);

			String dataId = row.getDataField(Repository.CONTENT_ID.getName()).getValue();
			DataObject dataObject = DataController.getDataObject(dataId);

			contentDataObjects.add(dataObject);

		}

		return contentDataObjects;
		
	}
	
	/**
	 * The first row whose content id matches the object's data id, ignoring case, is selected and
	 * scrolled into view. If no row matches, the selection and selectedObject are left unchanged.
	 */
	private void setContentSelected(DataObject dataObject) {
		
		List<DataFieldRow> dataRows = tblFiles.getRows();
		String contentId = dataObject.getDataId();
		
		for (int i=0;i<dataRows.size();i++) {
			
			DataFieldRow row = dataRows.get(i);
			String dataId = row.getDataField(Repository.CONTENT_ID.getName()).getValue();
			
			if (dataId.equalsIgnoreCase(contentId)) {
				
				tblFiles.setRowSelected(i);
				tblFiles.scrollToVisible(i, 0);
								
				selectedObject = dataObject;
				
				break;
				
			}	
			
		}
		
	}
	
	/**
	 * Returns the folder to list for a given object. A content file gives its parent, and a folder
	 * whose children are content gives itself. Any other object gives null, and the table is then
	 * shown empty.
	 */
	private DataObject getSelectedContentFolder(DataObject dataObject) {

		DataObject folderObject = null;
		int objType = dataObject.getDataTypeId();

		// 24 is the content data type, 9 the content folder data type
		if (objType == Repository.DATA_TYPE_ID_CONTENT) {

			folderObject = dataObject.getParentDataObject();

		} else if (objType == Repository.DATA_TYPE_ID_FOLDER && dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_CONTENT) {

			folderObject = dataObject;

		}

		return folderObject;

	}
	
	/**
	 * Clicking two files in the same folder gives the same parent, so the rows are not rebuilt and
	 * only the history view is refreshed. forceUpdate rebuilds the rows anyway. selectedFolder is
	 * updated only after the rebuild.
	 */
	public void updateTable(DataObject dataObject, boolean forceUpdate) {

		selectedObject = dataObject;
		
		DataObject selFolder = getSelectedContentFolder(dataObject);

		if (selectedFolder != selFolder || forceUpdate) {

			updateContentData(selFolder);
			updateInformationBar();

			selectedFolder = selFolder;

		}

		contentRevisionHistoryView.updateHistoryTable(selectedObject);
		
	}

	/**
	 * The table is cleared before any check. A null object, a non-content object or a folder with
	 * no children map therefore leaves it empty and returns false. When given a folder that lists
	 * content, getSelectedContentFolder returns that folder itself, so passing selectedFolder back
	 * in works.
	 */
	private boolean updateContentData(DataObject dataObject) {
		
		tblFiles.clearTable();

		if (dataObject == null) return false;

		DataObject folderObject = getSelectedContentFolder(dataObject);
		
		if (folderObject == null) return false;

		Map<String, DataObject> children = folderObject.getChildren();

		if (children == null) {

			return false;

		}

		Object[] objects = children.values().toArray();

		for (int i=0;i<objects.length;i++) {

			DataObject object = (DataObject)objects[i];
			int type = object.getDataTypeId();

			// Children that are not content files, such as subfolders, are skipped.
			if (type == Repository.DATA_TYPE_ID_CONTENT) {

				String contentId = object.getDataValue(Repository.CONTENT_ID);
				String fileName = object.getDataValue(Repository.CONTENT_FILE_NAME);
				// The stored type is an integer index into CONTENT_TYPE_NAMES. For example, a
				// stored "2" gives CONTENT_TYPE_NAMES[2] followed by " file". A non-numeric value
				// throws NumberFormatException, and an index outside the array throws
				// ArrayIndexOutOfBoundsException.
				String fileType = Repository.CONTENT_TYPE_NAMES[Integer.parseInt(object.getDataValue(Repository.CONTENT_TYPE))] + " file";
				String revNumber = object.getDataValue(Repository.CONTENT_REVISION_NUMBER);
				String keepRevHist = object.getDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY);
				String modDate = object.getDataValue(Repository.CONTENT_CHECKED_IN_DATE);
				String modBy = object.getDataValue(Repository.CONTENT_CHECKED_IN_BY);
				String fileSize = object.getDataValue(Repository.CONTENT_FILE_SIZE);

				// The declaration is used only to collect the row's data fields for addRow.
				DataObjectDeclaration row = new DataObjectDeclaration(null);

				row.declareDataField(Repository.CONTENT_ID, contentId);
				row.declareDataField(Repository.CONTENT_FILE_NAME, fileName);
				row.declareDataField(Repository.CONTENT_TYPE, fileType);
				row.declareDataField(Repository.CONTENT_REVISION_NUMBER, revNumber);
				row.declareDataField(Repository.CONTENT_KEEP_REVISION_HISTORY, keepRevHist);
				row.declareDataField(Repository.CONTENT_CHECKED_IN_DATE, modDate);
				row.declareDataField(Repository.CONTENT_CHECKED_IN_BY, modBy);
				row.declareDataField(Repository.CONTENT_FILE_SIZE, fileSize);

				tblFiles.addRow(true, false, row.getDataFields());

			}

		}

		// Sorting runs once after all rows are added rather than once per row.
		tableSorter.sortTable();
		
		return true;

	}
	
	private void setPopupMenuProperties() {
		
		// The menu items are only updated when both an object and a captured selection exist.
		// Otherwise they keep whatever enabled states they had the last time the menu was shown.
		if (selectedObject != null && selectedRows != null) {
			
			List<String> contentIds = new ArrayList<String>();
			
			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				contentIds.add(contentId);
				
			}

			// Whether each item is enabled is decided once for all the selected content ids
			// together. Open is always enabled.
			ContentActionsAllowed actionsAllowed = ContentManager.getAllowedActions(contentIds);
			
			deleteContentItem.setEnabled(actionsAllowed.delete);
			getLatestContentItem.setEnabled(actionsAllowed.getLatestRevision);
			checkinContentItem.setEnabled(actionsAllowed.checkIn);
			checkoutContentItem.setEnabled(actionsAllowed.checkOut);
			revertContentItem.setEnabled(actionsAllowed.revert);
			renameContentItem.setEnabled(actionsAllowed.rename);
			toggleKeepRevHistoryItem.setEnabled(actionsAllowed.toggleKeepRevisionHistory);
			openContentItem.setEnabled(true);
	
			
		}
		
	}
	
	public ContentExplorerRevisionHistoryView getContentRevisionHistoryView() {
		
		return contentRevisionHistoryView;
		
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
		
		// Only the first requested row is opened, and this one-argument openContent call does not
		// receive contentExplorerWindow, unlike the menu's Open.
		String contentId = rows.get(0).getDataField(Repository.CONTENT_ID.getName()).getValue();
		DataObject dataObject = DataController.getDataObject(contentId);
		
		List<DataObject> contentObjects = new ArrayList<DataObject>();
		contentObjects.add(dataObject);
		
		ContentManager.openContent(contentObjects);

	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
		
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {

		String contentId = row.getDataField(Repository.CONTENT_ID.getName()).getValue();
		DataObject dataObject = DataController.getDataObject(contentId);
		
		// Reselecting the same object, compared by reference, skips reloading the history table.
		if (selectedObject == dataObject) return;
		
		selectedObject = dataObject;
				
		contentRevisionHistoryView.updateHistoryTable(selectedObject);
				
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
		
	}

	@Override
	public void actionPerformed(ActionEvent event) {
				
		// Every action uses the rows captured when the popup opened, not the selection at the time
		// of the click.
		if (selectedRows == null) return;
		
		String actionCommand = event.getActionCommand();
		
		if (actionCommand.equalsIgnoreCase(ACTION_DELETE_CONTENT)) {
			
			// Get selected content objects
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			
			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				
				dataObjects.add(dataObject);
				
			}
			
			ContentManager.deleteFiles(dataObjects);
			
			// The deleted selection is cleared so the history view stops showing a removed file.
			selectedObject = null;
			contentRevisionHistoryView.updateHistoryTable(selectedObject);
			
		} else if (actionCommand.equalsIgnoreCase(ACTION_GET_LATEST_CONTENT)) {
			
			// Get selected content objects
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			
			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				
				dataObjects.add(dataObject);
				
			}
						
			ContentManager.getLatestRevision(dataObjects);
		
		} else if (actionCommand.equalsIgnoreCase(ACTION_CHECKIN_CONTENT)) {

			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				
				// A row is checked in only if the user has edit rights, the row is not in the
				// normal state, and its modifiedBy matches the connection's sec id. Rows that fail
				// any test are silently skipped.
				if (dataObject.getAccessRights().getEditRight()) {
				
					boolean checkedOutByMe = dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy());
					boolean checkedIn = (dataObject.getStatus() == Repository.DATA_STATE_NORMAL);
					
					if (!checkedIn && checkedOutByMe) {
						
						ContentManager.checkIn(dataObject);
						
					}
					
				}
				
			}
			
			contentRevisionHistoryView.updateHistoryTable(selectedObject);
			
		} else if (actionCommand.equalsIgnoreCase(ACTION_CHECKOUT_CONTENT)) {

			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				
				if (dataObject.getAccessRights().getEditRight()) {
				
					// Only rows in the normal state are checked out. Rows already checked out are
					// skipped.
					boolean checkedIn = (dataObject.getStatus() == Repository.DATA_STATE_NORMAL);
					
					if (checkedIn) {
						
						ContentManager.checkOut(dataObject);
						
					}
					
				}
				
			}
			
		} else if (actionCommand.equalsIgnoreCase(ACTION_REVERT_CONTENT)) {

			// Get selected content objects
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			
			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				
				dataObjects.add(dataObject);
				
			}

			ContentManager.revertFiles(dataObjects);
			
		} else if (actionCommand.equals(ACTION_OPEN_CONTENT)) {
			
			// Get selected content objects
			List<DataObject> contentObjects = new ArrayList<DataObject>();
			
			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				
				contentObjects.add(dataObject);
				
			}
						
			ContentManager.openContent(contentObjects, contentExplorerWindow);
			
			// Returns early, so opening content skips the table rebuild below.
			return;
			
		} else if (actionCommand.equals(ACTION_TOGGLE_KEEP_REVISION_HISTORY)) {

			// The new flag comes from selectedObject alone. If that flag is true, every selected
			// row the user can edit is set to false, including rows that were already false.
			boolean keepRevHist = selectedObject.getDataValueBool(Repository.CONTENT_KEEP_REVISION_HISTORY);

			for (int i=0;i<selectedRows.size();i++) {
				
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				
				if (dataObject.getAccessRights().getEditRight()) {
				
					ContentManager.setKeepRevisionHistoryFlag(dataObject, !keepRevHist);
					
				}
			}

			
		} else if (actionCommand.equals(ACTION_RENAME_CONTENT)) {
			
			// Rename acts only on selectedObject, even when several rows are selected.
			if (selectedObject.getAccessRights().getEditRight()) {
				
				ContentManager.renameFile(selectedObject);
				
			}
			
		}
		
		// Reloads the current folder after each action except Open, so status, revision and name
		// changes appear in the table and in the file count.
		updateContentData(selectedFolder);
		updateInformationBar();
		
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		
		// Captures the selection before the menu shows, so the enabled states and later actions
		// both use the same rows.
		selectedRows = tblFiles.getSelectedDataFieldRows();
		
		setPopupMenuProperties();
		
	}

}
