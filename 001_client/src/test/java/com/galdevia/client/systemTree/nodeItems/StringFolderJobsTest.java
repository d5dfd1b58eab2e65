/*
 * Drives the string folder's context menu end to end in a running client. Each test builds a
 * folder with the statically imported helpers, fires a FolderNode action through folderAction,
 * answers any dialog the action raises, and then polls the client's cached objects with
 * waitForValue until the change arrives. Swing reads and writes go through onEdt. Before each
 * further action the folder is fetched again from DataController rather than reusing the first
 * reference.
 */
package com.galdevia.client.systemTree.nodeItems;

import static com.galdevia.client.ClientSession.*;
import static com.galdevia.client.views.centerViews.stringsAndTranslations.StringDetailJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.reportTreeWindow.ReportTreeWindow;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.utilities.StringUtility;

/**
 * The string folder menu: ready for translation and source language lock, inherit default
 * values, project and folder counters, synchronize strings with content.
 */
class StringFolderJobsTest {

	/** Selects the folder in the tree and runs the folder menu's action (later: it may open modal dialogs). */
	static void folderAction(DataObject folder, String action) throws Exception {
		// The assertion confirms the folder became the first selected tree node before the action
		// fires, so a failure here points at selection rather than at the menu action.
		openFolder(folder);
		assertEquals(folder.getDataId(), onEdt(() -> ApplicationEngine.getSelectedTreeNodes().get(0).getDataId()));
		later(() -> ((FolderNode) NodeManager.getNodeItem(NodeManager.NODE_TYPE_FOLDER)).actionPerformed(new ActionEvent(folder, 0, action)));
	}

	/** Waits until the client has reloaded the object with the value. */
	static void waitForValue(String dataId, FieldDefinition field, String value) throws Exception {
		// Both checks fetch from DataController each time. The object may be absent from the cache
		// while it reloads, and the null check keeps the second call from throwing on that. Polls
		// for up to 15 seconds.
		waitFor(() -> DataController.getDataObject(dataId) != null && value.equals(DataController.getDataObject(dataId).getDataValue(field)), 15000);
	}

	@Test
	void readyForTranslationAndSourceLock() throws Exception {
		DataObject folder = stringFolder("Folder Ready");
		DataObject string = newString(folder, "ready_open", "Open", "Oeffnen", Repository.TRANS_STATUS_TRANSLATED)[0];
		String german = translation(string, "deDE").getDataId();

		// Toggling a ready folder first asks for confirmation. After Yes, the folder's status is
		// expected to read 1.
		folderAction(folder, FolderNode.ACTION_TOGGLE_READY_FOR_TRANSLATION);
		click(waitForDialog("no longer be available for translation", 10000), "Yes");
		waitForValue(folder.getDataId(), Repository.FOLDER_STATUS, "1");
		// while the folder is not ready, the source text changes
		save(translation(DataController.getDataObject(string.getDataId()), "enUS"), new FieldPair(Repository.TRANSLATION_TEXT, "Open now"));
		// The German status is checked right after the save, with no wait. Changing the English
		// source while the folder is not ready is expected to set it to 3.
		assertEquals("3", DataController.getDataObject(german).getDataValue(Repository.TRANSLATION_STATUS));

		// The folder is fetched again so this second toggle acts on the reloaded object. No
		// confirmation is answered this time before status 0 is awaited.
		folderAction(DataController.getDataObject(folder.getDataId()), FolderNode.ACTION_TOGGLE_READY_FOR_TRANSLATION);
		waitForValue(folder.getDataId(), Repository.FOLDER_STATUS, "0");
		// made ready again: the German text was made from the old source text
		waitForValue(german, Repository.TRANSLATION_STATUS, "2");

		// Locking the source language is a separate toggle, expected to leave status 2.
		folderAction(DataController.getDataObject(folder.getDataId()), FolderNode.ACTION_TOGGLE_LOCK_SOURCE_LANGUAGE);
		waitForValue(folder.getDataId(), Repository.FOLDER_STATUS, "2");
	}

	@Test
	void subfolderInheritsTheDefaultValues() throws Exception {
		DataObject folder = stringFolder("Folder Defaults");
		// The subfolder is expected to end up with exactly this default text, counter template
		// included, once it inherits.
		save(folder, new FieldPair(Repository.FOLDER_DEFAULT_VALUES, "identifierName\u00a4menu_<$counterFolder zfill=3$>\u00a7"));
		DataObject subfolder = newStringFolder(folder, "Menu", 0);
		openFolder(folder); // a user opens the parent first

		folderAction(subfolder, FolderNode.ACTION_TOGGLE_INHERIT_DEFAULT_VALUES);
		waitForValue(subfolder.getDataId(), Repository.FOLDER_INHERIT_DEFAULT_VALUES, "true");
		waitForValue(subfolder.getDataId(), Repository.FOLDER_DEFAULT_VALUES, "identifierName\u00a4menu_<$counterFolder zfill=3$>\u00a7");
	}

