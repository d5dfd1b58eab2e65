/*
 * Provides an editor window for one build generator data object, laid out on four tabs: main
 * settings, an executable to launch, a table of shared build file templates, and access rights.
 * The settings controls are written to the database by saveData when "Use Local Settings" is off.
 * When it is on, they are written to the object's BuildGeneratorSnapshot by saveLocalSettings,
 * which runs on the "ok" action. Key and action handlers decide which path an edit takes: they
 * either mark the window data changed or set the localSettingsChanged flag. After either kind of
 * save, the active project's build generator is recreated.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.AccessRightsView;
import com.galdevia.client.windowsChildWindows.DataObjectTreeWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.AccessRightData;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Registers itself as the listener of its own shared templates table; only nodesDropped and
 * tableChanged do anything, and the other callbacks are left empty.
 */
public class BuildGeneratorWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener {

	private static final long serialVersionUID = 1L;

	private static final int WINDOW_WIDTH = 640;
	private static final int WINDOW_HEIGHT = 540;

	/**
	 * actionPerformed uses these commands to tell apart events from its own components; the "ok"
	 * command it also handles is compared as a literal, not through a constant here.
	 */
	private static final String ACTION_USE_LOCAL_SETTING_CHANGED = "use_local_setting";
	private static final String ACTION_ACTIVE_CHANGED = "active_changed";
	private static final String ACTION_SELECT_DIRECTORY = "select_directory";
	private static final String ACTION_SELECT_EXEC_FILE = "select_exec_file";
	private static final String ACTION_STATE_CHANGED = "state_changed";
	private static final String ACTION_CHARSET_CHANGED = "charset_changed";
	private static final String ACTION_OUTPUT_FILE_TYPE_CHANGED = "filetype_changed";
	private static final String ACTION_OPEN_SELECTION_TREE = "open_selection_tree";

	/**
	 * Used as component names, so keyPressed and keyTyped can route typing by getName():
	 * LOCAL_SETTING fields are always local-only, while OVERRIDABLE_LOCAL_SETTING fields count as
	 * local only while the use-local checkbox is selected.
	 */
	private static final String OVERRIDABLE_LOCAL_SETTING = "overridable_local_setting";
	private static final String LOCAL_SETTING = "local_setting";

	// GUI Components
	private JPanel pnlMain;

	private JTextField txtBuildGeneratorName, txtDescription;

	private JLabel lblEnabelIcon, lblSettings;

	// local settings
	private JCheckBox cbxUseLocalSettings;
	private JCheckBox cbxBuildGeneratrorActivated;
	private JCheckBox cbxBuildGeneratorAutomaticBuild;
	private JTextField txtBuildOutputDirectory;
	private JButton btnSelectDirectory;
	private JComboBox cboCharset;
	private JComboBox cboOutputFileType;
	private JTextField txtBuildOutputFequency;
	private JComboBox cboFrequencyType;
	private JLabel lblInfo;

	private JPanel pnlAccessRights;
	private AccessRightsView viewAccessRights;

	private JPanel pnlFileSelection;
	private JTextField txtBuildProgramPath;
	private JTextField txtBuildProgramArgs;

	private DataFieldTable tblBuildFileTemplates;

	/**
	 * Set by key and action handlers when an edit belongs to the local snapshot; the "ok" action
	 * saves local settings only when it is true, and nothing in this class resets it.
	 */
	private boolean localSettingsChanged = false;

	public BuildGeneratorWindow(DataObject selectedDataObject) {
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);

		// the data object name component is the build generator name text field
		setObjectNameComponent(txtBuildGeneratorName);

		// For a new object the access rights view is asked for its data before anything is loaded;
		// the null check skips this if the view was not built.
		if (isNewData() && viewAccessRights != null) {
			// ask for access rights before doing anything else!
			viewAccessRights.getData();
		}

		// On a failed load the window is flagged for disposal and returns early, so setInitialized
		// is reached only on success.
		if (!getData()) {
			// the data could not be loaded
			disposeWindow = true;
			return;
		}

		// Brings the enabled states, the icon and the title in line with the checkbox values that
		// getData just loaded.
		updateBuildGeneratorState();

		// Runs after loading so that the template id field read from activeDataObject holds the
		// stored value.
		setupSharedBuildFileTemplates();

