/*
 * Runs a four-page modal wizard that imports strings from a CSV file into a project through a
 * shared TaskStringImport. The constructor builds the pages, and the Information, Select File,
 * Select Columns and Result pages are reached in that order. When a file is chosen on the file
 * page, next() hands it to the importer, loads the project's saved template and builds a preview.
 * The user then arranges which columns map to the file's columns, in file order, and sets options
 * that can be saved to or loaded from template files. On the columns page, next() pushes every
 * option into the importer and starts it. The importer calls back through ImportManagerInterface
 * with progress and, at the end, finalizeImport, which fills the result page.
 */
package com.galdevia.client.wizard.stringImportWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.exporters.fileFilters.FileFilterCSV;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.importers.ImportManagerInterface;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.wizard.Wizard;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellRenderer;

/**
 * The String Import Wizard class creates and controls the String Import Wizard. 
 * 
 */

public class StringImportWizard extends Wizard implements ImportManagerInterface, ActionListener {

	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 700;
	private static final int WINDOW_HEIGHT = 700;
	/**
	 * Upper bound on the number of file rows requested from the importer for the preview table.
	 */
	private static final int MAX_PREVIEW_ROWS = 100;

	/**
	 * Vertical step in pixels between rows of the absolute-positioned column-settings layout.
	 */
	protected static final int ROW = 20;

	private static final String ACTION_ADD = "add";
	private static final String ACTION_REMOVE = "remove";
	private static final String ACTION_MOVE_UP = "up";
	private static final String ACTION_MOVE_DOWN = "down";
	private static final String ACTION_START_ROW_CHANGED = "startrow";
	private static final String ACTION_SAVE_SETTINGS = "save_settings";
	private static final String ACTION_LOAD_SETTINGS = "load_settings";

	/**
	 * Page indices; they match the order in which initializeWindow adds the panes, so reordering
	 * those calls means renumbering these.
	 */
	private static final int TAB_INFORMATION = 0;
	private static final int TAB_SELECT_FILE = 1;
	private static final int TAB_SELECT_COLUMNS = 2;
	private static final int TAB_IMPORT_RESULT = 3;

	private static final String information = "<html>This Wizard will help you to import new source language strings into GaldeVia. You<br>" +
			"will get an option to import other source language related properties and also existing<br>" +
			"translations.<br>" +
			"<br>" +
			"The import file must be a UTF8 formated .csv file (comma separated values).<br>" +
			"At least two columns must be present in the import file. One column for the unique<br>" +
			"String Identifier and one column for the Source Language Text. All other columns<br>" +
			"are optional.<br>" +
			"<br>" +
			"For more detailed information about the file format and the string import process,<br>" +
			"please refer to the instructions.<br>" +
			"<br>" +
			"Please press the Next-button to continue and select an import file.</html>";

	// Costumize settings pane
	private JPanel pnlSelectColumns;
	/**
	 * Both column tables hold rows built by addColumnRow; the order of rows in the selected table
	 * is the order of columns expected in the file.
	 */
	private DataFieldTable tblAvailableColumns;
	private DataFieldTable tblSelectedColumns;
	private DataFieldTable tblPreview;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnUp;
	private JButton btnDown;
	/**
	 * Holds at most the one character that startImport turns into the importer's path separator.
	 */
	protected JTextField txtPathSeparator;
	private JCheckBox cbxFirstRowIsHeader;
	private JCheckBox cbxPathInStringIdentifier;
	private JCheckBox cbxBuildFolderStructure;
	private JComboBox cmbOverwriteOptions;
	private JLabel lblFileName;
	private JLabel lblColumns;
	private JLabel lblRows;

	// Import result pane
	private JPanel pnlImportResult;
	private JProgressBar pbrProgressBar;
	private JLabel lblProgressInfo;
	private JTextArea txtWarnings;
	private JScrollPane spnWarnings;

	// Choose file pane
	private JPanel pnlChooseFile;
	private JFileChooser fc;

	/**
	 * True until the constructor finishes; actionPerformed drops every event while it is set.
	 */
	private boolean initializing = true;
	/**
	 * Makes setDefaultSeparator guess the separator from the data only on its first call in the
	 * wizard's lifetime.
	 */
	private boolean separatorInitialized = false;
	protected String projectId;
	/**
	 * Single importer shared by the preview, the template handling and the actual import run, so
	 * it carries the chosen file and options between pages.
	 */
	private TaskStringImport stringImporter;

	/**
	 * The importer is created before initializeWindow because createSelectColumnsPanel reads the
	 * importer's default path separator to fill the separator field.
	 */
	public StringImportWizard(String projectId, String rootFolderId) {
		super(
				ApplicationEngine.getDesktop(), 
				"String Import Wizard", 
				WINDOW_WIDTH, 
				WINDOW_HEIGHT);

		this.projectId = projectId;
		this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		// --- Center Window ---
		GuiUtil.centerContainerRelativeTo(this, ApplicationEngine.getDesktop());

		this.stringImporter = new TaskStringImport(projectId, rootFolderId, this);

		initializeWindow();
		initializing = false;
	}

	/**
	 * Panels must exist before they are added as panes, and setupColumns runs last because it
	 * fills tables created in createSelectColumnsPanel.
	 */
	private void initializeWindow() {
		this.setIconImage(ResourceManager.getResource(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS).getImage());

		createSelectColumnsPanel();
		createImportResultPanel();
		createChooseFilePanel();

		// Add Panes to Wizard 
		addInformationPane(information, "Welcome to the String Import Wizard", "", null, defaultHeaderIcon);
		addPane(pnlChooseFile, "Select String Import File", "Please select a file with string import data", defaultHeaderIcon);
		addPane(pnlSelectColumns, "Customize Import", "Please select columns and settings for the import", defaultHeaderIcon);
		addPane(pnlImportResult, "Import Result", "Displays the result and status messages for the import", defaultHeaderIcon);

		setupColumns();
		setActivePane(TAB_INFORMATION);
	}

