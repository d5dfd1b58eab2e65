// Stand-in for the server (not the product's server): client rights and system languages.
package com.galdevia.server.standin.handlers;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.Seed;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.Table;

import java.util.Map;

/**
 * GET ClientRights (with where clientType: that type's rights; without: all, grouped by client
 * type) and GET/INSERT/UPDATE/DELETE SystemLanguage.
 */
public class SystemHandler implements StatementHandler
{
	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		MapleStatement.StatementTypes type = statement.getStatementType();
		if (Seed.CLIENT_RIGHTS.equals(statement.getObjectName()) && type == MapleStatement.StatementTypes.GET)
		{
			String clientType = Rows.where(statement, Repository.CLIENT_TYPE.getName());
			Map<String, String> where = clientType == null ? null : Table.row(Repository.CLIENT_TYPE.getName(), clientType.trim());
			for (Map<String, String> row : store.table(Seed.CLIENT_RIGHTS).select(where))
			{
				if (clientType == null)
					ctx.result().getDatasets().add(Rows.row(Seed.CLIENT_RIGHTS, row));
				else
					ctx.result().getDatasets().add(Rows.row(Seed.CLIENT_RIGHTS, Repository.CLIENT_RIGHTS_NAME.getName(),
							row.get(Repository.CLIENT_RIGHTS_NAME.getName()), Repository.CLIENT_RIGHTS_IS_ENABLED.getName(),
							row.get(Repository.CLIENT_RIGHTS_IS_ENABLED.getName())));
			}
			return true;
		}
		if (!Seed.SYSTEM_LANGUAGE.equals(statement.getObjectName()))
			return false;

		Table languages = store.table(Seed.SYSTEM_LANGUAGE);
		String lc = Repository.LANGUAGE_CODE.getName();
		String cc = Repository.COUNTRY_CODE.getName();
		String name = Repository.SYSTEM_LANGUAGE_NAME.getName();
		switch (type)
		{
			case GET:
				for (Map<String, String> row : languages.select(null))
					ctx.result().getDatasets().add(Rows.row(Seed.SYSTEM_LANGUAGE, row));
				return true;
			case INSERT:
			{
				Map<String, String> key = Table.row(lc, Rows.object(statement, lc), cc, Rows.object(statement, cc));
				if (languages.selectFirst(key) != null)
				{
					ctx.fail("The system language " + key.get(lc) + "/" + key.get(cc) + " exists already.");
					return true;
				}
				languages.insert(Table.row(lc, key.get(lc), cc, key.get(cc), name, Rows.object(statement, name)));
				return true;
			}
			case UPDATE:
				languages.update(Table.row(lc, Rows.where(statement, lc), cc, Rows.where(statement, cc)),
						Table.row(name, Rows.object(statement, name)));
				return true;
			case DELETE:
				languages.delete(Table.row(lc, Rows.where(statement, lc), cc, Rows.where(statement, cc)));
				return true;
			default:
				return false;
		}
	}
}
