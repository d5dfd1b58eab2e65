/*
 * Reacts to data-controller events by recomputing whether each affected document's local copy
 * matches its MD5 checksum, then refreshing the views that show it. Added, moved and updated
 * content is checked directly. A moved folder whose children are content is walked recursively, so
 * every nested document is rechecked. Deleted content triggers no action. checkUpToDate is public
 * and static, and the upload task also calls it after refreshing.
 */
package com.galdevia.client.contentManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.snapshotDataClasses.ContentSnapshot;
import com.galdevia.client.views.centerViews.content.ContentCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;

import java.util.Map;

/**
 * Monitors content related events
 */
public class ContentDataListener implements DataListener
{
	/**
	 * @see com.galdevia.client.dataController.DataListener#dataChildAdded(com.galdevia.client.dataController.DataObject, com.galdevia.client.dataController.DataObject)
	 */
	@Override
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
	{
		// Non-content children, such as folders, are ignored here.
		if (childDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_CONTENT)
			return;
		
		checkUpToDate(childDataObject);
	}

	/**
	 * @see com.galdevia.client.dataController.DataListener#dataDeleted(com.galdevia.client.dataController.DataObject)
	 */
	@Override
	public void dataDeleted(DataObject dataObject)
	{
		// Only filters by type; nothing follows for deleted content.
		if (dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_CONTENT)
			return;		
	}

	/**
	 * @see com.galdevia.client.dataController.DataListener#dataMoved(com.galdevia.client.dataController.DataObject)
	 */
	@Override
	public void dataMoved(DataObject dataObject)
	{
		byte typeId = dataObject.getDataTypeId();
		if (typeId == Repository.DATA_TYPE_ID_CONTENT)
		{
			checkUpToDate(dataObject);
		}
		else if (typeId == Repository.DATA_TYPE_ID_FOLDER && dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_CONTENT)
		{
			// Only folders whose children type is content are walked; other moved folders are left
			// alone.
			checkUpToDateRecursively(dataObject);
		}
	}
	
	/**
	 * @see com.galdevia.client.dataController.DataListener#dataUpdated(com.galdevia.client.dataController.DataObject)
	 */
	@Override
	public void dataUpdated(DataObject dataObject)
	{
		if (dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_CONTENT)
			return;
		
		checkUpToDate(dataObject);
	}

	/**
	 * Checks the attached documents recursively
	 */
	private void checkUpToDateRecursively(DataObject folderObject)
	{
		if (folderObject == null)
			return;
		Map<String,DataObject> content = folderObject.getChildren();
		if (content == null)
			return;
		// Iterates a copied array rather than the live map view.
		Object[] objects = content.values().toArray();
		for (int i=0; i<objects.length; ++i)
		{
			DataObject object = (DataObject)objects[i];
			byte type = object.getDataTypeId();
			if (type == Repository.DATA_TYPE_ID_CONTENT)
			{
				checkUpToDate(object);
			}
			else if (type == Repository.DATA_TYPE_ID_FOLDER)
			{
				// Nested folders are descended into whatever their children type is.
				checkUpToDateRecursively(object);
			}
		}
	}
	
	/**
	 * Check that the document is up to the latest version by comparing the MD5 checksum
	 */
	public static void checkUpToDate(DataObject dataObject)
	{
		// Without a fetched snapshot there is no ContentSnapshot to update, so the check is
		// skipped.
		if (!dataObject.isSnapshotFetched())
			return;
		
		ContentSnapshot snapshot = (ContentSnapshot)dataObject.getSnapshotData();
		// The flag is stored before the views refresh, so both views read the new value.
		snapshot.setUpToDate(ContentManager.isMD5UpToDate(dataObject));
		
		ContentCenterView centerView = ContentManager.getContentCenterView();
		if (centerView != null)
			centerView.updateIfNeeded(dataObject);
		
		// The string view's attachment list also shows content and is refreshed the same way
		// whenever that view exists.
		StringCenterView scv = (StringCenterView)ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		if (scv != null)
			scv.getContentAttachmentView().updateIfNeeded(dataObject);
	}
}
