/*
 * Background task that downloads the active revision of content files that are not up to date.
 * Given folders, it first gathers every nested content object and then downloads each one; given
 * content objects, it downloads them directly; any other type ends with false. Downloads use a
 * connection created under the session of the first root's connection manager. Each file's bytes
 * are decrypted, written to disk and fed to an MD5 digest, which is compared with the server
 * checksum before the .md5 file is written. taskFinished fires updates for all roots and collected
 * objects.
 */
package com.galdevia.client.contentManager.tasks;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.client.snapshotDataClasses.ContentSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Downloads the latest revision of files
 */
public class TaskGetLatestRevision extends Task<Boolean>
{
	/**
	 * Read timeout in milliseconds: 20 × 60 × 1000 = 1,200,000, which is 20 minutes.
	 */
	private static final int READ_TIMEOUT = 20*60*1000;
	/**
	 * Chunk size for reading the stream. A 50,000-byte file is read as 20,000 + 20,000 + 10,000
	 * bytes.
	 */
	private static final int BUFFER_SIZE = 20000;
	
	private boolean isProgressInitiated = false;
	private int progressValue = 0;
	private int progressMaxValue = 0;
	private int currFileIndex = 0;
	private String progressText = "";
	private List<DataObject> rootDataObjects;
	/**
	 * Filled only for folder roots and null for content roots. updateProgress and taskFinished use
	 * this to choose which list to count.
	 */
	private List<DataObject> contentObjects;
	
	public TaskGetLatestRevision(List<DataObject> rootDataObjects)
	{
		this.rootDataObjects = rootDataObjects;
	}

	/**
	 * @see com.galdevia.client.dataController.tasks.Task#processTask()
	 */
	@Override
	protected Boolean processTask()
	{
		// Resets the inherited result before any work starts.
		taskResult = false;
		if (rootDataObjects == null || rootDataObjects.size() == 0)
			return false;
		
		DataObject firstRoot = rootDataObjects.get(0);
		
		// Uses a new connection under the same session rather than the root's own one. It is
		// disconnected on each return after this point.
		ConnectionManager conMgr = ApplicationEngine.createConnectionUnderSession(firstRoot.getConnectionManager());
		if(conMgr == null)
			return false;
		
		ServerConnection connection = conMgr.getConection(); 
		
		// The first root's type picks the branch for the whole list, so the roots are treated as
		// all folders or all content.
		byte dataType = firstRoot.getDataTypeId();
		if (dataType == Repository.DATA_TYPE_ID_FOLDER)
		{
			contentObjects = new LinkedList<DataObject>();
			
			for (int i=0; i<rootDataObjects.size(); ++i)
			{
				DataObject folderObject = rootDataObjects.get(i);
				getLatestRevisionRecursively(folderObject, contentObjects);
			}

			currFileIndex = 0;
			while (currFileIndex < contentObjects.size())
			{
				DataObject dataObject = contentObjects.get(currFileIndex);
				// Per-file results are ignored, so a failed download neither stops the loop nor
				// changes the true return value.
				getLatestRevision(dataObject, connection);
				++currFileIndex;
			}
			
		}
		else if (dataType == Repository.DATA_TYPE_ID_CONTENT)
		{
			currFileIndex = 0;
			while (currFileIndex < rootDataObjects.size())
			{
				getLatestRevision(rootDataObjects.get(currFileIndex), connection);
				++currFileIndex;
			}
		}
		else
		{
			connection.disconnect();
			return false;
		}

		connection.disconnect();
		
		return true;
	}
	
