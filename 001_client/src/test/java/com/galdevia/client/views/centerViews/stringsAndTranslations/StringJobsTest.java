/*
 * Tests the editing jobs of the strings view: new strings, edits, checks on save, deletes, pastes,
 * cleared languages, status changes, line order, filtering and sorting, find and replace, column
 * choice, undo and comments. Each test opens a new project's string folder with openStringFolder
 * and changes the table only through the view's methods and popup action commands. It saves with
 * save() and reads what the server holds with stored. A call that opens a modal question is posted
 * with later, and the question is answered by answer. Rows and columns are looked up afresh by
 * identifier and field, because sorting and column changes move indexes.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.windowsChildDataWindows.FolderWindow;
import com.galdevia.client.windowsChildWindows.AddColumnsDialog;
import com.galdevia.client.windowsChildWindows.CommentWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;

/**
 * Strings and translations in the strings view, against the stand-in server the client
 * starts itself: each test makes its own project (English source, German) and works its string
 * folder through the view's own actions; what the server stored is read back with GET <Type>.
 */
@Timeout(120)
public class StringJobsTest {

	// ------------------------------------------------------------------ helpers

	static StringCenterView view() {
		return (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
	}

	/** A new project with two languages, loaded, and its string folder (sub type 0 or 1) selected in the tree. */
	static DataObject openStringFolder(String projectName, int subType) throws Exception {
		// Each call creates a new project and selects its folder through ApplicationEngine, as a
		// tree click does. The folder chosen is one whose children are strings and whose sub type
		// matches; if several match, the last one found is used.
		start();
		String projectId = newProject(projectName).getDataId();
		DataObject folder = null;
		for (DataObject candidate : DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_FOLDER))
			if (candidate.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING && candidate.getDataValueByte(Repository.FOLDER_SUB_TYPE) == subType)
				folder = candidate;
		assertNotNull(folder, "string folder");
		DataObject selected = folder;
		onEdt(() -> ApplicationEngine.setSelectedData(selected));
		waitFor(() -> view() != null && view().getSelectedFolderDataObject() == selected && view().isShowing(), 30000);
		// the folder's strings load in a task of their own: the main connection serves one request at a time
		waitFor(() -> !Project.isLoadingFolder() && ProjectManager.getProject(projectId).isFolderLoaded(selected), 30000);
		return folder;
	}

	/** The table column showing the field (id: language quick code or custom field id; null: any). */
	public static int column(String fieldName, String id) throws Exception {
		StringCenterView view = view();
		// Scans the table's columns on the event thread and returns the first index whose field
		// name matches and, when an id is given, whose column id matches as well. It gives -1 when
		// none matches, for example after the German column was removed.
		return onEdt(() -> {
			for (int c = 0; c < view.getTable().getTable().getColumnCount(); c++) {
				DataFieldColumn column = view.getDataFieldColumn(c, view.getTable());
				if (column != null && column.getFieldDefinition() != null && fieldName.equals(column.getFieldDefinition().getName())
						&& (id == null || id.equals(column.getId())))
					return c;
			}
			return -1;
		});
	}

	public static int idCol() throws Exception {
		return column(Repository.STRING_IDENTIFIER_NAME.getName(), null);
	}

	static int sourceCol() throws Exception {
		return column(Repository.SOURCE_LANGUAGE_TEXT.getName(), null);
	}

	static int germanCol() throws Exception {
		return column(Repository.TRANSLATION_TEXT.getName(), "deDE");
	}

	static String cell(int row, int col) throws Exception {
		// Reads the value the Swing table shows; String.valueOf turns a null into "null".
		return onEdt(() -> String.valueOf(view().getTable().getTable().getValueAt(row, col)));
	}

	static int rows() throws Exception {
		return onEdt(() -> view().getTable().getRowCount());
	}

	static int row(String identifier) throws Exception {
		// The identifier column is found once, and each row's cell is read on the event thread.
		// The first row with that identifier wins, or -1 when there is none.
		int idCol = idCol();
		for (int r = 0; r < rows(); r++)
			if (identifier.equals(cell(r, idCol)))
				return r;
		return -1;
	}

	/** Types into a cell through its editor, as the view does for typing, pasting and replacing. */
	static void type(int row, int col, String text) throws Exception {
		// setCellValue goes through the cell's editor, and its boolean result is asserted so a
		// refused value fails at once.
		assertTrue(onEdt(() -> view().setCellValue(text, row, col, false, true)), "cell " + row + "/" + col + " takes the value");
	}

	/** New strings (identifier, source text, German text or null) as the user adds them (table popup "New String..."), not yet saved. */
	static void addStrings(String[]... strings) throws Exception {
		for (String[] string : strings) {
			// Rows are recognised by their string ids instead of by position, since a new row's
			// position is not assumed.
			Set<String> before = new HashSet<>(stringIds());
			// add_string may leave the new cell in edit mode, so editing is stopped before the row
			// is read and typed into.
			onEdt(() -> view().actionPerformed(new ActionEvent(view(), 0, "add_string")));
			stopEditing();
			List<String> after = stringIds();
			int r = -1;
			// The last row whose id was not there before is taken. A German text is typed only
			// when one is given, so a null leaves that cell untouched.
			for (int i = 0; i < after.size(); i++)
				if (!before.contains(after.get(i)))
					r = i;
			assertTrue(r >= 0, "new row");
			type(r, idCol(), string[0]);
			type(r, sourceCol(), string[1]);
			if (string.length > 2 && string[2] != null)
				type(r, germanCol(), string[2]);
		}
	}

