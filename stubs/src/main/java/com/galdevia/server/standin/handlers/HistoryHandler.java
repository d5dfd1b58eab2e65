// Stand-in for the server (not the product's server): the history of changes, recorded on every change.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Records a History row through the store's change hook whenever the data of an object changes:
 * eventType HISTORY_ADDED, HISTORY_DELETED or HISTORY_MODIFIED (Repository.HISTORY_EVENTS), the
 * user, the time and, for translations, the country code and the text (a translation change that
 * leaves the text as it was is not recorded, so the "previous text" of a row is always the text
 * of the next older row of that language). Strings and other objects record their name when
 * created, "Properties changed." or HISTORY_TEXT_MODIFIED when changed, HISTORY_TEXT_DELETED when
 * deleted. All changes of one object within one request make one row.
 *
 * TASK GetHistory (History): the rows of an item (a string together with its translations),
 * newest first. TASK ListHistory (History): the rows of every object under DATA_ID, with the
 * filters the history view sends.
 */
public class HistoryHandler implements StatementHandler
{
	/** Side table of the store holding the rows. */
	public static final String TABLE = "History";
	/** Text of a change of a string's own fields (the client hides these rows). */
	public static final String STRING_PROPERTIES_CHANGED = "Properties changed.";

	// Columns of the table besides the ones named in Repository.
	private static final String ITEM_ID = "itemId";
	private static final String SINCE = "since";

	private final AtomicLong lastHistoryId = new AtomicLong();

