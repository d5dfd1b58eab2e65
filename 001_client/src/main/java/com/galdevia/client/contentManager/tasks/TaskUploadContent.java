/*
 * Background task that uploads local files as new content objects under a parent folder. For each
 * file it computes the MD5 and creates a content object. It then saves a local copy with its
 * checksum, fills in revision-1 metadata, and inserts the object together with the file's bytes.
 * Finally it marks the local copy not writable and, if asked, attaches the object to another one.
 * A missing file or any failed step stops the loop and returns false, and earlier uploads stay in
 * place. taskFinished refreshes the data and rechecks each added object.
 */
package com.galdevia.client.contentManager.tasks;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.ContentDataListener;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files to the server and stores them as check in binary files on the server
 */
public class TaskUploadContent extends Task<Boolean>
{
	private boolean isProgressInitiated = false;
	private int currFileIndex = 0;
	private File[] files;
	private DataObject parentDataObject;
	private boolean keepRevisionHistory;
	private ContentAttachmentHandler contentAttachmentHandler = null;
	private DataObject attachmentObject = null;
	/**
	 * Holds only objects whose insert succeeded, for the recheck in taskFinished.
	 */
	private List<DataObject> listOfAddedContentDataObjects = new ArrayList<DataObject>();

	public TaskUploadContent(DataObject parentDataObject, File[] files, boolean keepRevisionHistory, ContentAttachmentHandler contentAttachmentHandler, DataObject attachmentObject)
	{
		this.parentDataObject = parentDataObject;
		this.files = files;
		this.keepRevisionHistory = keepRevisionHistory;
		this.contentAttachmentHandler = contentAttachmentHandler;
		this.attachmentObject = attachmentObject;
	}

	@Override
	protected Boolean processTask()
	{
		if (files == null)
			return false;

		currFileIndex = 0;
		while (currFileIndex < files.length)
		{
			requestProgressUpdate();

			File file = files[currFileIndex];
			
			if (file == null || !file.exists())
				return false;

			DataObject contentDataObject = null;
			
			// Computed once and used both for the local .md5 copy and for the server field, so the
			// two agree.
			String checksumMD5 = StringUtility.calculateMD5checksum(file);
			try
			{
				String fileName = file.getName();
				// With no dot, lastIndexOf returns -1, which makes extIndex 0 and the extension
				// empty. For "report.pdf" the dot is at index 6, so extIndex is 7 and the
				// extension is "pdf".
				int extIndex = fileName.lastIndexOf('.') + 1;
				String fileExtension = extIndex > 0 ? fileName.substring(extIndex) : "";
				
				contentDataObject = DataController.createNewDataObject(parentDataObject.getDataId(), Repository.DATA_TYPE_ID_CONTENT, Repository.DATA_TYPE_ID_UNSPECIFIED, parentDataObject.getProjectId());
				if (contentDataObject == null)
					return false;
				
				contentDataObject.setDataName(fileName);
				
				// The local copy is saved before the insert, so it exists even if the insert
				// fails.
				ContentManager.saveFileAndMD5Checksum(contentDataObject, file, checksumMD5);

				Long fileLength = file.length();

				// Opened after the local copy is saved and passed to insertDataObject as the
				// upload body along with the file length. The finally block closes it on every
				// exit, including the early return.
				FileInputStream fin = new FileInputStream(file);
				try
				{
		
				contentDataObject.setDataValue(Repository.CONTENT_TYPE, "" + ContentManager.getContentFileType(fileExtension));
				contentDataObject.setDataValue(Repository.CONTENT_FILE_NAME, fileName);
				contentDataObject.setDataValue(Repository.DESCRIPTION, "File created");
				contentDataObject.setDataValue(Repository.CONTENT_CHECKSUM_MD5, checksumMD5);
				// A new object starts as the active revision 1, with keep-history taken from the
				// caller.
				contentDataObject.setDataValue(Repository.CONTENT_ACTIVE_REVISION, "true");
				contentDataObject.setDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY, "" + keepRevisionHistory);
				contentDataObject.setDataValue(Repository.CONTENT_REVISION_NUMBER, "1");
				
				if (!DataController.insertDataObject(contentDataObject, null, fin, fileLength.intValue()))
				{
					return false;
				}
				
				listOfAddedContentDataObjects.add(contentDataObject);
				
				}
				finally
				{
					fin.close();
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}

			// Reached only after a successful insert and once the stream is closed.
			ContentManager.setWritable(contentDataObject, false);

			// Attaching needs both a handler and a target object; otherwise the content is only
			// added to the folder.
			if (contentAttachmentHandler != null && attachmentObject != null)
				contentAttachmentHandler.addAttachment(attachmentObject, contentDataObject.getDataId());

			++currFileIndex;
		}

		return true;
	}

	@Override
	protected void taskFinished()
	{
		if (taskFinalized)
			return;

		ApplicationEngine.hideProgress();
		// The refresh completes before the checksum recheck, so the recheck works on current data.
		DataController.refreshAndWait();
		
		for (int i=0; i<listOfAddedContentDataObjects.size(); ++i)
		{
			DataObject dataObject = listOfAddedContentDataObjects.get(i);
			ContentDataListener.checkUpToDate(dataObject);
		}
		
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
			ApplicationEngine.showProgress("Uploading files...", true, false);
			isProgressInitiated = true;
		}

		// Guards the label after the loop, when currFileIndex equals the array length.
		if (currFileIndex < files.length)
			ApplicationEngine.updateProgress("Uploading " + files[currFileIndex].getName(), currFileIndex, files.length);
	}

}
