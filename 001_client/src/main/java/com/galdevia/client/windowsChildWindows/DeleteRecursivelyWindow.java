/*
 * Asks the user to confirm a delete in a fixed-size modal dialog, and can offer a check box to
 * delete all children too if the constructor flag asks for it. After the modal show returns, the
 * caller reads isCanceled and isRecursive. Ok clears canceled and disposes the dialog; Cancel
 * disposes it with canceled still true.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ClientDesktop;
import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class DeleteRecursivelyWindow extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fixed size, and the dialog is not resizable, so these also fix the button positions: Ok at
	 * x=295 (500 - 205) and Cancel at x=390 (500 - 110).
	 */
	private static final int WINDOW_WIDTH = 500;
	private static final int WINDOW_HEIGHT = 150;
	/**
	 * Row height for the label and the check box, which are drawn 22 px tall (ROW + 2).
	 */
	private static final int ROW = 20;
	
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";
	
	private JPanel pnlMain; 
	private JPanel pnlBottom;
	
	private JButton btnOk = null;
	private JButton btnCancel = null;
	
	protected JCheckBox cbxRecursively;		
	
	/**
	 * True until Ok is pressed, so closing through the window frame also counts as a cancel.
	 */
	private boolean canceled = true;
	private boolean showRecursivelyCheckBox = false;
	
	public DeleteRecursivelyWindow(ClientDesktop desktop, boolean askIfDeleteRecursive) {
		super(desktop, "Delete - Are you sure?", Dialog.ModalityType.APPLICATION_MODAL);
		this.showRecursivelyCheckBox = askIfDeleteRecursive;		
		this.setLocationRelativeTo(desktop);	
		
		Initialize();
	}

	/**
	 * Initializes the Dialog
	 */
	private void Initialize() {		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);		
		
		createMainPanel();
		createBottomPanel();		
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	private void createBottomPanel() {
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));
		
		// Ok
		btnOk = new JButton();
		btnOk.setBounds(WINDOW_WIDTH - 205, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);
		// Enter confirms the delete.
		getRootPane().setDefaultButton(btnOk);

		// Cancel
		btnCancel = new JButton();
		btnCancel.setBounds(WINDOW_WIDTH - 110, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);				
	}

	private void createMainPanel() {
		int y = 15;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel lblText = new JLabel("Are you sure you want to delete the selected item(s)?");
		lblText.setBounds(5, y, 400, ROW+2);
		pnlMain.add(lblText);
		
		y += 30;
		
		cbxRecursively = new JCheckBox("Delete all children (Note: This action could take several minutes, and can not be undone)");
		cbxRecursively.setBounds(5, y, 460, ROW+2);	
		// The check box is always created and only hidden when it is not wanted, so cbxRecursively
		// is never null.
		cbxRecursively.setVisible(showRecursivelyCheckBox);
		pnlMain.add(cbxRecursively);
		y += ROW + 4;				
	}		

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Returns false whenever the check box was hidden, whatever its state, so a hidden box can
	 * never ask for a recursive delete.
	 */
	public boolean isRecursive() {
		if (showRecursivelyCheckBox)
			return cbxRecursively.isSelected();
		else
			return false;
	}
	

	/**
	 * Both branches dispose the dialog, which releases the caller waiting on the modal show.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_OK)) {
			canceled = false;
				
			dispose();
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			canceled = true;
			dispose();
		}
	}
	
}
