/*
 * Wraps one MySQL JDBC connection and keeps the URL and credentials so it can reconnect by itself.
 * connect must run first to store them. getConnection then reopens the link when it is missing or
 * closed, and selects a catalog on each call. A free flag and a thread ID let callers mark the
 * wrapper as taken and release it again.
 */
package com.galdevia.maple.connection.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseConnection
{
    private Connection dbConnection = null;
	private long threadID;
	private boolean free = true;
	private String connectionString;
	private String userName;
	private String password;
    
	public boolean connect(String userName, String password, String host, String port)
	{
		connectionString = new StringBuilder().append("jdbc:mysql://").append(host).append(":").append(port).append("?useServerPrepStmts=true").toString();
		this.userName = userName;
		this.password = password;
		
		return connectToDB();
	}
	
    private boolean connectToDB() 
    {
        try 
        { 
            Class.forName("com.mysql.jdbc.Driver").newInstance(); 
            dbConnection = DriverManager.getConnection(connectionString, userName, password);
            return true;
        } 
        catch (Exception e) 
        { 
         	// A failure is only printed with a timestamp; callers learn of it through the false
         	// return.
         	System.err.println(new StringBuilder().append(getCurrentTime()).append(" Cannot connect to database server").toString());
	   }
        return false;
    }
    
    private String getCurrentTime()
    {
    	SimpleDateFormat f = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    	return f.format(new Date());
    }

    public Connection getConnection(String databaseName)
    {
    	try
    	{
    	    if (dbConnection == null) 
    	    { 
    	        if (!connectToDB()) 
    	            return null; 
    	    }
    	    
    	    try
    	    {
        	    // A failure here is ignored, so a broken connection still reaches the isClosed
        	    // check below.
        	    dbConnection.setAutoCommit(true);
    	    } 
    	    catch (SQLException e) 
    	    {
            }
    	    
    	    if (dbConnection.isClosed()) 
    	    { 
    	        if (!connectToDB()) 
    	            dbConnection = null;
    	    } 

    	    // An empty name keeps the current catalog.
    	    if ((dbConnection != null) && (!"".equals(databaseName))) 
    	    {
    	        dbConnection.setCatalog(databaseName);
    	    }
    	}
    	catch (SQLException e) {
    		e.printStackTrace();
    		return null;
    	}
    	
        // Null when reconnecting fails; after an SQLException the trace is printed and null is
        // returned.
        return dbConnection;
    }
    
    public void close()
    {
        if (dbConnection != null)
        {
            try
            {
                dbConnection.close();
            }
            catch (Exception e)
            {
            }
        }
    }
    
    public boolean isFree()
	{
		return free;
	}

	public void setUsedByThreadID(Long threadID)
	{
		this.threadID = threadID;
		free = false;
	}

	public long getUsedByThreadID()
	{
		return threadID;
	}

	public void free()
	{
		// Thread ID -1 marks that no thread owns the wrapper.
		threadID = -1;
		free = true;
	}
}
