/*
 * Runs the client's string export, string import, translation export and translation import end to
 * end through tree node actions and wizard buttons, then checks the written files with POI or as
 * text and the server state through stored. Each test builds its own project and strings, starts a
 * wizard with nodeAction, presses buttons by action command, and answers the dialogs that appear.
 * The tests keep no fields; they share one client session and the files under getBaseDir.
 * Translation exports need a template first, so newExportTemplate runs before exportTranslations,
 * and settle runs before each exporter or importer wizard starts.
 */
package com.galdevia.client.exporters;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.exporters.fileFilters.FileFilterCSV;
import com.galdevia.client.exporters.fileFilters.FileFilterSKV;
import com.galdevia.client.exporters.fileFilters.FileFilterXLSX;
import com.galdevia.client.exporters.fileFilters.FileFilterXML;
import com.galdevia.client.exporters.windows.StringExporterWizard;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.wizard.translationImportWizard.ImportWarningsPanel;
import com.galdevia.server.common.Repository;

/** Export and import jobs, driven through the tree's node actions and the wizards. */
class ExportJobsTest {

	/**
	 * Runs once for the class, so every test shares one client session; each test therefore
	 * creates its own project to keep its strings apart.
	 */
	@BeforeAll
	static void startClient() throws Exception {
		start();
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Applies the pending refresh on the event thread. The refresh handlers may use the main
	 * connection there (e.g. a refreshed project reloads its reserved tokens), which the exporter
	 * and importer threads also stream on; tests start those with nothing pending.
	 */
	static void settle() throws Exception {
		onEdt(() -> DataController.refreshAndWait());
	}

	/** Presses the button with that action command (later: it may open modal dialogs). */
	static void press(Container container, String actionCommand) throws Exception {
		// Matching on isShowing skips buttons that carry the same action command but are not
		// visible in the container, so the button on the current pane is the one pressed.
		AbstractButton button = onEdt(() -> find(container, AbstractButton.class, b -> actionCommand.equals(b.getActionCommand()) && b.isShowing()));
		// Fails here with the command's name, rather than with a NullPointerException when the
		// button is first used.
		assertNotNull(button, "no button " + actionCommand);
		// Waits for the button to enable, since the step started by the previous press may still
		// be running.
		waitFor(() -> button.isEnabled(), 20000);
		// The click is queued rather than run and awaited, so a modal dialog it opens cannot block
		// this thread, which must go on to find and answer that dialog.
		later(button::doClick);
	}

	@Test
	void exportStrings() throws Exception {
		DataObject project = newProject("Export Strings Project");
		DataObject folder = rootStringFolder(project);
		newString(folder, "menu_start", "Start \"game\"", "Spiel starten", Repository.TRANS_STATUS_TRANSLATED);
		newString(folder, "menu_quit", "Quit", null, 0);
		// Each row pairs the file filter passed to chooseFile with the target file's name; the
		// xlsx row's name is also the workbook opened after the loop.
		Object[][] formats = { { FileFilterXLSX.class, "strings.xlsx" }, { FileFilterCSV.class, "strings.csv" },
				{ FileFilterSKV.class, "strings.skv" }, { FileFilterXML.class, "strings.resx" } };
		// Runs the whole wizard once per format, writing export-strings.xlsx, .csv, .skv and .resx
		// into the base directory.
		for (Object[] format : formats) {
			// Settles on every round, not once, so each export starts with nothing pending.
			settle();
			nodeAction(folder, NodeManager.NODE_TYPE_FOLDER, "stringexport");
			// The predicate accepts only StringExporterWizard windows, so the cast holds.
			StringExporterWizard wizard = (StringExporterWizard) waitForWindow(w -> w instanceof StringExporterWizard, 10000);
			press(wizard, "next");
			// the German text column joins identifier and source text; the preview shows both strings
			DataFieldTable available = onEdt(() -> find(wizard, DataFieldTable.class, t -> true));
			// The first row keyed textdeDE is selected; if the German column is not offered,
			// indexing the empty result throws and the test fails.
			onEdt(() -> available.setRowSelected(available.getRowsWithValueInColumn(Repository.KEY, "textdeDE")[0]));
			press(wizard, "add");
			// Taken by position: the third DataFieldTable in the wizard is the preview the row
			// count below is read from.
			DataFieldTable preview = tables(wizard).get(2);
			// Two rows, menu_quit and menu_start, because a string with no German translation is
			// still listed.
			waitFor(() -> preview.getRowCount() == 2, 10000);
			press(wizard, "next");
			File file = new File(getBaseDir(), "export-" + format[1]);
			chooseFile(file, (Class<?>) format[0]);
			// Completion is detected by the button's text Finish becoming enabled, since its
			// action command differs from its label.
			waitFor(() -> find(wizard, AbstractButton.class, b -> "Finish".equals(b.getText()) && b.isEnabled()) != null, 20000);
			// The wizard's full text is the assertion message, so a failed export shows what the
			// wizard reported.
			assertTrue(allText(wizard).contains("The export has finished successfully"), allText(wizard));
			// The button labelled Finish is pressed by its command next, which closes the wizard.
			press(wizard, "next");
			// The next round only starts after this wizard has hidden, so its waitForWindow meets
			// the new wizard.
			waitFor(() -> !wizard.isShowing(), 10000);
		}
		// strings of equal order come by identifier
		try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(new File(getBaseDir(), "export-strings.xlsx").toPath()))) {
			// Row 0 is the header and rows are sorted by identifier, so menu_quit (q before s) is
			// row 1 and menu_start row 2.
			Sheet sheet = book.getSheetAt(0);
			DataFormatter text = new DataFormatter();
			assertEquals("String Identifier", text.formatCellValue(sheet.getRow(0).getCell(0)));
			assertEquals("menu_start", text.formatCellValue(sheet.getRow(2).getCell(0)));
			assertEquals("Start \"game\"", text.formatCellValue(sheet.getRow(2).getCell(1)));
			assertEquals("Spiel starten", text.formatCellValue(sheet.getRow(2).getCell(2)));
		}
		// Every field is quoted and lines end with CRLF; the inner quotes of Start "game" are
		// doubled to "Start ""game""", and menu_quit's missing German text becomes an empty quoted
		// field.
		assertEquals("\"String Identifier\",\"Source Language Text\",\"German text\"\r\n\"menu_quit\",\"Quit\",\"\"\r\n"
				+ "\"menu_start\",\"Start \"\"game\"\"\",\"Spiel starten\"\r\n", read(new File(getBaseDir(), "export-strings.csv")));
		// The SKV file uses the same quoting with semicolons as separators.
		assertTrue(read(new File(getBaseDir(), "export-strings.skv")).contains("\"menu_start\";\"Start \"\"game\"\"\";\"Spiel starten\""));
		String resx = read(new File(getBaseDir(), "export-strings.resx"));
		// Each string becomes a data element named by its identifier with xml:space preserved, and
		// the German text sits in a text_deDE child.
		assertTrue(resx.contains("<data name=\"menu_start\" xml:space=\"preserve\">") && resx.contains("<text_deDE>Spiel starten</text_deDE>"), resx);
	}

	/** The string's translation in the language, as the server holds it now (null: none). */
	static DataObject stored(DataObject project, String identifier, String countryCode) throws Exception {
		// Refreshing first makes the lookups below read what the server has committed, not an
		// older cached state.
		DataController.refreshAndWait();
		// Loads the root string folder's strings into the client so findObject can see strings the
		// import just created.
		ProjectManager.getProject(project.getDataId()).loadFolder(rootStringFolder(project).getDataId(), true, true);
		DataObject string = findObject(project.getDataId(), Repository.DATA_TYPE_ID_STRING, identifier);
		// A null here lets callers assert that a string was never created, as with menu_unknown
		// and menu_new.
		if (string == null)
			return null;
		// A null country code asks for the string object itself, not one of its translations.
		if (countryCode == null)
			return string;
		// Scans the project's translations for one whose parent is this string, whose country code
		// matches, and which is not marked deleted; the first such match is reloaded, with the
		// reload asserted to succeed, before it is returned.
		for (DataObject t : DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
			if (t.getParentDataId().equals(string.getDataId()) && countryCode.equals(t.getDataValue(Repository.COUNTRY_CODE))
					&& t.getStatus() != Repository.DATA_STATE_DELETED) {
				assertTrue(onEdt(() -> DataController.reloadDataObject(t)));
				return t;
			}
		// No live translation for the country gives null, e.g. item_203 in German when its German
		// cell was empty.
		return null;
	}

	/** Runs the string import wizard on the CSV file until the import starts; gives the wizard. */
	static JDialog importStrings(DataObject folder, File csv, int mergeOption, boolean addGerman, File saveTemplate) throws Exception {
		nodeAction(folder, NodeManager.NODE_TYPE_FOLDER, "stringimport");
		JDialog wizard = waitForDialog("String Import Wizard", 10000);
		press(wizard, "next");
		// The file is set on the embedded chooser directly instead of through a file dialog.
		JFileChooser chooser = onEdt(() -> find(wizard, JFileChooser.class, c -> true));
		onEdt(() -> chooser.setSelectedFile(csv));
		press(wizard, "next");
		// Checkboxes are toggled with doClick only when their state differs, so their listeners
		// fire and the end state is fixed whatever the defaults or a loaded template set: header
		// row on, folder building off.
		onEdt(() -> {
			javax.swing.JCheckBox header = find(wizard, javax.swing.JCheckBox.class, c -> c.getText().startsWith("First Row is a Header"));
			if (!header.isSelected())
				header.doClick();
			javax.swing.JCheckBox folders = find(wizard, javax.swing.JCheckBox.class, c -> c.getText().startsWith("Build Folder Structure"));
			if (folders.isSelected())
				folders.doClick();
			// The merge option is used as the combo box index, so the Repository constant passed
			// must equal its position in that list.
			find(wizard, javax.swing.JComboBox.class, c -> true).setSelectedIndex(mergeOption);
		});
		if (addGerman) {
			DataFieldTable available = onEdt(() -> find(wizard, DataFieldTable.class, t -> true));
			onEdt(() -> available.setRowSelected(available.getRowsWithValueInColumn(Repository.KEY, "textdeDE")[0]));
			press(wizard, "add");
		}
		// Saving the column template waits for the file to exist on disk, so a later run can rely
		// on it.
		if (saveTemplate != null) {
			press(wizard, "save_settings");
			chooseFile(saveTemplate, null);
			waitFor(() -> saveTemplate.exists(), 10000);
		}
		press(wizard, "next");
		// The import begins once this confirmation is answered; the wizard is returned while the
		// import may still run, and callers wait for its result text.
		click(waitForDialog("Are you sure you want to start the String Import?", 10000), "Yes");
		return wizard;
	}

	@Test
	void importStrings() throws Exception {
		DataObject project = newProject("Import Strings Project");
		DataObject folder = rootStringFolder(project);
		// menu_quit already exists with German Ende, so the file's row for it changes both its
		// source text and its German text.
		newString(folder, "menu_quit", "Quit", "Ende", Repository.TRANS_STATUS_TRANSLATED);
		// more rows than one batch of 200; the German column and a changed source text for menu_quit
		StringBuilder csv = new StringBuilder("Identifier,Text,German\r\nmenu_quit,Quit game,Spiel beenden\r\n");
		for (int i = 0; i < 204; i++)
			csv.append("item_").append(i).append(",\"Item, no. ").append(i).append("\",\r\n");
		File file = new File(getBaseDir(), "import-strings.csv");
		Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
		File template = new File(getBaseDir(), "import-columns.sit");
		// Adds the German column and saves the column choice to import-columns.sit for the second
		// run.
		JDialog wizard = importStrings(folder, file, Repository.STR_IMPORT_MERGE_PRIOR_IMPORT, true, template);
		// A longer wait than elsewhere, since 205 strings are imported.
		waitFor(() -> allText(wizard).contains("The import has finished"), 60000);
		assertTrue(allText(wizard).contains("The import has finished successfully! 205 Strings have been imported."), allText(wizard));
		press(wizard, "finish");
		waitFor(() -> !wizard.isShowing(), 10000);
		// item_203 is the last generated row, so finding its text shows that the rows after the
		// first 200 arrived; the source text is stored as the US translation.
		assertEquals("Item, no. 203", stored(project, "item_203", "US").getDataValue(Repository.TRANSLATION_TEXT));
		assertNull(stored(project, "item_203", "DE"), "an empty German cell makes no translation");
		assertEquals("Quit game", stored(project, "menu_quit", "US").getDataValue(Repository.TRANSLATION_TEXT));
		DataObject german = stored(project, "menu_quit", "DE");
		assertEquals("Spiel beenden", german.getDataValue(Repository.TRANSLATION_TEXT));

		// Abort on conflict: a file that would change an existing string stops the import, nothing is written;
		// the saved column template (with the German column) is applied again by itself
		Files.write(file.toPath(), "Identifier,Text,German\r\nmenu_new,New,Neu\r\nmenu_quit,Leave,Verlassen\r\n".getBytes(StandardCharsets.UTF_8));
		// Second run: abort on conflict, no German column added by hand, nothing saved.
		JDialog again = importStrings(folder, file, Repository.STR_IMPORT_ABORT_ON_CONFLICT, false, null);
		// The conflict message must be acknowledged before the wizard shows its failure text.
		click(waitForDialog("exists already with other values", 10000), "OK");
		waitFor(() -> allText(again).contains("Failed to import Strings"), 10000);
		press(again, "finish");
		waitFor(() -> !again.isShowing(), 10000);
		assertEquals("Spiel beenden", stored(project, "menu_quit", "DE").getDataValue(Repository.TRANSLATION_TEXT));
		// menu_new precedes the conflicting row in the file yet was not created, so the abort
		// wrote nothing.
		assertNull(stored(project, "menu_new", null));
	}

	/**
	 * Returns the folder whose children are export templates and whose sub type is the string
	 * folder; null when the project has none.
	 */
	static DataObject exportTemplateFolder(DataObject project) {
		for (DataObject folder : DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER))
			if (folder.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_EXPORT_TEMPLATE && folder.getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_STRING_FOLDER)
				return folder;
		return null;
	}

	/** Creates the German export template with the wizard's defaults (mandatory columns, the root string folder). */
	static DataObject newExportTemplate(DataObject project) throws Exception {
		DataObject folder = exportTemplateFolder(project);
		nodeAction(folder, NodeManager.NODE_TYPE_FOLDER, "add_export");
		JDialog wizard = waitForDialog("Translation Export Template Wizard", 10000);
		// Five Next presses walk every pane with its defaults before Finish.
		for (int pane = 0; pane < 5; pane++)
			press(wizard, "next");
		press(wizard, "finish");
		waitFor(() -> !wizard.isShowing(), 10000);
		// The template is found by its default name; waiting until it appears in the client's data
		// keeps the lookup that follows from returning null.
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, "German String Export") != null, 10000);
		return findObject(project.getDataId(), Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, "German String Export");
	}

	/**
	 * Exports the root string folder's translations with the template in the format (1 xlsx, 2
	 * csv, 3 skv, 4 xml) into the folder and finishes the wizard; gives the new translation export.
	 */
	static DataObject exportTranslations(DataObject project, int fileFormat, File dir) throws Exception {
		// Starts from the root string folder, includes up-to-date translations, and neither saves
		// nor loads settings.
		return exportTranslations(project, null, fileFormat, dir, true, null, null);
	}

	/**
	 * The translation export wizard, started from the root string folder's popup (template null)
	 * or from the template's popup. fileFormat 0 keeps what the settings file says; the settings
	 * are saved to saveSettings when the wizard offers it (else not), loaded from loadSettings.
	 */
	static DataObject exportTranslations(DataObject project, DataObject template, int fileFormat, File dir, boolean upToDate, File saveSettings,
			File loadSettings) throws Exception {
		// Snapshots the existing exports so the one this run creates can be told apart afterwards.
		settle();
		List<DataObject> before = DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION_EXPORT);
		if (template == null) {
			nodeAction(rootStringFolder(project), NodeManager.NODE_TYPE_FOLDER, "translationexport");
		} else {
			nodeAction(template, NodeManager.NODE_TYPE_EXPORT_TEMPLATE, "start_export");
		}
		JDialog wizard = waitForDialog("Translation Export Template Wizard", 10000);
		if (template == null)
			press(wizard, "next"); // templates: the German template is ticked
		if (loadSettings != null)
			onEdt(() -> find(wizard, JTextField.class, t -> t.isShowing()).setText(loadSettings.getPath()));
		press(wizard, "next");
		// fileFormat is 1-based while the combo is 0-based: CSV, 2, selects index 1; 0 leaves the
		// combo as the loaded settings set it.
		if (fileFormat > 0)
			onEdt(() -> find(wizard, javax.swing.JComboBox.class, c -> c.isShowing()).setSelectedIndex(fileFormat - 1));
		press(wizard, "next");
		onEdt(() -> {
			// The export path and the up-to-date choice are set on the options pane directly.
			find(wizard, com.galdevia.client.wizard.translationExportWizard.ExportOptionsPanel.class, c -> true).setExportPath(dir.getPath());
			find(wizard, javax.swing.JCheckBox.class, c -> c.getText().startsWith("Also export Up-to-date")).setSelected(upToDate);
		});
		press(wizard, "next");
		// read on the event thread: while Next's step runs, Finish is enabled until the settings question or the export starts
		waitFor(() -> {
			try {
				return onEdt(() -> find(wizard, AbstractButton.class, b -> "finish".equals(b.getActionCommand()) && b.isEnabled() && b.isShowing()) != null
						|| isDialogShowing("Settings have been changed"));
			} catch (Exception e) {
				// The waitFor condition cannot throw checked exceptions, so onEdt's are rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		}, 20000);
		// The settings question is answered Yes only when a file to save to was given, then that
		// file is chosen; otherwise No.
		if (isDialogShowing("Settings have been changed")) {
			JDialog save = waitForDialog("Settings have been changed", 10000);
			click(save, saveSettings != null ? "Yes" : "No");
			if (saveSettings != null)
				chooseFile(saveSettings, null);
		}
		// Waits again, since after the settings question is answered Finish may not yet be
		// enabled.
		waitFor(() -> find(wizard, AbstractButton.class, b -> "finish".equals(b.getActionCommand()) && b.isEnabled() && b.isShowing()) != null, 20000);
		press(wizard, "finish");
		waitFor(() -> !wizard.isShowing(), 20000);
		List<DataObject> exports = new ArrayList<>();
		// Each poll rebuilds the list from scratch and succeeds only with exactly one new,
		// non-deleted export; before.contains compares with the objects' equals, and two new
		// exports would make the wait time out.
		waitFor(() -> {
			exports.clear();
			for (DataObject export : DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION_EXPORT))
				if (!before.contains(export) && export.getStatus() != Repository.DATA_STATE_DELETED)
					exports.add(export);
			return exports.size() == 1;
		}, 10000);
		return exports.get(0);
	}

	static boolean isDialogShowing(String text) {
		// Matches any showing JDialog whose text contains the phrase as a substring.
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing() && allText(window).contains(text))
				return true;
		return false;
	}

	@Test
	void exportTranslations() throws Exception {
		DataObject project = newProject("Translation Export Project");
		DataObject folder = rootStringFolder(project);
		newString(folder, "menu_start", "Start", "Starten", Repository.TRANS_STATUS_TRANSLATED);
		// Gives three cases: translated (menu_start), untranslated with empty text (menu_quit) and
		// no German translation at all (menu_help).
		newString(folder, "menu_quit", "Quit", "", Repository.TRANS_STATUS_UNTRANSLATED);
		newString(folder, "menu_help", "Help", null, 0);
		// The wizard's template: German, the mandatory columns, the root string folder
		DataObject template = newExportTemplate(project);
		// Lists the five mandatory column keys, each followed by the same four-character
		// separator.
		assertEquals("stringId\u00a4\u00a4\u00a4\u00a7identifierName\u00a4\u00a4\u00a4\u00a7oldSourceLanguageText\u00a4\u00a4\u00a4\u00a7"
				+ "sourceLanguageText\u00a4\u00a4\u00a4\u00a7targetLanguageText\u00a4\u00a4\u00a4\u00a7", template.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS));
		// The template's folder list holds the root string folder's id followed by one separator
		// character.
		assertEquals(folder.getDataId() + "\u00a4", template.getDataValue(Repository.EXPORT_TEMPLATE_FOLDERS));
		// Language code de and country code DE concatenate to deDE.
		assertEquals("deDE", template.getDataValue(Repository.LANGUAGE_CODE) + template.getDataValue(Repository.COUNTRY_CODE));
		assertEquals(exportTemplateFolder(project).getDataId(), template.getParentDataId());
		assertTrue(ApplicationEngine.getDesktop().getTreeView().getTreeNodes().containsKey(template.getDataId()));

		File dir = new File(getBaseDir(), "translation-export");
		dir.mkdirs();
		// Excel: title, information, column headers, then the strings
		DataObject export = exportTranslations(project, Repository.FILE_TYPE_EXCEL, dir);
		File xlsx = new File(export.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME));
		assertEquals(template.getDataId(), export.getParentDataId());
		// A fresh export waits for its import, and its name is the file's base name.
		assertEquals(Repository.EXPORT_STATUS_WAITING_FOR_IMPORT, export.getDataValueInt(Repository.TRANSLATION_EXPORT_STATUS));
		assertEquals(xlsx.getName(), export.getDataName());
		// Row 0 holds the title and row 2 the headers; strings start at row 3 in identifier order:
		// menu_help 3, menu_quit 4, menu_start 5, with the German text in column 4.
		try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(xlsx.toPath()))) {
			Sheet sheet = book.getSheetAt(0);
			DataFormatter text = new DataFormatter();
			assertEquals("Translation Export Project - German Translations", text.formatCellValue(sheet.getRow(0).getCell(1)));
			assertEquals("German Text (Translation)", text.formatCellValue(sheet.getRow(2).getCell(4)));
			assertEquals("menu_help", text.formatCellValue(sheet.getRow(3).getCell(1)));
			assertEquals("Starten", text.formatCellValue(sheet.getRow(5).getCell(4)));
		}
		// XML, saving the wizard's settings; without the up-to-date translations
		File settings = new File(dir, "german.ets");
		// Leaving out up-to-date translations drops the translated menu_start while the
		// untranslated menu_quit stays.
		DataObject xml = exportTranslations(project, null, Repository.FILE_TYPE_XML, dir, false, settings, null);
		assertTrue(settings.exists());
		String resx = read(new File(xml.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME)));
		assertTrue(resx.contains("<identifierName>menu_quit</identifierName>") && !resx.contains("menu_start"), resx);
		// from the template's popup, with the saved settings: XML again, without menu_start
		Thread.sleep(1000); // the export files are named by the second
		// Format 0 keeps the XML format stored in the loaded settings, as the .xml suffix below
		// checks.
		DataObject again = exportTranslations(project, template, 0, dir, false, null, settings);
		assertTrue(again.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME).endsWith(".xml"));
		assertFalse(read(new File(again.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME))).contains("menu_start"));
		// CSV and SKV
		Thread.sleep(1000);
		// Up-to-date translations are included, so menu_start appears; sorted last, its row ends
		// the file with an empty old source text.
		String csv = read(new File(exportTranslations(project, Repository.FILE_TYPE_CSV, dir).getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME)));
		assertTrue(csv.startsWith("\"String GUID\",\"String Identifier\",\"Old Source Language Text\",\"Source Language Text\",\"Target Language Translation\"\r\n"), csv);
		assertTrue(csv.endsWith(",\"menu_start\",\"\",\"Start\",\"Starten\"\r\n"), csv);
		// menu_quit's old source text and German text are both empty fields.
		String skv = read(new File(exportTranslations(project, Repository.FILE_TYPE_SKV, dir).getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME)));
		assertTrue(skv.contains(";\"menu_quit\";\"\";\"Quit\";\"\"\r\n"), skv);
	}

	/** Starts the import wizard of the translation export on the file and runs it to its import pane. */
	static JDialog importTranslations(DataObject export, File file) throws Exception {
		JDialog wizard = previewTranslations(export, file);
		press(wizard, "next"); // import
		return wizard;
	}

	/** Starts the import wizard of the translation export on the file and runs it to its verify pane, the preview of the file. */
	static JDialog previewTranslations(DataObject export, File file) throws Exception {
		// Settles first, since the import wizard's importer thread should start with nothing
		// pending.
		settle();
		nodeAction(export, NodeManager.NODE_TYPE_TRANSLATION_EXPORT, "start_import");
		JDialog wizard = waitForDialog("Import", 10000);
		press(wizard, "next");
		JFileChooser chooser = onEdt(() -> find(wizard, JFileChooser.class, c -> true));
		onEdt(() -> chooser.setSelectedFile(file));
		press(wizard, "next"); // verify: the preview of the file
		return wizard;
	}

	@Test
	void importTranslations() throws Exception {
		DataObject project = newProject("Translation Import Project");
		DataObject folder = rootStringFolder(project);
		newString(folder, "menu_start", "Start", "Starten", Repository.TRANS_STATUS_TRANSLATED);
		// Element 1 of the returned array is edited below through TRANSLATION_TEXT as menu_help's
		// source text.
		DataObject[] quit = newString(folder, "menu_quit", "Quit", "", Repository.TRANS_STATUS_UNTRANSLATED);
		DataObject[] help = newString(folder, "menu_help", "Help", null, 0);
		newExportTemplate(project);
		File dir = new File(getBaseDir(), "translation-import");
		dir.mkdirs();
		DataObject export = exportTranslations(project, Repository.FILE_TYPE_EXCEL, dir);
		File file = new File(export.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME));

		// the translator fills in the German texts, and adds a row the project does not know
		try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(file.toPath()))) {
			Sheet sheet = book.getSheetAt(0);
			DataFormatter text = new DataFormatter();
			// Rows from 3 on hold strings; column 1 has the identifier and column 4 the German
			// text.
			for (int row = 3; row <= sheet.getLastRowNum(); row++) {
				String identifier = text.formatCellValue(sheet.getRow(row).getCell(1));
				if (identifier.equals("menu_quit"))
					sheet.getRow(row).getCell(4).setCellValue("Beenden");
				if (identifier.equals("menu_help"))
					sheet.getRow(row).getCell(4).setCellValue("Hilfe");
			}
			// The extra row fills identifier, source text and German text in columns 1, 3 and 4.
			org.apache.poi.ss.usermodel.Row extra = sheet.createRow(sheet.getLastRowNum() + 1);
			extra.createCell(1).setCellValue("menu_unknown");
			extra.createCell(3).setCellValue("Unknown");
			extra.createCell(4).setCellValue("Unbekannt");
			// Writes the workbook back over the exported file, so the import reads the edited
			// copy.
			try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
				book.write(out);
			}
		}
		// meanwhile the source text of menu_help changes
		DataObject helpSource = help[1];
		// Changing the source after the export makes the file's German for menu_help out of date;
		// the edit is opened, set and committed, each step asserted.
		assertTrue(onEdt(() -> DataController.openDataObjectForEdit(helpSource.getDataId())));
		helpSource.setDataValue(Repository.TRANSLATION_TEXT, "Help me");
		assertTrue(onEdt(() -> DataController.updateAndCommitDataObject(helpSource.getDataId())));

		JDialog wizard = importTranslations(export, file);
		// The warnings dialog must be dismissed before Next leads to the warnings pane.
		click(waitForDialog("The import has finished with warnings", 20000), "OK");
		press(wizard, "next");
		// The warnings table is the showing table with seven columns: column 1 holds the warning,
		// column 2 the identifier and column 6 the decision.
		javax.swing.JTable warnings = onEdt(() -> find(wizard, javax.swing.JTable.class, t -> t.isShowing() && t.getColumnCount() == 7));
		// Two warnings: the unknown menu_unknown and the out-of-date menu_help.
		waitFor(() -> warnings.getRowCount() == 2, 10000);
		// resolve them as the row popup does: the unknown string can only be skipped, the out-of-date one overwritten
		ImportWarningsPanel panel = onEdt(() -> find(wizard, ImportWarningsPanel.class, c -> true));
		for (int row = 0; row < 2; row++) {
			// A final copy of row for the lambda below.
			int r = row;
			String warning = (String) warnings.getValueAt(r, 1);
			onEdt(() -> {
				warnings.setRowSelectionInterval(r, r);
				// Sends overwrite and then skip to every row, and overwrite again only for the
				// out-of-date one; the unknown row ends as Skip and the out-of-date row as
				// Overwrite.
				panel.actionPerformed(new ActionEvent(warnings, 0, "overwrite"));
				panel.actionPerformed(new ActionEvent(warnings, 0, "skip"));
				if (warning.equals(Repository.IMPORT_WARINGS[Repository.IMPORT_WARNING_OUT_OF_DATE]))
					panel.actionPerformed(new ActionEvent(warnings, 0, "overwrite"));
			});
			assertEquals(warning.equals("String Identifier unknown") ? "Skip" : "Overwrite", warnings.getValueAt(r, 6), warning);
		}
		// The unknown string's warning is the second row.
		assertEquals("menu_unknown", warnings.getValueAt(1, 2));
		press(wizard, "finish");
		waitFor(() -> !wizard.isShowing(), 20000);

		assertEquals("Beenden", stored(project, "menu_quit", "DE").getDataValue(Repository.TRANSLATION_TEXT));
		// Filling in menu_quit's empty German text marks it translated.
		assertEquals(Repository.TRANS_STATUS_TRANSLATED, stored(project, "menu_quit", "DE").getDataValueInt(Repository.TRANSLATION_STATUS));
		DataObject german = stored(project, "menu_help", "DE");
		assertEquals("Hilfe", german.getDataValue(Repository.TRANSLATION_TEXT));
		assertEquals(Repository.TRANS_STATUS_RETRANSLATE, german.getDataValueInt(Repository.TRANSLATION_STATUS), "translated from the old source text");
		assertEquals("Starten", stored(project, "menu_start", "DE").getDataValue(Repository.TRANSLATION_TEXT));
		assertNull(stored(project, "menu_unknown", null));
		// Reloads the export first so the status read below is the server's.
		assertTrue(onEdt(() -> DataController.reloadDataObject(export)));
		assertEquals(Repository.EXPORT_STATUS_IMPORT_DONE, export.getDataValueInt(Repository.TRANSLATION_EXPORT_STATUS), "the export is closed for import");

		// the next export shows the source text the German text was made from
		DataObject next = exportTranslations(project, Repository.FILE_TYPE_CSV, dir);
		String csv = read(new File(next.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME)));
		// The columns after the identifier are old source text, current source text and German
		// text: menu_help was translated from Help, its source is now Help me.
		assertTrue(csv.contains("\"menu_help\",\"Help\",\"Help me\",\"Hilfe\""), csv);

		// CSV back: the new German text for the new source text is imported without warnings
		File csvFile = new File(next.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME));
		// Replaces the quoted field "Hilfe" only, leaving other fields untouched.
		Files.write(csvFile.toPath(), csv.replace("\"Hilfe\"", "\"Hilfe zu\"").getBytes(StandardCharsets.UTF_8));
		JDialog csvImport = importTranslations(next, csvFile);
		// The German text now matches the current source, so nothing is flagged and the status
		// becomes translated.
		waitFor(() -> allText(csvImport).contains("The Import is done. No warnings or errors reported."), 20000);
		press(csvImport, "finish");
		waitFor(() -> !csvImport.isShowing(), 10000);
		german = stored(project, "menu_help", "DE");
		assertEquals("Hilfe zu", german.getDataValue(Repository.TRANSLATION_TEXT));
		assertEquals(Repository.TRANS_STATUS_TRANSLATED, german.getDataValueInt(Repository.TRANSLATION_STATUS));

		// resx XML back: an up-to-date translation changed in the file needs a decision
		Thread.sleep(1000); // the export files are named by the second
		DataObject xml = exportTranslations(project, Repository.FILE_TYPE_XML, dir);
		File xmlFile = new File(xml.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME));
		String resx = read(xmlFile);
		// Changes menu_quit's up-to-date German text from Beenden to Verlassen in the file.
		Files.write(xmlFile.toPath(), resx.replace("<targetLanguageText>Beenden</targetLanguageText>", "<targetLanguageText>Verlassen</targetLanguageText>")
				.getBytes(StandardCharsets.UTF_8));
		// the preview shows each of the file's three strings
		JDialog xmlImport = previewTranslations(xml, xmlFile);
		waitFor(() -> allText(xmlImport).contains("Preview (showing"), 10000);
		// All three strings are in the file because this export included up-to-date translations.
		assertTrue(allText(xmlImport).contains("Preview (showing 3 entries of 3 )"), allText(xmlImport));
		press(xmlImport, "next"); // import
		click(waitForDialog("The import has finished with warnings", 20000), "OK");
		press(xmlImport, "next");
		javax.swing.JTable modified = onEdt(() -> find(xmlImport, javax.swing.JTable.class, t -> t.isShowing() && t.getColumnCount() == 7));
		waitFor(() -> modified.getRowCount() == 1, 10000);
		// The changed up-to-date translation is the only warning.
		assertEquals(Repository.IMPORT_WARINGS[Repository.IMPORT_WARNING_TRANSLATION_TEXT_CHANGED_EVEN_THOUGH_UP_TO_DATE], modified.getValueAt(0, 1));
		ImportWarningsPanel xmlPanel = onEdt(() -> find(xmlImport, ImportWarningsPanel.class, c -> true));
		onEdt(() -> {
			modified.setRowSelectionInterval(0, 0);
			// Choosing overwrite lets Verlassen replace Beenden.
			xmlPanel.actionPerformed(new ActionEvent(modified, 0, "overwrite"));
		});
		press(xmlImport, "finish");
		waitFor(() -> !xmlImport.isShowing(), 20000);
		assertEquals("Verlassen", stored(project, "menu_quit", "DE").getDataValue(Repository.TRANSLATION_TEXT));
	}

	@Test
	void editAndDeleteExportTemplate() throws Exception {
		DataObject project = newProject("Export Template Project");
		newString(rootStringFolder(project), "menu_start", "Start", "", Repository.TRANS_STATUS_UNTRANSLATED);
		DataObject template = newExportTemplate(project);
		nodeAction(template, NodeManager.NODE_TYPE_EXPORT_TEMPLATE, "edit_et");
		Window window = waitForWindow(w -> w instanceof com.galdevia.client.windowsChildDataWindows.ExportTemplateWindow, 10000);
		// The window's only text area is taken as the description field.
		onEdt(() -> find(window, javax.swing.JTextArea.class, t -> true).setText("For the German agency"));
		// the status column joins the mandatory ones
		List<DataFieldTable> tables = tables(window);
		// The available-columns table is the one offering targetLanguageStatus among more than one
		// row.
		DataFieldTable available = onEdt(() -> tables.stream().filter(t -> t.getRowsWithValueInColumn(Repository.KEY, "targetLanguageStatus").length > 0
				&& t.getRows().size() > 1).findFirst().get());
		onEdt(() -> {
			// The columns tab is selected before the row is picked, since press only finds buttons
			// that are showing.
			javax.swing.JTabbedPane tabs = find(window, javax.swing.JTabbedPane.class, t -> true);
			tabs.setSelectedIndex(tabs.indexOfTab("Select columns"));
			available.setRowSelected(available.getRowsWithValueInColumn(Repository.KEY, "targetLanguageStatus")[0]);
		});
		press(window, "add");
		press(window, "ok");
		waitFor(() -> !window.isShowing(), 10000);
		assertTrue(onEdt(() -> DataController.reloadDataObject(template)));
		assertEquals("For the German agency", template.getDataValue(Repository.EXPORT_DESCRIPTION));
		// The status column is appended after targetLanguageText.
		assertTrue(template.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS).endsWith("targetLanguageText\u00a4\u00a4\u00a4\u00a7targetLanguageStatus\u00a4\u00a4\u00a4\u00a7"),
				template.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS));
		assertEquals(Repository.DATA_STATE_NORMAL, template.getStatus(), "checked in again");

		// the exported file has the new column; while the export is open for import the columns cannot change
		File dir = new File(getBaseDir(), "export-template");
		dir.mkdirs();
		DataObject export = exportTranslations(project, Repository.FILE_TYPE_CSV, dir);
		// The row for menu_start ends with its source text, its empty German text and the status
		// text.
		assertTrue(read(new File(export.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME))).contains("\"Start\",\"\",\"Not translated\""));
		// Reopening the editor while the export waits for import shows the columns as locked; the
		// window is cancelled.
		nodeAction(template, NodeManager.NODE_TYPE_EXPORT_TEMPLATE, "edit_et");
		Window locked = waitForWindow(w -> w instanceof com.galdevia.client.windowsChildDataWindows.ExportTemplateWindow, 10000);
		assertTrue(onEdt(() -> allText(locked)).contains("You may not change the columns"));
		press(locked, "cancel");
		waitFor(() -> !locked.isShowing(), 10000);

		// Deleting the template removes it from the project's data, checked by its name.
		nodeAction(template, NodeManager.NODE_TYPE_EXPORT_TEMPLATE, "delete_et");
		click(waitForDialog("Are you sure you want to delete the selected item(s)?", 10000), "Yes");
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, "German String Export") == null, 10000);
	}

	@Test
	void translationExportRecords() throws Exception {
		DataObject project = newProject("Export Records Project");
		newString(rootStringFolder(project), "menu_start", "Start", "", Repository.TRANS_STATUS_UNTRANSLATED);
		newExportTemplate(project);
		File dir = new File(getBaseDir(), "export-records");
		dir.mkdirs();
		DataObject export = exportTranslations(project, Repository.FILE_TYPE_CSV, dir);
		File file = new File(export.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME));
		assertTrue(file.exists());
		assertEquals(Repository.EXPORT_STATUS_WAITING_FOR_IMPORT, export.getDataValueInt(Repository.TRANSLATION_EXPORT_STATUS), "open for import");

		// close and re-open it for import
		nodeAction(export, NodeManager.NODE_TYPE_TRANSLATION_EXPORT, "close_te");
		// Closing sets the import-done status; the object's state must also return to normal
		// before reopening.
		waitFor(() -> export.getDataValueInt(Repository.TRANSLATION_EXPORT_STATUS) == Repository.EXPORT_STATUS_IMPORT_DONE && export.getStatus() == Repository.DATA_STATE_NORMAL, 10000);
		nodeAction(export, NodeManager.NODE_TYPE_TRANSLATION_EXPORT, "open_te");
		waitFor(() -> export.getDataValueInt(Repository.TRANSLATION_EXPORT_STATUS) == Repository.EXPORT_STATUS_WAITING_FOR_IMPORT && export.getStatus() == Repository.DATA_STATE_NORMAL, 10000);
		// Reloading confirms the reopened status on the server, not just in the client.
		assertTrue(onEdt(() -> DataController.reloadDataObject(export)));
		assertEquals(Repository.EXPORT_STATUS_WAITING_FOR_IMPORT, export.getDataValueInt(Repository.TRANSLATION_EXPORT_STATUS));

		// delete it, with its file on disk
		nodeAction(export, NodeManager.NODE_TYPE_TRANSLATION_EXPORT, "delete_te");
		click(waitForDialog("Are you sure you want to delete the selected item(s)?", 10000), "Yes");
		// Answering Yes to the second question also deletes the export file on disk.
		click(waitForDialog("Do you also wish to delete the export file(s) on disk?", 10000), "Yes");
		waitFor(() -> !file.exists(), 10000);
		DataController.refreshAndWait();
		// After a refresh the export is either gone from the client or marked deleted; both count
		// as deleted.
		assertEquals(Repository.DATA_STATE_DELETED, DataController.getDataObject(export.getDataId()) == null ? Repository.DATA_STATE_DELETED
				: DataController.getDataObject(export.getDataId()).getStatus());
	}
}
