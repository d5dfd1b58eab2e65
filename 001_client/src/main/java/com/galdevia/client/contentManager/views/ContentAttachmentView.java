/*
 * Shows the content files attached to the active data object of one data type and lets the user
 * attach, detach, open, check in, check out, revert, rename them and toggle their revision
 * history. setActiveDataObject stores the object. While the view is active, updateAttachmentTable
 * runs a "ListDataContentAttachments" task on that object's server connection and builds one table
 * row per returned content id, taking the column values from DataController. Row selection sets
 * selectedObject and selectedContent, which drive updateButtonStates; updatePopupMenu runs each
 * time the popup is about to show. actionPerformed passes button and menu commands to
 * ContentManager or the ContentAttachmentHandler, and most of them then reload the table;
 * dataUpdated events also reload it when they concern the listed object or the selected content.
 */
package com.galdevia.client.contentManager.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.ContentActionsAllowed;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.cellrenderers.ContentKeepRevisionHistoryCellRenderer;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.DataFieldTableSorter;
import com.galdevia.client.dataFieldTable.cellRenderers.ContentCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.UserNameCellRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.client.windowsChildWindows.DataObjectTreeWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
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
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The view registers itself as the listener for its own resize, table, button, menu, popup and
 * data-change events, so one instance holds all the selection state those handlers share.
 */
