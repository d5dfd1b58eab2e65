/*
 * Shows the content files of the currently selected content folder in a sortable table, with an
 * information bar giving the file count. A folder is resolved from the active data object, either
 * the content file's parent or a folder whose children are content; rows are rebuilt from that
 * folder's children whenever the folder changes, the view becomes active, a related change is
 * reported, or a menu action finishes. Opening the popup menu records the selected rows and
 * enables items according to the actions the content manager allows for them. The menu actions
 * later work on those recorded rows, so the popup must be shown before an action runs. Selecting a
 * row makes its data object the application-wide selection.
 */
package com.galdevia.client.views.centerViews.content;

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
import com.galdevia.client.views.centerViews.CenterView;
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

/**
 * Acts as its own table, action and popup listener, so every menu item and table event is routed
 * back into this instance.
 */
public class ContentCenterView extends CenterView
	implements DataFieldTable.DataFieldTableListener, ActionListener, PopupMenuListener {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "ContentCenterView";
	public static final int VIEW_WIDHT = 700;
	public static final String ACTION_DELETE_CONTENT = "delete_content";
	public static final String ACTION_GET_LATEST_CONTENT = "get_latest_content";
	public static final String ACTION_CHECKIN_CONTENT = "checkin_content";
	public static final String ACTION_CHECKOUT_CONTENT = "checkout_content";
	public static final String ACTION_REVERT_CONTENT = "revert_content";
	public static final String ACTION_OPEN_CONTENT = "open_content";
	public static final String ACTION_RENAME_CONTENT = "rename_content";
	public static final String ACTION_TOGGLE_KEEP_REVISION_HISTORY = "toggle_keep_revision_history";

	private JMenuItem deleteContentItem;
	private JMenuItem getLatestContentItem;
	private JMenuItem checkinContentItem;
	private JMenuItem checkoutContentItem;
	private JMenuItem revertContentItem;
	private JMenuItem renameContentItem;
	private JMenuItem openContentItem;
	private JMenuItem toggleKeepRevHistoryItem;

	private JPanel pnlHeader;
	private DataFieldTable tblFiles;
	private JLabel lblInformation;

	/**
	 * Last object set through setActiveDataObject or a row selection; the toggle and rename
	 * actions act on it, and deletion resets it to null.
	 */
	private DataObject selectedObject = null;
	/**
	 * Folder whose children are in the table; compared by reference to decide whether a reload is
	 * needed.
	 */
	private DataObject selectedFolder = null;
	/**
	 * Rows captured when the popup menu opens; remains null until the popup has been shown with a
	 * non-null selectedObject.
	 */
	private List<DataFieldRow> selectedRows = null;

	/**
	 * Reapplied after every reload, because clearing and refilling the table would otherwise leave
	 * rows in insertion order.
	 */
	private DataFieldTableSorter tableSorter;

	private ContentRevisionHistoryView contentRevisionHistoryView = null;
	private ContentDetailsView contentFileDetailsView = null;
	private ContentRelationsView contentRelationsView = null;

	/**
	 * Restricted to content data objects; the child views are built before initialize() so they
	 * exist when the table and menu are created.
	 */
	public ContentCenterView(String title) {
		super(title, VIEW_NAME);
		setSuportedDataTypes(Repository.DATA_TYPE_ID_CONTENT);
		setParentSupportEnabled(true);
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT));

		// create child views
		contentFileDetailsView = new ContentDetailsView("Content Details");
		// The three detail views share the inherited bottom container and can be reached through
		// the getters below.
		bottomViewContainer.addView(contentFileDetailsView, false);
		contentRevisionHistoryView = new ContentRevisionHistoryView("Content Revision History");
		bottomViewContainer.addView(contentRevisionHistoryView, false);
		contentRelationsView = new ContentRelationsView("Content Relations");
		bottomViewContainer.addView(contentRelationsView, false);

		initialize();
	}

	/**
	 * Builds the table and header first, because the popup menu is attached to the table and the
	 * layout adds both panels.
	 */
	private void initialize() {
		createFilesTable();
		createPopupMenu();

		// create information bar
		JPanel pnlInfoBar = new JPanel(null);
		pnlInfoBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pnlInfoBar.setPreferredSize(new Dimension(2000, 22));

		lblInformation = new JLabel();
		lblInformation.setBounds(10, 0, VIEW_WIDHT, 20);
		pnlInfoBar.add(lblInformation);

		// add objects to main panel
		setLayout(new BorderLayout());
		add(pnlHeader, BorderLayout.NORTH);
		add(tblFiles, BorderLayout.CENTER);
		add(pnlInfoBar, BorderLayout.SOUTH);
	}

	private void createFilesTable() {
		// create header
		pnlHeader = new JPanel(null);
		Dimension size = new Dimension(VIEW_WIDHT, 22);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);
		GuiUtil.newBigLabel(0, 0, VIEW_WIDHT, "Content files", pnlHeader);

		// create table
		tblFiles = new DataFieldTable(Repository.DATA_TYPE_ID_CONTENT);
		// Column order matters: the renderers below are assigned by position, so adding, removing
		// or reordering a column means reviewing those indices.
		tblFiles.addColumn(Repository.DATA_ID, "", 30, false);
		// Zero width keeps the id in each row, where the listeners read it, without giving it
		// visible space.
		tblFiles.addColumn(Repository.CONTENT_ID, "Content Id", 0, false);
		tblFiles.addColumn(Repository.CONTENT_FILE_NAME, "Name", 150, false);
		tblFiles.addColumn(Repository.CONTENT_TYPE, "Type", 80, false);
		tblFiles.addColumn(Repository.CONTENT_REVISION_NUMBER, "Revision", 50, false);
		tblFiles.addColumn(Repository.CONTENT_KEEP_REVISION_HISTORY, "Keep Revision History", 30, false);
		tblFiles.addColumn(Repository.CONTENT_CHECKED_IN_DATE, "Latest modified", 130, false);
		tblFiles.addColumn(Repository.CONTENT_CHECKED_IN_BY, "Modified by", 150, false);
		tblFiles.addColumn(Repository.CONTENT_FILE_SIZE, "Size (bytes)", 80, false);
		tblFiles.setupDefaultCellRenderers();

		tblFiles.setDropEnabled(true);
		// Starts with no menu; createPopupMenu replaces it once the table exists.
		tblFiles.setPopupMenu(null); // set empty menu at start
		tblFiles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblFiles.setGridVisible(true);
		tblFiles.setupDefaultCellRenderers();

		// setup cell renderers
		tblFiles.setCellRenderer(0, new ContentCellRenderer(tblFiles, ResourceManager.RES_ICON_CONTENT));
		tblFiles.getColumn(0).setMinWidth(30);
		tblFiles.getColumn(0).setMaxWidth(30);

		ContentKeepRevisionHistoryCellRenderer keepHistoryCellRenderer = new ContentKeepRevisionHistoryCellRenderer(
				tblFiles);
		tblFiles.setCellRenderer(4, keepHistoryCellRenderer);

		DateTimeCellRenderer dateTimeCellRenderer = new DateTimeCellRenderer(tblFiles,
				Repository.CONTENT_CHECKED_IN_DATE.getName(), ApplicationEngine.getClientTimeZone(), null);
		tblFiles.setCellRenderer(5, dateTimeCellRenderer);

		UserNameCellRenderer userNameCellRenderer = new UserNameCellRenderer();
		tblFiles.setCellRenderer(6, userNameCellRenderer);

		// set preferences
		tblFiles.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tblFiles.addTableListener(this);
		
		// The sorter is created after all columns are added so it covers the full set.
		tableSorter = new DataFieldTableSorter(tblFiles);
	}

	/**
	 * Each item carries an action command matching one branch in actionPerformed; enabled states
	 * are set later, each time the menu is about to appear.
	 */
	private void createPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();

		getLatestContentItem = new JMenuItem("Get Latest Revision...");
		getLatestContentItem.setActionCommand(ACTION_GET_LATEST_CONTENT);
		getLatestContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_GET_CONTENT));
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
		// Composite icon built from the content icon plus the edited-by-self overlay.
		checkoutContentItem.setIcon(GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_CONTENT.intValue(),
				ResourceManager.RES_ICON_EDITED_BY_SELF.intValue()));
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
		deleteContentItem.setIcon(GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_CONTENT.intValue(),
				ResourceManager.RES_ICON_OVERLAY_DELETE.intValue()));
		deleteContentItem.addActionListener(this);
		popupMenu.add(deleteContentItem);
		popupMenu.addSeparator();

		toggleKeepRevHistoryItem = new JMenuItem("Toggle Keep Revision History");
		toggleKeepRevHistoryItem.setActionCommand(ACTION_TOGGLE_KEEP_REVISION_HISTORY);
		toggleKeepRevHistoryItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_HISTORY));
		toggleKeepRevHistoryItem.addActionListener(this);
		popupMenu.add(toggleKeepRevHistoryItem);

		// Registering here makes popupMenuWillBecomeVisible refresh the enabled states before each
		// display.
		popupMenu.addPopupMenuListener(this);

		tblFiles.setPopupMenu(popupMenu);
	}

	@Override
	public void refresh() {
		// nothing to do here
	}

	@Override
	public boolean viewWillClose() {
		return true;
	}

	/**
	 * On activation the table is rebuilt from the stored folder, so changes made while the view
	 * was hidden become visible.
	 */
	@Override
	public void setActive(boolean active) {
		if (active) {
			updateContentData(selectedFolder);
			updateInformationBar();
		}
		super.setActive(active);
	}

	/**
	 * dataObject must not be null, since getSelectedContentFolder reads its type directly.
	 */
	@Override
	public void setActiveDataObject(DataObject dataObject) {
		// save the active data object
		selectedObject = dataObject;

		// load new content (files) only when folder changes
		DataObject selFolder = getSelectedContentFolder(dataObject);
		// Selecting another file in the same folder yields the same folder reference and skips the
		// reload; an object that resolves to no folder gives null, which clears the table.
		if (selectedFolder != selFolder) {
			updateContentData(selFolder);
			updateInformationBar();
			// Stored only after the reload, so updateContentData always receives the newly
			// resolved folder.
			selectedFolder = selFolder;
		}

		super.setActiveDataObject(dataObject);
	}

	@Override
	public void setEditable(boolean editable) {
		// this view is not editable
	}

	/**
	 * Example: 0 rows give "0 files", 1 row gives "1 file", 3 rows give "3 files".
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
	 * Returns null for any object that is neither a content file nor a folder whose children are
	 * of the content type.
	 */
	private DataObject getSelectedContentFolder(DataObject dataObject) {
		DataObject folderObject = null;

		int objType = dataObject.getDataTypeId();
		if (objType == Repository.DATA_TYPE_ID_CONTENT) {
			// content file data object is selected
			folderObject = dataObject.getParentDataObject();
		} else if (objType == Repository.DATA_TYPE_ID_FOLDER && dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_CONTENT) {
			// content folder is selected
			folderObject = dataObject;
		}

		return folderObject;
	}

	/**
	 * Uses the same folder resolution as selection; when neither side resolves to a folder both
	 * are null, so the call only clears the table.
	 */
	public void updateIfNeeded(DataObject dataObject) {
		// some 'content' related change has been made to given data object. See
		// if that change has effected the currently displayed files
		DataObject folderObject = getSelectedContentFolder(dataObject);
		if (folderObject == selectedFolder) {
			updateContentData(selectedFolder);
			updateInformationBar();
		}
	}

	/**
	 * Returns false when there is nothing to show (no object, no content folder, or no children
	 * map) and true after the rows have been added and sorted.
	 */
	private boolean updateContentData(DataObject dataObject) {
		// Cleared first, so every early return leaves an empty table rather than stale rows.
		tblFiles.clearTable();

		// if no active object, exit now
		if (dataObject == null) {
			return false;
		}

		// get content folder
		DataObject folderObject = getSelectedContentFolder(dataObject);
		if (folderObject == null) {
			return false;
		}

		// get content files
		Map<String, DataObject> children = folderObject.getChildren();
		if (children == null) {
			return false;
		}

		// Copied into an array before iterating; children that are not content, such as
		// subfolders, are skipped below.
		Object[] objects = children.values().toArray();
		for (int i = 0; i < objects.length; i++) {
			// get next object
			DataObject object = (DataObject) objects[i];
			int type = object.getDataTypeId();

			// filter out anything else but files
			if (type != Repository.DATA_TYPE_ID_CONTENT) {
				continue;
			}

			// get data
			String contentId = object.getDataValue(Repository.CONTENT_ID);
			String fileName = object.getDataValue(Repository.CONTENT_FILE_NAME);
			// The stored type is an index into CONTENT_TYPE_NAMES: a value of "2" yields
			// CONTENT_TYPE_NAMES[2] followed by " file"; a non-numeric value throws
			// NumberFormatException.
			String fileType = Repository.CONTENT_TYPE_NAMES[Integer.parseInt(object
					.getDataValue(Repository.CONTENT_TYPE))] + " file";
			String revNumber = object.getDataValue(Repository.CONTENT_REVISION_NUMBER);
			String keepRevHist = object.getDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY);
			String modDate = object.getDataValue(Repository.CONTENT_CHECKED_IN_DATE);
			String modBy = object.getDataValue(Repository.CONTENT_CHECKED_IN_BY);
			String fileSize = object.getDataValue(Repository.CONTENT_FILE_SIZE);

			// add row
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

		// sort the table
		tableSorter.sortTable();
		return true;
	}

	/**
	 * Called just before the popup shows; the enabled flags and the captured rows both reflect the
	 * selection at that moment.
	 */
	private void setPopupMenuProperties() {
		// With no selected object the items keep whatever enabled states they had, and
		// selectedRows keeps its previous value.
		if (selectedObject == null) {
			return;
		}

		selectedRows = tblFiles.getSelectedDataFieldRows();

		List<String> contentIds = new ArrayList<String>();
		for (int i = 0; i < selectedRows.size(); i++) {
			String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
			contentIds.add(contentId);
		}

		// Allowed actions are computed for the whole set of selected ids at once, so one row that
		// disallows an action can disable it for the selection.
		ContentActionsAllowed actionsAllowed = ContentManager.getAllowedActions(contentIds);
		deleteContentItem.setEnabled(actionsAllowed.delete);
		getLatestContentItem.setEnabled(actionsAllowed.getLatestRevision);
		checkinContentItem.setEnabled(actionsAllowed.checkIn);
		checkoutContentItem.setEnabled(actionsAllowed.checkOut);
		revertContentItem.setEnabled(actionsAllowed.revert);
		renameContentItem.setEnabled(actionsAllowed.rename);
		toggleKeepRevHistoryItem.setEnabled(actionsAllowed.toggleKeepRevisionHistory);
		// Open is always enabled, whatever the content manager allows.
		openContentItem.setEnabled(true);
	}

	public ContentRevisionHistoryView getContentRevisionHistoryView() {
		return contentRevisionHistoryView;
	}

	public ContentRelationsView getContentRelationsView() {
		return contentRelationsView;
	}

	public ContentDetailsView getContentDetailsView() {
		return contentFileDetailsView;
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn dataFieldColumn, MouseEvent event) {
	}

	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> serverNodesList) {
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable) {
	}

	/**
	 * Only the first requested row is opened, even when several are passed.
	 */
	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> dataFieldRows) {
		String contentId = dataFieldRows.get(0).getDataField(Repository.CONTENT_ID.getName()).getValue();
		DataObject dataObject = DataController.getDataObject(contentId);

		List<DataObject> contentObjects = new ArrayList<DataObject>();
		contentObjects.add(dataObject);
		ContentManager.openContent(contentObjects);
	}

	@Override
	public void tableRowDeleted(DataFieldTable table, DataFieldRow row) {
	}

	/**
	 * The application-wide selection is updated only when the row maps to a different object,
	 * avoiding repeated notifications for the same row.
	 */
	@Override
	public void tableRowSelected(DataFieldTable table, DataFieldRow row) {
		String contentId = row.getDataField(Repository.CONTENT_ID.getName()).getValue();
		DataObject dataObject = DataController.getDataObject(contentId);
		if (selectedObject != dataObject) {
			selectedObject = dataObject;
			ApplicationEngine.setSelectedData(selectedObject);
		}
	}

	@Override
	public void tableClicked(DataFieldTable table, MouseEvent event) {
	}

	/**
	 * Every branch except open ends by rebuilding the table and information bar from the stored
	 * folder so status changes show at once.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();

		// The branches for delete, get-latest and revert collect a data object for every captured
		// row and pass the list in one call.
		if (actionCommand.equalsIgnoreCase(ACTION_DELETE_CONTENT)) {
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < selectedRows.size(); i++) {
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				dataObjects.add(dataObject);
			}
			ContentManager.deleteFiles(dataObjects);
			// Cleared because the deleted object can no longer act as the target for toggle or
			// rename.
			selectedObject = null;
		} else if (actionCommand.equalsIgnoreCase(ACTION_GET_LATEST_CONTENT)) {
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < selectedRows.size(); i++) {
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				dataObjects.add(dataObject);
			}
			ContentManager.getLatestRevision(dataObjects);
		} else if (actionCommand.equalsIgnoreCase(ACTION_CHECKIN_CONTENT)) {
			for (int i = 0; i < selectedRows.size(); i++) {
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				// Check-in runs only for files the user may edit, that are not in the normal
				// state, and whose modifier equals the connection's secId; other rows are passed
				// over without notice.
				if (dataObject.getAccessRights().getEditRight()) {
					boolean checkedOutByMe = dataObject.getConnectionManager().getSecId()
							.equals(dataObject.getModifiedBy());
					boolean checkedIn = dataObject.getStatus() == Repository.DATA_STATE_NORMAL;
					if (!checkedIn && checkedOutByMe) {
						ContentManager.checkIn(dataObject);
					}
				}
			}
		} else if (actionCommand.equalsIgnoreCase(ACTION_CHECKOUT_CONTENT)) {
			for (int i = 0; i < selectedRows.size(); i++) {
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				if (dataObject.getAccessRights().getEditRight()) {
					// Check-out runs only for editable files in the normal state, meaning checked
					// in.
					boolean checkedIn = dataObject.getStatus() == Repository.DATA_STATE_NORMAL;
					if (checkedIn) {
						ContentManager.checkOut(dataObject);
					}
				}
			}
		} else if (actionCommand.equalsIgnoreCase(ACTION_REVERT_CONTENT)) {
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < selectedRows.size(); i++) {
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				dataObjects.add(dataObject);
			}
			ContentManager.revertFiles(dataObjects);
		} else if (actionCommand.equals(ACTION_OPEN_CONTENT)) {
			List<DataObject> contentObjects = new ArrayList<DataObject>();
			for (int i = 0; i < selectedRows.size(); i++) {
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				contentObjects.add(dataObject);
			}
			ContentManager.openContent(contentObjects);
			// Returns early, so opening does not trigger a table reload.
			return;
		} else if (actionCommand.equals(ACTION_TOGGLE_KEEP_REVISION_HISTORY)) {
			// The new flag is the inverse of selectedObject's flag and is applied to all editable
			// rows: if that object keeps history (true), every row is set to false, even rows that
			// were already false.
			boolean keepRevHist = selectedObject.getDataValueBool(Repository.CONTENT_KEEP_REVISION_HISTORY);
			for (int i = 0; i < selectedRows.size(); i++) {
				String contentId = selectedRows.get(i).getDataField(Repository.CONTENT_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(contentId);
				if (dataObject.getAccessRights().getEditRight()) {
					ContentManager.setKeepRevisionHistoryFlag(dataObject, !keepRevHist);
				}
			}
		} else if (actionCommand.equals(ACTION_RENAME_CONTENT)) {
			// Rename acts on selectedObject alone, not on the captured rows.
			if (selectedObject.getAccessRights().getEditRight()) {
				ContentManager.renameFile(selectedObject);
			}
		}

		// Reloads from selectedFolder, not from the object acted on, keeping the view on the same
		// folder.
		updateContentData(selectedFolder);
		updateInformationBar();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	/**
	 * Recomputes enabled states and captures the selection every time the menu is shown.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		setPopupMenuProperties();
	}
}
