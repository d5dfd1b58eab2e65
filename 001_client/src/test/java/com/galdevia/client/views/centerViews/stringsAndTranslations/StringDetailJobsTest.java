/*
 * Provides shared setup helpers and tests for the detail tabs under the strings view.
 * stringFolder, translation, save and openFolder are public so other test classes can build
 * folders and strings the same way; they depend on ClientSession's start, newProject,
 * rootStringFolder and its event-thread helpers. A test creates a folder and a string and changes
 * values through save. It then selects the string with selectString, which opens the folder first,
 * and drives one bottom tab or child window. Results are read from the tab's tables, text
 * highlights or child components.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.SpellCheckHighlightPainter;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.views.ItemHistoryView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.DiffView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependenciesView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents.ContentDependenciesComponent;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents.DependenciesComponentPanel;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents.TranslationDependenciesComponent;
import com.galdevia.client.windowsChildDataWindows.DialogueCharacterWindow;
import com.galdevia.client.windowsChildWindows.TextDiffWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;

/**
 * The detail tabs of the strings view and their history: item history and text diff, source
 * text diff, dependencies, a dialogue line's character, spell checking.
 */
public class StringDetailJobsTest {

	static StringCenterView view() {
		// The view is looked up by name on each call and can be null before the desktop has
		// created it, which is why callers poll it inside waitFor.
		return (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
	}

	/** Creates and loads a project with English (source) and German; gives its string folder (sub type 0). */
	public static DataObject stringFolder(String projectName) throws Exception {
		start();
		return rootStringFolder(newProject(projectName));
	}

	/** The string's translation in the language ("deDE"). */
	public static DataObject translation(DataObject string, String language) {
		// A translation's key is its language code followed by its country code, for example "de"
		// + "DE" = "deDE". The first matching child is returned, and null when the string has no
		// translation in that language.
		for (DataObject child : string.getChildrenOfDataType(Repository.DATA_TYPE_ID_TRANSLATION, null, false))
			if (language.equals(child.getDataValue(Repository.LANGUAGE_CODE) + child.getDataValue(Repository.COUNTRY_CODE)))
				return child;
		return null;
	}

	/** Saves changed values of a string or translation as the strings view saves edited cells (merge update). */
	public static void save(DataObject translation, FieldPair... values) throws Exception {
		// The edit runs in one event-thread task: the snapshot is prepared for editing, the values
		// are set, and a one-element list goes to updateDataObject with true as its fifth
		// argument. The boolean result is asserted, so a refused save fails the test at once
		// instead of leaving a later check to fail.
		assertTrue(onEdt(() -> {
			translation.editSnapshotData();
			for (FieldPair value : values)
				translation.setDataValue(value.field, value.value);
			List<DataObject> list = new ArrayList<>();
			list.add(translation);
			return DataController.updateDataObject(list, null, null, null, true, new HashMap<>());
		}), "not saved");
	}

	/**
	 * Pairs a field definition with the text value to store in it. Both fields are final and
	 * package-visible, so save reads them directly.
	 */
	public static final class FieldPair {
		final FieldDefinition field;
		final String value;

		public FieldPair(FieldDefinition field, String value) {
			this.field = field;
			this.value = value;
		}
	}

	/** Shows the strings view and selects the folder in the tree as a click does (it loads the folder first). */
	public static void openFolder(DataObject folder) throws Exception {
		// The tree must already hold the folder's node before it can be selected; creation reaches
		// the tree asynchronously, so this waits up to 10 seconds.
		waitFor(() -> ApplicationEngine.getDesktop().getTreeView().getNodeData(folder.getDataId()) != null, 10000);
		onEdt(() -> {
			// changes not yet shown are applied first: applying them during the folder load would use
			// the client's connection while the load's background task reads from it
			DataController.refreshAndWait();
			ApplicationEngine.getDesktop().setActiveCenterView("StringCenterView");
			ApplicationEngine.getDesktop().getTreeView().selectNode(folder.getDataId(), true, true);
		});
		// The view can show the folder before its strings are loaded, so the wait also requires
		// that no folder load is running.
		waitFor(() -> view() != null && view().getSelectedFolderDataObject() != null
				&& view().getSelectedFolderDataObject().getDataId().equals(folder.getDataId()) && !Project.isLoadingFolder(), 30000);
		onEdt(() -> {
		}); // the folder load's last steps run on the event thread
	}

	/** Opens the folder, then selects the string's row in the strings view; gives the string as now cached. */
	static DataObject selectString(DataObject folder, DataObject string) throws Exception {
		openFolder(folder);
		// The row appears only once the folder's strings are in the table, so the wait polls rowOf
		// until it finds the string.
		waitFor(() -> rowOf(view().getTable(), string) >= 0, 10000);
		// The same row is given as start and end and column 0 as both columns, so exactly one cell
		// in the string's row is selected.
		onEdt(() -> view().getTable().setSelectionInterval(rowOf(view().getTable(), string), rowOf(view().getTable(), string), 0, 0));
		waitFor(() -> ApplicationEngine.getSelelectedDataObject() != null
				&& string.getDataId().equals(ApplicationEngine.getSelelectedDataObject().getDataId()), 10000);
		// The selected object is returned rather than the argument, because the cached instance of
		// the string can be a different object from the one passed in.
		return ApplicationEngine.getSelelectedDataObject();
	}

	/**
	 * Compares each row's string id field with the object's data id in a linear scan, giving the
	 * first matching index or -1 when the string is not shown.
	 */
	static int rowOf(DataFieldTable table, DataObject string) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (string.getDataId().equals(table.getDataFieldRow(i).getDataField(Repository.STRING_ID.getName()).getValue()))
				return i;
		return -1;
	}

