// Stand-in for the server (not the product's server): the streamed loading of data objects.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Streamed TASKs: GetDataObjects and RefreshDataObjects (OBJECT DataObject; HEADER rowCount [+
 * currentDateTime], batches of the eleven DataObject fields, terminator - none after rowCount 0)
 * and GetSnapshots (OBJECT = type name; HEADER rowCount, snapshot rows, always a terminator).
 */
public class DataStreamHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK)
			return false;
		String task = statement.getTaskName();
		boolean onlySource = Rows.whereBool(statement, Repository.ONLY_SOURCE_LANGUAGE.getName());
		if (Tasks.GET_DATA_OBJECTS.equals(task) && "DataObject".equals(statement.getObjectName()))
		{
			String projects = Rows.where(statement, Repository.PROJECT_ID_LIST.getName());
			String folders = Rows.where(statement, Repository.FOLDER_ID_LIST.getName());
			String types = Rows.where(statement, Repository.DATA_TYPE_ID_LIST.getName());
			List<StoredObject> found = select(store, projects == null ? null : Rows.split(projects, ";"),
					folders == null ? null : new HashSet<String>(Rows.split(folders, ";")), types, onlySource, null);
			sendDataObjects(ctx, found, null);
			return true;
		}
		if (Tasks.REFRESH_DATA_OBJECTS.equals(task) && "DataObject".equals(statement.getObjectName()))
		{
			String after = Rows.where(statement, Repository.MODIFIED_AFTER_DATE_TIME.getName(), "");
			String now = store.currentTimestamp();
			List<StoredObject> found = new ArrayList<StoredObject>();
			// The first refresh follows the full load of the login: nothing is newer yet.
			if (!after.isEmpty())
			{
				String folders = Rows.where(statement, Repository.FOLDER_ID_LIST.getName());
				found = select(store, Rows.split(Rows.where(statement, Repository.PROJECT_ID_LIST.getName(), ";"), ";"),
						folders == null ? null : new HashSet<String>(Rows.split(folders, ";")), null, onlySource, after);
			}
			sendDataObjects(ctx, found, now);
			return true;
		}
		if (Tasks.GET_SNAPSHOTS.equals(task))
		{
			Byte type = Store.typeIdOf(statement.getObjectName());
			if (type == null)
			{
				ctx.fail("GetSnapshots: unknown data type " + statement.getObjectName() + ".");
				return true;
			}
			String folder = Rows.where(statement, Repository.FOLDER_ID.getName());
			List<String> projects = new ArrayList<String>();
			projects.add(Rows.where(statement, Repository.PROJECT_ID.getName(), ""));
			List<MapleDataset> rows = new ArrayList<MapleDataset>();
			for (StoredObject o : select(store, projects, folder == null ? null : Set.of(folder), Byte.toString(type), onlySource, null))
				rows.add(Rows.snapshot(o));
			ctx.stream().headerRowCount(rows.size());
			ctx.stream().rows(rows);
			ctx.stream().end();
			return true;
		}
		return false;
	}

	private static void sendDataObjects(RequestContext ctx, List<StoredObject> found, String currentDateTime)
	{
		List<MapleDataset> rows = new ArrayList<MapleDataset>();
		for (StoredObject o : found)
			rows.add(Rows.dataObject(o, false));
		if (currentDateTime == null)
			ctx.stream().headerRowCount(rows.size());
		else
			ctx.stream().header(Repository.ROWS.getName(), Integer.toString(rows.size()), Repository.CURRENT_DATE_TIME.getName(),
					currentDateTime);
		if (rows.isEmpty())
			return; // the client reads nothing more after rowCount 0
		ctx.stream().rows(rows);
		ctx.stream().end();
	}

	/**
	 * The objects of the listed projects (null: any; "" = global objects), types ("1;2;", null:
	 * any) and folders (null: any; else objects inside projects must have one of them as nearest
	 * folder-like ancestor; without a type list only strings and translations, the types the
	 * client loads per folder, are held to that), parents before children. Without modifiedAfter:
	 * not deleted ones; with it: everything stamped later, deleted ones included. onlySource keeps
	 * only the translations of the project's source language.
	 */
	public static List<StoredObject> select(Store store, List<String> projectIds, Set<String> folderIds, String typeList,
			boolean onlySource, String modifiedAfter)
	{
		Set<Byte> types = null;
		if (typeList != null)
		{
			types = new HashSet<Byte>();
			for (String type : Rows.split(typeList, ";"))
				types.add(Rows.toByte(type));
		}
		Set<String> projects = projectIds == null ? null : new HashSet<String>(projectIds);
		Set<Byte> typeFilter = types;
		Map<String, String> sourceLanguages = new HashMap<String, String>();
		List<StoredObject> result = store.find(o -> {
			if (modifiedAfter == null ? o.isDeleted() : o.getLastModified().compareTo(modifiedAfter) <= 0)
				return false;
			if (typeFilter != null && !typeFilter.contains(o.getDataTypeId()))
				return false;
			if (projects != null && !projects.contains(o.getProjectId()))
				return false;
			if (folderIds != null && !o.getProjectId().isEmpty()
					&& (typeFilter != null || Store.isOneOf(o.getDataTypeId(), Repository.DATA_TYPE_ID_STRING, Repository.DATA_TYPE_ID_TRANSLATION)))
			{
				StoredObject folder = store.ancestor(o, p -> Store.isOneOf(p.getDataTypeId(), Repository.FOLDER_LIKE_DATA_TYPES));
				if (folder == null || !folderIds.contains(folder.getDataId()))
					return false;
			}
			if (onlySource && o.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)
			{
				String source = sourceLanguages.computeIfAbsent(o.getProjectId(), p -> sourceLanguage(store, p));
				if (!source.equals(FindHandler.languageOf(o)))
					return false;
			}
			return true;
		});
		Map<String, Integer> depths = new HashMap<String, Integer>();
		for (StoredObject o : result)
			depths.put(o.getDataId(), depth(store, o));
		result.sort(Comparator.comparing((StoredObject o) -> depths.get(o.getDataId())));
		return result;
	}

	/** "lc_cc" of the project's source language ("" when it has none). */
	public static String sourceLanguage(Store store, String projectId)
	{
		for (StoredObject language : store.findOfType(projectId, Repository.DATA_TYPE_ID_LANGUAGE))
		{
			if (language.getBool(Repository.IS_SOURCE_LANGUAGE.getName()))
				return FindHandler.languageOf(language);
		}
		return "";
	}

	private static int depth(Store store, StoredObject o)
	{
		int depth = 0;
		StoredObject current = store.get(o.getParentDataId());
		while (current != null && depth < 1000)
		{
			depth++;
			current = store.get(current.getParentDataId());
		}
		return depth;
	}
}
