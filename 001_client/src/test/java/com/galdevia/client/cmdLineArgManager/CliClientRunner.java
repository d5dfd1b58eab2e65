package com.galdevia.client.cmdLineArgManager;

import static com.galdevia.client.ClientSession.allText;
import static com.galdevia.client.ClientSession.find;
import static com.galdevia.client.ClientSession.onEdt;
import static com.galdevia.client.ClientSession.waitFor;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.ClientSession;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

/**
 * Test support for the command line, start-up and licence jobs: runs ClientDesktop.main in its own
 * JVM (the client ends with System.exit there) and plays its user. It answers every message box with
 * OK (else No) and prints "MESSAGE title: text"; when the main window shows it prints "MAIN WINDOW".
 * With -Dcli.seed=project|generator|outputFolder it then creates that project (English, German),
 * one string, and a build generator with one text file template per language, prints "SEEDED" and
 * exits. With -Dcli.report=project it waits for that project to be loaded, prints "LOADED name,
 * SELECTED name" and exits.
 */
public final class CliClientRunner {
	private static final List<Window> answered = new ArrayList<>();
	private static boolean mainWindowSeen;

	private CliClientRunner() {
	}

	/** A JVM started with the test class path: its output goes to a log file beside the home folder. */
	public static final class Run {
		public final Process process;
		public final File log;

		Run(Process process, File log) {
			this.process = process;
			this.log = log;
		}

		public String output() throws Exception {
			return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		}

		/** Waits for the end of the process (destroyed after the time) and gives its exit code. */
		public int waitFor(long seconds) throws Exception {
			if (!process.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
				throw new AssertionError("process did not end: " + output());
			}
			return process.exitValue();
		}
	}

