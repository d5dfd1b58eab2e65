// Stand-in for the server (not the product's server): the in-memory store shared by all handlers.
package com.galdevia.server.standin;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Data objects (by id), named side tables, binary blobs (e.g. content revisions) and the root
 * account. The Connector holds the store's monitor for a whole request and journals every change,
 * so a request whose statement fails is rolled back as a whole (begin/commit/rollback below).
 * Handlers use the methods of this class and of StoredObject/Table; they never need to lock.
 */
public class Store
{
	/** Parent of every top-level object (the client creates this root object itself). */
	public static final String TREE_ROOT_ID = "00000000-0000-0000-0000-000000000001";
	public static final byte STATUS_NORMAL = Repository.DATA_STATE_NORMAL;
	public static final byte STATUS_EDITED = Repository.DATA_STATE_EDITED;
	public static final byte STATUS_DELETED = Repository.DATA_STATE_DELETED;

	/** lastModified / dataUpdatedTime format; compared as strings by the client. */
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
			.withZone(ZoneId.systemDefault());

	/** Called after an object was stamped (created, changed, deleted); e.g. for a history table. */
	public interface ChangeHook
	{
		void changed(StoredObject object, String userId, boolean dataChanged);
	}

	private final Map<String, StoredObject> objects = new LinkedHashMap<String, StoredObject>();
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private final Map<String, byte[]> blobs = new LinkedHashMap<String, byte[]>();
	private final Map<String, String> rootAccount = new HashMap<String, String>();
	private final Map<String, String> mainLogins = new HashMap<String, String>();
	private final List<ChangeHook> changeHooks = new ArrayList<ChangeHook>();
	private long lastStamp = System.currentTimeMillis();

	// Journal of the running request: the state before its first change (null value: created in it).
	private final Map<String, StoredObject> journalObjects = new HashMap<String, StoredObject>();
	private final Map<String, List<Map<String, String>>> journalTables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> journalBlobs = new HashMap<String, byte[]>();
	private final Set<String> journalBlobKeys = new HashSet<String>();

	// ------------------------------------------------------------------ data objects

	public StoredObject get(String dataId)
	{
		return dataId == null ? null : objects.get(dataId);
	}

	/** All objects matching the filter, in creation order. */
	public List<StoredObject> find(Predicate<StoredObject> filter)
	{
		List<StoredObject> result = new ArrayList<StoredObject>();
		for (StoredObject object : objects.values())
		{
			if (filter.test(object))
				result.add(object);
		}
		return result;
	}

	/** Objects that are not deleted and whose type is one of the given ones (none given: any type). */
	public List<StoredObject> findOfType(String projectId, byte... dataTypeIds)
	{
		return find(o -> !o.isDeleted() && (projectId == null || projectId.equals(o.getProjectId())) && isOneOf(o.getDataTypeId(), dataTypeIds));
	}

	/** Children that are not deleted and whose type is one of the given ones (none given: any type). */
	public List<StoredObject> children(String parentDataId, byte... dataTypeIds)
	{
		return find(o -> !o.isDeleted() && parentDataId.equals(o.getParentDataId()) && isOneOf(o.getDataTypeId(), dataTypeIds));
	}

	/** Walks up the parents (not the object itself); stops at the first match or gives null. */
	public StoredObject ancestor(StoredObject object, Predicate<StoredObject> filter)
	{
		StoredObject current = get(object.getParentDataId());
		int guard = 0;
		while (current != null && guard++ < 1000)
		{
			if (filter.test(current))
				return current;
			current = get(current.getParentDataId());
		}
		return null;
	}

	/** The object and all its descendants (deleted ones included). */
	public List<StoredObject> subtree(StoredObject object)
	{
		Map<String, List<StoredObject>> byParent = new HashMap<String, List<StoredObject>>();
		for (StoredObject o : objects.values())
			byParent.computeIfAbsent(o.getParentDataId(), k -> new ArrayList<StoredObject>()).add(o);
		List<StoredObject> result = new ArrayList<StoredObject>();
		Set<String> seen = new HashSet<String>();
		result.add(object);
		seen.add(object.getDataId());
		for (int i = 0; i < result.size(); i++)
		{
			for (StoredObject child : byParent.getOrDefault(result.get(i).getDataId(), new ArrayList<StoredObject>()))
			{
				if (seen.add(child.getDataId()))
					result.add(child);
			}
		}
		return result;
	}

	/**
	 * Creates an object (a new GUID when dataId is null or empty) with the declaration's empty
	 * snapshot, stamps it and gives it. The type must be a declared data type.
	 */
	public StoredObject create(String dataId, byte dataTypeId, String parentDataId, String projectId, String dataName,
			byte childrenDataTypeId, short childOrder, String userId)
	{
		if (DataObjectUtil.getDataObjectName(dataTypeId) == null)
			throw new IllegalArgumentException("Unknown data type " + dataTypeId);
		String id = dataId == null || dataId.isEmpty() ? newGuid() : dataId;
		if (objects.containsKey(id))
			throw new IllegalArgumentException("A data object with id " + id + " exists already");
		StoredObject object = new StoredObject(this, id, dataTypeId);
		if (!journalObjects.containsKey(id))
			journalObjects.put(id, null);
		objects.put(id, object);
		object.setParentDataId(parentDataId);
		object.setProjectId(projectId);
		object.setDataName(dataName);
		object.setChildrenDataTypeId(childrenDataTypeId);
		object.setChildOrder(childOrder);
		object.setModifiedBy(userId);
		if (object.hasField(Repository.CHILDREN_DATA_TYPE_ID.getName()))
			object.set(Repository.CHILDREN_DATA_TYPE_ID.getName(), Byte.toString(childrenDataTypeId));
		touch(object, true, userId);
		return object;
	}

