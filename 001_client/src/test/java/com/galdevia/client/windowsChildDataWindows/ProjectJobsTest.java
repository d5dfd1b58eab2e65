/*
 * Drives the running client through its Swing windows to check project jobs from start to finish:
 * the new-project wizard, project settings, the translation memory (TM) and its matching rules,
 * deleting, reserved tokens, build generation, server export and the statistics window. The
 * session is started once for the class, and all tests share it. Most tests make their own project
 * with newProject, so their strings and settings stay apart. Each test follows the same path: it
 * fires a tree node action or menu item, waits for the resulting dialog or window by its title or
 * type, fills fields and clicks buttons found by their text or action command, and then compares
 * what the server and the client caches hold.
 */
package com.galdevia.client.windowsChildDataWindows;

import static com.galdevia.client.ClientSession.*;
import static com.galdevia.client.windowsChildDataWindows.ProjectTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientSession;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.exporters.fileFilters.FileFilterTMX;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.reservedToken.ReservedToken;

/** Project jobs through the tree's node actions and the project windows. */
class ProjectJobsTest {

	@BeforeAll
	static void startClient() throws Exception {
		// Runs once before any test, because every node action, window and ProjectManager lookup
		// below goes through this shared session.
		ClientSession.start();
	}

	@Test
	void createProjectWithWizard() throws Exception {
		// The add_project action of the root project folder opens the wizard. The next line waits
		// up to ten seconds for it by its title.
		nodeAction(folderOf("", Repository.DATA_TYPE_ID_PROJECT), NodeManager.NODE_TYPE_FOLDER, "add_project");
		JDialog wizard = waitForDialog("New Project", 10000);
		JButton next = find(wizard, JButton.class, b -> "Next>".equals(b.getText()));
		// Button state is read inside onEdt, like every other Swing read and write in these tests.
		assertFalse(onEdt(() -> next.isEnabled()), "an empty project name does not pass");
		// The first showing text field is taken as the name field of the current wizard page.
		onEdt(() -> find(wizard, JTextField.class, t -> t.isShowing()).setText("Wizard Project"));
		assertTrue(onEdt(() -> next.isEnabled()));
		onEdt(() -> next.doClick());
		List<DataFieldTable> tables = tables(wizard);
		assertFalse(onEdt(() -> next.isEnabled()), "a project needs a language");
		// Table 0 lists the languages on offer. Table 1, checked two lines below, holds those
		// added to the project, so it must have one row per selected language.
		selectRows(tables.get(0), Repository.SYSTEM_LANGUAGE_NAME, "German", "English");
		onEdt(() -> find(wizard, JButton.class, b -> "add_project_language".equals(b.getActionCommand())).doClick());
		assertEquals(2, (int) onEdt(() -> tables.get(1).getRows().size()));
		onEdt(() -> next.doClick());
		click(wizard, "Finish");
		// Finish first closes the wizard, and the project shows up in the data cache later. The
		// waits come in this order so that the project exists before it is read.
		waitFor(() -> !wizard.isShowing(), 10000);
		waitFor(() -> findObject(null, Repository.DATA_TYPE_ID_PROJECT, "Wizard Project") != null, 10000);
		DataObject project = findObject(null, Repository.DATA_TYPE_ID_PROJECT, "Wizard Project");
		// Loading a whole project gets a longer limit of twenty seconds.
		waitFor(() -> ProjectManager.isProjectLoaded(project.getDataId()), 20000);
		// English is the source language even though German was selected first.
		assertEquals("en", ProjectManager.getProject(project.getDataId()).getSourceLanguageLanguageCode(), "English (US) is the default source");
		assertEquals(2, ProjectManager.getProject(project.getDataId()).getProjectLanguages().size());
	}

	@Test
	void editProjectSettings() throws Exception {
		DataObject project = newProject("Settings Project");
		nodeAction(project, NodeManager.NODE_TYPE_PROJECT, "edit_project");
		// The edit window is found by the project's data id.
		ProjectWindow window = dataWindow(ProjectWindow.class, project.getDataId());
		setField(window, Repository.PROJECT_DESCRIPTION, "Localized for two markets");
		// a rule that is no regular expression is refused and the window stays open
		setField(window, Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE, "[unclosed");
		click(window, "OK");
		// The syntax error message must be dismissed before the test goes on. The window still
		// showing proves that OK did not save.
		answer("String Identifier rules has an incorrect syntax!", "OK");
		assertTrue(window.isShowing());
		setField(window, Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE, "^tmp_.*");
		// ok commits the window. Both values are then read back from the server, not from the
		// form.
		ok(window);
		assertEquals("Localized for two markets", serverValue(project, Repository.PROJECT_DESCRIPTION));
		assertEquals("^tmp_.*", serverValue(project, Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE));
		assertEquals(Repository.DATA_STATE_NORMAL, project.getStatus(), "the project is checked in again");
	}

