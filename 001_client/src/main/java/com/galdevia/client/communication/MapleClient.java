package com.galdevia.client.communication;

import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.server.common.maple.MapleExecution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * The MapleClient is responsible for sending/receiving Maple messages.
 * 
 */
public class MapleClient {

    private MapleProtocol mapleProtocol;

    public MapleClient(MapleProtocol mapleProtocol) {
  super();
  this.mapleProtocol = mapleProtocol;
    }

    public MapleProtocol getMapleProtocol() {
  return mapleProtocol;
    }

    /**
     * Used for sending/receiving Maple messages. The received message will be used for the MapleExecution object
     * 
     * @param message
     *            - a message (command) sent to the server.
     * @param timeout
     *            - timeout for blocking thread if there is no answer for a sent command
     * @return - execution built from the response message.
     */
    public MapleExecution sendMessage(String message, int timeout) {
  prepareProtocolForSending();
  mapleProtocol.setMessage(message, "UTF8");
  mapleProtocol.sendData("maple-client");
  mapleProtocol.recieveData("maple-client", timeout);
  String responseMessage = mapleProtocol.getMessage();
  MapleExecution execution = new MapleExecution();
  try {
      execution.buildFromXML(responseMessage);
  } catch (Exception e) {
      System.err.println("MapleClient: Failed to build response message!");
  }

  return execution;
    }

    /**
     * 
     * Used for sending Maple message and receiving data stream as a response.<br/>
     * <br/>
     * After calling this method you recommended to use the following methods to read the data stream from the input stream:
     * <ul>
     * <li>getEndOfStreamIndex</li>
     * <li>decrypt</li>
     * <li>writeResponseToFile</li>
     * </ul>
     * 
     * @param message
     *            - A message (command) sent to the server.
     * @param timeout
     *            - Timeout for blocking thread if there is no answer for a sent command
     * @return - the response data stream.
     */
    public InputStream sendMessageRecieveInputStream(String message, int timeout) {
  InputStream in = null;
  prepareProtocolForSending();
  mapleProtocol.setMessage(message, "UTF8");
  mapleProtocol.sendData("maple-client");
  in = mapleProtocol.recieveDataStream("maple-client", timeout, true);
  return in;
    }

    /**
     * @return the end of stream index.
     * @see com.galdevia.maple.connection.mapleProtocol.MapleProtocol#getEndOfStreamIndex(byte[], java.lang.Integer)
     */
    public int getEndOfStreamIndex(byte[] buffer, Integer len) {
  return mapleProtocol.getEndOfStreamIndex(buffer, len);
    }

    /**
     * @return - A decrypted stream
     * @see com.galdevia.maple.connection.mapleProtocol.MapleProtocol#decrypt(byte[], java.lang.Integer)
     * */
    public byte[] decrypt(byte[] buffer, Integer len) {
  return mapleProtocol.decrypt(buffer, len);
    }

    /**
     * Writes a response from the resource to the file.
     * 
     * @param response
     *            - A response from the resource. The response is retrieved from
     *            {@link #sendMessageRecieveInputStream(String, int)} method.
     * @param file
     *            - A file used for writing the response data to the resource.
     */
    public void writeResponseToFile(InputStream response, File file) throws IOException {
  // copy the InputStream in with a 8K buffer to the destination file.
  OutputStream out = new FileOutputStream(file);
  try {

  final int BUFFER_SIZE = 8192; // 8K

  byte[] buffer = new byte[BUFFER_SIZE];

  // Read exactly the message length given in the protocol header.
  int fileSize = mapleProtocol.getHeaderMessageLength();

  int len = 0;
  for (int bytesRead = 0; bytesRead < fileSize; bytesRead += len) {
      int lenToReadFromBuffer = fileSize - bytesRead;
      if (lenToReadFromBuffer >= BUFFER_SIZE) {
    lenToReadFromBuffer = BUFFER_SIZE;
      }
      len = response.read(buffer, 0, lenToReadFromBuffer);
      if (len < 0) {
    throw new IOException("Response stream ended before the expected length was read");
      }
      out.write(buffer, 0, len);
  }
  } finally {
  out.close();
  }
    }

    private void prepareProtocolForSending() {
  mapleProtocol.setProcessReceivedMessage(true);
  mapleProtocol.setHeaderDestination("com.galdevia.server.Connector");
  mapleProtocol.setHeaderMessageCompressed("false");
  mapleProtocol.setHeaderMessageEncrypted("false");
    }
}
