/*
 * UI-level tests drive the running client's build features: build generators, their file
 * templates, legacy exporters, favorites and timed builds. Each test fills Swing windows by
 * reading their private component fields (`field`) and triggers tree-node actions. It then waits
 * for files in a folder under `getBaseDir()` and compares their bytes or text.
 * `projectWithGenerator` chains `newProject`, `newString`, `newBuildGenerator` and
 * `newBuildFileTemplate` into one project with a generator and a template. Builds finish
 * asynchronously, so `waitForFile` and `waitForBuildEnd` poll the output file and then the private
 * static `buildRunning` flag before any content is read.
 */
package com.galdevia.client.exporters;

import static com.galdevia.client.ClientSession.*;
import static com.galdevia.client.exporters.ExportJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.windowsChildDataWindows.BuildFileTemplateWindow;
import com.galdevia.client.windowsChildDataWindows.BuildGeneratorWindow;
import com.galdevia.server.common.Repository;

/** Build generator jobs: generators, build file templates, runs, favorites, automatic builds. */
class BuildJobsTest {

	/**
	 * `start()` brings up one client for the whole class. Every test uses that client, so each
	 * test creates its project under its own name and writes to its own output folder.
	 */
	@BeforeAll
	static void startClient() throws Exception {
		start();
	}

	/**
	 * An active build generator makes the client listen to every data change of its projects from
	 * then on; the other test classes share this client and start without that.
	 */
	@AfterAll
	static void listenToLoadedFoldersOnly() throws Exception {
		// The flag is reset on the event dispatch thread through `onEdt`, in the same way as the
		// other client state changes in these tests.
		onEdt(() -> com.galdevia.client.ApplicationEngine.setListenToAllDataChangesEnabled(false));
	}

	/** Creates an active build generator with the window: output folder, charset and output type (0 text, 1 Excel). */
	static DataObject newBuildGenerator(DataObject project, String name, File output, String charset, int outputType) throws Exception {
		// The action runs on the project's build generator folder node. The window opens
		// asynchronously, so it is looked up by type with a 10-second wait.
		nodeAction(folderOf(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR), NodeManager.NODE_TYPE_FOLDER, "add_build_generator");
		BuildGeneratorWindow window = (BuildGeneratorWindow) waitForWindow(w -> w instanceof BuildGeneratorWindow, 10000);
		// Component changes happen on the event dispatch thread. The activation checkbox is
		// toggled with `doClick`, so the generator comes out active only if the new window starts
		// unticked. Exceptions from the reflective `field` lookup are rethrown unchecked so they
		// surface from `onEdt`.
		onEdt(() -> {
			try {
				((JTextField) field(window, "txtBuildGeneratorName")).setText(name);
				((JCheckBox) field(window, "cbxBuildGeneratrorActivated")).doClick();
				((JTextField) field(window, "txtBuildOutputDirectory")).setText(output.getPath());
				((JComboBox<?>) field(window, "cboCharset")).setSelectedItem(charset);
				((JComboBox<?>) field(window, "cboOutputFileType")).setSelectedIndex(outputType);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The object reaches the data controller some time after the window closes, so the helper
		// waits for both before `findObject` can return it.
		press(window, "ok");
		waitFor(() -> !window.isShowing(), 10000);
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, name) != null, 10000);
		return findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, name);
	}

