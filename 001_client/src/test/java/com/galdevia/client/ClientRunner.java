package com.galdevia.client;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import com.galdevia.client.windowsChildWindows.LoginWindow;

/**
 * Test support: runs ClientDesktop.main in its own JVM (ClientSession.launch; the client may end
 * with System.exit there) and plays its user. Each time the login window shows it enters the next
 * password of -Dsession.passwords (comma separated; "*" keeps the saved one; user
 * -Dsession.user, default root), ticks "Log in automatically" with the last one when
 * -Dsession.autoLogin=true, and
 * cancels when no password is left. It answers every other dialog with OK (else No) and prints
 * "MESSAGE title: text". When the main window shows (no dialog open) it prints "MAIN WINDOW title";
 * with -Dsession.exit=true it then sets File > Login Automatically to -Dsession.menuAutoLogin (when
 * given), resizes the window to -Dsession.width and chooses File > Exit.
 */
public final class ClientRunner {
	private static final List<String> passwords = new ArrayList<>();
	private static final List<Window> answered = new ArrayList<>();
	private static boolean loginAnswered;
	private static boolean mainWindowSeen;

	/** What a runner does once the main window shows (on the user's thread). */
	public interface Step {
		void run() throws Exception;
	}

	private ClientRunner() {
	}

	public static void main(String[] args) throws Exception {
		run(args, () -> {
			if (Boolean.getBoolean("session.exit"))
				SwingUtilities.invokeAndWait(() -> exit(ApplicationEngine.getDesktop()));
		});
	}

	/**
	 * Starts the client with the test user's thread, which answers its windows as above and runs
	 * afterMainWindow once when the main window shows; an error there ends the JVM with 99.
	 */
	public static void run(String[] args, Step afterMainWindow) throws Exception {
		String list = System.getProperty("session.passwords");
		if (list != null)
			passwords.addAll(Arrays.asList(list.split(",", -1)));
		Thread user = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(100);
					if (ClientSession.onEdt(ClientRunner::step))
						afterMainWindow.run();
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

	/** Answers the showing dialogs; true (once) when the main window shows. */
	private static boolean step() {
		boolean dialogShowing = false;
		for (Window window : Window.getWindows()) {
			if (!window.isShowing() || !(window instanceof JDialog))
				continue;
			dialogShowing = true;
			if (window instanceof LoginWindow) {
				if (!loginAnswered) {
					loginAnswered = true;
					answerLogin((LoginWindow) window);
				}
			} else if (!answered.contains(window)) {
				AbstractButton button = ClientSession.find(window, AbstractButton.class, b -> "OK".equals(b.getText()));
				if (button == null)
					button = ClientSession.find(window, AbstractButton.class, b -> "No".equals(b.getText()));
				if (button == null)
					continue;
				answered.add(window);
				System.out.println("MESSAGE " + ((JDialog) window).getTitle() + ": " + ClientSession.allText(window).trim().replace('\n', ' '));
				button.doClick();
			}
		}
		answered.removeIf(w -> !w.isShowing());
		for (Window window : Window.getWindows())
			if (window instanceof LoginWindow && !window.isShowing())
				loginAnswered = false;
		ClientDesktop desktop = ApplicationEngine.getDesktop();
		if (dialogShowing || mainWindowSeen || desktop == null || !desktop.isShowing() || ApplicationEngine.getLoggedInUserId() == null)
			return false;
		mainWindowSeen = true;
		System.out.println("MAIN WINDOW " + desktop.getTitle());
		return true;
	}

	private static void answerLogin(LoginWindow window) {
		JPasswordField password = ClientSession.find(window, JPasswordField.class, f -> true);
		System.out.println("LOGIN WINDOW saved password: " + (password.getPassword().length > 0));
		if (passwords.isEmpty()) {
			ClientSession.find(window, AbstractButton.class, b -> b.getActionCommand().equals("cancel")).doClick();
			return;
		}
		String next = passwords.remove(0);
		List<JComboBox<?>> combos = new ArrayList<>();
		collect(window, combos);
		combos.get(1).setSelectedItem(System.getProperty("session.user", "root")); // server, then user name
		if (!"*".equals(next))
			password.setText(next);
		if (Boolean.getBoolean("session.autoLogin") && passwords.isEmpty()) // ticked, a failed login is retried once unseen
			ClientSession.find(window, JCheckBox.class, c -> c.getText().contains("automatically")).setSelected(true);
		ClientSession.find(window, AbstractButton.class, b -> b.getActionCommand().equals("ok")).doClick();
	}

	private static void collect(Component component, List<JComboBox<?>> combos) {
		if (component instanceof JComboBox)
			combos.add((JComboBox<?>) component);
		if (component instanceof java.awt.Container)
			for (Component child : ((java.awt.Container) component).getComponents())
				collect(child, combos);
	}

	private static void exit(ClientDesktop desktop) {
		JMenu file = desktop.getJMenuBar().getMenu(0);
		String menuAutoLogin = System.getProperty("session.menuAutoLogin");
		for (Component item : file.getMenuComponents()) {
			if (menuAutoLogin != null && item instanceof JCheckBoxMenuItem
					&& ((JCheckBoxMenuItem) item).getState() != Boolean.parseBoolean(menuAutoLogin))
				((JCheckBoxMenuItem) item).doClick();
		}
		desktop.setSize(Integer.getInteger("session.width", desktop.getWidth()), desktop.getHeight());
		for (Component item : file.getMenuComponents())
			if (item instanceof JMenuItem && "Exit".equals(((JMenuItem) item).getText()))
				((JMenuItem) item).doClick();
	}
}