	/**
	 * Stamps a change: lastModified gets the next timestamp (and dataUpdatedTime too when the data
	 * changed), modifiedBy the user (when given). Then the change hooks run.
	 */
	public void touch(StoredObject object, boolean dataChanged, String userId)
	{
		String stamp = nextTimestamp();
		object.setTimes(dataChanged ? stamp : null, stamp);
		if (userId != null)
			object.setModifiedBy(userId);
		for (ChangeHook hook : changeHooks)
			hook.changed(object, userId, dataChanged);
	}

	/** Marks the object and its descendants deleted (status 2, kept so a refresh carries it). */
	public void delete(StoredObject object, String userId)
	{
		for (StoredObject o : subtree(object))
		{
			if (!o.isDeleted())
			{
				o.setStatus(STATUS_DELETED);
				touch(o, true, userId);
			}
		}
	}

	public void addChangeHook(ChangeHook hook)
	{
		changeHooks.add(hook);
	}

	/** Type id of a wire type name ("Folder" -> 9), or null for names that are no data type. */
	public static Byte typeIdOf(String typeName)
	{
		if (typeName == null)
			return null;
		for (int id = 1; id <= Byte.MAX_VALUE; id++)
		{
			if (typeName.equals(DataObjectUtil.getDataObjectName((byte) id)))
				return (byte) id;
		}
		return null;
	}

	public static boolean isOneOf(byte value, byte... values)
	{
		if (values == null || values.length == 0)
			return true;
		for (byte v : values)
		{
			if (v == value)
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ ids and time

	public String newGuid()
	{
		return StringUtility.generateGUID();
	}

	/** The next timestamp, strictly later than every one given before. */
	public String nextTimestamp()
	{
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return TIMESTAMP.format(Instant.ofEpochMilli(lastStamp));
	}

	/** The latest timestamp given (every later change is stamped later than this). */
	public String currentTimestamp()
	{
		return TIMESTAMP.format(Instant.ofEpochMilli(lastStamp));
	}

	// ------------------------------------------------------------------ side tables and blobs

	/** The side table of that name (created empty on first use). */
	public Table table(String name)
	{
		Table table = tables.get(name);
		if (table == null)
		{
			table = new Table(this, name);
			tables.put(name, table);
		}
		return table;
	}

	/** The names of the side tables (e.g. for a backup). */
	public List<String> tableNames()
	{
		return new ArrayList<String>(tables.keySet());
	}

	/** The keys of the stored blobs (e.g. for a backup). */
	public List<String> blobKeys()
	{
		return new ArrayList<String>(blobs.keySet());
	}

	public byte[] getBlob(String key)
	{
		return blobs.get(key);
	}

	/** Stores bytes under a key (null removes it). */
	public void putBlob(String key, byte[] data)
	{
		if (journalBlobKeys.add(key))
			journalBlobs.put(key, blobs.get(key));
		if (data == null)
			blobs.remove(key);
		else
			blobs.put(key, data);
	}

	// ------------------------------------------------------------------ accounts and logins

	/** userName, password (as the client sends it: padded, then encrypted), fullName. */
	public Map<String, String> getRootAccount()
	{
		return rootAccount;
	}

	/** The session id of the user's latest main (non-agent) login, or null. */
	public String getMainLogin(String userId)
	{
		return mainLogins.get(userId);
	}

	public void setMainLogin(String userId, String sessionId)
	{
		if (sessionId == null)
			mainLogins.remove(userId);
		else
			mainLogins.put(userId, sessionId);
	}

	// ------------------------------------------------------------------ request journal

	/** Starts a request: forgets the journal of the previous one. */
	public void begin()
	{
		journalObjects.clear();
		journalTables.clear();
		journalBlobs.clear();
		journalBlobKeys.clear();
	}

	/** Keeps the changes of the running request. */
	public void commit()
	{
		begin();
	}

	/** Undoes every change of the running request. */
	public void rollback()
	{
		for (Map.Entry<String, StoredObject> entry : journalObjects.entrySet())
		{
			if (entry.getValue() == null)
				objects.remove(entry.getKey());
			else
				objects.put(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, List<Map<String, String>>> entry : journalTables.entrySet())
			tables.get(entry.getKey()).rows = entry.getValue();
		for (String key : journalBlobKeys)
		{
			if (journalBlobs.get(key) == null)
				blobs.remove(key);
			else
				blobs.put(key, journalBlobs.get(key));
		}
		begin();
	}

	/** The object as it was before the running request changed it (itself if unchanged). */
	public StoredObject original(StoredObject object)
	{
		if (journalObjects.containsKey(object.getDataId()))
		{
			StoredObject before = journalObjects.get(object.getDataId());
			return before != null ? before : object;
		}
		return object;
	}

	void journal(StoredObject object)
	{
		if (objects.get(object.getDataId()) == object && !journalObjects.containsKey(object.getDataId()))
			journalObjects.put(object.getDataId(), object.copy());
	}

	void journal(Table table)
	{
		if (!journalTables.containsKey(table.getName()))
			journalTables.put(table.getName(), new ArrayList<Map<String, String>>(table.rows));
	}
}
