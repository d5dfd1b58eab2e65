/*
 * Checks the project structure jobs (folders, languages, fonts, custom fields, string types,
 * characters, audio effects and chains, view templates and subtitles) against one project made
 * once in startClient and shared by all tests. Each test adds objects under its own names, so
 * later lookups by type and name find the right one. newFolder runs a folder node action, fills
 * the FolderWindow it opens and returns the saved folder. selectionAction builds a multi-node tree
 * selection in a given order and fires a node item's action on it. Results are read from the
 * server with serverValue and from the client cache with object and findObject.
 */
package com.galdevia.client.windowsChildDataWindows;

import static com.galdevia.client.ClientSession.*;
import static com.galdevia.client.windowsChildDataWindows.ProjectTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientSession;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.SystemTreeView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.windowsChildWindows.AddProjectLanguagesDialog;
import com.galdevia.server.common.Repository;

/** Project structure jobs: folders, languages, fonts, custom fields, string types, characters, audio effects, view templates, subtitles. */
class ProjectStructureJobsTest {

	/**
	 * Boxed as Byte to match the node type parameter of selectionAction.
	 */
	private static final Byte FOLDER = 9; // NodeManager.NODE_TYPE_FOLDER (NodeManager needs the logged in client)
	/**
	 * Set in startClient and used by every test and by newFolder.
	 */
	private static DataObject project;

	@BeforeAll
	static void startClient() throws Exception {
		ClientSession.start();
		// Made after start, because newProject works through the session.
		project = newProject("Structure Project");
	}

	/** A folder made the way the folder popup makes it: the action opens a FolderWindow for the new folder. */
	static DataObject newFolder(DataObject parent, String action, String name) throws Exception {
		nodeAction(parent, FOLDER, action);
		// Passed null because the new folder has no data id until it is saved.
		FolderWindow window = dataWindow(FolderWindow.class, null);
		setField(window, Repository.FOLDER_NAME, name);
		ok(window);
		// Found again by type and name within the project, which is why folder names differ across
		// tests.
		return object(project, Repository.DATA_TYPE_ID_FOLDER, name);
	}

	/** Selects the nodes in this order as the user does with Ctrl held, and runs the node item's action on the selection (later). */
	static void selectionAction(Byte nodeType, String action, DataObject... dataObjects) throws Exception {
		SystemTreeView tree = ApplicationEngine.getDesktop().getTreeView();
		// Waits until each node is in the tree, since addSelectionPath below needs its tree node.
		for (DataObject dataObject : dataObjects)
			waitFor(() -> tree.getTreeNodes().containsKey(dataObject.getDataId()), 10000);
		later(() -> {
			// The first object is selected with selectNode. The rest are added in the given order,
			// and the first also serves as the event source.
			tree.selectNode(dataObjects[0].getDataId(), true, false);
			for (int i = 1; i < dataObjects.length; i++)
				tree.getTree().addSelectionPath(new TreePath(tree.getNodeData(dataObjects[i].getDataId()).getTreeNode().getPath()));
			((ActionListener) NodeManager.getNodeItem(nodeType)).actionPerformed(new ActionEvent(dataObjects[0], 0, action));
		});
	}

	@Test
	void createStructuralFolders() throws Exception {
		DataObject menus = newFolder(rootStringFolder(project), "add_string_folder", "Menus");
		assertEquals(Repository.DATA_TYPE_ID_STRING, (int) menus.getChildrenDataTypeId());
		// A new string folder takes its status from the project's default string folder status.
		assertEquals(serverValue(project, Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS), serverValue(menus, Repository.FOLDER_STATUS),
				"a string folder gets the project's default status");
		DataObject heroes = newFolder(object(project, Repository.DATA_TYPE_ID_FOLDER, "Characters"), "add_character_folder", "Heroes");
		assertEquals(Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, (int) heroes.getChildrenDataTypeId());
		assertEquals(object(project, Repository.DATA_TYPE_ID_FOLDER, "Characters").getDataId(), heroes.getParentDataId());
	}

