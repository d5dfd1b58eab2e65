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
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads snapshot datasets for each given data type, using one statement per type in a single
 * execution. It attaches them to cached DataObjects, then populates their snapshot data.
 */
public class TaskGetSnapshotData extends Task<Boolean>{
	
	private static final int READ_DATASETS_TIMEOUT = 40000;
	private String projectId = null;
	private String folderId = null;
	private Byte[] dataTypeIds = null;
	private ConnectionManager connectionManager = null;
	private boolean nestedTask = false;
	
	private boolean isProgressInitiated = false;
	private int progressValue = 0;
	private int progressMaxValue = 0;
	private String progressText = "";
	private final Object progressLock = new Object();
	
	public TaskGetSnapshotData(String projectId, String folderId, Byte[] dataTypeIds, ConnectionManager connectionManager, boolean nestedTask) {

		this.projectId = projectId;
		this.folderId = folderId;
		this.dataTypeIds = dataTypeIds;
		this.connectionManager = connectionManager;
		this.nestedTask = nestedTask;
	}

	@Override
	protected Boolean processTask() {
		
		// This is the result if processTask() throws before returning.
		this.taskResult = false;
		
		//This whole process runs using worker threads.
		//Pause the DataAgent.
		if (!this.nestedTask)
			DataController.pauseDataAgent();
		
		try {
		String serverId = this.connectionManager.getServerId();
		ServerConnection connection = ApplicationEngine.getAgentServerConnection(serverId).getConection();
		
		MapleExecution execution = connection.createExecution();
		
		// dataTypeIds must not be null. The order of statements sets the order in which the
		// responses are read below.
		for (int i=0; i<this.dataTypeIds.length; i++)
		{
			//Create a statement for each one of the data types
			MapleStatement statement = execution.createStatement();
			
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setTaskName("GetSnapshots");
			statement.setObjectName(DataObjectUtil.getDataObjectName(this.dataTypeIds[i]));
			statement.setObjectFields(null);
			// Unlike in TaskGetDataObjects, the ids are sent as plain values without a trailing
			// semicolon.
			statement.createWhereField(Repository.PROJECT_ID, this.projectId);
			statement.createWhereField(Repository.ONLY_SOURCE_LANGUAGE, ""+ApplicationEngine.isNeverCacheTranslationsEnabled());
			
			if (this.folderId != null)
			{
				statement.createWhereField(Repository.FOLDER_ID, this.folderId);
			}
		}
		
		String messageId = connection.sendStatement(execution, null);
		if (messageId == null)
		{
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			
			//Resume the DataAgent
			if (!this.nestedTask)
				DataController.resumeDataAgent();
			
			return false;
		}
		else
		{
			//Collection of the DataObjects which have received a snapshot dataset. This is used later on for populating the snapshot data.
			List<DataObject> snapshotDataObject = new ArrayList<DataObject>();
			
			// Each data type yields a HEADER, then row datasets up to an EOD dataset. A null first
			// receive skips that type without failing.
			for (int r = 0; r<this.dataTypeIds.length; r++)
			{
				List<MapleDataset> datasets = connection.receiveDatasets(true, messageId, 0);
				
				if (datasets != null)
				{
					byte currentDataTypeId = this.dataTypeIds[r];
					String dataIdName = DataObjectUtil.getDataIdFieldName(currentDataTypeId);
					// The data type id is used as an index into DATA_TYPE_NAMES, so it must lie
					// within that array.
					String dataTypeName = Repository.DATA_TYPE_NAMES[currentDataTypeId];
					
					//Retrieve the HEADER dataset
					MapleDataset dataset = datasets.get(0);
					
					// Anything other than a HEADER first aborts the whole task, including the
					// types not read yet.
					if (!dataset.getDataTypeName().equalsIgnoreCase("HEADER"))
					{
						ApplicationEngine.printError("DataController.getAllSnapshotsForDataTypes", "The dataset sent from the server wasn't a HEADER!");
						
						//Resume the DataAgent
						if (!this.nestedTask)
							DataController.resumeDataAgent();
						
						return false;
					}
					else
					{
						MapleDataField fieldRows = dataset.getDataField(Repository.ROWS.getName());
						
						if (fieldRows == null)
						{
							//Output the error message
							ApplicationEngine.printError("DataController.getAllSnapshotsForDataTypes", "Failed to receive data from the server.");
				
							//Resume the DataAgent
							if (!this.nestedTask)
								DataController.resumeDataAgent();
							
							return false;
						}
						else
						{
							int totalNumberOfRows = fieldRows.getValueInt();
							
							//Send progress for this DataType
							String progressMessage = "Reading " + dataTypeName + " data from the server. Please wait...";
							this.requestProgressUpdate(progressMessage, 0, totalNumberOfRows);
							
							int rowCount = 0;
							
							//Reads the datasets and sends a receive verification
							boolean successfullyFinished = false;
							while ((datasets = connection.receiveDatasets(false, messageId, READ_DATASETS_TIMEOUT)) != null)
							{
								//If no datasets are received, break;
								if (datasets.size() <= 0)
								{
									//No datasets received; we are done with this data type;
									successfullyFinished = true;
									break;
								}
								else
								{
									//Check if the returned dataset is an EOD dataset. It is an indication that the communication is ended
									dataset = datasets.get(0);
									// EOD ends only the current data type. The outer loop then
									// reads the next type's HEADER.
									if (dataset.getDataTypeName().equalsIgnoreCase("EOD"))
									{
										//Same as above. We are done with this data type;
										successfullyFinished = true;
										break;
									}
								}
								
								for (int i=0; i<datasets.size(); i++)
								{
									dataset = datasets.get(i);
									String dataId = dataset.getDataField(dataIdName).getValue();
									
									//Gets the corresponding DataObject
									DataObject dataObject = DataController.getDataObject(dataId);
									
									// Rows for objects not in the cache are ignored, but they are
									// still counted in the progress.
									if (dataObject != null)
									{
										// An object received under several data types is added
										// once per occurrence.
										dataObject.setSnapshotDataSet(dataset);
										
										//Add the affected DataObjects to the list
										snapshotDataObject.add(dataObject);
									}
									
									rowCount++;
									this.requestProgressUpdate(progressMessage, rowCount, totalNumberOfRows);
								}
							}
							
							if (!successfullyFinished)
							{
								//If the receive was not successful, then resume the DataAgent and return;
								if (!this.nestedTask)
									DataController.resumeDataAgent();
								
								return false;
							}
						}
					}
				}
			}

			//Send progress for populating the snapshot data
			int totalNumberOfRows = snapshotDataObject.size();
			String progressMessage = "Populating snapshot data. Please wait...";
			this.requestProgressUpdate(progressMessage, 0, totalNumberOfRows);
			
			//Tells all of the affected data objects that their snapshots have been updated
			int count = 0;
			for (int i=0; i<totalNumberOfRows; i++)
			{
				snapshotDataObject.get(i).populateSnapshotDataFromDataSet();
				count++;
				// Progress is reported once every 1000 objects to limit events on the UI thread;
				// for example, 2500 objects report at i=999 and i=1999.
				if (count>=1000)
				{
					this.requestProgressUpdate(progressMessage, i, totalNumberOfRows);
					count=0;
				}
			}
			
			//Clear the list
			snapshotDataObject.clear();
			// The list is dropped before taskFinished() runs the garbage collector.
			snapshotDataObject = null;
			
			//Resume the DataAgent
			if (!this.nestedTask)
				DataController.resumeDataAgent();
		}
		
		return true;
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
	 * Unlike TaskGetDataObjects, this hides the progress indicator before the finalized check, so
	 * the indicator is hidden on every call.
	 */
	protected void taskFinished()
	{
		//Run the garbage collector to release the temporary data
		System.gc();

		//Hide the progress indicator
		ApplicationEngine.hideProgress();
		
		//Already finished before
		if(this.taskFinalized)
			return;

		super.taskFinished();
	}
	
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
		
		if (!this.isProgressInitiated)
		{
			ApplicationEngine.showProgress(text, false, true);
			this.isProgressInitiated = true;
		}
		
		//Update progress
		ApplicationEngine.updateProgress(text, value, maxValue);
	}
	


}