	/**
	 * Uses a null layout with absolute bounds; y tracks the right-hand column and the top tables,
	 * while y2 first positions the four arrow buttons between the tables and is then reused for
	 * the option controls and preview below them.
	 */
	private void createSelectColumnsPanel() {
		int y = 5;
		int width = 650;
		final int TABLE_WIDTH = 300;
		final int TABLE_HEIGHT = 180;

		pnlSelectColumns = new JPanel(null);
		pnlSelectColumns.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JLabel[] labels = GuiUtil.newBigLabel(5, y, width, "Import Columns", pnlSelectColumns);
		rescaler.addComponent(labels[0], true, false, false, false, false);
		y += ROW + 2;

		// The buttons start three rows below the heading line, so with y = 27 the add button sits
		// at y2 = 87, beside the tables.
		int y2 = y + 3*ROW;

		GuiUtil.newLabel(5, y, TABLE_WIDTH, "<html><b>Columns that can be Imported:</b></html>", pnlSelectColumns);
		GuiUtil.newLabel(365, y, TABLE_WIDTH, "<html><b>Columns that will be Imported</b></html>", pnlSelectColumns);

		y += ROW;
		tblAvailableColumns = new DataFieldTable();
		tblAvailableColumns.setBounds(5, y, TABLE_WIDTH, TABLE_HEIGHT);
		tblAvailableColumns.addColumn(Repository.KEY, "", 0, false);
		tblAvailableColumns.addColumn(Repository.DATA_NAME, "", 0, false);
		tblAvailableColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
		tblAvailableColumns.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblAvailableColumns.addColumn(Repository.DESCRIPTION, "Column Name", 180, false);
		tblAvailableColumns.setupDefaultCellRenderers();
		TableCellRenderer flagRenderer = new FlagIconRenderer(tblAvailableColumns, ResourceManager.RES_ICON_FIELD_TEXT);
		tblAvailableColumns.setCellRenderer(0, flagRenderer);
		tblAvailableColumns.getColumn(0).setMinWidth(30);
		tblAvailableColumns.getColumn(0).setMaxWidth(30);
		// Several available columns can be chosen at once for adding, while the selected table
		// allows only one contiguous block so the move buttons can shift it as a unit.
		tblAvailableColumns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		pnlSelectColumns.add(tblAvailableColumns);

		tblSelectedColumns = new DataFieldTable();
		tblSelectedColumns.setBounds(365, y, TABLE_WIDTH, TABLE_HEIGHT);
		tblSelectedColumns.addColumn(Repository.KEY, "", 0, false);
		tblSelectedColumns.addColumn(Repository.DATA_NAME, "", 0, false);
		tblSelectedColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
		tblSelectedColumns.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblSelectedColumns.addColumn(Repository.DESCRIPTION, "Column Name", 180, false);
		tblSelectedColumns.setupDefaultCellRenderers();
		flagRenderer = new FlagIconRenderer(tblSelectedColumns, ResourceManager.RES_ICON_FIELD_TEXT);
		tblSelectedColumns.setCellRenderer(0, flagRenderer);
		tblSelectedColumns.getColumn(0).setMinWidth(30);
		tblSelectedColumns.getColumn(0).setMaxWidth(30);
		tblSelectedColumns.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		pnlSelectColumns.add(tblSelectedColumns);

		// Column settings buttons
		y += TABLE_HEIGHT + 20;

		// Add button
		btnAdd = new JButton();
		btnAdd.setBounds(310, y2, 50, 20);
		btnAdd.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		pnlSelectColumns.add(btnAdd);

		// Remove button
		btnRemove = new JButton();
		btnRemove.setBounds(310, y2+25, 50, 20);
		btnRemove.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_LEFT));
		btnRemove.setActionCommand(ACTION_REMOVE);
		btnRemove.addActionListener(this);
		pnlSelectColumns.add(btnRemove);

		// Up button
		btnUp = new JButton();
		btnUp.setBounds(320, y2+55, 30, 20);
		btnUp.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
		btnUp.setActionCommand(ACTION_MOVE_UP);
		btnUp.addActionListener(this);
		pnlSelectColumns.add(btnUp);

		// Down button
		btnDown = new JButton();
		btnDown.setBounds(320, y2+80, 30, 20);
		btnDown.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		btnDown.setActionCommand(ACTION_MOVE_DOWN);
		btnDown.addActionListener(this);
		pnlSelectColumns.add(btnDown);

		// Create GUI components for left side
		y2 = y;

		GuiUtil.newBigLabel(5, y2, TABLE_WIDTH, "Import Options", pnlSelectColumns);
		y2 += ROW + 2;

		// Start row checkbox
		cbxFirstRowIsHeader = new JCheckBox("First Row is a Header (ignore this row)");
		cbxFirstRowIsHeader.setBounds(5, y2, TABLE_WIDTH, ROW);
		cbxFirstRowIsHeader.setActionCommand(ACTION_START_ROW_CHANGED);
		cbxFirstRowIsHeader.addActionListener(this);
		pnlSelectColumns.add(cbxFirstRowIsHeader);
		y2 += ROW;

		// Create folder structure checkbox
		cbxBuildFolderStructure = new JCheckBox("Build Folder Structure as Described by Path");
		cbxBuildFolderStructure.setBounds(5, y2, TABLE_WIDTH, ROW);
		cbxBuildFolderStructure.setSelected(true);
		pnlSelectColumns.add(cbxBuildFolderStructure);
		y2 += ROW;

		// Use complete identifier path as string identifier name
		cbxPathInStringIdentifier = new JCheckBox("Path included in String Identifier Name");
		cbxPathInStringIdentifier.setBounds(5, y2, TABLE_WIDTH, ROW);
		pnlSelectColumns.add(cbxPathInStringIdentifier);
		y2 += ROW;

		// Select overwrite/merge options
		JLabel lblOverwriteOptions = new JLabel("Select action at conflicts");
		lblOverwriteOptions.setBounds(5, y2, TABLE_WIDTH, ROW);
		pnlSelectColumns.add(lblOverwriteOptions);
		y2 += ROW;
		// The combo's item index is what startImport casts to the importer's merge option byte and
		// what templates store, so it must stay aligned with the order of
		// STR_IMPORT_MERGE_OPTIONS.
		cmbOverwriteOptions = new JComboBox<String>(Repository.STR_IMPORT_MERGE_OPTIONS);
		cmbOverwriteOptions.setSelectedIndex(Repository.STR_IMPORT_ABORT_ON_CONFLICT);
		cmbOverwriteOptions.setBounds(5, y2, TABLE_WIDTH, ROW);
		pnlSelectColumns.add(cmbOverwriteOptions);
		y2 += ROW + 10;

		// Set folder structure path separator (if supported)
		txtPathSeparator = GuiUtil.newLabeledTextField(10, y2, 90, 15, "Path Separator:", 
				"", pnlSelectColumns, true, GuiUtil.txHORIZONTAL, "", false);
		txtPathSeparator.setDocument(new JTextFieldLimit(1));
		y2 += ROW + 10;

		// Use the importer's default path separator
		String pathSep = "";
		// Concatenating onto an empty string turns the importer's separator value into text for
		// the field.
		pathSep += stringImporter.getPathSeparator();
		txtPathSeparator.setText(pathSep);

		// Create information panel labels
		GuiUtil.newBigLabel(365, y, TABLE_WIDTH, "File Information", pnlSelectColumns);
		y += ROW + 2;
		lblFileName = GuiUtil.newLabeledLabel(365, y, 100, 100, "File Name:", "", pnlSelectColumns, GuiUtil.txHORIZONTAL, false);
		y += ROW;
		lblColumns = GuiUtil.newLabeledLabel(365, y, 100, 100, "Columns in file:", "", pnlSelectColumns, GuiUtil.txHORIZONTAL, false);
		y += ROW;
		lblRows = GuiUtil.newLabeledLabel(365, y, 100, 100, "Rows in file:", "", pnlSelectColumns, GuiUtil.txHORIZONTAL, false);


		y += ROW + 30;

		// Save settings button
		JButton btnSaveSettings = new JButton("Save settings...");
		btnSaveSettings.setBounds(365, y, 120, 20);
		btnSaveSettings.setActionCommand(ACTION_SAVE_SETTINGS);
		btnSaveSettings.addActionListener(this);
		pnlSelectColumns.add(btnSaveSettings);

		// Load settings button
		JButton btnLoadSettings = new JButton("Load settings...");
		btnLoadSettings.setBounds(500, y, 120, 20);
		btnLoadSettings.setActionCommand(ACTION_LOAD_SETTINGS);
		btnLoadSettings.addActionListener(this);
		pnlSelectColumns.add(btnLoadSettings);

		// Create preview table
		JLabel[] lblPreview = GuiUtil.newBigLabel(5, y2, width, "Preview of Column Data", pnlSelectColumns);
		rescaler.addComponent(lblPreview[0], true, false, false, false, false);
		y2 += ROW + 2;

		// One preview column is created per selected column in refreshPreviewTable; auto-resize is
		// off so many 200-pixel columns scroll sideways instead of being squeezed.
		tblPreview = new DataFieldTable();
		tblPreview.setBounds(5, y2, width, 90);
		tblPreview.getTableHeader().setReorderingAllowed(false);
		tblPreview.setGridVisible(true);
		tblPreview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		rescaler.addComponent(tblPreview, true, true, false, false, false);
		pnlSelectColumns.add(tblPreview);
		y2 += 90;

		y2 += 30;

		// The preferred height follows the last y2 position, which is the bottom of the preview
		// table plus a margin.
		Dimension preferredSize = new Dimension(WINDOW_WIDTH, y2);
		pnlSelectColumns.setPreferredSize(preferredSize);
	}

	private void createImportResultPanel(){
		int y = 5;
		int width = 650;

		pnlImportResult = new JPanel(null);
		pnlImportResult.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		y += 40;

		// The progress bar range of 0..100 is only a starting value; updateProgress and
		// setProgressBarMaxValue replace the maximum with the real row count.
		pbrProgressBar = new JProgressBar(0, 100);
		pbrProgressBar.setBounds(50, y, width-50, 20);
		pnlImportResult.add(pbrProgressBar);
		y += 25;

		lblProgressInfo = new JLabel("");
		lblProgressInfo.setBounds(50, y, width-50, 60);
		pnlImportResult.add(lblProgressInfo);
		y += 80;

		txtWarnings = new JTextArea();
		spnWarnings = new JScrollPane(txtWarnings);

		spnWarnings.setBounds(50, y, width-50, 170);
		// Hidden until updateResultPanel finds at least one warning.
		spnWarnings.setVisible(false);
		pnlImportResult.add(spnWarnings);
		y += 190;

		Dimension preferredSize = new Dimension(WINDOW_WIDTH, y);
		pnlImportResult.setPreferredSize(preferredSize);
	}

	/**
	 * Embeds the chooser without its own approve and cancel buttons, so selecting a file has no
	 * effect until the wizard's Next button makes next() read getSelectedFile.
	 */
	private void createChooseFilePanel(){
		pnlChooseFile = new JPanel(new BorderLayout());
		pnlChooseFile.setBorder(BorderFactory.createEtchedBorder());
		fc = new JFileChooser();
		fc.setControlButtonsAreShown(false);
		// Turning off the accept-all filter leaves the CSV filter as the only choice in the
		// chooser.
		fc.setAcceptAllFileFilterUsed(false);

		//Add a file filter to show only CSV files
		FileFilterCSV fileFilterCSV = new FileFilterCSV();
		fc.addChoosableFileFilter(fileFilterCSV);
		fc.setFileFilter(fileFilterCSV);

		String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/StringImporter");
		if(!startDir.equals(""))
			fc.setCurrentDirectory(new File(startDir));
		else
			fc.setCurrentDirectory(new File("."));

		pnlChooseFile.add(fc, BorderLayout.CENTER);
	}

	/**
	 * Rebuilds both column lists from scratch: fixed string columns, then one per readable custom
	 * field, then a text and a status column per non-source language go to the available list. The
	 * identifier and source text columns start in the selected list.
	 */
	private void setupColumns(){
		tblSelectedColumns.clearTable();
		tblAvailableColumns.clearTable();

		addColumnRow(tblAvailableColumns, Repository.STRING_TYPE.getName(), "", "", "", Repository.STRING_TYPE.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.STRING_TYPE_NAME.getName(), "", "", "", Repository.STRING_TYPE_NAME.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.DATA_CHILD_ORDER.getName(), "", "", "", Repository.DATA_CHILD_ORDER.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.STRING_DESCRIPTION.getName(), "", "", "", Repository.STRING_DESCRIPTION.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.PATH.getName(), "", "", "", Repository.PATH.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.STRING_MAX_TEXT_LENGTH.getName(), "", "", "", Repository.STRING_MAX_TEXT_LENGTH.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.STRING_MAX_PIXEL_WIDTH.getName(), "", "", "", Repository.STRING_MAX_PIXEL_WIDTH.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.DIALOGUE_CHARACTER_NAME.getName(), "", "", "", Repository.DIALOGUE_CHARACTER_NAME.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.STRING_IMPORT_FOLDER_DESCRIPTION.getName(), "", "", "", Repository.STRING_IMPORT_FOLDER_DESCRIPTION.getDescription(), false);

		// Only the identifier row gets the mandatory flag; removeColumns reads it back through
		// isGhostRow and refuses to remove it, while the source text column can still be moved
		// out.
		addColumnRow(tblSelectedColumns, Repository.STRING_IDENTIFIER_NAME.getName(), "", "", "", Repository.STRING_IDENTIFIER_NAME.getDescription(), true);
		addColumnRow(tblSelectedColumns, Repository.SOURCE_LANGUAGE_TEXT.getName(), "", "", "", Repository.SOURCE_LANGUAGE_TEXT.getDescription(), false);

		Project project = ProjectManager.getProject(projectId);

		List<String> customFields = project.getCustomFields();
		for (int i = 0; i < customFields.size(); i++) {
			String customId = customFields.get(i);
			DataObject custDataObject = DataController.getDataObject(customId);
			// Custom field ids with no loaded data object are skipped silently; for the ones kept,
			// the field id serves as both the key suffix and the language code value.
			if(custDataObject != null) {
				CustomFieldSnapshot cutomField = (CustomFieldSnapshot)custDataObject.getSnapshotData();

				addColumnRow(tblAvailableColumns, 
						Repository.CUSTOM_FIELD.getName(), 
						customId,
						customId,
						"", 
						"<Custom Field> " + cutomField.getCustomFieldName(), 
						false);
			}
		}

		List<String> languages = project.getProjectLanguages();
		String sourceLanguageId = project.getSourceLanguageId();

		for (int i = 0; i < languages.size(); i++) {
			String languageId = languages.get(i);
			DataObject langDataObject = DataController.getDataObject(languageId);

			// The source language is excluded because its text comes from the source text column.
			// Each other language yields two rows whose keys are the data name plus the language
			// quick code.
			if(langDataObject != null && 
					!languageId.equals(sourceLanguageId)) {
				LanguageSnapshot language = (LanguageSnapshot)langDataObject.getSnapshotData();

				addColumnRow(tblAvailableColumns, 
						Repository.TRANSLATION_TEXT.getName(), 
						language.getQuickCode(),
						language.getLanguageCode(),
						language.getCountryCode(), 
						language.getLanguageName() + " " + Repository.TRANSLATION_TEXT.getDescription(), 
						false);
				
				addColumnRow(tblAvailableColumns, 
						Repository.TRANSLATION_STATUS.getName(), 
						language.getQuickCode(),
						language.getLanguageCode(),
						language.getCountryCode(), 
						language.getLanguageName() + " " + Repository.TRANSLATION_STATUS.getDescription(), 
						false);
			}
		}
	}

	/**
	 * Columns are rebuilt first because the importer is asked for rows with exactly as many values
	 * as there are selected columns, e.g. three selected columns give preview rows of three values
	 * for up to 100 file rows.
	 */
	private void refreshPreviewTable(){
		tblPreview.clearTable();
		tblPreview.removeAllColumns();

		// First create preview table columns
		List<DataFieldRow> rows = tblSelectedColumns.getRows();
		for (int i = 0; i < rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			String columnName = row.getDataField(Repository.DESCRIPTION.getName()).getValue();
			tblPreview.addColumn(Repository.DATA_NAME, columnName, 200, false);
		}

		List<String[]> previewData = 
				stringImporter.getPreviewData(
						MAX_PREVIEW_ROWS, 
						tblPreview.getColumnCount());

		// Create preview table rows
		for (int i = 0; i < previewData.size(); i++)
			tblPreview.addRow(previewData.get(i));

		tblPreview.setupDefaultCellRenderers();
		tblPreview.refresh();

		// Runs after the rows are loaded so the separator guess can look at real identifier
		// values.
		setDefaultSeparator(previewData);
	}

	/**
	 * Scans the first value of each preview row, which is the first selected column and holds the
	 * identifier when the mandatory column stays on top. The first row containing a backslash or a
	 * slash decides; within a row the backslash wins. For "menu/start" the field becomes "/" and
	 * the path-in-identifier box is checked. If no row has either, the field keeps its current
	 * text.
	 */
	private void setDefaultSeparator(List<String[]> previewData) {
		if(separatorInitialized)
			return;

		separatorInitialized = true;
		for (int i = 0; i < previewData.size(); i++) {
			String identifierName = (previewData.get(i))[0];
			if(identifierName.indexOf('\\') != -1) {
				// Use "\"
				this.txtPathSeparator.setText("\\");
				this.cbxPathInStringIdentifier.setSelected(true);
				return;
			} else if(identifierName.indexOf('/') != -1) {
				// Use "/"
				this.txtPathSeparator.setText("/");
				this.cbxPathInStringIdentifier.setSelected(true);
				return;
			}
		}
	}

	/**
	 * The KEY value is the data name followed by id, e.g. a translation column gets its data name
	 * plus the language quick code, while fixed columns pass an empty id. These keys are what
	 * templates save and later look up.
	 */
	private void addColumnRow(DataFieldTable table, String dataName, String id, String languageCode, String countryCode, String columnName, boolean mandatory){
		DataObjectDeclaration row = new DataObjectDeclaration(null);
		row.declareDataField(Repository.KEY, dataName+id);
		row.declareDataField(Repository.DATA_NAME, dataName);
		row.declareDataField(Repository.LANGUAGE_CODE, languageCode);
		row.declareDataField(Repository.COUNTRY_CODE, countryCode);
		row.declareDataField(Repository.DESCRIPTION, columnName);
		table.addRow(false, mandatory, row.getDataFields());
	}

	/**
	 * All options are pushed into the importer before the confirmation question, so even a
	 * declined import leaves them set; false keeps next() on the columns page, and true means the
	 * import thread has been started.
	 */
	private boolean startImport(){
		boolean result = true;

		boolean createFoldersEnabled = this.cbxBuildFolderStructure.isSelected();
		boolean pathIncludedInStringIdentifier = this.cbxPathInStringIdentifier.isSelected();
		// The combo index is passed on unchanged as the merge option.
		byte mergeOption = (byte)this.cmbOverwriteOptions.getSelectedIndex();
		boolean useLookupTable = false;
		int startRow = this.cbxFirstRowIsHeader.isSelected() ? 1 : 0;

		// Falls back to '/' when the field is empty, so an empty separator field imports with
		// slash-separated paths.
		char pathSeparator = '/';
		if(this.txtPathSeparator.getText().length() == 1)
			pathSeparator = this.txtPathSeparator.getText().charAt(0);

		// Define values in stringImporter
		stringImporter.setStartRow(startRow);
		stringImporter.setCreateFoldersEnabled(createFoldersEnabled);
		stringImporter.setPathIncludedInStringIdentifier(pathIncludedInStringIdentifier);
		stringImporter.setPathSeparator(pathSeparator);
		// The selected rows are handed over in table order, which defines how file columns map to
		// data fields.
		stringImporter.setColumnDefinitions(tblSelectedColumns.getRows());
		stringImporter.setMergeOption(mergeOption);
		stringImporter.setUseLookupTable(useLookupTable);

		// The dialog is parented to this modal wizard so it appears above it.
		int queryResult = ApplicationEngine.getDesktop().showYesNoDialog(
				"Start Import", "Are you sure you want to start the String Import? This might take a while and " +
						"it's reccomended that a backup is taken before you start the import.", this);
		// 1 is the "No" answer
		if (queryResult == ClientDesktop.OPTION_NO)
			return false;

		// Disable wizard buttons during import
		setButtonState(Wizard.ButtonNames.BACK, false, true);
		// Finish and Cancel stay disabled while the import runs; updateResultPanel turns them back
		// on when finalizeImport arrives.
		setButtonState(Wizard.ButtonNames.FINISH, false, true);
		setButtonState(Wizard.ButtonNames.CANCEL, false, true);

		// Start importer
		stringImporter.start();

		return result;
	}

	/**
	 * Callback the importer makes when it ends. The outcome text is taken from the importer's task
	 * result inside updateResultPanel.
	 */
	@Override
	public void finalizeImport(int result){
		updateResultPanel();
		ApplicationEngine.setCursorNormal(this);
	}

	public void updateInformation(Integer numberOfImports, Integer numberOfWarnings) { /* Not used */ }

	public String getFileName(){
		return null; // Not used
	}

	/**
	 * Lets the importer set the bar range before it starts reporting progress.
	 */
	public void setProgressBarMaxValue(Integer maxValue) {
		pbrProgressBar.setMaximum(maxValue);
	}

	/**
	 * Example: progressText "Importing", 40 of 200 rows gives "Importing 40 items of 200 have been
	 * processed." with the bar at 40/200.
	 */
	public void updateProgress(String progressText, Integer importedRows, Integer totalRows) {
		lblProgressInfo.setText(progressText + " " + importedRows + " items of " + totalRows + " have been processed.");
		// The maximum is set before the value, because the bar's model clamps the value to the range
		// in force at that moment.
		pbrProgressBar.setMaximum(totalRows);
		pbrProgressBar.setValue(importedRows);
	}

	/**
	 * Each page validates before advancing; any early return skips super.next() and leaves the
	 * user on the current page.
	 */
	protected void next(){
		// Validate, load and setup according to selected file
		if(this.getSelectedIndex() == TAB_INFORMATION){
			// Without a source language the wizard cannot run, so it shows a message and closes
			// itself.
			if(ProjectManager.getActiveProject().getSourceLanguageId() == null){
				ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"), 
						ApplicationEngine.getLocalText("SPECIFY_SOURCE_LANGUAGE"));
				dispose();
				return;
			}
		} else if(this.getSelectedIndex() == TAB_SELECT_FILE){
			File file = fc.getSelectedFile();
			if(file == null || !file.canRead()){
				ApplicationEngine.getDesktop().outputMessageBox("Can not open file", "The selected file could not be opened!");
				return;
			}

			// The file is given to the importer first, since the name, column and row counts shown
			// next are all read back from it.
			stringImporter.setFile(file);
			lblFileName.setText(stringImporter.getFileName());
			lblColumns.setText(stringImporter.getColumnCount().toString());
			lblRows.setText(stringImporter.getRowCount().toString());

			// Do we have at least two columns?
			if(stringImporter.getColumnCount() < 2){
				ApplicationEngine.getDesktop().outputMessageBox("Too few columns", 
						"The selected file contains less than two columns. You need to select " +
								"a file (.csv format) with at least two columns to continue.");
				return;
			}

			// The project's remembered template is applied before the preview, since setupSettings
			// may reselect columns and change the start row.
			loadDefaultTemplateSettings();
			refreshPreviewTable();

		} else if(this.getSelectedIndex() == TAB_SELECT_COLUMNS){

			// Start the import. This will move on to the Import Result panel
			boolean startResult = startImport();
			// When the user declines the confirmation, the wizard stays on the columns page.
			if(!startResult)
				return;
		}

		super.next();
	}

	/**
	 * Fills the result page once the import ends: Finish and Cancel become usable again and the
	 * bar is forced to full. Success is reported only when the task result is non-null and true,
	 * so a null result reads as failure. Any warnings are appended to the text area, separated by
	 * blank lines.
	 */
	private void updateResultPanel(){

		// Update GUI-components
		this.setButtonState(Wizard.ButtonNames.FINISH, true, true);
		this.setButtonState(Wizard.ButtonNames.CANCEL, true, true);
		pbrProgressBar.setValue(pbrProgressBar.getMaximum());

		// Update information text
		String information = "";

		Integer stringCount = stringImporter.getNumberOfImportedStrings();
		information = "";
		if(stringImporter.getTaskResult() != null && 
				stringImporter.getTaskResult().booleanValue()){
			information = "The import has finished successfully! " + stringCount.toString() +
					" Strings have been imported.";
		} else {
			information = "Failed to import Strings! The import has stopped. " + stringCount.toString() +
					" Strings were imported before the import failed.";
		}

		List<String> warnings = stringImporter.getWarningsList();
		if(warnings.size() > 0){
			spnWarnings.setVisible(true);
			information += "<br><br>The warnings/errors below were reported.";

			for (int i = 0; i < warnings.size(); i++)
				txtWarnings.append(warnings.get(i) + "\n\n");
		}

		lblProgressInfo.setText("<html><b>" + information + "</b></html>");
	}

	/**
	 * On the result page Back, Finish and Cancel are all disabled; this runs after every
	 * base-class button update so the base logic cannot re-enable them while the import is
	 * running.
	 */
	private void updateButtons(){
		if(this.getSelectedIndex() == TAB_IMPORT_RESULT){
			this.setButtonState(Wizard.ButtonNames.BACK, false, true);
			this.setButtonState(Wizard.ButtonNames.FINISH, false, true);
			this.setButtonState(Wizard.ButtonNames.CANCEL, false, true);
		}
	}

	protected void updateButtonStates(){
		super.updateButtonStates();
		updateButtons();
	}

	/**
	 * Selection is one contiguous block, so after sorting the first and last index bound it. For
	 * rows 2..4 the block moves to start at 1 and the selection follows to 1..3; a block already
	 * at row 0 stays put.
	 */
	private void moveColumnUp(){
		int numSelectedRows = tblSelectedColumns.getSelectedDataFieldRows().size();
		if(numSelectedRows == 0)
			return;

		int[] rows = tblSelectedColumns.getSelectedRowIndices();
		Arrays.sort(rows);
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];

		if(firstRow == 0)
			return;

		tblSelectedColumns.moveRow(firstRow, lastRow, firstRow-1);
		tblSelectedColumns.getTable().setRowSelectionInterval(firstRow-1, lastRow-1);		
	}

	private void moveColumnDown(){
		int numSelectedRows = tblSelectedColumns.getSelectedDataFieldRows().size();
		if(numSelectedRows == 0)
			return;

		int[] rows = tblSelectedColumns.getSelectedRowIndices();
		Arrays.sort(rows);
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];

		// A block that already ends on the last row cannot move further down.
		if(lastRow == tblSelectedColumns.getRowCount()-1)
			return;

		tblSelectedColumns.moveRow(firstRow, lastRow, firstRow+1);
		tblSelectedColumns.getTable().setRowSelectionInterval(firstRow+1, lastRow+1);
	}

	/**
	 * Refuses to let the selected list grow beyond the file's column count. With a 4-column file,
	 * 2 selected and 3 more chosen, 5 > 4 and nothing moves. Otherwise the chosen rows are moved
	 * over with their mandatory flag kept.
	 */
	private void addColumns(){
		int columnsInFile = stringImporter.getColumnCount();

		// Counts the rows already selected together with the ones about to be added.
		if(tblSelectedColumns.getRowCount() + tblAvailableColumns.getSelectedDataFieldRows().size() > columnsInFile){
			ApplicationEngine.getDesktop().outputMessageBox("Warning", "You may NOT add more columns than exists in the file to be imported!");
			return;
		}

		// The removed rows are read back from the available table's removed-row list. setDataSaved
		// afterwards is called on that same table once the rows have been added to the selected
		// list.
		tblAvailableColumns.removeSelectedRows();
		List<DataFieldRow> rowsToAdd = tblAvailableColumns.getRemovedRows();

		// Add rows to table
		for (int i = 0; i < rowsToAdd.size(); i++) 
			tblSelectedColumns.addRow(false, rowsToAdd.get(i).isGhostRow(), rowsToAdd.get(i).getDataItems());

		tblAvailableColumns.setDataSaved();
	}

	/**
	 * Checks every selected row first, so a selection that includes a mandatory column moves
	 * nothing at all. Rows returned to the available list lose the mandatory flag.
	 */
	private void removeColumns(){
		List<DataFieldRow> rowsToAdd = tblSelectedColumns.getSelectedDataFieldRows();
		for (int i = 0; i < rowsToAdd.size(); i++) {
			if(rowsToAdd.get(i).isGhostRow()){
				ApplicationEngine.getDesktop().outputMessageBox("Warning", "Mandatory columns may not be removed!");
				return;
			}
		}

		for (int i = 0; i < rowsToAdd.size(); i++)
			tblAvailableColumns.addRow(false, false, rowsToAdd.get(i).getDataItems());

		tblSelectedColumns.removeSelectedRows();
	}

	/**
	 * Builds the template text: the selected column keys in order, joined by the 0xA4 character,
	 * then the 0xA7 character, then name=value option entries joined by 0xA4. Two columns K1 and
	 * K2 give "K1", 0xA4, "K2", 0xA7, "cbxFirstRowIsHeader=false", 0xA4 and so on up to the
	 * separator entry.
	 */
	private String createSettingsString(){
		// No check of keys or version information will be done at import
		StringBuffer settings = new StringBuffer("");
		for (int i=0; i<tblSelectedColumns.getRowCount(); i++) {
			if(i > 0)
				settings.append((char)0xA4); 

			String key = this.tblSelectedColumns.getRow(i, Repository.KEY.getName()).getValue();
			settings.append(key);
		}

		settings.append((char)0xA7); // Separator
		settings.append("cbxFirstRowIsHeader="+this.cbxFirstRowIsHeader.isSelected()+(char)0xA4); // Use special separator
		settings.append("cbxPathInStringIdentifier="+this.cbxPathInStringIdentifier.isSelected()+(char)0xA4);
		settings.append("cbxBuildFolderStructure="+this.cbxBuildFolderStructure.isSelected()+(char)0xA4);
		// The lookup-table entry is always written as false, which keeps the entry layout that
		// setupOldStyleUserSettings positions rely on.
		settings.append("cbxUseLookupTable="+false+(char)0xA4);
		settings.append("cmbOverwriteOptions="+this.cmbOverwriteOptions.getSelectedIndex()+(char)0xA4);
		settings.append("txtPathSeparator="+this.txtPathSeparator.getText());

		return settings.toString();
	}

	/**
	 * Expects exactly one 0xA7 character splitting the text into a key list and an options list;
	 * any other count rejects the file without changing anything.
	 */
	private void setupSettings(File file, String fileData){
		String settingsData[] = fileData.split((char)0xA7 + "");

		if(settingsData.length != 2){
			ApplicationEngine.getDesktop().outputMessageBox("Warning", "Import template file has an incorrect format!");
			return;
		}

		String columnKeys[] = settingsData[0].split((char)0xA4 + "");
		String userSettings[] = settingsData[1].split((char)0xA4 + "");

		// Remove all columns from currently selected columns
		for (int i=tblSelectedColumns.getRowCount()-1; i>=0; i--) {
			// Every currently selected row goes back to the available list first, keeping its
			// mandatory flag, so the template fully decides the new selection order.
			DataFieldRow row = tblSelectedColumns.getDataFieldRow(i);
			tblAvailableColumns.addRow(false, row.isGhostRow(), row.getDataItems());
			tblSelectedColumns.removeRow(i);
		}

		// We will add only the common number of columns specified by file and template
		int nbrRows = Math.min(columnKeys.length, stringImporter.getColumnCount());

		// Only the first min(template keys, file columns) keys are tried; a template with 5 keys
		// against a 3-column file uses keys 1 to 3. A key with no matching available row is
		// skipped but still uses up one of those slots. Each match is added through addColumns, so
		// its column-count limit applies.
		int i = 0;
		while(i < nbrRows){
			int[] rowIndexes = tblAvailableColumns.getRowsWithValueInColumn(Repository.KEY, columnKeys[i]);
			if(rowIndexes.length > 0){
				tblAvailableColumns.setRowSelected(rowIndexes[0]);
				addColumns();
			}

			i++;
		}

		// Options are applied after the columns, and the start row is re-read from the checkbox
		// before the preview is rebuilt.
		setupUserSettings(file, userSettings);

		int startRow = this.cbxFirstRowIsHeader.isSelected() ? 1 : 0;
		stringImporter.setStartRow(startRow);

		refreshPreviewTable();
	}

	/**
	 * Applies name=value entries by name; names that match no branch, such as the lookup-table
	 * flag, are ignored. The split limit of 2 keeps an '=' separator intact: "txtPathSeparator=="
	 * yields the name and "=".
	 */
	private void setupUserSettings(File file, String[] userSettings) {
		for (int i = 0; i < userSettings.length; i++) {
			// Check if we use a file with outdated settings
			String settings[] = userSettings[i].split("=", 2);
			// Any entry without '=' marks the whole list as the older positional format, which is
			// handed over in full.
			if(settings.length != 2){
				// Old file... Convert to new format
				setupOldStyleUserSettings(file, userSettings);
				return;
			}

			if(settings[0].equals("cbxFirstRowIsHeader"))
				this.cbxFirstRowIsHeader.setSelected(settings[1].equals("true"));
			else if(settings[0].equals("cbxPathInStringIdentifier"))
				this.cbxPathInStringIdentifier.setSelected(settings[1].equals("true"));
			else if(settings[0].equals("cbxBuildFolderStructure"))
				this.cbxBuildFolderStructure.setSelected(settings[1].equals("true"));
			else if(settings[0].equals("cmbOverwriteOptions"))
				this.cmbOverwriteOptions.setSelectedIndex(Integer.parseInt(settings[1]));
			else if(settings[0].equals("txtPathSeparator"))
				this.txtPathSeparator.setText(settings[1]);
		}
	}

	/**
	 * The older format is six positional values: header flag, path-in-identifier flag,
	 * build-folders flag, an unused fourth value, merge index and path separator. After applying
	 * them, the template file is overwritten in the current name=value format.
	 */
	private void setupOldStyleUserSettings(File file, String[] userSettings) {
		if(userSettings.length != 6){
			ApplicationEngine.getDesktop().outputMessageBox("Warning", "Import template file has an incorrect format!");
			return;
		}

		this.cbxFirstRowIsHeader.setSelected(userSettings[0].equals("true"));
		this.cbxPathInStringIdentifier.setSelected(userSettings[1].equals("true"));
		this.cbxBuildFolderStructure.setSelected(userSettings[2].equals("true"));
		this.cmbOverwriteOptions.setSelectedIndex(Integer.parseInt(userSettings[4]));
		this.txtPathSeparator.setText(userSettings[5]);

		// Convert old file to new format
		String settings = createSettingsString();
		try {
			FileOutputStream fout = new FileOutputStream(file, false);
			fout.write(settings.getBytes());
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the chooser in the folder of the project's last template; backslashes become slashes
	 * first so lastIndexOf('/') finds the folder on any path style, e.g. "C:\t\a.sit" opens
	 * "C:/t/".
	 */
	private void saveSettings(){
		JFileChooser fc = null;

		String filePath = getDefaultTemplateFilePath();
		filePath = filePath.replace('\\', '/');

		if (filePath.equals(""))
			fc = new JFileChooser();
		else
			fc = new JFileChooser(filePath.substring(0, filePath.lastIndexOf('/') + 1));

		fc.setFileFilter(new FileNameExtensionFilter("String Import Template files (.sit)", "sit"));
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle("Select File");
		fc.setApproveButtonText("Save");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Show the chooser dialog on top of the main desktop window
		int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File file = fc.getSelectedFile();
				String path = file.getAbsolutePath();
				// The ".sit" suffix is added when missing, so "mine" is saved as "mine.sit".
				if (!path.endsWith(".sit"))
					file = new File(path + ".sit");

				if (!file.exists())
					file.createNewFile();

				String settings = createSettingsString();
				StringUtility.writeStringToFile(settings, file, "UTF8", false);
				// The saved file becomes the project's default template, which next() applies
				// automatically the next time a file is selected.
				saveSelectedStringImportTemplate(file.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors saveSettings for choosing the folder. A file that does not exist is ignored; a
	 * loaded file becomes the project's default template.
	 */
	private void loadSettings(){
		JFileChooser fc = null;

		String filePath = getDefaultTemplateFilePath();
		filePath = filePath.replace('\\', '/');

		if(filePath.equals(""))
			fc = new JFileChooser();
		else
			fc = new JFileChooser(filePath.substring(0, filePath.lastIndexOf('/')+1));

		fc.setFileFilter(new FileNameExtensionFilter("String Import Template files (.sit)", "sit"));
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle("Select File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Show the chooser dialog on top of the main desktop window
		int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File file = fc.getSelectedFile();
				if(file.exists()){
					String fileData = StringUtility.readStringFromFile(file, "UTF8");
					setupSettings(file, new String(fileData));
					saveSelectedStringImportTemplate(file.getAbsolutePath());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The template path is stored per project in the user configuration under
	 * "Projects/Project_<projectId>/StringImportTemplate".
	 */
	private String getDefaultTemplateFilePath(){
		String projectPath = "Projects/Project_" + projectId + "/";
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		return userConfig.getSetting(projectPath + "StringImportTemplate");
	}

	/**
	 * The configuration is saved right away so the choice persists beyond this wizard.
	 */
	private void saveSelectedStringImportTemplate(String filePath){
		String projectPath = "Projects/Project_" + projectId + "/";
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		userConfig.setSetting(projectPath + "StringImportTemplate", filePath);
		userConfig.saveSettings();
	}

	/**
	 * Silently does nothing when no template path is stored or the stored file no longer exists.
	 */
	private void loadDefaultTemplateSettings(){
		String filePath = getDefaultTemplateFilePath();
		if(filePath.equals(""))
			return;

		try {
			File file = new File(filePath);
			if(!file.exists())
				return;

			try {
				// The first read uses the single-argument readStringFromFile; an exception in
				// either that read or the setupSettings call that follows leads to the second
				// attempt.
				String fileData = StringUtility.readStringFromFile(file);
				setupSettings(file, new String(fileData));
			} catch(Exception e) {
				// Retry reading the file as UTF8
				String fileData = StringUtility.readStringFromFile(file, "UTF8");
				setupSettings(file, new String(fileData));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Neither hook adds behaviour: cancelling does nothing extra and finishing always lets the
	 * wizard close.
	 */
	public void cancelWizard() { }
	public boolean finishWizard() { return true; }

	/**
	 * Column edits and a header-checkbox change each end with a preview refresh, because the
	 * preview columns and rows depend on both; unknown commands go to the base wizard.
	 */
	public void actionPerformed(ActionEvent e) {
		if(initializing) return;

		String actionCommand = e.getActionCommand();

		if(actionCommand.equals(ACTION_ADD)){
			addColumns();
			refreshPreviewTable();
		} else if(actionCommand.equals(ACTION_REMOVE)){
			removeColumns();
			refreshPreviewTable();
		} else if(actionCommand.equals(ACTION_MOVE_UP)){
			moveColumnUp();
			refreshPreviewTable();
		} else if(actionCommand.equals(ACTION_MOVE_DOWN)){
			moveColumnDown();
			refreshPreviewTable();
		} else if(actionCommand.equals(ACTION_START_ROW_CHANGED)){
			int startRow = this.cbxFirstRowIsHeader.isSelected() ? 1 : 0;
			stringImporter.setStartRow(startRow);
			refreshPreviewTable();
		} else if(actionCommand.equals(ACTION_SAVE_SETTINGS)){
			saveSettings();
		} else if(actionCommand.equals(ACTION_LOAD_SETTINGS)){
			loadSettings();
		} else 
			super.actionPerformed(e);
	}
}
