// Stand-in for the server (not the product's server): translation imports and string imports.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TASK ImportTranslations and CommitTranslationImport (OBJECT TranslationExport) and TASK
 * ImportStrings (OBJECT String), computed on the strings and translations in the store.
 *
 * ImportTranslations answers one dataset of warningType 0 whose identifierName holds the number
 * of translations imported, and one dataset per row that was not imported, with the
 * Repository.IMPORT_* code, the row's stringId and the current texts. With importPreview nothing
 * is written; with ignoreWarnings the rows are imported in spite of their warnings (unknown
 * strings and empty rows excepted).
 */
public class ImportHandler implements StatementHandler
{
	/** Separators of the ImportStrings lists ("a¤%b¤%§%"). */
	private static final String CELL = "\u00a4%";
	private static final String LINE = "\u00a7%";
	/** Keys of translation values in a row of ImportStrings: prefix + "lccc". */
	private static final String TEXT = "text:";
	private static final String STATUS = "status:";

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK)
			return false;
		String task = statement.getTaskName();
		if (Tasks.IMPORT_TRANSLATIONS.equals(task) && "TranslationExport".equals(statement.getObjectName()))
			importTranslations(statement, ctx, store);
		else if (Tasks.COMMIT_TRANSLATION_IMPORT.equals(task) && "TranslationExport".equals(statement.getObjectName()))
			commitTranslationImport(statement, ctx, store);
		else if (Tasks.IMPORT_STRINGS.equals(task) && "String".equals(statement.getObjectName()))
			importStrings(statement, ctx, store);
		else
			return false;
		return true;
	}

	// ------------------------------------------------------------------ ImportTranslations

	private void importTranslations(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject export = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.TRANSLATION_EXPORT_ID.getName()),
				Repository.DATA_TYPE_ID_TRANSLATION_EXPORT);
		if (export == null)
			return;
		StoredObject template = store.get(export.get(Repository.EXPORT_TEMPLATE_ID.getName()));
		if (template == null)
			template = store.ancestor(export, o -> o.getDataTypeId() == Repository.DATA_TYPE_ID_EXPORT_TEMPLATE);
		if (template == null)
		{
			ctx.fail("The export template of '" + export.getDataName() + "' does not exist.");
			return;
		}
		String projectId = export.getProjectId();
		String lc = template.get(Repository.LANGUAGE_CODE.getName());
		String cc = template.get(Repository.COUNTRY_CODE.getName());
		boolean preview = Rows.whereBool(statement, Repository.IMPORT_PREVIEW.getName());
		boolean ignoreWarnings = Rows.whereBool(statement, Repository.IMPORT_IGNORE_WARNINGS.getName());
		String user = Rows.where(statement, Repository.USER_ID.getName(), "");
		if (user.isEmpty())
			user = ctx.getUserId();
		ExportHandler.Context context = new ExportHandler.Context(store, projectId);
		Map<String, Map<String, String>> exported = new HashMap<String, Map<String, String>>();
		for (Map<String, String> row : store.table(ExportHandler.TRANSLATION_EXPORT_ROW)
				.select(Table.row(Repository.TRANSLATION_EXPORT_ID.getName(), export.getDataId())))
			exported.put(row.get(Repository.STRING_ID.getName()), row);

		List<MapleDataset> sent = ctx.getRequestDatasets() == null ? new ArrayList<MapleDataset>() : ctx.getRequestDatasets();
		List<MapleDataset> warnings = new ArrayList<MapleDataset>();
		Set<String> done = new HashSet<String>();
		int imported = 0;
		for (MapleDataset row : sent)
		{
			String sentId = value(row, Repository.STRING_ID.getName());
			String identifier = value(row, Repository.STRING_IDENTIFIER_NAME.getName());
			String importedText = value(row, Repository.TARGET_LANGUAGE_TEXT.getName());
			String sourceInFile = value(row, Repository.SOURCE_LANGUAGE_TEXT.getName());
			if (sentId.trim().isEmpty() && identifier.trim().isEmpty())
			{
				warnings.add(warning(Repository.IMPORT_WARNING_EMPTY_STRING_IDENTIFIER, sentId, identifier, "", ""));
				continue;
			}
			StoredObject string = findString(store, projectId, sentId.trim(), identifier.trim());
			if (string == null)
			{
				warnings.add(warning(Repository.IMPORT_ERROR_STRING_MISSING, sentId, identifier, "", ""));
				continue;
			}
			String source = context.text(string, context.sourceCode);
			StoredObject target = context.translation(string, lc + cc);
			String current = target == null ? "" : target.get(Repository.TRANSLATION_TEXT.getName());
			int status = target == null ? Repository.TRANS_STATUS_UNTRANSLATED : Rows.toByte(target.get(Repository.TRANSLATION_STATUS.getName()));
			boolean sourceChanged = row.getDataField(Repository.SOURCE_LANGUAGE_TEXT.getName()) != null
					&& !same(sourceInFile, source);
			Map<String, String> exportedRow = exported.get(string.getDataId());

			int warning = -1;
			if (!done.add(string.getDataId()))
				warning = Repository.IMPORT_WARNING_STRING_DUPLICATE;
			else if (importedText.isEmpty())
				warning = Repository.IMPORT_WARNING_EMPTY_TRANSLATION;
			else if (sourceChanged)
				warning = Repository.IMPORT_WARNING_OUT_OF_DATE;
			else if (tooLong(string, importedText))
				warning = Repository.IMPORT_WARNING_TOO_MANY_CHARACTERS;
			else if (exportedRow != null && !same(current, exportedRow.get(Repository.TARGET_LANGUAGE_TEXT.getName()))
					&& !same(current, importedText))
				warning = Repository.IMPORT_WARNING_NEWER_TRANSLATION_EXISTS;
			else if (same(current, importedText) && status < Repository.TRANS_STATUS_TRANSLATED)
				warning = target != null && target.getBool(Repository.TRANSLATION_TM_TRANSLATED.getName())
						? Repository.IMPORT_WARNING_TRANSLATION_TEXT_UNCHANGED_TM_TRANSLATED : Repository.IMPORT_WARNING_TRANSLATION_TEXT_UNCHANGED;
			else if (status >= Repository.TRANS_STATUS_TRANSLATED && !same(current, importedText))
				warning = Repository.IMPORT_WARNING_TRANSLATION_TEXT_CHANGED_EVEN_THOUGH_UP_TO_DATE;
			else if (status >= Repository.TRANS_STATUS_TRANSLATED)
				continue; // up to date and unchanged: nothing to import

			if (warning != -1 && (!ignoreWarnings || warning == Repository.IMPORT_WARNING_STRING_DUPLICATE))
			{
				warnings.add(warning(warning, sentId, string.getDataName(), source, current));
				continue;
			}
			imported++;
			if (preview)
				continue;
			if (target == null)
				target = StringHandler.createTranslation(store, string, lc, cc, user);
			target.set(Repository.TRANSLATION_TEXT.getName(), importedText);
			StringHandler.countWords(target);
			// made from an older source text: still to be re-translated; emptied: not translated
			target.set(Repository.TRANSLATION_STATUS.getName(), importedText.isEmpty() ? "1" : sourceChanged ? "2" : "3");
			target.set(Repository.TRANSLATION_TM_TRANSLATED.getName(), "false");
			store.touch(target, true, user);
			setTranslatedSource(store, string.getDataId(), lc, cc, sourceChanged ? sourceInFile : source);
		}
		ctx.result().getDatasets().add(Rows.row("ImportTranslations", Repository.IMPORT_WARNING_TYPE.getName(),
				Integer.toString(Repository.IMPORT_INFO_BATCH_DONE), Repository.STRING_IDENTIFIER_NAME.getName(), Integer.toString(imported)));
		ctx.result().getDatasets().addAll(warnings);
		if (!preview && !ignoreWarnings && imported > 0)
		{
			export.set(Repository.TRANSLATION_EXPORT_END_DATE.getName(), store.nextTimestamp().substring(0, 19));
			store.touch(export, true, ctx.getUserId());
		}
	}

	/** Marks the translation export imported (closed for import). */
	private void commitTranslationImport(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject export = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.TRANSLATION_EXPORT_ID.getName()),
				Repository.DATA_TYPE_ID_TRANSLATION_EXPORT);
		if (export == null || !DataObjectHandler.checkNotLockedByOther(export, ctx))
			return;
		export.set(Repository.TRANSLATION_EXPORT_STATUS.getName(), "1");
		if (export.get(Repository.TRANSLATION_EXPORT_END_DATE.getName()).isEmpty())
			export.set(Repository.TRANSLATION_EXPORT_END_DATE.getName(), store.nextTimestamp().substring(0, 19));
		store.touch(export, true, ctx.getUserId());
	}

	private static MapleDataset warning(int type, String stringId, String identifier, String sourceText, String translationText)
	{
		MapleDataset dataset = new MapleDataset("ImportTranslations");
		dataset.createDataField(Repository.IMPORT_WARNING_TYPE, Integer.toString(type));
		dataset.createDataField(Repository.STRING_ID, stringId);
		Rows.binary(dataset, Repository.STRING_IDENTIFIER_NAME.getName(), identifier);
		Rows.binary(dataset, Repository.CURRENT_STRING_TEXT.getName(), sourceText);
		Rows.binary(dataset, Repository.CURRENT_TRANSLATION_TEXT.getName(), translationText);
		return dataset;
	}

	private static String value(MapleDataset row, String name)
	{
		MapleDataField field = row.getDataField(name);
		return field == null ? "" : Rows.nz(field.getValue());
	}

	/** Texts equal but for line ends (files give "\n" where the store may hold "\r\n"). */
	private static boolean same(String a, String b)
	{
		return Rows.nz(a).replace("\r\n", "\n").equals(Rows.nz(b).replace("\r\n", "\n"));
	}

	private static boolean tooLong(StoredObject string, String text)
	{
		int max = Rows.toShort(string.get(Repository.STRING_MAX_TEXT_LENGTH.getName()));
		return max > 0 && text.length() > max;
	}

	/** The string of the project with that id, else the one with that identifier (null: none). */
	private static StoredObject findString(Store store, String projectId, String stringId, String identifier)
	{
		StoredObject string = store.get(stringId);
		if (string != null && !string.isDeleted() && string.getDataTypeId() == Repository.DATA_TYPE_ID_STRING
				&& projectId.equals(string.getProjectId()))
			return string;
		return identifier.isEmpty() ? null : existing(store, projectId, null, identifier);
	}

	private static void setTranslatedSource(Store store, String stringId, String lc, String cc, String source)
	{
		store.table(ExportHandler.TRANSLATED_SOURCE).upsert(Table.row(Repository.STRING_ID.getName(), stringId, Repository.LANGUAGE_CODE.getName(), lc,
				Repository.COUNTRY_CODE.getName(), cc), Table.row(Repository.TEXT.getName(), source));
	}

	// ------------------------------------------------------------------ ImportStrings

	/**
	 * Rows of strings from a file, one per entry of identifierName / parentDataId / stringId
	 * ("§%"-separated; the cells of a row "¤%"-separated, each with a trailing blank), columns as
	 * described in description ("name¤%lc¤%cc§%"). Existing strings (same identifier in the
	 * project, or in the folder when identifiers need not be unique) are merged as the merge
	 * option says; option 0 refuses the batch when an existing string would change.
	 */
	private void importStrings(MapleStatement statement, RequestContext ctx, Store store)
	{
		String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), "");
		StoredObject project = DataObjectHandler.find(store, ctx, projectId, Repository.DATA_TYPE_ID_PROJECT);
		if (project == null)
			return;
		byte merge = Rows.toByte(Rows.where(statement, Repository.STRING_MERGE_OPTION.getName(), "0"));
		String stringType = Rows.where(statement, Repository.STRING_TYPE.getName(), "0");
		List<String[]> columns = new ArrayList<String[]>();
		for (String column : Rows.split(Rows.where(statement, Repository.STRING_DESCRIPTION.getName(), ""), LINE))
		{
			List<String> parts = Rows.split(column, CELL);
			columns.add(new String[] { parts.size() > 0 ? parts.get(0) : "", parts.size() > 1 ? parts.get(1) : "", parts.size() > 2 ? parts.get(2) : "" });
		}
		List<String> identifiers = Rows.split(Rows.where(statement, Repository.STRING_IDENTIFIER_NAME.getName(), ""), LINE);
		List<String> parents = Rows.split(Rows.where(statement, Repository.PARENT_DATA_ID.getName(), ""), LINE);
		List<String> lines = Rows.split(Rows.where(statement, Repository.STRING_ID.getName(), ""), LINE);
		boolean unique = project.getBool(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE.getName());
		ExportHandler.Context context = new ExportHandler.Context(store, projectId);
		String user = ctx.getUserId();
		int created = 0;
		int updated = 0;
		for (int i = 0; i < identifiers.size() && i < parents.size() && i < lines.size(); i++)
		{
			String identifier = identifiers.get(i);
			StoredObject folder = store.get(parents.get(i));
			if (folder == null || folder.isDeleted() || !projectId.equals(folder.getProjectId()))
			{
				ctx.fail("The string folder " + parents.get(i) + " of '" + identifier + "' does not exist.");
				return;
			}
			List<String> cells = Rows.split(lines.get(i), CELL);
			Map<String, String> values = new LinkedHashMap<String, String>(); // field (or TEXT/STATUS + "lccc", CUST + id) -> value
			for (int c = 0; c < columns.size() && c < cells.size(); c++)
			{
				String cell = cells.get(c).endsWith(" ") ? cells.get(c).substring(0, cells.get(c).length() - 1) : cells.get(c);
				String[] column = columns.get(c);
				String key = column[0];
				if (key.equals(Repository.CUSTOM_FIELD.getName()))
					key = "CUST" + column[1];
				else if (!column[1].isEmpty() && !column[2].isEmpty())
					key = (column[0].equals(Repository.TRANSLATION_STATUS.getName()) ? STATUS : TEXT) + column[1] + column[2];
				else if (key.equals(Repository.SOURCE_LANGUAGE_TEXT.getName()))
					key = TEXT + context.sourceCode;
				values.put(key, cell);
			}
			StoredObject string = existing(store, projectId, unique ? null : folder, identifier);
			if (string == null)
			{
				string = store.create(null, Repository.DATA_TYPE_ID_STRING, folder.getDataId(), projectId, identifier,
						Repository.DATA_TYPE_ID_TRANSLATION, (short) store.children(folder.getDataId()).size(), user);
				string.set(Repository.STRING_IDENTIFIER_NAME.getName(), identifier);
				string.set(Repository.STRING_TYPE.getName(), stringType);
				apply(store, context, string, values, true, user);
				created++;
			}
			else if (merge == Repository.STR_IMPORT_ABORT_ON_CONFLICT)
			{
				if (differs(context, string, values))
				{
					ctx.fail("The String Identifier '" + identifier + "' exists already with other values; the import has been aborted.");
					return;
				}
			}
			else if (merge != Repository.STR_IMPORT_USE_DATABASE)
			{
				Map<String, String> merged = new LinkedHashMap<String, String>();
				for (Map.Entry<String, String> entry : values.entrySet())
				{
					String current = current(context, string, entry.getKey());
					if (merge == Repository.STR_IMPORT_USE_IMPORT
							|| (merge == Repository.STR_IMPORT_MERGE_PRIOR_IMPORT && !entry.getValue().isEmpty())
							|| (merge == Repository.STR_IMPORT_MERGE_PRIOR_DATABASE && current.isEmpty()))
						merged.put(entry.getKey(), entry.getValue());
				}
				if (differs(context, string, merged))
				{
					apply(store, context, string, merged, false, user);
					updated++;
				}
			}
		}
		ctx.message(MapleResultset.ResultMessage.TYPE_INFORMATION, created + " strings created, " + updated + " strings updated.");
	}

	private static StoredObject existing(Store store, String projectId, StoredObject folder, String identifier)
	{
		for (StoredObject o : folder == null ? store.findOfType(projectId, Repository.DATA_TYPE_ID_STRING)
				: store.children(folder.getDataId(), Repository.DATA_TYPE_ID_STRING))
		{
			if (identifier.equalsIgnoreCase(o.get(Repository.STRING_IDENTIFIER_NAME.getName())))
				return o;
		}
		return null;
	}

	/** The stored value behind an import key (see importStrings). */
	private static String current(ExportHandler.Context context, StoredObject string, String key)
	{
		if (key.startsWith("CUST"))
			return Rows.nz(StringHandler.customFields(string.get(Repository.CUSTOM_FIELDS.getName())).get(key.substring(4)));
		if (key.startsWith(TEXT) || key.startsWith(STATUS))
		{
			StoredObject t = context.translation(string, key.substring(key.indexOf(':') + 1));
			if (key.startsWith(TEXT))
				return t == null ? "" : t.get(Repository.TRANSLATION_TEXT.getName());
			return t == null ? "" : t.get(Repository.TRANSLATION_STATUS.getName());
		}
		if (key.equals(Repository.STRING_TYPE_NAME.getName()))
		{
			StoredObject type = context.stringType(string);
			return type == null ? "" : type.get(Repository.STRING_TYPE_NAME.getName());
		}
		if (key.equals(Repository.DATA_CHILD_ORDER.getName()))
			return Short.toString(string.getChildOrder());
		String value = string.get(key);
		return value == null ? "" : value;
	}

	private static boolean differs(ExportHandler.Context context, StoredObject string, Map<String, String> values)
	{
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			if (writable(entry.getKey(), string) && !entry.getValue().equals(current(context, string, entry.getKey())))
				return true;
		}
		return false;
	}

	private static boolean writable(String key, StoredObject string)
	{
		return key.startsWith("CUST") || key.startsWith(TEXT) || key.startsWith(STATUS) || key.equals(Repository.STRING_TYPE_NAME.getName())
				|| key.equals(Repository.DATA_CHILD_ORDER.getName())
				|| (string.hasField(key) && !key.equals(Repository.STRING_ID.getName()) && !key.equals(Repository.STRING_IDENTIFIER_NAME.getName()));
	}

	/**
	 * Writes the values into the string and its translations. A changed source text sets the
	 * translated (3, 4) translations back to "re-translate" (2).
	 */
	private static void apply(Store store, ExportHandler.Context context, StoredObject string, Map<String, String> values, boolean isNew,
			String user)
	{
		Map<String, String> custom = StringHandler.customFields(string.get(Repository.CUSTOM_FIELDS.getName()));
		boolean customChanged = false;
		Set<String> languages = new HashSet<String>();
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			if (key.startsWith("CUST"))
			{
				custom.put(key.substring(4), value);
				customChanged = true;
			}
			else if (key.startsWith(TEXT) || key.startsWith(STATUS))
				languages.add(key.substring(key.indexOf(':') + 1));
			else if (key.equals(Repository.STRING_TYPE_NAME.getName()))
			{
				for (StoredObject type : store.findOfType(string.getProjectId(), Repository.DATA_TYPE_ID_STRING_TYPE))
				{
					if (value.equalsIgnoreCase(type.get(Repository.STRING_TYPE_NAME.getName())))
						string.set(Repository.STRING_TYPE.getName(), type.get(Repository.STRING_TYPE.getName()));
				}
			}
			else if (key.equals(Repository.DATA_CHILD_ORDER.getName()))
				string.setChildOrder(Rows.toShort(value));
			else if (writable(key, string))
				string.set(key, value);
		}
		if (customChanged)
			string.set(Repository.CUSTOM_FIELDS.getName(), StringHandler.customFieldList(custom));
		store.touch(string, true, user);
		if (isNew)
			languages.add(context.sourceCode);
		boolean sourceChanged = false;
		String sourceKey = TEXT + context.sourceCode;
		if (!isNew && values.containsKey(sourceKey))
			sourceChanged = !values.get(sourceKey).equals(current(context, string, sourceKey));
		for (String quickCode : languages)
		{
			String text = values.get(TEXT + quickCode);
			String status = values.get(STATUS + quickCode);
			StoredObject t = context.translation(string, quickCode);
			boolean source = quickCode.equals(context.sourceCode);
			if (t == null)
			{
				if ((text == null || text.isEmpty()) && (status == null || status.trim().isEmpty()) && !source)
					continue; // an empty cell makes no translation
				StoredObject language = null;
				for (StoredObject l : store.findOfType(string.getProjectId(), Repository.DATA_TYPE_ID_LANGUAGE))
				{
					if (quickCode.equals(FindHandler.quickCode(l)))
						language = l;
				}
				if (language == null)
					continue;
				t = StringHandler.createTranslation(store, string, language.get(Repository.LANGUAGE_CODE.getName()),
						language.get(Repository.COUNTRY_CODE.getName()), user);
				t.set(Repository.TRANSLATION_STATUS.getName(), source ? "0" : (text == null || text.isEmpty() ? "1" : "3"));
			}
			if (text != null)
			{
				t.set(Repository.TRANSLATION_TEXT.getName(), text);
				StringHandler.countWords(t);
			}
			if (status != null && !source && !status.trim().isEmpty())
				t.set(Repository.TRANSLATION_STATUS.getName(), status.trim());
			store.touch(t, true, user);
		}
		if (sourceChanged)
		{
			for (StoredObject t : store.children(string.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
			{
				String quickCode = FindHandler.quickCode(t);
				int status = Rows.toByte(t.get(Repository.TRANSLATION_STATUS.getName()));
				if (!quickCode.equals(context.sourceCode) && status >= Repository.TRANS_STATUS_TRANSLATED && !values.containsKey(STATUS + quickCode))
				{
					t.set(Repository.TRANSLATION_STATUS.getName(), "2");
					store.touch(t, true, user);
				}
			}
		}
	}
}
