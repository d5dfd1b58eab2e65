/*
 * Drives the Administration nodes of a client started once for the whole class. Each test opens a
 * node's window or view and works its controls through named fields and button captions. It then
 * checks the result on the server through execute queries, in the file system, or in a view
 * rebuilt from the server. Swing state is read and changed inside onEdt, and dialogs raised by
 * actions are answered with waitForDialog or waitForWindow. The backup test expects exactly one
 * file in its folder, so it relies on no earlier backup lying there.
 */
package com.galdevia.client.views;

import static com.galdevia.client.AdminTestSupport.*;
import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientSession;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.windowsChildWindows.AddSystemLanguageDialog;
import com.galdevia.client.windowsChildWindows.SystemLanguagesWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.localization.LanguageConstants;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.systemRights.SystemRights;

/** System languages, client rights, server backup, log and sessions from the Administration nodes. */
class ServerAdminJobsTest {

	@BeforeAll
	static void startClient() throws Exception {
		ClientSession.start();
	}

	/**
	 * Returns the combo index of a code in a code table whose first column holds the codes. For
	 * example, a code in the table's first row gives 1. fail throws, so the final return only
	 * gives the compiler a value.
	 */
	static int index(String[][] codes, String code) {
		for (int i = 0; i < codes.length; i++)
			if (codes[i][0].equals(code))
				return i + 1; // the combo's first entry is blank
		fail("no code " + code);
		return -1;
	}

	/** Adds a language in the add dialog of the system languages window. */
	static void addLanguage(SystemLanguagesWindow window, String languageCode, String countryCode) throws Exception {
		// Started with later because the add action opens the dialog that the next line waits for.
		later(() -> window.actionPerformed(new ActionEvent(window, 0, "add")));
		AddSystemLanguageDialog dialog = (AddSystemLanguageDialog) waitForWindow(w -> w instanceof AddSystemLanguageDialog, 10000);
		// All three controls are set and OK is clicked in one task on the event thread, as Swing
		// components require.
		onEdt(() -> {
			((JComboBox<?>) field(dialog, "cboLanguages")).setSelectedIndex(index(LanguageConstants.languages, languageCode));
			((JComboBox<?>) field(dialog, "cboCountries")).setSelectedIndex(index(LanguageConstants.countries, countryCode));
			((AbstractButton) field(dialog, "btnOk")).doClick();
		});
	}

	@Test
	void systemLanguageIsAddedOnceAndSaved() throws Exception {
		NodeData languages = findNode(NodeManager.NODE_TYPE_SYSTEM_LANGUAGES);
		later(() -> NodeManager.getNodeItem(NodeManager.NODE_TYPE_SYSTEM_LANGUAGES).nodeDoubleClicked(languages));
		SystemLanguagesWindow window = (SystemLanguagesWindow) waitForWindow(w -> w instanceof SystemLanguagesWindow, 10000);
		// en_US is expected to exist already, so the first add must be refused with a message.
		// That message is dismissed before sv_SE is added.
		addLanguage(window, "en", "US");
		click(waitForDialog("This language and country code already exists!", 10000), "OK");
		addLanguage(window, "sv", "SE");
		DataFieldTable table = field(window, "tableSysLanguages");
		// The new row shows in the table first. The server is checked only after OK has closed the
		// window.
		waitFor(() -> table.isValueInColumn(Repository.LANGUAGE_CODE, "sv"), 5000);
		click(window, ApplicationEngine.getLocalText("BTN_OK"));
		waitFor(() -> !window.isShowing(), 10000);
		boolean saved = false;
		// saved becomes true only if a single row pairs sv with SE, so a row with sv under another
		// country doesn't count.
		for (MapleDataset row : execute("GET ", "SystemLanguage"))
			saved |= "sv".equals(row.getDataField(Repository.LANGUAGE_CODE.getName()).getValue())
					&& "SE".equals(row.getDataField(Repository.COUNTRY_CODE.getName()).getValue());
		assertTrue(saved, "the new system language is on the server");
	}

	@Test
	void clientRightOfAClientTypeIsSwitchedAndSaved() throws Exception {
		ClientRightsView view = selectNodeAndWaitForView(NodeManager.NODE_TYPE_CLIENT_RIGHTS, ClientRightsView.class);
		// Takes the first general right and its node keyed with suffix _6. Combo index 5, the tree
		// at index 5 and the query for client type 6 must all refer to that same client type.
		String right = SystemRights.CLIENT_RIGHTS_GENERAL[0];
		Map<String, DefaultMutableTreeNode> nodes = field(view, "nodeMap");
		DefaultMutableTreeNode node = nodes.get(right + "_6");
		JCheckBox checkBox = (JCheckBox) node.getUserObject();
		boolean before = checkBox.isSelected();
		onEdt(() -> {
			((JComboBox<?>) field(view, "cmbClientType")).setSelectedIndex(5);
			JTree tree = (JTree) ((JScrollPane[]) field(view, "rightsTrees"))[5].getViewport().getView();
			TreePath path = new TreePath(node.getPath());
			// Expanding the parent makes the node visible so editing can start on it.
			tree.expandPath(path.getParentPath());
			tree.startEditingAtPath(path); // a click on the right's check box
			checkBox.doClick();
			tree.cancelEditing(); // the click on another node
		});
		click(view, "Save");
		String enabled = null;
		for (MapleDataset row : execute("GET ", "ClientRights", Repository.CLIENT_TYPE.getName(), "6"))
			if (right.equals(row.getDataField(Repository.CLIENT_RIGHTS_NAME.getName()).getValue()))
				enabled = row.getDataField(Repository.CLIENT_RIGHTS_IS_ENABLED.getName()).getValue();
		// The server's value must be the opposite of the check box's state before the click, so
		// the test works whichever state it starts in.
		assertEquals(Boolean.toString(!before), enabled);
	}