	@Test
	void translationMemory() throws Exception {
		DataObject project = newProject("TM Project");
		DataObject folder = rootStringFolder(project);
		// newString returns an array. The checks below use index 0 as the string and index 2 as
		// its German translation object.
		newString(folder, "greeting", "Hello", "Hallo", Repository.TRANS_STATUS_TRANSLATED);
		DataObject[] untranslated = newString(folder, "greeting_again", "Hello", "", Repository.TRANS_STATUS_UNTRANSLATED);
		// A null target and status 0 leave farewell without a German translation. The update is
		// expected to create one from the imported TM entry.
		DataObject[] missing = newString(folder, "farewell", "Goodbye", null, 0);
		// No TM source text equals this one, so its German text must stay empty after the update.
		DataObject[] unknown = newString(folder, "unknown", "Nothing matches", "", Repository.TRANS_STATUS_UNTRANSLATED);
		nodeAction(project, NodeManager.NODE_TYPE_PROJECT, "edit_project");
		ProjectWindow window = dataWindow(ProjectWindow.class, project.getDataId());
		// Tab 2 holds the TM checkbox, the progress bar and the TM buttons looked up below.
		onEdt(() -> window.getTabbedPane().setSelectedIndex(2));
		JProgressBar progress = find(window, JProgressBar.class, p -> true);
		JButton translate = find(window, JButton.class, b -> b.getText().startsWith("Update project with TM"));

		// Enable TM: the memory is built from the translated strings while the client polls the task
		later(() -> find(window, JCheckBox.class, c -> c.getText().contains("Enable TM")).doClick());
		waitFor(() -> progress.isVisible(), 10000);
		// The TM job counts as finished only when the bar is hidden and the update button is
		// enabled again.
		waitFor(() -> !progress.isVisible() && translate.isEnabled(), 20000);

		// Import TM (CSV: language codes, source first)
		File csv = new File(getBaseDir(), "tm-import.csv");
		// The header row holds language codes, source first, and lines end in CRLF. The single
		// entry later fills the German translation that farewell lacks.
		Files.write(csv.toPath(), "enUS,deDE\r\n\"Goodbye\",\"Auf Wiedersehen\"\r\n".getBytes(StandardCharsets.UTF_8));
		click(window, "Import TM...");
		chooseFile(csv, null);
		answer("imported", "OK");
		// a file without language codes in its first row is refused, and not reported as imported
		File noCodes = new File(getBaseDir(), "tm-import-no-codes.csv");
		Files.write(noCodes.toPath(), "Source,Target\r\n\"Goodbye\",\"Tschuess\"\r\n".getBytes(StandardCharsets.UTF_8));
		click(window, "Import TM...");
		chooseFile(noCodes, null);
		answer("must contain valid language codes", "OK");
		JButton okButton = find(window, JButton.class, b -> "OK".equals(b.getText()));
		// An enabled OK button marks the end of the refused import.
		waitFor(okButton::isEnabled, 10000);
		// This empty task on the event thread lets any events queued before it run first. A late
		// "has been imported" message would then be showing when the windows are scanned.
		onEdt(() -> {
		});
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse(w.isShowing() && allText(w).contains("has been imported"), "a refused file is reported as imported");
		// an import whose own connection can not log in (the password was changed elsewhere) ends, and the window can be closed
		ApplicationEngine.setEncryptedPassword("changed elsewhere");
		try {
			click(window, "Import TM...");
			chooseFile(csv, null);
			answer("Login failed", "OK");
			waitFor(okButton::isEnabled, 10000);
		} finally {
			ApplicationEngine.setEncryptedPassword(ROOT_PASSWORD);
		}

		// Update project with TM translations: untranslated German texts whose source text matches
		click(window, "Update project with TM translations...");
		// Plain Yes updates all folders. The other test picks the option limited to folders ready
		// for translation.
		click(waitForDialog("You are about to update translations", 10000), "Yes");
		waitFor(() -> progress.isVisible(), 10000);
		waitFor(() -> !progress.isVisible() && translate.isEnabled(), 20000);
		// greeting_again has the source text Hello, which matches the translated greeting learned
		// when TM was enabled, so it takes Hallo.
		assertEquals("Hallo", serverValue(untranslated[2], Repository.TRANSLATION_TEXT));
		assertEquals("true", onEdt(() -> untranslated[2].getDataValue(Repository.TRANSLATION_TM_TRANSLATED)));
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, (int) onEdt(() -> untranslated[2].getDataValueInt(Repository.TRANSLATION_STATUS)),
				"the project's TM match status: out of date");
		assertEquals("", serverValue(unknown[2], Repository.TRANSLATION_TEXT));
		// The folder is selected and its load is awaited so that the translation made on the
		// server is in the client cache for the search below.
		onEdt(() -> ApplicationEngine.getDesktop().getTreeView().selectNode(folder.getDataId(), true, true));
		waitFor(() -> ProjectManager.getProject(project.getDataId()).isFolderLoaded(folder.getDataId()) && !Project.isLoadingFolder(), 10000);
		DataObject created = null;
		// Looks for the German translation whose parent is the farewell string. If several match,
		// the last one wins.
		for (DataObject t : DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
			if (t.getParentDataId().equals(missing[0].getDataId()) && "DE".equals(t.getDataValue(Repository.COUNTRY_CODE)))
				created = t;
		assertNotNull(created, "the missing German translation is created");
		assertEquals("Auf Wiedersehen", serverValue(created, Repository.TRANSLATION_TEXT));

		// Export TM as CSV and as TMX
		File exportCsv = new File(getBaseDir(), "tm-export.csv");
		click(window, "Export TM...");
		chooseFile(exportCsv, null);
		waitFor(() -> exportCsv.length() > 0, 10000);
		String csvText = new String(Files.readAllBytes(exportCsv.toPath()), StandardCharsets.UTF_8);
		// The export writes a quoted language-code header, source first, with CRLF line ends.
		assertTrue(csvText.startsWith("\"enUS\",\"deDE\"\r\n"), csvText);
		assertTrue(csvText.contains("\"Hello\",\"Hallo\"") && csvText.contains("\"Goodbye\",\"Auf Wiedersehen\""), csvText);
		click(window, "Export TM...");
		// With the TMX filter chosen, a name without an extension is written as tm-export.tmx,
		// which the next line waits for.
		chooseFile(new File(getBaseDir(), "tm-export"), FileFilterTMX.class);
		File tmx = new File(getBaseDir(), "tm-export.tmx");
		waitFor(() -> tmx.length() > 0, 10000);
		String tmxText = new String(Files.readAllBytes(tmx.toPath()), StandardCharsets.UTF_8);
		assertTrue(tmxText.contains("<tuv xml:lang=\"de-DE\"><seg>Auf Wiedersehen</seg></tuv>"), tmxText);
		// with the chooser's "All Files" filter a name without extension is exported as CSV
		click(window, "Export TM...");
		// The accept-all filter class is not public, so it is looked up by name and passed to
		// chooseFile.
		chooseFile(new File(getBaseDir(), "tm-export-all"), Class.forName("javax.swing.plaf.basic.BasicFileChooserUI$AcceptAllFileFilter"));
		File all = new File(getBaseDir(), "tm-export-all.csv");
		waitFor(() -> all.length() > 0, 10000);
		assertTrue(read(all).startsWith("\"enUS\",\"deDE\"\r\n"), read(all));
		ok(window);
		// After OK, the enabled TM is stored on the server.
		assertEquals("true", serverValue(project, Repository.PROJECT_TM_ENABLED));
	}

