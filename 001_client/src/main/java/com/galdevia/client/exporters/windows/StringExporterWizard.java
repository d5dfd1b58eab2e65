/*
 * Runs a three-tab modal wizard that exports a project's strings to a file: an information tab, a
 * tab where the user picks and orders the export columns with a live preview, and a result tab
 * with a progress bar. Rows move between an available-columns table and a selected-columns table.
 * The selected rows are encoded into a column definition string, which prepareExportStatement
 * places into an ExportStrings task statement on the project's server connection. That statement
 * is executed here for the preview, or handed to a StringExporter chosen from the save dialog's
 * file filter for the full export. The exporter reports back through the ExportManagerInterface
 * callbacks (getFileName, updateProgress, setProgressBarMaxValue, finalizeExport). Column
 * selections can be saved to and loaded from .set template files, and the last template path is
 * remembered per project in the user config.
 */
package com.galdevia.client.exporters.windows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.exporters.ExportColumnDefinition;
import com.galdevia.client.exporters.ExportManagerInterface;
import com.galdevia.client.exporters.StringExporter;
import com.galdevia.client.exporters.StringExporterCSV;
import com.galdevia.client.exporters.StringExporterXLS;
import com.galdevia.client.exporters.StringExporterXNA;
import com.galdevia.client.exporters.fileFilters.FileFilterBase;
import com.galdevia.client.exporters.fileFilters.FileFilterCSV;
import com.galdevia.client.exporters.fileFilters.FileFilterSKV;
import com.galdevia.client.exporters.fileFilters.FileFilterXLSX;
import com.galdevia.client.exporters.fileFilters.FileFilterXML;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as the listener for its own buttons (ActionListener), for tab switches (ChangeListener) and
 * for the export file chooser (PropertyChangeListener), and receives the exporter's progress
 * callbacks (ExportManagerInterface).
 */
public class StringExporterWizard extends JDialog implements ExportManagerInterface, PropertyChangeListener, ActionListener, ChangeListener {
	private static final long serialVersionUID = 1L;

	// Window Attributes.
	private static final int WINDOW_WIDTH = 720;
	private static final int WINDOW_HEIGHT = 570;
	/**
	 * Row height shared by the column-move buttons and their vertical offsets, and by the template
	 * buttons (plus 2).
	 */
	protected static final int ROW = 20;

	// Action commands.
	private static final String ACTION_NEXT = "next";
	private static final String ACTION_BACK = "back";
	private static final String ACTION_CANCEL = "cancel";

	private static final String ACTION_ADD = "add";
	private static final String ACTION_REMOVE = "remove";
	private static final String ACTION_MOVE_UP = "up";
    private static final String ACTION_MOVE_DOWN = "down";
	
    private static final String ACTION_REFRESH = "refresh";
    
	private static final String ACTION_SAVE_TEMPLATE = "save_template";
	private static final String ACTION_LOAD_TEMPLATE = "load_template";
	
	/**
	 * These indexes match the order in which initializeWindow adds the tabs (information,
	 * customize, result); reordering the create calls would break every tab check in next, back
	 * and updateButtons.
	 */
	private static final int TAB_INFORMATION = 0;
	private static final int TAB_SELECT_COLUMNS = 1;
	private static final int TAB_EXPORT_RESULT = 2;
	
	// Common.
	protected JPanel pnlBottom;

	protected JButton btnRefresh;
	protected JButton btnCancel = null;
	private JButton btnNext;
	private JButton btnBack;
	
	protected JButton btnSave;
	protected JButton btnLoad;
	
	
	protected JTabbedPane tabbedPane;

	// Panel Information.
	private JPanel pnlInformation;

	// Panel Select Columns.
	private JPanel pnlSelectColumns;
	/**
	 * The available and selected tables are built with the same five columns, so a row's data
	 * items can be moved between them unchanged; tblPreview gets its columns rebuilt from the
	 * selected rows.
	 */
	private DataFieldTable tblAvailableColumns;
	private DataFieldTable tblSelectedColumns;
	private DataFieldTable tblPreview;
	/**
	 * When unchecked, add, remove and move actions leave the preview stale until Refresh or
	 * another forced reload.
	 */
	private JCheckBox cbxAutoRefresh;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnUp;
	private JButton btnDown;

	// Panel Export Result.
	private JPanel pnlExportResult;
	private JProgressBar pbrProgressBar;
	private JLabel lblProgressInfo;

	// Save Dialog.
	private JFileChooser fc = null;
	/**
	 * The four filter instances are created once and compared by identity in showSaveDialog to
	 * work out which export format the user chose.
	 */
	private FileFilterXLSX fileFilterXLS = new FileFilterXLSX();
	private FileFilterCSV fileFilterCSV = new FileFilterCSV();
	private FileFilterSKV fileFilterSKV = new FileFilterSKV();
	private FileFilterXML fileFilterXML = new FileFilterXML();
	private FileFilterBase selectedFileFilter = null;

	/**
	 * Set in showSaveDialog when the dialog is approved, then read by startExport to pick the
	 * exporter.
	 */
	private Integer exportFormat;
	/**
	 * Full output path, including any extension added by showSaveDialog; the exporter fetches it
	 * through getFileName.
	 */
	private String fileName;
	/**
	 * Last row count reported by updateProgress; updateResultPanel uses it in the success message.
	 */
	private Integer exportedRows;
	
	private StringExporter exporter = null;

	/**
	 * While true, actionPerformed ignores every button event; the constructor clears it as its
	 * last step.
	 */
	private boolean initializing = true;

	// State Attributes.
	protected String projectId;
	/**
	 * Passed through unchanged as the export-folders where-field of every export statement.
	 */
	protected String foldersToExport;

	public StringExporterWizard(String projectId, String foldersToExport) {
		super(ApplicationEngine.getDesktop(), "String Export Wizard");

		this.projectId = projectId; // Id of project to select Project languages.
		this.foldersToExport = foldersToExport; 
		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		// Application-modal, so the rest of the desktop is blocked until the wizard is disposed.
		this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
		GuiUtil.centerContainerRelativeTo(this, ApplicationEngine.getDesktop());

		// initializeWindow must run first because setupColumns fills the tables it creates.
		initializeWindow();
        // initializeWindow has already called setupColumns once; each call clears both tables
        // before adding rows, so this second call rebuilds the same rows without duplicating them.
        setupColumns();
        
		this.initializing = false;
	}

