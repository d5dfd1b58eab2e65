// Stand-in for the server (not the product's server): projects, their skeleton, view templates, tokens.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.Seed;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * INSERT Project (builds the project's modules and folders and one Language per languageId
 * entry), TASK InitializeProject, GetProjectsUsers, GetProjectsForLoggedInUser,
 * GetStringIdentifiersInProject, GetViewTemplatesForProjectUser and GET/INSERT/DELETE
 * ReservedToken.
 */
public class ProjectHandler implements StatementHandler
{
	public static final String PROJECT_RELATION = "ProjectRelation";
	public static final String RESERVED_TOKEN = "ReservedToken";

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		MapleStatement.StatementTypes type = statement.getStatementType();
		String object = statement.getObjectName();
		if (type == MapleStatement.StatementTypes.INSERT && "Project".equals(object))
		{
			StoredObject project = DataObjectHandler.insert(statement, ctx, store, Repository.DATA_TYPE_ID_PROJECT);
			if (project != null && store.children(project.getDataId()).isEmpty())
			{
				if (project.get(Repository.PROJECT_CREATION_DATE.getName()).isEmpty())
					project.set(Repository.PROJECT_CREATION_DATE.getName(), store.currentTimestamp().substring(0, 19));
				buildSkeleton(store, project, Rows.where(statement, Repository.LANGUAGE_ID.getName(), ""), ctx.getUserId());
				ctx.log("Project '" + project.getDataName() + "' created.");
			}
			return true;
		}
		if (RESERVED_TOKEN.equals(object))
			return reservedToken(statement, ctx, store);
		if (type != MapleStatement.StatementTypes.TASK)
			return false;
		String task = statement.getTaskName();
		String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), "");
		if (Tasks.INITIALIZE_PROJECT.equals(task))
		{
			StringBuilder counts = new StringBuilder();
			for (StoredObject folder : store.findOfType(projectId, Repository.DATA_TYPE_ID_FOLDER))
			{
				if (folder.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING)
					continue;
				counts.append(folder.getDataId()).append(Rows.ITEM).append(store.children(folder.getDataId(), Repository.DATA_TYPE_ID_STRING).size())
						.append(Rows.ROW);
			}
			ctx.result().getDatasets().add(Rows.row("Project", Repository.STRING_FOLDER_ID.getName(), counts.toString()));
		}
		else if (Tasks.GET_PROJECT_USERS.equals(task))
		{
			Set<String> users = new LinkedHashSet<String>();
			users.add(Repository.ROOT_ADMIN_USER_ID);
			for (Map<String, String> relation : store.table(PROJECT_RELATION).select(Table.row(Repository.PROJECT_ID.getName(), projectId)))
			{
				String member = relation.get(Repository.DATA_ID.getName());
				if (Rows.toByte(relation.get(Repository.DATA_TYPE_ID.getName())) == Repository.DATA_TYPE_ID_GROUP)
				{
					for (Map<String, String> row : store.table(SessionHandler.USER_GROUP_RELATION).select(Table.row(Repository.GROUP_ID.getName(), member)))
						users.add(row.get(Repository.USER_ID.getName()));
				}
				else
				{
					users.add(member);
				}
			}
			for (String user : users)
			{
				StoredObject userObject = store.get(user);
				if (user.equals(Repository.ROOT_ADMIN_USER_ID) || (userObject != null && !userObject.isDeleted()))
					ctx.result().getDatasets().add(Rows.row(PROJECT_RELATION, Repository.USER_ID.getName(), user));
			}
		}
		else if (Tasks.GET_PROJECTS_FOR_LOGGED_IN_USER.equals(task))
		{
			for (String project : projectsOf(store, ctx))
				ctx.result().getDatasets().add(Rows.row(PROJECT_RELATION, Repository.PROJECT_ID.getName(), project));
		}
		else if (Tasks.GET_STRING_IDENTIFIERS_IN_PROJECT.equals(task))
		{
			StringBuilder identifiers = new StringBuilder();
			for (StoredObject string : store.findOfType(projectId, Repository.DATA_TYPE_ID_STRING))
			{
				identifiers.append(string.get(Repository.STRING_IDENTIFIER_NAME.getName())).append(Rows.ITEM).append(string.getDataId())
						.append(Rows.ITEM).append(string.getParentDataId()).append(Rows.ROW);
			}
			ctx.result().getDatasets().add(Rows.row("String", Repository.STRING_IDENTIFIER_NAME.getName(), identifiers.toString()));
		}
		else if (Tasks.GET_VIEW_TEMPLATES_FOR_PROJECT_USER.equals(task))
		{
			String clientType = Rows.where(statement, Repository.CLIENT_TYPE.getName(), "").trim();
			String folderSubType = Rows.where(statement, Repository.DATA_TYPE_ID.getName(), "").trim();
			Set<String> principals = new LinkedHashSet<String>(SessionHandler.groupsOf(store, ctx.getUserId()));
			principals.add(ctx.getUserId());
			List<String> ids = new ArrayList<String>();
			for (StoredObject template : store.findOfType(projectId, Repository.DATA_TYPE_ID_VIEW_TEMPLATE))
			{
				if (Rows.toByte(template.get(Repository.DATA_TYPE_ID.getName())) != Rows.toByte(folderSubType))
					continue;
				String templateClientType = template.get(Repository.CLIENT_TYPE.getName()).trim();
				if (!templateClientType.equals("0") && !templateClientType.isEmpty())
				{
					// A default template of a client type
					if (templateClientType.equals(clientType))
						ids.add(0, template.getDataId());
				}
				else if (ctx.getSession().isRoot() || allowed(template, principals))
				{
					ids.add(template.getDataId());
				}
			}
			ctx.result().getDatasets().add(Rows.row("ViewTemplate", Repository.VIEW_TEMPLATE_DATA_ID.getName(), String.join(Rows.ITEM, ids)));
		}
		else
		{
			return false;
		}
		return true;
	}

	private static boolean allowed(StoredObject template, Set<String> principals)
	{
		for (String relation : Rows.split(template.get(Repository.VIEW_TEMPLATE_RELATIONS.getName()), Rows.ROW))
		{
			List<String> parts = Rows.split(relation, Rows.ITEM);
			if (!parts.isEmpty() && principals.contains(parts.get(0)))
				return true;
		}
		return false;
	}

	/** The projects the session's user may see: all for root, else those related to the user or its groups. */
	public static Set<String> projectsOf(Store store, RequestContext ctx)
	{
		Set<String> projects = new LinkedHashSet<String>();
		if (ctx.getSession().isRoot())
		{
			for (StoredObject project : store.findOfType(null, Repository.DATA_TYPE_ID_PROJECT))
				projects.add(project.getDataId());
			return projects;
		}
		List<String> principals = SessionHandler.groupsOf(store, ctx.getUserId());
		principals.add(ctx.getUserId());
		for (Map<String, String> relation : store.table(PROJECT_RELATION).select(null))
		{
			StoredObject project = store.get(relation.get(Repository.PROJECT_ID.getName()));
			if (principals.contains(relation.get(Repository.DATA_ID.getName())) && project != null && !project.isDeleted())
				projects.add(project.getDataId());
		}
		return projects;
	}

	private boolean reservedToken(MapleStatement statement, RequestContext ctx, Store store)
	{
		Table tokens = store.table(RESERVED_TOKEN);
		String projectId = Repository.PROJECT_ID.getName();
		String begin = Repository.RESERVED_TOKEN_BEGINTOKEN.getName();
		switch (statement.getStatementType())
		{
			case GET:
				for (Map<String, String> row : tokens.select(Table.row(projectId, Rows.where(statement, projectId, ""))))
					ctx.result().getDatasets().add(Rows.row(RESERVED_TOKEN, row));
				return true;
			case INSERT:
			{
				String[] names = { projectId, begin, Repository.RESERVED_TOKEN_ENDTOKEN.getName(),
						Repository.RESERVED_TOKEN_DEFAULT_LENGTH.getName(), Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH.getName(),
						Repository.RESERVED_TOKEN_DESCRIPTION.getName() };
				Map<String, String> row = Table.row();
				for (String name : names)
					row.put(name, Rows.nz(Rows.object(statement, name)));
				if (tokens.selectFirst(Table.row(projectId, row.get(projectId), begin, row.get(begin))) != null)
				{
					ctx.fail("The reserved token " + row.get(begin) + " exists already.");
					return true;
				}
				tokens.insert(row);
				return true;
			}
			case DELETE:
				tokens.delete(Table.row(projectId, Rows.where(statement, projectId, ""), begin, Rows.where(statement, begin, "")));
				return true;
			default:
				return false;
		}
	}

	// ------------------------------------------------------------------ project skeleton

	/**
	 * The modules 50-54 and 56 with their folders (the client looks several up by type and name:
	 * Project.getRootStringFolderId, ContentManager, AudioManager, FolderNode), the languages of
	 * "name¤lc¤cc¤isSource§..." (exactly one source language), the default string types and one
	 * default view template per folder sub type and client type.
	 */
	public static void buildSkeleton(Store store, StoredObject project, String languageList, String user)
	{
		String pid = project.getDataId();
		StoredObject audio = module(store, project, Repository.DATA_TYPE_ID_MODULE_AUDIO, 0, user);
		StoredObject build = module(store, project, Repository.DATA_TYPE_ID_MODULE_BUILD, 1, user);
		StoredObject content = module(store, project, Repository.DATA_TYPE_ID_MODULE_CONTENT, 2, user);
		StoredObject dialogue = module(store, project, Repository.DATA_TYPE_ID_MODULE_DIALOGUE, 3, user);
		StoredObject general = module(store, project, Repository.DATA_TYPE_ID_MODULE_GENERAL, 4, user);
		StoredObject text = module(store, project, Repository.DATA_TYPE_ID_MODULE_TEXT, 5, user);

		// General: languages, fonts, custom fields, string types, view templates
		StoredObject languageFolder = Seed.folder(store, general.getDataId(), Repository.DATA_TYPE_ID_LANGUAGE, 0, "Languages", pid, user);
		List<String> quickCodes = new ArrayList<String>();
		boolean sourceGiven = false;
		for (String entry : Rows.split(languageList, Rows.ROW))
		{
			List<String> parts = Rows.split(entry + Rows.ITEM, Rows.ITEM);
			if (parts.size() < 3)
				continue;
			boolean source = !sourceGiven && parts.size() > 3 && StringUtility.stringToBoolean(parts.get(3));
			sourceGiven |= source;
			String name = parts.get(0).isEmpty() ? parts.get(1) + parts.get(2) : parts.get(0);
			StoredObject language = store.create(null, Repository.DATA_TYPE_ID_LANGUAGE, languageFolder.getDataId(), pid, name,
					Repository.DATA_TYPE_ID_UNSPECIFIED, (short) quickCodes.size(), user);
			language.set(Repository.LANGUAGE_NAME.getName(), name);
			language.set(Repository.LANGUAGE_CODE.getName(), parts.get(1));
			language.set(Repository.COUNTRY_CODE.getName(), parts.get(2));
			language.set(Repository.IS_SOURCE_LANGUAGE.getName(), Boolean.toString(source));
			if (source)
				quickCodes.add(0, parts.get(1) + parts.get(2));
			else
				quickCodes.add(parts.get(1) + parts.get(2));
		}
		if (!sourceGiven)
		{
			List<StoredObject> languages = store.children(languageFolder.getDataId());
			if (!languages.isEmpty())
				languages.get(0).set(Repository.IS_SOURCE_LANGUAGE.getName(), "true");
		}
		Seed.folder(store, general.getDataId(), Repository.DATA_TYPE_ID_FONT, 0, "Fonts", pid, user);
		Seed.folder(store, general.getDataId(), Repository.DATA_TYPE_ID_CUSTOM, 0, "Custom Fields", pid, user);
		StoredObject stringTypes = Seed.folder(store, general.getDataId(), Repository.DATA_TYPE_ID_STRING_TYPE, 0, "String Types", pid, user);
		for (int i = 0; i < Repository.DEFAULT_STRING_TYPES.length; i++)
		{
			String name = Repository.DEFAULT_STRING_TYPES[i];
			StoredObject type = store.create(null, Repository.DATA_TYPE_ID_STRING_TYPE, stringTypes.getDataId(), pid, name,
					Repository.DATA_TYPE_ID_STRING_TYPE, (short) i, user);
			type.set(Repository.STRING_TYPE_NAME.getName(), name);
			type.set(Repository.STRING_TYPE.getName(), Integer.toString(i));
			type.set(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED.getName(), Boolean.toString(i != Repository.STRING_TYPE_1_TEXT_NO_TRANSLATION));
			type.set(Repository.STRING_TYPE_BG_EVEN_ROW_COLOR.getName(), Integer.toString(0xFFFFFF));
			type.set(Repository.STRING_TYPE_BG_ODD_ROW_COLOR.getName(), Integer.toString(0xF0F0F0));
			type.set(Repository.STRING_TYPE_FONT.getName(), "Dialog");
			type.set(Repository.STRING_TYPE_FONT_COLOR.getName(), "0");
			type.set(Repository.STRING_TYPE_FONT_SIZE.getName(), "12");
			type.set(Repository.STRING_TYPE_FONT_STYLE.getName(), "0");
			type.set(Repository.STRING_TYPE_HEIGHT.getName(), "0");
			type.set(Repository.STRING_TYPE_IS_HTML.getName(), "false");
		}
		for (int subType = 0; subType < Repository.FOLDER_SUB_TYPE_NAMES.length; subType++)
		{
			String columns = defaultViewColumns(quickCodes, subType == Repository.SUB_TYPE_DIALOGE_FOLDER);
			StoredObject templates = Seed.folder(store, general.getDataId(), Repository.DATA_TYPE_ID_VIEW_TEMPLATE, subType,
					Repository.FOLDER_SUB_TYPE_NAMES[subType] + " View Templates", pid, user);
			for (int clientType = 1; clientType < Repository.CLIENT_TYPES.length; clientType++)
			{
				String name = "Default " + Repository.CLIENT_TYPES[clientType];
				StoredObject template = store.create(null, Repository.DATA_TYPE_ID_VIEW_TEMPLATE, templates.getDataId(), pid, name,
						Repository.DATA_TYPE_ID_UNSPECIFIED, (short) clientType, user);
				template.set(Repository.VIEW_TEMPLATE_DATA_NAME.getName(), name);
				template.set(Repository.DATA_TYPE_ID.getName(), Integer.toString(subType));
				template.set(Repository.CLIENT_TYPE.getName(), Integer.toString(clientType));
				template.set(Repository.VIEW_TEMPLATE_STATIC_COLUMNS.getName(), "false");
				template.set(Repository.VIEW_TEMPLATE_COLUMNS.getName(), columns);
			}
		}

		// Text: the root string and dialogue folders, export templates
		String folderStatus = project.get(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS.getName());
		for (int subType = 0; subType < Repository.FOLDER_SUB_TYPE_NAMES.length; subType++)
		{
			StoredObject strings = Seed.folder(store, text.getDataId(), Repository.DATA_TYPE_ID_STRING, subType,
					subType == Repository.SUB_TYPE_STRING_FOLDER ? "Strings" : "Dialogues", pid, user);
			strings.set(Repository.FOLDER_STATUS.getName(), folderStatus.isEmpty() ? "0" : folderStatus);
		}
		for (int subType = 0; subType < Repository.FOLDER_SUB_TYPE_NAMES.length; subType++)
			Seed.folder(store, text.getDataId(), Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, subType,
					Repository.FOLDER_SUB_TYPE_NAMES[subType] + " Export Templates", pid, user);

		// Dialogue, audio, build
		Seed.folder(store, dialogue.getDataId(), Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, 0, "Characters", pid, user);
		Seed.folder(store, audio.getDataId(), Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, 0, "Audio Effect Chains", pid, user);
		Seed.folder(store, audio.getDataId(), Repository.DATA_TYPE_ID_AUDIO_EFFECT, 0, "Audio Effects", pid, user);
		Seed.folder(store, build.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, 0, "Build Generators", pid, user);
		Seed.folder(store, build.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, 0, "Build File Templates", pid, user);

		// Content: Content Data with Audio (Original, Placeholder, Processed), Text Images, Dependent Files
		byte c = Repository.DATA_TYPE_ID_CONTENT;
		StoredObject contentData = Seed.folder(store, content.getDataId(), c, 0, "Content Data", pid, user);
		StoredObject audioFolder = Seed.folder(store, contentData.getDataId(), c, 0, Repository.CONTENT_FOLDER_AUDIO_ROOT, pid, user);
		Seed.folder(store, audioFolder.getDataId(), c, 0, Repository.CONTENT_FOLDER_AUDIO_ORIGINAL, pid, user);
		Seed.folder(store, audioFolder.getDataId(), c, 0, Repository.CONTENT_FOLDER_AUDIO_PLACEHOLDER, pid, user);
		Seed.folder(store, audioFolder.getDataId(), c, 0, Repository.CONTENT_FOLDER_AUDIO_PROCESSED, pid, user);
		Seed.folder(store, contentData.getDataId(), c, 0, Repository.CONTENT_FOLDER_TEXT_IMAGES_ROOT, pid, user);
		Seed.folder(store, contentData.getDataId(), c, 0, Repository.CONTENT_FOLDER_DEPENDENT_FILES_ROOT, pid, user);
	}

	private static StoredObject module(Store store, StoredObject project, byte type, int order, String user)
	{
		String name = Repository.DATA_TYPE_NAMES[type];
		StoredObject module = store.create(null, type, project.getDataId(), project.getDataId(), name, Repository.DATA_TYPE_ID_UNSPECIFIED, (short) order, user);
		module.set(DataObjectUtil.getDataNameFieldName(type), name);
		return module;
	}

	/**
	 * The string view's other columns (the client's DefaultColumnDefinitions) with their widths;
	 * id AAAA: one column per language, AATT: per target language, CCCC: per custom field.
	 */
	private static final Object[][] HIDDEN_VIEW_COLUMNS = { { Repository.STRING_PRIORITY, "", 15 }, { Repository.STRING_HAS_ATTACHMENT, "", 22 },
			{ Repository.STRING_HAS_COMMENTS, "", 22 }, { Repository.STRING_MAX_TEXT_LENGTH, "", 50 }, { Repository.STRING_MAX_PIXEL_WIDTH, "", 50 },
			{ Repository.STRING_TOKEN_RULE, "", 200 }, { Repository.FONT_ID, "", 150 }, { Repository.STRING_TYPE, "", 120 },
			{ Repository.DATA_CHILD_ORDER, "", 50 }, { Repository.DIALOGUE_CHARACTER_ID, "", 150 }, { Repository.AUDIO_EFFECT_CHAIN_ID, "", 150 },
			{ Repository.MODIFIED_BY, "", 130 }, { Repository.DATA_UPDATED_TIME, "", 130 }, { Repository.TEXT_UPDATED_TIME, "", 130 },
			{ Repository.PATH, "", 120 }, { Repository.CUSTOM_FIELD, "CCCC", 100 }, { Repository.TRANSLATION_STATUS, "AATT", 22 },
			{ Repository.TRANSLATION_WORD_COUNT, "AAAA", 50 }, { Repository.STRING_CONSTRAINTS_BAR, "AAAA", 70 },
			{ Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, "AAAA", 200 }, { Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID, "AAAA", 200 },
			{ Repository.TRANSLATION_AUDIO_CONTENT_STATUS, "AAAA", 50 }, { Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER, "AAAA", 22 },
			{ Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, "AAAA", 200 }, { Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS, "AAAA", 50 },
			{ Repository.TRANSLATION_DEPENDENT_CONTENT_ID, "AAAA", 200 }, { Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS, "AAAA", 50 } };

	/**
	 * The default columns of a string view ("name¤id¤description¤editable¤visible¤order¤width¤
	 * sortOrder¤sortType§"): identifier (sorted), description and the text of every language,
	 * source first, then the view's other columns hidden (Manage Columns offers them). A dialogue
	 * is sorted on its order column instead (the view adds, deletes and moves dialogue lines only
	 * then). Columns the template window keeps read-only are not editable.
	 */
	private static String defaultViewColumns(List<String> quickCodes, boolean dialogue)
	{
		StringBuilder columns = new StringBuilder();
		int order = 0;
		if (dialogue)
			column(columns, Repository.DATA_CHILD_ORDER.getName(), "", Repository.DATA_CHILD_ORDER.getDescription(), order++, 50, 1, true);
		column(columns, Repository.STRING_IDENTIFIER_NAME.getName(), "", Repository.STRING_IDENTIFIER_NAME.getDescription(), order++, 200,
				dialogue ? 0 : 1, true);
		column(columns, Repository.STRING_DESCRIPTION.getName(), "", Repository.STRING_DESCRIPTION.getDescription(), order++, 200, 0, true);
		for (String quickCode : quickCodes)
		{
			// the source language (first) has the source text column: the string view asks for retranslation on its edits
			if (quickCode.equals(quickCodes.get(0)))
				column(columns, Repository.SOURCE_LANGUAGE_TEXT.getName(), "", Repository.SOURCE_LANGUAGE_TEXT.getDescription(), order++, 250, 0, true);
			else
				column(columns, Repository.TRANSLATION_TEXT.getName(), quickCode, Repository.TRANSLATION_TEXT.getDescription() + " " + quickCode,
						order++, 250, 0, true);
		}
		for (Object[] hidden : HIDDEN_VIEW_COLUMNS)
		{
			FieldDefinition field = (FieldDefinition) hidden[0];
			if (!(dialogue && field == Repository.DATA_CHILD_ORDER))
				column(columns, field.getName(), (String) hidden[1], field.getDescription(), order++, (Integer) hidden[2], 0, false);
		}
		return columns.toString();
	}

	private static void column(StringBuilder columns, String name, String id, String description, int order, int width, int sortOrder,
			boolean visible)
	{
		columns.append(name).append(Rows.ITEM).append(id).append(Rows.ITEM).append(description).append(Rows.ITEM)
				.append(!Repository.VIEW_TEMPLATE_NON_EDITABLE_COLUMNS.containsKey(name)).append(Rows.ITEM).append(visible).append(Rows.ITEM)
				.append(order).append(Rows.ITEM).append(width).append(Rows.ITEM)
				.append(sortOrder).append(Rows.ITEM).append("0").append(Rows.ROW);
	}
}
