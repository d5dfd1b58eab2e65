/*
 * Builds an internal window for editing a translation export template, a data object whose parent
 * folder decides whether it targets dialogue folders or ordinary string folders. Five tabs collect
 * the template name and description, the columns to export, the source folders, include and
 * exclude custom-field match values, and export options. getData loads each stored field into its
 * tab with initialized cleared, so the table and action listeners that check that flag ignore
 * events fired while loading. saveData writes every tab back into the data object as strings
 * before handing off to the superclass. Folders reach the table by drag-and-drop, the tree picker
 * or loading, and all three routes go through addFolderToTable's checks.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.windowsChildWindows.DataObjectTreeWindow;
import com.galdevia.client.wizard.translationExportTemplateWizard.SelectExportColumnsPanel;
import com.galdevia.client.wizard.translationExportTemplateWizard.SelectExportOptionsPanel;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class ExportTemplateWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener, ChangeListener, TableModelListener {

	// -------------------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	/**
	 * Preferred window size passed to the superclass; WINDOW_WIDTH is also handed to the column
	 * and option panels.
	 */
	private static final int				WINDOW_WIDTH							= 700, WINDOW_HEIGHT = 500;
	/**
	 * Action commands: ACTION_ADD_FOLDERS comes from the folder tab's button, ACTION_DATA_CHANGED
	 * from the export options panel; both are dispatched in actionPerformed.
	 */
	private static final String			ACTION_ADD_FOLDERS			= "addFolders", ACTION_DATA_CHANGED = "dataChanged";
	
	/**
	 * Tab indices that match the order in which initializeWindow adds the tabs (properties,
	 * columns, folders, then match and options at 3 and 4); reordering the create calls would make
	 * these constants point at the wrong tabs.
	 */
	protected final static int TAB_SET_PROPERTIES = 0, TAB_SELECT_COLUMNS = 1, TAB_SELECT_FOLDERS = 2;					


	
	// -------------------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------------------
	protected JTabbedPane tabbedPane;
	/**
	 * Absolute-layout panel holding the folder table, the add button and the help text.
	 */
	private	JPanel pnlSelectFolders;
	/**
	 * Folder table whose rows are the folders to export; its DATA_ID column is what gets saved and
	 * what the duplicate, parent and child checks look up.
	 */
	private	DataFieldTable tblFolders;
	/**
	 * Column-selection panel; it may be disabled by the constructor when an existing export of
	 * this template is waiting for import.
	 */
	private	SelectExportColumnsPanel pnlSelectColumns;
	private	JPanel pnlProperties;
	private JTextField txtExportTemplateName;
	private JTextArea txtDescription;
	/**
	 * Panel holding the include and exclude match tables.
	 */
	private	JPanel pnlMatchPanel;
	/**
	 * Match tables keep three model columns (custom field id, name, match value), but only the
	 * last two are visible.
	 */
	private	JTable tblMatchInclude, tblMatchExclude;
	private SelectExportOptionsPanel pnlExportOptions;
	/**
	 * True when the template's parent folder is a dialogue folder; addFolderToTable and the tree
	 * picker use it to accept only folders of the matching sub type.
	 */
	private boolean isDialogueExportTemplate = false;

	
	
	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	public ExportTemplateWindow(DataObject dataObject) {
		// The code that follows uses txtExportTemplateName and pnlSelectColumns, so those
		// components must already exist once the super constructor returns.
		super(dataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtExportTemplateName);
		// The parent folder's sub type decides the template kind, e.g. a template created inside a
		// dialogue folder only accepts dialogue folders.
		byte folderSubType = dataObject.getParentDataObject().getDataValueByte(Repository.FOLDER_SUB_TYPE);
		isDialogueExportTemplate = (folderSubType == Repository.SUB_TYPE_DIALOGE_FOLDER);
		if (!isNewData()) {
			// If loading the stored values fails, the window is flagged for disposal and
			// setInitialized is never reached.
			if (!getData()) {
				disposeWindow = true;
				return;
			}
			
			// Exports under this template are searched; the first one found waiting for import is
			// enough to lock the columns, so the loop stops there.
			List<DataObject> listOfExports  = dataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_TRANSLATION_EXPORT, null, true); 
			for (int i = 0; i < listOfExports.size(); i++) {
				DataObject exportDataObject = listOfExports.get(i);
				int status = exportDataObject.getDataValueInt(Repository.TRANSLATION_EXPORT_STATUS);
				if (status == Repository.EXPORT_STATUS_WAITING_FOR_IMPORT) {
					pnlSelectColumns.setEnabled(false); // An export with this status locks the column selection
					break;
				}
			}
			
		} else {
			// A new template starts with its tabs disabled.
			setTabsEnabled(false);
			pnlSelectColumns.selectMandatoryColumns(); // Select the mandatory fields by default
		}
		// Marks the window ready; before this, actionPerformed and the model listener ignore
		// events.
		super.setInitialized();
	}

	
	
	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	protected void dataBindComponents() {
		// Only the name is bound to the data binder; description, folders, columns, match values
		// and options are read and written by hand in getData and saveData.
		dataBinder.addComponent(Repository.EXPORT_TEMPLATE_NAME, txtExportTemplateName, DataBinder.ComponentTypes.TEXT_FIELD);		
	}

	
	
	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	protected void initializeWindow() {
		// Builds the window's components; the five create calls add their tabs in the order the
		// TAB_ constants assume.
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_EXPORT));
		
		tabbedPane = new JTabbedPane();
		createPropertiesPanel();
		// The columns panel must exist before the options panel is built, because
		// createSelectExportOptionsPanel passes it the selected-columns table.
		createSelectColumnsPanel();
		createSelectFoldersPanel();
		createMatchPanel();
		createSelectExportOptionsPanel();
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	    // The change listener is added after all tabs exist, so tab switches re-run updateButtons.
	    tabbedPane.addChangeListener(this);
	    updateButtons();
	}
	
	
	
	// -------------------------------------------------------------------------------------
	// Create 'Select Columns' panel
	// -------------------------------------------------------------------------------------
	private void createSelectColumnsPanel() {
		// The dialogue flag is computed here from the parent folder rather than read from
		// isDialogueExportTemplate; the target language id passed in may be null when the
		// template's language is not a project language.
		pnlSelectColumns = new SelectExportColumnsPanel(WINDOW_WIDTH, getDataObject().getParentDataObject().getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER, findTargetLanguageId(), rescaler);
		// Column changes report to tableChanged(DataFieldTable), which marks the data changed and
		// refreshes the option comboboxes.
		pnlSelectColumns.addTableListener(this);
		JScrollPane spnMain = new JScrollPane(pnlSelectColumns);
		tabbedPane.addTab("Select columns", spnMain);
	}



	// -------------------------------------------------------------------------------------
	// Create 'Export options' panel
	// -------------------------------------------------------------------------------------
	private void createSelectExportOptionsPanel() {
		// The options panel shares the columns panel's selected-columns table instead of a copy,
		// so its choices follow the current column selection.
		pnlExportOptions = new SelectExportOptionsPanel(WINDOW_WIDTH, pnlSelectColumns.tblSelectedColumns);
		pnlExportOptions.addActionListener(this, ACTION_DATA_CHANGED);
		JScrollPane spnMain = new JScrollPane(pnlExportOptions);
		tabbedPane.addTab("Export options", spnMain);
	}



	// --------------------------------------------------------------------------------------------------------------------
	// Create the tab for selecting export folders
	// --------------------------------------------------------------------------------------------------------------------
	private void createSelectFoldersPanel() {
		// Absolute layout: y grows by each component's height plus a gap, and its final value
		// becomes the panel's preferred height so the scroll pane can scroll.
		int y = 5, x = 5, width = 650;		
		pnlSelectFolders = new JPanel(null);
		pnlSelectFolders.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));		
		JLabel[] lblSelectFolders = GuiUtil.newBigLabel(x, y, width, "Select String Folders to export", pnlSelectFolders);
		rescaler.addComponent(lblSelectFolders[0], true, false, false, false);
		y += 25;
		
		// Drops onto this table reach nodesDropped, and its changes reach
		// tableChanged(DataFieldTable), through the listener added below.
		tblFolders = new DataFieldTable(Repository.DATA_TYPE_ID_FOLDER);
		pnlSelectFolders.add(tblFolders);
		tblFolders.setBounds(x, y, width, 180);
		// The data id column has no header and zero width; getFoldersAsString and the duplicate,
		// parent and child checks read it by name.
		tblFolders.addColumn(Repository.DATA_ID, null, 0, false);
		tblFolders.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
		tblFolders.addColumn(Repository.FOLDER_NAME, "Folder Name", 200, true);
		tblFolders.addColumn(Repository.DATA_OBJECT_PATH, "Path", 400, true);		
		tblFolders.setupDefaultCellRenderers();
		tblFolders.setCellRenderer(0, new DataTypeIconRenderer());
		tblFolders.getColumn(0).setMinWidth(30);
		tblFolders.getColumn(0).setMaxWidth(30);
		tblFolders.addTableListener(this);
		rescaler.addComponent(tblFolders, true, true, false, false);
		y += 190;
		
		// Add folders button
		JButton btnAddFolders = new JButton();		
		btnAddFolders.setBounds(x, y, 120, 20);
		btnAddFolders.setIcon(GuiUtil.createOverlayIcon(ResourceManager.RES_ICON_FOLDER.intValue(), ResourceManager.RES_ICON_ADD_TINY.intValue()));
		btnAddFolders.setText("Add Folders...");
		btnAddFolders.setActionCommand(ACTION_ADD_FOLDERS);
		btnAddFolders.addActionListener(this);
		rescaler.addComponent(btnAddFolders, false, false, false, true);
		pnlSelectFolders.add(btnAddFolders);
		y += 40;
		
		// Describes the drag-and-drop and right-click removal, and says exports are recursive,
		// which is why addFolderToTable rejects nested folders.
		String information = "<html>To add new folders drag them from the system tree into the table. To remove a folder, right-click " +
												 "the folder and select 'Remove'.<br><b>Note:</b> Folders will be exported recursively, so child folders will " +
												 "automatically be exported.";
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(x, y, width, 40);
		pnlSelectFolders.add(lblInformation);		
		rescaler.addComponent(lblInformation, true, false, false, true);
		
		// Preferred height is the y reached after the last component, 5 + 25 + 190 + 40 = 260.
		Dimension preferredSize = new Dimension(width, y);
		pnlSelectFolders.setPreferredSize(preferredSize);
		JScrollPane spnMain = new JScrollPane(pnlSelectFolders);
		tabbedPane.addTab("Select folders", spnMain);
	}

	
	
	// --------------------------------------------------------------------------------------------------------------------
	// Create the tab for specifying template properties
	// --------------------------------------------------------------------------------------------------------------------
	private void createPropertiesPanel() {
		int y = 5, x = 5, width = 650;		
		pnlProperties = new JPanel(null);
		pnlProperties.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));		
		JLabel[] lblSelectFolders = GuiUtil.newBigLabel(x, y, width, "Export Template Name (Required)", pnlProperties);
		rescaler.addComponent(lblSelectFolders[0], true, false, false, false);
		y += 25;
		
		txtExportTemplateName = GuiUtil.newLabeledTextField(x, y, 300, 300, "Template Name:", "", pnlProperties, true, GuiUtil.txVERTICAL);
		// Typing is capped at the declared length of the name field so the saved value fits the
		// repository field.
		txtExportTemplateName.setDocument(new JTextFieldLimit(Repository.EXPORT_TEMPLATE_NAME.getLength().intValue()));
		// Key releases go to keyReleased, which re-evaluates the OK button on every keystroke.
		txtExportTemplateName.addKeyListener(this);
		y += 60;
	
		JLabel[] lblDescription = GuiUtil.newBigLabel(x, y, width, "Template Description (Optional)", pnlProperties);
		rescaler.addComponent(lblDescription[0], true, false, false, false);
		y += 25;
		
		JLabel lblDesc = new JLabel("<html><b>Description:</b></html>");
		lblDesc.setBounds(x, y, 120, 20);
		pnlProperties.add(lblDesc);
		y += 20;
		
		txtDescription = new JTextArea();
		txtDescription.setWrapStyleWord(true);
		txtDescription.setLineWrap(true);
		// Description edits also reach keyReleased, so the superclass sees them as typing.
		txtDescription.addKeyListener(this);
		JScrollPane spnDescription = new JScrollPane(txtDescription);
		spnDescription.setBounds(x, y, 500, 60);
		rescaler.addComponent(spnDescription, true, true, false, false);
		pnlProperties.add(spnDescription);
		y += 80;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlProperties.setPreferredSize(preferredSize);
		JScrollPane spnMain = new JScrollPane(pnlProperties);
		tabbedPane.addTab("Template Properties", spnMain);		
	}



	// -------------------------------------------------------------------------------------
	// Create 'Custom Match' panel
	// -------------------------------------------------------------------------------------
	private void createMatchPanel() {
		// Two match tables built the same way; an include row limits the export to strings whose
		// custom field equals its value, an exclude row removes matching strings.
		int y = 5, x = 5, width = 650;		
		pnlMatchPanel = new JPanel(null);
		pnlMatchPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JLabel[] lblMatch = GuiUtil.newBigLabel(x, y, width, "INCLUDE only strings where custom field value match", pnlMatchPanel);
		rescaler.addComponent(lblMatch[0], true, false, false, false);
		y += 25;

		// The custom field id column stays in the model but is hidden from view
		String[] columnNames = { "customId", "Field Name", "Match Value" };
		// Tables start empty; populateCustomMatchTable adds one row per project custom field.
		Object[][] data = {};
		DefaultTableModel modelMatch = new DefaultTableModel(data, columnNames);
		// Row additions and cell edits reach tableChanged(TableModelEvent), which only marks the
		// data changed after initialization.
		modelMatch.addTableModelListener(this);
		tblMatchInclude = new JTable(modelMatch);
		tblMatchInclude.setFillsViewportHeight(true);
		tblMatchInclude.setCellSelectionEnabled(false);
		// Removing view column 0 hides the custom id but leaves it in the model, so view indices
		// shift: view 0 is Field Name and view 1 is Match Value, while model code still reads the
		// id at 0 and the value at 2.
		tblMatchInclude.removeColumn(tblMatchInclude.getColumnModel().getColumn(0));
		tblMatchInclude.getColumnModel().getColumn(0).setPreferredWidth(200);
		tblMatchInclude.getColumnModel().getColumn(1).setPreferredWidth(100);
		tblMatchInclude.getColumnModel().getColumn(1).setCellRenderer(new MatchTableCellRenderer());		
			
		JScrollPane scrollPane = new JScrollPane(tblMatchInclude);
		scrollPane.setBounds(x, y, 300, 150);
		rescaler.addComponent(scrollPane, true, false, false, false);
		pnlMatchPanel.add(scrollPane);
		// Rows are added once at build time; getData later fills only their match values.
		populateCustomMatchTable(tblMatchInclude);
		y += 170;
		
		lblMatch = GuiUtil.newBigLabel(x, y, width, "EXCLUDE strings where custom field value match", pnlMatchPanel);
		rescaler.addComponent(lblMatch[0], true, false, false, false);		
		y += 25;
		
		// The custom field id column stays in the model but is hidden from view
		DefaultTableModel modelDontMatch = new DefaultTableModel(data, columnNames);
		modelDontMatch.addTableModelListener(this);
		tblMatchExclude = new JTable(modelDontMatch);
		tblMatchExclude.setFillsViewportHeight(true);
		tblMatchExclude.setCellSelectionEnabled(false);
		tblMatchExclude.removeColumn(tblMatchExclude.getColumnModel().getColumn(0));
		tblMatchExclude.getColumnModel().getColumn(0).setPreferredWidth(200);
		tblMatchExclude.getColumnModel().getColumn(1).setPreferredWidth(100);
		tblMatchExclude.getColumnModel().getColumn(1).setCellRenderer(new MatchTableCellRenderer());		
						
		scrollPane = new JScrollPane(tblMatchExclude);
		scrollPane.setBounds(x, y, 300, 150);
		rescaler.addComponent(scrollPane, true, false, false, false);
		pnlMatchPanel.add(scrollPane);
		populateCustomMatchTable(tblMatchExclude);
		y += 170;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlMatchPanel.setPreferredSize(preferredSize);
		JScrollPane spnMain = new JScrollPane(pnlMatchPanel);
		tabbedPane.addTab("Custom Match", spnMain);		
	}



	/**
	 * OK is enabled only when the trimmed name is non-empty and at least one folder is in the
	 * table, e.g. a name of three spaces keeps it disabled.
	 */
	private void updateButtons() {
		if (txtExportTemplateName.getText().trim().equals("")) {
			btnOk.setEnabled(false);
		}
		else if (tblFolders.getRowCount() == 0) {
		  btnOk.setEnabled(false);
	  }
		else {		
			btnOk.setEnabled(true);
		}
	}
	
	
	
	
  // -------------------------------------------------------------------------------------
  private void populateCustomMatchTable(JTable table) {
		// Uses the active project, while findTargetLanguageId and actionPerformed look up the
		// template's own project.
		Project project = ProjectManager.getActiveProject();
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		
		List<String> customFields = project.getCustomFields();
		for (int i = 0; i < customFields.size(); i++) {
			String customId = customFields.get(i);
			DataObject custDataObject = DataController.getDataObject(customId);
			// Custom field ids that no longer resolve to a data object are skipped, so the table
			// can have fewer rows than the project list.
			if (custDataObject != null) {
				CustomFieldSnapshot cutomField = (CustomFieldSnapshot)custDataObject.getSnapshotData();			
				String customFieldName = cutomField.getCustomFieldName();
				// The match value starts as the empty string, which getMatchFields treats as "no
				// condition" and leaves out of the saved string.
				model.addRow(new Object[] { customId, customFieldName, "" });
			}
		}
  }
	

		
	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public boolean getData() {
		// Cleared while loading so the model listener and tableChanged(DataFieldTable) do not
		// treat restored values as user changes or refresh the option combos.
		initialized = false;
		super.getData();
		String folders = getDataObject().getDataField(Repository.EXPORT_TEMPLATE_FOLDERS).getValue();
		// Each stored folder id goes through addFolderToTable, so loaded folders pass the same
		// checks as dropped ones.
		getFoldersFromString(folders);
		String description = getDataObject().getDataField(Repository.EXPORT_DESCRIPTION).getValue();
		txtDescription.setText(description);
		findTargetLanguageId();
		String columns = getDataObject().getDataField(Repository.EXPORT_TEMPLATE_COLUMNS).getValue();
		// Columns are restored before the export options, whose panel was built around the
		// selected-columns table.
		pnlSelectColumns.setupColumnsFromString(columns);
		String matchInclude = getDataObject().getDataField(Repository.EXPORT_TEMPLATE_MATCH_INCLUDE).getValue();
		setMatchValues(tblMatchInclude, matchInclude);
		String matchExclude = getDataObject().getDataField(Repository.EXPORT_TEMPLATE_MATCH_EXCLUDE).getValue();
		setMatchValues(tblMatchExclude, matchExclude);
		String exportOptions = getDataObject().getDataField(Repository.EXPORT_TEMPLATE_EXPORT_OPTIONS).getValue();
		pnlExportOptions.setupExportOptions(exportOptions);
		// Each load finishes on the properties tab.
		tabbedPane.setSelectedIndex(TAB_SET_PROPERTIES);
		// Always returns true; the constructor's disposal branch is not taken through this method.
		initialized = true;
		return true;
	}
	
	
	
	// -------------------------------------------------------------------------------------
	// Separated string with each match value
	// -------------------------------------------------------------------------------------
	private void setMatchValues(JTable table, String matchValues) {
		// An empty stored string means no match values were saved, and every value stays blank.
		if (matchValues.length() == 0) return;
		// Format written by getMatchFields: entries end with §, and id and value are joined by ¤,
		// e.g. "A¤x§B¤y§" gives entries "A¤x" and "B¤y".
		String[] array = matchValues.split("§");
		
	  try {
	    DefaultTableModel model = (DefaultTableModel)table.getModel();
		  for (int row = 0; row < model.getRowCount(); row++) {
		  	// The hidden model column 0 holds the custom field id used to match stored entries.
		  	String customId = (String)model.getValueAt(row, 0);
		  	for (int j = 0; j < array.length; j++) {
		  		String[] match = array[j].split("¤");
				  // Stored entries whose id has no row are ignored, and rows without an entry stay
				  // blank.
				  if (customId.equals(match[0])) {
				  	model.setValueAt(match[1], row, 2);
				  }
		  	}
		  }
	  } 
	  catch (Exception ex) {
	  }
  }


	
	// -------------------------------------------------------------------------------------
	// Find the target language
	// -------------------------------------------------------------------------------------
	private String findTargetLanguageId() {
		// Language and country codes are read from the template's data object and resolved through
		// its project.
		String languageCode = getDataObject().getDataField(Repository.LANGUAGE_CODE).getValue();
		String countryCode = getDataObject().getDataField(Repository.COUNTRY_CODE).getValue();
		Project project = ProjectManager.getProject(activeDataObject.getProjectId());
		List<String> projectLanguages = project.getProjectLanguages();
		
		// The matching project language must also appear in the project's language list; in every
		// other case the result is null.
		LanguageSnapshot language = project.getProjectLanguage(languageCode, countryCode);
		if (language != null) {
  		String languageId = language.getLanguageId();
			// Check if the translation language is in the list of the project languages
			for (int i = 0; i < projectLanguages.size(); i++) {
				if (projectLanguages.get(i).equals(languageId)) {
					return languageId;
				}
			}
			return null;
		}
		else {
			return null;
		}
  }



	// -------------------------------------------------------------------------------------
	// Populate the folders table from a string list of data ids
	// -------------------------------------------------------------------------------------
	private void getFoldersFromString(String folders) {
		// Ids are separated by ¤ as written by getFoldersAsString; ids that no longer resolve are
		// skipped.
		List<String> listOfValues = StringUtility.getSeparatedStringList(folders, '¤');
		for (int i = 0; i < listOfValues.size(); i++) {
			DataObject dataObject = DataController.getDataObject(listOfValues.get(i));
			if (dataObject != null) {
				addFolderToTable(dataObject);
			}
		}
  }



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public boolean saveData() {
		// All values are collected before any field is written; getMatchFields first commits any
		// cell still being edited.
		String folders = getFoldersAsString();
		String columns = pnlSelectColumns.generateColumnDefinitionString();
		String matchInclude = getMatchFields(tblMatchInclude);
		String matchExclude = getMatchFields(tblMatchExclude);
		String exportOptions = pnlExportOptions.getExportOptions();
		getDataObject().setDataValue(Repository.EXPORT_TEMPLATE_FOLDERS, folders);
		getDataObject().setDataValue(Repository.EXPORT_TEMPLATE_COLUMNS, columns);
		getDataObject().setDataValue(Repository.EXPORT_DESCRIPTION, txtDescription.getText());
		getDataObject().setDataValue(Repository.EXPORT_TEMPLATE_MATCH_INCLUDE, matchInclude);
		getDataObject().setDataValue(Repository.EXPORT_TEMPLATE_MATCH_EXCLUDE, matchExclude);
		getDataObject().setDataValue(Repository.EXPORT_TEMPLATE_EXPORT_OPTIONS, exportOptions);
		// The superclass save runs only after every hand-managed field has been written into the
		// data object.
		return super.saveData();
	}



	// -------------------------------------------------------------------------------------
	// Format each match value
	// -------------------------------------------------------------------------------------
	private String getMatchFields(JTable table) {
		// Builds "id¤value§" for each row with a non-empty value, e.g. rows (A, "x") and (B, "")
		// give "A¤x§".
		StringBuffer matchFields = new StringBuffer("");
		CellEditor cellEditor = table.getCellEditor();
    if (cellEditor != null) {
    	// Stopping the editor commits a value still being typed into the model; without it the
    	// last edit would not be saved.
    	cellEditor.stopCellEditing();
		}
		
		try {
  		DefaultTableModel model = (DefaultTableModel)table.getModel();
			for (int row = 0; row < model.getRowCount(); row++) {
			  String customId = (String)model.getValueAt(row, 0);
			  String value = (String)model.getValueAt(row, 2);
			  if (!"".equals(value)) {
			  	matchFields.append(customId + '¤' + value + '§');
			  }
			}
		} 
		catch (Exception ex) {
		}
	  // An empty result means no match conditions for this table.
	  return matchFields.toString();
  }



	// -------------------------------------------------------------------------------------
	// Return a string consisting of Data Id:s separated with ¤
	// -------------------------------------------------------------------------------------
	private String getFoldersAsString() {
		String dataIds = "";
	  for (int i = 0; i < tblFolders.getRowCount(); i++) {
	  	// Each id is followed by ¤, including the last, e.g. two folders give "id1¤id2¤".
	  	dataIds += tblFolders.getRow(i, Repository.DATA_ID.getName()).getValue() + '¤';
	  }
		return dataIds;
  }



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
		// Only drops onto the folder table are handled; each dropped node passes the checks in
		// addFolderToTable.
		if (dataFieldTable == tblFolders) {			
			for (int i = 0; i < droppedNodes.size(); i++) {
				NodeData nodeData = droppedNodes.get(i);
				DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
				addFolderToTable(dataObject);
			}
			// The OK button and dirty flag are updated after every drop, even if every folder was
			// rejected.
			updateButtons();
			setDataChanged(true);
		}
	}
	
	
	
	// -------------------------------------------------------------------------------------
	// Add a folder to the table
	// -------------------------------------------------------------------------------------
	private void addFolderToTable(DataObject folderDarraObject) {
		// Only folders whose children are strings can be added; anything else is skipped without a
		// message.
		if (folderDarraObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING) {
			return;
		}
		
		// Folders from another project are rejected with a warning.
		if (!folderDarraObject.getProjectId().equals(getDataObject().getProjectId())) {
			ApplicationEngine.getDesktop().outputMessageBox("Warning", "You may not add string folders from another project!");
			return;
		}
		
		byte subType = folderDarraObject.getDataValueByte(Repository.FOLDER_SUB_TYPE); 
		// The folder's sub type must match the template kind: dialogue templates accept only
		// dialogue folders, others only string folders.
		if (isDialogueExportTemplate) {
			if (subType != Repository.SUB_TYPE_DIALOGE_FOLDER) {
		    ApplicationEngine.getDesktop().outputMessageBox("Information", "<html>Sorry, the folder you dropped is a <i>String Folder</i>. You'll have to select a <i>Dialogue folder</i> as this Export Template is meant to be used for Dialogues only.");
				return;
	    }	
		}
		else {
			if (subType != Repository.SUB_TYPE_STRING_FOLDER) {
		    ApplicationEngine.getDesktop().outputMessageBox("Information", "<html>Sorry, the folder you dropped is a <i>Dialogue folder</i>. You'll have to select a <i>String folder</i> as this Export Template is not meant to be used for dialogues.");
				return;
	    }	
		}
		
		// Exports are recursive, so a folder below one already in the table would be redundant.
		if (isParentInTable(folderDarraObject)) {
			ApplicationEngine.getDesktop().outputMessageBox("Parent exists", "A parent folder of this folder is already in the table. No need to add this child folder, since exports are always done recursively.");
			return;
		}
		
		// Check if a child exists
		for (int r = 0; r < tblFolders.getRowCount(); r++) {
			String childDataId = tblFolders.getRow(r, Repository.DATA_ID.getName()).getValue();
			DataObject parentDataObject = DataController.getDataObject(childDataId);
			parentDataObject = parentDataObject.getParentDataObject();
			while (!parentDataObject.getDataId().equals(folderDarraObject.getDataId())) {
				if (parentDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING) {
					break;
				}
				else {
					parentDataObject = parentDataObject.getParentDataObject();
				}
			}
			// After the walk, a match here means the new folder is an ancestor of an existing row.
			if (parentDataObject.getDataId().equals(folderDarraObject.getDataId())) {
				ApplicationEngine.getDesktop().outputMessageBox("Child exists", "<html>This is a parent of one of the folders that alredy is added to the table. Exports are always done recursively,<br> therfore either remove the child from the list or select another folder.</html>");
				return;
			}
		}
		
		// The same folder already in the table is skipped silently.
		if (!tblFolders.isValueInColumn(Repository.DATA_ID, folderDarraObject.getDataId())) {
			Byte dataTypeId = folderDarraObject.getDataTypeId();
			// The row's four fields match the table's four columns in order: data id, type (for
			// the icon), name, path.
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(Repository.DATA_ID, false, false, folderDarraObject.getDataId());
			row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
			row.declareDataField(Repository.FOLDER_NAME, false, false, folderDarraObject.getDataName());
			row.declareDataField(Repository.DATA_OBJECT_PATH, false, false, DataController.getPathInProject(folderDarraObject));
			tblFolders.addRow(false, false, row.getDataFields());
		}
  }	
	
		

	// -------------------------------------------------------------------------------------
	// Returns true if a parent resides in the table
	// -------------------------------------------------------------------------------------
	private boolean isParentInTable(DataObject dataObject) {
		// Recursive walk up the tree: false at the first ancestor that does not hold strings, true
		// at the first string-folder ancestor in the table. E.g. for A/B/C with A in the table, C
		// checks B, then A, and returns true.
		DataObject parentDataObject = dataObject.getParentDataObject();
		if (parentDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING) {
			return false;
		}
		if (!tblFolders.isValueInColumn(Repository.DATA_ID, parentDataObject.getDataId())) {
			return isParentInTable(parentDataObject);
		}
		return true;
	}
	
	

	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public void tableChanged(DataFieldTable dataFieldTable) {
		// Fired by the folder table and the column panel; marks the data changed even during
		// loading, but the option combos are refreshed only after initialization.
		setDataChanged(true);
		if (initialized) {
			pnlExportOptions.populatedComboboxes();
		}
  }



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
  }



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
  public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e) {
  }



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
  public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
  }



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
  }



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
  }



  // -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------  
	public void keyReleased(KeyEvent e) {
		// Runs after the superclass has handled the key, so OK follows the name as it is typed.
		super.keyReleased(e);
		updateButtons();
	}



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------  
	public void stateChanged(ChangeEvent e) {
		// Switching tabs re-evaluates the OK button.
		updateButtons();
	}



	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------  
  public void tableChanged(TableModelEvent e) {
    // Fired by the match table models; ignored until initialization so rows added while building
    // and loading do not mark the data changed.
    if (initialized) {
      setDataChanged(true);
    }
  }

	
	
	// -------------------------------------------------------------------------------------
	// SUPER:
	// -------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {
		// Events before initialization are dropped entirely, including the superclass call at the
		// end.
		if (!initialized) return;
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_ADD_FOLDERS)) {			
			// The picker opens at the project's root folder of the sub type matching this
			// template, so it starts in dialogue folders for dialogue templates.
			Project project = ProjectManager.getProject(getDataObject().getProjectId());
			byte subType = Repository.SUB_TYPE_STRING_FOLDER;			
			if (isDialogueExportTemplate) {
				subType = Repository.SUB_TYPE_DIALOGE_FOLDER;
			}		
			DataObjectTreeWindow window = new DataObjectTreeWindow(this, "Select folders to export", DataController.getDataObject(project.getRootStringFolderId(subType)), 300, 300, Repository.DATA_TYPE_ID_FOLDER, null);
			window.setVisible(true);
			// Selected folders pass the same checks as dropped ones; the data is marked changed
			// whenever anything was selected, even if every folder was rejected.
			if (!window.isCanceled()) {
				List<DataObject> selectedFolders = window.getSelectedDataObjects();
				for (int i = 0; i < selectedFolders.size(); i++) {
					addFolderToTable(selectedFolders.get(i));
				}
				if (selectedFolders.size() > 0) {
					setDataChanged(true);					
				}
			}
		}
		else if (actionCommand.equals(ACTION_ADD_FOLDERS) || actionCommand.equals(ACTION_DATA_CHANGED)) {
			setDataChanged(true);
		}
		// Every command, including the two handled above, is then passed to the superclass.
		super.actionPerformed(e);
	}
	
	
	
}
