// Stand-in for the server (not the product's server): version, login, logout, security profile.
package com.galdevia.server.standin.handlers;

import com.galdevia.maple.serverManager.ServerManager;
import com.galdevia.server.Connector;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.SessionContext;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * TASK GetVersionNumber (ClientUpgrader), Login, Logout, GetUserSecurityProfile (Security) and
 * GetAllUserDataObjects (DataObject).
 */
public class SessionHandler implements StatementHandler
{
	public static final String SECURITY = "Security";
	public static final String USER_GROUP_RELATION = "UserGroupRelation";
	public static final String CLIENT_VERSION = "clientVersion";
	/** The rights of a Security row. */
	static final String[] FLAGS = { Repository.SEC_VIEW.getName(), Repository.SEC_EDIT.getName(), Repository.SEC_ADD.getName(),
			Repository.SEC_DELETE.getName() };

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK)
			return false;
		String task = statement.getTaskName();
		if (Tasks.GET_VERSION_NUMBER.equals(task))
		{
			// setting "clientVersion": the client version this server asks for (another one sends the client down its upgrade path)
			ctx.result().createDataset("ClientUpgrader").createDataField("version",
					ServerManager.getSetting(CLIENT_VERSION, Connector.VERSION));
		}
		else if (Tasks.LOGIN.equals(task))
		{
			login(statement, ctx, store);
		}
		else if (Tasks.LOGOUT.equals(task))
		{
			SessionContext session = ctx.getSession();
			if (session.isLoggedIn())
				ctx.log("User '" + session.getUserName() + "' logged out.");
			session.logout(store);
		}
		else if (Tasks.GET_USER_SECURITY_PROFILE.equals(task))
		{
			for (Map<String, String> rights : securityProfile(store, ctx.getUserId()).values())
				ctx.result().getDatasets().add(Rows.row(SECURITY, rights));
		}
		else if (Tasks.GET_ALL_USER_DATA_OBJECTS.equals(task))
		{
			for (StoredObject user : store.findOfType(null, Repository.DATA_TYPE_ID_USER))
			{
				ctx.result().getDatasets().add(Rows.row("DataObject", Repository.DATA_ID.getName(), user.getDataId(),
						Repository.DATA_NAME.getName(), user.getDataName()));
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	private void login(MapleStatement statement, RequestContext ctx, Store store)
	{
		String userName = Rows.where(statement, Repository.USER_NAME.getName(), "");
		String password = Rows.where(statement, Repository.USER_PASSWORD.getName(), "");
		boolean agent = Rows.whereBool(statement, Repository.AGENT_LOGIN.getName());
		String userId = null;
		Map<String, String> root = store.getRootAccount();
		if (userName.equals(root.get("userName")) && password.equals(root.get("password")))
		{
			userId = Repository.ROOT_ADMIN_USER_ID;
		}
		else
		{
			for (StoredObject user : store.findOfType(null, Repository.DATA_TYPE_ID_USER))
			{
				if (userName.equals(user.get(Repository.USER_NAME.getName())) && password.equals(user.get(Repository.USER_PASSWORD.getName())))
				{
					userId = user.getDataId();
					break;
				}
			}
		}
		if (userId == null)
		{
			ctx.log("Login of '" + userName + "' refused from " + ctx.getSession().getMapleSession().getRemoteIP() + ".");
			ctx.fail("Login failed: unknown user name or wrong password.");
			return;
		}
		ctx.getSession().login(store, userId, userName, agent);
		ctx.log("User '" + userName + "' logged in" + (agent ? " (agent)" : "") + " from "
				+ ctx.getSession().getMapleSession().getRemoteIP() + ".");
		ctx.result().createDataset(SECURITY).createDataField(Repository.SEC_ID, userId);
		ctx.result().getFirstDataset().createDataField(Repository.TIME_ZONE, TimeZone.getDefault().getID());
	}

	/** The groups the user is a member of (UserGroupRelation rows; deleted groups left out). */
	public static List<String> groupsOf(Store store, String userId)
	{
		List<String> groups = new ArrayList<String>();
		for (Map<String, String> row : store.table(USER_GROUP_RELATION).select(Table.row(Repository.USER_ID.getName(), userId)))
		{
			StoredObject group = store.get(row.get(Repository.GROUP_ID.getName()));
			if (group != null && !group.isDeleted())
				groups.add(group.getDataId());
		}
		return groups;
	}

	/**
	 * Rights per secured object of the user and its groups (Security rows; dataId = user or group,
	 * dataTypeId 1 or 2), combined with OR: secDataId -> row with secDataId, secView, secEdit,
	 * secAdd, secDelete. A user with root access has all rights from the top of the tree, and a
	 * project the user or one of its groups is a member of (ProjectRelation) can be seen (view
	 * only) where no rights are set on the project or above it.
	 */
	public static Map<String, Map<String, String>> securityProfile(Store store, String userId)
	{
		List<String> principals = groupsOf(store, userId);
		principals.add(0, userId);
		Map<String, Map<String, String>> profile = new LinkedHashMap<String, Map<String, String>>();
		for (String principal : principals)
		{
			for (Map<String, String> row : store.table(SECURITY).select(Table.row(Repository.DATA_ID.getName(), principal)))
			{
				String secDataId = row.get(Repository.SEC_DATA_ID.getName());
				Map<String, String> rights = profile.get(secDataId);
				if (rights == null)
				{
					rights = Table.row(Repository.SEC_DATA_ID.getName(), secDataId, FLAGS[0], "false", FLAGS[1], "false",
							FLAGS[2], "false", FLAGS[3], "false");
					profile.put(secDataId, rights);
				}
				for (String flag : FLAGS)
				{
					if (StringUtility.stringToBoolean(row.get(flag)))
						rights.put(flag, "true");
				}
			}
		}
		StoredObject user = store.get(userId);
		if (user != null && user.getBool(Repository.USER_HAS_ROOT_ACCESS.getName()))
		{
			if (!profile.containsKey(Store.TREE_ROOT_ID))
				profile.put(Store.TREE_ROOT_ID, Table.row(Repository.SEC_DATA_ID.getName(), Store.TREE_ROOT_ID, FLAGS[0], "true", FLAGS[1],
						"true", FLAGS[2], "true", FLAGS[3], "true"));
			return profile;
		}
		for (Map<String, String> relation : store.table(ProjectHandler.PROJECT_RELATION).select(null))
		{
			String projectId = relation.get(Repository.PROJECT_ID.getName());
			if (principals.contains(relation.get(Repository.DATA_ID.getName())) && !isSecured(store, profile, store.get(projectId)))
				profile.put(projectId, Table.row(Repository.SEC_DATA_ID.getName(), projectId, FLAGS[0], "true", FLAGS[1], "false",
						FLAGS[2], "false", FLAGS[3], "false"));
		}
		return profile;
	}

	/** True when the profile has rights for the object or one of its ancestors. */
	private static boolean isSecured(Store store, Map<String, Map<String, String>> profile, StoredObject object)
	{
		for (int guard = 0; object != null && guard < 1000; guard++)
		{
			if (profile.containsKey(object.getDataId()))
				return true;
			object = store.get(object.getParentDataId());
		}
		return false;
	}
}
