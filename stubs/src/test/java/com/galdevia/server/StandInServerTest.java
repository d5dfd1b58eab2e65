package com.galdevia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdevia.maple.connection.MapleProtocolConnection;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.maple.server.DatabaseConnectionPool;
import com.galdevia.maple.server.Server;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.FolderData;
import com.galdevia.server.common.dataObjectDeclarations.ProjectData;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataFieldCollection;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringEncrypter;
import com.galdevia.server.common.utilities.StringUtility;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Issue 7 "done when", until the client compiles: the stand-in server on a free loopback port
 * serves requests built as SecurityManager.login, TaskGetDataObjects, TaskGetSnapshotData and
 * DataController build them, sent with the connection module's MapleProtocolConnection.
 */
class StandInServerTest
{
	private static final String DESTINATION = "com.galdevia.server.Connector";
	private Server server;
	private MapleProtocolConnection connection;
	private String secId;

	@BeforeEach
	void start() throws Exception
	{
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		server = new Server(null, "TestServer", new DatabaseConnectionPool("", "", "127.0.0.1", ""), Integer.toString(port), "127.0.0.1",
				"", "", "", "", null, true, ".", false, false, "", new MapleOutputter());
		server.startServer();
		assertEquals(1, server.getServerStatus());
		connection = new MapleProtocolConnection("127.0.0.1", port, DESTINATION, false, null);
		assertTrue(connection.connect());
	}

	@AfterEach
	void stop()
	{
		connection.disconnect();
		server.stopServer();
		assertEquals(3, server.getServerStatus());
	}

