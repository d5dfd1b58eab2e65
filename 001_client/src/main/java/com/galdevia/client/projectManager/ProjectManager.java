/*
 * Keeps a static registry of Project objects keyed by project id, starts project loads through
 * TaskLoadProject, tracks which project is active from the selected DataObject, and maps data type
 * ids to snapshot classes. The registry, the loadingProject flag and activeProject are shared
 * static state. loadProject sets loadingProject, and it stays set until setProjectLoaded clears
 * it, which TaskLoadProject.taskFinished does on both success and failure. initializeProject and
 * getProject rely on the project having been registered first by loadProject or createProject.
 */
package com.galdevia.client.projectManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.projectManager.tasks.TaskLoadProject;
import com.galdevia.client.snapshotDataClasses.AudioEffectChainSnapshot;
import com.galdevia.client.snapshotDataClasses.BuildFileTemplateSnapshot;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.snapshotDataClasses.ContentSnapshot;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.DialogueCharacterSnapshot;
import com.galdevia.client.snapshotDataClasses.FolderSnapshot;
import com.galdevia.client.snapshotDataClasses.FontSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.StringTypeSnapshot;
import com.galdevia.client.snapshotDataClasses.TranslationSnapshot;
import com.galdevia.client.snapshotDataClasses.ViewTemplateSnapshot;
import com.galdevia.server.common.Repository;

import java.util.HashMap;
import java.util.Map;

public abstract class ProjectManager {

	/**
	 * Minimal load list. It matches the full-load list except that it leaves out
	 * DATA_TYPE_ID_STRING and DATA_TYPE_ID_TRANSLATION, the two types held in
	 * STRING_FOLDER_DATA_TYPES.
	 */
	public static Byte[] DATA_TYPES_TO_BE_LOADED = new Byte[] { Repository.DATA_TYPE_ID_MODULE_AUDIO, Repository.DATA_TYPE_ID_MODULE_BUILD, Repository.DATA_TYPE_ID_MODULE_CONTENT, Repository.DATA_TYPE_ID_MODULE_DIALOGUE,
			Repository.DATA_TYPE_ID_MODULE_GENERAL, Repository.DATA_TYPE_ID_MODULE_TEXT, Repository.DATA_TYPE_ID_LANGUAGE, Repository.DATA_TYPE_ID_FONT, Repository.DATA_TYPE_ID_CUSTOM, Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, Repository.DATA_TYPE_ID_TRANSLATION_EXPORT, Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_BUILD_GENERATOR,
			Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, Repository.DATA_TYPE_ID_STRING_TYPE, Repository.DATA_TYPE_ID_AUDIO_EFFECT, Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, Repository.DATA_TYPE_ID_VIEW_TEMPLATE, Repository.DATA_TYPE_ID_CONTENT };

	/**
	 * Used instead of the minimal list when the project has automatic build or load-all enabled,
	 * unless the caller forces a minimal load.
	 */
	public static Byte[] DATA_TYPES_TO_BE_LOADED_FULL_LOAD = new Byte[] { Repository.DATA_TYPE_ID_MODULE_AUDIO, Repository.DATA_TYPE_ID_MODULE_BUILD, Repository.DATA_TYPE_ID_MODULE_CONTENT,
			Repository.DATA_TYPE_ID_MODULE_DIALOGUE, Repository.DATA_TYPE_ID_MODULE_GENERAL, Repository.DATA_TYPE_ID_MODULE_TEXT, Repository.DATA_TYPE_ID_LANGUAGE, Repository.DATA_TYPE_ID_FONT, Repository.DATA_TYPE_ID_CUSTOM, Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, Repository.DATA_TYPE_ID_TRANSLATION_EXPORT, Repository.DATA_TYPE_ID_FOLDER,
			Repository.DATA_TYPE_ID_STRING, Repository.DATA_TYPE_ID_TRANSLATION, Repository.DATA_TYPE_ID_BUILD_GENERATOR, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, Repository.DATA_TYPE_ID_STRING_TYPE, Repository.DATA_TYPE_ID_AUDIO_EFFECT, Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, Repository.DATA_TYPE_ID_VIEW_TEMPLATE,
			Repository.DATA_TYPE_ID_CONTENT };

	public static Byte[] STRING_FOLDER_DATA_TYPES = new Byte[] { Repository.DATA_TYPE_ID_STRING, Repository.DATA_TYPE_ID_TRANSLATION };

	/**
	 * Registry of projects keyed by project id. Entries are replaced by createProject and reused
	 * by loadProject, and they are never removed for good anywhere in this class.
	 */
	private static Map<String, Project> projects = new HashMap<String, Project>();
	/**
	 * Guard that allows one project load at a time. It is set in loadProject and cleared only by
	 * setProjectLoaded.
	 */
	private static boolean loadingProject = false;

	private static Project activeProject = null;

	/**
	 * Returns null for an unregistered id and logs a developer error, so callers such as
	 * setActiveProject and isTranslatorLanguageSupportedInProject must handle null.
	 */
	public static Project getProject(String projectId) {
		Project project = projects.get(projectId);
		if (project == null)
			ApplicationEngine.printError("ProjectManager.getProject", "Developer Error: Project with project id="
					+ projectId + " not loaded yet!");
		return project;
	}

	public static void loadProject(String projectId, boolean waitUntilLoaded) {
		loadProject(projectId, waitUntilLoaded, false, null);
	}