	/**
	 * Keeps only highlights drawn by the default painter in exactly the given colour. Highlights
	 * from other painters, such as the spell checker's, are left out, and Color.equals compares
	 * red, green, blue and alpha.
	 */
	static List<Highlighter.Highlight> highlights(JTextArea area, Color color) {
		List<Highlighter.Highlight> result = new ArrayList<>();
		for (Highlighter.Highlight h : area.getHighlighter().getHighlights())
			if (h.getPainter() instanceof DefaultHighlighter.DefaultHighlightPainter
					&& color.equals(((DefaultHighlighter.DefaultHighlightPainter) h.getPainter()).getColor()))
				result.add(h);
		return result;
	}

	@Test
	void itemHistoryShowsChangesAndDiff() throws Exception {
		DataObject folder = stringFolder("Detail History");
		DataObject string = newString(folder, "hist_greeting", "Hello", "Hallo", Repository.TRANS_STATUS_TRANSLATED)[0];
		save(translation(string, "deDE"), new FieldPair(Repository.TRANSLATION_TEXT, "Hallo Welt"));
		selectString(folder, string);
		ItemHistoryView history = (ItemHistoryView) view().getBottomViewContainer().getView(ItemHistoryView.VIEW_NAME);
		onEdt(() -> view().getBottomViewContainer().setViewActive(ItemHistoryView.VIEW_NAME));
		DataFieldTable table = find(history, DataFieldTable.class, t -> true);
		// Four rows: the creation of the string and of its two translations, and the change of the
		// German text.
		waitFor(() -> table.getRowCount() == 4, 10000);
		// newest first: the German change, with the text before it as previous text
		assertEquals("DE", table.getDataFieldRow(0).getDataField(Repository.COUNTRY_CODE.getName()).getValue());
		assertEquals(Repository.HISTORY_EVENTS[Repository.HISTORY_MODIFIED], table.getDataFieldRow(0).getDataField(Repository.HISTORY_EVENT_TYPE.getName()).getValue());
		assertEquals("Hallo Welt", table.getDataFieldRow(0).getDataField(Repository.HISTORY_EVENT_TEXT.getName()).getValue());
		assertEquals("Hallo", table.getDataFieldRow(0).getDataField(Repository.HISTORY_PREVIOUS_TEXT.getName()).getValue());
		assertEquals(ApplicationEngine.getLoggedInUserId(), table.getDataFieldRow(0).getDataField(Repository.USER_ID.getName()).getValue());

		onEdt(() -> table.setRowSelected(0));
		// The diff action opens a window, so it is posted with later and the window is found with
		// waitForWindow.
		later(() -> history.actionPerformed(new ActionEvent(history, 0, "diff")));
		TextDiffWindow diff = (TextDiffWindow) waitForWindow(w -> w instanceof TextDiffWindow, 10000);
		// The two text areas are told apart by their contents, the new text and the previous one.
		JTextArea text = find(diff, JTextArea.class, t -> t.getText().equals("Hallo Welt"));
		JTextArea old = find(diff, JTextArea.class, t -> t.getText().equals("Hallo"));
		assertEquals(1, highlights(text, Color.green).size(), "the insertion is marked in the new text");
		// "Hallo Welt" differs from "Hallo" by the inserted text starting at offset 5, so the
		// substring from there is " Welt".
		assertEquals(" Welt", text.getText().substring(highlights(text, Color.green).get(0).getStartOffset()));
		// Nothing was removed, so the old text has no pink highlight.
		assertEquals(0, highlights(old, Color.pink).size());
		// The diff window is closed and the bottom container is set back to its Edit tab.
		onEdt(() -> {
			diff.dispose();
			view().getBottomViewContainer().setViewActive("EditView");
		});
	}

