/*
 * Drives the shared test client through its login, password, refresh, save, settings, text size
 * and about/help jobs, and starts separate client JVMs for the jobs that end in an exit code. The
 * helpers find toolbar buttons by action command, post desktop actions on the event thread, launch
 * ClientRunner with -Dsession.* properties and a home whose config has a free port, and read saved
 * user settings back from root.cfg. Tests that change shared state (root's password, refresh rate,
 * home path, text size) put it back in finally blocks, because the tests in this JVM share the one
 * client and server started in start().
 */
package com.galdevia.client;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringDetailJobsTest;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

/**
 * Start, session and workspace jobs. Jobs that end the client with
 * System.exit run it in a process of its own (ClientRunner plays its user there), in local
 * mode with a server of its own, so the shared client of this JVM is never superseded. A "second
 * client" in this JVM is the client's own ServerConnection and SecurityManager; against the shared
 * server it logs in as an agent session of root, which joins root's login instead of replacing it.
 */
public class SessionJobsTest {

	/**
	 * ClientSession.start() runs once before any test so the shared client is up and logged in;
	 * every desktop helper below reads that client through ApplicationEngine.
	 */
	@BeforeAll
	static void start() throws Exception {
		ClientSession.start();
	}

	private static ClientDesktop desktop() {
		return ApplicationEngine.getDesktop();
	}

	/**
	 * Searches the toolbar for the MWFlatButton whose action command matches, such as "refresh" or
	 * "save".
	 */
	private static MWFlatButton toolbarButton(String actionCommand) {
		return find(desktop().getMenuAndToolBarManager().getToolBar(), MWFlatButton.class, b -> actionCommand.equals(b.getActionCommand()));
	}

	/**
	 * The command goes through later rather than onEdt, so the test thread is not held while the
	 * action opens a modal dialog; callers then wait for that dialog themselves.
	 */
	private static void action(String command) {
		later(() -> desktop().actionPerformed(new ActionEvent(desktop(), ActionEvent.ACTION_PERFORMED, command)));
	}

	// ------------------------------------------------------------------ client processes

	/** Starts ClientRunner in its own JVM with the given home and -Dsession.* settings. */
	private static Run startClient(File home, List<String> settings, String... args) throws Exception {
		// Each setting becomes a system property, so "width=1111" is passed as
		// -Dsession.width=1111; the module folder from user.dir is the working directory and no
		// extra environment is added.
		List<String> properties = new ArrayList<>();
		for (String setting : settings)
			properties.add("-Dsession." + setting);
		return launch(home, new File(System.getProperty("user.dir")), Collections.emptyMap(), properties, ClientRunner.class, args);
	}

	/** A fresh home whose config starts the client's own stand-in server (local mode) on a free port. */
	private static File newHome(String name, int port) throws Exception {
		// The config gets mode 2 and the given port, which the class comment calls local mode with
		// a server of the client's own.
		File home = new File(getBaseDir(), name);
		writeConfig(home, 2, port);
		return home;
	}

	private static String userSetting(File home, String key) throws Exception {
		String cfg = read(new File(home, "GaldeVia/cfg/root.cfg"));
		int start = cfg.indexOf("<" + key + ">");
		// The value lies between the first "<key>" and the first "</key>": for Width the start
		// skips 5 + 2 characters, so "<Width>1111</Width>" gives "1111"; a missing opening tag
		// gives null.
		return start < 0 ? null : cfg.substring(start + key.length() + 2, cfg.indexOf("</" + key + ">"));
	}