	public HistoryHandler(Store store)
	{
		store.addChangeHook((object, userId, dataChanged) -> {
			if (dataChanged)
				record(store, object, userId);
		});
	}

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK || !TABLE.equals(statement.getObjectName()))
			return false;
		if ("GetHistory".equals(statement.getTaskName()))
		{
			String dataId = Rows.where(statement, Repository.DATA_ID.getName(), "");
			for (Map<String, String> row : newestFirst(store, r -> dataId.equals(r.get(ITEM_ID)) || dataId.equals(r.get(Repository.DATA_ID.getName()))))
			{
				MapleDataset dataset = ctx.result().createDataset(TABLE);
				dataset.createDataField(Repository.HISTORY_ID, row.get(Repository.HISTORY_ID.getName()));
				dataset.createDataField(Repository.DATA_ID, row.get(Repository.DATA_ID.getName()));
				dataset.createDataField(Repository.COUNTRY_CODE, row.get(Repository.COUNTRY_CODE.getName()));
				dataset.createDataField(Repository.HISTORY_EVENT_TYPE, row.get(Repository.HISTORY_EVENT_TYPE.getName()));
				Rows.binary(dataset, Repository.HISTORY_EVENT_TEXT.getName(), row.get(Repository.HISTORY_EVENT_TEXT.getName()));
				dataset.createDataField(Repository.USER_ID, row.get(Repository.USER_ID.getName()));
				dataset.createDataField(Repository.HISTORY_EVENT_TIME, row.get(Repository.HISTORY_EVENT_TIME.getName()));
				dataset.createDataField(Repository.HISTORY_TAG, row.get(Repository.HISTORY_TAG.getName()));
			}
			return true;
		}
		if ("ListHistory".equals(statement.getTaskName()))
		{
			listHistory(statement, ctx, store);
			return true;
		}
		return false;
	}

	/** ListHistory: rows of the objects under DATA_ID ("" = all) that pass the sent filters. */
	private void listHistory(MapleStatement statement, RequestContext ctx, Store store)
	{
		String dataId = Rows.where(statement, Repository.DATA_ID.getName(), "");
		Set<String> under = null;
		if (!dataId.isEmpty())
		{
			StoredObject node = DataObjectHandler.find(store, ctx, dataId, null);
			if (node == null)
				return;
			under = new HashSet<String>();
			for (StoredObject o : store.subtree(node))
				under.add(o.getDataId());
		}
		String userId = Rows.where(statement, Repository.USER_ID.getName());
		String dataTypeId = Rows.where(statement, Repository.DATA_TYPE_ID.getName());
		String countryCode = Rows.where(statement, Repository.COUNTRY_CODE.getName());
		String dataName = Rows.where(statement, Repository.DATA_NAME.getName());
		String startDate = Rows.where(statement, Repository.START_DATE.getName());
		String endDate = Rows.where(statement, Repository.END_DATE.getName());
		if (dataName != null && dataName.indexOf('*') < 0)
			dataName = "*" + dataName + "*";
		Set<String> ids = under;
		String namePattern = dataName;
		for (Map<String, String> row : newestFirst(store, r -> (ids == null || ids.contains(r.get(Repository.DATA_ID.getName())))
				&& (userId == null || userId.equals(r.get(Repository.USER_ID.getName())))
				&& (dataTypeId == null || dataTypeId.equals(r.get(Repository.DATA_TYPE_ID.getName())))
				&& (countryCode == null || countryCode.equals(r.get(Repository.COUNTRY_CODE.getName())))
				&& FindHandler.inDateRange(r.get(Repository.HISTORY_EVENT_TIME.getName()), startDate, endDate)))
		{
			StoredObject o = store.get(row.get(Repository.DATA_ID.getName()));
			StoredObject item = store.get(row.get(ITEM_ID));
			String name = item != null ? item.getDataName() : o.getDataName();
			if (namePattern != null && !FindHandler.matches(namePattern, name))
				continue;
			MapleDataset dataset = ctx.result().createDataset(TABLE);
			dataset.createDataField(Repository.HISTORY_ID, row.get(Repository.HISTORY_ID.getName()));
			dataset.createDataField(Repository.DATA_ID, row.get(Repository.DATA_ID.getName()));
			dataset.createDataField(Repository.DATA_TYPE_ID, row.get(Repository.DATA_TYPE_ID.getName()));
			dataset.createDataField(Repository.COUNTRY_CODE, row.get(Repository.COUNTRY_CODE.getName()));
			dataset.createDataField(Repository.PATH, folderPath(store, item != null ? item : o));
			Rows.binary(dataset, Repository.DATA_NAME.getName(), name);
			dataset.createDataField(Repository.HISTORY_EVENT_TYPE, row.get(Repository.HISTORY_EVENT_TYPE.getName()));
			Rows.binary(dataset, Repository.HISTORY_EVENT_TEXT.getName(), row.get(Repository.HISTORY_EVENT_TEXT.getName()));
			dataset.createDataField(Repository.USER_ID, row.get(Repository.USER_ID.getName()));
			dataset.createDataField(Repository.HISTORY_EVENT_TIME, row.get(Repository.HISTORY_EVENT_TIME.getName()));
		}
	}

	/** The rows the filter accepts, newest first. */
	private static List<Map<String, String>> newestFirst(Store store, Predicate<Map<String, String>> filter)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : store.table(TABLE).select(null))
		{
			if (filter.test(row))
				rows.add(row);
		}
		rows.sort(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.get(Repository.HISTORY_ID.getName()))).reversed());
		return rows;
	}

	/**
	 * Writes the row of this change. Within one request the object has one row: a created object
	 * keeps its "created" row (updated with the latest text), a changed one the row keyed by its
	 * lastModified before the request.
	 */
	private void record(Store store, StoredObject o, String userId)
	{
		Table history = store.table(TABLE);
		StoredObject before = store.original(o);
		boolean created = before == o;
		boolean translation = o.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION;
		String text = translation ? o.get(Repository.TRANSLATION_TEXT.getName()) : o.getDataName();
		int eventType;
		if (o.isDeleted())
		{
			eventType = Repository.HISTORY_DELETED;
			text = Repository.HISTORY_TEXT_DELETED;
		}
		else if (created)
		{
			eventType = Repository.HISTORY_ADDED;
		}
		else
		{
			eventType = Repository.HISTORY_MODIFIED;
			if (o.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
				text = STRING_PROPERTIES_CHANGED;
			else if (!translation)
				text = Repository.HISTORY_TEXT_MODIFIED;
		}
		Map<String, String> key = Table.row(Repository.DATA_ID.getName(), o.getDataId(), SINCE, created ? "" : before.getLastModified());
		if (translation && eventType == Repository.HISTORY_MODIFIED && text.equals(before.get(Repository.TRANSLATION_TEXT.getName())))
		{
			history.delete(key); // the text is as it was before the request
			return;
		}
		Map<String, String> values = Table.row(Repository.HISTORY_EVENT_TYPE.getName(), Integer.toString(eventType),
				Repository.HISTORY_EVENT_TEXT.getName(), text,
				Repository.USER_ID.getName(), userId != null ? userId : o.getModifiedBy(),
				Repository.HISTORY_EVENT_TIME.getName(), o.getLastModified(),
				Repository.COUNTRY_CODE.getName(), translation ? o.get(Repository.COUNTRY_CODE.getName()) : "",
				ITEM_ID, translation ? o.getParentDataId() : o.getDataId());
		if (history.update(key, values) > 0)
			return;
		Map<String, String> row = Table.row(Repository.HISTORY_ID.getName(), Long.toString(lastHistoryId.incrementAndGet()),
				Repository.DATA_ID.getName(), o.getDataId(),
				Repository.DATA_TYPE_ID.getName(), Byte.toString(o.getDataTypeId()),
				Repository.HISTORY_TAG.getName(), "0");
		row.putAll(key);
		row.putAll(values);
		history.insert(row);
	}

	/** "/A/B": the names of the folders the object lies in, as the client shows paths in a project. */
	public static String folderPath(Store store, StoredObject o)
	{
		String path = "";
		StoredObject parent = store.get(o.getParentDataId());
		while (parent != null && parent.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER)
		{
			path = "/" + parent.getDataName() + path;
			parent = store.get(parent.getParentDataId());
		}
		return path;
	}
}
