package com.galdevia.maple.connection;

import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.maple.connection.outputter.MapleOutputter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

/**
 * <code>HTTP</code> <code>MapleConnection</code> class.
 * 
 * 
 */
public class MapleHTTPConnection extends MapleConnection {

	/**
	 * Connection variables
	 */
	boolean connected = false;
	private String headerMessageEncrypted = "true";
	private String headerMessageCompressed = "true";
	private String headerSessionId;
	private String headerAttachmentType = "";
	private Integer headerAttachmentLength = 0;

	// In/Out vars
	private String requestMessage;
	private byte[] responseMessage;
	private byte[] attachmentData = null;
	private BufferedInputStream attachmentStream = null;

	public MapleHTTPConnection(String host, int port, String defaultDestination, String httpSessionId,
			boolean debugMode, MapleOutputter outputter) {
		super(host, port,defaultDestination, debugMode, outputter);
		// Overrides the protocol default. Over HTTP this value is only used as the connect
		// timeout, never as a read timeout.
		connectionTimeOut = 60000;
		headerSessionId = httpSessionId;
	}

	public void setTimeOut(int timeOut) {
		connectionTimeOut = timeOut;
	}

	/**
	 * Returns the connection status
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Marks the connection as connected. Each send opens its own HTTP request.
	 * 
	 */
	public boolean connect() {
		connected = true;
		return true;
	}

