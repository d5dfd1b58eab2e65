/*
 * Builds a multi-pane wizard that creates one translation export template per selected language
 * inside the given folder. The constructor builds the name/description pane and five selection
 * panes, then adds them in a fixed order that the index constants rely on. While the user moves
 * through the panes, updateButtonStates gates Next and Finish, and key releases and table changes
 * re-run it. On finish, finishWizard reads every pane once, builds an unsaved data object per
 * language, and inserts them all with a single call. If no language is left to offer, setVisible
 * shows a message and disposes the wizard instead of opening it.
 */
package com.galdevia.client.wizard.translationExportTemplateWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.wizard.Wizard;
import com.galdevia.server.common.Repository;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TranslationExportTemplateWizard 
									  extends Wizard 
									  implements KeyListener, DataFieldTable.DataFieldTableListener {

	private static final long serialVersionUID = 1L;
	
	// Panel indexes
	public static final int IDX_LANGUAGES_PANE 		= 0;
	public static final int IDX_COLUMNS_PANE 		= 1;
	public static final int IDX_FOLDER_PANE 		= 2;
	public static final int IDX_CUSTOM_MATCH_PANE 	= 3;
	public static final int IDX_EXPORT_OPTIONS_PANE = 4;
	
	// General settings
	public static final int WINDOW_WIDTH 	= 700;
	public static final int WINDOW_HEIGHT 	= 500;
	
	protected static final int ROW = 20;
	
	// Placeholder in the template name that is replaced by the language name
	public static final String LANGUAGE_NAME_VAR = "<$languageName$>"; 
	
	// The panel that enables the user to select which variables to export
	private SelectExportColumnsPanel selectExportColumnsPanel;
	private SelectExportLanguagesPanel selectExportLanguagesPanel;
	private SelectFoldersPanel selectFoldersPanel;
	private SelectCustomMatchPanel selectCustomMatchFieldsPanel;
	private SelectExportOptionsPanel selectExportOptionsPanel;
	
	/**
	 * Pane holding the required template name and the optional description; it is built by
	 * createPropertiesPanel and added as the last pane.
	 */
	private JPanel pnlProperties; 
	private JTextField txtExportTemplateName;
	private JTextArea txtDescription;
	
	/**
	 * Folder that receives the new templates. Its sub type decides between dialogue and string
	 * templates, and its project id is used for every created object.
	 */
	private DataObject folderObject;
	
	public TranslationExportTemplateWizard(Window owner, DataObject folderObject) {
		super(owner, "Translation Export Template Wizard", WINDOW_WIDTH, WINDOW_HEIGHT);
		this.folderObject = folderObject;
		// Decided once from the target folder's sub type and passed to both the columns panel and
		// the folders panel, so they follow the same kind of template.
		boolean isDialogueExportTemplate = folderObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER;
		
		// This must run after folderObject is assigned, because the default template name is
		// derived from the folder's sub type.
		createPropertiesPanel();
		selectExportColumnsPanel = new SelectExportColumnsPanel(WINDOW_WIDTH, isDialogueExportTemplate, null, rescaler);
		selectExportColumnsPanel.selectMandatoryColumns();		// Select the mandatory columns
		selectExportLanguagesPanel = new SelectExportLanguagesPanel(folderObject, WINDOW_WIDTH, this, rescaler);
		selectFoldersPanel = new SelectFoldersPanel(this, folderObject, WINDOW_WIDTH, isDialogueExportTemplate, rescaler);
		selectCustomMatchFieldsPanel = new SelectCustomMatchPanel(WINDOW_WIDTH, rescaler);
		// The options panel is given the columns panel's selected-columns table, so the columns
		// panel must already exist at this point.
		selectExportOptionsPanel = new SelectExportOptionsPanel(WINDOW_WIDTH, selectExportColumnsPanel.tblSelectedColumns);
		
		// The order of these calls sets each pane's index: languages 0, columns 1, folders 2,
		// custom match 3, options 4, name 5.
		addPane(
				selectExportLanguagesPanel, 
				"Select Languages", 
				"<html>" +
						"Please select which languages you wish to create templates for. Languages that already have templates" +
						"<br>" +
						"will not be listed." +
						"</html>", 
				defaultHeaderIcon);

		addPane(
				selectExportColumnsPanel, 
				"Select Columns", 
				"<html>" +
						"Please select which columns that you wish to include in the export." +
						"<br>" +
						"The pre-selected columns are mandatory.<html>", 
				defaultHeaderIcon);
		addPane(
				selectFoldersPanel,
				"Select Folders", 
				 "<html>Please select string folders that will be exported by default.<html>", 
				 defaultHeaderIcon);
		
		addPane(
				selectCustomMatchFieldsPanel, 
				"Select Custom Match",
				"<html>Optional: Specify values for custom fields that should be included or excluded from the export.<html>", 
				defaultHeaderIcon);
		
		addPane(
				selectExportOptionsPanel,
				"Export Options",
				"<html>Please specify specific export options.<html>", 
				defaultHeaderIcon);
		
		addPane(
				pnlProperties, 
				"Specify Template Name", 
				"<html>Please specify a name for the templates to be created. The name must be unique." +
				"<br>" +
				"The variable &lt;$languageName$&gt; will automatically change that part of the name to the name of a language.</html>", 
				defaultHeaderIcon);
		
		// Set first to be displayed
		setActivePane(IDX_LANGUAGES_PANE);
		
		// Hide the maximize button, so window can't be resized
		setResizable(false);
	}
	
	/**
	 * Shows a message and closes the wizard if all project languages already have templates
	 */
	@Override
	public void setVisible(boolean visible) {
		// The check only applies when showing the wizard; hiding it always passes straight through
		// to super.setVisible. Returning before the super call means an empty languages pane never
		// appears on screen.
		if (visible && selectExportLanguagesPanel.isLanguageTableEmpty()) {
			ApplicationEngine.getDesktop()
			.outputMessageBox("Information", 
					"<html>You already have export templates for all project languages.</html>");
			this.dispose();
			return;
		}
		super.setVisible(visible);
	}
	
	private void createPropertiesPanel() {
		int y = 5;
		int width = WINDOW_WIDTH - 20;
		
		pnlProperties = new JPanel(null);

		JLabel[] lblSelectFolders = GuiUtil.newBigLabel(5, y, 
				width, "Export Template Name (Required)", pnlProperties);
		rescaler.addComponent(lblSelectFolders[0], true, false, false, false);
		y += 25;
		
		// The sub type value is used directly as an index into the names array, and the resulting
		// name becomes part of the default template name.
		String subtype = Repository.FOLDER_SUB_TYPE_NAMES[folderObject.getDataValueInt(Repository.FOLDER_SUB_TYPE)];
		txtExportTemplateName = GuiUtil.newLabeledTextField(5, y, 300, 300, 
				"Template Name:", 
				"", 
				pnlProperties, true, GuiUtil.txVERTICAL);
		// The length limit is installed before setText, because replacing the document afterwards
		// would discard any text that had already been set.
		txtExportTemplateName.setDocument(new JTextFieldLimit(Repository.EXPORT_TEMPLATE_NAME.getLength()));
		txtExportTemplateName.setText(LANGUAGE_NAME_VAR + " " + subtype + " Export");
		// Each key release re-runs updateButtonStates, so Finish is re-enabled as soon as the name
		// is no longer empty.
		txtExportTemplateName.addKeyListener(this);
		y += 60;
		
		JLabel[] lblDescription = GuiUtil.newBigLabel(5, y, 
				width, "Template Description (Optional)", pnlProperties);
		rescaler.addComponent(lblDescription[0], true, false, false, false);
		y += 25;
		
		JLabel lblDesc = new JLabel("<html><b>Description:</b></html>");
		lblDesc.setBounds(5, y, 120, 20);
		pnlProperties.add(lblDesc);
		y += 20;
		
		txtDescription = new JTextArea();
		txtDescription.setWrapStyleWord(true);
		txtDescription.setLineWrap(true);
		JScrollPane spnDescription = new JScrollPane(txtDescription); 
		spnDescription.setBounds(5, y, 500, 60);
		rescaler.addComponent(spnDescription, true, true, false, false);
		pnlProperties.add(spnDescription);
		
		y += 80;
		Dimension preferredSize = new Dimension(width, y);
		pnlProperties.setPreferredSize(preferredSize);
	}
	
	/**
	 * Disables Finish on the name pane while the template name is empty and Next on the 
	 * languages pane while no language is selected; on the custom match pane 
	 * the export options are recalculated
	 */
	@Override
	protected void updateButtonStates() {
		super.updateButtonStates();
		int currentPane = getSelectedIndex();
		
		// Only the first matching branch applies. On the last pane an empty name disables Finish;
		// on the languages pane an empty selection disables Next.
		if (currentPane == getPaneCount() - 1 && txtExportTemplateName.getText().equals("")) {
			setButtonState(Wizard.ButtonNames.FINISH, false, true);
		}
		else if (currentPane == IDX_LANGUAGES_PANE && !selectExportLanguagesPanel.isAnyLanguageSelected()) {
			setButtonState(Wizard.ButtonNames.NEXT, false, true);
		}
		else if (currentPane == IDX_CUSTOM_MATCH_PANE) {
			// The user is at the custom match panel, now re-calculate the options which are needed in this export
			selectExportOptionsPanel.setupExportOptions("");
		}
	}

	// =========================================================================
	// Wizard event methods
	// =========================================================================
	
	@Override
	public void cancelWizard() {}

	/**
	 * The folders, columns, match strings and options are computed once and shared by all
	 * templates. Only the name and the language and country codes differ per language.
	 */
	@Override
	public boolean finishWizard() {
		
		// Folders to export by default
		String folders = selectFoldersPanel.getFoldersAsString();
		
		// The columns to use in the template
		String columns = selectExportColumnsPanel.generateColumnDefinitionString();
		
		// Create the custom match strings
		String matchInclude = selectCustomMatchFieldsPanel.getMatchFields(selectCustomMatchFieldsPanel.tblMatchInclude);
		String matchExclude = selectCustomMatchFieldsPanel.getMatchFields(selectCustomMatchFieldsPanel.tblMatchExclude);
		String exportOptions = selectExportOptionsPanel.getExportOptions();
		// Every template gets the FILE_TYPE_ASK file type and a false export-all flag, both stored
		// as their string forms.
		Integer fileType = Repository.FILE_TYPE_ASK;
		Boolean exportAll = false;
		
		// Get selected languages 
		List<String> languages = selectExportLanguagesPanel.getSelectedLanguages();
		
		// Create all export templates
		List<DataObject> templateObjects = new ArrayList<DataObject>();
		
		for (int i = 0 ; i < languages.size() ; i++) {
			String languageId = languages.get(i);
			DataObject langDataObject = DataController.getDataObject(languageId);
			String langCode = langDataObject.getDataValue(Repository.LANGUAGE_CODE);
			String counCode = langDataObject.getDataValue(Repository.COUNTRY_CODE);
			
			// Each object is created under the wizard's folder and in its project, but nothing is
			// stored until the batch insert after the loop.
			DataObject dataObject = DataController.createNewDataObject(folderObject.getDataId(), 
					Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, 
					Repository.DATA_TYPE_ID_TRANSLATION_EXPORT, 
					folderObject.getProjectId());
			
			// The replace call changes every occurrence of the placeholder. A name without the
			// placeholder gives each language's template the same name.
			String templateName = txtExportTemplateName.getText().replace(LANGUAGE_NAME_VAR, langDataObject.getDataName());
			dataObject.setDataName(templateName);
			dataObject.setDataValue(Repository.EXPORT_TEMPLATE_FOLDERS, folders);
			dataObject.setDataValue(Repository.EXPORT_TEMPLATE_COLUMNS, columns);
			dataObject.setDataValue(Repository.EXPORT_TEMPLATE_FILE_TYPE, fileType.toString());
			dataObject.setDataValue(Repository.LANGUAGE_CODE, langCode);
			dataObject.setDataValue(Repository.COUNTRY_CODE, counCode);
			dataObject.setDataValue(Repository.EXPORT_DESCRIPTION, txtDescription.getText());
			dataObject.setDataValue(Repository.EXPORT_TRANSLATION_TEXT, exportAll.toString());
			dataObject.setDataValue(Repository.EXPORT_TEMPLATE_NAME, templateName);
			dataObject.setDataValue(Repository.EXPORT_TEMPLATE_MATCH_INCLUDE, matchInclude);
			dataObject.setDataValue(Repository.EXPORT_TEMPLATE_MATCH_EXCLUDE, matchExclude);
			dataObject.setDataValue(Repository.EXPORT_TEMPLATE_EXPORT_OPTIONS, exportOptions);
			templateObjects.add(dataObject);
		}
		
		// The wait cursor stays on for the whole batch insert. The returned flag from the insert
		// is passed back unchanged as the wizard's finish result.
		ApplicationEngine.setCursorWait(this);
		boolean result = DataController.insertDataObjects(templateObjects);
		ApplicationEngine.setCursorNormal(this);
		return result; 
	}

	// =========================================================================
	// Callback-methods
	// =========================================================================
	@Override
	public void keyPressed(KeyEvent e) {}
	@Override
	public void keyReleased(KeyEvent e) {updateButtonStates();}
	@Override
	public void keyTyped(KeyEvent e) {}
	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {}
	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {}
	@Override
	public void tableChanged(DataFieldTable dataFieldTable) {updateButtonStates();}
	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}
	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {}
	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {}
	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}
	
}
