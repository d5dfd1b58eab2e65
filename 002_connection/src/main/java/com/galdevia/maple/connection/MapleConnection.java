package com.galdevia.maple.connection;

import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.maple.connection.outputter.MapleOutputter;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Abstract <code>Socket</code> <code>Connection</code> class.
 * 
 * 
 */
public abstract class MapleConnection {

	/**
	 * Destination ID:s
	 */
	public static final String MAPLE_KEEP_ALIVE_CALL = "MapleKeepAlive";
	public static final String MAPLE_SHUT_DOWN = "MapleShutDown";
	public static final String MAPLE_REFRESH_SETTINGS = "RefreshSettings";
	
	public static final String MAPLE_GET_SERVER_STATISTICS = "GetServerStatistics";
	public static final String MAPLE_GET_LOG = "GetLog";
	public static final String MAPLE_FETCH_LOG_OUTPUT = "FetchLogOutput";
	public static final String MAPLE_SCHEDULE_DB_BACKUP = "ScheduleDatabaseBackup";
	public static final String MAPLE_KILL_SESSION = "KillSession";
	public static final String MAPLE_GET_APPLICATION_VERSION = "GetApplicationVersion";
	public static final String MAPLE_GET_SERVERS = "GetServers";
	
	/**
	 * Connection variables
	 */
	protected String host;
	protected Integer port;
	protected String defaultDestination;
	protected MapleOutputter outputter;

	// In/Out vars

	protected boolean isDebugMode = false;
	/**
	 * Each subclass constructor overwrites this: the HTTP connection uses 60000 ms, the protocol
	 * connection resets it to this same default.
	 */
	protected int connectionTimeOut = MapleProtocol.DEFAULT_SOCKET_TIMEOUT;

	/**
	 * A null outputter is replaced with a new MapleOutputter, so outputter is never null after
	 * construction.
	 */
	public MapleConnection(String host, int port, String defaultDestination,
			boolean debugMode, MapleOutputter outputter) {
		this.host = host;
		this.port = port;
		this.defaultDestination = defaultDestination;
		isDebugMode = debugMode;

		if (outputter == null)
			this.outputter = new MapleOutputter();
		else
			this.outputter = outputter;
	}

	/**
	 * This only stores the value. MapleProtocolConnection overrides it to also push the value to a
	 * live protocol.
	 */
	public void setConnectionTimeOut(int timeOut) {
		connectionTimeOut = timeOut;
	}

	public MapleOutputter getOutputter() {
		return outputter;
	}

	public String getDefaultDestination() {
		return defaultDestination;
	}

	public void setDefaultDestination(String defaultDestination) {
		this.defaultDestination = defaultDestination;
	}

	public abstract boolean isConnected();

	public abstract boolean connect();

	public abstract void disconnect();

	/**
	 * In both subclasses this overload forwards to the other one with defaultDestination.
	 */
	public abstract boolean send(String text, byte[] attachmentData,
			Integer attachmentLength, String id);

	public abstract boolean send(String destination, String text,
			Object attachmentData, Integer attachmentLength, String id);

	/**
	 * Receive a message and an attachment if one exists. If an attachment
	 * exists and the attachment length header has been set that amount of data
	 * will be read into a temporary buffer. If no header has been received that
	 * data can only be streamed out.
	 * 
	 * @param id
	 */
	public abstract boolean receive(String id);

	/**
	 * Receive a message and an attachment if one exists. If an attachment
	 * exists and the attachment length header has been set that amount of data
	 * will be read into a temporary buffer. If no header has been received that
	 * data can only be streamed out.
	 * 
	 * @param id
	 * @param timeOut
	 *            A timeout in millis can be set separately to for reading the
	 *            header. If value is zero the default timeout of the socket
	 *            will be used.
	 */
	public abstract boolean receive(String id, int timeOut);

	/**
	 * Receive a message and an attachment if one exists. If an attachment
	 * exists and the attachment length header has been set that amount of data
	 * will be read into a temporary buffer. If no header has been received that
	 * data can only be streamed out.
	 * 
	 * @param readFully
	 *            If set to true the method will not return until there is data
	 *            ready for read
	 * @param id
	 * @param timeOut
	 *            A timeout in millis can be set separately to for reading the
	 *            header. If value is zero the default timeout of the socket
	 *            will be used.
	 */
	public abstract boolean receive(boolean readFully, String id, int timeOut);

	/**
	 * A new formatter per call means no SimpleDateFormat instance is shared, since that class is
	 * not thread-safe. The result uses the default time zone and a 24-hour clock.
	 */
	protected String getCurrentTime() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(new Date());
	}

	/**
	 * Returns the message recieved from the recieve() method
	 */
	public abstract String getMessage();

	/**
	 * Returns the attachment encryption method used when recieving. This is
	 * null if now data has been read. Values: null , Console, False, True
	 */
	public abstract String getEncryptionType();

	/**
	 * Returns the raw attachment data. This is null if no data exists.
	 */
	public abstract byte[] getRawAttachmentData();

	/**
	 * Returns the attachment lenght. This is null if no data exists.
	 */
	public abstract Integer getAttachmentLength();

	/**
	 * Returns the attachment data as <code>InputStream</code>. This is null if
	 * no data exists.
	 * 
	 * @param id
	 *            Maple id
	 * @param timeOut
	 *            Timeout value
	 */
	public abstract InputStream recieveDataStream(String id, int timeOut);

        /**
	 * Returns a reference to the MapleProtocol. This method will return null in 
         * sub classes except the MapleProtoclConnection.
	 * 
	 */
	public MapleProtocol getMapleProtocol() {
		// Only MapleProtocolConnection overrides this, so callers must handle null for every other
		// connection type.
		return null;
	}
}
