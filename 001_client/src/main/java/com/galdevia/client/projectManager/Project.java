/*
 * Acts as the client-side, per-project view onto DataController: it caches child ids, the source
 * language, string identifier lookups, reserved tokens, the build exporter and local user settings
 * for one project id. The constructor resets all state and reads local settings. initializeProject
 * then scans the data tree to fill the id lists, resolves the source language, creates the build
 * generator, loads reserved tokens, sets up the string view and view templates, and registers as a
 * listener last. From then on the DataController callbacks (dataUpdated, dataChildAdded,
 * dataDeleted, dataMoved) keep the id lists and identifier tables current. Folder loading is gated
 * by a static flag shared across all instances.
 */
package com.galdevia.client.projectManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.client.exporters.StringExporter;
import com.galdevia.client.exporters.StringExporterAtodBinary;
import com.galdevia.client.exporters.StringExporterCSV;
import com.galdevia.client.exporters.StringExporterINT;
import com.galdevia.client.exporters.StringExporterXNA;
import com.galdevia.client.projectManager.tasks.TaskLoadFolder;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.FontSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Variables;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.reservedToken.ReservedToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Projekt ist der Client Nutzerund Projektspezifische Fassade auf den Datenkontroller
 *
 */
public class Project implements DataListener
{
	//-------------------------------------------------------- private variables
	private String projectId = null;
	/**
	 * Ids of language data objects in the project. findDataIds fills it, and the event handlers
	 * keep it in step through getDataIdList.
	 */
	private List<String> projectLanguages;
	/**
	 * The four source-language fields are set together by findSourceLanguageId and stay null until
	 * a language flagged as source is found.
	 */
	private String sourceLanguageId;
	private String sourceLanguageQuickCode;
	private String sourceLanguageLanguageCode;
	private String sourceLanguageCountryCode;
	/**
	 * Chooses the lookup table in getIdForStringIdentifier: the project-wide table when true, the
	 * per-folder table when false. It is read at initialisation and re-read whenever the project
	 * object itself is updated.
	 */
	private boolean stringIdentifiersMustBeUnique;

	/**Project child IDs*/
	private List<String> projectFonts;
	private List<String> customFields;
	private List<ProjectUser> projectUsers;
	private List<String> stringTypes;
	private List<String> dialogueCharacters;

	private List<String> buildGenerators;
	private List<String> exportTemplates;
	private List<ReservedToken> reservedTokens;

	/**
	 * Holds either a BuildGenerator or one of the StringExporter subclasses, as chosen by
	 * createBuildGenerator, or null when neither applies.
	 */
	private StringExporter buildGenerator; // string exporter und build generator
	/**
	 * Only key presence is consulted: a folder id counts as loaded once it is present, and the
	 * stored value is always true.
	 */
	private Map<String, Boolean> loadedFolders; // zeigt / listet alle objekte auf, die geladen sind
	/**
	 * Maps the upper-cased identifier to the string data id across the whole project. When two
	 * strings share an identifier, the last put wins.
	 */
	private Map<String, String> stringIdentifiers; //fast find identifier table
	/**
	 * Maps a folder id to that folder's own table of upper-cased identifier to string id. Tables
	 * are created lazily by getAndCreateStringFolderMap.
	 */
	private Map<String, Map<String, String>> stringIdentifiersInFolder;
	/**
	 * Per-folder string counts, written only through setStringFolderCount.
	 */
	private Map<String, Integer> stringFolderCounters; 
	
	/**
	 * Starts from the project's PROJECT_LOAD_FULLY field, but loadLocalSettings forces it to false
	 * when the user-wide never-cache setting is true.
	 */
	private boolean loadAll; // Einstellung , ob alle Daten geladen sind oder dynamisch geladen werden !!!!

  /**
   * Build exporter name, path and automatic flag come from the user's local settings and drive the
   * fallback branch of createBuildGenerator.
   */
  private String buidExporterName;
  private String buidExporterPath;
  private boolean buidAutomatic;

	/**
	 * Child data types whose folders always count as loaded in isFolderLoaded. The array is stored
	 * as passed and must be set before a folder object reaches the loop there.
	 */
	private Byte dataTypesToBeLoaded[];

	/**
	 * Static, so a load running for any Project instance blocks loadFolder on every instance until
	 * setFolderLoaded or initializeVariables clears it.
	 */
	private static boolean loadingFolder = false;

	boolean projectInitialized;


	/**
	 * When DataController does not manage the id, the constructor returns early, leaving projectId
	 * null and every collection unset. The object is therefore only usable for managed ids.
	 */
	public Project(String projectId)
	{
		if (!DataController.isDataObjectManaged(projectId))
			return;

		this.projectId = projectId;
		initializeVariables();

	}

	
	/**
	 * Resets every cache to empty and also clears the static loadingFolder flag for all instances.
	 * loadLocalSettings must run after loadAll is read, because it may override loadAll.
	 */
	public void initializeVariables()
	{
		projectInitialized = false;
		sourceLanguageId = null;
		sourceLanguageQuickCode = null;
		sourceLanguageLanguageCode = null;
		sourceLanguageCountryCode = null;

		projectLanguages = 			new ArrayList<String>();

		projectFonts = 		new ArrayList<String>();
		customFields = 		new ArrayList<String>();
		exportTemplates = 	new ArrayList<String>();
		projectUsers= new ArrayList<ProjectUser>();

		stringTypes = new ArrayList<String>();
		dialogueCharacters = new ArrayList<String>();
		buildGenerators = 			new ArrayList<String>();
		reservedTokens = 			new ArrayList<ReservedToken>();
		loadedFolders = 			new HashMap<String, Boolean>();
		stringIdentifiers = new HashMap<String, String>();
		stringIdentifiersInFolder = new HashMap<String, Map<String, String>>();
		stringFolderCounters = new HashMap<String, Integer>();
		
		buildGenerator = null;
		buidExporterName = null;
		buidExporterPath = null;
		buidAutomatic = false;
		dataTypesToBeLoaded =  null;
		loadingFolder = false;
		
		DataObject dataObject =  DataController.getDataObject(projectId);
		loadAll = dataObject.getDataField(Repository.PROJECT_LOAD_FULLY).getValueBool();
		
		stringIdentifiersMustBeUnique = dataObject.getDataValueBool(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE);

		loadLocalSettings();
		
	}