	/**
	 * Goes recursively through the selected folder and its sub folders and adds all content objects to the given list
	 * 
	 * @param dataObject the root folder object
	 * @param contentList the list that will contain the content objects in the folder
	 */
	private void getLatestRevisionRecursively(DataObject dataObject, List<DataObject> contentList)
	{
		if (dataObject == null)
			return;
		Map<String,DataObject> content = dataObject.getChildren();
		if (content == null)
			return;
		// Folders at any depth add their content objects in map iteration order.
		Object[] objects = content.values().toArray();
		for (int i=0; i<objects.length; ++i)
		{
			DataObject object = (DataObject)objects[i];
			int type = object.getDataTypeId();
			if (type == Repository.DATA_TYPE_ID_CONTENT)
			{
				contentList.add(object);
			}
			else if (type == Repository.DATA_TYPE_ID_FOLDER)
			{
				getLatestRevisionRecursively(object, contentList);
			}
		}
	}
	
	private boolean getLatestRevision(DataObject dataObject, ServerConnection connection)
	{
		if (dataObject == null)
			return false;

		ContentSnapshot snapshot = (ContentSnapshot)dataObject.getSnapshotData();
		// Files already matching their checksum are skipped and count as success.
		if (snapshot.isUpToDate())
			return true;

		boolean checkedIn = (dataObject.getStatus() == Repository.DATA_STATE_NORMAL);
		// Objects in any state other than normal are skipped and count as success, so their local
		// file is not replaced.
		if (!checkedIn)
		{
			return true;
		}
		
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		// Runs the server task GetActiveRevision for this content id. The reply is read first as
		// datasets and then as a binary stream under the same message id.
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetActiveRevision");
		statement.setObjectName("Content");
		statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());