	/**
	 * Initializes the window and all its controls.
	 */
	private void initializeWindow() {
		setIconImage(ResourceManager.getResource(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS).getImage());

		this.tabbedPane = new JTabbedPane();

		// The bottom panel is built before the tabs because the tab panels do not depend on it,
		// but updateButtons at the end needs its buttons to exist.
		createBottomPanel();
		createInformationPanel();
		createSelectColumnsPanel();
		createExportResultPanel();
		
		// The user cannot click into the result tab; next() selects it programmatically once
		// startExport succeeds.
		tabbedPane.setEnabledAt(TAB_EXPORT_RESULT, false);

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
		
		// Registered after all tabs are added, so tab insertion does not reach stateChanged; from
		// now on every tab switch reruns updateButtons.
		tabbedPane.addChangeListener(this);
		
		this.setupColumns();

		// Sets the initial button state for the information tab: Back and Refresh off, Next
		// labelled "Next>".
		updateButtons();
	}

	/**
	 * Create the information panel.
	 */
	private void createInformationPanel() {
		int y = 5;
		int width = 670;

		// Uses a null layout, so every child is placed with absolute setBounds coordinates.
		pnlInformation = new JPanel(null);
		pnlInformation.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JLabel lblSideImage = new JLabel(ResourceManager.getResource(ResourceManager.RES_WIZARD_SIDE_IMAGE));
		lblSideImage.setBounds(0, 2, 88, 375);
		pnlInformation.add(lblSideImage);

		String information = "<html>This Wizard will help you export string-data from GaldeVia. You will be able"
				+ "<br>to customize the export and select file-format of the export output."
				+ "<br><br>For more detailed information about the export process and the different file-formats,"
				+ "<br>please refer to the instructions."
				+ "<br><br>Please press the Next-button to continue.</html>";
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(95, y, width, 160);
		pnlInformation.add(lblInformation);

		Dimension preferredSize = new Dimension(width, y);
		pnlInformation.setPreferredSize(preferredSize);

		tabbedPane.addTab("Information", pnlInformation);
	}

