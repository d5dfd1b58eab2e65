package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.server.common.dataObjectDeclarations.ContentData;
import com.galdevia.server.common.maple.MapleDataset;

/**
 * Snapshot data class for content data
 * @see ContentData
 */
public class ContentSnapshot extends SnapshotData {
	/**
	 * Helper variable used in the content manager to determine if the content is up to date, or must be updated.
	 */
	private boolean upToDate;
	
	/**
	 * Constructor
	 * @param dataObject the data object in the data controller that the snapshot data belongs to
	 */
	public ContentSnapshot(DataObject dataObject) {
		super(dataObject, new ContentData());
	}
	
	/**
	 * Populate the snapshot data with the dataset provided
	 * @param dataset a dataset to be used for populating
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataset) {
		// upToDate is not reset on repopulation, so it keeps its value across refreshes.
		super.populateFromDataSet(dataset);
	}
	
	/**
	 * @return upToDate determines whether the content is up to date, or needs to be updated by the content manger
	 */
	public boolean isUpToDate() {
		// This is false until setUpToDate is called, so a new snapshot counts as needing an
		// update.
		return this.upToDate;
	}
	
	/**
	 * Sets the up to date flag for the content
	 * @param upToDate Whether or not the content is up to date (true = is up to date).
	 */
	public void setUpToDate(boolean upToDate) {
		this.upToDate = upToDate;
	}
	
}
