/*
 * Modal dialog that lets the user pick a module and produces a license key for it by encrypting
 * the module name with a StringEncrypter built from the project id. Choosing an entry in the combo
 * box writes the generated key into the text field; Ok or Cancel records the outcome in a flag and
 * disposes the dialog. Because it is application-modal, showing it blocks the caller until it
 * closes, after which isCanceled tells whether Ok was pressed.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ClientDesktop;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringEncrypter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ActivateModuleWindow extends JDialog implements ActionListener {

	// Version
	private static final long serialVersionUID = 1L;

	// Global Vars
	private static final String ACTION_MODULE_CHANGED = "next";
	private static final int WINDOW_WIDTH = 450;
	private static final int WINDOW_HEIGHT = 150;
	private static final int ROW = 20;
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";

	// Components for layout (ex: JButton, JRadio, etc)
	private JPanel pnlMain;
	private JPanel pnlBottom;
	private JButton btnOk = null;
	private JButton btnCancel = null;
	protected JComboBox cboModules;
	protected JTextField txtLicenseKey;

	// Data
	private String projectId;
	/**
	 * Starts true, so closing the window any way other than the Ok button reads as canceled.
	 */
	private boolean canceled = true;

	public ActivateModuleWindow(ClientDesktop desktop, String projectId) {
		super(desktop, "Select Module to Activate", Dialog.ModalityType.APPLICATION_MODAL);
		this.projectId = projectId;

		setLocationRelativeTo(desktop);

		// Init
		Initialize();
	}

	private void Initialize() {
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);

		createMainPanel();
		createBottomPanel();

		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	private void createBottomPanel() {
		// Null layout: every child is placed by explicit setBounds pixel coordinates, so moving or
		// resizing one means adjusting its neighbours by hand.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));

		btnOk = new JButton();
		btnOk.setBounds(245, 5, 90, ROW);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);

		// Pressing Enter anywhere in the dialog triggers Ok.
		getRootPane().setDefaultButton(btnOk);

		btnCancel = new JButton();
		btnCancel.setBounds(340, 5, 90, ROW);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createMainPanel() {
		int row = 5;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Module
		JLabel lblAlignment = new JLabel("<html><b>Select Module:</b></html>");
		lblAlignment.setBounds(5, row, 100, ROW);
		pnlMain.add(lblAlignment);

		// Entries keep the order of Repository.MODULE_NAMES, which lets generateKey map the
		// selected index straight back to a name.
		cboModules = new JComboBox(Repository.MODULE_NAMES);
		cboModules.setActionCommand(ACTION_MODULE_CHANGED);
		// The listener is attached after the combo is built, so its initial default selection
		// generates no key; the field stays empty until a selection fires this action.
		cboModules.addActionListener(this);
		cboModules.setBounds(5 + 100, row, 200, 22);
		pnlMain.add(cboModules);

		// Next row starts 20 px row height plus 4 px gap lower, so the license field sits at y =
		// 29.
		row += ROW + 4;

		// License Key
		txtLicenseKey = GuiUtil.newLabeledTextField(5, row, 100, 300, "License Key:", "", pnlMain, true, 0);
		row += 40;
	}

	public boolean isCanceled() {
		return canceled;
	}

	private void generateKey() {
		String module = Repository.MODULE_NAMES[cboModules.getSelectedIndex()];
		StringEncrypter encrypter = new StringEncrypter(projectId);
		// The project id passed to the constructor is the encryption key and the module name is
		// the text encrypted.
		txtLicenseKey.setText(encrypter.encrypt(module));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		// Commands are told apart by the strings set on each component, so the three constants
		// must stay distinct.
		if (actionCommand.equals(ACTION_OK)) {
			canceled = false;
			dispose();
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			canceled = true;
			dispose();
		} else if (actionCommand.equals(ACTION_MODULE_CHANGED)) {
			generateKey();
		}
	}

}
