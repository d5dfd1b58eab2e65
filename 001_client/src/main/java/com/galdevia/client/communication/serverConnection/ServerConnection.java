package com.galdevia.client.communication.serverConnection;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.outputter.Outputter;
import com.galdevia.client.utils.Debug;
import com.galdevia.maple.connection.MapleConnection;
import com.galdevia.maple.connection.MapleHTTPConnection;
import com.galdevia.maple.connection.MapleProtocolConnection;
import com.galdevia.maple.connection.interfaces.MapleVersion;
import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.maple.connection.outputter.MapleOutput;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Wraps a MapleConnection, either HTTP or the native protocol. It recovers from a lost connection
 * by reconnecting, and it reacts to the server's upgrade and license replies.
 */
public class ServerConnection {

	// Communication protocol.
	protected MapleConnection mapleConnection;
	
	// The current execution object.
	protected MapleExecution currentExecution = null;
	
	// The outputter which shall output the result to the user.
	protected Outputter outputter;
	
	// Server host name.
	protected String host;
	
	// Server port number.
	protected int port;
	
	// Protocol handler to send the message to.
	protected String defaultDestination;
	
	// The user's sec id.
	protected String secId=null;
	
	// The client type. AppClient or AppHttpClient.
	protected String clientType = null;
	
	// If a communication with the server is in progress.
	protected boolean communicating=false;
	
	// If we are trying to re-connect to the server.
	protected boolean isTryingToReconnect=false;

	// Constructor.
	public ServerConnection(String host,int port,String defaultDestination,Outputter outputter,boolean debugMode) {
		this.host = host;
		this.defaultDestination = defaultDestination;
		if (ApplicationEngine.isHttpClient()) {
			// HTTP clients use ten times the configured port, e.g. 800 becomes 8000.
			this.port = port * 10;
			clientType = "AppHttpClient";
			mapleConnection = new MapleHTTPConnection(this.host,this.port,this.defaultDestination,ApplicationEngine.getHttpSessionId(),debugMode,outputter);
		} else {
			this.port = port;
			clientType = "AppClient";
			mapleConnection = new MapleProtocolConnection(this.host,this.port,this.defaultDestination,debugMode,outputter);
		}
		// Set a lower connection timeout...
		mapleConnection.setConnectionTimeOut(2 * 60 * 1000); // Allow 2 minutes for operations...
		if (Debug.isDebugMode()) {
			mapleConnection.setConnectionTimeOut(MapleProtocol.DEFAULT_SOCKET_TIMEOUT);
		}
		this.outputter=outputter;
	}
	
	// Get the maple protocol handler.
	public MapleProtocol getMapleProtocol() {
		return mapleConnection.getMapleProtocol();
	}
	
	// Gets the current user sec id.
	public String getSecId() {
		return secId;
	}

	// Sets the current user sec id.
	public void setSecId(String secId) {
		this.secId = secId;
	}
	
	// The current communicating flag.
	public boolean isCommunicating() {
		return communicating;
	}

	// Sets the current communicating flag.
	public void setCommunicating(boolean communicating) {
		this.communicating = communicating;
	}

	// Creates a new execution object to execute task against the server.
	public MapleExecution createExecution() {
		// Only one execution is tracked at a time. Creating a new one clears the previous one, so
		// callers must finish reading a result before creating the next execution.
		if (currentExecution != null) {
			currentExecution.clear();
			currentExecution = null;
		}
		MapleExecution execution;
		if (secId != null) {
			execution = new MapleExecution(secId);
		} else {
			execution = new MapleExecution();
		}
		currentExecution = execution;
		return execution;
	}
	
	// Get last execution.
	public MapleExecution getCurrentExecution() {
		return currentExecution;
	}
	
	// Gets the host name.
	public String getHost() {
		return host;
	}

	// Get the port number.
	public int getPort() {
		return port;
	}

	// Gets the default protocol handler.
	public String getDefaultDestination() {
		return defaultDestination;
	}

	// Send a statement to the server and receive the response.
	// Result from server are written to the same executionobject as passed in.
	public boolean executeStatement(MapleExecution execution) {
		return executeStatement(execution,defaultDestination);
	}


	// Code the string data...
	public byte[] encrypt(byte[] data,String encryptionType,Integer len) {
		return MapleProtocol.encrypt(data,encryptionType,len);
	}
	
