// Stand-in for the server (not the product's server): the stand-in keeps its data in memory, so
// this pool only records where a database would be.
package com.galdevia.maple.server;

/**
 * Database account and address as ApplicationEngine.startLocalMapleServer passes them (user,
 * password, host, port). No connection is ever opened.
 */
public class DatabaseConnectionPool
{
	private final String user;
	private final String password;
	private final String host;
	private final String port;

	public DatabaseConnectionPool(String user, String password, String host, String port)
	{
		this.user = user;
		this.password = password;
		this.host = host;
		this.port = port;
	}

	@Override
	public String toString()
	{
		return "DatabaseConnectionPool[" + user + "@" + host + ":" + port + (password == null || password.isEmpty() ? "" : ", password set") + "]";
	}
}
