package com.galdevia.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

/**
 * Test support: one client per test JVM, started the way its users start it (ClientDesktop.main with
 * -dev-env and -u/-p) in local mode, so the client starts the stand-in server itself on a free
 * loopback port. Also helpers to work the Swing windows.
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

	// ------------------------------------------------------------------ data

	/** The first cached object of the type whose name is the given name. */
	public static DataObject findObject(String projectId, byte dataTypeId, String name) {
		for (DataObject dataObject : DataController.getDataObjectsOfType(projectId, dataTypeId))
			if (name.equals(dataObject.getDataName()) && dataObject.getStatus() != Repository.DATA_STATE_DELETED)
				return dataObject;
		return null;
	}

	/**
	 * Creates a project the way the project creation wizard saves it (on the EDT), under the seeded
	 * project folder. Languages: "name¤lc¤cc¤isSource" entries.
	 */
	public static DataObject createProject(String name, String... languages) throws Exception {
		return onEdt(() -> insertProject(name, languages));
	}

	private static DataObject insertProject(String name, String... languages) {
		DataObject projectFolder = null;
		for (DataObject folder : DataController.getDataObjectsOfType("", (byte) 9))
			if (folder.getChildrenDataTypeId() == 3)
				projectFolder = folder;
		assertTrue(projectFolder != null, "no project folder");
		DataObject project = DataController.createNewDataObject(projectFolder.getDataId(), (byte) 3, (byte) 0, "");
		project.setDataValue(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS, "0");
		project.setDataValue(Repository.DOMAIN_ID, projectFolder.getParentDataId());
		project.setDataValue(Repository.PROJECT_NAME, name);
		project.setDataValue(Repository.PROJECT_DESCRIPTION, "");
		project.setDataValue(Repository.PROJECT_LOAD_FULLY, "false");
		project.setDataValue(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE, "true");
		project.setDataValueInt(Repository.PROJECT_RETRANSLATION_OPTION, 0);
		project.setDataName(name);
		StringBuilder list = new StringBuilder();
		for (String language : languages)
			list.append(language).append('\u00a7');
		Map<String, MapleDataField> whereFields = new HashMap<>();
		whereFields.put(Repository.LANGUAGE_ID.getName(), new MapleDataField(Repository.LANGUAGE_ID, list.toString()));
		assertTrue(DataController.insertDataObject(project, whereFields), "project not created");
		return project;
	}
}
