package com.galdevia.client.wizard.translationExportTemplateWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.windowsChildWindows.DataObjectTreeWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectFoldersPanel extends JPanel 
									   implements DataFieldTable.DataFieldTableListener, ActionListener {

	private static final long serialVersionUID = 1L;
	
	private static final String ACTION_ADD_FOLDERS 	 	 = "addFolders";
	
	private static final int ROW = 20;
	
	private final int PANEL_WIDTH; 
	
	private boolean isDialogueExportTemplate;
	
	private DataObject folderObject;		// The folder where the template will be created
	private Rescaler rescaler;				// The rescaler responsible for rescaling this panel
	private DataFieldTable tblFolders; 		// The table with all the folders
	
	private boolean initialized = false;			// Becomes true when constructor has executed
	private Window parentWindow;
	
	public SelectFoldersPanel(
			Window parentWindow,
			DataObject folderObject, 
			int width, 
			boolean isDialogueExportTemplate,
			Rescaler rescaler) {
		// A null layout means every child is placed by the setBounds calls below.
		super(null);
		this.parentWindow = parentWindow;
		this.folderObject = folderObject;
		this.PANEL_WIDTH = width;
		this.isDialogueExportTemplate = isDialogueExportTemplate;
		this.rescaler = rescaler;
		// The table has to exist before the root folder can be added, so createPanel must run
		// first.
		createPanel();
		
		// Add the root folder
		byte subType = folderObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
		String folderId = ProjectManager.getProject(folderObject.getProjectId()).getRootStringFolderId(subType);
		addFolderToTable(DataController.getDataObject(folderId));		// Add root folder
		
		initialized = true;
	}
	
	// =========================================================================
	// Panel creation
	// =========================================================================
	private void createPanel() {
		int y = 5;
		JLabel[] lblSelectFolders = GuiUtil.newBigLabel(
				5, y, 
				PANEL_WIDTH, 
				"Select String Folders to export",
				this);
		rescaler.addComponent(lblSelectFolders[0], 
				true, false, false, false);
		y += 25;
	
		// Table and buttons
		tblFolders = new DataFieldTable(Repository.DATA_TYPE_ID_FOLDER);
		add(tblFolders);
		tblFolders.setBounds(5, y, PANEL_WIDTH, ROW * 9);
		tblFolders.addColumn(Repository.DATA_ID, null, 0, false);	// Contains dataIds but are never shown
		tblFolders.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
		tblFolders.addColumn(Repository.FOLDER_NAME, "Folder Name", 200, true);
		tblFolders.addColumn(Repository.DATA_OBJECT_PATH, "Path", 400, true);
		tblFolders.setupDefaultCellRenderers();
		tblFolders.setCellRenderer(0, new DataTypeIconRenderer());
		tblFolders.getColumn(0).setMinWidth(30);
		tblFolders.getColumn(0).setMaxWidth(30);
		tblFolders.addTableListener(this);
		rescaler.addComponent(tblFolders, 
				true, true, false, false);
		
		// Moves past the table: 9 rows of 20 px is 180, plus a 10 px gap.
		y += (ROW * 9) + 10;
		JButton btnAddFolders = new JButton();
		btnAddFolders.setBounds(5, y, 120, 20);
		btnAddFolders.setIcon(GuiUtil.createOverlayIcon(
				ResourceManager.RES_ICON_FOLDER, 
				ResourceManager.RES_ICON_ADD_TINY));
		btnAddFolders.setText("Add Folders...");
		btnAddFolders.setActionCommand(ACTION_ADD_FOLDERS);
		btnAddFolders.addActionListener(this);
		rescaler.addComponent(btnAddFolders, 
				false, false, false, true);
		add(btnAddFolders);
		y += 40;
		
		String information = "<html>To add new folders drag them from the system tree into the table. " +
				"To remove a folder, right-click the folder and select 'Remove'." +
				"<br>" +
				"<b>Note:</b> " +
				"Folders will be exported recursively, so child folders will automatically be exported.";
		JLabel lblInformation = new JLabel(information); 
		lblInformation.setBounds(5, y, PANEL_WIDTH, 40);
		add(lblInformation);
		rescaler.addComponent(lblInformation, 
				true, false, false, true);
		
		// Starting at y = 5, the preferred height comes to 5 + 25 + 190 + 40 = 260.
		Dimension preferredSize = new Dimension(PANEL_WIDTH - 20, y);
		this.setPreferredSize(preferredSize);
	}
	
	/**
	 * Returns all dataIds in a string, where each dataId is followed by a ¤-character
	 */
	public String getFoldersAsString() {
		// Every id gets a trailing separator: rows "a" and "b" give "a¤b¤", and an empty table
		// gives "".
		String dataIds = "";
		for (int i = 0; i < tblFolders.getRowCount(); i++) {
			dataIds += tblFolders.getRow(i, Repository.DATA_ID.getName()).getValue() + '¤';
		}
		return dataIds;
	}
	
	

	// =========================================================================
	// Callback-methods to dragged folders
	// =========================================================================
	@Override
	public void tableChanged(DataFieldTable dataFieldTable) {}
	
	@Override
	public void nodesDropped(DataFieldTable dataFieldTable,
			List<NodeData> droppedNodes) {
		// Drops onto any other table are ignored.
		if (dataFieldTable == tblFolders) {
			for (int i = 0; i < droppedNodes.size() ; i++) {
				NodeData nodeData = droppedNodes.get(i);
				DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
				addFolderToTable(dataObject);
			}
		}
	}
	
	/**
	 * Adds the folder to the table if it meets all criteria
	 * @param folderDataObject
	 */
	private void addFolderToTable(final DataObject folderDataObject) {
		
		// Check if this dataObject is a folder
		if (folderDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING) {
			return;		// Not a folder
		}
		
		// Check if this is a folder within this project
		if (!folderDataObject.getProjectId().equals(folderObject.getProjectId())) {
			ApplicationEngine.getDesktop()
			.outputMessageBox("Warning", 
					"You may not add string folders from another project!");
			return;
		}
		
		// Check that the folder's sub type matches the template (Dialogue or String)
		byte subType = folderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
		if (isDialogueExportTemplate) {
			if (subType != Repository.SUB_TYPE_DIALOGE_FOLDER) {
				// This is not a Dialogue folder
				ApplicationEngine.getDesktop().outputMessageBox("Information", 
						"<html>Sorry, the folder you dropped is a <i>String Folder</i>. " +
						"You'll have to select a <i>Dialogue folder</i> as this Export Template is meant to be used for Dialogues only.");
				return;
			}
		}
		else {
			if (subType != Repository.SUB_TYPE_STRING_FOLDER) {
				// This is not a String folder
				ApplicationEngine.getDesktop().outputMessageBox("Information", 
						"<html>Sorry, the folder you dropped is a <i>Dialogue folder</i>. " +
						"You'll have to select a <i>String folder</i> as this Export Template is not meant to be used for dialogues.");
				return;
			}
		}
		
		// Check if this folder's parent has been added to the table
		if (isParentInTable(folderDataObject)) {
			ApplicationEngine.getDesktop()
					.outputMessageBox("Parent exists", 
							"A parent folder of this folder is already in the table. No need to add this child folder, since exports are always done recursively.");
			return;
		}
		// Check if this dataObject is a parent of any of the folders in the table
		// If this is the case, a child of it exists in the table => 
		// => stop adding this parent
		for (int r = 0; r < tblFolders.getRowCount() ; r++) {
			
			// Get the parent of this folder in the table
			String childDataId = tblFolders.getRow(r, Repository.DATA_ID.getName()).getValue();
			// Each table row's ancestors are walked to see whether the new folder sits above a row
			// already in the table. The walk starts at the row's parent, so a row never matches
			// itself.
			DataObject parentDataObject = DataController.getDataObject(childDataId);
			parentDataObject = parentDataObject.getParentDataObject();
			
			// Traverse upwards in the tree of the dataObject in the table.
			// Stop if either a non-folder is hit => which means the new folder is not its parent
			// or the new folder is found among its parents
			while (true) {
				if (parentDataObject.getDataId().equals(folderDataObject.getDataId())) {
					// The new folder is a parent of a folder in the table => Cancel.
					ApplicationEngine.getDesktop().outputMessageBox("Child exists", 
							"<html>This is a parent of one of the folders that alredy is added to the table. " +
							"Exports are always done recursively," +
							"<br> therfore either remove the child from the list or select another folder.</html>");
					return;
				}
				
				if (parentDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING) {
					break;		// Not a folder anymore
				}
				
				parentDataObject = parentDataObject.getParentDataObject();
			}
		}
		
		// Insert the folder into the table, 
		// but only if it is not already in the table
		if (!tblFolders.isValueInColumn(Repository.DATA_ID, folderDataObject.getDataId())) {
			// The type id is stored in the row as text.
			Byte dataTypeId = folderDataObject.getDataTypeId();
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(Repository.DATA_ID, false, false, folderDataObject.getDataId());
			row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
			row.declareDataField(Repository.FOLDER_NAME, false, false, folderDataObject.getDataName());
			row.declareDataField(Repository.DATA_OBJECT_PATH, false, false, DataController.getPathInProject(folderDataObject));
			tblFolders.addRow(false, false, row.getDataFields());
		}
	}
	
	/**
	 * Goes upwards in the dataObject hierarchy and returns true 
	 * if any of the parent-folders are already in the table
	 */
	private boolean isParentInTable(DataObject dataObject) {
		// Recursion stops at the first ancestor whose children type is not 6 (false) or at the
		// first ancestor found in the table (true).
		DataObject parentDataObject = dataObject.getParentDataObject();
		if (parentDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING) {
			// Not a folder
			return false;
		}
		else if (!tblFolders.isValueInColumn(Repository.DATA_ID, parentDataObject.getDataId())) {
			return isParentInTable(parentDataObject);
		}
		else {
			return true;	// This is the parent
		}
	}
	
	// =========================================================================
	// Callback-methods and button actions
	// =========================================================================
	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable,
			List<DataFieldRow> rows) {}
	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable,
			DataFieldColumn column, MouseEvent e) {}
	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}
	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {}
	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}

	/**
	 * Defines the action for the Add Folders button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Ignores actions that arrive before the constructor has finished.
		if (!initialized) {
			return;
		}
		
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_ADD_FOLDERS)) {
			Project project = ProjectManager.getProject(folderObject.getProjectId());
			// The tree window opens at the root folder of the sub type this template accepts. The
			// selected folders still pass through addFolderToTable, so mixed or nested picks are
			// filtered there.
			byte subType = isDialogueExportTemplate ? Repository.SUB_TYPE_DIALOGE_FOLDER : Repository.SUB_TYPE_STRING_FOLDER;
			DataObjectTreeWindow window = new DataObjectTreeWindow(
					parentWindow, 
					"Select folders to export", 
					DataController.getDataObject(project.getRootStringFolderId(subType)),
					300, 
					300, 
					Repository.DATA_TYPE_ID_FOLDER, 
					null);
			window.setVisible(true);
			if (!window.isCanceled()) {
				List<DataObject> selectedFolders = window.getSelectedDataObjects();
				for (int i = 0; i < selectedFolders.size() ; i++) {
					addFolderToTable(selectedFolders.get(i));
				}
			}
			
		}
	}
}
