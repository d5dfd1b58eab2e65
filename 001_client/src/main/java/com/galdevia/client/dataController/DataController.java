/*
 * Keeps one static, process-wide cache of DataObjects keyed by data id, and runs the server calls
 * that load, open, commit, roll back, insert, update, delete and move them. Each server method
 * builds one MapleExecution of MapleStatements on a ServerConnection taken from a cached object's
 * ConnectionManager, then reads result sets back in the order the statements were added. It copies
 * the fields into cached objects through getDataObjectFromDataSet and notifies DataListeners on
 * the Swing event thread. A ring buffer of recently selected folder ids limits how many flushable
 * folders keep their non-folder children cached. A DataAgent calls refreshDataObjects, which
 * queues changed objects in refreshList for fetchRefreshList to drain, and initialize must run
 * before folder tracking or refresh, since it fills the flushable type array.
 */
package com.galdevia.client.dataController;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataFieldCollection;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

// The DataController holds all DataObjects in a Map and allows other classes to get, remove DataObjects from this directory.
// It also provides access to all the server data services (insert,update,delete).
//
// Examples how to use server accessed functions:
//
// The createNewDataObject function can be used to create a new DataObject in the swing client. But the 
// DataObject will not exist in the repository until it is inserted. This is done by insertDataObjects().
//
// To update a stored data object, call updateDataObject() with the list of updated DataObjects.
// After this the DataObject will be refreshed with its updated field values.
//
// The DataController keeps a ring buffer of the ids of flushable folders that have been selected.
// It is ordered with the most recently selected folder first. If the size of the ring buffer
// is above maxCacheSize, the oldest folder is removed from the buffer and unloaded.

public final class DataController {

	/**
	 * Lock this map for compound reads. addDataObjectToCache keeps one instance per id, so a
	 * reference obtained once stays the live object when later server data for that id is merged
	 * in.
	 */
	private static Map<String, DataObject> dataObjects = new HashMap<String, DataObject>();       // contains all cached DataObjects
	/**
	 * Holds folder ids with the most recent at index 0. After setFolderSelected returns it holds
	 * at most maxCacheSize ids. Multi-step changes also lock the list itself, because the
	 * synchronized wrapper only guards single calls.
	 */
	private static List<String> flushableFoldersRingBuffer = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Zero turns folder tracking off in setFolderSelected, so nothing is ever unloaded by
	 * selection.
	 */
	private static int maxCacheSize = 0;
	/**
	 * Holds children data type ids; a folder whose children have one of these types is tracked and
	 * unloaded. It stays null until initialize runs.
	 */
	private static int[] flushableFolderTypes;
	/**
	 * Holds the server time string from the last completed refresh, which is sent as the
	 * modified-after bound. It is empty before the first refresh.
	 */
	private static String lastRefreshTime = "";
	/**
	 * Only key presence is used. The stored value is always true, and no method here removes a
	 * project once it is added.
	 */
	private static Map<String, Boolean> loadedProjects = new HashMap<String, Boolean>();   // projectIds that have been loaded
	/**
	 * Events go out in list order, and high-priority listeners are inserted at index 0.
	 */
	private static List<DataListener> dataListeners = new ArrayList<DataListener>();       // Data listeners can be registered to listen when data gets updated
	private static DataAgent dataAgent = null;                // DataAgent for automatic refresh
	/**
	 * Filled by refreshDataObjects on the agent side and drained by fetchRefreshList.
	 * addToRefreshList keeps at most one entry per data id.
	 */
	private static List<DataObject> refreshList = Collections.synchronizedList(new ArrayList<DataObject>());              // list of refreshed data objects that are awaiting processing
	/**
	 * When false, the fire methods return without notifying anyone. fireDataDeleted still unloads
	 * a deleted folder first.
	 */
	private static boolean firingEvents = true;

	/**
	 * Resets event firing to on and copies the varargs into the type filter. On a repeated call
	 * the root id is already cached, so addDataObjectToCache copies into the existing root rather
	 * than replacing it.
	 */
	public static void initialize(int folderCacheSize, int... folderTypes) {
		firingEvents = true;
		maxCacheSize = folderCacheSize;
		flushableFolderTypes = new int[folderTypes.length];
		for (int i = 0; i < folderTypes.length; i++) flushableFolderTypes[i] = folderTypes[i];
		createRootDataObject();
	}

	/**
	 * Moves the selected folder to the front of the ring buffer, evicting the oldest entry if the
	 * buffer grows past maxCacheSize. Example with maxCacheSize 2 and buffer [B, A]: selecting C
	 * gives [C, B, A], the size 3 exceeds 2, and A at index 2 is removed and unloaded. Selecting B
	 * in [C, B] only reorders to [B, C]. Null input, non-folders, a zero cache size, load-all
	 * projects and non-flushable folders return without change.
	 */
	public static void setFolderSelected(DataObject folderDataObject) {
		if (folderDataObject == null) return;
		if (folderDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_FOLDER) return;
		if (maxCacheSize == 0) return;
		String projectId = folderDataObject.getProjectId();
		// An object with an empty project id skips the project lookup and goes straight to the
		// flushable check.
		if (!projectId.equals("")) {
			Project project = ProjectManager.getProject(projectId);
			if (project != null) {
				// Projects with load-all enabled keep every folder, so their folders never enter
				// the buffer.
				if (project.isLoadAllEnabled()) return;
			}
		}
		// only folders whose children are of a flushable type are tracked
		if (!isFlushableFolderType(folderDataObject)) return;
		String folderId = folderDataObject.getDataId();
		// first search if dataId already exists and then move it to top
		boolean promoted = false;
		// If the id is already buffered it is moved to index 0. The size is unchanged, so the
		// method returns without evicting anything.
		synchronized (flushableFoldersRingBuffer) {
			for (int i = 0; i < flushableFoldersRingBuffer.size(); i++) {
				if (flushableFoldersRingBuffer.get(i).equals(folderId)) {
					flushableFoldersRingBuffer.remove(i);
					flushableFoldersRingBuffer.add(0, folderId);
					promoted = true;
					break;
				}
			}
		}
		if (promoted) return;
		// now add data to ring buffer, if greater than max size, flush the oldest
		synchronized(flushableFoldersRingBuffer) {
			// Only one id is added per call, so at most one entry exceeds the limit, and index
			// maxCacheSize is exactly the oldest entry.
			flushableFoldersRingBuffer.add(0, folderId);
			if (flushableFoldersRingBuffer.size() > maxCacheSize) {
				String dataId = flushableFoldersRingBuffer.get(maxCacheSize);
				// The buffer stores ids only, so the folder object is fetched from the cache
				// before its entry is dropped.
				DataObject dataObjectToUnload = getDataObject(dataId);
				flushableFoldersRingBuffer.remove(maxCacheSize);
				unloadFolder(dataObjectToUnload);
			}
		}
	}

	/**
	 * Removes every non-folder child from the folder's own child map and from the global cache,
	 * then calls clear on each removed child. Child folders stay, together with their own
	 * children. The folder is then reported to its Project through setFolderUnloaded. Returns at
	 * once when the folder has no child map.
	 */
	public static void unloadFolder(DataObject folderDataObject) {
		// remove all non-folder children from cache
		Map<String, DataObject> children = folderDataObject.getChildren();
		if (children == null) return;
		// Locks the child map during the walk, because removing entries here must not interleave
		// with other changes to the same map.
		synchronized(children) {
			Iterator<String> iterator = children.keySet().iterator();
			while (iterator.hasNext()) {
				String childDataId = iterator.next();
				DataObject childDataObject = children.get(childDataId);
				if (childDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_FOLDER) {
					// Removing through the iterator lets entries go while the key set is being
					// walked, without a ConcurrentModificationException.
					iterator.remove();
					removeDataObjectFromTheCache(childDataObject.getDataId());
					childDataObject.clear();
				}
			}
		}
		// mark the folder as unloaded in its project
		Project project = ProjectManager.getProject(folderDataObject.getProjectId());
		if (project != null) {
			project.setFolderUnloaded(folderDataObject.getDataId());
		}
	}

	/**
	 * Matches the folder's children data type, not its own type, against each configured type. An
	 * empty configuration makes every folder non-flushable.
	 */
	private static boolean isFlushableFolderType(DataObject dataObject) {
		boolean flushable = false;
		for (int i = 0; i < flushableFolderTypes.length; i++) {
			if (dataObject.getChildrenDataTypeId() == flushableFolderTypes[i]) {
				flushable = true;
				break;
			}
		}
		return flushable;
	}

