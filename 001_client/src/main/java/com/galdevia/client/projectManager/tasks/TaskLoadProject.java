/*
 * Background task that loads a whole project. It opens a session connection and asks the server to
 * initialize the project, which returns per-folder string counts. It then streams data objects and
 * snapshots for the chosen type ids and loads the project settings. taskFinished then registers
 * the project as loaded, makes it active, initializes it, updates the tree according to the
 * translator's language, synchronizes content and selects a requested object. Both outcomes clear
 * ProjectManager's load guard and wait mode. Progress values are stored by requestProgressUpdate
 * and shown by updateProgress.
 */
package com.galdevia.client.projectManager.tasks;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.client.dataController.tasks.TaskGetDataObjects;
import com.galdevia.client.dataController.tasks.TaskGetSnapshotData;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

public class TaskLoadProject extends Task<Boolean> {

	private Project project;
	private Byte[] dataTypeIds;
	/**
	 * Progress state is written by requestProgressUpdate and read back in updateProgress.
	 */
	private boolean isProgressInitiated = false;
	private int progressValue = 0;
	private int progressMaxValue = 0;
	private String progressText = "";

	private String dataIdToBeSelectedAfterLoad = null;

	public TaskLoadProject(Project project, Byte[] dataTypeIds, String dataIdToBeSelectedAfterLoad) {
		this.project = project;

		this.dataTypeIds = dataTypeIds;
		this.dataIdToBeSelectedAfterLoad = dataIdToBeSelectedAfterLoad;
	}

	@Override
	protected Boolean processTask() {
		taskResult = false;
		String projectId = project.getProjectId();
		DataObject projectDataObject = DataController.getDataObject(projectId);
		// Returns before pausing the data agent, so no resume is needed on this path.
		if (projectDataObject == null) {
			return false;
		}

		DataController.pauseDataAgent();

		ConnectionManager conMgr = ApplicationEngine.createConnectionUnderSession(projectDataObject
				.getConnectionManager());
		if (conMgr == null) {
			DataController.resumeDataAgent();
			return false;
		}

		Debug.output("TaskLoadProject", "Initializing Project...");
		ServerConnection connection = conMgr.getConection();
		// Its boolean result is not checked, so loading goes on even if the InitializeProject
		// statement fails.
		initializeProject(projectId, connection);

		Debug.output("TaskLoadProject", "Loading DataObjects...");
		TaskGetDataObjects taskGetDataObjects = new TaskGetDataObjects(projectId, null, dataTypeIds, connection,
				projectDataObject.getConnectionManager(), true);
		taskGetDataObjects.start();
		taskGetDataObjects.waitForTaskToFinish();
		int numberOfDataObjects = taskGetDataObjects.getTaskResult();
		// Unlike TaskLoadFolder, a count of 0 is treated as failure here just like -1.
		if (numberOfDataObjects <= 0) {
			connection.disconnect();
			DataController.resumeDataAgent();
			return false;
		}

		Debug.output("TaskLoadProject", "Loading Snapshots...");
		TaskGetSnapshotData taskGetSnapshots = new TaskGetSnapshotData(projectId, null, dataTypeIds, conMgr, true);
		taskGetSnapshots.start();
		taskGetSnapshots.waitForTaskToFinish();
		// Zero value and zero maximum go with a message saying progress is not available. The
		// empty text afterwards clears it once the settings are loaded.
		requestProgressUpdate("Loading String Identifier Data (this can take a while, progress not available)...",
				0, 0);
		project.loadProjectSettings(conMgr);
		requestProgressUpdate("", 0, 0);

		// The agent is resumed before the session connection is closed.
		DataController.resumeDataAgent();

		Debug.output("TaskLoadProject", "Loading Done");

		connection.disconnect();

		// The overall result comes from the snapshot step alone.
		return taskGetSnapshots.getTaskResult();
	}