	/** Runs a counter action and gives the value its input window offers; enters the text and confirms. */
	static String counter(DataObject folder, String action, String input) throws Exception {
		// Each call opens a new Counter Value dialog. The offered text is read before it is
		// overwritten, so the return value is what the counter held before this call.
		folderAction(folder, action);
		JDialog window = waitForDialog("Counter Value", 10000);
		JTextField field = find(window, JTextField.class, f -> true);
		String offered = onEdt(() -> field.getText());
		onEdt(() -> field.setText(input));
		click(window, "Ok");
		// The next call looks for a fresh dialog with the same title, so this waits until this one
		// has closed.
		waitFor(() -> !window.isShowing(), 10000);
		return offered;
	}

	@Test
	void projectAndFolderCounters() throws Exception {
		DataObject folder = stringFolder("Folder Counters");
		// The project counter first offers 1. After 42 is entered, the next call offers 42, which
		// shows that the value was stored.
		assertEquals("1", counter(folder, FolderNode.ACTION_SET_COUNTER_PROJECT, "42"));
		assertEquals("42", counter(folder, FolderNode.ACTION_SET_COUNTER_PROJECT, "42"));
		// a folder keeps its own counter; a value that is no number is refused and changes nothing
		assertEquals("1", counter(folder, FolderNode.ACTION_SET_COUNTER_FOLDER, "twelve"));
		// The refusal is its own dialog and must be dismissed before the next counter action. The
		// following call still offers 1.
		click(waitForDialog("Counter value must be numerical!", 10000), "OK");
		assertEquals("1", counter(folder, FolderNode.ACTION_SET_COUNTER_FOLDER, "1"));

		// two new strings with a counter in the folder's default identifier, saved: numbered in turn
		save(DataController.getDataObject(folder.getDataId()),
				new FieldPair(Repository.FOLDER_DEFAULT_VALUES, "identifierName\u00a4MENU_<$counterFolder zfill=3$>\u00a7"));
		// The folder is opened again after the save so that the center view fetched next shows
		// this folder.
		openFolder(folder);
		StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		// Two unsaved strings are created before a single save. With zfill=3 and the folder
		// counter at 1, they are expected to get MENU_001 and MENU_002.
		onEdt(() -> view.createNewString(false, true, true));
		onEdt(() -> view.createNewString(false, true, true));
		assertTrue(onEdt(() -> view.save()));
		assertEquals(List.of("MENU_001", "MENU_002"), onEdt(() -> {
			List<String> shown = new ArrayList<>();
			for (int r = 0; r < view.getTable().getRowCount(); r++)
				shown.add(view.getTable().getDataFieldRow(r).getDataField(Repository.STRING_IDENTIFIER_NAME.getName()).getValue());
			// Sorted so the check doesn't depend on the table's row order.
			shown.sort(null);
			return shown;
		}));
		// The counter moved on by one for each created string, from 1 past two strings, so the
		// next offer is 3.
		assertEquals("3", counter(folder, FolderNode.ACTION_SET_COUNTER_FOLDER, "3"));
	}

	@Test
	void synchronizeStringsWithAudioContentReports() throws Exception {
		DataObject folder = stringFolder("Folder Sync");
		DataObject voiced = newString(folder, "sync_voiced", "Hi", "Hallo", Repository.TRANS_STATUS_TRANSLATED)[0];
		DataObject silent = newString(folder, "sync_silent", "Bye", "Tschuess", Repository.TRANS_STATUS_TRANSLATED)[0];
		for (DataObject string : new DataObject[] { voiced, silent })
			save(string, new FieldPair(Repository.STRING_REQUIRED_CONTENT, Byte.toString(Repository.REQUIRED_CONTENT_AUDIO)));
		// the German audio of one string points to content that does not exist (any more)
		String germanVoiced = translation(voiced, "deDE").getDataId();
		// A newly generated GUID names content that no object has, so synchronizing should remove
		// this relation.
		save(translation(voiced, "deDE"), new FieldPair(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, StringUtility.generateGUID()));

		folderAction(folder, FolderNode.ACTION_SYNCHRONIZE_AUDIO_STRINGS);
		ReportTreeWindow report = (ReportTreeWindow) waitForWindow(w -> w instanceof ReportTreeWindow, 10000);
		List<String> lines = onEdt(() -> {
			List<String> list = new ArrayList<>();
			JTree tree = find(report, JTree.class, t -> true);
			// Preorder enumeration lists each node before its children. This turns the report tree
			// into lines in display order, so a language's counts and strings directly follow its
			// heading.
			Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
			while (nodes.hasMoreElements())
				list.add(String.valueOf(((DefaultMutableTreeNode) nodes.nextElement()).getUserObject()));
			return list;
		});
		assertEquals("Synchronize Strings with Audio Content", lines.get(0));
		assertTrue(lines.contains("Strings: 2"), lines.toString());
		int german = lines.indexOf("Language: German (de_DE)");
		// Index 0 is the report's title, so a positive index proves the German section exists
		// below it.
		assertTrue(german > 0, lines.toString());
		// The six lines after the German heading say that no string has audio and both are missing
		// required audio. They also say that only sync_voiced had a relation to deleted content
		// removed.
		assertEquals(List.of("Has audio: 0", "Missing required audio: 2", "String: sync_silent", "String: sync_voiced",
				"Removed relations to deleted content: 1", "String: sync_voiced"), lines.subList(german + 1, german + 7));
		onEdt(() -> report.dispose());
		// The removed relation is expected to reach the client as an empty audio content id.
		waitForValue(germanVoiced, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, "");
	}
}