	/**
	 * Allows only one agent at a time. A second call while an agent runs is ignored, including its
	 * refresh rate; use setDataAgentRefreshRate for that.
	 */
	public static void startDataAgent(int refreshRate) {
		if (dataAgent != null) return;
		dataAgent = new DataAgent(refreshRate);
		dataAgent.start();
	}

	/**
	 * Clearing the reference lets a later startDataAgent create a fresh agent.
	 */
	public static void stopDataAgent() {
		if (dataAgent == null) return;
		dataAgent.stop();
		dataAgent = null;
	}

	public static void pauseDataAgent() {
		if (dataAgent == null) return;
		dataAgent.setPause(true); 
	}

	public static boolean isDataAgentPaused() {
		// With no agent, it reports paused, since no refresh can happen.
		if (dataAgent == null) return true;
		return dataAgent.isPaused(); 
	}
	
	public static void resumeDataAgent() {
		if (dataAgent == null) return;
		dataAgent.setPause(false); 
	}

	public static void setDataAgentRefreshRate(int refreshRate) {
		if (dataAgent == null) return;
		dataAgent.setRefreshRate(refreshRate);
	}

	/**
	 * Asks a running agent for an early refresh. Like the other agent controls, this is a no-op
	 * when no agent exists.
	 */
	public static void requestRefresh() {
		if (dataAgent == null) return;
		dataAgent.requestRefresh();
	}

	public static void refreshAndWait() {
		if (dataAgent == null) return;
		dataAgent.requestRefreshAndWait();
	}

	public static boolean isRefreshing() {
		if (dataAgent == null) return false;
		// A pending request also counts as refreshing, so a caller polling for completion sees
		// true between the request and the start of the refresh.
		if (dataAgent.isRefreshing() || dataAgent.isRefreshRequested()) return true;
		return false;
	}

	/**
	 * Copies and clears under the list lock. Each queued object is handed out exactly once, and
	 * objects added concurrently wait for the next call. Returns an empty list when nothing is
	 * queued.
	 */
	public static List<DataObject> fetchRefreshList() {
		List<DataObject> outList = new ArrayList<DataObject>();
		synchronized (refreshList) {
			for (int i = 0; i < refreshList.size(); i++) {
				outList.add(refreshList.get(i));
			}
			refreshList.clear();
			return outList;
		}
	}

	/**
	 * Replaces any queued object with the same data id by the new one, appended at the end, so
	 * only the newest version is processed. Example: with [A1, B], adding A2 removes index 0 and
	 * gives [B, A2]. refreshDataObjects calls this while holding the refreshList lock.
	 */
	public static void addToRefreshList(DataObject dataObject) {
		List<Integer> itemsToRemove = null;
		// first cleanup the refresh list by removing duplicate data objects having same id
		for (int i = 0; i < refreshList.size(); i++) {
			if (refreshList.get(i).getDataId().equals(dataObject.getDataId())) {
				if (itemsToRemove == null) itemsToRemove = new ArrayList<Integer>();
				itemsToRemove.add(i);
			}
		}
		if (itemsToRemove != null) {
			// remove by index, highest first so the remaining indices stay valid
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				// intValue() selects remove(int), which removes by position. Passing the Integer
				// would call remove(Object) and search for an Integer element instead.
				refreshList.remove(itemsToRemove.get(i).intValue());
			}
		}
		refreshList.add(dataObject);
	}

	/**
	 * Creates the tree root with an empty project id and name. getFullPath stops below this id,
	 * getFullPathInProject stops at the empty project id, and getDataObject returns null for the
	 * parent id passed here.
	 */
	public static void createRootDataObject() {
		short childOrder = 0;
		DataObject rootDataObject = new DataObject("00000000-0000-0000-0000-000000000001",
				"00000000-0000-0000-0000-000000000000",
				Repository.DATA_TYPE_ID_UNSPECIFIED,
				"",
				"",
				Repository.DATA_TYPE_ID_UNSPECIFIED,
				Repository.DATA_STATE_NORMAL,
				childOrder,
				"",
				"",
				"");
		addDataObjectToCache(rootDataObject);
	}

	/**
	 * Removing first means a listener is never registered twice. Re-adding an existing listener
	 * moves it to the front or back.
	 */
	public static void addListener(DataListener dataListner, boolean highPriority) {
		dataListeners.remove(dataListner);
		if (highPriority) {
			dataListeners.add(0, dataListner);
		} else {
			dataListeners.add(dataListner);
		}
	}

	public static void removeListener(DataListener dataListner) {
		dataListeners.remove(dataListner);
	}

	public static boolean isFiringEvents() {
		return firingEvents;
	}

	public static void setFiringEvents(boolean enabled) {
		// Only flips the flag. Events skipped while it is off are not replayed when it is turned
		// back on.
		firingEvents = enabled;
		if (Debug.isDebugMode()) {
			if (enabled) {
				Debug.output("DataController", "Event Firing Enabled");
			} else {
				Debug.output("DataController", "Event Firing Disabled");
			}
		}
	}

	/**
	 * Calls listeners directly when already on the Swing event thread, and otherwise queues them
	 * with invokeLater, so listener code always runs on the event thread. The firingEvents check
	 * happens at call time, not when the queued runnable later runs. The other fire methods use
	 * the same dispatch.
	 */
	public static void fireDataUpdated(final DataObject dataObject) {
		if (!firingEvents) return;
		if (SwingUtilities.isEventDispatchThread()) {
			for (int i = 0; i < dataListeners.size(); i++) {
				dataListeners.get(i).dataUpdated(dataObject);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < dataListeners.size(); i++) {
						dataListeners.get(i).dataUpdated(dataObject);
					}					
				}
			});
		}
	}

	/**
	 * Unloads a deleted folder's non-folder children before the firing check, so this cache
	 * cleanup happens even while events are disabled.
	 */
	public static void fireDataDeleted(final DataObject dataObject) {
		// if we delete a folder, remove all its references from the cache
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
			unloadFolder(dataObject);
		}
		if (!firingEvents) return;
		if (SwingUtilities.isEventDispatchThread()) {
			for (int i = 0; i < dataListeners.size(); i++) {
				dataListeners.get(i).dataDeleted(dataObject);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < dataListeners.size(); i++) {
						dataListeners.get(i).dataDeleted(dataObject);
					}					
				}
			});
		}
	}

	/**
	 * Dispatches like fireDataUpdated; moveDataObjects calls it after the object has been
	 * re-parented and refreshed.
	 */
	public static void fireDataMoved(final DataObject dataObject) {
		if (!firingEvents) return;
		if (SwingUtilities.isEventDispatchThread()) {
			for (int i = 0; i < dataListeners.size(); i++) {
				dataListeners.get(i).dataMoved(dataObject);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < dataListeners.size(); i++) {
						dataListeners.get(i).dataMoved(dataObject);
					}					
				}
			});
		}
	}

	/**
	 * Passes both parent and child. insertDataObjects can pass a null parent when the new object's
	 * parent is not cached.
	 */
	public static void fireDataChildAdded(final DataObject parentDataObject, final DataObject childDataObject) {
		if (!firingEvents) return;
		if (SwingUtilities.isEventDispatchThread()) {
			for (int i = 0; i < dataListeners.size(); i++) {
				dataListeners.get(i).dataChildAdded(parentDataObject, childDataObject);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {	
					for (int i = 0; i < dataListeners.size(); i++) {
						dataListeners.get(i).dataChildAdded(parentDataObject, childDataObject);
					}					
				}
			});
		}
	}

	public static String getLastRefreshTime() {
		return lastRefreshTime;
	}

	/**
	 * Returns null, without logging, for a null id or the root's parent id. Any other id that is
	 * not cached logs an error and returns null. Use getDataObjectIfManaged to look up without
	 * logging.
	 */
	public static DataObject getDataObject(String dataId) {
		if (dataId == null) return null;
		if (dataId.equals("00000000-0000-0000-0000-000000000000")) return null;
		DataObject dataObject = dataObjects.get(dataId);
		if (dataObject == null) ApplicationEngine.printError("DataController.getDataObject", "DataObject with specified dataId (" + dataId + ") isn't cached in the client!");
		return dataObject;
	}

	/**
	 * Scans the whole cache under its lock and skips deleted objects. A null projectId matches
	 * every project. Each object is tested against every given type, so passing the same type id
	 * twice adds matching objects twice.
	 */
	public static List<DataObject> getDataObjectsOfType(String projectId, byte... dataTypeId) {
		List<DataObject> dataObjectList = new ArrayList<DataObject>();
		synchronized (dataObjects) {
			for (String dataId: dataObjects.keySet()) {
				DataObject dataObject = dataObjects.get(dataId);
				for (int i = 0; i < dataTypeId.length; i++) {
					if (dataObject.getDataTypeId() == dataTypeId[i] && dataObject.getStatus() != Repository.DATA_STATE_DELETED) {
						if (projectId == null) {
							dataObjectList.add(dataObject);
						} else {
							if (dataObject.getProjectId().equals(projectId)) dataObjectList.add(dataObject);
						}
					}
				}
			}
			return dataObjectList;
		}
	}

	/**
	 * Plain presence test on the cache. Unlike getDataObject, it never logs.
	 */
	public static boolean isDataObjectManaged(String dataId) {
		DataObject dataObject = dataObjects.get(dataId);
		if (dataObject == null) {
			return false;
		}
		return true;
	}

	public static DataObject getDataObjectIfManaged(String dataId) {
		return dataObjects.get(dataId);
	}

	/**
	 * Returns the instance the cache actually holds, so callers must continue with the returned
	 * object. When the id is already cached, the argument's data is copied into the existing
	 * object and the argument itself is not stored. The snapshot dataset is moved over and
	 * repopulated only when the argument carries one.
	 */
	public static DataObject addDataObjectToCache(DataObject dataObject) {
		synchronized (dataObjects) {
			// if there is already a DataObject with the specified dataObjects dataId inside the directory, then instead of adding, copy specified dataObject to the existing directory DataObject
			DataObject existingDataObject = dataObjects.get(dataObject.getDataId());
			if (existingDataObject != null) {
				existingDataObject.copyData(dataObject, false);
				if (dataObject.getSnapshotDataSet() != null) {
					existingDataObject.setSnapshotDataSet(dataObject.getSnapshotDataSet());
					existingDataObject.populateSnapshotDataFromDataSet();
				}
				dataObject = existingDataObject;
			} else {
				dataObjects.put(dataObject.getDataId(), dataObject);
			}
		}
		return dataObject;
	}

	public static void removeDataObjectFromTheCache(String dataId) {
		synchronized (dataObjects) {
			dataObjects.remove(dataId);
		}
	}	

	/**
	 * Delegates with child order 0.
	 */
	public static DataObject createNewDataObject(String parentDataId, byte dataTypeId, byte childrenDataTypeId, String projectId) {
		short childOrder = 0;
		return createNewDataObject(parentDataId, dataTypeId, childrenDataTypeId, childOrder, projectId);
	}

	/**
	 * Builds an uncached object with a null id and the name "New". It enters the cache only
	 * through insertDataObjects, which reads the id from the server result. Connection manager and
	 * rights are inherited only when the parent is cached. A parent without rights gives all four
	 * rights; otherwise a separate AccessRights with the parent's four flags is built.
	 */
	public static DataObject createNewDataObject(String parentDataId, byte dataTypeId, byte childrenDataTypeId, short childOrder, String projectId) {
		DataObject dataObject = new DataObject(null, parentDataId, dataTypeId, projectId, "New", childrenDataTypeId, Repository.DATA_STATE_NORMAL, childOrder, "", "", "");
		dataObject.setSnapshotData(createSnapshotObject(dataObject, dataTypeId));
		if (isDataObjectManaged(parentDataId)) {
			DataObject parentDataObject = getDataObject(parentDataId);
			dataObject.setConnectionManager(parentDataObject.getConnectionManager());
			AccessRights parentAccessRights = parentDataObject.getAccessRights();
			if (parentAccessRights == null) {
				dataObject.setAccessRights(new AccessRights(true, true, true, true));
			} else {
				dataObject.setAccessRights(new AccessRights(parentAccessRights.getViewRight(), parentAccessRights.getEditRight(), parentAccessRights.getAddRight(), parentAccessRights.getDeleteRight()));
			}
		}
		return dataObject;
	}

