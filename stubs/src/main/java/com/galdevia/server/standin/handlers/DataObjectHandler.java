// Stand-in for the server (not the product's server): generic create/read/update/delete of data objects.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GET DataObject, GET/INSERT/UPDATE/DELETE &lt;Type&gt;, and the TASKs on OBJECT DataObject:
 * OpenForEdit, CommitEdit, RollbackEdit, ForceCheckIn, CreateDataObject, InsertDataObject,
 * UpdateDataObject, DeleteDataObject (the Group path), MoveDataObject, UpdateChildOrders,
 * SetDataUpdated. Keep it last in the Connector's list: handlers for special types (e.g. INSERT
 * Project) come first and may call the static helpers here.
 */
public class DataObjectHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		String objectName = statement.getObjectName();
		Byte typeId = Store.typeIdOf(objectName);
		switch (statement.getStatementType())
		{
			case GET:
				if ("DataObject".equals(objectName))
				{
					StoredObject o = find(store, ctx, Rows.where(statement, Repository.DATA_ID.getName()), null);
					if (o != null)
						ctx.result().getDatasets().add(Rows.dataObject(o, true));
					return true;
				}
				if (typeId == null || Rows.where(statement, DataObjectUtil.getDataIdFieldName(typeId)) == null)
					return false;
				{
					StoredObject o = find(store, ctx, Rows.where(statement, DataObjectUtil.getDataIdFieldName(typeId)), typeId);
					if (o != null)
						ctx.result().getDatasets().add(Rows.snapshot(o));
				}
				return true;
			case INSERT:
				if (typeId == null)
					return false;
				insert(statement, ctx, store, typeId);
				return true;
			case UPDATE:
				if (typeId == null)
					return false;
				update(statement, ctx, store, typeId);
				return true;
			case DELETE:
				if (typeId == null || Rows.where(statement, DataObjectUtil.getDataIdFieldName(typeId)) == null)
					return false;
				{
					StoredObject o = find(store, ctx, Rows.where(statement, DataObjectUtil.getDataIdFieldName(typeId)), typeId);
					if (o != null && checkNotLockedByOther(o, ctx))
						store.delete(o, ctx.getUserId());
				}
				return true;
			case TASK:
				if (!"DataObject".equals(objectName))
					return false;
				return task(statement, ctx, store);
			default:
				return false;
		}
	}

	private boolean task(MapleStatement statement, RequestContext ctx, Store store)
	{
		String task = statement.getTaskName();
		String user = ctx.getUserId();
		String dataIdField = Repository.DATA_ID.getName();
		if (Tasks.CREATE_DATA_OBJECT.equals(task) || Tasks.INSERT_DATA_OBJECT.equals(task))
		{
			StoredObject o = create(statement, ctx, store);
			if (o == null)
				return true;
			if (Tasks.INSERT_DATA_OBJECT.equals(task))
			{
				Rows.applyFields(o, Rows.objectChild(statement, "DATA"), null);
				store.touch(o, true, user);
			}
			ctx.result().getDatasets().add(Rows.dataObject(o, Tasks.INSERT_DATA_OBJECT.equals(task)));
			return true;
		}
		if (Tasks.UPDATE_CHILD_ORDERS.equals(task))
		{
			List<String> ids = Rows.split(Rows.where(statement, Repository.DATA_ID_LIST.getName()), ";");
			List<String> orders = Rows.split(Rows.where(statement, Repository.CHILD_ORDER_LIST.getName()), ";");
			for (int i = 0; i < ids.size() && i < orders.size(); i++)
			{
				StoredObject o = find(store, ctx, ids.get(i), null);
				if (o == null)
					return true;
				o.setChildOrder(Rows.toShort(orders.get(i)));
				store.touch(o, false, user);
			}
			return true;
		}
		if (!Arrays.asList(Tasks.OPEN_FOR_EDIT, Tasks.COMMIT_EDIT, Tasks.ROLLBACK_EDIT, Tasks.FORCE_CHECK_IN, Tasks.UPDATE_DATA_OBJECT,
				Tasks.DELETE_DATA_OBJECT, Tasks.MOVE_DATA_OBJECT, Tasks.SET_DATA_UPDATED).contains(task))
			return false;

		StoredObject o = find(store, ctx, Rows.where(statement, dataIdField), null);
		if (o == null)
			return true;
		if (Tasks.OPEN_FOR_EDIT.equals(task))
		{
			if (o.isDeleted())
			{
				ctx.fail("'" + o.getDataName() + "' has been deleted.");
				return true;
			}
			if (!checkNotLockedByOther(o, ctx))
				return true;
			o.setStatus(Store.STATUS_EDITED);
			store.touch(o, false, user);
		}
		else if (Tasks.COMMIT_EDIT.equals(task) || Tasks.UPDATE_DATA_OBJECT.equals(task))
		{
			if (!checkNotLockedByOther(o, ctx) || !checkOptimistic(statement, ctx, store, o))
				return true;
			if (Tasks.UPDATE_DATA_OBJECT.equals(task))
			{
				String parent = Rows.object(statement, Repository.PARENT_DATA_ID.getName());
				if (parent != null && !parent.isEmpty())
					o.setParentDataId(parent);
				String name = Rows.object(statement, Repository.DATA_NAME.getName());
				if (name != null)
					o.setDataName(name);
				String order = Rows.object(statement, Repository.DATA_CHILD_ORDER.getName());
				if (order != null)
					o.setChildOrder(Rows.toShort(order));
				Rows.applyFields(o, Rows.objectChild(statement, "DATA"), null);
			}
			if (!o.isDeleted())
				o.setStatus(Store.STATUS_NORMAL);
			store.touch(o, Tasks.UPDATE_DATA_OBJECT.equals(task), user);
		}
		else if (Tasks.ROLLBACK_EDIT.equals(task) || Tasks.FORCE_CHECK_IN.equals(task))
		{
			boolean mine = user.equals(o.getModifiedBy()) || Tasks.FORCE_CHECK_IN.equals(task);
			if (o.getStatus() == Store.STATUS_EDITED && mine)
			{
				o.setStatus(Store.STATUS_NORMAL);
				store.touch(o, false, null);
			}
		}
		else if (Tasks.DELETE_DATA_OBJECT.equals(task))
		{
			if (checkNotLockedByOther(o, ctx))
				store.delete(o, user);
			return true;
		}
		else if (Tasks.MOVE_DATA_OBJECT.equals(task))
		{
			StoredObject parent = find(store, ctx, Rows.where(statement, Repository.PARENT_DATA_ID.getName()), null);
			if (parent == null || !checkNotLockedByOther(o, ctx))
				return true;
			if (parent.isDeleted() || store.subtree(o).contains(parent))
			{
				ctx.fail("'" + o.getDataName() + "' cannot be moved into '" + parent.getDataName() + "'.");
				return true;
			}
			move(store, o, parent, user);
		}
		else if (Tasks.SET_DATA_UPDATED.equals(task))
		{
			store.touch(o, true, null);
			return true;
		}
		// A content check-in's revision fields (number, size, checked in by/date) are the server's: that reply carries them.
		ctx.result().getDatasets().add(Rows.dataObject(o, Tasks.UPDATE_DATA_OBJECT.equals(task)
				|| (Tasks.COMMIT_EDIT.equals(task) && o.getDataTypeId() == Repository.DATA_TYPE_ID_CONTENT)));
		return true;
	}

	/** CreateDataObject / InsertDataObject: a new object from the OBJECT fields (where dataId: the client's id). */
	public static StoredObject create(MapleStatement statement, RequestContext ctx, Store store)
	{
		String dataId = Rows.where(statement, Repository.DATA_ID.getName());
		byte type = Rows.toByte(Rows.object(statement, Repository.DATA_TYPE_ID.getName()));
		if (DataObjectUtil.getDataObjectName(type) == null)
		{
			ctx.fail("Unknown data type " + type + ".");
			return null;
		}
		if (dataId != null && store.get(dataId) != null)
		{
			ctx.fail("A data object with the id " + dataId + " exists already.");
			return null;
		}
		String parentId = Rows.nz(Rows.object(statement, Repository.PARENT_DATA_ID.getName()));
		StoredObject parent = store.get(parentId);
		if (parent == null && !Store.TREE_ROOT_ID.equals(parentId))
		{
			ctx.fail("The parent object " + parentId + " does not exist.");
			return null;
		}
		if (parent != null && parent.isDeleted())
		{
			ctx.fail("'" + parent.getDataName() + "' has been deleted.");
			return null;
		}
		// Objects inside a project carry its id; a project itself and global objects carry "".
		String projectId = Rows.nz(Rows.object(statement, Repository.PROJECT_ID.getName()));
		if (type != Repository.DATA_TYPE_ID_PROJECT && projectId.isEmpty() && parent != null)
			projectId = projectOf(parent);
		if (type == Repository.DATA_TYPE_ID_PROJECT)
			projectId = "";
		return store.create(dataId, type, parentId, projectId, Rows.object(statement, Repository.DATA_NAME.getName()),
				Rows.toByte(Rows.object(statement, Repository.CHILDREN_DATA_TYPE_ID.getName())),
				Rows.toShort(Rows.object(statement, Repository.DATA_CHILD_ORDER.getName())), ctx.getUserId());
	}

	/** INSERT &lt;Type&gt;: fills the snapshot of the object CreateDataObject made (id field refers to it). Gives it or null. */
	public static StoredObject insert(MapleStatement statement, RequestContext ctx, Store store, byte typeId)
	{
		String id = Rows.object(statement, DataObjectUtil.getDataIdFieldName(typeId));
		StoredObject o = find(store, ctx, id, typeId);
		if (o == null)
			return null;
		Rows.applyFields(o, statement.getObjectFields().getDataFields(), null);
		store.touch(o, true, ctx.getUserId());
		return o;
	}

	/**
	 * UPDATE &lt;Type&gt;: new snapshot values (with where changedColumns "name¤id§...": only those,
	 * for a merge). The CommitEdit that usually follows checks lastModified against the state
	 * before this request (Store.original), so stamping here does not spoil that check.
	 */
	public static StoredObject update(MapleStatement statement, RequestContext ctx, Store store, byte typeId)
	{
		StoredObject o = find(store, ctx, Rows.where(statement, DataObjectUtil.getDataIdFieldName(typeId)), typeId);
		if (o == null || !checkNotLockedByOther(o, ctx))
			return null;
		if (o.isDeleted())
			return o; // the CommitEdit reply (status 2) tells the client
		Set<String> only = null;
		String changed = Rows.where(statement, Repository.CHANGED_COLUMNS.getName());
		if (changed != null && !changed.isEmpty())
		{
			only = new HashSet<String>();
			for (String column : Rows.split(changed, Rows.ROW))
			{
				String name = Rows.split(column + Rows.ITEM, Rows.ITEM).get(0);
				if (o.hasField(name))
					only.add(name);
			}
			if (only.isEmpty())
				only = null; // columns of other objects (e.g. custom fields): take all
		}
		Rows.applyFields(o, statement.getObjectFields().getDataFields(), only);
		store.touch(o, true, ctx.getUserId());
		return o;
	}

	/** Moves the object under a new parent; objects moved into another project take its id. */
	public static void move(Store store, StoredObject o, StoredObject parent, String user)
	{
		o.setParentDataId(parent.getDataId());
		String projectId = projectOf(parent);
		for (StoredObject child : store.subtree(o))
		{
			if (child.getDataTypeId() != Repository.DATA_TYPE_ID_PROJECT && !projectId.equals(child.getProjectId()))
			{
				child.setProjectId(projectId);
				if (child != o)
					store.touch(child, false, user);
			}
		}
		store.touch(o, false, user);
	}

	/** The project id objects under this parent belong to ("" outside projects). */
	public static String projectOf(StoredObject parent)
	{
		return parent.getDataTypeId() == Repository.DATA_TYPE_ID_PROJECT ? parent.getDataId() : parent.getProjectId();
	}

	/** The object with that id (and type, when given), or null after failing the statement. */
	public static StoredObject find(Store store, RequestContext ctx, String dataId, Byte typeId)
	{
		StoredObject o = store.get(dataId);
		if (o == null || (typeId != null && o.getDataTypeId() != typeId))
		{
			ctx.fail("The data object " + dataId + (typeId == null ? "" : " (" + DataObjectUtil.getDataObjectName(typeId) + ")")
					+ " does not exist.");
			return null;
		}
		return o;
	}

	/** Fails the statement when another user has the object checked out. */
	public static boolean checkNotLockedByOther(StoredObject o, RequestContext ctx)
	{
		if (o.getStatus() == Store.STATUS_EDITED && !o.getModifiedBy().equals(ctx.getUserId()))
		{
			ctx.fail("'" + o.getDataName() + "' is checked out by another user.");
			return false;
		}
		return true;
	}

	/**
	 * With where commitOptimistic=true (and no merge), the client's lastModified must equal the
	 * object's as it was before this request; otherwise someone else changed it meanwhile.
	 */
	private static boolean checkOptimistic(MapleStatement statement, RequestContext ctx, Store store, StoredObject o)
	{
		if (!Rows.whereBool(statement, Repository.COMMIT_OPTIMISTIC.getName())
				|| Rows.whereBool(statement, Repository.COMMIT_MERGE_UPDATE.getName()))
			return true;
		String sent = Rows.where(statement, Repository.LAST_MODIFIED.getName(), "");
		if (!sent.equals(store.original(o).getLastModified()))
		{
			ctx.fail("'" + o.getDataName() + "' has been changed by another user meanwhile; it has been reloaded.");
			return false;
		}
		return true;
	}
}