	private static int count(String text, String part) {
		int n = 0;
		// Stepping on from i + 1 counts overlapping matches, so count("aaa", "aa") is 2.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	// ------------------------------------------------------------------ tests

	@Test
	void startShowsTheMainWindowOfTheLoggedInUser() throws Exception {
		// The title must carry the client version and the logged-in user in brackets; the title
		// itself is the failure message.
		assertTrue(desktop().getTitle().contains("2.14.143 [root]"), desktop().getTitle());
		JMenuBar menuBar = desktop().getJMenuBar();
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < menuBar.getMenuCount(); i++)
			menus.add(menuBar.getMenu(i).getText());
		assertTrue(menus.containsAll(Arrays.asList("File", "Edit", "View", "Administration", "Help")), menus.toString());
		assertNotNull(toolbarButton("refresh"));
		// The tree model is read on the event thread; at least one child under its root shows the
		// tree was loaded after login.
		assertTrue(onEdt(() -> desktop().getTreeView().getTree().getModel().getChildCount(desktop().getTreeView().getTree().getModel().getRoot())) > 0);
		assertNotNull(desktop().getCenterView("GeneralCenterView"));
	}

	@Test
	void loginWindowAsksAgainAfterAFailedLoginAndLoginAutomaticallySkipsItNextTime() throws Exception {
		File home = newHome("login-home", freePort());

		// an empty and a wrong password are refused with the client's message, the window comes again
		Run first = startClient(home, Arrays.asList("passwords=,wrong,root", "autoLogin=true", "exit=true", "width=1111"),
				"-dev-env", "-noskin");
		assertEquals(0, first.waitFor(60), first.output());
		String output = first.output();
		// The three passwords are tried in turn: the empty and the wrong one each fail and bring
		// the window back, so it shows three times with two failure messages, and "root" then gets
		// through.
		assertEquals(3, count(output, "LOGIN WINDOW"), output);
		assertEquals(2, count(output, "MESSAGE Message: Login failed"), output);
		assertTrue(output.contains("MAIN WINDOW") && output.contains("[root]"), output);
		// File > Exit logs out and saves the settings
		assertTrue(output.contains("User 'root' logged out."), output);
		// The width passed as a session setting and the saved-password flag must be in root.cfg,
		// showing the exit wrote the user settings.
		assertEquals("1111", userSetting(home, "Width"));
		assertEquals("true", userSetting(home, "SavePassword"));
		assertTrue(new File(home, "TextBridge/logs/application.log").isFile(), "no application log on a fresh home");

		// The saved password logs in at once; File > Login Automatically is switched off
		Run second = startClient(home, Arrays.asList("exit=true", "menuAutoLogin=false"), "-dev-env", "-noskin");
		assertEquals(0, second.waitFor(60), second.output());
		// No login window this time: the password saved by the first run, with autoLogin on, logs
		// in directly.
		assertFalse(second.output().contains("LOGIN WINDOW"), second.output());
		assertTrue(second.output().contains("MAIN WINDOW"), second.output());
		assertEquals("false", userSetting(home, "AutoLogin"));

		// so the next start shows the login window again, with the saved password filled in
		Run third = startClient(home, Arrays.asList("passwords=*", "exit=true"), "-dev-env", "-noskin");
		assertEquals(0, third.waitFor(60), third.output());
		assertTrue(third.output().contains("LOGIN WINDOW saved password: true"), third.output());
		assertTrue(third.output().contains("MAIN WINDOW"), third.output());
	}

	@Test
	void wrongPasswordOnTheCommandLineEndsTheClientWith100() throws Exception {
		// With -u and -p the login needs no window; the refused password ends the process with 100
		// before any main window appears.
		Run client = startClient(newHome("cli-home", freePort()), Arrays.asList(), "-dev-env", "-noskin", "-u", ROOT_USER, "-p", "wrong");
		assertEquals(100, client.waitFor(60), client.output());
		assertTrue(client.output().contains("MESSAGE Message: Login failed"), client.output());
		assertFalse(client.output().contains("MAIN WINDOW"), client.output());
	}

	@Test
	void unsupportedLocalModeRefusesTheLoginWithItsMessage() throws Exception {
		File home = new File(getBaseDir(), "mode-home");
		// Mode 1 in the config, unlike the 2 written by newHome, is refused with "Unsupported
		// local mode!", and the client ends with the same 100 as a failed login.
		writeConfig(home, 1, freePort());
		Run client = startClient(home, Arrays.asList(), "-dev-env", "-noskin", "-u", ROOT_USER, "-p", ROOT_PASSWORD);
		assertEquals(100, client.waitFor(60), client.output());
		assertTrue(client.output().contains("MESSAGE Connection: Unsupported local mode!"), client.output());
		assertFalse(client.output().contains("MAIN WINDOW"), client.output());
	}

