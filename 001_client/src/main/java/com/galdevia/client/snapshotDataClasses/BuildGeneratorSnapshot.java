package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.BuildGeneratorData;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Snapshot data class for build generator data
 * Handles reading and writing of settings to local user config, so this
 * can be used as a straight replacement for the build generator ConfigData object
 * @see BuildGeneratorData
 */
public class BuildGeneratorSnapshot extends SnapshotData {
	
	/**
	 * Default character set if build generator is configured incorrectly
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";
	
	/**
	 * True if the build generator is active, false otherwise
	 */
	private Boolean activated = false;
	
	/**
	 * The path that should be used when generating build files
	 */
	private String outputPath = "";
	
	/**
	 * The type of build files that should be generated
	 */
	private Integer outputFileType = Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT;
	
	/**
	 * Character set for output files
	 */
	private String charset = DEFAULT_CHARSET;
	
	/**
	 * Name of the execute file to be called when a build file is generated
	 */
	private String execFilePath = "";
	
	/**
	 * List of parameters to be passed to the executable file
	 */
	private String execFileParams = "";
	
	/**
	 * If true, local settings will be loaded and saved in local user config,
	 * otherwise they will be loaded and saved from the server.
	 */
	private Boolean localSettings = false;
	
	/**
	 * Flag to enable or disable automatic build.
	 * If true the build generator will automatically build files
	 * after a specified period of time.
	 */
	private Boolean automaticBuildEnabled = false;
	
	/**
	 * The build frequency is a number that will
	 * trigger the build process if this number of strings
	 * are changed, or a number of minutes has passed since last build,
	 * depending on the Frequence Type selected.
	 */
	private Integer buildFrequency = 5;
	
	/**
	 * 1= Number of strings,
	 * 2= Number of minutes 
	 */
	private Integer frequencyType = 1;

	/**
	 * Constructor
	 * @param dataObject the data object in the data controller that the snapshot data belongs to
	 */
	public BuildGeneratorSnapshot(DataObject dataObject) {
		// The empty BuildGeneratorData passed here is the declaration for this snapshot; the
		// settings fields below start at their initialisers until populateFromDataSet runs.
		super(dataObject, new BuildGeneratorData());
		
	}
	
	/**
	 * Populate the snapshot data with the dataset provided
	 * @param dataset a dataset to be used for populating
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataset) {
		super.populateFromDataSet(dataset);
		
		// Server fields must be filled first, because loadLocalSettings reads them from dataFields
		// when local settings are off. Passing false lets the stored LocalSettings flag decide
		// which source wins.
		loadLocalSettings(false);
	}
	
	/**
	 * Return the id of the data of the build generator
	 * @return the id of the data of the build generator
	 */
	public String getBuildGeneratorId() {
		return dataObject.getDataId();
	}
	
	/**
	 * Will return true if local settings are used for build generator,
	 * false if settings are used from the server. This value can be false
	 * even if the build generator is not activated.
	 * @return true if local settings are used, false otherwise
	 */
	public boolean isLocalSettings() {
		return localSettings.booleanValue();
	}
	
	/**
	 * Set if local settings should be used for build generator.
	 * This will not automatically load settings from local or server.
	 * @param enabled if true local setting should be used, false if server setting should be used
	 */
	public void setLocalSettings(boolean enabled) {
		this.localSettings = Boolean.valueOf(enabled);
	}
	
	/**
	 * True if the build generator is active, false otherwise
	 * @return whether or not build generator is active 
	 */
	public boolean isActivated() {
		return activated.booleanValue();
	}
	
	/**
	 * Set the build generator to active or inactive
	 * @param activated if true the build generator will be active, false otherwise
	 */
	public void setActivated(boolean activated) {
		this.activated = Boolean.valueOf(activated);
	}
	
	/**
	 * @return True if automatic build is enabled
	 */
	public boolean isAutomaticBuildEnabled() {
		return (this.automaticBuildEnabled.booleanValue());
	}
	
