package com.galdevia.client.dataController;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.exceptionHandler.ExceptionHandler;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

/**
 * Refreshes in two steps. A daemon thread pulls remote data every refreshRate ms. A Swing Timer,
 * which fires on the event dispatch thread, then applies the fetched refresh list to the cached
 * objects.
 */
public class DataAgent implements Runnable, ActionListener {
	public Integer refreshRate;
        public static final int INITIAL_DELAY = 5000;
	private Thread agentThread = null;
	private Timer refreshTimer = null;
	private boolean pause;
	private boolean isRefreshing = false;
	private boolean isRefreshRequested = false;
	

	/*****************************************************************************************
	 * Constructor method
	 * 
	 * @param refreshRate
	 *            The rate this dataobject is refreshed (in milliseconds).
	 ****************************************************************************************/
	public DataAgent(int refreshRate) {

		super();

		// The 500 ms floor is applied only here, not in setRefreshRate.
		if (refreshRate < 500)
			this.refreshRate = Integer.valueOf(500);
		else
			this.refreshRate = Integer.valueOf(refreshRate);
	}

	/*****************************************************************************************
	 * This method starts the Agents thread.
	 ****************************************************************************************/
	public void start() {

		pause = false;
		agentThread = new Thread(this);
		agentThread.setDaemon(true);
		agentThread.start();
		
        // Example: with refreshRate 2000, the thread first polls at 5000 ms and the first GUI
        // refresh comes at 6000 ms.
        refreshTimer = new Timer(refreshRate, this);
        
        // Adding half the refreshRate ensures that GUI is refreshed when remote data-objects was refreshed.
        refreshTimer.setInitialDelay(INITIAL_DELAY + (refreshRate / 2));
        // If the event thread falls behind, queued ticks merge into a single refreshGUI call.
        refreshTimer.setCoalesce(true);
        refreshTimer.setActionCommand("refreshGUI");
        refreshTimer.start();
	}

	/*****************************************************************************************
	 * This method will stop the agents thread.
	 ****************************************************************************************/
	public void stop() {
		Debug.output("DataAgent", "The DataAgent been requested to stop!");
		refreshTimer.stop();

		if (agentThread != null) {
			// to wake up from sleep mode
			agentThread.interrupt();
			// Clearing this field ends the run loop, because the loop only continues while the
			// field still refers to its own thread.
			agentThread = null;
		}
	}

	/*****************************************************************************************
	 * This method returns the refresh rate (in milliseconds).
	 * 
	 * @return The refresh rate
	 ****************************************************************************************/
	public Integer getRefreshRate() {

		return refreshRate;
	}

	/*****************************************************************************************
	 * This method sets the refresh rate for this agent.
	 * 
	 * @param refreshRate
	 *            The refresh rate in milliseconds.
	 ****************************************************************************************/
	public void setRefreshRate(final Integer refreshRate) {

		this.refreshRate = refreshRate;
		
		if( refreshTimer != null ){
			refreshTimer.setDelay(refreshRate.intValue());
			refreshTimer.setInitialDelay(refreshRate.intValue());
			if( refreshTimer.isRunning() )
				refreshTimer.restart();
		}

		if (agentThread != null) {
			// The flag must be set before the interrupt. Otherwise run() takes the interrupt as a
			// stop request and exits.
			isRefreshRequested = true;

			// Wake the main-thread, this will cause the GUI to be updated.
			agentThread.interrupt();			
		}
	}
	