	static List<String> stringIds() throws Exception {
		return onEdt(() -> {
			List<String> ids = new ArrayList<>();
			for (int r = 0; r < view().getTable().getRowCount(); r++)
				ids.add(view().getTable().getDataFieldRow(r).getDataField(Repository.STRING_ID.getName()).getValue());
			return ids;
		});
	}

	static void stopEditing() throws Exception {
		onEdt(() -> view().stopCellEditing());
	}

	static void save() throws Exception {
		// Both the save's result and the cleared change flag are asserted, so a partial save fails
		// the test.
		assertTrue(onEdt(() -> view().save()), "saved");
		assertFalse(onEdt(() -> view().isDataChanged()));
	}

	static void selectRows(int first, int last) throws Exception {
		onEdt(() -> {
			// Whole-row selection makes delete and copy act on strings. selectCell turns it off
			// again so that they act on one cell's text.
			view().getTable().getTable().setRowSelectionInterval(first, last);
			view().getTable().setFullRowSelection(true);
		});
	}

	static void selectCell(int row, int col) throws Exception {
		onEdt(() -> {
			view().getTable().setFullRowSelection(false);
			view().getTable().getTable().changeSelection(row, col, false, false);
		});
	}

	static void popup(String actionCommand) throws Exception {
		onEdt(() -> view().actionPerformed(new ActionEvent(view(), 0, actionCommand)));
	}