	/**
	 * Sets automatic build status (true = on, false = off)
	 * @param autoBuildEnabled True if auto build is to be enabled
	 */
	public void setAutomaticBuildEnabled(boolean autoBuildEnabled) {
		this.automaticBuildEnabled = autoBuildEnabled;
	}
	
	/**
	 * Returns the folder/file path where the output files
	 * are generated.
	 * @return Build output path
	 */
	public String getOutputPath() {
		return this.outputPath;
	}
	
	/**
	 * Sets the folder/file path where the output files
	 * are generated.
	 * @param outputPath Build output path
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	/**
	 * Returns the type of build files that should be generated
	 * upon building
	 * @return build file type 
	 */
	public int getOutputFileType() {
		return this.outputFileType.intValue();
	}

	/**
	 * Set the type of build files that should be generated
	 * @param outputFileType build file type
	 */
	public void setOutputFileType(int outputFileType) {
		this.outputFileType = Integer.valueOf(outputFileType);
	}
	
	/**
	 * Returns the name and path of the executable
	 * build file.
	 * @return execFilePath
	 */
	public String getExecFilePath() {
		return this.execFilePath;
	}
	
	/**
	 * Sets the name and path of the executable
	 * build file.
	 * @param execFilePath Executable build file name and path
	 */
	public void setExecFilePath(String execFilePath) {
		this.execFilePath = execFilePath;
	}
	
	/**
	 * @return Parameters to pass to the executable build
	 * file.
	 */
	public String getExecFileParams() {
		return this.execFileParams;
	}
	
	/**
	 * Set the parameters to pass to the executable build
	 * file.
	 * @param execFileParams Parameters for executable
	 */
	public void setExecFileParams(String execFileParams) {
		this.execFileParams = execFileParams;
	}
	
	/**
	 * Get the set character set
	 * @return Build export character set
	 */
	public String getCharset() {
		return this.charset;
	}
	
	/**
	 * Set the character set.
	 * @param charset Build export character set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	/**
	 * Returns the number of strings/minutes before a build
	 * is automatically triggered
	 * @return buildFrequency build trigger number
	 */
	public Integer getBuildFrequency() {
		return this.buildFrequency;
	}
	
	/**
	 * Sets the number of strings/minutes before a build
	 * is automatically triggered
	 * @param buildFrequency The build trigger number
	 */
	public void setBuildFrequency(Integer buildFrequency) {
		this.buildFrequency = buildFrequency;
	}
	
	/**
	 * Returns the number of minutes or trigger string count
	 * @return frequencyType Trigger type switch (1 = string count, 2 = minutes)
	 */
	public Integer getFrequencyType() {
		return this.frequencyType;
	}
	
	/**
	 * Sets the number of minutes or trigger string count
	 * @param frequencyType Trigger type switch (1 = string count, 2 = minutes)
	 */
	public void setFrequencyType(Integer frequencyType) {
		this.frequencyType = frequencyType;
	}
	
