package com.galdevia.client.dataController.tasks;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.AccessRights;

import java.util.ArrayList;
import java.util.List;

/**
 * This task retrieves data objects from the server.
 */
public class TaskGetDataObjects extends Task<Integer>{
	
	/**
	 * Timeout in milliseconds for each receive after the HEADER dataset.
	 */
	private static final int READ_DATASETS_TIMEOUT = 40000;
	
	private String projectId = null;
	private String folderId = null;
	private Byte[] dataTypeIds = null;
	private ServerConnection connection = null;
	private ConnectionManager connectionManager = null;
	/**
	 * When true, this task neither pauses nor resumes the DataAgent.
	 */
	private boolean nestedTask = false;
	
	private boolean isProgressInitiated = false;
	private int progressValue = 0;
	private int progressMaxValue = 0;
	private String progressText = "";
	private final Object progressLock = new Object();
	
	public TaskGetDataObjects(String projectId, String folderId, Byte[] dataTypeIds, ServerConnection connection, ConnectionManager connectionManager, boolean nestedTask) {

		this.projectId = projectId;
		this.folderId = folderId;
		this.dataTypeIds = dataTypeIds;
		this.connection = connection;
		this.connectionManager = connectionManager;
		this.nestedTask = nestedTask;
	}

	@Override
	protected Integer processTask() {
		
		// This is the result if processTask() throws before returning. A normal return replaces it
		// in run().
		this.taskResult = -1;
		
		final String PROGRESS_MESSAGE = "Reading data from the server. Please wait...";
		
		int totalNumberOfRows = 0;
		
		//If a whole project is selected and it is already loaded, then return immediately.
		if (this.folderId == null)
		{
			// This return happens before the DataAgent is paused, so nothing needs to be resumed.
			// It reports 0 rows.
			if (DataController.isProjectLoaded(this.projectId))
				return 0;
		}
		
		//This whole process runs using worker threads.
		//Pause the DataAgent.
		if (!this.nestedTask)
			DataController.pauseDataAgent();
		
		try {
		//Send the GetDataObjects task statement to the server, filtered by project, folder and data types if given
		MapleExecution execution = this.connection.createExecution();
		
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetDataObjects");
		statement.setObjectName("DataObject");
		statement.setObjectFields(null);
		// The flag is sent in its string form, "true" or "false".
		statement.createWhereField(Repository.ONLY_SOURCE_LANGUAGE, ""+ApplicationEngine.isNeverCacheTranslationsEnabled());
		
		if (this.projectId != null)
		{
			// Id lists are semicolon-terminated; for example, project "P1" is sent as "P1;".
			statement.createWhereField(Repository.PROJECT_ID_LIST, this.projectId+';');
		}
		
		if (this.folderId != null)
		{
			statement.createWhereField(Repository.FOLDER_ID_LIST, this.folderId+';');
		}
		
		if (this.dataTypeIds != null)
		{
			// For example, data type ids {3, 7} give "3;7;".
			String dataTypeIdList = "";
			for (int i=0; i<this.dataTypeIds.length; i++)
				dataTypeIdList += this.dataTypeIds[i].toString()+';';
			statement.createWhereField(Repository.DATA_TYPE_ID_LIST, dataTypeIdList);
		}
		
		// A maximum of 0 is used because the row count is not known yet. The first update also
		// makes updateProgress() show the indicator.
		this.requestProgressUpdate(PROGRESS_MESSAGE, 0, 0);
		
		// After the DataAgent is paused, every exit path resumes it (unless the task is nested)
		// before returning.
		String messageId = this.connection.sendStatement(execution, null);
		if (messageId == null)
		{
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			
			//Resume the DataAgent
			if (!this.nestedTask)
				DataController.resumeDataAgent();
			
			return -1;
		}
		else
		{
			// The first receive reads the HEADER dataset. get(0) below assumes the list is not
			// empty.
			List<MapleDataset> datasets = this.connection.receiveDatasets(true, messageId, 0);
			
			if (datasets != null)
			{
				//The GetDataObjects task sends the HEADER dataset
				MapleDataset dataset = datasets.get(0);
				// The HEADER must carry ROWS; without it the task fails with -1.
				MapleDataField fieldRows = dataset.getDataField(Repository.ROWS.getName());
				
				if (fieldRows == null)
				{
					//Output the error message
					ApplicationEngine.printError("DataController.getAllDataObjects", "Failed to receive data from the server.");
					ApplicationEngine.setCursorNormal(ApplicationEngine.getDesktop());
		
					//Resume the DataAgent
					if (!this.nestedTask)
						DataController.resumeDataAgent();
					
					return -1;
				}
				else
				{
					totalNumberOfRows = fieldRows.getValueInt();
					this.requestProgressUpdate(PROGRESS_MESSAGE, 0, totalNumberOfRows);
					
					// With zero rows, reading and the security update are skipped and 0 is
					// returned.
					if (totalNumberOfRows > 0)
					{
						int rowCount = 0;
						List<String> dataIds = new ArrayList<String>();;
						
						//Reads the datasets and sends a receive verification
						boolean successfullyFinished = false;
						// A null result ends the loop as a failure. An empty list, or a first
						// dataset with no data fields, ends it as a success.
						while ((datasets = this.connection.receiveDatasets(false, messageId, READ_DATASETS_TIMEOUT)) != null)
						{
							//If no datasets are received, break;
							if (datasets.size() <= 0)
							{
								//No datasets received; we are done;
								successfullyFinished = true;
								break;
							}
							else
							{
								//Check if the returned dataset has no data fields. It is an indication that the communication is ended
								dataset = datasets.get(0);
								if (dataset.getDataFieldCollection().getDataFields().size() ==0)
								{
									//Same as above. We are done;
									successfullyFinished = true;
									break;
								}
							}
							
							for (int i=0; i<datasets.size(); i++)
							{
								dataset = datasets.get(i);
								// Any cached object with the same dataId is removed first, so each
								// received row replaces the earlier copy.
								String dataId = dataset.getDataField(Repository.DATA_ID.getName()).getValue();
								DataController.removeDataObjectFromTheCache(dataId);
					
								DataObject dataObject = new DataObject(dataId);
								DataController.getDataObjectFromDataSet(dataObject, dataset);
								dataObject.setConnectionManager(this.connectionManager);
								
								//Adds the DataObject to the cache
								DataController.addDataObjectToCache(dataObject);
								
								//Keep the dataId for updating the security data and the folder structure
								dataIds.add(dataId);
								
								rowCount++;
								this.requestProgressUpdate(PROGRESS_MESSAGE, rowCount, totalNumberOfRows);
							}
						}
						
						// On failure, the objects already cached in this run stay in the cache.
						if (!successfullyFinished)
						{
							//If the receive was not successful, then resume the DataAgent and return;
							if (!this.nestedTask)
								DataController.resumeDataAgent();
							
							return -1;
						}
						
						//Create the ROOT data Object for all projects and all folders.
						if (!DataController.isDataObjectManaged("00000000-0000-0000-0000-000000000001"))
							DataController.createRootDataObject();
						
						//Update the security information
						com.galdevia.client.communication.SecurityManager secMgr = connectionManager.getSecurityManager();
						
						// The count of rows actually read replaces the count from the HEADER, and
						// this becomes the task result.
						totalNumberOfRows = dataIds.size();
						
						for (int i=0; i<totalNumberOfRows; i++)
						{
							AccessRights accessRights = null;
							
							try
							{
								// A failure for one dataId is printed and skipped, so the rest are
								// still processed. Progress uses i, so the last report is n-1 of
								// n.
								accessRights = secMgr.getAccessRights(dataIds.get(i), 1);
								DataObject dataObject = DataController.getDataObject(dataIds.get(i));
								dataObject.setAccessRights(accessRights);
								
								//Also adds the DataObject as child of its parent (if really the parent is there)
								DataObject parentDataObject = dataObject.getParentDataObject();
								// Parents are linked only after all rows are cached, so a parent
								// received in the same run is found.
								if (parentDataObject != null)
									parentDataObject.addChildDataObject(dataObject);
								
								//Report progress
								this.requestProgressUpdate("Updating security data. Please wait...", i, totalNumberOfRows);
							}
							catch (Exception e)
							{
								try
								{
								//Print the problem and continue
								System.out.println("Failed to update an access-right for a DataObject with dataId=" + dataIds.get(i));
								}
								catch (Exception ex)
								{
									//Ignore any problem on the printing
								}
							}
						}
					}
				}
			}
			else
			{
				//Resume the DataAgent
				if (!this.nestedTask)
					DataController.resumeDataAgent();
				
				return -1;
			}
			//Resume the DataAgent
			if (!this.nestedTask)
				DataController.resumeDataAgent();
			
			return totalNumberOfRows;
			
		}
		}
		catch (RuntimeException e)
		{
			//Resume the DataAgent
			if (!this.nestedTask)
				DataController.resumeDataAgent();
			throw e;
		}
	}
	
	
	/**
	 * The garbage collector runs even when the task was already finalized. Only the progress
	 * hiding and the base call are skipped.
	 */
	protected void taskFinished()
	{
		//Run the garbage collector to release the temporary data
		System.gc();
		
		//Already finished before
		if(this.taskFinalized)
			return;
		
		//Hide the progress indicator
		ApplicationEngine.hideProgress();

		super.taskFinished();

	}
	
	/**
	 * These fields are written on the worker thread and read in updateProgress() on the event
	 * dispatch thread.
	 */
	private void requestProgressUpdate(String progressText, int progressValue, int progressMaxValue)
	{
		synchronized (this.progressLock)
		{
			this.progressText = progressText;
			this.progressValue = progressValue;
			this.progressMaxValue = progressMaxValue;
		}
		
		super.requestProgressUpdate();
	}
	

	
	protected void updateProgress()
	{
		String text;
		int value;
		int maxValue;
		synchronized (this.progressLock)
		{
			text = this.progressText;
			value = this.progressValue;
			maxValue = this.progressMaxValue;
		}
		
		// The indicator is shown once, with the first text received. Later calls only update it.
		if (!this.isProgressInitiated)
		{
			ApplicationEngine.showProgress(text, false, true);
			this.isProgressInitiated = true;
		}
		
		//Update progress
		ApplicationEngine.updateProgress(text, value, maxValue);
	}
	


}