	@Test
	void loginOfTheSameUserElsewhereEndsTheFirstClientWith101() throws Exception {
		int port = freePort();
		Run first = startClient(newHome("elsewhere-home", port), Arrays.asList(), "-dev-env", "-noskin", "-u", ROOT_USER, "-p", ROOT_PASSWORD);
		// Waits until the first client shows its main window, or stops early if its process died
		// so the exit-code check reports it; an exception while reading the output counts as not
		// ready yet.
		waitFor(() -> {
			try {
				return first.output().contains("MAIN WINDOW") || !first.process.isAlive();
			} catch (Exception e) {
				return false;
			}
		}, 60000);
		// This login passes false as the last argument where the logins elsewhere in this class
		// pass true, and it is what ends the first client with 101 and the other-client message.
		ServerConnection second = login(port, ROOT_USER, ROOT_PASSWORD, false);
		assertNotNull(second, "second login refused");
		try {
			assertEquals(101, first.waitFor(60), first.output());
			assertTrue(first.output().contains("MESSAGE Information: The user on this client has logged in on another client"), first.output());
		} finally {
			// The second connection is closed even when an assertion above fails.
			second.disconnect();
		}
	}

	@Test
	void changedPasswordLogsInAndTheOldOneNoMore() throws Exception {
		// The port of the shared server, used by the direct logins that check which password the
		// server accepts.
		int port = getPort();
		ServerConnection admin = null;
		try {
			action("changepassword");
			JDialog window = waitForDialog("Change password", 10000);
			List<JPasswordField> fields = new ArrayList<>();
			onEdt(() -> {
				// Only the enabled password fields of the dialog's first panel are taken; exactly
				// two are expected, the new password and its repetition.
				for (java.awt.Component c : ((java.awt.Container) window.getContentPane().getComponent(0)).getComponents())
					if (c instanceof JPasswordField && c.isEnabled())
						fields.add((JPasswordField) c);
			});
			assertEquals(2, fields.size());

			// re-typed password that does not match: nothing is sent, the window stays
			onEdt(() -> {
				fields.get(0).setText("ses-new-1");
				fields.get(1).setText("ses-new-2");
			});
			click(window, "Ok");
			answer("doesn't match", "OK");
			assertTrue(window.isShowing());
			// root still logs in with the old password, so the mismatch sent nothing to the
			// server.
			ServerConnection old = login(port, ROOT_USER, ROOT_PASSWORD, true);
			assertNotNull(old, "password changed on a mismatch");
			old.disconnect();

			onEdt(() -> fields.get(1).setText("ses-new-1"));
			click(window, "Ok");
			waitFor(() -> !window.isShowing(), 10000);
			// After the matching entry the dialog closes, and the server refuses the old password
			// while accepting the new one.
			assertNull(login(port, ROOT_USER, ROOT_PASSWORD, true), "old password still logs in");
			admin = login(port, ROOT_USER, "ses-new-1", true);
			assertNotNull(admin, "new password refused");
		} finally {
			// give the shared server its password back
			if (admin == null)
				admin = login(port, ROOT_USER, "ses-new-1", true);
			if (admin != null) {
				// A ChangePassword task on User, keyed by the root admin id, sets the encrypted
				// form of ROOT_PASSWORD again, since other tests in this JVM log in with it.
				MapleExecution execution = admin.createExecution();
				MapleStatement statement = execution.createStatement();
				statement.setStatementType(MapleStatement.StatementTypes.TASK);
				statement.setTaskName("ChangePassword");
				statement.setObjectName("User");
				statement.createWhereField(Repository.USER_ID, Repository.ROOT_ADMIN_USER_ID);
				statement.createObjectField(Repository.USER_PASSWORD, encrypted(ROOT_PASSWORD));
				assertTrue(admin.executeStatement(execution));
				admin.disconnect();
			}
			// and the client the password its later connections log in with
			ApplicationEngine.setEncryptedPassword(ROOT_PASSWORD);
		}
	}

