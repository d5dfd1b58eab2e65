// Stand-in for the server (not the product's server): starts and stops stand-in servers, inside the
// client (local mode) or alone (main).
package com.galdevia.maple;

import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.maple.server.DatabaseConnectionPool;
import com.galdevia.maple.server.Server;
import com.galdevia.maple.serverManager.ServerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the servers started in this process. main starts one alone on 127.0.0.1:
 * java ... com.galdevia.maple.Daemon [port] (port default: setting "port", else 5070).
 */
public class Daemon
{
	private static final List<Server> servers = new ArrayList<Server>();
	private static boolean redirectOutAndErrStreams = false;
	private static boolean debugMode = false;
	private static PrintStream logStream;

	public static void main(String[] args) throws InterruptedException
	{
		ServerManager.initialize(null, false);
		String port = args.length > 0 ? args[0] : ServerManager.getSetting(ServerManager.PORT, Server.DEFAULT_PORT);
		setDebugMode(Boolean.getBoolean("maple.debug"));
		initialize(false);
		Server server = new Server(null, "MapleServer", new DatabaseConnectionPool("", "", "127.0.0.1", ""), port, "127.0.0.1", "", "", "", "",
				null, false, System.getProperty("user.dir"), false, false, "", new MapleOutputter());
		addServer(server);
		server.startServer();
		if (server.getServerStatus() != Server.STATUS_RUNNING)
			System.exit(1);
		synchronized (Daemon.class)
		{
			while (server.getServerStatus() == Server.STATUS_RUNNING)
				Daemon.class.wait(1000);
		}
	}

	/** When set before initialize, stdout and stderr go to maple-daemon.log in the working directory. */
	public static synchronized void setRedirectOutAndErrStreams(boolean redirect)
	{
		redirectOutAndErrStreams = redirect;
	}

	/**
	 * Prepares the daemon. Embedded (inside another application, e.g. the client's local mode)
	 * the embedding application stops the servers through finnish; alone, a shutdown hook does.
	 */
	public static synchronized void initialize(boolean embedded)
	{
		if (redirectOutAndErrStreams && logStream == null)
		{
			try
			{
				logStream = new PrintStream(new FileOutputStream("maple-daemon.log", true), true, "UTF-8");
				System.setOut(logStream);
				System.setErr(logStream);
			}
			catch (IOException e)
			{
				System.err.println("Daemon: cannot redirect the output: " + e.getMessage());
			}
		}
		if (!embedded)
			Runtime.getRuntime().addShutdownHook(new Thread(Daemon::finnish));
	}

	public static synchronized void setDebugMode(boolean debug)
	{
		debugMode = debug;
	}

	public static synchronized boolean isDebugMode()
	{
		return debugMode;
	}

	public static synchronized void addServer(Server server)
	{
		servers.add(server);
	}

	/** Stops every server still running and forgets them. */
	public static synchronized void finnish()
	{
		for (Server server : servers)
			server.stopServer();
		servers.clear();
		if (logStream != null)
			logStream.flush();
	}
}
