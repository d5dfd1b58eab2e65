/*
 * Static helpers that run server tasks for string data through a data object's connection. Every
 * call builds a MapleExecution from the connection, adds one TASK statement with where fields and
 * object fields, and executes it. On failure it passes the execution to the outputter so the
 * result messages are shown. createString sends a new string's values taken from a string
 * snapshot. The two counter methods read a counter variable, let the user edit it and write it
 * back, and synchronizeStrings runs a sync task and shows its text report.
 */
package com.galdevia.client.stringDataManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.reportTreeWindow.ReportTreeWindow;
import com.galdevia.client.reportTreeWindow.treeObjectCreators.StringSyncReportObjectCreator;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.windowsChildWindows.TextInputWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.StringData;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.io.ByteArrayInputStream;

public abstract class StringDataManager {

	/**
	 * Returns false without contacting the server when DataController does not know the folder id
	 * or the object's snapshot is not a StringSnapshot; otherwise it returns the server's
	 * execution result. Field values come from the snapshot's declaration cast to StringData,
	 * while the child order comes from the data object itself. The task runs on the folder's
	 * connection.
	 */
	public static boolean createString(String stringFolderId, DataObject stringDataObject) {
		DataObject stringFolderDataObject = DataController.getDataObject(stringFolderId);
		if (stringFolderDataObject == null) {
			return false;
		}
		SnapshotData snapshotData = stringDataObject.getSnapshotData();
		if (!(snapshotData instanceof StringSnapshot)) {
			return false;
		}
		StringData stringData = (StringData) snapshotData.getDataObjectDeclaration();
		String identifierName = stringData.getValue(Repository.STRING_IDENTIFIER_NAME);
		String sourceLanguageText = stringData.getValue(Repository.SOURCE_LANGUAGE_TEXT);
		Byte stringType = stringData.getValueByte(Repository.STRING_TYPE);
		String description = stringData.getValue(Repository.STRING_DESCRIPTION);
		Integer translationPriority = stringData.getValueInt(Repository.STRING_PRIORITY);
		String maxPixelWidth = stringData.getValue(Repository.STRING_MAX_PIXEL_WIDTH);
		String maxTextLength = stringData.getValue(Repository.STRING_MAX_TEXT_LENGTH);
		String fontId = stringData.getValue(Repository.FONT_ID);
		String dialogueCharacterId = stringData.getValue(Repository.DIALOGUE_CHARACTER_ID);
		Short childOrder = stringDataObject.getChildOrder();
		String customFields = stringData.getValue(Repository.CUSTOM_FIELDS);

		ConnectionManager conMgr = stringFolderDataObject.getConnectionManager();
		ServerConnection connection = conMgr.getConection();
		MapleExecution execution = connection.createExecution();
		// The returned statement is ignored, since it was created through this execution and is
		// executed along with it.
		createStatementForCreateStringTask(execution, stringFolderId, identifierName,
			sourceLanguageText, stringType, description, translationPriority, maxPixelWidth,
			maxTextLength, fontId, dialogueCharacterId, childOrder, customFields);
		boolean result = connection.executeStatement(execution);
		if (!result) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
		}