	/**
	 * Order matters here. The id lists must be filled before findSourceLanguageId, which scans
	 * projectLanguages. createBuildGenerator relies on exporter settings already read by
	 * loadLocalSettings. The listener is added last so no event arrives while the lists are still
	 * being filled. findDataIds appends without clearing, so the lists are empty at this point
	 * only after initializeVariables has run.
	 */
	public void initializeProject()
	{
		findDataIds(projectId,Repository.DATA_TYPE_ID_FONT, projectFonts);
		findDataIds(projectId,Repository.DATA_TYPE_ID_LANGUAGE, projectLanguages);
		findDataIds(projectId,Repository.DATA_TYPE_ID_CUSTOM, customFields);
		findDataIds(projectId,Repository.DATA_TYPE_ID_STRING_TYPE, stringTypes);
		findDataIds(projectId,Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, dialogueCharacters);
		findDataIds(projectId,Repository.DATA_TYPE_ID_BUILD_GENERATOR, buildGenerators);
		findDataIds(projectId,Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, exportTemplates);


		findSourceLanguageId();

		createBuildGenerator();

		loadReservedTokens();
		initializeProjectViews();
		loadProjectViewTemplates();
		
		DataController.addListener(this,true);
		projectInitialized = true;
	}
	
	/**
	 * Only acts when the desktop currently has a StringCenterView. It clears the selected folder,
	 * rebuilds the project-specific default columns, then re-initialises and refreshes the view.
	 */
	public void initializeProjectViews()
	{

		StringCenterView stringCenterView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		if(stringCenterView != null){
			stringCenterView.setSelectedFolderDataObject(null);
			stringCenterView.getDefaultColumnDefinitions().setupProjectSpecificDefaultColumnDefinitions();
			stringCenterView.initialize();
			stringCenterView.refresh();
		}

	}

	public boolean isInitialized()
	{
		return projectInitialized;
	}
	
	/**
	 * Linear scan requiring an exact match on both codes. Unlike getProjectLanguage, deleted
	 * languages are not skipped here.
	 */
	public boolean isProjectLanguage(String languageCode, String countryCode)
	{

		for (int i = 0; i < projectLanguages.size(); i++)
		{
			DataObject langaugeDataObject=  DataController.getDataObject(projectLanguages.get(i));
			LanguageSnapshot language = (LanguageSnapshot) langaugeDataObject.getSnapshotData();
			if(language.getLanguageCode().equals(languageCode) && language.getCountryCode().equals(countryCode) )
			{
				return true;
			}
		}

		return false;

	}

	/**
	 * Compares against the cached source-language codes, so it depends on findSourceLanguageId
	 * having found a source language.
	 */
	public boolean isProjectSourceLanguage(String languageCode, String countryCode)
	{		
		if(sourceLanguageLanguageCode.equals(languageCode) && sourceLanguageCountryCode.equals(countryCode) )
		{
			return true;
		}


		return false;
	}
	
	/**
	 * True when the project has at least one direct child of the given module type, as reported by
	 * getModuleDataObject.
	 */
	public boolean isModuleActive(byte moduleDataTypeId)
	{
		DataObject moduleDataObject = getModuleDataObject(moduleDataTypeId);
		
		if(moduleDataObject != null)	
		{
			return true;
		}		

		return false;
	}
	
	
	/**
	 * Returns the first matching child of the project, or null when the project has none of that
	 * type.
	 */
	public DataObject getModuleDataObject(byte moduleDataTypeId)
	{		
		DataObject moduleDataObject = null;
		DataObject projectDataObject = DataController.getDataObject(projectId);
		List<DataObject> listOfChildren = projectDataObject.getChildrenOfDataType(moduleDataTypeId,null,false);
		
		if(listOfChildren.size()>0)	
		{
			moduleDataObject = listOfChildren.get(0);
		}
		
		return moduleDataObject;
	}


	/**
	 * The first language in projectLanguages that is flagged as source wins, and the loop stops
	 * there. When none is flagged, the previously cached values are left untouched because nothing
	 * here resets them.
	 */
	private String findSourceLanguageId()
	{

		for (int i = 0; i < projectLanguages.size(); i++)
		{

			DataObject dataObject = DataController.getDataObject(projectLanguages.get(i));

			LanguageSnapshot projectLanguage= (LanguageSnapshot) dataObject.getSnapshotData();
			if( projectLanguage.isSourceLanguage()  )
			{
				sourceLanguageId = projectLanguages.get(i);
				sourceLanguageQuickCode = projectLanguage.getQuickCode();
				sourceLanguageLanguageCode = projectLanguage.getLanguageCode();
				sourceLanguageCountryCode = projectLanguage.getCountryCode();  
				break;

			}

		}
		return sourceLanguageId;


	}
	
	/**
	 * Returns the folder's identifier table, creating and registering an empty one on first use so
	 * callers can put into it directly.
	 */
	private Map<String, String> getAndCreateStringFolderMap(String folderId)
	{
		Map<String, String> folderMap = stringIdentifiersInFolder.get(folderId);
		if(folderMap == null) {
			folderMap = new HashMap<String, String>();
			stringIdentifiersInFolder.put(folderId, folderMap);
		}
		return folderMap;
	}
	
	/**
	 * Unregisters this listener from DataController when the object is finalised; super.finalize
	 * still runs even if removal throws.
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			DataController.removeListener(this);
		}
		finally
		{
			super.finalize();
		}
	}
	

	public void setDataTypesToBeLoaded(Byte dataTypesToBeLoaded[])
	{
		this.dataTypesToBeLoaded = dataTypesToBeLoaded;
	}


	/**
	 * Resolves the id and delegates. An id with no data object comes back as null, which the
	 * overload reports as loaded.
	 */
	public boolean isFolderLoaded(String folderId)
	{

		DataObject folderDataObject = DataController.getDataObject(folderId);
		return isFolderLoaded(folderDataObject);
	}