	/**
	 * Load build generator settings from the local user config file
	 * into the snapshot data. If local settings are not enabled, the build
	 * settings are taken from the server data instead.
	 * @param ignoreUseLocalSettings If set to true, the stored "LocalSettings" value
	 * is not read, and the current local settings flag is used.
	 */
	public void loadLocalSettings(boolean ignoreUseLocalSettings) { 
		// let's get the user config
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		
		// let's get the current build generator from user config
		Element buildGeneratorsElement = getBuildGeneratorsElement();
		
		// do we have any local data setup?
		if (buildGeneratorsElement == null) {
			// No project node in user config means nothing is read from user config; the server
			// values are still loaded when local settings are off.
			if (!this.localSettings) {
				loadServerSettings();
			}
			return;
		}
		
		// get the build generator element
		Element buildGenerator = this.getBuildGeneratorElement(buildGeneratorsElement);
		
		// do we have the 'use local config' value?
		if (!ignoreUseLocalSettings) {
			// buildGenerator can be null here when no entry carries this generator's id. The same
			// call is made with a null parent below and in getBuildGeneratorsElement.
			Element setting = userConfig.getSettingElement(buildGenerator, "LocalSettings");
			if (setting != null) {
				// With ignoreUseLocalSettings true this read is skipped, so a flag just changed
				// through setLocalSettings chooses the branch below.
				this.localSettings = StringUtility.stringToBoolean(setting.getText());
			}
		}
		
		// are local settings enabled?
		if (this.localSettings) {
			// is there something in the user config?
			if (buildGenerator == null) {
				// Local mode with no stored entry returns before the automatic build settings are
				// read, so all fields stay as they were.
				return;
			}
			
			// yes there is :-)
			// let's load the values
			Element setting = userConfig.getSettingElement(buildGenerator, "Activated");
			// Each missing element leaves its field unchanged, so a partial entry mixes stored
			// values with current ones.
			if (setting != null) {
				this.activated = StringUtility.stringToBoolean(setting.getText());
			}
			setting = userConfig.getSettingElement(buildGenerator, "OutputPath");
			if (setting != null) {
				this.outputPath = setting.getText();
			}
			setting = userConfig.getSettingElement(buildGenerator, "OutputFileType");
			if (setting != null) {
				this.outputFileType = StringUtility.stringToInteger(setting.getText());
			}
			setting = userConfig.getSettingElement(buildGenerator, "Charset");
			if (setting != null) {
				this.charset = setting.getText();
				// An empty Charset falls back to UTF-8. A missing Charset element keeps whatever
				// charset was already set.
				if (this.charset.equals("")) {
					this.charset = DEFAULT_CHARSET;
				}
			}
			setting = userConfig.getSettingElement(buildGenerator, "ExecFilePath");
			if (setting != null) {
				this.execFilePath = setting.getText();
			}
			setting = userConfig.getSettingElement(buildGenerator, "ExecFileParams");
			if (setting != null) {
				this.execFileParams = setting.getText();
			}
		} else {
			// no local settings :-(
			// so load data from the server
			loadServerSettings();
		}
		
		// Automatic build settings are always taken from user config, whichever branch ran, to
		// match saveLocalSettings, which always writes them.
		Element setting = userConfig.getSettingElement(buildGenerator, "AutomaticBuild");
		if (setting != null) {
			this.automaticBuildEnabled = StringUtility.stringToBoolean(setting.getText());
		}
		setting = userConfig.getSettingElement(buildGenerator, "BuildFrequency");
		if (setting != null) {
			this.buildFrequency = StringUtility.stringToInteger(setting.getText());
		}
		setting = userConfig.getSettingElement(buildGenerator, "FrequencyType");
		if (setting != null) {
			this.frequencyType = StringUtility.stringToInteger(setting.getText());
		}
	}
	
	/**
	 * Copy the build settings from the server data fields into the snapshot data
	 */
	private void loadServerSettings() {
		this.activated = this.dataFields.getValueBool(Repository.BUILD_GENERATOR_ACTIVE);
		this.outputPath = this.dataFields.getValue(Repository.BUILD_GENERATOR_OUTPUT_PATH);
		this.outputFileType = this.dataFields.getValueInt(Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE);
		this.charset = this.dataFields.getValue(Repository.BUILD_GENERATOR_CHARSET);
		this.execFilePath = this.dataFields.getValue(Repository.BUILD_GENERATOR_EXEC_FILE_PATH);
		this.execFileParams = this.dataFields.getValue(Repository.BUILD_GENERATOR_EXEC_FILE_PARAMS);
	}
	