	@Override
	protected void taskFinished() {
		// Progress is hidden before the finalized check, so it disappears even on a repeated call.
		ApplicationEngine.hideProgress();

		if (taskFinalized) {
			return;
		}

		if (getTaskResult()) {
			String projectId = project.getProjectId();
			DataController.setProjectLoaded(projectId);
			DataObject projectDataObject = DataController.getDataObject(projectId);
			// Giving the project DataObject a non-empty project id makes setActiveProject use it
			// directly, skipping its empty-id branch.
			projectDataObject.setProjectId(projectId);
			// setActiveProject runs before initializeProject, so it initializes views only if the
			// project already reports isInitialized.
			ProjectManager.setActiveProject(projectDataObject);
			ProjectManager.initializeProject(projectId);
			// For a translator whose language the project lacks, the project's child nodes are
			// removed from the tree instead of being marked loaded.
			if (isTranslatorLanguageSupportedInProject(projectId)) {
				ApplicationEngine.getDesktop().getTreeView().setNodeLoaded(projectId, true);
			} else {
				ApplicationEngine.getDesktop().getTreeView().removeAllChildNodes(projectId, true);
			}
			ProjectManager.setProjectLoaded(projectId);
			ContentManager.synchronizeContent(projectDataObject);

			// The requested object is selected only if the load made it a managed DataObject.
			if (dataIdToBeSelectedAfterLoad != null) {
				if (DataController.isDataObjectManaged(dataIdToBeSelectedAfterLoad)) {
					DataObject dataObjectToBeSelected = DataController.getDataObject(dataIdToBeSelectedAfterLoad);
					ApplicationEngine.setSelectedData(dataObjectToBeSelected);
				}
			}

			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setPathSelectorEnabled(true);

			Debug.output("TaskLoadProject", "Project loaded.");
		} else {
			ProjectManager.setProjectLoaded(project.getProjectId());
			ApplicationEngine.getDesktop().outputMessageBox("Communication Error",
					"Failed to load project. Connection to the server was interrupted.");
		}

		ApplicationEngine.setApplicationWaitEnabled(false);
		super.taskFinished();
	}

	/**
	 * Non-translator clients always pass. A translator passes only when the project has a language
	 * matching the user's language and country code. An unregistered project fails without a
	 * message, and a missing language shows an information box.
	 */
	private boolean isTranslatorLanguageSupportedInProject(String projectId) {
		if (ApplicationEngine.getUserClientType() != Repository.CLIENT_TRANSLATOR) {
			return true;
		}
		Project project = ProjectManager.getProject(projectId);
		if (project == null) {
			return false;
		} else {
			LanguageSnapshot language = project.getProjectLanguage(ApplicationEngine.getUserLanguageCode(),
					ApplicationEngine.getUserCountryCode());
			if (language != null) {
				return true;
			}
		}
		ApplicationEngine.getDesktop().outputMessageBox("Information",
				"Your language is not (yet) supported in this project.");
		return false;
	}

	/**
	 * Stores the values first so that updateProgress, scheduled by the base class, reads the new
	 * ones.
	 */
	private void requestProgressUpdate(String progressText, int progressValue, int progressMaxValue) {
		this.progressText = progressText;
		this.progressValue = progressValue;
		this.progressMaxValue = progressMaxValue;
		super.requestProgressUpdate();
	}

	@Override
	protected void updateProgress() {
		// The first update opens the progress display, and later ones only change its text and
		// values.
		if (!isProgressInitiated) {
			ApplicationEngine.showProgress(progressText, false, true);
			isProgressInitiated = true;
		}
		ApplicationEngine.updateProgress(progressText, Integer.valueOf(progressValue),
				Integer.valueOf(progressMaxValue));
	}

	/**
	 * Runs the server task InitializeProject for this project and client type, and on success
	 * records each string folder's item count on the Project. It returns false only when the
	 * statement fails to execute.
	 */
	private boolean initializeProject(String projectId, ServerConnection connection) {
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("InitializeProject");
		statement.setObjectName("Project");
		statement.setObjectFields(null);

		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.CLIENT_TYPE, ApplicationEngine.getUserClientType() + "");

		if (!connection.executeStatement(execution))
			return false;

		MapleResultset resultset = execution.firstResultset();
		MapleDataset dataset = resultset.getFirstDataset();
		// Example: "f1¤12§f2¤3" leads to setStringFolderCount("f1", 12) and
		// setStringFolderCount("f2", 3). An empty value records no counts.
		String foldersAndCount = dataset.getDataField(Repository.STRING_FOLDER_ID.getName()).getValue();
		if (foldersAndCount.equals("")) {
			return true;
		}
		// entries are separated by '§', each entry is "folderId¤count"
		String[] folderCountArray = foldersAndCount.split("\u00a7");
		String[] folderAndCount;
		for (int i = 0; i < folderCountArray.length; i++) {
			folderAndCount = folderCountArray[i].split("\u00a4");
			// An entry without '¤' throws ArrayIndexOutOfBoundsException, and a non-numeric count
			// throws NumberFormatException.
			project.setStringFolderCount(folderAndCount[0], Integer.parseInt(folderAndCount[1]));
		}
		return true;
	}

}