	@Test
	void editFolderAndDefaultStringValues() throws Exception {
		DataObject dialogs = newFolder(rootStringFolder(project), "add_string_folder", "Dialogs");
		DataObject buttons = newFolder(dialogs, "add_string_folder", "Buttons");
		// A new sub folder inherits defaults, so it must follow the parent's later change.
		assertEquals("true", serverValue(buttons, Repository.FOLDER_INHERIT_DEFAULT_VALUES), "a sub folder inherits the defaults");
		nodeAction(dialogs, FOLDER, "edit_folder");
		FolderWindow window = dataWindow(FolderWindow.class, dialogs.getDataId());
		setField(window, Repository.FOLDER_DESCRIPTION, "All dialog texts");
		// The folder window's only text pane holds the default identifier name pattern.
		onEdt(() -> find(window, JTextPane.class, p -> true).setText("<$folderPath$>_<$counterFolder zfill=3$>"));
		ok(window);
		// The expected stored form is the field name, "¤", the pattern and "§". startsWith allows
		// further entries after it.
		String defaults = Repository.STRING_IDENTIFIER_NAME.getName() + "\u00a4<$folderPath$>_<$counterFolder zfill=3$>\u00a7";
		assertEquals("All dialog texts", serverValue(dialogs, Repository.FOLDER_DESCRIPTION));
		assertTrue(serverValue(dialogs, Repository.FOLDER_DEFAULT_VALUES).startsWith(defaults));
		assertEquals(serverValue(dialogs, Repository.FOLDER_DEFAULT_VALUES), serverValue(buttons, Repository.FOLDER_DEFAULT_VALUES),
				"the inheriting sub folder takes the new defaults");
	}

	@Test
	void deleteFoldersRecursively() throws Exception {
		DataObject old = newFolder(rootStringFolder(project), "add_string_folder", "Obsolete");
		DataObject older = newFolder(old, "add_string_folder", "Obsolete Too");
		DataObject[] string = newString(older, "obsolete_text", "Gone soon", "Bald weg", Repository.TRANS_STATUS_TRANSLATED);
		nodeAction(old, FOLDER, "delete_folder");
		click(waitForDialog("Delete - Are you sure?", 10000), "Ok");
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Obsolete") == null, 10000);
		// The sub folder, the string and its two further objects must all be gone.
		for (DataObject o : new DataObject[] { older, string[0], string[1], string[2] }) {
			DataObject cached = DataController.getDataObjectIfManaged(o.getDataId());
			// An object passes if it has left the cache or is marked deleted.
			assertTrue(cached == null || cached.getStatus() == Repository.DATA_STATE_DELETED, o.getDataName() + " is deleted too");
		}
		// the root string folder sits under the text module: it is not sent, nothing is deleted
		nodeAction(rootStringFolder(project), FOLDER, "delete_folder");
		javax.swing.JDialog confirm = waitForDialog("Delete - Are you sure?", 10000);
		click(confirm, "Ok");
		waitFor(() -> !confirm.isShowing(), 10000);
		onEdt(() -> DataController.refreshAndWait()); // after the action, which ran on the event thread
		// Strings is the root string folder, so it must still exist.
		assertNotNull(findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Strings"));
	}

	@Test
	void projectLanguages() throws Exception {
		nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "Languages"), FOLDER, "add_languages");
		// The dialog is awaited by its class rather than by a title.
		AddProjectLanguagesDialog dialog = (AddProjectLanguagesDialog) waitForWindow(w -> w instanceof AddProjectLanguagesDialog, 10000);
		List<DataFieldTable> tables = tables(dialog);
		List<String> offered = onEdt(() -> {
			List<String> names = new java.util.ArrayList<>();
			// Names are collected from table 0, the languages on offer.
			tables.get(0).getRows().forEach(r -> names.add(r.getDataField(Repository.SYSTEM_LANGUAGE_NAME.getName()).getValue()));
			return names;
		});
		assertFalse(offered.contains("English") || offered.contains("German"), "a project language is not offered twice: " + offered);
		// French and Spanish are moved across with the add button, then saved with OK.
		selectRows(tables.get(0), Repository.SYSTEM_LANGUAGE_NAME, "French", "Spanish");
		onEdt(() -> find(dialog, JButton.class, b -> "add".equals(b.getActionCommand())).doClick());
		click(dialog, "OK");
		waitFor(() -> !dialog.isShowing(), 10000);
		DataObject french = object(project, Repository.DATA_TYPE_ID_LANGUAGE, "French");
		object(project, Repository.DATA_TYPE_ID_LANGUAGE, "Spanish");
		assertTrue(ProjectManager.getProject(project.getDataId()).getProjectLanguages().contains(french.getDataId()));
		// The string view may not be open; the column check runs only when it is.
		StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		if (view != null)
			assertNotNull(view.getDefaultColumnDefinitions().getColumnDefinition(Repository.TRANSLATION_TEXT.getName(), "frFR"), "a new string column");

