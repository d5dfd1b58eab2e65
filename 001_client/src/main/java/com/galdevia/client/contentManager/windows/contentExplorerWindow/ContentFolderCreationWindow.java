/*
 * Shows a modal dialog that asks for one folder name and reports whether the user confirmed it. A
 * caller builds the dialog and makes it visible. Because the dialog is application-modal, that
 * call blocks until OK or Cancel disposes the dialog. Afterwards the caller reads isCanceled and
 * getFolderName. The canceled flag is the only state shared between the button handler and those
 * readers.
 */
package com.galdevia.client.contentManager.windows.contentExplorerWindow;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ContentFolderCreationWindow extends JDialog implements
		ActionListener {

	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 450;
	private static final int WINDOW_HEIGHT = 150;
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";

	private JPanel pnlMain;
	private JPanel pnlBottom;
	private JButton btnOk = null;
	private JButton btnCancel = null;
	protected JTextField txtFolderName;

	/**
	 * Starts as true, so closing the dialog from its title bar, which never reaches
	 * actionPerformed, still reads as canceled.
	 */
	private boolean canceled = true;

	/*******************************************************************************************************************
	 * Constructor method
	 ******************************************************************************************************************/
	public ContentFolderCreationWindow() {
		// With no owner and application modality, the dialog blocks input to every other window of
		// the application while it is shown.
		super(null, "Select a Folder Name", Dialog.ModalityType.APPLICATION_MODAL);
		// Called before setSize, so the centering works from the dialog's size at this point, not
		// from the final 450 by 150.
		setLocationRelativeTo(null);
		Initialize();
	}

	/*******************************************************************************************************************
	 * Initializes the panels
	 ******************************************************************************************************************/
	private void Initialize() {

		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);
		createMainPanel();
		createBottomPanel();

		this.getContentPane().add(pnlMain, BorderLayout.CENTER);
		this.getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	/*******************************************************************************************************************
	 * Initializes the buttons control panel.
	 ******************************************************************************************************************/
	private void createBottomPanel() {

		// The null layout makes the button bounds below absolute pixel positions. The preferred
		// height of 30 sizes the SOUTH strip so that buttons placed at y 5 with height 20 fit
		// inside it.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));

		// the OK button
		btnOk = new JButton();
		// OK spans x 245 to 335 and Cancel spans 340 to 430, which keeps both near the right edge
		// of the 450-wide window.
		btnOk.setBounds(245, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);
		// Pressing Enter in the text field fires OK through this default button.
		getRootPane().setDefaultButton(btnOk);

		// The Cancel button.
		btnCancel = new JButton();
		btnCancel.setBounds(340, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	private void createMainPanel() {

		int y = 5;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// The returned field is kept so that getFolderName can read it after the dialog closes.
		txtFolderName = GuiUtil.newLabeledTextField(5, y, 100, 300, "Folder Name", "", pnlMain, true, GuiUtil.txHORIZONTAL);
	}

	/*******************************************************************************************************************
	 * Checks if the Cancel button has been pressed.
	 *
	 * @return TRUE if the Cancel button has been pressed.
	 ******************************************************************************************************************/
	public boolean isCanceled() {

		return canceled;
	}

	public String getFolderName(){
		// Returns the text exactly as typed, which may be empty; nothing here validates it.
		return txtFolderName.getText();
	}

	/*******************************************************************************************************************
	 * The action method of this dialog.
	 ******************************************************************************************************************/
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		// Any command other than the two button constants is ignored and leaves canceled
		// unchanged.
		if (actionCommand.equals(ACTION_OK)) {
			canceled = false;
			// Disposing ends the modal wait, so the caller's call that showed the dialog returns.
			dispose();
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			canceled = true;
			dispose();
		}
	}
}
