/*
 * Contract for a protocol endpoint: a message body with header fields for destination, encryption,
 * compression, attachment length and MIME type, plus calls that send data.
 */
package com.galdevia.maple.connection.mapleProtocol;

import java.io.BufferedInputStream;

public interface IMapleProtocol 
{
	byte[] getRawAttachmentData();
	void setAttachment(byte[] rawData);
	boolean isConnected();
	void setHeaderDestination(String destination);
	
	String getHeaderMessageEncrypted();
	void setHeaderMessageEncrypted(String encrypted);

	String getHeaderMessageCompressed();
	void setHeaderMessageCompressed(String compressed);

	Integer getHeaderAttachmentLength();
	void setHeaderAttachmentLength(Integer length);
	
	String getHeaderAttachmentType();
	void setHeaderAttachmentType(String mimeType);
	String getHeaderId();
	String getHeaderSessionId();
	
	String getMessage();
	boolean setMessage(String message, String type);
	boolean sendData(String type);
	
	/**
	 * beginResponseStream, sendTextOnResponseStream and endResponseStream are named as a begin,
	 * send and end sequence for a streamed reply.
	 */
	boolean beginResponseStream();
	boolean sendTextOnResponseStream(String textMessage, String messageName);
	boolean endResponseStream();
	boolean sendDataStream(String type, BufferedInputStream in, int length, boolean isBinary);
	/**
	 * This overload adds explicit encrypted and compressed flags to the four-argument form.
	 */
	boolean sendDataStream(String type, BufferedInputStream in, int length, boolean isBinary, boolean encryptred, boolean compressed);	
	
	BufferedInputStream getAttachmentReceiveStream();

}
