// Stand-in for the server (not the product's server): the component behind destination
// com.galdevia.server.Connector, doing the statements on an in-memory store.
package com.galdevia.server;

import com.galdevia.maple.connection.component.MapleComponent;
import com.galdevia.maple.connection.interfaces.MapleServer;
import com.galdevia.maple.connection.mapleProtocol.IMapleProtocol;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.maple.connection.session.MapleSession;
import com.galdevia.maple.server.ServerProtocol;
import com.galdevia.maple.serverManager.ServerManager;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.standin.ReplyStream;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Seed;
import com.galdevia.server.standin.SessionContext;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.handlers.ContentHandler;
import com.galdevia.server.standin.handlers.DataObjectHandler;
import com.galdevia.server.standin.handlers.DataStreamHandler;
import com.galdevia.server.standin.handlers.ExportHandler;
import com.galdevia.server.standin.handlers.ImportHandler;
import com.galdevia.server.standin.handlers.ProjectHandler;
import com.galdevia.server.standin.handlers.ProjectStructureHandler;
import com.galdevia.server.standin.handlers.TranslationMemoryHandler;
import com.galdevia.server.standin.handlers.SessionHandler;
import com.galdevia.server.standin.handlers.ServerAdminHandler;
import com.galdevia.server.standin.handlers.UserRightsHandler;
import com.galdevia.server.standin.handlers.SystemHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses the request (MapleExecution.buildFromXML), walks firstStatement/nextStatement and gives
 * every statement a RESULTSET filled by the first handler that takes it. The request runs under
 * the store's lock and is rolled back when a statement fails. Streamed replies queued by the
 * handlers are sent after the lock is released, and then no EXECUTION is sent.
 */
public class Connector implements MapleComponent
{
	public static final String VERSION = "2.14.143";

	/** Tasks a socket may send before it has logged in. */
	private static final List<String> TASKS_WITHOUT_LOGIN = Arrays.asList(Tasks.GET_VERSION_NUMBER, Tasks.LOGIN,
			Tasks.UPGRADE_CLIENT);

	/** Message id the client takes as "this user has logged in on another client" (it exits). */
	public static final String LOGGED_IN_ELSEWHERE_MESSAGE_ID = "10615";

	private final Store store = new Store();
	private final List<StatementHandler> handlers = new ArrayList<StatementHandler>();
	private final Map<String, SessionContext> sessions = new ConcurrentHashMap<String, SessionContext>();
	private MapleServer server;

	public Connector()
	{
		// The handlers, most specific first; a statement goes to the first one that takes it.
		// Add a handler class here (one line) to serve more statements.
		handlers.add(new SessionHandler());
		handlers.add(new com.galdevia.server.standin.handlers.PasswordHandler());
		handlers.add(new SystemHandler());
		handlers.add(new ProjectHandler());
		handlers.add(new DataStreamHandler());
		handlers.add(new ContentHandler());
		handlers.add(new UserRightsHandler());
		handlers.add(new ServerAdminHandler());
		handlers.add(new ProjectStructureHandler());
		handlers.add(new TranslationMemoryHandler());
		handlers.add(new ExportHandler());
		handlers.add(new ImportHandler());
		handlers.add(new com.galdevia.server.standin.handlers.HistoryHandler(store)); // records history through the store's change hook
		handlers.add(new com.galdevia.server.standin.handlers.StringFolderHandler());
		handlers.add(new com.galdevia.server.standin.handlers.FindHandler());
		handlers.add(new com.galdevia.server.standin.handlers.CopyHandler());
		handlers.add(new com.galdevia.server.standin.handlers.StringHandler()); // strings and translations: merge, word counts, retranslation
		handlers.add(new com.galdevia.server.standin.handlers.CommentHandler());
		handlers.add(new DataObjectHandler()); // generic data object CRUD: keep it last
	}

	@Override
	public boolean initializeServer(MapleServer server)
	{
		boolean first = this.server == null;
		this.server = server;
		if (!first)
			return true;
		synchronized (store)
		{
			Seed.seed(store, ServerManager.getSetting(ServerManager.ROOT_USER_NAME, "root"),
					ServerManager.getSetting(ServerManager.ROOT_PASSWORD, "root"));
		}
		server.output(MapleOutputter.OUTPUT_INFORMATION, "Connector", "Store seeded; root user name '"
				+ store.getRootAccount().get("userName") + "'.");
		return true;
	}

