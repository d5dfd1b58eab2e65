// Stand-in for the server (not the product's server): content files, their revisions and relations.
package com.galdevia.server.standin.handlers;

import com.galdevia.maple.serverManager.ServerManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Content (type 24) and its file revisions:
 * INSERT Content (the request's raw attachment becomes revision 1), UPDATE Content (with an
 * attachment: check-in of a new revision by the user who has it checked out), DELETE Content (a
 * second delete of the same item is accepted), and the TASKs on OBJECT Content GetActiveRevision
 * (streamed: HEADER checksumMD5/fileName/fileSize, the file frame, terminator), GetContentHistory,
 * SetActiveRevision, DeleteContentFileRevision, KeepRevisionHistory, RenameContent,
 * AddContentRelation, DeleteContentRelation (also on OBJECT String), ListContentDataRelations and
 * ListDataContentAttachments; TASK FindUnusedAudioContent (StringSync) and UpgradeClient
 * (ClientUpgrader: streams the package file lying in the upgrade folder, if there is one).
 *
 * The bytes of each revision are a blob "content/&lt;contentId&gt;/&lt;revision&gt;"; the revisions are
 * rows of the side table ContentRevision, and the content object's snapshot mirrors the active
 * one. Without keepRevisionHistory a check-in drops the older revisions.
 */
public class ContentHandler implements StatementHandler
{
	/** Side table: contentId, revisionNumber, fileName, activeRevision, checkedInDate, checkedInBy, fileSize, description, checksumMD5. */
	public static final String REVISIONS = "ContentRevision";
	/** Side table: contentId, dataId (content attached to a data object). */
	public static final String RELATIONS = "ContentRelation";
	/** Setting: the folder that holds the client upgrade package (default: "upgrade" in the server's working directory). */
	public static final String UPGRADE_FOLDER = "upgradeFolder";

	private static final String CONTENT = "Content";
	private static final byte TYPE = Repository.DATA_TYPE_ID_CONTENT;
	/** Snapshot fields of other types that refer to a content object. */
	private static final List<String> REFERENCE_FIELDS = Arrays.asList(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(),
			Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName(), Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(),
			Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName(), Repository.DIALOGUE_CHARACTER_ICON_CONTENT_ID.getName(),
			Repository.DIALOGUE_CHARACTER_ALT_ICON_CONTENT_ID.getName());

