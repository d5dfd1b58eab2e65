/*
 * Polls a server every two seconds for one task's progress and mirrors it on a Swing progress bar.
 * Calling start shows the bar with a 0 to 100 range and starts the timer. Each tick sends an XML
 * GetTaskInformation request over a connection created under the session when the object was
 * built. The first answer carrying a resultset resets the bar to the server's range, and every
 * such answer sets its value. Bar changes are queued with invokeLater.
 */
package com.galdevia.client.utils;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.MapleClient;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TaskProgress implements ActionListener {

	private Timer timer;
	private String taskId;
	private JProgressBar progressBar;
	private Runnable finalizer;
	private ConnectionManager connectionManager = null;
	private boolean initialized=false;
	private boolean done=false;

	public TaskProgress(String taskId, JProgressBar progressBar,
			Runnable finalizer, ConnectionManager connectionManager) {
		super();
		this.finalizer = finalizer;
		this.taskId = taskId;
		this.progressBar = progressBar;
		this.connectionManager = ApplicationEngine
				.createConnectionUnderSession(connectionManager);
		// Each tick calls actionPerformed on this object; coalescing merges ticks that queue up
		// behind a slow request into one.
		this.timer = new Timer(2000, this);
		timer.setInitialDelay(2000);
		timer.setCoalesce(true);
		timer.setActionCommand("refreshProgress");
	}

	public void start(){
		this.initializeProgress(0, 100);
		timer.start();
	}
	
	/**
	 * Becomes true only in the failure branch of actionPerformed, so callers can tell that polling
	 * has ended.
	 */
	public boolean isDone() {
		return done;
	}

	/**
	 * Called by start with 0 and 100 before any answer arrives, then once more with the server's
	 * range.
	 */
	private void initializeProgress(final int minValue,
			final int maxValue) {
		Runnable task = new Runnable() {
			public void run() {
				progressBar.setMinimum(minValue);
				progressBar.setMaximum(maxValue);
				progressBar.setValue(0);
				progressBar.setVisible(true);
			}
		};
		SwingUtilities.invokeLater(task);
	}

	private void updateProgress(final int value, final int maxValue) {
		Runnable task = new Runnable() {
			public void run() {
				progressBar.setValue(value);
			}
		};
		SwingUtilities.invokeLater(task);
	}

	private void hideProgress() {
		Runnable task = new Runnable() {
			public void run() {
				progressBar.setVisible(false);
			}
		};
		SwingUtilities.invokeLater(task);
	}

	// Escapes XML special characters so a value cannot alter the message structure.
	private static String escapeXml(String value) {
		// A null task id stays null here, and StringBuilder.append then writes the text null into
		// the message.
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private MapleExecution sendGetTaskMessage(String taskId) {
		MapleClient mapleClient = new MapleClient(connectionManager
				.getConection().getMapleProtocol());
		// The task id is escaped before it goes between the taskId tags, so for example a<b is
		// sent as a&lt;b.
		String message = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><EXECUTION secId=\"")
				.append(connectionManager.getSecId())
				.append("\" client=\"Console\" version=\"1.0\">")
				.append("<TASK name=\"").append("GetTaskInformation")
				.append("\">")
				.append("<OBJECT name=\"DataObject\">").append("</OBJECT>")
				.append("<WHERE>")
				.append("<taskId>").append(escapeXml(taskId)).append("</taskId>")
				.append("</WHERE>").append("</TASK>")
				.append("</EXECUTION>").toString();

		return mapleClient.sendMessage(message, 600000);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		try {

			if (connectionManager != null) {
				MapleExecution execution = sendGetTaskMessage(taskId);
				MapleResultset resultSet = execution.firstResultset();
				// A reply without a resultset leaves the bar unchanged, and the timer keeps
				// polling.
				if (resultSet != null) {
					MapleDataset dataset = resultSet.getFirstDataset();
					int minProgressValue = dataset.getDataField(
							"minProgressValue").getValueInt();
					int maxProgressValue = dataset.getDataField(
							"maxProgressValue").getValueInt();
					int currentProgressValue = dataset.getDataField(
							"currentProgressValue").getValueInt();
					// Only the first answer's min and max are applied; range changes in later
					// answers are ignored.
					if (!initialized) {
						this.initializeProgress(minProgressValue,
								maxProgressValue);
						initialized = true;
					}
					updateProgress(currentProgressValue,maxProgressValue);
				}
			}
		} catch (Exception exception) {
			// Any failure ends the polling and runs the finalizer.
			timer.stop();
			done=true;
			connectionManager.disconnect();
			this.hideProgress();
			if (finalizer != null)
				finalizer.run();
		}
	}

}
