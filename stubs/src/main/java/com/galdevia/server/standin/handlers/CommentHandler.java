// Stand-in for the server (not the product's server): comments on strings.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.util.Map;

/**
 * TASK GetComments and INSERT/UPDATE/DELETE Comment (OBJECT Comment), kept in the side table
 * "Comment" (dataId, commentText, userId, fullName, commentTime). A comment is found by its data
 * id, user id and time; the time is given on insert (a store timestamp, so it is unique). The
 * string's hasComments follows whether comments are left. The TASK SetDataUpdated the client sends
 * after each change stays with DataObjectHandler.
 */
public class CommentHandler implements StatementHandler
{
	public static final String COMMENT = "Comment";

	private static final String DATA_ID = Repository.DATA_ID.getName();
	private static final String TEXT = Repository.COMMENT_TEXT.getName();
	private static final String USER_ID = Repository.USER_ID.getName();
	private static final String FULL_NAME = Repository.USER_FULL_NAME.getName();
	private static final String TIME = Repository.COMMENT_TIME.getName();

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (!COMMENT.equals(statement.getObjectName()))
			return false;
		Table comments = store.table(COMMENT);
		switch (statement.getStatementType())
		{
			case TASK:
				if (!Tasks.GET_COMMENTS_FOR_DATA_OBJECT.equals(statement.getTaskName()))
					return false;
				for (Map<String, String> row : comments.select(Table.row(DATA_ID, Rows.where(statement, DATA_ID, ""))))
					ctx.result().getDatasets().add(Rows.row(COMMENT, TEXT, row.get(TEXT), USER_ID, row.get(USER_ID), FULL_NAME,
							row.get(FULL_NAME), TIME, row.get(TIME)));
				return true;
			case INSERT:
			{
				StoredObject o = DataObjectHandler.find(store, ctx, Rows.object(statement, DATA_ID), null);
				if (o == null)
					return true;
				String user = Rows.object(statement, USER_ID);
				if (user == null || user.isEmpty())
					user = ctx.getUserId();
				comments.insert(Table.row(DATA_ID, o.getDataId(), TEXT, Rows.object(statement, TEXT), USER_ID, user, FULL_NAME,
						fullName(store, user), TIME, store.nextTimestamp()));
				setHasComments(store, o, ctx.getUserId());
				return true;
			}
			case UPDATE:
				if (comments.update(key(statement), Table.row(TEXT, Rows.object(statement, TEXT))) == 0)
					ctx.fail("The comment does not exist (any more).");
				return true;
			case DELETE:
			{
				Map<String, String> key = key(statement);
				if (comments.delete(key) == 0)
				{
					ctx.fail("The comment does not exist (any more).");
					return true;
				}
				StoredObject o = store.get(key.get(DATA_ID));
				if (o != null)
					setHasComments(store, o, ctx.getUserId());
				return true;
			}
			default:
				return false;
		}
	}

	/** Where data id, user id and comment time: one comment. */
	private static Map<String, String> key(MapleStatement statement)
	{
		return Table.row(DATA_ID, Rows.where(statement, DATA_ID, ""), USER_ID, Rows.where(statement, USER_ID, ""), TIME,
				Rows.where(statement, TIME, ""));
	}

	private static void setHasComments(Store store, StoredObject o, String user)
	{
		String has = Boolean.toString(!store.table(COMMENT).select(Table.row(DATA_ID, o.getDataId())).isEmpty());
		if (o.hasField(Repository.STRING_HAS_COMMENTS.getName()) && !has.equals(o.get(Repository.STRING_HAS_COMMENTS.getName())))
		{
			o.set(Repository.STRING_HAS_COMMENTS.getName(), has);
			store.touch(o, true, user);
		}
	}

	/** The user's full name (the root administrator's from the root account). */
	private static String fullName(Store store, String userId)
	{
		StoredObject user = store.get(userId);
		if (user != null && user.hasField(FULL_NAME))
			return user.get(FULL_NAME);
		if (Repository.ROOT_ADMIN_USER_ID.equals(userId))
			return Rows.nz(store.getRootAccount().get("fullName"));
		return "";
	}
}
