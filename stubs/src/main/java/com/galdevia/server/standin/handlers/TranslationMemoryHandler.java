// Stand-in for the server (not the product's server): the translation memory of projects.
package com.galdevia.server.standin.handlers;

import com.galdevia.maple.connection.interfaces.MapleServer;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TASKs the project window sends raw (MapleClient, Id maple-client): EnableTM,
 * TMTranslateProject, ImportTM and ExportTM on OBJECT String, and the progress poll
 * GetTaskInformation on OBJECT DataObject (utils.TaskProgress).
 *
 * The TM is the side table TranslationMemory: one target text for each source language, source
 * text and target language, shared by the projects of a domain (as the TM tab tells the user). It is filled from the project's translated strings
 * (EnableTM, and every translated translation stamped while the project has tmEnabled) and from
 * ImportTM (units "{"enUS":"..","deDE":".."}" separated by two U+00AF; the project's source
 * language is the source of a unit). ExportTM answers the file itself as the raw reply body (CSV
 * with a header of language codes, source first, or TMX).
 *
 * EnableTM and TMTranslateProject answer a taskId at once and do their work in the background,
 * some strings at a time under the store's lock. GetTaskInformation answers minProgressValue,
 * maxProgressValue and currentProgressValue while the task runs, and a resultset without
 * datasets once it has ended: the client's poll stops on that. TMTranslateProject fills the
 * untranslated and re-translate translations (missing ones are created) whose source text has a
 * match in the TM (100%, or > 95% similar with the fuzzy matching type), sets the project's status
 * for 100% matches (3 up to date, else 2 out of date; fuzzy matches: 2) and tmTranslated, as the
 * user &lt;TM&gt;.
 */
public class TranslationMemoryHandler implements StatementHandler
{
	public static final String TM_TABLE = "TranslationMemory";
	public static final String SOURCE_LANGUAGE = "sourceLanguage";
	public static final String SOURCE_TEXT = "sourceText";
	public static final String TARGET_LANGUAGE = "targetLanguage";
	public static final String TARGET_TEXT = "targetText";
	public static final String TASK_ID = "taskId";
	/** Separator of the units in ImportTM's tmData. */
	public static final String UNIT_SEPARATOR = "\u00af\u00af";
	/** Strings handled per hold of the store's lock by a background task. */
	private static final int BATCH_SIZE = 50;
	private static final double FUZZY_MATCH = 0.95;

	private static final String PROJECT_ID = Repository.PROJECT_ID.getName();
	/** The TM's owner: the project's domain (the project itself outside domains). */
	private static final String OWNER = Repository.DOMAIN_ID.getName();
	private static final String LANGUAGE_CODE = Repository.LANGUAGE_CODE.getName();
	private static final String COUNTRY_CODE = Repository.COUNTRY_CODE.getName();
	private static final String TEXT = Repository.TRANSLATION_TEXT.getName();
	private static final String STATUS = Repository.TRANSLATION_STATUS.getName();

	/** A background task: progress 0..max, done when it has ended. */
	private static final class TmTask
	{
		final String id;
		volatile int max;
		volatile int current;
		volatile boolean done;

		TmTask(String id)
		{
			this.id = id;
		}
	}

