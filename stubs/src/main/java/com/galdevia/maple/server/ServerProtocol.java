// Stand-in for the server (not the product's server): the server side of one socket's MapleProtocol.
package com.galdevia.maple.server;

import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.maple.connection.outputter.MapleOutputter;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * MapleProtocol as the server uses it: MapleProtocol.recieveData leaves a "stream" attachment
 * unread on the socket (it only keeps the stream in attachmentStreamToReceive); this subclass
 * reads exactly Attachment-Length raw bytes of it (the client sends them without XOR), then
 * clears the attachment so the reply header does not repeat it.
 */
public class ServerProtocol extends MapleProtocol
{
	private byte[] receivedAttachment;

	public ServerProtocol(Socket client, MapleOutputter outputter, boolean debugMode)
	{
		super(client, outputter, debugMode);
	}

	/** Reads the next request (waits without timeout) and its attachment. False: the socket is done. */
	public boolean receiveRequest()
	{
		receivedAttachment = null;
		setDefaultSocketTimeOut(0);
		if (!recieveData(true, null, 0, true))
			return false;
		try
		{
			Integer length = getHeaderAttachmentLength();
			if (length != null && length > 0)
			{
				if (ATTACHMENT_TYPE_STREAM.equals(getHeaderAttachmentType()) && attachmentStreamToReceive != null)
				{
					receivedAttachment = attachmentStreamToReceive.readNBytes(length);
					if (receivedAttachment.length < length)
						throw new EOFException("attachment ended after " + receivedAttachment.length + " of " + length + " bytes");
				}
				else
				{
					receivedAttachment = getRawAttachmentData();
				}
			}
		}
		catch (IOException e)
		{
			output(MapleOutputter.OUTPUT_ERROR, "MAPLE Protocol", "Failed to read the attachment: " + e.getMessage());
			disconnect();
			return false;
		}
		finally
		{
			attachmentStreamToReceive = null;
			clearAttachment();
		}
		return true;
	}

	/** The raw bytes attached to the last request, or null. */
	public byte[] getReceivedAttachment()
	{
		return receivedAttachment;
	}

	/** Sends a text reply with the request's Id, plain (not compressed, not encrypted). */
	public boolean sendText(String id, String text)
	{
		setHeaderMessageEncrypted("false");
		setHeaderMessageCompressed("false");
		setMessage(text, "UTF8");
		return sendData(id);
	}
}