		// the source language is refused, another one is deleted after the question
		nodeAction(object(project, Repository.DATA_TYPE_ID_LANGUAGE, "English"), NodeManager.NODE_TYPE_LANGUAGE, "delete_language");
		answer("The Source Language can not be deleted!", "OK");
		assertNotNull(findObject(project.getDataId(), Repository.DATA_TYPE_ID_LANGUAGE, "English"));
		// also when it is not the first one selected
		selectionAction(NodeManager.NODE_TYPE_LANGUAGE, "delete_language", object(project, Repository.DATA_TYPE_ID_LANGUAGE, "German"), object(project, Repository.DATA_TYPE_ID_LANGUAGE, "English"));
		answer("The Source Language can not be deleted!", "OK");
		assertNotNull(findObject(project.getDataId(), Repository.DATA_TYPE_ID_LANGUAGE, "English"));
		assertNotNull(findObject(project.getDataId(), Repository.DATA_TYPE_ID_LANGUAGE, "German"));
		// Spanish is not the source, so it is deleted after the confirmation.
		nodeAction(object(project, Repository.DATA_TYPE_ID_LANGUAGE, "Spanish"), NodeManager.NODE_TYPE_LANGUAGE, "delete_language");
		click(waitForDialog("Are you sure you want to delete the selected item(s)?", 10000), "Yes");
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_LANGUAGE, "Spanish") == null, 10000);
	}

	@Test
	void fontsWithCharacterDefinitions() throws Exception {
		nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "Fonts"), FOLDER, "add_font");
		FontWindow window = dataWindow(FontWindow.class, null);
		setField(window, Repository.FONT_NAME, "Pixel");
		setField(window, Repository.FONT_DEFAULT_CHAR_WIDTH, "8");
		setField(window, Repository.FONT_CHAR_HEIGHT, "12");
		// OK stays disabled until the character spacing is filled in.
		assertFalse(onEdt(() -> window.btnOk.isEnabled()), "the character spacing is missing");
		setField(window, Repository.FONT_CHAR_SPACING_WIDTH, "1");
		onEdt(() -> window.getTabbedPane().setSelectedIndex(1));
		// Tab 1 holds the character definitions; the character field is found by its component
		// name.
		JTextField character = find(window, JTextField.class, t -> Repository.FONT_CHAR.getName().equals(t.getName()));
		// The width field is the next text field after the character field in the same panel, or
		// null if there is none.
		JTextField width = onEdt(() -> {
			java.awt.Component[] siblings = character.getParent().getComponents();
			for (int i = java.util.Arrays.asList(siblings).indexOf(character) + 1; i < siblings.length; i++)
				if (siblings[i] instanceof JTextField)
					return (JTextField) siblings[i];
			return null;
		});
		// W gets width 14 and i an empty width. The check below accepts the definitions if they
		// contain 14 and 8, the default width entered above.
		for (String[] definition : new String[][] { { "W", "14" }, { "i", "" } }) {
			onEdt(() -> {
				character.setText(definition[0]);
				width.setText(definition[1]);
			});
			onEdt(() -> find(window, JButton.class, b -> "Add".equals(b.getText())).doClick());
		}
		ok(window);
		DataObject font = object(project, Repository.DATA_TYPE_ID_FONT, "Pixel");
		String definitions = serverValue(font, Repository.FONT_CHARACTER_DEFINITIONS);
		assertTrue(definitions.contains("14") && definitions.contains("8"), definitions);
	}

	@Test
	void customFields() throws Exception {
		nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "Custom Fields"), FOLDER, "add_custom");
		CustomFieldWindow window = dataWindow(CustomFieldWindow.class, null);
		// A space and "!" are refused; the message names the allowed characters.
		setField(window, Repository.CUSTOM_FIELD_NAME, "bad name!");
		click(window, "OK");
		answer("You may only use characters a-z", "OK");
		setField(window, Repository.CUSTOM_FIELD_NAME, "Platform");
		ok(window);
		DataObject field = object(project, Repository.DATA_TYPE_ID_CUSTOM, "Platform");
		assertEquals("6", serverValue(field, Repository.DATA_TYPE_ID), "a custom field of strings");
		assertTrue(ProjectManager.getProject(project.getDataId()).getCustomFields().contains(field.getDataId()));
		StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		if (view != null)
			assertNotNull(view.getDefaultColumnDefinitions().getColumnDefinition(Repository.CUSTOM_FIELD.getName(), field.getDataId()), "a new string column");
	}

	@Test
	void stringTypesWithScripts() throws Exception {
		nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "String Types"), FOLDER, "add_string_type");
		StringTypeWindow window = dataWindow(StringTypeWindow.class, null);
		setField(window, Repository.STRING_TYPE_NAME, "Tooltip");
		// Type number 0 is refused with the "unique number" message; 42 is then accepted.
		setField(window, Repository.STRING_TYPE, "0");
		// Both scripts must come back from the server verbatim.
		setField(window, Repository.STRING_TYPE_CELL_RENDERER_SCRIPT, "background = \"#FFFF00\";");
		setField(window, Repository.STRING_TYPE_VALIDATION_SCRIPT, "valid = length(text) < 40;");
		click(window, "OK");
		answer("unique number", "OK");
		setField(window, Repository.STRING_TYPE, "42");
		ok(window);
		DataObject type = object(project, Repository.DATA_TYPE_ID_STRING_TYPE, "Tooltip");
		assertEquals("42", serverValue(type, Repository.STRING_TYPE));
		assertEquals("background = \"#FFFF00\";", serverValue(type, Repository.STRING_TYPE_CELL_RENDERER_SCRIPT));
		assertEquals("valid = length(text) < 40;", serverValue(type, Repository.STRING_TYPE_VALIDATION_SCRIPT));
	}

	@Test
	void dialogueCharacters() throws Exception {
		nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "Characters"), FOLDER, "add_character");
		DialogueCharacterWindow window = dataWindow(DialogueCharacterWindow.class, null);
		setField(window, Repository.DIALOGUE_CHARACTER_NAME, "Captain");
		setField(window, Repository.DIALOGUE_CHARACTER_DESCRIPTION, "Leads the crew");
		setField(window, Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR, "J. Doe");
		ok(window);
		DataObject captain = object(project, Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, "Captain");
		assertEquals("Leads the crew", serverValue(captain, Repository.DIALOGUE_CHARACTER_DESCRIPTION));
		assertEquals("J. Doe", serverValue(captain, Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR));
	}

	@Test
	void audioEffectsAndChains() throws Exception {
		// Each effect gets its own window from the Audio Effects folder action.
		for (String[] effect : new String[][] { { "Echo", "delay=300" }, { "Lowpass", "cutoff=3000" } }) {
			nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "Audio Effects"), FOLDER, "add_audio_effect");
			AudioEffectWindow window = dataWindow(AudioEffectWindow.class, null);
			setField(window, Repository.AUDIO_EFFECT_NAME, effect[0]);
			setField(window, Repository.AUDIO_EFFECT_DATA, effect[1]);
			ok(window);
		}
		DataObject echo = object(project, Repository.DATA_TYPE_ID_AUDIO_EFFECT, "Echo");
		assertEquals("delay=300", serverValue(echo, Repository.AUDIO_EFFECT_DATA));
		nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "Audio Effect Chains"), FOLDER, "add_audio_effect_chain");
		AudioEffectChainWindow window = dataWindow(AudioEffectChainWindow.class, null);
		setField(window, Repository.AUDIO_EFFECT_CHAIN_NAME, "Radio");
		DataFieldTable available = tables(window).get(0);
		// Both effects are selected in the available table and moved with the add button.
		selectRows(available, Repository.DATA_NAME, "Lowpass", "Echo");
		onEdt(() -> find(window, JButton.class, b -> "add".equals(b.getActionCommand())).doClick());
		ok(window);
		String relations = serverValue(object(project, Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, "Radio"), Repository.AUDIO_EFFECT_RELATIONS);
		// The chain's relation string must hold both effect ids.
		assertTrue(relations.contains(echo.getDataId()) && relations.contains(object(project, Repository.DATA_TYPE_ID_AUDIO_EFFECT, "Lowpass").getDataId()), relations);
	}

	@Test
	void viewTemplates() throws Exception {
		nodeAction(object(project, Repository.DATA_TYPE_ID_FOLDER, "String View Templates"), FOLDER, "add_view_template");
		ViewTemplateWindow window = dataWindow(ViewTemplateWindow.class, null);
		setField(window, Repository.VIEW_TEMPLATE_DATA_NAME, "Reviewer");
		ok(window);
		DataObject reviewer = object(project, Repository.DATA_TYPE_ID_VIEW_TEMPLATE, "Reviewer");
		// An empty client type counts as "0".
		assertEquals("0", serverValue(reviewer, Repository.CLIENT_TYPE).isEmpty() ? "0" : serverValue(reviewer, Repository.CLIENT_TYPE));
		// a default template is refused, the own one is deleted after the question
		nodeAction(object(project, Repository.DATA_TYPE_ID_VIEW_TEMPLATE, "Default Translator"), NodeManager.NODE_TYPE_VIEW_TEMPLATE, "delete_view_template");
		answer("Default templates may not be deleted!", "OK");
		assertNotNull(findObject(project.getDataId(), Repository.DATA_TYPE_ID_VIEW_TEMPLATE, "Default Translator"));
		// also when it is not the first one selected
		selectionAction(NodeManager.NODE_TYPE_VIEW_TEMPLATE, "delete_view_template", reviewer, object(project, Repository.DATA_TYPE_ID_VIEW_TEMPLATE, "Default Translator"));
		answer("Default templates may not be deleted!", "OK");
		assertNotNull(findObject(project.getDataId(), Repository.DATA_TYPE_ID_VIEW_TEMPLATE, "Default Translator"));
		assertNotNull(findObject(project.getDataId(), Repository.DATA_TYPE_ID_VIEW_TEMPLATE, "Reviewer"));
		nodeAction(reviewer, NodeManager.NODE_TYPE_VIEW_TEMPLATE, "delete_view_template");
		click(waitForDialog("Are you sure you want to delete the selected item(s)?", 10000), "Yes");
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_VIEW_TEMPLATE, "Reviewer") == null, 10000);
	}

	@Test
	void subtitlesOfferNothing() throws Exception {
		// Snapshot of the windows before the subtitle actions.
		List<java.awt.Window> before = java.util.Arrays.asList(java.awt.Window.getWindows());
		// The subtitle count before, compared at the end.
		int objects = DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_SUBTITLE).size();
		// "New Subtitle..." of a subtitle folder: FolderNode has no branch for its command
		nodeAction(rootStringFolder(project), FOLDER, "add_subtitle");
		// and the desktop has no window for a subtitle (type 12)
		onEdt(() -> ApplicationEngine.getDesktop().openChildDataWindow(
				DataController.createNewDataObject(rootStringFolder(project).getDataId(), Repository.DATA_TYPE_ID_SUBTITLE, Repository.DATA_TYPE_ID_UNSPECIFIED, project.getDataId())));
		// A short pause gives any window time to appear.
		Thread.sleep(300);
		// a disposed window may be collected meanwhile, so only a window that is new counts
		assertTrue(before.containsAll(java.util.Arrays.asList(java.awt.Window.getWindows())));
		// Neither action may leave a new subtitle object in the cache.
		assertEquals(objects, DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_SUBTITLE).size());
	}
}