	@Override
	public String invoke(IMapleProtocol protocol, MapleServer server)
	{
		MapleExecution execution = new MapleExecution();
		if (!execution.buildFromXML(protocol.getMessage()))
		{
			server.output(MapleOutputter.OUTPUT_WARNING, "Connector", "Request is no valid EXECUTION.");
			return new MapleExecution().toString(true);
		}
		byte[] attachment = protocol instanceof ServerProtocol ? ((ServerProtocol) protocol).getReceivedAttachment()
				: protocol.getRawAttachmentData();
		ReplyStream stream = new ReplyStream(protocol, protocol.getHeaderId());
		RequestContext ctx = new RequestContext(server, session(server), attachment, stream);
		String reply;
		synchronized (store)
		{
			reply = process(execution, ctx);
		}
		if (!ctx.isFailed() && stream.isUsed())
		{
			stream.flush();
			return null;
		}
		return reply;
	}

	private String process(MapleExecution execution, RequestContext ctx)
	{
		SessionContext session = ctx.getSession();
		store.begin();
		boolean superseded = session.isSuperseded(store) && !contains(execution, Tasks.LOGIN);
		for (MapleStatement statement = execution.firstStatement(); statement != null; statement = execution.nextStatement())
		{
			MapleResultset resultset = statement.createResultset();
			ctx.setResultset(resultset);
			ctx.setRequestDatasets(statement.getDatasets()); // e.g. the rows of ImportTranslations
			statement.setDatasets(null); // the reply must not echo request datasets
			if (ctx.isFailed())
				continue;
			if (superseded && !Tasks.LOGOUT.equals(statement.getTaskName()))
			{
				ctx.fail(LOGGED_IN_ELSEWHERE_MESSAGE_ID, MapleResultset.ResultMessage.TYPE_INFORMATION,
						"The user has logged in on another client.");
				continue;
			}
			if (!session.isLoggedIn() && !isTask(statement, TASKS_WITHOUT_LOGIN))
			{
				ctx.fail("Not logged in: " + describe(statement) + " was refused.");
				continue;
			}
			boolean handled = false;
			try
			{
				for (StatementHandler handler : handlers)
				{
					if (handler.handle(statement, ctx, store))
					{
						handled = true;
						break;
					}
				}
				if (!handled)
				{
					server.output(MapleOutputter.OUTPUT_WARNING, "Connector", "Not supported: " + describe(statement));
					ctx.fail("The server does not support " + describe(statement) + " (yet).");
				}
			}
			catch (RuntimeException e)
			{
				server.output(MapleOutputter.OUTPUT_EXCEPTION, "Connector", describe(statement) + " failed: " + e);
				if (server.isDebugMode())
					e.printStackTrace();
				ctx.fail("Server error in " + describe(statement) + ": " + e.getMessage());
			}
		}
		if (ctx.isFailed())
			store.rollback();
		else
			store.commit();
		execution.setCommitted(!ctx.isFailed());
		return execution.toString(true);
	}

	private SessionContext session(MapleServer server)
	{
		String sessionId = server.getSessionId();
		SessionContext session = sessions.get(sessionId);
		if (session == null)
		{
			MapleSession mapleSession = server.getSessions().get(sessionId);
			session = new SessionContext(mapleSession != null ? mapleSession : new MapleSession(sessionId));
			sessions.keySet().retainAll(server.getSessions().keySet()); // forget closed sockets
			sessions.put(sessionId, session);
		}
		return session;
	}

	private static boolean contains(MapleExecution execution, String taskName)
	{
		for (MapleStatement statement : execution.getStatements())
		{
			if (taskName.equals(statement.getTaskName()))
				return true;
		}
		return false;
	}

	private static boolean isTask(MapleStatement statement, List<String> taskNames)
	{
		return statement.getStatementType() == MapleStatement.StatementTypes.TASK && taskNames.contains(statement.getTaskName());
	}

	public static String describe(MapleStatement statement)
	{
		if (statement.getStatementType() == MapleStatement.StatementTypes.TASK)
			return "TASK " + statement.getTaskName() + " (" + statement.getObjectName() + ")";
		return statement.getStatementType().getName() + " " + statement.getObjectName();
	}

	@Override
	public String getVersion()
	{
		return VERSION;
	}

	@Override
	public void refreshSettings()
	{
		ServerManager.reloadSettings();
		synchronized (store)
		{
			Seed.seedRootAccount(store, ServerManager.getSetting(ServerManager.ROOT_USER_NAME, "root"),
					ServerManager.getSetting(ServerManager.ROOT_PASSWORD, "root"));
		}
	}
}
