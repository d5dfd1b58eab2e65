/*
 * Runs a five-pane wizard that reads translations back in from a file that a translation export
 * produced. The panes are information, file choice, data preview, import progress and warning
 * review. The constructor reads the expected file format and file name from the export data object
 * and builds every pane. next() then runs verifySpecifiedFile, initializeImport and refreshPreview
 * when the verify pane opens, and invokeImporter when the progress pane opens. The chosen
 * TranslationImporter reports back through updateProgress, updateInformation and finalizeImport,
 * and the warning count it reports decides whether the warnings pane is used or the import is
 * committed at once.
 */
package com.galdevia.client.wizard.translationImportWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.exporters.fileFilters.FileFilterCSV;
import com.galdevia.client.exporters.fileFilters.FileFilterSKV;
import com.galdevia.client.exporters.fileFilters.FileFilterXLSX;
import com.galdevia.client.exporters.fileFilters.FileFilterXML;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.importers.ImportManagerInterface;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.projectManager.ProjectUser;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.wizard.Wizard;
import com.galdevia.client.wizard.translationImportWizard.translationImporter.TranslationImporter;
import com.galdevia.client.wizard.translationImportWizard.translationImporter.TranslationImporterCSV;
import com.galdevia.client.wizard.translationImportWizard.translationImporter.TranslationImporterXLS;
import com.galdevia.client.wizard.translationImportWizard.translationImporter.TranslationImporterXML;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class TranslationImportWizard extends Wizard implements ImportManagerInterface, ActionListener, ComponentListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to getPreviewData as the row limit for the preview table, while the batch size below
	 * is passed to every importer constructor.
	 */
	private static int NUMBER_OF_PREVIEW_ROWS = 100;			// How many rows of import data to show in preview
	private static int TRANSLATIONS_IN_EACH_BATCH = 100;		// How many TermTranslations to put into each batch when importing
	
	private static final int WINDOW_WIDTH = 900;
	private static final int WINDOW_HEIGHT = 700;
	/**
	 * Base row height in pixels for the absolute layouts; fractional multiples are truncated back
	 * to int by the compound assignments, e.g. y = 15 + 20 * 1.5 gives 45.
	 */
	private static final int ROW = 20;
	
	private static final String ACTION_STOP = "stop";
	private static final String ACTION_REFRESH_PREVIEW = "refresh"; 
	
	/**
	 * These indices follow the order in which initializeWindow adds the panes, so reordering the
	 * addPane calls means renumbering them.
	 */
	private static final int IDX_TAB_INFORMATION = 0;
	private static final int IDX_TAB_CHOOSE_FILE = 1;
	private static final int IDX_TAB_VERIFY_DATA = 2;
	private static final int IDX_TAB_IMPORT_PROGRESS = 3;
	private static final int IDX_TAB_IMPORT_WARNINGS = 4;
	
	private static final String information = "<html>This Wizard will help you to import translations into GaldeVia.<br><br>" +
			"The import file must be of UTF8 format, and of the type .csv, .xlsx or .xml.<br>" + 
			"At least three columns must be present in the import file. One column for the unique String Identifier<br>" +
			"and one column each for the Source Language Text and the Target Language Text.<br>" +
			"All other columns are optional.<br><br>" + 
			"For more detailed information about the file format and the translation import process,<br>" +
			"please refer to the instructions.<br><br>" +
			"Please press the Next-button to continue and select an import file.</html>";
	
	private ImportWarningsPanel pnlImportWarnings = null;
	
	private JPanel pnlPreview = null;
	private JButton btnRefresh;
	private JLabel lblPreviewLabel;
	private JLabel lblNumberOfWarnings;
	private JLabel lblNumberOfImports;
	private DataFieldTable tblPreviewColumns;
	private JComboBox cboUsers;

	private JPanel pnlImporting = null;
	private JProgressBar pbrProgressBar;
	private JLabel lblProgressInfo;
	private JLabel lblFileName;
	private JLabel lblFileFormat;
	private JButton btnStop;
	
	private JPanel pnlChooseFile = null;
	public JFileChooser fc = null;
	
	/**
	 * The export whose file is being imported; it supplies the file type and file name and is
	 * handed to the importer and the warnings panel.
	 */
	private DataObject translationExportDataObject;
	/**
	 * The nearest ancestor of type export template, found in the constructor; its column
	 * definition drives the preview table and the column indices.
	 */
	private DataObject exportTemplateDataObject;
	private Boolean	isPreviewImport;

	/**
	 * One of the Repository FILE_TYPE constants; it selects the chooser filter and the importer
	 * class, and indexes EXPORT_FILE_TYPES for the display name.
	 */
	private Integer fileFormat;
	/**
	 * Holds the name stored at export time until verifySpecifiedFile replaces it with the chosen
	 * path, which is the path the importer is built with.
	 */
	private String fileName;
	private Integer importedRows;
	private Integer totalRows;
	/**
	 * Reset to 0 when an import starts and updated by updateInformation; finalizeImport and
	 * updateButtonAndTabStates branch on it.
	 */
	private Integer numWarnings;
	
	private TranslationImporter importer;	
	/**
	 * Column positions handed to startImport, left at -1 when the template lacks that column;
	 * createPreviewPanel counts only recognised standard columns when assigning them.
	 */
	protected int stringIdColumn = -1;
	protected int stringIdentifierColumn = -1;
	protected int targetLanguageColumn = -1;
	protected int sourceLanguageColumn = -1;
	/**
	 * Raw names of all template columns, custom and unrecognised ones included, in template order;
	 * refreshPreview passes them to getPreviewData.
	 */
	private List<String> columnNames = new ArrayList<String>();
	
	/**
	 * The export object must have an export template among its ancestors, since the loop below
	 * climbs parents until it finds one.
	 */
	public TranslationImportWizard(DataObject translationExportDataObject, boolean isPreviewImport) {
		super(ApplicationEngine.getDesktop(), "Translation Import Wizard", WINDOW_WIDTH, WINDOW_HEIGHT);
		
		this.translationExportDataObject = translationExportDataObject;
		this.isPreviewImport = isPreviewImport;
		exportTemplateDataObject = translationExportDataObject.getParentDataObject();
		// Walk up to the export template data object
		while (exportTemplateDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_EXPORT_TEMPLATE) {
			exportTemplateDataObject = exportTemplateDataObject.getParentDataObject();
		}
		
		// Both values must be set before initializeWindow, because createChooseFilePanel reads
		// fileFormat and fileName.
		fileFormat = translationExportDataObject.getDataField(Repository.TRANSLATION_EXPORT_FILE_TYPE).getValueInt();
		fileName = translationExportDataObject.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME);		

		setResizable(true);
		initializeWindow();
		
		// Only in debug mode for a root administrator is closing the window set to dispose it;
		// otherwise the close behaviour the Wizard base gives it stays.
		if (Debug.isDebugMode() && ApplicationEngine.isRootAdministrator()) {
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
		setVisible(true);
	}
	
	private void initializeWindow() {
		if (!isPreviewImport)
			setTitle("Import");
		else
			setTitle("Preview Import");
		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setLocationRelativeTo(ApplicationEngine.getDesktop());
		setIconImage(ResourceManager.getResource(ResourceManager.RES_ICON_PENDING_IMPORT).getImage());
		
		// The panels must exist before the addPane calls below; createPreviewPanel also fills the
		// column indices and columnNames.
		createChooseFilePanel();
		createPreviewPanel();
		createImportPanel();
		createImportWarningsPanel();
		
		addInformationPane(information, "Welcome to the Translation Import Wizard", "", null, defaultHeaderIcon);
		addPane(pnlChooseFile, "Specify Import File", "Please specify the file to be imported.", defaultHeaderIcon);
		addPane(pnlPreview, "Verify Data", "Please check that the data matches the column types.", defaultHeaderIcon);
		addPane(pnlImporting, "Import Progress", "", defaultHeaderIcon);
		addPane(pnlImportWarnings, "Import warnings", "<html>The translations in the table below have not yet been imported due to warnings. To review them, right-click and select to either overwrite the current GaldeVia translation with the translation from the translated Excel file or skip the import of it.</html>", defaultHeaderIcon);
		
		setActivePane(IDX_TAB_INFORMATION);
	}
	
	private void createChooseFilePanel() {
		pnlChooseFile = new JPanel(new BorderLayout());
		pnlChooseFile.setBorder(BorderFactory.createEtchedBorder());
		
		// The chooser is embedded as a plain component with its own buttons hidden, so the
		// wizard's Next button confirms the choice; only the filter for the export's format is
		// offered.
		fc = new JFileChooser();
		fc.setControlButtonsAreShown(false);
		fc.setAcceptAllFileFilterUsed(false);
		
		if (fileFormat == Repository.FILE_TYPE_EXCEL) {
			FileFilterXLSX fileFilterXLS = new FileFilterXLSX();
			fc.addChoosableFileFilter(fileFilterXLS);
			fc.setFileFilter(fileFilterXLS);
		}
		else if (fileFormat == Repository.FILE_TYPE_CSV) {
			FileFilterCSV fileFilterCSV = new FileFilterCSV();
			fc.addChoosableFileFilter(fileFilterCSV);
			fc.setFileFilter(fileFilterCSV);
		}
		else if (fileFormat == Repository.FILE_TYPE_SKV) {
			FileFilterSKV fileFilterSKV = new FileFilterSKV();
			fc.addChoosableFileFilter(fileFilterSKV);
			fc.setFileFilter(fileFilterSKV);
		}
		else if (fileFormat == Repository.FILE_TYPE_XML) {
			FileFilterXML fileFilterXML = new FileFilterXML();
			fc.addChoosableFileFilter(fileFilterXML);
			fc.setFileFilter(fileFilterXML);
		}
		
		// Backslashes become slashes so that lastIndexOf('/') finds the last separator of Windows
		// paths too, e.g. "C:\exp\t.xlsx" becomes "C:/exp/t.xlsx" with pos 6.
		fileName = fileName.replace('\\', '/');
		int pos = fileName.lastIndexOf('/');
		
		// If default import directory has not been setup yet, use import file path
		String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/TranslationImporter");
		if (!startDir.equals(""))
			fc.setCurrentDirectory(new File(startDir));
		else {
			String curDir = (pos == -1) ? "." : fileName.substring(0, pos);
			fc.setCurrentDirectory(new File(curDir));
			startDir = curDir;
		}
		
		// The exported file is looked up in the start directory and preselected only when it
		// exists there.
		String name = (pos == -1) ? fileName : fileName.substring(pos);
		if (!name.equals("")) {
			name = startDir + "/" + name;
			File file = new File(name);
			if (file.exists())
				fc.setSelectedFile(file);
		}
		
		pnlChooseFile.add(fc, BorderLayout.CENTER);
	}
	
	private void createPreviewPanel() {
		int y = 15;
		int width = WINDOW_WIDTH - 20 - 100;
		
		// A null layout means every component is placed with setBounds, and y tracks the next
		// vertical position.
		pnlPreview = new JPanel(null);
		
		GuiUtil.newBigLabel(5, y, width, "Select user responsible for translations", pnlPreview);
		
		y += ROW * 1.5;
		
		JLabel lblUser = new JLabel("<html><b>User:</b></html>");
		lblUser.setBounds(5, y, 65, 20);
		pnlPreview.add(lblUser);
		
		cboUsers = new JComboBox();
		cboUsers.setEditable(false);
		cboUsers.setBounds(65, y, 220, 22);
		pnlPreview.add(cboUsers);
		
		y += ROW * 1.4;
		
		populateProjectUsersComboBox();
		
		y += ROW * 2;
		
		// The big label is drawn with empty text and lblPreviewLabel sits on top at Z order 0, so
		// refreshPreview can change the heading text later.
		GuiUtil.newBigLabel(5, y, width, "", pnlPreview);
		
		lblPreviewLabel = new JLabel("");
		lblPreviewLabel.setBounds(10, y, width, 20);
		lblPreviewLabel.setOpaque(false);
		lblPreviewLabel.setFont(ApplLook.BIG_LABEL_FONT);
		pnlPreview.add(lblPreviewLabel);
		pnlPreview.setComponentZOrder(lblPreviewLabel, 0);
		
		y += ROW * 1.4;
		
		tblPreviewColumns			= new DataFieldTable();		
		tblPreviewColumns.setBounds(5, y, width, 300);
		tblPreviewColumns.setPopupMenu(null);
		tblPreviewColumns.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		rescaler.addComponent(tblPreviewColumns, true, true, false, false);
		
		String columnDefinition = exportTemplateDataObject.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS);
		String[] columns = columnDefinition.split("\u00a7");
		int col = 0;
		for (int i = 0; i < columns.length; i++) {
			String[] column = columns[i].split("\u00a4");
			String columnName = column[0];
			columnNames.add(columnName);
			// col advances only for names found in STRING_EXPORT_COLUMNS, so with columns [known
			// A, custom C, known B], A gets index 0 and B index 1. Names that are neither known
			// nor custom go only into columnNames, not into the table.
			FieldDefinition fieldDefinition = Repository.STRING_EXPORT_COLUMNS.get(columnName);
			if (fieldDefinition != null) {
				tblPreviewColumns.addColumn(fieldDefinition, fieldDefinition.getDescription(), 145, false);
				if (fieldDefinition == Repository.STRING_ID)
					stringIdColumn = col;
				else if (fieldDefinition == Repository.STRING_IDENTIFIER_NAME)
					stringIdentifierColumn = col;
				else if (fieldDefinition == Repository.TARGET_LANGUAGE_TEXT)
					targetLanguageColumn = col;
				else if (fieldDefinition == Repository.SOURCE_LANGUAGE_TEXT)
					sourceLanguageColumn = col;
				col++;
			}
			else if (column.length == 2) {						// This is a custom field
				String customId = column[1];
				// A custom column is titled with the managed data object's name when
				// DataController holds it, otherwise with the raw name from the template.
				if (DataController.isDataObjectManaged(customId))
					columnName = DataController.getDataObject(customId).getDataName();
				tblPreviewColumns.addColumn(Repository.CUSTOM_FIELD, columnName, 145, false);
			}
		}
		
		tblPreviewColumns.setImageColumnVisible(false);
		tblPreviewColumns.setGridVisible(true);
		tblPreviewColumns.setDropEnabled(false);
		tblPreviewColumns.setDragEnabled(false);
		tblPreviewColumns.setupDefaultCellRenderers();
		pnlPreview.add(tblPreviewColumns);
		
		y += 320;
		
		// Refresh preview button
		btnRefresh = new JButton();
		btnRefresh.setBounds(width - 140, y, 140, 24);
		btnRefresh.setText("Refresh Preview");
		btnRefresh.setActionCommand(ACTION_REFRESH_PREVIEW);
		btnRefresh.addActionListener(this);
		btnRefresh.setToolTipText("Refresh the content in the preview table");
		btnRefresh.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));
		rescaler.addComponent(btnRefresh, false, false, true, true);
		pnlPreview.add(btnRefresh);
		// The refresh button starts hidden, yet actionPerformed still handles its command by
		// rerunning refreshPreview.
		btnRefresh.setVisible(false);

		y += ROW * 1.5;

		Dimension preferredSize = new Dimension(width, y);
		pnlPreview.setPreferredSize(preferredSize);
	}
	
	private void createImportWarningsPanel() {
		pnlImportWarnings = new ImportWarningsPanel(this, translationExportDataObject, rescaler, isPreviewImport);		
	}

	/**
	 * Item 0 is a placeholder for the logged-in user with an empty id, and invokeImporter treats
	 * index 0 as no explicit user. Without an active project the combo stays empty, its selected
	 * index is -1 and the user id also stays null.
	 */
	@SuppressWarnings("unchecked")
	private void populateProjectUsersComboBox() {
		cboUsers.removeAllItems();
		Project project = ProjectManager.getActiveProject();
		if (project == null)
			return;
		
		List<ProjectUser> projectUsers = project.getProjectUsers();
		
		ProjectUser loggedInUser = new ProjectUser("", "<Logged In User>");
		cboUsers.addItem(loggedInUser);
		
		for (int i = 0; i < projectUsers.size(); i++)
			cboUsers.addItem(projectUsers.get(i));
	}

	private void createImportPanel() {
		int y = 15;
		int width = WINDOW_WIDTH - 20 - 120;
		int margin = 130;

		// Built with the same absolute layout as the preview panel; the labels kept in fields are
		// updated by the importer callbacks and by verifySpecifiedFile.
		pnlImporting = new JPanel(null);
		
		String mainLabel;
		if (!isPreviewImport)
			mainLabel = "Import Progress";
		else
			mainLabel = "Import Progress (Preview Import)";
		
		GuiUtil.newBigLabel(5, y, width, mainLabel, pnlImporting);
		
		y += ROW * 1.75;
		
		// The range starts at 0 to 100 until setProgressBarMaxValue sets the real maximum.
		pbrProgressBar = new JProgressBar(0, 100);
		pbrProgressBar.setBounds(5, y, width, 20);
		pnlImporting.add(pbrProgressBar);
						
		y += ROW * 1.25;
		
		GuiUtil.newLabel(5, y, 200, "Progress:", pnlImporting);
		lblProgressInfo = GuiUtil.newLabel(margin, y, 400, "", pnlImporting);
		
		y += ROW * 1.5;
		
		GuiUtil.newLabel(5, y, 200, "Successful imports:", pnlImporting);
		lblNumberOfImports = GuiUtil.newLabel(margin, y, 400, "", pnlImporting);
		
		y += ROW * 1;
		
		GuiUtil.newLabel(5, y, 200, "Number of Warnings:", pnlImporting);
		lblNumberOfWarnings = GuiUtil.newLabel(margin, y, 400, "", pnlImporting);
		lblNumberOfWarnings.setForeground(Color.RED);
		
		y += ROW * 2;
		
		GuiUtil.newBigLabel(5, y, width, "File Details", pnlImporting);
		
		y += ROW * 1.25;
		
		GuiUtil.newLabel(5, y, 300, "Import file:", pnlImporting);
		lblFileName = GuiUtil.newLabel(margin, y, width, "", pnlImporting);
		
		y += ROW * 1;
		
		GuiUtil.newLabel(5, y, 300, "File format:", pnlImporting);
		// This default text is replaced by the format's name from EXPORT_FILE_TYPES in
		// verifySpecifiedFile.
		lblFileFormat = GuiUtil.newLabel(margin, y, 200, "Microsoft Excel", pnlImporting);
		
		y += ROW * 2;
		
		// Stop translation import button
		btnStop = new JButton();
		btnStop.setBounds(width - 100, y, 90, 20);
		btnStop.setText("Stop");
		btnStop.setActionCommand(ACTION_STOP);
		btnStop.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		btnStop.addActionListener(this);
		rescaler.addComponent(btnStop, false, false, true, false);
		pnlImporting.add(btnStop);
		
		y += ROW * 1.5;

		Dimension preferredSize = new Dimension(width + 20, y);
		pnlImporting.setPreferredSize(preferredSize);
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Part of the callback surface: each importer is constructed with this wizard and reports
	 * through this method, updateProgress, updateInformation and finalizeImport.
	 */
	public void setProgressBarMaxValue(Integer maxValue) {
		pbrProgressBar.setMaximum(maxValue);
	}
	
	/**
	 * The bar value is the raw processed count, so it only reads as a share once the maximum is
	 * the total; with a maximum of 250 and 100 rows processed it sits at 40 percent.
	 */
	public void updateProgress(String progressText, Integer importedRows, Integer totalRows) {
		this.importedRows = importedRows;
		this.totalRows = totalRows;
		lblProgressInfo.setText(this.importedRows + " translations of " + this.totalRows + " have been processed.");
		pbrProgressBar.setValue(importedRows);
	}

	/**
	 * The warning count is kept as well as shown, because finalizeImport and the warnings-pane
	 * logic branch on it.
	 */
	public void updateInformation(Integer numberOfImports, Integer numberOfWarnings) {
		lblNumberOfImports.setText("<html><b>" + numberOfImports.toString() + "</b></html>");
		this.numWarnings = numberOfWarnings;
		lblNumberOfWarnings.setText("<html><b>" + numberOfWarnings.toString() + "</b></html>");
	}
	
	/**
	 * The wizard buttons are changed first so the user can't move through panes while the import
	 * runs; finalizeImport sets them again when the importer reports its outcome.
	 */
	private boolean invokeImporter(ServerConnection connection) {
		boolean result = false;
		numWarnings = 0;
		
		setButtonState(ButtonNames.NEXT, false, true);
		setButtonState(ButtonNames.BACK, false, false);
		
		String userId = null;
		// Index 0 is the logged-in-user placeholder and -1 means no selection; both leave userId
		// null.
		if (cboUsers.getSelectedIndex() > 0) {
			ProjectUser user = (ProjectUser) cboUsers.getSelectedItem();
			userId = user.userId;
		}
		
		// A false return from startImport is reported at once; the finished, stopped or failed
		// outcome otherwise comes in through finalizeImport.
		if (!importer.startImport(exportTemplateDataObject, stringIdColumn, stringIdentifierColumn, targetLanguageColumn, sourceLanguageColumn, userId, pnlImportWarnings)) {
			ApplicationEngine.getDesktop().outputMessageBox("Import failed!", "The import failed.");
			return false;
		}
		return result;
	}

	/**
	 * A null preview from the importer makes this return false, and both callers then cancel the
	 * wizard.
	 */
	private boolean refreshPreview() {
		tblPreviewColumns.clearTable();
		String columnDefinition = exportTemplateDataObject.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS);
		String[] columns = columnDefinition.split("\u00a7");
		if (importer != null) {
			List<String[]> rows = importer.getPreviewData(NUMBER_OF_PREVIEW_ROWS, columns.length, columnNames);
			if (rows == null)
				return false;
			for (int i = 0; i < rows.size(); i++)
				tblPreviewColumns.addRow(rows.get(i));
		}
		
		// Next is enabled only when the preview holds at least one row, so an empty import file
		// can't be carried on to the progress pane.
		if (tblPreviewColumns.getRowCount() != 0)
			setButtonState(ButtonNames.NEXT, true, true);
		else
			setButtonState(ButtonNames.NEXT, false, true);
		
		tblPreviewColumns.refresh();
		// With 100 preview rows out of 340 strings the label reads "Preview (showing 100 entries
		// of 340 )".
		lblPreviewLabel.setText("Preview (showing " + tblPreviewColumns.getRowCount() + " entries of " + importer.getStringCount().toString() + " )");
		return true;
	}

	
	/**
	 * A missing or nonexistent selection returns false, and next() then steps back to the file
	 * pane.
	 */
	private boolean verifySpecifiedFile() {
		File selectedFile = fc.getSelectedFile();
		if (selectedFile == null || !selectedFile.exists()) {
			ApplicationEngine.getDesktop().outputMessageBox("Invalid file", "Please specify a vaild import file!");
			return false;
		}
		
		String specifiedFileName = selectedFile.getPath();
		specifiedFileName = specifiedFileName.replace('\\', '/');
		
		// Only the base names are compared, ignoring case, so "C:\exp\Tr.xlsx" and
		// "d:/new/tr.XLSX" match and no question is asked; answering No to the question returns
		// false.
		int pos = fileName.replace('\\', '/').lastIndexOf('/');
		String originalName = (pos == -1) ? fileName : fileName.substring(pos + 1);
		pos = specifiedFileName.lastIndexOf('/');
		String selectedName = (pos == -1) ? specifiedFileName : specifiedFileName.substring(pos + 1);
		if (!originalName.equalsIgnoreCase(selectedName)) {
			String message = "<html>The selected file has a different name than the name the file was given when it was exported.<br><br>" +
					"Exported file name: " + originalName + "<br>" +
					"Selected file name: " + selectedName + "<br><br>" +
					"Are you sure you wish to continue?</html>";
			int res = ApplicationEngine.getDesktop().showYesNoDialog("Warning", message, ApplicationEngine.getDesktop());
			if (res == JOptionPane.NO_OPTION)
				return false;
		}
		
		// From here on fileName is the chosen path, so this method must run before
		// initializeImport.
		fileName = selectedFile.getPath();
		lblFileName.setText(fileName);
		lblFileFormat.setText(Repository.EXPORT_FILE_TYPES[fileFormat]);
		
		// Save default directory
		File currentDir = fc.getCurrentDirectory();
		String path = currentDir.getAbsolutePath();
		ApplicationEngine.setDefaultDirectory("DefaultDirectories/TranslationImporter", path);
		ApplicationEngine.saveLocalSettings();
		
		return true;
	}
	
	/**
	 * CSV and SKV files share TranslationImporterCSV and differ only in the delimiter, a comma or
	 * a semicolon; an unknown format returns false and next() reports an invalid file.
	 */
	private boolean initializeImport() {
		if (translationExportDataObject == null)
			return false;
		
		if (fileFormat == Repository.FILE_TYPE_EXCEL)
			importer = new TranslationImporterXLS(fileName, translationExportDataObject, this, TRANSLATIONS_IN_EACH_BATCH, isPreviewImport);
		else if (fileFormat == Repository.FILE_TYPE_CSV)
			importer = new TranslationImporterCSV(fileName, translationExportDataObject, this, TRANSLATIONS_IN_EACH_BATCH, ',', isPreviewImport);
		else if (fileFormat == Repository.FILE_TYPE_SKV)
			importer = new TranslationImporterCSV(fileName, translationExportDataObject, this, TRANSLATIONS_IN_EACH_BATCH, ';', isPreviewImport);
		else if (fileFormat == Repository.FILE_TYPE_XML)
			importer = new TranslationImporterXML(fileName, translationExportDataObject, this, TRANSLATIONS_IN_EACH_BATCH, isPreviewImport);
		else
			return false;
		return true;
	}
	
	public void finalizeImport(int result) {
		String finishMessage;
		ApplicationEngine.setCursorNormal(this);
		// 0 = finished, 1 = stopped by user, 2 = error
		if (result == TranslationImporter.STATUS_IMPORT_DONE) {
			lblProgressInfo.setText("Finalizing import. Please wait...");
			pbrProgressBar.setMaximum(100);
			pbrProgressBar.setValue(99);
			pbrProgressBar.setValue(100);

			if (numWarnings != 0) {
				setButtonState(ButtonNames.NEXT, true, true);
				if (!isPreviewImport) {
					lblProgressInfo.setText("<html>Import done. Please press the Next-button to view and resolve warnings.</html>");
					finishMessage = "<html><b>The import has finished with warnings!</b> Please press the Next-button of the Import Window<br> to view and resolve warnings and errors of this import.</html>";
				}
				else {
					lblProgressInfo.setText("<html>Preview Import done. Please press the Next-button to view warnings.</html>");
					finishMessage = "<html><b>The preview import is done</b>. Please press the Next-button of the Import Window to view warnings<br>and errors. Please note that no data has been written to the database. This is only a preview import.</html>";
				}
				pnlImportWarnings.refreshTableSize();
			}
			else {
				pnlImportWarnings.commitImport();
				setButtonState(ButtonNames.FINISH, true, true);
				setButtonState(ButtonNames.NEXT, true, false);
				if (!isPreviewImport) {
					lblProgressInfo.setText("<html>The Import is done. No warnings or errors reported.</html>");
					finishMessage = null;
				}
				else {
					lblProgressInfo.setText("<html>The Preview Import is done. No warnings or errors reported.</html>");
					finishMessage = null;
				}
			}
			if (finishMessage != null)
				ApplicationEngine.getDesktop().outputMessageBox("Done", finishMessage);
		}
		else if (result == TranslationImporter.STATUS_IMPORT_STOPPED) {
			setButtonState(ButtonNames.FINISH, true, true);
			setButtonState(ButtonNames.NEXT, true, false);			
			ApplicationEngine.getDesktop().outputMessageBox("Import stopped", "The import has been stopped by the user! This will NOT roll-back translations already imported.");			
		}
		else if (result == TranslationImporter.STATUS_IMPORT_ERROR) {
			setButtonState(ButtonNames.FINISH, true, true);
			setButtonState(ButtonNames.NEXT, true, false);			
			ApplicationEngine.getDesktop().outputMessageBox("Import Error", "The import has stopped due to an error.");
		}
		
		// Stop is disabled for every outcome, since no import is running any longer.
		btnStop.setEnabled(false);
		setCursor(ApplicationEngine.NORMAL_CURSOR);
	}

	/**
	 * Stop is disabled right after the request so that the request is sent only once; the importer
	 * reports the resulting status through finalizeImport.
	 */
	private void stopImport() {
		importer.stopImport();
		btnStop.setEnabled(false);
	}
	
	public void componentHidden(ComponentEvent arg0) {}
	public void componentMoved(ComponentEvent arg0) {}
	public void componentShown(ComponentEvent arg0) {}
	/**
	 * The rescaler repositions the components registered with it (preview table, refresh and stop
	 * buttons) for the new window size.
	 */
	public void componentResized(ComponentEvent arg0) {
		rescaler.rescaleComponents(getSize());
		repaint();
	}

	/**
	 * On the progress pane, Next, Cancel and Back are turned off while the import runs. Entering
	 * the warnings pane with no warnings sends the user back to the verify pane.
	 */
	private void updateButtonAndTabStates() {
		int activeTabIndex = getSelectedIndex();
		
		switch (activeTabIndex) {
		case IDX_TAB_IMPORT_PROGRESS:
			setButtonState(ButtonNames.NEXT, false, true);
			setButtonState(ButtonNames.CANCEL, false, false);
			setButtonState(ButtonNames.BACK, false, false);
			break;

		case IDX_TAB_IMPORT_WARNINGS:
			setButtonState(ButtonNames.CANCEL, false, false);
			if (numWarnings == 0)
				setActivePane(IDX_TAB_VERIFY_DATA);	
			else {
				setButtonState(ButtonNames.FINISH, false, true);
				setButtonState(ButtonNames.BACK, false, true);
			}
			break;

		default:
		}
	}
	
	/**
	 * Runs the base class's button logic first, so the pane-specific states below take precedence.
	 */
	protected void updateButtonStates() {
		super.updateButtonStates();
		updateButtonAndTabStates();
	}
	
	/**
	 * super.next() switches panes first, so getSelectedIndex is the pane just entered. A failed
	 * file check or importer setup calls back() to return to the file pane.
	 */
	protected void next() {
		super.next();
		if (getSelectedIndex() == IDX_TAB_CHOOSE_FILE)
			return;
		else if (getSelectedIndex() == IDX_TAB_VERIFY_DATA) {
			if (!verifySpecifiedFile()) {
				back();
				return;
			}
			
			// Init the import			
			if (!initializeImport()) {
				ApplicationEngine.getDesktop().outputMessageBox("Invalid file", "The format of the specified import file is invalid.");
				back();
				return;
			}

			// Preview imports
			if (!refreshPreview())
				cancelWizard();
		}
		else if (getSelectedIndex() == IDX_TAB_IMPORT_PROGRESS)
			invokeImporter(null);
		else if (getSelectedIndex() == IDX_TAB_IMPORT_WARNINGS)
			pnlImportWarnings.setWizardPaneActivated(true);
	}
	
	/**
	 * Only Stop and Refresh are handled here; every other command, including the wizard's own
	 * buttons, goes to the base class.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_STOP))
			stopImport();
		else if (actionCommand.equals(ACTION_REFRESH_PREVIEW)) {
			if (!refreshPreview())
				cancelWizard();
		}
		else
			super.actionPerformed(e);
	}

	public void cancelWizard() {
		dispose();
	}

	/**
	 * On the warnings pane, finishImport lets the warnings panel apply the pending decisions
	 * before the window closes; on other panes the window just closes.
	 */
	public boolean finishWizard() {
		int currentPaneIndex = getSelectedIndex();
		if (currentPaneIndex == IDX_TAB_IMPORT_WARNINGS)
			pnlImportWarnings.finishImport();
		dispose();
		return true;
	}
}
