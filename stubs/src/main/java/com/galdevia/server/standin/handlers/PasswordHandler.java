// Stand-in for the server (not the product's server): a user changes his own password.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;

/**
 * TASK ChangePassword (User): W USER_ID, O USER_PASSWORD. The password is stored as the client
 * sends it (padded, then encrypted), for the root account or for the user object, so the next
 * Login compares against it. A user changes only his own password; the root administrator any.
 */
public class PasswordHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK
				|| !Tasks.CHANGE_PASSWORD.equals(statement.getTaskName()))
			return false;
		String userId = Rows.where(statement, Repository.USER_ID.getName(), "");
		String password = Rows.object(statement, Repository.USER_PASSWORD.getName());
		if (password == null || password.isEmpty())
		{
			ctx.fail("ChangePassword: no password was sent.");
			return true;
		}
		if (!userId.equalsIgnoreCase(ctx.getUserId()) && !ctx.getSession().isRoot())
		{
			ctx.fail("You can only change your own password.");
			return true;
		}
		if (Repository.ROOT_ADMIN_USER_ID.equalsIgnoreCase(userId))
		{
			store.getRootAccount().put("password", password);
		}
		else
		{
			StoredObject user = store.get(userId);
			if (user == null || user.isDeleted() || user.getDataTypeId() != Repository.DATA_TYPE_ID_USER)
			{
				ctx.fail("ChangePassword: unknown user '" + userId + "'.");
				return true;
			}
			user.set(Repository.USER_PASSWORD.getName(), password);
			store.touch(user, true, ctx.getUserId());
		}
		ctx.log("Password of user '" + ctx.getSession().getUserName() + "' changed.");
		return true;
	}
}