	@Test
	void loginCreateProjectAndEditFolder()
	{
		assertFalse(login("root", "wrong"), "a wrong password must be refused");
		assertTrue(login("root", "root"));
		assertEquals(Repository.ROOT_ADMIN_USER_ID, secId);

		// The seeded root tree, as the client loads it at login.
		Map<String, MapleDataset> global = byName(getDataObjects(";", "1;2;3;4;9;10;11;"));
		MapleDataset projectsFolder = global.get("Projects");
		assertNotNull(projectsFolder);

		// New project with two languages: CreateDataObject + INSERT Project as DataController sends them.
		Map<String, MapleDataField> where = new HashMap<String, MapleDataField>();
		where.put(Repository.LANGUAGE_ID.getName(), new MapleDataField(Repository.LANGUAGE_ID, "English\u00a4en\u00a4US\u00a4true\u00a7German\u00a4de\u00a4DE\u00a4false\u00a7"));
		ProjectData project = new ProjectData();
		project.setFieldValue(Repository.PROJECT_NAME, "Test Project");
		project.setFieldValue(Repository.DOMAIN_ID, value(projectsFolder, Repository.PARENT_DATA_ID));
		MapleExecution execution = new MapleExecution(secId);
		MapleStatement create = execution.createStatement();
		create.setStatementType(MapleStatement.StatementTypes.TASK);
		create.setTaskName("CreateDataObject");
		create.setObjectName("DataObject");
		create.createObjectField(Repository.PARENT_DATA_ID, value(projectsFolder, Repository.DATA_ID));
		create.createObjectField(Repository.DATA_TYPE_ID, "3");
		create.createObjectField(Repository.PROJECT_ID, "");
		create.createObjectField(Repository.DATA_NAME, "Test Project");
		create.createObjectField(Repository.CHILDREN_DATA_TYPE_ID, "0");
		create.createObjectField(Repository.DATA_CHILD_ORDER, "0");
		MapleStatement insert = execution.createStatement();
		insert.setStatementType(MapleStatement.StatementTypes.INSERT);
		insert.setObjectName("Project");
		insert.setWhereFields(new MapleDataFieldCollection("WHERE", where));
		insert.setObjectFields(new MapleDataFieldCollection("OBJECT", project.getDataFields()));
		insert.createRefObjectField(DataObjectUtil.getDataIdFieldName((byte) 3), Repository.DATA_ID.getName());
		assertTrue(execute(execution));
		String projectId = value(execution.firstResultset().getFirstDataset(), Repository.DATA_ID);

		// The skeleton, read back as TaskLoadProject does.
		List<MapleDataset> objects = getDataObjects(projectId + ";", "50;51;52;53;54;56;5;13;14;8;16;9;17;18;21;26;23;22;25;24;");
		Map<String, MapleDataset> inProject = byName(objects);
		for (String name : new String[] { "Audio Module", "Build Module", "Content Module", "Dialogue Module", "General Module", "Text Module",
				"Content Data", "Processed", "Strings", "Languages", "String View Templates" })
			assertNotNull(inProject.get(name), name);
		List<MapleDataset> languages = getSnapshots("Language", projectId);
		assertEquals(2, languages.size());
		int sources = 0;
		for (MapleDataset language : languages)
			sources += "true".equals(value(language, Repository.IS_SOURCE_LANGUAGE)) ? 1 : 0;
		assertEquals(1, sources);

		// OpenForEdit + GET Folder, then UPDATE Folder + CommitEdit (optimistic), then read it back.
		String folderId = value(inProject.get("Strings"), Repository.DATA_ID);
		execution = new MapleExecution(secId);
		MapleStatement open = task(execution, "OpenForEdit", folderId);
		open.setObjectFields(null);
		MapleStatement get = execution.createStatement();
		get.setStatementType(MapleStatement.StatementTypes.GET);
		get.setObjectName("Folder");
		get.createWhereField(Repository.FOLDER_ID, folderId);
		get.setObjectFields(null);
		assertTrue(execute(execution));
		MapleDataset opened = execution.firstResultset().getFirstDataset();
		assertEquals("1", value(opened, Repository.DATA_STATUS));
		MapleDataset snapshot = execution.nextResultset().getFirstDataset();
		FolderData folder = new FolderData();
		for (MapleDataField field : snapshot.getDataFieldCollection().getDataFields().values())
			folder.setFieldValue(field.getFieldName(), field.getValue());
		folder.setFieldValue(Repository.FOLDER_NAME, "Renamed Strings");

		execution = new MapleExecution(secId);
		MapleStatement update = execution.createStatement();
		update.setStatementType(MapleStatement.StatementTypes.UPDATE);
		update.setObjectName("Folder");
		update.createWhereField(Repository.FOLDER_ID, folderId);
		update.setObjectFields(new MapleDataFieldCollection("OBJECT", folder.getDataFields()));
		MapleStatement commit = task(execution, "CommitEdit", folderId);
		commit.setObjectFields(null);
		commit.createWhereField(Repository.COMMIT_OPTIMISTIC, "true");
		commit.createWhereField(Repository.LAST_MODIFIED, value(opened, Repository.DATA_LAST_MODIFIED));
		commit.createWhereField(Repository.COMMIT_MERGE_UPDATE, "false");
		assertTrue(execute(execution));

		execution = new MapleExecution(secId);
		MapleStatement reload = execution.createStatement();
		reload.setStatementType(MapleStatement.StatementTypes.GET);
		reload.setObjectName("DataObject");
		reload.createWhereField(Repository.DATA_ID, folderId);
		reload.setObjectFields(null);
		assertTrue(execute(execution));
		MapleDataset reloaded = execution.firstResultset().getFirstDataset();
		assertEquals("Renamed Strings", value(reloaded, Repository.DATA_NAME));
		assertEquals("0", value(reloaded, Repository.DATA_STATUS));
		assertTrue(value(reloaded, Repository.DATA_LAST_MODIFIED).compareTo(value(opened, Repository.DATA_LAST_MODIFIED)) > 0);
		assertEquals("Renamed Strings", reloaded.getChildDataFieldCollection("DATA").get(Repository.FOLDER_NAME).getValue());
	}

	// ------------------------------------------------------------------ as the client sends them

