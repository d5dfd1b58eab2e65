/*
 * Lets the logged-in user change their password in a modal dialog. After building the fields, the
 * constructor fills in the user name and the decrypted stored password from the user's settings
 * file, if one exists. On OK with matching entries, setSettings brings the new password to the
 * repository field length, encrypts it and sends a ChangePassword task to the host server. Only if
 * that succeeds does it update the engine's session password and, when saving was enabled, the
 * settings file. The canceled flag reports the outcome: it starts true and is true again after
 * Cancel or a failed server update.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.Utils;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringEncrypter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ChangePasswordWindow extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;	
	/**
	 * Static finals are read once, when the class is first initialized, not each time a dialog is
	 * created.
	 */
	private static final String userName = ApplicationEngine.getLoggedInUserName();	
	private static final String userId = ApplicationEngine.getLoggedInUserId();	

	private static final int WINDOW_WIDTH = 300;
	private static final int WINDOW_HEIGHT = 250;	
	/**
	 * ROW is both the height of each label and field and the vertical step between them in
	 * createLoginPanel.
	 */
	private static final int ROW = 20;
	

	private static final String ACTION_OK = "ok";	
	private static final String ACTION_CANCEL = "cancel";		
	
	private JPanel pnlLogin;	
	private JPanel pnlBottom;	
	private JButton btnOk = null;	
	private JButton btnCancel = null;	
	private JTextField txtUserName;
	private JPasswordField txtOldPassword;
	private JPasswordField txtPassword;
	private JPasswordField txtReEnterPassword;
	private StringEncrypter desEncrypter;
	/**
	 * Only getUserSettings sets this, from the settings file. Without a settings file the new
	 * password is never written locally.
	 */
	private boolean savePassword = false;
	private boolean canceled = true;
	
	
	public ChangePasswordWindow(ClientDesktop desktop) {
		super(desktop, "Change password", Dialog.ModalityType.APPLICATION_MODAL);
		desEncrypter = new StringEncrypter("ENCRYPTION_PASSPHRASE");
		setLocationRelativeTo(desktop);
		Initialize();		
		// Runs after Initialize because it writes into the text fields created there.
		getUserSettings();
	}
	

	private void Initialize() {
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);
		createLoginPanel();
		createBottomPanel();
		getContentPane().add(pnlLogin, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	
	private void getUserSettings() {		
		UserConfig userConfig = ApplicationEngine.getUserConfig();		
		
		if (userConfig.isSettingsFileExisting(userName)) {			
			userConfig.loadSettings(userName);			
			txtUserName.setText(userConfig.getSetting("User/UserName"));
			
			// The old password field is disabled and only displays this decrypted value.
			txtOldPassword.setText(desEncrypter.decrypt(userConfig.getSetting("User/Password")).trim());
			
			String value = userConfig.getSetting("User/SavePassword");			
			// Any value other than "true" (case-insensitive) leaves saving switched off.
			if (value.equalsIgnoreCase("true")) {savePassword = true;}	
		}
	}	

	
	private void setSettings() {		
		UserConfig userConfig = ApplicationEngine.getUserConfig();		
		String password = txtPassword.getText();
		
		// The password is brought to the USER_PASSWORD column length before encryption, so the
		// encrypted form sent and stored matches that field size.
		password = Utils.fixedLengthString(password, Repository.USER_PASSWORD.getLength());
		String userPassword = desEncrypter.encrypt(password);
		
		// On failure canceled is set back to true, so actionPerformed keeps the dialog open for
		// another attempt and nothing is changed locally.
		if (!updatePasswordOnServer(userPassword)) {
			ApplicationEngine.getDesktop().outputMessageBox("Error", "Failed to update password!");
			canceled = true;
			return;
		}
		// later connections of this session (reconnects, project and folder loads) log in with it
		ApplicationEngine.setEncryptedPassword(txtPassword.getText());
		
		// The same encrypted value that was sent to the server overwrites the stored one, but only
		// for users who had SavePassword enabled.
		if (savePassword) {
			userConfig.setSetting("User/Password", userPassword);
			userConfig.saveSettings();
		}
	}
	
	
	/**
	 * Builds a TASK statement named ChangePassword on the User object, keyed by the logged-in user
	 * id, with the encrypted password as the new field value. It returns whatever executeStatement
	 * reports.
	 */
	private boolean updatePasswordOnServer(String password) {
		ConnectionManager conMgr =ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
		ServerConnection connection = conMgr.getConection();				
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ChangePassword");
		statement.createWhereField(Repository.USER_ID, userId);
		statement.createObjectField(Repository.USER_PASSWORD, password);
		statement.setObjectName("User");
		return connection.executeStatement(execution);
	}

	
	private String getTypedPassword(){	
		return txtPassword.getText();		
	}
	
	
	private String getReTypedPassword(){	
		return txtReEnterPassword.getText();		
	}
	

	private void createBottomPanel() {// Bottom panel
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));
	
		btnOk = new JButton();		
		btnOk.setBounds(95, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);
		
		getRootPane().setDefaultButton(btnOk);
		
		btnCancel = new JButton();		
		btnCancel.setBounds(190, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	private void createLoginPanel() {
		// Running y offset: the vertical user name field takes two rows. The rest then land at y =
		// 40 (label), 60 (old password), 80 and 100 (new password), and 120 and 140 (re-entered
		// password).
		int y = 0;
		pnlLogin = new JPanel(null);
		pnlLogin.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Name
		txtUserName = GuiUtil.newLabeledTextField(5, y, 200, 200, "User Name:", "", pnlLogin, false, GuiUtil.txVERTICAL);
				
		y += ROW * 2;
		JLabel lblOldPassword = new JLabel("<html><b>Password:</b></html>");
		lblOldPassword.setBounds(5, y, 200, ROW);
		pnlLogin.add(lblOldPassword);		
		
		// Old password
		y += ROW;
		txtOldPassword = new JPasswordField();	
		txtOldPassword.setBounds(5, y, 200, ROW);
		txtOldPassword.setEnabled(false);
		pnlLogin.add(txtOldPassword);
		
		// New password
		y += ROW;
		JLabel lblPassword = new JLabel("<html><b>New password:</b></html>");
		lblPassword.setBounds(5, y, 200, ROW);
		pnlLogin.add(lblPassword);
		
		y += ROW;
		txtPassword = new JPasswordField();		
		txtPassword.setBounds(5, y, 200, ROW);
		pnlLogin.add(txtPassword);
		
		y += ROW;
		JLabel lblReEnterPassword = new JLabel("<html><b>Re-enter new password:</b></html>");
		lblReEnterPassword.setBounds(5, y, 200, ROW);
		pnlLogin.add(lblReEnterPassword);
		
		y += ROW;
		txtReEnterPassword = new JPasswordField();		
		txtReEnterPassword.setBounds(5, y, 200, ROW);
		pnlLogin.add(txtReEnterPassword);
		
		y += ROW;		
	}
	
	
	public boolean isCanceled() {
		return canceled;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		// canceled is cleared before setSettings so that only a server failure turns it back on.
		// The dialog is disposed only if it stayed false. A mismatch leaves the dialog open and
		// the flag untouched.
		if (actionCommand.equals(ACTION_OK)) {			
			if (getTypedPassword().equals(this.getReTypedPassword())) {
				canceled = false;
				setSettings();
				if (!canceled) {
					dispose();
				}
			} else {
				ApplicationEngine.getDesktop().outputMessageBox("Information", "Password doesn't match the re-typed password!");
			}				
			
		} else if (actionCommand.equals(ACTION_CANCEL)) {				
			canceled = true;
			dispose();
		}
	}

}
