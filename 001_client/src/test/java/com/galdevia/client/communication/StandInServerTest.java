/*
 * Exercises the server that ClientSession.start provides through the client's own classes. One
 * test opens a separate ServerConnection with its own SecurityManager and Outputter and checks a
 * refused and an accepted login; the other creates a two-language project, loads it through
 * ProjectManager, edits the string folder on the EDT and reads the folder back.
 */
package com.galdevia.client.communication;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientSession;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.outputter.OutputListener;
import com.galdevia.client.outputter.Outputter;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;

/**
 * The server stand-in as the client's own classes use it: log in, load a project, edit a folder.
 */
public class StandInServerTest {

	@Test
	void loginIsCheckedAgainstTheStoredPassword() throws Exception {
		ClientSession.start();
		// Collects every outputResult call as "type: text"; the refused login is expected to add
		// at least one entry.
		List<String> results = new ArrayList<>();
		Outputter outputter = new Outputter();
		outputter.addListener(new OutputListener() {
			public void outputDebug(String text) {
			}

			public void outputResult(String type, String source, String text) {
				results.add(type + ": " + text);
			}

			public void outputMessageBox(String title, String text) {
			}
		});
		ServerConnection connection = new ServerConnection("127.0.0.1", ClientSession.getPort(), ApplicationEngine.SERVER_APP_NAME, outputter, false);
		assertTrue(connection.connect());
		SecurityManager securityManager = new SecurityManager(connection, outputter);

		// agent logins, as the client's second connection makes them: a main login of the same user would
		// end the running client's session
		assertFalse(securityManager.login(ClientSession.ROOT_USER, ClientSession.encrypted("wrong"), true));
		assertFalse(results.isEmpty(), "the refusal carries a message");

		assertTrue(securityManager.login(ClientSession.ROOT_USER, ClientSession.encrypted(ClientSession.ROOT_PASSWORD), true));
		// A successful root login is expected to report the repository's root admin id as the
		// security id.
		assertEquals(Repository.ROOT_ADMIN_USER_ID, securityManager.getSecId());
		securityManager.logout();
	}

	@Test
	void projectLoadsAndAFolderEditIsReadBack() throws Exception {
		ClientSession.start();
		// Each language is one ¤-separated string; two are given, which the language count check
		// below relies on.
		DataObject project = ClientSession.createProject("Stand-in core", "English\u00a4en\u00a4US\u00a4true", "French\u00a4fr\u00a4FR\u00a4false");
		String projectId = project.getDataId();
		ProjectManager.loadProject(projectId, true);
		// loadProject does not block, so the test polls up to 30000 ms until the project reports
		// itself loaded.
		ClientSession.waitFor(() -> ProjectManager.isProjectLoaded(projectId), 30000);
		assertEquals(2, DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_LANGUAGE).size());

		// DataController work runs on the EDT through onEdt, which hands back the lambda's result
		// to the test thread.
		DataObject reloaded = ClientSession.onEdt(() -> {
			DataObject folder = null;
			// Keeps the last folder whose children are strings; if there is none, assertNotNull
			// stops the test.
			for (DataObject candidate : DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_FOLDER))
				if (candidate.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)
					folder = candidate;
			assertNotNull(folder, "the project has a string folder");
			// The folder is opened for edit before its description is changed and saved through
			// updateDataObject with a one-element list.
			assertTrue(DataController.openDataObjectForEdit(folder.getDataId()));
			folder.setDataValue(Repository.FOLDER_DESCRIPTION, "edited");
			List<DataObject> list = new ArrayList<>();
			list.add(folder);
			assertTrue(DataController.updateDataObject(list, null, null, null, false, null));
			// The object is read again through the folder's connection manager, so the asserts
			// below check what was stored rather than the edited local object.
			return DataController.loadDataObject(folder.getDataId(), folder.getConnectionManager());
		});
		assertEquals("edited", reloaded.getDataValue(Repository.FOLDER_DESCRIPTION));
		// After the save the folder is expected back in the normal state, not left as edited.
		assertEquals(Repository.DATA_STATE_NORMAL, reloaded.getStatus());
	}
}
