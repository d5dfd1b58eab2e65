// Stand-in for the server (not the product's server): a MAPLE socket server on 127.0.0.1 that
// hands the statements to com.galdevia.server.Connector (in-memory store).
package com.galdevia.maple.server;

import com.galdevia.maple.Daemon;
import com.galdevia.maple.connection.MapleConnection;
import com.galdevia.maple.connection.component.MapleComponent;
import com.galdevia.maple.connection.interfaces.MapleServer;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.maple.connection.session.MapleMessageStatistics;
import com.galdevia.maple.connection.session.MapleSession;
import com.galdevia.server.Connector;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 (port from the constructor; "" gives 5070, "0" a free port), one thread
 * per socket. Each request is read with MapleProtocol (any Message-Encrypted/Compressed flags),
 * destination MapleKeepAlive is answered at once, other destinations go to the registered
 * component (com.galdevia.server.Connector), and replies carry the request's Id. Replies are sent
 * plain, which makes the client's later requests plain too. The log is kept in memory (capped)
 * and printed on stdout.
 */
public class Server implements MapleServer
{
	public static final int STATUS_NOT_STARTED = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_STOPPING = 2;
	public static final int STATUS_STOPPED = 3;
	public static final String DEFAULT_PORT = "5070";
	private static final int MAX_LOG_LENGTH = 1000000;

	private final String serverName;
	private final String port;
	private final String dbHost;
	private final String dbPort;
	private final String dbName;
	private final String dbUser;
	private final String dbPass;
	private final String ldapProviderURL;
	private final String workingDirectory;
	private final String ldapBindDN;
	private final MapleOutputter outputter;
	private final Map<String, MapleComponent> components = new ConcurrentHashMap<String, MapleComponent>();
	private final Map<String, MapleSession> sessions = new ConcurrentHashMap<String, MapleSession>();
	private final Map<String, Boolean> sessionValid = new ConcurrentHashMap<String, Boolean>();
	private final Map<String, MapleMessageStatistics> messageStatistics = new ConcurrentHashMap<String, MapleMessageStatistics>();
	private final ThreadLocal<MapleSession> currentSession = new ThreadLocal<MapleSession>();
	private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
	private final StringBuilder log = new StringBuilder();
	private String[] backupSchedule = new String[0];
	private volatile int status = STATUS_NOT_STARTED;
	private ServerSocket serverSocket;

	/**
	 * The arguments in the order ApplicationEngine.startLocalMapleServer passes them. The database
	 * and LDAP values are kept for the getters only (the stand-in holds its data in memory; the
	 * connection pool and server id are not needed).
	 */
	public Server(String serverId, String serverName, DatabaseConnectionPool connectionPool, String port, String dbHost,
			String dbPort, String dbName, String dbUser, String dbPass, String ldapProviderURL, boolean localServer,
			String workingDirectory, boolean backupOnStart, boolean ldapEnabled, String ldapBindDN, MapleOutputter outputter)
	{
		this.serverName = serverName == null ? "MapleServer" : serverName;
		this.port = port == null || port.trim().isEmpty() ? DEFAULT_PORT : port.trim();
		this.dbHost = dbHost;
		this.dbPort = dbPort;
		this.dbName = dbName;
		this.dbUser = dbUser;
		this.dbPass = dbPass;
		this.ldapProviderURL = ldapProviderURL;
		this.workingDirectory = workingDirectory;
		this.ldapBindDN = ldapBindDN;
		this.outputter = outputter;
		Connector connector = new Connector();
		components.put(Connector.class.getName(), connector);
	}