	private static final String CONTENT_ID = Repository.CONTENT_ID.getName();
	private static final String REVISION = Repository.CONTENT_REVISION_NUMBER.getName();
	private static final String FILE_NAME = Repository.CONTENT_FILE_NAME.getName();
	private static final String FILE_SIZE = Repository.CONTENT_FILE_SIZE.getName();
	private static final String CHECKSUM = Repository.CONTENT_CHECKSUM_MD5.getName();
	private static final String ACTIVE = Repository.CONTENT_ACTIVE_REVISION.getName();
	private static final String KEEP_HISTORY = Repository.CONTENT_KEEP_REVISION_HISTORY.getName();
	private static final String CHECKED_IN_BY = Repository.CONTENT_CHECKED_IN_BY.getName();
	private static final String CHECKED_IN_DATE = Repository.CONTENT_CHECKED_IN_DATE.getName();
	private static final String DESCRIPTION = Repository.CONTENT_DESCRIPTION.getName();
	private static final String DATA_ID = Repository.DATA_ID.getName();

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		String object = statement.getObjectName();
		switch (statement.getStatementType())
		{
			case INSERT:
				if (!CONTENT.equals(object))
					return false;
				insert(statement, ctx, store);
				return true;
			case UPDATE:
				if (!CONTENT.equals(object))
					return false;
				update(statement, ctx, store);
				return true;
			case DELETE:
				if (!CONTENT.equals(object))
					return false;
				delete(statement, ctx, store);
				return true;
			case TASK:
				return task(statement, ctx, store);
			default:
				return false;
		}
	}

	private boolean task(MapleStatement statement, RequestContext ctx, Store store)
	{
		String task = statement.getTaskName();
		String object = statement.getObjectName();
		if (Tasks.UPGRADE_CLIENT.equals(task))
		{
			upgradeClient(ctx);
			return true;
		}
		if (Tasks.FIND_UNUSED_AUDIO_CONTENT.equals(task))
		{
			findUnusedAudio(statement, ctx, store);
			return true;
		}
		if (Tasks.ADD_CONTENT_RELATION.equals(task) || Tasks.DELETE_CONTENT_RELATION.equals(task))
		{
			if (!CONTENT.equals(object) && !"String".equals(object))
				return false;
			relation(statement, ctx, store, Tasks.ADD_CONTENT_RELATION.equals(task));
			return true;
		}
		if (!CONTENT.equals(object))
			return false;
		if (Tasks.LIST_DATA_CONTENT_ATTACHMENTS.equals(task))
		{
			for (Map<String, String> row : store.table(RELATIONS).select(Table.row(DATA_ID, Rows.where(statement, DATA_ID, ""))))
			{
				StoredObject content = store.get(row.get(CONTENT_ID));
				if (content != null && !content.isDeleted())
					ctx.result().getDatasets().add(Rows.row(CONTENT, CONTENT_ID, content.getDataId()));
			}
			return true;
		}
		if (!Arrays.asList(Tasks.GET_ACTIVE_REVISION, Tasks.GET_CONTENT_HISTORY, Tasks.SET_ACTIVE_REVISION, Tasks.DELETE_CONTENT_FILE_REVISION,
				Tasks.KEEP_REVISION_HISTORY, Tasks.RENAME_CONTENT, Tasks.LIST_CONTENT_DATA_RELATIONS).contains(task))
			return false;

		StoredObject content = DataObjectHandler.find(store, ctx, Rows.where(statement, CONTENT_ID), TYPE);
		if (content == null)
			return true;
		if (content.isDeleted())
		{
			ctx.fail("The file '" + content.getDataName() + "' has been deleted.");
			return true;
		}
		Table revisions = store.table(REVISIONS);
		if (Tasks.GET_ACTIVE_REVISION.equals(task))
		{
			Map<String, String> active = revisions.selectFirst(Table.row(CONTENT_ID, content.getDataId(), ACTIVE, "true"));
			byte[] data = active == null ? null : store.getBlob(blobKey(content.getDataId(), active.get(REVISION)));
			if (data == null)
				data = new byte[0];
			ctx.stream().header(CHECKSUM, StringUtility.calculateMD5checksum(data), FILE_NAME, content.get(FILE_NAME), FILE_SIZE,
					Integer.toString(data.length));
			if (data.length > 0)
				ctx.stream().bytes(data, "true");
			ctx.stream().end();
		}
		else if (Tasks.GET_CONTENT_HISTORY.equals(task))
		{
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>(revisions.select(Table.row(CONTENT_ID, content.getDataId())));
			rows.sort(Comparator.comparing((Map<String, String> row) -> Rows.toShort(row.get(REVISION))).reversed());
			for (Map<String, String> row : rows)
				ctx.result().getDatasets().add(Rows.row(CONTENT, CONTENT_ID, row.get(CONTENT_ID), FILE_NAME, row.get(FILE_NAME), REVISION,
						row.get(REVISION), ACTIVE, row.get(ACTIVE), CHECKED_IN_DATE, row.get(CHECKED_IN_DATE), CHECKED_IN_BY,
						row.get(CHECKED_IN_BY), FILE_SIZE, row.get(FILE_SIZE), DESCRIPTION, row.get(DESCRIPTION)));
		}
		else if (Tasks.LIST_CONTENT_DATA_RELATIONS.equals(task))
		{
			listRelations(ctx, store, content);
		}
		else if (!DataObjectHandler.checkNotLockedByOther(content, ctx))
		{
			return true;
		}
		else if (Tasks.SET_ACTIVE_REVISION.equals(task) || Tasks.DELETE_CONTENT_FILE_REVISION.equals(task))
		{
			String number = Rows.where(statement, REVISION, "").trim();
			Map<String, String> revision = revisions.selectFirst(Table.row(CONTENT_ID, content.getDataId(), REVISION, number));
			if (revision == null)
			{
				ctx.fail("The file '" + content.getDataName() + "' has no revision " + number + ".");
			}
			else if (Tasks.DELETE_CONTENT_FILE_REVISION.equals(task))
			{
				if (StringUtility.stringToBoolean(revision.get(ACTIVE)))
				{
					ctx.fail("Revision " + number + " of '" + content.getDataName() + "' is the active one and cannot be deleted.");
					return true;
				}
				revisions.delete(Table.row(CONTENT_ID, content.getDataId(), REVISION, number));
				store.putBlob(blobKey(content.getDataId(), number), null);
			}
			else if (content.getStatus() == Store.STATUS_EDITED)
			{
				ctx.fail("'" + content.getDataName() + "' is checked out: check it in or revert it first.");
			}
			else
			{
				activate(store, content, revision);
				store.touch(content, true, ctx.getUserId());
			}
		}
		else if (Tasks.KEEP_REVISION_HISTORY.equals(task))
		{
			content.set(KEEP_HISTORY, Rows.whereBool(statement, KEEP_HISTORY) ? "true" : "false");
			store.touch(content, true, ctx.getUserId());
		}
		else if (Tasks.RENAME_CONTENT.equals(task))
		{
			String name = Rows.where(statement, FILE_NAME, "").trim();
			if (name.isEmpty() || name.contains("/") || name.contains("\\"))
			{
				ctx.fail("'" + name + "' is no valid file name.");
				return true;
			}
			if (!checkNameFree(ctx, store, content.getParentDataId(), name, content))
				return true;
			content.set(FILE_NAME, name);
			content.setDataName(name);
			store.touch(content, true, ctx.getUserId());
		}
		return true;
	}

	/** INSERT Content: fills the object CreateDataObject made; the attachment is revision 1. */
	private void insert(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject content = DataObjectHandler.insert(statement, ctx, store, TYPE);
		if (content == null)
			return;
		String name = content.get(FILE_NAME).isEmpty() ? content.getDataName() : content.get(FILE_NAME);
		if (!checkNameFree(ctx, store, content.getParentDataId(), name, content))
			return;
		content.set(FILE_NAME, name);
		addRevision(statement, ctx, store, content, 1);
	}

	/**
	 * UPDATE Content: with an attachment a check-in (a new revision, only by the user who has it
	 * checked out); without one only the fields that are not the revision's own change.
	 */
	private void update(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject content = DataObjectHandler.find(store, ctx, Rows.where(statement, CONTENT_ID), TYPE);
		if (content == null)
			return;
		if (ctx.getAttachment() == null)
		{
			List<String> own = Arrays.asList(REVISION, FILE_NAME, FILE_SIZE, CHECKSUM, ACTIVE, CHECKED_IN_BY, CHECKED_IN_DATE);
			List<String> before = new ArrayList<String>();
			for (String field : own)
				before.add(content.get(field));
			if (DataObjectHandler.update(statement, ctx, store, TYPE) == null)
				return;
			for (int i = 0; i < own.size(); i++)
				content.set(own.get(i), before.get(i));
			content.setDataName(content.get(FILE_NAME));
			return;
		}
		if (content.isDeleted())
		{
			ctx.fail("The file '" + content.getDataName() + "' has been deleted.");
			return;
		}
		if (content.getStatus() != Store.STATUS_EDITED || !content.getModifiedBy().equals(ctx.getUserId()))
		{
			ctx.fail("'" + content.getDataName() + "' is not checked out by you: check it out before checking it in.");
			return;
		}
		String name = content.get(FILE_NAME);
		if (DataObjectHandler.update(statement, ctx, store, TYPE) == null)
			return;
		content.set(FILE_NAME, name);
		content.setDataName(name);
		int last = 0;
		for (Map<String, String> row : store.table(REVISIONS).select(Table.row(CONTENT_ID, content.getDataId())))
			last = Math.max(last, Rows.toShort(row.get(REVISION)));
		addRevision(statement, ctx, store, content, last + 1);
	}

	/**
	 * Stores the request's attachment as the given revision and makes it the active one. The
	 * checksum the client sent must be the bytes' checksum.
	 */
	private static void addRevision(MapleStatement statement, RequestContext ctx, Store store, StoredObject content, int number)
	{
		byte[] data = ctx.getAttachment() == null ? new byte[0] : ctx.getAttachment();
		String checksum = StringUtility.calculateMD5checksum(data);
		String sent = content.get(CHECKSUM);
		if (!sent.isEmpty() && !sent.equalsIgnoreCase(checksum))
		{
			ctx.fail("The file '" + content.getDataName() + "' arrived damaged (checksum " + checksum + ", expected " + sent + ").");
			return;
		}
		String id = content.getDataId();
		if (!content.getBool(KEEP_HISTORY))
			dropRevisions(store, id);
		Map<String, String> revision = Table.row(CONTENT_ID, id, REVISION, Integer.toString(number), FILE_NAME, content.get(FILE_NAME), ACTIVE,
				"true", CHECKED_IN_DATE, store.nextTimestamp().substring(0, 19), CHECKED_IN_BY, ctx.getUserId(), FILE_SIZE,
				Integer.toString(data.length), DESCRIPTION, content.get(DESCRIPTION), CHECKSUM, checksum);
		store.table(REVISIONS).insert(revision);
		store.putBlob(blobKey(id, revision.get(REVISION)), data);
		activate(store, content, revision);
		store.touch(content, true, ctx.getUserId());
	}

	/** Makes the revision the active one; the content's snapshot mirrors it. */
	private static void activate(Store store, StoredObject content, Map<String, String> revision)
	{
		Table revisions = store.table(REVISIONS);
		revisions.update(Table.row(CONTENT_ID, content.getDataId()), Table.row(ACTIVE, "false"));
		revisions.update(Table.row(CONTENT_ID, content.getDataId(), REVISION, revision.get(REVISION)), Table.row(ACTIVE, "true"));
		for (String field : Arrays.asList(REVISION, FILE_SIZE, CHECKSUM, CHECKED_IN_BY, CHECKED_IN_DATE, DESCRIPTION))
			content.set(field, revision.get(field));
		content.set(ACTIVE, "true");
	}

	/** Removes every revision of the content with its bytes. */
	private static void dropRevisions(Store store, String contentId)
	{
		Table revisions = store.table(REVISIONS);
		for (Map<String, String> row : revisions.select(Table.row(CONTENT_ID, contentId)))
			store.putBlob(blobKey(contentId, row.get(REVISION)), null);
		revisions.delete(Table.row(CONTENT_ID, contentId));
	}

	/** DELETE Content: marks it deleted and drops its revisions and attachments; an already deleted one is accepted. */
	private void delete(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject content = DataObjectHandler.find(store, ctx, Rows.where(statement, CONTENT_ID), TYPE);
		if (content == null || content.isDeleted() || !DataObjectHandler.checkNotLockedByOther(content, ctx))
			return;
		store.delete(content, ctx.getUserId());
		dropRevisions(store, content.getDataId());
		Set<String> attachedTo = new HashSet<String>();
		for (Map<String, String> row : store.table(RELATIONS).select(Table.row(CONTENT_ID, content.getDataId())))
			attachedTo.add(row.get(DATA_ID));
		store.table(RELATIONS).delete(Table.row(CONTENT_ID, content.getDataId()));
		for (String dataId : attachedTo)
			attachmentsChanged(ctx, store, store.get(dataId));
	}

	/** AddContentRelation / DeleteContentRelation: content attached to a data object (a second add changes nothing). */
	private void relation(MapleStatement statement, RequestContext ctx, Store store, boolean add)
	{
		StoredObject content = DataObjectHandler.find(store, ctx, Rows.where(statement, CONTENT_ID), TYPE);
		StoredObject data = content == null ? null : DataObjectHandler.find(store, ctx, Rows.where(statement, DATA_ID), null);
		if (data == null)
			return;
		Map<String, String> key = Table.row(CONTENT_ID, content.getDataId(), DATA_ID, data.getDataId());
		Table relations = store.table(RELATIONS);
		if (add)
		{
			if (content.isDeleted() || data.isDeleted())
			{
				ctx.fail("'" + (content.isDeleted() ? content : data).getDataName() + "' has been deleted.");
				return;
			}
			if (relations.selectFirst(key) != null)
				return;
			relations.insert(key);
		}
		else if (relations.delete(key) == 0)
		{
			return;
		}
		attachmentsChanged(ctx, store, data);
	}

	/**
	 * The object's attachments changed: its hasAttachment flag (where it has one) follows them,
	 * and it is stamped so a refresh brings it to the clients (their attachment lists reload).
	 */
	private static void attachmentsChanged(RequestContext ctx, Store store, StoredObject data)
	{
		if (data == null || data.isDeleted())
			return;
		String field = Repository.STRING_HAS_ATTACHMENT.getName();
		boolean has = false;
		for (Map<String, String> row : store.table(RELATIONS).select(Table.row(DATA_ID, data.getDataId())))
		{
			StoredObject content = store.get(row.get(CONTENT_ID));
			has |= content != null && !content.isDeleted();
		}
		data.set(field, has ? "true" : "false");
		store.touch(data, true, ctx.getUserId());
	}

	/**
	 * ListContentDataRelations: the objects the content is attached to, and the objects whose
	 * fields refer to it (translations' audio, text image and dependent file, character icons).
	 */
	private static void listRelations(RequestContext ctx, Store store, StoredObject content)
	{
		List<StoredObject> related = new ArrayList<StoredObject>();
		for (Map<String, String> row : store.table(RELATIONS).select(Table.row(CONTENT_ID, content.getDataId())))
		{
			StoredObject data = store.get(row.get(DATA_ID));
			if (data != null && !data.isDeleted() && !related.contains(data))
				related.add(data);
		}
		for (StoredObject data : store.findOfType(content.getProjectId()))
		{
			for (String field : REFERENCE_FIELDS)
			{
				if (content.getDataId().equals(data.get(field)) && !related.contains(data))
					related.add(data);
			}
		}
		for (StoredObject data : related)
		{
			String name = data.getDataName();
			StoredObject parent = store.get(data.getParentDataId());
			if (data.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION && parent != null)
				name = parent.getDataName() + " [" + FindHandler.languageOf(data) + "]";
			ctx.result().getDatasets().add(Rows.row(CONTENT, DATA_ID, data.getDataId(), Repository.DATA_TYPE_ID.getName(),
					Byte.toString(data.getDataTypeId()), Repository.DATA_NAME.getName(), name, Repository.DATA_OBJECT_PATH.getName(),
					pathInProject(store, data)));
		}
	}

	/** "/Folder/Sub/Name": the names below the project down to the object. */
	private static String pathInProject(Store store, StoredObject data)
	{
		String path = "/" + data.getDataName();
		StoredObject current = store.get(data.getParentDataId());
		for (int guard = 0; current != null && guard < 1000; guard++)
		{
			if (current.getDataTypeId() == Repository.DATA_TYPE_ID_PROJECT || Store.TREE_ROOT_ID.equals(current.getDataId()))
				break;
			path = "/" + current.getDataName() + path;
			current = store.get(current.getParentDataId());
		}
		return path;
	}

	/**
	 * FindUnusedAudioContent: the audio files in the folder (and below) that no translation uses as
	 * dry or processed audio and that are attached to nothing.
	 */
	private static void findUnusedAudio(MapleStatement statement, RequestContext ctx, Store store)
	{
		StoredObject folder = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.FOLDER_ID.getName()), null);
		if (folder == null)
			return;
		String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), folder.getProjectId());
		Set<String> used = new HashSet<String>();
		for (StoredObject translation : store.findOfType(projectId, Repository.DATA_TYPE_ID_TRANSLATION))
		{
			used.add(translation.get(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName()));
			used.add(translation.get(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName()));
		}
		for (Map<String, String> row : store.table(RELATIONS).select(null))
		{
			StoredObject data = store.get(row.get(DATA_ID));
			if (data != null && !data.isDeleted())
				used.add(row.get(CONTENT_ID));
		}
		for (StoredObject content : store.subtree(folder))
		{
			if (content.getDataTypeId() == TYPE && !content.isDeleted() && !used.contains(content.getDataId())
					&& Rows.toByte(content.get(Repository.CONTENT_TYPE.getName())) == Repository.CONTENT_TYPE_AUDIO)
				ctx.result().getDatasets().add(Rows.row(CONTENT, CONTENT_ID, content.getDataId()));
		}
	}

	/** UpgradeClient: HEADER fileSize, then the package file (sent plain) when one lies in the upgrade folder, then the terminator. */
	private static void upgradeClient(RequestContext ctx)
	{
		String defaultFolder = new File(ctx.getServer().getWorkingDirectory() == null ? "." : ctx.getServer().getWorkingDirectory(), "upgrade")
				.getPath();
		File[] files = new File(ServerManager.getSetting(UPGRADE_FOLDER, defaultFolder)).listFiles(File::isFile);
		byte[] data = new byte[0];
		if (files != null && files.length > 0)
		{
			Arrays.sort(files);
			try
			{
				data = Files.readAllBytes(files[0].toPath());
				ctx.log("UpgradeClient: sending " + files[0].getAbsolutePath() + " (" + data.length + " bytes).");
			}
			catch (IOException e)
			{
				ctx.fail("The upgrade package cannot be read: " + e.getMessage());
				return;
			}
		}
		ctx.stream().header(FILE_SIZE, Integer.toString(data.length));
		if (data.length > 0)
			ctx.stream().bytes(data, "false");
		ctx.stream().end();
	}

	/** Fails when another file in the folder has that name. */
	private static boolean checkNameFree(RequestContext ctx, Store store, String folderId, String name, StoredObject self)
	{
		for (StoredObject sibling : store.children(folderId))
		{
			if (sibling != self && sibling.getDataTypeId() == TYPE && name.equalsIgnoreCase(sibling.get(FILE_NAME)))
			{
				StoredObject folder = store.get(folderId);
				ctx.fail("A file named '" + name + "' exists already in '" + (folder == null ? folderId : folder.getDataName()) + "'.");
				return false;
			}
		}
		return true;
	}

	private static String blobKey(String contentId, String revision)
	{
		return "content/" + contentId + "/" + revision.trim();
	}
}
