// Stand-in for the server (not the product's server): string exports, translation exports.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TASKs on OBJECT ExportTemplate: ExportStrings (string export wizard, build generators, the
 * per-user build exporters), ExportStringsForTranslation (translation export wizard) and
 * CommitTranslationExport. Rows are computed from the strings and translations in the store.
 *
 * A column of EXPORT_COLUMNS ("name¤lc¤cc¤§...") with language and country gives the field
 * &lt;lc&gt;&lt;cc&gt;&lt;name&gt; (resultId &lt;lc&gt;&lt;cc&gt;), one with only a language
 * is a custom field CUST&lt;id&gt; (resultId id), any other the plain name (resultId "").
 * Text goes as binary fields, numbers and flags as plain ones (the client parses those).
 */
public class ExportHandler implements StatementHandler
{
	/** Rows of a translation export: what was exported for which string (import compares against it). */
	public static final String TRANSLATION_EXPORT_ROW = "TranslationExportRow";
	/** The source text a translation was last made from, per string and language (the "old source text"). */
	public static final String TRANSLATED_SOURCE = "TranslatedSource";

	/** translationStatus of export rows besides the stored 1..3: nothing to translate / made by the TM. */
	public static final int STATUS_NOT_TO_BE_TRANSLATED = Repository.TRANS_STATUS_REQ_NO_TRANSLATION;
	public static final int STATUS_TM_TRANSLATED = Repository.TRANS_STATUS_TM_TRANSLATED;