	/** Types the scripts into a new build file template of the generator (one file per language); gives the window. */
	static BuildFileTemplateWindow newBuildFileTemplate(DataObject generator, String name, String fileName, String header, String string) throws Exception {
		// The template is created under the generator node, so it belongs to that generator.
		nodeAction(generator, NodeManager.NODE_TYPE_BUILD_GENERATOR, "new_file_template");
		BuildFileTemplateWindow window = (BuildFileTemplateWindow) waitForWindow(w -> w instanceof BuildFileTemplateWindow, 10000);
		onEdt(() -> {
			try {
				((JTextField) field(window, "txtName")).setText(name);
				// The checkbox is clicked only when it is unticked, because `doClick` toggles it.
				// Clicking it unconditionally would turn per-language output off if the window
				// opened with it already on.
				JCheckBox perLanguage = (JCheckBox) field(window, "cbxOneFilePerLanaguage");
				if (!perLanguage.isSelected())
					perLanguage.doClick();
				((JTextPane) field(window, "txtFileNameTemplate")).setText(fileName);
				((JTextPane) field(window, "txtFileHeader")).setText(header);
				JTextPane strings = (JTextPane) field(window, "txtStringText");
				strings.setText(string);
				// `setText` fires no key event, so a synthetic space key release is handed to the
				// window's `keyReleased`. `preview` and `buildFileTemplates` depend on this to
				// refresh the preview pane after the scripts are typed.
				window.keyReleased(new KeyEvent(strings, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The window is left open so callers can set more fields or read the preview before they
		// press ok themselves.
		return window;
	}

	/**
	 * Reads the preview pane on the event dispatch thread. It shows the output computed at the
	 * last key release passed to the window.
	 */
	static String preview(BuildFileTemplateWindow window) throws Exception {
		return onEdt(() -> ((JTextPane) field(window, "txtPreviewOutput")).getText());
	}

	/** A project with two strings in English and German and a build generator with one text file template. */
	static DataObject[] projectWithGenerator(String name, File out, String charset) throws Exception {
		DataObject project = newProject(name);
		DataObject folder = rootStringFolder(project);
		// Both strings are marked translated, so the German file gets both rows. With the header
		// and string scripts below, the German output is "#
		// German\nmenu_quit=Beenden\nmenu_start=Starten\n", as asserted in `buildGenerators`.
		newString(folder, "menu_start", "Start", "Starten", Repository.TRANS_STATUS_TRANSLATED);
		newString(folder, "menu_quit", "Quit", "Beenden", Repository.TRANS_STATUS_TRANSLATED);
		DataObject generator = newBuildGenerator(project, "Text Build", out, charset, Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT);
		BuildFileTemplateWindow window = newBuildFileTemplate(generator, "Language File", "strings_<$languageCode$>.txt",
				"# <$languageName$>\n", "<$identifierName$>=<$targetLanguageText$>\n");
		// Unlike `newBuildGenerator`, `newBuildFileTemplate` does not save, so this helper presses
		// ok and waits for the stored template itself.
		press(window, "ok");
		waitFor(() -> !window.isShowing(), 10000);
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, "Language File") != null, 10000);
		settle();
		// Callers index the array: [0] is the project, [1] its root string folder, [2] the
		// generator.
		return new DataObject[] { project, folder, generator };
	}

	static String waitForFile(File file, String expected) throws Exception {
		// The file may be missing or half-written while the build runs. Read errors count as "not
		// yet", and the check repeats for up to 20 seconds.
		waitFor(() -> {
			try {
				// The text is decoded as UTF-8. A UTF-8 byte order mark only adds a leading
				// character, so `contains` still matches. UTF-16 output would not match, which is
				// why `buildGenerators` polls the file length instead.
				return file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(expected);
			} catch (Exception e) {
				return false;
			}
		}, 20000);
		// The file can hold the expected text before the build has finished writing it. Waiting
		// for the build to end makes the returned content complete.
		waitForBuildEnd();
		return read(file);
	}

	/** Only one build runs at a time (a second one started meanwhile is refused): waits for the running one to end. */
	static void waitForBuildEnd() throws Exception {
		// The flag is private, so it is read by reflection. It is static, hence `getBoolean(null)`
		// below.
		java.lang.reflect.Field running = BuildGenerator.class.getDeclaredField("buildRunning");
		running.setAccessible(true);
		waitFor(() -> {
			try {
				return !running.getBoolean(null);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 20000);
	}

	@Test
	void legacyBuildExporters() throws Exception {
		DataObject project = newProject("Legacy Build Project");
		DataObject folder = rootStringFolder(project);
		newString(folder, "menu_start", "Start", "Starten", Repository.TRANS_STATUS_TRANSLATED);
		// The returned array is kept because its element at index 2 is edited later as the German
		// translation. The status differs from "menu_start", yet the exported files below still
		// carry "Beenden".
		DataObject[] quit = newString(folder, "menu_quit", "Quit", "Beenden", Repository.TRANS_STATUS_RETRANSLATE);
		File out = new File(getBaseDir(), "legacy-build");
		out.mkdirs();
		// Expected completion message for the two strings in English and German.
		String done = "2 strings successfully exported in 2 languages.";
		// Each row holds an exporter name and the message of the dialog that ends its build. null
		// means no dialog is expected, so `generateBuild` clicks nothing for the binary exporter.
		String[][] exporters = { { "XNA_Exporter", done }, { "INT_Exporter", "Build data successfully exported." }, { "Fastlane_BinaryExporter", null },
				{ "CSV_Exporter", done }, { "SKV_Exporter", done } };
		com.galdevia.client.projectManager.Project loaded = ProjectManager.getProject(project.getDataId());
		for (String[] exporter : exporters) {
			// the user's settings for the project, read when the project is loaded
			String settings = "Projects/Project_" + project.getDataId() + "/BuildExporter/";
			// Settings are written before each build because `generateBuild` reloads them.
			// Automatic builds stay off, so only the `generate_build` action produces files.
			com.galdevia.client.ApplicationEngine.getUserConfig().setSetting(settings + "ExportPath", out.getPath());
			com.galdevia.client.ApplicationEngine.getUserConfig().setSetting(settings + "BuildAutomatic", "false");
			generateBuild(loaded, folder, settings, exporter);
		}
		// Each exporter writes its own files. The XNA one gives a resx per language, INT a `.det`
		// named after the project, and CSV the English file `Strings.csv`. SKV writes
		// `Strings_de.skv`, and the binary exporter writes `bstrings.deDE` in UTF-16LE.
		String resx = read(new File(out, "Strings.de.resx"));
		assertTrue(resx.contains("<data name=\"menu_quit\"") && resx.contains("Beenden"), resx);
		// The INT file lists German values under "[Strings]" with CRLF line ends, "menu_quit"
		// before "menu_start".
		assertTrue(read(new File(out, "Legacy Build Project.det")).contains("[Strings]\r\nmenu_quit=Beenden\r\nmenu_start=Starten"));
		assertEquals("menu_quit,\"Quit\"\r\nmenu_start,\"Start\"\r\n", read(new File(out, "Strings.csv")));
		assertEquals("menu_quit;\"Beenden\"\r\nmenu_start;\"Starten\"\r\n", read(new File(out, "Strings_de.skv")));
		byte[] binary = Files.readAllBytes(new File(out, "bstrings.deDE").toPath());
		assertTrue(new String(binary, StandardCharsets.UTF_16LE).contains("Beenden"));

		// with automatic builds a changed translation rewrites that language's file, without asking
		String settings = "Projects/Project_" + project.getDataId() + "/BuildExporter/";
		com.galdevia.client.ApplicationEngine.getUserConfig().setSetting(settings + "Exporter", "CSV_Exporter");
		com.galdevia.client.ApplicationEngine.getUserConfig().setSetting(settings + "BuildAutomatic", "true");
		// Reloading the settings and recreating the generator makes the CSV exporter and automatic
		// mode take effect before the edit.
		onEdt(() -> {
			loaded.loadLocalSettings();
			loaded.createBuildGenerator();
		});
		DataObject german = quit[2];
		// A translation is changed by opening it for edit, setting its value and committing; each
		// step must report success. The commit is what triggers the automatic build.
		assertTrue(onEdt(() -> DataController.openDataObjectForEdit(german.getDataId())));
		german.setDataValue(Repository.TRANSLATION_TEXT, "Spiel beenden");
		assertTrue(onEdt(() -> DataController.updateAndCommitDataObject(german.getDataId())));
		// Only the German CSV is awaited, because only a German translation changed.
		assertEquals("menu_quit,\"Spiel beenden\"\r\nmenu_start,\"Starten\"\r\n", waitForFile(new File(out, "Strings_de.csv"), "Spiel beenden"));

		// a translation with a line break stays on its row in the INT file, and the binary file keeps the euro sign's high byte
		assertTrue(onEdt(() -> DataController.openDataObjectForEdit(german.getDataId())));
		// The value holds a line break and a non-ASCII character. The INT output is expected to
		// hold the literal two characters backslash and n in place of the break.
		german.setDataValue(Repository.TRANSLATION_TEXT, "Spiel beenden?\nGuthaben: 5 €");
		assertTrue(onEdt(() -> DataController.updateAndCommitDataObject(german.getDataId())));
		// Automatic builds are turned off before the two manual builds, which reload this setting
		// through `generateBuild`.
		com.galdevia.client.ApplicationEngine.getUserConfig().setSetting(settings + "BuildAutomatic", "false");
		// Index 1 is the INT exporter and index 2 the binary one, which shows no completion
		// dialog.
		for (String[] exporter : new String[][] { exporters[1], exporters[2] })
			generateBuild(loaded, folder, settings, exporter);
		// The binary build has no dialog to wait on, so `settle()` runs before the files are read.
		settle();
		String det = read(new File(out, "Legacy Build Project.det"));
		assertTrue(det.contains("\r\nmenu_quit=Spiel beenden?\\nGuthaben: 5 €\r\n"), det);
		binary = Files.readAllBytes(new File(out, "bstrings.deDE").toPath());
		assertTrue(new String(binary, StandardCharsets.UTF_16LE).contains("Guthaben: 5 €"), new String(binary, StandardCharsets.UTF_16LE));
	}

	/** Builds the folder with the legacy exporter { name, message } put into the project's settings, and answers its message. */
	private static void generateBuild(com.galdevia.client.projectManager.Project loaded, DataObject folder, String settings, String[] exporter) throws Exception {
		// Order matters: the exporter name goes into the settings first, then the project reloads
		// them and recreates its generator, then the folder action starts the build. Waiting for
		// the completion dialog is what ties the caller to the build's end.
		com.galdevia.client.ApplicationEngine.getUserConfig().setSetting(settings + "Exporter", exporter[0]);
		onEdt(() -> {
			loaded.loadLocalSettings();
			loaded.createBuildGenerator();
		});
		nodeAction(folder, NodeManager.NODE_TYPE_FOLDER, "generate_build");
		if (exporter[1] != null)
			click(waitForDialog(exporter[1], 10000), "OK");
	}

	@Test
	void buildGenerators() throws Exception {
		File out = new File(getBaseDir(), "build-generators");
		DataObject[] setup = projectWithGenerator("Build Generators Project", out, "UTF-8");
		DataObject project = setup[0];
		DataObject generator = setup[2];
		// the active generator is the project's and is shown bold
		assertEquals(generator.getDataId(), ProjectManager.getProject(project.getDataId()).getActiveBuildGenerator().getBuildGeneratorId());
		// The node text is built for a `NodeData` with the generator's name and id. The bracketed
		// name comes in bold for the active generator.
		assertTrue(NodeManager.getNodeItem(NodeManager.NODE_TYPE_BUILD_GENERATOR).getNodeText(
				new com.galdevia.client.systemTree.NodeData("Text Build", NodeManager.NODE_TYPE_BUILD_GENERATOR, generator.getDataId())).contains("<b>[Text Build]</b>"));
		// edit: UTF-16LE with a byte order mark
		nodeAction(generator, NodeManager.NODE_TYPE_BUILD_GENERATOR, "edit_bg");
		BuildGeneratorWindow window = (BuildGeneratorWindow) waitForWindow(w -> w instanceof BuildGeneratorWindow, 10000);
		// The charset combo is set by its display text.
		onEdt(() -> {
			try {
				((JComboBox<?>) field(window, "cboCharset")).setSelectedItem("UTF-16LE (BOM)");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(window, "ok");
		waitFor(() -> !window.isShowing(), 10000);
		// The generator object is reloaded so its stored charset can be checked after the window
		// saved it.
		assertTrue(onEdt(() -> DataController.reloadDataObject(generator)));
		assertEquals("UTF-16LE (BOM)", generator.getDataValue(Repository.BUILD_GENERATOR_CHARSET));
		settle();
		nodeAction(generator, NodeManager.NODE_TYPE_BUILD_GENERATOR, "run_bg_now");
		File german = new File(out, "strings_de.txt");
		// `waitForFile` decodes as UTF-8 and cannot match UTF-16 text, so the test polls the
		// length and then waits for the build to end. The bytes FF FE are the little-endian byte
		// order mark, and the rest decodes as UTF-16LE from offset 2.
		waitFor(() -> german.length() > 10, 20000);
		waitForBuildEnd();
		byte[] bytes = Files.readAllBytes(german.toPath());
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xFE, bytes[1]);
		assertEquals("# German\nmenu_quit=Beenden\nmenu_start=Starten\n", new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE));
		// delete
		nodeAction(generator, NodeManager.NODE_TYPE_BUILD_GENERATOR, "delete_bg");
		// Deletion asks for confirmation, and the generator disappears only after "Yes".
		click(waitForDialog("Are you sure you want to delete the selected item(s)?", 10000), "Yes");
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, "Text Build") == null, 10000);
	}

	@Test
	void buildFileTemplates() throws Exception {
		DataObject project = newProject("Build Templates Project");
		newString(rootStringFolder(project), "menu_start", "Start", "Starten", Repository.TRANS_STATUS_TRANSLATED);
		File out = new File(getBaseDir(), "build-templates");
		DataObject generator = newBuildGenerator(project, "Text Build", out, "UTF-8", Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT);
		// a script with a syntax error: the preview names it, and the build refuses to run
		BuildFileTemplateWindow window = newBuildFileTemplate(generator, "Broken File", "strings_<$languageCode$>.txt", "",
				"<? print(<$identifierName$> ?>\n");
		// The print call lacks its closing parenthesis. The preview reports it for the [String]
		// script before anything is saved.
		assertTrue(preview(window).contains("Errors in the [String] script"), preview(window));
		press(window, "ok");
		waitFor(() -> !window.isShowing(), 10000);
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, "Broken File") != null, 10000);
		settle();
		nodeAction(generator, NodeManager.NODE_TYPE_BUILD_GENERATOR, "run_bg_now");
		// Running refuses with a dialog, and no English file is written.
		click(waitForDialog("The scripts contain errors.", 10000), "OK");
		assertFalse(new File(out, "strings_en.txt").exists());
		// mend it in the editor: the preview shows the output with sample values
		DataObject template = findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, "Broken File");
		nodeAction(template, NodeManager.NODE_TYPE_BUILD_FILE_TEMPLATE, "edit_bgft");
		BuildFileTemplateWindow edit = (BuildFileTemplateWindow) waitForWindow(w -> w instanceof BuildFileTemplateWindow, 10000);
		onEdt(() -> {
			try {
				JTextPane strings = (JTextPane) field(edit, "txtStringText");
				strings.setText("<? print(<$identifierName$>); ?>\n");
				// After the key release the preview fills placeholders with sample values, so
				// `<$identifierName$>` prints "String Identifier".
				edit.keyReleased(new KeyEvent(strings, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("String Identifier\n", preview(edit));
		press(edit, "ok");
		waitFor(() -> !edit.isShowing(), 10000);
		assertTrue(onEdt(() -> DataController.reloadDataObject(template)));
		// Reloading shows that the corrected script, not the broken one, was stored.
		assertEquals("<? print(<$identifierName$>); ?>\n", template.getDataValue(Repository.BUILD_FILE_STRING_TEXT));
		settle();
		nodeAction(generator, NodeManager.NODE_TYPE_BUILD_GENERATOR, "run_bg_now");
		// The template has an empty header and one string, so the English file holds just
		// "menu_start\n".
		assertEquals("menu_start\n", waitForFile(new File(out, "strings_en.txt"), "menu_start"));
	}

	@Test
	void runBuildGenerator() throws Exception {
		File out = new File(getBaseDir(), "run-build");
		// With the "UTF-8 (BOM)" charset the text files start with the three bytes of
		// `BuildGenerator.BOM_UTF8`. The text is then decoded from offset 3.
		DataObject[] setup = projectWithGenerator("Run Build Project", out, "UTF-8 (BOM)");
		DataObject project = setup[0];
		// a second template whose folder header sends the folder's output to another file
		BuildFileTemplateWindow redirect = newBuildFileTemplate(setup[2], "Main File", "main_<$languageCode$>.txt", "HEAD\n", "<$identifierName$>\n");
		onEdt(() -> {
			try {
				((JTextPane) field(redirect, "txtFolderSectionHeader")).setText("<? <$redirectToFile$> = \"rest.txt\"; ?>");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The redirecting template is saved and awaited like the first one, so the run below uses
		// both templates.
		press(redirect, "ok");
		waitFor(() -> !redirect.isShowing(), 10000);
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, "Main File") != null, 10000);
		settle();
		// Run Now: text files with a byte order mark
		nodeAction(setup[2], NodeManager.NODE_TYPE_BUILD_GENERATOR, "run_bg_now");
		File german = new File(out, "strings_de.txt");
		waitForFile(german, "menu_start");
		byte[] bytes = Files.readAllBytes(german.toPath());
		assertArrayEquals(BuildGenerator.BOM_UTF8, java.util.Arrays.copyOf(bytes, 3));
		assertEquals("# German\nmenu_quit=Beenden\nmenu_start=Starten\n", new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8));
		// the main file keeps what the file header wrote before the redirect
		assertTrue(read(new File(out, "main_de.txt")).endsWith("HEAD\n"), read(new File(out, "main_de.txt")));

		// Excel output through the script's Excel functions, run from the string folder's popup
		File excelOut = new File(getBaseDir(), "run-build-excel");
		// A second generator of Excel output type writes to its own folder.
		DataObject excel = newBuildGenerator(project, "Excel Build", excelOut, "UTF-8", Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_EXCEL);
		// `setExcelCellValue` takes column, then row, then value. The header puts "Identifier" at
		// column 0, row 0 and the language name at column 1, row 0.
		BuildFileTemplateWindow window = newBuildFileTemplate(excel, "Sheet", "strings_<$languageCode$>.xlsx",
				"<? createExcelSheet(\"Strings\"); setExcelCellValue(0, 0, \"Identifier\"); setExcelCellValue(1, 0, <$languageName$>); ?>",
				"<? setExcelCellValue(0, <$rowCounter$>, <$identifierName$>); setExcelCellValue(1, <$rowCounter$>, <$targetLanguageText$>); ?>");
		press(window, "ok");
		waitFor(() -> !window.isShowing(), 10000);
		waitFor(() -> findObject(project.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, "Sheet") != null, 10000);
		settle();
		// The popup action of a string folder names the generator by appending its id to
		// "generate_build".
		nodeAction(setup[1], NodeManager.NODE_TYPE_FOLDER, "generate_build" + excel.getDataId());
		File xlsx = new File(excelOut, "strings_de.xlsx");
		// The workbook appears before it is complete, so the length check is followed by
		// `waitForBuildEnd`.
		waitFor(() -> xlsx.length() > 0, 20000);
		waitForBuildEnd();
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(Files.newInputStream(xlsx.toPath()))) {
			org.apache.poi.ss.usermodel.Sheet sheet = book.getSheet("Strings");
			org.apache.poi.ss.usermodel.DataFormatter text = new org.apache.poi.ss.usermodel.DataFormatter();
			// Row 0, cell 1 holds the language name from the header script.
			assertEquals("German", text.formatCellValue(sheet.getRow(0).getCell(1)));
			// the row counter runs on over the languages of one build, so the German rows follow the English ones
			java.util.Map<String, String> rows = new java.util.TreeMap<>();
			// Row 0 is the header and is skipped. The rest go into a `TreeMap` keyed by
			// identifier, so the comparison does not depend on which row numbers the German rows
			// got.
			for (org.apache.poi.ss.usermodel.Row row : sheet)
				if (row.getRowNum() > 0)
					rows.put(text.formatCellValue(row.getCell(0)), text.formatCellValue(row.getCell(1)));
			assertEquals("{menu_quit=Beenden, menu_start=Starten}", rows.toString());
		}
	}

	@Test
	void buildFavorites() throws Exception {
		File out = new File(getBaseDir(), "build-favorites");
		DataObject[] setup = projectWithGenerator("Build Favorites Project", out, "UTF-8");
		assertNotNull(com.galdevia.client.ApplicationEngine.getDesktop().getBuildView(), "the root's client rights enable the build view");
		File english = new File(out, "strings_en.txt");
		// favorite 1 asks every time, favorite 2 runs on the selected folder; adding one saves and reloads the list
		for (int runType = 0; runType < 2; runType++) {
			// `runType` changes each pass, so it is copied for the lambda.
			int option = runType;
			nodeAction(setup[2], NodeManager.NODE_TYPE_BUILD_GENERATOR, "add_build_favorites");
			JDialog properties = waitForDialog("Build Favorite", 10000);
			// The dialog's first combo box holds the run type: index 0 asks each time, index 1
			// runs on the selected folder.
			onEdt(() -> find(properties, JComboBox.class, c -> true).setSelectedIndex(option));
			click(properties, "OK");
			waitFor(() -> !properties.isShowing(), 10000);
			// the string folder is selected in the tree; favorite 1 asks again after the reload, its answer was not remembered
			onEdt(() -> com.galdevia.client.ApplicationEngine.getDesktop().getTreeView().selectNode(setup[1].getDataId(), true, false));
			// On both passes "build1" is pressed, which is favorite 1. `answer` confirms the
			// "Remember my answer" question without ticking it.
			press(toolbarButton("build1"));
			answer("Remember my answer", "OK");
			assertEquals("# English\nmenu_quit=Quit\nmenu_start=Start\n", waitForFile(english, "menu_start"));
			// The file is deleted so the next `waitForFile` waits for a fresh build and not the
			// previous output.
			assertTrue(english.delete());
		}
		// favorite 2 kept its run option through the reload and runs without asking
		press(toolbarButton("build2"));
		assertEquals("# English\nmenu_quit=Quit\nmenu_start=Start\n", waitForFile(english, "menu_start"));
		assertTrue(english.delete());
		// favorite 1 answered with "remember" keeps its answer when the user leaves the project (the Projects folder) and comes back
		press(toolbarButton("build1"));
		JDialog question = waitForDialog("Remember my answer", 10000);
		// Ticking the dialog's checkbox is what makes favorite 1 remember this answer.
		onEdt(() -> find(question, JCheckBox.class, c -> true).setSelected(true));
		click(question, "OK");
		waitForFile(english, "menu_start");
		assertTrue(english.delete());
		// The Projects folder is selected first and then the string folder again, leaving the
		// project and coming back to it.
		onEdt(() -> com.galdevia.client.ApplicationEngine.getDesktop().getTreeView().selectNode(folderOf("", Repository.DATA_TYPE_ID_PROJECT).getDataId(), true, false));
		onEdt(() -> com.galdevia.client.ApplicationEngine.getDesktop().getTreeView().selectNode(setup[1].getDataId(), true, false));
		press(toolbarButton("build1"));
		assertEquals("# English\nmenu_quit=Quit\nmenu_start=Start\n", waitForFile(english, "menu_start"));
	}

	private static com.galdevia.client.guiComponents.MWFlatButton toolbarButton(String action) throws Exception {
		// Toolbar buttons are found on the event dispatch thread by their action command, such as
		// "build1".
		return onEdt(() -> find(com.galdevia.client.ApplicationEngine.getDesktop(), com.galdevia.client.guiComponents.MWFlatButton.class, b -> action.equals(b.getActionCommand())));
	}

	@Test
	void automaticBuilds() throws Exception {
		File out = new File(getBaseDir(), "automatic-build");
		DataObject[] setup = projectWithGenerator("Automatic Build Project", out, "UTF-8");
		DataObject project = setup[0];
		// local settings: automatic builds every second
		nodeAction(setup[2], NodeManager.NODE_TYPE_BUILD_GENERATOR, "edit_bg");
		BuildGeneratorWindow window = (BuildGeneratorWindow) waitForWindow(w -> w instanceof BuildGeneratorWindow, 10000);
		onEdt(() -> {
			try {
				((JCheckBox) field(window, "cbxUseLocalSettings")).doClick();
				((JCheckBox) field(window, "cbxBuildGeneratorAutomaticBuild")).doClick();
				((JTextField) field(window, "txtBuildOutputFequency")).setText("1");
				((JComboBox<?>) field(window, "cboFrequencyType")).setSelectedIndex(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(window, "ok");
		waitFor(() -> !window.isShowing(), 10000);
		// the window closes before it stores its local settings
		waitFor(() -> ProjectManager.getProject(project.getDataId()).getActiveBuildGenerator().isAutomaticBuildEnabled(), 10000);
		// the first tick builds nothing until something changes; a changed translation is built by itself
		File german = new File(out, "strings_de.txt");
		// 1.5 seconds spans more than one 1-second tick, yet no file may exist while nothing has
		// changed.
		Thread.sleep(1500);
		assertFalse(german.exists());
		DataObject translation = null;
		// The German translation is found by its text. In this project only "menu_start" has
		// "Starten".
		for (DataObject t : DataController.getDataObjectsOfType(project.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION))
			if ("Starten".equals(t.getDataValue(Repository.TRANSLATION_TEXT)))
				translation = t;
		// The loop variable is reassigned, so the result is copied for the lambdas below.
		DataObject starten = translation;
		assertTrue(onEdt(() -> DataController.openDataObjectForEdit(starten.getDataId())));
		starten.setDataValue(Repository.TRANSLATION_TEXT, "Los");
		assertTrue(onEdt(() -> DataController.updateAndCommitDataObject(starten.getDataId())));
		assertEquals("# German\nmenu_quit=Beenden\nmenu_start=Los\n", waitForFile(german, "Los"));
		// automatic builds off again: the generator's timer stops
		ProjectManager.getProject(project.getDataId()).getActiveBuildGenerator().setAutomaticBuildEnabled(false);
		// The generator is recreated after the flag is cleared, so the new one starts without
		// automatic builds.
		onEdt(() -> ProjectManager.getProject(project.getDataId()).createBuildGenerator());
	}
}
