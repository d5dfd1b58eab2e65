package com.galdevia.client.dataController;

/**
 * Callbacks for changes to cached data objects. DataAgent fires them through DataController only
 * after the change is applied: a moved object already has its new parent, and a deleted one is
 * already detached from its cached parent.
 */
public interface DataListener {

	/****************************************************************************************************************
	 * This method is called when data has been updated.
	 * 
	 * @param data
	 *            Reference to the data that has been updated.
	 ***************************************************************************************************************/
	public abstract void dataUpdated(DataObject data);

	/****************************************************************************************************************
	 * This method is called when data has been deleted.
	 * 
	 * @param data
	 *            Reference to the data that has been deleted.
	 ***************************************************************************************************************/
	public abstract void dataDeleted(DataObject data);
	
	/****************************************************************************************************************
	 * This method is called when data has changed its parent.
	 * 
	 * @param data
	 *            Reference to the data object that has been moved.
	 */
	public abstract void dataMoved(DataObject data);

	/****************************************************************************************************************
	 * This method is called when new child data has been added.
	 * 
	 * @param parentData
	 *            Reference to the data that the new child has been added to. If
	 *            null then the child object is a top level DataObject.
	 * @param newChildData
	 *            Reference to the child that has been created.
	 ***************************************************************************************************************/
	public abstract void dataChildAdded(DataObject parentData,
			DataObject newChildData);
}