	private static final int PREVIEW_ROWS = 100;

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK || !"ExportTemplate".equals(statement.getObjectName()))
			return false;
		String task = statement.getTaskName();
		if (Tasks.EXPORT_STRINGS.equals(task))
			exportStrings(statement, ctx, store);
		else if (Tasks.EXPORT_STRINGS_FOR_TRANSLATION.equals(task))
			exportStringsForTranslation(statement, ctx, store);
		else if (Tasks.COMMIT_TRANSLATION_EXPORT.equals(task))
			commitTranslationExport(statement, ctx, store);
		else
			return false;
		return true;
	}

	// ------------------------------------------------------------------ ExportStrings

	private void exportStrings(MapleStatement statement, RequestContext ctx, Store store)
	{
		String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), "");
		if (DataObjectHandler.find(store, ctx, projectId, Repository.DATA_TYPE_ID_PROJECT) == null)
			return;
		List<String[]> columns = columns(Rows.where(statement, Repository.EXPORT_COLUMNS.getName(), ""));
		boolean fullPath = Rows.whereBool(statement, Repository.EXPORT_RETURN_FULL_PATH.getName());
		List<StoredObject> strings = strings(store, projectId, Rows.where(statement, Repository.EXPORT_FODLERS.getName(), ""), false);
		String only = Rows.where(statement, Repository.EXPORT_STRINGS.getName());
		if (only != null && !only.isEmpty())
		{
			Set<String> ids = new HashSet<String>(Rows.split(only, Rows.ITEM));
			strings.removeIf(s -> !ids.contains(s.getDataId()));
		}
		strings = inDateRange(store, strings, Rows.where(statement, Repository.START_DATE.getName(), ""),
				Rows.where(statement, Repository.END_DATE.getName(), ""));
		Context context = new Context(store, projectId);
		List<MapleDataset> rows = new ArrayList<MapleDataset>();
		for (StoredObject string : strings)
		{
			MapleDataset row = new MapleDataset("ExportStrings");
			put(row, Repository.STRING_ID.getName(), string.getDataId(), false, null);
			put(row, Repository.STRING_FOLDER_ID.getName(), string.getParentDataId(), false, null);
			for (String[] column : columns)
				putColumn(row, context, string, column, null, fullPath);
			rows.add(row);
		}
		send(statement, ctx, rows);
	}

	// ------------------------------------------------------------------ ExportStringsForTranslation

	private void exportStringsForTranslation(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject template = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.EXPORT_TEMPLATE_ID.getName()),
				Repository.DATA_TYPE_ID_EXPORT_TEMPLATE);
		if (template == null)
			return;
		String projectId = template.getProjectId();
		String lc = template.get(Repository.LANGUAGE_CODE.getName());
		String cc = template.get(Repository.COUNTRY_CODE.getName());
		boolean preview = Rows.whereBool(statement, Repository.EXPORT_PREVIEW.getName());
		boolean notToBeTranslated = Rows.whereBool(statement, Repository.EXPORT_STRINGS_NOT_TO_BE_TRANSLATED.getName());
		boolean alreadyTranslated = Rows.whereBool(statement, Repository.EXPORT_ALREADY_TRANSLATED_STRINGS.getName());
		String folders = Rows.where(statement, Repository.EXPORT_FODLERS.getName());
		if (folders == null || folders.isEmpty())
			folders = template.get(Repository.EXPORT_TEMPLATE_FOLDERS.getName());
		if (folders.isEmpty())
			folders = rootStringFolders(store, projectId, folderSubType(store, template));
		StoredObject translationExport = null;
		if (!preview)
		{
			translationExport = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.TRANSLATION_EXPORT_ID.getName()),
					Repository.DATA_TYPE_ID_TRANSLATION_EXPORT);
			if (translationExport == null)
				return;
		}

		List<StoredObject> strings = inDateRange(store, strings(store, projectId, folders, true),
				Rows.where(statement, Repository.START_DATE.getName(), ""), Rows.where(statement, Repository.END_DATE.getName(), ""));
		Map<String, String> include = StringHandler.customFields(template.get(Repository.EXPORT_TEMPLATE_MATCH_INCLUDE.getName()));
		Map<String, String> exclude = StringHandler.customFields(template.get(Repository.EXPORT_TEMPLATE_MATCH_EXCLUDE.getName()));
		Context context = new Context(store, projectId);
		List<String[]> columns = columns(template.get(Repository.EXPORT_TEMPLATE_COLUMNS.getName()));
		List<MapleDataset> rows = new ArrayList<MapleDataset>();
		for (StoredObject string : strings)
		{
			Map<String, String> custom = StringHandler.customFields(string.get(Repository.CUSTOM_FIELDS.getName()));
			if (!matches(custom, include, true) || matches(custom, exclude, false))
				continue;
			String source = context.text(string, context.sourceCode);
			StoredObject target = context.translation(string, lc + cc);
			int status;
			if (!context.isToBeTranslated(string))
			{
				if (!notToBeTranslated)
					continue;
				status = STATUS_NOT_TO_BE_TRANSLATED;
			}
			else
			{
				int stored = target == null ? Repository.TRANS_STATUS_UNTRANSLATED : Math.max(Repository.TRANS_STATUS_UNTRANSLATED, Rows.toByte(target.get(Repository.TRANSLATION_STATUS.getName())));
				if (source.isEmpty() && stored != Repository.TRANS_STATUS_RETRANSLATE)
					continue;
				if (target != null && target.getBool(Repository.TRANSLATION_TM_TRANSLATED.getName()) && stored >= Repository.TRANS_STATUS_RETRANSLATE)
					status = STATUS_TM_TRANSLATED;
				else if (stored >= Repository.TRANS_STATUS_TRANSLATED)
				{
					if (!alreadyTranslated)
						continue;
					status = Repository.TRANS_STATUS_TRANSLATED;
				}
				else
					status = stored;
			}
			String targetText = target == null ? "" : target.get(Repository.TRANSLATION_TEXT.getName());
			String oldSource = oldSourceText(store, string.getDataId(), lc, cc);
			MapleDataset row = new MapleDataset("ExportStringsForTranslation");
			put(row, Repository.STRING_ID.getName(), string.getDataId(), false, null);
			put(row, Repository.STRING_FOLDER_ID.getName(), string.getParentDataId(), false, null);
			put(row, Repository.TRANSLATION_STATUS.getName(), Integer.toString(status), false, null);
			put(row, Repository.TRANSLATION_TM_TRANSLATED.getName(),
					Boolean.toString(target != null && target.getBool(Repository.TRANSLATION_TM_TRANSLATED.getName())), false, null);
			put(row, Repository.SOURCE_LANGUAGE_TEXT.getName(), source, true, null);
			put(row, Repository.OLD_SOURCE_LANGUAGE_TEXT.getName(), oldSource, true, null);
			put(row, Repository.TARGET_LANGUAGE_TEXT.getName(), targetText, true, null);
			// "column¤%old value§%": the source text changed since the translation was made
			put(row, Repository.EXPORT_DIFFERENCES.getName(), !oldSource.isEmpty() && !oldSource.equals(source)
					? Repository.SOURCE_LANGUAGE_TEXT.getName() + "\u00a4%" + oldSource + "\u00a7%" : "", true, null);
			for (String[] column : columns)
				putColumn(row, context, string, column, new Object[] { lc + cc, status, targetText, oldSource }, false);
			rows.add(row);
			if (translationExport != null)
				store.table(TRANSLATION_EXPORT_ROW).insert(Table.row(Repository.TRANSLATION_EXPORT_ID.getName(), translationExport.getDataId(),
						Repository.STRING_ID.getName(), string.getDataId(), Repository.SOURCE_LANGUAGE_TEXT.getName(), source,
						Repository.TARGET_LANGUAGE_TEXT.getName(), targetText, Repository.TRANSLATION_STATUS.getName(), Integer.toString(status)));
		}
		if (translationExport != null)
		{
			translationExport.set(Repository.TRANSLATION_EXPORT_EXPORT_DATE_TIME.getName(), store.nextTimestamp().substring(0, 19));
			store.touch(translationExport, true, ctx.getUserId());
		}
		send(statement, ctx, rows);
	}

	/** Preview: normal reply, ds[0] = rowCount, then at most PREVIEW_ROWS rows; else streamed. */
	private static void send(MapleStatement statement, RequestContext ctx, List<MapleDataset> rows)
	{
		if (Rows.whereBool(statement, Repository.EXPORT_PREVIEW.getName()))
		{
			ctx.result().getDatasets().add(Rows.row("HEADER", Repository.ROWS.getName(), Integer.toString(rows.size())));
			ctx.result().getDatasets().addAll(rows.subList(0, Math.min(PREVIEW_ROWS, rows.size())));
			return;
		}
		ctx.stream().headerRowCount(rows.size());
		if (rows.isEmpty())
			return; // the client reads nothing more after rowCount 0
		ctx.stream().rows(rows);
		ctx.stream().end();
	}

	// ------------------------------------------------------------------ CommitTranslationExport

	/** commit true keeps the export (open for import); false removes it and what it recorded. */
	private void commitTranslationExport(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject export = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.TRANSLATION_EXPORT_ID.getName()),
				Repository.DATA_TYPE_ID_TRANSLATION_EXPORT);
		if (export == null)
			return;
		Map<String, String> rowsOfExport = Table.row(Repository.TRANSLATION_EXPORT_ID.getName(), export.getDataId());
		if (!Rows.whereBool(statement, Repository.COMMIT.getName()))
		{
			store.table(TRANSLATION_EXPORT_ROW).delete(rowsOfExport);
			store.delete(export, ctx.getUserId());
			return;
		}
		export.set(Repository.TRANSLATION_EXPORT_STATUS.getName(), "0");
		export.set(Repository.TRANSLATION_EXPORT_START_DATE.getName(), export.get(Repository.TRANSLATION_EXPORT_EXPORT_DATE_TIME.getName()));
		store.touch(export, true, ctx.getUserId());
		StoredObject template = store.get(export.get(Repository.EXPORT_TEMPLATE_ID.getName()));
		if (template != null && !template.isDeleted())
		{
			template.set(Repository.EXPORT_LAST_EXPORT_DATE.getName(), export.get(Repository.TRANSLATION_EXPORT_EXPORT_DATE_TIME.getName()));
			store.touch(template, true, ctx.getUserId());
		}
	}

	// ------------------------------------------------------------------ selection

	/**
	 * The strings of the listed folders ("id¤id¤") and of all string folders below them, folder by
	 * folder (depth first, in child order), strings in child order. An empty list means all string
	 * folders of the project. skipNotReady leaves out folders not ready for translation.
	 */
	public static List<StoredObject> strings(Store store, String projectId, String folderList, boolean skipNotReady)
	{
		List<String> folderIds = Rows.split(folderList, Rows.ITEM);
		if (folderIds.isEmpty())
			folderIds = Rows.split(rootStringFolders(store, projectId, -1), Rows.ITEM);
		List<StoredObject> result = new ArrayList<StoredObject>();
		Set<String> seen = new HashSet<String>();
		for (String folderId : folderIds)
		{
			StoredObject folder = store.get(folderId);
			if (folder != null && !folder.isDeleted() && projectId.equals(folder.getProjectId()))
				collect(store, folder, skipNotReady, seen, result);
		}
		return result;
	}

	private static void collect(Store store, StoredObject folder, boolean skipNotReady, Set<String> seen, List<StoredObject> result)
	{
		if (!seen.add(folder.getDataId()))
			return;
		if (skipNotReady && StringFolderHandler.isNotReadyForTranslation(folder))
			return;
		for (StoredObject child : ordered(store.children(folder.getDataId())))
		{
			if (child.getDataTypeId() == Repository.DATA_TYPE_ID_STRING && seen.add(child.getDataId()))
				result.add(child);
		}
		for (StoredObject child : ordered(store.children(folder.getDataId())))
		{
			if (child.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER && child.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)
				collect(store, child, skipNotReady, seen, result);
		}
	}

	public static List<StoredObject> ordered(List<StoredObject> objects)
	{
		objects.sort(Comparator.comparingInt((StoredObject o) -> o.getChildOrder()).thenComparing(o -> o.getDataName().toLowerCase()));
		return objects;
	}

	/** "id¤id¤" of the project's top string folders (of that folder sub type; -1: any). */
	private static String rootStringFolders(Store store, String projectId, int subType)
	{
		StringBuilder ids = new StringBuilder();
		for (StoredObject folder : store.findOfType(projectId, Repository.DATA_TYPE_ID_FOLDER))
		{
			StoredObject parent = store.get(folder.getParentDataId());
			if (folder.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING && parent != null
					&& parent.getDataTypeId() != Repository.DATA_TYPE_ID_FOLDER
					&& (subType < 0 || Rows.toByte(folder.get(Repository.FOLDER_SUB_TYPE.getName())) == subType))
				ids.append(folder.getDataId()).append(Rows.ITEM);
		}
		return ids.toString();
	}

	/** The folder sub type of the export template folder the template lies in. */
	private static int folderSubType(Store store, StoredObject template)
	{
		StoredObject folder = store.ancestor(template, o -> o.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER);
		return folder == null ? Repository.SUB_TYPE_STRING_FOLDER : Rows.toByte(folder.get(Repository.FOLDER_SUB_TYPE.getName()));
	}

	/** Strings changed (themselves or a translation) within [start, end]; empty bounds are open. */
	private static List<StoredObject> inDateRange(Store store, List<StoredObject> strings, String start, String end)
	{
		if (start.isEmpty() && end.isEmpty())
			return strings;
		List<StoredObject> result = new ArrayList<StoredObject>();
		for (StoredObject string : strings)
		{
			String latest = string.getDataUpdatedTime();
			for (StoredObject translation : store.children(string.getDataId()))
				latest = translation.getDataUpdatedTime().compareTo(latest) > 0 ? translation.getDataUpdatedTime() : latest;
			if ((start.isEmpty() || latest.compareTo(start) >= 0) && (end.isEmpty() || latest.substring(0, Math.min(end.length(), latest.length())).compareTo(end) <= 0))
				result.add(string);
		}
		return result;
	}

	/** all: every entry must match (an empty match accepts); else any entry (an empty match rejects). */
	private static boolean matches(Map<String, String> custom, Map<String, String> match, boolean all)
	{
		if (match.isEmpty())
			return all;
		for (Map.Entry<String, String> entry : match.entrySet())
		{
			boolean equal = entry.getValue().equals(custom.get(entry.getKey()));
			if (all && !equal)
				return false;
			if (!all && equal)
				return true;
		}
		return all;
	}

	/** The source text the translation into lc/cc was last made from ("" when unknown). */
	public static String oldSourceText(Store store, String stringId, String lc, String cc)
	{
		Map<String, String> row = store.table(TRANSLATED_SOURCE).selectFirst(Table.row(Repository.STRING_ID.getName(), stringId,
				Repository.LANGUAGE_CODE.getName(), lc, Repository.COUNTRY_CODE.getName(), cc));
		return row == null ? "" : row.get(Repository.TEXT.getName());
	}

	// ------------------------------------------------------------------ columns

	/** EXPORT_COLUMNS / columnsToExport as [name, lc, cc] entries. */
	public static List<String[]> columns(String definition)
	{
		List<String[]> columns = new ArrayList<String[]>();
		for (String entry : Rows.split(definition, Rows.ROW))
		{
			List<String> parts = Rows.split(entry, Rows.ITEM);
			if (parts.isEmpty() || parts.get(0).isEmpty())
				continue;
			columns.add(new String[] { parts.get(0), parts.size() > 1 ? parts.get(1) : "", parts.size() > 2 ? parts.get(2) : "" });
		}
		return columns;
	}

	/**
	 * Adds the field of one column. translation (translation exports only): target quick code,
	 * row status, target text, old source text.
	 */
	private static void putColumn(MapleDataset row, Context context, StoredObject string, String[] column, Object[] translation,
			boolean fullPath)
	{
		String name = column[0];
		String lc = column[1];
		String cc = column[2];
		if (!lc.isEmpty() && !cc.isEmpty())
		{
			StoredObject t = context.translation(string, lc + cc);
			String value;
			if (name.equals(Repository.TRANSLATION_TEXT.getName()) || name.equals(Repository.TARGET_LANGUAGE_TEXT.getName()))
				value = context.text(string, lc + cc);
			else if (name.equals(Repository.TRANSLATION_STATUS.getName()) || name.equals(Repository.TARGET_LANGUAGE_STATUS.getName()))
				value = t == null ? "1" : t.get(Repository.TRANSLATION_STATUS.getName());
			else
				value = t == null || t.get(name) == null ? "" : t.get(name);
			put(row, lc + cc + name, value, isText(name), lc + cc);
			return;
		}
		if (!lc.isEmpty())
		{
			String value = StringHandler.customFields(string.get(Repository.CUSTOM_FIELDS.getName())).get(lc);
			put(row, "CUST" + lc, value == null ? "" : value, true, lc);
			return;
		}
		if (row.getDataField(name) != null)
			return;
		String value;
		if (translation != null && name.equals(Repository.TARGET_LANGUAGE_TEXT.getName()))
			value = (String) translation[2];
		else if (translation != null && name.equals(Repository.OLD_SOURCE_LANGUAGE_TEXT.getName()))
			value = (String) translation[3];
		else if (translation != null && name.equals(Repository.TARGET_LANGUAGE_STATUS.getName()))
			value = statusText((Integer) translation[1]);
		else if (translation != null && Repository.TRANSLATION_EXPORT_COLUMNS.containsKey(name))
		{
			StoredObject t = context.translation(string, (String) translation[0]);
			value = t == null || t.get(name) == null ? "" : t.get(name);
		}
		else
			value = context.value(string, name, fullPath);
		put(row, name, value, isText(name), Repository.STRING_EXPORT_COLUMNS.containsKey(name) ? null : "");
	}

	private static String statusText(int status)
	{
		switch (status)
		{
			case Repository.TRANS_STATUS_RETRANSLATE: return "Out-of-date";
			case Repository.TRANS_STATUS_TRANSLATED: return "Up-to-date";
			case STATUS_NOT_TO_BE_TRANSLATED: return "Not to be translated";
			case STATUS_TM_TRANSLATED: return "TM translated";
			default: return "Not translated";
		}
	}

	/** Numbers, flags and ids go plain (the client parses them as text), everything else as binary. */
	private static boolean isText(String name)
	{
		if (name.equals(Repository.STRING_ID.getName()) || name.equals(Repository.STRING_FOLDER_ID.getName())
				|| name.equals(Repository.LAST_MODIFIED.getName()) || name.endsWith("Id") || name.endsWith("ContentId"))
			return false;
		FieldDefinition definition = Repository.STRING_EXPORT_COLUMNS.get(name);
		if (definition == null)
			definition = Repository.TRANSLATION_EXPORT_COLUMNS.get(name);
		if (definition == null)
			return !name.equals(Repository.TRANSLATION_STATUS.getName());
		return definition.getDataType() != FieldDataTypes.NUMERICAL && definition.getDataType() != FieldDataTypes.BOOLEAN
				&& definition != Repository.TARGET_LANGUAGE_STATUS;
	}

	private static void put(MapleDataset row, String name, String value, boolean binary, String resultId)
	{
		MapleDataField field = new MapleDataField(name, binary ? null : Rows.nz(value));
		if (binary)
			field.setValueBinary(Rows.nz(value).getBytes(StandardCharsets.UTF_8));
		field.setResultId(resultId);
		row.addDataField(name, field);
	}

	/** Per request: the project's translations by string, languages, string types and names. */
	static class Context
	{
		final Store store;
		final String projectId;
		final String sourceCode;
		private final Map<String, Map<String, StoredObject>> translations = new HashMap<String, Map<String, StoredObject>>();

		Context(Store store, String projectId)
		{
			this.store = store;
			this.projectId = projectId;
			this.sourceCode = DataStreamHandler.sourceLanguage(store, projectId).replace("_", "");
		}

		/** The string's translation in the language "lccc", or null. */
		StoredObject translation(StoredObject string, String quickCode)
		{
			return translations.computeIfAbsent(string.getDataId(), id -> {
				Map<String, StoredObject> byLanguage = new HashMap<String, StoredObject>();
				for (StoredObject t : store.children(id, Repository.DATA_TYPE_ID_TRANSLATION))
					byLanguage.put(FindHandler.quickCode(t), t);
				return byLanguage;
			}).get(quickCode);
		}

		String text(StoredObject string, String quickCode)
		{
			StoredObject t = translation(string, quickCode);
			return t == null ? "" : t.get(Repository.TRANSLATION_TEXT.getName());
		}

		/** Priority 2 or a string type that should not be translated: nothing to translate. */
		boolean isToBeTranslated(StoredObject string)
		{
			if ("2".equals(string.get(Repository.STRING_PRIORITY.getName())))
				return false;
			StoredObject type = stringType(string);
			return type == null || type.get(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED.getName()).isEmpty()
					|| type.getBool(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED.getName());
		}

		StoredObject stringType(StoredObject string)
		{
			String type = string.get(Repository.STRING_TYPE.getName());
			for (StoredObject o : store.findOfType(projectId, Repository.DATA_TYPE_ID_STRING_TYPE))
			{
				if (Rows.toByte(o.get(Repository.STRING_TYPE.getName())) == Rows.toByte(type))
					return o;
			}
			return null;
		}

		/** A plain column of a string: its own fields, names of what it refers to, path, source text. */
		String value(StoredObject string, String name, boolean fullPath)
		{
			if (name.equals(Repository.SOURCE_LANGUAGE_TEXT.getName()))
				return text(string, sourceCode);
			if (name.equals(Repository.DATA_CHILD_ORDER.getName()))
				return Short.toString(string.getChildOrder());
			if (name.equals(Repository.LAST_MODIFIED.getName()))
				return string.getLastModified();
			if (name.equals(Repository.STRING_FOLDER_ID.getName()))
				return string.getParentDataId();
			if (name.equals(Repository.PATH.getName()))
				return path(store.get(string.getParentDataId()), fullPath);
			if (name.equals(Repository.STRING_TYPE_NAME.getName()))
			{
				StoredObject type = stringType(string);
				return type == null ? "" : type.get(Repository.STRING_TYPE_NAME.getName());
			}
			if (name.equals(Repository.TRANSLATION_WORD_COUNT.getName()))
				return StringUtility.countWords(text(string, sourceCode)).toString();
			if (name.equals(Repository.IS_READY_FOR_TRANSALTION.getName()))
			{
				StoredObject folder = store.get(string.getParentDataId());
				return Boolean.toString(folder == null || !StringFolderHandler.isNotReadyForTranslation(folder));
			}
			if (string.get(name) != null)
				return string.get(name);
			// fields of the dialogue character or the audio effect chain the string refers to
			for (String reference : new String[] { Repository.DIALOGUE_CHARACTER_ID.getName(), Repository.AUDIO_EFFECT_CHAIN_ID.getName() })
			{
				StoredObject referred = store.get(string.get(reference));
				if (referred != null && !referred.isDeleted() && referred.get(name) != null)
					return referred.get(name);
			}
			return "";
		}

		/** "/Strings/Menu" (the folders inside the text module), or from the project down. */
		String path(StoredObject folder, boolean fullPath)
		{
			StringBuilder path = new StringBuilder();
			while (folder != null && (folder.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER || (fullPath && !Store.TREE_ROOT_ID.equals(folder.getDataId()))))
			{
				path.insert(0, "/" + folder.getDataName());
				if (fullPath && folder.getDataTypeId() == Repository.DATA_TYPE_ID_PROJECT)
					break;
				folder = store.get(folder.getParentDataId());
			}
			return path.toString();
		}
	}
}