	/**
	 * Returns a copy of the keys, so changes the caller makes do not reach loadedFolders.
	 */
	public List<String> getLoadedFolders()
	{
		return new ArrayList<String>(loadedFolders.keySet());

	}
	/**
	 * Checks run in order: null or non-folder objects count as loaded, then folders whose child
	 * type is listed in dataTypesToBeLoaded, then any folder recorded in loadedFolders. Example:
	 * if dataTypesToBeLoaded holds only the font type, a string folder never loaded returns false,
	 * while a font folder returns true without a lookup.
	 */
	public boolean isFolderLoaded(DataObject folderDataObject)
	{
		if(folderDataObject == null)
		{
			return true;
		}
		else if(folderDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_FOLDER )
		{
			return true;
		}

		int childDataType = folderDataObject.getChildrenDataTypeId();


		// folders whose child type is in dataTypesToBeLoaded count as loaded
		for (int i = 0; i < dataTypesToBeLoaded.length; i++) {
			if(childDataType == dataTypesToBeLoaded[i]){
				return true;
			}

		}

		Boolean isLoaded = loadedFolders.get(folderDataObject.getDataId());
		if(isLoaded == null )
		{
			return false;
		}

		return true;
	}
	
  public static boolean isLoadingFolder()
  {
      return loadingFolder;
  }
  
  public void loadFolder(String folderId, boolean wait)
  {
      loadFolder(folderId, wait, false);
  }
  
	/**
	 * Skips already-loaded folders unless forceLoad is set. String folders load the whole
	 * STRING_FOLDER_DATA_TYPES set, subtitle folders are not loaded, and any other folder loads
	 * only its own child type. While loadingFolder is set, the call returns without loading and
	 * without telling the caller.
	 */
	public void loadFolder(String folderId, boolean wait, boolean forceLoad)
	{

		DataObject folderDataObject = DataController.getDataObject(folderId);
		if(folderDataObject == null)
		{
			return;
		}

		if(!forceLoad && isFolderLoaded(folderDataObject))
		{
			return;
		}

		Byte dataTypeIds[];
		Byte childDataTypeId =  folderDataObject.getChildrenDataTypeId();
		if(childDataTypeId == Repository.DATA_TYPE_ID_STRING)
		{
			dataTypeIds = ProjectManager.STRING_FOLDER_DATA_TYPES;
		}
		else if(childDataTypeId == Repository.DATA_TYPE_ID_SUBTITLE)
		{
			Debug.output("Project", "Project: DATA_TYPE_ID_SUBTITLE Not implemented in this version.");
			
			return;
		}
		else
		{
			dataTypeIds = new Byte[1];
			dataTypeIds[0] = childDataTypeId;
		}
		
		// The flag is set before the task starts so a second call cannot start a parallel load. It
		// is cleared only in setFolderLoaded or initializeVariables.
		if(!loadingFolder)
		{
			loadingFolder = true;
			
			ApplicationEngine.setApplicationWaitEnabled(true);
			
			// The task's last argument is the inverse of wait. When wait is true, this thread then
			// blocks in waitForTaskToFinish.
			TaskLoadFolder taskLoadFolder = new TaskLoadFolder(projectId, folderId, dataTypeIds, !wait);
			taskLoadFolder.start();

			if(wait)
			{
				taskLoadFolder.waitForTaskToFinish();
			}	
		}
	}
	
	/**
	 * Lookup is case-insensitive because keys are stored upper-cased. Example: "greeting" becomes
	 * "GREETING". In unique mode the folderId is ignored; otherwise only that folder's table is
	 * searched. A null identifier, or a folder with no table, gives null.
	 */
	public String getIdForStringIdentifier(String stringIdentifier, String folderId)
	{
	  if(stringIdentifier == null)
	    return null;

	  String stringIdentifierUC = stringIdentifier.toUpperCase();
	  if(stringIdentifiersMustBeUnique)
	  {
  		return stringIdentifiers.get(stringIdentifierUC);
	  }
	  Map<String, String> stringIdMap = stringIdentifiersInFolder.get(folderId);
	  if(stringIdMap != null)
	  {
  		return stringIdMap.get(stringIdentifierUC);
	  }
	  
	  return null;
	}

	public String getProjectName()
	{
		return DataController.getDataObject(projectId).getDataName();
	}
	
	/**
	 * The flag is released even when folderId is null, so passing null only clears loadingFolder.
	 * The remove before put has no effect on the result.
	 */
	public void setFolderLoaded(String folderId)
	{
		if(folderId != null)
		{
      loadedFolders.remove(folderId);
      loadedFolders.put(folderId, true);
		}
		
		loadingFolder = false;
	}
	
	/**
	 * Does not touch loadingFolder, unlike setFolderLoaded.
	 */
	public void setFolderUnloaded(String folderId)
	{
		if(folderId != null)
		{
			loadedFolders.remove(folderId);
		}
	}

	//--------------------------------------------------- public projectManager
	public LanguageSnapshot getProjectLanguage(	String languageCode,String countryCode)
	{
		// Missing and deleted languages are skipped. language is reset to null after each
		// non-match, so a non-matching last entry is not returned and the result is null when
		// nothing matches.
		LanguageSnapshot language = null;
		for (int i = 0; i < projectLanguages.size(); i++)
		{
			DataObject dataObject = DataController.getDataObject(projectLanguages.get(i));
			if (dataObject != null)
			{
				if(dataObject.getStatus() == Repository.DATA_STATE_DELETED)
				{
					continue;
				}

				language = (LanguageSnapshot) dataObject.getSnapshotData();

				if (languageCode.equals(language.getLanguageCode()) &&
						  countryCode.equals(language.getCountryCode()))
				{ 
					return language;
				}

				language = null;
			}
		}

		return language;
	}

	/**
	 * Example: "deDE" splits into language code "de" and country code "DE". Any length other than
	 * 4 returns null.
	 */
	public LanguageSnapshot getProjectLanguage(	String languageQuickCode)
	{
		// nicht vergessen quickCode = languagecode+countrycode
		if(languageQuickCode.length()!=4)
			return null;

		String languageCode = languageQuickCode.substring(0, 2);
		String countryCode = languageQuickCode.substring(2, 4);

		return getProjectLanguage(languageCode,countryCode);
	}


	public LanguageSnapshot getProjectLanguageFromId(String languageId)
	{
		DataObject dataObject = DataController.getDataObject(languageId);
		return (LanguageSnapshot) dataObject.getSnapshotData();

	}

	public String getSourceLanguageId()
	{
		return sourceLanguageId;
	}
	public String getSourceLanguageLanguageCode()
	{
		return sourceLanguageLanguageCode;
	}