	/** The column of the view showing the language's text ("deDE"; null: the source text). */
	static ResultColumnDefinition textColumn(String language) {
		// The source column is matched by its field definition and a language column by its id.
		// fail throws, so the return after it is never reached.
		for (ResultColumnDefinition column : view().getStringSearchEngine().getResultColumns())
			if (language == null ? Repository.SOURCE_LANGUAGE_TEXT.equals(column.getFieldDefinition()) : language.equals(column.getId()))
				return column;
		fail("no column " + language);
		return null;
	}

	@Test
	void diffTabShowsTheSourceTextATranslationWasMadeFrom() throws Exception {
		DataObject folder = stringFolder("Detail Diff");
		DataObject string = newString(folder, "diff_open", "Open file", "Datei oeffnen", Repository.TRANS_STATUS_TRANSLATED)[0];
		// the source text changes; the translation is set out of date as the strings view does
		save(translation(string, "deDE"), new FieldPair(Repository.TRANSLATION_STATUS, "2"));
		// The English translation holds the source text, so changing it changes the source text
		// after the German text was marked.
		save(translation(string, "enUS"), new FieldPair(Repository.TRANSLATION_TEXT, "Open the file"));
		DataObject selected = selectString(folder, string);
		// the strings view adds the Diff tab for translators and QA (client types 3 and 5) and feeds
		// it the selected string and column like this
		DiffView diff = onEdt(() -> new DiffView("Diff", view()));
		onEdt(() -> {
			diff.setActive(true);
			diff.setActiveDataObject(selected);
			diff.setSelectedColumn(textColumn("deDE"));
		});
		JTextArea current = find(diff, JTextArea.class, t -> t.getText().equals("Open the file"));
		JTextArea old = find(diff, JTextArea.class, t -> t.getText().equals("Open file"));
		assertNotNull(current);
		assertNotNull(old, "the old source text is the one the German text was made from");
		List<Highlighter.Highlight> inserted = highlights(current, Color.green);
		assertEquals(1, inserted.size());
		// In "Open the file" the inserted part runs from offset 5 to 9, which is "the ".
		assertEquals("the ", current.getText().substring(inserted.get(0).getStartOffset(), inserted.get(0).getEndOffset()));
	}

