/*
 * Edits one project's settings in a tabbed window: general options, regular-expression rules for
 * identifiers and folders, translation memory (TM) controls, project members and access rights.
 * Text fields and most checkboxes are tied to repository fields through the data binder, while the
 * three combo boxes and the folder default-status checkbox are copied by hand in getData and
 * saveData. The TM buttons send XML task messages through a MapleClient. Enabling TM and
 * translating the project start server tasks followed by a TaskProgress, while importing runs in a
 * local TMImportTask thread that parses a CSV or TMX file and sends its units in batches. While
 * any of these run, the TM tab controls and Ok/Cancel are disabled, then re-enabled by a finalizer
 * or by the thread's cleanup.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.MapleClient;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.exporters.fileFilters.FileFilterCSV;
import com.galdevia.client.exporters.fileFilters.FileFilterTMX;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.TaskProgress;
import com.galdevia.client.views.AccessRightsView;
import com.galdevia.client.views.ProjectRelationsView;
import com.galdevia.client.windowsChildWindows.OptionDialog;
import com.galdevia.server.common.Repository;
import org.json.JSONObject;
import com.galdevia.server.common.localization.LanguageConstants;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.utilities.CSVParser;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Project editor window; the constructor loads data and only then marks the window initialized,
 * which actionPerformed checks before letting the Enable TM checkbox start a server task.
 */
public class ProjectWindow extends ChildDataWindow {

	private static final long	serialVersionUID					= 1L;
	/**
	 * Action command of the Enable TM checkbox; actionPerformed matches it to toggle the dependent
	 * combos and possibly call enableTM.
	 */
	protected static final String	ACTION_TM_ENABLED_STATUS			= "tm_enabled_status";

	private final static int WINDOW_WIDTH  = 600;
	private final static int WINDOW_HEIGHT = 500;

	/**
	 * Action commands of the three TM buttons; actionPerformed routes them to exportTM, importTM
	 * and tmTranslateProject.
	 */
	public static final String ACTION_EXPORT_TM = "export_tm";
	public static final String ACTION_IMPORT_TM = "import_tm";
	public static final String ACTION_TM_TRANSLATE_PROJECT = "tm_translate_project";

	private JPanel pnlMain;

	private JTextField  txtDomainId;
	private JTextField  txtProjectName;
	private JTextField  txtDescription;
	private JCheckBox   cbxFullyLoadProject;
	private JCheckBox   cbxStringIdentifierMustBeUnique;
	private JCheckBox   cbxStringFolderReadyForTranslation;
	private JComboBox   cboRetranslationOption;

	private JPanel      pnlIdentifierRules;
	private JTextField  txtFolderNameRule;	
	private JTextField  txtStringIdentifierRule;

	private JPanel pnlAccessRights;
	private AccessRightsView viewAccessRights;

	private JPanel pnlTM;
	private JCheckBox cbxTM_Enabled;
	private JComboBox cboTM_MatchingType;
	private JComboBox cboTM_MatchTranslationStatus;
	private JButton   btnExportTM;
	private JButton   btnImportTM;
	private JButton   btnTranslateUsingTM;
	private JProgressBar pbrProgressBar;

	private JPanel pnlProjectMembers;
	private ProjectRelationsView viewProjectRelations;

	/**
	 * Filter chosen in the last export save dialog; selectExportFile sets it and exportTM reads it
	 * right afterwards to decide between "tmx" and "csv" output.
	 */
	private FileFilter selectedExportFilter;

	/**
	 * Handle to the last server-side TM task (enable TM or translate project); while it is
	 * non-null and not done, enableTM and tmTranslateProject refuse to start another one.
	 */
	private TaskProgress taskProgress;

	//constructor
	public ProjectWindow(DataObject selectedDataObject) {

		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);

		// Registers the project name field as the window's object-name component; the field is
		// used right after the super constructor returns.
		super.setObjectNameComponent(txtProjectName);