	/*****************************************************************************************
	 * This method will refresh all the DataObjects in cache that is managed by this object.
	 * @param resetGuiTimer A flag indicating if the GUI-refresh-timer should be restarted when-done.
	 ****************************************************************************************/
	synchronized private void refreshDataObjects(boolean resetGuiTimer){
		// Lets setPause and requestRefresh, which are not synchronized, see that a refresh is
		// running.
		if( this.isRefreshing ) return;
		this.isRefreshing = true;
		try {
		
		Iterator iterator = ApplicationEngine.getAgentConnections().keySet().iterator();
		while(iterator.hasNext()){
			String serverId = (String) iterator.next();
			ConnectionManager connMgr = ApplicationEngine.getAgentConnections().get(serverId);
			
			if( connMgr.getConection().isConnected() ){
				// One failing server ends the whole cycle. Later servers are skipped, the pending
				// request is dropped and the GUI timer is not restarted.
				if( !DataController.refreshDataObjects(connMgr) ){
					this.isRefreshRequested = false;
					this.isRefreshing = false;
					return;
				}
			}
			else{
				// A disconnected server gets a reconnect attempt instead of a refresh. Its data
				// waits for a later cycle.
				ApplicationEngine.reconnect(serverId);
			}
		}
		
		if( resetGuiTimer ){
			// A zero initial delay makes the GUI apply the new data right away. It stays zero for
			// later restarts until setRefreshRate changes it.
			refreshTimer.setInitialDelay(0);
			refreshTimer.restart();
		}

		this.isRefreshing = false;
		this.isRefreshRequested = false;
		} finally {
			this.isRefreshing = false;
		}
	}
	
	
	/*****************************************************************************************
	 * This method updates the GUI.
	 ****************************************************************************************/
	private void refreshGUI(){
		// Always works on the head of the list. addDataObject may also remove parent entries from
		// further down.
		List refreshList = DataController.fetchRefreshList();

		while (refreshList.size() > 0) {
			
			DataObject refreshDataObject = (DataObject)refreshList.get(0);
			
			if( !DataController.isDataObjectManaged(refreshDataObject.getDataId()) ){
				addDataObject(refreshList, refreshDataObject);		
			}
			else{
				DataObject dataObject = DataController.getDataObject(refreshDataObject.getDataId());
				
				if( isCheckedOutByThisSession(dataObject, refreshDataObject) ){
					// This is checked out by this session and therefore there should not be a need to refresh the local dataobject.
				}
				else if( dataObject.isDataChanged() ){
					// This object has changed, it cannot be refreshed.
					// The new modification will be overwritten when saved!
					refreshList.remove(0);
					// Element 0 is already removed here. Falling through would also remove the
					// next entry.
					continue;
				}
				else if (dataObject.getLastModified().compareTo(
						refreshDataObject.getLastModified()) < 0) {

					// This object is obsolete and need to be updated.
					if( !refreshDataObject.getParentDataId().equals(dataObject.getParentDataId()) ){
						
						// Remove the data-object from its current parent...
						if( DataController.isDataObjectManaged(dataObject.getParentDataId()) ){
							DataObject oldParent = dataObject.getParentDataObject();
							oldParent.removeChildDataObject(dataObject);
						}
						
						// ...and add it to its new parent.
						if( DataController.isDataObjectManaged(refreshDataObject.getParentDataId()) ){
							DataObject newParent = refreshDataObject.getParentDataObject();
							newParent.addChildDataObject(dataObject);
						}
						
						dataObject.copyData(refreshDataObject, false);
						DataController.fireDataMoved(dataObject);
					}
					else if (refreshDataObject.getStatus() != dataObject.getStatus()) {
						byte status = refreshDataObject.getStatus();

						if( status == Repository.DATA_STATE_DELETED ) {
							if( DataController.isDataObjectManaged(dataObject.getParentDataId()) ){
								DataObject parentDataObject = dataObject.getParentDataObject();
								parentDataObject.removeChildDataObject(dataObject);
							}
							dataObject.copyData(refreshDataObject, false);
							DataController.fireDataDeleted(dataObject);
						} else if ( status == Repository.DATA_STATE_EDITED ){
							dataObject.copyData(refreshDataObject, false);
							DataController.fireDataUpdated(dataObject);
						} else {
							dataObject.copyData(refreshDataObject, true);
							if( refreshDataObject.getSnapshotDataSet() != null ){
								dataObject.setSnapshotDataSet(refreshDataObject.getSnapshotDataSet());
								dataObject.populateSnapshotDataFromDataSet();
							}
							DataController.fireDataUpdated(dataObject);
						}
					} else {
						// When the status is 2 on both sides the local object is left untouched.
						if ( refreshDataObject.getStatus() != Repository.DATA_STATE_DELETED){
							dataObject.copyData(refreshDataObject, true);
							if( refreshDataObject.getSnapshotDataSet() != null ){
								dataObject.setSnapshotDataSet(refreshDataObject.getSnapshotDataSet());
								dataObject.populateSnapshotDataFromDataSet();
							}
							DataController.fireDataUpdated(dataObject);
						}
						
					}
				}
				else if (dataObject.getLastModified().equals(refreshDataObject.getLastModified())) {
					// On equal timestamps, only a missing snapshot is filled in. An existing
					// snapshot is never replaced.
					if( dataObject.getSnapshotDataSet() == null && refreshDataObject.getSnapshotDataSet() != null ){
						dataObject.setSnapshotDataSet(refreshDataObject.getSnapshotDataSet());
						dataObject.populateSnapshotDataFromDataSet();
					}
				}
			}
			
			refreshList.remove(0);
		}
	}
	
