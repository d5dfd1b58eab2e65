// Stand-in for the server (not the product's server): searching strings and counting them per language.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * TASK FindStrings (String): the translations of a project whose text and string identifier match
 * the patterns ('*' for any characters, case ignored), in the listed languages ("lc¤cc§..."),
 * optionally under a node, last changed by a user and within dates, at most LIMIT rows.
 *
 * TASK GetStringOverview (String): for the strings directly in the listed folders ("f;f;", folders
 * not ready for translation left out unless asked for), the number of strings and source words,
 * then per target language the translated (status 3 and 4) and out-of-date (status 2) strings and
 * their source words; with INCLUDE_DEPENDENT_CONTENT also the strings that require audio / text
 * image / dependent file content (STRING_REQUIRED_CONTENT bits) and the translations that have it.
 */
public class FindHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK || !"String".equals(statement.getObjectName()))
			return false;
		if ("FindStrings".equals(statement.getTaskName()))
		{
			findStrings(statement, ctx, store);
			return true;
		}
		if ("GetStringOverview".equals(statement.getTaskName()))
		{
			overview(statement, ctx, store);
			return true;
		}
		return false;
	}

	private void findStrings(MapleStatement statement, RequestContext ctx, Store store)
	{
		String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), "");
		String parentId = Rows.where(statement, Repository.PARENT_DATA_ID.getName());
		String text = Rows.where(statement, Repository.TEXT.getName(), "*");
		String identifier = Rows.where(statement, Repository.STRING_IDENTIFIER_NAME.getName(), "*");
		String languages = Rows.where(statement, Repository.LANGUAGES.getName());
		String userId = Rows.where(statement, Repository.USER_ID.getName());
		String startDate = Rows.where(statement, Repository.START_DATE.getName());
		String endDate = Rows.where(statement, Repository.END_DATE.getName());
		int limit = Integer.MAX_VALUE;
		try
		{
			limit = Integer.parseInt(Rows.where(statement, Repository.LIMIT.getName(), "").trim());
		}
		catch (NumberFormatException e)
		{
			// no limit
		}
		Set<String> codes = null;
		if (languages != null)
		{
			codes = new HashSet<String>();
			for (String language : Rows.split(languages, Rows.ROW))
				codes.add(language.replace(Rows.ITEM, "_"));
		}
		StoredObject node = null;
		if (parentId != null && !parentId.isEmpty())
		{
			node = DataObjectHandler.find(store, ctx, parentId, null);
			if (node == null)
				return;
		}
		List<StoredObject> strings = store.findOfType(projectId, Repository.DATA_TYPE_ID_STRING);
		strings.sort((a, b) -> a.getDataName().compareToIgnoreCase(b.getDataName()));
		int count = 0;
		for (StoredObject string : strings)
		{
			if (node != null && string != node && store.ancestor(string, p -> p.getDataId().equals(parentId)) == null)
				continue;
			if (!matches(identifier, string.get(Repository.STRING_IDENTIFIER_NAME.getName())))
				continue;
			for (StoredObject translation : store.children(string.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
			{
				if (count >= limit)
					return;
				if (codes != null && !codes.contains(languageOf(translation)))
					continue;
				String translationText = translation.get(Repository.TRANSLATION_TEXT.getName());
				if (!matches(text, translationText) || (userId != null && !userId.equals(translation.getModifiedBy()))
						|| !inDateRange(translation.getDataUpdatedTime(), startDate, endDate))
					continue;
				MapleDataset dataset = ctx.result().createDataset("String");
				dataset.createDataField(Repository.STRING_ID, string.getDataId());
				dataset.createDataField(Repository.TRANSLATION_ID, translation.getDataId());
				dataset.createDataField(Repository.PARENT_DATA_ID, string.getParentDataId());
				dataset.createDataField(Repository.LANGUAGE_CODE, translation.get(Repository.LANGUAGE_CODE.getName()));
				dataset.createDataField(Repository.COUNTRY_CODE, translation.get(Repository.COUNTRY_CODE.getName()));
				Rows.binary(dataset, Repository.DATA_NAME.getName(), string.getDataName());
				Rows.binary(dataset, Repository.TRANSLATION_TEXT.getName(), translationText);
				dataset.createDataField(Repository.MODIFIED_BY, translation.getModifiedBy());
				dataset.createDataField(Repository.DATA_UPDATED_TIME, translation.getDataUpdatedTime());
				count++;
			}
		}
	}

	private void overview(MapleStatement statement, RequestContext ctx, Store store)
	{
		String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), "");
		boolean includeNotReady = Rows.whereBool(statement, Repository.INCLUDE_FOLDERS_NOT_READY_FOR_TRANSLATION.getName());
		boolean dependent = Rows.whereBool(statement, Repository.INCLUDE_DEPENDENT_CONTENT.getName());
		List<StoredObject> strings = new ArrayList<StoredObject>();
		for (String folderId : new LinkedHashSet<String>(Rows.split(Rows.where(statement, Repository.FOLDER_ID_LIST.getName()), ";")))
		{
			StoredObject folder = DataObjectHandler.find(store, ctx, folderId, Repository.DATA_TYPE_ID_FOLDER);
			if (folder == null)
				return;
			if (!includeNotReady && StringFolderHandler.isNotReadyForTranslation(folder))
				continue;
			strings.addAll(store.children(folderId, Repository.DATA_TYPE_ID_STRING));
		}
		StoredObject source = null;
		List<StoredObject> targets = new ArrayList<StoredObject>();
		for (StoredObject language : store.findOfType(projectId, Repository.DATA_TYPE_ID_LANGUAGE))
		{
			if (language.getBool(Repository.IS_SOURCE_LANGUAGE.getName()) && source == null)
				source = language;
			else
				targets.add(language);
		}
		if (source == null)
		{
			ctx.fail("The project has no source language.");
			return;
		}
		// Source words of each string, from the text of its source language translation.
		String sourceCode = languageOf(source);
		List<Integer> words = new ArrayList<Integer>();
		int sourceWords = 0;
		for (StoredObject string : strings)
		{
			StoredObject translation = translation(store, string, sourceCode);
			int count = translation == null ? 0 : StringUtility.countWords(translation.get(Repository.TRANSLATION_TEXT.getName()));
			words.add(count);
			sourceWords += count;
		}
		MapleDataset row = languageRow(ctx, source);
		row.createDataField(Repository.STRING_OVERVIEW_SOURCE_STRINGS, Integer.toString(strings.size()));
		row.createDataField(Repository.STRING_OVERVIEW_SOURCE_WORDS, Integer.toString(sourceWords));
		if (dependent)
			dependentContent(row, store, strings, sourceCode);
		for (StoredObject language : targets)
		{
			int translated = 0, outOfDate = 0, translatedWords = 0, outOfDateWords = 0;
			for (int i = 0; i < strings.size(); i++)
			{
				StoredObject translation = translation(store, strings.get(i), languageOf(language));
				int status = translation == null ? 0 : Rows.toByte(translation.get(Repository.TRANSLATION_STATUS.getName()));
				if (status == Repository.TRANS_STATUS_TRANSLATED || status == Repository.TRANS_STATUS_PROOF_READ)
				{
					translated++;
					translatedWords += words.get(i);
				}
				else if (status == Repository.TRANS_STATUS_RETRANSLATE)
				{
					outOfDate++;
					outOfDateWords += words.get(i);
				}
			}
			row = languageRow(ctx, language);
			row.createDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS, Integer.toString(translated));
			row.createDataField(Repository.STRING_OVERVIEW_TARGET_OUT_OF_DATE_STRINGS, Integer.toString(outOfDate));
			row.createDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS, Integer.toString(translatedWords));
			row.createDataField(Repository.STRING_OVERVIEW_TARGET_OUT_OF_DATE_WORDS, Integer.toString(outOfDateWords));
			if (dependent)
				dependentContent(row, store, strings, languageOf(language));
		}
	}

	private static MapleDataset languageRow(RequestContext ctx, StoredObject language)
	{
		MapleDataset row = ctx.result().createDataset("String");
		row.createDataField(Repository.LANGUAGE_CODE, language.get(Repository.LANGUAGE_CODE.getName()));
		row.createDataField(Repository.COUNTRY_CODE, language.get(Repository.COUNTRY_CODE.getName()));
		row.createDataField(Repository.LANGUAGE_NAME, language.get(Repository.LANGUAGE_NAME.getName()));
		return row;
	}

	/** Strings requiring each kind of content, and those whose translation in the language has it. */
	private static void dependentContent(MapleDataset row, Store store, List<StoredObject> strings, String languageCode)
	{
		int[] required = new int[3];
		int[] has = new int[3];
		String[] fields = { Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(),
				Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName() };
		byte[] bits = { Repository.REQUIRED_CONTENT_AUDIO, Repository.REQUIRED_CONTENT_TEXT_IMAGE, Repository.REQUIRED_CONTENT_DEPENDENT_FILE };
		for (StoredObject string : strings)
		{
			byte requiredContent = Rows.toByte(string.get(Repository.STRING_REQUIRED_CONTENT.getName()));
			StoredObject translation = translation(store, string, languageCode);
			for (int k = 0; k < 3; k++)
			{
				if ((requiredContent & bits[k]) != 0)
					required[k]++;
				if (translation != null && !translation.get(fields[k]).isEmpty())
					has[k]++;
			}
		}
		row.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_AUDIO, Integer.toString(required[0]));
		row.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO, Integer.toString(has[0]));
		row.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_TEXTIMAGE, Integer.toString(required[1]));
		row.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE, Integer.toString(has[1]));
		row.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_DEPENDENT_FILE, Integer.toString(required[2]));
		row.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE, Integer.toString(has[2]));
	}

	/** The string's translation in the language "lc_cc", or null. */
	static StoredObject translation(Store store, StoredObject string, String languageCode)
	{
		for (StoredObject translation : store.children(string.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
		{
			if (languageOf(translation).equals(languageCode))
				return translation;
		}
		return null;
	}

	/** "lc_cc" of a translation or a language. */
	static String languageOf(StoredObject o)
	{
		return o.get(Repository.LANGUAGE_CODE.getName()) + "_" + o.get(Repository.COUNTRY_CODE.getName());
	}

	/** "lccc" (the quick code) of a translation or a language. */
	static String quickCode(StoredObject o)
	{
		return o.get(Repository.LANGUAGE_CODE.getName()) + o.get(Repository.COUNTRY_CODE.getName());
	}

	/** True when the text matches the pattern: '*' stands for any characters, case is ignored. */
	public static boolean matches(String pattern, String text)
	{
		List<String> parts = new ArrayList<String>();
		for (String part : pattern.split("\\*", -1))
			parts.add(part.isEmpty() ? "" : Pattern.quote(part));
		return Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(Rows.nz(text))
				.matches();
	}

	/** True when the date of the time ("yyyy-MM-dd ...") lies within the given days (null: open). */
	public static boolean inDateRange(String time, String startDate, String endDate)
	{
		String day = Rows.nz(time).length() >= 10 ? time.substring(0, 10) : Rows.nz(time);
		return (startDate == null || day.compareTo(startDate) >= 0) && (endDate == null || day.compareTo(endDate) <= 0);
	}
}