		// If loading fails the window is flagged for disposal and setInitialized is never called,
		// so TM checkbox events will not reach enableTM.
		if (!getData()) {
			disposeWindow = true;//the project data could not be loaded
		}
		else {
			// A new project has nothing stored yet, so the access rights view loads its defaults
			// and the domain id is filled from the grandparent of this data object.
			if (isNewData()) {
				//we need to load the default values
				if (viewAccessRights != null) {
					viewAccessRights.getData();
				}
				// Two levels up from the project's data object; its data id becomes the DOMAIN_ID
				// value that the binder saves.
				DataObject dataObject = getDataObject().getParentDataObject().getParentDataObject();
				txtDomainId.setText(dataObject.getDataId());
			}
			//set initialized, window is finished
			super.setInitialized();
		}
	}

	//bind dialog components to the data components. a connection will be made to the data model to sync the
	//current data using the specified component.
	@Override
	protected void dataBindComponents() {
		// Only these eight components are bound; the retranslation, TM matching and TM status
		// combos and the folder ready-for-translation checkbox are not, which is why getData and
		// saveData copy those values explicitly. txtDomainId is bound even though no panel shows
		// it.
		dataBinder.addComponent(Repository.DOMAIN_ID            , txtDomainId  , DataBinder.ComponentTypes.TEXT_FIELD );
		dataBinder.addComponent(Repository.PROJECT_NAME         , txtProjectName, DataBinder.ComponentTypes.TEXT_FIELD );
		dataBinder.addComponent(Repository.PROJECT_DESCRIPTION  , txtDescription, DataBinder.ComponentTypes.TEXT_FIELD );
		dataBinder.addComponent(Repository.PROJECT_LOAD_FULLY   , cbxFullyLoadProject, DataBinder.ComponentTypes.BOOLEAN_FIELD);
		dataBinder.addComponent(Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE , txtStringIdentifierRule, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.PROJECT_FOLDER_NAME_RULE, txtFolderNameRule    , DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE, cbxStringIdentifierMustBeUnique, DataBinder.ComponentTypes.BOOLEAN_FIELD);
		dataBinder.addComponent(Repository.PROJECT_TM_ENABLED, cbxTM_Enabled, DataBinder.ComponentTypes.BOOLEAN_FIELD);
	}

	@Override
	protected void initializeWindow() {

		// Tabs are added in this order: Project, Identifier Rules, TM, Project Member(s) for
		// existing projects only, then Access Rights.
		setFrameIcon( ResourceManager.getResource(ResourceManager.RES_ICON_PROJECT) );

		//create the main tab page
		createMainTab();

		createIdentifierRulesTab();

		// Created before its tab because createProjectMembersViewTab passes it to the
		// ProjectRelationsView constructor and that tab is built first.
		viewAccessRights = new AccessRightsView("",(ChildDataWindow)this);
		
		createTM_Tab();

		// New projects get no members tab, so viewProjectRelations stays null; getData, saveData
		// and setWindowEditable all check for that.
		if (!isNewData()) {
			//create tab for project members
			createProjectMembersViewTab();
		}

		//create access right's tab
		createAccessRightsTab();

		//add data panel to window
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	/**
	 * Builds the Project tab with absolute positioning: y accumulates the height of every row so
	 * the final value can become the panel's preferred height.
	 */
	private void createMainTab() {

		int x = 5;
		int y = 5;
		int width  = 550;
		int height = 20;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//header "Project Settings"
		JLabel lblSettings[] = GuiUtil.newBigLabel(x, y, width, "Project Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += height;

		txtDomainId = new JTextField();

		// project name
		txtProjectName = GuiUtil.newLabeledTextField(x, y, width - 320, width - 320, "Project Name:", "", pnlMain, true, GuiUtil.txVERTICAL );
		// The length limit comes from the repository definition of PROJECT_NAME, so typed input
		// cannot exceed what that field stores.
		txtProjectName.setDocument(new JTextFieldLimit(Repository.PROJECT_NAME.getLength().intValue()));
		rescaler.addComponent(txtProjectName, true, false, false, false);
		y += height + 25;

		//header "Project Information"
		JLabel [] lblInformation = GuiUtil.newBigLabel(x, y, width, "Project Information", pnlMain);
		rescaler.addComponent(lblInformation[0], true, false, false, false);
		y += height;

		// description
		txtDescription = GuiUtil.newLabeledTextField(x, y, width, width, "Description:", "", pnlMain, true, GuiUtil.txVERTICAL );
		txtDescription.setDocument(new JTextFieldLimit(Repository.PROJECT_DESCRIPTION.getLength().intValue()));
		rescaler.addComponent(txtDescription, true, false, false, false);
		y += 15 + 40;

		JLabel lblFullyLoadProject = new JLabel("<html><b>Fully load project when opened (Note: Not recommended for projects with > 10000 Strings)</b></html>");
		lblFullyLoadProject.setBounds(x + 30, y, width - 200, 40);
		pnlMain.add(lblFullyLoadProject);

		cbxFullyLoadProject = new JCheckBox();
		cbxFullyLoadProject.setBounds(x, y, 20, 40);
		pnlMain.add(cbxFullyLoadProject);

		y += 35;//add 35

		JLabel lblStringIdentifierUnique = new JLabel("<html><b>String Identifiers must be unique in project</b></html>");
		lblStringIdentifierUnique.setBounds(x + 30, y, width - 200, 40);
		pnlMain.add(lblStringIdentifierUnique);

		cbxStringIdentifierMustBeUnique = new JCheckBox();
		cbxStringIdentifierMustBeUnique.setBounds(x, y, 20, 40);
		pnlMain.add(cbxStringIdentifierMustBeUnique);

		y += 45;//add 45

		JLabel lblRetranslationOption = new JLabel("<html><b>&nbsp;When the source language is changed and translations exists:</b></html>");
		lblRetranslationOption.setBounds(x, y, width - 200, 20);
		pnlMain.add(lblRetranslationOption);
		y += 20;//add 20

		//combo with the retranslation options
		cboRetranslationOption = new JComboBox<>(Repository.RETRANS_OPTIONS);
		// The selected index is stored directly as the PROJECT_RETRANSLATION_OPTION integer, so
		// the order of Repository.RETRANS_OPTIONS must match the stored values.
		cboRetranslationOption.setBounds(x, y, 300, 20);
		// No branch of this class's actionPerformed matches "changed"; such events are left to
		// super.actionPerformed.
		cboRetranslationOption.setActionCommand("changed");
		cboRetranslationOption.addActionListener(this);
		pnlMain.add(cboRetranslationOption);
		y += 35;

		//header "String Folder Default Status"
		JLabel [] lblStringFolderDefaults = GuiUtil.newBigLabel(x, y, width, "String Folder Default Status", pnlMain);
		rescaler.addComponent(lblStringFolderDefaults[0], true, false, false, false);
		y += height + 10;

		// Bit field of folder status flags, read once here; only the not-ready bit is shown on
		// this tab.
		byte folderDefaultStatus = getDataObject().getDataValueByte(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS);

		JLabel lblStringFolderReadyForTranslation = new JLabel("<html><b>By default, make folders ready for translation</b></html>");
		lblStringFolderReadyForTranslation.setBounds(x + 30, y, width - 200, 20);
		pnlMain.add(lblStringFolderReadyForTranslation);

		cbxStringFolderReadyForTranslation = new JCheckBox();
		cbxStringFolderReadyForTranslation.setBounds(x, y, 20, 20);
		cbxStringFolderReadyForTranslation.setActionCommand("changed");
		cbxStringFolderReadyForTranslation.addActionListener(this);
		cbxStringFolderReadyForTranslation.setSelected( (folderDefaultStatus & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) == 0 );//selected when the "not ready" bit is not set
		pnlMain.add(cbxStringFolderReadyForTranslation);

		y += 25;//add 25

		//set the preferred size of the panel so the scroll pane can scroll it
		Dimension preferredSize = new Dimension(width, y);
		// Worked layout: y goes 5, 25, 70, 90, 145, 180, 225, 245, 280, 310, 335, so the panel
		// asks for 550 by 335 and the scroll pane scrolls when the window is smaller.
		pnlMain.setPreferredSize(preferredSize);
		JScrollPane spnMain = new JScrollPane(pnlMain);										  

		//add dialog to tabed pane
		addTab("Project", spnMain);
	}

	private void createIdentifierRulesTab() {

		int x = 5;
		int y = 5;
		int width  = 550;
		int height = 20;

		pnlIdentifierRules = new JPanel(null);
		pnlIdentifierRules.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//create header "Identifier Rules"
		JLabel lblRules[] = GuiUtil.newBigLabel(x, y, width, "Identifier Rules", pnlIdentifierRules);
		rescaler.addComponent(lblRules[0], true, false, false, false);
		y += height;

		//string identifier rule txt
		txtStringIdentifierRule = GuiUtil.newLabeledTextField(x, y, width - 320, width - 320, "String Identifier Rules:", "", pnlIdentifierRules, true, GuiUtil.txVERTICAL );
		// Both rule fields borrow the PROJECT_NAME length as their input limit.
		txtStringIdentifierRule.setDocument(new JTextFieldLimit(Repository.PROJECT_NAME.getLength().intValue()));
		rescaler.addComponent(txtStringIdentifierRule, true, false, false, false);
		y += height + 25;

		//folder name rule txt
		txtFolderNameRule = GuiUtil.newLabeledTextField(x, y, width - 320, width - 320, "Folder Rules:", "", pnlIdentifierRules, true, GuiUtil.txVERTICAL); 
		txtFolderNameRule.setDocument(new JTextFieldLimit(Repository.PROJECT_NAME.getLength().intValue()));
		rescaler.addComponent(txtFolderNameRule, true, false, false, false);
		y += height + 25;

		// These rules are checked by checkIdentifierRulesSyntax on save; a rule that does not
		// compile blocks saving.
		JLabel lblDescription = new JLabel("<html><b>Note: Rules for String Identifiers and Folders should be added as regular expressions.\n" +
				"Any Identifier/Folder matching these rules will be marked as illegal.</b></html>");
		lblDescription.setBounds(x, y, width - 200, 60);
		pnlIdentifierRules.add(lblDescription);

		//set the preferred size of the panel so the scroll pane can scroll it
		Dimension preferredSize = new Dimension(width, y);
		pnlIdentifierRules.setPreferredSize(preferredSize);
		JScrollPane spnIdentifierRules = new JScrollPane(pnlIdentifierRules);										  

		//add dialog to tabed pane
		addTab("Identifier Rules", spnIdentifierRules);
	}

	protected void createTM_Tab() {

		int x = 5;
		int y = 5;
		int width  = 550;
		int height = 20;

		pnlTM = new JPanel(null);
		pnlTM.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//"Translation Memory"
		JLabel lblEntryPoints[] = GuiUtil.newBigLabel(x, y, width, "Translation Memory", pnlTM);
		rescaler.addComponent(lblEntryPoints[0], true, false, false, false);
		y += height + 5;

		//cbxEnableTM
		cbxTM_Enabled = new JCheckBox("<html><b>Enable TM</b></html>");
		cbxTM_Enabled.setBounds(x, y, 200, 20);
		// Toggling this checkbox goes through actionPerformed, which also writes the TM enabled
		// flag only through the binder on save.
		cbxTM_Enabled.setActionCommand(ACTION_TM_ENABLED_STATUS);
		cbxTM_Enabled.addActionListener(this);
		pnlTM.add(cbxTM_Enabled);
		y += 25;//add 25

		//Lable "TM Matching method"
		JLabel lblTM_MatchingType = new JLabel("<html><b>&nbsp;TM Matching method:</b></html>");
		lblTM_MatchingType.setBounds(x, y, width - 200, 20);
		pnlTM.add(lblTM_MatchingType);
		y += 20;//add 20

		//combo cboTMMatchingType
		cboTM_MatchingType = new JComboBox<>(Repository.TM_MATCHING_TYPES);
		cboTM_MatchingType.setBounds(x, y, 300, 20);
		cboTM_MatchingType.setActionCommand("changed");
		cboTM_MatchingType.addActionListener(this);
		pnlTM.add(cboTM_MatchingType);
		y += 25;//add 25

		//translate status lable "Translation status of translation on 100% match:"
		JLabel lblStatus = new JLabel("<html><b>&nbsp;Translation status of translation on 100% match:</b></html>");
		lblStatus.setBounds(x, y, width - 200, 20);
		pnlTM.add(lblStatus);
		y += 20;//add 20

		//combo cboTM_MatchTranslationStatus
		String [] STATUS = {"Up-to-date (Green)", "Out-of-date (Yellow)"};
		cboTM_MatchTranslationStatus = new JComboBox<>(STATUS);
		cboTM_MatchTranslationStatus.setBounds(x, y, 300, 20);
		cboTM_MatchTranslationStatus.setActionCommand("changed");
		cboTM_MatchTranslationStatus.addActionListener(this);
		pnlTM.add(cboTM_MatchTranslationStatus);
		y += 40;//add 40

		//button "Export TM"
		btnExportTM = new JButton();
		btnExportTM.setBounds(x, y, 150, 20);
		btnExportTM.setText("Export TM...");
		btnExportTM.setActionCommand(ACTION_EXPORT_TM);
		btnExportTM.addActionListener(this);
		btnExportTM.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_EXPORT));
		btnExportTM.setToolTipText("Exports the TM to a file.");
		pnlTM.add(btnExportTM);

		//button "Import TM"
		btnImportTM = new JButton();
		btnImportTM.setBounds(x + 160, y, 150, 20);
		btnImportTM.setText("Import TM...");
		btnImportTM.setActionCommand(ACTION_IMPORT_TM);
		btnImportTM.addActionListener(this);
		btnImportTM.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_PENDING_IMPORT));
		btnImportTM.setToolTipText("Imports a TM from a file.");
		pnlTM.add(btnImportTM);

		//button TranslateProject button
		btnTranslateUsingTM = new JButton();
		btnTranslateUsingTM.setBounds(x + 320, y, 210, 20);
		btnTranslateUsingTM.setText("Update project with TM translations...");
		btnTranslateUsingTM.setActionCommand(ACTION_TM_TRANSLATE_PROJECT);
		btnTranslateUsingTM.addActionListener(this);
		btnTranslateUsingTM.setToolTipText("Updates all translations in the Project by finding matching translations in the TM.");
		pnlTM.add(btnTranslateUsingTM);
		y += height + 5;

		// One progress bar serves both TaskProgress runs and TMImportTask; the import resets its
		// maximum to a row or byte count, so the 0 to 100 range set here holds only until an
		// import starts.
		pbrProgressBar = new JProgressBar(0, 100);
		pbrProgressBar.setBounds(x, y, width, height);
		pbrProgressBar.setMinimum(0);
		pbrProgressBar.setMaximum(100);
		pbrProgressBar.setValue(0);
		pbrProgressBar.setStringPainted(true);
		pbrProgressBar.setVisible(false);//hide the progress-bar when no update is running
		rescaler.addComponent(pbrProgressBar, true, false, false, false);
		pnlTM.add(pbrProgressBar);

		y += height + 5;

		//Information label
		String information = "<html>If the translation memory (TM) is enabled, all translations of a source language text will be stored in the TM and translations will then be re-used if the same source text will occur again. " +
				"The TM is shared on domain level, which means that projects in the same domain will share the same TM. If a project should not share TM with another project it can be put in it's own domain.<br><br>When a text is automatically translated by the TM, you can " +
				"decide if the state of the translation should be set to 'up to date' (green) or 'out-of-date' (yellow). By looking at the item history of the string, you will be able to see if a translation was added by the TM (the user name will then be &lt;TM&gt;).</html>";

		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(x, y, width, 180);
		pnlTM.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		y += 180;

		//set the preferred size of the panel so the scroll pane can scroll it
		Dimension preferredSize = new Dimension(width, y);
		pnlTM.setPreferredSize(preferredSize);

		//add dialog to tabed pane
		addTab("TM", new JScrollPane(pnlTM));
	}

	//create a tab for the users and groups which are members of the project
	private void createProjectMembersViewTab() {

		int x       = 5;
		int y       = 5;
		int width   = 550;
		int height  = 20;

		pnlProjectMembers = new JPanel(null);
		pnlProjectMembers.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//create pnlProjectMembers header
		JLabel lblEntryPoints[] = GuiUtil.newBigLabel(x, y, width, "User and Group Members", pnlProjectMembers);
		rescaler.addComponent(lblEntryPoints[0], true, false, false, false);
		y += height + 5;

		//create a new users and groups view
		viewProjectRelations = new ProjectRelationsView("", this, viewAccessRights, true);
		viewProjectRelations.setBounds(x, y, width, 200);
		rescaler.addComponent(viewProjectRelations, true, true, false, false);
		pnlProjectMembers.add(viewProjectRelations);

		y += 210;

		//add information message
		String information = "<html>To add a new member of the project, drag it from the system tree into the table. Right-click the table to remove a member from the project.<br><br><b>Note:</b> It's also possible to add users or groups from another domain.";

		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(x, y, width, 60);
		pnlProjectMembers.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		y += 60;

		//set the preferred size of the panel so the scroll pane can scroll it
		Dimension preferredSize = new Dimension(width, y);
		pnlProjectMembers.setPreferredSize(preferredSize);

		//add dialog to tabed pane
		addTab("Project Member(s)", new JScrollPane(pnlProjectMembers));
	}

	private void createAccessRightsTab() {

		int x       = 5;
		int y       = 5;
		int width   = 550;
		int height  = 20;

		pnlAccessRights = new JPanel(null);
		pnlAccessRights.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//create pnlAccessRights header
		JLabel lblAccessRights[] = GuiUtil.newBigLabel(x, y, width, ApplicationEngine.getLocalText("ACCESS_RIGHTS"), pnlAccessRights);
		rescaler.addComponent(lblAccessRights[0], true, false, false, false);
		y += height + 5;

		//place the access rights view
		viewAccessRights.setBounds(x, y, width, 200);
		rescaler.addComponent(viewAccessRights, true, true, false, false);
		pnlAccessRights.add(viewAccessRights);

		y += 210;

		//add information message
		String information = ApplicationEngine.getLocalText("ACCESS_RIGHTS_INFO");
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(x, y, width, 60);
		pnlAccessRights.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		y += 60;

		//set the preferred size of the panel so the scroll pane can scroll it
		Dimension preferredSize = new Dimension(width, y);
		pnlAccessRights.setPreferredSize(preferredSize);

		//add dialog to tabed pane
		addTab(ApplicationEngine.getLocalText("ACCESS_RIGHTS"), ResourceManager.getResource(ResourceManager.RES_ICON_SECURITY), new JScrollPane(pnlAccessRights));
	}

	/**
	 * Validates the two rule fields by compiling each non-empty text with Pattern.compile and
	 * discarding the result; empty text means no rule. The first failure shows a message box and
	 * returns false, so for example "[a-z" in the identifier rule stops the check before the
	 * folder rule is looked at.
	 */
	private boolean checkIdentifierRulesSyntax() {

		//check String Identifier Rules
		try {
			String stringIdRules = txtStringIdentifierRule.getText();
			if (!stringIdRules.equals("")) {
				Pattern.compile(stringIdRules);
			}
		}
		catch (PatternSyntaxException ex) {
			ApplicationEngine.getOutputter().outputMessageBox("Error", "String Identifier rules has an incorrect syntax!");
			return false;
		}

		try {
			//check Folder Rules
			String folderRules = txtFolderNameRule.getText();
			if (!folderRules.equals("")) {
				Pattern.compile(folderRules);
			}
		}
		catch (PatternSyntaxException ex) {
			ApplicationEngine.getOutputter().outputMessageBox("Error", "Folder Name rules has an incorrect syntax!");
			return false;
		}
		return true;
	}

	/**
	 * super.getData fills the bound components; the unbound combos are then set from stored
	 * integers whether or not that load succeeded, so each stored value must be a valid index of
	 * its combo.
	 */
	@Override
	public boolean getData() {

		//get the default data
		boolean result = super.getData();

		//set retranslation option into combo box
		int retranslationOption = getDataObject().getDataValueInt(Repository.PROJECT_RETRANSLATION_OPTION);
		cboRetranslationOption.setSelectedIndex( retranslationOption );

		int tmMatchingType = getDataObject().getDataValueInt(Repository.PROJECT_TM_MATCHING_TYPE);
		cboTM_MatchingType.setSelectedIndex( tmMatchingType );

		//status 3 is shown as up-to-date, anything else as out-of-date
		int tmMatchStatus = getDataObject().getDataValueInt(Repository.PROJECT_TM_MATCH_TRANSLATION_STATUS);
		// For example a stored status of TRANS_STATUS_RETRANSLATE, or any other value, selects
		// "Out-of-date (Yellow)".
		cboTM_MatchTranslationStatus.setSelectedIndex( tmMatchStatus == Repository.TRANS_STATUS_TRANSLATED ? 0 : 1 );

		// The access rights and member views fetch stored data only for existing projects whose
		// load succeeded; a new project gets its access-right defaults from the constructor
		// instead.
		if (result && !isNewData()) {

			//get the access rights
			viewAccessRights.getData();

			//get the attached users and groups from the database
			if (viewProjectRelations != null) {
				viewProjectRelations.getData();
			}
		}

		return result;
	}

	/**
	 * Order matters: the regex rules are validated first, the unbound values are copied into the
	 * data object before super.saveData persists it, and access rights and members are saved only
	 * once the project itself has been saved.
	 */
	@Override
	public boolean saveData() {

		ApplicationEngine.setCursorWait(this);

		// Captured before super.saveData, so the later refresh decision uses the state from before
		// saving even if saving changes what isNewData reports.
		boolean isNewData = isNewData();

		//check validity of regular expression rules
		if (!checkIdentifierRulesSyntax()) {
			return false;
		}

		//set selected index in Retranslation option combo box
		getDataObject().setDataValueInt(Repository.PROJECT_RETRANSLATION_OPTION, cboRetranslationOption.getSelectedIndex());

		//set selected index in TM matching type combo
		getDataObject().setDataValueInt(Repository.PROJECT_TM_MATCHING_TYPE, cboTM_MatchingType.getSelectedIndex());

		//3 = up-to-date, 2 = out-of-date
		int status = cboTM_MatchTranslationStatus.getSelectedIndex() == 0 ? Repository.TRANS_STATUS_TRANSLATED : Repository.TRANS_STATUS_RETRANSLATE;
		getDataObject().setDataValueInt(Repository.PROJECT_TM_MATCH_TRANSLATION_STATUS, status);

		// Stored as the decimal string built by getDefaultStringFolderStatus.
		getDataObject().setDataValue(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS, getDefaultStringFolderStatus());

		boolean result = super.saveData();

		if (result ) {

			//save access rights
			if (viewAccessRights != null) {
				viewAccessRights.saveData();
			}

			// The application data is refreshed between saving access rights and saving members.
			if (isNewData) {//refresh the application data for the new project
				ApplicationEngine.refreshData();
			}

			//save Project members
			if (viewProjectRelations != null) {
				viewProjectRelations.saveData();
			}
		}

		ApplicationEngine.setCursorNormal(this);

		return result;
	}

	// If the state is set to READY_FOR_TRANSLATION, no state bit is used. Negative logic is used like this.
	private String getDefaultStringFolderStatus() {

		Integer status = 0;

		if (!cbxStringFolderReadyForTranslation.isSelected()) {
			status = status | Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION;
		}
		return status.toString();
	}

	/**
	 * Starts server-side TM enabling: disables the TM tab, sends an EnableTM task for this
	 * project, reads a taskId from the first dataset of the first resultset, and hands it to a
	 * TaskProgress that drives the progress bar and runs the finalizer to re-enable the tab. Any
	 * exception prints a stack trace and re-enables the tab at once.
	 */
	private void enableTM() {
		
		try {
			// If a previous task is still running the call does nothing, so only one TM server
			// task is followed at a time.
			if (this.taskProgress == null || this.taskProgress.isDone()) {
				
				setEnableStateInTMTab(false);

				ConnectionManager connectionManager = activeDataObject.getConnectionManager();

				MapleClient mapleClient = new MapleClient(connectionManager.getConection().getMapleProtocol());

				String message = new StringBuilder(
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?><EXECUTION secId=\"")
						.append(connectionManager.getSecId())
						.append("\" client=\"Console\" version=\"1.0\">")
						.append("<TASK name=\"").append("EnableTM").append("\">")
						.append("<OBJECT name=\"String\">")
						.append("</OBJECT>")
						.append("<WHERE>")
						.append("<projectId>").append(activeDataObject.getProjectId()).append("</projectId>")
						.append("</WHERE>")
						.append("</TASK>")
						.append("</EXECUTION>").toString();

				// The reply must contain a "taskId" field; the progress is then followed through
				// that id rather than through this message.
				MapleExecution execution = mapleClient.sendMessage(message, 600000);

				MapleResultset resultset = execution.firstResultset();
				MapleDataset dataset = resultset.getFirstDataset();
				String taskId = dataset.getDataField("taskId").getValue();

				// Passed to TaskProgress; on the success path this is the only thing that turns
				// the TM tab and Ok/Cancel back on.
				Runnable finalizer = new Runnable() {
					@Override
					public void run() {
						setEnableStateInTMTab(true);
					}
				};

				this.taskProgress = new TaskProgress(taskId, pbrProgressBar, finalizer, connectionManager);
				this.taskProgress.start();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			
			setEnableStateInTMTab(true);
		}
		finally {
			ApplicationEngine.getDesktop().hideWaitMessage();
		}
	}

	/**
	 * Posts the change to the Swing event thread with invokeLater because it is also reached from
	 * TaskProgress finalizers and error paths; Ok and Cancel are switched together with the TM
	 * controls so the window cannot be confirmed or cancelled while a task runs.
	 */
	private void setEnableStateInTMTab(final boolean enabled) {

		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				cbxTM_Enabled.setEnabled(enabled);
				btnImportTM.setEnabled(enabled);
				cboTM_MatchingType.setEnabled(enabled);
				cboTM_MatchTranslationStatus.setEnabled(enabled);
				btnTranslateUsingTM.setEnabled(enabled);
				btnExportTM.setEnabled(enabled);
				btnOk.setEnabled(enabled);
				btnCancel.setEnabled(enabled);
			}
		});
	}

	/**
	 * Exports the TM into a file the user picks: the format comes from the chosen filter, an
	 * ExportTM task is sent with the project id and format, and the returned stream is written to
	 * the file. The call blocks on the calling thread until the write finishes; exceptions are
	 * only printed.
	 */
	private void exportTM() {

		//let the user specify the export file
		File file = selectExportFile();
		if (file == null) {
			return;
		}

		// Example: the TMX filter gives "tmx", while the CSV filter or the accept-all filter gives
		// "csv", whatever extension the typed name has.
		String exportFormat = ( selectedExportFilter instanceof FileFilterTMX ? "tmx" : "csv" );

		//build xml and send to server
		try {
			ApplicationEngine.getDesktop().showWaitMessage("Exporting TM, please wait...");

			ConnectionManager connectionManager = activeDataObject.getConnectionManager();

			MapleClient mapleClient = new MapleClient(connectionManager.getConection().getMapleProtocol());

			String message = new StringBuilder(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><EXECUTION secId=\"")
					.append(connectionManager.getSecId())
					.append("\" client=\"Console\" version=\"1.0\">")
					.append("<TASK name=\"").append("ExportTM").append("\">")
					.append("<OBJECT name=\"String\">")
					.append("</OBJECT>")
					.append("<WHERE>")
					.append("<projectId>").append(activeDataObject.getProjectId()).append("</projectId>")
					.append("<exportFormat>").append(exportFormat).append("</exportFormat>")
					.append("</WHERE>")
					.append("</TASK>")
					.append("</EXECUTION>").toString();

			InputStream response = mapleClient.sendMessageRecieveInputStream(message, 600000);
			mapleClient.writeResponseToFile(response, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			ApplicationEngine.getDesktop().hideWaitMessage();
		}
	}

	/**
	 * Shows a save dialog with CSV preselected, starting in the directory remembered under
	 * "DefaultDirectories/TM" or the current directory. On approval it remembers the chosen
	 * directory, stores the active filter for exportTM, and appends an extension when the file
	 * name has none; on cancel it returns null.
	 */
	private File selectExportFile() {

		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle("Specify a file name");
		fc.setAcceptAllFileFilterUsed(true);

		FileFilterCSV defaultFileFilter = new FileFilterCSV();

		//add two file filters for CSV and TMX
		fc.addChoosableFileFilter( defaultFileFilter );
		fc.addChoosableFileFilter( new FileFilterTMX() );

		fc.setFileFilter( defaultFileFilter );

		//get default directory
		String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/TM");

		if (!startDir.equals("")) {

			fc.setCurrentDirectory(new File(startDir));
		}
		else {
			fc.setCurrentDirectory(new File("."));
		}

		int returnVal = fc.showSaveDialog(this);

		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		File file = fc.getSelectedFile();

		//add the extension (if missing) to the file name
		String currentFileName = file.getPath();
		String path = file.getAbsolutePath();
		// Keeps the path up to and including the last separator, for example "/home/u/tm/out"
		// becomes "/home/u/tm/", and stores it as the next starting directory for both export and
		// import.
		path = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
		ApplicationEngine.setDefaultDirectory("DefaultDirectories/TM", path);

		// Stored in a field so exportTM, which only gets the File back, can still tell which
		// format was chosen.
		selectedExportFilter = fc.getFileFilter();

		// The test is on the file name only, so a '.' in a directory name does not count.
		if (file.getName().indexOf('.') == -1) {

			// Example: "/home/u/tm/out" with the TMX filter becomes "out.tmx" in that directory; a
			// name such as "out.txt" is kept unchanged.
			if (selectedExportFilter instanceof FileFilterTMX) {
				currentFileName = (currentFileName + ".tmx");
			} else {
				currentFileName = (currentFileName + ".csv");
			}
		}

		return new File(currentFileName);
	}

	// This will start a TM import task
	private boolean importTM() {

		File importFile = selectImportFile();
		if (importFile == null) {
			return true;
		}

		String fileExtension = "";

		try {
			String fileName = importFile.getName();
			// The text after the last dot is the extension; with no dot lastIndexOf gives -1, so
			// the whole name is taken, for example "memory" yields "memory" and fails the check
			// below, while "Data.TMX" yields "TMX" and passes because the comparison ignores case.
			fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);
		}
		catch (Exception e) {
			//File without extension
		}

		//check that the file is of the correct file type
		if (!TMImportTask.FILE_TYPE_CSV.equalsIgnoreCase(fileExtension) &&
				!TMImportTask.FILE_TYPE_TMX.equalsIgnoreCase(fileExtension) ) {
			ApplicationEngine.outputMessageBox("Information", "Please select a file with either a '.csv' or '.tmx' file extension.");
			return false;
		}

		//disable the Ok and cancel button during import
		ApplicationEngine.setApplicationWaitEnabled(true);

		TMImportTask tmImportTask = new TMImportTask(importFile, fileExtension, pbrProgressBar);
		tmImportTask.start();

		// Done after start, so if the thread finishes very quickly hideProgress's re-enable may be
		// queued before or after these calls.
		btnOk.setEnabled(false);
		btnCancel.setEnabled(false);

		return true;
	}

	/**
	 * Worker thread for one TM import: run opens its own connection under the current session, the
	 * CSV or TMX method parses the file and sends ImportTM messages, and every progress-bar or
	 * button change is posted to the Swing event thread. Being an inner class, it uses the
	 * window's activeDataObject, btnOk and btnCancel directly.
	 */
	protected class TMImportTask extends Thread {

		/**
		 * Compared without regard to case against the extension that importTM extracted.
		 */
		public static final String FILE_TYPE_CSV = "csv";
		public static final String FILE_TYPE_TMX = "tmx";

		/**
		 * Set to true only after the whole file was read and sent; hideProgress checks it to
		 * decide whether to show the completion message.
		 */
		private boolean success = false;
		private File importFile;
		private String fileType;
		private JProgressBar progressBar;

		/**
		 * Assigned in run and used by every sendImportTM_message call; run disconnects it after
		 * the import method returns.
		 */
		private ConnectionManager connectionManager = null;

		//TmImportTask constructor
		public TMImportTask(File importFile, String fileType, JProgressBar pbrProgressBar) {

			this.importFile = importFile;
			this.fileType = fileType;
			this.progressBar = pbrProgressBar;
		}

		public boolean isSuccess() {

			return success;
		}

		//initialize progress bar
		private void initializeProgress(final int maxValue) {

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//set progress to 0 first
					progressBar.setMinimum(0);
					progressBar.setMaximum(maxValue);
					progressBar.setValue(0);
					progressBar.setVisible(true);
				}
			});
		}

		/**
		 * Only the bar's value changes; the maximum set by initializeProgress stays in force.
		 */
		private void updateProgress(final int value, final int maxValue) {

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//set the current progress value
					progressBar.setValue(value);
				}
			});
		}

		/**
		 * Shared cleanup for every way an import ends: Ok/Cancel back on, bar hidden, and the
		 * confirmation shown only when success is true.
		 */
		private void hideProgress() {

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//hide progress and enable the Cancel and Ok buttons
					btnOk.setEnabled(true);
					btnCancel.setEnabled(true);
					progressBar.setVisible(false);

					// Only an import that read the whole file is reported as imported.
					if (success) {
						ApplicationEngine.outputMessageBox("Information", "The Translaion memory has been imported.");
					}
				}
			});
		}

		/**
		 * Reads the file twice: once to count rows and once to parse. The header row lists one
		 * language code per column, with the source language first. Each data row becomes a JSON
		 * object mapping language to cell text, units are joined with a two-character separator,
		 * and every 200 rows are sent as one ImportTM message. Example: 450 data rows give 451
		 * file rows and a bar maximum of 450; messages go out after rows 200 and 400 (bar at 200
		 * and 400), then the last 50 rows are sent, and finally the bar is set to 451.
		 */
		private void importCSVFile() {

			CSVParser csvParser = new CSVParser();
			int rowsInFile = 0;

			try {
				rowsInFile = csvParser.countRowsInFile(importFile, "UTF8");

				//reinitialize, because we use countRowsInFile
				csvParser = new CSVParser();
				//try reading the file
				if (!csvParser.openFile(importFile, "UTF8")) {
					// Returning here still runs the finally block, which closes the parser,
					// updates the bar, calls hideProgress and ends the application wait state.
					success = false; //failed to open the file
					return;
				}

				String [] header = csvParser.readNext();
				// An empty file has no header row and ends the import without a message.
				if (header == null) {
					success = false;
					return;
				}

				//read the first line with the languages from file and check the languages
				List<String> listOfLanguages = new ArrayList<>();
				for (int i = 0; i < header.length; i++) {
					String lang = header[i];
					// One invalid code in the header aborts the whole import before anything has
					// been sent to the server.
					if (!LanguageConstants.isValidLangCode(lang)) {
						ApplicationEngine.outputMessageBox("Warning", "The first row of the file must contain valid language codes for the translations to be imported (for example \"enUS\", \"frFR\", \"deDE\", \"esES\" ) and the first column should contain the source language.");
						success = false;
						return;
					}
					else {
						listOfLanguages.add(lang);
					}
				}

				//initialize GUI progress bar
				initializeProgress(rowsInFile - 1);

				final int BATCH_SIZE = 200;
				int row_in_batch = 0;
				int rows_imported = 0;
				StringBuffer tmData = new StringBuffer("");
				String [] line;

				//read the next line in the file, import in bulks of 200 lines
				while ( (line = csvParser.readNext()) != null) {
					// A row with fewer cells than the header makes line[i] throw; the empty catch
					// drops that row, though it still counts toward the batch and the progress.
					// Cells beyond the header's width are ignored.
					try {
						//add TM unit as JSON object
						JSONObject jsonTMUnit = new JSONObject();
						for (int i = 0; i < listOfLanguages.size(); i++) {
							jsonTMUnit.put(listOfLanguages.get(i), line[i]);
						}
						// Units are separated by this fixed two-character delimiter; the server
						// message carries them as one string.
						tmData.append(jsonTMUnit.toString() + "\u00af\u00af");
					}
					catch(Exception e) {
					}

					row_in_batch++;
					rows_imported++;

					if (row_in_batch == BATCH_SIZE) {
						//send importTM message to server
						sendImportTM_message(tmData.toString());
						row_in_batch = 0;
						tmData.setLength(0);

						//update progress bar (send rowsImported and rowsInFile (numLinesInFile))
						updateProgress(rows_imported, rowsInFile);
					}
				}
				// Sends the last partial batch; when the row count is an exact multiple of 200,
				// nothing is left over and nothing more is sent.
				if (row_in_batch > 0) {
					//send importTM message to server
					sendImportTM_message(tmData.toString());
				}

				//the import was successful
				success = true;
			}
			catch (IOException e) {
				success = false; //boolean indicating that the import failed
				return;
			}
			finally {
				csvParser.closeFile();
				updateProgress(rowsInFile, rowsInFile);

				//hide the progress and enable the Ok and Cancel buttons
				hideProgress();
				ApplicationEngine.setApplicationWaitEnabled(false);
			}
		}

		/**
		 * Reads the TMX file as UTF-8 in 1024-character reads and collects them into a chunk. Once
		 * at least 102400 new characters have been collected, processTmxChunk sends the complete
		 * <tu> units found and returns the trailing text after the last one, which starts the next
		 * chunk so a unit split across reads is finished later. Progress compares the characters
		 * read so far against the file's length.
		 */
		private void importTMXFile() {

			int bytesInFile = 0;
			BufferedReader reader = null;

			try {
				bytesInFile = (int)importFile.length();

				initializeProgress(bytesInFile - 1);

				reader = new BufferedReader(new InputStreamReader(new FileInputStream(importFile), "UTF8"));

				final int MAX_CHUNK_SIZE = 1024 * 100;
				StringBuffer currentChunk = new StringBuffer(MAX_CHUNK_SIZE);
				char[] buf = new char[1024];
				int numRead = 0;
				int totalNumRead = 0;
				int currentChunkSize = 0;
				String unprocessedChunkPart = null;

				while ( (numRead = reader.read(buf)) != -1) {
					String readData = String.valueOf(buf, 0, numRead);
					currentChunk.append(readData);
					buf = new char[1024];
					totalNumRead += numRead;
					currentChunkSize += numRead;
					if (currentChunkSize >= MAX_CHUNK_SIZE) {
						//process the complete units and keep the rest for the next chunk
						unprocessedChunkPart = processTmxChunk(currentChunk.toString());
						updateProgress(totalNumRead, bytesInFile);
						currentChunk = new StringBuffer(MAX_CHUNK_SIZE);
						// The carried-over text is not counted in currentChunkSize, so the next
						// chunk is processed after another 102400 newly read characters.
						currentChunkSize = 0;
						currentChunk.append(unprocessedChunkPart);
					}
				}
				//Process last chunk of file
				if (currentChunkSize > 0) {
					unprocessedChunkPart = processTmxChunk(currentChunk.toString());
				}

				//the import was successful
				success = true;
			}
			catch (IOException e) {
				success = false; //boolean indicating that the import failed
				return;
			}
			finally {
				try {
					// reader is still null if the stream could not be opened; the exception this
					// raises is absorbed by the empty catch so the rest of the cleanup still runs.
					reader.close();
				}
				catch(Exception e) {
				}
				updateProgress(bytesInFile, bytesInFile);

				//hide the progress and enable the Ok and Cancel buttons
				hideProgress();
				ApplicationEngine.setApplicationWaitEnabled(false);
			}
		}

		/**
		 * Extracts translation units with non-greedy regexes; DOTALL lets elements span lines and
		 * CASE_INSENSITIVE accepts any tag case. For each <tu>, every <tuv> whose xml:lang
		 * converts to a language code adds its <seg> text under that code; a later seg for the
		 * same code replaces the earlier one. Each unit is appended even if it ends up as "{}",
		 * and one ImportTM message is sent per chunk. The text after the last complete unit is
		 * returned; if no unit matched, end stays 0 and an empty string is returned.
		 */
		private String processTmxChunk(String chunk) {

			String unprocessedChunkPart = "";

			String regex_tu  = "<tu(.*?)>(.*?)</tu>";
			String regex_tuv = "<tuv(.*?)>(.*?)</tuv>";
			String regex_seg = "<seg(.*?)>(.*?)</seg>";

			Pattern p_tu  = Pattern.compile(regex_tu , Pattern.CASE_INSENSITIVE + Pattern.DOTALL + Pattern.CANON_EQ);
			Pattern p_tuv = Pattern.compile(regex_tuv, Pattern.CASE_INSENSITIVE + Pattern.DOTALL + Pattern.CANON_EQ);
			Pattern p_seg = Pattern.compile(regex_seg, Pattern.CASE_INSENSITIVE + Pattern.DOTALL + Pattern.CANON_EQ);
			Matcher m_tu  = p_tu.matcher(chunk);

			int end = 0;
			StringBuffer tmData = new StringBuffer();

			while (m_tu.find()) {

				JSONObject jsonTMUnit = new JSONObject();

				end = m_tu.end();
				String tu = chunk.substring(m_tu.start(), end);

				Matcher m_tuv = p_tuv.matcher(tu);

				while (m_tuv.find()) {

					String tuv = tu.substring(m_tuv.start(), m_tuv.end());

					String lang = convertTMXLangToLangCode(getXML_attributeValue("xml:lang", tuv));

					if (lang != null) {
						Matcher m_seg = p_seg.matcher(tuv);

						while (m_seg.find()) {
							String translationText = tuv.substring(m_seg.start(), m_seg.end());
							// Removes only the seg tags, so "<seg>Hello</seg>" becomes "Hello";
							// any inner markup and entity references such as &amp; stay as
							// written.
							translationText = translationText.replaceAll("<seg(.*?)>", "");
							translationText = translationText.replaceAll("</seg>",     "");
							try {
								jsonTMUnit.put(lang, translationText);
							}
							catch(Exception e){	}
						}
					}
				}

				tmData.append(jsonTMUnit.toString() + "\u00af\u00af");
			}

			//send importTM message to server
			sendImportTM_message(tmData.toString());

			// Example: for a chunk ending "...</tu><tu><tuv xml:lang=\"en", the returned text
			// begins at that last "<tu>", so the unit is completed by the next chunk.
			if (end > 0) {
				unprocessedChunkPart = chunk.substring(end);
			}

			return unprocessedChunkPart;
		}

		/**
		 * Finds the attribute written as name="value" and returns the text up to the next double
		 * quote, for example "en-US" from <tuv xml:lang="en-US">. Any exception from the substring
		 * calls leaves the result null.
		 */
		private String getXML_attributeValue(String attributeName, String text) {

			String attributeValue = null;

			try {
				attributeName = attributeName + "=\"";

				int idx = text.indexOf(attributeName);

				text = text.substring(idx + attributeName.length());

				idx = text.indexOf("\"");

				attributeValue = text.substring(0, idx);
			}
			catch(Exception e) {
			}
			return attributeValue;
		}

		//converts a TMX language like "en-US" to a language code like "enUS"
		private String convertTMXLangToLangCode(String tmxLang) {

			if (tmxLang == null || tmxLang.length() != 5) {
				return null;
			}

			return tmxLang.substring(0, 2).toLowerCase() + tmxLang.substring(3, 5).toUpperCase();
		}

		/**
		 * Sends one batch of units to the server over the thread's own connection; the payload is
		 * escaped with formatAsSafeXML so the JSON text can sit inside the XML message. The reply
		 * is not examined and the method always returns true.
		 */
		private boolean sendImportTM_message(String tmData) {
			
			MapleClient mapleClient = new MapleClient(connectionManager.getConection().getMapleProtocol());

			String message = new StringBuilder(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><EXECUTION secId=\"")
					.append(connectionManager.getSecId())
					.append("\" client=\"Console\" version=\"1.0\">")
					.append("<TASK name=\"").append("ImportTM").append("\">")
					.append("<OBJECT name=\"String\">")
					.append("<tmData>").append(StringUtility.formatAsSafeXML(tmData)).append("</tmData>")
					.append("</OBJECT>")
					.append("<WHERE>")
					.append("<projectId>").append(activeDataObject.getProjectId()).append("</projectId>")
					.append("</WHERE>")
					.append("</TASK>")
					.append("</EXECUTION>").toString();

			mapleClient.sendMessage(message, 600000);

			return true;
		}

		@Override
		public void run() {

			// A separate connection under the current session is opened so the import does not use
			// the window's connection from this thread; null means none could be made.
			this.connectionManager = ApplicationEngine.createConnectionUnderSession(activeDataObject.getConnectionManager());

			if (this.connectionManager != null) {
				// The import methods do their own UI cleanup in finally, so after dispatch this
				// path only has to disconnect.
				if (FILE_TYPE_CSV.equalsIgnoreCase(this.fileType)) {
					importCSVFile();
				}
				else if (FILE_TYPE_TMX.equalsIgnoreCase(this.fileType)) {
					importTMXFile();
				}
				connectionManager.disconnect();
			}
			else {
				//hide the progress and enable the Ok and Cancel buttons
				hideProgress();
				ApplicationEngine.setApplicationWaitEnabled(false);
			}
		}
	};

	//let the user select an import file for the TM
	private static File selectImportFile() {

		File selectedFile = null;
		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle("Select TM file to import");

		//create file filter and add the filter to the chooser
		FileFilterCSV fileFilter = new FileFilterCSV();
		fc.addChoosableFileFilter( fileFilter );
		fc.addChoosableFileFilter( new FileFilterTMX() );

		fc.setFileFilter(fileFilter);

		//read the last selected TM directory
		String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/TM");

		if (!startDir.equals("")) {

			fc.setCurrentDirectory(new File(startDir));
		}
		else {
			fc.setCurrentDirectory(new File("."));//use the current directory
		}

		//show open dialog
		int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			selectedFile = fc.getSelectedFile();
		}
		return selectedFile;
	}

	//translate current project with the current TM data
	private void tmTranslateProject() {

		if (this.taskProgress != null && !this.taskProgress.isDone()) {
			return;//only one update at a time
		}

		String information = "<html>You are about to update translations in this project using the translations of the current Translation Memory." + 
				"<br>Only translations that are out-of-date (yellow) or not yet translated (red) will be updated.<br><br>Do you wish to continue?</html>";

		Object [] options = {"Yes", "Yes, but update only in folders ready for translation", "No"};

		OptionDialog yesNo = new OptionDialog("Information", information, this, options);

		yesNo.showDialog();

		int result = yesNo.getResult();
		if (result == 2) {//User pressed No
			return;
		}
		boolean updateOnlyFoldersReadyForTranslation = (result == 1);

		try {
			setEnableStateInTMTab(false);

			ConnectionManager connectionManager = activeDataObject.getConnectionManager();

			MapleClient mapleClient = new MapleClient(connectionManager.getConection().getMapleProtocol());

			String message = new StringBuilder(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><EXECUTION secId=\"")
					.append(connectionManager.getSecId())
					.append("\" client=\"Console\" version=\"1.0\">")
					.append("<TASK name=\"").append("TMTranslateProject").append("\">")
					.append("<OBJECT name=\"String\">")
					.append("</OBJECT>")
					.append("<WHERE>")
					.append("<projectId>").append(activeDataObject.getProjectId()).append("</projectId>")
					.append("<updateOnlyFoldersReadyForTranslation>").append(updateOnlyFoldersReadyForTranslation).append("</updateOnlyFoldersReadyForTranslation>")
					.append("</WHERE>")
					.append("</TASK>")
					.append("</EXECUTION>").toString();

			MapleExecution execution = mapleClient.sendMessage(message, 600000);

			MapleResultset resultset = execution.firstResultset();
			MapleDataset dataset = resultset.getFirstDataset();
			String taskId = dataset.getDataField("taskId").getValue();

			Runnable finalizer = new Runnable() {
				@Override
				public void run() {
					setEnableStateInTMTab(true);
				}
			};

			// Replaces the previous handle, which the guard at the top of this method has already
			// confirmed as done or absent.
			this.taskProgress = new TaskProgress(taskId, pbrProgressBar, finalizer, connectionManager);
			this.taskProgress.start();
		}
		catch(Exception e) {
			e.printStackTrace();
			
			setEnableStateInTMTab(true);
		}
		finally {
			ApplicationEngine.getDesktop().hideWaitMessage();
		}
	}
	
	@SuppressWarnings("unused")
	private void streamTest() {
		try {
			ConnectionManager connectionManager = activeDataObject.getConnectionManager();

			MapleClient mapleClient = new MapleClient(connectionManager.getConection().getMapleProtocol());

			String message = new StringBuilder(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><EXECUTION secId=\"")
					.append(connectionManager.getSecId())
					.append("\" client=\"Console\" version=\"1.0\">")
					.append("<TASK name=\"SelectStrings\">")
					.append("<OBJECT name=\"String\">")
					.append("</OBJECT>")
					.append("<WHERE>")
					.append("<projectId>").append(activeDataObject.getProjectId()).append("</projectId>")
					.append("</WHERE>")
					.append("</TASK>")
					.append("</EXECUTION>").toString();


			InputStream response = mapleClient.sendMessageRecieveInputStream(message, 600000);

			StringBuffer text = new StringBuffer();
			int len = 0;
			byte [] buffer = new byte[20000];
			while ( (len = response.read(buffer)) != -1) {

				buffer = mapleClient.decrypt(buffer, len);

				int endOfStreamIndex = mapleClient.getEndOfStreamIndex(buffer, len);

				len = (endOfStreamIndex != -1 ? endOfStreamIndex : len);

				String t = new String(buffer, 0, len , "UTF8");
				text.append(t);

				if (endOfStreamIndex != -1) {
					break;
				}
			}

			System.out.println(text.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Passes the editable state on to both embedded views; the member view is absent for new
	 * projects.
	 */
	@Override
	protected void setWindowEditable(boolean editable) {

		super.setWindowEditable(editable);

		if (viewProjectRelations != null) {
			viewProjectRelations.setEditable(editable);
		}

		//set editable state for access rights
		viewAccessRights.setEditable(editable);
	}

	/**
	 * The superclass handles the event first, then the TM-specific commands are matched.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		super.actionPerformed(e);

		String actionCommand = e.getActionCommand();

		// The combos always follow the checkbox. enableTM runs only after setInitialized and only
		// when the box becomes checked; clearing it sends nothing here, and the new flag reaches
		// the server only through the bound field when the window is saved. Either way the data is
		// marked changed.
		if (actionCommand.equals(ACTION_TM_ENABLED_STATUS)) {
			boolean enabled = cbxTM_Enabled.isSelected();
			cboTM_MatchingType.setEnabled(enabled);
			cboTM_MatchTranslationStatus.setEnabled(enabled);

			if (initialized && enabled) {//enable TM on the server
				enableTM();
			}
			setDataChanged(true);
		}
		else if (actionCommand.equals(ACTION_EXPORT_TM)) {

			exportTM();
		}
		else if (actionCommand.equals(ACTION_IMPORT_TM)) {

			importTM();
		}
		else if (actionCommand.equals(ACTION_TM_TRANSLATE_PROJECT)) {

			tmTranslateProject();
		}
	}
}
