package com.galdevia.client.exporters;

import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.locScript.GaldeViaFunctions;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.BuildFileTemplateSnapshot;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.buildGenerator.BuildGeneratorVariables;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptOutputter.DefaultScriptOutputter;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StreamGobbler;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <p>
 * Extends StringExporter and contains the functionality to generate a build
 * export.
 */
public class BuildGenerator extends StringExporter implements Runnable, DataListener, ActionListener {

	/** Action string for build generation timer */
	public static final String ACTION_GENERATE_BUILD = "build";

	/**
	 * These marks are written before the text only when the chosen charset name ends in "(BOM)".
	 */
	public static final byte[] BOM_UTF8 = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
	public static final byte[] BOM_UTF16BE = { (byte) 0xfe, (byte) 0xff };
	public static final byte[] BOM_UTF16LE = { (byte) 0xff, (byte) 0xfe };

	/**
	 * An entry with "(BOM)" has that suffix removed before it is used as a Java charset name.
	 */
	public static final String[] CHARSETS = { "UTF-8", "UTF-8 (BOM)", "UTF-16BE", "UTF-16BE (BOM)", "UTF-16LE",
			"UTF-16LE (BOM)", "US-ASCII", "ISO-8859-1" };

	private BuildGeneratorSnapshot buildGenerator = null;

	/**
	 * null means each template uses its own folders. Otherwise this holds ids that are each
	 * followed by '¤'.
	 */
	private String folderToExport = null;
	private String stringsToExport = null;

	// 0 writes a text file, 1 writes an Excel workbook
	private int outputFileType = Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT;

	private List<String> exportFolders = null;

	private BufferedWriter writer;
	private BufferedWriter originalWriter;
	/**
	 * redirectWriter is open only while a folder's output goes to a redirect file; originalWriter
	 * keeps the template's main file.
	 */
	private BufferedWriter redirectWriter;

	// Fields related to Excel.
	private static Workbook excelWorkBook = null;
	/**
	 * The workbook and sheets are static and shared by every instance; buildRunning allows only
	 * one build to use them at a time.
	 */
	private static Map<String, Worksheet> excelSheets = new HashMap<String, Worksheet>();
	private String excelFileName;
	private static final String DEFAULT_SHEET_NAME = "Strings";
	private static String activeExcelSheetName = "Strings";

	private static final String PROGRESS_TEXT_STEP_1 = "Loading Build Data from server (step 1 of 2)";
	private static final String PROGRESS_TEXT_STEP_2 = "Generating Build Data Files (step 2 of 2)";

	private List<BuildFileTemplateSnapshot> fileTemplates = null;
	private List<List<BuildFileTemplateSnapshot>> fileTemplateGroups = null;
	private LocScriptParser scriptParser;
	/**
	 * Maps a folder id to its rows, and each row is indexed by columnIndices.
	 */
	private Map<String, List<String[]>> data;
	private Map<String, Integer> columnIndices = null;
	private List<Variable> usedColumns;

	private StringBuffer buildFolderPaths;
	private String buildFolderPath;
	private String buildFolderName;

	private String selectedStrings;

	/**
	 * 0 while loading from the server; finalizeExport raises it for the writing step.
	 */
	private int buildStep = 0;

	private boolean silentMode;

	private boolean buildRequired = false;
	private Timer buildTimer;
	/**
	 * Holds milliseconds once createBuildTimer has run; 0 means no timer.
	 */
	private int buildFrequency = 0;

	/**
	 * Keeps track of if a build generation is running. Only one build generation
	 * can run concurrently.
	 */
	private static boolean buildRunning = false;

	/**
	 * Creates a new instance of BuildGenerator. Sets the projectId.
	 * 
	 * @param projectId Id of the project whose build is to be generated.
	 */
	public BuildGenerator(String projectId) {
		super(projectId, null, null);
	}

	/**
	 * Creates a new instance of BuildGenerator. Sets the projectId and registers
	 * which build generator that will be used when exporting.
	 * 
	 * @param projectId      Id of the project whose build is to be generated.
	 * @param buildGenerator The build generator whose output is to be generated.
	 */
	public BuildGenerator(String projectId, BuildGeneratorSnapshot buildGenerator) {
		super(projectId, null, null);
		this.buildGenerator = buildGenerator;
		folderToExport = null;
		stringsToExport = null;
	}

	/**
	 * Creates a new instance of BuildGenerator. Sets the projectId and registers
	 * which build generator, folders and strings that will be used when exporting.
	 * 
	 * @param projectId      Id of the project whose build is to be generated.
	 * @param buildGenerator The build generator whose output is to be generated.
	 * @param exportFolders  Ids of the folders to export
	 * @param exportStrings  Ids of the strings to export
	 */
	public BuildGenerator(String projectId, BuildGeneratorSnapshot buildGenerator, List<String> exportFolders,
			List<String> exportStrings) {
		// Folders are reduced to the top of each selected subtree before they are joined with '¤'.
		// Every id is followed by a separator, for example "A¤C¤". An empty or null list gives ""
		// rather than null, and that still counts as an explicit selection in
		// createFileTemplateGroups.
		super(projectId, null, null);

		this.exportFolders = exportFolders;

		StringBuffer foldersToExport = new StringBuffer("");
		if (exportFolders != null) {
			List<String> absoluteFolders = new ArrayList<String>();
			for (int i = 0; i < exportFolders.size(); i++) {
				String dataId = exportFolders.get(i);
				// If isAncestorOf holds between this folder and one already kept, the folder is
				// skipped. Otherwise any kept folders that are its children are dropped before it
				// is added.
				if (!isAncestorInList(dataId, absoluteFolders)) {
					removeOffspringsFromList(dataId, absoluteFolders);
					absoluteFolders.add(dataId);
				}
			}
			for (int i = 0; i < absoluteFolders.size(); i++) {
				String dataId = absoluteFolders.get(i);
				foldersToExport.append(dataId + '¤');
			}
		}

		StringBuffer stringsIdsToExport = new StringBuffer("");
		if (exportStrings != null) {
			for (int i = 0; i < exportStrings.size(); i++) {
				String stringId = exportStrings.get(i);
				stringsIdsToExport.append(stringId + '¤');
			}
		}

		this.buildGenerator = buildGenerator;
		folderToExport = foldersToExport.toString();
		stringsToExport = stringsIdsToExport.toString();
	}

