package com.galdevia.client.audioManager;

import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.Repository;

import java.util.List;

/**
 * Prepares processing of audio-files.
 *
 */
public abstract class AudioManager {

	/**
	 * Retrieves the root folder of audio-files,
	 * the folder named "Audio" below the content root.
	 * So de-facto results in /Audio.
	 * 
	 * @return the audio root folder, or null if it is not found
	 */
	public static DataObject getAudioRootFolder() {
		DataObject rootFolder = ContentManager.getRootFolder();
		if (rootFolder == null)
		{
			return null;
		}
		//Data type 9 is a folder.
		List<DataObject> listOfChildren = rootFolder.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER,null,false);
		for (int i=0;i<listOfChildren.size();i++)
		{
			DataObject object = listOfChildren.get(i);
			// The name match is exact and case-sensitive. If several folders are named "Audio",
			// the first one in the child list wins.
			if (object.getDataName().equals("Audio"))
			{
				return object;
			}
		}
		return null;
	}
	
	/**
	 * Gets /Audio/Processed.
	 * 
	 * @return the processed folder, or null if it is not found
	 */
	public static DataObject getAudioProcessedFolder() {
		DataObject rootFolder = getAudioRootFolder();
		if (rootFolder == null)
		{
			return null;
		}
		List<DataObject> listOfChildren = rootFolder.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER,null,false);
		for (int i=0;i<listOfChildren.size();i++)
		{
			DataObject object = listOfChildren.get(i);
			if (object.getDataName().equals("Processed"))
			{
				return object;
			}
		}
		return null;
	}
	
	/**
	 * True if the passed dataObject (a folder) is /Audio/Processed
	 * or a descendant of it.
	 *
	 */
	public static boolean isProcessedAudioContentFolder(DataObject dataObject)
	{
		if (dataObject == null)
		{
			return false;
		}
		
		DataObject processedFolder = getAudioProcessedFolder();
		if (processedFolder == null)
		{
			return false;
		}
		
		DataObject contentObject = dataObject;
		// The walk climbs through folder ancestors only. It stops at the first non-folder, so a
		// non-folder argument returns false at once. The match uses ==, so it needs the same
		// instance the tree returns.
		while (contentObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER)
		{
			if (contentObject == processedFolder)
			{
				return true;
			}
			contentObject = contentObject.getParentDataObject();
		}
		
		return false;
	}
	
}