		return getBinaryData(dataObject, connection, execution);
	}

	private boolean getBinaryData(DataObject dataObject, ServerConnection connection, MapleExecution execution)
	{
		// A null message id means sending failed; the execution's result messages are then shown
		// to the user.
		String messageId = connection.sendStatement(execution, null);
		if (messageId == null)
		{
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return false;
		}

		// This first receive waits for the metadata. The final receive, with a 10,000 timeout,
		// drains the rest of the reply.
		List<MapleDataset> datasets = connection.receiveDatasets(true, messageId, 0);
		if (datasets == null)
			return false;
		
		MapleDataset dataset = datasets.get(0);
		MapleDataField fieldChecksumMD5 = dataset.getDataField(Repository.CONTENT_CHECKSUM_MD5);
		if (fieldChecksumMD5 == null)
			return false;
		String checksumMD5 = fieldChecksumMD5.getValue();
		
		String readMD5 = "";
		
		String contentFileName = dataset.getDataField(Repository.CONTENT_FILE_NAME).getValue();
		Integer contentFileSize = dataset.getDataField(Repository.CONTENT_FILE_SIZE).getValueInt();
		// A zero-size file skips the download, the checksum check and the .md5 file, but the reply
		// is still drained below.
		if (contentFileSize > 0)
		{
			InputStream binaryStream = connection.receiveDataStream(messageId, READ_TIMEOUT);

			String progressText = "Downloading file " + contentFileName;
			requestProgressUpdate(progressText, 0, contentFileSize);

			String filePath = ContentManager.getContentFilePath(dataObject);
			// Creates the parent directories from everything before the last separator in the
			// path.
			ContentManager.createDirs(filePath.substring(0, filePath.lastIndexOf(File.separatorChar)));
			
			FileOutputStream fout = null;
			try
			{
				File file = new File(filePath);
				// An earlier download may have left the file read-only, so it is made writable
				// before being overwritten.
				file.setWritable(true);
				fout = new FileOutputStream(file, false);
		
				byte buffer[] = new byte[BUFFER_SIZE];
				int bytesRead = 0, len = 0, lenToReadFromBuffer = 0;
				MessageDigest digest = MessageDigest.getInstance("MD5");
				while (bytesRead < contentFileSize)
				{
					// Requests at most the remaining bytes. With 50,000 in total and 40,000
					// already read, 10,000 are requested, so the read never runs past this file's
					// data.
					lenToReadFromBuffer = contentFileSize - bytesRead;
					if (lenToReadFromBuffer >= BUFFER_SIZE)
						lenToReadFromBuffer = BUFFER_SIZE;
					len = binaryStream.read(buffer, 0, lenToReadFromBuffer);
					// A negative length means the stream ended before contentFileSize bytes
					// arrived.
					if (len < 0)
						throw new IOException("Unexpected end of data stream");
					bytesRead += len;
					// decrypt returns the buffer to use next. The digest and the file both take
					// the decrypted bytes, so the MD5 is computed over the plain content.
					buffer = connection.decrypt(buffer, len);
					digest.update(buffer, 0, len);
					fout.write(buffer, 0, len);
				
					requestProgressUpdate(progressText, bytesRead, contentFileSize);
				}
				byte[] md5hash = digest.digest();
				readMD5 = StringUtility.MD5checksumHashToString(md5hash);
				fout.close();
				// The file is left read-only unless the object is in the edited state.
				if (dataObject.getStatus() != Repository.DATA_STATE_EDITED)
					file.setReadOnly();
				// Fills this file's bar to full.
				requestProgressUpdate("Downloading file", contentFileSize, contentFileSize);
			}
			catch (IOException e)
			{
				// On an I/O error the partial file stays on disk and false is returned;
				// closeQuietly only releases the stream.
				System.err.println("Error: " + e.getMessage());
				closeQuietly(fout);
				return false;
			}
			catch (NoSuchAlgorithmException e)
			{
				System.err.println("MD5 Digest Error: " + e.getMessage());
				return false;
			}
			
			// The comparison is exact string equality, so the server value must use the same
			// format as MD5checksumHashToString.
			if (!checksumMD5.equals(readMD5))
			{
				ApplicationEngine.hideProgress();
				ApplicationEngine.getDesktop().outputMessageBox("Checksum failed", "Error: The checksum for the file '" + contentFileName + "' is wrong!");
				return false;
			}

			//Create and save the MD5 checksum file
			ContentManager.saveFile(readMD5.getBytes(), filePath + ".md5", true);
		}
		
		connection.receiveDatasets(false, messageId, 10000);
		
		return true;
	}

	/**
	 * @see com.galdevia.client.dataController.tasks.Task#taskFinished()
	 */
	@Override
	protected void taskFinished()
	{
		if (taskFinalized)
			return;
		
		ApplicationEngine.hideProgress();
		// Fires an update for each root and, in folder runs, for each collected object, so
		// listeners can recheck and redraw them.
		for (int i=0; i<rootDataObjects.size(); ++i)
			DataController.fireDataUpdated(rootDataObjects.get(i));
		
		if (contentObjects != null)
		{
			for (int i=0; i<contentObjects.size(); ++i)
				DataController.fireDataUpdated(contentObjects.get(i));
		}
		super.taskFinished();
	}
	
	/**
	 * Closes the stream and swallows any close error, so the original failure stays the one
	 * reported.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
			return;
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Stores the values for updateProgress, then asks the base task to schedule it.
	 */
	private void requestProgressUpdate(String progressText, int progressValue, int progressMaxValue)
	{
		this.progressText = progressText;
		this.progressValue = progressValue;
		this.progressMaxValue = progressMaxValue;
		super.requestProgressUpdate();
	}

	/**
	 * @see com.galdevia.client.dataController.tasks.Task#updateProgress()
	 */
	@Override
	protected void updateProgress()
	{
		if (!isProgressInitiated)
		{
			ApplicationEngine.showProgress(progressText, true, false);
			isProgressInitiated = true;
		}

		// Adds a per-file counter of currFileIndex + 1 out of the list size, such as file 3 of 10,
		// while the file's bytes fill the main bar.
		ApplicationEngine.updateProgress(progressText, progressValue, progressMaxValue, currFileIndex + 1, contentObjects != null ? contentObjects.size() : rootDataObjects.size());
	}
}