	/**
	 * Adds a data object that was not yet managed by the data controller.
	 * @param refreshList List of data objects that need to be refreshed
	 * @param refreshDataObject Template holding the data for the data object to add.
	 */
	private void addDataObject(List<DataObject> refreshList,  DataObject refreshDataObject){
		// We need to find the parent and add this object to the parent.
		// First let check if the parent exist in cache...
		// If we could not find the parent we need to go through the refresh objects one more time and look for this object.
		// If the parent is not found in cache or in the refresh list it should be okay not to add this object to parents
		// list of children, since the current user has probably not access to the parent, or its been deleted.
		if( !DataController.isDataObjectManaged(refreshDataObject.getParentDataId()) ){
			boolean parentFoundInRefreshList = false;
			int indexToRemove = -1;
			DataObject refParent = null;
			for( int j = 0; j < refreshList.size(); j++ ){
				refParent = refreshList.get(j);
				if( refParent.getDataId().equals(refreshDataObject.getParentDataId()) ){
					indexToRemove = j;
					parentFoundInRefreshList = true;
					break;
				}
			}
			
			// The parent is taken out of the list and added first, so a chain of new objects is
			// built from the top down. Every recursive call removes one entry, so the depth is
			// bounded by the list size.
			if( parentFoundInRefreshList ){
				refreshList.remove(indexToRemove);
				addDataObject(refreshList, refParent);
			}
		}
		
		DataObject parentDataObject = null;
		// Checked again because the recursion above may have just cached the parent.
		if( DataController.isDataObjectManaged(refreshDataObject.getParentDataId()) ){
			parentDataObject = refreshDataObject.getParentDataObject();
		}
		
		// If object is deleted, then it does not need to be added to the cache.
		if( refreshDataObject.getStatus() != Repository.DATA_STATE_DELETED ){
			DataObject dataObject = DataController.createNewDataObject(
					refreshDataObject.getParentDataId(),
					refreshDataObject.getDataTypeId(),
					refreshDataObject.getChildrenDataTypeId(),
					refreshDataObject.getProjectId());
			dataObject.copyData(refreshDataObject, true);
			DataController.addDataObjectToCache(dataObject);
			
			if( refreshDataObject.getSnapshotDataSet() != null ){
				dataObject.setSnapshotDataSet(refreshDataObject.getSnapshotDataSet());
				dataObject.populateSnapshotDataFromDataSet();
			}

			if( parentDataObject != null )
				parentDataObject.addChildDataObject(dataObject);

			// We cannot register the object until we have added it to the parent
			DataController.fireDataChildAdded(parentDataObject, dataObject);
		}
	}
	
	/**
	 * Checks if the refresh data object has been locked by this session.
	 * @param dataObject The ACTUAL data object to check.
	 * @param refreshDataObject The refresh data object to check.
	 * @return true if this object has been locked by this session, otherwise false;
	 */
	private boolean isCheckedOutByThisSession(DataObject dataObject, DataObject refreshDataObject){
		ConnectionManager connMgr = dataObject.getConnectionManager();
		// An object without a connection manager is never treated as checked out.
		if( connMgr == null ) return false;
		
		if( refreshDataObject.getModifiedBy().equals(connMgr.getSecId()) && refreshDataObject.getStatus() == Repository.DATA_STATE_EDITED ) return true;
		return false;
	}
	