	public String getSourceLanguageCountryCode()
	{
		return sourceLanguageCountryCode;
	}

	public String getSourceLanguageQuickCode()
	{
		return sourceLanguageQuickCode;
	}

	/**
	 * Returns null when the id is not managed, has no data object, or is marked deleted.
	 */
	public CustomFieldSnapshot getCustomField(String customId)
	{
		CustomFieldSnapshot customField = null;
		if (DataController.isDataObjectManaged(customId))
		{
			DataObject dataObject = DataController.getDataObject(customId);
			if (dataObject != null)
			{
				if(dataObject.getStatus() == Repository.DATA_STATE_DELETED)
				{
					return null;
				}

				customField = (CustomFieldSnapshot) dataObject.getSnapshotData();
			}
		}
		return customField;
	}
	
	/**
	 * Name matching ignores case, and the scan keeps going, so the last matching field wins.
	 * Deleted fields are not skipped.
	 */
	public CustomFieldSnapshot getCustomFieldByName(String customFieldName)
	{
		CustomFieldSnapshot customField = null;
		for (int i = 0; i < customFields.size(); i++)
		{
			String customId = customFields.get(i);
			DataObject dataObject = DataController.getDataObject(customId);
			if(dataObject != null)
			{
				if(dataObject.getDataName().equalsIgnoreCase(customFieldName))
				{
					customField = (CustomFieldSnapshot) dataObject.getSnapshotData();
				}
			}
		}
		return customField;
		
	}
	

	/**
	 * Findet rekursiv alle Knoten unter dem Parent mit dem angegebenen Datentyp.
	 */
	private void findDataIds(String dataId, byte dataTypeId, List<String> dataIdList)
	{

		DataObject dataObject = DataController.getDataObject(dataId);
		if(dataObject == null){
			return;
		}

		if (dataObject.getDataTypeId() == dataTypeId)
		{
			dataIdList.add(dataId);
		}

		Map<String, DataObject> children = dataObject.getChildren();
		if (children == null)
		{
			return;
		}

		// nach dem man das noch selbst geprüft hat prüfen ob die childs nun korrekt datentype sind!

		for (String id : children.keySet())
		{
			findDataIds(id, dataTypeId, dataIdList);
		}

	}
	