	private boolean login(String userName, String password)
	{
		MapleExecution execution = new MapleExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("Login");
		statement.setObjectName("Security");
		statement.createWhereField(Repository.USER_NAME, userName);
		statement.createWhereField(Repository.USER_PASSWORD,
				new StringEncrypter("ENCRYPTION_PASSPHRASE").encrypt(StringUtility.padText(password, Repository.USER_PASSWORD.getLength())));
		boolean result = execute(execution);
		MapleDataset dataset = execution.firstResultset().getFirstDataset();
		if (result && dataset != null)
		{
			secId = value(dataset, Repository.SEC_ID);
			assertNotNull(value(dataset, Repository.TIME_ZONE));
		}
		else
		{
			assertFalse(execution.firstResultset().getResultMessages().isEmpty());
		}
		return result && dataset != null;
	}

	private MapleStatement task(MapleExecution execution, String taskName, String dataId)
	{
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName(taskName);
		statement.setObjectName("DataObject");
		statement.createWhereField(Repository.DATA_ID, dataId);
		return statement;
	}

	private boolean execute(MapleExecution execution)
	{
		execution.setClient("AppClient");
		execution.setVersion("2.14.143");
		String id = StringUtility.generateGUID();
		assertTrue(connection.send(DESTINATION, execution.toString(), null, null, id));
		assertTrue(connection.receive(id));
		execution.buildFromXML(connection.getMessage());
		return execution.isCommitted();
	}

	private List<MapleDataset> getDataObjects(String projectIdList, String dataTypeIdList)
	{
		MapleExecution execution = new MapleExecution(secId);
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetDataObjects");
		statement.setObjectName("DataObject");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.ONLY_SOURCE_LANGUAGE, "false");
		statement.createWhereField(Repository.PROJECT_ID_LIST, projectIdList);
		statement.createWhereField(Repository.DATA_TYPE_ID_LIST, dataTypeIdList);
		return receiveStream(execution, true);
	}

	private List<MapleDataset> getSnapshots(String typeName, String projectId)
	{
		MapleExecution execution = new MapleExecution(secId);
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetSnapshots");
		statement.setObjectName(typeName);
		statement.setObjectFields(null);
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.ONLY_SOURCE_LANGUAGE, "false");
		return receiveStream(execution, false);
	}

	/** HEADER, batches, terminator (none after rowCount 0 when noTerminatorAfterZeroRows). */
	private List<MapleDataset> receiveStream(MapleExecution execution, boolean noTerminatorAfterZeroRows)
	{
		execution.setClient("AppClient");
		execution.setVersion("2.14.143");
		String id = StringUtility.generateGUID();
		assertTrue(connection.send(DESTINATION, execution.toString(), null, null, id));
		assertTrue(connection.receive(id));
		List<MapleDataset> header = MapleExecution.convertStringToDatasets(connection.getMessage(), true);
		assertEquals("HEADER", header.get(0).getDataTypeName());
		int rows = header.get(0).getDataField(Repository.ROWS.getName()).getValueInt();
		List<MapleDataset> result = new ArrayList<MapleDataset>();
		if (rows == 0 && noTerminatorAfterZeroRows)
			return result;
		while (true)
		{
			assertTrue(connection.receive(id, 10000));
			List<MapleDataset> batch = MapleExecution.convertStringToDatasets(connection.getMessage(), true);
			if (batch.isEmpty())
				break;
			result.addAll(batch);
		}
		assertEquals(rows, result.size());
		return result;
	}

	private static Map<String, MapleDataset> byName(List<MapleDataset> rows)
	{
		Map<String, MapleDataset> map = new HashMap<String, MapleDataset>();
		for (MapleDataset row : rows)
			map.putIfAbsent(value(row, Repository.DATA_NAME), row);
		return map;
	}

	private static String value(MapleDataset dataset, com.galdevia.server.common.maple.FieldDefinition field)
	{
		MapleDataField dataField = dataset.getDataField(field);
		return dataField == null ? null : dataField.getValue();
	}
}