	private boolean isAncestorInList(String dataId, List<String> foldersToBeExported) {

		DataObject dataObject = DataController.getDataObject(dataId);

		for (int i = 0; i < foldersToBeExported.size(); i++) {
			if (dataObject.isAncestorOf(foldersToBeExported.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Matches are collected first and removed afterwards, so the index loop does not skip entries
	 * while the list shrinks.
	 */
	private boolean removeOffspringsFromList(String dataId, List<String> foldersToBeExported) {

		DataObject dataObject = DataController.getDataObject(dataId);

		List<String> itemsToBeRemoved = new ArrayList<String>();

		for (int i = 0; i < foldersToBeExported.size(); i++) {
			if (dataObject.isChild(foldersToBeExported.get(i), true)) {
				itemsToBeRemoved.add(foldersToBeExported.get(i));
			}
		}

		for (int i = 0; i < itemsToBeRemoved.size(); i++) {
			foldersToBeExported.remove(itemsToBeRemoved.get(i));
		}

		return false;
	}

	public void start() {

		DataController.addListener(this, false);
		createBuildTimer();
	}

	public void stop() {

		DataController.removeListener(this);
		stopBuildTimer();
	}

	private void createBuildTimer() {

		// The frequency comes from the project's active build generator, not from the one given to
		// the constructor.
		Project project = ProjectManager.getProject(projectId);

		BuildGeneratorSnapshot buildGenerator = project.getActiveBuildGenerator();

		buildFrequency = buildGenerator.getBuildFrequency();

		int frequencyType = buildGenerator.getFrequencyType();

		// Frequency type 0 is seconds, 1 is minutes and 2 is hours
		switch (frequencyType) {
		case 0:
			buildFrequency = buildFrequency * 1000;
			break;
		case 1:
			buildFrequency = buildFrequency * 60 * 1000;
			break;
		case 2:
			buildFrequency = buildFrequency * 60 * 60 * 1000;
			break;
		}

		// A frequency of 0 means no timer. checkIfBuildIsRequired then builds at once on every
		// relevant change.
		if (buildFrequency != 0) {
			buildTimer = new Timer(buildFrequency, this);
			// The timer fires at once and then on every period. A tick only builds when
			// buildRequired is set, and coalescing merges ticks that queue up.
			buildTimer.setInitialDelay(0);
			buildTimer.setCoalesce(true);
			buildTimer.setActionCommand(ACTION_GENERATE_BUILD);
			buildTimer.start();
		}
	}

	/**
	 * Stops the build timer.
	 * 
	 * @see #createBuildTimer()
	 */
	public void stopBuildTimer() {

		if (buildTimer == null)
			return;

		buildTimer.stop();
		buildTimer = null;
	}

	/**
	 * Calls the method generateBuildExport(boolean,boolean) with boolean
	 * 'wait'=false.
	 * 
	 * @see #generateBuildExport(boolean,boolean)
	 * @param silent whether to perform operation silently or not
	 * 
	 * @return true if export started, false otherwise.
	 */
	public boolean generateBuildExport(boolean silent) {

		return generateBuildExport(silent, false);
	}

	/**
	 * Starts the export and sets up parameters.
	 * 
	 * @param silent whether to perform operation silently or not
	 * @param wait   Must be true if the method should wait for the build thread
	 *               to return
	 * 
	 * @return true if export started OK, false otherwise.
	 */
	public boolean generateBuildExport(boolean silent, boolean wait) {

		this.silentMode = silent;

		// exportRunning is per instance, while buildRunning is static. Only one build can run
		// across all instances.
		if (exportRunning == true) {
			return false;
		}

		if (buildRunning == true) {
			return false;
		}

		// Templates are checked before the data agent is paused, so a rejected start does not
		// pause it.
		if (!initializeFileTemplates()) {
			return false;
		}

		// Pause the data controller agent while export
		DataController.pauseDataAgent();

		isTestExport = false;
		isFullStringExport = true;

		// The flag is set before the thread starts, so a second call made while this one starts is
		// rejected.
		buildRunning = true;

		// Create a new thread for generating the export data
		exporterThread = new Thread(this);

		ApplicationEngine.getDesktop().getStatusBar().setGlobeAnimationVisible(true);

		if (!wait) {
			exporterThread.setDaemon(true);
			exporterThread.start();
		} else {
			// With wait, run executes on the calling thread and the Thread object is never
			// started.
			exporterThread.run();
		}

		return true;
	}

	private boolean initializeFileTemplates() {

		scriptParser = new LocScriptParser(new GaldeViaFunctions());

		Project project = ProjectManager.getProject(projectId);

		if (buildGenerator == null) {
			buildGenerator = project.getActiveBuildGenerator();
		}

		if (buildGenerator == null) {
			ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"),
					ApplicationEngine.getLocalText("NO_ACTIVE_BUILD_GENERATOR"));

			return false;
		}

		fileTemplates = buildGenerator.getBuildFileTemplates();

		// With no templates this returns true without building groups. fileTemplates stays as the
		// empty list that finalizeExport checks.
		if (fileTemplates.size() == 0) {
			return true;
		}

		for (int i = 0; i < fileTemplates.size(); i++) {
			BuildFileTemplateSnapshot fileTemplate = fileTemplates.get(i);

			// Every template is syntax checked before any export work. The first failure cancels
			// the whole build.
			if (!fileTemplate.syntaxCheckScripts(scriptParser)) {
				ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"),
						ApplicationEngine.getLocalText("SCRIPT_ERRORS"));
				return false;
			}
		}

		createFileTemplateGroups();

		return true;
	}

	/**
	 * Templates that export the same set of folders share a group, and each group costs one server
	 * export. With an explicit folder selection, all templates export the same folders and form
	 * one group.
	 */
	private void createFileTemplateGroups() {

		fileTemplateGroups = new ArrayList<List<BuildFileTemplateSnapshot>>();

		if (folderToExport == null) {
			for (int i = 0; i < fileTemplates.size(); i++) {
				BuildFileTemplateSnapshot template = fileTemplates.get(i);

				boolean found = false;

				for (int j = 0; j < fileTemplateGroups.size(); j++) {
					BuildFileTemplateSnapshot firstTemplateInGroup = fileTemplateGroups
							.get(j).get(0);

					List<String> list1 = template.getListOfFoldersToExport();
					List<String> list2 = firstTemplateInGroup.getListOfFoldersToExport();

					if (compareLists(list1, list2)) {
						fileTemplateGroups.get(j).add(template);
						found = true;
						break;
					}
				}

				if (!found) {
					List<BuildFileTemplateSnapshot> group = new ArrayList<BuildFileTemplateSnapshot>();
					group.add(template);
					fileTemplateGroups.add(group);
				}
			}
		} else {
			List<BuildFileTemplateSnapshot> group = new ArrayList<BuildFileTemplateSnapshot>();
			fileTemplateGroups.add(group);

			for (int i = 0; i < fileTemplates.size(); i++) {
				BuildFileTemplateSnapshot template = fileTemplates.get(i);
				group.add(template);
			}
		}

		// The flat list is dropped here; run assigns each group to fileTemplates in turn.
		fileTemplates = null;
	}

	/**
	 * The comparison ignores order: sizes must match and each item of list1 must occur in list2.
	 * Duplicates are not counted, so ["a","a"] matches ["a","b"].
	 */
	private boolean compareLists(List<String> list1, List<String> list2) {

		if (list1.size() != list2.size()) {
			return false;
		}

		for (int i = 0; i < list1.size(); i++) {
			String item = list1.get(i);

			boolean found = false;

			for (int j = 0; j < list2.size(); j++) {
				String itemToCheck = list2.get(j);

				if (item.equals(itemToCheck)) {
					found = true;
					break;
				}
			}

			if (!found) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds the column definition sent to the server and fills columnIndices, which must already
	 * exist. The keys must match the field names in the returned datasets, or those cells stay
	 * null. initializeUsedVariables reads the keys with the same scheme, so the two methods must
	 * change together.
	 */
	private String generateColumnDefinitionString() {

		usedColumns = new ArrayList<Variable>();

		// The source language text is always the first variable column, and the folder id column
		// sits before it at index 0.
		if (fileTemplates.size() > 0) {
			BuildGeneratorVariables buildGenVars = fileTemplates.get(0).getBuildGeneratorVariables();

			Variable varSourceLangText = buildGenVars
					.getVariable("<$" + Repository.SOURCE_LANGUAGE_TEXT + "$>", buildGenVars.getStringVariables());

			addVariable(varSourceLangText, usedColumns);
		}

		for (int i = 0; i < fileTemplates.size(); i++) {
			BuildFileTemplateSnapshot fileTemplate = fileTemplates.get(i);

			Context context = fileTemplate.getStringContext();
			List<Variable> vars = context.getUsedExternalVariables();

			for (int j = 0; j < vars.size(); j++) {
				addVariable(vars.get(j), usedColumns);
			}
		}

		Project project = ProjectManager.getProject(projectId);
		List<String> languages = project.getProjectLanguages();

		List<LanguageSnapshot> listOfTransLanguages = new ArrayList<LanguageSnapshot>();
		List<LanguageSnapshot> listOfAllLanguages = new ArrayList<LanguageSnapshot>();

		String sourceLanguageId = project.getSourceLanguageId();

		for (int i = 0; i < languages.size(); i++) {
			String languageId = languages.get(i);
			DataObject langDataObject = DataController.getDataObject(languageId);
			LanguageSnapshot language = (LanguageSnapshot) langDataObject.getSnapshotData();
			listOfAllLanguages.add(language);
			if (!languageId.equals(sourceLanguageId)) {
				listOfTransLanguages.add(language);
			}
		}

		StringBuffer colDef = new StringBuffer("");
		int colIndex = 0;

		appendColumn(colDef, Repository.STRING_FOLDER_ID.getName(), "", "");
		columnIndices.put(Repository.STRING_FOLDER_ID.getName(), colIndex++);

		for (int i = 0; i < usedColumns.size(); i++) {
			Variable variable = usedColumns.get(i);

			String id = variable.getExternalVariableId();
			String variableName = variable.getExternalVariableName();

			if (id == null) {
				if (variableName.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
					// Target language text expands to one column per non-source language.
					// Per-language export columns below expand to all languages, including the
					// source.
					for (int j = 0; j < listOfTransLanguages.size(); j++) {
						LanguageSnapshot language = listOfTransLanguages.get(j);
						appendColumn(colDef, Repository.TRANSLATION_TEXT.getName(), language.getLanguageCode(),
								language.getCountryCode());
						columnIndices
								.put(language.getLanguageCode() + language.getCountryCode()
										+ Repository.TRANSLATION_TEXT.getName(), colIndex++);
					}
				} else if (Repository.TRANSLATION_EXPORT_COLUMNS.get(variableName) != null) {
					for (int j = 0; j < listOfAllLanguages.size(); j++) {
						LanguageSnapshot language = listOfAllLanguages.get(j);
						appendColumn(colDef, variableName, language.getLanguageCode(), language.getCountryCode());
						columnIndices.put(language.getLanguageCode() + language.getCountryCode() + variableName,
								colIndex++);
					}
				} else {
					appendColumn(colDef, variableName, "", "");
					columnIndices.put(variableName, colIndex++);
				}
			} else {
				// A four-character id is read as language plus country code; for example, "enUS"
				// gives "en" and "US". Any other id is a custom field, keyed "CUST" plus the id.
				if (id.length() == 4) {
					String languageCode = id.substring(0, 2);
					String countryCode = id.substring(2, 4);
					appendColumn(colDef, Repository.TRANSLATION_TEXT.getName(), languageCode, countryCode);
					columnIndices.put(languageCode + countryCode + Repository.TRANSLATION_TEXT.getName(), colIndex++);
				} else {
					appendColumn(colDef, Repository.CUSTOM_FIELD.getName(), id, "");
					columnIndices.put("CUST" + id, colIndex++);
				}
			}
		}

		return colDef.toString();
	}

	private void appendColumn(StringBuffer colDef, String dataName, String languageCode, String countryCode) {

		// Each column is written as name¤language¤country¤ and ended by '§'; empty codes leave
		// empty slots.
		colDef.append(dataName + '¤' + languageCode + '¤' + countryCode + '¤' + '§');
	}

	/**
	 * Duplicates are found by variable name, and the first variable with a name wins.
	 */
	private void addVariable(Variable variable, List<Variable> list) {

		boolean exists = false;

		for (int i = 0; i < list.size(); i++) {
			Variable var = list.get(i);

			if (var.getVariableName().equals(variable.getVariableName())) {
				exists = true;
				break;
			}
		}

		if (!exists) {
			list.add(variable);
		}
	}

	private ServerConnection prepareExportStatement(String columns, String foldersToExport, String stringsToExport) {

		Project project = ProjectManager.getProject(projectId);

		if (project == null) {
			return null;
		}

		DataObject projectDataObject = DataController.getDataObject(projectId);
		ConnectionManager conMgr = ApplicationEngine
				.createConnectionUnderSession(projectDataObject.getConnectionManager());

		if (conMgr == null) {
			return null;
		}

		ServerConnection connection = conMgr.getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();

		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ExportStrings");
		statement.setObjectName("ExportTemplate");
		statement.setObjectFields(null);

		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.EXPORT_FODLERS, foldersToExport);
		statement.createWhereField(Repository.EXPORT_COLUMNS, columns);
		statement.createWhereField(Repository.START_DATE, "");
		statement.createWhereField(Repository.END_DATE, "");
		statement.createWhereField(Repository.EXPORT_PREVIEW, "false");

		// Strings are filtered only when some were selected; otherwise the whole of the given
		// folders is exported.
		if (stringsToExport != null && !stringsToExport.equals("")) {
			statement.createWhereField(Repository.EXPORT_STRINGS, stringsToExport);
		}

		return connection;
	}

	private List<DataObject> getListOfAffectedFolders() {

		List<DataObject> listOfFolders = new ArrayList<DataObject>();

		// When strings are selected, only their parent folders are included. Remove-then-add keeps
		// each folder once.
		if (stringsToExport != null && !stringsToExport.equals("")) {
			List<String> listOfStringsToExport = StringUtility.getSeparatedStringList(stringsToExport, '¤');

			for (int i = 0; i < listOfStringsToExport.size(); i++) {
				DataObject stringDataObject = DataController.getDataObject(listOfStringsToExport.get(i));

				if (stringDataObject != null) {
					String folderId = stringDataObject.getParentDataId();
					DataObject folderDataObject = DataController.getDataObject(folderId);

					if (folderDataObject != null) {
						listOfFolders.remove(folderDataObject);
						listOfFolders.add(folderDataObject);
					}
				}
			}
		} else {
			List<String> listOfFoldersToExport = StringUtility.getSeparatedStringList(folderToExport, '¤');

			for (int i = 0; i < listOfFoldersToExport.size(); i++) {
				String dataId = listOfFoldersToExport.get(i);

				// Folders that are not managed are skipped.
				if (DataController.isDataObjectManaged(dataId)) {
					DataObject folderDataObject = DataController.getDataObject(dataId);
					List<DataObject> subFolders = folderDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, true);
					listOfFolders.add(folderDataObject);
					for (int j = 0; j < subFolders.size(); j++) {
						listOfFolders.add(subFolders.get(j));
					}
				}
			}
		}

		// The sort settings are static on DataObject, so they are set right before each sort.
		int sortBy = DataObjectUtil.SORT_DATA_TYPE_BY_NAME;
		DataObject.setSortType(sortBy);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
		Collections.sort(listOfFolders);

		return listOfFolders;
	}

	/**
	 * Returns the selected string names sorted and joined with ';', for example "a;b;". The result
	 * is "" when none are selected, and executeExternalProgram reads that as a folder build.
	 */
	private String getSelectedStrings() {

		String strings = "";

		if (stringsToExport == null || stringsToExport.equals("")) {
			return strings;
		}

		List<DataObject> listOfStrings = new ArrayList<DataObject>();

		List<String> listOfStringsToExport = StringUtility.getSeparatedStringList(stringsToExport, '¤');

		for (int i = 0; i < listOfStringsToExport.size(); i++) {
			DataObject stringDataObject = DataController.getDataObject(listOfStringsToExport.get(i));

			if (stringDataObject != null) {
				listOfStrings.add(stringDataObject);
			}
		}

		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
		Collections.sort(listOfStrings);

		StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0; i < listOfStrings.size(); i++) {
			DataObject folderDataObject = listOfStrings.get(i);
			stringBuffer.append(folderDataObject.getDataName() + ";");
		}

		strings = stringBuffer.toString();

		return strings;
	}

	/**
	 * Should not be called on a BuildGenerator. Method stub for super class
	 * functionality.
	 * 
	 * @see com.galdevia.client.exporters.StringExporter#generateFullExport(String,
	 *      ServerConnection, boolean, boolean)
	 */
	public boolean generateFullExport(String columns, ServerConnection connection, boolean testExport,
			boolean fullStringExport) {
		System.out.println("The method generateFullExport is not in use for the BuildGenerator");
		return false;
	}

	/**
	 * Initializes the export to file and initializes variables used when writing to
	 * export file later on. This method is only to be called when doing full text
	 * string export.
	 * 
	 * @param fileName File name string for the new file that will be created
	 * @return true if export file created OK, false if export file not created
	 *         properly
	 */
	public boolean createExportFile(String fileName) {
		if (outputFileType == Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT) {
			return createTextExportFile(fileName);
		} else if (outputFileType == Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_EXCEL) {
			return createExcelExportFile(fileName);
		}

		return false;
	}

	/**
	 * Initializes the export to file and initializes variables used when writing to
	 * export file later on. This method is only to be called when doing full text
	 * string export.
	 * 
	 * @param fileName File name string for the new file that will be created
	 * @return true if export file created OK, false if export file not created
	 *         properly
	 */
	private boolean createTextExportFile(String fileName) {

		// If file name was not developed correctly, do not proceed
		// Otherwise it will crash!
		if ("".equals(fileName)) {
			// An empty name returns true without opening a file, and writes are then skipped while
			// writer is null.
			return true;
		}

		try {
			// Replace backslash with slash.
			fileName = StringUtility.replaceAll(fileName, "\\", "/");

			int pos = fileName.lastIndexOf('/');
			// The parent directories are created only when the slash is past index 0.
			if (pos > 0) {
				String path = fileName.substring(0, pos);
				File filePath = new File(path);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
			}

			File file = new File(fileName);

			file.setWritable(true);

			String charset = buildGenerator.getCharset();

			FileOutputStream fos = new FileOutputStream(file);

			// The BOM goes onto the raw stream before the writer wraps it, so it comes before the
			// encoded text. " (BOM)" is removed so the rest is a plain charset name, for example
			// "UTF-16LE (BOM)" becomes "UTF-16LE".
			if (charset.indexOf("(BOM)") != -1) {
				charset = charset.replace(" (BOM)", "");

				if ("UTF-8".equals(charset)) {
					fos.write(BOM_UTF8);
				} else if ("UTF-16BE".equals(charset)) {
					fos.write(BOM_UTF16BE);
				} else if ("UTF-16LE".equals(charset)) {
					fos.write(BOM_UTF16LE);
				}

			}

			writer = new BufferedWriter(new OutputStreamWriter(fos, charset));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Initializes the export to an Excel workbook that is saved to fileName when
	 * the export file is closed.
	 * 
	 * @param fileName File name string for the new file that will be created
	 * @return true if export file created OK, false if export file not created
	 *         properly
	 */
	private boolean createExcelExportFile(String fileName) {

		excelFileName = fileName;
		excelWorkBook = new Workbook();
		// The sheet a new workbook starts with is removed, so the workbook holds only sheets made
		// through createExcelSheet.
		excelWorkBook.getWorksheets().removeAt(0);

		return true;
	}

	/**
	 * Closes the export file.
	 * 
	 * @return true if the file is closed properly, false if file could not be closed
	 *         properly
	 */
	public boolean closeExportFile() {
		if (outputFileType == Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT) {
			return closeTextExportFile();
		} else if (outputFileType == Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_EXCEL) {
			return closeExcelExportFile();
		}

		return false;
	}

	/**
	 * Closes the export file.
	 * 
	 * @return true if the file is closed properly, false if file could not be closed
	 *         properly
	 */
	private boolean closeTextExportFile() {

		try {
			writer.flush();
			writer.close();
			writer = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException ioe) {
			// not much we can do here - unlikely
			System.out.println("IO error: " + ioe);
			return false;
		}
		return true;
	}

	/**
	 * Saves and closes the Excel export file.
	 * 
	 * @return true if the file is closed properly, false if file could not be closed
	 *         properly
	 */
	private boolean closeExcelExportFile() {

		// Nothing to save if no workbook has been created.
		if (excelWorkBook == null)
			return true;

		// Clearing the sheet map first means the next workbook starts without sheets and the
		// default sheet is created again.
		excelSheets.clear();

		try {
			excelWorkBook.save(excelFileName);
		} catch (java.lang.Exception e) {
			// The error is shown and false returned only outside silent mode; in silent mode the
			// method returns true.
			if (!silentMode) {
				closeProgress();
				ApplicationEngine.getDesktop().outputMessageBox("Error", e.getMessage());
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the current active Excel Workbook.
	 * 
	 * @return Workbook variable pointing to the current active workbook, can be
	 *         null if not workbook is active
	 */
	public static Workbook getExcelWorkBook() {

		return excelWorkBook;
	}

	/**
	 * Returns the Worksheet object associated with the active sheet name of this
	 * exporter.
	 * 
	 * @see #getActiveExcelSheetName()
	 * 
	 * @return The worksheet that is active. null if no worksheet is active.
	 */
	public static Worksheet getActiveExcelSheet() {
		return getExcelSheet(activeExcelSheetName);
	}

	/**
	 * Returns the Worksheet object associated with the sheet name specified by
	 * name. If no worksheet exists yet, the default worksheet is created.
	 * 
	 * @return The worksheet with the specified name. null if no worksheet exists
	 *         with the specified name.
	 */
	public static Worksheet getExcelSheet(String name) {

		// While no sheet exists, any name creates and returns the default sheet and makes it
		// active. excelWorkBook must not be null.
		if (excelSheets.size() == 0) {
			return createExcelSheet(DEFAULT_SHEET_NAME);
		}

		return excelSheets.get(name);
	}

	/**
	 * Creates a new Excel Worksheet named name. If the worksheet already exists, it
	 * will be fetched instead. The newly created worksheet will then be selected to
	 * be the active worksheet.
	 * 
	 * @param name The name of the worksheet to create. Must be a valid name for
	 *             Excel Worksheet otherwise some characters will be replaced. (Ex.
	 *             / will be _)
	 */
	public static Worksheet createExcelSheet(String name) {

		// The name becomes active even when the sheet already exists.
		activeExcelSheetName = name;

		Worksheet excelSheet = excelSheets.get(name);

		if (excelSheet != null)
			return excelSheet;

		excelSheet = excelWorkBook.getWorksheets().add(name);
		excelSheets.put(name, excelSheet);

		return excelSheet;
	}

	/**
	 * Returns the active sheet name. Initially this is the default sheet name
	 * which is "Strings".
	 * 
	 * @return The name of the current active sheet.
	 */
	public static String getActiveExcelSheetName() {

		return activeExcelSheetName;
	}

	/**
	 * Sets the string value of activeSheet as the active worksheet. This only
	 * affects getActiveExcelSheet. The worksheet must exist, otherwise nothing is
	 * changed.
	 * 
	 * @param activeExcelSheet The sheet that will be set to be the selected
	 *                         worksheet.
	 */
	public static void setActiveExcelSheet(String activeExcelSheet) {

		Worksheet newSelectedExcelSheet = excelSheets.get(activeExcelSheet);

		if (newSelectedExcelSheet != null) {
			activeExcelSheetName = activeExcelSheet;
		}
	}

	/**
	 * Updates the export progress window with information regarding how many rows
	 * are done and how many to go. If a silent export is performed this method will
	 * not do anything at all.
	 * 
	 * @param rowInFile         Row in that is written to file
	 * @param totalNumberOfRows Total number of rows that will be written to file
	 */
	protected void updateProgressInExportWindow(int rowInFile, int totalNumberOfRows) {

		String text = (buildStep == 0) ? PROGRESS_TEXT_STEP_1 : PROGRESS_TEXT_STEP_2;

		updateProgressInExportWindow(text, rowInFile, totalNumberOfRows);
	}

	/**
	 * Updates the export progress window with information regarding how many rows
	 * are done and how many to go. If a silent export is performed this method will
	 * not do anything at all.
	 * 
	 * @param text              Progress text to show
	 * @param rowInFile         Row in that is written to file
	 * @param totalNumberOfRows Total number of rows that will be written to file
	 */
	protected void updateProgressInExportWindow(String text, final int rowInFile, final int totalNumberOfRows) {

		// Called from the exporter thread, so Swing updates are handed to the event thread. Locals
		// used by the anonymous class must be final.
		if (silentMode) {
			return;
		}

		final String finalText = text;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ApplicationEngine.updateProgress(finalText, rowInFile, totalNumberOfRows);
			}
		});
	}

	/**
	 * Shows the progress window and uses maxValue as max value for the progress
	 * of the export. This will do nothing if a silent export is performed.
	 * 
	 * @param maxValue Max value for the progress
	 */
	protected void initializeProgressInImportWindow(int maxValue) {

		if (silentMode) {
			return;
		}

		final int finalMaxValue = maxValue;

		final String text = (buildStep == 0) ? PROGRESS_TEXT_STEP_1 : PROGRESS_TEXT_STEP_2;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ApplicationEngine.showProgress(text, true, false);
				ApplicationEngine.updateProgress(text, 0, finalMaxValue);
			}
		});
	}

