/*
 * A modal login dialog collects a server, user name, password and connection options, and fills
 * them in from the client settings and the per-user settings. The constructor builds the panels
 * while the initializing flag keeps actionPerformed quiet, then loads the stored host list,
 * selects the last host and user, and loads that user's settings. OK runs saveSettings, which
 * writes the host list back to the client settings and places the user's choices in the public
 * fields for the caller to read once the modal dialog has closed. The caller checks isCanceled to
 * tell OK from Cancel. When auto-login is ticked, setVisible closes the dialog at once as if OK
 * had been pressed.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.Utils;
import com.galdevia.maple.connection.interfaces.MapleVersion;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringEncrypter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.jdom.Element;

public class LoginWindow extends JDialog
	implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final int WINDOW_WIDTH = 398;
	private static final int WINDOW_HEIGHT = 410;
	
	private static final int ROW = 20;

	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";
	private static final String ACTION_SERVER_CHANGED = "server_changed";
	private static final String ACTION_USER_CHANGED = "user_changed";
	private static final String ACTION_NEVER_CACHE_PROJECT_DATA = "never_cache_project_data";
	private static final String ACTION_NEVER_CACHE_TRANSLATIONS = "never_cache_translations";
	
	private static final String ACTION_REMOVE_SERVER = "remove_server";
	private static final String ACTION_REMOVE_USER = "remove_user"; 
	
	private JPanel pnlLogin;
	private JPanel pnlBottom;
	
	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JComboBox cboUserName;
	private JPasswordField txtPassword;
	private JCheckBox cbxSavePassword;
	private JComboBox cboServerName;
	private MWFlatButton btnRemoveServer;
	private MWFlatButton btnRemoveUser;
	
	private JCheckBox cbxAutoLogin;
	private JCheckBox cbxNeverCacheAllProjectData;
	private JCheckBox cbxNeverCacheTranslations;
	
	private JTextField txtMaxMemory;
	
	/**
	 * Results for the caller, filled by saveSettings and setServerSettings; userPassword holds the
	 * fixed-length password in encrypted form, not the typed text.
	 */
	public String userName;
	public String userPassword;
	public Boolean savePassword;
	public Boolean autoLogin;
	public Boolean neverCacheAllProjectData;
	public Boolean neverCacheTranslations; 
	
	private StringEncrypter desEncrypter;
	
	/**
	 * Starts true, so closing the window any way other than OK or auto-login reports the dialog as
	 * canceled.
	 */
	private boolean canceled = true;
	
	/**
	 * While true, actionPerformed ignores every event, so the addItem, removeItem and
	 * setSelectedItem calls made while filling or rewriting the combo boxes do not run the change
	 * handlers.
	 */
	private boolean initializing = true;

	public LoginWindow(ClientDesktop desktop) {
		super(desktop, "", Dialog.ModalityType.APPLICATION_MODAL);
		
		// Used to encrypt and decrypt the stored password.
		desEncrypter = new StringEncrypter("ENCRYPTION_PASSPHRASE");
		
		Initialize();
		
		// Runs after Initialize, so the combo boxes exist and initializing is false again; from
		// here, selection changes reach actionPerformed.
		loadClientSettings();
		
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
		String server = clientConfig.getSetting("Host/Server");
		String port = clientConfig.getSetting("Host/Port");

		if ("".equals(server) == false &&
			"".equals(port) == false) {
			
			// The host is selected as plain "server:port" text; setServerSettings later matches
			// such text against the existing entries by toString, so it does not add a duplicate.
			cboServerName.setSelectedItem(server + ":" + port);
		}
		
		String recentUser = ApplicationEngine.getClientConfig().getSetting("RecentUser");
		// Picking the server above may already have set the user to that host's stored user
		// through ACTION_SERVER_CHANGED; the most recent user overrides it here.
		cboUserName.setSelectedItem(recentUser);
		
		loadUserSettings(recentUser);
		
		// The field is created even when it is not shown, so this call and the read on OK always
		// have a component to use.
		txtMaxMemory.setText(ApplicationEngine.getMaxMem());
	}
	
	private void Initialize() {
		
		initializing = true;
		
		MapleVersion version = ApplicationEngine.getVersion();
		setTitle(ApplicationEngine.getLocalText("WIN_LOGIN_TITLE", version.getModuleVersion()));
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);
		setLocationRelativeTo(null);
		
		createLoginPanel();
		createBottomPanel();
		
		this.getContentPane().add(pnlLogin, BorderLayout.CENTER);
		this.getContentPane().add(pnlBottom, BorderLayout.SOUTH);
		fillUsersComboBox();
		
		initializing = false;
	}
	
	private void loadClientSettings() {
	
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
		
		// First load a single server and port.
		String server = clientConfig.getSetting("Host/Server");
		String port = clientConfig.getSetting("Host/Port");

		String hostDefinitions = clientConfig.getSetting("Host/Servers");
		
		// Add a list of stored servers to the combo box.
		if (hostDefinitions != null) {
			// A trailing ';' adds no empty entry, because split drops trailing empty strings.
			String[] hostArray = hostDefinitions.split(";");
			for (int i = 0; i < hostArray.length; i++) {
				String[] definition = hostArray[i].split("\u00A4");
				// An entry with any other number of fields is skipped without notice.
				if (definition.length == 3) {
					HostDefinition hostDefinition = new HostDefinition(definition[HostDefinition.HOST_IP_IDX], definition[HostDefinition.HOST_PORT_IDX], definition[HostDefinition.HOST_USER_IDX]);
					cboServerName.addItem(hostDefinition);
				}
			}
		}
		
		// If a server/port combination is found and no server list is stored, add it.
		if ("".equals(server) == false &&
			"".equals(port) == false &&
			"".equals(hostDefinitions)) {

			String recentUser = clientConfig.getSetting("RecentUser");

			HostDefinition hostDefinition = new HostDefinition(server, port, recentUser);
			cboServerName.addItem(hostDefinition);
		}
		
		// Try to find the combination in the list. If found, select it.
		if ("".equals(server) == false &&
				"".equals(port) == false) {

			String host = server + ":" + port;
			for (int i = 0; i < cboServerName.getItemCount(); i++) {
				Object item = cboServerName.getItemAt(i);
				if (item instanceof HostDefinition) {
					HostDefinition hostDefinition = (HostDefinition)item;
					// Matching compares only "ip:port", so the stored user does not matter and the
					// first matching entry wins.
					if (host.equals(hostDefinition.toString())) {
						
						cboServerName.setSelectedItem(hostDefinition);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * An empty name leaves every field as it is. Otherwise the three option boxes are reset first,
	 * so a user with no settings file starts with them all cleared.
	 */
	private void loadUserSettings(String userName) {
		
		if (userName.equals("") == false) {
		
			cbxAutoLogin.setSelected(false);
			cbxNeverCacheTranslations.setSelected(false);
			cbxNeverCacheAllProjectData.setSelected(false);
			UserConfig userConfig = ApplicationEngine.getUserConfig();
			if (userConfig.isSettingsFileExisting(userName) == true) {
				userConfig.loadSettings(userName);
			
				String value = userConfig.getSetting("User/SavePassword");
				if (value.equalsIgnoreCase("true") == true) {
					// The password was made fixed-length before encryption in saveSettings, so the
					// decrypted text has surrounding whitespace trimmed before it is shown.
					txtPassword.setText(desEncrypter.decrypt(userConfig.getSetting("User/Password")).trim());
					cbxSavePassword.setSelected(true);
				}
				else {
					txtPassword.setText("");
					cbxSavePassword.setSelected(false);
				}
				value = userConfig.getSetting("User/AutoLogin");
				if (value.equalsIgnoreCase("true") == true) {
					cbxAutoLogin.setSelected(true);
				}
				value = userConfig.getSetting("User/NeverCacheTranslations");
				if (value.equalsIgnoreCase("true") == true) {
					cbxNeverCacheTranslations.setSelected(true);
					cbxNeverCacheAllProjectData.setSelected(false);
				}
				// This is read after the translations option, so if both are stored as true, the
				// project-data option wins and the two boxes stay mutually exclusive.
				value = userConfig.getSetting("User/NeverCacheAllProjectData");
				if (value.equalsIgnoreCase("true") == true) {
					cbxNeverCacheAllProjectData.setSelected(true);
					cbxNeverCacheTranslations.setSelected(false);
				}
			}
			else {
				// With no settings file, only the password is cleared; the save-password box keeps
				// its current state.
				txtPassword.setText("");
			}
		}
	}
	
	private void saveSettings() {
		
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();

		// Store last known server and port entry.
		setServerSettings(false);
		
		
		// User settings.
		String password = txtPassword.getText();
		// The password is brought to the stored field length before encryption; loadUserSettings
		// trims the decrypted value again.
		password = Utils.fixedLengthString(password, Repository.USER_PASSWORD.getLength());
		String desEncrypted = desEncrypter.encrypt(password);
		this.userPassword = desEncrypted;
		this.savePassword = cbxSavePassword.isSelected();
		this.autoLogin = cbxAutoLogin.isSelected();
		this.neverCacheAllProjectData = cbxNeverCacheAllProjectData.isSelected();
		this.neverCacheTranslations = cbxNeverCacheTranslations.isSelected();
		
		// Only the client settings are written here; the user-level options reach the caller
		// solely through the public fields.
		clientConfig.saveSettings();
	}
	
	private void setServerSettings(boolean save) {
		
		// Set for the duration so that the removeItem, addItem and setSelectedItem calls below do
		// not trigger ACTION_SERVER_CHANGED, which would overwrite the user combo with a host's
		// stored user.
		initializing = true;
		
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
		
		this.userName = (String)cboUserName.getSelectedItem();
		
		// Append new server entry if needed.
		boolean isEntered = false;
		String host = "";
		Object item = cboServerName.getSelectedItem();
		if (item instanceof HostDefinition) {
			HostDefinition hostDefinition = (HostDefinition)cboServerName.getSelectedItem();
			// A chosen stored host takes on the current user name, so the user is written back
			// with it into Host/Servers.
			hostDefinition.user = userName;
			host = hostDefinition.toString();
		}
		else {
			host = (String)cboServerName.getSelectedItem();
			host = (host == null ? "" : host);
			// Typed text is taken out of the list, in case the editable combo added it as a raw
			// string; it comes back below as a HostDefinition if it is new.
			cboServerName.removeItem(item);
			isEntered = (host.equals("") == false);
		}
		
		String server = "";
		String port = "";
		// For example, "myhost" gives server "myhost" and port "5070", and "myhost:8080" gives
		// "myhost" and "8080"; text with more than one colon leaves both empty.
		String[] hostArray = host.trim().split(":");
		if (host.equals("") == false &&
			hostArray.length == 1) {
			server = hostArray[0];
			port = "5070";
		}
		else 
		if (hostArray.length == 2) {
			server = hostArray[0];
			port = hostArray[1];
		}
		
		if (isEntered == true) {
			// Only append host definitions that don't exist yet.
			boolean found = false;
			for (int i = 0; i < cboServerName.getItemCount(); i++) {
				item = cboServerName.getItemAt(i);
				if (item instanceof HostDefinition) {
					HostDefinition hostDefinition = (HostDefinition)item;
					if (host.equals(hostDefinition.toString())) {
						found = true;
						break;
					}
				}
			}
			
			if (found == false) {
				HostDefinition hostDefinition = new HostDefinition(server, port, userName);
				
				cboServerName.addItem(hostDefinition);
				// Selecting the new entry here cannot reset the user combo, because initializing
				// is true.
				cboServerName.setSelectedItem(hostDefinition);
			}
		}
		
		// These two settings hold the last selection, which the constructor and loadClientSettings
		// select again next time.
		clientConfig.setSetting("Host/Server", server);
		clientConfig.setSetting("Host/Port", port);

		// Store the new hosts array into the settings.
		String servers = "";
		for (int i = 0; i < cboServerName.getItemCount(); i++) {
			item = cboServerName.getItemAt(i);
			if (item instanceof HostDefinition) {
				HostDefinition hostDefinition = (HostDefinition)item;
				servers += hostDefinition.stringifyHostDefinition();
			}
		}
		clientConfig.setSetting("Host/Servers", servers);
		
		if (save == true) {
			clientConfig.saveSettings();
		}
		
		initializing = false;
	}

	private void createBottomPanel() {
		
		// Null layout, so every component is placed with setBounds in absolute pixels.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100,30));
		
		btnOk = new JButton();
		btnOk.setBounds(220, 5, 70, 20);
		btnOk.setText(ApplicationEngine.getLocalText("BTN_OK"));
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		
		pnlBottom.add(btnOk);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(btnOk);
		
		btnCancel = new JButton();
		btnCancel.setBounds(295, 5, 90, 20);
		btnCancel.setText(ApplicationEngine.getLocalText("BTN_CANCEL"));
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		
		pnlBottom.add(btnCancel);
	}
	
	private void createLoginPanel() {

		// Running vertical position: each row is 20 pixels high plus a gap. For example, the image
		// takes 0 to 72, the first header sits at 82, the server row at 107, the user row at 129
		// and the password row at 151.
		int y = 0;
		
		pnlLogin = new JPanel(null);
		pnlLogin.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel lblLoginImage = new JLabel(ResourceManager.getResource(ResourceManager.RES_LOGIN_IMAGE));
		lblLoginImage.setBounds(0, 0, 390, 72);
		pnlLogin.add(lblLoginImage);

		y = 72 + 10;
		GuiUtil.newBigLabel(5, y, 380, "Login Information", pnlLogin);
		y += 5;
		
		y += 20;
		GuiUtil.newLabel(5, y, 200, "<html><b>Server:</b></html>", pnlLogin);
		// Add a new combo box that will keep track of previously used host and username combinations.
		cboServerName = new JComboBox();
		cboServerName.setEditable(true);
		cboServerName.setBounds(85, y, 250, 20);
		cboServerName.setActionCommand(ACTION_SERVER_CHANGED);
		cboServerName.addActionListener(this);
		pnlLogin.add(cboServerName);
		// Button for removing the selected server entry from the combo box.
		btnRemoveServer = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_CLEAR));
		btnRemoveServer.setToolTipText("Clear the local server settings and remove the server entry from the list.");
		btnRemoveServer.setBounds(340, y, 26, 26);
		btnRemoveServer.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		btnRemoveServer.setActionCommand(ACTION_REMOVE_SERVER);
		btnRemoveServer.addActionListener(this);
		pnlLogin.add(btnRemoveServer);
		
		y += 20 + 2;
		GuiUtil.newLabel(5, y, 200, ApplicationEngine.getLocalText("WIN_LOGIN_USER_NAME"), pnlLogin);
		// Add a new combo box that will keep track of previously used user names.
		cboUserName = new JComboBox();
		cboUserName.setEditable(true);
		cboUserName.setBounds(85, y, 250, 20);
		cboUserName.setActionCommand(ACTION_USER_CHANGED);
		cboUserName.addActionListener(this);
		pnlLogin.add(cboUserName);
		// Button for removing the selected user entry from the combo box.
		btnRemoveUser = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_CLEAR));
		btnRemoveUser.setToolTipText("Clear the local user settings and remove the user entry from the list.");
		btnRemoveUser.setBounds(340, y, 26, 26);
		btnRemoveUser.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		btnRemoveUser.setActionCommand(ACTION_REMOVE_USER);
		btnRemoveUser.addActionListener(this);
		btnRemoveUser.setVisible(false);
		pnlLogin.add(btnRemoveUser);
		
		y += 20 + 2;
		JLabel lblPassword = new JLabel(ApplicationEngine.getLocalText("WIN_LOGIN_PASSWORD"));
		lblPassword.setBounds(5, y, 200, 20);
		pnlLogin.add(lblPassword);

		txtPassword = new JPasswordField();
		txtPassword.setBounds(85, y, 200, 20);
		pnlLogin.add(txtPassword);

		y += 20 + 2;
		cbxSavePassword = GuiUtil.newCheckBox(5, y, 350, ApplicationEngine.getLocalText("WIN_LOGIN_SAVE_PASSWORD"), true, true, pnlLogin);

		y += 20 + 10;
		GuiUtil.newBigLabel(5, y, 380, "Connection Settings", pnlLogin);
		
		y += 20;
		cbxAutoLogin = new JCheckBox(ApplicationEngine.getLocalText("WIN_LOGIN_AUTOMATICALLY"));
		cbxAutoLogin.setBounds(5, y, 150, 20);
		pnlLogin.add(cbxAutoLogin);

		y += 20;
		cbxNeverCacheAllProjectData = new JCheckBox("Don't cache project data (overrides the project setting)");
		cbxNeverCacheAllProjectData.setBounds(5, y, 300, 20);
		cbxNeverCacheAllProjectData.addActionListener(this);
		cbxNeverCacheAllProjectData.setActionCommand(ACTION_NEVER_CACHE_PROJECT_DATA);
		pnlLogin.add(cbxNeverCacheAllProjectData);
		
		y += 20;
		cbxNeverCacheTranslations = new JCheckBox("Don't cache translations");
		cbxNeverCacheTranslations.setBounds(5, y, 300, 20);
		cbxNeverCacheTranslations.addActionListener(this);
		cbxNeverCacheTranslations.setActionCommand(ACTION_NEVER_CACHE_TRANSLATIONS);
		pnlLogin.add(cbxNeverCacheTranslations);
		
		y += 20 + 2;
		// Always created, but added to the panel only when bootstrapped, so reading or setting its
		// text works either way.
		txtMaxMemory = new JTextField();

		if (ApplicationEngine.isBootstrapped() == true) {

			GuiUtil.newBigLabel(5, y, 450, "Memory usage", pnlLogin);
			y += 5;
			
			y += 20;
			JLabel lblMaxMemory = new JLabel("<html><b>Max memory (Mb):</b></html>");
			lblMaxMemory.setBounds(5, y, 200, 20);
			pnlLogin.add(lblMaxMemory);
	
			txtMaxMemory.setBounds(115, y, 40, 20);
			pnlLogin.add(txtMaxMemory);
			
			y += 20 + 2;
		}
	}
	
	/**
	 * Called from Initialize while initializing is true, so adding names does not load any user's
	 * settings. Each non-null User element adds its name attribute, in stored order.
	 */
	private void fillUsersComboBox() {
		
		
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
		
		// Retrieve all users from the settings file.
		clientConfig.getOrCreateSettingElement(null, "Users");
		List<Element> storedUsers = clientConfig.getSettingsList("Users", "User");
		
		for (int i = 0; i < storedUsers.size(); i++) {
			Element userElement = storedUsers.get(i);
			if (userElement != null) {
				String storedUserName = clientConfig.getSettingAttribute(userElement, "name");
				cboUserName.addItem(storedUserName);
			}
		}
	}
	
	/**
	 * Removes the selected entry and clears the text. setServerSettings then finds an empty
	 * selection, so it stores an empty Host/Server and Host/Port along with the shortened host
	 * list and saves at once.
	 */
	private void clearServer() {
		Object item = cboServerName.getSelectedItem();
		if (item != null) {
			cboServerName.removeItem(item);
			cboServerName.setSelectedItem("");
		}
		setServerSettings(true);
	}
	
	private void clearUser() {
	}

	@Override
	public void setVisible(boolean visible) {
		
		// With auto-login ticked, the dialog is never shown: the settings are saved, the box is
		// unticked so the next call shows the dialog normally, and the result is reported as not
		// canceled.
		if (visible == true) {
	
			// Auto login if selected.
			boolean autoLgin = cbxAutoLogin.isSelected();
			if (autoLgin == true) {
				saveSettings();
				cbxAutoLogin.setSelected(false);
				
				this.canceled = false;
				super.setVisible(false);
				return;
			}
		}
		// For a modal dialog, showing it blocks here until an action hides it.
		super.setVisible(visible);
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (initializing == true) {
			return;
		}
		
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_OK)) {
			// The memory value is passed on before saving, whether or not its field was shown.
			ApplicationEngine.setMaxMem(txtMaxMemory.getText());
			saveSettings();
			
			this.canceled = false;
			super.setVisible(false);
		}
		else
		if (actionCommand.equals(ACTION_CANCEL)) {
			this.canceled = true;
			super.setVisible(false);
		}
		else
		if (actionCommand.equals(ACTION_USER_CHANGED)) {
			loadUserSettings((String)cboUserName.getSelectedItem());
		}
		else
		if (actionCommand.equals(ACTION_SERVER_CHANGED)) {
			Object item = cboServerName.getSelectedItem();
			if (item != null &&
				item instanceof HostDefinition) {

				HostDefinition hostDefinition = (HostDefinition)cboServerName.getSelectedItem();
				// Putting the host's stored user into the user combo fires ACTION_USER_CHANGED in
				// turn, which loads that user's settings.
				cboUserName.setSelectedItem(hostDefinition.user);
			}
		}
		else 
		if (actionCommand.equals(ACTION_REMOVE_SERVER)) {
			clearServer();
		}
		else
		if (actionCommand.equals(ACTION_REMOVE_USER)) {
			clearUser();
		}
		else
		if (actionCommand.equals(ACTION_NEVER_CACHE_PROJECT_DATA)) {
			// The two never-cache options exclude each other: ticking one unticks the other and
			// clears its public field. Unticking a box changes nothing else.
			if (cbxNeverCacheAllProjectData.isSelected() == true) {
				cbxNeverCacheTranslations.setSelected(false);
				this.neverCacheTranslations = false;
			}
		}
		else
		if (actionCommand.equals(ACTION_NEVER_CACHE_TRANSLATIONS)) {
			if (cbxNeverCacheTranslations.isSelected() == true) {
				cbxNeverCacheAllProjectData.setSelected(false);
				this.neverCacheAllProjectData = false;
			}
		}
	}
	
	/**
	 * One stored server entry. The combo box shows it and matches it by its "ip:port" text, and
	 * the user it carries is not part of that match.
	 */
	protected class HostDefinition {
		
		public static final int HOST_IP_IDX = 0;
		public static final int HOST_PORT_IDX = 1;
		public static final int HOST_USER_IDX = 2;
		
		public String ip;
		public String port;
		public String user;
		
		public HostDefinition(String ip, String port, String user) {
			
			this.ip = ip;
			this.port = port;
			this.user = user;
		}
		
		@Override
		public String toString() {
			return ip + ":" + port;
		}
		
		public String stringifyHostDefinition() {
			
			return ip + "\u00A4" + port + "\u00A4" + user + ";";
		}
	}
}