	@Test
	void dependenciesTabDrawsTranslationsAndRequiredContent() throws Exception {
		DataObject folder = stringFolder("Detail Dependencies");
		DataObject string = newString(folder, "dep_voice", "Run!", "Lauf!", Repository.TRANS_STATUS_TRANSLATED)[0];
		// The required-content field stores the byte constant as its decimal text.
		save(string, new FieldPair(Repository.STRING_REQUIRED_CONTENT, Byte.toString(Repository.REQUIRED_CONTENT_AUDIO)));
		save(translation(string, "deDE"), new FieldPair(Repository.TRANSLATION_STATUS, "2"));
		selectString(folder, string);
		onEdt(() -> view().getBottomViewContainer().setViewActive(StringDependenciesView.VIEW_NAME));
		StringDependenciesView dependencies = (StringDependenciesView) view().getBottomViewContainer().getView(StringDependenciesView.VIEW_NAME);
		DependenciesComponentPanel panel = find(dependencies, DependenciesComponentPanel.class, p -> true);
		// only dependencies: the out-of-date German text and the missing audio are left out
		waitFor(() -> count(panel, TranslationDependenciesComponent.class) == 1, 10000);
		assertEquals(0, count(panel, ContentDependenciesComponent.class));
		assertTrue(allText(panel).contains("dep_voice"));
		onEdt(() -> find(dependencies, JCheckBox.class, c -> "Show All".equals(c.getText())).doClick());
		// all: both languages, each with a box for the audio the string requires
		assertEquals(2, (int) onEdt(() -> count(panel, TranslationDependenciesComponent.class)));
		assertEquals(2, (int) onEdt(() -> count(panel, ContentDependenciesComponent.class)));
		assertTrue(allText(panel).contains("Lauf!"));
	}

	/**
	 * Counts only the direct children of the container, unlike findAll, which also descends into
	 * nested containers.
	 */
	static int count(Container container, Class<?> type) {
		int n = 0;
		for (Component child : container.getComponents())
			if (type.isInstance(child))
				n++;
		return n;
	}

	@Test
	void openCharacterWindowOfADialogueLine() throws Exception {
		DataObject folder = stringFolder("Detail Character");
		DataObject characters = folderOf(folder.getProjectId(), Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER);
		assertNotNull(characters);
		// The character is created in the project's folder for dialogue characters found by
		// folderOf, given its name, type and display name, and inserted on the event thread, where
		// the insert's result is asserted.
		DataObject character = DataController.createNewDataObject(characters.getDataId(), Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, Repository.DATA_TYPE_ID_UNSPECIFIED, folder.getProjectId());
		character.setDataValue(Repository.DIALOGUE_CHARACTER_NAME, "Captain Hook");
		character.setDataValue(Repository.DIALOGUE_CHARACTER_TYPE, "0");
		character.setDataName("Captain Hook");
		assertTrue(onEdt(() -> DataController.insertDataObject(character)));
		// A null German text and status 0 create the string with source text only.
		DataObject string = newString(folder, "hook_line_01", "Arr!", null, 0)[0];
		// The string is made a dialogue line by storing the character's data id in it.
		save(string, new FieldPair(Repository.DIALOGUE_CHARACTER_ID, character.getDataId()));
		selectString(folder, string);
		// The action opens a window, so it is posted with later and then awaited.
		later(() -> view().actionPerformed(new ActionEvent(view(), 0, "openCharacterWindow")));
		Window window = waitForWindow(w -> w instanceof DialogueCharacterWindow, 10000);
		assertTrue(allText(window).contains("Captain Hook"));
		onEdt(() -> window.dispose());

		// opened for edit, the dialogue line and a plain string each show their own icon under the edit mark
		DataObject plain = newString(folder, "hook_line_02", "Aye!", null, 0)[0];
		selectString(folder, plain);
		onEdt(() -> {
			// Both strings must open for edit before their icons are compared. The renderer for
			// column 0 is prepared directly, without painting, so the label's icon can be read.
			// assertNotSame compares object identity.
			assertTrue(DataController.openDataObjectForEdit(string.getDataId()) && DataController.openDataObjectForEdit(plain.getDataId()));
			javax.swing.JTable table = view().getTable().getTable();
			int line = rowOf(view().getTable(), string), other = rowOf(view().getTable(), plain);
			javax.swing.Icon lineIcon = ((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(line, 0), line, 0)).getIcon();
			javax.swing.Icon otherIcon = ((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(other, 0), other, 0)).getIcon();
			assertNotSame(lineIcon, otherIcon);
		});
	}

