/*
 * Drives the client's script editors and script runs through its real windows and views. A client
 * session is started once, and one project is made and shared by all three tests. Scripts reach a
 * pane by setting its text and calling its key listeners with a synthetic key release. The test
 * then reads the editor's syntax errors and highlights, the strings table's rendered cell, or the
 * build template window's preview text.
 */
package com.galdevia.client.locScript;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.SpellCheckHighlightPainter;
import com.galdevia.client.locScript.editor.LocScriptEditor;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.windowsChildDataWindows.BuildFileTemplateWindow;
import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.client.windowsChildDataWindows.StringTypeWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.utilities.StringUtility;

/**
 * The script language in the client: the script editors check and highlight, and scripts run with
 * the client's own function sets (cell renderer, validation, GaldeViaFunctions).
 */
class LocScriptEditorJobsTest {
	private static DataObject project;

	@BeforeAll
	static void projectWithAString() throws Exception {
		start();
		project = newProject("Scripts Project");
	}

	/** Selects the node and runs its node item's action, as the popup menu does (later: it opens a window). */
	private static <W extends ChildDataWindow> W openWindow(DataObject node, Byte nodeType, String action, Class<W> type) throws Exception {
		// Opening the window happens through the node item's action, so the window is looked up
		// afterwards: whichever window of type W shows up within 10000 ms is cast and returned.
		nodeAction(node, nodeType, action);
		return type.cast(waitForWindow(type::isInstance, 10000));
	}