	@Test
	void backupScheduleIsKeptAndBackupNowWritesTheStore() throws Exception {
		// The backup folder lies under the base directory, and the check below expects exactly one
		// file in it after one backup.
		File folder = new File(getBaseDir(), "backups");
		ServerAdminBackupView view = selectNodeAndWaitForView(NodeManager.NODE_TYPE_SERVER_BACKUP, ServerAdminBackupView.class);
		// Day box index 1 and hour 3 are expected to show in the confirmation as 03:00, followed
		// by the folder path.
		onEdt(() -> {
			((JCheckBox[]) field(view, "scheduledDays"))[1].setSelected(true);
			((JSpinner) field(view, "hours")).setValue(3);
			((JTextField) field(view, "txtBackupDir")).setText(folder.getAbsolutePath());
		});
		click(view, "Save");
		JDialog saved = waitForDialog("Next backup:", 10000);
		assertTrue(allText(saved).contains(" 03:00, into " + folder.getAbsolutePath()), allText(saved));
		click(saved, "OK");

		click(view, "Backup now...");
		click(waitForDialog("Are you sure you want to start a backup now?", 10000), "Yes");
		JDialog done = waitForDialog("The backup has been written to", 10000);
		String text = allText(done);
		click(done, "OK");
		// If the folder doesn't exist, listFiles returns null and the next line throws.
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(text.contains(files[0].getAbsolutePath()), text);
		// The backup is read as UTF-8 text. It is searched for the first folder's dataId element
		// and for a client right name element.
		String backup = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		String folderId = DataController.getDataObjectsOfType("", Repository.DATA_TYPE_ID_FOLDER).get(0).getDataId();
		assertTrue(backup.contains("<dataId>" + folderId + "</dataId>"), "the data objects are in it");
		assertTrue(backup.contains("<clientRightName>"), "the side tables are in it");

		// the schedule comes back from the server when the view opens again
		NodeData logNode = findNode(NodeManager.NODE_TYPE_SERVER_LOG);
		// Selecting another node first makes the backup view be built anew, which assertNotSame
		// confirms. The values checked afterwards therefore come from the server, not from the old
		// view's fields.
		onEdt(() -> ApplicationEngine.getDesktop().getTreeView().selectNode(logNode, true, false));
		ServerAdminBackupView again = selectNodeAndWaitForView(NodeManager.NODE_TYPE_SERVER_BACKUP, ServerAdminBackupView.class);
		assertNotSame(view, again);
		assertEquals(folder.getAbsolutePath(), onEdt(() -> ((JTextField) field(again, "txtBackupDir")).getText()));
		assertTrue(onEdt(() -> ((JCheckBox[]) field(again, "scheduledDays"))[1].isSelected()));
	}

	@Test
	void serverLogShowsTheServersLogAndIsRefreshed() throws Exception {
		ServerAdminLogView view = selectNodeAndWaitForView(NodeManager.NODE_TYPE_SERVER_LOG, ServerAdminLogView.class);
		JTextArea log = field(view, "logLabel");
		// The client's own root login from the local address must already be in the log when the
		// view opens.
		assertTrue(onEdt(() -> log.getText().contains("User 'root' logged in from 127.0.0.1")), "the login is in the log");
		// Sending an email over the host server's connection should add a line with its subject,
		// which appears only after Refresh log.
		onEdt(() -> ApplicationEngine.sendEmail("someone@example.org", "admin@example.org", "Admin", "Log check", "text",
				ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId()).getConection()));
		click(view, "Refresh log");
		waitFor(() -> log.getText().contains("Subject: Log check"), 10000);
	}

	@Test
	void userSessionsListTheLoggedInSockets() throws Exception {
		ServerAdminUserSessionsView view = selectNodeAndWaitForView(NodeManager.NODE_TYPE_SERVER_USER_SESSIONS, ServerAdminUserSessionsView.class);
		DataFieldTable table = field(view, "sessionTable");
		List<DataFieldRow> rows = onEdt(() -> table.getRows());
		// Counts rows that match the root admin's id, user name and local address together.
		int root = 0;
		for (DataFieldRow row : rows)
			if (Repository.ROOT_ADMIN_USER_ID.equals(row.getDataField(Repository.DATA_ID.getName()).getValue())
					&& ROOT_USER.equals(row.getDataField(Repository.USER_NAME.getName()).getValue())
					&& "127.0.0.1".equals(row.getDataField(Repository.SESSION_REMOTE_IP.getName()).getValue()))
				root++;
		// At least two matching rows are needed, and the check allows more.
		assertTrue(root >= 2, "main and agent socket of this client: " + rows.size() + " rows");
	}
}