	public void disconnect() {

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
	 * @param id
	 * @return true if a response was received
	 */
	public boolean send(String text, byte[] attachmentData, Integer attachmentLength, String id) {
		return send(defaultDestination, text, attachmentData, attachmentLength, id);
	}

	/**
	 * Sends data to the host/port specified to class constructor.
	 * 
	 * @param destination
	 *            Not used by the HTTP connection.
	 * @param text
	 * @param attachmentData
	 *            Attachment data. Must be <code>byte</code> array or
	 *            <code>InputStream</code>
	 * @param attachmentLength
	 *            Attachment data length. The length must be given if the
	 *            attachment is a stream.
	 * @return true if a response was received
	 */
	public boolean send(String destination, String text, Object attachmentData, Integer attachmentLength, String id) {
		boolean result = false;

		// Store request data:
		requestMessage = text;
		responseMessage = null;

		// requestMessage and responseMessage are reset before this check, so after a refused send
		// getMessage returns null.
		if (!connected)
			return false;

		// Reset attachment:
		if (attachmentData == null) {
			this.attachmentData = null;
			this.attachmentStream = null;
			// A null length means no Attachment-* headers are sent and no attachment body is
			// written.
			headerAttachmentLength = null;
			headerAttachmentType = "";
		}
		// Attachment is binary <code>byte[]</code> data:
		else if (attachmentData instanceof byte[]) {
			this.attachmentData = (byte[]) attachmentData;
			this.attachmentStream = null;
			// If a byte[] is passed with a null length, its data is neither announced nor written.
			headerAttachmentLength = attachmentLength;
			headerAttachmentType = "binary";
		}
		// Attachment is <code>InputStream</code>:
		else if (attachmentData instanceof InputStream) {
			this.attachmentData = null;
			this.attachmentStream = new BufferedInputStream((InputStream) attachmentData);
			headerAttachmentType = "stream";
			headerAttachmentLength = attachmentLength;
		}

		DataOutputStream out = null;
		URLConnection urlConn = null;

		// Send request:
		try {
			// URL:
			URL urlObject = new URL("http://" + host + ":" + port + "/api/v1");

			// Establish Connection:
			urlConn = urlObject.openConnection();

			// Read the response
			urlConn.setDoInput(true);

			// Set doOutput when we have a message to send
			if (requestMessage != null)
				urlConn.setDoOutput(true);
			else
				urlConn.setDoOutput(false);

			// Don't use a cached copy.
			urlConn.setUseCaches(false);

			// Sets the connection timeout:
			urlConn.setConnectTimeout(connectionTimeOut);

			String contentType = "application/xml";

			// Session and message format headers:
			urlConn.setRequestProperty("Session-Id", headerSessionId);
			urlConn.setRequestProperty("Message-Encrypted", headerMessageEncrypted);
			urlConn.setRequestProperty("Message-Compressed", headerMessageCompressed);

			// Attachment headers go out only when a length is known, even if the attachment itself
			// is present.
			if (headerAttachmentLength != null) {
				urlConn.setRequestProperty("Attachment-Type", headerAttachmentType);
				urlConn.setRequestProperty("Attachment-Length", headerAttachmentLength + "");
			}

			// The attachment body is written only inside this block, so an attachment sent with a
			// null text is dropped.
			if (requestMessage != null) {
				// Package the request:
				byte[] dataToSend = requestMessage.getBytes("UTF8");

				// Compression
				if (headerMessageCompressed != null && headerMessageCompressed.equalsIgnoreCase("true")) {
					// Compression runs before encryption. The response path undoes them in reverse
					// order: decrypt, then uncompress.
					dataToSend = MapleProtocol.compress(dataToSend);
					contentType = "application/octet-stream";
				}

				// Encryption
				if (headerMessageEncrypted != null && (headerMessageEncrypted.equalsIgnoreCase("true") || headerMessageEncrypted.equalsIgnoreCase("console"))) {
					dataToSend = MapleProtocol.encrypt(dataToSend, headerMessageEncrypted, null);
					contentType = "application/octet-stream";
				}

				// Set number of bytes of post data.
				urlConn.setRequestProperty("Message-Length", dataToSend.length + "");

				// Set the content type we're POSTing.
				urlConn.setRequestProperty("Content-Type", contentType);

				// Send the request data
				out = new DataOutputStream(urlConn.getOutputStream());

				// Write the encrpted and compressed data:
				out.write(dataToSend);

				// We must now sent the attachment
				if (headerAttachmentLength != null) {
					// From stream:
					if (this.attachmentData == null) {
						// The stream is sent in chunks of up to 8192 bytes until the announced
						// length is reached. For example, 20000 bytes gives 8192, 8192, then 3616
						// when each read fills the buffer. Each chunk is encrypted with the
						// message encryption setting before it is written.
						byte[] buffer = new byte[8192];
						int len = 0;
						int bytesSent = 0;

						while (bytesSent < headerAttachmentLength) {
							// Read data from stream:
							len = this.attachmentStream.read(buffer, 0, Math.min(buffer.length, headerAttachmentLength - bytesSent));
							if (len <= 0)
								break;

							// Encrypt data:
							buffer = MapleProtocol.encrypt(buffer, headerMessageEncrypted, len);

							// Write buffer:
							out.write(buffer, 0, len);
							bytesSent += len;
						}
					}
					// From data
					else {
						out.write(this.attachmentData);
					}
				}
			}

		} catch (Exception e) {
			// Communication error:
			System.err.println("MapleHTTPConnection.send: Faild to send data. Reason: " + e.getMessage());
			return false;
		} finally {
			// Clean up:
			if (out != null) {
				try {
					out.flush();
					out.close();

				} catch (IOException ex1) {
				}
			}
			// Clean up attachment in/out streams:
			if (this.attachmentStream != null) {
				try {
					// Closing the BufferedInputStream wrapper also closes the caller's
					// InputStream.
					this.attachmentStream.close();
					this.attachmentStream = null;
				} catch (Exception e) {
				}
			}
			// Runs after every send, so getRawAttachmentData returns null once send has returned.
			this.attachmentData = null;
		}

		// Get response:
		DataInputStream in = null;
		try {
			// Read the response
			in = new DataInputStream(urlConn.getInputStream());

			String contentLength = urlConn.getHeaderField("Content-Length");
			// With no Content-Length, the body is read until end of stream. With a present but
			// unparsable or zero length, responseMessage stays null.
			if (contentLength == null) {
				// Use buffer and copy the data:
				ByteArrayOutputStream outs = new ByteArrayOutputStream();

				byte[] buf = new byte[8192];
				int numRead = 0;
				while ((numRead = in.read(buf)) != -1) {
					outs.write(buf, 0, numRead);
				}
				this.responseMessage = outs.toByteArray();
				outs.close();
			} else {
				int len = 0;
				try {
					len = Integer.parseInt(contentLength);
				} catch (Exception e) {
					len = 0;
				}

				// Get the data:
				if (len > 0) {
					this.responseMessage = new byte[len];
					in.readFully(this.responseMessage);
				}
			}

			// Get the headers:
			headerMessageEncrypted = urlConn.getHeaderField("Message-Encrypted");
			// Both response headers overwrite the fields that are sent as request headers. The
			// next send therefore compresses and encrypts according to the server's last reply.
			headerMessageCompressed = urlConn.getHeaderField("Message-Compressed");

			// Decrypt and decompress:
			if (headerMessageEncrypted.equalsIgnoreCase("true") || headerMessageEncrypted.equalsIgnoreCase("console")) {
				this.responseMessage = MapleProtocol.decrypt(this.responseMessage, headerMessageEncrypted, null);
			}

			if (headerMessageCompressed.equalsIgnoreCase("true"))
				this.responseMessage = MapleProtocol.uncompress(this.responseMessage);

			// Data recieved, return true:
			result = true;

		} catch (Exception e) {
			// Communication error:
			System.err.println("MapleHTTPConnection.send: Faild to receive data. Reason: " + e.getMessage());
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}

		return result;
	}

	/**
	 * The response is already read by send(), so this always succeeds.
	 * 
	 * @param id
	 * @return always true
	 */
	public boolean receive(String id) {
		// The whole response was already read inside send, so receive has nothing left to fetch.
		return receive(true, id,0);
	}

	/**
	 * The response is already read by send(), so this always succeeds.
	 * 
	 * @param id
	 * @param timeOut
	 *            Not used
	 * @return always true
	 */
	public boolean receive(String id, int timeOut) {
		return receive(true,id,timeOut);
	}

	/**
	 * The response is already read by send(), so this always succeeds.
	 * 
	 * @param readFully
	 *            Not used
	 * @param id
	 * @param timeOut
	 *            Not used
	 * @return always true
	 */
	public boolean receive(boolean readFully, String id, int timeOut) {
		return true;
	}

	/**
	 * Returns the message recieved from the recieve() method
	 */
	public String getMessage() {
		String utf8Message = null;

		if (this.responseMessage != null) {
			try {
				// Java guarantees UTF8 support, so the catch does not run in practice.
				utf8Message = new String(this.responseMessage, "UTF8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return utf8Message;
	}

	/**
	 * Returns the attachment encryption method used when recieving. This is
	 * null if now data has been read. Values: null , Console, False, True
	 */
	public String getEncryptionType() {
		// Before any send this is "true". After a reply it holds the server's Message-Encrypted
		// header.
		return headerMessageEncrypted;
	}

	/**
	 * Returns the raw attachment data. This is null if no data exists.
	 */
	public byte[] getRawAttachmentData() {
		return this.attachmentData;
	}

	/**
	 * Returns the attachment lenght. This is null if no data exists.
	 */
	public Integer getAttachmentLength() {
		// This is the length given with the last request, not a length from the response. It is
		// null after a send without an attachment.
		return this.headerAttachmentLength;
	}

	/**
	 * Streaming is not supported over HTTP; always returns null.
	 */
	public InputStream recieveDataStream(String id, int timeOut) {
		return null;
	}
}