	/**
	 * Save build generator settings to to the local user config file
	 */
	public void saveLocalSettings() {
		// let's get the user config
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		
		// let's get the current build generator from user config
		Element buildGeneratorsElement = getBuildGeneratorsElement();
		if (buildGeneratorsElement == null) {
			return;
		}
		
		// get the build generator element
		Element buildGenerator = this.getBuildGeneratorElement(buildGeneratorsElement);
		// remove buildgenerator from config
		if (buildGenerator != null) { 
			// The old entry is dropped so that saving replaces it. Otherwise a second element with
			// the same Id would be appended, and lookup only ever finds the first.
			buildGeneratorsElement.getChildren().remove(buildGenerator);
		}
		
		// create new buildgenerator text, and set values
		buildGenerator = new Element("BuildGenerator");
		// The entry is rebuilt from scratch. The Id element is what getBuildGeneratorElement
		// matches on when loading.
		Element setting = new Element("Name");
		setting.setText(dataObject.getDataName());
		buildGenerator.addContent(setting);
		setting = new Element("Id");
		setting.setText(dataObject.getDataId());
		buildGenerator.addContent(setting);
		setting = new Element("LocalSettings");
		// Boolean.toString writes "true" or "false", which loadLocalSettings reads back through
		// stringToBoolean.
		setting.setText(this.localSettings.toString());
		buildGenerator.addContent(setting);
		// The six build settings are stored only in local mode. In server mode the entry holds
		// just Name, Id, LocalSettings and the automatic build settings.
		if (this.localSettings) {
			setting = new Element("Activated");
			setting.setText(this.activated.toString());
			buildGenerator.addContent(setting);
			setting = new Element("OutputPath");
			setting.setText(this.outputPath);
			buildGenerator.addContent(setting);
			setting = new Element("OutputFileType");
			setting.setText(this.outputFileType.toString());
			buildGenerator.addContent(setting);
			setting = new Element("Charset");
			setting.setText(this.charset);
			buildGenerator.addContent(setting);
			setting = new Element("ExecFilePath");
			setting.setText(this.execFilePath);
			buildGenerator.addContent(setting);
			setting = new Element("ExecFileParams");
			setting.setText(this.execFileParams);
			buildGenerator.addContent(setting);
		}
		setting = new Element("AutomaticBuild");
		setting.setText(this.automaticBuildEnabled.toString());
		buildGenerator.addContent(setting);
		setting = new Element("BuildFrequency");
		setting.setText(this.buildFrequency.toString());
		buildGenerator.addContent(setting);
		setting = new Element("FrequencyType");
		setting.setText(this.frequencyType.toString());
		buildGenerator.addContent(setting);

		// add the element to the config settings
		buildGeneratorsElement.addContent(buildGenerator);
		
		// and save config
		userConfig.saveSettings();
		
		// set this as the active build generator of the project,
		// or update the active build generator flag if it has been deactivated.
		if (this.activated) {
			// This runs after the config is written. An active generator becomes the project's
			// active one; otherwise only the project-wide flag is refreshed.
			ProjectManager.getProject(dataObject.getProjectId()).setActiveBuildGenerator(dataObject.getDataId());
		} else {
			ProjectManager.setActiveBuildGeneratorFlag();
		}
	}
	
