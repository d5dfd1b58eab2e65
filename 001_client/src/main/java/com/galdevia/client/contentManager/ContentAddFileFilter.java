/*
 * Swing file-chooser filter that hides every file whose name already belongs to a child of the
 * given parent folder. The names are collected once in the constructor, and accept only looks them
 * up.
 */
package com.galdevia.client.contentManager;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

/**
 * Filter used when adding new files
 */
public class ContentAddFileFilter extends FileFilter 
{
	/**
	 * Used as a set: the keys are child names and the values are always empty strings. An empty
	 * map makes accept pass every file.
	 */
	private Map<String, String> existingFileNames = new HashMap<String, String>();

	public ContentAddFileFilter(String parentFolderDataId)
	{
		// If the folder is not managed, or has no children, the map stays empty and nothing is
		// filtered out.
		if (DataController.isDataObjectManaged(parentFolderDataId))
		{
			DataObject parentObject = DataController.getDataObject(parentFolderDataId);
			Map<String,DataObject> children = parentObject.getChildren();
			if (children == null)
				return;
			for (String dataId : children.keySet())
			{
				DataObject dataObject = children.get(dataId);
				existingFileNames.put(dataObject.getDataName(), "");
			}
		}
	}

	@Override
	public String getDescription() 
	{
		return "*.*";
	}

	@Override
	public boolean accept(File f) 
	{
		String fileName = f.getName();
		// Matching is exact and case-sensitive, because HashMap keys compare with equals. A
		// directory whose name matches a child is hidden too.
		if (existingFileNames.get(fileName) == null)
			return true;
		else
			return false;
	}
}