	@Test
	void translationMemoryMatchingRules() throws Exception {
		DataObject project = newProject("TM Rules Project");
		DataObject ready = rootStringFolder(project);
		// Drafts sits under the root string folder with the not-ready status, so the limited
		// update must skip it.
		DataObject drafts = newStringFolder(ready, "Drafts", Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION); // not ready for translation
		// Two TM sources: save is translated and load is proof-read.
		newString(ready, "save", "Save the current game now", "Spiel jetzt speichern", Repository.TRANS_STATUS_TRANSLATED);
		newString(ready, "load", "Load the saved game please", "Gespeichertes Spiel laden", Repository.TRANS_STATUS_PROOF_READ);
		// The source differs from save only by the trailing "!", so it can only be filled by a
		// fuzzy match.
		DataObject[] fuzzy = newString(ready, "save_now", "Save the current game now!", "", Repository.TRANS_STATUS_UNTRANSLATED);
		// An exact match of load whose existing translation, Altes Laden, is out of date and
		// should be replaced.
		DataObject[] exact = newString(ready, "load_again", "Load the saved game please", "Altes Laden", Repository.TRANS_STATUS_RETRANSLATE);
		// An exact match as well, but inside the Drafts folder.
		DataObject[] notReady = newString(drafts, "load_draft", "Load the saved game please", "", Repository.TRANS_STATUS_UNTRANSLATED);

		// fuzzy matching, 100% matches up to date; Enable TM learns the translated strings
		nodeAction(project, NodeManager.NODE_TYPE_PROJECT, "edit_project");
		ProjectWindow window = dataWindow(ProjectWindow.class, project.getDataId());
		onEdt(() -> window.getTabbedPane().setSelectedIndex(2));
		// The combo is found by its first item. The matching constant is used directly as the item
		// index.
		onEdt(() -> find(window, javax.swing.JComboBox.class, c -> "100% Match".equals(c.getItemAt(0))).setSelectedIndex(Repository.TM_MATCHING_TYPE_FUZZY_CLOSE_TO_100_PERCENT));
		// Index 0 of the status combo, "Up-to-date (Green)", marks 100% matches as up to date.
		onEdt(() -> find(window, javax.swing.JComboBox.class, c -> "Up-to-date (Green)".equals(c.getItemAt(0))).setSelectedIndex(0));
		JButton translate = find(window, JButton.class, b -> b.getText().startsWith("Update project with TM"));
		JProgressBar progress = find(window, JProgressBar.class, p -> true);
		later(() -> find(window, JCheckBox.class, c -> c.getText().contains("Enable TM")).doClick());
		waitFor(() -> progress.isVisible(), 10000);
		waitFor(() -> !progress.isVisible() && translate.isEnabled(), 20000);
		// Settings and TM are saved first. The window is then opened again to run the update.
		ok(window);

		nodeAction(project, NodeManager.NODE_TYPE_PROJECT, "edit_project");
		ProjectWindow again = dataWindow(ProjectWindow.class, project.getDataId());
		onEdt(() -> again.getTabbedPane().setSelectedIndex(2));
		click(again, "Update project with TM translations...");
		click(waitForDialog("You are about to update translations", 10000), "Yes, but update only in folders ready for translation");
		JProgressBar progressAgain = find(again, JProgressBar.class, p -> true);
		waitFor(() -> progressAgain.isVisible(), 10000);
		// Only the bar hiding is awaited here, not the update button.
		waitFor(() -> !progressAgain.isVisible(), 20000);
		assertEquals("Spiel jetzt speichern", serverValue(fuzzy[2], Repository.TRANSLATION_TEXT), "a > 95% match");
		// The two statuses differ by match kind: the fuzzy match is out of date, while the exact
		// match below becomes translated.
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, (int) onEdt(() -> fuzzy[2].getDataValueInt(Repository.TRANSLATION_STATUS)), "fuzzy: out of date");
		assertEquals("Gespeichertes Spiel laden", serverValue(exact[2], Repository.TRANSLATION_TEXT), "an out-of-date translation is updated");
		assertEquals(Repository.TRANS_STATUS_TRANSLATED, (int) onEdt(() -> exact[2].getDataValueInt(Repository.TRANSLATION_STATUS)), "100%: up to date");
		assertEquals("", serverValue(notReady[2], Repository.TRANSLATION_TEXT), "folders not ready for translation are left out");
		// Cancel closes the window without saving again.
		click(again, "Cancel");
		waitFor(() -> !again.isShowing(), 10000);
	}

	@Test
	void deleteProject() throws Exception {
		DataObject project = newProject("Doomed Project");
		nodeAction(project, NodeManager.NODE_TYPE_PROJECT, "delete_project");
		click(waitForDialog("Are you sure you want to delete this project?", 10000), "Yes");
		// The project counts as deleted once its node has left the tree's node map.
		waitFor(() -> !ApplicationEngine.getDesktop().getTreeView().getTreeNodes().containsKey(project.getDataId()), 10000);
		assertNull(findObject(null, Repository.DATA_TYPE_ID_PROJECT, "Doomed Project"));
	}

	@Test
	void reservedTokens() throws Exception {
		DataObject project = newProject("Token Project");
		nodeAction(project, NodeManager.NODE_TYPE_PROJECT, "reserved_tokens");
		JDialog window = waitForDialog("Add/delete Reserved Tokens", 10000);
		// The entry fields are taken from the Add button's panel in component order: begin token,
		// end token, default length.
		List<JTextField> fields = onEdt(() -> {
			List<JTextField> list = new java.util.ArrayList<>();
			for (java.awt.Component c : find(window, JButton.class, b -> "Add".equals(b.getText())).getParent().getComponents())
				if (c instanceof JTextField)
					list.add((JTextField) c);
			return list;
		});
		// The third token repeats the begin token "%s" with a new length, so the server should
		// refuse it.
		for (String[] token : new String[][] { { "%s", "", "8" }, { "{", "}", "12" }, { "%s", "", "3" } }) {
			onEdt(() -> {
				fields.get(0).setText(token[0]);
				fields.get(1).setText(token[1]);
				fields.get(2).setText(token[2]);
			});
			onEdt(() -> find(window, JButton.class, b -> "Add".equals(b.getText())).doClick());
		}
		DataFieldTable table = tables(window).get(0);
		assertEquals(2, (int) onEdt(() -> table.getRows().size()), "the same begin token twice is refused by the server");
		// Row 0 is deleted. The checks below expect "{" with length 12 to remain, so row 0 must be
		// "%s".
		onEdt(() -> table.setRowSelected(0));
		onEdt(() -> find(window, JButton.class, b -> "Delete".equals(b.getText())).doClick());
		click(window, "Close");
		// Read from the project after Close, so the server's answer to the delete is reflected.
		List<ReservedToken> tokens = ProjectManager.getProject(project.getDataId()).getReservedTokens();
		assertEquals(1, tokens.size());
		assertEquals("{", tokens.get(0).getBeginToken());
		assertEquals(12, tokens.get(0).getDefaultLength());
	}

	@Test
	void generateBuildDataWithoutGenerator() throws Exception {
		DataObject project = newProject("Build Project");
		nodeAction(project, NodeManager.NODE_TYPE_PROJECT, "generate_build");
		// A new project has no build generator, so the action stops with this message.
		answer("Project has no active build generator!", "OK");
	}

	@Test
	void exportProjectOnServer() throws Exception {
		DataObject project = newProject("Exported Project");
		// the root administrator right-clicks the project in the tree and chooses the popup's export item
		JMenuItem item = onEdt(() -> {
			JTree tree = ApplicationEngine.getDesktop().getTreeView().getTree();
			TreePath path = new TreePath(ApplicationEngine.getDesktop().getTreeView().getNodeData(project.getDataId()).getTreeNode().getPath());
			tree.scrollPathToVisible(path);
			Rectangle row = tree.getPathBounds(path);
			// A right-click (BUTTON3, popup trigger true) two pixels inside the row's bounds, sent
			// straight to the tree.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
			// the popup shown is the menu selection; choosing an item closes it
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			// Clearing the path closes the popup before its item is clicked.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return find(popup, JMenuItem.class, i -> "export_project".equals(i.getActionCommand()));
		});
		assertNotNull(item, "the project's popup offers Export Project");
		later(item::doClick);
		File folder = new File(System.getProperty("user.dir"));
		// The export appears in the working directory, named after the project with an underscore
		// for the space.
		waitFor(() -> folder.listFiles((d, n) -> n.startsWith("Exported_Project_") && n.endsWith(".xml")).length > 0, 10000);
		File file = folder.listFiles((d, n) -> n.startsWith("Exported_Project_") && n.endsWith(".xml"))[0];
		try {
			// The first dataset must be the project itself. A German language row must also be
			// present.
			List<MapleDataset> rows = MapleExecution.convertStringToDatasets(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), false);
			assertEquals(project.getDataId(), rows.get(0).getDataField(Repository.DATA_ID.getName()).getValue());
			// Rows without a name field are mapped to null before comparing.
			assertTrue(rows.stream().anyMatch(r -> "German".equals(r.getDataField(Repository.DATA_NAME.getName()) == null ? null
					: r.getDataField(Repository.DATA_NAME.getName()).getValue())));
		} finally {
			// Deleting the file in finally keeps a later run from picking up a stale export
			// through listFiles()[0].
			file.delete();
		}
	}

	@Test
	void projectStatisticsWindow() throws Exception {
		// Calls the statistics module's node item directly with view_statistics, queued with later
		// because it opens a dialog.
		later(() -> ((java.awt.event.ActionListener) NodeManager.getNodeItem(NodeManager.NODE_TYPE_MODULE_STATISTICS))
				.actionPerformed(new java.awt.event.ActionEvent(this, 0, "view_statistics")));
		JDialog window = waitForDialog("Project Statistics", 10000);
		click(window, "Close");
		waitFor(() -> !window.isShowing(), 10000);
	}
}