// ------------------------- Server Access Procedures (CRUD)

	public static boolean getSnapshotsFromServer(List<String> dataIds) {
		// Fetches snapshot data for several cached objects in one execution on the first object's
		// connection. A null or empty list returns true with no server call, and an uncached first
		// id returns false.
		if (dataIds == null) return true;
		if (dataIds.size() == 0) return true;
		DataObject dataObject = DataController.getDataObject(dataIds.get(0));
		if (dataObject == null) return false;
		ServerConnection connection = dataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();

		for (int i = 0; i < dataIds.size(); i++) {
			dataObject = DataController.getDataObject(dataIds.get(i));
			createGetStatementForSnapshotData(dataObject, execution);
		}

		// execute the statement on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);		

		// process result and retrieve dataObjects from the dataSets
		if (result) {
			List<DataObject> snapshotDataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < dataIds.size(); i++) {
				dataObject = DataController.getDataObject(dataIds.get(i));
				// Result sets come back in statement order, so the i-th result set belongs to the
				// i-th id.
				MapleResultset resultset = execution.nextResultset();    	
				MapleDataset dataset = resultset.getFirstDataset();
				dataObject.setSnapshotDataSet(dataset);
				snapshotDataObjects.add(dataObject);
			}
			// populate snapshot data after everything is fetched
			for (int i = 0; i < snapshotDataObjects.size(); i++) {
				snapshotDataObjects.get(i).populateSnapshotDataFromDataSet();
			}
			snapshotDataObjects = null;
		}

		return result;		
	}

	/**
	 * Sends an OpenForEdit task followed by a snapshot GET in one execution. On success the first
	 * result set refreshes the repository fields, the second replaces the snapshot data, and
	 * listeners get one update event. On failure the cached object is left as it was and false is
	 * returned.
	 */
	public static boolean openDataObjectForEdit(String dataId) {
		// check preconditions
		DataObject dataObject = DataController.getDataObject(dataId);
		if (dataObject == null) return false;

		ServerConnection connection = dataObject.getConnectionManager().getConection();

		// create the open for edit statement
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("OpenForEdit");
		statement.setObjectName("DataObject");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.DATA_ID, dataId);

		// create the get snapshot data statement and add it to the execution
		createGetStatementForSnapshotData(dataObject, execution);

		// execute the statement on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve dataObject from the dataSet
		if (result) {
			MapleResultset resultset = execution.firstResultset();    	
			MapleDataset dataset = resultset.getFirstDataset();
			getDataObjectFromDataSet(dataObject, dataset);
			resultset = execution.nextResultset();    	
			dataset = resultset.getFirstDataset();
			dataObject.setSnapshotDataSet(dataset);
			dataObject.populateSnapshotDataFromDataSet();
			fireDataUpdated(dataObject);
		}

		return result;
	}

	public static boolean commitDataObject(String dataId) {
		// Delegates as a non-optimistic commit.
		return commitDataObject(dataId, false);
	}
	
	/**
	 * Sends a CommitEdit task. The flag must be non-null, since the if unboxes it. When true, the
	 * optimistic flag and the object's last-modified value are added as where fields. On success
	 * the result refreshes the object and an update is fired; on failure the object is reloaded,
	 * which also fires an update when the reload succeeds.
	 */
	public static boolean commitDataObject(String dataId, Boolean commitOptimistic) {
		// check preconditions
		DataObject dataObject = DataController.getDataObject(dataId);
		if (dataObject == null) return false;

		ServerConnection connection = dataObject.getConnectionManager().getConection();

		// create the commit statement
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("CommitEdit");
		statement.setObjectName("DataObject");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.DATA_ID, dataId);
		if (commitOptimistic) {
			statement.createWhereField(Repository.COMMIT_OPTIMISTIC, commitOptimistic.toString());
			statement.createWhereField(Repository.LAST_MODIFIED, dataObject.getLastModified());
		}
		 
		// execute the commit statement on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve the updated dataObject from the response dataSet
		if (result) {
			MapleResultset resultset = execution.firstResultset();    	
			MapleDataset dataset = resultset.getFirstDataset();
			getDataObjectFromDataSet(dataObject, dataset);
			fireDataUpdated(dataObject);
		} else {
			reloadDataObject(dataObject);
		}
		// Runs after success and after the failure reload alike.
		dataObject.commitEditedSnapshotData();
		return result;
	}

	/**
	 * Sends a RollbackEdit task, then refreshes the object from the result on success or reloads
	 * it on failure. Unlike commitDataObject, edited snapshot data is not touched here.
	 */
	public static boolean rollbackDataObject(String dataId) {
		// check preconditions
		DataObject dataObject = DataController.getDataObject(dataId);
		if (dataObject == null) return false;

		ServerConnection connection = dataObject.getConnectionManager().getConection();
		// create the rollback statement
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("RollbackEdit");
		statement.setObjectName("DataObject");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.DATA_ID, dataId);
		 
		// execute the rollback statement on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve the updated dataObject from the response dataSet
		if (result) {
			MapleResultset resultset = execution.firstResultset();    	
			MapleDataset dataset = resultset.getFirstDataset();
			getDataObjectFromDataSet(dataObject, dataset);
			fireDataUpdated(dataObject);
		} else {
			reloadDataObject(dataObject);
		}
		return result;
	}

	/**
	 * Sends a ForceCheckIn task and handles the result the same way as rollbackDataObject.
	 */
	public static boolean forceCheckInOfDataObject(String dataId) {
		// check preconditions
		DataObject dataObject = DataController.getDataObject(dataId);
		if (dataObject == null) return false;

		ServerConnection connection = dataObject.getConnectionManager().getConection();
		// create the force check-in statement
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ForceCheckIn");
		statement.setObjectName("DataObject");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.DATA_ID, dataId);
		 
		// execute the force check-in statement on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve the updated dataObject from the response dataSet
		if (result) {
			MapleResultset resultset = execution.firstResultset();    	
			MapleDataset dataset = resultset.getFirstDataset();
			getDataObjectFromDataSet(dataObject, dataset);
			fireDataUpdated(dataObject);
		} else {
			reloadDataObject(dataObject);
		}
		return result;
	}

	/**
	 * Returns the cached instance without a server call when the id is already managed. Otherwise
	 * it GETs the repository row into a new object. On success it clears the snapshot, caches the
	 * object and fetches its access rights. On failure the returned object holds only its id and
	 * connection manager and is not cached.
	 */
	public static DataObject loadDataObject(String dataId, ConnectionManager connectionManager) {
		if (DataController.isDataObjectManaged(dataId)) return DataController.getDataObject(dataId);
		ServerConnection connection = connectionManager.getConection();
		DataObject dataObject = new DataObject(dataId);
		dataObject.setConnectionManager(connectionManager);

		// create the load statements
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("DataObject");
		statement.createWhereField(Repository.DATA_ID, dataId);
		statement.setObjectFields(null);
		 
		// execute the statement on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve the loaded dataObject from the response dataSet
		if (result) {
			MapleResultset resultset = execution.firstResultset();    	
			MapleDataset dataset = resultset.getFirstDataset();
			getDataObjectFromDataSet(dataObject, dataset);
			dataObject.setSnapshotData(null);
			// The id was not managed on entry, so the cache stores this same instance and the
			// rights set next land on the cached object.
			addDataObjectToCache(dataObject);
			// get access rights from the server and set it
			com.galdevia.client.communication.SecurityManager secMgr = connectionManager.getSecurityManager();
			AccessRights accessRights = secMgr.getAccessRights(dataId, 1);
			dataObject.setAccessRights(accessRights);
		}
		return dataObject;
	}

	/**
	 * Single-object form of reloadDataObjects.
	 */
	public static boolean reloadDataObject(DataObject dataObject) {
		List<DataObject> dataObjectList = new ArrayList<DataObject>();
		dataObjectList.add(dataObject);
		return reloadDataObjects(dataObjectList);
	}

	/**
	 * Issues one GET per object, all on the first object's connection manager; that manager being
	 * null returns false. Result set i refreshes object i, a missing result set skips that object,
	 * and each refreshed object has its snapshot cleared and an update fired. A null or empty list
	 * returns true.
	 */
	public static boolean reloadDataObjects(List<DataObject> dataObjectList) {
		if (dataObjectList == null) return true;
		if (dataObjectList.size() == 0) return true;
		ConnectionManager conMgr = dataObjectList.get(0).getConnectionManager();
		if (conMgr == null) return false;
		ServerConnection connection = conMgr.getConection();
		MapleExecution execution = connection.createExecution();
		for (int i = 0; i < dataObjectList.size(); i++) {
			DataObject dataObject = dataObjectList.get(i);
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.GET);
			statement.setObjectName("DataObject");
			statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
			statement.setObjectFields(null);
		}

		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve the reloaded dataObjects from the response dataSets
		if (result) {
			for (int i = 0; i < dataObjectList.size(); i++) {
				DataObject dataObject = dataObjectList.get(i);
				MapleResultset resultset = execution.nextResultset();    	
				if (resultset != null) {
					MapleDataset dataset = resultset.getFirstDataset(); 	
					getDataObjectFromDataSet(dataObject, dataset);
					dataObject.setSnapshotData(null);
					fireDataUpdated(dataObject);
				}
			}
		}
		return result;
	}

    public static boolean updateAndCommitDataObject(String dataId) {
        // None of the updateAndCommitDataObject overloads pass an attachment or a change log, and
        // they differ only in where fields and the optimistic flag.
        return updateAndCommitDataObject(dataId, null, null, null, false);
    }
    
    public static boolean updateAndCommitDataObject(String dataId, Map<String, MapleDataField> whereFields) {
        return updateAndCommitDataObject(dataId, whereFields, null, null, false);
    }

    public static boolean updateAndCommitDataObject(String dataId, boolean commitOptimistic) {
        return updateAndCommitDataObject(dataId, null, null, null, commitOptimistic);
    }
    
	public static boolean updateAndCommitDataObject(String dataId, Map<String, MapleDataField> whereFields, boolean commitOptimistic) {
        return updateAndCommitDataObject(dataId, whereFields, null, null, commitOptimistic);
	}    
	
	/**
	 * Wraps a single cached object. The primitive flag is boxed into a non-null Boolean, so
	 * updateDataObject always appends a CommitEdit statement for types without data-manager
	 * support, even when the flag is false. Returns false when the id is not cached.
	 */
	public static boolean updateAndCommitDataObject(String dataId,
			Map<String, MapleDataField> whereFields,
			Object attachment,
			Integer attachmentLength,
			boolean commitOptimistic) {
		DataObject dataObject = DataController.getDataObject(dataId);
		if (dataObject == null) return false;

		List<DataObject> dataObjectList = new ArrayList<DataObject>();
		dataObjectList.add(dataObject);

		return updateDataObject(dataObjectList, whereFields, attachment, attachmentLength, commitOptimistic, null);
	}

	/**
	 * Data-manager types get one UpdateDataObject task that returns the data. Other types get a
	 * plain UPDATE on their own table, followed by a CommitEdit task when commitOptimistic is
	 * non-null. A non-null changeLog makes a merge update and sends each object's changed columns,
	 * looked up by id. On success results are read back in the same layout. On failure edited
	 * snapshot data is rolled back and the objects are reloaded.
	 */
	public static boolean updateDataObject(List<DataObject> dataObjectList,
			Map<String, MapleDataField> whereFields,
			Object attachment,
			Integer attachmentLength,
			Boolean commitOptimistic,
			Map<String, String> changeLog) {
		if (dataObjectList == null) return true;
		if (dataObjectList.size() == 0) return true;
		ConnectionManager conMgr = dataObjectList.get(0).getConnectionManager();
		if (conMgr == null) return false;
		ServerConnection connection = conMgr.getConection();
		MapleExecution execution = connection.createExecution();
		
		// Sent to the server only inside an optimistic CommitEdit statement.
		Boolean isMergeUpdate = changeLog != null;
		
		for (int i = 0; i < dataObjectList.size(); i++) {
			DataObject dataObject = dataObjectList.get(i);
			String dataId = dataObject.getDataId();
			byte dataTypeId = dataObject.getDataTypeId();
			MapleStatement statement = execution.createStatement();
			if (DataObjectUtil.isDataManagerInterfaceSupported(dataTypeId)) {
		        statement.setStatementType(MapleStatement.StatementTypes.TASK);
		        statement.setTaskName("UpdateDataObject");
		        statement.setObjectName("DataObject");
		        statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
		        statement.createWhereField(Repository.RETURN_DATA, "true");  
		        // On this path a non-null flag adds the optimistic fields even when it is false.
		        // The CommitEdit path below adds them only when it is true.
		        if (commitOptimistic != null) {
					statement.createWhereField(Repository.COMMIT_OPTIMISTIC, commitOptimistic.toString());
					statement.createWhereField(Repository.LAST_MODIFIED, dataObject.getLastModified());			        	
		        }
		        if (whereFields != null) {
		        	for (String key: whereFields.keySet()) {
		        		MapleDataField whereField = whereFields.get(key);
		        		statement.createWhereField(whereField.getFieldName(), whereField.getValue());
		        	}
		        }
		        // Boxed so that toString yields the text value sent as a field.
		        Short childOrder = dataObject.getChildOrder();
		        statement.createObjectField(Repository.PARENT_DATA_ID, dataObject.getParentDataId());
		        statement.createObjectField(Repository.PROJECT_ID, dataObject.getProjectId());
		        statement.createObjectField(Repository.DATA_NAME, dataObject.getDataName());
		        statement.createObjectField(Repository.DATA_CHILD_ORDER, childOrder.toString());
		        // add DATA collection
		        MapleDataFieldCollection dataFields = new MapleDataFieldCollection("DATA", dataObject.getDataFields());
		        statement.getObjectFields().addChildCollections(dataFields);
	        } else {
				statement.setStatementType(MapleStatement.StatementTypes.UPDATE);
				statement.setObjectName(DataObjectUtil.getDataObjectName(dataTypeId));
		        if (whereFields != null) {
		        	// The caller's map becomes the where collection, and the type's id field is
		        	// then appended to it.
		        	MapleDataFieldCollection whereFieldCollection = new MapleDataFieldCollection("WHERE", whereFields);
		        	statement.setWhereFields(whereFieldCollection);
		        }
				statement.createWhereField(DataObjectUtil.getDataIdFieldName(dataTypeId), dataId);
				// set changed columns if it is merge update
				if (changeLog != null) { 
					String changedColumns = changeLog.get(dataId);
					// An id missing from the change log still sends the field, with an empty
					// value.
					statement.createWhereField(Repository.CHANGED_COLUMNS, changedColumns != null ? changedColumns : "");
				}

		        MapleDataFieldCollection objectFieldCollection = new MapleDataFieldCollection("OBJECT", dataObject.getDataFields());
		        statement.setObjectFields(objectFieldCollection);
		        
				// if commit optimistic is specified, create a separate commit statement
				if (commitOptimistic != null) {
			        // The commit statement directly follows its UPDATE, so the reader below sees
			        // the UPDATE result and then the commit result for that object.
			        statement = execution.createStatement();
			        statement.setStatementType(MapleStatement.StatementTypes.TASK);
			        statement.setTaskName("CommitEdit");
			        statement.setObjectName("DataObject");
			        statement.setObjectFields(null);
			        statement.createWhereField(Repository.DATA_ID, dataId);
			        if (commitOptimistic) {
						statement.createWhereField(Repository.COMMIT_OPTIMISTIC, commitOptimistic.toString());
						statement.createWhereField(Repository.LAST_MODIFIED, dataObject.getLastModified());			        	
						statement.createWhereField(Repository.COMMIT_MERGE_UPDATE, isMergeUpdate.toString());
			        }
				}		        
			}
		}

		// The attachment applies to the whole execution, not to a single statement.
		execution.setAttachmentData(attachment, attachmentLength);

		// execute the update statements on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve the updated dataObjects from the response dataSets
		if (result) {
			// Reads results with the same layout used when building. Example: [X data-manager, Y
			// plain] with commitOptimistic null gives [UpdateDataObject X, UPDATE Y]. X reads
			// result set 1; Y refreshes its cached data, skips set 2 and continues, so Y's
			// repository fields are not re-read. With a flag, Y instead reads the CommitEdit
			// result after the skip.
			for (int i = 0; i < dataObjectList.size(); i++) {
				DataObject dataObject = dataObjectList.get(i);
				if (!DataObjectUtil.isDataManagerInterfaceSupported(dataObject.getDataTypeId())) {
					dataObject.refreshCachedData();
					// skip the result from the update statement
					execution.nextResultset();
					if (commitOptimistic == null) continue;
				}
				MapleResultset resultset = execution.nextResultset();
				if (resultset != null) {
					MapleDataset dataset = resultset.getFirstDataset();
					getDataObjectFromDataSet(dataObject, dataset);
					// The server may return the object with deleted status. It is then detached
					// from its parent, and a delete event replaces the update event.
					if (dataObject.getStatus() == Repository.DATA_STATE_DELETED) {
						DataObject parentDataObject = dataObject.getParentDataObject();
						if (parentDataObject != null) {
							parentDataObject.removeChildDataObject(dataObject);
						}
						fireDataDeleted(dataObject);
					} else {
						fireDataUpdated(dataObject);
					}
				}
			}
			// Edited snapshot data is committed only after every result has been applied.
			for (int i = 0; i < dataObjectList.size(); i++) {
				dataObjectList.get(i).commitEditedSnapshotData();
			}
		} else {
			// Discards edited snapshot data, then reloads each object from the server; the reload
			// also clears its snapshot.
			for (int i = 0; i < dataObjectList.size(); i++) {
				dataObjectList.get(i).rollbackEditedSnapshotData();
			}
			reloadDataObjects(dataObjectList);
		}
		return result;
	}	

	public static boolean deleteDataObject(String dataId) {
		List<String> dataIds = new ArrayList<String>();
		dataIds.add(dataId);
		// Single-id form without extra where fields.
		return deleteDataObjects(dataIds, null);
	}

	public static boolean deleteDataObject(String dataId, Map<String, MapleDataField> whereFields) {
		List<String> dataIds = new ArrayList<String>();
		dataIds.add(dataId);
		return deleteDataObjects(dataIds, whereFields);
	}

	/**
	 * Deletes already-held objects by collecting their ids, without extra where fields.
	 */
	public static boolean deleteDataObjects(List<DataObject> dataObjects) {
		List<String> dataIds = new ArrayList<String>();
		for (int i = 0; i < dataObjects.size(); i++) dataIds.add(dataObjects.get(i).getDataId());
		return deleteDataObjects(dataIds, null);
	}

	/**
	 * Builds one statement per id through createDeleteStatement, on the first object's connection,
	 * and shows a wait message around the call. On success each object is marked deleted, detached
	 * from its parent, and announced through fireDataDeleted. The object stays in the cache with
	 * deleted status, which getDataObjectsOfType skips. A null or empty list returns true.
	 */
	public static boolean deleteDataObjects(List<String> dataIds, Map<String, MapleDataField> whereFields) {
		if (dataIds == null) return true;
		if (dataIds.size() == 0) return true;
		DataObject dataObject = DataController.getDataObject(dataIds.get(0));
		if (dataObject == null) return false;
		ServerConnection connection = dataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();

		for (int i = 0; i < dataIds.size(); i++) {
			dataObject = DataController.getDataObject(dataIds.get(i));
			createDeleteStatement(dataObject, whereFields, execution);
		}

		// execute the statement on server
		ApplicationEngine.getDesktop().showWaitMessage("Deleting, please wait...");
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getDesktop().hideWaitMessage();
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and mark dataObject as deleted
		if (result) {
			for (int i = 0; i < dataIds.size(); i++) {
				String dataId = dataIds.get(i);
				dataObject = DataController.getDataObject(dataId);
				dataObject.setStatus(Repository.DATA_STATE_DELETED);
				DataObject parentDataObject = dataObject.getParentDataObject();
				if (parentDataObject != null) {
					parentDataObject.removeChildDataObject(dataObject);
				}
				fireDataDeleted(dataObject);
			}
		}
		return result;
	}

	public static boolean insertDataObject(DataObject dataObject) {
		// Delegates with no where fields and no attachment.
		return insertDataObject(dataObject, null, null, null);
	}
	
	public static boolean insertDataObject(DataObject dataObject, Map<String, MapleDataField> whereFields) {
		return insertDataObject(dataObject, whereFields, null, null);
	}
	
	public static boolean insertDataObject(DataObject dataObject, Map<String, MapleDataField> whereFields, Object attachment, Integer attachmentLength) {
		// A null object counts as success without a server call.
		if (dataObject == null) return true;

		List<DataObject> dataObjectList = new ArrayList<DataObject>();
		dataObjectList.add(dataObject);

		// Passes false for useExistingDataIds, so the server result supplies the new id.
		return insertDataObjects(dataObjectList, whereFields, attachment, attachmentLength, false);
	}	

	public static boolean insertDataObjects(List<DataObject> dataObjectList) {
		return insertDataObjects(dataObjectList, null);
	}
	
	public static boolean insertDataObjects(List<DataObject> dataObjectList, Map<String, MapleDataField> whereFields) {
		return insertDataObjects(dataObjectList, whereFields, null, null, false);
	}

	public static boolean insertDataObjects(List<DataObject> dataObjectList, Object attachment, Integer attachmentLength) {
		return insertDataObjects(dataObjectList, null, attachment, attachmentLength, false);
	}

	/**
	 * With useExistingDataIds each object's current id is sent; otherwise the id comes from the
	 * result. Data-manager types get one InsertDataObject task. Other types get a CreateDataObject
	 * task for the repository row, followed by an INSERT into the type's table whose id field is
	 * tied by createRefObjectField to the DATA_ID name. A null or empty list returns true, and a
	 * null connection manager returns false.
	 */
	public static boolean insertDataObjects(List<DataObject> dataObjectList, Map<String, MapleDataField> whereFields, Object attachment, Integer attachmentLength, boolean useExistingDataIds) {
		if (dataObjectList == null) return true;
		if (dataObjectList.size() == 0) return true;
		ConnectionManager conMgr = dataObjectList.get(0).getConnectionManager();
		if (conMgr == null) return false;
		ServerConnection connection = conMgr.getConection();
		MapleExecution execution = connection.createExecution();
		for (int i = 0; i < dataObjectList.size(); i++) {
			DataObject dataObject = dataObjectList.get(i);
			if (DataObjectUtil.isDataManagerInterfaceSupported(dataObject.getDataTypeId())) {
		        MapleStatement statement = execution.createStatement();
		        statement.setStatementType(MapleStatement.StatementTypes.TASK);
		        statement.setTaskName("InsertDataObject");
		        statement.setObjectName("DataObject");
		        statement.createWhereField(Repository.RETURN_DATA, "true"); 
				if (useExistingDataIds) {
					statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
				}
		        if (whereFields != null) {
		        	for (String key: whereFields.keySet()) {
		        		MapleDataField whereField = whereFields.get(key);
		        		statement.createWhereField(whereField.getFieldName(), whereField.getValue());
		        	}
		        }
		        Byte dataTypeId = dataObject.getDataTypeId();
		        Byte childrenDataTypeId = dataObject.getChildrenDataTypeId();
		        Short childOrder = dataObject.getChildOrder();
		        statement.createObjectField(Repository.PARENT_DATA_ID, dataObject.getParentDataId());
		        statement.createObjectField(Repository.DATA_TYPE_ID, dataTypeId.toString());
		        statement.createObjectField(Repository.PROJECT_ID, dataObject.getProjectId());
		        statement.createObjectField(Repository.DATA_NAME, dataObject.getDataName());
		        statement.createObjectField(Repository.CHILDREN_DATA_TYPE_ID, childrenDataTypeId.toString());
		        statement.createObjectField(Repository.DATA_CHILD_ORDER, childOrder.toString());

		        // add DATA collection
		        MapleDataFieldCollection dataFields = new MapleDataFieldCollection("DATA", dataObject.getDataFields());
		        statement.getObjectFields().addChildCollections(dataFields);
	        } else {
		        MapleStatement statement = execution.createStatement();

		        statement.setStatementType(MapleStatement.StatementTypes.TASK);
		        statement.setTaskName("CreateDataObject");	        
				statement.setObjectName("DataObject");
				if (useExistingDataIds) {
					statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
				}
				// set the where fields as a collection unless where fields already exist, then add them one by one
				if (statement.getWhereFields() == null) {
		        	MapleDataFieldCollection whereFieldCollection = new MapleDataFieldCollection("WHERE", whereFields);
		        	statement.setWhereFields(whereFieldCollection);
				} else {
			       if (whereFields != null) {
			        	for (String key: whereFields.keySet()) {
			        		MapleDataField whereField = whereFields.get(key);
			        		statement.createWhereField(whereField.getFieldName(), whereField.getValue());
			        	}
			        }
				}
		        Byte dataTypeId = dataObject.getDataTypeId();
		        Byte childrenDataTypeId = dataObject.getChildrenDataTypeId();
		        Short childOrder = dataObject.getChildOrder();
		        statement.createObjectField(Repository.PARENT_DATA_ID, dataObject.getParentDataId());
		        statement.createObjectField(Repository.DATA_TYPE_ID, dataTypeId.toString());
		        statement.createObjectField(Repository.PROJECT_ID, dataObject.getProjectId());
		        statement.createObjectField(Repository.DATA_NAME, dataObject.getDataName());
		        statement.createObjectField(Repository.CHILDREN_DATA_TYPE_ID, childrenDataTypeId.toString());
		        statement.createObjectField(Repository.DATA_CHILD_ORDER, childOrder.toString());
		        
		        // Second statement for the same object; the variable is reused while the
		        // CreateDataObject statement stays in the execution.
		        statement = execution.createStatement();
		        statement.setStatementType(MapleStatement.StatementTypes.INSERT);
				statement.setObjectName(DataObjectUtil.getDataObjectName(dataTypeId));
		        statement.setWhereFields(new MapleDataFieldCollection("WHERE", whereFields));
		        statement.setObjectFields(new MapleDataFieldCollection("OBJECT", dataObject.getDataFields()));
				statement.createRefObjectField(DataObjectUtil.getDataIdFieldName(dataTypeId), Repository.DATA_ID.getName());
			}
		}

		execution.setAttachmentData(attachment, attachmentLength);

		// execute the insert statements on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve newly created dataObject from the response dataSet
		if (result) {
			// One result set per object is read first, which for plain types is the
			// CreateDataObject result; their INSERT result is skipped at the end of the iteration.
			// Example: [X plain, Y data-manager] gives sets [Create X, Insert X, InsertDataObject
			// Y]. X reads set 1 and skips set 2, then Y reads set 3.
			for (int i = 0; i < dataObjectList.size(); i++) {
				DataObject dataObject = dataObjectList.get(i);
				MapleResultset resultset = execution.nextResultset();    	
				MapleDataset dataset = resultset.getFirstDataset(); 	
				getDataObjectFromDataSet(dataObject, dataset);
				// Checked before caching. An id already in the cache means the insert hit a known
				// object, so listeners get an update instead of a child-added event.
				boolean updated = isDataObjectManaged(dataObject.getDataId());
				// Reassigned because, for a known id, the cache keeps its own instance and only
				// copies this one's data into it.
				dataObject = addDataObjectToCache(dataObject);
				if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_PROJECT) {
					// A newly inserted project is loaded through ProjectManager right away.
					ProjectManager.loadProject(dataObject.getDataId(), false);
				}
				// Writes the assigned id into the type's id field, so the data fields carry the
				// same id as the repository row.
				dataObject.setDataValue(DataObjectUtil.getDataIdFieldName(dataObject.getDataTypeId()), dataObject.getDataId());
				dataObject.refreshCachedData();
				DataObject parentDataObject = dataObject.getParentDataObject();
				if (parentDataObject != null) {
					parentDataObject.addChildDataObject(dataObject);
				}
				if (!updated) {
					fireDataChildAdded(parentDataObject, dataObject);
				} else {
					fireDataUpdated(dataObject);				
				}
				// skip the result for the snapshot data creation
				if (!DataObjectUtil.isDataManagerInterfaceSupported(dataObject.getDataTypeId())) {
					resultset = execution.nextResultset();
				}
			}
		}
		// Commits edited snapshot data whether or not the execution succeeded, unlike
		// updateDataObject, which rolls back on failure.
		for (int i = 0; i < dataObjectList.size(); i++) {
			dataObjectList.get(i).commitEditedSnapshotData();
		}
		return result;
	}

	public static boolean moveDataObject(String dataId, String parentDataId) {
		List<String> dataIds = new ArrayList<String>();
		dataIds.add(dataId);
		// Single-id form of moveDataObjects.
		return moveDataObjects(dataIds, parentDataId);
	}

	/**
	 * Sends one MoveDataObject task per id, using the target parent's connection, and returns
	 * false when that parent is not cached. On success each object is detached from its old parent
	 * and attached to the new one. Result set i then refreshes object i, its access rights are
	 * fetched again, and a move event is fired.
	 */
	public static boolean moveDataObjects(List<String> dataIds, String parentDataId) {
		DataObject parentDataObject = DataController.getDataObject(parentDataId);
		if (parentDataObject == null) return false;
		ServerConnection connection = parentDataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();
		for (int i = 0; i < dataIds.size(); i++) {
	        MapleStatement statement = execution.createStatement();
	        statement.setStatementType(MapleStatement.StatementTypes.TASK);
	        statement.setTaskName("MoveDataObject");
	        statement.setObjectName("DataObject");
	        statement.createWhereField(Repository.DATA_ID, dataIds.get(i));
	        statement.createWhereField(Repository.PARENT_DATA_ID, parentDataId);
		}
		// execute the statement on server
		boolean result = connection.executeStatement(execution);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		// process result and retrieve dataObjects from the dataSets
		if (result) {
			com.galdevia.client.communication.SecurityManager secMgr = parentDataObject.getConnectionManager().getSecurityManager();
			for (int i = 0; i < dataIds.size(); i++) {
				String dataId = dataIds.get(i);
				DataObject dataObject = DataController.getDataObject(dataId);
				DataObject oldParentDataObject = dataObject.getParentDataObject();
				if (oldParentDataObject != null) {
					oldParentDataObject.removeChildDataObject(dataObject);
				}
				// Looked up again for each object even though the parent id is the same
				// throughout.
				DataObject newParentDataObject = DataController.getDataObject(parentDataId);
				if (newParentDataObject != null) {
					newParentDataObject.addChildDataObject(dataObject);
				}
				MapleResultset resultset = execution.nextResultset();
				MapleDataset dataset = resultset.getFirstDataset();
				getDataObjectFromDataSet(dataObject, dataset);
				// get access rights from the server and set it
				AccessRights accessRights = secMgr.getAccessRights(dataId, 1);
				dataObject.setAccessRights(accessRights);
				fireDataMoved(dataObject);
			}
		}
		return result;
	}