	/** Puts the script into the pane with the key release typing ends with, and waits for the window's own check. */
	private static void type(JTextPane pane, String script) throws Exception {
		onEdt(() -> {
			pane.setText(script);
			// A release of the space key with no modifiers; it is handed to each key listener
			// directly rather than posted to the event queue, so only the pane's listeners react
			// to it.
			KeyEvent release = new KeyEvent(pane, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ');
			for (KeyListener listener : pane.getKeyListeners())
				listener.keyReleased(release);
		});
		// An empty task on the event thread returns only after the tasks queued before it have
		// run, including the check the listeners queued.
		onEdt(() -> {
		}); // the window queues its check on the event thread
	}

	private static List<SyntaxError> check(LocScriptEditor editor, String script) throws Exception {
		type(editor.getEditorTextComponent(), script);
		// The errors are copied on the event thread, so a later check cannot change the list the
		// caller asserts on.
		return onEdt(() -> new ArrayList<>(editor.getSyntaxErrors()));
	}

	@Test
	void stringTypeScriptEditorsCheckTheScriptsAndMarkTheErrors() throws Exception {
		StringTypeWindow window = openWindow(folderOf(project.getDataId(), Repository.DATA_TYPE_ID_STRING_TYPE), NodeManager.NODE_TYPE_FOLDER, "add_string_type",
				StringTypeWindow.class);
		LocScriptEditor renderer = field(window, "lseRendererScriptEditor");
		LocScriptEditor validation = field(window, "lseValidationScriptEditor");

		// a misspelt function is reported and underlined where it stands
		String wrong = "setBackgroundColor(200, 30, 30);\nsetForegroundColour(1, 2, 3);";
		List<SyntaxError> errors = check(renderer, wrong);
		// The first reported error must name the misspelt function, not the valid call on the line
		// before it.
		assertTrue(!errors.isEmpty() && errors.get(0).getDescription().contains("setForegroundColour"), errors.toString());
		// The underline must cover this offset, which falls inside the misspelt name on the second
		// line.
		int at = wrong.indexOf("Colour");
		Highlighter.Highlight[] marks = onEdt(() -> renderer.getEditorTextComponent().getHighlighter().getHighlights());
		boolean marked = false;
		for (Highlighter.Highlight mark : marks)
			marked |= mark.getPainter() instanceof SpellCheckHighlightPainter && mark.getStartOffset() <= at && at < mark.getEndOffset();
		assertTrue(marked, "the error is underlined");

		// every function of the cell renderer set, and of the validation set
		assertEquals(0, check(renderer, "if (str_match(\"Q.*\", <$sourceLanguageText$>)) {\n\tsetBackgroundColor(200, 30, 30);\n"
				+ "\tsetForegroundColor(\"sourceLanguageText\", 1, 2, 3);\n\tsetFont(\"Dialog\", \"bold\", 14);\n}").size());
		// This script uses the validation set's functions, including two-argument invalidate; it
		// must report no errors.
		assertEquals(0, check(validation, "string column = getChangedColumn();\nif (column == \"sourceLanguageText\") {\n"
				+ "\tif (getOriginalValue(\"sourceLanguageText\") == \"\") {\n\t\tsetValue(\"description\", UpperCase(<$sourceLanguageText$>));\n\t}\n"
				+ "\tif (str_sizeof(<$sourceLanguageText$>) > 40) {\n\t\tinvalidate(\"sourceLanguageText\", \"longer than 40 characters\");\n\t}\n}")
				.size());
		// Invalidate with only one argument must be reported by name, although the two-argument
		// call above passed.
		errors = check(validation, "invalidate(\"sourceLanguageText\");");
		assertTrue(!errors.isEmpty() && errors.get(0).getDescription().contains("invalidate"), errors.toString());
		onEdt(() -> window.closeWindow(false));
	}

	@Test
	void cellRendererScriptOfTheStringTypeRunsWithItsFunctions() throws Exception {
		// The string goes into the project's root folder of the string sub-type, the folder whose
		// table is rendered below.
		DataObject strings = DataController.getDataObject(ProjectManager.getProject(project.getDataId()).getRootStringFolderId(Repository.SUB_TYPE_STRING_FOLDER));
		DataObject string = DataController.createNewDataObject(strings.getDataId(), Repository.DATA_TYPE_ID_STRING, Repository.DATA_TYPE_ID_TRANSLATION, project.getDataId());
		// The string gets a fresh GUID as its id, and its STRING_ID value is set to that same id.
		string.setDataId(StringUtility.generateGUID());
		string.setDataName("menu_quit");
		string.setDataValue(Repository.STRING_ID, string.getDataId());
		string.setDataValue(Repository.STRING_IDENTIFIER_NAME, "menu_quit");
		string.setDataValueByte(Repository.STRING_TYPE, Repository.STRING_TYPE_0_TEXT);
		assertTrue(onEdt(() -> DataController.insertDataObjects(new ArrayList<>(List.of(string)), null, null, null, true)));
		DataObject stringType = ProjectManager.getProject(project.getDataId()).getStringType(Repository.STRING_TYPE_0_TEXT);
		onEdt(() -> {
			// The string type is opened for edit before its renderer script is changed and saved
			// with updateDataObject.
			assertTrue(DataController.openDataObjectForEdit(stringType.getDataId()));
			stringType.setDataValue(Repository.STRING_TYPE_CELL_RENDERER_SCRIPT,
					"if (<$identifierName$> == \"menu_quit\") {\n\tsetBackgroundColor(200, 30, 30);\n\tsetFont(\"Dialog\", \"bold\", 14);\n}");
			assertTrue(DataController.updateDataObject(new ArrayList<>(List.of(stringType)), null, null, null, false, null));
		});

		// the strings table renders the string's row with the script (it sees the row's values)
		onEdt(() -> ApplicationEngine.setSelectedData(strings));
		// Waits up to 30 s until the strings view shows this folder, is on screen and holds
		// exactly the one inserted string.
		waitFor(() -> view() != null && view().getSelectedFolderDataObject() == strings && view().isShowing() && view().getTable().getRowCount() == 1, 30000);
		Component cell = onEdt(() -> {
			JTable table = view().getTable().getTable();
			// Clearing the selection keeps row 0 from being painted in selection colours, which
			// would hide the background the script sets.
			table.clearSelection();
			return table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
		});
		Color red = new Color(200, 30, 30);
		// The background may be either the script's red or GuiUtil.darker of it; anything else
		// fails and the message shows the actual colour.
		assertTrue(red.equals(cell.getBackground()) || GuiUtil.darker(red).equals(cell.getBackground()), cell.getBackground().toString());
		assertTrue(cell.getFont().isBold() && cell.getFont().getSize() == 14, cell.getFont().toString());
	}

	private static StringCenterView view() {
		return (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
	}

	@Test
	void buildFileTemplatePreviewRunsTheClientsOwnFunctions() throws Exception {
		// The generator is created in the project's build generator folder, with build file
		// templates as its child type.
		DataObject generator = DataController.createNewDataObject(folderOf(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR).getDataId(),
				Repository.DATA_TYPE_ID_BUILD_GENERATOR, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, project.getDataId());
		generator.setDataName("Script Build");
		generator.setDataValue(Repository.BUILD_GENERATOR_NAME, "Script Build");
		generator.setDataValue(Repository.BUILD_GENERATOR_CHARSET, "UTF-8");
		assertTrue(onEdt(() -> DataController.insertDataObject(generator)));
		// The node action needs the generator's tree node, so the test waits until the tree holds
		// it.
		waitFor(() -> ApplicationEngine.getDesktop().getTreeView().getTreeNodes().containsKey(generator.getDataId()), 10000);

		BuildFileTemplateWindow window = openWindow(generator, NodeManager.NODE_TYPE_BUILD_GENERATOR, "new_file_template", BuildFileTemplateWindow.class);
		type(field(window, "txtStringText"),
				"<?\nint words = WordCount(\"one two three\");\nif (words == 3) {\n\tprint(UpperCase(removeReservedTokens(\"three words\")));\n}\n?>");
		// The preview is trimmed, so surrounding whitespace or line breaks do not affect the
		// comparison.
		assertEquals("THREE WORDS", onEdt(() -> ((JTextPane) field(window, "txtPreviewOutput")).getText().trim()));
		onEdt(() -> window.closeWindow(false));
	}
}