	@Test
	void editTabMarksMisspelledWordsAndSuggests() throws Exception {
		// the dictionaries lie in <install_dir>dictionaries/ (dist layout); here a copy of Debian's en_US
		File installDir = Files.createTempDirectory(getBaseDir().toPath(), "install").toFile();
		File dictionaries = new File(installDir, "dictionaries");
		dictionaries.mkdirs();
		for (String extension : new String[] { "aff", "dic" })
			Files.copy(Paths.get("/usr/share/hunspell/en_US." + extension), new File(dictionaries, "en_US." + extension).toPath());
		// The previous install_dir is restored in finally, even when a step fails. The new value
		// ends with a separator, because the dictionaries folder is appended to it directly.
		String previous = ApplicationEngine.getClientConfig().getSetting("install_dir");
		ApplicationEngine.getClientConfig().setSetting("install_dir", installDir.getAbsolutePath() + File.separator);
		try {
			DataObject folder = stringFolder("Detail Spelling");
			DataObject string = newString(folder, "spell_01", "Helo world", null, 0)[0];
			selectString(folder, string);
			onEdt(() -> view().getBottomViewContainer().setViewActive("EditView"));
			// Selecting the source text column of the current row makes the Edit tab show the
			// source text.
			int column = view().getStringSearchEngine().getResultColumns().indexOf(textColumn(null));
			onEdt(() -> view().getTable().setSelectionInterval(view().getTable().getSelectedRow(), view().getTable().getSelectedRow(), column, column));
			JTextArea text = find(view().getBottomViewContainer().getView("EditView"), JTextArea.class, t -> "Helo world".equals(t.getText()));
			assertNotNull(text, "the Edit tab shows the source text");
			// A Shift key release is sent to the text area; the test relies on it to start the
			// check without changing the text.
			onEdt(() -> text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED)));
			List<Highlighter.Highlight> marked = onEdt(() -> {
				List<Highlighter.Highlight> list = new ArrayList<>();
				for (Highlighter.Highlight h : text.getHighlighter().getHighlights())
					if (h.getPainter() instanceof SpellCheckHighlightPainter)
						list.add(h);
				return list;
			});
			assertEquals(1, marked.size(), "only the misspelled word is marked");
			// "Helo" spans offsets 0 to 4, and "world" is left unmarked.
			assertEquals(0, marked.get(0).getStartOffset());
			assertEquals(4, marked.get(0).getEndOffset());
			// the popup menu of the text offers the dictionary's suggestions for the word at the caret
			onEdt(() -> {
				// The caret at offset 2 lies inside "Helo", so the popup offers suggestions for
				// that word. Showing the popup builds its menu items.
				text.setCaretPosition(2);
				text.getComponentPopupMenu().show(text, 0, 0);
			});
			JMenuItem hello = find(text.getComponentPopupMenu(), JMenuItem.class, m -> "Hello".equals(m.getText()));
			assertNotNull(hello);
			onEdt(() -> {
				// The popup is hidden before the click, and choosing "Hello" replaces "Helo",
				// giving "Hello world".
				text.getComponentPopupMenu().setVisible(false);
				hello.doClick();
			});
			assertEquals("Hello world", text.getText());
		} finally {
			ApplicationEngine.getClientConfig().setSetting("install_dir", previous);
		}
	}
}
