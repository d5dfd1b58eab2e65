package com.galdevia.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.galdevia.client.communication.SecurityManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.outputter.Outputter;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.utils.Utils;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringEncrypter;
import com.galdevia.server.common.utilities.StringUtility;

/**
 * Test support: one client per test JVM, started the way its users start it (ClientDesktop.main with
 * -dev-env and -u/-p) in local mode, so the client starts the stand-in server itself on a free
 * loopback port. Also helpers to work the Swing windows, to make the data the jobs work on, and to
 * run a client in its own process.
 */
public final class ClientSession {
	public static final String ROOT_USER = "root";
	public static final String ROOT_PASSWORD = "root";

	private static File baseDir;
	private static File home;
	private static int port;
	private static boolean started;

	private ClientSession() {
	}

	/** Starts the client once and waits until its main window shows the logged in session. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		baseDir = Files.createTempDirectory("client-test").toFile();
		home = new File(baseDir, "home");
		new File(home, "TextBridge/logs").mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
		port = freePort();
		writeConfig(home, 2, port);
		ClientDesktop.main(new String[] { "-dev-env", "-noskin", "-u", ROOT_USER, "-p", ROOT_PASSWORD });
		waitFor(() -> ApplicationEngine.getDesktop() != null && ApplicationEngine.getDesktop().isShowing()
				&& ApplicationEngine.getLoggedInUserId() != null, 60000);
		started = true;
	}

	public static int getPort() {
		return port;
	}

	public static File getBaseDir() {
		return baseDir;
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Writes the client's config.xml (host 127.0.0.1) into the app-data folder under the given home. */
	public static void writeConfig(File home, int localMode, int port) throws IOException {
		File cfg = new File(home, "GaldeVia/cfg");
		cfg.mkdirs();
		Files.write(new File(cfg, "config.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Settings><Host><Server>127.0.0.1</Server><Port>"
				+ port + "</Port></Host><Debug><LocalMode>" + localMode + "</LocalMode></Debug><RefreshRate>2000</RefreshRate></Settings>\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ Swing

	public static <T> T onEdt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Runs on the EDT without waiting: for actions that open a modal dialog. */
	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met within " + millis + " ms");
			Thread.sleep(50);
		}
	}

	/** Waits for a showing window that the predicate accepts. */
	public static Window waitForWindow(Predicate<Window> predicate, long millis) throws InterruptedException {
		AtomicReference<Window> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && predicate.test(window)) {
					found.set(window);
					return true;
				}
			}
			return false;
		}, millis);
		return found.get();
	}

	/** Waits for a showing dialog whose texts (title, labels, text components) contain the text. */
	public static JDialog waitForDialog(String text, long millis) throws InterruptedException {
		return (JDialog) waitForWindow(w -> w instanceof JDialog
				&& (String.valueOf(((JDialog) w).getTitle()).contains(text) || allText(w).contains(text)), millis);
	}

	public static String allText(Component component) {
		StringBuilder text = new StringBuilder();
		collectText(component, text);
		return text.toString();
	}

	private static void collectText(Component component, StringBuilder text) {
		if (component instanceof JLabel)
			text.append(((JLabel) component).getText()).append('\n');
		else if (component instanceof JTextComponent)
			text.append(((JTextComponent) component).getText()).append('\n');
		else if (component instanceof AbstractButton)
			text.append(((AbstractButton) component).getText()).append('\n');
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				collectText(child, text);
	}

	/** Finds the first component of the type (depth first) that the predicate accepts. */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> predicate) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && predicate.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, predicate);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the button with the text in the container, on the EDT. */
	public static void click(Container container, String buttonText) throws Exception {
		AbstractButton button = find(container, AbstractButton.class, b -> buttonText.equals(b.getText()));
		assertTrue(button != null, "no button '" + buttonText + "'");
		later(button::doClick);
	}

	/** Clicks the button of the showing dialog whose texts contain the text and waits until it is gone. */
	public static void answer(String text, String button) throws Exception {
		try {
			JDialog dialog = waitForDialog(text, 15000);
			click(dialog, button);
			waitFor(() -> !dialog.isShowing(), 15000);
		} catch (AssertionError e) {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					System.out.println("SHOWING " + w.getClass().getName() + ": " + allText(w).replace('\n', '/'));
			throw e;
		}
	}

	/** Presses and releases a toolbar button as the mouse does, on the EDT (without waiting: it may open a dialog). */
	public static void press(MWFlatButton button) {
		later(() -> {
			MouseEvent event = new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false);
			button.mousePressed(event);
			button.mouseReleased(event);
		});
	}

	/** Selects the node in the system tree and runs the node item's action, as its popup menu does (later: it may open modal dialogs). */
	public static void nodeAction(DataObject dataObject, Byte nodeType, String action) throws Exception {
		waitFor(() -> ApplicationEngine.getDesktop().getTreeView().getTreeNodes().containsKey(dataObject.getDataId()), 10000);
		// selected as the user selects it; a load that finishes meanwhile may select another node
		waitFor(() -> {
			try {
				return onEdt(() -> {
					ApplicationEngine.getDesktop().getTreeView().selectNode(dataObject.getDataId(), true, false);
					List<com.galdevia.client.systemTree.NodeData> selected = ApplicationEngine.getSelectedTreeNodes();
					return selected.size() == 1 && dataObject.getDataId().equals(selected.get(0).getDataId());
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 10000);
		later(() -> {
			ApplicationEngine.getDesktop().getTreeView().selectNode(dataObject.getDataId(), true, false);
			((ActionListener) NodeManager.getNodeItem(nodeType)).actionPerformed(new ActionEvent(dataObject, 0, action));
		});
	}

	/** Picks the file (and the filter of that class, if given) in the showing file chooser dialog. */
	public static void chooseFile(File file, Class<?> filterType) throws Exception {
		Window dialog = waitForWindow(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class, c -> true) != null, 10000);
		JFileChooser chooser = find((JDialog) dialog, JFileChooser.class, c -> true);
		onEdt(() -> {
			if (filterType != null)
				for (javax.swing.filechooser.FileFilter filter : chooser.getChoosableFileFilters())
					if (filterType.isInstance(filter))
						chooser.setFileFilter(filter);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The data field tables in the container, in component order. */
	public static List<DataFieldTable> tables(Container container) throws Exception {
		return onEdt(() -> {
			List<DataFieldTable> list = new ArrayList<>();
			collectTables(container, list);
			return list;
		});
	}

	private static void collectTables(Container c, List<DataFieldTable> list) {
		for (Component child : c.getComponents()) {
			if (child instanceof DataFieldTable)
				list.add((DataFieldTable) child);
			else if (child instanceof Container)
				collectTables((Container) child, list);
		}
	}

	/** A (private) field of the object, e.g. a window's component. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the super class
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}

	// ------------------------------------------------------------------ data

	/** The first cached object of the type whose name is the given name. */
	public static DataObject findObject(String projectId, byte dataTypeId, String name) {
		for (DataObject dataObject : DataController.getDataObjectsOfType(projectId, dataTypeId))
			if (name.equals(dataObject.getDataName()) && dataObject.getStatus() != Repository.DATA_STATE_DELETED)
				return dataObject;
		return null;
	}

	/** The first folder of the project ("": the folders outside projects) whose children are of the type, not deleted. */
	public static DataObject folderOf(String projectId, int childrenDataTypeId) {
		for (DataObject folder : DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_FOLDER))
			if (folder.getChildrenDataTypeId() == childrenDataTypeId && folder.getStatus() != Repository.DATA_STATE_DELETED)
				return folder;
		return null;
	}

	/** The cached child of the object with the name, not deleted, or null. */
	public static DataObject child(DataObject parent, String name) {
		if (parent.getChildren() == null)
			return null;
		for (DataObject child : parent.getChildren().values())
			if (name.equals(child.getDataName()) && child.getStatus() != Repository.DATA_STATE_DELETED)
				return child;
		return null;
	}

	/**
	 * Creates a project the way the project creation wizard saves it (on the EDT), under the seeded
	 * project folder. Languages: "name¤lc¤cc¤isSource" entries.
	 */
	public static DataObject createProject(String name, String... languages) throws Exception {
		return onEdt(() -> insertProject(name, languages));
	}

	/**
	 * A project as the wizard saves it (English source, German), loaded and shown in the tree, with
	 * the pending refresh applied on the EDT (its handlers use the client's connection).
	 */
	public static DataObject newProject(String name) throws Exception {
		DataObject project = createProject(name, "English\u00a4en\u00a4US\u00a4true", "German\u00a4de\u00a4DE\u00a4false");
		// inserting a project loads it (DataController.insertDataObjects)
		waitFor(() -> ProjectManager.isProjectLoaded(project.getDataId()) && ProjectManager.getProject(project.getDataId()).isInitialized()
				&& ApplicationEngine.getDesktop().getTreeView().getTreeNodes().containsKey(project.getDataId()), 30000);
		onEdt(() -> DataController.refreshAndWait());
		return project;
	}

	/** A string folder as the folder window saves it (status 0 ready for translation, 1 not), on the EDT. */
	public static DataObject newStringFolder(DataObject parent, String name, int status) throws Exception {
		DataObject folder = DataController.createNewDataObject(parent.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, parent.getProjectId());
		folder.setDataName(name);
		folder.setDataValue(Repository.FOLDER_NAME, name);
		folder.setDataValue(Repository.FOLDER_SUB_TYPE, "0");
		folder.setDataValue(Repository.FOLDER_STATUS, Integer.toString(status));
		assertTrue(onEdt(() -> DataController.insertDataObject(folder)), "folder not saved");
		return folder;
	}

	public static DataObject rootStringFolder(DataObject project) {
		return DataController.getDataObject(ProjectManager.getProject(project.getDataId()).getRootStringFolderId(Repository.SUB_TYPE_STRING_FOLDER));
	}

	/**
	 * A string with its source translation (status 0) and a German one (null: none), inserted as the
	 * strings view saves new rows: String 6 and Translation 15 objects with client made ids, one
	 * insert, on the EDT (the client's connection serves one thread at a time). sourceFields: more
	 * field name/value pairs of the source translation. Gives the string and its translations.
	 */
	public static DataObject[] newString(DataObject folder, String identifier, String sourceText, String germanText, int germanStatus,
			String... sourceFields) throws Exception {
		List<DataObject> objects = new ArrayList<>();
		DataObject string = DataController.createNewDataObject(folder.getDataId(), Repository.DATA_TYPE_ID_STRING, Repository.DATA_TYPE_ID_TRANSLATION, folder.getProjectId());
		string.setDataId(StringUtility.generateGUID());
		string.setDataName(identifier);
		string.setDataValue(Repository.STRING_ID, string.getDataId());
		string.setDataValue(Repository.STRING_IDENTIFIER_NAME, identifier);
		string.setDataValueByte(Repository.STRING_TYPE, Repository.STRING_TYPE_0_TEXT);
		objects.add(string);
		objects.add(translation(string, "en", "US", sourceText, 0));
		for (int i = 0; i + 1 < sourceFields.length; i += 2)
			objects.get(1).setDataValue(sourceFields[i], sourceFields[i + 1]);
		if (germanText != null)
			objects.add(translation(string, "de", "DE", germanText, germanStatus));
		assertTrue(onEdt(() -> DataController.insertDataObjects(objects, null, null, null, true)), "string not saved");
		return objects.toArray(new DataObject[0]);
	}

	private static DataObject translation(DataObject string, String lc, String cc, String text, int status) {
		DataObject translation = DataController.createNewDataObject(string.getDataId(), Repository.DATA_TYPE_ID_TRANSLATION, Repository.DATA_TYPE_ID_UNSPECIFIED, string.getProjectId());
		translation.setConnectionManager(string.getConnectionManager());
		translation.setDataId(StringUtility.generateGUID());
		translation.setDataName(cc);
		translation.setDataValue(Repository.TRANSLATION_ID, translation.getDataId());
		translation.setDataValue(Repository.STRING_ID, string.getDataId());
		translation.setDataValue(Repository.LANGUAGE_CODE, lc);
		translation.setDataValue(Repository.COUNTRY_CODE, cc);
		translation.setDataValue(Repository.TRANSLATION_TEXT, text);
		translation.setDataValueInt(Repository.TRANSLATION_STATUS, status);
		return translation;
	}

	private static DataObject insertProject(String name, String... languages) {
		DataObject projectFolder = folderOf("", Repository.DATA_TYPE_ID_PROJECT);
		assertTrue(projectFolder != null, "no project folder");
		DataObject project = DataController.createNewDataObject(projectFolder.getDataId(), Repository.DATA_TYPE_ID_PROJECT, Repository.DATA_TYPE_ID_UNSPECIFIED, "");
		project.setDataValue(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS, "0");
		project.setDataValue(Repository.DOMAIN_ID, projectFolder.getParentDataId());
		project.setDataValue(Repository.PROJECT_NAME, name);
		project.setDataValue(Repository.PROJECT_DESCRIPTION, "");
		project.setDataValue(Repository.PROJECT_LOAD_FULLY, "false");
		project.setDataValue(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE, "true");
		project.setDataValueInt(Repository.PROJECT_RETRANSLATION_OPTION, Repository.RETRANS_OPTION_ASK);
		project.setDataName(name);
		StringBuilder list = new StringBuilder();
		for (String language : languages)
			list.append(language).append('\u00a7');
		Map<String, MapleDataField> whereFields = new HashMap<>();
		whereFields.put(Repository.LANGUAGE_ID.getName(), new MapleDataField(Repository.LANGUAGE_ID, list.toString()));
		assertTrue(DataController.insertDataObject(project, whereFields), "project not created");
		return project;
	}

	// ------------------------------------------------------------------ connections of their own

	/** A password as the login window sends it and the server stores it. */
	public static String encrypted(String password) {
		return new StringEncrypter("ENCRYPTION_PASSPHRASE").encrypt(Utils.fixedLengthString(password, Repository.USER_PASSWORD.getLength()));
	}

	/**
	 * Logs the user in on a connection of its own; null when the server refuses the login. Root logs
	 * in as an agent (agent true) to join the running client's login instead of ending it.
	 */
	public static ServerConnection login(int port, String user, String password, boolean agent) {
		Outputter outputter = new Outputter();
		ServerConnection connection = new ServerConnection("127.0.0.1", port, ApplicationEngine.SERVER_APP_NAME, outputter, false);
		assertTrue(connection.connect());
		if (new SecurityManager(connection, outputter).login(user, encrypted(password), agent))
			return connection;
		connection.disconnect();
		return null;
	}

	/**
	 * Creates a project through another connection, as the project wizard sends it, so this client
	 * learns of it only through its refresh. Gives its id.
	 */
	public static String createProjectElsewhere(ServerConnection connection, String name) {
		DataObject projectFolder = folderOf("", Repository.DATA_TYPE_ID_PROJECT);
		MapleExecution execution = connection.createExecution();
		MapleStatement create = execution.createStatement();
		create.setStatementType(MapleStatement.StatementTypes.TASK);
		create.setTaskName("CreateDataObject");
		create.setObjectName("DataObject");
		create.createObjectField(Repository.PARENT_DATA_ID, projectFolder.getDataId());
		create.createObjectField(Repository.DATA_TYPE_ID, "3");
		create.createObjectField(Repository.PROJECT_ID, "");
		create.createObjectField(Repository.DATA_NAME, name);
		create.createObjectField(Repository.CHILDREN_DATA_TYPE_ID, "0");
		create.createObjectField(Repository.DATA_CHILD_ORDER, "0");
		MapleStatement insert = execution.createStatement();
		insert.setStatementType(MapleStatement.StatementTypes.INSERT);
		insert.setObjectName("Project");
		insert.createWhereField(Repository.LANGUAGE_ID, "English\u00a4en\u00a4US\u00a4true\u00a7");
		insert.createObjectField(Repository.PROJECT_NAME, name);
		insert.createObjectField(Repository.DOMAIN_ID, projectFolder.getParentDataId());
		insert.createObjectField(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS, "0");
		insert.createObjectField(Repository.PROJECT_LOAD_FULLY, "false");
		insert.createRefObjectField(Repository.PROJECT_ID.getName(), Repository.DATA_ID.getName());
		assertTrue(connection.executeStatement(execution), "project not created");
		return execution.firstResultset().getFirstDataset().getDataField(Repository.DATA_ID.getName()).getValue();
	}

	// ------------------------------------------------------------------ processes

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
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
			return read(log);
		}

		/** Waits for the end of the process (destroyed after the time) and gives its exit code. */
		public int waitFor(long seconds) throws Exception {
			if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
				throw new AssertionError("process did not end: " + output());
			}
			return process.exitValue();
		}
	}

	/**
	 * Starts the main class (e.g. ClientRunner, for jobs that end the client with System.exit) in its
	 * own JVM with user.home set to the home folder (its config written first), in the working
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
}
