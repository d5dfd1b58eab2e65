// Stand-in for the server (not the product's server): what strings and translations need beyond the generic CRUD.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Variables;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * INSERT and UPDATE of String (6) and Translation (15), as the strings view saves them (the
 * CreateDataObject before and the CommitEdit after stay with DataObjectHandler):
 * - a Translation's wordCount is counted from its text;
 * - counter variables in an inserted String's identifier (Variables: &lt;$counterProject$&gt;,
 *   &lt;$counterFolder$&gt; and their zfill=N forms) take the next value of the project's or the
 *   string's folder's counter (StringFolderHandler), zero-filled to N digits;
 * - UPDATE with where changedColumns ("name¤id§...", the view's change log) is a merge: only the
 *   logged columns are taken. A custom field column ("customField¤customId") replaces just that
 *   entry of the string's customFields ("id¤value§..."), "statusChanged" (a status set by hand)
 *   takes the translationStatus, a text column takes the text with its status;
 * - an UPDATE of a source text that carries invalidateBitMask (the retranslation choice: 1 text,
 *   2 audio, 4 text image, 8 dependent file) marks the string's other translations out of date
 *   the same way the view does (translationStatus 2, content status bit 2).
 */
public class StringHandler implements StatementHandler
{
	private static final String TEXT = Repository.TRANSLATION_TEXT.getName();
	private static final String STATUS = Repository.TRANSLATION_STATUS.getName();
	private static final String CUSTOM_FIELDS = Repository.CUSTOM_FIELDS.getName();

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		Byte typeId = Store.typeIdOf(statement.getObjectName());
		if (typeId == null || (typeId != Repository.DATA_TYPE_ID_STRING && typeId != Repository.DATA_TYPE_ID_TRANSLATION))
			return false;
		switch (statement.getStatementType())
		{
			case INSERT:
				insert(statement, ctx, store, typeId);
				return true;
			case UPDATE:
				update(statement, ctx, store, typeId);
				return true;
			default:
				return false;
		}
	}

	private static void insert(MapleStatement statement, RequestContext ctx, Store store, byte typeId)
	{
		StoredObject o = DataObjectHandler.insert(statement, ctx, store, typeId);
		if (o != null)
			countWords(o);
		if (o != null && typeId == Repository.DATA_TYPE_ID_STRING && Variables.containsCounterVariable(o.getDataName()))
		{
			String identifier = number(store, o.getDataName(), Variables.COUNTER_PROJECT_VARIABLE, Variables.COUNTER_PROJECT_ZFILL,
					o.getProjectId(), "");
			o.set(Repository.STRING_IDENTIFIER_NAME.getName(), number(store, identifier, Variables.COUNTER_FOLDER_VARIABLE,
					Variables.COUNTER_FOLDER_ZFILL, o.getProjectId(), o.getParentDataId()));
			o.setDataName(o.get(Repository.STRING_IDENTIFIER_NAME.getName()));
			store.touch(o, true, ctx.getUserId());
		}
	}

	/** Puts the counter's next value in place of its variable (plain, or zfill=N: zero-filled to N digits) in the identifier. */
	private static String number(Store store, String identifier, String variable, String zfillPattern, String projectId, String dataId)
	{
		Matcher matcher = Pattern.compile(Pattern.quote(variable) + "|" + zfillPattern).matcher(identifier);
		if (!matcher.find())
			return identifier;
		String value = Integer.toString(StringFolderHandler.nextCounter(store, projectId, dataId, variable));
		StringBuffer numbered = new StringBuffer();
		do
		{
			StringBuilder digits = new StringBuilder(value);
			while (matcher.group(1) != null && digits.length() < Integer.parseInt(matcher.group(1)))
				digits.insert(0, '0');
			matcher.appendReplacement(numbered, digits.toString());
		}
		while (matcher.find());
		matcher.appendTail(numbered);
		return numbered.toString();
	}

	private static void update(MapleStatement statement, RequestContext ctx, Store store, byte typeId)
	{
		StoredObject o = DataObjectHandler.find(store, ctx, Rows.where(statement, DataObjectUtil.getDataIdFieldName(typeId)), typeId);
		if (o == null || !DataObjectHandler.checkNotLockedByOther(o, ctx))
			return;
		if (o.isDeleted())
			return; // the CommitEdit reply (status 2) tells the client
		Map<String, MapleDataField> sent = statement.getObjectFields().getDataFields();
		Set<String> only = null;
		boolean merged = false;
		String changed = Rows.where(statement, Repository.CHANGED_COLUMNS.getName());
		if (changed != null && !changed.isEmpty())
		{
			only = new HashSet<String>();
			for (String column : Rows.split(changed, Rows.ROW))
			{
				List<String> parts = Rows.split(column + Rows.ITEM, Rows.ITEM);
				String name = parts.isEmpty() ? "" : parts.get(0);
				String id = parts.size() > 1 ? parts.get(1) : "";
				if (Repository.CUSTOM_FIELD.getName().equals(name) && o.hasField(CUSTOM_FIELDS))
				{
					merged |= mergeCustomField(o, sent.get(CUSTOM_FIELDS), id);
				}
				else if (Repository.TRANSLATION_STATUS_CHANGED.getName().equals(name) && o.hasField(STATUS))
				{
					only.add(STATUS);
				}
				else if ((TEXT.equals(name) || Repository.SOURCE_LANGUAGE_TEXT.getName().equals(name)) && o.hasField(TEXT))
				{
					// the view sets the status together with the text
					only.add(TEXT);
					only.add(STATUS);
				}
				else if (o.hasField(name))
				{
					only.add(name);
				}
			}
			if (only.isEmpty() && !merged)
				only = null; // columns of other objects only: take all
		}
		Rows.applyFields(o, sent, only);
		countWords(o);
		store.touch(o, true, ctx.getUserId());
		MapleDataField mask = sent.get(Repository.STRING_INVALIDATE_BIT_MASK.getName());
		if (typeId == Repository.DATA_TYPE_ID_TRANSLATION && mask != null)
			invalidateTranslations(store, o, Rows.toByte(mask.getValue()), ctx.getUserId());
	}

	/** Puts the sent value of one custom field into the stored "id¤value§..." list; gives true when one was sent. */
	private static boolean mergeCustomField(StoredObject o, MapleDataField sent, String customId)
	{
		if (sent == null || customId.isEmpty())
			return false;
		Map<String, String> sentValues = customFields(sent.getValue());
		Map<String, String> values = customFields(o.get(CUSTOM_FIELDS));
		if (sentValues.containsKey(customId))
			values.put(customId, sentValues.get(customId));
		else
			values.remove(customId);
		o.set(CUSTOM_FIELDS, customFieldList(values));
		return true;
	}

	/** The values of a custom field list ("id¤value§...", e.g. a string's customFields) by id, in the list's order. */
	static Map<String, String> customFields(String list)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String entry : Rows.split(list, Rows.ROW))
		{
			List<String> parts = Rows.split(entry + Rows.ITEM, Rows.ITEM);
			if (!parts.isEmpty() && !parts.get(0).isEmpty())
				values.put(parts.get(0), parts.size() > 1 ? parts.get(1) : "");
		}
		return values;
	}

	/** The custom field list "id¤value§..." of the values. */
	static String customFieldList(Map<String, String> values)
	{
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet())
			list.append(entry.getKey()).append(Rows.ITEM).append(entry.getValue()).append(Rows.ROW);
		return list.toString();
	}

	/** A translation's wordCount follows its text. */
	static void countWords(StoredObject o)
	{
		if (o.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)
			o.set(Repository.TRANSLATION_WORD_COUNT.getName(), StringUtility.countWords(o.get(TEXT)).toString());
	}

	/** A new translation of the string into lc/cc (dataName: the country code). */
	static StoredObject createTranslation(Store store, StoredObject string, String lc, String cc, String user)
	{
		StoredObject translation = store.create(null, Repository.DATA_TYPE_ID_TRANSLATION, string.getDataId(), string.getProjectId(), cc,
				Repository.DATA_TYPE_ID_UNSPECIFIED, (short) 0, user);
		translation.set(Repository.STRING_ID.getName(), string.getDataId());
		translation.set(Repository.LANGUAGE_CODE.getName(), lc);
		translation.set(Repository.COUNTRY_CODE.getName(), cc);
		return translation;
	}

	/**
	 * The source text of a string changed: bit 1 sets its other translations to be translated again
	 * (status 2), bits 2, 4 and 8 mark the audio, text image and dependent file of every translation
	 * out of date (status bit 2).
	 */
	private static void invalidateTranslations(Store store, StoredObject source, byte mask, String user)
	{
		if (mask == 0)
			return;
		for (StoredObject translation : store.children(source.getParentDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
		{
			boolean changed = false;
			if ((mask & Repository.INVALIDATE_TRANSLATIONS) != 0 && translation != source && Rows.toByte(translation.get(STATUS)) != Repository.TRANS_STATUS_RETRANSLATE)
			{
				translation.set(STATUS, Integer.toString(Repository.TRANS_STATUS_RETRANSLATE));
				changed = true;
			}
			changed |= (mask & Repository.INVALIDATE_DEPENDENT_AUDIO) != 0 && outOfDate(translation, Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName());
			changed |= (mask & Repository.INVALIDATE_DEPENDENT_TEXT_IMAGES) != 0 && outOfDate(translation, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName());
			changed |= (mask & Repository.INVALIDATE_DEPENDENT_FILES) != 0 && outOfDate(translation, Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName());
			if (changed)
				store.touch(translation, true, user);
		}
	}

	private static boolean outOfDate(StoredObject translation, String statusField)
	{
		byte status = Rows.toByte(translation.get(statusField));
		if ((status & 2) != 0)
			return false;
		translation.set(statusField, Byte.toString((byte) (status | 2)));
		return true;
	}
}
