// Stand-in for the server (not the product's server): server side copies of tree objects.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TASK CreateCopy (OBJECT = type name of the pasted objects; where sourceDataIds "id¤id¤",
 * parentDataId, [itemName]), sent by SnapshotData.serverPaste for the types the server copies
 * (DataObjectUtil.isCreateCopySupported: folders, build generators, build file templates).
 *
 * Each source is copied with everything below it under the new parent: new ids, the snapshot
 * values copied, and values naming an object of the copied tree (its id field, a translation's
 * stringId, ...) pointed at the copy. Objects deleted earlier are left out; a source deleted by a
 * cut is copied with what the cut deleted. The top copy is called itemName when one object is
 * pasted with a name, keeps its name after a cut or in another project, and is "name (copy)"
 * otherwise (as TransferManager names the copies it makes itself). The client only reads
 * committed and then refreshes.
 */
public class CopyHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK || !Tasks.CREATE_COPY.equals(statement.getTaskName()))
			return false;
		Byte typeId = Store.typeIdOf(statement.getObjectName());
		if (typeId == null || !DataObjectUtil.isCreateCopySupported(typeId))
		{
			ctx.fail("The server does not copy " + statement.getObjectName() + " objects.");
			return true;
		}
		StoredObject parent = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.PARENT_DATA_ID.getName()), null);
		if (parent == null)
			return true;
		if (parent.isDeleted())
		{
			ctx.fail("'" + parent.getDataName() + "' has been deleted.");
			return true;
		}
		List<StoredObject> sources = new ArrayList<StoredObject>();
		for (String sourceId : Rows.split(Rows.where(statement, Repository.SOURCE_DATA_IDS.getName(), ""), Rows.ITEM))
		{
			StoredObject source = DataObjectHandler.find(store, ctx, sourceId, typeId);
			if (source == null)
				return true;
			sources.add(source);
		}
		String itemName = Rows.where(statement, Repository.ITEM_NAME.getName());
		// All trees are read before the first copy is made, so a folder pasted into itself is
		// copied as it was.
		List<List<StoredObject>> trees = new ArrayList<List<StoredObject>>();
		for (StoredObject source : sources)
			trees.add(tree(store, source));
		for (int i = 0; i < sources.size(); i++)
		{
			StoredObject source = sources.get(i);
			String name = source.getDataName();
			if (itemName != null && !itemName.isEmpty() && sources.size() == 1)
				name = itemName;
			else if (!source.isDeleted() && source.getProjectId().equals(DataObjectHandler.projectOf(parent)))
				name = name + " (copy)";
			copy(store, trees.get(i), parent, name, ctx.getUserId());
		}
		return true;
	}

	/** The object and what lies below it, parents first, without what was deleted before it. */
	private static List<StoredObject> tree(Store store, StoredObject source)
	{
		List<StoredObject> tree = new ArrayList<StoredObject>();
		Set<String> ids = new HashSet<String>();
		for (StoredObject o : store.subtree(source))
		{
			// A cut marks the source and then its descendants deleted, so they are stamped later.
			boolean deletedBefore = o.isDeleted() && (!source.isDeleted() || o.getLastModified().compareTo(source.getLastModified()) < 0);
			if (o == source || (!deletedBefore && ids.contains(o.getParentDataId())))
			{
				tree.add(o);
				ids.add(o.getDataId());
			}
		}
		return tree;
	}

	private static void copy(Store store, List<StoredObject> tree, StoredObject parent, String name, String userId)
	{
		Map<String, String> newIds = new HashMap<String, String>();
		for (StoredObject o : tree)
			newIds.put(o.getDataId(), store.newGuid());
		Map<String, StoredObject> copies = new HashMap<String, StoredObject>();
		for (StoredObject o : tree)
		{
			StoredObject newParent = o == tree.get(0) ? parent : copies.get(o.getParentDataId());
			String projectId = o.getDataTypeId() == Repository.DATA_TYPE_ID_PROJECT ? "" : DataObjectHandler.projectOf(newParent);
			StoredObject copy = store.create(newIds.get(o.getDataId()), o.getDataTypeId(), newParent.getDataId(), projectId,
					o == tree.get(0) ? name : o.getDataName(), o.getChildrenDataTypeId(), o.getChildOrder(), userId);
			String idField = DataObjectUtil.getDataIdFieldName(o.getDataTypeId());
			for (MapleDataField field : o.getFields().values())
			{
				if (field.getFieldName().equals(idField))
					continue;
				String value = field.isBinary() ? null : field.getValue();
				if (value != null && newIds.containsKey(value))
					copy.set(field.getFieldName(), newIds.get(value));
				else
					copy.set(field);
			}
			String nameField = DataObjectUtil.getDataNameFieldName(o.getDataTypeId());
			if (o == tree.get(0) && nameField != null)
				copy.set(nameField, name);
			store.touch(copy, true, userId);
			copies.put(o.getDataId(), copy);
		}
	}
}