	// Decode the string data...
	public byte[] decrypt(byte[] data,Integer len) {
		return encrypt(data,getEncryptionType(),len);
	}
	
	// Gets the encryption type to use.
	public String getEncryptionType() {
		if (mapleConnection!=null) {
			return mapleConnection.getEncryptionType();
		} else {
			return "true";
		}
	}
	
	// Sets the time in milliseconds to wait for receiving a response
	public void setTimeOut(int timeOut) {
		if (mapleConnection == null) {
			return;
		}
		mapleConnection.setConnectionTimeOut(timeOut);
	}
	
	public MapleConnection getMapleConnection() {
		return mapleConnection;
	}

	public void setMapleConnection(MapleConnection conn) {
		mapleConnection = (MapleProtocolConnection) conn;
	}

	public boolean connect() {
		if (!mapleConnection.connect() ) {
			outputter.outputResult("error", "ServerConnectionManager", "Failed to connect to the server!");
			outputMapleResultMessages();
			return false;
	    } else {
	    	return true;
	    }
	}
	
	public boolean reconnect() {
		return connect();
	}
	
	public boolean isConnected() {
		return mapleConnection.isConnected();
	}

	public void disconnect() {
		if (mapleConnection != null) {
			mapleConnection.disconnect();
		}
	}
	