	/**
	 * Requests are silently dropped when DataController already reports the project as loaded, or
	 * while another project or folder load is running.
	 */
	public static void loadProject(String projectId, boolean waitUntilLoaded, boolean forceMinimalLoad,
			String dataIdToBeSelectedAfterLoad) {
		if (DataController.isProjectLoaded(projectId)) {
			return;
		}
		if (loadingProject || Project.isLoadingFolder())
			return;
		loadingProject = true;

		// An existing Project object is kept and only has its variables reset. Removing it and
		// putting it back leaves the same entry under the same key.
		Project project = projects.get(projectId);
		if (project == null) {
			project = createProject(projectId);
		} else {
			projects.remove(projectId);
			project.initializeVariables();
			projects.put(projectId, project);
		}
		Byte[] dataTypesToBeLoaded;
		// Example: forceMinimalLoad=true gives the minimal list even with load-all enabled. With
		// forceMinimalLoad=false and either flag set, the full list is used.
		if (!forceMinimalLoad && (project.isBuidAutomaticEnabled() || project.isLoadAllEnabled())) {
			dataTypesToBeLoaded = DATA_TYPES_TO_BE_LOADED_FULL_LOAD;
		} else {
			dataTypesToBeLoaded = DATA_TYPES_TO_BE_LOADED;
		}
		project.setDataTypesToBeLoaded(dataTypesToBeLoaded);

		// Wait mode is switched off again in TaskLoadProject.taskFinished.
		ApplicationEngine.setApplicationWaitEnabled(true);

		TaskLoadProject taskLoadProject = new TaskLoadProject(project, dataTypesToBeLoaded, dataIdToBeSelectedAfterLoad);
		taskLoadProject.start();
		// When blocking, the calling thread waits for the task and then runs finishTask itself.
		if (waitUntilLoaded) {
			taskLoadProject.waitForTaskToFinish();
			taskLoadProject.finishTask();
		}
	}

	/**
	 * The projectId argument is not used. The call only releases the single load guard.
	 */
	public static void setProjectLoaded(String projectId) {
		loadingProject = false;
	}

	/**
	 * Any existing entry for the id is replaced by a fresh Project, so state kept in the old
	 * object is dropped from the registry.
	 */
	public static Project createProject(String projectId) {
		projects.remove(projectId);
		Project project = new Project(projectId);
		projects.put(projectId, project);
		return project;
	}

	/**
	 * Asks DataController rather than the registry, so a project can be registered here without
	 * counting as loaded.
	 */
	public static boolean isProjectLoaded(String projectId) {
		return DataController.isProjectLoaded(projectId);
	}

	/**
	 * Precondition: the project must be registered. An unknown id makes projects.get return null,
	 * and the call then throws a NullPointerException.
	 */
	public static void initializeProject(String projectId) {
		Project project = projects.get(projectId);
		project.initializeProject();
	}

	public static Project getActiveProject() {
		return activeProject;
	}

	/**
	 * An empty project id means the object sits outside any project unless it is the project node
	 * itself. In that case its own data id is used; for example, selecting project node "P1" whose
	 * projectId is "" makes "P1" active.
	 */
	public static void setActiveProject(DataObject selectedDataObject) {
		if (selectedDataObject == null) {
			activeProject = null;
			return;
		}
		String projectId = selectedDataObject.getProjectId();
		boolean projectChanged = false;
		if (projectId.equals("")) {
			if (selectedDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_PROJECT) {
				activeProject = null;
				return;
			}
			projectId = selectedDataObject.getDataId();
		}
		// The project is looked up only when the id differs from the current active one.
		// getProject may return null here, which leaves no active project.
		if (activeProject != null) {
			if (!activeProject.getProjectId().equals(projectId)) {
				activeProject = ProjectManager.getProject(projectId);
				projectChanged = true;
			}
		} else {
			activeProject = ProjectManager.getProject(projectId);
			projectChanged = true;
		}
		// Views are initialized only on an actual change, and only for a project that already
		// reports itself initialized.
		if (projectChanged && activeProject != null && activeProject.isInitialized()) {
			activeProject.initializeProjectViews();
		}
	}

	/**
	 * Scans every registered project. Listening to all data changes is enabled if any project has
	 * an active build generator and disabled otherwise.
	 */
	public static void setActiveBuildGeneratorFlag() {
		boolean active = false;
		Project project;
		for (String projectId : projects.keySet()) {
			project = projects.get(projectId);
			if (project.getActiveBuildGenerator() != null) {
				active = true;
				break;
			}
		}
		ApplicationEngine.setListenToAllDataChangesEnabled(active);
	}

	/**
	 * Covers thirteen types. Module types, audio effect, export template, translation export and
	 * project ids fall through and return null.
	 */
	public static SnapshotData createSnapshotObject(DataObject dataObject, byte dataTypeId) {
		if (dataTypeId == Repository.DATA_TYPE_ID_FONT)
			return new FontSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_LANGUAGE)
			return new LanguageSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_CUSTOM)
			return new CustomFieldSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_STRING)
			return new StringSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_TRANSLATION)
			return new TranslationSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_BUILD_GENERATOR)
			return new BuildGeneratorSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
			return new BuildFileTemplateSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_CONTENT)
			return new ContentSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_STRING_TYPE)
			return new StringTypeSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
			return new DialogueCharacterSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_FOLDER)
			return new FolderSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
			return new AudioEffectChainSnapshot(dataObject);
		else if (dataTypeId == Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
			return new ViewTemplateSnapshot(dataObject);
		return null;
	}

}
