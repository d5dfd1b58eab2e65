package com.galdevia.maple.connection.mapleProtocol;

import com.galdevia.maple.connection.outputter.MapleOutputter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MapleProtocol implements IMapleProtocol {
	/**
	 * Default timeout for sending and receiving of data in milliseconds.
	 **/
	public static int DEFAULT_SOCKET_TIMEOUT = 1200000; // ms
	
	
	public static final String MESSAGE_TYPE_BINARY = "binary";
	public static final String MESSAGE_TYPE_TEXT = "text";
	public static final String MESSAGE_TYPE_STREAM = "stream";
	public static final byte[] MAPLE_END_OF_STREAM = {91, 33, 77, 65, 80, 76, 69, 45, 69, 79, 83, 93}; //"[!MAPLE-EOS]"; 
	public static final String COMPRESS_DEFAULT = "true";

	
	/** Socket send and receive buffer sizes in bytes. */	 
	private static int DEFAULT_SEND_BUFFER_SIZE = 1024 * 64;		
	private static int DEFAULT_RECEIVE_BUFFER_SIZE = 1024 * 64;
	private static String DEFAULT_CHARSET = "UTF8";
	private static final int MAXIMUM_HEADER_SIZE = 1000;
	private static final byte[] MAPLE_HEADER =  {77, 65, 80, 76, 69}; // "MAPLE"
	public static final String ATTACHMENT_TYPE_BINARY = "binary";
	public static final String ATTACHMENT_TYPE_STREAM = "stream";
	public static final String ENCRYPTION_DEFAULT = "true";
	public static final String ENCRYPTION_CONSOLE = "console";
	public static final byte CRYPT_KEY = -86; 
	public static final byte CRYPT_KEY_CONSOLE = 85; 

	private Socket clientSocket;

	private BufferedOutputStream out = null;
	private DataInputStream in = null; 
	private int defaultSocketTimeOut = DEFAULT_SOCKET_TIMEOUT;
	private boolean processReceivedMessage = true;

	private String headerVersion; 
	private String headerClient; 
	private String headerDestination; 
	private String headerDate; 
	private String headerMessageName; 
	private Integer headerMessageLength;  
	private String headerMessageType;
	private String headerMessageCharset; 
	private String headerMessageEncrypted; 
	private String headerMessageCompressed;	 
	private String headerAttachmentType; // Attachment type binary/stream.
	private Integer headerAttachmentLength; // Length in bytes of attachment.
	private String headerId; // identifyer. 
	private Integer headerLength;   // The length of the header in bytes.

	private byte[] rawHeader;
	private byte[] rawMessageData; // Message as sent or to be sent.
	private byte[] rawAttachmentData;
	private BufferedInputStream attachmentStream = null;
	protected InputStream attachmentStreamToReceive = null; 
	private int sentNumBytes;
	private int sentNumBytesUncompressed; 
	private int receivedNumBytes;
	private int receivedNumBytesUncompressed; 
	private int receivedNumAttBytes; 
	private MapleOutputter outputter;
	private boolean connected = false;
	private boolean isDebugMode = false;
	
	
	
	public MapleProtocol(Socket client, MapleOutputter outputter, boolean debugMode) { 
		isDebugMode = debugMode;
		headerMessageCompressed = COMPRESS_DEFAULT;
		headerMessageEncrypted = ENCRYPTION_DEFAULT;
		headerMessageCharset = DEFAULT_CHARSET;
		processReceivedMessage = true;
		
		try{
		    client.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);
		    client.setSendBufferSize(DEFAULT_SEND_BUFFER_SIZE);
		    client.setReceiveBufferSize(DEFAULT_RECEIVE_BUFFER_SIZE);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		this.outputter = outputter;
		
	    clientSocket = client;
		
	    try {
			clientSocket.setKeepAlive(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	
	}
	

	/**
	 * Get the default timeout for sending and receiving of data in milliseconds.
	 * 
	 * @return
	 */
	public int getDefaultSocketTimeOut() {
		return defaultSocketTimeOut;
	}

	
	/**
	 * Set the default timeout for sending and receiving of data in milliseconds.
	 * 
	 * @param defaultSocketTimeOut
	 */
	public void setDefaultSocketTimeOut(int defaultSocketTimeOut) {
		this.defaultSocketTimeOut = defaultSocketTimeOut;
	}

	
	/**
	 * Set socket timeout, number of milliseconds for blocking socket operations. 
	 * 0 = Default Socket Timeout value.
	 *   
	 * @param timeOut
	 */
	public void setTimeOut(int timeOut) {
		if (clientSocket == null) return;
		
		try {
			if (timeOut == 0){
				clientSocket.setSoTimeout(defaultSocketTimeOut);
			} else {
				clientSocket.setSoTimeout(timeOut);
			}
		} catch (SocketException e) {
		}
	}
	
	
	@Override
	protected void finalize() {
		try {
			if (clientSocket != null){
				if (!clientSocket.isClosed()){
					clientSocket.close();
				}
			}
		} catch (IOException e) { 
		}
	}
	
	
	public void clearMessage(){
		headerMessageName = "";
		headerMessageLength = 0;
		headerMessageType = "";
		headerMessageCharset = DEFAULT_CHARSET;
				
	    sentNumBytes = 0;
	    sentNumBytesUncompressed = 0;
	    receivedNumBytes = 0;
	    receivedNumBytesUncompressed = 0;
	    receivedNumAttBytes = 0;
	    
	    rawMessageData = null;
	    
	    clearAttachment();
	}

	
	
	public void clearAttachment(){
		rawAttachmentData = null;
		attachmentStream = null;
		headerAttachmentLength = 0;
		headerAttachmentType = "";
	}

	
	public Integer getHeaderLength() {
		return headerLength;
	}

	
	
	@Override
	public Integer getHeaderAttachmentLength() {
		return headerAttachmentLength;
	}

	@Override
	public void setHeaderAttachmentLength(Integer attachmentLength) {
		headerAttachmentLength = attachmentLength;
	}

	@Override
	public String getHeaderAttachmentType() {
		return headerAttachmentType;
	}

	@Override
	public void setHeaderAttachmentType(String attachmentType) {
		headerAttachmentType = attachmentType;
	}
	
	
	public String getHeaderMessageName() {
 		return headerMessageName;
	}

	
	public void setHeaderMessageName(String messageName) {
		headerMessageName = messageName;
	}
	
	
	public String getHeaderClient() {
 		return headerClient;
	}

	
	public void setHeaderClient(String headerClient) {
		this.headerClient = headerClient;
	}
	
	
	public String getHeaderDestination() {
 		return headerDestination;
	}

	
	@Override
	public void setHeaderDestination(String destination) {
		headerDestination = destination;
	}

	
	public String getHeaderMessageCharset() {
 		return headerMessageCharset;
	}

	
	public void setHeaderMessageCharset(String messageCharset) {
		headerMessageCharset = messageCharset;
	}

	
	public Integer getHeaderMessageLength() {
 		return headerMessageLength;
	}
	

	public void setHeaderMessageLength(Integer messageLength) {
		headerMessageLength = messageLength;
	}

	
	public String getHeaderMessageType() {
 		return headerMessageType;
	}

	
	public void setHeaderMessageType(String messageType) {
		headerMessageType = messageType;
	}

	
	public String getHeaderVersion() {
 		return headerVersion;
	}

	
	public String getHeaderDate() {
 		return headerDate;
	}
	
	
	@Override
	public String getHeaderId() {
 		return headerId;
	}

	
	public void setHeaderId(String id) {
 		headerId = id;
	}

	
	@Override
	public String getHeaderMessageEncrypted() {
		return headerMessageEncrypted;
	}

	
	@Override
	public void setHeaderMessageEncrypted(String encrypted) {
		headerMessageEncrypted = encrypted;
	}

	
	@Override
	public String getHeaderMessageCompressed() {
		return headerMessageCompressed;
	}

	
	@Override
	public void setHeaderMessageCompressed(String compressed) {
		headerMessageCompressed = compressed;
	}


	/**
	 * If set to true (default), then the message is decrypted with 
	 * the value in encrypted header field and uncompressed if needed if the message is received after a call 
	 * to receiveData or one of its overloaded methods.
	 * 
	 * If set to false then the message will not be converted after receipt.
	 * 
	 * @param processReceivedMessage
	 */
	public void setProcessReceivedMessage(boolean processReceivedMessage) {
		this.processReceivedMessage = processReceivedMessage;
	}

	
	
	public byte[] getRawHeaderData() {
 		return rawHeader;
	}


	public byte[] getRawMessageData() {
 		return rawMessageData;
	}
	

	@Override
	public byte[] getRawAttachmentData() {
 		return rawAttachmentData;
	}
			

	@Override
	public void setAttachment(byte[] attachment) {
		rawAttachmentData = attachment;
		attachmentStream = null;
		headerAttachmentType = ATTACHMENT_TYPE_BINARY;
		if (rawAttachmentData != null){
			headerAttachmentLength = rawAttachmentData.length;
		} else {
			headerAttachmentLength = 0;
		}
	}

	
	public void setAttachment(BufferedInputStream attachment, int length) {
		rawAttachmentData = null;
		headerAttachmentLength = length;
		attachmentStream = attachment;
		headerAttachmentType = ATTACHMENT_TYPE_STREAM;
	}


	
	
	/**
	 * This method should only be called after calling {@link #recieveData(boolean, String, int, boolean)} and checking maple header attachment type with {@link #getHeaderAttachmentType()}.
	 * If stream has been used the application must close the receive stream after using it.
	 * @return A buffered stream over the socket's input stream, or null if it could not be opened. 
	 */
	@Override
	public BufferedInputStream getAttachmentReceiveStream() {
		BufferedInputStream attstream = null;
			
		try {
			attstream = new BufferedInputStream(clientSocket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return attstream;
	}
	
	
	
	/**
	 * Returns number of bytes sent through the last method call to sendData.
	 * This value can be used to verify that the send was successful.
	 * @return
	 */
	public int getSentNumBytes(){
		return sentNumBytes;
	}
	
	
	
	/** Returns The number of uncompressed bytes sent with the last call to sendData. */
	public int getSentNumBytesUncompressed(){
		return sentNumBytesUncompressed;
	}
	
	
	
	/** Returns the number of bytes recieved on the last call to MapleProtocol->recieveData(). */
	public int getReceivedNumBytes(){
		return receivedNumBytes;
	}
	
	
	/** Returns the number of uncompressed bytes recieved on the last call to MapleProtocol->recieveData().
	 * This is actually the size of the rawMessageData holding the MAPLE message.
	 */
	public int getReceivedNumBytesUncompressed(){
		return receivedNumBytesUncompressed;
	}
	
	
	/** Returns the number of bytes recieved for the MAPLE attachment on the last call to MapleProtocol->recieveData(). */
	public int getReceivedNumAttBytes(){
		return receivedNumAttBytes;
	}
	
	
	/** Retrieve the current message, decoded with the message charset, or UTF8 if none is set.
	 */
	@Override
	public String getMessage(){
		String messageString = ""; 
				
	    try {
			if (headerMessageCharset.equalsIgnoreCase("")) {
				messageString = new String(rawMessageData, DEFAULT_CHARSET);		
			} else {
				// Change Java standard UTF-8 to MAPLE specification UTF8
				if (headerMessageCharset.equalsIgnoreCase("utf-8")){
					headerMessageCharset = DEFAULT_CHARSET;
				}
				
				if (rawMessageData != null) {
					messageString = new String(rawMessageData, headerMessageCharset);  
				} else {
					messageString = "";
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			    
	    return messageString;
	}
	

	/** Set the MAPLE Message, a string 
	 * 
	 * @param message The message to send
	 * @param charset The charset to encode the String into; falls back to UTF8 if not supported.
	 * @return always true.
	 */
	@Override
	public boolean setMessage(String message, String charset){ 
		
		try {
			rawMessageData = message.getBytes(charset);
		    headerMessageLength = rawMessageData.length;
		    headerMessageCharset = charset;
		    headerMessageType = MESSAGE_TYPE_TEXT;
		} catch (UnsupportedEncodingException e) {
			// Set default.
			setMessage(message, DEFAULT_CHARSET);
		} 
		
		return true; 
	}
	
	
	
	
	/**
	 * Attach to previously established socket connection in constructor.
	 * 
	 * @return true if connected, otherwise false.
	 */
	public boolean connect(){
		
		if (clientSocket == null) {
			return false;
		}
		
		try {
			in = new DataInputStream(clientSocket.getInputStream());
		    out = new BufferedOutputStream(clientSocket.getOutputStream());
		    connected = true;
		    output(MapleOutputter.OUTPUT_DEBUG, "MAPLE Protocol", "Client " + getRemoteAddressName() + " connected.");
		} catch (IOException e) {
			connected = false;
		    return false;
		}
		    
		return true;
	}


	public boolean reconnect(Socket clientSocket) {

		if (clientSocket == null) {
			return false;
		}

		if (this.clientSocket != clientSocket) {
			disconnect();
		}
		this.clientSocket = clientSocket;

		output(MapleOutputter.OUTPUT_DEBUG, "MAPLE Protocol", "Client " + getRemoteAddressName() + " is re-connecting...");

		if (in != null && out != null) {
			connected = clientSocket.isConnected();
			return true;
		}

		return connect();
	}


	/** Close all connections and streams. */
	public boolean disconnect(){
		
		try {
			if (in != null){
				in.close();
			}
			if (out != null){
				out.close();
			}
			in = null;
			out = null;
			if (connected){
				output(MapleOutputter.OUTPUT_DEBUG, "MAPLE Protocol", "Client " + getRemoteAddressName() + " has been disconnected.");
			}
		} catch (Exception e) {
		}
		
		
		try {
			if (!clientSocket.isClosed()){
				clientSocket.shutdownInput();
				clientSocket.shutdownOutput();
				clientSocket.close();
			}
		} catch (Exception e) {
		}
		
		connected = false;
		
		return true;
	}
	
	

	public String getRemoteAddressName(){
		if (clientSocket == null) return "";
		
		SocketAddress socketAddress = clientSocket.getRemoteSocketAddress();
		String remoteAddress = "";
		
		if (socketAddress != null) {
			remoteAddress = socketAddress.toString();
		}		
		
		return remoteAddress;
	}
	
	

	@Override
	public boolean isConnected() {
		if (!clientSocket.isConnected()){
			return false;
		}
		if (clientSocket.isClosed()){
			return false;
		}
		
		return connected;
	}	
	
	
	
/** Recieving of data. Recieve the full data stream including the attachment. The received attachment will be accessible through
 * getRawAttachmentData() method and the message through the getMessage() method. The data received will also be converted and
 * uncompressed 
 */
	public boolean recieveData(String id){
		return recieveData(true, id, 0, true);
	}
	

	
	/** Recieving of data. Recieve the full data stream including the attachment.
	 * For time out use 0 to revert to the default Socket timeout. 
	 */
	public boolean recieveData(String id, int timeOut){
		return recieveData(true, id, timeOut, true);
	}
	


	/** Recieving of data. Use the methods getAttachmentReceiveStream() and getMessage() to access the 
	 * different message parts.   
	 * 
	 * @param readFully If set to false this causes the method to be less strict in its read operations and just 
	 * keeps on trying to read available bytes until 
	 * numBytesToReceive is reached. If false the method will return either with data or 
	 * with and empty array instead of throwing an IOException in a situation where not all requested data could be read. 
	 * @param timeOut Time in milliseconds that it will wait for incoming data from the client, 0 for the default timeout,
	 * and then abort waiting for data.
	 * @param id
	 * @return true if successful reading otherwise false.
	 */
	public boolean recieveData(boolean readFully, String id, int timeOut){
		return recieveData(readFully, id, timeOut, true);
	}
	

	/** Recieving of data. Use the methods getAttachmentReceiveStream() and getMessage() to access the 
	 * different message parts.   
	 * 
	 * @param readFully If set to false this causes the method to be less strict in its read operations and just 
	 * keeps on trying to read available bytes until 
	 * numBytesToReceive is reached. If false the method will return either with data or 
	 * with and empty array instead of throwing an IOException in a situation where not all requested data could be read. 
	 * @param timeOut Time in milliseconds that it will wait for incoming data from the client, 0 for the default timeout,
	 * and then abort waiting for data.
	 * @param id
	 * @param readHeader if false no header is read and the previously received header values are used.
	 * @return true if successful reading otherwise false.
	 */
	public boolean recieveData(boolean readFully, String id, int timeOut, boolean readHeader){

		receivedNumBytes = 0;
		receivedNumAttBytes = 0; 
				
		if (in == null) return false;
		
		setTimeOut(timeOut);
		
		try {
			if (readHeader){
				if (!recieveHeader(id)) {
					disconnect();
					return false;
				}
			}

			byte[] messageData = readBytes(headerMessageLength, readFully);
			
			if (processReceivedMessage){
				if (headerMessageEncrypted.equalsIgnoreCase("true") || headerMessageEncrypted.equalsIgnoreCase(ENCRYPTION_CONSOLE)){
					messageData = MapleProtocol.decrypt(messageData, headerMessageEncrypted, null);
				}
				
				if (headerMessageCompressed.equalsIgnoreCase("true")){
					rawMessageData = MapleProtocol.uncompress(messageData);
				} else {
					rawMessageData = messageData;
				}
			} else {
				rawMessageData = messageData;
			}
			
		    receivedNumBytes = headerMessageLength; 
		    receivedNumBytesUncompressed = rawMessageData.length; 
		    headerMessageLength = rawMessageData.length;
		    
		    // Receive attachment, if any.
		    rawAttachmentData = null;
		    attachmentStream = null;
		    
		    if (headerAttachmentLength != 0){
		    	
		    	if (headerAttachmentType.equals(ATTACHMENT_TYPE_BINARY)){
		    		rawAttachmentData = readBytes(headerAttachmentLength, readFully);
		    		
		    		rawAttachmentData = MapleProtocol.decrypt(rawAttachmentData, headerMessageEncrypted, null);
		    	} else if (headerAttachmentType.equals(ATTACHMENT_TYPE_STREAM)){
		    		
					attachmentStreamToReceive = in;

		    	}
		    }

		    receivedNumAttBytes = headerAttachmentLength; 
		} catch (IOException e) {
			if (in == null) return false;
			disconnect();
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to recieve data (1), reason: " + e.getMessage() + " (" + getRemoteAddressName() + ")");
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Connection to client lost! " + e.getMessage());
			return false;
		} catch (Exception e) {
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to recieve data (2), reason: " + e.getMessage() + " (" + getRemoteAddressName() + ")");
			return false;
		} 

	    return true;
	}
	


	/**
	 * Read up to length bytes from the input stream, growing the buffer as data arrives.
	 * If readFully is true an EOFException is thrown when the stream ends early,
	 * otherwise the bytes read so far are returned.
	 */
	private byte[] readBytes(int length, boolean readFully) throws IOException {
		if (length < 0) {
			throw new IllegalArgumentException("Invalid length: " + length);
		}
		int chunkSize = Math.min(length, DEFAULT_RECEIVE_BUFFER_SIZE);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				if (readFully) {
					throw new EOFException();
				}
				break;
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}


	@Override
	public boolean beginResponseStream() {
		if (out == null) return false;
		
		sentNumBytesUncompressed = 0;  
		sentNumBytes = 0;
		headerMessageLength = 0;
		headerMessageType = MapleProtocol.MESSAGE_TYPE_STREAM;
		headerMessageCharset = DEFAULT_CHARSET;

		generateHeader(headerMessageEncrypted, headerMessageCompressed);

		try {
			out.write(rawHeader);
			out.flush();
		} catch (Exception e) {
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to send text data. Reason: " + e.getMessage());
			return false;
		} 
				
		return true;
	}
	
	
	
	@Override
	public boolean sendTextOnResponseStream(String text, String charset){
	
		try {
			setMessage(text, charset);
			byte[] messageData = rawMessageData; 
			sentNumBytesUncompressed = messageData.length; 
			
			sentNumBytes = messageData.length;
			if (headerMessageEncrypted.equalsIgnoreCase("true") || headerMessageEncrypted.equalsIgnoreCase(ENCRYPTION_CONSOLE)){
				messageData = MapleProtocol.encrypt(messageData, headerMessageEncrypted, null);
			}

			out.write(messageData);
				
		} catch (Exception e) {
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to send text data. Reason: " + e.getMessage());
			return false;
		} finally {
			clearAttachment();
		}
				
		return true;
	}
	

	
	@Override
	public boolean endResponseStream() {
		try {
			if (headerMessageEncrypted.equalsIgnoreCase("true") || headerMessageEncrypted.equalsIgnoreCase(ENCRYPTION_CONSOLE)){
				out.write(MapleProtocol.encrypt(MAPLE_END_OF_STREAM.clone(), headerMessageEncrypted, null));
			} else {
				out.write(MAPLE_END_OF_STREAM);
			}	
			out.flush();
		} catch (Exception e) {
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to send MAPLE_END_OF_STREAM. Reason: " + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	
	/** Find and return an index to the byte sequence that indicates the end of a stream: MAPLE_END_OF_STREAM.
	 * 
	 * @param buffer
	 * @param len If null the buffer length will be used.
	 * @return index if found otherwise -1.
	 */
	public int getEndOfStreamIndex(byte[] buffer, Integer len){
		int i = -1, startIndex;
		boolean isEndMark;
		
		int length = len != null ? len : buffer.length;
		startIndex = len != null ? len - MAPLE_END_OF_STREAM.length : 0;
		if (startIndex < 0) startIndex = 0;

	    for (i = startIndex; i < length; i++) {
	    	isEndMark = true;
	    	for (int j = 0; j < MAPLE_END_OF_STREAM.length; j++){
	    		if (i + j >= length || buffer[i + j] != MAPLE_END_OF_STREAM[j]){
	    			isEndMark = false;
	    			break;
	    		} 
	    	}
	    	
	    	if (isEndMark) {
	    		return i;
	    	}
	    }

	    return -1;
	}
	
	
	
	/** Send binary stream on data socket. 
	 * 
	 * @param id
	 * @param binaryStream
	 * @param numBytesToSend
	 * @return true if successful
	 */
	@Override
	public boolean sendDataStream(String id, BufferedInputStream binaryStream, int numBytesToSend, boolean useEncryption) {
		return this.sendDataStream(id, binaryStream, numBytesToSend, true, false, useEncryption);
	}
	
	

	
	/** Send binary stream on data socket. 
	 * 
	 * @param id
	 * @param binaryStream
	 * @param numBytesToSend
	 * @param sendMapleHeader if true then a MAPLE protocol header is constructed and sent before the stream. 
	 * If false the Maple protocol header part is skipped the stream is just copied to the output stream.
	 * @param closeStream If true the stream specified through binaryStream is closed after sending the data.
	 * @param useEncryption if true (and a header is sent) calls the MapleProtocol encrypt() method before sending the data, otherwise the raw binary data is just sent.
	 * @return true if successful
	 */
	@Override
	public boolean sendDataStream(String id, BufferedInputStream binaryStream, int numBytesToSend, boolean sendMapleHeader, boolean closeStream, boolean useEncryption) {
		
		if (sendMapleHeader){
			headerId = id;
			
			if (out == null) return false;
			
			sentNumBytesUncompressed = numBytesToSend;
			sentNumBytes = numBytesToSend;
			headerMessageLength = numBytesToSend;
			headerMessageType = MapleProtocol.MESSAGE_TYPE_BINARY;
			headerMessageCharset = ""; 
			
			if (!useEncryption){
				generateHeader("false", "false");
			} else {
				generateHeader(headerMessageEncrypted, "false");
			}
		}
		
		try {

			if (sendMapleHeader){
				out.write(rawHeader);
				out.flush();
			}
			
			byte[] buffer = new byte[20000];
			int bytesSent = 0;
			while (bytesSent < numBytesToSend){
				int len = binaryStream.read(buffer, 0, Math.min(buffer.length, numBytesToSend - bytesSent));
				// Stop when the input stream has no more data.
				if (len <= 0) {
					break;
				}
				if (useEncryption && sendMapleHeader){
					buffer = MapleProtocol.encrypt(buffer, headerMessageEncrypted, len);
				}
				out.write(buffer, 0, len);
				bytesSent += len;
			}
			
			out.flush();
			
			if (closeStream) binaryStream.close();
			
		} catch (IOException e) {
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to send data stream (1), reason: " + e.getMessage() + " (" + getRemoteAddressName() + ").");
			disconnect();
			clearAttachment();
			return false;
		} catch (Exception e) {
			output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to send data stream (2), reason: " + e.getMessage() + " (" + getRemoteAddressName() + ").");
			disconnect();
			clearAttachment();
			return false;
		} finally {
			if (closeStream && binaryStream != null) {
				try {
					binaryStream.close();
				} catch (IOException e) {
				}
			}
		}
		clearAttachment();
		return true;
	}
	
	
	/** Method to receive a binary stream on MAPLE socket. 
	 * The message data is not decrypted or uncompressed, use getter methods for headers to determine how to process the data after receiving.
	 * @param timeOut Set to 0 for the default MAPLE timeout.
	 * @return inputStream to use for reading data or null if stream fails.
	 */
	public InputStream recieveDataStream(String id, int timeOut, boolean readHeader){

		receivedNumBytes = 0;
		receivedNumAttBytes = 0; 
				
		if (in == null) return null;
		
		setTimeOut(timeOut);

		if (readHeader){
			if (!recieveHeader(id)) {
				return null;
			}
		}
		
		return in;
	}

	
	
	
	/** Send data on socket. 
	 * Before calling this method prepare data by setting a message and 
	 * optional an attachment.
	 * 
	 * @param id
	 * @return true if successful
	 */
	@Override
	public boolean sendData(String id) {
		headerId = id;
		
		if (out == null) return false;
		
		byte[] messageData = null;
		boolean sendDone = false;
		
		while (!sendDone){
			try {
				sentNumBytesUncompressed = rawMessageData.length; 
				if (headerMessageCompressed.equalsIgnoreCase("true")){	
					messageData = MapleProtocol.compress(rawMessageData);
					headerMessageLength = messageData.length;
				} else {
					messageData = rawMessageData; 
				}
				
				sentNumBytes = messageData.length;			
				
				if (headerMessageEncrypted.equalsIgnoreCase("true") || headerMessageEncrypted.equalsIgnoreCase(ENCRYPTION_CONSOLE)){
					messageData = MapleProtocol.encrypt(messageData, headerMessageEncrypted, null);
				}
				
				generateHeader(headerMessageEncrypted, headerMessageCompressed);
				out.write(rawHeader);
				out.flush();
				
				if (headerMessageLength > 0) {
					out.write(messageData);
				}
				
				// Send any attachment.
				if (headerAttachmentLength > 0){
					if (rawAttachmentData != null){
						out.write(MapleProtocol.encrypt(rawAttachmentData.clone(), headerMessageEncrypted, null));
					} else {
						sendDataStream(id, attachmentStream, headerAttachmentLength, false, true, true);
					}
				}

				out.flush();
				sendDone = true;
			} catch (UnsupportedEncodingException e) {
				output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to encode data before sending it, reason: " + e.getMessage());
				clearAttachment();
				return false;
			} catch (IOException e) {
				output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to send, reason (1): " + e.getMessage() + " (" + getRemoteAddressName() + ").");
				disconnect();
				clearAttachment();
				return false;
			} catch (Exception e) {
				output(MapleOutputter.OUTPUT_EXCEPTION, "MAPLE Protocol", "Failed to send, reason (2): " + e.getMessage() + " (" + getRemoteAddressName() + ").");
				disconnect();
				clearAttachment();
				return false;
			}
		}

		// Clear message and attachment after send.
		messageData = null;
		rawMessageData = null; 
		clearAttachment();
		
		return true;
	}
	


	
	/**
	 * Generate a MAPLE/x.x protocol header for request or response. (ends with "\r\n\r\n").
	 * 
	 * @param headerMessageEncrypted CHange value of this header setting.
	 * @param headerMessageCompressed Change value of this header setting.
	 */
	public void generateHeader(String headerMessageEncrypted, String headerMessageCompressed){
		headerVersion = "1.1"; // Default MAPLE protocol version. 

	    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z" );
	    Date date = new Date();
	    headerDate = dateFormat.format(date);
	    	    	    
	    String mapleHeader = "MAPLE/" +
	    	headerVersion + "\r\n" + 
	    	"Client: " + headerClient + "\r\n" + 
	    	"Destination: " + headerDestination + "\r\n" + 
	    	"Date: " + headerDate + "\r\n" + 
	    	"Id: " + headerId + "\r\n" +
	    	"Message-Name: " + headerMessageName + "\r\n" +
	    	"Message-Length: " + headerMessageLength.toString() + "\r\n" +
	    	"Message-Type: " + headerMessageType + "\r\n" +
	        "Message-Charset: " + headerMessageCharset + "\r\n" +
	        "Message-Encrypted: " + headerMessageEncrypted + "\r\n" +
	        "Message-Compressed: " + headerMessageCompressed + "\r\n";
	        
	    if (headerAttachmentLength != 0) {
	    	mapleHeader += "Attachment-Type: " +  headerAttachmentType + "\r\n" +
	    		"Attachment-Length: " + headerAttachmentLength + "\r\n";
	          
	    }
	        
	    mapleHeader += "\r\n";
	    
	    rawHeader = mapleHeader.getBytes(); 
	    headerLength = rawHeader.length;
	}
	

	
	/** Recieve the next MAPLE header. If successful the object parameters will hold the the received header data.
	 * 
	 * @param id The id of the sender of the protocol. If the id does not match the MAPLE protocol object's id 
	 * the header will be ignored and the protocol will continue to wait for the next MAPLE header. 
	 * If null the id is not validated.
	 * @return
	 */
	public boolean recieveHeader(String id) {
		
		// Receive MAPLE header.
		boolean isHeaderValid = false;
		// Allow a few consecutive read errors before giving up.
		Integer ioExceptionsInARow = 0;
		
		while (!isHeaderValid){
			if (in == null) return false; 

			try {
				// Wait for start of MAPLE header
				headerLength = 0;

				boolean headerFound = false;
				
				while(!headerFound) {
	
					// Find where the headers start from  the MAPLE signature "MAPLE".

					for (int i = 0; i<MAPLE_HEADER.length; i++){
						byte byteChar = in.readByte();
						if (byteChar == MAPLE_HEADER[i]){
							if (i == MAPLE_HEADER.length-1){
								headerFound = true;
								break;
							}
						} else {
							break;
						}
					}
				}
				
				rawHeader = new byte[MAXIMUM_HEADER_SIZE];
				rawHeader[0] = MAPLE_HEADER[0];
				rawHeader[1] = MAPLE_HEADER[1];
				rawHeader[2] = MAPLE_HEADER[2];
				rawHeader[3] = MAPLE_HEADER[3];
				rawHeader[4] = MAPLE_HEADER[4];
				
				
				int count = MAPLE_HEADER.length;
				int endOfHeader = 0;
				
				// Read the rest of the header until four consecutive CR/LF bytes are encountered or MAXIMUM_HEADER_SIZE is reached.
				while (count < MAXIMUM_HEADER_SIZE){
					 rawHeader[count] = in.readByte();
					 if (rawHeader[count] == 13 || rawHeader[count] == 10){
						 endOfHeader++;
					 } else {
						 endOfHeader = 0;
					 }
					 
					 count++;
					
					 if (endOfHeader == 4){
						 break;
					 }
				}
				
				headerLength = count;
			} catch (InterruptedIOException e1) {
				
				if (e1 instanceof SocketTimeoutException){
					output(MapleOutputter.OUTPUT_INFORMATION, "MAPLE Protocol", "Timeout encountered (" + getRemoteAddressName() + ").");
					disconnect();
					return false;
				}

				
				if(e1.getMessage() != null){
					output(MapleOutputter.OUTPUT_ERROR, "MAPLE Protocol", "Failed to read header, InterruptedIOException: " + e1.getMessage() + ". (" + getRemoteAddressName() + ").");
				}
				
				if (ioExceptionsInARow >= 5){
					return false;
				}

				ioExceptionsInARow++;
				continue;
				
			} catch (IOException e) {
				
				if (in == null) return false;

				if (ioExceptionsInARow == 0){
					if(e.getMessage() != null){
						output(MapleOutputter.OUTPUT_DEBUG, "MAPLE Protocol", "Failed to read header (" + ioExceptionsInARow.toString() + "), reason: " + e.getMessage() + " (" + getRemoteAddressName() + ").");
					} else {
						output(MapleOutputter.OUTPUT_DEBUG, "MAPLE Protocol", "Failed to read header (" + ioExceptionsInARow.toString() + "), reason: Unknown (" + getRemoteAddressName() + ").");
					}
				}

				if (ioExceptionsInARow >= 5){
					return false;
				}

				ioExceptionsInARow++;
				continue;

				
			} catch (Exception e) {
				output(MapleOutputter.OUTPUT_DEBUG, "MAPLE Protocol", "Failed to read header, reason: " +  e.getMessage()  + " (" + getRemoteAddressName() + ").");
				return false;
			}
			
			ioExceptionsInARow = 0;
			
			if (!getHeaderProperties()) {
				continue;
			}
			
			// Accept the header if no id is required or the id matches.
			if (id != null){
				if (headerId.equalsIgnoreCase(id)){
					isHeaderValid = true;
				}
			} else {
				isHeaderValid = true;
			}
		}
		
		return true;
	}
	
	
	

	/** Returns
	 *  properties of the header of a MAPLE response or request.
	 ** @return true if header is valid otherwise false.
	 */
	private boolean getHeaderProperties() {
			
			// Simple error checking.
			if (headerLength > 0) {
				String header = new String(rawHeader, 0, headerLength);
				headerVersion = getHeaderProperty(header, "MAPLE/");
				headerClient = getHeaderProperty(header, "Client: ");
				headerDestination = getHeaderProperty(header, "Destination: ");
				headerDate = getHeaderProperty(header, "Date: ");
				headerId = getHeaderProperty(header, "Id: ");
				headerMessageName = getHeaderProperty(header, "Message-Name: ");
				headerMessageLength = stringToInteger(getHeaderProperty(header, "Message-Length: "));
				headerMessageType = getHeaderProperty(header, "Message-Type: ");
				headerMessageCharset = getHeaderProperty(header, "Message-Charset: ");
		       	
				headerMessageEncrypted = getHeaderProperty(header, "Message-Encrypted: ");

				headerMessageCompressed = getHeaderProperty(header, "Message-Compressed: ");
				if (!headerMessageEncrypted.equalsIgnoreCase("false") && !headerMessageEncrypted.equalsIgnoreCase(ENCRYPTION_CONSOLE)){
					headerMessageEncrypted = "true";
				}
				
				if (!headerMessageCompressed.equalsIgnoreCase("false")){
					headerMessageCompressed = "true";
				}
		        
				headerAttachmentType = getHeaderProperty(header, "Attachment-Type: ");
		    	headerAttachmentLength = stringToInteger(getHeaderProperty(header, "Attachment-Length: "));
			} else {
				output(MapleOutputter.OUTPUT_ERROR, "MAPLE Protocol", "The protocol header is empty!");
				return false;
			}
			
			return true;
		}


	/**
	 * Extract a MAPLE protocol header property.
	 * @param header MAPLE protocol header.
	 * @param headerPropertyName Name of the textual header option. Refer to MAPLE protocol specification.
	 * @return Value of the header property or an empty string if not existent.
	 */
	public String getHeaderProperty(String header, String headerPropertyName){ 
		char endsWith = '\r';
		int startPos = 0;
		String chunk = "";
		char c;
			
		// Locate the property name.
		int pos = header.indexOf(headerPropertyName, startPos);
		int length = header.length();

		if(pos != -1) {
				
			pos += headerPropertyName.length();
	
			c = header.charAt(pos);
			while(c != endsWith) {
				chunk += c;
				pos++;
				if (pos == length) return chunk;
				c = header.charAt(pos);
			}
		}	
		
		return chunk;
	}
		
	
		
	// Various helper methods...
	private Integer stringToInteger(String string){
				
		String value = "";
		char c;
		
		if (string == null) {
			return 0;
		} else {
			
			for (int i=0; i<string.length(); i++)
			{
				c = string.charAt(i);
				if ((c > 47 && c < 58) || c == 45) // digits  or - (= nagative).
				{   
					value += c;
				}
			}
		}
	
		if (value.equals("") || value.equals("-")){
			value = "0";
		}
				
		// TODO this will fail if there are too many digits or an incorrect format. 
		return Integer.parseInt(value);
	}


	public static byte[] encrypt(byte[] data, String encryptionType, Integer len){
			byte key;
			
			if (encryptionType.equalsIgnoreCase("true")){
				key = CRYPT_KEY;
			} else if (encryptionType.equalsIgnoreCase(ENCRYPTION_CONSOLE)){
				key = CRYPT_KEY_CONSOLE;
			} else {
				return data;
			}
			
			len = len == null ? data.length : len; 
			
			for(int i=0; i<len; i++){
				data[i] = (byte) (data[i] ^ key);
			}
			
			return data;
	}
	

	
	public static byte[] decrypt(byte[] data, String encryptionType, Integer len) { 
		return MapleProtocol.encrypt(data, encryptionType, len);
	}
	

	
	public byte[] decrypt(byte[] data, Integer len) { 
		return MapleProtocol.encrypt(data, headerMessageEncrypted, len);
	}
	

	
	public static byte[] compress(byte[] bytes) {
		
		ByteArrayInputStream inputStream = null; 
		ByteArrayOutputStream outputStream = null;
		byte[] retData = null;
		
		try {
			
			inputStream= new ByteArrayInputStream(bytes);
			outputStream = new ByteArrayOutputStream();
			ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
			
			// Set highest level of compression
			zipOutputStream.setLevel(9);
			
			ZipEntry zipEntry = new ZipEntry("maple");
			zipOutputStream.putNextEntry(zipEntry);
			
			// Transfer bytes from the input stream to the ZIP file
			int n;
			byte[] inbuf = new byte[4096];
	        while ((n = inputStream.read(inbuf)) != -1) {
	        	zipOutputStream.write(inbuf, 0, n);
	        }
			   
	        // Close the streams.
	        inputStream.close();
	        inputStream = null;
			zipOutputStream.close();
		} catch (IOException e) {
			System.err.println("[MapleProtocol.compress] " +  e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
				if(outputStream != null){
			      	outputStream.close();
			      	retData = outputStream.toByteArray();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return retData;
	}

	
	
	public static byte[] uncompress(byte[] compressedData) {
		
		ByteArrayInputStream inputStream = null; 
		ByteArrayOutputStream outputStream = null;
		byte[] retData = null;
		
		try {
						
			inputStream = new ByteArrayInputStream(compressedData);
			outputStream = new ByteArrayOutputStream();
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			zipInputStream.getNextEntry();
			
			// Transfer bytes from the ZIP file to the output file
			int BUFSIZ = 4096;
			byte[] inbuf = new byte[BUFSIZ];
			int n;
  
			while ((n = zipInputStream.read(inbuf, 0, BUFSIZ)) != -1) {
				outputStream.write(inbuf, 0, n);
			}
  
			zipInputStream.close();
			inputStream = null;

			outputStream.close();
		} catch (IOException e) { 
			System.err.println(" [MapleProtocol:uncompress] " + e.getMessage());
			return null;
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
				if(outputStream != null){
					outputStream.close();
				}
				retData = outputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	  
		return retData;
	}

	
	/**
	 * Pass an output message to the MapleOutputter, if any.
	 * Type 0 messages are only passed on in debug mode.
	 */
	public void output(int type, String source, String messageText) {
		if (outputter == null)
			return;
		
		if (type == MapleOutputter.OUTPUT_DEBUG && !isDebugMode) return;
		
		outputter.output(type, source, messageText);
		if (isDebugMode) System.out.println(getCurrentTime() + " " + messageText);
	}
	
	
	private String getCurrentTime(){
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return f.format(new Date());
	}


	@Override
	public String getHeaderSessionId() {
		return "";
	}
}