	/**
	 * Closes the export window or hides it depending on the silentMode setting.
	 * 
	 * @see #silentMode
	 */
	private void closeProgress() {

		// In silent mode no progress window was shown, so only the globe animation is turned off.
		if (silentMode) {
			ApplicationEngine.getDesktop().getStatusBar().setGlobeAnimationVisible(false);
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ApplicationEngine.hideProgress();
				ApplicationEngine.getDesktop().getStatusBar().setGlobeAnimationVisible(false);
				ApplicationEngine.setApplicationWaitEnabled(false);
			}
		});
	}

	/**
	 * Writes string data to the current text export file. Does nothing if no
	 * text file is open.
	 * 
	 * @param stringData String data to be written to file
	 * @throws IOException If there is an IO error this is thrown
	 */
	private void writeUTF8StringToFile(String stringData) throws IOException {

		// The text is encoded with the writer's charset chosen in createTextExportFile. In Excel
		// mode nothing is written.
		if (writer == null || outputFileType != Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT) {
			return;
		}

		writer.write(stringData);

	}

	/**
	 * Collects the rows of a series of Maple datasets per folder id, using the
	 * column indices set up for this build.
	 * 
	 * @param datasets Maple datasets containing all strings and translations
	 * @param columns  The column definition for the maple datasets
	 * @return true
	 * 
	 * @see com.galdevia.client.exporters.StringExporter#generateExportFromDatasets(java.util.List,
	 *      String)
	 */
	public boolean generateExportFromDatasets(List<MapleDataset> datasets, String columns) {

		int numCols = columnIndices.size();

		int folderIdIndex = columnIndices.get(Repository.STRING_FOLDER_ID.getName()).intValue();
		String folderId = null;

		if (datasets.size() > 0) {

			for (int iRow = 0; iRow < datasets.size(); iRow++) {

				MapleDataset dataset = datasets.get(iRow);

				Map<String, MapleDataField> dataFields = dataset.getDataFieldCollection().getDataFields();

				// Each dataset is one row with a slot for every column key. Fields missing from
				// the dataset stay null.
				String[] rowData = new String[numCols];

				Set<String> fieldNames = columnIndices.keySet();

				for (String fieldName : fieldNames) {
					Integer colIndex = columnIndices.get(fieldName);
					MapleDataField dataField = dataFields.get(fieldName);
					if (dataField != null) {
						rowData[colIndex.intValue()] = dataField.getValue();
					}
				}

				// Rows are grouped by the value in the folder id column; a null id becomes its own
				// key.
				folderId = rowData[folderIdIndex];
				List<String[]> rows = data.get(folderId);
				if (rows == null) {
					rows = new ArrayList<String[]>();
					data.put(folderId, rows);
				}

				updateProgressInExportWindow(rowInFile, totalNumberOfRows);

				rows.add(rowData);

				rowInFile++;
			}

			return true;
		} else {
			return true;
		}
	}

	protected void outputMessage(String title, String message) {

		final String finalTitle = title;
		final String finalMessage = message;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ApplicationEngine.getDesktop().outputMessageBox(finalTitle, finalMessage);
			}
		});
	}

	private List<LanguageSnapshot> createListOfLanguages(Project project) {

		List<String> languages = project.getProjectLanguages();

		List<LanguageSnapshot> listOfLanguages = new ArrayList<LanguageSnapshot>();

		String sourceLanguageId = project.getSourceLanguageId();

		LanguageSnapshot sourceLanguage = null;

		for (int i = 0; i < languages.size(); i++) {
			String languageId = languages.get(i);
			DataObject langDataObject = DataController.getDataObject(languageId);

			if (!languageId.equals(sourceLanguageId)) {
				LanguageSnapshot language = (LanguageSnapshot) langDataObject.getSnapshotData();
				listOfLanguages.add(language);
			} else {
				sourceLanguage = (LanguageSnapshot) langDataObject.getSnapshotData();
			}
		}

		// The source language is always put first. If it is not among the project languages, null
		// is inserted instead.
		listOfLanguages.add(0, sourceLanguage);

		return listOfLanguages;
	}

	/**
	 * Checks if a build is required else does nothing.
	 * 
	 * @param parentDataObject
	 * @param childDataObject
	 * 
	 * @see #checkIfBuildIsRequired(DataObject)
	 */
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject) {

		checkIfBuildIsRequired(childDataObject);
	}

	/**
	 * Checks if a build is required else does nothing.
	 * 
	 * @param dataObject
	 * 
	 * @see #checkIfBuildIsRequired(DataObject)
	 */
	public void dataDeleted(DataObject dataObject) {

		checkIfBuildIsRequired(dataObject);
	}

	/**
	 * Checks if a build is required else does nothing.
	 * 
	 * @param dataObject
	 * 
	 * @see #checkIfBuildIsRequired(DataObject)
	 */
	public void dataMoved(DataObject dataObject) {

		checkIfBuildIsRequired(dataObject);
	}

	/**
	 * Checks if a build is required else does nothing.
	 * 
	 * @param dataObject
	 * 
	 * @see #checkIfBuildIsRequired(DataObject)
	 */
	public void dataUpdated(DataObject dataObject) {

		checkIfBuildIsRequired(dataObject);
	}

	private void checkIfBuildIsRequired(DataObject dataObject) {

		if (dataObject.getProjectId().equals(projectId)
				&& (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING
						|| dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION
						|| dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE
						|| dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_CUSTOM)
				&& dataObject.getStatus() != Repository.DATA_STATE_EDITED) {

			// With a timer, the change is only marked and the next tick builds. Without one, a
			// build starts now. If a build is already running, that call returns false and this
			// change triggers no further build.
			if (buildFrequency != 0) {
				buildRequired = true;
			} else {
				generateBuildExport(true);
			}
		}
	}

	private void initializeUsedVariables(BuildGeneratorVariables buildGenVars, LanguageSnapshot language, String[] row,
			Integer rowCount) {

		for (int i = 0; i < usedColumns.size(); i++) {
			Variable variable = usedColumns.get(i);

			String id = variable.getExternalVariableId();
			String variableName = variable.getExternalVariableName();

			if (id == null) {
				if (variableName.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
					int index;
					if (language.isSourceLanguage()) {
						// The source language reads its text from the source column, because no
						// translation column exists for it.
						index = columnIndices.get(Repository.SOURCE_LANGUAGE_TEXT.getName()).intValue();
					} else {
						index = columnIndices
								.get(language.getLanguageCode() + language.getCountryCode()
										+ Repository.TRANSLATION_TEXT.getName())
								.intValue();
					}
					String value = row[index];
					buildGenVars.setStringVariableValue(variable.getVariableName(), value);
				} else if (Repository.TRANSLATION_EXPORT_COLUMNS.get(variableName) != null) {
					int index = columnIndices.get(language.getLanguageCode() + language.getCountryCode() + variableName)
							.intValue();
					String value = row[index];
					buildGenVars.setStringVariableValue(variable.getVariableName(), value);
				} else {
					int index = columnIndices.get(variableName).intValue();
					String value = row[index];
					buildGenVars.setStringVariableValue(variable.getVariableName(), value);
				}
			} else {
				if (id.length() == 4) {
					String languageCode = id.substring(0, 2);
					String countryCode = id.substring(2, 4);
					int index = columnIndices.get(languageCode + countryCode + Repository.TRANSLATION_TEXT.getName())
							.intValue();
					String value = row[index];
					buildGenVars.setStringVariableValue(variable.getVariableName(), value);
				} else {
					int index = columnIndices.get("CUST" + id).intValue();
					String value = row[index];
					buildGenVars.setStringVariableValue(variable.getVariableName(), value);
				}
			}
		}

		// The row counter is stored as text.
		buildGenVars.setStringVariableValue("<$" + Repository.ROW_COUNTER.getName() + "$>", rowCount.toString());
	}

	/**
	 * Intended to be executed when export is finished. Implementation specific for
	 * build generation. Writes the build files for every language and file
	 * template from the loaded data.
	 * 
	 * @param status The status of the full export, can be used to detect if an
	 *               error has occurred during the export
	 */
	protected void finalizeExport(int status) {

		// Moving buildStep past 0 switches the progress text to step 2.
		buildStep++;

		int rowcount = 0;
		String fileName = "";

		Project project = ProjectManager.getProject(projectId);

		String buildPath = formatPath(buildGenerator.getOutputPath());

		outputFileType = buildGenerator.getOutputFileType();

		// Both separator styles are changed to the platform separator before environment variables
		// are expanded and the directory is created.
		buildPath = buildPath.replace('\\', File.separatorChar);
		buildPath = buildPath.replace('/', File.separatorChar);

		buildPath = StringUtility.processEnvironmentVariables(buildPath);

		File dir = new File(buildPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// This reads folderToExport, which run has set to the current group's folders.
		List<DataObject> listOfFolders = getListOfAffectedFolders();

		buildFolderPaths = new StringBuffer("");

		for (int i = 0; i < listOfFolders.size(); i++) {
			DataObject folderDataObject = listOfFolders.get(i);

			String path = DataController.getPathInProject(folderDataObject);

			buildFolderPaths.append(path + ";");
		}

		selectedStrings = getSelectedStrings();

		// With no templates, no files are written. Only the build folder path and name are
		// recorded, for replaceBuildVariables.
		if (fileTemplates.size() == 0) {
			if (exportFolders != null && exportFolders.size() > 0) {
				DataObject buildFolder = DataController.getDataObject(exportFolders.get(0));
				if (buildFolder != null) {
					buildFolderPath = getPath(buildFolder);
					buildFolderName = buildFolder.getDataName();
				}
			}
			return;
		}

		// The file name is built with its own parser, so this script does not disturb the context
		// or output of scriptParser.
		LocScriptParser fileNameParser = new LocScriptParser(new GaldeViaFunctions());

		List<LanguageSnapshot> listOfLanguages = createListOfLanguages(project);

		DefaultScriptOutputter outputter = (DefaultScriptOutputter) scriptParser.getScriptOutputter();

		try {
			for (int i = 0; i < listOfLanguages.size(); i++) {
				LanguageSnapshot language = listOfLanguages.get(i);

				for (int j = 0; j < fileTemplates.size(); j++) {
					BuildFileTemplateSnapshot fileTemplate = fileTemplates.get(j);

					// A template that is not a language template is written only once, on the pass
					// for the source language. createListOfLanguages puts that language first.
					if (!fileTemplate.isLanguageTemplate() && !language.isSourceLanguage()) {
						continue;
					}

					// Get the Build Generator Variables for the current buildFileTemplate
					BuildGeneratorVariables buildGenVars = fileTemplate.getBuildGeneratorVariables();

					buildGenVars.setFileVariableValue("<$" + Repository.PROJECT_NAME.getName() + "$>",
							project.getProjectName());
					buildGenVars.setFileVariableValue("<$" + Repository.PROJECT_ID.getName() + "$>",
							project.getProjectId());

					buildGenVars.setFileVariableValue("<$" + Repository.CURRENT_DATE_TIME.getName() + "$>",
							StringUtility.getNowDateTimeAsString(false));

					buildGenVars.setFileVariableValue("<$" + Repository.LANGUAGE_NAME.getName() + "$>",
							language.getLanguageName());

					buildGenVars.setFileVariableValue("<$" + Repository.COUNTRY_CODE.getName() + "$>",
							language.getCountryCode());
					buildGenVars.setFileVariableValue("<$" + Repository.LANGUAGE_CODE.getName() + "$>",
							language.getLanguageCode());

					buildGenVars.setFileVariableValue("<$" + Repository.USER_NAME.getName() + "$>",
							ApplicationEngine.getLoggedInUserName());

					buildGenVars.setFileVariableValue("<$" + Repository.BUILD_FOLDERS.getName() + "$>",
							buildFolderPaths.toString());

					buildGenVars.setFileVariableValue("<$" + Repository.SELECTED_BUILD_STRINGS.getName() + "$>",
							selectedStrings);

					if (exportFolders != null && exportFolders.size() > 0) {
						DataObject buildFolder = DataController.getDataObject(exportFolders.get(0));
						if (buildFolder != null) {
							buildFolderPath = getPath(buildFolder);
							buildGenVars.setFileVariableValue("<$" + Repository.BUILD_FOLDER_PATH.getName() + "$>",
									buildFolderPath);
							buildFolderName = buildFolder.getDataName();
							buildGenVars.setFileVariableValue("<$" + Repository.BUILD_FOLDER_NAME.getName() + "$>",
									buildFolderName);
						}
					} else if (listOfFolders.size() > 0) {
						DataObject buildFolder = listOfFolders.get(0);
						if (buildFolder != null) {
							buildGenVars.setFileVariableValue("<$" + Repository.BUILD_FOLDER_PATH.getName() + "$>",
									getPath(buildFolder));
							buildGenVars.setFileVariableValue("<$" + Repository.BUILD_FOLDER_NAME.getName() + "$>",
									buildFolder.getDataName());
						}
					}

					String fileNameTemplate = fileTemplate.getFileNameTemplate();

					DefaultScriptOutputter fileNameOutputter = (DefaultScriptOutputter) fileNameParser
							.getScriptOutputter();
					fileNameOutputter.clearOutput();

					if (!fileNameParser.executeScript(fileNameTemplate, buildGenVars.getFileVariables(), true)) {
						outputMessage("Error",
								"Failed to create a file name when generating a build file. Please verify that the file name template in the build file template is correct.'");
						return;
					}

					fileName = fileNameOutputter.getOutputString();
					fileName = StringUtility.processEnvironmentVariables(fileName);

					rowInFile = 0;

					// fileName is appended directly to buildPath, with no separator added between
					// them.
					if (!createExportFile(buildPath + fileName)) {
						outputMessage("Error",
								"Failed to create a file while generating build data. ('" + buildPath + fileName + "').");
						return;
					}

					// The template's main writer is kept here so a folder that stops redirecting
					// can switch back to it.
					originalWriter = writer;

					outputter.clearOutput();

					if (!scriptParser.executeScript(fileTemplate.getFileHeaderScript(), buildGenVars.getFileVariables(),
							true)) {
						closeExportFile();
						outputMessage("Error", "Failed to execute file header script for the build file template named '"
								+ fileTemplate.getBuildFileTemplateName()
								+ "'. Please verify that this script is correct.");
						return;
					}

					// The header's context is the parent of every folder script and is reused by
					// the file footer. Anything the header defines is therefore visible in those
					// scripts.
					Context topLevelContext = scriptParser.getContext();

					String text = outputter.getOutputString();

					writeUTF8StringToFile(text);

					for (int f = 0; f < listOfFolders.size(); f++) {
						DataObject folderDataObject = listOfFolders.get(f);

						if (folderDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING) {
							continue;
						}

						String folderDesc = folderDataObject.getDataValue(Repository.FOLDER_DESCRIPTION);

						buildGenVars.setFolderVariableValue("<$" + Repository.FOLDER_NAME.getName() + "$>",
								folderDataObject.getDataName());

						buildGenVars.setFolderVariableValue("<$folderDescription$>", folderDesc);
						// The value is cleared before each folder header runs, so a redirect only
						// lasts for the folder that requested it.
						buildGenVars.setFolderVariableValue("<$redirectToFile$>", "");
						buildGenVars.setFolderVariableValue("<$" + Repository.DATA_OBJECT_PATH.getName() + "$>",
								getPath(folderDataObject));

						outputter.clearOutput();

						if (!scriptParser.executeScript(fileTemplate.getFolderHeaderScript(), topLevelContext,
								buildGenVars.getFolderVariables(), true)) {
							closeExportFile();
							outputMessage("Error",
									"Failed to execute file footer script for the build file template named '"
											+ fileTemplate.getBuildFileTemplateName()
											+ "'. Please verify that this script is correct.");
							return;
						}

						// The string scripts and the folder footer run in this context, so state
						// set in the folder header carries through to them.
						Context folderContext = scriptParser.getContext();

						text = outputter.getOutputString();

						// The folder header script may set redirectToFile. When it is non-empty,
						// this folder's output goes to a separate file at buildPath plus that
						// value. When it is empty, output goes back to the file that was opened
						// for the template.
						StringDataType redirectFileName = (StringDataType) buildGenVars.getVariable("<$redirectToFile$>",
								buildGenVars.getFolderVariables());

						if (!redirectFileName.getValue().equals("")) {
							if (redirectWriter != null) {
								try {
									writer.flush();
									redirectWriter.close();
									redirectWriter = null;
								} catch (Exception e) {
								}
							}

							if (createExportFile(buildPath + redirectFileName.getValue())) {
								redirectWriter = writer;
							} else {
								writer = originalWriter;
							}
						} else if (redirectWriter != null) {
							writer.flush();
							redirectWriter.close();
							redirectWriter = null;
							writer = originalWriter;
						}

						writeUTF8StringToFile(text);

						List<String[]> rows = data.get(folderDataObject.getDataId());
						if (rows != null) {
							for (int r = 0; r < rows.size(); r++) {
								updateProgressInExportWindow(rowcount++, totalNumberOfRows * listOfLanguages.size());
								String[] row = rows.get(r);

								// rowcount was already post-incremented for the progress call, so
								// the first row gets counter 1. It is not reset per file: the
								// counter carries on across folders, templates and languages
								// within one group.
								initializeUsedVariables(buildGenVars, language, row, rowcount);

								outputter.clearOutput();

								if (!scriptParser.executeScript(fileTemplate.getStringScript(), folderContext,
										buildGenVars.getStringVariables(), true)) {
									closeExportFile();
									outputMessage("Error",
											"Failed to execute string script for the build file template named '"
													+ fileTemplate.getBuildFileTemplateName()
													+ "'. Please verify that this script is correct.");
									return;
								}

								text = outputter.getOutputString();

								writeUTF8StringToFile(text);
							}
						}

						outputter.clearOutput();

						if (!scriptParser.executeScriptInExistingContext(fileTemplate.getFolderFooterScript(),
								folderContext, true)) {
							closeExportFile();
							outputMessage("Error",
									"Failed to execute file footer script for the build file template named '"
											+ fileTemplate.getBuildFileTemplateName()
											+ "'. Please verify that this script is correct.");
							return;
						}

						text = outputter.getOutputString();

						writeUTF8StringToFile(text);
					}

					outputter.clearOutput();

					if (!scriptParser.executeScriptInExistingContext(fileTemplate.getFileFooterScript(), topLevelContext,
							true)) {
						closeExportFile();
						outputMessage("Error", "Failed to execute file footer script for the build file template named '"
								+ fileTemplate.getBuildFileTemplateName()
								+ "'. Please verify that this script is correct.");
						return;
					}

					text = outputter.getOutputString();

					writeUTF8StringToFile(text);

					closeExportFile();

					if (redirectWriter != null) {
						redirectWriter = null;
						if (originalWriter != null) {
							originalWriter.close();
						}
					}
				}
			}
		} catch (IOException e) {
			closeWritersQuietly();
			outputMessage("IO Error", "Failed to write to file (" + buildPath + fileName + ")! " + e.getMessage());
		}

		columnIndices.clear();
		listOfFolders.clear();
		usedColumns.clear();
		data.clear();
		// fileTemplates is the same list object as the current entry in fileTemplateGroups, so
		// clearing it empties that group as well. A script failure returns early and skips this
		// cleanup; run creates new maps for each group.
		fileTemplates.clear();
	}

	private void closeWritersQuietly() {
		if (redirectWriter != null) {
			try {
				redirectWriter.close();
			} catch (IOException ignored) {
			}
			redirectWriter = null;
		}
		if (originalWriter != null) {
			try {
				originalWriter.close();
			} catch (IOException ignored) {
			}
			originalWriter = null;
		}
		writer = null;
	}

	/**
	 * Builds the path from the names of the object and its ancestors while the parent's data type
	 * is 9, ending with '/'. For example, B under A gives "A/B/". An object with no parent
	 * contributes nothing.
	 */
	private String getPath(DataObject dataObject) {

		if (dataObject == null) {
			return "";
		}

		String path = "";

		DataObject parentDataObject = dataObject.getParentDataObject();

		if (parentDataObject != null) {
			if (parentDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
				path = path + getPath(parentDataObject);
			}

			path = path + dataObject.getDataName() + "/";
		}

		return path;
	}

	private void executeExternalProgram() {

		String execFile = buildGenerator.getExecFilePath();

		if (!execFile.equals("")) {

			execFile = StringUtility.processEnvironmentVariables(execFile);

			String execFileParams = buildGenerator.getExecFileParams();

			execFileParams = StringUtility.processEnvironmentVariables(execFileParams);

			StringBuffer selectedBuildFolders = new StringBuffer("");

			try {
				List<String> folderIds = StringUtility.getSeparatedStringList(folderToExport, '¤');

				for (int i = 0; i < folderIds.size(); i++) {

					String path = DataController.getPathInProject(DataController.getDataObject(folderIds.get(i)));

					selectedBuildFolders.append(path + ";");
				}
			} catch (Exception e) {
			}

			// The selection type is "STRINGS" whenever selectedStrings is not exactly "".
			String buildSelectionType = "".equals(selectedStrings) ? "FOLDER" : "STRINGS";

			// The path and parameters are split on whitespace, so a path containing spaces becomes
			// several arguments. Variables are replaced after splitting, so a replaced value stays
			// one argument even if it contains spaces.
			StringTokenizer execFileTokens = new StringTokenizer(execFile);
			StringTokenizer paramTokens = new StringTokenizer(execFileParams);
			String[] commandArray = new String[execFileTokens.countTokens() + paramTokens.countTokens()];
			StringBuffer commandText = new StringBuffer("");
			int argIndex = 0;

			while (execFileTokens.hasMoreTokens()) {
				commandArray[argIndex] = execFileTokens.nextToken();
				commandText.append(argIndex == 0 ? "" : " ").append(commandArray[argIndex]);
				argIndex++;
			}

			while (paramTokens.hasMoreTokens()) {
				commandArray[argIndex] = replaceBuildVariables(paramTokens.nextToken(),
						selectedBuildFolders.toString(), buildSelectionType);
				commandText.append(argIndex == 0 ? "" : " ").append(commandArray[argIndex]);
				argIndex++;
			}

			String command = commandText.toString();

			try {
				// The array form runs the program directly, without a shell. The gobblers drain
				// both output streams so the child does not block on full pipes, and the process
				// is not waited for.
				Process p = Runtime.getRuntime().exec(commandArray);

				StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");
				StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");

				errorGobbler.start();
				outputGobbler.start();
			} catch (Exception e) {
				outputMessage("IO Error", "Failed to execute file " + command + "! " + e.getMessage());
			}
		}
	}

	/**
	 * Values come from the last finalizeExport, and a field that is still null is replaced with
	 * "".
	 */
	private String replaceBuildVariables(String text, String selectedBuildFolders, String buildSelectionType) {

		text = StringUtility.replaceAll(text, "<$" + Repository.BUILD_FOLDERS.getName() + "$>",
				buildFolderPaths == null ? "" : buildFolderPaths.toString());
		text = StringUtility.replaceAll(text, "<$" + Repository.BUILD_FOLDER_PATH.getName() + "$>",
				buildFolderPath == null ? "" : buildFolderPath);
		text = StringUtility.replaceAll(text, "<$" + Repository.BUILD_FOLDER_NAME.getName() + "$>",
				buildFolderName == null ? "" : buildFolderName);
		text = StringUtility.replaceAll(text, "<$" + Repository.SELECTED_BUILD_STRINGS.getName() + "$>",
				selectedStrings == null ? "" : selectedStrings);
		text = StringUtility.replaceAll(text, "<$" + Repository.SELECTED_BUILD_FOLDERS.getName() + "$>",
				selectedBuildFolders);
		text = StringUtility.replaceAll(text, "<$" + Repository.BUILD_SELECTION_TYPE.getName() + "$>",
				buildSelectionType);

		return text;
	}

	public void actionPerformed(ActionEvent e) {

		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_GENERATE_BUILD)) {

			// buildRequired is cleared only when a build actually starts, so a tick that finds a
			// build running tries again on the next tick.
			if (!buildRequired) {
				return;
			}

			if (generateBuildExport(true)) {
				buildRequired = false;
			}
		}
	}

	/**
	 * The entry point for the thread. This method creates a server connection,
	 * performs a full export and then finalizes the export.
	 */
	public void run() {

		exportRunning = true;

		Debug.output("BuildGenerator", "Export thread has started...");

		int result = STATUS_EXPORT_DONE;

		if (fileTemplateGroups != null) {
			for (int i = 0; i < fileTemplateGroups.size(); i++) {
				fileTemplates = fileTemplateGroups.get(i);

				if (fileTemplates.size() > 0) {

					BuildFileTemplateSnapshot template = fileTemplates.get(0);

					String folders = null;

					if (folderToExport == null) {
						folders = template.getFoldersToExport();
					} else {
						folders = folderToExport;
					}

					// The always-export folders are appended as text to the selected folders,
					// without any check for overlap.
					String alwaysApendFolders = template.getFoldersToAlwaysExport();

					if (alwaysApendFolders != null && !"".equals(alwaysApendFolders)) {
						folders += alwaysApendFolders;
					}

					// Each group gets fresh row and column maps, because its templates may use
					// different columns.
					data = new HashMap<String, List<String[]>>();
					columnIndices = new HashMap<String, Integer>();
					columns = generateColumnDefinitionString();

					connection = prepareExportStatement(columns, folders, stringsToExport);

					// A missing project or connection, or a non-zero export result, stops the
					// remaining groups. The external program and the closing steps below still
					// run.
					if (connection == null) {
						break;
					}

					result = performFullExport();

					if (result != STATUS_EXPORT_DONE) {
						connection.disconnect();
						break;
					}

					String tempFolders = folderToExport;
					folderToExport = folders;
					finalizeExport(result);
					folderToExport = tempFolders;
					connection.disconnect();
				}
			}
		} else {
			// With no groups, finalizeExport runs with the empty template list left by
			// initializeFileTemplates.
			finalizeExport(result);
		}

		executeExternalProgram();

		closeProgress();

		// Trigger that the Build generator button will be drawn correct
		ApplicationEngine.getDesktop().getMenuAndToolBarManager().setBuildGeneratorButtonSelected(false);

		Debug.output("BuildGenerator", "The Export thread has exited.");

		// The flags are reset last, so no new build can start until the external program and the
		// progress cleanup are done.
		exporterThread = null;
		exportRunning = false;
		buildRunning = false;
	}
}