public class ContentAttachmentView extends View implements 
		ComponentListener, 
		DataFieldTable.DataFieldTableListener, 
		ActionListener,
		PopupMenuListener,
		DataListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the View superclass together with the title, as the view's name.
	 */
	public static final String VIEW_NAME = "ContentAttachmentView";

	/**
	 * Pixel width of the header panel and of its label.
	 */
	public static final int VIEW_WIDTH = 650;
	/**
	 * Pixel height of each button in the button panel.
	 */
	public static final int ROW = 20;
	/**
	 * The action command strings are set on the buttons and menu items and compared again in
	 * actionPerformed, so both sides must use these constants.
	 */
	public static final String ACTION_DELETE_CONTENT_RELATION = "delete_content_relation";
	public static final String ACTION_ADD_NEW_CONTENT_RELATION = "add_new_content_relation";
	public static final String ACTION_ADD_EXISTING_CONTENT_RELATION = "add_existing_content_relation";
	public static final String ACTION_CHECKOUT = "checkout";
	public static final String ACTION_CHECKIN = "checkin";
	public static final String ACTION_REVERT = "revert";
	public static final String ACTION_OPEN_CONTENT = "open_content";
	public static final String ACTION_RENAME_CONTENT = "rename_content";
	public static final String ACTION_TOGGLE_KEEP_REVISION_HISTORY = "toggle_keep_revision_history";

	private JPanel pnlHeader;
	private JPanel pnlButtons;
	private JButton btnAddNewContentRelation;
	private JButton btnAddExistingContentRelation;
	private JButton btnDeleteContentRelation;
	private JButton btnOpenContent;
	/**
	 * These menu items exist only when the editable right is granted; updatePopupMenu reaches them
	 * only through the popup listener registered on that same menu.
	 */
	private JMenuItem checkinContentItem;
	private JMenuItem checkoutContentItem;
	private JMenuItem revertContentItem;
	private JMenuItem toggleKeepRevHistoryItem;
	private JMenuItem renameContentItem;
	private DataFieldTable tblAttachment;
	private DataFieldTableSorter tableSorter;
	/**
	 * The object whose attachments are listed. setActiveDataObject sets it, and tableRowSelected
	 * sets it again from the row's DATA_ID field, which holds the owner's id.
	 */
	private DataObject selectedObject = null;
	/**
	 * Content of the last selected row. It is reset to null on every reload and activation, which
	 * disables Delete and Open until a row is picked again.
	 */
	private DataObject selectedContent = null;
	/**
	 * Read again from the table before each use in updatePopupMenu and actionPerformed.
	 */
	private List<DataFieldRow> selectedRows = null;
	/**
	 * setActiveDataObject only takes up objects of this data type.
	 */
	private byte dataTypeId;
    /**
     * Creates and removes the attachment relations between the owner object and content ids.
     */
    private ContentAttachmentHandler contentAttachmentHandler;

	/**
	 * Resizes the registered header panel whenever componentResized fires.
	 */
	protected Rescaler rescaler = new Rescaler();

	
	public ContentAttachmentView(String title, byte dataTypeId, ContentAttachmentHandler contentAttachmentHandler)
	{
		super(title, VIEW_NAME);
		this.dataTypeId = dataTypeId;
        this.contentAttachmentHandler = contentAttachmentHandler;
		
		setViewIcon(ResourceManager.getResource( ResourceManager.RES_ICON_CONTENT ));
		
		// Components are built while the view is still enabled. setEnabled(false) then makes
		// setActiveDataObject ignore every object until the view is enabled.
		initialize();
		setEnabled(false);

		addComponentListener(this);
		// Registration with DataController is what delivers dataUpdated, the only route by which
		// the list reloads after an upload started from "Attach New Content".
		DataController.addListener(this, false);
	}
	
	private void initialize()
	{
		// With selectedObject and selectedContent both null, createButtonPanel's call to
		// updateButtonStates leaves every button disabled at first.
		createPanelHeader();
		createAttachmentTable();
		createButtonPanel();
		
        // Without this right the popup stays null, as set in createAttachmentTable, so no context
        // menu is shown.
        if( ClientRights.isRightEnabled("Content Attachment View Editable")) {
	        createPopupMenu();
        }

		// The table fills the centre, the title sits above it and the fixed-width button column is
		// on the right.
		setLayout(new BorderLayout());		
		add(tblAttachment, BorderLayout.CENTER);
		add(pnlHeader, BorderLayout.NORTH);
		add(pnlButtons, BorderLayout.EAST);
	}
	
	private void createPanelHeader()
	{
		// A null layout with equal minimum, maximum and preferred sizes fixes the header at
		// VIEW_WIDTH by 22 pixels; the big label is placed at absolute coordinates.
		pnlHeader = new JPanel(null);
		Dimension size = new Dimension(VIEW_WIDTH, 22);
        pnlHeader.setMinimumSize(size);
        pnlHeader.setMaximumSize(size);
        pnlHeader.setPreferredSize(size);

        GuiUtil.newBigLabel(0, 0, VIEW_WIDTH, "Content Attachments", pnlHeader);
        // Registered so componentResized adjusts the header as the view's size changes.
        rescaler.addComponent(pnlHeader, true, false, true, false);
	}
	
	private void createAttachmentTable()
	{
		tblAttachment = new DataFieldTable( Repository.DATA_TYPE_ID_CONTENT );
		// The widths are in pixels. Content Id has width 0, because actions read the id from the
		// row's data fields, not from the visible cell.
		tblAttachment.addColumn(Repository.DATA_ID, "", 30, false);
		tblAttachment.addColumn(Repository.CONTENT_ID, "Content Id", 0, false);
		tblAttachment.addColumn(Repository.CONTENT_FILE_NAME, "Name", 150, false);
		tblAttachment.addColumn(Repository.CONTENT_TYPE, "Type", 80, false);
		tblAttachment.addColumn(Repository.CONTENT_REVISION_NUMBER, "Revision", 50, false);
		tblAttachment.addColumn(Repository.CONTENT_KEEP_REVISION_HISTORY, "Keep revision History", 30, false);
		tblAttachment.addColumn(Repository.CONTENT_CHECKED_IN_DATE, "Latest modified", 130, false);
		tblAttachment.addColumn(Repository.CONTENT_CHECKED_IN_BY, "Modified by", 150, false);
		tblAttachment.addColumn(Repository.CONTENT_FILE_SIZE, "Size (bytes)", 80, false);
		tblAttachment.addColumn(Repository.PATH, "Path", 450, false);
		tblAttachment.setupDefaultCellRenderers();
        tblAttachment.setDropEnabled(true);
		// No popup menu at first; createPopupMenu replaces it when the editable right is granted.
		tblAttachment.setPopupMenu(null);
		// Multiple selection lets check in, check out, revert, open and toggle act on several rows
		// in one command.
		tblAttachment.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblAttachment.setGridVisible(true);

		tblAttachment.setupDefaultCellRenderers();
		// Column 0 shows the content icon and is held at exactly 30 pixels by equal minimum and
		// maximum widths.
		tblAttachment.setCellRenderer(0, new ContentCellRenderer(tblAttachment, ResourceManager.RES_ICON_CONTENT));
		tblAttachment.getColumn(0).setMinWidth(30);
		tblAttachment.getColumn(0).setMaxWidth(30);
		ContentKeepRevisionHistoryCellRenderer keepHistoryCellRenderer = new ContentKeepRevisionHistoryCellRenderer(tblAttachment);
		tblAttachment.setCellRenderer(4, keepHistoryCellRenderer);

		DateTimeCellRenderer dateTimeCellRenderer = new DateTimeCellRenderer(tblAttachment, Repository.CONTENT_CHECKED_IN_DATE.getName(), ApplicationEngine.getClientTimeZone(), null);
		tblAttachment.setCellRenderer(5, dateTimeCellRenderer);

		UserNameCellRenderer userNameCellRenderer = new UserNameCellRenderer();
		tblAttachment.setCellRenderer(6, userNameCellRenderer);
		
		// With auto-resize off, the columns keep their set pixel widths instead of being squeezed
		// to the view width.
		tblAttachment.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Selection, change and open-request events from the table come back to tableRowSelected,
		// tableChanged and tableRequestOpen.
		tblAttachment.addTableListener(this);
		
		// The sorter is applied after every reload of the rows.
		tableSorter = new DataFieldTableSorter(tblAttachment);
	}
	
    private void createPopupMenu()
	{

		// Each item only sets an action command that actionPerformed handles. Whether an item is
		// enabled is decided later, in updatePopupMenu, just before the menu appears.
		JPopupMenu popupMenu = new JPopupMenu();
		
		// check in
		checkinContentItem = new JMenuItem("Check In Content");
        checkinContentItem.setActionCommand(ACTION_CHECKIN);
        checkinContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT));
		checkinContentItem.addActionListener(this);
		popupMenu.add(checkinContentItem);

		// check out
		checkoutContentItem = new JMenuItem("Check Out Content");
        checkoutContentItem.setActionCommand(ACTION_CHECKOUT);
        // The edited-by-self overlay on the content icon marks the check-out entry.
        checkoutContentItem.setIcon(GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_CONTENT, ResourceManager.RES_ICON_EDITED_BY_SELF));
		checkoutContentItem.addActionListener(this);
		popupMenu.add(checkoutContentItem);

		// revert
		revertContentItem = new JMenuItem("Revert Content...");
        revertContentItem.setActionCommand(ACTION_REVERT);
        revertContentItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REVERT));
		revertContentItem.addActionListener(this);
		popupMenu.add(revertContentItem);

		// rename
		renameContentItem = new JMenuItem("Rename Content...");
        renameContentItem.setActionCommand(ACTION_RENAME_CONTENT);
        renameContentItem.setIcon(ResourceManager.getResource( ResourceManager.RES_ICON_CONTENT));
		renameContentItem.addActionListener(this);
		popupMenu.add(renameContentItem);

		toggleKeepRevHistoryItem = new JMenuItem("Toggle Keep Revision History");
        toggleKeepRevHistoryItem.setActionCommand(ACTION_TOGGLE_KEEP_REVISION_HISTORY);
        toggleKeepRevHistoryItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_HISTORY));
		toggleKeepRevHistoryItem.addActionListener(this);
		popupMenu.add(toggleKeepRevHistoryItem);

		// The listener makes updatePopupMenu run before each display, so the enabled states match
		// the current selection.
		popupMenu.addPopupMenuListener(this);
		tblAttachment.setPopupMenu( popupMenu );
	}

	private void createButtonPanel()
	{
		// Buttons sit at absolute y offsets 5, 30, 55 and 90, each ROW pixels high; the panel is
		// btnWidth + 20 = 170 pixels wide.
		pnlButtons = new JPanel(null);
		int btnWidth = 150;
		int pnlHeight = 200;
        Dimension size = new Dimension(btnWidth+20, pnlHeight);
        pnlButtons.setPreferredSize(size);

                
		btnAddNewContentRelation = new JButton("Attach New Content...");
		btnAddNewContentRelation.setActionCommand(ACTION_ADD_NEW_CONTENT_RELATION);
		btnAddNewContentRelation.addActionListener(this);
		btnAddNewContentRelation.setBounds(5, 5, btnWidth, ROW);
		pnlButtons.add(btnAddNewContentRelation);
		
        btnAddExistingContentRelation = new JButton("Attach Existing Content...");
        btnAddExistingContentRelation.setActionCommand(ACTION_ADD_EXISTING_CONTENT_RELATION);
        btnAddExistingContentRelation.addActionListener(this);
        btnAddExistingContentRelation.setBounds(5, 30, btnWidth, ROW);
        pnlButtons.add(btnAddExistingContentRelation);

        btnDeleteContentRelation = new JButton("Delete");
        btnDeleteContentRelation.setActionCommand(ACTION_DELETE_CONTENT_RELATION);
        btnDeleteContentRelation.addActionListener(this);
        btnDeleteContentRelation.setBounds(5, 55, btnWidth, ROW);
        btnDeleteContentRelation.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        pnlButtons.add(btnDeleteContentRelation);

        btnOpenContent = new JButton("Open Content");
        btnOpenContent.setActionCommand(ACTION_OPEN_CONTENT);
        btnOpenContent.addActionListener(this);
        btnOpenContent.setBounds(5, 90, btnWidth, ROW);
        btnOpenContent.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
        pnlButtons.add(btnOpenContent);

		// Sets the starting enabled states once all four buttons exist.
		updateButtonStates();
	}

	private void updateButtonStates()
	{
		// The two Add buttons need an owner object, while Delete and Open need a selected content.
		// Without the editable right, only Open still follows the selection.
		final boolean isContentSelected = selectedContent != null;

        if( ClientRights.isRightEnabled("Content Attachment View Editable")) {
            btnAddNewContentRelation.setEnabled(selectedObject != null);
            btnAddExistingContentRelation.setEnabled(selectedObject != null);
            btnDeleteContentRelation.setEnabled(isContentSelected);
        } else {
            btnAddNewContentRelation.setEnabled(false);
            btnAddExistingContentRelation.setEnabled(false);
            btnDeleteContentRelation.setEnabled(false);
        }

        btnOpenContent.setEnabled(isContentSelected);
	}
	
	private void updatePopupMenu()
	{
		// nothing to update without a selected content
		if(selectedContent == null) {
			checkinContentItem.setEnabled(false);
			checkoutContentItem.setEnabled(false);
			revertContentItem.setEnabled(false);
			renameContentItem.setEnabled(false);
			toggleKeepRevHistoryItem.setEnabled(false);
			return;
		}

		// The content ids of every selected row go to ContentManager.getAllowedActions in one
		// call, and its flags are applied to the items unchanged.
		selectedRows = tblAttachment.getSelectedDataFieldRows();

		List<String> contentIds = new ArrayList<>();
		for( int i=0; i<selectedRows.size(); i++ )
		{
			// get content id of attachment
	        String contentId = selectedRows.get( i ).getDataField( Repository.CONTENT_ID.getName() ).getValue();
	        contentIds.add(contentId);
		}
		
		ContentActionsAllowed actionsAllowed = ContentManager.getAllowedActions(contentIds);

        checkinContentItem.setEnabled(actionsAllowed.checkIn);
        checkoutContentItem.setEnabled(actionsAllowed.checkOut);
        revertContentItem.setEnabled(actionsAllowed.revert);
		renameContentItem.setEnabled(actionsAllowed.rename);
		toggleKeepRevHistoryItem.setEnabled(actionsAllowed.toggleKeepRevisionHistory);
	}	

	
	/**
	 * Method : setActiveDataObject
	 * @param dataObject DataObject
	 */
	public void setActiveDataObject(DataObject dataObject) {
		// do not set if not enabled
		if(!this.isEnabled()) {
			return;
		}
		
        // A null object is ignored entirely: the previous list stays and the superclass is not
        // told.
        if (dataObject == null) {
            return;
        }
        
        // Objects of another type do not change the list but are still passed to the superclass
        // below.
        if (dataObject.getDataTypeId() == dataTypeId) {
            // Selecting the same instance again does not trigger a reload.
            if (selectedObject != dataObject) {
                selectedObject = dataObject;
                selectedContent = null;
                
                // While the view is inactive only the object is stored; setActive(true) loads it
                // later.
                if (isActive()) {
                	updateAttachmentTable(dataObject);
                }
            }
        }
        
        super.setActiveDataObject(dataObject);
	}
	
	/* (non-Javadoc)
	 * @see com.galdevia.client.views.View#setEnabled(boolean)
	 */
	public void setEnabled(boolean enable) {
		// The enabled flag set here is what setActiveDataObject checks before accepting any
		// object.
		super.setEnabled(enable);
	}
	
	/**
	 * Left empty; reloads come from setActive, setActiveDataObject, actionPerformed and
	 * dataUpdated.
	 */
	public void refresh()
	{
	}
	
	public void setActive(boolean active)
	{
		super.setActive(active);

        // The selection is dropped on every activation change. On activation the stored object is
        // reloaded; if it is null, the table is just cleared.
        selectedContent = null;
		if (active) {
			updateAttachmentTable(selectedObject);
		}
	}
	
	/**
	 * Method : setEditable
	 * @param editable boolean
	 */
	public void setEditable(boolean editable) {
	}

	/**
	 * Of the component events, only resizing is handled.
	 */
	public void componentHidden(ComponentEvent arg0) {
	}
	
	public void componentMoved(ComponentEvent arg0) {
	}
	
	public void componentShown(ComponentEvent arg0) {
	}
	
	public void componentResized(ComponentEvent arg0) {
		// Lays out the rescaler's components for the new size, then repaints.
		rescaler.rescaleComponents(getSize());
		repaint();	
	}

	public void updateIfNeeded( DataObject dataObject )
	{
		// The comparison is by identity, so only these exact instances trigger a reload. An update
		// to the selected content also reloads the whole list for selectedObject.
		if(dataObject == selectedObject || dataObject == selectedContent) {
			updateAttachmentTable(selectedObject);
		}
	}

	private boolean updateAttachmentTable( DataObject dataObject )
	{
		// Clearing comes first, so no old rows remain when the method returns false for a missing
		// object, a missing connection manager or a failed task.
		tblAttachment.clearTable();
		selectedContent = null;
		updateButtonStates();
	
		// nothing to list without a selected object
		if(dataObject == null) {
			return false;
		}
	
        String dataId = dataObject.getDataId();
		// Without a connection manager the table simply stays empty.
		if (dataObject.getConnectionManager() == null) {
			return false;
		}
		ServerConnection connection = dataObject.getConnectionManager().getConection();		
		// Builds a TASK statement named ListDataContentAttachments on object "Content", filtered
		// by the owner's data id, and runs it on that object's connection.
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ListDataContentAttachments");
		statement.setObjectName("Content");
		statement.createWhereField(Repository.DATA_ID, dataId);
		boolean result = connection.executeStatement(execution);
		// On failure the execution's result messages go to the application outputter and the table
		// stays empty.
		if(result == false) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return false;
		}
	
		// Only the first result set is read. Each dataset supplies just a content id; the other
		// columns come from the object DataController returns for that id.
		MapleResultset resultset = execution.firstResultset();
		if (resultset != null) {
			for (int i = 0; i < resultset.getDatasets().size(); i++) {
				MapleDataset dataset = resultset.getDatasets().get(i);
				String contentId = dataset.getDataField( Repository.CONTENT_ID.getName() ).getValue();
                DataObject contentObject = DataController.getDataObject(contentId);
                String contentType = contentObject.getDataValue(Repository.CONTENT_TYPE );
                String contentFileName = contentObject.getDataValue( Repository.CONTENT_FILE_NAME );
                String contentRevision = contentObject.getDataValue(Repository.CONTENT_REVISION_NUMBER );
                String contentKeepRevHist = contentObject.getDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY);
                String contentCheckInDate = contentObject.getDataValue(Repository.CONTENT_CHECKED_IN_DATE);
                String contentCheckInBy = contentObject.getDataValue(Repository.CONTENT_CHECKED_IN_BY);
                String contentSize = contentObject.getDataValue(Repository.CONTENT_FILE_SIZE);

                String projPath = DataController.getFullPath( contentObject );
                // The path is cut from "/Projects/" onward; for example,
                // "a/b/Projects/P1/Docs/x.pdf" becomes "/Projects/P1/Docs/x.pdf".
                String contentPath = projPath.substring( projPath.indexOf( "/Projects/" ) );

                // DATA_ID in each row holds the owner's id, not the content's, so tableRowSelected
                // gets the owner back from any row.
                final DataObjectDeclaration row = new DataObjectDeclaration( null );
                row.declareDataField(Repository.DATA_ID, dataId );
                row.declareDataField( Repository.CONTENT_ID, contentId );
                row.declareDataField(Repository.CONTENT_FILE_NAME, contentFileName);
                // The stored type is a numeric index into CONTENT_TYPE_NAMES; a stored "2"
                // displays as CONTENT_TYPE_NAMES[2] followed by " file".
                row.declareDataField(Repository.CONTENT_TYPE, Repository.CONTENT_TYPE_NAMES[Integer.parseInt(contentType)] + " file" );
				row.declareDataField(Repository.CONTENT_REVISION_NUMBER, contentRevision);
				row.declareDataField(Repository.CONTENT_KEEP_REVISION_HISTORY, contentKeepRevHist);
				row.declareDataField(Repository.CONTENT_CHECKED_IN_DATE, contentCheckInDate);
				row.declareDataField(Repository.CONTENT_CHECKED_IN_BY, contentCheckInBy);
				row.declareDataField(Repository.CONTENT_FILE_SIZE, contentSize);
				row.declareDataField(Repository.PATH, contentPath);
                tblAttachment.addRow(true, false, row.getDataFields());
			}
		}
				
		// sort table
		tableSorter.sortTable();
		// selectedContent is still null here, so Delete and Open stay disabled until a row is
		// selected.
		updateButtonStates();
	
		return true;
	}	
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// Every command needs an owner object, so nothing happens before one has been set.
		if(selectedObject == null) {
			return;
		}
		
		String actionCommand = event.getActionCommand();
		
		// The selection is captured once for the loops below; with no rows selected, those loops
		// do nothing.
		selectedRows = tblAttachment.getSelectedDataFieldRows();
		
		if( actionCommand.equals( ACTION_ADD_NEW_CONTENT_RELATION ) ){
			DataObject attachmentFolder = ContentManager.getAttachmentFolder();
			// New attachments are uploaded into the folder ContentManager provides; if there is
			// none, only an error box is shown.
			if(attachmentFolder == null) {
				ApplicationEngine.getDesktop().outputMessageBox("Error adding attachment", "Attachment folder does not exist!" );
				return;
			}			
			// load file to be added to server
			File[] files = ContentManager.loadFileToBeAddedInFolder(attachmentFolder.getDataId());
			// A null result from the loader ends the command without uploading anything.
			if(files == null) {
				return;
			}

			// add content and attach it to the selected object
			ContentManager.addContent(attachmentFolder, files, true, contentAttachmentHandler, selectedObject);
			// The upload task uses the same server connection, so the list is not reloaded here at
			// the same time; it is reloaded when the attached object comes back updated (dataUpdated).
			return;
			
		} else if( actionCommand.equals( ACTION_ADD_EXISTING_CONTENT_RELATION ) ){
			// The selection window shows the tree under the active project's content module.
			DataObject contentModule = ProjectManager.getActiveProject().getModuleDataObject( Repository.DATA_TYPE_ID_MODULE_CONTENT );

			DataObjectTreeWindow window = new DataObjectTreeWindow(null, "Select content", contentModule, 640, 480, true );
			window.setVisible( true );
			if( window.isCanceled() ) {
				return;
			}

			List<DataObject> selObjects = window.getSelectedDataObjects();
			for( int i=0; i<selObjects.size(); i++ ) {
				DataObject contentObject = selObjects.get( i );
                // Only selected objects of the content type are attached; any other node the user
                // picked is skipped.
                if (contentObject.getDataTypeId() == Repository.DATA_TYPE_ID_CONTENT) {
                    contentAttachmentHandler.addAttachment(selectedObject, contentObject.getDataId());
                }
			}
			
		} else if( actionCommand.equals( ACTION_DELETE_CONTENT_RELATION ) ){
			// Only an explicit No cancels the command; any other answer goes on to remove the
			// attachment.
			if(ApplicationEngine.getDesktop().showYesNoDialog("Delete Attachment", "Are you sure you want to delete this attachment?", null) == ClientDesktop.OPTION_NO) {
				return;
			}

            // Only the relation for selectedContent, the last selected row, is removed, however
            // many rows are selected.
            if (selectedContent != null) {
                contentAttachmentHandler.removeAttachment(selectedObject, selectedContent.getDataId());
				selectedContent = null;
			}
										
		} else if( actionCommand.equals( ACTION_CHECKIN ) ){
			for( int i=0; i<selectedRows.size(); i++ )
			{
				// get content id of attachment
			    String contentId = selectedRows.get( i ).getDataField( Repository.CONTENT_ID.getName() ).getValue();
			    DataObject dataObject = DataController.getDataObject( contentId );
                // A row is checked in only if the user may edit it, it is not in the normal state,
                // and its modifier matches the connection's security id. Content checked out by
                // someone else is skipped.
                if( dataObject.getAccessRights().getEditRight() )
                {
                    boolean checkedOutByMe = dataObject.getConnectionManager().getSecId().equals( dataObject.getModifiedBy() );
                    boolean checkedIn = dataObject.getStatus() == Repository.DATA_STATE_NORMAL;
                    if (!checkedIn && checkedOutByMe)
                    {
                        ContentManager.checkIn( dataObject );
                    }
                }
			}
			
		} else if( actionCommand.equals( ACTION_CHECKOUT ) ){
			for( int i=0; i<selectedRows.size(); i++ )
			{
				// get content id of attachment
			    String contentId = selectedRows.get( i ).getDataField( Repository.CONTENT_ID.getName() ).getValue();
			    DataObject dataObject = DataController.getDataObject( contentId );
                // Only editable content that is in the normal (checked-in) state is checked out;
                // other rows are skipped.
                if( dataObject.getAccessRights().getEditRight() )
                {
                    boolean checkedIn = dataObject.getStatus() == Repository.DATA_STATE_NORMAL;
                    if (checkedIn)
                    {
                        ContentManager.checkOut( dataObject );
                    }
                }
			}
			
		} else if( actionCommand.equals( ACTION_REVERT ) ){
			List<DataObject> dataObjects = new ArrayList<>();
			// Revert gathers every selected row with no rights filter and hands the whole list to
			// ContentManager.revertFiles.
			for( int i=0; i<selectedRows.size(); i++ )
			{
				// get content id of attachment
			    String contentId = selectedRows.get( i ).getDataField( Repository.CONTENT_ID.getName() ).getValue();
			    DataObject dataObject = DataController.getDataObject( contentId );
			    dataObjects.add( dataObject );
			}
			ContentManager.revertFiles(dataObjects);
		
		} else if( actionCommand.equals( ACTION_OPEN_CONTENT ) ){
			List<DataObject> contentObjects = new ArrayList<>();
			// Opening changes nothing on the server, so the method returns without reloading.
			for( int i=0; i<selectedRows.size(); i++ )
			{
				// get content id of attachment
			    String contentId = selectedRows.get( i ).getDataField( Repository.CONTENT_ID.getName() ).getValue();
			    DataObject dataObject = DataController.getDataObject( contentId );
			    contentObjects.add( dataObject );
			}
			
			ContentManager.openContent(contentObjects);
			return;
		} else if( actionCommand.equals( ACTION_TOGGLE_KEEP_REVISION_HISTORY ) ){
			// the new flag is the inverse of the selected content's current flag
			boolean keepRevHist = selectedContent.getDataValueBool( Repository.CONTENT_KEEP_REVISION_HISTORY );

            // Every editable selected row gets the same value, the inverse of selectedContent's
            // flag. If that flag is true, all rows are set to false, including rows that were
            // already false.
            for (int i = 0; i < selectedRows.size(); i++)
            {
				// get content id of attachment
                String contentId = selectedRows.get( i ).getDataField( Repository.CONTENT_ID.getName() ).getValue();
                DataObject dataObject = DataController.getDataObject( contentId );

                if (dataObject.getAccessRights().getEditRight()) {
                  ContentManager.setKeepRevisionHistoryFlag(dataObject, !keepRevHist);
                }
            }

		} else if( actionCommand.equals( ACTION_RENAME_CONTENT ) ){
			// Rename acts only on selectedContent, and only if the user has edit rights on it.
			if( selectedContent.getAccessRights().getEditRight() ) {
				ContentManager.renameFile(selectedContent);
			}
		}
		
		// Commands that reach this point reload the list, which also clears selectedContent.
		updateAttachmentTable(selectedObject);
	}

	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {
	}	

    public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
    }
	
	/**
	 * Keeps the button states in line with changes in the table.
	 */
	public void tableChanged(DataFieldTable dataFieldTable) {
		updateButtonStates();
	}
    
    public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
    	// An open request opens only the first of the rows passed in.
    	DataFieldRow row = rows.get( 0 );
    	
    	DataObject contentObject = DataController.getDataObject( row.getDataField( Repository.CONTENT_ID.getName() ).getValue() );
		List<DataObject> contentObjects = new ArrayList<>();
		contentObjects.add(contentObject);
		ContentManager.openContent(contentObjects);
	}

	
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
	}

	public void tableRowSelected( DataFieldTable dataFieldTable, DataFieldRow row )
	{
		// Both ids come from the row's data fields. Because DATA_ID holds the owner's id,
		// selectedObject stays the listed object while selectedContent follows the row.
		selectedObject = DataController.getDataObject( row.getDataField( Repository.DATA_ID.getName() ).getValue() );
		selectedContent = DataController.getDataObject( row.getDataField( Repository.CONTENT_ID.getName() ).getValue() );
		updateButtonStates();
	}

	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}	

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}	

	/**
	 * The enabled states are computed from the current selection right before the menu is shown.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		updatePopupMenu();
	}
	
	/**
	 * Only updates are handled; adds, deletes and moves do not reload the list.
	 */
	public void dataChildAdded( DataObject parentDataObject, DataObject childDataObject ) {
	}

	public void dataDeleted( DataObject dataObject ) {
	}

	public void dataMoved( DataObject dataObject ) {
	}

	public void dataUpdated( DataObject dataObject ) {
		// This is how the list catches up after an upload started from "Attach New Content", once
		// the owner object is reported as updated.
		updateIfNeeded( dataObject );
	}
}
