// Stand-in for the server (not the product's server): users, groups, access rights and project memberships.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * INSERT/UPDATE User (a user name is unique), GET/INSERT/DELETE UserGroupRelation,
 * INSERT/UPDATE/DELETE Security with TASK GetAllRightsForData, GetUserRightsForDataIds and
 * findUsersWithRightsUnderDataObject, TASK GetProjectsMembers and GetProjectsForUserOrGroup with
 * INSERT/UPDATE/DELETE ProjectRelation, and TASK UpdateClientRights.
 *
 * Security rows: principal (dataId, dataTypeId: user 1 or group 2) has secView/secEdit/secAdd/
 * secDelete on the secured object (secDataId, secDataTypeId) and everything under it, until a
 * closer secured object says otherwise (SessionHandler.securityProfile gives the user's rows).
 */
public class UserRightsHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		String object = statement.getObjectName();
		MapleStatement.StatementTypes type = statement.getStatementType();
		if ("User".equals(object) && (type == MapleStatement.StatementTypes.INSERT || type == MapleStatement.StatementTypes.UPDATE))
		{
			if (!checkUserName(statement, ctx, store, type == MapleStatement.StatementTypes.INSERT))
				return true;
			if (type == MapleStatement.StatementTypes.INSERT)
				DataObjectHandler.insert(statement, ctx, store, Repository.DATA_TYPE_ID_USER);
			else
				DataObjectHandler.update(statement, ctx, store, Repository.DATA_TYPE_ID_USER);
			return true;
		}
		if (SessionHandler.USER_GROUP_RELATION.equals(object))
			return userGroupRelation(statement, ctx, store);
		if (SessionHandler.SECURITY.equals(object))
			return security(statement, ctx, store);
		if (ProjectHandler.PROJECT_RELATION.equals(object))
			return projectRelation(statement, ctx, store);
		if (Seed.CLIENT_RIGHTS.equals(object) && type == MapleStatement.StatementTypes.TASK
				&& Tasks.UPDATE_CLIENT_RIGHTS.equals(statement.getTaskName()))
		{
			updateClientRights(statement, ctx, store);
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ users and groups

	/** The user name must be given and used by no other user (nor by the root account). */
	private static boolean checkUserName(MapleStatement statement, RequestContext ctx, Store store, boolean insert)
	{
		String name = Rows.object(statement, Repository.USER_NAME.getName());
		if (name == null && !insert)
			return true;
		if (name == null || name.trim().isEmpty())
		{
			ctx.fail("A user needs a user name.");
			return false;
		}
		String self = insert ? Rows.object(statement, Repository.USER_ID.getName())
				: Rows.where(statement, Repository.USER_ID.getName());
		boolean taken = name.trim().equalsIgnoreCase(store.getRootAccount().get("userName"));
		for (StoredObject user : store.findOfType(null, Repository.DATA_TYPE_ID_USER))
		{
			if (!user.getDataId().equals(self) && name.trim().equalsIgnoreCase(user.get(Repository.USER_NAME.getName()).trim()))
				taken = true;
		}
		if (taken)
			ctx.fail("The user name '" + name.trim() + "' exists already. Please choose another user name.");
		return !taken;
	}

	private static boolean userGroupRelation(MapleStatement statement, RequestContext ctx, Store store)
	{
		Table relations = store.table(SessionHandler.USER_GROUP_RELATION);
		String userIdField = Repository.USER_ID.getName();
		String groupIdField = Repository.GROUP_ID.getName();
		switch (statement.getStatementType())
		{
			case GET:
			{
				String userId = Rows.where(statement, userIdField);
				String groupId = Rows.where(statement, groupIdField);
				Map<String, String> where = Table.row();
				if (userId != null)
					where.put(userIdField, userId);
				if (groupId != null)
					where.put(groupIdField, groupId);
				for (Map<String, String> row : relations.select(where))
				{
					StoredObject user = live(store, row.get(userIdField), Repository.DATA_TYPE_ID_USER);
					StoredObject group = live(store, row.get(groupIdField), Repository.DATA_TYPE_ID_GROUP);
					if (user == null || group == null)
						continue;
					if (userId != null)
						ctx.result().getDatasets().add(Rows.row(SessionHandler.USER_GROUP_RELATION, groupIdField, group.getDataId(),
								Repository.GROUP_NAME.getName(), group.getDataName()));
					else
						ctx.result().getDatasets().add(Rows.row(SessionHandler.USER_GROUP_RELATION, userIdField, user.getDataId(),
								Repository.USER_FULL_NAME.getName(), user.getDataName()));
				}
				return true;
			}
			case INSERT:
			{
				StoredObject user = existing(store, ctx, Rows.object(statement, userIdField), Repository.DATA_TYPE_ID_USER);
				StoredObject group = user == null ? null : existing(store, ctx, Rows.object(statement, groupIdField), Repository.DATA_TYPE_ID_GROUP);
				if (group == null)
					return true;
				Map<String, String> row = Table.row(userIdField, user.getDataId(), groupIdField, group.getDataId());
				if (relations.selectFirst(row) == null)
					relations.insert(row);
				return true;
			}
			case DELETE:
				relations.delete(Table.row(userIdField, Rows.where(statement, userIdField, ""), groupIdField,
						Rows.where(statement, groupIdField, "")));
				return true;
			default:
				return false;
		}
	}

	// ------------------------------------------------------------------ access rights

	private static boolean security(MapleStatement statement, RequestContext ctx, Store store)
	{
		Table security = store.table(SessionHandler.SECURITY);
		switch (statement.getStatementType())
		{
			case INSERT:
			{
				Map<String, String> key = securityKey(statement, ctx, store, false);
				if (key == null)
					return true;
				security.upsert(key, flags(statement));
				return true;
			}
			case UPDATE:
			{
				Map<String, String> key = securityKey(statement, ctx, store, true);
				if (key != null && security.update(key, flags(statement)) == 0)
					ctx.fail("The access rights to update do not exist (any more).");
				return true;
			}
			case DELETE:
			{
				Map<String, String> key = securityKey(statement, ctx, store, true);
				if (key != null)
					security.delete(key);
				return true;
			}
			case TASK:
				break;
			default:
				return false;
		}
		String task = statement.getTaskName();
		if (Tasks.GET_ALL_RIGHTS_FOR_DATA.equals(task))
		{
			StoredObject secured = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.SEC_DATA_ID.getName()), null);
			if (secured == null)
				return true;
			// The object's own rows, then those inherited from the closest secured ancestor of each principal
			Set<String> listed = new LinkedHashSet<String>();
			for (StoredObject o = secured; o != null; o = store.get(o.getParentDataId()))
			{
				boolean inherited = o != secured;
				for (Map<String, String> row : security.select(Table.row(Repository.SEC_DATA_ID.getName(), o.getDataId())))
				{
					StoredObject principal = live(store, row.get(Repository.DATA_ID.getName()), null);
					if (principal == null || !listed.add(principal.getDataId()))
						continue;
					Map<String, String> result = Table.row(Repository.DATA_ID.getName(), principal.getDataId(), Repository.DATA_TYPE_ID.getName(),
							Byte.toString(principal.getDataTypeId()), Repository.DATA_NAME.getName(), principal.getDataName());
					for (String flag : SessionHandler.FLAGS)
						result.put(flag, Boolean.toString(StringUtility.stringToBoolean(row.get(flag))));
					result.put(Repository.SEC_INHERITED.getName(), Boolean.toString(inherited));
					ctx.result().getDatasets().add(Rows.row(SessionHandler.SECURITY, result));
				}
				if (o.getParentDataId().equals(o.getDataId()))
					break;
			}
			return true;
		}
		if (Tasks.GET_USER_RIGHTS_FOR_DATA_IDS.equals(task))
		{
			Map<String, Map<String, String>> profile = SessionHandler.securityProfile(store, ctx.getUserId());
			for (String dataId : Rows.split(Rows.where(statement, Repository.DATA_ID_LIST.getName()), ";"))
			{
				if (profile.containsKey(dataId))
					ctx.result().getDatasets().add(Rows.row(SessionHandler.SECURITY, profile.get(dataId)));
			}
			return true;
		}
		if (Tasks.FIND_USERS_WITH_RIGHTS_UNDER_DATA_OBJECT.equals(task))
		{
			StoredObject top = DataObjectHandler.find(store, ctx, Rows.where(statement, Repository.DATA_ID.getName()), null);
			if (top == null)
				return true;
			for (String userId : usersWithRightsUnder(store, top))
				ctx.result().getDatasets().add(Rows.row(SessionHandler.SECURITY, Repository.USER_ID.getName(), userId));
			return true;
		}
		return false;
	}

	/**
	 * The users that may see something in the object's subtree: the root administrator, users
	 * with root access, and the users (and members of the groups) holding view rights on the
	 * object, on an ancestor or on anything under it, or a membership of a project under it.
	 */
	private static Set<String> usersWithRightsUnder(Store store, StoredObject top)
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (StoredObject o : store.subtree(top))
			ids.add(o.getDataId());
		for (StoredObject o = store.get(top.getParentDataId()); o != null && ids.add(o.getDataId()); o = store.get(o.getParentDataId()))
			;
		Set<String> principals = new LinkedHashSet<String>();
		for (Map<String, String> row : store.table(SessionHandler.SECURITY).select(null))
		{
			if (ids.contains(row.get(Repository.SEC_DATA_ID.getName())) && StringUtility.stringToBoolean(row.get(Repository.SEC_VIEW.getName())))
				principals.add(row.get(Repository.DATA_ID.getName()));
		}
		for (Map<String, String> row : store.table(ProjectHandler.PROJECT_RELATION).select(null))
		{
			if (ids.contains(row.get(Repository.PROJECT_ID.getName())))
				principals.add(row.get(Repository.DATA_ID.getName()));
		}
		Set<String> users = new LinkedHashSet<String>();
		users.add(Repository.ROOT_ADMIN_USER_ID);
		for (StoredObject user : store.findOfType(null, Repository.DATA_TYPE_ID_USER))
		{
			if (user.getBool(Repository.USER_HAS_ROOT_ACCESS.getName()) || principals.contains(user.getDataId()))
				users.add(user.getDataId());
			else
			{
				for (String group : SessionHandler.groupsOf(store, user.getDataId()))
				{
					if (principals.contains(group))
						users.add(user.getDataId());
				}
			}
		}
		return users;
	}

	/**
	 * The four key fields of a Security row (where fields, or object fields for an insert). For an
	 * insert the principal must be a user or group and the secured object must exist.
	 */
	private static Map<String, String> securityKey(MapleStatement statement, RequestContext ctx, Store store, boolean fromWhere)
	{
		String[] names = { Repository.DATA_ID.getName(), Repository.DATA_TYPE_ID.getName(), Repository.SEC_DATA_ID.getName(),
				Repository.SEC_DATA_TYPE_ID.getName() };
		Map<String, String> key = Table.row();
		for (String name : names)
			key.put(name, Rows.nz(fromWhere ? Rows.where(statement, name) : Rows.object(statement, name)).trim());
		if (!fromWhere)
		{
			StoredObject principal = store.get(key.get(names[0]));
			if (principal == null || principal.isDeleted() || (principal.getDataTypeId() != Repository.DATA_TYPE_ID_USER
					&& principal.getDataTypeId() != Repository.DATA_TYPE_ID_GROUP))
			{
				ctx.fail("Access rights can only be given to users and groups.");
				return null;
			}
			if (DataObjectHandler.find(store, ctx, key.get(names[2]), null) == null)
				return null;
			key.put(names[1], Byte.toString(principal.getDataTypeId()));
		}
		return key;
	}

	private static Map<String, String> flags(MapleStatement statement)
	{
		Map<String, String> flags = new LinkedHashMap<String, String>();
		for (String flag : SessionHandler.FLAGS)
			flags.put(flag, Boolean.toString(StringUtility.stringToBoolean(Rows.object(statement, flag))));
		return flags;
	}

	// ------------------------------------------------------------------ project memberships

	private static boolean projectRelation(MapleStatement statement, RequestContext ctx, Store store)
	{
		Table relations = store.table(ProjectHandler.PROJECT_RELATION);
		String projectIdField = Repository.PROJECT_ID.getName();
		String dataIdField = Repository.DATA_ID.getName();
		String typeField = Repository.DATA_TYPE_ID.getName();
		String nameField = Repository.DATA_NAME.getName();
		switch (statement.getStatementType())
		{
			case INSERT:
			{
				StoredObject project = existing(store, ctx, Rows.object(statement, projectIdField), Repository.DATA_TYPE_ID_PROJECT);
				StoredObject member = project == null ? null : existing(store, ctx, Rows.object(statement, dataIdField), null);
				if (member == null)
					return true;
				if (member.getDataTypeId() != Repository.DATA_TYPE_ID_USER && member.getDataTypeId() != Repository.DATA_TYPE_ID_GROUP)
				{
					ctx.fail("Only users and groups can be members of a project.");
					return true;
				}
				Map<String, String> key = Table.row(projectIdField, project.getDataId(), dataIdField, member.getDataId(), typeField,
						Byte.toString(member.getDataTypeId()));
				relations.upsert(key, Table.row(Repository.SERVER_ID.getName(), Rows.object(statement, Repository.SERVER_ID.getName()),
						nameField, Rows.object(statement, nameField)));
				return true;
			}
			case UPDATE:
				relations.update(relationKey(statement), Table.row(nameField, Rows.object(statement, nameField)));
				return true;
			case DELETE:
				relations.delete(relationKey(statement));
				return true;
			case TASK:
				break;
			default:
				return false;
		}
		String task = statement.getTaskName();
		boolean membersOfProject = Tasks.GET_PROJECT_MEMBERS.equals(task);
		if (!membersOfProject && !Tasks.GET_PROJECTS_FOR_USER_OR_GROUP.equals(task))
			return false;
		Map<String, String> where = membersOfProject ? Table.row(projectIdField, Rows.where(statement, projectIdField, ""))
				: Table.row(dataIdField, Rows.where(statement, dataIdField, ""));
		for (Map<String, String> row : relations.select(where))
		{
			StoredObject project = live(store, row.get(projectIdField), Repository.DATA_TYPE_ID_PROJECT);
			StoredObject member = live(store, row.get(dataIdField), null);
			if (project == null || member == null)
				continue;
			// The name column shows the other side of the relation
			ctx.result().getDatasets().add(Rows.row(ProjectHandler.PROJECT_RELATION, projectIdField, project.getDataId(), dataIdField,
					member.getDataId(), typeField, Byte.toString(member.getDataTypeId()), Repository.SERVER_ID.getName(),
					Rows.nz(row.get(Repository.SERVER_ID.getName())), nameField,
					membersOfProject ? member.getDataName() : project.getDataName()));
		}
		return true;
	}

	private static Map<String, String> relationKey(MapleStatement statement)
	{
		return Table.row(Repository.PROJECT_ID.getName(), Rows.where(statement, Repository.PROJECT_ID.getName(), ""),
				Repository.DATA_ID.getName(), Rows.where(statement, Repository.DATA_ID.getName(), ""));
	}

	// ------------------------------------------------------------------ client rights

	/** Where clientRightName = "name¤clientType¤enabled§...": sets each right of each client type. */
	private static void updateClientRights(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (!ServerAdminHandler.hasAdminRight(store, ctx, "Change Client Rights"))
		{
			ctx.fail("You have no right to change client rights.");
			return;
		}
		Table rights = store.table(Seed.CLIENT_RIGHTS);
		String typeField = Repository.CLIENT_TYPE.getName();
		String nameField = Repository.CLIENT_RIGHTS_NAME.getName();
		String enabledField = Repository.CLIENT_RIGHTS_IS_ENABLED.getName();
		List<String> changed = new ArrayList<String>();
		for (String record : Rows.split(Rows.where(statement, nameField, ""), Rows.ROW))
		{
			List<String> parts = Rows.split(record, Rows.ITEM);
			if (parts.size() < 3 || parts.get(0).isEmpty())
				continue;
			Map<String, String> key = Table.row(typeField, parts.get(1).trim(), nameField, parts.get(0));
			Map<String, String> value = Table.row(enabledField, Boolean.toString(StringUtility.stringToBoolean(parts.get(2))));
			rights.upsert(key, value);
			changed.add(parts.get(0) + " (client type " + parts.get(1).trim() + "): " + value.get(enabledField));
		}
		ctx.log("Client rights changed by '" + ctx.getSession().getUserName() + "': " + String.join(", ", changed));
	}

	// ------------------------------------------------------------------ helpers

	/** The object if it exists, is not deleted and has the type (null: any type); else null. */
	private static StoredObject live(Store store, String dataId, Byte typeId)
	{
		StoredObject o = store.get(dataId);
		return o == null || o.isDeleted() || (typeId != null && o.getDataTypeId() != typeId) ? null : o;
	}

	/** Like live, but fails the statement when there is no such object. */
	private static StoredObject existing(Store store, RequestContext ctx, String dataId, Byte typeId)
	{
		StoredObject o = live(store, dataId, typeId);
		if (o == null)
			ctx.fail("The " + (typeId == null ? "data object" : DataObjectUtil.getDataObjectName(typeId)) + " " + dataId + " does not exist (any more).");
		return o;
	}
}