		return result;
	}

	/**
	 * The folder id goes in as a where field and the identifier name is always sent. Every other
	 * value is sent only when it is non-null, so a null leaves that field out of the task instead
	 * of sending an empty value. Numbers are sent as text, for example priority 5 becomes "5".
	 */
	protected static MapleStatement createStatementForCreateStringTask(MapleExecution execution,
			String stringFolderId, String identifierName, String sourceLanguageText, Byte stringType, String description,
			Integer translationPriority, String maxPixelWidth, String maxTextLength, String fontId,
			String dialogueCharacterId, Short childOrder, String customFields) {
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("CreateString");
		statement.setObjectName("String");
		statement.createWhereField(Repository.STRING_FOLDER_ID, stringFolderId);
		statement.createObjectField(Repository.STRING_IDENTIFIER_NAME, identifierName);
		if (sourceLanguageText != null) {
			statement.createObjectField(Repository.SOURCE_LANGUAGE_TEXT, sourceLanguageText);
		}
		if (stringType != null) {
			statement.createObjectField(Repository.STRING_TYPE, stringType.toString());
		}
		if (description != null) {
			statement.createObjectField(Repository.STRING_DESCRIPTION, description);
		}
		if (translationPriority != null) {
			statement.createObjectField(Repository.STRING_PRIORITY, translationPriority.toString());
		}
		if (maxPixelWidth != null) {
			statement.createObjectField(Repository.STRING_MAX_PIXEL_WIDTH, maxPixelWidth);
		}
		if (maxTextLength != null) {
			statement.createObjectField(Repository.STRING_MAX_TEXT_LENGTH, maxTextLength);
		}
		if (fontId != null) {
			statement.createObjectField(Repository.FONT_ID, fontId);
		}
		if (dialogueCharacterId != null) {
			statement.createObjectField(Repository.DIALOGUE_CHARACTER_ID, dialogueCharacterId);
		}
		if (childOrder != null) {
			statement.createObjectField(Repository.DATA_CHILD_ORDER, childOrder.toString());
		}
		if (customFields != null) {
			statement.createObjectField(Repository.CUSTOM_FIELDS, customFields);
		}
		return statement;
	}

	/**
	 * Edits the project-wide counter, looked up by project id with an empty data id under the name
	 * "<$counterProject$>". A null object does nothing. Once the read succeeds, the first
	 * resultset and its first dataset are expected to exist.
	 */
	public static void setCounterProject(DataObject dataObject) {
		if (dataObject == null) {
			return;
		}
		String projectId = dataObject.getProjectId();
		String dataId = "";

		//get current counter value
		ServerConnection connection = dataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetCounterVariable");
		statement.setObjectName("Variable");
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.DATA_ID, dataId);
		statement.createWhereField(Repository.VARIABLE_NAME, "<$counterProject$>");
		boolean result = connection.executeStatement(execution);
		if (!result) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return;
		}

		MapleResultset resultset = execution.firstResultset();
		MapleDataset dataset = resultset.getFirstDataset();
		Integer currentValue = dataset.getDataField(Repository.VARIABLE_VALUE).getValueInt();
		// The dialog shows and accepts a value one above what is stored, and the entered value is
		// lowered by one before saving. A stored 41 shows as 42, and entering 100 stores 99.
		// Entering 0 passes the check and stores -1.
		currentValue++;
		TextInputWindow window = new TextInputWindow(ApplicationEngine.getDesktop(), "Set Project Counter Value",
			currentValue.toString());
		window.setVisible(true);
		// Cancel, an empty entry, a negative number or non-numeric text each end the method with
		// nothing written; all but cancel show a message.
		if (window.isCanceled()) {
			return;
		}
		String counterProject = window.getText();
		if (counterProject.equals("")) {
			ApplicationEngine.getDesktop().outputMessageBox("Error in setCounterProject", "Counter value may not be empty!");
			return;
		}
		try {
			currentValue = Integer.parseInt(counterProject);
			if (currentValue < 0) {
				ApplicationEngine.getDesktop().outputMessageBox("Error in setCounterProject", "Counter value must not be negative!");
				return;
			}
			currentValue--;
		} catch (NumberFormatException e) {
			ApplicationEngine.getDesktop().outputMessageBox("Error in setCounterProject", "Counter value must be numerical!");
			return;
		}
		// A fresh execution carries the write. The same where fields as the read select the
		// variable, and the new value goes in as an object field.
		execution = connection.createExecution();
		statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("SetCounterVariable");
		statement.setObjectName("Variable");
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.DATA_ID, dataId);
		statement.createWhereField(Repository.VARIABLE_NAME, "<$counterProject$>");
		statement.createObjectField(Repository.VARIABLE_VALUE, currentValue.toString());
		result = connection.executeStatement(execution);
		if (!result) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
		}
	}

	/**
	 * Works like setCounterProject but keys the variable on this object's own data id under
	 * "<$counterFolder$>", so each folder id has its own counter.
	 */
	public static void setCounterFolder(DataObject dataObject) {
		if (dataObject == null) {
			return;
		}
		String projectId = dataObject.getProjectId();
		String dataId = dataObject.getDataId();

		//get current counter value
		ServerConnection connection = dataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetCounterVariable");
		statement.setObjectName("Variable");
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.DATA_ID, dataId);
		statement.createWhereField(Repository.VARIABLE_NAME, "<$counterFolder$>");
		boolean result = connection.executeStatement(execution);
		if (!result) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return;
		}
		MapleResultset resultset = execution.firstResultset();
		MapleDataset dataset = resultset.getFirstDataset();
		Integer currentValue = dataset.getDataField(Repository.VARIABLE_VALUE).getValueInt();
		// The same one-above display and one-below save apply here; a stored 9 shows as 10, and
		// entering 10 stores 9 again.
		currentValue++;
		TextInputWindow window = new TextInputWindow(ApplicationEngine.getDesktop(), "Set Folder Counter Value",
			currentValue.toString());
		window.setVisible(true);
		if (window.isCanceled()) {
			return;
		}
		String counterFolder = window.getText();
		if (counterFolder.equals("")) {
			ApplicationEngine.getDesktop().outputMessageBox("Error in setCounterFolder", "Counter value may not be empty!");
			return;
		}
		try {
			currentValue = Integer.parseInt(counterFolder);
			if (currentValue < 0) {
				ApplicationEngine.getDesktop().outputMessageBox("Error in setCounterFolder", "Counter value must not be negative!");
				return;
			}
			currentValue--;
		} catch (NumberFormatException e) {
			ApplicationEngine.getDesktop().outputMessageBox("Error in setCounterFolder", "Counter value must be numerical!");
			return;
		}
		execution = connection.createExecution();
		statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("SetCounterVariable");
		statement.setObjectName("Variable");
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.DATA_ID, dataId);
		statement.createWhereField(Repository.VARIABLE_NAME, "<$counterFolder$>");
		statement.createObjectField(Repository.VARIABLE_VALUE, currentValue.toString());
		result = connection.executeStatement(execution);
		if (!result) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
		}
	}

	/**
	 * Runs the caller's task name against the StringSync object for this object's project and
	 * folder; dataObject must not be null. A failed execution is reported but does not stop the
	 * method.
	 */
	public static void synchronizeStrings(DataObject dataObject, String taskName) {
		String projectId = dataObject.getProjectId();
		String folderId = dataObject.getDataId();

		ServerConnection connection = dataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName(taskName);
		statement.setObjectName("StringSync");
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.FOLDER_ID, folderId);
		boolean result = connection.executeStatement(execution);
		if (!result) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
		}
		// The report and the data refresh happen only when a resultset came back. The first
		// dataset's TEXT field is turned into bytes with the platform default charset, and the
		// report window parses them with StringSyncReportObjectCreator before client data is
		// refreshed.
		MapleResultset resultset = execution.firstResultset();
		if (resultset != null) {
			MapleDataset dataset = resultset.getDatasets().get(0);
			String errorText = dataset.getDataField(Repository.TEXT).getValue();

			ReportTreeWindow window = new ReportTreeWindow(ApplicationEngine.getDesktop(), "Sync result", 600, 400,
				new ByteArrayInputStream(errorText.getBytes()), new StringSyncReportObjectCreator(), null);
			window.setVisible(true);

			ApplicationEngine.refreshData();
		}
	}

}