	@Test
	void changeOfASecondClientReachesTheTreeAfterTheRefreshIntervalAndKeepAliveIsAnswered() throws Exception {
		ServerConnection second = login(getPort(), ROOT_USER, ROOT_PASSWORD, true);
		try {
			String projectId = createProjectElsewhere(second, "Session refresh");
			// Right after the other session creates it, the project is not in the client's data
			// cache; it must reach the tree within 20 seconds through the background refresh
			// alone.
			assertNull(DataController.getDataObject(projectId));
			waitFor(() -> desktop().getTreeView().getNodeData(projectId) != null, 20000);
		} finally {
			second.disconnect();
		}

		ConnectionManager main = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
		// The keep-alive is fired on the event thread, and the reply is read back as the
		// connection's last message, which must report a committed execution.
		String reply = onEdt(() -> {
			main.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "KeepAlive"));
			return main.getConection().getMapleConnection().getMessage();
		});
		assertTrue(reply.contains("committed=\"true\""), reply);
		assertTrue(main.isConnected());
	}

	@Test
	void refreshButtonFetchesChangesWhileTheBackgroundRefreshIsPaused() throws Exception {
		ServerConnection second = login(getPort(), ROOT_USER, ROOT_PASSWORD, true);
		// Pausing the data agent stops the background refresh, so only the toolbar button can
		// bring the project in.
		DataController.pauseDataAgent();
		try {
			String projectId = createProjectElsewhere(second, "Session manual refresh");
			// Waiting three seconds gives a running agent time to refresh, so the null check below
			// shows the pause holds.
			Thread.sleep(3000);
			assertNull(DataController.getDataObject(projectId), "paused client refreshed anyway");
			press(toolbarButton("refresh"));
			waitFor(() -> desktop().getTreeView().getNodeData(projectId) != null, 5000);
			// the refresh goes on to reload the selected string folder, which reads on the agent's
			// connection: the agent is resumed after that
			onEdt(() -> {
			});
		} finally {
			// Resumed in finally so later tests get background refresh even if this one fails.
			DataController.resumeDataAgent();
			second.disconnect();
		}
	}

	@Test
	void saveButtonSavesTheActiveView() throws Exception {
		// The string-detail test helpers create a string folder and open it, which puts the
		// StringCenterView in the center.
		DataObject stringFolder = StringDetailJobsTest.stringFolder("Session save");
		StringDetailJobsTest.openFolder(stringFolder);
		StringCenterView view = (StringCenterView) desktop().getCenterView("StringCenterView");

		MWFlatButton save = toolbarButton("save");
		// With nothing changed the save button is disabled; it turns enabled once the new string
		// marks the view as changed.
		assertFalse(save.isEnabled(), "nothing to save yet");
		DataObject string = onEdt(() -> view.createNewString(false, true, true));
		waitFor(() -> view.isDataChanged() && save.isEnabled(), 5000);
		// a string without identifier is not saved
		press(save);
		answer("Missing String Identifier Name", "OK");
		// The refused save leaves the view still marked as changed.
		assertTrue(view.isDataChanged());

		onEdt(() -> string.setDataValue(Repository.STRING_IDENTIFIER_NAME, "SESSION_SAVE"));
		press(save);
		waitFor(() -> !view.isDataChanged(), 20000);

		ServerConnection second = login(getPort(), ROOT_USER, ROOT_PASSWORD, true);
		try {
			// A GET on DataObject by the new string's data id, over a separate login, shows the
			// string reached the server and not only the client's cache.
			MapleExecution execution = second.createExecution();
			MapleStatement get = execution.createStatement();
			get.setStatementType(MapleStatement.StatementTypes.GET);
			get.setObjectName("DataObject");
			get.createWhereField(Repository.DATA_ID, string.getDataId());
			assertTrue(second.executeStatement(execution));
			assertNotNull(execution.firstResultset().getFirstDataset(), "string not on the server");
		} finally {
			second.disconnect();
		}
	}

	@Test
	void settingsAreKeptOnOkAndDroppedOnCancel() throws Exception {
		File config = new File(getBaseDir(), "home/GaldeVia/cfg/config.xml");
		try {
			// Cancel runs first: if Ok ran first, its values would already be in the file and the
			// Cancel check could not tell a dropped change from a kept one.
			for (String button : new String[] { "Cancel", "Ok" }) {
				action("settings");
				JDialog window = waitForDialog("Client Settings", 10000);
				onEdt(() -> {
					// The first spinner is the refresh rate and the first plain text field the
					// home path; a rate of 3 is expected in the file as
					// <RefreshRate>3000</RefreshRate>.
					find(window, JSpinner.class, s -> true).setValue(3);
					find(window, JTextField.class, f -> !(f instanceof JFormattedTextField)).setText("Session/Home");
				});
				click(window, button);
				waitFor(() -> !window.isShowing(), 10000);
				String saved = read(config);
				assertEquals("Ok".equals(button), saved.contains("<RefreshRate>3000</RefreshRate>"), saved);
				assertEquals("Ok".equals(button), saved.contains("Session/Home"), saved);
			}
		} finally {
			// The rate and home path are restored both in the saved config and on the running data
			// agent, whose rate is set separately from the setting.
			ApplicationEngine.getClientConfig().setSetting("RefreshRate", "2000");
			ApplicationEngine.getClientConfig().setSetting("HomeDataObjectPath", "");
			ApplicationEngine.getClientConfig().saveSettings();
			DataController.setDataAgentRefreshRate(2000);
		}
	}

	@Test
	void textSizeMenuRescalesFontsAndIsSaved() throws Exception {
		int before = ApplicationEngine.getApplicationTextSize();
		try {
			AbstractButton big = onEdt(() -> {
				// Menu 2 is View, in the File, Edit, View order the first test checks.
				javax.swing.JMenu view = desktop().getJMenuBar().getMenu(2);
				for (java.awt.Component item : view.getMenuComponents())
					if (item instanceof AbstractButton && "Big Text Size".equals(((AbstractButton) item).getText()))
						return (AbstractButton) item;
				return null;
			});
			onEdt(() -> big.doClick());
			assertEquals(ApplicationEngine.TEXT_SIZE_BIG, ApplicationEngine.getApplicationTextSize());
			assertTrue(big.isSelected());
			// With the big size a requested 10-point Dialog font comes back as 15, and rows use
			// the big row height.
			assertEquals(15, ApplicationEngine.getFont("Dialog", Font.PLAIN, 10).getSize());
			assertEquals(GuiUtil.ROW_HEIGHT_BIG, GuiUtil.getRowHeight());
			// The chosen size is saved in root.cfg as TextSize 2.
			assertEquals("2", userSetting(new File(getBaseDir(), "home"), "TextSize"));
		} finally {
			// The size from before the test is restored on the event thread so later tests see
			// their usual fonts.
			onEdt(() -> ApplicationEngine.setApplicationTextSize(before, false));
		}
	}

	@Test
	void aboutNamesTheClientAndHelpGoesToTheBrowser() throws Exception {
		action("about");
		JDialog about = waitForDialog("About", 10000);
		// The dialog's text must name the client version.
		assertTrue(allText(about).contains("2.14.143"), allText(about));
		click(about, "OK");
		waitFor(() -> !about.isShowing(), 10000);

		// Help hands its page to the desktop's browser; here (no browser) the platform refuses it
		if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
			Exception refused = assertThrows(Exception.class,
					() -> onEdt(() -> desktop().actionPerformed(new ActionEvent(desktop(), ActionEvent.ACTION_PERFORMED, "help"))));
			Throwable cause = refused.getCause();
			assertTrue(cause instanceof UnsupportedOperationException && cause.getMessage().contains("BROWSE"), String.valueOf(cause));
		}
	}
}