	/** Binds 127.0.0.1:port and starts accepting; the status is 1 when this returns normally, 3 if binding failed. */
	public synchronized void startServer()
	{
		if (status == STATUS_RUNNING)
			return;
		try
		{
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), StringUtility.stringToInteger(port)));
		}
		catch (IOException e)
		{
			output(MapleOutputter.OUTPUT_EXCEPTION, serverName, "Cannot listen on 127.0.0.1:" + port + ": " + e.getMessage());
			status = STATUS_STOPPED;
			return;
		}
		for (MapleComponent component : components.values())
			component.initializeServer(this);
		status = STATUS_RUNNING;
		output(MapleOutputter.OUTPUT_INFORMATION, serverName, "Stand-in server listening on 127.0.0.1:" + serverSocket.getLocalPort() + ".");
		Thread acceptThread = new Thread(this::acceptConnections, serverName + "-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** Closes the listening socket and every client socket; the status is 3 when this returns. */
	public synchronized void stopServer()
	{
		if (status != STATUS_RUNNING)
		{
			status = STATUS_STOPPED;
			return;
		}
		status = STATUS_STOPPING;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
		synchronized (sockets)
		{
			for (Socket socket : sockets)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		status = STATUS_STOPPED;
		output(MapleOutputter.OUTPUT_INFORMATION, serverName, "Stand-in server stopped.");
	}

	@Override
	public int getServerStatus()
	{
		return status;
	}

	private void acceptConnections()
	{
		while (status == STATUS_RUNNING)
		{
			try
			{
				Socket socket = serverSocket.accept();
				sockets.add(socket);
				Thread thread = new Thread(() -> serve(socket), serverName + "-session");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (status == STATUS_RUNNING)
					output(MapleOutputter.OUTPUT_ERROR, serverName, "Accept failed: " + e.getMessage());
			}
		}
	}

	private void serve(Socket socket)
	{
		MapleSession session = new MapleSession(StringUtility.generateGUID());
		session.setRemoteIP(socket.getInetAddress().getHostAddress());
		session.setSessionThreadId(Thread.currentThread().getId());
		sessions.put(session.getSessionId(), session);
		currentSession.set(session);
		ServerProtocol protocol = new ServerProtocol(socket, new MapleOutputter() {
			@Override
			public synchronized void output(int type, String source, String messageText)
			{
				Server.this.output(type, source, messageText);
			}
		}, isDebugMode());
		try
		{
			protocol.connect();
			while (status == STATUS_RUNNING && protocol.receiveRequest())
			{
				String id = protocol.getHeaderId();
				String destination = protocol.getHeaderDestination();
				String reply;
				if (MapleConnection.MAPLE_KEEP_ALIVE_CALL.equals(destination))
				{
					MapleExecution keepAlive = new MapleExecution();
					keepAlive.setCommitted(true);
					reply = keepAlive.toString(true);
				}
				else
				{
					MapleComponent component = components.get(destination);
					if (component == null)
					{
						output(MapleOutputter.OUTPUT_WARNING, serverName, "No component for destination '" + destination + "'.");
						reply = new MapleExecution().toString(true);
					}
					else
					{
						setMessageStats(destination, session.getUserName(), false);
						reply = component.invoke(protocol, this);
					}
				}
				if (reply != null && !protocol.sendText(id, reply))
					break;
			}
		}
		catch (RuntimeException e)
		{
			output(MapleOutputter.OUTPUT_EXCEPTION, serverName, "Session ended by an error: " + e);
		}
		finally
		{
			protocol.disconnect();
			sockets.remove(socket);
			sessions.remove(session.getSessionId());
			sessionValid.remove(session.getSessionId());
			currentSession.remove();
		}
	}

	// ------------------------------------------------------------------ MapleServer

	@Override
	public void output(int errorLevel, String source, String text)
	{
		if (errorLevel == MapleOutputter.OUTPUT_DEBUG && !isDebugMode())
			return;
		String[] levels = { "DEBUG", "INFO", "WARNING", "ERROR", "EXCEPTION" };
		String level = errorLevel >= 0 && errorLevel < levels.length ? levels[errorLevel] : Integer.toString(errorLevel);
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + level + "] " + source + ": " + text;
		synchronized (log)
		{
			log.append(line).append("\n");
			if (log.length() > MAX_LOG_LENGTH)
				log.delete(0, log.length() - MAX_LOG_LENGTH / 2);
		}
		System.out.println(line);
		if (outputter != null && errorLevel >= MapleOutputter.OUTPUT_WARNING)
			outputter.output(errorLevel, source, text);
	}

	@Override
	public String getLogText()
	{
		synchronized (log)
		{
			return log.toString();
		}
	}

	/** No database: the stand-in keeps its data in memory. */
	@Override
	public Connection getDatabaseConnection()
	{
		return null;
	}

	@Override
	public void releaseResources()
	{
	}

	@Override
	public String getSessionId()
	{
		MapleSession session = currentSession.get();
		return session == null ? "" : session.getSessionId();
	}

	@Override
	public String getAssociatedSessionId()
	{
		MapleSession session = currentSession.get();
		return session == null ? "" : session.getAssociatedSessionId();
	}

	@Override
	public void setAssociatedSessionId(String sessionId)
	{
		MapleSession session = currentSession.get();
		if (session != null)
			session.setAssociatedSessionId(sessionId);
	}

	@Override
	public Map<String, MapleSession> getSessions()
	{
		return sessions;
	}

	@Override
	public void restoreDatabase(String fileName)
	{
		output(MapleOutputter.OUTPUT_WARNING, serverName, "Restore of '" + fileName + "' refused: the stand-in has no database.");
	}

	@Override
	public boolean backupDatabase(boolean compress, boolean newBackupFile)
	{
		output(MapleOutputter.OUTPUT_WARNING, serverName, "Backup refused: the stand-in has no database.");
		return false;
	}

	@Override
	public void scheduleDatabaseBackup(int hourOfDay, int minute, int dayOfWeekOrMonth, String weekMonthYear, String backupDir,
			Integer backupCount, String backupFormat, Boolean backupEnable)
	{
		backupSchedule = new String[] { Integer.toString(hourOfDay), Integer.toString(minute), Integer.toString(dayOfWeekOrMonth),
				weekMonthYear, backupDir, String.valueOf(backupCount), backupFormat, String.valueOf(backupEnable) };
	}

	@Override
	public String[] getBackupSchedule()
	{
		return backupSchedule.clone();
	}

	@Override
	public String getDbName() { return dbName; }
	@Override
	public String getDbHost() { return dbHost; }
	@Override
	public String getDbPort() { return dbPort; }
	@Override
	public String getDbUser() { return dbUser; }
	@Override
	public String getDbPass() { return dbPass; }

	@Override
	public String getWorkingDirectory()
	{
		return workingDirectory;
	}

	@Override
	public boolean isUserForSessionValid()
	{
		return sessionValid.getOrDefault(getSessionId(), true);
	}

	@Override
	public void setUserForSessionValid(boolean valid)
	{
		sessionValid.put(getSessionId(), valid);
	}

	@Override
	public boolean isDebugMode()
	{
		return Daemon.isDebugMode();
	}

	@Override
	public String getLDAP_providerURL() { return ldapProviderURL; }
	@Override
	public String getLDAP_securityPrincipal() { return ""; }
	@Override
	public String getLDAP_bindDN() { return ldapBindDN; }
	@Override
	public String getLDAP_bindCredentials() { return ""; }

	@Override
	public void setMessageStats(String messageType, String userName, boolean isAPIMessage)
	{
		MapleMessageStatistics statistics = messageStatistics.computeIfAbsent(messageType, k -> {
			MapleMessageStatistics s = new MapleMessageStatistics();
			s.messageName = k;
			return s;
		});
		synchronized (statistics)
		{
			statistics.count++;
			statistics.lastMessageTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			statistics.lastUser = userName;
			statistics.apiMessage = isAPIMessage;
		}
	}

	@Override
	public Map<String, MapleMessageStatistics> getMessageStatistics()
	{
		return messageStatistics;
	}
}