	private boolean connectionLost() {
		
		// Prevents re-entry while a reconnect is already running. The retry loop calls back into
		// executeStatement, which can land here again.
		if (isTryingToReconnect) {
			return false;
		}
		
		// The retries show wait messages and dialogs, so they run only on the Swing event thread.
		// On any other thread this returns false straight away, and the caller then stops trying
		// to send.
		if (!SwingUtilities.isEventDispatchThread()) {
			return false;
		}
		
		isTryingToReconnect = true;
		
		String serverId = ApplicationEngine.getServerIdFromHostName(host);
		
		try {
			
			// Pause the agent until the recconect is done...
			DataController.pauseDataAgent();
			
			// Three attempts with a 2000 ms pause after each failure, so at most about 6 s of
			// sleeping before the user is asked.
			for (Integer i=0; i<3; i++) {
				Integer tryNum = i+1;
				ApplicationEngine.getDesktop().showWaitMessage("Connecting to the server (try " + tryNum + " of 3)...");
				Long threadId = Thread.currentThread().getId();
				Debug.output("ServerConnection", "Connection Lost, trying to re-connect (try number " + i.toString() + ")... ThreadId: " + threadId.toString());
				if (ApplicationEngine.reconnect(serverId)) {
					ApplicationEngine.getDesktop().hideWaitMessage();
					isTryingToReconnect = false;
					// Resume the agent...
					DataController.resumeDataAgent();
					// Returning true tells callers to retry the send. Returning false tells them
					// to give up.
					return true; // Sucessfully connected!
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
			
		} catch(Exception e) {
			ApplicationEngine.printException("ServerConnection.connectionLost", e);
		}
		
		// We have failed to connect, ask the user if he want to stay and retry a reconnect...
		ApplicationEngine.getDesktop().hideWaitMessage();
		isTryingToReconnect = false;
		int res = ApplicationEngine.getDesktop().showYesNoDialog("Connection Lost", "The connection has been lost, do you want to try to re-connect? If not, then the application will exit.", null);
		switch (res) {
			case JOptionPane.NO_OPTION:
				// User wants to exit...
				ApplicationEngine.exitApplication(true,true,100);
				// The data agent is not resumed on this branch because the application is exiting.
				return true;
			default:
				// User want to try again to reconnect!
				if (!ApplicationEngine.reconnect(serverId)) {
					ApplicationEngine.getDesktop().outputMessageBox("Connection lost","Can't connect to the server. The application will exit!");
					ApplicationEngine.exitApplication(true,true,100);
				}
				// Resume the agent...
				DataController.resumeDataAgent();
				return true;
		}
		
	}
	
	// Send a statement to the server and receive the response.
	// Result from server are written to the same executionobject as passed in.
	public boolean executeStatement(MapleExecution execution,String destination) {

		boolean transferDone = false;
		
		if (mapleConnection==null) {
			return false;
		}
		
		// Set the communicating flag...
		setCommunicating(true);

		// Is the connection alive? reconnect if it is not...
		if (!mapleConnection.isConnected()) {
			// With no connection and no reconnect possible, nothing is sent and false is returned.
			transferDone = !connectionLost();
			if (transferDone) {
				setCommunicating(false);
				return false;
			}
		}
		
		// Set the version of the client...
		setClientVersionNumber(execution);
		
		// Prepare the data to send...
		String stringToSend = execution.toString();

		// ---------------------------------
		// Send the statement to the server.
		// ---------------------------------
		while (!transferDone) {
			// Generate an id for the communication...
			String messageId = StringUtility.generateGUID();
			// Send the message...
			if (!mapleConnection.send(destination,stringToSend,execution.getAttachmentData(),execution.getAttachmentLength(),messageId)) {
				// Print any fetched errors...
				outputMapleResultMessages();
				if (!mapleConnection.isConnected()) {
					transferDone = !connectionLost();
				} else {
					transferDone = true;
				}
			} else {
				// Sending is successfull, try to receive the response...
				if (!mapleConnection.receive(messageId)) {
					if (!mapleConnection.isConnected()) {
						transferDone = !connectionLost();
					} else {
						transferDone = true;
					}
				} else {
					transferDone = true;
				}
			}
		}
		
		// Read the result..
		String resultString = mapleConnection.getMessage();
		// An upgrade reply returns true without parsing anything into the execution. A license
		// reply still falls through to the parse below.
		if (resultString.equals("<UPGRADE_CLIENT/>")) {
			upgradeClient();
			setCommunicating(false);
			return true;
		} else if (resultString.equals("<LICENSE_INVALID/>")) {
			invalidLicense();
		}
		// Build objects from XML format back on the client side again.
		if (!destination.equalsIgnoreCase("MapleKeepAlive")) {
			execution.buildFromXML(resultString);
		} else {
			execution.setCommitted(true);
		}
		execution.setAttachmentData(mapleConnection.getRawAttachmentData(),mapleConnection.getAttachmentLength());

		setCommunicating(false);
		
		return execution.isCommitted();
	}
	
	/**
	 * Sends a statement and returns the conversation ID of the sent message
	 */
	public String sendStatement(MapleExecution execution,String destination) {

		boolean transferDone = false;
		
		if (mapleConnection==null) {
			return null;
		}
		
		// Set the communicating flag...
		setCommunicating(true);

		// Is the connection alive? reconnect if it is not...
		if (!mapleConnection.isConnected()) {
			// Unlike executeStatement, the result of this reconnect attempt is ignored and sending
			// is always tried.
			connectionLost();
		}
		
		// Set the version of the client...
		setClientVersionNumber(execution);
		
		// Prepare the data to send...
		String stringToSend = execution.toString();

		// ---------------------------------
		// Send the statement to the server.
		// ---------------------------------
		String messageId = null;
		while (!transferDone) {
			// Generate an id for the communication...
			messageId = StringUtility.generateGUID();
			if (destination == null) {
				destination = defaultDestination;
			}
			// Send the message...
			if (!mapleConnection.send(destination,stringToSend,execution.getAttachmentData(),execution.getAttachmentLength(),messageId)) {
				// Print any fetched errors...
				outputMapleResultMessages();
				if (!mapleConnection.isConnected()) {
					transferDone = !connectionLost();
				} else {
					transferDone = true;
				}
				messageId = null;
			} else {
				// We do not read the response int the case of an explict message send!
				transferDone = true;
			}
		}
		
		// Copy the attachment data from the connection to the execution.
		execution.setAttachmentData(mapleConnection.getRawAttachmentData(),mapleConnection.getAttachmentLength());

		setCommunicating(false);
		
		return messageId;
	}
	
	/**
	 * Returns null on a failed receive (after disconnecting), on a message reply, or on an upgrade
	 * reply. An EOD dataset gives an empty list. With waitForHeader, batches are read and thrown
	 * away until one starts with a HEADER dataset.
	 */
	public List<MapleDataset> receiveDatasets(boolean waitForHeader,String messageId,int timeOut) {
		List<MapleDataset> datasets=null;
		setCommunicating(true);
		do {
			if (!mapleConnection.receive(messageId,timeOut)) {
				ApplicationEngine.printError("ServerConnection.receiveDatasets", "Failed to read data from the server. The connection has been intrrupted.");
				mapleConnection.disconnect();
				setCommunicating(false);
				return null;
			}
			String strDatasets = mapleConnection.getMessage();
			// An EXECUTION envelope here is either the end-of-data marker or a server message, not
			// dataset content.
			if (strDatasets.indexOf("<EXECUTION")!=-1) {
				MapleExecution execution = new MapleExecution();
				execution.buildFromXML(strDatasets);
				MapleResultset resultset = execution.firstResultset();
				if (resultset!=null) {
					MapleDataset dataSet = resultset.getFirstDataset();
					if (dataSet!=null && dataSet.getDataTypeName().equalsIgnoreCase("EOD")) {
						datasets = new ArrayList<MapleDataset>(); // Return an empty list...
						break; // End of data.
					}
				}
				ApplicationEngine.getOutputter().outputResultMessages(execution);
				ApplicationEngine.printError("ServerConnection", "receiveDatasets() got a Message in return instead of a DataSet!");
				setCommunicating(false);
				return null;
			} else if (strDatasets.equals("<UPGRADE_CLIENT/>")) {
				upgradeClient();
				setCommunicating(false);
				return null;
			} else if (strDatasets.equals("<LICENSE_INVALID/>")) {
				invalidLicense();
			}
			datasets = MapleExecution.convertStringToDatasets(strDatasets,true);
		} while (waitForHeader && (datasets.size() == 0 || !"HEADER".equalsIgnoreCase(datasets.get(0).getDataTypeName())));
		setCommunicating(false);
		return datasets;
	}
	
	public InputStream receiveDataStream(String messageId,int timeOut) {
		return mapleConnection.recieveDataStream(messageId,timeOut);
	}
	
	// Set the client type and version number to the execution object...
	protected void setClientVersionNumber(MapleExecution execution) {
		MapleVersion version = ApplicationEngine.getVersion();
		execution.setClient(clientType);
		execution.setVersion(version.getModuleVersion());
	}
	
	// Stops the data agent and lets the application upgrade the client.
	protected void upgradeClient() {
		// Stop the agent...
		DataController.stopDataAgent();
		// ApplicationEngine.upgradeClient is always run on the Swing event thread, so calls from
		// other threads are queued there.
		if (SwingUtilities.isEventDispatchThread()) {
			ApplicationEngine.upgradeClient(this);
		} else {
			final ServerConnection serverConnection = this; // For use in inner class.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ApplicationEngine.upgradeClient(serverConnection);
				}
			});
		}
	}
	
	protected void invalidLicense() {
		if (SwingUtilities.isEventDispatchThread()) {
			ApplicationEngine.getDesktop().hideWaitMessage();
			showLicenseMessage();
			// Exits with code 110, after the license message has been dismissed.
			ApplicationEngine.exitApplication(false,true,110);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ApplicationEngine.getDesktop().hideWaitMessage();
					showLicenseMessage();
					ApplicationEngine.exitApplication(false,true,110);
				}
			});
		}
	}
	
	protected void showLicenseMessage() {
		JOptionPane op = new JOptionPane();
		op.setMessage("Your License has expired! Please apply for a new one.");
		JDialog messageBox = op.createDialog(ApplicationEngine.getDesktop(), "Information");
		messageBox.setLocationRelativeTo(ApplicationEngine.getDesktop());
		messageBox.setVisible(true);
	}
	
	// Outputs any Maple messages to the outputter.
	private void outputMapleResultMessages() {
		List<MapleOutput> outputList = mapleConnection.getOutputter().fetchOutputList();
		String type = "";
		for (int i=0;i<outputList.size();i++) {
			// Codes 0 to 4 map to labels. An unknown code keeps the previous entry's label, or ""
			// for the first entry.
			switch (outputList.get(i).getType()) {
				case MapleOutputter.OUTPUT_DEBUG:
					type = "[DEBUG]";
					break;
				case MapleOutputter.OUTPUT_INFORMATION:
					type = "[INFORMATION]";
					break;
				case MapleOutputter.OUTPUT_WARNING:
					type = "[WARNING]";
					break;
				case MapleOutputter.OUTPUT_ERROR:
					type = "[ERROR]";
					break;
				case MapleOutputter.OUTPUT_EXCEPTION:
					type = "[EXCEPTION]";
					break;
			}
			outputter.outputDebug(type + "(" + outputList.get(i).getSource() + ") " + outputList.get(i).getMessageText());
			outputter.outputResult(type, outputList.get(i).getSource(), outputList.get(i).getMessageText());
		}
	}
	
}