	/** The snapshot fields of the object as the server has them now (GET <Type>), null when it is deleted or unknown. */
	static Map<String, String> stored(String dataId, byte dataTypeId) throws Exception {
		// The connection comes from the cached object, so the object must be in the client cache.
		// Both GET statements run in one execution and their results come back in the same order.
		// The first, on the generic DataObject, gives the status and the child order; the second,
		// on the type's own object, gives its fields.
		ServerConnection connection = DataController.getDataObject(dataId).getConnectionManager().getConection();
		return onEdt(() -> {
			MapleExecution execution = connection.createExecution();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.GET);
			statement.setObjectName("DataObject");
			statement.createWhereField(Repository.DATA_ID, dataId);
			statement.setObjectFields(null);
			statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.GET);
			statement.setObjectName(DataObjectUtil.getDataObjectName(dataTypeId));
			statement.createWhereField(DataObjectUtil.getDataIdFieldName(dataTypeId), dataId);
			statement.setObjectFields(null);
			// null is returned when the execution fails and also when the object's status is
			// deleted.
			if (!connection.executeStatement(execution))
				return null;
			MapleDataset dataObject = execution.firstResultset().getFirstDataset();
			if (dataObject.getDataField(Repository.DATA_STATUS.getName()).getValueInt() == Repository.DATA_STATE_DELETED)
				return null;
			Map<String, String> fields = new HashMap<>();
			// The child order comes from the generic object and is added to the type's fields, so
			// order tests can read it from the same map.
			fields.put(Repository.DATA_CHILD_ORDER.getName(), dataObject.getDataField(Repository.DATA_CHILD_ORDER.getName()).getValue());
			for (MapleDataField field : execution.nextResultset().getFirstDataset().getDataFieldCollection().getDataFields().values())
				fields.put(field.getFieldName(), field.getValue());
			return fields;
		});
	}

	/** The cached string with the identifier (not deleted), or null. */
	static DataObject string(DataObject folder, String identifier) {
		// The identifier is held as the data name. Deleted strings are skipped, and the first
		// match is returned.
		for (DataObject s : DataController.getDataObjectsOfType(folder.getProjectId(), Repository.DATA_TYPE_ID_STRING))
			if (identifier.equals(s.getDataName()) && s.getStatus() != Repository.DATA_STATE_DELETED)
				return s;
		return null;
	}

	static Map<String, String> storedString(DataObject folder, String identifier) throws Exception {
		DataObject string = string(folder, identifier);
		return string == null ? null : stored(string.getDataId(), Repository.DATA_TYPE_ID_STRING);
	}

	/** The server's translation of the string in the language ("enUS", "deDE"), or null. */
	static Map<String, String> translation(DataObject folder, String identifier, String quickCode) throws Exception {
		DataObject string = string(folder, identifier);
		assertNotNull(string, identifier);
		// The translation is found through the cached string's snapshot by quick code and then
		// read from the server.
		DataObject translation = ((StringSnapshot) string.getSnapshotData()).getTranslationDataObject(quickCode);
		return translation == null ? null : stored(translation.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION);
	}

	static String text(DataObject folder, String identifier, String quickCode) throws Exception {
		Map<String, String> translation = translation(folder, identifier, quickCode);
		return translation == null ? null : translation.get(Repository.TRANSLATION_TEXT.getName());
	}

	static int status(DataObject folder, String identifier, String quickCode) throws Exception {
		// Throws when the string has no translation in that language, since translation then gives
		// null.
		return Integer.parseInt(translation(folder, identifier, quickCode).get(Repository.TRANSLATION_STATUS.getName()));
	}

	static List<String> identifiersInTable() throws Exception {
		List<String> identifiers = new ArrayList<>();
		for (int r = 0; r < rows(); r++)
			identifiers.add(cell(r, idCol()));
		return identifiers;
	}

	/** A failed test leaves no dialog and no unsaved change behind (the next folder selection would ask to save). */
	@AfterEach
	void leaveTheViewClean() throws Exception {
		// Dialogs are disposed with later, so a modal one still open cannot block this method.
		// Editing is stopped before the rollback, and the change flag is then cleared, so the next
		// folder selection finds nothing to save.
		for (java.awt.Window window : java.awt.Window.getWindows())
			if (window instanceof java.awt.Dialog && window.isShowing())
				later(window::dispose);
		onEdt(() -> {
			if (view() != null && view().isDataChanged()) {
				view().stopCellEditing();
				view().rollbackChangedData();
				view().setDataChanged(false);
			}
		});
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void openingAStringFolderShowsAColumnPerLanguageAndTheDetailTabs() throws Exception {
		DataObject folder = openStringFolder("Strings Columns", Repository.SUB_TYPE_STRING_FOLDER);
		assertEquals(folder, view().getSelectedFolderDataObject());
		assertTrue(idCol() >= 0, "identifier column");
		int source = sourceCol();
		int german = germanCol();
		// Column titles come from the language names, with the source marked as such.
		assertEquals("English (Source Language)", onEdt(() -> view().getDataFieldColumn(source, view().getTable()).getTitle()));
		assertEquals("German Translation", onEdt(() -> view().getDataFieldColumn(german, view().getTable()).getTitle()));
		List<String> tabs = new ArrayList<>();
		onEdt(() -> {
			for (int i = 0; i < view().getBottomViewContainer().getTabbedPane().getTabCount(); i++)
				tabs.add(view().getBottomViewContainer().getTabbedPane().getTitleAt(i));
		});
		assertTrue(tabs.containsAll(List.of("Edit", "Comments", "Item History")), tabs.toString());
		// A new folder holds no strings.
		assertEquals(0, rows());
	}

	@Test
	void newStringsAreSavedWithTheirTranslations() throws Exception {
		DataObject folder = openStringFolder("Strings New", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "HELLO", "Hello world", "Hallo Welt" }, new String[] { "BYE", "Good bye", null });
		assertEquals(2, rows());
		assertTrue(onEdt(() -> view().isDataChanged()));
		save();

		assertEquals("HELLO", storedString(folder, "HELLO").get(Repository.STRING_IDENTIFIER_NAME.getName()));
		assertEquals("Hello world", text(folder, "HELLO", "enUS"));
		assertEquals("Hallo Welt", text(folder, "HELLO", "deDE"));
		// "Hallo Welt" has two words.
		assertEquals("2", translation(folder, "HELLO", "deDE").get(Repository.TRANSLATION_WORD_COUNT.getName()));
		assertEquals(Repository.TRANS_STATUS_TRANSLATED, status(folder, "HELLO", "deDE"));
		assertEquals("Good bye", text(folder, "BYE", "enUS"));
		assertNull(text(folder, "BYE", "deDE"), "no empty translation is inserted");

		// a new string's identifier typed in the Edit tab, while a German cell was selected before
		selectCell(row("HELLO"), germanCol());
		// add_string is fired while a German cell is selected, and then the identifier is typed in
		// the Edit tab.
		onEdt(() -> view().actionPerformed(new ActionEvent(view(), 0, "add_string")));
		stopEditing();
		onEdt(() -> view().getBottomViewContainer().setViewActive("EditView"));
		JTextPane pane = find(view().getBottomViewContainer().getView("EditView"), JTextPane.class, JTextPane::isShowing);
		onEdt(() -> {
			pane.setText("TYPED");
			// The key release registers the typed text, and Enter then commits it to the new row's
			// identifier cell.
			pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_D, 'D'));
			pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertTrue(row("TYPED") >= 0, "the identifier cell took it");
		save();
		assertEquals("TYPED", storedString(folder, "TYPED").get(Repository.STRING_IDENTIFIER_NAME.getName()));
	}

	@Test
	void editsAreSavedAndAChangedSourceTextAsksForRetranslation() throws Exception {
		DataObject folder = openStringFolder("Strings Edits", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "HELLO", "Hello world", "Hallo Welt" }, new String[] { "BYE", "Good bye", null });
		// an edit of the new string's German cell that is left empty (Escape) saves nothing for it
		int bye = row("BYE"), german = germanCol();
		onEdt(() -> {
			// The editor is opened on the empty German cell and cancelled, as Escape does, so no
			// value is set.
			assertTrue(view().getTable().getTable().editCellAt(bye, german));
			view().getTable().getTable().getCellEditor().cancelCellEditing();
		});
		save();

		type(row("BYE"), germanCol(), "Auf Wiedersehen");
		type(row("BYE"), column(Repository.STRING_DESCRIPTION.getName(), null), "farewell");
		int hello = row("HELLO");
		int source = sourceCol();
		// Changing an already translated source text opens a question, so the call is posted with
		// later and "Apply" is chosen.
		later(() -> view().setCellValue("Hello there, world", hello, source, false, true));
		answer("already been translated", "Apply");
		save();

		assertEquals("Auf Wiedersehen", text(folder, "BYE", "deDE"));
		assertEquals("farewell", storedString(folder, "BYE").get(Repository.STRING_DESCRIPTION.getName()));
		assertEquals("Hello there, world", text(folder, "HELLO", "enUS"));
		// "Hello there, world" counts three words.
		assertEquals("3", translation(folder, "HELLO", "enUS").get(Repository.TRANSLATION_WORD_COUNT.getName()));
		assertEquals("Hallo Welt", text(folder, "HELLO", "deDE"));
		// The German text stays as it was, but its status becomes retranslate.
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, status(folder, "HELLO", "deDE"));

		// the translation made by the first save is edited again
		type(row("BYE"), germanCol(), "Tschuess");
		save();
		assertEquals("Tschuess", text(folder, "BYE", "deDE"));

		// text typed in the Edit tab is kept when a cell of another row is clicked next
		selectCell(row("HELLO"), german);
		onEdt(() -> view().getBottomViewContainer().setViewActive("EditView"));
		// The Edit tab's area is found by the German text it shows for the selected cell.
		JTextArea edit = find(view().getBottomViewContainer().getView("EditView"), JTextArea.class, t -> "Hallo Welt".equals(t.getText()));
		onEdt(() -> {
			edit.setText("Servus Welt");
			// The key release marks the area's text as changed. Moving to another row's cell must
			// keep that text, and the save shows that it does.
			edit.dispatchEvent(new KeyEvent(edit, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_S, 's'));
		});
		selectCell(row("BYE"), german);
		save();
		assertEquals("Servus Welt", text(folder, "HELLO", "deDE"));

		// closing the re-translation question with the window's close button cancels, as Cancel does
		int helloAgain = row("HELLO");
		later(() -> view().setCellValue("Hello again", helloAgain, source, false, true));
		JDialog question = waitForDialog("already been translated", 10000);
		// WINDOW_CLOSING acts like the window's close button. Afterwards the cached English text
		// is still the earlier one, so nothing was changed.
		onEdt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !question.isShowing(), 10000);
		DataObject english = ((StringSnapshot) string(folder, "HELLO").getSnapshotData()).getTranslationDataObject("enUS");
		assertEquals("Hello there, world", onEdt(() -> english.getDataValue(Repository.TRANSLATION_TEXT)));
	}

	@Test // The harmless mistakes the save checks for
	void duplicateOrIllegalIdentifiersAndInvalidCellsAreNotSaved() throws Exception {
		DataObject folder = openStringFolder("Strings Checks", Repository.SUB_TYPE_STRING_FOLDER);
		// Both rows get the same identifier, so the save stops with "not unique" and no string is
		// stored.
		addStrings(new String[] { "SAME", "One" }, new String[] { "SAME", "Two" });
		later(() -> view().save());
		answer("not unique", "OK");
		assertNull(string(folder, "SAME"), "nothing was saved");

		// the project's rule for identifiers (project settings): no blanks, no exclamation marks
		DataObject project = DataController.getDataObject(folder.getProjectId());
		onEdt(() -> {
			assertTrue(DataController.openDataObjectForEdit(project.getDataId()));
			// The rule "[ !]" is a character class of a blank and an exclamation mark, and "BAD
			// NAME!" contains both. The project is updated directly so that the save in the view
			// applies the rule.
			project.setDataValue(Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE, "[ !]");
			assertTrue(DataController.updateDataObject(new ArrayList<>(List.of(project)), null, null, null, false, null));
		});
		// row("SAME") returns the first of the two rows with that identifier.
		type(row("SAME"), idCol(), "BAD NAME!");
		later(() -> view().save());
		answer("is illegal", "OK");
		assertNull(string(folder, "BAD NAME!"));

		// the string type's validation script refuses a source text longer than 10 characters
		DataObject stringType = ProjectManager.getProject(folder.getProjectId()).getStringType(Repository.STRING_TYPE_0_TEXT);
		onEdt(() -> {
			assertTrue(DataController.openDataObjectForEdit(stringType.getDataId()));
			// The script invalidates the source text when it has more than 10 characters. "Far too
			// long a text" has 19, so the save is refused; "Short" has 5 and passes.
			stringType.setDataValue(Repository.STRING_TYPE_VALIDATION_SCRIPT,
					"if (str_sizeof(<$sourceLanguageText$>) > 10) { invalidate(\"sourceLanguageText\", \"longer than 10 characters\"); }");
			assertTrue(DataController.updateDataObject(new ArrayList<>(List.of(stringType)), null, null, null, false, null));
		});
		type(row("BAD NAME!"), idCol(), "GOOD");
		type(row("GOOD"), sourceCol(), "Far too long a text");
		later(() -> view().save());
		answer("invalid values", "OK");
		assertNull(string(folder, "GOOD"));

		type(row("GOOD"), sourceCol(), "Short");
		save();
		assertEquals("Short", text(folder, "GOOD", "enUS"));
	}

	@Test
	void aStringFolderIsCreatedFromTheTablePopup() throws Exception {
		DataObject folder = openStringFolder("Strings Subfolder", Repository.SUB_TYPE_STRING_FOLDER);
		// The action opens the folder window, so it is posted with later. Its editable, showing
		// text field takes the name.
		later(() -> view().actionPerformed(new ActionEvent(view(), 0, "add_string_folder")));
		FolderWindow window = (FolderWindow) waitForWindow(w -> w instanceof FolderWindow, 10000);
		onEdt(() -> find(window, JTextComponent.class, t -> t.isShowing() && t.isEditable()).setText("Menus"));
		click(window, "OK");
		waitFor(() -> !window.isShowing(), 10000);
		// The new folder reaches the cache asynchronously. It must have the string folder as its
		// parent and take strings as children.
		waitFor(() -> {
			for (DataObject candidate : DataController.getDataObjectsOfType(folder.getProjectId(), Repository.DATA_TYPE_ID_FOLDER))
				if ("Menus".equals(candidate.getDataName()) && folder.getDataId().equals(candidate.getParentDataId()))
					return candidate.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING;
			return false;
		}, 10000);
		DataObject created = null;
		for (DataObject candidate : DataController.getDataObjectsOfType(folder.getProjectId(), Repository.DATA_TYPE_ID_FOLDER))
			if ("Menus".equals(candidate.getDataName()))
				created = candidate;
		// The created folder is looked up by name, and the name stored on the server is checked.
		assertEquals("Menus", stored(created.getDataId(), Repository.DATA_TYPE_ID_FOLDER).get(Repository.FOLDER_NAME.getName()));
	}

	@Test
	void deletedStringsAndClearedCellsAreSaved() throws Exception {
		DataObject folder = openStringFolder("Strings Deleted", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "KEEP", "Keep me", "Behalte mich" }, new String[] { "DROP", "Drop me", "Wirf mich weg" });
		save();
		String dropId = string(folder, "DROP").getDataId();

		selectRows(row("DROP"), row("DROP"));
		// Deleting whole rows asks for confirmation, so the call is posted with later.
		later(() -> view().requestDelete());
		answer("delete the selected item", "Yes");
		selectCell(row("KEEP"), germanCol());
		// With one cell selected, the delete runs without a question and empties the cell.
		onEdt(() -> view().requestDelete()); // cells, not rows: the text is cleared
		assertEquals("", cell(row("KEEP"), germanCol()));
		save();
		assertEquals(List.of("KEEP"), identifiersInTable());

		// stored gives null for an object with deleted status.
		assertNull(stored(dropId, Repository.DATA_TYPE_ID_STRING), "the string is deleted on the server");
		assertEquals("", text(folder, "KEEP", "deDE"));
		assertEquals("0", translation(folder, "KEEP", "deDE").get(Repository.TRANSLATION_WORD_COUNT.getName()));
	}

	@Test
	void copiedStringsAndTextArePasted() throws Exception {
		DataObject folder = openStringFolder("Strings Pasted", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "FIRST", "First", "Erste" }, new String[] { "SECOND", "Second", null });
		save();

		selectCell(row("FIRST"), germanCol());
		// Copying one cell and pasting into another copies only the text.
		onEdt(() -> view().copy());
		selectCell(row("SECOND"), germanCol());
		onEdt(() -> view().paste());
		assertEquals("Erste", cell(row("SECOND"), germanCol()));

		selectRows(row("FIRST"), row("FIRST"));
		onEdt(() -> view().copy());
		// Pasting a whole string asks whether to take its translations, hence later and "Yes"; the
		// new row appears asynchronously.
		later(() -> view().paste());
		answer("translations", "Yes");
		// rows() throws checked exceptions, which the wait's lambda turns into false.
		waitFor(() -> { try { return rows() == 3; } catch (Exception e) { return false; } }, 10000);
		int copy = row("FIRST") == 0 ? 1 : 0;
		// The copy is the row that is neither SECOND nor the row row("FIRST") returns. It is
		// renamed so that the save and the lookups can tell it apart.
		for (int r = 0; r < rows(); r++)
			if (!cell(r, idCol()).equals("SECOND") && r != row("FIRST"))
				copy = r;
		type(copy, idCol(), "FIRST_COPY");
		save();

		assertEquals("Erste", text(folder, "SECOND", "deDE"));
		assertEquals("First", text(folder, "FIRST_COPY", "enUS"));
		assertEquals("Erste", text(folder, "FIRST_COPY", "deDE"));
	}

	@Test
	void oneLanguageIsClearedAndTheSourceTextCopiedIntoIt() throws Exception {
		DataObject folder = openStringFolder("Strings Cleared", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "ONE", "One", "Eins" }, new String[] { "TWO", "Two", "Zwei" });
		save();

		selectCell(row("ONE"), germanCol());
		// The command is "deleteTranslations" followed by the quick code. It asks for confirmation
		// and clears the German text of the selected string.
		later(() -> view().actionPerformed(new ActionEvent(view(), 0, "deleteTranslationsdeDE")));
		answer("delete the selected translations", "Yes");
		save();
		assertEquals("", text(folder, "ONE", "deDE"));
		assertEquals("0", translation(folder, "ONE", "deDE").get(Repository.TRANSLATION_WORD_COUNT.getName()), "the server counts the words");
		assertEquals("Zwei", text(folder, "TWO", "deDE"));

		selectCell(row("TWO"), germanCol());
		// copySourceLang puts the source text into the selected German cell.
		popup("copySourceLang");
		save();
		assertEquals("Two", text(folder, "TWO", "deDE"));
	}

	@Test
	void translationStatusIsSetByHand() throws Exception {
		DataObject folder = openStringFolder("Strings Status", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "ONE", "One", "Eins" }, new String[] { "TWO", "Two", "Zwei" });
		save();

		selectCell(row("ONE"), germanCol());
		// "outofdate" followed by the quick code marks only the selected cell's translation; the
		// other string's status and the text stay as they were.
		popup("outofdatedeDE");
		save();
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, status(folder, "ONE", "deDE"));
		assertEquals(Repository.TRANS_STATUS_TRANSLATED, status(folder, "TWO", "deDE"));
		assertEquals("Eins", text(folder, "ONE", "deDE"));

		selectRows(0, 1);
		// With both rows selected, "alloutofdate" marks their target translations, and
		// "alluptodate" sets them back.
		popup("alloutofdate");
		save();
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, status(folder, "TWO", "deDE"));
		assertEquals(Repository.TRANS_STATUS_TRANSLATED, status(folder, "TWO", "enUS"), "the source language keeps its status");
		popup("alluptodate");
		save();
		assertEquals(Repository.TRANS_STATUS_TRANSLATED, status(folder, "ONE", "deDE"));
	}

	@Test // A status set by hand is merged, so a text another user saved meanwhile stays
	void aStatusSetByHandKeepsATextSavedMeanwhile() throws Exception {
		DataObject folder = openStringFolder("Strings Status Merge", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "ONE", "One", "Eins" });
		save();

		selectCell(row("ONE"), germanCol());
		popup("outofdatedeDE");
		// The update on the server changes only the text field and bypasses the client cache,
		// between the status change in the view and its save.
		String translationId = ((StringSnapshot) string(folder, "ONE").getSnapshotData()).getTranslationDataObject("deDE").getDataId();
		ServerConnection connection = DataController.getDataObject(translationId).getConnectionManager().getConection();
		onEdt(() -> { // another user's window saves a new German text
			MapleExecution execution = connection.createExecution();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.UPDATE);
			statement.setObjectName("Translation");
			statement.createWhereField(Repository.TRANSLATION_ID, translationId);
			statement.createObjectField(Repository.TRANSLATION_TEXT, "Eins, neu");
			assertTrue(connection.executeStatement(execution));
		});
		save();

		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, status(folder, "ONE", "deDE"));
		assertEquals("Eins, neu", text(folder, "ONE", "deDE"));
	}

	@Test
	void dialogueLinesAreMovedAndTheirOrderSaved() throws Exception {
		// A dialogue folder keeps its lines in an order that is saved.
		DataObject folder = openStringFolder("Strings Order", Repository.SUB_TYPE_DIALOGE_FOLDER);
		addStrings(new String[] { "LINE_A", "A" }, new String[] { "LINE_B", "B" }, new String[] { "LINE_C", "C" });
		save();
		List<String> before = identifiersInTable();
		String last = before.get(2);

		selectRows(2, 2);
		// Two moves up take the line from row 2 to row 0.
		popup("string_up");
		popup("string_up");
		assertEquals(last, identifiersInTable().get(0));
		save();

		List<String> after = identifiersInTable();
		for (int i = 0; i < after.size(); i++)
			assertEquals(Integer.toString(i), storedString(folder, after.get(i)).get(Repository.DATA_CHILD_ORDER.getName()), after.get(i));
		assertEquals(last, after.get(0));
	}

	@Test
	void stringsAreFilteredAndSorted() throws Exception {
		openStringFolder("Strings Filter", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "B_APPLE", "Apple" }, new String[] { "A_PEAR", "Pear", "Birne" }, new String[] { "C_PLUM", "Plum" });
		save();
		popup("filter_clear"); // clears the (empty) filters and refreshes the table
		assertEquals(List.of("A_PEAR", "B_APPLE", "C_PLUM"), identifiersInTable(), "sorted on the identifier");

		// the quick filter "<Any Language or Identifier>" (the first entry)
		for (String[] filterAndFound : new String[][] { { "p", "A_PEAR B_APPLE C_PLUM" }, { "pl", "B_APPLE C_PLUM" }, { "birne", "A_PEAR" }, { "c_p", "C_PLUM" } }) {
			onEdt(() -> {
				// The filter field is found by its component name, and refreshtable applies it.
				find(view(), JTextComponent.class, t -> "quickFilter".equals(t.getName())).setText(filterAndFound[0]);
				view().actionPerformed(new ActionEvent(view(), 0, "refreshtable"));
			});
			assertEquals(List.of(filterAndFound[1].split(" ")), identifiersInTable(), filterAndFound[0]);
		}
		popup("filter_clear");
		assertEquals(3, rows());

		int source = sourceCol();
		// Sorting on the source column orders Apple, Pear, Plum. The same call again reverses the
		// order.
		onEdt(() -> view().setSortingOnColumn(view().getDataFieldColumn(source, view().getTable()), true));
		assertEquals(List.of("B_APPLE", "A_PEAR", "C_PLUM"), identifiersInTable(), "sorted on the English text");
		onEdt(() -> view().setSortingOnColumn(view().getDataFieldColumn(source, view().getTable()), true));
		assertEquals(List.of("C_PLUM", "A_PEAR", "B_APPLE"), identifiersInTable(), "descending");
	}

	@Test
	void textIsFoundAndReplacedInTheTable() throws Exception {
		DataObject folder = openStringFolder("Strings Replace", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "ONE", "Open the door", "Tür öffnen" }, new String[] { "TWO", "Close the door", null });
		save();

		selectCell(0, idCol());
		// Searching from the first row's identifier cell finds "Close the door" regardless of case
		// and selects that source cell of TWO.
		onEdt(() -> view().findNext("close"));
		assertEquals(row("TWO"), onEdt(() -> view().getTable().getSelectedRow()));
		assertEquals(sourceCol(), onEdt(() -> view().getTable().getSelectedColumn()));

		selectCell(0, idCol());
		// The replace changes both source texts, but only ONE has a German translation, so one
		// question comes, followed by the count message "2".
		later(() -> view().replaceAllTexts("door", "gate"));
		answer("already been translated", "Apply");
		answer("Text replaced: 2", "OK");
		save();
		assertEquals("Open the gate", text(folder, "ONE", "enUS"));
		assertEquals("Close the gate", text(folder, "TWO", "enUS"));
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, status(folder, "ONE", "deDE"), "the replace counts as a source text change");
	}

	@Test // The server also marks translations out of the view to be translated again
	void columnsAreChosenInManageColumns() throws Exception {
		DataObject folder = openStringFolder("Strings Manage Columns", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "HELLO", "Hello", "Hallo" });
		save();

		// customizeView opens a modal dialog, so it is posted with later. The table listing a "de"
		// language row is taken as the one with the chosen columns, and German is removed from it.
		later(() -> view().customizeView());
		AddColumnsDialog dialog = (AddColumnsDialog) waitForWindow(w -> w instanceof AddColumnsDialog, 10000);
		onEdt(() -> {
			DataFieldTable selected = null;
			for (DataFieldTable table : findAll(dialog, DataFieldTable.class))
				if (table.getRowsWithValueInColumn(Repository.LANGUAGE_CODE, "de").length > 0)
					selected = table;
			int germanRow = selected.getRowsWithValueInColumn(Repository.LANGUAGE_CODE, "de")[0];
			selected.getTable().setRowSelectionInterval(germanRow, germanRow);
		});
		clickButton(dialog, javax.swing.AbstractButton.class, b -> "remove".equals(b.getActionCommand()));
		// a column the template keeps hidden is offered and added: it shows its values
		onEdt(() -> {
			DataFieldTable available = findAll(dialog, DataFieldTable.class).get(0);
			// Offered columns are keyed by field name plus quick code, here the English word
			// count.
			int wordCount = available.getRowsWithValueInColumn(Repository.KEY, Repository.TRANSLATION_WORD_COUNT.getName() + "enUS")[0];
			available.getTable().setRowSelectionInterval(wordCount, wordCount);
		});
		clickButton(dialog, javax.swing.AbstractButton.class, b -> "add".equals(b.getActionCommand()));
		click(dialog, "Ok");
		waitFor(() -> !dialog.isShowing(), 10000);
		// The waits use the unchecked wrappers because the lambda cannot throw checked exceptions.
		// They wait until the German column is gone and the source column is back.
		waitFor(() -> germanColUnchecked() == -1 && sourceColUnchecked() >= 0, 10000);
		// "Hello" counts one word.
		assertEquals("1", cell(0, column(Repository.TRANSLATION_WORD_COUNT.getName(), "enUS")));

		int source = sourceCol();
		later(() -> view().setCellValue("Hello there", 0, source, false, true));
		answer("already been translated", "Apply");
		save();
		assertEquals("Hello there", text(folder, "HELLO", "enUS"));
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, status(folder, "HELLO", "deDE"));
	}

	@Test
	void aNewStringIsUndoneAndRedone() throws Exception {
		openStringFolder("Strings Undo", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "KEPT", "Kept" });
		save();
		// The call adds one unsaved string, making two rows.
		onEdt(() -> view().createNewString(false, true, true));
		assertEquals(2, rows());

		onEdt(() -> view().undo());
		assertEquals(List.of("KEPT"), identifiersInTable());
		onEdt(() -> view().redo());
		assertEquals(2, rows());
		onEdt(() -> view().undo());
		onEdt(() -> view().undo()); // nothing more to undo: the saved string stays
		assertEquals(List.of("KEPT"), identifiersInTable());
	}

	@Test
	void commentsAreAddedAndRemoved() throws Exception {
		DataObject folder = openStringFolder("Strings Comments", Repository.SUB_TYPE_STRING_FOLDER);
		addStrings(new String[] { "HELLO", "Hello", "Hallo" });
		save();

		selectRows(row("HELLO"), row("HELLO"));
		onEdt(() -> view().getBottomViewContainer().setViewActive(view().getCommentsView().getViewId()));
		// The button is enabled only once the comments view has the selected string, so the test
		// waits for it.
		waitFor(() -> isEnabled(view().getCommentsView(), "Add..."), 10000);
		click(view().getCommentsView(), "Add...");
		CommentWindow window = (CommentWindow) waitForWindow(w -> w instanceof CommentWindow, 10000);
		onEdt(() -> find(window, JTextPane.class, t -> true).setText("Check the tone"));
		click(window, "Ok");
		waitFor(() -> !window.isShowing(), 10000);
		// Either the view's text or its single table row shows that the comment arrived.
		waitFor(() -> allText(view().getCommentsView()).contains("Check the tone") || commentRows() == 1, 10000);
		assertEquals("true", storedString(folder, "HELLO").get(Repository.STRING_HAS_COMMENTS.getName()));
		// the comment is stored as typed, not as the pane's HTML page
		assertEquals("Check the tone", commentText());

		// the own comment is edited: it is found again by its time
		onEdt(() -> findAll(view().getCommentsView(), DataFieldTable.class).get(0).getTable().setRowSelectionInterval(0, 0));
		waitFor(() -> isEnabled(view().getCommentsView(), "View..."), 10000);
		click(view().getCommentsView(), "View...");
		CommentWindow viewer = (CommentWindow) waitForWindow(w -> w instanceof CommentWindow, 10000);
		click(viewer, "Edit");
		onEdt(() -> find(viewer, JTextPane.class, t -> true).setText("Check the wording"));
		click(viewer, "Ok");
		waitFor(() -> !viewer.isShowing(), 10000);
		// The edit replaces the comment instead of adding one, so there is still exactly one row.
		waitFor(() -> allText(view().getCommentsView()).contains("Check the wording") || commentText().contains("Check the wording"), 10000);
		assertEquals(1, commentRows());

		onEdt(() -> findAll(view().getCommentsView(), DataFieldTable.class).get(0).getTable().setRowSelectionInterval(0, 0));
		waitFor(() -> isEnabled(view().getCommentsView(), "Remove..."), 10000);
		click(view().getCommentsView(), "Remove...");
		// Removal leaves no rows, and the server then stores false for has-comments.
		waitFor(() -> commentRows() == 0, 10000);
		assertEquals("false", storedString(folder, "HELLO").get(Repository.STRING_HAS_COMMENTS.getName()));
	}

	// ------------------------------------------------------------------ small helpers of the tests above

	private static int sourceColUnchecked() {
		// The four wrappers rethrow checked exceptions as IllegalStateException, so lambdas passed
		// to waitFor can call them.
		try {
			return sourceCol();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int germanColUnchecked() {
		try {
			return germanCol();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int commentRows() {
		try {
			return onEdt(() -> findAll(view().getCommentsView(), DataFieldTable.class).get(0).getRowCount());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String commentText() {
		try {
			return onEdt(() -> {
				DataFieldTable table = findAll(view().getCommentsView(), DataFieldTable.class).get(0);
				// An empty table gives "", so a contains check in a wait is false rather than
				// failing.
				return table.getRowCount() == 0 ? "" : table.getDataFieldRow(0).getDataField(Repository.COMMENT_TEXT.getName()).getValue();
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEnabled(java.awt.Container container, String buttonText) {
		// A missing button counts as not enabled.
		javax.swing.AbstractButton button = find(container, javax.swing.AbstractButton.class, b -> buttonText.equals(b.getText()));
		return button != null && button.isEnabled();
	}

	/**
	 * Searches depth first, adding each matching component before those nested in it, so get(0) is
	 * the first match in that order.
	 */
	static <T extends java.awt.Component> List<T> findAll(java.awt.Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (java.awt.Component child : container.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof java.awt.Container)
				found.addAll(findAll((java.awt.Container) child, type));
		}
		return found;
	}

	static <T extends javax.swing.AbstractButton> void clickButton(java.awt.Container container, Class<T> type, java.util.function.Predicate<T> which)
			throws Exception {
		// The button must exist. The click is posted with later, so an action that opens a modal
		// window does not block the caller.
		T button = find(container, type, which);
		assertNotNull(button);
		later(button::doClick);
	}
}
