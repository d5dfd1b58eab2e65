// Stand-in for the server (not the product's server): deleting folder trees and exporting projects.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * UPDATE Folder with where folderIdList ("id¤id¤", FolderWindow: the folders below that inherit
 * its default values): the folder is updated as any object, and the listed folders that inherit
 * take its new default values.
 *
 * TASK DeleteRecursively (OBJECT Folder, where folderId "id;id;"): the folders with everything
 * below them are marked deleted (a refresh carries that to the clients); nothing is deleted when
 * one of the objects is checked out by another user.
 *
 * TASK ExportProject (OBJECT Project, where projectId, clientType): the project's objects
 * (DataObject rows with their snapshot as DATA, parents first) and its reserved tokens are written
 * as a DATASETS document (MapleExecution.convertDatasetsToString) to a file in the server's working
 * folder (the process's folder when that is not an absolute path here); an Information message
 * names the file. The client only reads committed.
 */
public class ProjectStructureHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() == MapleStatement.StatementTypes.UPDATE && "Folder".equals(statement.getObjectName())
				&& Rows.where(statement, Repository.FOLDER_ID_LIST.getName()) != null)
		{
			StoredObject folder = DataObjectHandler.update(statement, ctx, store, Repository.DATA_TYPE_ID_FOLDER);
			if (folder == null || folder.isDeleted())
				return true;
			String defaults = folder.get(Repository.FOLDER_DEFAULT_VALUES.getName());
			for (String folderId : Rows.split(Rows.where(statement, Repository.FOLDER_ID_LIST.getName()), Rows.ITEM))
			{
				StoredObject inheriting = DataObjectHandler.find(store, ctx, folderId, Repository.DATA_TYPE_ID_FOLDER);
				if (inheriting == null)
					return true;
				if (!inheriting.isDeleted() && inheriting.getBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES.getName())
						&& !defaults.equals(inheriting.get(Repository.FOLDER_DEFAULT_VALUES.getName())))
				{
					inheriting.set(Repository.FOLDER_DEFAULT_VALUES.getName(), defaults);
					store.touch(inheriting, true, ctx.getUserId());
				}
			}
			return true;
		}
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK)
			return false;
		if (Tasks.DELETE_RECURSIVELY.equals(statement.getTaskName()) && "Folder".equals(statement.getObjectName()))
		{
			List<StoredObject> folders = new ArrayList<StoredObject>();
			for (String folderId : Rows.split(Rows.where(statement, Repository.FOLDER_ID.getName(), ""), ";"))
			{
				StoredObject folder = DataObjectHandler.find(store, ctx, folderId, Repository.DATA_TYPE_ID_FOLDER);
				if (folder == null)
					return true;
				for (StoredObject o : store.subtree(folder))
				{
					if (!o.isDeleted() && !DataObjectHandler.checkNotLockedByOther(o, ctx))
						return true;
				}
				folders.add(folder);
			}
			for (StoredObject folder : folders)
				store.delete(folder, ctx.getUserId());
			return true;
		}
		if (Tasks.EXPORT_PROJECT.equals(statement.getTaskName()) && "Project".equals(statement.getObjectName()))
		{
			String projectId = Rows.where(statement, Repository.PROJECT_ID.getName(), "");
			StoredObject project = DataObjectHandler.find(store, ctx, projectId, Repository.DATA_TYPE_ID_PROJECT);
			if (project == null)
				return true;
			if (project.isDeleted() || !ProjectHandler.projectsOf(store, ctx).contains(projectId))
			{
				ctx.fail("The project '" + project.getDataName() + "' cannot be exported.");
				return true;
			}
			List<MapleDataset> rows = new ArrayList<MapleDataset>();
			for (StoredObject o : DataStreamHandler.select(store, null, null, null, false, null))
			{
				if (o == project || projectId.equals(o.getProjectId()))
					rows.add(Rows.dataObject(o, true));
			}
			for (Map<String, String> token : store.table(ProjectHandler.RESERVED_TOKEN).select(Table.row(Repository.PROJECT_ID.getName(), projectId)))
				rows.add(Rows.row(ProjectHandler.RESERVED_TOKEN, token));
			File folder = new File(ctx.getServer().getWorkingDirectory() == null ? "" : ctx.getServer().getWorkingDirectory());
			if (!folder.isAbsolute())
				folder = new File(System.getProperty("user.dir"));
			File file = new File(folder, project.getDataName().replaceAll("[^A-Za-z0-9._-]", "_") + "_"
					+ new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".xml");
			try
			{
				Files.write(file.toPath(), MapleExecution.convertDatasetsToString(rows, false).getBytes(StandardCharsets.UTF_8));
			}
			catch (IOException e)
			{
				ctx.fail("The project could not be written to " + file.getAbsolutePath() + ": " + e.getMessage());
				return true;
			}
			ctx.message(MapleResultset.ResultMessage.TYPE_INFORMATION, "Project '" + project.getDataName() + "' (client type "
					+ Rows.where(statement, Repository.CLIENT_TYPE.getName(), "") + ") exported to " + file.getAbsolutePath());
			ctx.log("Project '" + project.getDataName() + "' exported to " + file.getAbsolutePath() + " (" + rows.size() + " rows).");
			return true;
		}
		return false;
	}
}