	/**
	 * Starts the main class in its own JVM with user.home set to the home folder, in the working
	 * directory, with the system properties (-D...) and extra environment (e.g. JAVA_TOOL_OPTIONS,
	 * which reaches the processes the client starts itself).
	 */
	public static Run launch(File home, File workingDir, Map<String, String> env, List<String> properties, Class<?> mainClass,
			String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.desktop/sun.swing=ALL-UNNAMED", "-Duser.home=" + home.getAbsolutePath()));
		command.addAll(properties);
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), mainClass.getName()));
		command.addAll(Arrays.asList(args));
		File log = new File(home.getParentFile(), home.getName() + "-" + System.nanoTime() + ".log");
		ProcessBuilder builder = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true).redirectOutput(log);
		builder.environment().putAll(env);
		return new Run(builder.start(), log);
	}

	public static void main(String[] args) throws Exception {
		Thread user = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(CliClientRunner::answerMessages);
					if (!mainWindowSeen && onEdt(CliClientRunner::mainWindowShows)) {
						mainWindowSeen = true;
						System.out.println("MAIN WINDOW");
						if (System.getProperty("cli.seed") != null)
							seed(System.getProperty("cli.seed").split("\\|"));
						if (System.getProperty("cli.report") != null)
							report(System.getProperty("cli.report"));
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				System.exit(99);
			}
		}, "test user");
		user.setDaemon(true);
		user.start();
		ClientDesktop.main(args);
	}

	private static boolean mainWindowShows() {
		ClientDesktop desktop = ApplicationEngine.getDesktop();
		return desktop != null && desktop.isShowing() && ApplicationEngine.getLoggedInUserId() != null;
	}

	private static void answerMessages() {
		for (Window window : Window.getWindows()) {
			if (!(window instanceof JDialog) || !window.isShowing() || answered.contains(window))
				continue;
			AbstractButton button = find(window, AbstractButton.class, b -> "OK".equals(b.getText()));
			if (button == null)
				button = find(window, AbstractButton.class, b -> "No".equals(b.getText()));
			if (button == null)
				continue;
			answered.add(window);
			System.out.println("MESSAGE " + ((JDialog) window).getTitle() + ": " + allText(window).trim().replace('\n', ' '));
			button.doClick();
		}
		answered.removeIf(w -> !w.isShowing());
	}

	private static void seed(String[] spec) throws Exception {
		DataObject project = ClientSession.createProject(spec[0], "English\u00a4en\u00a4US\u00a4true", "German\u00a4de\u00a4DE\u00a4false");
		String projectId = project.getDataId();
		waitFor(() -> ProjectManager.isProjectLoaded(projectId) && ProjectManager.getProject(projectId).isInitialized(), 30000);
		onEdt(() -> DataController.refreshAndWait());
		DataObject stringFolder = DataController.getDataObject(ProjectManager.getProject(projectId).getRootStringFolderId((byte) 0));

		List<DataObject> objects = new ArrayList<>();
		DataObject string = DataController.createNewDataObject(stringFolder.getDataId(), (byte) 6, (byte) 15, projectId);
		string.setDataId(StringUtility.generateGUID());
		string.setDataName("menu_quit");
		string.setDataValue(Repository.STRING_ID, string.getDataId());
		string.setDataValue(Repository.STRING_IDENTIFIER_NAME, "menu_quit");
		string.setDataValueByte(Repository.STRING_TYPE, (byte) 0);
		objects.add(string);
		objects.add(translation(string, "en", "US", "Quit"));
		objects.add(translation(string, "de", "DE", "Beenden"));
		if (!onEdt(() -> DataController.insertDataObjects(objects, null, null, null, true)))
			throw new IllegalStateException("string not created");

		DataObject generators = null;
		for (DataObject folder : DataController.getDataObjectsOfType(projectId, (byte) 9))
			if (folder.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_BUILD_GENERATOR)
				generators = folder;
		DataObject generator = DataController.createNewDataObject(generators.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR,
				Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, projectId);
		generator.setDataName(spec[1]);
		generator.setDataValue(Repository.BUILD_GENERATOR_NAME, spec[1]);
		generator.setDataValueBool(Repository.BUILD_GENERATOR_ACTIVE, true);
		generator.setDataValue(Repository.BUILD_GENERATOR_OUTPUT_PATH, spec[2]);
		generator.setDataValue(Repository.BUILD_GENERATOR_CHARSET, "UTF-8");
		generator.setDataValueInt(Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE, Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT);
		if (!onEdt(() -> DataController.insertDataObject(generator)))
			throw new IllegalStateException("build generator not created");

		DataObject template = DataController.createNewDataObject(generator.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, (byte) 0, projectId);
		template.setDataName("Language File");
		template.setDataValue(Repository.BUILD_FILE_NAME, "Language File");
		template.setDataValueBool(Repository.BUILD_FILE_PER_LANGUAGE, true);
		template.setDataValue(Repository.BUILD_FILE_NAME_TEMPLATE, "strings_<$languageCode$>.txt");
		template.setDataValue(Repository.BUILD_FILE_HEADER_TEXT, "# <$languageName$>\n");
		template.setDataValue(Repository.BUILD_FILE_STRING_TEXT, "<$identifierName$>=<$targetLanguageText$>\n");
		template.setDataValue(Repository.BUILD_FILE_FOLDERS_TO_EXPORT, stringFolder.getDataId());
		if (!onEdt(() -> DataController.insertDataObject(template)))
			throw new IllegalStateException("build file template not created");
		System.out.println("SEEDED");
		SwingUtilities.invokeLater(() -> ApplicationEngine.exitApplication(true));
	}

	private static DataObject translation(DataObject string, String lc, String cc, String text) {
		DataObject translation = DataController.createNewDataObject(string.getDataId(), (byte) 15, (byte) 0, string.getProjectId());
		translation.setConnectionManager(string.getConnectionManager());
		translation.setDataId(StringUtility.generateGUID());
		translation.setDataName(cc);
		translation.setDataValue(Repository.TRANSLATION_ID, translation.getDataId());
		translation.setDataValue(Repository.STRING_ID, string.getDataId());
		translation.setDataValue(Repository.LANGUAGE_CODE, lc);
		translation.setDataValue(Repository.COUNTRY_CODE, cc);
		translation.setDataValue(Repository.TRANSLATION_TEXT, text);
		translation.setDataValueInt(Repository.TRANSLATION_STATUS, Repository.TRANS_STATUS_TRANSLATED);
		return translation;
	}

	private static void report(String projectName) throws Exception {
		waitFor(() -> {
			for (DataObject project : DataController.getDataObjectsOfType(null, (byte) 3))
				if (projectName.equals(project.getDataName()))
					return ProjectManager.isProjectLoaded(project.getDataId()) && ApplicationEngine.getSelelectedTreeDataObject() != null;
			return false;
		}, 30000);
		System.out.println(onEdt(() -> "LOADED " + projectName + ", SELECTED " + ApplicationEngine.getSelelectedTreeDataObject().getDataName()));
		SwingUtilities.invokeLater(() -> ApplicationEngine.exitApplication(true));
	}
}