	/**
	 * Pauses or resumes the agent.
	 * @param pause If true then the agent will be paused if false the agent will be resumed;
	 */
	public void setPause(boolean pause){
		if( !this.pause && pause ) Debug.output("DataAgent", "The DataAgent has been paused");
		else if( this.pause && !pause ) Debug.output("DataAgent", "DataAgent resumed");
		
		// Pausing an already paused agent returns at once. Resuming never waits.
		if( this.pause && pause ) return;
		// Taken under the agent's lock, so a refresh that has passed its pause check finishes first.
		synchronized( this ) { this.pause = pause; }
		
		if( this.pause ){
			// Blocks the caller until the running refresh finishes, polling every 200 ms.
			// Interrupts are ignored.
			while(isRefreshing){
				try{ Thread.sleep(200);}catch(InterruptedException ie){}
			}
		}
	}
	
	/**
	 * Retrieves the pause state of the agent.
	 * @return true if the agent is paused otherwise false.
	 */
	public boolean isPaused(){
		return this.pause;
	}
	
	/**
	 * Returns the refreshing state of this agent.
	 */
	public boolean isRefreshing(){
		return this.isRefreshing;
	}
	
	/**
	 * Used to check if a refresh has been requested.
	 * @return true if a refresh has been requested, otherwise false.
	 */
	public boolean isRefreshRequested(){
		return this.isRefreshRequested;
	}

	/**
	 * Used to request an immediate data refresh.
	 */
	public void requestRefresh(){
		if( agentThread == null ) return;
		
		while(this.isRefreshing){
			try{ Thread.sleep(200);}catch(InterruptedException ie){}
			Debug.output("DataAgent.requestRefresh()", "Waiting...");
		}
		
		// Set only after any running refresh has finished, so that refresh's cleanup cannot clear
		// the new request.
		this.isRefreshRequested = true;
		
		if( agentThread != null ){
			agentThread.interrupt();			
		}		
	}
	
	/**
	 * Used to force a refresh and wait for the result.
	 */
	public void requestRefreshAndWait(){
		// Remembered so that a caller who had already paused the agent stays paused afterwards.
		boolean curPauseState = this.pause;
				
		this.setPause(true);
		// Applies changes already fetched, then fetches and applies again. All of this runs on the
		// calling thread while the agent thread is held off by the pause.
		this.refreshGUI();
		this.refreshDataObjects(false);
		this.refreshGUI();
		
		if( !curPauseState ) this.setPause(false);
	}

	/*****************************************************************************************
	 * The run-method which constantly refresh objects.
	 ****************************************************************************************/
	@Override
	public void run() {

		Debug.output("DataAgent", "The DataAgent has started with a refresh-rate of " + refreshRate.toString() + " milliseconds.");
		try {
			// An interrupt here only shortens the wait. A stop during this time is still caught by
			// the loop condition.
			Thread.sleep(INITIAL_DELAY);
		} catch (InterruptedException e) {
		}

		// A little hack in order to simulate synchronized behaviour (On thread
		// start)
		Thread thisThread = Thread.currentThread();

		while (agentThread == thisThread) {
			try {
				synchronized (this) {
					if (!pause) {
						// A requested refresh also restarts the GUI timer so the results show up at
						// once.
						refreshDataObjects(isRefreshRequested);
					}
				}
				Thread.sleep(refreshRate.intValue());

			} catch (InterruptedException e) {
				// stop() clears agentThread itself, which ends the loop. Any other interrupt is a
				// refresh request (the refresh that was running may already have cleared its flag)
				// and only cuts the sleep short.
			}
			catch (Exception e) {
				// Other failures are reported, and the loop keeps running.
				ExceptionHandler.handleException(e, true);
			}
		}
		Debug.output("DataAgent", "The DataAgent thread has exit!");
	}

	/**
	 * Handles all actions.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// While paused (a task is using the connections) fetched changes wait: applying them can
		// send statements on the connection the task is reading.
		if( e.getActionCommand().equals("refreshGUI") && !pause ){
			this.refreshGUI();
		}
	}
}
