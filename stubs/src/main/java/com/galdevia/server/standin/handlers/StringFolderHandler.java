// Stand-in for the server (not the product's server): the string folder tasks of the folder menu.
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
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * TASK UpdateFolderStatus (Folder): FOLDER_ID "id¤newStatus¤actionType§..." sets the folders'
 * status; with STRING_REQ_RETRANSLATION, a folder made ready for translation (actionType 1) sets
 * the translated translations of its strings out of date (status 2) when they were last changed
 * before the latest change of the source text.
 *
 * TASK UpdateFolderInheritDefaults (Folder): FOLDER_ID groups "A¤C¤§B¤§" take the flag
 * FOLDER_INHERIT_DEFAULT_VALUES and, when it is true, the default values of their group in
 * FOLDER_DEFAULT_VALUES ("vA-§%vB-§%").
 *
 * TASK GetCounterVariable / SetCounterVariable (Variable): the project counter (DATA_ID "") or a
 * folder's counter, kept in the side table "Variable" (projectId, dataId, variableName,
 * variableValue) as the last value used; an unset counter is 0. A new string's identifier takes
 * the next values (StringHandler).
 *
 * TASK SynchronizeAudioRelations / SynchronizeTextImageRelations (StringSync): for the strings
 * under the folder, relations of their translations to content that no longer exists are removed;
 * the report (XML for the client's report tree) tells per language which translations have the
 * content and which strings require it but miss it.
 */
public class StringFolderHandler implements StatementHandler
{
	/** Side table of the counters. */
	public static final String VARIABLE_TABLE = "Variable";

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK)
			return false;
		String task = statement.getTaskName();
		String object = statement.getObjectName();
		if ("Folder".equals(object) && "UpdateFolderStatus".equals(task))
			updateFolderStatus(statement, ctx, store);
		else if ("Folder".equals(object) && "UpdateFolderInheritDefaults".equals(task))
			updateInheritDefaults(statement, ctx, store);
		else if (VARIABLE_TABLE.equals(object) && ("GetCounterVariable".equals(task) || "SetCounterVariable".equals(task)))
			counter(statement, ctx, store, "SetCounterVariable".equals(task));
		else if ("StringSync".equals(object) && "SynchronizeAudioRelations".equals(task))
			synchronize(statement, ctx, store, true);
		else if ("StringSync".equals(object) && "SynchronizeTextImageRelations".equals(task))
			synchronize(statement, ctx, store, false);
		else
			return false;
		return true;
	}

	private void updateFolderStatus(MapleStatement statement, RequestContext ctx, Store store)
	{
		boolean retranslate = Rows.where(statement, Repository.STRING_REQ_RETRANSLATION.getName()) != null;
		for (String record : Rows.split(Rows.where(statement, Repository.FOLDER_ID.getName()), Rows.ROW))
		{
			List<String> items = Rows.split(record, Rows.ITEM);
			if (items.size() < 3)
			{
				ctx.fail("UpdateFolderStatus: bad folder record '" + record + "'.");
				return;
			}
			StoredObject folder = DataObjectHandler.find(store, ctx, items.get(0), Repository.DATA_TYPE_ID_FOLDER);
			if (folder == null || !DataObjectHandler.checkNotLockedByOther(folder, ctx))
				return;
			folder.set(Repository.FOLDER_STATUS.getName(), Byte.toString(Rows.toByte(items.get(1))));
			store.touch(folder, true, ctx.getUserId());
			if (retranslate && "1".equals(items.get(2).trim()))
				setOutOfDate(store, folder, ctx.getUserId());
		}
	}

	/** True when the folder's status marks it not ready for translation. */
	static boolean isNotReadyForTranslation(StoredObject folder)
	{
		return (Rows.toByte(folder.get(Repository.FOLDER_STATUS.getName())) & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) != 0;
	}

	/** Sets translated (3, 4) translations out of date (2) when the source text changed after them. */
	private static void setOutOfDate(Store store, StoredObject folder, String userId)
	{
		String sourceCode = DataStreamHandler.sourceLanguage(store, folder.getProjectId());
		for (StoredObject string : store.children(folder.getDataId(), Repository.DATA_TYPE_ID_STRING))
		{
			StoredObject source = FindHandler.translation(store, string, sourceCode);
			if (source == null)
				continue;
			String sourceChanged = "";
			for (Map<String, String> row : store.table(HistoryHandler.TABLE).select(Table.row(Repository.DATA_ID.getName(), source.getDataId(),
					Repository.HISTORY_EVENT_TYPE.getName(), Integer.toString(Repository.HISTORY_MODIFIED))))
			{
				if (row.get(Repository.HISTORY_EVENT_TIME.getName()).compareTo(sourceChanged) > 0)
					sourceChanged = row.get(Repository.HISTORY_EVENT_TIME.getName());
			}
			for (StoredObject translation : store.children(string.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
			{
				byte status = Rows.toByte(translation.get(Repository.TRANSLATION_STATUS.getName()));
				if (translation != source && (status == Repository.TRANS_STATUS_TRANSLATED || status == Repository.TRANS_STATUS_PROOF_READ) && translation.getDataUpdatedTime().compareTo(sourceChanged) < 0)
				{
					translation.set(Repository.TRANSLATION_STATUS.getName(), "2");
					store.touch(translation, true, userId);
				}
			}
		}
	}

	private void updateInheritDefaults(MapleStatement statement, RequestContext ctx, Store store)
	{
		boolean inherit = Rows.whereBool(statement, Repository.FOLDER_INHERIT_DEFAULT_VALUES.getName());
		List<String> values = Rows.split(Rows.where(statement, Repository.FOLDER_DEFAULT_VALUES.getName()), "-" + Rows.ROW + "%");
		List<String> groups = Rows.split(Rows.where(statement, Repository.FOLDER_ID.getName()), Rows.ROW);
		for (int i = 0; i < groups.size(); i++)
		{
			for (String folderId : Rows.split(groups.get(i), Rows.ITEM))
			{
				StoredObject folder = DataObjectHandler.find(store, ctx, folderId, Repository.DATA_TYPE_ID_FOLDER);
				if (folder == null || !DataObjectHandler.checkNotLockedByOther(folder, ctx))
					return;
				folder.set(Repository.FOLDER_INHERIT_DEFAULT_VALUES.getName(), Boolean.toString(inherit));
				if (inherit && i < values.size())
					folder.set(Repository.FOLDER_DEFAULT_VALUES.getName(), values.get(i));
				store.touch(folder, true, ctx.getUserId());
			}
		}
	}

	private void counter(MapleStatement statement, RequestContext ctx, Store store, boolean set)
	{
		String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), "");
		String dataId = Rows.where(statement, Repository.DATA_ID.getName(), "");
		String name = Rows.where(statement, Repository.VARIABLE_NAME.getName(), "");
		if (DataObjectHandler.find(store, ctx, projectId, Repository.DATA_TYPE_ID_PROJECT) == null
				|| (!dataId.isEmpty() && DataObjectHandler.find(store, ctx, dataId, Repository.DATA_TYPE_ID_FOLDER) == null))
			return;
		Table variables = store.table(VARIABLE_TABLE);
		Map<String, String> key = Table.row(Repository.PROJECT_ID.getName(), projectId, Repository.DATA_ID.getName(), dataId,
				Repository.VARIABLE_NAME.getName(), name);
		if (set)
		{
			String value = Rows.nz(Rows.object(statement, Repository.VARIABLE_VALUE.getName())).trim();
			try
			{
				Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				ctx.fail("The counter value '" + value + "' is not a whole number.");
				return;
			}
			variables.upsert(key, Table.row(Repository.VARIABLE_VALUE.getName(), value));
			return;
		}
		Map<String, String> row = variables.selectFirst(key);
		MapleDataset dataset = ctx.result().createDataset(VARIABLE_TABLE);
		dataset.createDataField(Repository.VARIABLE_NAME, name);
		dataset.createDataField(Repository.VARIABLE_VALUE, row == null ? "0" : row.get(Repository.VARIABLE_VALUE.getName()));
	}

	/** The next value of a counter (the stored one is the last used), stored as the last used. */
	static int nextCounter(Store store, String projectId, String dataId, String name)
	{
		Table variables = store.table(VARIABLE_TABLE);
		Map<String, String> key = Table.row(Repository.PROJECT_ID.getName(), projectId, Repository.DATA_ID.getName(), dataId,
				Repository.VARIABLE_NAME.getName(), name);
		Map<String, String> row = variables.selectFirst(key);
		int value = (row == null ? 0 : Integer.parseInt(row.get(Repository.VARIABLE_VALUE.getName()))) + 1;
		variables.upsert(key, Table.row(Repository.VARIABLE_VALUE.getName(), Integer.toString(value)));
		return value;
	}

	private void synchronize(MapleStatement statement, RequestContext ctx, Store store, boolean audio)
	{
		StoredObject folder = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.FOLDER_ID.getName()), null);
		if (folder == null)
			return;
		String kind = audio ? "audio" : "text_image";
		String[] relationFields = audio
				? new String[] { Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName() }
				: new String[] { Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName() };
		String statusField = audio ? Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName() : Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName();
		byte requiredBit = audio ? Repository.REQUIRED_CONTENT_AUDIO : Repository.REQUIRED_CONTENT_TEXT_IMAGE;

		List<StoredObject> strings = new ArrayList<StoredObject>();
		for (StoredObject o : store.subtree(folder))
		{
			if (!o.isDeleted() && o.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
				strings.add(o);
		}
		strings.sort((a, b) -> a.getDataName().compareToIgnoreCase(b.getDataName()));

		Element report = new Element(audio ? "Synchronize_Strings_with_Audio_Content" : "Synchronize_Strings_with_Text_Image_Content");
		report.addContent(new Element("Folder").setText(HistoryHandler.folderPath(store, folder) + "/" + folder.getDataName()));
		report.addContent(new Element("Strings").setText(Integer.toString(strings.size())));
		for (StoredObject language : store.findOfType(folder.getProjectId(), Repository.DATA_TYPE_ID_LANGUAGE))
		{
			String code = FindHandler.languageOf(language);
			Element has = new Element("Has_" + kind);
			Element missing = new Element("Missing_required_" + kind);
			Element removed = new Element("Removed_relations_to_deleted_content");
			for (StoredObject string : strings)
			{
				StoredObject translation = FindHandler.translation(store, string, code);
				boolean related = false;
				if (translation != null)
				{
					boolean cleared = false;
					for (String field : relationFields)
					{
						String contentId = translation.get(field);
						if (contentId.isEmpty())
							continue;
						StoredObject content = store.get(contentId);
						if (content == null || content.isDeleted() || content.getDataTypeId() != Repository.DATA_TYPE_ID_CONTENT)
						{
							translation.set(field, "");
							cleared = true;
						}
						else if (field.equals(relationFields[0]))
						{
							related = true;
						}
					}
					if (cleared)
					{
						if (!related)
							translation.set(statusField, "0");
						store.touch(translation, true, ctx.getUserId());
						removed.addContent(new Element("String").setText(string.getDataName()));
					}
				}
				if (related)
					has.addContent(new Element("String").setText(string.getDataName()));
				else if ((Rows.toByte(string.get(Repository.STRING_REQUIRED_CONTENT.getName())) & requiredBit) != 0)
					missing.addContent(new Element("String").setText(string.getDataName()));
			}
			Element languageElement = new Element("Language").setText(language.get(Repository.LANGUAGE_NAME.getName()) + " (" + code + ")");
			for (Element list : new Element[] { has, missing, removed })
			{
				list.addContent(0, new Text(Integer.toString(list.getChildren().size())));
				languageElement.addContent(list);
			}
			report.addContent(languageElement);
		}
		MapleDataset dataset = ctx.result().createDataset("StringSync");
		Rows.binary(dataset, Repository.TEXT.getName(), new XMLOutputter(Format.getCompactFormat()).outputString(report));
	}
}
