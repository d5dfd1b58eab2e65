/*
 * Background task that loads one folder: it streams the folder's data objects of the given types
 * and then their snapshots, and on finish marks the folder loaded in the Project and the tree,
 * optionally selecting it. The data agent is paused for the whole load and resumed on each return
 * that follows the pause. Data objects come over a separate session connection, while snapshots go
 * through the project's own ConnectionManager. Wait mode is switched off in taskFinished whatever
 * the result.
 */
package com.galdevia.client.projectManager.tasks;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.client.dataController.tasks.TaskGetDataObjects;
import com.galdevia.client.dataController.tasks.TaskGetSnapshotData;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;

public class TaskLoadFolder extends Task<Boolean> {

	private String projectId;
	private String folderId;
	private Byte[] dataTypeIds;
	private boolean setFolderSelected;

	public TaskLoadFolder(String projectId, String folderId, Byte[] dataTypeIds, boolean setFolderSelected) {
		this.projectId = projectId;
		this.folderId = folderId;

		this.dataTypeIds = dataTypeIds;
		this.setFolderSelected = setFolderSelected;
	}

	@Override
	protected Boolean processTask() {
		taskResult = false;
		DataObject projectDataObject = DataController.getDataObject(projectId);
		// Returns before the data agent is paused, so there is nothing to resume on this path.
		if (projectDataObject == null) {
			return false;
		}
		ConnectionManager connMgr = projectDataObject.getConnectionManager();

		DataController.pauseDataAgent();

		// The objects are streamed on a connection of their own, as TaskLoadProject does, so the
		// event thread can use the main connection meanwhile.
		ConnectionManager sessionConnMgr = ApplicationEngine.createConnectionUnderSession(connMgr);
		if (sessionConnMgr == null) {
			DataController.resumeDataAgent();
			return false;
		}

		Debug.output("TaskLoadFolder", "Loading DataObjects...");
		TaskGetDataObjects taskGetDataObjects = new TaskGetDataObjects(projectId, folderId, dataTypeIds,
				sessionConnMgr.getConection(), connMgr, true);
		taskGetDataObjects.start();
		taskGetDataObjects.waitForTaskToFinish();
		// The session connection is closed as soon as streaming ends and before the count is
		// checked, so it is released on both outcomes.
		sessionConnMgr.getConection().disconnect();
		int numberOfDataObjects = taskGetDataObjects.getTaskResult();
		// A count of -1 means the object transfer failed. A count of 0 means the folder is empty,
		// so the snapshot step is skipped and the load counts as a success.
		if (numberOfDataObjects == -1) {
			DataController.resumeDataAgent();
			return false;
		}

		Debug.output("TaskLoadFolder", "Loading Snapshots...");
		if (numberOfDataObjects > 0) {
			// Uses the project's ConnectionManager, because the session connection is already
			// closed by this point.
			TaskGetSnapshotData taskGetSnapshots = new TaskGetSnapshotData(projectId, folderId, dataTypeIds, connMgr,
					true);
			taskGetSnapshots.start();
			taskGetSnapshots.waitForTaskToFinish();

			DataController.resumeDataAgent();
			// When objects were found, the folder result is the snapshot task's result.
			return taskGetSnapshots.getTaskResult();
		}

		DataController.resumeDataAgent();

		Debug.output("TaskLoadFolder", "Loading Done...");

		return true;
	}

	@Override
	protected void taskFinished() {
		// Guards against handling the finish twice once the base task is finalized.
		if (taskFinalized) {
			return;
		}

		if (getTaskResult()) {
			ProjectManager.getProject(projectId).setFolderLoaded(folderId);
			ApplicationEngine.getDesktop().getTreeView().setNodeLoaded(folderId, setFolderSelected);
			// Selection happens after the tree node is marked loaded, and the folder node is then
			// refreshed so it shows its loaded state.
			if (setFolderSelected) {
				DataObject dataObject = DataController.getDataObject(folderId);
				ApplicationEngine.setSelectedData(dataObject);
				NodeData nodeData = ApplicationEngine.getDesktop().getTreeView().getNodeData(folderId);
				if (nodeData != null) {
					NodeManager.getNodeItem(Repository.DATA_TYPE_ID_FOLDER).refreshNode(nodeData);
				}
			}
			ApplicationEngine.getDesktop().refreshViews();
			Debug.output("TaskLoadFolder", "Folder loaded.");
		} else {
			// The failure branch also calls setFolderLoaded, but with null instead of the folder
			// id, so the Project is told the folder load ended on either outcome.
			ProjectManager.getProject(projectId).setFolderLoaded(null);
			ApplicationEngine.getDesktop().outputMessageBox("Communication Error",
					"Failed to load folder data. Connection to the server was interrupted.");
		}

		ApplicationEngine.setApplicationWaitEnabled(false);

		super.taskFinished();
	}

	@Override
	protected void updateProgress() {
	}

}