	private final Map<String, TmTask> tasks = new ConcurrentHashMap<String, TmTask>();
	private Store hookedStore;

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK)
			return false;
		if (hookedStore != store)
		{
			hookedStore = store;
			store.addChangeHook((o, user, dataChanged) -> {
				if (dataChanged && o.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION && !o.isDeleted())
					remember(store, o);
			});
		}
		String task = statement.getTaskName();
		if (Tasks.GET_TASK_INFORMATION.equals(task) && "DataObject".equals(statement.getObjectName()))
		{
			TmTask running = tasks.get(Rows.where(statement, TASK_ID, ""));
			if (running == null || running.done)
			{
				if (running != null)
					tasks.remove(running.id);
				return true; // no dataset: the task has ended
			}
			ctx.result().getDatasets().add(Rows.row("TaskInformation", "minProgressValue", "0", "maxProgressValue",
					Integer.toString(running.max), "currentProgressValue", Integer.toString(running.current)));
			return true;
		}
		if (!"String".equals(statement.getObjectName()) || !Arrays.asList(Tasks.ENABLE_TM, Tasks.TM_TRANSLATE_PROJECT, Tasks.IMPORT_TM,
				Tasks.EXPORT_TM).contains(task))
			return false;

		StoredObject project = store.get(Rows.where(statement, PROJECT_ID, ""));
		if (project == null || project.isDeleted() || project.getDataTypeId() != Repository.DATA_TYPE_ID_PROJECT
				|| !ProjectHandler.projectsOf(store, ctx).contains(project.getDataId()))
		{
			ctx.fail("The project " + Rows.where(statement, PROJECT_ID, "") + " does not exist.");
			return true;
		}
		String source = sourceLanguage(store, project.getDataId());
		if (source.isEmpty())
		{
			ctx.fail("The project '" + project.getDataName() + "' has no source language.");
			return true;
		}
		if (Tasks.ENABLE_TM.equals(task) || Tasks.TM_TRANSLATE_PROJECT.equals(task))
		{
			TmTask tmTask = new TmTask(store.newGuid());
			tasks.put(tmTask.id, tmTask);
			boolean translate = Tasks.TM_TRANSLATE_PROJECT.equals(task);
			boolean onlyReady = Rows.whereBool(statement, "updateOnlyFoldersReadyForTranslation");
			String projectId = project.getDataId();
			MapleServer server = ctx.getServer();
			Thread thread = new Thread(() -> run(store, server, projectId, tmTask, translate, onlyReady), task + "-" + tmTask.id);
			thread.setDaemon(true);
			thread.start();
			ctx.result().getDatasets().add(Rows.row("Task", TASK_ID, tmTask.id));
		}
		else if (Tasks.IMPORT_TM.equals(task))
		{
			int units = 0;
			for (String unit : Rows.split(Rows.object(statement, "tmData"), UNIT_SEPARATOR))
			{
				if (unit.trim().isEmpty())
					continue;
				JSONObject texts = new JSONObject(unit);
				String sourceText = texts.optString(source, "");
				if (sourceText.isEmpty())
					continue;
				for (String target : texts.keySet())
				{
					if (target.length() == 4 && !target.equals(source) && !texts.optString(target, "").isEmpty())
						put(store, owner(store, project), source, sourceText, target, texts.optString(target));
				}
				units++;
			}
			ctx.log("TM of '" + project.getDataName() + "': " + units + " units imported.");
		}
		else
		{
			boolean tmx = "tmx".equalsIgnoreCase(Rows.where(statement, "exportFormat", ""));
			ctx.stream().text(export(store, owner(store, project), source, tmx));
		}
		return true;
	}

	// ------------------------------------------------------------------ background tasks

	private void run(Store store, MapleServer server, String projectId, TmTask task, boolean translate, boolean onlyReady)
	{
		try
		{
			List<String> stringIds = new ArrayList<String>();
			synchronized (store)
			{
				for (StoredObject string : store.findOfType(projectId, Repository.DATA_TYPE_ID_STRING))
					stringIds.add(string.getDataId());
				task.max = stringIds.size();
			}
			for (int start = 0; start < stringIds.size(); start += BATCH_SIZE)
			{
				synchronized (store)
				{
					store.begin();
					try
					{
						StoredObject project = store.get(projectId);
						if (project == null || project.isDeleted())
							break;
						Set<String> batch = new HashSet<String>(stringIds.subList(start, Math.min(stringIds.size(), start + BATCH_SIZE)));
						Map<String, List<StoredObject>> translations = new HashMap<String, List<StoredObject>>();
						for (StoredObject t : store.find(o -> !o.isDeleted() && o.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION
								&& batch.contains(o.getParentDataId())))
							translations.computeIfAbsent(t.getParentDataId(), k -> new ArrayList<StoredObject>()).add(t);
						String source = sourceLanguage(store, projectId);
						String owner = owner(store, project);
						List<StoredObject> languages = store.findOfType(projectId, Repository.DATA_TYPE_ID_LANGUAGE);
						Set<String> notTranslatedTypes = new HashSet<String>();
						for (StoredObject type : store.findOfType(projectId, Repository.DATA_TYPE_ID_STRING_TYPE))
						{
							if (type.get(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED.getName()).equals("false"))
								notTranslatedTypes.add(type.get(Repository.STRING_TYPE.getName()));
						}
						for (String stringId : stringIds.subList(start, Math.min(stringIds.size(), start + BATCH_SIZE)))
						{
							StoredObject string = store.get(stringId);
							List<StoredObject> children = translations.getOrDefault(stringId, new ArrayList<StoredObject>());
							if (string != null && !string.isDeleted() && !source.isEmpty())
							{
								if (!translate)
									collect(store, owner, source, children);
								else if (!notTranslatedTypes.contains(string.get(Repository.STRING_TYPE.getName())))
									translate(store, project, owner, source, languages, string, children, onlyReady);
							}
							task.current++;
						}
						store.commit();
					}
					catch (RuntimeException e)
					{
						store.rollback();
						throw e;
					}
				}
			}
			server.output(MapleOutputter.OUTPUT_INFORMATION, "Connector", (translate ? "TMTranslateProject" : "EnableTM") + " of project "
					+ projectId + " done (" + task.current + " strings).");
		}
		catch (RuntimeException e)
		{
			server.output(MapleOutputter.OUTPUT_EXCEPTION, "Connector", "TM task " + task.id + " failed: " + e);
		}
		finally
		{
			task.done = true;
		}
	}

	/** EnableTM: the string's translated (3) and proofread (4) translations go into the TM. */
	private static void collect(Store store, String owner, String source, List<StoredObject> translations)
	{
		StoredObject sourceTranslation = find(translations, source);
		if (sourceTranslation == null || sourceTranslation.get(TEXT).isEmpty())
			return;
		for (StoredObject t : translations)
		{
			if (t != sourceTranslation && isTranslated(t))
				put(store, owner, source, sourceTranslation.get(TEXT), FindHandler.quickCode(t), t.get(TEXT));
		}
	}

	private static void translate(Store store, StoredObject project, String owner, String source, List<StoredObject> languages, StoredObject string,
			List<StoredObject> translations, boolean onlyReady)
	{
		if (onlyReady)
		{
			StoredObject folder = store.get(string.getParentDataId());
			if (folder != null && StringFolderHandler.isNotReadyForTranslation(folder))
				return;
		}
		StoredObject sourceTranslation = find(translations, source);
		if (sourceTranslation == null || sourceTranslation.get(TEXT).isEmpty())
			return;
		boolean fuzzy = Rows.toByte(project.get(Repository.PROJECT_TM_MATCHING_TYPE.getName())) == Repository.TM_MATCHING_TYPE_FUZZY_CLOSE_TO_100_PERCENT;
		// The project's status applies to 100% matches; a fuzzy match is out of date.
		int exactStatus = project.get(Repository.PROJECT_TM_MATCH_TRANSLATION_STATUS.getName()).trim().equals(Integer.toString(Repository.TRANS_STATUS_TRANSLATED))
				? Repository.TRANS_STATUS_TRANSLATED : Repository.TRANS_STATUS_RETRANSLATE;
		for (StoredObject language : languages)
		{
			String target = FindHandler.quickCode(language);
			if (target.equals(source))
				continue;
			StoredObject translation = find(translations, target);
			int current = translation == null ? Repository.TRANS_STATUS_UNTRANSLATED : Rows.toByte(translation.get(STATUS));
			if (current != Repository.TRANS_STATUS_UNTRANSLATED && current != Repository.TRANS_STATUS_RETRANSLATE)
				continue;
			String[] match = match(store, owner, source, sourceTranslation.get(TEXT), target, fuzzy);
			if (match == null)
				continue;
			if (translation == null)
				translation = StringHandler.createTranslation(store, string, language.get(LANGUAGE_CODE), language.get(COUNTRY_CODE), Repository.USER_ID_TM);
			translation.set(TEXT, match[0]);
			StringHandler.countWords(translation);
			translation.set(STATUS, Integer.toString(match[1] != null ? exactStatus : Repository.TRANS_STATUS_RETRANSLATE));
			translation.set(Repository.TRANSLATION_TM_TRANSLATED.getName(), "true");
			store.touch(translation, true, Repository.USER_ID_TM);
		}
	}

	// ------------------------------------------------------------------ the TM table

	/** Change hook: a translated translation of a project with tmEnabled goes into the TM. */
	private static void remember(Store store, StoredObject translation)
	{
		StoredObject project = store.get(translation.getProjectId());
		if (!isTranslated(translation) || project == null || !project.getBool(Repository.PROJECT_TM_ENABLED.getName()))
			return;
		String source = sourceLanguage(store, project.getDataId());
		if (source.equals(FindHandler.quickCode(translation)))
			return;
		StoredObject sourceTranslation = find(store.children(translation.getParentDataId()), source);
		if (sourceTranslation != null && !sourceTranslation.get(TEXT).isEmpty())
			put(store, owner(store, project), source, sourceTranslation.get(TEXT), FindHandler.quickCode(translation), translation.get(TEXT));
	}

	private static void put(Store store, String owner, String source, String sourceText, String target, String targetText)
	{
		Table tm = store.table(TM_TABLE);
		Map<String, String> key = Table.row(OWNER, owner, SOURCE_LANGUAGE, source, SOURCE_TEXT, sourceText, TARGET_LANGUAGE, target);
		Map<String, String> existing = tm.selectFirst(key);
		if (existing != null && targetText.equals(existing.get(TARGET_TEXT)))
			return;
		tm.delete(key);
		key.put(TARGET_TEXT, targetText);
		tm.insert(key);
	}

	/**
	 * The TM's target text for the source text and whether it is a 100% match ({text, "exact"}),
	 * with fuzzy matching else the text of the most similar source text above 95% ({text, null}),
	 * or null.
	 */
	private static String[] match(Store store, String owner, String source, String sourceText, String target, boolean fuzzy)
	{
		Map<String, String> exact = store.table(TM_TABLE).selectFirst(Table.row(OWNER, owner, SOURCE_LANGUAGE, source, SOURCE_TEXT,
				sourceText, TARGET_LANGUAGE, target));
		if (exact != null || !fuzzy)
			return exact == null ? null : new String[] { exact.get(TARGET_TEXT), "exact" };
		String best = null;
		double bestSimilarity = FUZZY_MATCH;
		for (Map<String, String> row : store.table(TM_TABLE).select(Table.row(OWNER, owner, SOURCE_LANGUAGE, source, TARGET_LANGUAGE, target)))
		{
			double similarity = similarity(sourceText, row.get(SOURCE_TEXT));
			if (similarity > bestSimilarity)
			{
				bestSimilarity = similarity;
				best = row.get(TARGET_TEXT);
			}
		}
		return best == null ? null : new String[] { best, null };
	}

	/** 1 - edit distance / length of the longer text. */
	static double similarity(String a, String b)
	{
		int longer = Math.max(a.length(), b.length());
		if (longer == 0 || Math.abs(a.length() - b.length()) > longer * (1 - FUZZY_MATCH))
			return a.equals(b) ? 1 : 0;
		int[] previous = new int[b.length() + 1];
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			previous[j] = j;
		for (int i = 1; i <= a.length(); i++)
		{
			row[0] = i;
			for (int j = 1; j <= b.length(); j++)
				row[j] = Math.min(Math.min(row[j - 1] + 1, previous[j] + 1), previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			int[] swap = previous;
			previous = row;
			row = swap;
		}
		return 1 - (double) previous[b.length()] / longer;
	}

	/** The file ExportTM answers: CSV (header of language codes, source first) or TMX 1.4. */
	private static String export(Store store, String owner, String source, boolean tmx)
	{
		Map<String, Map<String, String>> units = new LinkedHashMap<String, Map<String, String>>();
		Set<String> targets = new LinkedHashSet<String>();
		for (Map<String, String> row : store.table(TM_TABLE).select(Table.row(OWNER, owner, SOURCE_LANGUAGE, source)))
		{
			units.computeIfAbsent(row.get(SOURCE_TEXT), k -> new LinkedHashMap<String, String>()).put(row.get(TARGET_LANGUAGE), row.get(TARGET_TEXT));
			targets.add(row.get(TARGET_LANGUAGE));
		}
		StringBuilder file = new StringBuilder();
		if (tmx)
		{
			file.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tmx version=\"1.4\">\n<header creationtool=\"TM export\" creationtoolversion=\"1.0\" ")
					.append("datatype=\"plaintext\" segtype=\"sentence\" adminlang=\"en-US\" o-tmf=\"TM\" srclang=\"").append(tmxLanguage(source))
					.append("\"/>\n<body>\n");
			for (Map.Entry<String, Map<String, String>> unit : units.entrySet())
			{
				file.append("<tu>\n");
				tuv(file, source, unit.getKey());
				for (Map.Entry<String, String> target : unit.getValue().entrySet())
					tuv(file, target.getKey(), target.getValue());
				file.append("</tu>\n");
			}
			file.append("</body>\n</tmx>\n");
		}
		else
		{
			List<String> languages = new ArrayList<String>();
			languages.add(source);
			languages.addAll(targets);
			csvLine(file, languages);
			for (Map.Entry<String, Map<String, String>> unit : units.entrySet())
			{
				List<String> cells = new ArrayList<String>();
				cells.add(unit.getKey());
				for (String target : targets)
					cells.add(unit.getValue().getOrDefault(target, ""));
				csvLine(file, cells);
			}
		}
		return file.toString();
	}

	private static void tuv(StringBuilder file, String language, String text)
	{
		file.append("<tuv xml:lang=\"").append(tmxLanguage(language)).append("\"><seg>")
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</seg></tuv>\n");
	}

	/** "enUS" -> "en-US", the form the client's TMX import reads back. */
	private static String tmxLanguage(String quickCode)
	{
		return quickCode.length() == 4 ? quickCode.substring(0, 2) + "-" + quickCode.substring(2) : quickCode;
	}

	private static void csvLine(StringBuilder file, List<String> cells)
	{
		for (int i = 0; i < cells.size(); i++)
			file.append(i == 0 ? "" : ",").append('"').append(cells.get(i).replace("\"", "\"\"")).append('"');
		file.append("\r\n");
	}

	// ------------------------------------------------------------------ helpers

	/** The id the project's TM is kept under: its domain, or the project itself outside domains. */
	private static String owner(Store store, StoredObject project)
	{
		StoredObject domain = store.ancestor(project, o -> o.getDataTypeId() == Repository.DATA_TYPE_ID_DOMAIN);
		return domain != null ? domain.getDataId() : project.getDataId();
	}

	/** "enUS" of the project's source language ("" when it has none). */
	private static String sourceLanguage(Store store, String projectId)
	{
		return DataStreamHandler.sourceLanguage(store, projectId).replace("_", "");
	}

	private static StoredObject find(List<StoredObject> translations, String quickCode)
	{
		for (StoredObject t : translations)
		{
			if (!t.isDeleted() && quickCode.equals(FindHandler.quickCode(t)))
				return t;
		}
		return null;
	}

	private static boolean isTranslated(StoredObject translation)
	{
		int status = Rows.toByte(translation.get(STATUS));
		return (status == Repository.TRANS_STATUS_TRANSLATED || status == Repository.TRANS_STATUS_PROOF_READ) && !translation.get(TEXT).isEmpty();
	}
}
