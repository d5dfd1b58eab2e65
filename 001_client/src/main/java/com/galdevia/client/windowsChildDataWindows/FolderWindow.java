package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.FolderSnapshot;
import com.galdevia.client.textCheckers.IllegalIdentifierChecker;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.AccessRightsView;
import com.galdevia.client.views.DefaultStringValuesView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class FolderWindow extends ChildDataWindow {

	private static final long serialVersionUID = 1L;
	
	private static final int WINDOW_WIDTH = 700;
	private static final int WINDOW_HEIGHT = 600;
	
	private JPanel pnlMain;
	private JTextField txtFolderName;
	private JTextField txtDescription;
	private JTextField txtChildrenDataTypeId;
	private DefaultStringValuesView defaultStringView;
	private JPanel pnlAccessRights;
	private AccessRightsView viewAccessRights;


	// Description: The constructor of the class.
	public FolderWindow(DataObject selectedDataObject) {
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		
		this.setObjectNameComponent(txtFolderName);
		
		if(isNewData()) {
			// The children data type id must not be null here, or toString throws.
			Byte childrenDataTypeId = getDataObject().getChildrenDataTypeId();
			txtChildrenDataTypeId.setText(childrenDataTypeId.toString());
			// New data fetches access rights here, because getData only fetches them for existing
			// data.
			if(viewAccessRights != null) {
				viewAccessRights.getData();
			}
		}
		
		// First try to get any possible existing data for the given dataObject.
		if (this.getData() == false) {
			// When loading fails the window is marked for disposal and never set initialized.
			disposeWindow = true;
		}
		else {
			super.setInitialized();
		}
	}
	
	
	/******************************/
	/**** INHERITED FUNCTIONS *****/
	/******************************/
	
	// Description: Binds components to their data fields.
	@Override
	protected void dataBindComponents() {
		dataBinder.addComponent(Repository.FOLDER_NAME, txtFolderName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.FOLDER_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.CHILDREN_DATA_TYPE_ID, txtChildrenDataTypeId, DataBinder.ComponentTypes.TEXT_FIELD);
	}
		
	
	// Description: Initialize the window.
	@Override
	protected void initializeWindow() {
		// Set the main icon.
		this.setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER));
		
		// Create the main tab.
		this.createMainTab();
		
		// This children data type test is repeated in setupFolderTabs and saveData, which use
		// defaultStringView without a null check. Change all three together, or those calls throw
		// on a view that was never created.
		if(this.getDataObject().getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			// Setup the tab for default values.
			this.setupDefaultStringTab();
		}
		
		// The access rights tab is always built, so viewAccessRights is set once the window is
		// initialized. getData and setWindowEditable call it without a null check.
		this.setupAccessRightsTab();

		// Add the components for the dialog.
		this.getContentPane().add(this.getTabbedPane(), BorderLayout.CENTER);
		this.getContentPane().add(this.pnlBottom, BorderLayout.SOUTH);
	}
	
	
	// Description: Setup the tabs that are connected to String Folders.
	private void setupFolderTabs() {
		
		// Check if it is a string folder.
		if(this.getDataObject().getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			
			String defaultValues;
			boolean inheritDefaults = false;
			int folderSubtype = this.getDataObject().getDataValueInt(Repository.FOLDER_SUB_TYPE);
			
			if(isNewData()) {
				defaultValues = "";
				DataObject parentObject = this.getDataObject().getParentDataObject();
				// Defaults are inherited only from a parent of this data type. Any other parent
				// leaves the defaults empty and inheritance off. The parent object must not be
				// null.
				if(parentObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
					// Parent is a string folder object so let's check the default values.
					inheritDefaults = true;	// Turn on inherit default values by default.
					defaultValues = parentObject.getDataValue(Repository.FOLDER_DEFAULT_VALUES);
				}
				
				this.defaultStringView.setStringType(folderSubtype);
			}
			else {
				// Fetch the default values.
				defaultValues = this.getDataObject().getDataValue(Repository.FOLDER_DEFAULT_VALUES);
				inheritDefaults = this.getDataObject().getDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES);
			}
			
			// Populate the default values to the defaultStringView.
			this.defaultStringView.populateDefaultValuesString(defaultValues);
			this.defaultStringView.setInheritStatus(inheritDefaults);
		}
	}

	

	// Description: Creates the main tab.
	private void createMainTab() {
		
		// Rows stack downwards: y runs 5, 25, 70, 90 and ends at 135, which becomes the panel's
		// preferred height. The width is 700 - 50 = 650.
		int y = 5;
		int width = WINDOW_WIDTH - 50;
		
		this.pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// This field is never added to a panel. It only carries the children data type id for the
		// data binder, and the constructor and clearWindow fill it.
		this.txtChildrenDataTypeId = new JTextField();

		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Folder Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 20;
		
		txtFolderName = GuiUtil.newLabeledTextField(5, y, 230, 230, "Folder Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		// Replacing the document caps input at the repository field length and drops any text set
		// before.
		txtFolderName.setDocument(new JTextFieldLimit(Repository.FOLDER_NAME.getLength()));
		rescaler.addComponent(txtFolderName, true, false, false, false);
		
		y += 45;
		JLabel[] lblInfo = GuiUtil.newBigLabel(5, y, width, "Folder Information", pnlMain);
		rescaler.addComponent(lblInfo[0], true, false, false, false);
		
		y += 20;
		txtDescription = GuiUtil.newLabeledTextField(5, y, width, width, "Description:", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtDescription.setDocument(new JTextFieldLimit(Repository.FOLDER_DESCRIPTION.getLength()));
		rescaler.addComponent(txtDescription, true, false, false, false);
		
		y += 45;
		
		// Dimension takes width and height as parameters.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		
		JScrollPane spnMain = new JScrollPane(pnlMain);
		this.addTab("Folder", spnMain);
	}
	
	
	// Description: Setup the tab for default string values.
	private void setupDefaultStringTab() {
		
		// The view is created once and reused, but the tab is added again on every call.
		if(this.defaultStringView == null) {
			// Create the working area panel for the default values.
			this.defaultStringView = new DefaultStringValuesView("", this);
			defaultStringView.setLocation(5, 20);
		}
		
		// Add a panel to the tab for displaying default string values.
		this.addTab("Default String Values", ResourceManager.getResource(ResourceManager.RES_ICON_STRING), new JScrollPane(this.defaultStringView));
	}
	
	
	// Description: Setup the tab for access rights.
	private void setupAccessRightsTab() {
		
		// Check if there is a need to create a new tab.
		if(this.pnlAccessRights == null) {
			int y = 5;
			int width = WINDOW_WIDTH - 50;
			
			this.pnlAccessRights = new JPanel(null);
			pnlAccessRights.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			
			// Add label.
			JLabel[] lblAccessRights = GuiUtil.newBigLabel(5, y, width, ApplicationEngine.getLocalText("ACCESS_RIGHTS"), pnlAccessRights);
			rescaler.addComponent(lblAccessRights[0], true, false, false, false);
			
			// The view sits at y 30 and is 200 high. The information label starts at y 240,
			// leaving a 10 pixel gap.
			y += 25;
			// Add Access Rights View.
			this.viewAccessRights = new AccessRightsView("", this);
			this.viewAccessRights.setBounds(5, y, width, 200);
			rescaler.addComponent(viewAccessRights, true, true, false, false);
			pnlAccessRights.add(this.viewAccessRights);
			
			y += 210;
			
			// Add information label.
			String information = ApplicationEngine.getLocalText("ACCESS_RIGHTS_INFO");
			JLabel lblInformation = new JLabel(information);
			lblInformation.setBounds(5, y, width, 60);
			pnlAccessRights.add(lblInformation);
			rescaler.addComponent(lblInformation, true, false, false, true);
			
			// Dimension takes width and height as parameters.
			Dimension preferredSize = new Dimension(width, y + 60);
			pnlAccessRights.setPreferredSize(preferredSize);
		}
		
		this.addTab(ApplicationEngine.getLocalText("ACCESS_RIGHTS"), 
				ResourceManager.getResource(ResourceManager.RES_ICON_SECURITY), (new JScrollPane(this.pnlAccessRights)));
	}
	
	
	// Description: Get the data for the window.
	@Override
	public boolean getData() {
		boolean result = super.getData();
		if (result) {
			if(!isNewData()) {
				// Fetch and show the access rights.
				viewAccessRights.getData();
			}

			// This runs only after the base load succeeded, so the string tab reads the stored
			// values.
			this.setupFolderTabs();
		}
		return result;
	}
	
	
	// Description: Clears the data within form.
	@Override
	protected void clearWindow() {
		super.clearWindow();
		// Refill the hidden children data type field after the base clear.
		Byte childrenDataTypeId = getDataObject().getChildrenDataTypeId();
		txtChildrenDataTypeId.setText(childrenDataTypeId.toString());
	}
	
	
	// Description: Save the data.
	@Override
	public boolean saveData() {
		DataObject dataObject = getDataObject();
		
		// The name rule is checked only for string folders inside a project with a non-empty id.
		if(dataObject.getProjectId() != null && !dataObject.getProjectId().equals("")) {
			if(dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
				// Fetch the rules for the folders.
				String rules = DataController.getDataObject(dataObject.getProjectId()).getDataValue(Repository.PROJECT_FOLDER_NAME_RULE);
				
				// The rule check sees the name as typed, before invalid characters are replaced
				// below, so a name that would only pass after replacement is still refused.
				if(!IllegalIdentifierChecker.checkIllegalIdentifier(txtFolderName.getText(), rules)) {
					// This was not allowed.
					ApplicationEngine.getOutputter().outputMessageBox("Error", "The selected folder name is not allowed!");
					return false;
				}
				// Folder allowed.
			}
		}
		
		// Replace invalid characters in the name.
		this.txtFolderName.setText(replaceInvalidCharactersInName(this.txtFolderName.getText()));
		
		// Folders other than string folders always store empty default values with inheritance
		// off.
		boolean isStringFolder = dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING;
		boolean inheritDefaultValues = false;
		String defaultFields = "";
		
		if(isStringFolder) {
			defaultFields = this.defaultStringView.generateDefaultValuesString();
			inheritDefaultValues = this.defaultStringView.getInheritStatus();
		}
		
		dataObject.setDataValue(Repository.FOLDER_DEFAULT_VALUES, defaultFields);
		dataObject.setDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES, inheritDefaultValues);
		
		// Tell the saveData function to update String folder objects with inherit ID among the changes made.
		Map<String, MapleDataField> whereFields = null;
				
		// Only an existing string folder sends a where list, built from the folders its snapshot
		// records as inheriting. New folders and other folders pass null. The snapshot must be a
		// FolderSnapshot, or the cast fails.
		if(!this.isNewData() && isStringFolder) {
			// Fetch a list of formerly inheriting folders from the folder snapshot.
			FolderSnapshot snapshot = (FolderSnapshot)dataObject.getSnapshotData();
			String inheritingFolders = snapshot.getInheritingFolders(true);
			whereFields = new HashMap<String, MapleDataField>();
			// Add the inheriting folder list to the requirements for the update.
			whereFields.put(Repository.FOLDER_ID_LIST.getName(), new MapleDataField(Repository.FOLDER_ID_LIST, inheritingFolders));
		}
				
		// Save the changes to the folder.
		boolean result = super.saveData(whereFields);
		// Access rights are saved, and the tree selection moved, only after the folder itself
		// saved.
		if (result) {
			if(this.viewAccessRights != null) {
				this.viewAccessRights.saveData();
			}
			
			
			// Select the current dataObject in the tree view.
			ApplicationEngine.getDesktop().getTreeView().selectNode(this.activeDataObject.getDataId(), true, false);
			Project project = ProjectManager.getProject(this.activeDataObject.getProjectId());
			// A folder whose project is not found is not marked loaded.
			if(project != null) {
				project.setFolderLoaded(this.activeDataObject.getDataId());
			}
		}
		return result;
	}
	
	
	@Override
	protected void setWindowEditable(boolean editable) {
		super.setWindowEditable(editable);
		this.viewAccessRights.setEditable(editable);
		
		// The default string view exists only for string folders.
		if(this.defaultStringView != null) {
			this.defaultStringView.setEditable(editable);
		}
	}
}
