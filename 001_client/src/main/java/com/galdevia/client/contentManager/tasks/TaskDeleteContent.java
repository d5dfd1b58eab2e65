/*
 * Background task that deletes a list of content objects. An object is handled only if it is in
 * the normal state or already marked deleted, and it carries the delete right. For each handled
 * object the task removes the local file and its .md5 companion; for normal-state objects it also
 * sends a DELETE to the server. processTask advances currFileIndex, which updateProgress reads to
 * label the bar. taskFinished then hides progress, refreshes data, updates the content view and
 * re-enables the application and the data agent.
 */
package com.galdevia.client.contentManager.tasks;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.client.views.centerViews.content.ContentCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.AccessRights;

import java.io.File;
import java.util.List;

/**
 * Deletes the selected content
 */
public class TaskDeleteContent extends Task<Boolean>
{
	/**
	 * Set on the first updateProgress, so the progress dialog is shown only once.
	 */
	private boolean isProgressInitiated = false;
	/**
	 * Shared between processTask and updateProgress as the index of the object being handled.
	 */
	private int currFileIndex = 0;
	private List<DataObject> dataObjects;

	public TaskDeleteContent(List<DataObject> dataObjects)
	{
		this.dataObjects = dataObjects;
	}

	/**
	 * @see com.galdevia.client.dataController.tasks.Task#processTask()
	 */
	@Override
	protected Boolean processTask()
	{
		// A null or empty list yields false without touching the server.
		if (dataObjects == null || dataObjects.size() == 0)
			return false;
		
		// Every statement goes through the connection of the first object's connection manager.
		ServerConnection connection = dataObjects.get(0).getConnectionManager().getConection();

		// Starts true and turns false only if a server delete fails. Skipped objects and local
		// file deletions never change it.
		boolean result = true;
		currFileIndex = 0;
		while (currFileIndex < dataObjects.size())
		{
			requestProgressUpdate();

			DataObject dataObject = dataObjects.get(currFileIndex);

			// Objects with a status other than 0, or without the delete right, are skipped and
			// leave the result unchanged; except status 2: content the tree has just deleted on the
			// server (ContentNode: NodeItem.deleteData first), whose local files still have to go.
			boolean checkedIn = (dataObject.getStatus() == Repository.DATA_STATE_NORMAL);
			boolean deletedOnServer = (dataObject.getStatus() == Repository.DATA_STATE_DELETED);
			
			AccessRights accessRights = dataObject.getAccessRights();
			boolean deleteRight = accessRights.getDeleteRight();
			
			if ((checkedIn || deletedOnServer) && deleteRight)
			{
				// The statement is built in both cases but is only sent for normal-state objects.
				MapleExecution execution = connection.createExecution();
				MapleStatement statement = execution.createStatement();
				statement.setStatementType(MapleStatement.StatementTypes.DELETE);
				statement.setObjectName("Content");
				statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());
				
				String filename = ContentManager.getContentFilePath(dataObject);
				File file = new File(filename);
				// File.delete returns false instead of throwing when the file is absent, and that
				// result is ignored, so a missing local copy does not fail the task.
				file.delete();
				File md5File = new File(filename + ".md5");
				md5File.delete();
				
				// The right side of &= is always evaluated, so later objects are still deleted
				// after a failure, while the failure stays recorded.
				if (checkedIn)
					result &= connection.executeStatement(execution);
			}
			++currFileIndex;
		}

		return result;
	}

	/**
	 * @see com.galdevia.client.dataController.tasks.Task#taskFinished()
	 */
	@Override
	protected void taskFinished()
	{
		// taskFinalized stops the finishing steps from running twice.
		if (taskFinalized)
			return;

		ApplicationEngine.hideProgress();
		// The refresh completes before the view update, so the view shows the data as it is after
		// the deletes.
		DataController.refreshAndWait();
		
		ContentCenterView centerView = ContentManager.getContentCenterView();
		if (centerView != null)
			centerView.updateIfNeeded(ApplicationEngine.getSelelectedDataObject());

		ApplicationEngine.setApplicationWaitEnabled(false);
		DataController.resumeDataAgent();
		super.taskFinished();
	}

	/**
	 * @see com.galdevia.client.dataController.tasks.Task#updateProgress()
	 */
	@Override
	protected void updateProgress()
	{
		if (!isProgressInitiated)
		{
			ApplicationEngine.showProgress("Deleting files...", true, false);
			isProgressInitiated = true;
		}

		// After the loop currFileIndex equals the size, so a late update does not read past the
		// end.
		if (currFileIndex < dataObjects.size())
			ApplicationEngine.updateProgress("Deleting " + dataObjects.get(currFileIndex).getDataName(), currFileIndex, dataObjects.size());
	}
}