// ------------------------- Procedures to get snapshot data objects

	public static SnapshotData createSnapshotObject(DataObject dataObject, byte dataTypeId) {
		// ProjectManager gets first choice. When it returns null, a generic SnapshotData built
		// from the type's object declaration is used.
		SnapshotData snapshot = ProjectManager.createSnapshotObject(dataObject, dataTypeId);
		if (snapshot == null) {
			DataObjectDeclaration declaration = DataObjectUtil.createObjectDeclaration(dataTypeId);
			snapshot = new SnapshotData(dataObject, declaration);
		}	
		return snapshot;
	}

	/**
	 * Walks up through parents, prepending each name followed by a slash, until it reaches an
	 * object with an empty project id. Example: for A above B above C, with A's parent having an
	 * empty project id, C gives "A/B/C/" when included and "A/B/" when not. The result ends with a
	 * slash.
	 */
	public static String getFullPathInProject(DataObject dataObject, boolean includeDataObjectInPath) {
		if (dataObject == null) return "";
		String path = "";
		// start from the data object itself or from its parent
		DataObject currentObject = includeDataObjectInPath ? dataObject : dataObject.getParentDataObject();
		while (true) {
			// projectId "" means that it is root, quit 
			if (currentObject.getProjectId().equals("")) break;
			path = currentObject.getDataName() + "/" + path;
			currentObject = currentObject.getParentDataObject();
		}
		return path;
	}
	
	// optionally strip the data object name from the path
	public static String getPathInProject(DataObject dataObject, boolean includeDataObjectInPath) {
		// Example: "/F/O" with false becomes "/F/". A path without a slash, such as the empty
		// string, is returned unchanged.
		String path = getPathInProject(dataObject);
		if (!includeDataObjectInPath) {
			int index = path.lastIndexOf('/');
			if (index != -1) path = path.substring(0, index + 1);
		}
		return path;
	}
	
	// returns the path of the data object through its parent folders, including the data object name
	public static String getPathInProject(DataObject dataObject) {
		if (dataObject == null) return "";
		String path = "";
		DataObject parentDataObject = dataObject.getParentDataObject();
		if (parentDataObject != null) {
			if (parentDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) path += getPathInProject(parentDataObject);
			path += "/" + dataObject.getDataName();
		}
		return path;
	}
	
	/**
	 * Recurses up to, but not including, the root. Example: root, then A, then B gives "/A/B" for
	 * B. The root itself gives "/" followed by its empty name.
	 */
	public static String getFullPath(DataObject dataObject) {
		if (dataObject == null) return "";
		String path = "";
		DataObject parentDataObject = dataObject.getParentDataObject();
		if (parentDataObject != null && !parentDataObject.getDataId().equals("00000000-0000-0000-0000-000000000001")) path += getFullPath(parentDataObject);
		path += "/" + dataObject.getDataName();
		return path;
	}
	
	/**
	 * Presence test only; the stored Boolean's value is never read.
	 */
	public static boolean isProjectLoaded(String projectId) {
		Boolean isLoaded = loadedProjects.get(projectId);
		if (isLoaded != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Marks a project so its id goes into the PROJECT_ID_LIST of every later refresh.
	 */
	public static void setProjectLoaded(String projectId) {
		loadedProjects.remove(projectId);
		loadedProjects.put(projectId, true);
	}
	
	/**
	 * Fetches rights from the given security manager once per cached id, the root included, and
	 * replaces each object's rights. The map is walked without taking its lock.
	 */
	public static void refreshAccessRights(ConnectionManager connectionManager) {
		// refresh the access rights of all cached objects
		com.galdevia.client.communication.SecurityManager secMgr = connectionManager.getSecurityManager();
		for (String dataId: dataObjects.keySet()) {
			AccessRights accessRights = secMgr.getAccessRights(dataId, 1);
			dataObjects.get(dataId).setAccessRights(accessRights);
		}
	}
	
// ------------------------- PRIVATE FUNCTIONS
	
	private static void createDeleteStatement(DataObject dataObject, Map<String, MapleDataField> whereFields, MapleExecution execution) {
		// A null object adds no statement. Data-manager types get a DeleteDataObject task with the
		// caller's where fields appended one by one. Other types get a DELETE on the type's table,
		// with the caller's map as the where collection plus the type's id field.
		if (dataObject == null) return;
		byte dataTypeId = dataObject.getDataTypeId();
		MapleStatement statement = execution.createStatement();
		if (DataObjectUtil.isDataManagerInterfaceSupported(dataObject.getDataTypeId())) {
	        statement.setStatementType(MapleStatement.StatementTypes.TASK);
	        statement.setTaskName("DeleteDataObject");
	        statement.setObjectName("DataObject");
	        statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
	        if (whereFields != null) {
	        	for (String key: whereFields.keySet()) {
	        		MapleDataField whereField = whereFields.get(key);
	        		statement.createWhereField(whereField.getFieldName(), whereField.getValue());
	        	}
	        }
	    } else {
	        statement.setStatementType(MapleStatement.StatementTypes.DELETE);
			statement.setObjectName(DataObjectUtil.getDataObjectName(dataTypeId));
	        if (whereFields != null) statement.setWhereFields(new MapleDataFieldCollection("WHERE", whereFields));
			statement.createWhereField(DataObjectUtil.getDataIdFieldName(dataTypeId), dataObject.getDataId());
        }
        // Object fields are cleared on both paths, since a delete carries only where conditions.
        statement.setObjectFields(null);
	}

	private static void createGetStatementForSnapshotData(DataObject dataObject, MapleExecution execution) {
		// Builds a GET on the type's own table, keyed by its id field. Callers attach the first
		// dataset of the matching result set as snapshot data.
		if (dataObject == null) return;
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName(DataObjectUtil.getDataObjectName(dataObject.getDataTypeId()));
		statement.createWhereField(DataObjectUtil.getDataIdFieldName(dataObject.getDataTypeId()), dataObject.getDataId());
		statement.setObjectFields(null);		
	}

    /**
     * Overwrites every repository field, data id included, from the dataset. It also clears
     * history, comment and access-rights data. Snapshot data is replaced only when the dataset
     * carries a DATA child collection. A null object or dataset leaves everything unchanged.
     */
    public static void getDataObjectFromDataSet(DataObject dataObject, MapleDataset dataset) {
    	if (dataObject == null) return;
    	if (dataset == null) return;
		String dataId = dataset.getDataField(Repository.DATA_ID.getName()).getValue();
		String parentDataId = dataset.getDataField(Repository.PARENT_DATA_ID.getName()).getValue();
		Byte dataTypeId = dataset.getDataField(Repository.DATA_TYPE_ID.getName()).getValueByte();
		String projectId = dataset.getDataField(Repository.PROJECT_ID.getName()).getValue();
		String dataName = dataset.getDataField(Repository.DATA_NAME.getName()).getValue();
		Byte childrenDataTypeId = dataset.getDataField(Repository.CHILDREN_DATA_TYPE_ID.getName()).getValueByte();
		Short childOrder = dataset.getDataField(Repository.DATA_CHILD_ORDER.getName()).getValueShort();
		Byte status = dataset.getDataField(Repository.DATA_STATUS.getName()).getValueByte();
		String dataUpdatedTime = dataset.getDataField(Repository.DATA_UPDATED_TIME.getName()).getValue();
		String lastModified = dataset.getDataField(Repository.DATA_LAST_MODIFIED.getName()).getValue();
		String modifiedBy = dataset.getDataField(Repository.DATA_MODIFIED_BY.getName()).getValue();
		
		dataObject.setDataId(dataId);
		dataObject.setParentDataId(parentDataId);
		dataObject.setDataTypeId(dataTypeId);
		dataObject.setProjectId(projectId);
		dataObject.setDataName(dataName);
		dataObject.setChildrenDataTypeId(childrenDataTypeId);
		dataObject.setStatus(status);
		dataObject.setChildOrder(childOrder);
		dataObject.setDataUpdatedTime(dataUpdatedTime);
		dataObject.setLastModified(lastModified);
		dataObject.setModifiedBy(modifiedBy);
		dataObject.clearHistoryData();
		dataObject.clearCommentData();
		dataObject.clearAccessRightsData();
		
		MapleDataFieldCollection dataCollection = dataset.getChildDataFieldCollection("DATA");
        if (dataCollection != null) {
			// Wraps the DATA collection in a new dataset, so populateSnapshotDataFromDataSet can
			// read it the same way as a snapshot fetched by GET.
			MapleDataset dataDataSet = new MapleDataset("");
			dataDataSet.setDataFieldCollection(dataCollection);
			dataObject.setSnapshotDataSet(dataDataSet);			
			dataObject.populateSnapshotDataFromDataSet();
        }  
    }

    /**
     * For each loaded project, appends the project's loaded folders and then every folder-like
     * object whose children are not flushable. The ring buffer never unloads the latter. Each id
     * is followed by a semicolon, for example "f1;f2;", so an id listed both ways appears twice.
     * With no loaded projects the result is empty.
     */
    private static String getListOfRefreshFolders() {
		StringBuffer folders = new StringBuffer("");
		for (String projectId: loadedProjects.keySet()) {
			Project project = ProjectManager.getProject(projectId);
			if (project == null) continue;
			List<String> listOfFolders = project.getLoadedFolders();
			for (int i = 0; i < listOfFolders.size(); i++) {
				String folderId = listOfFolders.get(i);
				folders.append(folderId + ';');
			}
			// now iterate all FOLDER_LIKE_DATA_TYPES folders of project and check if they are flushable. If not, then add in the list
			List<DataObject> listOfAllFolders = DataController.getDataObjectsOfType(projectId, Repository.FOLDER_LIKE_DATA_TYPES);
			for (int i = 0; i < listOfAllFolders.size(); i++) {
				DataObject folder = listOfAllFolders.get(i);
				if (!DataController.isFlushableFolderType(folder)) {
					folders.append(folder.getDataId() + ';');
				}
			}
		}
		return folders.toString();
    }

// ------------ getSnapshotsForRefreshedDataObjects  >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	
	public static boolean refreshDataObjects(ConnectionManager agentConnManager) {
		// Sends a RefreshDataObjects task with the last refresh time, the loaded project ids and,
		// when not listening to all changes, the folder list. The first dataset gives a row count
		// and the server time. Later batches are parsed into new uncached objects, and objects in
		// NORMAL state get snapshot data fetched in batches of 100. All are then queued in
		// refreshList, and lastRefreshTime advances only on full success, so a failed run
		// re-requests the same range.
		int READ_DATASETS_TIMEOUT = 40000;
		// Passed as the wait limit to each later receiveDatasets call; the first call passes 0.
		int SNAPSHOTS_PER_BATCH = 100;
		boolean result = true;		
        ServerConnection connection = agentConnManager.getConection();
		// List all dataObjects that were modified since last refresh
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("RefreshDataObjects");
		statement.setObjectName("DataObject");
		statement.setObjectFields(null);
		// pass only loaded projectIds
		String projectIdList = ";";
		for (String projectId: loadedProjects.keySet()) {
			projectIdList = projectIdList + projectId + ';';
		}
		statement.createWhereField(Repository.ONLY_SOURCE_LANGUAGE, ApplicationEngine.isNeverCacheTranslationsEnabled() + "");
		statement.createWhereField(Repository.MODIFIED_AFTER_DATE_TIME, lastRefreshTime);
		statement.createWhereField(Repository.PROJECT_ID_LIST, projectIdList);
		if (!ApplicationEngine.isListenToAllDataChangesEnabled()) {
			String folders = getListOfRefreshFolders();
			if (!folders.equals("")) {
				statement.createWhereField(Repository.FOLDER_ID_LIST, folders);
			}
		}

		// send the query, get back a unique message id used for processing the results        
		String messageId = connection.sendStatement(execution, null);
		if (messageId == null) return false;

		// collect and process the results
		List<MapleDataset> datasets = connection.receiveDatasets(true, messageId, 0);
		if (datasets != null) {
			// load the descriptions on dataset 0
			MapleDataset dataset = datasets.get(0);
			MapleDataField fieldRows = dataset.getDataField(Repository.ROWS.getName());
			// A header without a row count fails the refresh before lastRefreshTime changes.
			if (fieldRows == null) return false;
			int totalNumberOfRows = fieldRows.getValueInt();
			String refreshTime = dataset.getDataField(Repository.CURRENT_DATE_TIME.getName()).getValue();
			if (totalNumberOfRows > 0) {
				Map<String, DataObject> refreshedDataObjects = new HashMap<String, DataObject>();
				List<String> dataObjectsInProject = new ArrayList<String>();
				// add the datasets to the list
				boolean finishedSuccessfully = false;
				// A null receive before an end marker leaves finishedSuccessfully false. The
				// method then returns false without changing lastRefreshTime or refreshList.
				while ((datasets = connection.receiveDatasets(false, messageId, READ_DATASETS_TIMEOUT)) != null) {
					if (datasets.size() <= 0) {
						finishedSuccessfully = true;
						break;
					}
					dataset = datasets.get(0);
					// an empty dataset marks the end of the results
					if (dataset.getDataFieldCollection().getDataFields().size() == 0) {
						finishedSuccessfully = true;
						break;
					}
					for (int i = 0; i < datasets.size(); i++) {
						dataset = datasets.get(i);	
						DataObject dataObject = new DataObject(null);
						getDataObjectFromDataSet(dataObject, dataset);
						String dataId = dataObject.getDataId();
						// Only objects in NORMAL state get snapshot data fetched. Objects in other
						// states, deleted ones among them, are queued with repository fields only.
						if (dataObject.getStatus() == Repository.DATA_STATE_NORMAL)	dataObjectsInProject.add(dataId);
						// Keyed by id, so a later dataset for the same id replaces the earlier
						// object.
						refreshedDataObjects.put(dataId, dataObject);
					}
				}
				if (!finishedSuccessfully) return false;
				// now if there were results fetch the snapshot data in batches
				if (dataObjectsInProject.size() > 0) {
					execution = connection.createExecution();
					int counter = 0;
					int curOffsetIndex = 0;
					for (int i = 0; i < dataObjectsInProject.size(); i++) {
						counter++;
						DataObject dataObject = refreshedDataObjects.get(dataObjectsInProject.get(i));
						statement = execution.createStatement();
						statement.setStatementType(MapleStatement.StatementTypes.GET);
						statement.setObjectName(DataObjectUtil.getDataObjectName(dataObject.getDataTypeId()));
						statement.createWhereField(DataObjectUtil.getDataIdFieldName(dataObject.getDataTypeId()), dataObject.getDataId());
						statement.setObjectFields(null);
						// Example with 250 ids: batches are sent at i = 99 with offset 0 and at i
						// = 199 with offset 100, and the final 50 go out after the loop with
						// offset 200.
						if (counter == SNAPSHOTS_PER_BATCH) {
							if (!getSnapshotsForRefreshedDataObjects(connection, execution, dataObjectsInProject, refreshedDataObjects, curOffsetIndex)) return false;
							execution = connection.createExecution();
							// The offset is the index of the next batch's first id, so the helper
							// can map result set k to list entry offset + k.
							curOffsetIndex = i + 1;
							counter = 0;
						}
					}
					if (counter != 0) {
						if (!getSnapshotsForRefreshedDataObjects(connection, execution, dataObjectsInProject, refreshedDataObjects, curOffsetIndex)) return false;
					}										
				}
				// now add all refreshed dataObjects to the refresh list
				synchronized(refreshList) {
					for (String dataId: refreshedDataObjects.keySet()) {
						addToRefreshList(refreshedDataObjects.get(dataId));
					}
				}
			}
			// Uses the server's time, not the client's, and advances even when no rows changed.
			lastRefreshTime = refreshTime;
		} else {
			// No header datasets at all means the refresh failed, and lastRefreshTime stays
			// unchanged.
			ApplicationEngine.printError("DataController.refreshDataObjects", "Failed to refreshDataObjects!");
			return false;
		}
		return result;
	}
	
	private static boolean getSnapshotsForRefreshedDataObjects(ServerConnection connection, MapleExecution execution,
			List<String> dataObjectsInProject,
			Map<String, DataObject> refreshedDataObjects,
			int curOffsetIndex) {
		// execute the batch of get statements on server
		boolean result = connection.executeStatement(execution);
		if (result) {
			// process the get data and store it in the dataObject
			MapleResultset resultset = null;
			int i = curOffsetIndex;
			do {
				resultset = execution.nextResultset();
				if (resultset != null) {
					MapleDataset dataset = resultset.getFirstDataset();
					DataObject dataObject = refreshedDataObjects.get(dataObjectsInProject.get(i));
					dataObject.setSnapshotDataSet(dataset);
				}
				i++;
			} while (resultset != null);
		}
		return result;
	}

// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

}
