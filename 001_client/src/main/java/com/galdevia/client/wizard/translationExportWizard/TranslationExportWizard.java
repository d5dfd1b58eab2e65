/*
 * Runs the translation export as a chain of wizard panes: optional template selection, settings
 * file, export file type, export options, then a progress pane that performs the export. Which
 * panes are built depends on the constructor, so the pane-index fields are set per instance rather
 * than fixed. next() loads settings on reaching the export type pane. On reaching the progress
 * pane it checks the output directory, offers to save changed settings, gathers templates, format
 * data and options into the progress panel, and starts the export. Finish and cancel then commit
 * or discard the export through the progress panel.
 */
package com.galdevia.client.wizard.translationExportWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.wizard.Wizard;
import com.galdevia.client.wizard.translationExportWizard.translationExportTypeData.TranslationExportTypeData;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Creates an export wizard window.
 */
public class TranslationExportWizard extends Wizard implements DataFieldTable.DataFieldTableListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Pane positions are instance finals because each constructor lays out different panes; a pane
	 * that is absent gets -1, which matches no selected index.
	 */
	public final int IDX_TEMPLATES_PANE;

	public final int IDX_FILE_SELECT_PANE;

	public final int IDX_EXPORT_TYPE_PANE;

	public final int IDX_EXPORT_OPTIONS_PANE;

	public final int IDX_EXPORT_PROGRESS_PANE;

	public static final int WINDOW_WIDTH = 800;
	public static final int WINDOW_HEIGHT = 500;

	private SelectExportTemplatesPanel exportTemplatesPanel;
	private SelectExportSettingsFilePanel settingsFilePanel;
	private ExportTypePanel exportTypePanel;
	private ExportOptionsPanel exportOptionsPanel;
	private TranslationExportProgressPanel exportProgressPanel;
	private final String cfgSettingsFilePath;

	List<DataObject> templateObjects = null;

	/**
	 * Creates a new instance of TranslationExportWizard.
	 */
	public TranslationExportWizard(Window owner, String projectId, byte folderType, String foldersToExport) {
		super(owner, "Translation Export Template Wizard", WINDOW_WIDTH, WINDOW_HEIGHT);

		UserConfig userConfig = ApplicationEngine.getUserConfig();

		IDX_TEMPLATES_PANE = 0;
		IDX_FILE_SELECT_PANE = 1;
		IDX_EXPORT_TYPE_PANE = 2;
		IDX_EXPORT_OPTIONS_PANE = 3;
		IDX_EXPORT_PROGRESS_PANE = 4;

		// Per-project user-config key for the last used settings file, e.g. project "42" gives
		// "Projects/Project_42/ExportTemplateSettingsFile".
		cfgSettingsFilePath = new StringBuilder( "Projects/Project_" )
		.append( projectId ).append( '/' ).append( "ExportTemplateSettingsFile" ).toString();

		exportTemplatesPanel = new SelectExportTemplatesPanel(WINDOW_WIDTH, folderType, projectId, this, rescaler);
		settingsFilePanel = new SelectExportSettingsFilePanel(userConfig.getSetting( cfgSettingsFilePath ));
		exportTypePanel = new ExportTypePanel(WINDOW_WIDTH, rescaler);
		exportOptionsPanel = new ExportOptionsPanel();
		// The folder-based export passes folders and no string list, parent export or warnings;
		// the template-list constructor passes the reverse.
		exportProgressPanel = new TranslationExportProgressPanel(this, WINDOW_WIDTH, WINDOW_HEIGHT, foldersToExport, null, null, null);

		this.addPane(exportTemplatesPanel, "Select Export Templates", "<html>Please select templates to use for the export.</html>", defaultHeaderIcon);
		this.addPane(settingsFilePanel, "Export Template Settings file", "<html>Please select a file containing export settings. Leave the field blank to use default settings.</html>", defaultHeaderIcon);
		this.addPane(exportTypePanel, "Export File Type", "<html>Please select file format and settings for the export.</html>", defaultHeaderIcon);
		this.addPane(exportOptionsPanel, "Export Options", "<html>Please select export output directory and export options.</html>", defaultHeaderIcon);
		this.addPane(exportProgressPanel, "Translation Export", "<html></html>", defaultHeaderIcon);

		this.setActivePane(0);
		this.setResizable(false);
	}
	
	public TranslationExportWizard(Window owner, List<DataObject> exportTemplateObjects) {
		this(owner, exportTemplateObjects, null, null, null);
	}
	
	/**
	 * Creates a new instance of TranslationExportWizard.
	 */
	public TranslationExportWizard(Window owner, List<DataObject> exportTemplateObjects, 
			                       String stringsToExport, String parentTranslationExportId,
			                       Map<String, TranslationWarning> warnings) {
		super( owner, "Translation Export Template Wizard", WINDOW_WIDTH, WINDOW_HEIGHT );
        UserConfig userConfig = ApplicationEngine.getUserConfig();

        templateObjects = exportTemplateObjects;
        // The project comes from the first template, so the list must hold at least one object.
        String projectId = templateObjects.get( 0 ).getProjectId();
        
        // No template pane here, so exportTemplatesPanel stays null and every other pane sits one
        // position earlier.
        IDX_TEMPLATES_PANE = -1;
        IDX_FILE_SELECT_PANE = 0;
        IDX_EXPORT_TYPE_PANE = 1;
        IDX_EXPORT_OPTIONS_PANE = 2;
        IDX_EXPORT_PROGRESS_PANE = 3;
        
		cfgSettingsFilePath = new StringBuilder( "Projects/Project_" )
		.append( projectId ).append( '/' ).append( "ExportTemplateSettingsFile" ).toString();
		
		settingsFilePanel = new SelectExportSettingsFilePanel(userConfig.getSetting( cfgSettingsFilePath ));
		exportTypePanel = new ExportTypePanel(WINDOW_WIDTH, rescaler);
		exportOptionsPanel = new ExportOptionsPanel();
		exportProgressPanel = new TranslationExportProgressPanel(this, WINDOW_WIDTH, WINDOW_HEIGHT, 
				                                                 null, stringsToExport, parentTranslationExportId, warnings);

		this.addPane( settingsFilePanel, "Export Template Settings file", "<html>Please select a file containing export settings. Leave the field blank to use default settings.</html>", defaultHeaderIcon );
		this.addPane( exportTypePanel, "Export File Type", "<html>Please select file format and settings for the export.</html>", defaultHeaderIcon );
		this.addPane( exportOptionsPanel, "Export Options", "<html>Please select export output directory and export options.</html>", defaultHeaderIcon );
		this.addPane( exportProgressPanel, "Translation Export", "<html></html>", defaultHeaderIcon );

		this.setActivePane( 0 );
		
		// With a parent export, two steps move from the settings file pane (0) through the export
		// type pane (1, where settings are loaded) to the options pane (2).
		if(parentTranslationExportId != null) {
			next();
			next();
		}
		
		this.setResizable( false );
	}
	
	/**
	 * Updates flags that tell if buttons are enabled or not.
	 */
	protected void updateButtonStates() {
		super.updateButtonStates();

		int currentPane = getSelectedIndex();

		// Next stays disabled on the template pane until at least one template is selected; Back
		// is disabled on the progress pane so a started export cannot be re-entered.
		if (currentPane == IDX_TEMPLATES_PANE) {
			if (!exportTemplatesPanel.isAnyTemplateSelected()) {
				setButtonState(ButtonNames.NEXT, false, true);
			}
		} else if (currentPane == IDX_EXPORT_PROGRESS_PANE) {
			setButtonState(ButtonNames.BACK, false, true);
		}
	}

	protected void next() {
		super.next();
		int currentPane = getSelectedIndex();
		// The check runs after super.next(), so it sees the pane just reached.
		if ( currentPane == IDX_EXPORT_TYPE_PANE ) {
			loadSettings();
		}
		else if ( currentPane == IDX_EXPORT_PROGRESS_PANE ) {
			String filePath = exportOptionsPanel.getExportPath();
			File file = new File(filePath);
			// An empty export path skips the directory check entirely.
			if(!file.exists() && !filePath.equals("")){
				if(ApplicationEngine.getDesktop().showYesNoDialog("Warning", "The specified export directory does not exist. Do you wish to create it?", this) != JOptionPane.YES_OPTION){
					// Declining creation resets the index to the export type pane and re-enters
					// next(), so the options pane after it is current again and neither branch
					// runs on that pass.
					selectedIndex = IDX_EXPORT_TYPE_PANE;
					next();
					return;
				}else
					file.mkdirs();
			}
			// Saving is offered only if the type or options panel reports changed data, and
			// happens before the export data is generated.
			if( exportTypePanel.isDataChanged() || exportOptionsPanel.isDataChanged() ) {
				if( ApplicationEngine.getDesktop().showYesNoDialog("Save settings", "Settings have been changed. Do you want to save them?", this) == JOptionPane.YES_OPTION ){
					saveSettings();
				}
			}
			final TranslationExportTypeData exportTypeData = exportTypePanel.generateExportData();

			// Only the folder-based constructor has a template panel; otherwise the list given to
			// the constructor is used.
			if ( exportTemplatesPanel != null )
				templateObjects = exportTemplatesPanel.getSelectedTemplates();

			// Finish and Cancel are disabled while the export runs.
			setButtonState( ButtonNames.FINISH, false, true );
			setButtonState( ButtonNames.CANCEL, false, true );

			exportProgressPanel.setIncludeAlreadyTranslatedStrings(exportOptionsPanel.isStringsAlreadyTranslatedIncluded());
			exportProgressPanel.setIncludeStringsNotToBeTranslated(exportOptionsPanel.isStringsNotToBeTranslatedIncluded());
			
			exportProgressPanel.createExportingPanel(templateObjects, exportTypeData,
					exportOptionsPanel.getExportPath());

			exportProgressPanel.startExport();
		}
	}

	/**
	 * Settings are loaded into both the type and the options panel; the remembered path in user
	 * config is updated only when a readable file was given.
	 */
	private void loadSettings() {
		String filePath = settingsFilePanel.getSelectedFile();
		// A blank path means default settings, so default rows are added instead of reading a
		// file.
		if ( !filePath.equals("") ) {
			File file = new File( settingsFilePanel.getSelectedFile() );

			// An unreadable file returns without loading anything and without adding defaults.
			if ( file == null || !file.canRead() )
				return;

			exportTypePanel.loadExportSettings( file.getAbsolutePath(), exportOptionsPanel );

			ApplicationEngine.getUserConfig().setSetting(cfgSettingsFilePath, file.getAbsolutePath());
			ApplicationEngine.getUserConfig().saveSettings();
		}
		else
			exportTypePanel.addDefaultRowValues();
	}
	private void saveSettings() {
		// The save dialog starts from the last remembered settings path.
		File file = SelectExportSettingsFilePanel.selectFile(ApplicationEngine.getUserConfig().getSetting(cfgSettingsFilePath), "Save");
		if ( file != null ) {
			String path = file.getAbsolutePath();
			// The ".ets" extension is appended when missing, e.g. "settings" becomes
			// "settings.ets", while "settings.ets" is kept as is.
			if ( !path.endsWith( ".ets" ) )
				path += ".ets";
			exportTypePanel.saveExportSettings(path, exportOptionsPanel);
			ApplicationEngine.getUserConfig().setSetting(cfgSettingsFilePath, path);
			ApplicationEngine.getUserConfig().saveSettings();
		}
	}
	/**
	 * Cancelling passes false to the progress panel's commit, finishing passes true.
	 */
	public void cancelWizard() {
		exportProgressPanel.commitTranslationExport(false);
	}

	public boolean finishWizard() {
		exportProgressPanel.commitTranslationExport(true);
		return true;
	}

	/**
	 * Among the table listener callbacks, only tableChanged does anything.
	 */
	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable,
			DataFieldColumn column, MouseEvent evt) {
	}

	@Override
	public void nodesDropped(DataFieldTable dataFieldTable,
			List<NodeData> droppedNodes) {
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable,
			List<DataFieldRow> rows) {
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable,
			DataFieldRow row) {
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable,
			DataFieldRow row) {
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable) {
		// Only changes in the template table refresh the buttons, so Next follows the current
		// template selection.
		if ( exportTemplatesPanel.isTemplateTable( dataFieldTable ) ) 
			updateButtonStates();
	}
	
}