	/**
	 * Looks for string folders under the first text module when the project has one, otherwise
	 * directly under the project. Returns the id of the first folder whose FOLDER_SUB_TYPE equals
	 * the argument, or an empty string when none matches.
	 */
	public String getRootStringFolderId(byte folderSubtype)
	{
		DataObject projectDataObject = DataController.getDataObject(projectId);
		List<DataObject> listOfChildren = projectDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_MODULE_TEXT,null,false);
		if(listOfChildren.size()>0)	
		{
			DataObject moduleTextDataObject = listOfChildren.get(0);
			listOfChildren = moduleTextDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER,Repository.DATA_TYPE_ID_STRING,false);
		}
		else
		{
			listOfChildren = projectDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER,Repository.DATA_TYPE_ID_STRING,false);
		}
		
		for (int i = 0; i < listOfChildren.size(); i++)
		{
			DataObject folderObject =  listOfChildren.get(i);
			if(folderObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == folderSubtype){
				return folderObject.getDataId();				
			}
			 
		}
		return ""; 
	}
	
	public String getProjectId()
	{
		return projectId;
	}


	/**
	 * This and the following list getters return the live fields, so changes a caller makes alter
	 * the project's cached state directly.
	 */
	public List<String> getProjectLanguages()
	{
		return projectLanguages;
	}


	public List<String> getProjectFonts()
	{
		return projectFonts;
	}


	public List<String> getBuildGenerators()
	{
		return buildGenerators;
	}

	public List<String> getProjectExportTemplates()
	{
		return exportTemplates;
	}

	public List<String> getDialogueCharacters()
	{
		return dialogueCharacters;
	}


	public List<String> getStringTypes()
	{
		return stringTypes;
	}

	/**
	 * Returns the first string type whose STRING_TYPE value matches, or null when none does. Ids
	 * with no data object are skipped.
	 */
	public DataObject getStringType(Byte stringType)
	{

		for (int i = 0; i < stringTypes.size(); i++)
		{
			DataObject stringTypeDataObject =  DataController.getDataObject(stringTypes.get(i));
			if(stringTypeDataObject != null && stringTypeDataObject.getDataValueByte(Repository.STRING_TYPE) == stringType){
				return stringTypeDataObject;
			}

		}
		return null;
	}

	public List<String> getCustomFields()
	{
		return customFields;
	}

	public List<ProjectUser> getProjectUsers()
	{
		return projectUsers;
	}


	public List<ReservedToken> getReservedTokens()
	{
		return reservedTokens;
	}
	/**
	 * Changes only the local list. loadReservedTokens clears it and refills it from the server on
	 * every project update, so tokens added here are then replaced.
	 */
	public void addReservedToken(ReservedToken token)
	{
		reservedTokens.add(token);
	}
	/**
	 * Removes only the first token whose begin token equals the argument.
	 */
	public void removeReservedToken(String beginToken)
	{
		for (int i = 0; i < reservedTokens.size(); i++)
		{
			if(beginToken.equals(reservedTokens.get(i).getBeginToken()))
			{
				reservedTokens.remove(i);
				break;
			}
		}	
	}

	/**
	 * Ignores languages of other projects, and re-scans all languages only when the changed
	 * language is flagged as source.
	 */
	private void checkSourceLanguage(DataObject dataObject)
	{
		if(!projectId.equals(dataObject.getProjectId())){
			return;
		}

		LanguageSnapshot projectLanguage= (LanguageSnapshot) dataObject.getSnapshotData();
		if( projectLanguage.isSourceLanguage()  )
		{

			findSourceLanguageId();

		}

	}

	/**
	 * Invalidates the tree node for the folder so it is redrawn, then stores the new count.
	 */
	public void setStringFolderCount(String folderId, Integer counter)
	{
		ApplicationEngine.getDesktop().getTreeView().invalidateNode(folderId);
		stringFolderCounters.put(folderId,counter);
	}
	
	public Integer getStringFolderCount(String folderId)
	{	
		return stringFolderCounters.get(folderId);
	}
	
	
	/**
	 * Identifiers containing a counter variable are not indexed. Others are stored upper-cased
	 * both in the project-wide table and in the table of the string's parent folder.
	 */
	public void addStringIdentifier(String stringIdentifier, DataObject stringDataObject)
	{
    if(Variables.containsCounterVariable(stringIdentifier))
      return;

  	if(stringDataObject == null) {
  		return;
  	}
  	String stringId = stringDataObject.getDataId();
    String stringIdentifierUC = stringIdentifier.toUpperCase();
    stringIdentifiers.put(stringIdentifierUC, stringId);
	  
    String folderId = stringDataObject.getParentDataId();
    Map<String, String> folderMap = getAndCreateStringFolderMap(folderId);
    folderMap.put(stringIdentifierUC, stringId);
	}
	
	/**
	 * Lookup is by value, not by key: in each table, the first key that maps to this string's id
	 * is removed. The folder table is found through the string's current parent.
	 */
	public void removeStringIdentifier(DataObject stringDataObject)
	{
    if(stringDataObject == null)
      return;
    
    String stringId = stringDataObject.getDataId();
    
    Set<String> stringIdentifiersKeySet = stringIdentifiers.keySet();
    for(String key : stringIdentifiersKeySet)
    {
      String strId = stringIdentifiers.get(key);
      if(strId.equals(stringId))
      {
        stringIdentifiers.remove(key);
        break;
      }
    }

    String folderId = stringDataObject.getParentDataId();
    Map<String, String> folderMap = stringIdentifiersInFolder.get(folderId);
    if(folderMap != null)
    {
      Set<String> folderIdentifiersKeySet = folderMap.keySet();
      for(String key : folderIdentifiersKeySet)
      {
        String strId = folderMap.get(key);
        if(strId.equals(stringId))
        {
          folderMap.remove(key);
          break;
        }
      }
    }
	}

	/**
	 * The project table changes only when the new upper-cased key is absent: the old key pointing
	 * to this id is dropped and the new key added. Example: string S1 renamed from "hello" to
	 * "Bye" loses "HELLO" and gains "BYE". If the new key already belongs to another string, the
	 * table is left as is.
	 */
	private void updateStringIdentifier(String stringIdentifier, DataObject stringDataObject)
	{
    if(Variables.containsCounterVariable(stringIdentifier))
      return;

  	String stringId = stringDataObject.getDataId();
    String stringIdentifierUC = stringIdentifier.toUpperCase();
    if(!stringIdentifiers.containsKey(stringIdentifierUC))
    {
	    Set<String> stringIdentifiersKeySet = stringIdentifiers.keySet();
	    for(String key : stringIdentifiersKeySet)
	    {
	      String strId = stringIdentifiers.get(key);
	      if(strId.equals(stringId))
	      {
          stringIdentifiers.remove(key);
          break;
	      }
	    }
    
      stringIdentifiers.put(stringIdentifierUC, stringId);
    }

    String folderId = stringDataObject.getParentDataId();
    Map<String, String> folderMap = getAndCreateStringFolderMap(folderId);
    // Removes this string's id from every other folder's table, which covers a string that moved
    // folders. The comparison is by map identity.
    for(Map.Entry<String, Map<String, String>> entry : stringIdentifiersInFolder.entrySet())
    {
      if(entry.getValue() != folderMap)
        entry.getValue().values().remove(stringId);
    }
    // The same rename rule as the project table, applied to the string's current folder table.
    if(!folderMap.containsKey(stringIdentifierUC))
    {
      Set<String> folderIdentifiersKeySet = folderMap.keySet();
      for(String key : folderIdentifiersKeySet)
      {
        String strId = folderMap.get(key);
        if(strId.equals(stringId))
        {
          folderMap.remove(key);
          break;
        }
      }
      
      folderMap.put(stringIdentifierUC, stringId);
    }
	}
	
	//---------------------------------------------------- public projectEvents
	public void dataUpdated(DataObject dataObject)
	{
		if(!projectId.equals(dataObject.getProjectId()) && !projectId.equals(dataObject.getDataId())){
			return;
		}

		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE)
		{

			checkSourceLanguage(dataObject);
		}
		else if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_FONT)
		{
			// Pushes the font's binary definition and character definitions from its data fields
			// into its snapshot so the snapshot reflects the update.
			byte[] fontDefinition = dataObject.getDataField(Repository.FONT_DEFINITION).getValueBinary();
			String characterDefinitions = dataObject.getDataField(Repository.FONT_CHARACTER_DEFINITIONS).getValue();
			FontSnapshot font = (FontSnapshot) dataObject.getSnapshotData();
			font.setFontDefinition(fontDefinition, characterDefinitions);
		}
		else if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_PROJECT)
		{
			loadReservedTokens();
			stringIdentifiersMustBeUnique = dataObject.getDataValueBool(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE);
		}
		else if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
		{
		  /**
			 *  fall: FOlder move und parent folder ändert sich !
			 *  fall: Source Text ändert sich und ein neuer String identifier wird gesetzt
			 */
			String strIdentifier = dataObject.getDataName();
			updateStringIdentifier(strIdentifier, dataObject);
		}


	}


	/**
	 * Besides indexing strings and adding default columns for new languages and custom fields,
	 * this keeps the matching id list current through getDataIdList.
	 */
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
	{
		if(!projectId.equals(childDataObject.getProjectId())){
			return;
		}

		if (childDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE)
		{
			checkSourceLanguage(childDataObject);
			
			StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
			if(view != null){
				LanguageSnapshot snapshot =  (LanguageSnapshot) childDataObject.getSnapshotData();
				view.getDefaultColumnDefinitions().addLanguageDefaultColumnDefinition(snapshot.getQuickCode());
			}
		}
		else if (childDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
		{
		  String strIdentifier = childDataObject.getDataName();
			addStringIdentifier(strIdentifier, childDataObject);
			if(parentDataObject != null)
				ApplicationEngine.getDesktop().getTreeView().refreshNode(parentDataObject.getDataId());
		}
		else if (childDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_CUSTOM)
		{
			StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
			if(view != null){
				view.getDefaultColumnDefinitions().addCustomDefaultColumnDefinition(childDataObject.getDataId());
			}
		}
		
		List<String> list = getDataIdList(childDataObject);
		if (list != null)
		{
			// Removing before adding leaves exactly one entry for the id, placed at the end of the
			// list.
			list.remove(childDataObject.getDataId());
			list.add(childDataObject.getDataId());
		}

	}

	/**
	 * Any exception in this handler is caught and dropped, so a failing step silently skips the
	 * steps after it.
	 */
	public void dataDeleted(DataObject dataObject)
	{
		try
		{
			// Runs before the project check, so deleting a language or custom field of any project
			// makes the string view re-initialise on its next refresh.
			if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE || dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_CUSTOM)
			{
				StringCenterView stringCenterView = (StringCenterView)ApplicationEngine.getDesktop().getCenterView("StringCenterView");
				if(stringCenterView != null)
				{
					stringCenterView.setInitializeOnRefresh(true);
				}	
			}

			if(!projectId.equals(dataObject.getProjectId()))
			{
				return;			
			}
			
			List<String> list = getDataIdList(dataObject);
			if (list != null)
			{
				list.remove(dataObject.getDataId());
			}

			if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
			{
			  removeStringIdentifier(dataObject);
				// Refreshes the tree node of the deleted string's parent folder so the folder's
				// display reflects the removal.
				ApplicationEngine.getDesktop().getTreeView().refreshNode(dataObject.getParentDataObject().getDataId());
			}

		}
		catch (Exception e)
		{

		}


	}

	/**
	 * The id list is only touched when getDataIdList finds one, which requires the object to
	 * belong to this project. The id is then added only if it is not already present.
	 */
	public void dataMoved(DataObject dataObject)
	{
		// A string moved to another folder takes its identifier along to that folder's table.
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING && projectId.equals(dataObject.getProjectId()))
		{
			updateStringIdentifier(dataObject.getDataName(), dataObject);
		}

		List<String> list = getDataIdList(dataObject);
		if (list == null)
		{
			return;
		}

		if (dataObject.getProjectId().equals(projectId))
		{
			//Hat sich auf diesen Parent geändert
			if (!list.contains(dataObject.getDataId()))
				list.add(dataObject.getDataId());
		}
		else
		{
			list.remove(dataObject.getDataId());
		}

	}

	/**
	 * Maps a data type to the cached id list it belongs in. Returns null for objects without a
	 * project, objects of another project, and types that are not tracked.
	 */
	private List<String> getDataIdList(DataObject dataObject)
	{
		if (dataObject.getProjectId() == null)
		{
			return null;
		}

		if (!dataObject.getProjectId().equals(projectId))
		{
			return null;
		}

		if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_FONT)
		{
			return projectFonts;
		}
		else if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return projectLanguages;
		}
		else if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_CUSTOM)
		{
			return customFields;
		}
		else if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return stringTypes;
		}
		else if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return dialogueCharacters;
		}
		else if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return buildGenerators;
		}
		else if (dataObject.getDataTypeId() ==  Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return exportTemplates;
		}
		

		return null;
	}


	/**
	 * Returns false and shows a message box when there is no generator. Otherwise it returns the
	 * generator's own result.
	 */
	public boolean generateBuildData()
	{
	  boolean result = false;
    if(buildGenerator != null)
    {
      result = buildGenerator.generateBuildExport(false);
    }
    else
    {
      ApplicationEngine.getDesktop().outputMessageBox("Build failed", "Project has no active build generator!");
    }
    return result;
	}
	
	public String getBuidExporterName()
	{
	  return buidExporterName;
	}
	
  public String getBuidExporterPath()
  {
      return buidExporterPath;
  }

  
	/**
	 * Read fresh from the project data object on each call rather than cached.
	 */
	public int getRetranslationOption()
	{
  	DataObject dataObject =  DataController.getDataObject(projectId);	
  	return dataObject.getDataValueInt(Repository.PROJECT_RETRANSLATION_OPTION);
	}


  public boolean isLoadAllEnabled()
  {
      return loadAll;
  }

  public boolean isBuidAutomaticEnabled()
  {
      return buidAutomatic;
  }
  
  public boolean stringIdentifiersMustBeUnique()
  {
  	return stringIdentifiersMustBeUnique;
  }

	/**
	 * Clears first, then sends a GET for ReservedToken rows filtered by project id. If execution
	 * fails, the result messages are output and the list stays empty.
	 */
	private void loadReservedTokens()
	{
		reservedTokens.clear();
		
	  MapleDataset dataset;
	  MapleResultset resultset;
	  MapleStatement statement;
	  MapleExecution execution;

	  
	  ServerConnection connection = DataController.getDataObject(projectId).getConnectionManager().getConection();
	  execution = connection.createExecution();
	  statement = execution.createStatement();
	  statement.setStatementType(MapleStatement.StatementTypes.GET);
	  statement.setObjectName("ReservedToken");
	  statement.createWhereField(Repository.PROJECT_ID,projectId);
	  boolean result =connection.executeStatement(execution);
	  if(!result)
	  {
		  ApplicationEngine.getOutputter().outputResultMessages(execution);
	    return;
	  }
	  resultset = execution.firstResultset();
	  List<MapleDataset> datasets = resultset.getDatasets();
	  for (int i = 0; i < datasets.size(); i++)
	  {
	    dataset =  datasets.get(i);
	    String beginToken = dataset.getDataField(Repository.RESERVED_TOKEN_BEGINTOKEN).getValue();
	    String endToken= dataset.getDataField(Repository.RESERVED_TOKEN_ENDTOKEN).getValue();
	    int defaultLength = dataset.getDataField(Repository.RESERVED_TOKEN_DEFAULT_LENGTH).getValueInt();
	    int defaultPixelWidth = dataset.getDataField(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH).getValueInt();
	    String description = dataset.getDataField(Repository.RESERVED_TOKEN_DESCRIPTION).getValue();

	    reservedTokens.add(new ReservedToken(beginToken, endToken, defaultLength, defaultPixelWidth,description));
	  }

	}
	
	/**
	 * Any previous BuildGenerator has its timer stopped and is dropped. An active generator
	 * defined in the project data wins; otherwise the locally configured exporter name is matched
	 * ignoring case, e.g. "csv_exporter" gives a comma-separated exporter and "SKV_Exporter" a
	 * semicolon one. An unknown name leaves no generator. Each created generator switches on
	 * listening to all data changes.
	 */
	public void createBuildGenerator() {
		if(buildGenerator != null) {
			if(buildGenerator instanceof BuildGenerator)
				((BuildGenerator)buildGenerator).stopBuildTimer();
			buildGenerator = null;
		}
		
		// Use the active BuildGenerator if one exists, otherwise the locally configured exporter
		BuildGeneratorSnapshot projectBuildGenerator = getActiveBuildGenerator();
		if(projectBuildGenerator != null) {
			buildGenerator = new BuildGenerator(projectId);
			// The generator is started only when its snapshot enables automatic builds.
			if(projectBuildGenerator.isAutomaticBuildEnabled())
				((BuildGenerator)buildGenerator).start();
			ApplicationEngine.setListenToAllDataChangesEnabled(true);
		} else if(buidExporterName != null) {
			if(buidExporterName.equalsIgnoreCase("XNA_Exporter")) {
				buildGenerator = new StringExporterXNA(projectId, buidAutomatic, buidExporterPath);
				ApplicationEngine.setListenToAllDataChangesEnabled(true);
			} else if(buidExporterName.equalsIgnoreCase("INT_Exporter")) {
				buildGenerator = new StringExporterINT(projectId, buidAutomatic, buidExporterPath);
				ApplicationEngine.setListenToAllDataChangesEnabled(true);
			} else if(buidExporterName.equalsIgnoreCase("Fastlane_BinaryExporter")) {
				buildGenerator = new StringExporterAtodBinary(projectId, buidAutomatic, buidExporterPath);
				ApplicationEngine.setListenToAllDataChangesEnabled(true);
			} else if(buidExporterName.equalsIgnoreCase("CSV_Exporter")) {
				buildGenerator = new StringExporterCSV(projectId, buidAutomatic, buidExporterPath, ",");
				ApplicationEngine.setListenToAllDataChangesEnabled(true);
			} else if(buidExporterName.equalsIgnoreCase("SKV_Exporter")) {
				buildGenerator = new StringExporterCSV(projectId, buidAutomatic, buidExporterPath, ";");
				ApplicationEngine.setListenToAllDataChangesEnabled(true);
			} else {
				buildGenerator = null;
			}
		} else {
			return;
		}
	}
	
	/**
	 * Stops any current BuildGenerator, then creates and starts a new one from
	 * getActiveBuildGenerator. It does this whether or not automatic build is enabled, and always
	 * enables listening to all data changes.
	 */
	public void setActiveBuildGenerator(String buildGeneratorId)
  {
    if(buildGenerator != null)
    {
      if(buildGenerator instanceof BuildGenerator)
        ((BuildGenerator)buildGenerator).stop();
    }

    BuildGeneratorSnapshot projectBuildGenerator = getActiveBuildGenerator();
    if(projectBuildGenerator != null)
    {
      buildGenerator = new BuildGenerator(projectId);
      ((BuildGenerator)buildGenerator).start();
    }
    
    ApplicationEngine.setListenToAllDataChangesEnabled(true);
  }
	
  /**
   * Among activated generators with snapshots, one marked as local settings is preferred over a
   * shared one. Within each group, the last one in the list wins. Example: active shared A, active
   * local B, active shared C gives B; without B it gives C. Returns null when none is activated.
   */
  public BuildGeneratorSnapshot getActiveBuildGenerator()
  {
    BuildGeneratorSnapshot buildGenerator = null;
    BuildGeneratorSnapshot localBuildGenerator = null;

    List<DataObject> buildGenerators = DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_BUILD_GENERATOR);
	  for(int i = 0; i < buildGenerators.size(); i++)
	  {    
	    DataObject dataObject = buildGenerators.get(i);
      BuildGeneratorSnapshot bgs = (BuildGeneratorSnapshot) dataObject.getSnapshotData();
      if(bgs != null)
      {
	      if(bgs.isActivated() && bgs.isLocalSettings())
	      {
	        localBuildGenerator = bgs;
	      }
      	else if(bgs.isActivated())
	      {
          buildGenerator = bgs;
	      }
      }
	  }

	  if(localBuildGenerator != null)
      return localBuildGenerator;
    
	  return buildGenerator;
  }
  
  /**
   * Loads the project's user list first, then fills both string identifier tables from the server.
   */
  public void loadProjectSettings(ConnectionManager connectionManager)
  {
      // STEP 1 : Load Data Relations between User and Project
      loadProjectUserRelations(connectionManager);
      
      // STEP 2 : Load String Identifiers in Project
      loadProjectStringIdentifiers(connectionManager);
  }
  
  /**
   * For every folder subtype index, it makes sure the selected template is one the user can
   * access, falling back to the first one, and collects all accessible template ids.
   * removeNonexistingViewTemplateColumns then prunes stored column settings for templates no
   * longer in that set.
   */
  private void loadProjectViewTemplates()
  {
		Map<String, Boolean> templateIdMap = new HashMap<String, Boolean>();

  	for(byte dataType=0; dataType < Repository.FOLDER_SUB_TYPE_NAMES.length; dataType++) {
  		String[] templateIds = ViewTemplateManager.getViewTemplates(projectId, dataType);
  		if(templateIds.length>0)
  		{
  			String currTemplate = ViewTemplateManager.getSelectedViewTemplateId(projectId, dataType);
  			
  			if(currTemplate.equals("") || !templateExists(templateIds, currTemplate))
  				ViewTemplateManager.saveSelectedViewTemplateId(projectId, dataType, templateIds[0]);
  			
  			for(int i=0; i<templateIds.length; i++) {
  				templateIdMap.put(templateIds[i], true);
  			}
  		} else {
  			System.err.println("Warning: User has no accessible View Templates for Folder Type "+dataType+"!");
  		}
  	}
  	removeNonexistingViewTemplateColumns(templateIdMap);
  }
  
	/**
	 * Only children named exactly "Columns_<templateId>" are considered. Example: "Columns_T1" is
	 * removed when T1 is not accessible, while "Columns_a_b" splits into three parts and is kept.
	 * Settings are saved only when something was removed.
	 */
	private void removeNonexistingViewTemplateColumns(Map<String, Boolean> templateIdMap)
	{
		String viewPath = "Projects/Project_"+projectId+"/"+"StringCenterView";
		Element columnsElement = ApplicationEngine.getUserConfig().getSettingElement(null, viewPath);
		if(columnsElement == null)
			return;
		
		boolean dataChanged = false;
		List<Element> children = columnsElement.getChildren();
		for(int i=0; i<children.size(); i++) {
			Element child = children.get(i);

			String[] nameAndTemplateId = child.getName().split("_");
			if(nameAndTemplateId.length == 2 && nameAndTemplateId[0].equals("Columns")) {
				if(templateIdMap.get(nameAndTemplateId[1]) == null) {
					columnsElement.removeContent(child);
					// the children list is live, so stay at the same index
					i--;
					dataChanged = true;
				}
			}
		}
		if(dataChanged)
			ApplicationEngine.getUserConfig().saveSettings();
	}
  
  private boolean templateExists(String[] templateIds, String currTemplate)
  {
  	for(int i=0; i< templateIds.length; i++) {
  		if(currTemplate.equals(templateIds[i]))
  			return true;
  	}
  	return false;
  }
  
  /**
   * The server task returns one packed text value in the first dataset. Entries are split on one
   * separator character and each entry into identifier, string id and folder id on a second.
   * Entries with fewer than three fields throw and are skipped. Unlike addStringIdentifier, no
   * counter-variable filtering is applied here.
   */
  private void loadProjectStringIdentifiers(ConnectionManager connectionManager)
  {
    MapleExecution execution;
    MapleStatement statement;
    MapleResultset resultset;
    MapleDataset dataset;
    
    ServerConnection connection = connectionManager.getConection();
    execution = connection.createExecution();
    statement = execution.createStatement();
    statement.setStatementType(MapleStatement.StatementTypes.TASK);
    statement.setTaskName("GetStringIdentifiersInProject");
    statement.setObjectName("String");
    statement.setObjectFields(null);
    statement.createWhereField(Repository.PROJECT_ID, projectId);
    if(connection.executeStatement(execution))
    {
      resultset = execution.firstResultset();
      if(resultset!=null)
      {
        dataset = resultset.getDatasets().get(0);
        String stringIds = dataset.getDataField(Repository.STRING_IDENTIFIER_NAME.getName()).getValue();
        if(!stringIds.equals(""))
        {
          String[] identifiers = stringIds.split('\u00a7'+"");
          for(int i=0; i< identifiers.length; i++)
          {
            try{
              String[] data = identifiers[i].split('\u00a4'+"");
              String stringIdentifier = data[0];
              String stringId = data[1];
              String folderId = data[2];
              
              String stringIdentifierUC = stringIdentifier.toUpperCase();

              stringIdentifiers.put(stringIdentifierUC, stringId);
              
              Map<String, String> folderMap = getAndCreateStringFolderMap(folderId);
              folderMap.put(stringIdentifierUC, stringId);
            }
            catch(Exception e){}
          }
        }
      }
    }
    
  }
  
  /**
   * Replaces projectUsers with a new list. A fixed administrator id gets a fixed display name,
   * while every other user's name is read from its data object. The list is sorted by
   * ProjectUser's natural order.
   */
  private void loadProjectUserRelations(ConnectionManager connectionManager)
  {
    Debug.output("TaskLoadProject", "Loading Project Settings...");

    MapleExecution execution;
    MapleStatement statement;
    MapleResultset resultset;
    MapleDataset dataset;
    
    projectUsers = new ArrayList<ProjectUser>();

    ServerConnection connection = connectionManager.getConection();
    execution = connection.createExecution();
    statement = execution.createStatement();
    statement.setStatementType(MapleStatement.StatementTypes.TASK);
    statement.setTaskName("GetProjectsUsers");
    statement.setObjectName("ProjectRelation");
    statement.setObjectFields(null);
    statement.createWhereField(Repository.PROJECT_ID, projectId);
    if(connection.executeStatement(execution))
    {
      resultset = execution.firstResultset();
      if(resultset!=null)
      {
        for(int i=0; i< resultset.getDatasets().size(); i++)
        {
          dataset = resultset.getDatasets().get(i);
          String userId = dataset.getDataField(Repository.USER_ID.getName()).getValue();
          String userName = "";
          if(userId.equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD"))
          {
            userName = "System Administrator";
          }
          else
          {
            userName = DataController.getDataObject(userId).getDataName();
          }
          ProjectUser projectUser = new ProjectUser(userId, userName);
          projectUsers.add(projectUser);
        }
        
        Collections.sort(projectUsers);
      }
    }
  }
  
  /**
   * Creates the project's settings element carrying the project name and saves the user
   * configuration immediately.
   */
  private Element createDefaultLocalSettings(String projectName)
  {
  	UserConfig userConfig = ApplicationEngine.getUserConfig();
  	Element projectElement = userConfig.setSettingAttribute("Projects/Project_"+projectId, "name", projectName);
		userConfig.saveSettings();
		return projectElement;
  }
  
  /**
   * Does nothing when the project has no data object; a missing settings element is created with
   * defaults. Automatic build is on only when the setting equals "true", ignoring case. The
   * user-wide never-cache setting overrides loadAll, and listening to all data changes is enabled
   * when either loadAll or automatic build is on.
   */
  public void loadLocalSettings()
  {
  	UserConfig userConfig = ApplicationEngine.getUserConfig();
  	DataObject dataObject = DataController.getDataObject(projectId);
	  if(dataObject == null) { 
	  	return;
	  }
	  
	  Element projectElement = userConfig.getSettingElement(null, "Projects/Project_"+projectId);
	  if(projectElement == null)
	  {
	  	projectElement = createDefaultLocalSettings(dataObject.getDataName());
	  }

	  // Load Build Exporter
    buidExporterName = userConfig.getSetting(projectElement, "BuildExporter/Exporter");
    buidExporterPath = userConfig.getSetting(projectElement, "BuildExporter/ExportPath");
    String strBuidAutomatic = userConfig.getSetting(projectElement, "BuildExporter/BuildAutomatic");
    buidAutomatic = strBuidAutomatic.equalsIgnoreCase("true");


    // Finally Check Global Never Cache Setting
	  String strNeverLoadAll = userConfig.getSetting("User/NeverCacheAllProjectData");
	  if(strNeverLoadAll.equalsIgnoreCase("true"))
	  	loadAll = false;

	  if(loadAll || buidAutomatic) {
		  ApplicationEngine.setListenToAllDataChangesEnabled(true);
	  }
  }
}