		super.setInitialized();
	}

	@Override
	protected void dataBindComponents() {
		// Only the name and description are data-bound; every other setting is copied by hand in
		// getLocalSettings, saveData and saveLocalSettings.
		dataBinder.addComponent(Repository.BUILD_GENERATOR_NAME, txtBuildGeneratorName,
				DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.BUILD_GENERATOR_DESCRIPTION, txtDescription,
				DataBinder.ComponentTypes.TEXT_FIELD);
	}

	@Override
	protected void initializeWindow() {
		// Each create/setup method calls addTab itself, so the call order below sets the tab
		// order: Build Generator, Launch Executable, Shared Build File Templates, Access Rights.
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER));

		createMainTab();
		createFileSelectionPane();
		createBuildFileTemplateTab();
		setupAccessRightsTab();

		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	/**
	 * Uses absolute positioning (null layout) with a running y coordinate; the final y becomes the
	 * panel's preferred height so the scroll pane can scroll. For existing data y ends at 430
	 * (5+25+45+25+20+20+20+20+20+25+25+20+40+120), and for new data at 410, because the use-local
	 * row is skipped.
	 */
	private void createMainTab() {
		int y = 5;
		int width = 590;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// build generator title
		JLabel lblBigLabel[] = GuiUtil.newBigLabel(18, y, width, "Build Generator", pnlMain);
		// Kept in a field so updateBuildGeneratorState can rewrite the title text.
		lblSettings = lblBigLabel[0];
		rescaler.addComponent(lblSettings, true, false, false, false);

		// build generator enabled icon
		lblEnabelIcon = new JLabel();
		// Sits at x=5 on the same row as the title, which starts at x=18.
		lblEnabelIcon.setBounds(5, y, 16, 20);
		lblEnabelIcon.setOpaque(false);
		pnlMain.add(lblEnabelIcon);

		y += 25;
		txtBuildGeneratorName = GuiUtil.newLabeledTextField(5, y, 230, 230, "Build Generator Name:", "", pnlMain,
				true, GuiUtil.txVERTICAL);
		// Caps the typed length at the repository length of the name field.
		txtBuildGeneratorName.setDocument(new JTextFieldLimit(Repository.BUILD_GENERATOR_NAME.getLength()));
		rescaler.addComponent(txtBuildGeneratorName, true, false, false, false);

		y += 45;
		// Bound to the description field by dataBindComponents.
		txtDescription = new JTextField("");

		// settings label
		JLabel lblLocalSettings[] = GuiUtil.newBigLabel(5, y, width, "Build Generator Settings", pnlMain);
		rescaler.addComponent(lblLocalSettings[0], true, false, false, false);

		// use local setting
		y += 25;
		cbxUseLocalSettings = new JCheckBox(
				"Use Local Settings (Overrides Build Generator Settings specified in the database)");
		cbxUseLocalSettings.setBounds(5, y, width, 20);
		cbxUseLocalSettings.addActionListener(this);
		cbxUseLocalSettings.setActionCommand(ACTION_USE_LOCAL_SETTING_CHANGED);
		pnlMain.add(cbxUseLocalSettings);

		// can't override data base settings if data is not saved to the
		// database (new data)
		if (isNewData()) {
			// y is not advanced in this branch, so the active checkbox takes over the hidden row.
			cbxUseLocalSettings.setVisible(false);
		} else {
			// the check box is visible, so offset the locations below
			y += 20;
		}

		// build generator activated
		cbxBuildGeneratrorActivated = new JCheckBox(
				"Active Build Generator (Only one Build Generator can set as Active)");
		cbxBuildGeneratrorActivated.setBounds(5, y, width, 20);
		cbxBuildGeneratrorActivated.addActionListener(this);
		cbxBuildGeneratrorActivated.setActionCommand(ACTION_ACTIVE_CHANGED);
		pnlMain.add(cbxBuildGeneratrorActivated);

		// build output path
		y += 20;
		// The field is narrowed by 40 px to leave room for the "..." button placed at width - 30
		// (x=560).
		txtBuildOutputDirectory = GuiUtil.newLabeledTextField(5, y, width - 40, width - 40, "Output directory:",
				"", pnlMain, true, GuiUtil.txVERTICAL);
		txtBuildOutputDirectory.addKeyListener(this);
		txtBuildOutputDirectory.setName(OVERRIDABLE_LOCAL_SETTING);
		txtBuildOutputDirectory.addKeyListener(this);
		rescaler.addComponent(txtBuildOutputDirectory, true, false, false, false);

		y += 20;
		btnSelectDirectory = new JButton("...");
		btnSelectDirectory.setBounds(width - 30, y, 30, 20);
		btnSelectDirectory.setActionCommand(ACTION_SELECT_DIRECTORY);
		btnSelectDirectory.addActionListener(this);
		rescaler.addComponent(btnSelectDirectory, false, false, true, false);
		pnlMain.add(btnSelectDirectory);

		y += 20;
		GuiUtil.newLabel(5, y, 550,
				"<html><b>Output Charset</b> (BOM = byte-order-mark will be added at the beginning of the file):</html>",
				pnlMain);

		y += 20;
		// The charset is stored as the selected item string, and getLocalSettings selects it back
		// by value.
		cboCharset = new JComboBox(BuildGenerator.CHARSETS);
		cboCharset.setBounds(5, y, 120, 20);
		cboCharset.setActionCommand(ACTION_CHARSET_CHANGED);
		cboCharset.addActionListener(this);
		pnlMain.add(cboCharset);

		// The output file type is stored and restored by index, so the order of
		// BUILD_GENERATOR_OUTPUT_FILE_TYPES must match the saved integers.
		cboOutputFileType = new JComboBox(Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPES);
		cboOutputFileType.setBounds(130, y, 150, 20);
		cboOutputFileType.setActionCommand(ACTION_OUTPUT_FILE_TYPE_CHANGED);
		cboOutputFileType.addActionListener(this);
		pnlMain.add(cboOutputFileType);

		// Automatic Build settings
		y += 25;
		JLabel lblAutomaticBuilds[] = GuiUtil.newBigLabel(5, y, width,
				"Automatic Builds (Local Settings, not stored in database)", pnlMain);
		rescaler.addComponent(lblAutomaticBuilds[0], true, false, false, false);

		// build generator automatic frequency
		y += 25;
		// saveData never writes this flag or the frequency controls; only saveLocalSettings stores
		// them, through the snapshot.
		cbxBuildGeneratorAutomaticBuild = new JCheckBox("Automatic Builds Enabled");
		cbxBuildGeneratorAutomaticBuild.setBounds(5, y, 300, 20);
		cbxBuildGeneratorAutomaticBuild.setActionCommand(ACTION_STATE_CHANGED);
		cbxBuildGeneratorAutomaticBuild.addActionListener(this);
		pnlMain.add(cbxBuildGeneratorAutomaticBuild);

		y += 20;
		// Named LOCAL_SETTING below, so typing here never marks the window data as changed, only
		// localSettingsChanged.
		txtBuildOutputFequency = GuiUtil.newLabeledTextField(5, y, width, 30,
				"<html><b>Build Output Frequency</b> (will build every <i>n</i> if data has been updated):", "5", pnlMain,
				true, GuiUtil.txVERTICAL, "", false);
		txtBuildOutputFequency.addKeyListener(this);
		txtBuildOutputFequency.setName(LOCAL_SETTING);
		// Starts disabled; updateBuildGeneratorState enables it only when the generator is both
		// active and set to build automatically.
		txtBuildOutputFequency.setEnabled(false);

		// Saved by index (0 Second, 1 Minute, 2 Hour); together with the "5" default text this
		// starts at 5 minutes.
		String frequencyTypes[] = { "Second", "Minute", "Hour" };
		cboFrequencyType = new JComboBox(frequencyTypes);
		cboFrequencyType.setSelectedIndex(1);
		cboFrequencyType.setBounds(40, y + 20, 100, 20);
		cboFrequencyType.setEnabled(false);
		cboFrequencyType.setActionCommand(ACTION_STATE_CHANGED);
		cboFrequencyType.addActionListener(this);
		pnlMain.add(cboFrequencyType);

		// Skips 40 px to cover the frequency label row plus the field and combo row at y + 20.
		y += 40;
		String info = "<html><b>Caution:</b> The build frequency will affect the performance of the Acme Server. "
				+ "For big projects it's strongly"
				+ "recommended to not build too often and not more often than is required for the project. In a big project (+100000 Strings)"
				+ " a build can take several minutes (much depending on the network performance and the current server load). "
				+ "For big projects it's also recommended to use one dedicated build client."
				+ "<br><br>For more information, refer to the instructions.</html>";

		lblInfo = new JLabel(info);
		lblInfo.setBounds(5, y, width, 120);
		rescaler.addComponent(lblInfo, true, false, false, false);
		pnlMain.add(lblInfo);
		y += 120;

		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);

		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("Build Generator", spnMain);
	}

	private void setupAccessRightsTab() {
		// The panel is built only while it is null, but a new tab wrapping it is added on every
		// call; its preferred height is y + 295 = 300.
		if (pnlAccessRights == null) {
			final int y = 5;
			final int width = 590;

			pnlAccessRights = new JPanel(null);
			pnlAccessRights.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			JLabel lblAccessRights[] = GuiUtil.newBigLabel(5, y, width,
					ApplicationEngine.getLocalText("ACCESS_RIGHTS"), pnlAccessRights);
			rescaler.addComponent(lblAccessRights[0], true, false, false, false);

			// access rights
			viewAccessRights = new AccessRightsView("", this);
			viewAccessRights.setBounds(5, y + 25, width, 200);
			rescaler.addComponent(viewAccessRights, true, true, false, false);
			pnlAccessRights.add(viewAccessRights);

			String information = ApplicationEngine.getLocalText("ACCESS_RIGHTS_INFO");
			JLabel lblInformation = new JLabel(information);
			lblInformation.setBounds(5, y + 235, width, 60);
			pnlAccessRights.add(lblInformation);
			rescaler.addComponent(lblInformation, true, false, false, true);

			Dimension preferredSize = new Dimension(width, y + 295);
			pnlAccessRights.setPreferredSize(preferredSize);
		}

		addTab(ApplicationEngine.getLocalText("ACCESS_RIGHTS"),
				ResourceManager.getResource(ResourceManager.RES_ICON_SECURITY), new JScrollPane(pnlAccessRights));
	}

	private void createFileSelectionPane() {
		// Unlike the other tabs, this panel is added without a scroll pane.
		pnlFileSelection = new JPanel(null);
		pnlFileSelection.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		final int y = 5;
		final int width = 560;

		// The constant y (5) also serves as the x offset for this tab's components.
		txtBuildProgramPath = GuiUtil.newLabeledTextField(y, y, width, width, "Select executable file", "",
				pnlFileSelection, true, GuiUtil.txVERTICAL, "", true);
		txtBuildProgramPath.addKeyListener(this);
		txtBuildProgramPath.setName(OVERRIDABLE_LOCAL_SETTING);
		txtBuildProgramPath.addKeyListener(this);
		txtBuildProgramPath.setEnabled(true);

		JButton btnSelectFile = new JButton("...");
		// Placed at x=575, just right of the 560 px field and on its row at y + 20.
		btnSelectFile.setBounds(width + 15, y + 20, 30, 20);
		btnSelectFile.setActionCommand(ACTION_SELECT_EXEC_FILE);
		btnSelectFile.addActionListener(this);
		pnlFileSelection.add(btnSelectFile);

		txtBuildProgramArgs = GuiUtil.newLabeledTextField(y, y + 50, width, width, "Program arguments", "",
				pnlFileSelection, true, GuiUtil.txVERTICAL, "", true);
		txtBuildProgramArgs.addKeyListener(this);
		txtBuildProgramArgs.setName(OVERRIDABLE_LOCAL_SETTING);
		txtBuildProgramArgs.addKeyListener(this);
		txtBuildProgramArgs.setEnabled(true);

		// Help text only; nothing in this class expands the variables it names.
		String information = "<html>Environment Variables can be used for the fields above (eg. %HOMEPATH%).<br><br> "
				+ "In the <i>Program Argument</i> field the script variable <b>&lt;$buildFolders$&gt;</b> can be used to get <br>"
				+ "the paths to each of the strings folders in the build (separated with a semicolon). If individual strings or "
				+ "folders was instead selected, then the variables <b>&lt;$selectedBuildStrings$&gt;</b> and <b>&lt;$selectedBuildStrings$&gt;</b> "
				+ "can be used to get a similar list of selected strings or folders (separated with a semicolon). "
				+ "To simply get information of the specific folder that was selected, the variable <b>&lt;$buildFolderName$&gt;</b> can be used. This "
				+ "will return the name of that folder or <b>&lt;$buildFolderPath$&gt;</b> to get the full path of that same folder. To determine if the "
				+ "build was started by selecting folders or strings, the variable <b>&lt;$buildSelectionType$&gt;</b> can be used. This variable will "
				+ "return the value STRINGS or FOLDER depending on how the build was started.</html>";

		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(y, 100 + y, width, 160);
		pnlFileSelection.add(lblInformation);

		addTab("Launch Executable", pnlFileSelection);
	}

	/**
	 * Builds a table with three columns: the hidden id (width 0), a 30 px type icon and the name.
	 * Below the table is a button that opens a tree for picking templates.
	 */
	private void createBuildFileTemplateTab() {
		final int y = 5;
		final int width = 550;
		final int tblWidth = 500;

		JPanel pnlPanel = new JPanel(null);
		pnlPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// shared templates
		JLabel lblAccessRights[] = GuiUtil.newBigLabel(5, y, tblWidth, "Shared Build File Templates", pnlPanel);
		rescaler.addComponent(lblAccessRights[0], true, false, false, false);

		// shared templates table
		tblBuildFileTemplates = new DataFieldTable(Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE);
		tblBuildFileTemplates.setBounds(5, y + 25, tblWidth, 280);
		tblBuildFileTemplates.addColumn(Repository.DATA_ID, "", 0, false);
		tblBuildFileTemplates.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
		tblBuildFileTemplates.addColumn(Repository.DATA_NAME, "Name", 150, false);
		tblBuildFileTemplates.setupDefaultCellRenderers();
		tblBuildFileTemplates.addTableListener(this);

		// make the data type column only as big as the icons needs to 
		// and since it is fully rendered it needs it's own cell renderer
		tblBuildFileTemplates.setCellRenderer(0, new DataTypeIconRenderer());
		tblBuildFileTemplates.getColumn(0).setMinWidth(30);
		tblBuildFileTemplates.getColumn(0).setMaxWidth(30);

		rescaler.addComponent(tblBuildFileTemplates, true, true, false, false);
		pnlPanel.add(tblBuildFileTemplates);

		JButton btnOpenTree = new JButton("Add Shared Template...");
		btnOpenTree.setBounds(5, y + 325, 150, 20);
		btnOpenTree.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_ADD_TINY));
		btnOpenTree.setActionCommand(ACTION_OPEN_SELECTION_TREE);
		btnOpenTree.addActionListener(this);
		rescaler.addComponent(btnOpenTree, false, false, false, true);
		pnlPanel.add(btnOpenTree);

		// information
		String information = "<html>Use this tab to add shared build file templates. A shared build file template is a template that is<br>"
				+ "shared between several build generators as opposed to the build file template(s) that's created right under<br>"
				+ "this build generator in the tree. Shared build file templates is optional. Note that build file templates that's<br>"
				+ "created under this build generator will always be used in addition to the shared templates pointed out here.</html>";

		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5, 345 + y, width, 80);
		pnlPanel.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);

		Dimension preferredSize = new Dimension(width, 345 + y);
		pnlPanel.setPreferredSize(preferredSize);

		ImageIcon icon = ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT);
		addTab("Shared Build File Templates", icon, new JScrollPane(pnlPanel));
	}

	private void setupSharedBuildFileTemplates() {

		// get the build file template ids
		String templateIds = activeDataObject.getDataField(Repository.BUILD_GENERATOR_BUILD_FILE_TEMPLATE_IDS)
				.getValue();
		if (templateIds == null) {
			return;
		}

		// The stored value is the ids joined by "¤", as produced by getBuildFileTemplateIds;
		// String.split drops the trailing empty piece, so "a¤b¤" yields ["a", "b"].
		String templateArray[] = templateIds.split("¤");
		for (int i = 0; i < templateArray.length; i++) {
			String templateId = templateArray[i];
			// Ids that DataController does not manage are skipped silently, so a template no
			// longer present simply drops out of the table.
			if (DataController.isDataObjectManaged(templateId)) {
				DataObject dataObject = DataController.getDataObject(templateId);
				addSharedFileTemplate(templateId, dataObject.getDataTypeId(), dataObject.getDataName());
			}
		}
	}

	private void addSharedFileTemplate(String dataId, Byte dataTypeId, String dataName) {
		// only file templates can be added
		if (dataTypeId.byteValue() != Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE) {
			return;
		}

		// Duplicates are detected by the id column; adding the same template twice leaves a single
		// row.
		if (!tblBuildFileTemplates.isValueInColumn(Repository.DATA_ID, dataId)) {
			// An AccessRightData is used here only as a holder for the three field values that
			// form the new row.
			AccessRightData data = new AccessRightData();
			data.setFieldValue(Repository.DATA_ID, dataId);
			data.setFieldValue(Repository.DATA_TYPE_ID, dataTypeId.toString());
			data.setFieldValue(Repository.DATA_NAME, dataName);
			tblBuildFileTemplates.addRow(false, false, data.getDataFields());
		}
	}

	/**
	 * Every id is followed by "¤", so the result has a trailing separator: rows "a" and "b" give
	 * "a¤b¤", and an empty table gives "".
	 */
	private String getBuildFileTemplateIds() {
		StringBuffer templateIds = new StringBuffer("");
		List<DataFieldRow> rows = tblBuildFileTemplates.getRows();
		for (int i = 0; i < rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			String dataId = row.getDataField(Repository.DATA_ID.getName()).getValue();
			templateIds.append(dataId + "¤");
		}

		return templateIds.toString();
	}

	@Override
	public boolean getData() {

		// For existing objects, once the base load succeeds, the access rights are loaded and the
		// snapshot's settings are applied over the controls. Passing false lets the stored
		// use-local flag set the checkbox. New data skips this step.
		boolean result = super.getData();

		if (result && !isNewData()) {
			viewAccessRights.getData();
			getLocalSettings(false);
			updateBuildGeneratorState();
		}

		return result;
	}

	/**
	 * Database fields are only written when local settings are off, except the shared template ids,
	 * which are always written. With local settings on, the other values go through
	 * saveLocalSettings() instead.
	 */
	@Override
	public boolean saveData() {

		if (!cbxUseLocalSettings.isSelected()) {
			DataObject dataObject = getDataObject();
			dataObject.setDataValueBool(Repository.BUILD_GENERATOR_ACTIVE, cbxBuildGeneratrorActivated.isSelected());

			String path = txtBuildOutputDirectory.getText();
			dataObject.setDataValue(Repository.BUILD_GENERATOR_OUTPUT_PATH, path);

			dataObject.setDataValue(Repository.BUILD_GENERATOR_CHARSET, (String) cboCharset.getSelectedItem());

			dataObject.setDataValueInt(Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE, cboOutputFileType
					.getSelectedIndex());

			path = txtBuildProgramPath.getText();
			dataObject.setDataValue(Repository.BUILD_GENERATOR_EXEC_FILE_PATH, path);

			path = txtBuildProgramArgs.getText();
			dataObject.setDataValue(Repository.BUILD_GENERATOR_EXEC_FILE_PARAMS, path);
		}

		activeDataObject.setDataValue(Repository.BUILD_GENERATOR_BUILD_FILE_TEMPLATE_IDS, getBuildFileTemplateIds());

		// Access rights are saved, data refreshed and the active generator rebuilt only when the
		// base save succeeds.
		boolean result = super.saveData();

		if (result) {
			if (viewAccessRights != null) {
				viewAccessRights.saveData();
			}

			// The refresh is waited for before the active project's build generator is recreated
			// from the saved data.
			DataController.refreshAndWait();

			recreateActiveBuildGenerator();
		}

		return result;
	}

	@Override
	protected void setWindowEditable(boolean editable) {

		super.setWindowEditable(editable);

		// Keeps the access rights view's editability in step with the rest of the window.
		viewAccessRights.setEditable(editable);
	}

	private void showSelectDirectoryDialog() {

		// Starts in the working directory and accepts directories only; on approval the canonical
		// path replaces the field text. Cancelling, or an IOException from getCanonicalPath,
		// leaves the field unchanged.
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Please Select a Folder");
		fc.setCurrentDirectory(new File("."));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				txtBuildOutputDirectory.setText(fc.getSelectedFile().getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	private void showSelectExecFileDialog() {

		// No file filter or selection mode is set, so any file can be chosen; its canonical path
		// replaces the program path text.
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Please Select an executable file");
		fc.setCurrentDirectory(new File("."));

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				txtBuildProgramPath.setText(fc.getSelectedFile().getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	private void updateBuildGeneratorState() {
		// The automatic-build checkbox is enabled only when the generator is active, and the
		// frequency controls only when it is active and automatic builds are on. For example,
		// active with automatic off gives an enabled checkbox, disabled frequency controls and
		// gray info text.
		boolean enabled = cbxBuildGeneratrorActivated.isSelected();
		cbxBuildGeneratorAutomaticBuild.setEnabled(enabled);
		enabled = cbxBuildGeneratorAutomaticBuild.isSelected() & enabled;

		txtBuildOutputFequency.setEnabled(enabled);
		cboFrequencyType.setEnabled(enabled);

		if (enabled) {
			lblInfo.setForeground(Color.BLACK);
		} else {
			lblInfo.setForeground(Color.GRAY);
		}

		// update the active icon
		enabled = cbxBuildGeneratrorActivated.isSelected();
		if (enabled) {
			lblEnabelIcon.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_TRANSLATED_TINY));
			lblSettings.setText("Build Generator (Activated)");
		} else {
			lblEnabelIcon.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_UNTRANSLATED_TINY));
			lblSettings.setText("Build Generator");
		}

	}

	private void getLocalSettings(boolean ignoreUseLocalSettings) {
		// Does nothing when the object has no snapshot. Otherwise it overwrites every settings
		// control with the snapshot values.
		BuildGeneratorSnapshot snapshot = (BuildGeneratorSnapshot) getDataObject().getSnapshotData();
		if (snapshot == null) {
			return;
		}

		// With ignoreUseLocalSettings true, the checkbox keeps the user's current choice instead
		// of being reset from the snapshot.
		snapshot.loadLocalSettings(ignoreUseLocalSettings);
		if (!ignoreUseLocalSettings) {
			cbxUseLocalSettings.setSelected(snapshot.isLocalSettings());
		}

		cbxBuildGeneratrorActivated.setSelected(snapshot.isActivated());
		cbxBuildGeneratorAutomaticBuild.setSelected(snapshot.isAutomaticBuildEnabled());
		txtBuildOutputDirectory.setText(snapshot.getOutputPath());
		cboOutputFileType.setSelectedIndex(snapshot.getOutputFileType());
		cboCharset.setSelectedItem(snapshot.getCharset());
		// Requires the snapshot to return a non-null frequency, since toString is called on it
		// directly.
		txtBuildOutputFequency.setText(snapshot.getBuildFrequency().toString());
		cboFrequencyType.setSelectedIndex(snapshot.getFrequencyType());
		txtBuildProgramPath.setText(snapshot.getExecFilePath());
		txtBuildProgramArgs.setText(snapshot.getExecFileParams());
	}

	private void saveLocalSettings() {
		BuildGeneratorSnapshot snapshot = (BuildGeneratorSnapshot) getDataObject().getSnapshotData();
		if (snapshot == null) {
			return;
		}

		// The use-local flag is always stored; the setting values are copied only while it is on,
		// so turning it off keeps the previously saved local values in the snapshot.
		snapshot.setLocalSettings(cbxUseLocalSettings.isSelected());
		if (cbxUseLocalSettings.isSelected()) {
			snapshot.setActivated(cbxBuildGeneratrorActivated.isSelected());
			snapshot.setAutomaticBuildEnabled(cbxBuildGeneratorAutomaticBuild.isSelected());
			snapshot.setOutputPath(txtBuildOutputDirectory.getText());
			snapshot.setOutputFileType(cboOutputFileType.getSelectedIndex());
			snapshot.setCharset((String) cboCharset.getSelectedItem());
			Integer frequency = StringUtility.stringToInteger(txtBuildOutputFequency.getText());
			snapshot.setBuildFrequency(frequency);
			snapshot.setFrequencyType(cboFrequencyType.getSelectedIndex());
			snapshot.setExecFilePath(txtBuildProgramPath.getText());
			snapshot.setExecFileParams(txtBuildProgramArgs.getText());
		}

		snapshot.saveLocalSettings();

		// Reloads the snapshot with the current flag and then rebuilds the active generator so the
		// new local values take effect.
		snapshot.loadLocalSettings(cbxUseLocalSettings.isSelected());

		recreateActiveBuildGenerator();
	}

	private void recreateActiveBuildGenerator() {
		// Does nothing when no project is active.
		Project project = ProjectManager.getActiveProject();
		if (project != null) {
			project.createBuildGenerator();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Typing in local-only fields, or in overridable fields while local settings are on, only
		// sets localSettingsChanged. It returns before the base handler, so the window's database
		// data is not marked changed.
		String id = e.getComponent().getName();
		if (id.equals(LOCAL_SETTING)) {
			localSettingsChanged = true;
			return;
		} else if (id.equals(OVERRIDABLE_LOCAL_SETTING) && cbxUseLocalSettings.isSelected()) {
			localSettingsChanged = true;
			return;
		}

		super.keyPressed(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Uses the same routing as keyPressed, so the base keyTyped handling is skipped for edits
		// that belong to local settings.
		String id = e.getComponent().getName();
		if (id.equals(LOCAL_SETTING)) {
			return;
		} else if (id.equals(OVERRIDABLE_LOCAL_SETTING) && cbxUseLocalSettings.isSelected()) {
			return;
		}
		super.keyTyped(e);
	}
	
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {}

	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}

	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {}

	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {}

	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}

	/**
	 * Each dropped node is looked up by its id; addSharedFileTemplate then drops nodes of other
	 * types and duplicates.
	 */
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
		for (int i = 0; i < droppedNodes.size(); i++) {
			NodeData nodeData = droppedNodes.get(i);
			DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
			addSharedFileTemplate(dataObject.getDataId(), dataObject.getDataTypeId(), dataObject.getDataName());
		}
	}

	/**
	 * Any change to the templates table marks the window changed, so saveData writes the new id
	 * list.
	 */
	public void tableChanged(DataFieldTable dataFieldTable) {
		setDataChanged(true);
	}
	
	/**
	 * In database mode the window is marked changed and validated. In local mode only the local
	 * flag is set, and saving happens on "ok" through saveLocalSettings.
	 */
	private void setDataChangedIfNotLocal() {
		if (!cbxUseLocalSettings.isSelected()) {
			setDataChanged(true);
			validateData();
		} else {
			localSettingsChanged = true;
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// The base class handles the event first; the branches below add this window's own
		// reactions.
		super.actionPerformed(e);
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_SELECT_DIRECTORY)) {
			// The change is recorded even when the dialog was cancelled and the path did not
			// change.
			showSelectDirectoryDialog();
			setDataChangedIfNotLocal();
		} else if (actionCommand.equals(ACTION_SELECT_EXEC_FILE)) {
			showSelectExecFileDialog();
			setDataChangedIfNotLocal();
		} else if (actionCommand.equals(ACTION_STATE_CHANGED)) {
				updateBuildGeneratorState();
				setDataChangedIfNotLocal();
		} else if (actionCommand.equals(ACTION_ACTIVE_CHANGED)) {
			updateBuildGeneratorState();
			setDataChangedIfNotLocal();
		} else if (actionCommand.equals(ACTION_CHARSET_CHANGED)) {
			setDataChangedIfNotLocal();
		} else if (actionCommand.equals(ACTION_OUTPUT_FILE_TYPE_CHANGED)) {
			setDataChangedIfNotLocal();
		} else if (actionCommand.equals(ACTION_USE_LOCAL_SETTING_CHANGED)) {
			
			// Runs after the checkbox already holds its new state: unchecking marks the database
			// data changed, and checking sets the local flag.
			setDataChangedIfNotLocal();
			
			BuildGeneratorSnapshot snapshot = (BuildGeneratorSnapshot) getDataObject().getSnapshotData();
			if (snapshot == null) {
				return;
			}
			// Updates the snapshot's flag first, then reloads the controls with
			// ignoreUseLocalSettings true, so the displayed values switch sets while the checkbox
			// keeps the user's choice.
			snapshot.setLocalSettings(cbxUseLocalSettings.isSelected());
			getLocalSettings(true);
		} else if (actionCommand.equals("ok")) {
			// Local settings are written only when an edit was routed to them; the base handler
			// has already run for this event.
			if (localSettingsChanged) {
				saveLocalSettings();
			}
		} else if (actionCommand.equals(ACTION_OPEN_SELECTION_TREE)) {
			// Opens a tree rooted at the active project's module object for the byte id 51,
			// limited to build file templates. The selection is read right after setVisible
			// returns, and nothing is added when the dialog reports it was cancelled.
			DataObject buildModuleDataObject = ProjectManager.getActiveProject().getModuleDataObject((byte) 51);
			DataObjectTreeWindow window = new DataObjectTreeWindow(this, "Select Shared Build File Template", buildModuleDataObject, 400, 300, false, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE);
			window.setVisible(true);
			if (!window.isCanceled()) {
				List<DataObject> selectedItems = window.getSelectedDataObjects();
				for (int i = 0; i < selectedItems.size(); i++) {
					DataObject fileTemplateDataObject = selectedItems.get(i);
					addSharedFileTemplate(fileTemplateDataObject.getDataId(), fileTemplateDataObject.getDataTypeId(), fileTemplateDataObject.getDataName());
				}
			}
		}
	}
}