	/**
	 * Gets a list of build file template snapshot data objects
	 * This list will contain the build templates that are available through
	 * the data controller as child elements of the build generator snapshot data,
	 * and the listed template ids that are managed in the data controller
	 * @return list of build file template snapshot data objects
	 */
	public List<BuildFileTemplateSnapshot> getBuildFileTemplates() {
		// get all build file templates that are children of the data object of the build generator
		List<BuildFileTemplateSnapshot> buildFileTemplates = new ArrayList<BuildFileTemplateSnapshot>();

		// get any build file templates that are children in the data controller
		Map<String, DataObject> fileTemplateObjects = this.dataObject.getChildren();
		// A null child map skips straight to the templates listed by id.
		if (fileTemplateObjects != null) {
			// add these templates to the list
			Iterator<String> itemIterator = fileTemplateObjects.keySet().iterator();
			DataObject dataObject;
			BuildFileTemplateSnapshot bfts;
			while (itemIterator.hasNext()) {
				String dataId = itemIterator.next();
				dataObject = fileTemplateObjects.get(dataId);
				// Every child is cast to BuildFileTemplateSnapshot; a child with another snapshot
				// type throws ClassCastException.
				bfts = (BuildFileTemplateSnapshot)dataObject.getSnapshotData();
				buildFileTemplates.add(bfts);
			}
		}
		
		// now we also need to get the templates listed by id in the build generator
		String buildFileTemplateIds = this.dataObject.getDataField(Repository.BUILD_GENERATOR_BUILD_FILE_TEMPLATE_IDS).getValue();
		if (buildFileTemplateIds.length() > 0) {
			// put the ids in an array
			String[] templateArray = buildFileTemplateIds.split("¤");
			// The ids are split on ¤. Ids not managed by the DataController are skipped silently,
			// and a template that is both a child and listed appears twice.
			for (int i=0;i<templateArray.length;i++) {
				// get the id
				String templateId = templateArray[i];
				
				// is this build file template managed in the data controller?
				if (DataController.isDataObjectManaged(templateId)) {
					// yes, so let's get it from there
					DataObject dataObject = DataController.getDataObject(templateId);
					BuildFileTemplateSnapshot bfts = (BuildFileTemplateSnapshot)dataObject.getSnapshotData();
					buildFileTemplates.add(bfts);
				}
			}
			
			// Both return paths hand back the same list.
			return buildFileTemplates;
		}
		return buildFileTemplates;
	}
	
	/**
	 * Get the list of build generators node in the config xml structure. If the list doesn't exist
	 * it will be created.
	 * @return the list of build generators in user config xml structure, for the current project
	 */
	private Element getBuildGeneratorsElement() {
		// let's get the user config
		UserConfig userConfig = ApplicationEngine.getUserConfig();

		// get the "Projects/Project_<projectid>" node
		String configPath = "Projects/Project_"+dataObject.getProjectId();
		
		// this returns the project setting element
		Element projectElement = userConfig.getSettingElement(null, configPath);
		// Callers treat null as "nothing to load or save". When the project node exists,
		// BuildGenerators is created, so even a load can add an empty node to the in-memory
		// config.
		if (projectElement == null) {
			// Nuts... do a null return
			return null;
		}
		
		// get the build generators element for this project, or create if not exists
		return userConfig.getOrCreateSettingElement(projectElement, "BuildGenerators");
	}
	
	/**
	 * Get build generator element.<br>
	 * Returns null if no build generator was found for this id.
	 * @param buildGeneratorsElement the list of build generators
	 */
	private Element getBuildGeneratorElement(Element buildGeneratorsElement) {

		// let's get the user config
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		
		// we start by looking for the build generator in the xml structure
		Element matchingBuildGenerator = null;
		Element buildGenerator;
		Element elementId;
		String id;
		List<?> buildGenerators = buildGeneratorsElement.getChildren();
		// This is a linear scan in which entries without an Id are ignored and the first match
		// wins. It returns null if nothing matches.
		for (int i=0;i<buildGenerators.size();i++) {
			// This build generator
			buildGenerator = (Element)buildGenerators.get(i);
			
			// Do we have a setting value for id here?
			elementId = userConfig.getSettingElement(buildGenerator, "Id");
			if (elementId != null) {
				id = elementId.getText();
				// is this the ID we're looking for?
				if (id.equals(this.dataObject.getDataId())) {
					// yes!
					matchingBuildGenerator = buildGenerator;
					break;
				}
			}
		}
		return matchingBuildGenerator;
	}
	
	/**
	 * <B>Only for server side paste purpose</B><br>
	 * Attempts to paste the current data object into the specified target.
	 * This function can be executed if the current data object belongs to a group
	 * that also contains all the objects in the copyBuffer list.
	 * 
	 * @param targetDataObject the requested target for pasting the data object
	 * @return Returns true if successful, false otherwise
	 */
	@Override
	public boolean paste(DataObject targetDataObject, List<DataObject> copyBuffer) {
		// Pastes without asking the user, and passes no new name.
		return serverPaste(targetDataObject, copyBuffer, true, null);
	}
}