	/**
	 * Creates the Select Columns panel.
	 */
	private void createSelectColumnsPanel() {
		int y = 5;
		int width = 680;
		int TABLE_WIDTH = 300;
		int TABLE_HEIGHT = 160;
		
		pnlSelectColumns = new JPanel(null);
		pnlSelectColumns.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		GuiUtil.newBigLabel(5, y, width, "Export Columns", pnlSelectColumns);

		y += 22;

		// y is 27 here, so y2 is 80; the move buttons stack from it: add at 80, remove at 105
		// (80+20+5), up at 135 (80+40+15) and down at 160 (80+60+20), between the two tables.
		int y2 = y + 53;
		
        GuiUtil.newLabel(5, y, TABLE_WIDTH, "<html><b>Columns that can be Exported:</b></html>", pnlSelectColumns);
        GuiUtil.newLabel(365, y, 300, "<html><b>Columns that will be Exported</b></html>", pnlSelectColumns);
        
		y += 20;

		tblAvailableColumns = new DataFieldTable();
		tblAvailableColumns.setBounds(5, y, TABLE_WIDTH, TABLE_HEIGHT);
        // KEY, DATA_NAME and LANGUAGE_CODE are declared with width 0 and hold the data that
        // identifies a column; only the country code (30 wide) and the description label have a
        // visible width.
        tblAvailableColumns.addColumn(Repository.KEY, "", 0, false);
        tblAvailableColumns.addColumn(Repository.DATA_NAME, "", 0, false);
        tblAvailableColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
        tblAvailableColumns.addColumn(Repository.COUNTRY_CODE, "", 30, false);
        tblAvailableColumns.addColumn(Repository.DESCRIPTION, "Column Name", 180, false);
        tblAvailableColumns.setupDefaultCellRenderers();
        
        TableCellRenderer flagRenderer = new FlagIconRenderer(tblAvailableColumns, ResourceManager.RES_ICON_FIELD_TEXT);
        // View column 0 gets the flag icon renderer and is pinned to exactly 30 pixels so that it
        // cannot be resized.
        tblAvailableColumns.setCellRenderer(0, flagRenderer);
        tblAvailableColumns.getColumn(0).setMinWidth(30);
        tblAvailableColumns.getColumn(0).setMaxWidth(30);
        
        // Several separate ranges may be picked here, because addColumns moves every selected row
        // at once.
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
        
        // Only one contiguous range can be selected, which moveColumnUp and moveColumnDown rely on
        // when they shift the block from the first to the last selected row.
        tblSelectedColumns.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        pnlSelectColumns.add(tblSelectedColumns);

        // The tables start at y 47, so this gives 217, the row just under the tables where the
        // template buttons sit.
        y += TABLE_HEIGHT + 10;
        
		btnAdd = new JButton();
		btnAdd.setBounds(310, y2, 50, ROW);
		btnAdd.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		pnlSelectColumns.add(btnAdd);
		
	    btnRemove = new JButton();
        btnRemove.setBounds(310, y2 + ROW + 5, 50, ROW);
        btnRemove.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_LEFT));
        btnRemove.setActionCommand(ACTION_REMOVE);
        btnRemove.addActionListener(this);
        pnlSelectColumns.add(btnRemove);
        
        btnUp = new JButton();
        btnUp.setBounds(320, y2 + 2 * ROW + 15, 30, ROW);
        btnUp.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
        btnUp.setActionCommand(ACTION_MOVE_UP);
        btnUp.addActionListener(this);
        pnlSelectColumns.add(btnUp);

        btnDown = new JButton();
        btnDown.setBounds(320, y2 + 3 * ROW + 20, 30, ROW);
        btnDown.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
        btnDown.setActionCommand(ACTION_MOVE_DOWN);
        btnDown.addActionListener(this);
        pnlSelectColumns.add(btnDown);

		btnSave = new JButton("Save template...");
		btnSave.setBounds(415, y, 120, ROW + 2);
		btnSave.setActionCommand(ACTION_SAVE_TEMPLATE);
		btnSave.addActionListener(this);
		btnSave.setToolTipText("Saves the selected columns to a file that can be used as a template.");
		btnSave.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SAVE));
		btnSave.setEnabled(true);
		btnSave.setVisible(true);
		
		pnlSelectColumns.add(btnSave);

		btnLoad = new JButton("Load template...");
		btnLoad.setBounds(545, y, 120, ROW + 2);
		btnLoad.setActionCommand(ACTION_LOAD_TEMPLATE);
		btnLoad.addActionListener(this);
		btnLoad.setToolTipText("Loads an existing column selection template.");
		btnLoad.setEnabled(true);
		btnLoad.setVisible(true);
		
		pnlSelectColumns.add(btnLoad);
		
		y += 30;

		GuiUtil.newBigLabel(5, y, width, "Preview of Export Data", pnlSelectColumns);

		y += 22;

		// No columns are added here; refreshPreviewTable creates one column per selected export
		// column.
		tblPreview = new DataFieldTable();
		tblPreview.setBounds(5, y, width, 150);
		tblPreview.getTableHeader().setReorderingAllowed(false);
		tblPreview.setGridVisible(true);
		tblPreview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		pnlSelectColumns.add(tblPreview);

		y += 156;

		// Starts checked, so list edits refresh the preview by default.
		cbxAutoRefresh = new JCheckBox("Refresh the preview table automatically. (If not checked, the Refresh button below needs to be pressed to refresh.)");
		cbxAutoRefresh.setSelected(true);
		cbxAutoRefresh.setBounds(5, y, width, 20);
		pnlSelectColumns.add(cbxAutoRefresh);

		Dimension preferredSize = new Dimension(WINDOW_WIDTH, y);
		pnlSelectColumns.setPreferredSize(preferredSize);

		tabbedPane.addTab("Customize Export", pnlSelectColumns);
	}

	/**
	 * Creates the Export Result panel.
	 */
	private void createExportResultPanel() {
		int y = 5;
		int width = 670;

		pnlExportResult = new JPanel(null);
		pnlExportResult.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JLabel lblSideImage = new JLabel(ResourceManager.getResource(ResourceManager.RES_WIZARD_SIDE_IMAGE));
		lblSideImage.setBounds(0, 2, 88, 375);
		pnlExportResult.add(lblSideImage);

		y += 40;

		// The 0–100 range is only a starting value; updateProgress replaces the maximum with the
		// real row total.
		pbrProgressBar = new JProgressBar(0, 100);
		pbrProgressBar.setBounds(95, y, width - 90, 20);
		pnlExportResult.add(pbrProgressBar);

		y += 25;

		lblProgressInfo = new JLabel("");
		lblProgressInfo.setBounds(95, y, width - 90, 60);
		pnlExportResult.add(lblProgressInfo);

		y += 80;

		Dimension preferredSize = new Dimension(WINDOW_WIDTH, y);
		pnlExportResult.setPreferredSize(preferredSize);

		tabbedPane.addTab("Export Result", pnlExportResult);
	}

	/**
	 * Creates the bottom panel. This panel contains navigation-buttons and is the same for every tab.
	 */
	protected void createBottomPanel() {
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(WINDOW_WIDTH, 40));

		btnRefresh = new JButton();
		btnRefresh.setBounds(320, 5, 90, 20);
		btnRefresh.setText("Refresh");
		btnRefresh.setActionCommand(ACTION_REFRESH);
		btnRefresh.addActionListener(this);
		btnRefresh.setEnabled(false);
		btnRefresh.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));
		pnlBottom.add(btnRefresh);
		
		btnBack = new JButton();
		btnBack.setBounds(420, 5, 90, 20);
		btnBack.setText("<Back");
		btnBack.setActionCommand(ACTION_BACK);
		btnBack.addActionListener(this);
		btnBack.setEnabled(false);
		pnlBottom.add(btnBack);

		btnNext = new JButton();
		btnNext.setBounds(510, 5, 90, 20);
		btnNext.setText("Next>");
		btnNext.setActionCommand(ACTION_NEXT);
		btnNext.addActionListener(this);
		pnlBottom.add(btnNext);
		// Makes Enter trigger Next on every tab.
		this.getRootPane().setDefaultButton(btnNext);

		btnCancel = new JButton();
		btnCancel.setBounds(610, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		btnCancel.addActionListener(this);
		pnlBottom.add(btnCancel);
	}


	
	/**
	 * Rebuilds both column tables: the available table gets a fixed set of string properties, then
	 * one column per project custom field, then a translation text column and a status column for
	 * each non-source language. The selected table starts with the identifier name and the source
	 * language text. Each row's KEY is its data name plus an id, and templates store and match
	 * columns by that key.
	 */
	private void setupColumns() {
		tblSelectedColumns.clearTable();
		
		this.tblAvailableColumns.clearTable();
	    
	    this.addColumnRow(this.tblAvailableColumns, Repository.STRING_ID.getName(), "", "", "", Repository.STRING_ID.getDescription(), false);
	    this.addColumnRow(this.tblAvailableColumns, Repository.STRING_DESCRIPTION.getName(), "", "", "", Repository.STRING_DESCRIPTION.getDescription(), false);
	    this.addColumnRow(this.tblAvailableColumns, Repository.PATH.getName(), "", "", "", Repository.PATH.getDescription(), false);
	    this.addColumnRow(this.tblAvailableColumns, Repository.STRING_TYPE.getName(), "", "", "", Repository.STRING_TYPE.getDescription(), false);
	    this.addColumnRow(this.tblAvailableColumns, Repository.STRING_TYPE_NAME.getName(), "", "", "", Repository.STRING_TYPE_NAME.getDescription(), false);
	    this.addColumnRow(this.tblAvailableColumns, Repository.STRING_MAX_TEXT_LENGTH.getName(), "", "", "", Repository.STRING_MAX_TEXT_LENGTH.getDescription(), false);
	    this.addColumnRow(this.tblAvailableColumns, Repository.STRING_MAX_PIXEL_WIDTH.getName(), "", "", "", Repository.STRING_MAX_PIXEL_WIDTH.getDescription(), false);
	   	this.addColumnRow(this.tblAvailableColumns, Repository.DATA_CHILD_ORDER.getName(), "", "", "", Repository.DATA_CHILD_ORDER.getDescription(), false);
	   	this.addColumnRow(this.tblAvailableColumns, Repository.DIALOGUE_CHARACTER_NAME.getName(), "", "", "", Repository.DIALOGUE_CHARACTER_NAME.getDescription(), false);
	   	this.addColumnRow(this.tblAvailableColumns, Repository.AUDIO_EFFECT_CHAIN_ID.getName(), "", "", "", Repository.AUDIO_EFFECT_CHAIN_ID.getDescription(), false);
	   	this.addColumnRow(this.tblAvailableColumns, Repository.AUDIO_EFFECT_CHAIN_NAME.getName(), "", "", "", Repository.AUDIO_EFFECT_CHAIN_NAME.getDescription(), false);
	 	this.addColumnRow(this.tblAvailableColumns, Repository.LAST_MODIFIED.getName(), "", "", "", Repository.LAST_MODIFIED.getDescription(), false);


	 	// The second addRow argument is the flag later read back as isGhostRow; it is true only
	 	// for the identifier column, and removeColumns refuses to move rows that have it.
	 	this.addColumnRow(this.tblSelectedColumns, Repository.STRING_IDENTIFIER_NAME.getName(), "", "", "", Repository.STRING_IDENTIFIER_NAME.getDescription(), true);	 
		this.addColumnRow(this.tblSelectedColumns, Repository.SOURCE_LANGUAGE_TEXT.getName(), "", "", "", Repository.SOURCE_LANGUAGE_TEXT.getDescription(), false);	 
	   	
		// Custom fields
		Project project = ProjectManager.getProject(this.projectId);
		List<String> customFields = project.getCustomFields();
		for (int i = 0; i < customFields.size(); i++) {
			String customId = customFields.get(i);
			
            // Custom field ids with no loaded DataObject are skipped, so they never appear as
            // columns.
            DataObject custDataObject = DataController.getDataObject(customId);
            if (custDataObject != null) {
            	CustomFieldSnapshot cutomField = (CustomFieldSnapshot)custDataObject.getSnapshotData();
        		// The custom field id serves as both the key suffix and the language code slot, so
        		// each custom field gets a distinct KEY and column definition.
        		this.addColumnRow(this.tblAvailableColumns, Repository.CUSTOM_FIELD.getName(), customId, customId, "", "<Custom Field> " + cutomField.getCustomFieldName(), false);
            }
        }

		// Translation text
		List<String> languages = project.getProjectLanguages();
		String sourceLanguageId = project.getSourceLanguageId();
		for (int i = 0; i < languages.size(); i++) {
			String languageId = languages.get(i);
			
            DataObject langDataObject = DataController.getDataObject(languageId);
            if (langDataObject != null) {
            	if (!languageId.equals(sourceLanguageId)) {
            		LanguageSnapshot language = (LanguageSnapshot)langDataObject.getSnapshotData();
            		// The language quick code is the id, so the KEY is the TRANSLATION_TEXT name
            		// followed by that quick code; the language and country codes go into the
            		// column definition.
            		this.addColumnRow(this.tblAvailableColumns, Repository.TRANSLATION_TEXT.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_TEXT.getDescription(), false);
            	}
            }
         }

		// Translation status
		for (int i = 0; i < languages.size(); i++) {
			String languageId = languages.get(i);
			
            DataObject langDataObject = DataController.getDataObject(languageId);
            if (langDataObject != null) {
            	if (!languageId.equals(sourceLanguageId)) {
            		LanguageSnapshot language = (LanguageSnapshot)langDataObject.getSnapshotData();
            		this.addColumnRow(this.tblAvailableColumns, Repository.TARGET_LANGUAGE_STATUS.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TARGET_LANGUAGE_STATUS.getDescription(), false);
            	}
            }
         }
	    
	}
	
	/**
	 * Rebuilds the preview header from scratch: one 200-wide column per selected row, in table
	 * order, headed by its description. getPreviewData then fills rows positionally in that same
	 * order.
	 */
	private void refreshPreviewTable() {
		this.tblPreview.clearTable();
		this.tblPreview.removeAllColumns();
		List<DataFieldRow> rows = this.tblSelectedColumns.getRows();
		for (int i = 0; i < rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			String columnName = row.getDataField(Repository.DESCRIPTION.getName()).getValue();
			this.tblPreview.addColumn(Repository.DATA_NAME, columnName, 200, false);
		}
		this.tblPreview.setupDefaultCellRenderers();
		this.tblPreview.refresh();
	}

	/**
	 * Adds one column choice as a row. The KEY concatenates dataName and id with no separator,
	 * e.g. dataName "X" with id "Y" gives "XY", and fixed columns with an empty id get just "X".
	 */
	private void addColumnRow(DataFieldTable table, String dataName, String id, String languageCode, String countryCode, String columnName, boolean mandatory) {
		DataObjectDeclaration row = new DataObjectDeclaration(null);
		row.declareDataField(Repository.KEY, dataName + id);
		row.declareDataField(Repository.DATA_NAME, dataName);
		row.declareDataField(Repository.LANGUAGE_CODE, languageCode);
		row.declareDataField(Repository.COUNTRY_CODE, countryCode);
		row.declareDataField(Repository.DESCRIPTION, columnName);
		table.addRow(false, mandatory, row.getDataFields());
	}
	
	/**
	 * Starts the export.
	 * 
	 * @return Boolean indicating the operation was successful.
	 */
	private boolean startExport() {
		// Returns false when the save dialog is cancelled or the chosen format yields no exporter;
		// otherwise it hands the export to the exporter and returns true so that next() locks the
		// wizard onto the result tab.
		boolean result = true;
		
		if (this.showSaveDialog()) {

			String columns = this.generateColumnDefinitionString();
			// isPreview false marks this as the full export statement, unlike the preview built in
			// getPreviewData.
			ServerConnection connection = this.prepareExportStatement(columns, false);

			// The wizard itself is passed to each exporter as its manager, which is how the
			// progress and finish callbacks reach this dialog.
			this.exporter = this.createExporter(this.exportFormat, ProjectManager.getActiveProject().getProjectId());
			if (this.exporter == null)
				return false;

			// This wait cursor is reset only in finalizeExport, when the exporter reports
			// completion.
			ApplicationEngine.setCursorWait(this);
			this.exporter.generateFullExport(columns, connection, false, true);

			this.setVisible(true);

			// Next and Back stay disabled until finalizeExport calls updateResultPanel, which
			// turns Next into Finish.
			btnNext.setEnabled(false);
			btnBack.setEnabled(false);
			
			ApplicationEngine.setCursorWait(this);

		} else {
			return false;
		}

		return result;
	}

	/**
	 * Builds an ExportStrings task statement inside a new execution on the active project's
	 * connection and returns the connection. getPreviewData takes the execution back through
	 * getCurrentExecution, while startExport passes the connection to the exporter. The start and
	 * end date filters are sent as empty strings.
	 */
	private ServerConnection prepareExportStatement(String columns, Boolean isPreview) {
		String folders = this.foldersToExport;
		String projectId = ProjectManager.getActiveProject().getProjectId();
		DataObject projectDataObject = DataController.getDataObject(projectId);
		ServerConnection connection = projectDataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ExportStrings");
		statement.setObjectName("ExportTemplate");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.EXPORT_FODLERS, folders);
		statement.createWhereField(Repository.EXPORT_COLUMNS, columns);
		statement.createWhereField(Repository.START_DATE, "");
		statement.createWhereField(Repository.END_DATE, "");
		// Boolean.toString gives "true" or "false", which tells the server task whether this is a
		// preview.
		statement.createWhereField(Repository.EXPORT_PREVIEW, isPreview.toString());
		statement.createWhereField(Repository.EXPORT_RETURN_FULL_PATH, "false");
		return connection;
	}

	/**
	 * Generates the column definition strings for the selected table.
	 * 
	 * @return String containing the column definitions.
	 */
	private String generateColumnDefinitionString() {
		String columns = "";	
		
		for (int i = 0; i < this.tblSelectedColumns.getRowCount(); i++) {
			
			String dataName     = this.tblSelectedColumns.getRow(i, Repository.DATA_NAME.getName()).getValue();
			String languageCode = this.tblSelectedColumns.getRow(i, Repository.LANGUAGE_CODE.getName()).getValue();
			String countryCode  = this.tblSelectedColumns.getRow(i, Repository.COUNTRY_CODE.getName()).getValue();
			
			// The expression starts with the String dataName, so each char is appended as text;
			// had it started with a char, the chars would be added as numbers.
			String column = dataName + '\u00A4' + languageCode + '\u00A4' + countryCode + '\u00A4'; 
					
			columns += column  + '\u00A7';
		}
		return columns;
	}
	
	/**
	 * Runs only when auto-refresh is on or the caller forces it. It rebuilds the preview header,
	 * executes a preview export statement, and adds one row per returned dataset, with cells
	 * matched to the selected columns in order.
	 */
	private void getPreviewData(boolean forceRefresh) {
	    if (this.cbxAutoRefresh.isSelected() || forceRefresh) {
	    	this.refreshPreviewTable();

	    	ApplicationEngine.setCursorWait(this);
	    	
			String columns = this.generateColumnDefinitionString();
	    	ServerConnection connection = this.prepareExportStatement(columns, true);
			MapleExecution execution =connection.getCurrentExecution();
			ApplicationEngine.getDesktop().showWaitMessage("Refreshing preview data. Please wait...");
			// If execution fails, no rows are added, but the wait message is still hidden and the
			// execution's result messages are still shown.
			if (connection.executeStatement(execution)) {
				
				MapleResultset resultset = execution.firstResultset();
				List<MapleDataset> datasets = null;
	            if (resultset != null) {
	            	datasets = resultset.getDatasets();
	            	// With zero datasets it returns here, so the result-message output at the end
	            	// is skipped in that case.
	            	if (datasets.size() == 0) {
						ApplicationEngine.getDesktop().hideWaitMessage();
		            	ApplicationEngine.setCursorNormal(this);
		            	return;
	            	}
	            }

				// Parsed from the same string sent to the server, so the cell order matches the
				// preview header built by refreshPreviewTable.
				List<ExportColumnDefinition> listOfColumns = StringExporter.createListOfColumnDefinitions(columns);
				// The first dataset is skipped; rows start at index 1.
				if (datasets != null && datasets.size() > 1) {
					for (int i = 1; i < datasets.size(); i++) {
						MapleDataset dataset = datasets.get(i);
						
			            Map<String, MapleDataField> dataFields = dataset.getDataFieldCollection().getDataFields();
			            
			            Object rowObjects[] = new Object[listOfColumns.size()];
			            for (int j = 0; j < listOfColumns.size(); j++) {
			            	ExportColumnDefinition colDef = listOfColumns.get(j);
			            	MapleDataField field = StringExporter.getFieldFromExportColumnDefinition(colDef, dataFields);
			            	// A selected column with no matching field in the dataset shows as an
			            	// empty cell.
			            	rowObjects[j] = (field == null)? "": field.getValue();
			            }
						this.tblPreview.addRow(rowObjects);
					}
				}

			    
			}

			ApplicationEngine.getDesktop().hideWaitMessage();
	    	ApplicationEngine.setCursorNormal(this);
			// The execution's messages are shown whether execution succeeded or failed.
			ApplicationEngine.getOutputter().outputResultMessages(execution);


	    }
	}

	/**
	 * Maps a format constant to an exporter. CSV and SKV share StringExporterCSV and differ only
	 * in the separator, "," versus ";". Any other value returns null, which makes startExport
	 * return false.
	 */
	private StringExporter createExporter(int exportFormat, String projectId) {
		StringExporter exporter = null;

		if (exportFormat == Repository.FILE_TYPE_EXCEL) {
			exporter = new StringExporterXLS(projectId, null, this, false);
		} else if (exportFormat == Repository.FILE_TYPE_CSV) {
			exporter = new StringExporterCSV(projectId, null, this, ",");
		} else if (exportFormat == Repository.FILE_TYPE_SKV) {
			exporter = new StringExporterCSV(projectId, null, this, ";");
		} else if (exportFormat == Repository.FILE_TYPE_XML) {
			exporter = new StringExporterXNA(projectId, null, this);
		} 

		return exporter;
	}

	/**
	 * Called by the exporter when it finishes; status is compared against
	 * StringExporter.STATUS_EXPORT_DONE to choose the result message.
	 */
	@Override
	public void finalizeExport(int status) {
		ApplicationEngine.setCursorNormal(this);
		this.updateResultPanel(status);
    }
	
	@Override
    public String getFileName() {
		return this.fileName;
	}
	
	@Override
	public void setProgressBarMaxValue(Integer maxValue) {
		pbrProgressBar.setMaximum(maxValue);
	}
	
	/**
	 * Records the count for the final message, then updates the label and the bar, moving the
	 * bar's maximum to the current total.
	 */
	@Override
	public void updateProgress(Integer exportedRows, Integer totalRows) {
		this.exportedRows = exportedRows;
		lblProgressInfo.setText(exportedRows + " strings of " + totalRows + " has been exported.");
		pbrProgressBar.setValue(exportedRows);
		pbrProgressBar.setMaximum(totalRows);
	}

	/**
	 * Opens the save dialog preset to the last used format and folder. On approval it stores
	 * exportFormat, fileName and selectedFileFilter, and saves the folder and format as new
	 * defaults; on cancel it changes nothing and returns false.
	 */
	private boolean showSaveDialog() {
		fc = new JFileChooser();
		fc.setDialogTitle("Please Specify an Export File");
		fc.setAcceptAllFileFilterUsed(false);
		fc.addPropertyChangeListener(this);

		fc.addChoosableFileFilter(fileFilterXLS);
		fc.addChoosableFileFilter(fileFilterCSV);
		fc.addChoosableFileFilter(fileFilterSKV);
		fc.addChoosableFileFilter(fileFilterXML);
		
		String strFileFormat = ApplicationEngine.getPreferredFileFormat("DefaultFileFormat/StringExport");
		// A missing or empty stored preference falls back to CSV; a stored number that matches
		// none of the four formats also falls back to CSV in the chain below.
		int fileFormat =  (!"".equals(strFileFormat) && strFileFormat != null)?StringUtility.stringToInteger(strFileFormat).intValue():Repository.FILE_TYPE_CSV;
		FileFilterBase defaultFileFilter;
	
		if (fileFormat == Repository.FILE_TYPE_EXCEL) 
			defaultFileFilter = fileFilterXLS;
		else if (fileFormat == Repository.FILE_TYPE_CSV) 
			defaultFileFilter = fileFilterCSV;
		else if (fileFormat == Repository.FILE_TYPE_SKV) 
			defaultFileFilter = fileFilterSKV;
		else if (fileFormat == Repository.FILE_TYPE_XML) 
			defaultFileFilter = fileFilterXML;
		else { 
			defaultFileFilter = fileFilterCSV;
			fileFormat = Repository.FILE_TYPE_CSV;
		}
		fc.setFileFilter(defaultFileFilter);
		fc.setAcceptAllFileFilterUsed(false);		
		
		String strStartDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/StringExporter");
		if (!strStartDir.equals("")) 
			fc.setCurrentDirectory(new File(strStartDir));
		else 
			fc.setCurrentDirectory(new File("."));

		int returnVal = fc.showSaveDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			// Filters are compared by identity with the four field instances, which are the only
			// filters added to this chooser.
			FileFilter fileFilter = fc.getFileFilter();
			if (fileFilter == fileFilterXLS) 
				exportFormat = Repository.FILE_TYPE_EXCEL;
			else if (fileFilter == fileFilterCSV) 
				exportFormat = Repository.FILE_TYPE_CSV;
			else if (fileFilter == fileFilterSKV) 
				exportFormat = Repository.FILE_TYPE_SKV;
			else if (fileFilter == fileFilterXML)
				exportFormat = Repository.FILE_TYPE_XML;
			
			File file = fc.getSelectedFile();

			this.fileName = file.getPath();
			selectedFileFilter = (FileFilterBase) fc.getFileFilter();

			// The check is on the file name only, so a dot in the name counts as an extension and
			// nothing is appended, while a dot in a folder name does not. Otherwise "report"
			// becomes "report." followed by the chosen filter's extension.
			if (file.getName().indexOf('.') == -1)
				this.fileName = this.fileName + "." + this.selectedFileFilter.getExtension();

			String path = file.getAbsolutePath();
			path = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
			
			ApplicationEngine.setDefaultDirectory("DefaultDirectories/StringExporter", path);

			// Stores the format number as text, which the parsing at the top of this method reads
			// back next time.
			ApplicationEngine.setPreferredFileFormat("DefaultFileFormat/StringExport", exportFormat + "");

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Advances according to the current tab. From information it requires a source language
	 * (otherwise it shows a message and closes the wizard) and loads the preview. From customize
	 * it starts the export and locks the earlier tabs only if startExport returns true. From
	 * result, where Next reads Finish, it closes.
	 */
	private void next() {
		if (tabbedPane.getSelectedIndex() == TAB_INFORMATION) {
			// Check that the sourcelanguage is choosen 
			if (ProjectManager.getActiveProject().getSourceLanguageId() == null) {	
				ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"), 
						ApplicationEngine.getLocalText("SPECIFY_SOURCE_LANGUAGE"));
                this.dispose();
                return;
			}
        	// Forced, so the preview loads even when auto-refresh is unchecked.
        	this.getPreviewData(true);
					
			tabbedPane.setEnabledAt(TAB_SELECT_COLUMNS, true);
			tabbedPane.setEnabledAt(TAB_SELECT_COLUMNS, true);
			tabbedPane.setSelectedIndex(TAB_SELECT_COLUMNS);
			updateButtons();
		} else if (tabbedPane.getSelectedIndex() == TAB_SELECT_COLUMNS) {
			if (startExport()) {
        		tabbedPane.setEnabledAt(TAB_INFORMATION, false);
            	tabbedPane.setEnabledAt(TAB_SELECT_COLUMNS, false);
        		btnBack.setEnabled(false);
        		btnRefresh.setEnabled(false);
        		// Cancel is disabled too, so during the export the dialog can be closed only
        		// through Finish once the exporter calls back.
        		btnCancel.setEnabled(false);
        		tabbedPane.setSelectedIndex(TAB_EXPORT_RESULT);
        	}
		} else if (tabbedPane.getSelectedIndex() == TAB_EXPORT_RESULT) {
			dispose();
			return;
		}
	}

	/**
	 * Called through finalizeExport. It sets the bar to 100 of 100 for both outcomes, and only the
	 * message differs by status.
	 */
	private void updateResultPanel(Integer exportResult) {
		btnNext.setEnabled(true);
		btnNext.setText("Finish");

		pbrProgressBar.setMaximum(100);
		pbrProgressBar.setValue(100);

		String information;
		if (exportResult == StringExporter.STATUS_EXPORT_DONE) {
			
			information = "The export has finished successfully! " + this.exportedRows.toString() + " strings was exported.";
		} else {
			information = "Failed to export Strings! The export has stopped.";
		}
		lblProgressInfo.setText("<html><b>" + information + "</b></html>");
	}

	/**
	 * Acts only on the customize tab; the result tab is never reachable backwards because next()
	 * disables Back there.
	 */
	private void back() {
		if (tabbedPane.getSelectedIndex() == TAB_SELECT_COLUMNS) {
			tabbedPane.setSelectedIndex(TAB_INFORMATION);
			btnBack.setEnabled(false);
			btnRefresh.setEnabled(false);
		}
		updateButtons();
	}

	/**
	 * Has no branch for the result tab, so the buttons there keep the state set by next() and
	 * updateResultPanel.
	 */
	private void updateButtons() {
		if (tabbedPane.getSelectedIndex() == TAB_INFORMATION) {
			btnBack.setEnabled(false);
			btnRefresh.setEnabled(false);
			btnNext.setText("Next>");
			btnNext.setIcon(null);
		} else if (tabbedPane.getSelectedIndex() == TAB_SELECT_COLUMNS) {
			btnBack.setEnabled(true);
			btnRefresh.setEnabled(true);
			btnNext.setText("Start");
			btnNext.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		}
	}
	
	/**
	 * Shifts the contiguous selected block up one row and keeps it selected. For example, rows 2–4
	 * move to 1–3; a block that already starts at row 0 stays put.
	 */
	private void moveColumnUp() {
		int numSelectedRows = this.tblSelectedColumns.getSelectedDataFieldRows().size();
		if (numSelectedRows == 0) {
			return;
		}
		
		int rows[] = this.tblSelectedColumns.getSelectedRowIndices();
		Arrays.sort(rows);
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];
		
		if (firstRow == 0) {
			return;
		}
		
		this.tblSelectedColumns.moveRow(firstRow, lastRow, firstRow - 1);

		this.tblSelectedColumns.getTable().setRowSelectionInterval(firstRow - 1, lastRow - 1);
		
		this.tblSelectedColumns.repaint();
	}
	
	/**
	 * Mirror of moveColumnUp: rows 2–4 move to 3–5, and a block that already ends at the last row
	 * stays put.
	 */
	private void moveColumnDown() {
		int numSelectedRows = this.tblSelectedColumns.getSelectedDataFieldRows().size();
		if (numSelectedRows == 0) {
			return;
		}
		
		int rows[] = this.tblSelectedColumns.getSelectedRowIndices();
		Arrays.sort(rows);
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];
		
		if (lastRow == this.tblSelectedColumns.getRowCount() - 1) {
			return;
		}
		
		this.tblSelectedColumns.moveRow(firstRow, lastRow, firstRow + 1);

		this.tblSelectedColumns.getTable().setRowSelectionInterval(firstRow + 1, lastRow + 1);
		
		this.tblSelectedColumns.repaint();
	}
	
	/**
	 * Moves the selected available rows to the end of the selected table, in the order
	 * getRemovedRows returns them, keeping each row's mandatory flag.
	 */
	private void addColumns() {
		this.tblAvailableColumns.removeSelectedRows();
		
		List<DataFieldRow> rowsToAdd = this.tblAvailableColumns.getRemovedRows();
		for (int i = 0; i < rowsToAdd.size(); i++) {
			this.tblSelectedColumns.addRow(false, rowsToAdd.get(i).isGhostRow(), rowsToAdd.get(i).getDataItems());
		}

		this.tblAvailableColumns.setDataSaved();
	}

	/**
	 * Aborts with a warning, moving nothing, if any selected row is mandatory. Otherwise the rows
	 * are appended to the end of the available table rather than returned to their earlier place.
	 */
	private void removeColumns() {
		List<DataFieldRow> rowsToAdd = this.tblSelectedColumns.getSelectedDataFieldRows();
		for (int i = 0; i < rowsToAdd.size(); i++) {
			if (rowsToAdd.get(i).isGhostRow()) {
				ApplicationEngine.getDesktop().outputMessageBox("Warning", "Mandatory columns may not be removed!");
				return;
			}
		}
		
		for (int i = 0; i < rowsToAdd.size(); i++) {
			this.tblAvailableColumns.addRow(false, false, rowsToAdd.get(i).getDataItems());
		}
		
		this.tblSelectedColumns.removeSelectedRows();
	}
	

	/**
	 * Writes the selected column keys to a .set file and remembers its path for this project. The
	 * chooser opens in the folder of the last template, and an IOException is only printed.
	 */
	private void saveTemplate() {
		JFileChooser fc = null;
		String filePath = this.getDefaultTemplateFilePath();
		// Backslashes are turned into slashes so that lastIndexOf('/') finds the folder part of
		// Windows paths too.
		filePath = filePath.replace('\\', '/');
		
		if(filePath.equals("")) {
			fc = new JFileChooser();
		}
		else {
			fc = new JFileChooser(filePath.substring(0, filePath.lastIndexOf('/') + 1));
		}
		fc.setFileFilter(new FileNameExtensionFilter( "String Export Template files (.set)", "set"));
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle("Select File");
		fc.setApproveButtonText("Save");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// An open dialog is used with its approve button relabelled "Save", so the user can pick
		// an existing template to overwrite.
		int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());
		if  (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File file = fc.getSelectedFile();				
				String path = file.getAbsolutePath();
				
				// A name without the .set ending gets it appended, e.g. "cols" becomes "cols.set".
				if (!path.endsWith(".set")) {
					file = new File(path + ".set");
				}
				
				if (!file.exists()) {
					file.createNewFile();
				}
				
				String settings = this.createSettingsString();
				
				StringUtility.writeStringToFile(settings, file, "UTF8", false);

				this.saveSelectedStringExportTemplate(file.getAbsolutePath());
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String createSettingsString() {
		StringBuffer settings = new StringBuffer("");
		for (int i = 0; i < this.tblSelectedColumns.getRowCount(); i++) {

			if (i > 0) { 
				settings.append('\u00A4');
			}
			
			String key = this.tblSelectedColumns.getRow(i, Repository.KEY.getName()).getValue();
			settings.append(key);
					
		}
		settings.append('\u00A7'); 
		
		return settings.toString();
	}

	/**
	 * The path is stored per project under Projects/Project_<projectId>/StringExportTemplate;
	 * saveSelectedStringExportTemplate writes the same key.
	 */
	private String getDefaultTemplateFilePath() {
		String projectPath = "Projects/Project_" + this.projectId + "/"; 
	
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		return userConfig.getSetting(projectPath + "StringExportTemplate");
	}
	
	private void saveSelectedStringExportTemplate(String filePath) {
		String projectPath = "Projects/Project_" + this.projectId + "/"; 
		
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		userConfig.setSetting(projectPath + "StringExportTemplate", filePath);
		userConfig.saveSettings();
	}

	/**
	 * Reads a chosen template file as UTF8, applies it with setupSettings and remembers its path;
	 * a nonexistent file is ignored and an IOException is only printed.
	 */
	private void loadTemplate() {
		JFileChooser fc = null;
		String filePath = this.getDefaultTemplateFilePath();
		filePath = filePath.replace('\\', '/');
		
		if(filePath.equals("")) {
			fc = new JFileChooser();
		}
		else {
			fc = new JFileChooser(filePath.substring(0, filePath.lastIndexOf('/') + 1));
		}
		fc.setFileFilter(new FileNameExtensionFilter( "String Export Template files (.set)", "set"));
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle("Select File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());
		if  (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File file = fc.getSelectedFile();
				if (file.exists()) {
					String fileData = StringUtility.readStringFromFile(file, "UTF8");
					this.setupSettings(file, new String(fileData));
					this.saveSelectedStringExportTemplate(file.getAbsolutePath());
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Moves every selected row, mandatory ones included, back to the available table. It then adds
	 * the keys listed in the file one at a time, so the new selection follows the file's order.
	 * Keys with no matching available row are ignored, and a mandatory column missing from the
	 * file stays in the available table.
	 */
	private void setupSettings(File file, String settings) {
		String[] settingsData =  settings.split("\u00A7");
		String[] columnKeys = settingsData[0].split("\u00A4");
		
		// Move back all columns
		for (int i = this.tblSelectedColumns.getRowCount() - 1; i >= 0; i--) {
				DataFieldRow row = this.tblSelectedColumns.getDataFieldRow(i);
				this.tblAvailableColumns.addRow(false, row.isGhostRow(), row.getDataItems());
			
			this.tblSelectedColumns.removeRow(i);
		}
	
		
		for (int i = 0; i < columnKeys.length; i++) {
			int[] rowIndexes = this.tblAvailableColumns.getRowsWithValueInColumn(Repository.KEY, columnKeys[i]);
			if (rowIndexes.length > 0) {
				// Only the first row with a matching KEY is taken, and addColumns then moves
				// whatever is currently selected in the available table.
				this.tblAvailableColumns.setRowSelected(rowIndexes[0]);
				this.addColumns();
			}
		}
		// Forced so the preview reflects the loaded template even when auto-refresh is off.
		this.getPreviewData(true);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Handles tab-event.
		this.updateButtons();
	}
	
	/**
	 * Clears the typed file name whenever the user switches format filter in the save dialog;
	 * events arriving while fc is still null are ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Handles file-filter-events.
		if (e.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {
			if (fc == null)	return;
			fc.setSelectedFile(new File(""));
		}
	}
	
	/**
	 * Add, remove and move refresh the preview only if auto-refresh is on, while Refresh always
	 * forces it; template actions leave the preview to setupSettings.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Handles button-press events.
		
		if (initializing) return;
		
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_NEXT)) this.next();
		else if (actionCommand.equals(ACTION_BACK)) this.back();
		else if (actionCommand.equals(ACTION_CANCEL)) this.dispose();
		else if (actionCommand.equals(ACTION_ADD)) {
			this.addColumns();
			this.getPreviewData(false);
		}
		else if (actionCommand.equals(ACTION_REMOVE)) {
			this.removeColumns();
			this.getPreviewData(false);
		}
		else if (actionCommand.equals(ACTION_MOVE_UP)) {
			this.moveColumnUp();
			this.getPreviewData(false);
		}
		else if (actionCommand.equals(ACTION_MOVE_DOWN)) {
			this.moveColumnDown();
			this.getPreviewData(false);
		}
		else if (actionCommand.equals(ACTION_REFRESH)) {
			this.getPreviewData(true);
		}
		else if (actionCommand.equals(ACTION_SAVE_TEMPLATE)) {
			this.saveTemplate();
		}
		else if (actionCommand.equals(ACTION_LOAD_TEMPLATE)) {
			this.loadTemplate();
		}
	}
	

}
