package com.galdevia.maple.connection;

import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.maple.connection.outputter.MapleOutputter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Connection class for MapleProtocol.
 * 
 * 
 */
public class MapleProtocolConnection extends MapleConnection {

	private MapleProtocol mapleProtocol;
	private Socket socket = null;

	public MapleProtocolConnection(String host, int port,
			String defaultDestination, boolean debugMode, MapleOutputter outputter) {
		super(host, port, defaultDestination, debugMode, outputter);
		connectionTimeOut = MapleProtocol.DEFAULT_SOCKET_TIMEOUT;
	}

	@Override
	public void setConnectionTimeOut(int timeOut) {
		super.setConnectionTimeOut(timeOut);
		// Before the first connect there is no protocol. The stored value is applied at the next
		// connect instead.
		if (mapleProtocol == null)
			return;
		mapleProtocol.setTimeOut(timeOut);
	}

	public boolean isConnected() {
		if (mapleProtocol == null)
			return false;
		return mapleProtocol.isConnected();
	}

	/**
	 * Connects to server.
	 * 
	 * @see com.galdevia.maple.connection.MapleConnection#connect()
	 */
	public boolean connect() {

		try {
			// Reconnecting tears down the previous protocol first and always opens a fresh socket.
			if (mapleProtocol != null)
				mapleProtocol.disconnect();

			// This constructor connects without a connect timeout. connectionTimeOut only reaches
			// the protocol once the socket is open.
			socket = new Socket(host, port); // Connect to the host:port
			mapleProtocol = new MapleProtocol(socket, outputter, isDebugMode);
			mapleProtocol.setDefaultSocketTimeOut(connectionTimeOut);
			mapleProtocol.connect();
			return true;
		} catch (UnknownHostException uhe) {
			System.out.println(getCurrentTime() + " Unknown host: " + host);
			return false;
		} catch (IOException ioe) {
			System.out.println(getCurrentTime() + " Connection failed: "
					+ ioe.getMessage());
			return false;
		}
	}

	public void disconnect() {
		if (mapleProtocol != null)
			mapleProtocol.disconnect();
		// A null socket makes send and receive refuse until connect is called again.
		socket = null;
	}

	/**
	 * Sends data to the host/port specified to class constructor. This method
	 * uses the default destination.
	 * 
	 * @param text
	 * @param attachmentData
	 *            Attachment data. Must be <code>byte</code> array or
	 *            <code>InputStream</code>
	 * @param attachmentLength
	 *            Attachment data length. The length must be given if the
	 *            attachment is a stream.
	 * @return true if the data was sent
	 */
	public boolean send(String text, byte[] attachmentData,
			Integer attachmentLength, String id) {
		return send(defaultDestination,text, attachmentData, attachmentLength, id);
	}

	/**
	 * Sends data to the host/port specified to class constructor.
	 * 
	 * @param destination
	 *            The servlet name that is destination point for message.
	 * @param text
	 * @param attachmentData
	 *            Attachment data. Must be <code>byte</code> array or
	 *            <code>InputStream</code>
	 * @param attachmentLength
	 *            Attachment data length. The length must be given if the
	 *            attachment is a stream.
	 * @return true if the data was sent
	 */
	public boolean send(String destination, String text, Object attachmentData,  Integer attachmentLength,
			String id) {
		boolean result = false;

		// A non-null socket whose protocol reports disconnected falls through and returns false.
		if (socket != null) {
			// Only send when connected
			if (mapleProtocol.isConnected()) {
				// Set destination:
				mapleProtocol.setHeaderDestination(destination);

				// Set text <String>:
				mapleProtocol.setMessage(text, "UTF8");

				// Set attachment:
				if (attachmentData == null) {
					// Unlike the HTTP connection, a missing attachment is still announced here,
					// with length 0 and an empty type.
					mapleProtocol.setHeaderAttachmentLength(0);
					mapleProtocol.setHeaderAttachmentType("");
				} else if (attachmentData instanceof byte[]) {
					// attachmentLength is not used for byte[] attachments.
					mapleProtocol.setAttachment((byte[]) attachmentData);
					mapleProtocol.setHeaderAttachmentType("binary");
				} else if (attachmentData instanceof InputStream) {
					// For a stream, the given length is passed to the protocol alongside the data.
					mapleProtocol.setAttachment(new BufferedInputStream((InputStream)attachmentData), attachmentLength);
					mapleProtocol.setHeaderAttachmentType("stream");
				}

				// Send data:
				result = mapleProtocol.sendData(id);
				return result;
			}
		} else
			return false;

		return result;
	}

	/**
	 * Receive a message and an attachment if one exists. If an attachment
	 * exists and the attachment length header has been set that amount of data
	 * will be read into a temporary buffer. If no header has been received that
	 * data can only be streamed out.
	 * 
	 * @param id
	 */
	public boolean receive(String id) {
		return receive(true,id,0);
	}

	/**
	 * Receive a message and an attachment if one exists. If an attachment
	 * exists and the attachment length header has been set that amount of data
	 * will be read into a temporary buffer. If no header has been received that
	 * data can only be streamed out.
	 * 
	 * @param id
	 * @param timeOut
	 *            A timeout in millis can be set separately to for reading the
	 *            header
	 */
	public boolean receive(String id, int timeOut) {
		return receive(true,id,timeOut);
	}

	/**
	 * Receive a message and an attachment if one exists. If an attachment
	 * exists and the attachment length header has been set that amount of data
	 * will be read into a temporary buffer. If no header has been received that
	 * data can only be streamed out.
	 * 
	 * @param readFully
	 *            If set to true the method will not return until there is data
	 *            to read
	 * @param id
	 * @param timeOut
	 *            A timeout in millis can be set separately to for reading the
	 *            header
	 */
	public boolean receive(boolean readFully, String id, int timeOut) {
		boolean result = false;

		if (socket != null) {
			// Receive data:
			result = mapleProtocol.recieveData(readFully,id,timeOut);
			// A failure is always returned and logged. A success returns true whether or not
			// readFully was set.
			if (!result || readFully) {
				if (result == false)
					System.out.println(getCurrentTime()
							+ " Failed to recieve data from the server.");
				return result;
			} else
				return true;
		} else {
			System.out.println(getCurrentTime()
					+ " Can't recieve since no server is connected.");
			return false;
		}
	}

	/**
	 * Returns the message recieved from the recieve() method
	 */
	public String getMessage() {
		// This and the following getters need a prior connect, since mapleProtocol is null until
		// then.
		return mapleProtocol.getMessage();
	}

	/**
	 * Returns the attachment encryption method used when recieving. This is
	 * null if now data has been read. Values: null , Console, False, True
	 */
	public String getEncryptionType() {
		return mapleProtocol.getHeaderMessageEncrypted();
	}

	/**
	 * Returns the raw attachment data. This is null if no data exists.
	 */
	public byte[] getRawAttachmentData() {
		return mapleProtocol.getRawAttachmentData();
	}

	/**
	 * Returns the attachment lenght. This is null if no data exists.
	 */
	public Integer getAttachmentLength() {
		return mapleProtocol.getHeaderAttachmentLength();
	}

	/**
	 * Returns the attachment data as <code>InputStream</code>. This is null if
	 * no data exists.
	 */
	public InputStream recieveDataStream(String id, int timeOut) {
		return mapleProtocol.recieveDataStream(id, timeOut, true);
	}

	/**
	 * Returns a reference to the MapleProtocol. This method will return null in 
         * sub classes except the MapleProtoclConnection.
	 * 
	 */
	public MapleProtocol getMapleProtocol() {
		return mapleProtocol;
	}
}
