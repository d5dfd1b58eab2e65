/*
 * Imports string rows from a delimited text file into a project's string folders and sends them to
 * the server in batches. setFile counts the file's columns and rows. processTask then finds the
 * column indices and rescans the file, collecting folder paths when folder creation is on. It
 * creates any missing folders and reads each row through addString, which validates, deduplicates
 * and queues it; insertStrings sends each batch of 200 and the remainder. Afterwards it updates
 * folder descriptions, and taskFinished unloads, refreshes and notifies the import manager. All
 * file passes share one BufferedReader and the readerInitilatized/hasNext state, so each pass
 * calls openFile, clears readerInitilatized and ends with closeFile before the next begins.
 */
package com.galdevia.client.wizard.stringImportWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.importers.ImportManagerInterface;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskStringImport extends Task<Boolean> {
	/**
	 * Each time addString queues this many rows, insertStrings sends them in one server statement;
	 * the remainder is sent after the read loop in processTask.
	 */
	private static final int NUMBER_OF_STRINGS_IN_EACH_BATCH = 200;

	/**
	 * One folder found in a path column. Sorting by level puts every parent before its children,
	 * because level is the position of the name within the split path.
	 */
	protected class Folder implements Comparable<Folder>{
		public String folderId;
		public String parentFolderId;
		public String folderName;
		public String description;
		public String parentDataId;
		public String dataId;
		/**
		 * Index of this name in the list obtained by splitting the formatted path; empty segments
		 * are skipped but still count, so a name after a leading separator gets level 1.
		 */
		public Integer level;
		public Folder(String folderId, String parentFolderId, String folderName, Integer level, String description) {
			this.folderId = folderId;
			this.parentFolderId = parentFolderId;
			this.folderName = folderName;
			this.level = level;
			this.description = description;
		}
		@Override
		public String toString() {
			// Zero-pads level to three digits, e.g. 2 gives "0002".substring(1) = "002" and 12
			// gives "00012".substring(2) = "012", so string order matches numeric order for levels
			// up to 999.
			String input = level.toString();
			return ("000" + input).substring(input.length());
		}
		@Override
		public int compareTo(Folder c) {
			return this.toString().compareTo(c.toString());
		}		
	}
	
	/**
	 * Scratch list reused by createStringFolders: one new folder is put in, inserted and cleared
	 * on each iteration.
	 */
	private List<DataObject> dataObjectList = new ArrayList<DataObject>();
	// This list is used to store the folders to create, the path is the only used key. The other fields are replaced when creating a folder.
	private Map<String, Folder> folders = new HashMap<String, Folder>();
	/**
	 * Keys are idHash values built in addString; a present key means that identifier was already
	 * accepted in this run.
	 */
	private Map<String, Boolean> identifierNames = new HashMap<String, Boolean>();
	private List<String> warningsList = new ArrayList<String>();

	// Progress reporting
	private int progressValue = 0; 
	private int progressMaxValue = 0;
	private String progressText = "";
	
	/**
	 * Rows queued in pendingStrings since the last successful insertStrings.
	 */
	private Integer stringCounter = 0;
	private Integer importedStringsCount = 0;
	/**
	 * One-based number of the row being processed, counted from the first row read after startRow;
	 * used in warning texts.
	 */
	private Integer currentRow;
	
	private String projectId;
	/**
	 * Parent for rows whose path has no matching folder; addString and scanRowsInFile switch it to
	 * the absolute root when a path begins with the "$" marker.
	 */
	private String rootStringFolderId = null;
	private String rootStringFolderName = null;
	/**
	 * The project's top string folder for this folder subtype, substituted for "$" in paths.
	 */
	private DataObject absoulteRootFolder = null;
	private byte folderSubtype;
	
	private String fileNameAndPath;
	private String fileName;
	private int idxStringIdentifier;
	private int idxPath;
	private int idxFolderDescription;
	
	private boolean uniqueStringIds;
	private boolean createFoldersEnabled;
	private boolean pathIncludedInStringIdentifier;
	private byte mergeOption;
	private boolean useLookupTable;
	private char pathSeparator;
	private int stringsInFile;
	private int columnCount;
	private List<DataFieldRow> columnDefinitions;
	private List<FieldDataTypes> columnFieldTypes;
	/**
	 * Each entry holds identifier, parent data id and the row's joined cells, in that order, as
	 * read by insertStrings.
	 */
	private List<String[]> pendingStrings = new ArrayList<String[]>();
	/**
	 * Existing folders whose description a row set, keyed by data id so each folder is updated
	 * once, with the description of the last row that named it.
	 */
	private Map<String, DataObject> foldersToUpdate = new HashMap<String, DataObject>();
	/**
	 * Folders inserted by createStringFolders; processTask leaves them out of the final update
	 * because they were inserted with their description.
	 */
	private Map<String, DataObject> createdFolders = new HashMap<String, DataObject>();
	
	private ImportManagerInterface importManager;
	
	
	public TaskStringImport(String projectId, String rootStringFolderId, ImportManagerInterface importManager){
		this.projectId = projectId;
		this.importManager = importManager;
		// The name is only looked up for a managed object; it stays null otherwise, and formatPath
		// then returns null for an empty path.
		this.rootStringFolderId = rootStringFolderId;
		if (DataController.isDataObjectManaged(rootStringFolderId))
			rootStringFolderName = DataController.getDataObject(rootStringFolderId).getDataName();
		
		Project project = ProjectManager.getProject(projectId);
		uniqueStringIds = project.stringIdentifiersMustBeUnique();
		// Fetched without the managed check above, so the root folder object must be available
		// here.
		DataObject folderObject = DataController.getDataObject(rootStringFolderId);
		folderSubtype = folderObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
		String absoulteRootFolderId = project.getRootStringFolderId(folderSubtype);
		absoulteRootFolder = DataController.getDataObject(absoulteRootFolderId);
		// Defaults: no folder creation and '/' as path separator until the setters change them.
		createFoldersEnabled = false;
		pathSeparator = '/';
	}

	public boolean isCreateFoldersEnabled() {
		return createFoldersEnabled;
	}

	public void setCreateFoldersEnabled(boolean createFoldersEnabled) {
		this.createFoldersEnabled = createFoldersEnabled;
	}

	public char getPathSeparator() {
		return pathSeparator;
	}

	public void setPathSeparator(char pathSeparator) {
		this.pathSeparator = pathSeparator;
	}

	public boolean isPathIncludedInStringIdentifier() {
		return pathIncludedInStringIdentifier;
	}

	public void setPathIncludedInStringIdentifier(boolean pathIncludedInStringIdentifier) {
		this.pathIncludedInStringIdentifier = pathIncludedInStringIdentifier;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	
	public byte getMergeOption() {
		return mergeOption;
	}

	public void setMergeOption(byte mergeOption) {
		this.mergeOption = mergeOption;
	}

	public boolean useLookupTable() {
		return useLookupTable;
	}

	public void setUseLookupTable(boolean useLookupTable) {
		this.useLookupTable = useLookupTable;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public Integer getColumnCount(){
		return columnCount;
	}
	
	public Integer getRowCount(){
		return stringsInFile;
	}
	
	public Integer getNumberOfImportedStrings(){
		return importedStringsCount;
	}
	
	public List<String> getWarningsList(){
		return warningsList;
	}

	public List<DataFieldRow> getColumnDefinitions() {
		return columnDefinitions;
	}

	public void setColumnDefinitions(List<DataFieldRow> columnDefinitions) {
		this.columnDefinitions = columnDefinitions;
	}
	
	/**
	 * Counts columns on the file's first line and rows after startRow right away, so
	 * getColumnCount and getRowCount are ready before the import, then stores the file's directory
	 * (up to and including the last separator) as the default directory for later imports.
	 */
	public void setFile(File file){
		this.fileNameAndPath = file.getPath();
		this.fileName = file.getName();
		columnCount = countColumnsInFile(fileNameAndPath);
		stringsInFile = countRowsInFile(fileNameAndPath);
		String path = file.getAbsolutePath();
		path = path.substring(0, (path.lastIndexOf(File.separatorChar)+1));
		ApplicationEngine.setDefaultDirectory("DefaultDirectories/StringImporter", path);
	}
	

	/**
	 * Reads from the start of the file after startRow, clamping both counts to the file's row and
	 * column counts. A row with fewer cells than requested is dropped, not padded, so fewer rows
	 * than asked for may come back. An IOException ends reading silently with what has been
	 * gathered.
	 */
	public List<String[]> getPreviewData(int numberOfRows, int numberOfColumns){
		List<String[]> previewData = new ArrayList<String[]>();
		openFile(fileNameAndPath);
		// Cleared after each openFile so getNextLine skips startRow lines and strips a byte order
		// mark on this pass.
		readerInitilatized = false;
		
		if (numberOfRows > stringsInFile)
			numberOfRows = stringsInFile;
		if (numberOfColumns > columnCount)
			numberOfColumns = columnCount;
		
		try {
			for (int i = 0; i < numberOfRows; i++){
				String[] line = readNext();
				if (line == null)
					break;
				String[] previewLine = new String[numberOfColumns];
				if (line.length >= numberOfColumns){ //Makes sure to read only complete data sets
					for (int j = 0; j < numberOfColumns; j++)
						previewLine[j] = line[j];
					previewData.add(previewLine);
				}
			}
		} catch (IOException e) {
		}
		closeFile();
		return previewData;
	}
	
	@Override
	protected Boolean processTask() {
		// No file selected counts as success with nothing imported.
		boolean result = true;
		if (fileNameAndPath == null)
			return true;
		DataObject projectDataObject = DataController.getDataObject(projectId);
		if (projectDataObject == null)
			return false;
		
		// Index detection must come first: scanRowsInFile reads idxPath and idxFolderDescription,
		// and identifyMandatoryColumnIndices may switch pathIncludedInStringIdentifier on, which
		// formatPath depends on.
		identifyMandatoryColumnIndices();
		identifyFolderColumnIndices();
		ApplicationEngine.setApplicationWaitEnabled(true);
		DataController.pauseDataAgent();
		// Data events stay off through the whole import; taskFinished turns them back on.
		DataController.setFiringEvents(false);
		try {
			openFile(fileNameAndPath);
			readerInitilatized = false;
			closeFile();
			// This pass counts rows and, when folder creation is on, also fills the folders map
			// that createStringFolders consumes.
			stringsInFile = scanRowsInFile(fileNameAndPath);
			columnCount = countColumnsInFile(fileNameAndPath);
			
			if(createFoldersEnabled){
				if (!createStringFolders()){
					ApplicationEngine.getDesktop().outputMessageBox("Error", "Failed to create String folders for the project. The import has been canceled!");
					ApplicationEngine.setCursorNormal(ApplicationEngine.getDesktop());
					DataController.resumeDataAgent();
					ApplicationEngine.setApplicationWaitEnabled(false);
					return false;
				}
			}

			// Reopened for the import pass because the earlier passes closed the shared reader.
			openFile(fileNameAndPath);
			readerInitilatized = false;
			stringCounter = 0;
			requestProgressUpdate("Importing String Data.", 0, stringsInFile);
			
			// columnFieldTypes must exist before the first addString, which validates each row
			// against it.
			setupColumnTypes();
			String[] line;
			currentRow = 1;
			while ((line = readNext()) != null) {
				// A false result stops the loop: either a row failed type validation or a batch
				// insert failed. Rows with too few columns or duplicate identifiers return true
				// and only add a warning.
				result= addString(line);
				if (!result) 
					break;
				currentRow++;
				// currentRow - 1 is the number of rows handled so far.
				requestProgressUpdate("Importing String Data.", currentRow - 1, stringsInFile);
			}

			// Sends the last partial batch, e.g. 450 rows give two full batches of 200 during the
			// loop and a final one of 50 here.
			if (stringCounter > 0 && result){
				result = insertStrings();
			}
			
			if (result){
				List<DataObject> listOfFolders = new ArrayList<DataObject>();
				
				Iterator<String> foldersIterator = foldersToUpdate.keySet().iterator();
				while (foldersIterator.hasNext()){
					String dataId =  foldersIterator.next();
					// Folders created in this run are skipped; only pre-existing folders receive
					// the description changes.
					if (createdFolders.get(dataId) == null) 
							listOfFolders.add(foldersToUpdate.get(dataId));
				}
				
				// Called even with an empty list; a false return marks the import as failed
				// although the strings were already sent.
				if (!DataController.updateDataObject(listOfFolders,null,null,null,true,null)){
					System.err.println("Error: Failed to update String Folders!");
					result = false;
				}
			}
			closeFile();
		} catch (FileNotFoundException e) {
			System.err.println("Error: " + e.getMessage()); 
			result = false;
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage()); 
			result = false;
		}
		ApplicationEngine.setApplicationWaitEnabled(false);
		
		setTaskResult(result);
		return result;
	}
	
	/**
	 * When the project does not keep all data loaded, every string folder is unloaded first. If
	 * taskFinalized is set, only the data agent is resumed; otherwise the data is refreshed and
	 * waited for, the string table is reloaded and the import manager is told the import ended
	 * before the agent resumes.
	 */
	protected void taskFinished(){
		Project project = ProjectManager.getProject(projectId);
		DataObject projectDataObject = DataController.getDataObject(projectId);
		
		// Unload strings
		if (!project.isLoadAllEnabled()){	
			ApplicationEngine.getDesktop().showWaitMessage("Finalizing import, please wait...");
			List<DataObject> listOfStringFolders = projectDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, true);
			for (int i = 0; i < listOfStringFolders.size(); i++){
				DataController.unloadFolder(listOfStringFolders.get(i));
			}
		}
		DataController.setFiringEvents(true);
		ApplicationEngine.getDesktop().hideWaitMessage();
		ApplicationEngine.hideProgress();
		
		if (taskFinalized){
			DataController.resumeDataAgent();
			return;
		}
		
		// Refresh data after the import
		if (DataController.isRefreshing())
			ApplicationEngine.getDesktop().outputMessageBox("Warning", "The DataAgent is already refreshing. Please report this warning to support@vendor.example");

		ApplicationEngine.getDesktop().showWaitMessage("Refreshing Data, please wait...");
		DataController.refreshAndWait();
		ApplicationEngine.getDesktop().hideWaitMessage();
		
		StringCenterView stringCenterView = (StringCenterView)ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		stringCenterView.refreshTable(true);
		
		ApplicationEngine.setCursorNormal(ApplicationEngine.getDesktop());
		importManager.finalizeImport(0);
		DataController.resumeDataAgent();
		super.taskFinished();
	}
	
	/**
	 * Stores the values for updateProgress, which forwards them to the import manager.
	 */
	private void requestProgressUpdate(String progressText, int progressValue, int progressMaxValue){
		this.progressText = progressText;
		this.progressValue = progressValue;
		this.progressMaxValue = progressMaxValue;
		super.requestProgressUpdate();
	}
	
	@Override
	protected void updateProgress(){
		importManager.updateProgress(progressText, progressValue, progressMaxValue);
	}
	
	/**
	 * Builds one type per column definition in the same order, so index i here matches cell i of a
	 * row; columns not listed in STRING_EXPORT_COLUMNS are plain strings and are never rejected.
	 */
	private void setupColumnTypes(){
		columnFieldTypes = new ArrayList<FieldDataTypes>();
		for (int i = 0; i < columnDefinitions.size(); i++){
			DataFieldRow row = columnDefinitions.get(i);
			String columnName = row.getDataField(Repository.DATA_NAME.getName()).getValue();
			FieldDefinition fieldDef = Repository.STRING_EXPORT_COLUMNS.get(columnName);
			if (fieldDef != null){
				columnFieldTypes.add(fieldDef.getDataType());
			}
			else{
				columnFieldTypes.add(FieldDataTypes.STRING);
			}
		}
	}
	
	/**
	 * Assumes the row has at least as many cells as there are column types, which addString checks
	 * first. Boolean cells must be exactly lowercase "true" or "false"; numerical cells must parse
	 * as an int, so "", "1.5" or a value beyond the int range fail. The first bad cell adds a
	 * warning and fails the row.
	 */
	private boolean checkStringFormat(String[] stringLine){
		for (int i = 0; i < columnFieldTypes.size(); i++){
			String text = stringLine[i];
			FieldDataTypes dataType = columnFieldTypes.get(i);
			if (dataType.equals(FieldDataTypes.BOOLEAN)){
				if (!text.equals("true") && !text.equals("false")){
					addWarning("Error: Row " + currentRow.toString() + ", column " + (i+1) + " is not of boolean type!");
					return false;
				}
			}
			else if (dataType.equals(FieldDataTypes.NUMERICAL)){
				try {
					Integer.parseInt(text);
				} catch (NumberFormatException e) {
					addWarning("Error: Row " + currentRow.toString() + ", column " + (i+1) + " is not of numerical type!");
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Validates one row, drops duplicates and queues it for the next batch, returning false only
	 * when the import must stop.
	 */
	private boolean addString(String[] stringLine){
		// Short rows are skipped with a warning rather than stopping the import.
		if (stringLine.length < columnDefinitions.size()){
			addWarning("Error: Row number " + currentRow.toString() + " has too few columns!");
			return true;
		}

		// A blank line parses to a single empty cell, so it is skipped without a warning.
		if (stringLine.length == 1)
			return true;
		
		if (!checkStringFormat(stringLine))
			 return false;
		
		String stringIdentifier = stringLine[idxStringIdentifier];
		// Backslashes become underscores unless backslash is itself the path separator, matching
		// what formatPath does to the path.
		if (pathSeparator != '\\')
			stringIdentifier = stringIdentifier.replace('\\', '_');
		String path = idxPath != -1 ? formatPath(stringLine[idxPath]): "";
		// A path like "/$/Menu" has every "$" replaced by the absolute root folder's name, and the
		// absolute root becomes the fallback parent for this and later rows.
		if (path != null && path.length() > 1 && path.charAt(1) == '$') {
			path = path.replaceAll("\\$", absoulteRootFolder.getDataName());
			rootStringFolderId = absoulteRootFolder.getDataId();
		}
		
		if (pathIncludedInStringIdentifier){
			// Keeps only the part after the last separator, e.g. "Menu/Main/btnOk" becomes
			// "btnOk"; an index of 0 leaves the identifier unchanged.
			int index = stringIdentifier.lastIndexOf(pathSeparator);
			if (index > 0) 
				stringIdentifier = stringIdentifier.substring(index + 1);
		}

		if (stringLine.length == 1)
			return true;
		
		// Trimmed to the stored length after the path is removed, so duplicates are checked on the
		// value that will be stored.
		stringIdentifier = StringUtility.trimString(stringIdentifier, Repository.STRING_IDENTIFIER_NAME.getLength());
		
		// If string Ids must be unique overall only the identifier is checked, otherwise path + identifier
		String idHash;
		if (uniqueStringIds)
			idHash = stringIdentifier.toLowerCase();
		else
			idHash = (path != null ? (path.toLowerCase() + '\u00a4') : "") + stringIdentifier.toLowerCase();
		
		Boolean exist = identifierNames.get(idHash);
		if(exist != null){
			addWarning("Error: The String Identifier Name '" + stringIdentifier + "' already exists! (Row " + currentRow.toString() + ")");
			return true;
		}
		identifierNames.put(idHash, true);
		
		// Folder keys are built as separator plus each name, e.g. "/Menu/Main", the same form
		// formatPath returns; a path without a folder falls back to rootStringFolderId.
		Folder folder = folders.get(path);
		String parentDataId = folder != null ? folder.dataId : rootStringFolderId;
		checkFolderUpdate(parentDataId, stringLine);
		
		String strInfo[] = new String[3];
		strInfo[0] = stringIdentifier;
		strInfo[1] = parentDataId;
		StringBuffer strLineBuffer = new StringBuffer("");

		for (int i = 0; i < stringLine.length; i++) {
			strLineBuffer.append(stringLine[i] + " " + "\u00a4%");
		}
		
		strInfo[2] = strLineBuffer.toString(); 
		pendingStrings.add(strInfo);
		
		stringCounter++;
		// Reaching the batch size sends the queue now; a failed send returns false and stops the
		// import.
		if (stringCounter == NUMBER_OF_STRINGS_IN_EACH_BATCH) {
			return insertStrings();
		}
		
		return true;
	}

	/**
	 * Only managed folders are touched. With a folder description column, the row's description is
	 * written to the folder object and queued for the update in processTask, so the last row
	 * naming a folder wins.
	 */
	private void checkFolderUpdate(String folderId, String[] stringLine){
		if (!DataController.isDataObjectManaged(folderId))
			return;
		DataObject folderObject = DataController.getDataObject(folderId);
		
		if (idxFolderDescription != -1){
			String folderDescription = stringLine[idxFolderDescription];
			folderObject.setDataValue(Repository.FOLDER_DESCRIPTION, folderDescription);
			foldersToUpdate.put(folderObject.getDataId(), folderObject);
		}
	}
	
	private boolean insertStrings() {
		ConnectionManager conMgr = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
		if (conMgr == null) 
			return false;
		StringBuffer columnDefs = new StringBuffer("");
		for (int i = 0; i < columnDefinitions.size(); i++){
			DataFieldRow columnDefinition = columnDefinitions.get(i);
			String columnName = columnDefinition.getDataField(Repository.DATA_NAME.getName()).getValue();
			String langCode   = columnDefinition.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
			String cntryCode  = columnDefinition.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
			columnDefs.append(columnName + "\u00a4%" + langCode + "\u00a4%" + cntryCode + "\u00a7%");
		}
		
		ServerConnection connection = conMgr.getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ImportStrings");
		statement.setObjectName("String");
		StringBuffer stringIdentifierBuffer = new StringBuffer("");
		StringBuffer parentBuffer = new StringBuffer("");
		StringBuffer stringLineBuffer = new StringBuffer("");

		for (int i = 0; i < pendingStrings.size(); i++) {
			String[] stringInfo = pendingStrings.get(i);
			stringIdentifierBuffer.append(stringInfo[0] + "\u00a7%");
			parentBuffer.append(stringInfo[1] + "\u00a7%");
			stringLineBuffer.append(stringInfo[2] + "\u00a7%");
		}
		
		statement.createWhereField(Repository.STRING_MERGE_OPTION, mergeOption + "");
		// The lookup-table option is sent only when it is off.
		if (!useLookupTable)
			statement.createWhereField(Repository.STRING_USE_LOOKUP_TABLE, "false");
		// Dialogue folders import dialogue text strings; any other subtype imports plain text
		// strings.
		byte stringType = folderSubtype == Repository.SUB_TYPE_DIALOGE_FOLDER ? Repository.STRING_TYPE_2_DIALOGUE_TEXT : Repository.STRING_TYPE_0_TEXT;
		statement.createWhereField(Repository.STRING_TYPE, stringType + "");
		statement.createWhereField(Repository.STRING_DESCRIPTION, columnDefs.toString());
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.STRING_IDENTIFIER_NAME, stringIdentifierBuffer.toString());
		statement.createWhereField(Repository.PARENT_DATA_ID, parentBuffer.toString());
		statement.createWhereField(Repository.STRING_ID, stringLineBuffer.toString());
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);
		if (!result)
			return false;
		
		// Reset the batch so the next one starts with a fresh string counter
		importedStringsCount += stringCounter;
		pendingStrings.clear();
		stringCounter = 0;
		System.gc();		
		return true;
	}

	/**
	 * Builds, without inserting, a string folder object under folder.parentDataId, which the
	 * caller must have set.
	 */
	private DataObject createStringFolderDataObject(Folder folder){
		String parentDataId = folder.parentDataId;
		
		DataObject dataObject = DataController.createNewDataObject(parentDataId, Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, projectId);
		String folderName = StringUtility.trimString(folder.folderName, Repository.FOLDER_NAME.getLength());
		dataObject.setDataName(folderName);
		// Provisional; createStringFolders overwrites it with the id of the inserted or reused
		// folder.
		folder.dataId = dataObject.getDataId();
		Byte childrenDataTypeId = Repository.DATA_TYPE_ID_STRING;

		DataObject parentObject = DataController.getDataObject(parentDataId);
		DataObject projectObject = DataController.getDataObject(projectId);
		
		// Takes the parent's inherit flag when the parent is a string folder; under any other
		// parent the new folder inherits by default but gets no default values, since the copy
		// below needs both conditions.
		Boolean inheritDefaults = true;
		boolean parentIsStringFolder = parentObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING;
		if (parentIsStringFolder)
			inheritDefaults = parentObject.getDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES);

		dataObject.setDataValue(Repository.FOLDER_NAME, folderName);
		dataObject.setDataValue(Repository.CHILDREN_DATA_TYPE_ID, childrenDataTypeId.toString());
		dataObject.setDataValue(Repository.FOLDER_DESCRIPTION, "");
		dataObject.setDataValue(Repository.FOLDER_INHERIT_DEFAULT_VALUES, inheritDefaults.toString());
		dataObject.setDataValue(Repository.FOLDER_STATUS, projectObject.getDataValue(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS));
		dataObject.setDataValueByte(Repository.FOLDER_SUB_TYPE, folderSubtype);
		if (inheritDefaults && parentIsStringFolder){
			String defaults = parentObject.getDataValue(Repository.FOLDER_DEFAULT_VALUES);
			dataObject.setDataValue(Repository.FOLDER_DEFAULT_VALUES, defaults);
		}
		
		return dataObject;
	}
	
	/**
	 * Creates the folders collected by scanRowsInFile in level order, inserting each on its own so
	 * its data id exists before any child refers to it. A folder already in the project with the
	 * same name and path, ignoring case, is reused instead. Returns false after the first failed
	 * insert.
	 */
	private boolean createStringFolders() {
		DataObject projectDataObject = DataController.getDataObject(projectId);
		// Taken once before the loop, so it holds only folders that existed before this run; the
		// folders map already keeps this run's paths distinct.
		List<DataObject> currentProjectFolders = projectDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, true);
		Integer numFoldersCreated = 0;
		
		Folder[] folderArray = new Folder[folders.size()]; 
		int counter = 0;
		
		for (String id : folders.keySet()){
			folderArray[counter++] = folders.get(id);
		}
		
		Arrays.sort(folderArray);
		requestProgressUpdate("Creating folders. ", 0, folders.size());
		for (int i = 0; i < folderArray.length; i++) {
			// Counts every entry handled, including skipped and reused ones, and only feeds the
			// progress bar.
			numFoldersCreated++;

			Folder folder = folderArray[i];
			// Level-0 entries get no object and no data id.
			if (folder.level == 0) 
				continue;

			if (folder.level == 1) {
				DataObject rootFolder = DataController.getDataObject(rootStringFolderId);
				// A first-level name equal to the chosen root's name maps onto the root itself:
				// the new object is placed beside it, so the name-and-path search below finds and
				// reuses the root.
				if (folder.folderName.equals(rootFolder.getDataName()))
					folder.parentDataId = rootFolder.getParentDataId();
				else
					folder.parentDataId = rootStringFolderId;
			} else {
				// The parent has a lower level, so the sort guarantees it was handled and has a
				// data id.
				Folder parentFolder = folders.get(folder.parentFolderId);
				folder.parentDataId = parentFolder.dataId;
			}

			// Built before the search so its project path can be compared with the existing
			// folders.
			DataObject folderDataObject = createStringFolderDataObject(folder);
			DataObject existingFolderDataObject = null;
			for (int j = 0; j < currentProjectFolders.size(); j++){
				DataObject dataObject = currentProjectFolders.get(j);
				if (folderDataObject.getDataName().equalsIgnoreCase(dataObject.getDataName())){
					String path1 = DataController.getPathInProject(folderDataObject); 
					String path2 = DataController.getPathInProject(dataObject);
					if (path1.equalsIgnoreCase(path2)){
						existingFolderDataObject = dataObject;
						break;
					}
				}
			}
			
			if (existingFolderDataObject == null){
				folderDataObject.setDataValue(Repository.FOLDER_DESCRIPTION, folder.description);
				dataObjectList.add(folderDataObject);
				if (!DataController.insertDataObjects(dataObjectList)) {
					ApplicationEngine.hideProgress();
					ApplicationEngine.getDesktop().outputMessageBox("Error", "Failed to create folder! Something seems to be wrong with the CSV-file. The problematic folder was named '" + folder.folderName + "', which might be wrong due to a misstype in the CSV-file. ");
					return false;
				}
				folder.dataId = folderDataObject.getDataId();
				createdFolders.put(folderDataObject.getDataId(), folderDataObject);
			}
			else{
				// The built object is discarded without being inserted.
				folder.dataId = existingFolderDataObject.getDataId();
			}
			
			dataObjectList.clear();
			requestProgressUpdate("Creating folders.", numFoldersCreated, folders.size());
		}
		return true;
	}
	
	/**
	 * Finds the identifier and path columns; when several match, the later column wins. With
	 * folder creation on and no path column, the identifier column supplies the path and
	 * pathIncludedInStringIdentifier is forced on. idxStringIdentifier keeps its previous value
	 * when no identifier column exists.
	 */
	private void identifyMandatoryColumnIndices(){
		idxPath = -1;
		for (int i = 0; i < columnDefinitions.size(); i++){
			DataFieldRow columnDefinition = columnDefinitions.get(i);
			String columnName = columnDefinition.getDataField(Repository.DATA_NAME.getName()).getValue();
			if (columnName.equals(Repository.STRING_IDENTIFIER_NAME.getName())){
				idxStringIdentifier = i;
				if(pathIncludedInStringIdentifier)
					idxPath = i;
			}
			else if (columnName.equals(Repository.PATH.getName())){
				idxPath = i;
			}
		}
		if (createFoldersEnabled && idxPath == -1){
			idxPath = idxStringIdentifier;
			pathIncludedInStringIdentifier = true;
		}
	}
	
	/**
	 * Sets idxFolderDescription to the last column named as folder description, or -1 if there is
	 * none.
	 */
	private void identifyFolderColumnIndices(){
		idxFolderDescription = -1;
		for (int i = 0; i < columnDefinitions.size(); i++){
			DataFieldRow columnDefinition = columnDefinitions.get(i);
			String columnName = columnDefinition.getDataField(Repository.DATA_NAME.getName()).getValue();
			if (columnName.equals(Repository.STRING_IMPORT_FOLDER_DESCRIPTION.getName())){
				idxFolderDescription = i;
			}
		}
	}

	/**
	 * Counts the rows after startRow and, when folder creation is on, registers the folders along
	 * each row's path. Returns -1 on an IOException.
	 */
	private int scanRowsInFile(String fileName) {
		int rows = 0;
		try {
			openFile(fileNameAndPath);
			readerInitilatized = false;

			String[] line;
			String path = null;
			
			while ((line = readNext()) != null) {
				rows++;
				
				if (createFoldersEnabled) {
					if(idxPath < line.length)
						path = formatPath(line[idxPath]);
					if (path == null)
						continue;
					
					Folder folder = folders.get(path);
					if (folder == null) {
						// Same "$" substitution as in addString, so both build identical folder
						// keys.
						if (path != null && path.length() > 1 && path.charAt(1) == '$') {
							path = path.replaceAll("\\$", absoulteRootFolder.getDataName());
							rootStringFolderId = absoulteRootFolder.getDataId();
						}
						List<String> values = StringUtility.getSeparatedStringList(path, pathSeparator);		
						if (values != null) {
							String parentFolderId = ""; 
							for (int i = 0; i < values.size(); i++) {
								String folderName = values.get(i); 
								if (!folderName.equals("")) {
									folder = folders.get(path);
									if (folder == null) {
										// Example: "/Menu/Main" registers "/Menu" with parent ""
										// and "/Menu/Main" with parent "/Menu".
										String folderId = parentFolderId + pathSeparator + folderName;
										String description = "";
										if (idxFolderDescription != -1)
											description = line[idxFolderDescription];
										folder = new Folder(folderId, parentFolderId, folderName, i, description);
										folders.put(folderId, folder);
									}
									parentFolderId = parentFolderId + pathSeparator + folderName;
								}
							}
						}
					}
				}
			}
			closeFile();
		} catch (IOException e) {
			System.out.println(e);
			rows = -1;
		}
		return rows;
	}

	/**
	 * Turns a path cell into the folders-map key form: backslashes become underscores unless
	 * backslash is the separator; with pathIncludedInStringIdentifier only the part before the
	 * last separator is kept ("Menu/Main/btnOk" gives "Menu/Main"), or null is returned when there
	 * is none; an empty result becomes the root folder's name or null; then a leading separator is
	 * ensured and one trailing separator removed, giving "/Menu/Main".
	 */
	private String formatPath(String path){
		String formatedPath = null;
		if (pathSeparator != '\\')
			path = path.replace('\\', '_');
		if (pathIncludedInStringIdentifier){
			int index = path.lastIndexOf(pathSeparator);
			if (index == -1)
				return null;
			formatedPath = path.substring(0, index);
		}
		else
			formatedPath = path;
	
		if (formatedPath.length() == 0){
			if (rootStringFolderName == null)
				return null;
			formatedPath = rootStringFolderName;
		}
		
		if (formatedPath.charAt(0) != pathSeparator)
			formatedPath = pathSeparator + formatedPath;
		if (formatedPath.charAt(formatedPath.length()-1) == pathSeparator)
			formatedPath = formatedPath.substring(0, formatedPath.length()-1);
		
		return formatedPath;
	}
	
	private void addWarning(String warningText){
		// Caps the list at 200 entries; later warnings are dropped.
		if (warningsList.size() == 200)
			return;
		warningsList.add(warningText);
	}

	// ================================================================ //
	// ================== File reading and CSV parsing  =============== //
	// ================================================================ //
	
	public static final int    DEFAULT_START_ROW     = 0;
	public static final char   CSV_SEPARATOR         = ',';
	public static final char   SKV_SEPARATOR         = ';';
	private BufferedReader     bufferedReader;
	private boolean            hasNext               = true;
	private char               separator 			 = CSV_SEPARATOR;
	private int                startRow              = DEFAULT_START_ROW;
	/**
	 * Cleared by each reading pass after openFile so the first getNextLine call skips startRow
	 * lines.
	 */
	private boolean            readerInitilatized;
	
	/**
	 * Opens the file as UTF-8 into the shared reader; a missing file leaves the reader null and
	 * returns false.
	 */
	private boolean openFile(String fileName) {
		try {
			bufferedReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(fileName), "UTF8"));
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bufferedReader = null;
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void closeFile(){
		try {
			bufferedReader.close();
			bufferedReader = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads from the current reader position to the end, so a reader must be open.
	 */
	public List<String[]> readAll() throws IOException {

		List<String[]> allElements = new ArrayList<String[]>();
		while (hasNext) {
			String[] nextLineAsTokens = readNext();
			if (nextLineAsTokens != null)
				allElements.add(nextLineAsTokens);
		}
		return allElements;

	}

	/**
	 * Returns null at end of file; one record may span several physical lines when a quoted cell
	 * contains line breaks.
	 */
	private String[] readNext() throws IOException {

		String nextLine = getNextLine();
		return hasNext ? parseLine(nextLine) : null;
		
	}

	/**
	 * On the first call of a pass, skips startRow lines and strips a leading byte order mark from
	 * the first line read.
	 */
	private String getNextLine() throws IOException {
		if (!readerInitilatized) {
			for (int i = 0; i < startRow; i++)
				bufferedReader.readLine();
			hasNext = true;
		}

		String nextLine = bufferedReader.readLine();
		if (nextLine != null && !readerInitilatized) {
			if (nextLine.length() > 0 && nextLine.charAt(0) == '\uFEFF')
				nextLine = nextLine.substring(1);
			readerInitilatized = true;
		}
		if (nextLine == null)
			hasNext = false;

		return hasNext ? nextLine : null;
	}

	/**
	 * Splits one record on separator with CSV quoting: a field starting with a quote may contain
	 * separators and line breaks, and "" inside quotes is one quote. Spaces before an unquoted
	 * field are dropped, trailing ones kept. Example: a, "b,c", "x""y" gives a, b,c and x"y.
	 */
	private String[] parseLine(String nextLine) throws IOException {

		if (nextLine == null)
			return null;

		List<String> tokensOnThisLine = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		boolean inQuotes = false;
		do {
			if (inQuotes) {
				// continuing a quoted section, reappend newline
				sb.append("\n");
				nextLine = getNextLine();
				if (nextLine == null)
					break;
			}
			for (int i = 0; i < nextLine.length(); i++) {

				char c = nextLine.charAt(i);
				if (c == '\"') {
					if (inQuotes && nextLine.length() > (i + 1) && nextLine.charAt(i + 1) == '\"') {
						// this is an escaped double quote, append and skip one
						sb.append(nextLine.charAt(i + 1));
						i++;
					} else if (sb.length() == 0 && !inQuotes) {
						inQuotes = true;
					} else {
						inQuotes = !inQuotes;
						if (inQuotes)
							sb.append(c);
					}
				} else if (c == separator && !inQuotes) {
					tokensOnThisLine.add(sb.toString());
					sb = new StringBuffer(); // start work on next token
				} else if (c != ' ' || sb.length() != 0 || inQuotes) {
					// If we are not inside quotes and the field is empty we don't care about white space
					sb.append(c);
				}
			}
		} while (inQuotes);

		// The last field has no separator after it, so a line with n separators gives n+1 cells
		// and an empty line gives one empty cell.
		tokensOnThisLine.add(sb.toString());
		return tokensOnThisLine.toArray(new String[0]);
	}
	
	/**
	 * Counts records, not physical lines, after startRow; returns -1 on any exception.
	 */
	private int countRowsInFile(String fileName) {
		int rows = 0;
		try {
			openFile(fileNameAndPath);
			readerInitilatized = false;
			while (readNext() != null) {
				rows++;
			}
			closeFile();
		} catch (Exception e) {
			System.out.println(e);
			rows = -1;
		}
		return rows;
	}
	
	/**
	 * Reads the file's very first line, ignoring startRow for that read, then restores startRow;
	 * an empty file gives 0.
	 */
	private int countColumnsInFile(String fileName) {
		int iCols = 0;
		openFile(fileName);
		int curStartRow = startRow;
		try {
			startRow = 0;
			readerInitilatized = false;
			String[] firstLine = readNext();
			iCols = firstLine != null ? firstLine.length : 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		startRow = curStartRow;
		closeFile();
		return iCols;
	}
}
