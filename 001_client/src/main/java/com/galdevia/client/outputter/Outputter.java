/*
 * Fans client output out to each registered OutputListener and turns the result messages of a
 * Maple execution into result lines, message boxes and debug text. Listeners are kept in one list
 * that the three output methods walk in registration order. output(...) bypasses the listeners and
 * goes straight to ApplicationEngine's debug printing.
 */
package com.galdevia.client.outputter;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.utils.Debug;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.util.ArrayList;
import java.util.List;

public class Outputter extends MapleOutputter {

	/**
	 * May hold the same listener more than once, in which case it is called once per entry.
	 */
	private List<OutputListener> outputListeners = new ArrayList<OutputListener>();
	
	public Outputter() {
	}
	
	public void addListener(OutputListener outputListner) {
		outputListeners.add(outputListner);
	}
	
	public void removeListener(OutputListener outputListner) {
		// Walks backwards so removing an entry does not shift the ones still to be checked; every
		// entry equal to the argument is removed.
		for (int i = outputListeners.size() - 1; i >= 0; i--) {
			if (outputListeners.get(i).equals(outputListner)) {
				outputListeners.remove(i);
			}
		}
	}
	
	public void outputDebug(String text) {
	    for (int i = 0; i < outputListeners.size(); i++) {
	    	outputListeners.get(i).outputDebug(text);
	    }
	}
	
	public void outputMessageBox(String title, String text) {
	    for (int i = 0; i < outputListeners.size(); i++) {
	    	outputListeners.get(i).outputMessageBox(title, text);
	    }
	}
	
	public void outputResult(String type, String source, String text) {
	    for (int i = 0; i < outputListeners.size(); i++) {
	    	outputListeners.get(i).outputResult(type, source, text);
	    }
	}
	
	/**
	 * The numeric type is ignored; only source and text reach ApplicationEngine.printDebugText.
	 */
	public synchronized void output(int type, String source, String messageText) {
		ApplicationEngine.printDebugText(source, messageText);
	}
	
	/**
	 * Statements without a resultset, or resultsets without a message list, are skipped.
	 */
	public void outputResultMessages(MapleExecution execution) {
		for (int j = 0; j < execution.getStatements().size(); j++) {
			MapleResultset resultset = execution.getStatements().get(j).getResultset();
			if (resultset != null) {
				List<MapleResultset.ResultMessage> resultMessages = resultset.getResultMessages();
				if (resultMessages != null) {
					for (int i = 0; i < resultMessages.size(); i++) {
						MapleResultset.ResultMessage resultMessage = resultMessages.get(i);
						String id = resultMessage.getId();
						String type = resultMessage.getType();
						String text = resultMessage.getText();
						// A message with this id also calls ApplicationEngine.userLoggedOut before
						// being reported.
						if (id.equals("10615")) {
							ApplicationEngine.userLoggedOut();
						}
						// Every message becomes a result line tagged with source Server; the
						// message-box step below adds to it rather than replacing it.
						outputResult(type, "Server", text);
						// Exception and Warning boxes use the type as title, Error uses the title
						// Message, and any other type shows no box; matching ignores case.
						if (type.equalsIgnoreCase("Exception") || type.equalsIgnoreCase("Warning")) {
							outputMessageBox(type, text);
						}
						else if (type.equalsIgnoreCase("Error")) {
							outputMessageBox("Message", text);
						}
						if (Debug.isDebugMode()) {
							outputDebug(text);
						}
					}
				}
			}
		}	
	}
}
